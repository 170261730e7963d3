package com.norsalor.bridgegate.gui.screen.outbound;

import com.google.common.collect.ImmutableList;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.VariableCollection;
import com.norsalor.bridgegate.VariableList;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.DataSourceComposite;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.MappingDataGenerator;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.inbound.InboundMappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.outbound.OutboundMappingData;
import com.norsalor.bridgegate.gui.screen.outbound.datasource.mapping.system.SystemMappingData;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.scheduler.ScheduleLocalizationUtil;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

public class VariableCollectionScreen extends OutboundScreenBase
{

	// =================================================================
	// == JFACE/SWT VARIABLES =======
	// =================================================================

	// Tree and combo box selection nodes used to manage states in the GUI
	TreeItem lastSelectedVariableItem;

	TabFolder tabFolder;

	Label lblInboundDatePattern;
	Label lblDefVal;
	Label lblResetValue;
	Label lblVariableCollectionActions;
	Label lblVariableCollectionIndex;

	public Text txtPattern;
	public Text txtInboundDatePattern;

	public Text txtIncrementBy;
	public Text txtResetValue;

	public Text txtDefVal;

	public Button btnInboundDatePattern;
	public Button btnResetBeforeUse;


	public Combo cmbName;
	public Combo cmbVariableAction;
	public Combo cmbDateInterval;
	public Combo cmbBitPosition;
	public Combo cmbBitValue;
	public Combo cmbVariableCollectionIndex;

	// Composite items that form the basic GUI for this component
	ScrolledComposite scroller;
	Composite centerComposite;
	Composite fieldTypeComposite;
	Composite variableCollectionComposite;

	private void saveDateIntervalSelection()
	{
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		String unit = cmbDateInterval.getText();
		// The field map keeps the locale-independent unit. It is converted back to the localized
		// form only for display.
		unit = ScheduleLocalizationUtil.getIntervalUnitFromLocalizedType(unit);
		fieldMap.put("UNIT", unit);
	}
	private void loadDateIntervalSelection()
	{
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		String unit = fieldMap.get("UNIT") != null ? (String) fieldMap
				.get("UNIT") : "";
				unit = ScheduleLocalizationUtil
						.getLocalizedTypeFromIntervalUnit(unit);
				if (cmbDateInterval != null && !cmbDateInterval.isDisposed())
				{
					cmbDateInterval.setText(unit);
				}
	}
	private void saveBitPositionSelection()
	{
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		fieldMap.put("BIT_POSITION", cmbBitPosition.getText());
	}
	private void loadBitPositionSelection()
	{
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		// Missing keys fall back to defaults: position "1", value "0", increment "1". Each default
		// is written back, so the first load also stores it.
		String pos = fieldMap.get("BIT_POSITION") != null ? (String) fieldMap
				.get("BIT_POSITION") : "1";
				
		if (cmbBitPosition != null && !cmbBitPosition.isDisposed())
		{
			cmbBitPosition.setText(pos);
			// Stores what the combo actually holds after setText, which may differ from pos when
			// the combo is read-only.
			fieldMap.put("BIT_POSITION", cmbBitPosition.getText());
		}
	}
	private void saveBitValueSelection()
	{
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		fieldMap.put("VALUE", cmbBitValue.getText());
	}

	private void loadBitValueSelection()
	{
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		String pos = fieldMap.get("VALUE") != null ? (String) fieldMap
				.get("VALUE") : "0";
				cmbBitValue
				.setText(pos);
				fieldMap.put("VALUE", cmbBitValue.getText());

	}

