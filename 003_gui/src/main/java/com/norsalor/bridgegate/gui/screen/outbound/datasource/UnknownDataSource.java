package com.norsalor.bridgegate.gui.screen.outbound.datasource;

import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingData;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Placeholder for a source type that has no pane (or whose pane could not be built): it shows the
 * type's text and maps nothing.
 */
public class UnknownDataSource<T extends MappingData> extends SourceMappingComposite<T> {

    private final String text;
    private Label lblUnknown;

    public UnknownDataSource(Composite parent, String text) {
        super(parent);
        this.text = text;
        // Always None: whatever type text the label shows, choosing this pane writes no mapping.
        init(None.<T>of());
    }

    @Override
    public Option<MappingData> getMappingData() {
        return None.of();
    }

    @Override
    protected void createWidgets(Option<T> initial) {
        lblUnknown = new Label(this, SWT.NONE);
        // A null type text shows as an empty label.
        lblUnknown.setText(text == null ? "" : text);
    }

    @Override
    public void layoutWidgets() {
        lblUnknown.setLayoutData(getPosition(0, 10));
        layout(true);
    }
}
