/*
 * Shows one of four source panes beneath a source type combo, building each pane lazily per type
 * through a Guava LoadingCache and keeping it, so switching to another type and back finds the
 * earlier pane with its edits. createWidgets picks the combo entry from the initial mapping's
 * source type and shows that pane. Each combo change calls layoutWidgets, which hides the previous
 * pane and shows the one for the new index, and then publishes that pane's mapping. getMappingData
 * returns only the shown pane's mapping, so edits left in hidden panes are not returned.
 */
package com.norsalor.bridgegate.gui.screen.outbound.datasource;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableList;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.function.Functions;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.inbound.InboundDataSourceComposite;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.inbound.InboundMappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.outbound.OutboundMappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.system.SystemMappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.outbound.OutboundDataSourceComposite;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.system.SystemDataSourceComposite;
import com.norsalor.bridgegate.gui.utils.Utils;

import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.annotation.Nonnull;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The "data source" pane of the outbound screens: a source type combo (select, inbound data,
 * system item, outbound item) and below it the pane of the chosen type. The chosen pane's changes
 * are published as this pane's changes.
 */
public class DataSourceComposite extends SourceMappingComposite<MappingData> {

    /** Combo order; the index of a type in this list is its combo index. */
    private static final List<MappingData.SourceType> types = ImmutableList.of(MappingData.SourceType.UNMAPPED,
        MappingData.SourceType.INBOUND_DATA, MappingData.SourceType.SYSTEM_DATA, MappingData.SourceType.OUTBOUND_DATA);
    /**
     * Localized label keys, index-aligned with types: options.get(i) labels types.get(i), so a new
     * type needs its key at the same position.
     */
    private static final List<String> options = ImmutableList.of("SELECT", "INBOUND_DATA", "SYSTEM_ITEM", "OUTBOUND_ITEM");

    /**
     * Lets the anonymous cache loader pass this composite, since this there would be the loader.
     */
    private final DataSourceComposite self = this;
    /**
     * Kept so that panes built later, on the first switch to their type, still start from the
     * mapping given to the constructor.
     */
    private final Option<MappingData> initial;
    private SourceMappingComposite<? extends MappingData> child;
    private Combo cmbSourceType;
    private Label lblSourceType;

    /** Each type's pane is built once, from the initial mapping, and kept while the user switches. */
    private final LoadingCache<MappingData.SourceType, SourceMappingComposite<? extends MappingData>> panes = CacheBuilder
        .newBuilder().build(new CacheLoader<MappingData.SourceType, SourceMappingComposite<? extends MappingData>>() {
            @Override
            public SourceMappingComposite<? extends MappingData> load(@Nonnull MappingData.SourceType type) {
                SourceMappingComposite<? extends MappingData> pane;
                switch (type) {
                    case INBOUND_DATA:
                        pane = new InboundDataSourceComposite(self, initial.flatMap(Functions.<MappingData, InboundMappingData>to(InboundMappingData.class)));
                        break;
                    case SYSTEM_DATA:
                        pane = new SystemDataSourceComposite<SystemMappingData>(self, initial.flatMap(Functions.<MappingData, SystemMappingData>to(SystemMappingData.class)));
                        break;
                    case OUTBOUND_DATA:
                        pane = new OutboundDataSourceComposite<OutboundMappingData>(self, initial.flatMap(Functions.<MappingData, OutboundMappingData>to(OutboundMappingData.class)));
                        break;
                    // UNMAPPED, and any type not listed above, falls to here and gets an
                    // UnmappedDataComposite.
                    default:
                        pane = new UnmappedDataComposite(self);
                        break;
                }
                // Added once per pane, because the cache builds each type's pane a single time.
                pane.addUpdateListener(new ChildUpdated(self));
                Utils.changeStyles(pane);
                return pane;
            }
        });

    public DataSourceComposite(Composite parent, Option<MappingData> mapping) {
        super(parent);
        this.initial = mapping;
        // initial is set first because the cache loader reads it when it builds the first pane.
        init(mapping);
    }

    @Override
    public Option<MappingData> getMappingData() {
        // child is set in createWidgets, so this works only once the widgets exist.
        return child.getMappingData();
    }

    @Override
    protected void createWidgets(Option<MappingData> mapping) {
        lblSourceType = createLabel("LBL_SOURCE_TYPE");
        cmbSourceType = createLocalizedCombo(options, None.STRING);
        int selected = 0;
        // Option is iterated, so the body runs once for a present mapping and not at all for an
        // empty one. An unlisted source type gives indexOf -1, which is clamped to 0 (SELECT). For
        // example, SYSTEM_DATA gives 2, which shows SYSTEM_ITEM.
        for (MappingData data : mapping) {
            selected = Math.max(0, types.indexOf(data.getSourceType()));
        }
        cmbSourceType.select(selected);
        child = pane(types.get(selected));
        // Layout comes first because layoutWidgets is what swaps child. Publishing afterwards
        // reports the new pane's mapping, so changing the type alone counts as a change.
        cmbSourceType.addListener(SWT.Selection, e -> {
            layoutWidgets();
            publish(child.getMappingData());
        });
        Utils.changeStyles(lblSourceType);
        Utils.changeStyles(cmbSourceType);
    }

    @Override
    public void layoutWidgets() {
        setLabelPosition(lblSourceType, null);
        cmbSourceType.setLayoutData(getPosition(8, 145, -10));
        // The old pane is hidden and given invisible layout data before child is replaced; when
        // the type is unchanged, the same pane is hidden and then shown again.
        child.setVisible(false);
        child.setLayoutData(invisible());
        // The clamp covers the -1 that Combo returns when nothing is selected.
        child = pane(types.get(Math.max(0, cmbSourceType.getSelectionIndex())));
        child.setVisible(true);
        child.setLayoutData(getPosition(lblSourceType, 0, 0));
        child.layoutWidgets();
        layout(true);
    }

    private SourceMappingComposite<? extends MappingData> pane(MappingData.SourceType type) {
        try {
            // Guava wraps a checked exception thrown by load in ExecutionException.
            return panes.get(type);
        } catch (ExecutionException e) {
            e.printStackTrace();
            // The fallback is not cached, so the next call for this type tries to build the pane
            // again.
            return new UnknownDataSource<MappingData>(self, type.toString());
        }
    }
}
