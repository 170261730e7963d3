/*
 * Builds the SWT editor for one tracking report item. The properties tab holds the name, the
 * target report, the statement type and a table of the report's fields, and there is also a
 * description tab and a help pane. Changing the report or the statement type re-runs
 * populateTrackingReportList, which refills the table, rebuilds the item's field list keeping
 * earlier settings by name, and selects the first row. That row becomes
 * lastSelectedTrackingReportField, the field every save and load method edits, and its type panel
 * is rebuilt inside nested ViewForms. Saves write a control's value to both the attribute map and
 * the Field; loads copy the map back once the panel's controls exist.
 */
package com.norsalor.bridgegate.gui.screen.outbound;
import com.norsalor.bridgegate.TrackingReportItem;
import com.norsalor.bridgegate.db.TrackingReport;
import com.norsalor.bridgegate.db.TrackingReportField;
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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.CustomText1;
import com.norsalor.bridgegate.gui.control.Session;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import com.google.common.collect.ImmutableList;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.TrackingReportFieldList;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.fieldtypes.Constant;
import com.norsalor.bridgegate.fieldtypes.FieldType;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.DataSourceComposite;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingDataGenerator;
import com.norsalor.util.GeneralUtil;
import java.util.HashMap;
import org.eclipse.swt.widgets.Control;
import com.norsalor.bridgegate.gui.comp.AdvancedPropertiesDialog;
import com.norsalor.bridgegate.gui.comp.DatePatternBuilderDialog;
import com.norsalor.bridgegate.gui.comp.TimeZoneBuilderDialog;
import com.norsalor.bridgegate.gui.comp.NumberPatternBuilderDialog;
import com.norsalor.bridgegate.gui.comp.ConstantValueDialog;
import com.norsalor.bridgegate.util.TextUtil;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.inbound.InboundMappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.outbound.OutboundMappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.system.SystemMappingData;
import com.norsalor.bridgegate.scheduler.ScheduleLocalizationUtil;

/**
 * Screen holding the properties and description tabs of a tracking report item
 * in an outbound mapping.
 */
public class TrackingReportScreen extends OutboundScreenBase {

	/**
	 * The item being edited. populateTrackingReportList replaces its field list, report name and
	 * statement type, then stores it back as the tree item's data.
	 */
	public TrackingReportItem trackingReportItem;
	public Text txtName;
	
	/**
	 * Tree node for the item. Its label follows the item's toString after each name change, and
	 * its icon follows whether a description is set.
	 */
	private TreeItem selectedTreeItem, lastSelectedTrackingReportItem;
	/**
	 * Holds the fixed entries "Insert" and "Update". Index 1 is picked whenever the stored or
	 * default type equals "UPDATE" ignoring case, and populate stores the chosen text upper-cased.
	 */
	private Combo cmbStatementType;
	/**
	 * Lists the names of the reports in the session attribute "TRACKING_REPORT", in list order.
	 * Populate finds the report object again by a case-insensitive name match.
	 */
	private Combo cmbTrackingReport;
	/**
	 * One row per report field allowed for the current statement type. The first column holds the
	 * field name used to look the field up again; the second holds Y or N for key fields in update
	 * mode and stays blank in insert mode.
	 */
	public Table table;
	public TableColumn column1;
	public TableColumn column2;
	/**
	 * Report definition found by name in populate and read by the table's selection listener. The
	 * field declared after it holds the report field whose settings the lower panels edit, and it
	 * keeps its last value when a lookup finds no match.
	 */
	private TrackingReport selectedTrackingReport;
	// selected tracking report field
	private TrackingReportField lastSelectedTrackingReportField;

	public Text txtInitialValue;
	public Text txtAddToWorkflow;
	public Button btnAddToWorkflow;
	public Combo cmbName;
	// widgets
	private Text txtPattern;
	private Text txtTimeZone;
	private Text txtInboundDatePattern;
	private Text txtLength;
	private Text txtConstantRepeat;
	private Text txtPrecision;
	private Text txtIncrementBy;
	private Text txtResetValue;
	private Text txtDefVal;
	private Button btnAddToWorkflowApplyPropsFirst;
	private Button btnPattern;
	private Button btnTimeZone;
	private Button btnTrimData;
	private Button btnQuoteData;
	private Button btnURLEncodeData;
	private Button btnAdvancedProperties;
	private Button btnResetBeforeUse;
	private Button btnReportTruncation;
	private Button btnIsSigned;
	private Button btnUseRoundingForFloats;
	private Button btnInboundDatePattern;
	private Button btnIgnoreGlobalSub;
	private Button btnEscapeXML;
	private Button btnPerformInsertIfUpdtFailed;
	private Button btnIgnoreIfAck;
	private Combo cmbVariableAction;
	private Combo cmbFieldType;
	private Combo cmbConvertCase;
	private Combo cmbPadDir;
	private Combo cmbFillChar;
	private Combo cmbOnError;
	private Combo cmbDateInterval;
	private Combo cmbBitPosition;
	private Combo cmbBitValue;
	/**
	 * Editable combo of localized constant labels. When saved, each label is turned back into the
	 * stored constant value through Constant.getConstantTypeFromLocalizedType.
	 */
	private CustomCombo1 cmbConstantValue;
	private Label lblVariableAction;
	private Label lblPattern;
	private Label lblTimeZone;
	private Label lblPadDir;
	private Label lblFillChar;
	private Label lblLength;
	private Label lblConstantRepeat;
	private Label lblOnError;
	private Label lblPrecision;
	private Label lblResetValue;
	private Label lblDateInterval;
	private Label lblDesc;
	private Label lblDataSourceSeparator;
	private Label lblFormatOptions;
	private Label lblFormatOptionsSeparator;
	private Label lblDefVal;
	private Label lblFieldType;
	private Label lblInboundDatePattern;
	private TabFolder tabFolder;
	private TabItem propertiesTab;
	private TabItem descriptionTab;
	/**
	 * Set by enableDisableInboundPattern. It is true when the current mapping source is an inbound
	 * DATE field or a TODAY, YESTERDAY or TOMORROW system source.
	 */
	private boolean mappedToDate;
	/**
	 * Scrolled container of the properties tab. resizeScrollBars sets its minimum size from the
	 * content's computed height, so the vertical bar appears only when needed.
	 */
	private ScrolledComposite scroller;
	/**
	 * Holds the per-field composite below the table, which is disposed and rebuilt on each row
	 * selection or repopulation. That composite in turn holds fieldTypeViewForm, whose content is
	 * the type-specific panel swapped by saveFieldTypeSelection.
	 */
	private ViewForm variableActionViewForm;
	// composite elements
	private ViewForm fieldTypeViewForm;
	
	/**
	 * Inbound and outbound template type names, replaced by "EDI" or "EDI_997" for EDI
	 * dependencies. Both are passed to the auto-mapping of newly listed fields.
	 */
	private String inTemplate;
	private String outTemplate;
	
	/**
	 * "UPDATE" only when the inbound template is EDI_997, otherwise "INSERT". It is used only for
	 * an item that has no fields yet, and it is null if resolving the templates failed.
	 */
	private String defaultStatementType;
	
	
	/**
	 * Edits whatever tree item DataProvider reports as selected, so that item's data must be a
	 * TrackingReportItem. The template types and default statement type are resolved before the
	 * tabs are built, because building them runs populateTrackingReportList, which auto-maps
	 * fields with inTemplate and outTemplate.
	 */
	public TrackingReportScreen(Tree dbeTree, TreeItem parentItem, SashForm sashForm) {
		System.out.println("<TrackingReportScreen> loading...");
		
		selectedTrackingReport = null;
		selectedTreeItem = DataProvider.getSelectedTreeItem();
		trackingReportItem = (TrackingReportItem)selectedTreeItem.getData();
		
		try {
			
			inTemplate = OutboundController.inboundDependencyDataType();
			outTemplate = OutboundController.outboundDataType();

			// The EDI_997 checks come after the plain EDI ones, so a 997 dependency ends as
			// "EDI_997" even when both tests are true.
			if (OutboundController.isInboundDependencyEDI()) inTemplate = "EDI";
			if (OutboundController.isInboundDependencyEDI997()) inTemplate = "EDI_997";
			if (OutboundController.isEDI()) outTemplate = "EDI";
			if (OutboundController.isOutboundEDI997()) outTemplate = "EDI_997";

			// Only an EDI_997 inbound gives "UPDATE". Every other pair, for example inbound "EDI"
			// with outbound "EDI_997", reaches one of the "INSERT" branches.
			if ("EDI_997".equalsIgnoreCase(inTemplate)) {
				defaultStatementType = "UPDATE";
			}
			else if ("EDI".equalsIgnoreCase(inTemplate) 
					&& "EDI_997".equalsIgnoreCase(outTemplate)) { defaultStatementType = "INSERT"; }
			else if (!"EDI_997".equalsIgnoreCase(inTemplate) 
					 && "EDI".equalsIgnoreCase(outTemplate)) { defaultStatementType = "INSERT"; }
			else {
				defaultStatementType = "INSERT";
			}
		}
		catch(Exception e) {
			// A failure here leaves defaultStatementType null, so a new item falls back to the
			// first statement type, Insert. The template strings may also stay null.
			e.printStackTrace();
		}
		
		mappedToDate = false;

		// The tab folder must be added before the help screen so that the sash form's two children
		// match the two weights set below.
		this.createTabProperties(sashForm);
		
		OutboundController.setIcon(trackingReportItem, selectedTreeItem, OutboundController.isHeader(), OutboundController.isTrailer());
		
		//Help Screen
		String registryKey = "/bridgegate/client/4.0/outbound/TrackingReportScreen";
		
		// Create Helpscreen
		String initialSource = "/Workbench/screens/outbound/trackingreport.html";
		Utils.createHelpScreen(sashForm, initialSource, registryKey, true);
		
		// sash form weight
		int helpScreenPosition = Utils.getHelpScreenPosition(registryKey, "35");
		// The help pane gets the stored percentage, with "35" passed as the fallback, and the tabs
		// get the rest. For example, a value of 35 gives weights {65, 35}.
		sashForm.setWeights(new int[] { 100-helpScreenPosition, helpScreenPosition });
		// apply styles to the sash form
		Utils.changeStyles(sashForm);
	}	
	
	private void createTabProperties(SashForm sashForm) {
		
		String propertiesTitle = LocalizedText.getLocalizedString("LBL_TRACKING_REPORT_PROP");
		
		//Create tab folder
		tabFolder=new TabFolder(sashForm, SWT.TOP);
		// The properties tab is created first so its control can be set by
		// showTrackingReportProperties, which also fills the table and builds the first field
		// panel.
		propertiesTab = new TabItem(tabFolder, SWT.NONE);
		propertiesTab.setText(propertiesTitle);
		propertiesTab.setImage(ImageManager.imgViewerIcon24x16);
		
	    //Add controls to the properties tab
		this.showTrackingReportProperties();
		
		//Description tab item
		this.descriptionTab = new TabItem(tabFolder, SWT.TOP);
		this.descriptionTab.setText("Description");
		// The description tab gets the described icon only when the item and its description are
		// non-null and the description is non-empty. A null item, null text and empty text all get
		// the plain icon.
		this.createTrackingReportDescription();
		//Mark the description tab if a description is set
		if (trackingReportItem != null) {
			if (trackingReportItem.getDescr() != null) {
				if(!trackingReportItem.getDescr().isEmpty()) {
					this.descriptionTab.setImage(ImageManager.imgViewerIconWithDescr16);
				}
				else { this.descriptionTab.setImage(ImageManager.imgViewerIcon24x16); }
			}
			else { this.descriptionTab.setImage(ImageManager.imgViewerIcon24x16); }
		}
		else { this.descriptionTab.setImage(ImageManager.imgViewerIcon24x16); }
		
		//Resize the scrolled composite
		resizeScrollBars();
	}

	/**
	 * Reassigned by every field-type panel. The widget fields point at controls of whichever panel
	 * was built last, and those controls become disposed when that panel is replaced.
	 */
	private Label lblDataSource;
	/**
	 * FormLayout content of the properties scroller. Its client area drives resizeTable's column
	 * widths.
	 */
	private Composite centerComposite;
	/**
	 * Current type-specific panel inside fieldTypeViewForm, replaced by each create method after
	 * the previous one is disposed.
	 */
	private Composite fieldTypeComposite;

	/**
	 * Prints the widget fields only, so the output shows control handles rather than the item's
	 * stored values.
	 */
	@Override
	public String toString() {
		return "TrackingReportScreen [txtInitialValue=" + txtInitialValue + ", txtAddToWorkflow=" + txtAddToWorkflow
				+ ", btnAddToWorkflow=" + btnAddToWorkflow + ", cmbName=" + cmbName + ", txtPattern=" + txtPattern
				+ ", txtTimeZone=" + txtTimeZone + ", txtInboundDatePattern=" + txtInboundDatePattern + ", txtLength="
				+ txtLength + ", txtConstantRepeat=" + txtConstantRepeat + ", txtPrecision=" + txtPrecision
				+ ", txtIncrementBy=" + txtIncrementBy + ", txtResetValue=" + txtResetValue + ", txtDefVal="
				+ txtDefVal + ", btnAddToWorkflowApplyPropsFirst=" + btnAddToWorkflowApplyPropsFirst + ", btnPattern="
				+ btnPattern + ", btnTimeZone=" + btnTimeZone + ", btnTrimData=" + btnTrimData + ", btnQuoteData="
				+ btnQuoteData + ", btnURLEncodeData=" + btnURLEncodeData + ", btnAdvancedProperties="
				+ btnAdvancedProperties + ", btnResetBeforeUse=" + btnResetBeforeUse + ", btnReportTruncation="
				+ btnReportTruncation + ", btnIsSigned=" + btnIsSigned + ", btnUseRoundingForFloats="
				+ btnUseRoundingForFloats + ", btnInboundDatePattern=" + btnInboundDatePattern + ", btnIgnoreGlobalSub="
				+ btnIgnoreGlobalSub + ", btnEscapeXML=" + btnEscapeXML + ", cmbVariableAction=" + cmbVariableAction
				+ ", cmbFieldType=" + cmbFieldType + ", cmbConvertCase=" + cmbConvertCase + ", cmbConstantValue="
				+ cmbConstantValue + ", cmbPadDir=" + cmbPadDir + ", cmbFillChar=" + cmbFillChar + ", cmbOnError="
				+ cmbOnError + ", cmbDateInterval=" + cmbDateInterval + ", cmbBitPosition=" + cmbBitPosition
				+ ", cmbBitValue=" + cmbBitValue + ", selectedTreeItem=" + selectedTreeItem
				+ ", lastSelectedTrackingReportField=" + lastSelectedTrackingReportField + ", lblVariableAction="
				+ lblVariableAction + ", lblPattern=" + lblPattern + ", lblTimeZone=" + lblTimeZone + ", lblPadDir="
				+ lblPadDir + ", lblFillChar=" + lblFillChar + ", lblLength=" + lblLength + ", lblConstantRepeat="
				+ lblConstantRepeat + ", lblOnError=" + lblOnError + ", lblPrecision=" + lblPrecision
				+ ", lblResetValue=" + lblResetValue + ", lblDateInterval=" + lblDateInterval + ", lblDesc=" + lblDesc
				+ ", lblDataSource=" + lblDataSource + ", lblDataSourceSeparator=" + lblDataSourceSeparator
				+ ", lblFormatOptions=" + lblFormatOptions + ", lblFormatOptionsSeparator="
				+ lblFormatOptionsSeparator + ", lblDefVal=" + lblDefVal + ", lblFieldType=" + lblFieldType
				+ ", lblInboundDatePattern=" + lblInboundDatePattern + ", tabFolder=" + tabFolder + ", propertiesTab="
				+ propertiesTab + ", descriptionTab=" + descriptionTab + ", scroller=" + scroller
				+ ", variableActionViewForm=" + variableActionViewForm + ", fieldTypeViewForm=" + fieldTypeViewForm
				+ ", centerComposite=" + centerComposite + ", fieldTypeComposite=" + fieldTypeComposite + "]";
	}

	/*
	 * Screen for a tracking report: builds the properties tab with its name,
	 * report choice, statement type and field table, and the description tab,
	 * and lays out their controls.
	 */

