/*
 * Builds an inbound EDI X12 template from an EDI document repository, which is a SEF file when the
 * given string names an existing file and otherwise comes from the EDI factory by version.
 * setTemplateHeader fills the header map held by itMaint with delimiters, report mode and naming
 * values. createTemplate then assembles the record list: an ISA/GS header tree, the ST transaction
 * tree from constructRecords, and a GE/IEA trailer tree, each built by createRecord. createRecord
 * nests segments by loop level and gives each record its fields, match conditions and edit rules,
 * with element types, patterns and code lists drawn from the repository, before itMaint saves the
 * template.
 */
package com.norsalor.bridgegate.importUtils.dr.builder.in;

import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.EditRule;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.RecordValidation;
import com.norsalor.bridgegate.Template;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.importUtils.dr.DocRepFactory;
import com.norsalor.bridgegate.importUtils.dr.IDocRepFactory;
import com.norsalor.bridgegate.importUtils.dr.RepositoryException;
import com.norsalor.bridgegate.importUtils.dr.edi.CodeListEntry;
import com.norsalor.bridgegate.importUtils.dr.edi.EDIMessageSegment;
import com.norsalor.bridgegate.importUtils.dr.edi.EDIRelease;
import com.norsalor.bridgegate.importUtils.dr.edi.EDISegment;
import com.norsalor.bridgegate.importUtils.dr.edi.EDISegmentDataElement;
import com.norsalor.bridgegate.importUtils.dr.edi.EDISegmentRule;
import com.norsalor.bridgegate.importUtils.dr.edi.EDIStandard;
import com.norsalor.bridgegate.importUtils.dr.edi.IEDIDocRepAccessor;
import com.norsalor.bridgegate.importUtils.dr.sef.SEFDocRepAccessor;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.EDIUtils;
import com.norsalor.util.log.Log;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Every segment, element, rule and code-list lookup goes through the repository field, so one of
 * the constructors must have assigned it before any building method runs.
 */
public class EDIInTemplateBuilder extends InTemplateBuilder {
    /**
     * Matches the header key under which setTemplateHeader stores the version.
     */
    public static final String EDI_RELEASE_UID = "EDI_RELEASE_UID";
    // for convenience
    protected final String RECORD_DELIMITER = "~";
    protected final String GROUP_SEPARATOR = ":";
    protected final String REPETITION_DELIMITER = "^";

    /**
     * These values equal the literals that setTemplateHeader writes, but the header uses its own
     * literals, so changing a field here does not change the header.
     */
    protected final String LINEDELIMITER = "~";
    protected final String DELIMITER = "*";
    /**
     * Assigned by setRepository during construction; it is either a SEF accessor or whatever the
     * EDI factory returns for the version.
     */
    private IEDIDocRepAccessor repository;
    /**
     * True when the SEF document type starts with 997. Only the two path-taking constructors set
     * it, so the version/type constructor leaves it false. It selects UPDATE as the report mode
     * and the acknowledgement tags in createTemplate.
     */
    private boolean is997;
    /**
     * The template whose item map getInboundRecByName scans when resolving record names.
     */
    private Template tempTemplate = new Template();

    /**
     * The version string is also tried as a file path by setRepository before the factory is used;
     * is997 keeps its default of false here.
     */
    public EDIInTemplateBuilder(String version, String type) throws RepositoryException {
        super(version, type);
        setRepository(version);
    }
    /**
     * Passes an empty string and the path in the positions where the other constructor passes
     * version and type, then loads the repository from the path.
     */
    public EDIInTemplateBuilder(String path)throws RepositoryException{
        super("",path);
        setRepository(path);
        // A repository without a SEF document is rejected here, because the next line reads the
        // document type from it.
        if ( repository.getSef() == null ){
            throw new RepositoryException(LocalizedText.getLocalizedString("LBL_ERRORS_OCCURED_CREATING_EDI"));
        }
        this.is997 = repository.getSef().getDocumentType().startsWith("997");
    }
    /**
     * Type and version are set before setRepository, so a SEF accessor is created with this type
     * and not with the path.
     */
    public EDIInTemplateBuilder(String path, String version, String type ) throws RepositoryException {
        super("",path);
        setType(type);
        setVersion(version);
        setRepository(path);
        if ( repository.getSef() == null ){
            throw new RepositoryException(LocalizedText.getLocalizedString("LBL_ERRORS_OCCURED_CREATING_EDI"));
        }
        this.is997 = repository.getSef().getDocumentType().startsWith("997");
    }

    /**
     * Same header, but with no account name, workflow group or template name.
     */
    public Map<String, Object> setTemplateHeader() {
        return setTemplateHeader(null,null);
    }

    @Override
    public Map<String, Object> setTemplateHeader(String xmlLocation,String xmlFile) {
        // Starts from the header already held by itMaint, so keys that are not written below
        // survive, and the same map is stored back at the end.
        Map<String, Object> info = itMaint.getTemplateHeader();
        if ( info == null ){
            info = new HashMap<String, Object>();
        }
        info.put("SUB_TYPE", "EDI X12");
        info.put("FILETYPE","EDI");
        info.put("LINEDELIMITER","~");
        info.put("DELIMITER","*");
        info.put("GROUP_SEPARATOR", ":");
        info.put("RECORDDELIM","~");
        // Only versions that EDIUtils reports as 5010 or newer get a REPETITION_DELIMITER entry;
        // older versions have no such key at all.
        if ( EDIUtils.isSupport5010AndNewer(getVersion()) ){
            //SET ADDITIONAL TEMPLATE HEADER ATTRIBS
            info.put("REPETITION_DELIMITER", "^");
        }
        info.put("UNCSV","FALSE");
        info.put("TRIMDATA","FALSE");
        info.put("REMOVE_TRAILING_FIELD_DELIMITERS","TRUE");
        // String concatenation turns a null version into the text "null" rather than throwing.
        info.put("EDI_RELEASE_UID",""+version);
        info.put("FILETYPE_VERSION",""+version );

        // A 997 document gets the UPDATE report mode, and every other transaction set gets INSERT.
        if( is997 ){
            info.put("CREATE_DOCUMENT_REPORT","UPDATE");
        }else {
            info.put("CREATE_DOCUMENT_REPORT","INSERT");
        }
        info.put("TXN_SET_TYPE", type);

        // account name and workflow group come from the location path
        if(xmlLocation != null) {
            // For example, "acct/wf/x" gives ACCOUNT_NAME acct and WF_GROUP wf, and later parts
            // are ignored. A location of just "/" splits to an empty array, which is what the
            // length check guards against.
            String tMp[] = xmlLocation.split("/");
            if(tMp.length >= 1) {
                info.put("ACCOUNT_NAME", "" + tMp[0]);
                if(tMp.length >= 2) {
                    info.put("WF_GROUP", "" + tMp[1]);
                }
            }
        }
        // Drops the last four characters, so "orders.xml" becomes "orders". A name of four
        // characters or fewer leaves TEMPLATE unset.
        if(xmlFile != null && xmlFile.length() > 4) {
            info.put("TEMPLATE", "" + xmlFile.substring(0, xmlFile.length() - 4));
        }

        itMaint.setTemplateHeader(info);

        return info;
    }

