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

/**
 * Properties screen for a tracking report workflow item. It places a tab folder and a help screen
 * side by side in the given sash.
 */
public class TrackingReportScreen extends WorkflowScreenBase {

	Shell shell;

	TrackingReportItem workflowTrackingReportItem;

	public Text txtName;

	private TreeItem selectedTreeItem;

	private TreeItem lastSelectedTrackingReportItem;

	private Combo cmbStatementType;

	private Combo cmbTrackingReport;

	public Table table;

	public TableColumn column1;

	public TableColumn column2;

	private TrackingReport selectedTrackingReport = null;

	private TrackingReportField lastSelectedTrackingReportField;

	private String defaultStatementType;

	VariableItem workflowVariable;

	VariableList variableList;

	Tree variableTree;

	TreeItem lastSelectedInboundItem;

	WorkflowItem selectedWfItem;

	boolean isVariableCollection = false;

	TabFolder tabFolder;

	TabItem propertiesTab;

	TabItem descriptionTab;

	Label lblVariableAction;
	Label lblConvertCase;
	Label lblPattern;
	Label lblTimeZone;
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

	public CustomCombo1 cmbConstantValue;

	/**
	 * The field type starts as "ALPHA" until another type is chosen.
	 */
	String lastSelectedFieldType = "ALPHA";

	/**
	 * These flags start false and are only set elsewhere in the class.
	 */
	boolean precedingActionUsesDate = false;
	boolean precedingActionUsesNumerics = false;
	boolean precedingActionUsesConcat = false;
	boolean precedingActionUsesBitFlag = false;

	ScrolledComposite scroller;

	ViewForm variableActionViewForm;		

	ViewForm fieldTypeViewForm;
	
	Composite centerComposite;

	Composite fieldTypeComposite;	
	
	/********************************************************
	 * Constructor. DESC : Establish a Class instance. PARMS : Passed
	 * SashForm, Tracking Report WorkflowItem
	 ********************************************************/
	public TrackingReportScreen(SashForm centerSash, TrackingReportItem wfItem) {

		System.out.println("<TrackingReportScreen> loading...");
		// The shell comes from the session under "SHELL". If something other than a Shell is
		// stored there, this cast throws ClassCastException.
		shell = (Shell) Session.getAttribute("SHELL");

		workflowTrackingReportItem = wfItem;

		// A fresh VariableItem is created only to reach the full variable list.
		workflowVariable = new VariableItem();

		// Get the entire variable list.
		variableList = workflowVariable.getVariableList();
		isVariableCollection = false;

		// Assign the TreeItem currently selected in the workflow tree.
		selectedTreeItem = DataProvider.getSelectedTreeItem();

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
			// If this block throws, defaultStatementType is left null rather than given a default.
			ex.printStackTrace();
		}

		// Create the Tab Items as items in the TabFolder.
		createTabProperties(centerSash);

		// Create Help Screen and display it (if needed)
		String registryKey = "/bridgegate/client/4.0/workflow/TrackingReportScreen";

		Utils.createHelpScreen(centerSash,
				"/Workbench/screens/workflow/trackingreport.html", registryKey, true);

		// Get any stored position for the Help Screen and
		// resize the centerSash accordingly.
		int helpPosition = Utils.getHelpScreenPosition(registryKey, "35");

		// Weights are percentages that sum to 100. With the default help position of "35", the
		// split is 65 for the tabs and 35 for the help screen. The array order must match the sash
		// children, which are the tab folder (created first) and then the help screen.
		centerSash.setWeights(new int[] { 100 - helpPosition, helpPosition });
		Utils.changeStyles(centerSash);
	}

	/**
	 * Builds the tab folder inside the sash. Tab order follows creation order, so the properties
	 * tab is always first and the description tab second.
	 */
	private void createTabProperties(SashForm sashForm) {

		tabFolder = new TabFolder(sashForm, SWT.TOP);

		propertiesTab = new TabItem(tabFolder, SWT.NONE);
		propertiesTab.setText(LocalizedText
				.getLocalizedString("LBL_TRACKING_REPORT_PROP"));
		propertiesTab.setImage(ImageManager.imgViewerIcon24x16);

		// The properties content is built before the description tab exists, while propertiesTab
		// is the folder's only item.
		showTrackingReportProperties();

		descriptionTab = new TabItem(tabFolder, SWT.TOP);
		descriptionTab.setText(LocalizedText
				.getLocalizedString("TBL_DESCRIPTION"));

		// The description tab gets the "with description" icon only when the selected workflow
		// item has non-null, non-empty comments. Each check guards the next call against a null
		// item or null comments.
		if (WorkflowController.selectedWorkflowItem != null
				&& WorkflowController.selectedWorkflowItem.getComments() != null
				&& !WorkflowController.selectedWorkflowItem.getComments()
						.isEmpty()) {
			descriptionTab.setImage(ImageManager.imgViewerIconWithDescr16);

		} else {
			descriptionTab.setImage(ImageManager.imgViewerIcon24x16);
		}

		createTrackingReportDescription();
	}

}
