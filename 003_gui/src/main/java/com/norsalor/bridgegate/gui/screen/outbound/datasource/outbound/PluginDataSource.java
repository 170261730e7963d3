/*
 * A plugin source panel differs from its parent in three ways. Plugin names keep the provider's
 * order, the combo is editable so a name can be typed, and the mapping comes from the raw text
 * instead of the selection index. Both selecting and typing publish the current mapping. Text that
 * is empty or equals a placeholder value yields None instead of a mapping.
 */
package com.norsalor.bridgegate.gui.screen.outbound.datasource.outbound;

import com.google.common.base.Predicate;
import com.google.common.collect.Lists;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.data.Some;
import com.norsalor.bridgegate.function.Functions;
import com.norsalor.bridgegate.gui.screen.outbound.DataProvider;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.LegacyMappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.outbound.OutboundMappingData;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.List;

import javax.annotation.Nullable;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public class PluginDataSource extends OutboundItemDataSource {
    public PluginDataSource(OutboundDataSourceComposite parent, Option<OutboundMappingData> initial) {
        super(parent, "PLUGIN", initial);
    }

    @Override
    protected void createWidgets(Option<OutboundMappingData> initial) {
        List<String> options = Lists.newArrayList(LocalizedText.getLocalizedString("SELECT"));
        // Unlike the parent class, the names are not sorted.
        options.addAll(DataProvider.getMapNamesForRecordType(type));

        lblSourceName = createLabel("LBL_SOURCE_NAME");
        // Preselects the source name read through LegacyMappingData rather than SystemMappingData.
        cmbSourceName = createEditableCombo(options, initial
                .flatMap(LegacyMappingData.sourceName())
        );
        cmbSourceName.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                publish(getMappingData());
            }
        });
        // Also publishes on every text edit, so a typed plugin name is reported as it changes.
        cmbSourceName.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent modifyEvent) {
                publish(getMappingData());
            }
        });

        Utils.changeStyles(lblSourceName);
        Utils.changeStyles(cmbSourceName);
    }

    /**
     * Works from the text alone, so a name not in the list is accepted. For example, typed text X
     * gives Some with source name X, while the localized placeholder gives None.
     */
    @Override
    public Option<MappingData> getMappingData() {
        // Empty text, "EMPTY", the literal "SELECT" key and its localized label all mean no
        // mapping.
        return Some.of(new OutboundMappingData("PLUGIN", cmbSourceName.getText()))
                .filter(Functions.<OutboundMappingData>not(new Predicate<OutboundMappingData>() {
                    @Override
                    public boolean apply(@Nullable OutboundMappingData mappingData) {
                        return mappingData.getSourceName().isEmpty()
                                || mappingData.getSourceName().equals("EMPTY")
                                || mappingData.getSourceName().equals("SELECT")
                                || mappingData.getSourceName().equals(LocalizedText.getLocalizedString("SELECT"));
                    }
                }))
                .flatMap(Functions.to(MappingData.class));
    }
}
