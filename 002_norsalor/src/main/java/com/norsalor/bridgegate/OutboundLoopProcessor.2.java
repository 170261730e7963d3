package com.norsalor.bridgegate;
import com.norsalor.bridgegate.aggregator.OutDataAggregator;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.datatypes.DataType;
import com.norsalor.bridgegate.datatypes.IDataType;
import com.norsalor.bridgegate.db.CustomDBField;
import com.norsalor.bridgegate.events.TestingEvent;
import com.norsalor.bridgegate.sort.LoopSortValue;
import com.norsalor.bridgegate.validator.IValidator;
import com.norsalor.bridgegate.workflow.StatusContainer;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.util.log.Log;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;

public class OutboundLoopProcessor {
    private boolean largeTranslateOption = false;
    private LoopInfoMap loopInfoForClearingRelationContainer;
    long clearRelCount = 0;
    boolean emptyingInnerRel = false;
    String loopType;
    String fileType;
    IDataType dataType;
    String relationDebugType = "body";
    HashMap<String, Object> templateHeader;
    private StatusContainer statusContainer = null;
    private OutDataAggregator dataAggregator = null;
    private WFSession wfSession;
    private HashMap<String, CustomDBField> customDBResultSets = new HashMap<>();
    private DataFormatter formatter = null;
    private long loopCount = 0;
    private long recordCount = 0;
    private boolean countSegments = false;
    private int segmentCount = 2;
    private boolean countGlobalSegments = false;
    private int globalSegmentCount = 0;
    private boolean sendEachRelation = false;
    private OutputTemplateXMLParser obfp;
    private boolean allowDynamicFileNames = false;
    private IValidator obValidator;

    public void processLoop(Relation outerRelation, Loop loop, boolean isRoot, LoopSortValue lsv) throws BridgeGateException {
        initialize(loop);
        if (wfSession.getTestingSession() != null && wfSession.getTestingSession().isDebugTranslate()
                && wfSession.getTestingSession().shouldBreak(relationDebugType, loop.structureIndex, loop.getName(), "LOOP")) {
            wfSession.getTestingSession().notify(TestingEvent.BREAK_UNTIL_RESUME, "POST");
        }
        // Under the large translate option the container records this loop as started and, through
        // the finally, always as ended, even when processing throws, so its clearing decisions
        // never see a loop left open.
        if (largeTranslateOption) {
            loopInfoForClearingRelationContainer.start(loop);
            try {
                processLoopInternal(outerRelation, loop, isRoot, lsv);
            } finally {
                loopInfoForClearingRelationContainer.end(loop);
            }
        } else {
            processLoopInternal(outerRelation, loop, isRoot, lsv);
        }
        // The aggregator finalize runs only after a normal return; an exception skips it, unlike
        // the container end call above.
        finalize(loop);
    }

    private void finalize(Loop loop) {
        if (dataAggregator != null)
            dataAggregator.finalize(loop);
    }

    private void initialize(Loop loop) {
        if (dataAggregator != null)
            dataAggregator.initialize(loop);
    }


