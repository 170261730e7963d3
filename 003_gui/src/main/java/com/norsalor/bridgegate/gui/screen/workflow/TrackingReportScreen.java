/*
 * Edits one tracking-report workflow item in an SWT tab folder that sits beside a help pane. On
 * the properties tab the user picks a tracking report and an Insert or Update statement type.
 * populateTrackingReportList turns that choice into the field table and the item's field list,
 * carrying settings over by field name. The selected row becomes lastSelectedTrackingReportField,
 * the shared state that every save and load method reads. createTrackingReportFieldComposite then
 * shows a panel for that field's type. The panel's widgets write each change straight into the
 * field's template attribute map and its Field setters, and its load methods read that map back.
 */
package com.norsalor.bridgegate.gui.screen.workflow;
import com.norsalor.bridgegate.VariableList;
import com.norsalor.bridgegate.db.TrackingReport;
import com.norsalor.bridgegate.db.TrackingReportField;
import com.norsalor.bridgegate.gui.comp.CustomCombo1;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.TrackingReportItem;
import com.norsalor.bridgegate.workflow.VariableItem;
import com.norsalor.bridgegate.workflow.WorkflowItem;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import java.util.ArrayList;
import java.util.List;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import com.norsalor.bridgegate.TrackingReportFieldList;
import com.norsalor.bridgegate.fieldtypes.FieldType;
import com.norsalor.bridgegate.gui.comp.CustomText1;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundController;
import java.util.HashMap;
import java.util.Iterator;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import com.norsalor.bridgegate.gui.comp.AdvancedPropertiesDialog;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard1;
import com.norsalor.bridgegate.gui.screen.wizards.WFSessionVarWizard3;
import com.norsalor.bridgegate.gui.comp.DatePatternBuilderDialog;
import com.norsalor.bridgegate.gui.comp.TimeZoneBuilderDialog;
import com.norsalor.bridgegate.scheduler.ScheduleLocalizationUtil;
import com.norsalor.bridgegate.gui.comp.NumberPatternBuilderDialog;
import org.eclipse.swt.widgets.Control;
import com.norsalor.bridgegate.fieldtypes.Constant;
import com.norsalor.bridgegate.gui.comp.ConstantValueDialog;
import org.eclipse.swt.widgets.MessageBox;
import com.norsalor.bridgegate.workflow.Translate;

/**
 * Most widget fields point at the widgets of whichever detail panel was built last. Building a
 * panel disposes the old composite first. So a widget field that the current panel does not create
 * still refers to a disposed widget from an earlier panel, or is null, and the load methods that
 * guard on isDisposed depend on this.
 */
public class TrackingReportScreen extends WorkflowScreenBase {

	/**
	 * Application shell read from the session under SHELL. Its display supplies the gray and black
	 * system colors used to repaint the workflow tree label when the item is disabled or enabled.
	 */
	Shell shell;

	/**
	 * The workflow item being edited. Every handler writes its change into this object as soon as
	 * the widget fires, so nothing is kept in the widgets alone. Field-level settings reach it
	 * through the TrackingReportField objects in its field list.
	 */
	TrackingReportItem workflowTrackingReportItem;

	public Text txtName;

	//Data
	private TreeItem selectedTreeItem;

	private TreeItem lastSelectedTrackingReportItem;

	/**
	 * Holds Insert at index 0 and Update at index 1. The selection code picks by these indexes, so
	 * reordering the items changes which statement type a saved item shows.
	 */
	private Combo cmbStatementType;

	/**
	 * Lists the tracking-report names from the session. It is editable rather than read-only. Both
	 * a selection and a focus loss rerun populateTrackingReportList.
	 */
	private Combo cmbTrackingReport;

	/**
	 * Field table. Column 0 holds the field name, which is matched case-insensitively to find its
	 * TrackingReportField. Column 1 shows Y or N for key fields under Update and stays blank under
	 * Insert.
	 */
	public Table table;

	public TableColumn column1;

	public TableColumn column2;

	/**
	 * Report matched by name in populateTrackingReportList. The row-selection listener iterates
	 * its fields, so it must be set before a row is clicked. A report name that matches nothing
	 * leaves the previous value in place.
	 */
	private TrackingReport selectedTrackingReport = null;

	/**
	 * The field whose template attributes the panel edits. Several handlers read it without a null
	 * check, so it must be set before they run.
	 * This stays null until a tracking report field is selected. Handlers that open dialogs check
	 * it first, because their buttons are usable before any selection.
	 */
	private TrackingReportField lastSelectedTrackingReportField;

	/**
	 * Statement type applied only when the item has no fields yet. The constructor always sets it
	 * to INSERT or UPDATE before the properties tab is built.
	 */
	private String defaultStatementType;

	/**
	 * Created only so that the constructor can read the variable list into variableList.
	 */
	VariableItem workflowVariable;

	VariableList variableList;

	Tree variableTree;

	TreeItem lastSelectedInboundItem;

	WorkflowItem selectedWfItem;

	boolean isVariableCollection = false;

	/**
	 * Parent of the properties and description tabs. resizeScrollBars lays it out again before
	 * measuring the content, so that measurements reflect current widget sizes.
	 */
	TabFolder tabFolder;

	TabItem propertiesTab;

	TabItem descriptionTab;

	// Label for combo box
	Label lblVariableAction;
	Label lblConvertCase;
	Label lblPattern;
	Label lblTimeZone;
	//Field Type GUI Widgets
	Label lblConstantValue;
	Label lblPadDir;
	Label lblFillChar;
	Label lblLength;
	Label lblConstantRepeat;
	Label lblOnError;
	Label lblPrecision;
	Label lblFieldType;
	Label lblIncrementBy;
	Label lblResetValue;
	Label lblDateInterval;
	Label lblBitPosition;
	Label lblBitValue;
	Label lblIndex;
	Label lblDesc;
	Label lblDefVal;
	// This displays workflow item id
	Label lblWfItemId;

	public Text txtInitialValue;

	public Text txtPattern;

	public Text txtTimeZone;

	public Text txtLength;

	public Text txtConstantRepeat;

	public Text txtPrecision;

	public Text txtIncrementBy;

	public Text txtResetValue;

	public Text txtDefVal;

	public Button btnSessionMapName;

	public Button btnAddToWorkflowApplyPropsFirst;

	public Button btnPattern;

	public Button btnTimeZone;

	public Button btnQuoteData;

	public Button btnTrimData;

	public Button btnAdvancedProperties;

	public Button btnGlobal;

	public Button btnResetBeforeUse;
	public Button btnConstantValue;
	public Button btnReportTruncation;

	public Button btnIsSigned;

	public Button btnUseRoundingForFloats;

	public Button btnSessionWizard;

	public Button btnDisableWorkflowItem;

	public Button btnLogNoWfItemDetails;

	public Button btnIgnoreGlobalSub;

	public Button btnEscapeXML;

	public Button btnPerformInsertIfUpdtFailed;

	public Button btnIgnoreIfAck;

	public Combo cmbName;

	// Combo box used for variable actions
	public Combo cmbVariableAction;

	public Combo cmbFieldType;

	public Combo cmbConvertCase;

	public Combo cmbPadDir;

	public Combo cmbFillChar;

	public Combo cmbOnError;

	public Combo cmbDateInterval;

	public Combo cmbBitPosition;

	public Combo cmbBitValue;

	public Combo cmbIndex;

	/**
	 * Editable combo of localized constant types on the CONSTANT panel. Its text is converted back
	 * to the stored constant type on save, and that converted value's length drives the computed
	 * LENGTH.
	 */
	public CustomCombo1 cmbConstantValue;

	String lastSelectedFieldType = "ALPHA";

	//State
	boolean precedingActionUsesDate = false;
	boolean precedingActionUsesNumerics = false;
	boolean precedingActionUsesConcat = false;
	boolean precedingActionUsesBitFlag = false;

	/**
	 * Scrolling wrapper of the properties tab. Its minimum size is recomputed from centerComposite
	 * on every resize, so the scrollbars follow the content height.
	 */
	ScrolledComposite scroller;

	// Rectangular form that will be populated when an action from a combo box is selected.
	ViewForm variableActionViewForm;		

	/**
	 * Inner holder for the type-specific panel. Each createFieldType method disposes the current
	 * content before installing its own composite here, so only one panel exists at a time.
	 */
	ViewForm fieldTypeViewForm;
	
	/**
	 * FormLayout root of the properties tab. Every top-level widget attaches to it, and
	 * resizeTable derives the table and column widths from its client area.
	 */
	Composite centerComposite;

	Composite fieldTypeComposite;	
	
	/********************************************************
	 * Constructor. DESC : Establish a Class instance. PARMS : Passed
	 * SashForm, Tracking Report WorkflowItem
	 ********************************************************/
	public TrackingReportScreen(SashForm centerSash, TrackingReportItem wfItem) {

		System.out.println("<TrackingReportScreen> loading...");
		// Cast without a check. The session must already hold the shell under SHELL before this
		// screen is built.
		shell = (Shell) Session.getAttribute("SHELL");

		// Stored before any tab is built, because showTrackingReportProperties reads the item's
		// name, flags, report name and statement type while it creates the widgets.
		workflowTrackingReportItem = wfItem;

		workflowVariable = new VariableItem();

		// Get the entire variable list.
		variableList = workflowVariable.getVariableList();
		// Reset to false for this screen. The flag is not read again here.
		isVariableCollection = false;

		// Assign the TreeItem currently selected in the workflow tree.
		selectedTreeItem = DataProvider.getSelectedTreeItem();

		// Both template strings are empty, so no EDI test matches. The first test needs inTemplate
		// to be EDI_997, the second needs inTemplate EDI, and the third needs outTemplate EDI. The
		// chain therefore ends in the final branch, and defaultStatementType becomes INSERT.
		try {
			String inTemplate = "";
			String outTemplate = "";

			if ("EDI_997".equalsIgnoreCase(inTemplate)) {
				defaultStatementType = "UPDATE";
			}
			else if (("EDI".equalsIgnoreCase(inTemplate)) && 
					("EDI_997".equalsIgnoreCase(outTemplate)) )
			{
				defaultStatementType = "INSERT";
			} else if (!"EDI_997".equalsIgnoreCase(inTemplate)
					&& "EDI".equalsIgnoreCase(outTemplate)) {
				defaultStatementType = "INSERT";
			} else {
				defaultStatementType = "INSERT";
			}
		} catch (Exception ex) {
			// A failure is only printed, which would leave defaultStatementType null. A null type
			// selects Insert later, because equalsIgnoreCase against a null argument returns
			// false.
			ex.printStackTrace();
		}

		// Create the Tab Items as items in the TabFolder.
		createTabProperties(centerSash);

		// Create Help Screen and display it (if needed)
		String registryKey = "/bridgegate/client/4.0/workflow/TrackingReportScreen";

		// Adds the help pane as the sash's second child, after the tab folder, which is why the
		// weights array below lists the folder first and the help pane second.
		Utils.createHelpScreen(centerSash,
				"/Workbench/screens/workflow/trackingreport.html", registryKey, true);

		// Get any stored position for the Help Screen and
		// resize the centerSash accordingly.
		int helpPosition = Utils.getHelpScreenPosition(registryKey, "35");

		// Weights are percentages of the sash. A stored help position of 35 gives the tab folder
		// 65 and the help pane 35. The stored value is read with 35 as its default.
		centerSash.setWeights(new int[] { 100 - helpPosition, helpPosition });
		// Restyles the sash and its children after both panes exist, so the help pane picks up the
		// same styling as the tabs.
		Utils.changeStyles(centerSash);
	}

	/**
	 * Builds the tab folder with the properties tab first, filled by showTrackingReportProperties,
	 * and then the description tab. Order matters: the properties tab calls
	 * populateTrackingReportList, which rebuilds the field list before the description tab reads
	 * the item.
	 */
	private void createTabProperties(SashForm sashForm) {

		tabFolder = new TabFolder(sashForm, SWT.TOP);

		propertiesTab = new TabItem(tabFolder, SWT.NONE);
		propertiesTab.setText(LocalizedText
				.getLocalizedString("LBL_TRACKING_REPORT_PROP"));
		// The properties tab always shows the plain viewer icon; only the description tab switches
		// icons depending on whether comments exist.
		propertiesTab.setImage(ImageManager.imgViewerIcon24x16);

		showTrackingReportProperties();

		descriptionTab = new TabItem(tabFolder, SWT.TOP);
		descriptionTab.setText(LocalizedText
				.getLocalizedString("TBL_DESCRIPTION"));

		// The description icon is shown only when WorkflowController's selected item has non-empty
		// comments. A null item, null comments or empty comments all get the plain icon.
		if (WorkflowController.selectedWorkflowItem != null
				&& WorkflowController.selectedWorkflowItem.getComments() != null
				&& !WorkflowController.selectedWorkflowItem.getComments()
						.isEmpty()) {
			descriptionTab.setImage(ImageManager.imgViewerIconWithDescr16);

		} else {
			descriptionTab.setImage(ImageManager.imgViewerIcon24x16);
		}

		// Built after the description tab item exists, because the description builder installs
		// its scroller as that tab's control.
		createTrackingReportDescription();
	}

