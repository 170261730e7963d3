/*
 * Builds an outbound EDI X12 mapping template from a document repository. The constructors choose
 * the repository: an SEF file when the given path exists, otherwise the factory's EDI repository
 * for the version. They also record whether the message is a 997. createTemplate resolves the
 * standard and release, turns the message's segments into a nested Loop tree through
 * constructLoops and createLoop, then builds a header loop (ISA, GS) and a trailer loop (GE, IEA)
 * from generated segment definitions and wires control numbers, counts and partner keys into fixed
 * field positions. Each segment loop starts with a constant segment-ID field followed by one entry
 * per data element; the results go into the inherited otMaint, which is then saved.
 */
package com.norsalor.bridgegate.importUtils.dr.builder.out;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.EditRule;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.FieldGroupLoop;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.OutboundTemplateMaintenance;
import com.norsalor.bridgegate.RecordValidation;
import com.norsalor.bridgegate.TrackingReportItem;
import com.norsalor.bridgegate.db.CustomDBField;
import com.norsalor.bridgegate.db.TrackingReport;
import com.norsalor.bridgegate.db.TrackingReportField;
import com.norsalor.bridgegate.importUtils.dr.DocRepFactory;
import com.norsalor.bridgegate.importUtils.dr.IDocRepFactory;
import com.norsalor.bridgegate.importUtils.dr.RepositoryException;
import com.norsalor.bridgegate.importUtils.dr.edi.CodeListEntry;
import com.norsalor.bridgegate.importUtils.dr.edi.EDIMessage;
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

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * The version, type and otMaint members used throughout are inherited from OutTemplateBuilder;
 * setTemplateHeader is expected to run before createTemplate, since createTemplate saves whatever
 * header otMaint holds.
 */
public class EDIOutTemplateBuilder extends OutTemplateBuilder
{
    /**
     * Key under which setTemplateHeader stores the version in the template header map, next to
     * FILETYPE_VERSION.
     */
    public static final String EDI_RELEASE_UID = "EDI_RELEASE_UID";

    /**
     * Same values that setTemplateHeader writes as literals: tilde ends a segment, asterisk
     * separates elements, colon separates components and caret separates repetitions.
     */
    protected final String RECORD_DELIMITER      = "~";
    protected final String GROUP_SEPARATOR       = ":";
    protected final String REPETITION_DELIMITER  = "^";
    protected final String LINEDELIMITER         = "~";
    protected final String DELIMITER             = "*";

    /**
     * Source of segments, elements, code lists and syntax rules; assigned once by setRepository
     * from every constructor.
     */
    private IEDIDocRepAccessor repository;
    /**
     * Switches the 997 behaviour: UPDATE instead of INSERT for CREATE_DOCUMENT_REPORT,
     * acknowledgement report types on ST01 and AK102, and no TRADING_PARTNER tag on ISA06.
     */
    private boolean            is997;

    /**
     * Replaced in createTemplate by the resolved release version before setISAFieldValues copies
     * its first five characters into ISA12; the initial value is used only if setISAFieldValues
     * runs first.
     */
    private String releaseVersion                = "00401";
    
    /**
     * Optional; when present and tracking reports are enabled, its insertable fields are
     * auto-mapped into the tracking item that createTemplate appends to the IEA loop.
     */
    private TrackingReport      defaultTrackingReport = null;


    /**
     * The version doubles as the path passed to setRepository; when no file exists there, the
     * factory repository for that version is used. A message counts as a 997 only when the type is
     * exactly "997".
     */
    public EDIOutTemplateBuilder(String version, String type) throws RepositoryException
    {
        super(version, type);
        setRepository(version);
        is997 = "997".equals(getType());
    }
    
    /**
     * Passes an empty version and the SEF path as the type to the superclass, so setRepository
     * builds the SEF accessor with the path as its type. A file that yields no parsed SEF raises a
     * localized RepositoryException, and the 997 flag comes from the SEF's own document type
     * prefix.
     */
    public EDIOutTemplateBuilder(String pathToSEF) throws RepositoryException
    {
        super("",pathToSEF);
        setRepository(pathToSEF);
        if(repository.getSef() == null)
            throw new RepositoryException(LocalizedText.getLocalizedString("LBL_ERRORS_OCCURED_CREATING_EDI"));
        
        is997 = repository.getSef().getDocumentType().startsWith("997");
    }
    
    /**
     * Type and version are set before setRepository because the SEF accessor is created with
     * getType(); setting them afterwards would hand it the path instead of the message type.
     */
    public EDIOutTemplateBuilder(String pathToSEF, String version, String messageType) throws RepositoryException
    {
        super("",pathToSEF);
        setType(messageType);
        setVersion(version);
        setRepository(pathToSEF);
        if(repository.getSef() == null)
            throw new RepositoryException(LocalizedText.getLocalizedString("LBL_ERRORS_OCCURED_CREATING_EDI"));
        
        is997 = repository.getSef().getDocumentType().startsWith("997");
    }

    /**
     * Starts from the header already held by otMaint, or a new map, and overwrites the fixed X12
     * settings, so earlier keys not named here survive. The updated map is written back to otMaint
     * and also returned.
     */
    @Override
    public Map setTemplateHeader(String templateHeaderParams, String templateName) {
        HashMap<String,Object> info = otMaint.getTemplateHeader();
        if (info == null) {
            info = new HashMap();
        }
        
        info.put("SUB_TYPE", "EDI X12");
        info.put("FILETYPE","EDI");
        info.put("LINEDELIMITER", "~");
        info.put("DELIMITER", "*");
        info.put("GROUP_SEPARATOR", ":");
        info.put("RECORDDELIM", "~");

        // The repetition delimiter key is added only for versions EDIUtils reports as 5010 or
        // newer; older versions get no such key, matching the constant ISA11 value set in
        // setISAFieldValues.
        if (EDIUtils.isSupport5010AndNewer(getVersion()))
        {
            info.put("REPETITION_DELIMITER", "^");
        }

        info.put("QUOTE_DATA", "FALSE");
        info.put("TRIMDATA", "FALSE");
        info.put("REMOVE_TRAILING_FIELD_DELIMITERS", "TRUE");
        info.put(EDI_RELEASE_UID, ""+version);
        info.put("FILETYPE_VERSION", ""+version);

        // A 997 updates an existing document report entry, while any other transaction inserts a
        // new one.
        if(is997) {
          info.put("CREATE_DOCUMENT_REPORT", "UPDATE");
        } else {
          info.put("CREATE_DOCUMENT_REPORT", "INSERT");
        }

        info.put("TXN_SET_TYPE", type);
        
        // Parameters are "/"-separated: "acct/grp" gives ACCOUNT_NAME "acct" and WF_GROUP "grp", a
        // single part sets only the account, and any further parts are ignored.
        if (templateHeaderParams != null)
        {
          String[] templateHeaderParams2 = templateHeaderParams.split("/");
          if (templateHeaderParams2.length >= 1)
          {
            info.put("ACCOUNT_NAME", ""+templateHeaderParams2[0]);
            if (templateHeaderParams2.length >= 2)
            {
              info.put("WF_GROUP", ""+templateHeaderParams2[1]);
            }
          }
        }
        // Drops the last four characters, for example "orders.xml" becomes "orders"; names of four
        // characters or fewer set no TEMPLATE entry.
        if ((templateName != null) && (templateName.length() > 4))
        {
          info.put("TEMPLATE", ""+templateName.substring(0, templateName.length() - 4));
        }
        
        
        otMaint.setTemplateHeader(info);
        return info;
    }
    


