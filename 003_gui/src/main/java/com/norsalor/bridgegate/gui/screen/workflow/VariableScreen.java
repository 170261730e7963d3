/*
 * Builds the SWT editor for one workflow variable item: a properties tab with the item's ordered
 * list of actions, and a description tab for its comments. Controls write straight into the field
 * map of the Variable behind lastSelectedVariableItem, so there is no separate save step.
 * Selecting an action runs selectVariableAction, which sets the preceding-action flags from
 * earlier actions, rebuilds the action panel and, through saveFieldTypeSelection, a nested field
 * type panel. Every panel build disposes the old ViewForm content, reassigns the shared widget
 * fields, and then runs load helpers that copy stored keys into the new widgets and often write
 * defaults back.
 */
package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.VariableList;
import com.norsalor.bridgegate.fieldtypes.FieldType;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.CustomText1;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundController;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.VariableItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import com.norsalor.bridgegate.gui.control.MenubarManager;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import com.norsalor.bridgegate.gui.comp.DatePatternBuilderDialog;
import com.norsalor.bridgegate.gui.comp.TimeZoneBuilderDialog;
import org.eclipse.swt.widgets.Button;
import com.norsalor.bridgegate.gui.comp.AdvancedPropertiesDialog;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard1;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard3;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import com.norsalor.bridgegate.scheduler.ScheduleLocalizationUtil;
import com.norsalor.bridgegate.gui.comp.NumberPatternBuilderDialog;
import org.eclipse.swt.widgets.Control;
import com.norsalor.bridgegate.fieldtypes.Constant;
import com.norsalor.bridgegate.gui.comp.ConstantValueDialog;
import com.norsalor.bridgegate.gui.comp.CustomCombo1;
import com.norsalor.bridgegate.workflow.WorkflowItem;
import com.norsalor.bridgegate.gui.control.Session;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import com.norsalor.bridgegate.workflow.Translate;

/**
 * Screen for a VariableItem. It overrides setSourceFieldNameSelection1, onWorkflowItemSelection1
 * and setOutboundSelection1, and the session wizards receive VariableScreen.this under BASE_CLASS,
 * which lets them call back into these overrides. Most widget fields are public and are replaced
 * each time a panel is rebuilt, so a reference held from earlier may point to a disposed control.
 */
public class VariableScreen extends WorkflowScreenBase {

    /**
     * The workflow item being edited. The name combo renames it and the description tab stores its
     * comments on it.
     */
    VariableItem workflowVariable;

    /**
     * Ordered actions of the variable. Tree items are created in the same order, and the position
     * of an action in this list decides whether RESET is offered and which earlier actions set the
     * preceding-action flags.
     */
    VariableList variableList;

    /**
     * Each tree item carries its Variable as data. The next field, lastSelectedVariableItem, is
     * set only by selectVariableAction, and nearly every save and load helper reads the Variable
     * from it.
     */
    Tree variableTree;
    // Member Fields
    TreeItem lastSelectedVariableItem;

    /**
     * Read once in the constructor. It selects the action list offered by VariableList and decides
     * whether the index row is built, so cmbIndex stays null for a plain variable.
     */
    boolean isVariableCollection = false;

    /**
     * Held here and also handed to the base class, which uses the same folder.
     */
    TabFolder tabFolder;
    TabItem descriptionTab;

    /**
     * Serves both as the label of the action row and as the row anchor when there is no index row
     * below it.
     */
    Label lblVariableAction;

    Label lblFieldType;

    Label lblDesc;

    /**
     * Edits START_VALUE of the first action only. The value is written on focus lost.
     */
    public Text txtInitialValue;
    public Combo cmbVariableAction;
    public Combo cmbFieldType;

    /**
     * Exists only for a variable collection. Its items are localized index names that are mapped
     * back to internal values when they are stored.
     */
    public Combo cmbIndex;

    /**
     * These flags describe the preceding action and only narrow the field type lists. They are
     * read when a concatenate, add or subtract panel is built, so they must be set before
     * that.
     * These flags are filled by the determineIfPrecedingAction methods, which scan the variables
     * listed before the selected one.
     * precedingActionUsesDate decides whether the date interval row is built; it must already be
     * set before createFieldTypeForDateDiffComposite runs, because widgets and layout are both
     * fixed at build time.
     */
    boolean precedingActionUsesDate = false;
    /**
     * Set when any earlier action stores INTEGER or FLOAT as its FIELDTYPE. Only the constant
     * panel reads it, to hide the repeat row.
     */
    boolean precedingActionUsesNumerics = false;
    /**
     * Set when any earlier action has ACTION CONCATENATE. It removes the arithmetic actions from
     * the action combo and, in the concatenate panel, keeps DATE available even after a date.
     */
    boolean precedingActionUsesConcat = false;

    /**
     * View form holding the composite for the selected variable action.
     */
    ViewForm variableActionViewForm;
    /**
     * View form holding the composite for the selected field type.
     */
    ViewForm fieldTypeViewForm;

    /**
     * An editable combo, so the user can type a new name or pick a name already used by another
     * variable item.
     */
    public Combo cmbName;

    /**
     * Reads the variable list and the collection flag before it builds the tabs, because the
     * properties tab needs both. It also captures the tree item selected in DataProvider, which is
     * later handed to ConstantValueDialog.
     */
    public VariableScreen(SashForm centerSash, VariableItem variableItem) {
        System.out.println("<VariableScreen> loading...");

        workflowVariable = variableItem;
        variableList = workflowVariable.getVariableList();
        isVariableCollection = variableList.isVariableCollection();
        selectedTreeItem = DataProvider.getSelectedTreeItem();

        // The folder is created on the center sash, and the help pane is added as the sash's
        // second child.
        tabFolder = new TabFolder(centerSash, SWT.TOP);
        super.tabFolder = tabFolder;
        TabItem propertiesTab = new TabItem(tabFolder, SWT.NONE);
        propertiesTab.setText(LocalizedText.getLocalizedString("LBL_VAR_PROP"));
        propertiesTab.setImage(ImageManager.imgViewerIcon24x16);
        // Builds every properties widget and then fills the action tree, which also selects the
        // first action and builds its panels.
        showVariableProperties(propertiesTab);

        descriptionTab = new TabItem(tabFolder, SWT.NONE);
        descriptionTab.setText(LocalizedText.getLocalizedString("TBL_DESCRIPTION"));
        // The description tab uses the "with description" icon only when the comments are non-null
        // and non-empty. The focus listener on the description text applies the same rule.
        if (workflowVariable.getComments() != null && !workflowVariable.getComments().isEmpty())
            descriptionTab.setImage(ImageManager.imgViewerIconWithDescr16);
        else
            descriptionTab.setImage(ImageManager.imgViewerIcon24x16);
        createVariableDescription();
        // Opens on the properties tab even though the description tab was created last.
        tabFolder.setSelection(0);

        // The registry key identifies where the help pane position is remembered for this screen,
        // and the same key is passed to both help calls.
        String registryKey = "/bridgegate/client/4.0/workflow/VariableScreen";
        Utils.createHelpScreen(centerSash, "/Workbench/screens/workflow/variable.html", registryKey, true);
        // The returned value is used as the help pane's share out of 100. With the default of 35,
        // the sash weights become 65 for the editor and 35 for the help pane.
        int y = Utils.getHelpScreenPosition(registryKey, "35");
        centerSash.setWeights(new int[] {100 - y, y});
        Utils.changeStyles(centerSash);
    }

    /**
     * Builds the properties tab: the variable name, its initial value, the list of its actions
     * and, below it, the editor of the selected action.
     */
    private void showVariableProperties(TabItem propertiesTab) {
        // The scroller expands its content to the visible area but never below 395 by 985 pixels,
        // so scroll bars appear once the window is smaller than that.
        scroller = new ScrolledComposite(tabFolder, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        mainComposite = new Composite(scroller, SWT.NONE);
        mainComposite.setLayout(new FormLayout());
        scroller.setContent(mainComposite);
        scroller.setExpandHorizontal(true);
        scroller.setExpandVertical(true);
        scroller.setMinWidth(395);
        scroller.setMinHeight(985);
        scroller.getVerticalBar().setPageIncrement(200);
        // The content height changes whenever a panel is rebuilt or the window resizes, so the
        // scroll extent is recalculated on every resize.
        scroller.addControlListener(new ControlAdapter() {
            public void controlResized(ControlEvent e) {
                resizeScrollBars();
            }
        });

        Label lblName = new Label(mainComposite, SWT.NONE);
        lblName.setText(LocalizedText.getLocalizedString("LBL_VAR_NAME"));
        // Not read-only, so free text is accepted. The listener below ignores empty text, which
        // means the name can never be cleared.
        cmbName = new Combo(mainComposite, SWT.BORDER);
        // Variable items of the same name share one variable, so the names already used are offered.
        List<String> names = new ArrayList<String>();
        // Collects the names of all variable items in the workflow. Null names are skipped and
        // each name appears once, even when several items share it.
        for (Object o : WorkflowController.getAllWfItemsByType(VariableItem.class, false)) {
            String n = ((VariableItem) o).getName();
            if (n != null && !names.contains(n))
                names.add(n);
        }
        cmbName.setItems(names.toArray(new String[0]));
        cmbName.setText(workflowVariable.getName() != null ? workflowVariable.getName() : "");
        // Registered for both Selection and FocusOut, so either picking an entry or leaving the
        // field commits. An unchanged name returns early, which keeps the repeated FocusOut events
        // cheap. A rename is copied to the item, the list, every action, the navigator tree label
        // and the description header.
        Listener nameListener = new Listener() {
            public void handleEvent(Event event) {
                try {
                    String name = cmbName.getText();
                    if (name.length() == 0 || name.equals(workflowVariable.getName()))
                        return;
                    workflowVariable.setName(name);
                    variableList.setName(name);
                    // Every action carries the variable name as well, so all of them are renamed
                    // and their display strings stay consistent.
                    for (Variable v : variableList) {
                        v.setName(name);
                    }
                    // Updates the label of the workflow navigator entry for this item, which is a
                    // different tree from the action tree on this screen.
                    WorkflowController.selectedWorkflowItemTreeItem.setText(name);
                    // Rebuilds the description header with the same call and limit that
                    // createVariableDescription uses.
                    lblDesc.setText(OutboundController.getDescriptionTabName(name, 50));
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        };
        cmbName.addListener(SWT.Selection, nameListener);
        cmbName.addListener(SWT.FocusOut, nameListener);

        Label lblInitialValue = new Label(mainComposite, SWT.NONE);
        lblInitialValue.setText(LocalizedText.getLocalizedString("LBL_INIT_VAL"));
        txtInitialValue = new Text(mainComposite, SWT.BORDER);
        txtInitialValue.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                // The initial value is kept on the first action only, under START_VALUE.
                if (variableTree.getItemCount() > 0) {
                    Variable var = (Variable) variableTree.getItem(0).getData();
                    var.getFieldMap().put("START_VALUE", txtInitialValue.getText());
                }
            }
        });

        Label lblSeparator = new Label(mainComposite, SWT.NONE);
        lblSeparator.setImage(ImageManager.imgLine);
        Label lblVariableActions = new Label(mainComposite, SWT.NONE);
        lblVariableActions.setText(LocalizedText.getLocalizedString("LBL_VAR_ACTIONS"));

        // Its height is fixed at 50 pixels by the layout below, so longer lists scroll inside the
        // tree.
        variableTree = new Tree(mainComposite, SWT.BORDER);
        // The popup menu acts on this tree. After it changes the list, populateVariableList can be
        // called to rebuild the items.
        variableTree.setMenu(MenubarManager.getWorkflowVariablePopupMenu(variableTree));
        // A new selection rebuilds the action and field type panels, and their heights change, so
        // the scroll bars are recomputed afterwards.
        variableTree.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                try {
                    selectVariableAction();
                    resizeScrollBars();
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        lblVariableAction = new Label(mainComposite, SWT.NONE);
        lblVariableAction.setText(LocalizedText.getLocalizedString("LBL_VAR_ACTION"));
        // Read-only, so only actions that are offered can be chosen. selectVariableAction replaces
        // and prunes its items on every selection.
        cmbVariableAction = new Combo(mainComposite, SWT.BORDER | SWT.READ_ONLY);
        cmbVariableAction.setItems(VariableList.getLocalizedVariableActions(isVariableCollection));
        cmbVariableAction.setVisibleItemCount(10);
        // Maps the localized choice to the internal action name and stores it twice: through
        // setAction and under the ACTION key. It then reruns selectVariableAction, so the panel
        // matches the new action. Nothing happens before any action has been selected.
        cmbVariableAction.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                try {
                    if (lastSelectedVariableItem != null) {
                        Variable var = (Variable) lastSelectedVariableItem.getData();
                        String action = VariableList.getVariableActionFromLocalizedType(cmbVariableAction.getText());
                        var.setAction(action);
                        var.getFieldMap().put("ACTION", action);
                        selectVariableAction();
                        resizeScrollBars();
                    }
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        // Tracks the lowest row above the action panel, so the panel attaches under the index row
        // when there is one and under the action row otherwise.
        Control lastRow = lblVariableAction;
        if (isVariableCollection) {
            Label lblIndex = new Label(mainComposite, SWT.NONE);
            lblIndex.setText(LocalizedText.getLocalizedString("LBL_INDEX"));
            cmbIndex = new Combo(mainComposite, SWT.BORDER | SWT.READ_ONLY);
            cmbIndex.setItems(VariableList.getLocalizedVariableIndexes());
            // Stores the internal index value on the Variable itself rather than in its field map.
            cmbIndex.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    if (lastSelectedVariableItem != null) {
                        ((Variable) lastSelectedVariableItem.getData())
                                .setSetIndex(VariableList.getVariableIndexFromLocalizedType(cmbIndex.getText()));
                    }
                }
            });
            FormData data = new FormData();
            data.top = new FormAttachment(lblVariableAction, 8);
            data.left = new FormAttachment(0, 10);
            lblIndex.setLayoutData(data);
            data = new FormData();
            data.top = new FormAttachment(lblVariableAction, 8);
            data.left = new FormAttachment(0, 145);
            data.right = new FormAttachment(100, -10);
            cmbIndex.setLayoutData(data);
            lastRow = lblIndex;
        }

        // Starts with an empty placeholder composite, so the first panel build always finds
        // content to dispose.
        variableActionViewForm = new ViewForm(mainComposite, SWT.NONE);
        variableActionViewForm.setContent(new Composite(variableActionViewForm, SWT.NONE));

