/*
 * Builds an SWT properties tab for an outbound conditional-field list: a list name, a tree of
 * nested conditions, and a sub-panel that edits whichever condition is selected in that tree.
 * Selecting a tree item swaps in either a compound panel, with AND/OR radio buttons for its
 * children, or a single-condition panel with two data-source mappings, a comparator, a second
 * field type, a constant value, bit-flag combos and date-pattern fields. Widget listeners write
 * each change straight into the selected Condition held in the shared field cond, and the toggle
 * methods show or hide widgets from the comparator and field type. Mapping edits arrive as
 * DataSourceComposite update events and go through saveMapping, which clears the old mapping for
 * that side before applying the new one and resets the navigation tree icon. The constructor calls
 * initialize first, because the panel builders read the isInboundHL7 flag and the hidden layout
 * data it sets.
 */
package com.norsalor.bridgegate.gui.screen.outbound;

import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.ConditionalFields;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.fieldtypes.FieldType;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.DatePatternBuilderDialog;
import com.norsalor.bridgegate.gui.comp.RegularExpressionDialog;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.MenubarManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.DataSourceComposite;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingDataGenerator;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.inbound.InboundMappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.outbound.OutboundMappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.system.SystemMappingData;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Properties screen for an outbound conditional field list.
 *
 */
public class ConditionalFieldsScreen extends OutboundScreenBase {
    //Screen var
    Shell shell;
    
    //Model vars
    ConditionalFields conditionalFields;
    /**
     * The condition being edited. During construction it holds the root condition of
     * conditionalFields; setConditionTreeSelection then replaces it with the selected tree item's
     * condition, or null when nothing is selected. Listeners read it when they fire, so they act
     * on the current selection rather than on the one present when they were created.
     */
    Condition cond;
    /**
     * Filled by populateConditionTree with the root condition's direct children, which become the
     * top-level entries of conditionTree.
     */
    ArrayList condList;
    ArrayList<?> inboundRecordModel;
    
    //GUI vars
    Composite centerComposite;
    /**
     * Only one of the single and compound panels exists at a time: each create method disposes
     * both before building its own.
     */
    Composite singleCondComposite;  //compound and single compositeCondition sub-screens
    Composite compoundCondComposite;
    Composite variableCollectionComposite;
    TabItem tabItem;
    /** utility var - points to  selected item in the tree */
    TreeItem selectedTreeItem;
    /**
     * Mirrors the condition hierarchy; each item's data is its Condition object, which
     * setConditionTreeSelection reads back into cond.
     */
    Tree conditionTree;
    /**
     * The selected item in conditionTree, or null when nothing is selected; the pattern save
     * handlers and the date builder buttons check for null before reading its Condition.
     */
    TreeItem conditionTreeItem;
    Text txtName;
    Text txtConditionName;
    Text txtConstantValue;
    /**
     * Date pattern for the second operand, shown only when enableDisableInboundPattern2 finds a
     * DATE field type together with a comparator that compares two values.
     */
    Text txtInboundDatePattern2;
    /**
     * Pattern used with the IS_DATE comparator; loadPatternSelection shows MM/dd/yy when the
     * condition has none.
     */
    Text txtPattern;

    /**
     * Field type of the second operand: CONSTANT shows the constant text box, SELECT hides the
     * second data source, and any other type shows it.
     */
    Combo cmbFieldType2;
    Combo cmbComparator;
    /**
     * Used with the BIT_FLAG comparator; together with cmbBitValue it forms the single
     * position-to-value entry stored in the condition's bit map.
     */
    Combo cmbBitPosition;
    Combo cmbBitValue;
    Button btnNot, btnIgnoreCase, btnTrim, btnAnd, btnOr, btnRegEx;
	Button btnInboundDatePattern2;
	Button btnPattern;
    Label lblName, lblConditionTree, lblConditionName, lblMapping1, lblMapping2, lblFieldType2, lblComparator,
    		lblConstantValue,
    		lblBitPosition, lblBitValue, lblLine1, lblLine2,
    		lblInboundDatePattern2, lblPattern;

    /**
     * Data source for the first operand; it stays visible while the single panel exists.
     */
    DataSourceComposite inboundDataComposite1;
    /**
     * Data source for the second operand; hiding gives it hiddenFormData and showing restores
     * visibleFormData2.
     */
    DataSourceComposite inboundDataComposite2;
    
    /**
     * Layout data captured in createDataSourceComposite, so a data source collapsed by
     * hiddenFormData can be put back at its original position.
     */
    FormData visibleFormData1;
    FormData visibleFormData2;
    /**
     * Every edge is attached at offset 0 of the parent, so a control given this layout data
     * collapses to zero size at the top-left corner.
     */
    FormData hiddenFormData;

    /**
     * Set in initialize when the inbound template header reports FILETYPE HL7; it adds the
     * IS_HL7_NULL entry to the comparator combo.
     */
    boolean isInboundHL7 = false;

    public ConditionalFieldsScreen(Tree outlineTree,TreeItem outlineBranchItem,SashForm sash) {
		System.out.println("<ConditionalFieldsScreen> loading...");

		//Store a reference to the shell.
		shell = (Shell)Session.getAttribute("SHELL");

		// Must run before the panels are built: it sets isInboundHL7, read when the comparator
		// combo is filled, and hiddenFormData, used whenever the second data source is hidden.
		initialize();
	
		//Get and store whatever tree item was selected by the user in the navigation tree.
		selectedTreeItem = DataProvider.getSelectedTreeItem();

		// Creates the tab folder inside the sash before the help screen, so the tab is the sash's
		// first child and the help screen its second, matching the order of the weights set below.
		showConditionalFieldListProperties(sash);
	
		//Create the help screen.
		String context = "/bridgegate/client/4.0/outbound/ConditionalFieldsScreen";
		Utils.createHelpScreen(sash,"/Workbench/screens/outbound/conditionalfields.html",context,true);
		//Set the size of the help screen based on persisted user data.
		int temp = Utils.getHelpScreenPosition(context, "50");
		// The help screen's persisted share becomes the second weight; for example a stored
		// position of 30 gives weights of 70 and 30, and the default of 50 splits the sash evenly.
		sash.setWeights(new int[]{100-temp,temp});
		Utils.changeStyles(sash);
    }
    
    private void initialize(){
    	// The inbound dependency is looked up only when it contains a slash; without one
    	// isInboundHL7 stays false and the HL7-only comparator is not offered.
    	String inboundTemplateValue = DataProvider.getInboundDependency();
    	if (inboundTemplateValue != null && inboundTemplateValue.length() > 0 && inboundTemplateValue.indexOf("/") != -1){
    		InboundTemplateMaintenance itMaint  = null;
    		String workflowGroup,template;
    		// The workflow group is the text before the first slash and the template the text
    		// after the last slash; for example grp/sub/orders gives group grp and template
    		// orders.
    		workflowGroup = inboundTemplateValue.substring(0,inboundTemplateValue.indexOf("/"));
    		template = inboundTemplateValue.substring(inboundTemplateValue.lastIndexOf("/")+1);
    		// Loads the template definition from the account's inbound_templates folder of that
    		// workflow group, using the template name with an .xml suffix.
    		itMaint = Session.getInboundTemplate(Session.getAttribute("ACCOUNT_NAME")+"/"+workflowGroup+"/inbound_templates", template+".xml", 2);
    		Map header = itMaint.getTemplateHeader();
    		// Only an exact HL7 value of the header's FILETYPE entry turns on the HL7 comparator
    		// option.
    		if ("HL7".equals(header.get("FILETYPE"))){
    			isInboundHL7 = true;
    		}
    	}
    	// Built once here and shared by every later hide of the second data source.
    	hiddenFormData = new FormData();
    	hiddenFormData.top = new FormAttachment(0);
    	hiddenFormData.bottom = new FormAttachment(0);
    	hiddenFormData.left = new FormAttachment(0,0);
    	hiddenFormData.right = new FormAttachment(0,0);    	    	
    }
    
