package com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.system;

import com.norsalor.bridgegate.gui.screen.outbound.datasource.LegacyMappingData;

/**
 * A mapping to a system item: system data, session data, account or trading partner keys,
 * counts, status messages and errors.
 */
public class SystemMappingData extends LegacyMappingData {

    public SystemMappingData(String sourceItem, String sourceName) {
        super(sourceItem, sourceName);
    }

    @Override
    public SourceType getSourceType() {
        // Session and constant mappings inherit this, so they also report SYSTEM_DATA.
        return SourceType.SYSTEM_DATA;
    }
}
