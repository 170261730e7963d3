/*
 * Edits an outbound mapping that reads a single variable chosen from one combo of VARIABLE map
 * names. The constructor calls init, which builds the label and combo, preselects the saved source
 * name and publishes a fresh mapping on every selection.
 */
package com.norsalor.bridgegate.gui.screen.outbound.datasource.outbound;

import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.data.Some;
import com.norsalor.bridgegate.function.Functions;
import com.norsalor.bridgegate.gui.screen.outbound.DataProvider;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.LegacyMappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.SourceMappingComposite;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.outbound.OutboundMappingData;
import com.norsalor.bridgegate.gui.utils.Utils;

import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class VariableDataSource extends SourceMappingComposite<OutboundMappingData> {

    private Combo cmbVariable;
    private Label lblVariable;

    public VariableDataSource(final Composite parent,
                                final Option<OutboundMappingData> initial) {
        super(parent);
        init(initial);
    }

    @Override
    public Option<MappingData> getMappingData() {
        int selected = cmbVariable.getSelectionIndex();
        // Position 0 is treated as no choice and yields no mapping; any other position builds a
        // VARIABLE mapping from the combo's displayed text.
        if (selected == 0) {
            return None.of();
        }
        return Some.of(new OutboundMappingData("VARIABLE", cmbVariable.getText()))
                .flatMap(Functions.to(MappingData.class));
    }



    @Override
    protected void createWidgets(Option<OutboundMappingData> initial) {
        lblVariable = createLabel("LBL_VARIABLE");
        // Passes the saved source name read through LegacyMappingData.sourceName, or an empty
        // option when there is no initial mapping.
        cmbVariable = createCombo(getVariables(),
                    initial.flatMap(LegacyMappingData.sourceName()));
        cmbVariable.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                publish(getMappingData());
            }
        });
        Utils.changeStyles(lblVariable);
        Utils.changeStyles(cmbVariable);
    }

    @Override
    public void layoutWidgets() {
        lblVariable.setLayoutData(getPosition(0, 10));
        cmbVariable.setLayoutData(getPosition(0, 145, -10));
        // Packs this composite to its new size, then re-lays out the parent so the changed size is
        // taken into account.
        pack();
        getParent().layout();
    }

    List<String> getVariables() {
        // The combo's items: map names registered for the VARIABLE record type.
        return DataProvider.getMapNamesForRecordType("VARIABLE");
    }
}
