/*
 * Edits a translate workflow item in a tab folder with a properties tab and a description tab,
 * with a help pane beside it in the sash. The properties tab stacks the name, id, disable check
 * and condition tree, and below the tree a panel (workflow group, template, default check,
 * condition properties button). The panel always acts on the tree node held in
 * selectedConditionTreeItem and selectedCondition. populateTranslateConditionTree builds the tree
 * from the translate's conditional template list and selects the first node, and
 * setTemplateConditionTreeItemSelection loads that node into the panel. Picking a group or
 * template writes the location and names into the node at once, while the name and comments are
 * committed when their fields lose focus.
 */
package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.ConditionalTemplate;
import com.norsalor.bridgegate.OutboundCondition;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.InboundConditionFilterDialog;
import com.norsalor.bridgegate.gui.comp.OutboundConditionFilterDialog;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.MenubarManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.Translate;
import com.norsalor.bridgegate.workflow.Workflow;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Properties of a translate workflow item. The condition tree lists the inbound templates the
 * translate may read (ConditionalTemplate, each with the conditions that pick it) and under each
 * the outbound templates it writes (OutboundCondition, each with its filter). The panel below the
 * tree edits the selected node; the tree menu is MenubarManager.getTranslateConditionMenu.
 */
public class TranslateScreen extends WorkflowScreenBase {
    /**
     * Read once, when the class is initialized; it is the parent of the error boxes and supplies
     * the display for the grey or black system colours.
     */
    static Shell shell = (Shell) Session.getAttribute("SHELL");

    public Translate translate;
    public Workflow workflow;
    public Tree translateConditionTree;
    /**
     * Set only by setTemplateConditionTreeItemSelection; setTemplateSelection renames this node to
     * match the chosen template.
     */
    public TreeItem selectedConditionTreeItem;
    /** The filter dialog of the selected outbound condition, while one has been opened. */
    public OutboundConditionFilterDialog outboundCondFilterDialog;

    Text txtName;
    Label lblWfItemId, lblDesc, lblWorkflowGroup, lblTemplate;
    Combo cmbWorkflowGroup, cmbTemplate;
    Button btnDisableWorkflowItem, btnDefault, btnConditionProps;
    /**
     * Content of the properties scroller; its FormLayout holds every control of that tab.
     */
    Composite centerComposite;
    TabItem tabItem2;

    /**
     * The properties tab is built before the description tab, and the help pane is added to the
     * sash last so that the two weights can be set.
     */
    public TranslateScreen(SashForm centerSash, Translate translateItem) {
        System.out.println("<TranslateScreen> loading...");
        this.translate = translateItem;
        this.workflow = WorkflowController.selectedWorkflow;
        mainComposite = null;
        TabFolder tabFolder = new TabFolder(centerSash, SWT.TOP);
        TabItem tabItem1 = new TabItem(tabFolder, SWT.NULL);
        tabItem1.setText(LocalizedText.getLocalizedString("LBL_TRANSLATE_PROP"));
        tabItem1.setImage(ImageManager.imgViewerIcon24x16);
        createItemPropertiesComposite(tabFolder, tabItem1);
        tabItem2 = new TabItem(tabFolder, SWT.NULL);
        tabItem2.setText(LocalizedText.getLocalizedString("TBL_DESCRIPTION"));
        // Same rule as the comments focus listener: the icon with a description mark is shown only
        // when the comments are non-empty.
        tabItem2.setImage(translate.getComments() != null && !translate.getComments().isEmpty()
                ? ImageManager.imgViewerIconWithDescr16 : ImageManager.imgViewerIcon24x16);
        createItemDescriptionComposite(tabFolder, tabItem2);
        tabFolder.setSelection(0);

        String registryKey = "/bridgegate/client/4.0/workflow/TranslateScreen";
        Utils.createHelpScreen(centerSash, "/Workbench/screens/workflow/translate.html", registryKey, true);
        // Stored share of the help pane out of 100, defaulting to "50"; for example, 30 gives the
        // tab folder a weight of 70 and the help pane 30.
        int y = Utils.getHelpScreenPosition(registryKey, "50");
        centerSash.setWeights(new int[] {100 - y, y});
        Utils.changeStyles(centerSash);
    }

