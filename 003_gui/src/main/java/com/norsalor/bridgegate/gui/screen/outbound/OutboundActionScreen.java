package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.OutboundActionItem;
import com.norsalor.bridgegate.db.CustomDBField;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.ViewForm;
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
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/***
 * 
 * OutboundAction Screen, It allows to setup a new OutboundAction to DataProvider
 */
public class OutboundActionScreen extends OutboundScreenBase {

    OutboundActionItem action;

    String name = ""; //$NON-NLS-1$

    String id;

    String type;

    String actionName;

    Shell shell;

    Text txtName;

    Label lblName;

    Label lblWfItem;

    Label lblAction;

    Combo cmbWfItem;

    Combo cmbAction;

    TabFolder tabFolder;

    TabItem propertiesTab;

    ScrolledComposite scroller;

    ViewForm actionViewForm;

    ViewForm fieldTypeViewForm;

    Composite centerComposite;

    TreeItem selectedOutboundItem;

    /** constructor ***/
    public OutboundActionScreen(Tree tree, TreeItem selectedRecordTreeItem, SashForm centerSash) {
        // Requires a selected tree item whose data is an OutboundActionItem; a null item throws
        // here, and other data fails the cast.
        System.out.println("<OutboundActionScreen> loading..."); //$NON-NLS-1$

        shell = (Shell) Session.getAttribute("SHELL"); //$NON-NLS-1$
        selectedOutboundItem = selectedRecordTreeItem;

        action = (OutboundActionItem) selectedOutboundItem.getData();

        createTabProperties(centerSash);
        
        // This key stores the help pane size; the default is 50.
        String registryKey = "/bridgegate/client/4.0/outbound/ActionScreen"; //$NON-NLS-1$
        Utils.createHelpScreen(centerSash, "/Workbench/screens/outbound/action.html", registryKey, true); //$NON-NLS-1$
        int y = Utils.getHelpScreenPosition(registryKey, "50"); //$NON-NLS-1$
        // The weights split the sash: with y = 50 the result is {50, 50}, and with y = 30 it is
        // {70, 30}.
        centerSash.setWeights(new int[] {100 - y, y });
    }

    /**
     * creates the action properties tab
     * 
     * @param sashForm
     */
    private void createTabProperties(final SashForm sashForm) {
        tabFolder = new TabFolder(sashForm, SWT.TOP);
        propertiesTab = new TabItem(tabFolder, SWT.NONE);
        propertiesTab.setText(LocalizedText.getLocalizedString("LBL_ACTION_PROP")); //$NON-NLS-1$
        propertiesTab.setImage(ImageManager.imgAction24x16);
        createActionProperties();
    }

