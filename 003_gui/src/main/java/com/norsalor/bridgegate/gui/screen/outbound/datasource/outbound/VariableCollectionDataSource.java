/*
 * Edits an outbound mapping that reads from a variable collection: the user picks a collection, an
 * aggregate action and, for the INDEX action only, which element to use. createWidgets builds the
 * label and combo rows and seeds them from a saved VariableCollectionMappingData if one is given.
 * Each widget change rebuilds the mapping with getMappingData and passes it to publish. Changing
 * the action also re-runs layoutWidgets, so the index row appears or disappears.
 */
package com.norsalor.bridgegate.gui.screen.outbound.datasource.outbound;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.data.Some;
import com.norsalor.bridgegate.function.Functions;
import com.norsalor.bridgegate.gui.screen.outbound.DataProvider;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.SourceMappingComposite;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.outbound.OutboundMappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.outbound.VariableCollectionMappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.system.SystemMappingData;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.TextUtil;

import java.util.List;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class VariableCollectionDataSource extends SourceMappingComposite<OutboundMappingData> {

    /**
     * Positions here are the action combo's positions: getMappingData turns the selected index
     * into the stored key, so reordering this list changes what a saved mapping means.
     */
    private static final List<String> actionOptions = Lists.newArrayList("INDEX", "COUNT", "MIN", "MAX", "AVG");
    /**
     * Offered in the editable index combo; CURRENT is also the fallback when a saved mapping
     * carries no index.
     */
    private static final List<String> indexOptions = Lists.newArrayList("CURRENT", "FIRST", "LAST");

    private Combo cmbVariableColl;
    private Combo cmbAction;
    private Combo cmbIndex;

    private Label lblVariableColl;
    private Label lblAction;
    private Label lblIndex;

    public VariableCollectionDataSource(final Composite parent,
                                        final Option<OutboundMappingData> initial) {
        super(parent);
        init(initial);
    }


    @Override
    public Option<MappingData> getMappingData() {
        // Maps the selected position back to the untranslated key, e.g. position 2 gives MAX; an
        // action must be selected, since position -1 has no entry here, which is why the
        // collection listener checks for it before publishing.
        String action = actionOptions.get(cmbAction.getSelectionIndex());
        Option<String> index;
        // An index is stored only for INDEX and only when the editable combo is non-empty; for
        // COUNT, MIN, MAX or AVG it is dropped even if the hidden combo still holds text.
        if (action.equals("INDEX") && !TextUtil.isNullOrEmpty(cmbIndex.getText())) {
            index = Some.of(cmbIndex.getText());
        } else {
            index = None.of();
        }
        return Some.of(new VariableCollectionMappingData(
                                cmbVariableColl.getText(),
                                action,
                                index))
                .flatMap(Functions.to(MappingData.class));
    }



    @Override
    protected void createWidgets(Option<OutboundMappingData> initial) {
        // Narrows the saved mapping to the collection type; for any other kind real is empty, so
        // nothing saved is preselected and the loop below never runs.
        Option<VariableCollectionMappingData> real =
                    initial.flatMap(Functions.to(VariableCollectionMappingData.class));
        lblVariableColl = createLabel("LBL_VAR_COLL");
        cmbVariableColl = createCombo(getVariables(),
                                      real.flatMap(SystemMappingData.sourceName()));
        lblAction = createLabel("LBL_ACTIONS");
        cmbAction = createLocalizedCombo(FluentIterable.from(actionOptions), real.map(VariableCollectionMappingData.action()));
        lblIndex = createLabel("LBL_INDEX");
        cmbIndex = createEditableLocalizedCombo(FluentIterable.from(indexOptions), None.STRING);
        // Runs at most once, since real holds zero or one value; it runs before the modify
        // listener is added, so seeding the index does not publish a mapping.
        for (VariableCollectionMappingData mapping : real) {
            cmbIndex.setText(mapping.getIndex().getOrElse("CURRENT"));
        }
        cmbIndex.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                publish(getMappingData());
            }
        });
        // Layout comes first so the index row is shown or hidden for the new action before the
        // mapping is published.
        cmbAction.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                layoutWidgets();
                publish(getMappingData());
            }
        });
        cmbVariableColl.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                layoutWidgets();
                if (cmbAction.getSelectionIndex() >= 0) {
                    publish(getMappingData());
                }
            }
        });


        Utils.changeStyles(lblVariableColl);
        Utils.changeStyles(cmbVariableColl);
        Utils.changeStyles(lblAction);
        Utils.changeStyles(cmbAction);
        Utils.changeStyles(lblIndex);
        Utils.changeStyles(cmbIndex);
    }

    /**
     * Compares the action combo's displayed text with the localized form of INDEX rather than
     * checking its position.
     */
    private boolean isIndexSelected() {
        return cmbAction.getText().equals(LocalizedText.getLocalizedString("INDEX"));
    }

    @Override
    public void layoutWidgets() {
        lblVariableColl.setLayoutData(getPosition(0, 10));
        cmbVariableColl.setLayoutData(getPosition(0, 145, -10));
        lblAction.setLayoutData(getPosition(lblVariableColl, 10));
        cmbAction.setLayoutData(getPosition(lblVariableColl, 145, -10));
        // The index row sits under the action row only for INDEX; otherwise it gets invisible
        // layout data as well as being hidden, so it takes no room.
        if (isIndexSelected()) {
            lblIndex.setVisible(true);
            cmbIndex.setVisible(true);
            lblIndex.setLayoutData(getPosition(lblAction, 10));
            cmbIndex.setLayoutData(getPosition(lblAction, 145, -10));
        } else {
            lblIndex.setLayoutData(invisible());
            cmbIndex.setLayoutData(invisible());
            lblIndex.setVisible(false);
            cmbIndex.setVisible(false);
        }
        layout(true);
    }

    /**
     * Supplies the collection combo's items: the map names registered for the VARIABLE_COLLECTION
     * record type.
     */
    List<String> getVariables() {
        return DataProvider.getMapNamesForRecordType("VARIABLE_COLLECTION");
    }
}