    /**
     * Runs the whole build in order: resolve release, build the ST body, tag ST, SE and AK1
     * fields, build the ISA/GS header with two sequence fields, build the GE/IEA trailer,
     * optionally add a tracking item, and save. All field lookups are by fixed index in lists that
     * createLoop and addFieldsToLoop produce, so changes to those builders shift the positions
     * used here.
     */
    @Override
    public void createTemplate(String xmlFileLocation, String xmlFileName) throws RepositoryException, IOException
    {
        // One-element arrays serve as out-parameters that getStandardAndRelease fills in.
        EDIStandard standardRef[] = new EDIStandard[1];
        EDIRelease releaseRef[] = new EDIRelease[1];
        getRepository().getStandardAndRelease(getVersion(), standardRef, releaseRef);

        // Either part missing aborts with an IllegalArgumentException whose message is the version
        // text.
        if((standardRef[0] == null) || (releaseRef[0] == null))
          throw new IllegalArgumentException("" + getVersion());
        releaseVersion = releaseRef[0].getReleaseVersion();
        EDIMessage ediMessage = repository.getMessage(getType());

        // Counting is switched on for the ST loop so that ST02, SE01, SE02 and GE01 can refer to
        // its counters through its description.
        Loop stLoop = constructLoops();
        stLoop.setCountLoops(true);
        stLoop.setCountSegments(true);
        ArrayList fields = stLoop.getFieldList();
        // Index 0 is the segment-ID constant, so index 1 is ST01.
        Field st01 = (Field)fields.get(1);
        st01.setFieldType("CONSTANT");
        // The first three characters of the type, for example "837-Q1" gives "837". The length is
        // the trimmed value length times the repeat count, so "837" with repeat 1 gives "3".
        st01.setValue(getType().substring(0,3));
        if ( st01.getValue() != null )
          st01.setLength(""+st01.getValue().trim().length()*st01.getRepeat());
        else
          st01.setLength("0");
        if(is997) {
          st01.setDocumentReportType("ACKNOWLEDGEMENT_TYPE");
        } else {
          st01.setDocumentReportType("DOCUMENT_TYPE");
        }
        

        // ST02 is mapped to the ST loop's count under the loop description, the same name SE02
        // uses, so both carry the same number.
        Field st02 = (Field)fields.get(2);
        st02.setRecordType("LOOP_COUNT");
        st02.setMapName(stLoop.getDescription());
        otMaint.setBody(stLoop); 

        // Child loops follow the segment's own fields, so the AK1 loop sits right after ST's
        // elements: index 3 for version "4010" and index 4 otherwise, which leaves room for one
        // more ST element.
        if(is997) {
          Loop ak1Loop = null;
          if("4010".equals(getVersion())) {
            ak1Loop = (Loop) fields.get(3);
          } else {
            ak1Loop = (Loop) fields.get(4);
          }
          fields = ak1Loop.getFieldList();
          // Index 2 of the AK1 loop is AK102, tagged as the acknowledgement control number for the
          // document report.
          Field ak02 = (Field)fields.get(2);
          ak02.setDocumentReportType("ACKNOWLEDGEMENT_CTRL_NUM");
        }

        // The SE loop is taken as the final child of the ST loop, where createLoop attaches the
        // last level-0 segment.
        Loop seLoop = (Loop) stLoop.getFieldList().get(stLoop.getFieldList().size() - 1);
        fields = seLoop.getFieldList();
        // SE01 reports the segment count and SE02 the loop count of the ST loop, both keyed by its
        // description.
        Field se01 = (Field)fields.get(1);
        se01.setRecordType("SEGMENT_COUNT");
        se01.setMapName(stLoop.getDescription());
        Field se02 = (Field)fields.get(2);
        se02.setRecordType("LOOP_COUNT");
        se02.setMapName(stLoop.getDescription());

        // The generated ISA and GS segments are both at level 0 without a starting loop ID, so
        // createLoop makes ISA the top loop and attaches GS as its last child.
        List<EDIMessageSegment> headerSegments = genHeaderSegments();
        Loop isaLoop = createLoop(headerSegments);
        
        // The ISA sequence takes the message type as its ID input property and returns its value
        // as ISA_CTRL_NUM, the name that ISA13 and IEA02 map to.
        CustomDBField isaSeq = new CustomDBField();
        isaSeq.setType("SEQUENCE");
        isaSeq.setName("ISA_CTRL_NUM");
        HashMap hm = new HashMap();
        isaSeq.setSequenceAttribs(hm);
        hm.put("NAME", "ISA");


        ArrayList inboundFieldList = new ArrayList();
        Field INfield = new Field();
        INfield.setArgType("IN");
        INfield.setArgName("ID");
        INfield.setFieldType("PROPERTY");
        INfield.setValue(getType());
        inboundFieldList.add(INfield);
        isaSeq.setInboundFieldList(inboundFieldList);

        ArrayList outboundFieldList = new ArrayList();
        Field OUTfield = new Field();
        OUTfield.setArgType("OUT");
        OUTfield.setRecordType("SEQUENCE");
        OUTfield.setMapName("ISA_CTRL_NUM");
        OUTfield.setArgName("ISA_CTRL_NUM");
        outboundFieldList.add(OUTfield);
        isaSeq.setOutboundFieldList(outboundFieldList);


        // Built the same way as the ISA sequence but named GS_CTRL_NUM, the value read by GS06 and
        // GE02.
        CustomDBField gsSeq = new CustomDBField();
        gsSeq.setType("SEQUENCE");
        gsSeq.setName("GS_CTRL_NUM");
        hm = new HashMap();
        gsSeq.setSequenceAttribs(hm);
        hm.put("NAME", "GS");

        inboundFieldList = new ArrayList();
        INfield = new Field();
        INfield.setArgType("IN");
        INfield.setArgName("ID");
        INfield.setFieldType("PROPERTY");
        INfield.setValue(getType());
        inboundFieldList.add(INfield);
        gsSeq.setInboundFieldList(inboundFieldList);

        outboundFieldList = new ArrayList();
        OUTfield = new Field();
        OUTfield.setArgType("OUT");
        OUTfield.setRecordType("SEQUENCE");
        OUTfield.setMapName("GS_CTRL_NUM");
        OUTfield.setArgName("GS_CTRL_NUM");
        outboundFieldList.add(OUTfield);
        gsSeq.setOutboundFieldList(outboundFieldList);

        
        // Inserting the two sequence fields in front of the segment-ID constant moves every ISA
        // element up by two, which is why setISAFieldValues finds ISA01 at index 3.
        fields = isaLoop.getFieldList();
        fields.add(0, isaSeq);
        fields.add(1, gsSeq);        

        setISAFieldValues(fields);
        otMaint.setHeaderLoop(isaLoop);


        // GS is the last entry of the ISA loop; counting its loops lets IEA01 report the number of
        // functional groups through the GS loop description.
        Loop gsLoop = (Loop) isaLoop.getFieldList().get(isaLoop.getFieldList().size() - 1);
        gsLoop.setCountLoops(true);
        fields = gsLoop.getFieldList();
        Field gs01 = (Field)fields.get(1);
        // GS01 becomes a constant only when the message defines a functional group ID; otherwise
        // it keeps the type built by addFieldsToLoop.
        if (!StringUtils.isBlank(ediMessage.getFunctGroupId())) {
            gs01.setFieldType("CONSTANT");
            gs01.setValue(ediMessage.getFunctGroupId());
        }
        Field gs02 = (Field)fields.get(2);
        // GS02 and GS03 come from trading partner keys. GS04 and GS05 both read TODAY, and the
        // date or time pattern given to each during addFieldsToLoop decides how it is rendered.
        gs02.setRecordType("TRADING_PARTNER_KEYS");
        gs02.setMapName("GS_F02_APP_SENDER_CODE");
        Field gs03 = (Field)fields.get(3);
        gs03.setRecordType("TRADING_PARTNER_KEYS");
        gs03.setMapName("GS_F03_APP_RECEIVER_CODE");
        Field gs04 = (Field)fields.get(4);
        gs04.setRecordType("SYSTEM_DATA");
        gs04.setMapName("TODAY");
        Field gs05 = (Field)fields.get(5);
        gs05.setRecordType("SYSTEM_DATA");
        gs05.setMapName("TODAY");
        Field gs06 = (Field)fields.get(6);
        // GS06 reads the same GS_CTRL_NUM sequence as GE02, so the group header and trailer carry
        // one control number; both branches tag it as the document control number.
        gs06.setRecordType("SEQUENCE");
        gs06.setMapName("GS_CTRL_NUM");
        if(is997) {
          gs06.setDocumentReportType("DOCUMENT_CTRL_NUM");
        } else { 
          gs06.setDocumentReportType("DOCUMENT_CTRL_NUM");
        }
        Field gs07 = (Field)fields.get(7);
        gs07.setFieldType("CONSTANT");
        // GS07 is the standard's responsible agency code, and its length follows the same
        // trimmed-length rule as ST01.
        gs07.setValue(standardRef[0].getResponsibleAgencyCode());
        if ( gs07.getValue() != null )
          gs07.setLength(""+gs07.getValue().trim().length()*gs07.getRepeat());
        else 
          gs07.setLength("0");
          
        Field gs08 = (Field)fields.get(8);
        // GS08 prefers the message's industry version ID and falls back to the release version
        // when that is blank.
        gs08.setValue(!StringUtils.isBlank(ediMessage.getVerRelIndustryId())? ediMessage.getVerRelIndustryId(): releaseRef[0].getReleaseVersion());
        gs08.setFieldType("CONSTANT");
        if ( gs08.getValue() != null )
          gs08.setLength(""+gs08.getValue().trim().length()*gs08.getRepeat());
        else 
          gs08.setLength("0");


        // GE is built as the top loop with IEA as its last child, and this pair becomes the
        // trailer.
        List<EDIMessageSegment> trailerSegments = genTrailerSegments();
        Loop geLoop = createLoop(trailerSegments);
        otMaint.setTrailerLoop(geLoop);
        fields = geLoop.getFieldList();
        // GE01 counts the ST loops and GE02 repeats the group control number.
        Field ge01 = (Field)fields.get(1);
        ge01.setRecordType("LOOP_COUNT");
        ge01.setMapName(stLoop.getDescription());
        Field ge02 = (Field)fields.get(2);
        ge02.setRecordType("SEQUENCE");
        ge02.setMapName("GS_CTRL_NUM");

        Loop ieaLoop = (Loop) geLoop.getFieldList().get(geLoop.getFieldList().size() - 1);
        fields = ieaLoop.getFieldList();
        // IEA01 counts the GS loops and IEA02 repeats the interchange control number from the ISA
        // sequence.
        Field iea01 = (Field)fields.get(1);
        iea01.setRecordType("LOOP_COUNT");
        iea01.setMapName(gsLoop.getDescription());
        Field iea02 = (Field)fields.get(2);
        iea02.setRecordType("SEQUENCE");
        iea02.setMapName("ISA_CTRL_NUM");
        
        
        BridgeGateController.getInstance();
        // The tracking item is added only when the controller's static flag is set.
        if (BridgeGateController.isShowTrackingReports)
        {
            // Defines an insert into the editracking report whose field is parented by the IEA
            // loop.
            TrackingReportItem tri = new TrackingReportItem();
            tri.setReportName("editracking");
            tri.setStatementType("Insert");
            tri.getField().setParentLoop(ieaLoop);
            
            try 
            {
                if (defaultTrackingReport != null)
                {
                    for(TrackingReportField trf: defaultTrackingReport.getFields())
                    {
                        // ID, BG_TIMESTAMP and fields not marked for insert are skipped. Each
                        // remaining field gets a fresh Field and is auto-mapped for EDI before
                        // joining the item.
                        if ( !"ID".equalsIgnoreCase(trf.getFieldName()) 
                          && !"BG_TIMESTAMP".equalsIgnoreCase(trf.getFieldName()) 
                          && trf.isInsert() )
                        {
                            trf.setField(new Field());
                            trf.autoMapTrackingReportField(trf,"", "EDI", false, null);
                            tri.getTrackingReportFieldList().add(trf);
                        }
                    }
                }
            }
            catch(Exception ex)
            {
              // A failure is only printed; the item is still appended with whatever fields were
              // mapped before the error.
              ex.printStackTrace();
            }
            ieaLoop.getFieldList().add(tri);
        }
      // Persists the header, body, header loop and trailer loop gathered in otMaint.
      otMaint.saveTemplate();
    }

