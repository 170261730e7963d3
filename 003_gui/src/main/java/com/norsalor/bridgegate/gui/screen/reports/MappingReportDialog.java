/*
 * Builds a mapping report for the template or workflow selected in the client and shows it as HTML
 * in its own window. The constructor reads the current sash type from the Session and hands off to
 * one of three wrappers. Each wrapper passes a report type, workflow group, item name and
 * subfolder to createMappingReport, which builds the XML source path, runs MappingReportGenerator
 * and opens the result in a browser. The private methods walk a Loop tree, adding six-column
 * comma-separated rows to the shared report buffer and rewriting variable lists and query fields
 * in place; processOutbound and verifyConditionalFields call each other for nested records and
 * conditions.
 */
package com.norsalor.bridgegate.gui.screen.reports;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.ConditionalFields;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.VariableList;
import com.norsalor.bridgegate.db.CustomDBField;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.screen.inbound.InboundController;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundController;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.plugin.Plugin;
import com.norsalor.bridgegate.reports.MappingReportGenerator;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class MappingReportDialog {
	
	/**
	 * These are read once, when the class is first initialized, so the Session must already hold
	 * DISPLAY and SHELL by then; masterShell is the parent of every error box here.
	 */
	static Display display = (Display) Session.getAttribute("DISPLAY");
	static Shell masterShell = (Shell) Session.getAttribute("SHELL");
	
	BridgeGateController bc = BridgeGateController.getInstance();

	/**
	 * Rows built by processOutbound and verifyField; each row has six comma-separated columns and
	 * ends with CRLF.
	 */
	StringBuffer report = new StringBuffer();
	
	/**
	 * All work happens during construction, and createMappingReport runs its own event loop, so
	 * the constructor returns only after the report window is closed.
	 */
	public MappingReportDialog() {
		
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		
		if (currentSash != null) {
			int oldType = currentSash.getType();
			
			// Sash type 4 leads to the outbound report, 3 to the inbound report and 9 to the
			// workflow report; any other type gets the selection error.
			switch (oldType) {
			case 4 :
				createOutMappingReport();
				break;
			case 3 :
				createInMappingReport();
				break;
			case 9 :
				createWorkflowMappingReport();
				break;
			default:
				MessageBox box = new MessageBox(masterShell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_TEM_TO_CREATE_MAPPING_REPORT"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
			}
		} else {
			MessageBox box = new MessageBox(masterShell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_TEM_TO_CREATE_MAPPING_REPORT"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
		}
	}
	
	void createOutMappingReport() {
		
		// The folder ends with a separator, because createMappingReport joins it straight to the
		// template name.
		createMappingReport("OUTBOUND_REPORT", 
								OutboundController.getSelectedWorkflowGroupName(), 
								OutboundController.getSelectedOutboundTemplateName(), "outbound_templates" + File.separator);
	}
	
	/**
	 * Generates a mapping report for the workflow selected in WorkflowController.
	 * If a workflow is not selected no report will be generated.
	 */
	void createWorkflowMappingReport() {
		// If either selection is missing, this returns without a report and without an error box;
		// a workflow passes an empty folder, so its XML sits directly in the group directory.
		if (WorkflowController.getSelectedWorkflowGroup() != null && WorkflowController.getSelectedWorkflow() != null) {
			createMappingReport("WORKFLOW_REPORT", 
								WorkflowController.getSelectedWorkflowGroup().getName(), 
								WorkflowController.getSelectedWorkflow().getName(), "");
		}
		
	}
	
	void createInMappingReport() {
		createMappingReport("INBOUND_REPORT", 
								InboundController.getSelectedWorkflowGroupName(), 
								InboundController.getSelectedInboundTemplateName(), 
								"inbound_templates" + File.separator);
	}
	
	/**
	 * Creates a mapping report based on the given parameters and shows it in a browser window.
	 * @param report Use type from MappingReportGenerator.
	 * @param workflowGroup The name of the workflow group
	 * @param name The name of the object to generate the mapping report for.
	 * @param folderName The name of the folder to append to the path.  Either empty or ends with a separator.
	 */
	void createMappingReport(String report, String workflowGroup, String name, String folderName) {
		try {

			Shell shell = new Shell(display);
			
		
			// The window title depends on the product brand that ClientController reports.
			if ("CLEARSENSE".equals(ClientController.getProductBrand())) {
			    shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
			  
			} else {
			    shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
			}
			
			shell.setSize(800, 500);
			shell.setImage(ImageManager.imgApplicationIcon16);


			// The size is set first so that getBounds returns 800 by 500 and the window can be
			// centred on the workbench.
			Rectangle rect = shell.getBounds();			
			int x = XMLEditor.getCenterXofWorkbench(rect.width);
			int y = XMLEditor.getCenterYofWorkbench(rect.height);

			shell.setLocation(x, y);
			
			BridgeGateController bc = BridgeGateController.getInstance();
			
			String accountName = (String) Session.getAttribute("ACCOUNT_NAME");
			/* must be a workflow group selected */
			if (workflowGroup == null || workflowGroup.length() == 0) {
				MessageBox box = new MessageBox(masterShell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_TEM_TO_CREATE_MAPPING_REPORT"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				
				return;
			}
			
			String it = name;
			
			if (it == null || it.length() == 0) {
				
				MessageBox box = new MessageBox(masterShell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_TEM_TO_CREATE_MAPPING_REPORT"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				
				return;
			}
			
			// For group "GroupA", folder "outbound_templates/" and name "Order", this gives
			// accountRoot/account/GroupA/outbound_templates/Order.xml; for a workflow it gives
			// accountRoot/account/GroupA/Order.xml.
			File srcFile = new File(bc.getAccountRootDir() + File.separator + accountName + 
					File.separator + workflowGroup + File.separator + folderName + it + ".xml");
			
			MappingReportGenerator reporter = new MappingReportGenerator();
			// The generator's output is read from a fixed HTML path under the BridgeGate root and
			// is not returned; if no file is there, a FileNotFoundException sends the user to the
			// catch block.
			reporter.transform(srcFile.getAbsolutePath(), report);
			File destFile = new File(bc.getBridgeGateRootDir() + File.separator + "mapping_reports" + 
					File.separator + "mapping_report.html");
			
			if (!destFile.exists()) {
				throw new FileNotFoundException("The Mapping Generator did not produce a file");
			}
			
			Browser browser = Session.createHelpScreen(shell, destFile.getAbsolutePath());
			
			FormLayout form = new FormLayout();
			shell.setLayout(form);
			
			FormData data = new FormData();
			// Each side is attached with a 10-pixel inset, so the browser fills the window and
			// resizes with it.
			data.top = new FormAttachment(0, 10);
			data.left = new FormAttachment(0, 10);
			data.right = new FormAttachment(100, -10);
			data.bottom = new FormAttachment(100, -10);
			
			browser.setLayoutData(data);
			
			
			shell.open();
			
			// This nested loop blocks the caller until the report window is closed, while still
			// dispatching events for the whole display.
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
			

		} catch (Exception e) {
			
			// Any failure, including errors from the generator or the browser, is shown in an
			// ExceptionScreen and not rethrown.
			new ExceptionScreen(e);
		}
	}
	
	/**
	 * The record name is taken from the description, then the type. For an XML loop the element
	 * name always overrides both, so an XML loop with description "Header" and element "hdr" is
	 * named "hdr". If the result is still empty, "UNNAMED RECORD" is used.
	 */
	private void processOutbound(Loop loop, String fileType, boolean isHeaderTrailer) {
		
		ArrayList fieldList = loop.getFieldList();
		
		String thisName = loop.getDescription();
		
		if (thisName == null || thisName.length() == 0) {
			thisName = loop.getType();
		}
		
		if (loop.isXML) {
			thisName = loop.getElementName();
		}
		if (thisName == null || thisName.length() == 0) {
			thisName = "UNNAMED RECORD";
		}
		
		report.append(",Record: " + thisName + ",,,,\r\n");
		
		// Each child goes to a handler for its type, and nested loops recurse with the same file
		// type; children of any other type are skipped.
		for (int i = 0; i < fieldList.size(); i++) {
			
			Object o = fieldList.get(i);
			if (o instanceof Loop) {
				Loop l = (Loop) o;
				processOutbound(l, fileType, isHeaderTrailer);
			} else if (o instanceof ConditionalFields) {
				ConditionalFields conditionalFields = (ConditionalFields) o;
				verifyConditionalFields(conditionalFields, fileType, isHeaderTrailer);
			} else if (o instanceof Field) {
				Field field = (Field) o;
				
				if (field.isAttribute()) {
					verifyAttribute(field, thisName, fileType);
				} else {
					verifyField(field, thisName, fileType, isHeaderTrailer);
				}
			} else if (o instanceof VariableList) {
				VariableList var = (VariableList) o;
				verifyVariableList(var, thisName, fileType);
			
			} else if (o instanceof CustomDBField) {
				CustomDBField multiField = (CustomDBField) o;
				verifyMultiField(multiField, thisName, fileType);
			
			} else if (o instanceof Plugin) {
				Plugin plugin = (Plugin) o;
				verifyPlugin(plugin, thisName, fileType);
			}
		}	
	}
	
	/**
	 * Fix three parts.
	 * 1) ACTION - If the first variable's ACTION is SET it is replaced by the second variable's ACTION,
	 *             or, for a single variable, by ADD or CONCATENATE depending on its field type.
	 * 2) GUI_SET - Set to TRUE together with ACTION.
	 * 3) WF_SESSION_NAME - Copied from the first variable to all variables, or removed from all if not present.
	 */
	private void verifyVariableList(VariableList varList, String parentRecord, String fileType) {

		// The first entry's ACTION must be present, because toString is called on it.
		if (varList.size() > 0) {
			Variable firstVar =  varList.get(0);
			HashMap firstMap = firstVar.getFieldMap();
			String wfSessionVar = (String)firstMap.get("WF_SESSION_NAME");
			if (firstMap.get("ACTION").toString().equals("SET")) {
				if (varList.size() > 1) {
					Variable secondVar =  varList.get(1);
					HashMap secondMap = secondVar.getFieldMap();
					String secondAction = (String)secondMap.get("ACTION");
					firstMap.put("ACTION", secondAction);
					firstMap.put("GUI_SET", "TRUE");
					
					// A concatenating variable resets to an empty string and any other action
					// resets to "0", so the reset value matches how the variable builds up its
					// value.
					if (secondAction.equals("CONCATENATE")) {
						firstMap.put("RESET_VALUE", "");
					} else {
						firstMap.put("RESET_VALUE", "0");
					}
							
				} else {
					// With a single variable, ALPHA, CONSTANT and DATE become CONCATENATE and
					// every other type becomes ADD; if FIELDTYPE is null, the entry is left as
					// SET.
					String fieldType = (String)firstMap.get("FIELDTYPE");
					if (fieldType != null) {
						if (fieldType.equals("ALPHA") || fieldType.equals("CONSTANT") 
								|| fieldType.equals("DATE")) {
							firstMap.put("ACTION", "CONCATENATE");
							firstMap.put("GUI_SET", "TRUE");
							firstMap.put("RESET_VALUE", "");
						} else {
							/* +, -, /, * */
							firstMap.put("ACTION", "ADD");
							firstMap.put("GUI_SET", "TRUE");
							firstMap.put("RESET_VALUE", "0");
						}
					}
				}
			}
			// The first variable's WF_SESSION_NAME was read before the ACTION rewrite and is
			// copied to every entry, or removed from every entry if the first has none.
			for (int i = 0; i < varList.size(); i++){
				Variable var =  varList.get(i);
				HashMap map = var.getFieldMap();
				if (wfSessionVar != null){
					System.out.println("Adding");
					map.put("WF_SESSION_NAME", wfSessionVar);
				}
				else{
					System.out.println("Removing");
					map.remove("WF_SESSION_NAME");
				}
			}
				
		}
		
	}
	
	private void verifyPlugin(Plugin plugin, String parentRecord, String fileType) {
		System.out.println("TODO: unable to verify plugin");
	}
	
	/**
	 * DB Query mapping correction - Fixes the argument names to use % both before and after the name.
	 */
	private void verifyMultiField(CustomDBField multiField, String parentRecord, String fileType) {
		ArrayList inboundFieldList = multiField.getInboundFieldList();
		if (inboundFieldList == null) {
			inboundFieldList = new ArrayList();
			//do not save back out
		}
		
		// Only QUERY fields are rewritten; every other type is left as it is.
		if (multiField.getType().equals("QUERY")) {
			for (int i = 0; i < inboundFieldList.size(); i++) {
				Field field = (Field) inboundFieldList.get(i);
			
				// The map name must not be null here. It is wrapped, so "cust_id" becomes
				// "%cust_id%" and "%x" becomes "%x%", and the wrapped form is stored as the
				// argument type while the map name stays unchanged.
				String argName = field.getMapName();
			
				if (!argName.startsWith("%")) {
					argName = "%" + argName;
				}
				if (!argName.endsWith("%")) {
					argName = argName + "%";
				}
				
				field.setArgType(argName);
				String fieldType = field.getFieldType();
				// A null field type counts as ALPHA, so only fields typed CONSTANT lose their
				// record type and map name.
				if (fieldType == null) {
					fieldType = "ALPHA";
				}
				if (fieldType.equals("CONSTANT")) {
					field.setRecordType(null);
					field.setMapName(null);
				}
				
			}
		}		
		
	}
	
	private void verifyAttribute(Field attr, String parentRecord, String fileType) {
		// The field type must not be null, because equals is called on it.
		String fieldType = attr.getFieldType();
		if (!fieldType.equals("CONSTANT")) {
		}
		
	}
	
	/**
	 * Each field adds exactly one row: a constant gives a "Constant" row, a DATABASE file gives a
	 * "Database" row with its column name, and any other field gives its type, record type and map
	 * name, with empty cells for nulls. The field itself is written through its toString, and
	 * fileType must not be null.
	 */
	private void verifyField(Field field, String parentRecord, String fileType, boolean isHeaderTrailer) {
//		just report on this one
		String fieldType = field.getFieldType();
		if (!fieldType.equals("CONSTANT") && !fileType.equals("DATABASE")) {
			String recordType = field.getRecordType();
			String mapName = field.getMapName();
			
			//if not constant then output the record type and map name
			report.append(", ," + field + "," + fieldType + "," + 
							( recordType != null ? recordType : "") + "," + 
							( mapName != null ? mapName : "") + "\r\n");
			
		}
		
		
		if (fieldType.equals("CONSTANT")) {
			report.append(", ," + field + ",Constant,,\r\n");
		} else if (fileType.equals("DATABASE")) {
			String column = field.getColumnName();
			report.append(", ," + field + ",Database,," + (column != null ? column : "") + "\r\n");
			
		}
	}
	
	/**
	 * Handles children the same way as processOutbound, except that no record row is written and
	 * the condition's name is passed on as the parent. The condition must therefore not be null
	 * whenever the list holds anything other than loops or nested conditions.
	 */
	private void verifyConditionalFields(ConditionalFields cond, String fileType, boolean isHeaderTrailer) {
		Condition c = cond.getCondition();
		ArrayList fieldList = cond.getFieldList();

		//handle the fields contained in this condition
		for (int i = 0; i < fieldList.size(); i++) {
			
			Object o = fieldList.get(i);
			if (o instanceof Loop) {
				Loop l = (Loop) o;
				processOutbound(l, fileType, isHeaderTrailer);
			} else if (o instanceof ConditionalFields) {
				ConditionalFields conditionalFields = (ConditionalFields) o;
				verifyConditionalFields(conditionalFields, fileType, isHeaderTrailer);
			
			} else if (o instanceof Field) {
				Field field = (Field) o;
				
				if (field.isAttribute()) {
					verifyAttribute(field, c.getName(), fileType);
				} else {
					verifyField(field, c.getName(), fileType, isHeaderTrailer);
				}
			} else if (o instanceof VariableList) {
				VariableList var = (VariableList) o;
				verifyVariableList(var, c.getName(), fileType);
			
			} else if (o instanceof CustomDBField) {
				CustomDBField multiField = (CustomDBField) o;
				verifyMultiField(multiField, c.getName(), fileType);
			
			} else if (o instanceof Plugin) {
				Plugin plugin = (Plugin) o;
				verifyPlugin(plugin, c.getName(), fileType);
			}
		}	
		
	}

}
