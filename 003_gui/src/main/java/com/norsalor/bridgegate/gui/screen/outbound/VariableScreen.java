/*
 * Builds and runs the editor for one variable list in the outbound tree. It has a properties tab
 * holding the list name, initial value, workflow-session options and an ordered tree of variable
 * actions, and a description tab. Selecting an action runs selectVariableAction, which recomputes
 * flags about earlier actions, narrows the action combo and rebuilds the action panel inside
 * variableActionViewForm. Most action panels hold a field-type combo whose save method rebuilds a
 * second panel inside fieldTypeViewForm. Controls write into the selected Variable's field map
 * through paired save and load methods, so lastSelectedVariableItem must be set before a panel is
 * built.
 */
package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.VariableList;
import com.norsalor.bridgegate.gui.comp.CustomCombo1;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.CustomText1;
import com.norsalor.bridgegate.gui.control.MenubarManager;
import java.util.HashMap;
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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import com.norsalor.bridgegate.fieldtypes.FieldType;
import com.norsalor.bridgegate.gui.comp.DatePatternBuilderDialog;
import com.norsalor.bridgegate.gui.comp.TimeZoneBuilderDialog;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import com.norsalor.bridgegate.Field;
import com.google.common.collect.ImmutableList;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.gui.comp.AdvancedPropertiesDialog;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.DataSourceComposite;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingDataGenerator;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;
import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.widgets.Control;
import com.norsalor.bridgegate.scheduler.ScheduleLocalizationUtil;
import com.norsalor.bridgegate.gui.comp.NumberPatternBuilderDialog;
import com.norsalor.bridgegate.fieldtypes.Constant;
import com.norsalor.bridgegate.gui.comp.ConstantValueDialog;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.util.TextUtil;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.inbound.InboundMappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.outbound.OutboundMappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.system.SystemMappingData;

public class VariableScreen extends OutboundScreenBase {

  	/**
  	 * Tree of the list's actions; each item's data is the Variable it shows. Item order is kept
  	 * equal to variableList order by the move buttons and populateVariableList, and every index
  	 * search in this class depends on that. The field is assigned in showVariableProperties; the
  	 * constructor parameter of the same name is not stored.
  	 */
  	public Tree                     variableTree;
  	/**
  	 * Edits START_VALUE. The value is kept only in the first action's field map, and
  	 * populateVariableList reads it back from there.
  	 */
  	public Text                     txtInitialValue;
  	/**
  	 * Holds the workflow session name. On focus loss it is copied to WF_SESSION_NAME in every
  	 * action's map. It stays disabled until the add-to-workflow box is checked or a stored session
  	 * name is loaded.
  	 */
  	public Text                     txtAddToWorkflow;
  	/**
  	 * The list being edited, taken from DataProvider.getSelectedItem. When it is null both tab
  	 * builders return early and the tabs get no content.
  	 */
  	public VariableList             variableList;
  	/**
  	 * When checked, each action gets WF_SESSION_NAME and FORMAT_WFSESSION_VAR. When unchecked,
  	 * WF_SESSION_NAME is removed from each action. It is not persisted by itself:
  	 * populateVariableList sets it from the first action's WF_SESSION_NAME.
  	 */
  	public Button                   btnAddToWorkflow;
  	/**
  	 * Editable name combo prefilled with existing variable names. Selection and focus loss both
  	 * run isUniqueItemName before renaming the list.
  	 */
  	public Combo                    cmbName;

  	/**
  	 * Inputs of the field-type panels. Each panel rebuild replaces them, and a field keeps
  	 * pointing at a disposed widget until a later panel recreates it. That is why several load and
  	 * save methods check isDisposed or null before touching them.
  	 */
  	private Text                    txtPattern, txtTimeZone, txtInboundDatePattern, txtLength, txtConstantRepeat,
  									txtPrecision, txtIncrementBy, txtResetValue, txtDefVal;

  	// button
  	private Button                  btnPattern, btnTimeZone, btnAdvancedProperties,
  									btnAddToWorkflowApplyPropsFirst, btnResetBeforeUse, btnReportTruncation,
  									btnTrimData, btnQuoteData, btnURLEncodeData, btnIgnoreGlobalSub, btnIsSigned,
  									btnEscapeXML, btnUseRoundingForFloats, btnInboundDatePattern;

  	/**
  	 * Combos of the action and field-type panels. Like the text fields above, each is recreated by
  	 * the panel that uses it and can refer to a disposed widget once its panel is replaced.
  	 */
  	private Combo                   cmbVariableAction, cmbFieldType, cmbConvertCase, cmbPadDir, cmbFillChar,
  									cmbOnError, cmbDateInterval, cmbBitPosition, cmbBitValue;

  	/**
  	 * The outer outbound-tree item for this list, read from DataProvider at construction. Its text
  	 * follows the list name and its image follows whether a description exists.
  	 */
  	private TreeItem                selectedTreeItem;
  	/**
  	 * The action item whose panels are shown. selectVariableAction sets it from the tree
  	 * selection, and the move buttons reassign it to the recreated item. Almost every save and
  	 * load method returns early when it is null and otherwise edits the map of its Variable.
  	 */
  	private TreeItem                lastSelectedVariableItem;

  	/**
  	 * Labels of the action and field-type panels, recreated with their panels.
  	 * saveOnErrorSelection and loadDefaultValue enable, disable or show lblDefVal and guard
  	 * against a disposed label.
  	 */
  	private Label                   lblVariableAction, lblPattern, lblTimeZone, lblPadDir, lblFillChar, lblLength,
  									lblOnError, lblConstantRepeat, lblPrecision, lblResetValue, lblDateInterval, lblDesc,
  									lblDataSource, lblDataSourceSeparator, lblFormatOptions, lblFormatOptionsSeparator, lblDefVal, 
  									lblFieldType, lblInboundDatePattern;

  	/**
  	 * Holds the properties and description tabs. Both scrolled composites are created with it as
  	 * parent, so it must exist before either tab is built.
  	 */
  	private TabFolder               tabFolder;
  	private TabItem                 propertiesTab;
  	private TabItem                 descriptionTab;

  	/**
  	 * Content of the scroller. All fixed rows of the properties tab and the action ViewForm hang
  	 * off it through FormLayout attachments, and resizeScrollBars measures it.
  	 */
  	private Composite               centerComposite;
  	/**
  	 * The panel currently shown in fieldTypeViewForm.
  	 * createVariableActionNonParamFunctionComposite reuses this field for its action panel.
  	 * resizeScrollBars and selectVariableAction pass it to Utils.changeStyles after every rebuild.
  	 */
  	private Composite               fieldTypeComposite;

  	/**
  	 * Editable combo of localized constant types in the constant panel. Its text is turned back
  	 * into a constant type before it is stored in VALUE.
  	 */
  	private CustomCombo1             cmbConstantValue;
  	
  	/**
  	 * These flags start false. They record whether the preceding action works with dates, numbers
  	 * or concatenation.
  	 * These flags describe the variables before the selected one and are recomputed on each
  	 * selection.
  	 * precedingActionUsesDate is set by determineIfPrecedingActionUsesDate and read by the create
  	 * methods. It must be computed before a composite is built, or FLOAT stays offered after a DATE
  	 * variable. When it is set, a date interval selector is added to the panel.
  	 */
  	private boolean                 precedingActionUsesDate     = false;
  	/**
  	 * True when any variable before the selected one has FIELDTYPE INTEGER or FLOAT. Only the
  	 * constant panel reads it, where it hides the repeat-count row.
  	 */
  	private boolean                 precedingActionUsesNumerics = false;
  	/**
  	 * True when any earlier variable has ACTION CONCATENATE. It trims the action combo to
  	 * string-safe actions, and the concatenate panel then keeps DATE as a field type even after a
  	 * DATE variable.
  	 */
  	private boolean                   precedingActionUsesConcat   = false;
  	/**
  	 * Set by enableDisableInboundPattern when the current mapping supplies a date, from an inbound
  	 * DATE field or a TODAY, YESTERDAY or TOMORROW system source.
  	 */
  	private boolean                 mappedToDate                = false;

  	/**
  	 * Lists the widgets and flags for debugging. Printing SWT widgets gives their class and text,
  	 * not the values in the field maps.
  	 */
  	@Override
  	public String toString() {
    		return "VariableScreen [variableTree=" + variableTree + ", txtInitialValue=" + txtInitialValue + ", txtAddToWorkflow="
    		        + txtAddToWorkflow + ", variableList=" + variableList + ", btnAddToWorkflow=" + btnAddToWorkflow + ", cmbName="
    		        + cmbName + ", txtPattern=" + txtPattern + ", txtTimeZone=" + txtTimeZone + ", txtInboundDatePattern="
    		        + txtInboundDatePattern + ", txtLength=" + txtLength + ", txtConstantRepeat=" + txtConstantRepeat + ", txtPrecision="
    		        + txtPrecision + ", txtIncrementBy=" + txtIncrementBy + ", txtResetValue=" + txtResetValue + ", txtDefVal="
    		        + txtDefVal + ", btnAddToWorkflowApplyPropsFirst=" + btnAddToWorkflowApplyPropsFirst + ", btnPattern=" + btnPattern
    		        + ", btnTimeZone=" + btnTimeZone + ", btnTrimData=" + btnTrimData + ", btnQuoteData=" + btnQuoteData
    		        + ", btnURLEncodeData=" + btnURLEncodeData + ", btnAdvancedProperties=" + btnAdvancedProperties + ", btnResetBeforeUse="
    		        + btnResetBeforeUse + ", btnReportTruncation=" + btnReportTruncation + ", btnIsSigned=" + btnIsSigned
    		        + ", btnUseRoundingForFloats=" + btnUseRoundingForFloats + ", btnInboundDatePattern=" + btnInboundDatePattern
    		        + ", btnIgnoreGlobalSub=" + btnIgnoreGlobalSub + ", btnEscapeXML=" + btnEscapeXML + ", cmbVariableAction="
    		        + cmbVariableAction + ", cmbFieldType=" + cmbFieldType + ", cmbConvertCase=" + cmbConvertCase + ", cmbConstantValue="
    		        + cmbConstantValue + ", cmbPadDir=" + cmbPadDir + ", cmbFillChar=" + cmbFillChar + ", cmbOnError=" + cmbOnError
    		        + ", cmbDateInterval=" + cmbDateInterval + ", cmbBitPosition=" + cmbBitPosition + ", cmbBitValue=" + cmbBitValue
    		        + ", selectedTreeItem=" + selectedTreeItem + ", lastSelectedVariableItem=" + lastSelectedVariableItem
    		        + ", lblVariableAction=" + lblVariableAction + ", lblPattern=" + lblPattern + ", lblTimeZone=" + lblTimeZone
    		        + ", lblPadDir=" + lblPadDir + ", lblFillChar=" + lblFillChar + ", lblLength=" + lblLength + ", lblConstantRepeat="
    		        + lblConstantRepeat + ", lblOnError=" + lblOnError + ", lblPrecision=" + lblPrecision + ", lblResetValue="
    		        + lblResetValue + ", lblDateInterval=" + lblDateInterval + ", lblDesc=" + lblDesc + ", lblDataSource=" + lblDataSource
    		        + ", lblDataSourceSeparator=" + lblDataSourceSeparator + ", lblFormatOptions=" + lblFormatOptions
    		        + ", lblFormatOptionsSeparator=" + lblFormatOptionsSeparator + ", lblDefVal=" + lblDefVal + ", lblFieldType="
    		        + lblFieldType + ", lblInboundDatePattern=" + lblInboundDatePattern + ", tabFolder=" + tabFolder + ", propertiesTab="
    		        + propertiesTab + ", descriptionTab=" + descriptionTab + ", precedingActionUsesDate=" + precedingActionUsesDate
    		        + ", precedingActionUsesNumerics=" + precedingActionUsesNumerics + ", precedingActionUsesConcat="
    		        + precedingActionUsesConcat + ", scroller=" + scroller + ", variableActionViewForm=" + variableActionViewForm
    		        + ", fieldTypeViewForm=" + fieldTypeViewForm + ", centerComposite=" + centerComposite + ", fieldTypeComposite="
    		        + fieldTypeComposite + "]";
  	}
  	

	

  	/**
  	 * Scrolled host of the properties tab. resizeScrollBars updates its minimum size whenever
  	 * panel content changes height.
  	 */
  	private ScrolledComposite          scroller;

  	// Sub action form
  	private ViewForm                   variableActionViewForm;
  	/**
  	 * Holds the field-type sub-panel inside the current action panel. Each action builder creates
  	 * a new one, so after a rebuild this field points at the new view form. Calls that dispose its
  	 * content act on the latest panel only.
  	 */
  	private ViewForm                   fieldTypeViewForm;



 	/**
 	 * Creates the tab folder in the sash with the properties tab first and the description tab
 	 * second. The order matters because the description tab reads variableList, which
 	 * showVariableProperties loads.
 	 */
 	private void createTabProperties(SashForm sashForm){
		// Created before either tab builder runs, because showVariableProperties and
		// createVariableDescription both parent their ScrolledComposite on tabFolder.
		tabFolder = new TabFolder ( sashForm, SWT.TOP );
		propertiesTab = new TabItem ( tabFolder, SWT.NONE );
		propertiesTab.setText ( LocalizedText.getLocalizedString("LBL_VAR_PROP") );

		propertiesTab.setImage ( ImageManager.imgViewerIcon24x16 );

		// technical properties
		showVariableProperties ();

		// The description tab text is a fixed literal, while the properties tab uses a localized
		// key.
		descriptionTab = new TabItem ( tabFolder, SWT.TOP );
		descriptionTab.setText ( "Description" );

		// Returns without adding a control when variableList is null, leaving the tab empty.
		createVariableDescription ();

		// Picks the icon that marks a non-empty description. The description focus listener
		// switches the same icon later when the text changes.
		if ( variableList != null && variableList.getDescription () != null && !variableList.getDescription ().isEmpty () )
			descriptionTab.setImage ( ImageManager.imgViewerIconWithDescr16 );
		else
			descriptionTab.setImage ( ImageManager.imgViewerIcon24x16 );

		Utils.changeStyles ( tabFolder );
		Utils.changeStyles(sashForm);
	}
  
  	/**
  	 * Sets up the whole screen inside centerSash. The rootItem parameter is not read. The tree
  	 * parameter is shadowed by the field that showVariableProperties creates.
  	 */
  	public VariableScreen(Tree variableTree, TreeItem rootItem, SashForm centerSash) {
    		System.out.println("<VariableScreen> loading...");

    		// Must run before createTabProperties: showVariableProperties writes a placeholder
    		// name into selectedTreeItem when the list has no name.
    		selectedTreeItem = DataProvider.getSelectedTreeItem();
    
    
    		// Builds both tabs first, so the help pane added next sits to their right inside the
    		// same sash.
    		createTabProperties(centerSash);

    		// Key under which the help pane position is stored and later read by
    		// getHelpScreenPosition.
    		String key = "/bridgegate/client/4.0/outbound/VariableScreen";
    		Utils.createHelpScreen(centerSash, "/Workbench/screens/outbound/variable.html", key, true);

    		// Reads the stored help-pane share, falling back to the string default passed here.
    		int screenPos = Utils.getHelpScreenPosition(key, "35");
    		// The two weights always sum to 100. For example a stored position of 35 gives {65,
    		// 35}, so the editor gets 65 parts of the sash and help 35.
    		centerSash.setWeights(new int[] {100 - screenPos, screenPos});

    		Utils.changeStyles(centerSash);
  }


