/*
 * Splits HL7 text records into template fields and pulls single field values out of records for
 * condition checks, taking delimiters from the template header and from any MSH segment seen.
 * parseRecord walks the record's template items in order, reading each plain field up to the field
 * delimiter and breaking field groups down by the repetition delimiter, the group separator and,
 * for nested groups, the subcomponent delimiter, handing every value to processField. When a
 * record's header ends in MSH, processDelimiters reads the five characters after the segment name,
 * overwrites the matching template-header entries, reports each change as a status message and
 * stores the set in the workflow session under a numbered MSHn key. Other records are tagged with
 * the newest set's key, so the order in which records reach processDelimiters decides which set
 * each segment uses.
 */
package com.norsalor.bridgegate.parser;

import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.DataHandlerBase;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.Relation;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.bridgegate.workflow.StatusContainer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The HL7 parser for the translator service. Delimiters are taken from the
 * MSH segment of the data when present.
 */
public class HL7Parser extends MultiDelimitedParser {

	/**
	 * A one-character string holding a backslash.
	 */
	private static String ESCAPE = "\\";

	/**
	 * Parse an HL7 record.
	 */
	@Override
	protected void parseRecord(com.norsalor.bridgegate.Record record, Object recordObject,
			Relation relation) throws BridgeGateParseException
    {
		ArrayList fieldMapList = new ArrayList();
		Field field = null;
		FieldGroup fieldGroup = null;

		if (record.getFieldList() != null) {
			fieldMapList.addAll(record.getFieldList());
		}
		if (record.getField() != null) {
			// Inserted at index 0 so the record's own field is consumed before the items of its
			// field list.
			fieldMapList.add(0, record.getField());
		}

		// The returned length is what getValue is given when reading subcomponents of nested
		// groups further down.
		int subDelLength = loadMultiDelimiters();

		String aRecord = (String) recordObject;
        String groupSeparator = (String) getTranslatorInfo().getTemplateHeader().get("GROUP_SEPARATOR");
        int grpDelLength = 0;
        if (groupSeparator != null) grpDelLength = groupSeparator.length();
        // A trailing group separator is cut off so it is not read as an extra empty component; the
        // byte count uses this trimmed length, before any delimiter is appended below.
        if (groupSeparator != null && aRecord.endsWith(groupSeparator)) {
        	aRecord = aRecord.substring(0, aRecord.length() - groupSeparator.length());
        }
		int aRecordLength = aRecord.length();
		setByteCount(getByteCount() + aRecordLength);
		
		try {
			// 1. fix string data to fieldData
			String valueStr = null;
			StringBuilder value = null;

			String delimiter = getFieldDelimiter(record);
			int csvLen = getCsvLen(aRecord.length(), delimiter);
			int delimiterLen = getDelimiterLen(delimiter);
			// Appending the delimiter gives the last field a terminator to end on; with an empty
			// delimiter endsWith is always true, so nothing is added.
			if (!aRecord.endsWith(delimiter)) {
				aRecord = aRecord + delimiter;
				aRecordLength++;
			}
			int begin = 0;
			// Set after a value ending in MSH so the next template field receives the field
			// delimiter itself as its value.
			boolean fieldSeparator = false;
			for (Iterator fmItr = fieldMapList.iterator(); fmItr.hasNext();)
            {
				TemplateItem templateItem = (TemplateItem) fmItr.next();
				int end = -1;
				if (templateItem instanceof Field)
                {
					field = (Field) templateItem;
					fieldGroup = null;
				}
				else if (templateItem instanceof FieldGroup)
                {
					fieldGroup = (FieldGroup) templateItem;
					if (fieldGroup.getFieldList() != null) // a field group with no child fields is not split up
					{
						// Finds the end of the whole group field on the main delimiter; begin is
						// not moved here, so the common step after this block reads the same text
						// again and advances past it.
						end = getFieldEndPosition(aRecord, begin, delimiter, null);
						if (end < begin) { // this is because some fields in the
											// previous row missed
							return;
						}
						String subRecordFull = aRecord.substring(begin, end);
						String[] split = new String[1];
						split[0] = subRecordFull;
						if (fieldGroup.isRepeatingField()) {
							// The backslash prefix makes a one-character delimiter that is a regex
							// metacharacter, such as ^, split literally; each repetition is then
							// parsed from its own position 0.
							split = subRecordFull.split("\\" + this.getRepetitionDelimiter());
						}
						for (int cnt = 0; cnt < split.length; cnt++) {
							String subRecord = split[cnt];
							int subBegin = 0;
							int aSubRecordLength = subRecord.length();
							int subEnd = aSubRecordLength;
							// Counts child fields from 1 within each repetition and restarts for
							// the next one; non-repeating groups pass 0 instead.
							int seqIndex = 1;
							for (Iterator fgItr = fieldGroup.getFieldList().iterator(); fgItr.hasNext();)
	                        {
								Object subItem = fgItr.next();
								if (subItem instanceof Field) {
									field = (Field) subItem;
									// Each child field's end is found with the group separator as
									// its delimiter, and getValue returns the position where the
									// next child starts.
									subEnd = getFieldEndPosition(subRecord, subBegin, groupSeparator, delimiter);
									value = new StringBuilder();
									subBegin = getValue(subBegin, subEnd, subRecord, csvLen, value, grpDelLength);
									// 2. fix value to DWItem
									String val = value.toString();
									processField(val, field, relation, record.getRecordType(), groupSeparator, getEscapeChar(), (fieldGroup.isRepeatingField() ? seqIndex++ : 0));
								}
								else if (subItem instanceof FieldGroup)
	                            { // when there are field groups under file groups
									FieldGroup fieldSubGroup = (FieldGroup) subItem;
									String fgType;
									Relation parentRelation = relation;
									if (fieldSubGroup.getFieldList() == null) // field group with no child fields. Might be used for data transfer
									{
										continue;
									}
									// Becomes true once a group separator comes before the next
									// subcomponent delimiter; the sub-group's remaining fields
									// then get empty values and subBegin stops moving.
									boolean endOfSubFGData = false;
									int subSeqIndex = 1;
									for (Iterator fg2Itr = fieldSubGroup.getFieldList().iterator(); fg2Itr.hasNext();)
	                                {
										field = (Field) fg2Itr.next();
										// Relations are keyed by the outer group's record type:
										// the last relation in that list is reused, or a new one
										// is created, linked to the parent and added, so later
										// fields find and reuse it.
										fgType = fieldGroup.getRecordType();
										Relation subParentRelation = null;
										ArrayList subRelationList = (ArrayList) parentRelation.getRelationMap().get(fgType);
										if (subRelationList != null && subRelationList.size() > 0)
	                                    {
											subParentRelation = (Relation) subRelationList.get(subRelationList.size() - 1);
										}
										else
	                                    {
											subRelationList = new ArrayList();
											parentRelation.put(fgType, subRelationList);
											subParentRelation = new Relation();
											subParentRelation.setType(fieldGroup.getRecordType());
											subParentRelation.setParentRelation(parentRelation);
											subRelationList.add(subParentRelation);
										}
										value = new StringBuilder();
										if (!endOfSubFGData)
	                                    {
											subEnd = subRecord.length();
											// If getSubcompDelimiter is null, indexOf throws
											// before subEnd changes, the exception is printed and
											// subEnd stays at the end of the sub-record.
											try {
												subEnd = subRecord.indexOf(this.getSubcompDelimiter(), subBegin);
												if (groupSeparator != null) {
													int outerend = subRecord.indexOf(groupSeparator, subBegin);
													// The group separator wins when it comes first: with
													// & and ^, in "A&B^C" from 0 the & at 1 is nearer
													// than ^ at 3, so A is read; from 2 there is no &,
													// so ^ at 3 ends B and sets endOfSubFGData.
													if (outerend != -1 && (subEnd == -1 || outerend < subEnd)) {
														subEnd = outerend;
														endOfSubFGData = true;
													}
												}
												if (subEnd == -1) {
													subEnd = subRecord.length();
												}
											}
	                                        catch (Exception e) {
												e.printStackTrace();
											}
											if (subBegin < subEnd)
	                                        {
												subBegin = getValue(subBegin, subEnd, subRecord, csvLen, value, subDelLength);
											}
	                                        else if (subBegin == subEnd && subBegin < subRecord.length())
	                                        {
												subBegin++;
											}
										} // end if not end of sub fg data
										// 2. fix value to DWItem
										String val = value.toString();
										// Unlike direct child fields, which got the group
										// separator, nested fields get the repetition delimiter
										// and go to the sub-group relation.
										processField(val, field, subParentRelation, record.getRecordType(), this.getRepetitionDelimiter(), getEscapeChar(), (fieldSubGroup.isRepeatingField() ? subSeqIndex++
	                                            : 0));
									}
								}
							}
						}
					}
					// Clearing field sends the group's text through the common step below with a
					// null field, which moves begin on to the next field.
					field = null;
					fieldGroup = null;
				}

				// 1. parse field size
				if (begin <= -1 || begin >= aRecordLength || aRecordLength <= 0)
                {
					// Template items beyond the data, or an empty record, still reach
					// processField, with an empty value and sequence 0.
					processField("", field, relation, record.getRecordType(), getRepetitionDelimiter(), getEscapeChar(), 0);
					continue;
				}
				// For "MSH|^~\&|APP" the first item reads MSH and sets the flag, the second gets
				// "|" without moving begin, and the third reads "^~\&".
				if (fieldSeparator)
                {
					value = new StringBuilder();
					value.append(delimiter);
					fieldSeparator = false;
				}
                else
                {
					end = getFieldEndPosition(aRecord, begin, delimiter, null);
					// 2. parse field value
					value = new StringBuilder();
					begin = getValue(begin, end, aRecord, csvLen, value, delimiterLen);
					// The test ignores case and matches any value that ends in MSH.
					if (value != null && value.toString().toUpperCase().endsWith("MSH"))
                    {
						fieldSeparator = true;
					}
				}
				// 3. fix value to DWItem
				valueStr = value.toString();
				processField(valueStr, field, relation, record.getRecordType(), getRepetitionDelimiter(), getEscapeChar(), 0);
			}
		}
        catch (Exception e)
        {
			// Any failure is wrapped: with all three delimiters known it carries the cause and an
			// empty message; otherwise it reports a missing required delimiter by localized key
			// and drops the cause.
			if (getRepetitionDelimiter() != null && getSubcompDelimiter() != null && groupSeparator != null)
            {
				e.printStackTrace();
				throw new BridgeGateParseException("", e);
			}
            else
            {
				throw new BridgeGateParseException(LocalizedText.encodeKey("WRN_REQUIRE_DEL_DOES_NOT_EXIST"));
			}
		}
	}