    @Override
    public void createTemplate(String xmlFileLocation, String xmlFileName) throws RepositoryException, IOException {
        // The repository fills these one-element arrays as out parameters for the standard and
        // release of the version.
        EDIStandard[] standardRef = new EDIStandard[1];
        EDIRelease[] releaseRef = new EDIRelease[1];
        getRepository().getStandardAndRelease(getVersion(), standardRef, releaseRef);
        // An unknown version aborts with the version text as the message, before itMaint's record
        // list is replaced.
        if (standardRef[0] == null || releaseRef[0] == null) {
            throw new IllegalArgumentException("" + getVersion());
        } else {
            ArrayList<com.norsalor.bridgegate.Record> records = new ArrayList<com.norsalor.bridgegate.Record>();

            // setTemplateHeader should run first, because HEADER_RECORD_TYPE and
            // TRAILER_RECORD_TYPE are put into this map below without a null check.
            Map<String, Object> info = itMaint.getTemplateHeader();
            itMaint.setRecordList(records);
            itMaint.setConditions(new ArrayList<Condition>());

            com.norsalor.bridgegate.Record stRecord = constructRecords();
            records.add(stRecord);
            List<TemplateItem> fields = stRecord.getFieldList();
            // Index 0 of every record is the SEGMENT ID field added by addFieldsToRecord, so index
            // 1 is the first element, ST01.
            Field st01 = (Field) fields.get(1);
            if ( is997 ){
                st01.setDocumentReportType("ACKNOWLEDGEMENT_TYPE");
                // For a 997, the first child record of ST is taken as AK1, and field index 2 is
                // its AK102.
                com.norsalor.bridgegate.Record ak1Record = stRecord.getRecordList().get(0);
                fields = ak1Record.getFieldList();
                Field ak102 = (Field)fields.get(2);
                ak102.setDocumentReportType("ACKNOWLEDGEMENT_CTRL_NUM");
            }else {
                st01.setDocumentReportType("DOCUMENT_TYPE");
            }

            //adding ISA and GS record
            List<EDIMessageSegment> headerSegments = genHeaderSegments();
            // Both header segments have loop level 0 and start no loop, so createRecord makes ISA
            // the top record and GS its only child.
            com.norsalor.bridgegate.Record isaRecord = createRecord(headerSegments);
            // Inserted at index 0 so the list reads ISA tree, ST tree, and then the GE tree
            // appended below.
            records.add(0, isaRecord);
            fields = isaRecord.getFieldList();
            info.put("HEADER_RECORD_TYPE",isaRecord.getName());
            ArrayList<com.norsalor.bridgegate.Record> isaRecordList = isaRecord.getRecordList();
            com.norsalor.bridgegate.Record gsRecord = isaRecordList.get(0);
            fields = gsRecord.getFieldList();
            // Same indexing as ST01: index 6 is GS06 because index 0 holds the segment id field.
            Field gs06 = (Field)fields.get(6);
            gs06.setDocumentReportType("DOCUMENT_CTRL_NUM");

            //adding GE and IEA record
            List<EDIMessageSegment> trailerSegments = genTrailerSegments();
            // Built the same way as the header, so GE becomes the top record with IEA as its
            // child.
            com.norsalor.bridgegate.Record geRecord = createRecord(trailerSegments);
            records.add(geRecord);
            info.put("TRAILER_RECORD_TYPE",geRecord.getName());
            //END ADDING HEADER AND TRAILER
            itMaint.saveTemplate();
        }
    }
    /**
     * A null segment list becomes an empty one, and createRecord then returns a null top record. A
     * non-null list must be non-empty and start with ST, otherwise a RepositoryException is
     * thrown.
     */
    public com.norsalor.bridgegate.Record constructRecords() throws RepositoryException{
        List<EDIMessageSegment> segments = getRepository().getMessageSegments(this.getType());
        if (segments == null) {
            segments = new ArrayList<EDIMessageSegment>();
        }else {
            if (segments.size() > 0) {
                EDIMessageSegment st = segments.get(0);
                if (!"ST".equals(st.getSegmentID())) {
                    throw new RepositoryException("All messages must begin with an ST segment.");
                }
            }else {
                throw new RepositoryException("All messages must begin with an ST segment.");
            }
        }
        return createRecord(segments);
    }
    public com.norsalor.bridgegate.Record createRecord( List<EDIMessageSegment> segments ) throws RepositoryException{
        {
            // Slot n holds the record that opened the loop currently active at level n; slot 0 is
            // the first segment, which is the root of the tree.
            List<com.norsalor.bridgegate.Record> loopStartRecords = new ArrayList<com.norsalor.bridgegate.Record>(10);
            com.norsalor.bridgegate.Record topRecord = null;
            // Set by an LS segment without a loop id and cleared by LE. While it is set, every
            // segment's loop level is raised by one so that it nests under the LS record.
            boolean incLoopLevelPostLS = false;
            int i = 0;
            if (segments == null) {
                segments = new ArrayList<EDIMessageSegment>();
            }
            //Fix for 837 segements
            if ("837-Q1".equals(this.getType()) || "837-Q2".equals(this.getType()) || "837-Q3".equals(this.getType()) ){
                segments = fixSegmentOrder(segments);
            }
            for (EDIMessageSegment segment : segments) {
                com.norsalor.bridgegate.Record record = new com.norsalor.bridgegate.Record();
                // The position is first stored as text and then zero-padded to three digits, so
                // "10" becomes "010". A value that does not parse, such as "null" from a null
                // position, is kept unchanged.
                record.setPositionNumber("" + segment.getPosNo());
                record.setSequence("" + segment.getSequence() );
                record.setArea(segment.getArea());
                // if it won't parse as a number, don't encode it
                if (record.getPositionNumber() != null) {
                    try {
                        record.setPositionNumber(String.format("%1$03d", Integer.parseInt(record.getPositionNumber())));
                    } catch (Exception e) {
                        // swallow the exception.
                    }
                }
                // The first segment becomes the root with parent NONE; it takes slot 0 and is
                // never attached to another record.
                if (i == 0) {
                    loopStartRecords.add(record);
                    record.setParent("NONE");
                    topRecord = record;
                }

                com.norsalor.bridgegate.Record parentRecord = null;

                int loopLevel = segment.getLoopLevel();
                if (incLoopLevelPostLS) {
                    loopLevel += 1;
                }
                String startsLoopID = segment.getStartsLoopID();

                if (segment != null && "LS".equals(segment.getSegmentID()) && (startsLoopID == null || startsLoopID.equals(""))) {
                    // If this is an LS segment without a loop id, force the start loop id to LS,
                    // raise the loop level by one and keep that raise for the following segments until LE.
                    incLoopLevelPostLS = true;
                    startsLoopID = "LS";
                    loopLevel += 1;
                }else if (segment != null && "LE".equals(segment.getSegmentID())) {
                    // LE always reset's the level increase, if we get one.
                    incLoopLevelPostLS = false;
                }

                if (startsLoopID != null && !startsLoopID.equals("")) {
                    // if this segment starts a loop, set the loop level accordingly.
                    if (loopLevel > loopStartRecords.size()) {
                        // don't allow a loop level that's greater than the size. This is illegal data.
                        String errMsg = LocalizedText.getLocalizedString("ERR_INVALID_EDI_LOOP_SPEC");
                        errMsg = MessageFormat.format(errMsg, this.getType(), segment.getSegmentID());
                        throw new RepositoryException(errMsg);
                    } else if (loopLevel == loopStartRecords.size()) {
                        // if we're at the next level for the loop, just add this as the child.
                        loopStartRecords.add(record);
                    } else {
                        // replace the old loop level with the new one.
                        loopStartRecords.set(loopLevel, record);
                        // if the loop level of replacement is new and less than the existing loop level, then we descended
                        // one or more level out of a loop. Remove the uneccesary loop starting marks.
                        for (int j = loopStartRecords.size() - 1; j > loopLevel; j--) {
                            loopStartRecords.remove(j);
                        }
                    }
                    // A loop start hangs under the loop opener one level above its own.
                    parentRecord = loopStartRecords.get(loopLevel - 1);
                } else {
                    // if we didn't ever start the loop group and someone's just put it in, that's practically certainly wrong.
                    if (loopLevel >= loopStartRecords.size()) {
                        String errMsg = LocalizedText.getLocalizedString("ERR_INVALID_EDI_LOOP_SPEC");
                        errMsg = MessageFormat.format(errMsg, this.getType(), segment.getSegmentID());
                        throw new RepositoryException(errMsg);
                    } else {
                        // if we've got a reasonably good level then set the parent record the started level (loops under loops basically)
                        parentRecord = loopStartRecords.get(loopLevel);
                    }

                }
                // The local startsLoopID, which may have been forced to LS, only drives the
                // nesting. The record's loop id is the segment's own id when that is non-null,
                // even if empty; otherwise it is inherited from the parent.
                String tmpParentLoopID = "";
                if(parentRecord != null && parentRecord.getLoopId() != null) {
                    tmpParentLoopID = parentRecord.getLoopId();
                }

                String tmpLoopID = "";
                if(segment.getStartsLoopID() != null) {
                    tmpLoopID = "" + segment.getStartsLoopID();
                }else {
                    tmpLoopID = tmpParentLoopID;
                }

                record.setLoopId(tmpLoopID);
                record.setSegmentId(segment.getSegmentID());
                String fullName = segment.getName();
                if( fullName == null || fullName.isEmpty()){
                    // When the segment carries no name, EDIUtils' table of segment names is the
                    // fallback. A segment found in neither source gets an empty suffix.
                    fullName = EDIUtils.getSegmentNames().get(segment.getSegmentID());
                }
                if (fullName == null) {
                    System.out.println("Mising segment name: " + segment.getSegmentID());
                    fullName = "";
                } else {
                    fullName = "-" + fullName.replaceAll("/", "-");
                }
                // Example: segment NM1 at position 010 in loop 2010AA named "Individual/Name" gets
                // the name "NM1 [010]-2010AA-Individual-Name". This name is also what children
                // store as their parent name.
                record.setName(segment.getSegmentID() + " [" + segment.getPosNo() + "]" + (record.getLoopId() == null || record.getLoopId().isEmpty()?"":"-" + record.getLoopId() ) + fullName);
                // Every record after the root is linked both ways: the parent's name and reference
                // go on the child, and the child goes into the parent's record list.
                if (i > 0) {
                    record.setParent(parentRecord.getName());
                    record.setParentRecord(parentRecord);
                    parentRecord.getRecordList().add(record);
                }

                record.setSequence(segment.getSequence());
                // Fields must exist before the condition and the dependency rules are built, since
                // both look fields up by index or by map name.
                addFieldsToRecord(record, segment);
                createConditionForRecord(record, segment);
                setDependencyRules(getRepository().getSegmentRules(segment.getSegmentID()), record, true);
                // setRequired and setMaxLoops share a single RECORD_RULE on the record, created by
                // whichever of them runs first.
                this.setRequired(segment, record);
                this.setMaxLoops(segment, record);
                i++;
            }
            return topRecord;
        }

    }
    /**
     * Reorders 837 segments. Segments from the start of loop 2000C up to the start of loop 2300
     * are held back. Segments from 2300 up to SE are emitted and also copied into the held list,
     * and when SE arrives the held list is emitted before it. Example: pre, 2000C, 2300, SE
     * becomes pre, 2300, 2000C, 2300, SE.
     */
    private List<EDIMessageSegment> fixSegmentOrder(List<EDIMessageSegment> segments){
        List<EDIMessageSegment> returnSegments = new ArrayList<EDIMessageSegment>();
        List<EDIMessageSegment> holdingSegments = null;
        boolean dupeSegments = false;
        boolean holdSegments = false;
        boolean mergeSegments = false;
        String startDupeSegmentKey="";
        String stopDupeSegmentKey="";
        String startHoldSegmentKey="";
        String stopHoldSegmentKey="";
        String mergeSegmentKey="";
        // createRecord calls this only for these same three types, so the keys are always set when
        // it runs.
        if( "837-Q1".equals(this.getType()) || "837-Q2".equals(this.getType()) || "837-Q3".equals(this.getType()) ){
            startHoldSegmentKey="2000C";
            stopHoldSegmentKey="2300";
            startDupeSegmentKey="2300";
            stopDupeSegmentKey="SE";
            mergeSegmentKey="SE";
        }
        for( EDIMessageSegment segment : segments ){
            String startsLoopID = segment.getStartsLoopID();
            String segmentID =  segment.getSegmentID();
            if( startHoldSegmentKey.equals(startsLoopID)){
                holdSegments = true;
            }else if( stopHoldSegmentKey.equals(startsLoopID)){
                holdSegments = false;
            }
            if(startDupeSegmentKey.equals(startsLoopID)){
                dupeSegments = true;
            }else if(stopDupeSegmentKey.equals(segmentID)){
                dupeSegments = false;
            }
            if(mergeSegmentKey.equals(segmentID)){
                mergeSegments = true;
            }
            // The held list is created when the 2000C loop starts, so the input must open 2000C
            // before 2300.
            if(dupeSegments){
                returnSegments.add(segment.clone() );
                holdingSegments.add(segment.clone());
            }else if( holdSegments ){
                if(holdingSegments == null ){
                    holdingSegments = new ArrayList<EDIMessageSegment>();
                }
                holdingSegments.add(segment.clone());
            }else if( mergeSegments ){
                returnSegments.addAll(holdingSegments);
                holdingSegments = null;
                mergeSegments = false;
                returnSegments.add(segment.clone());
            }else{
                returnSegments.add(segment.clone());
            }
        }
        return returnSegments;
    }
    public void addFieldsToRecord(com.norsalor.bridgegate.Record record, EDIMessageSegment segment) throws RepositoryException {
        // Field 0 of every record is an ALPHA field named "SEGMENT ID " plus the segment id.
        // createConditionForRecord matches on it, and it shifts element n to index n for
        // setDependencyRules.
        Field field = new Field();
        String segmentId = segment.getSegmentID();
        field.setDescr("SEGMENT ID " + segmentId);
        field.setMapName("SEGMENT ID " + segmentId);
        field.setFieldType("ALPHA");
        record.getFieldList().add(field);
        List<EDISegmentDataElement> elements = getRepository().getSegmentElements(segmentId);
        if (elements == null) {
            elements = new ArrayList<EDISegmentDataElement>();
        }
        for (EDISegmentDataElement element : elements) {
            // The map name is the segment id plus the two-digit reference, such as SE01.
            // setFieldTypeAndPattern checks this exact form for trailer counts and control
            // numbers.
            String segmentKey = segmentId + formatTwoDigit(element.getRefNo());
            if (element.isHasChildren()) {
                // A composite becomes a FieldGroup placed at the element's position. It is marked
                // repeating only when its maximum repetition is above 1.
                FieldGroup fg = convertToFieldGroup(element,segment);
                fg.setArea(record.getArea());
                fg.setRepeatingField(element.getMaxRepetition()>1);
                record.getFieldList().add(fg);
                fg.setSequence( record.getSequence() );
                addElementsToField(fg, element.getCompositeElements(), element.getName());
                // Composite rules are applied at group level, where reference numbers are shifted
                // down by one because the group has no segment id field.
                setDependencyRules(getRepository().getCompositeRules(element.getDataElementID()), fg, false);
            } else {
                field = new Field();
                field.setMapName(segmentKey);
                field.setDescr(field.getMapName() + "-" + element.getDataElementID() + "-" + element.getName());
                field.setReferenceNumber(formatTwoDigit(element.getRefNo()));
                field.setElementID(element.getDataElementID());
                String ediType = element.getType();
                boolean isInbound = true;
                field.setMinimumLength("" + element.getMinLength());
                long maxLen = element.getMaxLength();
                // A maximum length of 0 is stored as null, meaning no maximum, whereas
                // convertToField stores "0".
                field.setMaximumLength(maxLen == 0 ? null : "" + maxLen);
                // This must follow the length setters, because the DT, TM and N patterns are
                // derived from the maximum length.
                setFieldTypeAndPattern(ediType, field, isInbound, field.getMapName());
                if ("M".equals(element.getRequirement())) {
                    field.setRequired(true);
                }
                field.setMaxRepetition("" + element.getMaxRepetition());
                field.setRepeatingField(element.getMaxRepetition()>1);
                record.getFieldList().add(field);
                field.setParentRecord(record);
                List<CodeListEntry> codeList = getRepository().getCodeList(element.getDataElementID(), this.getVersion(),
                        this.getType(), field);
                // The field becomes a CONTAINS range keyed by the element id only when the
                // repository returns at least one code for it.
                if (codeList != null && codeList.size() > 0) {
                    field.setRangeType("CONTAINS");
                    field.setCodeListDataElementID(element.getDataElementID());
                }
            }
        }
    }
    /**
     * Component fields are appended in element order with no leading segment id field, which is
     * why setDependencyRules subtracts one from reference numbers at group level.
     */
    private void addElementsToField(FieldGroup record, List<EDISegmentDataElement> elements, String parent) throws RepositoryException {
        if (elements == null) {
            elements = new ArrayList<EDISegmentDataElement>();
        }
        for (EDISegmentDataElement element : elements) {
            // each component element of the composite becomes a field of the group
            element.setSequence( record.getSequence() );
            Field field = convertToField(element,record);
            boolean isInbound = true;
            // Type and pattern are set after convertToField, since that call fills in the maximum
            // length the pattern depends on.
            field = setFieldTypeAndPattern(element.getType(), field,isInbound, field.getMapName());
            record.getFieldList().add(field);
        }
    }

