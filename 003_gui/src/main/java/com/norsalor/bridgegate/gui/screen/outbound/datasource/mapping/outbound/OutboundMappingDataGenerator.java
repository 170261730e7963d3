/*
 * Turns the stored record type and map name of a condition operand, field or loop into an outbound
 * MappingData. Each public overload reads its object's getters and hands four strings to the
 * private generate. That method returns None when the record type or the map name is null or
 * empty, a VariableCollectionMappingData for VARIABLE_COLLECTION, and an OutboundMappingData
 * otherwise.
 */
package com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.outbound;

import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.data.Some;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingData;
import com.norsalor.bridgegate.util.TextUtil;

/**
 * Builds the MappingData of a condition operand, field or loop whose record type is an outbound
 * item. A missing map name gives None.
 */
public class OutboundMappingDataGenerator {

    public static Option<MappingData> generate(Condition cond, boolean forMappingOne) {
        if (forMappingOne) {
            return generate(cond.getRecordType(), cond.getMapName(),
                cond.getVariableCollectionAction1(), cond.getVariableCollectionIndex1());
        }
        // Operand 2 has no stored action or index, so it passes nulls and a variable collection
        // there becomes an INDEX mapping built from Option.of(null); VariableCollectionMappingData
        // writes action and index only for operand 1.
        return generate(cond.getRecordType2(), cond.getMapName2(), null, null);
    }

    public static Option<MappingData> generate(Field f) {
        return generate(f.getRecordType(), f.getMapName(), f.getVariableCollectionAction(), f.getVariableCollectionIndex());
    }

    public static Option<MappingData> generate(Loop l) {
        return generate(l.getSourceType(), l.getLoopSourceName(), null, null);
    }

    /** A variable collection without a stored action reads the indexed element. */
    private static Option<MappingData> generate(String sourceItem, String sourceName, String action, String index) {
        if (TextUtil.isNullOrEmpty(sourceItem) || TextUtil.isNullOrEmpty(sourceName)) {
            return None.of();
        }
        MappingData data;
        // The comparison is case-sensitive, so a record type stored as "variable_collection" takes
        // the plain OutboundMappingData branch.
        if ("VARIABLE_COLLECTION".equals(sourceItem)) {
            data = new VariableCollectionMappingData(sourceName,
                TextUtil.isNullOrEmpty(action) ? "INDEX" : action, Option.of(index));
        } else {
            data = new OutboundMappingData(sourceItem, sourceName);
        }
        return Some.of(data);
    }
}
