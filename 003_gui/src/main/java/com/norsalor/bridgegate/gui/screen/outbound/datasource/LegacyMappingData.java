/*
 * Holds a mapping as two strings, a source item and a source name, and writes that pair into a
 * Field or into one operand of a Condition. Both map methods set the mapped flag, on the field
 * itself or on the ConditionalFields, and copy sourceItem to the record type and sourceName to the
 * map name. The subclasses shown call these map methods first and then add their own setters. The
 * static sourceItem and sourceName functions pull either string out of a mapping as an Option.
 */
package com.norsalor.bridgegate.gui.screen.outbound.datasource;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.ConditionalFields;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingData;

/**
 * A mapping kept the way templates store it: a source item (the record type, e.g. SYSTEM_DATA or
 * VARIABLE) and a source name (the map name).
 */
public abstract class LegacyMappingData extends MappingData {

    private final String sourceItem;
    private final String sourceName;

    protected LegacyMappingData(String sourceItem, String sourceName) {
        this.sourceItem = sourceItem;
        this.sourceName = sourceName;
    }

    public String getSourceItem() {
        return sourceItem;
    }

    public String getSourceName() {
        return sourceName;
    }

    public static Function<LegacyMappingData, Option<String>> sourceItem() {
        return new Function<LegacyMappingData, Option<String>>() {
            @Override
            public Option<String> apply(LegacyMappingData input) {
                return Option.of(input.getSourceItem());
            }
        };
    }

    public static Function<LegacyMappingData, Option<String>> sourceName() {
        return new Function<LegacyMappingData, Option<String>>() {
            @Override
            public Option<String> apply(LegacyMappingData input) {
                return Option.of(input.getSourceName());
            }
        };
    }

    @Override
    public void map(Field f) {
        f.setHasMapping(true);
        f.setRecordType(sourceItem);
        f.setMapName(sourceName);
    }

    @Override
    public void map(Condition cond, ConditionalFields cf, boolean forMappingOne) {
        cf.hasMapping = true;
        if (forMappingOne) {
            cond.setRecordType(sourceItem);
            cond.setMapName(sourceName);
        } else {
            cond.setRecordType2(sourceItem);
            cond.setMapName2(sourceName);
        }
    }

    @Override
    public String toString() {
        // The canonical name of the runtime class is used, so each subclass prints its own name,
        // e.g. "...SystemMappingData{sourceItem=CONSTANT, sourceName=abc}".
        return MoreObjects.toStringHelper(getClass().getCanonicalName())
            .add("sourceItem", sourceItem)
            .add("sourceName", sourceName)
            .toString();
    }
}
