/*
 * Parses NCPDP records into a tree of Relation objects. Fixed-length records are handed to a
 * FixedLengthParser. Delimited ones are split into tokens by NCPDPRecordParser, and each token is
 * resolved to a template Field. processNCPDPRecord then puts that field's value in the relation
 * for the record level that owns it, recursing and creating child relations as it descends into
 * nested field groups. addValueToRelation decides whether a value becomes a repeating child,
 * starts a new group instance, or lands in the current map. The getFieldFrom methods pull one
 * field's text for a condition, either by 1-based character columns or by counting delimiters.
 */
package com.norsalor.bridgegate.parser;

import com.norsalor.bridgegate.BridgeGateException;
import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.Relation;
import com.norsalor.bridgegate.datatypes.DataType;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.IWorkflowItem;
import com.norsalor.util.log.Log;

import gnu.trove.map.hash.THashMap;

import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.Stack;

@SuppressWarnings({ "rawtypes", "unchecked", "cast", "unused" })
class NCPDPParser extends DelimitedParser {

	@Override
	protected void parseRecord(com.norsalor.bridgegate.Record record, Object oRecord, Relation relation) throws BridgeGateParseException {

		// Fixed-length records skip the token logic entirely. The helper parser shares this
		// parser's translator, workflow session and item id, so its output and errors go to the
		// same place.
		if (record.isFixedLength()) {
			Parser fixedParser = new FixedLengthParser();
			fixedParser.setTranslator(this.getTranslator());
			fixedParser.setWfSession(this.getWfSession());
			fixedParser.setWfItemId(this.getWfItemId());
			fixedParser.setDataType(DataType.getDataType("FIXED_LENGTH"));
			fixedParser.parseRecord(record, oRecord, relation);
		} else {
			// The delimiter read here may be null or a name such as TAB; parseNCPDPRecordNew
			// normalizes it.
			String delimiter = (String)getTranslatorInfo().getTemplateHeader().get("DELIMITER");
			parseNCPDPRecordNew(oRecord, delimiter, relation, record);
		}

	}
	
	// Stores one field's value and returns the relation that later fields of the same level must
	// use. The returned relation differs from the one passed in only when a field group instance
	// is restarted.
	private Relation addValueToRelation(com.norsalor.bridgegate.Record record, Relation relation, Field field, String value) throws BridgeGateException {
		
		String id = field.getMapName();
		
		// A repeating field gets its own Relation per occurrence, typed with the map name and
		// appended to a list held under that name, so three occurrences leave a list of three.
		if (field.isRepeatingField() ) { 
			THashMap tempHM = new THashMap();
			processParsedValue(record.getRecordType(), field, value, tempHM, 0);
			ArrayList recordList = (ArrayList) relation.getRelationMap().get(id);
			if (recordList == null) {
				recordList = new ArrayList(1);
			}
			Relation repeatRelation = new Relation(tempHM);
			repeatRelation.setType(id);
			repeatRelation.setFromRepeatingField(true);
			recordList.add(repeatRelation);
			
			synchronized(relation.getRelationMap()) {
				relation.getRelationMap().put(id, recordList);
			}
			
		} 
		else if (field.isInFieldGroup()) {
			THashMap tempHM = new THashMap();
			processParsedValue(record.getRecordType(), field, value, tempHM, 0);
			// A group field whose map name is already present in this relation means a new
			// occurrence of the group has begun. A fresh sibling relation is appended to the list
			// kept under the record type in the parent relation, and this value and the ones after
			// it go there.
			if (relation.get(id) != null ) {
				Relation parent = relation.getParentRelation();
				String parentId= record.getRecordType();
				ArrayList groupRelList = (ArrayList)parent.get(parentId);
				relation = new Relation();
				relation.setType(parentId);
				relation.setParentRelation(parent);
				groupRelList.add(relation);
			}
			synchronized(relation.getRelationMap()) {
				relation.getRelationMap().putAll(tempHM);
			}	

		} else {
			// Plain fields are written straight into the current relation's map.
			String parentId= record.getRecordType();
			processParsedValue(parentId, field, value, relation.getRelationMap(), 0);

		}
		
		return relation;
	}
	
