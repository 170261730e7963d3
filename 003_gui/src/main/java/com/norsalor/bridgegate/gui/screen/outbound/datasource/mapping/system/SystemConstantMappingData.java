package com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.system;

/**
 * A mapping to a constant value: source item CONSTANT, the value as source name.
 */
public class SystemConstantMappingData extends SystemMappingData {

    public SystemConstantMappingData(String value) {
        // The constant value is stored where other mappings keep their source name.
        super("CONSTANT", value);
    }
}
