package com.norsalor.bridgegate.gui.screen.outbound;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.datatypes.DataType;
import com.norsalor.bridgegate.datatypes.IDataType;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.ImageManager;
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
import java.util.Map;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class FieldDatabaseScreen extends OutboundFieldScreenBase {
	Shell                                     shell;


	// Button for setting Primary Key
	Button		btnIsPrimaryKey;

	// page layout
	protected void createInboundDataTrailerTab(TabFolder tabFolder) {

		inboundDataTrailerTab = new TabItem(tabFolder, 8);
		inboundDataTrailerTab.setText(LocalizedText.getLocalizedString("TAB_TRAILER"));

		inboundDataTrailerScroller = new Composite(tabFolder, SWT.NONE);
		inboundDataTrailerScroller.setLayout(new FormLayout());
		inboundDataTrailerTab.setControl(inboundDataTrailerScroller);

		inboundDataTrailerTree = new Tree(inboundDataTrailerScroller, SWT.SINGLE);
		inboundDataTrailerTree.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (!isCollapseMapUI) {
					try {
						// Trailer items may be mapped only while editing a header or trailer;
						// otherwise the selection is undone and an error is shown.
						if (!OutboundController.isHeader() && !OutboundController.isTrailer()) {
							inboundDataTrailerTree.deselectAll();
							MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
							box.setMessage(LocalizedText.getLocalizedString("BOX_INVALID_CANNOT_MAP_OUTBOUND_ITEM_HERE_2"));
							box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
							box.open();
						} else {
							// Reacts only when the selection actually changes, so reselecting the
							// same item keeps the current combo values.
							if (selectedInboundDataTreeItem != inboundDataTrailerTree.getSelection()[0]) {
								selectedInboundDataTreeItem = inboundDataTrailerTree.getSelection()[0];
								updateMappingCombosWithInboundDataSelection();

								// Only one inbound tree may hold a selection at a time.
								inboundDataHeaderTree.deselectAll();
								inboundDataBodyTree.deselectAll();
							}
						}
					} catch (Throwable t) {
						new ExceptionScreen(t);
					}
				}
			}
		});

		// Position tree fields
		FormData data = new FormData();
		data.top = new FormAttachment(0, 1);
		data.left = new FormAttachment(0, 1);
		data.right = new FormAttachment(100, -1);
		data.height = 275;
		inboundDataTrailerTree.setLayoutData(data);
		inboundDataTrailerScroller.layout(true);
	}

	protected void populateInboundDataTrees() {
		inboundDataHeaderTree.removeAll();
		inboundDataBodyTree.removeAll();
		inboundDataTrailerTree.removeAll();
		selectedInboundDataTreeItem = null;

		String dependency = DataProvider.getInboundDependency();
		// A bare template name is widened to "group/inbound_templates/name" and stored back, so
		// later calls see the full path.
		if (dependency != null && dependency.indexOf("/") == -1) {
			dependency = OutboundController.getSelectedWorkflowGroupName() + "/inbound_templates" + "/" + dependency;
			DataProvider.setInboundDependency(dependency);
		}

		// get root of tree structure
		// check for valid inbound selection
		if (dependency == null || dependency.length() <= 0 || dependency.indexOf("/") == -1) {

		} else {
			// The first path segment is the workflow group and the last is the template name; for
			// "G/inbound_templates/T" these are "G" and "T".
			String workflowGroup = dependency.substring(0, dependency.indexOf("/"));
			String template = dependency.substring(dependency.lastIndexOf("/") + 1);
			if (template == null || template.isEmpty()) {
				Session.setAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE", null);
			} else {
				InboundTemplateMaintenance itMaint = Session.getInboundTemplate(
						Session.getAttribute("ACCOUNT_NAME") + "/" + workflowGroup + "/inbound_templates",
						template + ".xml", 2);
				com.norsalor.bridgegate.Record records = itMaint.getTempBody();
				@SuppressWarnings("rawtypes")
				Map templateHeader = itMaint.getTemplateHeader();
				IDataType dataType = DataType.getDataType((String) templateHeader.get("FILETYPE"));

				// The last argument picks the section for each tree: 1 for header, 2 for body, 3
				// for trailer.
				OutboundController.buildSourceLayoutTree(inboundDataHeaderTree, records, itMaint, dataType, 1);
				OutboundController.buildSourceLayoutTree(inboundDataBodyTree, records, itMaint, dataType, 2);
				OutboundController.buildSourceLayoutTree(inboundDataTrailerTree, records, itMaint, dataType, 3);
			}
		}
	}

	protected void updateMappingCombosWithInboundDataSelection() {

		// The repetition index is reset and saved as null before each new selection, so it stays
		// set only where the item below is repeating.
		cmbMapRepetitionIndex.setEnabled(false);
		cmbMapRepetitionIndex.removeAll();
		cmbMapRepetitionIndex.clearSelection();
		saveMapRepetitionIndexSelection();

		if (selectedInboundDataTreeItem == null || selectedInboundDataTreeItem.getData() == null) {
			return;
		} else {
			// A String item is a plain label: the first record type is chosen and both combos are
			// locked.
			if (selectedInboundDataTreeItem.getData() instanceof String) {
				cmbRecordType.select(0);
				cmbRecordType.setEnabled(false);
				cmbMapName.setEnabled(false);
				saveRecordTypeSelection();
			} else if (selectedInboundDataTreeItem.getData() instanceof FieldGroup) {
				FieldGroup fieldGroup = (FieldGroup) selectedInboundDataTreeItem.getData();
				cmbRecordType.setText(fieldGroup.getRecordType());
				saveRecordTypeSelection();

				cmbMapName.setItems(Utils.getSpecialMapNameItemsFor("FIELD_GROUP"));
				cmbMapName.select(0);
				cmbMapName.setEnabled(true);
				saveMapNameSelection();
				// A repeating field group can only be mapped as a whole, so the map name is fixed
				// to the single ALL entry.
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
				com.norsalor.bridgegate.Record record = (com.norsalor.bridgegate.Record) selectedInboundDataTreeItem
						.getData();
				// For XML dependencies the record's select string is the record type and its
				// record type is the fixed map name.
				if (OutboundController.isInboundDependencyXML()) { // XML defaults
					cmbRecordType.setText(record.getSelectString());
					saveRecordTypeSelection();

					cmbMapName.setText(record.getRecordType());
					cmbMapName.setEnabled(false);
					saveMapNameSelection();
				} else {
					cmbRecordType.setText(record.getRecordType());
					saveRecordTypeSelection();

					cmbMapName.setItems(Utils.getSpecialMapNameItemsFor("RECORD"));
					cmbMapName.select(0);
					cmbMapName.setEnabled(true);
					saveMapNameSelection();
				}
			} else if (selectedInboundDataTreeItem.getData() instanceof Field) {
				TreeItem parentOfSelectedItem = selectedInboundDataTreeItem.getParentItem();
				// A field's record type comes from its parent, which may be a field group or a
				// record.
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
					com.norsalor.bridgegate.Record parentRecord = (com.norsalor.bridgegate.Record) parentOfSelectedItem
							.getData();
					cmbRecordType.setText(parentRecord.getSelectString());
					saveRecordTypeSelection();
				}

				Field field = (Field) selectedInboundDataTreeItem.getData();

				cmbMapName.setText(field.getMapName());
				cmbMapName.setEnabled(false);
				saveMapNameSelection();

				// The field's own repeat flag can enable the index even when its parent group is
				// not repeating.
				if (field.isRepeatingField()) {
					cmbMapRepetitionIndex.setEnabled(OutboundController.isRepetitionIndexAllowed());
					cmbMapRepetitionIndex.setItems(Utils.getMapRepetitionIndexComboValues("ALL"));
					cmbMapRepetitionIndex.select(0);
					saveMapRepetitionIndexSelection();
				}
			}
		}
	}

	protected void setSelectedInboundDataTreeItem() {
		// set trees based on field's inbound pattern information
		if (field != null) {
			if (field.getRecordType() != null && !field.getRecordType().trim().isEmpty()) {
				cmbMapName.setEnabled(true);
			}

			String findItem = Utils.getFindItem(field);
			if (findItem != null) {
				this.selectedInboundDataTreeItem = Utils.setSelectedInboundDataTreeItem(findItem,
						selectedInboundDataTreeItem, inboundDataTabFolder, inboundDataHeaderTab,
						inboundDataBodyTab, inboundDataTrailerTab, inboundDataHeaderTree,
						inboundDataBodyTree, inboundDataTrailerTree);
			}
		}
	}

	/**
	 * Old mappings are migrated first, so the combo reflects any index set or cleared there.
	 */
	protected void loadMapRepetitionIndex() {
		setRepetitionForBackwardCompat();
		if (field.getMapRepetitionIndex() == null || field.getMapRepetitionIndex().isEmpty()) {
			cmbMapRepetitionIndex.setEnabled(false);
			cmbMapRepetitionIndex.removeAll();
		} else {
			cmbMapRepetitionIndex.setEnabled(OutboundController.isRepetitionIndexAllowed());
			cmbMapRepetitionIndex.setItems(Utils.getMapRepetitionIndexComboValues("ALL"));
			String indexValue = LocalizedText.getLocalizedString(field.getMapRepetitionIndex());
			// A stored index missing from the standard list is added so that it can still be
			// displayed.
			if (cmbMapRepetitionIndex.indexOf(indexValue) == -1) {
				cmbMapRepetitionIndex.add(indexValue);
			}
			cmbMapRepetitionIndex.setText(indexValue);
		}
	}

	/**
	 * An empty, missing or disposed combo saves null; otherwise letters are stripped from the
	 * numeric text and the GUI key of what remains is stored.
	 */
	protected void saveMapRepetitionIndexSelection() {
		if (cmbMapRepetitionIndex == null || cmbMapRepetitionIndex.isDisposed()
				|| cmbMapRepetitionIndex.getText().isEmpty()) {
			field.setMapRepetitionIndex(null);
		} else {
			String value = Utils.stripLettersFormNumeric(cmbMapRepetitionIndex.getText(), true);
			cmbMapRepetitionIndex.setText(value);
			String indexKey = LocalizedText.getGUIKey(cmbMapRepetitionIndex.getText());
			field.setMapRepetitionIndex(indexKey);
		}
	}

	// setting if it is a special keyword or a valid item
	protected void checkForRepeatingFG() {
		if (this.selectedInboundDataTreeItem != null) {
			String previousText = cmbMapName.getText();
			if (this.selectedInboundDataTreeItem.getData() instanceof FieldGroup) {
				cmbMapName.setItems(Utils.getSpecialMapNameItemsFor("FIELD_GROUP"));
				FieldGroup fg = (FieldGroup) this.selectedInboundDataTreeItem.getData();
				if (fg.isRepeatingField()) {
					cmbMapName.setItems(new String[] { LocalizedText.getLocalizedString("INTERNAL_ALL") });
					cmbMapName.select(0);
					cmbMapName.setEnabled(false);
					saveMapNameSelection();
				}
			} else if (this.selectedInboundDataTreeItem.getData() instanceof com.norsalor.bridgegate.Record) {
				cmbMapName.setItems(Utils.getSpecialMapNameItemsFor("RECORD"));
			}
			// The previous map name is kept only when the new item list still contains it;
			// otherwise the first entry is chosen.
			if (cmbMapName.indexOf(previousText) == -1) {
				cmbMapName.select(0);
			} else {
				cmbMapName.setText(previousText);
			}
		}
	}

	/**
	 * This method will migrate existing mappings (records, fieldGroups and fields) to the
	 * repetition index model.
	 */
	protected void setRepetitionForBackwardCompat() {
		// Without a selected inbound item nothing is changed.
		if (this.selectedInboundDataTreeItem != null) {
			// If repetition index is either set, then we need to verify for a valid
			// inbound location/source
			if (field.getMapRepetitionIndex() == null || field.getMapRepetitionIndex().isEmpty()) {
				// it is not set. Now, we need to evaluate if the fieldgroup is repeated and
				// field got mapped to the ARRAY- fields
				if (this.selectedInboundDataTreeItem.getData() instanceof FieldGroup) {
					FieldGroup fg = (FieldGroup) this.selectedInboundDataTreeItem.getData();
					if (fg.isRepeatingField()) {
						field.setMapRepetitionIndex("CURRENT");
					}
				} else if (this.selectedInboundDataTreeItem.getData() instanceof Field) {
					TreeItem parentOfSelectedItem = this.selectedInboundDataTreeItem.getParentItem();
					if (parentOfSelectedItem.getData() instanceof FieldGroup) {
						FieldGroup pfg = (FieldGroup) parentOfSelectedItem.getData();
						if (pfg.isRepeatingField()) {
							field.setMapRepetitionIndex("CURRENT");
						}
					} else {
						Field f = (Field) this.selectedInboundDataTreeItem.getData();
						if (f.isRepeatingField()) {
							field.setMapRepetitionIndex("CURRENT");
						}
					}
				}
			} else {
				// key already set, we need to validate if any invalid
				if (this.selectedInboundDataTreeItem != null
						&& this.selectedInboundDataTreeItem.getData() != null) {
					if (this.selectedInboundDataTreeItem.getData() instanceof FieldGroup) {
						FieldGroup fg = (FieldGroup) this.selectedInboundDataTreeItem.getData();
						if (!fg.isRepeatingField()) {
							field.setMapRepetitionIndex(null);
						}
					} else if (this.selectedInboundDataTreeItem.getData() instanceof Field) {
						TreeItem parentOfSelectedItem = this.selectedInboundDataTreeItem.getParentItem();
						if (parentOfSelectedItem.getData() instanceof FieldGroup) {
							FieldGroup pfg = (FieldGroup) parentOfSelectedItem.getData();
							if (!pfg.isRepeatingField()) {
								field.setMapRepetitionIndex(null);
							}
						} else {
							Field f = (Field) this.selectedInboundDataTreeItem.getData();
							if (!f.isRepeatingField()) {
								field.setMapRepetitionIndex(null);
							}
						}
					}
				}
			}
		}
	}
	
	private DataSourceComposite createDataSourceComposite(Composite parent, Control top) {
		Option<MappingData> mapping = MappingDataGenerator.getMappingData(field);
		// An auto-corrected mapping is written back at once, so the tree icon and field match what
		// the composite shows.
		if (field != null && field.isAutoCorrectedMapping()) {
			saveMapping(mapping);
		}
		DataSourceComposite compositeDataSource = new DataSourceComposite(parent, mapping);
		enableDisableInboundPattern(mapping);
		compositeDataSource.addUpdateListener(new UpdateListener<Option<MappingData>>() {
			
			@Override
			public void valueChanged(Option<MappingData> oldValue, Option<MappingData> newValue) {
				// A user edit ends the auto-corrected state before the new mapping is saved.
				field.setAutoCorrectedMapping(false);
				saveMapping(newValue);	
				enableDisableInboundPattern(newValue);
			}
		});
		FormData data = new FormData();
		data.top = new FormAttachment(top, 6);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		compositeDataSource.setLayoutData(data);
		return compositeDataSource;
	}
	
	/**
	 * Clears the old mapping first and shows the question icon, so an empty Option leaves the
	 * field unmapped with that icon; each present mapping is applied and the icon switches to the
	 * primary key or plain column image.
	 */
	private void saveMapping(Option<MappingData> newValue) {
		Log.debug(getClass(), "Received mapping: " + newValue.toString());
		field.removeMapping();
		selectedTreeItem.setImage(ImageManager.imgQuestion24x16);
		for (MappingData mapping : newValue) {
			mapping.map(field);
			selectedTreeItem.setImage(btnIsPrimaryKey.getSelection()
						? ImageManager.imgDatabaseColumnPrimary24x16
						: ImageManager.imgDatabaseColumn24x16);
			// Only an inbound mapping whose target is a Field copies its pattern properties onto
			// this field.
			for (InboundMappingData inbound : GeneralUtil.safeCast(mapping, InboundMappingData.class)) {
				for (Field inField : GeneralUtil.safeCast(inbound.getTarget(), Field.class)) {
					super.setInboundPatternProperties(inField);
				}
			}
		}
	}

	/**
	 * Trailer wins over header when both flags are set; anything else is body.
	 */
	private String getType() {
		String retVal = "BODY";
		if (OutboundController.isHeader()) {
			retVal = "HEADER";
		}
		if (OutboundController.isTrailer()) {
			retVal = "TRAILER";
		}
		return retVal;
	}
	
	private void enableDisableInboundPattern(Option<MappingData> newValue){
		if(lblInboundDatePattern != null && !lblInboundDatePattern.isDisposed() && txtInboundDatePattern != null && !txtInboundDatePattern.isDisposed() && btnInboundDatePattern != null && !btnInboundDatePattern.isDisposed()) {
			boolean inboundDate = false;
			String inboundPattern = "";
			for (MappingData mapping : newValue){
				if(mapping instanceof InboundMappingData) {
					TemplateItem source = ((InboundMappingData) mapping).getTarget();
					Field inboundField = (source != null && source instanceof Field) ? (Field) source : null;
					if(inboundField != null && "DATE".equalsIgnoreCase(inboundField.getFieldType())) {
						inboundDate = true;
						inboundPattern = inboundField.getPattern() != null ? inboundField.getPattern() : "";
					}
				} else if(mapping instanceof SystemMappingData) {
					// A system source named TODAY, YESTERDAY or TOMORROW (case ignored) counts as
					// a date, and the inbound pattern is then cleared to the empty string.
					String sourceName = ((SystemMappingData) mapping).getSourceName();
					inboundDate = (sourceName != null && ("TODAY".equalsIgnoreCase(sourceName) || "YESTERDAY".equalsIgnoreCase(sourceName) || "TOMORROW".equalsIgnoreCase(sourceName)));
				} else if (mapping instanceof OutboundMappingData){
					((OutboundMappingData) mapping).getSourceItem();
					((OutboundMappingData) mapping).getSourceName();
				}
			}
			// When the mapped source already carries a date, its pattern is shown read-only;
			// otherwise the user edits the pattern and the saved selection is reloaded.
			if(inboundDate) {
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
}
