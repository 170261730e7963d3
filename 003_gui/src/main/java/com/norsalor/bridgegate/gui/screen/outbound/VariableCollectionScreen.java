/*
 * Edits one variable collection of the outbound workbench. The screen has a properties tab (name,
 * initial value, workflow-session options and a tree whose rows each carry one Variable of the
 * selected VariableList) and a description tab. Selecting a row runs selectVariableAction: it sets
 * lastSelectedVariableItem, works out what earlier actions use, trims the action combo and builds
 * an action panel inside variableActionViewForm. Typed actions then call saveFieldTypeSelection,
 * which builds a field-type panel inside the nested fieldTypeViewForm. Each panel ends with load
 * methods that copy the Variable's field map into the new widgets, and each widget's listener
 * calls a save method that writes back into that map under string keys.
 */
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
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.VariableList;
import com.norsalor.bridgegate.gui.comp.AdvancedPropertiesDialog;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.DataSourceComposite;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Text;
import com.norsalor.bridgegate.gui.comp.DatePatternBuilderDialog;
import com.norsalor.bridgegate.gui.comp.NumberPatternBuilderDialog;
import com.norsalor.bridgegate.scheduler.ScheduleLocalizationUtil;
import org.eclipse.swt.widgets.Control;
import com.norsalor.bridgegate.fieldtypes.Constant;
import com.norsalor.bridgegate.gui.comp.ConstantValueDialog;
import com.norsalor.bridgegate.gui.comp.CustomCombo1;
import com.norsalor.bridgegate.gui.control.Session;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import com.google.common.collect.ImmutableList;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.VariableCollection;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingDataGenerator;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.inbound.InboundMappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.outbound.OutboundMappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.system.SystemMappingData;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;
import java.util.List;
import java.util.Map;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import com.norsalor.bridgegate.gui.comp.CustomText1;
import com.norsalor.bridgegate.gui.comp.DelimiterDialog;
import com.norsalor.bridgegate.gui.control.MenubarManager;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard1;

/**
 * Frame widgets are created once in showVariableProperties, and panel widgets again for every
 * action or field-type panel. A rebuild disposes the old panel's widgets while the fields still
 * name them until the next panel reassigns them, which is why many methods check isDisposed before
 * touching a control.
 */
public class VariableCollectionScreen extends OutboundScreenBase {

    /*
    * GUI Components
    */
    public Combo cmbIndex;
    public Button btnIndex;
    /**
     * Recreated by every typed action panel (set, concatenate, the arithmetic panels and date
     * difference), each with its own removals. saveFieldTypeSelection reads its text, so it must
     * hold the current panel's combo when that method runs.
     */
    public Combo cmbFieldType;
    /**
     * Built by the sort and unique panels. saveIgnoreCaseSelection writes its state as TRUE or
     * FALSE under IGNORE_CASE on every click.
     */
    public Button btnIgnoreCase;
    /**
     * Built only by the sort panel, with the localized ascending and descending words as items.
     * The stored value is the key behind the shown word, not the word itself.
     */
    public Combo cmbSortOrder;

    /**
     * Created once with the frame. The action panels only toggle its visibility, and
     * selectVariableAction reads cmbIndex's visibility afterwards to decide whether to show the
     * index detail row.
     */
    Label lblIndex;
    Label lblFieldType;
    Label lblSortOrder;

    // Tree and combo box selection nodes used to manage states in the GUI
    /**
     * Tree item whose Variable the controls read and write. saveFieldTypeSelection and the
     * attribute/repeating setters do nothing while it is null, but the create and determine
     * methods dereference it without a check.
     * Null until a variable is selected; the pattern builder and advanced-properties buttons do
     * nothing while it is null. It keeps last selected item for save possibility.
     * All load and save methods read it, so it must point at the new item before any load* call.
     */
    TreeItem lastSelectedVariableItem;

    /**
     * Has a preceding outbound action used a date pattern.
     * Decides whether the date interval row is built; read only when the panel is rebuilt, so
     * changing it needs another call to the create method to show.
     */
    boolean precedingActionUsesDate = false;

    /**
     * Holds the single panel for the selected action. Every create method disposes the current
     * content before setting a new one, and the frame installs an empty composite first so that
     * the very first create call also finds something to dispose.
     */
    ViewForm variableActionViewForm;
    /**
     * Recreated inside each typed action panel and disposed together with it. The field-type
     * create methods swap its content the same way variableActionViewForm is swapped.
     */
    ViewForm fieldTypeViewForm;

    /**
     * Used for both SORT and SORT_UNIQUE. Besides building the panel, its load calls write ASC and
     * FALSE into the field map when SORT_ORDER or IGNORE_CASE are missing, so an action just
     * switched to sorting has stored values before the user touches anything.
     */
    private void createVariableActionSortComposite() {
        // Disposing first keeps exactly one panel in the form. The old panel's widgets and
        // listeners are gone afterwards, though the fields that named them keep doing so until
        // they are reassigned below.
        Composite oldComposite = (Composite) variableActionViewForm.getContent();
        if (oldComposite != null && !oldComposite.isDisposed()) {
            oldComposite.dispose();
        }
        // Hiding cmbIndex here makes selectVariableAction call showIndexWidgets(false) afterwards,
        // which also hides the index-type label, its combo and both dialog buttons.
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
        // The read-only combo stores its value only when it loses focus, not on each selection, so
        // a choice is written once the user moves to another control.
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

        // Labels sit 10 pixels from the left, and inputs start at 145 pixels and stretch to 10
        // pixels short of the right edge. Every panel uses the same grid, so its rows line up with
        // the frame above.
        FormData data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 10);
        lblSortOrder.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbSortOrder.setLayoutData(data);

        data = new FormData();
        // The checkbox goes one row below the label, 8 pixels down, in the input column.
        data.top = new FormAttachment(lblSortOrder, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        btnIgnoreCase.setLayoutData(data);

        variableActionViewForm.setContent(variableActionComposite);
        Utils.changeStyles(variableActionComposite);

        // The loads run only after setContent and styling, because they set the text of the
        // widgets just created and may store defaults in the map.
        loadSortOrderSelection();
        loadIgnoreCaseSelection();
    }

    /**
     * Used for UNIQUE. The panel has only the ignore-case checkbox, and the index row is hidden as
     * for sorting.
     */
    private void createVariableActionUniqueComposite() {
        Composite oldComposite = (Composite) variableActionViewForm.getContent();
        if (oldComposite != null && !oldComposite.isDisposed()) {
            oldComposite.dispose();
        }
        // The index widgets come from the frame. The sort widgets may still be null before any
        // sort panel was built, or already disposed with the panel removed above. setVisible on a
        // disposed widget throws, so each one is checked first.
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

        // Writes FALSE under IGNORE_CASE when the key is missing, so a new unique action has the
        // setting stored at once.
        loadIgnoreCaseSelection();
    }

    /**
     * Used for SET. It shows the index row and offers every localized field type. Once the panel
     * is in place, the Variable's FIELDTYPE decides which field-type panel is built inside the
     * nested form.
     */
    private void createVariableActionSetComposite() {
        Composite oldComposite = (Composite) variableActionViewForm.getContent();
        if (oldComposite != null && !oldComposite.isDisposed()) {
            oldComposite.dispose();
        }
        // With cmbIndex visible, selectVariableAction goes on to setVisibilityOfIndexTypeCombo,
        // which chooses the detail row for the current index.
        lblIndex.setVisible(true);
        cmbIndex.setVisible(true);
        btnIndex.setVisible(false);

        Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NONE);
        variableActionComposite.setLayout(new FormLayout());