	/**
	 * Parse input stream record and get a specified field data.
	 * 
	 * @param condition
	 *            , Condition, the condition to use to parse input stream data
	 * @return String
	 */
	@Override
	public String getFieldDataFromRecord(String aRecord, String workflowItemId, Condition condition, String fieldDelim)
    {
		// An MSH record supplies its own delimiters before the lookup, so the extraction below
		// uses them, and a delimiter set is added to the session on each such call.
		if (aRecord != null && aRecord.toUpperCase().startsWith("MSH")){
			processHL7Delimiters(aRecord);
		}
		String field = null;
		String fieldOutLineLevel = condition.getFieldOutlineLevel();
		// An outline level that is absent, empty, the text null or 0 means a field directly on the
		// record; anything else is a dotted path into groups.
		if (fieldOutLineLevel == null || fieldOutLineLevel.isEmpty() || fieldOutLineLevel.equalsIgnoreCase("null") || fieldOutLineLevel.equalsIgnoreCase("0"))
        {
			field = parseFlatFieldFromRecord(aRecord, workflowItemId, condition, fieldDelim);
		}
        else
        {
			Integer[] fieldsOutline = parseFieldsOutline(condition);
			field = parseMultiLeveledFieldGroup(aRecord, condition, fieldsOutline);
		}
		return field;
	}