    /**
     * Converts a composite EDI element to a field group of component type.
     * The group is named segment id + two digit reference number + "-" + element id + "-" + element name
     * and carries a record rule with the element's requirement and maximum repetition.
     *
     * @param segElem EDISegmentDataElement to be converted to FieldGroup
     * @param segment the segment the element belongs to
     * @return FieldGroup - the converted FieldGroup, null if segElem is null
     */
    public FieldGroup convertToFieldGroup(EDISegmentDataElement segElem,EDIMessageSegment segment) {
        String segmentId = segment.getSegmentID();
        FieldGroup fldGrp = null;
        if (segElem != null) {
            // Example: segment REF, reference 4 and element C040 named "Reference Identifier" give
            // "REF04-C040-Reference Identifier".
            String fgNm = new StringBuffer(segmentId).append(formatTwoDigit(segElem.getRefNo())).append("-").append(segElem.getDataElementID()).append("-").append(segElem.getName()).toString();
            fldGrp = new FieldGroup();
            fldGrp.setName(fgNm);
            fldGrp.setElementId(segElem.getDataElementID());
            fldGrp.setComponentType("COMPONENT");
            // Unlike the name, the reference number is stored unpadded here, and the segment id is
            // taken from the element rather than from the message segment.
            fldGrp.setReferenceNumber("" + segElem.getRefNo());
            fldGrp.setSegmentId(segElem.getSegmentID());
            fldGrp.setPositionNumber(segment.getPosNo());
            EditRule edtRule = new EditRule();
            edtRule.setRuleType("RECORD_RULE");
            // Only a requirement of "M" makes the group required; every other code leaves it
            // optional.
            edtRule.setRequired("M".equals(segElem.getRequirement()));
            edtRule.setMaxRepetition("" + segElem.getMaxRepetition());
            fldGrp.addRule(edtRule);

        }
        return (fldGrp);
    }
    /**
     * Convert Simple EDI Element to Field.
     * The converted Field will have
     * Name = element id + "-" + element name + "(" + two digit reference number + ")"
     *
     * @param segElem simple element to be converted to Field
     * @param record the record the field belongs to
     * @return Field field - converted field copy of element, null if segElem is null
     * @throws RepositoryException
     */
    public Field convertToField(EDISegmentDataElement segElem, com.norsalor.bridgegate.Record record) throws RepositoryException {
        Field fld = null;
        if (segElem != null) {
            // Example: element 128 named "Reference Identification Qualifier" at reference 1 gives
            // "128-Reference Identification Qualifier(01)", which serves as both map name and
            // description.
            String fMNm = new StringBuffer(segElem.getDataElementID()).append("-").
                    append(segElem.getName()).
                    append("(").append(formatTwoDigit(segElem.getRefNo())).append(")").toString();

            fld = new Field();
            fld.setMapName(fMNm);
            fld.setDescr(fMNm);
            fld.setReferenceNumber("" + segElem.getRefNo());
            fld.setMinimumLength(String.valueOf(segElem.getMinLength()));
            // A maximum length of 0 is stored as "0" here, unlike the null used for simple
            // elements in addFieldsToRecord.
            fld.setMaximumLength(String.valueOf(segElem.getMaxLength()));
            fld.setMaxRepetition(String.valueOf(segElem.getMaxRepetition()));
            fld.setRequired("M".equals(segElem.getRequirement()));
            fld.setElementID(segElem.getDataElementID());
            fld.setParentRecord(record);
            fld = setCodeList(fld,segElem.getType(),segElem.getDataElementID());
        }
        return (fld);
    }

