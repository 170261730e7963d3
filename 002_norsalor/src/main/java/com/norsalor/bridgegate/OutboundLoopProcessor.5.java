package com.norsalor.bridgegate;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.datatypes.IDataType;
import com.norsalor.bridgegate.function.Function0;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.bridgegate.workflow.StatusContainer;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.util.CollectionUtil;
import com.norsalor.util.log.Log;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class OutboundLoopProcessor {

    IDataType dataType;

    HashMap<String, Object> templateHeader;
    private StatusContainer statusContainer = null;
    private WFSession wfSession;

    private int currentFgLoopCount = -1;
    private int currentFieldLoopCount = -1;
    private int currentRepeatingLoopCount = -1;
    private OutputTemplateXMLParser obfp;

    private static Function<Relation, Iterator<Relation>> selfIterator;

    private static final Function0<Iterator<Relation>> EMPTY_ITERATOR;

    private Object preProcessFieldRelation(Object tempObject,
            Relation outerRelation, DataFormatter formatter, Field field,
            String recordUidOrType, String mapUidOrName, String mapRepIndex,
            Object dataObject, boolean isLoopOverValue) {

        Iterator<Relation> recordIterator =
                outerRelation.getRelationIterator(recordUidOrType, "");

        Relation parentRelation = null;
        if (!recordIterator.hasNext()) {
            parentRelation = outerRelation.getParentRelation();
            if (parentRelation == null) {
                return dataObject;
            }
            recordIterator =
                    parentRelation.getRelationIterator(recordUidOrType, "");
            if (!recordIterator.hasNext()) {
                recordIterator =
                        parentRelation.getRelationIterator(mapUidOrName, "");
            }
        }
        if (!recordIterator.hasNext()) {
            return dataObject;
        }
        ArrayList<Relation> relationArr = null;
        Iterator<Relation> relationItr = null;

        Object stringOrArray =
                recordIterator.next().getData(mapUidOrName);
        if (stringOrArray != null && stringOrArray instanceof String) {
            dataObject = stringOrArray;
        } else if (stringOrArray != null && stringOrArray instanceof ArrayList) {
            relationArr = (ArrayList<Relation>) stringOrArray;
            try {

                // The index is 1-based, so "3" selects relationArr.get(2). A keyword such as
                // FIRST, LAST, CURRENT, ALL_AS_STRING or ALL_AS_MULTIPLE fails Integer.parseInt,
                // and the keyword branches in the catch block below handle it. An out-of-range
                // index in the non-loop branch also throws and ends up in that catch block.
                Integer intMapRepIndex = (Integer.parseInt(mapRepIndex)) - 1;
                if (isLoopOverValue) {
                    if (relationArr != null
                            && relationArr.size() > intMapRepIndex) {
                        Relation numRelation = relationArr.get(intMapRepIndex);
                        relationItr =
                                numRelation.getRelationIterator(numRelation
                                        .getType(), "");
                    } else {
                        // DONOTLOOP is a marker value returned to the caller in place of data when
                        // a loop-over-value index runs past the repetitions.
                        dataObject = "DONOTLOOP";
                    }
                } else {
                    Relation numRelation = relationArr.get(intMapRepIndex);
                    relationItr =
                            numRelation.getRelationIterator(numRelation
                                    .getType(), "");
                }
            } catch (Exception ex) {
                Log.debug(getClass(),
                        "Exception thrown: Preprocess field relation "
                                + ex.getMessage());
                // Check for String Keyword for first/last and current
                if (mapRepIndex.equals("FIRST")) {
                    Relation firstRelation = relationArr.get(0);
                    relationItr =
                            firstRelation.getRelationIterator(firstRelation
                                    .getType(), "");
                } else if (mapRepIndex.equals("LAST")) {
                    int size = relationArr.size();
                    Relation lastRelation = relationArr.get(size - 1);
                    relationItr =
                            lastRelation.getRelationIterator(lastRelation
                                    .getType(), "");
                } else if (mapRepIndex.equals("CURRENT")) {
                    // The field loop counter takes priority, then the repeating loop counter, and
                    // otherwise the overall loop count. Subtracting one from the overall count
                    // gives a zero-based position, so a loop count of 1 selects element 0.
                    int currentLoopCount = 0;
                    if (currentFieldLoopCount != -1) {
                        currentLoopCount = currentFieldLoopCount;
                    } else if (currentRepeatingLoopCount != -1) {
                        currentLoopCount = currentRepeatingLoopCount;
                    } else {
                        currentLoopCount = (int) getLoopCount() - 1;
                    }
                    if (relationArr != null && !relationArr.isEmpty()
                            && relationArr.size() > currentLoopCount) {
                        Relation currentRelation =
                                relationArr.get(currentLoopCount);
                        relationItr =
                                currentRelation.getRelationIterator(
                                        currentRelation.getType(), "");
                    }
                } else if (isLoopOverValue
                        && mapRepIndex.equals("ALL_AS_STRING")) {
                    // With loop-over-value, ALL_AS_STRING returns the marker here instead of
                    // concatenating. relationItr stays null, so the loop below does nothing.
                    dataObject = "DONOTLOOP";
                    relationItr = null;
                } else if ("ALL_AS_MULTIPLE".equals(mapRepIndex)) {
                    // ALL_AS_MULTIPLE walks every repetition. Each pass below overwrites
                    // dataObject and processes the variable collection for that repetition.
                    relationItr = relationArr.iterator();
                } else {
                    // If we dont find anything and there is no index
                    // specified then make an attempt to find a relation with
                    // the map name
                    relationItr =
                            (outerRelation.getParentRelation() != null) ? outerRelation
                                    .getParentRelation().getRelationIterator(
                                            mapUidOrName, "")
                                    : null;
                }

            }
        }
        if (relationItr != null) {
            while (relationItr.hasNext()) {
                Relation innerRelation = relationItr.next();
                String repStr = "";
                Object obj = innerRelation.getData(mapUidOrName);
                if (obj instanceof Date) {
                    // Nulls become empty strings except for database data types, which keep them.
                    boolean nullToEmptyStr =
                            !(dataType != null && dataType.isDATABASE());
                    if (formatter == null) {
                        // The formatter is built lazily at most once per call and then reused for
                        // every remaining relation in the loop.
                        formatter =
                                new DataFormatter(obfp,
                                        templateHeader, statusContainer,
                                        wfSession);
                        formatter
                                .setDefaultFieldType((String) templateHeader
                                        .get("DEFAULT_FIELDTYPE"));
                    }
                    repStr =
                            formatter.getData(innerRelation.getData(mapUidOrName),
                                        field, nullToEmptyStr,
                                        isMappingFromInboundXML());
                } else {
                    repStr = (String) obj;
                }
                // Values are joined with the inbound repetition delimiter placed only between
                // entries. With delimiter "~" and values "a", "b" the result is "a~b", with no
                // leading separator.
                if (mapRepIndex.equals("ALL_AS_STRING")) {
                    if (dataObject == null) {
                        dataObject = new StringBuffer();
                    } else if (((StringBuffer) dataObject).length() > 0) {
                        ((StringBuffer) dataObject)
                                .append(getInboundRepetitionDelimiter());
                    }
                    ((StringBuffer) dataObject).append(repStr);
                } else if (mapRepIndex.equals("ALL_AS_MULTIPLE")) {
                    // Here we get all results in the array as a
                    // multiple value, this means that we return a value for
                    // the main variable and then process any variable
                    // collections associated with the variable.
                    dataObject = repStr;
                    // Each repetition gets its own variable-collection processing; only the last
                    // repStr remains as the returned value.
                    processVariableCollection((Variable) tempObject,
                            innerRelation, formatter);
                } else {
                    dataObject = repStr;
                }
            }
        }
        return dataObject;
    }

    /**
     * Returns "" when no parser or delimiter is configured, so repetitions are then concatenated
     * with no separator.
     */
    private String getInboundRepetitionDelimiter() {
        String repDel = null;
        if (obfp != null
                && obfp.getInboundDelimiters() != null) {
            repDel =
                    (String) obfp.getInboundDelimiters().get(
                            "REPETITION_DELIMITER");
        }
        if (repDel == null) {
            repDel = "";
        }
        return repDel;
    }

    /**
     * Same rule as the repetition delimiter: a missing delimiter of any type becomes "".
     */
    private String getInboundDelimiterByType(String type) {
        String repDel = null;
        if (obfp != null
                && obfp.getInboundDelimiters() != null) {
            repDel = (String) obfp.getInboundDelimiters().get(
                    type);
        }
        if (repDel == null) {
            repDel = "";
        }
        return repDel;
    }

    /**
     * Resolves a field-group mapping by walking the sibling records of the given type under the
     * outer relation's parent and selecting data according to mapRepIndex. It returns dataObject
     * unchanged when there is no parent.
     */
    private Object preProcessFieldGroupRel(Object tempObject,
            Relation outerRelation, DataFormatter formatter, Field field,
            String recordUidOrType, String mapUidOrName, String mapRepIndex,
            Object dataObject) {

        Field tmpField = new Field();
        if (tempObject instanceof Field || tempObject instanceof Variable) {
            if (tempObject instanceof Field) {
                tmpField = (Field) tempObject;
            }
            if (tempObject instanceof Variable) {
                tmpField = ((Variable) tempObject).getField();
            }
        } else {
            tmpField = null;
        }

        // An inbound item with no inbound mapping yields null rather than the incoming dataObject.
        if (tmpField != null && tmpField.isInboundItem()
                && !tmpField.isInboundMappingForFieldFound()) {
            return null;
        }

        RelationIterator relationItr = null;
        if (outerRelation != null) {
            if (outerRelation.getParentRelation() != null) {
                relationItr =
                        outerRelation.getParentRelation().getRelationIterator(
                                recordUidOrType, "");
            }
        }

        List<String> repeatingObjects = null;

        // If we have any results then process them to see if we find anything
        if (relationItr != null) {
            int onCount = 0;
            int size = 0;
            // Iterate through the iterator until one of the conditions is met

            while (relationItr.hasNext()) {
                // size counts only the records consumed before any break. The back-fill below adds
                // the records that are still unread to reach the total.
                size++;

                // Get the next item from the iterator and process it
                Relation innerRelation = relationItr.next();
                if (mapRepIndex.equals("ALL_AS_STRING")) {
                    if (dataObject == null) {
                        dataObject = new StringBuffer();
                    } else if (((StringBuffer) dataObject).length() > 0) {
                        ((StringBuffer) dataObject)
                                .append(getInboundDelimiterByType("REPETITION_DELIMITER"));
                    }

                    List<String> data =
                            rebuildDataFromRelation(innerRelation,
                                    mapUidOrName, mapRepIndex, recordUidOrType);

                    ((StringBuffer) dataObject).append(TextUtil.join(data,
                            getInboundDelimiterByType("GROUP_SEPARATOR")));

                } else if (mapRepIndex.equals("ALL_AS_MULTIPLE")) {
                    List<String> data =
                            rebuildDataFromRelation(innerRelation,
                                    mapUidOrName, mapRepIndex, recordUidOrType);
                    dataObject = CollectionUtil.mkString(data, "");

                    processVariable((Variable) tempObject,
                            outerRelation, formatter);
                } else if (mapRepIndex.equals("CURRENT")) {
                    // We have the fieldgroup but we need to consider the
                    // multiple repeating fields.
                    // Just store the data and keep going.
                    if (field.isRepeatingField()) {
                        List<String> data =
                                rebuildDataFromRelation(innerRelation,
                                        mapUidOrName, mapRepIndex,
                                        recordUidOrType);
                        dataObject = TextUtil.join(data, getInboundDelimiterByType("GROUP_SEPARATOR"));

                        if (dataObject != null
                                && !dataObject.toString().isEmpty()) {
                            // Save the values in a list so that we can get
                            // back to the record that it represents
                            if (repeatingObjects == null) {
                                repeatingObjects = new ArrayList<String>();
                            }
                            repeatingObjects.add(dataObject.toString());
                        }

                    } else {

                        int currentLoopCount = 0;

                        // HL7 uses a per-data-type field-group counter. Other types use the
                        // instance counter. Both fall back to the repeating counter and then to
                        // the zero-based overall loop count.
                        if (dataType.isHL7()) {
                            int currentFgLoopCount =
                                    getHL7FGLoopCounter(getHL7DataType(field));

                            if (currentFgLoopCount != -1) {
                                currentLoopCount = currentFgLoopCount;
                            } else if (currentRepeatingLoopCount != -1) {
                                currentLoopCount = currentRepeatingLoopCount;
                            } else {
                                currentLoopCount = (int) getLoopCount() - 1;
                            }
                        } else {
                            if (this.currentFgLoopCount != -1) {
                                currentLoopCount = this.currentFgLoopCount;
                            } else if (currentRepeatingLoopCount != -1) {
                                currentLoopCount = currentRepeatingLoopCount;
                            } else {
                                currentLoopCount = (int) getLoopCount() - 1;
                            }
                        }

                        // If we find the current item then store the data, we
                        // have what we need!
                        // If we do not find it we will need to loop round
                        // again.
                        if (onCount == currentLoopCount) {
                            List<String> data =
                                    rebuildDataFromRelation(innerRelation,
                                            mapUidOrName, mapRepIndex,
                                            recordUidOrType);
                            // make sure it is a string
                            dataObject = TextUtil.join(data, getInboundDelimiterByType("GROUP_SEPARATOR"));

                            // Break out of the loop
                            break;
                        }
                    }
                    // onCount advances only when the current record did not match, so it equals
                    // the zero-based position of the next record.
                    onCount++;

                } else if (mapRepIndex.equals("FIRST")) {
                    List<String> data =
                            rebuildDataFromRelation(innerRelation,
                                    mapUidOrName, mapRepIndex, recordUidOrType);
                    // make sure it is a string
                    dataObject = TextUtil.join(data, getInboundDelimiterByType("GROUP_SEPARATOR"));

                    break;
                } else if (mapRepIndex.equals("LAST")) {
                    List<String> data =
                            rebuildDataFromRelation(innerRelation,
                                    mapUidOrName, mapRepIndex, recordUidOrType);
                    // make sure it is a string
                    dataObject = TextUtil.join(data, getInboundDelimiterByType("GROUP_SEPARATOR"));

                    // No break here, so the last item found wins.
                } else {
                    // Otherwise we are looking for a numeric based index,
                    // trying to get a particular record by that index.
                    // An index that is not a number is reported as an error.
                    try {
                        Integer i = Integer.parseInt(mapRepIndex);
                        // The index is 1-based: "2" matches when onCount is 1, that is, the second
                        // record.
                        if (onCount == i - 1) {
                            List<String> objectArray =
                                    rebuildDataFromRelation(innerRelation,
                                            mapUidOrName, mapRepIndex,
                                            recordUidOrType);

                            // make sure it is a string
                            dataObject = TextUtil.join(objectArray,
                                    getInboundDelimiterByType("GROUP_SEPARATOR"));

                            break;
                        }
                        onCount++;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.debug(getClass(),
                                "Exception thrown: "
                                        + "Repeating Value (MAP_REPETITION_INDEX) could not be identified check that it is a valid number, value: "
                                        + mapRepIndex);
                        Log.error(
                                getWfKey(),
                                getClass(),
                                "Repeating Value (MAP_REPETITION_INDEX) could not be identified check that it is a valid number, value: "
                                        + mapRepIndex);
                    }
                }
            }

            /*
             * if the field is not a repeating field but variable collection is
             * being set then set the value it does not need to be added to the
             * repeating array objects.
             */
            if (!field.isRepeatingField()
                    && "SET".equals(field.getVariableCollectionAction())) {
                if (dataObject != null) {
                    return dataObject;
                }
            }
            // Collect the data if the repetition of other group of fields needs
            // to be collected.
            if (field.isRepeatingField()
                    || "SET".equals(field.getVariableCollectionAction())) {
                if (repeatingObjects == null) {
                    // No values were collected, so fill the list with the
                    // same value once for each repeating record found at
                    // this level. Empty values are not added.
                    repeatingObjects = new ArrayList<String>();
                    if (dataObject != null) {
                        String str = dataObject.toString();
                        if (!str.isEmpty()) {
                            // Back-fill example: with 5 records and a CURRENT match at position 1,
                            // the loop breaks with size 2. The two copies added here plus three
                            // more from draining the iterator give 5 copies in total, one per
                            // record.
                            for (int idx = 0; idx < size; idx++) {
                                repeatingObjects.add(str);
                            }
                            // This drains the shared iterator. relationItr cannot be reused after
                            // this point.
                            while (relationItr.hasNext()) {
                                relationItr.next();
                                repeatingObjects.add(str);
                            }
                        }
                    }
                }
            }

            // Multiple collected values are joined with the repetition delimiter. An empty or null
            // list leaves dataObject as it was.
            if (repeatingObjects != null && !repeatingObjects.isEmpty()) {
                dataObject = TextUtil.join(repeatingObjects, getInboundDelimiterByType("REPETITION_DELIMITER"));
            }
            return dataObject;
        }
        return dataObject;
    }

    private Object preProcessFieldGroupComsRel(Relation outerRelation,
            String recordUidOrType, String mapUidOrName, String mapRepIndex,
            Object dataObject, Field tempObject) {
        Iterator<Relation> relationItr = null;
        if (outerRelation != null) {
            if (outerRelation.getParentRelation() != null) {
                // Get the relation at the same level fg and repeating value.
                Iterator<Relation> tmpRels =
                        outerRelation.getParentRelation().getRelationIterator(
                                mapUidOrName, "");
                // Defaults to the zero-based overall loop position. It is replaced below only when
                // the lookup by map name finds nothing.
                long currentLoopCount = getLoopCount() - 1L;
                // If we cant find a fg then try looking for a repeating field
                if (!tmpRels.hasNext()) {
                    if (dataType.isHL7()) {
                        int currentFgLoopCount =
                                getHL7FGLoopCounter(getHL7DataType(tempObject));
                        currentLoopCount = currentFgLoopCount;
                        tmpRels =
                                outerRelation.getParentRelation()
                                        .getRelationIterator(recordUidOrType,
                                                tempObject.getParent());
                    } else {
                        // Non-HL7 types use the instance field-group counter, which is -1 when no
                        // field-group loop is active.
                        currentLoopCount = this.currentFgLoopCount;
                        tmpRels =
                                outerRelation.getParentRelation()
                                        .getRelationIterator(recordUidOrType,
                                                "");
                    }
                }
                // The numeric index is 1-based. An index past the end gives an empty Option, which
                // becomes the empty iterator.
                if (TextUtil.isNumeric(mapRepIndex) && tmpRels != null
                        && tmpRels.hasNext()) {
                    Option<Relation> numRelation =
                            CollectionUtil.get(CollectionUtil
                                    .toIterable(tmpRels), Integer
                                    .parseInt(mapRepIndex) - 1);
                    relationItr =
                            (Iterator<Relation>) numRelation.map(
                                    (Function<Relation, Iterator<Relation>>) selfIterator)
                                    .getOrElse(EMPTY_ITERATOR);
                } else if (mapRepIndex.equals("FIRST")) {
                    // FIRST and LAST map the chosen relation through selfIterator and use
                    // EMPTY_ITERATOR when there is no relation, so relationItr is never null in
                    // these branches.
                    relationItr =
                            (Iterator<Relation>) CollectionUtil.head(
                                    CollectionUtil.toIterable(tmpRels)).map(
                                    (Function<Relation, Iterator<Relation>>) selfIterator)
                                    .getOrElse(EMPTY_ITERATOR);
                } else if (mapRepIndex.equals("LAST")) {
                    relationItr =
                            (Iterator<Relation>) CollectionUtil.last(CollectionUtil
                                    .toIterable(tmpRels)).map(selfIterator)
                                    .getOrElse(EMPTY_ITERATOR);
                } else if (mapRepIndex.equals("CURRENT")) {
                    // CURRENT turns the Option into a zero-or-one element iterator. When nothing
                    // exists at that position, nothing is processed.
                    relationItr =
                            CollectionUtil.get(
                                    CollectionUtil.toIterable(tmpRels),
                                    currentLoopCount).iterator();
                } else if (mapRepIndex.equals("ALL_AS_STRING")) {
                    // ALL_AS_STRING processes every remaining relation. tmpRels is single-pass, so
                    // it must not be consumed before this point.
                    relationItr = tmpRels;
                }

                // An unrecognised index leaves relationItr null, and dataObject is returned
                // unchanged.
                if (relationItr != null) {
                    dataObject =
                            processFieldGroupComsRelIterator(relationItr,
                                    recordUidOrType, mapUidOrName, mapRepIndex,
                                    dataObject);
                }
            }

        }
        return dataObject;
    }

    private Object processFieldGroupComsRelIterator(
            Iterator<Relation> relationItr, String recordUidOrType,
            String mapUidOrName, String mapRepIndex, Object dataObject) {
        if (relationItr != null) {
            for (Relation innerRelation : CollectionUtil
                    .toIterable(relationItr)) {
                // String values are appended with the repetition delimiter between them. Nested
                // lists recurse with the same accumulator, so nested values join the same buffer.
                if (mapRepIndex.equals("ALL_AS_STRING")) {
                    String repStr = "";
                    Object stringOrArray =
                            innerRelation.getData(mapUidOrName);
                    if (stringOrArray != null
                            && stringOrArray instanceof String) {
                        repStr = (String) stringOrArray;

                        if (dataObject == null) {
                            dataObject = new StringBuffer();
                        } else if (((StringBuffer) dataObject).length() > 0) {
                            ((StringBuffer) dataObject)
                                    .append(getInboundRepetitionDelimiter());
                        }
                        ((StringBuffer) dataObject).append(repStr);
                    } else if (stringOrArray != null
                            && stringOrArray instanceof List) {
                        List<Relation> relationArr =
                                (List<Relation>) stringOrArray;
                        dataObject =
                                processFieldGroupComsRelIterator(relationArr
                                        .iterator(), recordUidOrType, mapUidOrName,
                                        mapRepIndex, dataObject);
                    }

                } else {
                    List<String> data =
                            rebuildDataFromRelation(innerRelation,
                                    mapUidOrName, mapRepIndex);

                    // Each relation overwrites dataObject, so only the last relation's rebuilt
                    // data is kept.
                    dataObject = CollectionUtil.mkString(data, "");
                }
            }
        }

        return dataObject;
    }

    /**
     * Reads the mapped value from a relation. A String is returned as a one-element list. A list
     * of relations is resolved by FIRST, LAST, CURRENT or a 1-based number, recursing into the
     * chosen relation. Anything else yields an empty list.
     */
    private List<String> rebuildDataFromRelation(Relation innerRelation,
            String mapUidOrName, String mapRepIndex) {
        List<String> rebuilt = null;
        Object stringOrArray =
                innerRelation.getData(mapUidOrName);
        if (stringOrArray != null && stringOrArray instanceof String) {
            rebuilt = Lists.newArrayList((String) stringOrArray);
        } else if (stringOrArray != null && stringOrArray instanceof List) {
            ArrayList<Relation> temp = (ArrayList<Relation>) stringOrArray;

            temp.get(0);
            if (mapRepIndex.equals("FIRST")) {
                Relation firstRelation = temp.get(0);
                rebuilt =
                        rebuildDataFromRelation(firstRelation, mapUidOrName,
                                mapRepIndex);
            } else if (mapRepIndex.equals("LAST")) {
                int size = temp.size();
                Relation lastRelation = temp.get(size - 1);
                rebuilt =
                        rebuildDataFromRelation(lastRelation, mapUidOrName,
                                mapRepIndex);
            } else if (mapRepIndex.equals("CURRENT")) {
                // Same priority as elsewhere: field counter, then repeating counter, then the
                // zero-based overall loop position. A position beyond the list gives an empty
                // result, not an exception.
                int currentLoopCount = 0;
                if (currentFieldLoopCount != -1) {
                    currentLoopCount = currentFieldLoopCount;
                } else if (currentRepeatingLoopCount != -1) {
                    currentLoopCount = currentRepeatingLoopCount;
                } else {
                    currentLoopCount = (int) getLoopCount() - 1;
                }

                if (temp != null && !temp.isEmpty()
                        && temp.size() > currentLoopCount) {
                    Relation currentRelation = temp.get(currentLoopCount);
                    rebuilt =
                            rebuildDataFromRelation(currentRelation,
                                    mapUidOrName, mapRepIndex);
                } else {
                    rebuilt = Lists.newLinkedList();
                }
            } else if (TextUtil.isNumeric(mapRepIndex)) {
                // A 1-based number: "1" selects temp.get(0).
                int idx = Integer.parseInt(mapRepIndex) - 1;
                Relation firstRelation = temp.get(idx);
                rebuilt =
                        rebuildDataFromRelation(firstRelation, mapUidOrName,
                                mapRepIndex);
            } else {
                rebuilt = Lists.newLinkedList();
            }
        } else {
            rebuilt = Lists.newLinkedList();
        }
        return rebuilt;
    }

    private List<String> rebuildDataFromRelation(Relation innerRelation,
            String mapUidOrName, String mapRepIndex, String recordUidOrType) {
        List<String> rebuilt;

        // A null map name is treated the same as INTERNAL_ALL, which rebuilds every field of the
        // record.
        if (mapUidOrName == null
                || mapUidOrName.equals("INTERNAL_ALL")) {
            rebuilt = rebuildDataInternalAll(innerRelation, recordUidOrType);
        } else if ("ALL_AS_STRING".equals(mapRepIndex)
                && "JSON".equals(obfp != null ? obfp
                        .getInboundFileType() : "")) {
            rebuilt = rebuildJsonDataAllAsString(innerRelation, mapUidOrName);
        } else {
            rebuilt =
                    rebuildDataFromRelation(innerRelation, mapUidOrName,
                            mapRepIndex);
        }

        return rebuilt;
    }

    private List<String> rebuildDataInternalAll(Relation innerRelation,
            String recordUidOrType) {
        List<String> rebuilt = new ArrayList<String>();
        rebuilt = rebuildFromKeys(innerRelation);

        // Falls back to template field names only when the relation has no keys. Each Field in the
        // template contributes exactly one entry, with "" for a missing value, so positions line
        // up with the template order.
        if (rebuilt.isEmpty() && recordUidOrType != null) {
            // in case no keys exist, take the names from the outbound template
            if (innerRelation.getParentRelation() != null
                    && innerRelation.getParentRelation()
                            .getParsedRelationRecord() != null) {
                Record parentRec =
                        innerRelation.getParentRelation()
                                .getParsedRelationRecord();
                // Looks up the record definition of the requested type under the parent's parsed
                // record.
                Record currentRec =
                        parentRec.getRecordByType(recordUidOrType);
                List<TemplateItem> fieldList = currentRec.getFieldList();
                for (TemplateItem item : fieldList) {
                    if (item instanceof Field) {
                        String key = ((Field) item).getMapName();
                        Object stringOrArray =
                                innerRelation.getData(key);
                        if (stringOrArray != null
                                && stringOrArray instanceof String) {
                            rebuilt.add((String) stringOrArray);
                        } else if (stringOrArray != null
                                && stringOrArray instanceof ArrayList) {
                            rebuilt.add(CollectionUtil.mkString(rebuilt, ""));
                        } else {
                            rebuilt.add("");
                        }
                    }
                    /*
                     * If it is not a field it will just be skipped. Nothing to
                     * do here.
                     */
                }
            }
        }
        return rebuilt;
    }

    /**
     * JSON variant: each String value is quoted with TextUtil.quote. A list of relations is
     * flattened recursively and its values are joined with "," into a single entry, so two
     * repeating values "a" and "b" become one string holding both quoted values separated by a
     * comma.
     */
    private List<String> rebuildJsonDataAllAsString(Relation innerRelation,
            String mapUidOrName) {
        Object stringOrArray =
                innerRelation.getData(mapUidOrName);

        List<String> rebuilt;

        if (stringOrArray != null && stringOrArray instanceof String) {
            rebuilt = Lists.newArrayList(TextUtil.quote((String) stringOrArray));
        } else if (stringOrArray != null && stringOrArray instanceof List) {
            ArrayList<Relation> temp = (ArrayList<Relation>) stringOrArray;
            temp.get(0);

            rebuilt = Lists.newLinkedList();
            List<String> tempRebuilt = Lists.newLinkedList();
            for (int idx = 0; idx < temp.size(); idx++) {
                Relation tempRelation = temp.get(idx);
                tempRebuilt.addAll(rebuildJsonDataAllAsString(tempRelation,
                        mapUidOrName));
            }

            // Join the repeating fields separated by ,
            rebuilt.add(CollectionUtil.mkString(tempRebuilt, ","));
        } else {
            rebuilt = Lists.newLinkedList();
        }
        return rebuilt;
    }

}
