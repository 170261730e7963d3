package com.norsalor.bridgegate.gui.screen.outbound;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.ConditionalFields;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.OutboundTemplateMaintenance;
import com.norsalor.bridgegate.VariableList;
import com.norsalor.bridgegate.db.CustomDBField;
import com.norsalor.bridgegate.gui.comp.NotesDialog;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.control.StatusbarManager;
import com.norsalor.bridgegate.gui.control.ToolbarManager;
import com.norsalor.bridgegate.gui.controller.TemplateController;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.plugin.Plugin;
import com.norsalor.bridgegate.prefs.Preferences;

import java.io.File;
import java.util.ArrayList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class OutboundController extends TemplateController {

	static Display display = (Display) Session.getAttribute("DISPLAY");

	public static OutboundScreenBase selectedItemScreen;
	
	/**
	 * Recursive method that walks the given field structure and adds the map names of counting loops,
	 *  custom DB fields, plugins and variables to the matching records of the system records
	 * @param fieldList
	 * @param systemRecords
	 */
	private static void pluginAndVariableSearch(ArrayList fieldList, com.norsalor.bridgegate.Record systemRecords) {
		// Nodes of any other type are skipped. Entries are appended rather than de-duplicated, so
		// two loops of the same type add the same map name twice.
		for (int i = 0; i < fieldList.size(); i++) {
			Object o = fieldList.get(i);
			if (o instanceof Loop) {
				Loop loop2 = (Loop) o;
				// One loop can add entries to up to three count records: LOOP_COUNT, SEGMENT_COUNT
				// and GLOBAL_SEGMENT_COUNT. Each entry is named by the loop's type.
				if (loop2.isCountLoops()) {
					com.norsalor.bridgegate.Record record = systemRecords.getRecordByType("LOOP_COUNT");
					Field fld = new Field();
					fld.setMapName(loop2.getType());
					record.getFieldList().add(fld);
				} // if
				if (loop2.isCountSegments()) {
					com.norsalor.bridgegate.Record record = systemRecords.getRecordByType("SEGMENT_COUNT");
					Field fld = new Field();
					fld.setMapName(loop2.getType());
					record.getFieldList().add(fld);
				} // if
				if (loop2.isGlobalCountSegments()) {
					com.norsalor.bridgegate.Record record = systemRecords.getRecordByType("GLOBAL_SEGMENT_COUNT");
					Field fld = new Field();
					fld.setMapName(loop2.getType());
					record.getFieldList().add(fld);
				} // if

				// pre order walk
				ArrayList list = loop2.getFieldList();
				pluginAndVariableSearch(list, systemRecords);
			} else if (o instanceof ConditionalFields) {
				ConditionalFields cf = (ConditionalFields) o;
				// pre order walk
				pluginAndVariableSearch(cf.getFieldList(), systemRecords);
			} else if (o instanceof CustomDBField) {
				CustomDBField multiField = (CustomDBField) o;
				if (multiField.getType().equals("SEQUENCE")) {
					ArrayList outboundFieldList = multiField.getOutboundFieldList();
					if (outboundFieldList.size() > 0) {
						// A SEQUENCE custom DB field contributes only its first outbound field's
						// map name; any further outbound fields are ignored.
						Field OUTfield = (Field) outboundFieldList.get(0);
						if (OUTfield.getMapName() != null) {
							String mapName = OUTfield.getMapName();
							com.norsalor.bridgegate.Record record = systemRecords.getRecordByType("SEQUENCE");
							Field fld = new Field();
							fld.setMapName(mapName);
							record.getFieldList().add(fld);
						} // if
					}
				} // if
				else if (multiField.getType().equals("QUERY")) {
					ArrayList outboundFieldList = multiField.getOutboundFieldList();
					if (outboundFieldList.size() > 0) {
						// A QUERY custom DB field contributes every outbound field that has a map
						// name, each as its own CUSTOM_DB_FIELD entry.
						for (int j = 0; j < outboundFieldList.size(); j++) {
							Field OUTfield = (Field) outboundFieldList.get(j);
							if (OUTfield.getMapName() != null) {
								String mapName = OUTfield.getMapName();
								com.norsalor.bridgegate.Record record = systemRecords.getRecordByType("CUSTOM_DB_FIELD");
								Field fld = new Field();
								fld.setMapName(mapName);
								record.getFieldList().add(fld);
							} // if
						}
					}
				} // if
			} // if
			else if (o instanceof Plugin) {
				Plugin plugin = (Plugin) o;
				// Any exception from one plugin is printed and swallowed, so the walk still goes
				// on to the remaining fields of this level.
				try {
					ArrayList list = plugin.getOutboundFieldList();
					if (list != null) {
						for (int j = 0; j < list.size(); j++) {
							Field field = (Field) list.get(j);
							String recordType = field.getRecordType();
							String mapName = field.getMapName();
							if (recordType != null && recordType.length() > 0 && mapName != null && mapName.length() > 0) {
								// A plugin field adds its map name only when it has both a
								// non-empty record type and a non-empty map name, and only when a
								// PLUGIN record already exists.
								com.norsalor.bridgegate.Record record = systemRecords.getRecordByType("PLUGIN");
								if (record != null) {
									Field fld = new Field();
									fld.setMapName(mapName);
									record.getFieldList().add(fld);
								}
							}
						}
					} // if
				} // try
				catch (Exception e) {
					System.out.println("Exception adding plugin map names to combinedRecords: " + e.getMessage());
				}
			} // else-if
			else if (o instanceof VariableList) {
				VariableList var = (VariableList) o;
				// Unlike the other system record types, a missing VARIABLE record is created on
				// demand and appended to the system records, so variables always get a home
				// record.
				com.norsalor.bridgegate.Record record = systemRecords.getRecordByType("VARIABLE");
				if (record == null) {
					record = new com.norsalor.bridgegate.Record();
					record.setName("VARIABLE");
					systemRecords.getRecordList().add(record);
				}
				Field fld = new Field();
				fld.setMapName(var.getName());
				record.getFieldList().add(fld);
			} // else-if
		} // for
	} // pluginAndVariableSearch

	/*---------- Generic OUTBOUND Tree/Table Button Handler Methods ----------*/

	/**
	 * Method that will handle template select (for loading up a new template in the viewer).
	 */
	public static void loadSelectedTemplate() {
		// Clear the cached detail screen so it is not kept across a template switch.
		selectedItemScreen = null;
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		OutboundSash outboundSash = (OutboundSash) currentSash;
		Tree outboundTree = outboundSash.workflowNavigatorTree;
		TreeItem[] items = outboundTree.getSelection();
		// Assumes exactly the selection of a template item under a workflow group. An empty
		// selection or a top-level item would fail here.
		TreeItem item = items[0];
		TreeItem parentItem = item.getParentItem();
		String accountName = (String) Session.getAttribute("ACCOUNT_NAME");
		// Templates are loaded from "<account>/<workflow
		// group>/outbound_templates/<template>.xml". For example, account "acme", group "orders"
		// and template "inv" give "acme/orders/outbound_templates" and "inv.xml".
		Session.getOutboundTemplate(accountName + "/" + parentItem.getText() + "/outbound_templates", item.getText() + ".xml", true);
	} // loadSelectedTemplate

	/**
	 * Method that rebuilds the outbound template, clears the selected templates and stores the currently
	 * selected workflow group and selected template name in a set of Preferences.
	 */
	public static void applyChanges() {
		// Rebuild the template first, while the selected template maintenance is still in the
		// session; it is cleared on the next lines.
		reconstructOutboundTemplateMaintenance();
		Session.setAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE", null);
		Session.setAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE", null);
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		OutboundSash outboundSash = (OutboundSash) currentSash;
		// Failures while closing the connection or clearing the table list are ignored on purpose,
		// so the preferences below are still saved.
		try {
			if (outboundSash.templatePropertiesScreen.connection != null && !outboundSash.templatePropertiesScreen.connection.isClosed()) {
				outboundSash.templatePropertiesScreen.connection.close();
			}
			Session.setAttribute(Session.OUTBOUND_TABLE_LIST, null);
		} catch (Throwable blah) {
		} // try

		TreeItem[] items = outboundSash.workflowNavigatorTree.getSelection();
		if (items.length != 0) {
			TreeItem item = items[0];
			// Only TEMPLATE nodes also store the header, body and trailer tree selections.
			// DOCUMENT nodes store just the template, group and account. Other nodes store
			// nothing.
			if ("TEMPLATE".equals(item.getData())) {
				String outboundTemplate = item.getText();
				TreeItem parentItem = item.getParentItem();
				Preferences prefs = Preferences.of("/bridgegate/client/4.0/OutboundSash");
				prefs.put("OUTBOUND_TEMPLATE", outboundTemplate);
				prefs.put("WORKFLOW_GROUP", parentItem.getText());
				prefs.put("ACCOUNT", (String) Session.getAttribute("ACCOUNT_NAME"));
				items = outboundSash.headerTree.getSelection();
				if (items.length != 0) {
					// The lineage is a path built from the selected item's ancestors; it is stored
					// so the same item can be selected again later.
					String headerItemLineage = Utils.constructPathForTreeItem(items[0]);
					prefs.put("HEADER_ITEM_LINEAGE", headerItemLineage);
				} // if
				items = outboundSash.bodyTree.getSelection();
				if (items.length != 0) {
					String bodyItemLineage = Utils.constructPathForTreeItem(items[0]);
					prefs.put("BODY_ITEM_LINEAGE", bodyItemLineage);
				} // if
				items = outboundSash.trailerTree.getSelection();
				if (items.length != 0) {
					String trailerItemLineage = Utils.constructPathForTreeItem(items[0]);
					prefs.put("TRAILER_ITEM_LINEAGE", trailerItemLineage);
				} // if
			} else if ("DOCUMENT".equals(item.getData())) {
				String outboundTemplate = item.getText();
				TreeItem parentItem = item.getParentItem();
				Preferences prefs = Preferences.of("/bridgegate/client/4.0/OutboundSash");
				prefs.put("OUTBOUND_TEMPLATE", outboundTemplate);
				prefs.put("WORKFLOW_GROUP", parentItem.getText());
				prefs.put("ACCOUNT", (String) Session.getAttribute("ACCOUNT_NAME"));
			} // if
		} // if
	} // applyChanges

	public static String getSelectedWorkflowGroupName() {
		String retVal = "";
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		OutboundSash outboundSash = (OutboundSash) currentSash;
		Tree outboundTree = outboundSash.workflowNavigatorTree;
		TreeItem[] items = outboundTree.getSelection();
		if (items != null && items.length > 0) {
			TreeItem item = items[0];
			// Top-level items are workflow groups; their children are templates. An empty
			// selection returns "".
			if (item.getParentItem() == null) { // this is the workflow group
				retVal = item.getText();
			} else { // this output is the template
				TreeItem parentItem = item.getParentItem();
				retVal = parentItem.getText();
			} // else
		} // if
		return retVal;
	} // getSelectedWorkflowGroupName

	public static OutboundTemplateMaintenance getSelectedOutboundTemplate() {
		OutboundTemplateMaintenance outMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
		// Falls back to loading the template from disk when none is cached in the session. This
		// uses the same path layout as loadSelectedTemplate.
		if (outMaint == null) {
			String accountName = (String) Session.getAttribute("ACCOUNT_NAME");
			outMaint = Session.getOutboundTemplate(accountName + "/" + getSelectedWorkflowGroupName() + "/outbound_templates",
					getSelectedOutboundTemplateName() + ".xml", true);
		} // if
		return outMaint;
	} // getSelectedOutboundTemplate
	
	public static String getSelectedOutboundTemplateName() {
		String retVal = "";
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		OutboundSash outboundSash = (OutboundSash) currentSash;
		Tree outboundTree = outboundSash.workflowNavigatorTree;
		TreeItem[] items = outboundTree.getSelection();
		if (items != null && items.length > 0) {
			TreeItem item = items[0];
			// With a workflow group selected this returns null, but with no selection it returns
			// "". Callers must handle both values.
			if (item.getParentItem() == null) { // this is the workflow group
				retVal = null;
			} else { // this output is the template
				retVal = item.getText();
			} // else
		} // if
		return retVal;
	} // getSelectedOutboundTemplateName

	/**
	 * Opens the notes dialog and stores the edited notes.
	 */
	public static void setClickNotesBtnAction() {
		// The dialog edits the buffer in place; its content is written back once the dialog call
		// returns.
		StringBuffer notes = new StringBuffer(DataProvider.getNotesContent());
		new NotesDialog(notes, (String) Session.getAttribute("ACCOUNT_NAME"));
		DataProvider.setNotesContent(notes.toString());
	}

	/*---------- OUTBOUND Tree Button Handler Methods ----------*/

	/**
	 * Method that will handle select action for a workflow group. It clears the target tree, disables
	 * the template views and sets the "show item" detail screen to the help screen.
	 */
	private static void selectDirectory() {
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		OutboundSash outboundSash = (OutboundSash) currentSash;
		Tree tree = getCurrentTargetTree();
		if (tree != null)
			tree.removeAll();
		Utils.enableComposite(outboundSash.tempPropsTabFolder, false);
		Utils.enableComposite(outboundSash.recordTreeViewForm, false);
		outboundSash.templatePropertiesScreen.restrictRights();
		// selectDirectory and selectDocument reset the view the same way. The only differences are
		// the detail screen shown and that only the directory case clears the status panel.
		showHelpScreen();
		ToolbarManager.btnLinkMode.setEnabled(false);
		ToolbarManager.mappingButton.setSelection(false);
		ToolbarManager.mappingButton.setEnabled(false);
		StatusbarManager.setPanel2a("", display.getSystemColor(SWT.COLOR_DARK_GREEN));
		Session.setAttribute("CURRENT_OUTBOUND_DISPLAY", "SHOW_ITEM");
		// Clearing the cached maintenance makes getSelectedOutboundTemplate reload from disk on
		// the next request.
		Session.setAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE", null);
	} // selectDirectory

	/**
	 * Method that will handle select action for a document. It clears the target tree, disables the
	 * template views and sets the "show item" detail screen to the given document.
	 */
	private static void selectDocument(String docName) {
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		OutboundSash outboundSash = (OutboundSash) currentSash;
		Tree tree = getCurrentTargetTree();
		if (tree != null)
			tree.removeAll();
		Utils.enableComposite(outboundSash.tempPropsTabFolder, false);
		Utils.enableComposite(outboundSash.recordTreeViewForm, false);
		outboundSash.templatePropertiesScreen.restrictRights();
		showDocumentScreen(docName);
		ToolbarManager.btnLinkMode.setEnabled(false);
		ToolbarManager.mappingButton.setSelection(false);
		ToolbarManager.mappingButton.setEnabled(false);
		Session.setAttribute("CURRENT_OUTBOUND_DISPLAY", "SHOW_ITEM");
		Session.setAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE", null);
	} // selectDocument

	/**
	 * Method that will handle select action on a template in the navigator tree. It loads the
	 * template, enables the template views and displays the properties of this specific template.
	 */
	private static void selectTemplate() {
		// The template must be loaded before the views are enabled and the trees and property form
		// are filled from it.
		loadSelectedTemplate();
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		OutboundSash outboundSash = (OutboundSash) currentSash;
		Utils.enableComposite(outboundSash.tempPropsTabFolder, true);
		Utils.enableComposite(outboundSash.recordTreeViewForm, true);
		outboundSash.templatePropertiesScreen.restrictRights();
		populateLoopTrees();
		loadTemplatePropertiesViewForm(true);
		setTargetTreeItemSelection();
		ToolbarManager.mappingButton.setEnabled(true);
		// Any database connection left open from the previous template is closed, and the button
		// goes back to its connect label.
		try {
			if (outboundSash.templatePropertiesScreen.connection != null && !outboundSash.templatePropertiesScreen.connection.isClosed()) {
				outboundSash.templatePropertiesScreen.connection.close();
			} // if
			if (outboundSash.templatePropertiesScreen.btnConnect != null) {
				outboundSash.templatePropertiesScreen.btnConnect.setText(LocalizedText.getLocalizedString("BTN_CONNECT_TO_SEL_DB"));
			} // if
		} // try
		catch (Exception e) {
			e.printStackTrace();
		} // catch
		try {
			if (outboundSash.templatePropertiesScreen.lblManufacturerType != null) {
				if (outboundSash.templatePropertiesScreen.btnCSVFL_OverrideEncodingAtFieldLevel != null) {
					// The manufacturer type controls are enabled only when field-level encoding
					// override is globally on and also checked for this template.
					outboundSash.templatePropertiesScreen.lblManufacturerType
							.setEnabled("TRUE".equals(ClientController.getOverrideEncodingAtFieldLevel()) 
							&& outboundSash.templatePropertiesScreen.btnCSVFL_OverrideEncodingAtFieldLevel.getSelection());
				} else {
					outboundSash.templatePropertiesScreen.lblManufacturerType.setEnabled(false);
				} // else
			} // if
			if (outboundSash.templatePropertiesScreen.cmbManufacturerType != null) {
				if (outboundSash.templatePropertiesScreen.btnCSVFL_OverrideEncodingAtFieldLevel != null) {
					outboundSash.templatePropertiesScreen.cmbManufacturerType
							.setEnabled("TRUE".equals(ClientController.getOverrideEncodingAtFieldLevel()) &&
									outboundSash.templatePropertiesScreen.btnCSVFL_OverrideEncodingAtFieldLevel.getSelection());
				} else {
					outboundSash.templatePropertiesScreen.cmbManufacturerType.setEnabled(false);
				} // else
			} // if
		} // try
		catch (Exception e) {
			e.printStackTrace();
		} // catch
		// Each of these UI steps has its own try, so a failure in one does not skip the others.
		try {
			outboundSash.outboundDescScreen.populateTemplateProperties();
		} // try
		catch (Exception e) {
			e.printStackTrace();
		} // catch
		if (ClientController.getAutoExpandCollapseTrees()) {
			Utils.expandTreeOneLevel(outboundSash.bodyTree);
		}
	} // selectTemplate

	/**
	 * This method will return the list of all inbound templates for a specified workflow group.
	 * @param wfGroupName The name of the workflow group of which the inbound templates are sought.
	 * @return List A list of strings indiciating various inbound templates for the specified workflow group.
	 */
	public static ArrayList getAvailableInTemplates(String wfGroupName) {
		ArrayList inboundList = new ArrayList();
		// A null or empty group name returns an empty list without touching the file system.
		if (wfGroupName != null && !"".equals(wfGroupName)) {
			String accountRoot = BridgeGateController.getInstance().getAccountRootDir();
			String accountName = (String) Session.getAttribute("ACCOUNT_NAME");
			File acctRootDir = new File(accountRoot + "/" + accountName);
			// listFiles returns null when the directory is missing or unreadable, which here
			// yields an empty list.
			File[] workflowGroupDirs = acctRootDir.listFiles();
			if (workflowGroupDirs != null) {
				for (int i = 0; i < workflowGroupDirs.length; i++) {
					File workflowGroupDir = workflowGroupDirs[i];
					if (workflowGroupDir.isDirectory()) {
						// Group directories are matched without regard to case. Template names are
						// returned lowercased, with the 4-character ".xml" extension removed; for
						// example "Invoice.XML" becomes "invoice".
						if (workflowGroupDir.getName().equalsIgnoreCase(wfGroupName)) {
							File inboundDir = new File(workflowGroupDir.getAbsolutePath() + "/inbound_templates");
							File[] files = inboundDir.listFiles();
							if (files != null) {
								for (int j = 0; j < files.length; j++) {
									File file = files[j];
									if (file.getAbsolutePath().toLowerCase().endsWith(".xml")) {
										String templateName = file.getName().substring(0, file.getName().length() - 4).toLowerCase();
										inboundList.add(templateName);
									}
								}
							}
						}
					}
				}
			}

			return inboundList;
		} // if
		else
			return inboundList;
	} // getAvailableInTemplates

	/**
	 * Each of these checks reads the inbound template currently selected in the session. When none
	 * is selected it returns false.
	 */
	public static boolean isInboundDependencyXML() {
		boolean retVal = false;
		InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");
		if (itMaint != null) {
			String dataType = itMaint.getFileType();
			retVal = ("XML".equals(dataType));
		} // if
		return retVal;
	} // isInboundDependencyXML

	public static boolean isInboundDependencyEDI() {
		boolean retVal = false;
		InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");
		if (itMaint != null) {
			String dataType = itMaint.getFileType();
			retVal = ("EDI".equals(dataType));
		} // if
		return retVal;
	} // isInboundDependencyEDI

	public static boolean isInboundDependencyEDI997() {
		boolean retVal = false;
		InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");
		if (itMaint != null) {
			String dataType = itMaint.getFileType();
			if ("EDI".equals(dataType)) {
				// A missing TXN_SET_TYPE header value is treated as "", so the result is false
				// instead of an exception.
				String tmpTxnSet = (itMaint.getTemplateHeader().get("TXN_SET_TYPE") != null) ? (String) itMaint.getTemplateHeader().get(
						"TXN_SET_TYPE") : "";
				retVal = "997".equals(tmpTxnSet);
			} // if
		} // if
		return retVal;
	} // isInboundDependencyEDI997

	public static boolean isOutboundEDI997() {
		boolean retVal = false;
		OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
		if (otMaint != null) {
			String dataType = otMaint.getFileType();
			if ("EDI".equals(dataType)) {
				String tmpTxnSet = (otMaint.getTemplateHeader().get("TXN_SET_TYPE") != null) ? (String) otMaint.getTemplateHeader().get(
						"TXN_SET_TYPE") : "";
				retVal = "997".equals(tmpTxnSet);
			} // if
		} // if
		return retVal;
	} // isOutboundEDI997

	public static boolean isRepetitionIndexAllowed() {
		boolean retVal = false;
		InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");
		if (itMaint != null) {
			String dataType = itMaint.getFileType();
			String version = itMaint.getFileTypeVersion();
			// True when either the file type or its version is 5010 or 5010H2, or when the file
			// type is HL7.
			retVal = ("5010".equals(dataType) || "5010H2".equals(dataType) || "5010".equals(version) || "5010H2".equals(version) || "HL7"
					.equals(dataType));
		} // if
		return retVal;
	} // isRepetitionIndexAllowed

	/**
	 * Method that determines depending on what was selected in the inbound data tree perhaps the
	 * repeating index is allowed to be enabled.
	 * @param selectedInboundDataTreeItem
	 * @return true if the selected field group or field is repeating
	 */
	public static boolean isInboundMappedFieldRepeating(TreeItem selectedInboundDataTreeItem) {
		boolean retVal = false;
		// Only FieldGroup and Field data are checked. Any other item data, or no data at all,
		// means not repeating.
		if (selectedInboundDataTreeItem != null && selectedInboundDataTreeItem.getData() != null) {
			if (selectedInboundDataTreeItem.getData() instanceof FieldGroup) {
				FieldGroup inboundMappedFG = (FieldGroup) selectedInboundDataTreeItem.getData();
				retVal = (inboundMappedFG != null && inboundMappedFG.isRepeatingField());
			} // if
			else if (selectedInboundDataTreeItem.getData() instanceof Field) {
				Field inboundMappedField = (Field) selectedInboundDataTreeItem.getData();
				retVal = (inboundMappedField != null && inboundMappedField.isRepeatingField());
			} // else-if
		} // if
		return retVal;
	} // isInboundMappedFieldRepeating

	public static boolean isInboundDependencyDelemetedFldIdentifier() {
		boolean retVal = false;
		InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");
		if (itMaint != null) {
			String dataType = itMaint.getFileType();
			retVal = ("DELIM_FLD_ID".equals(dataType));
		} // if
		return retVal;
	} // isInboundDependencyDelemetedFldIdentifier

	public static boolean isInboundDependencyDelemeted() {
		boolean retVal = false;
		InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");
		if (itMaint != null) {
			String dataType = itMaint.getFileType();
			retVal = ("DELIMITED".equals(dataType));
		} // if
		return retVal;
	} // isInboundDependencyDelemeted

	public static boolean isInboundDependencyNCPDP() {
		boolean retVal = false;
		InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");
		if (itMaint != null) {
			String dataType = itMaint.getFileType();
			retVal = ("DELIM_FLD_ID".equals(dataType));
		} // if
		return retVal;
	} // isInboundDependencyNCPDP

	public static boolean isInboundDependencyCSV() {
		boolean retVal = false;
		InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");
		if (itMaint != null) {
			String dataType = itMaint.getFileType();
			retVal = ("CSV".equals(dataType));
		} // if
		return retVal;
	} // isInboundDependencyCSV

	public static boolean isInboundDependencyDB() {
		boolean retVal = false;
		InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");
		if (itMaint != null) {
			String dataType = itMaint.getFileType();
			retVal = ("DATABASE".equals(dataType));
		} // if
		return retVal;
	} // isInboundDependencyDB

	public static boolean isInboundDependencyFixedLength() {
		boolean retVal = false;
		InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");
		if (itMaint != null) {
			String dataType = itMaint.getFileType();
			retVal = ("FIXED_LENGTH".equals(dataType));
		} // if
		return retVal;
	} // isInboundDependencyFixedLength

}
