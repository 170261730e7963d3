/*
 * Turns inbound records, given as strings, bytes or a JDBC ResultSet row, into trees of Relation
 * objects, following the inbound template held in TranslatorInfo. parseRecord first picks the
 * template Record for the data, either directly or through conditions in getRecordFromBody. It
 * then sends the data to the parse method for the data type, and each of those passes every field
 * value through processParsedValue into a relation map. When a new root-level record starts, the
 * finished root relation goes to the data handler's outbound queue through queueOutRecord, and
 * createOutRecord later runs every outbound template parser over a queued relation. In
 * large-translate mode, relations are marked fully loaded as soon as later records show they are
 * complete, and parsing pauses while the outbound side falls behind. The data type, validator,
 * decoder, byte count, header and trailer relations and the previous relation are kept between
 * calls, so results depend on the order records arrive in.
 */
package com.norsalor.bridgegate;

import com.norsalor.bridgegate.adapter.IAdapter;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.datatypes.DataType;
import com.norsalor.bridgegate.datatypes.EDIDataType;
import com.norsalor.bridgegate.datatypes.IDataType;
import com.norsalor.bridgegate.db.DBUtils;
import com.norsalor.bridgegate.db.DataDepotPersister;
import com.norsalor.bridgegate.db.ReportFieldPersister;
import com.norsalor.bridgegate.domain.audit.EDIErrorObject;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.parser.BridgeGateParseException;
import com.norsalor.bridgegate.parser.HL7Parser;
import com.norsalor.bridgegate.parser.IParser;
import com.norsalor.bridgegate.util.DateUtil;
import com.norsalor.bridgegate.util.RelationUtil;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.bridgegate.validator.EDIDataValidator;
import com.norsalor.bridgegate.validator.IValidator;
import com.norsalor.bridgegate.workflow.IWorkflowItem;
import com.norsalor.bridgegate.workflow.StatusContainer;
import com.norsalor.bridgegate.workflow.Translate;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.charset.CustomCharMapping;
import com.norsalor.charset.CustomizableCoder;
import com.norsalor.charset.OI_CharsetProvider;
import com.norsalor.util.DataFormatUtil;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;

import gnu.trove.map.hash.THashMap;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.json.JSONObject;

public class Parser implements IParser
{
	/**
	 * Read and written only through getModifiedData and setModifiedData; no parse step in this
	 * class reads it.
	 */
	private String modifiedData;
	/**
	 * Outbound record number seen at the last throttle check; waitForOutboundToCatchUp only waits
	 * when the outbound number has moved since then.
	 */
	private long prevOutboundRecNum = 0;
	/**
	 * Running count of characters or bytes consumed over all records (value lengths for database
	 * input); createOutRecord publishes it as IN_CHAR_COUNT.
	 */
	private long byteCount = 0;
	/**
	 * Counts relations that reach the outbound loop in createOutRecord; it is raised before
	 * conditions run, so they see a 1-based count, and the test JSON uses relationCount+1.
	 */
	private int relationCount=0;
	/**
	 * Caps the "record not found" translation errors in parseRecord: the first 10 are reported one
	 * by one, the 11th gets the limit notice, and later ones are dropped.
	 */
	private int errorMsgCnt=0;
	/**
	 * Record number of the record being parsed, set by initParseRecord and used in validation
	 * messages.
	 */
	private int recNum;

	/**
	 * Number of parseRecord calls since the last queueOutRecord reset; it drives partial sends in
	 * large-translate mode and the aging of missing child types in addFullyLoadedChildren.
	 */
	private int parserControlRelationCount = 0;

	/**
	 * Loaded from the UNESCAPE_DATA header at the start of every parseRecord call, so a value set
	 * through the setter lasts only until the next record.
	 */
	private boolean unescapeInboundDelimiters = false;

	/**
	 * Relation returned by the last parseRecord call; large-translate mode uses it to decide which
	 * earlier relations are complete.
	 */
	private Relation previousRelation = null;
	/**
	 * Replaced whenever a header-type ancestor is found in the tree; it is passed to
	 * DataWriteManager and attached to body relations for validation.
	 */
	private Relation fileHeader = new Relation();
	private Relation fileTrailer = new Relation();
	/**
	 * Data handler that receives queued relations; several places cast it to DataHandlerBase to
	 * stop the run or to read the next physical line.
	 */
	private IDataHandler dht;

	/**
	 * Source of the TranslatorInfo, validator, session and work item on every initParseRecord
	 * call.
	 */
	private Translator translator = null;

	// An Object for caching a translator's data for efficient parsing
	private TranslatorInfo translatorInfo = null;

	/**
	 * Reloaded from the translator in initParseRecord, so a session set through setWfSession is
	 * replaced on the next record.
	 */
	private WFSession wfSession = null;

	/**
	 * Fetched again from the translator for each record, then given the current TranslatorInfo and
	 * record number.
	 */
	private IValidator dataValidator = null;
	static int counter=0;
	/**
	 * X12 ISA handling in getRecordFromBody writes the record and line delimiters it finds into
	 * this template.
	 */
	private InboundTemplate inTemplate = null;
	/**
	 * Created on the first relation that must be written on its own in createOutRecord, then
	 * reused for later writes.
	 */
	private DataWriteManager dataWriteManager  = null;
	SimpleDateFormat formatter = new SimpleDateFormat();
	/**
	 * Shared parse position passed to DateUtil.parseDate for every date value.
	 */
	ParsePosition parsePos = new ParsePosition(0);
	/**
	 * Reset from the template FILETYPE at each parseRecord call; a record-level data type can
	 * override it for that record, except for byte-delimited data.
	 */
	IDataType dataType ;
	/**
	 * Template child records not yet seen in the data, each mapped to the
	 * parserControlRelationCount at which it was first noticed missing.
	 */
	protected Map<Record, Integer> missingRecords  = new HashMap<>();

	@Override
	public IDataType getDataType()
	{
		return dataType;
	}

	/**
	 * recordDelimiter and the two group-by values are cleared at the start of each parseRecord
	 * call and refilled from the Record and TranslatorInfo.
	 */
	String recordDelimiter = null;
	String lastGroupByVal = null;
	String currentGroupByVal = null;
	long startMem = 0;

	/**
	 * Trimmed date pattern of the field last handled by processParsedValue.
	 */
	String pattern = null;
	/**
	 * Key for this work item's status container, work-item variables and error messages.
	 */
	private String wfItemId = "";
	/**
	 * Filled on first use by getInboundEncoding and kept for later calls.
	 */
	private String inboundEncoding = null;
	/**
	 * Created on first use in reportXMLFields.
	 */
	private ReportFieldPersister fieldPersister;
	/**
	 * Decoder reused for every field of fixed-length and byte-delimited records; setupDecoder
	 * replaces it only when the source or destination charset name changes.
	 */
	private CharsetDecoder decoder;
	private String lastDelim;
	private Pattern lastPattern;
	/**
	 * Charset names the current decoder was built for; both start empty so the first setupDecoder
	 * call builds a decoder.
	 */
	private String lastDecoderName = "";
	private String lastDestCharsetName = "";
	/**
	 * Set by queueOutRecord when a relation of the header or trailer type is queued;
	 * queueTrailerRecord checks trailerParsed to avoid queueing a second trailer.
	 */
	private boolean trailerParsed = false;
	private boolean headerParsed = false;
	/**
	 * Computed for every record by initParseRecord; when true, relations are flagged fully loaded
	 * as the data moves on, so the outbound side can process them before the input is finished.
	 */
	private boolean largeTranslateOption = false;


	/**
	 * Created on the first HL7 condition lookup in getFieldFromHL7Record.
	 */
	HL7Parser theHL7Parser = null;

	@Override
	public String getInboundEncoding()
	{
		// Read from the translator's work item the first time; a NullPointerException when the
		// translator or work item is missing is swallowed, so null comes back and the lookup is
		// retried on the next call.
		if(inboundEncoding == null)
		{
			try
			{
				inboundEncoding = translator.getWfItem().getInboundEncoding();

			} catch ( NullPointerException e) { }
		}

		return inboundEncoding;
	}
	
	
	/**
	 * True once queueOutRecord has queued a relation whose type is the template's header record
	 * type.
	 */
	public boolean isProcessHeader() {
		return headerParsed;
	}

	
	
	/**
	 * Prepares the per-record state before parsing. Large-translate mode is forced on by the
	 * workflow. Otherwise it follows the global memory switch, but only for data types other than
	 * XML and DATABASE and only when exactly one outbound template parser exists. Example: switch
	 * on, CSV input, two outbound parsers gives false. The header and trailer relations, the
	 * validator and the session are then brought in line with that choice.
	 */
	public void initParseRecord(int recNumber) {
		synchronized(this)
		{	this.recNum = recNumber;
		// The TranslatorInfo can change between records, for example when getRecordFromBody picks
		// a conditional template on an X12 ST record, so it is refreshed here.
		translatorInfo = this.getTranslator().getTranslatorInfo();
		
		// XML and DATABASE inbound data never turn on the memory switch, because those handlers
		// cannot start output before the whole input is read.
		boolean isDataTypeToBeOmittedForMemoryManagement=false;
		if (this.dataType != null) {
			if (this.dataType.getDataTypeString() != null)
				isDataTypeToBeOmittedForMemoryManagement = this.dataType.getDataTypeString().equalsIgnoreCase("XML") || this.dataType.getDataTypeString().equalsIgnoreCase("DATABASE");
		}
		// the workflow forces the memory saving feature
		if(((wfSession != null) && (wfSession.getWorkflow() != null) &&  wfSession.getWorkflow().isForceLargeTranslateOption()) )
			{this.largeTranslateOption=true;
			}
		// memory management mode is on
		// but do not turn on this memory management process if it is a xml or database inbound workflow
		else if (BridgeGateController.memoryManagementSwitchOther && !isDataTypeToBeOmittedForMemoryManagement )
			{
			this.largeTranslateOption=(translatorInfo.getOutTemplateParsers().size()==1); // make relation large translate option true if just one file in this workflow handled by the parser
			}
			else 
			this.largeTranslateOption=false;
			
		 // The header and trailer relations exist from construction, so their flag must be brought
		 // in line before the next header or trailer is parsed into them.
		 fileHeader.setLargeTranslateOption(largeTranslateOption);		
		 fileTrailer.setLargeTranslateOption(largeTranslateOption);
		
		// The validator gets this record's number and the current TranslatorInfo, so errors point
		// at the right record and template.
		dataValidator = this.getTranslator().getDataValidator();
		dataValidator.setTranslatorInfo(this.getTranslatorInfo());
		dataValidator.setRecNum(recNumber);
		wfSession = this.getTranslator().getWfSession();

		// For an EDI validator, the data type is read again from FILETYPE and the four EDI
		// validation switches are copied from TranslatorInfo through the isValidate...On methods.
		if (dataValidator instanceof EDIDataValidator) {
			dataType = DataType.getDataType((String)this.getTranslatorInfo().getTemplateHeader().get("FILETYPE"));

			((EDIDataValidator)dataValidator).setElementValidateInboundData(isValidateElementOn());
			((EDIDataValidator)dataValidator).setSegmentValidateInboundData(isValidateSegmentOn());
			((EDIDataValidator)dataValidator).setFuncGrpValidateInboundData(isValidateFuncGroupOn());
			((EDIDataValidator)dataValidator).setTrnSetValidateInboundData(isValidateTransSetOn());
			((EDIDataValidator)dataValidator).setSuppresEDIExcessElements(translatorInfo.isSuppresEDIExcessElements());
		}
		

		}
	}

	@Override
	public void setDataHandlerThread(IDataHandler dhthd)
	{
		dht = dhthd;
	}

	@Override
	public boolean isLargeTranslateOption() {
		return this.largeTranslateOption;
	}
	
	//TODO - split up this huge thing
	@Override
	public Relation parseRecord(Object oRecord, Relation retRelation, String recordType, int recNumber) throws IOException, BridgeGateException
	{

		// Steps, in order: reset the data type and per-record state, find the template Record for
		// the data, queue the finished root relation when a new root record begins, parse the
		// fields into a new Relation, attach it under its parent, do the large-translate
		// bookkeeping, validate, and capture the trailer. The return value is the new relation, or
		// retRelation unchanged when no Record matched.
		dataType = DataType.getDataType((String)this.getTranslatorInfo().getTemplateHeader().get("FILETYPE"));
		initParseRecord(recNumber);
	
		// Counts records since the last queueOutRecord; past maxParserRelations a partial root
		// relation is sent, and missing child types age out against this count.
		++parserControlRelationCount;
		String fieldType = null;
		// Boolean.valueOf is true only for the text "true" in any case; a missing header turns
		// unescaping off.
		this.unescapeInboundDelimiters = Boolean.valueOf((String) this.getTranslatorInfo().getTemplateHeader().get("UNESCAPE_DATA"));
		String parent = null;
		ArrayList fieldMapList = null;
		Record record = null;
		this.recordDelimiter = null;
		this.lastGroupByVal = null;
		this.currentGroupByVal = null;
		String recStr = null;

		// recStr is used only for messages and the record count; a byte record is decoded here
		// with the inbound encoding, but the parse methods still receive the original bytes, and a
		// ResultSet leaves recStr null.
		if (oRecord instanceof String)
		{
			recStr = (String) oRecord;
		} else if (oRecord instanceof byte[])
		{
			recStr = new String((byte[]) oRecord,this.getInboundEncoding());
		}

		// Set recordType according to record data if type is not BODY (from an xml file)
		if (!this.dataType.isXML()) {
			// With no record type given, the type is found from the data through getRecordFromBody
			// and the template conditions; otherwise the body Record with that type is used.
			if (recordType == null)
				record = getRecordFromBody(oRecord, translatorInfo.getBody(), this.getTranslatorInfo().getTemplateHeader(), dataType.getDataTypeString(),retRelation);
			else
				record = translatorInfo.getBody().getRecordByType(recordType);

			// No template record matches this data. The problem is reported and retRelation comes
			// back unchanged, so the current tree simply continues with the next record.
			if (record == null)
			{
				if (wfSession.getStatusContainer(wfItemId) != null && recStr != null) {
					// When inbound mapping errors are ignored, each unmatched record gives only a
					// status message, which does not count toward the limit of 10.
					if (translatorInfo.isIgnoreInboundMappingError()) {
						wfSession.getStatusContainer(wfItemId).addStatusMessage(LocalizedText.encodeKey("ERR_REC_NOT_FOUND_REC_NUM_") + recNumber + "  \"" + recStr + "\"  ");
					} else if ((recStr.length() > 0) && (errorMsgCnt < 10)) {
						wfSession.getStatusContainer(wfItemId).addTranslationError(LocalizedText.encodeKey("ERR_REC_NOT_FOUND_REC_NUM_") + recNumber + "  \"" + recStr + "\"  ");
						errorMsgCnt++;
					} else if (errorMsgCnt == 10) {
						wfSession.getStatusContainer(wfItemId).addTranslationError(LocalizedText.encodeKey("ERR_REC_NOT_FOUND_REC_NUM_") + recNumber + "  \"" + recStr + "\"  " + LocalizedText.encodeKey("ERR_EXCPT_LIMIT"));
						errorMsgCnt++;
					}

				}
				 // For EDI, a segment that matches no record still has to keep the transaction-set
				 // segment count right, and it is reported as not belonging to the set when
				 // segment validation is on.
				 String segId="";
				// EDI segments that match no record are counted and reported as not belonging to the transaction set
				if (dataType != null && (dataType.isEDI() || (dataType instanceof EDIDataType)))
				{
						// Only string records give a segment id; for byte records segId stays
						// empty and is counted as an ordinary segment.
						if (oRecord  instanceof String)
							 segId = ((EDIDataValidator)dataValidator).getValue((String)oRecord, 1);

						// An ST segment restarts the transaction-set count at 1; every other
						// unmatched segment adds one.
						if(segId!=null) {
							if (segId.startsWith("ST")) {
								((EDIDataValidator)dataValidator).setTransSetTotalSegmentCount(1);
							}
							else {
								((EDIDataValidator)dataValidator).incrementTransSetTotalSegmentCount();
	
							}
							
							// IEA segments are not reported as outside the transaction set.
							if (isValidateSegmentOn() && (segId != null) && !segId.startsWith("IEA")) {
	
								ArrayList errorList = new ArrayList();
								EDIErrorObject ediErr = null;
								ediErr = ((EDIDataValidator)dataValidator).createEDIError(errorList, "SEG_NOT_IN_TRNSET", "SEGMENT", null);
								ediErr.setBadData(recStr);
								ediErr.setLoopId(null);
								ediErr.setSegId(segId);
								ediErr.setFctGroupCtrlNum(((EDIDataValidator)dataValidator).getLastFuncGrpCtrlNum());
								ediErr.setTSetCtrlNum(((EDIDataValidator)dataValidator).getLastTransSetCtrlNum());
								ediErr.setSegPos(String.valueOf(((EDIDataValidator)dataValidator).getTransSetTotalSegmentCount()));
								((EDIDataValidator)dataValidator).reportEdiErr(ediErr);
								((EDIDataValidator)dataValidator).addEdiErrToErrorContainer(ediErr);

							}
						}
				}
				return retRelation;
			}

			// For an X12 ISA record, getRecordFromBody cuts the line delimiter off and stores the
			// shortened text on the Record; that text is parsed instead of the raw data.
			if ((record != null) && (record.getModifiedRecordData() != null)) {
				oRecord = record.getModifiedRecordData();
			}

			// The Record supplies the ordered field list, the final record type and the parent
			// type that decides where the new relation is attached.
			fieldMapList = (ArrayList) record.getFieldList();
			recordType = record.getRecordType();
			this.translatorInfo.addRecordCount(recordType);
			parent = record.getParent();
		} else
		{
			// XML records count as a root-level BODY record.
			parent = "NONE";
			recordType = "BODY";
		}

		// A root-level record starts a new output unit, so the relation built so far may have to
		// be queued before the new record is added.
		if ((parent != null) && parent.equals("NONE")) {
			// check if it is a brand new Relation - check if this is the first record
			if (((retRelation != null) && !retRelation.isEmpty()
					&& (retRelation.getParentRelation() != null)) || (dataType.isXML()
					)) {
				// if retRelation is not empty, save it off
				Relation hRel = retRelation.getParentRelation(translatorInfo.getHeaderRecType());
				// If the tree so far has a header-type ancestor, it becomes the file header;
				// isHeaderRelation then keeps that tree out of the queue in the per-relation
				// branch.
				boolean isHeaderRelation = false;
					if ( hRel  != null)
					{
						this.fileHeader = hRel;
						if (this.largeTranslateOption) {
							fileHeader.setFullyLoadedRecursive(true);
							validateOutRecord(fileHeader);
						}
						isHeaderRelation = true;
					}

					// With a group-by record type, root records with the same group value are
					// gathered into one relation instead of one relation per root record.
					if (translatorInfo.getGroupRecType() != null) // we are grouping records into a single output
					{
						this.lastGroupByVal = this.translatorInfo.getLastGroupByVal();
						this.currentGroupByVal = this.translatorInfo.getCurrentGroupByVal();

						// Example: last group value "A" and current "B" means the group for "A" is
						// complete, so it is queued and a fresh relation starts for "B".
						if ((this.lastGroupByVal != null) && (this.currentGroupByVal != null) && !this.currentGroupByVal.equals(lastGroupByVal))
						{
							addFullyLoadedChildrenTypeToParentBeforeQueueOut(retRelation);
							queueOutRecord(retRelation.getParentRelation("NONE"), this.wfSession, translatorInfo);
							retRelation = new Relation();
							retRelation.setLargeTranslateOption(this.largeTranslateOption);
							retRelation.setRecordNumber(recNumber);
							this.translator.setCheckCondTemplates(true); // needed for multiple transaction sets per X12 file.
						}

						// The current value becomes the last value, so the next root record
						// compares against it.
						this.translatorInfo.setLastGroupByVal(this.currentGroupByVal);

					} else
					{// we are outputting a record per relation. This is what happens normally.
						// add record to output queue here
						if (  (retRelation.getType() != null) && (!isHeaderRelation)    )
						{

							// Normal case: each new root record queues the root of the previous
							// tree, unless that tree is the header, which travels as fileHeader
							// instead.
							addFullyLoadedChildrenTypeToParentBeforeQueueOut(retRelation);
							queueOutRecord(retRelation.getParentRelation("NONE"), this.wfSession, translatorInfo);
						}

						// A fresh root relation, numbered with this record, takes the records that
						// follow.
						retRelation = new Relation();
						retRelation.setLargeTranslateOption(this.largeTranslateOption);
						retRelation.setRecordNumber(recNumber);
					} 
					// Outside test workflows, any data depot record updated by the previous
					// relation is written now.
					if (!wfSession.isTestWorkflow())
					// a single remote data record possibly was updated
					{
						DataDepotPersister.getInstance().writeRecord(this.wfSession.getTransaction().getTransactionId(), true, null);
					}

			}

		}

		// The record is counted after condition matching, which is why getRecordByCondition
		// numbers the record as count plus one.
		translatorInfo.incrementRecordCount(recStr);

		// a record level data type overrides the template data type, except for byte delimited data
		if ((record != null) && (record.getDataType() != null) && !dataType.isBYTE_DELIMITED()) {
			this.dataType = record.getDataType();
		}

		Relation newRelation = null;

		// A fresh error relation per record keeps field errors from carrying over between records.
		dataValidator.setErrorRelation(new Relation(largeTranslateOption));
		if (dataType != null)
		{ 
			// newRelation holds only this record's fields; it is attached under its parent further
			// down.
			newRelation = new Relation(largeTranslateOption);



			if (dataType.isXML())
			{
				// XML input is handled by its own parser; reaching this branch is an error.
				throw new BridgeGateParseException("XML Data Types should not use this parser");
			} else if (dataType.isCSV() || dataType.isEXCEL() || dataType.isSalesForce())
			{
				// The Record's own delimiter is used; each parse method falls back to the template
				// DELIMITER when it is empty.
				this.recordDelimiter = record.getDelimiter();
				parseCSVRecord(fieldMapList, dataType, fieldType, oRecord, newRelation.getRelationMap(), this.recordDelimiter, recordType);
			} else if (dataType.isDELIMITED() || dataType.isEDI())
			{
				this.recordDelimiter = record.getDelimiter();
				parseDelimitedRecord(fieldMapList, dataType, fieldType, oRecord, newRelation, this.recordDelimiter, recordType);
			} else if (dataType.isMULTI_DELIMITED())
			{
				this.recordDelimiter = record.getDelimiter();
				parseMultiDelimitedRecord(fieldMapList, dataType, fieldType, oRecord, this.recordDelimiter, recordType, newRelation);
			} else if (dataType.isHL7())
			{
				// Comment items are removed from the HL7 field list, and the Record's own field
				// from getField is placed first, so it takes the first delimited slot of the
				// segment.
				ArrayList newFieldMapList = new ArrayList();
				if (fieldMapList != null)
				{
					for (int i = 0; i < fieldMapList.size(); i++)
					{
						if (!(fieldMapList.get(i) instanceof CommentItem))
						{
							newFieldMapList.add(fieldMapList.get(i));
						}
					}
				}
				if (record.getField() != null)
				{
					newFieldMapList.add(0, record.getField());
				}

				this.recordDelimiter = record.getDelimiter();
				parseHL7Record(newFieldMapList, dataType, fieldType, oRecord, this.recordDelimiter, recordType, newRelation);
			} else if (dataType.isNVP() || dataType.isSERVLET())
			{
				parseNVPRecord(fieldMapList, dataType, fieldType, oRecord, newRelation.getRelationMap(), recordType);

			} else if (dataType.isFIXED_LENGTH())
			{
				parseSDFRecord(fieldMapList, dataType, fieldType, oRecord, newRelation.getRelationMap(), recordType);
				newRelation.setParsedRelationRecord(record);

			} else if (dataType.isDATABASE())
			{
				parseDatabaseRecord(fieldMapList, dataType, fieldType, oRecord, newRelation.getRelationMap(), recordType);
			} else if (dataType.isBYTE_DELIMITED())
			{
				this.recordDelimiter = record.getDelimiter();
				parseByteDelimitedRecord(fieldMapList, dataType, fieldType, oRecord, newRelation.getRelationMap(), this.recordDelimiter, recordType);
			} else if (dataType.isNCPDP())
			{
				// NCPDP records are parsed by position when the template record is fixed length,
				// and by field id tokens otherwise.
				if (record.isFixedLength())
				{
					parseSDFRecord(fieldMapList, dataType, fieldType, oRecord, newRelation.getRelationMap(), recordType);
				} else
				{
					this.recordDelimiter = record.getDelimiter();
					parseNCPDPRecordNew(oRecord, this.recordDelimiter, newRelation, record);
				}
			}
			 
			// The template Record, type and record number are stored on the relation for
			// validation, completeness tracking and output.
			newRelation.setParsedRelationRecord(record);
			newRelation.setType(recordType);
			newRelation.setRecordNumber(recNum);
			if (this.largeTranslateOption) {
				newRelation.setFullyLoaded(false);
				newRelation.setLargeTranslateOption(this.largeTranslateOption);

			}

			//group by rec key-  initialize for first record
			if (parent != null && parent.equals("NONE") && (translatorInfo != null) && (translatorInfo.getGroupRecType() != null)) // we are grouping records into a single output
			{
				// These values are read after the fields were parsed, and processParsedValue sets
				// the current group value when it sees the group map field, so a change is caught
				// on the record that carries the new value.
				this.lastGroupByVal = this.translatorInfo.getLastGroupByVal();
				this.currentGroupByVal = this.translatorInfo.getCurrentGroupByVal();

				if ((this.lastGroupByVal != null) && (this.currentGroupByVal != null) && !this.currentGroupByVal.equals(lastGroupByVal))
				{
					addFullyLoadedChildrenTypeToParentBeforeQueueOut(retRelation);
					queueOutRecord(retRelation.getParentRelation("NONE"), this.wfSession, translatorInfo);
					retRelation = new Relation();
					retRelation.setLargeTranslateOption(this.largeTranslateOption);
					retRelation.setRecordNumber(recNumber);
	 
				}

				this.translatorInfo.setLastGroupByVal(this.currentGroupByVal);

			}

			// append to parentRel
			ArrayList recordList = null;
			// The new relation goes under the nearest ancestor of the parent type; when there is
			// none, it goes directly under retRelation.
			Relation parentRelation = retRelation.getParentRelation(parent);
			if (parentRelation == null)
			{
				parentRelation = retRelation;
			}

			// The trailer is not linked to a parent; it is kept separately as fileTrailer below.
			if (!newRelation.getType().equals(translatorInfo.getTrailerRecType())) {
				newRelation.setParentRelation(parentRelation);
			}
			
			// In large-translate mode, a previous relation with the same parent as the new one is
			// a finished sibling, so it and its subtree are flagged fully loaded and validated
			// now.
			if (this.largeTranslateOption) {
				for (Relation previous: Option.of(previousRelation)) {
					if (previous.getParentRelation()==newRelation.getParentRelation()) {
						addFullyLoadedChildrenTypeToParent(previousRelation, newRelation);

						previousRelation.setFullyLoadedRecursive(true);
						validateOutRecord(previousRelation);
					}
				}
				// Inbound loading pauses here when it runs too far ahead of outbound processing.
				this.waitForOutboundToCatchUp(recNumber);
			}
			// The relation is appended to its parent's list for this record type, which also
			// completes the previous relation of the same type.
			addRelationToParent(parentRelation, newRelation, recordType, recordList);
			

			// If retRelation has more ancestors than the new relation, the data has climbed back
			// up the tree, so the subtree under retRelation is complete. Example: parent-list
			// sizes 3 and 2.
			if (this.largeTranslateOption && (retRelation.getParentList().size() > newRelation.getParentList().size())) {
			
				retRelation.setFullyLoadedRecursive(true);
				validateOutRecord(retRelation);
			}
			
			// The validator runs when inbound validation is on, or outside test workflows when
			// VALIDATE_DATA is "true".
			if (translatorInfo.isValidateInboundData() || ((!wfSession.isTestWorkflow()) && Boolean.valueOf((String) this.getTranslatorInfo().getTemplateHeader().get("VALIDATE_DATA")))) // always make sure to validate if this is a real translation
			{
				dataValidator.setRecNum(recNumber);
				String errorType = dataValidator.validate(record, parentRelation,true);
				// Outside EDI both switches are always true, so errors are always recorded; for
				// EDI they depend on the template's segment and element settings.
				if (isValidateSegmentOn() || isValidateElementOn())
				{
					// A validation error with stop-on-error set stops the data handler, marks the
					// work item and ends parsing with an exception.
					if( ((errorType != null) && (errorType.length() > 0)) && translatorInfo.isStopTranslatingOnError())
					{	((DataHandlerBase)this.dht).setKeepRunning(false);
						wfSession.addWfItemVar(wfItemId,"STOPPED_BY_VALIDATION_ERROR", "true");
						throw new BridgeGateException("STOPPED_BY_VALIDATION_ERROR");
					}
					// The record-level error type and the validator's field error maps are copied
					// onto the new relation for the outbound side.
					newRelation.addErrorType(errorType);
					newRelation.setErrorFieldMap(dataValidator.getErrorRelation().getErrorFieldMap());
					newRelation.setErrorTypeMap(dataValidator.getErrorRelation().getErrorTypeMap());
				}
			}
			
			
			// database and XML handlers are excluded because their output cannot start until the whole input is read
			if(this.largeTranslateOption && (parserControlRelationCount>BridgeGateController.maxParserRelations) && !(dht instanceof DatabaseDataHandler) && !(dht instanceof XMLDataHandler))
			{
				// Only the root relation is sent, and only once; queueOutRecordWithPartialRelation
				// flags it as sent, so queueOutRecord later skips adding it again.
				Relation testRel = retRelation.getParentRelation("NONE");
				if((testRel != null)  && !testRel.isAlreadySentToQueue())
				{
					Log.debug(this.getClass(), "Processing Relation size > "+BridgeGateController.maxParserRelations+" Records. Sending partial Relation");
					testRel.setFullyLoaded(false);
					this.queueOutRecordWithPartialRelation(retRelation.getParentRelation("NONE"), wfSession, translatorInfo);
				}					
			}
			
		}

		// With no data type nothing was parsed, so the current relation is returned in place of a
		// new one.
		if (newRelation == null)
		{
			newRelation = retRelation;
		}

		// A trailer relation is stored as fileTrailer, flagged complete and validated at once,
		// because no later record will complete it.
		if (newRelation.getType().equals(translatorInfo.getTrailerRecType()) ) {
			this.fileTrailer = newRelation;
			fileTrailer.setFullyLoadedRecursive(true);
			validateOutRecord(fileTrailer);
		}

		// The session's per-type count, the last Record and previousRelation are updated for the
		// next call.
		wfSession.incrementRecTypeCount(recordType);
		
		translatorInfo.setLastRecord(record);

		previousRelation  = newRelation;
		return newRelation;
	}

