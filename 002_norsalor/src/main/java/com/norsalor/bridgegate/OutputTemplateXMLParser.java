/*
 * Turns an outbound template XML file into an in-memory tree of loops, fields, conditions,
 * variables and plugins, then drives an OutboundLoopProcessor over that tree to write relations
 * through an OutDataAggregator. Construction runs init, which takes the template bytes from a
 * shared expiring cache, parses the DOM into a header map plus header, body and trailer loops,
 * links each outbound field to its source in the inbound template named by DEPENDENCIES, and
 * builds the aggregator for the header's file type. Callers then use processHeaderRelation,
 * parseRelation for each body relation, processLast and processTrailerRelation. When docParsed is
 * still false these read the template first, and the header, last and trailer variants then return
 * without output. The loop processor, header map and master variable map are shared by all of
 * these calls, so each one injects them into the processor again before it runs.
 */
package com.norsalor.bridgegate;

import com.google.common.base.Strings;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.LoadingCache;
import com.maverick.util.ByteArrayReader;
import com.norsalor.bridgegate.adapter.IAdapter;
import com.norsalor.bridgegate.aggregator.DataAggregatorFactory;
import com.norsalor.bridgegate.aggregator.OutDataAggregator;
import com.norsalor.bridgegate.datatypes.DataType;
import com.norsalor.bridgegate.datatypes.IDataType;
import com.norsalor.bridgegate.db.BridgegatePersister;
import com.norsalor.bridgegate.db.CustomDBField;
import com.norsalor.bridgegate.db.DataDepotPersister;
import com.norsalor.bridgegate.db.TrackingReportField;
import com.norsalor.bridgegate.debug.TestingSession;
import com.norsalor.bridgegate.events.TestingEvent;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.plugin.Plugin;
import com.norsalor.bridgegate.sort.LoopSortValue;
import com.norsalor.bridgegate.sort.SortKey;
import com.norsalor.bridgegate.template.OutputTemplateFactory;
import com.norsalor.bridgegate.template.TemplateFileReader;
import com.norsalor.bridgegate.util.Crypt;
import com.norsalor.bridgegate.util.RelationUtil;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.bridgegate.workflow.StatusContainer;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.bridgegate.xml.DOM;
import com.norsalor.util.FileUtil;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.beanutils.BeanComparator;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Each instance keeps one parsed template plus its run state (file names, sequences, flags). The
 * two static caches are shared by every instance, while clone gives a copy its own header map,
 * loop map and loop processor.
 */
public class OutputTemplateXMLParser extends TemplateXMLParser {

	/**
	 * Counter stamped into the structureIndex of each loop, field, condition, variable and plugin
	 * as it is built, so items get increasing numbers in parse order. readTemplate does not reset
	 * it, so a re-read continues from the last value.
	 */
	private long structureIndex = 1;

	/** flag for parsing records in paralled processing in outbound file transactions */
	private boolean largeTranslateOption = false;

	/** # of records loaded at the time by datahandler */
	private volatile long dataHanlderLoadingRecNumber = 0;

	/** # of records processed by buildig record */
	private volatile long outboundProcessingRecNumber = 0;
	
	private final static long serialVersionUID = 1L;
	
	/** Header attributes of the template */
	private HashMap templateHeader = new LinkedHashMap();
	
	/** Table for setting loop construction */
	private HashMap loopMap = new HashMap();
	
	/** Map for Loop Identifier list -- values used for variables which can exist at any level */
	private LoopInfoMap loopInfoMap = new LoopInfoMap();
	
	
	/** Master Variable Map for storing all saved Variables and CodeLookups for output buffer */
	private HashMap masterVariableMap = new HashMap();

	/** Custom field types declared in the template header */
	private HashMap customTypes = new HashMap();

	/**
	 * Cache key of the form location/fileName from getCacheKey. readTemplate loads nothing while
	 * it is null or empty.
	 */
	private String templateFile = null;
	private String fileType = null;
	private String outFileName = null;
	/**
	 * Last expanded full output path seen by setDataAggregatorFileName; only a change of this
	 * value leads to a lookup in existingFileNameMap.
	 */
	private String lastOutFileName = null;
	/**
	 * Set when a new output name is found after the initial run, and cleared by any call that
	 * finds no new name.
	 */
	private boolean outFileNameChanged = false;
	private boolean headerTrailerProcessed = false;
	/**
	 * Temp file created most recently by changeTempFile; setDataAggregatorFileName records it as
	 * the temp file behind a new output path.
	 */
	private String lastTempFileName = null;
	/**
	 * Maps each expanded full output path to the temp file made for it, so a path seen again
	 * writes back into its earlier temp file. Entries are only added for uncompressed output.
	 */
	private HashMap<String,String> existingFileNameMap = new HashMap<String,String>();
	
	/* Parameter added for XML Loops processing of Recursions */
	private boolean ignoreClearInnerRelation = false;

	private String charsetName = null;

	private String inboundCharsetName = null;

	/**
	 * Hex text from the adapter's ENCODE_REPLACE_WITH attribute; getReplaceWithBytes converts it
	 * to bytes on first use.
	 */
	private String replaceWith;

	private String replaceWithKanji;
	private String wfItemId;
	/**
	 * Set from the SEND_EACH_RELATION header value in init and forced off by real-time processing;
	 * when on, setDataAggregatorFileName starts a new temp file for each call that asks for one.
	 */
	private boolean sendEachRelation = false;
	/**
	 * When the header turns this on, init forces send-each-relation off everywhere it is held.
	 */
	private boolean processRecordRealTime = false;
	private boolean outboundDirectMode = false;  // set to call the outbound directly from the central building record function


	/**
	 * Stays true unless the header supplies INCREMENT_RELATION_COUNT.
	 */
	private boolean incrementRelationCount = true;

	private boolean sortData = false;

	/** This flag indicates if a template can be used for a single file or it can be used repeatedly,  e.g. in a loop */
	private boolean isStatic = false;

	/** this flag is used just prior to outbound to prune data as is done in outValidator. When its true -- data is set to be sent to outbound -- 
	 * subsequent cleanup is not necessary.  
	 */
	private boolean outConditionsPassed = false;
	/**
	 * Flag to indicate if the relationship being print is Header/Trailer
	 */
	private boolean isHeader_Trailer = false;
	
	/** flag to indicate if eachRelation status/EDI Validation errors have been reported */
	protected boolean hasReportedConditionStatus = false;	

	

	/**
	 * Relation counter embedded in temp file names by changeTempFile; advanced only through
	 * incrementRelationSequence or the setter.
	 */
	private int relationSequence = 0;
	/**
	 * Incremented before each temp file name is built, so the first temp file carries 1. Once
	 * above 0, setDataAggregatorFileName passes it to the adapter as the send-each-relation
	 * sequence.
	 */
	private int tempFileSequence = 0;

	/**
	 * Filled lazily from replaceWith and stays null while replaceWith is null.
	 */
	private byte[] replaceWithBytes;

	private byte[] replaceWithKanjiBytes;

	/** Buffer to keep track of the file body */
	private Loop body = new Loop();
	
	/** Buffer to keep track of the file header loops */
	private Loop fileHeaderLoop = new Loop();
	
	/** Buffer to keep track of the file footer loop */
	private Loop fileFooterLoop = new Loop();
	
	/** This flag indicates if the doc has been parsed or not */
	private boolean docParsed = false;
	
	/**
	 * Created by init and initCache for the template's file type; clone sets it to null until
	 * initCache runs.
	 */
	private OutDataAggregator outDataAggregator = null;
	private IAdapter outputAdapter = null;
	private OutboundTemplate outboundTemplate = null;
	private StatusContainer statusContainer = null;
	private WFSession wfSession;
	/**
	 * Transient, so it is not serialized; init and clone each create a fresh processor, and init
	 * and initCache point it back at this parser.
	 */
	private transient OutboundLoopProcessor oblp = new OutboundLoopProcessor();
	/**
	 * Root sort value taken from the aggregator at the end of init and handed to every processLoop
	 * run.
	 */
	private LoopSortValue rootLSV = null;
	/**
	 * Key passed to every decrypt of PASSWORD attributes in getAttribs and readTemplateHeader.
	 */
	private static final String CRYPTKEY = "CRYPT_KEY_PLACEHOLDER";
	// this is used in encryption / decryption
	private Crypt cryptPlug;
	
	/**
	 * Taken from the outbound template in readTemplate; used in temp file names, in session
	 * file-name expansion and in the data depot write after each relation.
	 */
	private String outboundId = "";
	/**
	 * this is True when ST-SE is done i.e. BODY has completed. 
	 * */
	private boolean has997BodyCompleted = false;
	
	/** Inbound template information used for mapping records **/
	private boolean isInboundXML = false;
	private boolean isInboundHL7 = false;
	/**
	 * FILETYPE of the dependency template; the value XML enables the extra parent-path retry in
	 * findFieldMappingInRecord.
	 */
	private String inboundFileType = null;
	/**
	 * Set by readTemplate from the BUILD header value; it turns on fixFieldParent inside fixField.
	 */
	private boolean isOldTemplate = false;
	/**
	 * Inbound template parser loaded from DEPENDENCIES, or an empty one when there is none; its
	 * body is the search root for every inbound mapping lookup.
	 */
	private InputTemplateXMLParser itp = null;
	/**
	 * Section being parsed; saveDOMTree sets it before each parseBody so nested loops get flagged
	 * as header or trailer loops.
	 */
	private String currentSection = "BODY";

	/** set when a loop describing a 997 acknowledgement segment is found **/
	private boolean is997 = false;
	
	/**This is true when an older template is used to process an EDI Outbound file. 
	 * Its POA, PositionNumber, LoopId, SegmentID and ElementID fields need to be updated for EDI Validation.
	 * */
	private boolean updateForEDIOutboundValidation;
	
	/** delimiters taken from the inbound template **/
	private Map<String, String> inboundDelimiters = null;
	
	
	/** boolean to indicate that there is no outboundTemplate file associated with the template **/
	private boolean outboundTemplateExists = true;
	
	
	/**This is set when we have extracted all header data for processing relations by multiple OutBoundLoop Thread*/
	private boolean preProcessedHeader=false;
	

	/**
	 * Raw template bytes keyed by getCacheKey, loaded through TemplateFileReader and dropped 300
	 * seconds after being written, so an edited template is picked up within that time unless
	 * resetCache or removeFromCache evicts it sooner.
	 */
	private static LoadingCache<String, byte[]> templateFileCache = CacheBuilder.newBuilder().expireAfterWrite(300L, TimeUnit.SECONDS)
			.build(new TemplateFileReader());
	
	/**
	 * Parsed header maps under the same keys, filled by readTemplate and by getTemplateHeader and
	 * also dropped 300 seconds after being written.
	 */
	private static Cache<String, Map<String,String>> templateHeaderCache = CacheBuilder.newBuilder().concurrencyLevel(1).expireAfterWrite(300L, TimeUnit.SECONDS)
			.build();
	/**
	 * <p>A method for resetting the outbound parser cache</p>
	 */
	public static void resetCache() {
		// Clears every cached byte array and asks the factory to refresh its own cache; header
		// maps in templateHeaderCache stay until their 300 second expiry.
		templateFileCache.invalidateAll();
		OutputTemplateFactory.refreshCache();
	}
	public static void removeFromCache(String templateFile){
		// Evicts one template's bytes so the next readTemplate for that key loads the file again.
		templateFileCache.invalidate(templateFile);
	}
	/**
	 * Constructor for the OutputTemplateXMLParser
	 * @param loadComments
	 * @see XMLTemplateParser constructor for information about loadComments
	 */
	public OutputTemplateXMLParser(OutboundTemplate outboundTemplate, boolean loadComments) {
		// Delegates with an empty work item id and no status container or session, so the error
		// paths that check statusContainer for null report nothing.
		this("",outboundTemplate,null,null,loadComments);
	}
	
	/**
	 * Creates a parser for an outbound template, loading comments.
	 * @param wfItemId
	 * @param obt
	 * @param statusContainer
	 * @param sess
	 * @return
	 */
	public static OutputTemplateXMLParser getOutputTemplateXMLParser(String wfItemId, OutboundTemplate obt, StatusContainer statusContainer, WFSession sess){
		// Always loads comments, unlike the two-argument constructor where the caller chooses.
		return new OutputTemplateXMLParser(wfItemId,obt,statusContainer,sess,true);
	}

	/**
	 * @param outboundTemplate
	 * @return templateFile
	 */
	public static String getCacheKey(OutboundTemplate outboundTemplate) {
		// For location "acme/out" and file "orders.xml" the key is "acme/out/orders.xml"; the same
		// key addresses both caches.
		return outboundTemplate.getTemplateLocation() + "/"
				+ outboundTemplate.getTemplateFileName();
	}

	/**
	 * Used for getting the outbound template's Header, cached by template location
	 * @param outTemplate
	 * @return header of the template
	 */
	public static Map<String,String> getTemplateHeader(final OutboundTemplate outTemplate) {
	Map<String,String> header = null;
		try {
			// On a miss the callable builds a full parser, whose readTemplate already puts the
			// header under this key; the cache then stores the returned map under that key as
			// well.
			header = templateHeaderCache.get(getCacheKey(outTemplate), new Callable<Map<String,String>>() {
				@Override
				public Map<String,String> call() throws Exception {
					OutputTemplateXMLParser otp = getOutputTemplateXMLParser(outTemplate);
					return otp.getTemplateHeader();
				}
			});
		} catch (ExecutionException e) {
			// A loader failure is only logged, so callers get null and must handle it.
			Log.debug(OutputTemplateXMLParser.class,"Could not get header for template "+getCacheKey(outTemplate));
		}
		return header;
	}

	public static OutputTemplateXMLParser getOutputTemplateXMLParser(OutboundTemplate obt) {
		// A null template gives null rather than a parser.
		if(obt==null) return null;
		return new OutputTemplateXMLParser(obt, true);
	}

	public Map getInboundTemplateMap(){
		// Null until readTemplate has set itp.
		if(itp!=null){
			return itp.getTemplateHeader();
		}
		return null;
	}
	
	public OutputTemplateXMLParser(String wfItemId,OutboundTemplate outboundTemplate, StatusContainer statusContainer, WFSession sess, boolean loadCm) {
		// Must come before init, because init parses the template and parseBody consults
		// loadComments while doing so.
		setLoadComments(loadCm);
		init(wfItemId, outboundTemplate, statusContainer, sess);
	}
	
	public void init(String wfItemId,OutboundTemplate outboundTemplate, StatusContainer statusContainer, WFSession sess) {
		// Session, status container and template are stored before the template is read, so decode
		// errors during parsing can be reported. The order below matters: header values are read
		// only after readTemplate has filled templateHeader, and the aggregator is created last.
		this.wfItemId = wfItemId;
		wfSession = sess;
		this.outboundTemplate =outboundTemplate; 
		this.statusContainer = statusContainer;
		templateFile = getCacheKey(outboundTemplate);
		
		//	read in the cipher information for encryption and decryption
	
        cryptPlug = new Crypt( BridgeGateController.getEncryptionAlgorithm());
		// A template without a file name is never read, so templateHeader stays empty and fileType
		// and every header-driven flag below keep their defaults.
		if (outboundTemplate.getTemplateFileName() != null &&
				outboundTemplate.getTemplateFileName().length() > 0) {
			readTemplate(true);
		}
		// Needed before the aggregator is created at the end, which picks its data type from it.
		fileType = (String) templateHeader.get("FILETYPE");
		String tempSendEach = (String) templateHeader.get("SEND_EACH_RELATION");
		if(tempSendEach!=null)
		{
			// Boolean.valueOf gives true only for "true" in any letter case; any other text, such
			// as "yes", gives false.
			sendEachRelation = Boolean.valueOf(tempSendEach).booleanValue();
			// Copied into the adapter attributes so the adapter sees the same setting as the
			// template.
			outboundTemplate.getAdapterAttributeMap ().put("SEND_EACH_RELATION", tempSendEach);
		}
		String sendIfEmptyBodyValue = (String) templateHeader.get("SEND_DATA_IF_EMPTY_BODY");
		if(sendIfEmptyBodyValue!=null)
		{
			outboundTemplate.getAdapterAttributeMap ().put("SEND_DATA_IF_EMPTY_BODY", sendIfEmptyBodyValue);
		}
		
		// Without the header key the field keeps its default of true.
		String tempincr = (String) templateHeader.get("INCREMENT_RELATION_COUNT");
		if(tempincr!=null) incrementRelationCount = Boolean.valueOf(tempincr).booleanValue();
		// A new processor replaces any earlier one, so state from a previous init does not carry
		// over.
		oblp = new OutboundLoopProcessor();
		oblp.setSendEachRelation(sendEachRelation);
		oblp.setObfp(this);
		oblp.setOutboundName((String) outboundTemplate.getAdapterAttributeMap().get("OUTBOUND_NAME"));
		oblp.setWfItemId(wfItemId);
		oblp.setId((String) outboundTemplate.getAdapterAttributeMap().get("ID"));
		
		// Real-time processing wins over send-each-relation: for "true" the adapter attributes,
		// the data type, the loop processor and this parser all get send-each-relation forced off,
		// even when the header also turned it on.
		String tempRT = (String) templateHeader.get("PROCESS_RECORD_REAL_TIME");
		if(tempRT!=null){ 
			processRecordRealTime = Boolean.valueOf(tempRT).booleanValue(); // "PROCESS_RECORD_REAL_TIME" can be passed in by the XML header also
			if (processRecordRealTime){
				outboundTemplate.getAdapterAttributeMap().put("PROCESS_RECORD_REAL_TIME", "TRUE");
				outboundTemplate.getAdapterAttributeMap().put("SEND_EACH_RELATION","FALSE");
				IDataType dataType = DataType.getDataType(fileType);
				dataType.setProcessRecordRealTime(true);
				oblp.setSendEachRelation(false); 
				sendEachRelation=false;
			}
		}
		HashMap adapterAttribs = outboundTemplate.getAdapterAttributeMap();
		charsetName = (String)adapterAttribs.get("ENCODING");
		// these are encoding values passed from outbound adapter, in adapter level and not from the envelope
		replaceWith = (String)adapterAttribs.get("ENCODE_REPLACE_WITH");
		replaceWithKanji = (String)adapterAttribs.get("ENCODE_REPLACE_WITH_KANJI");
		// A missing or empty ENCODING falls back to the controller's default encoding before it is
		// handed to the aggregator.
		if(charsetName== null || charsetName.length() == 0)
		{
			charsetName = BridgeGateController.getDefaultEncoding();
		}

		// Created only after fileType and charsetName are final, and given the parsed header so
		// its output settings match the template.
		outDataAggregator = DataAggregatorFactory.getInstance().createAggregator(
				DataType.getDataType(getFileType()),
						templateHeader,
						statusContainer,
						wfSession,
						wfItemId,
						charsetName);
		
		// A fresh root sort value is installed only when sortData is set; otherwise the
		// aggregator's own root is used.
		if (sortData) {
			outDataAggregator.setRootLSV(new LoopSortValue());
		}

		// Kept so processLoop passes the same root to every loop run.
		rootLSV = outDataAggregator.getRootLSV();
	}
	
	public void initCache(String wfItemId,OutboundTemplate outboundTemplate, StatusContainer statusContainer, WFSession sess){
		// Counterpart to clone: re-attaches the run references that clone clears, reusing the
		// parsed template and header instead of reading the file again.
		this.wfItemId = wfItemId;
		this.wfSession = sess;
		this.outboundTemplate = outboundTemplate;
		this.statusContainer = statusContainer;
		this.oblp.setObfp(this);
		oblp.setOutboundName((String) outboundTemplate.getAdapterAttributeMap().get("OUTBOUND_NAME"));
		oblp.setWfItemId(wfItemId);
		oblp.setId((String) outboundTemplate.getAdapterAttributeMap().get(
				"ID"));
		// A new aggregator is built from the cloned header, fileType and charsetName, so the copy
		// does not write into the source parser's aggregator.
		this.outDataAggregator = DataAggregatorFactory.getInstance().createAggregator(DataType.getDataType(getFileType()),
				templateHeader,statusContainer,wfSession, wfItemId, charsetName);
	}

