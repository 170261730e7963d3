package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.VariableList;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.CustomText1;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.MenubarManager;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import java.util.HashMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Properties and description editor for one outbound variable list; the edited VariableList comes
 * from DataProvider's current selection, and each row of variableTree carries one Variable as its
 * data.
 */
public class VariableScreen extends OutboundScreenBase {

    public Tree variableTree;
    public Text txtInitialValue;
    public Text txtAddToWorkflow;
    public VariableList variableList;
    public Button btnAddToWorkflow;
    public Combo cmbName;

    private TabFolder tabFolder;
    private TabItem propertiesTab, descriptionTab;
    private ScrolledComposite scroller;

    private Composite centerComposite, fieldTypeComposite;

    private Button btnAddToWorkflowApplyPropsFirst;
    private Combo cmbVariableAction;
    private TreeItem selectedTreeItem;
    private TreeItem lastSelectedVariableItem;

    private ViewForm variableActionViewForm;
    private Label lblVariableAction;

    private Label lblDesc;

    /**
     * Builds the properties tab. It does nothing when no VariableList is selected, so every
     * listener below can assume variableList is set.
     */
    private void showVariableProperties() {

        variableList =
            (VariableList)DataProvider.getSelectedItem();

        if (variableList == null)
            return;

        scroller = new ScrolledComposite(tabFolder, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);

        centerComposite = new Composite (scroller, SWT.NONE);
        centerComposite.setLayout (new FormLayout ());

        scroller.setContent (centerComposite);
        scroller.setExpandHorizontal (true);
        scroller.setExpandVertical (true);

        scroller.setMinWidth(395);
        scroller.setMinHeight(985);

        scroller.getVerticalBar().setPageIncrement(200);

        scroller.addControlListener(new ControlAdapter() {
            public void controlResized(ControlEvent e) {
                resizeScrollBars();
            }
        });

        Label lblName = new Label(centerComposite, 0);
        lblName.setText(LocalizedText.getLocalizedString("LBL_VAR_NAME"));

        cmbName = new Combo(centerComposite, SWT.BORDER);
        cmbName.setItems(DataProvider.getVariablesFound(false));

        // An empty or null name is replaced by the localized unnamed label and written back to
        // both the list and the tree item, so the list never keeps a blank name once shown here.
        String name = variableList.getName() != null ? variableList.getName() : "";
        if(name.equals("")){
            name = LocalizedText.getLocalizedString("VARUNNAMED");
            variableList.setName(name);
            selectedTreeItem.setText(name);
        }
        cmbName.setText(name);
        cmbName.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {

                // The name is applied only when it passes the uniqueness check; otherwise the
                // combo text changes but the list, its variables and the tree item keep the old
                // name.
                if (isUniqueItemName()) {
                    variableList.setName(cmbName.getText());
                    // With no actions, the tree item shows the bare name; otherwise it shows the
                    // list's own toString, which may include its contents.
                    if (variableList.size() <= 0) {
                        selectedTreeItem.setText(cmbName.getText());
                    } else {
                        selectedTreeItem.setText(variableList.toString());
                    }

                    // Each variable carries its own copy of the list name, so every rename has to
                    // be pushed down to all of them.
                    for (Variable v : variableList) {
                        v.setName(variableList.getName());
                    }
                }
            }
        });
        // Typing a name fires no Selection event, so the same rename is repeated on focus loss;
        // the two handlers must stay in step.
        cmbName.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {

                if (isUniqueItemName()) {
                    variableList.setName(cmbName.getText());
                    if (variableList.size() <= 0) {
                        selectedTreeItem.setText(cmbName.getText());
                    } else {
                        selectedTreeItem.setText(variableList.toString());
                    }

                    for (Variable v : variableList) {
                        v.setName(variableList.getName());
                    }
                }

            }
        });

        Label lblInitialValue = new Label(centerComposite, 0);
        lblInitialValue.setText(LocalizedText.getLocalizedString("LBL_INIT_VAL"));

        txtInitialValue = new Text(centerComposite, SWT.BORDER);

        txtInitialValue.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {

                // The initial value is stored on the first action only, under START_VALUE; later
                // actions never receive it.
                if (variableTree.getItemCount() > 0) {
                    TreeItem[] items = variableTree.getItems();
                    TreeItem item = items[0];
                    Variable var = (Variable)item.getData();
                    HashMap fieldMap = var.getFieldMap();
                    fieldMap.put("START_VALUE", txtInitialValue.getText());
                }

            }
        });


        btnAddToWorkflow = new Button(centerComposite, SWT.CHECK);
        btnAddToWorkflow.setText(LocalizedText.getLocalizedString("LBL_ADD_TO_WF_SESS"));

        btnAddToWorkflow.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                boolean bAdd = btnAddToWorkflow.getSelection();

                // Ticking the box enables the session name field, fills it with the current
                // variable name and resets the apply properties flag to FALSE on every action.
                if (bAdd) {
                    btnAddToWorkflowApplyPropsFirst.setEnabled(true);
                    btnAddToWorkflowApplyPropsFirst.setSelection(false);
                    txtAddToWorkflow.setEnabled(true);

                    txtAddToWorkflow.setText(cmbName.getText());

                    if (variableTree.getItemCount() > 0) {
                        TreeItem[] items = variableTree.getItems();
                        for (TreeItem item : items) {
                            Variable var = (Variable)item.getData();
                            HashMap fieldMap = var.getFieldMap();
                            fieldMap.put("WF_SESSION_NAME",
                                         txtAddToWorkflow.getText());
                            fieldMap.put("FORMAT_WFSESSION_VAR", "FALSE");
                        }
                    }

                } else {
                    btnAddToWorkflowApplyPropsFirst.setEnabled(false);
                    txtAddToWorkflow.setEnabled(false);

                    if (variableTree.getItemCount() > 0) {
                        TreeItem[] items = variableTree.getItems();
                        for (TreeItem item : items) {
                            Variable var = (Variable)item.getData();
                            HashMap fieldMap = var.getFieldMap();
                            fieldMap.remove("WF_SESSION_NAME");
                        }
                    }

                }
            }
        });

        // Created after the checkbox listener that refers to it. This works because the listener
        // only runs on a later user event, by which point the field is set.
        txtAddToWorkflow = new Text(centerComposite, SWT.BORDER);
        txtAddToWorkflow.setEnabled(false);
        txtAddToWorkflow.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {

                // Edits to the session name reach every action on focus loss, even if the checkbox
                // has since been unticked and the field disabled.
                if (variableTree.getItemCount() > 0) {
                    TreeItem[] items = variableTree.getItems();
                    for (TreeItem item : items) {
                        Variable var = (Variable)item.getData();
                        HashMap fieldMap = var.getFieldMap();
                        fieldMap.put("WF_SESSION_NAME",
                                     txtAddToWorkflow.getText());
                    }
                }

            }
        });

        btnAddToWorkflowApplyPropsFirst =
                new Button(centerComposite, SWT.CHECK);
        btnAddToWorkflowApplyPropsFirst.setText(LocalizedText.getLocalizedString("BTN_APPLY_FIELD_PROPERTIES"));
        btnAddToWorkflowApplyPropsFirst.setEnabled(false);
        btnAddToWorkflowApplyPropsFirst.addListener(SWT.Selection,
                                                    new Listener() {
                public void handleEvent(Event event) {
                    // Stored as the strings TRUE or FALSE rather than as a boolean.
                    if (variableTree.getItemCount() > 0) {
                        TreeItem[] items = variableTree.getItems();
                        for (TreeItem item : items) {
                            Variable var = (Variable)item.getData();
                            HashMap fieldMap = var.getFieldMap();
                            fieldMap.put("FORMAT_WFSESSION_VAR",
                                         btnAddToWorkflowApplyPropsFirst.getSelection() ?
                                         "TRUE" : "FALSE");
                        }
                    }
                }
            });

        Label lblSeparator = new Label(centerComposite, SWT.NONE);
        lblSeparator.setImage(ImageManager.imgLine);

        Label lblVariableActions = new Label(centerComposite, 0);
        lblVariableActions.setText(LocalizedText.getLocalizedString("LBL_VAR_ACTIONS"));

        variableTree = new Tree(centerComposite, SWT.BORDER);

        Menu m = MenubarManager.getOutboundVariablePopupMenu(variableTree);

        variableTree.setMenu(m);

        variableTree.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                selectVariableAction();
                resizeScrollBars();
            }
        });

        // Button 3 is the right mouse button. The popup menu is fetched again on every right
        // click, so its contents reflect the tree's state at that moment.
        variableTree.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                int i = e.button;
                if (i == 3) {
                    // refresh the context menu on right click
                    Menu m = MenubarManager.getOutboundVariablePopupMenu(variableTree);
                    variableTree.setMenu(m);
                }
            }
        });

        Button btnMoveUp = new Button(centerComposite, SWT.PUSH);
        btnMoveUp.setImage(ImageManager.imgUpArrowIcon16);
        btnMoveUp.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                TreeItem[] allVariableActionTreeItems =
                    variableTree.getItems();

                // Moves the selected action up one place. Nothing happens when it is already
                // first.
                if (allVariableActionTreeItems != null &&
                    allVariableActionTreeItems.length > 0) {
                    TreeItem firstVariableActionTreeItem =
                        allVariableActionTreeItems[0];

                    // ---------------------------------------------------
                    // If the last selected item is not the first one,
                    // move the selected item upwards one place
                    // ---------------------------------------------------
                    if (firstVariableActionTreeItem !=
                        lastSelectedVariableItem) {
                        // ---------------------------
                        // First find the current index
                        // ---------------------------
                        int index = 0;

                        for (int i = 0; i < allVariableActionTreeItems.length;
                             i++) {
                            TreeItem thisVariableActionTreeItem =
                                allVariableActionTreeItems[i];
                            if (thisVariableActionTreeItem ==
                                lastSelectedVariableItem) {
                                index = i;
                                break;
                            }
                        }
                        // -------------------------------------------------------
                        // Now create a new tree item, capture the text of the
                        // original, set
                        // its text, remove the original, and set the selection
                        // -------------------------------------------------------
                        String vText = lastSelectedVariableItem.getText();
                        Variable var =
                            (Variable)lastSelectedVariableItem.getData();
                        lastSelectedVariableItem.dispose();
                        lastSelectedVariableItem =
                                new TreeItem(variableTree, 0, index - 1);
                        lastSelectedVariableItem.setText(vText);
                        lastSelectedVariableItem.setData(var);
                        lastSelectedVariableItem.setImage(ImageManager.imgVariable16);

                        variableTree.setSelection(new TreeItem[] { lastSelectedVariableItem

                        });

                        // The backing list is reordered the same way, so list order keeps matching
                        // tree order. This assumes list index and tree index agree before the
                        // move.
                        variableList.remove(var);
                        variableList.add(index - 1, var);
                    }
                }
            }
        });

        Button btnMoveDown = new Button(centerComposite, SWT.PUSH);
        btnMoveDown.setImage(ImageManager.imgDownArrowIcon16);
        btnMoveDown.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                TreeItem[] allVariableActionTreeItems =
                    variableTree.getItems();

                // Moves the selected action down one place. Nothing happens when it is already
                // last.
                if (allVariableActionTreeItems != null &&
                    allVariableActionTreeItems.length > 0) {
                    TreeItem lastVariableActionTreeItem =
                        allVariableActionTreeItems[allVariableActionTreeItems.length -
                                                   1];

                    // ---------------------------------------------------
                    // If the last selected item is not the last one,
                    // move the selected item downwards one place
                    // ---------------------------------------------------
                    if (lastVariableActionTreeItem !=
                        lastSelectedVariableItem) {
                        // ---------------------------
                        // First find the current index
                        // ---------------------------
                        int index = 0;
                        for (int i = 0; i < allVariableActionTreeItems.length;
                             i++) {

                            TreeItem thisVariableActionTreeItem =
                                allVariableActionTreeItems[i];

                            if (thisVariableActionTreeItem ==
                                lastSelectedVariableItem) {
                                index = i;
                                break;
                            }

                        }

                        // -------------------------------------------------------
                        // Now create a new tree item, capture the text of the
                        // original, set its
                        // text, remove the original, and set the selection
                        // -------------------------------------------------------
                        String vText = lastSelectedVariableItem.getText();
                        Variable var =
                            (Variable)lastSelectedVariableItem.getData();
                        // After the dispose, the tree is one shorter, so inserting at index + 1
                        // lands the item just below its old neighbour. For example, item 1 of 4 is
                        // rebuilt at 2.
                        lastSelectedVariableItem.dispose();
                        lastSelectedVariableItem =
                                new TreeItem(variableTree, 0, index + 1);
                        lastSelectedVariableItem.setText(vText);
                        lastSelectedVariableItem.setData(var);
                        lastSelectedVariableItem.setImage(ImageManager.imgVariable16);

                        variableTree.setSelection(new TreeItem[] { lastSelectedVariableItem });

                        variableList.remove(var);
                        variableList.add(index + 1, var);
                    }
                }
            }
        });

        // Left column labels start at x = 10. The matching input fields start at x = 195 and
        // stretch to 10 pixels from the right edge.
        FormData data = new FormData();
        data.top = new FormAttachment(0, 10);
        data.left = new FormAttachment(0, 10);
        lblName.setLayoutData(data);

        data = new FormData();

        data.top = new FormAttachment(0, 10);
        data.left = new FormAttachment(0, 195);
        data.right = new FormAttachment(100, -10);
        cmbName.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblName, 8);
        data.left = new FormAttachment(0, 10);
        lblInitialValue.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblName, 8);
        data.left = new FormAttachment(0, 195);
        data.right = new FormAttachment(100, -10);
        txtInitialValue.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInitialValue, 8);
        data.left = new FormAttachment(0, 10);
        btnAddToWorkflow.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInitialValue, 8);
        data.left = new FormAttachment(0, 195);
        data.right = new FormAttachment(100, -10);
        txtAddToWorkflow.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnAddToWorkflow, 8);
        data.left = new FormAttachment(0, 30);
        btnAddToWorkflowApplyPropsFirst.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnAddToWorkflowApplyPropsFirst, 8);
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
        data.right = new FormAttachment(100, -50);
        // The tree is 50 pixels high. The two 34 pixel arrow buttons sit to its right, the second
        // offset by 35, so together they span 69 pixels beside it.
        data.height = 50;
        variableTree.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblVariableActions, 8);
        data.left = new FormAttachment(variableTree, 1);
        data.right = new FormAttachment(100, -10);
        data.height = 34;
        btnMoveUp.setLayoutData(data);

        data = new FormData();
        // 8 + 35 places the down button just below the 34 pixel up button, leaving a 1 pixel gap.
        data.top = new FormAttachment(lblVariableActions, 8 + 35);
        data.left = new FormAttachment(variableTree, 1);
        data.right = new FormAttachment(100, -10);
        data.height = 34;
        btnMoveDown.setLayoutData(data);

        lblVariableAction = new Label(centerComposite, 0);
        lblVariableAction.setText(LocalizedText.getLocalizedString("LBL_VAR_ACTION"));

        // Read-only, so the text is always one of the localized action names and can be mapped
        // back to the internal action.
        cmbVariableAction = new Combo(centerComposite, SWT.BORDER | SWT.READ_ONLY);
        cmbVariableAction.setItems(VariableList.getLocalizedVariableActions(false));
        cmbVariableAction.setVisibleItemCount(10);

        cmbVariableAction.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                // A change of action needs a selected action row. The localized text is shown on
                // the tree item, while the internal action value is stored both on the variable
                // and in its ACTION field.
                if (lastSelectedVariableItem != null) {
                    lastSelectedVariableItem.setText(cmbVariableAction.getText());

                    Variable var =
                        (Variable)lastSelectedVariableItem.getData();
                    HashMap fieldMap = var.getFieldMap();

                    String action = cmbVariableAction.getText();
                    action = VariableList.getVariableActionFromLocalizedType(action);

                    var.setAction(action);
                    fieldMap.put("ACTION", action);


                    // ------------------------------------
                    // Now, based on the type, create the
                    // stack ui
                    // ------------------------------------

                    selectVariableAction();


                }
            }
        });

        // Placeholder holding an empty composite. The details area for the selected action is
        // built into this form and fills the rest of the page down to the bottom.
        variableActionViewForm = new ViewForm(centerComposite, SWT.NONE);

        variableActionViewForm.setContent(new Composite(variableActionViewForm,
                                                        SWT.NONE));


        data = new FormData();
        data.top = new FormAttachment(variableTree, 8);
        data.left = new FormAttachment(0, 10);
        lblVariableAction.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(variableTree, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbVariableAction.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblVariableAction, 8);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        data.bottom = new FormAttachment(100, 0);
        variableActionViewForm.setLayoutData(data);

        // Fills the tree only after all widgets exist, because the per-action listeners above read
        // from the tree, text fields and combo.
        populateVariableList();

        this.propertiesTab.setControl(scroller);


        // Now pack it

        centerComposite.layout(true);
        Utils.changeStyles(centerComposite);
        Utils.changeStyles(scroller);

        // Final sizing pass once content is laid out, so the scrolled minimum size fits the real
        // content rather than the fixed 395 by 985 default.
        resizeScrollBars();
    }

    /**
     * Recomputes the scroller's minimum size for the current width, so content wraps to the
     * visible width and scrolls vertically. It is called on resize and on tree selection.
     */
    public void resizeScrollBars () {

        try {
            // This can run from resize events after widgets are disposed, so it skips sizing
            // unless all three are alive; any exception during sizing is swallowed.
            if (scroller != null && !scroller.isDisposed() && tabFolder != null && !tabFolder.isDisposed() &&
                    centerComposite != null && !centerComposite.isDisposed()) {

                Rectangle r = scroller.getClientArea ();
                tabFolder.layout(true);
                Point newSize = centerComposite.computeSize (r.width, SWT.DEFAULT, true);
                scroller.setMinSize (newSize);
            }
        } catch (Exception e) {

        }

        // Runs even when the sizing was skipped or failed.
        Utils.changeStyles(centerComposite);
        Utils.changeStyles(fieldTypeComposite);
    }


    // -----------------
    // Description tab
    // -----------------
    void createVariableDescription () {



        ScrolledComposite scroller2 = new ScrolledComposite(tabFolder, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);

        Composite descriptionComposite = new Composite (scroller2, SWT.NONE);
        descriptionComposite.setLayout (new FormLayout ());

        scroller2.setContent (descriptionComposite);
        scroller2.setExpandHorizontal (true);
        scroller2.setExpandVertical (true);

        scroller2.setMinWidth(300);
        scroller2.setMinHeight(50);


        // The label is built from the list name at creation time with a 50 argument, and is not
        // updated here when the name changes.
        lblDesc = new Label(descriptionComposite, 0);
        lblDesc.setText(OutboundController.getDescriptionTabName(variableList.getName(), 50));

        Text txtDescription = new CustomText1(descriptionComposite, SWT.V_SCROLL | SWT.BORDER | SWT.MULTI | SWT.WRAP);

        txtDescription.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                try {
                    // The description is stored trimmed, but the icon check below tests the
                    // untrimmed text, so whitespace only input still shows the with description
                    // icons.
                    variableList.setDescription(txtDescription.getText().trim());
                    if (txtDescription.getText() != null &&
                        !txtDescription.getText().isEmpty()) {
                        descriptionTab.setImage(ImageManager.imgViewerIconWithDescr16);
                        selectedTreeItem.setImage(ImageManager.imgVariableWithDescr16);
                    } else {
                        descriptionTab.setImage(ImageManager.imgViewerIcon24x16);
                        selectedTreeItem.setImage(ImageManager.imgVariable24x16);
                    }
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        txtDescription.setText(variableList.getDescription() != null ? variableList.getDescription() : "");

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
        data.height = 100;
        txtDescription.setLayoutData(data);


        // Now pack it

        descriptionComposite.layout(true);

        // The description tab gets its own scroller, independent of the properties tab's scroller
        // and resize handling.
        descriptionTab.setControl(scroller2);
        Utils.changeStyles(descriptionComposite);
    }

}
