package com.norsalor.bridgegate.parser;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.Relation;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.datatypes.EDIDataType;

import java.util.Iterator;
import java.util.List;

/**
 * Parses delimited text records, including nested field groups that use their own separators.
 */
class DelimitedParser extends Parser
{
	@Override
	protected void parseRecord(com.norsalor.bridgegate.Record record, Object oRecord, Relation relation) throws BridgeGateParseException
	{
		String aRecord = (String) oRecord;
		List<TemplateItem> fieldMapList = record.getFieldList();
		boolean groupSeparatorFound = false;
		
		//check to see if we need a node separator
		String groupSeparator = (String) getTranslatorInfo().getTemplateHeader().get("GROUP_SEPARATOR");
		int grpDelLength = 0;
		if (groupSeparator != null)
			grpDelLength = groupSeparator.length();

		// Handle the 'filetype' delimited EDI
		if (grpDelLength > 0 && aRecord.endsWith(groupSeparator) )
        {
            aRecord = aRecord.substring(0, aRecord.length() - grpDelLength);
            groupSeparatorFound = true;
        }

		aRecord = stripRecordDelimiter(aRecord);
		int aRecordLength = aRecord.length();
		setByteCount(getByteCount() + aRecordLength);

		String delimiter = getFieldDelimiter(record);
		// Only an empty delimiter or a tab gives a nonzero csvLen; an empty delimiter makes the
		// first field span the whole record.
		int csvLen = getCsvLen(aRecord.length(), delimiter);

		int delimiterLen = delimiter.length();

		int startPosition = 0;
		Field field = null;
		FieldGroup fieldGroup = null;
		boolean endOfRec = false;
		StringBuilder valueSB = new StringBuilder();

		Iterator<TemplateItem> fmItr = fieldMapList.iterator();
		while (fmItr.hasNext())
		{
			Object o = fmItr.next();
			int end = -1;

			//check to see if this is a field group
			if (o instanceof Field)
			{
				field = (Field) o;
				fieldGroup = null;
				field.setFieldNumber(calculateFieldNumber(field));
			}
			else if (o instanceof FieldGroup)
			{
				StringBuilder tmpValueSB = new StringBuilder();
				fieldGroup = (FieldGroup) o;
				fieldGroup.setFieldNumber(calculateFieldNumber(fieldGroup));
				
				
				/*
				 * This portion is use for simple nodal delimited files
				
				 * This part of the parser is only used if the data is nodal.
				 * This portion is used for cases where there is a group level
				 * delimiter as well as level specific field delimiters, such
				 * as = and @.  Example component=NUM023401@LOPE-D9. In this
				 * example If the node level delimiter is / then the field
				 * conversion set for the node conversion would be 1 where
				 * field 1 is set to use the @ delimiter and field 2 has the
				 * = as the field delimiter. 
				*/
				if (fieldGroup.getFieldList() != null && startPosition != -1)
				{
					// A field group first takes its whole slice up to the next record delimiter,
					// then splits that slice by the group separator.
					end = getFieldEndPosition(aRecord, startPosition, delimiter, null);

					String subRecord = "";
					if (startPosition < aRecord.length())
					{
						subRecord = aRecord.substring(startPosition, end);
					} 
					else
					{
						subRecord = "";
					}

					// startPosition moves past the group slice and its delimiter, whether or not
					// the slice was empty.
					startPosition = end + delimiterLen;

					int subBegin = 0; 
					int aSubRecordLength = subRecord.length();
					int subEnd = aSubRecordLength;  //set the end the end of the string

					if (subRecord.length() > 0 )
					{
						Iterator<TemplateItem> fgItr = fieldGroup.getFieldList().iterator();
						while (fgItr.hasNext())
						{
							Object oSub = fgItr.next();

							if (oSub instanceof Field)
							{
								field = (Field) oSub;
								field.setFieldNumber(calculateFieldNumber(field));
								fieldGroup = null;
								subEnd = getFieldEndPosition(subRecord, subBegin, groupSeparator, null);
								valueSB = new StringBuilder();
								
								subBegin = getValue(subBegin, subEnd, subRecord, csvLen, valueSB, grpDelLength);
								field.setValue(valueSB.toString());
								processField(valueSB.toString(), field, relation, record.getRecordType(), groupSeparator, null, 0);
							}
							else if (oSub instanceof FieldGroup)
							{
								FieldGroup fieldSubGroup = (FieldGroup)oSub;
								fieldSubGroup.setFieldNumber(calculateFieldNumber(fieldSubGroup));
								
								if (fieldSubGroup.getFieldList() != null ) {

									Iterator<TemplateItem> fg2Itr = fieldSubGroup.getFieldList().iterator();

									while (fg2Itr.hasNext())
									{
										subEnd = getFieldEndPosition(subRecord, subBegin, null, null);

										// A missing sub-delimiter means the field runs to the end
										// of the sub-record.
										if (subEnd == -1)
											subEnd = subRecord.length();
										valueSB = new StringBuilder();
										field = (Field) fg2Itr.next();
										if (subBegin < subEnd)
										{
											subBegin = getValue(subBegin, subEnd, subRecord, csvLen, valueSB, 0);
										}
										processField(valueSB.toString(), field, relation, record.getRecordType(), null, null, 0);
									}
								}
							}
							
							if ( valueSB.length() > 0)
							{
								tmpValueSB.append(valueSB.toString());
							}

						}
					}

				}
				// Field is cleared so the outer value step below skips the group itself.
				field = null;
				tmpValueSB = null;
			}

			if (startPosition <= -1 || startPosition >= aRecordLength || aRecordLength <= 0){
				endOfRec=true;
			}

			if (!endOfRec){
				end = aRecord.indexOf(delimiter, startPosition);
			}

			if (field != null)
			{
				String value = null;

				if (field.getFieldType() == "CONSTANT"){
					value = field.getValue();
				}
				else if (!endOfRec)
				{
					if (startPosition > -1 && startPosition < aRecordLength)
					{
						// When end is -1 and csvLen is 0, the field takes the rest of the record
						// and startPosition becomes -1, which ends the record.
						if (end >= csvLen)
						{
							value = aRecord.substring(startPosition, end);
							startPosition = end + delimiterLen;

						}
						else
						{
							value = aRecord.substring(startPosition, aRecordLength);
							startPosition = (end == -1) ? -1 : end + csvLen;
						}
					}
				}
				else 
				{
                    // We need a check to see if  NL is the last but one entry in a EDI format and has no data following it. We will get here only if EOLN is
                    // not at start of the line and is not preceded with one or more delimiters. For example note DELIMITER|tab|WIDE NEW-LINE| below .
                    //      | PO9|0000836834-PACK|~DELIMITER|CRLF|WIDE NEW LINE| DEFAULT VAL|
                    //      | N1|ST|ADG~N2AA|~|
                    //      | PO9|0000836582-PACK|~DELIMITER|CRLF|WIDE NEW LINE| DEFAULT VAL|
		            if ( getDataType() != null && (getDataType().isEDI() || getDataType() instanceof EDIDataType) && 
		            		record.getSegmentId() != null && record.getSegmentId().equals("ISA") && 
		            		groupSeparatorFound)
		            {
		            	// For an EDI ISA segment that ended in the group separator, a field past
		            	// the end of the record gets the separator itself as its value.
		            	value = groupSeparator; 
		            }
				}
				
				value = processParsedValue(record.getRecordType(), field, value, relation.getRelationMap(), 0);
				field.setValue(value);
			}
		}
	}

