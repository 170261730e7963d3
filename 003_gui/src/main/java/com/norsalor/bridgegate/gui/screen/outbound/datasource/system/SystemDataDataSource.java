package com.norsalor.bridgegate.gui.screen.outbound.datasource.system;

import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.system.SystemMappingData;

import org.eclipse.swt.widgets.Composite;

/**
 * Picks a SYSTEM_DATA name (date, time, file name, ...); the names are the system items of the
 * outbound screens, shown localized.
 */
public class SystemDataDataSource extends SystemItemDataSource {

    public SystemDataDataSource(final Composite parent, final String dataType,
                                final Option<SystemMappingData> initial) {
        // Behaves exactly as SystemItemDataSource does for the given dataType and initial mapping.
        super(parent, dataType, initial);
    }
}
