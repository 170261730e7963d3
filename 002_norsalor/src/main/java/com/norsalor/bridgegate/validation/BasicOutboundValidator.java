/*
 * Validates an outbound document while the loop processor writes it, field by field and loop by
 * loop. The processor calls startLoop when a loop opens, fieldOutput for each field value, and
 * endLoop when the loop closes, and these calls must nest properly. The validator keeps a stack of
 * per-loop event sets that count the fields and child loops seen inside each open loop. Field
 * checks (required, length, range, regex, code list, date) run as each value is output. Loop-level
 * field rules, record rules and min/max child counts run at endLoop. Errors build up in a pending
 * list that is drained into the status container when the outermost loop closes.
 */
package com.norsalor.bridgegate.validation;

import com.norsalor.bridgegate.ConditionalFields;
import com.norsalor.bridgegate.DataFormatter;
import com.norsalor.bridgegate.EditRule;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.FieldGroupLoop;
import com.norsalor.bridgegate.InboundTemplate;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.OutboundLoopProcessor;
import com.norsalor.bridgegate.OutboundTemplate;
import com.norsalor.bridgegate.Record;
import com.norsalor.bridgegate.Relation;
import com.norsalor.bridgegate.TranslatorInfo;
import com.norsalor.bridgegate.datatypes.DataType;
import com.norsalor.bridgegate.datatypes.IDataType;
import com.norsalor.bridgegate.importUtils.dr.DocRepFactory;
import com.norsalor.bridgegate.importUtils.dr.IDocRepFactory;
import com.norsalor.bridgegate.importUtils.dr.edi.CodeListEntry;
import com.norsalor.bridgegate.importUtils.dr.edi.EDIDocRepAccessor;
import com.norsalor.bridgegate.localization.EncodeableMessage;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.DateUtil;
import com.norsalor.bridgegate.validator.IValidator;
import com.norsalor.bridgegate.workflow.StatusContainer;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.util.GeneralUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Implements only the outbound, streaming part of IValidator. The inbound and record-based
 * validate overloads, plus most getters and setters, are empty bodies that return null, false or
 * nothing.
 */
public class BasicOutboundValidator extends OutboundValidator implements IValidator {

    /**
     * Receives every validation message when the pending list is drained, and also takes regex
     * syntax errors directly from fieldOutput.
     */
    protected final StatusContainer statusContainer;
    /**
     * Only used to bump the session's validation error counter each time a message is built by
     * fieldOutput, addRecordValError or the loop count checks in endLoop.
     */
    protected final WFSession wfSession;
    /**
     * The top of the stack is the innermost open loop. Field and child-loop counts go to the top
     * entry, so a loop's counts cover only what was output while it was the innermost open loop.
     */
    protected final Deque<LoopEventSet> loopStack = new LinkedList<>();
    /**
     * Pending messages in output order. Loop-level errors are inserted by index rather than
     * appended, so this must be a list that supports positional insertion.
     */
    protected List<String> validationErrors = new LinkedList<>();
    /**
     * A localization key that is placed into each error message. fieldOutput sets it from its
     * section argument, and endLoop sets it from the closing loop's header or trailer flags.
     */
    protected String currentSection = "BODY"; // Basic outbound validator begins in the body section of the document.

    public BasicOutboundValidator(StatusContainer statusContainer, WFSession wfSession) {
        this.statusContainer = statusContainer;
        this.wfSession = wfSession;
    }

    /**
     * Builds the error message from the errorString and sectionCount values and inserts it into
     * the validation error list.
     *
     * @param recordDescr
     * @param errorString
     * @param recordErrIdx - Index into the error list at which the error should be inserted.
     * @param sectionCount
     */
    @Override
    public void addRecordValError(String recordDescr, String errorString, int recordErrIdx, int sectionCount) {
        // List.add(int, E) needs 0 <= recordErrIdx <= size, so callers pass an index taken from a
        // loop event set that was set from the list size.
        validationErrors.add(
            recordErrIdx,
            LocalizedText.encodeKey("ERR_OUT_VALIDATION_") + " " + errorString + " - "
                + LocalizedText.encodeKey(currentSection) + LocalizedText.encodeKey("_RECORD_NUMBER_") + sectionCount
                + LocalizedText.encodeKey("_RECORD_") + recordDescr
        );
        // Each inserted message counts once toward the session's total, the same as the field
        // errors appended in fieldOutput.
        wfSession.incrementValidationErrorCount();
    }

    @Override
    public StatusContainer getStatusContainer() {
        // Returns the container given to the constructor; errors reach it only once
        // sendErrorsToStatusContainer has run.
        return statusContainer;
    }

    /**
     * Called by the OutboundLoopProcessor to indicate the start of a loop.
     *
     * @param loop The loop being started
     */
    @Override
    public void startLoop(Loop loop, DataFormatter formatter) {

        // Bump the count in the parent loop event set for each new loop started.
        LoopEventSet currentLoopEvts = loopStack.peek();
        // The outermost loop has no parent on the stack, so its own occurrences are never counted
        // anywhere.
        if (currentLoopEvts != null) {
            // Counts are keyed by loop description, so two different loops with the same
            // description share one counter in the parent. endLoop relies on this when it looks up
            // child counts by description.
            String loopName = loop.getDescription();
            // The first occurrence stores 1 and each later one adds one. For example, a child loop
            // opened three times inside the same parent ends with a count of 3.
            int cnt = 1;
            Integer cntObj = currentLoopEvts.loopCounts.get(loopName);
            if (cntObj != null) {
                cnt = cntObj.intValue() + 1;
            }
            currentLoopEvts.loopCounts.put(loopName, cnt);
        }

        // Add a new aggregation map and loop to the stack/map
        loopStack.push(new LoopEventSet(loop, formatter.getOutRecordCnt() + 1, validationErrors.size()));
    }

