/*
 * Supplies the workflow screens with values drawn from session state: the selected workflow tree
 * item, and the entries for the record-type and map-name combos. Record types come from the
 * combined record stored under WORKFLOW_COMBINED_RECORDS. The map names for a chosen type come
 * from that record's fields, from variable item names, from plugin outbound fields, from other
 * workflow items' names, or from key lists held in the session. The combo helpers add a
 * placeholder when there is nothing to pick and a select prompt when a choice is needed, so
 * callers get an array ready for a combo. Smaller helpers put a given value into a combo or text,
 * refresh a variable's tree label, and find the variable items that define a field's location. All
 * methods are static, and the class holds no state of its own.
 */
package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.VariableList;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.SortIgnoreCase;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.plugin.Plugin;
import com.norsalor.bridgegate.workflow.CallPlugin;
import com.norsalor.bridgegate.workflow.VariableItem;
import com.norsalor.util.GeneralUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * This class provides methods for providing data based on the context
 * of the selected Tree Item
 * 
 */
public class DataProvider {


	/**
	 * Returns the data object of the first selected tree item, or null when nothing is selected.
	 * The current sash must be a WorkflowSash, or the cast throws a ClassCastException.
	 */
	public static Object getSelectedItem()
	{
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		WorkflowSash sash = (WorkflowSash) currentSash;
		Tree workflowItemTree = sash.workflowItemTree;
		TreeItem[] items = workflowItemTree.getSelection();
		if (items.length > 0) 
		{
			TreeItem item = items[0];
			return item.getData();
		}
		return null;
	}

	
	/**
	 * Same lookup as getSelectedItem, but returns the tree item itself.
	 */
	public static TreeItem getSelectedTreeItem()
	{
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		WorkflowSash sash = (WorkflowSash) currentSash;
		Tree workflowItemTree = sash.workflowItemTree;
		TreeItem[] items = workflowItemTree.getSelection();
		if (items.length > 0) 
		{
			return items[0];
		}
		return null;
	}

	public static String[] getRecordTypeComboValues(){
		return getRecordTypeComboValues(false);
	}
	public static String[] getRecordTypeComboValues(boolean addConstant)
	{
		ArrayList recList = (ArrayList)getLocalizedRecordTypeNames().clone();
		if (addConstant) {
			recList.add(LocalizedText.getLocalizedString("CONSTANT"));
		}
		
		// An empty list gets a single placeholder entry, a list of two or more gets a select
		// prompt at index 0, and a list with exactly one entry is left alone. With types A and B
		// and addConstant true the result is SELECT, A, B, CONSTANT. With no types and addConstant
		// true it is just CONSTANT.
		if (recList.isEmpty()) {
			recList.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		} else if (recList.size() > 1) {
			recList.add(0, LocalizedText.getLocalizedString("SELECT"));
		}
		return (String[])recList.toArray(new String[0]);

	}
	
	private static ArrayList getLocalizedRecordTypeNames()
	{
		ArrayList retVal = new ArrayList();
		// Reads the combined record from the session with no null check, so it must be stored
		// before the record-type combo is filled. The names keep the order of its record list.
		com.norsalor.bridgegate.Record combinedRecords = 
			(com.norsalor.bridgegate.Record)Session.getAttribute("WORKFLOW_COMBINED_RECORDS");

		for (int i = 0; i < combinedRecords.getRecordList().size(); i++) {
			com.norsalor.bridgegate.Record record = 
				combinedRecords.getRecordList().get(i);
			String recordType = Utils.getLocalizedRecordType(record.getRecordType());
			retVal.add(recordType);
		}
		return retVal;
	}

	public static String[] getMapNameComboValues(String recType)
	{
		ArrayList mapList = new ArrayList();
		mapList = getMapNamesForRecordType(recType);
		// Unlike the record-type combo, this adds a select prompt even for a single entry, so
		// AMOUNT alone becomes SELECT, AMOUNT.
		if (mapList.isEmpty()) {
			mapList.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		} else if (mapList.size() >= 1) {
			mapList.add(0, LocalizedText.getLocalizedString("SELECT"));
		}
		return (String[])mapList.toArray(new String[0]);

	}
	
