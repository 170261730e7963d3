/*
 * Splits an X12 input stream into records and builds them into a nested relation tree.
 * getNextString cuts the buffered text into records, and run parses each record. run then formats
 * each parsed relation and hangs it under the deepest open relation whose type matches the
 * record's declared parent. A completed top-level tree is handed to the output side through
 * queueOutRecord. In large-translate mode, part of a tree can be queued before it is complete, and
 * parsing pauses while outbound templates fall behind. Each relation is marked fully loaded as
 * parsing moves on from it, and a root-level flag keeps a tree from being queued twice.
 */
package com.norsalor.bridgegate;

import com.google.common.base.Function;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.datatypes.EDIDataType;
import com.norsalor.bridgegate.db.DBUtils;
import com.norsalor.bridgegate.events.WFSessionEvent;
import com.norsalor.bridgegate.events.publisher.BridgeGateLocalEventPublisher;
import com.norsalor.bridgegate.format.StandardDateFormatter;
import com.norsalor.bridgegate.format.StandardFloatFormatter;
import com.norsalor.bridgegate.format.StandardIntegerFormatter;
import com.norsalor.bridgegate.format.StandardPackedIntFormatter;
import com.norsalor.bridgegate.format.StandardStringFormatter;
import com.norsalor.bridgegate.format.StandardZonedIntFormatter;
import com.norsalor.bridgegate.function.Function0;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.parser.BridgeGateParseException;
import com.norsalor.bridgegate.parser.EDIParser;
import com.norsalor.bridgegate.workflow.IWorkflowItem;
import com.norsalor.bridgegate.workflow.StatusContainer;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.charset.CustomCharMapping;
import com.norsalor.util.log.Log;

import java.io.BufferedInputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Data handler for X12 EDI input that runs on its own thread; run drives parsing and queueing with
 * the parser, collector and session state inherited from DataHandlerBase.
 */
public class X12DataHandler extends DataHandlerBase {

    /**
     * Last outbound record number seen by waitForOutboundToCatchUp; it is one value shared by
     * every outbound template, and no wait starts until the outbound number moves past it.
     */
    private long prevOutboundRecNum = 0L;

    private static final long serialVersionUID = 1L;

    /**
     * Sets only the relation count; unlike the public constructor it creates no parser.
     */
    protected X12DataHandler() {
        relationCount = 0;
    }

    /**
     * Wires an EDIParser with the EDI data type; large-translate starts off here and is recomputed
     * from isLargeTranslate when run starts.
     */
    public X12DataHandler(BufferedInputStream bufferedInputStream, String encoding, CustomCharMapping charMapping) {
        super(bufferedInputStream, encoding, charMapping);
        relationCount = 0;
        parser = new EDIParser();
        parser.setDataType(new EDIDataType());
        setLargeTranslateOption(false);
    }