	protected int getCsvLen (int aRecordLength, String delimiter)
	{
		int csvLen = 0;

		if (delimiter == null || delimiter.length() == 0)
		{
			// With no delimiter, csvLen equals the record length, so any found end position is
			// below it and the rest-of-record branch is used.
			csvLen = aRecordLength;
		}
		else
		{
			if (delimiter.equals("\t"))
				csvLen = 1;
		}
		return csvLen;
	}

	/**
	 * Returns the field's position number within its parent record.
	 */
	private int calculateFieldNumber(Field f)
	{
		List<TemplateItem> fList = null;
		
		if (f.getParentRecord() != null)
			fList = f.getParentRecord().getFieldList();
		
		return getObjectPosition(fList, f, f.isInFieldGroup());
	}
	
	private int calculateFieldNumber(FieldGroup fg)
	{
		List<TemplateItem> fList = null;
		
		if (fg.getParentRecord() != null)
			fList = fg.getParentRecord().getFieldList();
		
		return getObjectPosition(fList, fg, false);
	}
	
	/** 
	 * Calculates the position of an element (starting with 0)
	 * 
	 * @param inFieldGroup - controls counting up Field and FieldGroups, 
	 *   a field group should not increment the counter, but fields inside 
	 *   a field group should.
	 */
	private int getObjectPosition(List<TemplateItem> fList, Object o, boolean inFieldGroup)
	{
		// Counts Field and FieldGroup items up to and including o, so the first item gives 1
		// before the adjustment below.
		int position = 0;
		
		if (fList != null)
		{
			Iterator<TemplateItem> fListIter = fList.iterator();
			
			while (fListIter.hasNext())
			{
				TemplateItem fListObj = fListIter.next();
		
				if (fListObj instanceof Field || fListObj instanceof FieldGroup)
					position++;
		
				if (fListObj == o)
					break;
			}
	
			//positions start at 0 unless the item is inside a field group
			if (!inFieldGroup)
				position--;
	
			return position;
		}
		// With no parent list the position is 0.
		return position;
	}
}