        lblFieldType = new Label(variableActionComposite, SWT.NONE);
        lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));
        cmbFieldType = new Combo(variableActionComposite, SWT.BORDER | SWT.READ_ONLY);
        // The combo stores nothing itself. Its listener hands every selection to
        // saveFieldTypeSelection, which stores the key and rebuilds the nested panel.
        cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());
        cmbFieldType.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                saveFieldTypeSelection();
            }
        });

        // The nested form must exist before it gets layout data and before saveFieldTypeSelection
        // fills it below.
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

        // Attached to the left, right and bottom with no offset, the nested form takes the whole
        // area under the field-type row.
        data = new FormData();
        data.top = new FormAttachment(lblFieldType, 8);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        data.bottom = new FormAttachment(100, 0);
        fieldTypeViewForm.setLayoutData(data);

        // The panel is shown before the field type is loaded, so the field-type panel built next
        // has a visible parent.
        variableActionViewForm.setContent(variableActionComposite);

        // Default to the first field type when the variable has none yet
        Variable selectedVar = (Variable) lastSelectedVariableItem.getData();
        // For a Variable with no FIELDTYPE: select(0) shows the combo's first item, getText
        // returns that localized word, and its key is stored. setText then shows the same word
        // again, so the stored key and the shown item agree.
        HashMap varFieldMap = selectedVar.getFieldMap();
        String fieldType = (String) varFieldMap.get("FIELDTYPE");
        if (fieldType == null) {
            cmbFieldType.select(0);
            fieldType = cmbFieldType.getText();
            varFieldMap.put("FIELDTYPE", FieldType.getFieldTypeFromLocalizedType(fieldType));
        }
        // The stored key is shown as its localized word. When the key was already present, nothing
        // is written on this path.
        cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
        // Called in both cases because this is the step that builds the field-type panel,
        // re-stores FIELDTYPE from the combo and refreshes the tree row's text.
        saveFieldTypeSelection();

        Utils.changeStyles(variableActionComposite);
    }

    /**
     * Used for CONCATENATE. The steps are the same as in the set panel, except that some field
     * types are taken out of the combo first.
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
            // Removing items before the default is chosen means select(0) below picks the first
            // type still offered, so the removed types do not become the default of a new
            // concatenate action.
            cmbFieldType.remove(LocalizedText.getLocalizedString("BIT_FLAG"));
            // The date type is dropped only when an earlier action in the list already uses DATE,
            // as worked out by determineIfPrecedingActionUsesDate before this panel was built.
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
     * Used for ADD. Apart from the removals below, it builds the same combo, nested form and
     * default handling as the set panel.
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
            // With no earlier date action, ALPHA, DATE and BIT_FLAG are removed. After an earlier
            // date action FLOAT goes as well, so the default chosen below becomes the first type
            // still listed.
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
     * Used for POWER. It builds the same combo and nested form as the add panel, with the same
     * removals, including FLOAT after an earlier date action.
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
     * Used for SUBSTRING_COUNT. It has the same numeric-only combo as the add panel, including
     * dropping FLOAT after an earlier date action.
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

    /*
     * Outbound Screen for Variable Collection settings.
     */
    VariableList variableList;
    /** Has a preceding outbound action used numerics */
    boolean precedingActionUsesNumerics = false;

    boolean precedingActionUsesConcat = false;

    boolean precedingActionUsesBitFlag = false;

    /**
     * Used for SUBTRACT. The layout, removals and defaulting are the same as in the add panel.
     */
    private void createVariableActionSubtractComposite() {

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

        try {
            // One try covers every removal. A type missing from the list makes Combo.remove throw
            // IllegalArgumentException, which is caught here.
            cmbFieldType.remove(LocalizedText.getLocalizedString("ALPHA"));
            cmbFieldType.remove(LocalizedText.getLocalizedString("DATE"));
            cmbFieldType.remove(LocalizedText.getLocalizedString("BIT_FLAG"));

            if (precedingActionUsesDate) {
                cmbFieldType.remove(LocalizedText.getLocalizedString("FLOAT"));
            }

        } catch (Exception e) {

        }


        // FormData controls.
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


         /* Begin inner-composite for field type-specific props */


        // Set the selected field type to display on the viewform.


        Variable var = (Variable) lastSelectedVariableItem.getData();
        // When FIELDTYPE is missing, the default comes from whatever remains after the removals
        // above, so the same Variable can default to different types under different actions.
        HashMap fieldMap = var.getFieldMap();

        String fieldType = (String) fieldMap.get("FIELDTYPE");

        if (fieldType == null) {
            cmbFieldType.select(0);
            fieldType = cmbFieldType.getText();

            fieldMap.put("FIELDTYPE", FieldType.getFieldTypeFromLocalizedType(fieldType));
        }

        cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));

        // Called even when a type was stored, because it is what builds the nested field-type
        // panel for this action.
        saveFieldTypeSelection();

        /* End inner-composite for field type-specific props */

        Utils.changeStyles(variableActionComposite);
    }

    /**
     * Used for DATE_DIFF. The numeric-only combo and removals are the same as in the subtract
     * panel.
     */
    private void createVariableActionDateDifferenceComposite() {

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

        try {
            // As for subtraction, FLOAT is also removed after an earlier date action.
            cmbFieldType.remove(LocalizedText.getLocalizedString("ALPHA"));
            cmbFieldType.remove(LocalizedText.getLocalizedString("DATE"));
            cmbFieldType.remove(LocalizedText.getLocalizedString("BIT_FLAG"));
            if (precedingActionUsesDate) {
                cmbFieldType.remove(LocalizedText.getLocalizedString("FLOAT"));
            }

        } catch (Exception e) {

        }


        // FormData controls.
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


        /* Begin inner-composite for field type-specific props */


        // Set the selected field type to display on the viewform.


        Variable var = (Variable) lastSelectedVariableItem.getData();
        HashMap fieldMap = var.getFieldMap();

        String fieldType = (String) fieldMap.get("FIELDTYPE");

        if (fieldType == null) {
            cmbFieldType.select(0);
            fieldType = cmbFieldType.getText();

            fieldMap.put("FIELDTYPE", FieldType.getFieldTypeFromLocalizedType(fieldType));
        }

        cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));

        saveFieldTypeSelection();

        /* End inner-composite for field type-specific props */

        Utils.changeStyles(variableActionComposite);
    }

    /**
     * Used for MULTIPLY. Unlike add and subtract, it keeps FLOAT even after an earlier date
     * action.
     */
    private void createVariableActionMultiplyComposite() {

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

        try {
            // Only ALPHA, DATE and BIT_FLAG are taken out here; precedingActionUsesDate is not
            // consulted.
            cmbFieldType.remove(LocalizedText.getLocalizedString("ALPHA"));
            cmbFieldType.remove(LocalizedText.getLocalizedString("DATE"));
            cmbFieldType.remove(LocalizedText.getLocalizedString("BIT_FLAG"));
        } catch (Exception e) {

        }


        // FormData controls.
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


        /* Begin inner-composite for field type-specific props */


        // Set the selected field type to display on the viewform.


        Variable var = (Variable) lastSelectedVariableItem.getData();
        HashMap fieldMap = var.getFieldMap();

        String fieldType = (String) fieldMap.get("FIELDTYPE");

        if (fieldType == null) {
            cmbFieldType.select(0);
            fieldType = cmbFieldType.getText();

            fieldMap.put("FIELDTYPE", FieldType.getFieldTypeFromLocalizedType(fieldType));
        }

        cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));

        saveFieldTypeSelection();

        /* End inner-composite for field type-specific props */

        Utils.changeStyles(variableActionComposite);
    }

    /**
     * Used for DIVIDE. It builds the same combo as multiply and keeps FLOAT in every case.
     */
    private void createVariableActionDivideComposite() {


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

        try {
            cmbFieldType.remove(LocalizedText.getLocalizedString("ALPHA"));
            cmbFieldType.remove(LocalizedText.getLocalizedString("DATE"));
            cmbFieldType.remove(LocalizedText.getLocalizedString("BIT_FLAG"));
        } catch (Exception e) {

        }


        // FormData controls.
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


        /* Begin inner-composite for field type-specific props */


        // Set the selected field type to display on the viewform.


        Variable var = (Variable) lastSelectedVariableItem.getData();
        HashMap fieldMap = var.getFieldMap();

        String fieldType = (String) fieldMap.get("FIELDTYPE");

        if (fieldType == null) {
            cmbFieldType.select(0);
            fieldType = cmbFieldType.getText();

            fieldMap.put("FIELDTYPE", FieldType.getFieldTypeFromLocalizedType(fieldType));
        }

        cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));

        saveFieldTypeSelection();

        /* End inner-composite for field type-specific props */

        Utils.changeStyles(variableActionComposite);
    }

    /**
     * Sets precedingActionUsesDate when any Variable before the selected one in variableList has
     * FIELDTYPE DATE. For example, for [A (DATE), B, C] with C selected, myIdx is 2, A is scanned
     * and the flag becomes true; with A selected the scan is empty and the flag stays false.
     */
    private void determineIfPrecedingActionUsesDate() {

        // Reset first so that a flag from the previously selected row never carries over.
        precedingActionUsesDate = false;

        Variable var = (Variable) lastSelectedVariableItem.getData();

        // The position is found by reference, not by equality. If the selected Variable is not in
        // the list, myIdx stays 0 and no earlier action is considered.
        int myIdx = 0;

        // Find the position of the selected variable in the list

        for (int i = 0; i < variableList.size(); i++) {

            Variable thisVar = variableList.get(i);

            if (thisVar == var) {
                myIdx = i;
                break;
            }
        }

        // Only rows strictly before the selected one count, and the scan stops at the first DATE
        // found.
        for (int i = 0; i < myIdx; i++) {

            Variable precedingVar = variableList.get(i);

            HashMap precedingFieldMap = precedingVar.getFieldMap();

            String fieldType = (String) precedingFieldMap.get("FIELDTYPE");

            if ("DATE".equals(fieldType)) {
                precedingActionUsesDate = true;
                break;
            }
        }

    }

    /**
     * The same two-step scan as the date check, looking for FIELDTYPE BIT_FLAG in earlier actions.
     */
    private void determineIfPrecedingActionUsesBitFlag() {

        precedingActionUsesBitFlag = false;

        Variable var = (Variable) lastSelectedVariableItem.getData();

        int myIdx = 0;

        // Find the position of the selected variable in the list

        for (int i = 0; i < variableList.size(); i++) {

            Variable thisVar = variableList.get(i);

            if (thisVar == var) {
                myIdx = i;
                break;
            }
        }

        for (int i = 0; i < myIdx; i++) {

            Variable precedingVar = variableList.get(i);

            HashMap precedingFieldMap = precedingVar.getFieldMap();

            String fieldType = (String) precedingFieldMap.get("FIELDTYPE");

            if ("BIT_FLAG".equals(fieldType)) {
                precedingActionUsesBitFlag = true;
                break;
            }
        }

    }

    /**
     * Unlike the other scans, this one reads ACTION rather than FIELDTYPE. Any earlier CONCATENATE
     * action sets the flag, which selectVariableAction uses to drop arithmetic and date actions
     * from the action combo.
     */
    private void determineIfPrecedingActionUsesConcat() {

        precedingActionUsesConcat = false;

        Variable var = (Variable) lastSelectedVariableItem.getData();

        int myIdx = 0;

        // Find the position of the selected variable in the list

        for (int i = 0; i < variableList.size(); i++) {

            Variable thisVar = variableList.get(i);

            if (thisVar == var) {
                myIdx = i;
                break;
            }
        }

        for (int i = 0; i < myIdx; i++) {

            Variable precedingVar = variableList.get(i);

            HashMap precedingFieldMap = precedingVar.getFieldMap();

            String action = (String) precedingFieldMap.get("ACTION");

            if ("CONCATENATE".equals(action)) {
                precedingActionUsesConcat = true;
                break;
            }
        }

    }

    /**
     * Treats an earlier INTEGER or FLOAT field type as numeric use. The constant panel hides its
     * repeat row when this flag or the date flag is set.
     */
    private void determineIfPrecedingActionUsesNumerics() {

        precedingActionUsesNumerics = false;

        Variable var = (Variable) lastSelectedVariableItem.getData();

        int myIdx = 0;

        // Find the position of the selected variable in the list

        for (int i = 0; i < variableList.size(); i++) {

            Variable thisVar = variableList.get(i);

            if (thisVar == var) {
                myIdx = i;
                break;
            }
        }

        for (int i = 0; i < myIdx; i++) {

            Variable precedingVar = variableList.get(i);

            HashMap precedingFieldMap = precedingVar.getFieldMap();

            String fieldType = (String) precedingFieldMap.get("FIELDTYPE");

            if ("INTEGER".equals(fieldType)) {
                precedingActionUsesNumerics = true;
                break;
            } else if ("FLOAT".equals(fieldType)) {
                precedingActionUsesNumerics = true;
                break;
            }
        }


    }

    /**
     * Returns the selected Variable's position in variableList, found by reference; it is 0 when
     * the Variable is first or not found. selectVariableAction uses a value above 0 to drop RESET
     * from the action combo.
     */
    private int determineVariableActionIndex() {

        Variable var = (Variable) lastSelectedVariableItem.getData();

        int myIdx = 0;

        // Returns the index of the selected variable action

        for (int i = 0; i < variableList.size(); i++) {

            Variable thisVar = variableList.get(i);

            if (thisVar == var) {
                myIdx = i;
                break;
            }
        }

        return myIdx;
    }

    /**
     * Marks the selected Variable as fed from an XML attribute when the given inbound field is an
     * attribute, and removes the mark otherwise. Nothing happens without a selected row.
     */
    private void setMappedFromInboundXMLAttributeProperties(Field inboundField) {

        if (lastSelectedVariableItem != null) {
            Variable var = (Variable) lastSelectedVariableItem.getData();

            HashMap fieldMap = var.getFieldMap();

            if (inboundField.isAttribute()) {
                fieldMap.put("MAPPED_FROM_XML_ATTRIBUTE", "TRUE");
            } else {
                fieldMap.remove("MAPPED_FROM_XML_ATTRIBUTE");
            }
        }
    }

    /**
     * Applies only when the inbound side depends on a multi-delimited format. In that case
     * SOURCE_REPEATING_FIELD mirrors whether the given inbound field repeats, and is removed when
     * it does not.
     */
    private void setInboundRepeatingFieldProperties(Field inboundField) {

        if (OutboundController.isInboundDependencyMULTI_DELIMITED()
                && lastSelectedVariableItem != null) {

            Variable var = (Variable) lastSelectedVariableItem.getData();

            HashMap fieldMap = var.getFieldMap();

            if (inboundField.isRepeatingField()) {
                fieldMap.put("SOURCE_REPEATING_FIELD", "TRUE");
            } else {
                fieldMap.remove("SOURCE_REPEATING_FIELD");
            }
        }
    }

    /**
     * Turns the field-type combo's text into stored state and the matching nested panel. Any error
     * is printed rather than shown, and the finally block recomputes the scroll size whether or
     * not the panel was built.
     */
    private void saveFieldTypeSelection() {

        try {

            // Without a selected row nothing is stored, but the finally block still recomputes the
            // scroll size.
            if (lastSelectedVariableItem == null) {
                return;
            }

            Variable var = (Variable) lastSelectedVariableItem.getData();

            HashMap fieldMap = var.getFieldMap();

            // Read before the map is changed, so the comparison below can tell whether the type
            // really changed.
            Object previousFieldType = fieldMap.get("FIELDTYPE");
            String fieldType = cmbFieldType.getText(); // Localized field type

            // The SELECT entry means no type, so FIELDTYPE is removed rather than stored.
            if (LocalizedText.getLocalizedString("SELECT").equals(fieldType)) {
                fieldMap.remove("FIELDTYPE");
            } else {

                // The localized word is turned back into its key, so the map holds the same value
                // in every language.
                fieldType = FieldType.getFieldTypeFromLocalizedType(fieldType);
                // Not localized
                fieldMap.put("FIELDTYPE", fieldType);
            }

            // BIT_POSITION is cleared only when the type changes, so a bit flag position never
            // survives a type change.
            if (!fieldType.equals(previousFieldType)) {
                fieldMap.remove("BIT_POSITION");
            }

            // Each listed type rebuilds the nested form. PACKED_INT and ZONED_INT share one panel,
            // and a type not listed here leaves whatever panel the form already shows.
            if ("ALPHA".equals(fieldType)) {
                createFieldTypeAlphaComposite();
            } else if ("DATE".equals(fieldType)) {
                createFieldTypeDateComposite();
            } else if ("INTEGER".equals(fieldType)) {
                createFieldTypeIntegerComposite();
            } else if ("FLOAT".equals(fieldType)) {
                createFieldTypeFloatComposite();
            } else if ("CONSTANT".equals(fieldType)) {
                createFieldTypeConstantComposite();
            } else if ("PACKED_INT".equals(fieldType) ||
                       "ZONED_INT".equals(fieldType)) {
                createFieldTypePackedIntComposite();
            } else if ("BIT_FLAG".equals(fieldType)) {
                createFieldTypeBitFlagComposite();
            }

            // Refreshes the tree row from the Variable so that it reflects the type just stored.
            lastSelectedVariableItem.setText(var.getDisplayString());

        } catch (Throwable t) {
            // Errors are only printed, so a failure while building a panel keeps the map changes
            // made above.
            t.printStackTrace();
        } finally {
            resizeScrollBars();
        }
    }


	/**
	 * Shared by the alpha, date, integer, float and packed panels. Each rebuild assigns new
	 * widgets to them, so after a switch they may still refer to disposed ones.
	 */
	Label lblConvertCase;
	Label lblPadDir;
	Label lblFillChar;
	Label lblLength;
	Label lblDataSource;
	Label lblDataSourceSeparator;
	Label lblFormateOptions;
	Label lblFormatOptionsSeparator;

	/**
	 * Created by the alpha and date panels and read by saveLengthSelection. The constant panel
	 * also passes it to ConstantValueDialog.
	 */
	public Text txtLength;

	public Button btnTrimData;
	public Button btnURLEncodeData;
	public Button btnAdvancedProperties;
	public Button btnReportTruncation;
	/**
	 * Enabled only in the float panel, where it saves ROUND; the other panels create it disabled.
	 * The pattern builder dialogs of the integer and float panels also receive it.
	 */
	public Button btnUseRoundingForFloats;
	public Button btnIgnoreGlobalSub;
	
	/** Field type comboboxes */
	public Combo cmbConvertCase;
	/**
	 * Only the alpha and date panels build these two. loadPadDirSelection and
	 * loadFillCharSelection store RIGHT and a space when the keys are missing.
	 */
	public Combo cmbPadDir;
	public Combo cmbFillChar;
	/**
	 * The panel currently inside fieldTypeViewForm. The collection-index methods lay it out again
	 * after resizing their composite.
	 */
	Composite fieldTypeComposite;

	/**
	 * Builds the ALPHA panel: data source first, then case conversion, padding, fill character,
	 * length, the data checkboxes and advanced properties. It ends by blanking PATTERN and
	 * INBOUND_PATTERN, since this type has no pattern fields.
	 */
	private void createFieldTypeAlphaComposite() {
		Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
		if (oldComposite != null && !oldComposite.isDisposed()) {
			oldComposite.dispose();
		}

		getType(); // Get datatype
		// create fieldtype composite
		fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
		// apply layout
		fieldTypeComposite.setLayout(new FormLayout());

		// Data source label
		lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
		lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));

		lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
		lblDataSourceSeparator.setImage(ImageManager.imgLine);
		
		//Create composite for data source
		final DataSourceComposite inboundDataComposite = createDataSourceComposite(fieldTypeComposite, lblDataSource);

		// Formatting options label
		lblFormateOptions = new Label(fieldTypeComposite, SWT.NONE);
		// The data source composite built just above has already read the Variable's mapping, and
		// may have saved an auto-corrected one, before any formatting widget exists. The
		// formatting rows are laid out under it.
		lblFormateOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));

		lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
		lblFormatOptionsSeparator.setImage(ImageManager.imgLine);

		// Convert case label
		lblConvertCase = new Label(fieldTypeComposite, SWT.NONE);
		lblConvertCase.setText(LocalizedText.getLocalizedString("LBL_CONVERT_CASE"));
		// Convert case Options Combo Box
		cmbConvertCase = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		// Item 0 is the no-conversion entry. loadConvertCaseSelection shows it when CONVERT_CASE
		// is missing, and saving it removes the key.
		cmbConvertCase.setItems(new String[] { LocalizedText.getLocalizedString("DO_NOT_CONVERT"), 
				LocalizedText.getLocalizedString("UPPER_CASE"),
				LocalizedText.getLocalizedString("LOWER_CASE"),
				LocalizedText.getLocalizedString("PROPER_CASE")});
		cmbConvertCase.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				saveConvertCaseSelection();
			}
		});

		// Padding direction label
		lblPadDir = new Label(fieldTypeComposite, SWT.NONE);
		lblPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"));
		// padding direction Options Combo Box
		cmbPadDir = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbPadDir.setItems(new String[] { 
				LocalizedText.getLocalizedString("RIGHT"), 
				LocalizedText.getLocalizedString("LEFT") });
		// Only a placeholder: loadPadDirSelection later replaces it with the stored direction, or
		// with RIGHT.
		cmbPadDir.setText(cmbPadDir.getItem(0));
		cmbPadDir.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				savePadDirSelection();
			}
		});

		// Fill char label
		lblFillChar = new Label(fieldTypeComposite, SWT.NONE);
		lblFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));
		// fill char Options Combo Box
		cmbFillChar = new Combo(fieldTypeComposite, SWT.BORDER);
		// Not read-only, so any character can be typed. The listeners save on selection and again
		// on focus loss, so typed text is stored as well.
		cmbFillChar.setItems(new String[] { LocalizedText.getLocalizedString("SPACE") });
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
		
		// Length label
		lblLength = new Label(fieldTypeComposite, SWT.NONE);
		lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));
		// length text Box
		txtLength = new Text(fieldTypeComposite, SWT.BORDER);
		txtLength.setTextLimit(9); //Limits input to nine characters
		// Utils.checkInteger filters the key presses. The value is stored on focus loss, and
		// saveLengthSelection still refuses anything that does not parse, with an error box.
		txtLength.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				//Accept only integer values
				Utils.checkInteger((evt));
			}
		});
		txtLength.addFocusListener(new FocusAdapter(){
			@Override
			public void focusLost(FocusEvent event){
				saveLengthSelection();
			}
		});

		// Trim data checkbox
		btnTrimData = new Button(fieldTypeComposite, SWT.CENTER | SWT.CHECK);
		// Each checkbox writes TRUE or FALSE under its own key on every click, and loads as ticked
		// only for the exact value TRUE.
		btnTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
		btnTrimData.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				saveTrimDataSelection();
			}
		});
		// Encode data checkbox
		btnURLEncodeData = new Button(fieldTypeComposite, SWT.CENTER | SWT.CHECK);
		btnURLEncodeData.setText(LocalizedText.getLocalizedString("BTN_URLENCODE_DATA"));
		btnURLEncodeData.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				saveURLEncodeDataSelection();
			}
		});

		// Enable truncation reporting checkbox
		btnReportTruncation = new Button(fieldTypeComposite, SWT.CHECK);
		btnReportTruncation.setText(LocalizedText.getLocalizedString("BTN_REPORT_TRUNCATION_ERRORS"));
		btnReportTruncation.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				saveReportFieldTruncation();
			}
		});
		// Rounding for floats checkbox, disabled initially
		btnUseRoundingForFloats = new Button(fieldTypeComposite, SWT.CHECK);
		btnUseRoundingForFloats.setText(LocalizedText.getLocalizedString("BTN_ALLOW_ROUNDING_FOR_FLOAT"));
		btnUseRoundingForFloats.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				saveReportFieldTruncation();
			}
		});
		btnUseRoundingForFloats.setEnabled(false);
		
		// Ignore global substitutions checkbox
		btnIgnoreGlobalSub = new Button(fieldTypeComposite, SWT.CHECK);
		btnIgnoreGlobalSub.setText(LocalizedText.getLocalizedString("IGNORE_GLOBAL_SUB"));
		btnIgnoreGlobalSub.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				saveIgnoreGlobalSub();
			}
		});

		// Display the advanced options dialog
		btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);
		// The button text is worked out from the field map through Utils, so it can differ between
		// variables; without a selection the plain localized label is used.
		if (lastSelectedVariableItem != null) {
			Variable varX = (Variable) lastSelectedVariableItem.getData();
			HashMap fieldMapX = varX.getFieldMap();
			btnAdvancedProperties.setText(Utils.setAdvancedPropertiesButtonText(fieldMapX));
		} else {
			btnAdvancedProperties.setText(LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES"));
		}
		btnAdvancedProperties.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Checked again when clicked, because the selection may have been cleared after
				// the panel was built.
				if (lastSelectedVariableItem != null) {
					Variable var = (Variable) lastSelectedVariableItem.getData();
					new AdvancedPropertiesDialog(AdvancedPropertiesDialog.VARIABLE, var,btnAdvancedProperties);
				}
			}
		});
		

		// Attach controls
		FormData data;

		// Data Source
		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
		lblDataSource.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0, 7);
		data.left = new FormAttachment(-17, 145);
		data.right = new FormAttachment(100, -10);
		lblDataSourceSeparator.setLayoutData(data);	
		
		// Formatting options
		data = new FormData();
		// Attached to the data source composite, whose height depends on the mapping, so the
		// formatting section moves with it.
		data.top = new FormAttachment(inboundDataComposite, 1);
		data.left = new FormAttachment(0, 10);
		lblFormateOptions.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(inboundDataComposite, 7);
		data.left = new FormAttachment(lblFormateOptions, 1);
		data.right = new FormAttachment(100, -8);
		lblFormatOptionsSeparator.setLayoutData(data);	
		// Convert case
		data = new FormData();
		data.top = new FormAttachment(lblFormateOptions, 7);
		data.left = new FormAttachment(0, 10);
		lblConvertCase.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblFormateOptions, 7);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		cmbConvertCase.setLayoutData(data);
		// Padding direction
		data = new FormData();
		data.top = new FormAttachment(lblConvertCase, 8);
		data.left = new FormAttachment(0, 10);
		lblPadDir.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblConvertCase, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		cmbPadDir.setLayoutData(data);
		// Fill char
			data = new FormData();
			data.top = new FormAttachment(lblPadDir, 8);
			data.left = new FormAttachment(0, 10);
			lblFillChar.setLayoutData(data);
			data = new FormData();
			data.top = new FormAttachment(lblPadDir, 8);
			data.left = new FormAttachment(0, 145);
			data.right = new FormAttachment(100, -10);
			cmbFillChar.setLayoutData(data);
		// Length
			data = new FormData();
			data.top = new FormAttachment(lblFillChar, 8);
			data.left = new FormAttachment(0, 10);
			lblLength.setLayoutData(data);
			data = new FormData();
			data.top = new FormAttachment(lblFillChar, 8);
			data.left = new FormAttachment(0, 145);
			data.right = new FormAttachment(100, -10);
			txtLength.setLayoutData(data);
		// Trim data checkbox
			data = new FormData();
			// Placed 14 pixels below the length row, a larger gap than the 8 pixels between the
			// input rows, before the checkbox block.
			data.top = new FormAttachment(lblLength, 14);
			data.left = new FormAttachment(0, 10);
			btnTrimData.setLayoutData(data);
		
		// Encode data checkbox
			data = new FormData();
			data.top = new FormAttachment(btnTrimData, 2);
			data.left = new FormAttachment(0, 10);
			btnURLEncodeData.setLayoutData(data);
		// Truncation reporting checkbox
			data = new FormData();
			data.top = new FormAttachment(btnURLEncodeData, 2);
			data.left = new FormAttachment(0, 10);
			btnReportTruncation.setLayoutData(data);	
		// Rounding for floats checkbox
			data = new FormData();
			data.top = new FormAttachment(btnReportTruncation, 2);
			data.left = new FormAttachment(0, 10);
			btnUseRoundingForFloats.setLayoutData(data);
		// Ignore Global Substitutions checkbox
			data = new FormData();
			data.top = new FormAttachment(btnUseRoundingForFloats, 4);
			data.left = new FormAttachment(0, 10);
			btnIgnoreGlobalSub.setLayoutData(data);
		// Advanced properties
			data = new FormData();
			data.top = new FormAttachment(btnIgnoreGlobalSub, 8);
			data.left = new FormAttachment(0, 30);
			data.right = new FormAttachment(100, -30);
			btnAdvancedProperties.setLayoutData(data);
			
		// Show the composite in the view form

		fieldTypeViewForm.setContent(fieldTypeComposite);

		// Apply styles to composite and controls
		Utils.changeStyles(fieldTypeComposite);

		// Load selections
		loadConvertCaseSelection();
		loadPadDirSelection();
		loadFillCharSelection();
		// loadLengthSelection also saves, so a missing LENGTH is written as 0 as soon as this
		// panel opens.
		loadLengthSelection();
		loadTrimDataSelection();
		loadURLEncodeDataSelection();		
		// Of the field-type panels, only this one loads the truncation checkbox. It shows ticked
		// unless RPT_TRUNC_ERR is exactly FALSE.
		loadReportFieldTruncation();
		loadIgnoreGlobalSub();

		// Sets both patterns to empty strings in the map rather than removing them. The text
		// fields these methods check belong to earlier panels and are skipped when disposed.
		clearPreviousOutboundPatternSelection();
		clearPreviousInboundPatternSelection();
		
	}
    // Field type controls
    Label lblPattern;
    Label lblInboundDatePattern;
    Label lblOnError;
    Label lblDefVal;

    /** Defined as a member variable for use across routines */
    public Text txtPattern;
    public Text txtInboundDatePattern;

    public Text txtDefVal;

    public Button btnPattern;
    public Button btnInboundDatePattern;
    public Combo cmbOnError;

    /**
     * Builds the DATE panel: data source, an inbound date pattern row, the outbound pattern with
     * its builder dialog, padding, fill, length, on-error handling, default value and the
     * checkboxes.
     */
    private void createFieldTypeDateComposite() {
        //Disposing the previous content of the view form
        Composite oldComposite = ((Composite) fieldTypeViewForm.getContent());
        if (oldComposite != null && !oldComposite.isDisposed()) {
            oldComposite.dispose();
        }
        getType();

        //Creating the content of the view form
        fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
        fieldTypeComposite.setLayout(new FormLayout());

        //Data Source
        lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));


        lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSourceSeparator.setImage(ImageManager.imgLine);


        //label formate options
        lblFormateOptions = new Label(fieldTypeComposite, SWT.NONE);
        lblFormateOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));


        lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblFormatOptionsSeparator.setImage(ImageManager.imgLine);


        //inbound Date pattern|DateTime Pattern
        lblInboundDatePattern = new Label(fieldTypeComposite, SWT.NONE);
        lblInboundDatePattern.setText(LocalizedText.getLocalizedString("LBL_INBOUND_DATE_PATTERN"));
        // The inbound pattern row starts disabled. enableDisableInboundPattern, run from
        // createDataSourceComposite further down, enables it only when the mapping is not itself a
        // date source.
        lblInboundDatePattern.setEnabled(false);

        txtInboundDatePattern = new Text(fieldTypeComposite, SWT.BORDER);
        txtInboundDatePattern.setEnabled(false);
        txtInboundDatePattern.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                saveInboundPatternSelection();
            }
        });

        btnInboundDatePattern = new Button(fieldTypeComposite, SWT.PUSH);
        btnInboundDatePattern.setText("...");
        btnInboundDatePattern.setEnabled(false);
        btnInboundDatePattern.addListener(SWT.Selection, new Listener() {

            public void handleEvent(Event event) {

                if (lastSelectedVariableItem != null) {
                    Variable var = (Variable) lastSelectedVariableItem.getData();
                    HashMap fieldMap = var.getFieldMap();
                    // The dialog receives the inbound pattern field, the field map and a mode
                    // constant different from the one the outbound pattern button uses below.
                    new DatePatternBuilderDialog(txtInboundDatePattern, DatePatternBuilderDialog.OUTBOUND_VARIABLE_INBOUND_DATE_PATTERN, fieldMap);
                }
            }
        });

        //pattern
        lblPattern = new Label(fieldTypeComposite, SWT.NONE);
        lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));

        txtPattern = new Text(fieldTypeComposite, SWT.BORDER);

        txtPattern.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                saveOutboundPatternSelection();
            }
        });

        btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
        btnPattern.setText("...");
        btnPattern.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {

                if (lastSelectedVariableItem != null) {
                    Variable var = (Variable) lastSelectedVariableItem.getData();
                    HashMap fieldMap = var.getFieldMap();
                    new DatePatternBuilderDialog(txtPattern, DatePatternBuilderDialog.OUTBOUND_VARIABLE, fieldMap);
                }
            }
        });

        //padding direction
        lblPadDir = new Label(fieldTypeComposite, SWT.NONE);
        lblPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"));

        cmbPadDir = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
        // Unlike the alpha panel, LEFT is listed first here. The stored direction still replaces
        // the shown item as soon as loadPadDirSelection runs.
        cmbPadDir.setItems(new String[]{LocalizedText.getLocalizedString("LEFT"), LocalizedText.getLocalizedString("RIGHT")});
        cmbPadDir.setText(cmbPadDir.getItem(0));
        cmbPadDir.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                savePadDirSelection();
            }
        });

        //fill character
        lblFillChar = new Label(fieldTypeComposite, SWT.NONE);
        lblFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));

        cmbFillChar = new Combo(fieldTypeComposite, SWT.BORDER);
        // The NONE entry lets the user choose no fill character; saveFillCharSelection writes it
        // as an empty string.
        cmbFillChar.setItems(new String[]{LocalizedText.getLocalizedString("NONE"), LocalizedText.getLocalizedString("SPACE")});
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

        //length
        lblLength = new Label(fieldTypeComposite, SWT.NONE);
        lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));

        // This length field has no key filter or text limit, so a non-number reaches
        // saveLengthSelection and raises its error box.
        txtLength = new Text(fieldTypeComposite, SWT.BORDER);
        txtLength.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                saveLengthSelection();
            }
        });

        //onError
        lblOnError = new Label(fieldTypeComposite, SWT.NONE);
        lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));

        cmbOnError = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
        // Choosing the first entry disables the default value row and removes DEFAULT_VALUE; the
        // second entry enables the row.
        cmbOnError.setItems(new String[]{LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"), LocalizedText.getLocalizedString("LEAVE_BLANK")});
        cmbOnError.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                saveOnErrorSelection();
            }
        });

        //def. val.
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
            @Override
            public void handleEvent(Event event) {
                saveTrimDataSelection();
            }
        });

        btnURLEncodeData = new Button(fieldTypeComposite, SWT.CHECK | SWT.CENTER);
        btnURLEncodeData.setText(LocalizedText.getLocalizedString("BTN_URLENCODE_DATA"));
        btnURLEncodeData.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                saveURLEncodeDataSelection();
            }
        });

        btnReportTruncation = new Button(fieldTypeComposite, SWT.CHECK);
        btnReportTruncation.setText(LocalizedText.getLocalizedString("BTN_REPORT_TRUNCATION_ERRORS"));
        btnReportTruncation.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                saveReportFieldTruncation();
            }
        });
        // Disabled here, so the truncation setting cannot be changed from this panel.
        btnReportTruncation.setEnabled(false);

        btnUseRoundingForFloats = new Button(fieldTypeComposite, SWT.CHECK);
        btnUseRoundingForFloats.setText(LocalizedText.getLocalizedString("BTN_ALLOW_ROUNDING_FOR_FLOAT"));
        btnUseRoundingForFloats.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                saveReportFieldTruncation();
            }
        });
        btnUseRoundingForFloats.setEnabled(false);

        btnIgnoreGlobalSub = new Button(fieldTypeComposite, SWT.CHECK);
        btnIgnoreGlobalSub.setText(LocalizedText.getLocalizedString("IGNORE_GLOBAL_SUB"));
        btnIgnoreGlobalSub.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                saveIgnoreGlobalSub();
            }
        });


        btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);

        if (lastSelectedVariableItem != null) {
            Variable selectedVar = (Variable) lastSelectedVariableItem.getData();
            HashMap selectedFieldMap = selectedVar.getFieldMap();
            btnAdvancedProperties.setText(Utils.setAdvancedPropertiesButtonText(selectedFieldMap));
        } else
            btnAdvancedProperties.setText(LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES"));

        btnAdvancedProperties.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {

                if (lastSelectedVariableItem != null) {
                    Variable var = (Variable) lastSelectedVariableItem.getData();
                    new AdvancedPropertiesDialog(AdvancedPropertiesDialog.VARIABLE, var, btnAdvancedProperties);
                }
            }
        });


        // Created after the inbound date widgets so that enableDisableInboundPattern finds them
        // alive. Had it been created before them, that method's checks would find no live widgets
        // and leave the row disabled.
        DataSourceComposite inboundDataComposite = createDataSourceComposite(fieldTypeComposite, lblDataSource);

        // data source layout
        FormData data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 10);
        lblDataSource.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 7);
        data.left = new FormAttachment(-17, 145);
        data.right = new FormAttachment(100, -10);
        lblDataSourceSeparator.setLayoutData(data);

        //// label formate Options
        data = new FormData();
        data.top = new FormAttachment(inboundDataComposite, 4);
        data.left = new FormAttachment(0, 10);
        lblFormateOptions.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(inboundDataComposite, 11);
        data.left = new FormAttachment(lblFormateOptions, 1);
        data.right = new FormAttachment(100, -8);
        lblFormatOptionsSeparator.setLayoutData(data);

        //// labels layout
        data = new FormData();
        data.top = new FormAttachment(lblFormateOptions, 6);
        data.left = new FormAttachment(0, 10);
        lblInboundDatePattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFormateOptions, 6);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -40);
        txtInboundDatePattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFormateOptions, 6);
        data.left = new FormAttachment(txtInboundDatePattern, 1);
        data.right = new FormAttachment(100, -10);
        data.height = 20;
        btnInboundDatePattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInboundDatePattern, 8);
        data.left = new FormAttachment(0, 10);
        lblPattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInboundDatePattern, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -40);
        txtPattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInboundDatePattern, 8);
        data.left = new FormAttachment(txtPattern, 1);
        data.right = new FormAttachment(100, -10);
        data.height = 20;
        btnPattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPattern, 8);
        data.left = new FormAttachment(0, 10);
        lblPadDir.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPattern, 8);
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

        data = new FormData();
        data.top = new FormAttachment(lblLength, 8);
        data.left = new FormAttachment(0, 10);
        lblOnError.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblLength, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        cmbOnError.setLayoutData(data);

        data = new FormData();
        // A 20-pixel gap, wider than the usual 8, separates the default value row from the
        // on-error row.
        data.top = new FormAttachment(lblOnError, 20);
        data.left = new FormAttachment(0, 10);
        lblDefVal.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblOnError, 20);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        txtDefVal.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblDefVal, 12);
        data.left = new FormAttachment(0, 10);
        btnTrimData.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnTrimData, 4);
        data.left = new FormAttachment(0, 10);
        btnURLEncodeData.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnURLEncodeData, 4);
        data.left = new FormAttachment(0, 10);
        btnReportTruncation.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnReportTruncation, 4);
        data.left = new FormAttachment(0, 10);
        btnUseRoundingForFloats.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnUseRoundingForFloats, 4);
        data.left = new FormAttachment(0, 10);
        btnIgnoreGlobalSub.setLayoutData(data);

        data = new FormData();
        // Attached to the rounding checkbox with a 24-pixel gap, so it clears the
        // ignore-global-sub checkbox, which sits 4 pixels below that same checkbox.
        data.top = new FormAttachment(btnUseRoundingForFloats, 24);
        data.left = new FormAttachment(0, 30);
        data.right = new FormAttachment(100, -30);
        btnAdvancedProperties.setLayoutData(data);

        fieldTypeViewForm.setContent(fieldTypeComposite);

        Utils.changeStyles(fieldTypeComposite);

        // The inbound pattern is not loaded here. enableDisableInboundPattern already loaded it,
        // or replaced it with the mapped field's pattern, while the data source was being built.
        loadOutboundPatternSelection();
        loadPadDirSelection();
        loadFillCharSelection();
        loadLengthSelection();
        // loadOnErrorSelection runs before loadDefaultValue and saves the choice. When the choice
        // is keep-original, DEFAULT_VALUE is removed first, so the default value field stays
        // empty.
        loadOnErrorSelection();
        loadDefaultValue();
        loadTrimDataSelection();
        loadURLEncodeDataSelection();
        loadIgnoreGlobalSub();
    }

	/**
	 * Built only by the integer and constant panels, and only when an earlier action uses a date.
	 * The interval unit is stored under UNIT.
	 */
	public Combo cmbDateInterval;
	Label lblDateInterval;
	/**
	 * Created by the packed and float panels. The pattern builder dialogs receive it together with
	 * the pattern field and the rounding checkbox.
	 */
	public Text txtPrecision;

	// Builds and lays out the field-type panel for a variable, then loads its saved values
	private void createFieldTypeIntegerComposite() {

		// The integer panel has a pattern with a number builder but no precision or length row. It
		// adds a date interval row when an earlier action uses a date.
		Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
		if (oldComposite != null && !oldComposite.isDisposed())
			oldComposite.dispose();

		getType();

		fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
		fieldTypeComposite.setLayout(new FormLayout());

		lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
		lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));
		lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
		lblDataSourceSeparator.setImage(ImageManager.imgLine);

		DataSourceComposite inboundDataComposite = createDataSourceComposite(fieldTypeComposite, lblDataSource);
		lblFormateOptions = new Label(fieldTypeComposite, SWT.NONE);
		lblFormateOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));
		lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
		lblFormatOptionsSeparator.setImage(ImageManager.imgLine);

		lblPattern = new Label(fieldTypeComposite, SWT.NONE);
		lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));
		txtPattern = new Text(fieldTypeComposite, SWT.BORDER);

		txtPattern.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent event) {
				saveOutboundPatternSelection();
			}
		});

		btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
		btnPattern.setText("...");
		btnPattern.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (lastSelectedVariableItem != null) {
					Variable var = (Variable) lastSelectedVariableItem.getData();
					HashMap fieldMap = var.getFieldMap();
					// The dialog is given the pattern and precision fields, the rounding checkbox
					// and the field map.
					new NumberPatternBuilderDialog(new Control[] {txtPattern, txtPrecision, btnUseRoundingForFloats},
							5, fieldMap);
				}
			}
		});

		// precedingActionUsesDate was set by selectVariableAction before this panel was built, so
		// the row appears exactly for actions that follow a date action.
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
		cmbOnError.setItems(new String[] {LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"), LocalizedText.getLocalizedString("LEAVE_BLANK")});
		cmbOnError.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveOnErrorSelection();
			}
		});

		lblDefVal = new Label(fieldTypeComposite, SWT.NONE);
		lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));
		txtDefVal = new Text(fieldTypeComposite, SWT.BORDER);
		txtDefVal.addFocusListener(new FocusAdapter() {

			@Override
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

		btnURLEncodeData = new Button(fieldTypeComposite, SWT.CHECK | SWT.CENTER);
		btnURLEncodeData.setText(LocalizedText.getLocalizedString("BTN_URLENCODE_DATA"));
		btnURLEncodeData.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveURLEncodeDataSelection();
			}
		});

		btnReportTruncation = new Button(fieldTypeComposite, SWT.CHECK);
		btnReportTruncation.setText(LocalizedText.getLocalizedString("BTN_REPORT_TRUNCATION_ERRORS"));
		btnReportTruncation.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveReportFieldTruncation();
			}
		});
		btnReportTruncation.setEnabled(false);

		btnUseRoundingForFloats = new Button(fieldTypeComposite, SWT.CHECK);
		btnUseRoundingForFloats.setText(LocalizedText.getLocalizedString("BTN_ALLOW_ROUNDING_FOR_FLOAT"));
		btnUseRoundingForFloats.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveReportFieldTruncation();
			}
		});
		btnUseRoundingForFloats.setEnabled(false);

		btnIgnoreGlobalSub = new Button(fieldTypeComposite, SWT.CHECK);
		btnIgnoreGlobalSub.setText(LocalizedText.getLocalizedString("IGNORE_GLOBAL_SUB"));
		btnIgnoreGlobalSub.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveIgnoreGlobalSub();
			}
		});
		btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);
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

		// Layout
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
		lblDataSource.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0, 7);
		data.left = new FormAttachment(-17, 145);
		data.right = new FormAttachment(100, -10);
		lblDataSourceSeparator.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(inboundDataComposite, 4);
		data.left = new FormAttachment(0, 10);
		lblFormateOptions.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(inboundDataComposite, 11);
		data.left = new FormAttachment(lblFormateOptions, 1);
		data.right = new FormAttachment(100, -8);
		lblFormatOptionsSeparator.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblFormateOptions, 6);
		data.left = new FormAttachment(0, 10);
		lblPattern.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblFormateOptions, 6);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -40);
		txtPattern.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblFormateOptions, 6);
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
		// The on-error row hangs under the date interval row when that row exists, and otherwise
		// under the pattern row, so the rest of the panel moves up when the interval row is
		// absent.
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
		data.left = new FormAttachment(0, 10);
		btnTrimData.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnTrimData, 4);
		data.left = new FormAttachment(0, 10);
		btnURLEncodeData.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnURLEncodeData, 4);
		data.left = new FormAttachment(0, 10);
		btnReportTruncation.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnReportTruncation, 4);
		data.left = new FormAttachment(0, 10);
		btnUseRoundingForFloats.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnUseRoundingForFloats, 4);
		data.left = new FormAttachment(0, 10);
		btnIgnoreGlobalSub.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnUseRoundingForFloats, 24);
		data.left = new FormAttachment(0, 30);
		data.right = new FormAttachment(100, -30);
		btnAdvancedProperties.setLayoutData(data);

		fieldTypeViewForm.setContent(fieldTypeComposite);

		Utils.changeStyles(fieldTypeComposite);

		// loading user data
		loadOutboundPatternSelection();
		// Loaded only when the interval combo was built for this panel, using the same condition
		// as above.
		if (precedingActionUsesDate) {
			loadDateIntervalSelection();
		}
		loadOnErrorSelection();
		loadDefaultValue();
		loadTrimDataSelection();
		loadURLEncodeDataSelection();

		loadIgnoreGlobalSub();
	}
	Label lblPrecision;
	Label lblBitPosition;
	Label lblBitValue;
	public Button btnIsSigned;
	public Combo cmbBitPosition;
	public Combo cmbBitValue;

	/**
	 * Builds the panel shared by PACKED_INT and ZONED_INT: a decimal-point precision stored under
	 * PATTERN, a signed checkbox, precision, on-error handling, default value and the checkboxes.
	 */
	private void createFieldTypePackedIntComposite() {
		Composite oldComposite = (Composite) (fieldTypeViewForm.getContent());
		if (oldComposite != null) {
			if (!oldComposite.isDisposed())
				oldComposite.dispose();
		}

		// TODO check if this is correct/necessary
		getType();

		fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);

		// Set form layout
		fieldTypeComposite.setLayout(new FormLayout());
		
		//Label for Data Source
		lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
		lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));

		//Horizontal line to separate Data Source label
		lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);

		//DataSourceComposite for inbound connection
		DataSourceComposite inboundDataComposite = createDataSourceComposite(
				fieldTypeComposite, lblDataSource);
		
		//Label for Formate Options
		lblFormateOptions = new Label(fieldTypeComposite, SWT.NONE);
		lblFormateOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));

		//Horizontal line to separate Formate Options label
		lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
		lblFormatOptionsSeparator.setImage(ImageManager.imgLine);
		
		// Label pattern
		lblPattern = new Label(fieldTypeComposite, SWT.NONE);
		// The label reads as decimal-point precision, but the text field below saves under PATTERN
		// through saveOutboundPatternSelection.
		lblPattern.setText(LocalizedText.getLocalizedString("LBL_DECIMAL_POINT_PRECISION"));
		
		// Text pattern
		txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
		txtPattern.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent event) {
				saveOutboundPatternSelection();
			}
		});
		
		// Button signed
		btnIsSigned = new Button(fieldTypeComposite, SWT.CHECK);
		// Stored inverted: ticking stores UNSIGNED as FALSE, and clearing it stores TRUE.
		btnIsSigned.setText(LocalizedText.getLocalizedString("LBL_SIGNED"));
		btnIsSigned.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				saveSignedSelection();
			}
		});
		
		// Label precision
		lblPrecision = new Label(fieldTypeComposite, SWT.NONE);
		lblPrecision.setText(LocalizedText.getLocalizedString("LBL_PRECISION"));
		
		// Text Field precision
		txtPrecision = new Text(fieldTypeComposite, SWT.BORDER);
		// At most nine characters, with typing filtered through Utils.checkInteger, the same
		// limits as the alpha length field.
		txtPrecision.setTextLimit(9);
		txtPrecision.addKeyListener(new KeyAdapter() {

			/*
			 * only integer input is accepted
			 */
			public void keyPressed(KeyEvent evt) {
				Utils.checkInteger(evt);
			}

		});
		txtPrecision.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent event) {
				savePrecisionSelection();
			}
		});

		// Label on Error
		lblOnError = new Label(fieldTypeComposite, SWT.NONE);
		lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));
		
		// Combo on Error
		cmbOnError = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
		cmbOnError.setItems(new String[] {LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"),
				LocalizedText.getLocalizedString("LEAVE_BLANK")});
		cmbOnError.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				saveOnErrorSelection();
			}
		});
		
		// Label default value
		lblDefVal = new Label(fieldTypeComposite, SWT.NONE);
		lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));
		
		// Text field default value
		txtDefVal = new Text(fieldTypeComposite, SWT.BORDER);
		txtDefVal.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				saveDefaultValueSelection();

			}
		});

		// Button Trim Data
		btnTrimData = new Button(fieldTypeComposite, SWT.CHECK | SWT.CENTER);
		btnTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
		btnTrimData.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				saveTrimDataSelection();
			}

		});
		
		// Button URLENcode data
		btnURLEncodeData = new Button(fieldTypeComposite, SWT.CHECK | SWT.CENTER);
		btnURLEncodeData.setText(LocalizedText
				.getLocalizedString("BTN_URLENCODE_DATA"));
		btnURLEncodeData.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				saveURLEncodeDataSelection();
			}

		});
		
		btnReportTruncation = new Button(fieldTypeComposite, SWT.CHECK);
		btnReportTruncation.setText(LocalizedText
				.getLocalizedString("BTN_REPORT_TRUNCATION_ERRORS"));
		btnReportTruncation.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				saveReportFieldTruncation();
			}

		});
		btnReportTruncation.setEnabled(false);
		
		btnUseRoundingForFloats = new Button(fieldTypeComposite, SWT.CHECK);
		btnUseRoundingForFloats.setText(LocalizedText
				.getLocalizedString("BTN_ALLOW_ROUNDING_FOR_FLOAT"));
		btnUseRoundingForFloats.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				saveReportFieldTruncation();
			}

		});
		btnUseRoundingForFloats.setEnabled(false);
		
		//ignoreGlobalSub
		btnIgnoreGlobalSub = new Button(fieldTypeComposite, SWT.CHECK);
		btnIgnoreGlobalSub.setText(LocalizedText.getLocalizedString("IGNORE_GLOBAL_SUB"));
		btnIgnoreGlobalSub.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				saveIgnoreGlobalSub();
			}
		});

		// Button Advanced Properties

		btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);

		if (lastSelectedVariableItem != null) {
			Variable variable = (Variable) lastSelectedVariableItem.getData();
			HashMap fieldMap = variable.getFieldMap();
			//set button text
			btnAdvancedProperties.setText(Utils
					.setAdvancedPropertiesButtonText(fieldMap));

		} else {
			btnAdvancedProperties.setText(LocalizedText
					.getLocalizedString("BTN_ADV_PROPERTIES"));
		}
		btnAdvancedProperties.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event e) {
				if(lastSelectedVariableItem != null){
					//get the variable
					Variable variable = (Variable) lastSelectedVariableItem.getData();
					//create a new Advanced Properties Dialog
					new AdvancedPropertiesDialog(AdvancedPropertiesDialog.VARIABLE, variable, btnAdvancedProperties);
				}
			}
		});

		// Define layout data resp. positions of the elements within the
		// composite
		// LBL datasource
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
		lblDataSource.setLayoutData(data);
		
		
		// Horizontal Line under Data Source
		data = new FormData();
		data.top = new FormAttachment(0, 7);
		data.left = new FormAttachment(-17, 145);
		data.right = new FormAttachment(100, -10);
		lblDataSourceSeparator.setLayoutData(data);
		

				
		// LBL Format Options
		data = new FormData();
		data.top = new FormAttachment(inboundDataComposite, 4);
		data.left = new FormAttachment(0, 10);
		lblFormateOptions.setLayoutData(data);
		
		// Horizontal line to separate Formate Options label
		data = new FormData();
		data.top = new FormAttachment(inboundDataComposite, 11);
		data.left = new FormAttachment(lblFormateOptions, 1);
		data.right = new FormAttachment(100, -8);
		lblFormatOptionsSeparator.setLayoutData(data);

		
		// LBL Pattern
		data = new FormData();
		data.top = new FormAttachment(lblFormateOptions, 6);
		data.left = new FormAttachment(0, 10);
		lblPattern.setLayoutData(data);

		// TXT pattern
		data = new FormData();
		data.top = new FormAttachment(lblFormateOptions, 6);
		data.left = new FormAttachment(0, 145);
		// The pattern field stops 100 pixels short of the right edge to leave room for the signed
		// checkbox, which spans from 80 to 10 pixels short of it.
		data.right = new FormAttachment(100, -100);
		txtPattern.setLayoutData(data);
		
		//Button signed
		data = new FormData();
		data.top = new FormAttachment(lblFormateOptions, 6);
		data.left = new FormAttachment(100, -80);
		data.right = new FormAttachment(100, -10);
		btnIsSigned.setLayoutData(data);
		
		// LBL Precision
		data = new FormData();
		data.top = new FormAttachment(lblPattern, 8);
		data.left = new FormAttachment(0, 10);
		lblPrecision.setLayoutData(data);

		// TXT precision
		data = new FormData();
		data.top = new FormAttachment(lblPattern, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		txtPrecision.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblPrecision, 8);
		data.left = new FormAttachment(0, 10);
		lblOnError.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblPrecision, 8);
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
		data.left = new FormAttachment(0, 10);
		btnTrimData.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnTrimData, 4);
		data.left = new FormAttachment(0, 10);
		btnURLEncodeData.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnURLEncodeData, 4);
		data.left = new FormAttachment(0, 10);
		btnReportTruncation.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnReportTruncation, 4);
		data.left = new FormAttachment(0, 10);
		btnUseRoundingForFloats.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnUseRoundingForFloats, 4);
		data.left = new FormAttachment(0, 10);
		btnIgnoreGlobalSub.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnUseRoundingForFloats, 24);
		data.left = new FormAttachment(0, 30);
		data.right = new FormAttachment(100, -30);
		btnAdvancedProperties.setLayoutData(data);

		// Set the new composite
		fieldTypeViewForm.setContent(fieldTypeComposite);
				
		// Apply the common styles
		Utils.changeStyles(fieldTypeComposite);
		
		//Load the stored values
		loadOutboundPatternSelection();
		loadPrecisionSelection();
		// A missing UNSIGNED key shows as signed, because only the exact value TRUE clears the
		// checkbox.
		loadSignedSelection();
		loadOnErrorSelection();
		loadDefaultValue();
		loadTrimDataSelection();
		loadURLEncodeDataSelection();
		loadIgnoreGlobalSub();
	}

	/**
	 * Builds the BIT_FLAG panel: just a bit position from 1 to 8 and a bit value of 0 or 1, with
	 * no data source or formatting options. Opening it stores defaults for both, and it blanks
	 * both patterns as the alpha panel does.
	 */
	private void createFieldTypeBitFlagComposite() {

		Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
		if (oldComposite != null) {
			if (!oldComposite.isDisposed())
				oldComposite.dispose();
		}
		fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);

		// Set form layout
		fieldTypeComposite.setLayout(new FormLayout());

		// Label bit position
		lblBitPosition = new Label(fieldTypeComposite, SWT.NONE);
		lblBitPosition.setText(LocalizedText.getLocalizedString("LBL_BIT_POSITION"));
		
		// Combo bit position
		cmbBitPosition = new Combo(fieldTypeComposite, SWT.READ_ONLY
				| SWT.BORDER);
		// The position choices are the strings 1 through 8, saved under BIT_POSITION.
		// saveFieldTypeSelection removes that key when the type changes away from this one.
		cmbBitPosition
				.setItems(new String[] { "1", "2", "3", "4", "5", "6", "7", "8" });
		cmbBitPosition.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				saveBitPositionSelection();
			}
		});

		// Label bit value
		lblBitValue = new Label(fieldTypeComposite, SWT.NONE);
		lblBitValue.setText(LocalizedText.getLocalizedString("LBL_BIT_VALUE"));
		
		// Combo bit value
		cmbBitValue = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
		// The bit value is saved under VALUE, the same key constants use. removeMapping clears it
		// whenever a new data source mapping is saved for the Variable.
		cmbBitValue.setItems(new String[] { "0", "1" });
		cmbBitValue.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				saveBitValueSelection();
			}
		});

		// Define layout data resp. positions of the elements within the
		// composite

		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
		lblBitPosition.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		cmbBitPosition.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblBitPosition, 8);
		data.left = new FormAttachment(0, 10);
		lblBitValue.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblBitPosition, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		cmbBitValue.setLayoutData(data);

		// Set the new composite
		fieldTypeViewForm.setContent(fieldTypeComposite);
		
		// Apply the common styles
		Utils.changeStyles(fieldTypeComposite);

		// Both loads write back what the combos show, so a new bit flag gets BIT_POSITION 1 and
		// VALUE 0 stored at once.
		loadBitPositionSelection();
		loadBitValueSelection();
		//Clear all previous Selections
		clearPreviousOutboundPatternSelection();
		clearPreviousInboundPatternSelection();

	}
    /**
     * The outbound tree item for the whole collection, read from DataProvider in the constructor.
     * This screen renames it and changes its icon, and the constant dialog receives it.
     */
    TreeItem selectedTreeItem;

    /** Field type labels */
    Label lblConstantValue, lblConstantRepeat;

    /** Field type text areas */
    public Text txtConstantRepeat;

    /** Field type buttons */
    public Button btnConstantValue;

    /**
     * Built by the constant panel. Its text is the localized constant, which is turned into the
     * constant's value when saved.
     */
    private CustomCombo1 cmbConstantValue;

    /**
     * Create base composite for the "FLOAT" field type,
     * with all the options related to that field type
     */
    private void createFieldTypeFloatComposite() {
        // Compared with the integer panel, the float panel adds a precision row, enables the
        // rounding checkbox that saves ROUND, and builds no ignore-global-sub checkbox.
        Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
        if (oldComposite != null && !oldComposite.isDisposed()) {
            oldComposite.dispose();
        }

        getType();

        fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
        fieldTypeComposite.setLayout(new FormLayout());

        lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE")); //$NON-NLS-1$

        lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSourceSeparator.setImage(ImageManager.imgLine);

        DataSourceComposite inboundDataComposite = createDataSourceComposite(fieldTypeComposite, lblDataSource);

        lblFormateOptions = new Label(fieldTypeComposite, SWT.NONE);
        lblFormateOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS")); //$NON-NLS-1$

        lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblFormatOptionsSeparator.setImage(ImageManager.imgLine);

        lblPattern = new Label(fieldTypeComposite, SWT.NONE);
        lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN")); //$NON-NLS-1$

        txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
        txtPattern.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                saveOutboundPatternSelection();
            }
        });

        btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
        btnPattern.setText("..."); //$NON-NLS-1$
        btnPattern.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                if (VariableCollectionScreen.this.lastSelectedVariableItem != null) {
                    Variable var = (Variable) lastSelectedVariableItem.getData();
                    HashMap fieldMap = var.getFieldMap();
                    new NumberPatternBuilderDialog(
                            new Control[] { txtPattern, txtPrecision, btnUseRoundingForFloats },
                            NumberPatternBuilderDialog.OUTBOUND_VARIABLE, fieldMap);
                }
            }
        });

        lblPrecision = new Label(fieldTypeComposite, SWT.NONE);
        lblPrecision.setText(LocalizedText.getLocalizedString("LBL_PRECISION")); //$NON-NLS-1$

        txtPrecision = new Text(fieldTypeComposite, SWT.BORDER);
        // Precision here has no key filter or limit, and is saved as typed on focus loss.
        txtPrecision.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                savePrecisionSelection();
            }
        });

        lblOnError = new Label(fieldTypeComposite, SWT.NONE);
        lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR")); //$NON-NLS-1$

        cmbOnError = new Combo(fieldTypeComposite, SWT.BORDER |
                SWT.READ_ONLY);
        cmbOnError.setItems(new String[] {
            LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"), //$NON-NLS-1$
            LocalizedText.getLocalizedString("LEAVE_BLANK") //$NON-NLS-1$
        });
        cmbOnError.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                saveOnErrorSelection();
            }
        });

        lblDefVal = new Label(fieldTypeComposite, SWT.NONE);
        lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE")); //$NON-NLS-1$

        txtDefVal = new Text(fieldTypeComposite, SWT.BORDER);
        txtDefVal.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                saveDefaultValueSelection();
            }
        });

        btnTrimData = new Button(fieldTypeComposite, SWT.CHECK | SWT.CENTER);
        btnTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA")); //$NON-NLS-1$
        btnTrimData.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                saveTrimDataSelection();
            }
        });

        btnURLEncodeData = new Button(fieldTypeComposite, SWT.CHECK | SWT.CENTER);
        btnURLEncodeData.setText(LocalizedText.getLocalizedString("BTN_URLENCODE_DATA")); //$NON-NLS-1$
        btnURLEncodeData.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                saveURLEncodeDataSelection();
            }
        });

        btnReportTruncation = new Button(fieldTypeComposite, SWT.CHECK);
        btnReportTruncation.setText(LocalizedText.getLocalizedString("BTN_REPORT_TRUNCATION_ERRORS")); //$NON-NLS-1$
        btnReportTruncation.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                saveReportFieldTruncation();
            }
        });
        btnReportTruncation.setEnabled(false);

        btnUseRoundingForFloats = new Button(fieldTypeComposite, SWT.CHECK);
        btnUseRoundingForFloats.setText(LocalizedText
                .getLocalizedString("BTN_ALLOW_ROUNDING_FOR_FLOAT"));
        // In this panel the rounding checkbox stays enabled, and its listener saves under ROUND.
        btnUseRoundingForFloats.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                saveUseRoundingForFloatsSelection();
            }
        });

        btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);

        if(lastSelectedVariableItem != null) {
            Variable selectedVariable = (Variable) lastSelectedVariableItem.getData();
            HashMap selectedFieldMap = selectedVariable.getFieldMap();
            btnAdvancedProperties.setText(Utils.setAdvancedPropertiesButtonText(selectedFieldMap));
        }
        else {
            btnAdvancedProperties.setText(LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES")); //$NON-NLS-1$
        }

        btnAdvancedProperties.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                if (VariableCollectionScreen.this.lastSelectedVariableItem != null) {
                    Variable var = (Variable) lastSelectedVariableItem.getData();
                    new AdvancedPropertiesDialog(
                            AdvancedPropertiesDialog.VARIABLE, var, btnAdvancedProperties);
                }
            }
        });

        FormData data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 10);
        lblDataSource.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 7);
        data.left = new FormAttachment(-17, 145);
        data.right = new FormAttachment(100, -10);
        lblDataSourceSeparator.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(inboundDataComposite, 4);
        data.left = new FormAttachment(0, 10);
        lblFormateOptions.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(inboundDataComposite, 11);
        data.left = new FormAttachment(lblFormateOptions, 1);
        data.right = new FormAttachment(100, -8);
        lblFormatOptionsSeparator.setLayoutData(data);

        data = new FormData();
        data.top =  new FormAttachment(lblFormateOptions, 8);
        data.left = new FormAttachment(0, 10);
        lblPattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFormateOptions, 6);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -40);
        txtPattern.setLayoutData(data);

        data = new FormData();
        data.top =  new FormAttachment(lblFormateOptions, 6);
        data.left = new FormAttachment(txtPattern, 1);
        data.right = new FormAttachment(100, -10);
        data.height = 20;
        btnPattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPattern, 8);
        data.left = new FormAttachment(0, 10);
        lblPrecision.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPattern, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        txtPrecision.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPrecision, 8);
        data.left = new FormAttachment(0, 10);
        lblOnError.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPrecision, 8);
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
        data.left = new FormAttachment(0, 10);
        btnTrimData.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnTrimData, 4);
        data.left = new FormAttachment(0, 10);
        btnURLEncodeData.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnURLEncodeData, 4);
        data.left = new FormAttachment(0, 10);
        btnReportTruncation.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnReportTruncation, 4);
        data.left = new FormAttachment(0, 10);
        btnUseRoundingForFloats.setLayoutData(data);

        data = new FormData();
        // With no ignore-global-sub checkbox in this panel, the button is attached 8 pixels under
        // the rounding checkbox.
        data.top = new FormAttachment(btnUseRoundingForFloats, 8);
        data.left = new FormAttachment(0, 30);
        data.right = new FormAttachment(100, -30);
        btnAdvancedProperties.setLayoutData(data);

        fieldTypeViewForm.setContent(fieldTypeComposite);
        Utils.changeStyles(fieldTypeComposite);

        // Load the options
        loadOutboundPatternSelection();
        loadPrecisionSelection();
        loadOnErrorSelection();
        loadDefaultValue();
        loadTrimDataSelection();
        loadURLEncodeDataSelection();
        loadUseRoundingForFloatsSelection();
        // This panel has no ignore-global-sub checkbox, so loadIgnoreGlobalSub finds no live
        // widget and does nothing.
        loadIgnoreGlobalSub();
    }

    /**
     * Create base composite for DataType "CONSTANT" with all the Options 
     * related to "CONSTANT" field type
     */
    private void createFieldTypeConstantComposite(){
        // The rows depend on what earlier actions use. With no numeric or date action before it, a
        // repeat count row follows the value; after a date action a date interval row follows
        // instead; after a numeric but no date action, only the value row remains.
        Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
        if (oldComposite != null && !oldComposite.isDisposed()) {
            oldComposite.dispose();
        }
        fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
        fieldTypeComposite.setLayout(new FormLayout());

        lblConstantValue = new Label(fieldTypeComposite, SWT.NONE);
        lblConstantValue.setText(LocalizedText.getLocalizedString("LBL_CONST_VAL")); //$NON-NLS-1$

        cmbConstantValue = new CustomCombo1(fieldTypeComposite, SWT.BORDER);
        // The items are the localized constant types. The choice is saved on selection and again
        // on focus loss.
        cmbConstantValue.setItems(Constant.getLocalizedConstantTypes());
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
        // Opens ConstantValueDialog with the collection's tree item, the field map and the value,
        // repeat and length fields, then refreshes the selected row's text right after the dialog
        // call returns.
        btnConstantValue.setText("abc"); //$NON-NLS-1$
        btnConstantValue.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                if (lastSelectedVariableItem == null) return;	
                Variable var = (Variable) lastSelectedVariableItem.getData();
                HashMap fieldMap = var.getFieldMap();
                new ConstantValueDialog(selectedTreeItem, fieldMap, cmbConstantValue,
                        txtConstantRepeat, txtLength, ConstantValueDialog.VARIABLE);

                DataProvider.refreshVariableActionDisplayStr(lastSelectedVariableItem);
            }
        });

        if (!precedingActionUsesNumerics && !precedingActionUsesDate) {
            lblConstantRepeat = new Label(fieldTypeComposite, SWT.NONE);
            lblConstantRepeat.setText(LocalizedText.getLocalizedString("LBL_REPEAT_#_TIMES")); //$NON-NLS-1$

            txtConstantRepeat = new Text(fieldTypeComposite, SWT.BORDER);
            txtConstantRepeat.setTextLimit(9);

            // Typing is filtered through Utils.checkInteger, with at most nine characters. An
            // empty field still reaches saveConstantRepeatSelection, which then falls back to 1.
            txtConstantRepeat.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent evt) {
                    Utils.checkInteger(evt);
                }
            });

            txtConstantRepeat.addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent event) {
                    if (txtConstantRepeat != null) {
                        // Trimmed first so that surrounding spaces do not make the count fail to
                        // parse.
                        txtConstantRepeat.setText(txtConstantRepeat.getText().trim());
                    }

                    saveConstantRepeatSelection();
                }
            });
        }

        if (precedingActionUsesDate) {
            lblDateInterval = new Label(fieldTypeComposite, SWT.NONE);
            lblDateInterval.setText(LocalizedText.getLocalizedString("LBL_DATE_INTERVAL")); //$NON-NLS-1$

            cmbDateInterval = new Combo(fieldTypeComposite, SWT.BORDER |
                    SWT.READ_ONLY);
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
        data.top =  new FormAttachment(0, 0);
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
            // Inside this branch the date flag is true, so both date interval widgets always
            // attach under the constant value row.
            data.top = new FormAttachment(
                    (precedingActionUsesNumerics || precedingActionUsesDate) ?
                            lblConstantValue :
                            lblConstantRepeat, 8);
            data.left = new FormAttachment(0, 10);
            lblDateInterval.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(
                    (precedingActionUsesNumerics || precedingActionUsesDate) ?
                            lblConstantValue :
                            lblConstantRepeat, 8);
            data.left = new FormAttachment(0, 145);
            data.right = new FormAttachment(100, -10);
            cmbDateInterval.setLayoutData(data);
        }

        fieldTypeViewForm.setContent(fieldTypeComposite);
        Utils.changeStyles(fieldTypeComposite);

        // Load the options
        loadConstantValueSelection();
        // The repeat and interval loads run only when their widgets were built above, under the
        // same conditions.
        if (!precedingActionUsesNumerics && !precedingActionUsesDate) loadConstantRepeatSelection();
        if (precedingActionUsesDate) loadDateIntervalSelection();

        // A constant has no patterns, so both are blanked in the map.
        clearPreviousOutboundPatternSelection();
        clearPreviousInboundPatternSelection();
    }

    /**
     * Save actions
     */
    private void saveConvertCaseSelection() {
        // getGUIKey turns the shown word back into its key. The no-conversion key removes
        // CONVERT_CASE, so a missing key and DO_NOT_CONVERT mean the same.
        try {
            if (lastSelectedVariableItem == null) return;
            Variable var = (Variable) lastSelectedVariableItem.getData();
            HashMap fieldMap = var.getFieldMap();

            String convertCase = LocalizedText.getGUIKey(cmbConvertCase.getText());
            if (convertCase.equals("DO_NOT_CONVERT")) { //$NON-NLS-1$
                fieldMap.remove("CONVERT_CASE"); //$NON-NLS-1$
            }
            else {
                fieldMap.put("CONVERT_CASE", convertCase); //$NON-NLS-1$
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Nothing is stored here: a missing key only makes the combo show its first, no-conversion
     * item.
     */
    private void loadConvertCaseSelection() {
        if (lastSelectedVariableItem == null) return;
        Variable var = (Variable) lastSelectedVariableItem.getData();
        HashMap fieldMap = var.getFieldMap();
        String casing = (String) fieldMap.get("CONVERT_CASE"); //$NON-NLS-1$

        if (casing != null) {
            cmbConvertCase.setText(LocalizedText.getLocalizedString(casing));
        }
        else {
            // If there was no previous setting, use index 0
            cmbConvertCase.setText(cmbConvertCase.getItem(0));
        }
    }

    /**
     * Stored as typed, on focus loss. enableDisableInboundPattern and
     * clearPreviousInboundPatternSelection can overwrite it.
     */
    private void saveInboundPatternSelection() {
        if (lastSelectedVariableItem == null) return;
        Variable var = (Variable) lastSelectedVariableItem.getData();
        HashMap fieldMap = var.getFieldMap();

        fieldMap.put("INBOUND_PATTERN", txtInboundDatePattern.getText()); //$NON-NLS-1$
    }


	/**
	 * Holds the variable, delimiter or session item that goes with the FILL, VARIABLE and
	 * SESSION_DATA indexes. Its text is saved unchanged through setSetIndexType.
	 */
	public Combo cmbIndexType;
	Label lblVaribleName;

	public Button btnQuoteData;
	public Button btnSessionData;
	public Button btnFillData;

	/**
	 * Saves the index choice on the Variable itself, not in the field map. The combo is editable:
	 * known entries are turned back into their key, and text that matches no entry is stored as
	 * typed.
	 */
	private void saveIndexSlection() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();

		// For example, picking a listed index stores its key, while typing text that no entry
		// shows stores that text unchanged.
		String keyValue = VariableList.getKeyLocalizedToVariableIndex(cmbIndex.getText());
		if (keyValue != null)
			var.setSetIndex(keyValue);
		else
			var.setSetIndex(cmbIndex.getText());

		// Shows or hides the index-type row for the new index at once.
		setVisibilityOfIndexTypeCombo();
	}

	private void saveIndexTypeSlection() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		var.setSetIndexType(cmbIndexType.getText());
	}

	/**
	 * Picks the detail row for the index. FILL shows the delimiter row with its dialog button,
	 * SESSION_DATA the session item row with its wizard button, and VARIABLE the variable name row
	 * with that button shown but disabled; any other index hides the row. The combo's choices are
	 * reloaded from OutboundController on every call.
	 */
	private void setVisibilityOfIndexTypeCombo() {
		String indexType = cmbIndex.getText();

		// Compares against localized words, so it follows the combo's shown text rather than the
		// stored key.
		if (!indexType.equals(LocalizedText.getLocalizedString("FILL")) && !indexType.equals(LocalizedText.getLocalizedString("VARIABLE"))
				&& !indexType.equals(LocalizedText.getLocalizedString("SESSION_DATA"))) {
			lblVaribleName.setVisible(false);
			cmbIndexType.setVisible(false);
			btnSessionData.setVisible(false);
			btnFillData.setVisible(false);
		}

		else {
			lblVaribleName.setVisible(true);
			cmbIndexType.setVisible(true);
			// Session items come from OutboundController under SESSION_DATA, delimiters under
			// DELIMITER and variables under VARIABLE.
			if (indexType.equals(LocalizedText.getLocalizedString("SESSION_DATA"))) {
				lblVaribleName.setText(LocalizedText.getLocalizedString("LBL_SESSION_DATA_ITEM") + "    ");
				cmbIndexType.setItems(OutboundController.getMapNameComboValues("SESSION_DATA"));
				btnSessionData.setVisible(true);
				btnSessionData.setEnabled(true);
				btnFillData.setVisible(false);
			} else if (indexType.equals(LocalizedText.getLocalizedString("FILL"))) {
				lblVaribleName.setText(LocalizedText.getLocalizedString("LBL_FILL_DELIM") + "    ");
				btnFillData.setVisible(true);
				btnFillData.setEnabled(true);
				btnSessionData.setVisible(false);
				cmbIndexType.setItems(OutboundController.getMapNameComboValues("DELIMITER"));
			} else {
				lblVaribleName.setText(LocalizedText.getLocalizedString("LBL_VAR_NAME") + "    ");
				cmbIndexType.setItems(OutboundController.getMapNameComboValues("VARIABLE"));
				btnSessionData.setVisible(true);
				btnSessionData.setEnabled(false);
				btnFillData.setVisible(false);
			}
		}
	}

	/**
	 * Shows the stored inbound pattern, or an empty field when none is stored.
	 */
	private void loadInboundPatternSelection() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		txtInboundDatePattern.setText((fieldMap.get("INBOUND_PATTERN") != null) ? (String) fieldMap.get("INBOUND_PATTERN") : "");
	}

	/**
	 * Stores the text as typed under PATTERN. The alpha, bit flag and constant panels blank this
	 * key instead.
	 */
	private void saveOutboundPatternSelection() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		fieldMap.put("PATTERN", txtPattern.getText());
	}

	private void loadOutboundPatternSelection() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		txtPattern.setText((fieldMap.get("PATTERN") != null) ? (String) fieldMap.get("PATTERN") : "");
	}

	/**
	 * Saves the chosen constant and recomputes LENGTH from it, dropping the record type and map
	 * name keys on every save. For example, a constant whose value is 4 characters long with a
	 * repeat of 3 stores LENGTH 12, and NONE removes VALUE and stores LENGTH 0.
	 */
	private void saveConstantValueSelection() {
		try {
			if (lastSelectedVariableItem == null)
				return;
			Variable var = (Variable) lastSelectedVariableItem.getData();
			HashMap fieldMap = var.getFieldMap();
			fieldMap.remove("RECORD_TYPE");
			fieldMap.remove("MAPNAME");

			String value = cmbConstantValue.getText();
			if (value.equals(LocalizedText.getLocalizedString("NONE"))) {
				fieldMap.remove("VALUE");
				value = "";
			} else {
				// The localized choice is converted to the constant's value, so the length below
				// counts the value, not the shown word.
				value = Constant.getConstantTypeFromLocalizedType(value);
				fieldMap.put("VALUE", value);
			}

			int length = value.length();
			// A non-numeric repeat count throws here after VALUE has already been updated. LENGTH
			// then keeps its old value, and the failure is only printed. Without a repeat field the
			// count is 1.
			int repeats = (txtConstantRepeat != null && !txtConstantRepeat.isDisposed())
					? Integer.parseInt(txtConstantRepeat.getText()) : 1;
			fieldMap.put("LENGTH", "" + (length * repeats));
		} catch (Throwable t) {
			t.printStackTrace();
		}
		// Outside the try, so the row text is refreshed even when the length step failed.
		DataProvider.refreshVariableActionDisplayStr(lastSelectedVariableItem);
	}

	/**
	 * A missing VALUE goes through the constant conversion as an empty string, and DataProvider
	 * then puts the result into the combo.
	 */
	private void loadConstantValueSelection() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		String value = ((fieldMap.get("VALUE") != null) ? (String) fieldMap.get("VALUE") : "");
		value = Constant.getLocalizedTypeFromConstantType(value);
		DataProvider.loadConstantValueSelection(cmbConstantValue, value);
	}

	/**
	 * Stores the key behind the shown word, for example ASC for the localized ascending entry.
	 */
	private void saveSortOrderSelection() {
		try {
			if (lastSelectedVariableItem == null)
				return;
			Variable var = (Variable) lastSelectedVariableItem.getData();
			HashMap fieldMap = var.getFieldMap();
			fieldMap.put("SORT_ORDER", LocalizedText.getGUIKey(cmbSortOrder.getText()));
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * A missing SORT_ORDER is stored as ASC before it is shown, so opening the panel fixes the
	 * default in the map.
	 */
	private void loadSortOrderSelection() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		String order = (String) fieldMap.get("SORT_ORDER");
		if (order == null) {
			fieldMap.put("SORT_ORDER", "ASC");
			order = "ASC";
		}
		cmbSortOrder.setText(LocalizedText.getLocalizedString(order));
	}

	private void saveIgnoreCaseSelection() {
		try {
			if (lastSelectedVariableItem == null)
				return;
			Variable var = (Variable) lastSelectedVariableItem.getData();
			HashMap fieldMap = var.getFieldMap();
			fieldMap.put("IGNORE_CASE", btnIgnoreCase.getSelection() ? "TRUE" : "FALSE");
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * A missing IGNORE_CASE is stored as FALSE, and only the exact value TRUE ticks the box.
	 */
	private void loadIgnoreCaseSelection() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		String casing = (String) fieldMap.get("IGNORE_CASE");
		if (casing == null) {
			fieldMap.put("IGNORE_CASE", "FALSE");
			casing = "FALSE";
		}
		btnIgnoreCase.setSelection("TRUE".equals(casing));
	}

	/**
	 * Stores the key behind the shown direction word.
	 */
	private void savePadDirSelection() {
		try {
			if (lastSelectedVariableItem == null)
				return;
			Variable var = (Variable) lastSelectedVariableItem.getData();
			HashMap fieldMap = var.getFieldMap();
			fieldMap.put("PADDIR", LocalizedText.getGUIKey(cmbPadDir.getText()));
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * A missing PADDIR is stored as RIGHT before being shown, so the alpha and date panels both
	 * default to right padding whatever their item order.
	 */
	private void loadPadDirSelection() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		String padDir = (String) fieldMap.get("PADDIR");
		if (padDir == null) {
			fieldMap.put("PADDIR", "RIGHT");
			padDir = "RIGHT";
		}
		cmbPadDir.setText(LocalizedText.getLocalizedString(padDir));
	}

	/**
	 * Uses the length of the converted constant, as saveConstantValueSelection does, so both
	 * store the same LENGTH value.
	 */
	private void saveConstantRepeatSelection() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		// LENGTH is the constant value's length (0 for NONE) times the repeat count, and REPEAT
		// keeps the count as typed.
		String value = cmbConstantValue.getText();
		int length = value.equals(LocalizedText.getLocalizedString("NONE")) ? 0
				: Constant.getConstantTypeFromLocalizedType(value).length();
		try {
			int repeats = Integer.parseInt(txtConstantRepeat.getText());
			fieldMap.put("LENGTH", "" + (length * repeats));
			fieldMap.put("REPEAT", txtConstantRepeat.getText());
		} catch (Throwable t) {
			// Any failure, such as empty or non-numeric text, resets the field to 1 and stores
			// LENGTH as the plain value length. For example, a 4-character constant with repeat
			// text x stores REPEAT 1 and LENGTH 4.
			txtConstantRepeat.setText("1");
			fieldMap.put("LENGTH", "" + (length * 1));
			fieldMap.put("REPEAT", txtConstantRepeat.getText());
		}
	}

	/**
	 * A missing REPEAT shows 1 without storing it.
	 */
	private void loadConstantRepeatSelection() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		txtConstantRepeat.setText((fieldMap.get("REPEAT") != null) ? (String) fieldMap.get("REPEAT") : "1");
	}

	private void saveFillCharSelection() {
		try {
			if (lastSelectedVariableItem == null)
				return;
			Variable var = (Variable) lastSelectedVariableItem.getData();
			HashMap fieldMap = var.getFieldMap();
			String fillChar = cmbFillChar.getText();
			// An empty combo removes FILLCHAR entirely, and the NONE entry stores no fill.
			if (fillChar.length() == 0) {
				fieldMap.remove("FILLCHAR");
			} else if (fillChar.equals(LocalizedText.getLocalizedString("NONE"))) {
				fieldMap.put("FILLCHAR", "");
			} else {
				// the combo shows the localized word for a space; store
				// the actual space character instead
				if (fillChar.equals(LocalizedText.getLocalizedString("SPACE"))) {
					fieldMap.put("FILLCHAR", " ");
				} else {
					fieldMap.put("FILLCHAR", fillChar);
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * A stored space shows as the localized word, an empty string as NONE, and anything else as
	 * itself. A missing key is shown as the space word and stored as a space.
	 */
	private void loadFillCharSelection() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		if (fieldMap.get("FILLCHAR") != null) {
			String fillChar = (String) fieldMap.get("FILLCHAR");
			// a space is shown as the localized word for it
			if (fillChar.equals(" "))
				cmbFillChar.setText(LocalizedText.getLocalizedString("SPACE"));
			else if (fillChar.length() == 0)
				cmbFillChar.setText(LocalizedText.getLocalizedString("NONE"));
			else
				cmbFillChar.setText(fillChar);
		} else {
			// default fill character is a space, shown as its localized word
			cmbFillChar.setText(LocalizedText.getLocalizedString("SPACE"));
			fieldMap.put("FILLCHAR", " ");
		}
	}

	/**
	 * Validates by parsing: only text that parses as an int is stored under LENGTH. Any failure
	 * leaves LENGTH unchanged and opens an error box on the shell kept in the session; empty text
	 * counts as a failure.
	 */
	private void saveLengthSelection() {
		try {
			if (lastSelectedVariableItem == null)
				return;
			Variable var = (Variable) lastSelectedVariableItem.getData();
			HashMap fieldMap = var.getFieldMap();
			// only a numeric length is stored
			Integer.parseInt(txtLength.getText());
			// The text itself is stored, not the parsed number, so 007 is kept as typed.
			fieldMap.put("LENGTH", txtLength.getText());
		} catch (Throwable t) {
			MessageBox box = new MessageBox((Shell) Session.getAttribute("SHELL"), SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_NUM_FOR_LENGTH"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
		}
	}

	private void loadLengthSelection() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		// A missing LENGTH shows 0, and the save right after stores it, so every panel that loads
		// the length leaves a numeric LENGTH in the map. A stored value that does not parse makes
		// the error box appear while the panel is being built.
		txtLength.setText((fieldMap.get("LENGTH") != null) ? (String) fieldMap.get("LENGTH") : "0");
		saveLengthSelection();
	}

	/**
	 * Keep-original stores TRUE, removes DEFAULT_VALUE, and empties and disables the default value
	 * row. The other choice stores FALSE and enables the row. The widgets may belong to a disposed
	 * panel, hence the checks.
	 */
	private void saveOnErrorSelection() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		String onError = cmbOnError.getText();
		// The comparison uses the localized word, so it follows the shown item.
		if (onError.equals(LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"))) {
			fieldMap.put("KEEP_ORIG_DATA_ON_ERROR", "TRUE");
			fieldMap.remove("DEFAULT_VALUE");
			if (lblDefVal != null && !lblDefVal.isDisposed())
				lblDefVal.setEnabled(false);
			if (txtDefVal != null && !txtDefVal.isDisposed()) {
				txtDefVal.setEnabled(false);
				txtDefVal.setText("");
			}
		}

		else {
			fieldMap.put("KEEP_ORIG_DATA_ON_ERROR", "FALSE");
			if (lblDefVal != null && !lblDefVal.isDisposed())
				lblDefVal.setEnabled(true);
			if (txtDefVal != null && !txtDefVal.isDisposed())
				txtDefVal.setEnabled(true);
		}
	}

	/**
	 * Only the exact value FALSE shows leave-blank; a missing key shows keep-original. The save at
	 * the end then writes the key, so a missing key becomes TRUE and any DEFAULT_VALUE is removed.
	 */
	private void loadOnErrorSelection() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		cmbOnError.setText("FALSE".equals(fieldMap.get("KEEP_ORIG_DATA_ON_ERROR")) ? LocalizedText.getLocalizedString("LEAVE_BLANK") : LocalizedText
				.getLocalizedString("KEEP_ORIGINAL_DATA"));

		String onError = cmbOnError.getText();
		if (onError.equals(LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"))) {
			if (lblDefVal != null && !lblDefVal.isDisposed())
				lblDefVal.setEnabled(false);
			if (txtDefVal != null && !txtDefVal.isDisposed())
				txtDefVal.setEnabled(false);
		}

		else {
			if (lblDefVal != null && !lblDefVal.isDisposed())
				lblDefVal.setEnabled(true);
			if (txtDefVal != null && !txtDefVal.isDisposed())
				txtDefVal.setEnabled(true);
		}
		saveOnErrorSelection();
	}

	/**
	 * Stored as typed. The packed panel filters keys for this field; the float panel does not.
	 */
	private void savePrecisionSelection() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		fieldMap.put("PRECISION", txtPrecision.getText());
	}

	/**
	 * A missing PRECISION shows an empty field without storing anything.
	 */
	private void loadPrecisionSelection() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		txtPrecision.setText((fieldMap.get("PRECISION") != null) ? (String) fieldMap.get("PRECISION") : "");
	}

	private void saveQuoteDataSelection() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		fieldMap.put("QUOTE_DATA", (btnQuoteData.getSelection()) ? "TRUE" : "FALSE");
	}

	/**
	 * Ticked means signed, so the stored flag is the opposite of the checkbox.
	 */
	private void saveSignedSelection() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		fieldMap.put("UNSIGNED", (!btnIsSigned.getSelection()) ? "TRUE" : "FALSE");
	}

	private void loadSignedSelection() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		btnIsSigned.setSelection(!"TRUE".equals(fieldMap.get("UNSIGNED")));
	}

	/**
	 * Each of these checkbox pairs stores TRUE or FALSE and loads as ticked only for the exact
	 * value TRUE, so a missing key shows unticked.
	 */
	private void saveTrimDataSelection() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		fieldMap.put("TRIMDATA", (btnTrimData.getSelection()) ? "TRUE" : "FALSE");
	}

	private void loadTrimDataSelection() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		btnTrimData.setSelection("TRUE".equals(fieldMap.get("TRIMDATA")));
	}

	private void saveURLEncodeDataSelection() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		fieldMap.put("URLENCODE", (btnURLEncodeData.getSelection()) ? "TRUE" : "FALSE");
	}

	private void loadURLEncodeDataSelection() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		btnURLEncodeData.setSelection("TRUE".equals(fieldMap.get("URLENCODE")));
	}

	/**
	 * Writes the truncation checkbox's state, whichever listener calls it.
	 */
	private void saveReportFieldTruncation() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		fieldMap.put("RPT_TRUNC_ERR", (btnReportTruncation.getSelection()) ? "TRUE"
				: "FALSE");
	}

	private void saveIgnoreGlobalSub() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		fieldMap.put("IGNORE_GLOBAL_SUB", (btnIgnoreGlobalSub.getSelection()) ? "TRUE"
				: "FALSE");
	}

	/**
	 * Used by the float panel only. A missing ROUND shows unticked.
	 */
	private void loadUseRoundingForFloatsSelection() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		btnUseRoundingForFloats.setSelection("TRUE".equals(fieldMap.get("ROUND")));
	}

	private void saveUseRoundingForFloatsSelection() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		fieldMap.put("ROUND", (btnUseRoundingForFloats.getSelection()) ? "TRUE" : "FALSE");
	}

	/**
	 * The checkbox is absent from the float and bit flag panels, so nothing is set unless a live
	 * one exists.
	 */
	private void loadIgnoreGlobalSub() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		if (btnIgnoreGlobalSub != null && !btnIgnoreGlobalSub.isDisposed())
			btnIgnoreGlobalSub.setSelection("TRUE".equals(fieldMap.get("IGNORE_GLOBAL_SUB")));
	}

	/**
	 * Unlike the other checkboxes this one defaults to ticked: anything but the exact value FALSE
	 * ticks it, including a missing key.
	 */
	private void loadReportFieldTruncation() {
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		if (btnReportTruncation != null && !btnReportTruncation.isDisposed())
			btnReportTruncation.setSelection(!"FALSE".equals(fieldMap.get("RPT_TRUNC_ERR")));
	}

	TabFolder tabFolder;
	Label lblResetValue;
	Label lblVariableCollectionActions;
	Label lblVariableCollectionIndex;

	/**
	 * Built by the count panel. The increment is saved under INCREMENT and the reset value under
	 * RESET_VALUE.
	 */
	public Text txtIncrementBy;
	public Text txtResetValue;
	/**
	 * Its own state is not stored. Ticking only shows the reset row, and unticking removes
	 * RESET_VALUE.
	 */
	public Button btnResetBeforeUse;


	/**
	 * Editable, offering the variable names DataProvider finds. isUniqueItemName checks a rename
	 * before anything is stored.
	 */
	public Combo cmbName;
	/**
	 * Filled with every localized action; selectVariableAction then trims it for the selected row.
	 */
	public Combo cmbVariableAction;
	public Combo cmbVariableCollectionIndex;

	// Composite items that form the basic GUI for this component
	ScrolledComposite scroller;
	/**
	 * The properties tab content inside scroller. resizeScrollBars sizes the scroller to its
	 * computed height.
	 */
	Composite centerComposite;
	Composite variableCollectionComposite;

	/*
	 * The screen itself: the properties tab (name, initial value, workflow session, the action tree,
	 * the action and index choices and the action panel) and the description tab. The variable
	 * collection is the VariableList selected in the outbound tree; each row of variableTree
	 * carries one of its Variables as data.
	 */
	public Tree variableTree;
	/**
	 * Edits START_VALUE, which is kept on the first action only.
	 */
	public Text txtInitialValue;
	/**
	 * The workflow session name. It is enabled only while btnAddToWorkflow is ticked, and is
	 * copied to every action.
	 */
	public Text txtAddToWorkflow;
	public Button btnAddToWorkflow;
	/**
	 * Stores FORMAT_WFSESSION_VAR on every action. It is reset to unticked whenever the workflow
	 * checkbox is ticked.
	 */
	Button btnAddToWorkflowApplyPropsFirst;
	Label lblVariableAction;
	Label lblDesc;
	TabItem propertiesTab;
	TabItem descriptionTab;

	/**
	 * The sash gets the properties and description tabs first and the help screen second; the
	 * weights split the width by the help screen's saved position.
	 */
	public VariableCollectionScreen(Tree variableTree, TreeItem rootItem, SashForm centerSash) {
		// Read before the tabs are built, because showVariableProperties may rename this item
		// right away.
		selectedTreeItem = DataProvider.getSelectedTreeItem();

		createTabProperties(centerSash);

		String key = "/bridgegate/client/4.0/outbound/VariableCollectionScreen";
		Utils.createHelpScreen(centerSash, "/Workbench/screens/outbound/variable.html", key, true);
		int screenPos = Utils.getHelpScreenPosition(key, "35");
		// For a help position of 35, the weights are 65 and 35.
		centerSash.setWeights(new int[] {100 - screenPos, screenPos});
		Utils.changeStyles(centerSash);
	}

	/**
	 * When no VariableList is selected, the properties tab gets no content and no description is
	 * built; only the tab titles and icons are set.
	 */
	private void createTabProperties(SashForm sashForm) {
		tabFolder = new TabFolder(sashForm, SWT.TOP);
		propertiesTab = new TabItem(tabFolder, SWT.NONE);
		propertiesTab.setText(LocalizedText.getLocalizedString("LBL_VAR_PROP"));
		propertiesTab.setImage(ImageManager.imgViewerIcon24x16);

		showVariableProperties();

		descriptionTab = new TabItem(tabFolder, SWT.TOP);
		descriptionTab.setText("Description");
		if (variableList != null) {
			createVariableDescription();
		}
		// The description tab shows the with-description icon only when the list's description is
		// non-empty.
		if (variableList != null && variableList.getDescription() != null && !variableList.getDescription().isEmpty())
			descriptionTab.setImage(ImageManager.imgViewerIconWithDescr16);
		else
			descriptionTab.setImage(ImageManager.imgViewerIcon24x16);

		Utils.changeStyles(tabFolder);
		Utils.changeStyles(sashForm);
	}

	/**
	 * Builds the properties tab; nothing is built when no VariableList is selected.
	 */
	private void showVariableProperties() {
		// The selected outbound item is cast to a VariableList. Returning early here leaves
		// variableTree and the other frame widgets null.
		variableList = (VariableList) DataProvider.getSelectedItem();
		if (variableList == null)
			return;

		scroller = new ScrolledComposite(tabFolder, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		centerComposite = new Composite(scroller, SWT.NONE);
		centerComposite.setLayout(new FormLayout());
		scroller.setContent(centerComposite);
		scroller.setExpandHorizontal(true);
		scroller.setExpandVertical(true);
		// The minimum starts at 395 by 985 pixels; resizeScrollBars later replaces it with the
		// computed content size.
		scroller.setMinWidth(395);
		scroller.setMinHeight(985);
		scroller.getVerticalBar().setPageIncrement(200);
		// Resizing the scroller recomputes the content size, so the bars follow the window.
		scroller.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				resizeScrollBars();
			}
		});

		Label lblName = new Label(centerComposite, SWT.NONE);
		lblName.setText(LocalizedText.getLocalizedString("LBL_VAR_NAME"));
		cmbName = new Combo(centerComposite, SWT.BORDER);
		cmbName.setItems(DataProvider.getVariablesFound(false));
		// An empty name is replaced by the localized unnamed word, which is written to the list
		// and to the outbound tree item at once.
		String name = variableList.getName() != null ? variableList.getName() : "";
		if (name.equals("")) {
			name = LocalizedText.getLocalizedString("VARUNNAMED");
			variableList.setName(name);
			selectedTreeItem.setText(name);
		}
		cmbName.setText(name);
		// Runs on selection and on focus loss. Only a name that isUniqueItemName accepts is
		// stored: it goes to the list, to the outbound tree row and to every Variable, which all
		// carry the collection's name.
		Listener renameListener = new Listener() {
			public void handleEvent(Event event) {
				if (isUniqueItemName()) {
					variableList.setName(cmbName.getText());
					// An empty list shows just the name; otherwise the row shows the list's own
					// string form.
					selectedTreeItem.setText(variableList.size() <= 0 ? cmbName.getText() : variableList.toString());
					for (Variable v : variableList) {
						v.setName(variableList.getName());
					}
				}
			}
		};
		cmbName.addListener(SWT.Selection, renameListener);
		cmbName.addListener(SWT.FocusOut, renameListener);

		Label lblInitialValue = new Label(centerComposite, SWT.NONE);
		lblInitialValue.setText(LocalizedText.getLocalizedString("LBL_INIT_VAL"));
		// The value is written to the Variable of the first row of variableTree, not read back
		// from variableList. With no rows, a typed value is dropped on focus loss.
		txtInitialValue = new Text(centerComposite, SWT.BORDER);
		txtInitialValue.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				// The initial value is kept on the first action only.
				if (variableTree.getItemCount() > 0) {
					Variable var = (Variable) variableTree.getItems()[0].getData();
					var.getFieldMap().put("START_VALUE", txtInitialValue.getText());
				}
			}
		});

		btnAddToWorkflow = new Button(centerComposite, SWT.CHECK);
		btnAddToWorkflow.setText(LocalizedText.getLocalizedString("LBL_ADD_TO_WF_SESS"));
		// Ticking enables the session fields, copies the collection name into the session name,
		// and stores it with FORMAT_WFSESSION_VAR FALSE on every action. Unticking removes
		// WF_SESSION_NAME from each action but leaves FORMAT_WFSESSION_VAR. The listener refers to
		// widgets created after it is registered, which works because it runs only on later
		// clicks.
		btnAddToWorkflow.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				boolean bAdd = btnAddToWorkflow.getSelection();
				btnAddToWorkflowApplyPropsFirst.setEnabled(bAdd);
				txtAddToWorkflow.setEnabled(bAdd);
				if (bAdd) {
					btnAddToWorkflowApplyPropsFirst.setSelection(false);
					txtAddToWorkflow.setText(cmbName.getText());
				}
				for (TreeItem item : variableTree.getItems()) {
					HashMap fieldMap = ((Variable) item.getData()).getFieldMap();
					if (bAdd) {
						fieldMap.put("WF_SESSION_NAME", txtAddToWorkflow.getText());
						fieldMap.put("FORMAT_WFSESSION_VAR", "FALSE");
					} else {
						fieldMap.remove("WF_SESSION_NAME");
					}
				}
			}
		});
		txtAddToWorkflow = new Text(centerComposite, SWT.BORDER);
		txtAddToWorkflow.setEnabled(false);
		// Changing the session name rewrites WF_SESSION_NAME on every action.
		txtAddToWorkflow.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				for (TreeItem item : variableTree.getItems()) {
					((Variable) item.getData()).getFieldMap().put("WF_SESSION_NAME", txtAddToWorkflow.getText());
				}
			}
		});
		btnAddToWorkflowApplyPropsFirst = new Button(centerComposite, SWT.CHECK);
		btnAddToWorkflowApplyPropsFirst.setText(LocalizedText.getLocalizedString("BTN_APPLY_FIELD_PROPERTIES"));
		btnAddToWorkflowApplyPropsFirst.setEnabled(false);
		btnAddToWorkflowApplyPropsFirst.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				for (TreeItem item : variableTree.getItems()) {
					((Variable) item.getData()).getFieldMap().put("FORMAT_WFSESSION_VAR",
							btnAddToWorkflowApplyPropsFirst.getSelection() ? "TRUE" : "FALSE");
				}
			}
		});

		Label lblSeparator = new Label(centerComposite, SWT.NONE);
		lblSeparator.setImage(ImageManager.imgLine);
		Label lblVariableActions = new Label(centerComposite, SWT.NONE);
		lblVariableActions.setText(LocalizedText.getLocalizedString("LBL_VAR_ACTIONS"));

		variableTree = new Tree(centerComposite, SWT.BORDER);
		variableTree.setMenu(MenubarManager.getOutboundVariableCollectionPopupMenu(variableTree));
		// Each selection rebuilds the action panel, then the scroll size.
		variableTree.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				selectVariableAction();
				resizeScrollBars();
			}
		});
		variableTree.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				// The popup is rebuilt on each right click so Delete follows the tree's state.
				if (e.button == 3) {
					variableTree.setMenu(MenubarManager.getOutboundVariableCollectionPopupMenu(variableTree));
				}
			}
		});
		Button btnMoveUp = new Button(centerComposite, SWT.PUSH);
		btnMoveUp.setImage(ImageManager.imgUpArrowIcon16);
		btnMoveUp.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				moveSelectedVariable(-1);
			}
		});
		Button btnMoveDown = new Button(centerComposite, SWT.PUSH);
		btnMoveDown.setImage(ImageManager.imgDownArrowIcon16);
		btnMoveDown.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				moveSelectedVariable(1);
			}
		});

		lblVariableAction = new Label(centerComposite, SWT.NONE);
		lblVariableAction.setText(LocalizedText.getLocalizedString("LBL_VAR_ACTION"));
		cmbVariableAction = new Combo(centerComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbVariableAction.setItems(VariableList.getLocalizedVariableActions(true));
		cmbVariableAction.setVisibleItemCount(10);
		// The previous action's settings are cleared before the new action is stored on both the
		// Variable and its map, and selectVariableAction then rebuilds the panel. With FIELDTYPE
		// removed, a typed action then defaults to the first type its combo still offers.
		cmbVariableAction.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (lastSelectedVariableItem != null) {
					Variable var = (Variable) lastSelectedVariableItem.getData();
					String action = VariableList.getVariableActionFromLocalizedType(cmbVariableAction.getText());
					// Settings of the previous action do not carry over to the new one.
					clearVariableAction();
					var.setAction(action);
					var.getFieldMap().put("ACTION", action);
					selectVariableAction();
				}
			}
		});

		// Which element of the collection the action works on, and for FILL, VARIABLE and
		// SESSION_DATA the delimiter, variable or session item that goes with it.
		lblIndex = new Label(centerComposite, SWT.NONE);
		lblIndex.setText(LocalizedText.getLocalizedString("LBL_INDEX"));
		// Editable, so the user may type an index. saveIndexSlection runs on selection and on
		// focus loss.
		cmbIndex = new Combo(centerComposite, SWT.BORDER);
		cmbIndex.setItems(VariableList.getLocalizedVariableIndexes());
		cmbIndex.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveIndexSlection();
			}
		});
		cmbIndex.addListener(SWT.FocusOut, new Listener() {
			public void handleEvent(Event event) {
				saveIndexSlection();
			}
		});
		btnIndex = new Button(centerComposite, SWT.PUSH);
		btnIndex.setText("...");
		btnIndex.setVisible(false);
		lblVaribleName = new Label(centerComposite, SWT.NONE);
		cmbIndexType = new Combo(centerComposite, SWT.BORDER);
		Listener indexTypeListener = new Listener() {
			public void handleEvent(Event event) {
				saveIndexTypeSlection();
			}
		};
		cmbIndexType.addListener(SWT.Selection, indexTypeListener);
		cmbIndexType.addListener(SWT.FocusOut, indexTypeListener);
		// The wizard gets a map naming the outbound source and the combo to fill. The combo's text
		// is saved once the wizard call returns.
		btnSessionData = new Button(centerComposite, SWT.PUSH);
		btnSessionData.setText("...");
		btnSessionData.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				HashMap map = new HashMap();
				map.put("SOURCE", "OUTBOUND");
				map.put("TXT_REMOTE", cmbIndexType);
				new WFSessionVarWizard1(map);
				saveIndexTypeSlection();
			}
		});
		btnFillData = new Button(centerComposite, SWT.PUSH);
		btnFillData.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// The same pattern for FILL: the delimiter dialog receives the button and the
				// combo, and the combo's text is saved afterwards.
				new DelimiterDialog(btnFillData, DelimiterDialog.COMBO, cmbIndexType);
				saveIndexTypeSlection();
			}
		});

		variableActionViewForm = new ViewForm(centerComposite, SWT.NONE);
		// An empty placeholder, so the first action panel has content to dispose.
		variableActionViewForm.setContent(new Composite(variableActionViewForm, SWT.NONE));

		// Labels start at x = 10 and the inputs at x = 145, as on the action panels.
		attach(lblName, null, 10, 10, -1, -1);
		// cmbName stretches to 10 pixels short of the right edge; the rows below follow each other
		// 8 pixels apart.
		attach(cmbName, null, 10, 145, -10, -1);
		attach(lblInitialValue, lblName, 8, 10, -1, -1);
		attach(txtInitialValue, lblName, 8, 145, -10, -1);
		attach(btnAddToWorkflow, lblInitialValue, 8, 10, -1, -1);
		attach(txtAddToWorkflow, lblInitialValue, 8, 145, -10, -1);
		attach(btnAddToWorkflowApplyPropsFirst, btnAddToWorkflow, 8, 30, -1, -1);
		attach(lblSeparator, btnAddToWorkflowApplyPropsFirst, 8, 0, 0, -1);
		attach(lblVariableActions, lblSeparator, 8, 10, -1, -1);
		// The tree is 50 pixels tall and stops 50 pixels short of the right edge. That leaves a
		// column for the two 34-pixel move buttons, the second placed 35 pixels lower than the
		// first.
		attach(variableTree, lblVariableActions, 8, 10, -50, 50);
		FormData data = attach(btnMoveUp, lblVariableActions, 8, -1, -10, 34);
		data.left = new FormAttachment(variableTree, 1);
		data = attach(btnMoveDown, lblVariableActions, 8 + 35, -1, -10, 34);
		data.left = new FormAttachment(variableTree, 1);
		attach(lblVariableAction, variableTree, 8, 10, -1, -1);
		attach(cmbVariableAction, variableTree, 8, 145, -10, -1);
		attach(lblIndex, lblVariableAction, 8, 10, -1, -1);
		attach(cmbIndex, lblVariableAction, 8, 145, -50, -1);
		data = attach(btnIndex, lblVariableAction, 8, -1, -10, -1);
		data.left = new FormAttachment(cmbIndex, 4);
		attach(lblVaribleName, lblIndex, 8, 10, -1, -1);
		attach(cmbIndexType, lblIndex, 8, 145, -50, -1);
		data = attach(btnSessionData, lblIndex, 8, -1, -10, -1);
		data.left = new FormAttachment(cmbIndexType, 4);
		data = attach(btnFillData, lblIndex, 8, -1, -10, -1);
		data.left = new FormAttachment(cmbIndexType, 4);
		// The action panel fills everything below the index-type row, down to the bottom of the
		// composite.
		data = attach(variableActionViewForm, lblVaribleName, 8, 0, 0, -1);
		data.bottom = new FormAttachment(100, 0);

		// Runs after every frame widget exists, since it selects the first row and builds its
		// panel.
		populateVariableList();

		propertiesTab.setControl(scroller);
		centerComposite.layout(true);
		Utils.changeStyles(centerComposite);
		Utils.changeStyles(scroller);
		resizeScrollBars();
	}

	/**
	 * Lays a control out below top (the composite's top edge when null); a left or right of -1
	 * leaves that side unattached, a height of -1 keeps the control's own height.
	 */
	private FormData attach(Control control, Control top, int topOffset, int left, int right, int height) {
		// For example, attach(cmbName, null, 10, 145, -10, -1) sets the top 10 pixels below the
		// composite's top, the left at 145 pixels and the right 10 pixels inside the right edge,
		// and keeps the default height. Because -1 means unattached, an offset of -1 cannot be
		// requested; a right of 0 attaches flush.
		FormData data = new FormData();
		data.top = top == null ? new FormAttachment(0, topOffset) : new FormAttachment(top, topOffset);
		if (left != -1)
			data.left = new FormAttachment(0, left);
		if (right != -1)
			data.right = new FormAttachment(100, right);
		if (height >= 0)
			data.height = height;
		control.setLayoutData(data);
		return data;
	}

	/**
	 * Moves the selected action one place up (-1) or down (1), in the tree and in variableList
	 * alike; nothing moves past either end.
	 */
	private void moveSelectedVariable(int step) {
		if (lastSelectedVariableItem == null)
			return;
		// For example, with three rows and the last one selected, moving down gives newIndex 3,
		// equal to the item count, so nothing moves.
		int index = variableTree.indexOf(lastSelectedVariableItem);
		int newIndex = index + step;
		if (index < 0 || newIndex < 0 || newIndex >= variableTree.getItemCount())
			return;
		String vText = lastSelectedVariableItem.getText();
		Variable var = (Variable) lastSelectedVariableItem.getData();
		// Tree items cannot be moved, so the row is disposed and recreated at the new index with
		// the same text, Variable and icon. lastSelectedVariableItem is pointed at the new row, so
		// later saves still reach the right Variable.
		lastSelectedVariableItem.dispose();
		lastSelectedVariableItem = new TreeItem(variableTree, SWT.NONE, newIndex);
		lastSelectedVariableItem.setText(vText);
		lastSelectedVariableItem.setData(var);
		lastSelectedVariableItem.setImage(ImageManager.imgVariable16);
		// Setting the selection in code sends no Selection event, so the panel and the
		// preceding-action flags are not recomputed for the new position until the row is selected
		// again.
		variableTree.setSelection(new TreeItem[] { lastSelectedVariableItem });
		// variableList is reordered the same way, so list positions keep matching tree rows; the
		// preceding-action scans rely on that.
		variableList.remove(var);
		variableList.add(newIndex, var);
	}

	/**
	 * Builds the description tab: a heading from the collection name and a multi-line text that is
	 * saved into the list on focus loss.
	 */
	void createVariableDescription() {
		ScrolledComposite scroller2 = new ScrolledComposite(tabFolder, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		Composite descriptionComposite = new Composite(scroller2, SWT.NONE);
		descriptionComposite.setLayout(new FormLayout());
		scroller2.setContent(descriptionComposite);
		scroller2.setExpandHorizontal(true);
		scroller2.setExpandVertical(true);
		scroller2.setMinWidth(300);
		scroller2.setMinHeight(50);

		lblDesc = new Label(descriptionComposite, SWT.NONE);
		lblDesc.setText(OutboundController.getDescriptionTabName(variableList.getName(), 50));
		final Text txtDescription = new CustomText1(descriptionComposite, SWT.V_SCROLL | SWT.BORDER | SWT.MULTI | SWT.WRAP);
		txtDescription.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				try {
					// The description is stored trimmed, and the tab and outbound tree icons then
					// show whether the field holds text. Errors go to the exception screen.
					variableList.setDescription(txtDescription.getText().trim());
					if (!txtDescription.getText().isEmpty()) {
						descriptionTab.setImage(ImageManager.imgViewerIconWithDescr16);
						selectedTreeItem.setImage(ImageManager.imgVariableCollectionWithDescr16);
					} else {
						descriptionTab.setImage(ImageManager.imgViewerIcon24x16);
						selectedTreeItem.setImage(ImageManager.imgVariableCollection24x16);
					}
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		txtDescription.setText(variableList.getDescription() != null ? variableList.getDescription() : "");

		FormData data = attach(lblDesc, null, 10, 10, -1, -1);
		data.width = 500;
		// The text field is at least 100 pixels tall and stretches to 10 pixels above the bottom.
		data = attach(txtDescription, lblDesc, 10, 10, -10, 100);
		data.bottom = new FormAttachment(100, -10);

		descriptionComposite.layout(true);
		descriptionTab.setControl(scroller2);
		Utils.changeStyles(descriptionComposite);
	}

	/**
	 * Rebuilds the action tree from variableList and opens the first action, or clears the action
	 * panel when there is none.
	 */
	public void populateVariableList() {
		// Each Variable gets a row. One without an ACTION in its map is shown as UNKNOWN until
		// selectVariableAction gives it a default.
		variableTree.removeAll();
		for (Variable v : variableList) {
			TreeItem item = new TreeItem(variableTree, SWT.NONE);
			item.setText(v.getFieldMap().get("ACTION") != null ? v.getDisplayString() : "UNKNOWN");
			item.setData(v);
			item.setImage(ImageManager.imgVariable16);
		}
		if (variableList.size() > 0) {
			TreeItem item = variableTree.getItems()[0];
			variableTree.setSelection(new TreeItem[] { item });
			HashMap fieldMap = ((Variable) item.getData()).getFieldMap();
			// The first row's map supplies the initial value and the workflow settings, the values
			// the frame edits for the whole collection.
			txtInitialValue.setText(fieldMap.get("START_VALUE") != null ? (String) fieldMap.get("START_VALUE") : "");
			// A stored session name ticks the workflow box and enables its fields; without one,
			// the box is left as it is.
			String sessionName = (String) fieldMap.get("WF_SESSION_NAME");
			if (sessionName != null) {
				btnAddToWorkflow.setSelection(true);
				txtAddToWorkflow.setText(sessionName);
				txtAddToWorkflow.setEnabled(true);
				btnAddToWorkflowApplyPropsFirst.setEnabled(true);
			}
			btnAddToWorkflowApplyPropsFirst.setSelection("TRUE".equals(fieldMap.get("FORMAT_WFSESSION_VAR")));
			// Called directly, because setting the selection in code sends no Selection event.
			selectVariableAction();
		} else {
			// With no actions, the reference is cleared, an empty panel is installed, and the
			// action and index controls are disabled or hidden.
			lastSelectedVariableItem = null;
			Composite oldComposite = (Composite) variableActionViewForm.getContent();
			if (oldComposite != null && !oldComposite.isDisposed())
				oldComposite.dispose();
			Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NULL);
			variableActionComposite.setLayout(new FormLayout());
			variableActionViewForm.setContent(variableActionComposite);
			lblVariableAction.setEnabled(false);
			cmbVariableAction.setEnabled(false);
			showIndexWidgets(false);
		}
	}

	/**
	 * Opens the selected action: offers the actions the preceding ones allow, gives the action a
	 * default when it has none, loads its index and builds its panel.
	 */
	public void selectVariableAction() {
		TreeItem[] items = variableTree.getSelection();
		lastSelectedVariableItem = items.length > 0 ? items[0] : null;
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		// The flags must be set before the combo is trimmed and before any panel is built, since
		// both read them.
		determineIfPrecedingActionUsesDate();
		determineIfPrecedingActionUsesNumerics();
		determineIfPrecedingActionUsesConcat();
		determineIfPrecedingActionUsesBitFlag();
		int myIndex = determineVariableActionIndex();

		lblVariableAction.setEnabled(true);
		cmbVariableAction.setEnabled(true);
		// Refilled on every selection, so removals made for another row do not linger.
		cmbVariableAction.setItems(VariableList.getLocalizedVariableActions(true));
		// After a date or a concatenation, the arithmetic actions no longer apply.
		if (precedingActionUsesDate || precedingActionUsesConcat) {
			// For example, a row after a DATE field type loses divide, count, multiply, power and
			// substring count, and a row after a CONCATENATE loses those plus add, subtract and
			// date difference. removeFromCombo ignores actions that are not in the list.
			for (String a : new String[] {"DIVIDE", "COUNT", "MULTIPLY", "POWER", "SUBSTRING_COUNT"}) {
				removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString(a));
			}
		}
		if (precedingActionUsesConcat) {
			for (String a : new String[] {"ADD", "SUBTRACT", "DATE_DIFF"}) {
				removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString(a));
			}
		}
		// Only the first action may reset the collection.
		if (myIndex > 0)
			removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("RESET"));

		// A row without an action gets the first action still offered, stored on both the map and
		// the Variable.
		String action = (String) fieldMap.get("ACTION");
		if (action == null) {
			cmbVariableAction.select(0);
			action = VariableList.getVariableActionFromLocalizedType(cmbVariableAction.getText());
			fieldMap.put("ACTION", action);
			var.setAction(action);
		}
		cmbVariableAction.setText(VariableList.getLocalizedTypeFromVariableAction(action));
		// The row's text is refreshed because the action may just have been defaulted.
		lastSelectedVariableItem.setText(var.getDisplayString());

		// The stored index key is shown as its localized word. With none, the first item is shown
		// but not stored until the combo is saved.
		String index = var.getSetIndex();
		if (index != null)
			cmbIndex.setText(VariableList.getLocalizedTypeFromVariableIndex(index));
		else
			cmbIndex.select(0);
		cmbIndexType.setText(var.getSetIndexType() != null ? var.getSetIndexType() : "");
		// The delimiter button's text is worked out from the index-type text through Utils.
		btnFillData.setText(Utils.populateDelimiterButton(cmbIndexType.getText()));

		// SORT and SORT_UNIQUE share one panel, and any action not listed gets an empty panel.
		if ("SORT".equals(action) || "SORT_UNIQUE".equals(action))
			createVariableActionSortComposite();
		else if ("UNIQUE".equals(action))
			createVariableActionUniqueComposite();
		else if ("SET".equals(action))
			createVariableActionSetComposite();
		else if ("CONCATENATE".equals(action))
			createVariableActionConcatenateComposite();
		else if ("ADD".equals(action))
			createVariableActionAddComposite();
		else if ("SUBTRACT".equals(action))
			createVariableActionSubtractComposite();
		else if ("MULTIPLY".equals(action))
			createVariableActionMultiplyComposite();
		else if ("DIVIDE".equals(action))
			createVariableActionDivideComposite();
		else if ("POWER".equals(action))
			createVariableActionPowerComposite();
		else if ("SUBSTRING_COUNT".equals(action))
			createVariableActionSubstringCountComposite();
		else if ("DATE_DIFF".equals(action))
			createVariableActionDateDifferenceComposite();
		else if ("COUNT".equals(action))
			createVariableActionCountComposite();
		else
			createVariableActionEmptyComposite();

		// Each panel set cmbIndex's visibility, so this picks the detail row when the index is
		// visible and hides every index widget otherwise.
		if (cmbIndex.getVisible())
			setVisibilityOfIndexTypeCombo();
		else
			showIndexWidgets(false);
		// Lays out the frame again, because the index rows and the panel may have changed size.
		centerComposite.layout(true);
		Utils.changeStyles(centerComposite);
	}

	/**
	 * btnIndex stays hidden whatever the argument.
	 */
	private void showIndexWidgets(boolean show) {
		lblIndex.setVisible(show);
		cmbIndex.setVisible(show);
		btnIndex.setVisible(false);
		lblVaribleName.setVisible(show);
		cmbIndexType.setVisible(show);
		btnSessionData.setVisible(show);
		btnFillData.setVisible(show);
	}

	/** An action with no settings of its own (RESET, REVERSE, the conversions) gets an empty panel. */
	private void createVariableActionEmptyComposite() {
		Composite oldComposite = (Composite) variableActionViewForm.getContent();
		if (oldComposite != null && !oldComposite.isDisposed())
			oldComposite.dispose();
		showIndexWidgets(false);
		Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NONE);
		variableActionComposite.setLayout(new FormLayout());
		variableActionViewForm.setContent(variableActionComposite);
	}

	/**
	 * The count panel: the increment step and, while "reset before use" is ticked, the reset value.
	 */
	private void createVariableActionCountComposite() {
		// Reuses the empty panel and adds the count widgets to it, so the index row is hidden for
		// counting too.
		createVariableActionEmptyComposite();
		// getContent returns the composite that createVariableActionEmptyComposite just installed.
		Composite variableActionComposite = (Composite) variableActionViewForm.getContent();

		Label lblIncrementBy = new Label(variableActionComposite, SWT.NONE);
		lblIncrementBy.setText(LocalizedText.getLocalizedString("LBL_INC_BY"));
		txtIncrementBy = new Text(variableActionComposite, SWT.BORDER);
		txtIncrementBy.setTextLimit(9);
		txtIncrementBy.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				Utils.checkInteger(evt);
			}
		});
		txtIncrementBy.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				saveIncrementBy();
			}
		});
		btnResetBeforeUse = new Button(variableActionComposite, SWT.CHECK);
		btnResetBeforeUse.setText(LocalizedText.getLocalizedString("BTN_RESET_BEFORE_USE"));
		lblResetValue = new Label(variableActionComposite, SWT.NONE);
		lblResetValue.setText(LocalizedText.getLocalizedString("LBL_RESET_VAL"));
		// Hidden until the checkbox is ticked or loadResetValue finds a stored value.
		lblResetValue.setVisible(false);
		txtResetValue = new Text(variableActionComposite, SWT.BORDER);
		txtResetValue.setVisible(false);
		txtResetValue.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				saveResetValue();
			}
		});
		// Showing the reset row stores nothing: a value is stored only when the reset field loses
		// focus, and unticking removes it.
		btnResetBeforeUse.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				boolean reset = btnResetBeforeUse.getSelection();
				lblResetValue.setVisible(reset);
				txtResetValue.setVisible(reset);
				if (!reset && lastSelectedVariableItem != null) {
					((Variable) lastSelectedVariableItem.getData()).getFieldMap().remove("RESET_VALUE");
					txtResetValue.setText("");
				}
			}
		});

		attach(lblIncrementBy, null, 0, 10, -1, -1);
		attach(txtIncrementBy, null, 0, 145, -10, -1);
		// The reset row sits directly under the checkbox, with no gap, in the label and input
		// columns.
		attach(btnResetBeforeUse, lblIncrementBy, 8, 145, -10, -1);
		attach(lblResetValue, btnResetBeforeUse, 0, 10, -1, -1);
		attach(txtResetValue, btnResetBeforeUse, 0, 145, -10, -1);
		variableActionComposite.layout(true);
		Utils.changeStyles(variableActionComposite);

		// A missing INCREMENT is stored as 1, and a non-empty RESET_VALUE ticks the box and shows
		// the reset row.
		loadIncrementBy();
		loadResetValue();
	}

	/**
	 * The shown unit word is turned back into its key through ScheduleLocalizationUtil.
	 */
	private void saveDateIntervalSelection()
	{
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		String unit = cmbDateInterval.getText();
		unit = ScheduleLocalizationUtil.getIntervalUnitFromLocalizedType(unit);
		fieldMap.put("UNIT", unit);
	}
	/**
	 * A missing UNIT is localized from an empty string. The combo may belong to a disposed panel,
	 * hence the check.
	 */
	private void loadDateIntervalSelection()
	{
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		String unit = fieldMap.get("UNIT") != null ? (String) fieldMap
				.get("UNIT") : "";
				unit = ScheduleLocalizationUtil
						.getLocalizedTypeFromIntervalUnit(unit);
				if (cmbDateInterval != null && !cmbDateInterval.isDisposed())
				{
					cmbDateInterval.setText(unit);
				}
	}
	private void saveBitPositionSelection()
	{
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		fieldMap.put("BIT_POSITION", cmbBitPosition.getText());
	}
	/**
	 * A missing BIT_POSITION shows 1, and whatever the combo then shows is written back to the
	 * map.
	 */
	private void loadBitPositionSelection()
	{
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		String pos = fieldMap.get("BIT_POSITION") != null ? (String) fieldMap
				.get("BIT_POSITION") : "1";
				
		if (cmbBitPosition != null && !cmbBitPosition.isDisposed())
		{
			cmbBitPosition.setText(pos);
			fieldMap.put("BIT_POSITION", cmbBitPosition.getText());
		}
	}
	private void saveBitValueSelection()
	{
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		fieldMap.put("VALUE", cmbBitValue.getText());
	}

	/**
	 * A missing VALUE shows 0 and is written back the same way.
	 */
	private void loadBitValueSelection()
	{
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		String pos = fieldMap.get("VALUE") != null ? (String) fieldMap
				.get("VALUE") : "0";
				cmbBitValue
				.setText(pos);
				fieldMap.put("VALUE", cmbBitValue.getText());

	}

	/**
	 * INCREMENT is stored as typed; the field filters typing through Utils.checkInteger.
	 */
	private void saveIncrementBy()
	{
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		fieldMap.put("INCREMENT", txtIncrementBy.getText());
	}
	private void loadIncrementBy()
	{
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		String inc = fieldMap.get("INCREMENT") != null ? (String) fieldMap
				.get("INCREMENT") : "1";
				txtIncrementBy.setText(inc);
				fieldMap.put("INCREMENT", txtIncrementBy.getText());
	}
	private void saveResetValue()
	{
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();

		HashMap fieldMap = var.getFieldMap();
		fieldMap.put("RESET_VALUE", txtResetValue.getText());
	}
	/**
	 * Only a non-empty reset value ticks the checkbox and shows the row; otherwise the row stays
	 * hidden as created.
	 */
	private void loadResetValue()
	{
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		String value = fieldMap.get("RESET_VALUE") != null ? (String) fieldMap
				.get("RESET_VALUE") : "";
				if (value.length() > 0)
				{
					lblResetValue.setVisible(true);
					txtResetValue.setVisible(true);
					txtResetValue.setText(value);
					btnResetBeforeUse.setSelection(true);
				}
	}

	/**
	 * Builds an index label and combo inside variableCollectionComposite only while the label
	 * field is null, and grows that composite to 45 pixels. The listeners capture the field map of
	 * the Variable selected when they were created, and keep writing to it later.
	 */
	private void showVarCollectionIndexWidgets()
	{
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();

		if (lblVariableCollectionIndex == null)
		{
			lblVariableCollectionIndex = new Label(variableCollectionComposite,
					SWT.NONE);
			lblVariableCollectionIndex.setText(LocalizedText
					.getLocalizedString("LBL_INDEX"));
			cmbVariableCollectionIndex = new Combo(
					variableCollectionComposite, SWT.BORDER);
			cmbVariableCollectionIndex
			.setItems(VariableCollection
					.getLocalizedVariableCollectionIndexes());
			cmbVariableCollectionIndex.select(0);
			cmbVariableCollectionIndex.addListener(SWT.Selection,
					new Listener() {
				public void handleEvent(Event event)
				{
					// Saves the index key on selection and again on focus loss, as the other
					// editable combos here do.
					String index = cmbVariableCollectionIndex
							.getText();
					index = VariableCollection
							.getVariableCollectionIndexFromLocalizedType(index);
					fieldMap.put("VARIABLE_COLLECTION_INDEX",
							index);
				}
			});
			cmbVariableCollectionIndex
			.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent event)
				{
					String index = cmbVariableCollectionIndex
							.getText();
					index = VariableCollection
							.getVariableCollectionIndexFromLocalizedType(index);
					fieldMap.put("VARIABLE_COLLECTION_INDEX",
							index);
				}
			});
			FormData data = new FormData();
			data.top = new FormAttachment(lblVariableCollectionActions, 8);
			data.left = new FormAttachment(0, 0);
			lblVariableCollectionIndex.setLayoutData(data);
			data = new FormData();
			data.top = new FormAttachment(lblVariableCollectionActions, 8);
			data.left = new FormAttachment(0, 135);
			data.right = new FormAttachment(100, 0);
			cmbVariableCollectionIndex.setLayoutData(data);

			data = (FormData) variableCollectionComposite.getLayoutData();
			data.height = 45;
			variableCollectionComposite.layout(true);
			fieldTypeComposite.layout(true);
			String index = (String) fieldMap
					.get("VARIABLE_COLLECTION_INDEX");
			index = VariableCollection
					.getLocalizedTypeFromVariableCollectionIndex(index);
			if (index != null)
			{
				cmbVariableCollectionIndex
				.setText(index != null ? index
						: LocalizedText.getLocalizedString("FIRST"));
			}
		}
	}
	/**
	 * Disposes the index widgets and nulls both fields, so showVarCollectionIndexWidgets can build
	 * them again, then shrinks the composite back to 25 pixels. The stored index is removed only
	 * for CONSTANT or BYTE variables.
	 */
	private void removeVarCollectionIndexWidgets()
	{
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();

		if (lblVariableCollectionIndex != null)
		{
			lblVariableCollectionIndex.dispose();
			cmbVariableCollectionIndex.dispose();
			lblVariableCollectionIndex = null;
			cmbVariableCollectionIndex = null;
			if (!variableCollectionComposite.isDisposed())
			{
				FormData data = (FormData) variableCollectionComposite
						.getLayoutData();
				data.height = 25;
				variableCollectionComposite.layout(true);
				fieldTypeComposite.layout(true);
			}
			if ("CONSTANT".equals(var.getType())
					|| "BYTE".equals(var.getType()))
			{
				fieldMap.remove("VARIABLE_COLLECTION_INDEX");
			}
		}
	}
	/**
	 * Removes the keys tied to the previous action's settings, then refreshes the row text.
	 * Guarded against a missing or disposed row.
	 */
	private void clearVariableAction()
	{
		if (lastSelectedVariableItem != null
				&& !lastSelectedVariableItem.isDisposed())
		{
			Variable var = (Variable) lastSelectedVariableItem.getData();
			HashMap fieldMap = var.getFieldMap();
			fieldMap.remove("FIELDTYPE");
			fieldMap.remove("RECORD_TYPE");
			fieldMap.remove("MAPNAME");
			fieldMap.remove("INCREMENT_BY");
			lastSelectedVariableItem.setText(var.getDisplayString());
		}
	}

	/**
	 * Finds the action on the Variable, then in its map. When both are missing, the combo's first
	 * entry is stored in the map only. The combo and the tree row are then updated to match.
	 */
	private void updateVariableItemLabel(TreeItem treeItem, Variable var)
	{
		if (var != null)
		{
			String action = var.getAction();
			if (action == null)
			{
				Map fieldMap = var.getFieldMap();
				action = (String) fieldMap.get("ACTION");
				if (action == null)
				{ // variable action is not sync'd yet
					cmbVariableAction.select(0);
					String firstAvailableAction = cmbVariableAction.getText();
					firstAvailableAction = VariableList
							.getVariableActionFromLocalizedType(firstAvailableAction);
					fieldMap.put("ACTION", firstAvailableAction);
					action = firstAvailableAction;
				}
			}
			cmbVariableAction.setText(VariableList
					.getLocalizedTypeFromVariableAction(action));
			treeItem.setText(var.getDisplayString());
		}
	}

	/**
	 * Replaces the selected Variable's mapping: the old one is removed first, then each mapping
	 * newValue holds is applied, and the row label is refreshed. When newValue holds nothing, only
	 * the removal happens.
	 */
	private void saveMapping(final Option<MappingData> newValue)
	{
		for (Variable var : GeneralUtil.safeCast(
				lastSelectedVariableItem.getData(),
				com.norsalor.bridgegate.Variable.class))
		{
			removeMapping(var);

			for (MappingData mapping : newValue)
			{
				Log.debug(getClass(), String.format("Mapping %s to %s",
						var.toString(), newValue.toString()));


				mapTo(var, mapping);

			}
			updateVariableItemLabel(lastSelectedVariableItem, var);
		}
	}

	private Option<MappingData> getMapping(
			com.norsalor.bridgegate.Variable var)
	{
		return MappingDataGenerator.getMappingData(var.getField());
	}

	/**
	 * The mapping is applied to the Variable's Field, and updateFieldMap then brings the field map
	 * in line, so the map shows the new mapping only after the second call.
	 */
	private void mapTo(com.norsalor.bridgegate.Variable var, MappingData mapping)
	{
		mapping.map(var.getField());

		var.updateFieldMap();
	}

	/**
	 * Besides the mapping keys, VALUE is removed, which also drops a constant or bit value stored
	 * on the same Variable.
	 */
	private void removeMapping(com.norsalor.bridgegate.Variable var)
	{
		// The Field's own mapping is removed before the map keys.
		var.getField().removeMapping();
		List<String> removes = ImmutableList.of("MAP_REPETITION_INDEX",
				"MAPNAME", "PARENT", "RECORD_TYPE", "VARIABLE_COLLECTION_ACTION",
				"VARIABLE_COLLECTION_INDEX", "VALUE", "WF_ITEM_ID",
				"WF_ITEM_LOCATION");

		for (String remove : removes)
		{
			var.getFieldMap().remove(remove);
		}
	}

	/**
	 * Sizes the scrolled content to the scroller's client width and to the height the content
	 * needs at that width, so a vertical bar appears only when the panel is taller. Returns early
	 * while any part is missing or disposed.
	 */
	private void resizeScrollBars()
	{
		try
		{
			if (scroller == null || scroller.isDisposed()
					|| tabFolder == null || tabFolder.isDisposed()
					|| centerComposite == null
					|| centerComposite.isDisposed())
			{
				return;
			}
			Rectangle r = scroller.getClientArea();

			tabFolder.layout(true);

			Point newSize = centerComposite.computeSize(r.width, SWT.DEFAULT,
					true);
			scroller.setMinSize(newSize);

		} catch (Exception e)
		{
			// layout failures are ignored
		}

	}

	/**
	 * Reads the selected Variable's current mapping and builds the data source composite under
	 * top. An auto-corrected mapping is saved at once, so the field map holds it even if the user
	 * changes nothing, and the inbound pattern row is updated as well.
	 */
	private DataSourceComposite createDataSourceComposite(
			final Composite parent, final Control top)
	{
		// Without a Variable this stays empty, and the composite shows no mapping.
		Option< MappingData> mapping = None.of();

		for (Variable var : GeneralUtil.safeCast(
				lastSelectedVariableItem.getData(),
				com.norsalor.bridgegate.Variable.class))
		{
			mapping = getMapping(var);

			// Only a mapping the Field marks as auto-corrected is saved here; an ordinary one is
			// just shown.
			if (var != null && var.getField() != null
					&& var.getField().isAutoCorrectedMapping())
			{
				saveMapping(mapping);
			}
			enableDisableInboundPattern(mapping);
		}



		DataSourceComposite compositeDataSource = 
				new DataSourceComposite(parent, mapping);

		// On every change, the new mapping is saved, the inbound pattern row is updated, the
		// scroll size is recomputed and the auto-corrected flag is cleared, so a later rebuild
		// does not save the mapping again.
		compositeDataSource.addUpdateListener(new UpdateListener<Option< MappingData>>()
		{

			public void valueChanged(final Option< MappingData> oldValue,
					final Option< MappingData> newValue)
			{
				saveMapping(newValue);
				enableDisableInboundPattern(newValue);
				resizeScrollBars();
				for (com.norsalor.bridgegate.Variable var : GeneralUtil
						.safeCast(lastSelectedVariableItem.getData(), com.norsalor.bridgegate.Variable.class))
				{
					var.getField().setAutoCorrectedMapping(false);
				}
			}

		});

		// Spans the full width, 6 pixels under top.
		FormData data = new FormData();
		data.top = new FormAttachment(top, 6);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);


		compositeDataSource.setLayoutData(data);

		return compositeDataSource;
	}

	/**
	 * Acts only when the date panel's inbound pattern widgets are alive. A mapping from an inbound
	 * DATE field, or from the TODAY, YESTERDAY or TOMORROW system sources, counts as a date
	 * source: the row is disabled, INBOUND_PATTERN is blanked and the field shows the source's own
	 * pattern. Any other mapping enables the row and loads the stored pattern.
	 */
	private void enableDisableInboundPattern(
			final Option< MappingData> newValue)
	{

		if (lblInboundDatePattern != null && !lblInboundDatePattern.isDisposed()
				&& txtInboundDatePattern != null
				&& !txtInboundDatePattern.isDisposed()
				&& btnInboundDatePattern != null
				&& !btnInboundDatePattern.isDisposed())
		{

			boolean inboundDate = false;
			String inboundPattern = "";
			for (MappingData mapping : newValue)
			{
				if (mapping instanceof InboundMappingData)
				{

					TemplateItem source = ( (InboundMappingData) mapping)
							.getTarget();

					Field inboundField = (source != null && source instanceof Field) ? (Field) source
							: null;

							// For example, a mapping to an inbound field of type DATE with a
							// pattern takes that pattern for display; with no pattern, the field
							// shows empty.
							if (inboundField != null
									&& "DATE".equalsIgnoreCase(inboundField
											.getFieldType()))
							{
								inboundDate = true;
								inboundPattern = inboundField.getPattern() != null ? inboundField
										.getPattern() : "";
							}
				} else if (mapping instanceof SystemMappingData)
				{
					String sourceName = ( (SystemMappingData) mapping)
							.getSourceName();
					// A system mapping sets the flag directly, to true or false, while an inbound
					// mapping only ever sets it to true.
					inboundDate = sourceName != null
							&& ("TODAY".equalsIgnoreCase(sourceName)
									|| "YESTERDAY".equalsIgnoreCase(sourceName) || "TOMORROW"
									.equalsIgnoreCase(sourceName));
				} else if (mapping instanceof OutboundMappingData)
				{
					Object source = ( (OutboundMappingData) mapping)
							.getSourceItem();
					String sourceName = ( (OutboundMappingData) mapping)
							.getSourceName();


				}
			}

			if (inboundDate)
			{
				lblInboundDatePattern.setEnabled(false);
				txtInboundDatePattern.setEnabled(false);
				btnInboundDatePattern.setEnabled(false);

				clearPreviousInboundPatternSelection();

				// Only shown, not stored: the map keeps the empty INBOUND_PATTERN set just above.
				txtInboundDatePattern.setText(inboundPattern);

			} else
			{
				lblInboundDatePattern.setEnabled(true);
				txtInboundDatePattern.setEnabled(true);
				btnInboundDatePattern.setEnabled(true);

				loadInboundPatternSelection();
			}

		}

	}

	/**
	 * Blanks the inbound pattern in the field when it is alive, and stores an empty string rather
	 * than removing the key.
	 */
	private void clearPreviousInboundPatternSelection()
	{
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();

		if (txtInboundDatePattern != null
				&& !txtInboundDatePattern.isDisposed())
		{
			txtInboundDatePattern.setText("");
		}
		fieldMap.put("INBOUND_PATTERN", "");

	}

	private void clearPreviousOutboundPatternSelection()
	{
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();

		if (txtPattern != null
				&& !txtPattern.isDisposed())
		{
			txtPattern.setText("");
		}
		fieldMap.put("PATTERN", "");

	}

	/**
	 * Removing an item that is not in the combo throws IllegalArgumentException, which is logged
	 * at debug level and otherwise ignored.
	 */
	private void removeFromCombo(Combo cmb, String value)
	{
		if (cmb == null || value == null)
			return;
		try
		{
			cmb.remove(value);
		} catch (IllegalArgumentException iae)
		{
			Log.debug(getClass(), "removeFromCombo() ", iae);
		}
	}
	/**
	 * Only a non-empty DEFAULT_VALUE touches the widgets; an empty or missing one leaves the field
	 * as built.
	 */
	private void loadDefaultValue()
	{
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		String value = fieldMap.get("DEFAULT_VALUE") != null ? (String) fieldMap
				.get("DEFAULT_VALUE") : "";
				if (value.length() > 0)
				{
					if (lblDefVal != null && !lblDefVal.isDisposed())
					{
						lblDefVal.setVisible(true);
					}
					if (txtDefVal != null && !txtDefVal.isDisposed())
					{
						txtDefVal.setVisible(true);
						txtDefVal.setText(value);
					}
				}
	}
	/**
	 * An empty field is stored as null, both on the Variable's Field and under DEFAULT_VALUE, so
	 * the key stays in the map with a null value. Errors go to the exception screen.
	 */
	private void saveDefaultValueSelection()
	{
		try
		{
			String defaultValue = txtDefVal.getText();

			if (defaultValue.equals(""))
			{
				defaultValue = null;
			}

			if (lastSelectedVariableItem != null)
			{
				Variable var = (Variable) lastSelectedVariableItem.getData();
				HashMap fieldMap = var.getFieldMap();
				var.getField().setDefaultValue(defaultValue);
				fieldMap.put("DEFAULT_VALUE", defaultValue);

			}
		} catch (Throwable t)
		{
			new ExceptionScreen(t);
		}
	}

	/**
	 * Returns BODY unless the controller reports a header or a trailer. When both are reported,
	 * TRAILER wins because it is checked last.
	 */
	private String getType()
	{
		String type = "BODY";
		if (OutboundController.isHeader())
			type = "HEADER";
		if (OutboundController.isTrailer())
			type = "TRAILER";

		return type;
	}

	/**
	 * Accepts a rename only when the trimmed name differs from the current one and no other
	 * variable item has it. For example, a row reading Variable Collection:Totals gives the old
	 * name Totals once the 20-character prefix is cut. An empty or unchanged name, or a duplicate
	 * (after an error box), puts the old name back and returns false.
	 */
	private boolean isUniqueItemName()
	{
		String newName = cmbName.getText().trim();
		String oldName = OutboundController.selectedRecordTreeItem.getText()
				.trim();

		if (oldName.startsWith("Variable Collection:"))
		{
			oldName = oldName.substring(20);
		}
		if (newName == null || newName.length() == 0 || newName.equals(oldName))
		{
			cmbName.setText(oldName);
			return false;
		}
		// ensure this is not a duplicate item name
		if (OutboundController.doesItemExistByName(newName, "Variable"))
		{
			MessageBox box = new MessageBox((Shell) Session
					.getAttribute("SHELL"), SWT.ICON_ERROR
					| SWT.OK);
			box.setMessage(LocalizedText
					.getLocalizedString("BOX_VARIABLELIST_NAMES_MUST_BE_UNIQUE_BETWEEN_TYPES"));
			box.setText(LocalizedText
					.getLocalizedString("BOX_ERR"));
			box.open();

			cmbName.setText(oldName);
			return false;
		}

		// The trimmed name is written back, so the stored name has no surrounding spaces.
		cmbName.setText(newName);
		return true;
	}
}