	private void showTrackingReportProperties(){

		// Re-reads the item from DataProvider.getSelectedItem, replacing the value the constructor
		// took from the tree item's data, so both must refer to a TrackingReportItem.
		this.trackingReportItem = (TrackingReportItem) DataProvider.getSelectedItem();

		// The minimum size set below applies until the first resizeScrollBars call replaces it
		// with the computed content size.
		scroller = new ScrolledComposite(tabFolder, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		centerComposite = new Composite(scroller, SWT.NONE);
		centerComposite.setLayout(new FormLayout());

		scroller.setContent(centerComposite);
		scroller.setExpandHorizontal(true);
		scroller.setExpandVertical(true);
		scroller.setMinWidth(395);
		scroller.setMinHeight(985);
		// A page click on the vertical bar scrolls 200 pixels.
		scroller.getVerticalBar().setPageIncrement(200);

		// Every resize of the scroller recomputes the content height for the new width, since the
		// FormLayout content can wrap differently at each width.
		scroller.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				resizeScrollBars();
			}
		});

		Label lblName = new Label(centerComposite, SWT.NONE);
		lblName.setText(LocalizedText.getLocalizedString("LBL_TRACKING_REPORT_NAME"));
		txtName = new Text(centerComposite, SWT.BORDER);
		// A null or empty name becomes the localized UNNAMED text. It is written to the item and
		// the tree label at once, so the tree never shows an empty node.
		String name = (this.trackingReportItem.getName() != null) ? this.trackingReportItem.getName() : "";
		// Hack for empty name
		if(name.equals("")) {
			name = LocalizedText.getLocalizedString("UNNAMED");
			this.trackingReportItem.setName(name);
			this.selectedTreeItem.setText(this.trackingReportItem.toString().trim());
		}
		this.txtName.setText(name);

		// Commits the name on focus loss. Empty text is replaced by UNNAMED in both the box and
		// the item.
		txtName.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent event) {

				try{

					String name = TrackingReportScreen.this.txtName.getText();
					if(name.equals("")){
						name = LocalizedText.getLocalizedString("UNNAMED");
						TrackingReportScreen.this.txtName.setText(name);
					}

					TrackingReportScreen.this.trackingReportItem.setName(name);
					// The tree label is rebuilt from the item's trimmed toString, so it shows
					// whatever that method builds from the new name.
					TrackingReportScreen.this.selectedTreeItem.setText(TrackingReportScreen.this.trackingReportItem.toString().trim());

				}catch(Throwable t){
					// Any error in the commit is shown in an ExceptionScreen rather than passed on
					// to the event loop.
					new ExceptionScreen(t);
				}
			}
		});

		Label lblTtrackingReport = new Label(centerComposite, SWT.NONE);
		lblTtrackingReport.setText(LocalizedText.getLocalizedString("LBL_TRACKING_REPORT"));
		cmbTrackingReport = new Combo(centerComposite, SWT.BORDER);

		// Refreshes the session list before reading "TRACKING_REPORT" so the combo offers the
		// current reports. The cast through raw List treats every entry as a TrackingReport.
		Session.refreshTrackingReports();
		ArrayList tempTrackingReportList = new ArrayList();

		for (TrackingReport tr : (List<TrackingReport>) (List) Session.getAttribute("TRACKING_REPORT")) {
			tempTrackingReportList.add(tr.getName());
		}

		cmbTrackingReport.setItems((String[]) tempTrackingReportList.toArray(new String[0]));
		// Selection and focus loss both run saveTrackingReportSelection, which repopulates the
		// table and field list. A focus loss with no change therefore still rebuilds everything,
		// and earlier field settings survive through the name match in populate.
		cmbTrackingReport.addListener(SWT.Selection, new Listener(){

			@Override
			public void handleEvent(Event event) {
				saveTrackingReportSelection();
			}

		});

		cmbTrackingReport.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent event) {
				saveTrackingReportSelection();
			}
		});

		// With no stored report name, the first entry is selected. Otherwise the first entry equal
		// to the name ignoring case is selected, and when nothing matches, nothing is selected.
		String reportName = trackingReportItem.getReportName();
		if (reportName == null || reportName.isEmpty()) {
			cmbTrackingReport.select(0);
		} else {
			for (int i=0; i<cmbTrackingReport.getItems().length; i++) {
				String s = cmbTrackingReport.getItem(i);
				if (s.equalsIgnoreCase(reportName)) {
					cmbTrackingReport.select(i);
					break;
				}
			}
		}

		// Statement types
		Label lblStatementType = new Label(centerComposite, SWT.NONE);
		lblStatementType.setText(LocalizedText.getLocalizedString("LBL_STATEMENT_TYPE"));

		cmbStatementType = new Combo(centerComposite, SWT.BORDER);
		// The order matters: index 0 is Insert and index 1 is Update everywhere below.
		cmbStatementType.setItems(new String[]{"Insert", "Update"});
		
		// Like the report combo, both events rebuild the field list for the new statement type.
		cmbStatementType.addListener(SWT.Selection, new Listener(){
			@Override
			public void handleEvent(Event event) {
				saveTrackingReportSelection();
			}
	    });

		cmbStatementType.addFocusListener(new FocusAdapter(){
			@Override
			public void focusLost(FocusEvent event) {
				saveTrackingReportSelection();
			}
		});

		// A new item with no fields takes defaultStatementType; an item with fields keeps its
		// stored type. In both cases only "UPDATE" ignoring case selects Update, and the length
		// check keeps index 1 within range.
		if(this.trackingReportItem.getTrackingReportFieldList().isEmpty()){
			if(defaultStatementType != null && "UPDATE".equalsIgnoreCase(defaultStatementType) && cmbStatementType.getItems() != null && cmbStatementType.getItems().length > 1) {
				 cmbStatementType.select(1);
			} else {
				 cmbStatementType.select(0);
			}
		}else{
			String currentStatementType = trackingReportItem.getStatementType();
			if(currentStatementType != null && "UPDATE".equalsIgnoreCase(currentStatementType) && cmbStatementType.getItems() != null && cmbStatementType.getItems().length > 1) {
				cmbStatementType.select(1);
			} else {
				cmbStatementType.select(0);
			}
		}

		// Perform insert on update failed
		this.btnPerformInsertIfUpdtFailed = new Button(centerComposite, SWT.CHECK);
		this.btnPerformInsertIfUpdtFailed.setText(LocalizedText.getLocalizedString("BTN_INSERT_IF_UPDATE_FAILS"));
		// Stored as the string "TRUE" or "FALSE" on the item, not in any field's attribute map.
		this.btnPerformInsertIfUpdtFailed.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				try{
					if(TrackingReportScreen.this.trackingReportItem != null){
						TrackingReportScreen.this.trackingReportItem.setOnStatementErrorInsertUpdate(TrackingReportScreen.this.btnPerformInsertIfUpdtFailed.getSelection() ? "TRUE" : "FALSE");
					}
				}catch(Throwable t){
					new ExceptionScreen(t);
				}
			}
		});

		this.btnIgnoreIfAck = new Button(centerComposite, SWT.CHECK);
		this.btnIgnoreIfAck.setText(LocalizedText.getLocalizedString("BTN_IGNORE_UPDATE_IF_ALREADY_ACK"));
		// The ignore-if-acknowledged choice is stored through setUnique as "TRUE" or "FALSE".
		this.btnIgnoreIfAck.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {

				try{

					if(TrackingReportScreen.this.trackingReportItem != null){
						TrackingReportScreen.this.trackingReportItem.setUnique(TrackingReportScreen.this.btnIgnoreIfAck.getSelection() ? "TRUE" : "FALSE");
					}

				}catch(Throwable t){
					new ExceptionScreen(t);
				}
			}
		});

		// Without an item, the insert-on-failure box starts checked and the ignore box starts
		// unchecked.
		this.btnPerformInsertIfUpdtFailed.setSelection(this.trackingReportItem != null ? this.trackingReportItem.isStatementInsertUpdateOnError() : true);
		this.btnIgnoreIfAck.setSelection(this.trackingReportItem != null ? this.trackingReportItem.isUnique() : false);
		// Both boxes stay hidden until populate sees the Update statement type and shows them.
		this.btnPerformInsertIfUpdtFailed.setVisible(false);
		this.btnIgnoreIfAck.setVisible(false);

		Label lblSeparator = new Label(centerComposite, SWT.NONE);
		lblSeparator.setImage(ImageManager.imgLine);

		Label lblTrackingReportActions = new Label(centerComposite, SWT.NONE);
		lblTrackingReportActions.setText(LocalizedText.getLocalizedString("LBL_TRACKING_REPORT_FIELDS"));

		this.table = new Table(centerComposite, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		this.table.setLinesVisible(false);
		this.table.setHeaderVisible(true);

		// Cancelling Home, End, Page Up and Page Down stops the table from handling those keys, so
		// the selection moves only by single steps or mouse clicks.
		this.table.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent event) {

				try{

					if(event.keyCode == SWT.HOME ||
							event.keyCode == SWT.END ||
							event.keyCode == SWT.PAGE_UP ||
							event.keyCode == SWT.PAGE_DOWN
							){
						event.doit= false;
					}

				}catch(Throwable t){
					new ExceptionScreen(t);
				}
			}
		});

		// Looks the clicked row up by name in the report definition. Populate adds those same
		// objects to the item's field list, so attaching a Field here also affects the item.
		this.table.addListener(SWT.Selection, new Listener(){

			@Override
			public void handleEvent(Event e) {

				try{

					// find selected tracking report field object
					int index = TrackingReportScreen.this.table.getSelectionIndex();
					// extra check
					if (index == -1) {
						// A selection event without a selected row falls back to row 0. With an
						// empty table, getItem throws and the catch below prints it.
						index = 0;
					}
					TableItem item = TrackingReportScreen.this.table.getItem(index);

					String selectedTrackingReportFieldName = item.getText();
					Iterator iterator = TrackingReportScreen.this.selectedTrackingReport.getFields().iterator();
					while(iterator.hasNext()){
						// Names are matched ignoring case, and the first match wins.
						TrackingReportField trf = (TrackingReportField) iterator.next();
						if(trf.getFieldName().equalsIgnoreCase(selectedTrackingReportFieldName)){
							TrackingReportScreen.this.lastSelectedTrackingReportField = trf;
							// attach an empty Field when the tracking report field has none
							if (trf != null && trf.getField() == null) {
								trf.setField(new Field());
							}
							break;
						}
					}
				}catch (Exception ex){
					ex.printStackTrace();
				}

				// Runs even after a failed lookup, rebuilding the panel from whichever field is
				// still in lastSelectedTrackingReportField.
				createTrackingReportFieldComposite();
			}

		});

		// Columns cannot be resized by the user; resizeTable sets their widths from the client
		// area.
		this.column1 = new TableColumn(this.table, SWT.NONE);
		this.column1.setText(LocalizedText.getLocalizedString("LBL_FIELD_NAME"));
		this.column1.setResizable(false);


		this.column2 = new TableColumn(this.table, SWT.NONE);
		this.column2.setText(LocalizedText.getLocalizedString("LBL_IS_KEY"));
		this.column2.setResizable(false);

		// Re-fits the columns whenever the center composite changes size.
		centerComposite.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				resizeTable(column1,column2);
			}
		});

		// Layout grid: labels sit 10 pixels from the left and inputs run from 195 pixels to 10
		// pixels short of the right edge. Each row is placed 10 pixels below the label above it.
		FormData data;

		data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left= new FormAttachment(0, 10);
		lblName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left= new FormAttachment(0, 195);
		data.right= new FormAttachment(100, -10);
		txtName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblName, 10);
		data.left= new FormAttachment(0, 10);
		lblTtrackingReport.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblName, 10);
		data.left= new FormAttachment(0, 195);
		data.right= new FormAttachment(100, -10);
		cmbTrackingReport.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblTtrackingReport, 10);
		data.left= new FormAttachment(0, 10);
		lblStatementType.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblTtrackingReport, 10);
		data.left= new FormAttachment(0, 195);
		data.right= new FormAttachment(100, -10);
		cmbStatementType.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblStatementType, 10);
		data.left= new FormAttachment(0, 195);
		data.right= new FormAttachment(100, -10);
		btnPerformInsertIfUpdtFailed.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnPerformInsertIfUpdtFailed, 3);
		data.left= new FormAttachment(0, 195);
		data.right= new FormAttachment(100, -10);
		btnIgnoreIfAck.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnIgnoreIfAck, 8);
		data.left= new FormAttachment(0, 0);
		data.right= new FormAttachment(100, 0);
		lblSeparator.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblSeparator, 8);
		data.left= new FormAttachment(0, 10);
		lblTrackingReportActions.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblSeparator, 8);
		data.left= new FormAttachment(0, 195);
		data.right= new FormAttachment(100, -10);
		// The table has a fixed preferred height of 175 pixels, and the field panel hangs below
		// it.
		data.height= 175;
		table.setLayoutData(data);

		// The label and combo are hidden one-pixel-high anchors one pixel under the table, so the
		// ViewForm below keeps a fixed offset from it.
		lblVariableAction = new Label(centerComposite, SWT.NONE);
		lblVariableAction.setText("");
		lblVariableAction.setVisible(false);

		cmbVariableAction = new Combo(centerComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbVariableAction.setVisible(false);

		// Starts with an empty composite, which populate and createTrackingReportFieldComposite
		// replace.
		variableActionViewForm = new ViewForm(centerComposite, SWT.NONE);
		Composite composite = new Composite(variableActionViewForm, SWT.NONE);
		variableActionViewForm.setContent(composite);

		data = new FormData();
		data.top = new FormAttachment(table, 1);
		data.left= new FormAttachment(0, 10);
		data.height= 1;
		lblVariableAction.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(table, 1);
		data.left= new FormAttachment(0, 195);
		data.right= new FormAttachment(100, -10);
		data.height= 1;
		cmbVariableAction.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblVariableAction, 8);
		data.left= new FormAttachment(0, 0);
		data.right= new FormAttachment(100, 0);
		// The ViewForm stretches to the bottom of the center composite, so the field panel takes
		// all remaining height.
		data.bottom= new FormAttachment(100, 0);
		variableActionViewForm.setLayoutData(data);

		// Must run after the table, columns, check boxes and ViewForm exist, since it writes to
		// all of them.
		populateTrackingReportList();

		propertiesTab.setControl(scroller);

		// Lays out first so that resizeTable and resizeScrollBars read real sizes.
		centerComposite.layout(true);

		resizeTable(this.column1,this.column2);
		resizeScrollBars();
		
		Utils.changeStyles(centerComposite);
	}
	
	/**
	 * Splits the usable width between the two columns. It starts from the client width minus both
	 * table borders, subtracts the vertical scrollbar width when the rows will overflow, then
	 * subtracts 225.
	 */
	private void resizeTable(TableColumn column1, TableColumn column2) {
		Rectangle area = centerComposite.getClientArea();
		Point preferredSize = table.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		int width = area.width - 2*table.getBorderWidth();
		// The rows overflow when the table's preferred height exceeds the client height plus the
		// header height.
		if (preferredSize.y > area.height + table.getHeaderHeight()) {
			// Subtract the scrollbar width from the total column width
			// if a vertical scrollbar will be required
			Point vBarSize = table.getVerticalBar().getSize();
			width -= vBarSize.x;
		}
		width -= 225;
		
		// Reads the combo text, so typed text with no selected item is handled as well.
		String selectedStatementType = cmbStatementType.getText();
		Point oldSize = table.getSize();
		if (oldSize.x > area.width) {
			// table is getting smaller so make the columns
			// smaller first and then resize the table to
			// match the client area width
			if (selectedStatementType.equalsIgnoreCase("INSERT")) {
				// Integer division runs before the multiplication. For example, a 600-pixel client
				// area with 1-pixel borders and no scrollbar gives 598 - 225 = 373; 373 / 5 = 74,
				// so column 1 gets 296 and column 2 gets 77.
				column1.setWidth(width/5 * 4);
				column2.setWidth(width - column1.getWidth());
			} else {
				column1.setWidth(width/5 * 4);
				column2.setWidth(width - column1.getWidth());
			}
			// The table is sized to the client area less 195 pixels, the same offset the layout
			// uses for its left edge.
			table.setSize(area.width - 195, area.height);
		} else {
			// table is getting bigger so make the table
			// bigger first and then make the columns wider
			// to match the client area width
			table.setSize(area.width - 195, area.height);
			if (selectedStatementType.equalsIgnoreCase("INSERT")) {
				column1.setWidth(width/5 * 4);
				column2.setWidth(width - column1.getWidth());
			} else {
				column1.setWidth(width/5 * 4);
				column2.setWidth(width - column1.getWidth());
			}
		}

	}

	/**
	 * Recomputes the scroller's minimum size from the properties content. It does nothing once any
	 * of the three widgets is disposed, and it swallows every exception, so a failed resize leaves
	 * the previous size in place.
	 */
	public void resizeScrollBars(){
		try{
			if(this.scroller != null && !this.scroller.isDisposed() && this.tabFolder != null && !this.tabFolder.isDisposed() && this.centerComposite != null && !this.centerComposite.isDisposed()){
				Rectangle r= this.scroller.getClientArea();
				// Laying out the tab folder first makes the content's computed size reflect any
				// panel that was just rebuilt.
				this.tabFolder.layout(true);
				// The height is computed at the scroller's current width, so no horizontal bar is
				// needed and the vertical bar covers whatever height the wrapped content takes.
				Point newSize = this.centerComposite.computeSize(r.width, SWT.DEFAULT, true);
				this.scroller.setMinSize(newSize);
			}
		}catch(Exception e){}
	}

	/**
	 * Builds the description tab: a heading derived from the item's name and a multi-line text
	 * whose focus loss stores the text and updates the tab and tree icons.
	 */
	void createTrackingReportDescription(){

		ScrolledComposite scroller2 = new ScrolledComposite(tabFolder, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		Composite descriptionComposite = new Composite(scroller2, SWT.NONE);
		descriptionComposite.setLayout(new FormLayout());

		scroller2.setContent(descriptionComposite);
		scroller2.setExpandHorizontal(true);
		scroller2.setExpandVertical(true);
		// The description content can shrink to 300 by 50 pixels before scrollbars appear.
		scroller2.setMinWidth(300);
		scroller2.setMinHeight(50);

		lblDesc = new Label(descriptionComposite, SWT.NONE);
		// The heading comes from OutboundController.getDescriptionTabName, called with the item
		// name and 50.
		lblDesc.setText(OutboundController.getDescriptionTabName(trackingReportItem.getName(), 50));

		Text txtDescription = new CustomText1(descriptionComposite, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI);

		// Each focus loss stores the trimmed text and switches the tab and tree icons together, so
		// both always agree with the last stored description.
		txtDescription.addFocusListener(new FocusAdapter() {

	        @Override
	        public void focusLost(FocusEvent e) {
				try{
					TrackingReportScreen.this.trackingReportItem.setDescr(txtDescription.getText().trim());
					if(txtDescription.getText() != null && !txtDescription.getText().isEmpty()) {
						descriptionTab.setImage(ImageManager.imgViewerIconWithDescr16);
						selectedTreeItem.setImage(ImageManager.imgTrackingReportWithDescr16);
					} else {
						descriptionTab.setImage(ImageManager.imgViewerIcon24x16);
						selectedTreeItem.setImage(ImageManager.imgTrackingReport24x16);
					}
				}catch(Throwable t){
					new ExceptionScreen(t);
				}
	        }

	    });
		// The stored text is set after the listener is added. Setting text fires no focus event,
		// so nothing is saved at this point.
		txtDescription.setText(trackingReportItem.getDescr() != null ? trackingReportItem.getDescr() : "");

		FormData data;

		data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left= new FormAttachment(0, 10);
		data.width= 500;
		lblDesc.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblDesc, 10);
		data.left= new FormAttachment(0, 10);
		data.right= new FormAttachment(100, -10);
		data.bottom= new FormAttachment(100, -10);
		// Anchored on all sides, the box fills the tab; the height of 100 only matters when the
		// tab is shorter.
		data.height= 100;
		txtDescription.setLayoutData(data);

		descriptionComposite.layout(true);

		descriptionTab.setControl(scroller2);

		Utils.changeStyles(descriptionComposite);
	}
	
	/**
	 * Rebuilds the field table and the item's field list from the selected report and statement
	 * type, then selects the first row and rebuilds the field panel. Any exception ends the whole
	 * method through the outer catch before the table is touched, for example when either combo
	 * has no selection and getItem(-1) throws.
	 */
	public void populateTrackingReportList() {
		try {
			String selectedStatementType = cmbStatementType.getItem(cmbStatementType.getSelectionIndex());
			String selectedTrackingReportName = cmbTrackingReport.getItem(cmbTrackingReport.getSelectionIndex());
			trackingReportItem.getTrackingReportFieldList().isEmpty();
			// Finds the report by case-insensitive name. Without a match, selectedTrackingReport
			// keeps its earlier value.
			List<TrackingReport> buff = (List<TrackingReport>) (List) Session.getAttribute("TRACKING_REPORT");
			for(TrackingReport tr : buff){
				if(selectedTrackingReportName.equalsIgnoreCase(tr.getName())){
					this.selectedTrackingReport = tr;
					break;
				}
			}
			// Clearing the rows also clears the selection, so the selection step below always
			// starts at row 0.
			table.removeAll();
			
			// Insert blanks the key column header and hides the two update-only check boxes.
			// Update restores the header and shows them.
			if(selectedStatementType.equalsIgnoreCase("INSERT")){
				column2.setText("");
				btnIgnoreIfAck.setVisible(false);
				btnPerformInsertIfUpdtFailed.setVisible(false);
			}else if(selectedStatementType.equalsIgnoreCase("UPDATE")){
				column2.setText(LocalizedText.getLocalizedString("LBL_IS_KEY"));
				btnIgnoreIfAck.setVisible(true);
				btnPerformInsertIfUpdtFailed.setVisible(true);
			}
			TrackingReportFieldList newTrackingReportFieldList = new TrackingReportFieldList();
			for(TrackingReportField trf : selectedTrackingReport.getFields()){
				// ID and BG_TIMESTAMP are never listed. Insert lists fields with isInsert. Update
				// lists fields with isUpdate or isKey, so a key field that is not updatable still
				// appears, marked "Y".
				if(!"ID".equalsIgnoreCase(trf.getFieldName()) && !"BG_TIMESTAMP".equalsIgnoreCase(trf.getFieldName())){
					if(selectedStatementType.equalsIgnoreCase("INSERT") && trf.isInsert()){
						TableItem item = new TableItem(table, SWT.NONE);
						item.setText(0,trf.getFieldName());
						item.setText(1,"");
						newTrackingReportFieldList.add(trf);
					}else if(selectedStatementType.equalsIgnoreCase("UPDATE") && (trf.isUpdate() || trf.isKey())){
						TableItem item = new TableItem(table, SWT.NONE);
						item.setText(0,trf.getFieldName());
						item.setText(1,trf.isKey() ? "Y" : "N");
						newTrackingReportFieldList.add(trf);
					}
				}
			}
			// Carries settings over by name. A field that had a Field in the old list gets a new
			// Field built from the old template attributes. A field with no Field anywhere gets an
			// empty one and is auto-mapped. A field that already holds a Field and has no old
			// match keeps it unchanged.
			try{
				TrackingReportFieldList oldTrackingReportFieldList = trackingReportItem.getTrackingReportFieldList();
				for(TrackingReportField trf : newTrackingReportFieldList){
					TrackingReportField oldField = oldTrackingReportFieldList.getField(trf.getFieldName());
					if(oldField != null && oldField.getField() != null){
						trf.setField(new Field(oldField.getField().getTemplateAttribs()));
						trf.fillFieldMap();
					}else if(trf!=null && trf.getField()==null){
						trf.setField(new Field());
						trf.fillFieldMap();
						InboundTemplateMaintenance itMaint = null;
						// The inbound dependency is an Option. Its template maintenance object is
						// passed to auto-mapping only when present; otherwise null is passed.
						if(Utils.inboundDependency(DataProvider.getInboundDependency())!=null && !Utils.inboundDependency(DataProvider.getInboundDependency()).isNone()){
							itMaint = Utils.inboundDependency(DataProvider.getInboundDependency()).get();
						}
						trf.autoMapTrackingReportField(trf, inTemplate, outTemplate, false,itMaint);
					}
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
			// The old list is replaced wholesale, so the settings of fields not listed for the new
			// report or statement type are dropped from the item.
			trackingReportItem.setTrackingReportFieldList(newTrackingReportFieldList);
			trackingReportItem.setReportName(selectedTrackingReport.getName());
			// Stored upper-cased as "INSERT" or "UPDATE", matching the comparisons used when the
			// screen is opened again.
			trackingReportItem.setStatementType(selectedStatementType.toUpperCase());
			// Stores the item back on the tree node so later reads of the node's data see the
			// rebuilt list.
			selectedTreeItem.setData(trackingReportItem);
			try{
				int index = table.getSelectionIndex();
				// After removeAll nothing is selected, so this always lands on row 0. With no
				// rows, getItem(0) throws, the catch prints it, and the previous field stays
				// selected.
				if(index == -1){
					index = 0;
				}
				table.setSelection(index);
				TableItem item = table.getItem(index);
				String selectedTrackingReportFieldName = item.getText();
				// The first row's field is looked up in the new list and given an empty Field if
				// it still has none, so the panel built below can read its attribute map.
				for(TrackingReportField trf : trackingReportItem.getTrackingReportFieldList()){
					if(trf.getFieldName().equalsIgnoreCase(selectedTrackingReportFieldName)){
						if(trf!=null && trf.getField()==null){
							trf.setField(new Field());
						}
						// From here on, this field is the one every save and load method reads and
						// writes.
						lastSelectedTrackingReportField = trf;
						break;
					}
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
			// With no rows the detail area is replaced by an empty composite; otherwise
			// createTrackingReportFieldComposite rebuilds it from lastSelectedTrackingReportField.
			if(table.getItems().length<= 0){
				Composite oldComposite = (Composite) variableActionViewForm.getContent();
				if (oldComposite != null && !oldComposite.isDisposed()) {
					oldComposite.dispose();
				}
				Composite variableActionComposite = new Composite(variableActionViewForm,SWT.NONE);
				FormLayout compLayout = new FormLayout();
				variableActionComposite.setLayout(compLayout);
				variableActionViewForm.setContent(variableActionComposite);
			}else{
				createTrackingReportFieldComposite();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Every report or statement type change goes through here into a full repopulation.
	 */
	public void saveTrackingReportSelection(){
		populateTrackingReportList();
	}
	
	/**
	 * Replaces the per-field composite with a field-type combo and a nested ViewForm, shows the
	 * stored type, and lets saveFieldTypeSelection build the matching panel. It reads
	 * lastSelectedTrackingReportField without a null check, so a field must have been selected
	 * first.
	 */
	private void createTrackingReportFieldComposite() {
		Composite oldComposite = (Composite) variableActionViewForm.getContent();
		if (oldComposite != null && !oldComposite.isDisposed()) {
			oldComposite.dispose();
		}
		Composite variableActionComposite = new Composite(variableActionViewForm,SWT.NONE);
		FormLayout compLayout = new FormLayout();
		variableActionComposite.setLayout(compLayout);
		lblFieldType = new Label(variableActionComposite,SWT.NONE);
		lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));
		cmbFieldType = new Combo(variableActionComposite,SWT.BORDER|SWT.READ_ONLY);
		// Items come from FieldType's localized list; saving converts each label back with
		// getFieldTypeFromLocalizedType.
		cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());
		// Runs before saveFieldTypeSelection, so the field's stored type is still the previous one
		// during these checks.
		cmbFieldType.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				try{
					Field trfField = lastSelectedTrackingReportField.getField();
					HashMap fieldMap = trfField.getTemplateAttribs();
					String fieldType = cmbFieldType.getText();
					// Both checks compare the converted internal type, not the localized text.
					if(!"CONSTANT".equals(FieldType.getFieldTypeFromLocalizedType(fieldType))){
						fieldMap.remove("VALUE");
						trfField.setValue(null);
					}
					if(!"CONSTANT".equals(FieldType.getFieldTypeFromLocalizedType(cmbFieldType.getText()))){
						// trfField.getFieldType still reports the old type here, so LENGTH is
						// reset to "0" only when the field is leaving CONSTANT for another type.
						if("CONSTANT".equals(trfField.getFieldType())){
							fieldMap.remove("LENGTH");
							trfField.setLength("0");
						}
					}else{
						// Switching to CONSTANT recomputes the length from the stored value and
						// repeat count. For example, value "ABC" with repeat 2 gives "6"; the NONE
						// label counts as empty, and a missing value gives "0".
						String value = trfField.getValue();
						if(value != null){
							if(value.equals(LocalizedText.getLocalizedString("NONE"))){
								value = "";
							}else{
								value = Constant.getConstantTypeFromLocalizedType(value);
							}
							trfField.setLength(""+value.length() * trfField.getRepeat());
						}else{
							trfField.setLength("0");
						}
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
				// Runs even when the checks above threw, so the panel always follows the combo.
				saveFieldTypeSelection();
			}
		});
		fieldTypeViewForm = new ViewForm(variableActionComposite,SWT.NONE);
		
		// Within the per-field panel, the input column starts at 145 pixels rather than the 195
		// used above the table.
		FormData data = new FormData();
		data.top = new FormAttachment(0,0);
		data.left = new FormAttachment(0, 10);
		lblFieldType.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0,0);
		data.left = new FormAttachment(0,145);
		data.right = new FormAttachment(100,-10);
		cmbFieldType.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblFieldType, 8);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, 0);
		fieldTypeViewForm.setLayoutData(data);
		
		variableActionViewForm.setContent(variableActionComposite);
		
		Field trfField = lastSelectedTrackingReportField.getField();
		HashMap fieldMap = trfField.getTemplateAttribs();
		String fieldType = (String) fieldMap.get("FIELDTYPE");
		
		if(fieldType == null){
			// The first entry is selected only to read its localized label, which is converted to
			// the internal type before being stored.
			cmbFieldType.select(0);
			fieldType = cmbFieldType.getText();
			fieldMap.put("FIELDTYPE", FieldType.getFieldTypeFromLocalizedType(fieldType));
		}
		// Shows the localized label of the stored internal type.
		cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
		
		// Builds the type panel and reapplies the stored type to the Field.
		saveFieldTypeSelection();
		
		Utils.changeStyles(variableActionComposite);
	}
	
	/**
	 * Clears the field type, record type, map name and increment attributes, and resets the record
	 * type, parent and map name on the Field. It does nothing without a selected field.
	 */
	private void clearTrackingReportField(){
		if(lastSelectedTrackingReportField != null){
			Field trfField = lastSelectedTrackingReportField.getField();
			HashMap fieldMap = trfField.getTemplateAttribs();
			fieldMap.remove("FIELDTYPE");
			fieldMap.remove("RECORD_TYPE");
			fieldMap.remove("MAPNAME");
			fieldMap.remove("INCREMENT_BY");
			trfField.setRecordType(null);
			trfField.setParent(null);
			trfField.setMapName(null);
		}
	}
	
	/**
	 * Records in MAPPED_FROM_XML_ATTRIBUTE whether the inbound source field is an XML attribute,
	 * and removes the key otherwise.
	 */
	private void setMappedFromInboundXMLAttributeProperties(Field inboundField){
		if(lastSelectedTrackingReportField != null){
			Field fld = lastSelectedTrackingReportField.getField();
			HashMap fieldMap = fld.getTemplateAttribs();
			if(inboundField.isAttribute()){
				fieldMap.put("MAPPED_FROM_XML_ATTRIBUTE", "TRUE");
			}else{
				fieldMap.remove("MAPPED_FROM_XML_ATTRIBUTE");
			}
		}
	}
	private void setInboundRepeatingFieldProperties(Field inboundField){
		// Applies only when the inbound dependency is MULTI_DELIMITED. SOURCE_REPEATING_FIELD is
		// then set or removed to match the inbound field.
		if(OutboundController.isInboundDependencyMULTI_DELIMITED() && lastSelectedTrackingReportField != null){
			Field fld = lastSelectedTrackingReportField.getField();
			HashMap fieldMap = fld.getTemplateAttribs();
			if(inboundField.isRepeatingField()){
				fieldMap.put("SOURCE_REPEATING_FIELD", "TRUE");
			}else{
				fieldMap.remove("SOURCE_REPEATING_FIELD");
			}
		}
	}
	
	/**
	 * Stores the combo's field type and swaps in the matching panel. The steps run in order: drop
	 * VALUE for non-constant types, store or clear the type, drop BIT_POSITION for non-bit types,
	 * then build the panel. Errors are shown through ExceptionScreen.
	 */
	private void saveFieldTypeSelection(){
		try{
			// Without a selected field, nothing is stored and the current panel stays as it is.
			if(lastSelectedTrackingReportField == null){
				return;
			}
			Field trfField = lastSelectedTrackingReportField.getField();
			HashMap fieldMap = trfField.getTemplateAttribs();
			String fieldType = cmbFieldType.getText();
			// Repeats the listener's VALUE cleanup so that it also applies on the call from
			// createTrackingReportFieldComposite.
			if(!"CONSTANT".equals(FieldType.getFieldTypeFromLocalizedType(fieldType))){
				fieldMap.remove("VALUE");
				trfField.setValue(null);
			}
			// Choosing the localized SELECT entry clears the type and every mapping attribute.
			// fieldType keeps the localized text, matches no panel below, and so leaves the type
			// area empty.
			if(LocalizedText.getLocalizedString("SELECT").equals(fieldType)){
				fieldMap.remove("FIELDTYPE");
				trfField.setFieldType(null);
				trfField.setHasMapping(false);
				removeMapping(lastSelectedTrackingReportField);
			}else{
				// The map and the Field both receive the internal type name, not the localized
				// label.
				fieldType = FieldType.getFieldTypeFromLocalizedType(fieldType);
				fieldMap.put("FIELDTYPE", fieldType);
				trfField.setFieldType(fieldType);
			}
			// BIT_POSITION is dropped when the type is not BIT_FLAG; the bit-flag composite keeps
			// a stored position.
			if(!"BIT_FLAG".equals(fieldType)){
				fieldMap.remove("BIT_POSITION");
			}
			// PACKED_INT and ZONED_INT share one panel; any type not named here only disposes the
			// old panel.
			if("ALPHA".equals(fieldType)){
				createFieldTypeAlphaComposite();
			}else if("DATE".equals(fieldType)){
				createFieldTypeDateComposite();
			}else if("INTEGER".equals(fieldType)){
				createFieldTypeIntegerComposite();
			}else if("FLOAT".equals(fieldType)){
				createFieldTypeFloatComposite();
			}else if("CONSTANT".equals(fieldType)){
				createFieldTypeConstantComposite();
			}else if("PACKED_INT".equals(fieldType)
				|| "ZONED_INT".equals(fieldType)){
				createFieldTypePackedIntComposite();
			}else if("BIT_FLAG".equals(fieldType)){
				createFieldTypeBitFlagComposite();
			}else{
				Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
				if(oldComposite != null && !oldComposite.isDisposed()){
					oldComposite.dispose();
				}
			}
		}catch(Throwable t){
			new ExceptionScreen(t);
		}
	}
	
	
	/**
	 * Builds the data source picker under the given control. The current mapping is read from the
	 * field, an auto-corrected mapping is saved back at once, and the pattern controls are enabled
	 * or disabled to match. Later picks save the new mapping and update the same controls.
	 */
	private DataSourceComposite createDataSourceComposite(Composite parent, Control top){
		// Starts with no mapping, which is what the picker receives when the selected report field
		// holds no Field.
		Option<MappingData> mapping = None.of();
		// safeCast yields the field when it is a Field and nothing otherwise, so the body runs at
		// most once.
		for(Field fld : GeneralUtil.safeCast(this.lastSelectedTrackingReportField.getField(), Field.class)){
			mapping = getMapping(fld);
			// A mapping that was corrected automatically is written back immediately so the stored
			// attributes match what the picker shows.
			if(fld != null && fld.isAutoCorrectedMapping()){
				saveMapping(mapping);
			}
			// These calls act only on pattern controls that exist and are not disposed, so only
			// panels that build their pattern controls before the picker get them set here.
			enableDisableInboundPattern(mapping);
			enableDisableOutboundPattern(mapping);
		}
		final DataSourceComposite compositeDataSource = new DataSourceComposite(parent, mapping);
		// Order inside the listener: store the mapping, update the pattern controls, resize the
		// scroller, then clear the auto-corrected flag, because the user has now chosen a mapping.
		compositeDataSource.addUpdateListener(new UpdateListener<Option<MappingData>> (){
			@Override
			public void valueChanged(Option<MappingData> oldValue, Option<MappingData> newValue) {
				saveMapping(newValue);
				enableDisableInboundPattern(newValue);
				enableDisableOutboundPattern(newValue);
				resizeScrollBars();
				for(Field fld : GeneralUtil.safeCast(lastSelectedTrackingReportField.getField(), Field.class)){
					fld.setAutoCorrectedMapping(false);
				}
				// Scrolls the table so the selected row, or row 0 when none is selected, is at the
				// top after the layout change.
				int index = table.getSelectionIndex();
				if(index == -1){
					index = 0;
				}
				table.setTopIndex(index);
			}
		});
		// The picker spans the full width, six pixels below the given control.
		FormData data = new FormData();
		data.top = new FormAttachment(top, 6);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		compositeDataSource.setLayoutData(data);
		return compositeDataSource;
	}
	
	/**
	 * Removes the field's current mapping, then applies the new one if present. An empty value
	 * leaves the field unmapped.
	 */
	private void saveMapping(Option<MappingData> newValue) {
		for(Field fld : GeneralUtil.safeCast(lastSelectedTrackingReportField.getField(), Field.class)){
			// Removing first means switching sources never leaves attributes of the old source
			// mixed with the new one.
			fld.removeMapping();
			for(MappingData mapping : newValue){
				mapTo(fld, mapping);
			}
		}
	}

	private Option<MappingData> getMapping(Field fld) {
		// Derives the picker's mapping from the field through MappingDataGenerator.
		return MappingDataGenerator.getMappingData(fld);
	}

	private void mapTo(Field fld, MappingData mapping) {
		// The mapping object writes itself into the field.
		mapping.map(fld);
	}
	
	/**
	 * Removes the mapping and then the listed attributes, which removeMapping may leave behind. A
	 * field set to SELECT then carries no source, pattern, value or workflow link.
	 */
	private void removeMapping(TrackingReportField trfField){
		trfField.getField().removeMapping();
		// Remove other mapping attributes left over
		List<String> removes = ImmutableList.of(
			"MAP_REPETITION_INDEX",
			"MAPNAME",
			"PARENT",
			"PATTERN",
			"RECORD_TYPE",
			"VARIABLE_COLLECTION_ACTION",
			"VARIABLE_COLLECTION_INDEX",
			"VALUE",
			"WF_ITEM_ID",
			"WF_ITEM_LOCATION");
		// Each key is removed separately; HashMap.remove skips a key that is absent.
		for(String remove : removes){
			trfField.getField().getTemplateAttribs().remove(remove);
		}
	}

  /*
   * Builds the field-type panel for tracking report fields: the data source
   * area, the format options (pattern, case, padding, fill character, length)
   * and the trim, encoding, truncation and XML escaping buttons, then restores
   * the saved selections.
   */
  private void createFieldTypeAlphaComposite()
  {
    // Builds the ALPHA panel: data source picker, pattern with builder button, case conversion,
    // padding direction, fill character, length, a column of check boxes and the advanced
    // properties button, then loads saved values. Any previous panel is disposed first, since only
    // one panel lives in fieldTypeViewForm at a time.
    Composite oldComposite = (Composite)fieldTypeViewForm.getContent();
    if (oldComposite != null && !oldComposite.isDisposed())
    oldComposite.dispose();
    fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
    fieldTypeComposite.setLayout(new FormLayout());
    //Data Source
    lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
    lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));
    lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
    lblDataSourceSeparator.setImage(ImageManager.imgLine);
    // The picker is built before the pattern controls, so its enable and disable calls find only
    // the previous panel's disposed controls, or none, and change nothing.
    final DataSourceComposite inboundDataComposite = createDataSourceComposite(fieldTypeComposite,lblDataSource);
    //Format Options
    lblFormatOptions = new Label(fieldTypeComposite, SWT.NONE);
    lblFormatOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));
    lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
    lblFormatOptionsSeparator.setImage(ImageManager.imgLine);
    lblPattern = new Label(fieldTypeComposite, SWT.NONE);
    lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));
    txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
    txtPattern.addFocusListener(new FocusAdapter()
    {
      public void focusLost(FocusEvent event)
      {
        saveOutboundPatternSelection();
      }
    });
    btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
    btnPattern.setText("...");
    btnPattern.addListener(SWT.Selection, new Listener()
    {
      public void handleEvent(Event event)
      {
        if (lastSelectedTrackingReportField != null) {
          Field fld = lastSelectedTrackingReportField.getField();
          HashMap fieldMap = fld.getTemplateAttribs();
          // Opens the date pattern builder on the pattern box with the field's attribute map; the
          // box saves its text on focus loss.
          new DatePatternBuilderDialog(txtPattern, 2, fieldMap);
        }
      }
    });
    Label lblConvertCase = new Label(fieldTypeComposite, SWT.NONE);
    lblConvertCase.setText(LocalizedText.getLocalizedString("LBL_CONVERT_CASE"));
    cmbConvertCase = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
    // Saving maps the four labels back to their keys with LocalizedText.getGUIKey, so their text
    // must stay the localized strings of those keys.
    cmbConvertCase.setItems(new String[] {LocalizedText.getLocalizedString("DO_NOT_CONVERT"), LocalizedText.getLocalizedString("UPPER_CASE"), LocalizedText.getLocalizedString("LOWER_CASE"), LocalizedText.getLocalizedString("PROPER_CASE") });
    cmbConvertCase.addListener(SWT.Selection, new Listener()
    {
      public void handleEvent(Event event)
      {
        saveConvertCaseSelection();
      }
    });
    lblPadDir = new Label(fieldTypeComposite, SWT.NONE);
    lblPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"));
    cmbPadDir = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
    // Right comes first here. The initial text is replaced by loadPadDirSelection, which stores
    // RIGHT when no direction is saved.
    cmbPadDir.setItems(new String[] { LocalizedText.getLocalizedString("RIGHT"), LocalizedText.getLocalizedString("LEFT") });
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
    cmbFillChar = new Combo(fieldTypeComposite, SWT.BORDER);
    // Only the SPACE entry is listed, but the combo is editable, so any typed character is saved
    // as the fill.
    cmbFillChar.setItems(new String[] { LocalizedText.getLocalizedString("SPACE") });
    // Saving on both list selection and focus loss keeps typed characters as well as picked ones.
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
    lblLength = new Label(fieldTypeComposite, SWT.NONE);
    lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));
    txtLength = new Text(fieldTypeComposite, SWT.BORDER);
    // Accepts up to nine characters, restricted per key by Utils.checkInteger and checked again on
    // focus loss. There, a non-integer opens an error box and the previous length is kept.
    txtLength.setTextLimit(9);
    txtLength.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent evt)
      {
        Utils.checkInteger(evt);
      }
    });
    txtLength.addFocusListener(new FocusAdapter()
    {
      public void focusLost(FocusEvent event)
      {
        saveLengthSelection();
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
    btnReportTruncation.addListener(SWT.Selection, new Listener()
    {
      public void handleEvent(Event event)
      {
        saveReportFieldTruncation();
      }

    });
    btnUseRoundingForFloats = new Button(fieldTypeComposite, SWT.CHECK);
    btnUseRoundingForFloats.setText(LocalizedText.getLocalizedString("BTN_ALLOW_ROUNDING_FOR_FLOAT"));
    btnUseRoundingForFloats.addListener(SWT.Selection, new Listener()
    {
      public void handleEvent(Event event)
      {
        saveReportFieldTruncation();
      }

    });
    // The rounding option is shown disabled in this panel.
    btnUseRoundingForFloats.setEnabled(false);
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
    // With a field selected, the button text comes from the field's attribute map through Utils;
    // otherwise it is the plain label.
    if (lastSelectedTrackingReportField != null) {
      Field fld = lastSelectedTrackingReportField.getField();
      HashMap fieldMap = fld.getTemplateAttribs();
      btnAdvancedProperties.setText(Utils.setAdvancedPropertiesButtonText(fieldMap));
    }
    else
    {
      btnAdvancedProperties.setText(LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES"));
    }
    btnAdvancedProperties.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        if (lastSelectedTrackingReportField != null) {
          Field fld = lastSelectedTrackingReportField.getField();
          // The inbound type is attached to the button under "INBOUND_TYPE" before the dialog
          // opens, so the dialog can read it from the button it is given.
          btnAdvancedProperties.setData("INBOUND_TYPE", getInboundType(fld));
          new AdvancedPropertiesDialog(SWT.NONE, fld, btnAdvancedProperties);
        }
      }
    });

    // The escape option exists only for XML output. Otherwise btnEscapeXML still refers to an
    // earlier, possibly disposed button.
    if (OutboundController.isXML()) {
      btnEscapeXML = new Button(fieldTypeComposite, SWT.CHECK);
      btnEscapeXML.setText(LocalizedText.getLocalizedString("BTN_ESCAPE_XML"));
      btnEscapeXML.addListener(SWT.Selection, new Listener() {
        public void handleEvent(Event event) {
          try {
            saveEscapeXML();
          } catch (Throwable t) {
            new ExceptionScreen(t);
          }
        }
      });
    }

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
    data.top = new FormAttachment(inboundDataComposite, 1);
    data.left = new FormAttachment(0, 10);
    lblFormatOptions.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(inboundDataComposite, 7);
    data.left = new FormAttachment(lblFormatOptions, 1);
    data.right = new FormAttachment(100, -8);
    lblFormatOptionsSeparator.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblFormatOptions, 6);
    data.left = new FormAttachment(0, 10);
    lblPattern.setLayoutData(data);

    // The pattern box ends 40 pixels from the right edge, leaving room for the builder button
    // attached to its right side.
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
    data.top = new FormAttachment(lblPattern, 7);
    data.left = new FormAttachment(0, 10);
    lblConvertCase.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblPattern, 7);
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
    data.top = new FormAttachment(lblLength, 14);
    data.left = new FormAttachment(0, 10);
    btnTrimData.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(btnTrimData, 2);
    data.left = new FormAttachment(0, 10);
    btnURLEncodeData.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(btnURLEncodeData, 2);
    data.left = new FormAttachment(0, 10);
    btnReportTruncation.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(btnReportTruncation, 2);
    data.left = new FormAttachment(0, 10);
    btnUseRoundingForFloats.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(btnUseRoundingForFloats, 2);
    data.left = new FormAttachment(0, 10);
    btnIgnoreGlobalSub.setLayoutData(data);

    // Tracks the lowest check box so the advanced properties button sits under Escape XML when it
    // exists and under Ignore Global Substitution otherwise.
    Button btn = btnIgnoreGlobalSub;
    if (OutboundController.isXML()) {
      data = new FormData();
      data.top = new FormAttachment(btnIgnoreGlobalSub, 2);
      data.left = new FormAttachment(0, 10);
      btnEscapeXML.setLayoutData(data);
      // Loaded here because this is the only path on which the button exists.
      loadEscapeXML();
      btn = btnEscapeXML;
    }

    data = new FormData();
    data.top = new FormAttachment(btn, 8);
    data.left = new FormAttachment(0, 30);
    data.right = new FormAttachment(100, -30);
    btnAdvancedProperties.setLayoutData(data);
    // The panel is installed and styled before the loads, which only set control values.
    fieldTypeViewForm.setContent(fieldTypeComposite);
    Utils.changeStyles(fieldTypeComposite);

    //Load the selections
    loadOutboundPatternSelection();
    // This panel has no time zone box, so the load skips when the field still points at a disposed
    // or null one.
    loadTimeZoneSelection();
    loadConvertCaseSelection();
    loadPadDirSelection();
    loadFillCharSelection();
    loadLengthSelection();
    loadTrimDataSelection();
    loadURLEncodeDataSelection();
    // Only this panel loads the truncation setting, which shows checked unless "FALSE" is stored.
    loadReportFieldTruncation();
    loadIgnoreGlobalSub();
  }

    /**
     * Builds the DATE panel: inbound and outbound date patterns, time zone, padding, fill, length,
     * on-error handling with a default value, check boxes and advanced properties, then loads
     * saved values.
     */
    private void createFieldTypeDateComposite()
    {
        //remove the prev content if any
        Composite oldComposite = (Composite)fieldTypeViewForm.getContent();
        if (oldComposite != null && !oldComposite.isDisposed())
            oldComposite.dispose();

        //create the fld composite
        fieldTypeComposite = new Composite(fieldTypeViewForm,SWT.NONE);
        fieldTypeComposite.setLayout(new FormLayout());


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
        // The inbound pattern row starts disabled. The data source picker built below enables it
        // only when the source is not already a date.
        lblInboundDatePattern.setEnabled(false);
        txtInboundDatePattern = new Text(fieldTypeComposite, SWT.BORDER);
        txtInboundDatePattern.setEnabled(false);
        txtInboundDatePattern.addFocusListener(new FocusAdapter()
        {
            public void focusLost(FocusEvent event)
            {
                saveInboundPatternSelection();
            }
        });
        btnInboundDatePattern = new Button(fieldTypeComposite, SWT.PUSH);
        btnInboundDatePattern.setText("...");
        btnInboundDatePattern.setEnabled(false);
        btnInboundDatePattern.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
                if (lastSelectedTrackingReportField != null)
                {
                    Field fld = lastSelectedTrackingReportField.getField();
                    HashMap fieldMap = fld.getTemplateAttribs();

                    // The inbound builder dialog gets a different mode argument from the outbound
                    // pattern builder below, and writes into the inbound box.
                    new DatePatternBuilderDialog(txtInboundDatePattern, 6, fieldMap);
                }
            }
        });

        lblPattern = new Label(fieldTypeComposite, SWT.NONE);
        lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));
        txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
        txtPattern.addFocusListener(new FocusAdapter()
        {
            public void focusLost(FocusEvent event)
            {
                saveOutboundPatternSelection();
            }
        });
        btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
        btnPattern.setText("...");
        btnPattern.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
                if (lastSelectedTrackingReportField != null)
                {
                    Field fld = lastSelectedTrackingReportField.getField();
                    HashMap fieldMap = fld.getTemplateAttribs();

                    new DatePatternBuilderDialog(txtPattern, 2, fieldMap);
                }
            }
        });

        lblTimeZone = new Label(fieldTypeComposite, SWT.NONE);
        lblTimeZone.setText(LocalizedText.getLocalizedString("LBL_TIMEZONE"));
        txtTimeZone = new Text(fieldTypeComposite, SWT.BORDER);
        txtTimeZone.addFocusListener(new FocusAdapter()
        {
            public void focusLost(FocusEvent event)
            {
                saveOutboundTimeZoneSelection();
            }
        });
        btnTimeZone = new Button(fieldTypeComposite, SWT.PUSH);
        btnTimeZone.setText("...");
        btnTimeZone.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
                if (lastSelectedTrackingReportField != null)
                {
                    Field fld = lastSelectedTrackingReportField.getField();
                    HashMap fieldMap = fld.getTemplateAttribs();

                    // Opens the time zone builder on the time zone box with the field's attribute
                    // map.
                    new TimeZoneBuilderDialog(txtTimeZone, 2, fieldMap);
                }
            }
        });

        lblPadDir = new Label(fieldTypeComposite, SWT.NONE);
        lblPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"));
        cmbPadDir = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
        // Unlike the ALPHA panel, Left comes first here; a field with no stored direction still
        // loads as RIGHT.
        cmbPadDir.setItems(new String[] {LocalizedText.getLocalizedString("LEFT"), LocalizedText.getLocalizedString("RIGHT")});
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
        cmbFillChar = new Combo(fieldTypeComposite, SWT.BORDER);
        // NONE stores an empty fill and SPACE stores a single space, as handled in
        // saveFillCharSelection.
        cmbFillChar.setItems(new String[] {LocalizedText.getLocalizedString("NONE"), LocalizedText.getLocalizedString("SPACE")});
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

        lblLength = new Label(fieldTypeComposite, SWT.NONE);
        lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));
        txtLength = new Text(fieldTypeComposite, SWT.BORDER);
        txtLength.setTextLimit(9);
        txtLength.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(final KeyEvent evt)
            {
                Utils.checkInteger(evt);
            }
        });
        txtLength.addFocusListener(new FocusAdapter()
        {
            public void focusLost(FocusEvent event)
            {
                saveLengthSelection();
            }
        });

        lblOnError = new Label(fieldTypeComposite, SWT.NONE);
        lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));
        cmbOnError = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
        // Choosing Keep Original Data disables and clears the default value, which applies only
        // when Leave Blank is chosen.
        cmbOnError.setItems(new String[] {LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"),LocalizedText.getLocalizedString("LEAVE_BLANK") });
        cmbOnError.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
                saveOnErrorSelection();
            }
        });

        lblDefVal = new Label(fieldTypeComposite, SWT.NONE);
        lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));
        // Saved on focus loss; empty text is stored as null.
        txtDefVal = new Text(fieldTypeComposite, SWT.BORDER);
        txtDefVal.addFocusListener(new FocusAdapter()
        {
            public void focusLost(FocusEvent e)
            {
                saveDefaultValueSelection();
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

        btnURLEncodeData = new Button(fieldTypeComposite, SWT.CHECK | SWT.CENTER);
        btnURLEncodeData.setText(LocalizedText.getLocalizedString("BTN_URLENCODE_DATA"));
        btnURLEncodeData.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
                saveURLEncodeDataSelection();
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
        // Truncation reporting and float rounding are shown disabled for dates.
        btnReportTruncation.setEnabled(false);

        btnUseRoundingForFloats = new Button(fieldTypeComposite, SWT.CHECK);
        btnUseRoundingForFloats.setText(LocalizedText.getLocalizedString("BTN_ALLOW_ROUNDING_FOR_FLOAT"));
        btnUseRoundingForFloats.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
                saveReportFieldTruncation();
            }
        });
        btnUseRoundingForFloats.setEnabled(false);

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
        if (lastSelectedTrackingReportField != null)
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
                if (lastSelectedTrackingReportField != null)
                {
                    Field fld = lastSelectedTrackingReportField.getField();
                    btnAdvancedProperties.setData("INBOUND_TYPE", getInboundType(fld));
                    new AdvancedPropertiesDialog(0, fld, btnAdvancedProperties);
                }
            }
        });
        
        if (OutboundController.isXML())
        {
            btnEscapeXML = new Button(fieldTypeComposite, SWT.CHECK);
            btnEscapeXML.setText(LocalizedText.getLocalizedString("BTN_ESCAPE_XML"));
            btnEscapeXML.addListener(SWT.Selection, new Listener()
            {
                public void handleEvent(Event event)
                {
                    try{saveEscapeXML();}
                    catch(Throwable t){new ExceptionScreen(t);}
                }
            });
        }

        //create data source composite
        DataSourceComposite compositeDataSource = createDataSourceComposite(fieldTypeComposite, lblDataSource);

        // The picker was built after all pattern controls, so its initial enable and disable calls
        // found live controls for this panel.
        FormData data = new FormData();
        data.top = new FormAttachment(0,0);
        data.left = new FormAttachment(0,10);
        lblDataSource.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0,7);
        data.left = new FormAttachment(-17,145);
        data.right = new FormAttachment(100,-10);
        lblDataSourceSeparator.setLayoutData(data);
      
        data = new FormData();
        data.top = new FormAttachment(compositeDataSource,4);
        data.left = new FormAttachment(0, 10);
        lblFormatOptions.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(compositeDataSource,11);
        data.left = new FormAttachment(-10,145);
        data.right = new FormAttachment(100,-8);
        lblFormatOptionsSeparator.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFormatOptions,6);
        data.left = new FormAttachment(0,10);
        lblInboundDatePattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFormatOptions,6);
        data.left = new FormAttachment(0,145);
        data.right = new FormAttachment(100,-40);
        txtInboundDatePattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFormatOptions,6);
        data.left = new FormAttachment(txtInboundDatePattern,1);
        data.right = new FormAttachment(100,-10);
        data.height = 20;
        btnInboundDatePattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInboundDatePattern,8);
        data.left = new FormAttachment(0,10);
        lblPattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInboundDatePattern,8);
        data.left = new FormAttachment(0,145);
        data.right = new FormAttachment(100,-40);
        txtPattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblInboundDatePattern,8);
        data.left = new FormAttachment(txtPattern,1);
        data.right = new FormAttachment(100,-10);
        data.height = 20;
        btnPattern.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPattern,8);
        data.left = new FormAttachment(0,10);
        lblTimeZone.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPattern,8);
        data.left = new FormAttachment(0,145);
        data.right = new FormAttachment(100,-40);
        txtTimeZone.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPattern,8);
        data.left = new FormAttachment(txtTimeZone,1);
        data.right = new FormAttachment(100,-10);
        data.height = 20;
        btnTimeZone.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblTimeZone,8);
        data.left = new FormAttachment(0,10);
        lblPadDir.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblTimeZone,8);
        data.left = new FormAttachment(0,145);
        data.right = new FormAttachment(100,-10);
        cmbPadDir.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPadDir,8);
        data.left = new FormAttachment(0,10);
        lblFillChar.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblPadDir,8);
        data.left = new FormAttachment(0,145);
        data.right = new FormAttachment(100,-10);
        cmbFillChar.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFillChar,8);
        data.left = new FormAttachment(0,10);
        lblLength.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblFillChar,8);
        data.left = new FormAttachment(0,145);
        data.right = new FormAttachment(100,-10);
        txtLength.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblLength,8);
        data.left = new FormAttachment(0,10);
        lblOnError.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblLength,8);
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
        data.left = new FormAttachment(0,10);
        btnTrimData.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnTrimData,4);
        data.left = new FormAttachment(0,10);
        btnURLEncodeData.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(btnURLEncodeData,4);
        data.left = new FormAttachment(0,10);
        btnReportTruncation.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(btnReportTruncation,4);
        data.left = new FormAttachment(0,10);
        btnUseRoundingForFloats.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(btnUseRoundingForFloats,4);
        data.left = new FormAttachment(0,10);

        btnIgnoreGlobalSub.setLayoutData(data);
        
        // Same anchoring rule as the ALPHA panel: the advanced button goes under the last check
        // box that exists.
        Button nextButton = btnIgnoreGlobalSub;
        
        if (OutboundController.isXML())
        {
            data = new FormData();
            data.top = new FormAttachment(btnIgnoreGlobalSub,2);
            data.left = new FormAttachment(0,10);
            btnEscapeXML.setLayoutData(data);
            nextButton = btnEscapeXML;
            loadEscapeXML();
        }
        data = new FormData();
        data.top = new FormAttachment(nextButton,8);
        data.left = new FormAttachment(0,30);
        data.right = new FormAttachment(100,-30);
        btnAdvancedProperties.setLayoutData(data);

        //set composite
        fieldTypeViewForm.setContent(fieldTypeComposite);

        Utils.changeStyles(fieldTypeComposite);

        //load saved values
        loadOutboundPatternSelection();
        // Saved values are loaded last, after layout and styling, so the controls they fill
        // already exist. The inbound date pattern has no load call here.
        loadTimeZoneSelection();
        loadPadDirSelection();
        loadFillCharSelection();
        loadLengthSelection();
        loadOnErrorSelection();
        // Fills the default value box only when a non-empty value is stored.
        loadDefaultValue();
        loadTrimDataSelection();
        loadURLEncodeDataSelection();
        loadIgnoreGlobalSub();
    }


	/**
	 * Builds a panel with the same controls and loads as the DATE panel. Only the spacing of the
	 * last rows differs, with the advanced properties button 20 pixels below the last check box.
	 */
	private void createFieldTypeForDateDiffComposite() {
		Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
        if (oldComposite != null && !oldComposite.isDisposed()) {oldComposite.dispose();}

        fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
		fieldTypeComposite.setLayout(new FormLayout());

		// DataSource label
        lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
        lblDataSource.setText(LocalizedText
                .getLocalizedString("LBL_DATA_SOURCE"));
		// DataSource separator
		lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
		lblDataSourceSeparator.setImage(ImageManager.imgLine);
		//Format options
        lblFormatOptions = new Label(fieldTypeComposite, SWT.NONE);
        lblFormatOptions.setText(LocalizedText
                .getLocalizedString("LBL_FORMATE_OPTIONS"));

        lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
		lblFormatOptionsSeparator.setImage(ImageManager.imgLine);
		// Inbound date pattern
		lblInboundDatePattern = new Label(fieldTypeComposite, SWT.NONE);
		lblInboundDatePattern.setText(LocalizedText
				.getLocalizedString("LBL_INBOUND_DATE_PATTERN"));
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
				if (lastSelectedTrackingReportField != null) {
					Field fld = lastSelectedTrackingReportField.getField();
					HashMap fieldMap = fld.getTemplateAttribs();
					new DatePatternBuilderDialog(txtInboundDatePattern,
							6, fieldMap);
				}
			}
		});

		// Pattern label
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
				if (lastSelectedTrackingReportField != null) {
                    Field fld = lastSelectedTrackingReportField.getField();
                    HashMap fieldMap = fld.getTemplateAttribs();
                    new DatePatternBuilderDialog(txtPattern,
                            2, fieldMap);
                }
			}
		});

		// Time zone label
		lblTimeZone = new Label(fieldTypeComposite, SWT.NONE);
		lblTimeZone.setText(LocalizedText.getLocalizedString("LBL_TIMEZONE"));

		txtTimeZone = new Text(fieldTypeComposite, SWT.BORDER);
		txtTimeZone.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				saveOutboundTimeZoneSelection();
			}
		});
		btnTimeZone = new Button(fieldTypeComposite, SWT.PUSH);
		btnTimeZone.setText("...");
		btnTimeZone.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (lastSelectedTrackingReportField != null) {
					Field fld = lastSelectedTrackingReportField.getField();
					HashMap fieldMap = fld.getTemplateAttribs();
					new TimeZoneBuilderDialog(txtTimeZone,
							2, fieldMap);
				}
			}
		});

		// Pad Dir label
		lblPadDir = new Label(fieldTypeComposite, SWT.NONE);
		lblPadDir.setText(LocalizedText
				.getLocalizedString("LBL_PADDING_DIRECTION"));

		cmbPadDir = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbPadDir.setItems(new String[] { LocalizedText
				.getLocalizedString("LEFT"), LocalizedText.getLocalizedString("RIGHT") });
		cmbPadDir.setText(cmbPadDir.getItem(0));
		cmbPadDir.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				savePadDirSelection();
			}
		});

		// Fill Char label
		lblFillChar = new Label(fieldTypeComposite, SWT.NONE);
		lblFillChar
				.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));

		cmbFillChar = new Combo(fieldTypeComposite, SWT.BORDER);
		cmbFillChar.setItems(new String[] {
				LocalizedText.getLocalizedString("NONE"),
				LocalizedText.getLocalizedString("SPACE") });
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

		// Length label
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
			public void focusLost(FocusEvent event) {
				saveLengthSelection();
			}
		});

		// OnErr label
		lblOnError = new Label(fieldTypeComposite, SWT.NONE);
		lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));

		cmbOnError = new Combo(fieldTypeComposite, SWT.BORDER
				| SWT.READ_ONLY);
		cmbOnError.setItems(new String[] {
				LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"),
				LocalizedText.getLocalizedString("LEAVE_BLANK") });
		cmbOnError.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveOnErrorSelection();
			}
		});

		// Default Value label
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
		btnURLEncodeData.setText(LocalizedText
				.getLocalizedString("BTN_URLENCODE_DATA"));
		btnURLEncodeData.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				saveURLEncodeDataSelection();
			}
		});

		//Report Field Trunction errors
		btnReportTruncation = new Button(fieldTypeComposite, SWT.CHECK);
		btnReportTruncation.setText(LocalizedText
				.getLocalizedString("BTN_REPORT_TRUNCATION_ERRORS"));
		btnReportTruncation.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event arg0) {
				saveReportFieldTruncation();
			}

		});
		btnReportTruncation.setEnabled(false);

		btnUseRoundingForFloats = new Button(fieldTypeComposite, SWT.CHECK);
		btnUseRoundingForFloats.setText(LocalizedText
				.getLocalizedString("BTN_ALLOW_ROUNDING_FOR_FLOAT"));
		btnUseRoundingForFloats.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event arg0) {
				saveReportFieldTruncation();
			}

		});
		btnUseRoundingForFloats.setEnabled(false);

		btnIgnoreGlobalSub = new Button(fieldTypeComposite, SWT.CHECK);
		btnIgnoreGlobalSub.setText(LocalizedText
				.getLocalizedString("IGNORE_GLOBAL_SUB"));
		btnIgnoreGlobalSub.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				saveIgnoreGlobalSub();

			}
		});
		// Advanced properties
		btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);
		if (lastSelectedTrackingReportField != null) {
			Field fld = lastSelectedTrackingReportField.getField();
			HashMap fieldMap = fld.getTemplateAttribs();
			btnAdvancedProperties.setText(Utils
					.setAdvancedPropertiesButtonText(fieldMap));
		} else {
			btnAdvancedProperties.setText(LocalizedText
					.getLocalizedString("BTN_ADV_PROPERTIES"));
		}
		btnAdvancedProperties.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (lastSelectedTrackingReportField != null) {
                    Field fld = lastSelectedTrackingReportField.getField();
                    btnAdvancedProperties.setData("INBOUND_TYPE",
                            getInboundType(fld));
                    new AdvancedPropertiesDialog(0, fld, btnAdvancedProperties);
                }
			}
		});

		if(OutboundController.isXML()){
			btnEscapeXML = new Button(fieldTypeComposite, SWT.CHECK);
			btnEscapeXML.setText(LocalizedText.getLocalizedString("BTN_ESCAPE_XML"));
			btnEscapeXML.addListener(SWT.Selection, new Listener() {

				public void handleEvent(Event event) {
					try {
						saveEscapeXML();
					} catch (Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
		}

		// As in the DATE panel, the picker is created after the pattern controls, so its initial
		// enable and disable calls reach them.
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
		data.top = new FormAttachment(btnUseRoundingForFloats, 2);
		data.left = new FormAttachment(0, 10);
		btnIgnoreGlobalSub.setLayoutData(data);
		Button nextButton = btnIgnoreGlobalSub;
		if(OutboundController.isXML()){
			data = new FormData();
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

		fieldTypeViewForm.setContent(fieldTypeComposite);
		Utils.changeStyles(fieldTypeComposite);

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
	}

	/*
	 @class TrackingReportScreen
	 @description TrackingReportScreen is responsible for loading and saving data of tracking report
	 */
	
	private void createFieldTypeIntegerComposite()
	{
		// Builds the INTEGER panel: data source, number pattern, on-error handling with a default
		// value, check boxes and advanced properties. It requires a selected field, which it reads
		// before any null check, and removes LENGTH because this panel has no length box.
		Composite oldComposite = (Composite)fieldTypeViewForm.getContent();
		if ((oldComposite != null) && (!oldComposite.isDisposed()))
			oldComposite.dispose();

		// get template attributes
		Field fld = lastSelectedTrackingReportField.getField();
		HashMap fieldMap = fld.getTemplateAttribs();
		if (fieldMap.containsKey("LENGTH"))
			fieldMap.remove("LENGTH");

		fieldTypeComposite =  new Composite(fieldTypeViewForm, SWT.NONE);
		fieldTypeComposite.setLayout(new FormLayout());

		// label data source
		lblDataSource =  new Label(fieldTypeComposite, SWT.NONE);
		lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));

		lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
		lblDataSourceSeparator.setImage(ImageManager.imgLine);

		// Built before the pattern controls, so the picker's initial pattern update finds none of
		// this panel's controls.
		DataSourceComposite compositeDataSource = createDataSourceComposite(fieldTypeComposite, lblDataSource);

		lblFormatOptions =  new Label(fieldTypeComposite, SWT.NONE);
		lblFormatOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));

		lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
		lblFormatOptionsSeparator.setImage(ImageManager.imgLine);

		// label format pattern
		lblPattern =  new Label(fieldTypeComposite, SWT.NONE);
		lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));

		// text widget format pattern
		txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
		txtPattern.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent event)
			{
				saveOutboundPatternSelection();
			}
		});

		// push button for NumberPatternBuilder
		btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
		btnPattern.setText("...");
		btnPattern.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				// Returns early without a selected field, so the dialog always gets an attribute
				// map.
				if (lastSelectedTrackingReportField == null)
					return;

				Field fld = lastSelectedTrackingReportField.getField();
				HashMap fieldMap = fld.getTemplateAttribs();

				// The dialog gets this panel's pattern text only (an integer has no precision or
				// rounding) and writes its result back into that box, which saves it on focus
				// loss as a typed pattern.
				Control[] controls = new Control[1];
				controls[0] = txtPattern;
				new NumberPatternBuilderDialog(controls, NumberPatternBuilderDialog.QUICK_ADD_DIALOG, fieldMap);
			}
		});

		// label on error
		lblOnError =  new Label(fieldTypeComposite, SWT.NONE);
		lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));

		// combo on error
		cmbOnError = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbOnError.setItems(new String[] { LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"), LocalizedText.getLocalizedString("LEAVE_BLANK") });
		cmbOnError.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				saveOnErrorSelection();
			}
		});

		// label default value
		lblDefVal =  new Label(fieldTypeComposite, SWT.NONE);
		lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));

		// text widget default value
		txtDefVal = new Text(fieldTypeComposite, SWT.BORDER);
		txtDefVal.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				saveDefaultValueSelection();
			}
		});

		// button trim data
		btnTrimData = new Button(fieldTypeComposite, SWT.CHECK | SWT.CENTER);
		btnTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
		btnTrimData.addListener(SWT.Selection, new Listener()
        {
			@Override
            public void handleEvent(Event event)
			{
				saveTrimDataSelection();
            }
        });

		btnURLEncodeData = new Button(fieldTypeComposite, SWT.CHECK | SWT.CENTER);
		btnURLEncodeData.setText(LocalizedText.getLocalizedString("BTN_URLENCODE_DATA"));
		btnURLEncodeData.addListener(SWT.Selection, new Listener()
		{
			@Override
            public void handleEvent(Event event)
			{
				saveURLEncodeDataSelection();
            }
        });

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
		// Truncation reporting and rounding are shown disabled for integers.
		btnReportTruncation.setEnabled(false);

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
		btnUseRoundingForFloats.setEnabled(false);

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

		// button advance properties
		btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);
		if (lastSelectedTrackingReportField != null)
		{
		    // set button text
		    Field fldX = lastSelectedTrackingReportField.getField();
		    HashMap fieldMapX = fldX.getTemplateAttribs();
		    btnAdvancedProperties.setText(Utils.setAdvancedPropertiesButtonText(fieldMapX));
		} else
			btnAdvancedProperties.setText(LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES"));
		btnAdvancedProperties.addListener(SWT.Selection, new Listener()
		{
			@Override
            public void handleEvent(Event event)
			{
				// Returns early without a selected field, so the dialog always gets a Field.
				if (lastSelectedTrackingReportField == null)
					return;
				Field fld = lastSelectedTrackingReportField.getField();
				// pass the inbound type of the field to the dialog through the button
				btnAdvancedProperties.setData("INBOUND_TYPE", getInboundType(fld));
				new AdvancedPropertiesDialog(0, fld, btnAdvancedProperties);
            }
		});

		// layout field type composite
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

		data =  new FormData();
		data.top = new FormAttachment(lblFormatOptions, 6);
		data.left = new FormAttachment(0, 145);
		data.right =  new FormAttachment(100, -40);
		txtPattern.setLayoutData(data);

		data =  new FormData();
		data.top = new FormAttachment(lblFormatOptions, 6);
		data.left = new FormAttachment(txtPattern, 1);
		data.right = new FormAttachment(100, -10);
		data.height = 20;
		btnPattern.setLayoutData(data);

		data =  new FormData();
		data.top = new FormAttachment(lblPattern, 8);
		data.left = new FormAttachment(0, 10);
		lblOnError.setLayoutData(data);

		data =  new FormData();
		data.top = new FormAttachment(lblPattern, 8);
		data.left = new FormAttachment(0, 145);

		data.right =  new FormAttachment(100, -10);
		cmbOnError.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblOnError, 8);
		data.left = new FormAttachment(0, 10);
		lblDefVal.setLayoutData(data);

		data =  new FormData();
		data.top = new FormAttachment(lblOnError, 8);
		data.left = new FormAttachment(0, 145);
		data.right =  new FormAttachment(100, -10);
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

		// make field type composite visible
		fieldTypeViewForm.setContent(fieldTypeComposite);
		// keep composite look
		Utils.changeStyles(fieldTypeComposite);

		// load saved selections into the widgets
		loadOutboundPatternSelection();
		loadTimeZoneSelection();
		loadOnErrorSelection();
		loadDefaultValue();
		loadTrimDataSelection();
		loadURLEncodeDataSelection();
		loadIgnoreGlobalSub();
		// No escape box is created here; the load skips a null or disposed one.
		loadEscapeXML();
	}


	/**********************************************************************
	 * This function creates the 'Packed Integer' GUI panel.
	 **********************************************************************/
	private void createFieldTypePackedIntComposite() {
		//Dispose old composite
		Composite oldComposite = (Composite)fieldTypeViewForm.getContent();
		// Builds the panel shared by PACKED_INT and ZONED_INT: data source, a decimal point
		// precision box, a signed check box, precision, on-error handling with a default value,
		// check boxes and advanced properties.
		if(oldComposite != null && !oldComposite.isDisposed()) {
			oldComposite.dispose();
		}

		//Create new composite
		fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
		fieldTypeComposite.setLayout(new FormLayout());

		lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
		lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));
		lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
		lblDataSourceSeparator.setImage(ImageManager.imgLine);

		DataSourceComposite inboundDataSourceComposite = createDataSourceComposite(fieldTypeComposite, lblDataSource);

		lblFormatOptions = new Label(fieldTypeComposite, SWT.NONE);
		lblFormatOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));
		lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
		lblFormatOptionsSeparator.setImage(ImageManager.imgLine);

		lblPattern = new Label(fieldTypeComposite, SWT.NONE);
		// The text of this box is saved through saveOutboundPatternSelection under PATTERN.
		lblPattern.setText(LocalizedText.getLocalizedString("LBL_DECIMAL_POINT_PRECISION"));
		txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
		txtPattern.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				saveOutboundPatternSelection();
			}
		});

		btnIsSigned = new Button(fieldTypeComposite, SWT.CHECK);
		btnIsSigned.setText(LocalizedText.getLocalizedString("LBL_SIGNED"));
		// Saved inverted as UNSIGNED, so a checked box stores "FALSE".
		btnIsSigned.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveSignedSelection();
			}
		});

		lblPrecision = new Label(fieldTypeComposite, SWT.NONE);
		lblPrecision.setText(LocalizedText.getLocalizedString("LBL_PRECISION"));
		// Accepts up to nine characters and only digits per key; saved as typed on focus loss.
		txtPrecision = new Text(fieldTypeComposite, SWT.BORDER);
		txtPrecision.setTextLimit(9);
		txtPrecision.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				Utils.checkInteger(evt);
			}
		});
		txtPrecision.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				savePrecisionSelection();
			}
		});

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
		if(lastSelectedTrackingReportField != null) {
			Field fld = lastSelectedTrackingReportField.getField();
			HashMap fieldMap = fld.getTemplateAttribs();
			btnAdvancedProperties.setText(Utils.setAdvancedPropertiesButtonText(fieldMap));
		} else {
			btnAdvancedProperties.setText(LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES"));
		}
		btnAdvancedProperties.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if(lastSelectedTrackingReportField != null) {
					Field fld = lastSelectedTrackingReportField.getField();
					//Set the inbound type of the field on the button data
					btnAdvancedProperties.setData("INBOUND_TYPE", getInboundType(fld));
					
					new AdvancedPropertiesDialog(SWT.NONE, fld, btnAdvancedProperties);
				}
			}
		});

		//Set the layouts
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
		lblDataSource.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 7);
		data.left = new FormAttachment(-17, 145);
		data.right = new FormAttachment(100,-10);
		lblDataSourceSeparator.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(inboundDataSourceComposite, 4);
		data.left = new FormAttachment(0, 10);
		lblFormatOptions.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(inboundDataSourceComposite, 11);
		data.left = new FormAttachment(-10, 145);
		data.right = new FormAttachment(100,-8);
		lblFormatOptionsSeparator.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblFormatOptions, 6);
		data.left = new FormAttachment(0, 10);
		lblPattern.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblFormatOptions, 6);
		data.left = new FormAttachment(0, 145);
		// The box ends 100 pixels from the right so the signed box fits between 80 and 10 pixels
		// from the right edge.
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

		fieldTypeViewForm.setContent(fieldTypeComposite);

		Utils.changeStyles(fieldTypeComposite);

		//Now load the data
		loadOutboundPatternSelection();
		loadTimeZoneSelection();
		loadPrecisionSelection();
		// A field with no stored UNSIGNED loads as signed.
		loadSignedSelection();
		loadOnErrorSelection();
		loadDefaultValue();
		loadTrimDataSelection();
		loadURLEncodeDataSelection();
		loadIgnoreGlobalSub();
		loadEscapeXML();
	}

