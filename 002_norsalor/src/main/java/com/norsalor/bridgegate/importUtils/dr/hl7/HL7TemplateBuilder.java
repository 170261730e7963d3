package com.norsalor.bridgegate.importUtils.dr.hl7;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.ConditionalTemplate;
import com.norsalor.bridgegate.EditRule;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.FieldGroupLoop;
import com.norsalor.bridgegate.InboundTemplate;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.OutboundTemplate;
import com.norsalor.bridgegate.OutboundTemplateMaintenance;
import com.norsalor.bridgegate.Version;
import com.norsalor.bridgegate.db.CustomDBField;
import com.norsalor.bridgegate.importUtils.TemplateWizardConstants;
import com.norsalor.bridgegate.importUtils.dr.DocRepFactory;
import com.norsalor.bridgegate.importUtils.dr.IDocRepFactory;
import com.norsalor.bridgegate.importUtils.dr.RepositoryException;
import com.norsalor.util.FileUtil;
import com.norsalor.util.GeneralUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.TransformerUtils;
import org.apache.commons.lang.StringUtils;

public class HL7TemplateBuilder implements TemplateWizardConstants {
	
	protected final String ESCAPE_CHARACTER = "\\";
	protected final String SUBCOMPONENT_DELIMITER = "&";
	protected final String GROUP_SEPARATOR = "^";
	protected final String REPETITION_DELIMITER = "~";
	protected final String LINEDELIMITER = "";
	protected final String DELIMITER = "|";

	private final String releaseUID;
	private final String typeStructure;
	private IDocRepFactory df = DocRepFactory.getHl7Factory();
	private boolean isAckCreated = false;

	private List<String> warningMessages = new ArrayList<String>();

	
	public HL7TemplateBuilder (String releaseUID, String typeStructure) throws RepositoryException {
		this.releaseUID = releaseUID;
		this.typeStructure = typeStructure;
	}


