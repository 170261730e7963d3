/*
 * A panel lets the user choose an outbound source kind from a combo and shows a sub-panel for that
 * kind beneath it. Sub-panels are built lazily, one per kind, in a Guava LoadingCache and reused.
 * Each is seeded from the initial mapping and wired to report its updates back here. A combo
 * change re-runs layout to swap the visible child and publishes that child's mapping data, which
 * is also what getMappingData returns.
 */
package com.norsalor.bridgegate.gui.screen.outbound.datasource.outbound;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Lists;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.function.Functions;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.SourceMappingComposite;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.UnknownDataSource;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.outbound.OutboundMappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.system.SystemMappingData;
import com.norsalor.bridgegate.gui.utils.Utils;

import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.annotation.Nonnull;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class OutboundDataSourceComposite<T extends OutboundMappingData> extends SourceMappingComposite<T> {

    /**
     * The combo index is used directly as an index into this list in getChildComposite, so combo
     * order and list order must agree.
     */
    private static final List<String> sourceItems = Lists.newArrayList("CUSTOM_DB_FIELD",
            "PLUGIN",
            "SEQUENCE",
            "VARIABLE",
            "VARIABLE_COLLECTION");

    private final Option<T> initial;
    /**
     * Gives the anonymous cache loader a reference to this composite rather than to itself.
     */
    private final OutboundDataSourceComposite<T> self = this;
    /**
     * Keyed by source item. VARIABLE_COLLECTION and PLUGIN get dedicated panels, and every other
     * key gets a generic item panel that uses the key as its record type. A loader failure
     * surfaces as ExecutionException.
     */
    private final LoadingCache<String, SourceMappingComposite<OutboundMappingData>> selection = CacheBuilder.newBuilder()
            .build(new CacheLoader<String, SourceMappingComposite<OutboundMappingData>>() {
                @Override
                public SourceMappingComposite<OutboundMappingData> load(@Nonnull String key) throws Exception {
                    SourceMappingComposite<OutboundMappingData> child;
                    if (key.equals("VARIABLE_COLLECTION")) {
                        child = new VariableCollectionDataSource(self, initial.flatMap(Functions.to(OutboundMappingData.class)));
                    } else if (key.equals("PLUGIN")) {
                        child = new PluginDataSource(self, initial.flatMap(Functions.to(OutboundMappingData.class)));
                    } else {
                        child = new OutboundItemDataSource(self, key, initial.flatMap(Functions.to(OutboundMappingData.class)));
                    }
                    child.addUpdateListener(new ChildUpdated(self));
                    return child;
                }
            });

    //Widgets
    private Combo cmbSourceItem;
    private Label lblSourceItem;
    private SourceMappingComposite<OutboundMappingData> childComposite;

    public OutboundDataSourceComposite(Composite parent, Option<T> mapping) {
        super(parent);
        // Assigned before init, because the cache loader reads initial whenever a child is first
        // created.
        this.initial = mapping;
        init(mapping);
    }

    @Override
    public Option<MappingData> getMappingData() {
        return getChildComposite().getMappingData();
    }

    @Override
    protected void createWidgets(Option<T> initial) {
        lblSourceItem = createLabel("LBL_SOURCE_ITEM");
        cmbSourceItem = createLocalizedCombo(sourceItems, initial
                .flatMap(SystemMappingData.sourceItem())
        );
        cmbSourceItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                layoutWidgets();
                // Layout runs first so the child for the new selection is current before its data
                // is published.
                publish(getMappingData());
            }
        });
        // Kept so that layoutWidgets can hide this child when the selection later changes.
        childComposite = getChildComposite();

        Utils.changeStyles(lblSourceItem);
        Utils.changeStyles(cmbSourceItem);
    }

    @Override
    public void layoutWidgets() {
        //Source Item
        lblSourceItem.setLayoutData(getPosition(0, 10));
        cmbSourceItem.setLayoutData(getPosition(0, 145, -10));

        //Child Composite
        childComposite.setVisible(false);
        childComposite.setLayoutData(invisible());
        childComposite = getChildComposite();
        childComposite.setVisible(true);
        childComposite.setLayoutData(getPosition(lblSourceItem, 0, 0));
        childComposite.layoutWidgets();

        layout(true);
        Utils.changeStyles(childComposite);
    }

    /**
     * Maps the combo selection to its source item and fetches or creates the matching panel from
     * the cache. If loading fails, it falls back to an UnknownDataSource labelled with the combo
     * text.
     */
    SourceMappingComposite<OutboundMappingData> getChildComposite() {
        try {
            int selected = cmbSourceItem.getSelectionIndex();
            String sourceItem = sourceItems.get(selected);
            return selection.get(sourceItem);
        } catch (ExecutionException e) {
            return new UnknownDataSource<>(self, cmbSourceItem.getText());
        }
    }


}
