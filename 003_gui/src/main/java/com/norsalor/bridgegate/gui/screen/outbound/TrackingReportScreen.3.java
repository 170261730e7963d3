package com.norsalor.bridgegate.gui.screen.outbound;

import com.google.common.collect.ImmutableList;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.TrackingReportFieldList;
import com.norsalor.bridgegate.TrackingReportItem;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.db.TrackingReport;
import com.norsalor.bridgegate.db.TrackingReportField;
import com.norsalor.bridgegate.fieldtypes.Constant;
import com.norsalor.bridgegate.fieldtypes.FieldType;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.DataSourceComposite;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingDataGenerator;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.GeneralUtil;
import java.util.HashMap;
import java.util.List;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.TreeItem;

public class TrackingReportScreen extends OutboundScreenBase{
	public TrackingReportItem trackingReportItem;
	private TreeItem selectedTreeItem;
	private Combo cmbStatementType;
	private Combo cmbTrackingReport;
	public Table table;
	public TableColumn column2;
	private TrackingReport selectedTrackingReport = null;
	private TrackingReportField lastSelectedTrackingReportField;
	private Button btnPerformInsertIfUpdtFailed;
	private Button btnIgnoreIfAck;
	private Combo cmbFieldType;
	private Label lblFieldType;
	private ViewForm variableActionViewForm;
	private ViewForm fieldTypeViewForm;
	private String inTemplate;
	private String outTemplate;
	