    /**
     * Called by the OutboundLoopProcessor to indicate the end of a loop. This is when aggregated
     * field rules are processed as well as loop/field rules.
     *
     * @param sectionCounts The counts of the number of records output in each section. The counts
     * are ordered by header, body and trailer section.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void endLoop(int[] sectionCounts) {

        // Pop the loop off the stack.
        LoopEventSet loopEvts = loopStack.pop();
        // The popped set holds the field counts and child-loop counts built up while this loop was
        // on top, plus the error index last stored for it.
        Loop loop = loopEvts.loop;
        // Loop-level errors are inserted from this index, which is the list size after this loop's
        // last directly output field. For example, if the loop's own fields added 2 errors (index
        // 2) and a nested loop then added 3 more, the rule errors are placed at position 2, ahead
        // of the nested loop's errors. Each insert moves the index forward so later errors keep
        // their order.
        int recordErrIdx = loopEvts.aggFldRulesErrIdx;

        // Determine the current section.
        int sectionCount = -1;
        // Index 0 is the header count, 2 the trailer count and 1 the body count. The chosen count
        // and section are both placed into the messages built below.
        if (loop.isHeader) {
            currentSection = "HEADER";
            sectionCount = sectionCounts[0];
        } else if (loop.isTrailer) {
            currentSection = "TRAILER";
            sectionCount = sectionCounts[2];
        } else {
            currentSection = "BODY";
            sectionCount = sectionCounts[1];
        }

        // Process rules on the loop
        ArrayList<EditRule> editRules = loop.getEditRuleList();
        // Only rules whose type is FIELD_RULE and that carry a field rule type and a non-empty
        // field list are checked. Presence means the field's description is a key in this loop's
        // field counts, which holds only non-empty values output directly in this loop.
        for (EditRule rule : editRules) {
            String ruleType = rule.getRuleType();
            if (ruleType != null) {
                if (ruleType.equals("FIELD_RULE")) {
                    ArrayList fldNameList = rule.getFieldNameList();
                    String fldRuleType = rule.getFieldRuleType();
                    if (fldRuleType != null && fldNameList != null && fldNameList.size() != 0) {
                        String firstField = (String) fldNameList.get(0);
                        // The first field acts as a trigger. If it is present, at least one of the
                        // remaining fields must also be present. For example, with list [A, B, C]
                        // and only A output, one error is raised. If A is absent, nothing is
                        // checked.
                        if ("LIST_CONDITIONAL".equals(fldRuleType)) {
                            if (loopEvts.fieldCounts.containsKey(firstField)) {
                                boolean condFound = false;
                                for (int i = 1; i < fldNameList.size(); i++) {
                                    if (loopEvts.fieldCounts.containsKey(fldNameList.get(i))) {
                                        condFound = true;
                                        break;
                                    }
                                }
                                if (!condFound) {
                                    addRecordValError(
                                        loop.getDescription(),
                                        LocalizedText.encodeKey("RUL_SIT_FLD_RULE_ERR_COND_LIST"),
                                        recordErrIdx++,
                                        sectionCount
                                    );
                                    loopEvts.errorRelation.addErrorType("LIST_CONDITIONAL");
                                }
                            }
                        } else if ("CONDITIONAL".equals(fldRuleType)) {
                            if (loopEvts.fieldCounts.containsKey(firstField)) {
                                for (int i = 1; i < fldNameList.size(); i++) {
                                    if (!loopEvts.fieldCounts.containsKey(fldNameList.get(i))) {
                                        addRecordValError(
                                            loop.getDescription(),
                                            LocalizedText.encodeKey("RUL_SIT_FLS_RULE_ERR_COND"),
                                            recordErrIdx++,
                                            sectionCount
                                        );
                                        loopEvts.errorRelation.addErrorType("CONDITIONAL");
                                        break;
                                    }
                                }
                            }
                        } else if ("REQUIRED".equals(fldRuleType)) {
                            boolean fldFound = false;
                            for (int i = 0; i < fldNameList.size(); i++) {
                                if (loopEvts.fieldCounts.containsKey(fldNameList.get(i))) {
                                    fldFound = true;
                                    break;
                                }
                            }
                            if (!fldFound) {
                                addRecordValError(
                                    loop.getDescription(),
                                    LocalizedText.encodeKey("RUL_REQ_REC_FLD_MISSING"),
                                    recordErrIdx++,
                                    sectionCount
                                );
                                loopEvts.errorRelation.addErrorType("REQUIRED");
                            }
                        } else if ("EXCLUSION".equals(fldRuleType)) {
                            boolean fldFound = false;
                            for (int i = 0; i < fldNameList.size(); i++) {
                                if (loopEvts.fieldCounts.containsKey(fldNameList.get(i))) {
                                    if (fldFound) {
                                        addRecordValError(
                                            loop.getDescription(),
                                            LocalizedText.encodeKey("RUL_SIT_FLD_RULE_ERR_EXCLUSION"),
                                            recordErrIdx++,
                                            sectionCount
                                        );
                                        loopEvts.errorRelation.addErrorType("EXCLUSION");
                                        break;
                                    }
                                    fldFound = true;
                                }
                            }
                        } else if ("PAIRING".equals(fldRuleType)) {
                            boolean fldFound = false;
                            boolean fldMissing = false;
                            for (int i = 0; i < fldNameList.size(); i++) {
                                if (loopEvts.fieldCounts.containsKey(fldNameList.get(i))) {
                                    if (fldMissing) {
                                        addRecordValError(
                                            loop.getDescription(),
                                            LocalizedText.encodeKey("RUL_SIT_FLD_RULE_ERR_PAIRING"),
                                            recordErrIdx++,
                                            sectionCount
                                        );
                                        loopEvts.errorRelation.addErrorType("PAIRING");
                                        break;
                                    }
                                    fldFound = true;
                                } else {
                                    if (fldFound) {
                                        addRecordValError(
                                            loop.getDescription(),
                                            LocalizedText.encodeKey("RUL_SIT_FLD_RULE_ERR_PAIRING"),
                                            recordErrIdx++,
                                            sectionCount
                                        );
                                        loopEvts.errorRelation.addErrorType("PAIRING");
                                        break;
                                    }
                                    fldMissing = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        // handle record level conditional fields
        EditRule recordRule = loop.getRecordRule();
        // A required record rule checks only whether the loop produced any data at all. Per-field
        // required checks on field group loops run only when the loop has no required record rule.
        if (recordRule != null && recordRule.getRequired()) {
            recordErrIdx = validateRequiredLoop(loopEvts, sectionCount, recordErrIdx, loop);
        } else if (loop instanceof FieldGroupLoop) {
            validateFieldGroupRequiredFields(loopEvts, sectionCount, loop);
        }

        // Determine all of the descendant loops with a rule so we can validate these
        // descendants.
        LinkedList<Loop> childLoops = new LinkedList<>();
        // Collects only this loop's direct child loops that carry a record rule, including those
        // inside conditional branches. Deeper loops are checked when their own parent loop closes.
        getRuleLoopsDeep(loop, childLoops);

        // Process rules on the descendant loops
        HashSet<String> loopsValidated = new HashSet<>();
        // Each child loop's occurrences were counted by startLoop into this loop's event set,
        // because this loop was on top of the stack when the child opened.
        for (Loop childLoop : childLoops) {

            // Get an easy-to access copy of the rule
            EditRule recRule = childLoop.getRecordRule();
            boolean required = recRule.getRequired();
            int minLoops = recRule.getMinLoops();
            int maxLoops = recRule.getMaxLoops();
            String childLoopName = childLoop.getDescription();

            // Skip duplicates
            if (loopsValidated.contains(childLoopName)) {
                continue;
            }
            loopsValidated.add(childLoopName);

            // Get the actual child loop count -- i.e. the number of times the child loop was
            // executed.
            Integer actualChildCountObj = loopEvts.loopCounts.get(childLoopName);
            // A child loop that never opened has no entry, so it counts as zero.
            int actualChildCount = actualChildCountObj == null ? 0 : actualChildCountObj.intValue();

            // Determine a prettier name for the record to put into the error message.
            String loopName = childLoop.getDescription();
            if (loopName == null) {
                // The source name is only used in the message text; the count lookup above always
                // uses the description.
                loopName = childLoop.getLoopSourceName();
            }

            // Process min and max loops
            // If the number of child loops is less than the min loops specified.
            if (actualChildCount < minLoops) {
                String minLoopMsg = LocalizedText.encodeKey("ERR_MIN_LOOPS") + " - " + LocalizedText.encodeKey("_RECORD_")
                    + (loopName == null ? LocalizedText.encodeKey("N_A") : loopName);
                String errorString = LocalizedText.encodeKey("ERR_OUT_VALIDATION_") + " " + minLoopMsg;
                validationErrors.add(recordErrIdx++, errorString);
                wfSession.incrementValidationErrorCount();
                loopEvts.errorRelation.addErrorType("MIN_LOOPS");
            }
            // Otherwise see if the maximum number of child loops has been exceeded
            else if (maxLoops > 0 && actualChildCount > maxLoops) {
                String errorString = LocalizedText.encodeKey("ERR_OUT_VALIDATION_") + " " + LocalizedText.encodeKey("ERR_MAX_LOOPS") + " - "
                    + LocalizedText.encodeKey("_RECORD_") + (loopName == null ? LocalizedText.encodeKey("N_A") : loopName);
                validationErrors.add(recordErrIdx++, errorString);
                wfSession.incrementValidationErrorCount();
                loopEvts.errorRelation.addErrorType("MAX_LOOPS");
            }

            // Process Required Loops (i.e. these are the loops in which an "else" validation failed
            // and therefore the loop is decalred as mandatory).
            if (required && actualChildCount == 0) {
                EncodeableMessage reqRecMsg = new EncodeableMessage("ERR_REQUIRED_REC_NOT_OUTPUT");
                reqRecMsg.addArgument(loopName);
                String errorString = LocalizedText.encodeKey("ERR_OUT_VALIDATION_") + " " + LocalizedText.encodeMessage(reqRecMsg);
                validationErrors.add(recordErrIdx++, errorString);
                wfSession.incrementValidationErrorCount();
                loopEvts.errorRelation.addErrorType("REQUIRED");
            }

        }

        // Finally, when the outermost loop was encountered, send the collected errors to the status
        // container.
        if (loopStack.size() == 0) {
            sendErrorsToStatusContainer();
        }
    }

    /**
     * Sends any errors resulting from validation to the status container (so those persist) and
     * clears the error container.
     */
    @Override
    public void sendErrorsToStatusContainer() {
        // Send errors to status container
        Iterator<String> errIter = validationErrors.iterator();
        // Removing through the iterator empties the pending list as it forwards each message, so
        // foundValidationErrors returns false afterwards and the same message is never sent twice.
        while (errIter.hasNext()) {
            String errMsg = errIter.next();
            errIter.remove();
            statusContainer.addValidationError(errMsg);
        }
    }