	/**
	 * For each outbound parser with a template, the inbound record number is published. If
	 * outbound progress has moved since the last check and inbound is more than the configured
	 * difference ahead, the thread sleeps until it is back within the margin. Example: difference
	 * 1000, recNum 5000, outbound at 3500: it sleeps until outbound reaches 4000.
	 */
	private void waitForOutboundToCatchUp(long recNum) {
		if (this.isLargeTranslateOption())
		{			
			long outboundRecNum = 0;
			for (OutputTemplateXMLParser ot : getTranslatorInfo().getOutTemplateParsers()) {
				// wait for the outbound thread to catchup if in large translate option
					if (ot.isOutboundTemplateExists())
					{
						int numberOfTimesWaiting = 0;
						ot.setDataHanlderLoadingRecNumber(recNum);

						outboundRecNum = ot.getOutboundProcessingRecNumber();
						// When the outbound number has not moved since the previous check, no wait
						// happens at all, so a stalled outbound never blocks loading for long.
						if(outboundRecNum >0 && prevOutboundRecNum  != outboundRecNum   &&  recNum > (outboundRecNum+BridgeGateController.recordsDifferenceInProcessingForDataHandlerToWait)) {
							do
							{
								Log.debug(this.getClass(),"More than "+BridgeGateController.recordsDifferenceInProcessingForDataHandlerToWait+" records to be processed by outbound. Sleep for a while. rec = "+recNum+" outboundRec="+ot.getOutboundProcessingRecNumber());
								try
								{
									Thread.sleep(BridgeGateController.timeInMillisecondsToSleepByDataHandler);
									numberOfTimesWaiting = numberOfTimesWaiting + 1;

									// From the second sleep on, a sleep with no outbound progress
									// ends the wait, and loading continues.
									if(numberOfTimesWaiting>1  &&  (outboundRecNum == ot.getOutboundProcessingRecNumber())) {
										Log.debug(this.getClass(),"Outbound is too slow. No new records processed after 2 sleep cycles. Continuing to load inbound data");
										break;
									}
								} catch (InterruptedException ie)
								{
									Log.debug(this.getClass(),"Interrupt Exception during thread sleep");
									ie.printStackTrace();

								}

							outboundRecNum = ot.getOutboundProcessingRecNumber();
							}
							while (recNum > (outboundRecNum + BridgeGateController.recordsDifferenceInProcessingForDataHandlerToWait));
						}
						// The last value read is kept as the outbound number seen, whether or not
						// a wait happened.
						prevOutboundRecNum = outboundRecNum;
				}
			}

		}

	}

	/**
	 * Before a root relation is queued, completeness is closed in three steps: from the previous
	 * relation up to retRelation's level, from retRelation up to the root, and then the root
	 * itself with no successor, which marks everything loaded and clears missingRecords.
	 */
	private void addFullyLoadedChildrenTypeToParentBeforeQueueOut(Relation retRelation) {
		addFullyLoadedChildrenTypeToParent(previousRelation, retRelation);
		addFullyLoadedChildrenTypeToParent(retRelation,retRelation.getParentRelation("NONE") );
		addFullyLoadedChildrenTypeToParent(retRelation.getParentRelation("NONE"), null);
		// In large-translate mode the root is also flagged fully loaded and validated before it
		// leaves for the queue.
		if(this.largeTranslateOption) {
			retRelation.getParentRelation("NONE").setFullyLoadedRecursive(true);
			validateOutRecord(retRelation.getParentRelation("NONE"));
		}
		}

	/**
	 * Walks the parent's child records in template order up to targetChild's type. A type present
	 * in the data is flagged loaded. A type absent from the data is flagged only after more than
	 * maxParserRelations further records. Example: max 100, first seen missing at count 40, so it
	 * is flagged once the count exceeds 140.
	 */
	private void addFullyLoadedChildren(Record parent, Relation relation,Record targetChild)
	{
		// mark the child record types that precede targetChild as fully loaded
		for(TemplateItem item:parent.getRecordList())
		{
			if(!(item instanceof Record))
			{
				continue;
			}
			Record rec = (Record)item;
			String key = rec.getRecordType();
			if(key!=null && key.equals(targetChild.getRecordType()))
			{// We are done.
				break;
			}
			// Types already flagged are skipped, so repeated calls do not restart their aging.
			if(!relation.isChildFullyLoaded(key))
			{
				if(relation.hasChildType(key))
				{
					relation.addFullyLoadedChildrenType(key);
				}
				else
				{
					// a type missing from the data counts as loaded after maxParserRelations more relations
					Integer pos;
					pos = missingRecords.get(rec);
					if(pos==null)
					{
						missingRecords.put(rec,this.parserControlRelationCount);
					}
					else if(pos + BridgeGateController.maxParserRelations < this.parserControlRelationCount)
					{
						missingRecords.remove(rec);
						relation.addFullyLoadedChildrenType(key);
					}
				}
			}
		}
	}
	/**
	 * A relation left behind is complete, so none of its child record types are still awaited;
	 * they are removed from missingRecords before the flag is set.
	 */
	private void setFullyLoaded(Relation relation)
	{
		// Previous relation will be complete.
		Record rec = relation.getParsedRelationRecord();
		if(rec != null)
		{
			for(TemplateItem item: rec.getRecordList())
			{
				if(item instanceof Record)
					missingRecords.remove(item);
			}
		}
		relation.setFullyLoaded(true);
	}
	/**
	 * Climbs from previous until its parent is next's parent (or it has no parent), flagging each
	 * relation it leaves as complete. Example: previous C under B under A, next under A: C is
	 * flagged and B is returned.
	 */
	private Relation getPreviousSibling(Relation previous, Relation next)
	{
		// TODO: should we just pass the hashcodes to reduce the number of things 
		// in the hash used to track the relation order? 
		if((previous.getParentRelation() != null) && (previous.getParentRelation() != next.getParentRelation()))
		{
			setFullyLoaded(previous);
			return getPreviousSibling(previous.getParentRelation(),next);
		}
		return previous;
	}
	private void addFullyLoadedChildrenTypeToParent(Relation previousRelation, Relation nextRelation) {
		// walk up from previousRelation to the sibling level of nextRelation, flagging
		// the relations left behind as fully loaded, then flag the child types of the
		// common parent that precede nextRelation's record.

		if(previousRelation==null)
			return;

		if(nextRelation == null)
		{// no following relation - everything is done
			previousRelation.setFullyLoadedRecursive(true);
			missingRecords.clear();
			return;
		}
		// The common parent's child types that come before the next relation's record type are
		// then flagged as loaded.
		Relation previousSibling = getPreviousSibling(previousRelation, nextRelation);

		for(Relation sibling:Option.of(previousSibling))
		{
			for(Relation parent:Option.of(sibling.getParentRelation()))
			{
				for(Record parentRecord: Option.of(parent.getParsedRelationRecord()))
				{
					addFullyLoadedChildren(parentRecord, parent, nextRelation.getParsedRelationRecord());
				}
			}
		}
	}

	/**
	 * The recordList argument is replaced by the parent's list for this type, or by a new list
	 * when there is none.
	 */
	private void addRelationToParent(Relation parentRelation, Relation newRelation, String recordType, List recordList) {
		recordList = (ArrayList) parentRelation.get(recordType);
	if (recordList == null) {
			recordList = new ArrayList(1);
		}
		// The list is locked while the relation is appended and the previous sibling is completed;
		// the list is then stored back under the record type.
		synchronized(recordList) {
			recordList.add(newRelation);
			this.markPreviouslyLoadedRelationOfSameTypeAsFullyLoaded(recordList);
		}
		parentRelation.put(recordType, recordList);
		
	}

	/**
	 * When a second relation of the same type arrives, the one before it can get no more children,
	 * so it is flagged fully loaded and validated. This happens in every mode, not only
	 * large-translate.
	 */
	private void markPreviouslyLoadedRelationOfSameTypeAsFullyLoaded(List recordList) {
		if(recordList.size()>1) {
					Object previousListItem = recordList.get(recordList.size()-2);
					if (previousListItem !=null && previousListItem instanceof Relation) {
						((Relation)previousListItem).setFullyLoadedRecursive(true);
						this.validateOutRecord((Relation)previousListItem);
					}
	}
	
	}

	/**
	 * The four isValidate...On checks are always true outside EDI; for EDI data each follows its
	 * TranslatorInfo setting. This one covers segments.
	 */
	public boolean isValidateSegmentOn() {
		boolean result = true;

		if (dataType != null && (dataType.isEDI() || (dataType instanceof EDIDataType)))
			if (!this.translatorInfo.isSegmentValidateInboundData())
				result = false;

		return result;
	}

	/**
	 * Element-level switch; for non-EDI data it stays true.
	 */
	public boolean isValidateElementOn() {
		boolean result = true;

		if (dataType != null && (dataType.isEDI() || (dataType instanceof EDIDataType)))
			if (!this.translatorInfo.isElementValidateInboundData())
				result = false;

		return result;
	}

	/**
	 * Transaction-set switch; for non-EDI data it stays true.
	 */
	public boolean isValidateTransSetOn() {
		boolean result = true;

		if (dataType != null && (dataType.isEDI() || (dataType instanceof EDIDataType)))
			if (!this.translatorInfo.isTransactionSetValidateInboundData())
				result = false;

		return result;
	}

	/**
	 * Functional-group switch; for non-EDI data it stays true.
	 */
	public boolean isValidateFuncGroupOn() {
		boolean result = true;

		if (dataType != null && (dataType.isEDI() || (dataType instanceof EDIDataType)))
			if (!this.translatorInfo.isFunctionalGroupValidateInboundData())
				result = false;

		return result;
	}

	/**
	 * Reads fields in template order, each taking the text up to the next delimiter, with quote
	 * handling. A quoted field that is still open at the end of the line pulls the next physical
	 * line from the data collector.
	 */
	private void parseCSVRecord(ArrayList fieldMapList, IDataType dataType, String fieldType, Object oRecord, Map recordHM, String delimiter, String recordType) throws BridgeGateException
	{
		String aRecord = (String) oRecord;

		int aRecordLength = aRecord.length();
		// The byte count takes the record length; any line pulled in later for an open quote is
		// added as it is read.
		this.byteCount = this.byteCount + aRecordLength;

		// Excel rows always use a comma.
		if (dataType.isEXCEL())
		{
			delimiter = ",";
		}

		if ((delimiter == null) || (delimiter.length() == 0))
		{
			delimiter = (String) this.getTranslatorInfo().getTemplateHeader().get("DELIMITER");
		}

		// A missing delimiter is reported as a status message.
		if(delimiter == null)
		{
			wfSession.getStatusContainer(wfItemId).addStatusMessage(LocalizedText.encodeKey("TXT_NO_DELIM_CHOSEN"));
		}

		String newDelimiter = delimiter;
		int delimiterLen = delimiter.length();
		int csvLen = 0;

		// csvLen is 1 for CSV, Excel and TAB-delimited data and 0 otherwise; it is added to begin
		// when a field ends without a delimiter.
		if (dataType.isCSV() || dataType.isEXCEL())
		{
			csvLen = 1;
			delimiterLen = delimiter.length();
		} else if (delimiter.equals("TAB"))
		{
			csvLen = 1;
			delimiter = "\t";
			delimiterLen = 1;
		}

		int begin = 0;
		Field field = null;
		int recordPos = 0; // the current position while looping looking for the next field
		int endField = 0; // the position of the end of the field
		boolean endFound = false; // set true if we are positioned on the end and need to set begin
		boolean endOfRec = false;
		int end = 0;
		boolean foundUnclosedQuotedData = false;
		Object fieldObj = null;

		Iterator fmItr = fieldMapList.iterator();

		while (fmItr.hasNext())
		{
			fieldObj = fmItr.next();
			if ((fieldObj == null) || !(fieldObj instanceof Field))
			{
				continue;
			}

			field = (Field) fieldObj;
			fieldType = field.getFieldType();
		
			// Each field starts where the scan for the previous field stopped, just past its
			// delimiter.
			newDelimiter = delimiter;
			begin = recordPos;

			// if the record is empty, nothing follows the delimiter,
			if ((begin > -1) && (recordPos < aRecordLength) && (aRecordLength > 0))
			{
				endFound = false;
				boolean quotedField = false;

				// skip leading whitespace and detect a quoted field
				for (int i = begin; i < aRecordLength; ++i)
				{
					char c = aRecord.charAt(i);
					// The open-quote flag flips on every double quote, so after a closing quote it
					// is false again.
					foundUnclosedQuotedData=this.checkForQuoteSetIfClosed(c, foundUnclosedQuotedData);

					if (c == '"')
					{
						// begin stays on the opening quote, so the value keeps its quotes, and
						// recordPos continues after it.
						quotedField = true;
						recordPos = i + 1;
						begin = i;
						break;
					}

					if (Character.isWhitespace(c) == false)
					{
						break;
					}
				}

				// checkForDelim becomes true once a quote ends, so the delimiter test is only made
				// in a quoted field after a closing quote; rollbackCount limits re-scans to 10 per
				// field.
				boolean checkForDelim = false;
				int rollbackCount = 0;
				while (!endFound && (recordPos < aRecordLength)) // find the next delimiter
				{
					char c = aRecord.charAt(recordPos);
					foundUnclosedQuotedData = this.checkForQuoteSetIfClosed(c, foundUnclosedQuotedData);

					// A quote followed by something other than a quote can close the field. A
					// doubled quote closes it only when the delimiter's first character comes
					// right after the pair.
					if (c == '"')
					{
						++recordPos;

						if (recordPos < aRecordLength)
						{
							c = aRecord.charAt(recordPos);
							foundUnclosedQuotedData = this.checkForQuoteSetIfClosed(c, foundUnclosedQuotedData);
						}

						if (c != '"')
						{
							if (!quotedField)
							{
								Log.debug(this.getWfKey(),this.getClass(), "Single doublequote found in record at position " + recordPos + ". Check the output for this record. It may be off by one field. \n Record="+ aRecord);
							}

							checkForDelim = true;
						} else
						{
							if (((recordPos + 1) < aRecordLength) && (delimiter.charAt(0) == aRecord.charAt(recordPos + 1)))
							{ // escaped quote
								checkForDelim = true;
							}
						}
					}

					int endQuotePos = -1;
					// inside a quoted field, only look for a delimiter once a closing quote was seen
					if (checkForDelim || !quotedField)
					{
						if (quotedField)
						{
							endQuotePos = recordPos;
						}

						// Spaces and tabs between the end of a field and its delimiter are skipped
						// before the delimiter test.
						while ((c == ' ') || (c == '\t'))
						{
							++recordPos;

							if (recordPos < aRecordLength)
							{
								c = aRecord.charAt(recordPos);
								foundUnclosedQuotedData = this.checkForQuoteSetIfClosed(c, foundUnclosedQuotedData);
							} else if (recordPos >= aRecordLength)
							{ // trailing whitespace up to the end of the record
								break;
							}
						}
						endFound = true;

						int delimPos = 0;

						// A multi-character delimiter has to match in full; recordPos moves past
						// it only after its last character matched.
						while (delimPos < delimiterLen)
						{
							if ((recordPos + delimPos < aRecordLength) && (aRecord.charAt(recordPos + delimPos) == delimiter.charAt(delimPos)))
							{
								if (endQuotePos == -1)
								{

									// Unquoted fields end where the delimiter starts; quoted
									// fields end at the closing quote position recorded above.
									endField = recordPos;
								} else
								{

									endField = endQuotePos;
								}

								// this is for multi-delimited files
								if (delimPos == delimiterLen - 1)
								{
									recordPos += delimiterLen;
								}
								delimPos++;
							} else
							{
								endFound = false;
								checkForDelim = false;
								// In a quoted field, a failed match steps back one position,
								// cancelling the increment below, so the character after the quote
								// is scanned again as data.
								if (quotedField && (rollbackCount < 10))
								{
									recordPos--;
									rollbackCount++;
								}

								break;
							}
						}
					}

					if (endFound == false)
					{
						++recordPos;
					}

					// a quoted field containing a line delimiter continues in the next record
					try
					{
						// A quoted field that reaches the end of the line with its quote still
						// open continues on the next line: the normalized line delimiter and the
						// next collected record are appended, and the scan goes on over the longer
						// text.
						if ((dataType.isCSV() || dataType.isEXCEL()) && quotedField && (endFound == false) && (recordPos == aRecordLength) && foundUnclosedQuotedData)
						{
							Log.debug(this.getClass(), () -> " parseCSVRecord - calling DataCollector getNext() due to apparently quoted delimiter causing truncated record.");
							String nextARecord = this.normalizeDelimiter(this.getTranslator().getTranslatorInfo().getLineDelimiter(), "DELIMITER");
							nextARecord = nextARecord + (String) ((DataHandlerBase)this.dht).getDataCollector().getNext(this.getTranslator().getTranslatorInfo());
							this.byteCount = this.byteCount + nextARecord.length();

							aRecord = aRecord + nextARecord;
							aRecordLength = aRecord.length();
						}
					} catch (Exception ex)
					{
						Log.error(this.getClass()," Error getting next record data when quoted data apparently has delimiter. Exception:",ex);
					}
				} // end of while loop to find next delimiter

				if (endFound)
				{
					// endField below begin means no field end was recorded for this field, so the
					// scan position is used.
					if (endField >= begin)
					{
						end = endField;
					}
					else
					{
						end = recordPos;
						Log.debug(this.getWfKey(),this.getClass(),"parser.parsecsvrecord line 443");
					}
				} else
				{ // no delimiter found - take the rest of the record
					// end of -1 makes the field take the rest of the record.
					end = -1;
				}

			} else
			{
				// Once the scan position has left the record, the remaining fields get no value
				// from the data.
				endOfRec = true;
			}

			String value = null;

			// Constant fields take their template value instead of data.
			if (fieldType == "CONSTANT")
			{
				value = field.getValue();
			} else if ((endOfRec == false) && (begin > -1) && (begin < aRecordLength))
			{
				if (end >= 0)
				{
					// An end before begin takes the rest of the record.
					if (end < begin)
					{
						end = aRecordLength;
					}

					value = aRecord.substring(begin, end);
					delimiterLen = newDelimiter.length();

					begin = end + delimiterLen;
				} else
				{
					value = aRecord.substring(begin, aRecordLength);

					// A first field that finds no delimiter while the template has more fields
					// means the data has no field delimiter, and this is reported with the
					// delimiter and record number.
					if ((begin == 0) && (fieldMapList.size() > 1))
					{
						DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("ERR_UNABLE_TO_FIND_FIELD_DEL"));
						dt.setNextPlaceHolder(delimiter);
						dt.setNextPlaceHolder(recNum+"");
					wfSession.getStatusContainer(wfItemId).addTranslationError(new BridgeGateException(dt.getText()));
					}

					begin = end + csvLen;
				}
			}

			// processParsedValue stores the value in the record map under the field's map name.
			value = this.processParsedValue(recordType, field, value, recordHM, null);
		}

