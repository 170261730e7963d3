/*
 * A session-data mapping that may also carry the id and location of a workflow item. Both map
 * methods let the base class write the record type, map name and mapped flag first, then write the
 * item id and location, with orNull turning an empty Option into null. For a condition the pair
 * goes to the wfItem fields of the same operand, 1 or 2, that the base class wrote.
 */
package com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.system;

import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.ConditionalFields;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;

/**
 * A mapping to a session data value, optionally the one set by a given workflow item (its id and
 * location).
 */
public class SessionMappingData extends SystemMappingData {

    private final Option<String> itemId;
    private final Option<String> itemLocation;

    /**
     * Both Options are None.STRING, so mapping writes null as item id and location.
     */
    public SessionMappingData(String sourceName) {
        this(None.STRING, None.STRING, sourceName);
    }

    public SessionMappingData(String itemId, String itemLocation, String sourceName) {
        this(Option.of(itemId), Option.of(itemLocation), sourceName);
    }

    private SessionMappingData(Option<String> itemId, Option<String> itemLocation, String sourceName) {
        super("SESSION_DATA", sourceName);
        this.itemId = itemId;
        this.itemLocation = itemLocation;
    }

    public Option<String> getItemId() {
        return itemId;
    }

    public Option<String> getItemLocation() {
        return itemLocation;
    }

    @Override
    public void map(Field f) {
        super.map(f);
        f.setWfItemId(itemId.orNull());
        f.setWfItemLocation(itemLocation.orNull());
    }

    @Override
    public void map(Condition cond, ConditionalFields cf, boolean forMappingOne) {
        super.map(cond, cf, forMappingOne);
        if (forMappingOne) {
            cond.setWfItemId1(itemId.orNull());
            cond.setWfItemLocation1(itemLocation.orNull());
        } else {
            cond.setWfItemId2(itemId.orNull());
            cond.setWfItemLocation2(itemLocation.orNull());
        }
    }
}
