/*
 * Lets the user pick a kind of system source item, shows the editor for that kind beneath the
 * picker and forwards that editor's mapping as this composite's own. Editors are created on demand
 * by a loading cache keyed by source item. The cache has no eviction, so switching away and back
 * returns the same editor with its state kept. Each editor reports its updates back to this
 * composite through ChildUpdated.
 */
package com.norsalor.bridgegate.gui.screen.outbound.datasource.system;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Lists;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.function.Functions;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.SourceMappingComposite;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.UnknownDataSource;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingData;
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

/**
 * Responsible for selecting the source item and then delegating to the matching child composite
 * For the most part just a pass through
 *
 */
public class SystemDataSourceComposite<T extends SystemMappingData> extends SourceMappingComposite<T> {

    // Make a reference to this so we can still reference java's "this" elsewhere
    private final SystemDataSourceComposite<T> self = this;

    private Combo cmbSourceItem;

    private Label lblSourceItem;

    private Composite childComposite;


    public SystemDataSourceComposite(final Composite parent,
                                     final Option<T> mappingData) {
        super(parent);
        // Assigned before init so it is already set if the cache loader runs while init builds the
        // widgets; the loader reads it for each new editor.
        this.initial = mappingData;
        init(mappingData);
    }


    @Override
    public Option<MappingData> getMappingData() {
        // Follows the combo's current selection rather than the childComposite field, so the
        // result matches the picker even before layoutWidgets swaps the visible editor.
        return getChildComposite().getMappingData();
    }

    private SourceMappingComposite<? extends SystemMappingData> getChildComposite() {
        try {
            // Maps the combo position to its key, e.g. position 4 gives LOOP_COUNT, then fetches
            // or creates that key's editor.
            int selected = cmbSourceItem.getSelectionIndex();
            String sourceItem = sourceItems.get(selected);
            return selection.get(sourceItem);
        } catch (ExecutionException e) {
            // If the loader throws, a new UnknownDataSource named after the shown text is
            // returned; it is not cached, so each failing call builds another one.
            return new UnknownDataSource<T>(self, cmbSourceItem.getText());
        }
    }


    @Override
    protected void createWidgets(final Option<T> initial) {
        lblSourceItem = createLabel(this, "LBL_SOURCE_ITEM");

        cmbSourceItem = createLocalizedCombo(sourceItems, None.of());



        cmbSourceItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent selectionEvent) {
                layoutWidgets();
                publish(getMappingData());
            }
        });


        // Gives layoutWidgets an editor to hide on its first run.
        childComposite = getChildComposite();

        // Selects the saved item last; SWT's select does not fire the selection listener, so
        // nothing is published here.
        setInitialSelection(initial);
    }


    @Override
    public void layoutWidgets() {
        lblSourceItem.setLayoutData(getPosition(0, 10));
        cmbSourceItem.setLayoutData(getPosition(0, 145, -10));

        // Hides the previous editor and removes its space, then shows the editor for the current
        // selection directly under the picker row; when the selection is unchanged, the same
        // editor is hidden and shown again.
        childComposite.setVisible(false);
        childComposite.setLayoutData(invisible());
        childComposite = getChildComposite();
        childComposite.setVisible(true);
        childComposite.setLayoutData(getPosition(lblSourceItem, 0, 0));
        layout(true);

    }


    private static final List<String> sourceItems = Lists.newArrayList("SYSTEM_DATA",
                                                                   "SESSION_DATA",
                                                                   "ACCOUNT_KEYS",
                                                                   "TRADING_PARTNER_KEYS",
                                                                   "LOOP_COUNT",
                                                                   "GLOBAL_SEGMENT_COUNT",
                                                                   "SEGMENT_COUNT",
                                                                   "STATUS_MESSAGES",
                                                                   "PROCESSING_ERRORS",
                                                                   "TRANSLATION_ERRORS",
                                                                   "VALIDATION_ERRORS",
                                                                   "SEG_VAL_ERR",
                                                                   "ELEM_VAL_ERR",
                                                                   "TRN_SET_VAL_ERR",
                                                                   "FNCT_GRP_VAL_ERR");

    private final Option<T> initial;

    void setInitialSelection(Option<T> mappedItem) {
        // Looks the saved source item up in sourceItems, e.g. LOOP_COUNT gives 4; with no initial
        // mapping, or when the lookup yields nothing, position 0 (SYSTEM_DATA) is selected.
        Option<Integer> selection = mappedItem.flatMap(SystemMappingData.sourceItem())
                .flatMap(Functions.indexIn(sourceItems));
        cmbSourceItem.select(selection.getOrElse(0));
    }

    /**
     * SESSION_DATA and SYSTEM_DATA get their own editor types, and every other key gets a
     * SystemItemDataSource with the key as its data type. Every editor is given the same initial
     * mapping, whichever item that mapping names.
     */
    private final LoadingCache<String, SourceMappingComposite<SystemMappingData>> selection = CacheBuilder.newBuilder()
            .build(new CacheLoader<String, SourceMappingComposite<SystemMappingData>>() {
                @Override
                public SourceMappingComposite<SystemMappingData> load(@Nonnull final String key) throws Exception {
                    SourceMappingComposite<SystemMappingData> child;
                    if (key.equals("SESSION_DATA")) {
                        child = new SessionDataSource(self, initial.flatMap(Functions.to(SystemMappingData.class)));
                    } else if (key.equals("SYSTEM_DATA")) {
                        child = new SystemDataDataSource(self, key, initial.flatMap(Functions.to(SystemMappingData.class)));
                    } else {
                        child = new SystemItemDataSource(self, key, initial.flatMap(Functions.to(SystemMappingData.class)));
                    }
                    child.addUpdateListener(new SourceMappingComposite.ChildUpdated(self));
                    Utils.changeStyles(child);
                    return child;
                }
            });
}