	private static ArrayList getMapNamesForRecordType(String recordType) 
	{
		ArrayList retVal = new ArrayList();
		// An empty type yields an empty list, which getMapNameComboValues turns into the
		// placeholder.
		if ("".equals(recordType)) {
			return retVal;
		}

		com.norsalor.bridgegate.Record combinedRecords = 
			(com.norsalor.bridgegate.Record)Session.getAttribute("WORKFLOW_COMBINED_RECORDS");
		if (combinedRecords == null) {
			System.out.println("<DataProvider> ERROR: combinedRecords could not be found");
			return retVal;
		}
		// A type containing "/" is passed to getRecordByType with the split flag set. The lookup
		// runs for every type, but only the field-list branches below use its result.
		boolean splitRecordType = recordType.contains("/");
		com.norsalor.bridgegate.Record record = 
			combinedRecords.getRecordByType(recordType, splitRecordType);
		// Special processing of Variables
		if (recordType.equals("VARIABLE") ) {
			// VARIABLE and PLUGIN list names gathered from workflow items rather than from the
			// record's fields.
			String[] vars = getVariablesFound();
			for (int i = 0 ; i < vars.length; i++) {
				retVal.add(vars[i]);
			}
		} else if (recordType.equals("PLUGIN") ) {
			String[] plugins = getPluginsFound();
			for (int i = 0 ; i < plugins.length; i++) {
				retVal.add(plugins[i]);
			}
		} else if (recordType.equals("SESSION_DATA")) {
			String[] wfItems = WorkflowController.getAvailableWfItemNames();
			for (int i = 1; i < wfItems.length; i++) {  // start at one to bypass (Select) item
				retVal.add(wfItems[i]);
			}
		} else if (recordType.equals("SYSTEM_DATA")) {
			List<TemplateItem> fieldList;
			// This branch and the validation-error branches below each list the record's field map
			// names, localized.
			fieldList = record.getFieldList();
			for (int i = 0; i < fieldList.size(); i++) {
				String fldName = ((Field)fieldList.get(i)).getMapName();
				fldName = Utils.getLocalizedMapName(fldName);
				retVal.add(fldName);
			}
		} else if (recordType.equals("PROCESSING_ERRORS") ||
				recordType.equals("TRANSLATION_ERRORS") ||
				recordType.equals("VALIDATION_ERRORS")) {
			// Each of the three error record types offers one localized error-string entry.
			retVal.add(LocalizedText.getLocalizedString("ERROR_STRING"));
		} else if (recordType.equals("TRN_SET_VAL_ERR")) {
			List<TemplateItem> fieldList;
			fieldList = record.getFieldList();
			for (int i = 0; i < fieldList.size(); i++) {
				String fldName = ((Field)fieldList.get(i)).getMapName();
				fldName = Utils.getLocalizedMapName(fldName);
				retVal.add(fldName);
			}
		} else if (recordType.equals("FNCT_GRP_VAL_ERR")) {
			List<TemplateItem> fieldList;
			fieldList = record.getFieldList();
			for (int i = 0; i < fieldList.size(); i++) {
				String fldName = ((Field)fieldList.get(i)).getMapName();
				fldName = Utils.getLocalizedMapName(fldName);
				retVal.add(fldName);
			}		
		} else if (recordType.equals("SEG_VAL_ERR")) {
			List<TemplateItem> fieldList;
			fieldList = record.getFieldList();
			for (int i = 0; i < fieldList.size(); i++) {
				String fldName = ((Field)fieldList.get(i)).getMapName();
				fldName = Utils.getLocalizedMapName(fldName);
				retVal.add(fldName);
			}				
		} else if (recordType.equals("ELEM_VAL_ERR")) {
			List<TemplateItem> fieldList;
			fieldList = record.getFieldList();
			for (int i = 0; i < fieldList.size(); i++) {
				String fldName = ((Field)fieldList.get(i)).getMapName();
				fldName = Utils.getLocalizedMapName(fldName);
				retVal.add(fldName);
			}				
		}
		else if (recordType.equals("STATUS_MESSAGES")) {
			retVal.add(LocalizedText.getLocalizedString("MESSAGE_STRING"));
		} else if (recordType.equals("ACCOUNT_KEYS")) {
			// Account and trading-partner types list the keys held in the session. If the list is
			// missing, the result stays empty.
			ArrayList keyList = (ArrayList)Session.getAttribute("DISTINCT_ACCOUNT_KEYS");
			if (keyList != null) {
				retVal.addAll(keyList);
			}
		} else if (recordType.equals("TRADING_PARTNER_KEYS")) {
			ArrayList keyList = (ArrayList)Session.getAttribute("DISTINCT_TRADING_PARTNER_KEYS");
			if (keyList != null) {
				retVal.addAll(keyList);
			}
		}

		// Lastly, remove nulls
		for (Iterator it = retVal.iterator(); it.hasNext(); ) {
			// Nulls, such as the name of a variable item without one, are dropped so that only
			// strings reach the SortIgnoreCase comparator.
			String s = (String)it.next();
			if (s == null) {
				it.remove();
			}
		}
		Collections.sort(retVal, new SortIgnoreCase());
		return retVal;
	}
	
	
	public static String[] getVariablesFound() 
	{
		String[] retVal = new String[0];
		// Keying a HashMap by name keeps one copy of each variable name, so two items both named
		// TOTAL give one entry. The array follows the map's iteration order, which is unspecified;
		// getMapNamesForRecordType sorts it afterwards.
		ArrayList wfItems = WorkflowController.getAllWfItemsByType(VariableItem.class, true, true);
		if (wfItems != null) {
			HashMap removeDuplicates = new HashMap();
			for (int i = 0; i < wfItems.size(); i++) {
				// The instanceof check skips any other objects in the returned list.
				if (wfItems.get(i) instanceof VariableItem) {
					VariableItem v = (VariableItem)wfItems.get(i);
					removeDuplicates.put(v.getName(), v.getName());
				}
			}
			retVal = new String[removeDuplicates.size()];
			int counter = 0;
			for (Iterator it = removeDuplicates.keySet().iterator(); it.hasNext(); ) {
				String key = (String)it.next();
				retVal[counter++] = key;
			}
		}
		return retVal;
	}
	
