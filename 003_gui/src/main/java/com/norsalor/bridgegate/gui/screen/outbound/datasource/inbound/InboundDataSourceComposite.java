/*
 * Lets the user pick an inbound-dependency item as the source of an outbound mapping, then refine
 * it with a repetition index and a source name. An embedded InboundDataTree supplies the selected
 * template item. Each time that selection changes, the dropdowns are rebuilt for the item and the
 * combined mapping is published. getMappingData joins the tree's target with the index and source
 * name read back from the combos, and edits to either combo publish it again. The initial index
 * and source name are kept in final fields and reapplied whenever the combos are repopulated.
 */
package com.norsalor.bridgegate.gui.screen.outbound.datasource.inbound;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.Record;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.data.Some;
import com.norsalor.bridgegate.function.Functions;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundController;
import com.norsalor.bridgegate.gui.screen.outbound.UpdateListener;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.SourceMappingComposite;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.inbound.InboundMappingData;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.gui.widgets.BridgeGateComposite;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.GeneralUtil;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

/**
 * UI pane for setting source items
 */
public class InboundDataSourceComposite extends SourceMappingComposite<InboundMappingData> {

    private final InboundDataSourceComposite self = this;

    private Combo cmbIndex;
    private Combo cmbSourceName;
    private Text txtSourceName;

    private BridgeGateComposite indexComposite;
    private BridgeGateComposite sourceNameComposite;
    /**
     * Key of the repetition index from the initial mapping. It is set once, so every repopulation
     * of cmbIndex falls back to it, or to CURRENT when it is absent.
     */
    private final Option<String> lastSelectedIndex;
    /**
     * Key of the source name from the initial mapping. It is set once and used to reselect that
     * entry after the source-name list is rebuilt; otherwise the first entry is selected.
     */
    private final Option<String> lastSelectedSourceName;
    private InboundDataTree tree;

    /**
     * Republishes the full mapping on any text change in either combo. updateDropdowns detaches it
     * while repopulating, so programmatic changes do not publish.
     */
    private final ModifyListener publishChanges = new ModifyListener() {
        @Override
        public void modifyText(ModifyEvent modifyEvent) {
            publish(getMappingData());
        }
    };

    private final SelectionAdapter publishSelected = new SelectionAdapter() {

        @Override
        public void widgetSelected(SelectionEvent e) {
            publish(getMappingData());
        }
    };

    /**
     * Decides which tree items stay in the embedded tree and is handed unchanged to
     * InboundDataTree.
     */
    private final Predicate<TreeItem> filter;

    public InboundDataSourceComposite(Composite parent,
                                      Option<InboundMappingData> mapping) {

        // With no filter given, every tree item is kept.
        this(parent, mapping, Predicates.<TreeItem>alwaysTrue());
    }

    public InboundDataSourceComposite(Composite parent,
                                      Option<InboundMappingData> mapping,
                                      Predicate<TreeItem> filter) {

        super(parent);
        lastSelectedIndex = mapping.flatMap(InboundMappingData.getIndex);
        lastSelectedSourceName = mapping.flatMap(InboundMappingData.getSourceName);
        this.filter = filter;
        init(mapping);
    }

    @Override
    public Option<MappingData> getMappingData() {

        Option<MappingData> retVal = None.of();

        // The loops iterate Options, so they run only when the tree has a selection that is an
        // InboundMappingData. Otherwise None is returned.
        for(MappingData selected : tree.getMappingData()) {
            for(InboundMappingData inbound : GeneralUtil.safeCast(selected, InboundMappingData.class)) {
                TemplateItem item = inbound.getTarget();
                // The combo shows localized text, so that text is mapped back to its key and an
                // empty entry becomes None. A disabled combo, meaning a non-repeating target, also
                // yields None.
                Option<String> index = (cmbIndex.isEnabled())
                    ? Option.of(LocalizedText.getGUIKey(cmbIndex.getText()))
                        .filter(Functions.not(Functions.isEmpty))
                    : None.STRING;
                // Resolved by position, because the combo items are the localized forms of
                // availableSourceNames(item) in the same order. For example, index 1 for a
                // FieldGroup in a non-XML dependency maps back to INTERNAL_TOTAL_RECTYPE_COUNT.
                Option<String> source =  (cmbSourceName.isEnabled())
                    ? getSelected(cmbSourceName, availableSourceNames(item))
                    : None.STRING;

                MappingData data = new InboundMappingData(item, source, index);
                retVal = Some.of(data);
            }
        }

        return retVal;
    }

