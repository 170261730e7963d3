/*
 * Turns the stored record type, map name and workflow item id and location of a condition operand,
 * field or loop into a system MappingData. Each public overload passes its object's getters to the
 * private generate; for a condition these are the getters of operand 1 or of operand 2. That
 * method returns None when the record type or the map name is null or empty, a SessionMappingData
 * for SESSION_DATA, a SystemConstantMappingData for CONSTANT, and a SystemMappingData for anything
 * else.
 */
package com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.system;

import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.data.Some;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingData;
import com.norsalor.bridgegate.util.TextUtil;

/**
 * Builds the MappingData of a condition operand, field or loop whose record type is a system item.
 * Session data keeps the workflow item it was taken from; a CONSTANT source becomes a constant
 * mapping. A missing map name gives None.
 */
public class SystemMappingDataGenerator {

    public static Option<MappingData> generate(Condition cond, boolean forMappingOne) {
        if (forMappingOne) {
            return generate(cond.getRecordType(), cond.getMapName(), cond.getWfItemId1(), cond.getWfItemLocation1());
        }
        return generate(cond.getRecordType2(), cond.getMapName2(), cond.getWfItemId2(), cond.getWfItemLocation2());
    }

    public static Option<MappingData> generate(Field f) {
        return generate(f.getRecordType(), f.getMapName(), f.getWfItemId(), f.getWfItemLocation());
    }

    public static Option<MappingData> generate(Loop l) {
        return generate(l.getSourceType(), l.getLoopSourceName(), l.getWfItemId(), l.getWfItemLocation());
    }

    private static Option<MappingData> generate(String sourceItem, String sourceName, String itemId, String itemLocation) {
        if (TextUtil.isNullOrEmpty(sourceItem) || TextUtil.isNullOrEmpty(sourceName)) {
            return None.of();
        }
        MappingData data;
        if ("SESSION_DATA".equals(sourceItem)) {
            // The workflow item is kept only when both the id and the location are non-empty. For
            // example, an id with an empty location gives the one-argument SessionMappingData, and
            // the id is dropped.
            data = (TextUtil.isNullOrEmpty(itemId) || TextUtil.isNullOrEmpty(itemLocation))
                ? new SessionMappingData(sourceName)
                : new SessionMappingData(itemId, itemLocation, sourceName);
        } else if ("CONSTANT".equals(sourceItem)) {
            // A constant stores its value as the map name, so sourceName is the value itself.
            data = new SystemConstantMappingData(sourceName);
        } else {
            data = new SystemMappingData(sourceItem, sourceName);
        }
        return Some.of(data);
    }
}