    /**
     * Reads the next contiguous string out of the stream of data.
     */
    @Override
    public String getNextString(String recordDelimiter) throws Exception {
        // checkISA stays true only until the first 20-character look-ahead shows something other
        // than ISA; changedDelim switches the search to the GS group header.
        boolean checkISA = true;
        String newDel = null;
        boolean changedDelim = false;
        String inputString = "";

        // A null delimiter becomes empty, and then no delimiter search runs; the loop only ends
        // once the stream is exhausted, returning everything buffered.
        if(recordDelimiter==null)
            recordDelimiter="";

            String temp;
            // Maps the symbolic names to real characters, so "CRLF" is searched as the 2-character
            // "\r\n" and the record pointer then advances by 2.
            String delim = recordDelimiter;
            if (recordDelimiter.equals("CRLF")) {
                delim = "\r\n";
            } else if (recordDelimiter.equals("CR")) {
                recordDelimiter = "\r";
                delim = recordDelimiter;
            } else {
                delim = recordDelimiter;
            }            

            try {
                while (true) {

                    // newPointer of -1 means the last search failed, so more data is read and any
                    // partial text kept from the earlier pass is put back in front of the buffer;
                    // the next search then spans both pieces.
                    if (newPointer == -1) {

                        initInReader();
                        bufferData(bufferSize);

                        if(inputString.length() > 0) {
                            StringBuffer streamBufferTemp = new StringBuffer();
                            streamBufferTemp.append(streamBuffer);
                            streamBuffer.setLength(0);
                            streamBuffer.append(inputString);
                            streamBuffer.append(streamBufferTemp);
                            inputString = "";
                        }
                    }

                    // A record that starts with the ISA interchange header is not split on the
                    // usual delimiter; it runs up to the next GS functional-group header instead.
                    if (checkISA) {
                        if((bufferPointer + 20) < streamBuffer.length()) {
                            temp = streamBuffer.substring(bufferPointer, (bufferPointer + 20));



                            if (temp.trim().startsWith("ISA")) {
                                delim = "GS";
                                changedDelim = true;
                            } else {
                                checkISA = false;
                            }

                        }
                        // Takes the character right after "ISA" from the first ISA in the buffer,
                        // and only once per call.
                        if(newDel == null && changedDelim) {

                            int idx = -1;
                            idx = streamBuffer.indexOf("ISA");
                            if(idx > -1) {
                                newDel = streamBuffer.substring(idx + 3, idx + 4);
                            }
                        }
                    }


                    if(recordDelimiter.length() > 0) {
                        if (changedDelim) {
                            // Skips the first 100 characters of the ISA segment before looking for
                            // "GS", so that letters inside the header's own fields are not taken
                            // as the group header; with less text available it searches from the
                            // pointer.
                            if((bufferPointer + 100) < streamBuffer.length()) {
                                newPointer = streamBuffer.indexOf(delim, bufferPointer + 100);
                                if (newPointer == -1) {
                                    // Fallback when no "GS" lies past the skip: searches for "GS*"
                                    // from the start of the record.
                                    newPointer = streamBuffer.indexOf("GS*", bufferPointer);
                                }
                            } else
                                newPointer = streamBuffer.indexOf(delim, bufferPointer);

                        } else {
                            newPointer = streamBuffer.indexOf(delim, bufferPointer);
                        }
                    }

                    // Example: with bufferPointer 10 and "\r\n" found at 50, characters 10 to 49
                    // become the record and bufferPointer moves to 52.
                    if (newPointer > -1) {
                        delimiterfound = true;
                        inputString = inputString + streamBuffer.substring(bufferPointer, newPointer);
                        bufferPointer = newPointer + delim.length();

                        // Because we are matching a delim that might possibly be "GS", we have to double check the delim
                        // to make sure we are NOT in an ISA
                        if(checkISA && delim.equals("GS")) {
                            // Steps back over "GS" so the next call starts at the group header;
                            // that call sees no ISA in its 20-character look-ahead and goes back
                            // to the caller's delimiter.
                            bufferPointer -= delim.length();
                        }

                        // With an empty delimiter the loop keeps going and gathers text until the
                        // stream ends.
                        if(recordDelimiter.length() > 0) {
                            break;
                        }
                    } else if (endOfStream) {
                        // At end of stream, the whole remaining buffer becomes the record and
                        // delimiterfound is cleared; the buffer is emptied so later calls find
                        // nothing left.
                        if(recordDelimiter.length() == 0) {
                            inputString = streamBuffer.toString();
                            delimiterfound = false;
                        } else {
                            inputString = streamBuffer.toString();
                            delimiterfound = false;
                        }
                        streamBuffer.setLength(0);

                        break;
                    } else if (delimiterfound && bufferPointer > 0) {

                            // No delimiter in the buffered tail: keeps that tail and marks the
                            // buffer used up, so the next pass refills it and prepends the tail.
                            inputString = streamBuffer.substring(bufferPointer);

                            bufferPointer = streamBuffer.length();
                    }
                }


            }
            catch (Exception e) {
              // Wraps any read or search failure in a BridgeGateException whose message is the
              // localized parse-error key followed by the cause's message.
              BridgeGateException be = new BridgeGateException(
                  LocalizedText.encodeKey("ERR_PARSE_X12_DATA_") + e.getMessage(), e);
                throw be;
            }

        // Returns null instead of a blank string once the stream has ended, which callers take as
        // the end of input.
        if (inputString != null && inputString.trim().equals("") && endOfStream) {
            inputString = null;

        }

        return inputString;
    }