	/**
	 * Builds the whole properties tab in one pass: name and flags, the report and statement-type
	 * combos, the two Update-only checkboxes, the field table and an empty holder for the field
	 * detail panel. It then calls populateTrackingReportList, which needs both combos to have a
	 * selection already.
	 */
	private void showTrackingReportProperties(){
		scroller = new ScrolledComposite(tabFolder, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		centerComposite = new Composite(scroller, SWT.NONE);
		centerComposite.setLayout(new FormLayout());
		scroller.setContent(centerComposite);
		scroller.setExpandHorizontal(true);
		scroller.setExpandVertical(true);
		// Starts with a fixed minimum of 395 by 985 pixels. resizeScrollBars replaces it with the
		// measured content size on the first resize and at the end of this method.
		scroller.setMinWidth(395);
		scroller.setMinHeight(985);

		scroller.getVerticalBar().setPageIncrement(200); // How by much to scroll when you click in empty vertical space
		// Any resize of the scroller remeasures the content, so the scrollbars stay right after
		// the window or the sash is dragged.
		scroller.addControlListener(new ControlAdapter() { // Listen for resize of components
			public void controlResized(ControlEvent e){resizeScrollBars();}
		});
		
		Label lblName = new Label(centerComposite, SWT.NONE);
		lblName.setText(LocalizedText.getLocalizedString("LBL_TRACKING_REPORT_NAME"));
		txtName = new Text(centerComposite, SWT.BORDER);
		// A null or empty stored name becomes the localized UNNAMED text. It is written back to
		// the item and to the tree label, so the tree never shows an empty node for this item.
		String name = workflowTrackingReportItem.getName() != null ? workflowTrackingReportItem.getName() : "";
		if(name.equals("")) {
			name = LocalizedText.getLocalizedString("UNNAMED");
			workflowTrackingReportItem.setName(name);
			this.selectedTreeItem.setText(workflowTrackingReportItem.toString().trim());
						
		}
		txtName.setText(name);
		// On focus loss a cleared box is refilled with UNNAMED before saving. The tree label is
		// refreshed from the item's toString, trimmed, so label and item stay in step.
		txtName.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent event) {
				try {
					String name = txtName.getText();
					if(name.equals("")) {
						name = LocalizedText.getLocalizedString("UNNAMED");
						txtName.setText(name);
					}
					workflowTrackingReportItem.setName(name);
					selectedTreeItem.setText(workflowTrackingReportItem.toString().trim());
					
				} catch (Throwable t) {new ExceptionScreen(t);}
			}
		});

	
		lblWfItemId = new Label(centerComposite, SWT.NONE);
		// The id is appended to the localized label text. A null item yields the label alone, but
		// the item is dereferenced elsewhere, so it is expected to be non-null.
		lblWfItemId.setText(LocalizedText.getLocalizedString("LBL_WFITEMID") + (workflowTrackingReportItem != null ?	workflowTrackingReportItem.getId() : ""));
		
		btnDisableWorkflowItem = new Button(centerComposite, SWT.CHECK); 
		btnDisableWorkflowItem.setText(LocalizedText.getLocalizedString("LBL_DISABLE_WFITEM"));
		// The checkbox shows the inverse of isEnabled: checked means the item is disabled, and the
		// handler writes the negated selection back.
		btnDisableWorkflowItem.setSelection(!workflowTrackingReportItem.isEnabled());
		btnDisableWorkflowItem.addListener(SWT.Selection, new Listener () {
			public void handleEvent (Event e) {
				try {
					workflowTrackingReportItem.setEnabled(!btnDisableWorkflowItem.getSelection());
					btnDisableWorkflowItem();			
				} catch (Throwable t) {new ExceptionScreen(t);}
			}
			// Repaints the selected tree node. A disabled item gets gray text only; a re-enabled
			// item gets black text and reloads its 24x16 icon from the image map.
			private void btnDisableWorkflowItem() {
				if (btnDisableWorkflowItem.getSelection()){ // If the button is checked
					WorkflowController.selectedWorkflowItemTreeItem.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_GRAY)); // Shade out only the text of the workflow item (making item text gray)
				} else { // If the button is not checked
					WorkflowController.selectedWorkflowItemTreeItem.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_BLACK));
					WorkflowController.selectedWorkflowItemTreeItem.setImage(ImageManager.imageMap.get(workflowTrackingReportItem.getImagePath24x16()));
				}
			}
		});
		
		btnLogNoWfItemDetails = new Button(centerComposite, SWT.CHECK); 
		btnLogNoWfItemDetails.setText(LocalizedText.getLocalizedString("LBL_LOG_NO_WFITEM_DETAILS"));
		// Inverted like the disable box: checked means item details are not logged, so the handler
		// stores the negated selection.
		btnLogNoWfItemDetails.setSelection(!workflowTrackingReportItem.isLogWfItemDetails());
		btnLogNoWfItemDetails.addListener(SWT.Selection, new Listener () {
			public void handleEvent (Event e) {
				try {
					workflowTrackingReportItem.setLogWfItemDetails(!btnLogNoWfItemDetails.getSelection());
				} catch (Throwable t) {new ExceptionScreen(t);}
			}
		});
		btnLogNoWfItemDetails.setEnabled(WorkflowController.enableDisableLogNoWfItemDetails()); // disable checkbox if this property is not supported
		
		/*** TRACKING REPORT COMBO ***/
		Label lblTtrackingReport = new Label(centerComposite, SWT.NONE);
		lblTtrackingReport.setText(LocalizedText.getLocalizedString("LBL_TRACKING_REPORT"));
		this.cmbTrackingReport = new Combo(centerComposite, SWT.BORDER);
		// Refreshes the session's tracking-report list before reading it, so the combo offers the
		// current reports. The attribute is cast through a raw List to a TrackingReport list
		// without a type check.
		Session.refreshTrackingReports();
		ArrayList<String> tempTrackingReportList = new ArrayList<String>();
		for(TrackingReport tr : (List<TrackingReport>) (List) Session.getAttribute("TRACKING_REPORT")) {
			tempTrackingReportList.add(tr.getName());
		}
		this.cmbTrackingReport.setItems(tempTrackingReportList.toArray(new String[0]));

		// Selecting a report reruns populateTrackingReportList through
		// saveTrackingReportSelection, which rebuilds the table and replaces the item's field
		// list.
		this.cmbTrackingReport.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				saveTrackingReportSelection();
			}
		});
		
		// Leaving the combo also repopulates. This covers a name typed into the editable box,
		// although the typed text must match an item for getSelectionIndex to return a usable
		// index.
		this.cmbTrackingReport.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent event) {
				saveTrackingReportSelection();
			}
		});
		
		// Set selected item:
		// If no item is selected, then select the top item in a combo box:
		String reportName = workflowTrackingReportItem.getReportName();
		if(reportName != null && !reportName.isEmpty()){ // If the item was previously selected (as in, this is editing a pre-existing tracking report item)
			for(int i = 0; i < cmbTrackingReport.getItems().length; i++){
				String s = cmbTrackingReport.getItem(i);
				// The comparison ignores case, so a stored name such as ORDERS selects an item
				// shown as Orders. The first match wins.
				if(s.equalsIgnoreCase(reportName)){ // If the newly created combo box item matches the previously selected item:
					cmbTrackingReport.select(i); // then select the item for the user
					break; // You can break the loop
				}
			}
		} else { // If the item was not previously selected
			// With no stored name, the first report is chosen. If the list is empty, select(0)
			// selects nothing, and populateTrackingReportList then fails to read a selection and
			// returns from its catch block.
			cmbTrackingReport.select(0);
		}
		
		
		Label lblStatementType = new Label(centerComposite, SWT.NONE);
		lblStatementType.setText(LocalizedText.getLocalizedString("LBL_STATEMENT_TYPE"));
		this.cmbStatementType = new Combo(centerComposite, SWT.BORDER);
		this.cmbStatementType.setItems(new String[]{"Insert", "Update"}); //TODO -- don't hard code statement types
		
		// Switching between Insert and Update rebuilds the table. Which fields are listed, the key
		// column and the two Update-only checkboxes all depend on the statement type.
		this.cmbStatementType.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				saveTrackingReportSelection();
			}
		});
		
		this.cmbStatementType.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent event) {				
				saveTrackingReportSelection();
			}
		});
		// If the item has no fields yet, use the default statement type:
		if(workflowTrackingReportItem.getTrackingReportFieldList().isEmpty()){
			// A new item with no fields takes defaultStatementType. The length test guards index
			// 1, so a list shorter than two items falls back to Insert.
			if("UPDATE".equalsIgnoreCase(defaultStatementType) && (cmbStatementType.getItems()!=null && cmbStatementType.getItems().length>1)){
				cmbStatementType.select(1); // Select statement type 2 -- which happens to be "Update"
			}
			else{
				cmbStatementType.select(0); // Select statement type 1 -- which happens to be "Insert"
			}
		}else{// Otherwise use the item's own statement type:
			// An item that already has fields keeps its stored type. Only a stored UPDATE, in any
			// case, selects index 1; anything else, including null, selects Insert.
			String currentStatementType = workflowTrackingReportItem.getStatementType();
			if("UPDATE".equalsIgnoreCase(currentStatementType) && (cmbStatementType.getItems()!=null && cmbStatementType.getItems().length>1)){
				cmbStatementType.select(1); // Select statement type 2 -- which happens to be "Update"
			}else{
				cmbStatementType.select(0); // Select statement type 1 -- which happens to be "Insert"
			}
		}
		
		
		// Choose this option to insert if the update statement fails
		btnPerformInsertIfUpdtFailed = new Button(centerComposite, SWT.CHECK); 
		btnPerformInsertIfUpdtFailed.setText(LocalizedText.getLocalizedString("BTN_INSERT_IF_UPDATE_FAILS"));
		btnPerformInsertIfUpdtFailed.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					if (workflowTrackingReportItem != null) {
						// The flag is stored as the string TRUE or FALSE. It is written only when
						// the item exists, which it always does once the screen is built.
						workflowTrackingReportItem.setOnStatementErrorInsertUpdate((btnPerformInsertIfUpdtFailed.getSelection() ? "TRUE" : "FALSE"));
					}
				} catch (Throwable t) {new ExceptionScreen(t);}
			}
		});
		
		// Ignore the update if the record was already acknowledged (stored as the item's unique flag)
		btnIgnoreIfAck = new Button(centerComposite, SWT.CHECK); 
		btnIgnoreIfAck.setText(LocalizedText.getLocalizedString("BTN_IGNORE_UPDATE_IF_ALREADY_ACK"));
		btnIgnoreIfAck.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					if (workflowTrackingReportItem != null) {
						// Stored through setUnique as the string TRUE or FALSE, so the item's
						// unique flag carries the acknowledged-record setting.
						workflowTrackingReportItem.setUnique((btnIgnoreIfAck.getSelection() ? "TRUE" : "FALSE"));
					}
				} catch (Throwable t) {new ExceptionScreen(t);}
			}
		});
		// Restores both flags from the item. The literal defaults, checked for insert-on-failure
		// and unchecked for ignore-if-acknowledged, apply only when no item exists.
		btnPerformInsertIfUpdtFailed.setSelection(workflowTrackingReportItem != null ? workflowTrackingReportItem.isStatementInsertUpdateOnError() : true);	
		btnIgnoreIfAck.setSelection(workflowTrackingReportItem != null ? workflowTrackingReportItem.isUnique() : false);
		
		// Both checkboxes start hidden. populateTrackingReportList shows them only while the
		// statement type is Update and hides them again for Insert.
		btnPerformInsertIfUpdtFailed.setVisible(false);	
		btnIgnoreIfAck.setVisible(false);	
		
		
		
		/*** LINE ***/
		Label lblSeparator = new Label(centerComposite, SWT.NONE);
		lblSeparator.setImage(ImageManager.imgLine);
	
		Label lblTrackingReportActions = new Label(centerComposite, SWT.NONE);
		lblTrackingReportActions.setText(LocalizedText.getLocalizedString("LBL_TRACKING_REPORT_FIELDS"));
		
		
		
		/*** TABLE ***/
		
		this.table = new Table(centerComposite, SWT.BORDER | SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
		// With SINGLE selection, at most one field is edited at a time, which matches the single
		// lastSelectedTrackingReportField this screen tracks.
		table.setLinesVisible (false);
		table.setHeaderVisible(true);

		// Home, End, Page Up and Page Down are ignored inside the table
		table.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				try {
					if (event.keyCode == SWT.HOME || event.keyCode == SWT.END || event.keyCode == SWT.PAGE_UP || event.keyCode == SWT.PAGE_DOWN){
						// Setting doit to false cancels the key before the table handles it, so
						// these four keys never move the selection and never fire the selection
						// listener.
						event.doit = false;
					} 
				} catch (Throwable t) {new ExceptionScreen(t);}
			}
		});
		
		// Finds the clicked row's field by case-insensitive name in the selected report's field
		// list. Those are the same objects populateTrackingReportList placed in the item's list.
		// The detail panel is then rebuilt for that field.
		table.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				try{
					int index = table.getSelectionIndex();
					// With no selection the first row is used. On an empty table, getItem(0)
					// throws, the catch prints the error, and the old field stays selected.
					if(index == -1)
						index = 0;
					TableItem item = table.getItem(index);
					String selectedTrackingReportFieldName = item.getText();
					for(TrackingReportField trf : selectedTrackingReport.getFields()){
						if(trf.getFieldName().equalsIgnoreCase(selectedTrackingReportFieldName)){
							lastSelectedTrackingReportField = trf;
							// If there is no field defined for this tracking report field, then create a new Field object (which will be empty)
							if(trf != null && trf.getField() == null) {
								// An empty Field is attached when none exists, so every save and
								// load method can read a template attribute map without a null
								// check.
								trf.setField(new Field());
							}
							break;
						}
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
				// Runs after the catch as well, so the panel is rebuilt even when the lookup
				// failed. It then shows whichever field was selected before.
				createTrackingReportFieldComposite();
				
			}
		});
		
		this.column1 = new TableColumn (table, SWT.NONE);
		column1.setText(LocalizedText.getLocalizedString("LBL_FIELD_NAME"));
		column1.setResizable(false); // Disable being able to manually resize the field
		
		this.column2 = new TableColumn (table, SWT.NONE);
		column2.setText(LocalizedText.getLocalizedString("LBL_IS_KEY")); //TODO -- this should be dynamic when changing between insert and update
		column2.setResizable(false); // Disable being able to manually resize the field

		centerComposite.addControlListener(new ControlAdapter() { // Resize
			public void controlResized(ControlEvent e) {
				// Recomputes the column widths whenever the composite is resized, because the
				// columns are fixed-width and cannot be dragged by the user.
				resizeTable(column1, column2);
				
			}
		});
		
		
		
		// Two-column form: labels sit 10 pixels from the left, inputs span from 195 pixels to 10
		// from the right, and each row attaches 8 to 10 pixels below the label above it.
		FormData data = new FormData();
					data.top = new FormAttachment(0, 10);
					data.left = new FormAttachment(0, 10);
					lblName.setLayoutData(data);
		data = new FormData();
					data.top = new FormAttachment(0, 10);
					data.left = new FormAttachment(0, 195);
					// The name box stops 80 pixels short of the right edge, which leaves room for
					// the item-id label attached just after it.
					data.right = new FormAttachment(100, -80);
					txtName.setLayoutData(data);
		data = new FormData();
					data.top = new FormAttachment(0, 10);
					data.left = new FormAttachment(txtName, 10);
					lblWfItemId.setLayoutData(data);
		data = new FormData();
					data.top = new FormAttachment(lblName, 8);
					data.left = new FormAttachment(0, 215);
					// Both checkboxes start at 215 pixels, slightly right of the 195-pixel input
					// column, and stack under the name row.
					btnLogNoWfItemDetails.setLayoutData(data);
		data = new FormData();
					data.top= new FormAttachment(btnLogNoWfItemDetails, 4);
					data.left = new FormAttachment(0, 215);
					btnDisableWorkflowItem.setLayoutData(data);
					
		data = new FormData();
					data.top = new FormAttachment(btnDisableWorkflowItem, 8);
					data.left = new FormAttachment(0, 10);
					lblTtrackingReport.setLayoutData(data);
		data = new FormData();
					data.top = new FormAttachment(btnDisableWorkflowItem, 8);
					data.left = new FormAttachment(0, 195);
					data.right = new FormAttachment(100, -10);
					cmbTrackingReport.setLayoutData(data);
		data = new FormData();
					data.top = new FormAttachment(lblTtrackingReport, 10);
					data.left = new FormAttachment(0, 10);
					lblStatementType.setLayoutData(data);
		data = new FormData();
					data.top = new FormAttachment(lblTtrackingReport, 10);
					data.left = new FormAttachment(0, 195);
					data.right = new FormAttachment(100, -10);
					cmbStatementType.setLayoutData(data);	
		data = new FormData();
					data.top = new FormAttachment(lblStatementType, 10);
					data.left = new FormAttachment(0, 195);
					data.right = new FormAttachment(100, -10);
					btnPerformInsertIfUpdtFailed.setLayoutData(data);
		data = new FormData();
					data.top = new FormAttachment(btnPerformInsertIfUpdtFailed, 3);
					data.left = new FormAttachment(0, 195);
					data.right = new FormAttachment(100, -10);
					btnIgnoreIfAck.setLayoutData(data);
		data = new FormData();
					data.top = new FormAttachment(btnIgnoreIfAck, 6);
					data.left = new FormAttachment(0, 0);
					data.right = new FormAttachment(100, 0);
					lblSeparator.setLayoutData(data);
		data = new FormData();
					data.top = new FormAttachment(lblSeparator, 8);
					data.left = new FormAttachment(0, 10);
					lblTrackingReportActions.setLayoutData(data);
		data = new FormData();
					data.top = new FormAttachment(lblSeparator, 8);
					data.left = new FormAttachment(0, 195);
					data.right = new FormAttachment(100, -10);
					// Fixed height of 175 pixels. Rows beyond that scroll inside the table rather
					// than growing the form.
					data.height = 175;
					table.setLayoutData(data);

		
		/*** VARIABLE ACTION LABEL ***/
		lblVariableAction = new Label(centerComposite, SWT.NONE);
		lblVariableAction.setText("");
		lblVariableAction.setVisible(false); // disable for now
		
		
		/*** DRAW VARIABLE TRACKING REPORT ACTIONS COMBO ***/
		cmbVariableAction = new Combo(centerComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbVariableAction.setVisible(false);  // Disable the option to chose variable actions for now
		
		variableActionViewForm = new ViewForm(centerComposite, SWT.NONE);
		// An empty placeholder is installed so that the first dispose-and-replace in
		// createTrackingReportFieldComposite finds content to remove.
		variableActionViewForm.setContent(new Composite(variableActionViewForm, SWT.NONE));


		
		data = new FormData();
					// Top
					data.top = new FormAttachment(table, 1);
					
					// Left
					data.left = new FormAttachment(0, 10);
					
					// Height
					data.height = 1; // TODO -- this needs to be updated to autoresize based on what is selected
									
					// Both hidden widgets are 1 pixel high, so the detail holder below starts
					// almost directly under the table.
					lblVariableAction.setLayoutData(data);

		
		data = new FormData();
					// Top
					data.top = new FormAttachment(table, 1);
					
					// Left
					data.left = new FormAttachment(0, 195);
					
					// Right
					data.right = new FormAttachment(100, -10);
					
					// Height
					data.height = 1; // TODO -- this needs to be updated to autoresize based on what is selected
									
					cmbVariableAction.setLayoutData(data);
		
		data = new FormData();
					// Top
					data.top = new FormAttachment(lblVariableAction, 8);
					
					// Left
					data.left = new FormAttachment(0, 0);
					
					// Right
					data.right = new FormAttachment(100, 0);
					
					// Bottom
					data.bottom = new FormAttachment(100, 0);
									
					// The detail holder stretches to the bottom and to both sides, so type panels
					// use the full width below the table.
					variableActionViewForm.setLayoutData(data);

	
		
		// Populate list with items:
		populateTrackingReportList();
		// Installs the scroller as the tab's control only after all widgets exist. Until then the
		// tab has no content.
		propertiesTab.setControl(scroller);
		centerComposite.layout(true); // When displaying new composite from a tab, pack the widgets in the composite so they take all the space of the parent composite
		
		// Applies the shared styles after populateTrackingReportList, so the first field panel
		// built during population is styled along with everything else.
		Utils.changeStyles(centerComposite);
		
		// Sizes the columns and the scroll minimum once now, because the resize listeners only run
		// on later size changes.
		resizeTable(column1, column2);
		resizeScrollBars();
	} // showTrackingReportProperties

  /**
   * Splits the table width between the two columns. Example: a client area 800 wide with a 1-pixel
   * border gives 798, less the vertical bar's width if one is needed. Minus 225 that leaves 573.
   * Column 1 gets 573 / 5 * 4 = 456, since integer division first gives 114, and column 2 gets the
   * remaining 117.
   */
  private void resizeTable(final TableColumn column1, final TableColumn column2) {
    Rectangle area = centerComposite.getClientArea();
    Point preferredSize = table.computeSize(SWT.DEFAULT, SWT.DEFAULT);
    int width = area.width - 2 * table.getBorderWidth();
    // Predicts a vertical scrollbar by comparing the table's preferred height with the visible
    // height plus the header, and leaves the bar's width out of the columns.
    if (preferredSize.y > area.height + table.getHeaderHeight()) {
      // Subtract the scrollbar width from the total column width
      // if a vertical scrollbar will be required
      Point vBarSize = table.getVerticalBar().getSize();
      width -= vBarSize.x;
    }

    width = width - 225;
    String selectedStatementType = cmbStatementType.getText();
    Point oldSize = table.getSize();
    // When the table is currently wider than the area, the columns shrink before the table does;
    // otherwise the table is resized first. The width arithmetic is the same on both paths and for
    // both statement types.
    if (oldSize.x > area.width) {
      if (selectedStatementType.equalsIgnoreCase("INSERT")) {
        column1.setWidth(width / 5 * 4);
        column2.setWidth(width - column1.getWidth());
      } else {
        column1.setWidth(width / 5 * 4);
        column2.setWidth(width - column1.getWidth());
      }

      // The table is set 195 pixels narrower than the composite, matching its left offset in the
      // form layout.
      table.setSize(area.width - 195, area.height);
    } else {

      table.setSize(area.width - 195, area.height);
      if (selectedStatementType.equalsIgnoreCase("INSERT")) {
        column1.setWidth(width / 5 * 4);
        column2.setWidth(width - column1.getWidth());
      } else {
        column1.setWidth(width / 5 * 4);
        column2.setWidth(width - column1.getWidth());
      }
    }
  }

  /**
   * Resizes the scrollbars when the screen is resized.
   */
  @Override
  public void resizeScrollBars() {

    try {
      // Returns without change if the scroller, tab folder or content composite is null or
      // disposed. Any exception is swallowed, as the call only adjusts scrolling.
      if (scroller != null && !scroller.isDisposed() && tabFolder != null && !tabFolder.isDisposed() && centerComposite != null && !centerComposite.isDisposed()) {
        Rectangle r = scroller.getClientArea();
        tabFolder.layout(true);
        // Measures the content at the current visible width with unbounded height, so a vertical
        // scrollbar appears only when the rows are taller than the view.
        Point newSize = centerComposite.computeSize(r.width, SWT.DEFAULT, true);
        scroller.setMinSize(newSize);
      }

    } catch (Exception ex) {
      // Do nothing. This is just to resize scrollbars when screen is resized
    }
  }

  /**
   * Creates the description tab.
   */
  protected void createTrackingReportDescription() {

    // The description tab gets its own scroller with a small minimum of 300 by 50. It does not
    // share the properties scroller or its resize listener.
    ScrolledComposite scroller2 = new ScrolledComposite(tabFolder, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		Composite descriptionComposite = new Composite(scroller2, SWT.NONE);
    descriptionComposite.setLayout(new FormLayout());

    scroller2.setContent(descriptionComposite);
    scroller2.setExpandHorizontal(true);
    scroller2.setExpandVertical(true);
    scroller2.setMinWidth(300);
    scroller2.setMinHeight(50);

    FormData data;

    lblDesc = new Label(descriptionComposite, SWT.NONE);
    // The heading is built by OutboundController from the item name and the limit 50, and is set
    // once, so a later rename does not change it.
    lblDesc.setText(OutboundController.getDescriptionTabName(workflowTrackingReportItem.getName(), 50));

    final Text txtDescription = new CustomText1(descriptionComposite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
    txtDescription.addFocusListener(new FocusAdapter() {

      @Override
      public void focusLost(FocusEvent e) {

        try {
          // Stores the text as the item's comments, then swaps both the tab icon and the tree
          // node's icon between the plain and the with-description images, depending on whether
          // any text remains.
          workflowTrackingReportItem.setComments(txtDescription.getText());
          if (txtDescription.getText() == null || txtDescription.getText().isEmpty()) {
            descriptionTab.setImage(ImageManager.imgViewerIcon24x16);
            WorkflowController.selectedWorkflowItemTreeItem.setImage(ImageManager.imageMap.get(workflowTrackingReportItem.getImagePath24x16()));
          } else {
            descriptionTab.setImage(ImageManager.imgViewerIconWithDescr16);
            WorkflowController.selectedWorkflowItemTreeItem.setImage(ImageManager.imageMap.get(workflowTrackingReportItem.getWithDescrImagePath16()));
          }

        } catch (Throwable t) {
          new ExceptionScreen(t);
        }
      }
    });
    // Loads the stored comments, or an empty box for null. The focus listener is added first, but
    // no focus change happens while the text is set.
    txtDescription.setText(workflowTrackingReportItem.getComments() != null ? workflowTrackingReportItem.getComments() : "");

    data = new FormData();
    data.top = new FormAttachment(0, 10);
    data.left = new FormAttachment(0, 10);
    data.width = 500;
    lblDesc.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblDesc, 10);
    data.left = new FormAttachment(0, 10);
    data.right = new FormAttachment(100, -10);
    data.bottom = new FormAttachment(100, -10);
    // The box is pinned 10 pixels from the bottom, so it grows with the tab; the height of 100 is
    // its preferred size.
    data.height = 100;
    txtDescription.setLayoutData(data);
    descriptionComposite.layout(true);

    descriptionTab.setControl(scroller2);
    Utils.changeStyles(descriptionComposite);

  }

  /**
   * Rebuilds the field table and the item's field list from the chosen report and statement type,
   * carrying each field's attributes over by name. It then selects a row and rebuilds the detail
   * panel. Any failure is printed and skips the remaining steps.
   */
  public void populateTrackingReportList() {
    try {
      // Both combos must hold a selection. An index of -1 makes getItem throw, and the outer catch
      // prints it, so nothing on the screen changes.
      String selectedStatementType = cmbStatementType.getItem(cmbStatementType.getSelectionIndex());
      String selectedTrackingReportName = cmbTrackingReport.getItem(cmbTrackingReport.getSelectionIndex());

      if (workflowTrackingReportItem.getTrackingReportFieldList().isEmpty()) {
      }

      List<TrackingReport> trackingReportList = (List<TrackingReport>) Session.getAttribute("TRACKING_REPORT");
      for (TrackingReport tr : trackingReportList) {
        // Report names match case-insensitively, and the first match wins. With no match,
        // selectedTrackingReport keeps whatever it held before.
        if (selectedTrackingReportName.equalsIgnoreCase(tr.getName())) {
          selectedTrackingReport = tr;
          break;
        }
      }

      // removeAll also clears the selection, so the row reselected further down is always row 0.
      table.removeAll();
      if (selectedStatementType.equalsIgnoreCase("INSERT")) {
        // Under Insert the second column's header is blank and the Update-only checkboxes are
        // hidden.
        column2.setText("");
        btnIgnoreIfAck.setVisible(false);
        btnPerformInsertIfUpdtFailed.setVisible(false);

      } else if (selectedStatementType.equalsIgnoreCase("UPDATE")) {
        // Under Update the second column is headed as the key flag and both Update-only checkboxes
        // are shown.
        column2.setText(LocalizedText.getLocalizedString("LBL_IS_KEY"));
        btnIgnoreIfAck.setVisible(true);
        btnPerformInsertIfUpdtFailed.setVisible(true);

      }

      // Collect the fields of the selected report that fit the statement type
      TrackingReportFieldList newTrackingReportFieldList = new TrackingReportFieldList();
      for (TrackingReportField trf : selectedTrackingReport.getFields()) {
        // ID and BG_TIMESTAMP are never listed, whatever their insert or update flags, so no field
        // settings are kept for them.
        if ("ID".equalsIgnoreCase(trf.getFieldName()) || "BG_TIMESTAMP".equalsIgnoreCase(trf.getFieldName())) {
          // Do NOT include this field
        } else if (selectedStatementType.equalsIgnoreCase("INSERT") && trf.isInsert()) {
          // Under Insert only fields flagged isInsert appear, and the second column stays blank.
          TableItem item = new TableItem(table, SWT.NONE);
          item.setText(0, trf.getFieldName());
          item.setText(1, "");
          newTrackingReportFieldList.add(trf);
        } else if (selectedStatementType.equalsIgnoreCase("UPDATE") && (trf.isUpdate() || trf.isKey())) {
          // Under Update a field is listed if it is updatable or a key, and the second column
          // shows Y for keys and N otherwise.
          TableItem item = new TableItem(table, SWT.NONE);
          item.setText(0, trf.getFieldName());
          item.setText(1, trf.isKey() ? "Y" : "N");
          newTrackingReportFieldList.add(trf);
        }
      }

      // Copy the field data from the previous field list, if the field exists there
      try {
        // The old list is the item's field list before this refresh. Lookup is by field name
        // through its getField, so renamed report fields start fresh.
        TrackingReportFieldList oldTrackingReportFieldList = workflowTrackingReportItem.getTrackingReportFieldList();
        for (TrackingReportField trf : newTrackingReportFieldList) {
          TrackingReportField oldField = oldTrackingReportFieldList.getField(trf.getFieldName());
          if (oldField != null && oldField.getField() != null) {
            // A previously configured field gets a new Field built from the old field's template
            // attribute map, so its settings survive a report or statement-type switch while the
            // name still exists. fillFieldMap then runs on it.
            trf.setField(new Field(oldField.getField().getTemplateAttribs()));
            trf.fillFieldMap();
          } else if (trf != null && trf.getField() == null) {
            // A field seen for the first time gets an empty Field before auto-mapping. This inner
            // block has its own catch, so a failure here still lets the new list be stored below.
            trf.setField(new Field());
            trf.fillFieldMap();
            // Try to populate the field default values by auto-mapping
            trf.autoMapTrackingReportField(trf, "", "", true, null);
          }
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }

      // Replaces the item's list outright. Fields not listed for the current statement type are
      // dropped from the item along with their settings.
      workflowTrackingReportItem.setTrackingReportFieldList(newTrackingReportFieldList);

      workflowTrackingReportItem.setReportName(selectedTrackingReport.getName());
      // The combo items are Insert and Update, so the stored type is INSERT or UPDATE. That
      // matches the case-insensitive checks used when the screen reopens.
      workflowTrackingReportItem.setStatementType(selectedStatementType.toUpperCase());
      // Resets the tree node's data to the item, so the node refers to the item now holding the
      // rebuilt field list.
      selectedTreeItem.setData(workflowTrackingReportItem);

      // Selects row 0, since removeAll cleared the selection, and points
      // lastSelectedTrackingReportField at the matching entry in the item's new list.
      try {
        int index = table.getSelectionIndex();
        if (index == -1) {
          index = 0;
        }
        table.setSelection(index);
        TableItem item = table.getItem(index);

        String selectedTrackingReportFieldName = item.getText();
        // reload the selected Field Attribute
        TrackingReportField trf = null;
        for (Iterator iterator = workflowTrackingReportItem.getTrackingReportFieldList().iterator(); iterator.hasNext();) {
          TrackingReportField candidate = (TrackingReportField) iterator.next();
          if (candidate.getFieldName().equalsIgnoreCase(selectedTrackingReportFieldName)) {
            trf = candidate;
            break;
          }
        }
        // Only a matching row updates the selected field. An empty table throws on getItem, the
        // inner catch prints it, and the previous field stays selected.
        if (trf != null) {
          if (trf.getField() == null) {
            trf.setField(new Field());
          }
          lastSelectedTrackingReportField = trf;
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }

      // An empty table gets a blank placeholder panel instead of a field editor, because no field
      // is available to edit.
      if (table.getItems().length <= 0) {
        Composite oldComposite = (Composite) variableActionViewForm.getContent();
        if (oldComposite != null && !oldComposite.isDisposed()) {
          oldComposite.dispose();
        }
        Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NONE);
        // Set the layout for the empty composite.
        variableActionComposite.setLayout(new FormLayout());
        variableActionViewForm.setContent(variableActionComposite);
      } else {
        // Builds the editor for row 0's field. The whole detail area, including the field-type
        // combo, is recreated.
        createTrackingReportFieldComposite();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Entry point for the report and statement-type listeners. It only reruns
   * populateTrackingReportList, so every such change rebuilds the table and resets the selection
   * to row 0.
   */
  public void saveTrackingReportSelection() {
    populateTrackingReportList();
  }

  /**
   * Stores the combo's type in FIELDTYPE and in the Field, then builds the detail panel for that
   * type. Choosing SELECT removes FIELDTYPE and clears the Field's type and mapping flag.
   */
  private void saveFieldTypeSelection() {
    try {
      if (lastSelectedTrackingReportField == null) {
        return;
      }

      Field trfField = lastSelectedTrackingReportField.getField();
      HashMap fieldMap = trfField.getTemplateAttribs();
      String fieldType = cmbFieldType.getText();
      // The comparison is against the localized SELECT text. In that case fieldType keeps the
      // localized string, which matches none of the branches below, so the old panel stays on
      // screen.
      if (LocalizedText.getLocalizedString("SELECT").equals(fieldType)) {
        fieldMap.remove("FIELDTYPE");
        trfField.setFieldType(null);
        trfField.setHasMapping(false);
      } else {
        // Converts the localized label to the core type name, such as ALPHA or DATE, which is the
        // form stored in the map and compared below.
        fieldType = FieldType.getFieldTypeFromLocalizedType(fieldType);
        fieldMap.put("FIELDTYPE", fieldType);
        trfField.setFieldType(fieldType);
      }

      // Changing to any other type discards the bit position, which only applies to BIT_FLAG and is
      // re-entered in its editor.
      if (!"BIT_FLAG".equals(fieldType)) {
        // Removed before the panel is built, so a field leaving BIT_FLAG loses its bit position
        // even if the new panel fails to build.
        fieldMap.remove("BIT_POSITION");
      }

      // Create the composite based on which field type was selected
      if ("ALPHA".equals(fieldType)) {
        // PACKED_INT and ZONED_INT share one panel. Any type without a branch here leaves the
        // previous panel in place.
        createFieldTypeAlphaComposite();
      } else if ("DATE".equals(fieldType)) {
        createFieldTypeDateComposite();
      } else if ("INTEGER".equals(fieldType)) {
        createFieldTypeIntegerComposite();
      } else if ("FLOAT".equals(fieldType)) {
        createFieldTypeFloatComposite();
      } else if ("CONSTANT".equals(fieldType)) {
        createFieldTypeConstantComposite();
      } else if ("PACKED_INT".equals(fieldType) || "ZONED_INT".equals(fieldType)) {
        createFieldTypePackedIntComposite();
      } else if ("BIT_FLAG".equals(fieldType)) {
        createFieldTypeBitFlagComposite();
      }

    } catch (Throwable t) {
      // Failures are only printed. A half-built panel may remain visible, but the attribute map
      // keeps whatever was already written.
      t.printStackTrace();
    }
  }

  /**
   * Replaces the detail area with a field-type combo above an inner view form, then shows the
   * field's stored type and calls saveFieldTypeSelection to build the matching panel. It needs
   * lastSelectedTrackingReportField set and holding a Field; both callers make sure of that first.
   */
  private void createTrackingReportFieldComposite() {
    // Clear out the current composite (if it exists)
    Composite oldComposite = (Composite) variableActionViewForm.getContent();
    if (oldComposite != null && !oldComposite.isDisposed()) {
      oldComposite.dispose();
    }

    Composite variableActionComposite = new Composite(variableActionViewForm, SWT.NONE);
    // Set the layout for the field type composite.
    FormData data;
    FormLayout layout = new FormLayout();
    variableActionComposite.setLayout(layout);

    // Create the field type label and combo
    lblFieldType = new Label(variableActionComposite, SWT.NONE);
    lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));

    // Read-only, so the only possible texts are the localized types from FieldType, which the save
    // path converts back to core names.
    cmbFieldType = new Combo(variableActionComposite, SWT.BORDER | SWT.READ_ONLY);
    cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());
    // Every selection rebuilds the type panel and rewrites FIELDTYPE, so picking the same type
    // again also reloads the panel from the map.
    cmbFieldType.addListener(SWT.Selection, new Listener() {
      @Override
      public void handleEvent(Event event) {
        saveFieldTypeSelection();
      }
    });

    fieldTypeViewForm = new ViewForm(variableActionComposite, SWT.NONE);

    // Set the layout data
    data = new FormData();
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

    // Installed before the type is chosen, because saveFieldTypeSelection builds the panel inside
    // fieldTypeViewForm, which lives in this composite.
    variableActionViewForm.setContent(variableActionComposite);

    Field trfField = lastSelectedTrackingReportField.getField();
    HashMap fieldMap = trfField.getTemplateAttribs();
    String fieldType = (String) fieldMap.get("FIELDTYPE");
    // A field with no stored type takes the combo's first entry. That entry is stored as its core
    // type, so the panel shown below and the map agree.
    if (fieldType == null) {
      cmbFieldType.select(0);
      fieldType = cmbFieldType.getText();
      fieldMap.put("FIELDTYPE", FieldType.getFieldTypeFromLocalizedType(fieldType));
    }

    // On a read-only combo, setText only takes effect when the localized text is one of the items.
    // An unknown stored type leaves the current selection in place.
    cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));

    // Saving right away builds the type panel and rewrites FIELDTYPE from the combo text. It also
    // drops BIT_POSITION for any type other than BIT_FLAG.
    saveFieldTypeSelection();

    Utils.changeStyles(variableActionComposite);
  }


  /**
   * Builds the ALPHA panel: source record, workflow item with session wizard, outbound condition,
   * source field with map-name wizard, case conversion, padding, fill character, length, three
   * flags, an XML escape flag for XML outbounds, and advanced properties. Stored values are loaded
   * last, because each load writes into widgets that must already exist.
   */
  private void createFieldTypeAlphaComposite() 
  {
    Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
    if (oldComposite != null && ! oldComposite.isDisposed()) 
    {
      oldComposite.dispose();
    }
    
    Composite fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
    fieldTypeComposite.setLayout(new FormLayout());

    lblSourceRecordName1 = new Label(fieldTypeComposite, SWT.NONE);
    lblSourceRecordName1.setText(LocalizedText.getLocalizedString("LBL_SOURCE_RECORD_NAME"));
    
    cmbSourceRecordName1 = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
    // Record types are sorted only on this panel, and two entries are then removed. SWT's remove
    // throws when a string is absent, so a missing first entry also skips the second removal.
    cmbSourceRecordName1.setItems(sort(DataProvider.getRecordTypeComboValues()));
    try
    {
      cmbSourceRecordName1.remove(LocalizedText.getLocalizedString("TRADING_PARTNER_KEYS"));
      cmbSourceRecordName1.remove(LocalizedText.getLocalizedString("VARIABLE"));
    }
    catch(Exception e)
    {
      // ignored when the item is not in the list
    }
      
    cmbSourceRecordName1.addListener(SWT.Selection, new Listener() 
    {
      public void handleEvent(Event event) 
      {
        saveRecordTypeSelection();
      }
    });

    lblWorkflowItem1 = new Label(fieldTypeComposite, SWT.NONE);
    lblWorkflowItem1.setText(LocalizedText.getLocalizedString("LBL_WORKFLOW_ITEM"));
    
    cmbWorkflowItem1 = new Combo(fieldTypeComposite, SWT.BORDER);
    // The workflow-item row starts disabled. saveRecordTypeSelection and loadRecordTypeSelection
    // enable it only for SESSION_DATA or CALL_WORKFLOW_DATA.
    cmbWorkflowItem1.setEnabled(false);
    lblWorkflowItem1.setEnabled(false);

    cmbWorkflowItem1.addListener(SWT.Selection, new Listener()
    {
      public void handleEvent(Event e)
      {
        String wfItemName = cmbWorkflowItem1.getText();
        cmbSourceFieldName1.removeAll();
        // A placeholder choice, EMPTY_COMBO or SELECT, reduces the source-field list to one
        // placeholder entry and disables it. A real name goes to onWorkflowItemSelection1, which
        // lists that item's session variables.
        if(wfItemName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || wfItemName.equals(LocalizedText.getLocalizedString("SELECT")))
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
    
    btnSessionWizard = new Button(fieldTypeComposite, SWT.PUSH);
    btnSessionWizard.setText("...");
    btnSessionWizard.setEnabled(false);

    btnSessionWizard.addListener(SWT.Selection, new Listener() 
    {
      public void handleEvent(Event event) 
      {                
        // Packs the field's attribute map and three related combos into a parameter map for
        // WFSessionVarWizard1, with SOURCE set to OUTBOUND, OBJECT_PARAM set to 1 and
        // CALL_WORKFLOW_FLAG true. It returns early only when the Field is null.
        HashMap map = new HashMap();
        map.put("SOURCE", "OUTBOUND");
        Field fld = lastSelectedTrackingReportField.getField();
        if(fld == null)
        {
          return;
        }
        HashMap fieldMap = fld.getTemplateAttribs();
        map.put("OBJECT", fieldMap);
        map.put("OBJECT_PARAM", "1");
        map.put("CALL_WORKFLOW_FLAG", true);
        map.put("TXT_REMOTE", cmbSourceFieldName1);
        map.put("TXT_REMOTE_PARENT", cmbWorkflowItem1);
        map.put("TXT_OUTBOUND", cmbOutboundCondition1);
        // The screen itself goes in under BASE_CLASS, beside the combos under TXT_REMOTE,
        // TXT_REMOTE_PARENT and TXT_OUTBOUND.
        map.put("BASE_CLASS", TrackingReportScreen.this);
        new WFSessionVarWizard1(map);            
      }
    });

    lblOutboundCondition1 = new Label(fieldTypeComposite, SWT.NONE);
    lblOutboundCondition1.setEnabled(false);
    lblOutboundCondition1.setText(LocalizedText.getLocalizedString("LBL_OUT_COND"));

    cmbOutboundCondition1 = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
    cmbOutboundCondition1.setEnabled(false);
    // A change of outbound condition first drops OUTBOUND_NAME and MAPNAME from the map, so the
    // previous source field is not kept. It then shows a placeholder or calls
    // setOutboundSelection1 to reload the field list.
    cmbOutboundCondition1.addListener(SWT.Selection, new Listener() 
    {
      public void handleEvent(Event e) 
      {
        try
        {
          Field fld = lastSelectedTrackingReportField.getField();
          HashMap fieldMap = fld.getTemplateAttribs();
          fieldMap.remove("OUTBOUND_NAME");
          fieldMap.remove("MAPNAME");
          cmbSourceFieldName1.removeAll();      
          String outbound = cmbOutboundCondition1.getText();
          if(outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || outbound.equals(LocalizedText.getLocalizedString("SELECT"))) 
          {
            cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
            cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
          } 
          else 
          {
            setOutboundSelection1(outbound);
          }
        }
        catch(Throwable t)
        {
          // Failures are shown in an ExceptionScreen rather than only printed, unlike most save
          // methods on this panel.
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
          Field fld = lastSelectedTrackingReportField.getField();
          if(fld == null)
          {
            return;
          }
          HashMap fieldMap = fld.getTemplateAttribs();
          fieldMap.remove("OUTBOUND_NAME");
          fieldMap.remove("MAPNAME");
          cmbSourceFieldName1.removeAll();      
          String outbound = cmbOutboundCondition1.getText();
          if(outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || outbound.equals(LocalizedText.getLocalizedString("SELECT"))) 
          {
            cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
            cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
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

    lblSourceFieldName1 = new Label(fieldTypeComposite, SWT.NONE);
    lblSourceFieldName1.setText(LocalizedText.getLocalizedString("LBL_SOURCE_FIELD_NAME")); 
    lblSourceFieldName1.setEnabled(false);

    cmbSourceFieldName1 = new Combo(fieldTypeComposite, SWT.BORDER);
    cmbSourceFieldName1.setEnabled(false);
    // The source field is stored both on selection and on focus loss, so a name typed into this
    // editable combo is saved when the user leaves it.
    cmbSourceFieldName1.addListener(SWT.Selection, new Listener() 
    {
      public void handleEvent(Event event) 
      {
        setSourceFieldNameSelection1(cmbSourceFieldName1.getText());
      }
    });
    
    cmbSourceFieldName1.addFocusListener(new FocusAdapter()
    {
      public void focusLost(FocusEvent event)
      {
        setSourceFieldNameSelection1(cmbSourceFieldName1.getText());
      }
    });

    btnSessionMapName = new Button(fieldTypeComposite, SWT.PUSH);
    btnSessionMapName.setText("...");
    btnSessionMapName.setEnabled(false);
    btnSessionMapName.addListener(SWT.Selection, new Listener() 
    {
      public void handleEvent(Event event) 
      {
        // Passes the selected workflow, SOURCE OUTBOUND, the attribute map, the source-field combo
        // and the source-field label's text to WFSessionVarWizard3. Nothing opens before a field
        // is selected.
        HashMap map = new HashMap();
        if(lastSelectedTrackingReportField == null)
        {
          return;
        }
        Field fld = lastSelectedTrackingReportField.getField();
        if(fld == null)
        {
          return;
        }
        HashMap fieldMap = fld.getTemplateAttribs();
        map.put("WORKFLOW", WorkflowController.getSelectedWorkflow());
        map.put("SOURCE", "OUTBOUND");
        map.put("OBJECT", fieldMap);
        map.put("TXT_REMOTE", cmbSourceFieldName1);
        map.put("TYPE", lblSourceFieldName1.getText());
        new WFSessionVarWizard3(map);
      }
    });
  
    lblConvertCase = new Label(fieldTypeComposite, SWT.NONE);
    lblConvertCase.setText(LocalizedText.getLocalizedString("LBL_CONVERT_CASE"));
    cmbConvertCase = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
    // DO_NOT_CONVERT is first, and it is also what loadConvertCaseSelection shows when
    // CONVERT_CASE is missing.
    cmbConvertCase.setItems(new String[]
    {
      LocalizedText.getLocalizedString("DO_NOT_CONVERT"), 
      LocalizedText.getLocalizedString("UPPER_CASE"), 
      LocalizedText.getLocalizedString("LOWER_CASE"), 
      LocalizedText.getLocalizedString("PROPER_CASE")      
    });
    cmbConvertCase.addListener(SWT.Selection, new Listener() 
    {
      public void handleEvent(Event event) 
      {
        saveConvertCaseSelection();
      }
    });

    lblPadDir = new Label(fieldTypeComposite, SWT.NONE);
    lblPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"));
    cmbPadDir = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
    // RIGHT is listed first here. It is also the value loadPadDirSelection stores when PADDIR is
    // missing.
    cmbPadDir.setItems(new String[]
    {
      LocalizedText.getLocalizedString("RIGHT"),
      LocalizedText.getLocalizedString("LEFT")
    });
    cmbPadDir.setText(cmbPadDir.getItem(0));
    cmbPadDir.addListener(SWT.Selection, new Listener() 
    {
      public void handleEvent(Event event) 
      {
        savePadDirSelection();
      }
    });

    lblFillChar = new Label(fieldTypeComposite, SWT.NONE);
    lblFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));
    // Editable, with SPACE as the only preset, so any other fill character is typed in and stored
    // as typed on selection or focus loss.
    cmbFillChar = new Combo(fieldTypeComposite, SWT.BORDER);
    cmbFillChar.setItems(new String[]
    {
      LocalizedText.getLocalizedString("SPACE")
    });
    cmbFillChar.addListener(SWT.Selection, new Listener() 
    {
      public void handleEvent(Event event) 
      {
        saveFillCharSelection();
      }
    });

    cmbFillChar.addFocusListener(new FocusAdapter() 
    {
      public void focusLost(FocusEvent event) 
      {
        saveFillCharSelection();
      }
    });

    lblLength = new Label(fieldTypeComposite, SWT.NULL);
    lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));
    txtLength = new Text(fieldTypeComposite, SWT.BORDER);
    // Nine digits keep any typed length below Integer.MAX_VALUE. parseInt in saveLengthSelection
    // therefore cannot overflow on this panel.
    txtLength.setTextLimit(9);

    txtLength.addKeyListener(new KeyAdapter() 
    {
      public void keyPressed(KeyEvent evt) 
      {
        Utils.checkInteger(evt);
      }
    });

    txtLength.addFocusListener(new FocusAdapter() 
    {
      public void focusLost(FocusEvent event) 
      {
        // Length is saved on focus loss only. Invalid text shows an error box and leaves the
        // stored LENGTH unchanged.
        saveLengthSelection();
      }
    });

    btnTrimData = new Button(fieldTypeComposite, SWT.CHECK | SWT.CENTER);
    btnTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
    btnTrimData.addListener(SWT.Selection, new Listener() 
    {
      public void handleEvent(Event event) 
      {
        saveTrimDataSelection();
      }
    });    

    btnReportTruncation = new Button(fieldTypeComposite, SWT.CHECK);
    btnReportTruncation.setText(LocalizedText.getLocalizedString("BTN_REPORT_TRUNCATION_ERRORS"));
    btnReportTruncation.addListener(SWT.Selection, new Listener() 
    {
      public void handleEvent(Event event) 
      {
        saveReportFieldTruncation();
      }
    });    

    btnIgnoreGlobalSub = new Button(fieldTypeComposite, SWT.CHECK);
    btnIgnoreGlobalSub.setText(LocalizedText.getLocalizedString("IGNORE_GLOBAL_SUB"));
    btnIgnoreGlobalSub.addListener(SWT.Selection, new Listener() 
    {
      public void handleEvent(Event event) 
      {
        saveIgnoreGlobalSub();
      }
    });    
    
    btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);
    // The button label comes from the field's attribute map through Utils, so it can reflect the
    // stored advanced settings. With no field selected, the plain label is used.
    if(lastSelectedTrackingReportField != null)
    {
      Field fld = lastSelectedTrackingReportField.getField();
      HashMap fieldMap = fld.getTemplateAttribs();
      btnAdvancedProperties.setText(Utils.setAdvancedPropertiesButtonText(fieldMap));
    }
    else
    {
      btnAdvancedProperties.setText(LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES"));
    }
    btnAdvancedProperties.addListener(SWT.Selection, new Listener() 
    {
      public void handleEvent(Event event) 
      {
        // The dialog gets the Field itself and this button, and opens only when a field is
        // selected.
        if(lastSelectedTrackingReportField != null)
        {
          Field fld = lastSelectedTrackingReportField.getField();
          new AdvancedPropertiesDialog(0, fld, btnAdvancedProperties);
        }
      }
    });
    
    // The escape checkbox exists only when OutboundController reports an XML outbound. Otherwise
    // btnEscapeXML keeps its earlier value, and loadEscapeXML and saveEscapeXML rely on the
    // disposal guard.
    if(OutboundController.isXML())
    {
      btnEscapeXML = new Button(fieldTypeComposite, SWT.CHECK);
      btnEscapeXML.setText(LocalizedText.getLocalizedString("BTN_ESCAPE_XML"));
      btnEscapeXML.addListener(SWT.Selection, new Listener() 
      {
        public void handleEvent(Event event) 
        {
          try
          {
            saveEscapeXML();
          }
          catch(Throwable t)
          {
            new ExceptionScreen(t);
          }
        }
      }); 
    }
    
    // Inner panels use a 145-pixel input column. Rows with a "..." button stop the input 40 pixels
    // short of the edge and attach the button one pixel after it.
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
    data.right = new FormAttachment(100, -10);
    cmbSourceFieldName1.setLayoutData(data);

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

    data = new FormData();
    data.top = new FormAttachment(lblLength, 12);
    data.left = new FormAttachment(0, 145);
    btnTrimData.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblLength, 12);
    data.left = new FormAttachment(btnTrimData, 10);
    data.right = new FormAttachment(100, -10);
    btnReportTruncation.setLayoutData(data);
    
    // The three flag checkboxes share one row, each attached to the right of the one before.
    data = new FormData();
    data.top = new FormAttachment(lblLength, 12);
    data.left = new FormAttachment(btnReportTruncation, 10);
    data.right = new FormAttachment(100, -10);
    btnIgnoreGlobalSub.setLayoutData(data);
    
    // Tracks the lowest widget so that advanced properties attaches below the escape checkbox when
    // it exists, and below the ignore-global box otherwise.
    Button nextButton = btnIgnoreGlobalSub;
    if(OutboundController.isXML())
    {
      data = new FormData();
      data.top = new FormAttachment(btnIgnoreGlobalSub, 2);
      data.left = new FormAttachment(0, 10);
      btnEscapeXML.setLayoutData(data);
      // Loaded here, inside the XML branch, because only then does a live escape checkbox exist on
      // this panel.
      loadEscapeXML();
      nextButton = btnEscapeXML;
    }
    
    data = new FormData();
    data.top = new FormAttachment(nextButton, 8);
    data.left = new FormAttachment(0, 145);
    data.right = new FormAttachment(100, -10);
    btnAdvancedProperties.setLayoutData(data);
    
    fieldTypeViewForm.setContent(fieldTypeComposite);
    Utils.changeStyles(fieldTypeComposite);
    
    // Loads stored values into the new widgets. loadPadDirSelection and loadFillCharSelection also
    // write the defaults RIGHT and a blank into the map when those keys are missing.
    loadRecordTypeSelection();
    loadConvertCaseSelection();
    loadPadDirSelection();
    loadFillCharSelection();
    loadLengthSelection();
    loadTrimDataSelection();
    loadReportFieldTruncation();
    loadIgnoreGlobalSub();
  }

    // Rebuilds the field-type detail panel: its controls, listeners and layout, then loads the saved selections.
    private void createFieldTypeDateComposite() {
        // Builds the DATE panel: source mapping rows, date pattern and time zone with builder
        // buttons, padding, fill, length, on-error with a default value, trim data and advanced
        // properties.
        Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
        if(oldComposite != null && !oldComposite.isDisposed())
            oldComposite.dispose();

        Composite fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
        fieldTypeComposite.setLayout(new FormLayout());

        lblSourceRecordName1 = new Label(fieldTypeComposite, SWT.NULL);
        lblSourceRecordName1.setText(LocalizedText.getLocalizedString("LBL_SOURCE_RECORD_NAME"));
        cmbSourceRecordName1 = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
        // Unsorted here, and only TRADING_PARTNER_KEYS is removed, so VARIABLE stays in the list
        // for date fields.
        cmbSourceRecordName1.setItems(DataProvider.getRecordTypeComboValues());
        try{
            cmbSourceRecordName1.remove(LocalizedText.getLocalizedString("TRADING_PARTNER_KEYS"));
        }catch (Exception e) {
            // ignore
        }
        cmbSourceRecordName1.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                saveRecordTypeSelection();
            }
        });

        lblWorkflowItem1 = new Label(fieldTypeComposite, SWT.NULL);
        lblWorkflowItem1.setText(LocalizedText.getLocalizedString("LBL_WORKFLOW_ITEM"));
        lblWorkflowItem1.setEnabled(false);
        cmbWorkflowItem1 = new Combo(fieldTypeComposite, SWT.BORDER);
        cmbWorkflowItem1.setEnabled(false);
        cmbWorkflowItem1.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                String wfItemName = cmbWorkflowItem1.getText();
                cmbSourceFieldName1.removeAll();

                if(wfItemName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) ||
                        wfItemName.equals(LocalizedText.getLocalizedString("SELECT"))) {

                    cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
                    cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
                    lblSourceFieldName1.setEnabled(false);
                    cmbSourceFieldName1.setEnabled(false);
                    // Returns after the placeholder case, so onWorkflowItemSelection1 runs only
                    // for a real item name.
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
                map.put("SOURCE",        "OUTBOUND");

                Field fld = lastSelectedTrackingReportField.getField();
                // Returns when the Field is null. A null lastSelectedTrackingReportField is not
                // checked before getField.
                if(fld == null) return;
                HashMap fieldMap = fld.getTemplateAttribs();
                map.put("OBJECT",        fieldMap);
                map.put("OBJECT_PARAM",  "1");

                //set flag for calling wf session wizard
                map.put("CALL_WORKFLOW_FLAG", true);

                //Map special controls
                map.put("TXT_REMOTE", cmbSourceFieldName1);
                map.put("TXT_REMOTE_PARENT", cmbWorkflowItem1);
                map.put("TXT_OUTBOUND", cmbOutboundCondition1);
                map.put("BASE_CLASS", TrackingReportScreen.this);

                new WFSessionVarWizard1(map);
            }
        });

        lblOutboundCondition1 = new Label(fieldTypeComposite, SWT.NULL);
        lblOutboundCondition1.setEnabled(false);
        lblOutboundCondition1.setText(LocalizedText.getLocalizedString("LBL_OUT_COND"));
        cmbOutboundCondition1 = new Combo(fieldTypeComposite, SWT.BORDER|SWT.READ_ONLY);
        cmbOutboundCondition1.setEnabled(false);

        cmbOutboundCondition1.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                try {
                    Field fld = lastSelectedTrackingReportField.getField();
                    HashMap fieldMap = fld.getTemplateAttribs();
                    fieldMap.remove("OUTBOUND_NAME");
                    fieldMap.remove("MAPNAME");
                    cmbSourceFieldName1.removeAll();

                    String outbound = cmbOutboundCondition1.getText();
                    if(outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) ||
                        outbound.equals(LocalizedText.getLocalizedString("SELECT"))) {

                        cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
                        cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
                        return;
                    }

                    setOutboundSelection1(outbound);
                }catch(Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });

        //add focus listener for outbound combo
        cmbOutboundCondition1.addFocusListener(new FocusAdapter() {
            public void focus(FocusEvent fe) {
                try {
                    Field fld = lastSelectedTrackingReportField.getField();
                    HashMap fieldMap = fld.getTemplateAttribs();
                    fieldMap.remove("OUTBOUND_NAME");
                    fieldMap.remove("MAPNAME");
                    cmbSourceFieldName1.removeAll();

                    String outbound = cmbOutboundCondition1.getText();
                    if(outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) ||
                        outbound.equals(LocalizedText.getLocalizedString("SELECT"))) {

                        cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
                        cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
                        return;
                    }

                    setOutboundSelection1(outbound);
                }catch(Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });


        lblSourceFieldName1 = new Label(fieldTypeComposite, SWT.NULL);
        lblSourceFieldName1.setText(LocalizedText.getLocalizedString("LBL_SOURCE_FIELD_NAME"));
        lblSourceFieldName1.setEnabled(false);
        cmbSourceFieldName1 = new Combo(fieldTypeComposite, SWT.BORDER);
        cmbSourceFieldName1.setEnabled(false);

        cmbSourceFieldName1.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                setSourceFieldNameSelection1(cmbSourceFieldName1.getText());
            }
        });

        //add focus lost listener for source field name combo
        cmbSourceFieldName1.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                setSourceFieldNameSelection1(cmbSourceFieldName1.getText());
            }
        });

        btnSessionMapName = new Button (fieldTypeComposite, SWT.PUSH);
        btnSessionMapName.setText ("...");
        btnSessionMapName.setEnabled (false);
        btnSessionMapName.addListener (SWT.Selection, new Listener () {
             @Override
            public void handleEvent (Event event) {
                HashMap map = new HashMap();

                // Nothing opens before a field is selected. The Field's map is then passed to the
                // map-name wizard together with the source-field combo.
                if(lastSelectedTrackingReportField == null) return;

                Field fld = lastSelectedTrackingReportField.getField();
                HashMap fieldMap = fld.getTemplateAttribs();

                map.put("WORKFLOW", WorkflowController.getSelectedWorkflow());
                map.put("SOURCE", "OUTBOUND");
                map.put("OBJECT", fieldMap);
                map.put("TXT_REMOTE", cmbSourceFieldName1);
                map.put("TYPE", lblSourceFieldName1.getText());

                new WFSessionVarWizard3(map);
            }
        });


        lblPattern = new Label(fieldTypeComposite, SWT.NULL);
        lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));
        txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
        // The pattern is saved on focus loss into both PATTERN and INBOUND_PATTERN, so the load
        // path finds it under either key.
        txtPattern.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                    savePatternSelection();
            }
        });

        btnPattern = new Button (fieldTypeComposite, SWT.PUSH);
        btnPattern.setText ("...");
        btnPattern.addListener (SWT.Selection, new Listener () {
            public void handleEvent (Event event) {
               // Opens the date pattern builder with the pattern box, the literal 2 and the
               // field's attribute map, and only once a field is selected.
               if(lastSelectedTrackingReportField != null)
               {
                   Field fld = lastSelectedTrackingReportField.getField();
                   HashMap fieldMap = fld.getTemplateAttribs();
                   new DatePatternBuilderDialog(txtPattern,2,fieldMap);
               }
            }
        });

        lblTimeZone = new Label(fieldTypeComposite, SWT.NULL);
        lblTimeZone.setText(LocalizedText.getLocalizedString("LBL_TIMEZONE"));
        txtTimeZone = new Text(fieldTypeComposite, SWT.BORDER);
        // The time zone is stored as typed on focus loss, under TIMEZONE and in the Field.
        txtTimeZone.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                    saveTimeZoneSelection();
            }
        });

        btnTimeZone = new Button (fieldTypeComposite, SWT.PUSH);
        btnTimeZone.setText ("...");
        btnTimeZone.addListener (SWT.Selection, new Listener () {
            public void handleEvent (Event event) {
              if(lastSelectedTrackingReportField != null)
              {
                  Field fld = lastSelectedTrackingReportField.getField();
                  HashMap fieldMap = fld.getTemplateAttribs();
                  new TimeZoneBuilderDialog(txtTimeZone,2,fieldMap);
              }
            }
        });

        lblPadDir = new Label(fieldTypeComposite, SWT.NULL);
        lblPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"));
        cmbPadDir = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
        // LEFT is listed first on this panel, unlike ALPHA. The stored PADDIR still decides the
        // shown value once loadPadDirSelection runs.
        cmbPadDir.setItems(new String[] { LocalizedText.getLocalizedString("LEFT"),
                                          LocalizedText.getLocalizedString("RIGHT")
                                        });
        cmbPadDir.setText(cmbPadDir.getItem(0));
        cmbPadDir.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                savePadDirSelection();
            }
        });

        lblFillChar = new Label(fieldTypeComposite, SWT.NULL);
        lblFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));
        cmbFillChar = new Combo(fieldTypeComposite, SWT.BORDER);
        // NONE is offered here as well as SPACE. saveFillCharSelection stores NONE as an empty
        // string and SPACE as one blank.
        cmbFillChar.setItems(new String[] { LocalizedText.getLocalizedString("NONE"),
                                            LocalizedText.getLocalizedString("SPACE")
                                          });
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

        lblLength = new Label(fieldTypeComposite, SWT.NULL);
        lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));
        txtLength = new Text(fieldTypeComposite, SWT.BORDER);
        // This length box has no digit filter or text limit. saveLengthSelection still rejects
        // non-numeric text with an error box.
        txtLength.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                    saveLengthSelection();
            }
        });

        lblOnError = new Label(fieldTypeComposite, SWT.NULL);
        lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));
        // Choosing Keep original data disables and clears the default value. Leave blank enables
        // it, as handled by saveOnErrorSelection.
        cmbOnError = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
        cmbOnError.setItems(new String[] { LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"),
                                           LocalizedText.getLocalizedString("LEAVE_BLANK")
                                         });
        cmbOnError.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                saveOnErrorSelection();
            }
        });

        lblDefVal = new Label(fieldTypeComposite, SWT.NULL);
        lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));
        txtDefVal = new Text(fieldTypeComposite, SWT.BORDER);
        txtDefVal.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                saveDefaultValueSelection();
            }
        });

        btnTrimData = new Button (fieldTypeComposite, SWT.CENTER | SWT.CHECK);
        btnTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
        btnTrimData.addListener(SWT.Selection, new Listener () {
            public void handleEvent(Event event) {
                saveTrimDataSelection();
            }
        });

        btnAdvancedProperties = new Button (fieldTypeComposite, SWT.PUSH);
        btnAdvancedProperties.setText(LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES"));
        btnAdvancedProperties.addListener (SWT.Selection, new Listener () {
            public void handleEvent (Event event) {
               if(lastSelectedTrackingReportField != null)
               {
                   Field fld = lastSelectedTrackingReportField.getField();
                   new AdvancedPropertiesDialog(SWT.NONE, fld, btnAdvancedProperties);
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
        data.right = new FormAttachment(100,-10);
        cmbSourceRecordName1.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblSourceRecordName1, 8);
        data.left = new FormAttachment(0, 10);
        lblWorkflowItem1.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblSourceRecordName1, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100,-40);
        cmbWorkflowItem1.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblSourceRecordName1, 8);
        data.left = new FormAttachment(cmbWorkflowItem1, 1);
        data.right = new FormAttachment(100,-10);
        btnSessionWizard.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblWorkflowItem1, 8);
        data.left = new FormAttachment(0, 10);
        lblOutboundCondition1.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblWorkflowItem1, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100,-10);
        cmbOutboundCondition1.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblOutboundCondition1, 8);
        data.left = new FormAttachment(0, 10);
        lblSourceFieldName1.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblOutboundCondition1, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100,-40);
        cmbSourceFieldName1.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblOutboundCondition1, 8);
        data.left = new FormAttachment(cmbSourceFieldName1, 1);
        data.right = new FormAttachment(100,-10);
        btnSessionMapName.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblSourceFieldName1, 8);
        data.left = new FormAttachment(0, 10);

        lblPattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblSourceFieldName1, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100,-40);
        txtPattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblSourceFieldName1, 8);
        data.left = new FormAttachment(txtPattern, 1);
        data.right = new FormAttachment(100,-10);
        data.height = 20;
        btnPattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPattern, 8);
        data.left = new FormAttachment(0, 10);
        lblTimeZone.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPattern, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100,-40);
        txtTimeZone.setLayoutData(data);

        // The time-zone button's left edge attaches to txtPattern, which sits in the same column,
        // so both "..." buttons line up.
        data = new FormData();
        data.top = new FormAttachment(lblPattern, 8);
        data.left = new FormAttachment(txtPattern, 1);
        data.right = new FormAttachment(100,-10);
        data.height = 20;
        btnTimeZone.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblTimeZone, 8);
        data.left = new FormAttachment(0, 10);
        lblPadDir.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblTimeZone, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100,-10);
        cmbPadDir.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPadDir, 8);
        data.left = new FormAttachment(0, 10);
        lblFillChar.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPadDir, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100,-10);
        cmbFillChar.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFillChar, 8);
        data.left = new FormAttachment(0, 10);
        lblLength.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFillChar, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100,-10);
        txtLength.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblLength, 8);
        data.left = new FormAttachment(0, 10);
        lblOnError.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblLength, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100,-10);
        cmbOnError.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblOnError, 8);
        data.left = new FormAttachment(0, 10);
        lblDefVal.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblOnError, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100,-10);
        txtDefVal.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblDefVal, 12);
        data.left = new FormAttachment(0, 145);
        btnTrimData.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnTrimData, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100,-10);
        btnAdvancedProperties.setLayoutData(data);

        // The panel becomes the view form's content before the loads run, so each load writes into
        // widgets already placed in the layout.
        fieldTypeViewForm.setContent(fieldTypeComposite);
        Utils.changeStyles(fieldTypeComposite);

        //load save data.
        loadRecordTypeSelection();
        // Time zone and pattern are restored from TIMEZONE and from INBOUND_PATTERN, falling back
        // to PATTERN.
        loadTimeZoneSelection();
        loadPatternSelection();
        loadPadDirSelection();
        loadFillCharSelection();
        loadLengthSelection();
        loadOnErrorSelection();
        loadTrimDataSelection();
        // This panel creates no ignore-global or escape checkbox, so both loads return at their
        // disposal guard.
        loadIgnoreGlobalSub();
        loadEscapeXML();
    }

	/**
	 * Builds a date panel like the DATE one. It adds a date-interval row between on-error and
	 * default value only while precedingActionUsesDate is true, and that flag is read both when
	 * creating and when laying out the row.
	 */
	private void createFieldTypeForDateDiffComposite() {
		/* First remove any editor already there. */
		Composite oldComposite = (Composite) fieldTypeViewForm
				.getContent();

		if (oldComposite != null && !oldComposite.isDisposed()) {
			oldComposite.dispose();
		}
		/** ********************* Layout for field type *********************** */
		Composite fieldTypeComposite = new Composite(
				fieldTypeViewForm, SWT.NONE);
		fieldTypeComposite.setLayout(new FormLayout());

		/* Source Record name */
		lblSourceRecordName1 = new Label(fieldTypeComposite, SWT.NONE);
		lblSourceRecordName1.setText(LocalizedText
				.getLocalizedString("LBL_SOURCE_RECORD_NAME"));
		cmbSourceRecordName1 = new Combo(fieldTypeComposite, SWT.BORDER
				| SWT.READ_ONLY);
		cmbSourceRecordName1.setItems(DataProvider
				.getRecordTypeComboValues());
		try {
			cmbSourceRecordName1.remove(LocalizedText
					.getLocalizedString("TRADING_PARTNER_KEYS"));
		} catch (Exception e) {

		}
		cmbSourceRecordName1.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveRecordTypeSelection();
			}
		});

		/* Workflow item */
		lblWorkflowItem1 = new Label(fieldTypeComposite, SWT.NONE);
		lblWorkflowItem1.setText(LocalizedText
				.getLocalizedString("LBL_WORKFLOW_ITEM"));
		lblWorkflowItem1.setEnabled(false);
		cmbWorkflowItem1 = new Combo(fieldTypeComposite, SWT.BORDER);
		cmbWorkflowItem1.setEnabled(false);
		cmbWorkflowItem1.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				String wfItemName = cmbWorkflowItem1.getText();
				cmbSourceFieldName1.removeAll();
				if (wfItemName
						.equals(LocalizedText
								.getLocalizedString("EMPTY_COMBO"))
						|| wfItemName.equals(LocalizedText
								.getLocalizedString("SELECT"))) {
					cmbSourceFieldName1.add(LocalizedText
							.getLocalizedString("EMPTY_COMBO"));
					cmbSourceFieldName1.setText(cmbSourceFieldName1
							.getItem(0));

					lblSourceFieldName1.setEnabled(false);
					cmbSourceFieldName1.setEnabled(false);
				} else {
					onWorkflowItemSelection1(wfItemName);
				}
			}
		});
		/* Session variable wizard button. */
		btnSessionWizard = new Button(fieldTypeComposite, SWT.PUSH);
		btnSessionWizard.setText("...");
		btnSessionWizard.setEnabled(false);
		btnSessionWizard.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				@SuppressWarnings("rawtypes")
				HashMap map = new HashMap();
				map.put("SOURCE", "OUTBOUND");
				Field fld = lastSelectedTrackingReportField.getField();
				if (fld == null)
					return;
				@SuppressWarnings("unchecked")
				HashMap fieldMap = fld.getTemplateAttribs();
				map.put("OBJECT", fieldMap);
				map.put("OBJECT_PARAM", "1");
				map.put("CALL_WORKFLOW_FLAG", true);
				map.put("TXT_REMOTE", cmbSourceFieldName1);
				map.put("TXT_REMOTE_PARENT", cmbWorkflowItem1);
				map.put("TXT_OUTBOUND", cmbOutboundCondition1);
				map.put("BASE_CLASS", TrackingReportScreen.this);
				new WFSessionVarWizard1(map);
			}
		});
		/* Outbound Condition */
		lblOutboundCondition1 = new Label(fieldTypeComposite, SWT.NONE);
		lblOutboundCondition1.setEnabled(false);
		lblOutboundCondition1.setText(LocalizedText
				.getLocalizedString("LBL_OUT_COND"));
		cmbOutboundCondition1 = new Combo(fieldTypeComposite, SWT.BORDER
				| SWT.READ_ONLY);
		cmbOutboundCondition1.setEnabled(false);
		cmbOutboundCondition1.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				try {
					Field fld = lastSelectedTrackingReportField
							.getField();
					@SuppressWarnings({ "unchecked", "rawtypes" })
					HashMap fieldMap = fld.getTemplateAttribs();
					fieldMap.remove("OUTBOUND_NAME");
					fieldMap.remove("MAPNAME");
					cmbSourceFieldName1.removeAll();
					String outbound = cmbOutboundCondition1.getText();
					if (outbound.equals(LocalizedText
							.getLocalizedString("EMPTY_COMBO"))
							|| outbound.equals(LocalizedText
									.getLocalizedString("SELECT"))) {
						cmbSourceFieldName1.add(LocalizedText
								.getLocalizedString("EMPTY_COMBO"));
						cmbSourceFieldName1.setText(cmbSourceFieldName1
								.getItem(0));
					} else {
						setOutboundSelection1(outbound);
					}
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		cmbOutboundCondition1.addFocusListener(new FocusAdapter() {
			public void focus(FocusEvent fe) {
				try {
					Field fld = lastSelectedTrackingReportField
							.getField();
					@SuppressWarnings({ "unchecked", "rawtypes" })
					HashMap fieldMap = fld.getTemplateAttribs();
					fieldMap.remove("OUTBOUND_NAME");
					fieldMap.remove("MAPNAME");
					cmbSourceFieldName1.removeAll();
					String outbound = cmbOutboundCondition1.getText();
					if (outbound.equals(LocalizedText
							.getLocalizedString("EMPTY_COMBO"))
							|| outbound.equals(LocalizedText
									.getLocalizedString("SELECT"))) {
						cmbSourceFieldName1.add(LocalizedText
								.getLocalizedString("EMPTY_COMBO"));
						cmbSourceFieldName1.setText(cmbSourceFieldName1
								.getItem(0));
					} else {
						setOutboundSelection1(outbound);
					}
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}

			}
		});

		lblSourceFieldName1 = new Label(fieldTypeComposite, SWT.NONE);
		lblSourceFieldName1.setText(LocalizedText
				.getLocalizedString("LBL_SOURCE_FIELD_NAME"));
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

		/* Map name button. */
		btnSessionMapName = new Button(fieldTypeComposite, SWT.PUSH);
		btnSessionMapName.setText("...");
		btnSessionMapName.setEnabled(false);
		btnSessionMapName.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				@SuppressWarnings("rawtypes")
				HashMap map = new HashMap();
				if (lastSelectedTrackingReportField == null)
					return;
				Field fld = lastSelectedTrackingReportField
						.getField();
				@SuppressWarnings({ "unchecked", "rawtypes" })
				HashMap fieldMap = fld.getTemplateAttribs();
				map.put("WORKFLOW", WorkflowController.getSelectedWorkflow());
				map.put("SOURCE", "OUTBOUND");
				map.put("OBJECT", fieldMap);
				map.put("TXT_REMOTE", cmbSourceFieldName1);
				map.put("TYPE", lblSourceFieldName1.getText());
				new WFSessionVarWizard3(map);
			}
		});

		/* Pattern */
		lblPattern = new Label(fieldTypeComposite, SWT.NONE);
		lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));
		txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
		txtPattern.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				savePatternSelection();
			}
		});
		/* Pattern builder button. */
		btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
		btnPattern.setText("...");
		btnPattern.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (lastSelectedTrackingReportField != null) {
					Field fld = lastSelectedTrackingReportField
							.getField();
					// This builder also returns when the Field is null, before reading its
					// attribute map.
					if (fld == null)
						return;
					@SuppressWarnings({ "unchecked", "rawtypes" })
					HashMap fieldMap = fld.getTemplateAttribs();
					new DatePatternBuilderDialog(txtPattern, 2, fieldMap);
				}
			}
		});

		/* TimeZone */
		lblTimeZone = new Label(fieldTypeComposite, SWT.NONE);
		lblTimeZone.setText(LocalizedText.getLocalizedString("LBL_TIMEZONE"));
		txtTimeZone = new Text(fieldTypeComposite, SWT.BORDER);
		txtTimeZone.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				saveTimeZoneSelection();
			}
		});
		btnTimeZone = new Button(fieldTypeComposite, SWT.PUSH);
		btnTimeZone.setText("...");
		btnTimeZone.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (lastSelectedTrackingReportField != null) {
					Field fld = lastSelectedTrackingReportField
							.getField();
					@SuppressWarnings({ "unchecked", "rawtypes" })
					HashMap fieldMap = fld.getTemplateAttribs();
					new TimeZoneBuilderDialog(txtTimeZone, 2, fieldMap);
				}
			}
		});

		/* Padding Direction */
		lblPadDir = new Label(fieldTypeComposite, SWT.NONE);
		lblPadDir.setText(LocalizedText
				.getLocalizedString("LBL_PADDING_DIRECTION"));
		cmbPadDir = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbPadDir.setItems(new String[] {
				LocalizedText.getLocalizedString("LEFT"),
				LocalizedText.getLocalizedString("RIGHT") });
		cmbPadDir.setText(cmbPadDir.getItem(0));
		cmbPadDir.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				savePadDirSelection();
			}
		});

		/* Fill Character */
		lblFillChar = new Label(fieldTypeComposite, SWT.NONE);
		lblFillChar.setText(LocalizedText
				.getLocalizedString("LBL_FILL_CHAR"));
		cmbFillChar = new Combo(fieldTypeComposite, SWT.BORDER);
		cmbFillChar.setItems(new String[] {
				LocalizedText.getLocalizedString("NONE"),
				LocalizedText.getLocalizedString("SPACE")});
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

		/* Length */
		lblLength = new Label(fieldTypeComposite, SWT.NONE);
		lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));
		txtLength = new Text(fieldTypeComposite, SWT.BORDER);
		txtLength.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				saveLengthSelection();
			}
		});

		/* On Error */
		lblOnError = new Label(fieldTypeComposite, SWT.NONE);
		lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));
		cmbOnError = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbOnError.setItems(new String[] {
				LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"),
				LocalizedText.getLocalizedString("LEAVE_BLANK") });
		cmbOnError.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveOnErrorSelection();
			}
		});

		/* Default Value */
		lblDefVal = new Label(fieldTypeComposite, SWT.NONE);
		lblDefVal.setText(LocalizedText
				.getLocalizedString("LBL_DEFAULT_VALUE"));
		txtDefVal = new Text(fieldTypeComposite, SWT.BORDER);
		txtDefVal.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				saveDefaultValueSelection();
			}
		});

		/* Date Interval */
		if (precedingActionUsesDate) {
			// The interval combo lists localized units from ScheduleLocalizationUtil.
			// saveDateIntervalSelection converts the choice back to a plain unit.
			lblDateInterval = new Label(fieldTypeComposite, SWT.NONE);
			lblDateInterval.setText(LocalizedText
					.getLocalizedString("LBL_DATE_INTERVAL"));
			cmbDateInterval = new Combo(fieldTypeComposite, SWT.BORDER
					| SWT.READ_ONLY);
			cmbDateInterval.setItems(ScheduleLocalizationUtil
					.getLocalizedIntervalUnits());
			cmbDateInterval.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					saveDateIntervalSelection();
				}
			});
		}

		/* Trim Data */
		btnTrimData = new Button(fieldTypeComposite, SWT.CHECK | SWT.CENTER);
		btnTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
		btnTrimData.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveTrimDataSelection();
			}
		});

		/* Advanced Properties */
		btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);
		btnAdvancedProperties.setText(LocalizedText
				.getLocalizedString("BTN_ADV_PROPERTIES"));
		btnAdvancedProperties.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (lastSelectedTrackingReportField != null) {
					Field fld = lastSelectedTrackingReportField
							.getField();
					new AdvancedPropertiesDialog(SWT.NONE, fld, btnAdvancedProperties);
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
		if (precedingActionUsesDate) {
			data = new FormData();
			data.top = new FormAttachment(lblOnError, 8);
			data.left = new FormAttachment(0, 10);
			lblDateInterval.setLayoutData(data);
			data = new FormData();
			data.top = new FormAttachment(lblOnError, 8);
			data.left = new FormAttachment(0, 145);
			data.right = new FormAttachment(100, -10);
			cmbDateInterval.setLayoutData(data);
		}
		data = new FormData();
		// The default-value row attaches under the interval row when it exists, and under on-error
		// otherwise, so no gap is left either way.
		data.top = new FormAttachment(
				precedingActionUsesDate ? lblDateInterval : lblOnError, 8);
		data.left = new FormAttachment(0, 10);
		lblDefVal.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(
				precedingActionUsesDate ? lblDateInterval : lblOnError, 8);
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
		loadTimeZoneSelection();
		loadPatternSelection();
		loadPadDirSelection();
		loadFillCharSelection();
		loadLengthSelection();
		loadOnErrorSelection();
		loadTrimDataSelection();
		loadIgnoreGlobalSub();
		loadEscapeXML();
		// The interval is loaded only when its combo was created. loadDateIntervalSelection would
		// otherwise write into a widget of another panel.
		if (precedingActionUsesDate) {
			loadDateIntervalSelection();
		}
	}


	/**
	 * Builds the INTEGER panel: source mapping rows, a number pattern with a builder, an optional
	 * date interval, on-error with a default value, trim data and advanced properties. It has no
	 * padding, fill or length widgets.
	 */
	private void createFieldTypeIntegerComposite() {
		Composite oldComposite = (Composite)fieldTypeViewForm.getContent();
		if(oldComposite != null) 
			if(!oldComposite.isDisposed())
				oldComposite.dispose();

		Composite fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
		fieldTypeComposite.setLayout(new FormLayout());

		lblSourceRecordName1 = new Label(fieldTypeComposite, SWT.NONE);
		lblSourceRecordName1.setText(LocalizedText.getLocalizedString("LBL_SOURCE_RECORD_NAME"));
		cmbSourceRecordName1 = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
		// Unsorted, with only TRADING_PARTNER_KEYS removed, the same as the date panels.
		cmbSourceRecordName1.setItems(DataProvider.getRecordTypeComboValues());
		try{
			cmbSourceRecordName1.remove(LocalizedText.getLocalizedString("TRADING_PARTNER_KEYS"));
		}catch (Exception e) {}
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

				if(wfItemName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || 
						wfItemName.equals(LocalizedText.getLocalizedString("SELECT"))) {
					cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
					cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
					lblSourceFieldName1.setEnabled(false);
					cmbSourceFieldName1.setEnabled(false);
				} else {
					onWorkflowItemSelection1(wfItemName);
				}
			}
		});
		
		btnSessionWizard = new Button(fieldTypeComposite,SWT.PUSH);
		btnSessionWizard.setText("...");
		btnSessionWizard.setEnabled(false);
		
		btnSessionWizard.addListener(SWT.Selection, new Listener() {
		
			@SuppressWarnings("unchecked")
			@Override
			public void handleEvent(Event event) {
				HashMap map = new HashMap();
				map.put("SOURCE", "OUTBOUND");
				
				// Returns when the Field is null, then hands the attribute map and the three
				// mapping combos to WFSessionVarWizard1.
				Field fld = lastSelectedTrackingReportField.getField();
				if(fld == null)
					return;
				HashMap fieldMap = fld.getTemplateAttribs();
				
				map.put("OBJECT", fieldMap);
				map.put("OBJECT_PARAM", "1");
				map.put("CALL_WORKFLOW_FLAG", true);
				map.put("TXT_REMOTE", cmbSourceFieldName1);
				map.put("TXT_REMOTE_PARENT", cmbWorkflowItem1);
				map.put("TXT_OUTBOUND", cmbOutboundCondition1);
				
				map.put("BASE_CLASS", TrackingReportScreen.this);
				new WFSessionVarWizard1(map);
			}
		});
		
		lblOutboundCondition1 = new Label(fieldTypeComposite, SWT.NONE);
		lblOutboundCondition1.setEnabled(false);
		lblOutboundCondition1.setText(LocalizedText.getLocalizedString("LBL_OUT_COND"));
		cmbOutboundCondition1 = new Combo(fieldTypeComposite, SWT.READ_ONLY|SWT.BORDER);
		cmbOutboundCondition1.setEnabled(false);
		// Clears OUTBOUND_NAME and MAPNAME before anything else, so an outbound change never keeps
		// a field chosen under another outbound.
		cmbOutboundCondition1.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				try {
					Field fld = lastSelectedTrackingReportField.getField();
					HashMap fieldMap = fld.getTemplateAttribs();
					fieldMap.remove("OUTBOUND_NAME");
					fieldMap.remove("MAPNAME");
					
					cmbSourceFieldName1.removeAll();
					
					String outbound = cmbOutboundCondition1.getText();
					if(outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || 
							outbound.equals(LocalizedText.getLocalizedString("SELECT"))) {
						cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
						cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
					} else {
						setOutboundSelection1(outbound);
					}
				} catch(Throwable t) {new ExceptionScreen(t);}
			}
		});
		cmbOutboundCondition1.addFocusListener(new FocusAdapter() {
			public void focus(FocusEvent fe) {
				try {
					Field fld = lastSelectedTrackingReportField.getField();
					HashMap fieldMap = fld.getTemplateAttribs();
					fieldMap.remove("OUTBOUND_NAME");
					fieldMap.remove("MAPNAME");
					
					cmbSourceFieldName1.removeAll();
					
					String outbound = cmbOutboundCondition1.getText();
					if(outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || 
							outbound.equals(LocalizedText.getLocalizedString("SELECT"))) {
						cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
						cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
					} else {
						setOutboundSelection1(outbound);
					}
				} catch(Throwable t) {new ExceptionScreen(t);}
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
		
		btnSessionMapName = new Button(fieldTypeComposite,SWT.PUSH);
		btnSessionMapName.setText("...");
		btnSessionMapName.setEnabled(false);
		btnSessionMapName.addListener(SWT.Selection, new Listener() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleEvent(Event event) {
				HashMap map = new HashMap();
				if(lastSelectedTrackingReportField == null)
					return;
				Field fld = lastSelectedTrackingReportField.getField();
				HashMap fieldMap = fld.getTemplateAttribs();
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
		txtPattern.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent event) {
				savePatternSelection();
			}			
		});

		btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
		btnPattern.setText("...");
		btnPattern.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if(lastSelectedTrackingReportField != null) {
					Field fld = lastSelectedTrackingReportField.getField();
					HashMap fieldMap = fld.getTemplateAttribs();

					// The pattern builder is handed this panel's pattern text only (an integer
					// has no precision or rounding) and writes its result back into that box,
					// which saves it on focus loss as a typed pattern.
					new NumberPatternBuilderDialog(new Control[] {txtPattern}
						, NumberPatternBuilderDialog.QUICK_ADD_DIALOG, fieldMap);
				}
			}
		});
		
		// The interval row exists only while precedingActionUsesDate is true. The layout and load
		// code below test the same flag.
		if(precedingActionUsesDate) {
			lblDateInterval = new Label(fieldTypeComposite, SWT.NONE);
			lblDateInterval.setText(LocalizedText.getLocalizedString("LBL_DATE_INTERVAL"));
			cmbDateInterval = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
			cmbDateInterval.setItems(ScheduleLocalizationUtil.getLocalizedIntervalUnits());
			cmbDateInterval.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event event) {
					saveDateIntervalSelection();
				}
			});
		}

		lblOnError = new Label(fieldTypeComposite, SWT.NONE);
		lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));
		cmbOnError = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
		cmbOnError.setItems(new String[] {
			LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"),
			LocalizedText.getLocalizedString("LEAVE_BLANK")
		} );
		cmbOnError.addListener(SWT.Selection, new Listener() {
			@Override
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
			@Override
			public void handleEvent(Event event) {
				saveTrimDataSelection();
			}
		});
		
		btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);
		btnAdvancedProperties.setText(LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES"));
		btnAdvancedProperties.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if(lastSelectedTrackingReportField != null) {
					Field fld = lastSelectedTrackingReportField.getField();
					new AdvancedPropertiesDialog(SWT.NONE, fld, btnAdvancedProperties);
				}
			}
		});

		/* position first set of elements */
		FormData data = new FormData();
		/* lblSourceRecordName */
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
		lblSourceRecordName1.setLayoutData(data);

		/* cmbSourceRecordName */
		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		cmbSourceRecordName1.setLayoutData(data);

		/* lblWorkflowItem */
		data = new FormData();
		data.top = new FormAttachment(lblSourceRecordName1, 8);
		data.left = new FormAttachment(0, 10);
		lblWorkflowItem1.setLayoutData(data);

		/* cmbWorkflowItem */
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

		/* lblOutboundCondition */
		data = new FormData();
		data.top = new FormAttachment(lblWorkflowItem1, 8);
		data.left = new FormAttachment(0, 10);
		lblOutboundCondition1.setLayoutData(data);

		/* cmbOutboundCondition */
		data = new FormData();
		data.top = new FormAttachment(lblWorkflowItem1, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		cmbOutboundCondition1.setLayoutData(data);
		
		/* lblSourceFieldName */
		data = new FormData();
		data.top = new FormAttachment(lblOutboundCondition1, 8);
		data.left = new FormAttachment(0, 10);
		lblSourceFieldName1.setLayoutData(data);
		
		/* cmbSourceFieldName */
		data = new FormData();
		data.top = new FormAttachment(lblOutboundCondition1, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -40);
		cmbSourceFieldName1.setLayoutData(data);
		
		/* btnSessionMapName */
		data = new FormData();
		data.top = new FormAttachment(lblOutboundCondition1, 8);
		data.left = new FormAttachment(cmbSourceFieldName1, 1);
		data.right = new FormAttachment(100, -10);
		btnSessionMapName.setLayoutData(data);
		
		/* lblPattern */
		data = new FormData();
		data.top = new FormAttachment(lblSourceFieldName1, 8);
		data.left = new FormAttachment(0, 10);
		lblPattern.setLayoutData(data);

		/* txtPattern */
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
		
		if(precedingActionUsesDate) {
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
		// On-error attaches under the interval row when it exists, and under the pattern row
		// otherwise.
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
		
		// Installed before the loads, so they fill widgets that are already in the view form.
		fieldTypeViewForm.setContent(fieldTypeComposite);
		
		Utils.changeStyles(fieldTypeComposite);
		
		// Only the matching loads run. loadOnErrorSelection also fills the default-value box and
		// enables or disables it.
		loadRecordTypeSelection();
		loadPatternSelection();
		if(precedingActionUsesDate)
			loadDateIntervalSelection();
		loadOnErrorSelection();
		loadTrimDataSelection();
		
	}

	/**
	 * Packed Integer Field:
	 */
	private void createFieldTypePackedIntComposite() {

		// Setup layout for Packed Integer
		Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
		if (oldComposite != null && !oldComposite.isDisposed()) {
			oldComposite.dispose();
		}
		// Serves both PACKED_INT and ZONED_INT. It has the source mapping rows without a map-name
		// button, a decimal-point text, a signed flag, precision, on-error, default value, trim
		// data and advanced properties.
		Composite fieldTypeComposite = new Composite(fieldTypeViewForm,
				SWT.NONE);
		fieldTypeComposite.setLayout(new FormLayout());

        lblSourceRecordName1 = new Label(fieldTypeComposite, SWT.NONE);
                lblSourceRecordName1.setText(LocalizedText.getLocalizedString("LBL_SOURCE_RECORD_NAME"));

        cmbSourceRecordName1 = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
        cmbSourceRecordName1.setItems(DataProvider.getRecordTypeComboValues());
		try {
			cmbSourceRecordName1.remove(LocalizedText.getLocalizedString("TRADING_PARTNER_KEYS"));
		} catch (Exception e2) {
			
		}
        cmbSourceRecordName1.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
            	saveRecordTypeSelection();
            }
        });

        lblWorkflowItem1 = new Label(fieldTypeComposite, SWT.NONE);
                lblWorkflowItem1.setText(LocalizedText.getLocalizedString("LBL_WORKFLOW_ITEM"));

        cmbWorkflowItem1 = new Combo(fieldTypeComposite, SWT.BORDER);
        // The workflow combo starts disabled, while its label is left enabled on this panel.
        // saveRecordTypeSelection and loadRecordTypeSelection set both later.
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

                // Nothing opens before a field is selected. After the early return, the second
                // test is always true.
                if(lastSelectedTrackingReportField == null) {
                    return;
                }

                if(lastSelectedTrackingReportField != null){
                    Field fld = lastSelectedTrackingReportField.getField();
                    HashMap fieldMap = fld.getTemplateAttribs();

                    map.put("OBJECT", fieldMap);
                    map.put("OBJECT_PARAM", "1");
                    map.put("CALL_WORKFLOW_FLAG", true);
                    map.put("TXT_REMOTE", cmbSourceFieldName1);

                    map.put("TXT_REMOTE_PARENT", cmbWorkflowItem1);

                    map.put("TXT_OUTBOUND", cmbOutboundCondition1);

                    map.put("BASE_CLASS", TrackingReportScreen.this);

                    new WFSessionVarWizard1(map);
                }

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
                            // This variant returns when no field is selected, before reading the
                            // attribute map.
                            if(lastSelectedTrackingReportField == null) {
                                return;
                            }

                            Field fld = lastSelectedTrackingReportField.getField();
                            HashMap fieldMap = fld.getTemplateAttribs();

                            fieldMap.remove("OUTBOUND_NAME");
                            fieldMap.remove("MAPNAME");

                            cmbSourceFieldName1.removeAll();
                            String outbound = cmbOutboundCondition1.getText();
                            if ( outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || outbound.equals(LocalizedText.getLocalizedString("SELECT"))) {
                                cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
                                cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
                            } else {

                                setOutboundSelection1(outbound);
                            }

                        } catch (Throwable t) { new ExceptionScreen(t); }
                    }
                });

                cmbOutboundCondition1.addFocusListener(new FocusAdapter() {
                    public void focus(FocusEvent fe) {
                        try {
                            if(lastSelectedTrackingReportField == null) {
                                return;
                            }
                            Field fld = lastSelectedTrackingReportField.getField();
                            HashMap fieldMap = fld.getTemplateAttribs();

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

                        } catch (Throwable t) { new ExceptionScreen(t); }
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

        // The box labelled decimal point precision is saved through savePatternSelection, so its
        // text goes into PATTERN and INBOUND_PATTERN. The separate precision box below goes into
        // PRECISION.
        lblPattern = new Label(fieldTypeComposite, SWT.NONE);
        lblPattern.setText(LocalizedText.getLocalizedString("LBL_DECIMAL_POINT_PRECISION"));
        txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
        txtPattern.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {savePatternSelection();}
        });

        btnIsSigned = new Button(fieldTypeComposite, SWT.CHECK);
        btnIsSigned.setText(LocalizedText.getLocalizedString("LBL_SIGNED"));
        // The checkbox is stored inverted as UNSIGNED: checked writes FALSE and unchecked writes
        // TRUE.
        btnIsSigned.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
            	saveSignedSelection();
            }
        });

        lblPrecision = new Label(fieldTypeComposite, SWT.NONE);
        lblPrecision.setText(LocalizedText.getLocalizedString("LBL_PRECISION"));
        txtPrecision = new Text(fieldTypeComposite, SWT.BORDER);
        // Nine digits at most, and keys pass through Utils.checkInteger, like the ALPHA length
        // box.
        txtPrecision.setTextLimit(9);
        txtPrecision.addKeyListener(new KeyAdapter() {
            public void keyPressed(final KeyEvent evt) {Utils.checkInteger(evt);}
        });
        txtPrecision.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {savePrecisionSelection();}
        });

        lblOnError = new Label(fieldTypeComposite, SWT.NONE);
        lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));
        cmbOnError = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
        cmbOnError.setItems(new String[] {
                LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"), LocalizedText.getLocalizedString("LEAVE_BLANK")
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

        btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);
        btnAdvancedProperties.setText(LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES"));
        btnAdvancedProperties.addListener(SWT.Selection, new Listener() {
        	public void handleEvent(Event event) {

                if(lastSelectedTrackingReportField != null) {
                    Field fld = lastSelectedTrackingReportField.getField();
                    new AdvancedPropertiesDialog(SWT.NONE, fld, btnAdvancedProperties);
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
        data.right = new FormAttachment(100, -10);
        cmbSourceFieldName1.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblSourceFieldName1, 8);
        data.left = new FormAttachment(0, 10);
        lblPattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblSourceFieldName1, 8);
        data.left = new FormAttachment(0, 145);
        // The decimal text stops 100 pixels from the edge, leaving room for the signed checkbox
        // placed from 80 to 10 pixels from the right.
        data.right = new FormAttachment(100, -100);
        txtPattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblSourceFieldName1, 10);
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
        data.left = new FormAttachment(0, 145);
        btnTrimData.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnTrimData, 8);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -10);
        btnAdvancedProperties.setLayoutData(data);

        fieldTypeViewForm.setContent(fieldTypeComposite);

        // Load current selections:
        Utils.changeStyles(fieldTypeComposite);
        // The default-value box is filled by loadOnErrorSelection, which also sets its enabled
        // state.
        loadRecordTypeSelection();
        loadPatternSelection();
        loadPrecisionSelection();
        loadSignedSelection();
        loadOnErrorSelection();
        loadTrimDataSelection();
    }

    /**
     * Builds the BIT_FLAG panel with two read-only combos: bit position 1 to 8 and bit value 0 or
     * 1. It has no source mapping widgets.
     */
    private void createFieldTypeBitFlagComposite() {
        // Setup layout for Bit Flag
        Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
        if (oldComposite != null && !oldComposite.isDisposed()) {
            oldComposite.dispose();
        }
        Composite fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
        fieldTypeComposite.setLayout(new FormLayout());

        // Row 1:
        lblBitPosition = new Label(fieldTypeComposite, SWT.NONE);
        lblBitPosition.setText(LocalizedText.getLocalizedString("LBL_BIT_POSITION"));
        cmbBitPosition = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
        // The positions are the strings 1 to 8 and are stored exactly as shown, under
        // BIT_POSITION.
        cmbBitPosition.setItems(new String[] { "1", "2", "3", "4", "5", "6", "7", "8" });
        cmbBitPosition.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {saveBitPositionSelection();}
        });

        // Row 2:
        lblBitValue = new Label(fieldTypeComposite, SWT.NONE);
        lblBitValue.setText(LocalizedText.getLocalizedString("LBL_BIT_VALUE"));
        cmbBitValue = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
        // The value is stored under VALUE, the same key constants use, so a later constant save or
        // a record-type change replaces or removes it.
        cmbBitValue.setItems(new String[] { "0", "1" });
        cmbBitValue.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {saveBitValueSelection();}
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

        fieldTypeViewForm.setContent(fieldTypeComposite);

        Utils.changeStyles(fieldTypeComposite);

        // Load current selections:
        loadBitPositionSelection();
        // Both loads write their shown value back to the map and the Field. A field just switched
        // to BIT_FLAG therefore has position 1 and value 0 stored at once.
        loadBitValueSelection();
    }


	/**
	 * This method creates the FieldTypeComposite which contains the appropriate
	 * controls for it's intented purpose.
	 */
	private void createFieldTypeFloatComposite() {
		// Builds the FLOAT panel: source mapping rows, pattern with builder, precision, on-error
		// with a default value, trim data, a rounding checkbox and advanced properties.
		Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
		if (oldComposite != null && !oldComposite.isDisposed()) {
			oldComposite.dispose();
		}

		Composite fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
		fieldTypeComposite.setLayout(new FormLayout());

		// Row#1
		lblSourceRecordName1 = new Label(fieldTypeComposite, SWT.NONE);
		lblSourceRecordName1.setText(LocalizedText.getLocalizedString("LBL_SOURCE_RECORD_NAME"));

		cmbSourceRecordName1 = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
		cmbSourceRecordName1.setItems(DataProvider.getRecordTypeComboValues());
		try {
			cmbSourceRecordName1.remove(LocalizedText.getLocalizedString("TRADING_PARTNER_KEYS"));
		} catch (Exception es) {
		}
		cmbSourceRecordName1.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveRecordTypeSelection();
			}
		});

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
				} else {
					onWorkflowItemSelection1(wfItemName);
				}
			}
		});

		// Row #2
		btnSessionWizard = new Button(fieldTypeComposite, SWT.PUSH);
		btnSessionWizard.setText("...");
		btnSessionWizard.setEnabled(false);
		btnSessionWizard.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				Field fld;
				HashMap fieldMap;
				HashMap map = new HashMap();
				map.put("SOURCE", "OUTBOUND");
				// Nothing opens before a field is selected; the second test is then always true.
				if (lastSelectedTrackingReportField == null)
					return;
				if (lastSelectedTrackingReportField != null) {
					fld = lastSelectedTrackingReportField.getField();
					fieldMap = fld.getTemplateAttribs();
					map.put("OBJECT", fieldMap);
					map.put("OBJECT_PARAM", "1");
					map.put("CALL_WORKFLOW_FLAG", true);
					map.put("TXT_REMOTE", cmbSourceFieldName1);
					map.put("TXT_REMOTE_PARENT", cmbWorkflowItem1);
					map.put("TXT_OUTBOUND", (cmbOutboundCondition1));
					map.put("BASE_CLASS", TrackingReportScreen.this);
					new WFSessionVarWizard1(map);
				}
			}
		});

		// Row #3
		lblOutboundCondition1 = new Label(fieldTypeComposite, SWT.NONE);
		lblOutboundCondition1.setEnabled(false);
		lblOutboundCondition1.setText(LocalizedText.getLocalizedString("LBL_OUT_COND"));

		cmbOutboundCondition1 = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
		cmbOutboundCondition1.setEnabled(false);
		cmbOutboundCondition1.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				try {
					Field fld;
					HashMap fieldMap;

					// Returns when no field is selected, before clearing OUTBOUND_NAME and
					// MAPNAME.
					if (lastSelectedTrackingReportField == null)
						return;

					fld = lastSelectedTrackingReportField.getField();
					fieldMap = fld.getTemplateAttribs();
					fieldMap.remove("OUTBOUND_NAME");
					fieldMap.remove("MAPNAME");

					cmbSourceFieldName1.removeAll();

					String strOutbound = cmbOutboundCondition1.getText();
					if (strOutbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || strOutbound.equals(LocalizedText.getLocalizedString("SELECT"))) {
						cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
						cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));

					} else {
						setOutboundSelection1(strOutbound);
					}
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		cmbOutboundCondition1.addFocusListener(new FocusAdapter() {
			public void focus(FocusEvent fe) {
				try {
					Field fld;
					HashMap fieldMap;

					if (lastSelectedTrackingReportField == null)
						return;

					fld = lastSelectedTrackingReportField.getField();
					fieldMap = fld.getTemplateAttribs();
					fieldMap.remove("OUTBOUND_NAME");
					fieldMap.remove("MAPNAME");

					cmbSourceFieldName1.removeAll();

					String strOutbound = cmbOutboundCondition1.getText();
					if (strOutbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) || strOutbound.equals(LocalizedText.getLocalizedString("SELECT"))) {
						cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
						cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));

					} else {
						setOutboundSelection1(strOutbound);
					}
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		// Row #4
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

		// Session variable wizard
		btnSessionMapName = new Button(fieldTypeComposite, SWT.PUSH);
		btnSessionMapName.setText("...");
		btnSessionMapName.setEnabled(false);
		btnSessionMapName.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				Field fld;
				HashMap fieldMap;
				HashMap map = new HashMap();
				if (lastSelectedTrackingReportField == null)
					return;
				if (lastSelectedTrackingReportField != null) {
					fld = lastSelectedTrackingReportField.getField();
					fieldMap = fld.getTemplateAttribs();
					map.put("WORKFLOW", WorkflowController.getSelectedWorkflow());
					map.put("SOURCE", "OUTBOUND");
					map.put("OBJECT", fieldMap);
					map.put("TXT_REMOTE", cmbSourceFieldName1);
					map.put("TYPE", lblSourceFieldName1.getText());
					new WFSessionVarWizard3(map);
				}
			}
		});

		// Row #5
		lblPattern = new Label(fieldTypeComposite, SWT.NONE);
		lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));

		txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
		txtPattern.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				savePatternSelection();
			}
		});

		// Pattern selection button
		btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
		btnPattern.setText("...");
		btnPattern.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				Field fld;
				HashMap fieldMap;
				Control[] c;
				if (lastSelectedTrackingReportField != null) {
					fld = lastSelectedTrackingReportField.getField();
					fieldMap = fld.getTemplateAttribs();

					// The number pattern dialog gets the pattern, precision and rounding controls
					// in this order, so it can fill all three from one choice, and the field, on
					// which OK sets all three.
					c = new Control[3];
					c[0] = txtPattern;
					c[1] = txtPrecision;
					c[2] = btnUseRoundingForFloats;

					// Unlike the integer panel, this builder gets the Field itself rather than its
					// attribute map.
					new NumberPatternBuilderDialog(c, SWT.NONE, fld);
				}
			}
		});

		// Row #6
		lblPrecision = new Label(fieldTypeComposite, SWT.NONE);
		lblPrecision.setText(LocalizedText.getLocalizedString("LBL_PRECISION"));

		// Precision has no digit filter here. savePrecisionSelection stores whatever text is in
		// the box.
		txtPrecision = new Text(fieldTypeComposite, SWT.BORDER);
		txtPrecision.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				savePrecisionSelection();
			}
		});

		// Row #7
		lblOnError = new Label(fieldTypeComposite, SWT.NONE);
		lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));

		cmbOnError = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
		cmbOnError.setItems(new String[] { LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"), LocalizedText.getLocalizedString("LEAVE_BLANK") });
		cmbOnError.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveOnErrorSelection();
			}
		});

		// Row #8
		lblDefVal = new Label(fieldTypeComposite, SWT.NONE);
		lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));

		txtDefVal = new Text(fieldTypeComposite, SWT.BORDER);
		txtDefVal.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				saveDefaultValueSelection();
			}
		});

		// Row #9
		btnTrimData = new Button(fieldTypeComposite, SWT.CHECK | SWT.CENTER);
		btnTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
		btnTrimData.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveTrimDataSelection();
			}
		});

		// Row #10
		btnUseRoundingForFloats = new Button(fieldTypeComposite, SWT.CHECK);
		btnUseRoundingForFloats.setText(LocalizedText.getLocalizedString("BTN_ALLOW_ROUNDING_FOR_FLOAT"));
		// Stored as ROUND, TRUE or FALSE, in the map and the Field.
		btnUseRoundingForFloats.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveUseRoundingForFloatsSelection();
			}
		});

		// Row #11
		btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);
		btnAdvancedProperties.setText(LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES"));
		btnAdvancedProperties.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				Field fld;
				if (lastSelectedTrackingReportField != null) {
					fld = lastSelectedTrackingReportField.getField();
					new AdvancedPropertiesDialog(SWT.NONE, fld, btnAdvancedProperties);
				}
			}
		});

		FormData data;

		// Row #1
		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
		lblSourceRecordName1.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		cmbSourceRecordName1.setLayoutData(data);

		// Row #2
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

		// Row #3
		data = new FormData();
		data.top = new FormAttachment(lblWorkflowItem1, 8);
		data.left = new FormAttachment(0, 10);
		lblOutboundCondition1.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblWorkflowItem1, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		cmbOutboundCondition1.setLayoutData(data);

		// Row #4
		data = new FormData();
		data.top = new FormAttachment(lblOutboundCondition1, 8);
		data.left = new FormAttachment(0, 10);
		lblSourceFieldName1.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblOutboundCondition1, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		cmbSourceFieldName1.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblOutboundCondition1, 8);
		data.left = new FormAttachment(cmbSourceFieldName1, 1);
		data.right = new FormAttachment(100, -10);
		btnSessionMapName.setLayoutData(data);

		// Row #5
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

		// Row #6
		data = new FormData();
		data.top = new FormAttachment(lblPattern, 8);
		data.left = new FormAttachment(0, 10);
		lblPrecision.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblPattern, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		txtPrecision.setLayoutData(data);

		// Row #7
		data = new FormData();
		data.top = new FormAttachment(lblPrecision, 8);
		data.left = new FormAttachment(0, 10);
		lblOnError.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblPrecision, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		cmbOnError.setLayoutData(data);

		// Row #8
		data = new FormData();
		data.top = new FormAttachment(lblOnError, 8);
		data.left = new FormAttachment(0, 10);
		lblDefVal.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblOnError, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		txtDefVal.setLayoutData(data);

		// Row #9
		data = new FormData();
		data.top = new FormAttachment(lblDefVal, 12);
		data.left = new FormAttachment(0, 145);
		btnTrimData.setLayoutData(data);

		// Row #10
		data = new FormData();
		data.top = new FormAttachment(btnTrimData, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		btnUseRoundingForFloats.setLayoutData(data);

		// Row #11
		data = new FormData();
		data.top = new FormAttachment(btnUseRoundingForFloats, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		btnAdvancedProperties.setLayoutData(data);

		// Set the content of the view form
		fieldTypeViewForm.setContent(fieldTypeComposite);
		Utils.changeStyles(fieldTypeComposite);

		// Load the current selections after components are created
		loadRecordTypeSelection();
		// The default value text box is loaded together with the on-error selection.
		loadPatternSelection();
		// Precision loads after the pattern, so a PRECISION value stored separately is what the
		// box shows.
		loadPrecisionSelection();
		loadOnErrorSelection();
		loadTrimDataSelection();
		loadUseRoundingForFloatsSelection();
		// This panel creates neither checkbox, so both loads return at their disposal guard.
		loadIgnoreGlobalSub();
		loadEscapeXML();
	}

    /**
     * Builds the CONSTANT panel: an editable constant combo with a dialog button, a repeat count
     * unless a preceding action uses numbers or dates, and a date interval when one uses dates.
     */
    private void createFieldTypeConstantComposite() {

        //Dispose the previous field type panel
        Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
        if (oldComposite != null && !oldComposite.isDisposed()) oldComposite.dispose();
        Composite fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
        fieldTypeComposite.setLayout(new FormLayout());

        //CONSTANT VALUE
        lblConstantValue = new Label(fieldTypeComposite, SWT.NONE);
        lblConstantValue.setText(LocalizedText.getLocalizedString("LBL_CONST_VAL"));
        cmbConstantValue = new CustomCombo1(fieldTypeComposite, SWT.BORDER);
        // Items come from Constant as localized types. The combo is editable, and
        // saveConstantValueSelection converts its text back with getConstantTypeFromLocalizedType.
        cmbConstantValue.setItems(Constant.getLocalizedConstantTypes());
        // Saved on selection and on focus loss. Each save also recomputes LENGTH from the constant
        // and the repeat count.
        cmbConstantValue.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                saveConstantValueSelection();
            }
        });
        cmbConstantValue.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                saveConstantValueSelection();
            }
        });

        btnConstantValue = new Button(fieldTypeComposite, SWT.PUSH);
        btnConstantValue.setText("abc");

        //Constant value
        btnConstantValue.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(final Event event) {

                // Nothing opens before a field is selected. The mapping attributes are cleared
                // before the dialog opens, not after it closes.
                if (lastSelectedTrackingReportField == null) return;
                Field fld = lastSelectedTrackingReportField.getField();

                //Clear all the existing values in the instance variable
                fld.setRecordType(null);
                fld.setParent(null);
                fld.setMapName(null);
                fld.setPattern(null);
                fld.setPaddir(null);

                //Clear all the existing values in the view dictionary variable
                HashMap fieldMap = fld.getTemplateAttribs();
                fieldMap.remove("RECORD_TYPE");
                fieldMap.remove("MAPNAME");
                fieldMap.remove("PATTERN");
                fieldMap.remove("PADDIR");

                //Launch dialog for the user to enter the values
                new ConstantValueDialog(selectedTreeItem, fieldMap, cmbConstantValue, txtConstantRepeat, txtLength, 1);

            }
        });

        //Constant repeat, only when the preceding action uses neither numerics nor dates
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
            txtConstantRepeat.addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent event) {
                    // The text is trimmed before saving, so surrounding blanks do not make the
                    // repeat count fail to parse.
                    if (txtConstantRepeat != null)
                        txtConstantRepeat.setText(txtConstantRepeat.getText().trim());
                    saveConstantRepeatSelection();
                }
            });
        }

        //Date interval
        if (precedingActionUsesDate) {
            lblDateInterval = new Label(fieldTypeComposite, SWT.NONE);
            lblDateInterval.setText(LocalizedText.getLocalizedString("LBL_DATE_INTERVAL"));
            cmbDateInterval = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
            cmbDateInterval.setItems(ScheduleLocalizationUtil.getLocalizedIntervalUnits());
            cmbDateInterval.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(final Event event) {
                    saveDateIntervalSelection();
                }
            });
        }

        //And position the widgets accordingly

        FormData data = new FormData();

        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 10);
        lblConstantValue.setLayoutData(data);

        //Constant Value
        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 145);
        data.right = new FormAttachment(100, -40);
        cmbConstantValue.setLayoutData(data);

        //Constant value button
        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(cmbConstantValue, 1);
        data.right = new FormAttachment(100, -10);
        data.height = 20;
        btnConstantValue.setLayoutData(data);

        //Constant repeat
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

        //Date interval
        if (precedingActionUsesDate) {
            data = new FormData();
            // Inside this branch precedingActionUsesDate is true, so the test is false and the
            // interval row always attaches under the constant-value row.
            data.top = new FormAttachment(!precedingActionUsesNumerics && !precedingActionUsesDate ? lblConstantRepeat : lblConstantValue, 8);
            data.left = new FormAttachment(0, 10);
            lblDateInterval.setLayoutData(data);
            data = new FormData();
            data.top = new FormAttachment(!precedingActionUsesNumerics && !precedingActionUsesDate ? lblConstantRepeat : lblConstantValue, 8);
            data.left = new FormAttachment(0, 145);
            data.right = new FormAttachment(100, -10);
            cmbDateInterval.setLayoutData(data);
        }

        // Installed before the loads, so loadConstantValueSelection can fill a combo that is
        // already laid out.
        fieldTypeViewForm.setContent(fieldTypeComposite);
        Utils.changeStyles(fieldTypeComposite);

        //Load the stored selections into the new widgets
        loadConstantValueSelection();
        if (!precedingActionUsesNumerics && !precedingActionUsesDate) {
            // The repeat count is loaded only when its box was created on this panel.
            loadConstantRepeatSelection();
        }
        if (precedingActionUsesDate) {
            loadDateIntervalSelection();
        }
    }

    /**
     * Runs when the source record changes. It clears VALUE and resets the three dependent combos,
     * stores the core record type, and enables only the widgets that type needs. SESSION_DATA
     * lists workflow items, CALL_WORKFLOW_DATA restores the stored called-workflow item, and any
     * other type lists its map names directly.
     */
    private void saveRecordTypeSelection() {

        try {

            if (lastSelectedTrackingReportField == null) return;
            Field fld = lastSelectedTrackingReportField.getField();
            HashMap fieldMap = fld.getTemplateAttribs();

            // VALUE holds a constant or bit value. Mapping from a record replaces it, so it is
            // removed first.
            fieldMap.remove("VALUE");

            //Clear all widgets
            //They will be populated conditionally based on the state
            //as the user completes the entry
            cmbSourceFieldName1.removeAll();
            cmbWorkflowItem1.removeAll();
            cmbOutboundCondition1.removeAll();

            //Clear all selections
            cmbSourceFieldName1.setText("");
            cmbWorkflowItem1.setText("");
            cmbOutboundCondition1.setText("");

            // Everything starts disabled, and each branch below enables only what its record type
            // uses.
            lblWorkflowItem1.setEnabled(false);
            cmbWorkflowItem1.setEnabled(false);
            lblSourceFieldName1.setEnabled(false);
            cmbSourceFieldName1.setEnabled(false);
            btnSessionWizard.setEnabled(false);
            lblOutboundCondition1.setEnabled(false);
            cmbOutboundCondition1.setEnabled(false);

            String recType = cmbSourceRecordName1.getText();
            if (recType.equals(LocalizedText.getLocalizedString("SELECT")) ||
                    recType.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
                // A placeholder record type leaves every dependent widget disabled and empty, and
                // drops RECORD_TYPE.
                fieldMap.remove("RECORD_TYPE");
                return;
            }
            // Converts the localized record type to its core name, such as SESSION_DATA, which is
            // the form stored and compared below.
            recType = Utils.getCoreRecordType(recType);

            //Update field record type
            fieldMap.put("RECORD_TYPE", recType);
            fld.setRecordType(recType);

            //Set relevant widget activation and population
            //Session workflow items
            if (recType.equals("SESSION_DATA")) {

                lblWorkflowItem1.setEnabled(true);
                cmbWorkflowItem1.setEnabled(true);
                btnSessionWizard.setEnabled(false);
                lblOutboundCondition1.setEnabled(false);
                cmbOutboundCondition1.setEnabled(false);
                // Lists the available workflow item names, sorted, and takes the first as the
                // default.
                String[] wfItems = WorkflowController.getAvailableWfItemNames();
                cmbWorkflowItem1.setItems(sort(wfItems));
                sessWorkflowName = WorkflowController.selectedWorkflow.getName();
                // Builds the workflow name with the localized statistics suffix, which
                // onWorkflowItemSelection1 strips when a name lookup fails.
                sessWorkflowName += " (" + LocalizedText.getLocalizedString("STAT_WORKFLOW") + ")";
                String wfItemName = cmbWorkflowItem1.getItem(0);
                cmbWorkflowItem1.setText(wfItemName);

                // A single entry is applied at once, unless it is the EMPTY_COMBO placeholder, so
                // a one-item list needs no extra click.
                if (cmbWorkflowItem1.getItemCount() == 1) {

                    //Select the workflow item, which should be the only one
                    if (!wfItemName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))
                        onWorkflowItemSelection1(wfItemName);
                    else cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));

                }

            } else if (recType.equals("CALL_WORKFLOW_DATA")) {

                lblWorkflowItem1.setEnabled(true);
                cmbWorkflowItem1.setEnabled(true);
                lblOutboundCondition1.setEnabled(false);
                cmbOutboundCondition1.setEnabled(false);
                btnSessionWizard.setEnabled(true);
                // Rebuilds the called-workflow item from WFITEM and the stored account, group and
                // workflow names. Missing names become empty strings.
                String wfItemName = (String) fieldMap.get("WFITEM");
                String calledWfAccName = fieldMap.get("CALL_WORKFLOW_ACCOUNT") != null ? (String) fieldMap.get("CALL_WORKFLOW_ACCOUNT") : "";
                String calledWfGroupName = fieldMap.get("CALL_WORKFLOW_GROUP") != null ? (String) fieldMap.get("CALL_WORKFLOW_GROUP") : "";
                String calledWfName = fieldMap.get("CALL_WORKFLOW") != null ? (String) fieldMap.get("CALL_WORKFLOW") : "";
                WorkflowItem wfItem = WorkflowController.getWfItemFromCalledWorkFlowItemID(wfItemName, calledWfAccName, calledWfGroupName, calledWfName);
                if (wfItem != null) {
                    String wfItemNameOne = wfItem.getName();
                    // Shows the called workflow and item joined by a backslash. For example,
                    // workflow Main and item Step1 show as Main\Step1.
                    cmbWorkflowItem1.setText((wfItemNameOne != null) ? (calledWfName + "\\" + wfItemNameOne) : "");
                    if (wfItemNameOne != null && wfItemNameOne.trim().length() > 0)
                        onWorkflowItemSelection1(wfItemNameOne);
                }

            } else {

                lblWorkflowItem1.setEnabled(false);
                cmbWorkflowItem1.setEnabled(false);
                btnSessionWizard.setEnabled(false);
                lblOutboundCondition1.setEnabled(false);
                cmbOutboundCondition1.setEnabled(false);
                // Any other record type maps straight to its own map names, so only the
                // source-field row is enabled.
                lblSourceFieldName1.setEnabled(true);
                cmbSourceFieldName1.setEnabled(true);

                //Populate the field combo with the map names of the record type
                cmbSourceFieldName1.setItems(DataProvider.getMapNameComboValues(recType));
                //Set a default value
                String mapName = cmbSourceFieldName1.getItem(0);
                cmbSourceFieldName1.setText(mapName);
                // A single real map name is stored at once as its core name. The first entry
                // otherwise stays as unsaved default text.
                if (cmbSourceFieldName1.getItemCount() == 1 &&
                        !mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
                    mapName = Utils.getCoreMapName(mapName);
                    setSourceFieldNameSelection1(mapName);
                }

            }

        } catch (Throwable t) {
            // Failures are printed only. The widgets stay as far as the method got, and
            // RECORD_TYPE may already be stored.
            t.printStackTrace();
        }

    }

    /**
     * Restores the source-mapping widgets from the map. A stored record type that the combo does
     * not offer, including none, resets the combos and drops RECORD_TYPE, MAPNAME and WFITEM.
     * Otherwise the workflow item and source field are restored per type, preferring WF_ITEM_ID
     * over WFITEM.
     */
    private void loadRecordTypeSelection() {

        if (lastSelectedTrackingReportField == null) return;
        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();

        // A missing RECORD_TYPE becomes an empty string before localizing, which then fails the
        // indexOf test below.
        String recType = fieldMap.get("RECORD_TYPE") != null ? (String) fieldMap.get("RECORD_TYPE") : "";
        recType = Utils.getLocalizedRecordType(recType);

        //Don't trust text in this combo, check it contains the requested record type
        if (cmbSourceRecordName1.indexOf(recType) == -1) {

            // On combos with no items, select(0) selects nothing. The map entries are removed
            // regardless.
            cmbSourceRecordName1.select(0);
            cmbSourceFieldName1.select(0);
            cmbWorkflowItem1.select(0);
            fieldMap.remove("RECORD_TYPE");
            fieldMap.remove("MAPNAME");
            fieldMap.remove("WFITEM");

        } else {

            cmbSourceRecordName1.setText(recType);

            recType = Utils.getCoreRecordType(recType);

            String wfItemID = fieldMap.get("WF_ITEM_ID") != null ? (String) fieldMap.get("WF_ITEM_ID") : "";
            if (wfItemID == null || wfItemID.equals("")) {
                wfItemID = fieldMap.get("WFITEM") != null ? (String) fieldMap.get("WFITEM") : "";
            }
            String mapName = fieldMap.get("MAPNAME") != null ? (String) fieldMap.get("MAPNAME") : "";
            // Localized against this.wfItem for the default branch. The session and
            // called-workflow branches relocalize against their own item.
            String localizedMapName = Utils.getLocalizedMapName(mapName, this.wfItem);

            if (recType.equals("SESSION_DATA")) {

                cmbWorkflowItem1.setEnabled(true);
                lblWorkflowItem1.setEnabled(true);
                btnSessionWizard.setEnabled(false);

                String[] wfItems = WorkflowController.getAvailableWfItemNames();
                cmbWorkflowItem1.setItems(sort(wfItems));

                WorkflowItem wfItem = WorkflowController.getWfItemById(wfItemID);
                if (wfItem != null) {
                    String wfItemName = wfItem.getName();
                    cmbWorkflowItem1.setText(wfItemName);
                    if (wfItemName != null && wfItemName.trim().length() > 0)
                        onWorkflowItemSelection1(wfItemName);
                    // Relocalizes the map name against the found item, because session variable
                    // names are displayed per workflow item.
                    mapName = Utils.getLocalizedMapName(mapName, wfItem);
                    cmbSourceFieldName1.setText(mapName);
                }

            } else if (recType.equals("CALL_WORKFLOW_DATA")) {

                cmbWorkflowItem1.removeAll();
                cmbWorkflowItem1.setEnabled(true);
                lblWorkflowItem1.setEnabled(true);
                btnSessionWizard.setEnabled(true);
                // The called-item lookup uses this WF_ITEM_ID value together with the stored
                // account, group and workflow names.
                String wfItemId = (String) fieldMap.get("WF_ITEM_ID");
                if (wfItemID == null || wfItemID.equals("")) {
                    wfItemID = fieldMap.get("WFITEM") != null ? (String) fieldMap.get("WFITEM") : "";
                }
                String calledWfAccName = fieldMap.get("CALL_WORKFLOW_ACCOUNT") != null ? (String) fieldMap.get("CALL_WORKFLOW_ACCOUNT") : "";
                String calledWfGroupName = fieldMap.get("CALL_WORKFLOW_GROUP") != null ? (String) fieldMap.get("CALL_WORKFLOW_GROUP") : "";
                String calledWfName = fieldMap.get("CALL_WORKFLOW") != null ? (String) fieldMap.get("CALL_WORKFLOW") : "";
                WorkflowItem calledWfItem = WorkflowController.getWfItemFromCalledWorkFlowItemID(wfItemId, calledWfAccName, calledWfGroupName, calledWfName);
                if (calledWfItem != null) {
                    String wfItemName = calledWfItem.getName();
                    // Shows the called workflow name, a backslash and the item name, in the same
                    // form saveRecordTypeSelection uses.
                    cmbWorkflowItem1.setText(calledWfName + "\\" + wfItemName);
                    if (wfItemName != null && wfItemName.trim().length() > 0)
                        onWorkflowItemSelection1(wfItemName);
                    localizedMapName = Utils.getLocalizedMapName(mapName, calledWfItem);
                    cmbSourceFieldName1.setText(localizedMapName);
                }

            } else {

                cmbWorkflowItem1.setEnabled(false);
                lblWorkflowItem1.setEnabled(false);
                lblSourceFieldName1.setEnabled(true);
                cmbSourceFieldName1.setEnabled(true);
                cmbSourceFieldName1.setItems(DataProvider.getMapNameComboValues(recType));

                // For record types other than ACCOUNT_KEYS and PLUGIN, a map name found in neither
                // its localized nor its raw form falls back to the first entry, and MAPNAME is
                // dropped. Those two types keep the stored name and show it as text.
                if (!"ACCOUNT_KEYS".equals(recType) && !"PLUGIN".equals(recType) &&
                        cmbSourceFieldName1.indexOf(localizedMapName) == -1 && cmbSourceFieldName1.indexOf(mapName) == -1) {
                    cmbSourceFieldName1.select(0);
                    fieldMap.remove("MAPNAME");
                } else cmbSourceFieldName1.setText(localizedMapName);

            }

        }

    }


	/**
	 * Stores the chosen source field as a core map name, in MAPNAME and in the Field, after
	 * clearing VALUE. The name is translated against its owning item: the named item for
	 * SESSION_DATA, the item from the called-workflow attributes for CALL_WORKFLOW_DATA, and no
	 * item otherwise.
	 */
	@Override
	public void setSourceFieldNameSelection1(String mapName) {
		try {
			if (lastSelectedTrackingReportField == null)
				return;

			Field fld = lastSelectedTrackingReportField.getField();
			HashMap<String, String> fieldMap = fld.getTemplateAttribs();

			fieldMap.remove("VALUE");

			// A placeholder removes MAPNAME and returns before the source-field row is re-enabled.
			if (mapName.equals(LocalizedText.getLocalizedString("SELECT"))
					|| mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
				fieldMap.remove("MAPNAME");
				return;
			}

			lblSourceFieldName1.setEnabled(true);
			cmbSourceFieldName1.setEnabled(true);

			// The record type is read from the combo's localized text, so it is compared with the
			// localized SESSION_DATA and CALL_WORKFLOW_DATA strings.
			if (LocalizedText.getLocalizedString("SESSION_DATA").equals(cmbSourceRecordName1.getText())) {
				String wfItemName = cmbWorkflowItem1.getText();
				// Also updates selectedWfItem, which setOutboundSelection1 later uses to localize
				// map names.
				selectedWfItem = WorkflowController.getWfItemByName(wfItemName);
				mapName = Utils.getCoreMapName(mapName, selectedWfItem);
			} else if (LocalizedText.getLocalizedString("CALL_WORKFLOW_DATA").equals(cmbSourceRecordName1.getText())) {
				String wfItemId = fieldMap.get("WF_ITEM_ID") != null ? fieldMap.get("WF_ITEM_ID") : "";
				if (wfItemId == null || wfItemId.equals(""))
					wfItemId = fieldMap.get("WFITEM") != null ? fieldMap.get("WFITEM") : "";
				String calledWfAccName = fieldMap.get("CALL_WORKFLOW_ACCOUNT") != null
						? fieldMap.get("CALL_WORKFLOW_ACCOUNT") : "";
				String calledWfGroupName = fieldMap.get("CALL_WORKFLOW_GROUP") != null
						? fieldMap.get("CALL_WORKFLOW_GROUP") : "";
				String calledWfName = fieldMap.get("CALL_WORKFLOW") != null ? fieldMap.get("CALL_WORKFLOW") : "";

				selectedWfItem = WorkflowController.getWfItemFromCalledWorkFlowItemID(wfItemId, calledWfAccName,
						calledWfGroupName, calledWfName);
				mapName = Utils.getCoreMapName(mapName, selectedWfItem);
			} else
				mapName = Utils.getCoreMapName(mapName);

			fieldMap.put("MAPNAME", mapName);
			fld.setMapName(mapName);
		} catch (Throwable t) {
			// Failures are printed only, and MAPNAME keeps whatever value it had before.
			t.printStackTrace();
		}
	}

	/**
	 * Converts the localized choice back to its key with getGUIKey. DO_NOT_CONVERT removes
	 * CONVERT_CASE from the map and leaves the Field untouched; any other key is stored in both.
	 */
	private void saveConvertCaseSelection() {
		try {
			if (lastSelectedTrackingReportField == null)
				return;

			Field fld = lastSelectedTrackingReportField.getField();
			HashMap<String, String> fieldMap = fld.getTemplateAttribs();

			String convertCase = LocalizedText.getGUIKey(cmbConvertCase.getText());
			if (convertCase.equals("DO_NOT_CONVERT"))
				fieldMap.remove("CONVERT_CASE");
			else {
				fieldMap.put("CONVERT_CASE", convertCase);
				fld.setConvertCase(convertCase);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private void loadConvertCaseSelection() {
		if (lastSelectedTrackingReportField == null)
			return;

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap<String, String> fieldMap = fld.getTemplateAttribs();

		// A missing key shows the first item, DO_NOT_CONVERT. A stored key is shown in its
		// localized form.
		String casing = fieldMap.get("CONVERT_CASE");
		if (casing != null)
			cmbConvertCase.setText(LocalizedText.getLocalizedString(casing));
		else
			cmbConvertCase.setText(cmbConvertCase.getItem(0));
	}

	/**
	 * Writes the same text under both INBOUND_PATTERN and PATTERN and sets both Field patterns, so
	 * the two keys always match after an edit here.
	 */
	private void savePatternSelection() {
		if (lastSelectedTrackingReportField == null)
			return;

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap<String, String> fieldMap = fld.getTemplateAttribs();

		fieldMap.put("INBOUND_PATTERN", txtPattern.getText());
		fieldMap.put("PATTERN", txtPattern.getText());
		fld.setPattern(txtPattern.getText());
		fld.setInboundPattern(txtPattern.getText());
	}

	/**
	 * Stores the time zone exactly as typed, with no validation, under TIMEZONE and in the Field.
	 */
	private void saveTimeZoneSelection() {
		if (lastSelectedTrackingReportField == null)
			return;

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap<String, String> fieldMap = fld.getTemplateAttribs();

		fieldMap.put("TIMEZONE", txtTimeZone.getText());
		fld.setTimeZone(txtTimeZone.getText());
	}

	private void loadPatternSelection() {
		if (lastSelectedTrackingReportField == null)
			return;

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap<String, String> fieldMap = fld.getTemplateAttribs();

		// Prefers INBOUND_PATTERN and falls back to PATTERN, so a field holding only PATTERN still
		// shows its value. If neither is set, the box is empty.
		String pattern = fieldMap.get("INBOUND_PATTERN");
		if (pattern == null || pattern.length() == 0)
			pattern = fieldMap.get("PATTERN");
		if (pattern == null || pattern.length() == 0)
			pattern = "";

		txtPattern.setText(pattern);
	}

	private void loadTimeZoneSelection() {
		if (lastSelectedTrackingReportField == null)
			return;

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap<String, String> fieldMap = fld.getTemplateAttribs();

		// A missing or empty time zone shows an empty box and is not written back.
		String timeZone = fieldMap.get("TIMEZONE");
		if (timeZone == null || timeZone.length() == 0)
			timeZone = "";

		txtTimeZone.setText(timeZone);
	}

	/**
	 * Applies the constant choice. It clears record type, parent, map name, pattern and padding
	 * from the Field and map, stores the core constant in VALUE, and sets LENGTH to the constant's
	 * length times the repeat count. Example: a 3-character constant repeated 4 times stores
	 * LENGTH 12; NONE gives length 0 and removes VALUE.
	 */
	private void saveConstantValueSelection() {
		try {
			if (lastSelectedTrackingReportField == null)
				return;

			Field fld = lastSelectedTrackingReportField.getField();
			fld.setRecordType(null);
			fld.setParent(null);
			fld.setMapName(null);
			fld.setPattern(null);
			fld.setPaddir(null);

			HashMap<String, String> fieldMap = fld.getTemplateAttribs();
			fieldMap.remove("RECORD_TYPE");
			fieldMap.remove("MAPNAME");
			fieldMap.remove("PATTERN");
			fieldMap.remove("PADDIR");

			String value = cmbConstantValue.getText();
			if (value.equals(LocalizedText.getLocalizedString("NONE"))) {
				fieldMap.remove("VALUE");
				value = "";
				fld.setValue(null);
			} else {
				value = Constant.getConstantTypeFromLocalizedType(value);
				fieldMap.put("VALUE", value);
				fld.setValue(value);
			}

			int length = value.length();
			// When the repeat box is absent or holds no number, the exception is printed after
			// VALUE has been stored, and LENGTH keeps its previous value.
			int repeats = Integer.parseInt(txtConstantRepeat.getText());

			fieldMap.put("LENGTH", "" + length * repeats);
			fld.setLength("" + length * repeats);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Loading a constant removes LENGTH, TRIMDATA and CONVERT_CASE, so a field switched to
	 * CONSTANT drops them. LENGTH is set again on the next constant or repeat save.
	 */
	private void loadConstantValueSelection() {
		if (lastSelectedTrackingReportField == null)
			return;

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap<String, String> fieldMap = fld.getTemplateAttribs();

		fieldMap.remove("LENGTH");
		fieldMap.remove("TRIMDATA");
		fieldMap.remove("CONVERT_CASE");

		String value = fieldMap.get("VALUE") != null ? fieldMap.get("VALUE") : "";
		value = Constant.getLocalizedTypeFromConstantType(value);

		// DataProvider fills the combo with the localized constant, or with the empty string
		// converted when VALUE is missing.
		DataProvider.loadConstantValueSelection(cmbConstantValue, value);
	}

	/**
	 * Stores the GUI key of the chosen direction, such as LEFT or RIGHT, rather than the localized
	 * text.
	 */
	private void savePadDirSelection() {
		try {
			if (lastSelectedTrackingReportField == null)
				return;

			Field fld = lastSelectedTrackingReportField.getField();
			HashMap<String, String> fieldMap = fld.getTemplateAttribs();
			fieldMap.put("PADDIR", LocalizedText.getGUIKey(cmbPadDir.getText()));
			fld.setPaddir(LocalizedText.getGUIKey(cmbPadDir.getText()));
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private void loadPadDirSelection() {
		if (lastSelectedTrackingReportField == null)
			return;

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap<String, String> fieldMap = fld.getTemplateAttribs();

		String padDir = fieldMap.get("PADDIR");
		// A missing direction is stored as RIGHT in both the map and the Field, so opening a panel
		// gives the field a padding value.
		if (padDir == null) {
			fieldMap.put("PADDIR", "RIGHT");
			padDir = "RIGHT";
			fld.setPaddir(padDir);
		}

		cmbPadDir.setText(LocalizedText.getLocalizedString(padDir));
	}

	/**
	 * Recomputes LENGTH from the constant and the repeat count, and stores REPEAT as text.
	 * Example: a 2-character constant with repeat text 5 stores LENGTH 10; text that is not a
	 * number resets the box to 1 and stores LENGTH 2.
	 */
	private void saveConstantRepeatSelection() {
		if (lastSelectedTrackingReportField == null)
			return;

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap<String, String> fieldMap = fld.getTemplateAttribs();

		// The length comes from the stored constant, not from the combo's displayed text.
		String value = cmbConstantValue.getText();
		// NONE counts as length 0, so its LENGTH is always 0 whatever the repeat count.
		int length = value.equals(LocalizedText.getLocalizedString("NONE")) ? 0
				: Constant.getConstantTypeFromLocalizedType(value).length();
		try {
			int repeats = Integer.parseInt(txtConstantRepeat.getText());
			fieldMap.put("LENGTH", "" + length * repeats);
			fieldMap.put("REPEAT", txtConstantRepeat.getText());
			fld.setLength("" + length * repeats);
			fld.setRepeat(txtConstantRepeat.getText());
		} catch (Throwable t) {
			txtConstantRepeat.setText("1");
			fieldMap.put("LENGTH", "" + length * 1);
			fieldMap.put("REPEAT", txtConstantRepeat.getText());
			fld.setLength("" + length * 1);
			fld.setRepeat(txtConstantRepeat.getText());
		}
	}

	private void loadConstantRepeatSelection() {
		if (lastSelectedTrackingReportField == null)
			return;

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap<String, String> fieldMap = fld.getTemplateAttribs();

		// Shows 1 when REPEAT is missing. The default is only written back on the next save.
		txtConstantRepeat.setText(fieldMap.get("REPEAT") != null ? fieldMap.get("REPEAT") : "1");
	}

	/**
	 * Runs on both selection and focus loss, so a character typed into the editable combo is
	 * stored when the user leaves it.
	 */
	private void saveFillCharSelection() {
		try {
			if (lastSelectedTrackingReportField == null)
				return;

			Field fld = lastSelectedTrackingReportField.getField();
			HashMap<String, String> fieldMap = fld.getTemplateAttribs();

			String fillChar = cmbFillChar.getText();
			// Empty text removes FILLCHAR, and the Field then receives null from the map. The
			// NONE entry stores no fill, and the localized "SPACE" entry a single blank.
			if (fillChar.length() == 0)
				fieldMap.remove("FILLCHAR");
			else if (fillChar.equals(LocalizedText.getLocalizedString("NONE")))
				fieldMap.put("FILLCHAR", "");
			else if (fillChar.equals(LocalizedText.getLocalizedString("SPACE")))
				fieldMap.put("FILLCHAR", " ");
			else
				fieldMap.put("FILLCHAR", fillChar);

			fld.setFillChar(fieldMap.get("FILLCHAR"));
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private void loadFillCharSelection() {
		if (lastSelectedTrackingReportField == null)
			return;

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap<String, String> fieldMap = fld.getTemplateAttribs();

		// Maps the stored value back to its label: one blank shows SPACE, an empty string shows
		// NONE, and anything else is shown as stored.
		if (fieldMap.get("FILLCHAR") != null) {
			String fillChar = fieldMap.get("FILLCHAR");
			if (fillChar.equals(" "))
				cmbFillChar.setText(LocalizedText.getLocalizedString("SPACE"));
			else if (fillChar.length() == 0)
				cmbFillChar.setText(LocalizedText.getLocalizedString("NONE"));
			else
				cmbFillChar.setText(fillChar);
		} else {
			// A missing fill character shows SPACE and writes a blank into the map only. The Field
			// is set on the next save.
			cmbFillChar.setText(LocalizedText.getLocalizedString("SPACE"));
			fieldMap.put("FILLCHAR", " ");
		}
	}

	/**
	 * Stores LENGTH only after parseInt accepts the text, so an empty box or text such as 12a
	 * never reaches the map. It shows an error box instead.
	 */
	private void saveLengthSelection() {
		try {
			if (lastSelectedTrackingReportField == null)
				return;

			Field fld = lastSelectedTrackingReportField.getField();
			HashMap<String, String> fieldMap = fld.getTemplateAttribs();

			// Used only as a check. The stored value is the original text, not the parsed number.
			Integer.parseInt(txtLength.getText());
			fieldMap.put("LENGTH", txtLength.getText());
			fld.setLength(fieldMap.get("LENGTH"));
		} catch (Throwable t) {
			final MessageBox box = new MessageBox((Shell) Session.getAttribute("SHELL"), SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_NUM_FOR_LENGTH"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
		}
	}

	private void loadLengthSelection() {
		if (lastSelectedTrackingReportField == null)
			return;

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap<String, String> fieldMap = fld.getTemplateAttribs();

		// Shows 0 when LENGTH is missing. The default is not written back unless the box is saved.
		txtLength.setText(fieldMap.get("LENGTH") != null ? fieldMap.get("LENGTH") : "0");
	}

	/**
	 * KEEP_ORIGINAL_DATA stores TRUE, removes DEFAULT_VALUE and disables and clears the default
	 * box. The other choice stores FALSE and enables the box, keeping any default already stored.
	 */
	private void saveOnErrorSelection() {
		if (lastSelectedTrackingReportField == null)
			return;

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap<String, String> fieldMap = fld.getTemplateAttribs();

		String onError = cmbOnError.getText();
		if (onError.equals(LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"))) {
			fieldMap.put("KEEP_ORIG_DATA_ON_ERROR", "TRUE");
			fieldMap.remove("DEFAULT_VALUE");
			fld.setKeepOrigDataOnError(true);
			fld.setDefaultValue(null);
			lblDefVal.setEnabled(false);
			txtDefVal.setEnabled(false);
			txtDefVal.setText("");
		} else {
			fieldMap.put("KEEP_ORIG_DATA_ON_ERROR", "FALSE");
			fld.setKeepOrigDataOnError(false);
			lblDefVal.setEnabled(true);
			txtDefVal.setEnabled(true);
		}
	}

	private void loadOnErrorSelection() {
		if (lastSelectedTrackingReportField == null)
			return;

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap<String, String> fieldMap = fld.getTemplateAttribs();

		// Only a stored FALSE shows Leave blank. A missing key or any other value shows Keep
		// original data.
		cmbOnError.setText(
				"FALSE".equals(fieldMap.get("KEEP_ORIG_DATA_ON_ERROR")) ? LocalizedText.getLocalizedString("LEAVE_BLANK")
						: LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"));

		// Fills the default-value box here, so panels need no separate load for it.
		String defaultValue = fieldMap.get("DEFAULT_VALUE");
		txtDefVal.setText(defaultValue != null ? defaultValue : "");

		String onError = cmbOnError.getText();
		if (onError.equals(LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"))) {
			lblDefVal.setEnabled(false);
			txtDefVal.setEnabled(false);
		} else {
			lblDefVal.setEnabled(true);
			txtDefVal.setEnabled(true);
		}
	}

	private void savePrecisionSelection() {
		if (lastSelectedTrackingReportField == null)
			return;

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap<String, String> fieldMap = fld.getTemplateAttribs();

		// Stored as typed. The float panel's precision box has no digit filter, while the packed
		// panel's box does.
		fieldMap.put("PRECISION", txtPrecision.getText());
		fld.setPrecision(txtPrecision.getText());
	}

	private void loadPrecisionSelection() {
		if (lastSelectedTrackingReportField == null)
			return;

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap<String, String> fieldMap = fld.getTemplateAttribs();

		txtPrecision.setText(fieldMap.get("PRECISION") != null ? fieldMap.get("PRECISION") : "");
	}

	private void saveSignedSelection() {
		if (lastSelectedTrackingReportField == null)
			return;

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap<String, String> fieldMap = fld.getTemplateAttribs();

		// Inverted storage: a checked Signed box writes UNSIGNED FALSE, and the Field flag is
		// parsed from that string.
		fieldMap.put("UNSIGNED", !btnIsSigned.getSelection() ? "TRUE" : "FALSE");
		fld.setUnsigned(Boolean.parseBoolean(fieldMap.get("UNSIGNED")));
	}

	private void loadSignedSelection() {
		if (lastSelectedTrackingReportField == null)
			return;

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap<String, String> fieldMap = fld.getTemplateAttribs();

		// Only a stored TRUE unchecks the box, so a missing UNSIGNED key shows the field as
		// signed.
		btnIsSigned.setSelection(!"TRUE".equals(fieldMap.get("UNSIGNED")));
	}

	private void saveTrimDataSelection() {
		if (lastSelectedTrackingReportField == null)
			return;

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap<String, String> fieldMap = fld.getTemplateAttribs();

		// Stored as TRUE or FALSE. Boolean.parseBoolean then gives the same flag to the Field.
		fieldMap.put("TRIMDATA", btnTrimData.getSelection() == true ? "TRUE" : "FALSE");
		fld.setTrimData(Boolean.parseBoolean(fieldMap.get("TRIMDATA")));
	}

	private void loadTrimDataSelection() {
		if (lastSelectedTrackingReportField == null)
			return;

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap<String, String> fieldMap = fld.getTemplateAttribs();

		// Only a stored TRUE checks the box. A missing TRIMDATA shows as unchecked.
		btnTrimData.setSelection("TRUE".equals(fieldMap.get("TRIMDATA")));
	}

	private void saveReportFieldTruncation() {
		if (lastSelectedTrackingReportField == null)
			return;

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap<String, String> fieldMap = fld.getTemplateAttribs();

		// Stored as TRUE or FALSE in RPT_TRUNC_ERR, and the Field flag is parsed from it.
		fieldMap.put("RPT_TRUNC_ERR", btnReportTruncation.getSelection() == true ? "TRUE" : "FALSE");
		fld.setReportTruncationError(Boolean.parseBoolean(fieldMap.get("RPT_TRUNC_ERR")));
	}

	private void loadReportFieldTruncation() {
		if (lastSelectedTrackingReportField == null)
			return;

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap<String, String> fieldMap = fld.getTemplateAttribs();

		// Only a stored FALSE unchecks the box, so a missing RPT_TRUNC_ERR shows truncation
		// reporting as on.
		btnReportTruncation.setSelection(!"FALSE".equals(fieldMap.get("RPT_TRUNC_ERR")));
	}

	private void loadUseRoundingForFloatsSelection() {
		if (lastSelectedTrackingReportField == null)
			return;

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap<String, String> fieldMap = fld.getTemplateAttribs();

		// Only a stored TRUE checks rounding. A missing ROUND shows as unchecked.
		btnUseRoundingForFloats.setSelection("TRUE".equals(fieldMap.get("ROUND")));
	}

	private void saveUseRoundingForFloatsSelection() {
		if (lastSelectedTrackingReportField == null)
			return;

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap<String, String> fieldMap = fld.getTemplateAttribs();

		fieldMap.put("ROUND", btnUseRoundingForFloats.getSelection() ? "TRUE" : "FALSE");
		fld.setRound(Boolean.parseBoolean(fieldMap.get("ROUND")));
	}


    private void saveIgnoreGlobalSub()
    {
        if (lastSelectedTrackingReportField == null)
            return;

        Field fld = lastSelectedTrackingReportField.getField();

        HashMap fieldMap = fld.getTemplateAttribs();
        // Stored as TRUE or FALSE. The checkbox must be live, which holds whenever its own
        // listener fires.
        fieldMap.put("IGNORE_GLOBAL_SUB", (this.btnIgnoreGlobalSub.getSelection()) ? "TRUE" : "FALSE");
        fld.setIgnoreGlobalSub(Boolean.parseBoolean((String) fieldMap.get("IGNORE_GLOBAL_SUB")));

    }

    private void loadIgnoreGlobalSub()
    {
        if (lastSelectedTrackingReportField == null)
            return;

        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();

        // Returns when the checkbox is absent or disposed. Panels that lack it can therefore call
        // this without effect.
        if (this.btnIgnoreGlobalSub == null
                || this.btnIgnoreGlobalSub.isDisposed())
            return;
        this.btnIgnoreGlobalSub.setSelection("TRUE".equals(fieldMap.get("IGNORE_GLOBAL_SUB")));

    }

    private void saveEscapeXML()
    {
        if (lastSelectedTrackingReportField == null)
            return;

        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();
        // Stored as TRUE or FALSE under ESCAPE_XML_DATA, and the Field flag is parsed from that
        // string.
        fieldMap.put("ESCAPE_XML_DATA", (this.btnEscapeXML.getSelection()) ? "TRUE" : "FALSE");
        fld.setEscapeXmlData(Boolean.parseBoolean((String) fieldMap.get("ESCAPE_XML_DATA")));

    }

    private void loadEscapeXML()
    {
        if (lastSelectedTrackingReportField == null)
            return;

        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();

        // The same disposal guard as loadIgnoreGlobalSub, as only XML outbounds on the ALPHA panel
        // create this checkbox.
        if (this.btnEscapeXML == null
                || this.btnEscapeXML.isDisposed())
            return;
        this.btnEscapeXML.setSelection("TRUE".equals(fieldMap.get("ESCAPE_XML_DATA")));

    }

    private void saveDateIntervalSelection()
    {
        if (lastSelectedTrackingReportField == null)
            return;

        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();

        String unit = this.cmbDateInterval.getText();
        // The combo value is localized, so we store the plain interval unit
        unit = ScheduleLocalizationUtil.getIntervalUnitFromLocalizedType(unit);
        // The plain unit is stored under UNIT and in the Field, so the map never holds localized
        // text.
        fieldMap.put("UNIT", unit);
        fld.setUnit(unit);
    }

    private void loadDateIntervalSelection()
    {

        if (lastSelectedTrackingReportField == null)
            return;

        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();

        String fieldType = (String) fieldMap.get("FIELDTYPE");
        // Only DATE, INTEGER and CONSTANT fields restore an interval. For other types the combo
        // keeps its initial empty text.
        if (("DATE".equals(fieldType)) || ("INTEGER".equals(fieldType)) || ("CONSTANT".equals(fieldType)))
        {
            // A missing unit shows as DAY. The default is not written back until the user picks a
            // unit.
            String unit = (fieldMap.get("UNIT") != null ? (String) fieldMap.get("UNIT") : "DAY");
            // The stored unit is plain, so we convert it to the localized combo value
            unit = ScheduleLocalizationUtil.getLocalizedTypeFromIntervalUnit(unit);
            this.cmbDateInterval.setText(unit);

        }

    }

    private void saveBitPositionSelection()
    {
        if (lastSelectedTrackingReportField == null)
            return;

        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();
        fieldMap.put("BIT_POSITION", this.cmbBitPosition.getText());
        fld.setBitPosition(this.cmbBitPosition.getText());

    }

    private void loadBitPositionSelection()
    {

        if (lastSelectedTrackingReportField == null)
            return;

        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();

        // A missing position shows as 1 and is then written back, so the map and the Field always
        // hold the shown value.
        String pos = (fieldMap.get("BIT_POSITION") != null ? (String) fieldMap.get("BIT_POSITION") : "1");
        this.cmbBitPosition.setText((pos));

        fieldMap.put("BIT_POSITION", this.cmbBitPosition.getText());
        fld.setBitPosition(this.cmbBitPosition.getText());
    }

    private void saveBitValueSelection()
    {
        if (lastSelectedTrackingReportField == null)
            return;

        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();
        // Uses the shared VALUE key, and the Field's value, to hold the bit value as the string 0
        // or 1.
        fieldMap.put("VALUE", this.cmbBitValue.getText());
        fld.setValue(this.cmbBitValue.getText());

    }

    private void loadBitValueSelection()
    {

        if (lastSelectedTrackingReportField == null)
            return;

        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();

        // A missing value shows as 0 and is written back to the map and the Field.
        String pos = (fieldMap.get("VALUE") != null ? (String) fieldMap.get("VALUE") : "0");
        this.cmbBitValue.setText((pos));

        fieldMap.put("VALUE", this.cmbBitValue.getText());
        fld.setValue(this.cmbBitValue.getText());
    }

    /**
     * Loads a workflow item's session variables into the source-field combo and restores or picks
     * a map name. A Translate item also fills the outbound-condition combo and hands off to
     * setOutboundSelection1. The item is searched in the called workflow for CALL_WORKFLOW_DATA,
     * and by name otherwise.
     */
    @Override
    public void onWorkflowItemSelection1(String wfItemName)
    {

        // The record type is read before the null check, so the combo must exist even when no
        // field is selected.
        String inRecordTypeOne = this.cmbSourceRecordName1.getText();
        if (lastSelectedTrackingReportField == null)
            return;

        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();

        // Removes VALUE, as mapping from a workflow item replaces any constant or bit value.
        fieldMap.remove("VALUE");

        if (this.cmbSourceFieldName1.getItemCount() == 0)
            this.cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
        // find the workflow item given its name and the fact that
        // we may need to find it from a called workflow by
        // looking at attribs

        WorkflowItem item = null;
        if (inRecordTypeOne.equals(LocalizedText.getLocalizedString("CALL_WORKFLOW_DATA")))
        {
            String calledWorkFlowGroup = (String) fieldMap.get("CALL_WORKFLOW_GROUP");
            String accountName = (String) fieldMap.get("CALL_WORKFLOW_ACCOUNT");
            String calledWorkFlowName = (String) fieldMap.get("CALL_WORKFLOW");

            item = WorkflowController.getWfItemFromCalledWorkFlow(wfItemName, accountName, calledWorkFlowGroup,
                    calledWorkFlowName);
        } else
        {
            item = WorkflowController.getWfItemByName(wfItemName);
        }

        // Kept in selectedWfItem so that later map-name conversions in setOutboundSelection1 and
        // setSourceFieldNameSelection1 use this item.
        selectedWfItem = item;

        lblSourceFieldName1.setEnabled(true);
        cmbSourceFieldName1.setEnabled(true);
        // Replaces the combo's items with the item's session variables, including the placeholder
        // added above.
        cmbSourceFieldName1.setItems(WorkflowController.getWfItemSessionVars(item));

        // Uses the stored MAPNAME when present, and otherwise the first listed variable, localized
        // against the found item for display.
        String mapName = (fieldMap.get("MAPNAME") != null ? (String) fieldMap.get("MAPNAME")
                : this.cmbSourceFieldName1.getItem(0));
        String localizedMapName = Utils.getLocalizedMapName(mapName, selectedWfItem);
        this.cmbSourceFieldName1.setText(localizedMapName);

        // no workflow item was found by that name
        if (item == null)
        {
            String suffix = " (" + LocalizedText.getLocalizedString("STAT_WORKFLOW") + ")";
            // a statistics workflow item is shown with a suffix and won't be found by name,
            // so we remove the suffix to get the remaining workflow name

            if (wfItemName.indexOf(suffix) != -1)
            {
                // Clears the list and shows the stored MAPNAME, or nothing, then sets WFITEM to a
                // null value while keeping the key.
                this.cmbSourceFieldName1.removeAll();
                this.cmbSourceFieldName1.setText((fieldMap.get("MAPNAME") != null ? (String) fieldMap.get("MAPNAME")
                        : ""));
                int endIndex = wfItemName.indexOf(suffix);
                wfItemName = wfItemName.substring(0, endIndex);
                fieldMap.put("WFITEM", null);
            } else
            {
                // With no item and no statistics suffix, the first entry is shown as unsaved text.
                this.cmbSourceFieldName1.setText(this.cmbSourceFieldName1.getItem(0));
            }
        } else
        {
            // Stores both the id and the name, and the Field's item id. The load path prefers
            // WF_ITEM_ID and falls back to WFITEM.
            fieldMap.put("WF_ITEM_ID", item.getId());
            fieldMap.put("WFITEM", item.getName());
            fld.setWfItemId(item.getId());

            if (item instanceof Translate)
            {
                Translate translate = (Translate) item;
                // we need to set the available outbound conditions in this case
                lblOutboundCondition1.setEnabled(true);
                cmbOutboundCondition1.setEnabled(true);

                // Lists the outbound names of this Translate item. A stored OUTBOUND_NAME missing
                // from the list counts as stale.
                cmbOutboundCondition1.setItems(WorkflowController.getAvailableOutboundNames(translate));
                String outbound = (fieldMap.get("OUTBOUND_NAME") != null ? (String) fieldMap.get("OUTBOUND_NAME") : "");

                // if the outbound is no longer available (due to an edit)
                // then we need to clear the current field selection as well

                if (this.cmbOutboundCondition1.indexOf(outbound) == -1)
                {
                    // Falls back to the first outbound. The early return below skips the restore
                    // path that follows.
                    outbound = this.cmbOutboundCondition1.getItem(0);
                    this.cmbOutboundCondition1.setText(outbound);

                    // if there is only 1 outbound, then we have to programmatically
                    // fire the setOutboundSelection here
                    if (this.cmbOutboundCondition1.getItemCount() == 1)
                    {
                        // A single real outbound is applied at once. Otherwise the first source
                        // field is shown as unsaved text.
                        if (!outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))
                            setOutboundSelection1(outbound);
                        else
                            this.cmbSourceFieldName1.setText(this.cmbSourceFieldName1.getItem(0));
                    } else
                    {
                        this.cmbSourceFieldName1.setText(this.cmbSourceFieldName1.getItem(0));
                    }

                    return;
                }

                // A stored outbound that is still available is restored and applied again, which
                // reloads the source fields for that outbound.
                this.cmbOutboundCondition1.setText(outbound);
                setOutboundSelection1(outbound);
            } else
            {
                // Items that are not Translate have no outbound conditions, so the row is cleared
                // and disabled.
                lblOutboundCondition1.setEnabled(false);
                cmbOutboundCondition1.setEnabled(false);
                cmbOutboundCondition1.setText("");
                cmbOutboundCondition1.removeAll();

                // if there is only one choice, store it as the field selection
                if (this.cmbSourceFieldName1.getItemCount() == 1)
                {
                    if (!mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))
                    {
                        // A single real choice is stored at once as its core map name.
                        mapName = Utils.getCoreMapName(mapName, selectedWfItem);
                        fieldMap.put("MAPNAME", mapName);
                        fld.setMapName(mapName);
                    }
                }
            }
        }
    }

    /**
     * Stores the outbound name, finds the Translate item that owns it, and lists that outbound's
     * session variables as source fields. The stored MAPNAME is kept when still listed; otherwise
     * the first entry is shown, and it is stored only if it is the single real choice.
     */
    @Override
    public void setOutboundSelection1(String outbound)
    {
        if (lastSelectedTrackingReportField == null)
            return;

        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();
        fieldMap.put("OUTBOUND_NAME", outbound);
        fld.setOutboundName(outbound);

        String inRecordType = this.cmbSourceRecordName1.getText();
        Translate translate = null;
        try
        {
            if (inRecordType.equals(LocalizedText.getLocalizedString("CALL_WORKFLOW_DATA")))
            {
                String calledWorkFlowGroup = (String) fieldMap.get("CALL_WORKFLOW_GROUP");
                String accountName = (String) fieldMap.get("CALL_WORKFLOW_ACCOUNT");
                String calledWorkFlowName = (String) fieldMap.get("CALL_WORKFLOW");

                // the stored wfitem name may have the called workflow name prepended
                String subStringItemName = calledWorkFlowName + "\\";

                String wfItemName = (String) fieldMap.get("WFITEM");
                // Strips a leading called-workflow name. With CALL_WORKFLOW Main and WFITEM
                // Main\Step1, the prefix Main\ is 5 characters long, and Step1 is left.
                if (wfItemName != null && wfItemName.indexOf(subStringItemName) != -1)
                    wfItemName = wfItemName.substring(subStringItemName.length());

                // The cast throws ClassCastException for an item that is not Translate. The catch
                // prints it and leaves translate null, so the source list is not replaced.
                translate = (Translate) WorkflowController.getWfItemFromCalledWorkFlow(wfItemName, accountName,
                        calledWorkFlowGroup, calledWorkFlowName);
            } else
            {
                translate = (Translate) WorkflowController.getWfItemByName((String) fieldMap.get("WFITEM"));
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

        if (translate != null)
        {
            // Lists only the session variables of the given outbound on that Translate item.
            this.cmbSourceFieldName1.setItems(translate.getSessionVarNamesAsStringArray(outbound));
        }

        // keep the current field if it is still available, otherwise fall back to the first one
        String mapName = (fieldMap.get("MAPNAME") != null ? (String) fieldMap.get("MAPNAME") : "");
        String localizedMapName = Utils.getLocalizedMapName(mapName, selectedWfItem);
        if ((this.cmbSourceFieldName1.indexOf(localizedMapName) == -1)
                && (this.cmbSourceFieldName1.indexOf(mapName) == -1) && this.cmbSourceFieldName1.getItemCount() > 0)
        {
            // Only runs when the combo has at least one item, so getItem(0) here cannot go out of
            // range.
            mapName = this.cmbSourceFieldName1.getItem(0);
            this.cmbSourceFieldName1.setText(mapName);

            // if there is only one choice, store it as the field selection
            if (this.cmbSourceFieldName1.getItemCount() == 1)
            {
                if (!mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")))
                {
                    mapName = Utils.getCoreMapName(mapName, selectedWfItem);
                    fieldMap.put("MAPNAME", mapName);
                    fld.setMapName(mapName);
                }
            }
        } else
        {
            // The stored map name is still available, so its localized form is shown without
            // rewriting MAPNAME.
            this.cmbSourceFieldName1.setText(localizedMapName);
        }
    }

    /**
     * Shows the reset-value widgets and checks reset-before-use only when RESET_VALUE is
     * non-empty. An empty or missing value changes nothing.
     */
    private void loadResetValue()
    {
        if (lastSelectedTrackingReportField == null)
            return;

        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();

        String value = (fieldMap.get("RESET_VALUE") != null ? (String) fieldMap.get("RESET_VALUE") : "");

        if (value.length() > 0)
        {
            this.lblResetValue.setVisible(true);
            this.txtResetValue.setVisible(true);
            this.txtResetValue.setText(value);
            this.btnResetBeforeUse.setSelection(true);
        }
    }

    private void saveDefaultValueSelection()
    {
        try
        {
            String defaultValue = txtDefVal.getText();

            // An empty box becomes null. The key is then kept in the map with a null value, which
            // loadOnErrorSelection shows as an empty box.
            if (defaultValue.equals(""))
                defaultValue = null;

            // Without a selected field nothing is stored, although the text stays in the box.
            if (lastSelectedTrackingReportField != null)
            {
                Field fld = lastSelectedTrackingReportField.getField();

                HashMap fieldMap = fld.getTemplateAttribs();
                fld.setDefaultValue(defaultValue);

                // The map holds DEFAULT_VALUE even when it is null. The Field receives the same
                // value before and after the map write.
                fieldMap.put("DEFAULT_VALUE", defaultValue);

                fld.setDefaultValue(defaultValue);
            }
        } catch (Throwable t)
        {
            new ExceptionScreen(t);
        }
    }
} // TrackingReportScreen-- class