	private void saveIncrementBy()
	{
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		fieldMap.put("INCREMENT", txtIncrementBy.getText());
	}
	private void loadIncrementBy()
	{
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		String inc = fieldMap.get("INCREMENT") != null ? (String) fieldMap
				.get("INCREMENT") : "1";
				txtIncrementBy.setText(inc);
				fieldMap.put("INCREMENT", txtIncrementBy.getText());
	}
	private void saveResetValue()
	{
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();

		HashMap fieldMap = var.getFieldMap();
		fieldMap.put("RESET_VALUE", txtResetValue.getText());
	}
	private void loadResetValue()
	{
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		String value = fieldMap.get("RESET_VALUE") != null ? (String) fieldMap
				.get("RESET_VALUE") : "";
				// Only a non-empty stored value shows the reset controls and ticks "reset before
				// use". An empty value leaves their current state untouched.
				if (value.length() > 0)
				{
					lblResetValue.setVisible(true);
					txtResetValue.setVisible(true);
					txtResetValue.setText(value);
					btnResetBeforeUse.setSelection(true);
				}
	}

	private void showVarCollectionIndexWidgets()
	{
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();

		// The widgets are built only once. A second call while they exist leaves the layout and
		// the combo text unchanged.
		if (lblVariableCollectionIndex == null)
		{
			lblVariableCollectionIndex = new Label(variableCollectionComposite,
					SWT.NONE);
			lblVariableCollectionIndex.setText(LocalizedText
					.getLocalizedString("LBL_INDEX"));
			cmbVariableCollectionIndex = new Combo(
					variableCollectionComposite, SWT.BORDER);
			cmbVariableCollectionIndex
			.setItems(VariableCollection
					.getLocalizedVariableCollectionIndexes());
			cmbVariableCollectionIndex.select(0);
			// The selection handler and the focus-lost handler both store the locale-independent
			// index, so both picked and typed values are saved. They capture the field map of the
			// variable selected when the widgets were created.
			cmbVariableCollectionIndex.addListener(SWT.Selection,
					new Listener() {
				public void handleEvent(Event event)
				{
					String index = cmbVariableCollectionIndex
							.getText();
					index = VariableCollection
							.getVariableCollectionIndexFromLocalizedType(index);
					fieldMap.put("VARIABLE_COLLECTION_INDEX",
							index);
				}
			});
			cmbVariableCollectionIndex
			.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent event)
				{
					String index = cmbVariableCollectionIndex
							.getText();
					index = VariableCollection
							.getVariableCollectionIndexFromLocalizedType(index);
					fieldMap.put("VARIABLE_COLLECTION_INDEX",
							index);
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

			// The composite is made taller, from 25 to 45, so the extra index row fits. The parent
			// is laid out again so the controls below it move down.
			data = (FormData) variableCollectionComposite.getLayoutData();
			data.height = 45;
			variableCollectionComposite.layout(true);
			fieldTypeComposite.layout(true);
			String index = (String) fieldMap
					.get("VARIABLE_COLLECTION_INDEX");
			index = VariableCollection
					.getLocalizedTypeFromVariableCollectionIndex(index);
			// Keeps select(0) when nothing is stored, so a new variable defaults to the first
			// index.
			if (index != null)
			{
				cmbVariableCollectionIndex
				.setText(index != null ? index
						: LocalizedText.getLocalizedString("FIRST"));
			}
		}
	}
	private void removeVarCollectionIndexWidgets()
	{
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();

		if (lblVariableCollectionIndex != null)
		{
			lblVariableCollectionIndex.dispose();
			cmbVariableCollectionIndex.dispose();
			lblVariableCollectionIndex = null;
			cmbVariableCollectionIndex = null;
			if (!variableCollectionComposite.isDisposed())
			{
				FormData data = (FormData) variableCollectionComposite
						.getLayoutData();
				// Goes back to the single-row height that is used when the index widgets are
				// absent.
				data.height = 25;
				variableCollectionComposite.layout(true);
				fieldTypeComposite.layout(true);
			}
			// Only CONSTANT and BYTE variables lose the stored index when the widgets are removed.
			// Other types keep it.
			if ("CONSTANT".equals(var.getType())
					|| "BYTE".equals(var.getType()))
			{
				fieldMap.remove("VARIABLE_COLLECTION_INDEX");
			}
		}
	}
	private void clearVariableAction()
	{
		if (lastSelectedVariableItem != null
				&& !lastSelectedVariableItem.isDisposed())
		{
			Variable var = (Variable) lastSelectedVariableItem.getData();
			HashMap fieldMap = var.getFieldMap();
			// Drops the keys that depend on the previous action before the tree label is
			// refreshed, so that label no longer shows them.
			fieldMap.remove("FIELDTYPE");
			fieldMap.remove("RECORD_TYPE");
			fieldMap.remove("MAPNAME");
			fieldMap.remove("INCREMENT_BY");
			lastSelectedVariableItem.setText(var.getDisplayString());
		}
	}