	/**
	 * Parse the condition data to retrieve the Multilevel fields outline.
	 */
	protected Integer[] parseFieldsOutline(Condition condition)
    {
		// "3.2" with field number 1 gives [3, 2, 1]: the outline levels in order, then the field
		// number last; a non-numeric level throws NumberFormatException.
		String fieldOutline = condition.getFieldOutlineLevel();
		String[] fieldOutlineLevels = fieldOutline.split("\\.");
		Integer[] results = new Integer[fieldOutlineLevels.length + 1];
		results[results.length - 1] = condition.getFieldNum();
		int i = 0;
		for (String outline : fieldOutlineLevels)
        {
			results[i++] = Integer.parseInt(outline);
		}
		return results;
	}

	/**
	 * Parse the Multilevel field group to retrieve the proper field.
	 */
	@SuppressWarnings("unchecked")
	protected String parseMultiLeveledFieldGroup(String aRecord, Condition condition, Integer[] fieldOutlineLevels)
    {
		// Each level is split on the next delimiter in turn, field delimiter, group separator,
		// then subcomponent delimiter, so three levels is the most the array allows. For
		// "PID|1||123^^^H" and [4, 1], level one gives "123^^^H" and level two gives "123"; the
		// segment name counts as field 1.
		int currentDelimiter = 0;
		String[] delimiters = new String[3];
		String token = aRecord;

		Map<String, Object> templateHeader = getTranslatorInfo().getTemplateHeader();
		
		delimiters[0] = (String) templateHeader.get("DELIMITER");
		delimiters[1] = (String) templateHeader.get("GROUP_SEPARATOR");
		delimiters[2] = (String) templateHeader.get("SUBCOMPONENT_DELIMITER");

		for (Integer fieldNumber : fieldOutlineLevels)
        {
			token = getNthDelimitedField(token, TextUtil.escapeRegex(delimiters[currentDelimiter++]), fieldNumber.intValue());
		}
		return token;
	}