		// The EMPTY entry ensures a record with no parsed values still leaves a non-empty map.
		if (recordHM.size() == 0)
			recordHM.put("EMPTY", "EMPTY");
	}

	/**
	 * Flips the open-quote flag on each double quote and leaves it unchanged for other characters.
	 * Example: the four quotes in "a""b" leave it false.
	 */
	public boolean checkForQuoteSetIfClosed(char c,boolean foundUnclosedQuotedData)
	{
		if (c == '"')
		{
			if (!foundUnclosedQuotedData)
			{
				foundUnclosedQuotedData = true;
			} else
			{
				foundUnclosedQuotedData = false;
			}
		}

		return foundUnclosedQuotedData;

	}


	/**
	 * Builds a regex for a closing quote, optional whitespace, then the delimiter taken literally
	 * through \Q...\E. Example: delimiter "|" gives a quote, \s* and the quoted "|".
	 */
	private Pattern getClosingQuotedPattern(String delimiter)
	{
		if (this.lastDelim != null && this.lastDelim.equals(delimiter))
			return this.lastPattern;
		String regEx = "\\\"\\s*\\Q" + delimiter + "\\E";

		this.lastPattern = Pattern.compile(regEx);
		return this.lastPattern;
	}

/**
 * Used for DELIMITED and EDI data. The trailing group separator and line delimiter are removed,
 * then fields are taken in template order up to each delimiter. A field group takes one delimited
 * slot and splits it into components on the group separator.
 */
