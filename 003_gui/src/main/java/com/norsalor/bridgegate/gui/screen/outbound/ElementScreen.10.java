package com.norsalor.bridgegate.gui.screen.outbound;

import com.google.common.base.Predicate;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.OutboundTemplateMaintenance;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.function.Function;
import com.norsalor.bridgegate.function.Functions;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.DataSourceComposite;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.SourceMappingComposite;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.inbound.InboundDataTree;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.inbound.InboundMappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.inbound.InboundMappingDataGenerator;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.outbound.OutboundMappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.system.SessionMappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.system.SystemConstantMappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.system.SystemMappingData;
import com.norsalor.bridgegate.gui.widgets.BridgeGateComposite;
import com.norsalor.bridgegate.gui.widgets.LocalizedCombo;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.GeneralUtil;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Represents a field or repetition of data that is being created or edited on an
 * outbound template. This allows the selection and mapping of a field to data.
 */
public class ElementScreen extends OutboundFieldScreenBase 
{
	Shell shell = (Shell) Session.getAttribute("SHELL");
	OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance)Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
	private final SashForm parent;

	Loop loop;

	// Loop Composite
	ViewForm loopTypeViewForm;

	LocalizedCombo cmbLoopRecord;

	protected LoadingCache<String, Composite> mappingCache;
	private Option<MappingData> mapping = None.of();

	private class SourceNameComposite extends BridgeGateComposite
	{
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
			cmbOptions = createCombo(options, 
					Option.of(loop.getLoopSourceName()));
			cmbOptions.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					saveSourceName(sourceType, cmbOptions.getText());
				}
			});

			cmpRecordOptions = new RecordOptionsComposite(this);
		}

		private void layoutWidgets()
		{
			label.setLayoutData(getPosition(0, 10));
			cmbOptions.setLayoutData(getPosition(0, 150, -10));
			cmpRecordOptions.setLayoutData(getPosition(cmbOptions, 0, 0));
		}
	}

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
			inboundDataTree.setTreeHeight(200);

			recordOptions = new RecordOptionsComposite(this);
			ElementScreen.this.parent.getShell().layout(true);
		}

		@Override
		public void layoutWidgets()
		{
			recordOptions.setLayoutData(getPosition(0, 0, 0));
			inboundDataTree.setLayoutData(getPosition(recordOptions, 0, 0));
		}
	}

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
			options.add("");
		}

		options.add("RECORD_LOOP_CONTROL");

		return options;
	}

	/**
	 * Saves the selected inbound record type value and populates the dependent combo with mapping details.
	 */
	private void saveLoopRecordSelection() {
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

				loop.hasMapping = true;
				loop.setFileType ( null );

				if (!inboundRecordType.isEmpty() && !"INBOUND_DATA".equals(inboundRecordType)  && !checkSelectOrEmptyComboText(inboundRecordType) ) {
					loop.setType( inboundRecordType );
				} else {
					// do nothing
					GeneralUtil.noop();
				}

				if(loop.getType() != null && loop.getType().length() > 0)
					selectedTreeItem.setImage(ImageManager.imgElementLoop24x16);
				else
					selectedTreeItem.setImage(ImageManager.imgElement24x16);

				if ( OutboundController.isHeader() && selectedTreeItem.getParentItem() == null ){
					otMaint.setHeaderLoop(loop);
				}
				if ( OutboundController.isTrailer() && selectedTreeItem.getParentItem() == null ){
					otMaint.setTrailerLoop(loop);
				}
			}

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
				if ( loop != null ) {
					loop.setSourceType( null );
					loop.setLoopSourceName( null );
				}
				selectedInboundDataTreeItem = null;
				savedSourceType = "";

				saveLoopRecordSelection();

				convertToXmlRecord();

				shell.layout(true, true);
			}
		});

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
}
