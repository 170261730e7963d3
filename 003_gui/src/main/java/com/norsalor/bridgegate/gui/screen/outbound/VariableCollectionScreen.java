package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.fieldtypes.FieldType;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import java.util.HashMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TreeItem;

public class VariableCollectionScreen extends OutboundScreenBase {

    /*
    * GUI Components
    */
    public Combo cmbIndex;
    public Button btnIndex;
    public Combo cmbFieldType;
    public Button btnIgnoreCase;
    public Combo cmbSortOrder;

    Label lblIndex;
    Label lblFieldType;
    Label lblSortOrder;

    TreeItem lastSelectedVariableItem;

    boolean precedingActionUsesDate = false;

    ViewForm variableActionViewForm;
    ViewForm fieldTypeViewForm;

    /**
     * Swaps the action panel for the sort controls. The index label, combo and button are
     * dereferenced without a null check, so they must already exist when this runs.
     */
    private void createVariableActionSortComposite() {
        // Each builder disposes the current content first so the ViewForm holds only one action
        // composite. Widgets are rebuilt every time and the fields are rebound to the new
        // instances.
        Composite oldComposite = (Composite) variableActionViewForm.getContent();
        if (oldComposite != null && !oldComposite.isDisposed()) {
            oldComposite.dispose();
        }
        lblIndex.setVisible(false);
        cmbIndex.setVisible(false);
        btnIndex.setVisible(false);

        Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NONE);
        variableActionComposite.setLayout(new FormLayout());

