package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.VariableList;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.CustomCombo1;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.plugin.Iplugin;
import com.norsalor.bridgegate.plugin.Plugin;
import com.norsalor.bridgegate.plugin.PluginInboundArg;
import com.norsalor.bridgegate.workflow.CallPlugin;
import com.norsalor.bridgegate.workflow.VariableItem;
import java.util.ArrayList;
import java.util.List;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class CallPluginScreen extends WorkflowScreenBase{
	
	/**
	 * The shell is read from the session once, when the class is initialised, and every instance
	 * shares it; message boxes are parented to that shell.
	 */
	static Shell shell = (Shell)Session.getAttribute("SHELL");
	public Tree inboundTree;
	public Tree outboundTree;
	TreeItem lastSelectedInboundItem;
	String lastSelectedItemText;
	Button btnUseRoundingForFloats;
	Text txtName;
	Text txtPattern;
	Text txtConstantRepeat;
	Text txtStartDate;
	Button btnTrimData;
	Button btnReportTruncation;
	Combo cmbBitPosition;
	Combo cmbBitValue;
	CustomCombo1 cmbConstantValue;
	CallPlugin callPlugin;
	Plugin plugin;
	Iplugin instance = null;
	ArrayList inboundFieldList;
	ArrayList outboundFieldList;
	
	private void refreshValuesTabs(){

		try {
			ArrayList argNames = new ArrayList();
			if (instance != null){
				argNames = instance.getInboundArgumentNames(plugin);
				//remove any inbound fields that are not longer required
				ArrayList newList = new ArrayList();
				// Only fields whose arg name the plugin still reports are kept, so that stale
				// inbound fields are dropped before the tree is rebuilt.
				for (int j=0;j<inboundFieldList.size();j++){
					Field field = (Field)inboundFieldList.get(j);
					String fieldArgName = field.getArgName();
					boolean doesArgExistForPlugin = false;
					for (int i=0;i<argNames.size();i++){
						// An argument name may come back as a PluginInboundArg or as a plain
						// String, so both forms are handled when matching.
						String thisArgName = "";
						PluginInboundArg pluginArg = null;
						if (argNames.get(i) instanceof PluginInboundArg){
							pluginArg = (PluginInboundArg)argNames.get(i);
							thisArgName = pluginArg.getName();
						} else {
							thisArgName = (String)argNames.get(i);
						}
						if (thisArgName.equals(fieldArgName)){
							doesArgExistForPlugin = true;
							break;
						}
					}
					if (doesArgExistForPlugin){
						newList.add(field);
					}
				}
				// The filtered list replaces the old one and is handed to the plugin before the
				// tree items are created, so the plugin and the tree refer to the same list.
				inboundFieldList = newList;
				plugin.setInboundFieldList(inboundFieldList);
				inboundTree.removeAll();
				for (int i=0;i<argNames.size();i++){
					String thisArgName = "";
					PluginInboundArg pluginArg = null;
					if (argNames.get(i) instanceof PluginInboundArg){
						pluginArg = (PluginInboundArg)argNames.get(i);
						thisArgName = pluginArg.getName();
					} else {
						thisArgName = (String)argNames.get(i);
					}
					TreeItem item = new TreeItem (inboundTree, SWT.NULL);
			        item.setText(thisArgName);
			        item.setImage(ImageManager.imgPlugin16);
			        for(int j=0;j<inboundFieldList.size();j++){
			        	Field field = (Field)inboundFieldList.get(j);
			        	if (thisArgName.equals(field.getArgName())){
			        		item.setData(field);
			        		if (pluginArg!=null){
			        			field.setSelectionList(pluginArg.getSelectionList());
			        			field.setInArgWidgetType(pluginArg.getWidgetType());
			        		} else {
			        			field.setInArgWidgetType("SELECT");
			        		}
			        		// The arg map is refilled from the values already stored on the
			        		// fields; new default fields added below are not put into the map
			        		// here.
			        		plugin.getInboundArgMap().put(field.getArgName(), field.getValue());
			        		break;
			        	}
			        }
			        // If no existing field matched this argument, a default IN field with an empty
			        // value and SELECT widget is created, so every tree item carries a Field.
			        if (item.getData()==null){
			        	Field field = new Field();
			        	field.setArgType("IN");
			        	field.setInArgWidgetType("SELECT");
		        		field.setArgName(thisArgName);
		        		field.setValue("");
		        		field.setFieldType("PROPERTY");
		        		if (pluginArg!=null){
		        			field.setSelectionList(pluginArg.getSelectionList());
		        		}
	            		inboundFieldList.add(field);
	            		item.setData(field);
			        }
				}
			}
	        //restore the previously selected inbound item, or select the first one
	        if (argNames.size()>0){
		        boolean found = false;
		        TreeItem[] items = inboundTree.getItems();
		        for (TreeItem anItem :items){
			        // The match ignores case, and if several items match, the last one stays
			        // selected.
			        if (anItem.getText().equalsIgnoreCase(lastSelectedItemText)){
			        	inboundTree.select(anItem);
			        	found = true;
			        }
		        }
		        if (!found){
			        // This falls back to the first item; items is not empty because
			        // argNames.size() is greater than 0 and one item was added for each name.
			        inboundTree.setSelection(new TreeItem[] { items[0] });
		        }
		        // The selection has to be set before selectInboundField runs, because that method
		        // acts on the current selection.
		        selectInboundField();      
	        }


	        //now the inbound tree should have been loaded, so get the outbound mapped names and
	        //populate the outbound tree with mapped names
	        if (instance != null){
	        	outboundTree.removeAll();
	        	// The outbound names are fetched only after the inbound fields are settled,
	        	// because they are derived from the inbound field list and the plugin's arg map.
	        	argNames = getPluginOutboundMapNames(inboundFieldList, instance, plugin);
				for (int i=0;i<argNames.size();i++){
					String thisArgName = (String)argNames.get(i);
					TreeItem item = new TreeItem (outboundTree, SWT.NULL);
			        item.setText(thisArgName);
			        item.setImage(ImageManager.imgPlugin16);
			        for(int j=0;j<outboundFieldList.size();j++){
			        	Field field = (Field)outboundFieldList.get(j);
			        	// Outbound fields are matched by map name, not by arg name.
			        	if (thisArgName.equals(field.getMapName())){
			        		item.setData(field);
			        		break;
			        	}
			        }
			        if (item.getData()==null){
			        	Field field = new Field();
			        	field.setArgType("OUT");
			        	field.setParent("NONE");
			        	field.setRecordType("PLUGIN");
			        	field.setMapName(thisArgName);
	            		outboundFieldList.add(field);
	            		item.setData(field);
			        }
				}
		        if (argNames.size()>0){
			        TreeItem[] items = outboundTree.getItems();
			        outboundTree.setSelection(new TreeItem[] { items[0] });
		        }
	        }
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable t) {
			new ExceptionScreen(t);
		}
	}
	
	private void saveConstantRepeatSelection(){
		Field field = (Field)lastSelectedInboundItem.getData();
		String value = "";
		if (cmbConstantValue!=null && !cmbConstantValue.isDisposed()){
			value = cmbConstantValue.getText();
		} else if (txtStartDate!=null && !txtStartDate.isDisposed()){
			value = txtStartDate.getText();
		}
		// Localised display labels are turned back into their stored tokens, and NONE becomes an
		// empty value.
		if (value.equals(LocalizedText.getLocalizedString("NONE"))){
			value = null;
		} else if (value.equals(LocalizedText.getLocalizedString("CRLF"))){
			value = "CRLF";
		} else if (value.equals(LocalizedText.getLocalizedString("%RECORD_DELIMITER%"))){
			value = "%RECORD_DELIMITER%";
		}
		if (value==null){
			value = "";
		}
		// The field length is the value length times the repeat count. For example, "AB" repeated
		// 3 times gives a length of 6.
		int length = value.length();
		try{
			int repeats = Integer.parseInt(txtConstantRepeat.getText());
			field.setLength(""+(length*repeats));
			field.setRepeat(txtConstantRepeat.getText());	
		} catch (Throwable t) {
			txtConstantRepeat.setText("1");
			field.setLength(""+(length*1));
			field.setRepeat(txtConstantRepeat.getText());	
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_FORMAT_ENTERED_ISNT_VALID_FORMAT__CORRECT_IT"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
		}
	}
	
	private void loadConstantRepeatSelection(){
		
		Field field = (Field)lastSelectedInboundItem.getData();
		if (field==null){
			return;
		}
		int repeat = field.getRepeat();
		// A repeat of 0 is treated as unset and is stored as 1.
		if (repeat==0){
			field.setRepeat(1);
		}
		txtConstantRepeat.setText(""+field.getRepeat());
	}
	
	private void saveTrimDataSelection(){
		Field field = (Field)lastSelectedInboundItem.getData();
		field.setTrimData(btnTrimData.getSelection());
	}
	
	private void loadTrimDataSelection(){
		Field field = (Field)lastSelectedInboundItem.getData();
		btnTrimData.setSelection(field.isTrimData());
	}
	
	private void saveReportFieldTruncation(){
		Field field = (Field)lastSelectedInboundItem.getData();
		field.setReportTruncationError(btnReportTruncation.getSelection());
	}
	
	private void loadReportFieldTruncation(){
		Field field = (Field)lastSelectedInboundItem.getData();
		btnReportTruncation.setSelection(field.reportTruncationError());
	}
	
	private void saveOutboundPatternSelection(){
		Field field = (Field)lastSelectedInboundItem.getData();
		field.setPattern(txtPattern.getText());
	}
	
	private void loadOutboundPatternSelection(){
		Field field = (Field)lastSelectedInboundItem.getData();
		txtPattern.setText(field.getPattern()!=null ? field.getPattern() : "");
	}
	
	private void saveBitPositionSelection(){
		Field field = (Field)lastSelectedInboundItem.getData();
		field.setBitPosition(cmbBitPosition.getText());
	}
	
	private void loadBitPositionSelection(){
		Field field = (Field)lastSelectedInboundItem.getData();
		// When no bit position is stored, it defaults to "1", and that default is written back to
		// the field.
		String pos = (field.getBitPosition()!=null ? field.getBitPosition() : "1");
		cmbBitPosition.setText(pos);
		field.setBitPosition(pos);
	}
	
	private void saveBitValueSelection(){
		Field field = (Field)lastSelectedInboundItem.getData();
		field.setValue(cmbBitValue.getText());
	}
	
	private void loadBitValueSelection(){
		Field field = (Field)lastSelectedInboundItem.getData();
		// When no value is stored, it defaults to "0", and that default is written back to the
		// field.
		String pos = (field.getValue()!=null ? field.getValue() : "0");
		cmbBitValue.setText(pos);
		field.setValue(pos);
	}
	
	private void loadUseRoundingForFloatsSelection(){
		Field field = (Field)lastSelectedInboundItem.getData();
		btnUseRoundingForFloats.setSelection(field.getRound());
	}
	
	private void saveUseRoundingForFloatsSelection(){
		Field field = (Field)lastSelectedInboundItem.getData();
		field.setRound(btnUseRoundingForFloats.getSelection());
	}
	
	/**
	 * This returns true when the plugin reports a different number of inbound args, or any field
	 * name the plugin no longer reports. If instance is null or an exception occurs, it returns
	 * false.
	 */
	private boolean argNamesChanged(){
		boolean argNamesChanged = false;
		try {
			if (instance != null){
				ArrayList argNames = instance.getInboundArgumentNames(plugin);
				// With equal sizes, the check only looks for field names missing from the plugin's
				// list. Duplicate names could therefore hide a change.
				if (argNames.size()==inboundFieldList.size()){
					for (int j=0;j<inboundFieldList.size();j++){
						Field field = (Field)inboundFieldList.get(j);
						String fieldArgName = field.getArgName();
						boolean doesArgExistForPlugin = false;
						for (int i=0;i<argNames.size();i++){
							String thisArgName = "";
							PluginInboundArg pluginArg = null;
							if (argNames.get(i) instanceof PluginInboundArg){
								pluginArg = (PluginInboundArg)argNames.get(i);
								thisArgName = pluginArg.getName();
							} else {
								thisArgName = (String)argNames.get(i);
							}
							if (thisArgName.equals(fieldArgName)){
								doesArgExistForPlugin = true;
								break;
							}
						}
						if (!doesArgExistForPlugin){
							argNamesChanged = true;
							break;
						}
					}
				} else {
					argNamesChanged = true;
				}
			}
		} catch (Exception ex){
			ex.printStackTrace();
		}
		return argNamesChanged;
	}
	
	private boolean isUniqueItemName(){
    	String newName = txtName.getText().trim();
    	String oldName = callPlugin.getName().trim();
    	// An empty name, or a name equal to the current one, restores the old name and returns
    	// false, so false also means "no rename needed".
    	if (newName==null || newName.length()==0 || newName.equals(oldName)){
    		txtName.setText(oldName);
    		return false;
    	} else {
    		if (WorkflowController.doesWfItemExistByName(newName)){
    			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
    			box.setMessage(LocalizedText.getLocalizedString("BOX_WFITEM_NAMES_MUST_BE_UNIQUE"));
    			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
    			box.open();
    			txtName.setText(oldName);
    			return false;
    		}
    	}
    	return true;
    }
	
	/**
	 * This builds SQL_FROM_VAR from the variable items linked to the first inbound field named
	 * SQL, then asks the plugin to refresh its outbound fields.
	 */
	private void updatePluginOutboundFieldList(ArrayList _inboundFieldList, Iplugin _instance, Plugin _plugin){
		
		try {
			StringBuilder sqlFromVar = new StringBuilder();
			for (Object obj : _inboundFieldList) {
				if (obj instanceof Field) {
					Field f = (Field) obj;
					if ("SQL".equalsIgnoreCase(f.getArgName())) {
						List<Object> wfItems = DataProvider.getWorkflowItems(f);
						if (wfItems != null) {
							for (Object wfitemObj : wfItems) {
								if (wfitemObj instanceof VariableItem) {
									VariableItem vi = (VariableItem) wfitemObj;
									VariableList vl = vi.getVariableList();
									for (int i = 0; i < vl.size(); i++) {
										Variable var = (Variable) vl.get(i);
										// A SET or RESET action discards the text collected so
										// far, so only the variables after the last SET or RESET
										// contribute. For example, RESET a, APPEND b gives "a b".
										if ("SET".equalsIgnoreCase(var.getAction()) || "RESET".equalsIgnoreCase(var.getAction())) {
											sqlFromVar = new StringBuilder();
										}
										// f is reassigned to the variable's own field, and its
										// value is appended separated by a single space. A null
										// value is appended as the text "null".
										f = var.getField();
										if (sqlFromVar.length() > 0) {
											sqlFromVar.append(" ");
										}
										sqlFromVar.append(String.valueOf(f.getValue()));
									}
								}
							}
						}
						// Only the first SQL field is used.
						break;
					}
				}
			}
			// SQL_FROM_VAR is put into the map only when some text was collected; otherwise any
			// previous entry is left in place.
			if (sqlFromVar.length() > 0) {
				_plugin.getInboundArgMap().put("SQL_FROM_VAR", sqlFromVar.toString());
			}
			_plugin.updateOutboundFieldList(_instance);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ArrayList getPluginOutboundMapNames(ArrayList _inboundFieldList, Iplugin _instance, Plugin _plugin){
		
		try {
			StringBuilder sqlFromVar = new StringBuilder();
			for (Object obj : _inboundFieldList) {
				if (obj instanceof Field) {
					Field f = (Field) obj;
					if ("SQL".equalsIgnoreCase(f.getArgName())) {
						List<Object> wfItems = DataProvider.getWorkflowItems(f);
						if (wfItems != null) {
							for (Object wfitemObj : wfItems) {
								if (wfitemObj instanceof VariableItem) {
									VariableItem vi = (VariableItem) wfitemObj;
									VariableList vl = vi.getVariableList();
									for (int i = 0; i < vl.size(); i++) {
										Variable var = (Variable) vl.get(i);
										if ("SET".equalsIgnoreCase(var.getAction()) || "RESET".equalsIgnoreCase(var.getAction())) {
											sqlFromVar = new StringBuilder();
										}
										f = var.getField();
										if (sqlFromVar.length() > 0) {
											sqlFromVar.append(" ");
										}
										sqlFromVar.append(String.valueOf(f.getValue()));
									}
								}
							}
						}
						break;
					}
				}
			}
			if (sqlFromVar.length() > 0) {
				// This writes to the plugin field, not to the _plugin parameter.
				plugin.getInboundArgMap().put("SQL_FROM_VAR", sqlFromVar.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// This runs even when the SQL scan failed, so outbound names are still returned.
		return _instance.getOutboundMapNames(_plugin);
	}


}