    /**
     * Takes relations off the global translator's queue and builds an output record from the root
     * of each one, until the queue returns null; that null ends the loop and is what gets
     * returned.
     */
    @Override
    protected RelationQueueElement processRelations(Translator threadTranslator, IDataHandler globalTranslator) throws Exception, BridgeGateException {
        RelationQueueElement queueElement = null;
        while ((queueElement = globalTranslator.getNextRelation()) != null) {
            Relation relation = queueElement.getRelation();
            createOutRecord(relation.getParentRelation("NONE"), queueElement.getTranslatorInfo());
        }

        return queueElement;
    }

    /**
     * Thread body: fetches each collected record, parses String records, validates and formats
     * them, and adds them to the current master tree. It queues a finished top-level tree when a
     * new record declares parent "NONE". Errors are stored in bge, and endProcessing always runs
     * last.
     */
    @Override
    public void run() {
        // Large-translate mode is settled here, before any record is read, and copied to the
        // translator info so the outbound side uses the same mode.
        setLargeTranslateOption(this.isLargeTranslate());
        getTranslatorInfo().setLargeTranslateOption(largeTranslateOption);

        // Runs this thread at NORM_PRIORITY + 4, which is 9 on the standard 1 to 10 scale.
        setPriority(Thread.NORM_PRIORITY + 4);

        int lnNumber = parser.getRecordNumber();
        IWorkflowItem wfItem = wfSession.getWfItemById(parser.getWfItemId());

        Relation parsedRel;

        // Takes parentRelation for this run and clears the field; rel then tracks the last
        // relation parsed.
        Relation rel = parentRelation;
        parentRelation = null;

        parser.setDataHandlerThread(this);

        boolean partiallyQueued = false;

        try {
            Relation master = createNewRelation();
            // master is the deepest relation still open for children; addToMasterRelation returns
            // the new insertion point after each record.
            while ((oRecord = dataCollector.getNext(this.parser.getTranslator().getTranslatorInfo())) != null) {

                displayProgress(lnNumber);
                this.parser.setRecordNumber(++lnNumber);
                if (Log.isDebug(this.getClass())) {
                    Log.debug(this.getClass(), "Processing record " + lnNumber);
                }

                // Stamps the first line number onto a relation that has none yet.
                if (rel.getRecordNumber() == 0) {
                    rel.setRecordNumber(lnNumber);
                }

                // The processed-size total drives the percentage in displayProgress; byte[]
                // records count toward it but are not parsed.
                if (oRecord instanceof String) {
                    String processSting = ((String) oRecord);
                    displayCurrentProcessedSize += processSting.length();
                    wfItem.setRecordSize(wfItem.getRecordSize() + processSting.length());
                } else if (oRecord instanceof byte[]) {
                    displayCurrentProcessedSize += ((byte[])oRecord).length;
                    wfItem.setRecordSize(wfItem.getRecordSize() + ((byte[])oRecord).length);
                }
                
                this.parser.getTranslator().getDataValidator().setErrorRelation(null);
                // Empty strings are skipped, and so are byte arrays; they add nothing to the tree.
                if (oRecord instanceof String && ((String) oRecord).length() > 0) {
                    parserControlRelationCount++;
                    
                    parsedRel = this.parser.parseRecord(oRecord, null, null, lnNumber);
                    if (isLargeTranslateOption()) {
                        parsedRel.setLargeTranslateOption(true);
                        parsedRel.setFullyLoaded(false);
                    }

                    if (parsedRel.getParsedRelationRecord() != null) {
                        wfSession.incrementRecTypeCount(parsedRel.getParsedRelationRecord().getRecordType());

                        // A record declaring parent "NONE" starts a new top-level tree, so the
                        // tree built so far is queued and a fresh master begins; partial queueing
                        // is allowed again for it.
                        if (parsedRel.getParsedRelationRecord().getParent() == "NONE" && master != null && !master.isEmpty()) {
                            queueMaster(master);
                            master = createNewRelation();
                            partiallyQueued = false;
                        }
                    }

                    // Validation happens before formatting; with stop-on-error set, the first
                    // invalid relation marks the work item and ends the run through the exception.
                    boolean isInvalid = this.parser.getTranslator().getDataValidator().validate(parsedRel);
                    if (isInvalid && this.parser.getTranslator().getTranslatorInfo().isStopTranslatingOnError()) {
                        keepRunning = false;
                        this.wfSession.addWfItemVar(wfItem.getId(), "STOPPED_BY_VALIDATION_ERROR", "TRUE");
                        throw new BridgeGateException("STOPPED_BY_VALIDATION_ERROR");
                    }

                    parsedRel = this.postProcessRelation(parsedRel);

                    // The parsed relation must be formatted first, because addToMasterRelation
                    // links the formatted relation into the tree.
                    master = this.addToMasterRelation(parsedRel, master);
                    // Runs once per parsed record, so in large mode the inbound side can pause
                    // here while outbound lags.
                    waitForOutboundToCatchUp(lnNumber);

                    // In large mode, once more relations than maxParserRelations are parsed into
                    // one tree, it is queued early, only once per tree; queueMaster later resets
                    // the counter.
                    if(!partiallyQueued && isLargeTranslateOption() && (parserControlRelationCount > BridgeGateController.maxParserRelations)) {
                        partiallyQueued = true;
                        queuePartial(master);
                    }

                    rel = parsedRel;
                    parsedRel = null;
                }
            }

            // Closes the validator before the final error pass over the last tree.
            this.parser.getTranslator().getDataValidator().close();

            addValidationErrorRelation(master.getParentRelation("NONE"), wfSession);
            // Queue final relation
            Relation root = getCompletedRootRelation(master);

            // The alreadySent check stops the last tree being queued twice when queuePartial or
            // queueMaster already sent its root.
            if (!root.isAlreadySentToQueue()) {
                queueOutRecord(root, wfSession, this.getTranslatorInfo());
            }

            // Reports failure when the input gave no records to the master tree.
            if (oRecord == null && master.isEmpty()) {
                returnStatus = false;
            }

        } catch (BridgeGateException bgexc) {
            Log.error(this.getClass(), "Exception in X12 DH", bgexc);
            bge = bgexc;
        } catch (Throwable t) {
            // Other failures are wrapped with the localized parse-error text plus the cause's
            // message, and then added to the work item's errors.
            Log.error(this.getClass(), "Exception in X12 DH", t);
            String errorText = "";
            String tm = "";
            if (t.getMessage() != null && t.getMessage().length() > 0) {
                tm = t.getMessage();
            }
            String ut = DBUtils.formatErrorText(wfSession, "ERR_READ_PARSE_DATA_");
            if (ut != null) {
                errorText = ut;
            }
            if (tm != null) {
                errorText += tm;
            }
            bge = new BridgeGateException(errorText, t);
            wfSession.getWfItemById(parser.getWfItemId()).appendErrorMessage(bge);
        } finally {
            endProcessing();
        }
    }

