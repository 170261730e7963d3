package com.norsalor.bridgegate.gui.screen.outbound;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Lists;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.function.Functions;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.DataSourceComposite;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingDataGenerator;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.inbound.InboundMappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.outbound.OutboundMappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.system.SystemMappingData;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.gui.widgets.LocalizedCombo;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TreeItem;

public class ElementScreen extends OutboundFieldScreenBase {

	Object object;
	LocalizedCombo cmbLoopRecord;

	private Option<MappingData> mapping = None.of();

	/**
	 * Rebuilds the map-name, record-type and repetition-index combos from the currently selected
	 * inbound tree item. The repetition index is reset and saved as empty first, so only repeating
	 * sources end up with an index.
	 */
	protected void updateMappingCombosWithInboundDataSelection() {

		cmbMapRepetitionIndex.setEnabled(false);
		cmbMapRepetitionIndex.removeAll();
		cmbMapRepetitionIndex.clearSelection();
		saveMapRepetitionIndexSelection();

		if (selectedInboundDataTreeItem != null && selectedInboundDataTreeItem.getData() != null) {
			if (selectedInboundDataTreeItem.getData() instanceof String) {

				// Plain string nodes have no record type. The first entry is chosen and both
				// combos are locked.
				cmbRecordType.select(0);
				cmbRecordType.setEnabled(false);
				cmbMapName.setEnabled(false);
				saveRecordTypeSelection();

			} else if (selectedInboundDataTreeItem.getData() instanceof FieldGroup) {

				FieldGroup fieldGroup = (FieldGroup) selectedInboundDataTreeItem.getData();
				cmbRecordType.setText((fieldGroup != null) && (fieldGroup.getRecordType() != null)
						? fieldGroup.getRecordType()
						: "");
				saveRecordTypeSelection();

				cmbMapName.setItems(Utils.getSpecialMapNameItemsFor("FIELD_GROUP"));
				cmbMapName.select(0);
				cmbMapName.setEnabled(true);
				saveMapNameSelection();

				// A repeating field group can only be mapped as a whole. The special items set
				// above are replaced by the single ALL entry, and the index combo is opened.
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
				// For XML input, a repeating element takes its record type from its parent record.
				// The map name is then fixed to the record's own type.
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

				// The inbound date pattern is copied only from DATE sources and cleared otherwise.
				// Note that the else branch still dereferences field.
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
					// This value is immediately overwritten by the select string on the next line,
					// so only the select string remains.
					cmbRecordType.setText(DataProvider.getRecordTypeForCombo(parentRecord.getParent(), parentRecord.getRecordType()));
					cmbRecordType.setText(parentRecord.getSelectString());
					saveRecordTypeSelection();
				}

				// Map name prefers the explicit map name, then the element name, then an empty
				// string.
				Field inboundField = (Field) selectedInboundDataTreeItem.getData();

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

				// The repetition index is decided by the field itself here, after any parent-group
				// check above.
				if (inboundField.isRepeatingField()) {
					cmbMapRepetitionIndex.setEnabled(OutboundController.isRepetitionIndexAllowed());
					cmbMapRepetitionIndex.setItems(Utils.getMapRepetitionIndexComboValues("ALL"));
					cmbMapRepetitionIndex.select(0);
					saveMapRepetitionIndexSelection();
				}
			}
		}
	}

	/**
	 * Syncs the inbound tree to the outbound item now selected. A Field is located by its record
	 * type and a Loop by its source type, and the map-name combo is enabled only when that type is
	 * non-blank.
	 */
	protected void setSelectedInboundDataTreeItem() {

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

			populateInboundDatePattern();
		}
	}

	/**
	 * Runs the backward-compatibility adjustment first, so the index shown below already reflects
	 * the current inbound selection. A stale index on a non-repeating source is cleared before it
	 * can be displayed.
	 */
	protected void loadMapRepetitionIndex() {

		// This may rewrite the field's repetition index, so loadMapRepetitionIndex must not read
		// it before this call.
		setRepetitionForBackwardCompat();

		if ((field.getMapRepetitionIndex() != null) && !field.getMapRepetitionIndex().isEmpty()) {
			cmbMapRepetitionIndex.setEnabled(OutboundController.isRepetitionIndexAllowed());
			cmbMapRepetitionIndex.setItems(Utils.getMapRepetitionIndexComboValues("ALL"));
			String indexValue = LocalizedText.getLocalizedString(field.getMapRepetitionIndex());
			// The stored index may be a value outside the standard list. It is appended so setText
			// can show it; on a read-only combo, setText would otherwise not select it.
			if (cmbMapRepetitionIndex.indexOf(indexValue) == -1) {
				cmbMapRepetitionIndex.add(indexValue);
			}
			cmbMapRepetitionIndex.setText(indexValue);
		} else {
			cmbMapRepetitionIndex.setEnabled(false);
			cmbMapRepetitionIndex.removeAll();
		}
	}

	@Override
	protected void saveMapRepetitionIndexSelection() {

		if ((cmbMapRepetitionIndex != null) && !cmbMapRepetitionIndex.isDisposed() && !cmbMapRepetitionIndex.getText().isEmpty()) {
			// Normalizes the typed text to its numeric form and writes it back, so the GUI key
			// lookup below sees the same text the user now sees.
			String value = Utils.stripLettersFormNumeric(cmbMapRepetitionIndex.getText(), true);
			cmbMapRepetitionIndex.setText(value);

			String indexKey = LocalizedText.getGUIKey(cmbMapRepetitionIndex.getText());
			field.setMapRepetitionIndex(indexKey);
		} else {
			// An empty, missing or disposed combo clears the stored index rather than keeping an
			// old one.
			field.setMapRepetitionIndex(null);
		}
	}

	/**
	 * Refreshes map-name choices for the inbound selection while keeping the user's previous text
	 * when it is still a valid choice. Otherwise it falls back to the first item.
	 */
	protected void checkForRepeatingFG() {
		if (selectedInboundDataTreeItem != null) {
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

	/**
	 * Keeps the stored repetition index consistent with the selected inbound item. A non-repeating
	 * source drops an existing index. A repeating source with no index gets "CURRENT". For a
	 * Field, a parent FieldGroup decides; otherwise the Field itself does.
	 */
	protected void setRepetitionForBackwardCompat() {
		if (selectedInboundDataTreeItem != null) {

			if ((field.getMapRepetitionIndex() != null) && !field.getMapRepetitionIndex().isEmpty()) {

				if ((selectedInboundDataTreeItem != null) && (selectedInboundDataTreeItem.getData() != null)) {
					if (selectedInboundDataTreeItem.getData() instanceof FieldGroup) {

						FieldGroup fg = (FieldGroup) selectedInboundDataTreeItem.getData();
						if (!fg.isRepeatingField()) {
							field.setMapRepetitionIndex(null);
						}

					} else if (selectedInboundDataTreeItem.getData() instanceof Field) {

						// Assumes a Field node always has a parent item. getParentItem returns
						// null for a root item, which would throw here.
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

	/**
	 * A leaf Field becomes a Loop when a real loop record is chosen. A leaf Loop turns back into a
	 * Field when the choice is the SELECT or EMPTY_COMBO placeholder. Items with children are
	 * never converted. The tree item's data is replaced so the tree holds the new object.
	 */
	private void convertToXmlRecord() {

		String lpRecStr = cmbLoopRecord.getText();

		if (!checkSelectOrEmptyComboText(lpRecStr)) {

			if ((object instanceof Field) && (selectedTreeItem.getItemCount() == 0)) {

				object = OutboundController.toXmlLoop((Field) object, null);

				((Loop) object).setLoopSourceName(lpRecStr);

				selectedTreeItem.setData(object);
			}

		} else {

			if ((object instanceof Loop) && (selectedTreeItem.getItemCount() == 0)) {
				object = OutboundController.toXmlField((Loop) object, null);

				selectedTreeItem.setData(object);
			}
		}

		resetIconImage();
	}

	/**
	 * Both the localized text and the raw key are accepted, so values stored as keys are also
	 * treated as placeholders.
	 */
	private boolean checkSelectOrEmptyComboText(String text) {
		boolean isSelectOrEmptyComboText = true;
		if (!LocalizedText.getLocalizedString("SELECT").equals(text)
				&& !LocalizedText.getLocalizedString("EMPTY_COMBO").equals(text)
				&& !"SELECT".equals(text)
				&& !"EMPTY_COMBO".equals(text)) {

			isSelectOrEmptyComboText = false;
		}

		return isSelectOrEmptyComboText;
	}

	/**
	 * The icon reflects the mapping state. A mapped field gets the element icon and
	 * hasMapping=true, and a placeholder map name sets hasMapping=false. With no mapping at all,
	 * only CONSTANT fields count as complete. A missing field type is treated as ALPHA. A Loop
	 * with a non-empty type shows the loop icon.
	 */
	private void resetIconImage() {

		if (object instanceof Field) {

			String mapName = null;
			Option<MappingData> mappingValue = MappingDataGenerator.getMappingData(field);
			// Option is iterated as zero or one element, so with None the map name stays null.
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
			if ((((Loop) object).getType() != null) && (((Loop) object).getType().length() > 0)) {
				selectedTreeItem.setImage(ImageManager.imgElementLoop24x16);
			} else {
				selectedTreeItem.setImage(ImageManager.imgElement24x16);
			}
		}
	}

	/**
	 * Copies the inbound date pattern only if the field has none yet. Any non-matching case clears
	 * the pattern. The selection is reloaded for DATE fields even when there is no inbound
	 * selection.
	 */
	protected void populateInboundDatePattern() {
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

	/**
	 * Builds one composite per mapping key on first request and reuses it afterwards. Unknown keys
	 * fall back to the record options composite. The inbound and loop-control composites read the
	 * mapping at creation time, so later changes reach them only through their listeners.
	 */
	@Override
	protected LoadingCache<String, Composite> buildMappingCache(Composite parent) {
		return CacheBuilder.newBuilder().build(
				new CacheLoader<String, Composite>() {
					@Override
					public Composite load(@Nonnull String key) throws Exception {
						Composite composite;
						if ("INBOUND_DATA".equals(key)) {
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
							// The localized SELECT entry is always first, ahead of the found
							// names.
							List<String> fields = Lists.newArrayList(LocalizedText.getLocalizedString("SELECT"));
							fields.addAll(Arrays.asList(DataProvider.getVariablesFound(true)));
							composite = new SourceNameComposite(parent, "LBL_VAR_COLL", "VARIABLE_COLLECTION", fields);
						} else if ("CUSTOM_DB_FIELD".equals(key)) {
							List<String> fields = Lists.newArrayList(LocalizedText.getLocalizedString("SELECT"));
							fields.addAll(Arrays.asList(DataProvider.getCustomDBFieldsFound(null)));
							composite = new SourceNameComposite(parent, "CUSTOM_DB_FIELDS", "CUSTOM_DB_FIELD", fields);
						} else if ("RECORD_LOOP_CONTROL".equals(key)) {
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

	/**
	 * Uses the mapping derived from the field, not the mapping member. An auto-corrected mapping
	 * is saved at once so the field holds the corrected form. Any user edit clears the
	 * auto-corrected flag before saving.
	 */
	private DataSourceComposite createDataSourceComposite(Composite parent,
	                                                      Control top) {
		Option<MappingData> mapping = MappingDataGenerator.getMappingData(field);

		if ((field != null) && field.isAutoCorrectedMapping()) {
			saveMapping(mapping);
		}
		DataSourceComposite compositeDataSource = new DataSourceComposite(parent, mapping);
		enableDisableInboundPattern(mapping);
		compositeDataSource.addUpdateListener(new UpdateListener<Option<MappingData>>() {
			@Override
			public void valueChanged(Option<MappingData> oldValue, Option<MappingData> newValue) {
				field.setAutoCorrectedMapping(false);
				saveMapping(newValue);
				enableDisableInboundPattern(newValue);
			}
		});
		// Placed 6 pixels below the given control and stretched across the full width from 0 to
		// 100 percent.
		FormData data = new FormData();
		data.top = new FormAttachment(top, 6);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		compositeDataSource.setLayoutData(data);
		return compositeDataSource;
	}

	/**
	 * Replaces the field's mapping entirely. None leaves the field unmapped. Inbound targets that
	 * are Fields also pass on their date-pattern properties.
	 */
	private void saveMapping(Option<MappingData> newValue) {
		Log.debug(getClass(), "Received mapping: " + newValue.toString());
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

	/**
	 * The inbound pattern controls are locked whenever the source already defines a date: an
	 * inbound DATE field with its pattern, or TODAY, YESTERDAY or TOMORROW. Otherwise they are
	 * unlocked and reload the saved selection. Nothing happens once any of the three controls is
	 * disposed.
	 */
	private void enableDisableInboundPattern(Option<MappingData> newValue) {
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
					// This is plain assignment, so a later system mapping can reset a date flag
					// set earlier in the loop.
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
}