    /**
     * A selection index of -1 (nothing selected) makes get throw, and that is turned into None.
     */
    private Option<String> getSelected(Combo combo, List<String> options) {

        try {
            return Some.of(options.get(combo.getSelectionIndex()));
        } catch (IndexOutOfBoundsException e) {
            return None.of();
        }
    }

    @Override
    protected void createWidgets(Option<InboundMappingData> mapping) {

        // Source-name row: a read-only combo for records and a disabled, read-only text field for
        // fields share the same position, and updateDropdowns shows one in place of the other.
        sourceNameComposite = new BridgeGateComposite(this, SWT.NONE);

        Label lblSourceName = sourceNameComposite.createLabel("LBL_SOURCE_NAME");
        cmbSourceName = new Combo(sourceNameComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
        cmbSourceName.addModifyListener(publishChanges);

        lblSourceName.setLayoutData(getPosition(0, 10));
        cmbSourceName.setLayoutData(getPosition(0, 145, -10));

        txtSourceName = new Text(sourceNameComposite, SWT.BORDER | SWT.READ_ONLY);
        txtSourceName.setEnabled(false);
        txtSourceName.setLayoutData(getPosition(0, 145, -10));
        txtSourceName.setVisible(false);

        indexComposite = new BridgeGateComposite(this, SWT.NONE);

        Label lblIndex = indexComposite.createLabel("LBL_REPETITION_INDEX");
        // Unlike the source-name combo, this one is not READ_ONLY, so typed text is also read back
        // by getMappingData.
        cmbIndex = new Combo(indexComposite, SWT.DROP_DOWN);
        cmbIndex.addModifyListener(publishChanges);

        lblIndex.setLayoutData(getPosition(0, 10));
        cmbIndex.setLayoutData(getPosition(0, 145, -10));

        // Created after the combos because its listener calls updateDropdowns, which touches them.
        tree = new InboundDataTree(self, mapping, filter);
        tree.addUpdateListener(new UpdateListener<Option<MappingData>>() {
            @Override
            public void valueChanged(Option<MappingData> oldValue,
                                     Option<MappingData> newValue) {

                // Rebuilds the dropdowns for the new item before publishing, so the published
                // index and source name belong to the new target. A None value publishes nothing
                // here.
                for(MappingData data : newValue) {
                    for(InboundMappingData inbound : GeneralUtil.safeCast(data, InboundMappingData.class)) {
                        updateDropdowns(inbound.getTarget());
                        publish(getMappingData());
                    }
                }
            }
        });

        // Prepares the dropdowns for the initial target, if a mapping was given.
        for(InboundMappingData data : mapping) {
            updateDropdowns(data.getTarget());
        }

        Utils.changeStyles(sourceNameComposite);
        self.layout(true);
    }

    private final static List<String> fieldGroupOnly = Lists.newArrayList("INTERNAL_ALL");
    @SuppressWarnings("UnusedDeclaration")
    List<String> availableSourceNames(TemplateItem target) {

        // Returned for non-records and system record types, leaving the source-name combo with no
        // items.
        List<String> retVal = new ArrayList<String>();
        for(Record record : GeneralUtil.safeCast(target, Record.class)) {
            if(!Utils.isSystemRecordType(record.getRecordType())) {
                // The record type itself is offered only for XML inbound dependencies.
                List<String> values = (OutboundController.isInboundDependencyXML()) ? ImmutableList.of(record.getRecordType()) : ImmutableList.<String>of();
                List<String> fieldGroup = (record instanceof FieldGroup) ? ImmutableList.of("INTERNAL_ALL") :  ImmutableList.<String>of();
                List<String> counts = ImmutableList.of("INTERNAL_TOTAL_RECTYPE_COUNT", "INTERNAL_CURRENT_RECTYPE_COUNT");

                // Order matters because getMappingData resolves the combo selection by index into
                // this list. For example, a FieldGroup in an XML dependency gives [record type,
                // INTERNAL_ALL, INTERNAL_TOTAL_RECTYPE_COUNT, INTERNAL_CURRENT_RECTYPE_COUNT].
                return ImmutableList.<String>builder()
                    .addAll(values)
                    .addAll(fieldGroup)
                    .addAll(counts)
                    .build();
            }
        }
        return retVal;
    }

    private void updateDropdowns(TemplateItem selectedItem) {

        // The index combo is enabled only for repeatable items, the map-name text field is shown
        // only for fields, and the source-name combo is enabled only for records.
        cmbIndex.setEnabled(isRepeatable.apply(selectedItem));
        txtSourceName.setVisible(Functions.isField.apply(selectedItem));
        txtSourceName.setText(Option.of(selectedItem)
            .flatMap(Functions.to(Field.class))
            .flatMap(new Function<Field, Option<String>>() {
                @Override
                public Option<String> apply(Field input) {
                    return Option.of(input.getMapName());
                }
            })
            .getOrElse(""));
        // Reads the text field visibility set above, so this must follow it; the combo then takes
        // the text field's place when the field is hidden.
        cmbSourceName.setVisible(!txtSourceName.isVisible());
        cmbSourceName.setEnabled(Functions.isRecord.apply(selectedItem));

        // Detached so that setItems, setText, select and removeAll below publish nothing while the
        // state is half updated. Both listeners are reattached at the end.
        cmbIndex.removeModifyListener(publishChanges);
        cmbSourceName.removeModifyListener(publishChanges);
        if(cmbIndex.isEnabled()) {
            cmbIndex.setItems(Utils.getMapRepetitionIndexComboValues("ALL"));
            // Restores the initial index, or CURRENT when the mapping had none.
            cmbIndex.setText(LocalizedText.getLocalizedString(lastSelectedIndex.getOrElse("CURRENT")));
        } else {
            cmbIndex.removeAll();
        }

        List<String> sourceNames = availableSourceNames(selectedItem);
        if(cmbSourceName.isEnabled()) {
            cmbSourceName.setItems(
                FluentIterable.from(sourceNames).transform(Functions.toLocalizedString)
                    .toArray(String.class)
            );
            // Reselects the initial source name if it is in the new list, otherwise the first
            // entry.
            cmbSourceName.select(lastSelectedSourceName.flatMap(Functions.indexIn(sourceNames)).getOrElse(0));
        } else {
            cmbSourceName.removeAll();
        }
        cmbSourceName.addModifyListener(publishChanges);
        cmbIndex.addModifyListener(publishChanges);
    }

    // An item is repeatable if it or any of its parent records repeats
    private static final Predicate<TemplateItem> isRepeatable = new Predicate<TemplateItem>() {
        @Override
        public boolean apply(@Nullable TemplateItem input) {

            boolean repeating;
            // Recurses through getParentRecord until it reaches something that is neither a
            // FieldGroup nor a Field, including null. For example, a non-repeating field inside a
            // repeating field group counts as repeatable.
            if(input instanceof FieldGroup) {

                FieldGroup fg = (FieldGroup) input;
                repeating = fg.isRepeatingField() || isRepeatable.apply(fg.getParentRecord());
            } else if(input instanceof Field) {

                Field f = (Field) input;
                repeating = f.isRepeatingField() || isRepeatable.apply(f.getParentRecord());
            } else {
                repeating = false;
            }
            return repeating;
        }
    };

    @Override
    public void layoutWidgets() {

        // Stacks the index row, the source-name row and the tree from top to bottom, each full
        // width and each attached below the one before.
        FormAttachment top = new FormAttachment(0, 0);

        indexComposite.setLayoutData(getPosition(top));
        top = new FormAttachment(indexComposite);

        sourceNameComposite.setLayoutData(getPosition(top));
        top = new FormAttachment(sourceNameComposite);

        tree.setLayoutData(getPosition(top));

        this.layout(true);
    }

    /**
     * Full-width FormData pinned under the given attachment; the control keeps its own height.
     */
    private FormData getPosition(FormAttachment top) {

        FormData data = new FormData();
        data.top = top;
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        return data;
    }

}
