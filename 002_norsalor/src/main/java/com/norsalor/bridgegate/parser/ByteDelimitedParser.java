package com.norsalor.bridgegate.parser;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.Relation;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses one record held as raw bytes, splitting it into the template's fields by a byte-level
 * delimiter so multi-byte encodings keep their field boundaries.
 */
class ByteDelimitedParser extends FixedLengthParser
{
	@Override
	protected void parseRecord(com.norsalor.bridgegate.Record record, Object oRecord, Relation relation) throws BridgeGateParseException
	{
		byte[] bRecord = (byte[]) oRecord;
		// The running byte count grows by the full record length before any field is parsed, even
		// if a field later fails.
		setByteCount(getByteCount() + bRecord.length);

		int byteLen = bRecord.length;
		int csvLen = 0;

		int begin = 0;
		Field field = null;
		boolean endOfRec = false;

		//get the field delimiter
		String delimiter = record.getDelimiter();
		if (delimiter == null || delimiter.length() == 0)
		{
			// An empty or missing record delimiter falls back to the template header DELIMITER
			// entry.
			delimiter = (String) getTranslatorInfo().getTemplateHeader().get("DELIMITER");
			if (delimiter == null || delimiter.length() == 0)
			{
				delimiter = "";
				// With no delimiter at all, csvLen equals the record length, so the first
				// non-constant field takes everything from begin to the end of the record.
				csvLen = byteLen;
			}
		}
		// Delimiter length is taken in bytes from the default charset, so a multi-byte delimiter
		// advances begin by its full byte width.
		int delimiterLen = delimiter.getBytes().length;
		byte[] deimBytes = delimiter.getBytes();

		//loop through the record and process the data inside of it as instructed by
		//the template
		Iterator fmItr = record.getFieldList().iterator();
		while (fmItr.hasNext())
		{
			field = (Field) fmItr.next();
			//get the field type for comparisons
			String fieldType = field.getFieldType();

			//decode the value using the correct specification character encoding
			setupDecoder(field);

			boolean fieldQuoted = false;

			//find out if this a quote character delimited field, if so look to the next
			//quote for the end of the field.
			if (begin > -1 && begin < byteLen && byteLen > 0)
			{
				// Only leading whitespace is skipped when looking for an opening quote; any other
				// character means the field is unquoted and begin stays where it was.
				for (int i = begin; i < byteLen; i++)
				{
					char c = (char) bRecord[i];
					if (c == '\"')
					{
						fieldQuoted = true;
						begin = i;
						break;
					}
					else if (!Character.isWhitespace(c))
						break;
				}
			}
			else
				endOfRec = true;

			int end = -1;
			try
			{
				/* if its a quoted field find the ending quote. To avoid unicode problems
				 * the record from the opening quote on is decoded and a regular expression used to find the end
				 * of the field; its charcter offset positions are converted back to byte offset positions.
				 */
				if (fieldQuoted && !endOfRec)
				{
					// The closing pattern is a quote, optional whitespace and the literal
					// delimiter, so a quote not followed by the delimiter does not end the field.
					Pattern pat = getClosingQuotedPattern(delimiter);
					ByteBuffer recByteBuffer = ByteBuffer.wrap(bRecord, begin, byteLen - begin);
					String rest = getDecoder().decode(recByteBuffer).toString();
					Matcher matcher = pat.matcher(rest);
					if (matcher.find())
					{
						end = begin + rest.substring(0, matcher.start()).getBytes(getDecoder().charset()).length;
						// For quoted fields the delimiter length becomes the width of the whole
						// match, so begin skips the closing quote, any spaces and the delimiter
						// together.
						delimiterLen = rest.substring(matcher.start(), matcher.end()).getBytes(getDecoder().charset()).length;
					}
					else
						end = -1;
				}
				else if (!endOfRec)
					end = indexOf(bRecord, deimBytes, begin);

				String value = null;
				
				// Field types are compared by reference with ==, so this branch relies on the type
				// string being the same interned constant.
				if (fieldType == "CONSTANT")
					value = field.getValue();

				//we may need to load the entire buffer even if no delimiter or setEndOfRecord is found
				else if (!endOfRec && begin > -1 && begin < byteLen)
				{
					// A missing delimiter gives end == -1; when csvLen is 0 that fails this test
					// and the field takes the rest of the record.
					if (end >= csvLen)
					{
						ByteBuffer fieldBytes = wrapBytes(begin, end, bRecord);
						value = getDecoder().decode(fieldBytes).toString();
						checkKanjiOnly(bRecord[begin], field, getInboundEncoding()); 
						begin = end + delimiterLen;
					}
					else
					{
						ByteBuffer fieldBytes = wrapBytes(begin, byteLen, bRecord);
						value = getDecoder().decode(fieldBytes).toString();
						checkKanjiOnly(bRecord[begin], field, getInboundEncoding());
						// With end == -1 and csvLen == 0, begin becomes -1, which marks the end of
						// the record for the following fields.
						begin = end + csvLen;
					}
				}

				//restore the closing quote unless the output is un-csv
				if (fieldQuoted && !this.getTranslator().getTranslatorInfo().isUncsv())
					value = value + "\"";
				
				value = processParsedValue(record.getRecordType(), field, value, relation.getRelationMap(), 0);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				String msg = "";
				if (e.getMessage() != null && e.getMessage().length() > 0)
					msg = e.getMessage();
				// Parse errors are reported per field and the loop goes on, so one bad field does
				// not stop the rest of the record.
				getWfSession().getStatusContainer(getWfItemId()).addTranslationError(LocalizedText.encodeKey("ERR_READ_PARSE_DATA_") + (msg));
			}
		}
	}

	/**
	 * A non-unicode version of the indexOf function. Finds the beginning of byte[] delimiter
	 * within the bRecord byte[].
	 */
	private int indexOf(byte[] bRecord, byte[] delimiter, int startPosition)
	{
		// Returns -1 when the delimiter is not found at or after startPosition.
		int index = -1;

		for (int i = startPosition; i < bRecord.length; i++)
		{
			boolean delimiterFound = false;
			// Each delimiter byte j is compared with the record byte at position i + j.
			for (int j = 0; j < delimiter.length; j++)
			{
				if (i + j >= bRecord.length || bRecord[i + j] != delimiter[j])
				{
					delimiterFound = false;
					break;
				}
				else
					// all delimiter characters are separately matched
					delimiterFound = true;
			}
			if (delimiterFound)
			{
				index = i;
				break;
			}
		}
		return index;
	}

	private String lastDelim;
	private Pattern lastPattern;

	private Pattern getClosingQuotedPattern(String delimiter)
	{
		// Keeps only the last compiled pattern so that repeated calls with the same delimiter do
		// not recompile it.
		if (lastDelim != null && lastDelim.equals(delimiter))
			return lastPattern;

		String regEx = "\\\"\\s*\\Q" + delimiter + "\\E";
		lastPattern = Pattern.compile(regEx);
		return lastPattern;
	}
}
