/*
 * Drives one translate workflow item. It builds an inbound template from the session's attribute
 * map, opens a data collector over the inbound data stream and detects a conditional template from
 * the data. Per template name it caches a TranslatorInfo holding the inbound record layout, the
 * header maps, one outbound template parser per outbound condition and the validator. A data
 * handler then turns the collected data into relations and outbound records, after which every
 * outbound is written, waited on and closed, JSON outbounds are schema-checked, and status, record
 * counts and byte totals are recorded. The public translate(Translate, WFSession) must run first,
 * because it sets wfItem, wfSession and trans, which initializeDataStream, initTemplates and the
 * private translate() all read.
 */
package com.norsalor.bridgegate;

import com.norsalor.bridgegate.adapter.IAdapter;
import com.norsalor.bridgegate.db.DBUtils;
import com.norsalor.bridgegate.db.DataDepotPersister;
import com.norsalor.bridgegate.localization.EncodeableMessage;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.reports.DocumentReport;
import com.norsalor.bridgegate.template.OutputTemplateFactory;
import com.norsalor.bridgegate.validation.DataValidatorFactory;
import com.norsalor.bridgegate.validation.OutboundValidatorFactory;
import com.norsalor.bridgegate.validator.IValidator;
import com.norsalor.bridgegate.validator.OutboundValidator;
import com.norsalor.bridgegate.workflow.IWorkflowStatus;
import com.norsalor.bridgegate.workflow.StatusContainer;
import com.norsalor.bridgegate.workflow.Translate;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Translator {
   // dataCollector is used to Collect the Input Data
   private DataCollector dataCollector = null;
   /**
    * Inbound record layout of the template in use. initTemplates replaces it on each template
    * switch, and the trailer validation in translate() looks records up in it by type.
    */
   private Record body = new Record();
   /**
    * Header attributes of the inbound template, such as FILETYPE, SUB_TYPE, HEADER_RECORD_TYPE and
    * VALIDATE_DATA. initTemplates either clears and refills this map or replaces it with a
    * parser's map or a cached one.
    */
   private Map templateHeader = new HashMap();
   /**
    * Filled by readTemplate together with body and fileFooterMap; here only its emptiness is
    * checked, to tell whether a template produced anything.
    */
   private HashMap fileHeaderMap = new HashMap();
   private HashMap fileFooterMap = new HashMap();
   /**
    * Inbound adapter fetched in initializeDataStream. A null adapter aborts initialization, and
    * its FILE_LOCATION and FILENAMEMASK attributes feed the file-not-found message.
    */
   private IAdapter iadapter = null;
   /**
    * Recreated on every initializeDataStream call; it receives the inbound template's synchronous
    * response template when there is one.
    */
   private List<OutboundTemplate> syncOutList = new ArrayList<OutboundTemplate>();
   /**
    * The outbound template touched last: set per condition in initTemplates, in the JSON
    * validation loop and in sendDataIfBodyIsEmpty. Other code reads it through the getter.
    */
   private OutboundTemplate currentOutboundTemplate = null;

   /**
    * Taken from the session in translate; supplies the account and workflow group names for
    * default template locations and is attached to wrapped exceptions.
    */
   private Transaction trans = null;
   private WFSession wfSession = new WFSession();
   /**
    * Handed to each new outbound parser and reset to 0 at the end of every translate call.
    */
   private int relationSequence = 0;
   private Translate wfItem;
   /**
    * Only assigned when the inbound adapter's SYNCHRONOUS attribute is exactly "TRUE"; otherwise
    * it keeps whatever value it had before.
    */
   private boolean isStaticResponse = false;
   /**
    * Built once, when the first TranslatorInfo is created, and reused for every later template
    * handled by this translator.
    */
   private IValidator dataValidator;
   private InboundTemplate inTemplate = null;
   // translatorInfoMap
   // Hashmap of <String templateName, TranslatorInfo tranInfo>, it is used to
   // avoid having to reload templates. The tranInfo includes:
   // - OutputTemplateXMLParsers
   // - data collector attributes
   // - the main body template
   // - header information
   private HashMap translatorInfoMap = new HashMap();
   /**
    * Info for the template in use. After initTemplates it points into translatorInfoMap;
    * getTranslatorInfo creates an empty one when it is null.
    */
   private TranslatorInfo translatorInfo = null;
   /**
    * Set to body by initTemplates and stored in each TranslatorInfo, so a cache hit can restore
    * it.
    */
   private Record lastRecord = null;
   /**
    * Only set to body on the first template that is built, while a later cache hit overwrites it
    * with that template's last record.
    */
   private Record conditionStructureLastRecord = null; // this is used for a
   // condition list
   private boolean checkCondTemplates = false;
   /**
    * initTemplates only ever sets this to true, when SUB_TYPE is "EDI X12" and the file type is
    * not DELIMITED.
    */
   private boolean isEDIX12 = false;
   /**
    * Replaced more than once in a run: by initTemplates (first from the collector, then from
    * DataHandlerBase by file type) and by the private translate() from the collector. The public
    * translate closes it in its finally block.
    */
   private IDataHandler dataHandler = null;

   /**
    * FILETYPE from the template header; initTemplates may rewrite it to BYTEDELIMITED for
    * Shift_JIS input.
    */
   private String fileType = null;
   private String relationFileName = null;

   /**
    * Starts as the inbound stream size. At the end of translate it is raised to the summed record
    * counts when those are larger, and then added to the inbound total.
    */
   private long bytesRead = 0;

   public OutboundTemplate getCurrentOutboundTemplate() {
      return currentOutboundTemplate;
   }

   /**
    * Returns whether the item completed. Exceptions do not escape: each one is recorded on the
    * item's status container and yields an incomplete result. In the finally block each error
    * check overwrites the status of the one before it, so validation errors win over translation
    * errors, and those win over processing errors.
    */
   public boolean translate(Translate translateItem, WFSession translateSession) {
      this.wfItem = translateItem;
      boolean initStatus = true;
      this.wfSession = translateSession;
      this.trans = translateSession.getTransaction();
      DataStream ds = null;
      try {
         // Clears the session's sequence warning count before any parsing starts.
         translateSession.sequenceWarnCount = 0;
         HashMap attribMap = null;
         // Without an inbound id no attribute map is looked up, so the item fails just below with
         // the conditions-not-set error.
         if (translateItem.getInboundId() != null) {
            attribMap = translateSession.getGetDataAttribMap(translateItem.getInboundId());
         }
         if (attribMap != null) {
            inTemplate = new InboundTemplate(attribMap);
         } else {
            String errText = DBUtils.formatErrorText(translateSession, "ERR_IN_CONDITIONS_NOT_SET_");
            translateItem.appendErrorMessage(errText);
            translateItem.setComplete(false);
            // Returning here still runs the finally block, so status mapping and byte totals are
            // applied even to this early failure.
            return translateItem.isComplete();
         }
         inTemplate.setConditionalTemplates(translateItem.getCondTemplateList());
         inTemplate.setWfItemId(translateItem.getId());
         inTemplate.initDataConnections(wfSession);
         // SYNCHRONOUS must be exactly "TRUE", while STATIC is compared without regard to case.
         String syncResp = (String) inTemplate.getAdapterAttributeMap().get("SYNCHRONOUS");
         if ("TRUE".equals(syncResp)) {
            String isStatic = (String) inTemplate.getAdapterAttributeMap().get("STATIC");
            if (isStatic != null && isStatic.equalsIgnoreCase("TRUE")) {
               isStaticResponse = true;
            } else {
               isStaticResponse = false;
            }
         }
         // Fills dataCollector, translatorInfo and dataHandler. False means no inbound stream,
         // adapter, collector or usable template was found.
         initStatus = initializeDataStream(inTemplate, translateItem.getId());
         // In a debug test session the translator itself is handed to the testing session for
         // display.
         if (wfSession.getTestingSession() != null && wfSession.getTestingSession().isDebugTranslate()) {
            wfSession.getTestingSession().setTranslateDetails(this);
         }
         if (initStatus) {
            // A static response translates no inbound data. It only builds out records from an
            // empty relation using the cached translator info.
            if(isStaticResponse){
               // The handler used here is the one initTemplates picked by file type, because the
               // private translate() is not called on this path.
               dataHandler.setWFSession(wfSession);
               dataHandler.createOutRecord(new Relation(),translatorInfo);
               translateItem.setComplete(true);
               dataCollector.close();
            } else {
               // The collector is closed even when translate() throws; the exception then reaches
               // the outer catch.
               try {
                  translateItem.setComplete(translate());
               } finally {
                  if (dataCollector != null) {
                     dataCollector.close();
                  }
               }
            }
         } else {
            // When initialization failed and no stream exists for this inbound id, there was
            // nothing to read. The item gets a status message and STATUS_COMPLETE, yet
            // setComplete(false) still keeps the output phase below from running.
            ds = translateSession.getInboundDataStreamMap().get(translateItem.getInboundId());
            if (ds == null) {
               String errText = DBUtils.formatErrorText(translateSession, "MSG_NO_DATA_TO_TRANSLATE");
               translateItem.appendStatusMessage(errText);
               translateItem.setStatus(IWorkflowStatus.STATUS_COMPLETE);
            }
            translateItem.setComplete(false);
         }
         // Output phase. All outbounds are written, then every parser's write manager is waited
         // on, and only after that are the outbounds closed. The parser's file header and trailer
         // are passed to both the write and the close calls.
         if (translateItem.isComplete()) {
            DataWriteManager dataWriteManager = new DataWriteManager(translateSession, "UTF-8",
                  translateSession.getLastOutboundId());
            dataWriteManager.setWfItemId(translateItem.getId());
            dataWriteManager.writeAllOutboundData(translatorInfoMap, dataHandler.getParser().getFileHeader(),
                  dataHandler.getParser().getFileTrailer(), translateSession);
            waitForWriters();
            dataWriteManager.closeAllOutbounds(translatorInfoMap, dataHandler.getParser().getFileHeader(),
                  dataHandler.getParser().getFileTrailer(), translateSession);
            dataWriteManager = null;
         }
         // Schema validation after writing applies only to outbound templates that ask for data
         // validation and whose FILETYPE is JSON. Each temporary outbound stream stored for that
         // outbound id is checked, and streams that give no input stream are skipped.
         if (translatorInfo != null && translatorInfo.getOutTemplateParsers() != null) {
            Iterator<OutputTemplateXMLParser> obpItr = translatorInfo.getOutTemplateParsers().iterator();
            while (obpItr.hasNext()) {
               OutboundValidator obValidator = null;
               OutputTemplateXMLParser obfp = obpItr.next();
               String outboundId = obfp.getOutboundId();
               currentOutboundTemplate = obfp.getOutboundTemplate();
               if (currentOutboundTemplate != null && currentOutboundTemplate.isValidateData()
                     && "JSON".equals(currentOutboundTemplate.getTemplateHeader().get("FILETYPE"))) {
                  try {
                     obValidator = (OutboundValidator) OutboundValidatorFactory.instantiateValidator(outboundId,
                           currentOutboundTemplate, wfSession.getStatusContainer(outboundId),
                           currentOutboundTemplate.getTemplateHeader(), wfSession);
                  } catch (Exception e) {
                     // A failed validator lookup is only logged.
                     Log.error(getClass(), "Can't find Validator for given validatorName:"
                           + currentOutboundTemplate.getTemplateHeader().get("FILETYPE"));
                  }
                  List<DataStream> dsList = (List<DataStream>) wfSession.getTmpOutboundFileNames()
                        .get(obfp.getOutboundId());
                  for (DataStream dsOb : dsList) {
                     InputStream is = dsOb.getAsInputStream();
                     if (is == null) {
                        continue;
                     }
                     boolean hasVErros = obValidator.validateWithSchema(is);
                     // A schema error marks the session as failed and sets the validation status.
                     // With stop-on-error, the special message is thrown so that the catch below
                     // records a status message instead of a processing error.
                     if (hasVErros) {
                        wfSession.setProcessingFailure(true);
                        translateItem.setStatus(Transaction.STATUS_VALIDATION_ERRORS);
                        if (currentOutboundTemplate.isStopTranslatingOnError()) {
                           throw new BridgeGateException("STOPPED_BY_VALIDATION_ERROR");
                        }
                     }
                  }
               }
            }
         }
      } catch (Exception e) {
         // STOPPED_BY_VALIDATION_ERROR acts as a stop signal and is recorded as a status message
         // only. Any other exception is logged and wrapped unless it already is a
         // BridgeGateException. It is then added as a processing error, worded for the database
         // named by DATABASE_TYPE, and the session is marked as failed.
         if (!"STOPPED_BY_VALIDATION_ERROR".equals(e.getMessage())) {
            BridgeGateException be = null;
            if (e instanceof BridgeGateException) {
               be = (BridgeGateException) e;
            } else {
               Log.exception(getWfKey(), this.getClass(), e);
               String errText = DBUtils.formatErrorText(translateSession, "ERR_PROCESS_TRANS_");
               be = new BridgeGateException(errText + e.getMessage(), e);
            }
            be.setTransaction(trans);
            String msg = "";
            if (e.getMessage() != null && e.getMessage().length() > 0) {
               msg = e.getMessage();
            }
            String temp = DBUtils.formatErrorText(translateSession, "ERR_READ_PARSE_DATA_");
            temp += msg;
            String dbType = (String) inTemplate.adapterAttributeMap.get("DATABASE_TYPE");
            translateItem.getStatusContainer().addProcessingError(DBUtils.makeClearlyDBError(temp, dbType));
            wfSession.setProcessingFailure(true);
         } else {
            translateItem.getStatusContainer().addStatusMessage("STOPPED_BY_VALIDATION_ERROR");
         }
         translateItem.setComplete(false);
      } finally {
         // Runs after success, early return and exceptions alike, so the handler is always closed
         // when one exists.
         if (dataHandler != null) {
            dataHandler.close();
         }
         // Example: an item with both processing and validation errors ends as
         // STATUS_VALIDATION_ERRORS, because that check comes last.
         if (translateItem.getStatusContainer().hasProcessingErrors()) {
            translateItem.setStatus(IWorkflowStatus.STATUS_ERROR);
         }
         if (translateItem.getTranslationErrorMessages() != null
               && translateItem.getTranslationErrorMessages().size() > 0) {
            translateItem.setStatus(IWorkflowStatus.STATUS_TRANSLATION_ERRORS);
         }
         if (translateItem.getValidationErrorMessages() != null
               && translateItem.getValidationErrorMessages().size() > 0) {
            translateItem.setStatus(IWorkflowStatus.STATUS_VALIDATION_ERRORS);
         }
         // Reset so that the next item translated by this instance starts at 0.
         relationSequence = 0;
         long tiBytesProcessed = 0;
         // Adds the bytes written by every outbound parser's write manager, across all cached
         // templates, to the outbound total; a parser without a write manager counts 0. Record
         // counts are summed per template, and per-type counts become a status message. Example:
         // cached templates with 40 and 60 records give 100; with an 80-byte stream, bytesRead
         // becomes 100 before it is added to the inbound total.
         Iterator itr = translatorInfoMap.values().iterator();
         while (itr.hasNext()) {
            TranslatorInfo ti = (TranslatorInfo) itr.next();
            ArrayList outParsers = ti.getOutTemplateParsers();
            Iterator opItr = outParsers.iterator();
            while (opItr.hasNext()) {
               OutputTemplateXMLParser obfp = (OutputTemplateXMLParser) opItr.next();
               DataWriteManager dwm = obfp.getOutDataAggregator().getWriteManager();
               int bytesWritten = 0;
               if (dwm != null) {
                  bytesWritten = dwm.getBytesWritten();
               }
               SystemManager.addOutboundTotalSize(bytesWritten);
            }
            tiBytesProcessed += ti.getRecordCount();
            if (ti.getRecordCounts().size() > 0) {
               String errText = DBUtils.formatErrorText(translateSession, "IN_RECORD_COUNTS_BY_TYPE");
               StatusContainer sc = translateItem.getStatusContainer();
               errText += " <br>" + ti.getRecordCountsFormatted();
               sc.addStatusMessage(errText);
            }
         }
         if (tiBytesProcessed > bytesRead) {
            bytesRead = tiBytesProcessed;
         }
         SystemManager.addInboundTotalSize(bytesRead);
      }
      return translateItem.isComplete();
   }

   public IDataHandler getDataHandler() {
      return dataHandler;
   }

   /**
    * Runs the data handler over the collector and decides what to do with the resulting master
    * relation. It returns false only for a throwable that is not a BridgeGateException. A
    * BridgeGateException other than the stop signal is recorded and rethrown, and the stop signal
    * itself leaves the result true.
    */
   private boolean translate() throws BridgeGateException {
      boolean returnStatus = true;
      Relation masterRelation = new Relation();
      try {
         // Zeroed so the count reflects this run only.
         translatorInfo.setRecordCount(0);
         if (wfItem != null) {
            dataCollector.setWfItemId(wfItem.getId());
         }
         // The collector's handler replaces the one that initTemplates chose by file type.
         dataHandler = dataCollector.getDataHandler();
         masterRelation = dataHandler.processData(dataCollector, masterRelation, null, templateHeader, inTemplate,this);
         // This branch covers no relation, an empty relation, or a typed relation whose parents
         // include a trailer record. Only the trailer case is validated here. In the empty case
         // the empty-body send may run if no data was seen.
         if (masterRelation == null || masterRelation.isEmpty()
               || (masterRelation.getType() != null
               && masterRelation.getParentRelation(translatorInfo.getTrailerRecType()) != null)) {
            if (masterRelation != null && masterRelation.getParentRelation(translatorInfo.getTrailerRecType()) != null) {
               // && binds tighter than ||. Validation therefore runs when the template asks for
               // inbound validation, or, outside test workflows only, when VALIDATE_DATA parses as
               // true (case-insensitive).
               if (translatorInfo.isValidateInboundData()
                     || !wfSession.isTestWorkflow() && Boolean.valueOf((String) templateHeader.get("VALIDATE_DATA"))) {
                  String validationResult = dataValidator.validate(
                        body.getRecordByType(translatorInfo.getTrailerRecType()),
                        masterRelation.getParentRelation(translatorInfo.getTrailerRecType()), true);
                  // With stop-on-error, a non-empty validation result stops the handler, sets a
                  // workflow item variable and throws the stop signal, which the catch below turns
                  // into a status message.
                  if (validationResult != null && validationResult.length() > 0
                        && translatorInfo.isStopTranslatingOnError()) {
                     ((DataHandlerBase) dataHandler).setKeepRunning(false);
                     if (wfItem != null) {
                        wfSession.addWfItemVar(wfItem.getId(), "STOPPED_BY_VALIDATION_ERROR", "TRUE");
                     }
                     throw new BridgeGateException("STOPPED_BY_VALIDATION_ERROR");
                  }
               }
               Log.debug(getWfKey(), getClass(), () -> "not processing trailer relation.");
            } else {
               Log.debug(getWfKey(), getClass(), () -> "not processing final empty relation.");
               // When no data was seen at all, outbounds configured for it still get output.
               if (translatorInfo.isDataExists() == false) {
                  sendDataIfBodyIsEmpty(translatorInfo);
               }
            }
         } else {
            // Example for the skip test below: a map with one entry and one trailer record is
            // skipped; a map with two entries is processed.
            Map relMap = masterRelation.getRelationMap();
            // skip a relation that holds nothing but a single trailer
            if (relMap == null || relMap.values().size() != 1
                  || masterRelation.getList(translatorInfo.getTrailerRecType(), null).size() != 1) {
               // The parser needs the inbound template and the validator before createOutRecord
               // parses the relation.
               dataHandler.getParser().setInTemplate(inTemplate);
               ((Parser) dataHandler.getParser()).setDataValidator(dataValidator);
               // With a parent relation, a header relation, when one exists, becomes the parser's
               // file header, and output starts from the parent looked up by "NONE". Otherwise the
               // master relation is used directly.
               if (masterRelation.getParentRelation() != null) {
                  Relation hRel = masterRelation.getParentRelation(translatorInfo.getHeaderRecType());
                  if (hRel != null) {
                     ((Parser) dataHandler.getParser()).setFileHeader(hRel);
                  }
                  dataHandler.createOutRecord(masterRelation.getParentRelation("NONE"), translatorInfo);
               } else {
                  dataHandler.createOutRecord(masterRelation, translatorInfo);
               }
            }
         }
      } catch (BridgeGateException bge) {
         // The stop signal is not rethrown, so returnStatus stays true and the data depot records
         // below still run.
         if (!"STOPPED_BY_VALIDATION_ERROR".equals(bge.getMessage())) {
            String msg = "";
            if (bge.getMessage() != null && bge.getMessage().length() > 0) {
               msg = bge.getMessage();
            }
            String errText = DBUtils.formatErrorText(wfSession, "ERR_READ_PARSE_DATA_");
            wfSession.getStatusContainer(wfItem.getId()).addProcessingError(
                  DBUtils.makeClearlyDBError(errText + msg,
                        (String) inTemplate.adapterAttributeMap.get("DATABASE_TYPE")));
            wfSession.setProcessingFailure(true);
            throw bge;
         } else {
            wfSession.getStatusContainer(wfItem.getId())
                  .addStatusMessage(LocalizedText.getLocalizedString("STOPPED_BY_VALIDATION_ERROR"));
         }
      } catch (Throwable e) {
         e.printStackTrace();
         String msg = "";
         if (e.getMessage() != null && e.getMessage().length() > 0) {
            msg = e.getMessage();
         }
         String errText = DBUtils.formatErrorText(wfSession, "ERR_READ_PARSE_DATA_");
         BridgeGateException be = new BridgeGateException(errText + msg, e);
         be.setTransaction(trans);
         wfSession.getStatusContainer(wfItem.getId()).addTranslationError(errText + msg);
         returnStatus = false;
      } finally {
         // The inbound record count is stored even after failures. Any error while reading it,
         // including a missing handler, is only logged.
         try {
            wfSession.getStatusContainer(wfItem.getId()).getSessionVarMap()
                  .put("IN_RECORD_COUNT", String.valueOf(dataHandler.getParser().getRecordNumber()));
         } catch (Exception e) {
            Log.error(getClass(), "" + e.getMessage(), e);
         }
      }
      // Outside test workflows the data depot records the inbound side (true, no outbound id) and
      // then each outbound of the current template. This is reached only when nothing was
      // rethrown.
      if (wfSession.isTestWorkflow() == false) {
         DataDepotPersister.getInstance().writeRecord(wfSession.getTransaction().getTransactionId(), true, null);
         for (OutputTemplateXMLParser obfp : this.getTranslatorInfo().getOutTemplateParsers()) {
            DataDepotPersister.getInstance().writeRecord(wfSession.getTransaction().getTransactionId(), false,
                  obfp.getOutboundId());
         }
      }
      return returnStatus;
   }

   @SuppressWarnings("unchecked")
   private void sendDataIfBodyIsEmpty(TranslatorInfo translatorInfo) {
      boolean bodyExists = false;
      Iterator<OutputTemplateXMLParser> obpItr = translatorInfo.getOutTemplateParsers().iterator();
      while (obpItr.hasNext()) {
         OutputTemplateXMLParser obfp = obpItr.next();
         List<DataStream> dsList = (List<DataStream>) wfSession.getTmpOutboundFileNames().get(obfp.getOutboundId());
         for (DataStream ds : dsList) {
            try {
               // A failing size lookup is only logged and counts as no data.
               if (ds.getDataStreamSize() > 0) {
                  bodyExists = true;
               }
            } catch (Exception e) {
               Log.info(getClass(), "Checking for datastream size when sendDataIfBody is true "
                     + "and relation is empty. Exception thrown " + e.toString());
            }
         }
         if (bodyExists == false && obfp.isOutboundTemplateExists()) {
            String sendIfEmptyBodyValue;
            boolean sendDataIfBodyEmpty = false;
            OutboundTemplate outboundTemplate = obfp.getOutboundTemplate();
            if (outboundTemplate != null) {
               currentOutboundTemplate = outboundTemplate;
               sendIfEmptyBodyValue = (String) outboundTemplate.getAdapterAttributeMap().get("SEND_DATA_IF_EMPTY_BODY");
               // Boolean.valueOf is true only for "true" in any case; a missing or other value
               // means false.
               sendDataIfBodyEmpty = Boolean.valueOf(sendIfEmptyBodyValue).booleanValue();
            } else {
               continue;
            }
            if (sendDataIfBodyEmpty) {
               try {
                  // The parser is rewired with a fresh adapter, the template and the ENCODING
                  // charset before the error message relation is parsed.
                  obfp.setRelationSequence(1);
                  IAdapter adapter = outboundTemplate.getAdapter(wfSession, wfItem.getId());
                  adapter.setAdapterAttributeMap(outboundTemplate.getAdapterAttributeMap());
                  adapter.setTemplateFile(outboundTemplate.getTemplateFileName());
                  obfp.setOutboundAdapter(adapter);
                  obfp.setOutboundTemplate(outboundTemplate);
                  String charsetName = (String) outboundTemplate.getAdapterAttributeMap().get("ENCODING");
                  obfp.setCharsetName(charsetName);
                  Relation rel = wfSession.getErrorMessageRelation();
                  obfp.setDataAggregatorFileName(false, true, true);
                  obfp.parseRelation(rel);
                  // With an output template write through the DataWriteManager,
                  // otherwise write a placeholder file
                  if (outboundTemplate.getTemplateFileName() != null
                        && outboundTemplate.getTemplateFileName().length() > 0) {
                     DataWriteManager dataWriteManager = new DataWriteManager(wfSession, charsetName,
                           obfp.getOutboundId());
                     dataWriteManager.setWfItemId(this.getWfItem().getId());
                     dataWriteManager.setWfSession(wfSession);
                     // Empty relations are passed as header and trailer together with a fresh
                     // TranslatorInfo. The real info is then flagged as having taken this path,
                     // and the aggregator is cleared.
                     dataWriteManager.writeOutboundData(new TranslatorInfo(), obfp, new Relation(), new Relation(),
                           true);
                     dataWriteManager.close();
                     translatorInfo.setCalledSendDataIfBodyIsEmpty(true);
                     obfp.clearDataAggregator();
                  } else {
                     // Without a template file, the aggregator's output file gets a single space
                     // so that it is not empty.
                     File file = new File(obfp.getOutDataAggregator().getOutFileName());
                     FileWriter fw = new FileWriter(file);
                     fw.write(" ");
                     fw.close();
                  }
               } catch (Exception e) {
                  // A missing adapter, or an error while fetching one, is reported on the item as
                  // ERR_SND_STATIC_NO_ADAPTER; any other failure is only printed.
                  try {
                     if (outboundTemplate.getAdapter(wfSession, wfItem.getId()) == null) {
                        wfItem.appendErrorMessage(LocalizedText.encodeKey("ERR_SND_STATIC_NO_ADAPTER"));
                     } else {
                        e.printStackTrace();
                     }
                  } catch (Exception ee) {
                     wfItem.appendErrorMessage(LocalizedText.encodeKey("ERR_SND_STATIC_NO_ADAPTER"));
                  }
               }
            }
         }
      }
   }

   /**
    * For these collector data types, initializeDataStream swaps the collector used for template
    * detection for a new one from the same stream before parsing.
    */
   static final Set<String> STREAMING_DATA_TYPES = new HashSet<String>() {
      private static final long serialVersionUID = 1L;

      {
         add("XML");
         add("JSON");
      }
   };

   /**
    * Returns false when the session has no inbound streams, or when there is no adapter, no stream
    * for this item's inbound id, or no collector. Otherwise it detects the conditional template
    * from the data and returns the result of initTemplates. A missing file becomes a localized
    * BridgeGateException that names FILE_LOCATION and FILENAMEMASK when the adapter has both; any
    * other exception is wrapped with ERR_TRANSLATING_INBOUND_DATA.
    */
   public boolean initializeDataStream(InboundTemplate inputTemplate, String itemId) throws Exception {
      boolean retVal = true;
      if (wfSession.getInboundDataStreamMap().size() == 0) {
         return false;
      }
      ConditionalTemplate condTemplate = null;
      DataStream dataStream = null;
      try {
         if (inputTemplate != null) {
            syncOutList = new ArrayList<OutboundTemplate>();
            iadapter = inputTemplate.getAdapter(wfSession, itemId, wfSession.getAccount().getAccountName());
            if (iadapter == null) {
               return false;
            }
            dataStream = wfSession.getInboundDataStreamMap().get(wfItem.getInboundId());
            if (dataStream == null) {
               return false;
            } else {
               // In a debug session, streams below the controller's in-memory limit are copied as
               // text into the debug session; any failure doing so is ignored.
               if (wfSession.getTestingSession() != null && wfSession.getTestingSession().getDebugSession() != null) {
                  if (wfItem != null && wfItem.getInboundEncoding() != null
                        && dataStream.getDataStreamSize() < BridgeGateController.getInstance().getInMemMaxSize()) {
                     try {
                        wfSession.getTestingSession().getDebugSession()
                              .setTestData(dataStream.getAsString(wfItem.getInboundEncoding()));
                     } catch (Throwable e) {
                     }
                  }
               }
            }
            bytesRead = dataStream.getDataStreamSize();
            wfItem.mangleSJIS();
            dataCollector = dataStream.getDataCollector(wfItem.getInboundEncoding(), wfItem.getCustomCharMapping());
            if (dataCollector == null) {
               return false;
            }
            dataCollector.setWFSession(wfSession);
            try {
               // A detection error is recorded as a processing error and leaves condTemplate null.
               // The check below then reports it as an empty-template error naming the group,
               // workflow and item.
               condTemplate = inputTemplate.getTemplateFileName(dataCollector, wfItem.getInboundEncoding(), wfSession,
                     wfItem, dataStream);
               if (STREAMING_DATA_TYPES.contains(dataCollector.getDataType())) {
                  dataCollector = dataStream.getDataCollector(wfItem.getInboundEncoding(),
                        wfItem.getCustomCharMapping());
               }
            } catch (BridgeGateException be) {
               if (be.getMessage() != null && be.getMessage().length() > 0) {
                  wfSession.getStatusContainer(wfItem.getId()).addProcessingError(be.getMessage());
                  wfSession.setProcessingFailure(true);
               } else {
                  String errText = DBUtils.formatErrorText(wfSession, "ERR_TRANSLATING_INBOUND_DATA");
                  wfSession.getStatusContainer(wfItem.getId()).addProcessingError(errText);
                  wfSession.setProcessingFailure(true);
               }
            }
            if (condTemplate == null || condTemplate.getTemplateName() == null
                  || condTemplate.getTemplateName() == null) {
               String errText = DBUtils.formatErrorText(wfSession, "ERR_EMPTY_IN_TEM_COMMGROUP_");
               wfSession.getStatusContainer(wfItem.getId())
                     .addProcessingError(errText + trans.getWorkflowGroupName()
                           + DBUtils.formatErrorText(wfSession, "WORKFLOW_") + wfSession.getWorkflow().getName()
                           + DBUtils.formatErrorText(wfSession, "WORKFLOW_ITEM_") + wfItem.getName());
               wfSession.setProcessingFailure(true);
            }
            if (inputTemplate.getSynchronousResponseTemplate() != null) {
               syncOutList.add(inputTemplate.getSynchronousResponseTemplate());
            }
         }
         // Also reached when inputTemplate is null; condTemplate is then null and initTemplates
         // returns false.
         retVal = initTemplates(condTemplate);
      } catch (FileNotFoundException fnfe) {
         fnfe.printStackTrace();
         EncodeableMessage encMsg = new EncodeableMessage("ERR_TRANSLATING_DATA_FILENOTFOUND");
         if (iadapter != null && iadapter.getAdapterAttributeMap() != null
               && iadapter.getAdapterAttributeMap().get("FILENAMEMASK") != null
               && iadapter.getAdapterAttributeMap().get("FILE_LOCATION") != null) {
            encMsg.addArgument(", File not found - File Location:"
                  + (String) iadapter.getAdapterAttributeMap().get("FILE_LOCATION") + " File Mask:"
                  + (String) iadapter.getAdapterAttributeMap().get("FILENAMEMASK"));
         }
         throw new BridgeGateException(LocalizedText.encodeMessage(encMsg));
      } catch (Exception e) {
         e.printStackTrace();
         throw new BridgeGateException(DBUtils.formatErrorText(wfSession, "ERR_TRANSLATING_INBOUND_DATA"), e);
      }
      return retVal;
   }

   public void setCheckCondTemplates(boolean b) {
      checkCondTemplates = b;
   }

   /**
    * @param aRecord
    *           inbound record
    * @return TranslatorInfo object
    */
   public TranslatorInfo getTemplateFromRecord(String aRecord) {
      // Detects a template from the text of one record and switches to its cached or newly built
      // info. On failure it records a compound error holding the record and flags the current info
      // as template-not-found. The current translatorInfo is returned in both cases.
      ConditionalTemplate condTemplate;
      try {
         condTemplate = inTemplate.getTemplateFileName(aRecord, wfItem.getInboundEncoding());
         initTemplates(condTemplate);
      } catch (Exception e) {
         wfSession.getStatusContainer(wfItem.getId()).addCompoundTransError(
               DBUtils.formatErrorText(wfSession, "ERR_GET_TEM_FROM_REC"), aRecord);
         e.printStackTrace();
         translatorInfo.setTemplateFound(false);
      }
      return translatorInfo;
   }

   /**
    * On the first use of a template name it builds a TranslatorInfo. This means one outbound
    * parser per usable outbound condition, then the inbound layout and header, read through
    * TemplateXMLParser's cache or a new parser, then record types, delimiters and validation
    * flags. The info is cached under the template name. A cache hit only restores body, header and
    * last records. Both paths then set the collector's data type and pick a handler by file type.
    * Returns false for a null template or an unreadable inbound template.
    */
   private boolean initTemplates(ConditionalTemplate condTemplate) throws BridgeGateException {
      OutboundTemplate outTemplate;
      if (condTemplate == null) {
         return false;
      }
      StatusContainer status = wfSession.getStatusContainer(wfItem.getId());
      translatorInfo = (TranslatorInfo) translatorInfoMap.get(condTemplate.getTemplateName());
      if (translatorInfo == null) {
         TranslatorInfo newTranslatorInfo = new TranslatorInfo();
         newTranslatorInfo.setComName(wfItem.getName());
         ArrayList outTemplateParsers = new ArrayList();
         int index = 0;
         for (Iterator outFileItr = condTemplate.getOutboundConditions().iterator(); outFileItr.hasNext();) {
            OutboundCondition outCondition = (OutboundCondition) outFileItr.next();
            // index counts every condition, including ones skipped later, so unmapped ids are
            // unique per condition; for item 7 the second condition gets "NOTMAPPED7-2".
            index = index + 1;
            boolean outboundTemplateExists = true;
            outTemplate = null;
            String outboundId = outCondition.getOutboundId();
            if (outboundId != null && !outboundId.equals("")) {
               outTemplate = (OutboundTemplate) wfSession.getOutboundMap().get(outboundId);
            }
            // An unknown or empty outbound id gets a synthetic FILE outbound built from the
            // condition's own template name and location.
            if (outTemplate == null) {
               outTemplate = new OutboundTemplate();
               outTemplate.setOutboundId("NOTMAPPED" + wfItem.getId() + "-" + index);
               outboundId = "NOTMAPPED" + wfItem.getId() + "-" + index;
               outTemplate.setTemplateFileName(outCondition.getTemplate());
               outTemplate.setTemplateLocation(outCondition.getTemplateLocation());
               outTemplate.getAdapterAttributeMap().put("ADAPTER_TYPE", "FILE");
            }
            this.currentOutboundTemplate = outTemplate;
            outTemplate.setConditionalOutbounds(outCondition.getConditionList());
            outTemplate.initDataConnections(wfItem, wfSession);
            outTemplate.setOutboundName(outCondition.getOutboundName());
            outTemplate.setValidateData(outCondition);
            // Without a template location the default is account/workflow
            // group/outbound_templates, checked under the controller's account root.
            String templateLocation = null;
            if (outTemplate.getTemplateLocation() != null) {
               templateLocation = outTemplate.getTemplateLocation();
            } else {
               templateLocation = trans.getAccountName() + "/" + trans.getWorkflowGroupName() + "/outbound_templates";
            }
            String templateFile = templateLocation + "/" + outTemplate.getTemplateFileName();
            File verifyTemplateFile = new File(
                  BridgeGateController.getInstance().getAccountRootDir() + "/" + templateFile);
            // A missing template file is recorded as a processing error, but the outbound is still
            // set up, with outboundTemplateExists false; waitForWriters and sendDataIfBodyIsEmpty
            // skip such parsers.
            if (!verifyTemplateFile.exists()) {
               wfSession.getStatusContainer(wfItem.getId())
                     .addProcessingError(DBUtils.formatErrorText(wfSession, "ERR_READ_TEM_")
                           + BridgeGateController.getInstance().getAccountRootDir() + "/" + templateFile + ". "
                           + DBUtils.formatErrorText(wfSession, "TEMPLATE_MAY_HAVE_BEEN_DELETE") + ".");
               wfSession.setProcessingFailure(true);
               outboundTemplateExists = false;
               if (condTemplate.getOutboundConditions().size() < 1) {
                  // never true while the current condition is still in the list
                  return false;
               }
            }
            boolean forwardOnly = false;
            // FORWARD_ONLY outbounds may lack a template file and are never added to the parser
            // list below.
            if ("TRUE".equalsIgnoreCase((String) outTemplate.getAdapterAttributeMap().get("FORWARD_ONLY"))) {
               forwardOnly = true;
            }
            // For the others an empty template name is a translation error, and the condition is
            // skipped.
            if (!forwardOnly && (outTemplate.getTemplateFileName() == null
                  || outTemplate.getTemplateFileName().length() <= 0)) {
               BridgeGateException be = new BridgeGateException(
                     DBUtils.formatErrorText(wfSession, "ERR_EMPTY_OUT_TEM_NM_DEST_"));
               wfSession.getStatusContainer(wfItem.getId()).addTranslationError(be);
               continue;
            }
            Log.debug(getWfKey(), getClass(), "otfn=" + outTemplate.getTemplateFileName());
            OutputTemplateXMLParser obfp = OutputTemplateFactory.get(wfItem.getId(), outTemplate,
                  wfSession.getStatusContainer(wfItem.getId()), wfSession);
            outTemplate.setTemplateHeader(obfp.getTemplateHeader());
            obfp.setOutboundTemplateExists(outboundTemplateExists);
            OutboundLoopProcessor tempOblp = obfp.getOblp();
            if (tempOblp != null) {
               wfSession.putOutboundIdInMap(tempOblp.getOutboundName(), tempOblp.getId());
            }
            obfp.setWfItemId(wfItem.getId());
            obfp.setWfSession(wfSession);
            obfp.setRelationSequence(this.relationSequence);
            obfp.setInboundCharsetName(wfItem.getInboundEncoding());
            outTemplate.setAdapter(null);
            IAdapter adapter = outTemplate.getAdapter(wfSession, wfItem.getId());
            // A null adapter means the condition is not mapped. It gets a warning and is removed
            // from the conditional template's outbound condition list, so it is absent from later
            // builds too.
            if (adapter == null) {
               status.addStatusMessage(DBUtils.formatErrorText(wfSession, "WRN_OUT_COND_NOT_MAPPED"));
               outFileItr.remove();
               continue;
            }
            adapter.setAdapterAttributeMap(outTemplate.getAdapterAttributeMap());
            adapter.setTemplateFile(outTemplate.getTemplateFileName());
            obfp.setOutboundAdapter(adapter);
            // Both OUTBOUND_DIRECT_MODE and SEND_EACH_RELATION are enabled only by a
            // case-insensitive TRUE.
            String outdirectmode = (String) outTemplate.getAdapterAttributeMap().get("OUTBOUND_DIRECT_MODE");
            if (outdirectmode != null && "TRUE".equalsIgnoreCase(outdirectmode)) {
               obfp.setOutboundDirectMode(true);
            }
            obfp.setDataAggregatorFileName(false, true, true);
            String sendEach = (String) outTemplate.getAdapterAttributeMap().get("SEND_EACH_RELATION");
            if (sendEach != null && "TRUE".equalsIgnoreCase(sendEach)) {
               obfp.setSendEachRelation(true);
            }
            if (!forwardOnly) {
               outTemplateParsers.add(obfp);
               // Records the parser's file type in the session under DATA_TYPE followed by the
               // outbound id.
               wfSession.addSessionOnlyVariable("DATA_TYPE" + outboundId, obfp.getFileType());
            }
            // Every parser is given all outbound conditions of the template, not only its own.
            for (Condition condition:condTemplate.getOutboundConditions()) {
               obfp.populateInboundMappingRecordsForField(condition);
            }
         } // end for each template
         if (inTemplate != null) {
            String templateLocation = null;
            if (condTemplate.getTemplateLocation() != null) {
               templateLocation = condTemplate.getTemplateLocation();
            } else {
               // The default inbound location mirrors the outbound one: account/workflow
               // group/inbound_templates.
               templateLocation = trans.getAccountName() + "/" + trans.getWorkflowGroupName() + "/inbound_templates";
            }
            String templateFile = templateLocation + "/" + condTemplate.getTemplateName();
            // An empty template name is reported, but processing continues with the path built
            // from it.
            if (condTemplate.getTemplateName() == null || condTemplate.getTemplateName().length() == 0) {
               wfSession.getStatusContainer(wfItem.getId()).addProcessingError(
                     DBUtils.formatErrorText(wfSession, "ERR_TRANSLATING_INBOUND_DATA") + " " + templateFile);
               wfSession.setProcessingFailure(true);
            }
            // A cached parser shares its header, body and maps with this translator. Otherwise the
            // fields are cleared and refilled by a new parser that reads the file, and a read
            // failure returns false.
            InputTemplateXMLParser xmlparser = TemplateXMLParser.getInputTemplateXMLParser(templateFile);
            if (xmlparser == null) {
               templateHeader.clear();
               body = new Record();
               fileHeaderMap.clear();
               fileFooterMap.clear();
               xmlparser = new InputTemplateXMLParser(wfSession.getStatusContainer(wfItem.getId()));
               if (xmlparser.readTemplate(body, templateHeader, templateFile, fileHeaderMap, fileFooterMap, true) == false) {
                  wfSession.getStatusContainer(wfItem.getId())
                        .addProcessingError(DBUtils.formatErrorText(wfSession, "ERR_READ_TEM_") + templateFile + "<br>"
                              + DBUtils.formatErrorText(wfSession, "TEMPLATE_MAY_HAVE_BEEN_DELETE"));
                  wfSession.setProcessingFailure(true);
                  return false;
               }
            } else {
               templateHeader = xmlparser.getTemplateHeader();
               body = xmlparser.getBody();
               fileHeaderMap = xmlparser.getFileHeaderMap();
               fileFooterMap = xmlparser.getFileFooterMap();
            }
            // All four parts empty means the template yielded nothing. If the file is also
            // missing, unreadable or not a regular file, a not-found status message is added;
            // errors during the check are ignored.
            if ((templateHeader == null || templateHeader.isEmpty())
                  && (body == null || body.getLength() == 0)
                  && (fileHeaderMap == null || fileHeaderMap.isEmpty())
                  && (fileFooterMap == null || fileFooterMap.isEmpty())) {
               boolean inboundTemplateFound = false;
               try {
                  if (templateFile != null && !templateFile.isEmpty()) {
                     File f = new File(BridgeGateController.getInstance().getAccountRootDir() + File.separator + templateFile);
                     if (f.exists() && f.canRead() && f.isFile()) {
                        inboundTemplateFound = true;
                     }
                  }
               } catch (Exception ex) {
                  // some kind of error in the file template reading
               }
               if (!inboundTemplateFound) {
                  try {
                     wfSession.appendStatusMessage("Inbound Template, " + 
                           BridgeGateController.getInstance().getAccountRootDir() + File.separator + templateFile + ", not found on server" ,wfItem.getId());
                  } catch (Exception ex) {
                  }
               }
            }
            // The inbound template's revision message is added only when the status container does
            // not already hold it.
            if (templateHeader != null && !templateHeader.isEmpty()) {
               if (inTemplate != null) {
                  try {
                     String msg = inTemplate.getTemplateRevisionIDStatusMsg(templateHeader, templateFile);
                     if (msg != null && !msg.isEmpty()) {
                        if (!wfSession.getStatusContainer(wfItem.getId()).hasStatusMessage(msg)) {
                           wfSession.getStatusContainer(wfItem.getId()).addStatusMessage(msg);
                        }
                     }
                  } catch (Exception ex) {
                     Log.debug(wfSession.getWorkflow().getWfKey(), getClass(), ()->" error: " + ex.getMessage(), ex);
                  }
               }
            }
            
            // A document report is created only outside test workflows, and only when
            // CREATE_DOCUMENT_REPORT is present and not exactly "FALSE"; a value of "false" still
            // creates one. In every other case the report is cleared.
            if (wfSession.isTestWorkflow() == false) {
               if (templateHeader.get("CREATE_DOCUMENT_REPORT") != null &&
                     templateHeader.get("CREATE_DOCUMENT_REPORT").equals("FALSE") == false) {
                  wfSession.setDocumentReport(new DocumentReport(wfSession));
                  wfSession.getDocumentReport().setTpDataDirection("IN");
               } else {
                  wfSession.setDocumentReport(null);
               }
            } else {
               wfSession.setDocumentReport(null);
            }
            // Missing header or trailer record types get placeholder strings, so these fields are
            // never null.
            newTranslatorInfo.setHeaderRecType((String) templateHeader.get("HEADER_RECORD_TYPE"));
            if (newTranslatorInfo.getHeaderRecType() == null) {
               newTranslatorInfo.setHeaderRecType("*No*Header*Selected_");
            }
            newTranslatorInfo.setTrailerRecType((String) templateHeader.get("TRAILER_RECORD_TYPE"));
            if (newTranslatorInfo.getTrailerRecType() == null) {
               newTranslatorInfo.setTrailerRecType("*No*Trailer*Selected_");
            }
            String groupRecType = (String) templateHeader.get("GROUP_RECORD_TYPE");
            // A blank group record type is treated as absent.
            if (groupRecType != null && groupRecType.trim().length() == 0) {
               groupRecType = null;
            }
            newTranslatorInfo.setGroupMapName((String) templateHeader.get("GROUP_MAPNAME"));
            newTranslatorInfo.setGroupRecType(groupRecType);
            newTranslatorInfo.setLineDelimiter(GeneralUtil.untokenizeDelimiter(inTemplate.getLineDelimiter()));
            newTranslatorInfo.setConditionStructure((ArrayList) templateHeader.get("CONDITIONLIST"));
            // A missing CONDITIONLIST only adds a malformed-template status message, and building
            // continues.
            if (newTranslatorInfo.getConditionList() == null) {
               wfSession.appendStatusMessage(DBUtils.formatErrorText(wfSession, "ERR_IN_TMPLT_MALFORMED_"),
                     wfItem.getId());
            }
            fileType = (String) templateHeader.get("FILETYPE");
            // if the template type is Fixed Length and no line delimiter was
            // specified use the line length to
            // generate the data;
            String sLineLen = (String) templateHeader.get("LINE_LENGTH");
            // Integer.valueOf throws NumberFormatException for a non-numeric LINE_LENGTH, which
            // ends initTemplates. Without a line delimiter the next block overrides the value with
            // the first record's length: with LINE_LENGTH 80 and a first record of length 120, the
            // result is 120.
            if (sLineLen != null && "FIXED_LENGTH".equals(fileType)) {
               int lineLength = Integer.valueOf(sLineLen).intValue();
               newTranslatorInfo.setLineLength(lineLength);
            }
            if ("FIXED_LENGTH".equals(fileType)
                  && (newTranslatorInfo.getLineDelimiter() == null || newTranslatorInfo.getLineDelimiter().length() == 0)
                  && body != null && body.getRecordList().size() > 0) {
               Record rec = body.getRecordList().get(0);
               newTranslatorInfo.setLineLength(rec.getLength());
            }
            // Shift_JIS delimited input going to a kanji EBCDIC outbound
            // encoding is parsed byte-wise.
            if ("OI-Shift_JIS".equals(wfItem.getInboundEncoding())
                  && ("DELIMITED".equals(fileType) || "CSV".equals(fileType))
                  && ("JEF-KANJI_EBCDIC".equals(wfItem.getOutboundEncoding())
                        || "IBM-KANJI_EBCDIC-JP".equals(wfItem.getOutboundEncoding()))) {
               fileType = "BYTEDELIMITED";
               templateHeader.put("FILETYPE", fileType);
            }
            // The collector is typed by the final file type, which is also recorded as DATA_TYPE
            // under both the item id and the inbound id.
            dataCollector.initDataType(fileType, templateHeader, wfSession);
            wfSession.addWfItemVar(wfItem.getId(), "DATA_TYPE", fileType);
            wfSession.addWfItemVar(wfItem.getInboundId(), "DATA_TYPE", fileType);
            dataCollector.setAttribs(templateHeader);
            // Provisional handler; the one chosen by file type at the end of this method replaces
            // it.
            dataHandler = dataCollector.dataHandler;
            dataHandler.setWfItemId(wfItem.getId());
            setLastRecord(body);
            // Keeps the body of the first template built by this translator.
            if (conditionStructureLastRecord == null) {
               conditionStructureLastRecord = body;
            }
         }
         // The new info snapshots the current body, header, collector attributes and parser list,
         // so a later cache hit restores exactly these.
         newTranslatorInfo.setBody(body);
         newTranslatorInfo.setDatacollectorattribs(dataCollector.getAttribs());
         newTranslatorInfo.setOutTemplateParsers(outTemplateParsers);
         newTranslatorInfo.setTemplatefile(condTemplate.getTemplateName());
         newTranslatorInfo.setStopTranslatingOnError(condTemplate.isStopTranslatingOnError());
         newTranslatorInfo.setIgnoreInboundMappingError(condTemplate.isIgnoreInboundMappingError());
         newTranslatorInfo.setValidateInboundData(condTemplate.isValidateData());
         // data element
         newTranslatorInfo.setElementValidateInboundData(condTemplate.isElementValidateData());
         // data segment
         newTranslatorInfo.setSegmentValidateInboundData(condTemplate.isSegmentValidateData());
         // functional group
         newTranslatorInfo.setFunctionalGroupValidateInboundData(condTemplate.isFunctionalGroupValidateData());
         // transaction group
         newTranslatorInfo.setTransactionSetValidateInboundData(condTemplate.isTransactionSetValidateData());
         // suppres EDI excess elements
         newTranslatorInfo.setSuppresEDIExcessElements(condTemplate.isSuppresEDIExcessElements());
         newTranslatorInfo.setTemplateheader(templateHeader);
         newTranslatorInfo.setLastRecord(getLastRecord());
         // The validator factory only sees the first info built, and later templates reuse that
         // validator.
         if (dataValidator == null) {
            newTranslatorInfo.setTemplateHeader(templateHeader);
            dataValidator = new DataValidatorFactory().instantiateValidator(wfItem.getId(),
                  newTranslatorInfo, wfSession);
         }
         translatorInfoMap.put(condTemplate.getTemplateName(), newTranslatorInfo);
         translatorInfo = newTranslatorInfo;
      } else {
         // Cache hit: no outbound parsers are rebuilt; only the inbound layout, header and last
         // records are restored.
         body = translatorInfo.getBody();
         templateHeader = translatorInfo.getTemplateheader();
         setLastRecord(translatorInfo.getLastRecord());
         setConditionStructureLastRecord(translatorInfo.getLastRecord());
      }
      // Runs for new and cached infos alike, so switching templates always retypes the collector.
      fileType = (String) templateHeader.get("FILETYPE");
      dataCollector.setAttribs(templateHeader);
      Map dcAttribs = dataCollector.getAttribs();
      // Add sub type  - EDI X12 support
      String edistr = (String) templateHeader.get("SUB_TYPE");
      // Example: FILETYPE FIXED_LENGTH with SUB_TYPE "EDI X12" sets DATA_TYPE to "EDI X12" and
      // turns on condition template checks; with FILETYPE DELIMITED the sub type is ignored.
      if ("EDI X12".equals(edistr) && !"DELIMITED".equals(fileType)) {
         dcAttribs.put("DATA_TYPE", "EDI X12");
         setEDIX12(true);
         setCheckCondTemplates(true);
         dataCollector.initDataType("EDI X12");
      } else {
         dcAttribs.put("DATA_TYPE", fileType);
         dataCollector.initDataType(fileType);
      }
      // A line delimiter found by the collector is kept in its attributes.
      if (dataCollector.lineDelimLocated) {
         // Keep the located line delimiter in the data collector attributes
         dcAttribs.put("LINEDELIMITER", dataCollector.getLineDelimiter());
      }
      // The handler chosen by file type replaces the collector's handler.
      dataHandler = DataHandlerBase.getDataHandler(fileType);
      dataHandler.setWfItemId(wfItem.getId());
      return true;
   }

   /**
    * Closes the previous collector before replacing it.
    */
   public void setDataCollector(DataCollector newDataCollector) {
      if (dataCollector != null) {
         dataCollector.close();
      }
      dataCollector = newDataCollector;
   }

   /**
    * Waits on the write manager of every parser whose template exists, across all cached
    * templates; whatever the write manager throws propagates.
    */
   public void waitForWriters() throws Exception {
	   Iterator itr = translatorInfoMap.values().iterator();
	   while (itr.hasNext()) {
		   TranslatorInfo ti = (TranslatorInfo) itr.next();
		   ArrayList outParsers = ti.getOutTemplateParsers();
		   Iterator opItr = outParsers.iterator();
		   while (opItr.hasNext()) {
			   OutputTemplateXMLParser obfp = (OutputTemplateXMLParser) opItr.next();
			   if (obfp.isOutboundTemplateExists()){
				   obfp.getOutDataAggregator().getWriteManager().waitForWriters("translator.waitforWriters");
			   }
		   }
	   }
   }

   public void setTransaction(Transaction tran) {
      this.trans = tran;
   }

   public Map getTemplateHeader() {
      return templateHeader;
   }

   public int getRelationSequence() {
      return relationSequence;
   }

   public void setRelationSequence(int relationSequence) {
      this.relationSequence = relationSequence;
   }

   /**
    * Creates and keeps an empty info when none is set, so callers never get null.
    */
   public TranslatorInfo getTranslatorInfo() {
      if (translatorInfo == null) {
         translatorInfo = new TranslatorInfo();
      }
      return translatorInfo;
   }

   public void setTranslatorInfo(TranslatorInfo info) {
      translatorInfo = info;
   }

   public Record getLastRecord() {
      return lastRecord;
   }

   public void setLastRecord(Record record) {
      lastRecord = record;
   }

   public WFSession getWfSession() {
      return wfSession;
   }

   public void setWfSession(WFSession session) {
      wfSession = session;
   }

   /**
    * @return dataValidator
    */
   public IValidator getDataValidator() {
      return dataValidator;
   }

   public void setDataValidator(IValidator validator) {
      dataValidator = validator;
   }

   public boolean isCheckCondTemplates() {
      return checkCondTemplates;
   }

   /**
    * @return isEDIX12
    */
   public boolean isEDIX12() {
      return isEDIX12;
   }

   public void setEDIX12(boolean b) {
      isEDIX12 = b;
   }

   /**
    * @return Returns the conditionStructureLastRecord.
    */
   public Record getConditionStructureLastRecord() {
      return conditionStructureLastRecord;
   }

   /**
    * @param record
    *           The conditionStructureLastRecord to set.
    */
   public void setConditionStructureLastRecord(Record record) {
      conditionStructureLastRecord = record;
   }

   public String getRelationFileName() {
      return relationFileName;
   }

   public void setRelationFileName(String string) {
      relationFileName = string;
   }

   public Translate getWfItem() {
      return wfItem;
   }

   public String getFileType() {
      return fileType;
   }

   public void setFileType(String fileType) {
      this.fileType = fileType;
   }
   /**
    * Returns an empty string when no session is set.
    */
   public String getWfKey() {
      String retVal = "";
      if (wfSession != null) {
         retVal = wfSession.getWorkflow().getWfKey();
      }
      return retVal;
   }

   public boolean isStaticResponse() {
      return isStaticResponse;
   }

   public void setStaticResponse(boolean isStaticResponse) {
      this.isStaticResponse = isStaticResponse;
   }

   public void setWfItem(com.norsalor.bridgegate.workflow.Translate wfItem) {
      this.wfItem = wfItem;
   }

   public InboundTemplate getInTemplate() {
	      return inTemplate;
   }
	   
   public void setInTemplate(InboundTemplate inTemplate) {
	      this.inTemplate = inTemplate;
   }
}
