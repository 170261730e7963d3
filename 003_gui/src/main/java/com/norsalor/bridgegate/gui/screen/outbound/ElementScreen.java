package com.norsalor.bridgegate.gui.screen.outbound;

import com.google.common.cache.LoadingCache;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.OutboundTemplateMaintenance;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.fieldtypes.Constant;
import com.norsalor.bridgegate.fieldtypes.FieldType;
import com.norsalor.bridgegate.gui.comp.CustomCombo1;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingDataGenerator;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.gui.widgets.LocalizedCombo;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.TableEditor;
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class ElementScreen extends OutboundFieldScreenBase {

	Shell shell = (Shell) Session.getAttribute("SHELL");
	OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
	
	private final SashForm parent;
	Object object;
	Loop loop;
	ArrayList inboundRecordModelForLoopRecord;
	ArrayList inboundRecordModelForElement;

	
	Label lblElementName, lblLoopSourceName, lblDefaultValue,  lblVariableCollectionActions,
	      lblVariableCollectionIndex , lblDefVal, lblConvertCase, lblPattern, lblConstantValue, lblPadDir, lblSourceType,
	      lblFillChar, lblLength, lblConstantRepeat, lblOnError ,lblPrecision, lblPrecisionOut, lblDataSource,
	      lblDataSourceSeparator,lblFormateOptions,lblFormatOptionsSeparator, lblLoopRecord ;
	Text txtDefaultValue, txtDefVal, txtElementName, txtPattern, txtLength, txtConstantRepeat, txtPrecision, txtPrecisionOut, txtAddToWorkflow;
	Button btnReportTruncation, btnAddToWorkflowApplyPropsFirst, btnPattern, btnConstantValue, btnQuoteData
	     , btnTrimData, btnURLEncodeData, btnRequired, btnUseRoundingForFloats, btnEscapeXML, btnAddToWorkflow,
	     btnAdvancedProperties,btnCDataElem,btnIgnoreGlobalSub,btnSuppress,btnSuppressEmptyRecords;
	Combo cmbVariableCollectionAction, cmbVariableCollectionIndex, cmbConvertCase, cmbPadDir, cmbFillChar,
	      cmbOnError, cmbSourceType  ;
	CustomCombo1 cmbConstantValue;
	Combo cmbVariableCollection, cmbLoopSourceName;
	ViewForm loopTypeViewForm;
  ViewForm fieldTypeViewForm;
  ViewForm elementTopViewForm;
  ViewForm elementBottomViewForm;
	Composite centerComposite, fieldTypeComposite, variableCollectionComposite;
	LocalizedCombo cmbLoopRecord;

	protected LoadingCache<String, Composite> mappingCache;
	private Option<MappingData> mapping = None.of();
	
	Table ruleTable;
	String rules[] = {
			LocalizedText.getLocalizedString("RUL_MAX_LOOP_ERR"),
			LocalizedText.getLocalizedString("RUL_REQ_REC_FLD_MISSING"),
			LocalizedText.getLocalizedString("RUL_MIN_MAX_FLD_LENGTH_ERR"),
			LocalizedText.getLocalizedString("RUL_FLD_RANGE_MIN_MAX_LENGTH_ERR"),
			LocalizedText.getLocalizedString("RUL_DATE_RANGE_MIN_MAX_ERR"),
			LocalizedText.getLocalizedString("RUL_REG_EXPR_ERR"),
			LocalizedText.getLocalizedString("RUL_FLD_TYPE_MISMATCH_ERR"),
			LocalizedText.getLocalizedString("RUL_SIT_FLD_RULE_ERR_COND_LIST"),
			LocalizedText.getLocalizedString("RUL_SIT_FLD_RULE_ERR_EXCLUSION"),
			LocalizedText.getLocalizedString("RUL_SIT_FLS_RULE_ERR_COND"),
			LocalizedText.getLocalizedString("RUL_SIT_FLD_RULE_ERR_PAIRING")
			};
	
	public ElementScreen(final Tree tree, final TreeItem treeItem, final SashForm centerComposite) {
		
		System.out.println("<ElementScreen> loading...");
		
		this.parent = centerComposite;

		selectedTreeItem = DataProvider.getSelectedTreeItem();
		
		ViewForm container = new ViewForm(centerComposite, SWT.NONE);
		
		TabFolder tf = new TabFolder(container, SWT.TOP);

		// Selection must be resolved first: loop and field decide which widgets and tabs are built
		// below.
		this.initElementProperties();
		
		this.showElementProperties(tf);
		
		// The rules tab exists only for real loops; a leaf converted to a field has loop set to
		// null.
		if(this.loop != null) {
			this.showRulesProcessing(tf);
		}
		
		container.setContent(tf);

		String key = "/bridgegate/client/4.0/outbound/ElementScreen";
		Utils.createHelpScreen(centerComposite, "/Workbench/screens/outbound/element-out.html", key, true);
		
		// Help pane width comes from the stored position under this key, defaulting to "40"; the
		// content gets the rest, e.g. 40 gives weights {60, 40}.
		int b = Utils.getHelpScreenPosition(key, "40");
		centerComposite.setWeights(new int[] {100-b, b});
		
		Utils.changeStyles(centerComposite);

	}
	
	private void initElementProperties() {
		
		object = DataProvider.getSelectedItem();
		
		if (this.object == null) {
			return;
		}
		
		if (this.object instanceof Field) {
			field = (Field) object;
		} else {
			loop = (Loop) object;
			field = loop.getField();
			// A loop without a field gets an empty CONSTANT field so the field-type widgets always
			// have something to bind to; the icon marks whether the loop has a type.
			if (field == null) {
				field = new Field();
				field.setFieldType("CONSTANT");
				field.setValue("");
				
				if (loop.getType() != null && loop.getType().length()>0) {
					this.selectedTreeItem.setImage(ImageManager.imgElementLoop24x16);
				} else {
					this.selectedTreeItem.setImage(ImageManager.imgElement24x16);
				}
				
				loop.setField(field);
			}
			field.isXML = true;
			// An element field inherits the loop's parent path only when it has none of its own.
			if (field.getParent()==null || field.getParent().isEmpty()) {
				field.setParent(loop.getParentString());
			}
			// if I'm a leaf, convert me to a field
			if (this.selectedTreeItem.getItemCount() == 0 && 
					this.selectedTreeItem.getParentItem() != null && loop.getFieldList().isEmpty() && !loop.hasChildLoops()
					&& loop.getXMLAttributeList().isEmpty()) {
				// A childless, attribute-less loop under a parent is shown and edited as a plain
				// field: the tree item's data becomes the field and loop is cleared, so the Filter
				// Options tab is not built for it.
				this.object = OutboundController.toXmlField((Loop) this.object, null);
				field.setElementName(loop.getElementName());
				this.selectedTreeItem.setData(field);
				loop = null;
			}
		}
	}


	private void showElementProperties(TabFolder tf) {
		

		TabItem tabItem = new TabItem(tf, SWT.NONE);
		tabItem.setText(LocalizedText.getLocalizedString("LBL_ELEM_PROPERTIES"));
		tabItem.setImage(ImageManager.imgViewerIcon16);
		
		if (loop != null) {
			mapping = MappingDataGenerator.getMappingData(loop);
		}
		else {
			mapping = None.of();
		}
		
		ScrolledComposite centerSrolledComposite = new ScrolledComposite(tf, SWT.V_SCROLL|SWT.H_SCROLL|SWT.BORDER);
		
		centerComposite = new Composite(centerSrolledComposite, SWT.NONE);
		centerComposite.setLayout(new FormLayout());
		
		centerSrolledComposite.setContent(centerComposite);	
		centerSrolledComposite.setExpandHorizontal(true);
		centerSrolledComposite.setExpandVertical(true);
		centerSrolledComposite.setMinWidth(395);
		// Tall fixed minimum height so every property widget can be scrolled into view.
		centerSrolledComposite.setMinHeight(1500);
		centerSrolledComposite.getVerticalBar().setPageIncrement(200);
		
		/*
		 * This is where the widgets get added to the screen
		 */
		this.loadElementProperties();
		
		if (loop != null) {
			this.selectedTreeItem.setText(loop.toString());
		} else {
			this.selectedTreeItem.setText(field.toString());
		}
		resetIconImage();		
		
		tabItem.setControl(centerSrolledComposite);
		centerComposite.layout(true);

		Utils.changeStyles(centerComposite);

	}


	
	private void loadElementProperties() {
		
		lblElementName = new Label (centerComposite, SWT.NONE);
		lblElementName.setText(LocalizedText.getLocalizedString("LBL_ELEM_NAME"));
		
		txtElementName = new Text(centerComposite, SWT.BORDER);
		txtElementName.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e)
			{
				saveElementNameSelection();
			}
		});
		
		FormData formData = new FormData();
		formData.top = new FormAttachment(0,10);
		formData.left = new FormAttachment(0,10);
		lblElementName.setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(0,10);
		formData.left = new FormAttachment(0,145);
		formData.right = new FormAttachment(100,-10);
		txtElementName.setLayoutData(formData);

		elementTopViewForm = new ViewForm(centerComposite, SWT.NONE);
		loadLoopTypeWidgets(elementTopViewForm);
  	formData = new FormData();
    formData.top = new FormAttachment(lblElementName, 8);
    formData.left = new FormAttachment(0,0);
    formData.right = new FormAttachment(100,0);
    elementTopViewForm.setLayoutData(formData);

    elementBottomViewForm = new ViewForm(centerComposite, SWT.NONE);
    loadFieldTypeWidgets(elementBottomViewForm);
    formData = new FormData();
    formData.top = new FormAttachment(elementTopViewForm, 6);
    formData.left = new FormAttachment(0,0);
    formData.right = new FormAttachment(100,0);
    formData.bottom = new FormAttachment(100,0);
    elementBottomViewForm.setLayoutData(formData);

    // Runs last, after both view forms exist, because saving the name on focus loss can touch
    // widgets built above.
    loadElementNameSelection();
 	
	}

	
	private void loadFieldTypeWidgets(ViewForm viewForm)
	{
		Composite fieldTypeComposite = new Composite(viewForm, SWT.NONE);
		fieldTypeComposite.setLayout(new FormLayout());

		Label lblFieldType = new Label (fieldTypeComposite, SWT.NONE);
		lblFieldType.setText(LocalizedText.getLocalizedString("LBL_FLD_TYPE"));
		
		cmbFieldType = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
		cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());
		// A field with no type is shown as ALPHA.
		String fieldType = field.getFieldType()!=null?field.getFieldType():"ALPHA";
		cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
		cmbFieldType.addListener(SWT.Selection, new Listener() {
			
			public void handleEvent(Event e) {
				try {
					// Switching to CONSTANT sets the length from the constant text times its
					// repeat count, e.g. a 3-character constant repeated 4 times gives "12"; the
					// localized NONE entry counts as empty, giving 0. Any other type clears the
					// value and length.
					if ("CONSTANT".equals(FieldType.getFieldTypeFromLocalizedType(cmbFieldType.getText()))) {
						String tempValue = field.getValue();
						if (tempValue != null) {
							if (tempValue.equals(LocalizedText.getLocalizedString("NONE"))) {
								tempValue = "";
							} else {
								tempValue = Constant.getConstantTypeFromLocalizedType(tempValue);
							}
							field.setLength(tempValue.length() * field.getRepeat() + "");
						} else {
							field.setLength("0");
						}
					} else {
						field.setLength("0");
						field.setValue(null);
						// The constant combo may not exist yet or may already be disposed when the
						// type changes.
						if (cmbConstantValue != null && !cmbConstantValue.isDisposed()) {
							cmbConstantValue.setText("");
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
				// The model is updated before the save and the XML-record conversion, which read
				// the new type and length.
				saveFieldTypeSelection();
				convertToXmlRecord();

				if (shell!=null && !shell.isDisposed()) {
					try {
						shell.layout(true);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

			}
		});

		fieldTypeViewForm = new ViewForm(fieldTypeComposite, SWT.NONE);

  	FormData formData = new FormData();
		formData.top = new FormAttachment(0,10);
		formData.left = new FormAttachment(0,10);
		lblFieldType.setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(0,10);
		formData.left = new FormAttachment(0,145);
		formData.right = new FormAttachment(100,-10);
		cmbFieldType.setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(lblFieldType, 8);
		formData.left = new FormAttachment(0,0);
		formData.right = new FormAttachment(100,0);
		formData.bottom = new FormAttachment(100,0);
		fieldTypeViewForm.setLayoutData(formData);

		// Load then save straight away so the field holds whatever the widgets resolved, such as
		// ALPHA when no type was set.
		loadFieldTypeSelection();
		saveFieldTypeSelection();
		viewForm.setContent(fieldTypeComposite);

		Utils.changeStyles(fieldTypeComposite);
	}


	private void loadLoopTypeWidgets(ViewForm viewForm)
	{
		Composite loopTypeComposite = new Composite(viewForm, SWT.NONE);
		loopTypeComposite.setLayout(new FormLayout());

		lblLoopRecord = new Label (loopTypeComposite, SWT.NONE);
		lblLoopRecord.setText(LocalizedText.getLocalizedString("LBL_LOOP_REC_OPTIONAL"));
		// Only a loop can take a loop record; for a field the label is greyed out.
		lblLoopRecord.setEnabled(object instanceof Loop);

		getType();
		cmbLoopRecord = new LocalizedCombo(loopTypeComposite, SWT.READ_ONLY | SWT.BORDER);

		loopTypeViewForm = new ViewForm(loopTypeComposite, SWT.NONE);
    // The tag and the mapping cache must be set on the view form before the combo is filled, since
    // filling it can place mapping content into this form.
    loopTypeViewForm.setData("LOOPOVERCNSTNT");
    mappingCache = buildMappingCache(loopTypeViewForm);
    populateInboundRecordTypeCombo();

  	FormData formData = new FormData();
		formData.top = new FormAttachment(0,10);
		formData.left = new FormAttachment(0,10);
		lblLoopRecord.setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(0,10);
		formData.left = new FormAttachment(0,145);
		formData.right = new FormAttachment(100,-10);
		cmbLoopRecord.setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(lblLoopRecord, 8);
		formData.left = new FormAttachment(0,0);
		formData.right = new FormAttachment(100,0);
		formData.bottom = new FormAttachment(100,0);
		loopTypeViewForm.setLayoutData(formData);

		// Same load-then-save order as the field-type widgets, so the loop's stored record matches
		// the combo.
		loadLoopRecordSelection();
		saveLoopRecordSelection();
		viewForm.setContent(loopTypeComposite);

		Utils.changeStyles(loopTypeComposite);
	}

	
	private void showRulesProcessing(TabFolder tf) {
		
		TabItem tabItem = new TabItem(tf, SWT.NONE);
		
		tabItem.setText(LocalizedText.getLocalizedString("FILTER_OPTS"));
		
		tabItem.setImage(ImageManager.imgViewerIcon16);
		
		// The loop is read again from the current selection; a selected Field here would fail the
		// cast.
		this.loop = (Loop) DataProvider.getSelectedItem();
		
		if (loop == null) {
			return;
		}
		
		ScrolledComposite centerSrolledComposite = new ScrolledComposite(tf, SWT.V_SCROLL|SWT.H_SCROLL|SWT.BORDER);
		
		Composite centerComposite = new Composite(centerSrolledComposite, SWT.NONE);
		centerComposite.setLayout(new FormLayout());
		
		centerSrolledComposite.setContent(centerComposite);	
		centerSrolledComposite.setExpandHorizontal(true);
		centerSrolledComposite.setExpandVertical(true);
		centerSrolledComposite.setMinWidth(395);
		centerSrolledComposite.setMinHeight(220);
		centerSrolledComposite.getVerticalBar().setPageIncrement(200);
		
		final Button btnAllRecords = new Button(centerComposite, SWT.CHECK);
		btnAllRecords.setText(LocalizedText.getLocalizedString("BTN_INC_ALL_RECORDS_REGARDLESS_OF_ERRORS_DEFAULT"));
		
		final Button btnNoErrors = new Button(centerComposite, SWT.CHECK);
		btnNoErrors.setText(LocalizedText.getLocalizedString("BTN_INC_RECORDS_THAT_DONT_HAVE_ERRORS"));
		
		final Button btnSpecifyErrors = new Button(centerComposite, SWT.CHECK);
		btnSpecifyErrors.setText(LocalizedText.getLocalizedString("BTN_INC_RECORDS_THAT_HAVE_FOLLOWING_ERRORS"));
		
		btnAllRecords.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				// "All records" means no filter: the other modes and every rule check are cleared
				// and the loop gets an empty error list.
				btnAllRecords.setSelection(true);
				btnNoErrors.setSelection(false);
				btnSpecifyErrors.setSelection(false);
				ruleTable.setEnabled(false);
				loop.setErrorTypeList(new ArrayList<String>()); 
				for(int x=0; x<ruleTable.getItemCount(); x++) {
					TableItem item = ruleTable.getItem(x);
					Button chk = (Button)item.getData();
					chk.setSelection(false);
				}
			}
		});			
		
		btnNoErrors.addListener(SWT.Selection, new Listener() {
			
			public void handleEvent(Event event) {
				
				btnAllRecords.setSelection(false);
				//to add NONE to errorTypeList if btnNoErrors is selected
				if(btnNoErrors.getSelection()==true){
					ArrayList errArray = loop.getErrorTypeList(); 
					if(errArray == null){
						errArray = new ArrayList<String>();
					}
					if(!errArray.contains("NONE")) {
						errArray.add(0,"NONE");
					}
				}else {
					ArrayList errArray = loop.getErrorTypeList(); 
					if(errArray == null){
						errArray = new ArrayList<String>();
					}
					errArray.remove("NONE");
					loop.setErrorTypeList(errArray); 
				}

				// At least one mode stays checked; clearing both specific modes falls back to "All
				// records".
				if(btnNoErrors.getSelection()==false && btnSpecifyErrors.getSelection()==false){
					btnAllRecords.setSelection(true);
				}
				
			}
			
		});

		btnSpecifyErrors.addListener(SWT.Selection, new Listener() {
			
			public void handleEvent(Event event) {
				btnAllRecords.setSelection(false);
				if(btnSpecifyErrors.getSelection()==true){
					ruleTable.setEnabled(true);
				}else{
					ruleTable.setEnabled(false);
				}
				// Unchecking the rule list drops every rule type, keeping only "NONE" when that
				// mode is still on.
				if(btnSpecifyErrors.getSelection()==false) {
					
					ArrayList errArray = new ArrayList(); 
					//to add NONE to errorTypeList if btnNoErrors is selected					
					if(btnNoErrors.getSelection()==true){
						errArray.add("NONE");
					}

					loop.setErrorTypeList(errArray); 
					
					for(int x=0; x<ruleTable.getItemCount(); x++) {
						TableItem item = ruleTable.getItem(x);
						Button chk = (Button)item.getData();
						chk.setSelection(false);
					}
					
				}
				
				if(btnNoErrors.getSelection()==false && btnSpecifyErrors.getSelection()==false){
					btnAllRecords.setSelection(true);
				}
				
			}
			
		});	

		ruleTable = new Table(centerComposite, SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		ruleTable.setLinesVisible(true);
		ruleTable.setHeaderVisible(true);
						
		TableColumn col = new TableColumn(ruleTable, SWT.NONE);
		col.setText(LocalizedText.getLocalizedString("COL_SELECT"));
		col.setWidth(50);
							
		col = new TableColumn(ruleTable, SWT.NONE);
		col.setText(LocalizedText.getLocalizedString("COL_ERR_TYPE"));
		col.setWidth(240);

		ruleTable.setEnabled(false);

		FormData formData = new FormData();
		formData.top = new FormAttachment(0,10);
		formData.left = new FormAttachment(0,10);
		formData.right = new FormAttachment(100,-10);
		btnAllRecords.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(btnAllRecords, 20);
		formData.left = new FormAttachment(0,10);
		formData.right = new FormAttachment(100,-10);
		btnNoErrors.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(btnNoErrors, 6);
		formData.left = new FormAttachment(0,10);
		formData.right = new FormAttachment(100,-10);
		btnSpecifyErrors.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(btnSpecifyErrors, 10);
		formData.left = new FormAttachment(0,10);
		formData.right = new FormAttachment(100,-10);
		formData.height = 100;
		ruleTable.setLayoutData(formData);
					
		// One row per rule message, with a centered checkbox editor in column 0 and the text in
		// column 1.
		for(int x=0; x<rules.length; x++) {
			TableItem item = new TableItem(ruleTable, SWT.NONE);
			TableEditor editor = new TableEditor(ruleTable);
			Button chk = new Button(ruleTable, SWT.CHECK);
			chk.setBackground(Session.getWhite());
			chk.pack();
			
			// Each toggle rebuilds the whole list from the table: "NONE" first if selected, then
			// the save form of every checked rule's text. The list is stored on the loop before
			// being filled and relies on shared reference.
			chk.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					
					ArrayList errArray = new ArrayList();
					//to add NONE to errorTypeList if btnNoErrors is selected
					
					if(btnNoErrors.getSelection()==true){
						errArray.add("NONE");
					}
					loop.setErrorTypeList(errArray); 
					for(int x=0; x<ruleTable.getItemCount(); x++) {
						TableItem item = ruleTable.getItem(x);
						Button chk = (Button)item.getData();
						if(chk.getSelection()==true) {
							String type = item.getText(1);
							type = getProperTypeForSave(type);
							errArray.add(type);
						}					
					}
					
				}				
				
			});		
			
			// The row's data holds its check button; the handlers above read every row's state
			// through it.
			item.setData(chk);
			editor.minimumWidth = chk.getSize().x;
			editor.horizontalAlignment = SWT.CENTER;
			editor.setEditor(chk, item, 0);
			
			item.setText(1, rules[x]); 
									
		}
		
		// Restoring state: "NONE" ticks the no-errors mode, any other entry ticks the rule mode
		// and its row; an empty or missing list means all records.
		ArrayList errArray = this.loop.getErrorTypeList(); 
		
		if(errArray != null && errArray.size() > 0){
		
		String type;
			for(int x=0; x<errArray.size(); x++) {
				type = (String)errArray.get(x);
				if(type.equals("NONE")){
					btnNoErrors.setSelection(true);
				}else{
					this.ruleTable.setEnabled(true);
					btnSpecifyErrors.setSelection(true);
					setProperTypeForLoad(type);
				}
			}	
			
		}else{
			btnAllRecords.setSelection(true);
		}
		
		tabItem.setControl(centerSrolledComposite);
		
		centerComposite.layout(true);
		
		Utils.changeStyles(centerComposite);
	}
	
}