    /**
     * Large mode is forced by the workflow flag. Otherwise it needs three things: the global EDI
     * memory switch on, exactly one outbound template parser, and no single JSON outbound.
     */
    @Override
    public boolean isLargeTranslate() {
        boolean retVal = false;
        if(wfSession != null && wfSession.getWorkflow() != null && wfSession.getWorkflow().isForceLargeTranslateOption()) {
            retVal = true;
        } else {
            retVal = (BridgeGateController.memoryManagementSwitchEdi && (getTranslatorInfo().getOutTemplateParsers().size() == 1) && !getTranslatorInfo().isSingleOutboundJSON());
        }

        return retVal;
    }

    /**
     * Each new master starts not fully loaded and carries the current large-translate mode.
     */
    private Relation createNewRelation() {
        Log.debug(this.getClass(), () -> "Creating new master");
        Relation master = new Relation();
        master.setFullyLoaded(false);
        master.setLargeTranslateOption(isLargeTranslateOption());
        return master;
    }

    // Reports translation progress every displayCntr records, widening the interval as the record count grows
    private void displayProgress(int lnNumber) {
        // The interval grows in steps: every 21 records up to 1000, every 411 up to 5000, then
        // every 1811. Each step is a one-way switch from the value before it.
        if (displayCntr == 21L && lnNumber > 1000) {
            displayCntr = 411L;
        }
        if (displayCntr == 411L && lnNumber > 5000) {
            displayCntr = 1811L;
        }

        // Always reports on the first record as well as on each multiple of the interval.
        if ((lnNumber % displayCntr == 0) || (lnNumber == 1)) {
             String perc = "";
             if(dataCollector.getSize() > 0 && lnNumber > 0) {

              // Example: 2,500 of 10,000 bytes processed gives 0.25, shown as "25%"; no percentage
              // appears while the collector size is 0.
              float f = (float) displayCurrentProcessedSize / dataCollector.getSize();
              DecimalFormat df  = new DecimalFormat("#.#%");
              perc = " - " + df.format(f) + " Processed";
              wfSession.getWfItemById(parser.getWfItemId()).getStatusContainer().setRuntimeStatusMessage("PERCENT", df.format(f));
            }

            // Shows the row count with grouping, for example 12345 as "12,345".
            DecimalFormat df  = new DecimalFormat("####,##0");
            String rowStr = df.format(lnNumber);
            wfSession.getWfItemById(parser.getWfItemId()).getStatusContainer().setRuntimeStatusMessage("PARSER", LocalizedText.getLocalizedString("PROGRESS_INBOUND_TRANSLATING") + " " + rowStr + perc);

            if( wfSession.isTestWorkflow() ) {
                BridgeGateLocalEventPublisher.getInstance().publishEvent(new WFSessionEvent(-1, LocalizedText.getLocalizedString("PROGRESS_INBOUND_TRANSLATING") + " " + rowStr + perc, new Date()), "topic/bridgegate/core/workflowstatus");
            }
        }
    }