    public IEDIDocRepAccessor getRepository() {
        return repository;
    }
    public void setRepository(String versionOrPath) throws RepositoryException {
        // A string that names an existing file is loaded as a SEF file for the current type.
        // Otherwise the EDI factory is asked for a repository by this.version, not by the
        // argument.
        File f = new File(versionOrPath);

        if ( f.exists() ){
            this.repository = new SEFDocRepAccessor(versionOrPath,this.getType());
        } else {

            IDocRepFactory df = DocRepFactory.getEdiFactory();
            this.repository = (IEDIDocRepAccessor) df.getDocRepository(this.version);
        }
    }
    @Override
    public List<String> getErrors() {
        // Returns a copy of the repository's errors, or null when no repository has been set.
        if (this.repository != null) {
            return new ArrayList<String>(repository.getErrors());
        }
        return null;
    }
    @Override
    public List<String> getWarnings() {
        if (this.repository != null) {
            return new ArrayList<String>(repository.getWarnings());
        }
        return null;
    }

    // not yet...
    @Override
    public boolean isTemplateCreated() {
        // Every call throws, so callers cannot use this to test for a finished template.
        throw new UnsupportedOperationException();
    }
    /**
     * Marks the field as a CONTAINS range with the element id as its code-list key when the
     * repository has at least one entry. Otherwise the field is returned unchanged; ediSegType
     * plays no part.
     */
    public Field setCodeList(Field field, String ediSegType, String elemId) throws RepositoryException {
        List<CodeListEntry> codeList = getRepository().getCodeList(elemId, this.getVersion(), this.getType(), field);
        if (codeList != null && codeList.size() > 0) {
            field.setRangeType("CONTAINS");
            field.setCodeListDataElementID(elemId);
        }
        return field;
    }
    protected Field setFieldTypeAndPattern(String ediType, Field field, boolean isInbound, String fieldRef) {
        // The maximum length must already be set on the field, because the date, time and numeric
        // patterns are chosen from it.
        if (ediType == null) {
            ediType = "";
        }
        // A date with maximum length 6 gets yyMMdd. Any other length, including none, gets
        // yyyyMMdd.
        if (ediType.equals("DT")) {
            field.setFieldType("DATE");
            Integer maxLen = field.getMaximumLength();
            if (maxLen != null && maxLen == 6) {
                if (isInbound) {
                    field.setPattern("yyMMdd");
                } else {
                    field.setPattern("yyMMdd");
                }
            } else {
                // 8 or 5
                if (isInbound) {
                    field.setPattern("yyyyMMdd");
                } else {
                    field.setPattern("yyyyMMdd");
                }
            }
        } else if (ediType.equals("TM")) {
            field.setFieldType("DATE");
            Integer maxLen = field.getMaximumLength();
            if (maxLen != null && maxLen == 4) {
                if (isInbound) {
                    field.setPattern("HHmm");
                } else {
                    field.setPattern("HHmm");
                }
            } else if (maxLen != null && maxLen == 6) {
                if (isInbound) {
                    field.setPattern("HHmmss");
                } else {
                    field.setPattern("HHmmss");
                }

            } else {
                // 8 or 5
                if (isInbound) {
                    field.setPattern("HHmmssSS");
                } else {
                    field.setPattern("HHmmssSS");
                }

            }
        } else if (ediType.equals("R")) {
            field.setFieldType("FLOAT");
            // float type has no pattern
        } else if (ediType.startsWith("N")) {
            // N or N1-N9
            field.setFieldType("INTEGER");
            if (isInbound) {
                // The digits after N become the precision, so N2 gives "2" and a plain N gives an
                // empty string.
                field.setPrecision(ediType.substring(1));
            } else {
                field.setPrecisionOut(ediType.substring(1));
            }
            Integer minLen = field.getMaximumLength();

            if (minLen != null && minLen > 0) {
                // trailer count fields get '#' digits, all others are zero padded
                char[] pattern = new char[minLen];
                if ("SE01".equals(fieldRef) || "IEA01".equals(fieldRef) || "GE01".equals(fieldRef)) {
                    Arrays.fill(pattern, '#');
                } else {
                    Arrays.fill(pattern, '0');
                }

                if (isInbound) {
                    field.setPattern(new String(pattern));
                } else {
                    field.setPattern(new String(pattern));
                }
            }
        } else {
            // others are alphas
            field.setFieldType("ALPHA");
            // The ST02 and SE02 control numbers are typed INTEGER with a zero-filled pattern of
            // the maximum length, whatever their EDI type; minLen holds the maximum length.
            if ("SE02".equals(fieldRef) || "ST02".equals(fieldRef)) {
                field.setFieldType("INTEGER");
                Integer minLen = field.getMaximumLength();

                if (minLen != null && minLen > 0) {
                    char[] pattern = new char[minLen];
                    Arrays.fill(pattern, '0');
                    field.setPattern(new String(pattern));
                }
            }
        }
        return field;
    }

