package com.norsalor.bridgegate;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.datatypes.IDataType;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.RelationUtil;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.bridgegate.workflow.StatusContainer;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.bridgegate.workflow.Workflow;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class OutboundLoopProcessor
{
    String fileType;

    // private Variables
    private WFSession wfSession;
    private HashMap<String, Object> pluginDataMap = new HashMap<>();
    private String wfItemId;

    private void setInboundFieldAsFoundInSpecialCases(Relation outerRelation, Field field) {
        if(isMappingFromInboundXML())
            field.setInboundMappingForFieldFound(true);
        for (Relation rel : Option.of(outerRelation)) {
            for (Record record : Option.of(rel.getParsedRelationRecord())) {
                for (IDataType dt : Option.of(record.getDataType())) {
                    if (dt.isXML() || dt.isDATABASE()) field.setInboundMappingForFieldFound(true);
                }
            }
        }
    }

    /**
     * Returns a value from one of the inbound records
     *
     * @param fldRecType        Field Record Type
     * @param mapName           Field MapName
     * @param outerRelation     Current relation
     * @param field             Current relation's field
     * @param isFromXMLAttribute is from XML Attribute Map Name
     * @param dataObject        Initial or current data object
     * @return returns the fetched data object
     */
    public Object fetchFromInboundField(String fldRecType, String mapName, Relation outerRelation,
                                        Field field, boolean isFromXMLAttribute, Object dataObject) {
        setInboundFieldAsFoundInSpecialCases(outerRelation, field);
        String parent = field.getParent();
        // "NONE" stands in for an empty path so later string checks and splits never see null;
        // code below relies on this placeholder.
        if (parent == null || parent.length() == 0) parent = "NONE";
        // A system field or inbound map field
        if (field.isSystemItem() || (field.isInboundItem() && field.isInboundMappingForFieldFound())) {
            // try to get it from the relation map

            if (mapName != null) {
                if (isMappingFromInboundXML()  // inbound is XML and
                        && parent != null && fldRecType != null // this map has a parent
                        && !(parent.contains("\u001e" + fldRecType + "\u001e") // parent does not contain the record type and
                        || parent.endsWith("\u001e" + fldRecType))) {   // parent does not end with the record type
                    String tmpParent = parent;
                    // A top-level field whose map name equals its record type is read directly
                    // with the upper-cased key rather than through an iterator.
                    if (parent.equals("NONE") && fldRecType.equals(mapName)) {
                        dataObject = outerRelation.getDataObjectPatient(mapName, mapName.toUpperCase(), isFromXMLAttribute, false, parent);
                    } else {
                        tmpParent += "\u001e" + fldRecType; //add the record type
                        RelationIterator relationItr = outerRelation.getRelationIterator(mapName, tmpParent);
                        // An iterator that exists but is empty falls back to the unextended parent
                        // path, and only when the map name is the record type itself.
                        if (relationItr != null && !relationItr.hasNext()) {
                            // didn't find what we wanted, so try next iterator
                            if (mapName.equals(fldRecType))
                                relationItr = outerRelation.getRelationIterator(mapName, parent);
                        }
                        if (relationItr != null) {
                            // Stops at the first inner relation that yields a value; the inbound
                            // pattern is copied from each relation visited, so the last one
                            // checked wins.
                            while (relationItr.hasNext() && dataObject == null) {
                                Relation innerRelation = relationItr.next();
                                dataObject = innerRelation.getDataObjectPatient(mapName, mapName, isFromXMLAttribute, false, null);
                                Record parsedRelationRecord = innerRelation.getParsedRelationRecord();
                                if (parsedRelationRecord != null) {
                                    Field parsedRelationRecordField = parsedRelationRecord.getFieldByMapName(mapName);
                                    if (parsedRelationRecordField != null && parsedRelationRecordField.getPattern() != null && parsedRelationRecordField.getPattern().length() > 0) {
                                        field.setInboundPattern(parsedRelationRecordField.getPattern());
                                    }
                                }
                            }
                        }
                    }
                }
                // A repeating field is read from the relation by its own map name and parent path
                if (field.isRepeatingField()) {
                    // This overrides any value found by the XML branch above for repeating fields.
                    dataObject = outerRelation.getDataObjectPatient(mapName, mapName, isFromXMLAttribute, false, parent);
                }

                // Checking the current loops Repetition control and use selected Repeating Number
                if (dataObject == null && !field.getParentLoop().isNullLoop() && "RECORD_LOOP_CONTROL".equals(field.getParentLoop().getType())) {
                    String mapRepIndex = field.getParentLoop().getLoopSourceRepetitionIndex();
                    if (mapRepIndex != null && mapRepIndex.length() > 0) {
                        dataObject = preProcessFieldRelation(null, outerRelation, null, field, fldRecType,
                                mapName, mapRepIndex, dataObject, true);
                    }
                }
                //system and plugin values will only come from the 'current' rectype count in this situation.
                if (dataObject == null && (!isMappingFromInboundXML() || mapName.equalsIgnoreCase("INTERNAL_CURRENT_RECTYPE_COUNT"))) {
                    if (field.getMapRepetitionIndex() != null && !field.getMapRepetitionIndex().trim().equals("")) {
                        String mapRepIndex = field.getMapRepetitionIndex();
                        if (mapRepIndex != null && mapRepIndex.length() > 0) {
                            // Will only get source record data
                            boolean isRepeatingFG = false;
                            Object parsedRelRec = null;
                            // The parent relation's parsed record is preferred over the relation's
                            // own when looking up the record for this type.
                            if (outerRelation != null && outerRelation.getParentRelation() != null && outerRelation.getParentRelation().getParsedRelationRecord() != null) {
                                parsedRelRec = outerRelation.getParentRelation().getParsedRelationRecord().getRecordByType(fldRecType);
                            } else if (outerRelation != null && outerRelation.getParsedRelationRecord() != null) {
                                parsedRelRec = outerRelation.getParsedRelationRecord().getRecordByType(fldRecType);
                            }
                            // A repeating field group needs group-level repetition handling;
                            // anything else, including a null lookup, goes through the plain field
                            // path.
                            if (parsedRelRec instanceof FieldGroup && ((FieldGroup) parsedRelRec).isRepeatingField()) {
                                isRepeatingFG = true;
                            }
                            if (isRepeatingFG) {
                                dataObject = preProcessFieldGroupRel(null, outerRelation, null, field, fldRecType,
                                        mapName, mapRepIndex, dataObject);
                            } else {
                                dataObject = preProcessFieldRelation(null, outerRelation, null, field, fldRecType,
                                        mapName, mapRepIndex, dataObject, false);
                            }
                        }
                    } else {
                        dataObject = outerRelation.getDataObjectPatient(fldRecType, mapName, isFromXMLAttribute, false, parent);
                    }
                }
            }
            // If no Data Object retrieved then search parent relations
            if (dataObject == null && !"TRAILER".equals(outerRelation.getType())) {
                // Make sure the relation type isn't the same as the field's record type.
                String type = (outerRelation.getType() != null) ? outerRelation.getType() : "";
                if (type != null) {
                    // Searches parents only when the current relation is neither the field's
                    // record type nor already part of its parent path.
                    if (!type.equals(fldRecType) && parent.indexOf(type) == -1) {
                        String rType;
                        // is it on an inbound parent
                        ArrayList recTypeList = RelationUtil.getParentList(parent, fldRecType);
                        if (recTypeList.size() > 0) {
                            Relation innerRel = null;
                            // Walks the parent list from its last entry back to the first and
                            // takes the first non-null value.
                            for (int x = recTypeList.size() - 1; x >= 0; x--) {
                                rType = (String) recTypeList.get(x);
                                innerRel = outerRelation.getParentRelation(rType);
                                if (innerRel != null) {
                                    dataObject = innerRel.getDataObjectPatient(fldRecType, mapName, isFromXMLAttribute, true, parent);
                                    if (dataObject != null)
                                        break;
                                }
                            }
                        }
                        if (dataObject == null && isMappingFromInboundXML() && !("XML".equalsIgnoreCase(fileType))) {
                            Relation innerRel = outerRelation.getParentRelation(fldRecType);
                            // Retries with the lower-case type, as XML relation types may be
                            // stored in lower case.
                            if (innerRel == null) innerRel = outerRelation.getParentRelation(fldRecType.toLowerCase());
                            if (innerRel != null) {
                                dataObject = innerRel.getDataObjectPatient(fldRecType, mapName, isFromXMLAttribute, false, null);
                            }
                        }
                    } else {
                        // Must be a raw map or a bulk map, if not a BULK Map confirm there are no records on the parents of
                        // this record type.
                        Relation innerRel = outerRelation.getParentRelation(fldRecType);
                        if (innerRel != null) {
                            dataObject = innerRel.getDataObjectPatient(fldRecType, mapName, isFromXMLAttribute, false, null);
                            // A value from a relation whose lineage does not match the field's
                            // parent path is discarded, and the first relation of that type under
                            // the path is used instead.
                            if (dataObject == null || !checkParent(innerRel, parent)) {
                                dataObject = null;
                                RelationIterator relationItr = outerRelation.getRelationIterator(fldRecType, parent);
                                // Only the first matching relation is read.
                                if (relationItr.hasNext()) {
                                    innerRel = relationItr.next();
                                    if ("INTERNAL_ALL".equals(mapName)) {
                                        dataObject = fetchInternalAllFromInboundField(fldRecType, innerRel, dataObject);
                                    } else {
                                        dataObject = innerRel.getDataObjectPatient(fldRecType, mapName, isFromXMLAttribute, false, null);
                                    }
                                }
                            }
                        } else {
                            RelationIterator relationItr = outerRelation.getRelationIterator(fldRecType, parent);
                            if (relationItr.hasNext()) {
                                innerRel = relationItr.next();
                                if ("INTERNAL_ALL".equals(mapName)) {
                                    dataObject = fetchInternalAllFromInboundField(fldRecType, innerRel, dataObject);
                                } else if (field.getMapRepetitionIndex() != null) {
                                    String mapRepIndex = field.getMapRepetitionIndex();
                                    if (mapRepIndex != null && mapRepIndex.length() > 0) {
                                        // Will only get source record data
                                        dataObject = preProcessFieldGroupRel(null, innerRel, null, field, fldRecType,
                                                mapName, mapRepIndex, null);
                                    }
                                } else {
                                    dataObject = innerRel.getDataObjectPatient(fldRecType, mapName, isFromXMLAttribute, false, null);
                                }
                            }
                        }
                    }
                }
            }
            /*
             *  Note: This can return arrays
             */
        }
        // check errors
        if (dataObject == null) {
            // Errors and plugin values are the last fallbacks and apply even when the field is
            // neither system nor inbound.
            dataObject = getDataObjectFromErrors(fldRecType, mapName, outerRelation, field, isFromXMLAttribute, null, parent);
        }
        // plugin
        if (dataObject == null) {
            // Returns null when no plugin value is stored under this map name.
            dataObject = pluginDataMap.get(mapName);
        }
        return dataObject;
    }

    private boolean checkParent(Relation innerRel, String parent) {
        // A relation with no typed parent, or a null path, is accepted as is.
        boolean passes = true;
        if (innerRel != null && parent != null && innerRel.getParentRelation() != null && innerRel.getParentRelation().getType() != null) {
            // The parent path is a list of record types joined by the U+001E separator; a leading
            // separator yields an empty first element, skipped below along with the "NONE"
            // placeholder.
            String[] parentSplits = parent.split("\u001e");
            String lastParent = parentSplits[parentSplits.length - 1];
            if (parentSplits.length > 1) {
                for (int idx = parentSplits.length - 1; idx >= 0; idx--) {
                    if (!parentSplits[idx].isEmpty() && !"NONE".equalsIgnoreCase(parentSplits[idx])) {
                        lastParent = parentSplits[idx];
                        break;
                    }
                }
            }
            // Fails only when the parent relation's type is not the nearest real parent and the
            // relation's full lineage is not wholly contained in the path; either match alone
            // passes.
            if (!lastParent.equalsIgnoreCase(innerRel.getParentRelation().getType()) && !Arrays.asList(parentSplits).containsAll(innerRel.getFullLineage()))
                passes = false;
        }
        return passes;
    }

    public Object getDataObjectFromErrors(String fldRecType, String mapName, Relation outerRelation,
                                          Field field, boolean isFromXMLAttribute, Object dataObject, String parent) {
        // check errors
        if (dataObject == null) {
            // Each error category supports MAP_ERROR_EXIST ("TRUE"/"FALSE"), MAP_ERROR_LIST (the
            // ERROR_STRING value) and, for any other map name, all errors concatenated.
            if ("TRANSLATION_ERRORS".equals(fldRecType)) {
                if ("MAP_ERROR_EXIST".equals(mapName)) {
                    // A null error list leaves the value null instead of "FALSE".
                    if (wfSession.getTranslationErrors() != null) {
                        if (wfSession.getTranslationErrors().size() > 0)
                            dataObject = "TRUE";
                        else
                            dataObject = "FALSE";
                    }
                } else if ("MAP_ERROR_LIST".equals(mapName)) {
                    if (wfSession.getTranslationErrors() != null) {
                        dataObject = outerRelation.getDataObjectPatient(fldRecType, "ERROR_STRING", isFromXMLAttribute, false, parent);
                        if (dataObject == null) {
                            // Falls back to the session's error message relation when the current
                            // relation has no ERROR_STRING.
                            Relation errorRelation = wfSession.getErrorMessageRelation();
                            dataObject = errorRelation.getDataObjectPatient(fldRecType, "ERROR_STRING", isFromXMLAttribute, false, parent);
                        }
                    }
                } else {
                    StringBuffer sb = new StringBuffer();
                    if (wfSession.getTranslationErrors() != null) {
                        for (Object errs : wfSession.getTranslationErrors()) {
                            sb.append(errs);
                        }
                        dataObject = LocalizedText.expandCoreSubString(sb.toString());
                    }
                }
            } else if ("PROCESSING_ERRORS".equals(fldRecType)) {
                if ("MAP_ERROR_EXIST".equals(mapName)) {
                    if (wfSession.getProcessingErrors() != null) {
                        if (wfSession.getProcessingErrors().size() > 0)
                            dataObject = "TRUE";
                        else
                            dataObject = "FALSE";
                    }
                } else if ("MAP_ERROR_LIST".equals(mapName)) {
                    if (wfSession.getProcessingErrors() != null) {
                        dataObject = outerRelation.getDataObjectPatient(fldRecType, "ERROR_STRING", isFromXMLAttribute, false, parent);
                        if (dataObject == null) {
                            Relation errorRelation = wfSession.getErrorMessageRelation();
                            dataObject = errorRelation.getDataObjectPatient(fldRecType, "ERROR_STRING", isFromXMLAttribute, false, parent);
                        }
                    }
                } else {
                    StringBuffer sb = new StringBuffer();
                    if (wfSession.getProcessingErrors() != null) {
                        for (Object errs : wfSession.getProcessingErrors()) {
                            sb.append(errs);
                        }
                        dataObject = LocalizedText.expandCoreSubString(sb.toString());
                    }
                }
            } else if ("VALIDATION_ERRORS".equals(fldRecType)) {
                if ("MAP_ERROR_EXIST".equals(mapName)) {
                    // When the field names a workflow item, errors are counted for that item; this
                    // uses the processor's own item id, not the field's.
                    if (field.getWfItemId() != null && field.getWfItemId().length() > 0) {
                        if (wfSession.getErrorCountByItemId(mapName, wfItemId) > 0)
                            dataObject = "TRUE";
                        else
                            dataObject = "FALSE";
                    } else if (wfSession.getValidationErrors() != null) {
                        if (wfSession.getValidationErrors().size() > 0)
                            dataObject = "TRUE";
                        else
                            dataObject = "FALSE";
                    }
                } else if ("MAP_ERROR_LIST".equals(mapName)) {
                    if (wfSession.getValidationErrors() != null) {
                        dataObject = outerRelation.getDataObjectPatient(fldRecType, "ERROR_STRING", isFromXMLAttribute, false, parent);
                        if (dataObject == null) {
                            Relation errorRelation = wfSession.getErrorMessageRelation();
                            dataObject = errorRelation.getDataObjectPatient(fldRecType, "ERROR_STRING", isFromXMLAttribute, false, parent);
                        }
                    }
                } else {
                    StringBuffer sb = new StringBuffer();
                    if (field.getWfItemId() != null && field.getWfItemId().length() > 0) {
                        if (wfSession.getStatusContainer(field.getWfItemId()).getValidationErrors() != null) {
                            for (Object errs : wfSession.getStatusContainer(field.getWfItemId()).getValidationErrors()) {
                                // Per-item errors are each expanded before joining, whereas the
                                // session-wide branch expands the joined string once.
                                sb.append(LocalizedText.expandCoreSubString((String) errs));
                            }
                            dataObject = sb.toString();
                        }
                    } else if (wfSession.getValidationErrors() != null) {
                        for (Object errs : wfSession.getValidationErrors()) {
                            sb.append(errs);
                        }
                        dataObject = LocalizedText.expandCoreSubString(sb.toString());
                    }
                }
            }
        }
        return dataObject;
    }
    public Object fetchInternalAllFromInboundField(String fldRecType, Relation innerRel, Object dataObject) {
        // Only a relation of the requested record type is flattened; otherwise the passed value is
        // returned unchanged.
        if (fldRecType.equals(innerRel.getType())) {
            // The array is sized by the relation map, while indexes follow the record's field
            // list, so the two must stay aligned.
            String[] objectArray = new String[innerRel.getRelationMap().size()];
            if (innerRel.getParentRelation() != null && innerRel.getParentRelation().getParsedRelationRecord() != null) {
                Record parentRec = innerRel.getParentRelation().getParsedRelationRecord();
                Record currentRec = parentRec.getRecordByType(fldRecType);
                String delim = getInboundDelimiterByType("GROUP_SEPARATOR");
                // Nested groups are joined with the subcomponent delimiter, top-level records with
                // the group separator.
                if (currentRec instanceof FieldGroup && parentRec instanceof FieldGroup) {
                    delim = getInboundDelimiterByType("SUBCOMPONENT_DELIMITER");
                }
                List<TemplateItem> fieldList = currentRec.getFieldList();
                for (int idx = 0; idx < fieldList.size(); idx++) {
                    Object obj = fieldList.get(idx);
                    if (obj instanceof Field) {
                        String key = ((Field) obj).getMapName();
                        if (idx == 0) {
                            // The first element carries no delimiter; each later one is prefixed
                            // with it, so joining gives "a|b|c".
                            objectArray[idx] = (String) innerRel.getRelationMap().get(key);
                        } else {
                            objectArray[idx] = delim + (String) innerRel.getRelationMap().get(key);
                        }
                    } else if (obj instanceof FieldGroup) {
                        String key = ((FieldGroup) obj).getName();
                        Object stringOrArray = innerRel.getRelationMap().get(key);
                        if (stringOrArray instanceof ArrayList) {
                            // Only the first repetition of a repeating group goes into the
                            // flattened string.
                            Relation tempInnerRelation = (Relation) (((ArrayList) stringOrArray).get(0)); // only the first value is used
                            if (tempInnerRelation != null) {
                                tempInnerRelation.setParsedRelationRecord((FieldGroup) obj);
                                if (tempInnerRelation != null && tempInnerRelation.getParentRelation() != null)
                                    if (tempInnerRelation.getParentRelation().getParsedRelationRecord() == null) {
                                        // Gives the nested relation a parent record so the
                                        // recursive call can resolve the group's fields.
                                        tempInnerRelation.getParentRelation().setParsedRelationRecord(currentRec);
                                    }
                                if (tempInnerRelation != null) {
                                    String[] tempObjectArray = new String[tempInnerRelation.getRelationMap().size()];
                                    if (idx == 0) {
                                        // Recurses with the group name as the record type to
                                        // flatten the nested group into one element.
                                        objectArray[idx] = (String) (fetchInternalAllFromInboundField(key, tempInnerRelation, tempObjectArray));
                                    } else {
                                        objectArray[idx] = delim + (String) (fetchInternalAllFromInboundField(key, tempInnerRelation, tempObjectArray));
                                    }
                                }
                            }
                        }
                    }
                }
                StringBuilder internalAllSB = new StringBuilder();
                internalAllSB.append(TextUtil.arrayToString(objectArray));
                // strip trailing delimiters
                int len = internalAllSB.length();
                // Compares single characters to the delimiter, so a multi-character delimiter is
                // never stripped.
                while (len > 0 && String.valueOf(internalAllSB.charAt(len - 1)).equals(delim)) {
                    internalAllSB.deleteCharAt(len - 1);
                    len = internalAllSB.length();
                }

                dataObject = internalAllSB.toString();
            }
        }
        return dataObject;
    }
    public Object checkTheSessionForDataObject(WFSession theSession, Field field, String mapName, boolean allowLegacyLookup) {
        Object dataObject = null;
        // The key scoped by item id and temp file sequence wins over the plain map name.
        dataObject = theSession.getWfItemVar(field.getWfItemId(), field.getWfItemId() + "-" + getTempFileSequence() + "-" + mapName);
        if (dataObject == null)
            dataObject = theSession.getWfItemVar(field.getWfItemId(), mapName);
        // Legacy lookup scans every status container in the workflow and returns the first
        // variable with this map name.
        if (dataObject == null && allowLegacyLookup) {
            ArrayList<StatusContainer> scList = theSession.getWorkflow().getAllStatusContainers();
            Iterator<StatusContainer> scItr = scList.iterator();
            while (scItr.hasNext()) {
                StatusContainer sc = scItr.next();
                dataObject = sc.getWfItemVariables().get(mapName);
                if (dataObject != null) {
                    break;
                }
            }
        }
        return dataObject;
    }
    public Object getDataObjectFromCWF(Field field, String mapName) {
        Object dataObject = null;
        WFSession theSession = wfSession;
        // Decides whether the cross-container scan is allowed for every session checked below.
        boolean allowLegacyLookup = determineAllowLegacyLookup(field, mapName);
        boolean checkParentCWFirst = false;
        if (field != null && field.getCalledWorkFlow() != null && field.getCalledWorkFlowGroup() != null && field.getCalledWorkFlowAccountNameString() != null) {
            Workflow parentCallWorkflow = theSession.getParentCallWorkflow();
            if (parentCallWorkflow != null) {
                // The parent chain is searched first only when the field's called workflow matches
                // the immediate parent by account, group and name, ignoring case.
                if (parentCallWorkflow.getWfGroup().getAccountName().equalsIgnoreCase(field.getCalledWorkFlowAccountNameString()) && parentCallWorkflow.getWfGroup().getName().equalsIgnoreCase(field.getCalledWorkFlowGroup()) && parentCallWorkflow.getName().equalsIgnoreCase(field.getCalledWorkFlow())) {
                    checkParentCWFirst = true;
                }
            }
        }
        if (checkParentCWFirst) {
            //check only the chain of parent workflows
            if (dataObject == null) {
                Workflow parentCallWorkflow = theSession.getParentCallWorkflow();
                while (parentCallWorkflow != null && parentCallWorkflow.getWfSession() != null) {
                    // Each parent is searched excluding the workflow it was called from, so the
                    // child is not scanned again.
                    dataObject = checkParentCalledWorkflow(parentCallWorkflow.getWfSession(), theSession.getWorkflow(), field, mapName, allowLegacyLookup);
                    if (dataObject != null)
                        break;
                    // Moves one level up; the loop ends at a workflow with no parent or no
                    // session.
                    theSession = parentCallWorkflow.getWfSession();
                    parentCallWorkflow = theSession.getParentCallWorkflow();
                }
            }
        } else {
            // Without a matching parent, called workflows of this session are checked before the
            // session's own variables, and parents only after both.
            dataObject = checkCalledWorkflows(theSession, null, field, mapName, allowLegacyLookup);
            if (dataObject == null) {
                dataObject = checkTheSessionForDataObject(theSession, field, mapName, allowLegacyLookup);
            }
            //check the chain of potential parents if not found
            if (dataObject == null) {
                Workflow parentCallWorkflow = theSession.getParentCallWorkflow();
                while (parentCallWorkflow != null && parentCallWorkflow.getWfSession() != null) {
                    dataObject = checkParentCalledWorkflow(parentCallWorkflow.getWfSession(), theSession.getWorkflow(), field, mapName, allowLegacyLookup);
                    if (dataObject != null)
                        break;
                    theSession = parentCallWorkflow.getWfSession();
                    parentCallWorkflow = theSession.getParentCallWorkflow();
                }
            }
        }
        return dataObject;
    }
    public Object checkParentCalledWorkflow(WFSession parentCallWorkflowSession, Workflow excludeWorkflow, Field field, String mapName, boolean allowLegacyLookup) {
        Object dataObject = null;
        // The parent's own variables are checked before the workflows it called.
        dataObject = checkTheSessionForDataObject(parentCallWorkflowSession, field, mapName, allowLegacyLookup);
        if (dataObject == null) {
            dataObject = checkCalledWorkflows(parentCallWorkflowSession, excludeWorkflow, field, mapName, allowLegacyLookup);
        }
        return dataObject;
    }
}
