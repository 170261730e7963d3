/*
 * Parses a record of name and value pairs taken from the template header's begin and end
 * delimiters: each value sits between them, and its name is the text before the begin delimiter.
 * Pairs are gathered into a map keyed by trimmed, upper-cased name. Each template field then looks
 * up its map name, also upper-cased, and passes the value, or null when absent, to
 * processParsedValue.
 */
package com.norsalor.bridgegate.parser;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.Relation;

import java.util.HashMap;
import java.util.Iterator;

class NVPParser extends Parser {
	
	@Override
	protected void parseRecord(
			com.norsalor.bridgegate.Record record, Object oRecord, Relation relation)
			throws BridgeGateParseException {
	     String aRecord = (String)oRecord;
	        setByteCount(getByteCount() + aRecord.length());
	        int begin = 0;
	        int pos = 0;
	        int end = aRecord.length();

	        String valBeginDelimiter = (String)getTranslatorInfo().getTemplateHeader().get("VAL_BEGIN_DELIMITER");
	        String valEndDelimiter = (String)getTranslatorInfo().getTemplateHeader().get("VAL_END_DELIMITER");

	        HashMap parsedVals = new HashMap();

	        // With begin "=[" and end "]", the text "name=[Bob] age=[7]" yields NAME=Bob, then
	        // AGE=7 from " age" at offsets 10 to 14. Parsing stops when no further begin delimiter
	        // is found, and the cursor resumes one character past each end delimiter.
	        while (pos <= aRecord.length()) {
	            String key = null;
	            begin = aRecord.indexOf(valBeginDelimiter, begin);
	            end = aRecord.indexOf(valEndDelimiter, begin + valBeginDelimiter.length());

	            // A value with no end delimiter runs to the end of the record.
	            if (end == -1 && begin > -1) {
	                end = aRecord.length();
	            }

	            if ( begin == -1 || end == -1) {
	                break;
	            }

	            // A begin delimiter at offset 0 has no name before it, so that value is read but
	            // not stored.
	            if (begin > 0) {
	                key = aRecord.substring(pos, begin);
	            }

	            String value = null;
	            if (end > 0) {
	                value = aRecord.substring(begin + valBeginDelimiter.length(), end);
	                begin = end + 1;
	                pos = begin;
	            }

	            if (key != null) {
	                // When a name appears more than once, its last value wins.
	                parsedVals.put(key.trim().toUpperCase(), value);
	            }
	        }

	        // for each field in the input record process the record
	        Field field = null;
	        String value = null;
	        for(Iterator fmItr = record.getFieldList().iterator(); fmItr.hasNext();) {
	            field = (Field)fmItr.next();
	            String mapName = field.getMapName().toUpperCase();
	            value = null;
	            if (parsedVals.containsKey(mapName)) {
	                value = (String)parsedVals.get(mapName);
	            }

	            value = processParsedValue(record.getRecordType(), field, value, relation.getRelationMap(), 0);
	        }
	}

}