    /**
     * Adds a field rule to the node for each dependency rule.
     *
     * @param rules    - rules from the definition files
     * @param node     - a record or a field group
     * @param isRecordLevel  - true for a record, false for a field group
     * @return the node
     */
    public RecordValidation setDependencyRules(List<EDISegmentRule> rules, RecordValidation node, boolean isRecordLevel) {
        // Record and FieldGroup nodes list fields by map name; any other node would use the field
        // descriptions.
        boolean isInbound =  node instanceof  FieldGroup || node instanceof com.norsalor.bridgegate.Record;

        if (rules == null) {
            return node;
        }
        for (EDISegmentRule segRule : rules) {
            String ruleText = segRule.getRuleText();
            // Rule text is one type letter followed by two-digit references. For "P0304" the type
            // is P and the references are 03 and 04, which read indexes 3 and 4 on a record and
            // indexes 2 and 3 in a field group.
            String ruleType = ruleText.substring(0, 1);
            ArrayList<String> fieldNameList = new ArrayList<String>();
            int refNoIdx = 1;   //skip the rule type character
            // each reference number is two digits
            while (refNoIdx < ruleText.length() - 1) {
                String refNo = ruleText.substring(refNoIdx, refNoIdx + 2);
                int elementPosition = Integer.parseInt(refNo);
                if (!isRecordLevel) {
                    elementPosition--;
                }
                if ( node.getFieldList().get(elementPosition) instanceof Field){
                    Field field = (Field)node.getFieldList().get(elementPosition);

                    if( isInbound ){
                        fieldNameList.add(field.getMapName());
                    }else {
                        fieldNameList.add(field.getDescr());
                    }
                } else if (node.getFieldList().get(elementPosition) instanceof FieldGroup) {
                    FieldGroup fg = (FieldGroup)node.getFieldList().get(elementPosition);
                    fieldNameList.add( fg.getName() );
                }
                refNoIdx = refNoIdx + 2;
            }

            EditRule rule = new EditRule();
            rule.setRuleType( "FIELD_RULE" );
            // An unknown type letter yields a null field rule type, but the rule is still added.
            rule.setFieldRuleType( determineFieldRuleType(ruleType) );
            rule.setFieldNameList(fieldNameList);
            node.addRule(rule);
        }

        return node;
    }
    /*
    * Helper method to build the EDIMessageSegments for EDI ISA and GS
    */
    protected List<EDIMessageSegment> genHeaderSegments() throws RepositoryException {
        // Both definitions must exist in the repository; a missing one throws a localized error
        // naming the segment and the version.
        EDISegment isaSegDef = repository.getSegment("ISA");
        if (isaSegDef == null) {
            String errMsg = LocalizedText.getLocalizedString("ERR_EDI_SDR_SEG_MISSING");
            errMsg = MessageFormat.format(errMsg, "ISA", this.getVersion());
            throw new RepositoryException(errMsg);
        }
        EDIMessageSegment isaSegment = new EDIMessageSegment();
        isaSegment.setLoopLevel(0);
        isaSegment.setMaxUse(1);
        isaSegment.setName(isaSegDef.getName());
        // Level 0, maximum use 1, mandatory and no loop id, so createRecord makes ISA the root
        // with GS as its child. ISA is at position 100 and GS at 200.
        isaSegment.setPosNo("100");
        isaSegment.setReleaseUID(this.getVersion());
        isaSegment.setRequirement("M");
        isaSegment.setSegmentID("ISA");

        EDISegment gsSegDef = repository.getSegment("GS");
        if (gsSegDef == null) {
            String errMsg = LocalizedText.getLocalizedString("ERR_EDI_SDR_SEG_MISSING");
            errMsg = MessageFormat.format(errMsg, "GS", this.getVersion());
            throw new RepositoryException(errMsg);
        }
        EDIMessageSegment gsSegment = new EDIMessageSegment();
        gsSegment.setLoopLevel(0);
        gsSegment.setMaxUse(1);
        gsSegment.setName(gsSegDef.getName());
        gsSegment.setPosNo("200");
        gsSegment.setReleaseUID(this.getVersion());
        gsSegment.setRequirement("M");
        gsSegment.setSegmentID("GS");


        // Arrays.asList returns a fixed-size list, which is enough because createRecord only
        // iterates it for these three transaction types.
        return Arrays.asList(isaSegment, gsSegment);
    }

