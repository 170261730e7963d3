package com.norsalor.bridgegate.gui.utils;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.ConditionalTemplate;
import com.norsalor.bridgegate.FileFilter;
import com.norsalor.bridgegate.OutboundCondition;
import com.norsalor.bridgegate.OutboundTemplate;
import com.norsalor.bridgegate.OutboundTemplateMaintenance;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.scheduler.Schedule;
import com.norsalor.bridgegate.scheduler.ScheduleTemplateMaintenance;
import com.norsalor.bridgegate.util.UnicodeSupport;
import com.norsalor.bridgegate.workflow.CallWorkflow;
import com.norsalor.bridgegate.workflow.ItemList;
import com.norsalor.bridgegate.workflow.LoopItem;
import com.norsalor.bridgegate.workflow.SendData;
import com.norsalor.bridgegate.workflow.Translate;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.bridgegate.workflow.WorkflowItem;
import com.norsalor.bridgegate.workflow.WorkflowKey;
import com.norsalor.util.FileUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Template utility functions.
 * 
 */
public class TemplateUtils {
	
	/* Defines the SWT shell. */
	static Shell shell = (Shell) Session.getAttribute("SHELL");
	
	
	/**
	 * This method moves 1 Inbound Template.
	 * @param relativeFromPath The input path that we are moving the Template from.
	 * @param relativeToPath The to path to move the Template to.
	 * @param errorMessages StringBuffer containing all messages in the move process.
	 * @param affectedTemplates Templates affected by the move.
	 * @param doUpdate Are we updating the template now?
	 * @return Status - true if a critical error occurred.
	 */
	public static boolean moveInboundTemplate(String relativeFromPath, String relativeToPath,
			StringBuffer errorMessages, ArrayList affectedTemplates, boolean doUpdate) {
		
		// construct the absolute paths.
		File absoluteFromPath = new File(BridgeGateController.getInstance().getAccountRootDir() + File.separator + relativeFromPath);
		File absoluteToPath = new File(BridgeGateController.getInstance().getAccountRootDir() + File.separator + relativeToPath);
		
		// perform the move.
		boolean hasCriticalError = moveFile(absoluteFromPath, absoluteToPath, 
				LocalizedText.getLocalizedString("WRN_INBOUND_TEMPLATE"), errorMessages);
		if (doUpdate) {
			if (!hasCriticalError) { 
				String fromInboundName = absoluteFromPath.getName();
				// Dropping the last four characters removes the ".xml" extension, so "po.xml"
				// becomes "po". This assumes every template file name carries a four-character
				// extension.
				fromInboundName = fromInboundName.substring(0, fromInboundName.length() - 4);
				// Relative paths have the form account/group/type/name.xml, and the workflow group
				// is the segment between the first and second slash. For
				// "acct/grp/inbound_templates/po.xml" this yields "grp". A path with fewer than
				// two slashes makes the next substring throw.
				String fromWfGroup = relativeFromPath.substring(relativeFromPath.indexOf("/") + 1);
				fromWfGroup = fromWfGroup.substring(0, fromWfGroup.indexOf("/"));
				String toInboundName = absoluteToPath.getName();
				toInboundName = toInboundName.substring(0, toInboundName.length() - 4);
				String toWfGroup = relativeToPath.substring(relativeToPath.indexOf("/") + 1);
				toWfGroup = toWfGroup.substring(0, toWfGroup.indexOf("/"));
				
				// update dependent OTs.
				updateDependentOutboundTemplates(fromInboundName, toInboundName, fromWfGroup, toWfGroup,
						errorMessages, affectedTemplates);
				
				// update referencing workflows.
				updateReferencedWorkflowsForInboundTemplate(absoluteFromPath.getName(), absoluteToPath.getName(),
						fromWfGroup, toWfGroup, errorMessages, affectedTemplates);
			}
		}
		
		// clean up.
		absoluteFromPath = null;
		absoluteToPath = null;
		return hasCriticalError;
		
	}
	
	
	/**
	 * This method moves 1 Outbound Template.
	 * @param relativeFromPath The input path that we are moving the Template from.
	 * @param relativeToPath The to path to move the Template to.
	 * @param errorMessages StringBuffer containing all messages in the move process.
	 * @param affectedTemplates Templates affected by the move.
	 * @param doUpdate Are we updating the template now?
	 * @return Status - true if a critical error occurred.
	 */
	public static boolean moveOutboundTemplate(String relativeFromPath, String relativeToPath,
			StringBuffer errorMessages, ArrayList affectedTemplates, boolean doUpdate) {
		
		// construct the absolute paths.
		File absoluteFromPath = new File(BridgeGateController.getInstance().getAccountRootDir() + File.separator + relativeFromPath);
		File absoluteToPath = new File(BridgeGateController.getInstance().getAccountRootDir() + File.separator + relativeToPath);
		
		// perform the move.
		boolean hasCriticalError = moveFile(absoluteFromPath, absoluteToPath, 
				LocalizedText.getLocalizedString("WRN_OUTBOUND_TEMPLATE"), errorMessages);
		// Like the inbound and schedule moves, references are rewritten only when the template
		// actually moved.
		if (doUpdate && !hasCriticalError) {
			// update referencing Workflows.
			String fromWfGroup = relativeFromPath.substring(relativeFromPath.indexOf("/") + 1);
			fromWfGroup = fromWfGroup.substring(0, fromWfGroup.indexOf("/"));
			String toWfGroup = relativeToPath.substring(relativeToPath.indexOf("/") + 1);
			toWfGroup = toWfGroup.substring(0, toWfGroup.indexOf("/"));
			updateReferencedWorkflowsForOutboundTemplate(absoluteFromPath.getName(), absoluteToPath.getName(), fromWfGroup,
					toWfGroup, errorMessages, affectedTemplates);
		}
		
		absoluteFromPath = null;
		absoluteToPath = null;
		return hasCriticalError;
		
	}
	
	
	/**
	 * This method moves 1 Workflow.
	 * @param relativeFromPath The input path that we are moving the Template from.
	 * @param relativeToPath The to path to move the Template to.
	 * @param errorMessages StringBuffer containing all messages in the move process.
	 * @param affectedTemplates Templates affected by the move.
	 * @param doUpdate Are we updating the template now?
	 * @return Status - true if a critical error occurred.
	 */
	public static boolean moveWorkflow(String relativeFromPath, String relativeToPath, StringBuffer errorMessages,
			ArrayList affectedTemplates, boolean doUpdate) {
		
		// construct the absolute paths.
		File absoluteFromPath = new File(BridgeGateController.getInstance().getAccountRootDir() + File.separator + relativeFromPath);
		File absoluteToPath = new File(BridgeGateController.getInstance().getAccountRootDir() + File.separator + relativeToPath);
		
		// get old and new workflow group name and workflow name.
		String fromWfGroup = relativeFromPath.substring(relativeFromPath.indexOf("/") + 1);
		fromWfGroup = fromWfGroup.substring(0, fromWfGroup.indexOf("/"));
		String toWfGroup = relativeToPath.substring(relativeToPath.indexOf("/") + 1);
		toWfGroup = toWfGroup.substring(0, toWfGroup.indexOf("/"));
		// The workflow name is the last path segment without its four-character extension. For
		// "acct/grp/orders.xml" this is "orders".
		String fromWfName = relativeFromPath.substring(relativeFromPath.lastIndexOf("/") + 1, relativeFromPath.length() - 4);
		String toWfName = relativeToPath.substring(relativeToPath.lastIndexOf("/") + 1, relativeToPath.length() - 4);
		
		// perform the move first, so a declined or failed move leaves the source untouched.
		boolean hasCriticalError = moveFile(absoluteFromPath, absoluteToPath, 
				LocalizedText.getLocalizedString("WRN_WORKFLOW"), errorMessages);
		
		BufferedReader in;
		// The NAME attribute is rewritten in the moved file once the move has succeeded. Only the
		// first occurrence on each line is replaced, and every line is re-terminated with CRLF
		// whatever its original ending.
		if (!hasCriticalError) {
		try {
			/*
			  changes the workflow name in the workflow to reflect the new
			  workflow name and in memory name.
			*/
			in = UnicodeSupport.createBufferedReader(absoluteToPath, "UTF-8");
			StringBuffer buf = new StringBuffer();
			String str = "";
			while ((str = in.readLine()) != null) {
				// The match is exact and case-sensitive on NAME="oldName", so a differently cased
				// name is left unchanged.
				if (str.indexOf("NAME=\"" + fromWfName + "\"") != -1) {
					String pre = str.substring(0, str.indexOf("NAME=\"" + fromWfName + "\""));
					String post = str.substring(str.indexOf("NAME=\"" + fromWfName + "\"") + ("NAME=\"" + fromWfName + "\"").length());
					buf.append(pre + "NAME=\"" + toWfName + "\"" + post + "\r\n");
				} else {
					buf.append(str + "\r\n");
				}
			}
			in.close();
			in = null;
			
			System.out.println("<TemplateUtils> updating Workflow: " +  absoluteToPath);
			BufferedWriter out = UnicodeSupport.createBufferWriter(absoluteToPath, "UTF-8");
			out.write(buf.toString());
			out.flush();
			out.close();
			out = null;
			
			// if the workflow name is in save cache
			Workflow workflow = Session.getWorkflowFromCache(fromWfName,fromWfGroup,(String)Session.getAttribute("ACCOUNT_NAME"));
			if (workflow != null){
				Session.removeFromSaveCache(workflow, true);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		}

		if (doUpdate && !hasCriticalError) {
			// update referencing Workflows.
			updateReferencedWorkflowsForWorkflow(absoluteFromPath.getName(), absoluteToPath.getName(), fromWfGroup, toWfGroup,
					errorMessages, affectedTemplates);
			// update referencing Schedules.
			updateReferencedSchedulesForWorkflow(absoluteFromPath.getName(), absoluteToPath.getName(), fromWfGroup, toWfGroup,
					errorMessages, affectedTemplates);
		}
		
		absoluteFromPath = null;
		absoluteToPath = null;
		return hasCriticalError;
		
	}

	/**
	 * This method moves 1 Schedule.
	 * @param relativeFromPath The input path that we are moving the Template from.
	 * @param relativeToPath The to path to move the Template to.
	 * @param errorMessages StringBuffer containing all messages in the move process.
	 * @param affectedTemplates Templates affected by the move.
	 * @param doUpdate Are we updating the template now?
	 * @return Status - true if a critical error occurred.
	 */
	public static boolean moveSchedule(String relativeFromPath, String relativeToPath, StringBuffer errorMessages,
			ArrayList affectedTemplates, boolean doUpdate) {
		
		// construct the absolute paths.
		File absoluteFromPath = new File(BridgeGateController.getInstance().getAccountRootDir() + File.separator + relativeFromPath);
		File absoluteToPath = new File(BridgeGateController.getInstance().getAccountRootDir() + File.separator + relativeToPath);
		
		// get old and new workflow group name.
		String fromWfGroup = relativeFromPath.substring(relativeFromPath.indexOf("/") + 1);
		fromWfGroup = fromWfGroup.substring(0, fromWfGroup.indexOf("/"));
		String toWfGroup = relativeToPath.substring(relativeToPath.indexOf("/") + 1);
		toWfGroup = toWfGroup.substring(0, toWfGroup.indexOf("/"));
		
		// perform move.
		boolean hasCriticalError = moveFile(absoluteFromPath, absoluteToPath, 
				LocalizedText.getLocalizedString("WRN_SCHEDULE"), errorMessages);
		if (doUpdate) {
			// Schedules are retargeted only when the schedule file actually moved.
			if (!hasCriticalError) {
				updateSchedule(fromWfGroup, toWfGroup, errorMessages, affectedTemplates);
			}
		}
		
		// clean up.
		absoluteFromPath = null;
		absoluteToPath = null;
		return hasCriticalError;
		
	}
	

	
	/**
	 * This method moves 1 Recycle Bin folder.
	 * @param relativeFromPath The input path that we are moving the Template from.
	 * @param relativeToPath The to path to move the Template to.
	 * @param errorMessages StringBuffer containing all messages in the move process.
	 * @return Status - true if a critical error occurred.
	 */
	public static boolean moveRecycleBinFolder(String relativeFromPath, String relativeToPath,
			StringBuffer errorMessages) {
		
		// construct the absolute paths.
		File absoluteFromPath = new File(BridgeGateController.getInstance().getAccountRootDir() + File.separator + relativeFromPath);
		File absoluteToPath = new File(BridgeGateController.getInstance().getAccountRootDir() + File.separator + relativeToPath);
		
		// perform the move.
		boolean hasCriticalError = moveFile(absoluteFromPath, absoluteToPath, 
				LocalizedText.getLocalizedString("WRN_RECYCLE_BIN"), errorMessages);
		
		// clean up.
		absoluteFromPath = null;
		absoluteToPath = null;
		return hasCriticalError;
		
	}
	
	
	/**
	 * This method moves 1 Schedule folder.
	 * @param relativeFromPath The input path that we are moving the Template from.
	 * @param relativeToPath The to path to move the Template to.
	 * @param errorMessages StringBuffer containing all messages in the move process.
	 * @return Status - true if a critical error occurred.
	 */
	public static boolean moveScheduleFolder(String relativeFromPath, String relativeToPath,
			StringBuffer errorMessages) {
		
		// construct the absolute paths.
		File absoluteFromPath = new File(BridgeGateController.getInstance().getAccountRootDir() + File.separator + relativeFromPath);
		File absoluteToPath = new File(BridgeGateController.getInstance().getAccountRootDir() + File.separator + relativeToPath);
		
		// perform the move.
		boolean hasCriticalError = moveFile(absoluteFromPath, absoluteToPath, 
				LocalizedText.getLocalizedString("WRN_SCHEDULE"), errorMessages);
		
		// clean up.
		absoluteFromPath = null;
		absoluteToPath = null;
		return hasCriticalError;
		
	}
	
	
	/**
	 * This method moves 1 Miscellaneous file.
	 * @param relativeFromPath The input path that we are moving the Template from.
	 * @param relativeToPath The to path to move the Template to.
	 * @param errorMessages StringBuffer containing all messages in the move process.
	 * @return Status - true if a critical error occurred.
	 */
	public static boolean moveMiscFile(String relativeFromPath, String relativeToPath,
			StringBuffer errorMessages) {
		
		// construct the absolute paths.
		File absoluteFromPath = new File(BridgeGateController.getInstance().getAccountRootDir() + File.separator + relativeFromPath);
		File absoluteToPath = new File(BridgeGateController.getInstance().getAccountRootDir() + File.separator + relativeToPath);
		
		// get workflow group name.
		String fromWfGroup = relativeFromPath.substring(relativeFromPath.indexOf("/") + 1);
		fromWfGroup = fromWfGroup.substring(0, fromWfGroup.indexOf("/"));
		String toWfGroup = relativeToPath.substring(relativeToPath.indexOf("/") + 1);
		toWfGroup = toWfGroup.substring(0, toWfGroup.indexOf("/"));
		
		// perform the move.
		boolean hasCriticalError = moveFile(absoluteFromPath, absoluteToPath, 
				LocalizedText.getLocalizedString("WRN_HTML_FILE"), errorMessages);
		
		// clean up.
		absoluteFromPath = null;
		absoluteToPath = null;
		return hasCriticalError;
		
	}
	
	/**
	 * Moves a file, asking for confirmation if the target already exists.
	 * @param absoluteFromPath The file to move.
	 * @param absoluteToPath The destination file.
	 * @param fileType The type of File - for the appropriate messageBox.
	 * @param errorMessages StringBuffer containing all messages in the move process.
	 * @return Status - true if a critical error occurred.
	 */
	private static boolean moveFile(File absoluteFromPath, File absoluteToPath,
	                                String fileType, StringBuffer errorMessages) {
		
		// Returns true when the user declined to overwrite or when neither rename nor copy
		// succeeded.
		boolean hasCriticalError = false;
		
		boolean doMove = true;
		/* check if the to path already exists */
		if (absoluteToPath.exists()) {
			DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("WRN_FILE_ALREADY_EXISTS"));
			// The name shown to the user drops its four-character extension.
			dt.setNextPlaceHolder(absoluteToPath.getName().substring(0, absoluteToPath.getName().length() - 4));
			MessageBox box = new MessageBox(shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
			box.setMessage(dt.getText());
			box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
			int result = box.open();
			// Answering No is reported as a critical error so the caller treats the item as not
			// moved.
			if (result == SWT.YES) {
				doMove = true;
			} else {
				doMove = false;
				hasCriticalError = true;
			}
		}
		
		/* perform the move */
		if (doMove) {
			// renameTo can fail, for example across file systems or when the target exists. The
			// fallback copies the file and then deletes the source.
			boolean success = absoluteFromPath.renameTo(absoluteToPath);
			if (!success) {
				// try to copy and delete.
				success = FileUtil.copyFile(absoluteFromPath.getAbsolutePath(), absoluteToPath.getAbsolutePath());
				if (success){
					// we've successfully copied, so now we'll try to delete the from path.
					DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("WRN_FILE_MOVED_UNABLE_TO_DELETE_ORIGINAL"));
					dt.setNextPlaceHolder(fileType);
					errorMessages.append(dt.getText() + "\r\n");
					absoluteFromPath.delete();
				} else {
					DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("WRN_UNABLE_TO_MOVE_FILE"));
					dt.setNextPlaceHolder(fileType);
					errorMessages.append(dt.getText() + "\r\n");
					hasCriticalError = true;
				}
			}
		}
		
		return hasCriticalError;
		
	}
	
	
	/**
	 * This method copies the File.
	 * @param relativeFromPath The input path that we are moving the Template from
	 * @param relativeToPath The to path to move the Template to
	 * @param fileType The type of File - for the appropriate messageBox
	 * @param errorMessages StringBuffer containing all messages in the move process.
	 * @return Status - true if a critical error occurred
	 */
	public static boolean copyFile (String relativeFromPath,
	                                String relativeToPath,
	                                String fileType,
	                                StringBuffer errorMessages){
		
		boolean hasCriticalError = false;
		
		File absoluteFromPath = new File(BridgeGateController.getInstance().getAccountRootDir() + File.separator + relativeFromPath);
		File absoluteToPath = new File(BridgeGateController.getInstance().getAccountRootDir() + File.separator + relativeToPath);
		
		boolean doCopy = true;
		/* check if the to path already exists */
		if (absoluteToPath.exists()) {
			DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("WRN_FILE_ALREADY_EXISTS"));
			dt.setNextPlaceHolder(absoluteToPath.getName().substring(0, absoluteToPath.getName().length() - 4));
			MessageBox box = new MessageBox(shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
			box.setMessage(dt.getText());
			box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
			int result = box.open();
			if (result == SWT.YES) {
				doCopy = true;
				// The existing target is deleted before copying, so if the copy then fails the old
				// target is gone as well.
				absoluteToPath.delete();
			} else {
				doCopy = false;
				hasCriticalError = true;
			}
		}
		
		/* perform the copy */
		if (doCopy) {
			boolean success = FileUtil.copyFile(absoluteFromPath.getAbsolutePath(), absoluteToPath.getAbsolutePath());
			if(!success){
				DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("WRN_UNABLE_TO_COPY_FILE"));
				dt.setNextPlaceHolder(fileType);
				errorMessages.append(dt.getText() + "\r\n");
				hasCriticalError = true;
			}
		}
		