    /***
     * 
     * method to create Action Properties
     */
    private void createActionProperties() {

        scroller = new ScrolledComposite(tabFolder, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);

        // action properties composite
        centerComposite = new Composite(scroller, SWT.NONE);

        FormLayout layout = new FormLayout();
        centerComposite.setLayout(layout);

        scroller.setContent(centerComposite);
        scroller.setExpandHorizontal(true);
        scroller.setExpandVertical(true);
        // Scrollbars appear once the tab is smaller than 395 by 470 pixels.
        scroller.setMinWidth(395);
        scroller.setMinHeight(470);
        scroller.getVerticalBar().setPageIncrement(200);

        lblName = new Label(centerComposite, SWT.NONE);
        lblName.setText(LocalizedText.getLocalizedString("LBL_NAME")); //$NON-NLS-1$

        txtName = new Text(centerComposite, SWT.BORDER);
        // The name starts from the controller's selected tree item, not from the action.
        txtName.setText(OutboundController.selectedRecordTreeItem.getText());
        txtName.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                try {
                    // The tree label and action name change only when the check accepts the new
                    // name. The check also rewrites the field itself.
                    if (isUniqueItemName()) {
                        String name = txtName.getText();
                        OutboundController.selectedRecordTreeItem.setText(name);
                        if (action != null)
                            action.setName(name);
                    }
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        lblAction = new Label(centerComposite, SWT.NONE);
        lblAction.setText(LocalizedText.getLocalizedString("_ACTION_")); //$NON-NLS-1$

        cmbAction = new Combo(centerComposite, SWT.BORDER | SWT.READ_ONLY);
        cmbAction.setItems(OutboundActionItem.getLocalizedActionTypes());
        cmbAction.setText((action != null && action.getActionType() != null) ? OutboundActionItem.getLocalizedTypeFromActionType(action.getActionType()) : ""); //$NON-NLS-1$
        cmbAction.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                try {
                    String source = cmbAction.getText();
                    // Placeholder entries leave the action type unchanged.
                    if (source.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || source.equals(LocalizedText.getLocalizedString("SELECT"))) { //$NON-NLS-1$ //$NON-NLS-2$
                        return;
                    } else {
                        action.setActionType(OutboundActionItem.getActionTypeFromLocalizedType(source));
                        // Stop-looping needs no custom DB field, so that row is hidden.
                        if ("STOP_LOOPING".equalsIgnoreCase(OutboundActionItem.getActionTypeFromLocalizedType(source))) { //$NON-NLS-1$
                            lblWfItem.setVisible(false);
                            cmbWfItem.setVisible(false);
                        } else {
                            lblWfItem.setVisible(true);
                            cmbWfItem.setVisible(true);
                        }
                    }
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        lblWfItem = new Label(centerComposite, SWT.NONE);
        lblWfItem.setText(LocalizedText.getLocalizedString("CUST_DB_FIELD_")); //$NON-NLS-1$

        cmbWfItem = new Combo(centerComposite, SWT.BORDER | SWT.READ_ONLY);

        // The combo must be filled before the saved name is applied, so the name matches an
        // existing entry.
        populateItemProperties();
        if (action.getActionName() != null) {
            cmbWfItem.setText(action.getActionName());
        }

        // Normalizes an empty or placeholder selection to "SELECT" and sets the row's visibility
        // from the action type.
        setActionCombo();

        cmbWfItem.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                try {
                    String source = cmbWfItem.getText();

                    setActionCombo();
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        FormData data = new FormData();
        data.top = new FormAttachment(0, 10);
        data.left = new FormAttachment(0, 10);
        lblName.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 10);
        // The fixed 150 pixel left offset aligns all inputs in one column; the name field stops 80
        // pixels from the right edge.
        data.left = new FormAttachment(0, 150);
        data.right = new FormAttachment(100, -80);
        txtName.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 45);
        data.left = new FormAttachment(0, 10);
        lblAction.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 45);
        data.left = new FormAttachment(0, 150);
        data.right = new FormAttachment(100, -10);
        cmbAction.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 100);
        data.left = new FormAttachment(0, 10);
        lblWfItem.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 100);
        data.left = new FormAttachment(0, 150);
        data.right = new FormAttachment(100, -10);
        cmbWfItem.setLayoutData(data);

        propertiesTab.setControl(scroller);
        centerComposite.layout(true);

        Utils.changeStyles(centerComposite);
    }

    /**
     * Returns true only for a non-empty, changed name not used by another item. An empty or
     * unchanged name is restored to the old value and returns false; a duplicate shows an error
     * box first.
     */
    private boolean isUniqueItemName() {
        String newName = txtName.getText().trim();
        String oldName = OutboundController.selectedRecordTreeItem.getText().trim();

        if (newName == null || newName.length() == 0 || newName.equals(oldName))
            txtName.setText(oldName);
        else if (OutboundController.doesItemExistByName(newName)) {
            MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
            box.setMessage(LocalizedText.getLocalizedString("BOX_WFITEM_NAMES_MUST_BE_UNIQUE")); //$NON-NLS-1$
            box.setText(LocalizedText.getLocalizedString("BOX_ERR")); //$NON-NLS-1$
            box.open();

            txtName.setText(oldName);
            return false;
        } else {
            txtName.setText(newName);
            return true;
        }
        return false;
    }

    /**
     * Lists only CustomDBField items that Utils reports before the selected item in the current
     * target tree, after a leading "SELECT" entry.
     */
    private void populateItemProperties() {
        Tree selectedTree = OutboundController.getCurrentTargetTree();

        cmbWfItem.add(LocalizedText.getLocalizedString("SELECT")); //$NON-NLS-1$
        // get all previous custom DB field items
        List<TreeItem> al = Utils.getAllPreviousItemsByClass(selectedTree.getItems(), CustomDBField.class, selectedOutboundItem, true);
        for (int i = 0; i < al.size(); i++) {
            TreeItem item = al.get(i);
            if (item.getData() instanceof CustomDBField) {
                CustomDBField field = (CustomDBField) item.getData();
                cmbWfItem.add(field.getName());
            }
        }
    }

    private void setActionCombo() {
        String wfComboText = cmbWfItem.getText();
        if (wfComboText.equals(LocalizedText.getLocalizedString("SELECT")) //$NON-NLS-1$
                || wfComboText.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || wfComboText.equals("")) { //$NON-NLS-1$
            cmbWfItem.select(0);
            cmbWfItem.setText(LocalizedText.getLocalizedString("SELECT")); //$NON-NLS-1$
            // No field chosen stores an empty name, not the placeholder text.
            action.setActionName(""); //$NON-NLS-1$
        } else {
            // Stores the internal type for the combo's displayed text, if a type (not the
            // placeholder) is shown.
            if (cmbAction.getText().length() > 0 && !cmbAction.getText().equals(LocalizedText.getLocalizedString("SELECT"))) //$NON-NLS-1$
                action.setActionType(OutboundActionItem.getActionTypeFromLocalizedType(cmbAction.getText()));
            action.setActionName(cmbWfItem.getText());
        }
        if ("STOP_LOOPING".equalsIgnoreCase(OutboundActionItem.getActionTypeFromLocalizedType(cmbAction.getText()))) { //$NON-NLS-1$
            lblWfItem.setVisible(false);
            cmbWfItem.setVisible(false);
        } else {
            lblWfItem.setVisible(true);
            cmbWfItem.setVisible(true);
        }

    }

    public String getName() {
        // Never returns null; a null name becomes "".
        if (name == null) {
            name = ""; //$NON-NLS-1$
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        // Interns the id; a null id throws here.
        this.id = id.intern();
    }

    public String getNameAndType() {
        return LocalizedText.getLocalizedString("ACTION") + ": " + getName(); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public String getType() {
        return type;
    }

    public void setType(String newType) {
        this.type = newType;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(final String actionName) {
        this.actionName = actionName;
    }

}
