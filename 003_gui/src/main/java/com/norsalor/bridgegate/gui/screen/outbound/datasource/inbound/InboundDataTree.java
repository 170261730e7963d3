/*
 * Shows the header, body and trailer sections of the inbound dependency layout as three trees in a
 * tab folder, and publishes the template item selected in the visible tab. The trees are built
 * once from the inbound dependency and pruned by a filter that always keeps the body root. If an
 * initial mapping is given, the trees are then searched for its target so that tab and item are
 * selected and scrolled into view. Without one, the tab matching the current outbound section is
 * chosen. Tab switches and tree selections both republish, and the expand and collapse buttons act
 * on the active tree.
 */
package com.norsalor.bridgegate.gui.screen.outbound.datasource.inbound;

import com.google.common.base.Predicate;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.Record;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.data.Some;
import com.norsalor.bridgegate.datatypes.DataType;
import com.norsalor.bridgegate.datatypes.IDataType;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.outbound.DataProvider;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundController;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.SourceMappingComposite;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.inbound.InboundMappingData;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.GeneralUtil;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Tabbed trees showing the header, body and trailer layouts of the inbound dependency.
 */
public class InboundDataTree extends SourceMappingComposite<InboundMappingData> {

    private final InboundDataTree self = this;
    /**
     * Must match the tab creation order in createWidgets, because activeTree maps the folder's
     * selection index into this list: 0 is HEADER, 1 BODY and 2 TRAILER.
     */
    private final static List<String> availableTabs = Lists.newArrayList("HEADER","BODY","TRAILER");

    private TabFolder inboundDataTabFolder;
    private Button btnExpand;
    private Button btnCollapse;
    /**
     * Keyed by the names in availableTabs and filled in createWidgets.
     */
    private Map<String, Tree> trees;
    private Map<String, TabItem> tabs;

    // Filter out those tree items that don't apply
    private final Predicate<TreeItem> filter;

    private final SelectionAdapter publishSelected = new SelectionAdapter() {

        @Override
        public void widgetSelected(SelectionEvent e) {
            publish(getMappingData());
        }
    };

    public InboundDataTree(Composite parent, Option<InboundMappingData> mapping, final Predicate<TreeItem> filter) {
        super(parent, SWT.NONE);

        // Wraps the caller's filter so that a root item whose text is the localized BODY label is
        // always kept, whatever the caller's predicate says.
        this.filter = new Predicate<TreeItem>() {
            @Override
            public boolean apply(@Nullable TreeItem input) {
                return LocalizedText.getLocalizedString("BODY").equals(input.getText()) && input.getParentItem() == null
                    || filter.apply(input);
            }
        };
        init(mapping);
    }

    @Override
    public Option<MappingData> getMappingData() {

        Option<MappingData> retVal = None.of();
        // Uses only the first selected item of the tree in the active tab. Source name and index
        // are left empty for the enclosing pane to fill in.
        for(TreeItem selected : getSelectedItem(activeTree())) {
            for(Object obj : Option.of(selected.getData())) {
                for(TemplateItem item : GeneralUtil.safeCast(obj, TemplateItem.class)) {
                    MappingData data = new InboundMappingData(item, None.STRING, None.STRING);
                    retVal = Some.of(data);
                }
            }
        }

        return retVal;
    }

    private Label label;

    public String getText() {
        return label.getText();
    }

    public void setText(String text) {

        // Lays out again, because the tab folder is attached below the label and the label's size
        // follows its text.
        label.setText(text);
        layout(true);
    }

