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
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.DataSourceComposite;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.MessageBox;
import com.norsalor.bridgegate.gui.comp.DatePatternBuilderDialog;
import com.norsalor.bridgegate.gui.comp.NumberPatternBuilderDialog;
import org.eclipse.swt.widgets.Control;
import com.norsalor.bridgegate.gui.comp.ConstantValueDialog;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.VariableCollection;
import com.norsalor.bridgegate.gui.comp.AdvancedPropertiesDialog;
import com.norsalor.bridgegate.gui.screen.template.DataDepotScreen;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.datatypes.DataType;
import com.norsalor.bridgegate.datatypes.IDataType;
import java.util.Map;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.collect.Lists;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.function.Functions;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.inbound.InboundMappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.outbound.OutboundMappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.system.SystemMappingData;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;
import java.util.Arrays;
import java.util.List;
import javax.annotation.Nonnull;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.norsalor.bridgegate.function.Function;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.SourceMappingComposite;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.inbound.InboundDataTree;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.inbound.InboundMappingDataGenerator;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.system.SessionMappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.system.SystemConstantMappingData;
import com.norsalor.bridgegate.gui.widgets.BridgeGateComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public class ElementScreen extends OutboundFieldScreenBase {

	/**
	 * Read once from the session when the screen is created. It parents every error MessageBox
	 * here and is relaid out after field-type and loop-record changes; the field-type listener
	 * checks it for null or disposal before using it.
	 */
	Shell shell = (Shell) Session.getAttribute("SHELL");
	/**
	 * Outbound template being edited, taken from the session. saveLoopRecordSelection registers a
	 * root-level loop on it as the header or trailer loop.
	 */
	OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
	
	/**
	 * The SashForm passed to the constructor. InboundRecordComposite reaches the shell through it
	 * to relayout after building its tree.
	 */
	private final SashForm parent;
	// selectedTreeItem will be of class Loop or Field
	Object object;
	/**
	 * Set only while the selection is a Loop that initElementProperties kept as a loop. A leaf
	 * loop reduced to a field sets it back to null. The rules tab, the loop-record handlers and
	 * RecordOptionsComposite all dereference it.
	 */
	Loop loop;
	ArrayList inboundRecordModelForLoopRecord;
	ArrayList inboundRecordModelForElement;

	
	// Labels
	/*
	 * INTEGER VARS
	 */
	Label lblElementName, lblLoopSourceName, lblDefaultValue,  lblVariableCollectionActions,
	      lblVariableCollectionIndex , lblDefVal, lblConvertCase, lblPattern, lblConstantValue, lblPadDir, lblSourceType,
	      lblFillChar, lblLength, lblConstantRepeat, lblOnError ,lblPrecision, lblPrecisionOut, lblDataSource,
	      lblDataSourceSeparator,lblFormateOptions,lblFormatOptionsSeparator, lblLoopRecord ;
	// Input controls
	/*
	 * OTHER VARS
	 */
	Text txtDefaultValue, txtDefVal, txtElementName, txtPattern, txtLength, txtConstantRepeat, txtPrecision, txtPrecisionOut, txtAddToWorkflow;
	/**
	 * btnUseRoundingForFloats is rebuilt with the shared check boxes and is also handed to
	 * NumberPatternBuilderDialog together with txtPattern and txtPrecision.
	 */
	Button btnReportTruncation, btnAddToWorkflowApplyPropsFirst, btnPattern, btnConstantValue, btnQuoteData
	     , btnTrimData, btnURLEncodeData, btnRequired, btnUseRoundingForFloats, btnEscapeXML, btnAddToWorkflow,
	     btnAdvancedProperties,btnCDataElem,btnIgnoreGlobalSub,btnSuppress,btnSuppressEmptyRecords;
	//Source Type
	Combo cmbVariableCollectionAction, cmbVariableCollectionIndex, cmbConvertCase, cmbPadDir, cmbFillChar,
	      cmbOnError, cmbSourceType  ;
	/**
	 * Exists only while the CONSTANT composite is shown. The field-type listener tests it for
	 * disposal before clearing its text.
	 */
	CustomCombo1 cmbConstantValue;
	Combo cmbVariableCollection, cmbLoopSourceName;
	// Loop Composite
	ViewForm loopTypeViewForm;
  // GUI Components:
  // Field type area
  ViewForm fieldTypeViewForm;
  /**
   * Upper area of the properties tab, holding the loop-record combo and the cached source
   * composite for the current choice.
   */
  ViewForm elementTopViewForm;
  /**
   * Lower area, holding the field-type combo and the per-type composite that is replaced on each
   * type change.
   */
  ViewForm elementBottomViewForm;
	/**
	 * centerComposite is the scrolled content of the properties tab, not the constructor's
	 * SashForm parameter of the same name. fieldTypeComposite is reassigned by each
	 * create...Composite method. variableCollectionComposite hosts the variable collection
	 * widgets, which show or hide them by changing its FormData height.
	 */
	Composite centerComposite, fieldTypeComposite, variableCollectionComposite;
	/**
	 * Loop-record choice. Its raw item keys come from loopRecordOptions, and its text drives both
	 * the cache lookup in saveLoopRecordSelection and the Loop/Field switch in convertToXmlRecord.
	 */
	LocalizedCombo cmbLoopRecord;

	/**
	 * Composites keyed by loop-record combo text. The loader in buildMappingCache builds each one
	 * on first request and it is reused afterwards, so returning to a choice shows the same
	 * widgets with the state they were left in.
	 */
	protected LoadingCache<String, Composite> mappingCache;
	/**
	 * Mapping of the selected loop, set in showElementProperties before the loop-record widgets
	 * are built. The cache loader reads it when it first builds the INBOUND_DATA or
	 * RECORD_LOOP_CONTROL composite. It is None for fields.
	 */
	private Option<MappingData> mapping = None.of();
	
	Table ruleTable;
	/**
	 * Row texts of the filter-options table. Their order fixes the row index that
	 * setProperTypeForLoad ticks for each code, and getProperTypeForSave maps the same localized
	 * texts back to stored codes, so all three must change together.
	 */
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
	
	/**
	 * The order of calls matters. The selection tree item is stored first because
	 * initElementProperties changes its image and data, and initElementProperties must settle
	 * field and loop before showElementProperties reads them. The filter-options tab is added only
	 * when the selection stayed a loop.
	 */
	public ElementScreen(final Tree tree, final TreeItem treeItem, final SashForm centerComposite) {
		
		System.out.println("<ElementScreen> loading...");
		
		this.parent = centerComposite;

		// selectedTreeItem is shared with the base screen, and every handler here updates its
		// text, icon or data.
		selectedTreeItem = DataProvider.getSelectedTreeItem();
		
		ViewForm container = new ViewForm(centerComposite, SWT.NONE);
		
		TabFolder tf = new TabFolder(container, SWT.TOP);

		this.initElementProperties();
		
		this.showElementProperties(tf);
		
		// loop is still set only when the selection is a Loop that was not reduced to a field, so
		// fields get no filter-options tab.
		if(this.loop != null) {
			this.showRulesProcessing(tf);
		}
		
		container.setContent(tf);

		String key = "/bridgegate/client/4.0/outbound/ElementScreen";
		// The help pane is added to the same SashForm after the editor container, so it is the
		// second child that the weights below size.
		Utils.createHelpScreen(centerComposite, "/Workbench/screens/outbound/element-out.html", key, true);
		
		// Stored split position for this screen, read under key with "40" as the default. For
		// example, b = 40 gives weights {60, 40}: 60 for the editor and 40 for the help pane.
		int b = Utils.getHelpScreenPosition(key, "40");
		centerComposite.setWeights(new int[] {100-b, b});
		
		Utils.changeStyles(centerComposite);

	}
	
	/**
	 * Resolves the selection into object, field and loop, and brings a loop into the shape the
	 * rest of the screen expects. Only model objects and the tree item change here; no widgets are
	 * built.
	 */
	private void initElementProperties() {
		
		object = DataProvider.getSelectedItem();
		
		// With nothing selected, field and loop keep whatever values they already hold.
		if (this.object == null) {
			return;
		}
		
		// A Field selection is edited directly and loop stays null, so no loop-only widgets or
		// rules tab apply.
		if (this.object instanceof Field) {
			field = (Field) object;
		} else {
			loop = (Loop) object;
			field = loop.getField();
			// A loop with no field gets a CONSTANT field with an empty value, so the field-type
			// area always has a Field to edit. The icon shows the element-loop image when the loop
			// already has a type and the plain element image otherwise.
			if (field == null) {
				field = new Field();
				field.setFieldType("CONSTANT");
				field.setValue("");
				
				if (loop.getType() != null && loop.getType().length()>0) {
					this.selectedTreeItem.setImage(ImageManager.imgElementLoop24x16);
				} else {
					this.selectedTreeItem.setImage(ImageManager.imgElement24x16);
				}
				
				// Attaching the new field to the loop means later edits of field land inside the
				// loop.
				loop.setField(field);
			}
			// Every field edited under a loop is flagged as XML, and it takes the loop's parent
			// string only when it has none of its own.
			field.isXML = true;
			if (field.getParent()==null || field.getParent().isEmpty()) {
				field.setParent(loop.getParentString());
			}
			// if I'm a leaf, convert me to a field
			if (this.selectedTreeItem.getItemCount() == 0 && 
					this.selectedTreeItem.getParentItem() != null && loop.getFieldList().isEmpty() && !loop.hasChildLoops()
					&& loop.getXMLAttributeList().isEmpty()) {
				// A loop that is not the root and has no tree children, fields, child loops or XML
				// attributes is edited as a plain field. object becomes
				// OutboundController.toXmlField's result, field takes the loop's element name and
				// becomes the tree item's data, and loop is cleared so the screen is built as for
				// a field.
				this.object = OutboundController.toXmlField((Loop) this.object, null);
				field.setElementName(loop.getElementName());
				this.selectedTreeItem.setData(field);
				loop = null;
			}
		}
	}


	/**
	 * Builds the first tab: a scrolled composite with the element name row, the loop-record area
	 * and the field-type area. It then refreshes the tree item's text and icon from the loaded
	 * values.
	 */
	private void showElementProperties(TabFolder tf) {
		

		TabItem tabItem = new TabItem(tf, SWT.NONE);
		tabItem.setText(LocalizedText.getLocalizedString("LBL_ELEM_PROPERTIES"));
		tabItem.setImage(ImageManager.imgViewerIcon16);
		
		// mapping must be set before loadElementProperties, because building the loop-record area
		// may create a cached composite that reads it.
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
		// A minimum size of 395 by 1500 pixels keeps the long form at full height, so scroll bars
		// appear instead of squeezed rows. A page step scrolls 200 pixels.
		centerSrolledComposite.setMinWidth(395);
		centerSrolledComposite.setMinHeight(1500);
		centerSrolledComposite.getVerticalBar().setPageIncrement(200);
		
		/*
		 * This is where the widgets get added to the screen
		 */
		this.loadElementProperties();
		
		// Text is refreshed after loading because loading may have stored the localized UNNAMED
		// default as the element name.
		if (loop != null) {
			this.selectedTreeItem.setText(loop.toString());
		} else {
			this.selectedTreeItem.setText(field.toString());
		}
		// The icon depends on the mapping and type just loaded, so it is reset only after all
		// widgets have saved their initial values.
		resetIconImage();		
		
		tabItem.setControl(centerSrolledComposite);
		centerComposite.layout(true);

		Utils.changeStyles(centerComposite);

	}


	
	/**
	 * Lays out the element name row, the loop-record area below it, and the field-type area below
	 * that, stretched to the bottom edge. Every row uses the same grid: a label at x = 10 and an
	 * input from x = 145 to 10 pixels from the right edge.
	 */
	private void loadElementProperties() {
		
		lblElementName = new Label (centerComposite, SWT.NONE);
		lblElementName.setText(LocalizedText.getLocalizedString("LBL_ELEM_NAME"));
		
		txtElementName = new Text(centerComposite, SWT.BORDER);
		// Leaving the name box validates and stores the name, which may rewrite the box text and
		// show error boxes.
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
		// The loop-record area is built first so that cmbLoopRecord exists before any field-type
		// change calls convertToXmlRecord, which reads it.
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

    // The name is loaded last, after both areas have been built.
    loadElementNameSelection();
 	
	}

	
	/**
	 * Builds the field-type combo and the view form that holds the per-type composite. The first
	 * composite is created by saveFieldTypeSelection at the end.
	 */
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
		// On each type change, the length and constant value are adjusted, the model type is saved
		// and its composite rebuilt, the Loop/Field form is re-checked, and the shell is relaid
		// out to fit the new widgets.
		cmbFieldType.addListener(SWT.Selection, new Listener() {
			
			public void handleEvent(Event e) {
				try {
					// Switching to CONSTANT sets the length from the constant text times its
					// repeat count, e.g. a 3-character constant repeated 4 times gives "12"; the
					// localized NONE entry counts as empty, giving 0. Leaving CONSTANT for any
					// other type clears the value and length.
					if ("CONSTANT".equals(FieldType.getFieldTypeFromLocalizedType(cmbFieldType.getText()))) {
						String tempValue = field.getValue();
						if (tempValue != null) {
							if (tempValue.equals(LocalizedText.getLocalizedString("NONE"))) {
								tempValue = "";
							} else {
								// The constant's display text is mapped back to its stored form
								// before its characters are counted.
								tempValue = Constant.getConstantTypeFromLocalizedType(tempValue);
							}
							field.setLength(tempValue.length() * field.getRepeat() + "");
						} else {
							field.setLength("0");
						}
					} else if ("CONSTANT".equals(field.getFieldType())) {
						field.setLength("0");
						field.setValue(null);
						if (cmbConstantValue != null && !cmbConstantValue.isDisposed()) {
							cmbConstantValue.setText("");
						}
					}
				} catch (Exception ex) {
					// A failure in the length adjustment is only printed, so the type is still
					// saved and the composite still rebuilt.
					ex.printStackTrace();
				}
				
				// saveFieldTypeSelection disposes the old composite and builds the one for the new
				// type. convertToXmlRecord then re-checks whether the selection should be a Loop
				// or a Field for the current loop-record choice.
				saveFieldTypeSelection();
				convertToXmlRecord();

				// The whole shell is relaid out so the rebuilt composite gets its new size. This
				// is skipped when the session shell is missing or disposed, and layout errors are
				// only printed.
				if (shell!=null && !shell.isDisposed()) {
					try {
						shell.layout(true);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

			}
		});

		// Every create...Composite method replaces this view form's content, disposing the
		// previous content first.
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

		// Load, then save. Loading sets the combo from the model. Saving writes it back, turning a
		// SELECT result into ALPHA, and builds the first per-type composite.
		loadFieldTypeSelection();
		saveFieldTypeSelection();
		viewForm.setContent(fieldTypeComposite);

		Utils.changeStyles(fieldTypeComposite);
	}


	/**
	 * Builds the loop-record row and the view form below it, whose content is the cached composite
	 * for the current choice. For a field, the combo stays disabled unless the inbound dependency
	 * is XML.
	 */
	private void loadLoopTypeWidgets(ViewForm viewForm)
	{
		Composite loopTypeComposite = new Composite(viewForm, SWT.NONE);
		loopTypeComposite.setLayout(new FormLayout());

		lblLoopRecord = new Label (loopTypeComposite, SWT.NONE);
		lblLoopRecord.setText(LocalizedText.getLocalizedString("LBL_LOOP_REC_OPTIONAL"));
		// Enabled for loops only at first; loadLoopRecordSelection sets the final state.
		lblLoopRecord.setEnabled(object instanceof Loop);

		getType();
		cmbLoopRecord = new LocalizedCombo(loopTypeComposite, SWT.READ_ONLY | SWT.BORDER);

		loopTypeViewForm = new ViewForm(loopTypeComposite, SWT.NONE);
    loopTypeViewForm.setData("LOOPOVERCNSTNT");
    // The cache is created with loopTypeViewForm as parent, so every cached composite can be set
    // as that view form's content.
    mappingCache = buildMappingCache(loopTypeViewForm);
    // Must follow cache creation, because the combo's selection listener calls
    // saveLoopRecordSelection, which looks composites up in mappingCache.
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

		// Loading selects the combo entry for the loop's type. Saving shows the matching cached
		// composite and updates the loop type, icon and tree text.
		loadLoopRecordSelection();
		saveLoopRecordSelection();
		viewForm.setContent(loopTypeComposite);

		Utils.changeStyles(loopTypeComposite);
	}

	
	/**
	 * Builds the filter-options tab for a loop: three check boxes and a rule table that together
	 * maintain the loop's error type list. An empty list means all records, the entry "NONE" means
	 * records without errors, and rule codes select records that have those errors.
	 */
	private void showRulesProcessing(TabFolder tf) {
		
		TabItem tabItem = new TabItem(tf, SWT.NONE);
		
		tabItem.setText(LocalizedText.getLocalizedString("FILTER_OPTS"));
		
		tabItem.setImage(ImageManager.imgViewerIcon16);
		
		// The selection is read again and cast to Loop; if it is null, the tab is left without
		// content.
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
		// Minimum size 395 by 220 pixels before scroll bars appear.
		centerSrolledComposite.setMinHeight(220);
		centerSrolledComposite.getVerticalBar().setPageIncrement(200);
		
		final Button btnAllRecords = new Button(centerComposite, SWT.CHECK);
		btnAllRecords.setText(LocalizedText.getLocalizedString("BTN_INC_ALL_RECORDS_REGARDLESS_OF_ERRORS_DEFAULT"));
		
		final Button btnNoErrors = new Button(centerComposite, SWT.CHECK);
		btnNoErrors.setText(LocalizedText.getLocalizedString("BTN_INC_RECORDS_THAT_DONT_HAVE_ERRORS"));
		
		final Button btnSpecifyErrors = new Button(centerComposite, SWT.CHECK);
		btnSpecifyErrors.setText(LocalizedText.getLocalizedString("BTN_INC_RECORDS_THAT_HAVE_FOLLOWING_ERRORS"));
		
		// Choosing all records always leaves that box checked. It clears the other two boxes,
		// disables the table, unticks every rule and replaces the error list with an empty one.
		btnAllRecords.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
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
		
		// Checking no-errors puts "NONE" at index 0 of the list, once only; unchecking removes it.
		// A missing list is created first, so the loop always gets a list back.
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
					loop.setErrorTypeList(errArray);
				}else {
					ArrayList errArray = loop.getErrorTypeList(); 
					if(errArray == null){
						errArray = new ArrayList<String>();
					}
					errArray.remove("NONE");
					loop.setErrorTypeList(errArray); 
				}

				// If neither filter box is left checked, all records is checked again, so one of
				// the three options always shows as active.
				if(btnNoErrors.getSelection()==false && btnSpecifyErrors.getSelection()==false){
					btnAllRecords.setSelection(true);
				}
				
			}
			
		});

		// Checking specific errors enables the table. Unchecking it rebuilds the list with only
		// "NONE" (if no-errors is still checked) and unticks every rule.
		btnSpecifyErrors.addListener(SWT.Selection, new Listener() {
			
			public void handleEvent(Event event) {
				btnAllRecords.setSelection(false);
				if(btnSpecifyErrors.getSelection()==true){
					ruleTable.setEnabled(true);
				}else{
					ruleTable.setEnabled(false);
				}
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

		// Multi-select table: column 0 holds a check box for each row and column 1 the localized
		// rule text.
		ruleTable = new Table(centerComposite, SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		ruleTable.setLinesVisible(true);
		ruleTable.setHeaderVisible(true);
						
		TableColumn col = new TableColumn(ruleTable, SWT.NONE);
		col.setText(LocalizedText.getLocalizedString("COL_SELECT"));
		col.setWidth(50);
							
		col = new TableColumn(ruleTable, SWT.NONE);
		col.setText(LocalizedText.getLocalizedString("COL_ERR_TYPE"));
		col.setWidth(240);

		// The table stays disabled until specific errors is chosen or a stored rule code is loaded
		// below.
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
					
		// One row for each entry of rules, in order. A TableEditor places the row's check box in
		// column 0, and the box is also stored as the item's data so handlers can reach it from
		// the row.
		for(int x=0; x<rules.length; x++) {
			TableItem item = new TableItem(ruleTable, SWT.NONE);
			TableEditor editor = new TableEditor(ruleTable);
			Button chk = new Button(ruleTable, SWT.CHECK);
			chk.setBackground(Session.getWhite());
			chk.pack();
			
			// Every tick rebuilds the whole list: "NONE" first if no-errors is checked, then the
			// code of each ticked row in table order. For example, no-errors checked with rows 0
			// and 2 ticked gives ["NONE", "MAX_LOOPS", "LENGTH"].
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
			
			item.setData(chk);
			// The editor is as wide as the packed check box and centers it in the cell.
			editor.minimumWidth = chk.getSize().x;
			editor.horizontalAlignment = SWT.CENTER;
			editor.setEditor(chk, item, 0);
			
			item.setText(1, rules[x]); 
									
		}
		
		// Restores the boxes from the stored list. "NONE" checks no-errors; any other code checks
		// specific errors, enables the table and ticks its row; a null or empty list checks all
		// records. For example, ["NONE", "RANGE"] checks both filter boxes and row 3.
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

	/*
	 * This method sets the button for the type in the table.
	 * It takes the value of the type, and then sets the button in the table.
	 */
	private void setProperTypeForLoad(String ty) {
		// Row indexes 0 to 10 must follow the order in which the rule table rows are built. Each
		// row keeps its check box as item data. A type that matches none of the branches leaves
		// every check box as it was.
		if (ty.equals("MAX_LOOPS")) {
			  // MAX_LOOP_ERR
			  TableItem item = ruleTable.getItem(0);
			  Button b = (Button)item.getData();
			  b.setSelection(true);
		} else if (ty.equals("REQUIRED")) {
			  // REQ_REC_FLD_MISSING
			  TableItem item = ruleTable.getItem(1);
			  Button b = (Button)item.getData();
			  b.setSelection(true);
		} else if (ty.equals("LENGTH")) {
			  // MIN_MAX_FLD_LENGTH_ERR
			  TableItem item = ruleTable.getItem(2);
			  Button b = (Button)item.getData();
			  b.setSelection(true);
		} else if (ty.equals("RANGE")) {
			  // FLD_RANGE_MIN_MAX_LENGTH_ERR
			  TableItem item = ruleTable.getItem(3);
			  Button b = (Button)item.getData();
			  b.setSelection(true);
		} else if (ty.equals("DATE_RANGE")) {
			  // RUL_DATE_RANGE_MIN_MAX_ERR
			  TableItem item = ruleTable.getItem(4);
			  Button b = (Button)item.getData();
			  b.setSelection(true);
		} else if (ty.equals("REGULAR_EXPRESSION")) {
			  // RUL_REG_EXPR_ERR
			  TableItem item = ruleTable.getItem(5);
			  Button b = (Button)item.getData();
			  b.setSelection(true);
		} else if (ty.equals("DATE_INT")) {
			  // RUL_FLD_TYPE_MISMATCH_ERR
			  TableItem item = ruleTable.getItem(6);
			  Button b = (Button)item.getData();
			  b.setSelection(true);
		} else if (ty.equals("LIST_CONDITIONAL")) {
			  // RUL_SIT_FLD_RULE_ERR_COND_LIST
			  TableItem item = ruleTable.getItem(7);
			  Button b = (Button)item.getData();
			  b.setSelection(true);
		} else if (ty.equals("EXCLUSION")) {
			  // RUL_SIT_FLD_RULE_ERR_EXCLUSION
			  TableItem item = ruleTable.getItem(8);
			  Button b = (Button)item.getData();
			  b.setSelection(true);
		} else if (ty.equals("CONDITIONAL")) {
			  // RUL_SIT_FLS_RULE_ERR_COND
			  TableItem item = ruleTable.getItem(9);
			  Button b = (Button)item.getData();
			  b.setSelection(true);
		} else if (ty.equals("PAIRING")) {
			  // RUL_SIT_FLD_RULE_ERR_PAIRING
			  TableItem item = ruleTable.getItem(10);
			  Button b = (Button)item.getData();
			  b.setSelection(true);
		}
	}
	
	/*
	 * This method returns the proper type for saving.
	 */
	private String getProperTypeForSave(String ty) {
		// Inverse of setProperTypeForLoad, going from the row's localized text to the stored code.
		// For example, the text of RUL_REG_EXPR_ERR gives "REGULAR_EXPRESSION"; text that matches
		// no rule gives an empty string.
		if (ty.equals(LocalizedText.getLocalizedString("RUL_MAX_LOOP_ERR"))) {
			return "MAX_LOOPS";
		} else if (ty.equals(LocalizedText.getLocalizedString("RUL_REQ_REC_FLD_MISSING"))) {
			return "REQUIRED";
		} else if (ty.equals(LocalizedText.getLocalizedString("RUL_MIN_MAX_FLD_LENGTH_ERR"))) {
			return "LENGTH";
		} else if (ty.equals(LocalizedText.getLocalizedString("RUL_FLD_RANGE_MIN_MAX_LENGTH_ERR"))) {
			return "RANGE";
		} else if (ty.equals(LocalizedText.getLocalizedString("RUL_DATE_RANGE_MIN_MAX_ERR"))) {
			return "DATE_RANGE";
		} else if (ty.equals(LocalizedText.getLocalizedString("RUL_REG_EXPR_ERR"))) {
			return "REGULAR_EXPRESSION";
		} else if (ty.equals(LocalizedText.getLocalizedString("RUL_FLD_TYPE_MISMATCH_ERR"))) {
			return "DATE_INT";
		} else if (ty.equals(LocalizedText.getLocalizedString("RUL_SIT_FLD_RULE_ERR_COND_LIST"))) {
			return "LIST_CONDITIONAL";
		} else if (ty.equals(LocalizedText.getLocalizedString("RUL_SIT_FLD_RULE_ERR_EXCLUSION"))) {
			return "EXCLUSION";
		} else if (ty.equals(LocalizedText.getLocalizedString("RUL_SIT_FLS_RULE_ERR_COND"))) {
			return "CONDITIONAL";
		} else if (ty.equals(LocalizedText.getLocalizedString("RUL_SIT_FLD_RULE_ERR_PAIRING"))) {
			return "PAIRING";
		} else {
			return "";
		}
	}
	
	/*
	 * This method loads the Element Name.
	 * It also creates the element name when it is not found.
	 */
	private void loadElementNameSelection() {
		String elementName;
		// For a loop, the name is kept on the loop only: the loop's field name is cleared, and a
		// missing loop name is replaced by the localized UNNAMED text and stored back. A field
		// does the same with its own name.
		if (this.object instanceof Loop) {
			Loop loop = (Loop) this.object;
			loop.getField().setElementName(null);
			elementName = loop.getElementName();
			if (elementName == null) {
				elementName = LocalizedText.getLocalizedString("UNNAMED");
				loop.setElementName(elementName);
			}
			this.txtElementName.setText(elementName);
		} else {
			elementName = this.field.getElementName();
			if (elementName == null) {
				elementName = LocalizedText.getLocalizedString("UNNAMED"); //$NON-NLS-1$
				this.field.setElementName(elementName);
			}

			this.txtElementName.setText(elementName);
		}
	}

	/*
	 * This method saves the Element Name.
	 * It checks that the name starts with a letter, has no spaces and no special characters,
	 * warns the user and corrects the name where needed, then stores it in the loop or field.
	 */
	private void saveElementNameSelection() {
		String elementName = null;
		try {

			// XML does not like spaces at the beginnings or ends of element names.
			this.txtElementName.setText(this.txtElementName.getText().trim());

			elementName = this.txtElementName.getText();

			// An empty box is refilled from the tree item's label, with angle brackets turned into
			// spaces and trimmed; for example, a label "<Order>" gives "Order". The method then
			// returns without writing the model, so the stored name is unchanged.
			if (elementName == null || (elementName.length() == 0)) {
				elementName = this.selectedTreeItem.getText();
				elementName = elementName.replace('<', ' ');
				elementName = elementName.replace('>', ' ');
				this.txtElementName.setText(elementName.trim());
				if (!Utils.validateXMLElementName(elementName)) {
					elementName = Utils.fixXMLElementName(elementName);
				}
				return;
			}

			// The element name must start with a letter
			char c = elementName.charAt(0);
			// A name that does not start with a letter is reported and passed through
			// Utils.removeLeadingNonLetters. If nothing is left, the tree item's label without
			// angle brackets is used instead.
			if (!Character.isLetter(c)) {
				MessageBox messageBox = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
				messageBox.setMessage(LocalizedText.getLocalizedString("BOX_ELEM_NAMES_MUST_START_WITH_LETTER__MODIFY_ELEM_NM"));
				messageBox.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				messageBox.open();
				elementName = Utils.removeLeadingNonLetters(elementName);
				if (elementName.length() == 0) {
					String tmp = this.selectedTreeItem.getText();
					tmp = tmp.replace('<', ' ');
					tmp = tmp.replace('>', ' ');
					elementName = tmp.trim();
				}
				this.txtElementName.setText(elementName);
			}

			// The element name must not have any spaces in it
			int pos = elementName.indexOf(" ");
			// Spaces are reported and turned into underscores; for example, "Order Date" becomes
			// "Order_Date".
			if (pos != -1) {
				MessageBox messageBox = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
				messageBox.setMessage(LocalizedText.getLocalizedString("BOX_ELEM_NAMES_CANNOT_HAVE_SPACE__CONSIDER_USING_UNDERSCORE"));
				messageBox.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				messageBox.open();
				elementName = elementName.replace(' ', '_');
				this.txtElementName.setText(elementName);
			}

			// A name still failing Utils.validateXMLElementName is reported and replaced by the
			// corrected name Utils returns, with the same label fallback when that is empty. The
			// three checks run in order on the running result, so one entry can raise up to three
			// message boxes.
			if (!Utils.validateXMLElementName(elementName)) {
				MessageBox messageBox = new MessageBox(this.shell, SWT.ICON_ERROR | SWT.OK);
				messageBox.setMessage(LocalizedText.getLocalizedString("BOX_ELEM_NAMES_CANNOT_HAVE_SPECIAL_CHARS"));
				messageBox.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				messageBox.open();
				elementName = Utils.fixXMLElementName(elementName);
				if (elementName.length() == 0) {
					String tmp = this.selectedTreeItem.getText();
					tmp = tmp.replace('<', ' ');
					tmp = tmp.replace('>', ' ');
					elementName = tmp.trim();
				}
				 this.txtElementName.setText(elementName);
			}
			Loop tmpLoop;
			Field tmpField;
			// For a loop, the name is written to the loop and its field's name is cleared;
			// otherwise it is written to the field. The tree label is then rebuilt from the model
			// object's text.
			if (this.object instanceof Loop) {
				tmpLoop = (Loop) this.object;
				tmpField = tmpLoop.getField();
				tmpField.setElementName(null);
				tmpLoop.setElementName(this.txtElementName.getText());
				this.selectedTreeItem.setText(tmpLoop.toString());
			} else {
				this.field.setElementName(this.txtElementName.getText());
				this.selectedTreeItem.setText(this.field.toString());
			}
		} catch (Throwable t) {
			new ExceptionScreen(t);
		}
	}

	/*
	 * Load Loop Record, if loop type is null or empty, select the first combo box item, or load the combo box for the record type.
	 */
	private void loadLoopRecordSelection() {
		// A loop enables the row. With no type, the first item is shown; otherwise the type is
		// localized and turned into the combo's display string by DataProvider, using the loop's
		// parent string.
		if (this.object instanceof Loop) {
			Loop loop = (Loop) this.object;
			this.lblLoopRecord.setEnabled(true);
			this.cmbLoopRecord.setEnabled(true);
			if (loop.getType() == null || loop.getType().length() == 0) {
				this.cmbLoopRecord.setText(this.cmbLoopRecord.getItem(0));
			} else {
				String loopType = loop.getType();
				loopType = Utils.getLocalizedRecordType(loopType);
				loopType = DataProvider.getRecordTypeForCombo(loop.getParentString(), loopType, true);
				this.cmbLoopRecord.setText(loopType);
			}
		} else {
			// A field can choose a loop record only when the inbound dependency is XML. It then
			// starts at the first item; otherwise the row is disabled.
			if (OutboundController.isInboundDependencyXML()) {
				this.lblLoopRecord.setEnabled(true);
				this.cmbLoopRecord.setEnabled(true);
				this.cmbLoopRecord.setText(this.cmbLoopRecord.getItem(0));
			} else {
				this.lblLoopRecord.setEnabled(false);
				this.cmbLoopRecord.setEnabled(false);
			}
		}
	}

//CustomDB
	/*
	 * This method shows the loop source name in its combo box when the loop is a custom DB field.
	 */
	private void loadCustomDBSelection() {
		try {
			if("CUSTOM_DB_FIELD".equals(this.loop.getType()) 
					&& this.loop.getLoopSourceName() != null && this.loop.getLoopSourceName().length() > 0) { 
				cmbLoopSourceName.setText(this.loop.getLoopSourceName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * This method stores the selected loop source name, or null when nothing is selected.
	 */
	private void saveCustomDBSelection() {
		String dbstr;
		try {
			dbstr = cmbLoopSourceName.getText();
	
			if(!checkSelectOrEmptyComboText(dbstr)) {
				loop.setLoopSourceName(dbstr);
			} else {
				loop.setLoopSourceName(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//-----------------------------------------------------------------------------------------------------------
	//
	// Field Type
	//

	/*
	 * This method loads the field type and sets the field type combo box.
	 */
	private void loadFieldTypeSelection() {
		String fieldType = this.field.getFieldType() != null ? this.field.getFieldType() : "ALPHA";
		cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
	}

	/*
	 * This method saves the field type and builds the matching field type composite.
	 */
	private void saveFieldTypeSelection() {
		try {
			// The combo text is mapped back to the stored type code. A result equal to the
			// localized SELECT text is replaced by ALPHA, and the combo is updated to show it.
			String _fieldType = FieldType.getFieldTypeFromLocalizedType(cmbFieldType.getText());
			if (LocalizedText.getLocalizedString("SELECT").equals(_fieldType)) {
				_fieldType = "ALPHA";
				cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(_fieldType));
			}
			field.setFieldType(_fieldType);

			// Refresh the table data source screen
			if (dds != null) {
				// dds is the data depot panel made by createCheckBoxesComposite. It is null until
				// the first per-type composite exists and is repopulated after every type change.
				dds.populate();
			}
			
			// Only CONSTANT fields keep their repeat count; every other type is reset to 1.
			if (!"CONSTANT".equals(_fieldType)) {
				field.setRepeat(1);
			}
		
			// Each type builds its own composite; a type with no branch here leaves the current
			// composite in place. Exceptions are printed, not shown.
			if ("ALPHA".equals(_fieldType)) {
				createFieldTypeAlphaComposite();
			} else if ("DATE".equals(_fieldType)) {
				createFieldTypeDateComposite();
			} else if ("INTEGER".equals(_fieldType)) {
				createFieldTypeIntegerComposite();
			} else if ("FLOAT".equals(_fieldType)) {
				createFieldTypeFloatComposite();
			} else if ("CONSTANT".equals(_fieldType)) {
				createFieldTypeConstantComposite();
			} else if ("BIT_FLAG".equals(_fieldType)) {
				createFieldTypeBitFlagComposite();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//-----------------------------------------------------------------------------------------------------------
	//
	// Field Type / Alpha
	//

	/*
	 * This method creates the data for every field in Field Type tab. 
	 * It also creates the data source composite by calling createDataSourceComposite method.
	 * Lastly, it loads convert case, pad direction, fill character and length selection.
	 */
	private void createFieldTypeAlphaComposite() {

		// The old content is disposed first because the widget fields are reassigned to the new
		// controls, and the old ones would otherwise remain as children of the view form.
		Composite oldComposite = (Composite) this.fieldTypeViewForm.getContent();
		if (oldComposite != null && !oldComposite.isDisposed()) {
			oldComposite.dispose();
		}
		this.fieldTypeComposite = new Composite(this.fieldTypeViewForm, SWT.NONE);
		this.fieldTypeComposite.setLayout(new FormLayout());
		FormData data = null;
		
		getType();
		
		// ALPHA layout: the data source section, then format options (convert case, padding, fill
		// character, length), then the shared check boxes.
		this.lblDataSource = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));

		this.lblDataSourceSeparator = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblDataSourceSeparator.setImage(ImageManager.imgLine);

		this.lblFormateOptions = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblFormateOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));

		this.lblFormatOptionsSeparator = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblFormatOptionsSeparator.setImage(ImageManager.imgLine);

		this.lblConvertCase = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblConvertCase.setText(LocalizedText.getLocalizedString("LBL_CONVERT_CASE"));

		this.cmbConvertCase = new Combo(this.fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
		this.cmbConvertCase.setItems(new String[] { LocalizedText.getLocalizedString("DO_NOT_CONVERT"), LocalizedText.getLocalizedString("UPPER_CASE"), LocalizedText.getLocalizedString("LOWER_CASE"), LocalizedText.getLocalizedString("PROPER_CASE") });
		this.cmbConvertCase.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveConvertCaseSelection();
			}
		});
		
		this.lblPadDir = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"));

		this.cmbPadDir = new Combo(this.fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
		this.cmbPadDir.setItems(new String[] { LocalizedText.getLocalizedString("RIGHT"), LocalizedText.getLocalizedString("LEFT") });
		this.cmbPadDir.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				savePadDirSelection();
			}
		});
		
		this.lblFillChar = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));

		// Not read-only, so any character can be typed; the SPACE item stands for a single blank.
		// Both selection and focus loss save it.
		this.cmbFillChar = new Combo(this.fieldTypeComposite, SWT.BORDER);
		this.cmbFillChar.setItems(new String[] { LocalizedText.getLocalizedString("SPACE") });
		this.cmbFillChar.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				saveFillCharSelection();
			}
		});
		this.cmbFillChar.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent event) {
				saveFillCharSelection();
			}
		});

		this.lblLength = new Label(this.fieldTypeComposite, SWT.NONE);
		this.lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));

		this.txtLength = new Text(this.fieldTypeComposite, SWT.BORDER);
		// The nine-digit limit keeps any typed length below 1,000,000,000, inside int range for
		// Integer.parseInt in saveLengthSelection. Each key press goes through Utils.checkInteger.
		this.txtLength.setTextLimit(9);
		this.txtLength.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent evt) {
				Utils.checkInteger(evt);
			}
		});
		this.txtLength.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent event) {
				saveLengthSelection();
			}
		});
		// The data source composite is created before the layout is set, because the
		// format-options label is attached below it.
		DataSourceComposite compositeDataSource = createDataSourceComposite(this.fieldTypeComposite, this.lblDataSource);

		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
		this.lblDataSource.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 7);
		// FormAttachment(-17, 145) puts the separator's left edge at minus 17 percent of the width
		// plus 145 pixels. At width 500 it starts at 60, and it moves left as the composite
		// widens.
		data.left = new FormAttachment(-17, 145);
		data.right = new FormAttachment(100, -10);
		this.lblDataSourceSeparator.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(compositeDataSource, 1);
		data.left = new FormAttachment(0, 10);
		this.lblFormateOptions.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(compositeDataSource, 7);
		data.left = new FormAttachment(this.lblFormateOptions, 1);
		data.right = new FormAttachment(100, -8);
		this.lblFormatOptionsSeparator.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblFormateOptions, 7);
		data.left = new FormAttachment(0, 10);
		this.lblConvertCase.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(this.lblFormateOptions, 7);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		this.cmbConvertCase.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblConvertCase, 8);
		data.left = new FormAttachment(0, 10);
		this.lblPadDir.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblConvertCase, 8);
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

		// The check boxes go below the length row.
		createCheckBoxesComposite(this.lblLength);

		// Values are loaded only after every widget exists; loadConvertCaseSelection also turns a
		// stored empty case into null.
		loadConvertCaseSelection();
		loadPadDirSelection();
		loadFillCharSelection();
		loadLengthSelection();

		this.fieldTypeViewForm.setContent(this.fieldTypeComposite);
		Utils.changeStyles(this.fieldTypeComposite);
	}

	/**
	 * Builds the field-type composite for a date element: data source, pattern,
	 * padding, fill, length, error and default value controls, and loads their values.
	 */
	private void createFieldTypeDateComposite() {
		// Empty Current Composite in the form
		final Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
		// Same dispose-and-rebuild pattern as the other types. The DATE form adds an inbound date
		// pattern row, a pattern row with a builder button, on-error handling and a default value.
		if(oldComposite!=null && !oldComposite.isDisposed()){
			oldComposite.dispose();
		}
		fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
		final FormLayout fieldTypeCompositeLayout = new FormLayout();
		fieldTypeComposite.setLayout(fieldTypeCompositeLayout);
		getType();
		lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
		lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));
		lblDataSourceSeparator = new Label(fieldTypeComposite,  SWT.NONE);
		lblDataSourceSeparator.setImage(ImageManager.imgLine);
		lblFormateOptions = new Label(fieldTypeComposite,  SWT.NONE);
		lblFormateOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));
		lblFormatOptionsSeparator = new Label(fieldTypeComposite,  SWT.NONE);
		lblFormatOptionsSeparator.setImage(ImageManager.imgLine);
		
		lblInboundDatePattern = new Label(fieldTypeComposite, SWT.NONE);
		lblInboundDatePattern.setText(LocalizedText.getLocalizedString("LBL_INBOUND_DATE_PATTERN"));
		// The inbound date pattern row starts disabled. enableDisableInboundPattern, called while
		// the data source composite is created, decides its final state from the mapping.
		lblInboundDatePattern.setEnabled(false);
		
		txtInboundDatePattern = new Text(fieldTypeComposite, SWT.BORDER);
		txtInboundDatePattern.setEnabled(false);
		txtInboundDatePattern.addFocusListener(new FocusAdapter() {
			public void focusLost(final FocusEvent event) {
				saveInboundDatePatternSelection();
			}
		});
		
		btnInboundDatePattern = new Button(fieldTypeComposite, SWT.PUSH);
		btnInboundDatePattern.setText("...");
		btnInboundDatePattern.setEnabled(false);
		btnInboundDatePattern.addListener(SWT.Selection, new Listener() {
			public void handleEvent(final Event event) {
				// Opens the date pattern builder on the inbound pattern box for this field.
				new DatePatternBuilderDialog(txtInboundDatePattern, DatePatternBuilderDialog.OUTBOUND_FIELD_INBOUND_DATE_PATTERN,field);
			}
		});
		
		lblPattern = new Label(fieldTypeComposite, SWT.NONE);
		lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));
		txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
		
		txtPattern.addFocusListener(new FocusAdapter() {
			public void focusLost(final FocusEvent event) {
				savePatternSelection();
			}
		});
		
		btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
		btnPattern.setText("...");
		btnPattern.addListener(SWT.Selection, new Listener() {
			public void handleEvent(final Event event) {
				// The dialog is chosen from the current combo type; INTEGER and FLOAT also pass
				// the precision box and rounding check box. Only the DATE branch applies while
				// this composite is shown.
				String fieldType = cmbFieldType.getText();
				fieldType = FieldType.getFieldTypeFromLocalizedType(fieldType);
				Control[] controls = { txtPattern, txtPrecision, btnUseRoundingForFloats };				
				if (fieldType.equals("DATE")) {
					new DatePatternBuilderDialog(txtPattern, DatePatternBuilderDialog.OUTBOUND_FIELD,field);
				} else if (fieldType.equals("INTEGER")) {
					new NumberPatternBuilderDialog(controls, NumberPatternBuilderDialog.OUTBOUND_FIELD,field);
				} else if (fieldType.equals("FLOAT")) {										
					new NumberPatternBuilderDialog(controls, NumberPatternBuilderDialog.OUTBOUND_FIELD,field);
				}
			}
		});
		
		lblPadDir = new Label(fieldTypeComposite, SWT.NONE);
		lblPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"));
		cmbPadDir = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
		cmbPadDir.setItems(new String[]{LocalizedText.getLocalizedString("RIGHT"),LocalizedText.getLocalizedString("LEFT")});
		cmbPadDir.addListener(SWT.Selection, new Listener() {
			public void handleEvent(final Event event) {
				savePadDirSelection();
				
			}
		});
		
		lblFillChar = new Label(fieldTypeComposite, SWT.NONE);
		lblFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));
		cmbFillChar = new Combo(fieldTypeComposite, SWT.BORDER);
		cmbFillChar.setItems(new String[]{LocalizedText.getLocalizedString("SPACE")});
		cmbFillChar.addListener(SWT.Selection, new Listener() {
			public void handleEvent(final Event event) {
				saveFillCharSelection();				
			}
		});
		cmbFillChar.addFocusListener(new FocusAdapter() {
			public void focusLost(final FocusEvent event) {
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
			public void focusLost(final FocusEvent event) {
				saveLengthSelection();
			}
		});		
		
		lblOnError = new Label(fieldTypeComposite, SWT.NONE);
		lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));
		cmbOnError = new Combo(fieldTypeComposite, SWT.READ_ONLY | SWT.BORDER);
		cmbOnError.setItems(new String[]{LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"), LocalizedText.getLocalizedString("LEAVE_BLANK")});
		cmbOnError.addListener(SWT.Selection, new Listener() {
			public void handleEvent(final Event event) {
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
		
		// Created after the inbound pattern widgets, because creating it calls
		// enableDisableInboundPattern, which acts only when those widgets exist.
		DataSourceComposite compositeDataSource = createDataSourceComposite(fieldTypeComposite,lblDataSource);
		
		// for lblDataSource
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);		
		lblDataSource.setLayoutData(data);
		// for lblDataSourceSeparator
		data = new FormData();
		data.top = new FormAttachment(0, 7);
		data.left = new FormAttachment(-17, 145);
		data.right = new FormAttachment(100, -10);		
		lblDataSourceSeparator.setLayoutData(data);
		// for lblFormateOptions
		data = new FormData();
		data.top = new FormAttachment(compositeDataSource, 4);
		data.left = new FormAttachment(0, 10);
		lblFormateOptions.setLayoutData(data);
		//for lblFormatOptionsSeparator
		data = new FormData();
		data.top = new FormAttachment(compositeDataSource, 11);
		// FormAttachment(-10, 145) starts the separator at minus 10 percent of the width plus 145
		// pixels, for example 95 at width 500.
		data.left = new FormAttachment(-10, 145);
		data.right = new FormAttachment(100, -8);		
		lblFormatOptionsSeparator.setLayoutData(data);
		//for lblInboundDatePattern
		data = new FormData();
		data.top = new FormAttachment(lblFormateOptions, 6);
		data.left = new FormAttachment(0, 10);
		lblInboundDatePattern.setLayoutData(data);
		//for txtInboundDatePattern
		data = new FormData();
		data.top = new FormAttachment(lblFormateOptions, 6);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -40);
		txtInboundDatePattern.setLayoutData(data);
		//for btnInboundDatePattern
		data = new FormData();
		data.top = new FormAttachment(lblFormateOptions, 6);
		data.left = new FormAttachment(txtInboundDatePattern, 1);
		data.right = new FormAttachment(100, -10);
		data.height = 20;
		btnInboundDatePattern.setLayoutData(data);
		//for lblPattern
		data = new FormData();
		data.top = new FormAttachment(lblInboundDatePattern, 8);
		data.left = new FormAttachment(0, 10);
		lblPattern.setLayoutData(data);
		//for txtPattern
		data = new FormData();
		data.top = new FormAttachment(lblInboundDatePattern, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -40);
		txtPattern.setLayoutData(data);
		//for btnPattern
		data = new FormData();
		data.top = new FormAttachment(lblInboundDatePattern, 8);
		data.left = new FormAttachment(txtPattern, 1);
		data.right = new FormAttachment(100, -10);
		data.height = 20;
		btnPattern.setLayoutData(data);
		// lblPadDir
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
		data.top = new FormAttachment(lblOnError, 8);
		data.left = new FormAttachment(0, 10);
		lblDefVal.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblOnError, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);		
		txtDefVal.setLayoutData(data);
		
		createCheckBoxesComposite(lblDefVal);
		
		//load the current values
		loadInboundDatePatternSelection();
		loadPatternSelection();
		loadPadDirSelection();
		loadFillCharSelection();
		loadLengthSelection();
		// loadOnErrorSelection must come before loadDefaultValueSelection, which reads the
		// on-error combo text to decide whether the default value box is enabled and filled.
		loadOnErrorSelection();
		loadDefaultValueSelection();
		
		fieldTypeViewForm.setContent(fieldTypeComposite);
		Utils.changeStyles(fieldTypeComposite);
	}

	
	/**
	 * INTEGER form: data source, pattern with builder, padding, fill character, length, precision
	 * in and out, on error and default value, then the shared check boxes.
	 */
	private void createFieldTypeIntegerComposite() {

		// Dispose of the old composite
		Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
		if(oldComposite != null && !oldComposite.isDisposed()) {
			oldComposite.dispose();
		}
		
		// Create the new composite
		fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
		fieldTypeComposite.setLayout(new FormLayout());

		getType();
		
		/*
		 * Data Source Label
		 */
		lblDataSource = new Label(fieldTypeComposite, SWT.NONE);
		lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));
		lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);
		lblDataSourceSeparator.setImage(ImageManager.imgLine);

		/*
		 * FORMATE OPTIONS LABEL!
		 */
		lblFormateOptions = new Label(fieldTypeComposite, SWT.NONE);
		lblFormateOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));
		lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
		lblFormatOptionsSeparator.setImage(ImageManager.imgLine);

		/*
		 * INTEGER
		 */
		lblPattern = new Label(fieldTypeComposite, SWT.NONE);
		lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));

		txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
		// To save the selection when the pattern changes
		txtPattern.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				savePatternSelection();
			}
		});
		
		// Button to launch the pattern builder dialog
		btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
		btnPattern.setText("...");

		// Add a listener to launch the pattern builder dialog
		btnPattern.addListener (SWT.Selection, new Listener () {
			public void handleEvent (Event event) {	
				String fieldType=cmbFieldType.getText();
				fieldType=FieldType.getFieldTypeFromLocalizedType(fieldType);
				
				// The precision box and rounding check box are passed together with the pattern
				// box, so the number pattern builder receives all three controls.
				Control allControls[] = new Control[3];
				allControls[0] = txtPattern;
				allControls[1] = txtPrecision;
				allControls[2] = btnUseRoundingForFloats;
	
				if(fieldType.equals("DATE")){
					new DatePatternBuilderDialog(txtPattern , DatePatternBuilderDialog.OUTBOUND_FIELD,field);
				}else if(fieldType.equals("INTEGER")){
					new NumberPatternBuilderDialog(allControls , NumberPatternBuilderDialog.OUTBOUND_FIELD,field);
				}else if(fieldType.equals("FLOAT")){
					new NumberPatternBuilderDialog(allControls , NumberPatternBuilderDialog.OUTBOUND_FIELD,field);
				}
			}
		});

		lblPadDir = new Label(fieldTypeComposite, SWT.NONE);
		lblPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"));

		cmbPadDir = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbPadDir.setItems(new String[] { 
				LocalizedText.getLocalizedString("RIGHT"), 
				LocalizedText.getLocalizedString("LEFT") 
		});
		// Add a listener to save padding direction selection
		cmbPadDir.addListener (SWT.Selection, new Listener () {
			public void handleEvent (Event event) {
				savePadDirSelection();
			}
		});

		lblFillChar = new Label(fieldTypeComposite, SWT.NONE);
		lblFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));
		
		cmbFillChar = new Combo(fieldTypeComposite, SWT.BORDER);
		cmbFillChar.setItems(new String[] {
				LocalizedText.getLocalizedString("SPACE")
		});
		// Add a listener to save fill character selection
		cmbFillChar.addListener (SWT.Selection, new Listener () {
			public void handleEvent (Event event) {
				saveFillCharSelection();
			}
		});
		// To save the selection when fill char gets focus lost
		cmbFillChar.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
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
		// To save the selection when the length changes
		txtLength.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				saveLengthSelection();
			}
		});

		lblPrecision = new Label(fieldTypeComposite, SWT.NONE);
		lblPrecision.setText(LocalizedText.getLocalizedString("LBL_PRECISION_IN"));

		txtPrecision = new Text(fieldTypeComposite, SWT.BORDER);
		// The precision boxes share the length box's nine-digit limit and integer key check.
		txtPrecision.setTextLimit(9);
		txtPrecision.addKeyListener(new KeyAdapter()
		{
			public void keyPressed (KeyEvent evt){
				Utils.checkInteger(evt);
			}
		});
		// To save the selection when the precision changes
		txtPrecision.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				savePrecisionSelection();
			}
		});

		lblPrecisionOut = new Label(fieldTypeComposite, SWT.NONE);
		lblPrecisionOut.setText(LocalizedText.getLocalizedString("LBL_PRECISION_OUT"));

		txtPrecisionOut = new Text(fieldTypeComposite, SWT.BORDER);
		txtPrecisionOut.setTextLimit(9);
		txtPrecisionOut.addKeyListener(new KeyAdapter()
		{
			public void keyPressed (KeyEvent evt){
				Utils.checkInteger(evt);
			}
		});
		// To save the selection when the precision out changes
		txtPrecisionOut.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				// Precision out is stored exactly as typed on focus loss; there is no separate
				// save method for it.
				field.setPrecisionOut(txtPrecisionOut.getText());
			}
		});		

		lblOnError = new Label(fieldTypeComposite, SWT.NONE);
		lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));
		
		cmbOnError = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbOnError.setItems(new String[] { 
				LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"), 
				LocalizedText.getLocalizedString("LEAVE_BLANK") 
		});
		// Add a listener to save onError selection
		cmbOnError.addListener (SWT.Selection, new Listener () {
			public void handleEvent (Event event) {
				saveOnErrorSelection();
			}
		});

		lblDefVal = new Label(fieldTypeComposite, SWT.NONE);
		lblDefVal.setText(LocalizedText.getLocalizedString("LBL_DEFAULT_VALUE"));
		
		txtDefVal = new Text(fieldTypeComposite, SWT.BORDER);
		// To save the selection when the defaultValue changes
		txtDefVal.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				saveDefaultValueSelection();
			}
		});
		
		/*
		 * DATA SOURCE COMPOSITE
		 */
		DataSourceComposite compositeDataSource = createDataSourceComposite(fieldTypeComposite, lblDataSource);

		/*
		 * LAYOUT THEM!
		 */
		//--------------------------------------------------------------------------------------------
		/*
		 * DATA SOURCE!
		 */
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 10);
		lblDataSource.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0, 7);
		data.left = new FormAttachment(-17, 145);
		data.right = new FormAttachment(100, -10);
		lblDataSourceSeparator.setLayoutData(data);
		
		/*
		 * FORMATE OPTIONS!
		 */
		data = new FormData();
		data.top = new FormAttachment(compositeDataSource, 4);
		data.left = new FormAttachment(0, 10);
		lblFormateOptions.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(compositeDataSource, 11);
		data.left = new FormAttachment(-10, 145);
		data.right = new FormAttachment(100, -8);
		lblFormatOptionsSeparator.setLayoutData(data);
		
		/*
		 * FORMAT OPTIONS
		 */
		// pattern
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
		
		// padding direction
		data = new FormData();
		data.top = new FormAttachment(lblPattern, 8);
		data.left = new FormAttachment(0, 10);	
		lblPadDir.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblPattern, 8);
		data.left = new FormAttachment(0, 145);	
		data.right = new FormAttachment(100, -10);
		cmbPadDir.setLayoutData(data);
		
		// fill character
		data = new FormData();
		data.top = new FormAttachment(lblPadDir, 8);
		data.left = new FormAttachment(0, 10);	
		lblFillChar.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblPadDir, 8);
		data.left = new FormAttachment(0, 145);	
		data.right = new FormAttachment(100, -10);
		cmbFillChar.setLayoutData(data);

		// length
		data = new FormData();
		data.top = new FormAttachment(lblFillChar, 8);
		data.left = new FormAttachment(0, 10);	
		lblLength.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblFillChar, 8);
		data.left = new FormAttachment(0, 145);	
		data.right = new FormAttachment(100, -10);
		txtLength.setLayoutData(data);
		
		// precision in
		data = new FormData();
		data.top = new FormAttachment(lblLength, 8);
		data.left = new FormAttachment(0, 10);
		lblPrecision.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblLength, 8);
		data.left = new FormAttachment(0, 145);	
		data.right = new FormAttachment(100, -10);
		txtPrecision.setLayoutData(data);

		// precision out
		data = new FormData();
		data.top = new FormAttachment(lblPrecision, 8);
		data.left = new FormAttachment(0, 10);
		lblPrecisionOut.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblPrecision, 8);
		data.left = new FormAttachment(0, 145);	
		data.right = new FormAttachment(100, -10);
		txtPrecisionOut.setLayoutData(data);
		
		// on error
		data = new FormData();
		data.top = new FormAttachment(lblPrecisionOut, 8);
		data.left = new FormAttachment(0, 10);
		lblOnError.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblPrecisionOut, 8);
		data.left = new FormAttachment(0, 145);	
		data.right = new FormAttachment(100, -10);
		cmbOnError.setLayoutData(data);
		
		// default value
		data = new FormData();
		data.top = new FormAttachment(lblOnError, 8);
		data.left = new FormAttachment(0, 10);
		lblDefVal.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblOnError, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		txtDefVal.setLayoutData(data);
		
		/*
		 * CHECKBOXES COMPOSITE
		 */		
		createCheckBoxesComposite(lblDefVal);
		
		/*
		 * LOAD SELECTION
		 */
		loadPatternSelection();
		loadPadDirSelection();
		loadFillCharSelection();
		loadLengthSelection();
				
		// Both precision boxes are filled by string concatenation before the on-error and default
		// value rows are loaded, in the order those two rows require.
		txtPrecision.setText("" + field.getPrecision());
		txtPrecisionOut.setText("" + field.getPrecisionOut());
		loadOnErrorSelection();

		loadDefaultValueSelection();
		
		fieldTypeViewForm.setContent(fieldTypeComposite);
		Utils.changeStyles(fieldTypeComposite);
	}


	/**
	 * BIT_FLAG form: data source, then only length, on error and default value, followed by the
	 * shared check boxes.
	 */
	private void createFieldTypeBitFlagComposite() {
    	Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
    	if (oldComposite != null && !oldComposite.isDisposed()) {
    		oldComposite.dispose();
    	}
    	
		fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
		fieldTypeComposite.setLayout(new FormLayout());
		    	    	    	    	
		getType();
		
		// group: Data Source
		lblDataSource = new Label(fieldTypeComposite, SWT.NONE);			
		lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));
		
		lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);		
		lblDataSourceSeparator.setImage(ImageManager.imgLine);
				
		lblFormateOptions = new Label(fieldTypeComposite, SWT.NONE);			
		lblFormateOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));
		
		lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
		lblFormatOptionsSeparator.setImage(ImageManager.imgLine);
		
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
		
		lblOnError = new Label(fieldTypeComposite, SWT.NONE);
		lblOnError.setText(LocalizedText.getLocalizedString("LBL_ON_ERR"));
		cmbOnError = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbOnError.setItems(new String[] {
			    LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"),
			    LocalizedText.getLocalizedString("LEAVE_BLANK")
		    });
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
		
		DataSourceComposite compositeDataSource = createDataSourceComposite(fieldTypeComposite, lblDataSource);        	
        
		// layout composite        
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
		lblFormateOptions.setLayoutData(data);		
		
		data = new FormData();
		data.top = new FormAttachment(compositeDataSource, 11);
		data.left = new FormAttachment(-10, 145);
        data.right = new FormAttachment(100, -8);
		lblFormatOptionsSeparator.setLayoutData(data);
				
		data = new FormData();
		data.top = new FormAttachment(lblFormateOptions, 6);
		data.left = new FormAttachment(0, 10);
		lblLength.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblFormateOptions, 6);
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
		
		createCheckBoxesComposite(lblDefVal);
		
		// On error is loaded before default value, as in the other forms.
		loadLengthSelection();
		loadOnErrorSelection();
		loadDefaultValueSelection();		        
				
		fieldTypeViewForm.setContent(fieldTypeComposite);  		
		Utils.changeStyles(fieldTypeComposite);
	}
    
    /**
     * FLOAT form: like INTEGER but with a single precision row. The rounding check box among the
     * shared check boxes is enabled only for this type.
     */
    private void createFieldTypeFloatComposite() {
    	Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
    	if (oldComposite != null && !oldComposite.isDisposed()) {
    		oldComposite.dispose();
    	}
    	
		fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
		fieldTypeComposite.setLayout(new FormLayout());
		    	    	    	    	
		getType();
		
		// group: Data Source
		lblDataSource = new Label(fieldTypeComposite, SWT.NONE);			
		lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));
		
		lblDataSourceSeparator = new Label(fieldTypeComposite, SWT.NONE);		
		lblDataSourceSeparator.setImage(ImageManager.imgLine);
				
		lblFormateOptions = new Label(fieldTypeComposite, SWT.NONE);			
		lblFormateOptions.setText(LocalizedText.getLocalizedString("LBL_FORMATE_OPTIONS"));
		
		lblFormatOptionsSeparator = new Label(fieldTypeComposite, SWT.NONE);
		lblFormatOptionsSeparator.setImage(ImageManager.imgLine);
		
		lblPattern = new Label(fieldTypeComposite, SWT.NONE);
		lblPattern.setText(LocalizedText.getLocalizedString("LBL_PATTERN"));
		txtPattern = new Text(fieldTypeComposite, SWT.BORDER);
		txtPattern.addFocusListener(new FocusAdapter() {
    		public void focusLost(FocusEvent event) {
    			savePatternSelection();
    		}
    	});
		btnPattern = new Button(fieldTypeComposite, SWT.PUSH);
		btnPattern.setText("...");
		btnPattern.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				String fieldType = cmbFieldType.getText();
				fieldType = FieldType.getFieldTypeFromLocalizedType(fieldType);
				Control controls[] = new Control[3];
				controls[0] = txtPattern;
				controls[1] = txtPrecision;
				controls[2] = btnUseRoundingForFloats;			
				if (fieldType.equals("DATE")) {
					new DatePatternBuilderDialog(txtPattern, DatePatternBuilderDialog.OUTBOUND_FIELD, field);
				} else if (fieldType.equals("INTEGER")) {
					new NumberPatternBuilderDialog(controls, NumberPatternBuilderDialog.OUTBOUND_FIELD, field);
    			} else if (fieldType.equals("FLOAT")) {
    				new NumberPatternBuilderDialog(controls, NumberPatternBuilderDialog.OUTBOUND_FIELD, field);
    			}
			}
		});
		
		lblPadDir = new Label(fieldTypeComposite, SWT.NONE);
		lblPadDir.setText(LocalizedText.getLocalizedString("LBL_PADDING_DIRECTION"));
		cmbPadDir = new Combo(fieldTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		cmbPadDir.setItems(new String[] {LocalizedText.getLocalizedString("RIGHT"), 
				LocalizedText.getLocalizedString("LEFT")});
		cmbPadDir.addListener(SWT.Selection, new Listener() {			
			 @Override
			 public void handleEvent(Event event) {
				 savePadDirSelection();
			 }
		 });
		
		lblFillChar = new Label(fieldTypeComposite, SWT.NONE);
		lblFillChar.setText(LocalizedText.getLocalizedString("LBL_FILL_CHAR"));
		cmbFillChar = new Combo(fieldTypeComposite, SWT.BORDER);
		cmbFillChar.setItems(new String[] {LocalizedText.getLocalizedString("SPACE")});
		cmbFillChar.addListener(SWT.Selection, new Listener() {			
			 @Override
			 public void handleEvent(Event event) {
				 saveFillCharSelection();
			 }
		 });
		cmbFillChar.addFocusListener(new FocusAdapter() {
    		public void focusLost(FocusEvent event) {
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
    		public void focusLost(FocusEvent event) {
    			saveLengthSelection();
    		}
    	});
		
		lblPrecision = new Label(fieldTypeComposite, SWT.NONE);
		lblPrecision.setText(LocalizedText.getLocalizedString("LBL_PRECISION_IN"));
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
		cmbOnError.setItems(new String[] {
			    LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"),
			    LocalizedText.getLocalizedString("LEAVE_BLANK")
		    });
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
		
	        	
		DataSourceComposite compositeDataSource = createDataSourceComposite(fieldTypeComposite, lblDataSource);        	
        
		// layout composite        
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
		lblFormateOptions.setLayoutData(data);		
		
		data = new FormData();
		data.top = new FormAttachment(compositeDataSource, 11);
		data.left = new FormAttachment(-10, 145);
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
		lblPrecision.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblLength, 8);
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
		
		createCheckBoxesComposite(lblDefVal);
		
		loadPatternSelection();
		loadPadDirSelection();
		loadFillCharSelection();
		loadLengthSelection();
		// loadPrecisionSelection fills the single precision box.
		loadPrecisionSelection();
		loadOnErrorSelection();
		loadDefaultValueSelection();		        
				
		fieldTypeViewForm.setContent(fieldTypeComposite);  		
		Utils.changeStyles(fieldTypeComposite);
	}

	/**
	 * CONSTANT form: no data source section. It has a constant value combo with a dialog button, a
	 * repeat count and a read-only computed length, then the shared check boxes.
	 */
	private void createFieldTypeConstantComposite() {
    	// The plain element icon is set first; a loop with a type gets the loop icon back further
    	// down.
    	selectedTreeItem.setImage(ImageManager.imgElement24x16);
    	Composite oldComposite = (Composite) fieldTypeViewForm.getContent();
    	if (oldComposite != null && !oldComposite.isDisposed()) {
    		oldComposite.dispose();
    	}
    	
		fieldTypeComposite = new Composite(fieldTypeViewForm, SWT.NONE);
		fieldTypeComposite.setLayout(new FormLayout());
		    	    	    	    	
		// group: Constant Value
		lblConstantValue = new Label(fieldTypeComposite, SWT.NONE);			
		lblConstantValue.setText(LocalizedText.getLocalizedString("LBL_CONST_VAL"));
		// Editable combo offering the localized constant types. Typed text or a chosen entry is
		// saved on selection and on focus loss.
		cmbConstantValue = new CustomCombo1(fieldTypeComposite, SWT.BORDER);
		cmbConstantValue.setItems(Constant.getLocalizedConstantTypes());
		
		btnConstantValue = new Button(fieldTypeComposite, SWT.PUSH);
		btnConstantValue.setText("abc");
		// The dialog receives the tree item, the field, and the value, repeat and length widgets
		// together.
		btnConstantValue.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				new ConstantValueDialog(selectedTreeItem, field, cmbConstantValue, 
						txtConstantRepeat, txtLength, ConstantValueDialog.FIELD);
			}
		});
				
		cmbConstantValue.addListener(SWT.Selection, new Listener() {			
			 @Override
			 public void handleEvent(Event event) {
				 saveConstantValueSelection();
			 }
		 });
		cmbConstantValue.addFocusListener(new FocusAdapter() {
    		public void focusLost(FocusEvent event) {
    			saveConstantValueSelection();
    		}
    	});
		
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
    		public void focusLost(FocusEvent event) {
    			saveConstantRepeatSelection();
    		}
    	});
		
		lblLength = new Label(fieldTypeComposite, SWT.NONE);
		lblLength.setText(LocalizedText.getLocalizedString("LBL_LENGTH"));
		txtLength = new Text(fieldTypeComposite, SWT.BORDER);
		// Length is disabled because it is always derived from the value length times the repeat
		// count.
		txtLength.setEnabled(false);
		
		// layout composite        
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
		
    	Label nextTop = lblConstantRepeat;
		data = new FormData();
		data.top = new FormAttachment(nextTop, 8);
		data.left = new FormAttachment(0, 10);
		lblLength.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(nextTop, 8);
		data.left = new FormAttachment(0, 145);
		data.right = new FormAttachment(100, -10);
		txtLength.setLayoutData(data);
		
		createCheckBoxesComposite(lblLength);
		
		// a loop with a type gets the loop icon
		if (loop != null) {
			if (loop.getType() != null && loop.getType().length() > 0) {
				selectedTreeItem.setImage(ImageManager.imgElementLoop24x16);
			} else {
				selectedTreeItem.setImage(ImageManager.imgElement24x16);
			}
		}
		
		// The value is loaded before the repeat count; loading it marks the field mapped and
		// recomputes the length.
		loadConstantValueSelection();
	    loadConstantRepeatSelection();
				
		fieldTypeViewForm.setContent(fieldTypeComposite);  		
		Utils.changeStyles(fieldTypeComposite);
	}

	/**
	 * A null or empty case is shown as DO_NOT_CONVERT and stored as null, so no conversion is
	 * always represented by null in the model.
	 */
	private void loadConvertCaseSelection() {
		String casing = field.getConvertCase() != null ? field.getConvertCase() : "";
		if (casing.equals("")) {
			casing = "DO_NOT_CONVERT";
			field.setConvertCase(null);
		}
		
		cmbConvertCase.setText(LocalizedText.getLocalizedString(casing));
	}
	
	private void saveConvertCaseSelection() {
		try {
        	// The displayed text is mapped back to its key. DO_NOT_CONVERT is stored as null and
        	// any other key as it is.
        	String convertCase = LocalizedText.getGUIKey(cmbConvertCase.getText());
        	
        	if (convertCase.equals("DO_NOT_CONVERT")) {
        		field.setConvertCase(null);
        	} else {
        		field.setConvertCase(convertCase);
        	}
        } catch (Throwable t) { 
        	new ExceptionScreen(t);
        }
	}


		
      private void loadPadDirSelection() {
              // A missing direction defaults to RIGHT and is stored, so the model always has one
              // after loading.
              if (field.getPaddir() == null) field.setPaddir("RIGHT");
              cmbPadDir.setText(LocalizedText.getLocalizedString(field.getPaddir()));
	  }
      private void savePadDirSelection() {
              try {
	              String dir = cmbPadDir.getText();
	              // Only the localized LEFT text stores LEFT; anything else stores RIGHT.
	              if (dir.equals(LocalizedText.getLocalizedString("LEFT"))) field.setPaddir("LEFT");
	              else field.setPaddir("RIGHT");
              } catch(Throwable t) {
                      new ExceptionScreen(t);
              }
	  }

      private void loadFillCharSelection() {
              // A null fill character shows SPACE and stores a single blank, a stored blank also
              // shows SPACE, and any other value is shown as stored.
              String fillChar = field.getFillChar();
              if (fillChar == null) {
                      cmbFillChar.setText(LocalizedText.getLocalizedString("SPACE"));
                      field.setFillChar(" ");
              } 
              else if (fillChar.equals(" ")) {
                      cmbFillChar.setText(LocalizedText.getLocalizedString("SPACE"));
              }
              else 	cmbFillChar.setText(fillChar);	
	  }
  
      private void saveFillCharSelection() {
              try {
	              String fillChar = cmbFillChar.getText();
	              // SPACE stores a single blank, an empty box stores null, and other typed text is
	              // stored unchanged, whatever its length.
	              if (fillChar.equals(LocalizedText.getLocalizedString("SPACE"))) field.setFillChar(" ");
	              else if(fillChar.length()==0) field.setFillChar(null);
	              else field.setFillChar(fillChar);
              }	
              catch (Throwable t) {
                      new ExceptionScreen(t);
              }
	  }
  
      private void loadLengthSelection() {
              txtLength.setText((field.getLength() != null) ? field.getLength() : "");
	  }

      private void saveLengthSelection() {
              try {
	              txtLength.setText(txtLength.getText().trim());
	              // The parsed value is used only for the range checks; what gets stored is the
	              // box text. An empty or non-numeric entry makes parseInt throw.
	              int intLength = Integer.parseInt(txtLength.getText());
	              String fieldType = cmbFieldType.getText();
				  // Bounds are checked against the displayed type: PACKED_INT outside 0 to 7 and
				  // ZONED_INT outside 0 to 19 are reported and reset to the maximum. For example,
				  // 9 for PACKED_INT becomes "7", and that value is then stored.
				  if ((LocalizedText.getLocalizedString("PACKED_INT")).equals(fieldType) && (intLength < 0 || intLength > 7)) {
					  MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					  box.setMessage(LocalizedText.getLocalizedString("BOX_PACKED_INT_MAX_LENGTH_IS_SEVEN"));
					  box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					  box.open();
					  txtLength.setText("7");
				  }
				  if ((LocalizedText.getLocalizedString("ZONED_INT")).equals(fieldType) && (intLength < 0 || intLength > 19)) {
					  MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					  box.setMessage(LocalizedText.getLocalizedString("BOX_ZONED_INT_MAX_LENGTH_IS_19"));
					  box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					  box.open();
					  txtLength.setText("19");
				  }
              } catch(Exception e) {
				  // A non-numeric length on a fixed-length-like template is reported, the box is
				  // set to 0, and the method returns before the model is written. Otherwise the
				  // box becomes 0 and 0 is stored.
				  if (OutboundController.isFixedLengthLike()) {
					  MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					  box.setMessage(LocalizedText.getLocalizedString("BOX_ENTER_NUM_FOR_LENGTH"));
					  box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					  box.open();
					  txtLength.setText("0");
					  return;
				  }
				  txtLength.setText("0");
              } 
              // The model gets the box text as it stands after trimming or correction.
              field.setLength(txtLength.getText());
	  }
      
      private void loadInboundDatePatternSelection() {
              txtInboundDatePattern.setText((field.getInboundPattern() != null) ? field.getInboundPattern() : "");
	  }

      private void saveInboundDatePatternSelection() {
              // Stored as typed, including an empty string.
              field.setInboundPattern(txtInboundDatePattern.getText());
	  }
      
      private void loadPatternSelection() {
      		txtPattern.setText((field.getPattern() != null) ? field.getPattern() : "");
      }

      private void savePatternSelection() {
              field.setPattern(txtPattern.getText());
              // When the length box is enabled and empty, it is filled with the pattern's length;
              // for example, "yyyyMMdd" gives 8. Only the box changes here; the model length is
              // written by saveLengthSelection.
              if (txtLength.isEnabled() && txtLength.getText().length() == 0) {
                      txtLength.setText("" + txtPattern.getText().length());
              }
	  }
      	
      private void loadPrecisionSelection() {
              txtPrecision.setText(""+field.getPrecision());
	  }

      private void savePrecisionSelection() {
              field.setPrecision(txtPrecision.getText());
	  }
      
      /**
       * Brings the mapping widgets in line with the stored record type and map name. It sets the
       * source type and record type items, shows the variable collection widgets when needed, and
       * selects the matching combo entries or resets the mapping. It then recomputes hasMapping
       * and the percent mapped, and for inbound data re-selects the item in the inbound trees.
       */
      private void loadRecordTypeSelection() {
              loadSourceTypeSelection();
              String fieldType = (field.getFieldType() != null) ? field.getFieldType() : "";
              String recType = (field.getRecordType() != null) ? field.getRecordType() : "";
              String locRecType = Utils.getLocalizedRecordType(recType);
              String mapName = (field.getMapName() != null) ? field.getMapName() : "";
              String locMapName = this.getLocalizedMapName(recType, mapName);
              // Variable collection actions are shown only for the VARIABLE_COLLECTION record
              // type.
              if ("VARIABLE_COLLECTION".equals(recType)) {
                      this.showVarCollectionActionWidgets();
              } else {
                      this.removeVarCollectionActionWidgets();
              }

              // Record type entries include the parent, so the stored type is localized and
              // combined with the parent and the duplicate flag before the lookup.
              String parentAndRecType = DataProvider.getRecordTypeForCombo(getParent(object, field), locRecType, isChildDupeOfParent(object, field, recType));
              // A stored record type not present in the combo is dropped: both combos return to
              // their first item, and record type and map name are cleared on the field.
              if (cmbRecordType.indexOf(parentAndRecType) == -1) {
                      cmbRecordType.select(0);
                      cmbMapName.select(0);
                      field.setRecordType(null);
                      field.setMapName(null);
              } else {
                      cmbRecordType.setText(parentAndRecType);
                      // Map name items come from the core record type of the matched combo entry.
                      cmbMapName.setItems(OutboundController.getMapNameComboValues(Utils.getCoreRecordType(parentAndRecType, true)));
                      // SESSION_DATA keeps a single entry, the stored localized map name, and
                      // enables the session map name button when that button exists.
                      if (Utils.getCoreRecordType(recType).equals("SESSION_DATA")) {
                              if (btnSessionMapName != null) {
                                      btnSessionMapName.setEnabled(true);
                              }

                              if (mapName.length() > 0) {
                                      cmbMapName.removeAll();
                                      cmbMapName.setItems(new String[]{locMapName});
                                      cmbMapName.select(0);
                              }
                      }
                      else if (!"ACCOUNT_KEYS".equals(recType) && !"TRADING_PARTNER_KEYS".equals(recType)) {
                              // Other types try the stored map name first and then its localized
                              // form. If neither is listed, the first item is selected and the map
                              // name cleared.
                              if (cmbMapName.indexOf(mapName) == -1) {
                                      if (cmbMapName.indexOf(locMapName) == -1) {
                                              cmbMapName.select(0);
                                              field.setMapName(null);
                                      } else {
                                              cmbMapName.select(cmbMapName.indexOf(locMapName));
                                      }
                              } else {
                                      cmbMapName.select(cmbMapName.indexOf(mapName));
                              }
                      } else {
                              // ACCOUNT_KEYS and TRADING_PARTNER_KEYS disable the session button,
                              // and a localized name not in the list is set as free text so it is
                              // still shown.
                              if (btnSessionMapName != null) {
                                      btnSessionMapName.setEnabled(false);
                              }

                              if (cmbMapName.indexOf(locMapName) == -1) {
                                      cmbMapName.setText(locMapName);
                              } else {
                                      cmbMapName.select(cmbMapName.indexOf(locMapName));
                              }
                      }
              }

              String curLocRecType = cmbRecordType.getText();
              String curLocMapName = cmbMapName.getText();
              String curLocFieldType = cmbFieldType.getText();
              // hasMapping is true only when neither combo shows SELECT or EMPTY_COMBO and the
              // field type combo does not show SELECT.
              if (!curLocRecType.equals(LocalizedText.getLocalizedString("SELECT")) && !curLocRecType.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) && !curLocMapName.equals(LocalizedText.getLocalizedString("SELECT")) && !curLocMapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO")) && !curLocFieldType.equals(LocalizedText.getLocalizedString("SELECT"))) {
                      field.setHasMapping(true);
              } else {
                      field.setHasMapping(false);
              }

              OutboundController.calcPercentMapped();
              // For inbound data, a SELECT record type clears every tree selection. Otherwise the
              // stored item is found and selected, a field group is checked for repetition, and
              // the repetition index is reloaded.
              if (this.cmbSourceType.getText().equals(LocalizedText.getLocalizedString("INBOUND_DATA"))) {
                      if (cmbRecordType.getText().equals(LocalizedText.getLocalizedString("SELECT"))) {
                              inboundDataHeaderTree.deselectAll();
                              inboundDataBodyTree.deselectAll();
                              inboundDataTrailerTree.deselectAll();
                              selectedInboundDataTreeItem = null;
                      } 
                      else {
                              this.setSelectedInboundDataTreeItem();
                              if (selectedInboundDataTreeItem != null && selectedInboundDataTreeItem.getData() instanceof FieldGroup) {
                                      this.checkForRepeatingFG();
                              }
                      }

                      this.loadMapRepetitionIndex();
              } else {
                      // Other source types have no inbound tree selection.
                      selectedInboundDataTreeItem = null;
              }

      }

      /**
       * Writes the record type choice to the field, resets the dependent map name combo, and
       * resolves the field's parent string from the chosen record.
       */
      private void saveRecordTypeSelection() {
              try {
	              String locRecType = cmbRecordType.getText();
                  String recType = Utils.getCoreRecordType(locRecType);
                  // A field with no type counts as CONSTANT here; only PROPERTY and CONSTANT
                  // fields keep their value when the record type changes.
                  String fieldTypeTest = (field.getFieldType() != null) ? field.getFieldType() : "CONSTANT";
                  if (fieldTypeTest != null && !fieldTypeTest.equals("PROPERTY") && !fieldTypeTest.equals("CONSTANT")) {
                      field.setValue(null);
                  }
              
	              if ("VARIABLE_COLLECTION".equals(recType)) {
	                      this.showVarCollectionActionWidgets();
	              } 
	              else {
	                      this.removeVarCollectionActionWidgets();
	              }
              
	              // The session map name button is enabled only for the SESSION_DATA record type.
	              if ("SESSION_DATA".equals(recType)) {
                      btnSessionMapName.setEnabled(true);
                      
	              } 
	              else {
	                      btnSessionMapName.setEnabled(false);
	              }
              
	              // A real record type is stored and its map name cleared. The map name items are
	              // refilled for it, or replaced by the FIELD_GROUP special items for inbound
	              // data, and the first item is selected.
	              if (!locRecType.equals(LocalizedText.getLocalizedString("SELECT")) && !locRecType.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) {
                      field.setRecordType(recType);
                      field.setMapName(null);
                      cmbMapName.setItems(OutboundController.getMapNameComboValues(Utils.getCoreRecordType(cmbRecordType.getText(), true)));
                      if (cmbSourceType.getText().equals(LocalizedText.getLocalizedString("INBOUND_DATA"))) {
                              cmbMapName.setItems(Utils.getSpecialMapNameItemsFor("FIELD_GROUP"));
                              cmbMapName.setEnabled(true);
                      }
                      cmbMapName.select(0);
	              
	             
		                  com.norsalor.bridgegate.Record record = null;
		                  // The parent comes from the inbound record at the combo's index. If that
		                  // record has a different type, the parent record of the selected inbound
		                  // field, or the selected field group, is used instead. Errors in this
		                  // lookup are ignored.
		                  int idx = cmbRecordType.getSelectionIndex();
		                  if (idx != -1) {
			                  try {
						          record = (com.norsalor.bridgegate.Record)this.inboundRecordModelForElement.get(idx);
						          if (!record.getRecordType().equals(recType)) {
						        	  if (selectedInboundDataTreeItem.getData() instanceof Field) {
						        		  record = ((Field)selectedInboundDataTreeItem.getData()).getParentRecord();
						        	  } 
						        	  else if (selectedInboundDataTreeItem.getData() instanceof FieldGroup) {
						        		  record = (FieldGroup)selectedInboundDataTreeItem.getData();
						        	  } 
						        	  else {
						        		  record = null;
						        	  }
						          }
			                  } 
			                  catch (Exception e) {
			                	  
			                  }
		                  }
		                
		                  // If no record was found above, DataProvider looks one up by type; if
		                  // there is still none, the parent string is left unchanged.
		                  if (record == null) {
			                  record = DataProvider.getRecordByType(recType);
		                  }
		
		                  if (record != null) {
		                	  field.setParent(record.getParentStringSimple());
		                  }
	              } 
	              else {
	                      // A SELECT or EMPTY_COMBO choice removes the mapping: hasMapping, record
	                      // type and map name are cleared, and the map name combo holds only
	                      // EMPTY_COMBO.
	                      field.setHasMapping(false);
	                      field.setRecordType(null);
	                      cmbMapName.removeAll();
	                      cmbMapName.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
	                      cmbMapName.setText(cmbMapName.getItem(0));
	                      field.setMapName(null);
	              }
              
                  // Tree text, icon and percent mapped are refreshed after every record type
                  // change.
                  if (loop != null) selectedTreeItem.setText(loop.toString());
                  else selectedTreeItem.setText(field.toString());
                  resetIconImage();
                  OutboundController.calcPercentMapped();
              } catch(Exception e) {
            	  new ExceptionScreen(e);
              }
      }
      
	  @Override
	  protected void saveMapNameSelection() {
		  // After the base class saves the map name, a loop with a type that now has a map name
		  // gets its label refreshed and the loop icon.
		  super.saveMapNameSelection();
		  if (field.getMapName() != null && loop != null && loop.getType() != null && loop.getType().length() > 0) {
           	  selectedTreeItem.setText(loop.toString());
           	  selectedTreeItem.setImage(ImageManager.imgElementLoop24x16);
		  }
      }

	  private void loadOnErrorSelection() {
              // The combo shows KEEP_ORIGINAL_DATA when the flag is set and LEAVE_BLANK otherwise.
              cmbOnError.setText((field.isKeepOrigDataOnError()) ? LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA") : LocalizedText.getLocalizedString("LEAVE_BLANK"));
	  }
	  
	  private void saveOnErrorSelection() {
		      String onError = cmbOnError.getText();
		      // Keeping original data clears the stored default value and disables its row;
		      // leaving blank enables the row so a default can be entered. The box text itself is
		      // not cleared.
		      if (onError.equals(LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"))) {
		              field.setKeepOrigDataOnError(true);
		              field.setDefaultValue(null);
		              lblDefVal.setEnabled(false);
		              txtDefVal.setEnabled(false);
		      } 
		      else {
		              lblDefVal.setEnabled(true);
		              txtDefVal.setEnabled(true);
		              field.setKeepOrigDataOnError(false);
		      }
	  }

	  // default value
      private void loadDefaultValueSelection() {
              // The default value box is filled only when it is enabled, that is, when the
              // on-error combo does not show KEEP_ORIGINAL_DATA.
              String onError = cmbOnError.getText();
              if (onError.equals(LocalizedText.getLocalizedString("KEEP_ORIGINAL_DATA"))) {
                      lblDefVal.setEnabled(false);
                      txtDefVal.setEnabled(false);
              }
              else {
                      lblDefVal.setEnabled(true);
                      txtDefVal.setEnabled(true);
                      txtDefVal.setText((field.getDefaultValue() != null) ? field.getDefaultValue() : "");
              }
	  }

	  private void saveDefaultValueSelection() {
              try {
	              String val = txtDefVal.getText();
	              // An empty box stores null rather than an empty string.
	              if (val.equals("")) val = null;
	              field.setDefaultValue(val);
              } catch(Throwable t) {
                      new ExceptionScreen(t);
              }
	  }
	  // end default value    
      
      private void loadConstantValueSelection() {
              // A constant counts as mapped and has no record type or map name.
              field.setHasMapping(true);
              field.setRecordType(null);
              field.setMapName(null);
              String value = (field.getValue() != null) ? field.getValue() : "";
              value = Constant.getLocalizedTypeFromConstantType(value);
              DataProvider.loadConstantValueSelection(cmbConstantValue, value);

              try {
                      // Length is the displayed value's length times the repeat count; for
                      // example, a three-character value repeated 2 times gives "6". It is stored
                      // on the field too.
                      txtLength.setText("" + value.length() * field.getRepeat());
                      field.setLength(txtLength.getText());
              } 
              catch (Exception ex) {
                      ex.printStackTrace();
              }

              OutboundController.calcPercentMapped();
      }

      private void saveConstantValueSelection() {
              try {
                      field.setRecordType(null);
                      field.setMapName(null);
                      txtLength.setText("");
                      // NONE stores an empty value; other text is mapped back to its constant
                      // type.
                      String value = cmbConstantValue.getText();
                      if (value.equals(LocalizedText.getLocalizedString("NONE"))) value = "";
                      else value = Constant.getConstantTypeFromLocalizedType(value);
                      field.setValue(value);
                      // Length uses the displayed combo text, not the stored value, times the
                      // repeat box; for example, four displayed characters repeated 3 times give
                      // 12. A non-numeric repeat makes parseInt throw and leaves the length box
                      // empty.
                      int length = cmbConstantValue.getText().length();
                      int repeats = Integer.parseInt(txtConstantRepeat.getText());
                      txtLength.setText("" + length * repeats);
                      field.setLength(txtLength.getText());
              } catch(Throwable t) {
                      new ExceptionScreen(t);
              }
      }

      private void saveConstantRepeatSelection() {
              try {
	              // NONE counts as empty, and the CRLF and %RECORD_DELIMITER% display texts are
	              // replaced by those keys, so the keys' lengths are counted. For example, CRLF
	              // repeated 2 times gives 4 × 2 = 8.
	              String value = cmbConstantValue.getText();
	              if (value.equals(LocalizedText.getLocalizedString("NONE"))) value = null;
	              else if (value.equals(LocalizedText.getLocalizedString("CRLF"))) value = "CRLF";
	              else if (value.equals(LocalizedText.getLocalizedString("%RECORD_DELIMITER%"))) value = "%RECORD_DELIMITER%"; 
	              if (value == null) value = "";
	              int length = value.length();
	              int repeats = Integer.parseInt(txtConstantRepeat.getText());
	              txtLength.setText("" + length*repeats);
	              field.setLength(txtLength.getText());
	              // Both the computed length and the repeat text are stored on the field.
	              field.setRepeat(txtConstantRepeat.getText());
	              
	              // The Loop of the parent tree item gets a repeat of 0 on its field.
	              Loop parentItem = (Loop)selectedTreeItem.getParentItem().getData();
	              Field e = parentItem.getField();
	              
	              e.setRepeat(0); 
	              
	              System.out.println(selectedTreeItem.getParentItem().getItems());
	              
              } catch (Throwable t) {
                  // Any failure, such as a non-numeric repeat, restores the box from the model's
                  // repeat and shows the invalid-format message.
                  txtConstantRepeat.setText("" + field.getRepeat());
                  MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                  box.setMessage(LocalizedText.getLocalizedString("BOX_FORMAT_ENTERED_ISNT_VALID_FORMAT__CORRECT_IT"));	
                  box.setText(LocalizedText.getLocalizedString("BOX_ERR"));

                  box.open();
              }
      }
      
      private void loadConstantRepeatSelection() {
              int repeat = field.getRepeat();
              // A stored repeat of 0 is shown and stored as 1.
              if (repeat == 0) {
                      repeat = 1;
                      field.setRepeat(1);
              }
              txtConstantRepeat.setText("" + field.getRepeat());
      }
	

	/**
	 * Adds the option check boxes under nextTop in two columns, at x = 10 and x = 300, each
	 * writing its flag straight to the field. It then adds the workflow session row, the data
	 * depot panel and the advanced properties button, always inside the current
	 * fieldTypeComposite.
	 */
	private void createCheckBoxesComposite(Label nextTop)
	{
		btnCDataElem = new Button(fieldTypeComposite, SWT.CHECK  ); 
		btnCDataElem.setText(LocalizedText.getLocalizedString("BTN_CDATA_ELEM"));
		btnCDataElem.setSelection(field.isCDATAElement());
		btnCDataElem.addListener(SWT.Selection, new Listener(){	public void handleEvent(Event event) {field.setIsCDATAElement(btnCDataElem.getSelection());}	});

		// CDATA should only be used for child-less Element fields
		if(selectedTreeItem.getParentItem() == null || selectedTreeItem.getItemCount() > 0)
		{
			// Root items and items with tree children cannot be CDATA, so the box is disabled and
			// the field's flag is forced off.
			btnCDataElem.setEnabled(false);
			btnCDataElem.setSelection(false);
			field.setIsCDATAElement(btnCDataElem.getSelection());
		}
		
		btnEscapeXML = new Button(fieldTypeComposite, SWT.CHECK  ); 
		btnEscapeXML.setText(LocalizedText.getLocalizedString("BTN_ESCAPE_XML"));
		// The box shows the inverse of the stored flag: checked means getDontEscapeXML is false,
		// and ticking the box stores false.
		btnEscapeXML.setSelection(!field.getDontEscapeXML());
		btnEscapeXML.addListener(SWT.Selection, new Listener(){	public void handleEvent(Event event) {field.setDontEscapeXML(!btnEscapeXML.getSelection());}	});

		btnTrimData = new Button(fieldTypeComposite, SWT.CHECK | SWT.CENTER ); 
		btnTrimData.setText(LocalizedText.getLocalizedString("BTN_TRIM_DATA"));
		// Trim data does not apply to constants: for them the box is disabled and shown unchecked,
		// whatever is stored.
		btnTrimData.setSelection(field.isTrimData() && !"CONSTANT".equals(field.getFieldType()));
		btnTrimData.setEnabled(!"CONSTANT".equals(field.getFieldType()));
		btnTrimData.addListener(SWT.Selection, new Listener(){	public void handleEvent(Event event) {field.setTrimData(btnTrimData.getSelection());}	});
			    
		btnQuoteData = new Button(fieldTypeComposite, SWT.CHECK | SWT.NULL); 
		btnQuoteData.setText(LocalizedText.getLocalizedString("BTN_QUOTE_DATA"));
		btnQuoteData.setSelection(field.isQuoteData());
		btnQuoteData.addListener(SWT.Selection, new Listener(){	public void handleEvent(Event event) {field.setQuoteData(btnQuoteData.getSelection());}	});
			    	
		btnURLEncodeData = new Button(fieldTypeComposite, SWT.CHECK | SWT.CENTER ); 
		btnURLEncodeData.setText(LocalizedText.getLocalizedString("BTN_URLENCODE_DATA"));
		btnURLEncodeData.setSelection(field.isURLEncodeData());
		btnURLEncodeData.addListener(SWT.Selection, new Listener(){	public void handleEvent(Event event) {field.setURLEncodeData(btnURLEncodeData.getSelection());}	});
			    	
		btnSuppress = new Button(fieldTypeComposite, SWT.CHECK  ); 
		btnSuppress.setText(LocalizedText.getLocalizedString("BTN_SUPPRESS_TRAILING_FLD_DELIM"));
		btnSuppress.setSelection(field.getSuppressDelimiter());
		btnSuppress.addListener(SWT.Selection, new Listener(){	public void handleEvent(Event event) {field.setSuppressDelimiter(btnSuppress.getSelection());}	});
		// Suppress trailing delimiter is always disabled here and only shows the stored value.
		btnSuppress.setEnabled(false);
			    	
		btnReportTruncation = new Button(fieldTypeComposite, SWT.CHECK ); 
		btnReportTruncation.setText(LocalizedText.getLocalizedString("BTN_REPORT_TRUNCATION_ERRORS"));
		btnReportTruncation.setSelection(field.reportTruncationError());
		btnReportTruncation.addListener(SWT.Selection, new Listener(){	public void handleEvent(Event event) {field.setReportTruncationError(btnReportTruncation.getSelection());}	});
			    				    		    	
		btnIgnoreGlobalSub = new Button(fieldTypeComposite, SWT.CHECK ); 
		btnIgnoreGlobalSub.setText(LocalizedText.getLocalizedString("IGNORE_GLOBAL_SUB"));
		btnIgnoreGlobalSub.addListener(SWT.Selection, new Listener(){	public void handleEvent(Event event) {field.setIgnoreGlobalSub(btnIgnoreGlobalSub.getSelection());}	});
		btnIgnoreGlobalSub.setSelection(field.ignoreGlobalSub());
		
		btnUseRoundingForFloats = new Button(fieldTypeComposite, SWT.CHECK  ); 
		btnUseRoundingForFloats.setText(LocalizedText.getLocalizedString("BTN_ALLOW_ROUNDING_FOR_FLOAT"));
		btnUseRoundingForFloats.setSelection(field.getRound());
		// Rounding can be changed only for FLOAT fields.
		btnUseRoundingForFloats.setEnabled("FLOAT".equals(field.getFieldType()));
		btnUseRoundingForFloats.addListener(SWT.Selection, new Listener(){	public void handleEvent(Event event) {field.setRound(btnUseRoundingForFloats.getSelection());}	});
			    		    	
		btnRequired = new Button(fieldTypeComposite, SWT.CHECK );
		btnRequired.setText(LocalizedText.getLocalizedString("BTN_FLD_REQ"));
		btnRequired.setSelection(field.isRequired());
		btnRequired.addListener(SWT.Selection, new Listener(){	public void handleEvent(Event event) {field.setRequired(btnRequired.getSelection());}	});
			    		    			    	
	    // A new data depot panel is made for each composite, which is why saveFieldTypeSelection
	    // repopulates dds after a type change.
	    dds = DataDepotScreen.getInstance(fieldTypeComposite, 0, field);

		btnAddToWorkflow = new Button(fieldTypeComposite, SWT.CHECK );
		btnAddToWorkflow.setText(LocalizedText.getLocalizedString("BTN_ADD_TO_WF_SESSION"));
		btnAddToWorkflow.addListener(SWT.Selection, new Listener(){	
				public void handleEvent(Event event) 
				{
					// Checking add-to-workflow enables the name box and the apply-properties box
					// and resets apply-properties to off. It names the session data after the map
					// name or, if there is none, the localized UNNAMED text followed by the
					// current time in milliseconds. Unchecking disables both and clears the stored
					// name.
					if(btnAddToWorkflow.getSelection())
					{
						btnAddToWorkflowApplyPropsFirst.setEnabled(true);						
						btnAddToWorkflowApplyPropsFirst.setSelection(false);
						field.setFormatWFSessionData(false);

						txtAddToWorkflow.setEnabled(true);						
						txtAddToWorkflow.setText((field.getMapName() != null) ?  field.getMapName() : LocalizedText.getLocalizedString("UNNAMED") + System.currentTimeMillis());
						field.setWfSessionDataName(txtAddToWorkflow.getText());
					} else {
						btnAddToWorkflowApplyPropsFirst.setEnabled(false);
						txtAddToWorkflow.setEnabled(false);
						field.setWfSessionDataName(null);
					}
				}
		});

		txtAddToWorkflow = new Text(fieldTypeComposite, SWT.BORDER );
		txtAddToWorkflow.setEnabled(false);
		// A changed name is stored on focus loss.
		txtAddToWorkflow.addFocusListener(new FocusAdapter(){	public void focusLost(FocusEvent event) {field.setWfSessionDataName(txtAddToWorkflow.getText());}});
		
		btnAddToWorkflowApplyPropsFirst = new Button(fieldTypeComposite, SWT.CHECK );
		btnAddToWorkflowApplyPropsFirst.setText(LocalizedText.getLocalizedString("BTN_APPLY_FIELD_PROPERTIES"));
		btnAddToWorkflowApplyPropsFirst.setSelection(field.isFormatWFSessionData());
		btnAddToWorkflowApplyPropsFirst.setEnabled(false);
		btnAddToWorkflowApplyPropsFirst.addListener(SWT.Selection, new Listener(){	public void handleEvent(Event event) {field.setFormatWFSessionData(btnAddToWorkflowApplyPropsFirst.getSelection());}	});
			    		    	
		//restore the workflow session data name
		if(field.getWfSessionDataName() != null)
		{
			// A stored session data name means the option is on: the box is checked and the name
			// is restored with its row enabled.
			btnAddToWorkflow.setSelection(true);
			txtAddToWorkflow.setEnabled(true);
			txtAddToWorkflow.setText(field.getWfSessionDataName());
			btnAddToWorkflowApplyPropsFirst.setEnabled(true);
		}
			
		btnAdvancedProperties = new Button(fieldTypeComposite , SWT.PUSH );
		// The button text is derived from the field's template attributes.
		btnAdvancedProperties.setText(Utils.setAdvancedPropertiesButtonText(field.getTemplateAttribs()));
		btnAdvancedProperties.addListener(SWT.Selection, new Listener(){
				public void handleEvent(Event e){
					// The inbound type is stored on the button under INBOUND_TYPE before the
					// dialog is opened with the field and the button.
					btnAdvancedProperties.setData("INBOUND_TYPE", getInboundType(field));
					new AdvancedPropertiesDialog( AdvancedPropertiesDialog.OUTBOUND_FIELD, field, btnAdvancedProperties);
				}
		});

		btnSuppressEmptyRecords = new Button(fieldTypeComposite, SWT.CHECK ); 
		btnSuppressEmptyRecords.setText(LocalizedText.getLocalizedString("BTN_SUPPRESS_EMPTY_RECORDS"));
		btnSuppressEmptyRecords.setSelection(field.suppressEmptyElements());
		btnSuppressEmptyRecords.addListener(SWT.Selection, new Listener(){	public void handleEvent(Event event) {field.setSuppressEmptyElements(btnSuppressEmptyRecords.getSelection());}	});
			    		    	

		FormData data = new FormData();
		// Each column is chained top to bottom, every box 2 pixels below the one above it in its
		// column, starting 12 pixels below nextTop.
		data.top = new FormAttachment(nextTop, 12);
		data.left = new FormAttachment(0, 10);
		btnCDataElem.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(nextTop, 12);
		data.left = new FormAttachment(0, 300);
		btnEscapeXML.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnCDataElem, 2);
		data.left = new FormAttachment(0, 10);
		btnTrimData.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnEscapeXML, 2);
		data.left = new FormAttachment(0, 300);
		btnQuoteData.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnTrimData, 2);
		data.left = new FormAttachment(0, 10);
		btnURLEncodeData.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnQuoteData, 2);
		data.left = new FormAttachment(0, 300);
		btnSuppress.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnURLEncodeData, 2);
		data.left = new FormAttachment(0, 10);
		btnReportTruncation.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnSuppress , 2);
		data.left = new FormAttachment(0, 300);
		btnIgnoreGlobalSub.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnReportTruncation, 2);
		data.left = new FormAttachment(0, 10);
		btnUseRoundingForFloats.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnUseRoundingForFloats, 2);
		data.left = new FormAttachment(0, 10);
		btnSuppressEmptyRecords.setLayoutData(data);
	
		data = new FormData();
		data.top = new FormAttachment(btnIgnoreGlobalSub, 2);
		data.left = new FormAttachment(0, 300);
		btnRequired.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnSuppressEmptyRecords, 2);
		data.left = new FormAttachment(0, 10);
		btnAddToWorkflow.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnAddToWorkflow, 2);
		data.left = new FormAttachment(0, 35);
		data.width = 300;
		// A fixed 300-pixel name box, indented to x = 35 below the workflow check box, with
		// apply-properties to its right.
		txtAddToWorkflow.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnAddToWorkflow, 4);
		data.left = new FormAttachment(txtAddToWorkflow, 10);
		btnAddToWorkflowApplyPropsFirst.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(txtAddToWorkflow, 4);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100, -10);
		// The data depot panel spans the width below the workflow row, and the advanced button
		// sits 12 pixels under it.
		dds.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(dds, 12);
		data.left = new FormAttachment(0, 30);
		data.right = new FormAttachment(100, -30);
		btnAdvancedProperties.setLayoutData(data);
		
		Utils.changeStyles(fieldTypeComposite);
	}

	/**
	 * Creates the action label and combo once, while lblVariableCollectionActions is null, inside
	 * variableCollectionComposite, and grows that composite to one row.
	 */
	private void showVarCollectionActionWidgets()
	{
		if(lblVariableCollectionActions == null)
		{
			lblVariableCollectionActions = new Label (variableCollectionComposite, SWT.NONE);
			lblVariableCollectionActions.setText(LocalizedText.getLocalizedString("LBL_ACTIONS"));
			
			cmbVariableCollectionAction = new Combo(variableCollectionComposite, SWT.BORDER | SWT.READ_ONLY);
			cmbVariableCollectionAction.setItems(VariableCollection.getLocalizedVariableCollectionActions());
			cmbVariableCollectionAction.select(0);
			cmbVariableCollectionAction.addListener(SWT.Selection, new Listener(){
					public void handleEvent(Event event) 
					{
						String action = cmbVariableCollectionAction.getText();
						action = VariableCollection.getVariableCollectionActionFromLocalizedType(action);
						// The index mirrors the action except for INDEX, which clears the index
						// and shows the index widgets so a value can be chosen. Any other action
						// is stored as both action and index.
						field.setVariableCollectionAction(action);
						
						//setup the index. index is same as the action type except for the INDEX value
						if("INDEX".equals(action))
							field.setVariableCollectionIndex(null);
						else
							field.setVariableCollectionIndex(action);

						if("INDEX" .equals(action))
							showVarCollectionIndexWidgets();
						else
							removeVarCollectionIndexWidgets();
					}
			});

			FormData data = new FormData();
			data.top = new FormAttachment(0, 2);
			data.left = new FormAttachment(0, 0);
			lblVariableCollectionActions.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(0, 2);
			data.left = new FormAttachment(0, 135);
			data.right = new FormAttachment(100, 0);
			cmbVariableCollectionAction.setLayoutData(data);
			
			// A host height of 25 shows one row; the index widgets raise it to 45, and removing
			// the actions shrinks it to 1.
			data = (FormData)variableCollectionComposite.getLayoutData();	data.height = 25;
			variableCollectionComposite.layout(true);	fieldTypeComposite.layout(true);
			Utils.changeStyles(fieldTypeComposite);
			
	    	// The combo shows the stored action localized, or SELECT when there is none; the index
	    	// widgets follow the raw stored action.
	    	String action = field.getVariableCollectionAction();
	    	action = VariableCollection.getLocalizedTypeFromVariableCollectionAction(action);
	    	cmbVariableCollectionAction.setText((action != null)?action:LocalizedText.getLocalizedString("SELECT"));
	    	action = field.getVariableCollectionAction();		//Needs to be the untranslated INDEX value
	    	if("INDEX".equals(action))
	    		showVarCollectionIndexWidgets();
	    	else
	    		removeVarCollectionIndexWidgets();
		}
	}

	/**
	 * Creates the index row once, below the actions row, as an editable combo saved on selection
	 * and on focus loss.
	 */
	private void showVarCollectionIndexWidgets()
	{
		if(lblVariableCollectionIndex == null)
		{
			lblVariableCollectionIndex = new Label (variableCollectionComposite, SWT.NONE);
			lblVariableCollectionIndex.setText(LocalizedText.getLocalizedString("LBL_INDEX"));

			cmbVariableCollectionIndex = new Combo(variableCollectionComposite, SWT.BORDER);
			cmbVariableCollectionIndex.setItems(VariableCollection.getLocalizedVariableCollectionIndexes());
			cmbVariableCollectionIndex.select(0);
			cmbVariableCollectionIndex.addListener(SWT.Selection, new Listener(){
					public void handleEvent(Event event) 
					{
						String index = cmbVariableCollectionIndex.getText();
						index = VariableCollection.getVariableCollectionIndexFromLocalizedType(index);
						field.setVariableCollectionIndex(index);
					}
			});

			cmbVariableCollectionIndex.addFocusListener(new FocusAdapter(){
					public void focusLost(FocusEvent event) 
					{
						String index = cmbVariableCollectionIndex.getText();
						index = VariableCollection.getVariableCollectionIndexFromLocalizedType(index);
						field.setVariableCollectionIndex(index);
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
			
			data = (FormData)variableCollectionComposite.getLayoutData();	data.height = 45;
			variableCollectionComposite.layout(true);	fieldTypeComposite.layout(true);
			Utils.changeStyles(fieldTypeComposite);
			
			// The stored index is shown only when it has a localized form; otherwise the first
			// item selected above remains.
			String index = field.getVariableCollectionIndex();
			index = VariableCollection.getLocalizedTypeFromVariableCollectionIndex(index);
	    	if(index != null)
				cmbVariableCollectionIndex.setText((index != null)?index:LocalizedText.getLocalizedString("FIRST"));
		
		}
	}

	/**
	 * Disposing and nulling the widgets lets showVarCollectionIndexWidgets rebuild them later. The
	 * host returns to one row, and a CONSTANT field loses its index.
	 */
	private void removeVarCollectionIndexWidgets() 
	{
		if(lblVariableCollectionIndex != null)
		{
			lblVariableCollectionIndex.dispose();
			cmbVariableCollectionIndex.dispose();

			lblVariableCollectionIndex = null;
			cmbVariableCollectionIndex = null;
			
			FormData data = (FormData)variableCollectionComposite.getLayoutData();	
			data.height = 25;
			variableCollectionComposite.layout(true);
			fieldTypeComposite.layout(true);
			Utils.changeStyles(fieldTypeComposite);
			
			if(field != null && "CONSTANT".equals(field.getFieldType()))
				field.setVariableCollectionIndex(null);
		}
	}

	/**
	 * Hides the whole variable collection area by setting its height to 1; a CONSTANT field loses
	 * its index.
	 */
	private void removeVarCollectionActionWidgets() 
	{
		if(lblVariableCollectionActions != null)
		{
			lblVariableCollectionActions.dispose();
			cmbVariableCollectionAction.dispose();

			lblVariableCollectionActions = null;
			cmbVariableCollectionAction = null;
			
			FormData data = (FormData)variableCollectionComposite.getLayoutData();	
			data.height = 1;
			variableCollectionComposite.layout(true);
			fieldTypeComposite.layout(true);
			Utils.changeStyles(fieldTypeComposite);

			if(field != null && "CONSTANT".equals(field.getFieldType()))
				field.setVariableCollectionIndex(null);
		}
	}

	/**
	 * Fills the record type combo for the current source type and selects its first item; errors
	 * are shown through ExceptionScreen.
	 */
	protected void setCmbRecordTypeItems()
	{
		try 
		{
			// The section type defaults to BODY; a trailer wins if both header and trailer report
			// true.
			String type = "BODY";
			if(OutboundController.isHeader()){
				type = "HEADER";
			}
			if(OutboundController.isTrailer()){
				type = "TRAILER";
			}
			// Clear the list before refilling it for the selected source type
			cmbRecordType.removeAll();
			if(cmbSourceType.getText().equals(LocalizedText.getLocalizedString("INBOUND_DATA")))
			{
				// inboundDataOnly is raised only for the duration of the DataProvider call.
				OutboundController.inboundDataOnly = true;
				cmbRecordType.setItems(DataProvider.getRecordTypeComboValues(type));
				OutboundController.inboundDataOnly = false;
			} else if(cmbSourceType.getText().equals(LocalizedText.getLocalizedString("SYSTEM_ITEM")))
			{
				// The system and outbound item lists get SELECT prepended, or contain only
				// EMPTY_COMBO when empty.
				ArrayList recList = DataProvider.getLocalizedSystemItemList();
				if(recList.isEmpty()) {
					recList.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
				}
				else if(recList.size() >= 1) {
					recList.add(0, LocalizedText.getLocalizedString("SELECT"));	
				}
        		String [] strList = (String []) recList.toArray(new String[0]);	
				cmbRecordType.setItems(strList);				
			} else if(cmbSourceType.getText().equals(LocalizedText.getLocalizedString("OUTBOUND_ITEM")))
			{
				ArrayList recList = DataProvider.getLocalizedOutboundItemList();
				if(recList.isEmpty()){
					recList.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
				}
				else if(recList.size() >= 1) {
					recList.add(0, LocalizedText.getLocalizedString("SELECT"));	
				}
				
        		String [] strList = (String []) recList.toArray(new String[0]);	
        		cmbRecordType.setItems(strList);		
        		
			}
			cmbRecordType.setText(cmbRecordType.getItem(0));
		}
		catch (Throwable t ) 
		{
			new ExceptionScreen(t);
		}
	}
	
	/*Load Source Type Combo Selection*/
	protected void loadSourceTypeSelection() {
		// Derives the source type from where the stored record type is listed: outbound items give
		// OUTBOUND_ITEM, system items SYSTEM_ITEM, and anything else INBOUND_DATA. A field without
		// a record type is looked up as SELECT.
		try {
			String recType= "";
			if (field.getRecordType() != null) {
				recType = field.getRecordType();
			}
			else {
				recType = "SELECT";
			}
			String localizedRecType = LocalizedText.getLocalizedString(recType);
			ArrayList<String> outboundItemList = DataProvider.getLocalizedOutboundItemList();
			ArrayList<String> systemItemList = DataProvider.getLocalizedSystemItemList();
			if (outboundItemList.contains(localizedRecType)) {
				cmbSourceType.setText(LocalizedText.getLocalizedString("OUTBOUND_ITEM"));
			}
			else if (systemItemList.contains(localizedRecType)) {
				cmbSourceType.setText(LocalizedText.getLocalizedString("SYSTEM_ITEM"));
			}
			else {
				cmbSourceType.setText(LocalizedText.getLocalizedString("INBOUND_DATA"));
				
				//For XML, Header and Trailer items use a System Item as Source Type
				if (OutboundController.isXML() && (OutboundController.isHeader() || OutboundController.isTrailer())) {
					// XML header and trailer elements use SYSTEM_ITEM instead of INBOUND_DATA.
					cmbSourceType.setText(LocalizedText.getLocalizedString("SYSTEM_ITEM"));
				}
			}
			// Remembered so saveSourceTypeSelection can ignore a selection that does not change
			// the source type.
			savedSourceType = cmbSourceType.getText();
			
			/*Update Record Type Items*/
			setCmbRecordTypeItems();
			
			/*If Source Type is 'INBOUND DATA', show the Inbound Data composite else remove it*/
			if (cmbSourceType.getText().equals(LocalizedText.getLocalizedString("INBOUND_DATA"))) {
				// Inbound data is chosen in the trees, so the record type and map name combos are
				// disabled while the trees are shown.
				showInboundDataCompositeWidgets();
				cmbRecordType.setEnabled(false);
				cmbMapName.setEnabled(false);
			}
			else {
				removeInboundDataCompositeWidgets();
				cmbRecordType.setEnabled(true);
				cmbMapName.setEnabled(true);
			}
		}
		catch (Throwable t) {
			new ExceptionScreen(t);
		}
	}//End loadSourceTypeSelection()
	
	/*Save Source Type Selection*/
	protected void saveSourceTypeSelection() {
		// Reacts only to a real change of source type. SELECT leaves just EMPTY_COMBO in the
		// record type combo, other types reload its items, and saveRecordTypeSelection then stores
		// the combo's first entry.
		try {
			//Do Nothing if the Source Type has not changed
			if (cmbSourceType.getText().equals(savedSourceType)) {
				return;
			}
			
			savedSourceType = cmbSourceType.getText();
			
			/*If Source Type is 'SELECT', show the Record Type combo as empty*/
			if (cmbSourceType.getText().equals(LocalizedText.getLocalizedString("SELECT"))) {
				cmbRecordType.removeAll();
				cmbRecordType.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
				cmbRecordType.setText(cmbRecordType.getItem(0));
			}
			
			/*If Source Type is something else, load the appropriate Record Type Items*/
			else {
				setCmbRecordTypeItems();
			}
			
			saveRecordTypeSelection();
			
			/*If Source Type is 'INBOUND DATA', show the Inbound Data composite else remove it*/
			if (cmbSourceType.getText().equals(LocalizedText.getLocalizedString("INBOUND_DATA"))) {
				showInboundDataCompositeWidgets();
				cmbRecordType.setEnabled(false);
				cmbMapName.setEnabled(false);
				// The repetition index stays disabled until a repeating inbound item is selected.
				cmbMapRepetitionIndex.setEnabled(false);
			}
			else {
				removeInboundDataCompositeWidgets();
				cmbRecordType.setEnabled(true);
				cmbMapName.setEnabled(true);	
			}
		}
		catch (Throwable t) {
			new ExceptionScreen(t);
		}
	}//End saveSourceTypeSelection()
	
	/*Display the Inbound Data Composite Tab Folder*/
	protected void showInboundDataCompositeWidgets() {
		// Built once, while inboundDataTabFolder is null: a repetition index row, expand and
		// collapse buttons, and a tab folder with header, body and trailer trees. The host
		// composite is grown to 365 pixels.
		if (inboundDataTabFolder == null) {
			//Layout
			inboundDataTabFolder = new TabFolder(inboundDataComposite, SWT.BORDER);
			lblMapRepetitionIndex = new Label(inboundDataComposite, SWT.NONE);
			lblMapRepetitionIndex
					.setText(LocalizedText
							.getLocalizedString("LBL_REPETITION_INDEX") + ":");
			// Editable repetition index, saved on selection and on focus loss; key presses go
			// through Utils.checkInteger.
			cmbMapRepetitionIndex = new Combo(inboundDataComposite, SWT.BORDER);
			//Add Listeners
			cmbMapRepetitionIndex.addListener(SWT.Selection,
					new Listener() {
						@Override
						public void handleEvent(Event event) {
							saveMapRepetitionIndexSelection();
						}
					}); 
			cmbMapRepetitionIndex.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent event) {
					saveMapRepetitionIndexSelection();					
				}});
			cmbMapRepetitionIndex.addKeyListener(new KeyAdapter() { 
	            public void keyPressed(KeyEvent evt) { 
	              Utils.checkInteger(evt); 
	            } 
			});
			
			btnExpandMapUI = new Button(inboundDataComposite, SWT.PUSH);
			btnExpandMapUI.setImage(ImageManager.imgExpandAll16);
			btnExpandMapUI.setToolTipText(LocalizedText.getLocalizedString("BTN_EXPAND_ALL_ITEMS"));
			btnExpandMapUI.addMouseListener(new MouseAdapter() {
			    public void mouseDown(MouseEvent event) {
			    	// isCollapseMapUI suppresses the tree selection listeners while trees expand
			    	// or collapse; expanding also reloads the record type selection to re-select
			    	// the stored item.
			    	isCollapseMapUI = true;
			    	Utils.expandTree(inboundDataHeaderTree);
			    	Utils.expandTree(inboundDataBodyTree);
			    	Utils.expandTree(inboundDataTrailerTree);
			    	loadRecordTypeSelection();
			    	isCollapseMapUI = false;
			    }});
			btnCollapseMapUI = new Button(inboundDataComposite,SWT.PUSH);
			btnCollapseMapUI.setImage(ImageManager.imgCollapseAll16);
			btnCollapseMapUI.setToolTipText(LocalizedText.getLocalizedString("BTN_COLLAPSE_ALL_ITEMS"));
			btnCollapseMapUI.addMouseListener(new MouseAdapter() {
			    public void mouseDown(MouseEvent event) {
			    	isCollapseMapUI = true;
			    	Utils.collapseTree(inboundDataHeaderTree);
			    	Utils.collapseTree(inboundDataBodyTree);
			    	Utils.collapseTree(inboundDataTrailerTree);
			    	isCollapseMapUI = false;
			    }});
			
			FormData data;

			data = new FormData();
			data.top = new FormAttachment(0, 0);
			data.left = new FormAttachment(0, 0);
			lblMapRepetitionIndex.setLayoutData(data);
			
			data = new FormData();
			data.top = new FormAttachment(0, 0);
			data.left = new FormAttachment(0, 135);
			data.right = new FormAttachment(100, -1);
			cmbMapRepetitionIndex.setLayoutData(data);

			data = new FormData();
			// The buttons sit just above the tab folder, collapse flush with its right edge and
			// expand to the left of it.
			data.bottom = new FormAttachment(inboundDataTabFolder, -1);
			data.right = new FormAttachment(btnCollapseMapUI, -1);
			data.height = 16;
			data.width = 16;
			btnExpandMapUI.setLayoutData(data);

			data = new FormData();
			data.bottom = new FormAttachment(inboundDataTabFolder, -1);
			data.right = new FormAttachment(inboundDataTabFolder, 0, SWT.RIGHT);
			data.height = 16;
			data.width = 16;
			btnCollapseMapUI.setLayoutData(data);
			
			data = new FormData();
			data.top = new FormAttachment(lblMapRepetitionIndex, 26);
			data.left = new FormAttachment(0, 1);
			data.right = new FormAttachment(100, -1);
			inboundDataTabFolder.setLayoutData(data);
			
			createInboundDataHeaderTab(inboundDataTabFolder);
			createInboundDataBodyTab(inboundDataTabFolder);
			createInboundDataTrailerTab(inboundDataTabFolder);
			
			// The tab for the current section is selected; if several flags are true, the last one
			// applied wins.
			if (OutboundController.isHeader())
				inboundDataTabFolder.setSelection(inboundDataHeaderTab);
			
			if (OutboundController.isBody())
				inboundDataTabFolder.setSelection(inboundDataBodyTab);
			
			if (OutboundController.isTrailer())
				inboundDataTabFolder.setSelection(inboundDataTrailerTab);
			
			// The trees are filled only after all three tabs exist.
			populateInboundDataTrees();
			
			data = (FormData) inboundDataComposite.getLayoutData();
			data.height = 365;

			//Refresh and redraw all components
			inboundDataComposite.layout(true);
			fieldTypeComposite.layout(true);
			Utils.changeStyles(fieldTypeComposite);
		}
	}//End showInboundDataCompositeWidgets()
	
	/*Remove the Inbound Data Composite Tab Folder*/
	protected void removeInboundDataCompositeWidgets(){
		// Disposes the tab folder and repetition row and clears the tree selection; the host
		// shrinks to 1 pixel if it is still alive.
		if(inboundDataTabFolder != null) {
			inboundDataTabFolder.dispose();
			inboundDataTabFolder = null;
			lblMapRepetitionIndex.dispose();
			lblMapRepetitionIndex = null;
			cmbMapRepetitionIndex.dispose();
			cmbMapRepetitionIndex = null;
			selectedInboundDataTreeItem = null;
			
			if (!(inboundDataComposite.isDisposed())) {
				FormData data = (FormData) inboundDataComposite.getLayoutData();
				data.height = 1;
				
				//Refresh and redraw all components
				inboundDataComposite.layout(true);
				 fieldTypeComposite.layout(true);
			}
		}		
		Utils.changeStyles(fieldTypeComposite);
	}//End removeInboundDataCompositeWidgets()
	
	/*Create Header Tab*/
	protected void createInboundDataHeaderTab(TabFolder tabFolder) {
		inboundDataHeaderTab = new TabItem(tabFolder, SWT.PUSH);
		inboundDataHeaderTab.setText(LocalizedText.getLocalizedString("TAB_HEADER"));
		inboundDataHeaderScroller = new Composite(tabFolder, SWT.NONE);
		inboundDataHeaderScroller.setLayout(new FormLayout());
		inboundDataHeaderTab.setControl(inboundDataHeaderScroller);
		inboundDataHeaderTree = new Tree(inboundDataHeaderScroller, SWT.SINGLE);
		// Selecting a different header item updates the mapping combos and clears the other two
		// trees, so only one tree holds a selection.
		inboundDataHeaderTree.addListener(SWT.Selection,
				new Listener() {
					public void handleEvent(Event event) {
						if (!isCollapseMapUI)
							try {
							if (selectedInboundDataTreeItem != inboundDataHeaderTree
									.getSelection()[0]) {
								selectedInboundDataTreeItem = inboundDataHeaderTree
										.getSelection()[0];
								updateMappingCombosWithInboundDataSelection();
								inboundDataBodyTree.deselectAll();
								inboundDataTrailerTree.deselectAll();
							}

						} catch (Throwable t) {
							new ExceptionScreen(t);
						}
					}
				});
		FormData data = new FormData();
		data.top = new FormAttachment(0, 1);
		data.left = new FormAttachment(0, 1);
		data.right = new FormAttachment(100, -1);
		// Each tree is 275 pixels high within the 365-pixel host.
		data.height = 275;
		inboundDataHeaderTree.setLayoutData(data);//Refresh and redraw all components
		inboundDataHeaderScroller.layout(true);
	}//End createInboundDataHeaderTab()
	
	/*Create Body Tab*/
	protected void createInboundDataBodyTab(TabFolder tabFolder) {
		inboundDataBodyTab = new TabItem(tabFolder, SWT.PUSH);
		inboundDataBodyTab.setText(LocalizedText.getLocalizedString("TAB_BODY"));
		inboundDataBodyScroller = new Composite(tabFolder, SWT.NONE);
		inboundDataBodyScroller.setLayout(new FormLayout());
		inboundDataBodyTab.setControl(inboundDataBodyScroller);
		inboundDataBodyTree = new Tree(inboundDataBodyScroller, SWT.SINGLE);
		inboundDataBodyTree.addListener(SWT.Selection,
				new Listener() {
					public void handleEvent(Event event) {
						if (!isCollapseMapUI)
						try {
							// Body items can be mapped only from body sections; in a header or
							// trailer section the selection is cleared and an error shown.
							if (OutboundController.isHeader()
									|| OutboundController.isTrailer()) {
								inboundDataBodyTree.deselectAll();
								MessageBox box = new MessageBox(shell,
										SWT.ICON_ERROR | SWT.OK);
								box.setMessage(LocalizedText
										.getLocalizedString("BOX_INVALID_CANNOT_MAP_OUTBOUND_ITEM_HERE_1"));
								box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
								box.open();
							} else if (inboundDataBodyTree.getSelectionCount() > 0)
								if (selectedInboundDataTreeItem != inboundDataBodyTree
										.getSelection()[0]) {
									selectedInboundDataTreeItem = inboundDataBodyTree
											.getSelection()[0];
									updateMappingCombosWithInboundDataSelection();
									inboundDataHeaderTree.deselectAll();
									inboundDataTrailerTree.deselectAll();
								}
						} catch (Throwable t) {
							new ExceptionScreen(t);
						}
					}
				});
		FormData data = new FormData();
		data.top = new FormAttachment(0, 1);
		data.left = new FormAttachment(0, 1);
		data.right = new FormAttachment(100, -1);
		data.height = 275;
		inboundDataBodyTree.setLayoutData(data);//Refresh and redraw all components
		inboundDataBodyScroller.layout(true);
	}//End createInboundDataBodyTab()
	
	/*Create Trailer Tab*/
	protected void createInboundDataTrailerTab(TabFolder tabFolder) {
		inboundDataTrailerTab = new TabItem(tabFolder, SWT.PUSH);
		inboundDataTrailerTab.setText(LocalizedText.getLocalizedString("TAB_TRAILER"));
		inboundDataTrailerScroller = new Composite(tabFolder, SWT.NONE);
		inboundDataTrailerScroller.setLayout(new FormLayout());
		inboundDataTrailerTab.setControl(inboundDataTrailerScroller);
		inboundDataTrailerTree = new Tree(inboundDataTrailerScroller, SWT.SINGLE);
		inboundDataTrailerTree.addListener(SWT.Selection,
				new Listener() {
					public void handleEvent(Event event) {
						if (!isCollapseMapUI)
						try {
							// Trailer items can be mapped only from header or trailer sections; in
							// a body section the selection is cleared and an error shown.
							if (OutboundController.isHeader()
									|| OutboundController.isTrailer()) {
								if (selectedInboundDataTreeItem != inboundDataTrailerTree
										.getSelection()[0]) {
									selectedInboundDataTreeItem = inboundDataTrailerTree
											.getSelection()[0];
									updateMappingCombosWithInboundDataSelection();
									inboundDataHeaderTree.deselectAll();
									inboundDataBodyTree.deselectAll();
								}
							} else {
								inboundDataTrailerTree.deselectAll();
								MessageBox box = new MessageBox(shell,
									SWT.ICON_ERROR | SWT.OK);
								box.setMessage(LocalizedText
									.getLocalizedString("BOX_INVALID_CANNOT_MAP_OUTBOUND_ITEM_HERE_2"));
								box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
								box.open();
							}
						} catch (Throwable t) {
							new ExceptionScreen(t);
						}
					}
				});
		FormData data = new FormData();
		data.top = new FormAttachment(0, 1);
		data.left = new FormAttachment(0, 1);
		data.right = new FormAttachment(100, -1);
		data.height = 275;
		inboundDataTrailerTree.setLayoutData(data);

		inboundDataTrailerScroller.layout(true);
	}//End createInboundDataTrailerTab()
	
	/*Populate the Header, Body and Trailer Trees with layout items*/
	protected void populateInboundDataTrees() { 
		// All trees and the current selection are cleared before reloading.
		inboundDataHeaderTree.removeAll();
		inboundDataBodyTree.removeAll();
		inboundDataTrailerTree.removeAll();
		selectedInboundDataTreeItem = null;
		
		//A dependency without a path is prefixed with the selected workflow group
		String dependency = DataProvider.getInboundDependency();
		// A dependency without a slash is a bare template name; it is expanded to "<workflow
		// group>/inbound_templates/<name>" and stored back.
		if (dependency != null && dependency.indexOf("/") == -1) {
			dependency = OutboundController.getSelectedWorkflowGroupName()
					+ "/inbound_templates/" + dependency;
			DataProvider.setInboundDependency(dependency);
		}

		// Without a usable dependency, the trees stay empty.
		if (dependency == null || dependency.length() <= 0 || dependency.indexOf("/") == -1)
			return;
		//workflowGroup/inbound_templates/template
		String workflowGroup = dependency.substring(0, dependency.indexOf("/"));
		// The group is the text before the first slash and the template the text after the last;
		// for example, "WG/inbound_templates/Orders" gives WG and Orders.
		String template = dependency.substring(dependency.lastIndexOf("/") + 1);
		
		// An empty template name, from a dependency ending in a slash, clears the session's
		// selected inbound template.
		if (template == null || template.isEmpty()) {
			Session.setAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE", null);
			return;
		}

		//Load the inbound template
		InboundTemplateMaintenance itMaint = Session.getInboundTemplate(Session.getAttribute("ACCOUNT_NAME") + "/"
				+ workflowGroup + "/inbound_templates", template	+ ".xml", 2);
		//Get the Map objects
		com.norsalor.bridgegate.Record records = itMaint.getTempBody();
		Map templateHeader = itMaint.getTemplateHeader();
		// The data type comes from the template header's FILETYPE value. The three trees are built
		// from the same records, with section arguments 1, 2 and 3 in header, body and trailer
		// order.
		IDataType dataType = DataType.getDataType((String)templateHeader.get("FILETYPE"));
		OutboundController.buildSourceLayoutTree(inboundDataHeaderTree, records, itMaint, dataType, 1);	
		OutboundController.buildSourceLayoutTree(inboundDataBodyTree, records, itMaint, dataType, 2);	
		OutboundController.buildSourceLayoutTree(inboundDataTrailerTree, records, itMaint, dataType, 3);	
	}//End populateInboundDataTrees()

	/**
	 * Maps the selected inbound tree item onto the record type, map name and repetition index
	 * combos, saving each step. The record type is saved before map names are set because saving
	 * it refills the map name items.
	 */
	protected void updateMappingCombosWithInboundDataSelection() {

		// The repetition index is first cleared and saved as null, so it is set again only for
		// repeating items.
		cmbMapRepetitionIndex.setEnabled(false);
		cmbMapRepetitionIndex.removeAll();
		cmbMapRepetitionIndex.clearSelection();
		saveMapRepetitionIndexSelection();

		if (selectedInboundDataTreeItem != null && selectedInboundDataTreeItem.getData() != null) {
			// A String item stands for no mapping: the first record type entry is selected and
			// saved, with both combos disabled.
			if (selectedInboundDataTreeItem.getData() instanceof String) {

				cmbRecordType.select(0);
				cmbRecordType.setEnabled(false);
				cmbMapName.setEnabled(false);
				saveRecordTypeSelection();

			} else if (selectedInboundDataTreeItem.getData() instanceof FieldGroup) {

				// A field group maps its record type with FIELD_GROUP map names. A repeating group
				// is fixed to INTERNAL_ALL and enables a repetition index starting at the first
				// ALL value.
				FieldGroup fieldGroup = (FieldGroup) selectedInboundDataTreeItem.getData();
				cmbRecordType.setText((fieldGroup != null) && (fieldGroup.getRecordType() != null)
						? fieldGroup.getRecordType()
						: "");
				saveRecordTypeSelection();

				cmbMapName.setItems(Utils.getSpecialMapNameItemsFor("FIELD_GROUP"));
				cmbMapName.select(0);
				cmbMapName.setEnabled(true);
				saveMapNameSelection();

				if (fieldGroup.isRepeatingField()) {
					cmbMapName.setItems(new String[] { LocalizedText.getLocalizedString("INTERNAL_ALL") });
					cmbMapName.select(0);
					cmbMapName.setEnabled(false);
					saveMapNameSelection();

					cmbMapRepetitionIndex.setEnabled(OutboundController.isRepetitionIndexAllowed());
					cmbMapRepetitionIndex.setItems(Utils.getMapRepetitionIndexComboValues("ALL"));
					cmbMapRepetitionIndex.select(0);
					saveMapRepetitionIndexSelection();
				}
			} else if (selectedInboundDataTreeItem.getData() instanceof com.norsalor.bridgegate.Record) {

				com.norsalor.bridgegate.Record record = (com.norsalor.bridgegate.Record) selectedInboundDataTreeItem.getData();
				// With an XML dependency, a repeating element maps under its parent record and the
				// map name is fixed to the record type; otherwise RECORD map names are offered.
				if (OutboundController.isInboundDependencyXML()) {
					if (record.isXMLRepeatingElement()) {
						cmbRecordType.setText(record.getParentRecord().getSelectString());
					} else {
						cmbRecordType.setText(record.getSelectString());
					}
					saveRecordTypeSelection();

					cmbMapName.setText(record.getRecordType());
					cmbMapName.setEnabled(false);
				} else {
					cmbRecordType.setText(record.getRecordType());
					saveRecordTypeSelection();

					cmbMapName.setItems(Utils.getSpecialMapNameItemsFor("RECORD"));
					cmbMapName.select(0);
					cmbMapName.setEnabled(true);
				}

				// The inbound date pattern is copied only from a DATE record and is cleared
				// otherwise; the box is refreshed when the outbound field is DATE.
				if ((field != null) && (record != null) && "DATE".equals(record.getFieldType())) {
					field.setInboundPattern(record.getPattern());
				} else {
					field.setInboundPattern(null);
				}

				if ((field != null) && "DATE".equals(field.getFieldType())) {
					loadInboundDatePatternSelection();
				}

				saveMapNameSelection();

			} else if (selectedInboundDataTreeItem.getData() instanceof Field) {
				TreeItem parentOfSelectedItem = selectedInboundDataTreeItem.getParentItem();
				// A field's record type comes from its parent group, or from its parent record's
				// combo string.
				if (parentOfSelectedItem.getData() instanceof FieldGroup) {

					FieldGroup parentFieldGroup = (FieldGroup) parentOfSelectedItem.getData();
					cmbRecordType.setText(parentFieldGroup.getRecordType());
					saveRecordTypeSelection();

					if (parentFieldGroup.isRepeatingField()) {
						cmbMapRepetitionIndex.setEnabled(OutboundController.isRepetitionIndexAllowed());
						cmbMapRepetitionIndex.setItems(Utils.getMapRepetitionIndexComboValues("ALL"));
						cmbMapRepetitionIndex.select(0);
						saveMapRepetitionIndexSelection();
					}
				} else if (parentOfSelectedItem.getData() instanceof com.norsalor.bridgegate.Record) {

					com.norsalor.bridgegate.Record parentRecord = (com.norsalor.bridgegate.Record) parentOfSelectedItem.getData();
					cmbRecordType.setText(DataProvider.getRecordTypeForCombo(parentRecord.getParent(), parentRecord.getRecordType()));
					cmbRecordType.setText(parentRecord.getSelectString());
					saveRecordTypeSelection();
				}

				Field inboundField = (Field) selectedInboundDataTreeItem.getData();

				// The map name is the inbound field's map name, else its element name, else empty,
				// and the combo is locked.
				if ((inboundField != null) && (inboundField.getMapName() != null)) {
					cmbMapName.setText(inboundField.getMapName());
				} else {
					cmbMapName
							.setText((inboundField != null) && (inboundField.getElementName() != null) ? inboundField.getElementName() : "");
				}
				cmbMapName.setEnabled(false);

				if ((field != null) && (inboundField != null) && "DATE".equals(inboundField.getFieldType())) {
					field.setInboundPattern(inboundField.getPattern());
				} else {
					field.setInboundPattern(null);
				}

				if ((field != null) && "DATE".equals(field.getFieldType())) {
					loadInboundDatePatternSelection();
				}

				saveMapNameSelection();

				// A repeating inbound field enables the repetition index, starting at the first
				// ALL value.
				if (inboundField.isRepeatingField()) {
					cmbMapRepetitionIndex.setEnabled(OutboundController.isRepetitionIndexAllowed());
					cmbMapRepetitionIndex.setItems(Utils.getMapRepetitionIndexComboValues("ALL"));
					cmbMapRepetitionIndex.select(0);
					saveMapRepetitionIndexSelection();
				}
			}
		}
	}

	protected void setSelectedInboundDataTreeItem() {

		// Finds and selects the inbound tree item that matches the selected element's stored
		// mapping, and enables the map name combo when a record or source type is stored.
		if (selectedTreeItem != null) {

			String findItem = null;

			if (selectedTreeItem.getData() instanceof Field) {

				Field selectedItemField = (Field) selectedTreeItem.getData();
				if (selectedItemField != null) {
					if ((selectedItemField.getRecordType() != null) && !(selectedItemField.getRecordType().trim().isEmpty())) {
						cmbMapName.setEnabled(true);
					}

					findItem = Utils.getFindItem(selectedItemField);
				}

			} else if (selectedTreeItem.getData() instanceof Loop) {

				Loop selectedItemLoop = (Loop) selectedTreeItem.getData();

				if (selectedItemLoop != null) {

					if ((selectedItemLoop.getSourceType() != null) && !(selectedItemLoop.getSourceType().trim().isEmpty())) {
						cmbMapName.setEnabled(true);
					}

					findItem = Utils.getFindItem(selectedItemLoop);
				}
			}

			if (findItem != null) {
				Utils.setSelectedInboundDataTreeItem(findItem, selectedInboundDataTreeItem, inboundDataTabFolder, inboundDataHeaderTab,
						inboundDataBodyTab, inboundDataTrailerTab, inboundDataHeaderTree, inboundDataBodyTree, inboundDataTrailerTree, true);
			}

			// The inbound date pattern is refreshed from whatever item ends up selected.
			populateInboundDatePattern();
		}
	}

	protected void loadMapRepetitionIndex() {

		// Stored indexes are normalized first: non-repeating targets lose theirs and repeating
		// targets get CURRENT.
		setRepetitionForBackwardCompat();

		if ((field.getMapRepetitionIndex() != null) && !field.getMapRepetitionIndex().isEmpty()) {
			cmbMapRepetitionIndex.setEnabled(OutboundController.isRepetitionIndexAllowed());
			cmbMapRepetitionIndex.setItems(Utils.getMapRepetitionIndexComboValues("ALL"));
			String indexValue = LocalizedText.getLocalizedString(field.getMapRepetitionIndex());
			// A stored index that is not among the ALL values is added, so it can be shown.
			if (cmbMapRepetitionIndex.indexOf(indexValue) == -1) {
				cmbMapRepetitionIndex.add(indexValue);
			}
			cmbMapRepetitionIndex.setText(indexValue);
		} else {
			cmbMapRepetitionIndex.setEnabled(false);
			cmbMapRepetitionIndex.removeAll();
		}
	}

	protected void saveMapRepetitionIndexSelection() {

		// Non-empty text is passed through Utils.stripLettersFormNumeric and stored as its GUI
		// key. An empty, missing or disposed combo stores null.
		if ((cmbMapRepetitionIndex != null) && !cmbMapRepetitionIndex.isDisposed() && !cmbMapRepetitionIndex.getText().isEmpty()) {
			String value = Utils.stripLettersFormNumeric(cmbMapRepetitionIndex.getText(), true);
			cmbMapRepetitionIndex.setText(value);

			String indexKey = LocalizedText.getGUIKey(cmbMapRepetitionIndex.getText());
			field.setMapRepetitionIndex(indexKey);
		} else {
			field.setMapRepetitionIndex(null);
		}
	}

	protected void checkForRepeatingFG() {
		if (selectedInboundDataTreeItem != null) {
			// Keeps the previous map name when it is still offered after the items change;
			// otherwise the first item is selected.
			String previousText = cmbMapName.getText();
			if (selectedInboundDataTreeItem.getData() instanceof FieldGroup) {
				cmbMapName.setItems(Utils.getSpecialMapNameItemsFor("FIELD_GROUP"));

				FieldGroup fg = (FieldGroup) selectedInboundDataTreeItem.getData();

				if (fg.isRepeatingField()) {
					cmbMapName.setItems(new String[] { LocalizedText.getLocalizedString("INTERNAL_ALL") });
					cmbMapName.select(0);
					cmbMapName.setEnabled(false);
					saveMapNameSelection();
				}
			} else if (selectedInboundDataTreeItem.getData() instanceof com.norsalor.bridgegate.Record) {

				if (!OutboundController.isInboundDependencyXML()) {
					cmbMapName.setItems(Utils.getSpecialMapNameItemsFor("RECORD"));
				}
			}

			if (cmbMapName.indexOf(previousText) == -1) {
				cmbMapName.select(0);
			} else {
				cmbMapName.setText(previousText);
			}
		}
	}

	protected void setRepetitionForBackwardCompat() {
		// Aligns the stored index with the selected item. A field inside a group is judged by the
		// group, and other items by themselves. A stored index is cleared for non-repeating
		// targets, and a missing one becomes CURRENT for repeating targets.
		if (selectedInboundDataTreeItem != null) {

			if ((field.getMapRepetitionIndex() != null) && !field.getMapRepetitionIndex().isEmpty()) {

				if ((selectedInboundDataTreeItem != null) && (selectedInboundDataTreeItem.getData() != null)) {
					if (selectedInboundDataTreeItem.getData() instanceof FieldGroup) {

						FieldGroup fg = (FieldGroup) selectedInboundDataTreeItem.getData();
						if (!fg.isRepeatingField()) {
							field.setMapRepetitionIndex(null);
						}

					} else if (selectedInboundDataTreeItem.getData() instanceof Field) {

						TreeItem parentOfSelectedItem = selectedInboundDataTreeItem.getParentItem();
						if (parentOfSelectedItem.getData() instanceof FieldGroup) {
							FieldGroup pfg = (FieldGroup) parentOfSelectedItem.getData();
							if (!pfg.isRepeatingField()) {
								field.setMapRepetitionIndex(null);
							}

						} else {
							Field f = (Field) selectedInboundDataTreeItem.getData();
							if (!f.isRepeatingField()) {
								field.setMapRepetitionIndex(null);
							}
						}
					}
				}

			} else {

				if (selectedInboundDataTreeItem.getData() instanceof FieldGroup) {
					FieldGroup fg = (FieldGroup) selectedInboundDataTreeItem.getData();
					if (fg.isRepeatingField()) {
						field.setMapRepetitionIndex("CURRENT");
					}
				} else if (selectedInboundDataTreeItem.getData() instanceof Field) {

					TreeItem parentOfSelectedItem = selectedInboundDataTreeItem.getParentItem();
					if (parentOfSelectedItem.getData() instanceof FieldGroup) {
						FieldGroup pfg = (FieldGroup) parentOfSelectedItem.getData();
						if (pfg.isRepeatingField()) {
							field.setMapRepetitionIndex("CURRENT");
						}
					} else {
						Field f = (Field) selectedInboundDataTreeItem.getData();
						if (f.isRepeatingField()) {
							field.setMapRepetitionIndex("CURRENT");
						}
					}
				}
			}
		}
	}

	private void convertToXmlRecord() {

		// Switches the selection between Loop and Field to follow the loop-record choice; only
		// items without tree children are switched.
		String lpRecStr = cmbLoopRecord.getText();

		if (!checkSelectOrEmptyComboText(lpRecStr)) {

			// A real choice turns a field into a loop whose source name is the combo text.
			if ((object instanceof Field) && (selectedTreeItem.getItemCount() == 0)) {

				object = OutboundController.toXmlLoop((Field) object, null);

				((Loop) object).setLoopSourceName(lpRecStr);

				selectedTreeItem.setData(object);
			}

		} else {

			// A placeholder choice turns a loop back into a field.
			if ((object instanceof Loop) && (selectedTreeItem.getItemCount() == 0)) {
				object = OutboundController.toXmlField((Loop) object, null);

				selectedTreeItem.setData(object);
			}
		}

		// Only object and the tree item's data are replaced; the icon is then reset for the new
		// kind.
		resetIconImage();
	}

	private boolean checkSelectOrEmptyComboText(String text) {
		// True for SELECT and EMPTY_COMBO, in both localized and raw form; for example, "SELECT"
		// gives true and "INBOUND_DATA" false. A null text gives false.
		boolean isSelectOrEmptyComboText = true;
		if (!LocalizedText.getLocalizedString("SELECT").equals(text)
				&& !LocalizedText.getLocalizedString("EMPTY_COMBO").equals(text)
				&& !"SELECT".equals(text)
				&& !"EMPTY_COMBO".equals(text)) {

			isSelectOrEmptyComboText = false;
		}

		return isSelectOrEmptyComboText;
	}

	private void resetIconImage() {

		// A field's icon follows its mapping's name. With no mapping, CONSTANT shows the element
		// icon and other types the question icon. A placeholder name shows the question icon and
		// clears hasMapping; any other name shows the element icon and sets hasMapping.
		if (object instanceof Field) {

			String mapName = null;
			Option<MappingData> mappingValue = MappingDataGenerator.getMappingData(field);
			// The loop visits the mapping the Option holds, if any, and takes the name according
			// to the mapping kind.
			for (MappingData mapping : mappingValue) {
				if (mapping instanceof InboundMappingData) {
					InboundMappingData inboundMapping =
							(InboundMappingData) mapping;
					mapName = getMapNameFromInboundMappingData(inboundMapping);
				} else if (mapping instanceof SystemMappingData) {
					SystemMappingData systemMapping =
							(SystemMappingData) mapping;
					mapName = systemMapping.getSourceName();
				} else if (mapping instanceof OutboundMappingData) {
					OutboundMappingData outboundMapping =
							(OutboundMappingData) mapping;
					mapName = outboundMapping.getSourceName();
				}
			}

			if (mapName == null) {

				String fieldType = (((Field) object).getFieldType() != null)
						? ((Field) object).getFieldType()
						: "ALPHA";

				if (fieldType.equals("CONSTANT")) {
					selectedTreeItem.setImage(ImageManager.imgElement24x16);
				} else {
					selectedTreeItem.setImage(ImageManager.imgQuestion24x16);
				}
			} else if (checkSelectOrEmptyComboText(mapName)) {
				selectedTreeItem.setImage(ImageManager.imgQuestion24x16);
				((Field) object).setHasMapping(false);
			} else {
				selectedTreeItem.setImage(ImageManager.imgElement24x16);
				((Field) object).setHasMapping(true);
			}

		} else if (object instanceof Loop) {
			// A loop gets the loop icon when it has a type and the element icon otherwise.
			if ((((Loop) object).getType() != null) && (((Loop) object).getType().length() > 0)) {
				selectedTreeItem.setImage(ImageManager.imgElementLoop24x16);
			} else {
				selectedTreeItem.setImage(ImageManager.imgElement24x16);
			}
		}
	}

	protected void populateInboundDatePattern() {
		// Copies the inbound DATE pattern into a field that has none. In every other case for a
		// field or record item, the field's pattern is set to null. The box is then refreshed for
		// DATE fields.
		if (selectedInboundDataTreeItem != null) {
			if (selectedInboundDataTreeItem.getData() instanceof Field) {
				Field inboundField = (Field) selectedInboundDataTreeItem.getData();

				if ((field != null) && (field.getInboundPattern() == null) && (inboundField != null) && "DATE".equals(inboundField.getFieldType())) {
					field.setInboundPattern(inboundField.getPattern());
				} else {
					field.setInboundPattern(null);
				}
			} else if (selectedInboundDataTreeItem.getData() instanceof com.norsalor.bridgegate.Record) {
				com.norsalor.bridgegate.Record record = (com.norsalor.bridgegate.Record) selectedInboundDataTreeItem.getData();

				if ((field != null) && (field.getInboundPattern() == null) && (record != null) && "DATE".equals(record.getFieldType())) {
					field.setInboundPattern(record.getPattern());
				} else {
					field.setInboundPattern(null);
				}
			}
		}

		if ((field != null) && "DATE".equals(field.getFieldType())) {
			loadInboundDatePatternSelection();
		}
	}

	protected LoadingCache<String, Composite> buildMappingCache(Composite parent) {
		// The loader builds one composite per key: INBOUND_DATA gets an inbound record tree,
		// VARIABLE_COLLECTION and CUSTOM_DB_FIELD a source name combo, RECORD_LOOP_CONTROL a data
		// source composite, and any other key only the record options.
		return CacheBuilder.newBuilder().build(
				new CacheLoader<String, Composite>() {
					@Override
					public Composite load(@Nonnull String key) throws Exception {
						Composite composite;
						if ("INBOUND_DATA".equals(key)) {
							// The initial value is the screen's mapping narrowed with
							// Functions.to; tree changes are saved by saveLoopRecordMapping.
							Option<InboundMappingData> initial = mapping.flatMap(Functions.to(InboundMappingData.class));
							InboundRecordComposite inbound = new InboundRecordComposite(parent, initial);
							inbound.addUpdateListener(
									new UpdateListener<Option<MappingData>>() {
										@Override
										public void valueChanged(Option<MappingData> oldValue, Option<MappingData> newValue) {
											saveLoopRecordMapping(newValue.flatMap(Functions.to(InboundMappingData.class)));
										}
									});
							composite = inbound;
						} else if ("VARIABLE_COLLECTION".equals(key)) {
							// Both source name lists start with SELECT, followed by the names
							// DataProvider reports.
							List<String> fields = Lists.newArrayList(LocalizedText.getLocalizedString("SELECT"));
							fields.addAll(Arrays.asList(DataProvider.getVariablesFound(true)));
							composite = new SourceNameComposite(parent, "LBL_VAR_COLL", "VARIABLE_COLLECTION", fields);
						} else if ("CUSTOM_DB_FIELD".equals(key)) {
							List<String> fields = Lists.newArrayList(LocalizedText.getLocalizedString("SELECT"));
							fields.addAll(Arrays.asList(DataProvider.getCustomDBFieldsFound(null)));
							composite = new SourceNameComposite(parent, "CUSTOM_DB_FIELDS", "CUSTOM_DB_FIELD", fields);
						} else if ("RECORD_LOOP_CONTROL".equals(key)) {
							// Loop-over mapping changes are saved by saveLoopOverValueMapping.
							LoopOverComposite sourceComposite = new LoopOverComposite(parent, mapping);
							sourceComposite.addUpdateListener(new UpdateListener<Option<MappingData>>() {
								@Override
								public void valueChanged(Option<MappingData> oldValue, Option<MappingData> newValue) {
									saveLoopOverValueMapping(newValue);
								}
							});
							composite = sourceComposite;
						} else {
							composite = new RecordOptionsComposite(parent);
						}

						return composite;
					}
				}
		);
	}

	private DataSourceComposite createDataSourceComposite(Composite parent,
	                                                      Control top) {
		// Builds the data source section from the field's mapping. An auto-corrected mapping is
		// saved straight away, and the inbound pattern row is set from it.
		Option<MappingData> mapping = MappingDataGenerator.getMappingData(field);

		if ((field != null) && field.isAutoCorrectedMapping()) {
			saveMapping(mapping);
		}
		DataSourceComposite compositeDataSource = new DataSourceComposite(parent, mapping);
		enableDisableInboundPattern(mapping);
		compositeDataSource.addUpdateListener(new UpdateListener<Option<MappingData>>() {
			@Override
			public void valueChanged(Option<MappingData> oldValue, Option<MappingData> newValue) {
				// A user change ends the auto-corrected state before the new mapping is saved and
				// the pattern row updated.
				field.setAutoCorrectedMapping(false);
				saveMapping(newValue);
				enableDisableInboundPattern(newValue);
			}
		});
		// Attached 6 pixels below top and spanning the full width.
		FormData data = new FormData();
		data.top = new FormAttachment(top, 6);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		compositeDataSource.setLayoutData(data);
		return compositeDataSource;
	}

	private void saveMapping(Option<MappingData> newValue) {
		Log.debug(getClass(), "Received mapping: " + newValue.toString());
		// The old mapping is removed first, so None leaves the field unmapped. An inbound mapping
		// to a Field also applies that field's pattern properties through the base class.
		field.removeMapping();
		for (MappingData mapping : newValue) {
			mapping.map(field);
			for (InboundMappingData inbound : GeneralUtil.safeCast(mapping, InboundMappingData.class)) {
				for (Field inField : GeneralUtil.safeCast(inbound.getTarget(), Field.class)) {
					super.setInboundPatternProperties(inField);
				}
			}
		}

		resetIconImage();
	}

	private void enableDisableInboundPattern(Option<MappingData> newValue) {
		// Acts only while the DATE form's inbound pattern widgets exist. A mapped DATE inbound
		// field disables the row and shows its pattern; TODAY, YESTERDAY or TOMORROW disable it
		// with an empty pattern; anything else enables it with the stored pattern.
		if ((lblInboundDatePattern != null) && !lblInboundDatePattern.isDisposed() && (txtInboundDatePattern != null)
				&& !txtInboundDatePattern.isDisposed() && (btnInboundDatePattern != null) && !btnInboundDatePattern
				.isDisposed()) {
			boolean inboundDate = false;
			String inboundPattern = "";
			for (MappingData mapping : newValue) {
				if (mapping instanceof InboundMappingData) {
					TemplateItem source =
							((InboundMappingData) mapping).getTarget();
					Field inboundField =
							source != null && source instanceof Field ? (Field) source : null;
					if ((inboundField != null) && "DATE".equalsIgnoreCase(inboundField.getFieldType())) {
						inboundDate = true;
						inboundPattern = inboundField.getPattern() != null ? inboundField.getPattern() : "";
					}
				} else if (mapping instanceof SystemMappingData) {
					String sourceName =
							((SystemMappingData) mapping).getSourceName();
					inboundDate = (sourceName != null) && ("TODAY".equalsIgnoreCase(sourceName) || "YESTERDAY".equalsIgnoreCase(sourceName)
							|| "TOMORROW".equalsIgnoreCase(sourceName));
				} else if (mapping instanceof OutboundMappingData) {
					((OutboundMappingData) mapping).getSourceItem();
					((OutboundMappingData) mapping).getSourceName();
				}
			}

			if (inboundDate) {
				lblInboundDatePattern.setEnabled(false);
				txtInboundDatePattern.setEnabled(false);
				btnInboundDatePattern.setEnabled(false);
				txtInboundDatePattern.setText(inboundPattern);
			} else {
				lblInboundDatePattern.setEnabled(true);
				txtInboundDatePattern.setEnabled(true);
				btnInboundDatePattern.setEnabled(true);
				loadInboundDatePatternSelection();
			}
		}
	}

	/*
	 * Represents a field or repetition of data that is being created or edited on an
	 * outbound template. This allows the selection and mapping of a field to data.
	 */

	private class SourceNameComposite extends BridgeGateComposite
	{
		/**
		 * Source type written with each selected name, such as VARIABLE_COLLECTION.
		 */
		private final String sourceType;
		private Label label;
		private Combo cmbOptions;
		private Composite cmpRecordOptions;

		/**
		 * Create a composite with the given list of options
		 * and initial value.
		 * 
		 * @param parent the parent container.
		 * @param label localization key for composite label.
		 * @param sourceType the source type saved with the selected option.
		 * @param options list of options for the combo
		 */
		public SourceNameComposite(Composite parent, String label, String sourceType, List<String> options)
		{
			super(parent, SWT.NONE);
			this.sourceType = sourceType;
			createWidgets(label, options);
			layoutWidgets();
		}

		private void createWidgets(String label, List<String> options)
		{
			this.label = createLabel(label);
			// The combo starts at the loop's current source name.
			cmbOptions = createCombo(options, 
					Option.of(loop.getLoopSourceName()));
			cmbOptions.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Each selection replaces the loop's mapping with this source type and name.
					saveSourceName(sourceType, cmbOptions.getText());
				}
			});

			// Record options appear below the combo.
			cmpRecordOptions = new RecordOptionsComposite(this);
		}

		private void layoutWidgets()
		{
			label.setLayoutData(getPosition(0, 10));
			cmbOptions.setLayoutData(getPosition(0, 150, -10));
			cmpRecordOptions.setLayoutData(getPosition(cmbOptions, 0, 0));
		}
	}

	/**
	 * Loop-over source picker: a label, a separator and a DataSourceComposite, to which listeners
	 * and getMappingData are forwarded.
	 */
	private class LoopOverComposite extends SourceMappingComposite<MappingData>
	{
		private Label lblDataSource;
		private Label lblDataSourceSeparator;
		private DataSourceComposite source;

		public LoopOverComposite(Composite parent, Option<MappingData> initial)
		{
			super(parent);
			init(initial);
		}

		@Override
		public void addUpdateListener(UpdateListener<Option<MappingData>> listener) {
			// Listeners are attached straight to the inner source composite, so updates come from
			// it.
			source.addUpdateListener(listener);
		}

		@Override
		public Option<MappingData> getMappingData() {
			return source.getMappingData();
		}

		@Override
		protected void createWidgets(Option<MappingData> initial) {
			lblDataSourceSeparator = new Label(this, SWT.NONE);
			lblDataSourceSeparator.setImage(ImageManager.imgLine);

			// Widgets for the data source selection under "Loop Over"
			lblDataSource = new Label(this, SWT.NONE);
			lblDataSource.setText(LocalizedText.getLocalizedString("LBL_DATA_SOURCE"));
			source = new DataSourceComposite(this, initial);
		}

		@Override
		public void layoutWidgets() {

			// For the data source selection under "Loop Over"
			FormData data = new FormData();
			data.top = new FormAttachment(0, 4);
			data.left = new FormAttachment(0, 10);
			lblDataSource.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(lblDataSource);
			data.left = new FormAttachment(0, 10);
			data.right = new FormAttachment(100, -10);
			lblDataSourceSeparator.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(lblDataSourceSeparator);
			data.left = new FormAttachment(0, 0);
			data.right = new FormAttachment(100, 0);
			source.setLayoutData(data);
		}

	}

	/**
	 * Inbound record picker for a loop: record options above an inbound data tree filtered to
	 * items that can be looped over. Tree updates are republished to this composite's listeners.
	 */
	private class InboundRecordComposite extends SourceMappingComposite<InboundMappingData>
	{
		private InboundDataTree inboundDataTree;
		private RecordOptionsComposite recordOptions;

		/**
		 * Create a composite with an optional initial value.
		 * 
		 * @param parent the parent container.
		 * @param initial the initial value.
		 */
		public InboundRecordComposite(Composite parent, Option<InboundMappingData> initial)
		{
			super(parent);
			init(initial);
		}

		@Override
		public Option<MappingData> getMappingData() {
			return inboundDataTree.getMappingData();
		}

		@Override
		protected void createWidgets(Option<InboundMappingData> initial) {
			// Only tree items that can be looped over are shown
			inboundDataTree = new InboundDataTree(this, initial, new Predicate<TreeItem>()
			{
				@Override
				public boolean apply(TreeItem input) {
					// A record is shown unless it is a non-repeating field group, and such a group
					// is still shown when it contains a field group or a repeating field. A field
					// is shown only when it repeats. For example, a non-repeating group holding
					// only plain fields is hidden.
					boolean result = false;

					for(com.norsalor.bridgegate.Record data : GeneralUtil.safeCast(input.getData(), com.norsalor.bridgegate.Record.class))
					{
						result = !(data instanceof FieldGroup) || data.isRepeatingField();

						if(!result)
							result = FluentIterable.from(data.getFieldList()).anyMatch(new Predicate<TemplateItem>() {
								@Override
								public boolean apply(TemplateItem input) {
									return (Object) input instanceof FieldGroup || (input instanceof Field && ((Field)input).isRepeatingField());
								}
							});
					}

					for(Field f : GeneralUtil.safeCast(input.getData(), Field.class))
						result = f.isRepeatingField();

					return result;
				}
			});
			inboundDataTree.setText(LocalizedText.getLocalizedString("LBL_SHOWING_LOOPS_ONLY"));
			inboundDataTree.addUpdateListener(new UpdateListener<Option<MappingData>>()
			{
				@Override
				public void valueChanged(
						Option<MappingData> oldValue,
						Option<MappingData> newValue) 
				{
					publish(newValue);
				}
			});
			// Tree height 200 pixels.
			inboundDataTree.setTreeHeight(200);

			recordOptions = new RecordOptionsComposite(this);
			// The shell is relaid out through the outer screen's SashForm after the tree is built.
			ElementScreen.this.parent.getShell().layout(true);
		}

		@Override
		public void layoutWidgets()
		{
			recordOptions.setLayoutData(getPosition(0, 0, 0));
			inboundDataTree.setLayoutData(getPosition(recordOptions, 0, 0));
		}
	}

	/**
	 * Loop count and reset check boxes bound to the current loop; they require loop to be set.
	 */
	private class RecordOptionsComposite extends BridgeGateComposite
	{
		private Button btnLoopCount;
		private Button btnResetLoop;

		public RecordOptionsComposite(Composite parent)
		{
			super(parent, SWT.NONE);

			createWidgets();
			layoutWidgets();
		}

		private void createWidgets()
		{
			btnLoopCount = createCheckbox(
					LocalizedText.getLocalizedString("BTN_CREATE_COUNTER_FOR_LOOP"),
					loop.isCountLoops());
			btnLoopCount.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					// Changing the counter flag also re-checks the Loop/Field form.
					loop.setCountLoops(btnLoopCount.getSelection());
					convertToXmlRecord();
				}
			});

			btnResetLoop = createCheckbox(
					LocalizedText.getLocalizedString("BTN_RESET_LOOP"),
					loop.isResetLoop());
			btnResetLoop.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					loop.setIsResetLoop(btnResetLoop.getSelection());
				}
			});
		}

		private void layoutWidgets()
		{
			btnLoopCount.setLayoutData(getPosition(0, 150));
			btnResetLoop.setLayoutData(getPosition(btnLoopCount, 150));
		}
	}

	/**
	 * Defaults to BODY; a trailer wins over a header when both report true.
	 */
	private String getType() {
		String type = "BODY";

		if ( OutboundController.isHeader() ) {
			type = "HEADER";
		}

		if ( OutboundController.isTrailer() ) {
			type = "TRAILER";
		}

		return type;
	}

	/**
	 * returns selectable values for the "Record Loop Connections and Control" combo.
	 */
	List<String> loopRecordOptions() {

		// Raw keys; index 0 is SELECT and index 1 is INBOUND_DATA. A non-EDI source gives 11
		// entries ending in RECORD_LOOP_CONTROL; an EDI source gives 15.
		List<String> options = Lists.newArrayList(
				"SELECT",

				"INBOUND_DATA",

				"GLOBAL_SEGMENT_COUNT",
				"SEGMENT_COUNT",

				"VARIABLE_COLLECTION",
				"CUSTOM_DB_FIELD",

				"STATUS_MESSAGES",
				"PROCESSING_ERRORS",
				"TRANSLATION_ERRORS",
				"VALIDATION_ERRORS"
				);

		// Add these only if source is EDI.

		if ( OutboundController.isInboundDependencyEDI() ) {
			options.add("SEG_VAL_ERR");
			options.add("ELEM_VAL_ERR");
			options.add("TRN_SET_VAL_ERR");
			// The empty entry, like the three EDI error entries, clears the loop's parent string
			// when chosen.
			options.add("");
		}

		options.add("RECORD_LOOP_CONTROL");

		return options;
	}

	/**
	 * Saves the selected inbound record type value and populates the dependent combo with mapping details.
	 */
	private void saveLoopRecordSelection() {
		// VARIABLE_COLLECTION, CUSTOM_DB_FIELD and RECORD_LOOP_CONTROL are stored in raw form,
		// INBOUND_DATA keeps the current type, and other choices first clear it. Later, any real
		// choice other than INBOUND_DATA is stored as the type; for example, SEGMENT_COUNT is
		// first cleared and then stored as SEGMENT_COUNT.
		try {

			if ( loop != null ) {
				String inboundRecordType = cmbLoopRecord.getText();

				if ( LocalizedText.getLocalizedString("VARIABLE_COLLECTION").equals(inboundRecordType) || "VARIABLE_COLLECTION".equals(inboundRecordType)) {
					loop.setType("VARIABLE_COLLECTION");
				} else if ( LocalizedText.getLocalizedString("CUSTOM_DB_FIELD").equals(inboundRecordType) || "CUSTOM_DB_FIELD".equals(inboundRecordType)) {
					loop.setType("CUSTOM_DB_FIELD");
				} else if ( LocalizedText.getLocalizedString("RECORD_LOOP_CONTROL").equals(inboundRecordType) || "RECORD_LOOP_CONTROL".equals(inboundRecordType)) {
					loop.setType("RECORD_LOOP_CONTROL");
				} else if ( "INBOUND_DATA".equals(inboundRecordType)) {
					// keeps the current type
				} else {
					loop.setType(null);
				}

				if ( loopTypeViewForm != null && mappingCache != null && inboundRecordType != null ) {
					// The cached composite for the combo text is built on first use and shown
					// below the combo.
					Composite composite = mappingCache.get(inboundRecordType);
					loopTypeViewForm.setContent(composite);
				}

				if ( "SEG_VAL_ERR".equals( inboundRecordType ) ){
					loop.setParentString ( "" );
				} else if ( "ELEM_VAL_ERR".equals( inboundRecordType ) ){
					loop.setParentString ( "" );
				} else if ( "TRN_SET_VAL_ERR".equals( inboundRecordType ) ){
					loop.setParentString ( "" );
				} else if ( "".equals (inboundRecordType) ) {
					loop.setParentString ( "" );
				}

				// Every choice marks the loop mapped and clears its file type.
				loop.hasMapping = true;
				loop.setFileType ( null );

				if (!inboundRecordType.isEmpty() && !"INBOUND_DATA".equals(inboundRecordType)  && !checkSelectOrEmptyComboText(inboundRecordType) ) {
					loop.setType( inboundRecordType );
				} else {
					// do nothing
					GeneralUtil.noop();
				}

				// The icon follows the type just stored.
				if(loop.getType() != null && loop.getType().length() > 0)
					selectedTreeItem.setImage(ImageManager.imgElementLoop24x16);
				else
					selectedTreeItem.setImage(ImageManager.imgElement24x16);

				// A root-level loop in a header or trailer section is registered as that section's
				// loop on the template.
				if ( OutboundController.isHeader() && selectedTreeItem.getParentItem() == null ){
					otMaint.setHeaderLoop(loop);
				}
				if ( OutboundController.isTrailer() && selectedTreeItem.getParentItem() == null ){
					otMaint.setTrailerLoop(loop);
				}
			}

			// Relaid out even when the selection is a field.
			loopTypeViewForm.layout( true );

			if ( loop != null ) {
				selectedTreeItem.setText( loop.toString() );
			} else {
				selectedTreeItem.setText( field.toString() );
			}

		} catch ( Throwable t ) {
			new ExceptionScreen (t);
		}
	}

	/**
	 * Populates the inbound record type combo widget with new data.
	 */
	protected void populateInboundRecordTypeCombo() {
		List<String> options = loopRecordOptions();

		cmbLoopRecord.setItems( options );

		cmbLoopRecord.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// A new choice drops the loop's source type and name and the inbound tree
				// selection, and resets savedSourceType so the next source type save is not
				// skipped.
				if ( loop != null ) {
					loop.setSourceType( null );
					loop.setLoopSourceName( null );
				}
				selectedInboundDataTreeItem = null;
				savedSourceType = "";

				// The loop is then saved, the Loop/Field form re-checked, and the whole shell
				// relaid out.
				saveLoopRecordSelection();

				convertToXmlRecord();

				shell.layout(true, true);
			}
		});

		// Initial selection: a loop type found in options selects itself, a type not in options,
		// such as an inbound record type, selects INBOUND_DATA at index 1, and no loop or no type
		// selects index 0.
		int selected = 0;

		if(loop != null) {
			Option<String> selection = Option.of(loop.getType())
					.map(new Function<String, String>() {
						@Override
						public String apply(String input) {
							return options.contains(input) ? input : "INBOUND_DATA";
						}
					});

			selected = selection.flatMap(Functions.indexIn(options))
					.getOrElse(0);
		}

		cmbLoopRecord.select(selected);
	}

	/**
	 * Sets values in the appropriate inbound mapping data object.
	 * @param mapping an option object containing the mapping data, or none if there is none.
	 */
	private void saveLoopRecordMapping(Option<InboundMappingData> mapping)
	{
		// Replaces the loop's mapping. A present inbound mapping sets source type RELATION and is
		// stored by target kind, record or field; the label is then refreshed and the Loop/Field
		// form re-checked.
		loop.removeMapping();
		for(InboundMappingData inbound : mapping)
		{
			loop.setSourceType("RELATION");
			TemplateItem source = inbound.getTarget();
			loop.hasMapping = true;

			if((Object) source instanceof com.norsalor.bridgegate.Record)
				saveLoopRecordMapping((com.norsalor.bridgegate.Record)(Object)source);
			else if(source instanceof Field)
				saveLoopRecordMapping((Field)source);
		}

		//Update the text within the OML
		if ( loop != null ) {
			selectedTreeItem.setText( loop.toString());
		} else {
			selectedTreeItem.setText( field.toString() );
		}

		convertToXmlRecord();
	}

	/**
	 * Sets the parent type and field type for the current loop.
	 * @param source the record to map.
	 */	
	private void saveLoopRecordMapping(com.norsalor.bridgegate.Record source)
	{
		// The loop type is the record type, or null when that is empty; the parent string is the
		// record's simple parent.
		String recType = source.getRecordType();
		loop.hasMapping = true;

		loop.setFileType ( null );

		if ( recType != null && !recType.equals( "" ) ){
			loop.setType( recType );
		} else {
			loop.setType( null );;
		}

		loop.setParentString( source.getParentStringSimple() );
	}

	/**
	 * Sets the parent type and loop type for the current loop.
	 * @param source the field to map.
	 */
	private void saveLoopRecordMapping(Field source)
	{
		source.getParentRecord();
		// The type is the field's map name, or for an XML dependency its attribute or element
		// name. The parent string joins the simple parent and the record type with nothing between
		// them.
		String name = source.getMapName();
		if(name == null && OutboundController.isInboundDependencyXML())
			name = source.isAttribute() ? source.getAttribName() : source.getElementName();

		loop.setParentString( source.getParentStringSimple() + "" + source.getRecordType() );
		loop.setType( name );
	}

	/**
	 * Sets values in the appropriate system mapping data object.
	 * @param mapping an option object containing the mapping data, or none if there is none.
	 */	
	private void saveLoopOverValueMapping(Option<MappingData> mapping)
	{
		// Replaces the loop's mapping; a present value makes the loop a RECORD_LOOP_CONTROL and is
		// stored according to its kind.
		loop.removeMapping();

		// iterate over the mapping data and store what you find
		for(MappingData data : mapping)
		{
			loop.hasMapping = true;
			loop.setType("RECORD_LOOP_CONTROL");

			if(data instanceof SystemMappingData)
				saveLoopOverMapping((SystemMappingData)data);
			else if(data instanceof OutboundMappingData)
				saveLoopOverMapping((OutboundMappingData)data);
			else if(data instanceof InboundMappingData)
				saveLoopOverMapping((InboundMappingData)data);
		}

		//Update the text within the OML
		if ( loop != null )
			selectedTreeItem.setText( loop.toString() );
		else
			selectedTreeItem.setText( field.toString() );

		convertToXmlRecord();
	}

	/**
	 * Sets source values based on the mapping data param.
	 * @param mapping the mapping data.
	 */	
	private void saveLoopOverMapping(SystemMappingData mapping)
	{
		// Session and system constant mappings are checked before the general case.
		if(mapping instanceof SessionMappingData)
			saveLoopOverMapping((SessionMappingData)mapping);
		else if(mapping instanceof SystemConstantMappingData)
			saveLoopOverMapping((SystemConstantMappingData)mapping);
		else
		{
			loop.setSourceType(mapping.getSourceItem());
			loop.setLoopSourceName(mapping.getSourceName());
		}
	}

	/**
	 * Sets source values based on the mapping data param.
	 * @param mapping the mapping data.
	 */	
	private void saveLoopOverMapping(SystemConstantMappingData mapping)
	{
		loop.setSourceType(mapping.getSourceItem());
		loop.setLoopSourceName(mapping.getSourceName());
	}

	/**
	 * Sets source values based on the mapping data param.
	 * @param mapping the mapping data.
	 */	
	private void saveLoopOverMapping(SessionMappingData mapping)
	{
		loop.setSourceType(mapping.getSourceItem());
		loop.setLoopSourceName(mapping.getSourceName());

		// Only the last value of each is kept
		for(String itemId : mapping.getItemId())
			loop.setWfItemId(itemId); 
		for(String itemLocation : mapping.getItemLocation())
			loop.setWfItemLocation(itemLocation);
	}

	/**
	 * Sets source values based on the mapping data param.
	 * @param mapping the mapping data.
	 */	
	private void saveLoopOverMapping(OutboundMappingData mapping)
	{
		loop.setSourceType(mapping.getSourceItem());
		loop.setLoopSourceName(mapping.getSourceName());
	}

	/**
	 * Sets source values based on the mapping data param.
	 * @param mapping the mapping data.
	 */	
	private void saveLoopOverMapping(InboundMappingData mapping)
	{
		// Stores the inbound target by kind. A field gives its map name, record type and its
		// parent record's parent. A field group gives its source or INTERNAL_ALL plus the
		// repetition index. A record gives its source, or else its type for an XML repeating
		// element and INTERNAL_TOTAL_RECTYPE_COUNT otherwise.
		TemplateItem target = mapping.getTarget();
		Option<String> source = mapping.getSource();
		Option<String> index = mapping.getIndex();

		// Values need to be set based on the type of the
		// selected template item.
		if(target instanceof Field)
		{
			Field f = (Field)target;
			com.norsalor.bridgegate.Record parent = f.getParentRecord();

			loop.setLoopSourceName(InboundMappingDataGenerator.getMapName(f));
			loop.setSourceType(f.getRecordType());
			loop.setSourceTypeParent(parent.getParentStringSimple());
		}
		else if((Object) target instanceof FieldGroup)
		{
			FieldGroup fg = (FieldGroup)(Object)target;

			loop.setLoopSourceName(source.getOrElse("INTERNAL_ALL"));
			loop.setSourceType(fg.getRecordType());
			loop.setSourceTypeParent(fg.getParentStringSimple());
			loop.setMapRepetitionIndex(index.getOrElse((String)null));
		}
		else if((Object) target instanceof com.norsalor.bridgegate.Record)
		{
			com.norsalor.bridgegate.Record r = (com.norsalor.bridgegate.Record)(Object)target;

			loop.setLoopSourceName(source.getOrElse(r.isXMLRepeatingElement() ? r.getRecordType() : "INTERNAL_TOTAL_RECTYPE_COUNT"));
			loop.setSourceType(r.getRecordType());
			loop.setSourceTypeParent(r.getParentStringSimple());
		}
	}
	
	private void saveSourceName(String sourceType, String sourceName) 
	{
		// Placeholder names leave the loop with no mapping; real names store the source type and
		// name. The label and icon are refreshed either way.
		loop.removeMapping();
		if ( !checkSelectOrEmptyComboText(sourceName) ) {
			loop.setSourceType( sourceType );
			loop.setLoopSourceName( sourceName );
		}

		//Update the text within the OML
		if ( loop != null ) 
			selectedTreeItem.setText( loop.toString() );
		else 
			selectedTreeItem.setText( field.toString() );

		resetIconImage();
	}

	/**
	 * Get the type of field map mapping from the given inbound mapping.
	 * @param mapping the inbound mapping data.
	 * @return the field map mapped to, or null if none.
	 */
	private String getMapNameFromInboundMappingData(InboundMappingData mapping) {
		// Name used for the icon check: a field's map name, or for an XML dependency its attribute
		// or element name; a record's type; otherwise null. Errors are printed and null is
		// returned.
		String mapName 	= null;
		try {
			TemplateItem source = mapping.getTarget();

			if ( source != null && source instanceof Field) {
				Field inboundField = (Field) source;

				if ( inboundField.getMapName() == null && OutboundController.isInboundDependencyXML() ) {
					mapName = (inboundField.isAttribute() ? inboundField.getAttribName()
							: inboundField.getElementName());
				} else {
					mapName = (inboundField.getMapName() != null ? inboundField
							.getMapName() : null);
				}
			} else if ( source != null && (Object) source instanceof com.norsalor.bridgegate.Record ) {
				com.norsalor.bridgegate.Record inboundRecord = (com.norsalor.bridgegate.Record) (Object) source;
				mapName = (inboundRecord.getRecordType() != null ? inboundRecord
						.getRecordType() : null);
			}

		} catch (Exception ex ) {
			ex.printStackTrace();
		}
		return mapName;
	}
} //End ElementScreen