    /**
     * A null segment list is treated as empty, and createLoop then returns null. A non-null list
     * must be non-empty and start with ST, otherwise a RepositoryException is thrown.
     */
    public Loop constructLoops() throws RepositoryException
    {
        List<EDIMessageSegment> segments = getRepository().getMessageSegments(getType());
        if(segments == null) {
            segments = new ArrayList<EDIMessageSegment>();
        } else {
            if(segments.size() > 0){
                EDIMessageSegment st = segments.get(0);
                if(!"ST".equals(st.getSegmentID())) {
                    throw new RepositoryException("All messages must begin with an ST segment.");  
                }
            } else {
                throw new RepositoryException("All messages must begin with an ST segment.");
            }
        }

        return createLoop(segments);
    }
    
    /**
     * Builds a loop tree from a flat segment list. loopStartLoops holds, at each index L, the loop
     * opened most recently at level L. A segment that starts a loop at level L replaces entry L,
     * drops deeper entries and is attached to entry L-1; any other segment is attached to entry L.
     * For example ST(0), BEG(0), N1 starting a loop at 1, N3(1), SE(0) gives ST with children BEG,
     * N1 and SE, and N3 under N1. The first segment becomes the returned top loop.
     */
    public Loop createLoop(List<EDIMessageSegment> segments) throws RepositoryException
    {
        // Index 0 holds the top loop once the first segment is read.
        List<Loop> loopStartLoops =  new ArrayList<Loop>(10);
        Loop topLoop = null;
        boolean incLoopLevelPostLS = false;
        int i = 0;
        if (segments == null)
        {
            segments = new ArrayList<EDIMessageSegment>();
        }
        
        // 837 segments are reordered before the loops are built
        if ("837-Q1".equals(getType()) || "837-Q2".equals(getType()) || "837-Q3".equals(getType()))
        {
            segments= fixSegmentOrder(segments);
        }

        for (EDIMessageSegment segment : segments) 
        {
            Loop loop = new Loop();
            loop.setPositionNumber("" + segment.getPosNo());
            loop.setSequence("" + segment.getSequence());
            loop.setArea("" + segment.getArea());

            // The first segment is the base of the stack and the returned root; it is never
            // attached to a parent.
            if (i == 0) 
            {
                loopStartLoops.add(loop);
                topLoop = loop;
            }

            Loop parentRecord = null;
            int loopLevel = segment.getLoopLevel();
            // Between LS and LE every segment is pushed one level deeper so it nests inside the LS
            // loop.
            if (incLoopLevelPostLS) 
            {
                loopLevel++;
            }
            String startsLoopID = segment.getStartsLoopID();

            // An LS without its own loop ID opens a loop named "LS" one level down. The LE is
            // still raised at 418 before the flag clears, so it stays inside that loop and only
            // later segments return to their own level.
            if ((segment != null) && ("LS".equals(segment.getSegmentID())) && ((startsLoopID == null) || (startsLoopID.equals(""))))
            {
                incLoopLevelPostLS = true;
                startsLoopID = "LS";
                loopLevel++;
            }
            else if ((segment != null) && ("LE".equals(segment.getSegmentID())))
            {
                incLoopLevelPostLS = false;
            }

            if ((startsLoopID != null) && (!startsLoopID.equals(""))) 
            {
                // Opening a loop more than one level below the deepest open level means a level
                // was skipped, which is reported as an invalid loop specification naming the type
                // and segment.
                if (loopLevel > loopStartLoops.size()) 
                {
                    String errMsg = LocalizedText.getLocalizedString("ERR_INVALID_EDI_LOOP_SPEC");
                    errMsg = MessageFormat.format(errMsg, new Object[] { getType(), segment.getSegmentID() });
                    throw new RepositoryException(errMsg);
                }

                // One level below the deepest open level pushes a new entry; a shallower level
                // replaces the entry and closes every deeper loop.
                if (loopLevel == loopStartLoops.size())
                {
                    loopStartLoops.add(loop);
                } 
                else 
                {
                    loopStartLoops.set(loopLevel, loop);
                    for (int j = loopStartLoops.size() - 1; j > loopLevel; j--) 
                    {
                        loopStartLoops.remove(j);
                    }
                }
                parentRecord = loopStartLoops.get(loopLevel - 1);
            } 
            else 
            {
                // A segment that starts no loop must sit at a level that is already open.
                if (loopLevel >= loopStartLoops.size())
                {
                    String errMsg = LocalizedText.getLocalizedString("ERR_INVALID_EDI_LOOP_SPEC");
                    errMsg = MessageFormat.format(errMsg, new Object[] { getType(), segment.getSegmentID() });
                    throw new RepositoryException(errMsg);
                }
                parentRecord = loopStartLoops.get(loopLevel);
            }

            if (i > 0)
            {
                parentRecord.getFieldList().add(loop);
            }
            
            loop.setSequence(segment.getSequence());
            // The loop ID comes from the segment's own starting loop ID when it has one, otherwise
            // from the parent. It reads the segment rather than the local variable, so a bare LS
            // takes its parent's ID instead of "LS".
            String tmpParentLoopID = ((parentRecord != null) && (parentRecord.getLoopId() != null)) ? parentRecord.getLoopId() : "";
            String tmpLoopID = (segment.getStartsLoopID() != null) ? ("" + segment.getStartsLoopID()) : tmpParentLoopID;
            loop.setLoopId(tmpLoopID);
            loop.setSegmentId(segment.getSegmentID());

            // The segment's name is used first, then the EDIUtils name table; if neither has one,
            // an empty suffix is used and a message is printed. Slashes become dashes.
            String fullName = segment.getName();
            if (fullName == null || fullName.isEmpty())
            {
                fullName = EDIUtils.getSegmentNames().get(segment.getSegmentID());
            }
            if (fullName == null)
            {
                System.out.println("Mising segment name: " + segment.getSegmentID());
                fullName = "";
            }
            else
            {
                fullName = "-" + fullName.replaceAll("/","-");
            }
            
            // For example segment N1 at position 310 in loop 0100 named Name gives "N1
            // [310]-0100-Name"; the loop part is left out when the ID is empty.
            loop.setDescription(segment.getSegmentID() + " [" + segment.getPosNo() 
                            + "]" + ((loop.getLoopId() != null && !loop.getLoopId().isEmpty()) ? "-" + loop.getLoopId() : "") + fullName);
            // Fields must exist before the dependency rules are attached, because those rules
            // resolve element positions against the field list.
            addFieldsToLoop(loop, segment);

            setDependencyRules(getRepository().getSegmentRules(segment.getSegmentID()), loop, true);

            // setRequired and setMaxLoops share one RECORD_RULE: whichever finds none creates it,
            // and the other reuses it.
            setRequired(segment, loop);
            setMaxLoops(segment, loop);

            i++;
        }


        return topLoop;
    }

