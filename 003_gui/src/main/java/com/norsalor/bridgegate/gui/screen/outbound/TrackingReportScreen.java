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

/**
 * Screen holding the properties and description tabs of a tracking report item
 * in an outbound mapping.
 */
public class TrackingReportScreen extends OutboundScreenBase {

	public TrackingReportItem trackingReportItem;
	public Text txtName;
	
	private TreeItem selectedTreeItem, lastSelectedTrackingReportItem;
	private Combo cmbStatementType;
	private Combo cmbTrackingReport;
	public Table table;
	public TableColumn column1;
	public TableColumn column2;
	private TrackingReport selectedTrackingReport;
	private TrackingReportField lastSelectedTrackingReportField;

	public Text txtInitialValue;
	public Text txtAddToWorkflow;
	public Button btnAddToWorkflow;
	public Combo cmbName;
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
	private boolean mappedToDate;
	private ScrolledComposite scroller;
	private ViewForm variableActionViewForm;
	private ViewForm fieldTypeViewForm;
	
	private String inTemplate;
	private String outTemplate;
	
	private String defaultStatementType;
	
	
	public TrackingReportScreen(Tree dbeTree, TreeItem parentItem, SashForm sashForm) {
		System.out.println("<TrackingReportScreen> loading...");
		
		selectedTrackingReport = null;
		selectedTreeItem = DataProvider.getSelectedTreeItem();
		// The screen takes its item from the tree selection rather than from the parentItem
		// argument, so the selected tree item must already be set and carry a TrackingReportItem;
		// otherwise the cast fails.
		trackingReportItem = (TrackingReportItem)selectedTreeItem.getData();
		
		try {
			
			inTemplate = OutboundController.inboundDependencyDataType();
			outTemplate = OutboundController.outboundDataType();

			// The EDI checks run after the data type lookups so that an EDI dependency is always
			// named "EDI" or "EDI_997" regardless of the data type reported; the 997 check comes
			// second so it wins.
			if (OutboundController.isInboundDependencyEDI()) inTemplate = "EDI";
			if (OutboundController.isInboundDependencyEDI997()) inTemplate = "EDI_997";
			if (OutboundController.isEDI()) outTemplate = "EDI";
			if (OutboundController.isOutboundEDI997()) outTemplate = "EDI_997";

			// Later checks override earlier ones, so an EDI 997 flag replaces the data type name
			// and plain EDI is replaced by EDI_997 when both hold. Every path except an EDI_997
			// inbound dependency ends in "INSERT", so reordering these branches only matters for
			// the first one.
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
			// A failure here is only printed, leaving inTemplate, outTemplate or
			// defaultStatementType null for the rest of the screen's life.
			e.printStackTrace();
		}
		
		// Reset before the tabs are built so the property controls start from an unmapped state.
		mappedToDate = false;

		// The tab folder must be added to the sash form before the help screen, because setWeights
		// below assigns the first weight to it and the second to the help screen.
		this.createTabProperties(sashForm);
		
		OutboundController.setIcon(trackingReportItem, selectedTreeItem, OutboundController.isHeader(), OutboundController.isTrailer());
		
		//Help Screen
		String registryKey = "/bridgegate/client/4.0/outbound/TrackingReportScreen";
		
		// Create Helpscreen
		String initialSource = "/Workbench/screens/outbound/trackingreport.html";
		Utils.createHelpScreen(sashForm, initialSource, registryKey, true);
		
		// sash form weight
		int helpScreenPosition = Utils.getHelpScreenPosition(registryKey, "35");
		// Weights are percentages split between the two children; with the default of 35 the tabs
		// get 65 and the help screen 35. A stored position above 100 would give a negative weight.
		sashForm.setWeights(new int[] { 100-helpScreenPosition, helpScreenPosition });
		// apply styles to the sash form
		Utils.changeStyles(sashForm);
	}	
	
	/**
	 * Builds the properties tab first and the description tab second, so the tab order stays
	 * properties then description.
	 */
	private void createTabProperties(SashForm sashForm) {
		
		String propertiesTitle = LocalizedText.getLocalizedString("LBL_TRACKING_REPORT_PROP");
		
		//Create tab folder
		tabFolder=new TabFolder(sashForm, SWT.TOP);
		propertiesTab = new TabItem(tabFolder, SWT.NONE);
		propertiesTab.setText(propertiesTitle);
		// The properties tab icon is the same one the description tab shows when no description is
		// set.
		propertiesTab.setImage(ImageManager.imgViewerIcon24x16);
		
	    //Add controls to the properties tab
		this.showTrackingReportProperties();
		
		//Description tab item
		this.descriptionTab = new TabItem(tabFolder, SWT.TOP);
		this.descriptionTab.setText("Description");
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

	private Label lblDataSource;
	private Composite centerComposite;
	private Composite fieldTypeComposite;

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

	
	
}