// This function creates the 'Bit/Flag' GUI panel.
	private void createFieldTypeBitFlagComposite() {
		//Dispose old composite
		Composite oldComposite = (Composite)fieldTypeViewForm.getContent();
		// Builds the BIT_FLAG panel with only a bit position and a bit value, and no data source.
		// It requires a selected field and removes LENGTH.
		if(oldComposite != null && !oldComposite.isDisposed()) {
			oldComposite.dispose();
		}

		Field fld = lastSelectedTrackingReportField.getField();

		//Remove the length attribute from the field's template attributes
		HashMap fieldMap = fld.getTemplateAttribs();
		if(fieldMap.containsKey("LENGTH")){
			fieldMap.remove("LENGTH");
		}

		//Create new composite
		fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
		fieldTypeComposite.setLayout(new FormLayout());

		Label lblBitPosition = new Label(fieldTypeComposite, SWT.NONE);
		lblBitPosition.setText(LocalizedText.getLocalizedString("LBL_BIT_POSITION"));
		cmbBitPosition = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		// Positions 1 through 8. BIT_POSITION is the one attribute saveFieldTypeSelection keeps
		// only for this type.
		cmbBitPosition.setItems(new String[] {"1", "2", "3", "4", "5", "6", "7", "8"});
		// Each selection stores the position at once.
		cmbBitPosition.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveBitPositionSelection();
			}
		});

		Label lblBitValue = new Label(fieldTypeComposite, SWT.NONE);
		lblBitValue.setText(LocalizedText.getLocalizedString("LBL_BIT_VALUE"));
		cmbBitValue = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		// The bit value is stored under VALUE, the same key a constant uses.
		cmbBitValue.setItems(new String[] {"0", "1"});
		cmbBitValue.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveBitValueSelection();
			}
		});

		//Set the layouts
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

		//Now load the data
		loadBitPositionSelection();
		// Both loads write their defaults back, position "1" and value "0", so a new bit flag
		// field has both attributes after the panel opens.
		loadBitValueSelection();
	}


	/**
	 * Builds the field-type options panel for a float tracking report field,
	 * replacing the previous panel, and loads the saved values into it.
	 */
	private void createFieldTypeFloatComposite()
	{
		// Builds the FLOAT panel: data source, number pattern with a builder that also fills
		// precision and rounding, precision, on-error handling with a default value, check boxes
		// and advanced properties. It requires a selected field and removes LENGTH.
		Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
		if (oldComposite != null && !oldComposite.isDisposed())
			oldComposite.dispose();
		Field fld = lastSelectedTrackingReportField.getField();
		HashMap fieldMap = fld.getTemplateAttribs();

		// float fields carry no LENGTH attribute
		if (fieldMap.containsKey("LENGTH"))
			fieldMap.remove("LENGTH");
		fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
		fieldTypeComposite.setLayout(new FormLayout());
		lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
		lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));
		lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
		lblDataSourceSeparator.setImage(ImageManager.imgLine);
		// Built before the pattern controls, so the picker's initial pattern update finds none of
		// this panel's controls.
		DataSourceComposite compositeDataSource = createDataSourceComposite(fieldTypeComposite, lblDataSource);
		lblFormatOptions = new Label(fieldTypeComposite, SWT.NONE);
		lblFormatOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));
		lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
		lblFormatOptionsSeparator.setImage(ImageManager.imgLine);
		lblPattern = new Label(fieldTypeComposite, SWT.NONE);
		lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));
		txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
		txtPattern.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent event)
			{
				saveOutboundPatternSelection();
			}
		});
		btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
		btnPattern.setText("...");
		btnPattern.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				// The dialog is given the pattern, precision and rounding controls together in
				// this order, and the field, on which OK sets all three.
				if (lastSelectedTrackingReportField != null)
				{
					Field fld = lastSelectedTrackingReportField.getField();
					HashMap fieldMap = fld.getTemplateAttribs();
					new NumberPatternBuilderDialog(new Control[]
					{ txtPattern, txtPrecision, btnUseRoundingForFloats }, 0, fld);
				}
			}
		});
		lblPrecision = new Label(fieldTypeComposite, SWT.NONE);
		lblPrecision.setText(LocalizedText.getLocalizedString("LBL_PRECISION"));
		// Precision accepts up to nine digit characters and is saved as typed on focus loss.
		txtPrecision = new Text(fieldTypeComposite, SWT.BORDER);
		txtPrecision.setTextLimit(9);
		txtPrecision.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent evt)
			{
				Utils.checkInteger(evt);
			}
		});
		txtPrecision.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent event)
			{
				savePrecisionSelection();
			}
		});
		lblOnError = new Label(fieldTypeComposite, SWT.NONE);
		lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));
		cmbOnError = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
		cmbOnError.setItems(new String[] {
				LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"),
				LocalizedText.getLocalizedString("LEAVE_BLANK") });
		cmbOnError.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				saveOnErrorSelection();
			}
		});
		lblDefVal = new Label(fieldTypeComposite, SWT.NONE);
		lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));
		txtDefVal = new Text(fieldTypeComposite, SWT.BORDER);
		txtDefVal.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				saveDefaultValueSelection();
			}
		});
		btnTrimData = new Button(fieldTypeComposite, SWT.CHECK | SWT.CENTER);
		btnTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
		btnTrimData.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				saveTrimDataSelection();
			}
		});
		btnURLEncodeData = new Button(fieldTypeComposite, SWT.CHECK | SWT.CENTER);
		btnURLEncodeData.setText(LocalizedText.getLocalizedString("BTN_URLENCODE_DATA"));
		btnURLEncodeData.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				saveURLEncodeDataSelection();
			}
		});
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
		btnReportTruncation.setEnabled(false);
		btnUseRoundingForFloats = new Button(fieldTypeComposite, SWT.CHECK);
		btnUseRoundingForFloats.setText(LocalizedText.getLocalizedString("BTN_ALLOW_ROUNDING_FOR_FLOAT"));
		// Rounding is left enabled here and saved into ROUND.
		btnUseRoundingForFloats.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				saveUseRoundingForFloatsSelection();
			}
		});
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
		//Button to display the AdvancedPropertiesDialog
		btnAdvancedProperties = new Button(fieldTypeComposite, SWT.PUSH);
		if (lastSelectedTrackingReportField != null)
		{
			Field selectedField = lastSelectedTrackingReportField.getField();
			HashMap selectedFieldMap = selectedField.getTemplateAttribs();
			btnAdvancedProperties.setText(Utils.setAdvancedPropertiesButtonText(selectedFieldMap));
		}
		else
			btnAdvancedProperties.setText(LocalizedText.getLocalizedString("BTN_ADV_PROPERTIES"));
		btnAdvancedProperties.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				if (lastSelectedTrackingReportField != null)
				{
					Field fld = lastSelectedTrackingReportField.getField();
					btnAdvancedProperties.setData("INBOUND_TYPE", getInboundType(fld));
					new AdvancedPropertiesDialog(0, fld, btnAdvancedProperties);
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
		// The advanced button is attached 25 pixels below the rounding box, the same box the
		// Ignore Global Substitution option is attached to.
		data.top = new FormAttachment(btnUseRoundingForFloats, 25);
		data.left = new FormAttachment(0, 20);
		data.right = new FormAttachment(100, -20);
		btnAdvancedProperties.setLayoutData(data);
		fieldTypeViewForm.setContent(fieldTypeComposite);
		Utils.changeStyles(fieldTypeComposite);
		// load tracking reports preference settings
		loadOutboundPatternSelection();
		loadTimeZoneSelection();
		loadPrecisionSelection();
		loadOnErrorSelection();
		loadDefaultValue();
		loadTrimDataSelection();
		loadURLEncodeDataSelection();
		// Float is the only panel that loads ROUND into the rounding box.
		loadUseRoundingForFloatsSelection();
		loadIgnoreGlobalSub();
		loadEscapeXML();
	}

	/**
	 * Builds the CONSTANT panel: a constant value combo with a dialog button, a repeat count, and
	 * Ignore Global Substitution. It requires a selected field and first strips attributes that
	 * apply only to mapped or formatted data.
	 */
	private void createFieldTypeConstantComposite() {
		Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
		if (oldComposite != null && !oldComposite.isDisposed()) {
			oldComposite.dispose();
		}

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap fieldMap = fld.getTemplateAttribs();

		if (fieldMap.containsKey("LENGTH")) {
			fieldMap.remove("LENGTH");
		}

		// Trimming, case, parent, pattern, repetition index, padding, record type and map name are
		// removed so a constant carries none of a mapped field's settings. The Field's own record
		// type, parent, map name and pattern are cleared to match.
		fieldMap.remove("TRIMDATA");
		fieldMap.remove("CONVERT_CASE");
		fieldMap.remove("PARENT");
		fieldMap.remove("PATTERN");
		fieldMap.remove("MAP_REPETITION_INDEX");
		fieldMap.remove("PADDIR");
		fieldMap.remove("RECORD_TYPE");
		fieldMap.remove("MAPNAME");

		fld.setRecordType(null);
		fld.setParent(null);
		fld.setMapName(null);
		fld.setPattern(null);

		fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
		fieldTypeComposite.setLayout(new FormLayout());

		Label lblConstantValue = new Label(fieldTypeComposite, SWT.NONE);
		lblConstantValue
				.setText(LocalizedText.getLocalizedString("LBL_CONST_VAL")); //$NON-NLS-1$

		cmbConstantValue = new CustomCombo1(fieldTypeComposite, SWT.BORDER);
		// Entries come from Constant's localized list, and any typed text goes through the same
		// conversion when saved.
		cmbConstantValue.setItems(Constant.getLocalizedConstantTypes());
		// A list selection stores the constant and its length at once.
		cmbConstantValue.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveConstantValueSelection();
			}
		});
		// Saving on focus loss as well catches text typed without a list selection.
		cmbConstantValue.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				saveConstantValueSelection();
			}
		});

		Button btnConstantValue = new Button(fieldTypeComposite, SWT.PUSH);
		btnConstantValue.setText("abc"); //$NON-NLS-1$
		btnConstantValue.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				// Returns early without a selected field. Otherwise it clears the same attributes
				// as saveConstantValueSelection before the dialog opens, so the dialog starts from
				// a plain constant.
				if (lastSelectedTrackingReportField == null) {
					return;
				}

				Field fld = lastSelectedTrackingReportField.getField();
				// Clear attributes that do not apply to a constant
				fld.setRecordType(null);
				fld.setParent(null);
				fld.setMapName(null);
				fld.setPattern(null);
				fld.setPaddir(null);
				HashMap fieldMap = fld.getTemplateAttribs();
				fieldMap.remove("RECORD_TYPE");
				fieldMap.remove("MAPNAME");
				fieldMap.remove("PATTERN");
				fieldMap.remove("PADDIR");

				// The dialog receives the tree item, the attribute map, and the value, repeat and
				// length controls.
				new ConstantValueDialog(selectedTreeItem, fieldMap,
						cmbConstantValue, txtConstantRepeat, txtLength,
						0);
			}
		});

		btnIgnoreGlobalSub = new Button(fieldTypeComposite, SWT.CHECK);
		btnIgnoreGlobalSub.setText(LocalizedText
				.getLocalizedString("IGNORE_GLOBAL_SUB")); //$NON-NLS-1$
		btnIgnoreGlobalSub.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveIgnoreGlobalSub();
			}
		});

		lblConstantRepeat = new Label(fieldTypeComposite, SWT.NONE);
		lblConstantRepeat.setText(LocalizedText
				.getLocalizedString("LBL_REPEAT_#_TIMES")); //$NON-NLS-1$

		txtConstantRepeat = new Text(fieldTypeComposite, SWT.BORDER);
		// Accepts up to nine characters and only digits per key. An empty or non-numeric count
		// falls back to 1 when saved.
		txtConstantRepeat.setTextLimit(9);
		txtConstantRepeat.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				Utils.checkInteger(evt);
			}
		});
		// Trimming first lets a count such as " 3 " parse in saveConstantRepeatSelection.
		txtConstantRepeat.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				if (txtConstantRepeat != null) {
					txtConstantRepeat
							.setText(txtConstantRepeat.getText().trim());
				}
				saveConstantRepeatSelection();
			}
		});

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

		data = new FormData();
		data.top = new FormAttachment(lblConstantValue, 8);
		data.left = new FormAttachment(0, 10);
		lblConstantRepeat.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblConstantValue, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		txtConstantRepeat.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblConstantRepeat, 10);
		data.left = new FormAttachment(0, 10);
		btnIgnoreGlobalSub.setLayoutData(data);

		fieldTypeViewForm.setContent(fieldTypeComposite);
		Utils.changeStyles(fieldTypeComposite);

		// Loading happens after txtConstantRepeat exists. loadConstantValueSelection writes
		// txtLength only when that box exists, since this method never creates it.
		loadIgnoreGlobalSub();
		loadConstantRepeatSelection();
		loadConstantValueSelection();
	}

	/**
	 * Stores the case option by its key. getGUIKey maps the label back; DO_NOT_CONVERT removes
	 * CONVERT_CASE, and any other key, such as UPPER_CASE, is stored as is.
	 */
	private void saveConvertCaseSelection() {
		try {
			if (lastSelectedTrackingReportField == null) {
				return;
			}

			Field fld = lastSelectedTrackingReportField.getField();
			HashMap fieldMap = fld.getTemplateAttribs();
			String convertCase = LocalizedText.getGUIKey(cmbConvertCase
					.getText());

			if (convertCase.equals("DO_NOT_CONVERT")) {
				fieldMap.remove("CONVERT_CASE"); //$NON-NLS-1$
				fld.setConvertCase(null);
			} else {
				fieldMap.put("CONVERT_CASE", convertCase); //$NON-NLS-1$
				fld.setConvertCase(convertCase);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private void loadConvertCaseSelection() {
		if (lastSelectedTrackingReportField == null) {
			return;
		}

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap fieldMap = fld.getTemplateAttribs();
		// With no stored case, the first entry, Do Not Convert, is shown.
		String casing = (String) fieldMap.get("CONVERT_CASE");
		if (casing != null) {
			cmbConvertCase.setText(LocalizedText.getLocalizedString(casing));
		} else
			cmbConvertCase.setText(cmbConvertCase.getItem(0));
	}

	/**
	 * Stores the inbound date pattern text as typed, empty text included, in both the map and the
	 * Field.
	 */
	private void saveInboundPatternSelection() {
		if (lastSelectedTrackingReportField == null) {
			return;
		}

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap fieldMap = fld.getTemplateAttribs();
		fieldMap.put("INBOUND_PATTERN", txtInboundDatePattern.getText()); //$NON-NLS-1$
		fld.setInboundPattern(txtInboundDatePattern.getText());
	}

	private void loadInboundPatternSelection() {
		if (lastSelectedTrackingReportField == null) {
			return;
		}

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap fieldMap = fld.getTemplateAttribs();
		// A missing INBOUND_PATTERN shows as an empty box.
		txtInboundDatePattern.setText((fieldMap.get("INBOUND_PATTERN") != null ? (String) fieldMap
				.get("INBOUND_PATTERN") : "")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Stores the pattern text as typed, so an empty box stores "" rather than removing PATTERN.
	 */
	private void saveOutboundPatternSelection() {
		if (lastSelectedTrackingReportField == null) {
			return;
		}

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap fieldMap = fld.getTemplateAttribs();
		fieldMap.put("PATTERN", txtPattern.getText()); //$NON-NLS-1$
		fld.setPattern(txtPattern.getText());
	}

	/**
	 * Stores the time zone text as typed in both the map and the Field.
	 */
	private void saveOutboundTimeZoneSelection() {
		if (lastSelectedTrackingReportField == null) {
			return;
		}

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap fieldMap = fld.getTemplateAttribs();
		fieldMap.put("TIMEZONE", txtTimeZone.getText()); //$NON-NLS-1$
		fld.setTimeZone(txtTimeZone.getText());
	}

	private void loadOutboundPatternSelection() {
		if (lastSelectedTrackingReportField == null) {
			return;
		}

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap fieldMap = fld.getTemplateAttribs();
		// A missing PATTERN shows as an empty box.
		txtPattern.setText((fieldMap.get("PATTERN") != null ? (String) fieldMap
				.get("PATTERN") : "")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Guards on the box because only the DATE panels create one. Other panels call this with a
	 * null or disposed box, and nothing happens.
	 */
	private void loadTimeZoneSelection() {
		if (lastSelectedTrackingReportField == null) {
			return;
		}

		Field fld = lastSelectedTrackingReportField.getField();
		if (fld != null) {
			HashMap fieldMap = fld.getTemplateAttribs();
			if (txtTimeZone != null && !txtTimeZone.isDisposed()
					&& fieldMap != null) {
				txtTimeZone
						.setText((fieldMap.get("TIMEZONE") != null ? (String) fieldMap
								.get("TIMEZONE") : "")); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * Stores the constant and its total length. The label is turned back into the stored constant,
	 * and LENGTH becomes its length times the repeat count: "AB" with repeat "3" gives "6". A
	 * repeat that is not a number throws, LENGTH stays as it was, and the error is printed.
	 */
	private void saveConstantValueSelection() {
		try {
			if (lastSelectedTrackingReportField == null) {
				return;
			}

			Field fld = lastSelectedTrackingReportField.getField();
			// Clear attributes that do not apply to a constant
			fld.setRecordType(null);
			fld.setParent(null);
			fld.setMapName(null);
			fld.setPattern(null);
			fld.setPaddir(null);
			HashMap fieldMap = fld.getTemplateAttribs();
			fieldMap.remove("RECORD_TYPE");
			fieldMap.remove("MAPNAME");
			fieldMap.remove("PATTERN");
			fieldMap.remove("PADDIR");

			String value = cmbConstantValue.getText();
			// The NONE entry removes VALUE and counts as an empty constant, giving a length of 0.
			if (value.equals(LocalizedText.getLocalizedString("NONE"))) {
				fieldMap.remove("VALUE");
				value = "";
			} else {
				value = Constant.getConstantTypeFromLocalizedType(value);
				fieldMap.put("VALUE", value);
				fld.setValue(value);
			}

			int length = value.length();
			if (null != txtConstantRepeat
					&& null != txtConstantRepeat.getText()) {
				int repeats = Integer.parseInt(txtConstantRepeat.getText());
				fieldMap.put("LENGTH", "" + length * repeats);
				fld.setLength("" + length * repeats);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Shows the stored constant and recomputes the length from VALUE and REPEAT, with REPEAT
	 * defaulting to "1". The length is always set on the Field, and written to txtLength only
	 * while that box is live.
	 */
	private void loadConstantValueSelection() {
		if (lastSelectedTrackingReportField == null) {
			return;
		}

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap fieldMap = fld.getTemplateAttribs();
		String value = (fieldMap.get("VALUE") != null ? (String) fieldMap
				.get("VALUE") : ""); //$NON-NLS-1$ //$NON-NLS-2$
		// DataProvider shows the localized label of the stored constant in the combo.
		DataProvider.loadConstantValueSelection(cmbConstantValue, Constant.getLocalizedTypeFromConstantType(value));

		try {
			String repeat = (fieldMap.get("REPEAT") != null ? (String) fieldMap
					.get("REPEAT") : "1");
			int repeats = Integer.parseInt(repeat);
			String length = "" + (value.length() * repeats);
			if (txtLength != null && !txtLength.isDisposed()) {
				txtLength.setText(length);
			}
			fld.setLength(length);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Stores the padding key, such as LEFT or RIGHT, mapped back from the localized label by
	 * getGUIKey.
	 */
	private void savePadDirSelection() {
		try {
			if (lastSelectedTrackingReportField == null) {
				return;
			}

			Field fld = lastSelectedTrackingReportField.getField();
			HashMap fieldMap = fld.getTemplateAttribs();
			fieldMap.put("PADDIR", LocalizedText.getGUIKey(cmbPadDir.getText())); //$NON-NLS-1$
			fld.setPaddir(LocalizedText.getGUIKey(cmbPadDir.getText()));
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private void loadPadDirSelection() {
		if (lastSelectedTrackingReportField == null) {
			return;
		}

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap fieldMap = fld.getTemplateAttribs();
		// A missing direction is stored as RIGHT in the map before it is shown; the Field's own
		// direction is not set here.
		String padDir = (String) fieldMap.get("PADDIR");
		if (padDir == null) {
			fieldMap.put("PADDIR", "RIGHT");
			padDir = "RIGHT";
		}
		cmbPadDir.setText(LocalizedText.getLocalizedString(padDir));
	}

	/**
	 * Stores REPEAT and recomputes LENGTH from the constant currently in the combo. An unparseable
	 * count is reset to "1" and stored with the single length.
	 */
	private void saveConstantRepeatSelection() {
		if (lastSelectedTrackingReportField == null) {
			return;
		}

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap fieldMap = fld.getTemplateAttribs();

		String constantVal = cmbConstantValue.getText();
		if (constantVal.equals(LocalizedText.getLocalizedString("NONE"))) {
			constantVal = "";
		} else {
			constantVal = Constant.getConstantTypeFromLocalizedType(constantVal);
		}
		// The localized label is turned back into the stored constant, so the length follows the
		// real value, e.g. 5 characters × repeat "2" gives "10".
		int length = constantVal.length();
		int repeats;
		try {
			repeats = Integer.parseInt(txtConstantRepeat.getText());
			fieldMap.put("LENGTH", "" + (length * repeats));
			fieldMap.put("REPEAT", txtConstantRepeat.getText());
			fld.setLength("" + (length * repeats));
			fld.setRepeat(txtConstantRepeat.getText());
		} catch (Throwable t) {
			// Fall back to a single repetition when the count is not a number
			txtConstantRepeat.setText("1");
			fieldMap.put("LENGTH", "" + length);
			fieldMap.put("REPEAT", txtConstantRepeat.getText());
			fld.setLength("" + length);
			fld.setRepeat(txtConstantRepeat.getText());
		}
	}

	private void loadConstantRepeatSelection() {
		if (lastSelectedTrackingReportField == null) {
			return;
		}

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap fieldMap = fld.getTemplateAttribs();
		// A missing REPEAT shows as "1".
		txtConstantRepeat.setText(fieldMap.get("REPEAT") != null ? (String) fieldMap
				.get("REPEAT") : "1");

	}

	/**
	 * Saves the fill character from the combo, translating the NONE and SPACE labels.
	 */
	private void saveFillCharSelection() {
		try {
			if (lastSelectedTrackingReportField == null) {
				return;
			}

			Field fld = lastSelectedTrackingReportField.getField();
			HashMap fieldMap = fld.getTemplateAttribs();
			String fillChar = cmbFillChar.getText();
			// An empty fill char removes FILLCHAR, and setFillChar then receives null. The NONE
			// entry stores no fill, and the localized SPACE label is stored as a single space
			// character; the load reverses both.
			if (fillChar.length() == 0) {
				fieldMap.remove("FILLCHAR");
			} else if (fillChar.equals(LocalizedText.getLocalizedString("NONE"))) {
				fieldMap.put("FILLCHAR", "");
			} else if (fillChar.equals(LocalizedText.getLocalizedString("SPACE"))) { //$NON-NLS-1$
				fieldMap.put("FILLCHAR", " "); //$NON-NLS-1$
			} else {
				fieldMap.put("FILLCHAR", fillChar); //$NON-NLS-1$
			}
			// The Field receives the same value as the map, which is null once FILLCHAR is
			// removed.
			fld.setFillChar((String)fieldMap.get("FILLCHAR"));
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Shows the stored fill: a single space as SPACE, empty as NONE, anything else as the
	 * character itself. With nothing stored, a single space is written to both the map and the
	 * Field and shown as SPACE.
	 */
	private void loadFillCharSelection() {
		if (lastSelectedTrackingReportField == null) {
			return;
		}

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap fieldMap = fld.getTemplateAttribs();
		if (fieldMap.get("FILLCHAR") != null) {
			String fillChar = (String) fieldMap.get("FILLCHAR");
			if (fillChar.equals(" ")) {
				cmbFillChar.setText(LocalizedText.getLocalizedString("SPACE")); //$NON-NLS-1$
			} else if (fillChar.length() == 0) {
				cmbFillChar.setText(LocalizedText.getLocalizedString("NONE"));
			} else {
				cmbFillChar.setText(fillChar);
			}
		} else {
			cmbFillChar.setText(LocalizedText.getLocalizedString("SPACE")); //$NON-NLS-1$
			fieldMap.put("FILLCHAR", " ");
			fld.setFillChar((String)fieldMap.get("FILLCHAR"));
		}
	}

	/**
	 * Stores the length only when TextUtil.isIntegralNumeric accepts the text. Otherwise an error
	 * box opens on the session's "SHELL", and the stored length stays unchanged.
	 */
	private void saveLengthSelection() {
		if (lastSelectedTrackingReportField == null) {
			return;
		}

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap fieldMap = fld.getTemplateAttribs();

		if (TextUtil.isIntegralNumeric(txtLength.getText())) {
			fieldMap.put("LENGTH", txtLength.getText());
			fld.setLength(txtLength.getText());
		} else {
			MessageBox box = new MessageBox((Shell) Session.getAttribute("SHELL"), SWT.ICON_ERROR | SWT.OK); //$NON-NLS-1$
			box.setMessage(LocalizedText
					.getLocalizedString("BOX_ENTER_NUM_FOR_LENGTH")); //$NON-NLS-1$
			box.setText(LocalizedText.getLocalizedString("BOX_ERR")); //$NON-NLS-1$
			box.open();
		}
	}

	private void loadLengthSelection() {
		if (lastSelectedTrackingReportField == null) {
			return;
		}

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap fieldMap = fld.getTemplateAttribs();
		// A missing LENGTH is shown as "0" but not stored.
		txtLength.setText(fieldMap.get("LENGTH") != null ? (String) fieldMap
				.get("LENGTH") : "0");
	}

	/**
	 * Keep Original Data stores "TRUE", removes DEFAULT_VALUE, clears the Field's value, and
	 * disables and empties the default box. Any other choice stores "FALSE" and enables the box.
	 * The enable calls skip controls that are null or disposed, since not every panel has them.
	 */
	private void saveOnErrorSelection() {
		if (lastSelectedTrackingReportField == null) {
			return;
		}

		Field fld = lastSelectedTrackingReportField.getField();
		HashMap fieldMap = fld.getTemplateAttribs();
		String onError = cmbOnError.getText();
		if (onError.equals(LocalizedText
				.getLocalizedString("KEEP_ORIGINAL_DATA"))) { //$NON-NLS-1$
			fieldMap.put("KEEP_ORIG_DATA_ON_ERROR", "TRUE"); //$NON-NLS-1$ //$NON-NLS-2$
			fieldMap.remove("DEFAULT_VALUE");
			fld.setValue(null);
			fld.setKeepOrigDataOnError(true);

			if (lblDefVal != null && !lblDefVal.isDisposed()) {
				lblDefVal.setEnabled(false);
			}

			if (txtDefVal != null && !txtDefVal.isDisposed()) {
				txtDefVal.setEnabled(false);
				txtDefVal.setText("");
			}
		} else {
			fieldMap.put("KEEP_ORIG_DATA_ON_ERROR", "FALSE"); //$NON-NLS-1$ //$NON-NLS-2$
			fld.setKeepOrigDataOnError(false);

			if (lblDefVal != null && !lblDefVal.isDisposed()) {
				lblDefVal.setEnabled(true);
			}

			if (txtDefVal != null && !txtDefVal.isDisposed()) {
				txtDefVal.setEnabled(true);
			}
		}
	}



    /**
     * Only an explicit "FALSE" shows Leave Blank; a missing or any other value shows Keep Original
     * Data. The default value controls are then enabled or disabled to match, without clearing the
     * box.
     */
    private void loadOnErrorSelection() {
        if (lastSelectedTrackingReportField == null) return;

        // Load the field
        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();

        // Set the selection
        cmbOnError.setText(("FALSE".equals(fieldMap.get("KEEP_ORIG_DATA_ON_ERROR")) ? LocalizedText.getLocalizedString("LEAVE_BLANK") : LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA")));

        // Update widgets
        String onError = cmbOnError.getText();
        if (onError.equals(LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"))){
            if (lblDefVal != null && !lblDefVal.isDisposed()){
                lblDefVal.setEnabled(false);
            }
            if (txtDefVal != null && !txtDefVal.isDisposed()){
                txtDefVal.setEnabled(false);
            }
        }else{
            if (lblDefVal != null && !lblDefVal.isDisposed()){
                lblDefVal.setEnabled(true);
            }
            if (txtDefVal != null && !txtDefVal.isDisposed()){
                txtDefVal.setEnabled(true);
            }
        }
    }

    /**
     * Precision is stored as typed, empty text included.
     */
    private void savePrecisionSelection() {
        if (lastSelectedTrackingReportField == null) return;

        // Load the field
        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();

        // Save the selection
        fieldMap.put("PRECISION", txtPrecision.getText());
        fld.setPrecision(txtPrecision.getText());
    }

    private void loadPrecisionSelection() {
        if (lastSelectedTrackingReportField == null) return;

        // Load the field & set the selection
        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();
        // A missing PRECISION shows as an empty box.
        txtPrecision.setText((fieldMap.get("PRECISION") != null ? (String) fieldMap.get("PRECISION") : ""));
    }

    private void saveQuoteDataSelection() {
        if (lastSelectedTrackingReportField == null) return;

        // Load the field
        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();

        // Save the selection
        fieldMap.put("QUOTE_DATA", (btnQuoteData.getSelection() == true ? "TRUE" : "FALSE"));
        fld.setQuoteData("TRUE".equals(fieldMap.get("QUOTE_DATA")));
    }

    private void saveSignedSelection() {
        if (lastSelectedTrackingReportField == null) return;

        // Load the field
        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();

        // Save the selection - default is true so we need to store the opposite of the button selection (UNSIGNED)
        fieldMap.put("UNSIGNED", (btnIsSigned.getSelection() == false ? "TRUE" : "FALSE"));
        fld.setUnsigned("TRUE".equals(fieldMap.get("UNSIGNED")));
    }

    /**
     * Any stored value other than "TRUE", including none, checks the box, so fields default to
     * signed.
     */
    private void loadSignedSelection() {
        if (lastSelectedTrackingReportField == null) return;

        // Load the field & set the selection - we store the opposite of the button selection
        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();
        btnIsSigned.setSelection(!"TRUE".equals(fieldMap.get("UNSIGNED")));
    }


    /**
     * Stored as "TRUE" or "FALSE". The Field flag is derived from the stored string, so the two
     * always agree.
     */
    private void saveTrimDataSelection() {
        if (lastSelectedTrackingReportField == null) return;

        // Load the field
        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();

        // Save the selection
        fieldMap.put("TRIMDATA", (btnTrimData.getSelection() == true ? "TRUE" : "FALSE"));
        fld.setTrimData("TRUE".equals(fieldMap.get("TRIMDATA")));
    }

    private void loadTrimDataSelection() {
        if (lastSelectedTrackingReportField == null) return;

        // Load the field & set the selection
        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();
        // Only "TRUE" checks the box, so a missing value leaves trimming off.
        btnTrimData.setSelection("TRUE".equals(fieldMap.get("TRIMDATA")));
    }

    /**
     * Stores the URL Encode value
     */
    private void saveURLEncodeDataSelection() {
        // Stored as "TRUE" or "FALSE" in URLENCODE and mirrored on the Field.
        if (lastSelectedTrackingReportField == null) return;

        // Load the field
        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();

        // Save the selection
        fieldMap.put("URLENCODE", (btnURLEncodeData.getSelection() == true ? "TRUE" : "FALSE"));
        fld.setURLEncodeData("TRUE".equals(fieldMap.get("URLENCODE")));
    }

    /**
     * Loads the URL Encode selection
     */
    private void loadURLEncodeDataSelection() {
        if (lastSelectedTrackingReportField == null) return;

        // Load the field & set the selection
        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();
        // Only "TRUE" checks the box, so URL encoding is off by default.
        btnURLEncodeData.setSelection("TRUE".equals(fieldMap.get("URLENCODE")));
    }

    /**
     * Stores the Report Field Truncation value
     */
    private void saveReportFieldTruncation(){
        // Stores "TRUE" or "FALSE". Only the ALPHA panel leaves the truncation box enabled.
        if (lastSelectedTrackingReportField == null) return;

        // Load the field
        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();

        // Save the selection
        fieldMap.put("RPT_TRUNC_ERR", (btnReportTruncation.getSelection() == true ? "TRUE" : "FALSE"));
        fld.setReportTruncationError("TRUE".equals(fieldMap.get("RPT_TRUNC_ERR")));
    }

    /**
     * Loads the Report Field Truncation selection
     */
    private void loadReportFieldTruncation() {
        if (lastSelectedTrackingReportField == null) return;

        // Load the field & set the selection
        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();
        // Unlike the other flags, this one defaults to on: it is checked unless the stored value
        // is exactly "FALSE".
        btnReportTruncation.setSelection(!"FALSE".equals(fieldMap.get("RPT_TRUNC_ERR")));
    }

    /**
     * Load the use rounding for floats selection
     */
    private void loadUseRoundingForFloatsSelection() {
        if (lastSelectedTrackingReportField == null) return;

        // Load the field & set the selection
        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();
        // Only "TRUE" checks the box, so rounding is off by default.
        btnUseRoundingForFloats.setSelection("TRUE".equals(fieldMap.get("ROUND")));
    }

    /**
     * Saves the use rounding for Floats selection
     */
    private void saveUseRoundingForFloatsSelection() {
        if (lastSelectedTrackingReportField == null) return;

        // Load the field & save the selection
        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();
        fieldMap.put("ROUND", (btnUseRoundingForFloats.getSelection() ? "TRUE" : "FALSE"));
        fld.setRound("TRUE".equals(fieldMap.get("ROUND")));
    }

    /**
     * Saves the ignore global subsititution data selection
     */
    private void saveIgnoreGlobalSub() {
        if (lastSelectedTrackingReportField == null) return;

        // Load the field & save the selection
        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();
        // Stored as "TRUE" or "FALSE" in IGNORE_GLOBAL_SUB and mirrored on the Field.
        fieldMap.put("IGNORE_GLOBAL_SUB", (btnIgnoreGlobalSub.getSelection() ? "TRUE" : "FALSE"));
        fld.setIgnoreGlobalSub("TRUE".equals(fieldMap.get("IGNORE_GLOBAL_SUB")));
    }

    /**
     * Load the ignore global subsititution data selection
     */
    private void loadIgnoreGlobalSub() {
        if (lastSelectedTrackingReportField == null) return;

        // Load the field & set the selection
        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();
        // Every panel except BIT_FLAG creates this box and loads it.
        btnIgnoreGlobalSub.setSelection("TRUE".equals(fieldMap.get("IGNORE_GLOBAL_SUB")));
    }

    /**
     * Saves the Escape XML value
     */
    private void saveEscapeXML() {
        if (lastSelectedTrackingReportField == null) return;

        // Load the field
        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();

        // Save the selection
        fieldMap.put("ESCAPE_XML_DATA", (btnEscapeXML.getSelection() == true ? "TRUE" : "FALSE"));
        // Reached only from the box's own listener, so btnEscapeXML is live whenever this runs.
        fld.setEscapeXmlData("TRUE".equals(fieldMap.get("ESCAPE_XML_DATA")));
    }

    /**
     * Loads the Escape XML selection
     */
    private void loadEscapeXML() {
        // The box exists only for XML output, so the load is skipped when the box is null or
        // belongs to a disposed panel.
        if (lastSelectedTrackingReportField == null) return;

        // Load the field
        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();

        // Set the selection
        if (btnEscapeXML != null && !btnEscapeXML.isDisposed()) btnEscapeXML.setSelection("TRUE".equals(fieldMap.get("ESCAPE_XML_DATA")));
    }

    /**
     * Saves the date interval for the date field
     *
     */
    private void saveDateIntervalSelection() {
        if (lastSelectedTrackingReportField == null) return;

        // Load the field
        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();

        // Save the selection
        String unit = cmbDateInterval.getText();
        // The localized unit text is turned back into its internal unit name before it is stored
        // in UNIT.
        unit = ScheduleLocalizationUtil.getIntervalUnitFromLocalizedType(unit);
        fieldMap.put("UNIT", unit);
        fld.setUnit(unit);
    }

    /**
     * Loads the date interval for the date field
     *
     */
    private void loadDateIntervalSelection() {
        if (lastSelectedTrackingReportField == null) return;

        // Load the field & get the value
        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();

        String fieldType = (String) fieldMap.get("FIELDTYPE");
        // Only DATE, INTEGER and CONSTANT fields show a unit; a missing UNIT shows as DAY.
        if ("DATE".equals(fieldType) || "INTEGER".equals(fieldType) || "CONSTANT".equals(fieldType)) {
            String unit = ((fieldMap.get("UNIT") != null) ? (String) fieldMap.get("UNIT") : "DAY");
            unit = ScheduleLocalizationUtil.getLocalizedTypeFromIntervalUnit(unit);
            cmbDateInterval.setText(unit);
        }
    }

    /**
     * Saves the Bit Position selection
     */
    private void saveBitPositionSelection() {
        if (lastSelectedTrackingReportField == null) return;

        // Load the field
        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();

        // Save the selection
        fieldMap.put("BIT_POSITION", cmbBitPosition.getText());
        // Stores the chosen position, 1 through 8, as text.
        fld.setBitPosition(cmbBitPosition.getText());
    }

    /**
     * Load the Bit Position selection
     */
    private void loadBitPositionSelection() {
        if (lastSelectedTrackingReportField == null) return;

        // Load the field & set the selection
        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();
        // A missing position loads as "1", and the shown text is written back, so BIT_POSITION is
        // always stored after loading.
        String pos = ((fieldMap.get("BIT_POSITION") != null) ? (String) fieldMap.get("BIT_POSITION") : "1");
        cmbBitPosition.setText(pos);

        fieldMap.put("BIT_POSITION", cmbBitPosition.getText());
        fld.setBitPosition(cmbBitPosition.getText());

    }

    /**
     * Saves the Bit Value selection
     */
    private void saveBitValueSelection() {
        if (lastSelectedTrackingReportField == null) return;

        // Load the field
        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();

        // Save the selection
        fieldMap.put("VALUE", cmbBitValue.getText());
        // The bit value, "0" or "1", is stored in both the map and the Field.
        fld.setValue(cmbBitValue.getText());
    }

    /**
     * Load the Bit Value selection
     */
    private void loadBitValueSelection() {
        if (lastSelectedTrackingReportField == null) return;

        // Load the field & set the selection
        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();
        String pos = ((fieldMap.get("VALUE") != null) ? (String) fieldMap.get("VALUE") : "0");
        cmbBitValue.setText(pos);
        // The shown value, "0" by default, is written back to the map only; the Field's value is
        // not set here.
        fieldMap.put("VALUE", cmbBitValue.getText());
    }

    /**
     * Load Default Value from map
     */
    private void loadDefaultValue() {
        if (lastSelectedTrackingReportField == null) return;

        // Load the field
        Field trfField = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = trfField.getTemplateAttribs();

        // Determine the default value
        String value = ((fieldMap.get("DEFAULT_VALUE") != null) ? (String) fieldMap.get("DEFAULT_VALUE") : "");

        // Show the label and text for default value if there is a value
        if (value.length() > 0) {
            // Shows and fills the default value controls only when a non-empty value is stored. It
            // never hides or clears them.
            if (lblDefVal != null && !lblDefVal.isDisposed()) lblDefVal.setVisible(true);
            if (txtDefVal != null && !txtDefVal.isDisposed()) {
                txtDefVal.setVisible(true);
                txtDefVal.setText(value);
            }
        }
    }

    /*
     * Save the input Default Value to the map
     */
    private void saveDefaultValueSelection(){
        try{
            String defaultValue = txtDefVal.getText();
            // Empty text is stored as null. The Field gets null, and DEFAULT_VALUE stays in the
            // map with a null value, which loadDefaultValue reads as empty.
            defaultValue = (defaultValue.equals("") ? null : defaultValue);

            if (lastSelectedTrackingReportField != null){
                Field fld = lastSelectedTrackingReportField.getField();
                HashMap fieldMap = fld.getTemplateAttribs();
                fld.setDefaultValue(defaultValue);
                fieldMap.put("DEFAULT_VALUE", defaultValue);
            }
        }catch(Throwable t){
            new ExceptionScreen(t);
        }
    }

    /**
     * Enables the inbound date pattern only when the source is not already a date. A date source
     * locks the row, clears the stored inbound pattern and shows the source's own pattern. Any
     * other source unlocks the row and reloads the stored pattern.
     */
    private void enableDisableInboundPattern(Option<MappingData> newValue) {
        if (lblInboundDatePattern == null || lblInboundDatePattern.isDisposed()
                || txtInboundDatePattern == null || txtInboundDatePattern.isDisposed()
                || btnInboundDatePattern == null || btnInboundDatePattern.isDisposed()) {
           return;
        }

        // Reset on every call, so it reflects only the mapping passed in. The Option holds at most
        // one mapping, so the loop runs once or not at all.
        mappedToDate = false;
        Field inboundField;
        String inboundPattern="";
        for (MappingData mapping : newValue) {
            if (mapping instanceof InboundMappingData) {
                // For inbound mappings, the source field is taken from getTarget; anything that is
                // not a Field counts as not a date.
                TemplateItem source = ((InboundMappingData)mapping).getTarget();
                inboundField = source != null && (source instanceof Field) ? (Field)source : null;
                if (inboundField != null && "DATE".equalsIgnoreCase(inboundField.getFieldType())) {
                    mappedToDate = true;
                    // Only an inbound DATE field supplies a pattern to show; a system date source
                    // leaves it empty.
                    inboundPattern = (inboundField.getPattern() != null ? inboundField.getPattern() : "");
                }

            } else if (mapping instanceof SystemMappingData) {
                String sourceName = ((SystemMappingData)mapping).getSourceName();
                // TODAY, YESTERDAY and TOMORROW count as date sources, compared ignoring case.
                mappedToDate = sourceName != null && ("TODAY".equalsIgnoreCase(sourceName) || "YESTERDAY".equalsIgnoreCase(sourceName) || "TOMORROW".equalsIgnoreCase(sourceName));
            } else if (mapping instanceof OutboundMappingData) {
               ((OutboundMappingData)mapping).getSourceItem();
               ((OutboundMappingData)mapping).getSourceName();
            }
        }

        // Enable or disable the inbound date pattern
        if (mappedToDate) {
            lblInboundDatePattern.setEnabled(false);
            txtInboundDatePattern.setEnabled(false);
            btnInboundDatePattern.setEnabled(false);
            // The stored inbound pattern is cleared before the source's pattern is shown, so the
            // shown text is display only and is not saved. The disabled box cannot take focus and
            // so raises no save.
            clearPreviousInboundPatternSelection();
            txtInboundDatePattern.setText(inboundPattern);
        } else {
            lblInboundDatePattern.setEnabled(true);
            txtInboundDatePattern.setEnabled(true);
            btnInboundDatePattern.setEnabled(true);
            // An unlocked row shows the field's own stored pattern again.
            loadInboundPatternSelection();
        }
    }

    /**
     * Empties the inbound pattern box, INBOUND_PATTERN and the Field's inbound pattern together,
     * and does nothing without a selected field.
     */
    private void clearPreviousInboundPatternSelection() {
        // Make sure a report was selected to edit
        if (lastSelectedTrackingReportField == null) return;

        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();
        txtInboundDatePattern.setText("");
        fieldMap.put("INBOUND_PATTERN","");
        fld.setInboundPattern("");
    }

    /**
     * Shows or hides the outbound pattern row when the field type combo's text is "CHAR". The row
     * is shown when the source is an inbound DATE or XML field or a TODAY, YESTERDAY or TOMORROW
     * system source. Otherwise it is hidden and its stored pattern cleared. Other combo texts
     * leave the row as built.
     */
    private void enableDisableOutboundPattern(Option<MappingData> newValue) {
        String fieldType = (cmbFieldType != null && !cmbFieldType.isDisposed() ? cmbFieldType.getText() : "");
        if ("CHAR".equals(fieldType)) {
            if (lblPattern == null || lblPattern.isDisposed()
                || txtPattern == null || txtPattern.isDisposed()
                || btnPattern == null || btnPattern.isDisposed()) {
               return;
            }

            boolean inboundDate = false;
            Field inboundField;
            for (MappingData mapping : newValue) {
                if (mapping instanceof InboundMappingData) {
                    TemplateItem source = ((InboundMappingData)mapping).getTarget();
                    inboundField = source != null && (source instanceof Field) ? (Field)source : null;
                    // An XML inbound field counts like a date here, so its pattern row stays
                    // available.
                    if (inboundField != null && ("DATE".equalsIgnoreCase(inboundField.getFieldType()) || inboundField.isXML()) ) {
                        inboundDate = true;
                    }
                } else if (mapping instanceof SystemMappingData) {
                    String sourceName = ((SystemMappingData)mapping).getSourceName();
                    inboundDate = sourceName != null && ("TODAY".equalsIgnoreCase(sourceName) || "YESTERDAY".equalsIgnoreCase(sourceName) || "TOMORROW".equalsIgnoreCase(sourceName));
                } else if (mapping instanceof OutboundMappingData) {
                   ((OutboundMappingData)mapping).getSourceItem();
                   ((OutboundMappingData)mapping).getSourceName();
                }
            }

            // Enable or disable the outbound date pattern
            if (inboundDate) {
                lblPattern.setVisible(true);
                txtPattern.setVisible(true);
                btnPattern.setVisible(true);
                lblPattern.setEnabled(true);
                txtPattern.setEnabled(true);
                btnPattern.setEnabled(true);
                // Once shown, the row is refilled from the stored PATTERN.
                loadOutboundPatternSelection();
            } else {
                lblPattern.setEnabled(false);
                lblPattern.setVisible(false);
                txtPattern.setVisible(false);
                btnPattern.setVisible(false);
                txtPattern.setEnabled(false);
                btnPattern.setEnabled(false);
                // Hiding also clears the stored pattern, so a hidden pattern does not stay stored
                // for the field.
                clearPreviousOutboundPatternSelection();
            }
        }
    }

    /**
     * Empties the pattern box and stores "" for PATTERN in both the map and the Field, rather than
     * removing the key.
     */
    private void clearPreviousOutboundPatternSelection() {
        // Make sure a report was selected to edit
        if (lastSelectedTrackingReportField == null) return;

        Field fld = lastSelectedTrackingReportField.getField();
        HashMap fieldMap = fld.getTemplateAttribs();
        txtPattern.setText("");
        fieldMap.put("PATTERN","");
        fld.setPattern("");
    }
}