    /**
     * Each segment passes through as a clone. Three flags are driven by loop IDs and segment IDs:
     * hold, dupe and merge. Dupe takes precedence over hold, which takes precedence over merge.
     */
    private List<EDIMessageSegment> fixSegmentOrder(List<EDIMessageSegment> segments)
    {
        // 2000C segments are held back and, together with copies of the 2300 segments, inserted before SE
        List<EDIMessageSegment> returnSegments = new ArrayList<EDIMessageSegment>();
        List<EDIMessageSegment> holdingSegments = null;

        boolean dupeSegments = false;
        boolean holdSegments = false;
        boolean mergeSegments = false;

        String startDupeSegmentKey = "";
        String stopDupeSegmentKey = "";
        String startHoldSegmentKey = "";
        String stopHoldSegmentKey = "";
        String mergeSegmentKey = "";

        if ("837-Q1".equals(getType()) || "837-Q2".equals(getType()) || "837-Q3".equals(getType()))
        {
            startHoldSegmentKey = "2000C";
            stopHoldSegmentKey = "2300";
            startDupeSegmentKey = "2300";
            stopDupeSegmentKey = "SE";
            mergeSegmentKey = "SE";
        }

        // Trace: 2000B segments pass through. 2000C segments are held back. When 2300 starts, hold
        // turns off and dupe turns on in the same iteration, so 2300 segments go both to the
        // output and to the held list. At SE, dupe turns off and merge turns on, so the held list
        // is emitted before SE. The result is 2000B, 2300, held 2000C, 2300 copies, SE.
        for(EDIMessageSegment segment:segments)
        {
            String startsLoopID = segment.getStartsLoopID();
            String segmentID = segment.getSegmentID();


            if (startHoldSegmentKey.equals(startsLoopID))
            {
                holdSegments = true;
            }
            else if (stopHoldSegmentKey.equals(startsLoopID))
            {
                holdSegments = false;
            }

            if (startDupeSegmentKey.equals(startsLoopID))
            {
                dupeSegments = true;
            }
            else if (stopDupeSegmentKey.equals(segmentID))
            {
                dupeSegments = false;
            }
            if (mergeSegmentKey.equals(segmentID))
            {
                mergeSegments = true;
            }


            if (dupeSegments)
            {
                returnSegments.add(segment.clone());
                holdingSegments.add(segment.clone());
            }
            else if (holdSegments)
            {
                if (holdingSegments == null)
                    holdingSegments = new ArrayList<EDIMessageSegment>();

                holdingSegments.add(segment.clone());
            }
            else if (mergeSegments)
            {
                // The held list is emptied after merging, so a later SE-keyed merge would need new
                // held segments.
                returnSegments.addAll(holdingSegments);
                holdingSegments = null;
                mergeSegments = false;
                returnSegments.add(segment.clone());
            }
            else
            {
                returnSegments.add(segment.clone());
            }
        }
        return returnSegments;
    }