	private void updateVariableItemLabel(TreeItem treeItem, Variable var)
	{
		if (var != null)
		{
			String action = var.getAction();
			if (action == null)
			{
				Map fieldMap = var.getFieldMap();
				action = (String) fieldMap.get("ACTION");
				if (action == null)
				{ // variable action is not sync'd yet
					cmbVariableAction.select(0);
					String firstAvailableAction = cmbVariableAction.getText();
					firstAvailableAction = VariableList
							.getVariableActionFromLocalizedType(firstAvailableAction);
					fieldMap.put("ACTION", firstAvailableAction);
					action = firstAvailableAction;
				}
			}
			cmbVariableAction.setText(VariableList
					.getLocalizedTypeFromVariableAction(action));
			treeItem.setText(var.getDisplayString());
		}
	}

	private void saveMapping(final Option<MappingData> newValue)
	{
		// safeCast yields at most one Variable, so this loop runs once or not at all. Any existing
		// mapping is always removed first, which means an empty Option clears the mapping.
		for (Variable var : GeneralUtil.safeCast(
				lastSelectedVariableItem.getData(),
				com.norsalor.bridgegate.Variable.class))
		{
			removeMapping(var);

			for (MappingData mapping : newValue)
			{
				Log.debug(getClass(), String.format("Mapping %s to %s",
						var.toString(), newValue.toString()));


				mapTo(var, mapping);

			}
			updateVariableItemLabel(lastSelectedVariableItem, var);
		}
	}

	private Option<MappingData> getMapping(
			com.norsalor.bridgegate.Variable var)
	{
		return MappingDataGenerator.getMappingData(var.getField());
	}

	private void mapTo(com.norsalor.bridgegate.Variable var, MappingData mapping)
	{
		mapping.map(var.getField());

		// Refreshes the field map from the field once the mapping has been applied, so the map's
		// keys match the new mapping.
		var.updateFieldMap();
	}

	private void removeMapping(com.norsalor.bridgegate.Variable var)
	{
		// These keys are derived from the mapping. They must be dropped together with the field's
		// mapping, or stale values would survive a switch to another source or to no source.
		var.getField().removeMapping();
		List<String> removes = ImmutableList.of("MAP_REPETITION_INDEX",
				"MAPNAME", "PARENT", "RECORD_TYPE", "VARIABLE_COLLECTION_ACTION",
				"VARIABLE_COLLECTION_INDEX", "VALUE", "WF_ITEM_ID",
				"WF_ITEM_LOCATION");

		for (String remove : removes)
		{
			var.getFieldMap().remove(remove);
		}
	}

	private void resizeScrollBars()
	{
		try
		{
			if (scroller == null || scroller.isDisposed()
					|| tabFolder == null || tabFolder.isDisposed()
					|| centerComposite == null
					|| centerComposite.isDisposed())
			{
				return;
			}
			Rectangle r = scroller.getClientArea();

			tabFolder.layout(true);

			// The width is fixed to the visible client area, and only the height grows, so the
			// content scrolls vertically.
			Point newSize = centerComposite.computeSize(r.width, SWT.DEFAULT,
					true);
			scroller.setMinSize(newSize);

		} catch (Exception e)
		{
			// layout failures are ignored
		}

	}

