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

public class VariableScreen extends WorkflowScreenBase {

    VariableItem workflowVariable;

    VariableList variableList;

    Tree variableTree;
    TreeItem lastSelectedVariableItem;

    boolean isVariableCollection = false;

    TabFolder tabFolder;
    TabItem descriptionTab;

    Label lblVariableAction;

    Label lblFieldType;

    Label lblDesc;

    public Text txtInitialValue;
    public Combo cmbVariableAction;
    public Combo cmbFieldType;

    public Combo cmbIndex;

    boolean precedingActionUsesDate = false;
    boolean precedingActionUsesNumerics = false;
    boolean precedingActionUsesConcat = false;

    ViewForm variableActionViewForm;
    ViewForm fieldTypeViewForm;

    protected void createVariableDescription() {
        ScrolledComposite descriptionScroller = new ScrolledComposite(tabFolder, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);

        final Composite descriptionComposite = new Composite(descriptionScroller, SWT.NONE);
        descriptionComposite.setLayout(new FormLayout());

        descriptionScroller.setContent(descriptionComposite);

        descriptionScroller.setExpandHorizontal(true);
        descriptionScroller.setExpandVertical(true);
        descriptionScroller.setMinWidth(300);
        descriptionScroller.setMinHeight(50);

        lblDesc = new Label(descriptionComposite, SWT.NULL);
        lblDesc.setText(OutboundController.getDescriptionTabName(workflowVariable.getName(), 50));

        final Text txtDescription = new CustomText1(descriptionComposite, SWT.MULTI | SWT.BORDER | SWT.WRAP |
                SWT.V_SCROLL);
        txtDescription.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                try {
                    workflowVariable.setComments(txtDescription.getText());
                    // The tab and tree icons switch to the with-description variants only when
                    // text is present, so clearing the text restores the plain icons.
                    if (txtDescription.getText() != null && !txtDescription.getText().isEmpty()) {
                        descriptionTab.setImage(ImageManager.imgViewerIconWithDescr16);
                        WorkflowController.selectedWorkflowItemTreeItem
                                .setImage(ImageManager.imageMap.get(workflowVariable.getWithDescrImagePath16()));
                    } else {
                        descriptionTab.setImage(ImageManager.imgViewerIcon24x16);
                        WorkflowController.selectedWorkflowItemTreeItem
                                .setImage(ImageManager.imageMap.get(workflowVariable.getImagePath24x16()));
                    }
                } catch (Throwable t) {
                    // Any failure while saving the description is shown in an error dialog instead
                    // of escaping the focus event.
                    new ExceptionScreen(t);
                }

            }
        });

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
        // The height is only a preferred size; the top and bottom attachments stretch the text to
        // fill the scroller.
        data.height = 100;
        txtDescription.setLayoutData(data);

        descriptionComposite.layout(true);

        descriptionTab.setControl(descriptionScroller);

        Utils.changeStyles(descriptionComposite);
    }

    public void populateVariableList() {

        variableTree.removeAll();

        for (int i = 0; i < variableList.size(); i++) {
            Variable v = (Variable) variableList.get(i);
            HashMap fieldMap = v.getFieldMap();

            TreeItem item = new TreeItem(variableTree, SWT.NULL);

            // Variables without an ACTION entry are listed as UNKNOWN; selectVariableAction later
            // assigns them a default action and relabels the item.
            String vText = "UNKNOWN";

            String action = (String) fieldMap.get("ACTION");
            if (action != null) {
                vText = v.getDisplayString();
            }

            item.setText(vText);

            item.setData(v);

            item.setImage(ImageManager.imgVariable16);
        }

        // Selecting the first item before calling selectVariableAction is required, since that
        // method reads the tree selection and fails when it is empty.
        if (variableList.size() > 0) {
            lblVariableAction.setEnabled(true);
            cmbVariableAction.setEnabled(true);

            TreeItem[] items = variableTree.getItems();
            variableTree.setSelection(new TreeItem[] { items[0] });

            TreeItem item = items[0];
            Variable var = (Variable) item.getData();

            HashMap fieldMap = var.getFieldMap();

            txtInitialValue.setText(fieldMap.get("START_VALUE") != null ? (String) fieldMap.get("START_VALUE") : "");

            selectVariableAction();
        } else {

            // With no variables the action panel is replaced by an empty composite, so no editor
            // for a removed variable stays visible.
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

    public void selectVariableAction() {

        TreeItem[] items = variableTree.getSelection();
        // Assumes the tree has a selection; an empty selection throws here, so callers select an
        // item first, as populateVariableList does with the first item.
        lastSelectedVariableItem = items[0];

        Variable var = (Variable) lastSelectedVariableItem.getData();

        HashMap fieldMap = var.getFieldMap();

        // The four flags are recomputed before the combo is refilled, because they decide which
        // actions get removed from the list below.
        determineIfPrecedingActionUsesDate();
        determineIfPrecedingActionUsesNumerics();
        determineIfPrecedingActionUsesConcat();
        determineIfPrecedingActionUsesBitFlag();

        int myIndex = determineVariableActionIndex();

        lblVariableAction.setEnabled(true);
        cmbVariableAction.setEnabled(true);

        // The full localized action list is reloaded on every selection, so removals made for a
        // previously selected variable never carry over.
        cmbVariableAction.setItems(VariableList.getLocalizedVariableActions(isVariableCollection));

        if (precedingActionUsesDate) {
            try {
                // After a date-using action, multiply, divide and count are not offered; a failed
                // lookup or removal only prints a trace and the rest of the list stays.
                cmbVariableAction.remove(LocalizedText.getLocalizedString("MULTIPLY"));
                cmbVariableAction.remove(LocalizedText.getLocalizedString("DIVIDE"));
                cmbVariableAction.remove(LocalizedText.getLocalizedString("COUNT"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (precedingActionUsesNumerics) {
        }

        if (precedingActionUsesConcat) {
            try {
                // After a concatenating action, every arithmetic action is hidden, leaving only
                // non-numeric choices.
                cmbVariableAction.remove(LocalizedText.getLocalizedString("ADD"));
                cmbVariableAction.remove(LocalizedText.getLocalizedString("SUBTRACT"));
                cmbVariableAction.remove(LocalizedText.getLocalizedString("MULTIPLY"));
                cmbVariableAction.remove(LocalizedText.getLocalizedString("DIVIDE"));
                cmbVariableAction.remove(LocalizedText.getLocalizedString("COUNT"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reset is offered only to the variable at index 0; any later variable loses that choice.
        if (myIndex > 0) {
            cmbVariableAction.remove(LocalizedText.getLocalizedString("RESET"));
        }

        String action = (String) fieldMap.get("ACTION");
        // A variable with no action takes the first action still offered after filtering, stored
        // as the internal name rather than the localized text, so the map always holds a key the
        // branches below can match.
        if (action == null) {

            cmbVariableAction.select(0);
            String firstAvailableAction = cmbVariableAction.getText();
            firstAvailableAction = VariableList.getVariableActionFromLocalizedType(firstAvailableAction);
            fieldMap.put("ACTION", firstAvailableAction);
            action = firstAvailableAction;
        }

        // The display string is read after ACTION may have been filled in, so the tree label
        // reflects the defaulted action.
        String localizedAction = var.getDisplayString();
        cmbVariableAction.setText(VariableList.getLocalizedTypeFromVariableAction(action));
        lastSelectedVariableItem.setText(localizedAction);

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

        if (isVariableCollection) {

            String localizedIndex = VariableList.getLocalizedTypeFromVariableIndex(var.getSetIndex());

            // An empty or unmapped set index falls back to the first index entry instead of
            // showing blank text.
            if (localizedIndex != null && var.getSetIndex() != null && var.getSetIndex().length() > 0) {
                cmbIndex.setText(localizedIndex);
            } else {
                cmbIndex.select(0);
            }

        }
    }

    private void createVariableActionResetComposite() {
        // Every action editor disposes the previous content first; the view form holds one
        // composite at a time and the old widgets would otherwise leak.
        Composite oldComposite = (Composite) variableActionViewForm.getContent();
        if (oldComposite != null && !oldComposite.isDisposed()) {
            oldComposite.dispose();
        }

        Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NULL);
        variableActionComposite.setLayout(new FormLayout());

        variableActionViewForm.setContent(variableActionComposite);

        // The empty composite is installed even when nothing is selected, so the panel is cleared
        // before this early return.
        if (lastSelectedVariableItem == null) {
            return;
        }

        try {

            if (lastSelectedVariableItem != null && !lastSelectedVariableItem.isDisposed()) {
                Variable var = (Variable) lastSelectedVariableItem.getData();
                if (var != null) {
                    HashMap fieldMap = var.getFieldMap();

                    if (fieldMap != null) {
                        // Reset keeps only the action itself; all field, index, padding and
                        // pattern settings from earlier actions are dropped so none are saved with
                        // a reset.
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

        // Only the type and mapping keys are cleared here; other settings stay in the map.
        fieldMap.remove("FIELDTYPE");
        fieldMap.remove("RECORD_TYPE");
        fieldMap.remove("MAPNAME");
        fieldMap.remove("INCREMENT_BY");
    }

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
        // The combo starts at a fixed 145 pixel offset so it lines up past the label column.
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

        Variable var = (Variable) lastSelectedVariableItem.getData();
        HashMap fieldMap = var.getFieldMap();
        String fieldType = (String) fieldMap.get("FIELDTYPE");
        // With no stored type the first entry is chosen and saved, so the map always holds a field
        // type once this editor opens.
        if (fieldType == null) {
            cmbFieldType.select(0);
            fieldType = cmbFieldType.getText();
            fieldMap.put("FIELDTYPE", FieldType.getFieldTypeFromLocalizedType(fieldType));
        }

        cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));

        // Called directly because setText does not fire the selection listener, yet the type must
        // be saved and the date sub-panel built.
        saveConvertToFieldTypeFieldTypeSelection();
    }

    private void saveConvertToFieldTypeFieldTypeSelection() {
        try {
            if (lastSelectedVariableItem == null) {
                return;
            }

            Variable var = (Variable) lastSelectedVariableItem.getData();
            HashMap fieldMap = var.getFieldMap();

            String fieldType = cmbFieldType.getText();
            // Choosing the localized SELECT entry means no type, so the key is removed rather than
            // stored.
            if (LocalizedText.getLocalizedString("SELECT").equals(fieldType)) {
                fieldMap.remove("FIELDTYPE");
            } else {
                fieldType = FieldType.getFieldTypeFromLocalizedType(fieldType);
                fieldMap.put("FIELDTYPE", fieldType);
            }

            // The bit position is dropped on every type change since it only applies to bit flag
            // types, which this list never offers.
            fieldMap.remove("BIT_POSITION");

            // Only the date type has an extra sub-panel; every other type clears it.
            if ("DATE".equals(fieldType)) {
                createConvertToFieldTypeDateComposite();
            } else {
                Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
                if (oldComposite != null && !oldComposite.isDisposed()) {
                    oldComposite.dispose();
                }
            }

            // The tree label is refreshed because the display string depends on the chosen type.
            lastSelectedVariableItem.setText(var.getDisplayString());

        } catch (Throwable t) {
            new ExceptionScreen(t);
        }
    }

}
