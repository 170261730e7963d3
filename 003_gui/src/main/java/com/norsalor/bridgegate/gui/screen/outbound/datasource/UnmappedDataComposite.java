/*
 * The pane for the unmapped choice starts from None, builds no widgets and reports None as its
 * mapping. Its constructor still runs init, which sets the base class's current value to None.
 */
package com.norsalor.bridgegate.gui.screen.outbound.datasource;

import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingData;

import org.eclipse.swt.widgets.Composite;

/**
 * The empty pane of the "select" source type: no widgets, no mapping.
 */
public class UnmappedDataComposite extends SourceMappingComposite<MappingData> {

    public UnmappedDataComposite(Composite parent) {
        super(parent);
        init(None.<MappingData>of());
    }

    @Override
    public Option<MappingData> getMappingData() {
        return None.of();
    }

    @Override
    protected void createWidgets(Option<MappingData> initial) {
    }

    @Override
    public void layoutWidgets() {
        layout(true);
    }
}