	private DataSourceComposite createDataSourceComposite(
			final Composite parent, final Control top)
	{
		// Starts empty, so the data source composite still opens with no mapping when the selected
		// item's data is not a Variable.
		Option< MappingData> mapping = None.of();

		for (Variable var : GeneralUtil.safeCast(
				lastSelectedVariableItem.getData(),
				com.norsalor.bridgegate.Variable.class))
		{
			mapping = getMapping(var);

			// A mapping that was auto-corrected on load is saved at once, so the field map agrees
			// with what the composite displays.
			if (var != null && var.getField() != null
					&& var.getField().isAutoCorrectedMapping())
			{
				saveMapping(mapping);
			}
			enableDisableInboundPattern(mapping);
		}



		DataSourceComposite compositeDataSource = 
				new DataSourceComposite(parent, mapping);

		compositeDataSource.addUpdateListener(new UpdateListener<Option< MappingData>>()
		{

			public void valueChanged(final Option< MappingData> oldValue,
					final Option< MappingData> newValue)
			{
				saveMapping(newValue);
				enableDisableInboundPattern(newValue);
				resizeScrollBars();
				for (com.norsalor.bridgegate.Variable var : GeneralUtil
						.safeCast(lastSelectedVariableItem.getData(), com.norsalor.bridgegate.Variable.class))
				{
					// Once the user picks a source, the mapping is no longer treated as
					// auto-corrected, so it will not be saved again on the next build.
					var.getField().setAutoCorrectedMapping(false);
				}
			}

		});

		FormData data = new FormData();
		data.top = new FormAttachment(top, 6);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);


		compositeDataSource.setLayoutData(data);