	@Override
	public Object clone(){
		OutputTemplateXMLParser outPrsr=null;
		try{
			// Header and loop maps get their own copies so header changes in the copy, such as
			// delimiter overrides, do not reach the source. Run maps start empty, and run
			// references stay null until initCache supplies new ones.
			outPrsr = (OutputTemplateXMLParser)super.clone();
			outPrsr.templateHeader=(HashMap)outPrsr.templateHeader.clone();
			outPrsr.loopMap=(HashMap)outPrsr.loopMap.clone();
			outPrsr.masterVariableMap=new HashMap();
			outPrsr.customTypes=new HashMap();
			outPrsr.existingFileNameMap=new HashMap<String,String>();
			outPrsr.outDataAggregator=null;
			outPrsr.outputAdapter=null;
			outPrsr.outboundTemplate=null;
			outPrsr.statusContainer=null;
			outPrsr.wfSession=null;
			// Each copy gets its own loop processor, so copies never share processing state.
			outPrsr.oblp=new OutboundLoopProcessor();
		}catch(CloneNotSupportedException cnse){
			// When cloning fails the method returns null.
			Log.debug(getWfKey(), getClass(),"Error cloning OutputTemplateXMLParser. "+cnse.getMessage());
			cnse.printStackTrace();
		}
		return outPrsr;
	}
	
	/**
	 * This method is used to get a reference to the outbound Adapter
	 * @return
	 */
	public IAdapter getOutboundAdapter() {
		return outputAdapter;
	}
	
	/**
	 * This method is used to set the outbound adapter, so that the translator
	 * can always do a callback to the outbound
	 * @param outAdapter
	 */
	public void setOutboundAdapter(IAdapter outAdapter) {
		this.outputAdapter = outAdapter;
	}
	
	
	/**
	 * Walks the child elements and their attributes of the template header without storing them
	 * @deprecated
	 */	
	@Deprecated
	public void createHeaderList(Node node) {
		NodeList nodes = node.getChildNodes();
		Node currNode;
		for (int i = 0; i < nodes.getLength(); i++) {
			currNode = nodes.item(i);
			if (currNode.getNodeType() == Node.ELEMENT_NODE) {
				String currNodeName = currNode.getNodeName();
				NamedNodeMap attrs = currNode.getAttributes();

				if (attrs.getLength() > 0) {
					Node attr;
					for (int j = 0; j < attrs.getLength(); j++) {
						attr = attrs.item(j);
					}
				}
			}
		}
	}
	/**
	 * For creating hashmaps for each of the DATATYPES mention in the
	 * templateHeader section
	 * @param currNode
	 * @param tempMap
	 */
	public void fillFieldTypeHashMap(Node currNode, HashMap tempMap) {
		// Each child element of the FIELDTYPE header node becomes one entry keyed by its
		// upper-cased element name, holding its attributes under upper-cased names. CUSTOM_TYPE
		// children go to customTypes under their CUSTOM_NAME instead.
		NodeList nodes = currNode.getChildNodes();
		int nodesLength = nodes.getLength();
		for (int i = 0; i < nodesLength; i++) {
			currNode = nodes.item(i);
			if (currNode.getNodeType() == Node.ELEMENT_NODE) {
				String currNodeName = currNode.getNodeName();
				NamedNodeMap attrs = currNode.getAttributes();
				int attrsLength = attrs.getLength();
				Node attr;
				String attribName;
				HashMap attribMap = new HashMap();
				if (attrsLength > 0) {
					for (int j = 0; j < attrsLength; j++) {
						attr = attrs.item(j);
						attribName = attr.getNodeName();
						// Interning lets the == tests below match the interned string literals.
						attribName = attribName.toUpperCase().intern();
						String attribValue = attr.getNodeValue();

						if (attribName == "DELIMITER"
								|| attribName == "FILLCHAR"
								|| attribName == "VALUE"
								|| attribName == "LINEDELIMITER"
								|| attribName == "PATTERN"
								|| attribName == "TIMEZONE"
								|| attribName == "SUBSTRING"
								|| attribName == "BY_PASS_VALIDATION_ALLOW_VALUES"
								|| attribName == "SHOULD_ALLOW_BY_PASS"
								|| attribName == "RANGE_VALUES") {
							try {
								// These attributes are stored URL-encoded, so "%2C" decodes to
								// ","; a null value is decoded as an empty string.
								attribValue = URLDecoder.decode(attribValue != null ? attribValue : "", "UTF-8");
								// 31 is the unit separator character: a SUBSTRING that already
								// holds one is kept as decoded, any other goes through
								// TextUtil.replaceForAttribs.
								if(attribName.equals("SUBSTRING") && (attribValue.indexOf(31) == -1))
								{
									attribValue = TextUtil.replaceForAttribs(attribValue);
								}
							}
							catch (Exception e) {
								// A decode failure does not stop parsing: the raw value is kept,
								// and an error is added and the session marked failed only when a
								// status container is set.
								Log.debug(getWfKey(), getClass(), "Exception decoding key:"+attribName);
								if(statusContainer !=null) 
                                {
                                    statusContainer.addProcessingError(LocalizedText.encodeKey("DECODE_VAL_EXCEPTION_")+attribValue +LocalizedText.encodeKey("_KEY_")+attribName);
                                    wfSession.setProcessingFailure(true);
                                }
								e.printStackTrace();
							}
						}
						attribMap.put(attribName, attribValue.intern());

					}
				}
				String key = currNodeName.toUpperCase().intern();
				// Custom types sharing a CUSTOM_NAME overwrite each other, and a type with no name
				// is filed under a null key.
				if (key == "CUSTOM_TYPE") {
					String name = (String) attribMap.get("CUSTOM_NAME");
					customTypes.put(name, attribMap);
				}
				else
					tempMap.put(key, attribMap);
			}
		}
	}
	/**
	 * Method used to get the substitute Map
	 * @param currNode
	 * @param tempMap
	 */
	public void fillSubstituteMap(Node currNode, HashMap tempMap) {
		// Groups substitutions under the concatenation of RECORD_TYPE and MAPNAME, so "HDR" and
		// "CODE" give key "HDRCODE"; a missing attribute adds the text "null" to the key.
		NodeList nodes = currNode.getChildNodes();
		int nodesLength = nodes.getLength();
		for (int i = 0; i < nodesLength; i++) {
			currNode = nodes.item(i);
			if (currNode.getNodeType() == Node.ELEMENT_NODE) {
				NamedNodeMap attrs = currNode.getAttributes();
				HashMap attribMap = new HashMap();
				int attrsLength = attrs.getLength();
				String recType = null;
				String mapName = null;
				if (attrsLength > 0) {
					Node attr = null;
					String name = null;
					String value = null;
					for (int j = 0; j < attrsLength; j++) {
						attr = attrs.item(j);
						name = attr.getNodeName();
						value = attr.getNodeValue();
						if (name.equals("RECORD_TYPE"))
							recType = value;

						if (name.equals("MAPNAME"))
							mapName = value;

						// Only VALUE and REPLACEMENT are URL-decoded; every other attribute is
						// stored as written.
						if (name.equals("VALUE") || name.equals("REPLACEMENT")) {

							try {
								value = URLDecoder.decode(value != null ? value : "", "UTF-8");
							} catch (Exception e) {
								Log.debug(getWfKey(), getClass(), "Exception decoding substitution value: " + value);
								if(statusContainer !=null) 
                                {
                                    statusContainer.addProcessingError(LocalizedText.encodeKey("DECODE_SUBSTITUTE_EXCEPTION_")+value + ":");
                                    wfSession.setProcessingFailure(true);
                                }
								e.printStackTrace();
							}
						}
						// RECORD_TYPE and MAPNAME are matched above before this upper-casing, so
						// only attributes written exactly in upper case feed the grouping key.
						attribMap.put(name.toUpperCase().intern(), value.intern());
					}
				}

				Substitution substitution = new Substitution(attribMap);

				ArrayList subList = (ArrayList) tempMap.get(recType + mapName);

				if (subList == null) {
					subList = new ArrayList();
				}

				subList.add(substitution);
				// keep the substitutions ordered by their sequence order
				BeanComparator beanComparator = new BeanComparator("seqOrder");
				// Re-sorting after every insert keeps each list ordered by the Substitution's
				// seqOrder property, which BeanComparator reads through its getter.
				Collections.sort(subList,beanComparator);
				tempMap.put((recType + mapName).intern(), subList);
			}
		}
	}

	/**
	 * Method used to return an HashMap of attributes of an xml node
	 * @param nodeIn
	 * @return
	 */
	public HashMap getAttribs(Node nodeIn) {
		// Returns attribute name to value with names kept as written, not upper-cased; the listed
		// keys are URL-decoded and PASSWORD is decrypted.
		HashMap attribTable = new HashMap();
		NamedNodeMap attrs = nodeIn.getAttributes();
		int attrsLength = attrs.getLength();
		String key = null;
		String value = null;

		if (attrsLength > 0) {
			Node attr;
			for (int j = 0; j < attrsLength; j++) {
				attr = attrs.item(j);
				key =
					attr
							.getNodeName();
				// Interned so the == chain below matches the literal key names.
				key = key.intern();
				value = attr.getNodeValue();

				// Keys outside this list, such as NAME or TYPE, are stored without decoding.
				if (key == "PARENT"
						|| key == "SOURCE_PARENT"
						|| key == "PARENT2"
						|| key == "DELIMITER"
						|| key == "FILLCHAR"
						|| key == "VALUE"
						|| key == "RESET_VALUE"
						|| key == "START_VALUE"
						|| key == "SUBSTRING"
						|| key == "SUB"
						|| key == "REPLACE"
						|| key == "MASK"
						|| key == "ERROR_TYPE"
						|| key == "PATTERN"
						|| key == "TIMEZONE"
						|| key == "BIT_MAP"
						|| key == "FIELD_NAMES"
						|| key == "COMMENT"
						|| key == "CODES") {
					// these values are stored URL encoded

					if (value != null)
						try {
							value = URLDecoder.decode(value,"UTF-8");
							if(key.equals("SUBSTRING") && (value.indexOf(31) == -1))
							{
								value = TextUtil.replaceForAttribs(value);
							}
						} catch (Exception e) {
							Log.debug(getWfKey(), getClass(), "Exception decoding constant value." + value);
							if(statusContainer !=null) 
                            {
                                statusContainer.addProcessingError(LocalizedText.encodeKey("DECODE_CONST_EXCEPTION_")+value + ":");
                                wfSession.setProcessingFailure(true);
                            }
							e.printStackTrace();
						}

				}
				// decrypting the password that is already encrypted
				else if (key.equals("PASSWORD")) {
					if (value != null && value.length() > 0) {
						// The decrypted text is used only when Crypt reports no errors; otherwise
						// the attribute keeps its stored value.
						String decrypValue = cryptPlug.decrypt(value, CRYPTKEY);
						if (cryptPlug.getErrorMessages().size() == 0) {
							value = decrypValue;

						}
					}
				}
				// In server mode COMMENT attributes are left out of the returned map.
				if(!(BridgeGateController.getInstance().isServerMode() && key == "COMMENT")){
					attribTable.put(key, value.intern());
				}
			}

		}
		return attribTable;
	}
	
	
	public Loop getBody(){
		return body;
	}
	
	/**
	 * Collects one upper-cased attribute map for each direct non-LOOP child that has attributes,
	 * without any decoding.
	 */
	public ArrayList getFields(Node node,HashMap loopAttribMap){
	  ArrayList fieldList = new ArrayList();
		NodeList nodes = node.getChildNodes();
		Node currNode;
		for (int i = 0; i < nodes.getLength(); i++) {
			currNode = nodes.item(i);
			if (currNode.getNodeType() == Node.ELEMENT_NODE) {
				String currNodeName = currNode.getNodeName();

				NamedNodeMap attrs = currNode.getAttributes();
				if (!"LOOP".equals(currNodeName)) {
					if (attrs.getLength() > 0) {
						HashMap attribTable = new HashMap();
						Node attr;
						for (int j = 0; j < attrs.getLength(); j++) {
							attr = attrs.item(j);
							attribTable.put( attr.getNodeName().toUpperCase().intern(), attr.getNodeValue().intern());
						}
						fieldList.add(attribTable);
					}
				}
			}

		}

		return fieldList;
	}
	/**
	 * This method returns the footerLoop which is used to represents the 
	 * trailer of the output file
	 * @return
	 */
	public Loop getFileFooterLoop(){
		return fileFooterLoop;
	}
	
	/**
	 * @return the fileHeaderLoop
	 */
	public Loop getFileHeaderLoop() {
		return fileHeaderLoop;
	}
	
	/**
	 * 
	 * @param relation
	 */
	public void preprocessHeaderLoop(Relation relation) {
		// Primes the shared loop processor with the same state processLoop injects and runs its
		// header preprocessing on fileHeaderLoop; the debug type is switched back to "body"
		// afterwards so later body runs carry that label.
		oblp.setRelationDebugType("header");
		oblp.setMasterVariableMap(masterVariableMap);
		oblp.setTemplateHeader(templateHeader);
		oblp.setStatusContainer(statusContainer);
		oblp.setDataAggregator(outDataAggregator);
		oblp.setWfSession(wfSession);
		oblp.setStatic(isStatic);
		oblp.init();
		// The session's last trading partner, when there is one, is handed over before
		// preprocessing.
		if(wfSession!=null && wfSession.getLastTradingPartnerInfo()!=null){
			oblp.setTpi(wfSession.getLastTradingPartnerInfo());
		}
		
		oblp.preprocessLoop(	relation,fileHeaderLoop);
		oblp.setRelationDebugType("body");
	}
	
	public void processLast(Relation trailerRelation) throws com.norsalor.bridgegate.BridgeGateException{
			// When the template has not been parsed yet this call only parses it; output happens
			// only when the body is marked to run last and has fields.
			if(docParsed==false) {readTemplate(false);}
			else if (body.isProcessLast() && (body.getFieldList().isEmpty() == false)) { 
				// The aggregate buffer is reset and the processor primed again because both were
				// last used for body relations.
				outDataAggregator.resetAggregateSB();
				oblp.setRelation(trailerRelation);
				oblp.setMasterVariableMap(masterVariableMap);
				oblp.setTemplateHeader(templateHeader);
				oblp.setStatusContainer(statusContainer);
				oblp.setDataAggregator(outDataAggregator);
				oblp.setWfSession(wfSession);
				oblp.setStatic(isStatic);
				oblp.init();
				// Runs the body loop once against the trailer relation, for templates whose body
				// is marked to run last.
				oblp.processLast(body,true);
			}
	} 
	/**
	 * 
	 * @param headerRelation
	 * @param trailerRelation
	 * @throws com.norsalor.bridgegate.BridgeGateException
	 */
	public void processHeaderRelation(Relation headerRelation,Relation trailerRelation) throws com.norsalor.bridgegate.BridgeGateException{
		// As in processLast, an unparsed template is only read here and no header is written.
		if(docParsed==false) 
		{
			readTemplate(false);
		}
		else
		{
			try
			{
				
				// An empty header loop writes nothing.
				if (!fileHeaderLoop.getFieldList().isEmpty())
				{
					outDataAggregator.resetAggregateSB();
					outDataAggregator.setHeader(true);
					isHeader_Trailer = true;
					String loopFileType = fileHeaderLoop.getFileType();
					String loopType = fileHeaderLoop.getType();
					// The header is written when there is header data, when the loop's file type
					// is STATIC, or when the loop has no TYPE and so needs no relation.
					if (	(headerRelation != null && !headerRelation.isEmpty())
						||
							(loopFileType != null && loopFileType.equals("STATIC"))
							||
							loopType == null) 
					{
						oblp.resetRecordNumbers();
						
						// The trailer is attached under the header relation so the header loop can
						// refer to it, and it is removed again after processing. Without a
						// header relation the trailer is not attached.
						if (headerRelation != null && trailerRelation != null && trailerRelation.getType() != null) {
							if(trailerRelation.getRelationMap().containsKey(headerRelation.getType())){
								trailerRelation.remove(trailerRelation, headerRelation.getType());
							}
							ArrayList trailerList = new ArrayList();
							trailerList.add(trailerRelation);
							headerRelation.put(trailerRelation.getType(), trailerList);
						}
						
						// attach the EDI validation errors for a 997 template
						if(templateHeader.get("is997") != null)
						{
							// When the header has no EDIVALERRS child, it is detached from its
							// parent and the session's whole error relation is added; otherwise
							// only the functional-group errors are replaced under the existing
							// child.
							if(headerRelation.getChildByTypePatiently("EDIVALERRS")== null)
							{
								headerRelation.setParentType("NONE");
								headerRelation.setParentRelation(null);
								headerRelation.addRelation(wfSession.getEdiErrorContainer().getRelation(wfSession));
							}
							else
							{
								Relation headerEDIErrorRelation = headerRelation.getChildByTypeEager("EDIVALERRS");
								headerEDIErrorRelation.put("FNCT_GRP_VAL_ERR", wfSession.getEdiErrorContainer().getRelation(wfSession).getChildByTypeEager("FNCT_GRP_VAL_ERR"));							
							}
						}
						
						processLoop(headerRelation,fileHeaderLoop);
						
						// Undoes the attachment above so the trailer is not left under the header
						// for later processing.
						if (headerRelation != null && trailerRelation != null && trailerRelation.getType() != null && headerRelation.getRelationMap().containsKey(trailerRelation.getType())) {
							headerRelation.remove(headerRelation, trailerRelation.getType());
						}
						// Collects the header's aggregated output once the loop has run.
						outDataAggregator.getAggregateData();
					}
				}
			} finally{
				// Cleared in finally so a failure in the header step does not leave
				// setDataAggregatorFileName treating body relations as header or trailer.
				isHeader_Trailer = false;
			}
		}
	}
	
	/**
	 * @param attrs
	 * @param loop
	 * @return
	 */
	public Loop getLoopAttribMap(NamedNodeMap attrs, Loop loop){
		// Copies only TYPE, ELEMENT_NAME (upper-cased) and FILETYPE onto the given loop and
		// returns that same loop.
		if (attrs.getLength() > 0) {

			for (int j = 0; j < attrs.getLength(); j++) {
				Node attr = attrs.item(j);
				String attrName = attr.getNodeName();
				if (attrName.equals("TYPE")) {
					loop.setType(attr.getNodeValue());
				} else if (attrName.equals("ELEMENT_NAME")) {
					loop.setElementName((attr.getNodeValue()).toUpperCase());
				} else if (attrName.equals("FILETYPE")) {
					loop.setFileType(attr.getNodeValue());
				}
			}
		}
		return loop;
	}
	/**
	 * 
	 * @return
	 */
	public HashMap getLoopMap() {
		return loopMap;
	}
	/**
	 * @return the masterVariableMap
	 */
	public HashMap getMasterVariableMap() {
		return masterVariableMap;
	}
	
	/**
	 * @return the data aggregator of this parser
	 */
	public OutDataAggregator getOutDataAggregator(){
		return outDataAggregator;
	}
	
