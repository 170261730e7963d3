package com.norsalor.bridgegate.gui.screen.inbound;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.CommentItem;
import com.norsalor.bridgegate.EditRule;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.QueryLink;
import com.norsalor.bridgegate.Record;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.CustomMessageBox3;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.controller.TemplateController;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.FileUtil;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class InboundController extends TemplateController
{
    public static InboundScreenBase selectedItemScreen;
    public static TreeItem selectedRecordTreeItem;

    public static void deleteItem()
    {
        ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
        InboundSash inboundSash = (InboundSash)currentSash;

        TreeItem pItem = null;

        Tree inboundTree = inboundSash.workflowNavigatorTree;

        if(inboundTree.getSelection().length == 0)
        {
            MessageBox box = new MessageBox(TemplateController.shell, SWT.OK | SWT.ICON_ERROR);
            box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_IN_TEM_FIRST"));
            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();
            return;
        }

        Tree selectedTree = getCurrentTree();

        TreeItem[] items = selectedTree.getSelection();

        if (items.length == 0)
        {
            MessageBox box = new MessageBox(TemplateController.shell, SWT.OK | SWT.ICON_ERROR);
            box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_ITEM_TO_DEL"));
            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();
            return;
        }

        selectedTree.indexOf(items[0]);

        if (items.length == 0)
        {
            MessageBox box = new MessageBox(TemplateController.shell, SWT.OK | SWT.ICON_ERROR);
            box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_ITEM_TO_DEL"));
            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();
            return;
        }

        TreeItem testForRoot = items[0];

        // Top-level items cannot be deleted, and in JSON templates neither can a top-level record.
        // On the header and trailer tabs, though, a root item may be removed.
        if ((testForRoot.getParentItem() == null || (isJSON() && isTopLevelRecord(testForRoot))) && !isHeader() && !isTrailer())
        {
            MessageBox box = new MessageBox(TemplateController.shell, SWT.OK | SWT.ICON_ERROR);
            box.setMessage(LocalizedText.getLocalizedString("BOX_CANNOT_DEL_TOP_LEVEL_ITEM"));
            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();
            return;
        }

        String message = "";

        for (int i = 0; i < items.length; i++)
        {
            TreeItem item = items[i];
            message += ("[" + item.getData() + "]\n");
        }

        CustomMessageBox3 box = new CustomMessageBox3(TemplateController.shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO, ImageManager.imgMessageBoxInfoIcon32);
        box.setMessageCaption(LocalizedText.getLocalizedString("BOX_SURE_YOU_WANT_TO_DEL"));
        box.setMessage(message);
        box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
        int result = box.open();

        if (result != SWT.YES)
        {
            return;
        }

        // Removing the header or trailer root also clears its record type from the template
        // header, so the template no longer declares that section. This runs only after the user
        // has confirmed the delete.
        if (testForRoot.getParentItem() == null)
        {
            if (isHeader())
            {
                InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance)Session.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");
                itMaint.getTemplateHeader().remove("HEADER_RECORD_TYPE");
            }
            else if (isTrailer())
            {
                InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance)Session.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");
                itMaint.getTemplateHeader().remove("TRAILER_RECORD_TYPE");
            }
        }

        // pItem is threaded through each call, so after the loop it holds the value the last
        // deleteCurrentItem returned. That value then picks the item to reselect.
        for (int i = 0; i < items.length; i++)
        {
            TreeItem item = items[i];
            pItem = deleteCurrentItem(item, pItem);
        }

        // If the tree still has items, one must be selected so showTreeItem has something to show.
        // The first item is the fallback when deleteCurrentItem left pItem null.
        if (selectedTree.getItemCount() > 0)
        {
            selectedTree.setSelection(new TreeItem[] {selectedTree.getParentItem()});
            if (pItem == null)
            {
                selectedTree.setSelection(new TreeItem[] {selectedTree.getItems()[0]});
            }

            else
            {
                selectedTree.setSelection(pItem);
            }
        }
        // Passing false keeps the open screen when the selection did not change. If the tree is
        // now empty, the help screen is shown instead.
        showTreeItem(false);
    }

    /**
     * Tab order is fixed: 0 is the header, 1 the body and 2 the trailer. Callers must handle null,
     * which is returned when no tab or an unknown tab is selected.
     */
    public static Tree getCurrentTree()
    {
        ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
        InboundSash inboundSash = (InboundSash)currentSash;

        TabFolder tabFolder = inboundSash.tabFolder;

        int i = tabFolder.getSelectionIndex();

        if (i == 0)
        {
            return inboundSash.headerTree;
        }

        else if (i == 1)
        {
            return inboundSash.bodyTree;
        }

        else if (i == 2)
        {
            return inboundSash.trailerTree;
        }

        return null;
    }

    /**
     * Rebuilds the centre pane for the first selected item in the current tab's tree. forceRefresh
     * rebuilds it even when that item is already the one shown.
     */
    public static void showTreeItem(boolean forceRefresh)
    {
        try
        {
            Tree tree = getCurrentTree();

            if (tree == null)
            {
                return;
            }

            TreeItem[] items = tree.getSelection();

            if (items.length > 0)
            {
                TreeItem item = items[0];

                // Reselecting the displayed item would otherwise dispose and recreate its screen
                // and lose any unsaved widget state.
                if (!forceRefresh && selectedRecordTreeItem != null && item == selectedRecordTreeItem)
                {
                    return;
                }

                // The item is recorded before the placeholder check below, so a later reselect of
                // the placeholder is also skipped.
                selectedRecordTreeItem = item;

                // The placeholder item shown when no inbound template is selected has no model
                // behind it, so nothing is built for it.
                if (item.getText().equals(LocalizedText.getLocalizedString("TXT_NO_IN_TEM_SEL")))
                {
                    return;
                }

                ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
                InboundSash inboundSash = (InboundSash) currentSash;

                SashForm centerSash = inboundSash.centerSash;

                // The old screen is disposed before the new one is created, because every screen
                // adds its controls to the same centerSash.
                removeAllControls(centerSash);

                Object data = selectedRecordTreeItem.getData();

                // String data marks a node with no editor of its own, so help is shown in its
                // place.
                if (data instanceof String)
                {
                    showHelpScreen();
                }

                else if (data instanceof CommentItem)
                {
                    selectedItemScreen = new CommentScreen(tree, item, centerSash);
                }

                else if (isDatabase())
                {
                    if (data instanceof Record)
                    {
                        selectedItemScreen = new RecordDatabaseScreen(tree, item, centerSash);
                    }

                    else if (data instanceof Field)
                    {
                        selectedItemScreen = new FieldDatabaseScreen(centerSash);
                    }
                }

                else if (isSalesForce())
                {
                    if (data instanceof Record)
                    {
                        selectedItemScreen = new RecordSalesForceScreen(tree, item, centerSash);
                    }

                    else if (data instanceof Field)
                    {
                        selectedItemScreen = new FieldSalesForceScreen(tree, item, centerSash);
                    }
                }

                else if (data instanceof FieldGroup)
                {
                    selectedItemScreen = new RecordFieldGroupScreen((Record) data, centerSash);
                }

                else if (data instanceof Record)
                {
                    // XML and JSON records are tree nodes edited by ElementScreen and
                    // JSONObjectScreen. Any other format uses the flat RecordScreen.
                    if (isXML())
                    {
                        selectedItemScreen = new ElementScreen(tree, item, centerSash);
                    }

                    else if (isJSON())
                    {
                        selectedItemScreen = new JSONObjectScreen(tree, item, centerSash);
                    }

                    else
                        selectedItemScreen = new RecordScreen((Record) data, centerSash);
                }

                else if (data instanceof Field)
                {
                    if (isXML())
                    {
                        Field field = (Field)data;
                        // In XML, a field is either an attribute or a child element, and each has
                        // its own screen.
                        if (field.isAttribute())
                        {
                            selectedItemScreen = new AttributeScreen(tree, item, centerSash);
                        }

                        else
                        {
                            selectedItemScreen = new ElementScreen(tree, item, centerSash);
                        }
                    }

                    else
                    {
                        selectedItemScreen = new FieldScreen(tree, item, centerSash);
                    }
                }

                // Template-wide properties are refreshed on every item change, so they follow any
                // structural edits.
                inboundSash.templatePropertiesScreen.populateGroupByProperties();

                if (isStreaming())
                {
                    inboundSash.templatePropertiesScreen.populateRootElementProperties();
                }

                centerSash.layout(true);
            }

            else
            {
                showHelpScreen();
            }
        }

        catch (Throwable t)
        {
            new ExceptionScreen(t);
        }
    }

    public static void showHelpScreen()
    {
        ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
        InboundSash inboundSash = (InboundSash) currentSash;

        SashForm centerSash = inboundSash.centerSash;

        removeAllControls(centerSash);

        ViewForm viewForm = new ViewForm(centerSash, SWT.NONE);

        viewForm.marginHeight = 5;

        Composite leftComposite = new Composite(viewForm, SWT.NONE);
        leftComposite.setLayout(new FormLayout());

        Label lblIcon = new Label(leftComposite, SWT.LEFT);
        lblIcon.setImage(ImageManager.imgHelpIcon16);

        Label lblCaption = new Label(leftComposite, SWT.LEFT);
        lblCaption.setText(LocalizedText.getLocalizedString("LBL_HELP"));

        viewForm.setTopLeft(leftComposite);

        FormData data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 2);
        lblIcon.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 2);
        data.left = new FormAttachment(lblIcon, 5);
        lblCaption.setLayoutData(data);

        File file = new File(".");
        // The help page is resolved relative to the working directory, one level up in docs, under
        // the session's resource path.
        String url = file.getAbsolutePath() + "/../docs/" + Session.getAttribute("RESOURCE_PATH") + "/Workbench/screens/inbound/index.html";

        Browser browser = Session.createHelpScreen(viewForm, url);

        viewForm.setContent(browser);

        centerSash.layout(true);
        
        Utils.changeStyles (centerSash);
    }

    public static void showDocumentScreen(String docName)
    {
        ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
        InboundSash inboundSash = (InboundSash) currentSash;

        SashForm centerSash = inboundSash.centerSash;

        removeAllControls(centerSash);

        ViewForm viewForm = new ViewForm(centerSash, SWT.NONE);

        viewForm.marginHeight = 5;

        Composite leftComposite = new Composite(viewForm, SWT.NONE);
        leftComposite.setLayout(new FormLayout());

        Label lblIcon = new Label(leftComposite, SWT.LEFT);
        lblIcon.setImage(ImageManager.imgPage16);

        Label lblCaption = new Label(leftComposite, SWT.LEFT);
        // The caption shows the text after the last dot. For "orders.csv" that is "csv". A name
        // with no dot is shown in full, because lastIndexOf returns -1 and the substring starts at
        // 0.
        lblCaption.setText(LocalizedText.getLocalizedString("LBL_DOCUMENT_TYPE") + ": " + docName.substring(docName.lastIndexOf(".") + 1));

        viewForm.setTopLeft(leftComposite);

        FormData data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 2);
        lblIcon.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 2);
        data.left = new FormAttachment(lblIcon, 5);
        lblCaption.setLayoutData(data);

        String acctGroupFolder = (String)com.norsalor.bridgegate.gui.control.Session.getAttribute("ACCOUNT_NAME") + "/" + getSelectedWorkflowGroupName() + "/inbound_templates";

        // Documents live under the account root, then the account name, then the selected workflow
        // group, then inbound_templates.
        String url = BridgeGateController.getInstance().getAccountRootDir() + "/" + acctGroupFolder + "/" + docName;

        // The joined path may mix separators, so it is normalised before it is handed to the
        // browser.
        url = FileUtil.makePathConsistant(url);

        Browser browser = Session.createHelpScreen(viewForm, url);

        viewForm.setContent(browser);

        centerSash.layout(true);
    }

    /**
     * Disposes every child of the sash so a new screen can take its place. Children that are
     * already disposed are skipped.
     */
    private static void removeAllControls(SashForm inboundSash)
    {
        Control children[] = inboundSash.getChildren();

        for (int i=0; i<children.length; i++)
        {
            Control c = children[i];

            if (c == null || c.isDisposed())
            {
                continue;
            }

            c.dispose();
        }

        inboundSash.layout(true);
    }

    /**
     * Only valid while a RecordScreen is showing, because selectedItemScreen is cast to it
     * directly.
     */
    public static void createNewRecordEditRule()
    {
        RecordScreen screen = (RecordScreen)selectedItemScreen;

        Tree fieldRuleTree = screen.fieldRuleTree;
        Menu condMenu = fieldRuleTree.getMenu();
        // Menu item 1 is the one enabled here once the rule tree is about to hold a rule. The
        // delete methods disable it again when the tree empties.
        MenuItem addFieldRuleMI = condMenu.getItem(1);
        addFieldRuleMI.setEnabled(true);

        EditRule rule = new EditRule();
        // New rules start as field rules, and the tree item shows the unknown-type text until the
        // rule is edited.
        rule.setRuleType("FIELD_RULE");

        Record record = (Record)DataProvider.getSelectedItem();

        // The rule is added to the model before its tree item is created, so item data and model
        // refer to the same EditRule instance.
        record.addRule(rule);

        TreeItem item = new TreeItem(fieldRuleTree, SWT.NONE);
        item.setText(LocalizedText.getLocalizedString("TXT_INKNOWN_RULE_TYPE"));
        item.setData(rule);
        item.setImage(ImageManager.imgEditRule16);

        // Selecting the new item lets selectEditRule open it for editing straight away.
        fieldRuleTree.setSelection(new TreeItem[] {item});

        screen.selectEditRule();
    }

    /**
     * This is the FieldGroup counterpart of createNewRecordEditRule, and the model update is
     * delegated to addEditRuleInList.
     */
    public static void createNewRecordFieldGroupEditRule()
    {
        RecordFieldGroupScreen screen = (RecordFieldGroupScreen)selectedItemScreen;

        Tree fieldRuleTree = screen.fieldRuleTree;
        Menu condMenu = fieldRuleTree.getMenu();
        MenuItem addFieldRuleMI = condMenu.getItem(1);
        addFieldRuleMI.setEnabled(true);

        FieldGroup record = (FieldGroup)DataProvider.getSelectedItem();

        EditRule rule = addEditRuleInList(record);

        TreeItem item = new TreeItem(fieldRuleTree, SWT.NONE);
        item.setText(LocalizedText.getLocalizedString("TXT_INKNOWN_RULE_TYPE"));
        item.setData(rule);
        item.setImage(ImageManager.imgEditRule16);

        fieldRuleTree.setSelection(new TreeItem[] {item});

        screen.selectEditRule();
    }

    /**
     * Creates a field rule, adds it to the group and returns it so the caller can attach it to a
     * tree item.
     */
    public static EditRule addEditRuleInList(FieldGroup record)
    {
        EditRule rule = new EditRule();
        rule.setRuleType("FIELD_RULE");

        record.addRule(rule);

        ArrayList<EditRule> rules = ((FieldGroup)record).getEditRuleList();

        // A group whose edit-rule list is null gets an empty list set here.
        if (rules == null)
        {
            rules = new ArrayList();
            record.setEditRuleList(rules);
        }

        return rule;
    }

    /**
     * Removes the first selected dynamic-clause field from the screen's list and then from the
     * tree. After that the first remaining item is selected so the detail pane has a target.
     */
    public static void deleteSelectedDynamicClauseValue()
    {
        RecordDatabaseScreen screen = (RecordDatabaseScreen)selectedItemScreen;

        Tree dynamicClauseTree = screen.dynamicClauseTree;
        ArrayList clauseFieldList = screen.clauseFieldList;

        TreeItem[] items = dynamicClauseTree.getSelection();

        if (items.length == 0)
        {
            MessageBox box = new MessageBox(TemplateController.shell, SWT.OK | SWT.ICON_ERROR);
            box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_DYNAMIC_CALUSE_TO_DEL"));
            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();
            return;
        }

        TreeItem item = items[0];

        // Removal from the list matches the Field instance stored as the item's data.
        Field field = (Field)item.getData();
        clauseFieldList.remove(field);

        item.dispose();

        if (dynamicClauseTree.getItemCount() > 0)
        {
            items = dynamicClauseTree.getItems();
            dynamicClauseTree.setSelection(new TreeItem[] {items[0]});
        }

        screen.selectDynamicClauseValue();
    }

    /**
     * Mirrors deleteSelectedDynamicClauseValue for sub-query links. It reuses the same prompt text
     * when nothing is selected.
     */
    public static void deleteSelectedSubQueryLink()
    {
        RecordDatabaseScreen screen = (RecordDatabaseScreen)selectedItemScreen;

        Tree subQueryTree = screen.subQueryTree;
        ArrayList queryLinks = screen.queryLinks;

        TreeItem[] items = subQueryTree.getSelection();

        if (items.length == 0)
        {
            MessageBox box = new MessageBox(TemplateController.shell, SWT.OK | SWT.ICON_ERROR);
            box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_DYNAMIC_CALUSE_TO_DEL"));
            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();
            return;
        }

        TreeItem item = items[0];

        QueryLink ql = (QueryLink)item.getData();
        queryLinks.remove(ql);

        item.dispose();

        if (subQueryTree.getItemCount() > 0)
        {
            items = subQueryTree.getItems();
            subQueryTree.setSelection(new TreeItem[] {items[0]});
        }

        screen.selectSubQueryLink();
    }

    public static void deleteSelectedRecordEditRule()
    {
        RecordScreen screen = (RecordScreen)selectedItemScreen;

        Tree fieldRuleTree = screen.fieldRuleTree;

        TreeItem[] items = fieldRuleTree.getSelection();

        if (items.length == 0)
        {
            MessageBox box = new MessageBox(TemplateController.shell, SWT.OK | SWT.ICON_ERROR);
            box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_SIT_FLD_RULE_TO_DEL"));
            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();
            return;
        }

        TreeItem item = items[0];

        // The rule is taken from the item before the item is disposed, because its data cannot be
        // read after disposal.
        EditRule rule = (EditRule)item.getData();
        Record record = (Record)DataProvider.getSelectedItem();
        ArrayList rules = record.getEditRuleList();
        rules.remove(rule);

        item.dispose();

        // With no rules left, the rule-specific menu item at index 1 is disabled to match the
        // empty tree.
        if (fieldRuleTree.getItems().length <= 0)
        {
            Menu condMenu = fieldRuleTree.getMenu();
            MenuItem addFieldRuleMI = condMenu.getItem(1);
            addFieldRuleMI.setEnabled(false);
        }

        screen.selectEditRule();
    }

    public static void deleteSelectedRecordFieldGroupEditRule()
    {
        RecordFieldGroupScreen screen = (RecordFieldGroupScreen)selectedItemScreen;

        Tree fieldRuleTree = screen.fieldRuleTree;

        TreeItem[] items = fieldRuleTree.getSelection();

        if (items.length == 0)
        {
            MessageBox box = new MessageBox(TemplateController.shell, SWT.OK | SWT.ICON_ERROR);
            box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_SIT_FLD_RULE_TO_DEL"));
            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();
            return;
        }

        TreeItem item = items[0];

        EditRule rule = (EditRule)item.getData();
        FieldGroup record = (FieldGroup)DataProvider.getSelectedItem();
        deleteEditRuleInList(record, rule);

        item.dispose();

        if (fieldRuleTree.getItems().length <= 0)
        {
            Menu condMenu = fieldRuleTree.getMenu();
            MenuItem addFieldRuleMI = condMenu.getItem(1);
            addFieldRuleMI.setEnabled(false);
        }

        screen.selectEditRule();
    }

    /**
     * Removes the rule by identity from the group's list. The list must not be null here.
     */
    public static void deleteEditRuleInList(FieldGroup fieldGroup, EditRule rule)
    {
        ArrayList rules = fieldGroup.getEditRuleList();
        rules.remove(rule);
    }

}