    protected void createItemPropertiesComposite(TabFolder tabFolder, TabItem tabItem) {
        // Below 300 by 420 pixels the content keeps its minimum size and the scroll bars appear.
        final ScrolledComposite scroller = new ScrolledComposite(tabFolder, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        centerComposite = new Composite(scroller, SWT.NULL);
        centerComposite.setLayout(new FormLayout());
        scroller.setContent(centerComposite);
        scroller.setExpandHorizontal(true);
        scroller.setExpandVertical(true);
        scroller.setMinWidth(300);
        scroller.setMinHeight(420);

        Label lblName = new Label(centerComposite, SWT.NULL);
        lblName.setText(LocalizedText.getLocalizedString("LBL_NAME"));
        txtName = new Text(centerComposite, SWT.BORDER);
        txtName.setText(translate.getName() != null ? translate.getName() : "");
        // The rename happens only when isUniqueItemName accepts the text, since that method also
        // puts a rejected name back; the workflow tree label and the description tab heading
        // follow the new name.
        txtName.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                try {
                    if (isUniqueItemName()) {
                        translate.setName(txtName.getText());
                        WorkflowController.selectedWorkflowItemTreeItem.setText(translate.getName());
                        lblDesc.setText(WorkflowController.setDescriptionTabName(translate.getName(), 50));
                    }
                } catch (Throwable t) { new ExceptionScreen(t); }
            }
        });
        lblWfItemId = new Label(centerComposite, SWT.NULL);
        lblWfItemId.setText(LocalizedText.getLocalizedString("LBL_WFITEMID") + translate.getId());

        btnDisableWorkflowItem = new Button(centerComposite, SWT.CHECK);
        btnDisableWorkflowItem.setText(LocalizedText.getLocalizedString("LBL_DISABLE_WFITEM"));
        // The box means disabled, so it shows the inverse of isEnabled, and a disabled item is
        // shown grey in the workflow tree.
        btnDisableWorkflowItem.setSelection(!translate.isEnabled());
        btnDisableWorkflowItem.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                try {
                    translate.setEnabled(!btnDisableWorkflowItem.getSelection());
                    WorkflowController.selectedWorkflowItemTreeItem.setForeground(shell.getDisplay().getSystemColor(
                            btnDisableWorkflowItem.getSelection() ? SWT.COLOR_GRAY : SWT.COLOR_BLACK));
                } catch (Throwable t) { new ExceptionScreen(t); }
            }
        });

        Label lblConditions = new Label(centerComposite, SWT.NULL);
        lblConditions.setText(LocalizedText.getLocalizedString("LBL_CONDITIONS"));
        // SWT.SINGLE keeps the selection to at most one node, which lets
        // setTemplateConditionTreeItemSelection take only the first selected item.
        translateConditionTree = new Tree(centerComposite, SWT.BORDER | SWT.SINGLE);
        translateConditionTree.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                try {
                    setTemplateConditionTreeItemSelection();
                } catch (Throwable t) { new ExceptionScreen(t); }
            }
        });
        translateConditionTree.addListener(SWT.MenuDetect, new Listener() {
            public void handleEvent(Event e) {
                // Rebuilt on each request, so the delete entry follows the tree's contents.
                translateConditionTree.setMenu(MenubarManager.getTranslateConditionMenu(translateConditionTree));
            }
        });
        // A menu is also set at once, so the tree has one before any MenuDetect event replaces it.
        translateConditionTree.setMenu(MenubarManager.getTranslateConditionMenu(translateConditionTree));

        lblWorkflowGroup = new Label(centerComposite, SWT.NULL);
        lblWorkflowGroup.setText(LocalizedText.getLocalizedString("LBL_WF_GROUP"));
        cmbWorkflowGroup = new Combo(centerComposite, SWT.READ_ONLY | SWT.BORDER);
        cmbWorkflowGroup.setItems(Utils.getWorkflowGroupNamesForCombo());
        cmbWorkflowGroup.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                try {
                    setGroupSelection(cmbWorkflowGroup.getText());
                } catch (Throwable t) { new ExceptionScreen(t); }
            }
        });
        lblTemplate = new Label(centerComposite, SWT.NULL);
        lblTemplate.setText(LocalizedText.getLocalizedString("LBL_SELECT_TEMPLATE"));
        cmbTemplate = new Combo(centerComposite, SWT.READ_ONLY | SWT.BORDER);
        cmbTemplate.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                try {
                    setTemplateSelection(cmbTemplate.getText());
                } catch (Throwable t) { new ExceptionScreen(t); }
            }
        });
        btnDefault = new Button(centerComposite, SWT.CHECK);
        btnDefault.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_TEMPLATE"));
        // This acts only on an inbound template; for an outbound node or no selection the box is
        // disabled anyway.
        btnDefault.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                if (selectedCondition instanceof ConditionalTemplate)
                    ((ConditionalTemplate) selectedCondition).setDefault(btnDefault.getSelection());
            }
        });
        btnConditionProps = new Button(centerComposite, SWT.PUSH);
        btnConditionProps.setText(LocalizedText.getLocalizedString("BTN_IN_COND_PROPS"));
        // An inbound template opens its filter dialog; an outbound condition opens its own, which
        // is kept in outboundCondFilterDialog. With no node selected the button is disabled and
        // the handler does nothing.
        btnConditionProps.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                try {
                    if (selectedCondition instanceof ConditionalTemplate)
                        new InboundConditionFilterDialog((ConditionalTemplate) selectedCondition, btnConditionProps);
                    else if (selectedCondition instanceof OutboundCondition)
                        outboundCondFilterDialog = new OutboundConditionFilterDialog((OutboundCondition) selectedCondition, btnConditionProps);
                } catch (Throwable t) { new ExceptionScreen(t); }
            }
        });

        // Each control in this column sits 8 pixels below the one before it, with the first 10
        // pixels from the top and all 10 from the left; only the tree spans the full width, at 150
        // pixels high.
        Control[] column = { lblName, lblWfItemId, btnDisableWorkflowItem, lblConditions, translateConditionTree,
                lblWorkflowGroup, lblTemplate, btnDefault, btnConditionProps };
        Control above = null;
        for (Control control : column) {
            FormData data = new FormData();
            data.top = above == null ? new FormAttachment(0, 10) : new FormAttachment(above, 8);
            data.left = new FormAttachment(0, 10);
            if (control == translateConditionTree) {
                data.right = new FormAttachment(100, -10);
                data.height = 150;
            }
            control.setLayoutData(data);
            above = control;
        }
        // The name field and the two combos are not in the column; each is placed on the row of
        // its label, starting at 130 pixels.
        placeRight(txtName, lblName);
        placeRight(cmbWorkflowGroup, lblWorkflowGroup);
        placeRight(cmbTemplate, lblTemplate);

        // This must come after the panel widgets exist, because filling the tree ends in
        // setTemplateConditionTreeItemSelection, which enables and fills them.
        populateTranslateConditionTree();
        tabItem.setControl(scroller);
    }

    private void placeRight(Control control, Label label) {
        FormData data = new FormData();
        // Three pixels above the label's top, so that the taller field lines up with the label
        // text.
        data.top = new FormAttachment(label, -3, SWT.TOP);
        data.left = new FormAttachment(0, 130);
        data.right = new FormAttachment(100, -10);
        control.setLayoutData(data);
    }

    /** Fills the tree with the inbound templates and, under each, its outbound conditions. */
    private void populateTranslateConditionTree() {
        // Clearing first means a second call rebuilds the tree rather than appending a duplicate.
        translateConditionTree.removeAll();
        // The list is untyped, and each element is cast to ConditionalTemplate; an element of any
        // other type would throw ClassCastException.
        ArrayList condTemps = translate.getCondTemplateList();
        if (condTemps != null) {
            for (Object o : condTemps) {
                ConditionalTemplate ct = (ConditionalTemplate) o;
                TreeItem ctItem = new TreeItem(translateConditionTree, SWT.NONE);
                ctItem.setText(ct.getName() != null ? ct.getName() : LocalizedText.getLocalizedString("UNNAMED"));
                // The node data is the model object itself, and
                // setTemplateConditionTreeItemSelection casts it back to Condition.
                ctItem.setData(ct);
                ctItem.setImage(ImageManager.imgInboundTemplate16);
                if (ct.getOutboundConditions() != null) {
                    for (OutboundCondition oc : ct.getOutboundConditions()) {
                        TreeItem ocItem = new TreeItem(ctItem, SWT.NONE);
                        ocItem.setText(oc.getOutboundName() != null ? oc.getOutboundName() : LocalizedText.getLocalizedString("UNNAMED"));
                        ocItem.setData(oc);
                        ocItem.setImage(ImageManager.imgOutboundTemplate16);
                    }
                }
                ctItem.setExpanded(true);
            }
        }
        // The first inbound node is selected so the panel has something to show; for an empty tree
        // the call below finds no selection and disables the panel.
        if (translateConditionTree.getItemCount() > 0)
            translateConditionTree.setSelection(translateConditionTree.getItem(0));
        setTemplateConditionTreeItemSelection();
    }

    /**
     * Loads the node selected in the condition tree into the panel: its workflow group, template,
     * and for an inbound template whether it is the default.
     */
    public void setTemplateConditionTreeItemSelection() {
        TreeItem[] items = translateConditionTree.getSelection();
        selectedConditionTreeItem = items.length > 0 ? items[0] : null;
        selectedCondition = selectedConditionTreeItem != null ? (Condition) selectedConditionTreeItem.getData() : null;
        // Any dialog reference belongs to the previously selected node, so it is dropped on every
        // selection change.
        outboundCondFilterDialog = null;
        boolean isInbound = selectedCondition instanceof ConditionalTemplate;
        boolean any = selectedCondition != null;
        lblWorkflowGroup.setEnabled(any);
        cmbWorkflowGroup.setEnabled(any);
        lblTemplate.setEnabled(any);
        cmbTemplate.setEnabled(any);
        btnConditionProps.setEnabled(any);
        // The button says inbound when an inbound template is selected or when nothing is
        // selected, and outbound only for an outbound condition.
        btnConditionProps.setText(LocalizedText.getLocalizedString(isInbound || !any ? "BTN_IN_COND_PROPS" : "BTN_OUT_COND_PROPS"));
        btnDefault.setEnabled(isInbound);
        // The isInbound test short-circuits, so the cast runs only on a ConditionalTemplate.
        btnDefault.setSelection(isInbound && ((ConditionalTemplate) selectedCondition).isDefault());
        if (!any) {
            // With no node selected the template list is emptied, and the group and template are
            // not loaded.
            cmbTemplate.removeAll();
            return;
        }
        String location = isInbound ? ((ConditionalTemplate) selectedCondition).getTemplateLocation()
                : ((OutboundCondition) selectedCondition).getTemplateLocation();
        // The group comes from the node's own location first, then from the workflow group
        // selected in WorkflowController, and otherwise is empty.
        String group = groupFromLocation(location);
        if (group == null)
            group = WorkflowController.getSelectedWorkflowGroup() != null ? WorkflowController.getSelectedWorkflowGroup().getName() : "";
        cmbWorkflowGroup.setText(group);
        // The templates are loaded before setText because a read-only SWT Combo shows only text
        // that matches one of its items.
        fillTemplates(group, isInbound);
        // An inbound node shows its trimmed template name; an outbound node shows its outbound
        // name, which is also the name shown in its tree node.
        String template = isInbound ? ((ConditionalTemplate) selectedCondition).getTemplateTrimmed()
                : ((OutboundCondition) selectedCondition).getOutboundName();
        cmbTemplate.setText(template != null ? template : "");
    }

    /** "ACCT/grp/inbound_templates" gives "grp"; null when the location has no group. */
    private static String groupFromLocation(String location) {
        // The second-to-last path segment is taken whatever the depth; for example,
        // "a/ACCT/grp/outbound_templates" splits into 4 parts and gives parts[2], "grp", while
        // "grp/x" has only 2 parts and gives null.
        if (location == null)
            return null;
        String[] parts = location.split("/");
        return parts.length >= 3 ? parts[parts.length - 2] : null;
    }

    private void fillTemplates(String group, boolean inbound) {
        cmbTemplate.removeAll();
        // Templates are the .xml files in the account root dir, then the session's account name,
        // then the group, then inbound_templates or outbound_templates.
        File dir = new File(BridgeGateController.getInstance().getAccountRootDir() + "/" + Session.getAttribute("ACCOUNT_NAME")
                + "/" + group + (inbound ? "/inbound_templates" : "/outbound_templates"));
        String[] names = dir.list((d, name) -> name.endsWith(".xml"));
        // File.list returns null when the directory is missing or unreadable, and then the combo
        // stays empty.
        if (names == null)
            return;
        // File.list gives no fixed order, so the names are sorted to list them alphabetically.
        Arrays.sort(names);
        for (String name : names)
            cmbTemplate.add(name.substring(0, name.length() - 4));
    }

    private String location(String group, boolean inbound) {
        // The stored location starts at the account name and has no root directory;
        // groupFromLocation later reads the group back from this shape.
        return Session.getAttribute("ACCOUNT_NAME") + "/" + group + (inbound ? "/inbound_templates" : "/outbound_templates");
    }

    /**
     * A new group is written into the node's location at once, before any template is picked; the
     * template name stays until one is chosen from the refilled list.
     */
    private void setGroupSelection(String group) {
        if (selectedCondition == null)
            return;
        boolean inbound = selectedCondition instanceof ConditionalTemplate;
        if (inbound)
            ((ConditionalTemplate) selectedCondition).setTemplateLocation(location(group, true));
        else
            ((OutboundCondition) selectedCondition).setTemplateLocation(location(group, false));
        fillTemplates(group, inbound);
    }

    /** Links the selected node to the named template and shows the name in the tree. */
    private void setTemplateSelection(String template) {
        // An empty choice leaves the node unchanged.
        if (selectedCondition == null || template.isEmpty())
            return;
        // The location is rebuilt from the group combo together with the name, so the two always
        // describe the same directory.
        String group = cmbWorkflowGroup.getText();
        if (selectedCondition instanceof ConditionalTemplate) {
            ConditionalTemplate ct = (ConditionalTemplate) selectedCondition;
            ct.setTemplateLocation(location(group, true));
            // For an inbound template the file name gets ".xml", and the plain name labels the
            // node.
            ct.setTemplateName(template + ".xml");
            ct.setName(template);
        } else {
            OutboundCondition oc = (OutboundCondition) selectedCondition;
            oc.setTemplateLocation(location(group, false));
            // An outbound condition stores the file, and the plain name as both outbound name and
            // condition name.
            oc.setTemplate(template + ".xml");
            oc.setOutboundName(template);
            oc.setName(template);
            // A new outbound condition gets its id from the workflow's id sequence.
            if (oc.getOutboundId() == null || oc.getOutboundId().isEmpty())
                oc.setOutboundId(WorkflowController.discoverNextWorkflowId());
        }
        // Only the tree label is refreshed; the panel already shows the chosen values.
        selectedConditionTreeItem.setText(template);
    }

    /**
     * Compares trimmed names; for example, " Map1 " against the current "Map1" counts as
     * unchanged, so "Map1" is put back and false is returned without a rename.
     */
    private boolean isUniqueItemName() {
        String newName = txtName.getText().trim();
        String oldName = translate.getName() != null ? translate.getName().trim() : "";
        if (newName.length() == 0 || newName.equals(oldName)) {
            txtName.setText(oldName);
            return false;
        }
        // When WorkflowController reports an item with this name, an error box is shown and the
        // old name is restored.
        if (WorkflowController.doesWfItemExistByName(newName)) {
            MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
            box.setMessage(LocalizedText.getLocalizedString("BOX_WFITEM_NAMES_MUST_BE_UNIQUE"));
            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();
            txtName.setText(oldName);
            return false;
        }
        // The trimmed text is written back because the focus listener stores txtName.getText() as
        // the new name.
        txtName.setText(newName);
        return true;
    }

    /**
     * The description tab: a heading built from the item name above a multi-line comments field.
     */
    protected void createItemDescriptionComposite(TabFolder tabFolder, TabItem tabItem) {
        final ScrolledComposite scroller = new ScrolledComposite(tabFolder, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        final Composite descriptionComposite = new Composite(scroller, SWT.NULL);
        descriptionComposite.setLayout(new FormLayout());
        scroller.setContent(descriptionComposite);
        scroller.setExpandHorizontal(true);
        scroller.setExpandVertical(true);
        scroller.setMinWidth(300);
        scroller.setMinHeight(50);

        lblDesc = new Label(descriptionComposite, SWT.NULL);
        // Built from the item name, and refreshed by the name field's focus listener after a
        // rename.
        lblDesc.setText(WorkflowController.setDescriptionTabName(translate.getName(), 50));
        final Text txtComments = new Text(descriptionComposite, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
        txtComments.setText(translate.getComments() != null ? translate.getComments() : "");
        // Comments are stored on focus loss, and both the tab icon and the workflow tree icon
        // switch between the with-description and plain images.
        txtComments.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                try {
                    translate.setComments(txtComments.getText());
                    boolean hasText = !txtComments.getText().isEmpty();
                    tabItem2.setImage(hasText ? ImageManager.imgViewerIconWithDescr16 : ImageManager.imgViewerIcon24x16);
                    // The tree icon is looked up in imageMap under the path the translate item
                    // gives for each state.
                    WorkflowController.selectedWorkflowItemTreeItem.setImage(ImageManager.imageMap.get(
                            hasText ? translate.getWithDescrImagePath16() : translate.getImagePath24x16()));
                } catch (Throwable t) { new ExceptionScreen(t); }
            }
        });
        FormData data = new FormData();
        data.top = new FormAttachment(0, 10);
        data.left = new FormAttachment(0, 10);
        data.width = 500;
        lblDesc.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblDesc, 10);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        data.bottom = new FormAttachment(100, -10);
        // The comments field fills the tab down to 10 pixels above the bottom, with a height hint
        // of 100.
        data.height = 100;
        txtComments.setLayoutData(data);
        tabItem.setControl(scroller);
    }
}
