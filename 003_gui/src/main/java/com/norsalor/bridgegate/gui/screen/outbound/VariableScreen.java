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

public class VariableScreen extends OutboundScreenBase {

  	public Tree                     variableTree;
  	public Text                     txtInitialValue;
  	public Text                     txtAddToWorkflow;
  	public VariableList             variableList;
  	public Button                   btnAddToWorkflow;
  	public Combo                    cmbName;

  	private Text                    txtPattern, txtTimeZone, txtInboundDatePattern, txtLength, txtConstantRepeat,
  									txtPrecision, txtIncrementBy, txtResetValue, txtDefVal;

  	private Button                  btnPattern, btnTimeZone, btnAdvancedProperties,
  									btnAddToWorkflowApplyPropsFirst, btnResetBeforeUse, btnReportTruncation,
  									btnTrimData, btnQuoteData, btnURLEncodeData, btnIgnoreGlobalSub, btnIsSigned,
  									btnEscapeXML, btnUseRoundingForFloats, btnInboundDatePattern;

  	private Combo                   cmbVariableAction, cmbFieldType, cmbConvertCase, cmbPadDir, cmbFillChar,
  									cmbOnError, cmbDateInterval, cmbBitPosition, cmbBitValue;

  	private TreeItem                selectedTreeItem;
  	private TreeItem                lastSelectedVariableItem;

  	private Label                   lblVariableAction, lblPattern, lblTimeZone, lblPadDir, lblFillChar, lblLength,
  									lblOnError, lblConstantRepeat, lblPrecision, lblResetValue, lblDateInterval, lblDesc,
  									lblDataSource, lblDataSourceSeparator, lblFormatOptions, lblFormatOptionsSeparator, lblDefVal, 
  									lblFieldType, lblInboundDatePattern;

  	private TabFolder               tabFolder;
  	private TabItem                 propertiesTab;
  	private TabItem                 descriptionTab;

  	private Composite               centerComposite;
  	private Composite               fieldTypeComposite;

  	private CustomCombo1             cmbConstantValue;
  	
  	/**
  	 * These flags start false. They record whether the preceding action works with dates, numbers
  	 * or concatenation.
  	 */
  	private boolean                 precedingActionUsesDate     = false;
  	private boolean                 precedingActionUsesNumerics = false;
  	private boolean                   precedingActionUsesConcat   = false;
  	/**
  	 * Starts false until the variable is known to be mapped to a date.
  	 */
  	private boolean                 mappedToDate                = false;

  	/**
  	 * Lists every widget and flag for debugging. Any field added to the class has to be added here
  	 * by hand to appear in the output.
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
  	

	

  	private ScrolledComposite          scroller;

  	private ViewForm                   variableActionViewForm;
  	private ViewForm                   fieldTypeViewForm;



 	/**
 	 * Builds the tab folder as the first child of the sash, so it takes the first weight set in
 	 * the constructor and the help screen takes the second.
 	 */
 	private void createTabProperties(SashForm sashForm){
		tabFolder = new TabFolder ( sashForm, SWT.TOP );
		propertiesTab = new TabItem ( tabFolder, SWT.NONE );
		propertiesTab.setText ( LocalizedText.getLocalizedString("LBL_VAR_PROP") );

		propertiesTab.setImage ( ImageManager.imgViewerIcon24x16 );

		// technical properties
		showVariableProperties ();

		// The description tab is added after the properties tab, so it sits second and properties
		// is the tab shown first.
		descriptionTab = new TabItem ( tabFolder, SWT.TOP );
		descriptionTab.setText ( "Description" );

		createVariableDescription ();

		// The description icon marks a non-empty description only. A null list, a null description
		// or an empty string all fall back to the plain viewer icon.
		if ( variableList != null && variableList.getDescription () != null && !variableList.getDescription ().isEmpty () )
			descriptionTab.setImage ( ImageManager.imgViewerIconWithDescr16 );
		else
			descriptionTab.setImage ( ImageManager.imgViewerIcon24x16 );

		// Styles are applied after both tabs and their contents exist, so the new children are
		// included.
		Utils.changeStyles ( tabFolder );
		Utils.changeStyles(sashForm);
	}
  
  	/**
  	 * The tab folder must be created before the help screen. The sash weights below assume exactly
  	 * two children in that order: properties first, help second.
  	 */
  	public VariableScreen(Tree variableTree, TreeItem rootItem, SashForm centerSash) {
    		System.out.println("<VariableScreen> loading...");

    		// The selection is read before any widget is built, so the property controls are
    		// created against the item selected at construction time.
    		selectedTreeItem = DataProvider.getSelectedTreeItem();
    
    
    		createTabProperties(centerSash);

    		// The same key is passed to both help calls, so the saved help-pane position matches
    		// this screen's help screen.
    		String key = "/bridgegate/client/4.0/outbound/VariableScreen";
    		Utils.createHelpScreen(centerSash, "/Workbench/screens/outbound/variable.html", key, true);

    		// The help pane's share of the sash, in percent. "35" is the default when no position
    		// is stored under the key.
    		int screenPos = Utils.getHelpScreenPosition(key, "35");
    		// The two weights always total 100. For example, a position of 35 gives {65, 35], so
    		// properties take 65% and help takes 35%. This array must have one entry per sash
    		// child, so adding another child to the sash means adding a weight here too.
    		centerSash.setWeights(new int[] {100 - screenPos, screenPos});

    		// Restyles the whole sash once the help screen has been added, so it covers the help
    		// pane as well as the tab folder.
    		Utils.changeStyles(centerSash);
  }
  
  	

}