	/**
	 * Used for filling a plugin from its xml node
	 * @param node
	 * @param newPlugin
	 */
	public Plugin getPluginMap(Node node,Plugin newPlugin) {
		// ARG children are split by ARGTYPE into in and out lists. Any exception, for example an
		// ARG without ARGTYPE, is printed and leaves the plugin without class, path and field
		// lists, since those are set after the loop.
		try {
			HashMap tempAttribs = getAttribs(node);
			String className = (String) tempAttribs.get("CLASS");
			String pluginPath = (String) tempAttribs.get("PATH");
						
			ArrayList inFieldList = new ArrayList();
			ArrayList outFieldList = new ArrayList();
			NodeList nodes = node.getChildNodes();
			Node currNode;
			for (int i = 0; i < nodes.getLength(); i++) {
				currNode = nodes.item(i);
				if (currNode.getNodeType() == Node.ELEMENT_NODE) {
					String currNodeName = currNode.getNodeName();
					if (currNodeName.equals("ARG")) {
						HashMap argAttribs = getAttribs(currNode);
						String argType = (String) argAttribs.get("ARGTYPE");
						if (argType.equals("IN"))
							inFieldList.add(new Field(argAttribs));
						else
							outFieldList.add(new Field(argAttribs));
					}
				}
			}

			newPlugin.setClassName(className);
			newPlugin.setPluginPath(pluginPath);
			newPlugin.setInboundFieldList(inFieldList);
			newPlugin.setOutboundFieldList(outFieldList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newPlugin;
	}
	
	public CustomDBField getCustomDBField(Node node){
		CustomDBField dbField = new CustomDBField();
		// Takes its own structure index here; parseBody's CUSTOM_FIELD branch then overwrites it
		// with the next one.
		dbField.structureIndex = structureIndex++;
		
		HashMap tempAttribs = getAttribs(node);
		dbField.setAttribs(tempAttribs);

		ArrayList inFieldList = new ArrayList();
		ArrayList outFieldList = new ArrayList();
		NodeList nodes = node.getChildNodes();
		Node currNode;
		for (int i = 0; i < nodes.getLength(); i++) {
			currNode = nodes.item(i);
			if (currNode.getNodeType() == Node.ELEMENT_NODE) {
				String currNodeName = currNode.getNodeName();
				if (currNodeName.equals("ARG")) {
					HashMap argAttribs = getAttribs(currNode);
					String argType = (String) argAttribs.get("ARGTYPE");
					// Any ARGTYPE other than IN, including a missing one, makes an outbound
					// argument.
					if ("IN".equals(argType)) {						
						inFieldList.add(new Field(argAttribs));
					} else {
						outFieldList.add(new Field(argAttribs));
					}
				} else if (currNodeName.equals("CONNECTION")){
					HashMap connectionAttribs = getAttribs(currNode);
					dbField.setConnectionAttribs(connectionAttribs);
				} else if (currNodeName.equals("QUERY")){
					HashMap queryAttribs = getAttribs(currNode);
					// Only the QUERY element's VALUE is kept, already URL-decoded by getAttribs.
					dbField.setQueryString((String) queryAttribs.get("VALUE"));
				} else if (currNodeName.equals("SEQUENCE")){
					HashMap sequenceAttribs = getAttribs(currNode);
					dbField.setSequenceAttribs(sequenceAttribs);
				}
			}
		}

		dbField.setInboundFieldList(inFieldList);
		dbField.setOutboundFieldList(outFieldList);

			return dbField;
	}


	/**
	 * @return
	 */
	public HashMap getTemplateHeader() {
		return templateHeader;
	}
	
	
	/**
	 * @return
	 */
	public HashMap getCustomTypes() {
		return customTypes;
	}

	
	/**
	 * @param mp
	 */
	public void setCustomTypes(HashMap mp) {
		customTypes = mp;
	}
	
	
	/**
	 * Method used for processing the file footer 
	 * @throws com.norsalor.bridgegate.BridgeGateException
	 */
	public void processTrailerRelation(Relation footerRelation) throws com.norsalor.bridgegate.BridgeGateException{
		// An unparsed template is only read here, and no trailer is written.
		if(docParsed==false) 
		{
			readTemplate(false);
		}
		else
		{
			try
			{
			if (!fileFooterLoop.getFieldList().isEmpty())
			{
				String loopFileType = fileFooterLoop.getFileType();
				ArrayList fieldList = fileFooterLoop.getFieldList();
				isHeader_Trailer = true;
				String loopType = fileFooterLoop.getType();
				
				// attach the EDI validation errors for a 997 template
				if(footerRelation != null && templateHeader.get("is997") != null)
				{
					// A null trailer relation skips this step, unlike the header step, and an
					// existing EDIVALERRS child is left as it is.
					if(footerRelation.getChildByTypePatiently("EDIVALERRS")== null)
					{
						footerRelation.setParentType("NONE");
						footerRelation.setParentRelation(null);
						footerRelation.addRelation(wfSession.getEdiErrorContainer().getRelation(wfSession));
					}
				}	
				
				// && binds tighter than ||, so the trailer runs when the relation has data and the
				// loop has fields, or when the loop is STATIC, or when it has no TYPE.
				if ( (footerRelation != null && (!footerRelation.isEmpty())) &&
					 (fieldList != null && fieldList.size()>0) ||
					(loopFileType!=null && loopFileType.equals("STATIC")) ||
					(loopType==null)){ 
					outDataAggregator.resetAggregateSB();
					// With no trailer data, trading partner errors are suppressed for this run and
					// switched back on right after it.
					if(footerRelation==null || footerRelation.isEmpty()){
						oblp.setReportTradingPartnerError(false);
					}
					Log.debug(getClass(), "Processing footerRelation... "+fileFooterLoop.toString(false));
					processLoop(footerRelation,fileFooterLoop);
					oblp.setReportTradingPartnerError(true);
					outDataAggregator.getAggregateData();
				}
			}
			} finally{
				isHeader_Trailer = false;
				// The processor's out-validator is closed in every case once the trailer step
				// ends.
				oblp.closeOutValidator();
			}
		}
	}
	
	/**
	 * @param args
	 */
	public static void main(String[] args) {
	}
	
	/**
	 * This method is uses for parsing the XML inside the <BODY></BODY> tag
	 * every line in the DOC and builds a list of objects which belong in the
	 * BUFFER
	 * @param node
	 * @param loop
	 */
	public Loop parseBody(Node node, Loop loop) {
		// Recursively turns the child elements of a BODY, FILE_HEADER, FILE_TRAILER, LOOP or
		// field-list node into items appended to loop's lists in document order, and returns the
		// same loop.
		NodeList nodes = node.getChildNodes();
		Node currNode;

		// The node's own attributes are applied to the loop before any child is read.
		loop.setAttribs(getAttribs(node));
		
		for (int i = 0; i < nodes.getLength(); i++) {
			currNode = nodes.item(i);
			if (currNode.getNodeType() == Node.ELEMENT_NODE) {
				String currNodeName = currNode.getNodeName();

				NamedNodeMap attrs = currNode.getAttributes();
				ArrayList bfl = loop.getFieldList();
				ArrayList loopAttribs = loop.getXMLAttributeList();
				if (currNodeName.equals("LOOP")) {
					// The child loop is built, linked to its parent and filled recursively before
					// it is appended, so its child-loop flag reflects its finished contents.
					Loop newLoop = this.buildLoop(currNode);
					newLoop.setParentLoop(loop);
					newLoop = parseBody(currNode, newLoop);
					newLoop.setHasChildLoops(newLoop.hastChildLoopRecursive());
					if( currentSection.equals("HEADER")){
						newLoop.isHeader = true;
					} else if ( currentSection.equals("TRAILER")){
						newLoop.isTrailer = true;
					}
					// an AK loop marks the template as a 997
					if(is997 == false){
						// Only the description prefix is tested, so "AK1 [020] ..." qualifies;
						// once set, the flag stops further checks.
						if(newLoop.description!=null && newLoop.description.startsWith("AK")){
							templateHeader.put("is997","true");
							is997 = true;
						}
					}

					bfl.add(newLoop);
				} else if (currNodeName.equals("FIELD")) {
					if (attrs.getLength() > 0) {
						HashMap attribTable = new HashMap();
						Node attr = null;
						String attribName = null;
						String attribValue = null;
						for (int j = 0; j < attrs.getLength(); j++) {
							attr = attrs.item(j);
							attribValue = attr.getNodeValue();
							// Names are trimmed and upper-cased, so templates may write attribute
							// names in any case.
							attribName = attr.getNodeName().trim().toUpperCase().intern();
							if (attribName.equals("PARENT")
								|| attribName.equals("SOURCE_PARENT")
								|| attribName.equals("VALUE")
								|| attribName.equals("FILLCHAR")
								|| attribName.equals("SUBSTRING")
								|| attribName.equals("SUB")
								|| attribName.equals("REPLACE")
								|| attribName.equals("MASK")
								|| attribName.equals("PATTERN")
								|| attribName.equals("TIMEZONE")
								|| attribName.equals("BY_PASS_VALIDATION_ALLOW_VALUES")
								|| attribName.equals("SHOULD_ALLOW_BY_PASS")
								|| attribName.equals("RANGE_VALUES"))
								try {
									attribValue =
										URLDecoder.decode(attribValue != null ? attribValue : "", "UTF-8");
									if (attribName.equals("SUBSTRING") && (attribValue.indexOf(31) == -1))
									{
										attribValue = TextUtil.replaceForAttribs(attribValue);
									}
								} catch (Exception e) {
									Log.debug(getWfKey(), getClass(), "Exception decoding constant value." + attribValue);
									if(statusContainer !=null) 
                                    {
                                        statusContainer.addProcessingError(LocalizedText.encodeKey("DECODE_CONST_EXCEPTION_")+attribValue + ":");
                                    }
									wfSession.setProcessingFailure(true);
									e.printStackTrace();
								}
							attribTable.put(attribName, attribValue.intern());
						}
						// Header FIELDTYPE defaults fill only the attributes the field lacks,
						// before the Field is built from the map.
						applyDefaults(attribTable);
						Field newField = new Field(attribTable);
						newField.structureIndex = structureIndex++;
						newField.setOutboundRecordName(loop.getDescription());
						String fieldType = newField.getFieldType();

						// A CONSTANT field with a repeat count of 0 and a LENGTH gets its repeat
						// set from the LENGTH text; every other field type gets a repeat of 1.
						if ("CONSTANT".equals(fieldType)) {
								int repeat = newField.getRepeat();
								String length = newField.getLength();
							if ((repeat == 0) && (length != null)) {
								newField.setRepeat(length);
							}
						}
						else {
							newField.setRepeat(1);
						}
						try {
							// Report fields that are not log fields are migrated, and log fields
							// are reconciled with data depots; errors are printed and parsing
							// continues.
							if (newField.getReportField() && ! newField.isLogField()) {
								migrateReportableFields(newField);
							}
							else if (newField.isLogField()) {
								reconcileDataDepots(newField);
							}
						}
						catch (BridgeGateException e) {
							e.printStackTrace();
						}
						newField.setParentLoop(loop);
						// FIELD items are stored through loop.setField instead of being appended
						// to the field list like DATA items.
						loop.setField(newField);

					}
				} else if (currNodeName.equals("DATA")) {
					
					// DATA elements become list items; unlike FIELD they also decode COMMENT, get
					// EDI element ids, nested attribute lists and code list edits, and are
					// registered in loopInfoMap.
					if (attrs.getLength() > 0) {
						HashMap attribTable = new HashMap();
						Node attr = null;
						String attribName = null;
						String attribValue = null;
						for (int j = 0; j < attrs.getLength(); j++) {
							attr = attrs.item(j);
							attribValue = attr.getNodeValue();
							attribName = attr.getNodeName().trim().toUpperCase().intern();
							if (attribName.equals("PARENT")
								|| attribName.equals("VALUE")
								|| attribName.equals("FILLCHAR")
								|| attribName.equals("SUBSTRING")
								|| attribName.equals("SUB")
								|| attribName.equals("REPLACE")
								|| attribName.equals("MASK")
								|| attribName.equals("PATTERN")
								|| attribName.equals("TIMEZONE")
								|| attribName.equals("BY_PASS_VALIDATION_ALLOW_VALUES")
								|| attribName.equals("SHOULD_ALLOW_BY_PASS")
								|| attribName.equals("COMMENT")
								|| attribName.equals("RANGE_VALUES"))
								try {
									attribValue =
										URLDecoder.decode(attribValue != null ? attribValue : "", "UTF-8");
									if (attribName.equals("SUBSTRING") && (attribValue.indexOf(31) == -1))
									{
										attribValue = TextUtil.replaceForAttribs(attribValue);
									}
								} catch (Exception e) {
									Log.debug(getWfKey(), getClass(), "Exception decoding constant value." + attribValue);
									if(statusContainer !=null) 
                                    {
                                        statusContainer.addProcessingError(LocalizedText.encodeKey("DECODE_CONST_EXCEPTION_")+attribValue + ":");
                                    }
									wfSession.setProcessingFailure(true);
									e.printStackTrace();
								}
							// In server mode the COMMENT attribute is not stored.
							if(!(BridgeGateController.getInstance().isServerMode() && attribName == "COMMENT")){
								attribTable.put(attribName, attribValue.intern());
							}
						}
						applyDefaults(attribTable);
						Field newField = new Field(attribTable);
						newField.structureIndex = structureIndex++;
						newField.setOutboundRecordName(loop.getDescription());
						newField.setParentLoop(loop);

						// Runs before the repeat rules so an old EDI template gets its element id
						// filled from the description.
						updateEDIProperties(newField);

						String fieldType = newField.getFieldType();

						if ("CONSTANT".equals(fieldType)) {
							int repeat = newField.getRepeat();
							String length = newField.getLength();
							if ((repeat == 0) && (length != null)) {
								newField.setRepeat(length);
							}
						}
						else { newField.setRepeat(1);}


						ArrayList fieldAttribs = newField.getAttributeList();
						NodeList fieldNodes = currNode.getChildNodes();

						// Child elements hold XML attribute definitions, where each child of
						// ATTRIBUTE_LIST becomes one attribute Field, and code list additions or
						// removals.
						for (int fldcount = 0; fldcount < fieldNodes.getLength(); fldcount++) {
							Node currFieldNode = fieldNodes.item(fldcount);
							if (currFieldNode.getNodeType() == Node.ELEMENT_NODE) {
								String currFieldNodeName = currFieldNode.getNodeName();
								if (currFieldNodeName.equals("ATTRIBUTE_LIST")) {

									NodeList xmlAttribNodes = currFieldNode.getChildNodes();
									for (int attribCount = 0; attribCount < xmlAttribNodes.getLength(); attribCount++) {
										Node innerNode = xmlAttribNodes.item(attribCount);
										if (innerNode.getNodeType() == Node.ELEMENT_NODE) {
											NamedNodeMap xmlattrs = innerNode.getAttributes();

											if (xmlattrs.getLength() > 0) {
												HashMap fieldAttribTable = new HashMap();
												for (int k = 0; k < xmlattrs.getLength(); k++) {
													Node xmlattr = xmlattrs.item(k);
													attribValue = xmlattr.getNodeValue();
													attribName = xmlattr.getNodeName().toUpperCase().intern();
													if (attribName.equals("PARENT")
														|| attribName.equals("SOURCE_PARENT")
														|| attribName.equals("VALUE")
														|| attribName.equals("FILLCHAR")
														|| attribName.equals("SUBSTRING")
														|| attribName.equals("SUB")
														|| attribName.equals("REPLACE")
														|| attribName.equals("MASK")
														|| attribName.equals("PATTERN")
														|| attribName.equals("BY_PASS_VALIDATION_ALLOW_VALUES")
														|| attribName.equals("SHOULD_ALLOW_BY_PASS")
														|| attribName.equals("RANGE_VALUES")
														|| attribName.equals("COMMENT"))
														try {
														attribValue =
																URLDecoder.decode(attribValue != null ? attribValue : "", "UTF-8");
														if (attribName.equals("SUBSTRING") && (attribValue.indexOf(31) == -1))
														{
															attribValue = TextUtil.replaceForAttribs(attribValue);
														}
														} catch (Exception e) {
															Log.debug(getWfKey(), getClass(), "Exception decoding constant value." + attribValue);
															if(statusContainer !=null) 
                                                            {
                                                                statusContainer.addProcessingError(LocalizedText.encodeKey("DECODE_CONST_EXCEPTION_")+attribValue + ":");
                                                            }
															wfSession.setProcessingFailure(true);
															e.printStackTrace();
															}
													

													if(!(BridgeGateController.getInstance().isServerMode() && 
															attribName == "COMMENT")){
														fieldAttribTable.put(attribName, attribValue.intern());
													}

												}
												Field attribField = new Field(fieldAttribTable);
												attribField.setOutboundRecordName(loop.getDescription());
												fieldAttribs.add(attribField);
											}

										}
									}
								} else if (currFieldNodeName.equals("CODELIST_ADD")) {
									HashMap attribs = getAttribs(currFieldNode);
									// CODES is URL-decoded by getAttribs before it is split.
									HashMap addList = parseCodeListAddString((String) attribs.get("CODES"));
									newField.setCodeListAdditions(addList);
								} else if (currFieldNodeName.equals("CODELIST_REMOVE")) {
									HashMap attribs = getAttribs(currFieldNode);
									ArrayList delList = parseCodeListRemoveString((String) attribs.get("CODES"));
									newField.setCodeListDeletions(delList);
								}

							}
						}
						try {
							// Unlike the FIELD branch, a report field here is migrated even when
							// it is also a log field.
							if (newField.getReportField()) {
								migrateReportableFields(newField);
							} else if (newField.isLogField()) {
								reconcileDataDepots(newField);
							}
						} catch (BridgeGateException e) {
							e.printStackTrace();
						}
						bfl.add(newField);
						// Registered so variables at any loop level can find the field.
						loopInfoMap.add(newField);

					}
		
				} else if (currNodeName.equals("COMMENT")) {
					// Comments are kept only outside server mode and when the parser was built to
					// load comments.
					if (!BridgeGateController.getInstance().isServerMode() && loadComments()) {
						HashMap fieldMap = getAttribs(currNode);
						CommentItem comment = new CommentItem(fieldMap);
						bfl.add(comment);
					}

				} else if (currNodeName.equals("CONDITION")) {
					// Handles both syntaxes: a nested CONDITIONLIST with IF and ELSE field lists,
					// and the attribute form where the condition is read from this element itself.
					ConditionalFields condFields = new ConditionalFields();
					condFields.structureIndex = structureIndex++;
					NodeList childNodes = currNode.getChildNodes();
					Node childNode = null;
					Loop tempLoop = null;
					boolean gotFieldList=false;
					for (int x = 0; x < childNodes.getLength(); x++) {
						childNode = childNodes.item(x);
						if (childNode != null && (childNode.getNodeType() == Node.ELEMENT_NODE)){

							/* 	This syntax to read both Conditions
								<CONDITION><CONDITIONLIST><CONDITION></CONDITION></CONDITIONLIST>
										...<IF_FIELDLIST />
										...<ELSE_FIELDLIST />
								</CONDITION>
							*/
							if (childNode.getNodeName().equals("CONDITIONLIST")){
								NodeList innerChildren = childNode.getChildNodes();
								for (int y=0;y<innerChildren.getLength();y++)
								{
									Node innerChild = innerChildren.item(y);

									// Each nested CONDITION element is parsed together with its
									// own nested conditions and set on the conditional block.
									if (innerChild.getNodeName().equals("CONDITION")) {
										condFields.setCondition( parseCondition(innerChild) );
									}
								}

							}

							// IF_FIELDLIST and ELSE_FIELDLIST are parsed into throwaway loops and
							// only their field lists are kept.
							if (childNode.getNodeName().equals("IF_FIELDLIST")){

								tempLoop = new Loop();
								tempLoop.structureIndex = structureIndex++;
								tempLoop = parseBody(childNode, tempLoop);
								condFields.setFieldList(tempLoop.getFieldList());
								gotFieldList=true;
							}
							else if (childNode.getNodeName().equals("ELSE_FIELDLIST")){

								tempLoop = new Loop();
								tempLoop.structureIndex = structureIndex++;
								tempLoop = parseBody(childNode, tempLoop);
								condFields.setElseFieldList(tempLoop.getFieldList());
								try {
									condFields.setElseFieldListName(childNode.getAttributes().getNamedItem("NAME").getNodeValue());
								} catch (Exception e){
									condFields.setElseFieldListName("");	// the else list has no NAME attribute
								}
							}
						}
					}
					// With no CONDITIONLIST the condition comes from the element's own attributes.
					if (condFields.getCondition()==null) {  

						/* This next block processes conditions given as attributes....	 
						<CONDITION NAME="xxxxxxx" PARENT="fff" RECORD_TYPE="aa" MAPNAME="bb" COMPARE="=="
						   VALUE="ccc"  >

						<CONDITION NAME="yyyyy" . .  . />

						<IF_FIELDLIST> ... </IF_FIELDLIST>
					 	</CONDITION>
						*/

						HashMap fullMap = getAttribs(currNode);
						HashMap liteMap = new HashMap();
						liteMap.put("NAME", fullMap.get("NAME"));
						liteMap.put("OPERATOR", fullMap.get("OPERATOR"));
						liteMap.put("CHILDOPERATOR", fullMap.get("CHILDOPERATOR"));
						liteMap.put("COMPARE", fullMap.get("COMPARE"));
						liteMap.put("COMPARE_ACTION_NOT", fullMap.get("COMPARE_ACTION_NOT"));
						liteMap.put("COMPARE_ACTION_IGNORECASE", fullMap.get("COMPARE_ACTION_IGNORECASE"));
						liteMap.put("COMPARE_ACTION_TRIM", fullMap.get("COMPARE_ACTION_TRIM"));
						// setAttributeMap builds a condition from all attributes; that condition
						// then becomes the only child of a second condition built from just the
						// name and comparison settings, so both syntaxes give a root with a child
						// list.
						condFields.setAttributeMap(fullMap);
						Condition fullCondition = condFields.getCondition();
						condFields.setAttributeMap(liteMap);
						condFields.getCondition().getConditionList().add(fullCondition);
					}
					if (gotFieldList==false) { // older conditions hold their fields directly instead of in an IF_FIELDLIST
						tempLoop = new Loop();
						tempLoop.structureIndex = structureIndex++;
						tempLoop = parseBody(currNode, tempLoop);
						condFields.setFieldList(tempLoop.getFieldList());
					}
					bfl.add(condFields);

				} else if (currNodeName.equals("TRACKING_REPORT_ITEM")) {
					HashMap fieldMap = getAttribs(currNode);
					String triType = (String) fieldMap.get("TYPE");
					String triDesc = (String) fieldMap.get("DESCRIPTION");
					String triName = (String) fieldMap.get("NAME");
					String triStmtType = (String) fieldMap.get("TRI_STMT_TYPE");
					String triReportName = (String) fieldMap.get("TRI_RPT_NAME");
					String triFlip = (String) fieldMap.get("ON_STATEMENT_ERROR_FLIP");
					String triUnique = (String) fieldMap.get("UNIQUE");
					// Fields come from DATA children through createTrackingReportItem; the
					// descriptive attributes are copied onto the item afterwards.
					TrackingReportItem tri = this.createTrackingReportItem(currNode);
					tri.structureIndex = structureIndex++;
					tri.setDescr( triDesc);
					tri.setName( triName);
					tri.setAction( triType);
					tri.setReportName( triReportName);
					tri.setStatementType( triStmtType);
					tri.setOnStatementErrorInsertUpdate( triFlip);
					tri.setUnique( triUnique);
					bfl.add(tri);

				} else if (currNodeName.equals("VARIABLE")) {
					HashMap fieldMap = getAttribs(currNode);
					VariableList varList = new VariableList();
					varList.structureIndex = structureIndex++;
					// A lone VARIABLE is wrapped in a one-element list that shares its structure
					// index, so it is handled like a VARIABLE_LIST.
					Variable variable = Variable.createVariable(fieldMap,"VARIABLE");
					variable.structureIndex = varList.structureIndex;
					varList.add(variable);
					bfl.add(varList);

				} else if (currNodeName.equals("VARIABLE_LIST")) {
					HashMap fieldMap = getAttribs(currNode);
					String variableType = (String) fieldMap.get("TYPE");
					String variableDesc = (String) fieldMap.get("DESCRIPTION");
					String variableName = (String) fieldMap.get("NAME");
					// The TYPE attribute decides whether the list is a variable collection; see
					// createVariableList.
					VariableList variableList = this.createVariableList(currNode, variableType);
					variableList.setDescription( variableDesc);
					variableList.setName( variableName);
					bfl.add(variableList);

				} else if (currNodeName.equals("PLUGIN")) {
					Plugin newPlugin = new Plugin();
					newPlugin.structureIndex = structureIndex++;

					HashMap fieldMap = getAttribs(currNode);
					String pluginDesc = (String) fieldMap.get("DESCRIPTION");
					String pluginName = (String) fieldMap.get("NAME");

					// getPluginMap returns the same plugin; after an error it is still appended,
					// without class or path.
					newPlugin = getPluginMap(currNode, newPlugin);
					newPlugin.setDescription( pluginDesc);
					newPlugin.setName( pluginName);
					bfl.add(newPlugin);

				}else if(currNodeName.equals("ACTION_ITEM")){
					OutboundActionItem action = new OutboundActionItem();
					action.structureIndex = structureIndex++;

					HashMap fieldMap = getAttribs(currNode);

					String type = (String) fieldMap.get("TYPE");
					String name = (String) fieldMap.get("NAME");
					String actionName = (String) fieldMap.get("OUTBOUND_ACTION_NAME");

					// Missing attributes leave the action's own values in place.
					if (actionName!=null) action.setActionName(actionName);
					if (type!=null) action.setActionType(type);
					if (name!=null) action.setName(name);

					bfl.add(action);

				} else if (currNodeName.equals("CUSTOM_FIELD")) {

					// getCustomDBField already assigned an index; this overwrites it with the next
					// one.
					CustomDBField dbField = this.getCustomDBField(currNode);
					dbField.structureIndex = structureIndex++;
					bfl.add(dbField);
				} else if (currNodeName.equals("ATTRIBUTE_LIST")) {
					Loop tempLoop = new Loop();
					tempLoop.structureIndex = structureIndex++;
					tempLoop = parseBody(currNode, tempLoop);
					// Attribute definitions go into the loop's XML attribute list rather than its
					// field list.
					loopAttribs.addAll(tempLoop.getFieldList());
				} else if (currNodeName.equals("SORTKEY")) {
					// The sort key uses the loop's file type; ORDER goes through Integer.decode,
					// so "0x0A" means 10 and a non-numeric value throws out of parseBody.
					SortKey sortKey = new SortKey(loop.getFileType());
					String attribValue = "";
					String attribName = "";
					Node attr = null;
					for (int j = 0; j < attrs.getLength(); j++) {
						attr = attrs.item(j);
						attribValue = attr.getNodeValue();
						attribName = attr.getNodeName().trim().toUpperCase().intern();
						if(attribName=="NAME"){
							sortKey.setMapName(attribValue);
						}else if(attribName=="TYPE"){
							sortKey.setRecordType(attribValue);
						}else if(attribName=="DATATYPE"){
							sortKey.setDataType(attribValue);
						}else if(attribName=="ORDER"){
							sortKey.setOrder(Integer.decode(attribValue));
						}
					}
					loop.getSortKeyList().add(sortKey);

				}else if(currNodeName.equals("EDIT_RULE")){
					// Edit rules are kept on the loop, not in its field list.
					loop.addRule(new EditRule(getAttribs(currNode)));
				}
			}
		}

		// Fills EDI position, segment and loop ids for old EDI templates, then registers the loop
		// so its values can be found at any level.
		this.updateEDIProperties(loop);
		loopInfoMap.add(loop);
		return loop;
	}
	
	/**
	 * @param currNode
	 * @return
	 */
	private Loop buildLoop(Node currNode){
		HashMap<String, String> attribs = null;
		Loop loop = null;
		attribs = getAttribs(currNode);
		// A FIELD_GROUP attribute with any value makes a FieldGroupLoop; every other node,
		// including BODY, gets a plain Loop.
		if(attribs!=null && attribs.containsKey("FIELD_GROUP")){
			loop = new FieldGroupLoop(attribs);
			loop.structureIndex = structureIndex++;
		} 
		if(loop==null){ // a plain loop when no field group loop was built
			loop = new Loop(attribs);
			loop.structureIndex = structureIndex++;
		}
		return loop;
	}
	public void updateEDIProperties(Loop newLoop){
		// Only templates flagged by checkForEDIOutboundValidationUpdates are touched, and only
		// blank values are filled.
		if (updateForEDIOutboundValidation) {
			if(newLoop instanceof FieldGroupLoop){
				FieldGroupLoop fieldGroup = (FieldGroupLoop)newLoop;
				if(fieldGroup.getElementId() == null || fieldGroup.getElementId().isEmpty())
				{
					// For a field group the element id comes from the description, so
					// "NM102-1035-..." gives "1035".
					fieldGroup.setElementId(getElementIdFromString(fieldGroup.getDescription()));
				}
			}else {
				// loops have to be tested for positionNumber, segmentId and loopId
				if (newLoop.getPositionNumber() == null || newLoop.getPositionNumber().length() == 0) {
					// For description "NM1 [2] -1000- NAME" the three calls give position "002",
					// segment "NM1" and loop id "1000".
					newLoop.setPositionNumber(getPositionNumberFromString(newLoop.getDescription()));
				}
				if (newLoop.getSegmentId() == null || newLoop.getSegmentId().isEmpty()) {
					newLoop.setSegmentId(getSegmentIdFromString(newLoop.getDescription()));
				}
				if (newLoop.getLoopId() == null || newLoop.getLoopId().isEmpty()) {
					newLoop.setLoopId(getLoopIdFromString(newLoop.getDescription()));
				}
			}
		}
	}
	
	private void updateEDIProperties(Field newField) {
		if (updateForEDIOutboundValidation) {
			// Same rule for a DATA field: a blank element id is taken from its description.
			if (newField.getElementID() == null || newField.getElementID().length() == 0) {
				newField.setElementID(getElementIdFromString(newField.getDescr()));
			}
		}
	}
	
	
	/** parseCodeListRemoveString
	 * @param theString
	 * @return
	 */
	public static ArrayList parseCodeListRemoveString(String theString) {
		// Codes "A" and "B" joined by the record separator give ["A","B"]; StringTokenizer skips
		// empty tokens, so doubled separators add nothing, and null gives an empty list.
		ArrayList retList = new ArrayList();
		// The string is split on the record separator. A single code without a separator
		// gives a list holding that code.
		if (theString != null) {
			StringTokenizer tokenizer = new StringTokenizer(theString, "\u001e");
			while (tokenizer.hasMoreTokens()) {
				String code = tokenizer.nextToken();
				retList.add(code);
			}
		} else {
			return retList;
		}
		return retList;
	}
	
	
	/** parseCodeListAddString
	 * @param theString
	 * @return
	 */
	public static HashMap parseCodeListAddString(String theString) {
		// Each code may carry a description after the unit separator: "A" US "Apple" RS "B" gives
		// {A=Apple, B=null}. A repeated code replaces the earlier description; null gives an empty
		// map.
		HashMap retMap = new HashMap();
		if (theString == null) {
			return retMap;
		}
		// A single pair is split without the tokenizer, so here an empty string yields one entry
		// with an empty code.
		if (!theString.contains("\u001e")) {
			String code = null;
			String desc = null;
			int descPos = theString.indexOf("\u001f");
			if (descPos > -1) {
				code = theString.substring(0, descPos);
				desc = theString.substring(descPos + 1);
			} else {
				code = theString;
				desc = null;
			}
			retMap.put(code, desc);
		} else {
			StringTokenizer tokenizer = new StringTokenizer(theString, "\u001e");
			while (tokenizer.hasMoreTokens()) {
				String codeDescPair = tokenizer.nextToken();
				String code = null;
				String desc = null;
				int descPos = codeDescPair.indexOf("\u001f");
				if (descPos > -1) {
					code = codeDescPair.substring(0, descPos);
					desc = codeDescPair.substring(descPos + 1);
				} else {
					code = codeDescPair;
					desc = null;
				}
				retMap.put(code, desc);
			}
		}
		return retMap;
	}
	
	
	/** Parses a condition node with its nested <CONDITION> children
	 * @param inCondNode
	 * @return
	 */
	public Condition parseCondition(Node inCondNode) {
		// Builds the condition from its attributes and appends each nested CONDITION child
		// recursively, in document order.
		Condition condition = new Condition( getAttribs(inCondNode));
		condition.structureIndex = structureIndex++;
		NodeList childNodes = inCondNode.getChildNodes();
		Node currNode;
		for (int i = 0; i < childNodes.getLength(); i++) {
			currNode = childNodes.item(i);
			if (currNode.getNodeType() == Node.ELEMENT_NODE) {
				String currNodeName = currNode.getNodeName();
				if (currNodeName.equals("CONDITION")) {
					condition.getConditionList().add(this.parseCondition(currNode));
				}
			}
		}
		return condition;
	}	


	
	/**
	 * Transforms a relation based on the body of the template.
	 * 
	 * @param relation
	 */
	public String parseRelation(Relation relation) throws BridgeGateException{
		// Returns an empty string when the body is marked to run last, since processLast handles
		// it, and otherwise whatever processLoop returns, which is null.
		String tempString = "";
		if(docParsed==false) 
		{
			readTemplate(false);
		}
		// Read again because readTemplate may just have replaced the header.
		fileType = (String) templateHeader.get("FILETYPE");

		if (body.isProcessLast() == false) {
			tempString = processLoop(relation,this.body);
		}
		
		// Records go to the data depot after each relation, even when the body was deferred.
		DataDepotPersister.getInstance().writeRecord(wfSession.getTransaction().getTransactionId(),false,getOutboundId());
		
		return tempString;
	}
	
	
	/**
	 * This method is used for processing the loop.
	 * @param relation
	 * @return
	 */
	public String processLoop(Relation relation,Loop loop) throws com.norsalor.bridgegate.BridgeGateException{ 

		// A debugging session can stop the run before and after translation by returning STOP,
		// which surfaces as a DEBUG_STOP exception.
		if (wfSession.getTestingSession() != null) {
			if (wfSession.getTestingSession().notify(this, TestingEvent.PRE_TRANSLATE_EXECUTION, "PRE") == TestingSession.STOP)
				throw new BridgeGateException("DEBUG_STOP");  
		}
		// The same processor serves header, body and trailer, so every piece of shared state is
		// injected again before each run.
		oblp.setRelation(relation);
		oblp.setMasterVariableMap(masterVariableMap);
		oblp.setTemplateHeader(templateHeader);
		oblp.setStatusContainer(statusContainer);
		oblp.setDataAggregator(outDataAggregator);
		oblp.setWfSession(wfSession);
		oblp.setStatic(isStatic);
		oblp.setLargeTranslateOption(largeTranslateOption);
		loopInfoMap.clearEndedLoopFlagFromLoopInfoForClearingRelation();		// Special handling for Recursive parallel processing -- cleared flag to avoid early clearing
		oblp.setLoopInfoForClearingRelationContainer(loopInfoMap);				// container to reset ended flag to true at end of all its children loop are completed
		oblp.init();

		// For HL7 output the template's delimiters are published as session variables unless
		// inbound delimiters override them; the encoding characters join group separator,
		// repetition, escape and subcomponent in that order, so "^", "~", "\", "&" give "^~\&".
		if("HL7".equals(oblp.getDataAggregator().getDataType().getDataTypeString())){
			if(!"TRUE".equalsIgnoreCase((String)templateHeader.get("OVERRIDE_WITH_INBOUND_DEL"))){
			wfSession.putSessionVar(wfItemId, "IN_FIELD_DELIMITER", (String)templateHeader.get("DELIMITER"));
			StringBuffer delimString = new StringBuffer();
			delimString.append((String)templateHeader.get("GROUP_SEPARATOR"));
			delimString.append(((String)templateHeader.get("REPETITION_DELIMITER")));
			delimString.append(((String)templateHeader.get("ESCAPE_CHARACTER")));
			delimString.append(((String)templateHeader.get("SUBCOMPONENT_DELIMITER")));
			wfSession.getSessionVarMap(wfItemId).put("HL7_ENCODING_CHARACTERS", delimString.toString());
			}
		}
		if("EDI".equals(oblp.getDataAggregator().getDataType().getDataTypeString())){
			// EDI output publishes its version and transaction set type as session variables for
			// this work item.
			wfSession.putSessionVar(wfItemId, "OUT_EDI_VERSION", templateHeader.get("FILETYPE_VERSION"));
			wfSession.putSessionVar(wfItemId, "OUT_TRANS_SET", templateHeader.get("TXN_SET_TYPE"));
		}

		if(Log.isDebug(getClass())) Log.debug(getClass(), () -> "Processing Loop... "+loop.toString(false) + " Outer Relation="+relation.hashCode());
		oblp.processLoop(relation,loop,true,rootLSV);
		try{
			if(Log.isDebug(getClass())) Log.debug(getClass(),() ->  "Processing Loop...  "+loop.toString(false) + "Exiting Rec Num="+relation.getRecordNumber());
		}catch(Exception e){
			Log.debug(getClass(),e.toString());
		}
		// For a 997 template each finished body run marks the body as completed.
		if(getTemplateHeader().get("is997") != null){
			setHas997BodyCompleted(true);
		}
		// Custom DB result sets are released after each run.
		oblp.clearCustomDBResultSets();	
		oblp.setRelation(null); // to help with the Garbage collector
		Log.debug(getWfKey(), getClass(), () ->  "PROCESS " + oblp.getLoopCount() + " LOOPS");
		if (wfSession.getTestingSession() != null) {
			if (wfSession.getTestingSession().notify(this, TestingEvent.POST_TRANSLATE_EXECUTION, "POST") == TestingSession.STOP)
				throw new BridgeGateException("DEBUG_STOP");
		}
		return null;
	}
	/**
	  *
	  * @throws IOException
	  * Reads the given file into a local buffer
	  */
	public void updateFileContentBuffer(String templateFile) throws IOException {
		try (FileInputStream fs = new FileInputStream(templateFile);) {
			byte[] byteBuffer = new byte[2048];
			int n;
			StringBuilder buff = new StringBuilder();
			while ((n = fs.read(byteBuffer)) != -1) {
				buff.append(new String(byteBuffer, 0, n));
				byteBuffer = new byte[2048];
			}
		}
	}
	/**
	 * This method is used to read the template
	 * check for any updates to it or into it
	 */
	public void readTemplate(boolean cache) {
		// All parse targets are recreated first, so a re-read never mixes with an earlier parse.
		body = new Loop();
		templateHeader = new LinkedHashMap();
		fileHeaderLoop = new Loop();
		fileFooterLoop = new Loop();
		masterVariableMap = new HashMap();
		loopMap = new HashMap();
		Document xmldoc=null;
		
		try {
			if (templateFile != null && templateFile.length() > 0) {
				// Bytes come from the shared cache; a missing or empty result is treated as a
				// missing file, which is only logged.
				byte[] templateDataStr = templateFileCache.get(templateFile);
				if (templateDataStr != null && templateDataStr.length != 0) {
					try(ByteArrayReader templateData = new ByteArrayReader(templateDataStr)) {
						xmldoc = DOM.parse(templateData);
						// Walking the DOM fills templateHeader, the body and the header and
						// trailer loops.
						saveDOMTree(xmldoc, "Doc", null);
						
							docParsed = true;
							// The freshly parsed header replaces any cached copy under the same
							// key.
							templateHeaderCache.put(templateFile, this.getTemplateHeader());
					}
				} else {
					throw new FileNotFoundException("Template file not found: " + templateFile);
				}
			}
			outboundId = getOutboundTemplate().getOutboundId();
			String buildStr = (String) templateHeader.get("BUILD");
			// A missing BUILD or the literal "######" marks the template as old.
			if (buildStr != null && !buildStr.equals("######")) {
				int buildInt = 0; 
				// An unparsable build leaves buildInt at 0, which then turns on saveTemplate and,
				// when the text starts with "0", isOldTemplate.
				try{
					Integer buildValue = Integer.valueOf(buildStr);
					buildInt = buildValue.intValue();
				}catch(Throwable th){}
				// BUILD "061015" parses to 61015, below 70320 with a leading zero, so the template
				// is old; it is also below 120904, so the upgraded template is saved back at the
				// end.
				if (buildInt < 70320 && buildStr.startsWith("0")) {	isOldTemplate = true; }
				if (buildInt < 120904) {
					saveTemplate = true;
				}
			} else {
				isOldTemplate = true;
			}
			String inTemplateName =(String) templateHeader.get("DEPENDENCIES"); 
			if (inTemplateName != null) {
				// When a comma sits past the second character the last character is cut, so
				// "INV_IN," becomes "INV_IN".
				int ix = inTemplateName.lastIndexOf(',');
				if (ix > 1) {
					inTemplateName = inTemplateName.substring(0, inTemplateName.length() -1);
				}
				String outLocation = outboundTemplate.getTemplateLocation();
				
				// The inbound template is looked for in the account folder, the part before the
				// first slash: location "acme/out" with "INV_IN" gives "acme/INV_IN.xml", and a
				// location without a slash is used whole.
				int idx1 = outLocation.indexOf("/");
				if (idx1 == -1) {
					inTemplateName = outLocation + "/" + inTemplateName + ".xml";
				}else {
					String accountName = outLocation.substring(0,idx1);
					inTemplateName = accountName + "/" + inTemplateName + ".xml";
				}
								
				// A cached inbound parser is reused; otherwise a new one reads the inbound
				// template itself.
				itp = TemplateXMLParser.getInputTemplateXMLParser(inTemplateName);
				Map inTempHdr = null;
				if (itp == null) {
					itp = new InputTemplateXMLParser();
					itp.readTemplate(new Record(), new HashMap(), inTemplateName, new HashMap(),new HashMap(),true);
				} 
				inTempHdr = itp.getTemplateHeader();
				if (inTempHdr != null) {
					inboundFileType = (String) inTempHdr.get("FILETYPE");
					if ("XML"==inboundFileType)
					{
						isInboundXML = true;
					} else if ("HL7"==inboundFileType) 
					{
						isInboundHL7 = true;
					}
				}
				// Parents are rewritten for old templates, and for XML inbound templates that will
				// be saved back.
				if (isOldTemplate || (isInboundXML && saveTemplate)) {
					fixParents(inTempHdr);
				}
				fileType = (String) templateHeader.get("FILETYPE");
				// Each of the three sections is linked to its sources in the inbound body, then
				// the trading partner key fields are.
				populateInboundMappingRecords(fileHeaderLoop, itp.getBody());
				populateInboundMappingRecords(body, itp.getBody());
				populateInboundMappingRecords(fileFooterLoop, itp.getBody());
				//populate inbound mapping records for TRADING_PARTNER keyfield
				populateInboundMappingForTradingPartnerKeys();
			}else {
				// Without a dependency an empty inbound parser is used, so lookups run against an
				// empty body; XML output still marks every field as found.
				itp = new InputTemplateXMLParser();
				populateInboundMappingRecords(fileHeaderLoop, itp.getBody());
				populateInboundMappingRecords(body, itp.getBody());
				populateInboundMappingRecords(fileFooterLoop, itp.getBody());
				//populate inbound mapping records for TRADING_PARTNER keyfield
				populateInboundMappingForTradingPartnerKeys();
			} 	
		} catch (FileNotFoundException fe) {
			// A missing file is only logged; the parser stays unparsed and the save step below
			// still runs.
			Log.debug(getWfKey(), getClass(), "Template file not found: " + templateFile, fe);
		} catch (Exception e) {
			Log.debug(getWfKey(), getClass(), "Error in readTemplate.");
			Log.error(getWfKey(), getClass(), e.getMessage(),e);
			String err = "";
			if(e.getMessage()!=null) err = e.getMessage();
			// Other errors are added to the status container and fail the session, when a
			// container is set.
			if(statusContainer !=null) 
            {
                statusContainer.addProcessingError(LocalizedText.encodeKey("ERR_IN_READTEM_")+err);
                wfSession.setProcessingFailure(true);
            }
		}

		try {
			// Reportable fields and the upgraded template are saved after parsing; any failure is
			// logged and swallowed.
			if(saveReportableFields) saveReportableFields();
			if(saveTemplate){
				OutboundTemplateMaintenance outMaint = new OutboundTemplateMaintenance();
				outMaint.initFromOTXMLParser(this);
				// Saved under the same location and file name it was read from.
				outMaint.setFileName(outboundTemplate.getTemplateLocation() + "/" + outboundTemplate.getTemplateFileName());
				outMaint.saveTemplate();
			}
		}catch(Throwable th){
			Log.error(getWfKey(), getClass(),"Unable to save template.");
		}
	}

	/**
	 * This method is used to populate the inbound mapping records for fields used for trading partner.
	 * 
	 */
	private void populateInboundMappingForTradingPartnerKeys() {
		// Runs only when the header lists trading partner fields and the session has an account.
		ArrayList<?> tpKeyList = (ArrayList) templateHeader.get("TRADING_PARTNER_FIELDS");
		if (tpKeyList != null && 
			wfSession != null && 
			wfSession.getAccount() != null) {
			
			Field field = null;
			Iterator<?> itr = tpKeyList.iterator();
			while(itr.hasNext()) {
				field = (Field) itr.next();
				populateInboundMappingRecordsForField(field, this.itp.getBody());
			}
		}
	}

	/**This method is used to populate the inboundRecords from the template 
	 * 
	 * @param loop
	 * @param inboundRec
	 */
	private void populateInboundMappingRecords(Loop loop,Record inboundRec) {
		// Finds the inbound record that feeds this loop, stores it on the loop, and maps every
		// field inside the loop against that record.
		String recType = null;
		Record currentInnerRec = inboundRec;
		List<Record> recordList = new ArrayList<Record>();
		// Candidates are the given record and then, when different, the inbound body as fallback.
		recordList.add(inboundRec);
		if (inboundRec != this.itp.getBody()) {
			recordList.add(this.itp.getBody());
		}
		for (Record candidateRec : recordList) { 
			currentInnerRec = candidateRec;
			Record previousInnerRec = null;
			// Only loops with a source name are located; for others the loop below leaves
			// currentInnerRec at the last candidate, the inbound body.
			ArrayList recTypeList = RelationUtil.getParentList(loop.getParentString(), loop.getLoopSourceName());
			if (loop.getLoopSourceName() != null && !loop.getLoopSourceName().trim().equals("")) {
				boolean found  = false;
				for (Iterator rTypeItr = recTypeList.iterator();rTypeItr.hasNext();){
					recType = (String)rTypeItr.next();
					// NONE entries are skipped. After a miss currentInnerRec becomes null and
					// later entries are skipped, so only the first other entry is tried against
					// each candidate, unless a repeating field of that name in the previous record
					// counts as a hit.
					if (recType.equals("NONE")) continue;
					if (currentInnerRec == null)  continue;
					previousInnerRec = currentInnerRec;
					currentInnerRec = currentInnerRec.getRecordByType(recType);
					if (currentInnerRec != null) {
						found  = true;
						break;
					} else {
						if (checkIfMappingFoundInRepeatingField(previousInnerRec,recType)) {
							found  = true;
							currentInnerRec = previousInnerRec;
							break;
						}
						continue;
					}
				}
				if (!found) {
					Log.debug(getClass(), "Inbound Record Not found for recordType " +  recType );
					continue;
				} else {
					// The first candidate that resolves becomes the loop's inbound mapping record
					// and ends the search.
					loop.setInboundMappingRecord(currentInnerRec);
					break;
				}				
			} 
		}
		// When the last candidate failed, the fields fall back to the inbound body.
		if (currentInnerRec == null ) { 	currentInnerRec = this.itp.getBody();}
		//Now Get all the fields of the loop
		populateInboundMappingRecordsForFieldList(loop.getFieldList(), currentInnerRec, recType);
		populateInboundMappingRecordsForFieldList(loop.getAttributeList(), currentInnerRec, recType);
		if (loop.getField() != null){
			populateInboundMappingRecordsForField(loop.getField(), currentInnerRec);
		}
		populateInboundMappingRecordsForLoopOverValue(loop,currentInnerRec);					
	}
	
	
	private void populateInboundMappingRecordsForLoopOverValue(Loop loop,Record innerRec) {
		// Only RECORD_LOOP_CONTROL loops get a synthetic field built from their source type,
		// parent and name, so the value they loop over is mapped like any other field and stored
		// on the loop.
		if (loop.getType() == "RECORD_LOOP_CONTROL"){
			Field tempField = new Field();
			tempField.setParent(loop.getSourceTypeParent());
			tempField.setWfItemLocation(loop.getWfItemLocation());
			tempField.setParentLoop(loop);
			tempField.setRecordType(loop.getSourceType());
			tempField.setMapName(loop.getLoopSourceName());
			loop.setFieldForLoopOverValue(tempField);
			this.populateInboundMappingRecordsForField(tempField,innerRec);
		}
	}
	
	/**
	 * Thie method check's if the field mapping is found in the innerRecord
	 * List for deciding on a repeating Field
	 * @param previousInnerRec
	 * @param recType
	 * @return
	 */
	private boolean checkIfMappingFoundInRepeatingField(Record previousInnerRec, String recType) {
		boolean found = false;
		// The record type is looked up as a map name in the previous record, so a repeating field
		// or field group of that name counts as the loop's source.
		TemplateItem templateItem = previousInnerRec.getChildByMapName(recType);				
		if (templateItem == null) {
			found = false;
		}
		if (templateItem instanceof Field) {
			found = ((Field)templateItem).isRepeatingField();
		} else if (templateItem instanceof FieldGroup){
			found = ((FieldGroup)templateItem).isRepeatingField();
		}
		return found;
	}
	/**This method is used to populate the inbound recrods for the record passed to it
	 * 
	 * @param fieldList
	 * @param innerRec
	 * @param recType
	 */
	private void populateInboundMappingRecordsForFieldList (ArrayList fieldList, Record innerRec,String recType){
		// A null record maps nothing; each item type goes to the overload that knows its inner
		// fields.
		if (innerRec == null) return;
		if (fieldList != null) {
			for (Iterator itr = fieldList.iterator();itr.hasNext();){
				Object tmpObj =  itr.next();
				if ( tmpObj instanceof Loop){
					populateInboundMappingRecords((Loop)tmpObj, innerRec);

				} else if (tmpObj instanceof ConditionalFields) {
					ConditionalFields conditionalFields = (ConditionalFields)tmpObj;
					populateInboundMappingRecordsForField(conditionalFields.getCondition(), innerRec);
					populateInboundMappingRecordsForFieldList(conditionalFields.getFieldList(), innerRec, recType);
					populateInboundMappingRecordsForFieldList(conditionalFields.getElseFieldList(), innerRec, recType);
				} else if ( tmpObj instanceof Field) {
					populateInboundMappingRecordsForField((Field)tmpObj, innerRec);
				} else if ( tmpObj instanceof TrackingReportItem){
					populateInboundMappingRecordsForTrackingReportItem((TrackingReportItem)tmpObj,innerRec);
				} else if (tmpObj instanceof Variable){
					populateInboundMappingRecordsForField(((Variable)tmpObj).getField(), innerRec);
				} else if (tmpObj instanceof VariableList){
					populateInboundMappingRecordsForVariableList((VariableList)tmpObj,innerRec);
				}else if (tmpObj instanceof VariableCollection){
					populateInboundMappingRecordsForField((VariableCollection)tmpObj, innerRec);
				}else if ( tmpObj instanceof Plugin){
					populateInboundMappingRecordsForField((Plugin)tmpObj,innerRec );
				}else if ( tmpObj instanceof CustomDBField){
					populateInboundMappingRecordsForFieldList(((CustomDBField)tmpObj).getInboundFieldList(), innerRec, recType);
				}

			}
		}
	}
	
	/** Populates the inbound mapping of the fields of a condition against the inbound template body
	 * 
	 * @param condition
	 */
	public void populateInboundMappingRecordsForField(Condition condition) {
		// Maps against the inbound body, passing null when no inbound parser exists yet.
		populateInboundMappingRecordsForField(condition, itp == null ? null : itp.getBody());
	}
	
	private void populateInboundMappingRecordsForField(Condition condition,Record innerRec) {
		if (condition != null ){
			// Nested conditions are mapped first, then both value fields unless they are
			// constants.
			if (condition.getConditionList().size()>0){
				for (Iterator itr = condition.getConditionList().iterator();itr.hasNext();) {
					Condition nextCondition = (Condition)itr.next();
					this.populateInboundMappingRecordsForField(nextCondition,innerRec);
				}
			}
			
			// populate mapping for valuefield1 -- usual processing rules for inbound field mapping
			if (condition.getValueField1() != null && condition.getValueField1().getRecordType() != null && 
				!condition.getValueField1().getRecordType().equals("CONSTANT") ){
				populateInboundMappingRecordsForConditionValueField(condition,condition.getValueField1(),innerRec,1);
			} 
			
			// populate mapping for valuefield2 -- usual processing rules for inbound field mapping
			if (condition.getValueField2() != null && condition.getValueField2().getRecordType() != null && 
				!condition.getValueField2().getRecordType().equals("CONSTANT") ){
				populateInboundMappingRecordsForConditionValueField(condition,condition.getValueField2(),innerRec,2);
			}

		}
	
	}
		
	private void populateInboundMappingRecordsForConditionValueField(Condition condition,Field valueField,Record innerRec, int valueFieldCount) {
		if (valueField != null && valueField.getRecordType() != null && !valueField.getRecordType().equals("CONSTANT") ){
			// Mapping may rewrite the value field's parent, so the condition's parent string for
			// that side is brought in line afterwards.
			populateInboundMappingRecordsForField(valueField, innerRec);
			try	{
				if (valueFieldCount ==2) {
					if (valueField.getParent() != null && !valueField.getParent().equals(condition.getParentString2())) {
						condition.setParentString2(valueField.getParent());
					}
				
				} else {
					if (valueField.getParent() != null && !valueField.getParent().equals(condition.getParentString())){
						condition.setParentString(valueField.getParent());
					}
				}	
			} catch (Exception  e ) {	e.printStackTrace();	}
			Log.debug(getClass(),"Value Field " +  valueFieldCount + " " + valueField.isInboundMappingForFieldFound());
		}
	}
	
	/**This method is used to populate the inboundRecords for the VariableCollection of a Datahandler
	 * 
	 * @param vc
	 * @param innerRec
	 */
	private void populateInboundMappingRecordsForField(VariableCollection vc,Record innerRec) {
		// Each variable's field is mapped, and ALL_AS_STRING is dropped when its inbound source
		// does not repeat.
		for (Field field : vc.getFieldListFromVariables()) {
			TemplateItem templateItem = populateInboundMappingRecordsForField(field,innerRec);
			removeAllAsStringIfInboundIsNotRepeating(templateItem,field);
		}
	}
	/**
	 * This method populates the inbound mapping records for the VariableList of an Outbound template
	 * @param vl
	 * @param innerRec
	 */
	private void populateInboundMappingRecordsForVariableList(VariableList vl,Record innerRec) {
			for (Iterator itr = vl.iterator();itr.hasNext();) {
				Object obj = itr.next();
				if (obj instanceof Variable) {
					populateInboundMappingRecordsForVariable((Variable)obj, innerRec);
				}				
			}
	}
	/**
	 * This method populates the inbound Mapping Records for a Variable of a Datahandler
	 * @param v
	 * @param innerRec
	 */
	private void populateInboundMappingRecordsForVariable(Variable v,Record innerRec) {
		TemplateItem templateItem = populateInboundMappingRecordsForField(v.getField(), innerRec);
		try {
			// The variable's field map PARENT is kept in step with the field's parent, which
			// mapping may have changed.
			if (v.getField() != null && v.getField().getParent() != null && 
					(!v.getFieldMap().containsKey("PARENT") || !v.getField().getParent().equals(v.getFieldMap().get("PARENT")))
				) 
			{
				v.getFieldMap().put("PARENT", v.getField().getParent()); 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		removeAllAsStringIfInboundIsNotRepeating(templateItem,v.getField());
	}
	/**
	 * This method removes the ALL_AS_STRING property value from the field object
	 * if the inbound mapping for this field is not a repeating field
	 *
	 */
	private void removeAllAsStringIfInboundIsNotRepeating(
			TemplateItem templateItem, Field field) {
		// ALL_AS_STRING is cleared when the source field sits in a field group with a parent field
		// name, or when it is a plain non-repeating field; repeating sources keep it.
		if (templateItem != null && templateItem instanceof Field){
			if (templateItem instanceof Field){
				Field tmpField = (Field)templateItem;
				if (field.getMapRepetitionIndex() != null 
						&& field.getMapRepetitionIndex().equals("ALL_AS_STRING")) {
					if (tmpField.isInFieldGroup()){
						if (tmpField.getParentFieldName() != null ) {
							field.setMapRepetitionIndex(null);
						}
					} else {
						if (!tmpField.isRepeatingField()){
							field.setMapRepetitionIndex(null);
						}
					}
				}
			}
			
			if (templateItem instanceof FieldGroup) {
				FieldGroup tmpFieldFG = (FieldGroup)templateItem;
				if (field.getMapRepetitionIndex().equals("ALL_AS_STRING") && !tmpFieldFG.isRepeatingField()) {
					field.setMapRepetitionIndex(null);
				}
			}
		}
		
	}
	
	/**This method populates the inboundMapping Records for the Fields in the Plugin object
	 * 
	 * @param plugin
	 * @param innerRec
	 */
	private void populateInboundMappingRecordsForField(Plugin plugin,Record innerRec) {
		// Only the plugin's inbound argument fields are mapped.
		for (Iterator itr = plugin.getInboundFieldList().iterator();itr.hasNext();){
			Object obj = itr.next();
			Log.debug(getClass(), "plugin obj ~" + obj.toString());
			if (obj instanceof Field ){
				Log.debug(getClass(),"plugin obj ~"+ ((Field)obj).getMapName());
				populateInboundMappingRecordsForField((Field) obj,innerRec);
			}
		}
		
	}
	/**This method populates the inbound mapping records for the TrackingReportItems
	 * present in an Outbound Template
	 * @param tri
	 * @param innerRec
	 */
	private void populateInboundMappingRecordsForTrackingReportItem(TrackingReportItem tri,Record innerRec) {
		// Each tracking report field's Field is mapped in place.
		for (Iterator itr = tri.getTrackingReportFieldList().iterator();itr.hasNext();){
			Object obj = itr.next();
			Log.debug(getClass(), "TrackingReportItem obj ~" + obj.toString());
			if (obj instanceof TrackingReportField ){
				Log.debug(getClass(),"TrackingReportItem obj ~"+ ((TrackingReportField)obj).getField().getMapName());
				Field trfField = ((TrackingReportField)obj).getField();
				populateInboundMappingRecordsForField(trfField, innerRec);
				((TrackingReportField)obj).setField(trfField);		
			}
		}	
		
	}
	
	/**
	 * This method set the property inboundMappingForFieldFound of fields based on
	 * how the field is mapped into the inbound template.
	 * It also fixes the outbound parent of the field from the inbound mapping
	 * @param field
	 * @param innerRec
	 * @return
	 */
	private TemplateItem populateInboundMappingRecordsForField (Field field,Record innerRec){ 
		// Returns the inbound item the field maps to, or null; fields without a record type are
		// skipped, and a missing field type becomes ALPHA.
		TemplateItem foundTemplateItem = null;
		if (field == null || field.getRecordType() == null) {	return foundTemplateItem; }
		if (field.getFieldType() == null) field.setFieldType("ALPHA");
		// Search order is the given record, the inbound body, a deep search of the record, then a
		// deep search of the body; the first hit wins.
		if (field.isInboundItem()){
			foundTemplateItem = findFieldMappingInRecord( field,innerRec);
			// try the body of the inbound template instead of the inner record passed on
			if (foundTemplateItem == null){
				foundTemplateItem =  findFieldMappingInRecord( field,this.itp.getBody());
			}
			if (foundTemplateItem == null) {
				foundTemplateItem = findFieldMappingInRecordDeep(field,innerRec);
				if (foundTemplateItem == null) {
					foundTemplateItem = findFieldMappingInRecordDeep(field,this.itp.getBody());
				}
			}
			try{ // change the outbound parent so that records are not cleared when the outbound parent
				 // does not exist in the inbound template
				if (foundTemplateItem != null && foundTemplateItem instanceof Field){
					String inboundParent = ((Field)foundTemplateItem).getParent();
					String outboundParent = field.getParent();
					String newOutboundParent = ((Field)foundTemplateItem).getParentStringSimple();
					inboundParent = ( inboundParent == null ? "" : inboundParent);
					outboundParent = (outboundParent == null ? "" : outboundParent);	
					newOutboundParent = (newOutboundParent == null ? "" : newOutboundParent);	
					// The parent is rewritten only when it is "NONE", the output is not XML, and
					// it differs from both the inbound parent and the found field's simple parent
					// string.
					if (!inboundParent.equals(outboundParent)  && !outboundParent.equals(newOutboundParent)){
						if (outboundParent.equals("NONE") && fileType!=null && !fileType.equals("XML")) {

						field.setParent(newOutboundParent);

						}
					}
					// Separately, when the found parent equals "NONE" plus the record separator
					// plus the current parent, ignoring case, the parent is widened to it: "ORDER"
					// becomes "NONE" RS "ORDER".
					if(newOutboundParent.equalsIgnoreCase("NONE"+(char)30+outboundParent)){
						field.setParent(newOutboundParent);
					}
				}

			} catch (Exception e){
				Log.debug(getClass(), "Error in POpulate Field while trying to fix parent");
				e.printStackTrace();
			}	    

		}
		// For XML output every field counts as mapped even when no source was found.
		if (foundTemplateItem != null) field.setInboundMappingForFieldFound(true);
		if( fileType!=null && fileType.equals("XML")){	field.setInboundMappingForFieldFound(true);}
		return foundTemplateItem;
	}
	/** This method searches for the field in the passed record
	 * 
	 * @param field
	 * @param rec
	 * @return
	 */
	private TemplateItem findFieldMappingInRecord(Field field,Record rec) {
		TemplateItem foundTemplateItem = null;
		if (field.getRecordType() != null){
			// The record is looked up by type along the field's simple parent path, with field
			// groups included.
			Record innerRec = rec.getRecordByTypeWithFieldGroup(field.getRecordType(),field.getParentStringSimple().trim(),true);
			// For XML inbound templates a second lookup tries the parent path and then the path
			// without its last segment.
			if (innerRec == null && (inboundFileType!=null && inboundFileType.equals("XML") )){
				innerRec = this.findFieldMappingInRecordForXML(field, rec);
			}
			if (innerRec != null){
				TemplateItem templateItem = innerRec.getChildByMapNameFromRecords( field.getMapName());

				if (templateItem != null) {
					if ( templateItem instanceof Field || templateItem instanceof FieldGroup){
						foundTemplateItem = templateItem;
					}
				} else {
					// a dynamic inbound field is not mapped itself, the record is used instead
					if (field.isInboundItem() && field.isInboundDynamicField( field.getMapName())){
						foundTemplateItem = innerRec;
					}

				}
			}
		}
		return foundTemplateItem;
	}
	private Record findFieldMappingInRecordForXML(Field field, Record rec){
		String parent = field.getParentStringSimple().trim();
		Record innerRec = rec.getRecordByType(field.getRecordType(),parent,true);
		// Parent "A" RS "B" RS "C" is retried as "A" RS "B".
		if(innerRec == null && parent.contains("\u001e")){
			innerRec = rec.getRecordByType(field.getRecordType(),parent.substring(0, parent.lastIndexOf("\u001e")),true);
		}
		return innerRec;
	}
	
	/** This method searches the passed innerRec Deeper for the mapping field 
	 * Used for field Groups
	 * @param field
	 * @param rec
	 * @return
	 */
	private TemplateItem findFieldMappingInRecordDeep(Field field,Record rec){
		TemplateItem foundTemplateItem = null;
		if (field.getRecordType() != null){
			// The deep search finds the record type anywhere below rec, ignoring the field's
			// parent path, and then uses getChildByMapName instead of the records-aware lookup.
			Record innerRec = rec.getRecordByTypeDeep(rec, field.getRecordType());
			if (innerRec != null){
				TemplateItem templateItem = innerRec.getChildByMapName( field.getMapName());
				if (templateItem != null) {
					if ( templateItem instanceof Field || templateItem instanceof FieldGroup){
						foundTemplateItem = templateItem;
					}
				}
			}
		}
		Log.debug(getClass(),"Getting from Deep " + field.getMapName() + "~" +  field.getParentStringSimple() + "~" + foundTemplateItem);
		return foundTemplateItem;
	} 
	
	/**
	 * This method fixes the Fields present in the template if the xml version is old
	 * @param inTempHdr
	 */
	public void fixParents(Map inTempHdr){
		// Applies the parent and namespace fixes to all three sections.
		fixParents(fileHeaderLoop,inTempHdr);
		fixParents(body,inTempHdr);	
		fixParents(fileFooterLoop,inTempHdr);	
	}

	/**
	 * This method fixes the parents of the field objects present in the Loop
	 * @param loop
	 * @param inTempHdr
	 */
	public void fixParents(Loop loop,Map inTempHdr){
		if (loop != null) {
			// The loop type loses its namespace prefix, so "ns:Order" becomes "Order", and its
			// parent string is rebuilt without prefixes.
			String[] splitVal = this.splitNamespace(loop.getType());
			loop.setType(splitVal[0]); // fix namespace for loop type
			loop.setParentString(this.fixParentStringNameSpaces(loop.getParentString(), loop.getType())); // fix namespace for parent string
			Field field = loop.getField();
			if (field != null){
				fixField(field,inTempHdr);
			}
			if (loop.getFieldList() != null){
				fixFields(loop.getFieldList(),inTempHdr);
			}
		}
	}
	/**
	 * This method fixes the Fields which belong to loop
	 * @param fieldList
	 * @param inTempHdr
	 */
	public void fixFields(ArrayList fieldList,Map inTempHdr){
		// Walks every item type that carries fields, recursing into loops and both branches of
		// conditional blocks; unrecognised items are logged and left alone.
		for (Iterator itr = fieldList.iterator();itr.hasNext();){
			Object obj = itr.next();
			if (obj instanceof Loop){
				fixParents((Loop)obj, inTempHdr);
			} else if (obj instanceof Field) {
				fixField((Field)obj,inTempHdr);
			} else if ( obj instanceof CustomDBField){
				fixFields(((CustomDBField)obj).getInboundFieldList(), inTempHdr);
				fixFields(((CustomDBField)obj).getOutboundFieldList(),inTempHdr);
			} else if ( obj instanceof Plugin){
				fixFields(((Plugin)obj).getInboundFieldList(),inTempHdr);
				fixFields(((Plugin)obj).getOutboundFieldList(),inTempHdr);
			} else if (obj instanceof Variable){
				fixField(((Variable)obj).getField(), inTempHdr);
			} else if (obj instanceof VariableList) {
				VariableList varList = (VariableList)obj;
				for (Iterator varItr = varList.iterator();varItr.hasNext();){
					Variable tempVariable = (Variable)varItr.next();
					fixField( tempVariable.getField(),inTempHdr);
				}
			} else if (obj instanceof TrackingReportItem) {
				TrackingReportItem tri = (TrackingReportItem)obj;
				for (Iterator triItr = tri.getTrackingReportFieldList().iterator();triItr.hasNext();) {
					TrackingReportField tempTrf = (TrackingReportField)triItr.next();
					fixField(tempTrf.getField(),inTempHdr);	
				}
			} else if ( obj instanceof ConditionalFields) {
				ConditionalFields cf = (ConditionalFields)obj;
				fixCondition(cf.getCondition(), inTempHdr);
				fixFields(cf.getFieldList(),inTempHdr);
				fixFields(cf.getElseFieldList(),inTempHdr);
			} else if (obj instanceof Plugin){
				fixFields(((Plugin)obj).getInboundFieldList(),inTempHdr);
				fixFields(((Plugin)obj).getOutboundFieldList(),inTempHdr);
			} else {
				if (obj != null) {
					Log.debug(getWfKey(), getClass(), "Unknown object found in field list:");
					Log.debug(getWfKey(), getClass(), obj.toString());
				}
			}
		}
	}

	/**
	 * This method fixes a condition belonging to a field list
	 * @param condition
	 * @param inTempHdr
	 */
	public void fixCondition(Condition condition,Map inTempHdr) {
		// Both sides of the condition are copied into temporary Fields so fixField can be reused,
		// and the fixed values are copied back.
		Field f1 = new Field();
		f1.setRecordType(condition.getRecordType());
		f1.setMapName(condition.getMapName());
		f1.setParent(condition.getParentString());
		fixField(f1,inTempHdr);
		condition.setRecordType(f1.getRecordType());
		condition.setMapName(f1.getMapName());
		condition.setParentString(f1.getParent());
		
		Field f2 = new Field();
		f2.setRecordType(condition.getRecordType2());
		f2.setMapName(condition.getMapName2());
		f2.setParent(condition.getParentString2());
		fixField(f2,inTempHdr);
		condition.setRecordType2(f2.getRecordType());
		condition.setMapName2(f2.getMapName());
		condition.setParentString2(f2.getParent());
		
		if (condition.getConditionList() != null ){
			for (Iterator itr = condition.getConditionList().iterator();itr.hasNext();){
				Condition newCond = (Condition)itr.next();
				fixCondition(newCond,inTempHdr);
			}
		}
	}
	
	/**
	 * This method fixes a field present in the template object
	 * @param field
	 * @inTempHdr Hash Map for deciding if Namespace prefixes have to be removed
	 */
	public void fixField(Field field,Map inTempHdr){
		// Old templates get parents recomputed from the inbound template and XML inbound templates
		// lose namespace prefixes; both fixes can apply to one field.
		if (isOldTemplate) {
			this.fixFieldParent(field);
		}
		if (isInboundXML) {
			this.fixFieldNamespaces(field,inTempHdr);
		}
	}
	
	/**
	 * Method to check if a fieldlist consists of a custom dbfield
	 */
	public boolean hasCustomDBField(ArrayList fieldList){
		// Searches nested loops and both condition branches, returning true at the first custom DB
		// field found.
		boolean retVal = false;
		if (fieldList != null ){
			for (Iterator itr = fieldList.iterator();itr.hasNext();){
				Object obj = itr.next();
				if (obj instanceof Loop ){
					if (hasCustomDBField(((Loop)obj).getFieldList())) return true;
				} else if (obj instanceof CustomDBField){
					retVal = true;
					return retVal;
				} else if (obj instanceof ConditionalFields) {
					ConditionalFields cf = (ConditionalFields)obj;
					if (hasCustomDBField(cf.getFieldList())) return true;
					if (hasCustomDBField(cf.getElseFieldList())) return true;
				}
			}
		}
		return retVal;
	}
	
	/**
	 * Method to split the namespace from the given string
	 * return the string array with the string at index 0 as * localName, and string at index 1 as Namespace
	 * Valid values are added for LocalName and Namespace if they are not equal to null.  
	 * 
	 * @param val
	 * @return
	 */
	private String[] splitNamespace(String val){
		// "ns:Order" gives ["Order","ns"], "Order" gives ["Order",null] and null gives
		// [null,null]; only the first colon splits.
		String[] retVal = new String[2];
		String nameSpace = null;
		String localName = null;
		if (val != null){
			 nameSpace = null;
			 localName = null;
			int nsIndex = val.indexOf(":");
			if (nsIndex > -1 && nsIndex< val.length()){
				localName = val.substring(nsIndex+1);
				nameSpace = val.substring(0,nsIndex);
			}
			if (localName != null) { localName = localName.intern();
			} else {localName = val.intern();}
			if (nameSpace!= null) nameSpace = nameSpace.intern();
			retVal[0] = localName;
			retVal[1] = nameSpace;
		}
		return retVal;
	}
	
	/** This method removes namespaces from the record types of a parent string
	 * 
	 * @param parent
	 * @param fldRecType
	 * @return fixed parent string for namespaces
	 */
	public String fixParentStringNameSpaces(String parent,String fldRecType) {
		// Rejoins the parent list with the record separator after stripping prefixes; the list's
		// last entry is not appended, and a null or empty parent gives an empty string.
		StringBuilder sb = new StringBuilder();
		if (parent != null && parent.length()>0){
			String[] splitVal = null;
			ArrayList recTypeList = RelationUtil.getParentList(parent,fldRecType);
			boolean addDelim = false;
			for (Iterator rTypeItr = recTypeList.iterator();rTypeItr.hasNext();){
				String recType = (String)rTypeItr.next();
				splitVal = this.splitNamespace(recType);
				recType = splitVal[0];
				if (recType != null && rTypeItr.hasNext()){
					if (addDelim) sb.append(Character.toString ((char) 30));
					sb.append(splitVal[0]);
					addDelim = true;
				}
			}
		}
		return sb.toString();				
	}
	
	/**
	 * This method fixes namespaces in Field object by removing the name space 
	 * @param field
	 */
	public void fixFieldNamespaces(Field field,Map inTempHdr){
		// Fields keep their prefixes when the inbound header sets PRESERVE_NAMESPACES_WHEN_MAPPING
		// to exactly "TRUE".
		if (inTempHdr != null && "TRUE".equals(inTempHdr.get("PRESERVE_NAMESPACES_WHEN_MAPPING"))){
			return;
		}
		String fldRecType = field.getRecordType();
		String mapName = field.getMapName();
		String[] splitVal = splitNamespace(fldRecType);
		field.setRecordType(splitVal[0]); // fix namespace for recordtype
		field.setInNameSpace(splitVal[1]); // for outbound, the InName space is the Outbound name space
		splitVal = splitNamespace(mapName);
		field.setMapName(splitVal[0]);  // fix namespace for mapname
		// The parent is fixed with the original record type captured before it was stripped.
		field.setParent(fixParentStringNameSpaces(field.getParent(),fldRecType)); // fix namespace for parent
	}
	
	/**
	 * This method fixes a field object's parent from the position of the mapped field
	 * in the inbound template
	 * @param field
	 */
	public void fixFieldParent(Field field) {
		// Recomputes the field's parent path from where its map name sits in the inbound template.
		String fldRecType = field.getRecordType();
		String mapName = field.getMapName();
		String parent = field.getParent();
		ArrayList recTypeList = RelationUtil.getParentList(parent,fldRecType);
		Record innerRec = itp.getBody();
		Record lastFound = innerRec;
		Field finalField = null;
		if (mapName == null) return;

		// Fields fed by DB fields, plugins, variables or account, session and system data have no
		// inbound record and are left unchanged.
		if (fldRecType != null && (	fldRecType.equals("CUSTOM_DB_FIELD")||
									fldRecType.equals("PLUGIN")||
									fldRecType.equals("VARIABLE")|| 
									fldRecType.equals("ACCOUNT_DATA")||
									fldRecType.equals("SESSION_DATA")||
									fldRecType.equals("SYSTEM_DATA")))
		{
			return;
		}
		// Walks the current parent path as far as it resolves; lastFound keeps the deepest record
		// reached.
		for (Iterator rTypeItr = recTypeList.iterator();rTypeItr.hasNext();){
			String recType = (String)rTypeItr.next();
			if (recType.equals("NONE")) continue;
			innerRec = innerRec.getRecordByType(recType);
			if (innerRec == null) {
				break;
			} else {
				lastFound = innerRec;
			}
		}
		if (lastFound!=null){
			finalField = lastFound.getFieldByMapName(mapName);
		}

		// The parent is rebuilt only when the field is missing along its current path: first from
		// a record of the field's type, else from any field with that map name in the body.
		if (finalField == null) {
			lastFound = itp.getBody().getRecordByType(fldRecType);
			if (lastFound != null){
				finalField = lastFound.getFieldByMapName( mapName);
			}
			
			if (finalField == null ) {
				finalField = itp.getBody().getFieldByMapName(mapName);
			}
			
			if (finalField != null){
				StringBuilder sb = new StringBuilder();
				Record tempRec = finalField.getParentRecord();
				ArrayList al = new ArrayList();
				while (tempRec != null) {
					al.add(tempRec.getRecordType());
					tempRec = tempRec.getParentRecord();
				}
				boolean addDelim = false;
				// Ancestor record types are joined root first with the record separator, leaving
				// out the field's own record: field in C under B under root A gives "A" RS "B".
				for (int i=al.size()-1;i>0;i--){
					if (addDelim) sb.append(Character.toString ((char) 30));
					sb.append(al.get(i));
					addDelim = true;
				}
				field.setParent(sb.toString());
			}
		}
	}
	
	
	public TrackingReportItem createTrackingReportItem(Node node)
	{
			// Each DATA child becomes a tracking report field; a missing TRF_FIELD_NAME or TRF_ID
			// is stored as the text "null" because of the string concatenation.
			TrackingReportItem tri = new TrackingReportItem();

		try{
			NodeList nodes = node.getChildNodes();
			Node currNode = null;
			for (int i = 0; i < nodes.getLength(); i++)
			{
				currNode = nodes.item(i);
				if (currNode.getNodeType() == Node.ELEMENT_NODE)
				{
					String currNodeName = currNode.getNodeName();
					if (currNodeName.equals("DATA"))
					{
						HashMap fieldMap = getAttribs(currNode);
						TrackingReportField trf = new TrackingReportField();
						trf.setField( new Field(fieldMap));
						trf.setFieldName( "" + fieldMap.get("TRF_FIELD_NAME"));
						trf.setId( "" + fieldMap.get("TRF_ID"));
						tri.getTrackingReportFieldList().add(trf);
					}				
				}
			}
		} catch (Exception ex) { ex.printStackTrace(); }
		
		return tri;
	}
	
	public VariableList createVariableList(Node node, String variableType)
	{
		// A TYPE of VARIABLE_COLLECTION marks the list as a collection from the start.
		VariableList variableList = new VariableList();
		variableList.structureIndex = structureIndex++;
		if ("VARIABLE_COLLECTION".equals(variableType)) {
			variableList.setIsVariableCollection(true);
		}
		NodeList nodes = node.getChildNodes();
		Node currNode = null;
		for (int i = 0; i < nodes.getLength(); i++)
		{
			currNode = nodes.item(i);
			if (currNode.getNodeType() == Node.ELEMENT_NODE)
			{
				String currNodeName = currNode.getNodeName();
				if (currNodeName.equals("VARIABLE"))
				{
					HashMap fieldMap = getAttribs(currNode);
					
					// A variable with COLLECTION_TYPE LIST turns the list into a collection and
					// switches the type for it and every later variable; earlier ones keep the
					// type they were created with.
					if ("LIST".equals(fieldMap.get("COLLECTION_TYPE"))) {
						variableList.setIsVariableCollection(true);
						variableType = "VARIABLE_COLLECTION";
					}	
					
					Variable variable = Variable.createVariable(fieldMap, variableType);
					variable.structureIndex = structureIndex++;
					variableList.add(variable);
				}
			}
		}

		return variableList;
	}
	
	
	/**
	 * Used to apply default values from Header to the Outbound Fields
	 */
	public void applyDefaults(HashMap attribs) {
		// If the header FIELDTYPE map has DATE with PATTERN "yyyyMMdd", a DATE field without
		// PATTERN gains it; values the field already has, even empty ones, are kept.
		HashMap ftMap = null, map = (HashMap) templateHeader.get("FIELDTYPE");
		String fieldType = (String) attribs.get("FIELDTYPE");
		if (map != null) {
			ftMap = (HashMap) map.get(fieldType);
		}
		String tempVal = null, fval = null;
		if (ftMap != null) {
			for (Iterator itr = ftMap.keySet().iterator(); itr.hasNext();) {
				String key = (String) itr.next();
				fval = (String) attribs.get(key);
				if (fval == null) {
					tempVal = (String) ftMap.get(key);
					attribs.put(key, tempVal);
				}
			}
		}
	}
	
	
	/**
	 * This method reads the template header node into the templateHeader map
	 * @param node
	 */
	public void readTemplateHeader(Node node){
		Node currNode = null;
		// Fills templateHeader from the TEMPLATE_HEADER children: conditions, substitutions,
		// trading partners, field types, and flat attributes for every other element.
		ArrayList conditionList = new ArrayList();
		// subType carries across elements, so SUB_TYPE must be read before FILETYPE for
		// "DELIMITED" to become "EDI".
		String subType = "";

		NodeList nodes = node.getChildNodes();
		String currNodeName = null;
		NamedNodeMap attrs = null;
		Node attr = null;
		String attribName = "";
		String attribValue = "";
		for (int i = 0; i < nodes.getLength(); i++){
			currNode = nodes.item(i);
			if (currNode.getNodeType() == Node.ELEMENT_NODE) {
				currNodeName = currNode.getNodeName();
				attrs = currNode.getAttributes();
				if(currNodeName.equals("CONDITION"))
				{
					Condition condition = new Condition();
					if (attrs.getLength() > 0) {
						for (int j = 0; j < attrs.getLength(); j++){
							attr = attrs.item(j);
							if (attr.getNodeName().equals("FIELDNUMBER")) {
								// Numbers go through Integer.valueOf, so a non-numeric
								// FIELDNUMBER, BEGIN or END throws out of header reading.
								condition.setFieldNum(Integer.valueOf(attr.getNodeValue()));
									} else if (attr.getNodeName().equals("BEGIN")) {
								condition.setBegin(Integer.valueOf(attr.getNodeValue()));
									} else if (attr.getNodeName().equals("END")) {
								condition.setEnd(Integer.valueOf(attr.getNodeValue()));
									} else if (attr.getNodeName().equals("MAPNAME")) {
								condition.setMapName(attr.getNodeValue());
									} else if (attr.getNodeName().equals("COMPARE")) {

								condition.setCompare(attr.getNodeValue());
									} else if (attr.getNodeName().equals("COMPARE_ACTION_IGNORECASE")) {
								condition.setCompareActionIgnoreCase(isTrue(attr.getNodeValue()));
									} else if (attr.getNodeName().equals("COMPARE_ACTION_TRIM")) {
								condition.setCompareActionTrim(isTrue(attr.getNodeValue()));
									} else if (attr.getNodeName().equals("COMPARE_ACTION_NOT")) {
								condition.setCompareActionNot(isTrue(attr.getNodeValue()));
									} else if (attr.getNodeName().equals("VALUE")) {
								condition.setCompareValue(attr.getNodeValue());

									} else if (attr.getNodeName().equals("RECORDTYPE")) {
								condition.setRecordType(attr.getNodeValue());
									} else if (attr.getNodeName().equals("NAME")) {
								condition.setName(attr.getNodeValue());
									} else if (attr.getNodeName().equals("INBOUND_PATTERN_2")) { 
								condition.setInboundDatePattern2( attr.getNodeValue());
							}

						}
						// A CONDITION element without attributes is not added to the list.
						conditionList.add(condition);
					}
				} else if (currNodeName.equals("SUBSTITUTEMAP")) {
					HashMap substituteMap = new HashMap();
					fillSubstituteMap(currNode, substituteMap);
					templateHeader.put("SUBSTITUTEMAP", substituteMap);
				}
				// trading partner key fields
				else if (currNodeName.equals("TRADING_PARTNER")) {
					HashMap tradingPartnerMap = getAttribs(currNode);
					String rtype = (String) tradingPartnerMap.get("RECORD_TYPE");
					String mapname = (String) tradingPartnerMap.get("MAPNAME");
					String value = (String) tradingPartnerMap.get("VALUE");
	
					// A trading partner entry is kept when any of RECORD_TYPE, MAPNAME or VALUE is
					// non-empty, and is stored both as its attribute map and as a Field for
					// outbound filtering.
					if ( (rtype != null && rtype.length() != 0) || 
						 (mapname != null && mapname.length() != 0) || 
						 (value != null && value.length() != 0)  ) 
	                {
						ArrayList tpList = (ArrayList) templateHeader.get("TRADING_PARTNER");
						if (tpList == null) 
						{ 	
							tpList = new ArrayList(); 
                        }
						tpList.add(tradingPartnerMap);
						templateHeader.put("TRADING_PARTNER", tpList);

						/* fields used for filtering on the outbound side */
						ArrayList tpFieldList = (ArrayList) templateHeader.get("TRADING_PARTNER_FIELDS");
						if (tpFieldList == null) 
						{ 	
							tpFieldList = new ArrayList(); 
                        }
						tpFieldList.add(new Field(tradingPartnerMap));
						templateHeader.put("TRADING_PARTNER_FIELDS", tpFieldList);
					}
				}
				else if (currNodeName.equals("FIELDTYPE")) 
				{
					HashMap fieldTypeMap = new HashMap();
					fillFieldTypeHashMap(currNode, fieldTypeMap);
					templateHeader.put("FIELDTYPE", fieldTypeMap);
				} 
				else if (attrs.getLength() > 0) // for the nodes having node value like FILETYPE
				{
					// Attributes of other elements are stored flat under their upper-cased names,
					// so two elements with the same attribute name overwrite each other.
					for (int j = 0; j < attrs.getLength(); j++) 
					{
						attr = attrs.item(j);
						attribName = attr.getNodeName().trim().toUpperCase().intern();
						attribValue = attr.getNodeValue();
						if (attribName.equals("DELIMITER") ||
							attribName.equals("LINEDELIMITER") ||
							attribName.equals("GLOBAL_REPLACE") ||
							attribName.equals("GLOBAL_DATA_TYPE_REPLACE") ||
							attribName.equals("NOTES") ||
							attribName.equals("SUBCOMPONENT_DELIMITER") ||
							attribName.equals("REPETITION_DELIMITER") ||
							attribName.equals("GROUP_SEPARATOR") ||
							attribName.equals("ESCAPE_CHARACTER") ||
							attribName.equals("SUBSTRING")) 
						{
							try {
								attribValue = URLDecoder.decode(attribValue != null ? attribValue : "", "UTF-8");
								if(attribName.equals("SUBSTRING") && (attribValue.indexOf(31) == -1))
								{
									attribValue = TextUtil.replaceForAttribs(attribValue);
								}
							}catch (Exception e) {
								Log.debug(getWfKey(), getClass(), "Exception decoding delimiter.");
								if(statusContainer !=null) 
                                {
                                    statusContainer.addProcessingError(LocalizedText.encodeKey("DECODE_DELIM_EXCEPTION_")+ attribValue + ":");
										wfSession.setProcessingFailure(true);
                                }
								e.printStackTrace();
							}
						} 
						else if (attribName.equals("SUB_TYPE")) 
						{
							subType = attribValue;
						} 
						else if (attribName.equals("FILETYPE")) 
						{
							// File type aliases: "XLS" is stored as "EXCEL" and "SDF" as
							// "FIXED_LENGTH".
							if (attribValue.equals("XLS")) // to handle older templates
							{
								attribValue = "EXCEL";
							}
							if (attribValue.equals("SDF")) 
							{
								attribValue = "FIXED_LENGTH";
							} 
							if (attribValue.equals("DELIMITED") && "EDI X12".equals(subType)) 
							{
								attribValue = "EDI";
							}
						} 
						// decrypting the password that is already encrypted
						else if (attribName.equals("PASSWORD")) 
						{
							if (attribValue != null && attribValue.length() > 0) 
							{
								String decrypValue = cryptPlug.decrypt(attribValue, CRYPTKEY);
								if (cryptPlug.getErrorMessages().size() == 0) 
								{
									attribValue = decrypValue;

								} 
							}
						}
						templateHeader.put(attribName, attribValue.intern());
					}
				}
           		// Runs after every element and stores the same list object each time, so the
           		// header ends up holding the full condition list.
           		templateHeader.put("CONDITIONLIST",conditionList);
			}
		} // end of outer FOR loop
		// EDI update detection needs the final FILETYPE, VERSION and BUILD, so it runs after the
		// loop, followed by the JSON defaults.
		checkForEDIOutboundValidationUpdates();
		templateHeader= supplyDefaults(templateHeader);
	}
	
	/**<p>Supplies default delimiters for JSON templates</p>
	 * @param map
	 * @return
	 */
	private HashMap<String, String> supplyDefaults(HashMap<String, String> map){
		// Reads FILETYPE from the field rather than the argument; readTemplateHeader passes that
		// same map, so the two agree there.
		if("JSON".equals(templateHeader.get("FILETYPE"))){
			GeneralUtil.putIfAbsent(map, "DELIMITER", ",");
			GeneralUtil.putIfAbsent(map, "LINEDELIMITER", ",");
			GeneralUtil.putIfAbsent(map, "REPETITION_DELIMITER", ",");
		}
		return map;
	}

	/**
	 * This method figures out if Outbound Template requires the EDI Outbound Validation Updates when processingEDI
	 */
	private void checkForEDIOutboundValidationUpdates() {
		// Reset first so a re-read template without the EDI conditions clears the flag.
		setUpdateForEDIOutboundValidation(false);
        
		try {
			String versionHeader;
			Float version;
			String build;
			if ("EDI".equals(templateHeader.get("FILETYPE"))) {
				versionHeader = (String) templateHeader.get("VERSION");
				if(TextUtil.isNumeric(versionHeader))
				{
					version = Float.valueOf(versionHeader);
					build = (String) templateHeader.get("BUILD"); 
					// VERSION "4.2" sets the flag; "5.0" sets it only when BUILD sorts before
					// "101031" as text, such as "100915"; versions above 5.0 never do, and
					// non-numeric versions are skipped.
					if (version.floatValue()< 5.0) {
						setUpdateForEDIOutboundValidation(true);  //check version first
					} else {
						if(version.floatValue() == 5.0 && build.compareTo("101031") < 0){
							setUpdateForEDIOutboundValidation(true); // version okay -- check build
						}
					}
				}
			}
		}catch( NullPointerException npe ){
            // A missing BUILD with version 5.0 ends here, leaving the flag off.
            Log.debug(getWfKey(), getClass(), "Problem checking for EDI Outbound validation -- do not execute");
        }
	}
	
	/**
	 * Returns true when the value is "TRUE", ignoring case
	 * @return
	 */
	public boolean isTrue(String value) {
		return (value != null && value.equalsIgnoreCase("TRUE"));
	}
	
	/**
	 * This method is used to recursively traverse the DOM structure
	 * @param node
	 */
	public void saveDOMTree(Node node, String nodename, String nodeVal) {
		// Walks from the document's root element; section elements are parsed and not descended
		// into, while other elements are descended into.
		if (node != null) {

			int type = node.getNodeType();

			switch (type) {
				case Node.ELEMENT_NODE :
	
					if (node.getNodeName().equals("TEMPLATE_HEADER")) {
						// The header is read once per readTemplate, which empties the map first.
						if (templateHeader.isEmpty()) {
							readTemplateHeader(node);
						}
					} else if (node.getNodeName().equals("BODY")) {
						currentSection = "BODY";
						// BODY gets a Loop built from its own attributes, which may make it a
						// field group loop.
						Loop loop = buildLoop(node);
						body = parseBody(node, loop);
					} else if (node.getNodeName().equals("FILE_HEADER")) {
						// A FILE_HEADER is parsed only while the header loop has no TYPE, so once
						// a typed header is read later ones are ignored.
						if (fileHeaderLoop.getType() == null || fileHeaderLoop.getType().equals("")) {
							currentSection = "HEADER";
							fileHeaderLoop = parseBody(node, fileHeaderLoop);
							fileHeaderLoop.isHeader = true;
						}
					} else if (node.getNodeName().equals("FILE_TRAILER")) {
						if (fileFooterLoop.getType() == null ||	fileFooterLoop.getType().equals("")) {
							currentSection = "TRAILER";
							fileFooterLoop = parseBody(node, fileFooterLoop);	
							fileFooterLoop.isTrailer = true;
						}
					} else {
						NamedNodeMap attrs = node.getAttributes();
						Node attr;
						String key = null;
						if (attrs.getLength() > 0) {
							HashMap attribTable = new HashMap();
							for (int i = 0; i < attrs.getLength(); i++) {
								attr = attrs.item(i);
								key = node.getNodeName() + attr.getNodeName();
								attribTable.put(key.trim().toUpperCase().intern(), attr.getNodeValue());
							}
						}

						NodeList children = node.getChildNodes();

						if (children != null) {
							int len = children.getLength();
							for (int i = 0; i < len; i++) {
								saveDOMTree(children.item(i), node.getNodeName(), node.getNodeValue());
							}
						}
					}
					break;
				case Node.TEXT_NODE :
					String nodevalue = node.getNodeValue();
					if (nodevalue.substring(0, 1).equals("\t") ||
						nodevalue.substring(0, 1).equals("\r") ||
						nodevalue.substring(0, 1).equals("\n")) {

						// do nothing
					} else {
						// text values are not stored
					}
					break;
				case Node.CDATA_SECTION_NODE :
					break;
				case Node.DOCUMENT_NODE :
					// The document node hands off to its root element.
					saveDOMTree(((Document) node).getDocumentElement(), node.getNodeName(), node.getNodeValue());
					break;
				case Node.ENTITY_REFERENCE_NODE :
				case Node.PROCESSING_INSTRUCTION_NODE :
				case Node.COMMENT_NODE :
				case Node.DOCUMENT_FRAGMENT_NODE :
				case Node.NOTATION_NODE :
				default :
			}
		}
	}
	/**
	 * This method changes the file name of the outgoing file
	 * @param changeName This flag is used to check if the file name has to be changed or not.
	 * @param changeTempFile This flag is used to check if the temporary file has to be changed or not.
	 * @param isInitialRun
	 */
	public void setDataAggregatorFileName (boolean changeName, boolean changeTempFile, boolean isInitialRun) throws BridgeGateException
	{        
        // Recomputes the expanded output name, reuses the temp file of a path seen before, and
        // starts a new temp file when the run starts, the adapter is not file based, the name is
        // new or each relation is sent separately.
        String outboundFileName = null;
		boolean hasNewFileName = false;
        boolean notFileBased = false;
		getOutboundAdapter().setSession(wfSession);
String tempOutFileName = (String)getOutboundAdapter().getAdapterAttributeMap().get("FILENAME");
	String tempFullFileName = getOutboundAdapter().getAdapterAttributeMap().get("FILE_LOCATION")+"/"+tempOutFileName;
        // From the first temp file on, the sequence is passed to the adapter for its naming.
        if(tempFileSequence > 0) getOutboundAdapter().setSendEachRelationSeq(""+tempFileSequence);
		String type = (String)getOutboundAdapter().getAdapterAttributeMap().get("ADAPTER_TYPE");
		// Adapters other than FILE or an FTP type count as not file based and get a new temp file
		// on each call that asks for one outside header and trailer processing.
		if (!"FILE".equals(type) && !type.startsWith("FTP")) notFileBased = true; 
// Both the file name and the full path are expanded with session variables for this outbound.
outboundFileName = getOutboundAdapter().expandWithSessionVars(outboundId, tempOutFileName,"FILENAME");
tempFullFileName = getOutboundAdapter().expandWithSessionVars(outboundId, tempFullFileName,"");
	    if(changeName && outboundFileName!=null)
        {
		    // Only a change of the full path is examined: a path seen before switches the
		    // aggregator back to its temp file, except during header or trailer processing, and an
		    // unseen one is flagged as new.
		    if(!tempFullFileName.equals(lastOutFileName))
		    {
		    	lastOutFileName = tempFullFileName;
				
		    	String existingFileName = existingFileNameMap.get(lastOutFileName);
			    if(existingFileName==null) hasNewFileName = true;
			    else if (isHeader_Trailer)	{
					//nothing to do here
				} 
				else	{			
					outDataAggregator.setOutFileName(existingFileName,false, false);
			    	outFileName = existingFileName;
				}
			}
        }
		// Header and trailer processing never starts a new temp file here.
		if(changeTempFile && (isInitialRun || notFileBased || hasNewFileName || sendEachRelation) && !isHeader_Trailer) {
				changeTempFile(false, isInitialRun);
		}
		if(hasNewFileName){
				// On later runs the aggregator is told the output file changed.
				if (!isInitialRun){
					outDataAggregator.outputFileChanged();
					outFileNameChanged = true;
				}
				if(changeName){
					String compressionType = null;
					compressionType = getCompressionType();
					// Only uncompressed output records the final name for the temp file in the
					// session and remembers the path for reuse.
					if(Strings.isNullOrEmpty(compressionType) ) // if it is NOT compressed
					{	
					wfSession.setOutboundFileName(lastTempFileName, outboundFileName);				  		
				  	existingFileNameMap.put(lastOutFileName,lastTempFileName);
				}
			}
		} else{
			outFileNameChanged = false;
		}
	}

	public String getCompressionType() {
		// ZIP comes from the account's predefined data connection when the adapter names one and
		// the session has an account; when that connection is not found, or there is no account,
		// the adapter's own ZIP attribute is used.
		String compressionType = null;
		if( outboundTemplate!=null && outboundTemplate.getAdapterAttributeMap()!=null )
		{
			if(outboundTemplate.getAdapterAttributeMap().get ("PREDEFINED") != null &&
				wfSession!=null &&
				wfSession.getAccount() != null && !Strings.isNullOrEmpty(wfSession.getAccount().getAccountName()))
			{
				HashMap pdc = BridgegatePersister.getInstance().getDataConnectionByAcctName_ConnName(wfSession.getAccount().getAccountName(),
						(String)outboundTemplate.getAdapterAttributeMap().get("PREDEFINED"), "OUT");
				if (pdc != null)
					compressionType = (String)pdc.get("ZIP");
				else
					compressionType = (String)outboundTemplate.getAdapterAttributeMap().get("ZIP");
		} 
			else
		{
				compressionType = (String)outboundTemplate.getAdapterAttributeMap().get("ZIP");
			}
		}
		return compressionType;
	}

	public void changeTempFile(boolean changeNow, boolean isInitialRun) throws BridgeGateException {
		// Builds a new temp path from account, workflow group, archive date, transaction,
		// workflow, outbound id and both sequences: transaction "T1", account "acme", workflow
		// "inv", outbound "O1", relation 0 and temp sequence 1 end in
		// "T1.ACME.INV.O1.0.1.TRANSLATED.DAT".
		String acctName = wfSession.getTransaction().getAccountName();
		String comGroupName = wfSession.getTransaction().getWorkflowGroupName();
		String wfName = wfSession.getWorkflowName();
		tempFileSequence++;
		outFileName = FileUtil.makeFilePath(acctName+"/"+comGroupName)+"/"+FileUtil.getArchiveDateString(wfSession.getArchiveDate())+"/"+wfSession.getTransaction().getTransactionId()+"."+ acctName.toUpperCase()+"."+wfName.toUpperCase() +"."+outboundId+"."+relationSequence+"."+tempFileSequence+".TRANSLATED.DAT";
		
		int idx = wfSession.addTmpOutboundFileName(new DataStream(new File(outFileName)), outboundId);
		// An index of -1 from the session sets the file sequence to "0"; otherwise the new
		// sequence is recorded for the session and for this outbound's id.
		if(idx==-1){
			wfSession.setFileSequence("0");
		}else{
			wfSession.setFileSequence(""+tempFileSequence); // flag that the temporary file name has changed
			wfSession.putFileSeq(oblp.getId(), ""+tempFileSequence);
		}	
		// Passes the new path plus two flags: the second is true only when send-each-relation and
		// changeNow are both set, the third is changeNow itself.
		outDataAggregator.setOutFileName(outFileName, (sendEachRelation && changeNow), changeNow);
		// Remembered so setDataAggregatorFileName can link the final name to this temp file.
		lastTempFileName = outFileName;
	}
	/**
	 * Replaces the data aggregator
	 * @param newOutDataAggregator
	 */
	public void setOutDataAggregator(OutDataAggregator newOutDataAggregator) {
		outDataAggregator = newOutDataAggregator;
	}


	/**
	 * @return the outboundTemplate
	 */
	public OutboundTemplate getOutboundTemplate() {
		return outboundTemplate;
	}
	/**
	 * @param outboundTemplate the outboundTemplate to set
	 */
	public void setOutboundTemplate(OutboundTemplate outboundTemplate) {
		this.outboundTemplate = outboundTemplate;
	}
	

	/**
	 * @return the processRecordRealTime
	 */
	public boolean processRecordRealTime() {
		return processRecordRealTime;
	}
	
	/**
	 * @return the sendEachRelation
	 */
	public boolean sendEachRelation() {
		return sendEachRelation;
	}
	
	/**
	 * Method to clear the Data Aggregator 
	 *
	 */
	public void clearDataAggregator() throws com.norsalor.bridgegate.BridgeGateException{
		outDataAggregator.clear();
	}
	/**
	 * @return a string constant representing the fileType -- CSV, SDF etc
	 */
	public String getFileType() {
		return fileType;
	}
	/**
	 * @param fileType
	 */
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
	
	/**
	 * @throws com.norsalor.bridgegate.BridgeGateException 
	 */
	@Override
	public void migrateReportableFields(Field field) throws BridgeGateException{
		// Sets the inherited accountName from the first path segment of the template location
		// before delegating; a location without a slash leaves accountName unchanged.
		String outLocation = outboundTemplate.getTemplateLocation();
		int idx1 = outLocation.indexOf("/");
		if (idx1 != -1) {	
			accountName = outLocation.substring(0,idx1);
		}
		super.migrateReportableFields(field);
	}
	/**
	 * This method sets the accountName and invokes the super class reconcileDataDepots API
	 * @param field
	 */
	@Override
	public void reconcileDataDepots(Field field) {
		// Same account name rule as migrateReportableFields before delegating.
		String outLocation = outboundTemplate.getTemplateLocation();
		int idx1 = outLocation.indexOf("/");
		if (idx1 != -1) {
			accountName = outLocation.substring(0,idx1);
		}
		super.reconcileDataDepots(field);
	}
	/**
	 * <p>Returns a boolean value indicating if Outbound is to be executed in direct mode -- invoked through some other processing program</p>
	 * @return
	 */
	public boolean getOutboundDirectMode(){
		return outboundDirectMode;
	}
	/**
	 * <p>Method to set Outbound in direct mode</p>
	 * @param outboundDirectMode
	 */
	public void setOutboundDirectMode(boolean outboundDirectMode){
		this.outboundDirectMode = outboundDirectMode;
	}
	
	/**
	 * This method returns the position Number from an EDI Outbound Template
	 * 
	 * @param name
	 * @return
	 */
	public String getPositionNumberFromString(String name){
		String positionNumber = "";
		if (name != null) {
			// in the string "NM1 [002] LOOP-1000A- LOOP ENTITY"
			// we need to extract 002.
			Pattern p = Pattern.compile("\\w+\\s*\\[(\\d+)\\]");
			Matcher m = p.matcher(name); // get a matcher object
			// Only the first bracketed number is used: "NM1 [2]" gives "2", which is padded with
			// '0' to width 3, giving "002".
			if(m.find()){
				positionNumber = m.group(1);
				if(positionNumber == null) positionNumber = "";
				// prepend it with zeroes to make it 3 characters
				if(positionNumber.length()< 3){
					DataFormatter df = new DataFormatter();
					positionNumber = df.padString(positionNumber,3,'0',"LEFT");
				}
			}
		}
		return positionNumber;
	}
	
	
	/**
	 * @return the updateForEDIOutboundValidation
	 */
	public boolean isUpdateForEDIOutboundValidation() {
		return updateForEDIOutboundValidation;
	}

	
	/**
	 * @param updateForEDIOutboundValidation the updateForEDIOutboundValidation to set
	 */
	public void setUpdateForEDIOutboundValidation(boolean updateForEDIOutboundValidation) {
		this.updateForEDIOutboundValidation = updateForEDIOutboundValidation;
	}
	
	
	/**
	 *  This method returns the SegmentId from the Output Template
	 * String is of the type "N1 [003] LOOP-2000- LOOP ENTITY"
	 * @param name
	 * @return
	 */
	public String getSegmentIdFromString(String name){
		String segmentId = "";
		if (name != null) {
			// in the string "NM1 [002] LOOP-1000A- LOOP ENTITY"
			// we need to extract NM1.
			Pattern p = Pattern.compile("(\\w+)\\s*\\[\\d+\\]");
			Matcher m = p.matcher(name); // get a matcher object
			if(m.find()){
				segmentId = m.group(1);
				if(segmentId == null) segmentId = "";
			}
		}
		return segmentId;
	}
	
	
	/**
	 * This method retrns the EDI LoopId from the Name of the loop
	 * String is of the type "NM1 [003] -2000- LOOP ENTITY"
	 * @param name
	 * @return
	 */
	public String getLoopIdFromString(String name){
		String loopId = "";
		if (name != null) {
			// in the string "NM1 [003] -2000- LOOP ENTITY"
			// we need to extract 2000.
			Pattern p = Pattern.compile("\\w+\\s*\\[\\d+\\]\\s*\\-(\\d+)\\-");
			Matcher m = p.matcher(name); // get a matcher object
			if(m.find()){
				loopId = m.group(1);
				if(loopId == null) loopId = "";
			}
		}
		return loopId;
	}
	
	
	/**
	 * This method returns the Element Id from an EDI Element
	 * String is of the type "NM102-1035-RESPONSIBLE AGENCY CODE"
	 * @param name
	 * @return
	 */
	public String getElementIdFromString(String name){
		String elementId = "";
		if (name != null) {
			// in the string "NM102-1035-RESPONSIBLE AGENCY CODE"
			// we need to extract 1035.
			Pattern p = Pattern.compile("\\w+\\-(\\w+)\\-");
			Matcher m = p.matcher(name); // get a matcher object
			if(m.find()){
				elementId = m.group(1);
				if(elementId == null) elementId = "";
			}
		}
		return elementId;
	}
	
	
	/**
	 * @return the wfSession
	 */
	public WFSession getWfSession() {
		return wfSession;
	}
	
	
	/**
	 * @param wfSession the wfSession to set
	 */
	public void setWfSession(WFSession wfSession) {
		this.wfSession = wfSession;
	}
	
	public void setStatusContainer(StatusContainer st){ statusContainer = st; }
	
	public int getRelationSequence() {
		return relationSequence;
	}
	public void setRelationSequence(int relationSequence) {
		this.relationSequence = relationSequence;
	}
	public void incrementRelationSequence() {
		this.relationSequence++;
	}
	public OutboundLoopProcessor getOblp() {
		return oblp;
	}
	public void setOblp(OutboundLoopProcessor oblp) {
		this.oblp = oblp;
	}
	public void setSendEachRelation(boolean b){ sendEachRelation = b; }
	public boolean isIncrementRelationCount() {
		return incrementRelationCount;
	}
	public void setIncrementRelationCount(boolean b){ incrementRelationCount = b; }
	public String getWfItemId() {
		return wfItemId;
	}
	public void setWfItemId(String string) {
		wfItemId = string;
	}
	public boolean isStatic() {
		return isStatic;
	}
	public void setStatic(boolean isStatic) {
		this.isStatic = isStatic;
	} 
	
	/**
	 * @return the charset name, the default encoding when not set
	 */
	public String getCharsetName() {
		// The literal "DEFAULT_ENCODING" is treated like an unset value, and the resolved default
		// is stored back in the field.
		if(charsetName == null || charsetName.length() == 0 || "DEFAULT_ENCODING".equals(charsetName))
		{
			charsetName = BridgeGateController.getDefaultEncoding();
		}
		return charsetName;
	}
	
	public void setCharsetName(String charsetName) {
		this.charsetName = charsetName;
	}
	
	/**
	 * @return the replaceWithBytes
	 */
	public byte[] getReplaceWithBytes() {
		// Computed once from the hex text in replaceWith; stays null when no replacement is
		// configured.
		if (replaceWithBytes == null && replaceWith != null) {
			// not yet computed
			replaceWithBytes = GeneralUtil.EMPTY_BYTES; // setting it to a non null value to avoid recomputation
			replaceWithBytes = GeneralUtil.getBytesFromHex(replaceWith);
		}
		return replaceWithBytes;
	}
	
	/**
	 * @return the replaceWithKanjiBytes
	 */
	public byte[] getReplaceWithKanjiBytes() {
		// Same lazy conversion for the kanji replacement hex text.
		if (replaceWithKanjiBytes == null && replaceWithKanji != null) {
			// not yet computed
			replaceWithKanjiBytes = GeneralUtil.EMPTY_BYTES; // setting it to a non null value to avoid recomputation
			replaceWithKanjiBytes = GeneralUtil.getBytesFromHex(replaceWithKanji);
		}
		return replaceWithKanjiBytes;
	}
	
	public String getInboundCharsetName() {
		return inboundCharsetName;
	}
	
	public void setInboundCharsetName(String inboundCharsetName){
		this.inboundCharsetName = inboundCharsetName;
	}
	
	/**
	 * <p>
	 * Method to check if outbound conditions have passed at field level</p>
	 * @return the outConditionsPassed
	 */
	public boolean isOutConditionsPassed() {
		return outConditionsPassed;
	}
	
	/**
	 * Overrides the template delimiters with the inbound ones when OVERRIDE_WITH_INBOUND_DEL is set
	 * @param map inbound delimiters
	 */
	public void processDelimiterOverrides(Map map) {
		
		
		// Does nothing unless the header sets OVERRIDE_WITH_INBOUND_DEL to true in any case; then
		// each of six delimiters in map that is non-empty and differs replaces the template value
		// and adds a status message, so statusContainer must be set.
		if(!"TRUE".equalsIgnoreCase((String)templateHeader.get("OVERRIDE_WITH_INBOUND_DEL"))){
			return;
		}
		String delimValue = null;
		// as the properties are set on original XML Parser class or clone, do the updates here
		delimValue = (String)map.get("LINEDELIMITER");
		if (delimValue != null && delimValue.length() > 0 && !delimValue.equals(templateHeader.get("LINEDELIMITER")) ) {
			// since checked its not equal, put this message
			DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("MSG_IN_DEL_OVERRIDE"));
			dt.setNextPlaceHolder(LocalizedText.getLocalizedString("RECORD_DELIMITER"));
			dt.setNextPlaceHolder(delimValue);
			statusContainer.addStatusMessage(dt.getText());
			templateHeader.put("LINEDELIMITER",delimValue);
		}
		delimValue = (String)map.get("DELIMITER");
		if (delimValue != null && delimValue.length() > 0 && !delimValue.equals(templateHeader.get("DELIMITER")) ) {
			// since checked its not equal, put this message
			DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("MSG_IN_DEL_OVERRIDE"));
			dt.setNextPlaceHolder(LocalizedText.getLocalizedString("LBL_FLD_DELIM"));
			dt.setNextPlaceHolder(delimValue);
			statusContainer.addStatusMessage(dt.getText());
			templateHeader.put("DELIMITER",delimValue);
		}
		delimValue = (String)map.get("SUBCOMPONENT_DELIMITER");
		if (delimValue != null && delimValue.length() > 0 && !delimValue.equals(templateHeader.get("SUBCOMPONENT_DELIMITER")) ) {
			// since checked its not equal, put this message
			DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("MSG_IN_DEL_OVERRIDE"));
			dt.setNextPlaceHolder(LocalizedText.getLocalizedString("LBL_SUB_COMP_DELIM"));
			dt.setNextPlaceHolder(delimValue);
			statusContainer.addStatusMessage(dt.getText());
			templateHeader.put("SUBCOMPONENT_DELIMITER",delimValue);
		}
		delimValue = (String)map.get("REPETITION_DELIMITER");
		if (delimValue != null && delimValue.length() > 0 && !delimValue.equals(templateHeader.get("REPETITION_DELIMITER")) ) {
			// since checked its not equal, put this message
			DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("MSG_IN_DEL_OVERRIDE"));
			dt.setNextPlaceHolder(LocalizedText.getLocalizedString("LBL_REPEAT_DELIM"));
			dt.setNextPlaceHolder(delimValue);
			statusContainer.addStatusMessage(dt.getText());
			templateHeader.put("REPETITION_DELIMITER",delimValue);
		}
		delimValue = (String)map.get("ESCAPE_CHARACTER");
		if (delimValue != null && delimValue.length() > 0 && !delimValue.equals(templateHeader.get("ESCAPE_CHARACTER")) ) {
			// since checked its not equal, put this message
			DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("MSG_IN_DEL_OVERRIDE"));
			dt.setNextPlaceHolder(LocalizedText.getLocalizedString("LBL_ESCAPE_DELIM"));
			dt.setNextPlaceHolder(delimValue);
			statusContainer.addStatusMessage(dt.getText());
			templateHeader.put("ESCAPE_CHARACTER",delimValue);
		}
		delimValue = (String)map.get("GROUP_SEPARATOR");
		if (delimValue != null && delimValue.length() > 0 && !delimValue.equals(templateHeader.get("GROUP_SEPARATOR")) ) {
			// since checked its not equal, put this message
			DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("MSG_IN_DEL_OVERRIDE"));
			dt.setNextPlaceHolder(LocalizedText.getLocalizedString("LBL_COMP_DELIM"));
			dt.setNextPlaceHolder(delimValue);
			statusContainer.addStatusMessage(dt.getText());
			templateHeader.put("GROUP_SEPARATOR",delimValue);
		}
		
	}
	/**
	 * <p>
	 * Method to set Outbound Conditions Pased on filed level fo the datahandler template
	 * When the value is true conditions have passed
	 * else condtions have failed
	 * Sets value to true if not already True
	 * @param val true or false
	 */
	public void setOutConditionsPassed(boolean val) {
		// Works as a latch: once true it stays true, and later false values are ignored.
		if (outConditionsPassed == false ) {
			outConditionsPassed = val;
		} 	
	}
	
	/**
	 * @return true or false of output file name changed
	 */
	public boolean isOutFileNameChanged() {
		return outFileNameChanged;
	}

	
	/**
	 * @param outFileNameChanged
	 */
	public void setOutFileNameChanged(boolean outFileNameChanged) {
		this.outFileNameChanged = outFileNameChanged;
	}
	
	
	/**
	 * @return the headerTrailerProcessed
	 */
	public boolean isHeaderTrailerProcessed() {
		return headerTrailerProcessed;
	}

	
	/**
	 * @param headerTrailerProcessed the headerTrailerProcessed to set
	 */
	public void setHeaderTrailerProcessed(boolean headerTrailerProcessed) {
		this.headerTrailerProcessed = headerTrailerProcessed;
	}
	
	/**
	 * @return the tempFileSequence
	 */
	public int getTempFileSequence() {
		return tempFileSequence;
	}
	
	
	/**
	 * @param tempFileSequence the tempFileSequence to set
	 */
	public void setTempFileSequence(int tempFileSequence) {
		this.tempFileSequence = tempFileSequence;
	}
	
	
	/**
	 * @return the outboundId
	 */
	public String getOutboundId() {
		return outboundId;
	}
	
	
	/**
	 * @param outboundId the outboundId to set
	 */
	public void setOutboundId(String outboundId) {
		this.outboundId = outboundId;
	}
	
	
	/**
	 * @return the isHeader_Trailer
	 */
	public boolean isHeader_Trailer() {
		return isHeader_Trailer;
	}

	
	/**
	 * @param isHeader_Trailer the isHeader_Trailer to set
	 */
	public void setHeader_Trailer(boolean isHeader_Trailer) {
		this.isHeader_Trailer = isHeader_Trailer;
	}
	
	/**
	 * This method sets the property to true when the 997 Body 
	 * is completely processed
	 * @param has997BodyCompleted
	 */
	public void setHas997BodyCompleted(boolean has997BodyCompleted) {
			this.has997BodyCompleted = has997BodyCompleted;
	}
	/**
	 * This method is used to find out if the 997 Body has been completed
	 *  or not
	 */
	public boolean isHas997BodyCompleted() {
		return has997BodyCompleted;
	}
	
	
	public boolean isInboundXML() {
		return isInboundXML;
	}

	public void setInboundXML(boolean isInboundXML) {
		this.isInboundXML = isInboundXML;
	}
	
	
	public void setInboundDelimiters(Map<String, Object> templateHeader) {
		// Copies only these five keys; ESCAPE_CHARACTER and keys absent from the given header are
		// left out, so the result may be empty.
		String[] delimiterTypes = {"DELIMITER", "LINEDELIMITER", "GROUP_SEPARATOR", "REPETITION_DELIMITER", "SUBCOMPONENT_DELIMITER"};
		this.inboundDelimiters = new HashMap<String, String>();
		for (String delim : delimiterTypes) {
			if (templateHeader.containsKey(delim)) {
				this.inboundDelimiters.put(delim, (String) templateHeader.get(delim));
			}
		}
	}
	
	public Map<String, String> getInboundDelimiters(){
		return this.inboundDelimiters;
	}
	
	public String getWfKey() {
	    String retVal = "";
	    // Empty when there is no session.
	    if(wfSession != null) {
	        retVal = wfSession.getWorkflow().getWfKey();
	    }
	      return retVal;
	}
	
	public boolean isInboundHL7() {
		return isInboundHL7;
	}

	/**
	 * @param isInboundHL7 the isInboundHL7 to set
	 */
	public void setInboundHL7(boolean isInboundHL7) {
		this.isInboundHL7 = isInboundHL7;
	}

	public String getInboundFileType() {
		return inboundFileType;
	}

	public void setInboundFileType(String inboundFileType) {
		this.inboundFileType = inboundFileType;
	}
	
	/**
	 * Flag to indicate if relation clearing should be prevented.
	 * always true for XML
	 * @return
	 */
	public boolean isIgnoreClearInnerRelation(){
		// XML output always skips relation clearing, and other types follow the flag; fileType
		// must be set before this is called.
		if (getFileType().equals("XML")){
			return true;
		}
		return ignoreClearInnerRelation;
	}
	
	public void setIgnoreClearInnerRelation(boolean ignoreClearInnerRelation) {
		this.ignoreClearInnerRelation = ignoreClearInnerRelation;
	}
	
	/**
	 * @return the dataHanlderLoadingRecNumber
	 */
	public long getDataHanlderLoadingRecNumber() {
		return dataHanlderLoadingRecNumber;
	}
	
	
	/**
	 * @param dataHanlderLoadingRecNumber the dataHanlderLoadingRecNumber to set
	 */
	public void setDataHanlderLoadingRecNumber(long dataHanlderLoadingRecNumber) {
		this.dataHanlderLoadingRecNumber = dataHanlderLoadingRecNumber;
	}
	
	
	/**
	 * @return the outboundProcessingRecNumber
	 */
	public long getOutboundProcessingRecNumber() {
		return outboundProcessingRecNumber;
	}
	
	
	/**
	 * @param outboundProcessingRecNumber the outboundProcessingRecNumber to set
	 */
	public void setOutboundProcessingRecNumber(long outboundProcessingRecNumber) {
		this.outboundProcessingRecNumber = outboundProcessingRecNumber;
	}
	
	
	
	/**
	 * @return the largeTranslateOption
	 */
	public boolean isLargeTranslateOption() {
		return largeTranslateOption;
	}
	
	/**
	 * @param largeTranslateOption the largeTranslateOption to set
	 */
	public void setLargeTranslateOption(boolean largeTranslateOption) {
		this.largeTranslateOption = largeTranslateOption;
	}
	

	/**
	 * @return the outboundTemplateExists
	 */
	public boolean isOutboundTemplateExists() {
		return outboundTemplateExists;
	}
	
	
	/**
	 * @param outboundTemplateExists the outboundTemplateExists to set
	 */
	public void setOutboundTemplateExists(boolean outboundTemplateExists) {
		this.outboundTemplateExists = outboundTemplateExists;
	}
	
	
	/**
	 * @return the preProcessedHeader
	 */
	public boolean isPreProcessedHeader() {
		return preProcessedHeader;
	}
	
	
	/**
	 * @param preProcessedHeader the preProcessedHeader to set
	 */
	public void setPreProcessedHeader(boolean preProcessedHeader) {
		this.preProcessedHeader = preProcessedHeader;
	}
	public String getOutFileName() {
		return outFileName;
	}
	
	public boolean isDocParsed(){
		return docParsed;
	}
}
