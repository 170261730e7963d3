/*
 * A panel offers a combo of map names for one record type, given as type, with a localized SELECT
 * placeholder first. A selection yields OutboundMappingData pairing the type with the chosen name,
 * or None for the placeholder, and each selection is published to listeners.
 */
package com.norsalor.bridgegate.gui.screen.outbound.datasource.outbound;

import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.data.Some;
import com.norsalor.bridgegate.gui.screen.outbound.DataProvider;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.SourceMappingComposite;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.outbound.OutboundMappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.system.SystemMappingData;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;

public class OutboundItemDataSource extends SourceMappingComposite<OutboundMappingData> {

    /**
     * Record type used both to fetch the map names and inside the produced mapping data. The
     * widgets are protected so that subclasses can build their own.
     */
    protected final String type;
    protected Label lblSourceName;
    protected Combo cmbSourceName;

    public OutboundItemDataSource(OutboundDataSourceComposite parent, String type, Option<OutboundMappingData> initial) {
        super(parent);
        this.type = type;
        init(initial);
    }

    @Override
    public Option<MappingData> getMappingData() {
        int selected = cmbSourceName.getSelectionIndex();
        // Index 0 is the "SELECT" placeholder, which means no mapping. Only the map names after it
        // are sorted, so the placeholder stays at index 0.
        if (selected == 0) {
            return None.of();
        } else {
            // The combo text is the selected entry, so it equals the chosen map name.
            return Some.of((MappingData) new OutboundMappingData(type, cmbSourceName.getText()));
        }
    }

    @Override
    protected void createWidgets(Option<OutboundMappingData> initial) {
        // The placeholder is localized, so it is identified by index 0 rather than by its text.
        List<String> options = Lists.newArrayList(LocalizedText.getLocalizedString("SELECT"));
        options.addAll(Ordering.natural().sortedCopy(DataProvider.getMapNamesForRecordType(type)));

        lblSourceName = createLabel("LBL_SOURCE_NAME");
        // Map names are sorted naturally after the placeholder, which always comes first.
        cmbSourceName = createCombo(options, initial
                .flatMap(SystemMappingData.sourceName())
        );
        cmbSourceName.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                publish(getMappingData());
            }
        });

        Utils.changeStyles(lblSourceName);
        Utils.changeStyles(cmbSourceName);
    }

    @Override
    public void layoutWidgets() {
        lblSourceName.setLayoutData(getPosition(0, 10));
        // Uses the same offsets as the source item row in the parent panel, so the columns align.
        cmbSourceName.setLayoutData(getPosition(0, 145, -10));
        layout(true);
    }
}