    /**
     * Builds the properties tab: name, initial value, workflow-session controls, the action tree
     * with move buttons, the action combo and the empty action ViewForm. It then fills them all
     * from variableList through populateVariableList.
     */
    private void showVariableProperties() {

        // The selected outline item is expected to be a VariableList; the cast fails if another
        // kind of item is selected.
        variableList =
            (VariableList)DataProvider.getSelectedItem();

        // Without a list nothing is built, and propertiesTab is left without a control.
        if (variableList == null)
            return;

        // Both scroll bars are enabled; expandHorizontal and expandVertical below let the content
        // stretch to the viewport when it is smaller than the minimum size.
        scroller = new ScrolledComposite(tabFolder, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);

        centerComposite = new Composite (scroller, SWT.NONE);
        centerComposite.setLayout (new FormLayout ());

        // The composite is the scroller's content, so its computed size drives the scroll range in
        // resizeScrollBars.
        scroller.setContent (centerComposite);
        scroller.setExpandHorizontal (true);
        scroller.setExpandVertical (true);

        // Starting minimum content size. resizeScrollBars replaces both values through setMinSize
        // once real content exists.
        scroller.setMinWidth(395);
        scroller.setMinHeight(985);

        // A page click moves the view by 200 pixels.
        scroller.getVerticalBar().setPageIncrement(200);

        // Each viewport resize recomputes the content height for the new width.
        scroller.addControlListener(new ControlAdapter() {
            public void controlResized(ControlEvent e) {
                resizeScrollBars();
            }
        });

        Label lblName = new Label(centerComposite, SWT.NONE);
        lblName.setText(LocalizedText.getLocalizedString("LBL_VAR_NAME"));

        // An editable combo, so a new name can be typed or an existing name picked.
        cmbName = new Combo(centerComposite, SWT.BORDER);
        cmbName.setItems(DataProvider.getVariablesFound(false));

        // A null or empty name becomes the localized VARUNNAMED placeholder, stored in the model
        // and shown on the outer tree item so the list never appears blank.
        String name = variableList.getName() != null ? variableList.getName() : "";
        if(name.equals("")){
            name = LocalizedText.getLocalizedString("VARUNNAMED");
            variableList.setName(name);
            selectedTreeItem.setText(name);
        }
        cmbName.setText(name);
        // Picking a name from the list applies it at once. isUniqueItemName returns true only for
        // a non-empty changed name that no VariableCollection item already uses.
        cmbName.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {

                if (isUniqueItemName()) {
                    variableList.setName(cmbName.getText());
                    // An empty list shows only its name on the outer item; otherwise the list's
                    // own toString supplies the label.
                    if (variableList.size() <= 0) {
                        selectedTreeItem.setText(cmbName.getText());
                    } else {
                        selectedTreeItem.setText(variableList.toString());
                    }

                    // Each Variable carries a copy of the list name, so a rename has to be pushed
                    // to every element.
                    for (Variable v : variableList) {
                        v.setName(variableList.getName());
                    }
                }
            }
        });
        // Typing a name applies it on focus loss, with the same uniqueness check and updates as
        // the selection listener above.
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

        Label lblInitialValue = new Label(centerComposite, SWT.NONE);
        lblInitialValue.setText(LocalizedText.getLocalizedString("LBL_INIT_VAL"));

        // Not filled here; populateVariableList sets it from the first action's START_VALUE.
        txtInitialValue = new Text(centerComposite, SWT.BORDER);

        // START_VALUE goes only to the first action's map. With no actions in the tree the typed
        // value is not stored anywhere.
        txtInitialValue.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {

                if (variableTree.getItemCount() > 0) {
                    TreeItem[] items = variableTree.getItems();
                    TreeItem item = items[0];
                    Variable var = (Variable)item.getData();
                    HashMap fieldMap = var.getFieldMap();
                    fieldMap.put("START_VALUE", txtInitialValue.getText());
                }

            }
        });


        // Toggling this box updates every action's map at once, and enables or disables the
        // session-name field and the apply-properties box.
        btnAddToWorkflow = new Button(centerComposite, SWT.CHECK);
        btnAddToWorkflow.setText(LocalizedText.getLocalizedString("LBL_ADD_TO_WF_SESS"));

        btnAddToWorkflow.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                boolean bAdd = btnAddToWorkflow.getSelection();

                // Checking starts a fresh session setup: the session name defaults to the list
                // name and the apply-properties option starts unchecked.
                if (bAdd) {
                    btnAddToWorkflowApplyPropsFirst.setEnabled(true);
                    // Unchecked here to match the FORMAT_WFSESSION_VAR FALSE written to every
                    // action below.
                    btnAddToWorkflowApplyPropsFirst.setSelection(false);
                    txtAddToWorkflow.setEnabled(true);

                    // Seeds the session name before it is copied to the maps, so the maps and the
                    // field agree right away.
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
                    // Unchecking disables the dependent controls but leaves their text and
                    // FORMAT_WFSESSION_VAR untouched; only WF_SESSION_NAME is removed below.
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

        // Starts disabled; the checkbox listener or populateVariableList enables it.
        txtAddToWorkflow = new Text(centerComposite, SWT.BORDER);
        txtAddToWorkflow.setEnabled(false);
        // Edits to the session name are copied to every action on focus loss, overwriting the name
        // written when the box was checked.
        txtAddToWorkflow.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {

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

        // Decides whether field properties are applied to the workflow session variable. Its state
        // is stored as FORMAT_WFSESSION_VAR on every action.
        btnAddToWorkflowApplyPropsFirst =
                new Button(centerComposite, SWT.CHECK);
        btnAddToWorkflowApplyPropsFirst.setText(LocalizedText.getLocalizedString("BTN_APPLY_FIELD_PROPERTIES"));
        // Disabled until the add-to-workflow box is checked or populateVariableList finds a stored
        // session name.
        btnAddToWorkflowApplyPropsFirst.setEnabled(false);
        btnAddToWorkflowApplyPropsFirst.addListener(SWT.Selection,
                                                    new Listener() {
                public void handleEvent(Event event) {
                    if (variableTree.getItemCount() > 0) {
                        TreeItem[] items = variableTree.getItems();
                        for (TreeItem item : items) {
                            Variable var = (Variable)item.getData();
                            HashMap fieldMap = var.getFieldMap();
                            // The flag is written as the string TRUE or FALSE, matching the TRUE
                            // test in populateVariableList.
                            fieldMap.put("FORMAT_WFSESSION_VAR",
                                         btnAddToWorkflowApplyPropsFirst.getSelection() ?
                                         "TRUE" : "FALSE");
                        }
                    }
                }
            });

        // A horizontal line image separating the list-level settings from the action tree.
        Label lblSeparator = new Label(centerComposite, SWT.NONE);
        lblSeparator.setImage(ImageManager.imgLine);

        Label lblVariableActions = new Label(centerComposite, SWT.NONE);
        lblVariableActions.setText(LocalizedText.getLocalizedString("LBL_VAR_ACTIONS"));

        // The action tree. Its Variable data and order must stay in step with variableList.
        variableTree = new Tree(centerComposite, SWT.BORDER);

        // The context menu is built for this tree now and rebuilt on each right click.
        Menu m = MenubarManager.getOutboundVariablePopupMenu(variableTree);

        variableTree.setMenu(m);

        // A user selection rebuilds the action panels for the chosen item, then resizes the scroll
        // range because the new panel can have a different height.
        variableTree.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                selectVariableAction();
                resizeScrollBars();
            }
        });

        variableTree.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                int i = e.button;
                // Button 3 is the right mouse button in SWT mouse events.
                if (i == 3) {
                    // refresh the context menu on right click
                    Menu m = MenubarManager.getOutboundVariablePopupMenu(variableTree);
                    variableTree.setMenu(m);
                }
            }
        });

        // Moves the selected action one place up in both the tree and variableList. The first item
        // is left where it is.
        Button btnMoveUp = new Button(centerComposite, SWT.PUSH);
        btnMoveUp.setImage(ImageManager.imgUpArrowIcon16);
        btnMoveUp.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                // Items are read fresh on each click, since earlier moves dispose and recreate
                // items.
                TreeItem[] allVariableActionTreeItems =
                    variableTree.getItems();

                // With an empty tree there is nothing to move.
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

                        // The position is found by identity against the item stored as
                        // lastSelectedVariableItem.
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
                        // The tree item is recreated rather than moved: its Variable and text are
                        // captured before the old item is disposed, then given to a new item at
                        // the new index.
                        Variable var =
                            (Variable)lastSelectedVariableItem.getData();
                        // Disposing first shifts later items down. Inserting at index - 1 then
                        // lands one place higher; for example, moving C in [A, B, C] from index 2
                        // gives [A, C, B].
                        lastSelectedVariableItem.dispose();
                        // The field is pointed at the new item so the panels and later moves keep
                        // working on a live widget.
                        lastSelectedVariableItem =
                                new TreeItem(variableTree, SWT.NONE, index - 1);
                        lastSelectedVariableItem.setText(vText);
                        lastSelectedVariableItem.setData(var);
                        // New items lose the image, so the variable icon is set again.
                        lastSelectedVariableItem.setImage(ImageManager.imgVariable16);

                        // A programmatic setSelection sends no selection event, so the shown
                        // panels are not rebuilt; they still edit the same Variable.
                        variableTree.setSelection(new TreeItem[] { lastSelectedVariableItem

                        });

                        // The model is reordered the same way: remove the Variable, then insert it
                        // at index - 1. Moving c in [a, b, c] gives [a, c, b].
                        variableList.remove(var);
                        variableList.add(index - 1, var);
                    }
                }
            }
        });

        // Moves the selected action one place down in the tree and variableList; the last item
        // stays put.
        Button btnMoveDown = new Button(centerComposite, SWT.PUSH);
        btnMoveDown.setImage(ImageManager.imgDownArrowIcon16);
        btnMoveDown.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                TreeItem[] allVariableActionTreeItems =
                    variableTree.getItems();

                if (allVariableActionTreeItems != null &&
                    allVariableActionTreeItems.length > 0) {
                    // The last tree item is the one that cannot move down.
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
                        // Same identity search as the move-up handler.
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
                        // Disposing before inserting matters here. Moving B in [A, B, C] from
                        // index 1: after dispose the tree is [A, C], and inserting at 2 gives [A,
                        // C, B]. Inserting first would put the new item before C and leave the
                        // order unchanged.
                        lastSelectedVariableItem.dispose();
                        // For the second-to-last item index + 1 equals the item count after
                        // disposal, which TreeItem accepts as an append.
                        lastSelectedVariableItem =
                                new TreeItem(variableTree, SWT.NONE, index + 1);
                        lastSelectedVariableItem.setText(vText);
                        lastSelectedVariableItem.setData(var);
                        lastSelectedVariableItem.setImage(ImageManager.imgVariable16);

                        variableTree.setSelection(new TreeItem[] { lastSelectedVariableItem });

                        // Remove, then add at index + 1: [a, b, c] with b at 1 becomes [a, c] and
                        // then [a, c, b]. The index can equal the list size, which List.add
                        // accepts.
                        variableList.remove(var);
                        variableList.add(index + 1, var);
                    }
                }
            }
        });

        // Layout: labels sit 10 pixels from the left, inputs start 195 pixels in and stretch to 10
        // pixels from the right, and each row hangs 8 pixels under the label above.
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

        // The tree stops 50 pixels short of the right edge to leave a column for the move buttons,
        // and has a fixed height of 50 pixels.
        data = new FormData();
        data.top = new FormAttachment(lblVariableActions, 8);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -50);
        data.height = 50;
        variableTree.setLayoutData(data);

        // The up button sits in the column to the right of the tree, level with its top.
        data = new FormData();
        data.top = new FormAttachment(lblVariableActions, 8);
        data.left = new FormAttachment(variableTree, 1);
        data.right = new FormAttachment(100, -10);
        data.height = 34;
        btnMoveUp.setLayoutData(data);

        // Placed 35 pixels lower than the up button, whose height is 34, so the two buttons stack
        // with a 1-pixel gap.
        data = new FormData();
        data.top = new FormAttachment(lblVariableActions, 8 + 35);
        data.left = new FormAttachment(variableTree, 1);
        data.right = new FormAttachment(100, -10);
        data.height = 34;
        btnMoveDown.setLayoutData(data);

        // Created after the tree, because its layout attaches to the tree's bottom edge.
        lblVariableAction = new Label(centerComposite, SWT.NONE);
        lblVariableAction.setText(LocalizedText.getLocalizedString("LBL_VAR_ACTION"));

        // Read-only, so only listed actions can be chosen. selectVariableAction replaces its items
        // on every selection, removing actions that do not fit.
        cmbVariableAction = new Combo(centerComposite, SWT.BORDER | SWT.READ_ONLY);
        cmbVariableAction.setItems(VariableList.getLocalizedVariableActions(false));
        cmbVariableAction.setVisibleItemCount(10);

        // Choosing an action stores the internal action name on the Variable and under ACTION,
        // then rebuilds the panels through selectVariableAction.
        cmbVariableAction.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                if (lastSelectedVariableItem != null) {
                    // A temporary label; selectVariableAction replaces it with the Variable's
                    // display string.
                    lastSelectedVariableItem.setText(cmbVariableAction.getText());

                    Variable var =
                        (Variable)lastSelectedVariableItem.getData();
                    HashMap fieldMap = var.getFieldMap();

                    String action = cmbVariableAction.getText();
                    // The combo shows localized names; the model stores the internal action name
                    // mapped back from them.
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

        // Holds the per-action panel. An empty composite is set as content at once, so every
        // builder can dispose the old content before adding its own.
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

        // The action panel takes all space below the action combo down to the bottom of
        // centerComposite.
        data = new FormData();
        data.top = new FormAttachment(lblVariableAction, 8);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        data.bottom = new FormAttachment(100, 0);
        variableActionViewForm.setLayoutData(data);

        // Called only after every control above exists, because it sets their values and selects
        // the first action, which builds its panels.
        populateVariableList();

        // Attaching the scroller to the tab is what makes the properties content visible.
        this.propertiesTab.setControl(scroller);


        // Now pack it

        centerComposite.layout(true);
        Utils.changeStyles(centerComposite);
        Utils.changeStyles(scroller);

        // First size calculation once the first action's panels are in place.
        resizeScrollBars();
    }

    /**
     * Recomputes the scroller's minimum size so all content can be scrolled to. Called after every
     * panel rebuild, and skipped when the widgets are missing or disposed.
     */
    public void resizeScrollBars () {

        try {
            // Listeners can call this while the screen is being torn down, so each widget is
            // checked for disposal first.
            if (scroller != null && !scroller.isDisposed() && tabFolder != null && !tabFolder.isDisposed() &&
                    centerComposite != null && !centerComposite.isDisposed()) {

                Rectangle r = scroller.getClientArea ();
                // Laying out the tab folder first makes the content size current before it is
                // measured.
                tabFolder.layout(true);
                // Width is fixed to the visible client width and only height is computed, so the
                // view scrolls vertically when panels grow.
                Point newSize = centerComposite.computeSize (r.width, SWT.DEFAULT, true);
                // setMinSize replaces the starting 395 by 985 minimum set in
                // showVariableProperties.
                scroller.setMinSize (newSize);
            }
        } catch (Exception e) {

        }

        // Styles are reapplied after every resize, including to the field-type panel built most
        // recently.
        Utils.changeStyles(centerComposite);
        Utils.changeStyles(fieldTypeComposite);
    }


    // -----------------
    // Description tab
    // -----------------
    void createVariableDescription () {



        // No list means no description content; the tab stays empty.
        if (variableList == null)
            return;

        // A separate scroller for the description tab with its own small minimum size.
        ScrolledComposite scroller2 = new ScrolledComposite(tabFolder, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);

        Composite descriptionComposite = new Composite (scroller2, SWT.NONE);
        descriptionComposite.setLayout (new FormLayout ());

        scroller2.setContent (descriptionComposite);
        scroller2.setExpandHorizontal (true);
        scroller2.setExpandVertical (true);

        scroller2.setMinWidth(300);
        scroller2.setMinHeight(50);


        // The label shows the list name in the form returned by getDescriptionTabName, with 50
        // passed as the limit.
        lblDesc = new Label(descriptionComposite, SWT.NONE);
        lblDesc.setText(OutboundController.getDescriptionTabName(variableList.getName(), 50));

        // A multi-line wrapping text; its value is stored only on focus loss.
        Text txtDescription = new CustomText1(descriptionComposite, SWT.V_SCROLL | SWT.BORDER | SWT.MULTI | SWT.WRAP);

        // Saving the description also switches the tab icon and the outer tree item image between
        // the with-description and plain variants.
        txtDescription.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                try {
                    // The stored description is trimmed of surrounding whitespace.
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
                    // Any failure, for example from a disposed tab or item, is shown in
                    // ExceptionScreen.
                    new ExceptionScreen(t);
                }
            }
        });

        // A null description shows as empty text.
        txtDescription.setText(variableList.getDescription() != null ? variableList.getDescription() : "");

        FormData data = new FormData();
        data.top = new FormAttachment(0, 10);
        data.left = new FormAttachment(0, 10);
        // The label is given a fixed width of 500 pixels.
        data.width = 500;

        lblDesc.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblDesc, 10);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        // The text fills the rest of the tab down to a 10-pixel margin, and is at least 100 pixels
        // high.
        data.bottom = new FormAttachment(100, -10);
        data.height = 100;
        txtDescription.setLayoutData(data);


        // Now pack it

        descriptionComposite.layout(true);

        // Attaching the scroller makes the description tab show its content.
        descriptionTab.setControl(scroller2);
        Utils.changeStyles(descriptionComposite);
    }


	/**
	 * Rebuilds the action tree from variableList and fills the list-level controls from the first
	 * action. It then selects that action so its panels appear. With an empty list it clears the
	 * action panel and disables the action combo.
	 */
	public void populateVariableList() {

		// Clears all items first, so repeated calls do not duplicate actions.
		variableTree.removeAll();
		for (Variable v : variableList) {
			HashMap<String, String> fieldMap = v.getFieldMap();
			TreeItem item = new TreeItem(variableTree, SWT.NONE);
			// Actions without an ACTION key are shown as UNKNOWN until one is chosen.
			String vText = "UNKNOWN";
			String action = fieldMap.get("ACTION");
			if (action != null) {
				vText = v.getDisplayString();
			}
			item.setText(vText);
			item.setData(v);
			item.setImage(ImageManager.imgVariable16);
		}
		// The action combo is only usable when an action exists to edit.
		if (variableList.size() > 0) {
			lblVariableAction.setEnabled(true);
			cmbVariableAction.setEnabled(true);
			// Auto select first item in the list
			TreeItem[] items = variableTree.getItems();
			// Selecting programmatically sends no selection event, so selectVariableAction is
			// called explicitly at the end of this branch.
			variableTree.setSelection(new TreeItem[] { items[0] });
			TreeItem item = items[0];
			Variable var = (Variable) item.getData();
			HashMap<String, String> fieldMap = var.getFieldMap();
			
			
			// Initial Value
			txtInitialValue.setText(fieldMap.get("START_VALUE") != null ? fieldMap.get("START_VALUE") : "");
			// Workflow Session Setting
			String sessionName = fieldMap.get("WF_SESSION_NAME");
			// A missing session name leaves the workflow controls as they are; only a stored name
			// checks and enables them.
			if (sessionName != null) {
				btnAddToWorkflow.setSelection(true);
				txtAddToWorkflow.setText(sessionName);
				txtAddToWorkflow.setEnabled(true);
				btnAddToWorkflowApplyPropsFirst.setEnabled(true);
			}
			// Only the string TRUE checks the box; a missing flag or any other value leaves it
			// unchecked.
			btnAddToWorkflowApplyPropsFirst.setSelection("TRUE".equals(fieldMap.get("FORMAT_WFSESSION_VAR")));


			
			// Sets lastSelectedVariableItem and builds the first action's panels.
			selectVariableAction();
		} else {
			// Clear right side
			Composite oldComposite = (Composite) variableActionViewForm.getContent();
			if (oldComposite != null && !oldComposite.isDisposed())
				oldComposite.dispose();
			Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NULL);
			variableActionComposite.setLayout(new FormLayout());
			variableActionViewForm.setContent(variableActionComposite);
			// With no actions the action controls are disabled.
			lblVariableAction.setEnabled(false);
			cmbVariableAction.setEnabled(false);
		}
	}

	
	/**
	 * Rebuilds the action editor for the selected tree item. It records the item, recomputes the
	 * preceding-action flags, refills and narrows the action combo, and defaults a missing ACTION
	 * to the first remaining choice. Then it builds the matching action panel.
	 */
	public void selectVariableAction() {
		// Reads the current tree selection; several callers rely on this to pick up a selection
		// they have just set.
		TreeItem[] items = variableTree.getSelection();
		// With no selection the field becomes null, and every save and load method then does
		// nothing.
		lastSelectedVariableItem = items.length > 0 ? items[0] : null;
		if (lastSelectedVariableItem != null) {
			// Fields
			Variable var = (Variable) lastSelectedVariableItem.getData();
			HashMap<String, String> fieldMap = var.getFieldMap();
			// Check which kind of actions the preceding variables use
			determineIfPrecedingActionUsesDate();
			// All four scans compare only variables before the selected one in variableList, so
			// their results change when actions are reordered.
			determineIfPrecedingActionUsesNumerics();
			determineIfPrecedingActionUsesConcat();
			determineIfPrecedingActionUsesBitFlag();
			// Returns 0 for the first action.
			int myIndex = determineVariableActionIndex();
			lblVariableAction.setEnabled(true);
			cmbVariableAction.setEnabled(true);
			// The full list is restored on every call, so removals made for an earlier selection
			// do not carry over.
			cmbVariableAction.setItems(VariableList.getLocalizedVariableActions(false));
			// After an earlier DATE variable, arithmetic, hashing, unit-conversion, encoding and
			// other non-date actions are removed. ADD, SUBTRACT, SET, CONCATENATE and DATE_DIFF
			// stay.
			if (precedingActionUsesDate) {
				try {
					// Remove actions that we'll never use
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("DIVIDE"));
					// removeFromCombo looks items up by localized text and ignores ones that are
					// missing, so each removal is independent of the others.
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("COUNT"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("MULTIPLY"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("POWER"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("RAND"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("HASH_SHA_1"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("HASH_SHA_224"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("HASH_SHA_256"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("HASH_SHA_384"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("HASH_SHA_512"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("HASH_MD5"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("SUBSTRING_COUNT"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("MODULUS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("ROUND"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("ABS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("ACRE_TO_HECTARE"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("HECTARE_TO_ACRE"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("CEILING"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("FLOOR"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("CELSIUS_TO_FAHRENHEIT"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("FAHRENHEIT_TO_CELSIUS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("CENTIMETER_TO_INCHES"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("INCHES_TO_CENTIMETER"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("ACRE_TO_SQMETER"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("SQMETER_TO_ACRE"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("CUBICFEET_TO_CUBICMETER"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("CUBICMETER_TO_CUBICFEET"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("CUBICMETER_TO_CUBICYARD"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("CUBICYARD_TO_CUBICMETER"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("CUBICMETER_TO_GALLON"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("GALLON_TO_CUBICMETER"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("INCHES_TO_MM"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("MM_TO_INCHES"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("KG_TO_LBS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("LBS_TO_KG"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("KM_TO_MILES"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("MILES_TO_KM"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("LITERS_TO_QUARTS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("QUARTS_TO_LITERS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("METERS_TO_YARDS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("YARDS_TO_METERS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("GRAMS_TO_OUNCES"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("OUNCES_TO_GRAMS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("CHAR"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("URLDECODE"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("URLENCODE"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("BASE64_TO_STRING"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("STRING_TO_BASE64"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("BASE64URL_TO_STRING"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("STRING_TO_BASE64URL"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("STRING_LENGTH"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("XML_TO_JSON"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("ACOS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("ASIN"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("COS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("HEXADECIMAL"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("HEX_TO_DECIMAL"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("LOG"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("LOG_10"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("OCTAL"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("SIGN"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("SIN"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("SQRT"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("TAN"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("TANH"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("TO_DEGREE"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("TO_RADIAN"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("LITERS_TO_CUBICINCHES"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("CUBICINCHES_TO_LITERS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("FEET_TO_METERS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("METERS_TO_FEET"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("ROUND_UP"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("ROUND_DOWN"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("SQYARDS_TO_SQMETERS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("SQMETERS_TO_SQYARDS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("SQFEET_TO_SQMETER"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("SQMETER_TO_SQFEET"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("SQINCHES_TO_SQCENTIMETER"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("SQCENTIMETER_TO_SQINCHES"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("ENCODE_HEX_TO_ASCII"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("ASCII_TO_ENCODE_HEX"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("IS_VALID_XML"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("PRETTY_PRINT_XML"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("DE_IDENTIFY"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (precedingActionUsesNumerics) {
			}
			// After an earlier CONCATENATE, all numeric, date-difference, encoding and conversion
			// actions are removed, including ADD and SUBTRACT, which the date branch keeps.
			if (precedingActionUsesConcat) {
				try { // Remove actions that we'll never use
					// These removals can overlap with the date branch above; removeFromCombo
					// ignores items that are already gone.
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("ADD"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("SUBTRACT"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("DIVIDE"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("COUNT"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("MULTIPLY"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("POWER"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("RAND"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("HASH_SHA_1"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("HASH_SHA_224"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("HASH_SHA_384"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("HASH_SHA_256"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("HASH_SHA_512"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("HASH_MD5"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("SUBSTRING_COUNT"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("MODULUS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("ROUND"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("ABS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("URLDECODE"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("URLENCODE"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("BASE64_TO_STRING"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("STRING_TO_BASE64"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("BASE64URL_TO_STRING"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("STRING_TO_BASE64URL"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("XML_TO_JSON"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("ACRE_TO_HECTARE"));
					// DATE_DIFF is removed only here; the date branch keeps it.
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("DATE_DIFF"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("HECTARE_TO_ACRE"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("CEILING"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("FLOOR"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("CELSIUS_TO_FAHRENHEIT"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("FAHRENHEIT_TO_CELSIUS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("ACRE_TO_SQMETER"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("SQMETER_TO_ACRE"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("CENTIMETER_TO_INCHES"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("INCHES_TO_CENTIMETER"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("CUBICFEET_TO_CUBICMETER"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("CUBICMETER_TO_CUBICFEET"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("CUBICMETER_TO_CUBICYARD"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("CUBICYARD_TO_CUBICMETER"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("CUBICMETER_TO_GALLON"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("GALLON_TO_CUBICMETER"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("INCHES_TO_MM"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("MM_TO_INCHES"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("KG_TO_LBS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("LBS_TO_KG"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("KM_TO_MILES"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("MILES_TO_KM"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("LITERS_TO_QUARTS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("QUARTS_TO_LITERS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("METERS_TO_YARDS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("YARDS_TO_METERS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("GRAMS_TO_OUNCES"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("OUNCES_TO_GRAMS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("CHAR"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("STRING_LENGTH"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("ACOS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("ASIN"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("COS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("HEXADECIMAL"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("HEX_TO_DECIMAL"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("LOG"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("LOG_10"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("OCTAL"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("SIGN"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("SIN"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("SQRT"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("TAN"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("TANH"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("TO_DEGREE"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("TO_RADIAN"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("LITERS_TO_CUBICINCHES"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("CUBICINCHES_TO_LITERS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("METERS_TO_FEET"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("FEET_TO_METERS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("ROUND_UP"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("ROUND_DOWN"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("SQYARDS_TO_SQMETERS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("SQMETERS_TO_SQYARDS"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("SQFEET_TO_SQMETER"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("SQMETER_TO_SQFEET"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("SQINCHES_TO_SQCENTIMETER"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("SQCENTIMETER_TO_SQINCHES"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("ENCODE_HEX_TO_ASCII"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("ASCII_TO_ENCODE_HEX"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("IS_VALID_XML"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("PRETTY_PRINT_XML"));
					removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("DE_IDENTIFY"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// RESET is offered only for the first action. myIndex is 0 for the first element.
			if (myIndex > 0) // If not first element
				removeFromCombo(cmbVariableAction, LocalizedText.getLocalizedString("RESET"));
			// Get ACTION field
			String action = fieldMap.get("ACTION");
			// A new action has no ACTION yet. It gets the first entry of the already narrowed
			// combo, so the default depends on the earlier actions.
			if (action == null) {
				// Selecting index 0 makes getText return the first remaining localized action.
				cmbVariableAction.select(0);
				String firstAvailableAction = cmbVariableAction.getText();
				firstAvailableAction = VariableList.getVariableActionFromLocalizedType(firstAvailableAction);
				// The internal name is stored both in the map and on the Variable, the same way
				// the action combo listener stores a user choice.
				fieldMap.put("ACTION", firstAvailableAction);
				action = firstAvailableAction;
				var.setAction(action);
			}
			// Replace Display
			String localizedAction = var.getDisplayString();

			// Shows the stored action in the combo, mapped to its localized name.
			cmbVariableAction.setText(VariableList.getLocalizedTypeFromVariableAction(action));
			// Replaces the tree label with the Variable's display string, which reflects the
			// action just settled.
			lastSelectedVariableItem.setText(localizedAction);
			// Picks the panel builder for the action. POWER, RAND, the hashes, SUBSTRING_COUNT,
			// MODULUS, ROUND, CEILING, FLOOR, ROUND_UP and ROUND_DOWN share the parameter-function
			// panel. DATE_DIFF has its own. Most conversions and encodings share the non-parameter
			// panel.
			if ("RESET".equals(action))
				createVariableActionResetComposite();
			else if ("SET".equals(action))
				createVariableActionSetComposite();
			else if ("COUNT".equals(action))
				createVariableActionCountComposite();
			else if ("CONVERT_TO_FIELD_TYPE".equals(action))
				createVariableActionConvertTOFieldTypeComposite();
			else if ("CONCATENATE".equals(action))
				createVariableActionConcatenateComposite();
			else if ("ADD".equals(action))
				createVariableActionAddComposite();
			else if ("ESCAPE_XML_DATA".equals(action))
				createVariableActionEscapeXMLDataComposite();
			else if ("SUBTRACT".equals(action))
				createVariableActionSubtractComposite();
			else if ("MULTIPLY".equals(action))
				createVariableActionMultiplyComposite();
			else if ("DIVIDE".equals(action))
				createVariableActionDivideComposite();
			else if ("POWER".equals(action))
				createVariableActionParamFunctionComposite();
			else if ("RAND".equals(action))
				createVariableActionParamFunctionComposite();
			else if ("HASH_SHA_1".equals(action))
				createVariableActionParamFunctionComposite();
			else if ("HASH_SHA_224".equals(action))
				createVariableActionParamFunctionComposite();
			else if ("HASH_SHA_384".equals(action))
				createVariableActionParamFunctionComposite();
			else if ("HASH_SHA_256".equals(action))
				createVariableActionParamFunctionComposite();
			else if ("HASH_SHA_512".equals(action))
				createVariableActionParamFunctionComposite();
			else if ("HASH_MD5".equals(action))
				createVariableActionParamFunctionComposite();
			else if ("SUBSTRING_COUNT".equals(action))
				createVariableActionParamFunctionComposite();
			else if ("MODULUS".equals(action))
				createVariableActionParamFunctionComposite();
			else if ("ROUND".equals(action))
				createVariableActionParamFunctionComposite();
			else if ("ABS".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("BASE64_TO_STRING".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("STRING_TO_BASE64".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("BASE64URL_TO_STRING".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("STRING_TO_BASE64URL".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("XML_TO_JSON".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("URLDECODE".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("URLENCODE".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("ACRE_TO_HECTARE".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("DATE_DIFF".equals(action))
				createVariableActionDateDifferenceComposite();
			else if ("HECTARE_TO_ACRE".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("ACRE_TO_SQMETER".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("SQMETER_TO_ACRE".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("CEILING".equals(action))
				createVariableActionParamFunctionComposite();
			else if ("FLOOR".equals(action))
				createVariableActionParamFunctionComposite();
			else if ("CELSIUS_TO_FAHRENHEIT".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("FAHRENHEIT_TO_CELSIUS".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("CENTIMETER_TO_INCHES".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("INCHES_TO_CENTIMETER".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("CUBICFEET_TO_CUBICMETER".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("CUBICMETER_TO_CUBICFEET".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("CUBICMETER_TO_CUBICYARD".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("CUBICYARD_TO_CUBICMETER".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("CUBICMETER_TO_GALLON".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("GALLON_TO_CUBICMETER".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("INCHES_TO_MM".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("MM_TO_INCHES".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("KG_TO_LBS".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("LBS_TO_KG".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("KM_TO_MILES".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("MILES_TO_KM".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("LITERS_TO_QUARTS".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("QUARTS_TO_LITERS".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("METERS_TO_YARDS".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("YARDS_TO_METERS".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("GRAMS_TO_OUNCES".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("OUNCES_TO_GRAMS".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("CHAR".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("STRING_LENGTH".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("ACOS".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("ASIN".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("COS".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("HEXADECIMAL".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("HEX_TO_DECIMAL".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("LOG".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("LOG_10".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("OCTAL".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("SIGN".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("SIN".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("SQRT".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("TAN".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("TANH".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("TO_DEGREE".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("TO_RADIAN".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("LITERS_TO_CUBICINCHES".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("CUBICINCHES_TO_LITERS".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("FEET_TO_METERS".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("METERS_TO_FEET".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("ROUND_UP".equals(action))
				createVariableActionParamFunctionComposite();
			else if ("ROUND_DOWN".equals(action))
				createVariableActionParamFunctionComposite();
			else if ("SQYARDS_TO_SQMETERS".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("SQMETERS_TO_SQYARDS".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("SQFEET_TO_SQMETER".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("SQMETER_TO_SQFEET".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("SQINCHES_TO_SQCENTIMETER".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("SQCENTIMETER_TO_SQINCHES".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("ENCODE_HEX_TO_ASCII".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("ASCII_TO_ENCODE_HEX".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("IS_VALID_XML".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("PRETTY_PRINT_XML".equals(action))
				createVariableActionNonParamFunctionComposite();
			else if ("DE_IDENTIFY".equals(action))
				createVariableActionNonParamFunctionComposite();

		}
		// Applied after any rebuild so the new widgets get the common styling.
		Utils.changeStyles(centerComposite);
		Utils.changeStyles(fieldTypeComposite);
	}


	/**
	 * Builds an empty panel for RESET. It removes the value, mapping, formatting and pattern keys
	 * from the selected action, and clearVariableAction then drops its type and increment keys.
	 */
	private void createVariableActionResetComposite() {
		// Every action builder starts by disposing the current content of variableActionViewForm.
		Composite oldComposite = (Composite) variableActionViewForm.getContent();
		if (oldComposite != null && !oldComposite.isDisposed()) {
			oldComposite.dispose();
		}
		// The empty panel is set before the null check, so the old panel is gone even when nothing
		// is selected.
		Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NONE);
		variableActionComposite.setLayout(new FormLayout());
		variableActionViewForm.setContent(variableActionComposite);

		if (lastSelectedVariableItem == null) {
			return;
		}
		try {

			// Each step is null-checked, and any exception is printed rather than shown, so a
			// partial cleanup does not stop the panel from appearing.
			if (lastSelectedVariableItem != null && !lastSelectedVariableItem.isDisposed()) {
				Variable var = (Variable) lastSelectedVariableItem.getData();

				if (var != null) {
					HashMap fieldMap = var.getFieldMap();
					if (fieldMap != null) {
						// Fifteen keys are dropped, so a RESET action keeps none of the data it
						// had under a previous action.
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

		// Also removes FIELDTYPE, RECORD_TYPE, MAPNAME and INCREMENT_BY and refreshes the tree
		// label.
		clearVariableAction();
		Utils.changeStyles(variableActionComposite);
	}

	/**
	 * Builds an empty panel for ESCAPE_XML_DATA and clears the field type and mapping keys through
	 * clearVariableAction.
	 */
	private void createVariableActionEscapeXMLDataComposite() {
		Composite oldComposite = (Composite) variableActionViewForm.getContent();
		if (oldComposite != null && !oldComposite.isDisposed()) {
			oldComposite.dispose();
		}
		Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NONE);
		variableActionComposite.setLayout(new FormLayout());
		variableActionViewForm.setContent(variableActionComposite);

		// Styled before the null check, so even an empty panel gets the common look.
		Utils.changeStyles(variableActionComposite);

		if (lastSelectedVariableItem == null) {
			return;
		}
		// Drops FIELDTYPE and the mapping keys, since this action has no type of its own.
		clearVariableAction();
	}

	/**
	 * Builds the CONVERT_TO_FIELD_TYPE panel: a field-type combo without six unsupported types,
	 * and a sub-panel that only DATE fills. A missing FIELDTYPE defaults to the first entry.
	 */
	private void createVariableActionConvertTOFieldTypeComposite() {
		Composite oldComposite = (Composite) variableActionViewForm.getContent();
		if (oldComposite != null && !oldComposite.isDisposed()) {
			oldComposite.dispose();
		}
		Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NONE);
		variableActionComposite.setLayout(new FormLayout());

		lblFieldType = new Label(variableActionComposite, SWT.NONE);
		lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));
		cmbFieldType = new Combo(variableActionComposite, SWT.BORDER | SWT.READ_ONLY);
		// Localized type names; the entries removed below are matched by their localized text.
		String[] fieldTypesArray = FieldType.getLocalizedFieldTypes();

		try {
			// Arrays.asList returns a fixed-size list whose remove throws, so it is copied into an
			// ArrayList first.
			List<String> list = new ArrayList<String>(Arrays.asList(fieldTypesArray));

			// List.remove(Object) returns false for a missing entry instead of throwing, so each
			// of the six removals runs even when an earlier one found nothing.
			list.remove(LocalizedText.getLocalizedString("BIT_FLAG"));
			list.remove(LocalizedText.getLocalizedString("CONSTANT"));
			list.remove(LocalizedText.getLocalizedString("NUMBER_TO_CHAR"));
			list.remove(LocalizedText.getLocalizedString("PACKED_INT"));
			list.remove(LocalizedText.getLocalizedString("TRANSLATED_FORWARDED_DATA"));
			list.remove(LocalizedText.getLocalizedString("ZONED_INT"));
			fieldTypesArray = list.toArray(new String[0]);

		} catch (Exception e1) {
		}

		cmbFieldType.setItems(fieldTypesArray);
		// A user choice stores the type and rebuilds the sub-panel through
		// saveConvertToFieldTypeFieldTypeSelection.
		cmbFieldType.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveConvertToFieldTypeFieldTypeSelection();
			}

		});

		// A new view form for the type sub-panel; it replaces the reference to the one that
		// belonged to the disposed panel.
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
		Utils.changeStyles(variableActionComposite);

		// When no type is stored, the first combo entry is chosen and its internal name written to
		// FIELDTYPE.
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		String fieldType = (String) fieldMap.get("FIELDTYPE");
		if (fieldType == null) {
			cmbFieldType.select(0);
			fieldType = cmbFieldType.getText();
			fieldMap.put("FIELDTYPE", FieldType.getFieldTypeFromLocalizedType(fieldType));
		}
		// Shows the stored type and then runs the same save path a user choice would.
		cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
		saveConvertToFieldTypeFieldTypeSelection();

	}

	/**
	 * Stores the chosen type for CONVERT_TO_FIELD_TYPE and rebuilds its sub-panel. Only DATE has
	 * one; any other type clears the sub-panel.
	 */
	private void saveConvertToFieldTypeFieldTypeSelection() {
		try {
			if (lastSelectedVariableItem == null) {
				return;
			}
			Variable var = (Variable) lastSelectedVariableItem.getData();
			HashMap fieldMap = var.getFieldMap();
			String fieldType = cmbFieldType.getText();

			// The SELECT placeholder means no type, so FIELDTYPE is removed.
			if (LocalizedText.getLocalizedString("SELECT").equals(fieldType)) {
				fieldMap.remove("FIELDTYPE");
			} else {
				fieldType = FieldType.getFieldTypeFromLocalizedType(fieldType);
				fieldMap.put("FIELDTYPE", fieldType);
			}

			// BIT_POSITION is dropped for every type here, since bit flags are not offered in this
			// panel.
			fieldMap.remove("BIT_POSITION");

			// DATE gets the pattern and time-zone sub-panel.
			if ("DATE".equals(fieldType)) {
				createConvertToFieldTypeDateComposite();
			} else {
				// Other types leave the sub-panel empty by disposing what it holds.
				Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
				if (oldComposite != null && !oldComposite.isDisposed()) {
					oldComposite.dispose();
				}
			}

			// The tree label is refreshed because the display string depends on the stored type.
			lastSelectedVariableItem.setText(var.getDisplayString());
		} catch (Throwable t) {
			new ExceptionScreen(t);
		}
	}

	/**
	 * Builds the DATE sub-panel of CONVERT_TO_FIELD_TYPE with only a pattern and a time zone, each
	 * with a builder dialog, and loads their stored values.
	 */
	private void createConvertToFieldTypeDateComposite() {
		Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
		if (oldComposite != null && !oldComposite.isDisposed()) {
			oldComposite.dispose();
		}
		// The shared fieldTypeComposite field now points at this panel, so later styling and load
		// calls act on it.
		fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);

		fieldTypeComposite.setLayout(new FormLayout());

		this.lblPattern = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));
		this.txtPattern = new Text(this.fieldTypeComposite, SWT.BORDER);

		// The pattern is saved on focus loss, whether typed or filled in by the builder dialog.
		this.txtPattern.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				saveOutboundPatternSelection();
			}
		});
		this.btnPattern = new Button(this.fieldTypeComposite, SWT.PUSH);
		this.btnPattern.setText("...");
		this.btnPattern.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				if (lastSelectedVariableItem != null) {
					Variable var = (Variable) lastSelectedVariableItem.getData();
					HashMap fieldMap = var.getFieldMap();

					// The dialog is given the pattern text field and the live field map of the
					// selected action.
					new DatePatternBuilderDialog(txtPattern, DatePatternBuilderDialog.OUTBOUND_VARIABLE, fieldMap);
				}
			}
		});
		this.lblTimeZone = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblTimeZone.setText(LocalizedText.getLocalizedString("LBL_TIMEZONE"));
		this.txtTimeZone = new Text(this.fieldTypeComposite, SWT.BORDER);
		// The time zone is saved on focus loss into TIMEZONE.
		this.txtTimeZone.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				saveOutboundTimeZoneSelection();
			}
		});
		this.btnTimeZone = new Button(this.fieldTypeComposite, SWT.PUSH);
		this.btnTimeZone.setText("...");
		this.btnTimeZone.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (lastSelectedVariableItem != null) {
					Variable var = (Variable) lastSelectedVariableItem.getData();
					HashMap fieldMap = var.getFieldMap();

					// Same mode constant as the pattern dialog above, with the time-zone field as
					// target.
					new TimeZoneBuilderDialog(txtTimeZone, TimeZoneBuilderDialog.OUTBOUND_VARIABLE, fieldMap);
				}
			}
		});

		FormData data = new FormData();
		data = new FormData();
		// Both the label and the pattern row attach at 1 percent of the panel height, not at the
		// top edge.
		data.top = new FormAttachment(1, 0);
		data.left = new FormAttachment(1, 10);
		this.lblPattern.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(1, 0);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -40);
		this.txtPattern.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(1, 0);
		data.left = new FormAttachment(this.txtPattern, 1);
		data.right = new FormAttachment(100, -10);
		data.height = 20;

		this.btnPattern.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblPattern, 8);
		data.left = new FormAttachment(0, 10);
		this.lblTimeZone.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblPattern, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -40);
		this.txtTimeZone.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblPattern, 8);
		data.left = new FormAttachment(this.txtTimeZone, 1);
		data.right = new FormAttachment(100, -10);
		data.height = 20;

		this.btnTimeZone.setLayoutData(data);
		// Content is set before the load calls, so the loaded text appears in the visible widgets.
		fieldTypeViewForm.setContent(fieldTypeComposite);
		Utils.changeStyles(fieldTypeComposite);

		// Fills pattern and time zone from PATTERN and TIMEZONE, empty when missing.
		loadOutboundPatternSelection();
		loadTimeZoneSelection();
	}

	/**
	 * Builds the COUNT panel: an increment, and a reset-before-use box that shows a reset value
	 * field. It then loads INCREMENT and RESET_VALUE.
	 */
	private void createVariableActionCountComposite() {
		Composite oldComposite = (Composite) variableActionViewForm.getContent();
		if (oldComposite != null && !oldComposite.isDisposed()) {
			oldComposite.dispose();
		}
		Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NONE);
		variableActionComposite.setLayout(new FormLayout());

		Label lblIncrementBy = new Label(variableActionComposite, SWT.NONE);
		lblIncrementBy.setText(LocalizedText.getLocalizedString("LBL_INC_BY"));
		// Assigned to the field so saveIncrementBy and loadIncrementBy reach this widget.
		txtIncrementBy = new Text(variableActionComposite, SWT.BORDER);
		// A nine-character limit keeps the number below the int range: 999,999,999 is under
		// 2,147,483,647.
		txtIncrementBy.setTextLimit(9);
		// Each key press is passed to Utils.checkInteger before the text changes.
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

		// Not saved on its own; its state is derived from whether RESET_VALUE holds text, as
		// loadResetValue shows.
		btnResetBeforeUse = new Button(variableActionComposite, SWT.CHECK);
		btnResetBeforeUse.setText(LocalizedText.getLocalizedString("BTN_RESET_BEFORE_USE"));

		lblResetValue = new Label(variableActionComposite, SWT.NONE);
		lblResetValue.setText(LocalizedText.getLocalizedString("LBL_RESET_VAL"));
		// The reset value row starts hidden; loadResetValue or checking the box shows it.
		lblResetValue.setVisible(false);
		txtResetValue = new Text(variableActionComposite, SWT.BORDER);
		txtResetValue.setVisible(false);
		txtResetValue.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				saveResetValue();
			}
		});
		// Unchecking hides the row, removes RESET_VALUE from the map and clears the text, so the
		// reset is fully switched off.
		btnResetBeforeUse.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				if (btnResetBeforeUse.getSelection()) {
					lblResetValue.setVisible(true);
					txtResetValue.setVisible(true);
				} else {
					lblResetValue.setVisible(false);
					txtResetValue.setVisible(false);
					// Reads the Variable of the currently selected item, not one captured when the
					// panel was built.
					Variable var = (Variable) lastSelectedVariableItem.getData();
					var.getFieldMap().remove("RESET_VALUE");
					txtResetValue.setText("");
				}
			}
		});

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
		data.top = new FormAttachment(lblIncrementBy, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		btnResetBeforeUse.setLayoutData(data);

		data = new FormData();
		// The hidden reset row attaches directly under the checkbox with no gap.
		data.top = new FormAttachment(btnResetBeforeUse, 0);
		data.left = new FormAttachment(0, 10);
		lblResetValue.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(btnResetBeforeUse, 0);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		txtResetValue.setLayoutData(data);
		// Content is set before loading so the loads fill visible widgets.
		variableActionViewForm.setContent(variableActionComposite);
		// Writes the default increment 1 back to the map when none is stored.
		loadIncrementBy();
		// Shows the reset row and checks the box only when a non-empty RESET_VALUE is stored.
		loadResetValue();
	}

	/**
	 * Builds the SET panel with the full field-type list and builds the type sub-panel for the
	 * stored or default type. The default value is loaded afterwards.
	 */
	private void createVariableActionSetComposite() {
		Composite oldComposite = (Composite) variableActionViewForm.getContent();
		if (oldComposite != null && !oldComposite.isDisposed()) {
			oldComposite.dispose();
		}
		Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NONE);
		variableActionComposite.setLayout(new FormLayout());

		lblFieldType = new Label(variableActionComposite, SWT.NONE);
		lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));

		cmbFieldType = new Combo(variableActionComposite, SWT.BORDER | SWT.READ_ONLY);

		// SET offers every field type, including BIT_FLAG and CONSTANT.
		cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());
		cmbFieldType.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveFieldTypeSelection();
			}

		});

		// The sub-panel view form fills the area below the type row.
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
		Utils.changeStyles(variableActionComposite);

		// When no FIELDTYPE is stored, the first combo entry is selected and its internal name
		// written.
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		String fieldType = (String) fieldMap.get("FIELDTYPE");
		if (fieldType == null) {
			cmbFieldType.select(0);
			fieldType = cmbFieldType.getText();
			fieldMap.put("FIELDTYPE", FieldType.getFieldTypeFromLocalizedType(fieldType));
		}
		// The combo shows the stored type, and the save method then builds its sub-panel.
		cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
		// Builds the sub-panel, refreshes the label and updates the pattern controls for the
		// current mapping.
		saveFieldTypeSelection();
		// Runs after the sub-panel exists, so txtDefVal refers to the panel just built.
		loadDefaultValue();
	}

	/**
	 * Builds the CONCATENATE panel. BIT_FLAG is never offered, and DATE is removed after an
	 * earlier DATE variable unless an earlier action also concatenates.
	 */
	private void createVariableActionConcatenateComposite() {
		Composite oldComposite = (Composite) variableActionViewForm.getContent();
		if (oldComposite != null && !oldComposite.isDisposed()) {
			oldComposite.dispose();
		}
		Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NONE);
		variableActionComposite.setLayout(new FormLayout());

		lblFieldType = new Label(variableActionComposite, SWT.NONE);
		lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));
		cmbFieldType = new Combo(variableActionComposite, SWT.BORDER | SWT.READ_ONLY);

		cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());
		cmbFieldType.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveFieldTypeSelection();
			}

		});

		// Combo.remove(String) throws IllegalArgumentException for a missing entry; the catch
		// keeps the panel building.
		try {
			cmbFieldType.remove(LocalizedText.getLocalizedString("BIT_FLAG"));

			// Example: actions [SET with DATE, CONCATENATE] give date true and concat false for
			// the second action, so DATE is not offered to it.
			if (precedingActionUsesDate && !precedingActionUsesConcat) {
				cmbFieldType.remove(LocalizedText.getLocalizedString("DATE"));
			}
		} catch (Exception e1) {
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
		Utils.changeStyles(variableActionComposite);

		// A missing type defaults to the first remaining entry, which depends on the removals
		// above.
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		String fieldType = (String) fieldMap.get("FIELDTYPE");
		if (fieldType == null) {
			cmbFieldType.select(0);
			fieldType = cmbFieldType.getText();
			fieldMap.put("FIELDTYPE", FieldType.getFieldTypeFromLocalizedType(fieldType));
		}
		cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
		// Builds the chosen type's sub-panel and stores the type.
		saveFieldTypeSelection();

	}

	/**
	 * Clears the type and mapping keys for actions that have no field type, then refreshes the
	 * tree label.
	 */
	private void clearVariableAction() {
		// Skips silently when no live item is selected.
		if (lastSelectedVariableItem != null && !lastSelectedVariableItem.isDisposed()) {
			Variable var = (Variable) lastSelectedVariableItem.getData();
			HashMap fieldMap = var.getFieldMap();

			// These four keys are removed so the action's display string no longer shows an old
			// type or mapping.
			fieldMap.remove("FIELDTYPE");
			fieldMap.remove("RECORD_TYPE");
			fieldMap.remove("MAPNAME");
			fieldMap.remove("INCREMENT_BY");

			// The label is recomputed from the trimmed map.
			lastSelectedVariableItem.setText(var.getDisplayString());
		}
	}

	
	
	/**
	 * Builds the ADD panel. ALPHA, DATE and BIT_FLAG are not offered, and FLOAT is also dropped
	 * after an earlier DATE variable; the stored or default type's sub-panel is then built.
	 */
	private void createVariableActionAddComposite() {
		// Dispose old one...
		Composite oldComposite = (Composite) variableActionViewForm.getContent();
		
		// The existing content is disposed only when present and still alive.
		if (oldComposite != null) {
			if (!oldComposite.isDisposed()) {
				oldComposite.dispose();
			}
		}
		
		Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NONE);
		variableActionComposite.setLayout(new FormLayout());
		
		
		// Field Type
		lblFieldType = new Label(variableActionComposite, SWT.NONE);
		lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));
		
		cmbFieldType = new Combo(variableActionComposite, SWT.BORDER | SWT.READ_ONLY);
		// Starts from the full type list; the removals below narrow it.
		cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());
		
		// A user choice stores the type and rebuilds the sub-panel.
		cmbFieldType.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				saveFieldTypeSelection();
			}
		});
		
		// Set restrictions on allowable Field Type(s)
		
		try {
			// Combo.remove(String) throws for a missing entry, and the single try block means the
			// first missing entry stops the removals after it.
			cmbFieldType.remove(LocalizedText.getLocalizedString("ALPHA"));
			cmbFieldType.remove(LocalizedText.getLocalizedString("DATE"));
			cmbFieldType.remove(LocalizedText.getLocalizedString("BIT_FLAG"));
			
			// After a DATE variable only INTEGER-like types remain, so the result can be combined
			// with a date.
			if (precedingActionUsesDate) {
				cmbFieldType.remove(LocalizedText.getLocalizedString("FLOAT"));
			}
		} catch (Exception e) {
			// ignore - not previously loaded
		}
		
		// A fresh view form for the sub-panel, replacing the field's old reference.
		fieldTypeViewForm = new ViewForm(variableActionComposite, SWT.NONE);
		
		// Field Type Layout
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
		
		// Set as content before the sub-panel is built, so the nested view form is already in
		// place.
		variableActionViewForm.setContent(variableActionComposite);
		
		Utils.changeStyles(variableActionComposite);
		
		// Default field type to 1st in list...
		Variable var = (Variable) this.lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		String fieldType = (String) fieldMap.get("FIELDTYPE");
		
		// The first remaining entry becomes the default type; which entry that is depends on the
		// removals above.
		if (fieldType == null) {
			cmbFieldType.select(0);
			fieldType = cmbFieldType.getText();
			fieldMap.put("FIELDTYPE", FieldType.getFieldTypeFromLocalizedType(fieldType));
		}
		
		// The combo shows the stored type in localized form.
		cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
		
		// Setup for field type editing
		saveFieldTypeSelection();
	}
	
	
	
	/**
	 * Builds the SUBTRACT panel with the same type restrictions and setup as ADD.
	 */
	private void createVariableActionSubtractComposite() {
		// Dispose old one...
		Composite oldComposite = (Composite) variableActionViewForm.getContent();
		
		if (oldComposite != null) {
			if (!oldComposite.isDisposed()) {
				oldComposite.dispose();
			}
		}
		
		Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NONE);
		variableActionComposite.setLayout(new FormLayout());
		
		
		// Field Type
		lblFieldType = new Label(variableActionComposite, SWT.NONE);
		lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));
		
		cmbFieldType = new Combo(variableActionComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());
		
		cmbFieldType.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				saveFieldTypeSelection();
			}
		});
		
		// Set restrictions on allowable Field Type(s)
		
		try {
			// Same removals as ADD: ALPHA, DATE and BIT_FLAG.
			cmbFieldType.remove(LocalizedText.getLocalizedString("ALPHA"));
			cmbFieldType.remove(LocalizedText.getLocalizedString("DATE"));
			cmbFieldType.remove(LocalizedText.getLocalizedString("BIT_FLAG"));
			
			// FLOAT is also dropped after an earlier DATE variable, as for ADD.
			if (precedingActionUsesDate) {
				cmbFieldType.remove(LocalizedText.getLocalizedString("FLOAT"));
			}
		} catch (Exception e) {
			// ignore - not previously loaded
		}
		
		fieldTypeViewForm = new ViewForm(variableActionComposite, SWT.NONE);
		
		// Field Type Layout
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
		
		// Default field type to 1st in list...
		Variable var = (Variable) this.lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		String fieldType = (String) fieldMap.get("FIELDTYPE");
		
		if (fieldType == null) {
			cmbFieldType.select(0);
			fieldType = cmbFieldType.getText();
			fieldMap.put("FIELDTYPE", FieldType.getFieldTypeFromLocalizedType(fieldType));
		}
		
		cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
		
		// Setup for field type editing
		saveFieldTypeSelection();
	}
	
	
	
	/**
	 * Builds the DATE_DIFF panel. Unlike ADD it keeps DATE as a type, and its save path builds the
	 * date-difference sub-panel for DATE.
	 */
	private void createVariableActionDateDifferenceComposite() {
		// Dispose old one...
		Composite oldComposite = (Composite) variableActionViewForm.getContent();
		
		if (oldComposite != null) {
			if (!oldComposite.isDisposed()) {
				oldComposite.dispose();
			}
		}
		
		Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NONE);
		variableActionComposite.setLayout(new FormLayout());
		
		
		// Field Type
		lblFieldType = new Label(variableActionComposite, SWT.NONE);
		lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));
		
		cmbFieldType = new Combo(variableActionComposite, SWT.BORDER | SWT.READ_ONLY);
		// Starts from the full type list; the removals below narrow it.
		cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());
		
		// Uses the date-difference save method, which builds a different DATE sub-panel than
		// saveFieldTypeSelection.
		cmbFieldType.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				saveFieldTypeForDateDiffSelection();
			}
		});
		
		// Set restrictions on allowable Field Type(s)
		
		try {
			// ALPHA and BIT_FLAG are not offered; DATE stays.
			cmbFieldType.remove(LocalizedText.getLocalizedString("ALPHA"));
			cmbFieldType.remove(LocalizedText.getLocalizedString("BIT_FLAG"));
			
			// After an earlier DATE variable, FLOAT is also removed.
			if (precedingActionUsesDate) {
				cmbFieldType.remove(LocalizedText.getLocalizedString("FLOAT"));
			}
		} catch (Exception e) {
			// ignore - not previously loaded
		}
		
		fieldTypeViewForm = new ViewForm(variableActionComposite, SWT.NONE);
		
		// Field Type Layout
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
		
		// Default field type to 1st in list...
		Variable var = (Variable) this.lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		String fieldType = (String) fieldMap.get("FIELDTYPE");
		
		if (fieldType == null) {
			cmbFieldType.select(0);
			fieldType = cmbFieldType.getText();
			fieldMap.put("FIELDTYPE", FieldType.getFieldTypeFromLocalizedType(fieldType));
		}
		
		// Then the date-difference save path builds the stored type's sub-panel.
		cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
		
		// Setup for field type editing
		saveFieldTypeForDateDiffSelection();
	}
	
	
	
	/**
	 * Builds the MULTIPLY panel. ALPHA, DATE and BIT_FLAG are removed; FLOAT stays even after a
	 * DATE variable, though selectVariableAction already withholds MULTIPLY in that case.
	 */
	private void createVariableActionMultiplyComposite() {
		// Dispose old one...
		Composite oldComposite = (Composite) variableActionViewForm.getContent();
		
		if (oldComposite != null) {
			if (!oldComposite.isDisposed()) {
				oldComposite.dispose();
			}
		}
		
		Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NONE);
		variableActionComposite.setLayout(new FormLayout());
		
		
		// Field Type
		lblFieldType = new Label(variableActionComposite, SWT.NONE);
		lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));
		
		cmbFieldType = new Combo(variableActionComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());
		
		cmbFieldType.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				saveFieldTypeSelection();
			}
		});
		
		// Set restrictions on allowable Field Type(s)
		
		try {
			// Combo.remove(String) throws for a missing entry, so the remaining removals are
			// skipped once one is missing.
			cmbFieldType.remove(LocalizedText.getLocalizedString("ALPHA"));
			cmbFieldType.remove(LocalizedText.getLocalizedString("DATE"));
			cmbFieldType.remove(LocalizedText.getLocalizedString("BIT_FLAG"));
		} catch (Exception e) {
			// ignore - not previously loaded
		}
		
		fieldTypeViewForm = new ViewForm(variableActionComposite, SWT.NONE);
		
		// Field Type Layout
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
		
		// Default field type to 1st in list...
		Variable var = (Variable) this.lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		String fieldType = (String) fieldMap.get("FIELDTYPE");
		
		if (fieldType == null) {
			cmbFieldType.select(0);
			fieldType = cmbFieldType.getText();
			fieldMap.put("FIELDTYPE", FieldType.getFieldTypeFromLocalizedType(fieldType));
		}
		
		cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
		
		// Setup for field type editing
		saveFieldTypeSelection();
	}
	
	
	
	/**
	 * Builds the panel shared by the parameterised functions such as POWER, the hashes, MODULUS
	 * and the rounding actions, with ALPHA, DATE and BIT_FLAG removed.
	 */
	private void createVariableActionParamFunctionComposite() {
		// Dispose old one...
		Composite oldComposite = (Composite) variableActionViewForm.getContent();
		
		if (oldComposite != null) {
			if (!oldComposite.isDisposed()) {
				oldComposite.dispose();
			}
		}
		
		Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NONE);
		variableActionComposite.setLayout(new FormLayout());
		
		
		// Field Type
		lblFieldType = new Label(variableActionComposite, SWT.NONE);
		lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));
		
		cmbFieldType = new Combo(variableActionComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());
		
		cmbFieldType.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				saveFieldTypeSelection();
			}
		});
		
		// Set restrictions on allowable Field Type(s)
		
		try {
			// Same three removals as MULTIPLY; after a DATE variable selectVariableAction already
			// withholds every action that uses this panel.
			cmbFieldType.remove(LocalizedText.getLocalizedString("ALPHA"));
			cmbFieldType.remove(LocalizedText.getLocalizedString("DATE"));
			cmbFieldType.remove(LocalizedText.getLocalizedString("BIT_FLAG"));
		} catch (Exception e) {
			// ignore - not previously loaded
		}
		
		fieldTypeViewForm = new ViewForm(variableActionComposite, SWT.NONE);
		
		// Field Type Layout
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
		
		// Default field type to 1st in list...
		Variable var = (Variable) this.lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		String fieldType = (String) fieldMap.get("FIELDTYPE");
		
		if (fieldType == null) {
			cmbFieldType.select(0);
			fieldType = cmbFieldType.getText();
			fieldMap.put("FIELDTYPE", FieldType.getFieldTypeFromLocalizedType(fieldType));
		}
		
		cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
		
		// Setup for field type editing
		saveFieldTypeSelection();
	}
	
	
	
	/**
	 * Builds the DIVIDE panel with the same type restrictions as MULTIPLY.
	 */
	private void createVariableActionDivideComposite() {
		// Dispose old one...
		Composite oldComposite = (Composite) variableActionViewForm.getContent();
		
		if (oldComposite != null) {
			if (!oldComposite.isDisposed()) {
				oldComposite.dispose();
			}
		}
		
		Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NONE);
		variableActionComposite.setLayout(new FormLayout());
		
		
		// Field Type
		lblFieldType = new Label(variableActionComposite, SWT.NONE);
		lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));
		
		cmbFieldType = new Combo(variableActionComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());
		
		cmbFieldType.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				saveFieldTypeSelection();
			}
		});
		
		// Set restrictions on allowable Field Type(s)
		
		try {
			// ALPHA, DATE and BIT_FLAG are removed; a missing entry stops the removals after it.
			cmbFieldType.remove(LocalizedText.getLocalizedString("ALPHA"));
			cmbFieldType.remove(LocalizedText.getLocalizedString("DATE"));
			cmbFieldType.remove(LocalizedText.getLocalizedString("BIT_FLAG"));
		} catch (Exception e) {
			// ignore - not previously loaded
		}
		
		fieldTypeViewForm = new ViewForm(variableActionComposite, SWT.NONE);
		
		// Field Type Layout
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
		
		// Default field type to 1st in list...
		Variable var = (Variable) this.lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		String fieldType = (String) fieldMap.get("FIELDTYPE");
		
		if (fieldType == null) {
			cmbFieldType.select(0);
			fieldType = cmbFieldType.getText();
			fieldMap.put("FIELDTYPE", FieldType.getFieldTypeFromLocalizedType(fieldType));
		}
		
		cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
		
		// Setup for field type editing
		saveFieldTypeSelection();
	}
	
	
	
	/**
	 * Sets precedingActionUsesDate when any variable before the selected one has FIELDTYPE DATE.
	 */
	private void determineIfPrecedingActionUsesDate() {
		// Reset first, so a reorder that moves every DATE variable below this one clears the flag.
		this.precedingActionUsesDate = false;
		
		Variable var = (Variable) this.lastSelectedVariableItem.getData();
		
		// Stays 0 when the selected Variable is not found, so the scan below checks nothing and
		// the flag stays false.
		int myIdx = 0;
		
		// Variables are matched by identity, because the tree item data holds the same objects as
		// variableList.
		for (int i = 0; i < this.variableList.size(); i++) {
			Variable thisVar = this.variableList.get(i);
			
			if (thisVar == var) {
				myIdx = i;
				break;
			}
		}
		
		// Only indexes below the selected one are checked. For [SET DATE, ADD, ADD] with the third
		// selected, index 0 matches and the flag is set.
		for (int i = 0; i < myIdx; i++) {
			Variable precedingVar = this.variableList.get(i);
			HashMap precedingFieldMap = precedingVar.getFieldMap();
			
			String fieldType = (String) precedingFieldMap.get("FIELDTYPE");
			
			// The first DATE found ends the scan.
			if ("DATE".equals(fieldType)) {
				this.precedingActionUsesDate = true;
				break;
			}
		}
	}
	
	
	
	private void determineIfPrecedingActionUsesBitFlag() {
		Variable var = (Variable) this.lastSelectedVariableItem.getData();
		
		int myIdx = 0;
		
		for (int i = 0; i < this.variableList.size(); i++) {
			Variable thisVar = this.variableList.get(i);
			
			if (thisVar == var) {
				myIdx = i;
				break;
			}
		}
		
		for (int i = 0; i < myIdx; i++) {
			Variable precedingVar = this.variableList.get(i);
			HashMap precedingFieldMap = precedingVar.getFieldMap();
			
			String fieldType = (String) precedingFieldMap.get("FIELDTYPE");
			
			if ("BIT_FLAG".equals(fieldType)) {
				break;
			}
		}
	}
	
	
	
	/**
	 * Sets precedingActionUsesConcat when an earlier variable's ACTION is CONCATENATE. Unlike the
	 * date scan it reads ACTION, not FIELDTYPE.
	 */
	private void determineIfPrecedingActionUsesConcat() {
		// Reset first so the flag only reflects the current order.
		this.precedingActionUsesConcat = false;
		
		Variable var = (Variable) this.lastSelectedVariableItem.getData();
		
		int myIdx = 0;
		
		for (int i = 0; i < this.variableList.size(); i++) {
			Variable thisVar = this.variableList.get(i);
			
			if (thisVar == var) {
				myIdx = i;
				break;
			}
		}
		
		// Only variables before the selected one are checked; the first match ends the loop.
		for (int i = 0; i < myIdx; i++) {
			Variable precedingVar = this.variableList.get(i);
			HashMap precedingFieldMap = precedingVar.getFieldMap();
			
			String action = (String) precedingFieldMap.get("ACTION");
			
			// Compared with the internal action name, as stored under ACTION.
			if ("CONCATENATE".equals(action)) {
				this.precedingActionUsesConcat = true;
				break;
			}
		}
	}
	
	
	
	/**
	 * Sets precedingActionUsesNumerics when an earlier variable has FIELDTYPE INTEGER or FLOAT.
	 */
	private void determineIfPrecedingActionUsesNumerics() {
		this.precedingActionUsesNumerics = false;
		
		Variable var = (Variable) this.lastSelectedVariableItem.getData();
		
		int myIdx = 0;
		
		for (int i = 0; i < this.variableList.size(); i++) {
			Variable thisVar = this.variableList.get(i);
			
			if (thisVar == var) {
				myIdx = i;
				break;
			}
		}
		
		// Scans earlier variables in list order and stops at the first numeric type.
		for (int i = 0; i < myIdx; i++) {
			Variable precedingVar = this.variableList.get(i);
			HashMap precedingFieldMap = precedingVar.getFieldMap();
			
			String fieldType = (String) precedingFieldMap.get("FIELDTYPE");
			
			// PACKED_INT and ZONED_INT do not count as numeric here.
			if ("INTEGER".equals(fieldType)) {
				this.precedingActionUsesNumerics = true;
				break;
			} else if ("FLOAT".equals(fieldType)) {
				this.precedingActionUsesNumerics = true;
				break;
			}
		}
	}
	
	
	
	/**
	 * Returns the selected Variable's position in variableList by identity. Both the first element
	 * and a Variable that is not found give 0.
	 */
	private int determineVariableActionIndex() {
		Variable var = (Variable) this.lastSelectedVariableItem.getData();
		
		// The default of 0 also covers an empty list.
		int myIdx = 0;
		
		for (int i = 0; i < this.variableList.size(); i++) {
			Variable thisVar = this.variableList.get(i);
			
			if (thisVar == var) {
				myIdx = i;
				break;
			}
		}
		
		// selectVariableAction uses this to offer RESET only at index 0.
		return myIdx;
	}
	
	
	
	/**
	 * Marks the selected action as mapped from an XML attribute when the inbound field is one, and
	 * removes the marker otherwise.
	 */
	private void setMappedFromInboundXMLAttributeProperties(Field inboundField) {
		if (this.lastSelectedVariableItem != null) {
			Variable var = (Variable) this.lastSelectedVariableItem.getData();
			HashMap fieldMap = var.getFieldMap();
			
			// The marker is the string TRUE; non-attributes lose the key entirely rather than
			// storing FALSE.
			if (inboundField.isAttribute()) {
				fieldMap.put("MAPPED_FROM_XML_ATTRIBUTE", "TRUE");
			} else {
				fieldMap.remove("MAPPED_FROM_XML_ATTRIBUTE");
			}
		}
	}
	
	
	
	/**
	 * Records whether the mapped inbound field repeats, but only when the inbound side is
	 * multi-delimited; otherwise the map is left alone.
	 */
	private void setInboundRepeatingFieldProperties(Field inboundField) {
		// The check runs first, so for other inbound kinds an existing SOURCE_REPEATING_FIELD is
		// not touched.
		if (OutboundController.isInboundDependencyMULTI_DELIMITED()) {
			if (this.lastSelectedVariableItem != null) {
				Variable var = (Variable) this.lastSelectedVariableItem.getData();
				HashMap fieldMap = var.getFieldMap();
				
				// Repeating fields get TRUE; others lose the key.
				if (inboundField.isRepeatingField()) {
					fieldMap.put("SOURCE_REPEATING_FIELD", "TRUE");
				} else {
					fieldMap.remove("SOURCE_REPEATING_FIELD");
				}
			}
		}
	}
	
	
	
	/**
	 * Stores the field type chosen in cmbFieldType and rebuilds the matching sub-panel. It then
	 * refreshes the tree label and the pattern controls for the current mapping. Errors are shown
	 * in ExceptionScreen.
	 */
	private void saveFieldTypeSelection() {
		try {
			// No selection means nothing to store.
			if (this.lastSelectedVariableItem == null) {
				return;
			}
			
			Variable var = (Variable) this.lastSelectedVariableItem.getData();
			HashMap fieldMap = var.getFieldMap();
			
			// The combo text is localized and is turned back into an internal type name below.
			String fieldType = cmbFieldType.getText();
			
			// The SELECT placeholder removes FIELDTYPE. fieldType keeps the localized text, so the
			// branches below fall to the default.
			if (LocalizedText.getLocalizedString("SELECT").equals(fieldType)) {
				fieldMap.remove("FIELDTYPE");
			} else {
				// Internal names such as DATE or INTEGER are what the determine methods and load
				// methods compare against.
				fieldType = FieldType.getFieldTypeFromLocalizedType(fieldType);
				fieldMap.put("FIELDTYPE", fieldType);
			}
			
			// Any bit position is dropped unless the type is BIT_FLAG.
			if (!"BIT_FLAG".equals(fieldType)) {
				fieldMap.remove("BIT_POSITION");
			}
			
			// Runs before the sub-panel is built, so a type that has no date interval loses UNIT.
			clearDateIntervalWhenNotAppropriate();
			
			// Each type gets its own sub-panel builder.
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
			} else if ("PACKED_INT".equals(fieldType)) {
				// PACKED_INT and ZONED_INT share one sub-panel.
				createFieldTypePackedIntComposite();
			} else if ("ZONED_INT".equals(fieldType)) {
				createFieldTypePackedIntComposite();
			} else if ("BIT_FLAG".equals(fieldType)) {
				createFieldTypeBitFlagComposite();
			} else {
				// A type with no builder leaves the sub-panel empty.
				Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
				
				if (oldComposite != null) {
					if (!oldComposite.isDisposed()) {
						oldComposite.dispose();
					}
				}
			}
			
			// The display string includes the type, so the label is refreshed after every change.
			lastSelectedVariableItem.setText(var.getDisplayString());
			
			// Runs after the sub-panel exists, so the pattern enabling sees the new controls and
			// the current mapping.
			refreshDataSourceCompositePatterns();
		} catch (Throwable t) {
			new ExceptionScreen(t);
		}
	}


	/**
	 * Date-difference variant of saveFieldTypeSelection: DATE builds the date-difference
	 * sub-panel, and UNIT is not cleared here.
	 */
	private void saveFieldTypeForDateDiffSelection() {
		try {
			if (this.lastSelectedVariableItem == null) {
				return;
			}

			Variable var = (Variable) this.lastSelectedVariableItem.getData();

			HashMap fieldMap = var.getFieldMap();

			String fieldType = this.cmbFieldType.getText();

			if (LocalizedText.getLocalizedString("SELECT").equals(fieldType)) {
				fieldMap.remove("FIELDTYPE");
			} else {
				fieldType = FieldType.getFieldTypeFromLocalizedType(fieldType);

				fieldMap.put("FIELDTYPE", fieldType);
			}

			// BIT_POSITION is dropped unless the type is BIT_FLAG, so a bit position never
			// outlives the bit flag type it was set for.
			if (!"BIT_FLAG".equals(fieldType)) {
				fieldMap.remove("BIT_POSITION");
			}

			// Same dispatch as saveFieldTypeSelection apart from DATE.
			if ("ALPHA".equals(fieldType)) {
				createFieldTypeAlphaComposite();
			} else if ("DATE".equals(fieldType)) {
				// The date-difference panel adds the date interval row when an earlier variable is
				// a DATE.
				createFieldTypeForDateDiffComposite();
			} else if ("INTEGER".equals(fieldType)) {
				createFieldTypeIntegerComposite();
			} else if ("FLOAT".equals(fieldType)) {
				createFieldTypeFloatComposite();
			} else if ("CONSTANT".equals(fieldType)) {
				createFieldTypeConstantComposite();
			} else if (("PACKED_INT".equals(fieldType)) || ("ZONED_INT".equals(fieldType))) {
				createFieldTypePackedIntComposite();
			} else if ("BIT_FLAG".equals(fieldType)) {
				createFieldTypeBitFlagComposite();
			} else {
				Composite oldComposite = (Composite) this.fieldTypeViewForm.getContent();
				if ((oldComposite != null) && (!oldComposite.isDisposed())) {
					oldComposite.dispose();
				}

			}

			// Label and pattern refresh follow, as in saveFieldTypeSelection.
			this.lastSelectedVariableItem.setText(var.getDisplayString());

			refreshDataSourceCompositePatterns();
		} catch (Throwable t) {
			new ExceptionScreen(t);
		}

	}

	/**
	 * Creates the data-source area of a field-type panel under the top control. It starts from the
	 * selected variable's current mapping and wires the update listener that saves each new
	 * mapping. Pattern controls are enabled or disabled to match.
	 */
	private DataSourceComposite createDataSourceComposite(Composite parent, Control top) {
		// Stays None when the item data is not a Variable, so the composite starts with no
		// mapping.
		Option<MappingData> mapping = None.of();
		// The loop body runs once for each value safeCast yields from the item's data, and not at
		// all when there is none.
		for (Variable var : GeneralUtil.safeCast(this.lastSelectedVariableItem.getData(), Variable.class)) {
			mapping = getMapping(var);
			// A mapping the Field reports as auto-corrected is saved back through saveMapping
			// before it is shown.
			if ((var != null) && (var.getField() != null) && (var.getField().isAutoCorrectedMapping()))
				saveMapping(mapping);
			// Both pattern helpers return early when their controls have not been built, so a
			// panel must create them before this call for them to take effect.
			enableDisableInboundPattern(mapping);
			enableDisableOutboundPattern(mapping);
		}

		// The composite is given the mapping found above, or None.
		DataSourceComposite compositeDataSource = new DataSourceComposite(parent, mapping);
		// Each change in the data source saves the new mapping, updates the pattern controls and
		// resizes the scroll range.
		compositeDataSource.addUpdateListener(new UpdateListener<Option<MappingData>>() {
			@Override
			public void valueChanged(Option<MappingData> oldValue, Option<MappingData> newValue) {
				// An empty new value clears the mapping, because saveMapping removes the old
				// mapping before applying the new one.
				VariableScreen.this.saveMapping(newValue);
				VariableScreen.this.enableDisableInboundPattern(newValue);
				VariableScreen.this.enableDisableOutboundPattern(newValue);
				VariableScreen.this.resizeScrollBars();
				// After a user change the auto-corrected flag is cleared, so later rebuilds no
				// longer re-save the mapping.
				for (Variable var : GeneralUtil.safeCast(
						VariableScreen.this.lastSelectedVariableItem.getData(), Variable.class)) {
					var.getField().setAutoCorrectedMapping(false);
				}
			}
		});

		// Attached 6 pixels under the top control and spanning the full panel width.
		FormData data = new FormData();
		data.top = new FormAttachment(top, 6);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		compositeDataSource.setLayoutData(data);

		// The new area can change the content height, so the scroll range is recomputed.
		resizeScrollBars();

		return compositeDataSource;
	}

	/**
	 * Reloads the selected variable's mapping and updates the inbound and outbound pattern
	 * controls. It re-saves an auto-corrected mapping, as createDataSourceComposite does.
	 */
	private void refreshDataSourceCompositePatterns() {
		Option<MappingData> mapping = None.of();
		// Runs once for each Variable that safeCast yields from the item data.
		for (Variable var : GeneralUtil.safeCast(this.lastSelectedVariableItem.getData(), Variable.class)) {
			mapping = getMapping(var);
			if ((var != null) && (var.getField() != null) && (var.getField().isAutoCorrectedMapping()))
				saveMapping(mapping);
			enableDisableInboundPattern(mapping);
			enableDisableOutboundPattern(mapping);
		}
	}

	/**
	 * Replaces the selected variable's mapping with newValue: removes the old mapping, applies the
	 * new one when present and refreshes the label and action combo.
	 */
	private void saveMapping(Option<MappingData> newValue) {
		for (Variable var : GeneralUtil.safeCast(this.lastSelectedVariableItem.getData(), Variable.class)) {
			// Removal always runs first, so an empty newValue leaves the variable unmapped.
			removeMapping(var);
			// Runs at most for each value in newValue; an empty option skips it.
			for (MappingData mapping : newValue) {
				Log.debug(getClass(), String.format("Mapping %s to %s", new Object[] { var.toString(),
						newValue.toString() }));
				// Writes the mapping into the Field and then syncs the field map.
				mapTo(var, mapping);
			}
			// Refreshes the tree text and the action combo from the Variable.
			updateVariableItemLabel(this.lastSelectedVariableItem, var);
		}
	}

	/**
	 * The mapping is derived from the Variable's Field by MappingDataGenerator.
	 */
	private Option<MappingData> getMapping(Variable var) {
		return MappingDataGenerator.getMappingData(var.getField());
	}

	/**
	 * Applies one mapping to a variable: first to its Field, then updateFieldMap copies the Field
	 * into the map. The reverse order would copy the old state.
	 */
	private void mapTo(Variable var, MappingData mapping) {
		mapping.map(var.getField());
		var.updateFieldMap();
	}

	/**
	 * Clears the Field's mapping and removes the nine mapping-related keys from the field map.
	 */
	private void removeMapping(Variable var) {
		var.getField().removeMapping();
		// VALUE is in this list, so removing a mapping also clears any stored value such as a
		// constant or bit value.
		List<String> removes = ImmutableList.of("MAP_REPETITION_INDEX", "MAPNAME", "PARENT", "RECORD_TYPE",
				"VARIABLE_COLLECTION_ACTION", "VARIABLE_COLLECTION_INDEX", "VALUE", "WF_ITEM_ID",
				"WF_ITEM_LOCATION");

		// HashMap.remove ignores keys that are not present.
		for (String remove : removes)
			var.getFieldMap().remove(remove);
	}

	/**
	 * Resyncs the action combo and tree text with the Variable. A null Variable leaves both
	 * unchanged.
	 */
	private void updateVariableItemLabel(TreeItem treeItem, Variable var) {
		if (null != var) {
			String localizedTypeFromVariableAction = VariableList.getLocalizedTypeFromVariableAction(var.getAction());

			// A blank localized name leaves the combo as it is, so the combo never shows an empty
			// action.
			if (StringUtils.isNotBlank(localizedTypeFromVariableAction)) {
				this.cmbVariableAction.setText(VariableList.getLocalizedTypeFromVariableAction(var.getAction()));
			}
			// The tree label always follows the Variable's display string.
			treeItem.setText(var.getDisplayString());
		}
	}

	/**
	 * Builds the ALPHA sub-panel with data source, pattern, case conversion, padding, fill
	 * character, length, checkboxes and advanced properties, plus escape-XML for XML outbound. It
	 * then loads each value from the map.
	 */
	private void createFieldTypeAlphaComposite() {
		Composite oldComposite = (Composite) this.fieldTypeViewForm.getContent();
		if ((oldComposite != null) && (!oldComposite.isDisposed())) {
			oldComposite.dispose();
		}
		// The shared fieldTypeComposite now points at this panel.
		this.fieldTypeComposite = new Composite(this.fieldTypeViewForm, SWT.NONE);
		this.fieldTypeComposite.setLayout(new FormLayout());
		this.lblDataSource = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));
		this.lblDataSourceSeparator = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblDataSourceSeparator.setImage(ImageManager.imgLine);
		// Created before the pattern controls exist, so enableDisableOutboundPattern finds only
		// the previous panel's widgets, which are already disposed.
		DataSourceComposite inboundDataComposite = createDataSourceComposite(this.fieldTypeComposite,
				this.lblDataSource);
		this.lblFormatOptions = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblFormatOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));
		this.lblFormatOptionsSeparator = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblFormatOptionsSeparator.setImage(ImageManager.imgLine);
		this.lblPattern = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));
		this.txtPattern = new Text(this.fieldTypeComposite, SWT.BORDER);
		// The pattern is saved on focus loss into PATTERN.
		this.txtPattern.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				VariableScreen.this.saveOutboundPatternSelection();
			}
		});
		this.btnPattern = new Button(this.fieldTypeComposite, SWT.PUSH);
		this.btnPattern.setText("...");
		// Opens the date pattern builder on txtPattern with the selected action's map.
		this.btnPattern.addListener(SWT.Selection, new Listener() {
			@SuppressWarnings("unchecked")
			public void handleEvent(Event event) {
				if (VariableScreen.this.lastSelectedVariableItem != null) {
					Variable var = (Variable) VariableScreen.this.lastSelectedVariableItem.getData();

					HashMap fieldMap = var.getFieldMap();

					new DatePatternBuilderDialog(VariableScreen.this.txtPattern, DatePatternBuilderDialog.OUTBOUND_VARIABLE, fieldMap);
				}
			}
		});
		Label lblConvertCase = new Label(this.fieldTypeComposite, SWT.NONE);
		lblConvertCase.setText(LocalizedText.getLocalizedString("LBL_CONVERT_CASE"));
		this.cmbConvertCase = new Combo(this.fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		// Four case options; the first, DO_NOT_CONVERT, is the default when no CONVERT_CASE is
		// stored.
		this.cmbConvertCase.setItems(new String[] { LocalizedText.getLocalizedString("DO_NOT_CONVERT"),
				LocalizedText.getLocalizedString("UPPER_CASE"), LocalizedText.getLocalizedString("LOWER_CASE"),
				LocalizedText.getLocalizedString("PROPER_CASE") });
		this.cmbConvertCase.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				VariableScreen.this.saveConvertCaseSelection();
			}
		});
		this.lblPadDir = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"));
		this.cmbPadDir = new Combo(this.fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		// RIGHT is listed first here, and loadPadDirSelection stores RIGHT when nothing is set.
		this.cmbPadDir.setItems(new String[] { LocalizedText.getLocalizedString("RIGHT"),
				LocalizedText.getLocalizedString("LEFT") });
		// The first item shows until loadPadDirSelection sets the stored direction.
		this.cmbPadDir.setText(this.cmbPadDir.getItem(0));

		this.cmbPadDir.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				VariableScreen.this.savePadDirSelection();
			}
		});
		this.lblFillChar = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));
		// Editable, so any typed character can be used besides the SPACE entry.
		this.cmbFillChar = new Combo(this.fieldTypeComposite, SWT.BORDER);
		this.cmbFillChar.setItems(new String[] { LocalizedText.getLocalizedString("SPACE") });

		// Both selection and focus loss save the fill character, so a typed value is stored when
		// the field is left.
		this.cmbFillChar.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				VariableScreen.this.saveFillCharSelection();
			}
		});
		// Focus loss is the save path for typed text.
		this.cmbFillChar.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				VariableScreen.this.saveFillCharSelection();
			}
		});
		this.lblLength = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));
		this.txtLength = new Text(this.fieldTypeComposite, SWT.BORDER);
		// Nine characters at most; saveLengthSelection rejects text that is not an integral
		// number.
		this.txtLength.setTextLimit(9);
		this.txtLength.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				Utils.checkInteger(evt);
			}
		});
		this.txtLength.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				VariableScreen.this.saveLengthSelection();
			}
		});
		// Trim, URL-encode, truncation and ignore-global-substitution options are stored as TRUE
		// or FALSE strings.
		this.btnTrimData = new Button(this.fieldTypeComposite, SWT.CHECK | SWT.CENTER);
		this.btnTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
		this.btnTrimData.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				VariableScreen.this.saveTrimDataSelection();
			}
		});
		this.btnURLEncodeData = new Button(this.fieldTypeComposite, SWT.CHECK | SWT.CENTER);
		this.btnURLEncodeData.setText(LocalizedText.getLocalizedString("BTN_URLENCODE_DATA"));
		this.btnURLEncodeData.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				VariableScreen.this.saveURLEncodeDataSelection();
			}
		});
		// In this panel truncation reporting is enabled and loaded from RPT_TRUNC_ERR.
		this.btnReportTruncation = new Button(this.fieldTypeComposite, SWT.CHECK);
		this.btnReportTruncation.setText(LocalizedText.getLocalizedString("BTN_REPORT_TRUNCATION_ERRORS"));
		this.btnReportTruncation.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				VariableScreen.this.saveReportFieldTruncation();
			}
		});
		// The rounding box is wired to saveReportFieldTruncation and disabled in this panel.
		this.btnUseRoundingForFloats = new Button(this.fieldTypeComposite, SWT.CHECK);
		this.btnUseRoundingForFloats.setText(LocalizedText.getLocalizedString("BTN_ALLOW_ROUNDING_FOR_FLOAT"));
		this.btnUseRoundingForFloats.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				VariableScreen.this.saveReportFieldTruncation();
			}
		});
		this.btnUseRoundingForFloats.setEnabled(false);
		this.btnIgnoreGlobalSub = new Button(this.fieldTypeComposite, SWT.CHECK);
		this.btnIgnoreGlobalSub.setText(LocalizedText.getLocalizedString("IGNORE_GLOBAL_SUB"));
		this.btnIgnoreGlobalSub.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				VariableScreen.this.saveIgnoreGlobalSub();
			}
		});
		// The button text comes from Utils.setAdvancedPropertiesButtonText with the selected
		// action's map.
		this.btnAdvancedProperties = new Button(this.fieldTypeComposite, SWT.PUSH);

		HashMap fieldMap;
		if (this.lastSelectedVariableItem != null) {
			Variable var = (Variable) this.lastSelectedVariableItem.getData();

			@SuppressWarnings("unchecked")
			HashMap<String, String> temp = var.getFieldMap();
			fieldMap = temp;

			this.btnAdvancedProperties.setText(Utils.setAdvancedPropertiesButtonText(fieldMap));
		} else {
			// Without a selection the plain localized label is used.
			this.btnAdvancedProperties.setText(LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES"));
		}
		// The dialog receives the selected Variable and this button.
		this.btnAdvancedProperties.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (VariableScreen.this.lastSelectedVariableItem != null) {
					Variable var = (Variable) VariableScreen.this.lastSelectedVariableItem.getData();

					new AdvancedPropertiesDialog(AdvancedPropertiesDialog.VARIABLE, var, VariableScreen.this.btnAdvancedProperties);
				}
			}
		});
		// The escape-XML option exists only when the outbound document is XML; otherwise
		// btnEscapeXML keeps whatever earlier reference it had.
		if (OutboundController.isXML()) {
			this.btnEscapeXML = new Button(this.fieldTypeComposite, SWT.CHECK);
			this.btnEscapeXML.setText(LocalizedText.getLocalizedString("BTN_ESCAPE_XML"));
			this.btnEscapeXML.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					try {
						VariableScreen.this.saveEscapeXML();
					} catch (Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
		}
		// Layout: section labels and separators, then one row per option hanging 6 to 14 pixels
		// under the row above.
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
		this.lblDataSource.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0, 7);
		data.left = new FormAttachment(-17, 145);
		data.right = new FormAttachment(100, -10);
		this.lblDataSourceSeparator.setLayoutData(data);
		data = new FormData();
		// The format options start under the data-source area, so their position follows its
		// height.
		data.top = new FormAttachment(inboundDataComposite, 1);
		data.left = new FormAttachment(0, 10);
		this.lblFormatOptions.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(inboundDataComposite, 7);
		data.left = new FormAttachment(this.lblFormatOptions, 1);
		data.right = new FormAttachment(100, -8);
		this.lblFormatOptionsSeparator.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(this.lblFormatOptions, 6);
		data.left = new FormAttachment(0, 10);
		this.lblPattern.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(this.lblFormatOptions, 6);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -40);
		this.txtPattern.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(this.lblFormatOptions, 6);
		data.left = new FormAttachment(this.txtPattern, 1);
		data.right = new FormAttachment(100, -10);
		data.height = 20;
		this.btnPattern.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(this.lblPattern, 7);
		data.left = new FormAttachment(0, 10);
		lblConvertCase.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(this.lblPattern, 7);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		this.cmbConvertCase.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblConvertCase, 8);
		data.left = new FormAttachment(0, 10);
		this.lblPadDir.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblConvertCase, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		this.cmbPadDir.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(this.lblPadDir, 8);
		data.left = new FormAttachment(0, 10);
		this.lblFillChar.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(this.lblPadDir, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		this.cmbFillChar.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(this.lblFillChar, 8);
		data.left = new FormAttachment(0, 10);
		this.lblLength.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(this.lblFillChar, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		this.txtLength.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(this.lblLength, 14);
		data.left = new FormAttachment(0, 10);
		this.btnTrimData.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(this.btnTrimData, 2);
		data.left = new FormAttachment(0, 10);
		this.btnURLEncodeData.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(this.btnURLEncodeData, 2);
		data.left = new FormAttachment(0, 10);
		this.btnReportTruncation.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(this.btnReportTruncation, 2);
		data.left = new FormAttachment(0, 10);
		this.btnUseRoundingForFloats.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(this.btnUseRoundingForFloats, 2);
		data.left = new FormAttachment(0, 10);
		this.btnIgnoreGlobalSub.setLayoutData(data);
		// The advanced button attaches under whichever option is last: ignore-global-substitution,
		// or escape-XML when present.
		Button nextButton = this.btnIgnoreGlobalSub;
		// Escape-XML is laid out and loaded only when it was created above.
		if (OutboundController.isXML()) {
			data = new FormData();
			data.top = new FormAttachment(this.btnIgnoreGlobalSub, 2);
			data.left = new FormAttachment(0, 10);
			this.btnEscapeXML.setLayoutData(data);
			loadEscapeXML();
			nextButton = this.btnEscapeXML;
		}
		data = new FormData();
		data.top = new FormAttachment(nextButton, 8);
		data.left = new FormAttachment(0, 30);
		data.right = new FormAttachment(100, -30);
		this.btnAdvancedProperties.setLayoutData(data);

		// Content is set before loading so values appear in the visible widgets.
		this.fieldTypeViewForm.setContent(this.fieldTypeComposite);
		Utils.changeStyles(this.fieldTypeComposite);
		// loadTimeZoneSelection is safe here because it returns when txtTimeZone is null or
		// disposed.
		loadOutboundPatternSelection();
		loadTimeZoneSelection();
		loadConvertCaseSelection();
		loadPadDirSelection();
		loadFillCharSelection();
		// Loading the length also saves it, which writes LENGTH 0 when no length was stored.
		loadLengthSelection();
		loadTrimDataSelection();
		loadURLEncodeDataSelection();
		loadReportFieldTruncation();
		loadIgnoreGlobalSub();
	}

    /**
     * Builds the DATE sub-panel: a data source, an inbound date pattern, an outbound pattern, a
     * time zone and padding, fill, length, on-error and default-value rows, plus checkboxes and
     * advanced properties. It then loads the saved values.
     */
    private void createFieldTypeDateComposite() {

        // Old content is disposed so only one type sub-panel exists at a time.
        Composite oldComposite = (Composite) fieldTypeViewForm.getContent();

        if(oldComposite != null && !oldComposite.isDisposed())
            oldComposite.dispose();

        fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
        fieldTypeComposite.setLayout(new FormLayout());

        FormData data;

        // Section labels are created first; the data source is added after all inbound pattern
        // controls exist.
        lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));
        lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSourceSeparator.setImage(ImageManager.imgLine);

        lblFormatOptions = new Label(fieldTypeComposite, SWT.NONE);
        lblFormatOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));
        lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblFormatOptionsSeparator.setImage(ImageManager.imgLine);

        lblInboundDatePattern = new Label(fieldTypeComposite, SWT.NONE);
        lblInboundDatePattern.setText(LocalizedText.getLocalizedString("LBL_INBOUND_DATE_PATTERN"));
        // The inbound pattern row starts disabled; enableDisableInboundPattern enables it when the
        // mapping does not supply a date.
        lblInboundDatePattern.setEnabled(false);

        txtInboundDatePattern = new Text(fieldTypeComposite, SWT.BORDER);
        txtInboundDatePattern.setEnabled(false);
        txtInboundDatePattern.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                saveInboundPatternSelection();
            }
        });

        btnInboundDatePattern = new Button(fieldTypeComposite, SWT.PUSH);
        btnInboundDatePattern.setText("...");
        btnInboundDatePattern.setEnabled(false);
        btnInboundDatePattern.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                if(lastSelectedVariableItem != null) {
                    Variable variable = (Variable) lastSelectedVariableItem.getData();
                    HashMap fieldMap = variable.getFieldMap();
                    // The inbound field uses its own dialog mode, separate from the outbound
                    // pattern below.
                    new DatePatternBuilderDialog(txtInboundDatePattern, DatePatternBuilderDialog.OUTBOUND_VARIABLE_INBOUND_DATE_PATTERN, fieldMap);
                }
            }
        });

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
                if(lastSelectedVariableItem != null) {
                    Variable variable = (Variable) lastSelectedVariableItem.getData();
                    HashMap fieldMap = variable.getFieldMap();
                    new DatePatternBuilderDialog(txtPattern, DatePatternBuilderDialog.OUTBOUND_VARIABLE, fieldMap);
                }
            }
        });

        lblTimeZone = new Label(fieldTypeComposite, SWT.NONE);
        lblTimeZone.setText(LocalizedText.getLocalizedString("LBL_TIMEZONE"));

        txtTimeZone = new Text(fieldTypeComposite, SWT.BORDER);
        txtTimeZone.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                saveOutboundTimeZoneSelection();
            }
        });
        btnTimeZone = new Button(fieldTypeComposite, SWT.PUSH);
        btnTimeZone.setText("...");
        btnTimeZone.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                if(lastSelectedVariableItem != null) {
                    Variable variable = (Variable) lastSelectedVariableItem.getData();
                    HashMap fieldMap = variable.getFieldMap();
                    new TimeZoneBuilderDialog(txtTimeZone, TimeZoneBuilderDialog.OUTBOUND_VARIABLE, fieldMap);
                }
            }
        });

        lblPadDir = new Label(fieldTypeComposite, SWT.NONE);
        lblPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"));

        cmbPadDir = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
        // Unlike the ALPHA panel, LEFT is listed first here.
        cmbPadDir.setItems(new String[]{
                LocalizedText.getLocalizedString("LEFT"),
                LocalizedText.getLocalizedString("RIGHT")
        });
        // Shows LEFT until loadPadDirSelection applies the stored or default RIGHT direction.
        cmbPadDir.setText(cmbPadDir.getItem(0));

        cmbPadDir.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                savePadDirSelection();
            }
        });

        lblFillChar = new Label(fieldTypeComposite, SWT.NONE);
        lblFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));

        cmbFillChar = new Combo(fieldTypeComposite, SWT.BORDER);
        // The date panel offers NONE as well as SPACE; loadFillCharSelection shows NONE for an
        // empty stored fill.
        cmbFillChar.setItems(new String[]{
                LocalizedText.getLocalizedString("NONE"),
                LocalizedText.getLocalizedString("SPACE")
        });
        cmbFillChar.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                saveFillCharSelection();
            }
        });
        // Typed fill characters are saved on focus loss.
        cmbFillChar.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                saveFillCharSelection();
            }
        });

        lblLength = new Label(fieldTypeComposite, SWT.NONE);
        lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));

        // Length is limited to nine characters and validated on save.
        txtLength = new Text(fieldTypeComposite, SWT.BORDER);
        txtLength.setTextLimit(9);
        txtLength.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                Utils.checkInteger(evt);
            }
        });
        txtLength.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                saveLengthSelection();
            }
        });

        lblOnError = new Label(fieldTypeComposite, SWT.NONE);
        lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));

        // Two choices: keep the original data, or leave the value blank and use the default value.
        cmbOnError = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
        cmbOnError.setItems(new String[]{
                LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"),
                LocalizedText.getLocalizedString("LEAVE_BLANK")
        });
        // The choice controls whether the default value row is enabled.
        cmbOnError.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                saveOnErrorSelection();
            }
        });

        lblDefVal = new Label(fieldTypeComposite, SWT.NONE);
        lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));

        // Saved on focus loss; an empty text stores null.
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
                saveReportFieldTruncation() ;
            }
        });
        // Truncation reporting is disabled in the date panel and is not loaded here.
        btnReportTruncation.setEnabled(false);

        btnUseRoundingForFloats = new Button(fieldTypeComposite, SWT.CHECK);
        btnUseRoundingForFloats.setText(LocalizedText.getLocalizedString("BTN_ALLOW_ROUNDING_FOR_FLOAT"));
        btnUseRoundingForFloats.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                saveReportFieldTruncation() ;
            }
        });
        // Rounding is disabled as well.
        btnUseRoundingForFloats.setEnabled(false);

        btnIgnoreGlobalSub = new Button(fieldTypeComposite, SWT.CHECK);
        btnIgnoreGlobalSub.setText(LocalizedText.getLocalizedString("IGNORE_GLOBAL_SUB"));
        btnIgnoreGlobalSub.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                saveIgnoreGlobalSub() ;
            }
        });

        // The advanced button label reflects the selected action's map.
        btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);
        if(lastSelectedVariableItem != null) {
            Variable selectedVariable = (Variable) lastSelectedVariableItem.getData();
            HashMap selectedFieldMap = selectedVariable.getFieldMap();
            btnAdvancedProperties.setText(Utils.setAdvancedPropertiesButtonText(selectedFieldMap));
        }
        else {
            btnAdvancedProperties.setText(LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES"));
        }
        btnAdvancedProperties.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                if(lastSelectedVariableItem != null) {
                    Variable variable = (Variable) lastSelectedVariableItem.getData();
                    new AdvancedPropertiesDialog(AdvancedPropertiesDialog.VARIABLE, variable, btnAdvancedProperties);
                }
            }
        });

        // The escape-XML box is added only for XML outbound documents.
        if ( OutboundController.isXML()) {
            btnEscapeXML = new Button(fieldTypeComposite, SWT.CHECK);
            btnEscapeXML.setText(LocalizedText.getLocalizedString("BTN_ESCAPE_XML"));
            btnEscapeXML.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    try {
                        saveEscapeXML() ;
                    }
                    catch( Throwable t) {
                        new ExceptionScreen(t) ;
                    }
                }
            });
        }
        // Built after the inbound pattern controls exist, so enableDisableInboundPattern inside it
        // can enable or fill them for the current mapping.
        DataSourceComposite compositeDataSource = createDataSourceComposite(fieldTypeComposite, lblDataSource);

        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 10);
        lblDataSource.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 7);
        data.left = new FormAttachment(-17, 145);
        data.right = new FormAttachment(100, -10);
        lblDataSourceSeparator.setLayoutData(data);

        data = new FormData();
        // The format section starts 4 pixels under the data-source area.
        data.top = new FormAttachment(compositeDataSource, 4);
        data.left = new FormAttachment(0, 10);
        lblFormatOptions.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(compositeDataSource, 11);
        data.left = new FormAttachment(-10, 145);
        data.right = new FormAttachment(100, -8);
        lblFormatOptionsSeparator.setLayoutData(data);

        // The inbound pattern row is the first format row.
        data = new FormData();
        data.top = new FormAttachment(lblFormatOptions, 6);
        data.left = new FormAttachment(0, 10);
        lblInboundDatePattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFormatOptions, 6);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -40);
        txtInboundDatePattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFormatOptions, 6);
        data.left = new FormAttachment(txtInboundDatePattern, 1);
        data.right = new FormAttachment(100, -10);
        data.height = 20;
        btnInboundDatePattern.setLayoutData(data);

        // The outbound pattern row sits under the inbound one.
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

        // Time zone, padding, fill, length, on-error and default value rows follow, each 8 pixels
        // under the previous label.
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

        // The advanced button attaches under escape-XML when present.
        Button nextButton = btnIgnoreGlobalSub ;

        if ( OutboundController.isXML() ) {
            data = new FormData();
            data.top = new FormAttachment(btnIgnoreGlobalSub, 2);
            data.left = new FormAttachment(0, 10);
            btnEscapeXML.setLayoutData(data);
            loadEscapeXML();
            nextButton = btnEscapeXML ;
        }

        data = new FormData();
        data.top = new FormAttachment(nextButton, 8);
        data.left = new FormAttachment(0, 30);
        data.right = new FormAttachment(100, -30);
        btnAdvancedProperties.setLayoutData(data);

        // Content is set before the load calls.
        fieldTypeViewForm.setContent(fieldTypeComposite);
        Utils.changeStyles(fieldTypeComposite);

        //Load data
        loadOutboundPatternSelection();
        // The inbound pattern is not loaded here; enableDisableInboundPattern has already filled
        // it from the mapping or the map.
        loadTimeZoneSelection();
        loadPadDirSelection();
        loadFillCharSelection();
        loadLengthSelection();
        loadOnErrorSelection();
        loadDefaultValue();
        loadTrimDataSelection();
        loadURLEncodeDataSelection();
        loadIgnoreGlobalSub();
    }

    /*
     * Builds the field-type panel for the selected variable: its labels, inputs,
     * buttons and their layout, and wires each control to its save and load routines.
     */

    private void createFieldTypeForDateDiffComposite() {
        // Builds the DATE sub-panel used by DATE_DIFF. It matches the DATE panel and adds a date
        // interval row when an earlier variable is a DATE. Any existing content is disposed first.
        Composite oldComposite = ((Composite) fieldTypeViewForm.getContent());
        
        if (oldComposite != null && !oldComposite.isDisposed()) {
			oldComposite.dispose();
		}

        // The shared fieldTypeComposite now points at this panel.
        fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
        FormLayout fl = new FormLayout();
        fieldTypeComposite.setLayout(fl);

        lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));

        lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSourceSeparator.setImage(ImageManager.imgLine);

        lblFormatOptions = new Label(fieldTypeComposite, SWT.NONE);
        lblFormatOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));

        lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblFormatOptionsSeparator.setImage(ImageManager.imgLine);

        // inbound date format
        lblInboundDatePattern = new Label(fieldTypeComposite, SWT.NONE);
        // The inbound pattern row starts disabled until the mapping check enables it.
        lblInboundDatePattern.setText(LocalizedText.getLocalizedString("LBL_INBOUND_DATE_PATTERN"));
        lblInboundDatePattern.setEnabled(false);

        // Saves the inbound pattern on focus loss into INBOUND_PATTERN.
        txtInboundDatePattern = new Text(fieldTypeComposite, SWT.BORDER);
        txtInboundDatePattern.setEnabled(false);
        txtInboundDatePattern.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                saveInboundPatternSelection();
            }
        });

        btnInboundDatePattern = new Button(fieldTypeComposite, SWT.PUSH);
        btnInboundDatePattern.setText("...");
        btnInboundDatePattern.setEnabled(false);
        btnInboundDatePattern.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event evt) {
                if (lastSelectedVariableItem != null) {
                    Variable variable = (Variable) lastSelectedVariableItem.getData();
                    HashMap fieldMap = variable.getFieldMap();
                    // The inbound pattern dialog is opened with OUTBOUND_VARIABLE_INBOUND_DATE_PATTERN
                    // and the outbound pattern and time zone dialogs with OUTBOUND_VARIABLE.
                    new DatePatternBuilderDialog(txtInboundDatePattern, DatePatternBuilderDialog.OUTBOUND_VARIABLE_INBOUND_DATE_PATTERN, fieldMap);
                }
            }
        });

        // format option
        lblPattern = new Label(fieldTypeComposite, SWT.NONE);
        lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));

        txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
        txtPattern.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                saveOutboundPatternSelection();
            }
        });

        btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
        btnPattern.setText("...");
        btnPattern.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event evt) {
                if (lastSelectedVariableItem != null) {
                    Variable variable = (Variable) lastSelectedVariableItem.getData();
                    HashMap fieldMap = variable.getFieldMap();
                    new DatePatternBuilderDialog(txtPattern, DatePatternBuilderDialog.OUTBOUND_VARIABLE, fieldMap);
                }
            }
        });

        // The interval row exists only when an earlier variable is a DATE, and both layout and
        // loading below test the same flag.
        if (precedingActionUsesDate) {
            lblDateInterval = new Label(fieldTypeComposite, SWT.NONE);
            lblDateInterval.setText(LocalizedText.getLocalizedString("LBL_DATE_INTERVAL"));

            // Read-only, so only the listed units can be chosen.
            cmbDateInterval = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
            cmbDateInterval.setItems(new String[] {LocalizedText.getLocalizedString("DAY"),
                    LocalizedText.getLocalizedString("SECOND"), LocalizedText.getLocalizedString("MINUTE"),
                    LocalizedText.getLocalizedString("HOUR"), LocalizedText.getLocalizedString("WEEK"),
                    LocalizedText.getLocalizedString("MONTH"), LocalizedText.getLocalizedString("YEAR")});
            // This second setItems replaces the first list, so the combo ends with the units from
            // ScheduleLocalizationUtil, the same set the save and load methods convert through.
            cmbDateInterval.setItems(ScheduleLocalizationUtil.getLocalizedIntervalUnits());

            // Each choice is stored under UNIT as an internal unit name.
            cmbDateInterval.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event evt) {
                    saveDateIntervalSelection();
                }
            });
        }

        lblTimeZone = new Label(fieldTypeComposite, SWT.NONE);
        lblTimeZone.setText(LocalizedText.getLocalizedString("LBL_TIMEZONE"));

        txtTimeZone = new Text(fieldTypeComposite, SWT.BORDER);
        txtTimeZone.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                saveOutboundTimeZoneSelection();
            }
        });

        btnTimeZone = new Button(fieldTypeComposite, SWT.PUSH);
        btnTimeZone.setText("...");
        btnTimeZone.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event evt) {
                if (lastSelectedVariableItem != null) {
                    Variable variable = (Variable) lastSelectedVariableItem.getData();
                    HashMap fieldMap = variable.getFieldMap();
                    new TimeZoneBuilderDialog(txtTimeZone, TimeZoneBuilderDialog.OUTBOUND_VARIABLE, fieldMap);
                }
            }
        });

        lblPadDir = new Label(fieldTypeComposite, SWT.NONE);
        lblPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"));

        // LEFT is listed first, as in the DATE panel.
        cmbPadDir = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
        cmbPadDir.setItems(new String[] {LocalizedText.getLocalizedString("LEFT"),
                LocalizedText.getLocalizedString("RIGHT")});
        cmbPadDir.setText(cmbPadDir.getItem(0));

        cmbPadDir.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event evt) {
                savePadDirSelection();
            }
        });

        lblFillChar = new Label(fieldTypeComposite, SWT.NONE);
        lblFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));

        // Offers NONE and SPACE; other characters can be typed.
        cmbFillChar = new Combo(fieldTypeComposite, SWT.BORDER);
        cmbFillChar.setItems(new String[] {
            LocalizedText.getLocalizedString("NONE"),
            LocalizedText.getLocalizedString("SPACE")});

        cmbFillChar.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event evt) {
                saveFillCharSelection();
            }
        });

        cmbFillChar.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                saveFillCharSelection();
            }
        });

        lblLength = new Label(fieldTypeComposite, SWT.NONE);
        lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));

        txtLength = new Text(fieldTypeComposite, SWT.BORDER);
        txtLength.setTextLimit(9);

        txtLength.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                Utils.checkInteger(evt);
            }
        });

        txtLength.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                saveLengthSelection();
            }
        });

        lblOnError = new Label(fieldTypeComposite, SWT.NONE);
        lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));

        // On-error choices match the other numeric and date panels.
        cmbOnError = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
        cmbOnError.setItems(new String[] {
            LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"),
            LocalizedText.getLocalizedString("LEAVE_BLANK")});

        cmbOnError.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event evt) {
                saveOnErrorSelection();
            }
        });

        lblDefVal = new Label(fieldTypeComposite, SWT.NONE);
        lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));

        // Saved on focus loss; empty text clears the default.
        txtDefVal = new Text(fieldTypeComposite, SWT.BORDER);
        txtDefVal.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                saveDefaultValueSelection();
            }
        });

        btnTrimData = new Button(fieldTypeComposite, SWT.CHECK | SWT.CENTER);
        btnTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
        btnTrimData.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event evt) {
                saveTrimDataSelection();
            }
        });

        btnURLEncodeData = new Button(fieldTypeComposite, SWT.CHECK | SWT.CENTER);
        btnURLEncodeData.setText(LocalizedText.getLocalizedString("BTN_URLENCODE_DATA"));
        btnURLEncodeData.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event evt) {
                saveURLEncodeDataSelection();
            }
        });

        btnReportTruncation = new Button(fieldTypeComposite, SWT.CHECK);
        btnReportTruncation.setText(LocalizedText.getLocalizedString("BTN_REPORT_TRUNCATION_ERRORS"));
        btnReportTruncation.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event evt) {
                saveReportFieldTruncation();
            }
        });
        // Truncation reporting is disabled in this panel.
        btnReportTruncation.setEnabled(false);

        btnUseRoundingForFloats = new Button(fieldTypeComposite, SWT.CHECK);
        btnUseRoundingForFloats.setText(LocalizedText.getLocalizedString("BTN_ALLOW_ROUNDING_FOR_FLOAT"));
        btnUseRoundingForFloats.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event evt) {
                saveReportFieldTruncation();
            }
        });
        btnUseRoundingForFloats.setEnabled(false);

        btnIgnoreGlobalSub = new Button(fieldTypeComposite, SWT.CHECK);
        btnIgnoreGlobalSub.setText(LocalizedText.getLocalizedString("IGNORE_GLOBAL_SUB"));

        btnIgnoreGlobalSub.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event evt) {
                saveIgnoreGlobalSub();
            }
        });

        // The button text reflects the selected action's map.
        btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);
        if (lastSelectedVariableItem != null) {
            Variable variable = (Variable) lastSelectedVariableItem.getData();
            HashMap fieldMap = variable.getFieldMap();
            btnAdvancedProperties.setText(Utils.setAdvancedPropertiesButtonText(fieldMap));
        } else {
			btnAdvancedProperties.setText(LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES"));
		}

        btnAdvancedProperties.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event evt) {
                if (lastSelectedVariableItem != null) {
                    Variable variable = (Variable) lastSelectedVariableItem.getData();

                    new AdvancedPropertiesDialog(AdvancedPropertiesDialog.VARIABLE, variable,
                            btnAdvancedProperties);
                }
            }
        });

        // Escape-XML exists only for XML outbound documents.
        if (OutboundController.isXML()) {
            btnEscapeXML = new Button(fieldTypeComposite, SWT.CHECK);
            btnEscapeXML.setText(LocalizedText.getLocalizedString("BTN_ESCAPE_XML"));
            btnEscapeXML.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event evt) {
                    try {
                        saveEscapeXML();
                    } catch (Throwable t) {
                        new ExceptionScreen(t);
                    }
                }
            });

        }
        // Built after the inbound controls exist so the mapping check can enable or fill them.
        DataSourceComposite compositeDataSource = createDataSourceComposite(fieldTypeComposite, lblDataSource);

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
        data.top = new FormAttachment(compositeDataSource, 4);
        data.left = new FormAttachment(0, 10);
        lblFormatOptions.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(compositeDataSource, 11);
        data.left = new FormAttachment(-10, 145);
        data.right = new FormAttachment(100, -8);
        lblFormatOptionsSeparator.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFormatOptions, 6);
        data.left = new FormAttachment(0, 10);
        lblInboundDatePattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFormatOptions, 6);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -40);
        txtInboundDatePattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFormatOptions, 6);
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
        data.top = new FormAttachment(lblOnError, 8);
        data.left = new FormAttachment(0, 10);
        lblDefVal.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblOnError, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        txtDefVal.setLayoutData(data);

        // Interval row layout only when the row was created.
        if (precedingActionUsesDate) {
            data = new FormData();
            data.top = new FormAttachment(lblDefVal, 8);
            data.left = new FormAttachment(0, 10);
            lblDateInterval.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(lblDefVal, 8);
            data.left = new FormAttachment(0, 145);
            data.right = new FormAttachment(100, -10);
            cmbDateInterval.setLayoutData(data);
        }

        data = new FormData();
        // Trim data attaches under the interval row when it exists, otherwise under the default
        // value row.
        data.top = new FormAttachment(precedingActionUsesDate ? lblDateInterval: lblDefVal, 12);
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
        data.top = new FormAttachment(btnUseRoundingForFloats, 2);
        data.left = new FormAttachment(0, 10);
        btnIgnoreGlobalSub.setLayoutData(data);

        Button nextButton = btnUseRoundingForFloats;

        if (OutboundController.isXML()) {
            data = new FormData();
            // Escape-XML is attached below the ignore-global-substitution checkbox.
            data.top = new FormAttachment(btnIgnoreGlobalSub, 2);
            data.left = new FormAttachment(0, 10);
            btnEscapeXML.setLayoutData(data);
            loadEscapeXML();
            nextButton = btnEscapeXML;
        }

        data = new FormData();
        data.top = new FormAttachment(nextButton, 20);
        data.left = new FormAttachment(0, 30);
        data.right = new FormAttachment(100, -30);
        btnAdvancedProperties.setLayoutData(data);

        // Content is set before loading the values.
        fieldTypeViewForm.setContent(fieldTypeComposite);

        // apply the common widget styling to the new panel
        Utils.changeStyles(fieldTypeComposite);

        // The load calls fill the new widgets from the selected variable. Loading the inbound date
        // pattern and truncation settings is not part of this list. The date
        // interval is loaded only when its combo was created.
        loadOutboundPatternSelection();
        loadTimeZoneSelection();
        loadPadDirSelection();
        loadFillCharSelection();
        loadLengthSelection();
        loadOnErrorSelection();
        loadDefaultValue();
        loadTrimDataSelection();
        loadURLEncodeDataSelection();
        loadIgnoreGlobalSub();
        // The interval is loaded only when its combo exists, matching the creation test above.
        if (precedingActionUsesDate) {
            loadDateIntervalSelection();
        }
    }

    // Builds the field-type panel for an integer variable: data source, format options,
    // pattern, error handling, default value and trim/encode/truncation options,
    // then loads their saved values.
    private void createFieldTypeIntegerComposite() {
        // Builds the INTEGER sub-panel: data source, pattern with number builder, optional date
        // interval, on-error, default value, checkboxes and advanced properties. Any stored LENGTH
        // is removed first.
        Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
        // check for null composite
        if (oldComposite != null && !oldComposite.isDisposed())
            oldComposite.dispose();

        // The selected Variable is read before anything is built, so this panel needs
        // lastSelectedVariableItem to be set.
        Variable var = (Variable) lastSelectedVariableItem.getData();
        HashMap fieldMap = var.getFieldMap();
        // integer fields carry no length attribute
        if(fieldMap.containsKey("LENGTH"))
            fieldMap.remove("LENGTH");

        // The shared fieldTypeComposite now points at this panel.
        fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
        FormLayout layout = new FormLayout();
        fieldTypeComposite.setLayout(layout);

        lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSource.setText(LocalizedText
                .getLocalizedString("LBL_DATA_SOURCE"));

        lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSourceSeparator.setImage(ImageManager.imgLine);

        // Created before the pattern controls; enableDisableOutboundPattern acts only for CHAR, so
        // the integer pattern is not hidden by it.
        DataSourceComposite compositeDataSource = createDataSourceComposite(
                fieldTypeComposite, lblDataSource);

        lblFormatOptions = new Label(fieldTypeComposite, SWT.NONE);
        lblFormatOptions.setText(LocalizedText
                .getLocalizedString("LBL_FORMATE_OPTIONS"));

        lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblFormatOptionsSeparator.setImage(ImageManager.imgLine);

        lblPattern = new Label(fieldTypeComposite, SWT.NONE);
        lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));

        // The number pattern is saved on focus loss into PATTERN.
        txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
        txtPattern.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                saveOutboundPatternSelection();
            }
        });

        // Opens the number pattern builder on the pattern field.
        btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
        btnPattern.setText("...");
        btnPattern.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                if (lastSelectedVariableItem != null) {
                    Variable var = (Variable) lastSelectedVariableItem
                            .getData();
                    HashMap fieldMap = var.getFieldMap();
                    // The dialog gets three controls in this order: pattern, precision and
                    // rounding. txtPrecision and btnUseRoundingForFloats are the fields' current
                    // widgets.
                    Control[] controls = new Control[3];
                    controls[0] = txtPattern;
                    controls[1] = txtPrecision;
                    controls[2] = btnUseRoundingForFloats;
                    // The number 5 and the map are passed to the dialog as they stand.
                    new NumberPatternBuilderDialog(controls, 5, fieldMap);
                }
            }
        });

        // After an earlier DATE variable an integer can act as a date offset, so the interval row
        // is offered.
        if (precedingActionUsesDate) {
            lblDateInterval = new Label(fieldTypeComposite, SWT.NONE);
            lblDateInterval.setText(LocalizedText
                    .getLocalizedString("LBL_DATE_INTERVAL"));

            // Read-only combo of localized units from ScheduleLocalizationUtil.
            cmbDateInterval = new Combo(fieldTypeComposite, SWT.BORDER
                    | SWT.READ_ONLY);
            cmbDateInterval.setItems(ScheduleLocalizationUtil
                    .getLocalizedIntervalUnits());
            cmbDateInterval.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event e) {
                    saveDateIntervalSelection();
                }
            });
        }

        // On-error chooses between keeping the original data and leaving it blank.
        lblOnError = new Label(fieldTypeComposite, SWT.NONE);
        lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));

        cmbOnError = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
        cmbOnError.setItems(new String[] {
                LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"),
                LocalizedText.getLocalizedString("LEAVE_BLANK") });
        cmbOnError.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                saveOnErrorSelection();
            }
        });

        lblDefVal = new Label(fieldTypeComposite, SWT.NONE);
        lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));

        txtDefVal = new Text(fieldTypeComposite, SWT.BORDER);
        txtDefVal.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                saveDefaultValueSelection();
            }
        });

        btnTrimData = new Button(fieldTypeComposite, SWT.CHECK | SWT.CENTER);
        btnTrimData.setText(LocalizedText
                .getLocalizedString("BTN_TRIM_DATA"));
        btnTrimData.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                saveTrimDataSelection();
            }
        });
        
        btnURLEncodeData = new Button(fieldTypeComposite, SWT.CHECK | SWT.CENTER);
        btnURLEncodeData.setText(LocalizedText.getLocalizedString("BTN_URLENCODE_DATA"));
        btnURLEncodeData.addListener(SWT.Selection, new Listener(){
            public void handleEvent(Event event){
                saveURLEncodeDataSelection();
            }
        });

        btnReportTruncation = new Button(fieldTypeComposite, SWT.CHECK);
        String btnTruncationText = LocalizedText
                .getLocalizedString("BTN_REPORT_TRUNCATION_ERRORS");
        btnReportTruncation.setText(btnTruncationText);
        btnReportTruncation.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                saveReportFieldTruncation();
            }
        });
        // Truncation reporting is disabled in this panel.
        btnReportTruncation.setEnabled(false);

        btnUseRoundingForFloats = new Button(fieldTypeComposite, SWT.CHECK);
        String btnUseRoundingForFloatsText = LocalizedText
                .getLocalizedString("BTN_ALLOW_ROUNDING_FOR_FLOAT");
        btnUseRoundingForFloats.setText(btnUseRoundingForFloatsText);
        btnUseRoundingForFloats.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                saveReportFieldTruncation();
            }
        });
        // Rounding is disabled too.
        btnUseRoundingForFloats.setEnabled(false);

        btnIgnoreGlobalSub = new Button(fieldTypeComposite, SWT.CHECK);
        btnIgnoreGlobalSub.setText(LocalizedText
                .getLocalizedString("IGNORE_GLOBAL_SUB"));
        btnIgnoreGlobalSub.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                saveIgnoreGlobalSub();
            }
        });

        // The button text reflects the selected action's map.
        btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);
        if (lastSelectedVariableItem != null) {
            Variable selectedVariable = (Variable) lastSelectedVariableItem
                    .getData();
            HashMap selectedFieldMap = selectedVariable.getFieldMap();
            String text = Utils.setAdvancedPropertiesButtonText(selectedFieldMap);
            btnAdvancedProperties.setText(text);
        } else {
            btnAdvancedProperties.setText(LocalizedText
                    .getLocalizedString("BTN_ADV_PROPERTIES"));
        }
        btnAdvancedProperties.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event evt) {
                if (lastSelectedVariableItem != null) {
                    Variable var = (Variable) lastSelectedVariableItem
                            .getData();
                    new AdvancedPropertiesDialog(AdvancedPropertiesDialog.VARIABLE, var,
                            btnAdvancedProperties);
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
        data.top = new FormAttachment(compositeDataSource, 4);
        data.left = new FormAttachment(0, 10);
        lblFormatOptions.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(compositeDataSource, 11);
        data.left = new FormAttachment(-10, 145);
        data.right = new FormAttachment(100, -8);
        lblFormatOptionsSeparator.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFormatOptions, 6);
        data.left = new FormAttachment(0, 10);
        lblPattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFormatOptions, 6);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -40);
        txtPattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFormatOptions, 6);
        data.left = new FormAttachment(txtPattern, 1);
        data.right = new FormAttachment(100, -10);
        data.height = 20;
        btnPattern.setLayoutData(data);

        // Interval row layout only when the row exists.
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

        // The on-error row attaches under the interval row when present, otherwise under the
        // pattern row.
        data = new FormData();
        data.top = new FormAttachment(precedingActionUsesDate ? lblDateInterval
                : lblPattern, 8);
        data.left = new FormAttachment(0, 10);
        lblOnError.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(precedingActionUsesDate ? lblDateInterval
                : lblPattern, 8);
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

        // Checkbox rows follow the default value row.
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
        data.top = new FormAttachment(btnIgnoreGlobalSub, 8);
        data.left = new FormAttachment(0, 30);
        data.right = new FormAttachment(100, -30);
        btnAdvancedProperties.setLayoutData(data);

        // Content is set before loading.
        fieldTypeViewForm.setContent(fieldTypeComposite);
        Utils.changeStyles(fieldTypeComposite);
        // loadTimeZoneSelection returns early here, since this panel creates no time-zone field.
        loadOutboundPatternSelection();
        loadTimeZoneSelection();

        // The interval is loaded only when its combo was created.
        if (precedingActionUsesDate)
            loadDateIntervalSelection();

        // Loading on-error also saves it, which writes KEEP_ORIG_DATA_ON_ERROR and may drop
        // DEFAULT_VALUE before loadDefaultValue reads it.
        loadOnErrorSelection();
        loadDefaultValue();
        loadTrimDataSelection();
        loadURLEncodeDataSelection();
        loadIgnoreGlobalSub();
        // loadEscapeXML returns when btnEscapeXML is null or disposed; this panel creates none.
        loadEscapeXML();
    }

    /*
     * Builds the field-type panels for outbound variables: the packed-integer panel
     * with its format options, and the bit-flag panel with bit position and bit value
     * selectors. The members it calls are declared in the other parts of the class:
     *
     *   private DataSourceComposite createDataSourceComposite(Composite parent, Control top)
     *   private void saveOutboundPatternSelection()
     *   private void loadOutboundPatternSelection()
     *   private void loadTimeZoneSelection()
     *   private void saveOnErrorSelection()
     *   private void loadOnErrorSelection()
     *   private void savePrecisionSelection()
     *   private void loadPrecisionSelection()
     *   private void saveSignedSelection()
     *   private void loadSignedSelection()
     *   private void saveTrimDataSelection()
     *   private void loadTrimDataSelection()
     *   private void saveURLEncodeDataSelection()
     *   private void loadURLEncodeDataSelection()
     *   private void saveReportFieldTruncation()
     *   private void saveIgnoreGlobalSub()
     *   private void loadIgnoreGlobalSub()
     *   private void loadEscapeXML()
     *   private void saveBitPositionSelection()
     *   private void loadBitPositionSelection()
     *   private void saveBitValueSelection()
     *   private void loadBitValueSelection()
     *   private void saveDefaultValueSelection()
     */

    private void createFieldTypePackedIntComposite()
    {
        // Builds the PACKED_INT and ZONED_INT sub-panel: a data source, a decimal-point precision
        // stored in PATTERN, a signed checkbox, precision, on-error, default value and checkboxes.
        // It then loads the stored values.
        Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
        if (oldComposite != null && !oldComposite.isDisposed())
        {
            oldComposite.dispose();
        }

        // The shared fieldTypeComposite now points at this panel.
        fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);

        FormLayout fl = new FormLayout();
        fieldTypeComposite.setLayout(fl);

        // -----------
        // Data Source
        lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));

        lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSourceSeparator.setImage(ImageManager.imgLine);

        // Anchored under the data-source label like the other panels.
        DataSourceComposite inboundDataSourceComposite = createDataSourceComposite(fieldTypeComposite, lblDataSource);

        // --------------
        // Format Options
        lblFormatOptions = new Label(fieldTypeComposite, SWT.NONE);
        lblFormatOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));

        lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblFormatOptionsSeparator.setImage(ImageManager.imgLine);

        // Pattern
        lblPattern = new Label(fieldTypeComposite, SWT.NONE);
        // Labelled as decimal-point precision but saved and loaded through PATTERN.
        lblPattern.setText(LocalizedText.getLocalizedString("LBL_DECIMAL_POINT_PRECISION"));

        // Saved on focus loss through saveOutboundPatternSelection.
        txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
        txtPattern.addFocusListener(new FocusAdapter()
        {
            public void focusLost(FocusEvent event)
            {
                saveOutboundPatternSelection();
            }
        });

        // Is Signed
        btnIsSigned = new Button(fieldTypeComposite, SWT.CHECK);
        // The signed box stores its inverse under UNSIGNED.
        btnIsSigned.setText(LocalizedText.getLocalizedString("LBL_SIGNED"));
        btnIsSigned.addListener(SWT.Selection, new Listener()
        {
            @Override
            public void handleEvent(Event event)
            {
                saveSignedSelection();
            }
        });

        // precision
        lblPrecision = new Label(fieldTypeComposite, SWT.NONE);
        lblPrecision.setText(LocalizedText.getLocalizedString("LBL_PRECISION"));

        // A separate precision field, saved into PRECISION.
        txtPrecision = new Text(fieldTypeComposite, SWT.BORDER);
        // Nine characters at most, and key presses go through Utils.checkInteger.
        txtPrecision.setTextLimit(9);
        txtPrecision.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent evt)
            {
                Utils.checkInteger(evt);

            }
        });
        txtPrecision.addFocusListener(new FocusAdapter()
        {
            public void focusLost(FocusEvent event)
            {
                savePrecisionSelection();
            }
        });

        // On Error
        lblOnError = new Label(fieldTypeComposite, SWT.NONE);
        lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));

        cmbOnError = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
        // Same two on-error choices as the other panels.
        cmbOnError.setItems(new String[] {LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"), LocalizedText.getLocalizedString("LEAVE_BLANK")});
        cmbOnError.addListener(SWT.Selection, new Listener()
        {
            @Override
            public void handleEvent(Event event)
            {
                saveOnErrorSelection();
            }
        });

        // Default Value
        lblDefVal = new Label(fieldTypeComposite, SWT.NONE);
        lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));

        txtDefVal = new Text(fieldTypeComposite, SWT.BORDER);
        txtDefVal.addFocusListener(new FocusAdapter()
        {
            public void focusLost(FocusEvent e)
            {
                saveDefaultValueSelection();
            }
        });

        // Trim Data
        btnTrimData = new Button(fieldTypeComposite, SWT.CENTER | SWT.CHECK);
        btnTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
        btnTrimData.addListener(SWT.Selection, new Listener()
        {
            @Override
            public void handleEvent(Event event)
            {
                saveTrimDataSelection();
            }
        });

        // URL Encode Data
        btnURLEncodeData = new Button(fieldTypeComposite, SWT.CENTER | SWT.CHECK);
        btnURLEncodeData.setText(LocalizedText.getLocalizedString("BTN_URLENCODE_DATA"));
        btnURLEncodeData.addListener(SWT.Selection, new Listener()
        {
            @Override
            public void handleEvent(Event event)
            {
                saveURLEncodeDataSelection();
            }
        });

        // Report Field Truncation
        btnReportTruncation = new Button(fieldTypeComposite, SWT.CHECK);
        btnReportTruncation.setText(LocalizedText.getLocalizedString("BTN_REPORT_TRUNCATION_ERRORS"));
        btnReportTruncation.addListener(SWT.Selection, new Listener()
        {
            @Override
            public void handleEvent(Event event)
            {
                saveReportFieldTruncation();
            }
        });

        // Truncation reporting is disabled here.
        btnReportTruncation.setEnabled(false);

        // Allow and use Rounding on exceeding precision for floats
        btnUseRoundingForFloats = new Button(fieldTypeComposite, SWT.CHECK);
        btnUseRoundingForFloats.setText(LocalizedText.getLocalizedString("BTN_ALLOW_ROUNDING_FOR_FLOAT"));
        btnUseRoundingForFloats.addListener(SWT.Selection, new Listener()
        {
            @Override
            public void handleEvent(Event event)
            {
                saveReportFieldTruncation();
            }
        });

        // Rounding is disabled here as well.
        btnUseRoundingForFloats.setEnabled(false);

        // Ignore Global Replace
        {
            // The braces only group these lines; they change nothing in behaviour.
            btnIgnoreGlobalSub = new Button(fieldTypeComposite, SWT.CHECK);
            btnIgnoreGlobalSub.setText(LocalizedText.getLocalizedString("IGNORE_GLOBAL_SUB"));
            btnIgnoreGlobalSub.addListener(SWT.Selection, new Listener()
            {
                @Override
                public void handleEvent(Event event)
                {
                    saveIgnoreGlobalSub();
                }
            });
        }


        // The button label reflects the selected action's map.
        btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);
        if (lastSelectedVariableItem != null)
        {
            Variable variable = (Variable) lastSelectedVariableItem.getData();
            HashMap fieldMap = variable.getFieldMap();
            btnAdvancedProperties.setText(Utils.setAdvancedPropertiesButtonText(fieldMap));

        }
        else
        {
            btnAdvancedProperties.setText(LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES"));

        }

        btnAdvancedProperties.addListener(SWT.Selection, new Listener()
        {
            @Override
            public void handleEvent(Event event)
            {
                if (lastSelectedVariableItem != null)
                {
                    Variable var = (Variable) lastSelectedVariableItem.getData();
                    new AdvancedPropertiesDialog(AdvancedPropertiesDialog.VARIABLE, var, btnAdvancedProperties);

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

        //---------------------------------------------------------------------------------------
        data = new FormData();
        data.top = new FormAttachment(inboundDataSourceComposite, 4);
        data.left = new FormAttachment(0, 10);
        lblFormatOptions.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(inboundDataSourceComposite, 11);
        data.left = new FormAttachment(-10, 145);
        data.right = new FormAttachment(100, -8);
        lblFormatOptionsSeparator.setLayoutData(data);

        //---------------------------------------------------------------------------------------
        data = new FormData();
        data.top = new FormAttachment(lblFormatOptions, 6);
        data.left = new FormAttachment(0, 10);
        lblPattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFormatOptions, 6);
        data.left = new FormAttachment(0, 145);
        // The pattern field stops 100 pixels from the right edge, leaving room for the signed box
        // placed between 80 and 10 pixels from that edge.
        data.right = new FormAttachment(100, -100);
        txtPattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFormatOptions, 6);
        data.left = new FormAttachment(100, -80);
        data.right = new FormAttachment(100, -10);
        btnIsSigned.setLayoutData(data);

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
        data.top = new FormAttachment(btnUseRoundingForFloats, 4);
        data.left = new FormAttachment(0, 10);
        btnIgnoreGlobalSub.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnIgnoreGlobalSub, 8);
        data.left = new FormAttachment(0, 30);
        data.right = new FormAttachment(100, -30);
        btnAdvancedProperties.setLayoutData(data);

        // Content is set before loading.
        fieldTypeViewForm.setContent(fieldTypeComposite);

        Utils.changeStyles(fieldTypeComposite);
        loadOutboundPatternSelection();
        loadTimeZoneSelection();
        // Fills precision from PRECISION, empty when missing.
        loadPrecisionSelection();
        // Checks the signed box unless UNSIGNED is TRUE, so a missing key shows signed.
        loadSignedSelection();
        loadOnErrorSelection();
        loadDefaultValue();
        loadTrimDataSelection();
        loadURLEncodeDataSelection();
        loadIgnoreGlobalSub();
        // Returns early when no escape-XML box exists for XML output.
        loadEscapeXML();
    }

    /**
     * Builds the BIT_FLAG sub-panel with a bit position from 1 to 8 and a bit value of 0 or 1. It
     * loads both, writing defaults when missing.
     */
    private void createFieldTypeBitFlagComposite()
    {
        // Any existing sub-panel is disposed first.
        Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
        if (oldComposite != null && !oldComposite.isDisposed())
        {
            oldComposite.dispose();
        }

        // Reads the selected Variable up front, so a selection is required.
        Variable var = (Variable) lastSelectedVariableItem.getData();
        HashMap fieldMap = var.getFieldMap();

        // Bit flags carry no length
        if (fieldMap.containsKey("LENGTH"))
        {
            fieldMap.remove("LENGTH");
        }

        // The shared fieldTypeComposite now points at this panel.
        fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);

        FormLayout fl = new FormLayout();
        fieldTypeComposite.setLayout(fl);

        // Bit Position
        Label lblBitPosition = new Label(fieldTypeComposite, SWT.NONE);
        lblBitPosition.setText(LocalizedText.getLocalizedString("LBL_BIT_POSITION"));

        // Read-only, so only positions 1 to 8 can be chosen.
        cmbBitPosition = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
        cmbBitPosition.setItems(new String[] {"1", "2", "3", "4", "5", "6", "7", "8"});
        // Each choice is stored in BIT_POSITION as the digit text.
        cmbBitPosition.addListener(SWT.Selection, new Listener()
        {
            @Override
            public void handleEvent(Event event)
            {
                saveBitPositionSelection();
            }
        });

        // Bit Value
        Label lblBitValue = new Label(fieldTypeComposite, SWT.NONE);
        lblBitValue.setText(LocalizedText.getLocalizedString("LBL_BIT_VALUE"));

        cmbBitValue = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
        // The bit value is stored under VALUE, the same key constants use and removeMapping
        // clears.
        cmbBitValue.setItems(new String[] {"0", "1"});
        cmbBitValue.addListener(SWT.Selection, new Listener()
        {
            @Override
            public void handleEvent(Event event)
            {
                saveBitValueSelection();

            }
        });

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

        // Content is set before loading.
        fieldTypeViewForm.setContent(fieldTypeComposite);

        Utils.changeStyles(fieldTypeComposite);
        // Writes position 1 to the map when none is stored.
        loadBitPositionSelection();
        // Writes value 0 to the map when none is stored.
        loadBitValueSelection();
    }

    /**
     * Creates the content of a float field type
     */
    private void createFieldTypeFloatComposite() {
        // Any existing sub-panel is disposed first.
        Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
        if (oldComposite != null && !oldComposite.isDisposed()) {
            oldComposite.dispose();
        }

        // The selected Variable is read before the panel is built, so a selection is required.
        Variable var = (Variable) lastSelectedVariableItem.getData();
        HashMap fieldMap = var.getFieldMap();

        // remove length since not available for float
        if (fieldMap.containsKey("LENGTH")) {
            fieldMap.remove("LENGTH");
        }

        // The shared fieldTypeComposite now points at this panel.
        fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
        fieldTypeComposite.setLayout(new FormLayout());

        // create controls
        lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));

        lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSourceSeparator.setImage(ImageManager.imgLine);

        // Anchored under the data-source label like the other panels.
        DataSourceComposite compositeDataSource = createDataSourceComposite(fieldTypeComposite, lblDataSource);

        lblFormatOptions = new Label(fieldTypeComposite, SWT.NONE);
        lblFormatOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));

        lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
        lblFormatOptionsSeparator.setImage(ImageManager.imgLine);

        lblPattern = new Label(fieldTypeComposite, SWT.NONE);
        lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));

        txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
        txtPattern.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                saveOutboundPatternSelection();
            }
        });

        btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
        btnPattern.setText("...");
        // Opens the number pattern builder with the pattern, precision and rounding controls of
        // this panel.
        btnPattern.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                if (lastSelectedVariableItem != null) {
                    Variable var = (Variable) lastSelectedVariableItem.getData();
                    HashMap fieldMap = var.getFieldMap();
                    // Here the mode is the named OUTBOUND_VARIABLE constant of
                    // NumberPatternBuilderDialog.
                    new NumberPatternBuilderDialog(new Control[] {txtPattern, txtPrecision, btnUseRoundingForFloats}, NumberPatternBuilderDialog.OUTBOUND_VARIABLE, fieldMap);
                }
            }
        });

        lblPrecision = new Label(fieldTypeComposite, SWT.NONE);
        lblPrecision.setText(LocalizedText.getLocalizedString("LBL_PRECISION"));

        // Precision is saved into PRECISION on focus loss.
        txtPrecision = new Text(fieldTypeComposite, SWT.BORDER);
        txtPrecision.setTextLimit(9);
        txtPrecision.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                Utils.checkInteger(evt);
            }
        });
        txtPrecision.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                savePrecisionSelection();
            }
        });

        lblOnError = new Label(fieldTypeComposite, SWT.NONE);
        lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));

        cmbOnError = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
        cmbOnError.setItems(new String[] {
            LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"),
            LocalizedText.getLocalizedString("LEAVE_BLANK")
        });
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
        // Truncation reporting is disabled here.
        btnReportTruncation.setEnabled(false);

        // In the float panel the rounding box is live and has its own ROUND key.
        btnUseRoundingForFloats = new Button(fieldTypeComposite, SWT.CHECK);
        btnUseRoundingForFloats.setText(LocalizedText.getLocalizedString("BTN_ALLOW_ROUNDING_FOR_FLOAT"));
        btnUseRoundingForFloats.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                // Stores ROUND as TRUE or FALSE.
                saveUseRoundingForFloatsSelection();
            }
        });

        btnIgnoreGlobalSub = new Button(fieldTypeComposite, SWT.CHECK);
        btnIgnoreGlobalSub.setText(LocalizedText.getLocalizedString("IGNORE_GLOBAL_SUB"));
        btnIgnoreGlobalSub.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                saveIgnoreGlobalSub();
            }
        });

        // The button label reflects the selected action's map.
        btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);
        if (lastSelectedVariableItem != null) {
            Variable selectedVar = (Variable) lastSelectedVariableItem.getData();
            HashMap selectedFieldMap = selectedVar.getFieldMap();
            btnAdvancedProperties.setText(Utils.setAdvancedPropertiesButtonText(selectedFieldMap));
        } else {
            btnAdvancedProperties.setText(LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES"));
        }
        btnAdvancedProperties.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                if (lastSelectedVariableItem != null) {
                    Variable var = (Variable) lastSelectedVariableItem.getData();
                    new AdvancedPropertiesDialog(AdvancedPropertiesDialog.VARIABLE, var, btnAdvancedProperties);
                }
            }
        });

        // layout controls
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
        data.top = new FormAttachment(compositeDataSource, 4);
        data.left = new FormAttachment(0, 10);
        lblFormatOptions.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(compositeDataSource, 11);
        data.left = new FormAttachment(-10, 145);
        data.right = new FormAttachment(100, -8);
        lblFormatOptionsSeparator.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFormatOptions, 6);
        data.left = new FormAttachment(0, 10);
        lblPattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFormatOptions, 6);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -40);
        txtPattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFormatOptions, 6);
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
        data.top = new FormAttachment(btnUseRoundingForFloats, 4);
        data.left = new FormAttachment(0, 10);
        btnIgnoreGlobalSub.setLayoutData(data);

        data = new FormData();
        // The advanced button is placed 25 pixels below the rounding box with 20-pixel side
        // margins.
        data.top = new FormAttachment(btnUseRoundingForFloats, 25);
        data.left = new FormAttachment(0, 20);
        data.right = new FormAttachment(100, -20);
        btnAdvancedProperties.setLayoutData(data);

        fieldTypeViewForm.setContent(fieldTypeComposite);

        Utils.changeStyles(fieldTypeComposite);

        loadOutboundPatternSelection();
        loadTimeZoneSelection();
        loadPrecisionSelection();
        loadOnErrorSelection();
        loadDefaultValue();
        loadTrimDataSelection();
        loadURLEncodeDataSelection();
        // Checks rounding only when ROUND is TRUE.
        loadUseRoundingForFloatsSelection();
        loadIgnoreGlobalSub();
        loadEscapeXML();
    }

    /**
     * Create the content of a constant field type
     */
    private void createFieldTypeConstantComposite() {
        // Any existing sub-panel is disposed first.
        Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
        if (oldComposite != null && !oldComposite.isDisposed()) {
            oldComposite.dispose();
        }

        // The selected Variable is read up front, so a selection is required.
        Variable var = (Variable) lastSelectedVariableItem.getData();
        HashMap fieldMap = var.getFieldMap();

        // remove length prop - not valid for constants
        if (fieldMap.containsKey("LENGTH")) {
            fieldMap.remove("LENGTH");
        }

        // remove trim data prop - not valid for constants
        if (fieldMap.containsKey("TRIMDATA")) {
            // Trim, case, parent, repetition index and padding keys are dropped; LENGTH is rebuilt
            // from the constant and repeat count.
            fieldMap.remove("TRIMDATA");
        }

        // remove convert case prop - not valid for constants
        if (fieldMap.containsKey("CONVERT_CASE")) {
            fieldMap.remove("CONVERT_CASE");
        }

        // remove parent
        if (fieldMap.containsKey("PARENT")) {
            // Removing PARENT and MAP_REPETITION_INDEX drops what a mapping left behind.
            fieldMap.remove("PARENT");
        }

        // remove repetition index
        if (fieldMap.containsKey("MAP_REPETITION_INDEX")) {
            fieldMap.remove("MAP_REPETITION_INDEX");
        }

        // remove padding direction
        if (fieldMap.containsKey("PADDIR")) {
            fieldMap.remove("PADDIR");
        }

        // The shared fieldTypeComposite now points at this panel.
        fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
        fieldTypeComposite.setLayout(new FormLayout());
        Label lblConstantValue = new Label(fieldTypeComposite, SWT.NONE);
        lblConstantValue.setText(LocalizedText.getLocalizedString("LBL_CONST_VAL"));

        // Editable combo of constant types shown in localized form.
        cmbConstantValue = new CustomCombo1(fieldTypeComposite, SWT.BORDER);
        cmbConstantValue.setItems(Constant.getLocalizedConstantTypes());
        // Selection and focus loss both save the constant and recompute LENGTH.
        cmbConstantValue.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                saveConstantValueSelection();
            }
        });
        cmbConstantValue.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                saveConstantValueSelection();
            }
        });

        // The button opens ConstantValueDialog and then refreshes the action's display text.
        Button btnConstantValue = new Button(fieldTypeComposite, SWT.PUSH);
        btnConstantValue.setText("abc");
        btnConstantValue.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                if (lastSelectedVariableItem == null) {
                    return;
                }
                Variable var = (Variable) lastSelectedVariableItem.getData();
                HashMap fieldMap = var.getFieldMap();

                // The dialog gets the outer tree item, the map, the constant combo and the repeat
                // and length fields, with the VARIABLE mode.
                new ConstantValueDialog(selectedTreeItem, fieldMap, cmbConstantValue, txtConstantRepeat, txtLength, ConstantValueDialog.VARIABLE);
                // Runs after the dialog call returns.
                DataProvider.refreshVariableActionDisplayStr(lastSelectedVariableItem);
            }
        });

        btnIgnoreGlobalSub = new Button(fieldTypeComposite, SWT.CHECK);
        btnIgnoreGlobalSub.setText(LocalizedText.getLocalizedString("IGNORE_GLOBAL_SUB"));
        btnIgnoreGlobalSub.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                saveIgnoreGlobalSub();
            }
        });

        // display repeat option for non numerics and non dates only
        if (!precedingActionUsesNumerics && !precedingActionUsesDate) {
            // The repeat row exists only when no earlier variable is numeric or a date, matching
            // the layout and load tests below.
            lblConstantRepeat = new Label(fieldTypeComposite, SWT.NONE);
            lblConstantRepeat.setText(LocalizedText.getLocalizedString("LBL_REPEAT_#_TIMES"));

            txtConstantRepeat = new Text(fieldTypeComposite, SWT.BORDER);
            // Nine characters keep the repeat count within int range for Integer.parseInt.
            txtConstantRepeat.setTextLimit(9);
            txtConstantRepeat.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent evt) {
                    Utils.checkInteger(evt);
                }
            });
            txtConstantRepeat.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    // Trimming first matters because Integer.parseInt rejects surrounding spaces:
                    // " 3" would fail and reset the count to 1.
                    if (txtConstantRepeat != null) {
                        txtConstantRepeat.setText(txtConstantRepeat.getText().trim());
                    }
                    saveConstantRepeatSelection();
                }
            });
        }

        // After an earlier DATE variable the constant gets a date interval row.
        if (precedingActionUsesDate) {
            lblDateInterval = new Label(fieldTypeComposite, SWT.NONE);
            lblDateInterval.setText(LocalizedText.getLocalizedString("LBL_DATE_INTERVAL"));

            // Read-only combo of localized interval units.
            cmbDateInterval = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
            cmbDateInterval.setItems(ScheduleLocalizationUtil.getLocalizedIntervalUnits());
            cmbDateInterval.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    saveDateIntervalSelection();
                }
            });
        }

        // setup control layouts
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
            data.top = new FormAttachment(lblConstantValue, 8);
            data.left = new FormAttachment(0, 8);
            lblDateInterval.setLayoutData(data);

            data = new FormData();
            data.top = new FormAttachment(lblConstantValue, 8);
            data.left = new FormAttachment(0, 145);
            data.right = new FormAttachment(100, -10);
            cmbDateInterval.setLayoutData(data);
        }

        // Ignore-global-substitution goes under the repeat row, under the interval row, or
        // straight under the constant row when neither exists.
        data = new FormData();
        if (!precedingActionUsesNumerics && !precedingActionUsesDate) {
            data.top = new FormAttachment(lblConstantRepeat, 10);
            data.left = new FormAttachment(0, 10);
        } else if (precedingActionUsesDate) {
            data.top = new FormAttachment(lblDateInterval, 10);
            data.left = new FormAttachment(0, 10);
        } else {
            // The numeric-only case attaches under the constant row with an 8-pixel left margin.
            data.top = new FormAttachment(lblConstantValue, 8);
            data.left = new FormAttachment(0, 8);
        }
        btnIgnoreGlobalSub.setLayoutData(data);

        fieldTypeViewForm.setContent(fieldTypeComposite);

        Utils.changeStyles(fieldTypeComposite);

        // Loads the ignore flag and the constant value; the repeat and interval are loaded only
        // when their rows exist.
        loadIgnoreGlobalSub();
        loadConstantValueSelection();

        // The repeat is loaded only when its row was built.
        if (!precedingActionUsesNumerics && !precedingActionUsesDate) {
            loadConstantRepeatSelection();
        }

        // Interval is loaded only when its combo was built.
        if (precedingActionUsesDate) {
            loadDateIntervalSelection();
        }
    }

    /**
     * Stores the case conversion key, or removes CONVERT_CASE when DO_NOT_CONVERT is chosen.
     * Errors are printed.
     */
    private void saveConvertCaseSelection() {
        try {
            if (lastSelectedVariableItem == null) {
                return;
            }

            Variable var = (Variable) lastSelectedVariableItem.getData();
            HashMap fieldMap = var.getFieldMap();

            // getGUIKey turns the localized label back into its key.
            String convertCase = LocalizedText.getGUIKey(cmbConvertCase.getText());
            if (convertCase.equals("DO_NOT_CONVERT")) {
                fieldMap.remove("CONVERT_CASE");
            } else {
                fieldMap.put("CONVERT_CASE", convertCase);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Shows the stored CONVERT_CASE in localized form. With none stored it shows the first item,
     * DO_NOT_CONVERT, without writing to the map.
     */
    private void loadConvertCaseSelection() {
        if (lastSelectedVariableItem == null) {
            return;
        }

        Variable var = (Variable) lastSelectedVariableItem.getData();
        HashMap fieldMap = var.getFieldMap();

        // The key is stored as the untranslated name and localized for display.
        String casing = (String) fieldMap.get("CONVERT_CASE");
        if (casing != null) {
            cmbConvertCase.setText(LocalizedText.getLocalizedString(casing));
        } else {
            cmbConvertCase.setText(cmbConvertCase.getItem(0));
        }
    }

    /**
     * Stores the inbound date pattern as typed, empty text included.
     */
    private void saveInboundPatternSelection() {
        if (lastSelectedVariableItem == null) {
            return;
        }

        Variable var = (Variable) lastSelectedVariableItem.getData();
        HashMap fieldMap = var.getFieldMap();

        fieldMap.put("INBOUND_PATTERN", txtInboundDatePattern.getText());
    }

    /**
     * Shows INBOUND_PATTERN, or empty text when missing. enableDisableInboundPattern calls this
     * when the mapping does not supply a date.
     */
    private void loadInboundPatternSelection() {
        if (lastSelectedVariableItem == null) {
            return;
        }

        Variable var = (Variable) lastSelectedVariableItem.getData();
        HashMap fieldMap = var.getFieldMap();

        txtInboundDatePattern.setText(fieldMap.get("INBOUND_PATTERN") != null ? (String) fieldMap.get("INBOUND_PATTERN") : "");
    }

    /**
     * Stores the outbound pattern as typed; empty text is stored as an empty string, not removed.
     */
    private void saveOutboundPatternSelection() {
        if (lastSelectedVariableItem == null) {
            return;
        }

        Variable var = (Variable) lastSelectedVariableItem.getData();
        HashMap fieldMap = var.getFieldMap();

        fieldMap.put("PATTERN", txtPattern.getText());
    }

	
	/**
	 * Stores the time zone text as typed under TIMEZONE.
	 */
	private void saveOutboundTimeZoneSelection() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
		
		HashMap fieldMap = var.getFieldMap();
		
		fieldMap.put("TIMEZONE", txtTimeZone.getText());
	}
	
	/**
	 * Shows PATTERN, or empty text when missing.
	 */
	private void loadOutboundPatternSelection() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
		
		HashMap fieldMap = var.getFieldMap();
		
		txtPattern.setText(fieldMap.get("PATTERN") != null ? (String)fieldMap.get("PATTERN") : "");
	}
	
	/**
	 * Loads TIMEZONE into the time-zone field. Several panels call it without creating that field,
	 * so it returns when the field is null or disposed.
	 */
	private void loadTimeZoneSelection() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
		
		// Item data that is not set gives a null Variable, which is skipped.
		if(var == null) return;
		
		HashMap fieldMap = var.getFieldMap();
		
		if(txtTimeZone == null || txtTimeZone.isDisposed() || fieldMap == null) return;
		
		txtTimeZone.setText(fieldMap.get("TIMEZONE") != null ? (String)fieldMap.get("TIMEZONE") : "");
	}

	
	/**
	 * Stores the chosen constant under VALUE, or removes VALUE for NONE. When a repeat field
	 * exists, LENGTH becomes the constant length times the repeat count; then the label is
	 * refreshed.
	 */
	private void saveConstantValueSelection() {
		
		try {
			// Only a live selected item is updated.
			if(!(lastSelectedVariableItem == null || lastSelectedVariableItem.isDisposed())) {
		
				Variable var = (Variable)lastSelectedVariableItem.getData();
				
				HashMap fieldMap = var.getFieldMap();
				
				// A constant replaces any mapping, so the mapping record and name keys are
				// removed.
				fieldMap.remove("RECORD_TYPE");
				fieldMap.remove("MAPNAME");
									
				// Guards against the combo of an earlier, disposed constant panel.
				if(cmbConstantValue != null && !cmbConstantValue.isDisposed()) {
					String value = cmbConstantValue.getText();
					
					// NONE removes VALUE and counts as length 0.
					if(value.equals(LocalizedText.getLocalizedString("NONE"))) {
						fieldMap.remove("VALUE");
						value = "";
					}
					else {
						// The localized name is turned into the constant type that is stored and
						// measured.
						value = Constant.getConstantTypeFromLocalizedType(value);
						fieldMap.put("VALUE", value);
					}
					
					int length = value.length();

					// With no live repeat field, as after a numeric or date variable, LENGTH is
					// left as it is.
					if(null != txtConstantRepeat && !txtConstantRepeat.isDisposed() && null != txtConstantRepeat.getText()) {
						
						int repeats;

						// Example: a stored constant "AB" and repeat text "3" give LENGTH "6".
						// Empty or non-numeric repeat text throws, and the catch below keeps the
						// old LENGTH.
						repeats = Integer.parseInt(txtConstantRepeat.getText());
						fieldMap.put("LENGTH", "" + (length * repeats));
						
						
					}
				}
				
				lastSelectedVariableItem.setText(var.getDisplayString());
				
			}
		}
		catch(Throwable t) {
			// Failures are printed only; the display refresh below still runs.
			t.printStackTrace();
		}
		
		// Refreshes the label through DataProvider even when the save was skipped.
		DataProvider.refreshVariableActionDisplayStr(lastSelectedVariableItem);
	
	}
	
	/**
	 * Shows VALUE in localized form through DataProvider; a missing VALUE is passed on as the
	 * localized form of an empty string.
	 */
	private void loadConstantValueSelection() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();

		String value = fieldMap.get("VALUE") != null ? (String)fieldMap.get("VALUE") : "";
		value = Constant.getLocalizedTypeFromConstantType(value);
		
		DataProvider.loadConstantValueSelection(cmbConstantValue, value);
	}
	
	/**
	 * Stores the padding direction key taken from the localized combo text.
	 */
	private void savePadDirSelection() {

		try {
			
			if(lastSelectedVariableItem == null) return;
			
			Variable var = (Variable)lastSelectedVariableItem.getData();
			
			HashMap fieldMap = var.getFieldMap();
			
			fieldMap.put("PADDIR", LocalizedText.getGUIKey(cmbPadDir.getText()));
		}
		catch(Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * Shows PADDIR in localized form, storing RIGHT first when none is set.
	 */
	private void loadPadDirSelection() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();
		
		String padDir = (String)fieldMap.get("PADDIR");

		// The default RIGHT is written to the map, not just shown.
		if(padDir == null) {
			fieldMap.put("PADDIR", "RIGHT");
			padDir = "RIGHT";
		}

		cmbPadDir.setText(LocalizedText.getLocalizedString(padDir));
		
	}
	
	/**
	 * Recomputes LENGTH from the selected constant and the repeat count, and stores REPEAT.
	 * Invalid repeat text resets the count to 1.
	 */
	private void saveConstantRepeatSelection() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();
		
		// Here the length comes from the stored constant, not from the text shown in the combo.
		String value = cmbConstantValue.getText();
		// NONE counts as 0 characters, so LENGTH is 0 whatever the repeat.
		int length = value.equals(LocalizedText.getLocalizedString("NONE")) ? 0
				: Constant.getConstantTypeFromLocalizedType(value).length();

		try {
			// Example: a constant two characters long with repeat 4 gives LENGTH 8 and REPEAT 4.
			int repeats = Integer.parseInt(txtConstantRepeat.getText());
			fieldMap.put("LENGTH", "" + (length * repeats));
			fieldMap.put("REPEAT", txtConstantRepeat.getText());
		}
		catch(Throwable t) {
			// Unparseable text such as an empty field becomes 1, so LENGTH equals the constant
			// length.
			txtConstantRepeat.setText("1");
			fieldMap.put("LENGTH", "" + length);
			fieldMap.put("REPEAT", txtConstantRepeat.getText());
		}
		
	}
	
	/**
	 * Shows REPEAT, or 1 when missing, without writing the default.
	 */
	private void loadConstantRepeatSelection() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();
		
		txtConstantRepeat.setText(fieldMap.get("REPEAT") != null ? (String)fieldMap.get("REPEAT") : "1");
	}
	
	/**
	 * Turns the fill combo text into FILLCHAR: empty text removes the key, NONE stores an empty
	 * string, SPACE stores one space and anything else is stored as typed.
	 */
	private void saveFillCharSelection() {
		try {
			
			if(lastSelectedVariableItem == null) return;
			
			Variable var = (Variable)lastSelectedVariableItem.getData();
			
			HashMap fieldMap = var.getFieldMap();
			
			// The text may be a localized entry or typed characters.
			String fillChar = cmbFillChar.getText();
			
			// An empty combo removes FILLCHAR entirely, and the NONE entry stores no fill.
			if(fillChar.length() == 0) {
				fieldMap.remove("FILLCHAR");
			}
			else if(fillChar.equals(LocalizedText.getLocalizedString("NONE"))) {
				// NONE is kept as an empty string so loadFillCharSelection can show NONE again.
				fieldMap.put("FILLCHAR", "");
			}
			else if(fillChar.equals(LocalizedText.getLocalizedString("SPACE"))) {
				// SPACE is stored as the single space character.
				fieldMap.put("FILLCHAR", " ");
			}
			else {
				// Typed text is stored as is, even if longer than one character.
				fieldMap.put("FILLCHAR", fillChar);
			}
		}
		catch(Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * Shows FILLCHAR in the combo: a space as SPACE, empty as NONE, other text as is. A missing
	 * key shows SPACE and stores a space.
	 */
	private void loadFillCharSelection() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();
		
		if(fieldMap.get("FILLCHAR") != null) {
			String fillChar = (String)fieldMap.get("FILLCHAR");
			// A single space maps back to the SPACE entry.
			if(fillChar.equals(" ")) {
				cmbFillChar.setText(LocalizedText.getLocalizedString("SPACE"));

			}
			else if(fillChar.length() == 0) {
				// An empty fill maps back to NONE.
				cmbFillChar.setText(LocalizedText.getLocalizedString("NONE"));
			}
			else {
				cmbFillChar.setText(fillChar);
			}
		}
		else {
			// A missing fill defaults to SPACE, and the map is updated to match.
			cmbFillChar.setText(LocalizedText.getLocalizedString("SPACE"));
			fieldMap.put("FILLCHAR"," ");
		}
	}
	
	/**
	 * Stores LENGTH when the text is an integral number; otherwise an error box is shown and the
	 * map keeps its old value.
	 */
	private void saveLengthSelection() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();
		
		// The check is done by TextUtil.isIntegralNumeric.
		if(TextUtil.isIntegralNumeric(txtLength.getText())) {
			fieldMap.put("LENGTH", txtLength.getText());						
		}
		else {
		
			// The box is owned by the shell kept in Session under SHELL.
			Shell shell = (Shell)Session.getAttribute("SHELL");
			MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
			box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_NUM_FOR_LENGTH"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			
		}
	}
	
	/**
	 * Shows LENGTH, or 0 when missing, then saves it, so a missing LENGTH becomes "0" in the map.
	 */
	private void loadLengthSelection() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();
					
				
		// The default is the text 0.
		txtLength.setText(fieldMap.get("LENGTH") != null ? (String)fieldMap.get("LENGTH") : "0");						
		
		// Saving right after loading writes the default back to the map.
		saveLengthSelection();
		
	}
	
	/**
	 * Stores the on-error choice under KEEP_ORIG_DATA_ON_ERROR and enables or disables the default
	 * value row to match.
	 */
	private void saveOnErrorSelection() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();
		
		String onError = cmbOnError.getText();
		
		// Keeping the original data makes a default value meaningless, so DEFAULT_VALUE is removed
		// and the field is cleared and disabled.
		if(onError.equals(LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"))) {
			fieldMap.put("KEEP_ORIG_DATA_ON_ERROR", "TRUE");
			fieldMap.remove("DEFAULT_VALUE");
			
			// The label and text may belong to a disposed panel, so each is checked first.
			if (lblDefVal != null && !lblDefVal.isDisposed()) lblDefVal.setEnabled(false);
			if (txtDefVal != null && !txtDefVal.isDisposed()) {
				txtDefVal.setEnabled(false);
				txtDefVal.setText("");
			}
		}
		else {
			// Leaving data blank enables the default value row.
			fieldMap.put("KEEP_ORIG_DATA_ON_ERROR", "FALSE");
			if (lblDefVal != null && !lblDefVal.isDisposed()) lblDefVal.setEnabled(true);
			if (txtDefVal != null && !txtDefVal.isDisposed()) txtDefVal.setEnabled(true);
		}
		
	}
	
	/**
	 * Shows the stored on-error choice, enables the default row to match, then saves it. A missing
	 * flag becomes KEEP_ORIGINAL_DATA and removes any DEFAULT_VALUE.
	 */
	private void loadOnErrorSelection() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();
				
		// Only FALSE selects LEAVE_BLANK; a missing or other value selects KEEP_ORIGINAL_DATA.
		cmbOnError.setText("FALSE".equals(fieldMap.get("KEEP_ORIG_DATA_ON_ERROR"))? LocalizedText.getLocalizedString("LEAVE_BLANK") : LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"));
		
		String onError = cmbOnError.getText();
		
		// The enable state follows the choice just shown.
		if(onError.equals(LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"))) {
			if (lblDefVal != null && !lblDefVal.isDisposed()) lblDefVal.setEnabled(false);
			if (txtDefVal != null && !txtDefVal.isDisposed()) txtDefVal.setEnabled(false);
		}
		else {
			if (lblDefVal != null && !lblDefVal.isDisposed()) lblDefVal.setEnabled(true);
			if (txtDefVal != null && !txtDefVal.isDisposed()) txtDefVal.setEnabled(true);
		}
		
		// This save writes the flag and, for KEEP_ORIGINAL_DATA, drops DEFAULT_VALUE before
		// loadDefaultValue reads it.
		saveOnErrorSelection();
		
	}
	
	/**
	 * Stores PRECISION as typed, empty text included.
	 */
	private void savePrecisionSelection() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();
				
		fieldMap.put("PRECISION", txtPrecision.getText());		
	}
	
	/**
	 * Shows PRECISION, or empty text when missing.
	 */
	private void loadPrecisionSelection() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();
				
		txtPrecision.setText(fieldMap.get("PRECISION") != null ? (String)fieldMap.get("PRECISION") : "");
				
	}
	
	private void saveQuoteDataSelection() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();
		
		fieldMap.put("QUOTE_DATA", btnQuoteData.getSelection() ? "TRUE" : "FALSE");
		
	}
	
	/**
	 * The checkbox means signed, while the map stores UNSIGNED: checked writes FALSE and unchecked
	 * writes TRUE.
	 */
	private void saveSignedSelection() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();
		
		// the map holds the inverse flag of the "signed" checkbox
		fieldMap.put("UNSIGNED", btnIsSigned.getSelection() ? "FALSE" : "TRUE");
		
	}
	
	/**
	 * Any UNSIGNED other than TRUE, including a missing key, shows the box checked.
	 */
	private void loadSignedSelection() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();
		
		btnIsSigned.setSelection("TRUE".equals(fieldMap.get("UNSIGNED")) ? false : true);
		
		
	}
	
	/**
	 * Stores TRIMDATA as TRUE or FALSE.
	 */
	private void saveTrimDataSelection() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();
		
		fieldMap.put("TRIMDATA", btnTrimData.getSelection() ? "TRUE" : "FALSE");
		
	}
	
	/**
	 * Only TRUE checks the box; a missing key leaves it unchecked.
	 */
	private void loadTrimDataSelection() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();
		
		btnTrimData.setSelection("TRUE".equals(fieldMap.get("TRIMDATA")) ? true : false);						
	}
	
	/**
	 * Stores URLENCODE as TRUE or FALSE.
	 */
	private void saveURLEncodeDataSelection() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();
		
		fieldMap.put("URLENCODE", btnURLEncodeData.getSelection() ? "TRUE" : "FALSE");
		
	}
	
	/**
	 * Only TRUE checks the box.
	 */
	private void loadURLEncodeDataSelection() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();
		
		btnURLEncodeData.setSelection("TRUE".equals(fieldMap.get("URLENCODE")) ? true : false);
	}
	
	/**
	 * Stores RPT_TRUNC_ERR from the truncation checkbox. The rounding listeners in several panels
	 * also call this method.
	 */
	private void saveReportFieldTruncation() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();
		
		fieldMap.put("RPT_TRUNC_ERR", btnReportTruncation.getSelection() ? "TRUE" : "FALSE");
	}
	
	/**
	 * Any value other than FALSE, including a missing key, checks the truncation box.
	 */
	private void loadReportFieldTruncation() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();
		
		btnReportTruncation.setSelection("FALSE".equals(fieldMap.get("RPT_TRUNC_ERR")) ? false : true);
	}
	
	/**
	 * Only TRUE in ROUND checks the rounding box.
	 */
	private void loadUseRoundingForFloatsSelection() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();
		
		btnUseRoundingForFloats.setSelection("TRUE".equals(fieldMap.get("ROUND")));
	}

	
	/**
	 * Stores ROUND as TRUE or FALSE; only the float panel calls this.
	 */
	private void saveUseRoundingForFloatsSelection() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();
		
		fieldMap.put("ROUND", btnUseRoundingForFloats.getSelection() ? "TRUE" : "FALSE");
	}

	/**
	 * Stores IGNORE_GLOBAL_SUB as TRUE or FALSE.
	 */
	private void saveIgnoreGlobalSub() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();
		
		fieldMap.put("IGNORE_GLOBAL_SUB", btnIgnoreGlobalSub.getSelection() ? "TRUE" : "FALSE");
	}
	
	/**
	 * Only TRUE checks the box.
	 */
	private void loadIgnoreGlobalSub() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();
		
		btnIgnoreGlobalSub.setSelection("TRUE".equals(fieldMap.get("IGNORE_GLOBAL_SUB")));
	}
	
	/**
	 * Stores ESCAPE_XML_DATA as TRUE or FALSE.
	 */
	private void saveEscapeXML() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();
		
		fieldMap.put("ESCAPE_XML_DATA", btnEscapeXML.getSelection() ? "TRUE" : "FALSE");
	}
	
	/**
	 * Loads ESCAPE_XML_DATA, but only when the escape-XML box exists and is alive, since it is
	 * built only for XML output.
	 */
	private void loadEscapeXML() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
		
		HashMap fieldMap = var.getFieldMap();
		
		
		// Returns when no live checkbox exists.
		if(btnEscapeXML == null || btnEscapeXML.isDisposed()) return;
		
		btnEscapeXML.setSelection("TRUE".equals(fieldMap.get("ESCAPE_XML_DATA")));
	}

	/**
	 * Stores the chosen interval as an internal unit under UNIT.
	 */
	private void saveDateIntervalSelection() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();

		String unit = cmbDateInterval.getText();
		// The localized text is mapped back to the unit name.
		unit = ScheduleLocalizationUtil.getIntervalUnitFromLocalizedType(unit);

		fieldMap.put("UNIT", unit);		
	}
	
	/**
	 * Shows UNIT for DATE, INTEGER and CONSTANT types, defaulting to DAY, and writes the unit back
	 * when the map does not already hold it.
	 */
	private void loadDateIntervalSelection() {
		if(lastSelectedVariableItem == null) return;

		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();
		
		String fieldType = (String)fieldMap.get("FIELDTYPE");

		// Other types get no interval, matching clearDateIntervalWhenNotAppropriate.
		if("DATE".equals(fieldType) || "INTEGER".equals(fieldType) || "CONSTANT".equals(fieldType)) {		
			// A missing UNIT defaults to DAY.
			String unit = fieldMap.get("UNIT") != null ? (String)fieldMap.get("UNIT") : "DAY";
			unit = ScheduleLocalizationUtil.getLocalizedTypeFromIntervalUnit(unit);
	
			// The combo shows the localized form.
			cmbDateInterval.setText(unit);
			
			// With no UNIT stored the comparison is against an empty string, so the default is
			// written. When the shown text equals the stored unit ignoring case, nothing is
			// written.
			if(unit != null && !unit.trim().equalsIgnoreCase((String) fieldMap.getOrDefault("UNIT", ""))) {
				unit = ScheduleLocalizationUtil.getIntervalUnitFromLocalizedType(unit);
				fieldMap.put("UNIT", unit);
			}
		}
	}
	
	/**
	 * Removes UNIT unless the type is DATE, INTEGER or CONSTANT, the only types whose panels offer
	 * an interval.
	 */
	private void clearDateIntervalWhenNotAppropriate() {
		if(lastSelectedVariableItem == null) return;
		try {

			Variable var = (Variable)lastSelectedVariableItem.getData();
					
			HashMap fieldMap = var.getFieldMap();
			
			String fieldType = (String)fieldMap.get("FIELDTYPE");
	
			// A missing FIELDTYPE also counts as inappropriate.
			if(!"DATE".equals(fieldType) && !"INTEGER".equals(fieldType) && !"CONSTANT".equals(fieldType)) {		
				if(fieldMap.getOrDefault("UNIT", null) != null) fieldMap.remove("UNIT");
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Stores the bit position as the digit text from 1 to 8.
	 */
	private void saveBitPositionSelection() {
		if(lastSelectedVariableItem == null) return;
	
		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();
		
		fieldMap.put("BIT_POSITION", cmbBitPosition.getText());
		
	}
	
	/**
	 * Shows BIT_POSITION, defaulting to 1, and writes the combo's text back so the map always
	 * holds a position.
	 */
	private void loadBitPositionSelection() {
		if(lastSelectedVariableItem == null) return;
	
		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();

		String pos = fieldMap.get("BIT_POSITION") != null ? (String)fieldMap.get("BIT_POSITION") : "1";
		
		cmbBitPosition.setText(pos);
		// Storing the combo text keeps the map equal to what is shown.
		fieldMap.put("BIT_POSITION", cmbBitPosition.getText());
	}

	
	/**
	 * Stores the bit value, 0 or 1, under VALUE.
	 */
	private void saveBitValueSelection() {
		if(lastSelectedVariableItem == null) return;
	
		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();
		
		fieldMap.put("VALUE", cmbBitValue.getText());
		
	}
	
	/**
	 * Shows VALUE, defaulting to 0, and writes the combo text back.
	 */
	private void loadBitValueSelection() {
		if(lastSelectedVariableItem == null) return;
	
		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();

		String pos = fieldMap.get("VALUE") != null ? (String)fieldMap.get("VALUE") : "0";
		
		cmbBitValue.setText(pos);
		fieldMap.put("VALUE", cmbBitValue.getText());
	}

	/**
	 * Stores INCREMENT as typed.
	 */
	private void saveIncrementBy() {
		if(lastSelectedVariableItem == null) return;
	
		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();
		
		fieldMap.put("INCREMENT", txtIncrementBy.getText());
		
	}
	
	/**
	 * Shows INCREMENT, defaulting to 1, and writes the field text back so COUNT always has an
	 * increment.
	 */
	private void loadIncrementBy() {
		if(lastSelectedVariableItem == null) return;
	
		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();

		String inc = fieldMap.get("INCREMENT") != null ? (String)fieldMap.get("INCREMENT") : "1";
		
		txtIncrementBy.setText(inc);
		fieldMap.put("INCREMENT", txtIncrementBy.getText());
	}


	
	/**
	 * Stores RESET_VALUE as typed, empty text included.
	 */
	private void saveResetValue() {
		if(lastSelectedVariableItem == null) return;
	
		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();

		fieldMap.put("RESET_VALUE", txtResetValue.getText());
		
		
	}
	
	/**
	 * Shows the reset row, its value and a checked box only when RESET_VALUE is non-empty.
	 * Otherwise the row stays hidden as built.
	 */
	private void loadResetValue() {
		if(lastSelectedVariableItem == null) return;
	
		Variable var = (Variable)lastSelectedVariableItem.getData();
				
		HashMap fieldMap = var.getFieldMap();
		
		String value = fieldMap.get("RESET_VALUE") != null ? (String)fieldMap.get("RESET_VALUE") : "";
		
		// An empty stored value keeps the fresh hidden state.
		if(value.length() > 0) {
			lblResetValue.setVisible(true);
			txtResetValue.setVisible(true);
			txtResetValue.setText(value);
			btnResetBeforeUse.setSelection(true);
		}
				
	}

    /**
     * Sets up the on-error and default-value controls for the selected variable. This would be for
     * non parameterized Functions such as Today, Yesterday, Tomorrow, etc.
     */
    private void createVariableActionNonParamFunctionComposite() {
        // The old action panel is disposed even when nothing is selected.
        Composite oldComposite = (Composite) variableActionViewForm.getContent();
        if (oldComposite != null && !oldComposite.isDisposed()) {
            oldComposite.dispose();
        }

        // If no selected item exit
        if (lastSelectedVariableItem == null) {
            return;
        }

        // Drops FIELDTYPE and the mapping keys, since these functions take no typed input.
        clearVariableAction();
        // The action panel reuses the fieldTypeComposite field; later styling and loads act on it.
        fieldTypeComposite = new Composite(variableActionViewForm, SWT.NONE);
        fieldTypeComposite.setLayout(new FormLayout());

        lblOnError = new Label(fieldTypeComposite, SWT.NONE);
        lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));
        // The same two on-error choices as the typed panels.
        cmbOnError = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
        cmbOnError.setItems(new  String[]{ LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"), LocalizedText.getLocalizedString("LEAVE_BLANK")});
        cmbOnError.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                saveOnErrorSelection();
            }
        });
        // Shows the first choice until loadOnErrorSelection applies the stored one.
        cmbOnError.select(0);

        lblDefVal = new Label(fieldTypeComposite, SWT.NONE);
        lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));
        // The default value is saved on focus loss.
        txtDefVal = new Text(fieldTypeComposite, SWT.BORDER);
        txtDefVal.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                saveDefaultValueSelection();
            }
        });

        // Disabled to match the first choice; loadOnErrorSelection enables it for LEAVE_BLANK.
        lblDefVal.setEnabled(false);
        txtDefVal.setEnabled(false);

        // fieldTypeViewForm now points at an empty view form inside this panel, so code that reads
        // its content gets null.
        fieldTypeViewForm = new ViewForm(fieldTypeComposite, SWT.NONE);

        FormData data;
        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 10);
        lblOnError.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(0, 0);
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
        data.top = new FormAttachment(lblOnError, 8);
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        data.bottom = new FormAttachment(100, 0);
        // The panel becomes the visible action content.
        variableActionViewForm.setContent(fieldTypeComposite);

        Utils.changeStyles(fieldTypeComposite);

        // Loading on-error saves it too, so KEEP_ORIGINAL_DATA removes any DEFAULT_VALUE before it
        // is loaded.
        loadOnErrorSelection();
        loadDefaultValue();
    }

    /**
     * Shows DEFAULT_VALUE when it is non-empty, making its row visible. An empty or missing value
     * leaves the row as built.
     */
    private void loadDefaultValue() {

        if(lastSelectedVariableItem == null) return;
        Variable var = (Variable) lastSelectedVariableItem.getData();
        HashMap fieldMap = var.getFieldMap();

        // A null DEFAULT_VALUE, as written by saveDefaultValueSelection for empty text, counts the
        // same as a missing key.
        String value = (fieldMap.get("DEFAULT_VALUE") != null) ? (String) fieldMap.get("DEFAULT_VALUE") : "";

        // No else branch: an empty value leaves the default field untouched.
        if (value.length() > 0) {
            if (lblDefVal != null && !lblDefVal.isDisposed()) {
                lblDefVal.setVisible(true);
            }
            if (txtDefVal != null && !txtDefVal.isDisposed()) {
                txtDefVal.setVisible(true);
                txtDefVal.setText(value);
            }
        }
    }

    /**
     * Save default value
     */
    private void saveDefaultValueSelection() {
        // Stores the default value on both the Field and the map; empty text is stored as null.
        try {

            String defaultValue = txtDefVal.getText();

            // Empty text becomes null so the Field has no default.
            if(defaultValue.equals("")){
                defaultValue = null;
            }
            if (lastSelectedVariableItem != null) {


                Variable var = (Variable) lastSelectedVariableItem.getData();

                HashMap fieldMap = var.getFieldMap();
                // The Field gets the value directly; the map gets the same value below.
                var.getField().setDefaultValue(defaultValue);
                // HashMap keeps the key with a null value, and loadDefaultValue treats that like a
                // missing key.
                fieldMap.put("DEFAULT_VALUE", defaultValue);

            }
        } catch (Throwable t) {
            // Errors, such as a disposed text field, are shown in ExceptionScreen.
            new ExceptionScreen(t);
        }
    }

    /**
     * Enables the inbound date pattern row unless the mapping already supplies a date. In that
     * case it disables the row and takes the pattern from the inbound DATE field or uses empty for
     * system dates. Panels without the row return at once.
     */
    private void enableDisableInboundPattern(Option<MappingData> newValue) {

        // If we haven't initialized pattern controls or they are disposed exit
        if (lblInboundDatePattern == null || lblInboundDatePattern.isDisposed()
                || txtInboundDatePattern == null || txtInboundDatePattern.isDisposed()
                || btnInboundDatePattern == null || btnInboundDatePattern.isDisposed()) return;

        // Reset before the loop; a None mapping leaves it false and the row enabled.
        mappedToDate = false;
        String inboundPattern = "";
        // Runs for each value in the option; a None mapping skips it.
        for (MappingData mapping : newValue) {
            // An inbound mapping's target is checked for a DATE field.
            if (mapping instanceof InboundMappingData) {
                TemplateItem source = ((InboundMappingData) mapping).getTarget();
                Field inboundField = (source != null && source instanceof Field) ? (Field) source : null;
                // The field type comparison ignores case.
                if (inboundField != null && "DATE".equalsIgnoreCase(inboundField.getFieldType())) {
                    mappedToDate = true;
                    // A field without a pattern gives an empty inbound pattern.
                    inboundPattern = (inboundField.getPattern() != null) ? inboundField.getPattern() : "";
                }
            } else if (mapping instanceof SystemMappingData) {
                // System mappings count as dates only for TODAY, YESTERDAY or TOMORROW.
                String sourceName = ((SystemMappingData) mapping).getSourceName();
                // This assignment overwrites the flag, so a later non-date system mapping would
                // clear it.
                mappedToDate = sourceName != null && ("TODAY".equalsIgnoreCase(sourceName) || "YESTERDAY".equalsIgnoreCase(sourceName) || "TOMORROW".equalsIgnoreCase(sourceName));
            } else {
                if (mapping instanceof OutboundMappingData) {
                    ((OutboundMappingData) mapping).getSourceItem();
                    ((OutboundMappingData) mapping).getSourceName();
                }
            }
        }

        // A mapped date fixes the inbound pattern, so the row is disabled.
        if (mappedToDate) {
            lblInboundDatePattern.setEnabled(false);
            txtInboundDatePattern.setEnabled(false);
            btnInboundDatePattern.setEnabled(false);
            // Clears the field and map, then the next lines set both to the source's pattern, so
            // the end result holds that pattern.
            clearPreviousInboundPatternSelection();
            txtInboundDatePattern.setText(inboundPattern);
            try {
                if (lastSelectedVariableItem != null) {
                    Variable var = (Variable) lastSelectedVariableItem.getData();
                    HashMap fieldMap = var.getFieldMap();
                    // The pattern is also stored in INBOUND_PATTERN, so the map matches what is
                    // shown.
                    fieldMap.put("INBOUND_PATTERN", inboundPattern);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // Without a date mapping the user can edit the pattern, so the stored value is loaded.
            lblInboundDatePattern.setEnabled(true);
            txtInboundDatePattern.setEnabled(true);
            btnInboundDatePattern.setEnabled(true);
            loadInboundPatternSelection();
        }
    }

    /**
     * Empties the inbound pattern field and stores an empty INBOUND_PATTERN.
     */
    private void clearPreviousInboundPatternSelection() {

        if (lastSelectedVariableItem == null) return;

        Variable var = (Variable) lastSelectedVariableItem.getData();
        HashMap fieldMap = var.getFieldMap();

        txtInboundDatePattern.setText("");
        // An empty string is stored rather than the key being removed.
        fieldMap.put("INBOUND_PATTERN", "");
    }

    /**
     * Removes an item from the Combo Box.
     */
    private void removeFromCombo(Combo cmb, String value) {
        // A null combo or text is ignored.
        if (cmb == null || value == null) {
            return;
        }
        try {
            // Combo.remove(String) throws IllegalArgumentException when the text is not listed.
            cmb.remove(value);
        } catch (IllegalArgumentException iae) {
            // A missing entry is logged at debug level and otherwise ignored.
            Log.debug(this.getClass(), "removeFromCombo() ", iae);
        }
    }


    /**
     * Checks the trimmed name typed in cmbName against the outer record item's name. Returns true
     * only for a non-empty, changed name no VariableCollection uses; otherwise the combo is reset
     * to the old name.
     */
    private boolean isUniqueItemName(){
        // trim never returns null, so the null test below always passes.
        String newName = cmbName.getText().trim();
        // The current name is read from the record tree item in OutboundController.
        String oldName = OutboundController.selectedRecordTreeItem.getText().trim();
        // A "Variable:" prefix has nine characters, so substring(9) strips it.
        if(oldName.startsWith("Variable:")){
            oldName = oldName.substring(9);
        }
        // Example: old name Totals and typed " Sums " give newName Sums, which differs, so the
        // name lookup runs.
        if(newName!=null && newName.length()!=0 && !newName.equals(oldName)){
            // A clash is any existing VariableCollection item with the same name.
            if(OutboundController.doesItemExistByName(newName, "VariableCollection")){
                MessageBox box = new MessageBox((Shell) Session.getAttribute("SHELL"), SWT.ICON_ERROR | SWT.OK);
                box.setMessage(LocalizedText.getLocalizedString("BOX_VARIABLELIST_NAMES_MUST_BE_UNIQUE_BETWEEN_TYPES"));
                box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                box.open();
                // On a clash the old name is restored and no rename happens.
                cmbName.setText(oldName);
                return false;
            }else{
                // A unique name is shown trimmed, and callers apply it.
                cmbName.setText(newName);
                return true;
            }
        }else{
            // An empty or unchanged name restores the old text, and the method returns false so
            // callers skip the rename.
            cmbName.setText(oldName);
        }
        return false;
    }

    /**
     * For the CHAR type only, shows and enables the outbound pattern row when the mapping supplies
     * a date or XML value. Otherwise it hides the row and clears PATTERN.
     */
    private void enableDisableOutboundPattern(Option<MappingData> newValue) {
        // First check the fieldType combo to make sure we have a string

        String fieldType = (cmbFieldType != null && !cmbFieldType.isDisposed()) ? cmbFieldType.getText() : "";

        // Compared with the combo text; other types leave the pattern row unchanged.
        if ("CHAR".equals(fieldType)) {
            // If we haven't initialized pattern controls or they are disposed exit
            if (lblPattern != null && !lblPattern.isDisposed()
                    && txtPattern != null && !txtPattern.isDisposed()
                    && btnPattern != null && !btnPattern.isDisposed()) {
                // Enable the pattern controls when a mapping supplies a date or XML value

                boolean inboundDate = false;
                // Runs for each value in the option; None leaves the row hidden.
                for (MappingData mapping : newValue) {
                    if (mapping instanceof InboundMappingData) {
                        TemplateItem source = ((InboundMappingData) mapping).getTarget();
                        Field inboundField = (source != null && source instanceof Field) ? (Field) source : null;
                        // A DATE inbound field or an XML field both count.
                        if (inboundField != null && ("DATE".equalsIgnoreCase(inboundField.getFieldType()) || inboundField.isXML())) {
                            inboundDate = true;
                        }
                    } else if (mapping instanceof SystemMappingData) {
                        String sourceName = ((SystemMappingData) mapping).getSourceName();
                        // This assignment overwrites the flag, as in enableDisableInboundPattern.
                        inboundDate = sourceName != null && ("TODAY".equalsIgnoreCase(sourceName) || "YESTERDAY".equalsIgnoreCase(sourceName) || "TOMORROW".equalsIgnoreCase(sourceName));
                    } else {
                        if (mapping instanceof OutboundMappingData) {
                            ((OutboundMappingData) mapping).getSourceItem();
                            ((OutboundMappingData) mapping).getSourceName();
                        }
                    }
                }
                // A date or XML source needs the pattern, so the row is shown and the stored
                // pattern loaded.
                if (inboundDate) {
                    lblPattern.setVisible(true);
                    txtPattern.setVisible(true);
                    btnPattern.setVisible(true);
                    lblPattern.setEnabled(true);
                    txtPattern.setEnabled(true);
                    btnPattern.setEnabled(true);
                    loadOutboundPatternSelection();
                } else {
                    // Other sources hide the row and clear the stored pattern.
                    lblPattern.setEnabled(false);
                    lblPattern.setVisible(false);
                    txtPattern.setVisible(false);
                    btnPattern.setVisible(false);
                    txtPattern.setEnabled(false);
                    btnPattern.setEnabled(false);
                    // Clears PATTERN, so a hidden row keeps no old pattern.
                    clearPreviousOutboundPatternSelection();
                }

            }
        }
    }

    /**
     * Empties the outbound pattern field and stores an empty PATTERN.
     */
    private void clearPreviousOutboundPatternSelection() {

        if (lastSelectedVariableItem == null) return;

        Variable var = (Variable) lastSelectedVariableItem.getData();
        HashMap fieldMap = var.getFieldMap();

        txtPattern.setText("");
        // An empty string is stored rather than the key being removed, matching
        // saveOutboundPatternSelection for empty text.
        fieldMap.put("PATTERN", "");

    }
}