    /**
     * Retrieve the token that is in the corresponding field number of a record.
     * 
     * @param record
     * @param delimiter
     * @param fieldNumber
     */
    protected String getNthDelimitedField(String record, String delimiter, int fieldNumber) {
        // fieldNumber is 1-based and delimiter is a regex. Empty input or a number out of range
        // yields ""; a record made only of delimiters splits to nothing and comes back unchanged.
        // split drops trailing empty fields, so asking for one of those also returns "".
        if (record == null || record.isEmpty()) {
            return "";
        }

        String[] split;
        split = record.split(delimiter);
        if (split.length == 0) {
            return record;
        }
        if (fieldNumber <= 0 || fieldNumber - 1 >= split.length) {
            return "";
        }
        return split[fieldNumber - 1];
    }

    /**
     * The record's own delimiter wins over the template header's; with neither set the result is
     * the empty string, never null, and the name TAB becomes a tab character.
     */
    @Override
    protected String getFieldDelimiter(com.norsalor.bridgegate.Record record) {

		String delimiter = record.getDelimiter();
		if (delimiter == null || delimiter.length() == 0) {
			delimiter = (String) getTranslatorInfo().getTemplateHeader().get("DELIMITER");
			if (delimiter == null || delimiter.length() == 0) {
				delimiter = "";
			}
		}
		if (delimiter.equals("TAB")) {
			delimiter = "\t";
		}
		return delimiter;
	}