    /**
     * Throttles inbound parsing in large mode so it stays within
     * recordsDifferenceInProcessingForDataHandlerToWait records of each outbound template that
     * exists.
     */
    private void waitForOutboundToCatchUp(long lnNumber) {
        if(isLargeTranslateOption()) {
            long outboundRecNum = 0;
            for(OutputTemplateXMLParser ot: getTranslatorInfo().getOutTemplateParsers()) {
                if(ot.isOutboundTemplateExists()) {
                    int numberOfTimesWaiting = 0;
                    ot.setDataHanlderLoadingRecNumber(lnNumber);
                    outboundRecNum = ot.getOutboundProcessingRecNumber();
                    // Waits only when the outbound side has started and its record number has
                    // changed since the last call, so a stalled outbound does not cost a sleep on
                    // every record.
                    if(outboundRecNum > 0 && prevOutboundRecNum != outboundRecNum) {
                        // Example: with a limit of 1000, inbound record 5000 and outbound record
                        // 3500, 5000 > 4500, so it sleeps for
                        // timeInMillisecondsToSleepByDataHandler.
                        while(lnNumber > (outboundRecNum + BridgeGateController.recordsDifferenceInProcessingForDataHandlerToWait)) {
                            Log.debug(this.getClass(), () -> "More than " + BridgeGateController.recordsDifferenceInProcessingForDataHandlerToWait + " records to be processed by outbound. Sleep for a while. rec = " + lnNumber + " outboundRec=" + ot.getOutboundProcessingRecNumber());
                            try {
                                Thread.sleep(BridgeGateController.timeInMillisecondsToSleepByDataHandler);
                                numberOfTimesWaiting = numberOfTimesWaiting + 1;
                                // From the second sleep on, if outbound has not moved since the
                                // previous read, waiting stops and loading goes on regardless.
                                if(numberOfTimesWaiting > 1 && (outboundRecNum == ot.getOutboundProcessingRecNumber())) {
                                    Log.debug(this.getClass(), () -> "Outbound is too slow. No new records processed after 2 sleep cycles. Continuing to load inbound data");
                                    break;
                                }
                            } catch (InterruptedException ie) {
                                Log.debug(this.getClass(), () -> "Interrupt Exception during thread sleep");
                                ie.printStackTrace();
                            }
                            outboundRecNum = ot.getOutboundProcessingRecNumber();
                        }
                    }
                    // Records the last seen number, which the next call compares against.
                    prevOutboundRecNum = outboundRecNum;
                }
            }
        }
    }