	// Adds one more child relation, typed with the record's name and linked back to its parent, to
	// that name's list under the parent. Each call adds a new instance, so entering the same group
	// twice yields two entries.
	private Relation addNewLevelToRelation(Relation parentRelation, com.norsalor.bridgegate.Record nextLevel) {
		ArrayList<Relation> relList = getRelationList(parentRelation, nextLevel);
		
		Relation groupRel = new Relation();
		String id = nextLevel.getName();
		groupRel.setType(id);
		groupRel.setParentRelation(parentRelation);
		relList.add(groupRel);
		
		return groupRel;
	}

	private ArrayList<Relation> getRelationList(Relation parentRelation, com.norsalor.bridgegate.Record nextLevel) {
		
		String recordId = nextLevel.getName();
		
		// The list is created on first use and is keyed by the record name.
		if (parentRelation.get(recordId) == null) {
			ArrayList<Relation> relList = new ArrayList<Relation>();
			parentRelation.put(recordId, relList);
		}
		
		return (ArrayList<Relation>)parentRelation.get(recordId);
	}
	

	
	public boolean isNCPDPRepeatingFGCountField(Field field) {

        // A count field sits in a non-repeating group of exactly two items whose
        // second item is a repeating field group.
        boolean isCountField = false;
        if(field == null) {
            throw new IllegalArgumentException("Field cannot be null");
        }

        try {
            if(field.isInFieldGroup()) {
                com.norsalor.bridgegate.Record parent = field.getParentRecord();
                // The result depends only on the parent's shape, not on where the field sits in
                // it. A null or missing item along the way yields false instead of an exception.
                if(!parent.isRepeatingField() && parent.getFieldList().size() == 2 && parent.getFieldList().get(1) instanceof FieldGroup) {
                    FieldGroup fg = (FieldGroup)parent.getFieldList().get(1);
                    isCountField = fg.isRepeatingField();
                }
            }
        } catch(IndexOutOfBoundsException e) {
            isCountField = false;
        } catch(NullPointerException e) {
            isCountField = false;
        }
        return isCountField;
    }
	
	// Returns the chain of records between the field and parent, excluding parent, with the
	// outermost on top. For a field in group B inside group A inside record R, B is pushed and
	// then A, so pop gives A. Records are compared by identity, and a chain that runs out before
	// reaching parent yields null.
	public Stack<com.norsalor.bridgegate.Record> getFieldLineage(Field f, com.norsalor.bridgegate.Record parent) {
		
		Stack<com.norsalor.bridgegate.Record> lineage = new Stack<com.norsalor.bridgegate.Record>();
		
		com.norsalor.bridgegate.Record ptr = f.getParentRecord();
		try {
			while (ptr != parent) {
				lineage.push(ptr);
				ptr = ptr.getParentRecord();
			}
		} catch (NullPointerException npe) {
			lineage = null;
		}
		
		return lineage;
	}
	
	private void verifyNotNull(Object obj, String description) {
		if (obj == null) {
			throw new IllegalArgumentException(description + " may not be null");
		}
	}
	
	private String stripGroupSeparator(Object oRecord) {
		String aRecord = (String)oRecord;
        String groupSeparator = (String)getTranslatorInfo().getTemplateHeader().get("GROUP_SEPARATOR");
        if (groupSeparator != null && aRecord.endsWith(groupSeparator)) {
            aRecord = aRecord.substring(0, aRecord.length() - groupSeparator.length());
        }
        return aRecord;
	}
	
