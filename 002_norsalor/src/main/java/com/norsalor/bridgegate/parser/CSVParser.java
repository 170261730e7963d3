package com.norsalor.bridgegate.parser;

import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.Relation;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.log.Log;

import java.util.Iterator;

/**
 * Parses one character record in CSV style, handling quoted fields, doubled quotes and whitespace
 * before the delimiter.
 */
class CSVParser extends Parser
{
	@Override
	protected void parseRecord(com.norsalor.bridgegate.Record record, Object oRecord, Relation relation) throws BridgeGateParseException
	{
		String aRecord = (String) oRecord;
		int aRecordLength = aRecord.length();
		String delimiter = record.getDelimiter();
		// The byte count here is taken from the character length, not the encoded byte length.
		setByteCount(getByteCount() + aRecordLength);

		//handle special delimiter case for EXCEL records
		if (getDataType().isEXCEL())
			delimiter = ",";

		//get the field delimiter
		if (delimiter == null || delimiter.length() == 0)
			delimiter = (String) getTranslatorInfo().getTemplateHeader().get("DELIMITER");

		String newDelimiter = delimiter;
		int delimiterLen = delimiter.length();
		int csvLen = 0;

		if (getDataType().isCSV() || getDataType().isEXCEL())
		{
			csvLen = 1;
			delimiterLen = delimiter.length();
		}
		else
		{
			// The literal word TAB in a template stands for a tab character.
			if (delimiter.equals("TAB"))
			{
				csvLen = 1;
				delimiter = "\t";
				delimiterLen = 1;
			}
		}

		int begin = 0;
		Field field = null;
		int recordPos = 0;
		int endField = 0;
		boolean endFound = false;
		boolean endOfRec = false;

		//end of the current field, carried from the delimiter scan to the value extraction
		int end = 0;
		//loop through the record and process the data inside of it as instructed by
		//the template
		Iterator fmItr = record.getFieldList().iterator();
		while (fmItr.hasNext())
		{
			field = (Field) fmItr.next();
			String value = null;
			//get the field type for comparisons
			String fieldType = field.getFieldType();
			newDelimiter = delimiter;
			// Each field starts scanning where the previous field's delimiter ended.
			begin = recordPos;
			//find out if this a quote character delimited field, if so look to the next
			//quote for the end of the field.

			if (begin > -1 && recordPos < aRecordLength && aRecordLength > 0)
			{
				endFound = false;

				boolean quotedField = false;
				//scan to the beginning of the text
				for (int i = begin; i < aRecordLength; i++)
				{
					char c = aRecord.charAt(i);
					if (c == '\"')
					{
						quotedField = true;
						// For a quoted field the scan starts after the opening quote, while begin
						// stays on the quote so the extracted value keeps it.
						recordPos = i + 1;
						begin = i;
						break;
					}
					else if (!Character.isWhitespace(c))
					{
						break;
					}
				}

				//search for the ending quote and comma
				boolean checkForDelim = false;
				int rollbackCount = 0;

				while (endFound == false && recordPos < aRecordLength)
				{
					char c = aRecord.charAt(recordPos);
					if (c == '\"')
					{
						recordPos++;
						if (recordPos < aRecordLength)
							c = aRecord.charAt(recordPos);

						// A doubled quote is an escaped quote; it only counts as a possible field
						// end if the delimiter comes right after the pair.
						if (c == '\"')
						{
							if (recordPos + 1 < aRecordLength && delimiter.charAt(0) == aRecord.charAt(recordPos + 1))
								checkForDelim = true;
						}
						else
						{
							if (!quotedField)
							{
								StringBuffer errStr = new StringBuffer(LocalizedText.encodeKey("ERR_IN_DATA_NOT_MATCH_TEM_REC_") + "\n" + aRecord);
								Log.debug(getClass(), errStr);
								Log.debug(getClass(), "Single doublequote found in record at position "
										+ recordPos
										+ ". Check the output for this record. It may be off by one field. \n Record="
										+ aRecord);
							}
							checkForDelim = true;
						}
					}

					int endQuotePos = -1;
					// An unquoted field checks every position for the delimiter, while a quoted
					// field checks only after a closing quote.
					if (checkForDelim || !quotedField)
					{
						// if a quoted field remember the end of the
						// quoted section as a possible field end
						if (quotedField)
							endQuotePos = recordPos;

						// Spaces and tabs between a closing quote and the delimiter are skipped.
						while (c == ' ' || c == '\t')
						{
							recordPos++;
							if (recordPos < aRecordLength)
								c = aRecord.charAt(recordPos);
							else if (recordPos >= aRecordLength)
								break;
						}

						//check all the characters in the delimiter string to see if they exist
						endFound = true;
						// Every delimiter character must be matched in turn; the first mismatch
						// means this position is not a field end.
						for (int delimPos = 0; delimPos < delimiterLen; delimPos++)
						{
							if (recordPos + delimPos < aRecordLength && aRecord.charAt(recordPos + delimPos) == delimiter.charAt(delimPos))
							{
								// if not a quoted field use recordpos, otherwise use
								// the end of the quoted section
								if (endQuotePos == -1)
									endField = recordPos;
								else
									endField = endQuotePos;
								 
								if (delimPos == delimiterLen - 1)
									recordPos += delimiterLen;
							}
							else
							{
								endFound = false;
								checkForDelim = false;
								// A failed match after a quote steps back one position so the
								// quote can be tried again, up to 10 times per field.
								if (quotedField && rollbackCount<10)
								{
									//backup one position from this failure to the offending
									//quote so we can try the match again, rollback count limits
									//rollback to 10 to avoid potential performance problems with
									//some files
									recordPos--;
									rollbackCount++;
								}
								break;
							}
						}
					}
					//advance one character and try again
					if (!endFound)
						recordPos++;
				}

				if (endFound)
				{
					// verify the end is after the beginning, if it did not find a closing
					// quote and the whole line is quoted, the pointer has moved back twice
					if (endField >= begin)
						end = endField;
					else
					{
						end = recordPos;
						Log.debug(getClass(), "parser.parsecsvrecord line 443");
					}
				}
				else
					end = -1;
			}
			else
				endOfRec = true;

			if (fieldType == "CONSTANT")
				value = field.getValue();
			else if (!endOfRec && begin > -1 && begin < aRecordLength)
			{
				if (end >= 0)
				{
					// if a failure scanning for the end of quoted field, set end to end of string
					if (end < begin)
						end = aRecordLength;

					value = aRecord.substring(begin, end);
					delimiterLen = newDelimiter.length();
					begin = end + delimiterLen;

				}
				else
				{
					value = aRecord.substring(begin, aRecordLength);

					// A missing delimiter is reported only when the field starts at position 0,
					// meaning no delimiter was found anywhere in the record.
					if (begin == 0)
					{
						DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("ERR_UNABLE_TO_FIND_FIELD_DEL"));
						dt.setNextPlaceHolder(delimiter);
						dt.setNextPlaceHolder(getRecordNumber() + "");

						getWfSession().getStatusContainer(getWfItemId()).addTranslationError(new BridgeGateException(dt.getText()));
					}

					begin = end + csvLen;
				}
			}

			value = processParsedValue(record.getRecordType(), field, value, relation.getRelationMap(), null, 0);
		}
	}
}