        // Every row puts its label at 10 pixels from the left and its editor from 145 pixels to 10
        // pixels short of the right edge. Each row attaches 8 pixels below the label of the row
        // above, and the panels inside use the same grid.
        FormData data = new FormData();
        data.top = new FormAttachment(0, 10);
        data.left = new FormAttachment(0, 10);
        lblName.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(0, 10);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbName.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblName, 8);
        data.left = new FormAttachment(0, 10);
        lblInitialValue.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblName, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        txtInitialValue.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblInitialValue, 8);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        lblSeparator.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblSeparator, 8);
        data.left = new FormAttachment(0, 10);
        lblVariableActions.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblVariableActions, 8);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        // A fixed height of 50 pixels keeps the action list small, leaving room for the panels
        // below it.
        data.height = 50;
        variableTree.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(variableTree, 8);
        data.left = new FormAttachment(0, 10);
        lblVariableAction.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(variableTree, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbVariableAction.setLayoutData(data);
        // The action panel fills the rest of the page down to the bottom, and it holds the nested
        // field type panel.
        data = new FormData();
        data.top = new FormAttachment(lastRow, 8);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        data.bottom = new FormAttachment(100, 0);
        variableActionViewForm.setLayoutData(data);

        // Filled once every widget exists, since selecting the first action reads them all.
        populateVariableList();

        // The scroller becomes the tab's control, and the layout and styles are applied only after
        // all child widgets exist.
        propertiesTab.setControl(scroller);
        mainComposite.layout(true);
        Utils.changeStyles(mainComposite);
        resizeScrollBars();
    }

    /**
     * Builds the description tab: a header label with the variable name and a multi-line text
     * whose contents become the item's comments. The comments are saved on focus lost, and both
     * the tab icon and the navigator item icon are switched to match.
     */
    protected void createVariableDescription() {
        ScrolledComposite descriptionScroller = new ScrolledComposite(tabFolder, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);

        final Composite descriptionComposite = new Composite(descriptionScroller, SWT.NONE);
        descriptionComposite.setLayout(new FormLayout());

        descriptionScroller.setContent(descriptionComposite);

        descriptionScroller.setExpandHorizontal(true);
        descriptionScroller.setExpandVertical(true);
        // The content may shrink to 300 by 50 pixels before scroll bars appear.
        descriptionScroller.setMinWidth(300);
        descriptionScroller.setMinHeight(50);

        lblDesc = new Label(descriptionComposite, SWT.NULL);
        lblDesc.setText(OutboundController.getDescriptionTabName(workflowVariable.getName(), 50));

        final Text txtDescription = new CustomText1(descriptionComposite, SWT.MULTI | SWT.BORDER | SWT.WRAP |
                SWT.V_SCROLL);
        // Stores the text on each focus loss, even when it is unchanged. Empty text switches both
        // icons back to the plain variants, and any failure is shown in ExceptionScreen.
        txtDescription.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                try {
                    workflowVariable.setComments(txtDescription.getText());
                    if (txtDescription.getText() != null && !txtDescription.getText().isEmpty()) {
                        descriptionTab.setImage(ImageManager.imgViewerIconWithDescr16);
                        // The navigator icon is looked up by path in ImageManager.imageMap. The
                        // path comes from the item, so a variable with comments gets the "with
                        // description" image.
                        WorkflowController.selectedWorkflowItemTreeItem
                                .setImage(ImageManager.imageMap.get(workflowVariable.getWithDescrImagePath16()));
                    } else {
                        descriptionTab.setImage(ImageManager.imgViewerIcon24x16);
                        WorkflowController.selectedWorkflowItemTreeItem
                                .setImage(ImageManager.imageMap.get(workflowVariable.getImagePath24x16()));
                    }
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }

            }
        });

        // Null comments are shown as an empty text box.
        txtDescription.setText(workflowVariable.getComments() != null ? workflowVariable.getComments() : "");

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
        // Attaching both top and bottom stretches the text to the page, and height 100 is the
        // preferred size when space is short.
        data.height = 100;
        txtDescription.setLayoutData(data);

        descriptionComposite.layout(true);

        descriptionTab.setControl(descriptionScroller);

        Utils.changeStyles(descriptionComposite);
    }

    /**
     * Rebuilds the action tree from variableList. Items appear in list order, and a Variable
     * without an ACTION key shows "UNKNOWN". With at least one action, the first is selected, its
     * START_VALUE fills the initial value, and its panels are built. With none, the action panel
     * is emptied and the action controls are disabled. The method is public so that list changes
     * made elsewhere can be shown again.
     */
    public void populateVariableList() {

        // Clearing first lets the method be called repeatedly without duplicating items.
        variableTree.removeAll();

        for (int i = 0; i < variableList.size(); i++) {
            Variable v = variableList.get(i);
            HashMap fieldMap = v.getFieldMap();

            TreeItem item = new TreeItem(variableTree, SWT.NULL);

            // The display string is used only once the action is known. Without an ACTION key, the
            // label stays "UNKNOWN" until selectVariableAction sets a default and relabels the
            // item.
            String vText = "UNKNOWN";

            String action = (String) fieldMap.get("ACTION");
            if (action != null) {
                vText = v.getDisplayString();
            }

            item.setText(vText);

            item.setData(v);

            item.setImage(ImageManager.imgVariable16);
        }

        // Selects the first action programmatically. SWT sends no Selection event for this, so
        // selectVariableAction is called directly further down.
        if (variableList.size() > 0) {
            lblVariableAction.setEnabled(true);
            cmbVariableAction.setEnabled(true);

            TreeItem[] items = variableTree.getItems();
            variableTree.setSelection(new TreeItem[] { items[0] });

            TreeItem item = items[0];
            Variable var = (Variable) item.getData();

            HashMap fieldMap = var.getFieldMap();

            // A missing START_VALUE shows as empty text.
            txtInitialValue.setText(fieldMap.get("START_VALUE") != null ? (String) fieldMap.get("START_VALUE") : "");

            // Must run after setSelection, because selectVariableAction reads the current tree
            // selection.
            selectVariableAction();
        } else {

            // With no actions, an empty composite replaces the old panel. Later builds then still
            // find a content composite to dispose.
            Composite oldComposite = (Composite) variableActionViewForm.getContent();
            if (oldComposite != null && !oldComposite.isDisposed()) {
                oldComposite.dispose();
            }

            Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NULL);
            variableActionComposite.setLayout(new FormLayout());
            variableActionViewForm.setContent(variableActionComposite);

            lblVariableAction.setEnabled(false);
            cmbVariableAction.setEnabled(false);

        }
    }

    /**
     * The central dispatcher. It records the selected action, recomputes the preceding-action
     * flags, refills and prunes the action combo, and defaults ACTION to the first remaining
     * choice when it is absent. It then relabels the tree item, builds the action panel, and for
     * collections sets the index combo. A tree selection must exist, because its first entry is
     * read without a check.
     */
    public void selectVariableAction() {

        TreeItem[] items = variableTree.getSelection();
        lastSelectedVariableItem = items[0];

        Variable var = (Variable) lastSelectedVariableItem.getData();

        HashMap fieldMap = var.getFieldMap();

        // The flags are computed before any panel is built, because the create methods read them
        // to prune field types and to add the date interval or repeat rows.
        determineIfPrecedingActionUsesDate();
        determineIfPrecedingActionUsesNumerics();
        determineIfPrecedingActionUsesConcat();
        determineIfPrecedingActionUsesBitFlag();

        // The position of this action in the list. Position 0 is the first action, and only that
        // action is offered RESET.
        int myIndex = determineVariableActionIndex();

        lblVariableAction.setEnabled(true);
        cmbVariableAction.setEnabled(true);

        // Resetting the full list on each selection means items removed for one action do not stay
        // removed for the next.
        cmbVariableAction.setItems(VariableList.getLocalizedVariableActions(isVariableCollection));

        // After an action that stores DATE, MULTIPLY, DIVIDE and COUNT are not offered.
        // Combo.remove(String) throws when the text is not in the list, and that is caught here.
        if (precedingActionUsesDate) {
            try {
                cmbVariableAction.remove(LocalizedText.getLocalizedString("MULTIPLY"));
                cmbVariableAction.remove(LocalizedText.getLocalizedString("DIVIDE"));
                cmbVariableAction.remove(LocalizedText.getLocalizedString("COUNT"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (precedingActionUsesNumerics) {
        }

        // After a CONCATENATE action, the arithmetic actions and COUNT are no longer offered. For
        // example, SET followed by CONCATENATE leaves only non-arithmetic choices for a third
        // action.
        if (precedingActionUsesConcat) {
            try {
                cmbVariableAction.remove(LocalizedText.getLocalizedString("ADD"));
                cmbVariableAction.remove(LocalizedText.getLocalizedString("SUBTRACT"));
                cmbVariableAction.remove(LocalizedText.getLocalizedString("MULTIPLY"));
                cmbVariableAction.remove(LocalizedText.getLocalizedString("DIVIDE"));
                cmbVariableAction.remove(LocalizedText.getLocalizedString("COUNT"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // RESET is offered only for the first action. With actions SET then COUNT, selecting COUNT
        // gives position 1, so RESET is removed.
        if (myIndex > 0) {
            cmbVariableAction.remove(LocalizedText.getLocalizedString("RESET"));
        }

        String action = (String) fieldMap.get("ACTION");
        // A fresh action has no ACTION key. It takes the first item still in the pruned combo,
        // converted back to its internal name, and that value is stored at once.
        if (action == null) {

            cmbVariableAction.select(0);
            String firstAvailableAction = cmbVariableAction.getText();
            firstAvailableAction = VariableList.getVariableActionFromLocalizedType(firstAvailableAction);
            fieldMap.put("ACTION", firstAvailableAction);
            action = firstAvailableAction;
        }

        // The display string is taken after ACTION is guaranteed, so a former "UNKNOWN" label is
        // replaced.
        String localizedAction = var.getDisplayString();
        cmbVariableAction.setText(VariableList.getLocalizedTypeFromVariableAction(action));
        lastSelectedVariableItem.setText(localizedAction);

        // Each action name has its own panel builder. An unrecognized name falls through to the
        // SET panel without changing the stored ACTION.
        if ("RESET".equals(action)) {
            createVariableActionResetComposite();
        } else if ("SET".equals(action)) {
            createVariableActionSetComposite();
        } else if ("COUNT".equals(action)) {
            createVariableActionCountComposite();
        } else if ("CONVERT_TO_FIELD_TYPE".equals(action)) {
            createVariableActionConvertTOFieldTypeComposite();
        } else if ("CONCATENATE".equals(action)) {
            createVariableActionConcatenateComposite();
        } else if ("ADD".equals(action)) {
            createVariableActionAddComposite();
        } else if ("SUBTRACT".equals(action)) {
            createVariableActionSubtractComposite();
        } else if ("DATE_DIFF".equals(action)) {
            createVariableActionDateDifferenceComposite();
        } else if ("MULTIPLY".equals(action)) {
            createVariableActionMultiplyComposite();
        } else if ("DIVIDE".equals(action)) {
            createVariableActionDivideComposite();
        } else if ("ESCAPE_XML_DATA".equals(action)) {
            createVariableActionEscapeXMLDataComposite();
        } else {
            createVariableActionSetComposite();
        }

        // For collections, a stored index that maps to a localized name is shown. Otherwise the
        // first entry is selected. Programmatic select sends no Selection event, so that default
        // is not written to the Variable until the user picks an entry.
        if (isVariableCollection) {

            String localizedIndex = VariableList.getLocalizedTypeFromVariableIndex(var.getSetIndex());

            if (localizedIndex != null && var.getSetIndex() != null && var.getSetIndex().length() > 0) {
                cmbIndex.setText(localizedIndex);
            } else {
                cmbIndex.select(0);
            }

        }
    }

    /**
     * Shows an empty panel for RESET and strips every field type, source and formatting key from
     * the action, so a reset keeps only keys such as ACTION and START_VALUE. The removals run only
     * when a live tree item with a Variable and a field map exists, and any exception is printed
     * rather than shown.
     */
    private void createVariableActionResetComposite() {
        Composite oldComposite = (Composite) variableActionViewForm.getContent();
        if (oldComposite != null && !oldComposite.isDisposed()) {
            oldComposite.dispose();
        }

        Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NULL);
        variableActionComposite.setLayout(new FormLayout());

        variableActionViewForm.setContent(variableActionComposite);

        // The empty panel is installed before this check, so even without a selection the old
        // controls are gone.
        if (lastSelectedVariableItem == null) {
            return;
        }

        try {

            if (lastSelectedVariableItem != null && !lastSelectedVariableItem.isDisposed()) {
                Variable var = (Variable) lastSelectedVariableItem.getData();
                if (var != null) {
                    HashMap fieldMap = var.getFieldMap();

                    if (fieldMap != null) {
                        // Type and source keys come first, then collection index keys, the value,
                        // padding and length, default handling, substitution and error flags, and
                        // finally parent, pattern and formatting keys.
                        fieldMap.remove("FIELDTYPE");
                        fieldMap.remove("RECORD_TYPE");
                        fieldMap.remove("MAPNAME");
                        fieldMap.remove("INCREMENT_BY");

                        fieldMap.remove("SET_INDEX");
                        fieldMap.remove("SET_INDEXTYPE");

                        fieldMap.remove("VALUE");

                        fieldMap.remove("FILLCHAR");
                        fieldMap.remove("LENGTH");
                        fieldMap.remove("PADDIR");

                        fieldMap.remove("DEFAULT_VALUE");

                        fieldMap.remove("IGNORE_GLOBAL_SUB");
                        fieldMap.remove("KEEP_ORIG_DATA_ON_ERROR");

                        fieldMap.remove("PARENT");

                        fieldMap.remove("PATTERN");
                        fieldMap.remove("SUBSTRING");
                        fieldMap.remove("TRIMDATA");
                        fieldMap.remove("URLENCODE");

                        fieldMap.remove("INBOUND_PATTERN");
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows an empty panel for ESCAPE_XML_DATA and removes only the field type, record type, map
     * name and increment keys. Other keys, such as VALUE or PATTERN, stay in the map.
     */
    private void createVariableActionEscapeXMLDataComposite() {
        Composite oldComposite = (Composite) variableActionViewForm.getContent();
        if (oldComposite != null && !oldComposite.isDisposed()) {
            oldComposite.dispose();
        }

        Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NULL);
        variableActionComposite.setLayout(new FormLayout());

        variableActionViewForm.setContent(variableActionComposite);

        if (lastSelectedVariableItem == null) {
            return;
        }
        Variable var = (Variable) lastSelectedVariableItem.getData();
        HashMap fieldMap = var.getFieldMap();

        fieldMap.remove("FIELDTYPE");
        fieldMap.remove("RECORD_TYPE");
        fieldMap.remove("MAPNAME");
        fieldMap.remove("INCREMENT_BY");
    }

    /**
     * Builds the CONVERT_TO_FIELD_TYPE panel: a field type combo without the types listed below
     * and a nested view form that holds pattern and time zone rows only when DATE is chosen. A
     * missing FIELDTYPE defaults to the first remaining entry and is stored at once, and the save
     * call then builds the nested panel.
     */
    private void createVariableActionConvertTOFieldTypeComposite() {
        Composite oldComposite = (Composite) variableActionViewForm.getContent();
        if (oldComposite != null && !oldComposite.isDisposed()) {
            oldComposite.dispose();
        }

        Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NULL);
        variableActionComposite.setLayout(new FormLayout());

        lblFieldType = new Label(variableActionComposite, SWT.NULL);
        lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));

        cmbFieldType = new Combo(variableActionComposite, SWT.BORDER | SWT.READ_ONLY);
        String[] fieldTypesArray = FieldType.getLocalizedFieldTypes();
        // ArrayList.remove simply returns false for a name that is absent, so the list shrinks by
        // however many of the six are present.
        try {
            List<String> list = new ArrayList<String>(Arrays.asList(fieldTypesArray));

            // field types that a variable cannot be converted to
            list.remove(LocalizedText.getLocalizedString("BIT_FLAG"));
            list.remove(LocalizedText.getLocalizedString("CONSTANT"));
            list.remove(LocalizedText.getLocalizedString("NUMBER_TO_CHAR"));
            list.remove(LocalizedText.getLocalizedString("PACKED_INT"));
            list.remove(LocalizedText.getLocalizedString("TRANSLATED_FORWARDED_DATA"));
            list.remove(LocalizedText.getLocalizedString("ZONED_INT"));

            fieldTypesArray = list.toArray(new String[0]); // return it to an
                                                          // array
        } catch (Exception ignore) {
        }

        cmbFieldType.setItems(fieldTypesArray);
        cmbFieldType.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                saveConvertToFieldTypeFieldTypeSelection();
            }
        });

        fieldTypeViewForm = new ViewForm(variableActionComposite, SWT.NULL);

        FormData data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 10);
        lblFieldType.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbFieldType.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFieldType, 8);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        data.bottom = new FormAttachment(100, 0);
        fieldTypeViewForm.setLayoutData(data);

        variableActionViewForm.setContent(variableActionComposite);

        Utils.changeStyles(variableActionComposite);

        // lastSelectedVariableItem is used without a null check here, which relies on
        // selectVariableAction having set it just before this builder runs.
        Variable var = (Variable) lastSelectedVariableItem.getData();
        HashMap fieldMap = var.getFieldMap();
        String fieldType = (String) fieldMap.get("FIELDTYPE");
        if (fieldType == null) {
            cmbFieldType.select(0);
            fieldType = cmbFieldType.getText();
            fieldMap.put("FIELDTYPE", FieldType.getFieldTypeFromLocalizedType(fieldType));
        }

        // On a read-only combo, setText is ignored for text that is not an item, so a stored type
        // that was filtered out is not shown.
        cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));

        saveConvertToFieldTypeFieldTypeSelection();
    }

    /**
     * Saves the converted field type. The SELECT placeholder removes FIELDTYPE, and any other
     * choice stores its internal name. BIT_POSITION is always dropped, because a conversion never
     * keeps a bit flag. DATE builds the pattern and time zone rows, any other type disposes the
     * nested panel, and the tree label is refreshed from the new display string.
     */
    private void saveConvertToFieldTypeFieldTypeSelection() {
        try {
            if (lastSelectedVariableItem == null) {
                return;
            }

            Variable var = (Variable) lastSelectedVariableItem.getData();
            HashMap fieldMap = var.getFieldMap();

            String fieldType = cmbFieldType.getText();
            if (LocalizedText.getLocalizedString("SELECT").equals(fieldType)) {
                fieldMap.remove("FIELDTYPE");
            } else {
                fieldType = FieldType.getFieldTypeFromLocalizedType(fieldType);
                fieldMap.put("FIELDTYPE", fieldType);
            }

            fieldMap.remove("BIT_POSITION");

            // After the SELECT branch, fieldType still holds the localized text, which never
            // equals DATE, so the nested panel is cleared.
            if ("DATE".equals(fieldType)) {
                createConvertToFieldTypeDateComposite();
            } else {
                Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
                if (oldComposite != null && !oldComposite.isDisposed()) {
                    oldComposite.dispose();
                }
            }

            lastSelectedVariableItem.setText(var.getDisplayString());

        } catch (Throwable t) {
            new ExceptionScreen(t);
        }
    }
		
		/**
		 * These pattern, time zone, increment and reset widgets are shared by several panels. Each
		 * build assigns new instances, so the save and load helpers always work on the controls of
		 * the panel currently shown.
		 */
		Label lblPattern;
		Label lblTimeZone;
		Label lblIncrementBy;
		Label lblResetValue;
		
		public Text txtPattern;
		public Text txtTimeZone;
		public Text txtIncrementBy;
		public Text txtResetValue;

		public Button btnPattern;
		public Button btnTimeZone;
		public Button btnResetBeforeUse;
		
		/**
		 * Builds the pattern and time zone rows for a conversion to DATE. Each row has a text
		 * field that saves on focus lost and a "..." button that opens a builder dialog on the
		 * same text field and field map. Stored values are loaded once the widgets are laid out.
		 */
		private void createConvertToFieldTypeDateComposite() {
			
    		//clean up previous composite if exists
    		Composite oldComposite = (Composite)fieldTypeViewForm.getContent();
    		// The nested view form may hold nothing yet, which is why the null check is needed.
    		if (oldComposite != null && !oldComposite.isDisposed())
    			oldComposite.dispose();

			Composite fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NULL);
			fieldTypeComposite.setLayout(new FormLayout());

			lblPattern = new Label(fieldTypeComposite, SWT.NONE);
			lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));

			txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
			txtPattern.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent event) {
					savePatternSelection();
				}
			});

			// The builder dialog receives the text field and the live field map, so it can fill
			// the text and store the pattern directly.
			btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
			btnPattern.setText("...");
			btnPattern.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event event) {
					if (lastSelectedVariableItem != null) {
						Variable variable = (Variable) lastSelectedVariableItem.getData();
				        @SuppressWarnings("unchecked")
						HashMap<Object, Object> fieldMap = variable.getFieldMap();
					    new DatePatternBuilderDialog(txtPattern, 5, fieldMap);
					}
				}
			});

			lblTimeZone = new Label(fieldTypeComposite, SWT.NONE);
			lblTimeZone.setText(LocalizedText.getLocalizedString("LBL_TIMEZONE"));

			txtTimeZone = new Text(fieldTypeComposite, SWT.BORDER);
			txtTimeZone.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent event) {
					saveTimeZoneSelection();
				}
			});

			btnTimeZone = new Button(fieldTypeComposite, SWT.PUSH);
			btnTimeZone.setText("...");
			btnTimeZone.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event event) {
					if (lastSelectedVariableItem != null) {
						Variable variable = (Variable) lastSelectedVariableItem.getData();
				        @SuppressWarnings("unchecked")
						HashMap<Object, Object> fieldMap = variable.getFieldMap();
				        new TimeZoneBuilderDialog(txtTimeZone, 5, fieldMap);
					}
				}
			});

			FormData data = new FormData();
			data = new FormData();
			// FormAttachment(1, 0) places the row at 1 percent of the panel height, and the left
			// edge uses 1 percent plus 10 pixels, instead of the plain 0 used by the other rows.
			data.top = new FormAttachment(1, 0);
			data.left = new FormAttachment(1, 10);
			lblPattern.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(1, 0);
			data.left = new FormAttachment(0, 145);
			// The text stops 40 pixels short of the right edge, leaving a 29-pixel strip for the
			// "..." button that attaches 1 pixel to its right.
			data.right = new FormAttachment(100, -40);
			txtPattern.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(1, 0);
			data.left = new FormAttachment(txtPattern, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnPattern.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(lblPattern, 8);
			data.left = new FormAttachment(0, 10);
			lblTimeZone.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(lblPattern, 8);
			data.left = new FormAttachment(0, 145);
			data.right = new FormAttachment(100, -40);
			txtTimeZone.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(lblPattern, 8);
			data.left = new FormAttachment(txtTimeZone, 1);
			data.right = new FormAttachment(100, -10);
			data.height = 20;
			btnTimeZone.setLayoutData(data);

			fieldTypeViewForm.setContent(fieldTypeComposite);
			Utils.changeStyles(fieldTypeComposite);
			
	        // Loading happens after the layout, because both helpers write into the newly created
	        // text fields.
	        loadPatternSelection();
	        loadTimeZoneSelection();
		}
		
		/**
		 * Builds the COUNT panel: an increment text, a "reset before use" checkbox, and a reset
		 * value row that stays hidden unless the box is checked or a reset value is already
		 * stored. Each text saves on focus lost, and the loads at the end fill the increment with
		 * "1" when none is stored.
		 */
		private void createVariableActionCountComposite() {
			
    		//clean up previous composite if exists
    		Composite oldComposite = (Composite)variableActionViewForm.getContent();
    		if (oldComposite != null && !oldComposite.isDisposed())
    			oldComposite.dispose();

			Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NULL);
			variableActionComposite.setLayout(new FormLayout());

			//create incremnt_by label
			lblIncrementBy = new Label(variableActionComposite, SWT.NONE);
			lblIncrementBy.setText(LocalizedText.getLocalizedString("LBL_INC_BY"));
			
			//create increment_by textbox
			txtIncrementBy = new Text(variableActionComposite, SWT.BORDER);
			txtIncrementBy.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent event) {
					saveIncrementBy();
				}
			});

			//create reset before use
			btnResetBeforeUse = new Button(variableActionComposite,SWT.CHECK);
			btnResetBeforeUse.setText(LocalizedText.getLocalizedString("BTN_RESET_BEFORE_USE"));

			//create reset value label and textbox
			lblResetValue = new Label(variableActionComposite, SWT.NONE);
			lblResetValue.setText(LocalizedText.getLocalizedString("LBL_RESET_VAL"));
			// Hidden by default. loadResetValue or the checkbox listener makes the row visible.
			lblResetValue.setVisible(false);
			txtResetValue = new Text(variableActionComposite, SWT.BORDER);
			txtResetValue.setVisible(false);
			txtResetValue.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent event) {
					saveResetValue();
				}
			});

			// Checking the box only reveals the row, and the value is stored when the text loses
			// focus. Unchecking removes RESET_VALUE and clears the text, so no stale reset value
			// stays behind.
			btnResetBeforeUse.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event event) {
                    if (btnResetBeforeUse.getSelection()) {
                        lblResetValue.setVisible(true);
                        txtResetValue.setVisible(true);
                    }
                    else {
                        lblResetValue.setVisible(false);
                        txtResetValue.setVisible(false);
        				// No null check is needed here in practice, because this panel exists only
        				// after selectVariableAction has set the selected item.
        				Variable variable = (Variable) lastSelectedVariableItem.getData();
                        variable.getFieldMap().remove("RESET_VALUE");
                        txtResetValue.setText("");
                    }
                }
            });

			//locate components on the form
			FormData data = new FormData();
			data.top = new FormAttachment(0, 0);
			data.left = new FormAttachment(0, 10);
			lblIncrementBy.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(0, 0);
			data.left = new FormAttachment(0, 145);
			data.right = new FormAttachment(100, -10);
			txtIncrementBy.setLayoutData(data);

			data = new FormData();
			// The checkbox sits under the increment row in the editor column, and the reset row
			// attaches directly below it with no gap.
			data.top = new FormAttachment(lblIncrementBy, 8);
			data.left = new FormAttachment(0, 145);
			data.right = new FormAttachment(100, -10);
			btnResetBeforeUse.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(btnResetBeforeUse, 0);
			data.left = new FormAttachment(0, 10);
			lblResetValue.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(btnResetBeforeUse, 0);
			data.left = new FormAttachment(0, 145);
			data.right = new FormAttachment(100, -10);
			txtResetValue.setLayoutData(data);

			//set content
			variableActionViewForm.setContent(variableActionComposite);
			Utils.changeStyles(variableActionComposite);

			// loadIncrementBy writes its default back to the map, so a new COUNT action always
			// stores an increment of at least "1".
			loadIncrementBy();
			loadResetValue();
		}
		
		/**
		 * Builds the SET panel: a combo offering every field type and a nested view form for the
		 * chosen type's settings. A missing FIELDTYPE is defaulted to the first entry and stored.
		 * saveFieldTypeSelection then builds the nested panel, and loadDefaultValue shows any
		 * stored default.
		 */
		private void createVariableActionSetComposite() {

    		//clean up previous composite if exists
    		Composite oldComposite = (Composite)variableActionViewForm.getContent();
    		if (oldComposite != null && !oldComposite.isDisposed())
    			oldComposite.dispose();

			Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NULL);
			variableActionComposite.setLayout(new FormLayout());

			
			//create fldtype label
			lblFieldType = new Label(variableActionComposite, SWT.NONE);
			lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));
			
			//create fldtype combo
			cmbFieldType = new Combo(variableActionComposite, SWT.BORDER | SWT.READ_ONLY);
			// SET offers the full field type list. The other arithmetic and concatenate panels
			// start from the same list and remove entries.
			cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());
			cmbFieldType.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event event) {
					saveFieldTypeSelection();
				}
			});
			
			//create fieldTypeViewForm
			fieldTypeViewForm = new ViewForm(variableActionComposite, SWT.NULL);

			//locate components on the form
			FormData data = new FormData();
			data.top = new FormAttachment(0, 0);
			data.left = new FormAttachment(0, 10);
			lblFieldType.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(0, 0);
			data.left = new FormAttachment(0, 145);
			data.right = new FormAttachment(100, -10);
			cmbFieldType.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(lblFieldType, 8);
			data.left = new FormAttachment(0, 0);
			data.right = new FormAttachment(100, 0);
			data.bottom = new FormAttachment(100, 0);
			// The nested panel fills the rest of the action panel, so its own rows decide the
			// final height.
			fieldTypeViewForm.setLayoutData(data);

			//set content
			variableActionViewForm.setContent(variableActionComposite);
			Utils.changeStyles(variableActionComposite);

			//load the selected field type
    		Variable variable = (Variable) lastSelectedVariableItem.getData();
            @SuppressWarnings("unchecked")
			HashMap<Object, Object> fieldMap = variable.getFieldMap();
    		// A stored type is kept. Only an absent FIELDTYPE is replaced by the first combo
    		// entry.
    		String fieldType = (String)fieldMap.get("FIELDTYPE");
    		if (fieldType == null) {
    			cmbFieldType.select(0);
    			fieldType = cmbFieldType.getText();
    			fieldMap.put("FIELDTYPE", FieldType.getFieldTypeFromLocalizedType(fieldType));
    		}
    		cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
    		// Builds the field type panel for the type just shown, because programmatic setText
    		// sends no Selection event.
    		saveFieldTypeSelection();
    		// Runs after the field type panel exists, because it writes into the default value
    		// widgets that panel created.
    		loadDefaultValue();
		}
		
		/**
		 * Builds the CONCATENATE panel. It matches SET except that BIT_FLAG is never offered and
		 * DATE is hidden after a date unless a concatenation came earlier.
		 */
		private void createVariableActionConcatenateComposite() 
		{
    		//clean up previous composite if exists
    		Composite oldComposite = (Composite)variableActionViewForm.getContent();
    		if (oldComposite != null && !oldComposite.isDisposed())
    			oldComposite.dispose();

			Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NULL);
			variableActionComposite.setLayout(new FormLayout());

			
			//create fldtype label
			lblFieldType = new Label(variableActionComposite, SWT.NONE);
			lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));
			
			//create fldtype combo
			cmbFieldType = new Combo(variableActionComposite, SWT.BORDER | SWT.READ_ONLY);
			cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());
			cmbFieldType.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event event) {
					saveFieldTypeSelection();
				}
			});
			
			//remove bit flag as a field type
			try
			{
				// BIT_FLAG is removed first. If that removal throws, the DATE check inside the
				// same try does not run.
				cmbFieldType.remove(LocalizedText.getLocalizedString("BIT_FLAG"));
				//if the preceding action uses a date but not a concatenation,
				//remove date as a field type
				if ((precedingActionUsesDate) && (!precedingActionUsesConcat))
				{
					// With actions SET DATE then CONCATENATE, the second action cannot pick DATE.
					// A third CONCATENATE sees the earlier concatenation and keeps DATE.
					cmbFieldType.remove(LocalizedText.getLocalizedString("DATE"));
				}
			} 
			catch (Exception e)
			{
				// ignored: the item may not be in the list
			}
			
			//create fieldTypeViewForm
			fieldTypeViewForm = new ViewForm(variableActionComposite, SWT.NULL);

			//locate components on the form
			FormData data = new FormData();
			data.top = new FormAttachment(0, 0);
			data.left = new FormAttachment(0, 10);
			lblFieldType.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(0, 0);
			data.left = new FormAttachment(0, 145);
			data.right = new FormAttachment(100, -10);
			cmbFieldType.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(lblFieldType, 8);
			data.left = new FormAttachment(0, 0);
			data.right = new FormAttachment(100, 0);
			data.bottom = new FormAttachment(100, 0);
			fieldTypeViewForm.setLayoutData(data);

			//set content
			variableActionViewForm.setContent(variableActionComposite);
			Utils.changeStyles(variableActionComposite);

			//load the selected field type
    		Variable variable = (Variable) lastSelectedVariableItem.getData();
            @SuppressWarnings("unchecked")
			HashMap<Object, Object> fieldMap = variable.getFieldMap();
    		String fieldType = (String)fieldMap.get("FIELDTYPE");
    		if (fieldType == null) {
    			cmbFieldType.select(0);
    			fieldType = cmbFieldType.getText();
    			fieldMap.put("FIELDTYPE", FieldType.getFieldTypeFromLocalizedType(fieldType));
    		}
    		cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
    		saveFieldTypeSelection();
		}
		
		/**
		 * Builds the ADD panel. Only numeric and constant types remain: ALPHA, DATE and BIT_FLAG
		 * are removed, and FLOAT is removed too once an earlier action used DATE. The rest follows
		 * the SET panel.
		 */
		private void createVariableActionAddComposite() 
		{
    		//clean up previous composite if exists
    		Composite oldComposite = (Composite)variableActionViewForm.getContent();
    		if (oldComposite != null && !oldComposite.isDisposed())
    			oldComposite.dispose();

			Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NULL);
			variableActionComposite.setLayout(new FormLayout());

			
			//create fldtype label
			lblFieldType = new Label(variableActionComposite, SWT.NONE);
			lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));
			
			//create fldtype combo
			cmbFieldType = new Combo(variableActionComposite, SWT.BORDER | SWT.READ_ONLY);
			cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());
			cmbFieldType.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event event) {
					saveFieldTypeSelection();
				}
			});
			
			//remove alpha, date and bit flag as field types
			try
			{
				cmbFieldType.remove(LocalizedText.getLocalizedString("ALPHA"));
				cmbFieldType.remove(LocalizedText.getLocalizedString("DATE"));
				cmbFieldType.remove(LocalizedText.getLocalizedString("BIT_FLAG"));
				// After a date, adding a FLOAT is not offered. For example, SET DATE followed by
				// ADD leaves INTEGER and the other remaining types.
				if (precedingActionUsesDate)
				{
					//remove float when the preceding action uses a date
					cmbFieldType.remove(LocalizedText.getLocalizedString("FLOAT"));
				}
				
			} 
			catch (Exception e)
			{
				// ignored: the item may not be in the list
			}
			
			//create fieldTypeViewForm
			fieldTypeViewForm = new ViewForm(variableActionComposite, SWT.NULL);

			//locate components on the form
			FormData data = new FormData();
			data.top = new FormAttachment(0, 0);
			data.left = new FormAttachment(0, 10);
			lblFieldType.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(0, 0);
			data.left = new FormAttachment(0, 145);
			data.right = new FormAttachment(100, -10);
			cmbFieldType.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(lblFieldType, 8);
			data.left = new FormAttachment(0, 0);
			data.right = new FormAttachment(100, 0);
			data.bottom = new FormAttachment(100, 0);
			fieldTypeViewForm.setLayoutData(data);

			//set content
			variableActionViewForm.setContent(variableActionComposite);
			Utils.changeStyles(variableActionComposite);

			//load the selected field type
    		Variable variable = (Variable) lastSelectedVariableItem.getData();
            @SuppressWarnings("unchecked")
			HashMap<Object, Object> fieldMap = variable.getFieldMap();
    		String fieldType = (String)fieldMap.get("FIELDTYPE");
    		if (fieldType == null) {
    			cmbFieldType.select(0);
    			fieldType = cmbFieldType.getText();
    			fieldMap.put("FIELDTYPE", FieldType.getFieldTypeFromLocalizedType(fieldType));
    		}
    		cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
    		saveFieldTypeSelection();
		}
		
		/**
		 * Builds the SUBTRACT panel with the same pruning rules as ADD: no ALPHA, DATE or
		 * BIT_FLAG, and no FLOAT after a date.
		 */
		private void createVariableActionSubtractComposite() 
		{
    		//clean up previous composite if exists
    		Composite oldComposite = (Composite)variableActionViewForm.getContent();
    		if (oldComposite != null && !oldComposite.isDisposed())
    			oldComposite.dispose();

			Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NULL);
			variableActionComposite.setLayout(new FormLayout());

			
			//create fldtype label
			lblFieldType = new Label(variableActionComposite, SWT.NONE);
			lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));
			
			//create fldtype combo
			cmbFieldType = new Combo(variableActionComposite, SWT.BORDER | SWT.READ_ONLY);
			cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());
			cmbFieldType.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event event) {
					saveFieldTypeSelection();
				}
			});
			
			//remove alpha, date and bit flag as field types
			try
			{
				cmbFieldType.remove(LocalizedText.getLocalizedString("ALPHA"));
				cmbFieldType.remove(LocalizedText.getLocalizedString("DATE"));
				cmbFieldType.remove(LocalizedText.getLocalizedString("BIT_FLAG"));
				// FLOAT is removed only when an earlier action stored DATE, as in the ADD panel.
				if (precedingActionUsesDate)
				{
					//remove float when the preceding action uses a date
					cmbFieldType.remove(LocalizedText.getLocalizedString("FLOAT"));
				}
				
			} 
			catch (Exception e)
			{
				// ignored: the item may not be in the list
			}
			
			//create fieldTypeViewForm
			fieldTypeViewForm = new ViewForm(variableActionComposite, SWT.NULL);

			//locate components on the form
			FormData data = new FormData();
			data.top = new FormAttachment(0, 0);
			data.left = new FormAttachment(0, 10);
			lblFieldType.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(0, 0);
			data.left = new FormAttachment(0, 145);
			data.right = new FormAttachment(100, -10);
			cmbFieldType.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(lblFieldType, 8);
			data.left = new FormAttachment(0, 0);
			data.right = new FormAttachment(100, 0);
			data.bottom = new FormAttachment(100, 0);
			fieldTypeViewForm.setLayoutData(data);

			//set content
			variableActionViewForm.setContent(variableActionComposite);
			Utils.changeStyles(variableActionComposite);

			//load the selected field type
    		Variable variable = (Variable) lastSelectedVariableItem.getData();
            @SuppressWarnings("unchecked")
			HashMap<Object, Object> fieldMap = variable.getFieldMap();
    		String fieldType = (String)fieldMap.get("FIELDTYPE");
    		if (fieldType == null) {
    			cmbFieldType.select(0);
    			fieldType = cmbFieldType.getText();
    			fieldMap.put("FIELDTYPE", FieldType.getFieldTypeFromLocalizedType(fieldType));
    		}
    		cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
    		saveFieldTypeSelection();
		}
   /**
    * Set by determineIfPrecedingActionUsesBitFlag when any earlier action stores BIT_FLAG as its
    * FIELDTYPE.
    */
   boolean precedingActionUsesBitFlag = false;

   /**
    * Builds the DATE_DIFF panel. ALPHA and BIT_FLAG are removed and FLOAT goes after a date, but
    * DATE stays, and the combo is routed through saveFieldTypeForDateDiffSelection. That variant
    * builds a date panel with an optional interval row.
    */
   private void createVariableActionDateDifferenceComposite()
   {
      final Composite oldComposite = (Composite)variableActionViewForm.getContent();
      if((oldComposite != null) && !oldComposite.isDisposed())
         oldComposite.dispose();

      final Composite variableActionComposite = new Composite(variableActionViewForm,SWT.NONE);
      variableActionComposite.setLayout(new FormLayout());

      lblFieldType = new Label(variableActionComposite, SWT.NONE);
      lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));

      cmbFieldType = new Combo(variableActionComposite, SWT.BORDER | SWT.READ_ONLY);
      cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());
      cmbFieldType.addListener(SWT.Selection, new Listener() {
         // Uses the date difference save, so picking DATE builds the date difference panel rather
         // than the plain date panel.
         public void handleEvent(final Event event)
         { saveFieldTypeForDateDiffSelection(); } });

      //  a date difference offers no alpha or bit flag types, and no float after a date
      try
      {
         cmbFieldType.remove(LocalizedText.getLocalizedString("ALPHA"));
         cmbFieldType.remove(LocalizedText.getLocalizedString("BIT_FLAG"));
         // The FLOAT rule matches ADD and SUBTRACT.
         if(precedingActionUsesDate)
            cmbFieldType.remove(LocalizedText.getLocalizedString("FLOAT"));
      }
      catch(Exception ex)
      {
      }

      fieldTypeViewForm = new ViewForm(variableActionComposite, SWT.NONE);

      FormData data = new FormData();
      data.top = new FormAttachment(0,0);
      data.left = new FormAttachment(0,10);
      lblFieldType.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(0,0);
      data.left = new FormAttachment(0,145);
      data.right = new FormAttachment(100,-10);
      cmbFieldType.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(lblFieldType,8);
      data.left = new FormAttachment(0,0);
      data.right = new FormAttachment(100,0);
      data.bottom = new FormAttachment(100,0);
      fieldTypeViewForm.setLayoutData(data);

      variableActionViewForm.setContent(variableActionComposite);
      Utils.changeStyles(variableActionComposite);

      Variable var = (Variable)lastSelectedVariableItem.getData();
      HashMap fieldMap = var.getFieldMap();
      String fieldType = (String)fieldMap.get("FIELDTYPE");
      if(fieldType == null)
      {
         cmbFieldType.select(0);
         fieldType = cmbFieldType.getText();
         fieldMap.put("FIELDTYPE",FieldType.getFieldTypeFromLocalizedType(fieldType));
      }
      cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
      // Builds the field type panel for the shown type through the date difference route as well.
      saveFieldTypeForDateDiffSelection();
   }

   /**
    * Builds the MULTIPLY panel, which offers no ALPHA, DATE or BIT_FLAG. Unlike ADD, FLOAT is kept
    * even after a date, because selectVariableAction does not offer MULTIPLY after a date.
    */
   private void createVariableActionMultiplyComposite()
   {
      final Composite oldComposite = (Composite)variableActionViewForm.getContent();
      if((oldComposite != null) && !oldComposite.isDisposed())
         oldComposite.dispose();

      final Composite variableActionComposite = new Composite(variableActionViewForm,SWT.NONE);
      variableActionComposite.setLayout(new FormLayout());

      lblFieldType = new Label(variableActionComposite, SWT.NONE);
      lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));

      cmbFieldType = new Combo(variableActionComposite, SWT.BORDER | SWT.READ_ONLY);
      cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());
      cmbFieldType.addListener(SWT.Selection, new Listener() {
         public void handleEvent(final Event event)
         { saveFieldTypeSelection(); } });

      //  a multiply offers no alpha, date or bit flag types
      try
      {
         // All three removals run in one try, so a missing entry only skips the ones after it.
         cmbFieldType.remove(LocalizedText.getLocalizedString("ALPHA"));
         cmbFieldType.remove(LocalizedText.getLocalizedString("DATE"));
         cmbFieldType.remove(LocalizedText.getLocalizedString("BIT_FLAG"));
      }
      catch(Exception ex)
      {
      }

      fieldTypeViewForm = new ViewForm(variableActionComposite, SWT.NONE);

      FormData data = new FormData();
      data.top = new FormAttachment(0,0);
      data.left = new FormAttachment(0,10);
      lblFieldType.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(0,0);
      data.left = new FormAttachment(0,145);
      data.right = new FormAttachment(100,-10);
      cmbFieldType.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(lblFieldType,8);
      data.left = new FormAttachment(0,0);
      data.right = new FormAttachment(100,0);
      data.bottom = new FormAttachment(100,0);
      fieldTypeViewForm.setLayoutData(data);

      variableActionViewForm.setContent(variableActionComposite);
      Utils.changeStyles(variableActionComposite);

      Variable var = (Variable)lastSelectedVariableItem.getData();
      HashMap fieldMap = var.getFieldMap();
      String fieldType = (String)fieldMap.get("FIELDTYPE");
      if(fieldType == null)
      {
         cmbFieldType.select(0);
         fieldType = cmbFieldType.getText();
         fieldMap.put("FIELDTYPE",FieldType.getFieldTypeFromLocalizedType(fieldType));
      }
      cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
      saveFieldTypeSelection();
   }

   /**
    * Builds the DIVIDE panel with the same rules as MULTIPLY. After a date, selectVariableAction
    * does not offer DIVIDE at all.
    */
   private void createVariableActionDivideComposite()
   {
      final Composite oldComposite = (Composite)variableActionViewForm.getContent();
      if((oldComposite != null) && !oldComposite.isDisposed())
         oldComposite.dispose();

      final Composite variableActionComposite = new Composite(variableActionViewForm,SWT.NONE);
      variableActionComposite.setLayout(new FormLayout());

      lblFieldType = new Label(variableActionComposite, SWT.NONE);
      lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));

      cmbFieldType = new Combo(variableActionComposite, SWT.BORDER | SWT.READ_ONLY);
      cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());
      cmbFieldType.addListener(SWT.Selection, new Listener() {
         public void handleEvent(final Event event)
         { saveFieldTypeSelection(); } });

      //  a divide offers no alpha, date or bit flag types
      try
      {
         cmbFieldType.remove(LocalizedText.getLocalizedString("ALPHA"));
         cmbFieldType.remove(LocalizedText.getLocalizedString("DATE"));
         cmbFieldType.remove(LocalizedText.getLocalizedString("BIT_FLAG"));
      }
      catch(Exception ex)
      {
      }

      fieldTypeViewForm = new ViewForm(variableActionComposite, SWT.NONE);

      FormData data = new FormData();
      data.top = new FormAttachment(0,0);
      data.left = new FormAttachment(0,10);
      lblFieldType.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(0,0);
      data.left = new FormAttachment(0,145);
      data.right = new FormAttachment(100,-10);
      cmbFieldType.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(lblFieldType,8);
      data.left = new FormAttachment(0,0);
      data.right = new FormAttachment(100,0);
      data.bottom = new FormAttachment(100,0);
      fieldTypeViewForm.setLayoutData(data);

      variableActionViewForm.setContent(variableActionComposite);
      Utils.changeStyles(variableActionComposite);

      Variable var = (Variable)lastSelectedVariableItem.getData();
      HashMap fieldMap = var.getFieldMap();
      String fieldType = (String)fieldMap.get("FIELDTYPE");
      if(fieldType == null)
      {
         cmbFieldType.select(0);
         fieldType = cmbFieldType.getText();
         fieldMap.put("FIELDTYPE",FieldType.getFieldTypeFromLocalizedType(fieldType));
      }
      cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
      saveFieldTypeSelection();
   }

   /**
    * Works in two passes. The first finds the selected action's position by identity, and the
    * second scans only the actions before it for a DATE field type. If the action is not in the
    * list, the position stays 0 and the flag stays false. For example, with actions SET DATE, ADD
    * INTEGER, ADD INTEGER, selecting either ADD sets the flag.
    */
   private void determineIfPrecedingActionUsesDate()
   {
      precedingActionUsesDate = false;

      Variable var = (Variable)lastSelectedVariableItem.getData();
      int myIdx = 0;
      int i = 0;
      for(i = 0; i < variableList.size(); i++)
      {
         Variable thisVar = variableList.get(i);
         // Compares references rather than equals, so two actions with identical settings are
         // still told apart.
         if(thisVar == var)
         {
            myIdx = i;
            break;
         }
      }

      // Stops at the first match, because one earlier date is enough.
      for(i = 0; i < myIdx; i++)
      {
         Variable precedingVar = variableList.get(i);
         HashMap precedingFieldMap = precedingVar.getFieldMap();

         String fieldType = (String)precedingFieldMap.get("FIELDTYPE");
         if("DATE".equals(fieldType))
         {
            precedingActionUsesDate = true;
            break;
         }
      }
   }

   /**
    * Same two-pass scan as the date check, matching BIT_FLAG in the FIELDTYPE of earlier actions.
    */
   private void determineIfPrecedingActionUsesBitFlag()
   {
      precedingActionUsesBitFlag = false;

      Variable var = (Variable)lastSelectedVariableItem.getData();
      int myIdx = 0;
      int i = 0;
      for(i = 0; i < variableList.size(); i++)
      {
         Variable thisVar = variableList.get(i);
         if(thisVar == var)
         {
            myIdx = i;
            break;
         }
      }

      for(i = 0; i < myIdx; i++)
      {
         Variable precedingVar = variableList.get(i);
         HashMap precedingFieldMap = precedingVar.getFieldMap();

         String fieldType = (String)precedingFieldMap.get("FIELDTYPE");
         if("BIT_FLAG".equals(fieldType))
         {
            precedingActionUsesBitFlag = true;
            break;
         }
      }
   }

   /**
    * Same scan, but it tests the ACTION key rather than FIELDTYPE. For example, CONCATENATE at
    * position 1 sets the flag for an action at position 2 or later.
    */
   private void determineIfPrecedingActionUsesConcat()
   {
      precedingActionUsesConcat = false;

      Variable var = (Variable)lastSelectedVariableItem.getData();
      int myIdx = 0;
      int i = 0;
      for(i = 0; i < variableList.size(); i++)
      {
         Variable thisVar = variableList.get(i);
         if(thisVar == var)
         {
            myIdx = i;
            break;
         }
      }

      for(i = 0; i < myIdx; i++)
      {
         Variable precedingVar = variableList.get(i);
         HashMap precedingFieldMap = precedingVar.getFieldMap();

         String action = (String)precedingFieldMap.get("ACTION");
         if("CONCATENATE".equals(action))
         {
            precedingActionUsesConcat = true;
            break;
         }
      }
   }

   /**
    * Same scan, matching INTEGER or FLOAT. PACKED_INT, ZONED_INT and CONSTANT do not count as
    * numerics here.
    */
   private void determineIfPrecedingActionUsesNumerics()
   {
      precedingActionUsesNumerics = false;

      Variable var = (Variable)lastSelectedVariableItem.getData();
      int myIdx = 0;
      int i = 0;
      for(i = 0; i < variableList.size(); i++)
      {
         Variable thisVar = variableList.get(i);
         if(thisVar == var)
         {
            myIdx = i;
            break;
         }
      }

      for(i = 0; i < myIdx; i++)
      {
         Variable precedingVar = variableList.get(i);
         HashMap precedingFieldMap = precedingVar.getFieldMap();

         String fieldType = (String)precedingFieldMap.get("FIELDTYPE");
         if("INTEGER".equals(fieldType))
         {
            precedingActionUsesNumerics = true;
            break;
         }

         if("FLOAT".equals(fieldType))
         {
            precedingActionUsesNumerics = true;
            break;
         }
      }
   }

   /**
    * Returns the position of the selected action in variableList by identity, or 0 when it is not
    * found. That is indistinguishable from the first action, so RESET would then stay offered.
    */
   private int determineVariableActionIndex()
   {
      Variable var = (Variable)lastSelectedVariableItem.getData();
      int myIdx = 0;
      for(int i = 0; i < variableList.size(); i++)
      {
         Variable thisVar = variableList.get(i);
         if(thisVar == var)
         {
            myIdx = i;
            break;
         }
      }
      return myIdx;
   }

   /**
    * Stores the internal field type from the combo and clears settings that do not fit it. It then
    * builds the matching field type panel. PACKED_INT and ZONED_INT share one panel. A type with
    * no branch leaves the previous panel in place. Errors are only printed, so a failed build
    * leaves the screen unchanged without a dialog.
    */
   private void saveFieldTypeSelection()
   {
      try
      {
         if(lastSelectedVariableItem == null)
            return;

         Variable var = (Variable)lastSelectedVariableItem.getData();
         HashMap fieldMap = var.getFieldMap();

         String fieldType = cmbFieldType.getText();
         fieldType = FieldType.getFieldTypeFromLocalizedType(fieldType);
         fieldMap.put("FIELDTYPE",fieldType);
         // A stored bit position is dropped unless BIT_FLAG is chosen, so the bit flag panel
         // keeps it.
         if(!"BIT_FLAG".equals(fieldType))
            fieldMap.remove("BIT_POSITION");
         // Runs after FIELDTYPE is updated, because it decides from the new type whether UNIT may
         // stay.
         clearDateIntervalWhenNotAppropriate();
         if("ALPHA".equals(fieldType))
            createFieldTypeAlphaComposite();
         else if("DATE".equals(fieldType))
            createFieldTypeDateComposite();
         else if("INTEGER".equals(fieldType))
            createFieldTypeIntegerComposite();
         else if("FLOAT".equals(fieldType))
            createFieldTypeFloatComposite();
         else if("CONSTANT".equals(fieldType))
            createFieldTypeConstantComposite();
         else if("PACKED_INT".equals(fieldType) || "ZONED_INT".equals(fieldType))
            createFieldTypePackedIntComposite();
         else if("BIT_FLAG".equals(fieldType))
            createFieldTypeBitFlagComposite();
      }
      catch(Throwable t)
      {
         t.printStackTrace();
      }
   }

   /**
    * The date difference twin of saveFieldTypeSelection. DATE builds
    * createFieldTypeForDateDiffComposite instead of the plain date panel, and it does not call
    * clearDateIntervalWhenNotAppropriate, so a stored UNIT is kept whatever type is chosen.
    */
   private void saveFieldTypeForDateDiffSelection()
   {
      try
      {
         if(lastSelectedVariableItem == null)
            return;

         Variable var = (Variable)lastSelectedVariableItem.getData();
         HashMap fieldMap = var.getFieldMap();

         String fieldType = cmbFieldType.getText();
         fieldType = FieldType.getFieldTypeFromLocalizedType(fieldType);
         fieldMap.put("FIELDTYPE",fieldType);
         if(!"BIT_FLAG".equals(fieldType))
            fieldMap.remove("BIT_POSITION");
         if("ALPHA".equals(fieldType))
            createFieldTypeAlphaComposite();
         else if("DATE".equals(fieldType))
            createFieldTypeForDateDiffComposite();
         else if("INTEGER".equals(fieldType))
            createFieldTypeIntegerComposite();
         else if("FLOAT".equals(fieldType))
            createFieldTypeFloatComposite();
         else if("CONSTANT".equals(fieldType))
            createFieldTypeConstantComposite();
         else if("PACKED_INT".equals(fieldType) || "ZONED_INT".equals(fieldType))
            createFieldTypePackedIntComposite();
         else if("BIT_FLAG".equals(fieldType))
            createFieldTypeBitFlagComposite();
      }
      catch(Throwable t)
      {
         t.printStackTrace();
      }
   }

    /**
     * Widgets for the alpha and date panels. Only the most recent panel's instances are live, and
     * the load helpers check isDisposed for the checkboxes that not every panel builds.
     */
    Label lblConvertCase, lblPadDir, lblFillChar, lblLength;
    public Text txtLength;
    public Button btnSessionMapName, btnTrimData, btnAdvancedProperties, btnReportTruncation, btnSessionWizard, btnIgnoreGlobalSub, btnEscapeXML;
    public Combo cmbConvertCase, cmbPadDir, cmbFillChar;


    /**
     * Builds the ALPHA panel. Its source section is a chain of record type, workflow item with
     * wizard, outbound condition, and source field name with wizard. Below it are convert case,
     * pad direction, fill character, length, three checkboxes, an optional escape XML box for XML
     * outbound, and advanced properties. The load calls at the end fill every control from the
     * map, and the record type load also sets up the source chain.
     */
    private void createFieldTypeAlphaComposite() {
        Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
        if (oldComposite != null && !oldComposite.isDisposed()) {
            oldComposite.dispose();
        }


        //Create Alpha Composite
        Composite fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
        FormLayout fl = new FormLayout();
        fieldTypeComposite.setLayout(fl);

        //Create Controls

        lblSourceRecordName1 = new Label(fieldTypeComposite, SWT.NONE);
        lblSourceRecordName1.setText(LocalizedText.getLocalizedString("LBL_SOURCE_RECORD_NAME"));

        cmbSourceRecordName1 = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
        // Only this panel sorts the record type list. It also drops TRADING_PARTNER_KEYS and
        // VARIABLE, so a variable cannot take its value from another variable here.
        cmbSourceRecordName1.setItems(sort(DataProvider.getRecordTypeComboValues()));
        // Items that may be missing from the list are skipped silently
        try   {
            cmbSourceRecordName1.remove(LocalizedText.getLocalizedString("TRADING_PARTNER_KEYS"));
            cmbSourceRecordName1.remove(LocalizedText.getLocalizedString("VARIABLE"));
        } catch (Exception e1) {
        }


        cmbSourceRecordName1.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                saveRecordTypeSelection();
            }
        });

        lblWorkflowItem1 = new Label(fieldTypeComposite, SWT.NONE);
        lblWorkflowItem1.setText(LocalizedText.getLocalizedString("LBL_WORKFLOW_ITEM"));

        // Editable, and disabled until saveRecordTypeSelection or loadRecordTypeSelection finds a
        // SESSION_DATA or CALL_WORKFLOW_DATA record type.
        cmbWorkflowItem1 = new Combo(fieldTypeComposite, SWT.BORDER);
        cmbWorkflowItem1.setEnabled(false);
        lblWorkflowItem1.setEnabled(false);
        // A placeholder choice resets the source field list to a single EMPTY_COMBO entry and
        // disables it. A real item name goes to onWorkflowItemSelection1, which refills the source
        // fields and the outbound condition.
        cmbWorkflowItem1.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                String wfItemName = cmbWorkflowItem1.getText();
                cmbSourceFieldName1.removeAll();
                if (wfItemName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || wfItemName.equals(LocalizedText.getLocalizedString("SELECT"))) {
                    cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
                    cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));

                    lblSourceFieldName1.setEnabled(false);
                    cmbSourceFieldName1.setEnabled(false);

                    return;
                }
                onWorkflowItemSelection1(wfItemName);
            }
        });

        //region cmbWorkflowItem1 Wizard Button
        btnSessionWizard = new Button(fieldTypeComposite, SWT.PUSH);
        btnSessionWizard.setText("...");
        btnSessionWizard.setEnabled(false);
        btnSessionWizard.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                HashMap map = new HashMap();
                map.put("SOURCE", "OUTBOUND");
                Variable var = (Variable) lastSelectedVariableItem.getData();
                if(var ==null){
                    return;
                }
                HashMap fieldMap = var.getFieldMap();

                map.put("OBJECT", fieldMap);
                // OBJECT_PARAM "1" and CALL_WORKFLOW_FLAG are passed as the wizard expects them
                // for the first source field.
                map.put("OBJECT_PARAM", "1");
                map.put("CALL_WORKFLOW_FLAG", true);
                map.put("TXT_REMOTE", cmbSourceFieldName1);
                map.put("TXT_REMOTE_PARENT", cmbWorkflowItem1);
                map.put("TXT_OUTBOUND", cmbOutboundCondition1);
                map.put("BASE_CLASS", VariableScreen.this);
                new WFSessionVarWizard1(map);
            }
        });
        //endregion

        //region Label and Combo box for Outbound Condition
        lblOutboundCondition1 = new Label(fieldTypeComposite, SWT.NONE);
        lblOutboundCondition1.setEnabled(false);
        lblOutboundCondition1.setText(LocalizedText.getLocalizedString("LBL_OUT_COND"));

        cmbOutboundCondition1 = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
        cmbOutboundCondition1.setEnabled(false);
        // A new outbound condition clears OUTBOUND_NAME and MAPNAME, so a map name from the
        // previous outbound is not kept. A placeholder leaves the source field list with only
        // EMPTY_COMBO, and a real outbound is stored and its session variables are listed.
        cmbOutboundCondition1.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                try {
                    Variable var = (Variable) lastSelectedVariableItem.getData();
                    HashMap fieldMap = var.getFieldMap();
                    fieldMap.remove("OUTBOUND_NAME");
                    fieldMap.remove("MAPNAME");

                    cmbSourceFieldName1.removeAll();
                    String outbound = cmbOutboundCondition1.getText();
                    if (outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || outbound.equals(LocalizedText.getLocalizedString("SELECT"))) {

                        cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
                        cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
                        return;
                    }
                    setOutboundSelection1(outbound);
                }
                catch(Throwable t){
                    new ExceptionScreen(t);
                }

            }
        });
        cmbOutboundCondition1.addFocusListener(new FocusAdapter() {

            public void focus(FocusEvent fe) {

                try {
                    Variable var = (Variable) lastSelectedVariableItem.getData();
                    HashMap fieldMap = var.getFieldMap();
                    fieldMap.remove("OUTBOUND_NAME");
                    fieldMap.remove("MAPNAME");
                    cmbSourceFieldName1.removeAll();
                    String outbound = cmbOutboundCondition1.getText();
                    if (outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || outbound.equals(LocalizedText.getLocalizedString("SELECT"))) {

                        cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
                        cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
                        return;
                    }
                    setOutboundSelection1(outbound);
                }catch(Throwable t){
                    new ExceptionScreen(t);
                }
            }
        });


        //endregion

        //region Label and Combo BOx for Source Field Name
        lblSourceFieldName1 = new Label(fieldTypeComposite, SWT.NONE);
        lblSourceFieldName1.setText(LocalizedText.getLocalizedString("LBL_SOURCE_FIELD_NAME"));
        lblSourceFieldName1.setEnabled(false);

        // Editable, so a source field name can be typed as well as picked. Both a selection and
        // losing focus store it through setSourceFieldNameSelection1.
        cmbSourceFieldName1 = new Combo(fieldTypeComposite, SWT.BORDER);
        cmbSourceFieldName1.setEnabled(false);

        cmbSourceFieldName1.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                setSourceFieldNameSelection1(cmbSourceFieldName1.getText());
            }
        });

        cmbSourceFieldName1.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                setSourceFieldNameSelection1(cmbSourceFieldName1.getText());
            }
        });
        //endregion

        //region Session Map Name Button
        btnSessionMapName = new Button(fieldTypeComposite, SWT.PUSH);
        btnSessionMapName.setText("...");
        btnSessionMapName.setEnabled(false);
        // Opens WFSessionVarWizard3 with the workflow, the field map, the source field combo and
        // the current label text as TYPE.
        btnSessionMapName.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                HashMap map = new HashMap();
                if (lastSelectedVariableItem == null) {
                    return;
                }
                Variable var = (Variable) lastSelectedVariableItem.getData();
                HashMap fieldMap = var.getFieldMap();

                map.put("WORKFLOW", WorkflowController.getSelectedWorkflow());
                map.put("SOURCE", "OUTBOUND");
                map.put("OBJECT", fieldMap);
                map.put("TXT_REMOTE", cmbSourceFieldName1);
                map.put("TYPE", lblSourceFieldName1.getText());
                new WFSessionVarWizard3(map);
            }
        });
        //endregion

        //region Convert Case fields
        lblConvertCase = new Label(fieldTypeComposite, SWT.NONE);
        lblConvertCase.setText(LocalizedText.getLocalizedString("LBL_CONVERT_CASE"));

        cmbConvertCase = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
        // DO_NOT_CONVERT comes first and is stored by removing CONVERT_CASE, so an absent key
        // means no conversion.
        cmbConvertCase.setItems(new String[]{LocalizedText.getLocalizedString("DO_NOT_CONVERT"),
                LocalizedText.getLocalizedString("UPPER_CASE"),
                LocalizedText.getLocalizedString("LOWER_CASE"),
                LocalizedText.getLocalizedString("PROPER_CASE")});

        cmbConvertCase.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                saveConvertCaseSelection();
            }
        });
        //endregion

        //region Padding Direction fields
        lblPadDir = new Label(fieldTypeComposite, SWT.NONE);
        lblPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"));

        cmbPadDir = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
        // RIGHT is listed first here. The date panels list LEFT first, and loadPadDirSelection
        // still defaults the stored value to RIGHT.
        cmbPadDir.setItems(new String[]{LocalizedText.getLocalizedString("RIGHT"),
                LocalizedText.getLocalizedString("LEFT")});
        cmbPadDir.setText(cmbPadDir.getItem(0));

        cmbPadDir.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                savePadDirSelection();
            }
        });
        //endregion

        //region Fill Character fields
        lblFillChar = new Label(fieldTypeComposite, SWT.NONE);
        lblFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));

        cmbFillChar = new Combo(fieldTypeComposite, SWT.BORDER);
        // Only SPACE is offered, but the combo is editable, so any fill character can be typed. An
        // empty text removes FILLCHAR.
        cmbFillChar.setItems(new String[]{LocalizedText.getLocalizedString("SPACE")});

        cmbFillChar.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                saveFillCharSelection();
            }
        });
        cmbFillChar.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                saveFillCharSelection();
            }
        });
        //endregion

        //region Length fields
        lblLength = new Label(fieldTypeComposite, SWT.NONE);
        lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));

        txtLength = new Text(fieldTypeComposite, SWT.BORDER);
        // Nine digits keep any typed number at most 999,999,999, below the int limit of
        // 2,147,483,647, so the parseInt in saveLengthSelection cannot overflow on digits alone.
        // Each key press also goes to Utils.checkInteger.
        txtLength.setTextLimit(9);

        txtLength.addKeyListener(new KeyAdapter() {
            public void keyPressed (KeyEvent evt) {
                Utils.checkInteger(evt);
            }
        });

        txtLength.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                saveLengthSelection();
            }
        });
        //endregion

        //region Trim Data Checkbox
        btnTrimData = new Button(fieldTypeComposite, SWT.CHECK | SWT.CENTER);
        btnTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
        btnTrimData.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                saveTrimDataSelection();
            }
        });
        //endregion

        //region Report Truncation Checkbox
        btnReportTruncation = new Button(fieldTypeComposite, SWT.CHECK);
        btnReportTruncation.setText(LocalizedText.getLocalizedString("BTN_REPORT_TRUNCATION_ERRORS"));
        btnReportTruncation.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                saveReportFieldTruncation();
            }
        });
        //endregion

        //region Ignore Global Substitution
        btnIgnoreGlobalSub = new Button(fieldTypeComposite, SWT.CHECK);
        btnIgnoreGlobalSub.setText(LocalizedText.getLocalizedString("IGNORE_GLOBAL_SUB"));
        btnIgnoreGlobalSub.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                saveIgnoreGlobalSub();
            }
        });
        //endregion

        //region Advanced Properties Button
        btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);
        // Unlike the other panels, the button text comes from
        // Utils.setAdvancedPropertiesButtonText with the field map, so it can reflect the stored
        // advanced settings.
        if (lastSelectedVariableItem != null) {

            Variable var = (Variable) lastSelectedVariableItem.getData();
            HashMap fieldMap = var.getFieldMap();
            btnAdvancedProperties.setText(Utils.setAdvancedPropertiesButtonText(fieldMap));
        } else {
            btnAdvancedProperties.setText(LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES"));
        }

        btnAdvancedProperties.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                if (lastSelectedVariableItem != null) {
                    Variable var = (Variable) lastSelectedVariableItem.getData();
                    new AdvancedPropertiesDialog(AdvancedPropertiesDialog.VARIABLE, var, btnAdvancedProperties);
                }
            }
        });
        //endregion

        //region EscapeXML

        if (OutboundController.isXML()) {
            btnEscapeXML = new Button(fieldTypeComposite, SWT.CHECK);
            btnEscapeXML.setText(LocalizedText.getLocalizedString("BTN_ESCAPE_XML"));
            btnEscapeXML.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    try {
                        saveEscapeXML();
                    }catch(Throwable t){
                        new ExceptionScreen(t);
                    }
                }
            });
        }
        //endregion

        //region Layout Data fields
        FormData data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 10);
        lblSourceRecordName1.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbSourceRecordName1.setLayoutData(data);

        //region cmbWorkflowItem1 Layout
        data = new FormData();
        data.top = new FormAttachment(lblSourceRecordName1, 8);
        data.left = new FormAttachment(0, 10);
        lblWorkflowItem1.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblSourceRecordName1, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -40);
        // The combo ends 40 pixels short of the right edge, leaving the strip where the wizard
        // button sits 1 pixel to its right.
        cmbWorkflowItem1.setLayoutData(data);
        //endregion

        data = new FormData();
        data.top = new FormAttachment(lblSourceRecordName1, 8);
        data.left = new FormAttachment(cmbWorkflowItem1, 1);
        data.right = new FormAttachment(100, -10);
        btnSessionWizard.setLayoutData(data);

        //region lblOutboundCondition1 Layout
        data = new FormData();
        data.top = new FormAttachment(lblWorkflowItem1, 8);
        data.left = new FormAttachment(0, 10);
        lblOutboundCondition1.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblWorkflowItem1, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbOutboundCondition1.setLayoutData(data);
        //endregion

        data = new FormData();
        data.top = new FormAttachment(lblOutboundCondition1, 8);
        data.left = new FormAttachment(0, 10);
        lblSourceFieldName1.setLayoutData(data);

        //region cmbSourceFieldName1 Layout
        data = new FormData();
        data.top = new FormAttachment(lblOutboundCondition1, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbSourceFieldName1.setLayoutData(data);
        //endregion

        data = new FormData();
        data.top = new FormAttachment(lblOutboundCondition1, 8);
        data.left = new FormAttachment(cmbSourceFieldName1, 1);
        data.right = new FormAttachment(100, -10);
        btnSessionMapName.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblSourceFieldName1, 8);
        data.left = new FormAttachment(0, 10);
        lblConvertCase.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblSourceFieldName1, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbConvertCase.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblConvertCase, 8);
        data.left = new FormAttachment(0, 10);
        lblPadDir.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblConvertCase, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbPadDir.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPadDir, 8);
        data.left = new FormAttachment(0, 10);
        lblFillChar.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPadDir, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbFillChar.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFillChar, 8);
        data.left = new FormAttachment(0, 10);
        lblLength.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFillChar, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        txtLength.setLayoutData(data);

        // Trim, report truncation and ignore global substitution share one row, each chained 10
        // pixels to the right of the one before.
        data = new FormData();
        data.top = new FormAttachment(lblLength, 12);
        data.left = new FormAttachment(0, 145);
        btnTrimData.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblLength, 12);
        data.left = new FormAttachment(btnTrimData, 10);
        data.right = new FormAttachment(100, -10);
        btnReportTruncation.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblLength, 12);
        data.left = new FormAttachment(btnReportTruncation, 10);
        data.right = new FormAttachment(100, -10);
        btnIgnoreGlobalSub.setLayoutData(data);
        // Advanced properties attaches under the lowest checkbox row: escape XML when it was
        // built, otherwise ignore global substitution.
        Button nextButton = btnIgnoreGlobalSub;
        if (OutboundController.isXML()) {
            data = new FormData();
            data.top = new FormAttachment(btnIgnoreGlobalSub, 2);
            data.left = new FormAttachment(0, 10);
            btnEscapeXML.setLayoutData(data);
            loadEscapeXML();
            nextButton = btnEscapeXML;
        }

        data = new FormData();
        data.top = new FormAttachment(nextButton, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        btnAdvancedProperties.setLayoutData(data);
        //endregion

        fieldTypeViewForm.setContent(fieldTypeComposite);

        Utils.changeStyles(fieldTypeComposite);

        //region Load actions
        loadRecordTypeSelection();
        loadConvertCaseSelection();
        loadPadDirSelection();
        loadFillCharSelection();
        // loadLengthSelection stores "0" when LENGTH is absent, and its save step shows an error
        // box if a stored value is not an integer.
        loadLengthSelection();
        loadTrimDataSelection();
        loadReportFieldTruncation();
        loadIgnoreGlobalSub();
        //endregion
    }

    /**
     * On-error and default value widgets, shared by the date, date difference, integer, packed and
     * float panels.
     */
    Label lblOnError, lblDefVal;
    public Text txtDefVal;
    public Combo cmbOnError;

    /**
     * Builds the DATE panel: the same source chain as ALPHA, then pattern and time zone rows with
     * builder dialogs, then pad direction, fill character, length, on error, default value, trim
     * and advanced properties. The loads run after layout. Ignore global substitution and escape
     * XML only touch live checkboxes, and this panel builds neither.
     */
    private void createFieldTypeDateComposite() {
        Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
        if (oldComposite != null && !oldComposite.isDisposed()) {
            oldComposite.dispose(); //removed the old composite
        }

        FormData data;
        Composite fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
        fieldTypeComposite.setLayout(new FormLayout());

        // source record name
        lblSourceRecordName1 = new Label(fieldTypeComposite, SWT.NONE);
        lblSourceRecordName1.setText(LocalizedText.getLocalizedString("LBL_SOURCE_RECORD_NAME"));
        // Not sorted here, and only TRADING_PARTNER_KEYS is removed, so VARIABLE stays as a
        // possible record type.
        cmbSourceRecordName1 = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
        cmbSourceRecordName1.setItems(DataProvider.getRecordTypeComboValues());
        try { // remove the Trading Partner Keys from the selectable source record name combo in Variables screen
            cmbSourceRecordName1.remove(LocalizedText.getLocalizedString("TRADING_PARTNER_KEYS"));
        } catch (Exception e) {
        }
        cmbSourceRecordName1.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                saveRecordTypeSelection();
            }
        });

        lblWorkflowItem1 = new Label(fieldTypeComposite, SWT.NONE);
        lblWorkflowItem1.setText(LocalizedText.getLocalizedString("LBL_WORKFLOW_ITEM"));
        lblWorkflowItem1.setEnabled(false);
        cmbWorkflowItem1 = new Combo(fieldTypeComposite, SWT.BORDER);
        cmbWorkflowItem1.setEnabled(false);
        cmbWorkflowItem1.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                String wfItemName = cmbWorkflowItem1.getText();
                cmbSourceFieldName1.removeAll();
                // The else branch replaces the early return used in the ALPHA panel, with the same
                // effect.
                if (wfItemName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || wfItemName.equals(LocalizedText.getLocalizedString("SELECT"))) {
                    cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
                    cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
                    lblSourceFieldName1.setEnabled(false);
                    cmbSourceFieldName1.setEnabled(false);
                } else {
                    onWorkflowItemSelection1(wfItemName);
                }
            }
        });
        btnSessionWizard = new Button(fieldTypeComposite, SWT.PUSH);
        btnSessionWizard.setText("...");
        btnSessionWizard.setEnabled(false);
        btnSessionWizard.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                // store them in temporary hashmap
                HashMap map = new HashMap();
                // source
                map.put("SOURCE", "OUTBOUND");
                Variable var = (Variable) lastSelectedVariableItem.getData();
                if (var == null)
                    return;
                HashMap fieldMap = var.getFieldMap();
                map.put("OBJECT", fieldMap);
                map.put("OBJECT_PARAM", "1");
                map.put("CALL_WORKFLOW_FLAG", true);
                map.put("TXT_REMOTE", cmbSourceFieldName1);
                map.put("TXT_REMOTE_PARENT", cmbWorkflowItem1);
                map.put("TXT_OUTBOUND", cmbOutboundCondition1);
                map.put("BASE_CLASS", VariableScreen.this);
                // call wizard
                new WFSessionVarWizard1(map);
            }
        });

        lblOutboundCondition1 = new Label(fieldTypeComposite, SWT.NONE);
        lblOutboundCondition1.setEnabled(false);
        lblOutboundCondition1.setText(LocalizedText.getLocalizedString("LBL_OUT_COND"));
        cmbOutboundCondition1 = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
        cmbOutboundCondition1.setEnabled(false);
        // Same outbound handling as the ALPHA panel: clear OUTBOUND_NAME and MAPNAME, then either
        // show the placeholder or load the session variables of the chosen outbound.
        cmbOutboundCondition1.addListener(SWT.Selection, new Listener() { // populate the field name combo w/ de mapped field values of the outbound condtion
            public void handleEvent(Event e) {
                try {
                    Variable var = (Variable) lastSelectedVariableItem.getData();
                    HashMap fieldMap = var.getFieldMap();
                    // clean the out bound name and map name for new outbound selection
                    fieldMap.remove("OUTBOUND_NAME");
                    fieldMap.remove("MAPNAME");
                    cmbSourceFieldName1.removeAll();
                    String outbound = cmbOutboundCondition1.getText();
                    if (outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || outbound.equals(LocalizedText.getLocalizedString("SELECT"))) {
                        cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
                        cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
                    } else {
                        setOutboundSelection1(outbound);
                    }
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });
        cmbOutboundCondition1.addFocusListener(new FocusAdapter() { // populate the field name combo w/ de mapped outbound condition field values
            public void focus(FocusEvent fe) {
                try {
                    Variable var = (Variable) lastSelectedVariableItem.getData();
                    HashMap fieldMap = var.getFieldMap();
                    // clean the out bound name and map name for new outbound selection
                    fieldMap.remove("OUTBOUND_NAME");
                    fieldMap.remove("MAPNAME");

                    cmbSourceFieldName1.removeAll();
                    String outbound = cmbOutboundCondition1.getText();
                    if (outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || outbound.equals(LocalizedText.getLocalizedString("SELECT"))) {
                        cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
                        cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
                    } else {
                        setOutboundSelection1(outbound);
                    }
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        // source field name
        lblSourceFieldName1 = new Label(fieldTypeComposite, SWT.NONE);
        lblSourceFieldName1.setText(LocalizedText.getLocalizedString("LBL_SOURCE_FIELD_NAME"));
        lblSourceFieldName1.setEnabled(false);
        cmbSourceFieldName1 = new Combo(fieldTypeComposite, SWT.BORDER);
        cmbSourceFieldName1.setEnabled(false);
        cmbSourceFieldName1.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                setSourceFieldNameSelection1(cmbSourceFieldName1.getText());
            }
        });
        cmbSourceFieldName1.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                setSourceFieldNameSelection1(cmbSourceFieldName1.getText());
            }
        });
        // Create button for Calling the Session,Workflow and Function Map Name Wizard
        btnSessionMapName = new Button(fieldTypeComposite, SWT.PUSH);
        btnSessionMapName.setText("...");
        btnSessionMapName.setEnabled(false);
        btnSessionMapName.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                // store them in temporary hashmap
                HashMap map = new HashMap(); // this store all values to be passed to wizard
                if (lastSelectedVariableItem == null) {
                    return;
                }
                Variable var = (Variable) lastSelectedVariableItem.getData();
                HashMap fieldMap = var.getFieldMap();
                map.put("WORKFLOW", WorkflowController.getSelectedWorkflow());
                map.put("SOURCE", "OUTBOUND");
                map.put("OBJECT", fieldMap);
                // to pass the session map name and field value
                map.put("TXT_REMOTE", cmbSourceFieldName1);
                map.put("TYPE", lblSourceFieldName1.getText());
                new WFSessionVarWizard3(map);
            }
        });

        // label pattern
        lblPattern = new Label(fieldTypeComposite, SWT.NONE);
        lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));
        txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
        txtPattern.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                savePatternSelection();
            }
        });
        btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
        btnPattern.setText("...");
        btnPattern.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                if (lastSelectedVariableItem != null) {
                    Variable var = (Variable) lastSelectedVariableItem.getData();
                    HashMap fieldMap = var.getFieldMap();
                    // The pattern dialog works on the text field and the live map, like the one in
                    // the conversion panel.
                    new DatePatternBuilderDialog(txtPattern, 5, fieldMap);
                }
            }
        });

        // label timeZone
        lblTimeZone = new Label(fieldTypeComposite, SWT.NONE);
        lblTimeZone.setText(LocalizedText.getLocalizedString("LBL_TIMEZONE"));
        txtTimeZone = new Text(fieldTypeComposite, SWT.BORDER);
        txtTimeZone.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                saveTimeZoneSelection();
            }
        });
        btnTimeZone = new Button(fieldTypeComposite, SWT.PUSH);
        btnTimeZone.setText("...");
        btnTimeZone.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                if (lastSelectedVariableItem != null) {
                    Variable var = (Variable) lastSelectedVariableItem.getData();
                    HashMap fieldMap = var.getFieldMap();
                    new TimeZoneBuilderDialog(txtTimeZone, 5, fieldMap);
                }
            }
        });

        // label Pad Dir
        lblPadDir = new Label(fieldTypeComposite, SWT.NONE);
        lblPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"));
        cmbPadDir = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
        // LEFT is listed first, but loadPadDirSelection overrides the shown item from the map,
        // defaulting to RIGHT.
        cmbPadDir.setItems(new String[]{LocalizedText.getLocalizedString("LEFT"), LocalizedText.getLocalizedString("RIGHT")});
        cmbPadDir.setText(cmbPadDir.getItem(0));
        cmbPadDir.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                savePadDirSelection();
            }
        });

        lblFillChar = new Label(fieldTypeComposite, SWT.NONE);
        lblFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));
        // editable combo so that any fill character can be typed in
        cmbFillChar = new Combo(fieldTypeComposite, SWT.BORDER);
        // NONE is stored as an empty fill character and SPACE as a single space, and the editable
        // combo also accepts any typed character.
        cmbFillChar.setItems(new String[]{LocalizedText.getLocalizedString("NONE"), LocalizedText.getLocalizedString("SPACE")});
        cmbFillChar.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                saveFillCharSelection();
            }
        });
        cmbFillChar.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                saveFillCharSelection();
            }
        });

        // label length
        lblLength = new Label(fieldTypeComposite, SWT.NONE);
        lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));
        txtLength = new Text(fieldTypeComposite, SWT.BORDER);
        // This length text has no key filter or limit. saveLengthSelection rejects non-numbers
        // with an error box and leaves LENGTH unchanged.
        txtLength.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                saveLengthSelection();
            }
        });

        // label On error
        lblOnError = new Label(fieldTypeComposite, SWT.NONE);
        lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));
        cmbOnError = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
        // KEEP_ORIGINAL_DATA disables and clears the default value row. LEAVE_BLANK enables it.
        cmbOnError.setItems(new String[]{LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"), LocalizedText.getLocalizedString("LEAVE_BLANK")});
        cmbOnError.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                saveOnErrorSelection();
            }
        });

        // label Default val
        lblDefVal = new Label(fieldTypeComposite, SWT.NONE);
        lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));
        txtDefVal = new Text(fieldTypeComposite, SWT.BORDER);
        txtDefVal.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                saveDefaultValueSelection();
            }
        });

        // check trim
        btnTrimData = new Button(fieldTypeComposite, SWT.CHECK | SWT.CENTER);
        btnTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
        btnTrimData.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                saveTrimDataSelection();
            }
        });

        // Advanced button
        btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);
        btnAdvancedProperties.setText(LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES"));
        btnAdvancedProperties.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                if (lastSelectedVariableItem != null) {
                    Variable var = (Variable) lastSelectedVariableItem.getData();
                    new AdvancedPropertiesDialog(AdvancedPropertiesDialog.VARIABLE, var, btnAdvancedProperties);
                }
            }
        });

        // source record name
        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 10);
        lblSourceRecordName1.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbSourceRecordName1.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblSourceRecordName1, 8);
        data.left = new FormAttachment(0, 10);
        lblWorkflowItem1.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblSourceRecordName1, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -40);
        cmbWorkflowItem1.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblSourceRecordName1, 8);
        data.left = new FormAttachment(cmbWorkflowItem1, 1);
        data.right = new FormAttachment(100, -10);
        btnSessionWizard.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblWorkflowItem1, 8);
        data.left = new FormAttachment(0, 10);
        lblOutboundCondition1.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblWorkflowItem1, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbOutboundCondition1.setLayoutData(data);

        // source field name
        data = new FormData();
        data.top = new FormAttachment(lblOutboundCondition1, 8);
        data.left = new FormAttachment(0, 10);
        lblSourceFieldName1.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblOutboundCondition1, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -40);
        cmbSourceFieldName1.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblOutboundCondition1, 8);
        data.left = new FormAttachment(cmbSourceFieldName1, 1);
        data.right = new FormAttachment(100, -10);
        btnSessionMapName.setLayoutData(data);

        // label pattern
        data = new FormData();
        data.top = new FormAttachment(lblSourceFieldName1, 8);
        data.left = new FormAttachment(0, 10);
        lblPattern.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblSourceFieldName1, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -40);
        txtPattern.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblSourceFieldName1, 8);
        data.left = new FormAttachment(txtPattern, 1);
        data.right = new FormAttachment(100, -10);
        data.height = 20;
        btnPattern.setLayoutData(data);

        // label timeZone
        data = new FormData();
        data.top = new FormAttachment(lblPattern, 8);
        data.left = new FormAttachment(0, 10);
        lblTimeZone.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblPattern, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -40);
        txtTimeZone.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblPattern, 8);
        data.left = new FormAttachment(txtPattern, 1);
        data.right = new FormAttachment(100, -10);
        data.height = 20;
        btnTimeZone.setLayoutData(data);

        // label pad dir
        data = new FormData();
        data.top = new FormAttachment(lblTimeZone, 8);
        data.left = new FormAttachment(0, 10);
        lblPadDir.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblTimeZone, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbPadDir.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPadDir, 8);
        data.left = new FormAttachment(0, 10);
        lblFillChar.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblPadDir, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbFillChar.setLayoutData(data);

        // label length
        data = new FormData();
        data.top = new FormAttachment(lblFillChar, 8);
        data.left = new FormAttachment(0, 10);
        lblLength.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblFillChar, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        txtLength.setLayoutData(data);

        // label on error
        data = new FormData();
        data.top = new FormAttachment(lblLength, 8);
        data.left = new FormAttachment(0, 10);
        lblOnError.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblLength, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbOnError.setLayoutData(data);

        // label default val
        data = new FormData();
        data.top = new FormAttachment(lblOnError, 8);
        data.left = new FormAttachment(0, 10);
        lblDefVal.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblOnError, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        txtDefVal.setLayoutData(data);

        // check trim data
        data = new FormData();
        data.top = new FormAttachment(lblDefVal, 12);
        data.left = new FormAttachment(0, 145);
        btnTrimData.setLayoutData(data);

        // Advanced
        data = new FormData();
        data.top = new FormAttachment(btnTrimData, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        btnAdvancedProperties.setLayoutData(data);

        fieldTypeViewForm.setContent(fieldTypeComposite);

        Utils.changeStyles(fieldTypeComposite);

        loadRecordTypeSelection();
        loadTimeZoneSelection();
        loadPatternSelection();
        loadPadDirSelection();
        loadFillCharSelection();
        loadLengthSelection();
        // Runs before loadDefaultValue, because its save step removes DEFAULT_VALUE under
        // KEEP_ORIGINAL_DATA, and the default row should only show a value that survives.
        loadOnErrorSelection();
        loadDefaultValue();
        loadTrimDataSelection();
        loadIgnoreGlobalSub();
        loadEscapeXML();
    }

	/**
	 * Date interval row, built by the date difference, integer and constant panels only when an
	 * earlier action stored DATE.
	 */
	Label lblDateInterval;
	public Combo cmbDateInterval;

	/**
	 * Builds the date panel for DATE_DIFF. It matches the plain date panel but adds a date
	 * interval row between on error and default value when an earlier action used DATE. That
	 * interval is stored as UNIT. The flag must already be set, because both the widgets and their
	 * attachments are chosen here.
	 */
	private void createFieldTypeForDateDiffComposite()
	{
		Composite oldComposite = (Composite)fieldTypeViewForm.getContent();
		if ( oldComposite != null && !oldComposite.isDisposed() )
		{
			oldComposite.dispose();
		}
		
		Composite fieldTypeComposite = new Composite( fieldTypeViewForm, SWT.NONE );
		FormLayout layout = new FormLayout();
		fieldTypeComposite.setLayout(layout);
	
		lblSourceRecordName1 = new Label( fieldTypeComposite, SWT.NONE );
		lblSourceRecordName1.setText( LocalizedText.getLocalizedString("LBL_SOURCE_RECORD_NAME") );
		
		cmbSourceRecordName1 = new Combo( fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY );
		cmbSourceRecordName1.setItems( DataProvider.getRecordTypeComboValues() );
		try
		{
			cmbSourceRecordName1.remove( LocalizedText.getLocalizedString("TRADING_PARTNER_KEYS") );
		}
		catch( Exception x ){}
		
		cmbSourceRecordName1.addListener( SWT.Selection, new Listener() {
			public void handleEvent (Event event) 
			{
				saveRecordTypeSelection();
			}	
		});
		
		lblWorkflowItem1 = new Label( fieldTypeComposite, SWT.NONE );
		lblWorkflowItem1.setText( LocalizedText.getLocalizedString("LBL_WORKFLOW_ITEM") );
		lblWorkflowItem1.setEnabled(false);
		
		cmbWorkflowItem1 = new Combo( fieldTypeComposite, SWT.BORDER );
		cmbWorkflowItem1.setEnabled(false);
		cmbWorkflowItem1.addListener( SWT.Selection, new Listener() {
			public void handleEvent (Event e) {
				String wfItemName = cmbWorkflowItem1.getText();
				cmbSourceFieldName1.removeAll();
				if ( wfItemName.equals( LocalizedText.getLocalizedString("EMPTY_COMBO") ) || 
						wfItemName.equals( LocalizedText.getLocalizedString("SELECT") ) )
				{
					cmbSourceFieldName1.add( LocalizedText.getLocalizedString("EMPTY_COMBO") );
					cmbSourceFieldName1.setText( cmbSourceFieldName1.getItem(0) );
					lblSourceFieldName1.setEnabled(false);
					cmbSourceFieldName1.setEnabled(false);
				}
				else
				{
					onWorkflowItemSelection1( wfItemName );
				}
			}
		});
	
		btnSessionWizard = new Button( fieldTypeComposite, SWT.PUSH );
		btnSessionWizard.setText( "..." );
		btnSessionWizard.setEnabled(false);
		btnSessionWizard.addListener(SWT.Selection, new Listener () {
			public void handleEvent (Event event) {
				HashMap map = new HashMap();
				map.put( "SOURCE", "OUTBOUND" );
				Variable var = (Variable)lastSelectedVariableItem.getData();
				if ( var == null) return;

				HashMap fieldMap =  var.getFieldMap();
				map.put( "OBJECT", fieldMap );
				map.put( "OBJECT_PARAM", "1" );
				map.put( "CALL_WORKFLOW_FLAG", true );
				map.put( "TXT_REMOTE", cmbSourceFieldName1 );
				map.put( "TXT_REMOTE_PARENT", cmbWorkflowItem1 );
				map.put( "TXT_OUTBOUND", cmbOutboundCondition1 ); 
				map.put( "BASE_CLASS", VariableScreen.this );
				new WFSessionVarWizard1( map );
			}
		});
	
		lblOutboundCondition1 = new Label( fieldTypeComposite, SWT.NONE );
		lblOutboundCondition1.setEnabled(false);
		lblOutboundCondition1.setText( LocalizedText.getLocalizedString("LBL_OUT_COND") );
		
		cmbOutboundCondition1 = new Combo( fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY );
		cmbOutboundCondition1.setEnabled(false);
		cmbOutboundCondition1.addListener( SWT.Selection, new Listener() 
		{
			public void handleEvent (Event e) 
			{
				try
				{
					Variable var = (Variable)lastSelectedVariableItem.getData();
					HashMap fieldMap = var.getFieldMap();
					fieldMap.remove( "OUTBOUND_NAME" );
					fieldMap.remove( "MAPNAME" );
					cmbSourceFieldName1.removeAll();
					String outbound = cmbOutboundCondition1.getText();
					if ( outbound.equals( LocalizedText.getLocalizedString("EMPTY_COMBO") ) || outbound.equals( LocalizedText.getLocalizedString("SELECT") ) )
					{
						cmbSourceFieldName1.add( LocalizedText.getLocalizedString("EMPTY_COMBO") );
						cmbSourceFieldName1.setText( cmbSourceFieldName1.getItem(0) );
					}
					else
						setOutboundSelection1(outbound);
				}
				catch(Throwable t)
				{
					new ExceptionScreen(t);
				}
			}
		});
	
		cmbOutboundCondition1.addFocusListener(new FocusAdapter() 
		{
			public void focus(FocusEvent fe) 
			{
				try
				{
					Variable var = (Variable)lastSelectedVariableItem.getData();
					HashMap fieldMap = var.getFieldMap();
					fieldMap.remove( "OUTBOUND_NAME" );
					fieldMap.remove( "MAPNAME" );
					cmbSourceFieldName1.removeAll();
					String outbound = cmbOutboundCondition1.getText();
					if ( outbound.equals( LocalizedText.getLocalizedString("EMPTY_COMBO") ) || outbound.equals( LocalizedText.getLocalizedString("SELECT") ) )
					{
						cmbSourceFieldName1.add( LocalizedText.getLocalizedString("EMPTY_COMBO") );
						cmbSourceFieldName1.setText( cmbSourceFieldName1.getItem(0) );
					}
					else
					{
						setOutboundSelection1(outbound);	
					}
				}
				catch(Throwable t)
				{
					new ExceptionScreen(t);
				}
			}
		});
	
		lblSourceFieldName1 = new Label( fieldTypeComposite, SWT.NONE );
		lblSourceFieldName1.setText( LocalizedText.getLocalizedString("LBL_SOURCE_FIELD_NAME") );
		lblSourceFieldName1.setEnabled(false);
		
		cmbSourceFieldName1 = new Combo( fieldTypeComposite, SWT.BORDER );
		cmbSourceFieldName1.setEnabled(false);
		
		cmbSourceFieldName1.addListener( SWT.Selection, new Listener() {
			public void handleEvent (Event event) 
			{
				setSourceFieldNameSelection1( cmbSourceFieldName1.getText() );
			}	
		});
	
		cmbSourceFieldName1.addFocusListener( new FocusAdapter() 
		{
		    public void focusLost( FocusEvent event ) 
		    {
		    	setSourceFieldNameSelection1( cmbSourceFieldName1.getText() );
		    }
		});
	
		btnSessionMapName = new Button( fieldTypeComposite, SWT.PUSH );
		btnSessionMapName.setText( "..." );
		btnSessionMapName.setEnabled(false);
		btnSessionMapName.addListener(SWT.Selection, new Listener () {
			public void handleEvent (Event event) {
				HashMap map = new HashMap();
				if (lastSelectedVariableItem == null) return;
				Variable var = (Variable)lastSelectedVariableItem.getData();
				HashMap fieldMap =  var.getFieldMap();
				map.put( "WORKFLOW", WorkflowController.getSelectedWorkflow() );
				map.put( "SOURCE", "OUTBOUND" );
				map.put( "OBJECT", fieldMap );
				map.put( "TXT_REMOTE", cmbSourceFieldName1 );
				map.put( "TYPE", lblSourceFieldName1.getText() );
				new WFSessionVarWizard3( map );
			}
		});

		lblPattern = new Label( fieldTypeComposite, SWT.NONE );
		lblPattern.setText( LocalizedText.getLocalizedString("LBL_PATTERN") );
		
		txtPattern = new Text( fieldTypeComposite, SWT.BORDER );
		txtPattern.addFocusListener(new FocusAdapter() 
		{
		    public void focusLost( FocusEvent event ) 
		    {
				savePatternSelection();
		    }
		});
		
		btnPattern = new Button( fieldTypeComposite, SWT.PUSH );
		btnPattern.setText( "..." );
		btnPattern.addListener(SWT.Selection, new Listener () {
			public void handleEvent (Event event) {
				if ( lastSelectedVariableItem != null )
				{
					Variable var 	  =  (Variable)lastSelectedVariableItem.getData();
					HashMap  fieldMap =  var.getFieldMap();
					new DatePatternBuilderDialog( txtPattern, 5, fieldMap );
				}
			}
		});
		
		
		lblTimeZone = new Label( fieldTypeComposite, SWT.NONE );
		lblTimeZone.setText( LocalizedText.getLocalizedString("LBL_TIMEZONE") );
		
		txtTimeZone = new Text( fieldTypeComposite, SWT.BORDER );
		txtTimeZone.addFocusListener(new FocusAdapter() 
		{
		    public void focusLost( FocusEvent event ) 
		    {
				saveTimeZoneSelection();
		    }
		});
		
		btnTimeZone = new Button( fieldTypeComposite, SWT.PUSH );
		btnTimeZone.setText( "..." );
		btnTimeZone.addListener(SWT.Selection, new Listener () {
			public void handleEvent (Event event) {
				if ( lastSelectedVariableItem != null )
				{
					Variable var 	  =  (Variable)lastSelectedVariableItem.getData();
					HashMap  fieldMap =  var.getFieldMap();
					new TimeZoneBuilderDialog( txtTimeZone, 5, fieldMap );
				}
			}
		});
		
		lblPadDir = new Label( fieldTypeComposite, SWT.NONE );
		lblPadDir.setText( LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION") );
		
		cmbPadDir = new Combo( fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY );
		cmbPadDir.setItems( new String[] { LocalizedText.getLocalizedString("LEFT"), LocalizedText.getLocalizedString("RIGHT") } );
		cmbPadDir.setText( cmbPadDir.getItem(0) );
		cmbPadDir.addListener( SWT.Selection, new Listener() {
			public void handleEvent (Event event) 
			{
				savePadDirSelection();
			}	
		});
	
		lblFillChar = new Label( fieldTypeComposite, SWT.NONE );
		lblFillChar.setText( LocalizedText.getLocalizedString("LBL_FILL_CHAR") );
		
		cmbFillChar = new Combo( fieldTypeComposite, SWT.BORDER );
		cmbFillChar.setItems( new String[] { LocalizedText.getLocalizedString("NONE"), LocalizedText.getLocalizedString("SPACE") } );
		cmbFillChar.addListener( SWT.Selection, new Listener() {
			public void handleEvent (Event event) 
			{
				saveFillCharSelection();
			}	
		});
		cmbFillChar.addFocusListener( new FocusAdapter() 
		{
		    public void focusLost( FocusEvent event ) 
		    {
				saveFillCharSelection();
		    }
		});
	
		lblLength = new Label( fieldTypeComposite, SWT.NONE );
		lblLength.setText( LocalizedText.getLocalizedString("LBL_LENGTH") );
		
		txtLength = new Text( fieldTypeComposite, SWT.BORDER );
		txtLength.addFocusListener( new FocusAdapter() 
		{
		    public void focusLost( FocusEvent event ) 
		    {
				saveLengthSelection();
		    }
		});
	
		lblOnError = new Label( fieldTypeComposite, SWT.NONE );
		lblOnError.setText( LocalizedText.getLocalizedString("LBL_ON_ERR") );
		
		cmbOnError = new Combo( fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY );
		cmbOnError.setItems( new String[] { LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"), LocalizedText.getLocalizedString("LEAVE_BLANK") } );
		cmbOnError.addListener( SWT.Selection, new Listener() {
			public void handleEvent (Event event) 
			{
				saveOnErrorSelection();
			}	
		});
	
		lblDefVal = new Label( fieldTypeComposite, SWT.NONE );
		lblDefVal.setText( LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE") );
		
		txtDefVal = new Text( fieldTypeComposite, SWT.BORDER );
		txtDefVal.addFocusListener( new FocusAdapter() 
		{
		    public void focusLost( final FocusEvent e ) { saveDefaultValueSelection(); }
		});
	
		// The interval units come from ScheduleLocalizationUtil, and the chosen one is stored
		// under UNIT in its internal form.
		if (precedingActionUsesDate)
		{
		    lblDateInterval = new Label( fieldTypeComposite, SWT.NONE );
		    lblDateInterval.setText( LocalizedText.getLocalizedString("LBL_DATE_INTERVAL"));
		    cmbDateInterval = new Combo( fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY );
		    cmbDateInterval.setItems( ScheduleLocalizationUtil.getLocalizedIntervalUnits() );
		    cmbDateInterval.addListener( SWT.Selection, new Listener() 
		    {
		    	public void handleEvent (Event event) 
		    	{
		    		saveDateIntervalSelection();
		    	}
		    });
		}
		btnTrimData = new Button( fieldTypeComposite, SWT.CHECK | SWT.CENTER );
		btnTrimData.setText( LocalizedText.getLocalizedString("BTN_TRIM_DATA") );
		btnTrimData.addListener(SWT.Selection, new Listener () {
			public void handleEvent (Event event) {
				saveTrimDataSelection();
			}
		});
		
		btnAdvancedProperties = new Button( fieldTypeComposite, SWT.PUSH );
		btnAdvancedProperties.setText( LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES") );
		btnAdvancedProperties.addListener(SWT.Selection, new Listener () {
			public void handleEvent (Event event) {
				if ( lastSelectedVariableItem != null )
				{
					Variable var = (Variable)lastSelectedVariableItem.getData();
					new AdvancedPropertiesDialog( AdvancedPropertiesDialog.VARIABLE, var, btnAdvancedProperties );
				}
			}
		});
		
		
		FormData data = new FormData();
		data.top  = new FormAttachment(0,0);
		data.left = new FormAttachment(0,10);
		lblSourceRecordName1.setLayoutData(data);
		
		data = new FormData();
		data.top   = new FormAttachment(0,0);
		data.left  = new FormAttachment(0,145);
		data.right = new FormAttachment(100,-10);
		cmbSourceRecordName1.setLayoutData(data);
		
		data = new FormData();
		data.top  = new FormAttachment(lblSourceRecordName1,8);
		data.left = new FormAttachment(0,10);
		lblWorkflowItem1.setLayoutData(data);
		
		data = new FormData();
		data.top   = new FormAttachment(lblSourceRecordName1,8);
		data.left  = new FormAttachment(0,145);
		data.right = new FormAttachment(100,-40);
		cmbWorkflowItem1.setLayoutData(data);
		
		data = new FormData();
		data.top   = new FormAttachment(lblSourceRecordName1,8);
		data.left  = new FormAttachment(cmbWorkflowItem1,1);
		data.right = new FormAttachment(100,-10);
		btnSessionWizard.setLayoutData(data);
		
		data = new FormData();
		data.top  = new FormAttachment(lblWorkflowItem1,8);
		data.left = new FormAttachment(0,10);
		lblOutboundCondition1.setLayoutData(data);
		
		data = new FormData();
		data.top   = new FormAttachment(lblWorkflowItem1,8);
		data.left  = new FormAttachment(0,145);
		data.right = new FormAttachment(100,-10);
		cmbOutboundCondition1.setLayoutData(data);
		
		data = new FormData();
		data.top  = new FormAttachment(lblOutboundCondition1,8);
		data.left = new FormAttachment(0,10);
		lblSourceFieldName1.setLayoutData(data);
		
		data = new FormData();
		data.top   = new FormAttachment(lblOutboundCondition1,8);
		data.left  = new FormAttachment(0,145);
		data.right = new FormAttachment(100,-40);
		cmbSourceFieldName1.setLayoutData(data);
		
		data = new FormData();
		data.top   = new FormAttachment(lblOutboundCondition1,8);
		data.left  = new FormAttachment(cmbSourceFieldName1,1);
		data.right = new FormAttachment(100,-10);
		btnSessionMapName.setLayoutData(data);	
		
		data = new FormData();
		data.top  = new FormAttachment(lblSourceFieldName1,8);
		data.left = new FormAttachment(0,10);
		lblPattern.setLayoutData(data);
		
		data = new FormData();
		data.top   = new FormAttachment(lblSourceFieldName1,8);
		data.left  = new FormAttachment(0,145);
		data.right = new FormAttachment(100,-40);
		txtPattern.setLayoutData(data);
		
		data = new FormData();
		data.top    = new FormAttachment(lblSourceFieldName1,8);
		data.left   = new FormAttachment(txtPattern,1);
		data.right  = new FormAttachment(100,-10);
		data.height = 20;
		btnPattern.setLayoutData(data);
		
		data = new FormData();
		data.top  = new FormAttachment(lblPattern,8);
		data.left = new FormAttachment(0,10);
		lblTimeZone.setLayoutData(data);
	
		data = new FormData();
		data.top   = new FormAttachment(lblPattern,8);
		data.left  = new FormAttachment(0,145);
		data.right = new FormAttachment(100,-40);
		txtTimeZone.setLayoutData(data);
		
		data = new FormData();
		data.top    = new FormAttachment(lblPattern,8);
		data.left   = new FormAttachment(txtPattern,1);
		data.right  = new FormAttachment(100,-10);
		data.height = 20;
		btnTimeZone.setLayoutData(data);
		
		data = new FormData();
		data.top  = new FormAttachment(lblTimeZone,8);
		data.left = new FormAttachment(0,10);
		lblPadDir.setLayoutData(data);
		
		data = new FormData();
		data.top   = new FormAttachment(lblTimeZone,8);
		data.left  = new FormAttachment(0,145);
		data.right = new FormAttachment(100,-10);
		cmbPadDir.setLayoutData(data);
		
		data = new FormData();
		data.top  = new FormAttachment(lblPadDir,8);
		data.left = new FormAttachment(0,10);
		lblFillChar.setLayoutData(data);
		
		data = new FormData();
		data.top   = new FormAttachment(lblPadDir,8);
		data.left  = new FormAttachment(0,145);
		data.right = new FormAttachment(100,-10);
		cmbFillChar.setLayoutData(data);
		
		data = new FormData();
		data.top  = new FormAttachment(lblFillChar,8);
		data.left = new FormAttachment(0,10);
		lblLength.setLayoutData(data);
		
		data = new FormData();
		data.top   = new FormAttachment(lblFillChar,8);
		data.left  = new FormAttachment(0,145);
		data.right = new FormAttachment(100,-10);
		txtLength.setLayoutData(data);
		
		data = new FormData();
		data.top  = new FormAttachment(lblLength,8);
		data.left = new FormAttachment(0,10);
		lblOnError.setLayoutData(data);
		
		data = new FormData();
		data.top   = new FormAttachment(lblLength,8);
		data.left  = new FormAttachment(0,145);
		data.right = new FormAttachment(100,-10);
		cmbOnError.setLayoutData(data);
	
		if (precedingActionUsesDate)
		{
			data = new FormData();
			data.top = new FormAttachment(lblOnError,8);
			data.left = new FormAttachment(0,10);
			lblDateInterval.setLayoutData(data);
		
			data = new FormData();
			data.top = new FormAttachment(lblOnError,8);
			data.left = new FormAttachment(0,145);
			data.right = new FormAttachment(100,-10);
			cmbDateInterval.setLayoutData(data);
		}
		
		data = new FormData();
		// The default value row attaches below the interval row when that row exists, otherwise
		// below on error.
		data.top = new FormAttachment(precedingActionUsesDate ? lblDateInterval : lblOnError,8);
		data.left = new FormAttachment(0,10);
		lblDefVal.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(precedingActionUsesDate ? lblDateInterval : lblOnError,8);
		data.left = new FormAttachment(0,145);
		data.right = new FormAttachment(100,-10);
		txtDefVal.setLayoutData(data);
		
		data = new FormData();
		data.top  = new FormAttachment(lblDefVal,12);
		data.left = new FormAttachment(0,145);
		btnTrimData.setLayoutData(data);
		
		
		data = new FormData();
		data.top = new FormAttachment(btnTrimData,8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		btnAdvancedProperties.setLayoutData(data);

		
		
		
		fieldTypeViewForm.setContent(fieldTypeComposite);
		
		Utils.changeStyles(fieldTypeComposite);
		
		loadRecordTypeSelection();
		loadTimeZoneSelection();
		loadPatternSelection();
		loadPadDirSelection();
		loadFillCharSelection();
		loadLengthSelection();
		loadOnErrorSelection();
		loadDefaultValue();
		loadTrimDataSelection();
		loadIgnoreGlobalSub();
		loadEscapeXML();
		
		
		
		// The interval is loaded only when its combo was built, since cmbDateInterval may still
		// refer to a disposed combo.
		if (precedingActionUsesDate)
			loadDateIntervalSelection();
	}
	/**
	 * Passed to NumberPatternBuilderDialog together with txtPattern. The float panel creates both
	 * of these widgets, and the packed panel creates only the precision text.
	 */
	public Text txtPrecision;
	public Button btnUseRoundingForFloats;

	/**
	 * Builds the INTEGER panel: the source chain, a pattern row whose button opens the number
	 * pattern builder, an optional date interval row after a date, then on error, default value,
	 * trim and advanced properties. It stores no precision or rounding of its own.
	 */
	private void createFieldTypeIntegerComposite() {
		Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
		if (oldComposite != null && !oldComposite.isDisposed()) oldComposite.dispose();
		Composite fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
		fieldTypeComposite.setLayout(new FormLayout());
		lblSourceRecordName1 = new Label(fieldTypeComposite, SWT.NONE);
		lblSourceRecordName1.setText(LocalizedText.getLocalizedString("LBL_SOURCE_RECORD_NAME"));
		cmbSourceRecordName1 = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbSourceRecordName1.setItems(DataProvider.getRecordTypeComboValues());
		try {
			cmbSourceRecordName1.remove(LocalizedText.getLocalizedString("TRADING_PARTNER_KEYS"));
		} catch (Exception e) {
			// the item is not always in the list
		}
		cmbSourceRecordName1.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				saveRecordTypeSelection();
			}

		});
		lblWorkflowItem1 = new Label(fieldTypeComposite, SWT.NONE);
		lblWorkflowItem1.setText(LocalizedText.getLocalizedString("LBL_WORKFLOW_ITEM"));
		lblWorkflowItem1.setEnabled(false);
		cmbWorkflowItem1 = new Combo(fieldTypeComposite, SWT.BORDER);
		cmbWorkflowItem1.setEnabled(false);
		cmbWorkflowItem1.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event e) {
				String wfItemName = cmbWorkflowItem1.getText();
				cmbSourceFieldName1.removeAll();
				if (wfItemName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))
						|| wfItemName.equals(LocalizedText.getLocalizedString("SELECT"))) {
					cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
					cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
					lblSourceFieldName1.setEnabled(false);
					cmbSourceFieldName1.setEnabled(false);
					return;
				}
				onWorkflowItemSelection1(wfItemName);
			}

		});
		btnSessionWizard = new Button(fieldTypeComposite, SWT.PUSH);
		btnSessionWizard.setText("...");
		btnSessionWizard.setEnabled(false);
		btnSessionWizard.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				HashMap map = new HashMap();
				map.put("SOURCE", "OUTBOUND");
				Variable var = (Variable) lastSelectedVariableItem.getData();
				if (var == null) return;
				HashMap fieldMap = var.getFieldMap();
				map.put("OBJECT", fieldMap);
				map.put("OBJECT_PARAM", "1");
				// Boolean.TRUE is the same value that the other panels pass by autoboxing true.
				map.put("CALL_WORKFLOW_FLAG", Boolean.TRUE);
				map.put("TXT_REMOTE", cmbSourceFieldName1);
				map.put("TXT_REMOTE_PARENT", cmbWorkflowItem1);
				map.put("TXT_OUTBOUND", cmbOutboundCondition1);
				map.put("BASE_CLASS", VariableScreen.this);
				new WFSessionVarWizard1(map);
			}

		});
		lblOutboundCondition1 = new Label(fieldTypeComposite, SWT.NONE);
		lblOutboundCondition1.setEnabled(false);
		lblOutboundCondition1.setText(LocalizedText.getLocalizedString("LBL_OUT_COND"));
		cmbOutboundCondition1 = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbOutboundCondition1.setEnabled(false);
		cmbOutboundCondition1.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event e) {
				try {
					Variable var = (Variable) lastSelectedVariableItem.getData();
					HashMap fieldMap = var.getFieldMap();
					fieldMap.remove("OUTBOUND_NAME");
					fieldMap.remove("MAPNAME");
					cmbSourceFieldName1.removeAll();
					String outbound = cmbOutboundCondition1.getText();
					if (outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))
							|| outbound.equals(LocalizedText.getLocalizedString("SELECT"))) {
						cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
						cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
						return;
					}
					setOutboundSelection1(outbound);
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}

		});
		cmbOutboundCondition1.addFocusListener(new FocusAdapter() {

			public void focus(FocusEvent fe) {
				try {
					Variable var = (Variable) lastSelectedVariableItem.getData();
					HashMap fieldMap = var.getFieldMap();
					fieldMap.remove("OUTBOUND_NAME");
					fieldMap.remove("MAPNAME");
					cmbSourceFieldName1.removeAll();
					String outbound = cmbOutboundCondition1.getText();
					if (outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))
							|| outbound.equals(LocalizedText.getLocalizedString("SELECT"))) {
						cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
						cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
						return;
					}
					setOutboundSelection1(outbound);
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}

		});
		lblSourceFieldName1 = new Label(fieldTypeComposite, SWT.NONE);
		lblSourceFieldName1.setText(LocalizedText.getLocalizedString("LBL_SOURCE_FIELD_NAME"));
		lblSourceFieldName1.setEnabled(false);
		cmbSourceFieldName1 = new Combo(fieldTypeComposite, SWT.BORDER);
		cmbSourceFieldName1.setEnabled(false);
		cmbSourceFieldName1.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				setSourceFieldNameSelection1(cmbSourceFieldName1.getText());
			}

		});
		cmbSourceFieldName1.addFocusListener(new FocusAdapter() {

			public void focusLost(FocusEvent event) {
				setSourceFieldNameSelection1(cmbSourceFieldName1.getText());
			}

		});
		btnSessionMapName = new Button(fieldTypeComposite, SWT.PUSH);
		btnSessionMapName.setText("...");
		btnSessionMapName.setEnabled(false);
		btnSessionMapName.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				HashMap map = new HashMap();
				if (lastSelectedVariableItem == null) return;
				Variable var = (Variable) lastSelectedVariableItem.getData();
				HashMap fieldMap = var.getFieldMap();
				map.put("WORKFLOW", WorkflowController.getSelectedWorkflow());
				map.put("SOURCE", "OUTBOUND");
				map.put("OBJECT", fieldMap);
				map.put("TXT_REMOTE", cmbSourceFieldName1);
				map.put("TYPE", lblSourceFieldName1.getText());
				new WFSessionVarWizard3(map);
			}

		});
		lblPattern = new Label(fieldTypeComposite, SWT.NONE);
		lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));
		txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
		txtPattern.addFocusListener(new FocusAdapter() {

			public void focusLost(FocusEvent event) {
				savePatternSelection();
			}

		});
		btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
		btnPattern.setText("...");
		btnPattern.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				if (lastSelectedVariableItem != null) {
					Variable var = (Variable) lastSelectedVariableItem.getData();
					HashMap fieldMap = var.getFieldMap();
					// The dialog receives the pattern text, the precision text and the rounding
					// checkbox in that order, matching the array built in the float panel.
					new NumberPatternBuilderDialog(new Control[] { txtPattern, txtPrecision, btnUseRoundingForFloats },
							5, fieldMap);
				}
			}

		});
		// With actions SET DATE then ADD INTEGER, the ADD panel shows this row, and
		// loadDateIntervalSelection stores DAY when no UNIT is set.
		if (precedingActionUsesDate) {
			lblDateInterval = new Label(fieldTypeComposite, SWT.NONE);
			lblDateInterval.setText(LocalizedText.getLocalizedString("LBL_DATE_INTERVAL"));
			cmbDateInterval = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
			cmbDateInterval.setItems(ScheduleLocalizationUtil.getLocalizedIntervalUnits());
			cmbDateInterval.addListener(SWT.Selection, new Listener() {

				public void handleEvent(Event event) {
					saveDateIntervalSelection();
				}

			});
		}
		lblOnError = new Label(fieldTypeComposite, SWT.NONE);
		lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));
		cmbOnError = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbOnError.setItems(new String[] { LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"),
				LocalizedText.getLocalizedString("LEAVE_BLANK") });
		cmbOnError.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				saveOnErrorSelection();
			}

		});
		lblDefVal = new Label(fieldTypeComposite, SWT.NONE);
		lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));
		txtDefVal = new Text(fieldTypeComposite, SWT.BORDER);
		txtDefVal.addFocusListener(new FocusAdapter() {

			public void focusLost(FocusEvent e) {
				saveDefaultValueSelection();
			}

		});
		btnTrimData = new Button(fieldTypeComposite, SWT.CHECK | SWT.CENTER);
		btnTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
		btnTrimData.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				saveTrimDataSelection();
			}

		});
		btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);
		btnAdvancedProperties.setText(LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES"));
		btnAdvancedProperties.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				if (lastSelectedVariableItem != null) {
					Variable var = (Variable) lastSelectedVariableItem.getData();
					new AdvancedPropertiesDialog(AdvancedPropertiesDialog.VARIABLE, var, btnAdvancedProperties);
				}
			}

		});
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
		lblSourceRecordName1.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		cmbSourceRecordName1.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblSourceRecordName1, 8);
		data.left = new FormAttachment(0, 10);
		lblWorkflowItem1.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblSourceRecordName1, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -40);
		cmbWorkflowItem1.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblSourceRecordName1, 8);
		data.left = new FormAttachment(cmbWorkflowItem1, 1);
		data.right = new FormAttachment(100, -10);
		btnSessionWizard.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblWorkflowItem1, 8);
		data.left = new FormAttachment(0, 10);
		lblOutboundCondition1.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblWorkflowItem1, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		cmbOutboundCondition1.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblOutboundCondition1, 8);
		data.left = new FormAttachment(0, 10);
		lblSourceFieldName1.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblOutboundCondition1, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -40);
		cmbSourceFieldName1.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblOutboundCondition1, 8);
		data.left = new FormAttachment(cmbSourceFieldName1, 1);
		data.right = new FormAttachment(100, -10);
		btnSessionMapName.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblSourceFieldName1, 8);
		data.left = new FormAttachment(0, 10);
		lblPattern.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblSourceFieldName1, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -40);
		txtPattern.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblSourceFieldName1, 8);
		data.left = new FormAttachment(txtPattern, 1);
		data.right = new FormAttachment(100, -10);
		data.height = 20;
		btnPattern.setLayoutData(data);
		if (precedingActionUsesDate) {
			data = new FormData();
			data.top = new FormAttachment(lblPattern, 8);
			data.left = new FormAttachment(0, 10);
			lblDateInterval.setLayoutData(data);
			data = new FormData();
			data.top = new FormAttachment(lblPattern, 8);
			data.left = new FormAttachment(0, 145);
			data.right = new FormAttachment(100, -10);
			cmbDateInterval.setLayoutData(data);
		}
		data = new FormData();
		// On error attaches under the interval row when there is one, otherwise under the pattern
		// row.
		data.top = new FormAttachment(precedingActionUsesDate ? lblDateInterval : lblPattern, 8);
		data.left = new FormAttachment(0, 10);
		lblOnError.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(precedingActionUsesDate ? lblDateInterval : lblPattern, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		cmbOnError.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblOnError, 8);
		data.left = new FormAttachment(0, 10);
		lblDefVal.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblOnError, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		txtDefVal.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblDefVal, 12);
		data.left = new FormAttachment(0, 145);
		btnTrimData.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(btnTrimData, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		btnAdvancedProperties.setLayoutData(data);
		fieldTypeViewForm.setContent(fieldTypeComposite);
		Utils.changeStyles(fieldTypeComposite);
		loadRecordTypeSelection();
		loadPatternSelection();
		if (precedingActionUsesDate) loadDateIntervalSelection();
		loadOnErrorSelection();
		loadDefaultValue();
		loadTrimDataSelection();
	}
    /**
     * Precision, bit flag and signed widgets, shared by the packed, bit flag and float panels.
     */
    Label lblPrecision;
    Label lblBitPosition;
    Label lblBitValue;
    public Button btnIsSigned;
    public Combo cmbBitPosition;
    public Combo cmbBitValue;


    /*
    *------------------------------------------------------------
    * Create Packed Field Type Composite
    *------------------------------------------------------------
    */
    private void createFieldTypePackedIntComposite()
	{
    	// Builds the panel for PACKED_INT and ZONED_INT: the source chain without a map name
    	// wizard, a pattern row labelled as decimal point precision, a signed checkbox, a
    	// precision text, on error, default value, trim and advanced properties.
    	Composite oldComposite = (Composite)this.fieldTypeViewForm.getContent();
    	if(oldComposite != null && !oldComposite.isDisposed())
        {
    		oldComposite.dispose();
    	}

    	Composite fieldTypeComposite = new Composite(this.fieldTypeViewForm, SWT.NONE);
    	fieldTypeComposite.setLayout(new FormLayout());

    	//label: source Record Name
    	this.lblSourceRecordName1 = new Label(fieldTypeComposite, SWT.NONE);
    	this.lblSourceRecordName1.setText(LocalizedText.getLocalizedString("LBL_SOURCE_RECORD_NAME"));

    	//combo: source Record Name
    	this.cmbSourceRecordName1 = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
    	this.cmbSourceRecordName1.setItems(DataProvider.getRecordTypeComboValues());
    	try
    	{
        	this.cmbSourceRecordName1.remove(LocalizedText.getLocalizedString("TRADING_PARTNER_KEYS"));
    	}
    	catch(Exception e)
    	{
    		//ignore
    	}
    	cmbSourceRecordName1.addListener(SWT.Selection, new Listener()
    	{
            public void handleEvent(Event event)
            {
            	saveRecordTypeSelection();
            }
        });

    	// Label: Workflow Item
    	this.lblWorkflowItem1 = new Label(fieldTypeComposite, SWT.NONE);
    	this.lblWorkflowItem1.setText(LocalizedText.getLocalizedString("LBL_WORKFLOW_ITEM"));

    	// Combo: Workflow Item
    	this.cmbWorkflowItem1 = new Combo(fieldTypeComposite, SWT.BORDER);
    	this.cmbWorkflowItem1.setEnabled(false);
    	cmbWorkflowItem1.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e)
            {
				String wfItemName = cmbWorkflowItem1.getText();
				cmbSourceFieldName1.removeAll();
				if(wfItemName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))
						|| wfItemName.equals(LocalizedText.getLocalizedString("SELECT")))
                {
					cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
					cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
					lblSourceFieldName1.setEnabled(false);
					cmbSourceFieldName1.setEnabled(false);
                }
                else
                {
                	onWorkflowItemSelection1(wfItemName);
                }
            }
        });

       /**
	    * Button: SessionVarWizard1
	    */
        this.btnSessionWizard = new Button(fieldTypeComposite, SWT.PUSH);
        btnSessionWizard.setText("...");
        btnSessionWizard.setEnabled(false);
        btnSessionWizard.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event)
            {
            	HashMap map = new HashMap();
            	map.put("SOURCE", "OUTBOUND");
            	Variable var = (Variable)lastSelectedVariableItem.getData();
            	if(var == null)
            	{
            		return;
            	}
            	HashMap fieldMap = var.getFieldMap();
            	map.put("OBJECT", fieldMap);
            	map.put("OBJECT_PARAM", "1");
            	map.put("CALL_WORKFLOW_FLAG", true);
            	map.put("TXT_REMOTE", cmbSourceFieldName1);
            	map.put("TXT_REMOTE_PARENT", cmbWorkflowItem1);
            	map.put("TXT_OUTBOUND", cmbOutboundCondition1);
            	map.put("BASE_CLASS", VariableScreen.this);
            	new WFSessionVarWizard1(map);
            }
        });

    	//Label: Outbound Condition1
    	this.lblOutboundCondition1 = new Label(fieldTypeComposite, SWT.NONE);
    	this.lblOutboundCondition1.setEnabled(false);
    	this.lblOutboundCondition1.setText(LocalizedText.getLocalizedString("LBL_OUT_COND"));

    	//Combo: Outbound Condition1
    	this.cmbOutboundCondition1 = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
    	this.cmbOutboundCondition1.setEnabled(false);
    	this.cmbOutboundCondition1.addListener(SWT.Selection, new Listener()
         {
             public void handleEvent(Event e)
             {
              	 try
              	 {
	                 Variable var = (Variable)lastSelectedVariableItem.getData();
	                 HashMap fieldMap = var.getFieldMap();
					 fieldMap.remove("OUTBOUND_NAME");
					 fieldMap.remove("MAPNAME");
					 cmbSourceFieldName1.removeAll();
					 String outbound = cmbOutboundCondition1.getText();
					 if(outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))
							 || outbound.equals(LocalizedText.getLocalizedString("SELECT")))
	                 {
	                	 cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
						 cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
						 return;
	                 }
					 setOutboundSelection1(outbound);
              	 }
              	 catch(Throwable t)
              	 {
              		 new ExceptionScreen(t);
              	 }
             }
         });

    	this.cmbOutboundCondition1.addFocusListener(
    			new FocusAdapter()
    			{
    				@SuppressWarnings("unchecked")
					public void focus(FocusEvent fe)
    				{
    					try
                      	 {
        	                 Variable var = (Variable)lastSelectedVariableItem.getData();
        	                 HashMap fieldMap = var.getFieldMap();
        					 fieldMap.remove("OUTBOUND_NAME");
        					 fieldMap.remove("MAPNAME");
        					 cmbSourceFieldName1.removeAll();
        					 String outbound = cmbOutboundCondition1.getText();
        					 if(outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))
        							 || outbound.equals(LocalizedText.getLocalizedString("SELECT")))
        	                 {
        	                	 cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
        						 cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
        						 return;
        	                 }
        					 setOutboundSelection1(outbound);
                      	 }
                      	 catch(Throwable t)
                      	 {
                      		 new ExceptionScreen(t);
                      	 }
                     }
    			}
    	);


    	// Label: Source Field Name
    	this.lblSourceFieldName1 = new Label(fieldTypeComposite, SWT.NONE);
    	this.lblSourceFieldName1.setText(LocalizedText.getLocalizedString("LBL_SOURCE_FIELD_NAME"));
    	this.lblSourceFieldName1.setEnabled(false);

    	// Combo: SourceFieldName1
    	this.cmbSourceFieldName1 = new Combo(fieldTypeComposite, SWT.BORDER);
    	this.cmbSourceFieldName1.setEnabled(false);
    	this.cmbSourceFieldName1.addListener(SWT.Selection, new Listener(){
            public void handleEvent(Event event)
            {
            	setSourceFieldNameSelection1(cmbSourceFieldName1.getText());
            }
        });

    	this.cmbSourceFieldName1.addFocusListener(
    			new FocusAdapter()
    			{
    				public void focusLost(FocusEvent event)
    				{
    					setSourceFieldNameSelection1(cmbSourceFieldName1.getText());
    				}
    			}
    	);


    	// Label: Pattern
    	this.lblPattern = new Label(fieldTypeComposite, SWT.NONE);
    	// The row is labelled as decimal point precision, but its text saves through
    	// savePatternSelection into PATTERN and INBOUND_PATTERN.
    	this.lblPattern.setText(LocalizedText.getLocalizedString("LBL_DECIMAL_POINT_PRECISION"));

    	// txt Pattern
    	this.txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
    	this.txtPattern.addFocusListener(new FocusAdapter()
    	{
    		public void focusLost(FocusEvent event)
            {
    			savePatternSelection();
            }
    	});


    	/**
         * Button: IsSigned
         */
        this.btnIsSigned = new Button(fieldTypeComposite, SWT.CHECK);
        btnIsSigned.setText(LocalizedText.getLocalizedString("LBL_SIGNED"));
        btnIsSigned.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
            	// Stores UNSIGNED as the inverse of the checkbox, so a checked box writes "FALSE".
            	saveSignedSelection();
            }
        });

    	// Label: Precision
    	this.lblPrecision = new Label(fieldTypeComposite, SWT.NONE);
    	this.lblPrecision.setText(LocalizedText.getLocalizedString("LBL_PRECISION"));

    	// txt Precision
    	this.txtPrecision = new Text(fieldTypeComposite, SWT.BORDER);
    	// Limited to nine digits and filtered by Utils.checkInteger on each key press, and the
    	// value is stored as text on focus lost.
    	this.txtPrecision.setTextLimit(9);
    	this.txtPrecision.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent evt)
            {
            	Utils.checkInteger(evt);
            }
        });
    	this.txtPrecision.addFocusListener(new FocusAdapter()
    	{
    		public void focusLost(FocusEvent event)
            {
    			savePrecisionSelection();
            }
    	});

    	// label: OnError
    	this.lblOnError = new Label(fieldTypeComposite, SWT.NONE);
        this.lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));

        // Combo: OnError
    	this.cmbOnError = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
    	this.cmbOnError.setItems(new String[]  {
                LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"),
                LocalizedText.getLocalizedString("LEAVE_BLANK")
        });
    	cmbOnError.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
            	saveOnErrorSelection();
            }
        });

    	//label: Default Value
    	this.lblDefVal = new Label(fieldTypeComposite, SWT.NONE);
        this.lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));

        //text: Default Value
        this.txtDefVal = new Text(fieldTypeComposite, SWT.BORDER);
        this.txtDefVal.addFocusListener(new FocusAdapter()
    	{
    		public void focusLost(FocusEvent e)
            {
    			saveDefaultValueSelection();
            }
    	});

        /**
        * Button: TrimData
        */
       this.btnTrimData = new Button(fieldTypeComposite, SWT.CHECK | SWT.CENTER);
       this.btnTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
       this.btnTrimData.addListener(SWT.Selection, new Listener()
       {
           public void handleEvent(Event event)
           {
        	   saveTrimDataSelection();
           }
       });

       /**
        * Button: Advanced Properties
        */
       this.btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);
       this.btnAdvancedProperties.setText(LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES"));
       this.btnAdvancedProperties.addListener(SWT.Selection, new Listener()
       {
           public void handleEvent(Event event)
           {
        	   if(lastSelectedVariableItem != null)
        	   {
        		   Variable var = (Variable)lastSelectedVariableItem.getData();
        		   new AdvancedPropertiesDialog(AdvancedPropertiesDialog.VARIABLE, var, btnAdvancedProperties);
        	   }
           }
       });


    	//Layout
        FormData data;

        // label: Source Record Name
        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 10);
        this.lblSourceRecordName1.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        this.cmbSourceRecordName1.setLayoutData(data);

        // label: Workflow Item
        data = new FormData();
        data.top = new FormAttachment(lblSourceRecordName1, 8);
        data.left = new FormAttachment(0, 10);
        this.lblWorkflowItem1.setLayoutData(data);

        // Combo: WfItem
        data = new FormData();
        data.top = new FormAttachment(lblSourceRecordName1, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -40);
        this.cmbWorkflowItem1.setLayoutData(data);

        // Session Var Wizard
        data = new FormData();
        data.top = new FormAttachment(lblSourceRecordName1, 8);
        data.left = new FormAttachment(this.cmbWorkflowItem1, 1);
        data.right = new FormAttachment(100, -10);
        this.btnSessionWizard.setLayoutData(data);

        // label: Outbound Condition
        data = new FormData();
        data.top = new FormAttachment(lblWorkflowItem1, 8);
        data.left = new FormAttachment(0, 10);
        this.lblOutboundCondition1.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblWorkflowItem1, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        this.cmbOutboundCondition1.setLayoutData(data);

        // label: Source Field Name
        data = new FormData();
        data.top = new FormAttachment(lblOutboundCondition1, 8);
        data.left = new FormAttachment(0, 10);
        this.lblSourceFieldName1.setLayoutData(data);

        // Combo: Source Field Name
        data = new FormData();
        data.top = new FormAttachment(lblOutboundCondition1, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        // Unlike the other panels, the source field combo runs to the right edge, because this
        // panel has no map name button.
        this.cmbSourceFieldName1.setLayoutData(data);

        // Label: Pattern
        data = new FormData();
        data.top = new FormAttachment(lblSourceFieldName1, 8);
        data.left = new FormAttachment(0, 10);
        this.lblPattern.setLayoutData(data);

        // Text: Pattern
        data = new FormData();
        data.top = new FormAttachment(lblSourceFieldName1, 8);
        data.left = new FormAttachment(0, 145);
        // The pattern text stops 100 pixels from the right edge, leaving room for the signed
        // checkbox placed from 80 to 10 pixels short of the right edge.
        data.right = new FormAttachment(100, -100);
        this.txtPattern.setLayoutData(data);

        // CheckBox: Signed
        data = new FormData();
        // A 10-pixel top offset instead of 8 lines the checkbox up with the pattern text beside
        // it.
        data.top = new FormAttachment(lblSourceFieldName1, 10);
        data.left = new FormAttachment(100, -80);
        data.right = new FormAttachment(100, -10);
        this.btnIsSigned.setLayoutData(data);

        // Label: Precision
        data = new FormData();
        data.top = new FormAttachment(lblPattern, 8);
        data.left = new FormAttachment(0, 10);
        this.lblPrecision.setLayoutData(data);

        // Text: Precision
        data = new FormData();
        data.top = new FormAttachment(lblPattern, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        this.txtPrecision.setLayoutData(data);

        // Label: OnError
        data = new FormData();
        data.top = new FormAttachment(lblPrecision, 8);
        data.left = new FormAttachment(0, 10);
        this.lblOnError.setLayoutData(data);

        // Combo: OnError
        data = new FormData();
        data.top = new FormAttachment(lblPrecision, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        this.cmbOnError.setLayoutData(data);

        // label: Default Value
        data = new FormData();
        data.top = new FormAttachment(lblOnError, 8);
        data.left = new FormAttachment(0, 10);
        this.lblDefVal.setLayoutData(data);

        // Text: Default Value
        data = new FormData();
        data.top = new FormAttachment(lblOnError, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        this.txtDefVal.setLayoutData(data);

        // Button: TrimData
        data = new FormData();
        data.top = new FormAttachment(lblDefVal, 12);
        data.left = new FormAttachment(0, 145);
        this.btnTrimData.setLayoutData(data);

        // Button: AdvancedProperties
        data = new FormData();
        data.top = new FormAttachment(btnTrimData, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        this.btnAdvancedProperties.setLayoutData(data);

    	this.fieldTypeViewForm.setContent(fieldTypeComposite);
    	Utils.changeStyles(fieldTypeComposite);

    	//Load
    	loadRecordTypeSelection();
    	loadPatternSelection();
    	// Precision and signed are loaded here. A missing UNSIGNED key shows the box checked,
    	// meaning signed.
    	loadPrecisionSelection();
    	loadSignedSelection();
    	loadOnErrorSelection();
    	loadDefaultValue();
    	loadTrimDataSelection();
	}

    /*
    *------------------------------------------------------------
    * Create BitFlag Field Type Composite
    *------------------------------------------------------------
    */
    private void createFieldTypeBitFlagComposite()
	{
    	// Builds the BIT_FLAG panel with two read-only combos: bit position "1" to "8" stored as
    	// BIT_POSITION, and bit value "0" or "1" stored as VALUE.
    	Composite oldComposite = (Composite)this.fieldTypeViewForm.getContent();
    	if(oldComposite != null && !oldComposite.isDisposed())
    	{
    		oldComposite.dispose();
    	}

    	Composite fieldTypeComposite = new Composite(this.fieldTypeViewForm, SWT.NONE);
    	fieldTypeComposite.setLayout(new FormLayout());

    	// Label: bitPosition
    	this.lblBitPosition = new Label(fieldTypeComposite, SWT.NONE);
    	this.lblBitPosition.setText(LocalizedText.getLocalizedString("LBL_BIT_POSITION"));

    	// Combo: BitPosition
    	this.cmbBitPosition = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
    	// Positions are kept as the strings shown, so BIT_POSITION holds "1" to "8" exactly as
    	// listed.
    	this.cmbBitPosition.setItems(new String[]  {"1", "2", "3", "4", "5", "6", "7", "8"});
    	this.cmbBitPosition.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
            	saveBitPositionSelection();
            }
        });

    	// Label: BitValue
    	this.lblBitValue = new Label(fieldTypeComposite, SWT.NONE);
    	this.lblBitValue.setText(LocalizedText.getLocalizedString("LBL_BIT_VALUE"));

    	// Combo: BitValue
    	this.cmbBitValue = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
    	this.cmbBitValue.setItems(new String[]  {"0", "1"});
    	this.cmbBitValue.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
            	saveBitValueSelection();
            }
        });

    	FormData data;

        // label: Bit Position
        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 10);
        this.lblBitPosition.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        this.cmbBitPosition.setLayoutData(data);

        // Label: Bit Value
        data = new FormData();
        data.top = new FormAttachment(lblBitPosition, 8);
        data.left = new FormAttachment(0, 10);
        this.lblBitValue.setLayoutData(data);

        // Combo: Bit Value
        data = new FormData();
        data.top = new FormAttachment(lblBitPosition, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        this.cmbBitValue.setLayoutData(data);

    	this.fieldTypeViewForm.setContent(fieldTypeComposite);
    	Utils.changeStyles(fieldTypeComposite);

    	//Load
    	loadBitPositionSelection();
    	loadBitValueSelection();
	}



  /* ===================================================================== */
  /* ====================== FIELD TYPE FLOAT ===================== */
  /* ===================================================================== */

  private void createFieldTypeFloatComposite() {

	// if the composite has already been created, remove it
	Composite oldComposite = (Composite)fieldTypeViewForm.getContent();
	if ((oldComposite != null) && (!oldComposite.isDisposed()))
	  oldComposite.dispose();	    

	Composite fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
	fieldTypeComposite.setLayout(new FormLayout());

	/**
	 * 1 SOURCE RECORD TYPE
	 * */  
    lblSourceRecordName1 = new Label(fieldTypeComposite, SWT.NONE);
    lblSourceRecordName1.setText(LocalizedText.getLocalizedString("LBL_SOURCE_RECORD_NAME"));

    cmbSourceRecordName1 = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
    cmbSourceRecordName1.setItems(DataProvider.getRecordTypeComboValues());
    try {
    	cmbSourceRecordName1.remove(LocalizedText.getLocalizedString("TRADING_PARTNER_KEYS"));
    }	catch (Exception e) { }
    cmbSourceRecordName1.addListener(SWT.Selection, new Listener(){
 		public void handleEvent(Event event) {
 				saveRecordTypeSelection();
 		    }
      });    
    
    /**
     * 2 WORKFLOW ITEM
     * */
    lblWorkflowItem1 = new Label(fieldTypeComposite, SWT.NONE);
    lblWorkflowItem1.setEnabled(false);
    lblWorkflowItem1.setText(LocalizedText.getLocalizedString("LBL_WORKFLOW_ITEM"));

    cmbWorkflowItem1 = new Combo(fieldTypeComposite, SWT.BORDER);
    cmbWorkflowItem1.setEnabled(false);
    cmbWorkflowItem1.addListener(SWT.Selection, new Listener() {
        public void handleEvent(Event e) {
        	String wfItemName = cmbWorkflowItem1.getText();
        	cmbSourceFieldName1.removeAll();
            if (wfItemName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || wfItemName.equals(LocalizedText.getLocalizedString("SELECT"))) {
                cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
                cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
            	lblSourceFieldName1.setEnabled(false);
            	cmbSourceFieldName1.setEnabled(false);
            } else
            	onWorkflowItemSelection1(wfItemName);
        }
     });
		      
    btnSessionWizard = new Button(fieldTypeComposite, SWT.PUSH);
    btnSessionWizard.setText("...");
    btnSessionWizard.setEnabled(false);
    btnSessionWizard.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
	        HashMap map = new HashMap();
	        map.put("SOURCE", "OUTBOUND");
	        Variable var = (Variable)lastSelectedVariableItem.getData();
	        if (var == null)
	      	  return;
	        HashMap fieldMap = var.getFieldMap();
	        map.put("OBJECT", fieldMap);
	        map.put("OBJECT_PARAM", "1");
	        map.put("CALL_WORKFLOW_FLAG", true);
	        map.put("TXT_REMOTE", cmbSourceFieldName1);
	        map.put("TXT_REMOTE_PARENT", cmbWorkflowItem1);
	        map.put("TXT_OUTBOUND", cmbOutboundCondition1);
	        map.put("BASE_CLASS", VariableScreen.this);
	        new WFSessionVarWizard1(map);
      }
    });

    /**
     * 3 OUTBOUND CONDITION
     * */
    lblOutboundCondition1 = new Label(fieldTypeComposite, SWT.NONE);
    lblOutboundCondition1.setEnabled(false);
    lblOutboundCondition1.setText(LocalizedText.getLocalizedString("LBL_OUT_COND")); 

    cmbOutboundCondition1 = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
    cmbOutboundCondition1.setEnabled(false);
    cmbOutboundCondition1.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event e) {
    	  try {
          Variable var = (Variable)lastSelectedVariableItem.getData();
          HashMap fieldMap = var.getFieldMap();
      	  fieldMap.remove("OUTBOUND_NAME");
      	  fieldMap.remove("MAPNAME");
        	cmbSourceFieldName1.removeAll();
            String outbound = cmbOutboundCondition1.getText();
            if (outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || outbound.equals(LocalizedText.getLocalizedString("SELECT"))) {
        		cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
        		cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
            	return;
            }
            setOutboundSelection1(outbound);
    	  } catch (Throwable t) { new ExceptionScreen(t); }          
      }
    });
    
    cmbOutboundCondition1.addFocusListener(new FocusAdapter() {    	
        public void focus(FocusEvent fe) {
     	  try {
            Variable var = (Variable)lastSelectedVariableItem.getData();
            HashMap fieldMap = var.getFieldMap();
        	  fieldMap.remove("OUTBOUND_NAME");
        	  fieldMap.remove("MAPNAME");
          	cmbSourceFieldName1.removeAll();
              String outbound = cmbOutboundCondition1.getText();
              if (outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || outbound.equals(LocalizedText.getLocalizedString("SELECT"))) {
          		cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
          		cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
              	return;
              }
              setOutboundSelection1(outbound);
     	  } catch (Throwable t) { new ExceptionScreen(t); }
        }
      } );

    /**
     * 4 SOURCE FIELD NAME
     * */
    lblSourceFieldName1 = new Label(fieldTypeComposite, SWT.NONE);
    lblSourceFieldName1.setText(LocalizedText.getLocalizedString("LBL_SOURCE_FIELD_NAME"));
    lblSourceFieldName1.setEnabled(false);

    cmbSourceFieldName1 = new Combo(fieldTypeComposite, SWT.BORDER);
    cmbSourceFieldName1.setEnabled(false);
    cmbSourceFieldName1.addListener(SWT.Selection, new Listener() {
        public void handleEvent(Event event) {
        	setSourceFieldNameSelection1(cmbSourceFieldName1.getText());
        }
      });
    
    
    cmbSourceFieldName1.addFocusListener(new FocusAdapter() {
    	public void focusLost(FocusEvent event) {
    		setSourceFieldNameSelection1(cmbSourceFieldName1.getText());
    	}
	});
    
    btnSessionMapName = new Button(fieldTypeComposite, SWT.PUSH);
    btnSessionMapName.setText("...");    
    btnSessionMapName.setEnabled(false);
    btnSessionMapName.addListener(SWT.Selection, new Listener() {
    	public void handleEvent(Event event) {
      	    HashMap map = new HashMap();
    	    if( lastSelectedVariableItem ==null)
    	    	return;
    	    Variable var = (Variable)lastSelectedVariableItem.getData();
    	    HashMap fieldMap = var.getFieldMap();
    	    map.put("WORKFLOW", WorkflowController.getSelectedWorkflow());
    	    map.put("SOURCE", "OUTBOUND");
    	    map.put("OBJECT", fieldMap);
    	    map.put("TXT_REMOTE", cmbSourceFieldName1);
    	    map.put("TYPE", lblSourceFieldName1.getText());
    	    new WFSessionVarWizard3(map);
    	}
    });

    /**
     * 5 PATTERN
     * */
    lblPattern = new Label(fieldTypeComposite, SWT.NONE);
    lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));
    
    txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
    txtPattern.addFocusListener( new FocusAdapter() {
      public void focusLost(FocusEvent event) {
    	  savePatternSelection();
      }
    });


    btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
    btnPattern.setText("...");
    btnPattern.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
          if (lastSelectedVariableItem != null) {
            Variable var = (Variable)lastSelectedVariableItem.getData();
            HashMap fieldMap = var.getFieldMap();
        	Control[] controls = new Control[3];
        	controls[0] = txtPattern;
        	controls[1] = txtPrecision;
        	controls[2] = btnUseRoundingForFloats;
            // Same control order as the integer panel, with a different numeric argument passed to
            // the dialog.
            new NumberPatternBuilderDialog(controls, 4, fieldMap);
          }
      }
    });

    /**
     * 6 PRECISION
     * */
    lblPrecision = new Label(fieldTypeComposite, SWT.NONE);
    lblPrecision.setText(LocalizedText.getLocalizedString("LBL_PRECISION")); 

    // This precision text has no length limit or key filter, unlike the one in the packed panel.
    txtPrecision = new Text(fieldTypeComposite, SWT.BORDER);
    txtPrecision.addFocusListener( new FocusAdapter() {
        public void focusLost(FocusEvent event) {
      	  savePrecisionSelection();
        }
      });

    
    /**
     * 7 ON ERROR
     * */
    lblOnError = new Label(fieldTypeComposite, SWT.NONE);
    lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));
    
    cmbOnError = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
    cmbOnError.setItems(new String[]{LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"), LocalizedText.getLocalizedString("LEAVE_BLANK")});
    cmbOnError.addListener(SWT.Selection, new Listener() {
        public void handleEvent(Event event) {
        	saveOnErrorSelection();
        }
      });    
    
    /**
     * 8 DEFAULT VALUE
     * */
    lblDefVal = new Label(fieldTypeComposite, SWT.NONE);
    lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));
    
    
    txtDefVal = new Text(fieldTypeComposite, SWT.BORDER);
    txtDefVal.addFocusListener( new FocusAdapter() { 
      public void focusLost(FocusEvent e) {
    	  saveDefaultValueSelection();
      }
    });

    /**
     * 9-11 TRIM DATA / ALLOW ROUNDING FOR FLOAT TYPES / ADVANCED PROPERTIES
     * */
    btnTrimData = new Button(fieldTypeComposite, SWT.CHECK | SWT.CENTER);
    btnTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
    btnTrimData.addListener(SWT.Selection, new Listener() {    
      public void handleEvent(Event event) {
          saveTrimDataSelection();
      }
    });

    // Stored as ROUND "TRUE" or "FALSE". Only "TRUE" shows the box checked when it is loaded
    // again.
    btnUseRoundingForFloats = new Button(fieldTypeComposite, SWT.CHECK);
    btnUseRoundingForFloats.setText(LocalizedText.getLocalizedString("BTN_ALLOW_ROUNDING_FOR_FLOAT"));
    btnUseRoundingForFloats.addListener(SWT.Selection, new Listener() {    
        public void handleEvent(Event event) {
        	saveUseRoundingForFloatsSelection();
        }
      });

    btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);
    btnAdvancedProperties.setText(LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES"));
    btnAdvancedProperties.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
    	  if (lastSelectedVariableItem != null) {
            Variable var = (Variable)lastSelectedVariableItem.getData();
            new AdvancedPropertiesDialog(AdvancedPropertiesDialog.VARIABLE, var, btnAdvancedProperties);
          }
      }
    });


	// ====================== ALIGN COMPONENTS =====================


	  FormData data = new FormData();
	  data.top = new FormAttachment(0,0);
	  data.left = new FormAttachment(0,10);
	  lblSourceRecordName1.setLayoutData(data);
	  
	  data = new FormData();
	  data.top = new FormAttachment(0,0);
	  data.left = new FormAttachment(0,145);
	  data.right = new FormAttachment(100,-10);
	  cmbSourceRecordName1.setLayoutData(data);
	  
	  data = new FormData();
	  data.top = new FormAttachment(lblSourceRecordName1,8);
	  data.left = new FormAttachment(0,10);
	  lblWorkflowItem1.setLayoutData(data);
	  
	  data = new FormData();
	  data.top = new FormAttachment(lblSourceRecordName1,8);
	  data.left = new FormAttachment(0,145);
	  data.right = new FormAttachment(100,-40);
	  cmbWorkflowItem1.setLayoutData(data);
	  
	  data = new FormData();
	  data.top = new FormAttachment(lblSourceRecordName1,8);
	  data.left = new FormAttachment(cmbWorkflowItem1,1);
	  data.right = new FormAttachment(100,-10);
	  btnSessionWizard.setLayoutData(data);
	  
	  data = new FormData();
	  data.top = new FormAttachment(lblWorkflowItem1,8);
	  data.left = new FormAttachment(0,10);
	  lblOutboundCondition1.setLayoutData(data);
	  
	  
	  data = new FormData();
	  data.top = new FormAttachment(lblWorkflowItem1,8);
	  data.left = new FormAttachment(0,145);
	  data.right = new FormAttachment(100,-10);
	  cmbOutboundCondition1.setLayoutData(data);  
	  
	  data = new FormData();
	  data.top = new FormAttachment(lblOutboundCondition1,8);
	  data.left = new FormAttachment(0,10);
	  lblSourceFieldName1.setLayoutData(data);
	  
	  data = new FormData();
	  data.top = new FormAttachment(lblOutboundCondition1,8);
	  data.left = new FormAttachment(0,145);
	  data.right = new FormAttachment(100,-10);
	  cmbSourceFieldName1.setLayoutData(data);  
	  
	  data = new FormData();
	  data.top = new FormAttachment(lblOutboundCondition1,8);
	  data.left = new FormAttachment(cmbSourceFieldName1,1);
	  data.right = new FormAttachment(100,-10);
	  btnSessionMapName.setLayoutData(data);
	  
	  data = new FormData();
	  data.top = new FormAttachment(lblSourceFieldName1,8);
	  data.left = new FormAttachment(0,10);
	  lblPattern.setLayoutData(data);
	  
	  data = new FormData();
	  data.top = new FormAttachment(lblSourceFieldName1,8);
	  data.left = new FormAttachment(0,145);
	  data.right = new FormAttachment(100,-40);
	  txtPattern.setLayoutData(data);
	  
	  data = new FormData();
	  data.top = new FormAttachment(lblSourceFieldName1,8);
	  data.left = new FormAttachment(txtPattern,1);
	  data.right = new FormAttachment(100,-10);
	  data.height = 20;
	  btnPattern.setLayoutData(data);
	  
	  data = new FormData();
	  data.top = new FormAttachment(lblPattern,8);
	  data.left = new FormAttachment(0,10);
	  lblPrecision.setLayoutData(data);
	  
	  data = new FormData();
	  data.top = new FormAttachment(lblPattern,8);
	  data.left = new FormAttachment(0,145);
	  data.right = new FormAttachment(100,-10);
	  txtPrecision.setLayoutData(data);	
	  
	  data = new FormData();
	  data.top = new FormAttachment(lblPrecision,8);
	  data.left = new FormAttachment(0,10);
	  lblOnError.setLayoutData(data);
	  
	  data = new FormData();
	  data.top = new FormAttachment(lblPrecision,8);
	  data.left = new FormAttachment(0,145);
	  data.right = new FormAttachment(100,-10);
	  cmbOnError.setLayoutData(data);

	  data = new FormData();
	  data.top = new FormAttachment(lblOnError,8);
	  data.left = new FormAttachment(0,10);
	  lblDefVal.setLayoutData(data);
	  
	  data = new FormData();
	  data.top = new FormAttachment(lblOnError,8);
	  data.left = new FormAttachment(0,145);
	  data.right = new FormAttachment(100,-10);
	  txtDefVal.setLayoutData(data);
	  

	  data = new FormData();
	  data.top = new FormAttachment(lblDefVal,12);
	  data.left = new FormAttachment(0,145);
	  btnTrimData.setLayoutData(data);

	  data = new FormData();
	  data.top = new FormAttachment(btnTrimData,8);
	  data.left = new FormAttachment(0,145);
	  data.right = new FormAttachment(100,-10);
	  // The rounding checkbox sits between trim and advanced properties, and advanced properties
	  // attaches to it.
	  btnUseRoundingForFloats.setLayoutData(data);
	  
	  data = new FormData();
	  data.top = new FormAttachment(btnUseRoundingForFloats,8);
	  data.left = new FormAttachment(0,145);
	  data.right = new FormAttachment(100,-10);
	  btnAdvancedProperties.setLayoutData(data);

	  fieldTypeViewForm.setContent(fieldTypeComposite);  
	  Utils.changeStyles(fieldTypeComposite);

	
    loadRecordTypeSelection();
    loadPatternSelection();
    loadPrecisionSelection();
    loadOnErrorSelection();
    loadDefaultValue();
    loadTrimDataSelection();
    // The rounding load is specific to this panel, and it needs btnUseRoundingForFloats to exist
    // first.
    loadUseRoundingForFloatsSelection();
    loadIgnoreGlobalSub();
    loadEscapeXML();    

  }

    /**
     * Captured from DataProvider in the constructor and handed unchanged to ConstantValueDialog.
     */
    TreeItem selectedTreeItem;

    Label lblConstantValue;
    Label lblConstantRepeat;
    public Text txtConstantRepeat;
    public Button btnConstantValue;
    /**
     * Constant widgets. The repeat text exists only when no earlier action stored a numeric or
     * date type.
     */
    public CustomCombo1 cmbConstantValue;

	/**
	 * Builds the CONSTANT panel: an editable constant combo with an "abc" button that opens
	 * ConstantValueDialog, a repeat count row when no earlier numeric or date action exists, and a
	 * date interval row after a date. The loads fill the constant, then the optional rows.
	 */
	private void createFieldTypeConstantComposite() {
		Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
        if(oldComposite !=null && !oldComposite.isDisposed()){
            oldComposite.dispose();
        }

		Composite fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
		fieldTypeComposite.setLayout(new FormLayout());

		lblConstantValue = new Label(fieldTypeComposite, SWT.NONE);
		lblConstantValue.setText(LocalizedText.getLocalizedString("LBL_CONST_VAL"));
		cmbConstantValue = new CustomCombo1(fieldTypeComposite, SWT.BORDER);
		cmbConstantValue.setItems(Constant.getLocalizedConstantTypes());
		// Both a selection and leaving the combo store the constant and recompute LENGTH from it
		// and the repeat count.
		cmbConstantValue.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveConstantValueSelection();
			}
		});
		cmbConstantValue.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				saveConstantValueSelection();
			}
		});

		btnConstantValue = new Button(fieldTypeComposite, SWT.PUSH);
		btnConstantValue.setText("abc");
		btnConstantValue.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if(lastSelectedVariableItem == null){
					return;
				}
				Variable variable = (Variable)lastSelectedVariableItem.getData();
				HashMap fieldMap = variable.getFieldMap();

				// The dialog gets the map, the constant combo, the repeat text and the length
				// text, and the tree label is refreshed from the map afterwards.
				new ConstantValueDialog(selectedTreeItem, fieldMap, cmbConstantValue, txtConstantRepeat, txtLength, ConstantValueDialog.VARIABLE);
				DataProvider.refreshVariableActionDisplayStr(lastSelectedVariableItem);
			}
		});

		// With actions SET INTEGER then SET CONSTANT, the second action shows no repeat row. With
		// SET ALPHA then SET CONSTANT, it does.
		if (!precedingActionUsesNumerics && !precedingActionUsesDate) {
			lblConstantRepeat = new Label(fieldTypeComposite, SWT.NONE);
			lblConstantRepeat.setText(LocalizedText.getLocalizedString("LBL_REPEAT_#_TIMES"));
			txtConstantRepeat = new Text(fieldTypeComposite, SWT.BORDER);
			txtConstantRepeat.setTextLimit(9);
			txtConstantRepeat.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent evt) {
					Utils.checkInteger(evt);
				}
			});
			// Surrounding spaces are trimmed before saving, and saveConstantRepeatSelection
			// replaces any non-number with "1".
			txtConstantRepeat.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent event) {
					if(txtConstantRepeat != null){
						txtConstantRepeat.setText(txtConstantRepeat.getText().trim());
					}
					saveConstantRepeatSelection();
				}
			});
		}

		if (precedingActionUsesDate) {
			lblDateInterval = new Label(fieldTypeComposite, SWT.NONE);
			lblDateInterval.setText(LocalizedText.getLocalizedString("LBL_DATE_INTERVAL"));
			cmbDateInterval = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
			cmbDateInterval.setItems(ScheduleLocalizationUtil.getLocalizedIntervalUnits());
			cmbDateInterval.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					saveDateIntervalSelection();
				}
			});
		}

		FormData data = new FormData();

		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
		lblConstantValue.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -40);
		cmbConstantValue.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(cmbConstantValue, 1);
		data.right = new FormAttachment(100, -10);
		data.height = 20;
		btnConstantValue.setLayoutData(data);

		if (!precedingActionUsesNumerics && !precedingActionUsesDate) {
			data = new FormData();
			data.top = new FormAttachment(lblConstantValue, 8);
			data.left = new FormAttachment(0, 10);
			lblConstantRepeat.setLayoutData(data);
			data = new FormData();
			data.top = new FormAttachment(lblConstantValue, 8);
			data.left = new FormAttachment(0, 145);
			data.right = new FormAttachment(100, -10);
			txtConstantRepeat.setLayoutData(data);
		}
		if (precedingActionUsesDate) {
			data = new FormData();
			// Inside this branch precedingActionUsesDate is true, so the condition is false and
			// the interval row attaches directly under the constant value row.
			data.top = new FormAttachment(!precedingActionUsesNumerics && !precedingActionUsesDate ? lblConstantRepeat : lblConstantValue, 8);
			data.left = new FormAttachment(0, 10);
			lblDateInterval.setLayoutData(data);
			data = new FormData();
			data.top = new FormAttachment(!precedingActionUsesNumerics && !precedingActionUsesDate ? lblConstantRepeat : lblConstantValue, 8);
			data.left = new FormAttachment(0, 145);
			data.right = new FormAttachment(100, -10);
			cmbDateInterval.setLayoutData(data);
		}

		fieldTypeViewForm.setContent(fieldTypeComposite);

		Utils.changeStyles(fieldTypeComposite);

		// Loading the constant also removes LENGTH, TRIMDATA and CONVERT_CASE, so settings left
		// from an alpha type do not remain on a constant.
		loadConstantValueSelection();
		if (!precedingActionUsesNumerics && !precedingActionUsesDate) {
			loadConstantRepeatSelection();
		}
		if (precedingActionUsesDate) {
			loadDateIntervalSelection();
		}
	}

	/**
	 * Reacts to a record type choice. It clears VALUE and empties and disables every dependent
	 * combo and button, then rebuilds them for the new type. A placeholder removes RECORD_TYPE.
	 * SESSION_DATA lists workflow items, CALL_WORKFLOW_DATA enables the called workflow wizard,
	 * and any other type lists its map names. A single real entry is selected and stored
	 * automatically.
	 */
	private void saveRecordTypeSelection() {
		try {
			if(lastSelectedVariableItem == null){
				return;
			}
			
			Variable variable = (Variable) lastSelectedVariableItem.getData();
			HashMap fieldMap = variable.getFieldMap();

			// A source field and a constant value exclude each other, so choosing a record type
			// drops VALUE.
			fieldMap.remove("VALUE");

			cmbSourceFieldName1.removeAll();
			cmbWorkflowItem1.removeAll();
			cmbOutboundCondition1.removeAll();

			cmbSourceFieldName1.setText("");
			cmbWorkflowItem1.setText("");
			cmbOutboundCondition1.setText("");

			lblWorkflowItem1.setEnabled(false);
			cmbWorkflowItem1.setEnabled(false);
			lblSourceFieldName1.setEnabled(false);
			cmbSourceFieldName1.setEnabled(false);
			btnSessionWizard.setEnabled(false);

			lblOutboundCondition1.setEnabled(false);
			cmbOutboundCondition1.setEnabled(false);

			String recType = cmbSourceRecordName1.getText();

			if (recType.equals(LocalizedText.getLocalizedString("SELECT")) || recType.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
				fieldMap.remove("RECORD_TYPE");
				return;
			}

			// The combo shows localized names, and the core name is what is stored and compared
			// below.
			recType = Utils.getCoreRecordType(recType);
			fieldMap.put("RECORD_TYPE", recType);

			if (recType.equals("SESSION_DATA")) {
				lblWorkflowItem1.setEnabled(true);
				cmbWorkflowItem1.setEnabled(true);
				btnSessionWizard.setEnabled(false);
				lblOutboundCondition1.setEnabled(false);
				cmbOutboundCondition1.setEnabled(false);

				String[] wfItems = WorkflowController.getAvailableWfItemNames();
				cmbWorkflowItem1.setItems(sort(wfItems));

                                // Builds the name under which the current workflow is listed as
                                // "name (localized STAT_WORKFLOW)". For a workflow named Orders,
                                // that is "Orders (" plus the localized word and a closing
                                // parenthesis. onWorkflowItemSelection1 recognizes this suffix.
                                sessWorkflowName = WorkflowController.selectedWorkflow.getName();
                                sessWorkflowName = sessWorkflowName + " (" + LocalizedText.getLocalizedString("STAT_WORKFLOW") + ")";

				String wfItemName = cmbWorkflowItem1.getItem(0);
				cmbWorkflowItem1.setText(wfItemName);
				// Only a single entry is selected automatically. With several items, the user must
				// pick one before the source field list fills.
				if (cmbWorkflowItem1.getItemCount() == 1) {

					if (!wfItemName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
						onWorkflowItemSelection1(wfItemName);
					} else {
						cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
					}
				}
			} else if (recType.equals("CALL_WORKFLOW_DATA")) {
				lblWorkflowItem1.setEnabled(true);
				cmbWorkflowItem1.setEnabled(true);
				lblOutboundCondition1.setEnabled(false);
				cmbOutboundCondition1.setEnabled(false);
				btnSessionWizard.setEnabled(true);
				String wfItemName = (String) fieldMap.get("WFITEM");

				String calledWfAccName = fieldMap.get("CALL_WORKFLOW_ACCOUNT") != null ? (String) fieldMap.get("CALL_WORKFLOW_ACCOUNT") : "";
				String calledWfGroupName = fieldMap.get("CALL_WORKFLOW_GROUP") != null ? (String) fieldMap.get("CALL_WORKFLOW_GROUP") : "";
				String calledWfName = fieldMap.get("CALL_WORKFLOW") != null ? (String) fieldMap.get("CALL_WORKFLOW") : "";

				WorkflowItem wfItem = WorkflowController.getWfItemFromCalledWorkFlowItemID(wfItemName, calledWfAccName, calledWfGroupName, calledWfName);

				if (wfItem != null) {
					String wfItemNameOne = wfItem.getName();
					// Shows the item as "called workflow\item". For CALL_WORKFLOW Billing and item
					// Map1, the combo reads Billing\Map1, and setOutboundSelection1 strips that
					// prefix again.
					cmbWorkflowItem1.setText(wfItemNameOne != null ? calledWfName+"\\"+wfItemNameOne : "");
					if (wfItemNameOne != null && wfItemNameOne.trim().length() > 0) {
						onWorkflowItemSelection1(wfItemNameOne);
					}
				}
			} else {
				lblWorkflowItem1.setEnabled(false);
				cmbWorkflowItem1.setEnabled(false);
				btnSessionWizard.setEnabled(false);

				lblOutboundCondition1.setEnabled(false);
				cmbOutboundCondition1.setEnabled(false);

				lblSourceFieldName1.setEnabled(true);
				cmbSourceFieldName1.setEnabled(true);
				// Every other record type gets its map names from DataProvider, and the source
				// field combo is enabled directly with no workflow step.
				cmbSourceFieldName1.setItems(DataProvider.getMapNameComboValues(recType));
				String mapName = cmbSourceFieldName1.getItem(0);

				cmbSourceFieldName1.setText(mapName);
				// Stores the map name only when exactly one real entry exists, converting it to
				// its core form first.
				if (cmbSourceFieldName1.getItemCount() == 1 && !mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
					mapName = Utils.getCoreMapName(mapName);
					setSourceFieldNameSelection1(mapName);
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Restores the source chain from the map. A RECORD_TYPE whose localized name is not in the
	 * combo resets the chain to first entries and drops RECORD_TYPE, MAPNAME and WFITEM. Otherwise
	 * the combos are filled according to the record type, and the stored map name is shown.
	 */
	private void loadRecordTypeSelection() {
		if(lastSelectedVariableItem == null){
			return;
		}
		
		Variable variable = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = variable.getFieldMap();

		String recType = fieldMap.get("RECORD_TYPE") != null ? (String) fieldMap.get("RECORD_TYPE") : "";

		recType = Utils.getLocalizedRecordType(recType);

		if (cmbSourceRecordName1.indexOf(recType) == -1) {
			cmbSourceRecordName1.select(0);
			cmbSourceFieldName1.select(0);
			cmbWorkflowItem1.select(0);

			fieldMap.remove("RECORD_TYPE");
			fieldMap.remove("MAPNAME");
			fieldMap.remove("WFITEM");
		} else {
			cmbSourceRecordName1.setText(recType);

			recType = Utils.getCoreRecordType(recType);

			// WF_ITEM_ID is preferred, and WFITEM is the fallback when no id is stored.
			String wfItemID = fieldMap.get("WF_ITEM_ID") != null ? (String) fieldMap.get("WF_ITEM_ID") : "";
			if (wfItemID == null || wfItemID.equals(""))
				wfItemID = fieldMap.get("WFITEM") != null ? (String) fieldMap.get("WFITEM") : "";

			String mapName = fieldMap.get("MAPNAME") != null ? (String) fieldMap.get("MAPNAME") : "";
			String localizedMapName = Utils.getLocalizedMapName(mapName, wfItem);

			if (recType.equals("SESSION_DATA")) {
				cmbWorkflowItem1.setEnabled(true);
				lblWorkflowItem1.setEnabled(true);
				btnSessionWizard.setEnabled(false);
				String[] wfItems = WorkflowController.getAvailableWfItemNames();
				cmbWorkflowItem1.setItems(sort(wfItems));

				// For session data the item is found by id, and the source field text is set after
				// onWorkflowItemSelection1 has refilled the list.
				WorkflowItem wfItem = WorkflowController.getWfItemById(wfItemID);
				if (wfItem != null) {
					String wfItemName = wfItem.getName();
					cmbWorkflowItem1.setText(wfItemName);
					if (wfItemName != null && wfItemName.trim().length() > 0) {
						onWorkflowItemSelection1(wfItemName);
					}
					mapName = Utils.getLocalizedMapName(mapName, wfItem);
					cmbSourceFieldName1.setText(mapName);
				}
			} else if (recType.equals("CALL_WORKFLOW_DATA")) {
				// The called workflow combo is not listed. It is only set to the resolved
				// "workflow\item" text.
				cmbWorkflowItem1.removeAll();
				cmbWorkflowItem1.setEnabled(true);
				lblWorkflowItem1.setEnabled(true);
				btnSessionWizard.setEnabled(true);

				String wfItemId = (String) fieldMap.get("WF_ITEM_ID");
				if (wfItemId == null || wfItemId.equals(""))
					wfItemId = fieldMap.get("WFITEM") != null ? (String) fieldMap.get("WFITEM") : "";

				String calledWfAccName = fieldMap.get("CALL_WORKFLOW_ACCOUNT") != null ? (String) fieldMap.get("CALL_WORKFLOW_ACCOUNT") : "";
				String calledWfGroupName = fieldMap.get("CALL_WORKFLOW_GROUP") != null ? (String) fieldMap.get("CALL_WORKFLOW_GROUP") : "";
				String calledWfName = fieldMap.get("CALL_WORKFLOW") != null ? (String) fieldMap.get("CALL_WORKFLOW") : "";

				WorkflowItem calledWfItem = WorkflowController.getWfItemFromCalledWorkFlowItemID(wfItemId, calledWfAccName, calledWfGroupName, calledWfName);

				if (calledWfItem != null) {
					String wfItemName = calledWfItem.getName();
					cmbWorkflowItem1.setText(calledWfName+"\\"+wfItemName);
					if (wfItemName != null && wfItemName.trim().length() > 0) {
						onWorkflowItemSelection1(wfItemName);
					}
					localizedMapName = Utils.getLocalizedMapName(mapName, calledWfItem);
					cmbSourceFieldName1.setText(localizedMapName);
				}
			} else {
				cmbWorkflowItem1.setEnabled(false);
				lblWorkflowItem1.setEnabled(false);
				lblSourceFieldName1.setEnabled(true);
				cmbSourceFieldName1.setEnabled(true);
				cmbSourceFieldName1.setItems(DataProvider.getMapNameComboValues(recType));

                                // ACCOUNT_KEYS and PLUGIN always keep the stored map name. Other
                                // types fall back to the first entry and drop MAPNAME when the
                                // stored name matches neither a localized nor a raw list entry.
                                if ((!"ACCOUNT_KEYS".equals(recType) && !"PLUGIN".equals(recType))
                                                && (cmbSourceFieldName1.indexOf(localizedMapName) == -1
						&& cmbSourceFieldName1.indexOf(mapName) == -1)) {
					cmbSourceFieldName1.select(0);
					fieldMap.remove("MAPNAME");

				} else {
					cmbSourceFieldName1.setText(localizedMapName);
				}
			}
		}
	}

	
	/**
	 * The workflow item resolved most recently, used to convert map names between core and
	 * localized forms.
	 */
	WorkflowItem selectedWfItem = null;

	/** Store the map name selected for the first source field */
	@Override
	public void setSourceFieldNameSelection1(String mapName) {
		try {
			if (lastSelectedVariableItem == null) return;

			Variable var = (Variable)lastSelectedVariableItem.getData();
			HashMap fieldMap = var.getFieldMap();
			fieldMap.remove("VALUE");

			if(mapName.equals(LocalizedText.getLocalizedString("SELECT")) || mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
				fieldMap.remove("MAPNAME");
				return;
			}

			lblSourceFieldName1.setEnabled(true);
			cmbSourceFieldName1.setEnabled(true);

			if(LocalizedText.getLocalizedString("SESSION_DATA").equals(cmbSourceRecordName1.getText())) {
				String wfItemName = cmbWorkflowItem1.getText();
				selectedWfItem = WorkflowController.getWfItemByName(wfItemName);
				mapName = Utils.getCoreMapName(mapName, selectedWfItem);
			} else if(LocalizedText.getLocalizedString("CALL_WORKFLOW_DATA").equals(cmbSourceRecordName1.getText())) {
				String wfItemId = (String)fieldMap.get("WF_ITEM_ID");
				if(wfItemId == null || wfItemId.equals("")) wfItemId = fieldMap.get("WFITEM") != null?(String)fieldMap.get("WFITEM"):"";
				String calledWfAccName = fieldMap.get("CALL_WORKFLOW_ACCOUNT") != null?(String)fieldMap.get("CALL_WORKFLOW_ACCOUNT"):"";
				String calledWfGroupName = fieldMap.get("CALL_WORKFLOW_GROUP") != null?(String)fieldMap.get("CALL_WORKFLOW_GROUP"):"";
				String calledWfName = fieldMap.get("CALL_WORKFLOW") != null?(String)fieldMap.get("CALL_WORKFLOW"):"";
				selectedWfItem = WorkflowController.getWfItemFromCalledWorkFlowItemID(wfItemId, calledWfAccName, calledWfGroupName, calledWfName);
				mapName = Utils.getCoreMapName(mapName,selectedWfItem);
			} else {
				mapName = Utils.getCoreMapName(mapName);
			}

			fieldMap.put("MAPNAME", mapName);
		} catch(Throwable t) {
			t.printStackTrace();
		}
	}

	/** Save the selection from the convert case combo */
	private void saveConvertCaseSelection() {
		try {
			if (lastSelectedVariableItem == null) return;
		
			Variable var = (Variable)lastSelectedVariableItem.getData();
			HashMap fieldMap = var.getFieldMap();
			
			// Maps the localized text back to its key, so the stored value does not depend on the
			// user interface language.
			String convertCase = LocalizedText.getGUIKey(cmbConvertCase.getText());
			if (convertCase.equals("DO_NOT_CONVERT"))
			{
				fieldMap.remove("CONVERT_CASE");
				
			} else
			{
				fieldMap.put("CONVERT_CASE", convertCase);
			}
			
		} catch (Throwable t)
		{
			t.printStackTrace();
		}

	}

	/** Load the selection from the stored value */
	private void loadConvertCaseSelection() {
		if (lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();

		HashMap fieldMap = var.getFieldMap();

		// A missing CONVERT_CASE shows the first entry, which is the no-conversion choice.
		String casing = (String)fieldMap.get("CONVERT_CASE");

		if(casing != null) {
			cmbConvertCase.setText(LocalizedText.getLocalizedString(casing));
		} else {
			cmbConvertCase.setText(cmbConvertCase.getItem(0));
		}
	}

	/** Save the selection from the date pattern text field */
	private void savePatternSelection() {
		if (lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		
		// Both keys receive the same text, and loadPatternSelection reads INBOUND_PATTERN first
		// and falls back to PATTERN.
		fieldMap.put("INBOUND_PATTERN", txtPattern.getText());
		fieldMap.put("PATTERN", txtPattern.getText());	
	}

	/** Save the selection from the time zone text field */
	private void saveTimeZoneSelection() {
		if (lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		
		fieldMap.put("TIMEZONE", txtTimeZone.getText());
	}

	/** Load the selection from the stored value */
	private void loadPatternSelection() {
		if (lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		// Prefers INBOUND_PATTERN, then PATTERN, then an empty string, so patterns saved under
		// either key are shown.
		String pattern = (String)fieldMap.get("INBOUND_PATTERN");
		
		if (pattern == null || pattern.length() == 0)
		{
			pattern = (String)fieldMap.get("PATTERN");
		}
		
		if (pattern == null || pattern.length() == 0)
		{
			pattern = "";
		}
		
		txtPattern.setText(pattern);
	}

	/** Load the selection from the stored value */
	private void loadTimeZoneSelection() {
		if (lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		String timeZone = (String)fieldMap.get("TIMEZONE");
		
		if (timeZone == null || timeZone.length() == 0)
		{
			timeZone = "";
		}
		
		txtTimeZone.setText(timeZone);
	}
	
	/** Save the selection from the constant combo */
	private void saveConstantValueSelection() {
		try {
			if (lastSelectedVariableItem == null || lastSelectedVariableItem.isDisposed()) return;

			Variable var = (Variable)lastSelectedVariableItem.getData();
			HashMap fieldMap = var.getFieldMap();
			
			// A constant excludes a source field, so the record type and map name are dropped.
			fieldMap.remove("RECORD_TYPE");
			fieldMap.remove("MAPNAME");
			if(cmbConstantValue != null && !cmbConstantValue.isDisposed()) {
				String value = cmbConstantValue.getText();
				if(value.equals(LocalizedText.getLocalizedString("NONE"))) {
					fieldMap.remove("VALUE");
					value = "";
				} else {
					value = Constant.getConstantTypeFromLocalizedType(value);
					fieldMap.put("VALUE", value);
				}
				int length = value.length();
				// The repeat text may be null or disposed when this panel hides that row, and then
				// LENGTH is not recomputed here.
				if(txtConstantRepeat != null && !txtConstantRepeat.isDisposed() && txtConstantRepeat.getText() != null){
					int repeats = Integer.parseInt(txtConstantRepeat.getText());
					fieldMap.put("LENGTH", "" + (length * repeats));
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		DataProvider.refreshVariableActionDisplayStr(lastSelectedVariableItem);
	}

	/** Load the selection from the stored value */
	private void loadConstantValueSelection() {
		if (lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		// Clears alpha-only settings whenever a constant is loaded.
		fieldMap.remove("LENGTH");
		fieldMap.remove("TRIMDATA");
		fieldMap.remove("CONVERT_CASE");

		String value = fieldMap.get("VALUE") != null?(String)fieldMap.get("VALUE"):"";
		value = Constant.getLocalizedTypeFromConstantType(value);
		DataProvider.loadConstantValueSelection(cmbConstantValue, value);
	}
	
	/** Save the selection from the pad direction combo */
	private void savePadDirSelection() {
		try {
			if (lastSelectedVariableItem == null) return;
		
			Variable var = (Variable)lastSelectedVariableItem.getData();
			HashMap fieldMap = var.getFieldMap();
			// Stores the key of the localized direction, such as RIGHT or LEFT.
			fieldMap.put("PADDIR", LocalizedText.getGUIKey(cmbPadDir.getText()));
		} catch(Throwable t) {
			t.printStackTrace();
		}
	}

	/** Load the selection from the stored value */
	private void loadPadDirSelection() {
		if (lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();

		String padDir = (String)fieldMap.get("PADDIR");
		// A missing direction is stored as RIGHT, so every panel that loads it leaves PADDIR set.
		if(padDir == null) {
			fieldMap.put("PADDIR", "RIGHT");
			padDir = "RIGHT";
		}
		cmbPadDir.setText(LocalizedText.getLocalizedString(padDir));
	}
	
	/** Save the selection from the constant repeat text field */
	private void saveConstantRepeatSelection() {
		if (lastSelectedVariableItem == null) return;
		
		Variable var = (Variable)lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		// This uses the length of the stored constant, as saveConstantValueSelection does.
		String value = cmbConstantValue.getText();
		// NONE counts as length 0, so its LENGTH is always "0".
		int length = value.equals(LocalizedText.getLocalizedString("NONE")) ? 0
				: Constant.getConstantTypeFromLocalizedType(value).length();
		try{
			int repeats = Integer.parseInt(txtConstantRepeat.getText());
			fieldMap.put("LENGTH", "" + (length * repeats));
			fieldMap.put("REPEAT", txtConstantRepeat.getText());
		} catch(Throwable t) {
			// Any failure, such as an empty repeat text, resets the repeat to "1". For a constant
			// of length 3, that stores LENGTH "3" and REPEAT "1".
			txtConstantRepeat.setText("1");
			fieldMap.put("LENGTH", "" + (length * 1));
			fieldMap.put("REPEAT", txtConstantRepeat.getText());
		}
	}
	
	/** Load the constant repeat count from the stored value */
	private void loadConstantRepeatSelection() {
		if (lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		// A missing REPEAT shows "1", but that default is not stored until the text loses focus.
		txtConstantRepeat.setText(fieldMap.get("REPEAT") != null?(String)fieldMap.get("REPEAT"):"1");
	}
	
	/** Save the selected fill character */
	private void saveFillCharSelection() {
		try {
			if (lastSelectedVariableItem == null) return;

			Variable var = (Variable)lastSelectedVariableItem.getData();
			HashMap fieldMap = var.getFieldMap();
			// Empty text removes FILLCHAR, SPACE stores a single space, NONE stores an empty
			// string, and anything else is stored as typed.
			String fillChar = cmbFillChar.getText();
			if(fillChar.length() == 0) {
				fieldMap.remove("FILLCHAR");
			} else if(fillChar.equals(LocalizedText.getLocalizedString("SPACE"))) {
				fieldMap.put("FILLCHAR", " ");
			} else if(fillChar.equals(LocalizedText.getLocalizedString("NONE"))) {
				fieldMap.put("FILLCHAR", "");
			} else {
				fieldMap.put("FILLCHAR", fillChar);
			}
		} catch(Throwable t) {
			t.printStackTrace();
		}
	}
	
	/** Load the selected fill character */
	private void loadFillCharSelection() {
		if (lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		// Reverses the save mapping. An absent key shows SPACE and stores a single space.
		if(fieldMap.get("FILLCHAR") != null) {
			String fillChar = (String)fieldMap.get("FILLCHAR");
			if(fillChar.equals(" ")) cmbFillChar.setText(LocalizedText.getLocalizedString("SPACE"));
			else if(fillChar.length() == 0) cmbFillChar.setText(LocalizedText.getLocalizedString("NONE"));
			else cmbFillChar.setText(fillChar);
		} else {
			cmbFillChar.setText(LocalizedText.getLocalizedString("SPACE"));
			fieldMap.put("FILLCHAR", " ");
		}
	}
	
	/** Save the length value, telling the user when it is not a number */
	private void saveLengthSelection() {
		try{
			if (lastSelectedVariableItem == null) return;

			Variable var = (Variable)lastSelectedVariableItem.getData();
			HashMap fieldMap = var.getFieldMap();
			// The parse serves only as validation, and the text is stored as typed. For example
			// "12" is stored, while "12a" shows the error box and leaves LENGTH unchanged.
			Integer.parseInt(txtLength.getText());
			fieldMap.put("LENGTH", txtLength.getText());
		} catch(Throwable t) {
			MessageBox box = new MessageBox((Shell)Session.getAttribute("SHELL"), SWT.ICON_ERROR | SWT.OK);
            box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_NUM_FOR_LENGTH"));
            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();
		}
	}
	
	/** Load the selection from the stored value length */
	private void loadLengthSelection() {
		if (lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		// A missing LENGTH becomes "0", and the save call then stores it.
		txtLength.setText(fieldMap.get("LENGTH") != null?(String)fieldMap.get("LENGTH"):"0");
		saveLengthSelection();
	}
	
	/** Save the selection from the on-error combo */
	private void saveOnErrorSelection() {
		if (lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		String onError = cmbOnError.getText();
		// KEEP_ORIGINAL_DATA stores "TRUE", removes DEFAULT_VALUE, and disables and clears the
		// default text. LEAVE_BLANK stores "FALSE" and enables it.
		if(onError.equals(LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"))) {
			fieldMap.put("KEEP_ORIG_DATA_ON_ERROR", "TRUE");
			fieldMap.remove("DEFAULT_VALUE");
			lblDefVal.setEnabled(false);
			txtDefVal.setEnabled(false);
			txtDefVal.setText("");
		} else {
			fieldMap.put("KEEP_ORIG_DATA_ON_ERROR", "FALSE");
			lblDefVal.setEnabled(true);
			txtDefVal.setEnabled(true);
		}
	}
	
	/** Load the selection of the on-error combo from the stored value */
	private void loadOnErrorSelection() {
		if (lastSelectedVariableItem == null) return;
		
		Variable var = (Variable)lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		// Only an exact "FALSE" selects LEAVE_BLANK. A missing key selects KEEP_ORIGINAL_DATA, and
		// the save call at the end writes that choice to the map.
		cmbOnError.setText(("FALSE".equals(fieldMap.get("KEEP_ORIG_DATA_ON_ERROR"))) ? LocalizedText.getLocalizedString("LEAVE_BLANK"):LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"));
		String onError = cmbOnError.getText();
		if(onError.equals(LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"))) {
			lblDefVal.setEnabled(false);
			txtDefVal.setEnabled(false);
		} else {
			lblDefVal.setEnabled(true);
			txtDefVal.setEnabled(true);
		}
		saveOnErrorSelection();
	}
	
	/** Save the value from the precision text field */
	private void savePrecisionSelection() {
		if (lastSelectedVariableItem == null) return;
		
		Variable var = (Variable)lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		// Stored as text without validation.
		fieldMap.put("PRECISION", txtPrecision.getText());
	}
	
	/** Load the selection from the precision edit value */
	private void loadPrecisionSelection() {
		if (lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		txtPrecision.setText(fieldMap.get("PRECISION") != null?(String)fieldMap.get("PRECISION"):"");
	}
	
	/** Save whether the selected value is a signed value */
	private void saveSignedSelection() {
		if (lastSelectedVariableItem == null) return;
		
		Variable var = (Variable)lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		// The checkbox means signed, while the key stores the opposite as UNSIGNED.
		fieldMap.put("UNSIGNED", (!btnIsSigned.getSelection()) ? "TRUE" : "FALSE");
	}
	
	/** Load whether the selected value is a signed value */
	private void loadSignedSelection() {
		if (lastSelectedVariableItem == null) return;
		
		Variable var = (Variable)lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		// Only an exact "TRUE" counts as unsigned, so a missing key shows the value as signed.
		btnIsSigned.setSelection(!"TRUE".equals(fieldMap.get("UNSIGNED")));
	}
	
	/** Save trim data option selection  */
	private void saveTrimDataSelection() {
		if (lastSelectedVariableItem == null) return;
		
		Variable var = (Variable)lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		fieldMap.put("TRIMDATA", (btnTrimData.getSelection()) ? "TRUE" : "FALSE");
	}
	
	/** Load trim data option selection  */
	private void loadTrimDataSelection() {
		if (lastSelectedVariableItem == null) return;
		
		Variable var = (Variable)lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		// Only an exact "TRUE" checks the box.
		btnTrimData.setSelection("TRUE".equals(fieldMap.get("TRIMDATA")));
	}
	
	/** Save report field truncation option */
	private void saveReportFieldTruncation() {
		if (lastSelectedVariableItem == null) return;
		
		Variable var = (Variable)lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		fieldMap.put("RPT_TRUNC_ERR", (btnReportTruncation.getSelection()) ? "TRUE" : "FALSE");
	}
	
	/** Load report field truncation option */
	private void loadReportFieldTruncation() {
		if (lastSelectedVariableItem == null) return;
		
		Variable var = (Variable)lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		// Checked unless the key is exactly "FALSE", so a new alpha field reports truncation by
		// default.
		btnReportTruncation.setSelection(!"FALSE".equals(fieldMap.get("RPT_TRUNC_ERR")));
	}
	
	/** Load the selected parameters for the rounding for floats operation */
	private void loadUseRoundingForFloatsSelection() {
		if (lastSelectedVariableItem == null) return;
		
		Variable var = (Variable)lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		// Only an exact "TRUE" checks the rounding box.
		btnUseRoundingForFloats.setSelection("TRUE".equals(fieldMap.get("ROUND")));
	}
	
	/** Save the selected parameters for the rounding for floats operation */
	private void saveUseRoundingForFloatsSelection() {
		if (lastSelectedVariableItem == null) return;
		
		Variable var = (Variable)lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		fieldMap.put("ROUND", (btnUseRoundingForFloats.getSelection()) ? "TRUE" : "FALSE");
	}
	
	/** Save the ignore global substitution option */
	private void saveIgnoreGlobalSub() {
		if (lastSelectedVariableItem == null) return;
		
		Variable var = (Variable)lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		// Stores "TRUE" or "FALSE" for the ignore global substitution checkbox, which only the
		// alpha panel builds.
		fieldMap.put("IGNORE_GLOBAL_SUB", (btnIgnoreGlobalSub.getSelection()) ? "TRUE" : "FALSE");
	}
	
	/** Load the ignore global substitution option into its checkbox, if the checkbox still exists */
	private void loadIgnoreGlobalSub() {
		if (lastSelectedVariableItem == null) return;
		
		Variable var = (Variable)lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		// The checkbox exists only in the alpha panel, so other panels leave it null or disposed
		// and the load does nothing.
		if(btnIgnoreGlobalSub != null && !btnIgnoreGlobalSub.isDisposed()) btnIgnoreGlobalSub.setSelection("TRUE".equals(fieldMap.get("IGNORE_GLOBAL_SUB")));
	}

	
	/**
	 * Stores the escape XML checkbox as "TRUE" or "FALSE". It is reached only from the listener on
	 * that checkbox.
	 */
	private void saveEscapeXML()
	{
		if(lastSelectedVariableItem==null)
		{
			return;
		}
		
		Variable var = (Variable)lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		fieldMap.put("ESCAPE_XML_DATA",btnEscapeXML.getSelection()?"TRUE":"FALSE");
	}
	
	/**
	 * The checkbox is built only for XML outbound in the alpha panel, so the null and disposed
	 * checks make this load safe to call from any panel.
	 */
	private void loadEscapeXML() 
	{
		if (lastSelectedVariableItem == null) 
		{
			return;
		}

		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		
		if((btnEscapeXML!=null) && (!btnEscapeXML.isDisposed()))
		{
			btnEscapeXML.setSelection("TRUE".equals(fieldMap.get("ESCAPE_XML_DATA")));
		}
	}

	/**
	 * Stores the internal unit for the localized interval shown in the combo.
	 */
	private void saveDateIntervalSelection() 
	{
		if(lastSelectedVariableItem==null)
		{
			return;
		}

		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		String unit = cmbDateInterval.getText();
		unit = ScheduleLocalizationUtil.getIntervalUnitFromLocalizedType(unit);
		fieldMap.put("UNIT", unit);

	}
	
	/**
	 * Applies only to DATE, INTEGER and CONSTANT. A missing UNIT shows DAY, and the internal value
	 * is written back whenever the shown text differs, ignoring case and surrounding spaces, from
	 * the stored one. An absent key compares against an empty string, so DAY is stored.
	 */
	private void loadDateIntervalSelection()
	{
		if (lastSelectedVariableItem == null) 
		{
			return;
		}

		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();

		String fieldType=(String)fieldMap.get("FIELDTYPE");

		if ("DATE".equals(fieldType) ||
				"INTEGER".equals(fieldType) ||
				"CONSTANT".equals(fieldType)
				 )
		{
			String unit = fieldMap.get("UNIT") != null ? (String) fieldMap.get("UNIT") : "DAY";
			unit = ScheduleLocalizationUtil.getLocalizedTypeFromIntervalUnit(unit);
			cmbDateInterval.setText(unit);

			if (unit != null && !unit.trim().equalsIgnoreCase((String) fieldMap.getOrDefault("UNIT", ""))) 
			{
				fieldMap.put("UNIT", ScheduleLocalizationUtil.getIntervalUnitFromLocalizedType(unit));
			}
		}
	}

	/**
	 * Removes UNIT for any field type other than DATE, INTEGER or CONSTANT. These are the same
	 * three types for which loadDateIntervalSelection shows an interval, so switching a date
	 * difference from DATE to FLOAT drops it.
	 */
	private void clearDateIntervalWhenNotAppropriate()
	{
		if (lastSelectedVariableItem == null) 
		{
			return;
		}
		
		//invalid date interval clear
		
		try
		{
			Variable var = (Variable) lastSelectedVariableItem.getData();
			HashMap fieldMap = var.getFieldMap();

			String fieldType=(String)fieldMap.get("FIELDTYPE");

			if ("DATE".equals(fieldType) ||
					"INTEGER".equals(fieldType) ||
					"CONSTANT".equals(fieldType)
					 )
			{
				//no-op. this is valid.
			}
			else
			{
				//key may or may not exist. <- doesnt matter. get(key,null) and remove(key) wont cause exceptions.
				
				if(fieldMap.getOrDefault("UNIT",null)!=null)
				{
					fieldMap.remove("UNIT");
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
	}
	
	/**
	 * Stores the chosen position text, "1" to "8".
	 */
	private void saveBitPositionSelection() 
	{
		if(lastSelectedVariableItem==null)
		{
			return;
		}

		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		fieldMap.put("BIT_POSITION", cmbBitPosition.getText());
	}
	

	/**
	 * A missing position becomes "1" and is written back.
	 */
	private void loadBitPositionSelection()
	{
		if (lastSelectedVariableItem == null) 
		{
			return;
		}

		
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
	
		String pos = fieldMap.get("BIT_POSITION") != null ? (String) fieldMap.get("BIT_POSITION") : "1";
		cmbBitPosition.setText(pos);
		fieldMap.put("BIT_POSITION", cmbBitPosition.getText());
		
	}

	
	/**
	 * The bit value is stored under VALUE, the same key a constant uses.
	 */
	private void saveBitValueSelection() 
	{
		if(lastSelectedVariableItem==null)
		{
			return;
		}

		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		fieldMap.put("VALUE", cmbBitValue.getText());
	}
	

	/**
	 * A missing value becomes "0" and is written back.
	 */
	private void loadBitValueSelection()
	{
		if (lastSelectedVariableItem == null) 
		{
			return;
		}
		
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
	
		String pos = fieldMap.get("VALUE") != null ? (String) fieldMap.get("VALUE") : "0";
		cmbBitValue.setText(pos);
		fieldMap.put("VALUE", cmbBitValue.getText());
		
	}

	/**
	 * The increment is stored under INCREMENT, without validation.
	 */
	private void saveIncrementBy()
	{
		if(lastSelectedVariableItem==null)
		{
			return;
		}
		
		Variable var = (Variable)lastSelectedVariableItem.getData();
		HashMap fieldMap=var.getFieldMap();
		fieldMap.put("INCREMENT",txtIncrementBy.getText());
	}
	

	/**
	 * A missing increment becomes "1" and is written back.
	 */
	private void loadIncrementBy() 
	{
		if (lastSelectedVariableItem == null) 
		{
			return;
		}

		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();

		String inc = fieldMap.get("INCREMENT") != null ? (String) fieldMap.get("INCREMENT") : "1";
		
		txtIncrementBy.setText(inc);
		fieldMap.put("INCREMENT", txtIncrementBy.getText());
	
	}
	
	/**
	 * Stored only on focus lost. Unchecking the box removes it.
	 */
	private void saveResetValue()
	{
		if(lastSelectedVariableItem==null)
		{
			return;
		}
		
		Variable var = (Variable)lastSelectedVariableItem.getData();
		HashMap fieldMap=var.getFieldMap();
		fieldMap.put("RESET_VALUE",txtResetValue.getText());
	}
	
	/**
	 * Resolves the workflow item behind a chosen name, from the called workflow keys for called
	 * workflow data or by name otherwise, and lists its session variables. A found item stores
	 * WF_ITEM_ID and WFITEM. A translate item also enables the outbound combo and restores or
	 * selects an outbound. Other items disable it and store a single map name automatically.
	 */
	@Override
	public void onWorkflowItemSelection1(String wfItemName) 
	{
		String inRecordTypeOne = cmbSourceRecordName1.getText();

		if(lastSelectedVariableItem==null)
		{
			return;
		}

		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		// Selecting a workflow item is choosing a source field, so any constant VALUE is dropped.
		fieldMap.remove("VALUE");

		// Keeps at least one entry, so the getItem(0) calls below have something to read.
		if(cmbSourceFieldName1.getItemCount() == 0) 
		{
			cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		}

		WorkflowItem item = null;

		if(inRecordTypeOne.equals(LocalizedText.getLocalizedString("CALL_WORKFLOW_DATA"))) 
		{
			String calledWorkFlowGroup = (String) fieldMap.get("CALL_WORKFLOW_GROUP");
			String accountName = (String) fieldMap.get("CALL_WORKFLOW_ACCOUNT");
			String calledWorkFlowName = (String) fieldMap.get("CALL_WORKFLOW");
			item = WorkflowController.getWfItemFromCalledWorkFlow(wfItemName, accountName, calledWorkFlowGroup, calledWorkFlowName);
		} 
		else 
		{
			item = WorkflowController.getWfItemByName(wfItemName);
		}

		selectedWfItem = item;

		lblSourceFieldName1.setEnabled(true);
		cmbSourceFieldName1.setEnabled(true);
		cmbSourceFieldName1.setItems(WorkflowController.getWfItemSessionVars(item));

		// Shows the stored map name when there is one, otherwise the first session variable,
		// converted to its localized form.
		String mapName = (String) (fieldMap.get("MAPNAME") != null ? fieldMap.get("MAPNAME") : cmbSourceFieldName1.getItem(0));
		String localizedMapName = Utils.getLocalizedMapName(mapName, selectedWfItem);

		cmbSourceFieldName1.setText(localizedMapName);
		// special case for hardcoded stat workflow

		if(item == null) 
		{
			String statFlowSuffix = " (" + LocalizedText.getLocalizedString("STAT_WORKFLOW") + ")";

			// The current workflow is listed with the STAT_WORKFLOW suffix and resolves to no
			// item. It then shows the stored map name as free text and sets WFITEM to null. The
			// key stays in the map with a null value.
			if(wfItemName.indexOf(statFlowSuffix) != -1) 
			{

				cmbSourceFieldName1.removeAll();
				cmbSourceFieldName1.setText((String) (fieldMap.get("MAPNAME") != null ? fieldMap.get("MAPNAME") : ""));
				wfItemName = wfItemName.substring(0, wfItemName.indexOf(statFlowSuffix));
				fieldMap.put("WFITEM", null);
			} 
			else 
			{
				cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
			}
		}
		else
		{
			fieldMap.put("WF_ITEM_ID", item.getId());
			fieldMap.put("WFITEM", item.getName());
			// Only translate items have outbound conditions, so their combo is enabled and filled
			// here.
			if(item instanceof Translate) 
			{
				Translate translate = (Translate) item;
				lblOutboundCondition1.setEnabled(true);
				cmbOutboundCondition1.setEnabled(true);

				cmbOutboundCondition1.setItems(WorkflowController.getAvailableOutboundNames(translate));

				String outbound = fieldMap.get("OUTBOUND_NAME") != null ? (String) fieldMap.get("OUTBOUND_NAME") : "";

				// A stored outbound that is still listed is reused. Otherwise the first entry is
				// shown, and it is stored only when it is the sole real entry.
				if(cmbOutboundCondition1.indexOf(outbound) == -1) 
				{
					outbound = cmbOutboundCondition1.getItem(0);
					cmbOutboundCondition1.setText(outbound);

					if(cmbOutboundCondition1.getItemCount() == 1) 
					{
						if(!outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) 
						{
							setOutboundSelection1(outbound);
						} 
						else 
						{
							cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
						}
					} 
					else 
					{
						cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
					}
					return;
				} 
				else 
				{
					cmbOutboundCondition1.setText(outbound);
					setOutboundSelection1(outbound);
				}
			}
			else
			{
				lblOutboundCondition1.setEnabled(false);
				cmbOutboundCondition1.setEnabled(false);
				cmbOutboundCondition1.setText("");
				cmbOutboundCondition1.removeAll();
				// With a single real session variable, the map name is stored in core form without
				// waiting for the user.
				if(cmbSourceFieldName1.getItemCount() == 1 && !mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) 
				{
					mapName = Utils.getCoreMapName(mapName, selectedWfItem);
					fieldMap.put("MAPNAME", mapName);	
				}
			}
		}
	}
	
	/**
	 * Stores the outbound name, finds the translate item behind WFITEM, and lists its session
	 * variables for that outbound. The stored map name is kept when it appears in either localized
	 * or raw form. Otherwise the first entry is shown and stored if it is the only real one.
	 */
	@Override
	public void setOutboundSelection1(String outbound) 
	{
		if(lastSelectedVariableItem == null) 
		{
			return;
		}

	    Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
	
	    fieldMap.put("OUTBOUND_NAME", outbound);

		Translate translate = null;

		String inRecordType = cmbSourceRecordName1.getText();

		if(inRecordType.equals(LocalizedText.getLocalizedString("CALL_WORKFLOW_DATA"))) 
		{
			String calledWorkFlowGroup = (String) fieldMap.get("CALL_WORKFLOW_GROUP");
			String accountName = (String) fieldMap.get("CALL_WORKFLOW_ACCOUNT");
			String calledWorkFlowName = (String) fieldMap.get("CALL_WORKFLOW");
			// WFITEM may hold "workflow\item". For CALL_WORKFLOW Billing and WFITEM Billing\Map1,
			// the lookup uses Map1, and a WFITEM without the prefix is used as it is.
			String subStringItemName = calledWorkFlowName + "\\";
			String wfItemName = (String) fieldMap.get("WFITEM");
			if(wfItemName.indexOf(subStringItemName) != -1) 
			{
				wfItemName = wfItemName.substring(subStringItemName.length());
			}
			// The cast holds because the outbound combo is enabled only after a translate item was
			// selected.
			translate = (Translate) WorkflowController.getWfItemFromCalledWorkFlow(wfItemName, accountName, calledWorkFlowGroup, calledWorkFlowName);
		}
		else
		{
			translate = (Translate) WorkflowController.getWfItemByName((String) fieldMap.get("WFITEM"));
		}

		if(translate!=null)
		{
			cmbSourceFieldName1.setItems(translate.getSessionVarNamesAsStringArray(outbound));
		}

		String mapName = fieldMap.get("MAPNAME") != null ? (String) fieldMap.get("MAPNAME") : "";
		String localizedMapName = Utils.getLocalizedMapName(mapName, selectedWfItem);
		// Falls back to the first entry only when the list is non-empty and contains the stored
		// name in neither form.
		if(cmbSourceFieldName1.indexOf(localizedMapName) == -1 && cmbSourceFieldName1.indexOf(mapName) == -1 && cmbSourceFieldName1.getItemCount() > 0) 
		{
			mapName = cmbSourceFieldName1.getItem(0);
			cmbSourceFieldName1.setText(mapName);
			if(cmbSourceFieldName1.getItemCount() == 1 && !mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) 
			{
				mapName = Utils.getCoreMapName(mapName, selectedWfItem);
				fieldMap.put("MAPNAME", mapName);
			}
		} 
		else 
		{
			cmbSourceFieldName1.setText(localizedMapName);
		}

	}
	
	private void loadResetValue() 
	{
		if(lastSelectedVariableItem == null) 
		{
			return;
		}

		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		// A stored reset value shows the hidden row and checks the box. Otherwise the defaults
		// from the panel build stay.
		String value = fieldMap.get("RESET_VALUE") != null ? (String) fieldMap.get("RESET_VALUE") : "";
		
		if(value.length()>0)
		{
			lblResetValue.setVisible(true);
			txtResetValue.setVisible(true);
			txtResetValue.setText(value);
			btnResetBeforeUse.setSelection(true);
		}
	}

	private void loadDefaultValue() 
	{
		if(lastSelectedVariableItem == null) 
		{
			return;
		}
		
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		// A stored default is shown and the row made visible. Whether it is editable is decided by
		// the on-error load that runs before.
		String value = fieldMap.get("DEFAULT_VALUE") != null ? (String) fieldMap.get("DEFAULT_VALUE") : "";
		
		if(value.length() > 0) 
		{
			lblDefVal.setVisible(true);
			txtDefVal.setVisible(true);
			txtDefVal.setText(value);
		}
	}

	private void saveDefaultValueSelection() 
	{
		try 
		{
			// An empty text is stored as null, both on the variable's field and under
			// DEFAULT_VALUE. That null value leaves the key present in the map, and get returns
			// null for it.
			String defaultValue = txtDefVal.getText();

			if(defaultValue.equals("")) 
			{
				defaultValue = null;
			}

			if(lastSelectedVariableItem != null) 
			{
				Variable var = (Variable) lastSelectedVariableItem.getData();
				HashMap fieldMap = var.getFieldMap();

				var.getField().setDefaultValue(defaultValue);
				fieldMap.put("DEFAULT_VALUE", defaultValue);
			}
		}
		catch(Throwable t) 
		{
			// Failures here are shown to the user in ExceptionScreen rather than only printed.
			new ExceptionScreen(t);
		}
	}
}