    /*
    * Helper method to build the EDIMessageSegments for EDI GE and IEA
    */
    protected List<EDIMessageSegment> genTrailerSegments() throws RepositoryException {
        // Built like the header pair, with GE at position 100 and IEA at 200, so GE becomes the
        // root of the trailer tree.
        EDISegment geSegDef = repository.getSegment("GE");
        if (geSegDef == null) {
            String errMsg = LocalizedText.getLocalizedString("ERR_EDI_SDR_SEG_MISSING");
            errMsg = MessageFormat.format(errMsg, "GE", this.getVersion());
            throw new RepositoryException(errMsg);
        }
        EDIMessageSegment geSegment = new EDIMessageSegment();
        geSegment.setLoopLevel(0);
        geSegment.setMaxUse(1);
        geSegment.setName(geSegDef.getName());
        geSegment.setPosNo("100");
        geSegment.setReleaseUID(this.getVersion());
        geSegment.setRequirement("M");
        geSegment.setSegmentID("GE");

        EDISegment ieaSegDef = repository.getSegment("IEA");
        if (ieaSegDef == null) {
            String errMsg = LocalizedText.getLocalizedString("ERR_EDI_SDR_SEG_MISSING");
            errMsg = MessageFormat.format(errMsg, "IEA", this.getVersion());
            throw new RepositoryException(errMsg);
        }
        EDIMessageSegment ieaSegment = new EDIMessageSegment();
        ieaSegment.setLoopLevel(0);
        ieaSegment.setMaxUse(1);
        ieaSegment.setName(ieaSegDef.getName());
        ieaSegment.setPosNo("200");
        ieaSegment.setReleaseUID(this.getVersion());
        ieaSegment.setRequirement("M");
        ieaSegment.setSegmentID("IEA");

        return Arrays.asList(geSegment, ieaSegment);
    }
    protected String determineFieldRuleType(String ruleType) {
//		L - list conditional
//		R - required
//		P - paired required
//		C - conditional
//		E - exclusion

        if (ruleType.equals("L")) {
            return "LIST_CONDITIONAL";
        } else if (ruleType.equals("C")) {
            return "CONDITIONAL";
        } else if (ruleType.equals("R")) {
            return "REQUIRED";
        } else if (ruleType.equals("E")) {
            return "EXCLUSION";
        } else if (ruleType.equals("P")) {
            return "PAIRING";
        } else {
            // Any other letter, including a lower-case one, maps to null.
            return null;
        }
    }