	// A null or empty delimiter falls back to the header value under delimiterType, then to an
	// empty string. The names TAB, CRLF, CR and LF become their control characters, so CRLF
	// becomes CR followed by LF; any other value passes through unchanged.
	private String normalizeDelimiter(String delimiter, String delimiterType) {
		if (delimiter == null || delimiter.length() == 0) {
			delimiter = (String)getTranslatorInfo().getTemplateHeader().get(delimiterType);
			if(delimiter == null || delimiter.length() == 0) {
				delimiter = "";
			}
		}
		if (delimiter.equals("TAB")) {
			delimiter = "\t";
		} else if (delimiter.equals("CRLF")) {
			delimiter = "\r\n";
		} else if (delimiter.equals("CR")) {
			delimiter = "\r";
		} else if (delimiter.equals("LF")) {
			delimiter = "\n";
		}
		return delimiter;
	}
	
	 public void parseNCPDPRecordNew(Object oRecord, String delimiter, 
			 						 Relation parentRelation, com.norsalor.bridgegate.Record record) {
	            
     	verifyNotNull(parentRelation, "Parent Relation");
     	verifyNotNull(oRecord, "Record data");
     	verifyNotNull(record, "Record to parse");
        
        // The trailing group separator is removed before splitting so it cannot end up in the last
        // token.
        String aRecord = stripGroupSeparator(oRecord);
        delimiter = normalizeDelimiter(delimiter, "DELIMITER");
                            
        NCPDPRecordParser recordParser = new NCPDPRecordParser();
        recordParser.setData(aRecord);
        recordParser.setDelimiter(delimiter);
        recordParser.setParentRecord(record);
        recordParser.parseRecord();
        
        Field field = null;
        
        // The same record may be processed several times for one Field, since
        // the Field's location in the template has to be looked up
        while(recordParser.hasMoreElements()) {
        	try {
        		// getNextField either returns a field or throws, so each attempt takes exactly one
        		// token.
        		while (field == null) {
        			field = recordParser.getNextField();
        		}
        		
        		field = processNCPDPRecord(record, field, parentRelation, recordParser);        		
        		field = null;   // reset Field so we can process it again with the next NCPDPRecord
	        } catch (BridgeGateException e) {
	        	// An unknown field id has already been removed from the token queue, so after it
	        	// is recorded as skipped data the loop moves on to the next token.
	        	if (recordParser.getCurrentValue() != null &&
						recordParser.getCurrentValue().length() > 0) {
					getWfSession().getStatusContainer(getWfItemId()).
					addTranslationError(LocalizedText.encodeKey("SKIPED_DATA_")
							+ recordParser.getCurrentValue());
				}
	        } catch (NoSuchElementException nse) {
	        	// do nothing
	        }
        }

    }
	
	
	 // Consumes fields while they belong to record or to groups below it. A field owned directly
	 // by record is stored, then the next token is read. A field owned by a nested group gets a
	 // new relation level for the outermost group on its path, and the method recurses into it.
	 // The recursion returns the first field it cannot place, which this level then tries in turn.
	 // A field outside record's subtree goes back to the caller. Consumption ends with
	 // NoSuchElementException when the tokens run out.
	 private Field processNCPDPRecord(com.norsalor.bridgegate.Record record, Field field, Relation parentRelation,
			 		NCPDPRecordParser recordParser) throws BridgeGateException {
		 
		 verifyNotNull(field, "Field");
		 
		 try {
			 while(field != null) {
				 if (field.getParentRecord().equals(record) ) {
					 // parentRelation is replaced by the returned relation so that fields after a
					 // restarted group instance go into the new one.
					 parentRelation = addValueToRelation(record, parentRelation, field, field.getValue());
					 field = recordParser.getNextField();
				 } else {					 
					 Stack<com.norsalor.bridgegate.Record> lineage = getFieldLineage(field, record);
					 if (lineage == null) {
						 return field;
					 }
					 com.norsalor.bridgegate.Record fieldGroup = lineage.pop();
					 // Each entry into a nested group creates a new instance of that group's
					 // relation, including re-entry after a field from elsewhere.
					 Relation nextRelation = addNewLevelToRelation(parentRelation, fieldGroup);
					 field = processNCPDPRecord(fieldGroup, field, nextRelation, recordParser);
				 }
			 }
		 } catch (NoSuchElementException nsee) {
			 throw nsee;
		 } catch (BridgeGateException e) {
			 throw e;
		 }

		 return field;
	 }

	 
	
