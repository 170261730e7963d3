package com.norsalor.bridgegate.validator.edi;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.NoDataRelation;
import com.norsalor.bridgegate.Relation;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.data.Tuple2;
import com.norsalor.bridgegate.db.validation.EDICodeSetDictionary;
import com.norsalor.bridgegate.db.validation.EDIErrorCode;
import com.norsalor.bridgegate.db.validation.EDIErrorLevel;
import com.norsalor.bridgegate.domain.audit.EDIErrorObject;
import com.norsalor.bridgegate.function.Function0;
import com.norsalor.bridgegate.parser.EDIParser;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Represents a parsed inbound EDI segment: its record definition, the
 * relation holding its parsed data, and the segment and loop ids used when
 * reporting errors found while processing the segment.
 *
 */
public class SegmentInfo extends Info implements Iterable<ElementInfo> {
	
	private final com.norsalor.bridgegate.Record record;	
	/**
	 * Held as an Option so a segment copied by withoutRelation can carry no relation; getRelation
	 * then returns null.
	 */
	private final Option<Relation> relation;
	private final Option<String> segmentID;
	private final Option<String> loopID;
	/**
	 * Keyed by child record; a null record is a valid key since HashMap allows it.
	 */
	private final Map<com.norsalor.bridgegate.Record, List<SegmentInfo>>  childCount = new HashMap<com.norsalor.bridgegate.Record, List<SegmentInfo>>();
	// Counter maintained through incrementSize().
	private int size = 0;
	
	public com.norsalor.bridgegate.Record getRecord() {
        return record;
    }
	
	public Relation getRelation() {
		return relation.getOrElse((Relation) null);
	}
    
    private static Function<com.norsalor.bridgegate.Record, Option<String>> getSegmentIdFromRecord = new Function<com.norsalor.bridgegate.Record, Option<String>>() {
        @Override
        public Option<String> apply(com.norsalor.bridgegate.Record input) {
            return Option.of(input.getSegmentId());
        }
    };
    
    private static Function<com.norsalor.bridgegate.Record, Option<String>> getLoopIdFromRecord = new Function<com.norsalor.bridgegate.Record, Option<String>>() {
        @Override
        public Option<String> apply(com.norsalor.bridgegate.Record input) {
            return Option.of(input.getLoopId());
        }
    };
    
    private static Function<Relation, String> getSegmentIdFromRelation = new Function<Relation, String>() {
        @Override
        public String apply(Relation input) {
            return (String) input.get(EDIParser.UNKNOWN_SEGMENT);
        }
    };
    
	/**
	 * Creates the information for an inbound EDI segment. The segment id is
	 * taken from the record, or from the relation when there is no record.
	 * 
	 * @param segmentNumber
	 * @param record
	 * @param relation
	 * @param codeDict
	 * @param lastFuncGrp
	 * @param lastTransSetCtrlNum
	 * @param groupDelimiter
	 * @param repetitionDelimiter
	 */
	public SegmentInfo(int segmentNumber, 
	        com.norsalor.bridgegate.Record record, 
	        Relation relation, 
	        EDICodeSetDictionary codeDict, 
            String lastFuncGrp, 
            String lastTransSetCtrlNum, 
            String groupDelimiter, 
            String repetitionDelimiter) {
		super(codeDict, lastFuncGrp, lastTransSetCtrlNum, segmentNumber, groupDelimiter, repetitionDelimiter);
		this.record = record;
		this.relation = Option.<Relation>of(relation);
		// The segment id comes from the record when one exists, else from the relation's
		// unknown-segment entry, so unrecognized segments still report an id.
		this.segmentID = (Option) Option.of(record).some(getSegmentIdFromRecord).none(new Function0<Option<String>>() {
            @Override
            public Option<String> apply() {
                return Option.of(relation).map(getSegmentIdFromRelation);
            }
        });
		// No record means no loop id, and errors then carry only the segment id.
		this.loopID = Option.of(record).<String>flatMap(getLoopIdFromRecord);
	}
	
	/**
	 * Returns a copy of this {@link SegmentInfo} instance without its relation.
	 */
	public SegmentInfo withoutRelation() {
		// The segment number, code dictionary, control numbers and delimiters are kept; only the
		// relation is dropped.
		return new SegmentInfo(getSegmentCount(), record, null, getCodeDict(), getLastFuncGrpCtrlNum(), getLastTransSetCtrlNum(), getGroupDelimiter(), getRepetitionDelimiter());
	}

    @Override
    public EDIErrorObject createEDIError(EDIErrorCode code, EDIErrorLevel level) {
	    EDIErrorObject err = super.createEDIError(code, level);
	    // Segment and loop ids are set only for segment and element level errors, and the loop id
	    // only when a segment id exists.
	    if(level == EDIErrorLevel.SEGMENT || level == EDIErrorLevel.ELEMENT) {
    		for(String id: segmentID) {
    			err.setSegId(id);
    			for(String lid: loopID) {
    			    err.setLoopId(lid);
    			}
    		}
	    }
	    return err;
	}
	
	/**
	 * Returns an iterator that can be used to traverse all of the elements 
	 * in this segment.
	 * 
	 * @return an iterator that can be used to traverse all of the elements 
     * in this segment.
	 */
	@Override
	public Iterator<ElementInfo> iterator() {
		return new ElementInfoIterator(getRelation(), this);
	}
	