	/**
	 * csvLen stays 0 for an ordinary delimiter and is 1 for the name TAB. With no delimiter
	 * passed, the header's DELIMITER is consulted, and csvLen becomes the record length only when
	 * that is empty too.
	 */
	@Override
	protected int getCsvLen(int aRecordLength, String delimiter) {

		int csvLen = 0;
		// Sometimes delimiter may not be set for the Record.
		if (delimiter == null || delimiter.length() == 0) {
			delimiter = (String) getTranslatorInfo().getTemplateHeader().get(
					"DELIMITER");
			if (delimiter == null || delimiter.length() == 0) {
				csvLen = aRecordLength;
			}
		}
		if (delimiter.equals("TAB")) {
			csvLen = 1;
		}
		return csvLen;
	}

	/**
	 * The length consumed per field delimiter; the name TAB counts as the single tab it stands
	 * for, not three characters.
	 */
	protected int getDelimiterLen(String delimiter) {
		int csvLen;
		csvLen = delimiter.length();
		if (delimiter.equals("TAB")) {
			csvLen = 1;
		}
		return csvLen;
	}



	/**
	 * Process the HL7 MSH line delimiters. Save the delimiters into a map and attach
	 * the map to a key that is stored in a Relation object. The delimiter set can then be retrieved when parsing
	 * subsequent fields.  Report any overrides to the status window.
	 * @param aRecord
	 */
	protected void processHL7Delimiters(String aRecord)
    {
		// Called without a relation, so a delimiter set is stored in the session but no relation
		// is tagged with its key.
		processHL7Delimiters(aRecord, null);
	}

    
    /**
     * Marking the template found and switching off condition-template checks happens first, even
     * for records too short to read. Delimiters are read by position: for MSH at 0, delim starts
     * at 4 and the five substrings take indexes 3 to 7, so "MSH|^~\&|" gives |, ^, ~, \ and &. A
     * record of four to seven characters throws inside the try and is reported as an HL7 header
     * error.
     */
    private void processHL7Delimiters(String aRecord, Relation relation)
    {
		getTranslator().setCheckCondTemplates(false);
		getTranslator().getTranslatorInfo().setTemplateFound(true);
		/*
		 * The delimiters directly follow the segment name, e.g. MSH|^~\&|...
		 */
		int delim = aRecord.indexOf("MSH") + 4;
		if (aRecord.length() >= delim){
            StatusContainer sc = getWfSession().getStatusContainer(getWfItemId());
            try{
        
                String del = aRecord.substring(delim -1, delim++);
                String grpSep = aRecord.substring(delim -1, delim++);
                String repSep = aRecord.substring(delim -1, delim++);
                String escapeChar = aRecord.substring(delim -1, delim++);
                String compSep = aRecord.substring(delim -1, delim++);
                
                Map<String, String> delimSet = new ConcurrentHashMap<String, String>();
                
                delimSet.put("LINEDELIMITER", getTranslator().getTranslatorInfo().getLineDelimiter());
                delimSet.put("DELIMITER", del);
                delimSet.put("GROUP_SEPARATOR", grpSep);
                delimSet.put("REPETITION_DELIMITER", repSep);
                delimSet.put("ESCAPE_CHARACTER", escapeChar);
                delimSet.put("SUBCOMPONENT_DELIMITER", compSep);

                // Keys count up from the current number of sets: with two stored the new one is
                // MSH3, the same key processDelimiters later gives to non-MSH records.
                String setID = "MSH" + (getWfSession().getDelimiterSets().size() + 1);
                getWfSession().getDelimiterSets().put(setID,  delimSet);
        
                if (relation != null){
                    relation.setDelimiterSetID(setID);
                }
                
                // Find and report any delimiter overrides
                if (!del.equals(getTranslator().getTranslatorInfo().getTemplateHeader().get("DELIMITER"))){
                    DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("MSG_DEL_OVERRIDE"));
                    dt.setNextPlaceHolder(LocalizedText.getLocalizedString("LBL_FLD_DELIM") + ": "
                        + getTranslator().getTranslatorInfo().getTemplateHeader().get("DELIMITER") + " ");
                    dt.setNextPlaceHolder(del);
                    sc.addStatusMessage(dt.getText());
                    getTranslator().getTranslatorInfo().getTemplateHeader().put("DELIMITER", del);
                }
                if (!grpSep.equals(getTranslator().getTranslatorInfo().getTemplateHeader().get("GROUP_SEPARATOR"))){
                    DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("MSG_DEL_OVERRIDE"));
                    dt.setNextPlaceHolder(LocalizedText.getLocalizedString("LBL_COMP_DELIM") + " "
                        + getTranslator().getTranslatorInfo().getTemplateHeader().get("GROUP_SEPARATOR") + " ");
                    dt.setNextPlaceHolder(grpSep);
                    sc.addStatusMessage(dt.getText());
                    getTranslator().getTranslatorInfo().getTemplateHeader().put("GROUP_SEPARATOR", grpSep);
                }
                if (!repSep.equals(getTranslator().getTranslatorInfo().getTemplateHeader().get("REPETITION_DELIMITER"))){
                    DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("MSG_DEL_OVERRIDE"));
                    dt.setNextPlaceHolder(LocalizedText.getLocalizedString("LBL_REPEAT_DELIM") + " "
                        + getTranslator().getTranslatorInfo().getTemplateHeader().get("REPETITION_DELIMITER") + " ");
                    dt.setNextPlaceHolder(repSep);
                    sc.addStatusMessage(dt.getText());
                    getTranslator().getTranslatorInfo().getTemplateHeader().put("REPETITION_DELIMITER", repSep);
                }
                if (!escapeChar.equals(getTranslator().getTranslatorInfo().getTemplateHeader().get("ESCAPE_CHARACTER"))){
                    DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("MSG_DEL_OVERRIDE"));
                    dt.setNextPlaceHolder(LocalizedText.getLocalizedString("LBL_ESCAPE_DELIM") + " "
                        + getTranslator().getTranslatorInfo().getTemplateHeader().get("ESCAPE_CHARACTER") + " ");
                    dt.setNextPlaceHolder(escapeChar);
                    sc.addStatusMessage(dt.getText());
                    getTranslator().getTranslatorInfo().getTemplateHeader().put("ESCAPE_CHARACTER", escapeChar);
                }
                if (!compSep.equals(getTranslator().getTranslatorInfo().getTemplateHeader().get("SUBCOMPONENT_DELIMITER"))){
                    DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("MSG_DEL_OVERRIDE"));
                    dt.setNextPlaceHolder(LocalizedText.getLocalizedString("LBL_SUB_COMP_DELIM") + " "
                        + getTranslator().getTranslatorInfo().getTemplateHeader().get("SUBCOMPONENT_DELIMITER") + " ");
                    dt.setNextPlaceHolder(compSep);
                    sc.addStatusMessage(dt.getText());
                    getTranslator().getTranslatorInfo().getTemplateHeader().put("SUBCOMPONENT_DELIMITER", compSep);
                }
        
        
                // The header, now holding any overrides, is passed with the status container to
                // saveDelimitersToSession.
                DataHandlerBase.saveDelimitersToSession(sc, getTranslator().getTranslatorInfo().getTemplateHeader());
            }
            catch (Exception e){
            
                // Failures are recorded as translation errors on the status container rather than
                // thrown.
                sc.addTranslationError(LocalizedText.encodeKey("ERR_HL7_HEADER"));
            }
        }
    }


    /**
     * Hands the record back unchanged; only its relation is tagged. An MSH header creates a fresh
     * delimiter set, while any other segment gets MSH plus the current count, which is the newest
     * set's key, or MSH0 before any exists.
     */
    @Override
    protected String processDelimiters(String aRecord, Relation relation){
        
        if (aRecord != null){
			String header = getRecordHeader(aRecord);
            if (header.toUpperCase().endsWith("MSH")){
                processHL7Delimiters(aRecord, relation);
            }
			else{
				relation.setDelimiterSetID("MSH" + getWfSession().getDelimiterSets().size());
			}
        }
        return aRecord;
        
    }



}