	public void createACKForInbound(String xmlFileLocation, String xmlFileName, String inFileLocation, String inFileName) throws RepositoryException, IOException  {
		 //Import message structure
		HL7DocRepAccessor dr = (HL7DocRepAccessor) df.getDocRepository(releaseUID);
		List<HL7MsgStructIdSegments> msgStructure = dr.importMessageStructure(typeStructure);

		// Creates a template object, so we can get the maintenance object
		OutboundTemplate ot = new OutboundTemplate();
		OutboundTemplateMaintenance otMaint = null;

		// Template file inside the account root directory
		File file = new File(BridgeGateController.getInstance().getAccountRootDir()
				+ File.separator + xmlFileLocation + File.separator
				+ xmlFileName);

		// Delete the file so it is re-created empty below.
		if(file.exists()) file.delete();

		try {
			try {
				Files.createDirectories( file.getParentFile().toPath() );
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			Files.createFile(file.toPath());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Set in the Locations
		ot.setTemplateLocation(xmlFileLocation);
		otMaint = ot.getOutboundTemplateMaintenance();
		otMaint.setFileName(xmlFileLocation + File.separator + xmlFileName);

		// Set in the common header data
		HashMap info = otMaint.getTemplateHeader();
		info.put("FILETYPE_VERSION", "" + releaseUID);
		info.put("MESSAGE_TYPE", "" + getMessageType());
		info.put("TRIGGER_EVENT", "" + getTriggerEvent());
		info.put("ESCAPE_CHARACTER", ESCAPE_CHARACTER);
		info.put("SUBCOMPONENT_DELIMITER", SUBCOMPONENT_DELIMITER);
		info.put("GROUP_SEPARATOR", GROUP_SEPARATOR);
		info.put("REPETITION_DELIMITER", REPETITION_DELIMITER);
		info.put("LINEDELIMITER", LINEDELIMITER);
		info.put("DELIMITER", DELIMITER);
		info.put("GLOBAL_REPLACE", "");
		info.put("FILETYPE", "");
		info.put("QUOTE_DATA", "FALSE");
		info.put("TRIMDATA", "FALSE");
		String inboundDependency = FileUtil.makePathConsistant(inFileLocation);
		inboundDependency = inboundDependency.substring(inboundDependency.indexOf("/") + 1) + "/" + inFileName.substring(0, inFileName.indexOf(".xml"));
		info.put("DEPENDENCIES", inboundDependency);
		info.put("REMOVE_TRAILING_FIELD_DELIMITERS", "TRUE");
		info.put("VERSION", Version.getVersion());

		// The message structure will have all the segments,
		// which will be looped over to get each Segment field list
		// to be added to the current Segment for the field mapping
		Loop topLoop = createMessageLoops(msgStructure);
		topLoop = updateMapping(topLoop);
		otMaint.setBody(topLoop);

		// Now save off the template.
		otMaint.saveTemplate();
		
		isAckCreated = true;
	}

	public void createInbound(String xmlFileLocation, String xmlFileName) throws RepositoryException, IOException  {
		 //Import message structure
		HL7DocRepAccessor dr = (HL7DocRepAccessor) df.getDocRepository(releaseUID);
		List<HL7MsgStructIdSegments> msgStructure = dr.importMessageStructure(typeStructure);

		// Creates a template object, so we can get the maintenance object
		InboundTemplate it = new InboundTemplate();
		InboundTemplateMaintenance itMaint = null;
		ArrayList<com.norsalor.bridgegate.Record> records = new ArrayList<com.norsalor.bridgegate.Record>();
		ConditionalTemplate ct = new ConditionalTemplate();
		
		// Template file inside the account root directory
		File file = new File(BridgeGateController.getInstance().getAccountRootDir()
				+ File.separator + xmlFileLocation + File.separator
				+ xmlFileName);

		// Create the file if it does not exist yet.
		if(!file.exists()) file.createNewFile();

		

		ct.setName("INTERNAL_NEW");
		ct.setTemplateName(xmlFileName);
		it.addCondition(ct);
		// Set in the Locations
		it.setTemplateLocation(xmlFileLocation);
		itMaint = it.getInboundTemplateMaintenance("INTERNAL_NEW");

		Map info = itMaint.getTemplateHeader();
		info.put("FILETYPE_VERSION", "" + releaseUID);
		info.put("MESSAGE_TYPE", "" + getMessageType());
		info.put("TRIGGER_EVENT", "" + getTriggerEvent());
		info.put("ESCAPE_CHARACTER", ESCAPE_CHARACTER);
		info.put("SUBCOMPONENT_DELIMITER", SUBCOMPONENT_DELIMITER);
		info.put("GROUP_SEPARATOR", GROUP_SEPARATOR);
		info.put("REPETITION_DELIMITER", REPETITION_DELIMITER);
		info.put("LINEDELIMITER", LINEDELIMITER);
		info.put("DELIMITER", DELIMITER);
		info.put("FILETYPE", "");
		info.put("QUOTE_DATA", "FALSE");
		info.put("TRIMDATA", "FALSE");
		info.put("UNESCAPE_DATA", "TRUE");

		itMaint.setRecordList(records);
		itMaint.setConditions(new ArrayList());

		

		// The message structure will have all the segments,
		// which will be looped over to get each Segment field list
		// to be added to the current Segment for the field mapping
		records.add(createMessageRecords(msgStructure));

		// Now save off the template.
		itMaint.saveTemplate();
	}
	
	
	public void createOutbound(String xmlFileLocation, String xmlFileName) throws RepositoryException, IOException  {
		 //Import message structure
		HL7DocRepAccessor dr = (HL7DocRepAccessor) df.getDocRepository(releaseUID);
		List<HL7MsgStructIdSegments> msgStructure = dr.importMessageStructure(typeStructure);

		// Creates a template object, so we can get the maintenance object
		OutboundTemplate ot = new OutboundTemplate();
		OutboundTemplateMaintenance otMaint = null;

		// Template file inside the account root directory
		File file = new File(BridgeGateController.getInstance().getAccountRootDir()
				+ File.separator + xmlFileLocation + File.separator
				+ xmlFileName);

		// Create the file if it does not exist yet.
		if(!file.exists()) file.createNewFile();

		

		// Set in the Locations
		ot.setTemplateLocation(xmlFileLocation);
		otMaint = ot.getOutboundTemplateMaintenance();
		otMaint.setFileName(xmlFileLocation + File.separator + xmlFileName);

		// Set in the common header data
		HashMap info = otMaint.getTemplateHeader();
		info.put("FILETYPE_VERSION", "" + releaseUID);
		info.put("MESSAGE_TYPE", "" + getMessageType());
		info.put("TRIGGER_EVENT", "" + getTriggerEvent());
		info.put("ESCAPE_CHARACTER", ESCAPE_CHARACTER);
		info.put("SUBCOMPONENT_DELIMITER", SUBCOMPONENT_DELIMITER);
		info.put("GROUP_SEPARATOR", GROUP_SEPARATOR);
		info.put("REPETITION_DELIMITER", REPETITION_DELIMITER);
		info.put("LINEDELIMITER", LINEDELIMITER);
		info.put("DELIMITER", DELIMITER);
		info.put("GLOBAL_REPLACE", "");
		info.put("FILETYPE", "");
		info.put("QUOTE_DATA", "FALSE");
		info.put("TRIMDATA", "FALSE");

		// The message structure will have all the segments,
		// which will be looped over to get each Segment field list
		// to be added to the current Segment for the field mapping
		Loop topLoop = createMessageLoops(msgStructure);
		otMaint.setBody(topLoop);

		// Now save off the template.
		otMaint.saveTemplate();
	}

	/**
	 * This will create the message records for the inbound template
	 * @param segments  Segment list passed in to create the records with
	 * @return the transaction
	 * @throws RepositoryException
	 */
	private com.norsalor.bridgegate.Record createMessageRecords ( List<HL7MsgStructIdSegments> segments ) throws RepositoryException {
		// create transaction record parent for lower transactional records/tables.
		List<com.norsalor.bridgegate.Record> parentRecords = new ArrayList<com.norsalor.bridgegate.Record>();
		if (null == segments) segments = new ArrayList<HL7MsgStructIdSegments>();
		com.norsalor.bridgegate.Record record = new com.norsalor.bridgegate.Record();
		int groupsBegun = 0;

		for (HL7MsgStructIdSegments segment: segments) {
			// Check to see if we should add the fields to the current or last tables
			if (segment.isBegOfGroup()) {
				groupsBegun++;
				continue;
			} else {
				// Should we end the group
				if (segment.isEndOfGroup()) {
					parentRecords.remove(parentRecords.size() - 1);
					continue;
				}
			}
			record = new com.norsalor.bridgegate.Record();

			String segmentId = parentRecords.size() == 0 ? segment.getSegCode() : setUniqueSegmentName(parentRecords.get(0).getRecordList(), segment.getSegCode(), null);

			record.setName(segmentId);

			// Set the edit rules
			EditRule er = new EditRule();
			er.setRequired(StringUtils.equalsIgnoreCase("",segment.getUsage() ));
			record.addRule(er);

			// Set the Segment name which is stored as a hidden field
			Field hidField = new Field();
			hidField.setRecordType(segmentId);
			hidField.setValue(segmentId);
			hidField.setFieldType("CONSTANT");
			record.setField(hidField);

			// append individual field maps to record
			addFieldsToRecord(record, segment);

			// append record to table
			if (parentRecords.size() == 0) {
				record.setParent("NONE");
				parentRecords.add(record);
			} else {
				record.setParent(parentRecords.get(parentRecords.size() - 1).getName());
				parentRecords.get(parentRecords.size() - 1).getRecordList().add(record);
			}

			// If we are to add grouped records, then the begin group indicates the start,
			// which means we need to start adding loops to the list, once for each group begun
			for (; groupsBegun > 0; groupsBegun--) {
				parentRecords.add(record);
			}

			// Add the segment condition to the record mappings
			createConditionForRecord(record, segment);
		}

		return parentRecords.get(0);
	}

	/**
	 * Creates the field list for each record
	 * @param record the record to build
	 * @param segment the id of this current segement
	 * @throws RepositoryException
	 */
	private void addFieldsToRecord(com.norsalor.bridgegate.Record record, HL7MsgStructIdSegments segment) throws RepositoryException {
		// Add the fields to this Segment
		List<HL7SegmentDataElements> fields = segment.getFields();
		if (null == fields) fields = new ArrayList<HL7SegmentDataElements>();
		for (HL7SegmentDataElements field: fields) {
			if (field.getDataElement().hasChildren) {
				FieldGroup fg = new FieldGroup();
				fg.setParent(segment.getSegCode());
				EditRule er = new EditRule();
				er.setRuleType("RECORD_RULE");
				er.setMaxLength(field.getDataElement().getLength());
				er.setRequired(StringUtils.equalsIgnoreCase("", field.getReqOpt()));
				fg.addRule(er);
				fg.setHl7DataType(field.getDataElement().getDataStructure());
				fg.setName(GeneralUtil.replaceDirChar((field.getDataElement().getDescription())));
				fg.setRepeatingField(field.getRepetitional());
				fg.setComponentType("COMPONENT");
				record.getFieldList().add(fg);
				addElementsToField(fg, field.getDataElement().getComponents(), field.getDataElement().getDescription());
			} else {
				Field f = new Field();
				f.setMapName((field.getDataElement().getDescription()));
				f.setFieldName(field.getDataElement().getDescription());
				f.setDescr(field.getDataElement().getDescription());
				f.setFieldType("ALPHA");
				f.setRecordType(segment.getSegCode());
				f.setHl7DataType(field.getDataElement().getDataStructure());
				f.setRepeatingField(field.getRepetitional());
				f.setMaximumLength(String.valueOf(field.getDataElement().getLength()));
				f.setRequired(StringUtils.equalsIgnoreCase("", field.getReqOpt()));

				record.getFieldList().add(f);
			}
		}
	}


	/**
	 * This will create the message loops for the outbound template
	 * @param segments  Segment list passed in to create the loops with
	 * @return the top loop
	 * @throws RepositoryException
	 */
	private Loop createMessageLoops ( List<HL7MsgStructIdSegments> segments ) throws RepositoryException {
		List<Loop> parentLoops = new ArrayList<Loop>();
		// create transaction record parent for lower transactional records/tables.
		if (null == segments) segments = new ArrayList<HL7MsgStructIdSegments>();
		int groupsBegun = 0;
		for (HL7MsgStructIdSegments segment: segments) {
			// Check to see if we should add the fields to the current or last tables
			if (segment.isBegOfGroup()) {
				groupsBegun++;
				continue;
			} else {
				// Should we end the group
				if (segment.isEndOfGroup()) {
					parentLoops.remove(parentLoops.size() - 1);
					continue;
				}
			}

			Loop loop = new Loop();

			String segmentId = parentLoops.size() == 0 ? segment.getSegCode() : setUniqueSegmentName(parentLoops.get(0).getFieldList(), segment.getSegCode(), " Record:");

			loop.setDescription(segmentId);
			// Set the edit rules
			EditRule er = new EditRule();
			er.setRuleType("RECORD_RULE");
			er.setRequired(StringUtils.equalsIgnoreCase("",segment.getUsage() ));
			loop.addRule(er);

			// Set the Segment name which is stored as a hidden field
			Field hidField = new Field();
			hidField.setFieldType("CONSTANT");
			hidField.setValue(segment.getSegCode());
			loop.setField(hidField);

			// append individual field maps to record
			addFieldsToLoop(loop, segment);

			// append record to table
			if (parentLoops.size() == 0) {
				loop.setParentString("NONE");
				parentLoops.add(loop);
			} else {
				parentLoops.get(parentLoops.size() - 1).getFieldList().add(loop);
			}
			// If we are to add grouped records, then the begin group indicates the start,
			// which means we need to start adding loops to the list, once for each group begun
			for (; groupsBegun > 0; groupsBegun--) {
				parentLoops.add(loop);
			}
		}

		return parentLoops.get(0);
	}

	/**
	 * Creates the field list for each loop
	 * @param loop the loop to build
	 * @param segment the id of this current segement
	 * @throws RepositoryException
	 */
	private void addFieldsToLoop(Loop loop, HL7MsgStructIdSegments segment) throws RepositoryException {
		// Add the fields to this Segment
		List<HL7SegmentDataElements> fields = segment.getFields();
		if (null == fields) fields = new ArrayList<HL7SegmentDataElements>();
		for (HL7SegmentDataElements field: fields) {
			if (field.getDataElement().hasChildren) {
				FieldGroupLoop fg = new FieldGroupLoop();
				fg.setParentString("");
				fg.setHl7DataType(field.getDataElement().getDataStructure());
				fg.setComponentType("COMPONENT");
				fg.setDescription(GeneralUtil.replaceDirChar(field.getDataElement().getDescription()));
				Field hidField = new Field();
				hidField.setFieldType("CONSTANT");
				hidField.setRepeatingField(field.getRepetitional());
				fg.setField(hidField);
				EditRule er = new EditRule();
				er.setRuleType("RECORD_RULE");
				er.setRequired(StringUtils.equalsIgnoreCase("",field.getReqOpt() ));
				er.setMaxLength(field.getDataElement().getLength());
				fg.addRule(er);

				loop.getFieldList().add(fg);
				addElementsToFieldLoop(fg, field.getDataElement().getComponents(), field.getDataElement().getDescription());
			} else {
				Field f = new Field();
				f.setFieldName(field.getDataElement().getDescription());
				f.setDescr(field.getDataElement().getDescription());
				f.setFieldType("ALPHA");
				f.setHl7DataType(field.getDataElement().getDataStructure());
				f.setRepeatingField(field.getRepetitional());
				f.setMaximumLength(String.valueOf(field.getDataElement().getLength()));
				f.setRequired(StringUtils.equalsIgnoreCase("", field.getReqOpt()));
				f.setPaddir("RIGHT");
				f.setFillChar(" ");

				setPredefinedConstValue(f);

				loop.getFieldList().add(f);
			}
		}
	}

	private void addElementsToFieldLoop(FieldGroupLoop record, List<HL7DataStructureComponents> elements, String parent) throws RepositoryException {
		if (null == elements) elements = new ArrayList<HL7DataStructureComponents>();
		for (HL7DataStructureComponents element: elements) {

			if (element.hasChildren) {
				FieldGroupLoop fg = new FieldGroupLoop();
				fg.setHl7DataType(element.getComponent().getDataTypeCode());
				fg.setDescription(GeneralUtil.replaceDirChar(element.getComponent().getDescription()));
				fg.setComponentType("SUBCOMPONENT");
				EditRule er = new EditRule();
				er.setRuleType("RECORD_RULE");
				er.setRequired(StringUtils.equalsIgnoreCase("", element.getReqOpt()));
				er.setMaxLength(element.getLength());
				fg.addRule(er);
				record.getFieldList().add(fg);
				addElementsToFieldLoop(fg, element.getSubComponents(), element.getComponent().getDescription());
			} else {
				Field f = new Field();
				f.setDescr(element.getComponent().getDescription());
				f.setFieldType("ALPHA");
				f.setHl7DataType(element.getComponent().getDataTypeCode());
				f.setMaximumLength(String.valueOf(element.getLength()));
				f.setRequired(StringUtils.equalsIgnoreCase("", element.getReqOpt()));
				f.setPaddir("RIGHT");
				f.setFillChar(" ");

				record.getFieldList().add(f);
			}
		}
	}

	private void addElementsToField(FieldGroup record, List<HL7DataStructureComponents> elements, String parent) throws RepositoryException {
		if (null == elements) elements = new ArrayList<HL7DataStructureComponents>();
		for (HL7DataStructureComponents element: elements) {

			if (element.hasChildren) {
				FieldGroup fg = new FieldGroup();
				fg.setParent(parent);
				fg.setLength(element.getLength());
				fg.setHl7DataType(element.getComponent().getDataTypeCode());
				fg.setName(GeneralUtil.replaceDirChar(element.getComponent().getDescription()));
				fg.setComponentType("SUBCOMPONENT");
				EditRule er = new EditRule();
				er.setRuleType("RECORD_RULE");
				er.setRequired(StringUtils.equalsIgnoreCase("", element.getReqOpt()));
				er.setMaxLength(element.getLength());
				fg.addRule(er);
				record.getFieldList().add(fg);
				addElementsToField(fg, element.getSubComponents(), element.getComponent().getDescription());
			} else {
				Field f = new Field();
				f.setMapName(element.getComponent().getDescription());
				f.setDescr(element.getComponent().getDescription());
				f.setFieldType("ALPHA");
				f.setRecordType(parent);
				f.setHl7DataType(element.getComponent().getDataTypeCode());
				f.setMaximumLength(String.valueOf(element.getLength()));
				f.setRequired(StringUtils.equalsIgnoreCase("", element.getReqOpt()));

				record.getFieldList().add(f);
			}
		}
	}

	/**
	 * Maps the field separator and encoding characters fields to system data
	 * @return the field
	 */
	private Field setPredefinedConstValue(Field f){
		if (StringUtils.equalsIgnoreCase(f.getDescr(), "Field Separator")) {
			f.setFieldType("ALPHA");
			f.setRecordType("SYSTEM_DATA");
			f.setMapName("OUT_FIELD_DELIMITER");
			f.setSuppressDelimiter(true);
			f.setIgnoreGlobalSub(true);
		}else if (StringUtils.equalsIgnoreCase(f.getDescr(), "Encoding Characters")){
			f.setFieldType("ALPHA");
			f.setRecordType("SYSTEM_DATA");
			f.setMapName("HL7_ENCODING_CHARACTERS");
			f.setIgnoreGlobalSub(true);
		}

		return f;
	}

	/**
	 * Creates a condition which will be added to the record mapping tab
	 * @param record the record object to which this mapping belongs
	 * @param segment the segment the condition matches on
	 * @return the condition object
	 */
	private Condition createConditionForRecord(com.norsalor.bridgegate.Record record, HL7MsgStructIdSegments segment) {
		Condition condition = new Condition();
		HashMap hmc = new HashMap();
		condition.setParentString(record.getParent());
		condition.setCompareActionTrim(true);
		condition.setLevel("RECORD");  // Set the condition level to record
		hmc.put("COMPARE", "STARTS_WITH");
		hmc.put("NAME", "SEGMENT " + segment.getSegCode() + " CONDITION");
		hmc.put("RECORD_TYPE", record.getRecordType());
		hmc.put("VALUE", segment.getSegCode());
		hmc.put("COMPARE_ACTION_TRIM", "TRUE");
		condition.setAttribs(hmc);
		record.getRecordMappingsForGUI().add(condition);
		return condition;
	}

	/**
	 * This function will verify if a segment label exists and modifies the label with the number of
	 * occurences of the label until all Labels are unique
	 * @param segsCount  Current list of segments contained at the current loop level
	 * @param segName  current segment name to check for uniqueness
	 * @return The new segment name
	 */
	protected String setUniqueSegmentName(ArrayList segsCount, String segName, String prepends) {
		int uniques = 1;
		if (null != segsCount && segsCount.size() > 0) {
		  // Make a new list from the collection, using the collection transformer
			Collection segIds = CollectionUtils.collect(segsCount, TransformerUtils.stringValueTransformer() );
		  // get the iterator so we can find the number of similar segment ids
		  Iterator i = segIds.iterator();

		  while (i.hasNext()) {
			String segId = (String) i.next();
			if ( segId.startsWith(segName) ) {
		  	uniques++;
		  }
		 }
		}
		if (uniques > 1) {
				return segName + "(" + uniques + ")";
		}
			return segName;
	}

	public List<String> getWarnings() {
		return warningMessages;
	}

	public String getMessageType() {
		String messageType = "";
		if (typeStructure != null && typeStructure.length() > 0) {
		  String[] typeStructSplit = typeStructure.split("_");
		  if (typeStructSplit.length > 0) messageType = typeStructSplit[0];
		}
		return messageType;
	  }

	  public String getTriggerEvent() {
		String triggerEvent = "";
		if (typeStructure != null && typeStructure.length() > 0) {
		  String[] typeStructSplit = typeStructure.split("_");
		  if (typeStructSplit.length > 1) triggerEvent = typeStructSplit[1];
		}
		return triggerEvent;
	  }

		private Loop updateMapping(Loop topLoop){

			if(topLoop != null && "".equals(topLoop.getName())){
				// Sequence used to generate the HL7 Message Control ID
				String parentMSH = "";
				CustomDBField sequence = createSequence("HL7_Message_Control_Id", "");
				topLoop.getFieldList().add(0, sequence);

				for(Object obj : topLoop.getFieldList()){
					if(obj instanceof Field){
						if("Field Seperator".equals(((Field) obj).getFieldName())){
							updateField((Field) obj, null, "SYSTEM_DATA", "OUT_FIELD_DELIMITER");
						}else if("Encoding Characters".equals(((Field) obj).getFieldName())){
							updateField((Field) obj, null, "SYSTEM_DATA", "HL7_ENCODING_CHARACTERS");
						}else if("Security".equals(((Field) obj).getFieldName())){
							updateField((Field) obj, null, "", "Security");
						}else if("Message Control ID".equals(((Field) obj).getFieldName())){
							updateField((Field) obj, null, "SEQUENCE", "HL7_Message_Control_Id");
						}
					}else if(obj instanceof FieldGroupLoop){
						if("Sending Application".equals(((FieldGroupLoop) obj).getName())){
							for(Object obj2 : ((FieldGroupLoop) obj).getFieldList()){
								if(obj2 instanceof Field){
									if("Namespace ID".equals(((Field) obj2).getDescr())){
										updateField((Field) obj2, parentMSH, "Receiving Application", "Namespace ID");
									}else if("Universal ID".equals(((Field) obj2).getDescr())){
										updateField((Field) obj2, parentMSH, "Receiving Application", "Universal ID");
									}else if("Universal ID Type".equals(((Field) obj2).getDescr())){
										updateField((Field) obj2, parentMSH, "Receiving Application", "Universal ID Type");
									}
								}
							}
						}else if("Sending Facility".equals(((FieldGroupLoop) obj).getName())){
							for(Object obj2 : ((FieldGroupLoop) obj).getFieldList()){
								if(obj2 instanceof Field){
									if("Namespace ID".equals(((Field) obj2).getDescr())){
										updateField((Field) obj2, parentMSH, "Receiving Facility", "Namespace ID");
									}else if("Universal ID".equals(((Field) obj2).getDescr())){
										updateField((Field) obj2, parentMSH, "Receiving Facility", "Universal ID");
									}else if("Universal ID Type".equals(((Field) obj2).getDescr())){
										updateField((Field) obj2, parentMSH, "Receiving Facility", "Universal ID Type");
									}
								}
							}
						}else if("Receiving Application".equals(((FieldGroupLoop) obj).getName())){
							for(Object obj2 : ((FieldGroupLoop) obj).getFieldList()){
								if(obj2 instanceof Field){
									if("Namespace ID".equals(((Field) obj2).getDescr())){
										updateField((Field) obj2, parentMSH, "Sending Application", "Namespace ID");
									}else if("Universal ID".equals(((Field) obj2).getDescr())){
										updateField((Field) obj2, parentMSH, "Sending Application", "Universal ID");
									}else if("Universal ID Type".equals(((Field) obj2).getDescr())){
										updateField((Field) obj2, parentMSH, "Sending Application", "Universal ID Type");
									}
								}
							}
						}else if("Receiving Facility".equals(((FieldGroupLoop) obj).getName())){
							for(Object obj2 : ((FieldGroupLoop) obj).getFieldList()){
								if(obj2 instanceof Field){
									if("Namespace ID".equals(((Field) obj2).getDescr())){
										updateField((Field) obj2, parentMSH, "Sending Facility", "Namespace ID");
									}else if("Universal ID".equals(((Field) obj2).getDescr())){
										updateField((Field) obj2, parentMSH, "Sending Facility", "Universal ID");
									}else if("Universal ID Type".equals(((Field) obj2).getDescr())){
										updateField((Field) obj2, parentMSH, "Sending Facility", "Universal ID Type");
									}
								}
							}
						}else if("Date_Time Of Message".equals(((FieldGroupLoop) obj).getName())){
							for(Object obj2 : ((FieldGroupLoop) obj).getFieldList()){
								if(obj2 instanceof Field){
									if("Time".equals(((Field) obj2).getDescr())){
										updateField((Field) obj2, null, "SYSTEM_DATA", "TODAY");
										((Field) obj2).setFieldType("DATE");
										((Field) obj2).setPattern("");
									}
								}
							}
						}else if("Message Type".equals(((FieldGroupLoop) obj).getName())){
							for(Object obj2 : ((FieldGroupLoop) obj).getFieldList()){
								if(obj2 instanceof Field){
									if("Message Code".equals(((Field) obj2).getDescr())){
										((Field) obj2).setFieldType("CONSTANT");
										((Field) obj2).setValue("");
									}else if("Trigger Event".equals(((Field) obj2).getDescr())){
										updateField((Field) obj2, parentMSH, "Message Type", "Trigger Event");
									}else if("Message Structure".equals(((Field) obj2).getDescr())){
										((Field) obj2).setFieldType("CONSTANT");
										((Field) obj2).setValue("");
									}
								}
							}
						}else if("Processing ID".equals(((FieldGroupLoop) obj).getName())){
							for(Object obj2 : ((FieldGroupLoop) obj).getFieldList()){
								if(obj2 instanceof Field){
									if("Processing ID".equals(((Field) obj2).getDescr())){
										updateField((Field) obj2, parentMSH, "Processing ID", "Processing ID");
									}else if("Processing Mode".equals(((Field) obj2).getDescr())){
										updateField((Field) obj2, parentMSH, "Processing Mode", "Processing Mode");
									}
								}
							}
						}else if("Version ID".equals(((FieldGroupLoop) obj).getName())){
							String parentVID = parentMSH + "";
							for(Object obj2 : ((FieldGroupLoop) obj).getFieldList()){
								if(obj2 instanceof Field){
									if("Version ID".equals(((Field) obj2).getDescr())){
										updateField((Field) obj2, parentMSH, "Version ID", "Version ID");
									}

								}else if (obj2 instanceof FieldGroupLoop) {
									if ("Internationalization Code".equals(((FieldGroupLoop) obj2).getName())) {
										for (Object obj3 : ((FieldGroupLoop) obj2).getFieldList()) {

											if (obj3 instanceof Field) {
												if ("Identifier".equals(((Field) obj3).getDescr())) {
													updateField((Field) obj3, parentVID, "Internationalization Code", "Identifier");
												} else if ("Text".equals(((Field) obj3).getDescr())) {
													updateField((Field) obj3, parentVID, "Internationalization Code", "Text");
												} else if ("Name of Coding System".equals(((Field) obj3).getDescr())) {
													updateField((Field) obj3, parentVID, "Internationalization Code", "Name of Coding System");
												} else if ("Alternate Identifier".equals(((Field) obj3).getDescr())) {
													updateField((Field) obj3, parentVID, "Internationalization Code", "Alternate Identifier");
												} else if ("Alternate Text".equals(((Field) obj3).getDescr())) {
													updateField((Field) obj3, parentVID, "Internationalization Code", "Alternate Text");
												} else if ("Name of Alternate Coding System".equals(((Field) obj3).getDescr())) {
													updateField((Field) obj3, parentVID, "Internationalization Code", "Name of Alternate Coding System");
												}
											}

										}
									} else if ("International Version ID".equals(((FieldGroupLoop) obj2).getName())) {
										for (Object obj3 : ((FieldGroupLoop) obj2).getFieldList()) {
											if (obj3 instanceof Field) {
												if ("Identifier".equals(((Field) obj3).getDescr())) {
													updateField((Field) obj3, parentVID, "Internationalization Version ID", "Identifier");
												} else if ("Text".equals(((Field) obj3).getDescr())) {
													updateField((Field) obj3, parentVID, "Internationalization Version ID", "Text");
												} else if ("Name of Coding System".equals(((Field) obj3).getDescr())) {
													updateField((Field) obj3, parentVID, "Internationalization Version ID", "Name of Coding System");
												} else if ("Alternate Identifier".equals(((Field) obj3).getDescr())) {
													updateField((Field) obj3, parentVID, "Internationalization Version ID", "Alternate Identifier");
												} else if ("Alternate Text".equals(((Field) obj3).getDescr())) {
													updateField((Field) obj3, parentVID, "Internationalization Version ID", "Alternate Text");
												} else if ("Name of Alternate Coding System".equals(((Field) obj3).getDescr())) {
													updateField((Field) obj3, parentVID, "Internationalization Version ID", "Name of Alternate Coding System");
												}
											}
										}
									}
								}
							}
						}
					}else if(obj instanceof Loop){
						if("".equals(((Loop) obj).getName())){
						}else if("".equals(((Loop) obj).getName())){
							String parentMSA = "";
							for(Object obj1 : ((Loop) obj).getFieldList()){
								if(obj1 instanceof Field) {
									if ("Acknowledgment Code".equals(((Field) obj1).getFieldName())) {
										((Field) obj1).setFieldType("CONSTANT");
										((Field) obj1).setValue("AA");
									} else if ("Message Control ID".equals(((Field) obj1).getFieldName())) {
										updateField((Field) obj1, null, "", "Message Control ID");
									}
								}
							}
						}else if("ERR".equals(((Loop) obj).getName())){
						}
					}
				}
			}

			return topLoop;
		}

		private CustomDBField createSequence(String name, String Group){
			CustomDBField sequence = new CustomDBField();
			try{
				sequence.setName(name);
				sequence.setType("SEQUENCE");
				HashMap hm = new HashMap();
				sequence.setSequenceAttribs(hm);
				hm.put("NAME", Group);

				ArrayList inboundFieldList = new ArrayList();
				Field INfield = new Field();
				INfield.setArgType("");
				INfield.setArgName("");
				INfield.setFieldType("PROPERTY");
				INfield.setValue(Group);
				inboundFieldList.add(INfield);
				sequence.setInboundFieldList(inboundFieldList);

				ArrayList outboundFieldList = new ArrayList();
				Field OUTfield = new Field();
				OUTfield.setArgType("OUT");
				OUTfield.setRecordType("SEQUENCE");
				OUTfield.setMapName(name);
				OUTfield.setArgName(name);
				outboundFieldList.add(OUTfield);

				sequence.setOutboundFieldList(outboundFieldList);
			}catch(Exception ex){
				ex.printStackTrace();
			}

			return sequence;
		}

		private void updateField(Field field, String parent, String recordType, String mapName){
			field.setHasMapping(true);
			if(parent != null)
				field.setParent(parent);
			field.setRecordType(recordType);
			field.setMapName(mapName);
		}

		public boolean isAckCreated() {
			return isAckCreated;
		}
	}