	/**
	 * Returns the {@link ElementInfo} object that corresponds to the element
	 * in this segment associated with the given field name.
	 * 
	 * @param elementName the name of the field
	 * @return the {@link ElementInfo} object that corresponds to the element
     * in this segment associated with the given field name.
	 */
	public ElementInfo getElement(String elementName) {
		ElementInfo element = null;
		
		Tuple2<TemplateItem, Integer> item = getRecord().getElementWithFieldName(elementName);
		TemplateItem child = item.getFirst();
		// Unknown names map to the parser's default field.
		if(child == null) {
			child = EDIParser.DEFAULT_FIELD;
		}
		
        int elementFieldNumber = item.getSecond();
		if(child instanceof Field) {
			Field f = (Field) child;
			// Calls on a segment without a relation fail here with a NullPointerException, which
			// getElement(int) catches.
			Object data = getRelation().get(elementName);
			if(f.isRepeatingField()) {
				@SuppressWarnings("unchecked")
                List<String> values = (List<String>) data;
				// Only the first value is exposed; the repetition is 1 when there is more than one
				// value, else 0.
				element = new SimpleElementInfo(this, values.get(0), values.size() > 1 ? 1 : 0, elementFieldNumber, f);
			}
			else {
				element = new SimpleElementInfo(this, (String) data, 0, elementFieldNumber, f);
			}
		}
		else if(child instanceof FieldGroup) {
			FieldGroup fg = (FieldGroup) child;
			
			if(fg.isRepeatingField()) {
				List<Relation> subRelations;
				Object instances = getRelation().get(fg.getRecordType());
				// An absent or no-data group still produces an element, backed by the no-data
				// relation, so callers get a composite rather than null.
				if(instances == null || instances instanceof NoDataRelation) {
				    subRelations = ImmutableList.<Relation>of(NoDataRelation.getInstance());
				}
				else {
				    if(instances instanceof Relation) {
				        subRelations = ImmutableList.of((Relation) instances);
				    }
				    else {
				        subRelations =  (List<Relation>) getRelation().get(fg.getRecordType());
				    }
				}
				// The repetition is 1 whenever any instance exists, and only the first instance
				// backs the element.
				element = new CompositeElementInfo(this,subRelations.size() > 0 ? 1 : 0, elementFieldNumber, fg, subRelations.get(0), fg);
			}
			else {				
                Object value = getRelation().get(fg.getRecordType());
                Relation subRelation;
                if(value instanceof Relation) {
                    subRelation = (Relation) value;
                }
                else {
                    // A non-repeating group stored as a list uses its first entry.
                    subRelation = ((List<Relation>) value).get(0);
                }
				
				element = new CompositeElementInfo(this, 0, elementFieldNumber, fg, subRelation, fg);
			}
				
		}
		return element;
	}
	
	/**
	 * Returns the corresponding {@link ElementInfo} object that corresponds to 
	 * the given field in this segment.
	 * 
	 * @param fieldNumber the field number
	 * @return the corresponding {@link ElementInfo} object that corresponds to 
     * the given field in this segment.
	 */
	public ElementInfo getElement(int fieldNumber) {
		ElementInfo element = null;
		try {
		    // Out-of-range field numbers return null instead of throwing.
		    if(getRecord().getFieldList().size() > fieldNumber) {
		        TemplateItem item = getRecord().getFieldList().get(fieldNumber);
		        if(item instanceof Field) {
		            element = getElement(((Field) item).getMapName());
		        }
		        else if(item instanceof FieldGroup) {
		            element = getElement(((FieldGroup) item).getRecordType());
		        }
		    }
		} catch(NullPointerException npe) {
			Log.debug(getClass(), "Null found looking for field " + fieldNumber, npe);
        } catch(NoSuchElementException nsee) {
            Log.debug(getClass(), "No element exists for field " + fieldNumber, nsee);
        } catch(IndexOutOfBoundsException oobe) {
            Log.debug(getClass(), "No element exists for field " + fieldNumber, oobe);
        }
		return element;
	}
	
	/**
	 * Returns the corresponding data at the given element location
	 * 
	 * @param fieldNumber the field number for the data
	 * @return the corresponding data at the given element location
	 */
	public String getDataSafe(int fieldNumber) {
		ElementInfo element = getElement(fieldNumber);
		if(element != null) {
			// Null data from the element is replaced by an empty string, so this method never
			// returns null.
			return GeneralUtil.getOrElse(element.getData(), "");
		}
		return "";
	}
	
	public void registerChild(SegmentInfo child) {
		List<SegmentInfo> children = GeneralUtil.getOrElse(childCount.get(child.getRecord()), new ArrayList<SegmentInfo>());
		// If the loop does not occur more than once, keep only the latest child.
		if(child.getRecord() != null && !child.getRecord().isAnyOfRecordRulesMaxLoopsGreaterThanZero())
			children = new ArrayList<SegmentInfo>();
		children.add(child);
		childCount.put(child.getRecord(), children);
	}
	
	public int getChildCount(com.norsalor.bridgegate.Record child) {
		return getChildren(child).size();
	}
	
	public List<SegmentInfo> getChildren(com.norsalor.bridgegate.Record child) {
		// An unknown record gives a fresh empty list; adding to it does not register children.
		return GeneralUtil.getOrElse(childCount.get(child), new ArrayList<SegmentInfo>());
	}
	
	public void incrementSize() {
		size++;
	}
	
	public int getSize() {
		return size;
	}

	@Override
    public String toString() {
        return "SegmentInfo [segmentID=" + segmentID + ", loopID=" + loopID + ", segmentPos=" + getSegmentCount() + "]";
    }
	
}