    /**
     * Add segment data elements and composite element properties to a loop.
     * 
     * <br/>NOTE: This method has side-effects! The passed Loop object is modified.
     * 
     * @param loop
     *            The loop that will receive the fields.
     * @param segment
     *            The segment whose elements will be added to the loop.
     */
    public void addFieldsToLoop(Loop loop, EDIMessageSegment segment) throws RepositoryException
    {
        String segmentId = segment.getSegmentID();

        // The segment-ID constant at index 0 keeps element reference n at field index n, the
        // record-level positions used by setDependencyRules.
        Field field = new Field();
        field.setDescr("SEGMENT ID "+segmentId);
        field.setFieldType("CONSTANT");
        field.setValue(segment.getSegmentID());
        
        if ( field.getValue() != null )
          field.setLength(""+field.getValue().trim().length()*field.getRepeat());
        else 
          field.setLength("0");        
        loop.getFieldList().add(field);

            
        List<EDISegmentDataElement> elements = getRepository().getSegmentElements(segmentId);

        for (EDISegmentDataElement element : elements)
        { 
            // For example SE with reference 1 gives "SE01", the key that setFieldTypeAndPattern
            // matches for its special count fields.
            String segmentKey = segmentId + formatTwoDigit(element.getRefNo()); 

            // A composite becomes a FieldGroupLoop that holds only its components, with no ID
            // field, so its rules are applied with isRecordLevel false and the positions shift
            // down by one.
            if (element.isHasChildren()) {
                FieldGroupLoop fg = convertToFieldGroupLoop(element, segment);
                loop.getFieldList().add(fg);
                fg.setSequence(loop.getSequence());
                addElementsToFieldLoop(fg, element.getCompositeElements(), element.getName());
                setDependencyRules(getRepository().getCompositeRules(element.getDataElementID()), fg, false);
            } else {
                field = new Field();
                String description = segmentKey + "-" + element.getDataElementID() + "-" + element.getName();
                field.setDescr(description);
                field.setElementID(element.getDataElementID());
                field.setFieldNumber(element.getRefNo());
                field.setReferenceNumber(""+element.getRefNo());
                String ediType = element.getType();
                boolean isInbound = false;
                field.setMinimumLength("" + element.getMinLength());
                long maxLen = element.getMaxLength();

                // A maximum of 0 is stored as null, so the pattern steps in setFieldTypeAndPattern
                // that depend on the maximum length are skipped.
                field.setMaximumLength(maxLen == 0 ? null : "" + maxLen);

                // Type and pattern are assigned after the length limits because the DT and N
                // branches read the maximum length.
                field = setFieldTypeAndPattern(ediType, field, isInbound, segmentKey);

                if ("M".equals(element.getRequirement())) {
                    field.setRequired(true);
                }

                field.setMaxRepetition(String.valueOf(element.getMaxRepetition()));
                field.setRepeatingField(element.getMaxRepetition() > 1);
                // An element whose name matches the localized TRAN_SET_ID_CODE label is also
                // exposed as session data under that name.
                if (LocalizedText.getLocalizedString("TRAN_SET_ID_CODE", null, false).equalsIgnoreCase(element.getName())) {
                    field.setWfSessionDataName("TRAN_SET_ID_CODE");
                }
                loop.getFieldList().add(field);
                field.setParentLoop(loop);

                // A non-empty code list restricts the field to CONTAINS the codes of this element;
                // this is the same check setCodeList performs.
                List<CodeListEntry> codeList = getRepository().getCodeList(element.getDataElementID(), getVersion(), getType(), field);
                if ((codeList != null) && (codeList.size() > 0)) 
                {
                    field.setRangeType("CONTAINS");
                    field.setCodeListDataElementID(element.getDataElementID());
                }
            }
        }
    }
    

