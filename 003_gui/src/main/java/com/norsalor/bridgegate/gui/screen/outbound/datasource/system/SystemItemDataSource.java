/*
 * Edits a mapping that names one item of a given system data type, chosen from a combo of that
 * type's map names. The data type is fixed at construction. availableChoices fills the combo,
 * which is preselected from the saved source name; that name is localized first unless
 * mustLocalize returns false. Every selection publishes a new SystemMappingData.
 */
package com.norsalor.bridgegate.gui.screen.outbound.datasource.system;

import com.google.common.collect.Lists;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.data.Some;
import com.norsalor.bridgegate.function.Functions;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundController;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.SourceMappingComposite;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.system.SystemMappingData;
import com.norsalor.bridgegate.gui.utils.Utils;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Responsible for selecting system item name
 *
 */
public class SystemItemDataSource extends SourceMappingComposite<SystemMappingData> {
    private Label lblSourceName;

    private Combo cmbSourceName;

    /**
     * The source item key this editor serves; it is used both to list the choices and as the item
     * of the mapping that is built.
     */
    private final String dataType;


    public SystemItemDataSource(final Composite parent, final String dataType,
                                final Option<SystemMappingData> initial) {
        super(parent);
        this.dataType = dataType;
        init(initial);
    }


    @Override
    public Option<MappingData> getMappingData() {
        int nameIdx = cmbSourceName.getSelectionIndex();
        //  Empty name is not allowed. "Select name" presumed to be at index 0
        if (nameIdx == 0) {
            return None.of();
        }
        // The shown text may be a localized label, so it is turned back into a core map name
        // before it is stored.
        MappingData data = new SystemMappingData(dataType, Utils.getCoreMapName(cmbSourceName.getText()));
        return Some.of(data);
    }

    public List<String> availableChoices() {
        // Returns a new list on each call, copied from the controller's combo values for this data
        // type.
        return Lists.newArrayList(Arrays.asList(OutboundController.getMapNameComboValues(dataType)));
    }

    @Override
    protected void createWidgets(final Option<SystemMappingData> initial) {
        lblSourceName = createLabel("LBL_SOURCE_NAME");

        List<String> sources = availableChoices();

        // The saved name is localized so it can match the displayed entries; account and
        // trading-partner keys skip this and are matched by their raw name.
        if (mustLocalize(initial)) {
            cmbSourceName = createCombo(sources, initial.flatMap(SystemMappingData.sourceName())
                    .map(Functions.toLocalizedString));
        } else {
            cmbSourceName = createCombo(sources, initial.flatMap(SystemMappingData.sourceName()));
        }

        cmbSourceName.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                publish(getMappingData());
            }
        });

        Utils.changeStyles(lblSourceName);
        Utils.changeStyles(cmbSourceName);
    }
    /**
     * True unless there is no saved mapping or its source item is ACCOUNT_KEYS or
     * TRADING_PARTNER_KEYS in any letter case, e.g. account_keys gives false; any exception while
     * reading the item is printed and yields true.
     */
    public boolean mustLocalize(final Option<SystemMappingData> initial) {
        boolean mustLocalize=true;
        try {
            if (initial == null || initial.isNone()) {
                mustLocalize=false;
            } else {
                final String sourceItemStr = initial.get().getSourceItem();
                if ("ACCOUNT_KEYS".equalsIgnoreCase(sourceItemStr)
                        || "TRADING_PARTNER_KEYS".equalsIgnoreCase(sourceItemStr)) {
                    mustLocalize=false;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            mustLocalize=true;
        }
        return mustLocalize;
    }


    @Override
    public void layoutWidgets() {
        lblSourceName.setLayoutData(getPosition(0, 10));
        cmbSourceName.setLayoutData(getPosition(0, 145, -10));

        layout(true);
    }
}