    protected void setRequired(EDIMessageSegment segment, RecordValidation record) {
        // Only mandatory segments touch the rule, and an existing RECORD_RULE is reused rather
        // than duplicated.
        if ("M".equals(segment.getRequirement())) {
            EditRule rule = record.getRecordRule();
            if (rule == null) {
                rule = new EditRule();
                rule.setRuleType("RECORD_RULE");
                record.addRule(rule);
            }
            rule.setRequired(true);
        }
    }
    protected void setMaxLoops(EDIMessageSegment segment, RecordValidation record) {
        int maxUse = segment.getMaxUse();
        // A maximum use of -1 is stored as 0; every other value is stored as given.
        if (maxUse == -1) {
            maxUse = 0;
        }
        // Creates the RECORD_RULE when setRequired did not, which is the case for non-mandatory
        // segments.
        EditRule rule = record.getRecordRule();
        if (rule == null) {
            rule = new EditRule();
            rule.setRuleType("RECORD_RULE");
            record.addRule(rule);
        }
        rule.setMaxLoops(maxUse);
    }

    private com.norsalor.bridgegate.Record createConditionForRecord(com.norsalor.bridgegate.Record record, EDIMessageSegment segment) throws RepositoryException {
        // Gets the repository's extra conditions for this segment, or null when there are none.
        List<Condition> conditionList = createCompoundCondForRec(record, segment);
        //main record condition == segment id condition.
        Condition mainCondition = null;
        // The main condition compares field 1, the SEGMENT ID field, with the segment id using
        // EQUALS. Fields exist at this point because createRecord calls addFieldsToRecord first.
        if (record.getFieldList() != null && record.getFieldList().size() > 0) {
            // the first field holds the segment id
            Field firstField = (Field) record.getFieldList().get(0);
            // the VALUE is the segment id
            // fieldnum = 1
            // fieldoutlinelevel = 0 (basically, how deep were we in nesting)
            mainCondition = constructCondition(record, firstField.getMapName(), "SEGMENT " + record.getRecordType() + " CONDITION", segment.getSegmentID(), "EQUALS", 1, "0");
        }
        Condition topCondition;

        // create a top level condition set if we have nested conditions.
        if (conditionList != null) {
            // Combines the main condition by AND with either the single extra condition or an OR
            // group of them. With two extra conditions the result is AND(segment id, OR(c1, c2)).
            topCondition = constructCondition(record, null, "COMPOUND CONDITION", null, "EMPTY", 0, "0");
            topCondition.setOperator("AND");
            topCondition.getConditionList().add(mainCondition);
            topCondition.setChildOperator("AND");

            if (conditionList.size() > 1) {
                Condition comCondition = constructCondition(record, null, "COMPOUND CONDITION", null, "EMPTY", 0, "0");
                comCondition.setOperator("OR");
                comCondition.setChildOperator("OR");
                comCondition.getConditionList().addAll(conditionList);
                topCondition.getConditionList().add(comCondition);
            } else {
                topCondition.getConditionList().addAll(conditionList);
            }
        } else {
            // With no extra conditions, the segment id condition alone is the record's mapping
            // condition.
            topCondition = mainCondition;
        }

        record.getRecordMappingsForGUI().add(topCondition);

        return record;
    }

    private List<Condition> createCompoundCondForRec(com.norsalor.bridgegate.Record record, EDIMessageSegment segment) throws RepositoryException {
        Field currentField = null;
        Condition childCondition = null;
        ArrayList<Condition> conditionList = null;


        // The repository returns a map from a name to a map of condition keys and compare values,
        // looked up by release, transaction set, loop, segment, name and position.
        Map<String, Map<String, String>> mapConditions = repository.getSpecialRecMapConds(segment.getReleaseUID(),
                segment.getTrxSetID(),  record.getLoopId(), record.getSegmentId(), segment.getName(), segment.getPosNo()  );

        if ( mapConditions != null ){
            for (String nmKey : mapConditions.keySet()) {
                Map<String, String> fieldConditions = mapConditions.get(nmKey);
                // The list is replaced for each outer key, so only the conditions of the last
                // outer key visited are returned.
                conditionList = new ArrayList<Condition>();
                for (String comKey : fieldConditions.keySet()) {
                    String value = fieldConditions.get(comKey);
                    // The field key is the part before the first dash, so "NM101-X" looks up field
                    // NM101.
                    String key = comKey.split("-")[0];
                    // The looked-up field is reused while consecutive keys name the same field,
                    // matched ignoring case and surrounding spaces.
                    if (currentField == null || !key.trim().equalsIgnoreCase(currentField.getMapName())) {

                        currentField = extractField(record.getFieldList(), key, "0");
                        if (currentField == null) {
                            Log.error(this.getClass(),"Couldn't create mapping condition from repository for: " + record.getName());
                            // Leaves only the inner loop; conditions built so far for this key
                            // stay in the list.
                            break;
                        }
                    }
                    // Field number and outline level come from extractField, which sets them on
                    // the field it finds.
                    childCondition = constructCondition(record, currentField.getMapName(), comKey, value, "EQUALS", currentField.getFieldNumber(), currentField.getFieldOutlineLevel());
                    conditionList.add(childCondition);
                }
            }
        }
        return conditionList;
    } // end method

    @Override
    public InboundTemplateMaintenance getInboundTemplateMaintenance() {
        return itMaint;
    }

    /**
     * Accepts a parent string of record names separated by '\u001e' and
     * resolves each name to the matching record of the template.
     * "NONE" is kept as it is.
     *
     * @param parentString record names separated by '\u001e'
     * @return String the resolved record names separated by '\u001e',
     *         or an empty string if a parent record can't be found
     */
    public String processParents(String parentString) {
        String retVal = "";
        if (parentString != null && parentString.length() > 0) {
            // Names are separated by the record separator character U+001E.
            String[] parents = parentString.split("\u001E");
            StringBuffer parentNames = new StringBuffer();
            for (int x = 0; x < parents.length; x++) {
                if ("NONE".equals(parents[x])) {
                    parentNames.append("NONE");
                } else {
                    com.norsalor.bridgegate.Record parentRec = getInboundRecByName(parents[x]);
                    // A single unresolved name makes the whole result an empty string.
                    if (parentRec == null || parentRec.getName().isEmpty()) {
                        return retVal;
                    }
                    if (parentNames.length()!= 0) {
                        parentNames.append('\u001E');
                    }
                    parentNames.append(parentRec.getName());
                }
            } // for
            retVal = parentNames.toString();
        }
        return retVal;
    }