    /**
     * Each component inherits the composite's sequence and is converted, appended and then typed.
     * Its description, for example "1528-Component Data Element Position in Composite(02)", is the
     * reference that setFieldTypeAndPattern matches.
     */
    private void addElementsToFieldLoop(FieldGroupLoop record, List<EDISegmentDataElement> elements, String parent) throws RepositoryException {
        if (elements == null)
            elements = new ArrayList();

        for (EDISegmentDataElement element : elements) {
            element.setSequence(record.getSequence());
            Field field = convertToField(element, record);
            record.getFieldList().add(field);
            boolean isInbound = false;
            field = setFieldTypeAndPattern(element.getType(), field, isInbound, field.getDescr());
        }
    }
    
    /**
     * Returns null for a null element. The description follows the segment-key, element ID and
     * name form used for simple fields, a hidden constant field carries the repetition limits, and
     * a RECORD_RULE holds the required flag and maximum repetition.
     */
    public FieldGroupLoop convertToFieldGroupLoop(EDISegmentDataElement segElem, EDIMessageSegment segment) {
        FieldGroupLoop fldGrpLoop = null;
        String segmentId = segment.getSegmentID();

        if (segElem != null) {
            String fglNm = new StringBuffer(segmentId).append(formatTwoDigit(segElem.getRefNo())).append("-").append(segElem.getDataElementID()).append("-").append(segElem.getName())
                    .toString();
            fldGrpLoop = new FieldGroupLoop();
            fldGrpLoop.setParentString("NONE" + (char) 30 + "RELATION");
            fldGrpLoop.setDescription(fglNm);
            fldGrpLoop.setElementId(segElem.getDataElementID());
            fldGrpLoop.setComponentType("COMPONENT");
            fldGrpLoop.setArea(segment.getArea());
            fldGrpLoop.setSequence(segment.getSequence());
            fldGrpLoop.setPositionNumber(segment.getPosNo());
            fldGrpLoop.setSegmentId(segmentId);
            fldGrpLoop.setReferenceNumber(""+segElem.getRefNo());

            Field hidField = new Field();
            hidField.setFieldType("CONSTANT");
            hidField.setMaxRepetition(String.valueOf(segElem.getMaxRepetition()));
            hidField.setRepeatingField(segElem.getMaxRepetition() > 1);
            fldGrpLoop.setField(hidField);

            EditRule er = new EditRule();
            er.setRuleType("RECORD_RULE");
            er.setRequired("M".equals(segElem.getRequirement()));
            er.setMaxRepetition(""+segElem.getMaxRepetition());
            fldGrpLoop.addRule(er);

        }
        return fldGrpLoop;
    }

    /**
     * Returns null for a null element. The map name and description both read "ID-Name(NN)", and
     * the field gets its parent, limits, required flag from "M" and any code-list restriction.
     */
    public Field convertToField(EDISegmentDataElement segElem, Loop loop) throws RepositoryException {
        Field field = null;

        if (segElem != null) {
            String fMNm = new StringBuffer(segElem.getDataElementID()).append("-").append(segElem.getName()).append("(").append(formatTwoDigit(segElem.getRefNo())).append(")").toString();

            field = new Field();

            field.setMapName(fMNm);
            field.setDescr(fMNm);
            field.setElementID(segElem.getDataElementID());
            field.setMinimumLength("" + segElem.getMinLength());
            field.setMaximumLength("" + segElem.getMaxLength());
            field.setMaxRepetition(String.valueOf(segElem.getMaxRepetition()));
            field.setRequired("M".equals(segElem.getRequirement()));
            field.setParentLoop(loop);
            field.setReferenceNumber(""+segElem.getRefNo());

            field = setCodeList(field, segElem.getType(), segElem.getDataElementID());
        }
        return field;
    }

    public IEDIDocRepAccessor getRepository() {
        return repository;
    }

    /**
     * The argument is used only as a file path. When nothing exists there, the factory repository
     * is looked up by the inherited version field, not by the argument.
     */
    public void setRepository(String pathToSef) throws RepositoryException {

        File f = new File(pathToSef);
        if (f.exists())
            repository = new SEFDocRepAccessor(pathToSef, getType());
        else {
            IDocRepFactory df = DocRepFactory.getEdiFactory();
            repository = (IEDIDocRepAccessor) df.getDocRepository(version);
        }
    }

    @Override
    public List<String> getErrors() {
        // Returns a new list copied from the repository's errors, or null when no repository is
        // set.
        if (repository != null) {
            return new ArrayList(repository.getErrors());
        }
        return null;
    }

    @Override
    public List<String> getWarnings() {
        // Returns a new list copied from the repository's warnings, or null when no repository is
        // set.
        if (repository != null) {
            return new ArrayList(repository.getWarnings());
        }
        return null;
    }