	public static String[] getPluginsFound() 
	{
		String[] retVal = new String[0];
		// Collects the outbound field map names of every called plugin, keeping each name once
		// even if several plugins export it. Fields that lack a record type or a map name are
		// skipped.
		ArrayList wfItems = WorkflowController.getAllWfItemsByType(CallPlugin.class, true);
		if (wfItems != null) {
			HashMap removeDuplicates = new HashMap();
			for (int i = 0; i < wfItems.size(); i++) {
				CallPlugin v = (CallPlugin)wfItems.get(i);
				Plugin plugin = v.getPlugin();
				ArrayList list = plugin.getOutboundFieldList();
				if (list != null)
					for (int j = 0; j < list.size(); j++) {
						Field field = (Field) list.get(j);
						String recordType = field.getRecordType();
						String mapName = field.getMapName();
						if (recordType != null && recordType.length() > 0 && mapName != null && mapName.length() > 0) {
							removeDuplicates.put(mapName, mapName);
						}
					}
			}
			retVal = new String[removeDuplicates.size()];
			int counter = 0;
			for (Iterator it = removeDuplicates.keySet().iterator(); it.hasNext(); ) {
				String key = (String)it.next();
				retVal[counter++] = key;
			}
		}
		return retVal;
	}
	
	public static void loadConstantValueSelection(Combo aCombo, String aValue) 
	{
		try {
			
			String aStrList[] = null;
			
			String[] items = aCombo.getItems();
			List<String> list = new ArrayList<String>(items != null ? items.length : 1);
			
			boolean found = false;
			
			// The match ignores case. With items Yes and No, the value yes is not appended but
			// becomes the combo text, while the value Maybe is appended at the end.
			for (int i = 0 ; i < items.length ; i++) {
				String item = items[i];
				
				if (item.equalsIgnoreCase(aValue)) {
					found = true;
				}
				
				list.add( item );
			}
			
			if (!found) {
				list.add( aValue );
			}
			
			aStrList = list.toArray(new String[] {});
			
			aCombo.setItems( aStrList );
			aCombo.setText( aValue );
		} catch( Exception ex ) {
			ex.printStackTrace();
		}
	}

	/**
	 * Puts the value into the text field; any exception is printed, not thrown.
	 */
	public static void loadConstantValueDateSelection(Text aText, String aValue) 
	{
		try {
			aText.setText( aValue );
		} catch( Exception ex ) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds a variable tree item's label from its Variable, which must be the item's data. The
	 * display string is used only when the field map holds an ACTION entry; otherwise the current
	 * text is set again unchanged.
	 */
	public static void refreshVariableActionDisplayStr( TreeItem lastSelectedVariableItem ) {
		try {
			Variable var = (Variable)lastSelectedVariableItem.getData();
			HashMap fieldMap = var.getFieldMap();
			
			String vText =  lastSelectedVariableItem.getText();
			
			String action = (String)fieldMap.get("ACTION");
			
			if ( action != null ) {
				vText = var.getDisplayString();
			}
			
			lastSelectedVariableItem.setText(vText);
		} catch( Exception ex ) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns the variable items that hold a variable whose NAME matches the field's workflow item
	 * location, ignoring case. Each item is added at most once because the inner loop breaks on
	 * the first match. The result is null, not an empty list, when nothing matches or an exception
	 * occurs.
	 */
	public static List<Object> getWorkflowItems(Field field) 
	{
		List<Object> retList = null;
		try {
			String id = "";
			String name = "";
			ArrayList wfItems = WorkflowController.getAllWfItemsByType(VariableItem.class, true);
			if (wfItems != null) {
				for (Object obj : wfItems) {
					if (obj instanceof VariableItem) {
						VariableList vl = ((VariableItem)obj).getVariableList();
						
						for (int i = 0 ; i < vl.size() ; i++ ) {
							Variable var = vl.get( i );
							HashMap mp = var.getFieldMap();
							
							id = GeneralUtil.getOrElse(((VariableItem)obj).getId(),"");
							// A missing NAME is compared as an empty string, so it matches only an
							// empty location.
							name = GeneralUtil.getOrElse((String)mp.get("NAME"),"");
							
							if (name.equalsIgnoreCase(field.getWfItemLocation())) {
								if (retList == null) {
									retList = new ArrayList<Object>(1);
								}
								
								retList.add(obj);
								
								break;
							}
						}
					}
				}
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return retList;
	}
}
