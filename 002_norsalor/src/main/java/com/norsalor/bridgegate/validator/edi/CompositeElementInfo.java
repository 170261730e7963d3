package com.norsalor.bridgegate.validator.edi;

import com.google.common.collect.ImmutableList;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.NoDataRelation;
import com.norsalor.bridgegate.Relation;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.data.Tuple2;
import com.norsalor.bridgegate.db.validation.EDIErrorCode;
import com.norsalor.bridgegate.db.validation.EDIErrorLevel;
import com.norsalor.bridgegate.domain.audit.EDIErrorObject;
import com.norsalor.bridgegate.parser.EDIParser;
import com.norsalor.bridgegate.util.TextUtil;

import java.util.Iterator;
import java.util.List;

/**
 * Used to store information about elements derived from {@link FieldGroup}.
 * This could include component elements and simple composites.
 *
 */
public class CompositeElementInfo extends ElementInfo implements Iterable<ComponentElementInfo> {

    /**
     * The field group serves both as the element's definition and, passed in as the record, as the
     * template for its components.
     */
    private final FieldGroup fieldGroup;
    private final Relation relation;
    private final com.norsalor.bridgegate.Record record;
    private final SegmentInfo parent;
    
    public CompositeElementInfo(SegmentInfo segment, int repetition, int fieldNumber, 
            FieldGroup fieldGroup, Relation relation, com.norsalor.bridgegate.Record record) {
        // Element data is null here and built on first call to getData from the relation.
        super(segment, null, repetition, fieldNumber);
        parent = segment;
        this.fieldGroup = fieldGroup;
        this.relation = relation;
        this.record = record;
    }
    
    /**
     * Returns the {@link FieldGroup} that backs this composite element.
     * 
     * @return the {@link FieldGroup} that backs this composite element
     */
    public FieldGroup getFieldGroup() {
        return fieldGroup;
    }
    
    /**
     * Returns the {@link Relation} that represents the data in the element.
     * 
     * @return the {@link Relation} that represents the data in the element
     */
    public Relation getRelation() {
        return relation;
    }
    
    public com.norsalor.bridgegate.Record getRecord() {
    	return record;
    }

    @Override
    public EDIErrorObject createEDIError(EDIErrorCode code, EDIErrorLevel level) {
        EDIErrorObject err = super.createEDIError(code, level);
        // The first repetition is not numbered; only later repetitions of a repeating group report
        // their index.
        if(getFieldGroup().isRepeatingField() && getRepetition() > 0) {
            err.setRepetitionNum(Integer.toString(getRepetition()));
        }
        err.setElementId(getFieldGroup().getElementId());
        return err;
    }
    
    @Override
    public String getData() {
        // The joined data is built once and cached; later calls return the same string even if the
        // relation changes.
        if(data == null) {
            data = rebuildInboundData(getRelation(), getGroupDelimiter());
        }
        return data;
    }
    
    /**
     * Rebuilds the inbound data represented by this composite or component
     * element by joining all of the {@link Field} instances in the parsed record
     * of the given relation with their respective values using the specified
     * delimiter. Values of repeating fields are joined with the repetition delimiter.
     *  
     * @param rel The relation holding the values
     * @param delimiter The delimiter to separate fields
     * @return The initial data for the composite/component
     */
    protected String rebuildInboundData(Relation rel, String delimiter) {
        // A missing relation or the shared no-data relation yields an empty string rather than
        // null.
        if(rel == null || rel == NoDataRelation.getInstance()) {
            return "";
        }
        
        final com.norsalor.bridgegate.Record record = rel.getParsedRelationRecord();
        final ImmutableList.Builder<String> builder = ImmutableList.builder();
    	
        if(record != null) {
	    	for(TemplateItem fieldOrFieldGroup: record.getFieldList()) {
	    		
		    	// Only plain fields are joined; nested field groups in the record contribute
		    	// nothing.
		    	if(fieldOrFieldGroup instanceof Field ) {
		    		
		    		Field f = (Field) fieldOrFieldGroup; 
		    		
		    		if(f.isRepeatingField()) {
		    			@SuppressWarnings("unchecked")
	    				List<String> values = (List<String>) rel.getRelationMap().get(f.getMapName());
		    			// A repeating field's values are joined with the repetition delimiter
		    			// before the group delimiter is applied.
		    			builder.add(TextUtil.join(values, getRepetitionDelimiter()));
		    		}
		    		else {
		    			builder.add((String) rel.getRelationMap().get(f.getMapName()));
		    		}
		
		    	}
	    	}
        }
    	
        // Trailing delimiters are trimmed, so empty trailing components leave no separators
        // behind.
        return TextUtil.trimFromEnd(TextUtil.join(builder.build(), delimiter), delimiter);
    }
    
    @Override
    public Iterator<ComponentElementInfo> iterator() {
        return new ComponentElementIterator(this);
    }

    /**
     * Returns the component elements from this composite that derive directly from 
     * the {@link Field} with the given name. A repeating field yields one element
     * per value.
     * 
     * @param elementName the field name to lookup
     * @return an {@link ImmutableList} of element info objects that match the given field name
     */
    public ImmutableList<? extends ElementInfo> getElement(String elementName) {
        Tuple2<TemplateItem, Integer> item = getFieldGroup().getElementWithFieldName(elementName);
        TemplateItem child = item.getFirst();
        if(child == null) {
            // An unknown name falls back to the parser's default field, so the null check below is
            // always true unless that default is null.
            child = EDIParser.DEFAULT_FIELD;
        }
        
        if(child != null) {
	        int elementFieldNumber = item.getSecond();
	        if(child instanceof Field) {
	            Field f = (Field) child;
	            // The lookup uses the requested name, not the field's map name.
	            Object data = getRelation().get(elementName);
	            
	            if(f.isRepeatingField()) {
	                @SuppressWarnings("unchecked")
	                ImmutableList.Builder<ElementInfo> elements = ImmutableList.builder();
	                for(String value: (List<String>) data) {
	                	// Component field numbers are one-based; each value of a repeating field
	                	// takes the next number, so a field at index 2 with three values yields
	                	// numbers 3, 4 and 5.
	                	elements.add(new ComponentElementInfo(getSegment(), this, value, fieldGroup.isRepeatingField() ? getRepetition()  - 1: getRepetition(), getFieldNumber(), f, elementFieldNumber + 1));
	                	elementFieldNumber++; 
	                }	                
	                return elements.build();
	            }
	            else {
	                // Any non-field child, such as a nested group, falls through to an empty list.
	                return ImmutableList.<ElementInfo>of(new ComponentElementInfo(getSegment(), this, (String) data, getRepetition(), getFieldNumber(), f, elementFieldNumber + 1));   
	            }
	        }
        }
        
        return ImmutableList.of();
    }
    
}