    @Override
    public boolean isTemplateCreated() {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the same field, marked CONTAINS with the element ID when the repository has a
     * non-empty code list for it in this version and type.
     */
    public Field setCodeList(Field field, String ediSegType, String elemId) throws RepositoryException {
        List<CodeListEntry> codeList = getRepository().getCodeList(elemId, getVersion(), getType(), field);
        if ((codeList != null) && (codeList.size() > 0)) {
            field.setRangeType("CONTAINS");
            field.setCodeListDataElementID(elemId);
        }
        return field;
    }

    /**
     * Maps EDI element types to field types. A null type is treated as empty and falls to ALPHA.
     */
    protected Field setFieldTypeAndPattern(String ediType, Field field, boolean isInbound, String fieldRef) {
        if (ediType == null)
            ediType = "";

        // DT with maximum length 6 uses "yyMMdd"; any other or missing maximum uses "yyyyMMdd".
        if (ediType.equals("DT")) {
            field.setFieldType("DATE");
            Integer maxLen = field.getMaximumLength();
            if ((maxLen != null) && (maxLen.intValue() == 6))
            {
                field.setPattern("yyMMdd");
            } 
            else
            {
                field.setPattern("yyyyMMdd");
            }
        } else if (ediType.equals("TM")) {
            field.setFieldType("DATE");
            field.setPattern("HHmm");
        } else if (ediType.equals("R")) {
            field.setFieldType("FLOAT");

        } else if (ediType.startsWith("N")) {
            field.setFieldType("INTEGER");
           
            if(isInbound)
                field.setPrecision(ediType.substring(1));
            else
                field.setPrecisionOut(ediType.substring(1));
                      

            Integer minLen = field.getMaximumLength();
            if ((minLen != null) && (minLen.intValue() > 0)) {
                char[] pattern = new char[minLen.intValue()];
                if("SE01".equals(fieldRef) || "IEA01".equals(fieldRef) || "GE01".equals(fieldRef) || "AK401".equals(fieldRef) || "AK402".equals(fieldRef) 
                || "722-Element Position in Segment(01)".equals(fieldRef) || "1528-Component Data Element Position in Composite(02)".equals(fieldRef) || "1686-Repeating Data Element Position(03)".equals(fieldRef)){
                  Arrays.fill(pattern, '#');
                }
                else {
                  Arrays.fill(pattern, '0');
                }
                field.setPattern(new String(pattern));
            }
        } else {
            field.setFieldType("ALPHA");
          // SE02 and ST02 are written as zero-padded integers
          if("SE02".equals(fieldRef) || "ST02".equals(fieldRef)){
            field.setFieldType("INTEGER");
            Integer minLen = field.getMaximumLength();
            if ((minLen != null) && (minLen.intValue() > 0)) {
                char[] pattern = new char[minLen.intValue()];
                Arrays.fill(pattern, '0');
                field.setPattern(new String(pattern));
            }
          }
        }
        return field;
    }

    /**
     * Rule text is one type letter followed by two-digit element references, for example "P0102"
     * gives a PAIRING rule over positions 1 and 2. The loop stops before a trailing single
     * character, so "C010" yields only position 1. Record-level positions index the field list
     * directly because of the ID field at 0; composite positions are decremented. A null rule list
     * leaves the node unchanged.
     */
    public RecordValidation setDependencyRules(List<EDISegmentRule> rules, RecordValidation node, boolean isRecordLevel) {
        boolean isInbound;
        if (node instanceof FieldGroup || node instanceof com.norsalor.bridgegate.Record) {
            isInbound = true;
        } else {
            isInbound = false;
        }
        if (rules == null)
            return node;

        for (EDISegmentRule segRule : rules) {
            String ruleText = segRule.getRuleText();
            String ruleType = ruleText.substring(0, 1);

            ArrayList fieldNameList = new ArrayList();
            for (int refNoIdx = 1; refNoIdx < ruleText.length() - 1; refNoIdx += 2) {
                String refNo = ruleText.substring(refNoIdx, refNoIdx + 2);
                int elementPosition = Integer.parseInt(refNo);
                if (!isRecordLevel) {
                    elementPosition--;
                }
                // Plain fields contribute their map name for FieldGroup or Record nodes and their
                // description otherwise, while nested composites contribute their description.
                if (node.getFieldList().get(elementPosition) instanceof Field) {
                    Field field = (Field) node.getFieldList().get(elementPosition);
                    if (isInbound) {
                        fieldNameList.add(field.getMapName());
                    } else {
                        fieldNameList.add(field.getDescr());
                    }
                } else if (node.getFieldList().get(elementPosition) instanceof FieldGroupLoop) {
                    FieldGroupLoop fg = (FieldGroupLoop) node.getFieldList().get(elementPosition);

                    fieldNameList.add(fg.description);
                }
            }
            EditRule rule = new EditRule();
            rule.setRuleType("FIELD_RULE");
            rule.setFieldRuleType(determineFieldRuleType(ruleType));
            rule.setFieldNameList(fieldNameList);
            node.addRule(rule);
        }
        return node;
    }

    /**
     * Both segments are level 0, used at most once, mandatory, at positions 100 and 200, and named
     * from the repository's definitions. A missing definition raises a localized error naming the
     * segment and version. The returned list is fixed-size, which createLoop only reads.
     */
    protected List<EDIMessageSegment> genHeaderSegments() throws RepositoryException
    {
        EDISegment isaSegDef = repository.getSegment("ISA");
        if (isaSegDef == null) 
        {
            String errMsg = LocalizedText.getLocalizedString("ERR_EDI_SDR_SEG_MISSING");
            errMsg =  MessageFormat.format(errMsg, new Object[] { "ISA",getVersion() });
            throw new RepositoryException(errMsg);
        }
        EDIMessageSegment isaSegment = new EDIMessageSegment();
        isaSegment.setLoopLevel(0);
        isaSegment.setMaxUse(1);
        isaSegment.setName(isaSegDef.getName());
        isaSegment.setPosNo("100");
        isaSegment.setReleaseUID(getVersion());
        isaSegment.setRequirement("M");
        isaSegment.setSegmentID("ISA");

        EDISegment gsSegDef = repository.getSegment("GS");
        if (gsSegDef == null)
        {
            String errMsg = LocalizedText.getLocalizedString("ERR_EDI_SDR_SEG_MISSING");
            errMsg =  MessageFormat.format(errMsg, new Object[] { "GS", getVersion()});
            throw new RepositoryException(errMsg);
        }

        EDIMessageSegment gsSegment = new EDIMessageSegment();
        gsSegment.setLoopLevel(0);
        gsSegment.setMaxUse(1);
        gsSegment.setName(gsSegDef.getName());
        gsSegment.setPosNo("200");
        gsSegment.setReleaseUID(getVersion());
        gsSegment.setRequirement("M");
        gsSegment.setSegmentID("GS");

        return Arrays.asList(new EDIMessageSegment[] { isaSegment, gsSegment });
    }

    /**
     * Built like the header segments; GE comes first so createLoop makes it the trailer root with
     * IEA attached as its child.
     */
    protected List<EDIMessageSegment> genTrailerSegments() throws RepositoryException
    {
        EDISegment geSegDef = repository.getSegment("GE");
        if (geSegDef == null) 
        {
          String errMsg = LocalizedText.getLocalizedString("ERR_EDI_SDR_SEG_MISSING");
          errMsg =  MessageFormat.format(errMsg, new Object[] { "GE", getVersion() });
          throw new RepositoryException(errMsg);
        }

        EDIMessageSegment geSegment = new EDIMessageSegment();
        geSegment.setLoopLevel(0);
        geSegment.setMaxUse(1);
        geSegment.setName(geSegDef.getName());
        geSegment.setPosNo("100");
        geSegment.setReleaseUID(getVersion());
        geSegment.setRequirement("M");
        geSegment.setSegmentID("GE");
        
        EDISegment ieaSegDef = repository.getSegment("IEA");
        if (ieaSegDef == null) 
        {
            String errMsg = LocalizedText.getLocalizedString("ERR_EDI_SDR_SEG_MISSING");
            errMsg = MessageFormat.format(errMsg, new Object[] { "IEA", getVersion() });
            throw new RepositoryException(errMsg);
        }

        EDIMessageSegment ieaSegment = new EDIMessageSegment();
        ieaSegment.setLoopLevel(0);
        ieaSegment.setMaxUse(1);
        ieaSegment.setName(ieaSegDef.getName());
        ieaSegment.setPosNo("200");
        ieaSegment.setReleaseUID(getVersion());
        ieaSegment.setRequirement("M");
        ieaSegment.setSegmentID("IEA");

        return Arrays.asList(new EDIMessageSegment[] { geSegment, ieaSegment });
    }

    /**
     * Translates the rule's leading letter; any letter other than L, C, R, E or P yields null.
     */
    protected String determineFieldRuleType(String ruleType)
    {
        if (ruleType.equals("L")) 
        {
            return "LIST_CONDITIONAL";
        }

        if (ruleType.equals("C"))
        {
            return "CONDITIONAL";
        }

        if (ruleType.equals("R")) 
        {
            return "REQUIRED";
        }

        if (ruleType.equals("E"))
        {
            return "EXCLUSION";
        }
        if (ruleType.equals("P")) 
        {
            return "PAIRING";
        }

        return null;
    }

    /**
     * Only mandatory segments act; optional ones leave any existing rule untouched.
     */
    protected void setRequired(EDIMessageSegment segment, RecordValidation record) 
    {
        if ("M".equals(segment.getRequirement()))
        {
            EditRule rule = record.getRecordRule();
            if (rule == null) 
            {
                rule = new EditRule();
                rule.setRuleType("RECORD_RULE");
                record.addRule(rule);
            }
            rule.setRequired(true);
        }
    }

    /**
     * A maximum use of -1 is stored as 0. The rule is created here when setRequired did not create
     * one.
     */
    protected void setMaxLoops(EDIMessageSegment segment, RecordValidation record)
    {
        int maxUse = segment.getMaxUse();
        if (maxUse == -1)
          maxUse = 0;

        EditRule rule = record.getRecordRule();
        if (rule == null)
        {
            rule = new EditRule();
            rule.setRuleType("RECORD_RULE");
            record.addRule(rule);
        }
        rule.setMaxLoops(maxUse);
    }
    
    /**
     * Indexes are offset by the two sequence fields and the ID constant, so ISA01 is at 3 and
     * ISA16 at 18. The lengths set here give each ISA element its fixed width: 2, 10, 2, 10, 2,
     * 15, 2, 15, 6, 4, 1, 5, 9, 1, 1.
     */
    public void setISAFieldValues(ArrayList fields)
    {
        Field isa01 = (Field)fields.get(3);
        isa01.setRecordType("TRADING_PARTNER_KEYS");
        isa01.setMapName("ISA_F01_AUTH_INFO_QUALIFIER");
        isa01.setLength("2");

        Field isa02 = (Field)fields.get(4);
        isa02.setRecordType("TRADING_PARTNER_KEYS");
        isa02.setMapName("ISA_F02_AUTH_INFO");
        isa02.setLength("10");

        Field isa03 = (Field)fields.get(5);
        isa03.setRecordType("TRADING_PARTNER_KEYS");
        isa03.setMapName("ISA_F03_SEC_INFO_QUALIFIER");
        isa03.setLength("2");

        Field isa04 = (Field)fields.get(6);
        isa04.setRecordType("TRADING_PARTNER_KEYS");
        isa04.setMapName("ISA_F04_SEC_INFO");
        isa04.setLength("10");

        Field isa05 = (Field)fields.get(7);
        isa05.setRecordType("TRADING_PARTNER_KEYS");
        isa05.setMapName("ISA_F05_SENDER_ID_QUALIFIER");
        isa05.setLength("2");

        Field isa06 = (Field)fields.get(8);
        isa06.setRecordType("TRADING_PARTNER_KEYS");
        isa06.setMapName("ISA_F06_SENDER_ID");
        isa06.setLength("15");
        // A 997 does not tag the sender ID as the document's trading partner.
        if(!is997) {
          isa06.setDocumentReportType("TRADING_PARTNER");
        }

        Field isa07 = (Field)fields.get(9);
        isa07.setRecordType("TRADING_PARTNER_KEYS");
        isa07.setMapName("ISA_F07_RECEIVER_ID_QUALIFIER");
        isa07.setLength("2");

        Field isa08 = (Field)fields.get(10);
        isa08.setRecordType("TRADING_PARTNER_KEYS");
        isa08.setMapName("ISA_F08_RECEIVER_ID");
        isa08.setLength("15");

        Field isa09 = (Field)fields.get(11);
        isa09.setRecordType("SYSTEM_DATA");
        isa09.setMapName("TODAY");
        isa09.setLength("6");

        Field isa10 = (Field)fields.get(12);
        isa10.setRecordType("SYSTEM_DATA");
        isa10.setMapName("TODAY");
        isa10.setLength("4");

        Field isa11 = (Field)fields.get(13);
        // Versions 5010 and newer take the repetition delimiter from system data; older versions
        // get the constant "U".
        if (EDIUtils.isSupport5010AndNewer(getVersion()))
        {
            // for 5010, support repetitive delimiter
            isa11.setFieldType("ALPHA");
            isa11.setRecordType("SYSTEM_DATA");
            isa11.setMapName("OUT_REPETITION_DELIMITER");
        } 
        else 
        {
            isa11.setFieldType("CONSTANT");
            isa11.setValue("U");
        }
        isa11.setLength("1");

        Field isa12 = (Field)fields.get(14);
        isa12.setFieldType("CONSTANT");
        // Takes the first five characters of the release version, for example "004010" gives
        // "00401".
        isa12.setValue(org.apache.commons.lang.StringUtils.left(releaseVersion, 5));
        isa12.setLength("5");

        // The interchange control number is nine characters filled with "0", using the same
        // ISA_CTRL_NUM sequence that IEA02 reads.
        Field isa13 = (Field)fields.get(15);
        isa13.setRecordType("SEQUENCE");
        isa13.setMapName("ISA_CTRL_NUM");
        isa13.setLength("9");
        isa13.setFillChar("0");
        isa13.setPaddir("RIGHT");
        isa13.setPattern("000000000");

        Field isa14 = (Field)fields.get(16);
        isa14.setFieldType("CONSTANT");
        isa14.setValue("0");
        isa14.setLength("1");

        Field isa15 = (Field)fields.get(17);
        isa15.setFieldType("CONSTANT");
        isa15.setValue("P");
        isa15.setLength("1");

        // The component delimiter comes from system data rather than a constant.
        Field isa16 = (Field)fields.get(18);
        isa16.setFieldType("ALPHA");
        isa16.setRecordType("SYSTEM_DATA");
        isa16.setMapName("OUT_GROUP_COMP_DELIMITER");
        
    }

    public OutboundTemplateMaintenance getOutboundTemplateMaintenance()
    {
        return otMaint;
    }
    
    public TrackingReport getDefaultTrackingReport()
    {
        return defaultTrackingReport;
    }

    /**
     * Must be set before createTemplate for its fields to reach the tracking item.
     */
    public void setDefaultTrackingReport(TrackingReport trackingReport)
    {
        this.defaultTrackingReport = trackingReport;
    }

}