    /**
     * This method validate whether required field(s) in group is present.
     *
     * @param loopEvts The loop event set to validate
     * @param sectionCount The current record count
     * @param loop the loop that is being validated
     */
    @SuppressWarnings("unchecked")
    private void validateFieldGroupRequiredFields(LoopEventSet loopEvts, int sectionCount, Loop loop) {
        // Required fields are checked only if at least one field in the group, or in a directly
        // nested group, has output data. An entirely empty optional group raises nothing.
        if (fieldGroupContainsData(loopEvts, loop)) {
            Relation errorRelation = loopEvts.errorRelation;
            ArrayList<?> fieldList = loop.getFieldList();
            for (Object obj : fieldList) {
                if (obj instanceof Field) {
                    Field fld = (Field) obj;
                    if (fld.isRequired()) {
                        if (!loopEvts.fieldCounts.containsKey(fld.getDescr())) {
                            errorRelation.addErrorField("REQUIRED", fld.getRecordType(), fld.getDescr(), null);
                            // reportFieldErr appends to the end of the pending list rather than
                            // inserting at the loop's error index, and it does not change the
                            // session's error counter.
                            reportFieldErr(fld, sectionCount, LocalizedText.encodeKey("ERR_REQUIRED_OUT"));
                        }
                    }
                } else if (obj instanceof FieldGroupLoop) {
                    FieldGroupLoop fgl = (FieldGroupLoop) obj;
                    ArrayList<?> subFieldList = fgl.getFieldList();
                    // Only one level of nesting is checked; groups nested more deeply inside fgl
                    // are not examined here.
                    for (Object subObj : subFieldList) {
                        if (subObj instanceof Field) {
                            Field fld = (Field) subObj;
                            if (fld.isRequired()) {
                                // A required field inside a nested group is excused when the
                                // nested loop's description appears in the loop counts, as startLoop
                                // counts loops by description.
                                if (!loopEvts.fieldCounts.containsKey(fld.getDescr()) && !loopEvts.loopCounts.containsKey(fgl.getDescription())) {
                                    errorRelation.addErrorField("REQUIRED", fld.getRecordType(), fld.getDescr(), null);
                                    reportFieldErr(fld, sectionCount, LocalizedText.encodeKey("ERR_REQUIRED_OUT"));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * This method reports an error when a required loop contains no data.
     *
     * @param loopEvts The loop event set to validate
     * @param sectionCount current section count
     * @param recordErrIdx The index within the record error list at which the error will be
     * inserted.
     * @param loop the loop that is being validated
     * @return the index at which the next error will be inserted
     */
    private Integer validateRequiredLoop(LoopEventSet loopEvts, int sectionCount, Integer recordErrIdx, Loop loop) {
        boolean fldFound = false;
        // Any exception or error thrown while scanning leaves fldFound false, so the loop is then
        // reported as missing data.
        try {
            fldFound = fieldGroupContainsData(loopEvts, loop);
        } catch (Throwable e) {
        }
        if (!fldFound) {
            // The Integer parameter is unboxed and reboxed by the post-increment, and the updated
            // value is returned so endLoop's later inserts land after this one.
            addRecordValError(loop.getDescription(), LocalizedText.encodeKey("RUL_REQ_REC_FLD_MISSING"), recordErrIdx++, sectionCount);
            loopEvts.errorRelation.addErrorType("REQUIRED");
        }
        return recordErrIdx;
    }

    /**
     * This method will check every field in the loop (including the fields of nested field
     * groups) to see whether any of them contains data
     *
     * @param loopEvts The loop event set to validate
     * @param loop the loop that is being validated
     * @return true if at least one field was output
     */
    @SuppressWarnings("unchecked")
    private boolean fieldGroupContainsData(LoopEventSet loopEvts, Loop loop) {
        boolean fldFound = false;
        // A null loop yields false. The scan does not stop at the first match, so the result is
        // just whether any matched.
        if (loop != null) {
            ArrayList<?> fieldList = loop.getFieldList();
            for (Object obj : fieldList) {
                if (obj instanceof Field) {
                    // A field counts as present only if a non-empty value was output for it while
                    // this loop was on top of the stack.
                    if (loopEvts.fieldCounts.containsKey((((Field) obj).getDescr()))) {
                        fldFound = true;
                    }
                } else if (obj instanceof FieldGroupLoop) {
                    FieldGroupLoop fgl = (FieldGroupLoop) obj;
                    ArrayList<?> subFieldList = fgl.getFieldList();
                    for (Object subObj : subFieldList) {
                        if (subObj instanceof Field) {
                            if (loopEvts.fieldCounts.containsKey((((Field) subObj).getDescr()))) {
                                fldFound = true;
                            }
                        }
                    }
                }
            }
        }
        return fldFound;
    }

    /**
     * @param field
     *            The field to report the error on
     * @param sectionCount The current record count
     * @param errorString The error message to report
     */
    private void reportFieldErr(Field field, int sectionCount, String errorString) {
        // The record name is included in the message only when the field knows its parent record;
        // otherwise the message goes from the record number straight to the field name.
        if (field.getParentRecord() != null) {
            validationErrors.add(
                LocalizedText.encodeKey("ERR_OUT_VALIDATION_") + " " + errorString + " - " + LocalizedText.encodeKey(currentSection)
                    + LocalizedText.encodeKey("_RECORD_NUMBER_") + sectionCount + LocalizedText.encodeKey("_RECORD_")
                    + field.getParentRecord().getName() + LocalizedText.encodeKey("_FIELD_") + field.getDescr()
            );

        } else {
            validationErrors.add(
                LocalizedText.encodeKey("ERR_OUT_VALIDATION_") + " " + errorString + " - " + LocalizedText.encodeKey(currentSection)
                    + LocalizedText.encodeKey("_RECORD_NUMBER_") + sectionCount + LocalizedText.encodeKey("_FIELD_") + field.getDescr()
            );
        }
    }

    @Override
    public String fieldOutput(
        Field field,
        String value,
        DataFormatter formatter,
        Map<String, Object> templateHeader,
        String section,
        int sectionCount,
        boolean isOptionalFg
    ) {
        //
        // Get defaults
        //
        String retVal = "";
        // The caller's section replaces whatever endLoop last set, so later record-level messages
        // use the section of the most recent field.
        currentSection = section;

        // Increment the number of data items output Loop Event Set
        LoopEventSet currentLoopEvts = loopStack.peek();
        if (currentLoopEvts != null) {
            // Null and empty values are not counted, so the loop-level presence rules treat them
            // as absent.
            if (value != null && value.length() > 0) {
                int cnt = 1;
                Integer cntObj = currentLoopEvts.fieldCounts.get(field.getDescr());
                if (cntObj != null) {
                    cnt = cntObj.intValue() + 1;
                }
                currentLoopEvts.fieldCounts.put(field.getDescr(), cnt);
            }
        }

        //
        // Validate field
        //
        Relation errorRelation = currentLoopEvts.errorRelation;
        ArrayList<String> errorList = new ArrayList<>();
        // Attributes are reported by attribute name, and elements by description, in the error
        // relation and in the messages.
        String outFieldRef = field.isAttribute() ? field.getAttribName() : field.getDescr();
        String recordType = field.getRecordType();
        // A missing header entry parses as false, which turns off the blank fixed-length check
        // below.
        boolean isFillCharacterValidation = Boolean.parseBoolean((String) templateHeader.get("FILL_CHARACTER_VALIDATION"));
        IDataType dataType = DataType.getDataType((String) templateHeader.get("FILETYPE"));

        // required field validation
        boolean required = field.isRequired();
        boolean failedRqrd = false;
        // Fields inside an optional field group skip both required checks; their group-level
        // requirement is handled in endLoop instead.
        if (!isOptionalFg && required && (value == null || value.length() == 0)) {
            failedRqrd = true; // if required validation fails, then ignore len validation since failed
                               // fields are not added to record
            errorList.add(LocalizedText.encodeKey("ERR_REQUIRED_OUT"));
            errorRelation.addErrorField("REQUIRED", recordType, outFieldRef, value);
            retVal = "REQUIRED";
        } else if (!isOptionalFg && required && dataType.isFIXED_LENGTH() && isFillCharacterValidation && " ".equals(field.getFillChar())) {
            // If the declared length cannot be parsed, it stays 0. A non-empty value can then
            // never match it, so the blank check is skipped.
            int fieldLength = 0;
            try {
                fieldLength = Integer.parseInt(field.getLength());
            } catch (Exception e) {
            }
            // For example, a declared length of "5" and the value "     " match in length and trim
            // to empty, so the field fails as REQUIRED.
            if (value.length() == fieldLength) {
                if (value.trim().length() == 0) {
                    failedRqrd = true; // if required validation fails, then ignore len validation
                                       // since failed fields are not added to record
                    errorList.add(LocalizedText.encodeKey("ERR_REQUIRED_OUT"));
                    errorRelation.addErrorField("REQUIRED", recordType, outFieldRef, value);
                    retVal = "REQUIRED";
                }
            }
        }

        int length = 0;
        if (value != null) {
            length = value.length();
        }
        // Length, range, regex, code list and date checks all run only on non-empty values. Each
        // failing check overwrites retVal, so the last failure decides the return value while
        // every failure is still listed.
        if (length > 0) {

            // minimum length validation
            Integer minLength = field.getMinimumLength();
            // Skipped after a required failure. This matters only for the blank fixed-length case,
            // where the value is non-empty but counts as missing.
            if (!failedRqrd && minLength != null) { // if required validation fails, then ignore len validation since failed fields are
                                                    // not added to record
                if (field.isRequired() || length > 0) {
                    if (length < minLength.intValue()) {
                        errorList.add(LocalizedText.encodeKey("ERR_MIN_LEN"));
                        errorRelation.addErrorField("LENGTH", recordType, outFieldRef, value);
                        retVal = "LENGTH";
                    }
                }
            }

            // maximum length validation
            Integer maxLength = field.getMaximumLength();
            // A maximum of zero or less disables the check.
            if (maxLength != null && maxLength.intValue() > 0) {
                if (length > maxLength.intValue()) {
                    errorList.add(LocalizedText.encodeKey("ERR_MAX_LEN"));
                    errorRelation.addErrorField("LENGTH", recordType, outFieldRef, value);
                    retVal = "LENGTH";
                }
            }

            // range validation
            String rangeType = field.getRangeType();
            if ("NUMERIC".equals(rangeType)) {
                Double rangeMin = field.getRangeMinimum();
                Double rangeMax = field.getRangeMaximum();
                double dblVal = GeneralUtil.getDouble(value);
                // The minimum is tested first. A value below the minimum is not also tested
                // against the maximum.
                if (rangeMin != null && dblVal < rangeMin) {
                    errorList.add(LocalizedText.encodeKey("RANGE_MIN_ERROR"));
                    errorRelation.addErrorField("RANGE", recordType, outFieldRef, value);
                    retVal = "RANGE";
                } else if (rangeMax != null && dblVal > rangeMax) {
                    errorList.add(LocalizedText.encodeKey("RANGE_MAX_ERROR"));
                    errorRelation.addErrorField("RANGE", recordType, outFieldRef, value);
                    retVal = "RANGE";
                }
            } else if ("REGULAR_EXPRESSION".equals(rangeType)) {
                String regularExpression = null;
                try {
                    regularExpression = field.getRangeExpression();
                    // Pattern.matches needs the whole value to match, not just a substring. For
                    // example, "\\d+" rejects "12a".
                    if (!Pattern.matches(regularExpression, value)) {
                        EncodeableMessage rgxErrMsg = new EncodeableMessage("REGEX_ERROR");
                        rgxErrMsg.addArgument(value);
                        errorList.add(LocalizedText.encodeMessage(rgxErrMsg));
                        errorRelation.addErrorField("REGULAR_EXPRESSION", recordType, outFieldRef, value);
                        retVal = "REGEX_ERROR";
                    }
                } catch (PatternSyntaxException e) {
                    // A malformed expression does not flag the field; it is logged as a
                    // translation error along with the offending data, and retVal is left
                    // unchanged.
                    statusContainer.addCompoundTransError(
                        LocalizedText.encodeKey("ERR_SKIP_INVALID_RULE_REG_EXP_") + regularExpression,
                        LocalizedText.encodeKey("_DATA_") + value
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                    statusContainer.addCompoundTransError(
                        LocalizedText.encodeKey("ERR_SKIP_INVALID_RULE_REG_EXP_") + regularExpression,
                        LocalizedText.encodeKey("_DATA_") + value
                    );
                }
            } else if ("CONTAINS".equals(rangeType)) {

                // Retrieve the code list entries. If there is a reference to a data element for
                // the code list ID,
                // use it if possible.
                boolean repositoryException = false;
                ArrayList<String> rangeValues = null;
                String codeListDataElementID = field.getCodeListDataElementID();
                // A code list data element reference takes priority over the field's static range
                // values, and the list is loaded from the EDI repository for the release and
                // transaction set in the template header.
                if (codeListDataElementID != null && codeListDataElementID.length() > 0) {
                    try {
                        // Get context information
                        String releaseUIDStr = (String) templateHeader.get("EDI_RELEASE_UID");
                        String txnSetId = (String) templateHeader.get("TXN_SET_TYPE");

                        // Get a connection, search for the code list
                        IDocRepFactory df = DocRepFactory.getEdiFactory();
                        EDIDocRepAccessor dr = (EDIDocRepAccessor) df.getDocRepository(releaseUIDStr);
                        List<CodeListEntry> entries = dr.getCodeList(codeListDataElementID, releaseUIDStr, txnSetId, field);
                        rangeValues = new ArrayList<>(entries.size());
                        for (CodeListEntry entry : entries) {
                            rangeValues.add(entry.getValue());
                        }

                        // Apply and removals or additions on the field.
                        List<String> deletions = field.getCodeListDeletions();
                        // List.remove(Object) removes only the first matching entry for each
                        // deletion.
                        for (int i = 0; i < deletions.size(); i++) {
                            rangeValues.remove(deletions.get(i));
                        }
                        Map<String, String> adds = field.getCodeListAdditions();
                        // Only the keys of the additions map are used as allowed codes; the map
                        // values are ignored here.
                        for (Iterator it = adds.keySet().iterator(); it.hasNext();) {
                            String code = (String) it.next();
                            rangeValues.add(code);
                        }
                    } catch (Exception ex) {
                        // Any failure while loading or adjusting the code list turns into a single
                        // repository-unavailable error instead of a membership check.
                        rangeValues = new ArrayList<>(0);
                        repositoryException = true;
                    }
                } else {
                    rangeValues = field.getRangeValuesAsList();
                }
                // An empty allowed list with no repository failure skips the check, so every value
                // passes. The comparison is exact and case-sensitive.
                if (value != null && value.length() > 0 && rangeValues.size() > 0 && repositoryException == false) {
                    boolean found = false;
                    Iterator<String> containsItr = rangeValues.iterator();
                    while (containsItr.hasNext()) {
                        String checkVal = containsItr.next();
                        if (value.equals(checkVal)) {
                            found = true;
                            break;
                        }
                    }

                    // No match found in the contains list
                    if (!found) {
                        EncodeableMessage rngErrMsg = new EncodeableMessage("RANGE_CONTAINS_ERROR");
                        rngErrMsg.addArgument(value);
                        errorList.add(LocalizedText.encodeMessage(rngErrMsg));

                        errorRelation.addErrorField("CONTAINS", recordType, outFieldRef, value);
                        retVal = "CONTAINS";
                    }
                } else if (repositoryException) {
                    errorList.add(LocalizedText.encodeKey("ERR_EDI_REPOSITORY_UNAVAILABLE"));
                    errorRelation.addErrorField("CONTAINS", recordType, outFieldRef, value);
                    retVal = "CONTAINS";
                }
            } else if ("DATE_RANGE".equals(rangeType)) {
                String dateMin = field.getDateMinimum();
                String dateMax = field.getDateMaximum();
                // The min and max bounds are parsed as yyyyMMdd strings. A null result disables
                // that side of the range.
                Date minDate = GeneralUtil.parseDateyyyyMMdd(dateMin);
                Date maxDate = GeneralUtil.parseDateyyyyMMdd(dateMax);
                Date valueDate = null;

                // On outbound the date value field is populated within the field itself.
                if (value != null && field.getDateValue() != null) {
                    valueDate = field.getDateValue();
                } else {
                    // We have to have a date value or else it could have failed the parse.
                    valueDate = GeneralUtil.parseDate(field);
                }
                // Comparisons remove the time of day first, so a value on the minimum or maximum
                // day itself passes.
                if (valueDate != null && minDate != null) {
                    if (DateUtil.removeTime(valueDate).before(DateUtil.removeTime(minDate))) {
                        EncodeableMessage dateErrMsg = new EncodeableMessage("DATE_MIN_ERROR");
                        dateErrMsg.addArgument(value);
                        errorList.add(LocalizedText.encodeMessage(dateErrMsg));
                        errorRelation.addErrorField("DATE_RANGE", recordType, outFieldRef, value);
                        retVal = "DATE_RANGE";
                    }
                }

                // This is not an else branch. If the minimum is later than the maximum, one value
                // can fail both tests, and DATE_RANGE is then recorded twice.
                if (valueDate != null && maxDate != null) {
                    if (DateUtil.removeTime(valueDate).after(DateUtil.removeTime(maxDate))) {
                        EncodeableMessage dateErrMsg = new EncodeableMessage("DATE_MAX_ERROR");
                        dateErrMsg.addArgument(value);
                        errorList.add(LocalizedText.encodeMessage(dateErrMsg));
                        errorRelation.addErrorField("DATE_RANGE", recordType, outFieldRef, value);
                        retVal = "DATE_RANGE";
                    }
                }
            }
        }

        // "transient" dateValue; set to null to avoid leaks to other fields
        field.setDateValue(null);

        // Collect the output errors.
        long recNum = formatter.getOutRecordCnt() + 1;
        // Each message from this call is appended in the order the checks ran, and each adds one
        // to the session error count.
        Iterator<String> erritr = errorList.iterator();
        while (erritr.hasNext()) {
            String errorString = erritr.next();
            if (field.getParentRecord() != null) {
                validationErrors.add(
                    LocalizedText.encodeKey("ERR_OUT_VALIDATION_") + " " + errorString + " - " + LocalizedText.encodeKey(currentSection)
                        + LocalizedText.encodeKey("_RECORD_NUMBER_") + sectionCount + LocalizedText.encodeKey("_RECORD_")
                        + field.getParentRecord().getName() + LocalizedText.encodeKey("_FIELD_")
                        + (field.isAttribute() ? field.getAttribName() : field.getDescr())
                );

            } else {
                validationErrors.add(
                    LocalizedText.encodeKey("ERR_OUT_VALIDATION_") + " " + errorString + " - " + LocalizedText.encodeKey(currentSection)
                        + LocalizedText.encodeKey("_RECORD_NUMBER_") + sectionCount + LocalizedText.encodeKey("_FIELD_")
                        + (field.isAttribute() ? field.getAttribName() : field.getDescr())
                );
            }
            wfSession.incrementValidationErrorCount();
        }

        // Store the current record number and the current error index (note, at this point the
        // validation errors
        // array may have grown).
        currentLoopEvts.loopRecNum = recNum;
        currentLoopEvts.aggFldRulesErrIdx = validationErrors.size();
        return retVal;
    }

    @Override
    public String fieldOutput(
        FieldGroupLoop fieldGroupLoop,
        String value,
        DataFormatter formatter,
        Map<String, Object> templateHeader,
        String section,
        int sectionCount
    ) {
        // Always returns the empty string, the same value the field overload returns when every
        // check passes.
        String retVal = "";

        // Not implemented.

        return retVal;

    }

    /**
     * Recurse the descendant loops to find all loops that have rules
     *
     * @param loopOrCondFlds
     * @param childLoops
     */
    @SuppressWarnings("unchecked")
    @Override
    public void getRuleLoopsDeep(Object loopOrCondFlds, LinkedList<Loop> childLoops) {

        // Assemble a combined list of child objects
        ArrayList loopChildren = new ArrayList();
        // Any other object type contributes no children, which ends the recursion.
        if (loopOrCondFlds instanceof Loop) {
            loopChildren.addAll(((Loop) loopOrCondFlds).getFieldList());
        } else if (loopOrCondFlds instanceof ConditionalFields) {
            loopChildren.addAll(((ConditionalFields) loopOrCondFlds).getFieldList());
            // Both the if and else branches are collected, so a loop defined in both can appear
            // twice; endLoop skips the repeat by description.
            loopChildren.addAll(((ConditionalFields) loopOrCondFlds).getElseFieldList());
        } else {
            return;
        }

        // Process each child object as either a loop or a conditional child
        for (Object childObj : loopChildren) {
            // Child loops are added but not recursed into; only conditional blocks are entered, so
            // their nested loops are treated as direct children of the enclosing loop.
            if (childObj instanceof Loop) {
                Loop childLoop = (Loop) childObj;
                EditRule recRule = childLoop.getRecordRule();
                // Loops without a record rule are left out, because endLoop reads min, max and
                // required from that rule.
                if (recRule != null) {
                    childLoops.add(childLoop);
                }
            } else if (childObj instanceof ConditionalFields) {
                getRuleLoopsDeep(childObj, childLoops);
            }
        }
    }

    @Override
    public void close() {
    }

    @Override
    public boolean foundValidationErrors() {
        // True only while errors are pending; after the outermost loop has closed and the list has
        // been drained, it returns false.
        return validationErrors.size() > 0;
    }

    @Override
    public Relation getErrorRelation() {
        // Returns null; the relations that record errors belong to the individual loop event sets
        // and are not exposed here.
        return null;
    }

    @Override
    public InboundTemplate getInboundTemplate() {
        // Returns null because this validator keeps no inbound template.
        return null;
    }

    @Override
    public OutboundTemplate getOutboundTemplate() {
        // Returns null; no outbound template is stored, and the template header is passed to each
        // fieldOutput call instead.
        return null;
    }

    @Override
    public TranslatorInfo getTranslatorInfo() {
        // Returns null because no translator info is kept.
        return null;
    }

    @Override
    public WFSession getWorkflowSession() {
        // Returns null rather than the session given to the constructor; callers that need the
        // session must keep their own reference.
        return null;
    }

    /**
     * No-op; this validator needs no translator setup before use.
     */
    @Override
    public void initTranslatorInfo() {
    }

    @Override
    public void initValidator(
        String newWfItemId,
        InboundTemplate template,
        TranslatorInfo translatorInfo,
        WFSession wfSession
    ) {
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void initValidator(
        String newWfItemId,
        OutboundTemplate outboundTemplate,
        Map<String, Object> inboundHeader,
        WFSession wfSession
    ) {
    }

    @Override
    public void setCurrInstanceVariables(Loop loop, Relation relation) {
    }

    @Override
    public void setCurrInstanceVariables(Loop loop, Relation relation, OutboundLoopProcessor outboundLoopProcessor) {
    }

    @Override
    public void setErrorRelation(Relation errorRelation) {
    }

    @Override
    public void setInboundTemplate(InboundTemplate inboundTemplate) {
    }

    @Override
    public void setOutboundTemplate(OutboundTemplate outboundTemplate) {
    }

    @Override
    public void setTranslatorInfo(TranslatorInfo translatorInfo) {
    }

    @Override
    public void setWorkflowSession(WFSession workflowSession) {
    }

    @Override
    public boolean validate(Relation outputList) {
        // Returns false without examining the relation; whole-relation validation is not done by
        // this class.
        return false;
    }

    @Override
    public boolean validate(Relation body, boolean convertDates) {
        // Returns false without validating; date conversion is not handled here.
        return false;
    }

    @Override
    public void addError(String errorString) {
    }

    @Override
    public boolean addErrors(Field field, ArrayList errorList, String fieldData) {
        // Returns false and leaves errorList and the pending list unchanged.
        return false;
    }

    @Override
    public void addRecordValError(String errorString, String strVal) {
    }

    @SuppressWarnings("rawtypes")
    @Override
    public HashMap getFieldCountMap() {
        // Returns null; field counts live in each loop event set, not in a shared map.
        return null;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public ArrayList getHeaderRuleList() {
        // Returns null because header rules are not kept.
        return null;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void incrementCountMap(HashMap countMap, String key) {
    }

    @Override
    public Record nestRecords(Record input, HashMap body) {
        // Returns null without nesting anything.
        return null;
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    public void setFieldCountMap(HashMap fieldCountMap) {
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void setHeaderRuleList(ArrayList headerRuleList) {
    }

    @Override
    public String validate(Field field, String data) {
        // Stubs
        return null;
    }

    @Override
    public String validate(FieldGroup fgCompField, String compoundData) {
        // Stubs
        return null;
    }

    @Override
    public String validate(Field field, Date data) {
        // Stubs
        return null;
    }

    @Override
    public void setRecNum(int i) {
        // Stubs
    }

    @Override
    public String validate(Record output, Relation outputList, boolean subRecVawResult) {
        // Stubs
        return null;
    }

    @Override
    public String validateFieldBasic(Field field, String data) {
        // Stubs
        return null;
    }

    @Override
    public String validateFieldRanges(Field field, String data) {
        // Stubs
        return null;
    }

    @Override
    public void setWfItemId(String wfItemId) {
        // Stubs
    }

    @Override
    public String getWfItemId() {
        // Stubs
        return null;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public String validateRecords(HashMap body) {
        // Stubs
        return null;
    }

    @Override
    public String validateRecords(Record record) {
        // Stubs
        return null;
    }

    @Override
    public String validateRecords(Record output, Relation body, boolean subRecVawResult) {
        // Stubs
        return null;
    }
}