		return compositeDataSource;
	}

	private void enableDisableInboundPattern(
			final Option< MappingData> newValue)
	{

		// Every inbound-pattern widget may be missing or disposed when the field type does not
		// show them. If any is unusable, the method does nothing.
		if (lblInboundDatePattern != null && !lblInboundDatePattern.isDisposed()
				&& txtInboundDatePattern != null
				&& !txtInboundDatePattern.isDisposed()
				&& btnInboundDatePattern != null
				&& !btnInboundDatePattern.isDisposed())
		{

			boolean inboundDate = false;
			String inboundPattern = "";
			// Only the last mapping in the Option decides the outcome. Inbound DATE fields supply
			// their own pattern, which may be empty. TODAY, YESTERDAY and TOMORROW count as dates
			// but have no pattern.
			for (MappingData mapping : newValue)
			{
				if (mapping instanceof InboundMappingData)
				{

					TemplateItem source = ( (InboundMappingData) mapping)
							.getTarget();

					Field inboundField = (source != null && source instanceof Field) ? (Field) source
							: null;

							if (inboundField != null
									&& "DATE".equalsIgnoreCase(inboundField
											.getFieldType()))
							{
								inboundDate = true;
								inboundPattern = inboundField.getPattern() != null ? inboundField
										.getPattern() : "";
							}
				} else if (mapping instanceof SystemMappingData)
				{
					String sourceName = ( (SystemMappingData) mapping)
							.getSourceName();
					inboundDate = sourceName != null
							&& ("TODAY".equalsIgnoreCase(sourceName)
									|| "YESTERDAY".equalsIgnoreCase(sourceName) || "TOMORROW"
									.equalsIgnoreCase(sourceName));
				} else if (mapping instanceof OutboundMappingData)
				{
					Object source = ( (OutboundMappingData) mapping)
							.getSourceItem();
					String sourceName = ( (OutboundMappingData) mapping)
							.getSourceName();


				}
			}

			// For date sources the pattern comes from the source itself. The controls are locked
			// and the stored INBOUND_PATTERN is cleared before the source pattern is shown.
			if (inboundDate)
			{
				lblInboundDatePattern.setEnabled(false);
				txtInboundDatePattern.setEnabled(false);
				btnInboundDatePattern.setEnabled(false);

				clearPreviousInboundPatternSelection();

				txtInboundDatePattern.setText(inboundPattern);

			} else
			{
				lblInboundDatePattern.setEnabled(true);
				txtInboundDatePattern.setEnabled(true);
				btnInboundDatePattern.setEnabled(true);

				// For non-date sources the user's saved pattern is restored into the re-enabled
				// controls.
				loadInboundPatternSelection();
			}

		}

	}

	private void clearPreviousInboundPatternSelection()
	{
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();

		if (txtInboundDatePattern != null
				&& !txtInboundDatePattern.isDisposed())
		{
			txtInboundDatePattern.setText("");
		}
		fieldMap.put("INBOUND_PATTERN", "");

	}

	private void clearPreviousOutboundPatternSelection()
	{
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();

		if (txtPattern != null
				&& !txtPattern.isDisposed())
		{
			txtPattern.setText("");
		}
		fieldMap.put("PATTERN", "");

	}

	private void removeFromCombo(Combo cmb, String value)
	{
		if (cmb == null || value == null)
			return;
		try
		{
			// Removing a value that the combo lacks throws IllegalArgumentException. That is only
			// logged, so calling this twice does no harm.
			cmb.remove(value);
		} catch (IllegalArgumentException iae)
		{
			Log.debug(getClass(), "removeFromCombo() ", iae);
		}
	}
	private void loadDefaultValue()
	{
		if (lastSelectedVariableItem == null)
			return;
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		String value = fieldMap.get("DEFAULT_VALUE") != null ? (String) fieldMap
				.get("DEFAULT_VALUE") : "";
				if (value.length() > 0)
				{
					if (lblDefVal != null && !lblDefVal.isDisposed())
					{
						lblDefVal.setVisible(true);
					}
					if (txtDefVal != null && !txtDefVal.isDisposed())
					{
						txtDefVal.setVisible(true);
						txtDefVal.setText(value);
					}
				}
	}
	private void saveDefaultValueSelection()
	{
		try
		{
			String defaultValue = txtDefVal.getText();

			// An empty text is stored as null, both on the field and in the map, so "no default"
			// is never stored as "".
			if (defaultValue.equals(""))
			{
				defaultValue = null;
			}

			if (lastSelectedVariableItem != null)
			{
				Variable var = (Variable) lastSelectedVariableItem.getData();
				HashMap fieldMap = var.getFieldMap();
				var.getField().setDefaultValue(defaultValue);
				fieldMap.put("DEFAULT_VALUE", defaultValue);

			}
		} catch (Throwable t)
		{
			new ExceptionScreen(t);
		}
	}

	private String getType()
	{
		String type = "BODY";
		// Trailer is checked last, so if both flags are set, TRAILER wins over HEADER. When
		// neither flag is set, the type is BODY.
		if (OutboundController.isHeader())
			type = "HEADER";
		if (OutboundController.isTrailer())
			type = "TRAILER";

		return type;
	}

	private boolean isUniqueItemName()
	{
		String newName = cmbName.getText().trim();
		String oldName = OutboundController.selectedRecordTreeItem.getText()
				.trim();

		if (oldName.startsWith("Variable Collection:"))
		{
			// Drops the "Variable Collection:" prefix, which is exactly 20 characters long, so
			// that "Variable Collection:Totals" compares as "Totals". If the prefix text changes,
			// this offset must change with it.
			oldName = oldName.substring(20);
		}
		// An empty name or an unchanged name puts the old name back and returns false, so the
		// caller never treats it as a rename.
		if (newName == null || newName.length() == 0 || newName.equals(oldName))
		{
			cmbName.setText(oldName);
			return false;
		}
		// ensure this is not a duplicate item name
		if (OutboundController.doesItemExistByName(newName, "Variable"))
		{
			MessageBox box = new MessageBox((Shell) Session
					.getAttribute("SHELL"), SWT.ICON_ERROR
					| SWT.OK);
			box.setMessage(LocalizedText
					.getLocalizedString("BOX_VARIABLELIST_NAMES_MUST_BE_UNIQUE_BETWEEN_TYPES"));
			box.setText(LocalizedText
					.getLocalizedString("BOX_ERR"));
			box.open();

			cmbName.setText(oldName);
			return false;
		}

		// Writes the trimmed name back so the combo shows the same text that was checked.
		cmbName.setText(newName);
		return true;
	}

}