	public void populateTrackingReportList() {
		try {
			String selectedStatementType = cmbStatementType.getItem(cmbStatementType.getSelectionIndex());
			String selectedTrackingReportName = cmbTrackingReport.getItem(cmbTrackingReport.getSelectionIndex());
			trackingReportItem.getTrackingReportFieldList().isEmpty();
			List<TrackingReport> buff = (List<TrackingReport>) (List) Session.getAttribute("TRACKING_REPORT");
			for(TrackingReport tr : buff){
				if(selectedTrackingReportName.equalsIgnoreCase(tr.getName())){
					this.selectedTrackingReport = tr;
					break;
				}
			}
			table.removeAll();
			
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
			// If no report name matched, selectedTrackingReport keeps its earlier value (null on
			// first use), and the outer catch swallows the resulting exception.
			for(TrackingReportField trf : selectedTrackingReport.getFields()){
				// ID and BG_TIMESTAMP are never offered for mapping, whatever their insert or
				// update flags.
				if(!"ID".equalsIgnoreCase(trf.getFieldName()) && !"BG_TIMESTAMP".equalsIgnoreCase(trf.getFieldName())){
					// An INSERT lists only fields flagged for insert, with an empty second column;
					// an UPDATE lists fields that are updatable or key, with "Y"/"N" in the key
					// column.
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
			try{
				// Carries mappings over by field name from the previous list, so switching
				// statement type or report keeps what was already mapped for fields present in
				// both.
				TrackingReportFieldList oldTrackingReportFieldList = trackingReportItem.getTrackingReportFieldList();
				for(TrackingReportField trf : newTrackingReportFieldList){
					TrackingReportField oldField = oldTrackingReportFieldList.getField(trf.getFieldName());
					if(oldField != null && oldField.getField() != null){
						// The new Field is built from the old one's template attributes rather
						// than reusing the old Field object itself.
						trf.setField(new Field(oldField.getField().getTemplateAttribs()));
						trf.fillFieldMap();
					}else if(trf!=null && trf.getField()==null){
						trf.setField(new Field());
						trf.fillFieldMap();
						InboundTemplateMaintenance itMaint = null;
						if(Utils.inboundDependency(DataProvider.getInboundDependency())!=null && !Utils.inboundDependency(DataProvider.getInboundDependency()).isNone()){
							itMaint = (InboundTemplateMaintenance) Utils.inboundDependency(DataProvider.getInboundDependency()).get();
						}
						trf.autoMapTrackingReportField(trf, inTemplate, outTemplate, false,itMaint);
					}
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
			trackingReportItem.setTrackingReportFieldList(newTrackingReportFieldList);
			trackingReportItem.setReportName(selectedTrackingReport.getName());
			trackingReportItem.setStatementType(selectedStatementType.toUpperCase());
			// The tree item holds the same TrackingReportItem, so later edits to its fields are
			// seen through the tree without another setData.
			selectedTreeItem.setData(trackingReportItem);
			try{
				// Defaults to the first row when nothing is selected; on an empty table getItem
				// throws, which is caught, and lastSelectedTrackingReportField keeps its previous
				// value.
				int index = table.getSelectionIndex();
				if(index == -1){
					index = 0;
				}
				table.setSelection(index);
				TableItem item = table.getItem(index);
				String selectedTrackingReportFieldName = item.getText();
				for(TrackingReportField trf : trackingReportItem.getTrackingReportFieldList()){
					if(trf.getFieldName().equalsIgnoreCase(selectedTrackingReportFieldName)){
						if(trf!=null && trf.getField()==null){
							trf.setField(new Field());
						}
						lastSelectedTrackingReportField = trf;
						break;
					}
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
			// With no rows the detail area is replaced by an empty composite, though
			// createTrackingReportFieldComposite below rebuilds it again from
			// lastSelectedTrackingReportField.
			if(table.getItems().length<= 0){
				Composite oldComposite = (Composite) variableActionViewForm.getContent();
				if (oldComposite != null && !oldComposite.isDisposed()) {
					oldComposite.dispose();
				}
				Composite variableActionComposite = new Composite(variableActionViewForm,SWT.NONE);
				FormLayout compLayout = new FormLayout();
				variableActionComposite.setLayout(compLayout);
				variableActionViewForm.setContent(variableActionComposite);
			}
			createTrackingReportFieldComposite();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	public void saveTrackingReportSelection(){
		populateTrackingReportList();
	}
	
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
		cmbFieldType.setItems(FieldType.getLocalizedFieldTypes());
		cmbFieldType.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				try{
					Field trfField = lastSelectedTrackingReportField.getField();
					HashMap fieldMap = trfField.getTemplateAttribs();
					String fieldType = cmbFieldType.getText();
					// This compares the localized combo text with the internal "CONSTANT" name,
					// while the length check below uses the converted internal type.
					if(!"CONSTANT".equals(fieldType)){
						fieldMap.remove("VALUE");
						trfField.setValue(null);
					}
					if(!"CONSTANT".equals(FieldType.getFieldTypeFromLocalizedType(cmbFieldType.getText()))){
						fieldMap.remove("LENGTH");
						trfField.setLength("0");
					}else{
						String value = trfField.getValue();
						if(value != null){
							if(value.equals(LocalizedText.getLocalizedString("NONE"))){
								value = "";
							}else{
								value = Constant.getConstantTypeFromLocalizedType(value);
							}
							// Length is the constant's text length times the repeat count, e.g. a
							// 3-character constant repeated 4 times gives "12"; the localized NONE
							// entry counts as length 0.
							trfField.setLength(""+value.length() * trfField.getRepeat());
						}else{
							trfField.setLength("0");
						}
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
				// Runs even when the length update above throws, so the detail composite always
				// follows the combo.
				saveFieldTypeSelection();
			}
		});
		fieldTypeViewForm = new ViewForm(variableActionComposite,SWT.NONE);
		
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
		
		// Requires lastSelectedTrackingReportField to be set; populateTrackingReportList gives it
		// a Field before this is called.
		Field trfField = lastSelectedTrackingReportField.getField();
		HashMap fieldMap = trfField.getTemplateAttribs();
		String fieldType = (String) fieldMap.get("FIELDTYPE");
		
		// A field with no stored type defaults to the first combo entry, and that type is written
		// back into the attribute map before the combo text is set.
		if(fieldType == null){
			cmbFieldType.select(0);
			fieldType = cmbFieldType.getText();
			fieldMap.put("FIELDTYPE", FieldType.getFieldTypeFromLocalizedType(fieldType));
		}
		cmbFieldType.setText(FieldType.getLocalizedTypeFromFieldType(fieldType));
		
		// Builds the type-specific composite inside fieldTypeViewForm, so fieldTypeViewForm must
		// already exist at this point.
		saveFieldTypeSelection();
		
		Utils.changeStyles(variableActionComposite);
	}
	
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
		// Repeating-field marking applies only when the inbound dependency is MULTI_DELIMITED.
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
	
	private void saveFieldTypeSelection(){
		try{
			if(lastSelectedTrackingReportField == null){
				return;
			}
			Field trfField = lastSelectedTrackingReportField.getField();
			HashMap fieldMap = trfField.getTemplateAttribs();
			String fieldType = cmbFieldType.getText();
			if(!"CONSTANT".equals(fieldType)){
				fieldMap.remove("VALUE");
				trfField.setValue(null);
			}
			// The localized SELECT entry means no type: the type is cleared and all mapping
			// attributes are removed.
			if(LocalizedText.getLocalizedString("SELECT").equals(fieldType)){
				fieldMap.remove("FIELDTYPE");
				trfField.setFieldType(null);
				trfField.setHasMapping(false);
				removeMapping(lastSelectedTrackingReportField);
			}else{
				fieldType = FieldType.getFieldTypeFromLocalizedType(fieldType);
				fieldMap.put("FIELDTYPE", fieldType);
				trfField.setFieldType(fieldType);
			}
			// BIT_POSITION is dropped on every type change; the bit-flag composite is created
			// afterwards and can set it again.
			fieldMap.remove("BIT_POSITION");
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
	
	
	private DataSourceComposite createDataSourceComposite(Composite parent, Control top){
		Option<MappingData> mapping = None.of();
		// The loop body runs at most once, only when the field is a Field; otherwise the composite
		// starts with None.
		for(Field fld : GeneralUtil.safeCast(this.lastSelectedTrackingReportField.getField(), Field.class)){
			mapping = getMapping(fld);
			// An auto-corrected mapping is written back at once, so the stored attributes match
			// what the composite shows.
			if(fld != null && fld.isAutoCorrectedMapping()){
				saveMapping(mapping);
			}
			enableDisableInboundPattern(mapping);
			enableDisableOutboundPattern(mapping);
		}
		final DataSourceComposite compositeDataSource = new DataSourceComposite(parent, mapping);
		compositeDataSource.addUpdateListener(new UpdateListener<Option<MappingData>> (){
			@Override
			public void valueChanged(Option<MappingData> oldValue, Option<MappingData> newValue) {
				saveMapping(newValue);
				enableDisableInboundPattern(newValue);
				enableDisableOutboundPattern(newValue);
				resizeScrollBars();
				// After a manual change the mapping no longer counts as auto-corrected.
				for(Field fld : GeneralUtil.safeCast(lastSelectedTrackingReportField.getField(), Field.class)){
					fld.setAutoCorrectedMapping(false);
				}
				int index = table.getSelectionIndex();
				if(index == -1){
					index = 0;
				}
				// Keeps the selected row in view after the mapping change; with no selection it
				// scrolls to the top.
				table.setTopIndex(index);
			}
		});
		FormData data = new FormData();
		data.top = new FormAttachment(top, 6);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		compositeDataSource.setLayoutData(data);
		return compositeDataSource;
	}
	
	private void saveMapping(Option<MappingData> newValue) {
		for(Field fld : GeneralUtil.safeCast(lastSelectedTrackingReportField.getField(), Field.class)){
			// The old mapping is always removed first, so passing None clears the mapping instead
			// of leaving the previous one.
			fld.removeMapping();
			for(MappingData mapping : newValue){
				mapTo(fld, mapping);
			}
		}
	}

	private Option<MappingData> getMapping(Field fld) {
		return MappingDataGenerator.getMappingData(fld);
	}

	private void mapTo(Field fld, MappingData mapping) {
		mapping.map(fld);
	}
	
	/**
	 * Clears the Field's own mapping and also removes the listed template attributes, which
	 * otherwise remain in the map.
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
		for(String remove : removes){
			trfField.getField().getTemplateAttribs().remove(remove);
		}
	}
}