    @Override
    protected void createWidgets(Option<InboundMappingData> mapping) {

        inboundDataTabFolder = new TabFolder(self, SWT.NONE);
        label = createLabel("");
        label.setFont(Session.getDefaultSystemFontAsBold());

        btnExpand = new Button(self, SWT.PUSH);
        btnExpand.setImage(ImageManager.imgExpandAll16);
        btnExpand.setToolTipText(LocalizedText.getLocalizedString("BTN_EXPAND_ALL_ITEMS"));
        btnCollapse = new Button(self, SWT.PUSH);
        btnCollapse.setImage(ImageManager.imgCollapseAll16);
        btnCollapse.setToolTipText(LocalizedText.getLocalizedString("BTN_COLLAPSE_ALL_ITEMS"));


        // Tabs are created in HEADER, BODY, TRAILER order, matching availableTabs.
        tabs = Maps.newHashMap();
        tabs.put("HEADER", createInboundDataTab(inboundDataTabFolder, "HEADER"));
        tabs.put("BODY", createInboundDataTab(inboundDataTabFolder, "BODY"));
        tabs.put("TRAILER", createInboundDataTab(inboundDataTabFolder, "TRAILER"));

        trees = Maps.newHashMap();
        trees.put("HEADER", createDataTree(tabs.get("HEADER")));
        trees.put("BODY", createDataTree(tabs.get("BODY")));
        trees.put("TRAILER", createDataTree(tabs.get("TRAILER")));

        // Switching tabs changes activeTree, so the selection of the newly shown tree is
        // published.
        inboundDataTabFolder.addSelectionListener(publishSelected);

        btnExpand.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent event) {
                Utils.expandTree(activeTree());
            }
        });

        btnCollapse.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent event) {
                Utils.collapseTree(activeTree());
            }
        });

        // The trees are populated only when Utils.inboundDependency yields a dependency; otherwise
        // they stay empty.
        for(InboundTemplateMaintenance inbound : Utils.inboundDependency(DataProvider.getInboundDependency())) {
            initializedDependencyTrees(mapping, inbound);
        }
    }

    @Override
    public void layoutWidgets() {

        FormData data = new FormData();
        data.top = new FormAttachment(0);
        // Expand sits just left of collapse, and collapse is aligned to the tab folder's right
        // edge. Both are 16 by 16 pixels at the top, level with the label.
        data.right = new FormAttachment(btnCollapse, -1);
        data.width = 16;
        data.height = 16;
        btnExpand.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0);
        data.right = new FormAttachment(inboundDataTabFolder, 0, SWT.RIGHT);
        data.width = 16;
        data.height = 16;
        btnCollapse.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0);
        data.left = new FormAttachment(0, 10);
        label.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(label);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        inboundDataTabFolder.setLayoutData(data);
    }

    private Option<TreeItem> getSelectedItem(Tree tree) {
        TreeItem[] selectedItems = tree.getSelection();
        return (selectedItems.length > 0)? Some.of(selectedItems[0]) : None.<TreeItem>of();
    }

    @SuppressWarnings("unchecked")
    private void initializedDependencyTrees(Option<InboundMappingData> mapping, InboundTemplateMaintenance inbound) {

        Record records = inbound.getTempBody();
        Map templateHeader = inbound.getTemplateHeader();
        // The FILETYPE entry of the template header chooses the data type passed to every tree
        // builder.
        IDataType dataType = DataType.getDataType((String) templateHeader.get("FILETYPE"));
        OutboundController.buildSourceLayoutTree(trees.get("HEADER"), records, inbound, dataType, 1);
        // The body tree is built only for a body outbound item; otherwise it gets a single
        // placeholder row.
        if(OutboundController.isBody()) {
            OutboundController.buildSourceLayoutTree(trees.get("BODY"), records, inbound, dataType, 2);
        } else {
            createDisabledTree(trees.get("BODY"));
        }
        OutboundController.buildSourceLayoutTree(trees.get("TRAILER"), records, inbound, dataType, 3);

        // Pruning runs before the search, so disposed items cannot be selected.
        filterTree();
        if(mapping.isSome()) {

            InboundMappingData initial = mapping.get();
            TemplateItem target = initial.getTarget();
            // Every tab and root is searched without stopping. If the target appears more than
            // once, the last match ends up selected, and publish runs for each match.
            for(String tab : availableTabs) {
                for(Tree tree : Option.of(trees.get(tab))) {
                    for(TreeItem root : tree.getItems()) {
                        for(TreeItem item : find(root, target)) {

                            inboundDataTabFolder.setSelection(tabs.get(tab));
                            expandTo(item);
                            tree.select(item);
                            for(TreeItem top : Option.of(item.getParentItem())) {
                                int index = top.indexOf(item);
                                // Scrolls so that one row of context shows above the item: its
                                // previous sibling, or the parent when the item is the first
                                // child. For example, an item at index 3 puts its sibling at index
                                // 2 on top.
                                tree.setTopItem((index == 0) ? top : top.getItem(index - 1));
                            }
                            publish(getMappingData());
                        }
                    }
                }
            }
        } else {
            // For UNKNOWN, tabs has no entry and the folder keeps its default selection.
            String defaultSelection = getSelectedOutboundType();
            if(tabs.containsKey(defaultSelection)) {
                inboundDataTabFolder.setSelection(tabs.get(defaultSelection));
            }
        }
    }

    private void filterTree() {

        // Applies the filter from every root of every tree.
        for(Tree tree : trees.values()) {
            for(TreeItem root : tree.getItems()) {
                filterItems(root);
            }
        }
    }

    private void filterItems(TreeItem item) {

        // A failing item is disposed along with its subtree. Children of a kept item are checked
        // recursively, so a child can be dropped under a kept parent.
        if(filter.apply(item)) {
            for(TreeItem child : item.getItems()) {
                filterItems(child);
            }
        } else {
            item.dispose();
        }
    }

    private void expandTo(TreeItem item) {
        // Recurses to the root first, so ancestors are expanded top down before the item itself; a
        // null parent ends the recursion.
        if(item != null) {
            expandTo(item.getParentItem());
            item.setExpanded(true);
        }
    }

    /**
     * Depth-first search that checks an item's data with equals before its children. It stops at
     * the first child subtree that yields a hit, so the first match in pre-order is returned.
     */
    private Option<TreeItem> find(TreeItem treeItem, TemplateItem target) {

        Option<TreeItem> retVal = None.<TreeItem>of();
        for (Object data : Option.of(treeItem.getData())) {
            if(target.equals(data)) {
                retVal = Some.of(treeItem);
            }
        }
        for (TreeItem child : treeItem.getItems()) {
            if(!retVal.isNone()) {
                break;
            }
            retVal = find(child, target);
        }

        return retVal;
    }

    @SuppressWarnings("ConstantConditions")
    private String getSelectedOutboundType() {

        // Header takes precedence over body, and body over trailer. UNKNOWN is returned when none
        // applies.
        if(OutboundController.isHeader()) {
            return "HEADER";
        } else if(OutboundController.isBody()) {
            return "BODY";
        } else {
            return (OutboundController.isTrailer()) ? "TRAILER" : "UNKNOWN";
        }
    }

    private void createDisabledTree(Tree tree) {

        // The placeholder row has no data attached, so it carries no TemplateItem to map.
        TreeItem item = new TreeItem(tree, SWT.NONE);
        item.setText("This tree may not be mapped to this item");
    }

    private Tree activeTree() {

        // Converts the folder's selection index to a key, which is correct only while
        // availableTabs keeps the tab creation order.
        String selectedTab = availableTabs.get(inboundDataTabFolder.getSelectionIndex());
        return trees.get(selectedTab);
    }


    private Tree createDataTree(TabItem tab) {

        // Each tab's control is a FormLayout composite holding a single-selection tree. The tree
        // has a default height of 275 until setTreeHeight changes it.
        Composite scroller = new Composite(tab.getParent(), SWT.NONE);
        scroller.setLayout(new FormLayout());
        tab.setControl(scroller);
        Tree tree = new Tree(scroller, SWT.SINGLE);

        FormData data = getPosition(1, 1, -1);
        data.height = 275;
        tree.setLayoutData(data);

        // Any selection change in this tree publishes the mapping.
        tree.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                publish(getMappingData());
            }
        });

        return tree;
    }

    public void setTreeHeight(int height) {

        for(Tree tree : trees.values()) {
            // Only layout data that is a FormData is resized, and createDataTree always sets one.
            for(FormData data : GeneralUtil.safeCast(tree.getLayoutData(), FormData.class)) {
                data.height = height;
            }
        }

        super.layout(true);
    }

    private TabItem createInboundDataTab(TabFolder tabFolder, String name) {

        TabItem tabItem = new TabItem(tabFolder, SWT.PUSH);
        // The key is localized for display, while lookups in tabs and trees use the unlocalized
        // key.
        tabItem.setText(LocalizedText.getLocalizedString(name));
        return tabItem;
    }
}