	// Uses the condition's 1-based field number and the field's 1-based begin and end columns,
	// with end inclusive: begin 3 and end 5 give substring(2, 5), the third to fifth characters.
	// Any failure, such as a record too short, is logged at debug level and yields null; the
	// delimiter is not used.
	public String getFieldFromFixedLength(String aRecord, String delimiter,
                                              com.norsalor.bridgegate.Record record, Condition condition) {
		String data = null;
		try {
			Field f = (Field)record.getFieldList().get(condition.getFieldNum() - 1);
			int begin = f.getBegin() - 1; // one based index so move it back
			// one
			data = aRecord.substring(begin, f.getEnd());
		} catch (Exception e) {
			Log.debug(getClass(),
					"Could not get data for record " + aRecord);
		}
		return data;
	}
	
	// Counts delimiters to reach the condition's field number. For "A|BC|D" with delimiter "|",
	// field 2 stops with last at 1 and index at 4, so begin 2 and end 4 give "BC". Field 3 finds
	// no further delimiter, so end -1 becomes the record length and gives "D". Field 4 never
	// reaches a count of 4 and yields null, as do field numbers below 1 and a null record or
	// delimiter.
	private String getFieldFromNCPDP(String aRecord, String delimiter, com.norsalor.bridgegate.Record conditionRecord, Condition condition) {
		String data = null;
		if (condition.getFieldNum() > 0) {
			int begin = 0;
			int end = 0;
			int index = 0;
			int last = 0;
			int count = 0;
			boolean firstTime = true;
			if (aRecord != null && delimiter != null) {
				int arecLn = aRecord.length();
				IWorkflowItem wfItem = null;
				if (getWfSession() != null) {
					wfItem = getWfSession().getWfItemById(getWfItemId());
				}
				while (index < arecLn && count < condition.getFieldNum() && index > -1) {
					last = index;
					if (!firstTime) {
						index = aRecord.indexOf(delimiter, last + 1);
					} else {
						index = aRecord.indexOf(delimiter);
						// report a configuration error that the delimiter specified does not match
						if (wfItem != null && index == -1) {
							DynamicText dt = new DynamicText(LocalizedText
									.getLocalizedString("ERR_UNABLE_TO_FIND_DEL"));
							dt.setNextPlaceHolder(delimiter);
							getWfSession().appendTranslationErrorMessage(dt.getText(), getWfItemId());
						}
						firstTime = false;
					}
					count++;
				}
			} else {
				index = -1;
			}
			
			// The first field begins at 0; a later one begins after the delimiter found before it,
			// even when that delimiter is at 0.
			if (count > 1) {
				begin = last + 1;
			}
			
			end = index;
			if (count >= condition.getFieldNum() && aRecord.length() >= end && begin > -1) {
				if (end < 0) {
					end = aRecord.length();
				}
				data = aRecord.substring(begin, end);				
			}
		}
		return data;
	}

	
	/**
	 * Only handles 'Delimited' and 'Fixed Length'.
	 */
	@Override
	protected String getFieldDataFromRecord(String aRecord, String wfItemId,
			Condition condition, String delimiter) {
		String data = null;
		// The condition's record type is looked up under the translator's last record; with no
		// last record there is nothing to search, and null is returned.
		com.norsalor.bridgegate.Record lastRecord = getTranslator().getLastRecord();
		if (lastRecord != null) {
			com.norsalor.bridgegate.Record conditionRecord = lastRecord.getRecordByType(condition.getRecordType());
			if (conditionRecord.isFixedLength()) {
				data = getFieldFromFixedLength(aRecord, delimiter, conditionRecord, condition); 
			} else {
				data = getFieldFromNCPDP(aRecord, delimiter, conditionRecord, condition);
			}
		}
        
		return data;
	}
	
	
	
}