        lblSortOrder = new Label(variableActionComposite, SWT.NONE);
        lblSortOrder.setText(LocalizedText.getLocalizedString("LBL_SORT_ORDER"));
        cmbSortOrder = new Combo(variableActionComposite, SWT.BORDER | SWT.READ_ONLY);
        cmbSortOrder.setItems(new String[]{LocalizedText.getLocalizedString("ASC"),
                LocalizedText.getLocalizedString("DESC")});
        // The sort order is saved when the combo loses focus rather than on each selection, so a
        // value picked just before the panel is swapped is only kept if focus left the combo
        // first.
        cmbSortOrder.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                saveSortOrderSelection();
            }
        });

        btnIgnoreCase = new Button(variableActionComposite, SWT.CHECK);
        btnIgnoreCase.setText(LocalizedText.getLocalizedString("BTN_IGNORE_CASE"));
        btnIgnoreCase.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                saveIgnoreCaseSelection();
            }
        });

        FormData data = new FormData();
        data.top = new FormAttachment(0, 0);
        // The label sits 10 px from the left edge. The controls start at 145 px so that every row
        // lines up in one column.
        data.left = new FormAttachment(0, 10);
        lblSortOrder.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbSortOrder.setLayoutData(data);

        data = new FormData();
        // Places the checkbox 8 px below the sort label, in the same column as the combo.
        data.top = new FormAttachment(lblSortOrder, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        btnIgnoreCase.setLayoutData(data);

        variableActionViewForm.setContent(variableActionComposite);
        Utils.changeStyles(variableActionComposite);

        // Loads the saved values only after the new widgets are in place, so they show the
        // selected variable's stored state.
        loadSortOrderSelection();
        loadIgnoreCaseSelection();
    }

    /**
     * Unlike the sort builder, this one checks each index and sort widget for null or disposal
     * before hiding it, because it can run before those widgets were ever created.
     */
    private void createVariableActionUniqueComposite() {
        Composite oldComposite = (Composite) variableActionViewForm.getContent();
        if (oldComposite != null && !oldComposite.isDisposed()) {
            oldComposite.dispose();
        }
        if (lblIndex != null && !lblIndex.isDisposed()) {
            lblIndex.setVisible(false);
        }
        if (cmbIndex != null && !cmbIndex.isDisposed()) {
            cmbIndex.setVisible(false);
        }
        if (btnIndex != null && !btnIndex.isDisposed()) {
            btnIndex.setVisible(false);
        }
        if (lblSortOrder != null && !lblSortOrder.isDisposed()) {
            lblSortOrder.setVisible(false);
        }
        if (cmbSortOrder != null && !cmbSortOrder.isDisposed()) {
            cmbSortOrder.setVisible(false);
        }

        Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NONE);
        variableActionComposite.setLayout(new FormLayout());

        // The checkbox is recreated here, so btnIgnoreCase now points at this panel's instance and
        // not at any earlier one.
        btnIgnoreCase = new Button(variableActionComposite, SWT.CHECK);
        btnIgnoreCase.setText(LocalizedText.getLocalizedString("BTN_IGNORE_CASE"));
        btnIgnoreCase.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                saveIgnoreCaseSelection();
            }
        });

        FormData data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        btnIgnoreCase.setLayoutData(data);

        variableActionViewForm.setContent(variableActionComposite);
        Utils.changeStyles(variableActionComposite);

        loadIgnoreCaseSelection();
    }

    /**
     * Builds the field type panel for a set action. lastSelectedVariableItem must be non-null and
     * must hold a Variable as its data.
     */
    private void createVariableActionSetComposite() {
        Composite oldComposite = (Composite) variableActionViewForm.getContent();
        if (oldComposite != null && !oldComposite.isDisposed()) {
            oldComposite.dispose();
        }
        lblIndex.setVisible(true);
        cmbIndex.setVisible(true);
        // The index combo is shown but its button stays hidden for every action that uses field
        // types.
        btnIndex.setVisible(false);

        Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NONE);
        variableActionComposite.setLayout(new FormLayout());

        lblFieldType = new Label(variableActionComposite, SWT.NONE);
        lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));
        cmbFieldType = new Combo(variableActionComposite, SWT.BORDER | SWT.READ_ONLY);
        cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());
        cmbFieldType.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                saveFieldTypeSelection();
            }
        });

        // The nested ViewForm is replaced along with its parent. Any content placed in an earlier
        // fieldTypeViewForm is disposed with the old composite.
        fieldTypeViewForm = new ViewForm(variableActionComposite, SWT.NONE);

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
        // The nested form starts 8 px below the field type label and stretches to the other three
        // edges, so it takes the rest of the panel.
        data.top = new FormAttachment(lblFieldType, 8);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        data.bottom = new FormAttachment(100, 0);
        fieldTypeViewForm.setLayoutData(data);

        // The new content is installed before the field type is read and saved, so the save step
        // sees the new combo.
        variableActionViewForm.setContent(variableActionComposite);

        // Default to the first field type when the variable has none yet
        Variable selectedVar = (Variable) lastSelectedVariableItem.getData();
        // This map belongs to the variable, so writing FIELDTYPE here changes the variable itself
        // and not a copy made by this screen.
        HashMap varFieldMap = selectedVar.getFieldMap();
        String fieldType = (String) varFieldMap.get("FIELDTYPE");
        if (fieldType == null) {
            // With no stored type, the first entry in the list becomes the default. After any
            // removals, this is the first entry that is still allowed.
            cmbFieldType.select(0);
            fieldType = cmbFieldType.getText();
            // The map stores the internal field type name. The combo shows the localized name.
            varFieldMap.put("FIELDTYPE", FieldType.getFieldTypeFromLocalizedType(fieldType));
        }
        // On a read-only combo, setText only selects an entry that is in the list. A stored type
        // that was removed from the list leaves the current selection unchanged.
        cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
        // Saving right away writes the shown type back even when the user makes no change.
        saveFieldTypeSelection();

        Utils.changeStyles(variableActionComposite);
    }

    /**
     * Builds the field type panel for concatenation. The steps match the set builder, except that
     * some field types are removed from the list.
     */
    private void createVariableActionConcatenateComposite() {
        Composite oldComposite = (Composite) variableActionViewForm.getContent();
        if (oldComposite != null && !oldComposite.isDisposed()) {
            oldComposite.dispose();
        }
        lblIndex.setVisible(true);
        cmbIndex.setVisible(true);
        btnIndex.setVisible(false);

        Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NONE);
        variableActionComposite.setLayout(new FormLayout());

        lblFieldType = new Label(variableActionComposite, SWT.NONE);
        lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));
        cmbFieldType = new Combo(variableActionComposite, SWT.BORDER | SWT.READ_ONLY);
        cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());
        cmbFieldType.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                saveFieldTypeSelection();
            }
        });

        // Drop field types that concatenation does not support; missing items are ignored
        try {
            // Combo.remove(String) throws when the text is not in the list. The empty catch
            // swallows that, but any remove calls after the failing one in the same try are
            // skipped.
            cmbFieldType.remove(LocalizedText.getLocalizedString("BIT_FLAG"));
            // DATE is removed only when an earlier action already uses a date.
            if (precedingActionUsesDate) {
                cmbFieldType.remove(LocalizedText.getLocalizedString("DATE"));
            }
        } catch (Exception e) {
        }

        fieldTypeViewForm = new ViewForm(variableActionComposite, SWT.NONE);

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

        // Default to the first field type when the variable has none yet
        Variable selectedVar = (Variable) lastSelectedVariableItem.getData();
        HashMap varFieldMap = selectedVar.getFieldMap();
        String fieldType = (String) varFieldMap.get("FIELDTYPE");
        if (fieldType == null) {
            cmbFieldType.select(0);
            fieldType = cmbFieldType.getText();
            varFieldMap.put("FIELDTYPE", FieldType.getFieldTypeFromLocalizedType(fieldType));
        }
        cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
        saveFieldTypeSelection();

        Utils.changeStyles(variableActionComposite);
    }

    /**
     * Builds the field type panel for addition. Only numeric types remain in the list.
     */
    private void createVariableActionAddComposite() {
        Composite oldComposite = (Composite) variableActionViewForm.getContent();
        if (oldComposite != null && !oldComposite.isDisposed()) {
            oldComposite.dispose();
        }
        lblIndex.setVisible(true);
        cmbIndex.setVisible(true);
        btnIndex.setVisible(false);

        Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NONE);
        variableActionComposite.setLayout(new FormLayout());

        lblFieldType = new Label(variableActionComposite, SWT.NONE);
        lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));
        cmbFieldType = new Combo(variableActionComposite, SWT.BORDER | SWT.READ_ONLY);
        cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());
        cmbFieldType.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                saveFieldTypeSelection();
            }
        });

        // Only numeric field types apply to addition; missing items are ignored
        try {
            // Removes ALPHA, DATE and BIT_FLAG in that order. If one of them is missing, the
            // removals after it do not run.
            cmbFieldType.remove(LocalizedText.getLocalizedString("ALPHA"));
            cmbFieldType.remove(LocalizedText.getLocalizedString("DATE"));
            cmbFieldType.remove(LocalizedText.getLocalizedString("BIT_FLAG"));
            // When an earlier action uses a date, FLOAT is removed too, which leaves only the
            // non-float numeric types.
            if (precedingActionUsesDate) {
                cmbFieldType.remove(LocalizedText.getLocalizedString("FLOAT"));
            }
        } catch (Exception e) {
        }

        fieldTypeViewForm = new ViewForm(variableActionComposite, SWT.NONE);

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

        // Default to the first field type when the variable has none yet
        Variable selectedVar = (Variable) lastSelectedVariableItem.getData();
        HashMap varFieldMap = selectedVar.getFieldMap();
        String fieldType = (String) varFieldMap.get("FIELDTYPE");
        if (fieldType == null) {
            // The item at index 0 is taken after the removals, so the default is a numeric type.
            cmbFieldType.select(0);
            fieldType = cmbFieldType.getText();
            varFieldMap.put("FIELDTYPE", FieldType.getFieldTypeFromLocalizedType(fieldType));
        }
        cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
        saveFieldTypeSelection();

        Utils.changeStyles(variableActionComposite);
    }

    /**
     * Builds the field type panel for power. It applies the same filter as addition.
     */
    private void createVariableActionPowerComposite() {
        Composite oldComposite = (Composite) variableActionViewForm.getContent();
        if (oldComposite != null && !oldComposite.isDisposed()) {
            oldComposite.dispose();
        }
        lblIndex.setVisible(true);
        cmbIndex.setVisible(true);
        btnIndex.setVisible(false);

        Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NONE);
        variableActionComposite.setLayout(new FormLayout());

        lblFieldType = new Label(variableActionComposite, SWT.NONE);
        lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));
        cmbFieldType = new Combo(variableActionComposite, SWT.BORDER | SWT.READ_ONLY);
        cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());
        cmbFieldType.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                saveFieldTypeSelection();
            }
        });

        // Only numeric field types apply to power; missing items are ignored
        try {
            // Applies the same removal order and the same early stop on a missing item as the
            // addition panel.
            cmbFieldType.remove(LocalizedText.getLocalizedString("ALPHA"));
            cmbFieldType.remove(LocalizedText.getLocalizedString("DATE"));
            cmbFieldType.remove(LocalizedText.getLocalizedString("BIT_FLAG"));
            if (precedingActionUsesDate) {
                cmbFieldType.remove(LocalizedText.getLocalizedString("FLOAT"));
            }
        } catch (Exception e) {
        }

        fieldTypeViewForm = new ViewForm(variableActionComposite, SWT.NONE);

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

        // Default to the first field type when the variable has none yet
        Variable selectedVar = (Variable) lastSelectedVariableItem.getData();
        HashMap varFieldMap = selectedVar.getFieldMap();
        String fieldType = (String) varFieldMap.get("FIELDTYPE");
        if (fieldType == null) {
            cmbFieldType.select(0);
            fieldType = cmbFieldType.getText();
            varFieldMap.put("FIELDTYPE", FieldType.getFieldTypeFromLocalizedType(fieldType));
        }
        cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
        saveFieldTypeSelection();

        Utils.changeStyles(variableActionComposite);
    }

    /**
     * Builds the field type panel for a substring count. Only numeric types remain, as with
     * addition and power.
     */
    private void createVariableActionSubstringCountComposite() {
        Composite oldComposite = (Composite) variableActionViewForm.getContent();
        if (oldComposite != null && !oldComposite.isDisposed()) {
            oldComposite.dispose();
        }
        lblIndex.setVisible(true);
        cmbIndex.setVisible(true);
        btnIndex.setVisible(false);

        Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NONE);
        variableActionComposite.setLayout(new FormLayout());

        lblFieldType = new Label(variableActionComposite, SWT.NONE);
        lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));
        cmbFieldType = new Combo(variableActionComposite, SWT.BORDER | SWT.READ_ONLY);
        cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());
        cmbFieldType.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                saveFieldTypeSelection();
            }
        });

        // Only numeric field types apply to a count; missing items are ignored
        try {
            // Applies the same removal order and the same early stop on a missing item as the
            // addition panel.
            cmbFieldType.remove(LocalizedText.getLocalizedString("ALPHA"));
            cmbFieldType.remove(LocalizedText.getLocalizedString("DATE"));
            cmbFieldType.remove(LocalizedText.getLocalizedString("BIT_FLAG"));
            if (precedingActionUsesDate) {
                cmbFieldType.remove(LocalizedText.getLocalizedString("FLOAT"));
            }
        } catch (Exception e) {
        }

        fieldTypeViewForm = new ViewForm(variableActionComposite, SWT.NONE);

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

        // Default to the first field type when the variable has none yet
        Variable selectedVar = (Variable) lastSelectedVariableItem.getData();
        HashMap varFieldMap = selectedVar.getFieldMap();
        String fieldType = (String) varFieldMap.get("FIELDTYPE");
        if (fieldType == null) {
            cmbFieldType.select(0);
            fieldType = cmbFieldType.getText();
            varFieldMap.put("FIELDTYPE", FieldType.getFieldTypeFromLocalizedType(fieldType));
        }
        cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
        // Keeps the saved selection in step with the rebuilt combo before styles are applied.
        saveFieldTypeSelection();

        // Styles are applied last, so every widget created above receives them.
        Utils.changeStyles(variableActionComposite);
    }

}
