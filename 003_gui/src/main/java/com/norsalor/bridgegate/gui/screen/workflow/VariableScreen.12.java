package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.scheduler.ScheduleLocalizationUtil;
import com.norsalor.bridgegate.workflow.Translate;
import com.norsalor.bridgegate.workflow.WorkflowItem;
import java.util.HashMap;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

public class VariableScreen extends WorkflowScreenBase
{
    TreeItem lastSelectedVariableItem;
    Label lblResetValue;
	WorkflowItem selectedWfItem;
	Label lblDefVal;
	

	public Text txtIncrementBy;
	public Text txtResetValue;
	public Text txtDefVal;
	public Button btnResetBeforeUse;
	public Button btnEscapeXML;
	
	public Combo cmbDateInterval;
	public Combo cmbBitPosition;
	public Combo cmbBitValue;

	
	private void saveEscapeXML()
	{
		if(lastSelectedVariableItem==null)
		{
			return;
		}
		
		Variable var = (Variable)lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		// Stored as the strings "TRUE"/"FALSE"; loading treats anything other than "TRUE",
		// including a missing key, as unchecked.
		fieldMap.put("ESCAPE_XML_DATA",btnEscapeXML.getSelection()?"TRUE":"FALSE");
	}
	
	private void loadEscapeXML() 
	{
		if (lastSelectedVariableItem == null) 
		{
			return;
		}

		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		
		// The button may already be disposed when the screen is rebuilt, so it is only updated
		// while still alive.
		if((btnEscapeXML!=null) && (!btnEscapeXML.isDisposed()))
		{
			btnEscapeXML.setSelection("TRUE".equals(fieldMap.get("ESCAPE_XML_DATA")));
		}
	}

	private void saveDateIntervalSelection() 
	{
		if(lastSelectedVariableItem==null)
		{
			return;
		}

		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		String unit = cmbDateInterval.getText();
		unit = ScheduleLocalizationUtil.getIntervalUnitFromLocalizedType(unit);
		fieldMap.put("UNIT", unit);

	}
	
	private void loadDateIntervalSelection()
	{
		if (lastSelectedVariableItem == null) 
		{
			return;
		}

		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();

		String fieldType=(String)fieldMap.get("FIELDTYPE");

		if ("DATE".equals(fieldType) ||
				"INTEGER".equals(fieldType) ||
				"CONSTANT".equals(fieldType)
				 )
		{
			// A missing UNIT defaults to "DAY"; the unit is stored in its non-localized form and
			// shown localized.
			String unit = fieldMap.get("UNIT") != null ? (String) fieldMap.get("UNIT") : "DAY";
			unit = ScheduleLocalizationUtil.getLocalizedTypeFromIntervalUnit(unit);
			cmbDateInterval.setText(unit);

			// Writes the unit back only when it differs from the stored value, so a default or
			// normalized unit is saved on first load.
			if (unit != null && !unit.trim().equalsIgnoreCase((String) fieldMap.getOrDefault("UNIT", ""))) 
			{
				fieldMap.put("UNIT", ScheduleLocalizationUtil.getIntervalUnitFromLocalizedType(unit));
			}
		}
	}