    private void processLoopInternal(Relation outerRelation, Loop loop, boolean isRoot, LoopSortValue lsv)
            throws BridgeGateException {
        Log.trace(getClass(), "Processing loop [" + loop.getName() + "]");
        if (isLargeTranslateOption()) {
            if (!outerRelation.isLargeTranslateOption())
                outerRelation.setLargeTranslateOption(largeTranslateOption);
            loopInfoForClearingRelationContainer.setNotEnded(loop);

        }
        boolean clearInnerRelation = false;
        long time = System.currentTimeMillis();
        assignMaxRecordNumber(outerRelation.getRecordNumber(), outerRelation.getRelationFullLineageAsString() + "-O");
        long relationsItrCount = 0;
        Relation firstInnerRelation = null;
        Relation prevInnerRelation = null;
        if (formatter != null && formatter.getStatusContainer() == null)
            formatter.setStatusContainer(statusContainer);
        else if (formatter == null) {
            formatter = new DataFormatter(obfp, templateHeader, statusContainer, wfSession);
            formatter.setDefaultFieldType((String) templateHeader.get("DEFAULT_FIELDTYPE"));
        }
        displayLoopProgress();
        checkDelimitersForHL7MultiMSH(outerRelation);
        String loopFileType = loop.getFileType();
        final String responseType = (String) templateHeader.get("RESPONSE_TYPE");
        // A static response writes fixed content and returns at once, so none of the segment
        // counting, flushing, sending or timing below happens for it.
        if (responseType != null && responseType.equals("STATIC_RESPONSE")) {
            processStaticResponse(loop);
            return;
        }
        @SuppressWarnings("unchecked") final ArrayList<Loop> fieldList = loop.getFieldList();
        RelationIterator relationItr = null;
        final String loopElementName = loop.getElementName();
        @SuppressWarnings("unchecked") ArrayList<Loop> loopAttribs = loop.getXMLAttributeList();

        // Segment counting is enabled once and then kept while nested loops run, so an inner loop
        // does not restart the count of an outer counting loop; it is switched off again below
        // only by the loop that declares counting.
        if (!countSegments) {
            countSegments = loop.isCountSegments();
            segmentCount = 2;
        }

        if (!countGlobalSegments) {
            countGlobalSegments = loop.isGlobalCountSegments();
            globalSegmentCount = 2;
        }

        loopType = loop.getType();
        if (loopType != null && loopType.length() == 0)
            loopType = null;

        // Relation sources need a non-empty loop type. Unless the input is inbound XML, an
        // iterator is created only when the loop has an inbound mapping record or is dynamically
        // mapped; otherwise relationItr stays null and the non-repeating branch below is used.
        if (loopType != null && loop.getSourceType() == "RELATION") {
            if (isMappingFromInboundXML()) {
                relationItr = outerRelation.getRelationIterator(loopType, loop.getParentString(), !loop.isResetLoop());
            } else {
                if (loop.getInboundMappingRecord() == null && !loop.isDynamicallyMappedRecord()) {
                    Log.debug(getClass(), "not instantiating relationIterator as there is no valid loopSource for this loop ");
                } else {
                    relationItr = outerRelation.getRelationIterator(loopType, loop.getParentString(), !loop.isResetLoop());
                }
            }
        }

        if (loopType != null && relationItr == null && !loop.isSingle()) {
            Log.debug(getWfKey(), getClass(), "RecordList not found in the relation. RecordType =" + loopType);
        }
        // STATIC files are always aggregated as CSV regardless of the configured type; a merge
        // loop keeps the data type already set by its enclosing loop. The configured type is
        // restored after the loop.
        if (loopFileType != null && loopFileType.equals("STATIC")) {
            IDataType tempDataType = DataType.getDataType("CSV");
            dataAggregator.setDataType(tempDataType);
        } else {
            if (!loop.isMergeLoop()) {
                dataAggregator.setDataType(dataType);
                dataAggregator.initDataType(loop, statusContainer);
            }
        }

        if ("VARIABLE_LIST".equals(loopType)) {
            Log.debug(getWfKey(), getClass(), "In processloop for VariableList");
        } else if (loopType == null && !loop.isSingle()) {
            if (obValidator != null) {
                obValidator.startLoop(loop, formatter);
                obValidator.setCurrInstanceVariables(loop, outerRelation, this);
            }

            try {
                processXMLAttribFields(loopAttribs, outerRelation, loopElementName, false, loop, loop.getField());
                if (fieldList.size() > 0) {
                    Object tempObj = fieldList.get(0);
                    if (tempObj instanceof Loop) {
                        Loop innerLoop = (Loop) tempObj;
                        formatter.setInRecordCnt((String) getDataObjectFromRelation("SYSTEM_DATA", "IN_RECORD_COUNT", new Relation(), null, false));
                        formatter.setOutRecordCnt(recordCount);
                        updateOutboundJSONWithData(innerLoop);
                        // With sorting active, the parent's record end is the aggregator length
                        // before the nested loop writes, and the sub sort value's loop end is the
                        // length after it, so the pair marks the bytes owned by the nested loop.
                        if (lsv != null) {
                            lsv.setRecordEnd(dataAggregator.getLength());
                            LoopSortValue subLSV = new LoopSortValue(innerLoop.getSortKeyList(), ((Loop) tempObj).getType());
                            processLoop(outerRelation, innerLoop, false, subLSV);
                            subLSV.setLoopEnd(dataAggregator.getLength());
                            lsv.addSubLoopSortValue(subLSV);
                        } else {
                            processLoop(outerRelation, innerLoop, false, null);
                        }
                    } else {
                        final int parentDepth = dataAggregator.getLoopDepth() - 1;
                        loop.incrementLoopCount();
                        loopCount = loop.getLoopCount();
                        processFieldList(loop, fieldList, outerRelation, parentDepth, loop.getUseAutoRecordDelimiter(), lsv);
                    }
                }
                dataAggregatorCloseLoop(dataAggregator, loop, loop.getElementName(), null);
            } finally {
                closeLoop(loop);
            }

        } else {
            Relation innerRelation = null;
            int parentDepth = dataAggregator.getLoopDepth() - 1;
            initTradingPartnerInfo();
            boolean loopFieldProcessed = false;
            // A loop that counts segments starts at 2 on each entry; the global count is reset
            // through resetGlobalSegmentCount so the loop decides whether it applies.
            if (loop.isCountSegments()) {
                segmentCount = 2;
            }
            resetGlobalSegmentCount(loop, 2);
            if (relationItr != null) {
                LoopSortValue subLSV = null;
                // Iteration also stops early once the loop raises a validation break, leaving
                // remaining relations unread.
                while (relationItr.hasNext() && !loop.getValidationBreak()) {
                    if (largeTranslateOption) {
                        loopInfoForClearingRelationContainer.setNotEnded(loop);
                    }
                    relationsItrCount++;
                    // Set segmentCount to 0 and increment it.
                    resetSegmentCount(loop);
                    resetGlobalSegmentCount(loop, 0);
                    // Failures from the iterator are logged with the loop's lineage and clearing
                    // state before being rethrown, since the stack trace alone does not show which
                    // loop failed.
                    try {
                        innerRelation = relationItr.next();
                    } catch (Exception e) {
                        StringWriter sw = new StringWriter();
                        e.printStackTrace(new PrintWriter(sw));
                        Log.error(getClass(), sw.toString());
                        Log.error(getClass(), "Relation Iter exception " + loop.getParentString() + "~" + loopType + "~" + loop.getName() + "~cleanInnerRel="
                                + clearInnerRelation);
                        throw e;
                    }

                    // The large translate flag is pushed down to each inner relation so its own
                    // loading follows the same mode as the outer relation.
                    if (isLargeTranslateOption() && !innerRelation.isLargeTranslateOption()) {
                        innerRelation.setLargeTranslateOption(largeTranslateOption);
                    }
                    assignMaxRecordNumber(innerRelation.getRecordNumber(), innerRelation.getRelationFullLineageAsString() + "-I");
                    if (!loop.isMergeLoop()) {
                        dataAggregator.initDataType(loop, statusContainer);
                    }
                    // With no error types configured every relation is written; otherwise only
                    // relations holding one of the listed errors produce output, though the
                    // clearing and sending steps below still run for the others.
                    if (loop.getErrorTypeList().size() == 0 || innerRelation.containsError(loop.getErrorTypeList())) {
                        try {
                            // Increment loop counter....
                            startLoop(loop);
                            processXMLAttribFields(loopAttribs, innerRelation, loopElementName, isRoot, loop, loop.getField());
                            // The parent depth is read after the attributes are written, since
                            // startLoop and the attribute output may change the aggregator depth.
                            parentDepth = dataAggregator.getLoopDepth() - 1;
                            loop.incrementLoopCount();
                            loopCount = loop.getLoopCount();
                            updateOutboundJSONWithData(loop);
                            formatter.setInRecordCnt((String) getDataObjectFromRelation("SYSTEM_DATA", "IN_RECORD_COUNT", new Relation(), null, false));
                            formatter.setOutRecordCnt(recordCount);
                            if (loop.isCountLoops())
                                incrementLoopCounter(loop.getDescription());
                            if ((obValidator != null) && (!loop.isHeader)) {
                                obValidator.setCurrInstanceVariables(loop, innerRelation, this);
                            }
                            if (lsv != null) {
                                subLSV = createLoopSortValue(innerRelation, loop);
                                if (loop.getField() != null)
                                    processField(loop.getField(), innerRelation, formatter, true, loop);
                                processFieldList(loop, fieldList, innerRelation, parentDepth,
                                        loop.getUseAutoRecordDelimiter(), subLSV);
                                subLSV.setLoopEnd(dataAggregator.getLength());
                                lsv.addSubLoopSortValue(subLSV);
                            } else {
                                if (loop.getField() != null) {
                                    // This if condition is used to to get the loop start and end pos for sorting single loop field
                                    if (!getDataType().isCSV()) {
                                        loopFieldProcessed = true;
                                        processField(loop.getField(), innerRelation, formatter, true, loop);
                                    }
                                }
                                boolean addRec = loop.getUseAutoRecordDelimiter();
                                // A merge loop writes into its enclosing record, so no automatic
                                // record delimiter is added.
                                if (loop.isMergeLoop())
                                    addRec = false;
                                processFieldList(loop, fieldList, innerRelation, parentDepth, addRec, null);
                            }

                            // Do not close loop if single field....
                            if (loop.getField() == null || loopFieldProcessed) {
                                dataAggregatorCloseLoop(dataAggregator, loop, loop.getElementName(), null);
                            }

                            // If loop is fields only then increment segment count.
                            if (loop.isFieldProcessed()) {
                                segmentCount++;
                                globalSegmentCount++;
                                loop.setFieldProcessed(false);
                                resetGlobalSegmentCount(loop, 0);
                            }

                        } finally {
                            closeLoop(loop);
                        }
                    }


                    // Once any iteration reports that relations can be cleared, clearInnerRelation
                    // stays true for the rest of this loop, so later iterations are not asked
                    // again.
                    if (largeTranslateOption && !clearInnerRelation) {
                        clearInnerRelation = loopInfoForClearingRelationContainer.canRelationsBeCleared(loop, null);
                    }

                    // Clearing was enabled by an earlier iteration, but this relation is asked
                    // again; a negative answer is only logged with a stack trace, and clearing
                    // still goes ahead.
                    if (clearInnerRelation) {
                        boolean thisRelClear = loopInfoForClearingRelationContainer.canRelationsBeCleared(loop, null);
                        if (!thisRelClear) {
                            Log.warn(getClass(),
                                    "Relation marked for error but this relation is not ready ---> " + loopType + "~" + loop.getParentString() + "(" + relationsItrCount
                                            + ")");
                            Log.warn(getClass(), getStackTrace());
                        }
                    }

                    boolean hasMoreOutbounds = false;
                    boolean isDatabaseDataType = false;

                    // Each nested Option loop runs at most once, so isDatabaseDataType is true
                    // only when the inner relation, its parsed record and that record's data type
                    // are all present and the type reports DATABASE; any missing link leaves it
                    // false.
                    for (Relation rel : Option.of(innerRelation)) {
                        for (Record record : Option.of(rel.getParsedRelationRecord())) {
                            for (IDataType dt : Option.of(record.getDataType())) {
                                isDatabaseDataType = dt.isDATABASE();
                            }
                        }
                    }

                    // The outbound template can mark itself as the last one for the inbound data;
                    // without that attribute hasMoreOutbounds stays false.
                    if (obfp != null && obfp.getOutboundTemplate() != null
                            && obfp.getOutboundTemplate().getAdapterAttributeMap() != null && obfp.getOutboundTemplate().getAdapterAttributeMap().containsKey("isLastOutboundTemplateForInbound")) {

                        if (((String) obfp.getOutboundTemplate().getAdapterAttributeMap().get("isLastOutboundTemplateForInbound")).equalsIgnoreCase("true")) {
                            hasMoreOutbounds = false;
                        } else {
                            hasMoreOutbounds = true;
                        }
                    }
                    if (firstInnerRelation == null)
                        firstInnerRelation = innerRelation;
                    if (largeTranslateOption) {
                        // clearRelation receives the previous relation before prevInnerRelation
                        // moves to the current one, so only a relation already finished can be
                        // cleared, never the one just written.
                        prevInnerRelation = clearRelation(loop, clearInnerRelation, relationsItrCount, firstInnerRelation, prevInnerRelation);
                        prevInnerRelation = innerRelation;
                    }

                    // immediately empty repeat group loop which is of dbdataType....
                    if (isDatabaseDataType && !hasMoreOutbounds && relationsItrCount != 1) {
                        emptyingInnerRel = true;
                        innerRelation.setRelationMap(null);
                        innerRelation = null;
                        dataAggregatorSend(isRoot, loop);
                    }

                    // Under the large translate option with DATABASE output, data is sent after
                    // every relation so it does not accumulate in memory.
                    if (largeTranslateOption) {

                        if (fileType != null && fileType.equals("DATABASE")) {
                            dataAggregatorSend(isRoot, loop);
                        }
                    }
                    if (largeTranslateOption) {
                        loopInfoForClearingRelationContainer.setEnded(loop);
                    }
                }
            } /* relation iterator not null for repeating loop*/ else {
                // Without an iterator, a large translate may still be loading the outer relation
                // in the background. Unless the source is a variable or custom database field, the
                // thread polls every 200 ms until the relation or its entry in the parent reports
                // fully loaded.
                if (largeTranslateOption) {
                    String type = loop.getType();
                    if (outerRelation != null && loop.getLoopSourceName() != null && !loop.getLoopSourceName().equals("") && !"CUSTOM_DB_FIELD".equals(type) && !"VARIABLE".equals(
                            type) && !"VARIABLE_COLLECTION".equals(type) && !"VARIABLE_LIST".equals(type)) {
                        try {
                            Log.debug(getWfKey(), getClass(), () -> "OBLP...relationItr is null..." + outerRelation.hashCode() + " " + loop.toString(false));
                        } catch (Exception e) {
                            Log.debug(getClass(), () -> e.toString());
                        }
                        if (!outerRelation.isFullyLoadedRecursive()) {
                            if (!outerRelation.isChildFullyLoadedInParent(outerRelation.getRelationFullLineageAsString())) {
                                try {
                                    try {
                                        try {
                                            Log.debug(getWfKey(), getClass(), () -> "OBLP...Sleeping for the relation to load fully..." + outerRelation.hashCode() + " " + loop.toString(false));
                                        } catch (Exception e) {
                                            Log.debug(getClass(), () -> e.toString());
                                        }
                                        long counterForSleepTime = 0;
                                        do {
                                            counterForSleepTime++;
                                            Thread.sleep(200);
                                            final long finalCounterForSleepTime = counterForSleepTime;
                                            try {
                                                if (Log.isDebug(getClass()))
                                                    Log.debug(getWfKey(), getClass(), "OBLP...Sleeping for ..." + (finalCounterForSleepTime * 20) + "millisecs..." + outerRelation.hashCode() + " " + loop.toString(false));
                                            } catch (Exception e) {
                                                Log.debug(getClass(), () -> e.toString());
                                            }
                                        }
                                        while (!outerRelation.isFullyLoadedRecursive() && !outerRelation.isChildFullyLoadedInParent(outerRelation.getRelationFullLineageAsString()));

                                    } catch (InterruptedException e) {
                                        Log.debug(getClass(), () -> "Exception thrown: Interrupted Exception in processLoop " + e.getMessage());
                                        e.printStackTrace();
                                    }
                                } finally {
                                    try {
                                        Log.debug(getWfKey(), getClass(), () -> "OBLP...waking after sleeping for outer relation to load..." + outerRelation.hashCode() + " " + loop.toString(false));
                                    } catch (Exception e) {
                                        Log.debug(getClass(), () -> e.toString());
                                    }
                                }
                            }
                        }
                    }
                }
                // A null outer relation bypasses the error filter, so the loop is still written
                // once.
                if (loop.getErrorTypeList().size() == 0 || outerRelation == null
                        || outerRelation.containsError(loop.getErrorTypeList())) {
                    IRelation iRelation = getIRelationFromSource(loop, outerRelation);
                    // With no IRelation the body runs exactly once; with one, it runs once only if
                    // loopAtLeastOnce allows, then repeats while getNext supplies more rows.
                    if (iRelation == null || (iRelation != null && iRelation.loopAtLeastOnce())) {
                        do {
                            //  Increment loop counter....
                            startLoop(loop);
                            if (obValidator != null && !loop.isHeader) {
                                obValidator.setCurrInstanceVariables(loop, outerRelation, this);
                            }
                            try {
                                processXMLAttribFields(loopAttribs, outerRelation, loopElementName, isRoot, loop, loop.getField());

                                parentDepth = dataAggregator.getLoopDepth() - 1;

                                loop.incrementLoopCount();
                                loopCount = loop.getLoopCount();

                                formatter.setInRecordCnt((String) getDataObjectFromRelation("SYSTEM_DATA", "IN_RECORD_COUNT", new Relation(), null, false));
                                formatter.setOutRecordCnt(recordCount);

                                if (loop.isCountLoops())
                                    incrementLoopCounter(loop.getDescription());
                                updateOutboundJSONWithData(loop);
                                if (lsv != null) {
                                    // innerRelation is always null on this path, so the sort value
                                    // is built without a relation.
                                    LoopSortValue subLSV = createLoopSortValue(innerRelation, loop);
                                    processFieldList(loop, fieldList, outerRelation, parentDepth, loop.getUseAutoRecordDelimiter(), subLSV);
                                    subLSV.setLoopEnd(dataAggregator.getLength());
                                    lsv.addSubLoopSortValue(subLSV);
                                } else {
                                    if (loop.getField() != null) {
                                        // This is used to to get the loop start and end pos for sorting single loop field
                                        if (!getDataType().isCSV()) {
                                            loopFieldProcessed = true;
                                            processField(loop.getField(), outerRelation, formatter, true, loop);
                                        }
                                    }
                                    processFieldList(loop, fieldList, outerRelation, parentDepth, loop.getUseAutoRecordDelimiter(), null);
                                }

                                // do not close loop if single field....
                                if (loop.getField() == null || loopFieldProcessed) {
                                    dataAggregatorCloseLoop(dataAggregator, loop, loop.getElementName(), null);
                                }

                                // If loop is fields only then increment segment count.
                                if (loop.isFieldProcessed()) {
                                    segmentCount++;
                                    globalSegmentCount++;
                                    loop.setFieldProcessed(false);
                                    resetGlobalSegmentCount(loop, 0);
                                }
                            } finally {
                                closeLoop(loop);
                            }

                        } while (iRelation != null && iRelation.getNext(this));
                    }
                    // Custom database result sets tied to this source are dropped before the
                    // IRelation is closed, so no later lookup reuses a closed result set.
                    if (iRelation != null) {
                        clearCustomDBResultSets(iRelation);
                        iRelation.close();
                    }
                }
            }
        }

        // Merge loops leave flushing and sending to the enclosing loop. With dynamic file names or
        // per-relation sending, only the root loop sends, after setting the file name.
        if (!loop.isMergeLoop()) {
            dataAggregator.flush();
            if (allowDynamicFileNames || sendEachRelation) {
                // send only if this is the root loop
                if (isRoot) {
                    obfp.setDataAggregatorFileName(true, true, false);
                    dataAggregatorSendData(dataAggregator, loop, null);
                }
            } else {
                dataAggregatorSendData(dataAggregator, loop, null);
            }
        }

        if (loop.isCountSegments()) {
            countSegments = false;
        }
        // The loop count is reset and the configured data type restored so the next use of this
        // loop, or a sibling, starts clean.
        resetLoopCount(loop);
        dataAggregator.setDataType(dataType);
        if (customDBResultSets != null && !customDBResultSets.isEmpty()) {
            clearCustomDBResultSetsByParent(loop.getOutboundParentString(obfp.getBody()));
        }
        if (largeTranslateOption) {
            if (relationsItrCount > BridgeGateController.maxRelationsToKeepInOBLP && !clearInnerRelation) {
                Log.debug(getWfKey(), getClass(), "end of loop........Cannot clear previous relation ..as clearInnerRelation is false " + loop.toString(false) + ".." + clearRelCount);
            }
            // The final previous relation is cleared only after more than maxRelationsToKeepInOBLP
            // iterations, when clearing was allowed, XML output is not in use, and it is not the
            // first relation, which earlier code may still reference.
            if (clearInnerRelation && relationsItrCount > BridgeGateController.maxRelationsToKeepInOBLP && prevInnerRelation != null
                    && !obfp.isIgnoreClearInnerRelation() && !"XML".equals(fileType) && prevInnerRelation != firstInnerRelation) {
                clearRelCount++;
                Log.trace(getWfKey(), getClass(), "........Clr prev in_Rel.." + loop.toString(false) + ".." + clearRelCount);
                prevInnerRelation.setRelationMap(null);
                prevInnerRelation = null;


            }
            loopInfoForClearingRelationContainer.setEnded(loop);

        }

        // Elapsed time covers the whole loop including nested loops and any wait for loading.
        time = System.currentTimeMillis() - time;
        setMaxTime(time, loop);

    }

    /**
     * A throwable is created only to capture the current call stack as text for the warning log.
     */
    private String getStackTrace() {
        StringWriter sw = new StringWriter();
        new Throwable("").printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

}