    /**
     * Recursively swaps raw parsed values for formatted ones. Plain fields get a typed value,
     * repeating fields get a list of child relations, and field groups get their child relations
     * processed and re-parented.
     */
    private Relation postProcessRelation(Relation parsedRel) {
        if(parsedRel!=null && parsedRel.getParsedRelationRecord() != null) {
            for (TemplateItem item : parsedRel.getParsedRelationRecord().getFieldList()) {
                if (item instanceof Field) {
                    Field f = (Field) item;
                    Object data = parsedRel.getRelationMap().get(f.getMapName());
                    // Repeating fields hold a list of strings, and each one becomes a relation of
                    // its own.
                    if (f.isRepeatingField()) {
                        parsedRel.put(f.getMapName(), getRelationsFromValues(f, (List<String>) data, parsedRel));
                    } else {
                        parsedRel.put(f.getMapName(), formatData(f, (String) data));
                    }
                } else if (item instanceof FieldGroup) {
                    FieldGroup fg = (FieldGroup) item;
                    Object data = parsedRel.getRelationMap().get(fg.getRecordType());
                    List<Relation> newList = new ArrayList<Relation>();
                    // A NoDataRelation group is replaced by an empty list, so later steps always
                    // find a list under the group's record type.
                    if (!(data instanceof NoDataRelation)) {
                        for (Relation inRel : (List<Relation>) data) {
                            Relation processedRelation = postProcessRelation(inRel);
                            processedRelation.setParentRelation(parsedRel);
                            newList.add(processedRelation);
                        }
                    }
                    parsedRel.put(fg.getRecordType(), newList);
                }
            }
        }

        return parsedRel;
    }

    /**
     * Picks a formatter by field type; packed and zoned integers also get the work item's status
     * container.
     */
    private Object formatData(Field f, String value) {
        if(f.getFieldType() == "CHAR") {
            return new StandardStringFormatter(getTranslatorInfo()).format(value, f).getValue();
        } else if(f.getFieldType() == "INTEGER") {
            return new StandardIntegerFormatter(getTranslatorInfo()).format(value, f).getValue();
        } else if(f.getFieldType() == "FLOAT") {
            return new StandardFloatFormatter(getTranslatorInfo()).format(value, f).getValue();
        } else if(f.getFieldType() == "DATE") {
            return new StandardDateFormatter(getTranslatorInfo()).format(value, f).getValue();
        } else if(f.getFieldType() == "PACKED_INT") {
            return new StandardPackedIntFormatter(getTranslatorInfo(), this.getParser().getWfSession().getStatusContainer(this.getWfItemId())).format(value, f).getValue();
        } else if(f.getFieldType() == "ZONED_INT") {
            return new StandardZonedIntFormatter(getTranslatorInfo(), this.getParser().getWfSession().getStatusContainer(this.getWfItemId())).format(value, f).getValue();
        }

        // Any other field type keeps its raw string.
        return value;
    }

    /**
     * Each value becomes a one-entry relation keyed and typed by the field's map name and linked
     * to the parent; an empty list yields no relations.
     */
    private List<Relation> getRelationsFromValues(Field repeatingField, List<String> valueList, Relation parent) {
        List<Relation> relations = new ArrayList<Relation>();
        for(String value : valueList) {
            Relation rel = new Relation();
            rel.setLargeTranslateOption(true);
            rel.getRelationMap().put(repeatingField.getMapName(), formatData(repeatingField, value));
            rel.setType(repeatingField.getMapName());
            rel.setParentRelation(parent);
            rel.setParentType(parent.getType());
            relations.add(rel);
        }
        return relations;
    }

    /**
     * If the relation or an ancestor has the header or trailer record type, the root of its tree
     * is registered with the EDIParser as the file header or trailer.
     */
    private void checkForHeaderOrTrailer(Relation parsedRel) {
        boolean isHeader = this.isHeaderRelation(parsedRel);
        if (isHeader) {
            ((EDIParser) this.parser).setHeaderRelation(parsedRel.getParentRelation("NONE"));
        }
        boolean isTrailer = this.isTrailerRelation(parsedRel);
        if (isTrailer) {
            ((EDIParser) this.parser).setFileTrailer(parsedRel.getParentRelation("NONE"));
        }
    }

