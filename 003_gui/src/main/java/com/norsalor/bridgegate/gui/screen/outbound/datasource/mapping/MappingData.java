package com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping;

import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.ConditionalFields;
import com.norsalor.bridgegate.Field;

/**
 * Where an outbound field or condition operand takes its data from, and how that choice is written
 * into the field or condition.
 */
public abstract class MappingData {

    /** The kinds of data source offered by the data source screens. */
    public enum SourceType {
        UNMAPPED, INBOUND_DATA, SYSTEM_DATA, OUTBOUND_DATA
    }

    /**
     * Subclasses keep their parent's type unless they override it: session and constant mappings
     * report SYSTEM_DATA, and variable collections report OUTBOUND_DATA.
     */
    public abstract SourceType getSourceType();

    /** Writes this mapping into the field. */
    public abstract void map(Field f);

    /** Writes this mapping into operand 1 or 2 of the condition and marks cf as mapped. */
    public abstract void map(Condition cond, ConditionalFields cf, boolean forMappingOne);
}