public void parseDelimitedRecord(ArrayList fieldMapList, IDataType dataType, String fieldType, Object oRecord, Relation parentRelation, String delimiter, String recordType) throws BridgeGateException
	{
		Map recordHM = parentRelation.getRelationMap();

		String aRecord = (String) oRecord;

		// strip a trailing group separator
		boolean groupSeparatorFound = false;
		// groupSeparatorFound remembers the stripped separator, so it can become the last ISA
		// element's value.
		String groupSeparator = (String) this.getTranslatorInfo().getTemplateHeader().get("GROUP_SEPARATOR");
		int grpDelLength = 0;
		if(groupSeparator!=null)
		{
			grpDelLength = groupSeparator.length();
		}
		if ((grpDelLength > 0) && aRecord.endsWith(groupSeparator))
		{
			aRecord = aRecord.substring(0, aRecord.length() - grpDelLength);
			groupSeparatorFound = true;
		}

		// strip a trailing line delimiter
		String recordDelimiter = (String) this.getTranslatorInfo().getTemplateHeader().get("LINEDELIMITER");
		// The line delimiter is removed only when it is the last text of the record.
		int recDelimiterLength = 0;
		if(recordDelimiter != null)
		{
			recDelimiterLength = recordDelimiter.length();
		}

		if ((recDelimiterLength > 0) && aRecord.endsWith(recordDelimiter))
		{
			aRecord = aRecord.substring(0, aRecord.length() - recDelimiterLength);
		}

		int aRecordLength = aRecord.length();
		this.byteCount = this.byteCount + aRecordLength;

		int csvLen = 0;

		// With no delimiter anywhere, csvLen is set to the record length, so the first field takes
		// the whole record and the rest get nothing. Example: "ABC" gives end 0, which is below 3,
		// so the value is "ABC" and begin moves to 3.
		if ((delimiter == null) || (delimiter.length() == 0))
		{
			delimiter = (String) this.getTranslatorInfo().getTemplateHeader().get("DELIMITER");

			if ((delimiter == null) || (delimiter.length() == 0))
			{
				delimiter = "";
				csvLen = aRecordLength;
			}
		}

		int delimiterLen = delimiter.length();

		// The keyword TAB stands for a tab character.
		if (delimiter.equals("TAB"))
		{
			csvLen = 1;
			delimiter = "\t";
			delimiterLen = 1;
		}


		// Every parsed EDI segment adds one to the transaction-set segment count.
		if (dataType != null && (dataType.isEDI() || (dataType instanceof EDIDataType)))
			((EDIDataValidator)dataValidator).incrementTransSetTotalSegmentCount();

		int begin = 0;
		Field field = null;
		FieldGroup fieldGroup = null;
		boolean endOfRec = false;
		StringBuilder valueSB = new StringBuilder();

		Iterator fmItr = fieldMapList.iterator();


		while (fmItr.hasNext())
		{
			Object o = fmItr.next();

			if (o instanceof CommentItem)
			{
				continue;
			}

			int end = -1;

			if (o instanceof Field)
			{
				field = (Field) o;
				fieldGroup = null;
				fieldType = field.getFieldType();

				// The field's position among the template items is stored for error reports.
				field.setFieldNumber(this.calculateFieldNumber(field));



			} else if (o instanceof FieldGroup)
			{
				StringBuilder tmpValueSB = new StringBuilder();
				fieldGroup = (FieldGroup) o;
				fieldGroup.setFieldNumber(this.calculateFieldNumber(fieldGroup));

				if ((fieldGroup.getFieldList() != null) && (begin != -1))
				{
					// The group's slot runs to the next delimiter or to the record end, and begin
					// moves past it before the components are read.
					end = getFieldEndPosition(aRecord, begin, delimiter, null);

					String subRecord = "";

					// A begin past the record end gives an empty slot, so the group's fields are
					// not processed.
					if (begin < aRecord.length())
					{
						subRecord = aRecord.substring(begin, end);
					} else
					{
						subRecord = "";
					}

					begin = end + delimiterLen;

					int subBegin = 0;
					int aSubRecordLength = subRecord.length();
					int subEnd = aSubRecordLength;

					if (subRecord.length() > 0)
					{

						Iterator fgItr = fieldGroup.getFieldList().iterator();

						while (fgItr.hasNext())
						{
							Object oSub = fgItr.next();

							if (oSub instanceof Field)
							{
								field = (Field) oSub;
								field.setFieldNumber(calculateFieldNumber(field));
								fieldGroup = null;
								// Each component ends at the next group separator or the slot end.
								// Example: slot "A:B" with ":" gives "A" with subBegin moving to
								// 2, then "B".
								subEnd = getFieldEndPosition(subRecord, subBegin, groupSeparator, null);
								valueSB = new StringBuilder();
								subBegin = getValue(subBegin, subEnd, subRecord, aSubRecordLength, csvLen, valueSB, grpDelLength, groupSeparator, null);
								String val = valueSB.toString().intern();

								field.setValue(val);
								this.processField(val, field, parentRelation, recordType, subRecord, groupSeparator, null);

							} else if (oSub instanceof FieldGroup)
							{
								FieldGroup fieldSubGroup = (FieldGroup) oSub;
								fieldSubGroup.setFieldNumber(calculateFieldNumber(fieldSubGroup));
								// With a null delimiter getFieldEndPosition returns the slot
								// length, so the first nested field takes the rest of the slot
								// and, with a separator length of 0, moves subBegin to the end;
								// later nested fields then get empty values.
								if (fieldSubGroup.getFieldList() != null)
								{

									Iterator fg2Itr = fieldSubGroup.getFieldList().iterator();

									while (fg2Itr.hasNext())
									{
										Object fieldObj = fg2Itr.next();

										if (fieldObj instanceof CommentItem)
										{
											continue;
										}

										subEnd = getFieldEndPosition(subRecord, subBegin, null, null);
										if (subEnd == -1)
											subEnd = subRecord.length();
										valueSB = new StringBuilder();
										field = (Field) fieldObj;

										if (subBegin < subEnd)
										{
											subBegin = getValue(subBegin, subEnd, subRecord, aSubRecordLength, csvLen, valueSB, 0, groupSeparator, null);
										}

										processField(valueSB.toString().intern(), field, parentRelation, recordType, subRecord, null, null);
									}
								}
							}

							// The last component value read is appended to tmpValueSB, which is
							// the text the group as a whole is validated against.
							if (valueSB.length() > 0)
							{
								tmpValueSB.append(valueSB.toString());
							}
						}
					}
				}

				// field is cleared so the group's slot is not processed again as a single field
				// below.
				field = null;
				if (isValidateElementOn())
					dataValidator.validate((FieldGroup) o, tmpValueSB.toString());
				tmpValueSB = null;
			}

			// Once begin is negative or past the end, endOfRec stays true for the remaining
			// fields.
			if ((begin <= -1) || (begin >= aRecordLength) || (aRecordLength <= 0))
			{
				endOfRec = true;
			}



			if (endOfRec == false)
			{
				end = aRecord.indexOf(delimiter, begin);
			}

			if (field != null)
			{
				String value = null;

				if (fieldType == "CONSTANT")
				{
					value = field.getValue();
				} else if (endOfRec == false)
				{
					if ((begin > -1) && (begin < aRecordLength))
					{
						// With csvLen 0, any found delimiter gives a bounded value. With no
						// delimiter (end -1), the field takes the rest, and begin becomes -1,
						// which ends the record.
						if (end >= csvLen)
						{
							value = aRecord.substring(begin, end);

							begin = end + delimiterLen;
						} else
						{
							value = aRecord.substring(begin, aRecordLength);

							// With no delimiter after begin, begin becomes -1 or end+csvLen, which
							// ends the record.
							begin = (end == -1) ? -1 : end + csvLen;
						}
					}
				} else if ((dataType != null) && (dataType.isEDI() || (dataType instanceof EDIDataType)) && (recordType != null) && recordType.startsWith("ISA") && groupSeparatorFound)
				{
					// the last ISA element is the group separator itself
					value = groupSeparator;
				}

				// Non-constant fields past the record end reach this call with a null value, and
				// processParsedValue stores an empty string for them.
				value = this.processParsedValue(recordType, field, value, recordHM);
				field.setValue(value);

			}
		}

		if (recordHM.size() == 0)
			recordHM.put("EMPTY", "EMPTY");
	}



	/**
	 * Same field walk as parseDelimitedRecord, with an escape character, a repetition delimiter
	 * and subcomponents. Every template slot calls processField, and slots past the end of the
	 * data get an empty value.
	 */
	private void parseMultiDelimitedRecord(ArrayList fieldMapList, IDataType dataType, String fieldType, Object oRecord, String delimiter, String recordType, Relation parentRelation) throws BridgeGateException
	{

		String subcompDelimiter = (String) this.getTranslatorInfo().getTemplateHeader().get("SUBCOMPONENT_DELIMITER");
		int subDelLength = 0;
		if(subcompDelimiter != null)
		{
			subDelLength = subcompDelimiter.length();
		}
		String repetitionDelimiter =  (String) this.getTranslatorInfo().getTemplateHeader().get("REPETITION_DELIMITER");

		String escapeChar =  (String) this.getTranslatorInfo().getTemplateHeader().get("ESCAPE_CHARACTER");

		
		Map recordHM = parentRelation.getRelationMap();

		String aRecord = (String) oRecord;

		String groupSeparator = (String) this.getTranslatorInfo().getTemplateHeader().get("GROUP_SEPARATOR");
		int grpDelLength = 0;
		if(groupSeparator != null)
		{
			grpDelLength = groupSeparator.length();
		}
		// Only a separator at the very end of the record is removed.
		if ((groupSeparator != null) && aRecord.endsWith(groupSeparator))
		{
			// strip off trailing group separator
			aRecord = aRecord.substring(0, aRecord.length() - groupSeparator.length());
		}

		int aRecordLength = aRecord.length();
		this.byteCount = this.byteCount + aRecordLength;

		int csvLen = 0;


		try
		{
			if ((delimiter == null) || (delimiter.length() == 0))
			{
				delimiter = (String) this.getTranslatorInfo().getTemplateHeader().get("DELIMITER");

				if ((delimiter == null) || (delimiter.length() == 0))
				{
					delimiter = "";
					csvLen = aRecordLength;
				}
			}

			int delimiterLen = delimiter.length();

			if (delimiter.equals("TAB"))
			{
				csvLen = 1;
				delimiter = "\t";
				delimiterLen = 1;
			}


			int begin = 0;
			Field field = null;
			FieldGroup fieldGroup = null;
			StringBuilder valueSB = new StringBuilder();

			Iterator fmItr = fieldMapList.iterator();

			while (fmItr.hasNext())
			{
				Object o = fmItr.next();

				if (o instanceof CommentItem)
				{
					continue;
				}

				int end = -1;

				if (o instanceof Field)
				{

					field = (Field) o;
					fieldGroup = null;
				} else if (o instanceof FieldGroup)
				{

					 fieldGroup = (FieldGroup) o;

					if (fieldGroup.getFieldList() != null)
					{
						// The escape character is passed as the outer delimiter, so a field ends
						// at whichever comes first: the delimiter or the escape character.
						end = getFieldEndPosition(aRecord, begin, delimiter, escapeChar);

							String subRecord ="";
						if (end> begin)
						{
							subRecord = aRecord.substring(begin, end);
						}

						int subBegin = 0;
						int aSubRecordLength = subRecord.length();
						int subEnd = aSubRecordLength;


					Iterator fgItr = fieldGroup.getFieldList().iterator();

						while (fgItr.hasNext())
						{
							Object oSub = fgItr.next();

							if (oSub instanceof Field)
							{
								field = (Field) oSub;
								fieldGroup = null;
								// Components end at the group separator or the escape character
								// and are handed to processField one by one.
								subEnd = getFieldEndPosition(subRecord, subBegin, groupSeparator, escapeChar);
								valueSB = new StringBuilder();

								subBegin = getValue(subBegin, subEnd, subRecord, aSubRecordLength, csvLen, valueSB, grpDelLength, groupSeparator, escapeChar);
								processField(valueSB.toString(), field, parentRelation, recordType, subRecord, groupSeparator,escapeChar);

							} else if (oSub instanceof FieldGroup)
							{
								FieldGroup fieldSubGroup = (FieldGroup) oSub;

								if (fieldSubGroup.getFieldList() != null)
								{

									Iterator fg2Itr = fieldSubGroup.getFieldList().iterator();

									while (fg2Itr.hasNext())
									{
										Object fgObj = fg2Itr.next();

										if (fgObj instanceof CommentItem)
										{
											continue;
										}

										// Subcomponents end at the subcomponent delimiter; -1 is
										// changed to the slot length so the last one takes the
										// rest.
										subEnd = getFieldEndPosition(subRecord, subBegin, subcompDelimiter, escapeChar);
										if (subEnd == -1)
											subEnd = subRecord.length();
										valueSB = new StringBuilder();
										field = (Field) fgObj;

										if (subBegin < subEnd)
										{
											subBegin = getValue(subBegin, subEnd, subRecord, aSubRecordLength, csvLen, valueSB,  subDelLength, groupSeparator, escapeChar);
										}

										this.processField(valueSB.toString(), field, parentRelation, recordType, subRecord, repetitionDelimiter, escapeChar);
									}
								}

							}

						}
					}

					// With field cleared, the shared step below still moves begin past the group's
					// text, while processField ignores the null field.
					field = null;

				}



				// In-range slots read up to the next delimiter; slots past the data get an empty
				// value, so repeating and group handling still run for them.
				if ((begin > -1) && (begin < aRecordLength) && (aRecordLength > 0))
				{

							end = getFieldEndPosition(aRecord, begin, delimiter, escapeChar);
							valueSB = new StringBuilder();
							begin = getValue(begin, end, aRecord, aRecordLength, csvLen, valueSB, delimiterLen, repetitionDelimiter, escapeChar);

							this.processField(valueSB.toString(), field, parentRelation, recordType, aRecord, repetitionDelimiter, escapeChar);
				}
				else {
					this.processField( "", field, parentRelation, recordType, aRecord, repetitionDelimiter, escapeChar);
				}


			}
		}			catch(Exception e) {
			// With all three extra delimiters configured, the failure is passed on as the cause;
			// otherwise it is reported as a missing required delimiter.
			if ((repetitionDelimiter != null) && (subcompDelimiter != null) && (groupSeparator != null) ) {
				Log.debug(this.getWfKey(),this.getClass(), e.getMessage(), e);
				throw new BridgeGateException("", e);
			}

			else {

				throw new BridgeGateException(LocalizedText.encodeKey("WRN_REQUIRE_DEL_DOES_NOT_EXIST"));

			}
		}




		if (recordHM.size() == 0)
			recordHM.put("EMPTY", "EMPTY");

	}

	/**
	 * Like parseMultiDelimitedRecord, with HL7 specifics. The segment always ends with the field
	 * delimiter. A repeating field group is split on the repetition delimiter. Subcomponents go
	 * into their own sub-relations. After a value ending in MSH, the next field is given the field
	 * delimiter itself.
	 */
	public void parseHL7Record(ArrayList fieldMapList, IDataType dataType, String fieldType, Object oRecord, String delimiter, String recordType, Relation parentRelation) throws BridgeGateException
	{

		String subcompDelimiter = (String) this.getTranslatorInfo().getTemplateHeader().get("SUBCOMPONENT_DELIMITER");
		int subDelLength = 0;
		if(subcompDelimiter != null)
		{
			subDelLength = subcompDelimiter.length();
		}
		String repetitionDelimiter =  (String) this.getTranslatorInfo().getTemplateHeader().get("REPETITION_DELIMITER");

		String escapeChar =  (String) this.getTranslatorInfo().getTemplateHeader().get("ESCAPE_CHARACTER");


		Map recordHM = parentRelation.getRelationMap();

		String aRecord = (String) oRecord;

		String groupSeparator = (String) this.getTranslatorInfo().getTemplateHeader().get("GROUP_SEPARATOR");
		int grpDelLength = 0;
		if(groupSeparator != null)
		{
			grpDelLength = groupSeparator.length();
		}
		if ((groupSeparator != null) && aRecord.endsWith(groupSeparator))
		{
			// strip off trailing group separator
			aRecord = aRecord.substring(0, aRecord.length() - groupSeparator.length());
		}

		int aRecordLength = aRecord.length();
		this.byteCount = this.byteCount + aRecordLength;

		int csvLen = 0;


		try
		{
			if ((delimiter == null) || (delimiter.length() == 0))
			{
				delimiter = (String) this.getTranslatorInfo().getTemplateHeader().get("DELIMITER");

				if ((delimiter == null) || (delimiter.length() == 0))
				{
					delimiter = "";
					csvLen = aRecordLength;
				}
			}

			int delimiterLen = delimiter.length();

			if (delimiter.equals("TAB"))
			{
				csvLen = 1;
				delimiter = "\t";
				delimiterLen = 1;
			}



			// The appended delimiter gives the last field a terminator, so every field, the last
			// included, ends at a delimiter.
			if(!aRecord.endsWith(delimiter)) // okay, the data  does not end on the file delimiter, so add one
			{
				aRecord = aRecord+ delimiter ;
				aRecordLength = aRecordLength+1;
			}

			int begin = 0;
			Field field = null;
			FieldGroup fieldGroup = null;
			StringBuilder valueSB = new StringBuilder();
			boolean fieldSeparator = false;
			Iterator fmItr = fieldMapList.iterator();

			while (fmItr.hasNext())
			{
				Object o = fmItr.next();

				if (o instanceof CommentItem)
				{
					continue;
				}

				int end = -1;

				if (o instanceof Field)
				{
					field = (Field) o;
					fieldGroup = null;
				} else if (o instanceof FieldGroup)
				{

					 fieldGroup = (FieldGroup) o;

					if (fieldGroup.getFieldList() != null)
					{
						 end = getFieldEndPosition(aRecord, begin, delimiter, null);

						 // end falls below begin only when begin is already past the record end;
						 // parsing of the remaining template items then stops.
						 if(end < begin) {
							 break;
						 }


						 String subRecordFull = aRecord.substring(begin, end);
						 String[] split = { subRecordFull };

						 // String.split treats the repetition delimiter as a regular expression; a
						 // PatternSyntaxException leaves the whole slot as one repetition.
						 if(fieldGroup.isRepeatingField() ) {
							try
							{	split = subRecordFull.split(repetitionDelimiter);
							}

							catch (PatternSyntaxException pse) {
						 		if (Log.isDebug(this.getClass())) {
							  		Log.debug(this.getWfKey(),this.getClass(), " parseHL7Record()  error calling subRecordFull.split(repetitionDelimiter)  repetitionDelimiter="+repetitionDelimiter,pse);
						 		}
							}
							}

						 // Every repetition is parsed with the same group field list, so its
						 // values go to the same map names.
						 for (int cnt=0; cnt < split.length ; cnt++) {
							 String subRecord = split[cnt];

							 int subBegin = 0;
								int aSubRecordLength = subRecord.length();
								int subEnd = aSubRecordLength;


							Iterator fgItr = fieldGroup.getFieldList().iterator();

								while (fgItr.hasNext())
								{
									Object oSub = fgItr.next();
									if (oSub instanceof Field)
									{
										field = (Field) oSub;
										// Components end at the group separator or the field
										// delimiter, whichever comes first.
										subEnd = getFieldEndPosition(subRecord, subBegin, groupSeparator, delimiter);
										valueSB = new StringBuilder();

										subBegin = getValue(subBegin, subEnd, subRecord, aSubRecordLength, csvLen, valueSB, grpDelLength, groupSeparator, escapeChar);
										processField(valueSB.toString(), field, parentRelation, recordType, subRecord, groupSeparator,escapeChar);

									} else if (oSub instanceof FieldGroup)
									{



										FieldGroup fieldSubGroup = (FieldGroup) oSub;

										if (fieldSubGroup.getFieldList() != null)
										{
											boolean endOfSubFGData = false;
											Iterator fg2Itr = fieldSubGroup.getFieldList().iterator();
											while (fg2Itr.hasNext())
											{
												Object fgObj = fg2Itr.next();

												if (!(fgObj instanceof CommentItem))
												{
													field = (Field) fgObj;

													// GET THE PREVIOUS RELATION LIST FOR THIS RECORD SO THAT IT APPENDS
													ArrayList subRelationList = (ArrayList) parentRelation.getRelationMap().get(fieldGroup.getRecordType());
													Relation subParentRelation;

													if ((subRelationList != null) && (subRelationList.size() > 0))
													{// there is already a subRelation for this type

														subParentRelation = (Relation) subRelationList.get((subRelationList.size() - 1));
													} else
													{// create new list and subRelation
														String groupType = fieldGroup.getRecordType();
														subRelationList = new ArrayList();
														parentRelation.put(groupType, subRelationList);
														subParentRelation = new Relation(largeTranslateOption);
														subParentRelation.setType(groupType);
														subParentRelation.setParentRelation(parentRelation);
														subParentRelation.setParsedRelationRecord(fieldGroup);
														subRelationList.add(subParentRelation);
													}

													// sort out the breaking of the fieldgroup data based on the outer delimiter
													valueSB = new StringBuilder();

													// Once a group separator is found before the next
													// subcomponent delimiter, the component is used up
													// and its remaining subcomponents get empty values.
													// Example: "a&b^c" with & and ^ gives "a", then "b"
													// (which sets the flag), then "".
													if(!endOfSubFGData) {
														subEnd = subRecord.length();
														try
														{
															subEnd = subRecord.indexOf(subcompDelimiter, subBegin);
															if(groupSeparator!=null) {
																int outerend = subRecord.indexOf(groupSeparator,
																		subBegin);
																if (outerend != -1 && (subEnd == -1 || outerend < subEnd)) {
																	subEnd = outerend;
																	endOfSubFGData = true;
																}
															}

															if(subEnd == -1)
																subEnd = subRecord.length();

														}
														catch(Exception e) {
															e.printStackTrace();
														}

														if (subBegin < subEnd)
														{
															subBegin = getValue(subBegin, subEnd, subRecord, aSubRecordLength, csvLen, valueSB, subDelLength, groupSeparator, escapeChar);
														} else if (subBegin == subEnd &&
																subBegin < subRecord.length())
														{
															// An empty subcomponent between two delimiters only
															// moves subBegin past the delimiter.
															subBegin++;
														}
													}
													processField(valueSB.toString(), field, subParentRelation, recordType, subRecord, repetitionDelimiter,escapeChar);
												}
											}
										}
									}
								
								}
						 }
					}

					field = null;
					fieldGroup = null;
				}



				if ((begin > -1) && (begin < aRecordLength) && (aRecordLength > 0))
				{
					// Example: "MSH|^~\&|APP" gives "MSH" and begin 4; the next slot gets "|"
					// without moving begin; the slot after reads "^~\&".
					if(fieldSeparator) {
						valueSB = new StringBuilder();
						valueSB.append(delimiter);
						fieldSeparator=false;
					}
					else {
						end = getFieldEndPosition(aRecord, begin, delimiter, null);
						valueSB = new StringBuilder();
						begin = getValue(begin, end, aRecord, aRecordLength, csvLen, valueSB, delimiterLen, repetitionDelimiter, escapeChar);
						if(valueSB!= null && valueSB.toString().toUpperCase().endsWith("MSH")) { // the next field is MSH.2
							// when we end on MSH the next value is the field separator itself
							fieldSeparator = true;
						}
					}
					this.processField(valueSB.toString(), field, parentRelation, recordType, aRecord, repetitionDelimiter, escapeChar);
				}
				else {
					this.processField( "", field, parentRelation, recordType, aRecord, repetitionDelimiter, escapeChar);
				}


			}
		}			catch(Exception e) {
			if ((repetitionDelimiter != null) && (subcompDelimiter != null) && (groupSeparator != null) ) {
				e.printStackTrace();
				throw new BridgeGateException("", e);
			}

			else {

				throw new BridgeGateException(LocalizedText.encodeKey("WRN_REQUIRE_DEL_DOES_NOT_EXIST"));

			}
		}




		// The map may be read by the outbound thread, so the EMPTY marker is added under its lock.
		if (recordHM.size() == 0) {
			synchronized(recordHM){
			recordHM.put("EMPTY", "EMPTY");
			}
		}

	}

	/**
	 * Appends aRecord[begin, end) when end is at least csvLen, otherwise the rest of the record,
	 * and returns the position after the field and its delimiter, or end+csvLen. A begin outside
	 * the record appends nothing and comes back unchanged.
	 */
	private int getValue(int begin, int end, String aRecord, int aRecordLength, int csvLen, StringBuilder value, int delimiterLen, String delimiter, String escape)
	{

		if ((begin > -1) && (begin < aRecordLength))
		{
			if (end >= csvLen)
			{
				value.append(aRecord.substring(begin, end));
				begin = end + delimiterLen;
			} else
			{
				value.append(aRecord.substring( begin, aRecordLength));
				begin = end + csvLen;
			}
		}

		return begin;
	}

	/**
	 * Sends one parsed value to the right place. A repeating field is split into one child
	 * Relation per repetition, listed under the field's map name. A field-group member is merged
	 * into the group's latest relation. Any other field is stored directly in the parent's map. A
	 * null field does nothing.
	 */
	public void processField(String value, Field field, Relation parentRelation, String recordType, String aRecord, String repetitionDelimiter, String escapeChar ) throws BridgeGateException
	{
		if (field == null) {
			return;
		}

		Map recordHM = parentRelation.getRelationMap();
		boolean isFieldGroup = field.isInFieldGroup();

		// Existing repetitions under the same map name are kept, and new ones are appended after
		// them.
		if (field.isRepeatingField())
		{

			ArrayList recordList = (ArrayList) recordHM.get(field.getMapName());

			if (recordList == null)
			{
				recordList = new ArrayList(1);
			}

			ArrayList<String> splitList = new ArrayList<>();
			StringBuilder sb = new StringBuilder(value);
			int beg = 0;

			while (sb.length() > 0)
			{
				int idx = sb.indexOf(repetitionDelimiter, beg);

				if (idx == -1)
				{
					splitList.add(sb.toString());
					break;
				}

				// A delimiter found right after the first escape-plus-delimiter pair, where that
				// escape is not itself escaped, is skipped. Example with "\" and "~": in "a\~b~c"
				// the "~" at 2 is skipped, giving "a\~b" and "c".
				int escape_rep_idx = sb.indexOf(escapeChar + repetitionDelimiter);
				if (idx == (escape_rep_idx + escapeChar.length()) && !(escape_rep_idx > 0 && escapeChar.equals(sb.substring(escape_rep_idx - escapeChar.length(), escape_rep_idx))))
				{
					beg = idx + 1;
					continue;
				}
				// With unescaping on, each piece has its escape sequences removed, using HL7 rules
				// for HL7 data.
				if (this.unescapeInboundDelimiters)
				{
					if (dataType.isHL7())
					{
						splitList.add(removeHL7EscapeChar(sb.substring(0, idx), escapeChar));
					} else
					{
						splitList.add(removeEscapeChar(sb.substring(0, idx),escapeChar));
					}

				} else
				{
					splitList.add(sb.substring(0, idx));
				}

				// The piece and one delimiter character are removed, and the search starts again
				// at 0.
				sb.delete(0, idx + 1);
				beg = 0;
			}

			Iterator<String> itr = splitList.iterator();

			while (itr.hasNext())
			{
				Map tempHM = new THashMap();

				// Each repetition is processed into its own map and wrapped in a Relation marked
				// as coming from a repeating field.
				value = this.processParsedValue(recordType, field, itr.next(), tempHM,escapeChar);
				Relation repeatRelation = new Relation(tempHM,this.largeTranslateOption);
				repeatRelation.setParentRelation(parentRelation);
				repeatRelation.setParentType(recordType);
				repeatRelation.setType(field.getMapName());
				repeatRelation.setFromRepeatingField(true);
				repeatRelation.setParsedRelationRecord(field.getParentRecord());
				recordList.add(repeatRelation);
				recordHM.put(field.getMapName(), recordList);
			}
		
		} else
		{
			if (isFieldGroup)
			{

				THashMap tempHM = new THashMap();
				value = this.processParsedValue(recordType, field, value, tempHM,escapeChar);

				if (isFieldGroup)
				{
					// Group members are stored under the group Record's type in a list of group
					// relations.
					String groupType = field.getParentRecord().getRecordType();

					ArrayList groupRelList = (ArrayList) parentRelation.get(groupType);

					if (groupRelList == null)
					{
						groupRelList = new ArrayList();
						parentRelation.put(groupType, groupRelList);

					}
					Relation groupRel = null;

					if (groupRelList.size() > 0)
					{
						groupRel = (Relation) groupRelList.get(groupRelList.size() - 1);

						// If the latest group relation already holds this field, a new repetition
						// of the group has started, so a new group relation is made.
						if (groupRel.get(field.getMapName()) != null)
						{
							groupRel = null;
						}
					}
					if (groupRel == null)
					{//add current map to group
						groupRel = new Relation(this.largeTranslateOption);
						groupRel.setType(groupType);
						groupRel.setParentRelation(parentRelation);
						groupRel.setParsedRelationRecord(field.getParentRecord());
						groupRelList.add(groupRel);
					}
					// The group map is filled under its lock, because the outbound thread may read
					// it.
					synchronized(groupRel.getRelationMap()) {
						groupRel.getRelationMap().putAll(tempHM);
					}
				}

			} else
			{
				value = this.processParsedValue(recordType, field, value, recordHM,escapeChar);
			}
		}

	}

	/**
	 * Removes each escape character and keeps the character after it as plain text. Example with
	 * "\": "a\|b" becomes "a|b" and "a\\b" becomes "a\b". An escape at the very end is dropped,
	 * and one-character strings come back unchanged.
	 */
	public static String removeEscapeChar(String inString,String escapeChar)
	{
		if (inString == null)
			return null;
		if  (escapeChar == null || inString.length() == 1) {
			return inString;
		}
		StringBuffer sbuf = new StringBuffer();
		int pos = 0;
		int index = inString.indexOf(escapeChar);
		int patLen = escapeChar.length();

		while (index >= 0)
		{
			sbuf.append(inString.substring(pos, index));

			pos = index + patLen;

			if (pos < inString.length()){
				sbuf.append(inString.substring(pos, (pos + 1)));
				pos++;
			}

			index = inString.indexOf(escapeChar, pos);
		}

		sbuf.append(inString.substring(pos));
		return sbuf.toString();
	}

	/**
	 * Replaces HL7 escape sequences with the characters they stand for.
	 */
	public String removeHL7EscapeChar(String inString,String  escapeChar)
	{
		// Sequences of the form escape-letter-escape are replaced: F with DELIMITER, S with
		// GROUP_SEPARATOR, T with SUBCOMPONENT_DELIMITER, R with REPETITION_DELIMITER, E with the
		// escape itself, .br with CRLF. Unknown sequences are copied. Example: "a\F\b" with
		// DELIMITER "|" becomes "a|b".
		if (inString == null)
			return null;
		if  (escapeChar == null || inString.length() == 1) {
			return inString;
		}
		StringBuffer sbuf = new StringBuffer();
		int index = inString.indexOf(escapeChar);

		int pos = 0;
		int patLen = escapeChar.length();

		while (index >= 0)
		{
			sbuf.append(inString.substring(pos, index));
			// nextI is the position just past the next escape after this one. Example: in "a\F\b",
			// index 1 gives nextI 4, so the sequence tested is "\F\".
			int nextI = inString.substring(index + 1).indexOf(escapeChar);
			nextI += index + patLen + patLen;

			if (nextI == -1)
			{
				break;
			}

			String cmpString = inString.substring(index, nextI);

			if (cmpString.equals(escapeChar + "F"+escapeChar))
			{
				sbuf.append((String) this.getTranslatorInfo().getTemplateHeader().get("DELIMITER"));
				pos = index + (patLen * 2) + 1;

			} else if (cmpString.equals(escapeChar+"S"+escapeChar))
			{
				sbuf.append((String) this.getTranslatorInfo().getTemplateHeader().get("GROUP_SEPARATOR"));
				pos = index + (patLen * 2) + 1;
			} else if (cmpString.equals(escapeChar +"T"+ escapeChar))
			{
				sbuf.append((String) this.getTranslatorInfo().getTemplateHeader().get("SUBCOMPONENT_DELIMITER"));
				pos = index + (patLen * 2) + 1;
			} else if (cmpString.equals(escapeChar+".br"+escapeChar))
			{
				sbuf.append("\r\n");
				pos = index + (patLen * 2) + 3;
			} else if (cmpString.equals(escapeChar+"R"+escapeChar))
			{
				sbuf.append((String) this.getTranslatorInfo().getTemplateHeader().get("REPETITION_DELIMITER"));
				pos = index + (patLen * 2) + 1;
			} else if (cmpString.equals(escapeChar+ "E"+escapeChar))
			{
				sbuf.append(escapeChar);
				pos = index + (patLen * 2) + 1;
			} else
			{
				// An unknown sequence, or an escape with no closing escape, is copied through
				// unchanged.
				sbuf.append(inString.substring(index, nextI));
				pos = nextI;
			}

			index = inString.indexOf(escapeChar, pos);
		}

		sbuf.append(inString.substring(pos));
		return sbuf.toString();
	}

	/**
	 * Returns the index of the delimiter from begin, or of the outer delimiter when it comes
	 * first, or the record length when neither is found or the delimiter is null. Example: "a^b|c"
	 * with "|" and outer "^" from 0 gives 1.
	 */
	private int getFieldEndPosition(String aRecord, int begin, String delimiter, String outerDelimiter)
	{
				int end = aRecord.length();

					try
					{
					if(delimiter != null) {
						end = aRecord.indexOf(delimiter, begin);
						if(outerDelimiter!=null) {
							int outerend = aRecord.indexOf(outerDelimiter, begin);
							if (outerend != -1 && (end == -1 || outerend < end)) {
								end = outerend;
							}
						}

						if(end == -1)
							end = aRecord.length();
					}}
					catch(Exception e) {
						e.printStackTrace();
					}
		return end;
	}

	/**
	 *
	 * Reads an SQL resultset row and converts the columns to strings.
	 *
	 * @param fieldMapList
	 * @param dataType
	 * @param fieldType
	 * @param oRecord      - an sql Resultset
	 * @param recordHM
	 * @throws BridgeGateException
	 */
	private void parseDatabaseRecord(ArrayList fieldMapList, IDataType dataType, String fieldType, Object oRecord, Map recordHM, String recordType) throws BridgeGateException
	{

		// Template fields map to result-set columns by position: the nth Field reads JDBC column
		// n. Non-field items do not count.
		ResultSet recordSet = (ResultSet) oRecord;
		int fieldNumber = 0;
		boolean useEncoding = true; // default to true

		// no byte conversion is needed when the inbound encoding is the default encoding
		if (GeneralUtil.getCanonicalCharsetName(BridgeGateController.getDefaultEncoding()).equals(this.getInboundEncoding()))
		{
			useEncoding = false;
		}

		Iterator fmItr = fieldMapList.iterator();

		while (fmItr.hasNext())
		{
			Object fieldObj = fmItr.next();

			if ((fieldObj == null) || !(fieldObj instanceof Field))
			{
				continue;
			}

			Field field = (Field) fieldObj;
			fieldType = field.getFieldType();
			String mapName = field.getMapName();
			String value = null;
			boolean dateFromRst = false;
			fieldNumber++;

			try
			{
				if (fieldType == "CONSTANT")
				{
					value = field.getValue();
				} else // not constant
				{
					boolean isDateTime = ((fieldType == "DATE") || (fieldType == "TIME"));

					boolean columnIsDB = false;
					boolean isString = false;
					String dbtype = null;
					// Metadata failures are ignored and leave the column treated as neither date
					// nor text.
					try {

						dbtype = recordSet.getMetaData().getColumnTypeName(
								fieldNumber);

						if (dbtype != null) {
							dbtype = dbtype.toLowerCase();

							if (dbtype.indexOf("time") > -1
									|| dbtype.indexOf("date") > -1) {
								columnIsDB = true;
							}
							if (dbtype.indexOf("char") > -1
									|| dbtype.indexOf("text") > -1
									|| dbtype.indexOf("blob") > -1) {
								isString = true;
							}
						}

					}
					catch (Exception e) {
					}


					// DATE and TIME fields on date or time columns store a Timestamp directly.
					// dateFromRst then stops processParsedValue from replacing it with the text
					// value.
					if (isDateTime && columnIsDB) {
						try {
							Timestamp dateValue = DBUtils.getTimeStamp(
									recordSet, recordSet.getMetaData()
											.getColumnName(fieldNumber));
							recordHM.put(mapName, dateValue);
							dateFromRst = true;
						}
						catch (SQLException sqlex) {
							// the column is not a valid date in the database - read it as text below
						}

					}

					if ((this.getInboundEncoding() != null) && isString && useEncoding)
					{ // decode string column bytes with the inbound encoding
						byte[] bts = null;
						try{
							bts = recordSet.getBytes (fieldNumber);
							if (bts == null)
							{
								value = null;
							} else{
								value = new String (bts,  this.getInboundEncoding());
							}
						}catch(Exception e){
							// Any failure while reading or decoding the bytes falls back to the
							// driver's string value.
							value = recordSet.getString (fieldNumber);
						}
					} else
					{
						try {
						value = recordSet.getString (fieldNumber);
						}
						catch(SQLException sqle)
						{
							// If getString fails on a date column, the timestamp's text form is
							// used instead.
							if (isDateTime && columnIsDB) {
							value = DBUtils.getTimeStamp(
									recordSet, recordSet.getMetaData()
											.getColumnName(fieldNumber)).toString();
							}
							else {
							  throw sqle;
							}
						}
					}
				}

			} catch (SQLException sqle)
			{
				// Before failing, every column's table and name is logged to help match fields to
				// columns.
				Log.error(this.getWfKey(),this.getClass(),"Field Number=" + fieldNumber + " " + field.toString() + " " + sqle.getMessage() );
				Log.error(this.getWfKey(),this.getClass(),"exception in parseDatabaseRecord() " + sqle.toString());
				try
				{
					if (recordSet != null) {
						ResultSetMetaData rsmd = recordSet.getMetaData();
						int colCount = rsmd.getColumnCount();

						for (int i = 1; i < colCount + 1; i++) {
							Log.error(this.getWfKey(),this.getClass(),rsmd.getTableName(i) + "." + rsmd.getColumnName(i));
						}

					}

				} catch (Exception eee) {
					eee.printStackTrace();
				}
				throw new BridgeGateException("exception in parseDatabaseRecord() " + sqle.toString());
			}

			value = this.processParsedValue(recordType, field, value, recordHM, dateFromRst,null);
		}
	}

	/**
	 * parses an HTTP Name Value Pair set of POST data, or a stream representation of it
	 *
	 * @param fieldMapList
	 * @param dataType
	 * @param fieldType
	 * @param oRecord      - a PostRequest
	 * @param recordHM
	 * @throws BridgeGateException
	 */
	private void parseNVPRecord(ArrayList fieldMapList, IDataType dataType, String fieldType, Object oRecord, Map recordHM, String recordType) throws BridgeGateException
	{

		// First collects every name/value pair: the name is the text before VAL_BEGIN_DELIMITER,
		// the value runs to VAL_END_DELIMITER or the record end. Fields then look up their map
		// name. Example with "=" and "&": "a=1&b=2" gives A=1 and B=2.
		String aRecord = (String) oRecord;

		this.byteCount = this.byteCount + aRecord.length();

		int begin = 0;
		int pos = 0;
		int end = aRecord.length();
		String valBeginDelimiter = (String) this.getTranslatorInfo().getTemplateHeader().get("VAL_BEGIN_DELIMITER");
		String valEndDelimiter = (String) this.getTranslatorInfo().getTemplateHeader().get("VAL_END_DELIMITER");

		HashMap parsedVals = new HashMap();

		while (pos <= aRecord.length())
		{
			String key = null;
			begin = aRecord.indexOf(valBeginDelimiter, begin);

			end = aRecord.indexOf(valEndDelimiter, begin + valBeginDelimiter.length());

			if ((end == -1) && (begin > -1))
			{
				end = aRecord.length();
			}

			if ((begin == -1) || (end == -1))
			{
				break;
			}

			// A begin delimiter at position 0 leaves the key null, so that pair is not stored.
			if (begin > 0)
			{
				key = aRecord.substring(pos, begin);
			}

			String value = null;

			if (end > 0)
			{
				value = aRecord.substring(begin + valBeginDelimiter.length(), end);

				// The next search starts one character past the end delimiter.
				begin = end + 1;
				pos = begin;
			}

			if (key != null)
			{
				parsedVals.put(key.trim().toUpperCase(), value); // all keys get uppercased
			}
		}

		Iterator fmItr = fieldMapList.iterator();

		while (fmItr.hasNext())
		{
			Object fieldObj = fmItr.next();

			if ((fieldObj == null) || !(fieldObj instanceof Field))
			{
				continue;
			}

			Field field = (Field) fieldObj;
			// Names are upper-cased on both sides, so matching ignores case; missing names give a
			// null value.
			String mapName = field.getMapName().toUpperCase();// case insensitive hash keys
			String value = null;

			if (parsedVals.containsKey(mapName))
			{
				value = (String) parsedVals.get(mapName);
			}

			value = this.processParsedValue(recordType, field, value, recordHM);
		}
	}

	/**
	 * For the two named encodings, a field whose first byte differs from the byte that encoding
	 * expects at field start gives a translation error naming the field.
	 */
	private void checkKanjiOnly(byte testByte,Field field,String encoding)
	{
		if (("IBM-KANJI_NO-MIX".equals(encoding) && (testByte != 14)) || ("JEF-KANJI".equals(encoding) && (testByte != 40)))
		{
			wfSession.getStatusContainer(wfItemId).addTranslationError(LocalizedText.encodeKey("ERR_KANJI_NO_SO_") + field.getDescr());
		}
	}

	/**
	 * Reads fields by their template byte positions: begin is 1-based and end is inclusive.
	 * Example: begin 3 and end 5 read bytes 2 to 4. Fillers are skipped, and fields without a
	 * length are reported and skipped.
	 */
	private void parseSDFRecord(ArrayList fieldMapList, IDataType dataType, String fieldType, Object oRecord, Map recordHM, String recordType) throws BridgeGateException
	{
		byte[] bRecord = null;

		if (oRecord instanceof byte[])
		{
			bRecord = (byte[]) oRecord;
		} else if (oRecord instanceof String)
		{
			try
			{
				// String records are encoded back to bytes with the inbound encoding, falling back
				// to the platform default when that fails.
				bRecord = ((String) oRecord).getBytes(this.getInboundEncoding());
			} catch (Exception ee)
			{
				bRecord = ((String) oRecord).getBytes();
			}
		}

		this.byteCount = this.byteCount + bRecord.length;

		int begin = 0;
		int end = 0;
		int byteLen = bRecord.length;

		Iterator fmItr = fieldMapList.iterator();

		while (fmItr.hasNext())
		{
			Object fieldObj = fmItr.next();

			if ((fieldObj == null) || !(fieldObj instanceof Field))
			{
				continue;
			}

			Field field = (Field) fieldObj;
			// The decoder is checked for every field, because a field can override the encoding.
			this.setupDecoder(field);

			fieldType = field.getFieldType();
			if (fieldType == "FILLER")
			{
				continue;
			}

			begin = field.getBegin();
			begin--;
			end = field.getEnd();

			if ((end == 0) || (end == -1))
			{
				DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("WRN_FIELD_MISSING_LENGTH"));
				dt.setNextPlaceHolder(field.getDescr());
				dt.setNextPlaceHolder(recordType);
				wfSession.getStatusContainer(wfItemId).addTranslationError(dt.getText());
				continue;
			}

			String value = null;

			if (fieldType == "CONSTANT")
			{
				value = field.getValue();
			} else if (byteLen >= end)
			{
				try
				{
						if( ("BIT_FLAG" == field.getFieldType()) ||
								( "ZONED_INT" == field.getFieldType()) ||
								("PACKED_INT" == field.getFieldType())
							)
					{

						char charArray[] = new char[end - begin];
						int bPos = begin;
						for (int count = 0; count<(end - begin); count++ )
						{
							charArray[count] = (char) (0xFF & bRecord[bPos]);
							bPos ++;
						}
						value = String.valueOf(charArray);
					}else {

					ByteBuffer fieldBytes = wrapBytes(begin, end, bRecord);



					value = this.decoder.decode(fieldBytes).toString();

					int lastIdx = value.length() - 1;
						// A trailing replacement character with bytes still left may be a
						// multi-byte character cut at the field end. The field is decoded again
						// with one more byte; if that char decodes cleanly, the split is reported
						// and the broken char is dropped.
						if ((lastIdx != -1) && (value.charAt(lastIdx) == '\uFFFD')  && (byteLen > end) )
					{
						// a multi-byte character may be split at the field end
						fieldBytes = ByteBuffer.wrap(bRecord, begin, (end + 1 - begin));
						String valueExt = this.decoder.decode(fieldBytes).toString();

						if (valueExt.charAt(lastIdx) != '\uFFFD')
						{
							this.wfSession.getStatusContainer(wfItemId).addTranslationError(LocalizedText.encodeKey("ERR_PARSE_SPLIT_CHAR_") + field.getDescr());
							value = value.substring(0, lastIdx);
						}
					} else if ((end - begin) == 1 && value.getBytes().length == 2 && value.charAt(1) == 0) // single byte character
					{
						value = String.valueOf(value.charAt(0));
					}

					this.checkKanjiOnly(bRecord[begin], field, this.getInboundEncoding());
					}

				} catch (Exception e)
				{
					String msg = "";
					if ((e.getMessage() != null) && (e.getMessage().length() > 0))
					{
						msg = e.getMessage();
					}
					this.wfSession.getStatusContainer(wfItemId).addTranslationError(LocalizedText.encodeKey("ERR_READ_PARSE_DATA_") + msg);
					}

			} else if ((byteLen > begin) && (begin > -1))
			{
				try
				{

					if( ( "BIT_FLAG" == field.getFieldType()) ||
							( "ZONED_INT" == field.getFieldType()) ||
							("PACKED_INT" == field.getFieldType())
						)
				{
					char charArray[] = new char[byteLen - begin];
					int bPos = begin;

					for (int count = 0; count<(byteLen - begin); count++ )
					{
						charArray[count] = (char) (0xFF & bRecord[bPos]);
						bPos ++;
					}
					value = String.valueOf(charArray);
				}
				else
				{

					ByteBuffer fieldBytes = ByteBuffer.wrap(bRecord, begin, (byteLen - begin));

					value = this.decoder.decode(fieldBytes).toString();
					this.checkKanjiOnly(bRecord[begin], field, this.getInboundEncoding());
					}

				} catch (Exception e)
				{
					String msg = "";
					if ((e.getMessage() != null) && (e.getMessage().length() > 0))
					{
						msg = e.getMessage();
					}
					this.wfSession.getStatusContainer(wfItemId).addTranslationError(LocalizedText.encodeKey("ERR_READ_PARSE_DATA_") + msg);
					}
			}
			value = this.processParsedValue(recordType, field, value, recordHM);
		}

		if (recordHM.size() == 0)
		{
			recordHM.put("EMPTY", "EMPTY");
		}
	}

	/**
	 * Copies bRecord[begin, end) into a new buffer. A one-byte field gets a trailing zero byte.
	 * Example: begin 4 and end 5 give bytes {b4, 0}.
	 */
	private ByteBuffer wrapBytes(int begin, int end, byte[] bRecord)
			throws Exception {
			ByteBuffer fieldBytes = null;
			int tempBytesLen = (end - begin);
			int count = 0;
			if (tempBytesLen == 1) // pad a single byte field with a trailing zero byte
			{
				tempBytesLen++;
			}
			byte[] tempBytes = new byte[tempBytesLen];

			for (int bPos = begin;  bPos < end; bPos++) {
				tempBytes[count++] = bRecord[bPos];
			}
			fieldBytes = ByteBuffer.wrap(tempBytes);
				return fieldBytes;
		}

	/**
	 * Splits raw bytes on the delimiter's bytes, so multi-byte encodings are not split inside a
	 * character. Each field is decoded with the current decoder.
	 */
	private void parseByteDelimitedRecord(ArrayList fieldMapList, IDataType dataType, String fieldType, Object oRecord, Map recordHM, String delimiter, String recordType) throws BridgeGateException
	{
		byte[] bRecord = (byte[]) oRecord;

		this.byteCount = this.byteCount + bRecord.length;

		int byteLen = bRecord.length;
		int csvLen = 0;
		int begin = 0;
		Field field = null;
		boolean endOfRec = false;

		if ((delimiter == null) || (delimiter.length() == 0))
		{
			delimiter = (String) this.getTranslatorInfo().getTemplateHeader().get("DELIMITER");

			if ((delimiter == null) || (delimiter.length() == 0))
			{
				delimiter = "";
				csvLen = byteLen;
			}
		}

		// The delimiter is converted with the platform default charset; its byte length sets the
		// step to the next field.
		int delimiterLen = delimiter.getBytes().length;
		byte[] deimBytes = delimiter.getBytes();
		Object fieldObj = null;

		Iterator fmItr = fieldMapList.iterator();

		while (fmItr.hasNext())
		{
			fieldObj = fmItr.next();

			if ((fieldObj == null) || !(fieldObj instanceof Field))
			{
				continue;
			}

			field = (Field) fieldObj;
			fieldType = field.getFieldType();

			// set up the CharsetDecoder
			this.setupDecoder(field);

			boolean fieldQuoted = false;

			// Leading whitespace is skipped byte by byte; a double quote marks the field as
			// quoted, and begin moves onto the quote.
			if ((begin > -1) && (begin < byteLen) && (byteLen > 0))
			{
				for (int i = begin; i < byteLen; i++)
				{
					char c = (char) bRecord[i];

					if (c == '"')
					{
						fieldQuoted = true;
						begin = i;
						break;
					}

					if (Character.isWhitespace(c) == false)
					{
						break;
					}
				}
			} else
			{
				endOfRec = true;
			}

			int end = -1;

			try
			{
				if (fieldQuoted && !endOfRec)
				{
					// For a quoted field, the rest of the record is decoded and searched for a
					// closing quote, optional spaces and the delimiter.
					Pattern pat = this.getClosingQuotedPattern(delimiter);
					ByteBuffer recByteBuffer = ByteBuffer.wrap(bRecord, begin, byteLen - begin);
					String rest = this.decoder.decode(recByteBuffer).toString();
					Matcher matcher = pat.matcher(rest);

					// delimiterLen becomes the matched length, quote and spaces included, so the
					// next field starts after the delimiter. The character offsets of the match in
					// the record decoded from begin are encoded back to byte counts.
					if (matcher.find())
					{
						end = begin + rest.substring(0, matcher.start()).getBytes(this.decoder.charset()).length;
						delimiterLen = rest.substring(matcher.start(), matcher.end()).getBytes(this.decoder.charset()).length;
					} else
					{
						end = -1;
					}
				} else if (endOfRec == false)
				{
					// Unquoted fields end at the next full match of the delimiter bytes.
					end = this.indexOf(bRecord, deimBytes, begin);
				}

				String value = null;

				if (fieldType == "CONSTANT")
				{
					value = field.getValue();
				} else if ((endOfRec == false) && (begin > -1) && (begin < byteLen))
				{
					if (end >= csvLen)
					{
						ByteBuffer fieldBytes = this.wrapBytes(begin, end, bRecord);
						value = this.decoder.decode(fieldBytes).toString();
						this.checkKanjiOnly(bRecord[begin], field, this.getInboundEncoding());
						begin = end + delimiterLen;
					} else
					{
						// With no delimiter found, the field takes the rest of the record; end -1
						// plus csvLen 0 makes begin -1, so later fields find the record ended.
						ByteBuffer fieldBytes = this.wrapBytes(begin, byteLen, bRecord);
						value = this.decoder.decode(fieldBytes).toString();
						this.checkKanjiOnly(bRecord[begin], field, this.getInboundEncoding());
						begin = end + csvLen;
					}
				}

				// The match stops before the closing quote, so the quote is added back unless
				// uncsv is set.
				if (fieldQuoted && !this.translatorInfo.isUncsv())
				{
					value = value + "\"";
				}

				value = this.processParsedValue(recordType, field, value, recordHM);

			} catch (Exception e)
			{
				// A failure is reported for the field and the loop goes on with the next field.
				e.printStackTrace();
				String msg = "";
				if ((e.getMessage() != null) && (e.getMessage().length() > 0))
				{
					msg = e.getMessage();
				}
				this.wfSession.getStatusContainer(wfItemId).addTranslationError(LocalizedText.encodeKey("ERR_READ_PARSE_DATA_") + msg);
				}
		}

		if (recordHM.size() == 0)
		{
			recordHM.put("EMPTY", "EMPTY");
		}
	}

	/**
	 * Determines if an NCPDP record is a repeating group, and if this field is a count
	 *
	 * @param f The field
	 * @return True if this field is the count field for a repeating field group, false otherwise
	 */
	public boolean isNCPDPRepeatingFGCountField(Field f)
	{
		// A field counts as a count field when it is in a field group whose parent is not
		// repeating and holds exactly two items, the second being a repeating FieldGroup. The
		// field's own position is not checked.
		boolean isCountField = false;
		if(f == null)
		{
			throw new IllegalArgumentException("Field cannot be null");
		}
		try
		{
			if (f.isInFieldGroup())
			{  // field is in a field group
				Record parent = f.getParentRecord();
				if(! parent.isRepeatingField())
				{
					if(parent.getFieldList().size() == 2 && parent.getFieldList().get(1) instanceof FieldGroup)
					{
						// the second element in the parent record must be the field group
						FieldGroup fg = (FieldGroup) parent.getFieldList().get(1);
						isCountField = fg.isRepeatingField();
					}
				}
			}
		} catch (IndexOutOfBoundsException e)
		{
			Log.debug(this.getWfKey(),this.getClass(), "Should not occur -- parent size is 2, but nothing at index 1");
			isCountField = false;
		} catch (NullPointerException e)
		{
			Log.warn(this.getWfKey(),this.getClass(), "Field f cannot be null");
			isCountField = false;
		}
		return isCountField;
	}

	private void verifyNotNull(Object obj, String description)
	{
		if(obj == null)
			throw new IllegalArgumentException(description + " may not be null");
	}

	/**
	 * The driver for parsing NCPDP records.
	 *
	 * @param oRecord      The record data to be parsed
	 * @param delimiter    The record's delimiter
	 * @param parentRelation The parent relation
	 * @param record       The record which contains fielddata
	 */
	public void parseNCPDPRecordNew(Object oRecord, String delimiter, Relation parentRelation, Record record)
	{
		// The parent relation, data and template record must be present; missing values give
		// IllegalArgumentException.
		verifyNotNull(parentRelation, "Parent Relation");
		verifyNotNull(oRecord, "Record data");
		verifyNotNull(record, "Record to parse");
		String aRecord = stripGroupSeparator(oRecord);
		// An empty delimiter falls back to the template DELIMITER, and the keywords TAB, CRLF, CR
		// and LF are turned into the characters they name.
		delimiter = normalizeDelimiter(delimiter, "DELIMITER");

		// initialize record parser
		NCPDPRecordParser recordParser = new NCPDPRecordParser();
		recordParser.setData(aRecord);
		recordParser.setDelimiter(delimiter);
		recordParser.setParentRecord(record);
		// NCPDPRecordParser splits the record and supplies the matching template fields, with
		// their values, one at a time.
		recordParser.parseRecord();

		Field field = null;
		while (recordParser.hasMoreElements())
		{
			try
			{
				// Null results from getNextField are skipped until a field is found.
				while (field == null)
				{
					field = recordParser.getNextField();
				}
				// processNCPDPRecord returns the first field it could not place, which is then
				// dropped; the outer loop then takes the next field.
				field = processNCPDPRecord(record, field, parentRelation, recordParser);
				field = null;
			} catch (BridgeGateException e)
			{
				// data could be invalid
				if (recordParser.getCurrentValue() != null && recordParser.getCurrentValue().length() > 0)
				{
					wfSession.getStatusContainer(wfItemId).addTranslationError(LocalizedText.encodeKey("SKIPED_DATA_") + recordParser.getCurrentValue());
				}
			} catch (NoSuchElementException nsee)
			{
				// NoSuchElementException marks the end of the fields.
				Log.debug(this.getWfKey(),this.getClass(), "Finished parsing record");
			}
		}
	}

	/**
	 * Creates a relation structure to represent boundaries in the fieldgroup tree, and places field data there.
	 * Called recursively - exits when stepping to the next level has reached its limit.
	 *
	 * @param record      The data record
	 * @param field          The first field to process
	 * @param parentRelation The parent relation
	 * @return The current field in the recordParser
	 */
	private Field processNCPDPRecord(Record record, Field field, Relation parentRelation, NCPDPRecordParser recordParser) throws BridgeGateException
	{
		verifyNotNull(field, "Field");
		try
		{
			while (field != null)
			{
				// Fields of this record are stored in the current relation; addValueToRelation may
				// return a new sibling relation when a group repeats.
				if (field.getParentRecord().equals(record))
				{  // field belongs to this record
					parentRelation = addValueToRelation(record, parentRelation, field, field.getValue());
					field = recordParser.getNextField();
				} else
				{
					// A field from a deeper group opens a new relation level for the outermost
					// group below this record and recurses into it. The recursion returns the
					// first field outside that group, which this level then handles.
					Stack<Record> lineage = getFieldLineage(field, record);
					if (lineage == null)
					{  // field is not below this record
						// A field outside this record's subtree is handed back to the caller's
						// level.
						return field;
					}
					Record fieldGroup = lineage.pop();
					Relation nextRelation = addNewLevelToRelation(parentRelation, fieldGroup);
					field = processNCPDPRecord(fieldGroup, field, nextRelation, recordParser);
				}
			}
		} catch (NoSuchElementException nsee)
		{
			throw nsee;
		} catch (BridgeGateException e)
		{
			throw e;
		}

		return field;
	}

	/**
	 * Constructs the field lineage tree in order to properly create the correct relation structure
	 *
	 * @param f      The data field which is being processed for the lineage tree
	 * @param parent The current fieldgroup at the top of the lineage tree
	 * @return The field lineage tree, null if field is not a descendant of parent
	 */
	public Stack<Record> getFieldLineage(Field f, Record parent)
	{
		// Pushes each ancestor from the field's parent up to, but not including, parent, so the
		// top of the stack is the child of parent. Example: field in G2 in G1 in R gives the stack
		// G2, G1, and pop returns G1.
		Stack<Record> lineage = new Stack<Record>();
		Record ptr = f.getParentRecord();
		try
		{
			while (ptr != parent)
			{
				lineage.push(ptr);
				ptr = ptr.getParentRecord();
			}
		} catch (NullPointerException npe)
		{
			/* field is not a descendant of parent */
			lineage = null;
		}

		return lineage;
	}

	/**
	 * Adds the value to the relation map
	 *
	 * @param record   The parentRecord
	 * @param relation The relation to store field data
	 * @param field       The field to process
	 * @param value       The field value
	 * @return The relation holding the field data, a new one if the field group repeats
	 */
	private Relation addValueToRelation(Record record, Relation relation, Field field, String value) throws BridgeGateException
	{
		// A repeating field adds one Relation per value to the list under its map name.
		if (field.isRepeatingField())
		{
			// add a new element
			Map tempHM = new THashMap();
			value = processParsedValue(record.getRecordType(), field, value, tempHM);

			ArrayList recordList = (ArrayList) relation.getRelationMap().get(field.getMapName());
			if (recordList == null)
			{
				recordList = new ArrayList(1);
			}
			Relation repeatRelation = new Relation(tempHM,this.largeTranslateOption);
			repeatRelation.setType(field.getMapName());
			repeatRelation.setFromRepeatingField(true);
			recordList.add(repeatRelation);
			synchronized(relation.getRelationMap()) {
			relation.getRelationMap().put(field.getMapName(), recordList);
			}
		} else if (field.isInFieldGroup())
		{
			Map tempHM = new THashMap();
			value = processParsedValue(record.getRecordType(), field, value, tempHM);
			// A group field that is already set marks a new repetition of the group, so a sibling
			// relation is added to the parent's list for the record type and becomes the current
			// relation.
			if (relation.get(field.getMapName()) != null)
			{ // parent rel has a repeating field group - need to add another element
				Relation parent = relation.getParentRelation();
				ArrayList groupRelList = (ArrayList) parent.get(record.getRecordType());
				relation = new Relation(this.largeTranslateOption);
				relation.setType(record.getRecordType());
				relation.setParentRelation(parent);
				groupRelList.add(relation);
			}
			synchronized(relation.getRelationMap()) {
			relation.getRelationMap().putAll(tempHM);
			}
		} else
		{
			value = processParsedValue(record.getRecordType(), field, value, relation.getRelationMap());
		}

		return relation;
	}

	/**
	 * Creates a new level on the relation structure to represent field tree boundaries which are different from the last item
	 *
	 * @param parentRelation The relation at the current level
	 * @param nextLevel      The field group in the lineage tree which represents the next level
	 * @return The new relation at the current level
	 */
	private Relation addNewLevelToRelation(Relation parentRelation, Record nextLevel)
	{
		ArrayList<Relation> relList = getRelationList(parentRelation, nextLevel);
		Relation groupRel = new Relation(this.largeTranslateOption);
		groupRel.setType(nextLevel.getName());
		groupRel.setParentRelation(parentRelation);
		relList.add(groupRel);
		return groupRel;
	}

	/**
	 * Returns a list of relation nodes at this level for the next item in the field group lineage tree
	 *
	 * @param parentRelation The parent relation from which a list is retrieved
	 * @param nextLevel      The last group in the lineage tree
	 * @return A ArrayList<Relation> of repeating field groups
	 */
	private ArrayList<Relation> getRelationList(Relation parentRelation, Record nextLevel)
	{
		// The list under the group name is created on first use.
		if (parentRelation.get(nextLevel.getName()) == null)
		{
			ArrayList<Relation> relList = new ArrayList<Relation>();
			parentRelation.put(nextLevel.getName(), relList);
		}
		return (ArrayList) parentRelation.get(nextLevel.getName());
	}

	/**
	 * Empty or null delimiters fall back to the named header entry and then to "". TAB, CRLF, CR
	 * and LF become the matching control characters.
	 */
	private String normalizeDelimiter(String delimiter, String delimiterType)
	{
		if ((delimiter == null) || (delimiter.length() == 0))
		{
			delimiter = (String) this.getTranslatorInfo().getTemplateHeader().get(delimiterType);

			if ((delimiter == null) || (delimiter.length() == 0))
			{
				delimiter = "";
			}
		}

		if (delimiter.equals("TAB"))
		{
			delimiter = "\t";
		} else if (delimiter.equals("CRLF"))
		{
			delimiter = "\r\n";
		} else if (delimiter.equals("CR"))
		{
			delimiter = "\r";
		} else if (delimiter.equals("LF"))
		{
			delimiter = "\n";
		}

		return delimiter;
	}

	/**
	 * Token form of NCPDP parsing. The record is split on the delimiter, and each token is looked
	 * up as a field id; the matching Field's getValue supplies the stored value. Tokens that match
	 * no field are reported as skipped data.
	 */
	public void parseNCPDPRecord(List<TemplateItem> fieldMapList, IDataType dataType, String fieldType, Object oRecord, String delimiter, String recordType, Relation parentRelation, Record record) throws BridgeGateException
	{
		Map recordHM = parentRelation.getRelationMap();

		String aRecord = stripGroupSeparator(oRecord);
		int aRecordLength = aRecord.length();

		this.byteCount = this.byteCount + aRecordLength;

		int csvLen = 0;

		if ((delimiter == null) || (delimiter.length() == 0))
		{
			delimiter = (String) this.getTranslatorInfo().getTemplateHeader().get("DELIMITER");

			if ((delimiter == null) || (delimiter.length() == 0))
			{
				delimiter = "";
				csvLen = aRecordLength;
			}
		}

		int delimiterLen = delimiter.length();

		if (delimiter.equals("TAB"))
		{
			csvLen = 1;
			delimiter = "\t";
			delimiterLen = 1;
		}
		int begin = 0;
		Field field = null;
		boolean endOfRec = false;

		while (!endOfRec)
		{
			String value = null;

			if ((begin <= -1) || (begin >= aRecordLength) || (aRecordLength <= 0))
			{
				endOfRec = true;
			}

			if (!endOfRec)
			{
				// As in parseDelimitedRecord, a missing delimiter after begin takes the rest of
				// the record and sets begin to -1, which ends the loop.
				int end = aRecord.indexOf(delimiter, begin);

				if ((begin > -1) && (begin < aRecordLength))
				{
					if (end >= csvLen)
					{
						value = aRecord.substring(begin, end);

						begin = end + delimiterLen;
					} else
					{
						value = aRecord.substring(begin, aRecordLength);
						begin = (end == -1) ? -1 : end + csvLen;
					}
				}

				field = record.getFieldByFieldId(value);
				if (field != null)
				{
					value = field.getValue();

					Record fieldParentRec = field.getParentRecord();

					// Repeating fieldgroups are stored differently from fieldgroups
					boolean inFieldGroup = field.isInFieldGroup();

					// Group fields merge into the last group relation stored under the group name,
					// unless it already holds the field. Repeating fields add a new relation to
					// the list under their map name.
					if (field.isRepeatingField() || inFieldGroup)
					{
						ArrayList recordList = (ArrayList) recordHM.get(field.getMapName());

						if (recordList == null)
						{
							recordList = new ArrayList(1);
						}
						Map tempHM = new THashMap();
						value = this.processParsedValue(recordType, field, value, tempHM);

						if (inFieldGroup)
						{
							String groupType = fieldParentRec.getName();
							ArrayList groupRelList = (ArrayList) parentRelation.get(groupType);
							if (groupRelList == null)
							{
								groupRelList = new ArrayList();
								parentRelation.put(groupType, groupRelList);
							}
							Relation groupRel = null;

							if (groupRelList.size() > 0)
							{
								groupRel = (Relation) groupRelList.get(groupRelList.size() - 1);

								if (groupRel.get(field.getMapName()) != null)
								{
									groupRel = null;
								}
							}
							if (groupRel == null)
							{// new fieldgroup
								groupRel = new Relation(this.largeTranslateOption);
								groupRel.setType(groupType);
								groupRel.setParentRelation(parentRelation);
								groupRelList.add(groupRel);
							}

							groupRel.getRelationMap().putAll(tempHM);
						} else
						{// repeating field

							Relation repeatRelation = new Relation(tempHM,this.largeTranslateOption);
							repeatRelation.setType(field.getMapName());
							repeatRelation.setFromRepeatingField(true);
							recordList.add(repeatRelation);
							recordHM.put(field.getMapName(), recordList);
						}
					} else
					{
						value = this.processParsedValue(recordType, field, value, recordHM);
					}
				} else
				{
					if ((value != null) && (value.length() > 0))
					{
						wfSession.getStatusContainer(wfItemId).addTranslationError(LocalizedText.encodeKey("SKIPED_DATA_") + value);
					}
				}
			}
		}

		if (recordHM.size() == 0)
		{
			recordHM.put("EMPTY", "EMPTY");
		}
	}

	private String stripGroupSeparator(Object oRecord)
	{
		// Only a separator at the very end is removed.
		String aRecord = (String) oRecord;
		// strip off a trailing group separator
		String groupSeparator = (String) this.getTranslatorInfo().getTemplateheader().get("GROUP_SEPARATOR");

		if ((groupSeparator != null) && aRecord.endsWith(groupSeparator))
		{
			aRecord = aRecord.substring(0, (aRecord.length() - groupSeparator.length()));
		}
		return aRecord;
	}

	/**
	 * Simple byte search. Returns the first index at or after startPosition where all delimiter
	 * bytes match, or -1. An empty delimiter is never found. Example: "A,B" with "," from 0 gives
	 * 1.
	 */
	public int indexOf(byte[] bRecord, byte[] delimiter, int startPosition)
	{
		int index = -1;
		for (int i = startPosition; i < bRecord.length; i++)
		{
			boolean delimiterFound = false;
			for (int j = 0; j < delimiter.length; j++)
			{
				if ((i + j >= bRecord.length) || (bRecord[i + j] != delimiter[j]))
				{
					delimiterFound = false;
					break;
				}

				delimiterFound = true;
			}
			if (delimiterFound == true)
			{
				index = i;
				break;
			}
		}

		return index;
	}

	public Record getRecordFromBody(Object oRecord, Record body, Map templateHeader, String fileType, Relation relation) throws IOException
	{
		Record record = null;
		String recordType = null;
		String aRecord = null;
		boolean modifiedRecordData = false;

		if (oRecord instanceof String)
		{
			aRecord = (String) oRecord;
		} else if (oRecord instanceof byte[])
		{
			aRecord = new String((byte[]) oRecord, this.getInboundEncoding());
		}

		// The record type prefix is the first three characters of the trimmed record, or one fewer
		// than the length when it is shorter. Example: "ISA*00" gives "ISA", "AB" gives "A".
		String header = aRecord.trim();
		int ix = 3;
		if(header.length() <= 3)
			ix = header.length() - 1;

		if(ix > 0)
			header = header.substring(0, ix).trim();
		// X12 ISA records set the delimiters from the data. The element delimiter is the character
		// after "ISA". The group separator is the character after the last element delimiter, and
		// the text after that becomes the line delimiter. Example: an ending "*:~" gives ":" and
		// "~".
		if (this.translator.isEDIX12())
		{
			if (header.startsWith("ISA"))
			{
				translator.setCheckCondTemplates(true);
				this.translatorInfo.setTemplateFound(true);

				// the element delimiter follows the ISA tag
				int delim = aRecord.indexOf("ISA") + 4;
				if (aRecord.length() >= delim)
				{
					String gSep = "";
					String ld = "";
					templateHeader.put("DELIMITER", aRecord.substring(delim - 1, delim));
					this.inTemplate.setRecordDelimiter(aRecord.substring(delim - 1, delim));

					int lastRecDelim = aRecord.lastIndexOf(this.inTemplate.getRecordDelimiter());
					if (lastRecDelim > 0)
					{
						gSep = aRecord.substring(lastRecDelim + 1, lastRecDelim+2);
					}
					lastRecDelim=lastRecDelim+2;

					if (lastRecDelim > 0)
					{
						ld = aRecord.substring(lastRecDelim, aRecord.length());
					}

					 // The template's group separator is replaced only when the template has one
					 // and the data gives a different, non-empty character.
					 if ((templateHeader.get("GROUP_SEPARATOR") != null ) && (gSep!=null) &&  (!templateHeader.get("GROUP_SEPARATOR").toString().equals(gSep)) && (gSep.length() >0  )    )
					{
						templateHeader.put("GROUP_SEPARATOR", gSep);
					}

					templateHeader.put("LINEDELIMITER", ld);
					this.inTemplate.setLineDelimiter(ld);
					this.translatorInfo.setLineDelimiter(this.inTemplate.getLineDelimiter());

					StatusContainer sc = wfSession.getStatusContainer(wfItemId);
					DataHandlerBase.saveDelimitersToSession(sc, templateHeader);

					// cut off the trailing line delimiter
					aRecord = aRecord.substring(0, lastRecDelim);

					modifiedRecordData = true;
				}
			} else if (header.startsWith("ST"))
			{
				// While the conditional-template flag is set, an ST record chooses the template
				// through getTemplateFromRecord, and the body and header are reloaded from it.
				if (translator.isCheckCondTemplates())
				{ // avoids expensive calls to getTemplateFromRecord() for multiple
				  // non-ISA records.

					translatorInfo = translator.getTemplateFromRecord(aRecord);
					body = translatorInfo.getBody();
					templateHeader = this.getTranslatorInfo().getTemplateHeader();
					translator.setCheckCondTemplates(false);
				}

			}
		} else if ("HL7".equals(translator.getFileType()))
		{
			// HL7 MSH segments give five delimiters in order: field, component (stored as group
			// separator), repetition, escape and subcomponent. Example: "MSH|^~\&|" gives |, ^, ~,
			// \ and &.
			if (header.toUpperCase().endsWith("MSH"))
			{
				translator.setCheckCondTemplates(false);
				this.translatorInfo.setTemplateFound(true);
				int delim = aRecord.indexOf("MSH") + 4;

				if (aRecord.length() >= delim)
				{ // HL7 delimiters follow the MSH tag
					StatusContainer sc = this.wfSession.getStatusContainer(wfItemId);
					try
					{
						String del = aRecord.substring(delim - 1, delim++);
						String grpSep = aRecord.substring(delim - 1, delim++);
						String repSep = aRecord.substring(delim - 1, delim++);
						String escapeChar = aRecord.substring(delim - 1, delim++);
						String compSep = aRecord.substring(delim - 1, delim++);

						// setup new delimiter set
						HashMap delimSet = new HashMap();
						delimSet.put("LINEDELIMITER", this.translatorInfo.getLineDelimiter());
						delimSet.put("DELIMITER", del);
						delimSet.put("GROUP_SEPARATOR", grpSep);
						delimSet.put("REPETITION_DELIMITER", repSep);
						delimSet.put("ESCAPE_CHARACTER", escapeChar);
						delimSet.put("SUBCOMPONENT_DELIMITER", compSep);

						// Each MSH adds a numbered delimiter set to the session and tags the
						// relation with it; records that are not MSH are tagged with the latest
						// set's id.
						String setID = "MSH" + (this.wfSession.getDelimiterSets().size() + 1);
						this.wfSession.getDelimiterSets().put(setID, delimSet);
						relation.setDelimiterSetID(setID);

						// Each delimiter that differs from the template is reported as an override
						// and written into the header used for the rest of the parse.
						if (!del.equals(templateHeader.get("DELIMITER")))
						{
							DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("MSG_DEL_OVERRIDE"));
							dt.setNextPlaceHolder(LocalizedText.getLocalizedString("LBL_FLD_DELIM") + ": "
									+ templateHeader.get("DELIMITER") + " ");
							dt.setNextPlaceHolder(del);
							sc.addStatusMessage(dt.getText());
							templateHeader.put("DELIMITER", del);
							this.inTemplate.setRecordDelimiter(del);
						}

						if (!grpSep.equals(templateHeader.get("GROUP_SEPARATOR")))
						{
							DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("MSG_DEL_OVERRIDE"));
							dt.setNextPlaceHolder(LocalizedText.getLocalizedString("LBL_COMP_DELIM") + " "
									+ templateHeader.get("GROUP_SEPARATOR") + " ");
							dt.setNextPlaceHolder(grpSep);
							sc.addStatusMessage(dt.getText());
							templateHeader.put("GROUP_SEPARATOR", grpSep);
						}

						if (!repSep.equals(templateHeader.get("REPETITION_DELIMITER")))
						{
							DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("MSG_DEL_OVERRIDE"));
							dt.setNextPlaceHolder(LocalizedText.getLocalizedString("LBL_REPEAT_DELIM") + " "
									+ templateHeader.get("REPETITION_DELIMITER") + " ");
							dt.setNextPlaceHolder(repSep);
							sc.addStatusMessage(dt.getText());
							templateHeader.put("REPETITION_DELIMITER", repSep);
						}

						if (!escapeChar.equals(templateHeader.get("ESCAPE_CHARACTER")))
						{
							DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("MSG_DEL_OVERRIDE"));
							dt.setNextPlaceHolder(LocalizedText.getLocalizedString("LBL_ESCAPE_DELIM") + " "
									+ templateHeader.get("ESCAPE_CHARACTER") + " ");
							dt.setNextPlaceHolder(escapeChar);
							sc.addStatusMessage(dt.getText());
							templateHeader.put("ESCAPE_CHARACTER", escapeChar);
						}

						if (!compSep.equals(templateHeader.get("SUBCOMPONENT_DELIMITER")))
						{
							DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("MSG_DEL_OVERRIDE"));
							dt.setNextPlaceHolder(LocalizedText.getLocalizedString("LBL_SUB_COMP_DELIM") + " "
									+ templateHeader.get("SUBCOMPONENT_DELIMITER") + " ");
							dt.setNextPlaceHolder(compSep);
							sc.addStatusMessage(dt.getText());
							templateHeader.put("SUBCOMPONENT_DELIMITER", compSep);
						}

						DataHandlerBase.saveDelimitersToSession(sc, templateHeader);

					} catch (Exception e)
					{
						sc.addTranslationError(LocalizedText.encodeKey("ERR_HL7_HEADER"));
					}
				}
			} else
			{
				relation.setDelimiterSetID("MSH" + this.wfSession.getDelimiterSets().size());
			}
		}

		// Conditions are searched from the last matched structure record upward, using the first
		// ancestor level that defines any, with the default list as the final fallback.
		Record lastRec = translator.getConditionStructureLastRecord();
		ArrayList conditionList = translatorInfo.getConditionList(lastRec.getName());

		while ((conditionList == null) && (lastRec != null) && (lastRec.getParent() != null) && !("NONE".equals(lastRec.getParent())))
		{
			conditionList = translatorInfo.getConditionList(lastRec.getParent());
			lastRec = lastRec.getParentRecord();
		}

		// In the case where no structure has yet been seen in the data, we will use default conditions if present
		if (conditionList == null)
		{
			conditionList = translatorInfo.getConditionList();
		}

		if ((aRecord != null) && (conditionList != null) && (conditionList.size() > 0) && this.translatorInfo.isTemplateFound())
		{
			ArrayList translationErrors = new ArrayList();

			// When no condition at a level matches, the next level up is tried. Condition errors
			// are collected and reported only if no level matches.
			while ((conditionList != null) && !conditionList.isEmpty())
			{
				recordType = getRecordByCondition(conditionList, aRecord);

				if (recordType != null)
				{
					break;
				}
				// collect condition errors, reported only if no record type matches
				Iterator condItr = conditionList.iterator();
				while (condItr.hasNext())
				{
					Condition tempCond = (Condition) condItr.next();
					ArrayList errors = tempCond.getTranslationErrors();

					if ((errors != null) && !errors.isEmpty())
					{
						translationErrors.addAll(errors);
					}
				}

				conditionList = translatorInfo.getConditionList(lastRec.getParent());

				if ((lastRec.getParent() == null) || (lastRec.getParentRecord() == null))
				{
					break;
				}

				lastRec = lastRec.getParentRecord();
			}

			if (recordType == null)
			{
				Iterator errItr = translationErrors.iterator();
				while (errItr.hasNext())
				{
					String msg = (String) errItr.next();
					this.wfSession.appendTranslationErrorMessage(msg, wfItemId);
				}
			}
		} else if (oRecord instanceof ResultSet)
		{
			// Database rows always use the template's root record type.
			recordType = (String) templateHeader.get("ROOT_RECORD_TYPE");
		} else
		{
			// Without conditions, a non-empty record gets the first root record type in
			// STRUCTUREMAP other than the header and trailer, or DEFAULT. Which one counts as
			// first follows the HashMap's iteration order.
			if (!translator.isCheckCondTemplates() && (aRecord != null) && (aRecord.length() > 0))
			{

				recordType = "DEFAULT"; // default record type

				// use the first root record type that is neither header nor trailer
				HashMap structureMap = (HashMap) templateHeader.get("STRUCTUREMAP");

				if (structureMap != null)
				{
					Set ks = structureMap.keySet();
					Iterator i = ks.iterator();

					while (i.hasNext())
					{
						String key = (String) i.next();
						if (key.equals(translatorInfo.getHeaderRecType()) || key.equals(translatorInfo.getTrailerRecType()))
						{
							continue;
						} else
						{
							HashMap recTypeMap = (HashMap) structureMap.get(key);
							String parent = (String) recTypeMap.get("PARENT");

							if ("NONE".equals(parent))
							{
								recordType = (String) recTypeMap.get("TYPE");
								break;
							}
						}
					}
				}
			}
		}

		if (recordType != null)
		{

			if (translatorInfo.getLastRecord() != null)
			{
				// The Record is found from the last matched record, so a lookup starts from where
				// the data currently is in the structure.
				record = translatorInfo.getLastRecord().getRecordByType(recordType);
			}

			if (record != null)
			{
				// reset flag to prevent unnecessary searching for templates on
				// each record
				if (translator.isCheckCondTemplates())
				{
					// Reaching the header type turns off the conditional-template search for the
					// following records.
					if (recordType.equals(translatorInfo.getHeaderRecType()))
					{
						translator.setCheckCondTemplates(false);
					}
				}

				translator.setLastRecord(record);
				translator.setConditionStructureLastRecord(record);
				translatorInfo.setLastRecord(record);

				if (modifiedRecordData)
				{
					record.setModifiedRecordData(aRecord);
				}
			}
		}

		return record;
	}

	/**
	 * Checks the record against the conditions in conditionList.
	 *
	 * @param aRecord
	 * @return the record type of the first matching condition, or null
	 */
	public String getRecordByCondition(ArrayList conditionList, String aRecord)
	{
		// Conditions are tried in list order, and the first one that returns a record type wins; a
		// condition that throws is reported, and the next one is tried.
		String recordType = null;

		String delimiter = (String) this.getTranslatorInfo().getTemplateHeader().get("DELIMITER");

		if (dataType.isEXCEL())
		{
			delimiter = ",";
		}

		Iterator cndItr = conditionList.iterator();

		while (cndItr.hasNext())
		{
			Condition condition = (Condition) cndItr.next();

			condition.setWfSession(wfSession);
			condition.setFileType(dataType.getDataTypeString());

			// The record number is the count plus one, because the current record is counted only
			// later in parseRecord.
			condition.setRecordNumber(this.translatorInfo.getRecordCount() + 1L);

			try
			{
				recordType = condition.getRecordTypeByCompare(aRecord, delimiter, this, this.getInboundEncoding(), wfItemId);
			} catch (BridgeGateException bge)
			{
				wfSession.getStatusContainer(wfItemId).addTranslationError(bge);
			}

			if (recordType != null)
			{
				break;
			}
		}

		return recordType;
	}


	public void queueOutRecordWithPartialRelation(Relation relation, WFSession wfSession, final TranslatorInfo translatorInfo) throws BridgeGateException
	{
		Log.debug(this.getClass(), "Started queueOutRecordWithPartialRelation...");
		
		// The relation is flagged as sent before it is queued, so the outbound thread may read it
		// while the parser is still adding to it, and queueOutRecord does not queue it a second
		// time.
		relation.setAlreadySentToQueue(true); // it is now in the objects queue and can be expected to be modified by outbound thread
		relation.setAccessedByGetDataSavedRelation(true);
		
		// An empty relation at the very start, with no records counted and the first relation
		// position, is not queued.
		if ((translatorInfo.getRecordCount() == 0) && (translatorInfo.getNextRelationPos() == 1) && (relation != null) && relation.isEmpty())
		{
			return;
		}

		// queue relation
		try
		{	Log.debug(this.getClass(), () ->"queueOutRecordWithPartialRelation adding to out..." + dht.getClass()+ "..."+relation.hashCode());
		}catch(Exception e)
		{
			Log.debug(this.getClass(), e.toString());
		}
		this.dht.addOutRelation(new RelationQueueElement(relation, translatorInfo));

	}

	/**
	 * Validates the current relation and sends it to the data handler's output queue.
	 *
	 * @param relation
	 * @param wfSession
	 * @param translatorInfo
	 * @throws BridgeGateException
	 */
	@Override
	public void queueOutRecord(Relation relation, WFSession wfSession, final TranslatorInfo translatorInfo) throws BridgeGateException
	{
		// A queued root restarts the count used for partial sends and for aging missing child
		// types.
		this.parserControlRelationCount = 0;

		if ((translatorInfo.getRecordCount() == 0) && (translatorInfo.getNextRelationPos() == 1) && (relation != null) && relation.isEmpty())
		{
			return;
		}

		// Header and trailer flags are set here, so queueTrailerRecord does not queue a second
		// trailer.
		if (relation.getType() != null)
		{
			if (relation.getType().equals(translatorInfo.getHeaderRecType())) {
				headerParsed = true;
		}
			else if 	(relation.getType().equals(translatorInfo.getTrailerRecType())) {
				trailerParsed = true;
			}
		
		}

		if ((relation != null)	&& (relation.getRelationMap() != null) )
		{
			validateOutRecord(relation);
		}


		// For X12, the error container is closed, and if the relation holds any child-relation
		// list it receives the container's relation under that relation's type; the container is
		// then cleared for the next group.
		if (translator.isEDIX12())
		{
			wfSession.closeErrorContainer();
			if( containsFunctionalGroupInfo( relation ))
			{
				//add specialized EDIErrors relation to the current relation
				Relation r = wfSession.getEdiErrorContainer().getRelation(wfSession);
				relation.getRelationMap().put(r.getType(), r );
				wfSession.setEdiErrorContainer(null);
			}
		}

		// queue relation if not already sent to queue
		if (! relation.isAlreadySentToQueue()) 
			this.dht.addOutRelation(new RelationQueueElement(relation, translatorInfo));

		relation.setAccessedByGetDataSavedRelation(true);
	}

	public void queueTrailerRecord(WFSession wfSession, TranslatorInfo translatorInfo) throws BridgeGateException
	{
		//TODO - move this into EDIDataHandler?
		if (translator.isEDIX12())
		{
			// When the template defines a trailer but none was queued, an empty relation carrying
			// the last EDI error container is queued so those errors still reach the output.
			if (translatorInfo.getBody().getRecordByType(translatorInfo.getTrailerRecType()) != null && !this.trailerParsed )
			{
				// queue an empty relation carrying the last EDI error container
				wfSession.setEdiErrorContainer(wfSession.getLastEdiErrorContainer());
				this.queueOutRecord(new Relation(this.largeTranslateOption), wfSession, translatorInfo);
			}
		}
	}

	//TODO - also move this into EDIDataHandler?
	private boolean containsFunctionalGroupInfo(Relation relation)
	{
		// True when any value in the map is an ArrayList, that is, when the relation holds child
		// relations; the keys are read under the map's lock.
		boolean containsFG = false;
		synchronized(relation.getRelationMap()) {
		for( Object sub : relation.getRelationMap().keySet())
		{
			if( relation.getRelationMap().get(sub) instanceof ArrayList)
			{
				containsFG = true;
				break;
			}
		}}
		return containsFG;
	}

	@Override
	public void createOutRecord( final Relation relation, final WFSession wfSession, final TranslatorInfo translatorInfo) throws BridgeGateException
	{
		Log.debug(this.getClass(), () ->"running createOutRecord "+ relation.hashCode());

		// Runs every outbound template parser over one queued relation. Steps: validate it if not
		// done yet, stop on errors when configured, test each template's conditional outbounds,
		// hand passing body relations to parseRelation, and write the output at once when each
		// relation is sent separately.
		final StatusContainer status = wfSession.getStatusContainer(wfItemId);

		try
		{

			// Same empty-start check as queueOutRecord, so an empty first relation produces no
			// output.
			if ((translatorInfo.getRecordCount() == 0) && (translatorInfo.getNextRelationPos() == 1) && (relation != null) && relation.isEmpty())
			{
				return;
			}

		

			// In test sessions the inbound JSON is rebuilt from its blank copy and filled with
			// this relation.
			if (wfSession.getTestingSession() != null) {
				if (wfSession.getTestingSession().blankInboundJson != null)
					wfSession.getTestingSession().inboundJson = new JSONObject(wfSession.getTestingSession().blankInboundJson.toString());
				RelationUtil.updateJSONTemplateWithRelation(relation, wfSession.getTestingSession().inboundJson, relationCount+1);
			}

			boolean isHeader = false;
			String validationResult = "";

			if (relation != null && relation.getRelationMap() != null)
			{
				if(relation.getType() != null && relation.getType().equals(translatorInfo.getHeaderRecType())) {
					isHeader = true;
				}

				// Relations already validated by validateOutRecord are skipped here.
				if(!relation.isValidationProcessed() && relation.getRelationMap() != null) {
					this.dataValidator.setRecNum(relation.getRecordNumber());

					if ((isValidateSegmentOn() && translatorInfo.isValidateInboundData())|| (( !wfSession.isTestWorkflow()) && Boolean.valueOf((String) this.getTranslatorInfo().getTemplateHeader().get("VALIDATE_DATA"))))
					{


						// Header and trailer relations are checked against their own template
						// records. Body relations are checked against the body record and then get
						// the current file header attached.
						if (isHeader) // OK, we are validating a header relation
						{
							validationResult = this.dataValidator.validateRecords(translatorInfo.getBody().getRecordByType(translatorInfo.getHeaderRecType()), relation, true);
						}
						else if (relation.getType() != null && relation.getType().equals(translatorInfo.getTrailerRecType())) {
							validationResult = this.dataValidator.validateRecords(translatorInfo.getBody().getRecordByType(translatorInfo.getTrailerRecType()), relation, true);
						}
						else
						{
							validationResult = this.dataValidator.validateRecords(translatorInfo.getBodyRecord(), relation, true);

							ArrayList headerList = new ArrayList();
							headerList.add(fileHeader);
							relation.put(translatorInfo.getHeaderRecType(), headerList);
						}
					}
				}


			}

			if( ((validationResult != null) && (validationResult.length() > 0)) && translatorInfo.isStopTranslatingOnError())
			{ 	((DataHandlerBase)this.dht).setKeepRunning(false);
				wfSession.addWfItemVar(wfItemId,"STOPPED_BY_VALIDATION_ERROR", "true");
				throw new BridgeGateException("STOPPED_BY_VALIDATION_ERROR");
			}

			// outboundPosition counts only parsers with a template and names the status group for
			// each.
			int outboundPosition = 0;
			relationCount++;

			Iterator obpItr = translatorInfo.getOutTemplateParsers().iterator();
			while (obpItr.hasNext())
			{
				OutputTemplateXMLParser obfp = (OutputTemplateXMLParser) obpItr.next();
				obfp.setLargeTranslateOption(this.largeTranslateOption);

				if (obfp.isOutboundTemplateExists())
				{
					// This is for if we want to write the output in some other
					// encoding
					// besides the default
					IAdapter outAdapter = obfp.getOutboundAdapter();

					if (outAdapter != null)
					{

						HashMap adptAttribs = outAdapter.getAdapterAttributeMap();

						if (adptAttribs != null)
						{
							String encoding = (String) adptAttribs.get("ENCODING");

							wfSession.setEncoding(encoding);
						}
					}

					OutboundTemplate ot = obfp.getOutboundTemplate();

					// Each outbound template is marked as the last one for this inbound or not,
					// according to whether more parsers follow.
					if (obpItr.hasNext()) {
					  ot.getAdapterAttributeMap().put(
							  "isLastOutboundTemplateForInbound", "false");
					}
					else {
						  ot.getAdapterAttributeMap().put("isLastOutboundTemplateForInbound", "true");
					}

					// The .xml or .json extension is removed from the template name shown in
					// status messages.
					String templateName = ""+ot.getTemplateFileName();

					if (templateName.endsWith(".xml"))
					{
						templateName = templateName.substring(0, templateName.length() - 4);
					}

					if (templateName.endsWith(".json"))
					{
						templateName = templateName.substring(0, templateName.length() - 5);
					}

					String groupName = "<br>" + LocalizedText.encodeKey("TEMPLATE_") + " " + templateName + ", " + LocalizedText.encodeKey("OUTBOUND_") + " "
							+ ot.getOutboundName();
					status.setGroup("" + outboundPosition, groupName);

					ArrayList conditions = ot.getConditionalOutbounds();

					boolean processThis = true;

					StringBuffer conditionString = new StringBuffer();

					wfSession.setTempMessage(conditionString);

					// With conditional outbounds, the relation goes to this template only if one
					// condition passes; the first pass stops the checks. No conditions means it
					// always passes.
					if (conditions.size() > 0)
					{
						Iterator cItr = conditions.iterator();
						while (cItr.hasNext())
						{
							Condition condition = (Condition) cItr.next();
							condition.setTemplateHeader(obfp.getTemplateHeader());
							condition.setWfSession(wfSession);

							processThis = condition.compare(relation, this.getInboundEncoding(), relationCount);

							if (processThis == true)
							{
								break;
							}
						}
					}

					obfp.setOutConditionsPassed(processThis);
					obfp.setInboundDelimiters(translatorInfo.getTemplateHeader());
					
					// If this is an HL7 or EDI file, the delimiters may have been overridden
	 				if (dataType != null && (dataType.isHL7() || (dataType instanceof EDIDataType)))
					{	obfp.processDelimiterOverrides(translatorInfo.getTemplateHeader());}

					
					// Condition messages are shown once per parser, except in test workflows,
					// where they are shown every time.
					if(((!obfp.hasReportedConditionStatus) || (wfSession.isTestWorkflow())) && (conditionString.length() > 0))
					{
						wfSession.getStatusContainer(wfItemId).addStatusMessage(conditionString.toString());

						obfp.hasReportedConditionStatus = true;
					}

					// Header relations never reach parseRelation here; they reach the output as
					// fileHeader through DataWriteManager.
					if ((processThis) && (!isHeader))
					{

						wfSession.getStatusContainer(wfItemId).getSessionVarMap().put("IN_RECORD_COUNT",String.valueOf(relation.getRecordNumber()) );

						wfSession.addWfItemVar(wfItemId, "DATA_FOUND", "true");


						if (byteCount > 0) {

							wfSession.getStatusContainer(wfItemId).getSessionVarMap().put( "IN_CHAR_COUNT" ,String.valueOf(byteCount));
						}

						// the outbound header loop is preprocessed once, with the first relation
						if (!obfp.isPreProcessedHeader())
						{
							obfp.preprocessHeaderLoop(relation);
							obfp.setPreProcessedHeader(true);
						}

						// The parser's current file sequence is stored as the outbound's SEQUENCE
						// session variable.
						wfSession.putSessionVar(obfp.getOutboundTemplate().getOutboundId(), "SEQUENCE", obfp.getTempFileSequence() + "");

						Log.debug(this.getClass(),"Processing Relation with call to parseRelation method from createOutRecord()");
						obfp.parseRelation( relation );

						// Output is written for every relation when the template sends each
						// relation separately, or when dynamic file names changed the output name.
						if (obfp.sendEachRelation() || (obfp.getOblp().isAllowDynamicFileNames() && obfp.isOutFileNameChanged()))
						{

										if (this.dataWriteManager == null)
										{
											this.dataWriteManager = new DataWriteManager(wfSession,obfp.getCharsetName(), obfp.getOutboundId());
										}

										dataWriteManager.setWfItemId(wfItemId);

										try
										{
											this.dataWriteManager.writeOutboundData(translatorInfo, obfp,this.fileHeader,this.fileTrailer,false);
										} catch (Exception e)
										{
											e.printStackTrace();
											throw new BridgeGateException("There was a problem writing the outbound data " + e.getMessage(), e);
										}

										obfp.clearDataAggregator();
										// The relation sequence moves on only when records are not
										// grouped by a value.
										if( obfp.isIncrementRelationCount() )
										{
											if( (translatorInfo.getLastGroupByVal() == null) && (translatorInfo.getCurrentGroupByVal() == null))
											{
												obfp.incrementRelationSequence();
											}
										}	

						}

						wfSession.setLastOutboundId((String) obfp.getOutboundAdapter().getAdapterAttributeMap().get("ID"));
						wfSession.getTransaction().incrementTranslationCount();
					}

					outboundPosition++;
				}
			}

			wfSession.setTempMessage(new StringBuffer());
		} catch (BridgeGateException bge)
		{
			// An ACTION_STOP_LOOPING message ends processing of this relation quietly; other
			// BridgeGateExceptions are passed on.
			if ((bge != null) && ((bge.getMessage() == null) || !bge.getMessage().contains("ACTION_STOP_LOOPING")))
			{
				throw bge;
			} else
			{
				return;
			}
		} catch (Exception e)
		{
			// Any other failure is recorded as a translation error instead of being thrown.
			e.printStackTrace();
			BridgeGateException be = new BridgeGateException(LocalizedText.encodeKey("CREATE_OUTBOUND_REC_EXCEPTION") + e.getMessage(), e);
			be.setTransaction(wfSession.getTransaction());
			wfSession.getStatusContainer(wfItemId).addTranslationError(be);
		} finally
		{
			// The status group set per outbound is always cleared.
			status.clearGroup();
		}
	}

	/**
	 * Walks the XML template tree from this record. Log-flagged records and fields are reported
	 * through reportXMLFields, depot records are written outside test workflows, and then every
	 * child record is visited.
	 */
	public void applySrchFldsToXMLRecord(Record record, Relation newRelation)
	{
		if (record == null)
		{
			return;
		}

		String ddName = null;
		String ddField = null;
		String mName = null;

		// first, check if the group itself needs processing
		if (record.isLogField())
		{
			ddName = record.getDataDepotID();
			ddField = record.getDataDepotFieldID();
			mName = record.getName();
			String parentString=record.getParentString("NONE");
			reportXMLFields(newRelation, record.getRecordType(), ddName, ddField, mName,parentString, false);
		}

		// get list of relations of same type from parent
		String parentString=record.getParentString("NONE");
		// Relations of this record's type are found through its parent path under the root.
		ArrayList recList = newRelation.getList(record.getRecordType(),parentString);

		Iterator itr = recList.iterator();

		while (itr.hasNext())
		{
			Relation tempRel = (Relation) itr.next();

			Iterator tempIterator = record.getFieldList().iterator();

			while (tempIterator.hasNext())
			{
				Object fieldObj = tempIterator.next();
				if ( !(fieldObj instanceof CommentItem))
				{
					Field	field = (Field) fieldObj;
						if ( field.isLogField())
						{
							ddName = field.getDataDepotID();
							ddField = field.getDataDepotFieldID();
							mName = field.getElementName();
							if(mName==null) {
								mName = field.getAttribName();
							}
							parentString=record.getParentString("NONE");
							reportXMLFields(tempRel, record.getRecordType(), ddName, ddField, mName,parentString, field.isAttribute());
						}
				}

			}

				// this is where persistence to database happens
					if (! getWfSession().isTestWorkflow())
					{ // a single remote data record possibly was updated
						DataDepotPersister.getInstance().writeRecord(this.wfSession.getTransaction().getTransactionId(), true, null);
					}
		}

		//getting Children and processing it
		Iterator itr1 = record.getChildRecords().iterator();
		while(itr1.hasNext()) {
			Record child = (Record) itr1.next();
			this.applySrchFldsToXMLRecord(child, newRelation);
		}

	}

	/**
	 * For each relation of the type, the value is looked up first below the path extended with
	 * rType, when that path does not already contain rType, and then directly. Non-empty values
	 * are reported.
	 */
	private void reportXMLFields(Relation relation, String rType, String ddName, String ddField, String mName, String parentString, boolean isAttrib)
	{
		ArrayList recList = relation.getList(rType,parentString);
		Object obj = null;
		Iterator itr = recList.iterator();

		while (itr.hasNext())
		{
			Relation tempRel = (Relation) itr.next();

			if((parentString != null) && (rType != null)&& (!parentString.contains("\u001e"+rType + "\u001e")) && (!parentString.endsWith("\u001e"+rType))) //if this root record type is not already in the parent string
			{	// deal with root portion but could be deeper in the tree
				String tmpParent = parentString+"\u001e"+rType; // add root node element to the existing string
				RelationIterator relationItr = tempRel.getRelationIterator(mName, tmpParent);

				if(relationItr != null) {

					while(relationItr.hasNext()  && obj==null)
					{	Relation innerRelation =	 relationItr.next();
						obj = innerRelation.getDataObjectEager(mName, mName, false, false, null);
					}
				}


			}

			if (obj == null) {
				obj = tempRel.getDataObjectEager(rType, mName, isAttrib, false, parentString);
			}

			// A NullObject result counts as no value.
			if (obj instanceof NullObject)
			{
				obj = null;
			}

			String data = (String) obj;

			if (fieldPersister == null)
			{
				fieldPersister = ReportFieldPersister.getInstance();
			}

			if ((data != null) && (data.length() > 0))
			{
				ReportField reportField = new ReportField(rType, ddName, ddField, data, true, null);

				try
				{
					// In test workflows only the first four reportable fields appear as status
					// messages, the fifth gives a "no more" notice, and later ones are silent;
					// real runs persist every field.
					if (wfSession.isTestWorkflow())
					{
						final long reportableFieldCount = wfSession.reportableFieldCount.incrementAndGet();
						if( reportableFieldCount == 5L)
						{
							wfSession.getStatusContainer(wfItemId).addStatusMessage(LocalizedText.encodeKey("REPORTABLE_FIELD_NO_MORE"));
						}
						else if( reportableFieldCount < 5L)
						{
							wfSession.getStatusContainer(wfItemId).addStatusMessage(LocalizedText.encodeKey("REPORTABLE_FIELD") + " " + reportField.getRecordType() + "->" + mName + "=" + reportField.getValue());
						}
					}
					else
					{
						if (fieldPersister == null)
						{
							fieldPersister = ReportFieldPersister.getInstance();
						}

						fieldPersister.setReportFieldValues(reportField, this.wfSession.getTransaction());
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	 private void setupDecoder(Field field) throws BridgeGateException
	 {
	  // Decodes with the inbound encoding unless the field names another charset; PACKED_INT and
	  // ZONED_INT are type names, not charsets, so they never override.
	  String srcCharsetName = this.getInboundEncoding();
	  String destCharsetName = this.translator.getWfItem().getOutboundEncoding();


	  String encodingOverride = field.getEncodingOverride();

	  if (DataFormatter.hasData(encodingOverride) && !"PACKED_INT".equals(encodingOverride) && !"ZONED_INT".equals(encodingOverride))
	  {
	   try
	   {
	    srcCharsetName = GeneralUtil.getCanonicalCharsetName(encodingOverride);
	   } catch (Exception e)
	   {
	    throw new BridgeGateException(LocalizedText.encodeKey("ERR_ENCODING_OVERRIDE") + " " + encodingOverride);
	   }
	  }
	  //remap SJIS to Extended SJIS
	  boolean sjisIn = "OI-Shift_JIS".equals(srcCharsetName);
	  String ccmName = this.translator.getWfItem().getCustomCharMappingName();

	  boolean hasCCM = (ccmName != null) && !ccmName.equalsIgnoreCase("false");

	  // Shift-JIS input or a custom character mapping makes the field's outbound encoding decide
	  // the source or destination charset.
	  if (sjisIn || hasCCM)
	  {
	   this.translatorInfo.getOutFieldEncoding(field); // instantiate the cache on demand
	   if (field.getOutFieldEncoding() != null)
	   {
	    if (sjisIn)
	     srcCharsetName = Translate.mangleSJIS(field.getOutFieldEncoding());
	    if (hasCCM)
	     destCharsetName = field.getOutFieldEncoding();
	   }
	  }

	  // only create a new decoder when the charsets changed
	  if ((this.decoder == null) || !this.lastDecoderName.equals(srcCharsetName) ||
	                                !this.lastDestCharsetName.equals(destCharsetName))
	  {
	   String s;
	   try
	   {
	    this.decoder = OI_CharsetProvider.forName(srcCharsetName).newDecoder();
	    s = (srcCharsetName == null) ? "" : srcCharsetName;
	   } catch (Exception e)
	   {
	    throw new BridgeGateException(LocalizedText.encodeKey("ERR_ENCODING_DECODER") + " " + srcCharsetName);
	   }
	   this.lastDecoderName = s;
	   this.lastDestCharsetName = (destCharsetName == null) ? "" : destCharsetName;
	   // Bad or unmappable bytes become the replacement character U+FFFD, which parseSDFRecord
	   // checks for to detect split characters.
	   this.decoder.onMalformedInput(CodingErrorAction.REPLACE);
	   this.decoder.onUnmappableCharacter(CodingErrorAction.REPLACE);

	   // Decoders that support custom mappings get the mapping for this source and destination
	   // pair.
	   if (this.decoder instanceof CustomizableCoder )
	   {
	    CustomCharMapping ccm = this.translator.getWfItem().getCustomCharMapping(srcCharsetName, destCharsetName );
	   ((CustomizableCoder) this.decoder).setCustomCharMapping (ccm);
	   }
	  }


	}

	private String processParsedValue(String recordType, Field field, String value, Map recordHM) throws BridgeGateException
	{
		// Shorthand with no database timestamp and no escape character.
		return processParsedValue(recordType, field, value, recordHM, false,null);
	}

	private String processParsedValue(String recordType, Field field, String value, Map recordHM, String escapeChar) throws BridgeGateException
	{
		// Shorthand with no database timestamp.
		return processParsedValue(recordType, field, value, recordHM, false, escapeChar);
	}

	/**
	 * Turns one raw value into the stored value. Steps: unescape, inbound formatting, unCSV, URL
	 * decoding, integer and float checks, then Excel or pattern dates. The result goes into
	 * recordHM, and validation, reporting and EDI element checks follow. Empty values are stored
	 * as "" except for database, NVP and servlet data, which store the value as is.
	 */
	public String processParsedValue(String recordType, Field field, String value, Map recordHM, boolean dateFromRst, String escapeChar) throws BridgeGateException
	{
		String mapName = field.getMapName();
		this.dataValidator.setRecNum(this.getRecordNumber());

		if ((value != null) && (value.length() > 0))
		{
			// Escape removal happens only when an escape character is given and occurs in the
			// value.
			if( this.unescapeInboundDelimiters && escapeChar!= null  && (value.indexOf(escapeChar)!=-1) )
			{
				if (dataType.isHL7())
				{
					value = this.removeHL7EscapeChar(value, escapeChar);
				}

				else
				{
					value = removeEscapeChar(value, escapeChar);
				}

			}

			value = DataFormatUtil.processInboundFieldType(value, field, wfSession, wfItemId);

			// Database values skip unCSV. NCPDP values skip it only when the value is all spaces
			// in a fixed-length record.
			if (this.dataType.isDATABASE() || this.dataType.isNCPDP())
			{
				if (dataType.isNCPDP() && (!TextUtil.isAllSpaces(value) || !field.getParentRecord().isFixedLength()))
				{   // an all-space value in a fixed-length NCPDP record is left as is
					value = DataFormatUtil.unCSV(value, this.translatorInfo.isTrimData(), this.translatorInfo.isUncsv());
				}
			} else
			{
				value = DataFormatUtil.unCSV(value, this.translatorInfo.isTrimData(), this.translatorInfo.isUncsv());
			}

			if (this.translatorInfo.isUrlDecode())
			{
				try
				{
					// URL decoding uses UTF-8. A malformed percent sequence is reported, and the
					// value stays undecoded.
					value = URLDecoder.decode(value, "UTF-8");

				} catch (UnsupportedEncodingException uee)
				{
					uee.printStackTrace();
					value = URLDecoder.decode(value);
				} catch (IllegalArgumentException iae)
				{
					// malformed percent sequence
					iae.printStackTrace();
					DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("ERR_URL_DECODING_DATA_"));
					dt.setNextPlaceHolder("'" + value + "'");
					wfSession.appendTranslationErrorMessage(dt.getText(), wfItemId);
				}
			}

			boolean textNumber = false;

			if ("INTEGER" == field.getFieldType())
			{
				textNumber = true;

				// An INTEGER value with a decimal point is cut at the point. Example: "4868.50"
				// becomes "4868". Outside EDI a value ending in ".0" is not reported.
				int decIdx = value.indexOf(".");

				if (decIdx >= 0)
				{
					// This field claims to be an integer, but contains a decimal point
					// i.e. 4868.0, or 4868.00, etc.

					if ((translatorInfo.isValidateInboundData()) || !wfSession.isTestWorkflow() && Boolean.valueOf((String) this.getTranslatorInfo().getTemplateHeader().get("VALIDATE_DATA")))
					{

						if (dataType != null && (dataType.isEDI() || (dataType instanceof EDIDataType)) && isValidateElementOn()) {
							Record curRec = field.getParentRecord();
							EDIErrorObject ediErr = ((EDIDataValidator)dataValidator).createEDIError(null, "NUMERIC", "ELEMENT", field);
							((EDIDataValidator)dataValidator).fillEdiError(ediErr, value,curRec,field.getElementID(),String.valueOf(field.getFieldNumber()));
							((EDIDataValidator)dataValidator).reportEdiErr(ediErr);
							if (((EDIDataValidator)dataValidator).reportElementError(field))
							{
								((EDIDataValidator)dataValidator).addEdiErrToErrorContainer(ediErr);
							}
						}
						// a value ending with .0 is not reported
						else if (!value.endsWith(".0"))
						{
							String errMsg = LocalizedText.encodeKey("ERR_IN_DATA_DEC_INT_");
							addValidationError(recordType, field, "INTEGER", errMsg, value);
						}
					}
					value = value.substring(0, decIdx);
				} else
				{
					value = DataFormatUtil.applyPrecision(value, field.getPrecision(), false);
				}
			} else if ("FLOAT" == field.getFieldType())
			{
				textNumber = true;
				value = DataFormatUtil.applyPrecision(value, field.getPrecision(), true);
			}

			// After precision is applied, a number field must parse as a double, or a numeric
			// error is reported.
			if (textNumber && (value.length() > 0))
			{
				if (TextUtil.isNumeric(value))
				{
					try
					{
						Double.parseDouble(value);
					} catch (NumberFormatException ex)
					{
							reportNumericError(recordType, field, value);
					}
				} else
				{
					reportNumericError(recordType, field, value);
				}
			}

			// Look for Excel file datatype date fields
			boolean dateFromExcel = false;

			// Excel date cells arrive as serial numbers; valid ones are turned into a Date and
			// stored directly, and dateFromExcel stops the text from overwriting it.
			if (this.dataType.isEXCEL() && "DATE".equals(field.getFieldType()))
			// from the POI FAQ
			{
				try
				{
					BigDecimal bd = new BigDecimal(value);

					if (HSSFDateUtil.isValidExcelDate(bd.doubleValue()))
					{
						Date date = HSSFDateUtil.getJavaDate(bd.doubleValue());
						recordHM.put(mapName, date);
						dateFromExcel = true;
					}
				} catch (NumberFormatException ex)
				{
					this.wfSession.addWfItemVar(wfItemId,"VALIDATION_ERRORS", "TRUE");
				}
			}

			StringBuilder dateParseErrors = new StringBuilder();

			pattern = field.getPattern();

			if (pattern != null)
			{
				pattern = pattern.trim();
			}


			// Named XML and JSON patterns, and any pattern on a DATE field, cause date parsing
			// unless a date was already stored from the database or Excel.
			if (!dateFromRst && !dateFromExcel &&
					( "XML_DATETIME".equalsIgnoreCase(pattern) ||
					  "XML_DATE".equalsIgnoreCase(pattern) ||
					  "XML_TIME".equalsIgnoreCase(pattern) ||
					  "json_javascript".equalsIgnoreCase(pattern)||
					  "JSON_UTC".equalsIgnoreCase(pattern)||
					  "JSON_ZULU".equalsIgnoreCase(pattern)||
					  "json_iso".equalsIgnoreCase(pattern)||
					  "JSON".equalsIgnoreCase(pattern)||
					 ( "DATE".equals(field.getFieldType()) && pattern!=null)
					))
			{
					value = value.trim();

					BGDate date=	DateUtil.parseDate(pattern,value,parsePos,dateParseErrors) ;
	
					// An unparsable date is reported unless the value is in the field's bypass
					// list. This check, unlike the one below, also applies VALIDATE_DATA in test
					// workflows.
					if (date == null)
					{


						if (this.getTranslatorInfo().isTrimData())
						{
							field.setTrimData(true);
						}

						boolean byPassValue = (field.getBypassValidationValuesAsList().contains(value));

						if ( !byPassValue && (translatorInfo.isValidateInboundData() || Boolean.valueOf((String) this.getTranslatorInfo().getTemplateHeader().get("VALIDATE_DATA"))))
						{

							if (dataType != null && (dataType.isEDI() || (dataType instanceof EDIDataType)) && isValidateElementOn()) {
								String valType = "DATE";
								// The error is classed as TIME when the pattern contains an hour
								// letter, H or h.
								if ((pattern.indexOf("H") > -1) || (pattern.indexOf("h") > -1))
									valType = "TIME";

								Record curRec = field.getParentRecord();
								EDIErrorObject ediErr = ((EDIDataValidator)dataValidator).createEDIError(null, valType, "ELEMENT", field);
								((EDIDataValidator)dataValidator).fillEdiError(ediErr, value, curRec, field.getElementID(), String.valueOf(field.getFieldNumber()));
								((EDIDataValidator)dataValidator).reportEdiErr(ediErr);
								if (((EDIDataValidator)dataValidator).reportElementError(field))
								{
									((EDIDataValidator)dataValidator).addEdiErrToErrorContainer(ediErr);
								}
							} else
							{
								String errMsg = LocalizedText.encodeKey("ERR_IN_DATA_DATE_PATTERN_");
								addValidationError(recordType, field, "PATTERN", errMsg, value);
							}
						}

						date = null;
					}

				if (date != null)
				{
					recordHM.put(mapName, date);

					// DATE fields of range type DATE_RANGE also keep the parsed date on the
					// template Field.
					if ("DATE" == field.getFieldType() && "DATE_RANGE".equals(field.getRangeType()) )
					{
						field.setDateValue(date);
					}
				} else
				{
					// the value could not be parsed as a date - keep the text
					recordHM.put(mapName, value);
				}
			}
			else
			{	// no date pattern
				if ( !dateFromRst && !dateFromExcel )
				{
					recordHM.put(mapName, value);
				}
			}

			// The group map field of the group record type sets the current group value, which
			// parseRecord compares to find group boundaries.
			if (recordType.equals(translatorInfo.getGroupRecType()) && mapName.equals(translatorInfo.getGroupMapName()))
			{
				translatorInfo.setCurrentGroupByVal(value);
			}

			if (dataType.isDATABASE())
			{
				byteCount += value.length();
			}
		} else
		{
			// Empty values become "" for text formats; database, NVP and servlet data keep null,
			// and a database date already stored is not replaced.
			if (!this.dataType.isDATABASE() && !this.dataType.isNVP() && !this.dataType.isSERVLET())
			{
				recordHM.put(mapName, "");
			}
			else
			{
				if(!dateFromRst)
				{
					recordHM.put(mapName, value);
				}

			}
		}

		// Element validation runs for every value, empty ones included, and can stop the run.
		if (translatorInfo.isValidateInboundData() || ((! wfSession.isTestWorkflow()) && Boolean.valueOf((String) this.getTranslatorInfo().getTemplateHeader().get("VALIDATE_DATA"))))
		{
			if (this.isValidateElementOn())
			{
				String validationResult = dataValidator.validate(field, value);

				if( ((validationResult != null) && (validationResult.length() > 0)) && translatorInfo.isStopTranslatingOnError())
				{	((DataHandlerBase)this.dht).setKeepRunning(false);
					wfSession.addWfItemVar(wfItemId,"STOPPED_BY_VALIDATION_ERROR", "TRUE");
					throw new BridgeGateException("STOPPED_BY_VALIDATION_ERROR");
				}
			}
		}

				ReportFieldPersister.reportField(field, value,wfSession,wfItemId, true,null);


		if (this.wfSession.getDocumentReport() != null && field.getDocumentReportType() != null)
		{
			this.wfSession.getDocumentReport().setValue(field.getDocumentReportType(), value);
		}

		// Values in EDI ST and GS segments are also checked by the transaction-set and
		// functional-group rules.
		if ((this.dataType != null) && (dataType.isEDI() || (dataType instanceof EDIDataType)))
		{
			if (recordType.startsWith("ST"))
			{
				((EDIDataValidator)this.dataValidator).validateElementForTransSet(field, value);
			} else if (recordType.startsWith("GS"))
			{
				((EDIDataValidator)this.dataValidator).validateElementForFuncGrp(field, value);
			}
		}

		return value;
	}

	private void reportNumericError(String recordType, Field field, String value) throws BridgeGateException
	{
		// VALIDATE_DATA applies here in test workflows as well; EDI data gets an EDI element
		// error, and other data a plain validation error.
		if ((translatorInfo.isValidateInboundData() || Boolean.valueOf((String) this.getTranslatorInfo().getTemplateHeader().get("VALIDATE_DATA")))){

			if (dataType != null && (dataType.isEDI() || (dataType instanceof EDIDataType)) && isValidateElementOn()) {
				Record curRec = field.getParentRecord();
				EDIErrorObject ediErr = ((EDIDataValidator)dataValidator).createEDIError(null, "NUMERIC", "ELEMENT", field);
				((EDIDataValidator)dataValidator).fillEdiError(ediErr, value, curRec, field.getElementID(),String.valueOf(field.getFieldNumber()));
				((EDIDataValidator)dataValidator).reportEdiErr(ediErr);
				if (((EDIDataValidator)dataValidator).reportElementError(field))
				{
					((EDIDataValidator)dataValidator).addEdiErrToErrorContainer(ediErr);
				}
			}
			else {
				String errMsg = LocalizedText.encodeKey("ERR_IN_DATA_NUMERIC_");
				addValidationError(recordType, field, "NUMERIC", errMsg, value);
			}
		}



	}

	private void addValidationError(String recordType, Field field, String errType, String errMsg, String value) throws BridgeGateException
	{
		// The error is added to the validator's error relation and to the status container, the
		// work item is flagged and the session count raised; stop-on-error then ends the run.
		this.dataValidator.getErrorRelation().addErrorField(errType, recordType, field.getMapName(), value);
		this.wfSession.getStatusContainer(wfItemId).addValidationError(LocalizedText.encodeKey("ERR_VALIDATION_") + " " + errMsg + " " + LocalizedText.encodeKey("_RECORD_NUMBER_") + " " + this.recNum + " " + LocalizedText.encodeKey("_RECORD_TYPE_") + " " + field.getRecordType() + " " + LocalizedText.encodeKey("_FIELD_") + " " + field.getDescr() + " " + LocalizedText.encodeKey("_VALUE_") + " " + value);
		wfSession.addWfItemVar(wfItemId, "VALIDATION_ERRORS", "TRUE");
		wfSession.incrementValidationErrorCount();

		if (this.translatorInfo.isStopTranslatingOnError())
		{
			((DataHandlerBase)this.dht).setKeepRunning(false);
			wfSession.addWfItemVar(wfItemId,"STOPPED_BY_VALIDATION_ERROR", "TRUE");
			throw new BridgeGateException("STOPPED_BY_VALIDATION_ERROR");
		}
	}

	@Override
	public long getByteCount()
	{
		return byteCount;
	}

	/**
	 * @param l
	 */
	public void setByteCount(long l)
	{
		byteCount = l;
	}

	@Override
	public void setRecordNumber(int i)
	{
		this.recNum = i;
	}

	@Override
	public int getRecordNumber()
	{
		return this.recNum;
	}

	/**
	 * @return Relation
	 */
	@Override
	public Relation getFileHeader()
	{
		return fileHeader;
	}

	/**
	 * @return Relation
	 */
	@Override
	public Relation getFileTrailer()
	{
		return fileTrailer;
	}

	/**
	 * @return TranslatorInfo
	 */
	@Override
	public TranslatorInfo getTranslatorInfo()
	{
		// Falls back to the translator's TranslatorInfo while none is set, without storing it.
		if ((this.translatorInfo == null) && (this.getTranslator() != null))
		{
			return this.getTranslator().getTranslatorInfo();
		}

		return translatorInfo;
	}

	/**
	 * @return the wfSession
	 */
	@Override
	public WFSession getWfSession()
	{
		return wfSession;
	}

	@Override
	public String getWfKey()
	{
		String retVal = "";

		// Without a session the key is empty.
		if (wfSession != null)
		{
			retVal = wfSession.getWorkflow().getWfKey();
		}

		return retVal;
	}

	/**
	 * @param relation
	 */
	public void setFileHeader(Relation relation)
	{
		fileHeader = relation;
	}

	/**
	 * @param relation
	 */
	public void setFileTrailer(Relation relation)
	{
		fileTrailer = relation;
	}

	/**
	 * @param info
	 */
	@Override
	public void setTranslatorInfo(TranslatorInfo info)
	{
		this.translatorInfo = info;
	}

	/**
	 * @param session
	 */
	@Override
	public void setWfSession(WFSession session)
	{
		this.wfSession = session;
	}

	/**
	 * @return the inTemplate
	 */
	@Override
	public InboundTemplate getInTemplate()
	{
		return inTemplate;
	}

	/**
	 * @param template
	 */
	@Override
	public void setInTemplate(InboundTemplate template)
	{
		this.inTemplate = template;
	}

	/**
	 * @return DataWriteManager
	 */
	public DataWriteManager getDataWriteManager()
	{
		return this.dataWriteManager;
	}

	/**
	 * @param manager
	 */
	public void setDataWriteManager(DataWriteManager manager)
	{
		this.dataWriteManager = manager;
	}

	/**
	 * @return the translator
	 */
	@Override
	public Translator getTranslator()
	{
		return translator;
	}

	/**
	 * @param translator the translator to set
	 */
	@Override
	public void setTranslator(Translator translator)
	{
		this.translator = translator;
	}

	@Override
	public String getWfItemId()
	{
		return wfItemId;
	}

	@Override
	public void setWfItemId(String string)
	{
		wfItemId = string;
	}

	public IValidator getDataValidator()
	{
		return this.dataValidator;
	}

	public void setDataValidator(IValidator dataValidator)
	{
		this.dataValidator = dataValidator;
	}

	public boolean isUnescapeInboundDelimiters()
	{
		return unescapeInboundDelimiters;
	}

	public void setUnescapeInboundDelimiters(boolean unescapeInboundDelimiters)
	{
		this.unescapeInboundDelimiters = unescapeInboundDelimiters;
	}

	@Override
	public void setDataType(IDataType type)
	{
		this.dataType = type;
	}

	public int calculateFieldNumber(Object o)
	{
		// Counts the fields and field groups in the parent's list up to and including o, minus one
		// outside field groups. Example: [Field A, comment, Field B] gives 1 for B, or 2 if B is
		// in a group. An item not in the list gets the full count.
		int totalLength = 0;
		List<TemplateItem> fList = new ArrayList<>();
		boolean inFieldGroup = false;
		if (o == null)
			return 0;

		if (o instanceof Field)
		{
			if (((Field)o).getParentRecord() != null)
				fList = ((Field)o).getParentRecord().getFieldList();

			inFieldGroup = ((Field)o).isInFieldGroup();
		} else if (o instanceof FieldGroup)
		{
			if (((FieldGroup)o).getParentRecord() != null)
				fList = ((FieldGroup)o).getParentRecord().getFieldList();
		} else {
			return 0;
		}

		Iterator fListIter = fList.iterator();
		while (fListIter.hasNext())
		{
			Object fListObj = fListIter.next();
			if ((fListObj instanceof Field) || (fListObj instanceof FieldGroup))
				totalLength++;

			if (fListObj == o)
				break;
		}

		if (inFieldGroup == false)
			totalLength = totalLength - 1;

		return totalLength;
	}

	private String validateOutRecord(Relation relation) throws BridgeGateException
	{

		// Database data is not checked. Typed header and trailer relations are checked against
		// their template records, and other typed relations are only marked processed. Untyped
		// relations are checked against the body record and get the file header when missing.
		String validationResult = "";


		if ((dataType != null) && !dataType.isDATABASE()) {
			this.dataValidator.setRecNum(relation.getRecordNumber());

			if(relation.getType() != null) {

			if (this.getTranslatorInfo().isValidateInboundData() || Boolean.valueOf((String) this.getTranslatorInfo().getTemplateHeader().get("VALIDATE_DATA")))	{
				if(relation.getType().equals(this.getTranslatorInfo().getHeaderRecType()))
					validationResult = this.dataValidator.validateRecords(getTranslatorInfo().getBody().getRecordByType(this.getTranslatorInfo().getHeaderRecType()), relation,true);
				else if (relation.getType().equals(this.getTranslatorInfo().getTrailerRecType())) {
					validationResult = this.dataValidator.validateRecords(getTranslatorInfo().getBody().getRecordByType(this.getTranslatorInfo().getTrailerRecType()), relation,true);
				}
			}

			relation.setValidationProcessed(true);
			}

			else {
				if (this.getTranslatorInfo().isValidateInboundData() || Boolean.valueOf((String) this.getTranslatorInfo().getTemplateHeader().get("VALIDATE_DATA")))	{
					validationResult = this.dataValidator.validateRecords(this.getTranslatorInfo().getBodyRecord(), relation,true);
					}
				relation.setValidationProcessed(true);
				//set null hdr relation again.
				if (relation.get(getTranslatorInfo().getHeaderRecType()) == null) {
					ArrayList headerList = new ArrayList();
					headerList.add(fileHeader);
					relation.put(this.getTranslatorInfo().getHeaderRecType(), headerList);
				}
			}

			if( ((validationResult != null) && (validationResult.length() > 0)) && this.getTranslatorInfo().isStopTranslatingOnError())
			{ 	((DataHandlerBase)this.dht).setKeepRunning(false);
				wfSession.addWfItemVar(wfItemId,"STOPPED_BY_VALIDATION_ERROR", "true");
				throw new BridgeGateException("STOPPED_BY_VALIDATION_ERROR");
			}
		}
		return validationResult;
	}

	@Override
	public String validateLastRelation(Relation relation) throws BridgeGateException
	{
		// With validation off nothing is checked. A trailer relation is skipped, and otherwise the
		// validator's own end-of-data checks run; errors stop the run when stop-on-error is set.
		String validationResult = "";
		if (!(this.getTranslatorInfo().isValidateInboundData() || Boolean.valueOf((String) this.getTranslatorInfo().getTemplateHeader().get("VALIDATE_DATA")))) {
			return validationResult;
		}

		if ((dataType != null) && !dataType.isDATABASE() &&  !((relation == null)) ) {
			if(relation.getType() == null || (!relation.getType().equals(this.getTranslatorInfo().getTrailerRecType()))) {
				validationResult = this.dataValidator.validateLastRelation();
			}

			if( ((validationResult != null) && (validationResult.length() > 0)) && this.getTranslatorInfo().isStopTranslatingOnError())
			{ 	((DataHandlerBase)this.dht).setKeepRunning(false);
				wfSession.addWfItemVar(wfItemId,"STOPPED_BY_VALIDATION_ERROR", "true");
				throw new BridgeGateException("STOPPED_BY_VALIDATION_ERROR");
			}
		}
		return validationResult;
	}

	public String getFieldFromFixedLength(String aRecord, String delimiter, Record record, Condition condition)
	{
		String data = null;

		// This is the condition's record
		try
		{
			// The condition's field number is 1-based. A comment item gives null, and any error,
			// such as a short record, is logged and gives null.
			Object fieldObj = record.getFieldList().get(condition.getFieldNum() - 1);

			if (!(fieldObj instanceof CommentItem))
			{
				Field f = (Field) fieldObj;
				int begin = f.getBegin() - 1;
				data = aRecord.substring(begin, f.getEnd());
			}
		} catch (Exception e)
		{
			Log.debug(this.getWfKey(),this.getClass(), "Exception caught: " + e.getMessage(), e);
		}

		return data;
	}

	/**
	 * Works with Unicode data and will return a String
	 *
	 * @param aRecord
	 * @param delimiter
	 * @param condition
	 * @return
	 */
	public String getFieldFromHL7Record(String aRecord, String wfItemId, Condition condition, String delimiter)
	{
		// The HL7 parser gets the translator, TranslatorInfo and session once, on its first use.
		if (theHL7Parser == null)
		{
			theHL7Parser = new HL7Parser();
			theHL7Parser.setTranslator(this.getTranslator());
			theHL7Parser.setTranslatorInfo(this.getTranslatorInfo());
			theHL7Parser.setWfSession(this.getWfSession());
		}
		return theHL7Parser.getFieldDataFromRecord(aRecord,wfItemId,condition,delimiter);

	}

	private String getFieldFromNCPDP(String aRecord, String delimiter, Record conditionRecord, Condition condition)
	{
		int begin = 0;
		int end = 0;
		String data = null;

		// Walks delimiter positions to the requested 1-based field. Example: "A|B|C" gives "A" for
		// field 1, "B" for 2 and "C" for 3; field 4 gives null.
		if (condition.getFieldNum() > 0)
		{
			int index = 0;
			int last = 0;
			int count = 0;
			boolean firstTime = true;

			if(aRecord!=null && delimiter !=null)
			{
				int arecLn = aRecord.length();
				IWorkflowItem wfItem = null;
				if (wfSession != null)
				{
				wfItem =  wfSession.getWfItemById(wfItemId);
				}

				while ((index < arecLn) && (count < condition.getFieldNum()))
				{
					if (index > -1)
					{
						last = index;

						if (!firstTime)
						{
							index = aRecord.indexOf(delimiter, (last + 1));
						} else
						{
							index = aRecord.indexOf(delimiter);

							// Failing to find the delimiter on the first search is reported when
							// the work item exists.
							if ((wfItem !=null) && (index == -1))
							{
								DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("ERR_UNABLE_TO_FIND_DEL"));
								dt.setNextPlaceHolder(delimiter);
								wfSession.appendTranslationErrorMessage(dt.getText(), wfItemId);
							}

							firstTime = false;
						}

						count++;
					} else
					{
						break;
					}
				}
			}
			else
			{
				index = -1;
			}

			if (count > 1)
			{
				begin = last + 1;
			}

			end = index;

			if ((count >= condition.getFieldNum()) && (aRecord.length() >= end) && (begin > -1))
			{
				if (end < 0)
				{
					end = aRecord.length();
				}

				data = aRecord.substring(begin, end);
			}
		}

		return data;
	}

	public String getFieldFromNCPCDPRecord(String aRecord, String delimiter, Condition condition)
	{
		// The condition's record is found from the translator's last record; fixed-length records
		// are read by position, all others by delimiter.
		Record lastRecord = this.translator.getLastRecord();
		String data = null;

		if (lastRecord != null)
		{
			Record conditionRecord = lastRecord.getRecordByType(condition.getRecordType());

			if ((conditionRecord != null) && conditionRecord.isFixedLength())
			{
				data = this.getFieldFromFixedLength(aRecord, delimiter, conditionRecord, condition);
			} else
			{
				data = this.getFieldFromNCPDP(aRecord, delimiter, conditionRecord, condition);
			}
		}

		return data;
	}

	/**
	 * Same delimiter reading as the MSH branch of getRecordFromBody, without tagging a relation.
	 */
	public void processHL7Delimiters(String aRecord)
	{
		this.processHL7Delimiters(aRecord, null);
	}


	private void processHL7Delimiters(String aRecord, Relation relation)
	{

		translator.setCheckCondTemplates(false);
		translator.getTranslatorInfo().setTemplateFound(true);
		// The five characters after "MSH" are taken as field, component, repetition, escape and
		// subcomponent delimiters, and any that differ from the template header are reported and
		// replace it.
		int delim = aRecord.indexOf("MSH") + 4;

		if (aRecord.length() >= delim)
		{ // HL7 delimiters follow the MSH tag
			StatusContainer sc = wfSession.getStatusContainer(wfItemId);

			try
			{
				String del = aRecord.substring(delim - 1, delim++);
				String grpSep = aRecord.substring(delim - 1, delim++);
				String repSep = aRecord.substring(delim - 1, delim++);
				String escapeChar = aRecord.substring(delim - 1, delim++);
				String compSep = aRecord.substring(delim - 1, delim++);

				// setup new delimiter set
				Map<String, String> delimSet = new ConcurrentHashMap<String, String>();
				delimSet.put("LINEDELIMITER", translator.getTranslatorInfo().getLineDelimiter());
				delimSet.put("DELIMITER", del);
				delimSet.put("GROUP_SEPARATOR", grpSep);
				delimSet.put("REPETITION_DELIMITER", repSep);
				delimSet.put("ESCAPE_CHARACTER", escapeChar);
				delimSet.put("SUBCOMPONENT_DELIMITER", compSep);

				String setID = "MSH" + (wfSession.getDelimiterSets().size() + 1);
				this.wfSession.getDelimiterSets().put(setID, delimSet);

				if (relation != null)
					relation.setDelimiterSetID(setID);

				if (!del.equals(this.getTranslatorInfo().getTemplateHeader().get("DELIMITER")))
				{
					DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("MSG_DEL_OVERRIDE"));
					dt.setNextPlaceHolder(LocalizedText.getLocalizedString("LBL_FLD_DELIM") + ": "
							+ this.getTranslatorInfo().getTemplateHeader().get("DELIMITER") + " ");
					dt.setNextPlaceHolder(del);
					sc.addStatusMessage(dt.getText());
					this.getTranslatorInfo().getTemplateHeader().put("DELIMITER", del);
				}

				if (!grpSep.equals(this.getTranslatorInfo().getTemplateHeader().get("GROUP_SEPARATOR")))
				{
					DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("MSG_DEL_OVERRIDE"));
					dt.setNextPlaceHolder(LocalizedText.getLocalizedString("LBL_COMP_DELIM") + " "
							+ this.getTranslatorInfo().getTemplateHeader().get("GROUP_SEPARATOR") + " ");
					dt.setNextPlaceHolder(grpSep);
					sc.addStatusMessage(dt.getText());
					this.getTranslatorInfo().getTemplateHeader().put("GROUP_SEPARATOR", grpSep);
				}

				if (!repSep.equals(this.getTranslatorInfo().getTemplateHeader().get("REPETITION_DELIMITER")))
				{
					DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("MSG_DEL_OVERRIDE"));
					dt.setNextPlaceHolder(LocalizedText.getLocalizedString("LBL_REPEAT_DELIM") + " "
							+ this.getTranslatorInfo().getTemplateHeader().get("REPETITION_DELIMITER") + " ");
					dt.setNextPlaceHolder(repSep);
					sc.addStatusMessage(dt.getText());
					this.getTranslatorInfo().getTemplateHeader().put("REPETITION_DELIMITER", repSep);
				}

				if (!escapeChar.equals(this.getTranslatorInfo().getTemplateHeader().get("ESCAPE_CHARACTER")))
				{
					DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("MSG_DEL_OVERRIDE"));
					dt.setNextPlaceHolder(LocalizedText.getLocalizedString("LBL_ESCAPE_DELIM") + " "
							+ this.getTranslatorInfo().getTemplateHeader().get("ESCAPE_CHARACTER") + " ");
					dt.setNextPlaceHolder(escapeChar);
					sc.addStatusMessage(dt.getText());
					this.getTranslatorInfo().getTemplateHeader().put("ESCAPE_CHARACTER", escapeChar);
				}

				if (!compSep.equals(this.getTranslatorInfo().getTemplateHeader().get("SUBCOMPONENT_DELIMITER")))
				{
					DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("MSG_DEL_OVERRIDE"));
					dt.setNextPlaceHolder(LocalizedText.getLocalizedString("LBL_SUB_COMP_DELIM") + " "
							+ this.getTranslatorInfo().getTemplateHeader().get("SUBCOMPONENT_DELIMITER") + " ");
					dt.setNextPlaceHolder(compSep);
					sc.addStatusMessage(dt.getText());
					this.getTranslatorInfo().getTemplateHeader().put("SUBCOMPONENT_DELIMITER", compSep);
				}

				DataHandlerBase.saveDelimitersToSession(sc, this.getTranslatorInfo().getTemplateHeader());
			} catch (Exception e)
			{
				sc.addTranslationError(LocalizedText.encodeKey("ERR_HL7_HEADER"));
			}
		}
	}

	public String getModifiedData()
	{
		return modifiedData;
	}

	public void setModifiedData(String modifiedData)
	{
		this.modifiedData = modifiedData;
	}

	/**
	 * Each outline level takes the numbered field using the next inner delimiter in turn: field
	 * delimiter, group separator, then subcomponent delimiter. Example: levels [3, 2] on "A|B|C^D"
	 * give "C^D" and then "D". More than three levels run past the array.
	 */
	public String parseMultiLeveledFieldGroup(String aRecord, Condition condition, Integer[] fieldOutlineLevels)
	{
		// each outline level is split by the next, more inner delimiter
		String[] delimiters =
				{(String) this.getTranslatorInfo().getTemplateHeader().get("DELIMITER"),
				(String) this.getTranslatorInfo().getTemplateHeader().get("GROUP_SEPARATOR"),
				(String) this.getTranslatorInfo().getTemplateHeader().get("SUBCOMPONENT_DELIMITER")};

		int currentDelimiter = 0;
		String token = aRecord;

		for (Integer fieldNumber : fieldOutlineLevels)
		{
			token = getNthDelimitedField(token, TextUtil.escapeRegex(delimiters[currentDelimiter++]), fieldNumber);
		}

		return token;
	}

	/**
	 * Returns the 1-based field after a regex split, or "" for empty input or an out-of-range
	 * number. String.split drops trailing empty fields, and a record made only of delimiters comes
	 * back unchanged.
	 */
	public String getNthDelimitedField(final String record, final String delimiter, final int fieldNumber)
	{
		if(record == null || record.isEmpty())
		{
			return "";
		}

		String[]  split = record.split(delimiter);

		if (split.length == 0)
		{
			return record;
		}

		if (fieldNumber <= 0 || (fieldNumber - 1) >= split.length)
		{
			return "";
		}

		return split[fieldNumber - 1];
	}

}