    /**
     * Finds where a parsed relation belongs and returns the new insertion point. A relation
     * without a parsed record leaves master unchanged.
     */
    private Relation addToMasterRelation(Relation parsedRel, Relation master) {
         parsedRel.setFullyLoaded(false);

         Relation newMaster = Option.of(parsedRel.getParsedRelationRecord()).some(new Function<Record, Relation>() {
            @Override
            public Relation apply(Record value) {
                Record rec = value;
                // The master has a record, so the parsed record's declared parent is checked
                // against the master's type.
                return Option.of(master.getParsedRelationRecord()).some(new Function<Record, Relation>() {
                    @Override
                    public Relation apply(Record value) {
                        // Example: master of type A and a record whose parent is A: it becomes A's
                        // child and the new master. If its parent is B, A is marked fully loaded
                        // and the search climbs to A's parent.
                        if(rec.getParent() != null && rec.getParent().equals(master.getType())) {
                            // In large mode, children already fully loaded are handled before the
                            // new child is added.
                            if(master.isLargeTranslateOption()) {
                                addFullyLoadedChildren(value, master, rec);
                            }
                            master.addRelation(parsedRel);
                            parsedRel.setParentRelation(master);
                            parsedRel.setParentType(master.getType());
                            return parsedRel;
                        }
                        else {
                            setFullyLoaded(master);
                            return addToMasterRelation(parsedRel, master.getParentRelation());
                        }
                    }
                }).none(new Function0<Relation>() {
                    @Override
                    public Relation apply() {
                        // A master with no record is the top of the tree. Anything but the trailer
                        // record type is attached there, and the parsed relation becomes the new
                        // master either way.
                        String trailerRec = getTranslatorInfo().getTrailerRecType();
                        if (!parsedRel.getType().equals(trailerRec)) {
                            master.addRelation(parsedRel);
                            parsedRel.setParentRelation(master);
                            parsedRel.setParentType(master.getType());
                        }
                        return parsedRel;
                    }
                });
            }
        }).none(new Function0<Relation>() {
             @Override
             public Relation apply() {
                Log.debug(this.getClass(), () -> "Unknown relation passed in, returning master");

                 return master;
             }
         });
         checkForHeaderOrTrailer(newMaster);
         return newMaster;
    }

    /**
     * True when a relation of the header record type is found from this relation through
     * getParentRelation.
     */
    protected boolean isHeaderRelation(Relation relation) {
        return (relation != null) && (relation.getParentRelation(this.getTranslatorInfo().getHeaderRecType()) != null);
    }

    /**
     * Same test as isHeaderRelation, against the trailer record type.
     */
    protected boolean isTrailerRelation(Relation relation) {
        return (relation != null) && (relation.getParentRelation(this.getTranslatorInfo().getTrailerRecType()) != null);
    }

    /**
     * Queues the root of the current tree while it is still being filled; queueRelation then marks
     * it sent, so the final queueing skips it.
     */
    protected Relation queuePartial(Relation lastFullyLoadedRealtion) {
        Log.debug(this.getClass(), () -> "queuePartial(" + lastFullyLoadedRealtion.getType() + ") [" + lastFullyLoadedRealtion.getParentRelation("NONE").recursiveSize() + "]");
        return queueRelation(lastFullyLoadedRealtion, lastFullyLoadedRealtion.getParentRelation("NONE"));
    }

    /**
     * Adds validation error relations to the root and marks the whole chain fully loaded before
     * queueing. It also resets the relation counter that decides partial queueing.
     */
    protected Relation queueMaster(Relation master) {
        if (master!=null && !master.isEmpty()) {
            // Update validation error messages
            addValidationErrorRelation(master.getParentRelation("NONE"), wfSession);

            Relation rootRelation = getCompletedRootRelation(master);
            Log.debug(this.getClass(), () -> "queueMaster(" + master.getType() + ") ~ Already sent? [" + rootRelation.isAlreadySentToQueue() + "]");
            Relation retRel = queueRelation(master, rootRelation);
            parserControlRelationCount = 0;
            return retRel;
        }

        return master;
    }