    private void showConditionalFieldListProperties(SashForm sash){

		//Create the necessary layout objects.
		FormData data;
		
		// Holds a single tab whose content is a scrolled composite wrapping centerComposite.
		TabFolder tabFolder = new TabFolder (sash,SWT.TOP);
		tabItem = new TabItem(tabFolder,SWT.NONE);
		//Set the label for the TabItem.
		tabItem.setText(LocalizedText.getLocalizedString("LBL_COND_FLD_LIST_PROP"));
		tabItem.setImage(ImageManager.imgViewerIcon16);
	
		
		//Get the compositeCondition associated with the field selected by the user.
		conditionalFields = (ConditionalFields)DataProvider.getSelectedItem();
        // With no selected conditional-field list the method returns right after creating the tab,
        // before any content or child widgets exist.
        if (conditionalFields == null){
            return;
        }
		// The root condition; its children, not the root itself, are listed in the condition tree.
		cond = conditionalFields.getCondition(); 
		
		//Make the tabFolder's composite scrolled.
		ScrolledComposite scrollComposite = new ScrolledComposite (tabFolder,SWT.BORDER|SWT.H_SCROLL|SWT.V_SCROLL);		
		//Create the Composite for the tabFolder and set its layout.
		centerComposite = new Composite (scrollComposite,SWT.NONE);
		centerComposite.setLayout (new FormLayout());
		
		//Set this tab item's control to the scrolled composite.
		scrollComposite.setContent (centerComposite);
		//Enable scrolling.
		scrollComposite.setExpandHorizontal(true);
		// With expansion on and minimum sizes of 395 by 1200 pixels, scrollbars appear only when
		// the tab is smaller than that minimum.
		scrollComposite.setExpandVertical(true);
		scrollComposite.setMinWidth(395);
		scrollComposite.setMinHeight(1200);
		// One page step on the vertical bar scrolls by 200 pixels.
		scrollComposite.getVerticalBar().setPageIncrement(200);
		tabItem.setControl (scrollComposite);
    
		//Create the screen's components.

		//Our first field is Name.
		lblName = new Label(centerComposite,SWT.NONE);
		lblName.setText(LocalizedText.getLocalizedString("LBL_COND_FLD_LIST_NAME"));
		txtName = new Text(centerComposite,SWT.BORDER);
		// The list name is saved when the field loses focus, not on each keystroke.
		txtName.addFocusListener(new FocusAdapter() {
			  public void focusLost(FocusEvent e) {
				saveNameSelection();
			  }
		});
		
		lblConditionTree = new Label(centerComposite,SWT.NONE);
		lblConditionTree.setText(LocalizedText.getLocalizedString("LBL_CONDITIONS"));
		conditionTree = new Tree(centerComposite,SWT.BORDER);
		conditionTree.setMenu(MenubarManager.getOutboundConditionMenu(conditionTree));
		// Each selection in the condition tree rebuilds the lower panel for the newly selected
		// condition; any failure is shown in an ExceptionScreen instead of propagating to SWT.
		conditionTree.addListener(SWT.Selection,new Listener(){
			public void handleEvent(Event event){
				try{
					setConditionTreeSelection();
			 	} catch (Throwable t){
					new ExceptionScreen(t);
	    		}
			}
		});		
		
		lblConditionName = new Label(centerComposite,SWT.NONE);
		lblConditionName.setText(LocalizedText.getLocalizedString("LBL_CONDITION_NAME"));
		txtConditionName = new Text(centerComposite,SWT.BORDER);
		// The condition name is saved when the text box loses focus.
		txtConditionName.addFocusListener(new FocusAdapter() {
			  public void focusLost(FocusEvent e) {
				  saveConditionNameSelection();
			  }
		});
		
		//Name.
		data = new FormData();
		data.top = new FormAttachment(0,10);
		data.left = new FormAttachment(0,10);
		lblName.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0,10);
		// The name text box starts 165 pixels from the left edge and stretches to 10 pixels from
		// the right.
		data.left = new FormAttachment(0,165);
		data.right = new FormAttachment(100,-10);
		txtName.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblName,10);
		data.left = new FormAttachment(0,10);
		lblConditionTree.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblConditionTree,4);
		data.left = new FormAttachment(0,10);
		data.right = new FormAttachment(100,-10);
		// The condition tree has a fixed height of 50 pixels; deeper hierarchies scroll inside it.
		data.height = 50;
		conditionTree.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(conditionTree,8);
		data.left = new FormAttachment(0,10);
		lblConditionName.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(conditionTree,8);
		data.left = new FormAttachment(0,150);
		data.right = new FormAttachment(100,-10);
		txtConditionName.setLayoutData(data);		
		
		// Runs after txtName exists; it may store UNNAMED as the list name and refresh the
		// navigation tree label.
		loadNameSelection();
		
		// Fills the tree and selects its first item, so the setConditionTreeSelection call that
		// follows builds a panel for that item.
		populateConditionTree();

		try{
			setConditionTreeSelection();
	 	} catch (Throwable t){
			new ExceptionScreen(t);
		}

		Utils.changeStyles(centerComposite);
		Utils.changeStyles(scrollComposite);
	}
    
    protected void populateConditionTree(){
    	Condition cond;
    	
		// At this point this.cond is still the root condition, because no tree selection has
		// replaced it yet.
		condList = this.cond.getConditionList();
		Iterator<?> itr = condList.iterator();
		while (itr.hasNext()){
			cond = (Condition)itr.next();
			TreeItem item = new TreeItem(conditionTree,SWT.NONE);
			item.setData(cond);
			item.setText(cond.getName() != null ? cond.getName() : "");
			// A condition with children gets the compound icon and an operator suffix such as "
			// (AND)", and its children are added beneath it by recursion; a childless condition
			// gets the single-mapping icon.
			if (cond.getConditionList().size() > 0){
				item.setImage(ImageManager.imgCompoundRecordMapping16);
				item.setText(item.getText() + getAndOrGuiText(cond));
				populateConditionTreeRecurse(item,cond.getConditionList());
			}else{
				item.setImage(ImageManager.imgRecordMapping16);
			}
		}
		//Select the first item in the tree if possible.
		if (conditionTree.getItemCount() != 0){
			// At build time the top item is the first root-level entry, which becomes the initial
			// selection.
			conditionTree.setSelection(new TreeItem[]{conditionTree.getTopItem()});
		}
    }
    
	/**
	 * Adds each condition in filterList under parent with the same naming, icon and suffix rules
	 * as populateConditionTree; nesting depth follows the condition hierarchy.
	 */
	private void populateConditionTreeRecurse(TreeItem parent,List<?> filterList){
    	Condition cond;
		Iterator<?> itr = filterList.iterator();
		while (itr.hasNext()){
			cond = (Condition)itr.next();
			TreeItem item = new TreeItem(parent,SWT.NONE);
			item.setData(cond);
			item.setText(cond.getName() != null ? cond.getName() : "");
			if (cond.getConditionList().size() > 0){
				item.setImage(ImageManager.imgCompoundRecordMapping16);
				item.setText(item.getText() + getAndOrGuiText(cond));
				populateConditionTreeRecurse(item,cond.getConditionList());
			}else{
				item.setImage(ImageManager.imgRecordMapping16);
			}
		}    	
	}
	
	public void setConditionTreeSelection(){
		TreeItem[] items = conditionTree.getSelection();
		
		//No condition selected: show an empty, disabled single condition composite.
		if(items.length == 0){
			cond = null;
			conditionTreeItem = null;
			createSingleCondComposite();
			lblConditionName.setEnabled(false);
			txtConditionName.setEnabled(false);
			txtConditionName.setText("");
			Utils.enableComposite(singleCondComposite, false);
			return;
		}
		
		//Get and store whatever tree item was selected by the user in the condition tree.
		conditionTreeItem = items[0]; 
		// From here on cond is the selected condition, which every listener of the new panel will
		// edit.
		cond = (Condition)conditionTreeItem.getData();
		Menu condMenu = conditionTree.getMenu();
		// Enables the context menu entry at index 3 once a condition is selected.
		condMenu.getItem(3).setEnabled(true);
		// Whether a condition has children decides which panel is built, and only the single panel
		// needs its widgets re-enabled afterwards.
		if (cond.getConditionList().size() > 0){
			createCompoundCondComposite ();
			populateCompoundCondition();
		}else{
			createSingleCondComposite ();
			populateSingleCondition();
			lblConditionName.setEnabled(true);
			txtConditionName.setEnabled(true);
			Utils.enableComposite(singleCondComposite, true);
		}
	}

    private void createSingleCondComposite (){

		//Create the necessary layout objects.
		FormData data;
        
		// Both panels are disposed so that only the freshly built one attaches below
		// txtConditionName.
		if(compoundCondComposite != null && !compoundCondComposite.isDisposed()){
		    compoundCondComposite.dispose();
		}
		if(singleCondComposite != null && !singleCondComposite.isDisposed()){
		    singleCondComposite.dispose();
		}
		// Relayout after disposal so the removed panel no longer takes up space.
		centerComposite.layout(true);
	
		//Create the Composite for a single condition.
		singleCondComposite = new Composite (centerComposite,SWT.NONE);
		singleCondComposite.setLayout (new FormLayout());
		
		lblMapping1 = new Label(singleCondComposite,SWT.NONE);
		lblMapping1.setText(LocalizedText.getLocalizedString("LBL_MAPPING")+" 1");
		lblLine1 = new Label(singleCondComposite,SWT.NONE);
		lblLine1.setImage(ImageManager.imgLine);
		lblComparator = new Label(singleCondComposite,SWT.NONE);
		lblComparator.setText(LocalizedText.getLocalizedString("LBL_OPERATOR"));
		lblPattern = new Label(singleCondComposite,SWT.NONE);
		lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));
		txtPattern = new Text(singleCondComposite,SWT.BORDER);
		// The IS_DATE pattern is saved when its text box loses focus.
		txtPattern.addFocusListener(new FocusAdapter() {
			  public void focusLost(FocusEvent event) {
				savePatternSelection();
			 }
		});
		btnPattern = new Button(singleCondComposite,SWT.PUSH);
		btnPattern.setText("...");
		// Opens the date pattern builder for txtPattern with the selected condition's attribute
		// map; nothing happens when no condition is selected.
		btnPattern.addListener(SWT.Selection,new Listener(){
			public void handleEvent(Event event){
				if (conditionTreeItem != null){
					Condition cond = (Condition)conditionTreeItem.getData();
					Map<String,String> condMap = cond.getAttributeMap();
					new DatePatternBuilderDialog(txtPattern,DatePatternBuilderDialog.OUTBOUND_CONDITION_INBOUND_DATE_PATTERN,condMap);
				}
			}
		});		
		btnNot = new Button(singleCondComposite,SWT.CHECK);
		btnNot.setText(LocalizedText.getLocalizedString("BTN_NOT"));
		btnNot.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event){
				// The Not, Ignore Case and Trim checkboxes each write their state straight into
				// the current condition.
				cond.setCompareActionNot(btnNot.getSelection());
			}
		});		
		
		cmbComparator = new Combo(singleCondComposite,SWT.BORDER|SWT.READ_ONLY);
		// The items are the localized compare types from Condition, then BIT_FLAG, then
		// IS_HL7_NULL only when the inbound template is HL7.
		cmbComparator.setItems(Condition.getLocalizedCompareTypes());
		cmbComparator.add(LocalizedText.getLocalizedString("BIT_FLAG"));
		if(isInboundHL7){
			cmbComparator.add(LocalizedText.getLocalizedString("IS_HL7_NULL"));
		}
		cmbComparator.addListener(SWT.Selection,new Listener(){
			public void handleEvent(Event event){
				saveComparatorSelection();
			}
		});
		btnIgnoreCase = new Button(singleCondComposite,SWT.CHECK);
		btnIgnoreCase.setText(LocalizedText.getLocalizedString("BTN_IGNORE_CASE"));		
		btnIgnoreCase.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event){
				cond.setCompareActionIgnoreCase(btnIgnoreCase.getSelection());
			}
		});
		btnTrim = new Button(singleCondComposite,SWT.CHECK);
		btnTrim.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
		btnTrim.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event){
				cond.setCompareActionTrim(btnTrim.getSelection());
			}
		});	
		lblLine2 = new Label(singleCondComposite,SWT.NONE);
		lblLine2.setImage(ImageManager.imgLine);
		lblMapping2 = new Label(singleCondComposite,SWT.NONE);
		lblMapping2.setText(LocalizedText.getLocalizedString("LBL_MAPPING")+" 2");
		lblFieldType2 = new Label(singleCondComposite,SWT.NONE);
		lblFieldType2.setText(LocalizedText.getLocalizedString("LBL_FIELD_TYPE")+ ":");
		cmbFieldType2 = new Combo(singleCondComposite,SWT.BORDER|SWT.READ_ONLY);
		cmbFieldType2.setItems(FieldType.getLocalizedFieldTypes());
		cmbFieldType2.addListener(SWT.Selection,new Listener(){
			public void handleEvent(Event event){
				saveFieldTypeSelection();
			}
		});
		lblConstantValue = new Label(singleCondComposite,SWT.NONE);
		lblConstantValue.setText(LocalizedText.getLocalizedString("LBL_CONST_VAL"));
		// Hidden at first; toggleFieldTypeWidgets and toggleComparatorTypeWidgets decide whether
		// the constant widgets appear.
		lblConstantValue.setVisible(false);
		txtConstantValue = new Text(singleCondComposite,SWT.BORDER);
		txtConstantValue.setVisible(false);
		txtConstantValue.addFocusListener(new FocusAdapter() {
			  public void focusLost(FocusEvent event) {
			     try{
					String value = txtConstantValue.getText();
					// Clearing the text only clears the compare value and keeps any second
					// mapping; a non-empty value clears the second record type and map name, so
					// the constant takes over from the mapping.
					if(value.equals("")){
					    cond.setCompareValue(null);
					    return;
					}
					cond.setRecordType2(null);
					cond.setMapName2(null);
			     	cond.setCompareValue(value);
			     } catch (Throwable t){
					new ExceptionScreen(t);
				 }
			 }
		});
		
		//Create a Regular Expression button.
		btnRegEx = new Button(singleCondComposite, SWT.PUSH);
		btnRegEx.setText("...");
		// Stays disabled until the comparator is REGULAR_EXPRESSION; the toggle methods enable it.
		btnRegEx.setEnabled(false);
		btnRegEx.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
		   	    try{
					// The dialog edits txtConstantValue for the current condition.
					new RegularExpressionDialog(txtConstantValue,null,RegularExpressionDialog.OUTBOUND_CONDITIONAL_FIELDS,cond);
			    } catch (Throwable t) {
				   new ExceptionScreen(t);
			    }
		  	 }
		});
		//Bit flag position and value combos.
		lblBitPosition = new Label(singleCondComposite,SWT.NONE);
		lblBitPosition.setText(LocalizedText.getLocalizedString("LBL_BIT_POSITION"));
		lblBitPosition.setVisible(false);
		cmbBitPosition = new Combo(singleCondComposite,SWT.BORDER|SWT.READ_ONLY);
		// Bit positions 1 to 8 and bit values 0 and 1 are the only choices the read-only combos
		// allow.
		cmbBitPosition.setItems(new String[] {"1","2","3","4","5","6","7","8"});
		cmbBitPosition.setVisible(false);
		cmbBitPosition.addListener(SWT.Selection,new Listener(){
			public void handleEvent(Event event){
				saveBitMappingSelection();
			}
		});
		
		lblBitValue = new Label(singleCondComposite,SWT.NONE);
		lblBitValue.setText(LocalizedText.getLocalizedString("LBL_BIT_VALUE"));
		lblBitValue.setVisible(false);
		cmbBitValue = new Combo(singleCondComposite,SWT.BORDER|SWT.READ_ONLY);
		cmbBitValue.setItems(new String[] {"0","1"});
		cmbBitValue.setVisible(false);
		cmbBitValue.addListener(SWT.Selection,new Listener(){
			public void handleEvent(Event event){
				saveBitMappingSelection();
			}
		});
		
		lblInboundDatePattern2 = new Label(singleCondComposite,SWT.NONE);
		lblInboundDatePattern2.setText(LocalizedText.getLocalizedString("LBL_INBOUND_DATE_PATTERN"));
		txtInboundDatePattern2 = new Text(singleCondComposite,SWT.BORDER);
		txtInboundDatePattern2.addFocusListener(new FocusAdapter() {
			  public void focusLost(FocusEvent event) {
				  saveInboundPatternSelection2();
			 }
		});
		btnInboundDatePattern2 = new Button(singleCondComposite,SWT.PUSH);
		btnInboundDatePattern2.setText("...");
		btnInboundDatePattern2.addListener(SWT.Selection,new Listener(){
			public void handleEvent(Event event){
				if (conditionTreeItem != null){
					Condition cond = (Condition)conditionTreeItem.getData();
					Map<String,String> condMap = cond.getAttributeMap();
					new DatePatternBuilderDialog(txtInboundDatePattern2,DatePatternBuilderDialog.OUTBOUND_CONDITION_INBOUND_DATE_PATTERN,condMap);
				}
			}
		});
		// The second date pattern row starts hidden and disabled; enableDisableInboundPattern2
		// shows it for DATE comparisons.
		lblInboundDatePattern2.setEnabled(false);
		txtInboundDatePattern2.setEnabled(false);
		btnInboundDatePattern2.setEnabled(false);
		lblInboundDatePattern2.setVisible(false);
		txtInboundDatePattern2.setVisible(false);
		btnInboundDatePattern2.setVisible(false);
		
		// Created after the date pattern widgets, so the pattern update inside
		// createDataSourceComposite finds them; lblLine1 is then attached below this data source.
		inboundDataComposite1 = createDataSourceComposite(singleCondComposite,lblMapping1, true);

		//Position the singleCondComposite.
		data = new FormData();
		// The single panel starts just below the condition name field and fills the rest of
		// centerComposite.
		data.top = new FormAttachment(txtConditionName,1);
		data.left = new FormAttachment(0,10);
		data.right = new FormAttachment(100,-10);
		data.bottom = new FormAttachment(100,-10);
		singleCondComposite.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0,2);
		data.left = new FormAttachment(0,10);
		lblMapping1.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(inboundDataComposite1,5);
		data.left = new FormAttachment(0,5);
		data.right = new FormAttachment(100,-5);
		lblLine1.setLayoutData(data);
			
		data = new FormData();
		data.top = new FormAttachment(lblLine1,8);
		data.left = new FormAttachment(0,10);
		lblComparator.setLayoutData(data);		

		data = new FormData();
		data.top = new FormAttachment(lblLine1,8);
		data.left = new FormAttachment(0,145);
		data.right = new FormAttachment(100,-10);
		cmbComparator.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblLine1,11);
		// Attaching the right edge to the combo with offset 0 places the Not checkbox just to the
		// left of the comparator combo.
		data.right = new FormAttachment(cmbComparator,0);
		btnNot.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(cmbComparator,4);
		data.left = new FormAttachment(0,145);
		btnIgnoreCase.setLayoutData(data);	
		
		data = new FormData();
		data.top = new FormAttachment(cmbComparator,4);
		data.left = new FormAttachment(btnIgnoreCase,4);
		btnTrim.setLayoutData(data);	

		data = new FormData();
		data.top = new FormAttachment(cmbComparator,24);
		data.left = new FormAttachment(0,10);
		lblPattern.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(cmbComparator,24);
		data.left = new FormAttachment(0,145);
		// Stopping 40 pixels short of the right edge leaves room for the "..." builder button
		// beside the text box.
		data.right = new FormAttachment(100,-40);
		txtPattern.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(cmbComparator,22);
		data.left = new FormAttachment(txtPattern,2);
		data.right = new FormAttachment(100,-7);
		data.height = 24;
		btnPattern.setLayoutData(data);		
		
		data = new FormData();
		data.top = new FormAttachment(txtPattern,4);
		data.left = new FormAttachment(0,5);
		data.right = new FormAttachment(100,-5);
		lblLine2.setLayoutData(data);
	    
		// The second data source is attached below the field type combo.
		inboundDataComposite2 = createDataSourceComposite(singleCondComposite,cmbFieldType2, false);

		data = new FormData();
		data.top = new FormAttachment(lblLine2,5);
		data.left = new FormAttachment(0,10);
		lblMapping2.setLayoutData(data);	
	
		data = new FormData();
		data.top = new FormAttachment(lblMapping2,10);
		data.left = new FormAttachment(0,10);
		lblFieldType2.setLayoutData(data);	
	
		data = new FormData();
		data.top = new FormAttachment(lblMapping2,10);
		data.left = new FormAttachment(0,145);
		data.right = new FormAttachment(100,-10);
		cmbFieldType2.setLayoutData(data);
	
		data = new FormData();
		data.top = new FormAttachment(lblLine2,10);
		data.left = new FormAttachment(0,10);
		// The bit flag rows share the vertical position of the field type rows;
		// toggleComparatorTypeWidgets never shows both sets at once.
		lblBitPosition.setLayoutData(data);		
	
		data = new FormData();
		data.top = new FormAttachment(lblLine2,10);
		data.left = new FormAttachment(0,145);
		data.right = new FormAttachment(100,-10);
		cmbBitPosition.setLayoutData(data);
	
		data = new FormData();
		data.top = new FormAttachment(lblBitPosition,8);
		data.left = new FormAttachment(0,10);
		lblBitValue.setLayoutData(data);		

		data = new FormData();
		data.top = new FormAttachment(lblBitPosition,8);
		data.left = new FormAttachment(0,145);
		data.right = new FormAttachment(100,-10);
		cmbBitValue.setLayoutData(data);
	
		data = new FormData();
		data.top = new FormAttachment(lblFieldType2,8);
		data.left = new FormAttachment(0,10);
		// The constant value row sits directly below the field type row.
		lblConstantValue.setLayoutData(data);
	
		data = new FormData();
		data.top = new FormAttachment(lblFieldType2,8);
		data.left = new FormAttachment(0,145);
		data.right = new FormAttachment(100,-40);
		txtConstantValue.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblFieldType2,8);
		data.left = new FormAttachment(txtConstantValue,1);
		data.right = new FormAttachment(100,-10);
		data.height = 20;
		btnRegEx.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(inboundDataComposite2,6);
		data.left = new FormAttachment(0,10);
		// Initially anchored below the second data source; hideInboundDataSourceComposite2 and
		// showInboundDataSourceComposite move this row when that composite collapses or returns.
		lblInboundDatePattern2.setLayoutData(data);	
	
		data = new FormData();
		data.top = new FormAttachment(inboundDataComposite2,6);
		data.left = new FormAttachment(0,145);
		data.right = new FormAttachment(100,-40);
		txtInboundDatePattern2.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(inboundDataComposite2,6);
		data.left = new FormAttachment(txtInboundDatePattern2,1);
		data.right = new FormAttachment(100,-10);
		data.height = 20;
		btnInboundDatePattern2.setLayoutData(data);	

		singleCondComposite.layout();
		centerComposite.layout(true);
		
		// Does nothing when cond is null, which is the case for the empty panel built with no
		// selection.
		loadPatternSelection();
		
		Utils.changeStyles(singleCondComposite);
	}
 
    private void populateSingleCondition(){

		//Populate the remaining widgets with data.
		loadConditionNameSelection();
		// Sets the comparator and toggles the widgets it controls, before the field type is
		// loaded.
		loadComparatorSelection();
		btnNot.setSelection(cond.getCompareActionNot());
		btnIgnoreCase.setSelection(cond.getCompareActionIgnoreCase());
		btnTrim.setSelection(cond.getCompareActionTrim());
		loadFieldTypeSelection();
		// Called again after the field type so the comparator's show and hide rules have the final
		// say; for example IS_DATE hides the second operand that loading a non-constant field type
		// would have shown.
		loadComparatorSelection();
	    // A null compare value shows as an empty text box.
	    if (cond.getCompareValue() == null){
			txtConstantValue.setText("");
	    }else{
			txtConstantValue.setText(cond.getCompareValue());
	    }

	    // SELECT hides the second data source; CONSTANT keeps the layout the toggles produced; any
	    // other type shows the second data source.
	    if (cmbFieldType2.getText().equals(LocalizedText.getLocalizedString("SELECT"))){
			hideInboundDataSourceComposite2();
	    } else if (!cmbFieldType2.getText().equals(LocalizedText.getLocalizedString("CONSTANT")))
	    {
			showInboundDataSourceComposite(false);
	    }
	    
	    //auto-load the inbound date pattern
	    if (cond.getInboundDatePattern2() != null && !cond.getInboundDatePattern2().trim().equals("")){
	    	txtInboundDatePattern2.setText(cond.getInboundDatePattern2());
	    }else{
	    	txtInboundDatePattern2.setText("");
	    }	
	    
	    loadPatternSelection();
	}
    
	private void createCompoundCondComposite (){

		//Create the necessary layout objects.
		FormData data;
        
		if(singleCondComposite != null && !singleCondComposite.isDisposed()){
		    singleCondComposite.dispose();
		}
		if(compoundCondComposite != null && !compoundCondComposite.isDisposed()){
		    compoundCondComposite.dispose();
		}
		centerComposite.layout(true);
	
		//Create the Composite for a compound condition.
		compoundCondComposite = new Composite (centerComposite,SWT.NONE);
		compoundCondComposite.setLayout (new FormLayout());
		
		// A compound condition's name is editable even though the single panel and its widgets are
		// gone.
		lblConditionName.setEnabled(true);
		txtConditionName.setEnabled(true);

		Label lblSelOperator = new Label(compoundCondComposite,SWT.CENTER);
		lblSelOperator.setText(LocalizedText.getLocalizedString("LBL_SEL_OPER_FOR_COND_CONTAINED_WITHIN_COMP_COND"));
		Label lblOperator = new Label(compoundCondComposite,SWT.LEFT);
		lblOperator.setText(LocalizedText.getLocalizedString("LBL_COMP_OPER"));
		btnAnd = new Button(compoundCondComposite,SWT.RADIO);
		btnAnd.setText(LocalizedText.getLocalizedString("BTN_AND"));
		btnAnd.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event){
				try{
					// SWT radio buttons also send a selection event to the button losing the
					// selection, so that event is ignored here and only the newly chosen operator
					// is applied.
					if (!btnAnd.getSelection()) return;
					// Records the operator for the compound, refreshes its tree label, and copies
					// the operator onto each direct child; choosing AND on a compound with three
					// children sets all three to AND, while grandchildren keep theirs.
					cond.setChildOperator("AND");
					//Add the updated complex filter and filter name to the parent tree item.
					conditionTreeItem.setText(txtConditionName.getText() + getAndOrGuiText(cond));
					for (int i = 0; i < cond.getConditionList().size(); i++){
						Condition innerCond = cond.getConditionList().get(i);
						innerCond.setOperator("AND");
					}
		    	} catch (Throwable t){
					new ExceptionScreen(t);
	    		} 
			}
		});
		btnOr = new Button(compoundCondComposite,SWT.RADIO);
		btnOr.setText(LocalizedText.getLocalizedString("BTN_OR"));		
		btnOr.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event){
				try{
					// Mirrors the AND handler with OR.
					if (!btnOr.getSelection()) return;
					cond.setChildOperator("OR");
					//Add the updated complex filter and filter name to the parent tree item.
					conditionTreeItem.setText(txtConditionName.getText() + getAndOrGuiText(cond));
					for (int i = 0; i < cond.getConditionList().size(); i++){
						Condition innerCond = cond.getConditionList().get(i);
						innerCond.setOperator("OR");
					}
		    	} catch (Throwable t){
					new ExceptionScreen(t);
	    		}
			}
		});		

		//Position the compoundCondComposite.
		data = new FormData();
		data.top = new FormAttachment(txtConditionName,8);
		data.left = new FormAttachment(0,10);
		data.right = new FormAttachment(100,-10);
		data.bottom = new FormAttachment(100,-10);
		compoundCondComposite.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0,10);
		data.left = new FormAttachment(0,10);
		lblSelOperator.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblSelOperator,8);
		data.left = new FormAttachment(0,20);
		lblOperator.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblSelOperator,8);
		data.left = new FormAttachment(lblOperator,8);
		// OR is placed to the left of AND on the same row.
		btnOr.setLayoutData(data);		
		
		data = new FormData();
		data.top = new FormAttachment(lblSelOperator,8);
		data.left = new FormAttachment(btnOr,8);
		btnAnd.setLayoutData(data);		

		compoundCondComposite.layout();
		centerComposite.layout(true);

		Utils.changeStyles(compoundCondComposite);
	}
    
    private void populateCompoundCondition(){	
    	loadConditionNameSelection();
		// A missing child operator is treated as OR, matching getAndOrGuiText, which also shows OR
		// unless the operator is AND.
		String operator = cond.getChildOperator() != null ? cond.getChildOperator() : "OR";
		if (operator.equals("AND")){
	    	btnAnd.setSelection(true);
	    	btnOr.setSelection(false);
		}else{
		    btnOr.setSelection(true);
		    btnAnd.setSelection(false);    
		}
	}
    
	/**
	 * Load the existing name and add it to the text widget.
	 * Also update the text of the selected tree item.
	 */
	private void loadNameSelection(){

		// A null, blank or already-UNNAMED name is normalized to the localized UNNAMED text,
		// stored in the root condition, and pushed to the navigation tree label.
		String name = conditionalFields.getCondition().getName();
		if (name == null || name.trim().equals("") || name.trim().equals(LocalizedText.getLocalizedString("UNNAMED"))){
			name = LocalizedText.getLocalizedString("UNNAMED");
			conditionalFields.getCondition().setName(name);
			//Add whatever values were selected in the properties screen to the node in the tree.
			selectedTreeItem.setText(conditionalFields.toString());
		}
		txtName.setText(name);
	}
	
	/**
	 * Get and save the user's name selection when it changes.
	 * Also update the text of the selected tree item.
	 */
	private void saveNameSelection(){	
		try{
			String name = txtName.getText();
			// The same normalization as loadNameSelection; an unnamed list gets the question icon
			// in the navigation tree, a named one the condition icon.
			if(name == null || name.trim().equals("") || name.trim().equals(LocalizedText.getLocalizedString("UNNAMED"))){
				name = LocalizedText.getLocalizedString("UNNAMED");
				txtName.setText(name);
				conditionalFields.getCondition().setName(name);
				//Add whatever values were selected in the properties screen to the node in the tree.
				selectedTreeItem.setText(conditionalFields.toString());
				selectedTreeItem.setImage(ImageManager.imgQuestion24x16);
			}else{
				conditionalFields.getCondition().setName(name);
				//Add whatever values were selected in the properties screen to the node in the tree.
				selectedTreeItem.setText(conditionalFields.toString());
				selectedTreeItem.setImage(ImageManager.imgConditionIF24x16);
			}	    
    	} catch (Throwable t){
			new ExceptionScreen(t);
		}
	}	

	private void loadConditionNameSelection(){
		// Normalizes a missing name for the selected condition to UNNAMED, stores it, and writes
		// it to the condition's tree item.
		String name = cond.getName();
		if (name == null || name.trim().equals("") || name.trim().equals(LocalizedText.getLocalizedString("UNNAMED"))){
			name = LocalizedText.getLocalizedString("UNNAMED");
			cond.setName(name);
			//Add whatever values were selected in the properties screen to the node in the tree.
			conditionTreeItem.setText(name);
		}
		txtConditionName.setText(name);
	}
	
	/**
	 * Get and save the user's name selection when it changes.
	 * Also update the text of the selected tree item.
	 */
	private void saveConditionNameSelection(){	
		try{
			String name = txtConditionName.getText();
			// An empty or UNNAMED entry is stored as UNNAMED; a real name is stored and the tree
			// label gets the operator suffix only when the condition has children, for example
			// "Check (OR)".
			if(name == null || name.trim().equals("") || name.trim().equals(LocalizedText.getLocalizedString("UNNAMED"))){
				name = LocalizedText.getLocalizedString("UNNAMED");
				txtConditionName.setText(name);
				cond.setName(name);
				//Add whatever values were selected in the properties screen to the node in the tree.
				conditionTreeItem.setText(LocalizedText.getLocalizedString("UNNAMED") + getAndOrGuiText(cond));
			}else{
				cond.setName(name);
				//Add whatever values were selected in the properties screen to the node in the tree.
				if (cond.getConditionList().size() > 0){
					conditionTreeItem.setImage(ImageManager.imgCompoundRecordMapping16);
					conditionTreeItem.setText(name + getAndOrGuiText(cond));
				}else{
					conditionTreeItem.setImage(ImageManager.imgRecordMapping16);
					conditionTreeItem.setText(name);
				}
			}	    
    	} catch (Throwable t){
			new ExceptionScreen(t);
		}
	}	
	
	private void loadComparatorSelection(){
		// A missing comparator defaults to EQUALS and is written back, so the condition always
		// holds an explicit compare type after loading.
		String compareType = cond.getCompare() != null ? cond.getCompare() : "EQUALS";   //$NON-NLS-1$
		cmbComparator.setText(LocalizedText.getLocalizedString(compareType));
		cond.setCompare(compareType);
		toggleComparatorTypeWidgets();
	}
	
	private void saveComparatorSelection(){	
		try{
			String compareType = cmbComparator.getText();
			// Translates the chosen localized text back to its compare key before storing it.
			compareType = Condition.getCompareTypeFromLocalizedType(compareType);
			// The key is also looked up through LocalizedText.getGUIKey, and the BIT_FLAG entry,
			// which was added to the combo apart from Condition's compare types, is stored as
			// BIT_FLAG.
			if("BIT_FLAG".equals(LocalizedText.getGUIKey(compareType))){
				compareType = LocalizedText.getGUIKey(compareType);
			}
			cond.setCompare(compareType);
			// Updates the date pattern row first, then the widgets driven by the comparator.
			enableDisableInboundPattern2();
			toggleComparatorTypeWidgets();
    	} catch (Throwable t){
			new ExceptionScreen(t);
		}
	}
	
	private void loadPatternSelection(){
		if (cond != null){
			// The MM/dd/yy default is only shown; it reaches the condition when the text box loses
			// focus.
			txtPattern.setText(cond.getPattern() != null ? cond.getPattern() : "MM/dd/yy"); 
			toggleComparatorTypeWidgets();
		}
	}
	
	private void savePatternSelection(){
		
		if (conditionTreeItem == null){
			return;
		}
		// Works on the condition of the selected tree item and stores the pattern twice: in the
		// attribute map under PATTERN and through setPattern.
		Condition cond = (Condition)conditionTreeItem.getData();
		Map<String,String> condMap = cond.getAttributeMap();
		condMap.put("PATTERN",txtPattern.getText());
		cond.setPattern(txtPattern.getText());
		
	}	
	

	
	private void loadFieldTypeSelection(){
		// A missing field type defaults to ALPHA and is written back to the condition.
		String fieldType = cond.getFieldType() != null ? cond.getFieldType() : "ALPHA";   //$NON-NLS-1$
		cmbFieldType2.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
		cond.setFieldType(fieldType);
		toggleFieldTypeWidgets();
	}
	
	private void saveFieldTypeSelection(){	
		try{
			String fieldType = FieldType.getFieldTypeFromLocalizedType(cmbFieldType2.getText());
			cond.setFieldType(fieldType);
			toggleFieldTypeWidgets();
			// SELECT and CONSTANT both hide the second data source; other types show it, followed
			// by the date pattern update and a relayout of the single panel.
			if (cmbFieldType2.getText().equals(LocalizedText.getLocalizedString("SELECT")) ||
				cmbFieldType2.getText().equals(LocalizedText.getLocalizedString("CONSTANT")))
			{
				hideInboundDataSourceComposite2();
			} else{
				showInboundDataSourceComposite(false);
			}    	   
			enableDisableInboundPattern2();
			singleCondComposite.layout(true);		
		} catch (Throwable t){
			new ExceptionScreen(t);
		}
	}
	
	private void loadBitMappingSelection(){
		
		// Each entry overwrites the combos, so they end up showing the last entry of the map; a
		// map holding 3 to 1 shows position 3 and value 1.
		LinkedHashMap<?,?> bitValues = cond.getBitMapValuesAsLinkedHashMap();
		if (bitValues != null && bitValues.size() > 0){
			Iterator<?> it = bitValues.keySet().iterator();
			while (it.hasNext()){
		        String bitPosition = (String)it.next();
		        String bitValue = (String)bitValues.get(bitPosition);
		        cmbBitPosition.setText(bitPosition);
		        cmbBitValue.setText(bitValue);
			}	
		}else{
	        // With no stored bit map the combos show position 1 and value 0, and that default is
	        // saved at once so the condition matches what is displayed.
	        cmbBitPosition.setText("1");
	        cmbBitValue.setText("0");
	        saveBitMappingSelection();
		}

	}
	
	private void saveBitMappingSelection(){
		
	    try{
			String bitPosition = cmbBitPosition.getText();
			String bitValue = cmbBitValue.getText();
			// Replaces any earlier bit map with a new one-entry map; choosing position 5 and value
			// 1 stores only 5 to 1. Failures are printed, not shown to the user.
			LinkedHashMap<String,String> map = new LinkedHashMap<String,String>();
			map.put(bitPosition,bitValue);
	    	cond.setBitMapValuesAsLinkedHashMap(map);
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
	}
	    
	private void toggleFieldTypeWidgets(){
		// Reads the field type key from the combo, not from the condition.
		String fieldType = FieldType.getFieldTypeFromLocalizedType(cmbFieldType2.getText());

		enableDisableInboundPattern2();
		if ("CONSTANT".equals(fieldType)){
			lblConstantValue.setVisible(true);
			txtConstantValue.setVisible(true);
			btnRegEx.setVisible(true);
			//Hide the UI for a data source.
			hideInboundDataSourceComposite2();
		}else{
			lblConstantValue.setVisible(false);
			txtConstantValue.setVisible(false);
			btnRegEx.setVisible(false);
			// Switching away from CONSTANT clears the constant text box; the condition's compare
			// value is not changed here.
			txtConstantValue.setText("");
			//Show the UI for a data source.
			showInboundDataSourceComposite(false);			
		}
		
		//Set the enabled/disabled state for the regular expression button if necessary.
		String compareType = cond.getCompare() != null ? cond.getCompare() : "EQUALS";   //$NON-NLS-1$
		if(compareType.equals("REGULAR_EXPRESSION")){
				btnRegEx.setEnabled(true);
		}else{
		    btnRegEx.setEnabled(false);
		}
		if(compareType.equals("IS_DATE")){
			txtPattern.setVisible(true);
			btnPattern.setVisible(true);
			lblPattern.setVisible(true);
		}else{
			txtPattern.setVisible(false);
			btnPattern.setVisible(false);
			lblPattern.setVisible(false);
		}
		
	}
	
	private void toggleComparatorTypeWidgets(){
		
    	String compareType = cond.getCompare() != null ? cond.getCompare() : "EQUALS";   //$NON-NLS-1$
    	// Comparators in this list need no second operand: the second data source, field type,
    	// constant and bit widgets are all hidden, and only IS_DATE shows the pattern row.
    	if("EMPTY".equals(compareType) || "ISNULL".equals(compareType) || "IS_NUMERIC".equals(compareType) || "IS_DATE".equals(compareType) || "TRUE".equals(compareType) || "FALSE".equals(compareType)){
    		lblMapping2.setVisible(false);
    		lblFieldType2.setVisible(false);
    		cmbFieldType2.setVisible(false);
    		lblConstantValue.setVisible(false);
    		txtConstantValue.setVisible(false);
    		btnRegEx.setVisible(false);
			lblBitPosition.setVisible(false);
			cmbBitPosition.setVisible(false);
			lblBitValue.setVisible(false);
			cmbBitValue.setVisible(false);

			if("IS_DATE".equals(compareType)){
				txtPattern.setVisible(true);
				btnPattern.setVisible(true);
				lblPattern.setVisible(true);
			}else{
				txtPattern.setVisible(false);
				btnPattern.setVisible(false);
				lblPattern.setVisible(false);
			}

			
	    	//Hide the UI for a data source.
	    	hideInboundDataSourceComposite2();
			
			// TRUE and FALSE leave the Not, Trim and Ignore Case checkboxes in whatever visibility
			// they already had; the other comparators in this group show them.
			if(!"TRUE".equals(compareType) && !"FALSE".equals(compareType)){
				btnNot.setVisible(true);
				btnTrim.setVisible(true);
				btnIgnoreCase.setVisible(true);
			}
			// Any stored bit map is dropped when the comparator is not BIT_FLAG.
			cond.setBitMapValuesAsLinkedHashMap(null);
			
		}else if("BIT_FLAG".equals(compareType)){
			lblMapping2.setVisible(false);
			lblFieldType2.setVisible(false);
			cmbFieldType2.setVisible(false);
			lblConstantValue.setVisible(false);
			txtConstantValue.setVisible(false);
			btnRegEx.setVisible(false);
			lblBitPosition.setVisible(true);
			cmbBitPosition.setVisible(true);
			lblBitValue.setVisible(true);
			cmbBitValue.setVisible(true);
			loadBitMappingSelection();
			//Hide the UI for a data source.
		    hideInboundDataSourceComposite2();
		}else{
	    	// Comparators that compare two values show the field type and hide the bit widgets;
	    	// what appears below depends on the condition's field type, with a missing type
	    	// counted as ALPHA.
	    	lblMapping2.setVisible(true);
	    	lblFieldType2.setVisible(true);
	    	cmbFieldType2.setVisible(true);
			lblBitPosition.setVisible(false);
			cmbBitPosition.setVisible(false);
			lblBitValue.setVisible(false);
			cmbBitValue.setVisible(false);
			btnNot.setVisible(true);
			btnTrim.setVisible(true);
			btnIgnoreCase.setVisible(true);
    		String fieldType = cond.getFieldType() != null ? cond.getFieldType() : "ALPHA";   //$NON-NLS-1$
    		if(fieldType.equals("CONSTANT")){
    			lblConstantValue.setVisible(true);
    			txtConstantValue.setVisible(true);
    			btnRegEx.setVisible(true);
    			//Hide the UI for a data source.
    			hideInboundDataSourceComposite2();
		    }else if (fieldType.equals("SELECT")){
		    	//Do nothing.
	    	}else{
    			//Show the UI for a data source.
    			showInboundDataSourceComposite(false);
    		}
    		cond.setBitMapValuesAsLinkedHashMap(null);
    		// For REGULAR_EXPRESSION, when the field type combo text is not CONSTANT and no second
    		// map name is set, the combo is switched to the localized CONSTANT entry and saved, so
    		// the regex is entered as a constant.
    		if(compareType.equals("REGULAR_EXPRESSION")){
    			//If dynamic/inbound fields or a variable have not been mapped to Target, automatically set the combo to constant.
    			if(!"CONSTANT".equals(cmbFieldType2.getText()) && (cond.getMapName2() == null || cond.getMapName2().isEmpty()) ){
    			   cmbFieldType2.setText(LocalizedText.getLocalizedString("CONSTANT"));
    			   saveFieldTypeSelection();
  			       hideInboundDataSourceComposite2();
    			}
    			btnRegEx.setEnabled(true);
    		}else{
    			btnRegEx.setEnabled(false);
    		}
	    	if(compareType.equals("IS_DATE")){
	    		txtPattern.setVisible(true);
	    		btnPattern.setVisible(true);
	    		lblPattern.setVisible(true);
	    	}else{
	    		txtPattern.setVisible(false);
	    		btnPattern.setVisible(false);
	    		lblPattern.setVisible(false);
	    	}
		}
	}
	
	/**
	 * Returns the label suffix for a compound; only an exact AND gives " (AND)" with the localized
	 * word, and null or any other operator gives the OR suffix.
	 */
	private String getAndOrGuiText(Condition c){
		if ("AND".equals(c.getChildOperator())){
			return " (" + LocalizedText.getLocalizedString("BTN_AND") + ")";    //$NON-NLS-1$
		}else{
			return " (" + LocalizedText.getLocalizedString("BTN_OR") + ")"; //$NON-NLS-1$
		}
	}
	
	private void saveInboundPatternSelection2(){
		
		if (conditionTreeItem == null){
			return;
		}
		// Stores the second date pattern both in the attribute map under INBOUND_PATTERN_2 and
		// through setInboundDatePattern2, on the condition of the selected tree item.
		Condition cond = (Condition)conditionTreeItem.getData();
		Map<String,String> condMap = cond.getAttributeMap();
		condMap.put("INBOUND_PATTERN_2",txtInboundDatePattern2.getText());
		cond.setInboundDatePattern2(txtInboundDatePattern2.getText());
		
	}

	/**
	 * Fills the condition's second inbound date pattern from the source of its second mapping,
	 * found through the record of the second record type; SESSION_DATA sources and a null
	 * condition are skipped.
	 */
	private void autoLoadInboundPattern2FromCondition(){
		if (cond == null){
			return;
		}

	
			String recType = cond.getRecordType2();
			String mapName = cond.getMapName2();
			
				if (!"SESSION_DATA".equals(recType)){
					boolean patternSet = false;
					//Get the inbound field.
					com.norsalor.bridgegate.Record record = DataProvider.getRecordByType(recType);
					// First tries the record selected in the inbound data tree: with an XML
					// inbound dependency, a second map name equal to that record's name takes the
					// record's pattern when it is a DATE, otherwise the condition's first inbound
					// pattern or an empty string.
					if (record != null && selectedInboundDataTreeItem != null && selectedInboundDataTreeItem.getData() instanceof com.norsalor.bridgegate.Record && ((com.norsalor.bridgegate.Record)selectedInboundDataTreeItem.getData()).equals(record)){
						if (OutboundController.isInboundDependencyXML()){
							String mapNameToCompareTo = record.getName();
							if (mapName != null && mapName.equals(mapNameToCompareTo)){
								if ("DATE".equals(record.getFieldType())){
									cond.setInboundDatePattern2(record.getPattern());
								}else{
								    cond.setInboundDatePattern2(cond.getInboundDatePattern() != null ? cond.getInboundDatePattern() : "");
								}
								patternSet = true;
							}
						}	
					}
					//Not found via the selected tree item, search the record's fields.
					if (record != null && !patternSet){
				    	List<TemplateItem> fieldList = record.getFieldList();
				    	for (int i = 0; i < fieldList.size(); i++){
				    		Object obj = fieldList.get(i);
				    		if (obj instanceof Field){
				    			Field f = (Field)obj;
								String mapNameToCompareTo = "";
				    			if (OutboundController.isInboundDependencyXML()){
									if (f.isAttribute()){
										mapNameToCompareTo = f.getAttribName();
									} else{
										mapNameToCompareTo = f.getElementName();
									}
								}else{
									mapNameToCompareTo = f.getMapName();
								}								
								if (mapName != null && mapName.equals(mapNameToCompareTo)){
									if ("DATE".equals(f.getFieldType())){
										cond.setInboundDatePattern2(f.getPattern());
									} else{
									    cond.setInboundDatePattern2(cond.getInboundDatePattern() != null ? cond.getInboundDatePattern() : "");
									}
								}
				    		}
				    	}
					}
				}
	
		
	}
	
	private void enableDisableInboundPattern2(){
		
		//1) Get outbound field type.
		String operator = LocalizedText.getGUIKey(cmbComparator.getText());
		String fieldType = LocalizedText.getGUIKey(cond.getFieldType());
				// The pattern row is shown and enabled only for a DATE field type with a
				// comparator outside this list; DATE with EQUALS shows it, DATE with ISNULL hides
				// it, and an ALPHA type always hides it.
				if ("DATE".equals(fieldType) && 
	        	!"ISNULL".equals(operator) && 
	        	!"EMPTY".equals(operator) && 
	        	!"FIELD_LENGTH_GREATER_THAN".equals(operator) &&
	        	!"FIELD_LENGTH_LESS_THAN".equals(operator) && 
	        	!"IS_RECORD_NUMBER".equals(operator) && 
	        	!"IS_NUMERIC".equals(operator) &&
	        	!"TRUE".equals(operator) &&
	        	!"BIT_FLAG".equals(operator) &&
	        	!"FALSE".equals(operator)){
			lblInboundDatePattern2.setEnabled(true);
			txtInboundDatePattern2.setEnabled(true);
			btnInboundDatePattern2.setEnabled(true);
			lblInboundDatePattern2.setVisible(true);
			txtInboundDatePattern2.setVisible(true);
			btnInboundDatePattern2.setVisible(true);

		}else{
			lblInboundDatePattern2.setEnabled(false);
			txtInboundDatePattern2.setEnabled(false);
			btnInboundDatePattern2.setEnabled(false);
			lblInboundDatePattern2.setVisible(false);
			txtInboundDatePattern2.setVisible(false);
			btnInboundDatePattern2.setVisible(false);
		}
		
	}
	
	private void loadInboundDatePattern2Selection(){
		if (cond != null){
			//auto-load the inbound date pattern
			autoLoadInboundPattern2FromCondition();
			txtInboundDatePattern2.setText(cond.getInboundDatePattern2() != null ? cond.getInboundDatePattern2() : "");
		}
	}	
	
	private DataSourceComposite createDataSourceComposite(Composite parent, Control top, final boolean forMappingOne){
		
		// Builds the initial mapping for side one or side two from the current condition.
		Option<MappingData> mapping = MappingDataGenerator.getMappingData(cond, forMappingOne);
		
		// A mapping flagged as auto-corrected is saved into the model as soon as the panel is
		// built; the cond null checks cover the empty panel built with no selection.
		if(forMappingOne && cond != null && cond.getValueField1().isAutoCorrectedMapping()){
			saveMapping(mapping, forMappingOne);
		}else if(!forMappingOne && cond != null && cond.getValueField2().isAutoCorrectedMapping()){
			saveMapping(mapping, forMappingOne);
		}

		DataSourceComposite compositeDataSource = new DataSourceComposite(parent,mapping);
		enableDisableInboundPattern2(mapping);
		// A change by the user clears the auto-corrected flag for that side, saves the new
		// mapping, and refreshes the date pattern widgets.
		compositeDataSource.addUpdateListener(new UpdateListener<Option<MappingData>>() {
			public void valueChanged(Option<MappingData> oldValue, Option<MappingData> newValue) {
				if(forMappingOne){
					cond.getValueField1().setAutoCorrectedMapping(false);
				}else{
					cond.getValueField2().setAutoCorrectedMapping(false);
				}
				saveMapping(newValue, forMappingOne);
				enableDisableInboundPattern2(newValue);
			}
		});
		
		final FormData data = new FormData();
		// The composite attaches 6 pixels below the given control and spans the full width of its
		// parent.
		data.top = new FormAttachment(top,6);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		
		compositeDataSource.setLayoutData(data);
		
		// The same layout data object is kept so the show method can restore this position after a
		// hide.
		if(forMappingOne){
		    visibleFormData1 = data;
		}else{
			visibleFormData2 = data;
		}
			
		return compositeDataSource;
	}
	
	private void hideInboundDataSourceComposite2(){

		//Create the necessary layout objects
		FormData data;
			
		// Collapsing the composite with hiddenFormData and packing its parent removes the space it
		// took.
		inboundDataComposite2.setLayoutData(hiddenFormData);
		inboundDataComposite2.getParent().pack();
		
		data = new FormData();
		// The date pattern row is re-anchored below the constant value label so it does not sit on
		// the collapsed composite.
		data.top = new FormAttachment(lblConstantValue,6);
		data.left = new FormAttachment(0,10);
		lblInboundDatePattern2.setLayoutData(data);	
	
		data = new FormData();
		data.top = new FormAttachment(lblConstantValue,6);
		data.left = new FormAttachment(0,145);
		data.right = new FormAttachment(100,-40);
		txtInboundDatePattern2.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblConstantValue,6);
		data.left = new FormAttachment(txtInboundDatePattern2,1);
		data.right = new FormAttachment(100,-10);
		data.height = 20;
		btnInboundDatePattern2.setLayoutData(data);	

		singleCondComposite.layout(true);
		
	}

	private void showInboundDataSourceComposite(boolean forMappingOne){
		
		// Restores the saved layout data and packs centerComposite; the calls in this class all
		// pass false, which also moves the date pattern row back below the second data source.
		if(forMappingOne){
			inboundDataComposite1.setLayoutData(visibleFormData1);
			centerComposite.pack();
		}else{
			inboundDataComposite2.setLayoutData(visibleFormData2);
			centerComposite.pack();

			//Create the necessary layout objects
			FormData data;
			
			data = new FormData();
			data.top = new FormAttachment(inboundDataComposite2,6);
			data.left = new FormAttachment(0,10);
			lblInboundDatePattern2.setLayoutData(data);	
		
			data = new FormData();
			data.top = new FormAttachment(inboundDataComposite2,6);
			data.left = new FormAttachment(0,145);
			data.right = new FormAttachment(100,-40);
			txtInboundDatePattern2.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(inboundDataComposite2,6);
			data.left = new FormAttachment(txtInboundDatePattern2,1);
			data.right = new FormAttachment(100,-10);
			data.height = 20;
			btnInboundDatePattern2.setLayoutData(data);	

			singleCondComposite.layout(true);

		}
	}
	
	/**
	 * Enable the inbound date pattern widgets unless the mapped source already supplies a date,
	 * in which case its pattern is shown instead.
	 */
	private void enableDisableInboundPattern2(Option<MappingData> newValue){
		// Does nothing when any of the three pattern widgets is null or disposed.
		if (lblInboundDatePattern2 != null && !lblInboundDatePattern2.isDisposed() && txtInboundDatePattern2 != null
				&& !txtInboundDatePattern2.isDisposed() && btnInboundDatePattern2 != null
				&& !btnInboundDatePattern2.isDisposed()){
			boolean inboundDate = false;
			String inboundPattern = "";
			// Looks at each value the option holds; an inbound DATE field supplies its own
			// pattern, so the row is disabled and shows that pattern, or an empty one when the
			// field has none.
			for(MappingData mapping : newValue) {
				if (mapping instanceof InboundMappingData){
					TemplateItem source = ((InboundMappingData)mapping).getTarget();
					Field inboundField = source != null && source instanceof Field ? (Field)source : null;
					if (inboundField != null && "DATE".equalsIgnoreCase(inboundField.getFieldType())){
						inboundDate = true;
						inboundPattern = inboundField.getPattern() != null ? inboundField.getPattern() : "";
					}
				}else if (mapping instanceof SystemMappingData){
					// A system source named TODAY, YESTERDAY or TOMORROW also counts as a date,
					// case-insensitively, and leaves the pattern box empty; any other system name
					// resets the flag to false.
					String sourceName = ((SystemMappingData)mapping).getSourceName();
					inboundDate = sourceName != null && ("TODAY".equalsIgnoreCase(sourceName)
							|| "YESTERDAY".equalsIgnoreCase(sourceName) || "TOMORROW".equalsIgnoreCase(sourceName));
				}else if (mapping instanceof OutboundMappingData){
					((OutboundMappingData)mapping).getSourceItem();
					((OutboundMappingData)mapping).getSourceName();
				}
			}
			if (inboundDate){
				lblInboundDatePattern2.setEnabled(false);
				txtInboundDatePattern2.setEnabled(false);
				btnInboundDatePattern2.setEnabled(false);
				txtInboundDatePattern2.setText(inboundPattern);
			}else{
				lblInboundDatePattern2.setEnabled(true);
				txtInboundDatePattern2.setEnabled(true);
				btnInboundDatePattern2.setEnabled(true);
				loadInboundDatePattern2Selection();
			}
		}
	}
	
	private void saveMapping(Option<MappingData> newValue, boolean forMappingOne) {
		// The old mapping for this side is cleared and the navigation icon set to the question
		// mark first, so an empty option leaves the side unmapped and flagged.
		Log.debug(getClass(), "Received mapping: " + newValue.toString());

		removeMapping(forMappingOne);
		selectedTreeItem.setImage(ImageManager.imgQuestion24x16);

		
		// Each mapping writes itself into the condition and the list, and the icon switches to the
		// condition icon; an inbound Field target also updates the second date pattern widgets,
		// whichever side was mapped.
		for(MappingData mapping : newValue) {
			mapping.map(cond,conditionalFields, forMappingOne);
			selectedTreeItem.setImage(ImageManager.imgConditionIF24x16);
			
			for(InboundMappingData inbound : GeneralUtil.safeCast(mapping, InboundMappingData.class)) {
			
				for(Field inField : GeneralUtil.safeCast(inbound.getTarget(), Field.class)) {
					setInboundPattern2Properties(inField);
				}
			}
		}
    }
	

    public void removeMapping(boolean forMappingOne) {
    	// Clears the list's hasMapping flag and the mapping fields of one side; side one also
    	// clears its variable collection action and index.
    	conditionalFields.hasMapping = false;
		if(forMappingOne){
	    	cond.setParentString(null);
			cond.setMapName(null);
			cond.setRecordType(null);
			cond.setMappedFromXMLAttribute(false);
	    	cond.setMapRepetitionIndex(null);
			cond.setVariableCollectionAction1(null);
			cond.setVariableCollectionIndex1(null);
		}else{
			cond.setParentString2(null);
			cond.setMapName2(null);
			cond.setRecordType2(null);
			cond.setMappedFromXMLAttribute2(false);
	    	cond.setMapRepetitionIndex2(null);
		}
    }
	
    /**
     * Acts only when the second field type is DATE. A non-DATE source enables the pattern row
     * unless the second operand is the system value TODAY, TOMORROW or YESTERDAY; a DATE source
     * with a pattern copies it into the box and the condition.
     */
    protected void setInboundPattern2Properties(com.norsalor.bridgegate.Field inboundField){
		String fieldType = cmbFieldType2.getText();
		//Get the field type key.
		fieldType = FieldType.getFieldTypeFromLocalizedType(fieldType);
		if (fieldType.equals("DATE")){
			lblInboundDatePattern2.setEnabled(false);
			txtInboundDatePattern2.setEnabled(false);
			btnInboundDatePattern2.setEnabled(false);
			if (!"DATE".equals(inboundField.getFieldType())){
				lblInboundDatePattern2.setEnabled(true);
				txtInboundDatePattern2.setEnabled(true);
				btnInboundDatePattern2.setEnabled(true);
				if ("SYSTEM_DATA".equals(cond.getRecordType2())){
					if ("TODAY".equals(cond.getMapName2())){
						lblInboundDatePattern2.setEnabled(false);
						txtInboundDatePattern2.setEnabled(false);
						btnInboundDatePattern2.setEnabled(false);
					}else if ("TOMORROW".equals(cond.getMapName2())){
						lblInboundDatePattern2.setEnabled(false);
						txtInboundDatePattern2.setEnabled(false);
						btnInboundDatePattern2.setEnabled(false);
					}else if ("YESTERDAY".equals(cond.getMapName2())){
						lblInboundDatePattern2.setEnabled(false);
						txtInboundDatePattern2.setEnabled(false);
						btnInboundDatePattern2.setEnabled(false);
					}
				}
			}else if ("DATE".equals(inboundField.getFieldType()) && inboundField.getPattern() != null){
				txtInboundDatePattern2.setText(inboundField.getPattern());
				cond.setInboundDatePattern2(inboundField.getPattern());
			}else{
				txtInboundDatePattern2.setText("");
				cond.setInboundDatePattern2(cond.getInboundDatePattern() != null ? cond.getInboundDatePattern() : "");
			}
		}
    	
    }


}