		// clean up.
		absoluteFromPath = null;
		absoluteToPath = null;
		return hasCriticalError;
		
	}
	
	
	// Private Utility functions
	
	/**
	 * This method updates all references to the inbound template in all the OTs.
	 * @param oldInboundTemplateName The old Inbound Template name which is referenced by the OT.
	 * @param newInboundTemplateName The new Inbound Template name which will be referenced by the OT.
	 * @param oldInboundWorkflowGroup The old Workflow Group of the Inbound Template.
	 * @param newInboundWorkflowGroup The new Workflow Group of the Inbound Template.
	 * @param errorMessages StringBuffer containing all messages in the move process.
	 * @param affectedTemplates Keeps track of all paths to affected templates.
	 */
	private static void updateDependentOutboundTemplates(String oldInboundTemplateName, String newInboundTemplateName,
	                                                     String oldInboundWorkflowGroup, String newInboundWorkflowGroup,
	                                                     StringBuffer errorMessages, ArrayList affectedTemplates) {
		
		String dependency = oldInboundWorkflowGroup + "/inbound_templates/" + oldInboundTemplateName;
		String newDependency = newInboundWorkflowGroup + "/inbound_templates/" + newInboundTemplateName;
		String accountRoot = BridgeGateController.getInstance().getAccountRootDir();
		String accountName = (String)Session.getAttribute("ACCOUNT_NAME");
		File acctRootDir = new File(accountRoot + "/" + accountName);
		File[] workflowGroupDirs = acctRootDir.listFiles();
		if (workflowGroupDirs != null) {
			for (int i = 0; i < workflowGroupDirs.length; i++) {
				File workflowGroupDir = workflowGroupDirs[i];
				if (workflowGroupDir.isDirectory()) {
					File outboundDir = new File(workflowGroupDir.getAbsolutePath() + "/outbound_templates");
					File[] files = outboundDir.listFiles();
					if (files != null) {
						for (int j = 0; j < files.length; j++) {
							File file = files[j];
							if (file.getAbsolutePath().toLowerCase().endsWith(".xml")) {
								try {
									BufferedReader in = UnicodeSupport.createBufferedReader(file, "UTF-8");
									StringBuffer buf = new StringBuffer();
									boolean updateThisFile = false;
									String updatedDependencies = newDependency;
									String thisDependency = "";
									while ((thisDependency = in.readLine()) != null) {
										
										if (thisDependency.indexOf("DEPENDENCIES") == -1){
											buf.append(thisDependency + "\r\n");
										} else {
											// 14 is the length of DEPENDENCIES=" so pre ends just
											// after the opening quote and the value starts right
											// after it. For
											// DEPENDENCIES="grp/inbound_templates/po," the value
											// becomes grp/inbound_templates/po once the trailing
											// comma is dropped.
											String pre = thisDependency.substring(0, thisDependency.indexOf("DEPENDENCIES=\"") + 14);
											thisDependency = thisDependency.substring(thisDependency.indexOf("DEPENDENCIES=\"") + 14);
											String post = thisDependency.substring(thisDependency.indexOf("\""));
											thisDependency = thisDependency.substring(0, thisDependency.indexOf("\""));
											if (thisDependency.endsWith(",")){
												thisDependency = thisDependency.substring(0, thisDependency.length() - 1);
											}
											// A dependency without a slash is a bare template
											// name, so it is qualified with the old inbound group.
											// This lets it compare against the full
											// group/inbound_templates/name form held in
											// dependency.
											/* DEPENDENCIES could contain more than one value*/
											String[] values = thisDependency.split(",");
											String newValues = "";
											boolean matched = false;
											for (int k = 0; k < values.length; k++) {
												String value = values[k];
												String qualified = value.trim();
												if (qualified.indexOf("/") == -1) {
													qualified = oldInboundWorkflowGroup + "/inbound_templates/" + qualified;
												}
												if (qualified.equalsIgnoreCase(dependency)) {
													matched = true;
													value = newDependency;
												}
												newValues += (k > 0 ? "," : "") + value;
											}
											if (matched) {
												updateThisFile = true;
												updatedDependencies = newValues;
												buf.append(pre + newValues + post + "\r\n");
											} else {
												// A DEPENDENCIES line that does not refer to the
												// moved template ends the scan of this file. Lines
												// after it are not copied into buf, and the file is
												// written only if an earlier line had already
												// matched.
												break;
											}
										}
										
									}
									in.close();
									in = null;
									
									// update/write new file.
									if (updateThisFile) {
										try {
											System.out.println("<TemplateUtils> updating OT: " + file.getAbsolutePath());
											errorMessages.append(LocalizedText.getLocalizedString("LBL_UPDATED") + " " + file.getAbsolutePath() + "\r\n");
											affectedTemplates.add(accountName + "/" + newInboundWorkflowGroup + "/outbound_templates/" + file.getName());
											BufferedWriter out = UnicodeSupport.createBufferWriter(file, "UTF-8");
											out.write(buf.toString());
											out.flush();
											out.close();
											out = null;
											// if this OT is in save cache, we update the cache.
											if (Session.isOutboundTemplateInSaveCache(oldInboundWorkflowGroup, file.getName())) {
												OutboundTemplateMaintenance otMaint = Session.getOutboundTemplate(accountName + "/" + oldInboundWorkflowGroup + "/outbound_templates",
																																												  file.getName(), false);
												HashMap hm = otMaint.getTemplateHeader();
												hm.put("DEPENDENCIES", updatedDependencies);
											}
										} catch (IOException e) {
											DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("WRN_UNABLE_TO_UPDATE_DEPENDENT_FILE"));
											dt.setNextPlaceHolder(LocalizedText.getLocalizedString("WRN_OUTBOUND_TEMPLATE"));
											dt.setNextPlaceHolder(file.getAbsolutePath());
											errorMessages.append(dt.getText() + "\r\n");
											e.printStackTrace();
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}	
			}	
		}
	}
	
	/**
	 * This method updates all references to Workflow Group in all the Schedules.
	 * @param oldWorkflowGroup The old WorkflowGroup name which is referenced by the Schedule.
	 * @param newWorkflowGroup The new Workflow Group name which will be referenced by the Schedule.
	 * @param errorMessages StringBuffer containing all messages in the move process.
	 * @param affectedTemplates Keeps track of all paths to affected templates.
	 */
	private static void updateSchedule(String oldWorkflowGroup,
	                                     String newWorkflowGroup,
	                                     StringBuffer errorMessages,
	                                     ArrayList affectedTemplates) {
		
		String accountRoot = BridgeGateController.getInstance().getAccountRootDir();
		String accountName = (String)Session.getAttribute("ACCOUNT_NAME");
		File acctRootDir = new File(accountRoot + "/" + accountName);
		File[] workflowGroupDirs = acctRootDir.listFiles();
		if (workflowGroupDirs != null) {
			for (int i = 0; i < workflowGroupDirs.length; i++) {
				File workflowGroupDir = workflowGroupDirs[i];
				if (workflowGroupDir.isDirectory() && workflowGroupDir.getName().equalsIgnoreCase(newWorkflowGroup)) {
					File scheduleDir = new File(workflowGroupDir.getAbsolutePath() + "/schedules");
					File[] files = scheduleDir.listFiles();
					if (files != null) {
						for (int j = 0; j < files.length; j++) {
							File file = files[j];
							if (file.getAbsolutePath().toLowerCase().endsWith(".xml")) {
								try {
									BufferedReader in = UnicodeSupport.createBufferedReader(file, "UTF-8");
									StringBuffer buf = new StringBuffer();
									boolean updateThisFile = false;
									String str = "";
									// A WF_GROUP value that still holds the old group, in a
									// schedule of the new group, is set to the new group. Only the
									// first WF_GROUP on a line is replaced.
									while ((str = in.readLine()) != null) {
										// replace the value of any WF_GROUP attribute with the new workflow group.
										String searchStr = "WF_GROUP=\"";
										if (str.indexOf(searchStr) != -1 &&
											str.regionMatches(true, str.indexOf(searchStr) + searchStr.length(), oldWorkflowGroup + "\"", 0, oldWorkflowGroup.length() + 1)) {
											updateThisFile = true;
											String pre = str.substring(0, str.indexOf(searchStr) + searchStr.length());
											str = str.substring(str.indexOf(searchStr) + searchStr.length());
											String post = str.substring(str.indexOf("\""));
											buf.append(pre + newWorkflowGroup + post + "\r\n");
										} else {
											buf.append(str + "\r\n");
										}
									}
									in.close();
									in = null;
									
									// update/write new file.
									if (updateThisFile) {
										try {
											System.out.println("<TemplateUtils> updating Schedule: " + file.getAbsolutePath());
											errorMessages.append(LocalizedText.getLocalizedString("LBL_UPDATED") + " " + file.getAbsolutePath() + "\r\n");
											// The recorded path uses the new group name, which is
											// the directory the schedule file lives in.
											affectedTemplates.add(accountName + "/" + newWorkflowGroup + "/schedules/" + file.getName());
											BufferedWriter out = UnicodeSupport.createBufferWriter(file, "UTF-8");
											out.write(buf.toString());
											out.flush();
											out.close();
											out = null;
											// if this Schedule is in save cache, we update the cache.
											if (Session.isScheduleInSaveCache(oldWorkflowGroup,file.getName(), accountName)) {
												Schedule schedule = Session.getScheduleFromCache(file.getName(), oldWorkflowGroup, accountName);
												schedule.setWfGroup(newWorkflowGroup);
											}
										} catch (IOException e) {
											DynamicText dt = new DynamicText("Unable to renamed the Workflow Group in Schedule");
											dt.setNextPlaceHolder(LocalizedText.getLocalizedString("WRN_SCHEDULE_TEMPLATE"));
											dt.setNextPlaceHolder(file.getAbsolutePath());
											errorMessages.append(dt.getText() + "\r\n");
											e.printStackTrace();
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}	
			}
		}
	}
	
	
	/**
	 * This method updates all references to workflow in all the SC.
	 * @param oldWorkflowName The old Workflow name which is referenced by the SC.
	 * @param newWorkflowName The new Workflow name which will be referenced by the SC.
	 * @param oldWorkflowGroupName The old Workflow Group name which is referenced by the SC.
	 * @param newWorkflowGroupName The new Workflow Group name which will be referenced by the SC.
	 * @param errorMessages StringBuffer containing all messages in the move process.
	 * @param affectedTemplates Keeps track of all paths to affected templates.
	 */
	private static void updateReferencedSchedulesForWorkflow(String oldWorkflowName,
	                                                           String newWorkflowName,
	                                                           String oldWorkflowGroupName,
	                                                           String newWorkflowGroupName,
	                                                           StringBuffer errorMessages,
	                                                           ArrayList affectedTemplates) {
		
		String accountName = (String)Session.getAttribute("ACCOUNT_NAME");
		
		// strip '.xml'
		oldWorkflowName = oldWorkflowName.substring(0, oldWorkflowName.length() - 4);
		newWorkflowName = newWorkflowName.substring(0, newWorkflowName.length() - 4);
		
		// get the list of Schedules which reference this Workflow.
		ArrayList list = (ArrayList) BridgeGateController.getInstance().getSchedulesForWorkflow(accountName, oldWorkflowGroupName, oldWorkflowName);
		
		// loop through Schedules and change the workflow names where they match the
		// old workflow name.
		for (int i = 0; i < list.size(); i++) {
			boolean scheduleUpdated = false;
			Schedule s = (Schedule)list.get(i);
			
			// its possible to have more references than one, so when we create the
			// comparator key, we expect that multiple workflows can be referenced.
			ArrayList wfKeys = (ArrayList)s.getWorkflows();
			
			// Keys are compared with equals on account, group and name, and the schedule's own
			// account is used for both the test key and the replacement.
			WorkflowKey testKey = new WorkflowKey(s.getAccountName(), oldWorkflowGroupName, oldWorkflowName);
			
			// loop through to find match.
			for (int j = 0; j < wfKeys.size(); j++) {
				// Removing and adding keys while this loop indexes the live list can shift
				// entries. wfKeys.size() is re-read on every pass.
				WorkflowKey wfKey = s.getWorkflows().get(j);
				if (wfKey.equals(testKey)) {
					// replace.
					s.removeWorkflow(wfKey);
					s.addWorkflow(new WorkflowKey(s.getAccountName(), newWorkflowGroupName, newWorkflowName));
					scheduleUpdated = true;
				}
			}
			
			if (scheduleUpdated){
				affectedTemplates.add(accountName + "/" + s.getWfGroup() + "/schedules/" + s.getName());
				try {
					ScheduleTemplateMaintenance.saveSchedule(s);
				} catch (Exception e) {
					DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("WRN_UNABLE_TO_UPDATE_DEPENDENT_FILE"));
					dt.setNextPlaceHolder(LocalizedText.getLocalizedString("SCHEDULE"));
					dt.setNextPlaceHolder(s.getName());
					errorMessages.append(dt.getText() + "\r\n");
					errorMessages.append(e.getMessage() + "\r\n");
					e.printStackTrace();
				}
				// remove from Session cache.
				Session.removeFromSaveCache(s, true);
			}
		}
	}

	
	/**
	 * This method updates all references to workflow in all the workflows.
	 * @param oldWorkflowName The old Workflow name which is referenced by the workflows.
	 * @param newWorkflowName The new Workflow name which will be referenced by the workflows.
	 * @param oldWorkflowGroupName The old Workflow Group name which is referenced by the workflow.
	 * @param newWorkflowGroupName The new Workflow Group name which will be referenced by the workflow.
	 * @param errorMessages StringBuffer containing all messages in the move process.
	 * @param affectedTemplates Keeps track of all paths to affected templates.
	 */
	private static void updateReferencedWorkflowsForWorkflow(String oldWorkflowName,
	                                                           String newWorkflowName,
	                                                           String oldWorkflowGroupName,
	                                                           String newWorkflowGroupName,
	                                                           StringBuffer errorMessages,
	                                                           ArrayList affectedTemplates) {
		
		String accountName = (String)Session.getAttribute("ACCOUNT_NAME");
		String accountRoot = BridgeGateController.getInstance().getAccountRootDir();
		
		// strip '.xml'
		if (newWorkflowName.toLowerCase().endsWith(".xml")){
			newWorkflowName = newWorkflowName.substring(0, newWorkflowName.length() - 4);
		}
		if (oldWorkflowName.toLowerCase().endsWith(".xml")){
			oldWorkflowName = oldWorkflowName.substring(0, oldWorkflowName.length() - 4);
		}
		
		// construct root dir.
		File acctRootDir = new File(accountRoot + "/" + accountName);
		File[] workflowGroupDirs = acctRootDir.listFiles();
		if (workflowGroupDirs != null) {
			for (int i = 0; i < workflowGroupDirs.length; i++) {
				// get the Workflow Group directory.
				File workflowGroupDir = workflowGroupDirs[i];
				if (workflowGroupDir.isDirectory()) {
					// get the Workflows in the Workflow Group.
					File[] workflows = workflowGroupDir.listFiles(new FileFilter("*.xml"));
					if (workflows != null) {
						for (int j = 0; j < workflows.length; j++) {
							File file = workflows[j];
							try {
								BufferedReader in = UnicodeSupport.createBufferedReader(file, "UTF-8");
								StringBuffer buf = new StringBuffer();
								boolean updateThisFile = false;
								String updateFileName = "";
								String str = "" ;
								while ((str = in.readLine())!= null) {
									// look for any references to the old workflow
									// name in CALL_WORKFLOW items.
									if (str.indexOf("<WF_ITEM ACTION=\"CALL_WORKFLOW\"") != -1 ){
										String wfGroupName = str.substring(str.indexOf("<WF_ITEM ACTION=\"CALL_WORKFLOW\"") + ("<WF_ITEM ACTION=\"CALL_WORKFLOW\"").length());
										// Adding 2 skips the =" after the attribute name, so for
										// WF_GROUP="grp" the value starts at g. This assumes no
										// spaces around the equals sign.
										wfGroupName = wfGroupName.substring(wfGroupName.indexOf("WF_GROUP") + ("WF_GROUP").length() + 2);
										wfGroupName = wfGroupName.substring(0, wfGroupName.indexOf("\""));
										// Group and name are compared case-insensitively. A
										// CALL_WORKFLOW item is rewritten only when both match the
										// old values.
										if (wfGroupName.toLowerCase().equals(oldWorkflowGroupName.toLowerCase())){
											String pre = str.substring(0, str.indexOf("WF_GROUP") + ("WF_GROUP").length() + 2);
											String post = str.substring( str.indexOf("WF_GROUP") +
											                             ("WF_GROUP").length() + 2 );
											post = post.substring(post.indexOf("\""));
											String post1 = post.substring(0, post.indexOf("WF_NAME=\"") + "WF_NAME=\"".length());
											String post2 = post.substring(post.indexOf("WF_NAME=\"") + "WF_NAME=\"".length());
											String wfName = post2.substring(0, post2.indexOf("\""));
											if (wfName.toLowerCase().equals(oldWorkflowName.toLowerCase())){
												updateThisFile = true;
												// The file name without its extension is the
												// workflow's own name, used below to find its cached
												// copy.
												updateFileName = file.getName().substring(0, file.getName().length() - 4);
												post2 = post2.substring(post2.indexOf("\""));
												post = post1 + newWorkflowName + post2;
												buf.append(  pre + newWorkflowGroupName + post +"\r\n");
											} else {
												buf.append(  str + "\r\n");
											}
										} else {
											buf.append(  str + "\r\n");
										}
									} else {
										buf.append(  str + "\r\n");
									}
									
								}
								
								in.close();
								in = null;
								
								// update/write new file.
								if (updateThisFile) {
									try {
										System.out.println("<TemplateUtils> updating Workflow: " + file.getAbsolutePath());
										affectedTemplates.add(accountName + "/" + workflowGroupDir.getName() + "/" + file.getName());
										BufferedWriter out = UnicodeSupport.createBufferWriter(file, "UTF-8");
										out.write(buf.toString());
										out.flush();
										out.close();
										out = null;
										
										// reload because of workflow name change.
										BridgeGateController.getInstance().refreshWfGroupMap();
										BridgeGateController.getInstance().loadWfGroupMap();
										// if this WF is in save cache, we update the cache.
										// need to check oldWfGroup first.
										if (Session.isWorkflowInSaveCache(updateFileName, oldWorkflowGroupName, accountName) ||
					  						Session.isWorkflowInSaveCache(updateFileName, newWorkflowGroupName, accountName)) {
											Workflow workflow = Session.getWorkflowFromCache(updateFileName, oldWorkflowGroupName, accountName);
											if (workflow == null){
												workflow = Session.getWorkflowFromCache(updateFileName, newWorkflowGroupName, accountName);
											}
											
											if (workflow != null){
												ArrayList callWorkflows = getAllWfItemsByType(workflow.getItemList(), CallWorkflow.class);
												
												for (int k = 0; k < callWorkflows.size(); k++){
													CallWorkflow callWorkflow = (CallWorkflow)callWorkflows.get(k);
													
													// In the cache, as in the file rewrite above, only a
													// CallWorkflow of the old group that calls the moved
													// workflow is retargeted.
													if (callWorkflow.getWfGroupName() != null &&
														callWorkflow.getWfGroupName().equalsIgnoreCase(oldWorkflowGroupName) &&
														callWorkflow.getWfName() != null &&
														callWorkflow.getWfName().equalsIgnoreCase(oldWorkflowName)){
														callWorkflow.setWfGroupName(newWorkflowGroupName);
														callWorkflow.setWfName(newWorkflowName);
													}
												}
											}
										}
										
									} catch (IOException e) {
										DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("WRN_UNABLE_TO_UPDATE_DEPENDENT_FILE"));
										dt.setNextPlaceHolder(LocalizedText.getLocalizedString("WRN_WORKFLOW"));
										dt.setNextPlaceHolder(file.getAbsolutePath());
										errorMessages.append(dt.getText() + "\r\n");
										e.printStackTrace();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * This method updates all references to an old Outbound template in all the workflows.
	 * @param oldOutboundTemplateName The old Outbound Template name which is referenced by the workflows.
	 * @param newOutboundTemplateName The new Outbound Template name which will be referenced by the workflows.
	 * @param oldOutboundWorkflowGroup The old Workflow Group of the Outbound Template.
	 * @param newOutboundWorkflowGroup The new Workflow Group of the Outbound Template.
	 * @param errorMessages StringBuffer containing all messages in the move process.
	 * @param affectedTemplates Keeps track of all paths to affected templates.
	 */
	private static void updateReferencedWorkflowsForOutboundTemplate(String oldOutboundTemplateName,
	                                                                    String newOutboundTemplateName,
	                                                                    String oldOutboundWorkflowGroup,
	                                                                    String newOutboundWorkflowGroup,
	                                                                    StringBuffer errorMessages,
	                                                                    ArrayList affectedTemplates) {
		
		String accountName = (String)Session.getAttribute("ACCOUNT_NAME");
		// References are stored as account/group/outbound_templates. For account "acct" and group
		// "grp" this is "acct/grp/outbound_templates".
		String reference = accountName + "/" + oldOutboundWorkflowGroup + "/outbound_templates";
		String newReference = accountName + "/" + newOutboundWorkflowGroup + "/outbound_templates";
		String accountRoot = BridgeGateController.getInstance().getAccountRootDir();
		File acctRootDir = new File(accountRoot + "/" + accountName);
		File[] workflowGroupDirs = acctRootDir.listFiles();
		if (workflowGroupDirs != null) {
			for (int i = 0; i < workflowGroupDirs.length; i++) {
				// get the Workflow Group directory.
				File workflowGroupDir = workflowGroupDirs[i];
				if (workflowGroupDir.isDirectory()) {
					// get the Workflows in the Workflow Group.
					File[] workflows = workflowGroupDir.listFiles(new FileFilter("*.xml"));
					if (workflows != null) {
						for (int j = 0; j < workflows.length; j++) {
							File file = workflows[j];
							try {
								BufferedReader in = UnicodeSupport.createBufferedReader(file, "UTF-8");
								StringBuffer buf = new StringBuffer();
								boolean updateThisFile = false;
								String str = "";
								while ((str = in.readLine()) != null) {
									// look for any references to the old outbound
									// template name.
									if (str.indexOf("<OUTBOUND_CONDITION ") != -1) {
										String template = str.substring(str.indexOf("<OUTBOUND_CONDITION") + ("<OUTBOUND_CONDITION").length());
										template = template.substring(template.indexOf("TEMPLATE") + ("TEMPLATE").length() + 2);
										template = template.substring(0, template.indexOf("\""));
										// TEMPLATE_LOCATION is searched from the start of the
										// line, while TEMPLATE is found within the text after the
										// tag name. The first occurrence of "TEMPLATE" there is
										// taken as the template name.
										String templateLocation = str.substring(str.indexOf("TEMPLATE_LOCATION") + ("TEMPLATE_LOCATION").length() + 2);
										templateLocation = templateLocation.substring(0, templateLocation.indexOf("\""));
										if (templateLocation.toLowerCase().equalsIgnoreCase(reference.toLowerCase())){
											if (template.toLowerCase().equalsIgnoreCase(oldOutboundTemplateName.toLowerCase())){
												updateThisFile = true;
												String pre = str.substring(0, str.indexOf("TEMPLATE_LOCATION") + ("TEMPLATE_LOCATION").length() + 2);
												String post = str.substring(str.indexOf("TEMPLATE_LOCATION") + ("TEMPLATE_LOCATION").length() + 2);
												post = post.substring(post.indexOf("\""));
												// pre is split around TEMPLATE=" so the name can be
												// swapped while the rest of the line up to the
												// location value is kept.
												String pre1 = pre.substring(0, pre.indexOf("TEMPLATE=\"") + ("TEMPLATE=\"").length());
												String pre2 = pre.substring(pre.indexOf("TEMPLATE=\"") + ("TEMPLATE=\"").length());
												pre2 = pre2.substring(pre2.indexOf("\""));
												pre = pre1 + newOutboundTemplateName + pre2;
												buf.append(pre + newReference + post + "\r\n");
											} else {
												buf.append(str + "\r\n");
											}
										} else {
											buf.append(str + "\r\n");
										}
									} else if (str.indexOf("<OUTBOUND ") != -1) {
										String template = str.substring(str.indexOf("<OUTBOUND ") + ("<OUTBOUND ").length());
										template = template.substring(template.indexOf("TEMPLATE") + ("TEMPLATE").length() + 2);
										template = template.substring(0, template.indexOf("\""));
										String templateLocation = str.substring(str.indexOf("TEMPLATE_LOCATION") + ("TEMPLATE_LOCATION").length() + 2);
										templateLocation = templateLocation.substring(0, templateLocation.indexOf("\""));
										if (templateLocation.toLowerCase().equalsIgnoreCase(reference.toLowerCase())){
											if (template.toLowerCase().equalsIgnoreCase(oldOutboundTemplateName.toLowerCase())){
												updateThisFile = true;
												String pre = str.substring(0, str.indexOf("TEMPLATE_LOCATION") + ("TEMPLATE_LOCATION").length() + 2);
												String post = str.substring(str.indexOf("TEMPLATE_LOCATION") + ("TEMPLATE_LOCATION").length() + 2);
												post = post.substring(post.indexOf("\""));
												String pre1 = pre.substring(0, pre.indexOf("TEMPLATE=\"") + ("TEMPLATE=\"").length());
												String pre2 = pre.substring(pre.indexOf("TEMPLATE=\"") + ("TEMPLATE=\"").length());
												pre2 = pre2.substring(pre2.indexOf("\""));
												pre = pre1 + newOutboundTemplateName + pre2;
												buf.append(pre + newReference + post + "\r\n");
											} else {
												buf.append(str + "\r\n");
											}
										} else {
											buf.append(str + "\r\n");
										}
									} else {
										buf.append(str + "\r\n");
									}
								}
								in.close();
								in = null;
								
								// update/write new file.
								if (updateThisFile) {
									try {
										System.out.println("<TemplateUtils> updating Workflow: " + file.getAbsolutePath());
										// The recorded path uses the outbound template's new
										// group, not the group directory of the workflow that was
										// rewritten.
										affectedTemplates.add(accountName + "/" + newOutboundWorkflowGroup + "/" + file.getName());
										BufferedWriter out = UnicodeSupport.createBufferWriter(file, "UTF-8");
										out.write(buf.toString());
										out.flush();
										out.close();
										out = null;
										
										// reload because of workflow name change.
										BridgeGateController.getInstance().refreshWfGroupMap();
										BridgeGateController.getInstance().loadWfGroupMap();
										// if this WF is in save cache, we update the cache.
										String workflowName = file.getName().substring(0, file.getName().length() - 4);
										// need to check oldWfGroup first.
										if (Session.isWorkflowInSaveCache(workflowName,oldOutboundWorkflowGroup, accountName) ||
					  						Session.isWorkflowInSaveCache(workflowName,newOutboundWorkflowGroup, accountName)) {
											Workflow workflow = Session.getWorkflowFromCache(workflowName, oldOutboundWorkflowGroup, accountName);
											if (workflow == null){
												workflow = Session.getWorkflowFromCache(workflowName, newOutboundWorkflowGroup, accountName);
											}
											
											if (workflow != null){
												
												// handle Translate dependencies.
												ArrayList translates = getAllWfItemsByType(workflow.getItemList(), Translate.class);
												
												for (int k = 0; k < translates.size(); k++){
													Translate translate = (Translate)translates.get(k);
													ArrayList condTemps = translate.getCondTemplateList();
													if (condTemps != null){
														for (int m = 0; m < condTemps.size(); m++){
															ConditionalTemplate condTemp = (ConditionalTemplate)condTemps.get(m);
															ArrayList outConds = condTemp.getOutboundConditions();
															for (int n = 0; n < outConds.size(); n++){
																OutboundCondition oc = (OutboundCondition)outConds.get(n);
																// In the cache, as in the file rewrite above, both
																// name and location are replaced.
																String thisTemplateName = oc.getTemplate();
																String thisTemplateLocation = oc.getTemplateLocation();
																if (thisTemplateName != null &&
																	thisTemplateName.toLowerCase().equalsIgnoreCase(oldOutboundTemplateName.toLowerCase()) &&
																	thisTemplateLocation != null &&
																	thisTemplateLocation.toLowerCase().equalsIgnoreCase(reference.toLowerCase()) ){
																	oc.setTemplateLocation(newReference);
																	oc.setTemplate(newOutboundTemplateName);
																}
															}
														}
													}
												}
												// handle SendData dependencies.
												ArrayList sendDatas = getAllWfItemsByType(workflow.getItemList(), SendData.class);
												
												for (int k = 0; k < sendDatas.size(); k++){
													SendData sendData = (SendData)sendDatas.get(k);
													OutboundTemplate ot = sendData.getOutboundTemplate();
													if (ot != null){
														HashMap adapMap = ot.getAdapterAttributeMap();
														// SendData keeps its template reference in the
														// adapter attribute map under the same keys used in
														// the XML.
														String thisTemplateName = (String)adapMap.get("TEMPLATE");
														String thisTemplateLocation = (String)adapMap.get("TEMPLATE_LOCATION");
														if (thisTemplateName != null &&
															thisTemplateName.toLowerCase().equalsIgnoreCase(oldOutboundTemplateName.toLowerCase()) &&
															thisTemplateLocation != null &&
															thisTemplateLocation.toLowerCase().equalsIgnoreCase(reference.toLowerCase()) ){
															adapMap.put("TEMPLATE_LOCATION", newReference);
															adapMap.put("TEMPLATE", newOutboundTemplateName);
														}
													}
												}
											}
										}
										
									} catch (IOException e) {
										DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("WRN_UNABLE_TO_UPDATE_DEPENDENT_FILE"));
										dt.setNextPlaceHolder(LocalizedText.getLocalizedString("WRN_WORKFLOW"));
										dt.setNextPlaceHolder(file.getAbsolutePath());
										errorMessages.append(dt.getText() + "\r\n");
										e.printStackTrace();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * This method updates all references to an old Inbound template in all the workflows.
	 * @param oldInboundTemplateName The old Inbound Template name which is referenced by the workflows.
	 * @param newInboundTemplateName The new Inbound Template name which will be referenced by the workflows.
	 * @param oldInboundWorkflowGroup The old Workflow Group of the Inbound Template.
	 * @param newInboundWorkflowGroup The new Workflow Group of the Inbound Template.
	 * @param errorMessages StringBuffer containing all messages in the move process.
	 * @param affectedTemplates Keeps track of all paths to affected templates.
	 */
	private static void updateReferencedWorkflowsForInboundTemplate(String oldInboundTemplateName,
	                                                                  String newInboundTemplateName,
	                                                                  String oldInboundWorkflowGroup,
	                                                                  String newInboundWorkflowGroup,
	                                                                  StringBuffer errorMessages,
	                                                                  ArrayList affectedTemplates) {
		
		String accountName = (String) Session.getAttribute("ACCOUNT_NAME");
		String reference = accountName + "/" + oldInboundWorkflowGroup + "/inbound_templates";
		String newReference = accountName + "/" + newInboundWorkflowGroup + "/inbound_templates";
		String accountRoot = BridgeGateController.getInstance().getAccountRootDir();
		File acctRootDir = new File(accountRoot + "/" + accountName);
		File[] workflowGroupDirs = acctRootDir.listFiles();
		
		if (workflowGroupDirs != null) {
			for (int i = 0; i < workflowGroupDirs.length; i++) {
				// get the Workflow Group directory.
				File workflowGroupDir = workflowGroupDirs[i];
				if (workflowGroupDir.isDirectory()) {
					// get the Workflows in the Workflow Group.
					File[] workflows = workflowGroupDir.listFiles(new FileFilter("*.xml"));
					if (workflows != null) {
						for (int j = 0; j < workflows.length; j++) {
							File file = workflows[j];
							try {
								BufferedReader in = UnicodeSupport.createBufferedReader(file, "UTF-8");
								StringBuffer buf = new StringBuffer();
								boolean updateThisFile = false;
								String str = "";
								while ((str = in.readLine()) != null){
									// look for any references to the old inbound
									// template name in the Translate.
									if (str.indexOf("<CONDITIONAL_TEMPLATE ") != -1) {
										String template = str.substring(str.indexOf("<CONDITIONAL_TEMPLATE") + ("<CONDITIONAL_TEMPLATE").length());
										template = template.substring(template.indexOf("TEMPLATE") + ("TEMPLATE").length() + 2);
										template = template.substring(0, template.indexOf("\""));
										String templateLocation = str.substring(str.indexOf("TEMPLATE_LOCATION") + ("TEMPLATE_LOCATION").length() + 2);
										templateLocation = templateLocation.substring(0, templateLocation.indexOf("\""));
										if (templateLocation.toLowerCase().equalsIgnoreCase(reference.toLowerCase())){
											if (template.toLowerCase().equalsIgnoreCase(oldInboundTemplateName.toLowerCase())){
												updateThisFile = true;
												String pre = str.substring(0, str.indexOf("TEMPLATE_LOCATION") + ("TEMPLATE_LOCATION").length() + 2);
												String post = str.substring(str.indexOf("TEMPLATE_LOCATION") + ("TEMPLATE_LOCATION").length() + 2);
												post = post.substring(post.indexOf("\""));
												String pre1 = pre.substring(0, pre.indexOf("TEMPLATE=\"") + ("TEMPLATE=\"").length());
												String pre2 = pre.substring(pre.indexOf("TEMPLATE=\"") + ("TEMPLATE=\"").length());
												pre2 = pre2.substring(pre2.indexOf("\""));
												pre = pre1 + newInboundTemplateName + pre2;
												buf.append(pre + newReference + post + "\r\n");
											} else {
												buf.append(str + "\r\n");
											}
										} else {
											buf.append(str + "\r\n");
										}
									} else {
										buf.append(str + "\r\n");
									}
								}
								in.close();
								in = null;
								
								// update/write new file.
								if (updateThisFile) {
									try {
										System.out.println("<TemplateUtils> updating Workflow: " + file.getAbsolutePath());
										errorMessages.append(LocalizedText.getLocalizedString("LBL_UPDATED") + " " + file.getAbsolutePath() + "\r\n");
										// The recorded path uses the inbound template's new group,
										// not the directory of the rewritten workflow.
										affectedTemplates.add(accountName + "/" + newInboundWorkflowGroup + "/" + file.getName());
										BufferedWriter out = UnicodeSupport.createBufferWriter(file, "UTF-8");
										out.write(buf.toString());
										out.flush();
										out.close();
										out = null;
										
										// reload because of workflow name change.
										BridgeGateController.getInstance().refreshWfGroupMap();
										BridgeGateController.getInstance().loadWfGroupMap();
										
										// if this WF is in save cache, we update the cache.
										String workflowName = file.getName().substring(0, file.getName().length() - 4);
										// need to check oldWfGroup first.
										if (Session.isWorkflowInSaveCache(workflowName, oldInboundWorkflowGroup, accountName) ||
					  						Session.isWorkflowInSaveCache(workflowName, newInboundWorkflowGroup, accountName)) {
											Workflow workflow = Session.getWorkflowFromCache(workflowName, oldInboundWorkflowGroup, accountName);
											if (workflow == null){
												workflow = Session.getWorkflowFromCache(workflowName, newInboundWorkflowGroup, accountName);
											}
											if (workflow != null){
												
												// handle Translate dependencies.
												ArrayList translates = getAllWfItemsByType(workflow.getItemList(), Translate.class);
												
												for (int k = 0; k < translates.size(); k++){
													Translate translate = (Translate)translates.get(k);
													ArrayList condTemps = translate.getCondTemplateList();
													if (condTemps != null){
														for (int m = 0; m < condTemps.size(); m++){
															ConditionalTemplate condTemp = (ConditionalTemplate)condTemps.get(m);
															String thisTemplateName = condTemp.getTemplateName();
															String thisTemplateLocation = condTemp.getTemplateLocation();
															if (thisTemplateName != null &&
																thisTemplateName.toLowerCase().equalsIgnoreCase(oldInboundTemplateName.toLowerCase()) &&
																thisTemplateLocation != null &&
																thisTemplateLocation.toLowerCase().equalsIgnoreCase(reference.toLowerCase()) ){
																// As in the outbound case, the cached conditional
																// template receives both the new location and the
																// new name.
																condTemp.setTemplateLocation(newReference);
																condTemp.setTemplateName(newInboundTemplateName);
															}
														}
													}
												}
											}
										}
									} catch (IOException e) {
										DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("WRN_UNABLE_TO_UPDATE_DEPENDENT_FILE"));
										dt.setNextPlaceHolder(LocalizedText.getLocalizedString("WRN_WORKFLOW"));
										dt.setNextPlaceHolder(file.getAbsolutePath());
										errorMessages.append(dt.getText() + "\r\n");
										e.printStackTrace();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * This method will return all the WorkflowItems and subitems of one type
	 * given a list of workflow items.  This method will recurse into loops and
	 * ifs.
	 * @param wfItems The ArrayList of WorkflowItems.
	 * @param clazz The type (class) of WorkflowItem that we want to search for.
	 * @return ArrayList, which contains all WorkflowItems and subitems of the
	 * specified type.
	 */
	private static ArrayList getAllWfItemsByType(ArrayList wfItems, Class clazz){
		// Collects matching items depth-first in list order, including items nested in if branches
		// and loops.
		ArrayList retVal = new ArrayList();
		
		// loop through workflow items passed in.
		for (int i = 0; i < wfItems.size(); i++){
			WorkflowItem wfItem = (WorkflowItem)wfItems.get(i);
			
			// The match is on the exact class, so subclasses of clazz are not returned.
			if (wfItem.getClass() == clazz){
				retVal.add(wfItem);
			}
			
			// in the case of an if, we recurse using both lists.
			if (wfItem instanceof ItemList){
				ItemList itemList = (ItemList)wfItem;
				retVal.addAll(getAllWfItemsByType(itemList.getItemList(), clazz));
				retVal.addAll(getAllWfItemsByType(itemList.getElseItemList(), clazz));
			}
			
			// in the case of a loop, we recurse using the objects loop item list.
			if (wfItem instanceof LoopItem){
				LoopItem itemList = (LoopItem)wfItem;
				retVal.addAll(getAllWfItemsByType(itemList.getItemList(), clazz));
			}
		}
		return retVal;
	}

}