    /** return the record of the template with the given name, ignoring case.
     *
     * @param loopSrcName
     * @return the record, or null if none matches
     */
    public com.norsalor.bridgegate.Record getInboundRecByName(String loopSrcName) {
        com.norsalor.bridgegate.Record retRec=null;
        com.norsalor.bridgegate.Record rec = null;
        // Linear scan of tempTemplate's item map, matching record names ignoring case; the first
        // match in the map's iteration order wins.
        Iterator<?> it=tempTemplate.getTemplateItemMap().keySet().iterator();
        String key;
        TemplateItem ti;
        while(it.hasNext()) {
            key=(String)it.next();
            ti=tempTemplate.getTemplateItemMap().get(key);
            if (ti instanceof com.norsalor.bridgegate.Record) {
                rec = (com.norsalor.bridgegate.Record) ti;
                if (rec.getName() != null && rec.getName().equalsIgnoreCase(loopSrcName)) {
                    retRec = rec;
                    break;
                }
            }
        }
        return retRec;
    }

    /**
     * Builds the slash-separated path of loop ids from the root down to a record by walking parent
     * links; call invoke, then getLoopIdLineage.
     */
    private class RecordLineage {
        private com.norsalor.bridgegate.Record record;
        private String loopIdLineage;

        public RecordLineage(com.norsalor.bridgegate.Record record) {
            this.record = record;
        }

        public String getLoopIdLineage() {
            return loopIdLineage;
        }

        public RecordLineage invoke() {
            loopIdLineage = "";
            while (this.record != null) {
                // Ids are prepended, so the last path entry is the innermost id collected. A
                // record with a parent whose loop id equals it is skipped. For example, a 2400
                // child under a 2400 parent under 2300 gives "2300/2400".
                if (!loopIdLineage.equals("") && record.getParentRecord() != null) {
                    String[] loopIds = loopIdLineage.split("/");
                    if (loopIds[loopIds.length - 1].equals(record.getLoopId())) {
                        // check to make sure we don't put in a duplicate loop id if we've got multiple homogenous nesting types
                        record = record.getParentRecord();
                        continue;
                    }
                }
                // Records without a loop id add nothing, but the walk still continues to their
                // parent.
                if (record.getLoopId() != null && record.getLoopId().length() > 0) {
                    // if there's a loop id, add it to the parent string. Otherwise, skip it
                    if (!loopIdLineage.equals("")) {
                        loopIdLineage = record.getLoopId() + "/" + loopIdLineage;
                    } else {
                        loopIdLineage = record.getLoopId();
                    }
                }
                record = record.getParentRecord();

            }
            return this;
        }
    }

	/**
	 * Finds the field whose map name matches the key, searching field groups recursively.
	 * For a field group whose name starts with the key, its first field is returned.
	 * The found field gets its field number and outline level set.
	 */
	private Field extractField(List<TemplateItem> fields,
                 String key, String parentGroupLevel) {
		// count is the 1-based position of each item within the current list. It becomes the field
		// number of a direct match and a step in the outline level of a group.
		int count = 1;
		Field currentField = null;
		for (Object field : fields) {

			if (field instanceof Field) {
				if (key.trim().equalsIgnoreCase(((Field) field).getMapName())) {
					currentField = (Field) field;
					currentField.setFieldNumber(count);
					currentField.setFieldOutlineLevel(parentGroupLevel);
					break;
				}
			} else if (field instanceof FieldGroup) {
				String currGroupLevel = "0";
				// A group at position 3 of the record gets level "3", and a group at position 2
				// inside it gets "3.2". Top-level fields keep level "0".
				if (parentGroupLevel != null && !parentGroupLevel.equals("0")) {
					currGroupLevel = parentGroupLevel + "." + String.valueOf(count);
				} else {
					currGroupLevel = String.valueOf(count);
				}
				// the name of a field group cannot be compared to the key like a map name,
				// so a matching group yields its first field.
				if (((FieldGroup) field).getName().startsWith(key))  {
					// A matching group yields its first item as field 1, which must be a Field for
					// the cast to hold.
					currentField = (Field) ((FieldGroup) field).getFieldList().get(0);
					currentField.setFieldNumber(1);
					currentField.setFieldOutlineLevel(currGroupLevel);
					return currentField;
				}
				// Searches depth first, so the first match inside an earlier group wins over a
				// later top-level field.
				currentField = extractField(((FieldGroup) field).getFieldList(), key, currGroupLevel);

				if (currentField != null) {
					return currentField;
				}
			} else {
				// Any item that is neither a Field nor a FieldGroup clears the result, so a match
				// depends on a Field or group being found after it.
				currentField = null;
			}
			count++;
		}
		return currentField;
	}

	/**
	 * Builds a field level condition for the record.
	 * @param record
	 * @param fieldMapName
	 * @param conditionName
	 * @param compareValue
	 * @param compareType
	 * @param fieldNum
	 * @param fieldOutlineLevel
	 * @return the condition
	 */
	private Condition constructCondition(com.norsalor.bridgegate.Record record, String fieldMapName, String conditionName, String compareValue, String compareType, int fieldNum, String fieldOutlineLevel) {
		// Every condition is an ALPHA field-level condition. Compound conditions pass a null
		// field, a null value and the EMPTY compare type, with field number 0.
		Condition mainCondition = new Condition();
		mainCondition.setFieldType("ALPHA");
		mainCondition.setParentString(record.getParentStringSimple());
		mainCondition.setLevel("FIELD");
		mainCondition.setCompareField(fieldMapName);
		mainCondition.setFieldNum(fieldNum);
		mainCondition.setFieldOutlineLevel(fieldOutlineLevel);
		// COMPARE, NAME, RECORD_TYPE and VALUE are the only attribute keys set.
		HashMap<String, String> hmc = new HashMap<String, String>();
		hmc.put("COMPARE", compareType);
		hmc.put("NAME", conditionName);
		hmc.put("RECORD_TYPE", record.getRecordType());
		hmc.put("VALUE", compareValue);
		mainCondition.setAttribs(hmc);
		return mainCondition;
	} // end method constructCondition
}// end class