	private void clearDateIntervalWhenNotAppropriate()
	{
		if (lastSelectedVariableItem == null) 
		{
			return;
		}
		
		//invalid date interval clear
		
		try
		{
			Variable var = (Variable) lastSelectedVariableItem.getData();
			HashMap fieldMap = var.getFieldMap();

			String fieldType=(String)fieldMap.get("FIELDTYPE");

			// UNIT is meaningful only for DATE, INTEGER and CONSTANT field types; for any other
			// type it is removed so stale intervals are not saved.
			if ("DATE".equals(fieldType) ||
					"INTEGER".equals(fieldType) ||
					"CONSTANT".equals(fieldType)
					 )
			{
				//no-op. this is valid.
			}
			else
			{
				//key may or may not exist. <- doesnt matter. get(key,null) and remove(key) wont cause exceptions.
				
				if(fieldMap.getOrDefault("UNIT",null)!=null)
				{
					fieldMap.remove("UNIT");
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
	}
	
	private void saveBitPositionSelection() 
	{
		if(lastSelectedVariableItem==null)
		{
			return;
		}

		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		fieldMap.put("BIT_POSITION", cmbBitPosition.getText());
	}
	

	private void loadBitPositionSelection()
	{
		if (lastSelectedVariableItem == null) 
		{
			return;
		}

		
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
	
		// Missing BIT_POSITION defaults to "1" and is written back from the combo, so the stored
		// value always matches what the combo accepted.
		String pos = fieldMap.get("BIT_POSITION") != null ? (String) fieldMap.get("BIT_POSITION") : "1";
		cmbBitPosition.setText(pos);
		fieldMap.put("BIT_POSITION", cmbBitPosition.getText());
		
	}

	
	private void saveBitValueSelection() 
	{
		if(lastSelectedVariableItem==null)
		{
			return;
		}

		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		fieldMap.put("VALUE", cmbBitValue.getText());
	}
	

	private void loadBitValueSelection()
	{
		if (lastSelectedVariableItem == null) 
		{
			return;
		}
		
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
	
		// Missing bit VALUE defaults to "0" and is written back the same way.
		String pos = fieldMap.get("VALUE") != null ? (String) fieldMap.get("VALUE") : "0";
		cmbBitValue.setText(pos);
		fieldMap.put("VALUE", cmbBitValue.getText());
		
	}

	private void saveIncrementBy()
	{
		if(lastSelectedVariableItem==null)
		{
			return;
		}
		
		Variable var = (Variable)lastSelectedVariableItem.getData();
		HashMap fieldMap=var.getFieldMap();
		fieldMap.put("INCREMENT",txtIncrementBy.getText());
	}
	

	private void loadIncrementBy() 
	{
		if (lastSelectedVariableItem == null) 
		{
			return;
		}

		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();

		// Missing INCREMENT defaults to "1" and is saved immediately, so the map always holds a
		// value after loading.
		String inc = fieldMap.get("INCREMENT") != null ? (String) fieldMap.get("INCREMENT") : "1";
		
		txtIncrementBy.setText(inc);
		fieldMap.put("INCREMENT", txtIncrementBy.getText());
	
	}
	
	private void saveResetValue()
	{
		if(lastSelectedVariableItem==null)
		{
			return;
		}
		
		Variable var = (Variable)lastSelectedVariableItem.getData();
		HashMap fieldMap=var.getFieldMap();
		fieldMap.put("RESET_VALUE",txtResetValue.getText());
	}
	
	@Override
	public void onWorkflowItemSelection1(String wfItemName) 
	{
		String inRecordTypeOne = cmbSourceRecordName1.getText();

		if(lastSelectedVariableItem==null)
		{
			return;
		}

		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		// The bit VALUE stored for this variable is dropped whenever a new source workflow item is
		// chosen, so it never carries over from the previous source.
		fieldMap.remove("VALUE");

		if(cmbSourceFieldName1.getItemCount() == 0) 
		{
			cmbSourceFieldName1.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		}

		WorkflowItem item = null;

		if(inRecordTypeOne.equals(LocalizedText.getLocalizedString("CALL_WORKFLOW_DATA"))) 
		{
			String calledWorkFlowGroup = (String) fieldMap.get("CALL_WORKFLOW_GROUP");
			String accountName = (String) fieldMap.get("CALL_WORKFLOW_ACCOUNT");
			String calledWorkFlowName = (String) fieldMap.get("CALL_WORKFLOW");
			item = WorkflowController.getWfItemFromCalledWorkFlow(wfItemName, accountName, calledWorkFlowGroup, calledWorkFlowName);
		} 
		else 
		{
			item = WorkflowController.getWfItemByName(wfItemName);
		}

		selectedWfItem = item;

		lblSourceFieldName1.setEnabled(true);
		cmbSourceFieldName1.setEnabled(true);
		cmbSourceFieldName1.setItems(WorkflowController.getWfItemSessionVars(item));

		// The first item is the fallback; the EMPTY_COMBO entry added above guarantees at least
		// one item before setItems replaces them, but setItems may leave the list empty if the
		// item has no session vars.
		String mapName = (String) (fieldMap.get("MAPNAME") != null ? fieldMap.get("MAPNAME") : cmbSourceFieldName1.getItem(0));
		String localizedMapName = Utils.getLocalizedMapName(mapName, selectedWfItem);

		cmbSourceFieldName1.setText(localizedMapName);
		// special case for hardcoded stat workflow

		if(item == null) 
		{
			String statFlowSuffix = " (" + LocalizedText.getLocalizedString("STAT_WORKFLOW") + ")";

			// A null item with the localized stat-workflow suffix means a built-in stat workflow:
			// its field list is cleared and only the stored MAPNAME is shown, and WFITEM is stored
			// as null.
			if(wfItemName.indexOf(statFlowSuffix) != -1) 
			{

				cmbSourceFieldName1.removeAll();
				cmbSourceFieldName1.setText((String) (fieldMap.get("MAPNAME") != null ? fieldMap.get("MAPNAME") : ""));
				wfItemName = wfItemName.substring(0, wfItemName.indexOf(statFlowSuffix));
				fieldMap.put("WFITEM", null);
			} 
			else 
			{
				cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
			}
		}
		else
		{
			fieldMap.put("WF_ITEM_ID", item.getId());
			fieldMap.put("WFITEM", item.getName());
			if(item instanceof Translate) 
			{
				Translate translate = (Translate) item;
				lblOutboundCondition1.setEnabled(true);
				cmbOutboundCondition1.setEnabled(true);

				cmbOutboundCondition1.setItems(WorkflowController.getAvailableOutboundNames(translate));

				String outbound = fieldMap.get("OUTBOUND_NAME") != null ? (String) fieldMap.get("OUTBOUND_NAME") : "";

				// A stored outbound name not offered by this Translate is replaced by the first
				// available one; the method returns early so the MAPNAME handling below is
				// skipped.
				if(cmbOutboundCondition1.indexOf(outbound) == -1) 
				{
					outbound = cmbOutboundCondition1.getItem(0);
					cmbOutboundCondition1.setText(outbound);

					// Only a single real outbound is applied automatically; with several choices,
					// or only the EMPTY_COMBO placeholder, the field list just shows its first
					// entry and no outbound is saved.
					if(cmbOutboundCondition1.getItemCount() == 1) 
					{
						if(!outbound.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) 
						{
							setOutboundSelection1(outbound);
						} 
						else 
						{
							cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
						}
					} 
					else 
					{
						cmbSourceFieldName1.setText(cmbSourceFieldName1.getItem(0));
					}
					return;
				} 
				else 
				{
					cmbOutboundCondition1.setText(outbound);
					setOutboundSelection1(outbound);
				}
			}
			else
			{
				lblOutboundCondition1.setEnabled(false);
				cmbOutboundCondition1.setEnabled(false);
				cmbOutboundCondition1.setText("");
				cmbOutboundCondition1.removeAll();
				// With exactly one non-placeholder field, it is stored as MAPNAME in its core
				// (non-localized) form, so the map always keeps the core name rather than the
				// displayed one.
				if(cmbSourceFieldName1.getItemCount() == 1 && !mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) 
				{
					mapName = Utils.getCoreMapName(mapName, selectedWfItem);
					fieldMap.put("MAPNAME", mapName);	
				}
			}
		}
	}
	
	@Override
	public void setOutboundSelection1(String outbound) 
	{
		if(lastSelectedVariableItem == null) 
		{
			return;
		}

	    Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
	
	    fieldMap.put("OUTBOUND_NAME", outbound);

		Translate translate = null;

		String inRecordType = cmbSourceRecordName1.getText();

		if(inRecordType.equals(LocalizedText.getLocalizedString("CALL_WORKFLOW_DATA"))) 
		{
			String calledWorkFlowGroup = (String) fieldMap.get("CALL_WORKFLOW_GROUP");
			String accountName = (String) fieldMap.get("CALL_WORKFLOW_ACCOUNT");
			String calledWorkFlowName = (String) fieldMap.get("CALL_WORKFLOW");
			// Called-workflow item names may carry a "workflowName\" prefix; it is stripped before
			// lookup. For workflow "Orders" and WFITEM "Orders\Map1", the lookup uses "Map1".
			String subStringItemName = calledWorkFlowName + "\\";
			String wfItemName = (String) fieldMap.get("WFITEM");
			// WFITEM is read without a null check, while the stat-workflow path above can store
			// null there.
			if(wfItemName.indexOf(subStringItemName) != -1) 
			{
				wfItemName = wfItemName.substring(subStringItemName.length());
			}
			// The cast assumes this is only called when the selected item is a Translate.
			translate = (Translate) WorkflowController.getWfItemFromCalledWorkFlow(wfItemName, accountName, calledWorkFlowGroup, calledWorkFlowName);
		}
		else
		{
			translate = (Translate) WorkflowController.getWfItemByName((String) fieldMap.get("WFITEM"));
		}

		if(translate!=null)
		{
			cmbSourceFieldName1.setItems(translate.getSessionVarNamesAsStringArray(outbound));
		}

		String mapName = fieldMap.get("MAPNAME") != null ? (String) fieldMap.get("MAPNAME") : "";
		String localizedMapName = Utils.getLocalizedMapName(mapName, selectedWfItem);
		// The stored MAPNAME is kept if either its localized or core form is in the list;
		// otherwise the first field is taken, and it is persisted only when it is the sole real
		// entry.
		if(cmbSourceFieldName1.indexOf(localizedMapName) == -1 && cmbSourceFieldName1.indexOf(mapName) == -1 && cmbSourceFieldName1.getItemCount() > 0) 
		{
			mapName = cmbSourceFieldName1.getItem(0);
			cmbSourceFieldName1.setText(mapName);
			if(cmbSourceFieldName1.getItemCount() == 1 && !mapName.equals(LocalizedText.getLocalizedString("EMPTY_COMBO"))) 
			{
				mapName = Utils.getCoreMapName(mapName, selectedWfItem);
				fieldMap.put("MAPNAME", mapName);
			}
		} 
		else 
		{
			cmbSourceFieldName1.setText(localizedMapName);
		}

	}
	
	private void loadResetValue() 
	{
		if(lastSelectedVariableItem == null) 
		{
			return;
		}

		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		String value = fieldMap.get("RESET_VALUE") != null ? (String) fieldMap.get("RESET_VALUE") : "";
		
		// The reset controls are only shown and checked when a non-empty reset value exists; an
		// empty value leaves them as they are.
		if(value.length()>0)
		{
			lblResetValue.setVisible(true);
			txtResetValue.setVisible(true);
			txtResetValue.setText(value);
			btnResetBeforeUse.setSelection(true);
		}
	}

	private void loadDefaultValue() 
	{
		if(lastSelectedVariableItem == null) 
		{
			return;
		}
		
		Variable var = (Variable) lastSelectedVariableItem.getData();
		HashMap fieldMap = var.getFieldMap();
		String value = fieldMap.get("DEFAULT_VALUE") != null ? (String) fieldMap.get("DEFAULT_VALUE") : "";
		
		if(value.length() > 0) 
		{
			lblDefVal.setVisible(true);
			txtDefVal.setVisible(true);
			txtDefVal.setText(value);
		}
	}

	private void saveDefaultValueSelection() 
	{
		try 
		{
			String defaultValue = txtDefVal.getText();

			// An empty default is stored as null both on the field and in the map, so "no default"
			// is never saved as an empty string.
			if(defaultValue.equals("")) 
			{
				defaultValue = null;
			}

			if(lastSelectedVariableItem != null) 
			{
				Variable var = (Variable) lastSelectedVariableItem.getData();
				HashMap fieldMap = var.getFieldMap();

				var.getField().setDefaultValue(defaultValue);
				fieldMap.put("DEFAULT_VALUE", defaultValue);
			}
		}
		catch(Throwable t) 
		{
			// Any failure while saving is shown to the user instead of propagating out of the UI
			// handler.
			new ExceptionScreen(t);
		}
	}

}