    /**
     * With a group-by record type set, queueing follows group changes. Otherwise the root is sent
     * once, and never for a header relation, with the flag set so later calls skip it.
     */
    protected Relation queueRelation(Relation lastFullyLoadedRealtion, Relation master) {
         Relation retRel = lastFullyLoadedRealtion;

        if(retRel!=null && !retRel.isEmpty()) {
            if (this.getTranslatorInfo().getGroupRecType()!=null) {
                retRel = queueGroupByRelation(lastFullyLoadedRealtion);
            } else if (retRel.getType() != null && !this.isHeaderRelation(retRel) && !master.isAlreadySentToQueue()) {
                queueOutRecord(master, wfSession, this.getTranslatorInfo());
                master.setAlreadySentToQueue(true);
            }
        }

        return retRel;
    }

    /**
     * Marks tempRel and each ancestor fully loaded and returns the topmost relation.
     */
    private Relation getCompletedRootRelation(Relation tempRel) {
        this.setFullyLoaded(tempRel);
        return tempRel.getParentRelation()==null ? tempRel : getCompletedRootRelation(tempRel.getParentRelation());
    }

    /**
     * Queues the completed root only when the current group-by value differs from the last one,
     * and turns conditional template checks back on. Nothing is queued while either value is null.
     */
    protected Relation queueGroupByRelation(Relation tempRel) throws BridgeGateParseException {
        String lastGroupByVal = this.getTranslatorInfo().getLastGroupByVal();
        String currentGroupByVal = this.getTranslatorInfo().getCurrentGroupByVal();
        if (lastGroupByVal!=null && currentGroupByVal!=null && !currentGroupByVal.equals(lastGroupByVal)) {
            // Close off main root relation...
            Relation rootRelation = getCompletedRootRelation(tempRel);

            queueOutRecord(rootRelation, wfSession, this.getTranslatorInfo());
            this.getTranslator().setCheckCondTemplates(true);
        }
        return tempRel;
    }

    /**
     * Validates the whole tree from its root. With stop-on-error set, an invalid tree stops the
     * run with a status message and exception; otherwise, for X12 with group data, the EDI error
     * container's relation is attached and the container closed.
     */
    private void addValidationErrorRelation(Relation parent, WFSession wfSession) {
        boolean isInvalid = this.parser.getTranslator().getDataValidator().validate(parent.getParentRelation("NONE"), true);
        if ((isInvalid) && (this.getTranslatorInfo().isStopTranslatingOnError())) {
            keepRunning = false;

            wfSession.addWfItemVar(this.parser.getWfItemId(), "STOPPED_BY_VALIDATION_ERROR", "TRUE");
            StatusContainer sc = wfSession.getStatusContainer(parser.getWfItemId());
            sc.addStatusMessage(LocalizedText.getLocalizedString("STOPPED_BY_VALIDATION_ERROR"));
            throw new BridgeGateParseException("STOPPED_BY_VALIDATION_ERROR");
        } else if (this.parser.getTranslator().isEDIX12() && containsFunctionalGroupInfo(parent)) {
            Relation r = wfSession.getEdiErrorContainer().getRelation(wfSession);
            Log.debug(this.getClass(), "Adding relation [" + r.getType() + "] to [" + parent.getType() + "]");
            parent.addRelation(r);
            wfSession.closeErrorContainer();
        }
    }

    /**
     * True if any value in the relation map is an ArrayList, as the child lists built in
     * postProcessRelation are. The map is locked while its keys are iterated.
     */
    private boolean containsFunctionalGroupInfo(Relation parent) {
        boolean containsFG = false;
        synchronized (parent.getRelationMap()) {
            for (Object sub : parent.getRelationMap().keySet()) {
                if (parent.getRelationMap().get(sub) instanceof ArrayList) {
                    containsFG = true;
                    break;
                }
            }
        }
        return containsFG;
    }

    /**
     * Removes each sub-record of this relation's record from missingRecords, then flags the
     * relation fully loaded.
     */
    private void setFullyLoaded(Relation tempRel) {
       Record rec = tempRel.getParsedRelationRecord();
       if(rec!=null) {
           for(TemplateItem item :rec.getRecordList()) {
               if (item instanceof Record) {
                   missingRecords.remove(item);
               }
           }
       }
       tempRel.setFullyLoaded(true);

    }
}
