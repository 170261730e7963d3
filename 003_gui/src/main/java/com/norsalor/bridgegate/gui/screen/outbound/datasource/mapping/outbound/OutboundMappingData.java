package com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.outbound;

import com.norsalor.bridgegate.gui.screen.outbound.datasource.LegacyMappingData;

/**
 * A mapping to an item of the outbound template itself: custom DB field, plugin, sequence,
 * variable or variable collection.
 */
public class OutboundMappingData extends LegacyMappingData {

    public OutboundMappingData(String sourceItem, String sourceName) {
        super(sourceItem, sourceName);
    }

    @Override
    public SourceType getSourceType() {
        // VariableCollectionMappingData does not override this, so it reports OUTBOUND_DATA too.
        return SourceType.OUTBOUND_DATA;
    }
}
