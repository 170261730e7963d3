/*
 * Runs the inbound-template editing screen. It fills the workflow-group navigator from the account
 * folders on disk, loads the chosen template into header, body and trailer trees, and keeps those
 * trees in step with the in-memory InboundTemplateMaintenance. The controller works through static
 * methods, and most of them reach the screen through the session's CURRENT_SASH attribute cast to
 * InboundSash and the template through SELECTED_INBOUND_TEMPLATE_MAINTENANCE, so both must be set
 * before they run. Create, paste, drop and delete actions change both the tree items and the model
 * objects the items carry as data; reconstructInboundTemplateMaintenance later rebuilds the record
 * hierarchy from tree order. Selecting a record-tree item makes showTreeItem build a detail screen
 * in the center sash, and the rule, mapping and query actions further down act on that screen
 * through selectedItemScreen.
 */
package com.norsalor.bridgegate.gui.screen.inbound;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.db.TrackingReport;
import com.norsalor.bridgegate.gui.comp.TemplateLocalRevisionHistoryDialog;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.SashManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.controller.TemplateController;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.importUtils.dr.builder.ITemplateBuilder;
import com.norsalor.bridgegate.importUtils.dr.builder.TemplateGenerator;
import com.norsalor.bridgegate.importUtils.dr.builder.out.EDI997OutTemplateBuilder;
import com.norsalor.bridgegate.importUtils.dr.hl7.HL7TemplateBuilder;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.prefs.Preferences;
import com.norsalor.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TreeItem;
import com.norsalor.bridgegate.CommentItem;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.Record;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.datatypes.DataType;
import com.norsalor.bridgegate.gui.control.MenubarManager;
import com.norsalor.bridgegate.gui.utils.XMLElementTreeItemComparator;
import java.util.Map;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import com.norsalor.bridgegate.gui.comp.TreeItemHolder;
import com.norsalor.bridgegate.Condition;
import com.norsalor.util.log.Log;
import org.eclipse.swt.widgets.TabFolder;
import com.norsalor.bridgegate.util.TextUtil;
import org.eclipse.swt.graphics.Image;
import com.norsalor.bridgegate.EditRule;
import com.norsalor.bridgegate.QueryLink;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.CustomMessageBox3;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.MenuItem;
import com.norsalor.bridgegate.gui.comp.NotesDialog;
import com.norsalor.bridgegate.gui.control.ClientController;
import java.util.Iterator;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.util.GeneralUtil;
import javax.annotation.Nullable;

public class InboundController extends TemplateController {

	static final int NONE = 0;
	static final int DTD = 1;
	static final int SCHEMA = 2;
	
	/**
	 * Detail screen that showTreeItem built for the current record-tree selection. The edit-rule,
	 * mapping, clause and query-link actions below cast it to the screen class they need, so each
	 * of them only works while the matching kind of item is shown; with another screen the cast
	 * throws ClassCastException.
	 */
	public static InboundScreenBase selectedItemScreen;
	/**
	 * Record-tree item whose detail screen was built last. showTreeItem compares the current
	 * selection against it by identity and skips the rebuild when they match and forceRefresh is
	 * false, so it must be reset or forced whenever the item's content changes.
	 */
	public static TreeItem selectedRecordTreeItem;

	public static void initInboundSashData() {
        // The navigator is rebuilt from disk first because restorePreferences looks the saved
        // workflow group and template up among the navigator's items; without the rebuild nothing
        // could be reselected.
        populateWorkflowGroupNavigator();
		restorePreferences();
	}
	
	/**
	 * Reselects the template saved by applyChanges and then the header, body and trailer items
	 * saved as lineages. The order matters: the navigator selection is set,
	 * setWorkflowGroupNavigatorSelection then loads the template and fills the record trees, and
	 * only after that can the lineages be looked up in those trees.
	 */
	public static void restorePreferences() {
		Preferences prefs = Preferences.of("/bridgegate/client/4.0/InboundSash");
		String inboundTemplate = prefs.get("INBOUND_TEMPLATE", null);
		String workflowGroup = prefs.get("WORKFLOW_GROUP", null);
	
		//Automatically select the workflow group containing the template name, as well as the template name.
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		InboundSash inboundSash = (InboundSash) currentSash;

		// When no template name was saved, or it is not found in the navigator, the selection is
		// left as it was, and the call below acts on whatever is selected then, a group, another
		// template or nothing.
		if(inboundTemplate != null) {
			TreeItem[] items = inboundSash.workflowNavigatorTree.getItems();
			TreeItem item = Utils.getTreeItemFromText(items, workflowGroup, inboundTemplate);
			if(item != null)
				inboundSash.workflowNavigatorTree.setSelection(new TreeItem[]{item});
		}
		
		// Loads whatever the navigator now has selected: a template fills the three record trees,
		// a document shows it in a browser, and a group or empty selection clears the current
		// tree.
		setWorkflowGroupNavigatorSelection();
		
		// Documents have no record trees, and without a saved template there is nothing to
		// reselect, so the lineage restore stops here in both cases.
		if((inboundTemplate == null) || FileUtil.isHTML(inboundTemplate))
			return;

		// A lineage is the path string written by Utils.constructPathForTreeItem. The whole string
		// is first tried as one text match among the top items; when that fails, each token from
		// Utils.getLineageList is looked up one level deeper than the previous one, and a token
		// that misses ends the walk with item set to null.
		String headerLineage = prefs.get("HEADER_ITEM_LINEAGE", null);
		if((headerLineage != null) && !inboundSash.headerTree.isDisposed()) {
			TreeItem[] items = inboundSash.headerTree.getItems();
			if(items.length != 0) {
			
			List<String> lineageList = Utils.getLineageList(headerLineage);
			
			TreeItem item = Utils.getTreeItemFromText(items, headerLineage);
			if(item == null) {
				// Example walk with tokens A, B and C: A is searched among the top items, items
				// then becomes A's children where B is searched, then B's children for C. If B is
				// missing, item is null, the loop breaks and no header item is selected.
				for(String token: lineageList) {
					item = Utils.getTreeItemFromText(items, token);
					if(item == null) break;
					items = item.getItems();
				}
			}
			if(item != null)
				inboundSash.headerTree.setSelection(new TreeItem[]{item});
			}
		}
		String bodyLineage = prefs.get("BODY_ITEM_LINEAGE", null);
		
		if((bodyLineage != null) && !inboundSash.bodyTree.isDisposed()) {
			TreeItem[] items = inboundSash.bodyTree.getItems();
			if(items.length != 0) {
			
			List<String> lineageList = Utils.getLineageList(bodyLineage);
			
			TreeItem item = Utils.getTreeItemFromText(items, bodyLineage);
			if(item == null) {
				for(String token: lineageList) {
					item = Utils.getTreeItemFromText(items, token);
					if(item == null) break;
					items = item.getItems();
				}
			}
			// A found body item is selected and its detail screen is forced, since the selection
			// may equal the item remembered in selectedRecordTreeItem from before the trees were
			// rebuilt.
			if(item != null) {
				inboundSash.bodyTree.setSelection(new TreeItem[]{item});
				showTreeItem(true);
			} else {
				// When matching fails, items still holds the level where the walk stopped (the top
				// level if the first token missed), so the first item of that level is selected
				// and expanded instead. An empty level throws and the exception is ignored,
				// leaving the body selection unchanged.
				try {
				inboundSash.bodyTree.setSelection(items[0]);
				items[0].setExpanded(true);
				showTreeItem(true);
				} catch (Exception x) {}
			}
			}
		}
		String trailerLineage = prefs.get("TRAILER_ITEM_LINEAGE", null);
		if((trailerLineage != null) && !inboundSash.trailerTree.isDisposed()) {
			TreeItem[] items = inboundSash.trailerTree.getItems();
			// An empty trailer tree returns from the whole method; since the trailer is restored
			// last, nothing else is skipped by this.
			if(items.length == 0) return;

			List<String> lineageList = Utils.getLineageList(trailerLineage);
				
			TreeItem item = Utils.getTreeItemFromText(items, trailerLineage);
			if(item == null) {
				for(String token: lineageList) {
					item = Utils.getTreeItemFromText(items, token);
					if(item == null) break;
					items = item.getItems();
				}
			}
			if(item != null)
				inboundSash.trailerTree.setSelection(new TreeItem[]{item});
		}
	}
	
	//Load the left-most navigator tree with the account's workflow groups and their inbound templates.
	public static void populateWorkflowGroupNavigator() {
		// Rebuilds the navigator as two levels: one item per workflow-group folder below account
		// root/account name, each holding the templates and HTML documents of its
		// inbound_templates folder. Both levels are sorted without regard to case.
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		InboundSash inboundSash = (InboundSash) currentSash;

        // Clearing first means repeated calls never duplicate group items.
        inboundSash.workflowNavigatorTree.removeAll();
 
        String accountRoot = BridgeGateController.getInstance().getAccountRootDir();
        String accountName = (String)Session.getAttribute("ACCOUNT_NAME");
        File acctRootDir = new File(accountRoot + "/" +  accountName);

        // listFiles returns null when the account folder is missing or is not a folder, and the
        // navigator then stays empty.
        File[] workflowGroupDirs = acctRootDir.listFiles();
        if(workflowGroupDirs != null) {
        	
        	//Sort the workflow groups.
			ArrayList orderedWfGroupList = new ArrayList();
				
			// The map turns each sorted name back into its File; names from one folder listing are
			// distinct, so no entry replaces another.
			HashMap hm = new HashMap();
			for (int i = 0; i < workflowGroupDirs.length; i++){
				 File workflowGroupDir = workflowGroupDirs[i];
				 hm.put(workflowGroupDir.getName(), workflowGroupDir);
				 orderedWfGroupList.add(workflowGroupDir.getName());
			}
			
			// Case-insensitive order, e.g. the names Beta, alpha and Gamma come out as alpha,
			// Beta, Gamma.
			Collections.sort(orderedWfGroupList, String.CASE_INSENSITIVE_ORDER);
			for (int i = 0; i < orderedWfGroupList.size(); i++) {
				 String key = (String)orderedWfGroupList.get(i);
				 File workflowGroupDir = (File)hm.get(key);

			     // Plain files in the account folder, such as a group's .xml file that
			     // deleteWorkflowGroup also removes, are skipped; only folders become group items.
			     if (workflowGroupDir.isDirectory()) {
			           TreeItem workflowGroupItem = new TreeItem(inboundSash.workflowNavigatorTree, SWT.NONE);
			           
			           // The shown text is lower-cased, and other methods read this text back to
			           // build file paths and session keys for the group.
			           workflowGroupItem.setText((workflowGroupDir.getName()).toLowerCase());	 
			           workflowGroupItem.setImage(ImageManager.imgWorkflowGroup16);
			           // This data string marks a group item; deleteInboundTemplate,
			           // localRevisionInboundTemplate and setWorkflowGroupNavigatorSelection
			           // compare item data with it to tell groups from templates.
			           workflowGroupItem.setData("inbound_templates");
			           File inboundDir = new File(workflowGroupDir.getAbsolutePath() + "/inbound_templates");
					   File[] files = inboundDir.listFiles();
					   if(files != null) {

						//Populate everything alphabetically.
						ArrayList orderedFileList = new ArrayList();
						
						 for(int j = 0; j < files.length; j++) {
							File file = files[j];
							// Templates are listed without their four-character .xml suffix and
							// lower-cased, e.g. Orders.xml becomes orders; HTML documents keep
							// their whole name so selectDocument can open the file by it.
							if(file.getAbsolutePath().toLowerCase().endsWith(".xml")) {
								String templateName = file.getName().substring(0, file.getName().length() - 4).toLowerCase();	 
								orderedFileList.add(templateName);
							} else if(FileUtil.isHTML(file.getAbsolutePath())) {
								String templateName = file.getName().toLowerCase();
								orderedFileList.add(templateName);
							}
						 }
						 Collections.sort(orderedFileList, String.CASE_INSENSITIVE_ORDER);

						 for(int j = 0; j < orderedFileList.size(); j++) {
								String templateName = (String)orderedFileList.get(j);
							 	TreeItem item = new TreeItem(workflowGroupItem, SWT.NONE);
								//Detect if it is a document first.
							 if(FileUtil.isHTML(templateName)) {
								item.setText(templateName); 
								item.setImage(ImageManager.imgPage16);
								// DOCUMENT and TEMPLATE are read back by
								// setWorkflowGroupNavigatorSelection and applyChanges to decide
								// how the item is opened and what is saved in preferences.
								item.setData("DOCUMENT");
							} else {
						        item.setText(templateName); 
						        item.setImage(ImageManager.imgInboundTemplate16);
						        item.setData("TEMPLATE");
							}
						  }

					   }
			     }
			}
        }
	}
	
	/**
	 * Creates an outbound 997 acknowledgment template for the selected inbound EDI template. It
	 * needs a template item selected and the loaded InboundTemplateMaintenance in the session,
	 * since the EDI release is read from it; success and failure are both reported in a message
	 * box.
	 */
	public static void generate997() {
		
		try {
			ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
			InboundSash inboundSash = (InboundSash) currentSash;
	
			// An empty navigator selection returns quietly, without a message.
			TreeItem[] items = inboundSash.workflowNavigatorTree.getSelection();
			if(items.length <= 0)
				return;
			TreeItem item = items[0];
	    	TreeItem parentItem = item.getParentItem();
	    	// Group items have no parent item, so selecting a group does nothing here.
	    	if(parentItem != null) {
	    		String fileName = item.getText() + ".xml";
	    		String accountName = (String)Session.getAttribute("ACCOUNT_NAME");
	            String wfGroupName = parentItem.getText();
	            // The location is account/group/inbound_templates with no account root in front,
	            // as passed to generateTemplate.
	            String fileLocation = accountName +  File.separator + wfGroupName  + File.separator + "inbound_templates";
	                
				InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance)Session.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");
				// The file-type version is used when it is non-empty; otherwise the
				// EDI_RELEASE_UID header entry is used, and concatenating an empty string turns a
				// missing entry into the text null.
				String version = itMaint.getFileTypeVersion() != null && itMaint.getFileTypeVersion().length() > 0 ? itMaint.getFileTypeVersion() : itMaint.getTemplateHeader().get("EDI_RELEASE_UID") + "";            			            			
		    	// Only the versions 5010H2 and 5010 select the 5010 builder; every other value,
		    	// including the text null, gives 4010.
		    	ITemplateBuilder builder997 = new EDI997OutTemplateBuilder( (version.equals("5010H2") || (version.equals("5010")) ) ? "5010" : "4010", "997");  
		    	// Reports are refreshed before the lookup, and since the loop does not stop at a
		    	// match, the last report named editracking, ignoring case, becomes the builder's
		    	// default.
		    	Session.refreshTrackingReports();
		        List<TrackingReport> reportList = (List<TrackingReport>) Session.getAttribute("TRACKING_REPORT");
				for(TrackingReport tr: reportList) {
					if("editracking".equalsIgnoreCase(tr.getName())) {
						((EDI997OutTemplateBuilder)builder997).setDefaultTrackingReport(tr);
					}
				}

		    	TemplateGenerator ediBldr = new TemplateGenerator((EDI997OutTemplateBuilder) builder997);
					
	    		ediBldr.generateTemplate(fileLocation, fileName);
	    		
	    		// The name shown in the messages is 997_, the localized word for, an underscore
	    		// and the template name; with FOR reading for and template orders this gives
	    		// 997_for_orders.
	    		String newName = "997_" + LocalizedText.getLocalizedString("FOR") + "_" + item.getText();
					
		      	if(ediBldr.isTemplateCreated()) {
		            MessageBox box = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
					DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("LBL_997_GENERATION_SUCCESSFUL"));
					dt.setNextPlaceHolder(newName);
					
		            // The whole success message, including the placeholder name, is lower-cased
		            // before display.
		            box.setMessage(dt.getText().toLowerCase());
		       		box.setText(LocalizedText.getLocalizedString("BOX_SUCCESS"));
		            box.open();

		       	} else {
		       		MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
	            	
		       		box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_CREATING_NEW_OUT_TEM") + "\n" + newName + "\n\n" + 
		       			LocalizedText.getLocalizedString("BOX_ERR_CANNOT_PARSE_INBOUND_EDI_FORMAT"));
		       		box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
		       		box.open();
		       		return;
	            }						
	    	}
		} catch (Exception e) {
    		// Any exception, for instance with no template loaded in the session, is only printed
    		// to the console and no message box appears.
    		e.printStackTrace();

		}
		
	}
	
	/**
	 * Creates an outbound HL7 ACK template for the selected inbound template, read from the
	 * group's inbound_templates folder and written to its outbound_templates folder. Like
	 * generate997 it needs a template item selected and the loaded template in the session.
	 */
	public static void generateHL7Ack() {
		
		try {
			ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
			InboundSash inboundSash = (InboundSash) currentSash;
	
			TreeItem[] items = inboundSash.workflowNavigatorTree.getSelection();
			if(items.length <= 0)
				return;
			TreeItem item = items[0];
			
	    	TreeItem parentItem = item.getParentItem();
	    	// Group items have no parent item, so selecting a group does nothing.
	    	if(parentItem != null) {
	    		
	    		String fileName = item.getText() + ".xml";
	    		String accountName = (String)Session.getAttribute("ACCOUNT_NAME");
	        	String wfGroupName = parentItem.getText();
	            String fileLocation = accountName +  File.separator + wfGroupName  + File.separator + "inbound_templates";

				InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance)Session.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");
						
		        // fileName already ends in .xml, so the acknowledgment file is e.g.
		        // ack_for_orders.xml when FOR reads for and the template is orders.
		        String ackFileName = "ack" + "_" + LocalizedText.getLocalizedString("FOR") + "_" + fileName;
				String ackFileLocation = accountName +  File.separator + wfGroupName  + File.separator + "outbound_templates";
				
				// Falls back to the FILETYPE_VERSION header entry when the file-type version is
				// empty; a missing entry becomes the text null.
				String version = itMaint.getFileTypeVersion() != null && itMaint.getFileTypeVersion().length() > 0 ? itMaint.getFileTypeVersion() : itMaint.getTemplateHeader().get("FILETYPE_VERSION") + "";

				// Only the version text 25 keeps 25; every other value, including null text,
				// selects 28.
				HL7TemplateBuilder hl7ackBldr = new HL7TemplateBuilder( version.equals("25") ? "25" : "28", "ACK");
				hl7ackBldr.createACKForInbound(ackFileLocation, ackFileName, fileLocation, fileName);
				
	    		String newName = "ack" + "_" + LocalizedText.getLocalizedString("FOR") + "_" + item.getText();
				
		       	// isAckCreated reports the outcome of createACKForInbound, which does not throw
		       	// for a failed build as far as this code relies on, so both outcomes get a
		       	// message.
		       	if(hl7ackBldr.isAckCreated()) {
		            MessageBox box = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
	            	DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("LBL_HL7__ACK_GENERATION_SUCCESSFUL"));
	            	dt.setNextPlaceHolder(newName);

	            	box.setMessage(dt.getText());
		        	box.setText(LocalizedText.getLocalizedString("BOX_SUCCESS"));
		            box.open();

		        } else {
		        	MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
	            	
		        	box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_CREATING_NEW_OUT_TEM") + "\n" + newName + "\n\n" +
		        		LocalizedText.getLocalizedString("BOX_ERR_CANNOT_PARSE_INBOUND_HL7_FORMAT"));	
		        	box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
		            box.open();
		            return;
	            }						
	    	}
		} catch (Exception e) {
    		// Exceptions are only printed; the user sees no message in that case.
    		e.printStackTrace();

		}
	}
	/**
	 * Menu entry point that always asks for confirmation first.
	 */
	public static void reloadInboundTemplate() {
		reloadInboundTemplate(true);
	}
	
	/**
	 * Discards unsaved changes of the selected template and loads it again. With promptUser false
	 * the confirmation is skipped and result stays SWT.YES, so the reload runs at once.
	 */
	public static void reloadInboundTemplate(boolean promptUser) {
		try {
	        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
	        InboundSash inboundSash = (InboundSash) currentSash;
	        TreeItem[] items = inboundSash.workflowNavigatorTree.getSelection();
	        if (items.length > 0) {
	             TreeItem item = items[0];	
	             // Starts as SWT.YES so that the non-prompting call proceeds without a dialog.
	             int result = SWT.YES;
	             if(promptUser) {
		        	 MessageBox box = new MessageBox(shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
		        	 box.setMessage(LocalizedText.getLocalizedString("BOX_ARE_YOU_SURE_YOU_WANT_TO_RELOAD_") + 
		        		 "[" + item.getText() + "]?" + "\n" + LocalizedText.getLocalizedString("BOX_ALL_CHANGES_WILL_BE_LOST_SINCE_LAST_SAVE")); 
		             box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
		             
		        	 result = box.open();
	             }
		      if(result == SWT.YES) {
		     		InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance)Session.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");
		     		// The template is dropped from the save cache before reselection; the
		     		// confirmation text warns that changes since the last save are lost at this
		     		// step.
		     		Session.removeFromSaveCache(itMaint, true);
		     		// Reselecting loads the template again and rebuilds the record trees from it.
		     		setWorkflowGroupNavigatorSelection();
		     		
		     		System.out.println("Setting Inbound Name " + item.getText());

					Preferences prefs = Preferences.of("/bridgegate/client/4.0/InboundSash");
					// The name is stored so restorePreferences reselects this template on the next
					// start.
					prefs.put("INBOUND_TEMPLATE", item.getText());
					
		     		SashManager.readloadWebUIs();
		      }
	        }
	    } catch (Exception e) {
	    	e.printStackTrace();

	     }
	}
	
	/**
	 * Deletes the selected inbound template by moving its .xml file into the group's recycle_bin
	 * folder, deleting it outright when the move fails, then removes it from the save cache and
	 * the navigator and falls back to the group view.
	 */
	public static void deleteInboundTemplate() {

		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		InboundSash inboundSash = (InboundSash) currentSash;

		TreeItem[] items = inboundSash.workflowNavigatorTree.getSelection();
		if(items.length == 0) {
        	MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
        	box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_IN_TEM_TO_DEL"));
        	box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();
            return;
		}
		
		if (items.length > 0) {
	          
			
			 TreeItem item = items[0];
			 
			 
			 // A group item carries the inbound_templates marker and cannot be deleted here; a
			 // template must be chosen inside a group.
			 if("inbound_templates".equals(item.getData())) {
	        	MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
	        	box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_WF_GROUP__SEL_IN_TEM_TO_DEL"));
	        	box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
	            box.open();
	            return;
			 }
			 
			 // The localized text holds a placeholder that receives the template name.
			 DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("BOX_ARE_YOU_SURE_YOU_WANT_TO_DEL_"));
			 dt.setNextPlaceHolder(item.getText());
			 			 
        	 MessageBox box = new MessageBox(shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
        	 box.setMessage(dt.getText()); 
			 
             box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
             
        	 int result = box.open();
             
    	      if(result == SWT.YES) {
    		      	
    	    	String accountName = (String)Session.getAttribute("ACCOUNT_NAME");
    	          	TreeItem parentItem = item.getParentItem();
    	            String workflowGroupName = parentItem.getText();

    	            // The recycle bin sits inside the workflow-group folder, beside
    	            // inbound_templates.
    	            File file = new File(
    	            		BridgeGateController.getInstance().getAccountRootDir() + "/" + accountName
    	            			+ "/" + workflowGroupName + "/recycle_bin");

    	            // mkdir creates only the last folder level; the group folder exists already
    	            // because the template lives in it.
    	            if(!file.exists())
    	            	file.mkdir();
    	            
    	            file = new File(BridgeGateController.getInstance().getAccountRootDir() + "/" + accountName
    	            		+ "/" + workflowGroupName + "/inbound_templates/" + item.getText() + ".xml");
    	            			
    	            // renameTo moves the file into the bin and can fail, for example when the
    	            // target name already exists on some platforms; the outright delete below is
    	            // the fallback.
    	            boolean b = file.renameTo(new File(BridgeGateController.getInstance().getAccountRootDir() + "/" + accountName
        	            + "/" + workflowGroupName + "/recycle_bin/" + item.getText() + ".xml"));

    	  	       	// Only when both the move and the delete fail does the user get an error, and
    	  	       	// the template then stays in the navigator and the cache.
    	  	       	if(!b) {
    	  	       		b = file.delete();
    		       		if(!b) {
    				       	box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
    			        	
    			        	box.setMessage(LocalizedText.getLocalizedString("BOX_UNABLE_TO_DEL_FILE"));
    			        	box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
    			        	box.open();
    			        	return;
    	  	       		}
    	  	       	}

    	  	       	//Remove this template from the save cache.
    	  	       	Session.removeFromSaveCache((InboundTemplateMaintenance)Session.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE"), true);
    	  	       	
    	  	       	// The item is disposed before its group is selected, so the navigator never
    	  	       	// keeps a selection on a disposed item.
    	  	       	item.dispose();
    	  	       	inboundSash.workflowNavigatorTree.setSelection(new TreeItem[]{parentItem});
    	  	       	
    	  	    	// selectDirectory clears the record tree, disables the template panels and
    	  	    	// drops the session template, as for any group selection.
    	  	    	selectDirectory();
    	  	    	SashManager.readloadWebUIs();
    	      }
    	   }
		}
	
	/**
	 * Opens the local revision history dialog for the selected template, then reloads the template
	 * into the trees the same way reloadInboundTemplate does without prompting, so whatever the
	 * dialog left on disk is what is shown afterwards.
	 */
	public static void localRevisionInboundTemplate() {
		
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		InboundSash inboundSash = (InboundSash) currentSash;

		TreeItem[] items = inboundSash.workflowNavigatorTree.getSelection();
		if(items.length == 0) {
        	MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
        	box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_IN_TEM_LOCAL_REV"));
        	box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();
            return;
		}
		
		if (items.length > 0) {
	          
			 TreeItem item = items[0];
			 
			 if("inbound_templates".equals(item.getData())) {
	        	MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
	        	box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_WF_GROUP__SEL_IN_TEM_LOCAL_HIST"));
	        	box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
	            box.open();
	            return;
			 }

			 String accountName = (String)Session.getAttribute("ACCOUNT_NAME");
			 TreeItem parentItem = item.getParentItem();
			 String workflowGroupName = parentItem.getText();

			 // The path is account/group/inbound_templates/name with no .xml suffix, as handed to
			 // the dialog.
			 String template = accountName + "/" + workflowGroupName + "/inbound_templates/" + item.getText();

			 TemplateLocalRevisionHistoryDialog dlg = new TemplateLocalRevisionHistoryDialog();
			 dlg.displayRevisionsDialog(template);

			// The reload runs after the dialog returns, whatever the user did in it.
			InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance)Session.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");
			Session.removeFromSaveCache(itMaint, true);
			setWorkflowGroupNavigatorSelection();
			Preferences prefs = Preferences.of("/bridgegate/client/4.0/InboundSash");
			prefs.put("INBOUND_TEMPLATE", item.getText());
		}
	}

	/**
	 * Clears and re-populates the navigator trees with the currently active template
	 */
	public static void populateRecordTrees() {
		// Get the current composite object and Record data
	    // dependent on template type.
	    ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
	    InboundSash inboundSash = (InboundSash)currentSash;
	    InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance)
	    			Session.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");
		// The temp body is a root record whose record list holds header, body and trailer records
		// together; the three build calls below split it by the HEADER_RECORD_TYPE and
		// TRAILER_RECORD_TYPE entries.
		Record records = itMaint.getTempBody();

		// XML, DATABASE, JSON and SALESFORCE templates have no header or trailer records.
		String dataType = DataProvider.getDataType();
		if (dataType.equals("XML") || dataType.equals("DATABASE") || dataType.equals("JSON") ||
				dataType.equals("SALESFORCE")) {
	    	// Replace the Header and Trailer trees with an explanatory label.
			Composite hdrComp = new Composite(inboundSash.tabFolder, SWT.NORMAL);
			FormLayout gl_composite_0 = new FormLayout();
			hdrComp.setLayout(gl_composite_0);
			Label lblHeaderTreeLabel = new Label(hdrComp, SWT.CENTER);
			DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("LBL_NO_HEADER_TRAILER_ALLOWED"));
			dt.setNextPlaceHolder(DataType.getLocalizedTypeFromDataType(dataType));
			lblHeaderTreeLabel.setText(dt.getText());
			FormData data = new FormData();
			// Each attachment keeps the label 10 pixels inside an edge: 0 percent plus 10 for top
			// and left, 100 percent minus 10 for right and bottom.
			data.top = new FormAttachment(0, 10);
			data.left = new FormAttachment(0, 10);
			data.right = new FormAttachment(100, -10);
			data.bottom = new FormAttachment(100, -10);
			lblHeaderTreeLabel.setLayoutData(data);
	
			
			// The same composite is set on both tabs, and the header and trailer trees are still
			// filled below even while they are not shown.
			inboundSash.headerTab.setControl(hdrComp);
			inboundSash.trailerTab.setControl(hdrComp);
		} else {
			// For other types the real trees are put back, since an earlier template may have
			// replaced them with the label.
			inboundSash.headerTab.setControl(inboundSash.headerTree);
			inboundSash.trailerTab.setControl(inboundSash.trailerTree);
		}
	    // Lays out the tab folder so the swapped controls are sized before the trees are filled.
	    inboundSash.tabFolder.layout(true);
	    
	    buildHeaderTree(records,itMaint,inboundSash.headerTree);	// Header Record
		buildBodyTree(records,itMaint,inboundSash.bodyTree); 			// Body Record
		buildTrailerTree(records,itMaint,inboundSash.trailerTree);	// Trailer Record
		
		// Selecting the header tab and laying out, then the body tab and laying out again, gives
		// each a layout pass and leaves the body tab selected for the user.
		inboundSash.tabFolder.setSelection(0);  // Select Header
		inboundSash.tabFolder.layout(true);
		
		inboundSash.tabFolder.setSelection(1);  // Select Body by default
		inboundSash.tabFolder.layout(true);
		
		// Disable certain navigator options for XML types (except for body records)
		if ("XML".equals(DataProvider.getDataType()) || "DATABASE".equals(DataProvider.getDataType()) || "JSON".equals(DataProvider.getDataType())) {
			// The body tab was selected just above, so its index 1 enables the buttons here;
			// header and trailer indexes 0 and 2 would disable them for these types.
			if (inboundSash.tabFolder.getSelectionIndex() != 0 && inboundSash.tabFolder.getSelectionIndex() != 2) {
				// Enable all buttons for body only.
				enableRecordNavigatorTitleBarOptions(true);
			} else {
				enableRecordNavigatorTitleBarOptions(false);
			}
		} else { 
			enableRecordNavigatorTitleBarOptions(true);
		}
	}

	/**
	 * Activates or deactivates title bar buttons that are used to expand and collapse the navigator
	 * and to search for items in it.
	 * @param b
	 */
	public static void enableRecordNavigatorTitleBarOptions(boolean b) {
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
	    InboundSash inboundSash = (InboundSash)currentSash;
		inboundSash.btnCollapseAll.setEnabled(b);
		inboundSash.btnExpandAll.setEnabled(b);
		inboundSash.btnRecordMenu.setEnabled(b);
		inboundSash.btnSearch.setEnabled(b);
	}
	


	/**
	 * Build the "Header" tree in the navigator panel dependent on the template currently selected.
	 * The Header field contains only records that have been declared as the HEADER_RECORD in the template editor.
	 * 
	 * @param records				List of all records in the template
	 * @param itMaint				Inbound template maintenance type
	 * @param headerTree			Tree object as used in the header tree of the navigator panel
	 */
	private static void buildHeaderTree(Record records, InboundTemplateMaintenance itMaint, Tree headerTree) {
		// Header records become root items with no parent branch, and whatToProcess 1 keeps only
		// the record named by HEADER_RECORD_TYPE at the top level.
		headerTree.removeAll();
		processRecordsNested(records,itMaint,headerTree,null,1,true);
		
		// EDI allows one level of field groups, so groups whose lineage count from Utils exceeds 1
		// are removed from the built tree.
		if (isEDI()) {
			TreeItem[] items = headerTree.getItems();
			deleteSecondLevelFieldGroup(items);
			
		}
		
		// Set menu on tree
		headerTree.setMenu(MenubarManager.getInboundItemPopupMenu(headerTree));
	}
	

	/**
	 * Build the "Body" tree in the navigator panel dependent on the template currently selected.
	 * The body field contains all records that are being declared within the template except the
	 * one marked as Trailer and the one marked as Header.
	 * 
	 * @param records				List of all records in the template
	 * @param itMaint				Inbound template maintenance type
	 * @param bodyTree				Tree object as used in the body tree of the navigator panel
	 */
	private static void buildBodyTree(Record records, InboundTemplateMaintenance itMaint, Tree bodyTree) {
		bodyTree.removeAll();
		// Every body tree has exactly one root item shown as Body, and all body records hang from
		// it.
		TreeItem thisBranch = new TreeItem(bodyTree, SWT.NORMAL);
		thisBranch.setText(LocalizedText.getLocalizedString("BOX_BODY"));
		thisBranch.setImage(ImageManager.imgRoot16);
		// An empty string is still a String, and many methods here detect the Body root by testing
		// getData() instanceof String; null data would fail those tests.
		thisBranch.setData("");  // must have something

		// Streaming templates are shown element by element. A root record without parent
		// is replaced by its first child record, which gets the root as its parent.
		if (isStreaming()) {
			// Only applies when the root has no parent and at least one child record; otherwise
			// the root itself is passed, and processElementsNested skips drawing it because its
			// parent record is null.
			if (records != null && records.getParentRecord() == null &&	
					records.getRecordList() != null && !records.getRecordList().isEmpty()) {
				Record childRecord = records.getRecordList().get(0);
				// Giving the child a parent makes processElementsNested draw it as a branch under
				// Body, and the change stays on the model object. Only this first child record of
				// the root is walked in this case.
				childRecord.setParentRecord(records);
				processElementsNested(childRecord,itMaint,bodyTree,thisBranch, 2,true);
			} else {
				processElementsNested(records,itMaint,bodyTree,thisBranch, 2,true);
			}
		} else {
			// Record-based types go through processRecordsNested with whatToProcess 2, which skips
			// the header and trailer records at the top level.
			processRecordsNested(records,itMaint,bodyTree,thisBranch, 2,true);
		}
		
		// Same EDI cleanup as for the header tree, removing field groups nested deeper than one
		// level.
		if (isEDI()) {
			TreeItem[] items = bodyTree.getItems();
			deleteSecondLevelFieldGroup(items);
			
		}

		
		// Set menu on tree
		bodyTree.setMenu(MenubarManager.getInboundItemPopupMenu(bodyTree));
	}

	
	/**
	 * Build the "Trailer" tree in the navigator panel dependent on the template currently selected.
	 * The Trailer field contains only the record that has been declared as the TRAILER_RECORD in the template editor.
	 * 
	 * @param records				List of all records in the template
	 * @param itMaint				Inbound template maintenance type
	 * @param trailerTree			Tree object as used in the trailer tree of the navigator panel
	 */
	private static void buildTrailerTree(Record records, InboundTemplateMaintenance itMaint, Tree trailerTree) {
		trailerTree.removeAll();
		// whatToProcess 3 keeps only the TRAILER_RECORD_TYPE record at the top level; without a
		// trailer type the tree stays empty.
		processRecordsNested(records,itMaint,trailerTree,null,3,true);

		if (isEDI()) {
			TreeItem[] items = trailerTree.getItems();
			deleteSecondLevelFieldGroup(items);
			
		}

		
		
		// Set menu on tree
		trailerTree.setMenu(MenubarManager.getInboundItemPopupMenu(trailerTree));
	}

	
	/**
	 * This loads all elements contained in the template's body record. This is used by
	 * stream strategies that rely on elements instead of records only.
	 * 
	 * @param parentRecord
	 * @param itMaint
	 * @param tree
	 * @param parentBranch
	 * @param whatToProcess
	 * @param initialEntry
	 */
	private static void processElementsNested(Record parentRecord, InboundTemplateMaintenance itMaint, 
			Tree tree, TreeItem parentBranch, int whatToProcess, boolean initialEntry) {

		// Enforce XML settings
		boolean isXML = isXML();
		// The current XML flag is stamped on each record walked, so labels and icons follow the
		// template's data type even if the model was built for another.
		parentRecord.isXML = isXML;
		TreeItem thisBranch = null;
		// A record without a parent is the invisible root; thisBranch stays null for it, and its
		// child records are attached to parentBranch in the Record case below.
		if (parentRecord.getParentRecord() != null) {
			// Avoid showing the most parent "fake record" and use one level below.

			if (parentBranch != null) {
				thisBranch = new TreeItem(parentBranch, SWT.NORMAL);
			} else {
				thisBranch = new TreeItem(tree, SWT.NORMAL);
			}
			thisBranch.setText(parentRecord.toString());
			thisBranch.setData(parentRecord);
			setIcon(parentRecord, thisBranch);
		}

		// Fields, comments and records of the record may be intermixed, so they are shown in their sort order.
		List unifiedList = getChildrenSorted(parentRecord);

		// Fields, comments and records are walked in one merged, sorted list, so mixed XML content
		// appears in its saved order rather than fields first.
		for (int i = 0; i < unifiedList.size(); i++) {
			Object o = unifiedList.get(i);
			if (o instanceof Field) {
				Field field = (Field)o;
				
				// XML fields are described by their element name.
				if (((Field)o).isXML()) {
					field.setDescr(field.getElementName());
				}

				// Enforce XML settings
				field.isXML = isXML;
				
				String description = field.getDescr();
				if ((description == null) || (description.length() == 0))
					description = field.getMapName();
				if ((description == null) || (description.length() == 0)) {
					description = LocalizedText.getLocalizedString("UNNAMED");
				}
				// The label comes from the field's toString, and the item keeps the field object
				// itself as data so later edits change the model directly.
				TreeItem leaf = new TreeItem(thisBranch, SWT.NORMAL);
				leaf.setText(field.toString());
				setIcon(field, leaf);
				leaf.setData(field);
			} else if (o instanceof CommentItem) {
				CommentItem comment = (CommentItem)o;
				TreeItem leaf = new TreeItem(thisBranch, SWT.NORMAL);
				leaf.setText(comment.toString());
				setIcon(comment, leaf);
				leaf.setData(comment);
			} else if (o instanceof Record) {
				Record r = (Record)o;
				// Below the invisible root, children nest under this record's branch; directly
				// under the root, they go to parentBranch, which is the Body item.
				if (parentRecord.getParentRecord() != null) {
					processElementsNested(r, itMaint, tree, thisBranch, whatToProcess,false);
				} else {
					// This prevents the extra "fake" parent record from being displayed.
					processElementsNested(r, itMaint, tree, parentBranch, whatToProcess,false);
				}
			}
		}
	}
	
	/**
	 * Builds and sorts a list of all children of a given parent record. This can return a list that has
	 * records and fields that are intermixed.
	 *
	 * @param parentRecord
	 */
	static List<TemplateItem> getChildrenSorted(Record parentRecord) {
		
		// Fields come first and records after them in the unsorted list; comments arrive through
		// the field list, as the CommentItem checks show.
		List<TemplateItem> unifiedList = new ArrayList<TemplateItem>();
		unifiedList.addAll(parentRecord.getFieldList());
		unifiedList.addAll(parentRecord.getRecordList());
		
		
		// Assign a sort order to all elements if one does not already exist. Items without an order
		// are numbered after the highest order found.
		int currentSortOrder = 0;
		// First pass finds the highest order already set, e.g. orders 0, 3, 0, 5 give 5.
		for (int i = 0; i < unifiedList.size(); i++) {
			Object o = unifiedList.get(i);
			if (o instanceof Field) {
				Field f = (Field)o;
				currentSortOrder = Math.max(currentSortOrder, f.getGuiXMLSortOrder());
			} else if (o instanceof CommentItem) {
				CommentItem c = (CommentItem)o;
				currentSortOrder = Math.max(currentSortOrder, c.getGuiXMLSortOrder());
			} else if (o instanceof Record) {
				Record r = (Record)o;
				currentSortOrder = Math.max(currentSortOrder, r.getGuiXMLSortOrder());
			}
		}
		
		// Second pass numbers the items still at 0 after that highest value, in list order: with
		// 0, 3, 0, 5 the first item becomes 6 and the third 7, so unsorted items move behind saved
		// ones. The new numbers are written into the model objects and persist.
		for (int i = 0; i < unifiedList.size(); i++) {
		
			Object o = unifiedList.get(i);
			if (o instanceof Field) {
				Field field = (Field)o;
				if (field.getGuiXMLSortOrder() == 0) {
					currentSortOrder = currentSortOrder + 1;
					field.setGuiXMLSortOrder(currentSortOrder);
				}
			} else if (o instanceof CommentItem) {
				CommentItem comment = (CommentItem)o;
				if (comment.getGuiXMLSortOrder() == 0) {
					currentSortOrder = currentSortOrder + 1;
					comment.setGuiXMLSortOrder(currentSortOrder);
				}
			} else if (o instanceof Record) {
				Record record = (Record)o;
				if (record.getGuiXMLSortOrder() == 0) {
					currentSortOrder = currentSortOrder + 1;
					record.setGuiXMLSortOrder(currentSortOrder);
				}
			}
		}	

		// Now that all records and fields have a sort order, all items in the list can be
		// sorted to make sure they appear in the view in proper order.
		Collections.sort(unifiedList, new XMLElementTreeItemComparator());
		// The caller receives the list sorted by XMLElementTreeItemComparator, while the sort
		// orders assigned above remain set on the model objects.
		return unifiedList;
	}

	/**
	 * Nested Record processing
	 * 
	 * @param records				List of all records in the template
	 * @param itMaint				Inbound template maintenance type
	 * @param tree					Tree object of the navigator panel to populate
	 * @param parentBranch			Parent branch to start nesting from
	 * @param whatToProcess			Value of 1,2,3 
	 * 									1 Process header only (Populate Header Branch)
	 * 									2 Process body and rest (excluding header and trailer records) (Populate Body Branch)
	 * 									3 Process Trailer (Populate Trailer Branch)
	 * @param initialEntry			Indicates if the processing is in its initial entry loop
	 */
	private static void processRecordsNested(Record records, InboundTemplateMaintenance itMaint, Tree tree, TreeItem parentBranch, int whatToProcess, boolean initialEntry) {
		// Retrieve the header and trailer record type
		Map th = itMaint.getTemplateHeader();
		// The header and trailer types are read on every call, including recursive ones, but only
		// the top-level pass with initialEntry true uses them for filtering.
		String header = (String)th.get("HEADER_RECORD_TYPE");
		String trailer = (String)th.get("TRAILER_RECORD_TYPE");
		
		// Records are walked in model order, so the tree shows them in the order they have in the
		// record list.
		for (int j = 0; j < records.getRecordList().size(); j++) {
			Record record = records.getRecordList().get(j);
			String recordType = record.getName();
			
			// =================================================================
			// HEADER / BODY / TRAILER SELECTION
			// Only top level records are filtered by the header and trailer record types.
			// =================================================================
			if (initialEntry) {

				// Header: process only the header record
				if (whatToProcess == 1) {
					// Without a header type the header tree stays empty; return rather than
					// continue, since no record could match.
					if (header == null) {
						// Stop processing, there is no header in the template
						return;
					}
					if (!header.equals(recordType)) {
						continue;
					}
				}
				

				// Body: process only records that are neither header nor trailer
				if (whatToProcess == 2) {
					// Body keeps each top-level record that is neither header nor trailer: with
					// header HDR, trailer TRL and top records HDR, DTL, TRL only DTL is added.
					if ((header != null && header.equals(recordType)) || (trailer != null && trailer.equals(recordType))) {
						continue;
					}
				}

				// Trailer: process only the trailer record
				if (whatToProcess == 3) {
					if (trailer == null) {
						// Stop processing, there is no trailer in the template
						return;
					}
					if (!trailer.equals(recordType)) {
						continue;
					}
				}
			}

			// Enforce XML settings
			record.isXML = isXML();
			record.setName(recordType);
			TreeItem thisBranch = null;
			// Header and trailer records have no parent branch and become root items; body records
			// and nested records attach under their parent's item.
			if (parentBranch != null) {
				thisBranch = new TreeItem(parentBranch, SWT.NORMAL);
			} else {
				thisBranch = new TreeItem(tree, SWT.NORMAL);
			}
			thisBranch.setText(record.toString());
			thisBranch.setData(record);
			setIcon(record, thisBranch);
			
			// Process each field found on the record type
			for (int i = 0; i < record.getFieldList().size(); i++) {
				Object obj = record.getFieldList().get(i);
				if (obj instanceof Field) {
					Field field = (Field)obj;
					
					// Enforce XML settings
					field.isXML = isXML();
					
					String description = field.getDescr();
					if ((description == null) || (description.length() == 0))
						description = field.getMapName();
					if ((description == null) || (description.length() == 0)) {
						description = LocalizedText.getLocalizedString("UNNAMED");
					}
					TreeItem leaf = new TreeItem(thisBranch, SWT.NORMAL);
					leaf.setText(field.toString());
					setIcon(field, leaf);
					leaf.setData(field);
				} else if (obj instanceof CommentItem) {
					CommentItem comment = (CommentItem)obj;
					TreeItem leaf = new TreeItem(thisBranch, SWT.NORMAL);
					leaf.setText(comment.toString());
					setIcon(comment, leaf);
					leaf.setData(comment);
				} else if (obj instanceof FieldGroup) {
					FieldGroup fg = (FieldGroup)obj;
					// Field groups are processed recursively
					processFieldGroup(fg, itMaint, tree, thisBranch, whatToProcess,false);
				}
			}
	
			// Nested records are walked with initialEntry false, so every descendant of a chosen
			// top-level record is shown without filtering.
			if (record.getRecordList().size() > 0) {
				processRecordsNested(record, itMaint, tree, thisBranch, whatToProcess,false);
			}
		}
	}
	

	/**
	 * Nested field group processing
	 * 
	 * @param fieldGroup			The field group that needs to be processed
	 * @param itMaint				Inbound template maintenance type
	 * @param tree					Tree object of the navigator panel to populate
	 * @param parentBranch			Parent branch to start nesting from
	 * @param whatToProcess			Value of 1,2,3 
	 * 									1 Process header only (Populate Header Branch)
	 * 									2 Process body and rest (excluding header and trailer records) (Populate Body Branch)
	 * 									3 Process Trailer (Populate Trailer Branch)
	 * @param initialEntry			Indicates if the processing is in its initial entry loop
	 */
	private static void processFieldGroup(FieldGroup fieldGroup, InboundTemplateMaintenance itMaint, Tree tree, TreeItem parentBranch, int whatToProcess, boolean initialEntry) {
		// Retrieve the header and trailer record type
		Map th = itMaint.getTemplateHeader();
		// Read here for the initialEntry checks only; each call of processFieldGroup in this class
		// passes initialEntry false, so they do not filter those calls.
		String header = (String)th.get("HEADER_RECORD_TYPE");
		String trailer = (String)th.get("TRAILER_RECORD_TYPE");
		
		String recordType = fieldGroup.getName();	
		
		// With whatToProcess 1 or 3 and no matching header or trailer type, a direct call with
		// initialEntry true would draw nothing.
		if (initialEntry) {
			// Header: nothing to do if the template has no header
			if (whatToProcess == 1) {
				if (header == null) {
					// Stop processing, there is no header in the template
					return;
				}
			}
	
			// Trailer: nothing to do if the template has no trailer
			if (whatToProcess == 3) {
				if (trailer == null) {
					// Stop processing, there is no trailer in the template
					return;
				}
			}
	
		}
		
		// Except for NCPDP, multi delimiter and EDI templates, field groups are shown as records.
		if (!isNCPDP() && !isMultiDelimiter() && !isEDI()) {
			// Create a temporary record from the field group so the field group look and feels like
			// a record and can then be handled in the same way in the navigator view.
			Record newRecord = fieldGroup.returnAsRecord();
	
			// Outside NCPDP, multi-delimiter and EDI, the item shows the record from
			// returnAsRecord instead of the field group, and that record is what later code finds
			// as the item's data.
			TreeItem thisBranch = null;
			if (parentBranch != null) {
				thisBranch = new TreeItem(parentBranch, SWT.NORMAL);
			} else {
				thisBranch = new TreeItem(tree, SWT.NORMAL);
			}
			thisBranch.setText(newRecord.toString());
			setIcon(newRecord, thisBranch);
			// The temporary record, not the field group, is stored as item data, so screens and
			// reconstruction see whatever type returnAsRecord returned.
			thisBranch.setData(newRecord);
			
			// Process each field found on the record type
			for (int i = 0; i < newRecord.getFieldList().size(); i++) {
				Object obj = newRecord.getFieldList().get(i);
				if (obj instanceof Field) {
					Field field = (Field)obj;
					
					// Enforce XML settings
					field.isXML = isXML();
					
					String description = field.getDescr();
					if ((description == null) || (description.length() == 0))
						description = field.getMapName();
					if ((description == null) || (description.length() == 0)) {
						description = LocalizedText.getLocalizedString("UNNAMED");
					}
					TreeItem leaf = new TreeItem(thisBranch, SWT.NORMAL);
					leaf.setText(field.toString());
					setIcon(field, leaf);
					leaf.setData(field);
				} else if (obj instanceof CommentItem) {
					CommentItem comment = (CommentItem)obj;
					TreeItem leaf = new TreeItem(thisBranch, SWT.NORMAL);
					leaf.setText(comment.toString());
					setIcon(comment, leaf);
					leaf.setData(comment);
				} else if (obj instanceof FieldGroup) {
					FieldGroup fg = (FieldGroup)obj;
					// Field groups are processed recursively
					processFieldGroup(fg, itMaint, tree, thisBranch, whatToProcess,false);
				}
			}
		} else {
			// For NCPDP, multi-delimiter and EDI the field group itself is the item data, and its
			// icon from getFieldGroupImage can show it as repeating.
			fieldGroup.isXML = isXML();
			fieldGroup.setName(recordType);
			TreeItem thisBranch = null;
			if (parentBranch != null) {
				thisBranch = new TreeItem(parentBranch, SWT.NORMAL);
			} else {
				thisBranch = new TreeItem(tree, SWT.NORMAL);
			}
			thisBranch.setText(fieldGroup.toString());
			setIcon(fieldGroup, thisBranch);
			thisBranch.setData(fieldGroup);
			
			// Process each field found on the field group
			for (int i = 0; i < fieldGroup.getFieldList().size(); i++) {
				Object obj = fieldGroup.getFieldList().get(i);
				if (obj instanceof Field) {
					Field field = (Field)obj;
					
					// Enforce XML settings
					field.isXML = isXML();
					
					String description = field.getDescr();
					if ((description == null) || (description.length() == 0))
						description = field.getMapName();
					if ((description == null) || (description.length() == 0)) {
						description = LocalizedText.getLocalizedString("UNNAMED");
					}
					TreeItem leaf = new TreeItem(thisBranch, SWT.NORMAL);
					leaf.setText(field.toString());
					setIcon(field, leaf);
					leaf.setData(field);
				} else if (obj instanceof CommentItem) {
					CommentItem comment = (CommentItem)obj;
					TreeItem leaf = new TreeItem(thisBranch, SWT.NORMAL);
					leaf.setText(comment.toString());
					setIcon(comment, leaf);
					leaf.setData(comment);
				} else if (obj instanceof FieldGroup) {
					FieldGroup fg = (FieldGroup)obj;
					// Field groups are processed recursively
					processFieldGroup(fg, itMaint, tree, thisBranch, whatToProcess,false);
				}
			}

		}
	}


    /**
     * Workhorse method. Inserts the source node inside or after a field group target node.
     *
     * @return the answer used for the placement (SWT.YES inside, SWT.NO after)
     */
    private static int insertTreeItemFieldGroup(final TreeItemHolder sourceNode, final TreeItem targetNode, final int defaultAnswer, final Tree tree) throws Exception {
        // Handles a drop onto a field group item. The answer SWT.YES places the source inside the
        // group, SWT.NO after it in the group's parent item, and SWT.CANCEL throws; the final
        // answer is returned.
        TreeItem retVal = null;
        Object data = sourceNode.getData();

        // defaultAnswer SWT.YES or SWT.NO answers every question in advance and suppresses the
        // dialogs; any other value, such as 999 from pasteItem, leaves result at SWT.YES and lets
        // the dialogs appear.
        int result = SWT.YES;
        boolean noDefaultAnswer = true;

        if (defaultAnswer == SWT.YES || defaultAnswer == SWT.NO) {
            noDefaultAnswer = false;
            result = defaultAnswer;
        }

        // if its a field group
        if (sourceNode.getData() instanceof FieldGroup) {
            // EDI field groups are always placed after the target
            if (isEDI()) {
                result = SWT.NO;
            } else {
                // A positive count from Utils means the target lies somewhere inside a field
                // group, so nesting the source would deepen the group levels.
                if (Utils.getFieldGroupCountForLineage(targetNode) > 0) {
                    // if we are here, it means we are moving a fg into another fg
                    // if current fg count + proposed fg count is at most 2, do as we normally would

                    // current
                    int currentFGCount = Utils.getFieldGroupCountForLineage(targetNode);

                    int proposedFGCount = Utils.getFieldGroupCountForChildren(sourceNode);

                    System.out.println("currentFGCount:: " + currentFGCount);

                    // The two counts together may not exceed 2. Target 2 with source 2 is refused
                    // with an error; target 2 with source 1, or target 1 with source 2, is forced
                    // after the target; target 1 with source 1 sums to 2 and the user may choose.
                    if (currentFGCount + proposedFGCount > 2) {
                        // if proposed fg count is 2, and current fg count is 2
                        if (proposedFGCount == 2 && currentFGCount == 2) {
                            MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                            box.setMessage(LocalizedText.getLocalizedString("BOX_FIELD_GROUPS_LIMIT_OF_TWO"));
                            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                            box.open();
                            throw new Exception("Cannot place here");
                        } else {
                            // otherwise place it after the current field group
                            result = SWT.NO;
                        }
                    } else {
                        if (noDefaultAnswer) {
                            MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
                            box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_FLD_INSIDE_CURR_FLDGRP_OR_DIRECTLY_AFTER"));
                            box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
                            result = box.open();
                        }
                    }
                } else {
                    if (noDefaultAnswer) {
						// The question is only asked when the target's parent is not the Body
						// root; a group directly under the root gets the source inside it with
						// result still SWT.YES.
						if (targetNode.getParentItem() != null && !(targetNode.getParentItem().getData() instanceof String)) {
                            MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
                            box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_FLD_INSIDE_CURR_FLDGRP_OR_DIRECTLY_AFTER"));
                            box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
                            result = box.open();
                        }
                    }
                }
            }


            // Inside placement puts the copy after any leading XML attributes of the target, at
            // getFirstNonAttributeIndex.
            if (result == SWT.YES) {
                // do fg inside of fg
                // make child and add to specified index location
                retVal = new TreeItem(targetNode, SWT.NONE, getFirstNonAttributeIndex(targetNode));

                // set the text
                retVal.setText(data.toString());

                // set the data
                retVal.setData(data);

                // set icon
                setIcon(data, retVal);

                // now recurse its children
                if (sourceNode.getItemCount() > 0) {
                    recurseChildren(sourceNode, retVal);
                }

            } else if (result == SWT.NO) {
                // After placement uses the target's parent item, at the position following the
                // target as computed by getNextIndex.
                TreeItem grandparentNode = targetNode.getParentItem();

                // do field group inside of grandparent
                // make child and add to specified index location
                retVal = new TreeItem(grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));

                // set the text
                retVal.setText(data.toString());

                // set the data
                retVal.setData(data);

                // set icon
                setIcon(data, retVal);

                // now recurse its children
                if (sourceNode.getItemCount() > 0) {
                    recurseChildren(sourceNode, retVal);
                }
            } else if (result == SWT.CANCEL) {
                // Cancel is reported by throwing before any tree item is created, so the tree is
                // unchanged.
                throw new Exception("User cancelled");
            }
        }
        // else if its a field
        else if (sourceNode.getData() instanceof Field) {
            Field field = (Field) sourceNode.getData();
			// A field dropped on a group asks only when the group is not directly under the Body
			// root and no default answer was given.
			if (targetNode.getParentItem() != null && !(targetNode.getParentItem().getData() instanceof String) && noDefaultAnswer) {
                MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
                box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_FLD_INSIDE_CURR_FLDGRP_OR_DIRECTLY_AFTER"));
                box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
                result = box.open();
            }

            // FieldGroup is cast to Record here, which relies on field groups being records, as
            // the instanceof order elsewhere in this class also assumes.
            if (result == SWT.YES) {
                // update the instance variables for the field
                com.norsalor.bridgegate.Record parentRecord = (com.norsalor.bridgegate.Record) targetNode.getData();
                field.setParentRecord(parentRecord);

                // also remap the record type of the field
                field.setRecordType(parentRecord.getName());

                // make child and add to specified index location
                retVal = new TreeItem(targetNode, SWT.NONE, getFirstNonAttributeIndex(targetNode));

                // set the text
                retVal.setText(data.toString());

                // set the data
                retVal.setData(data);

                // set icon
                setIcon(data, retVal);

                // now recurse its children
                if (sourceNode.getItemCount() > 0) {
                    recurseChildren(sourceNode, retVal);
                }

            } else if (result == SWT.NO) {
                TreeItem grandparentNode = targetNode.getParentItem();

                // make child and add to specified index location
                retVal = new TreeItem(grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));

                // set the text
                retVal.setText(data.toString());

                // set the data
                retVal.setData(data);

                // set icon
                setIcon(data, retVal);

                // now we need to process the field a little differently
                FieldGroup targetRecord = (FieldGroup) targetNode.getData();
                // Placing after the group moves the field to the group's own parent record, taking
                // that record's name as its record type and the group's parent string.
                Field sourceField = (Field) sourceNode.getData();

                if (targetRecord != null && targetRecord.getParentRecord() != null) {
                    // a field placed after a field group takes over the
                    // group's parent record, record type and parent
                    sourceField.setRecordType(targetRecord.getParentRecord().getName());
                    sourceField.setParentRecord(targetRecord.getParentRecord());
                    sourceField.setParent(targetRecord.getParent());
                }

                // now recurse its children
                if (sourceNode.getItemCount() > 0) {
                    recurseChildren(sourceNode, retVal);
                }
            } else if (result == SWT.CANCEL) {
                throw new Exception("User cancelled");
            }
        }

        // otherwise only a record may be placed here, after the target
        else {
            // error conditions
            if (!(sourceNode.getData() instanceof com.norsalor.bridgegate.Record)) {
                // Reached for any source other than a field group or field; anything that is not a
                // record, such as a comment, is refused here.
                MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                box.setMessage(LocalizedText.getLocalizedString("BOX_YOU_CANNOT_PLACE_OBJ_HERE"));
                box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                box.open();
                throw new Exception("Cannot place here");
            }
            // Records also need Utils.isInsertRecordPermission for the target; without it they are
            // refused like other objects.
            if (!Utils.isInsertRecordPermission(targetNode)) {
                MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                box.setMessage(LocalizedText.getLocalizedString("BOX_YOU_CANNOT_PLACE_OBJ_HERE"));
                box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                box.open();
                throw new Exception("Cannot place here");
            }

            // A record is always placed after the group under the group's parent item, never
            // inside it.
            TreeItem grandparentNode = targetNode.getParentItem();

            // make child and add to specified index location
            retVal = new TreeItem(grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));

            // set the text
            retVal.setText(data.toString());

            // set the data
            retVal.setData(data);

            // set icon
            setIcon(data, retVal);

            // now recurse its children
            if (sourceNode.getItemCount() > 0) {
                recurseChildren(sourceNode, retVal);
            }
        }

        // The new item is scrolled into view and selected; the returned answer lets a caller pass
        // it as defaultAnswer for later items of the same action.
        tree.showItem(retVal);
        tree.setSelection(new TreeItem[]{retVal});

        return result;
    }

    /**
     * Workhorse method. Inserts the source node inside or after a record target node.
     *
     * @return the answer used for the placement (SWT.YES inside, SWT.NO after)
     */
    private static int insertTreeItemRecord(final TreeItemHolder sourceNode, final TreeItem targetNode, final int defaultAnswer, final Tree tree) throws Exception {
        // Handles a drop onto a record item: field groups go inside it, records and non-attribute
        // fields ask inside or after, comments ask the same, and attributes go first inside
        // without asking.
        TreeItem retVal = null;
        Object data = sourceNode.getData();

        int result = SWT.YES;
        boolean noDefaultAnswer = true;

        // Same default handling as the field-group case: only SWT.YES or SWT.NO count as a preset
        // answer.
        if (defaultAnswer == SWT.YES || defaultAnswer == SWT.NO) {
            noDefaultAnswer = false;
            result = defaultAnswer;
        }

        // if its a field group
        if (sourceNode.getData() instanceof FieldGroup) {
            // a field group is always inserted into the record
            retVal = new TreeItem(targetNode, SWT.NONE, getFirstNonAttributeIndex(targetNode));

            // set the text
            retVal.setText(data.toString());

            // set the data
            retVal.setData(data);

            // set record and field properties
            com.norsalor.bridgegate.Record sourceRecord = (com.norsalor.bridgegate.Record) sourceNode.getData();
            // The group is treated as a record so remapRecordConditions can give its mapping
            // conditions the target's record type as parent string.
            com.norsalor.bridgegate.Record targetRecord = (com.norsalor.bridgegate.Record) targetNode.getData();

            remapRecordConditions(sourceRecord, targetRecord.getRecordType());

            // set icon
            setIcon(data, retVal);

            // now recurse its children to set record properties
            if (sourceNode.getItemCount() > 0) {
                recurseChildren(sourceNode, retVal);
            }

        }
        // else if its a record
        else if (sourceNode.getData() instanceof com.norsalor.bridgegate.Record) {
            // XML records directly under the root are placed without asking
			if ((!isXML() || !(targetNode.getParentItem().getData() instanceof String)) && noDefaultAnswer) {
                // The question is asked for each non-XML target and for XML targets not directly
                // under the root; an XML target under the root gets the record inside it without
                // asking.
                MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
                box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_REC_INSIDE_CURR_REC_OR_DIRECTLY_AFTER"));
                box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
                result = box.open();
            }

            if (result == SWT.YES) {
                // XML children go first, at index 0; other types go at the first existing child
                // record, or at the end when there is none, so fields and groups stay ahead of
                // records.
                if (isXML()) {
                    // insert record at index 0 of inbound field
                    retVal = new TreeItem(targetNode, SWT.NONE, 0);
                } else {
                    // make child and add to specified index location
                    retVal = new TreeItem(targetNode, SWT.NONE, getFirstRecordIndex(targetNode));
                }

                // set the text
                retVal.setText(data.toString());

                // set the data
                retVal.setData(data);

                com.norsalor.bridgegate.Record sourceRecord = (com.norsalor.bridgegate.Record) sourceNode.getData();
                com.norsalor.bridgegate.Record targetRecord = (com.norsalor.bridgegate.Record) targetNode.getData();

                // The dropped record is re-parented in the model, and its mapping conditions take
                // the target's record type as parent string.
                sourceRecord.setParentRecord(targetRecord);

                remapRecordConditions(sourceRecord, targetRecord.getRecordType());

                // set icon
                setIcon(data, retVal);

                // now recurse its children to set record properties
                if (sourceNode.getItemCount() > 0) {
                    recurseChildren(sourceNode, retVal);
                }

            } else if (result == SWT.NO) {
                // the record is put after the target node, under its parent

                TreeItem grandparentNode = targetNode.getParentItem();

                // In XML the record goes to index 0 of the target's parent, so even when placed
                // after it lands first among its siblings.
                if (isXML()) {
                    // insert record at index 0 of inbound field
                    retVal = new TreeItem(grandparentNode, SWT.NONE, 0);
                } else {
                    // make child and add to specified index location
                    retVal = new TreeItem(grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
                }

                // set the text
                retVal.setText(data.toString());

                // set the data
                retVal.setData(data);

                // now set relationship w/ target records parent
                // the records parent record should be the new parent
                // record

                com.norsalor.bridgegate.Record sourceRecord = (com.norsalor.bridgegate.Record) sourceNode.getData();
                com.norsalor.bridgegate.Record targetRecord = (com.norsalor.bridgegate.Record) targetNode.getData();

                // After means sibling: the target's own parent record becomes the parent, and the
                // conditions take the target's parent string.
                sourceRecord.setParentRecord(targetRecord.getParentRecord());

                remapRecordConditions(sourceRecord, targetRecord.getParent());

                // database records placed directly under the root lose their query links
                if (isDatabase() && targetNode.getParentItem().getData() instanceof String) {
                    sourceRecord.setQueryLinkList(null);
                }

                // set icon
                setIcon(data, retVal);

                // now recurse its children to set record properties
                if (sourceNode.getItemCount() > 0) {
                    recurseChildren(sourceNode, retVal);
                }

            } else if (result == SWT.CANCEL) {
                throw new Exception("User cancelled");
            }

        } else if (sourceNode.getData() instanceof CommentItem) {
            // a comment is placed like a field group
			if (targetNode.getParentItem() != null && !(targetNode.getParentItem().getData() instanceof String) && noDefaultAnswer) {
                MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
                box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_FLD_INSIDE_CURR_REC_OR_DIRECTLY_AFTER"));
                box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
                result = box.open();
            }


            // Inside placement puts the comment after any leading attributes of the record.
            if (result == SWT.YES) {
                // just insert underneath the target
                // make child and add to specified index location
                retVal = new TreeItem(targetNode, SWT.NONE, getFirstNonAttributeIndex(targetNode));

                // set the text
                retVal.setText(data.toString());

                // set the data
                retVal.setData(data);

                // we do not relate the new comment with the containing
                // record

                // set icon
                setIcon(data, retVal);

                // now recurse its children
                if (sourceNode.getItemCount() > 0) {
                    recurseChildren(sourceNode, retVal);
                }

            } else if (result == SWT.NO) {
                TreeItem grandparentNode = targetNode.getParentItem();

                // put the comment inside of grandparent
                // make child and add to specified index location
                retVal = new TreeItem(grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));

                // set the text
                retVal.setText(data.toString());

                // set the data
                retVal.setData(data);

                // set icon
                setIcon(data, retVal);

                // now recurse its children
                if (sourceNode.getItemCount() > 0) {
                    recurseChildren(sourceNode, retVal);
                }

            } else if (result == SWT.CANCEL) {
                throw new Exception("User cancelled");
            }
        } else if (sourceNode.getData() instanceof Field) {
            Field field = (Field) sourceNode.getData();
            // if its a field moving onto a record
            // put field underneath record

            // if its a field moving onto a field
            // put field at grandparent level

            if (field.isAttribute()) {
                // attributes are always placed beneath the current node,
                // without asking
                com.norsalor.bridgegate.Record targetRecord = (com.norsalor.bridgegate.Record) targetNode.getData();
                // An attribute joins the target record and takes its name as record type; it is
                // inserted at index 0 so attributes stay ahead of child elements, which
                // getFirstNonAttributeIndex relies on.
                field.setParentRecord(targetRecord);
                field.setRecordType(targetRecord.getName());

                // special handling so attributes are always inserted at the top

                // make child and add to specified index location
                retVal = new TreeItem(targetNode, SWT.NONE, 0);

                // set the text
                retVal.setText(data.toString());

                // set the data
                retVal.setData(data);

                // set icon
                setIcon(data, retVal);

                // now recurse its children
                if (sourceNode.getItemCount() > 0) {
                    recurseChildren(sourceNode, retVal);
                }

            } else {


                // Non-attribute fields ask only when the target record is not directly under the
                // Body root; a top-level record gets the field inside without a question.
                if (targetNode.getParentItem() != null && !(targetNode.getParentItem().getData() instanceof String) && noDefaultAnswer) {
                    MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
                    box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_FLD_INSIDE_CURR_REC_OR_DIRECTLY_AFTER"));
                    box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
                    result = box.open();
                }

                if (result == SWT.YES) {
                    // update the instance variables for the field
                    com.norsalor.bridgegate.Record targetRecord = (com.norsalor.bridgegate.Record) targetNode.getData();
                    field.setParentRecord(targetRecord);
                    field.setRecordType(targetRecord.getName());

                    // make child and add to specified index location
                    retVal = new TreeItem(targetNode, SWT.NONE, getFirstNonAttributeIndex(targetNode));

                    // set the text
                    retVal.setText(data.toString());

                    // set the data
                    retVal.setData(data);

                    // set icon
                    setIcon(data, retVal);

                    // now recurse its children
                    if (sourceNode.getItemCount() > 0) {
                        recurseChildren(sourceNode, retVal);
                    }

                } else if (result == SWT.NO) {
                    // put it up one level, at the parent record level

                    // its Record Type is the NEW parents name
                    // update the instance variables for the field
                    com.norsalor.bridgegate.Record parentRecord = (com.norsalor.bridgegate.Record) targetNode.getParentItem().getData();
                    // After placement makes the field a member of the record held by the target's
                    // parent item, with that record's name as record type.
                    field.setParentRecord(parentRecord);
                    field.setRecordType(parentRecord.getName());


                    TreeItem grandparentNode = targetNode.getParentItem();

                    // make child and add to specified index location
                    retVal = new TreeItem(grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));

                    // set the text
                    retVal.setText(data.toString());

                    // set the data
                    retVal.setData(data);

                    // set icon
                    setIcon(data, retVal);

                    // now recurse its children
                    if (sourceNode.getItemCount() > 0) {
                        recurseChildren(sourceNode, retVal);
                    }
                } else if (result == SWT.CANCEL) {
                    throw new Exception("User cancelled");
                }
            }
        }
        // Scrolls to and selects the new item; showTreeItem is not called here, so the detail
        // screen is refreshed by the caller's next selection handling.
        tree.showItem(retVal);
        tree.setSelection(new TreeItem[]{retVal});

        return result;
    }

	private static int insertTreeItemField(TreeItemHolder sourceNode, TreeItem targetNode, int defaultAnswer, Tree tree)
			throws Exception {
		// Handles a drop onto a field. What happens depends first on whether the target is an XML
		// attribute and then on the kind of source.
		TreeItem retVal = null;

		Object data = sourceNode.getData();
		int result = SWT.YES;
		boolean noDefaultAnswer = true;
		// Only SWT.YES or SWT.NO count as a preset answer; other values keep the dialogs.
		if ((defaultAnswer == SWT.YES) || (defaultAnswer == SWT.NO)) {
			noDefaultAnswer = false;
			result = defaultAnswer;
		}

		// check for appropriate target
		Field targetField = (Field) targetNode.getData();
		// An attribute target cannot hold children, so every source ends up in the attribute's
		// owning element.
		if (targetField.isAttribute()) {
			// special case for drop target that is an attribute
			boolean sourceWasAttribute = false;
			if (sourceNode.getData() instanceof Field) {
				Field sourceField = (Field) sourceNode.getData();
				// Attribute onto attribute: placed right after the target and re-parented to the
				// record that owns the target.
				if (sourceField.isAttribute()) {
					// append to parent
					Record parentRecord = (Record) targetNode.getParentItem().getData();
					sourceField.setParentRecord(parentRecord);
					sourceField.setRecordType(parentRecord.getName());
					sourceWasAttribute = true;
					TreeItem grandparentNode = targetNode.getParentItem();
					retVal = new TreeItem(grandparentNode, SWT.NULL, getNextIndex(targetNode, grandparentNode));
					retVal.setText(data.toString());
					retVal.setData(data);
					setIcon(data, retVal);

					if (sourceNode.getItemCount() > 0) {
						recurseChildren(sourceNode, retVal);
					}
				}
				// Any other field dropped on an attribute goes to the first non-attribute position
				// of the owning element, keeping attributes grouped at the top.
				if (!sourceWasAttribute) {
					// append to parent
					TreeItem grandparentNode = targetNode.getParentItem();
					retVal = new TreeItem(grandparentNode, SWT.NULL, getFirstNonAttributeIndex(grandparentNode));
					retVal.setText(data.toString());
					retVal.setData(data);
					setIcon(data, retVal);

					if (sourceNode.getItemCount() > 0) {
						recurseChildren(sourceNode, retVal);
					}
				}
			} else if (sourceNode.getData() instanceof CommentItem) {
				// append to parent
				TreeItem grandparentNode = targetNode.getParentItem();
				// A comment dropped on an attribute goes right after it.
				retVal = new TreeItem(grandparentNode, SWT.NULL, getNextIndex(targetNode, grandparentNode));
				retVal.setText(data.toString());
				retVal.setData(data);
				setIcon(data, retVal);
				if (sourceNode.getItemCount() > 0) {
					recurseChildren(sourceNode, retVal);
				}
			}
		} else {
			// A field group dropped on a field becomes the field's sibling, subject to the group
			// limits checked below.
			if (sourceNode.getData() instanceof FieldGroup) {
				// check if this drop would increase the FieldGroup Count above
				// 1 for EDI or above 2 for multi-delimiter -- error if it does
				int currentFGCount = Utils.getFieldGroupCountForLineage(targetNode);
				int proposedFGCount = Utils.getFieldGroupCountForChildren(sourceNode);

				// EDI refuses a group when the target's lineage already has one, so a count of 1
				// is enough; multi-delimiter refuses when target and source counts together exceed
				// 2, e.g. 1 plus 2.
				if ((isEDI()) && (Utils.getFieldGroupCountForLineage(targetNode) > 0)) {
					MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					box.setMessage(LocalizedText.getLocalizedString("BOX_FIELD_GROUPS_LIMIT_OF_ONE"));
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();
					throw new Exception("Cannot place here");
				} else if (isMultiDelimiter() && (currentFGCount + proposedFGCount > 2)) {
					MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					box.setMessage(LocalizedText.getLocalizedString("BOX_FIELD_GROUPS_LIMIT_OF_TWO"));
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();
					throw new Exception("Cannot place here");
				} else {
					// append to parent
					TreeItem parentNode = targetNode.getParentItem();

					// XML puts the group first in the parent; other types put it right after the
					// target.
					if (isXML()) {
						retVal = new TreeItem(parentNode, SWT.NULL, 0);
					} else {
						retVal = new TreeItem(parentNode, SWT.NULL, getNextIndex(targetNode, parentNode));
					}
					retVal.setText(data.toString());
					retVal.setData(data);
					setIcon(data, retVal);

					if (sourceNode.getItemCount() > 0) {
						recurseChildren(sourceNode, retVal);
					}
				}
			} else if (sourceNode.getData() instanceof Record) {
				// For XML the user chooses between turning the target element into a record that
				// holds the dropped record, or placing the record after it.
				if (isXML()) {
					if (noDefaultAnswer) {
						MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
						box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_ELEM_INSIDE_CURR_ELEM_OR_DIRECTLY_AFTER"));
						box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
						result = box.open();
					}
					if (result == SWT.YES) {
						// turn the target field into a record and place inside it
						Record newRecord = toXmlRecord(targetField, null);
						// Only the item's data is replaced; reconstructInboundTemplateMaintenance
						// later rebuilds the lists from item data, so the new record takes the
						// field's place in the model.
						targetNode.setData(newRecord);

						retVal = new TreeItem(targetNode, SWT.NULL, 0);
						retVal.setText(data.toString());
						retVal.setData(data);
						setIcon(data, retVal);

						if (sourceNode.getItemCount() > 0) {
							recurseChildren(sourceNode, retVal);
						}
					} else if (result == SWT.NO) {
						// append to grandparent
						TreeItem grandparentNode = targetNode.getParentItem();
						retVal = new TreeItem(grandparentNode, SWT.NULL, getNextIndex(targetNode, grandparentNode));
						retVal.setText(data.toString());
						retVal.setData(data);
						setIcon(data, retVal);
						if (sourceNode.getItemCount() > 0) {
							recurseChildren(sourceNode, retVal);
						}
					} else if (result == SWT.CANCEL) {
						throw new Exception("User cancelled");
					}
				} else if (isJSON()) {
					// append to grandparent
					TreeItem grandparentNode = targetNode.getParentItem();
					// JSON records dropped on a field are placed right after it without any
					// question.
					retVal = new TreeItem(grandparentNode, SWT.NULL, getNextIndex(targetNode, grandparentNode));
					retVal.setText(data.toString());
					retVal.setData(data);
					setIcon(data, retVal);

					if (sourceNode.getItemCount() > 0) {
						recurseChildren(sourceNode, retVal);
					}
				} else { // for all other types, records cannot be placed below a field group
					// Other types refuse a record anywhere below a field group; otherwise it goes
					// among the target's sibling records at the first record index, not right
					// after the target, and is re-parented to the record holding the target.
					if (Utils.getFieldGroupCountForLineage(targetNode) > 0) {
						MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
						box.setMessage(LocalizedText.getLocalizedString("BOX_YOU_CANNOT_PLACE_OBJ_HERE"));
						box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
						box.open();
						throw new Exception("Cannot place here");
					} else {
						// append to parent
						TreeItem grandparentNode = targetNode.getParentItem();
						retVal = new TreeItem(grandparentNode, SWT.NULL, getFirstRecordIndex(grandparentNode));
						retVal.setText(data.toString());
						retVal.setData(data);

						Record sourceRecord = (Record) sourceNode.getData();
						Record targetRecord = (Record) grandparentNode.getData();
						sourceRecord.setParentRecord(targetRecord);
						remapRecordConditions(sourceRecord, targetRecord.getRecordType());
						setIcon(data, retVal);

						if (sourceNode.getItemCount() > 0) {
							recurseChildren(sourceNode, retVal);
						}
					}
				}
			} else if (sourceNode.getData() instanceof CommentItem) {
				// append to parent
				TreeItem grandparentNode = targetNode.getParentItem();
				retVal = new TreeItem(grandparentNode, SWT.NULL, getNextIndex(targetNode, grandparentNode));
				retVal.setText(data.toString());
				retVal.setData(data);
				setIcon(data, retVal);
				if (sourceNode.getItemCount() > 0) {
					recurseChildren(sourceNode, retVal);
				}
			} else if (sourceNode.getData() instanceof Field) {
				Field sourceField = (Field) sourceNode.getData();
				// An attribute dropped on a plain element turns the element into a record and is
				// added first inside it, while its parent record is set to the record of the
				// target's parent item.
				if (sourceField.isAttribute()) {
					// add record with same name as attribute
					Record newRecord = toXmlRecord(sourceField, null);
					targetNode.setData(newRecord);

					Record parentRecord = (Record) targetNode.getParentItem().getData();
					sourceField.setParentRecord(parentRecord);
					sourceField.setRecordType(parentRecord.getName());

					retVal = new TreeItem(targetNode, SWT.NULL, 0);
					retVal.setText(data.toString());
					retVal.setData(data);
					setIcon(data, retVal);

					if (sourceNode.getItemCount() > 0) {
						recurseChildren(sourceNode, retVal);
					}

				} else if (isXML()) {
					if (noDefaultAnswer) {
						MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
						box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_ELEM_INSIDE_CURR_ELEM_OR_DIRECTLY_AFTER"));
						box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
						result = box.open();
					}
					// Yes converts the target element into a record that becomes the source's
					// parent, and places the source first inside it.
					if (result == SWT.YES) {
						// turn the target field into a record and place inside it
						Record newRecord = toXmlRecord(targetField, null);
						targetNode.setData(newRecord);

						Record parentRecord = (Record) targetNode.getData();
						sourceField.setParentRecord(parentRecord);
						sourceField.setRecordType(parentRecord.getName());

						retVal = new TreeItem(targetNode, SWT.NULL, 0);
						retVal.setText(data.toString());
						retVal.setData(data);
						setIcon(data, retVal);

						if (sourceNode.getItemCount() > 0) {
							recurseChildren(sourceNode, retVal);
						}
					} else if (result == SWT.NO) {
						// append to grandparent
						Record parentRecord = targetField.getParentRecord();
						// No keeps the source as a sibling: it takes the target field's own parent
						// record and follows the target directly.
						sourceField.setParentRecord(parentRecord);
						sourceField.setRecordType(parentRecord.getName());

						TreeItem grandparentNode = targetNode.getParentItem();
						retVal = new TreeItem(grandparentNode, SWT.NULL, getNextIndex(targetNode, grandparentNode));
						retVal.setText(data.toString());
						retVal.setData(data);
						setIcon(data, retVal);
						if (sourceNode.getItemCount() > 0) {
							recurseChildren(sourceNode, retVal);
						}
					} else if (result == SWT.CANCEL) {
						throw new Exception("User cancelled");
					}
				} else {
					// append to parent
					Record parentRecord = (Record) targetNode.getParentItem().getData();
					// Other types place the field right after the target, in the record of the
					// target's parent item.
					sourceField.setParentRecord(parentRecord);
					sourceField.setRecordType(parentRecord.getName());

					TreeItem grandparentNode = targetNode.getParentItem();
					retVal = new TreeItem(grandparentNode, SWT.NULL, getNextIndex(targetNode, grandparentNode));
					retVal.setText(data.toString());
					retVal.setData(data);
					setIcon(data, retVal);
					if (sourceNode.getItemCount() > 0) {
						recurseChildren(sourceNode, retVal);
					}
				}

			}
		}

		tree.showItem(retVal);
		tree.setSelection(new TreeItem[] { retVal });
		// forceRefresh true rebuilds the detail screen for the new item even if it is the
		// remembered one.
		showTreeItem(true);

		return result;
	}

	private static int insertTreeItemRoot(TreeItemHolder sourceNode, TreeItem targetNode, int defaultAnswer, Tree tree)
			throws Exception {
		// Handles a drop onto the Body root. Only records are accepted; each other kind shows an
		// error and throws.
		TreeItem retVal = null;
		Object data = sourceNode.getData();
		int result = SWT.YES;
		// No question is asked here, so a preset answer only changes the returned value.
		if ((defaultAnswer == SWT.YES) || (defaultAnswer == SWT.NO)) {
			result = defaultAnswer;
		}

		// Drops onto the root are refused for XML and JSON before the source type is even looked
		// at.
		if ((isXML()) || (isJSON())) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_YOU_CANNOT_PLACE_OBJ_HERE"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			throw new Exception("Cannot place here");
		} else if (data instanceof FieldGroup) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_YOU_CANNOT_PLACE_FLD_GRP_HERE"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			throw new Exception("Cannot place here");
		} else if (data instanceof Record) {
			// A record becomes top level at the first record index under the root, loses its
			// parent record and has its conditions remapped to the parent string NONE.
			retVal = new TreeItem(targetNode, SWT.NULL, getFirstRecordIndex(targetNode));
			retVal.setText(data.toString());
			retVal.setData(data);

			Record sourceRecord = (Record) data;
			sourceRecord.setParentRecord(null);
			remapRecordConditions(sourceRecord, "NONE");
			// Database records lose their query links when they become top level.
			if (isDatabase()) {
				// reset list
				sourceRecord.setQueryLinkList(null);
			}
			setIcon(data, retVal);

			if (sourceNode.getItemCount() > 0) {
				recurseChildren(sourceNode, retVal);
			}
		} else if (sourceNode.getData() instanceof CommentItem) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_YOU_CANNOT_PLACE_FLD_HERE"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			throw new Exception("Cannot place here");
		} else if (data instanceof Field) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_YOU_CANNOT_PLACE_FLD_HERE"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			throw new Exception("Cannot place here");
		}

		tree.showItem(retVal);
		tree.setSelection(new TreeItem[] { retVal });

		return result;
	}

	/**
	 * Insert TreeItemHolder into Controller Tree at the given target node
	 *
	 * @param tree
	 *            Tree that receives the drop event
	 * @param sourceNode
	 *            Holder for the node being dragged
	 * @param targetNode
	 *            TreeItem node that data is being dropped onto
	 * @param defaultAnswer
	 *            pass SWT.YES or SWT.NO to automate dialog box for inserting as a child element (XML only)
	 * @return defaultAnswer possibly updated with user input (XML only)
	 * @throws Exception
	 *             if the item cannot be placed at the target or the user cancels
	 */
	public static int insertTreeItemFromAction(Tree tree, TreeItemHolder sourceNode, TreeItem targetNode,
			int defaultAnswer) throws Exception {
		// Starts as the preset answer when one is given, and is replaced by whatever the chosen
		// handler returns.
		int result = SWT.YES;

		if ((defaultAnswer == SWT.YES) || (defaultAnswer == SWT.NO)) {
			result = defaultAnswer;
		}

		// The target's data type picks the handler. FieldGroup is tested before Record because a
		// field group is also a Record; testing Record first would send field groups to
		// insertTreeItemRecord.
		if (targetNode.getData() instanceof String) {
			result = insertTreeItemRoot(sourceNode, targetNode, defaultAnswer, tree);
		} else if (targetNode.getData() instanceof CommentItem) {
			result = insertTreeItemComment(sourceNode, targetNode, defaultAnswer, tree);
		} else if (targetNode.getData() instanceof FieldGroup) {
			result = insertTreeItemFieldGroup(sourceNode, targetNode, defaultAnswer, tree);
		} else if (targetNode.getData() instanceof Record) {
			result = insertTreeItemRecord(sourceNode, targetNode, defaultAnswer, tree);
		} else if (targetNode.getData() instanceof Field) {
			result = insertTreeItemField(sourceNode, targetNode, defaultAnswer, tree);
		}

		// For EDI, after each insert any field group nested more than one level deep, by Utils'
		// lineage count, is removed from the tree.
		if (isEDI()) {
			deleteSecondLevelFieldGroup(tree.getItems());
		}

		return result;
	}

	private static int insertTreeItemComment(TreeItemHolder sourceNode, TreeItem targetNode, int defaultAnswer, Tree tree)
			throws Exception {
		// Handles a drop onto a comment: the source generally becomes a sibling of the comment,
		// with the same group limits as for a field target.
		TreeItem retVal = null;
		Object data = sourceNode.getData();
		int result = SWT.YES;
		boolean noDefaultAnswer = true;
		if ((defaultAnswer == SWT.YES) || (defaultAnswer == SWT.NO)) {
			noDefaultAnswer = false;
			result = defaultAnswer;
		}

		// check for appropriate target
		CommentItem targetComment = (CommentItem) targetNode.getData();
		// Groups follow the EDI limit of one and the multi-delimiter limit of two, then go after
		// the comment, or first in the parent for XML.
		if (sourceNode.getData() instanceof FieldGroup) {
			// check if this drop would increase the FieldGroup Count above
			// 1 for EDI or above 2 for multi-delimiter -- error if it does
			int currentFGCount = Utils.getFieldGroupCountForLineage(targetNode);
			int proposedFGCount = Utils.getFieldGroupCountForChildren(sourceNode);

			if ((isEDI()) && (Utils.getFieldGroupCountForLineage(targetNode) > 0)) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_FIELD_GROUPS_LIMIT_OF_ONE"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				throw new Exception("Cannot place here");
			} else if (isMultiDelimiter() && (currentFGCount + proposedFGCount > 2)) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_FIELD_GROUPS_LIMIT_OF_TWO"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				throw new Exception("Cannot place here");
			} else {
				// append to parent
				TreeItem parentNode = targetNode.getParentItem();

				if (isXML()) {
					retVal = new TreeItem(parentNode, SWT.NULL, 0);
				} else {
					retVal = new TreeItem(parentNode, SWT.NULL, getNextIndex(targetNode, parentNode));
				}
				retVal.setText(data.toString());
				retVal.setData(data);
				setIcon(data, retVal);

				if (sourceNode.getItemCount() > 0) {
					recurseChildren(sourceNode, retVal);
				}
			}
		} else if (sourceNode.getData() instanceof Record) {
			// Records are refused below any field group; otherwise they go at the first record
			// index of the comment's parent and are re-parented to it.
			if (Utils.getFieldGroupCountForLineage(targetNode) > 0) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_YOU_CANNOT_PLACE_OBJ_HERE"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				throw new Exception("Cannot place here");
			} else {
				// append to parent
				TreeItem grandparentNode = targetNode.getParentItem();
				retVal = new TreeItem(grandparentNode, SWT.NULL, getFirstRecordIndex(grandparentNode));
				retVal.setText(data.toString());
				retVal.setData(data);

				Record sourceRecord = (Record) sourceNode.getData();
				Record targetRecord = (Record) grandparentNode.getData();
				sourceRecord.setParentRecord(targetRecord);
				remapRecordConditions(sourceRecord, targetRecord.getRecordType());
				setIcon(data, retVal);

				if (sourceNode.getItemCount() > 0) {
					recurseChildren(sourceNode, retVal);
				}
			}
		} else if (sourceNode.getData() instanceof CommentItem) {
			// append to parent
			TreeItem grandparentNode = targetNode.getParentItem();
			retVal = new TreeItem(grandparentNode, SWT.NULL, getNextIndex(targetNode, grandparentNode));
			retVal.setText(data.toString());
			retVal.setData(data);
			setIcon(data, retVal);
			if (sourceNode.getItemCount() > 0) {
				recurseChildren(sourceNode, retVal);
			}
		} else if (sourceNode.getData() instanceof Field) {
			// A field dropped on a comment joins the record of the comment's parent item, right
			// after the comment.
			Field sourceField = (Field) sourceNode.getData();

			// append to parent
			Record parentRecord = (Record) targetNode.getParentItem().getData();
			sourceField.setParentRecord(parentRecord);
			sourceField.setRecordType(parentRecord.getName());

			TreeItem grandparentNode = targetNode.getParentItem();
			retVal = new TreeItem(grandparentNode, SWT.NULL, getNextIndex(targetNode, grandparentNode));
			retVal.setText(data.toString());
			retVal.setData(data);
			setIcon(data, retVal);
			if (sourceNode.getItemCount() > 0) {
				recurseChildren(sourceNode, retVal);
			}
		}
		tree.showItem(retVal);
		tree.setSelection(new TreeItem[] { retVal });
		showTreeItem(true);
		return result;
	}

	public static void insertTreeItemFromAction(Tree tree, TreeItemHolder sourceNode) throws Exception {
		// Used when the tree has no target item: only records can be added, and they become the
		// first top-level item of the current tree.
		Object data = sourceNode.getData();
		if (data instanceof Record) {
			Record record = (Record) data;
			// On the header tab the record name gets an underscore and the localized header word,
			// e.g. ADDR becomes ADDR_Header when TAB_HEADER reads Header; the trailer tab does the
			// same with its own word.
			if (isHeader()) {
				record.setName(record.getName() + "_" + LocalizedText.getLocalizedString("TAB_HEADER")); // mark
																										// the
																										// record
			}
			if (isTrailer()) {
				record.setName(record.getName() + "_" + LocalizedText.getLocalizedString("TAB_TRAILER")); // mark
																											// the
																											// record
			}
			// Database records start without query links at the top level.
			if (isDatabase()) {
				// reset list
				record.setQueryLinkList(null);
			}

			TreeItem newItem = new TreeItem(tree, SWT.NULL, 0);
			newItem.setText(data.toString());
			newItem.setData(data);

			// Top-level records have no parent record, and remapRecordConditions below sets their
			// conditions' parent string to NONE.
			record.setParentRecord(null);
			setIcon(data, newItem);

			remapRecordConditions(record, "NONE");

			if (sourceNode.getItemCount() > 0) {
				recurseChildren(sourceNode, newItem);
			}
			tree.showItem(newItem);
			tree.setSelection(new TreeItem[] { newItem });
			// forceRefresh false lets showTreeItem skip the rebuild if the new item were already
			// the remembered one.
			showTreeItem(false);
		} else {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_YOU_MUST_CREATE_A_RECORD_FIRST"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
		}
	}

	private static int getFirstRecordIndex(TreeItem parent) {
		// Index of the first child holding a plain Record, field groups excluded, or the child
		// count when there is none; e.g. children field, group, record, record give 2, so an
		// insert there lands before the first record.
		TreeItem[] children = parent.getItems();
		for (int i = 0; i < children.length; i++) {
			if ((children[i].getData() instanceof Record) && (!(children[i].getData() instanceof FieldGroup))) {
				return i;
			}
		}
		return children.length;
	}
	//
	// Index just after the given child among the items of the parent item, 0 if not found
	//
	public static int getNextIndex(TreeItem child, TreeItem parent) {
		// Children are compared by identity; a null parent gives 0, and a child that is found at
		// index 3 gives 4.
		if (parent != null) {
			TreeItem[] children = parent.getItems();
			for (int i = 0; i < children.length; i++) {
				if (child == children[i]) {
					return i + 1;
				}
			}
		}
		return 0;
	}
	//
	// Index just after the given child among the top-level items of the tree, 0 if not found
	//
	private static int getNextIndex(TreeItem child, Tree parent) {
		if (parent != null) {
			TreeItem[] children = parent.getItems();
			for (int i = 0; i < children.length; i++) {
				if (child == children[i]) {
					return i + 1;
				}
			}
		}
		return 0;
	}
	//
	// Copies the held subtree below the new tree item; header field groups are flattened
	// into their fields and comments unless the data is HL7
	//
	private static void recurseChildren(TreeItemHolder oldParent, TreeItem newParent) {
		// Each held child is rebuilt as a new item in order, with its data object reused, not
		// copied.
		for (int i = 0; i < oldParent.getItemCount(); i++) {
			TreeItemHolder oldChild = oldParent.getChildAt(i);
			Object data = oldChild.getData();
			// On the header tab, except for HL7, a field group is not copied as a group: only the
			// fields and comments in its own list are added, and anything else in that list, such
			// as a nested group, is left out.
			if (isHeader() && !isHL7()) {
				if (data instanceof FieldGroup) {
					FieldGroup fieldGroup = (FieldGroup)data;
					try {
						for (int j = 0; j < fieldGroup.getFieldList().size(); j++) {
							Object obj = fieldGroup.getFieldList().get(j);
							if (obj instanceof Field) {
								TreeItem newChild = new TreeItem(newParent, SWT.NONE);
								newChild.setText(obj.toString());
								newChild.setData(obj);
								setIcon(obj, newChild);
							} else if (obj instanceof CommentItem) {
								CommentItem comment = (CommentItem)obj;
								TreeItem newChild = new TreeItem(newParent, SWT.NONE);
								newChild.setText(comment.toString());
								newChild.setData(comment);
								setIcon(comment, newChild);
							}
						}
						// continue skips the normal copy of the group item itself.
						continue;
					} catch (Exception ex) {
						Log.error(InboundController.class, " recurseChildren() unable to process FieldGroup.", ex);
						continue;
					}
				}
				if (data instanceof Field) {
					Field field = (Field)data;
					// Header fields lose their repeating flag when copied.
					field.setRepeatingField(false);
				}
			}
			TreeItem newChild = new TreeItem(newParent, SWT.NONE);
			newChild.setText(data.toString());
			newChild.setData(data);
			setIcon(data, newChild);
			// A record copied under a record takes its parent string from its model parent record,
			// when it has one, and its conditions are remapped to the holder parent's record type.
			if (data instanceof com.norsalor.bridgegate.Record && oldParent.getData() instanceof com.norsalor.bridgegate.Record) {
				com.norsalor.bridgegate.Record record = (com.norsalor.bridgegate.Record)data;
				com.norsalor.bridgegate.Record parentRecord = (com.norsalor.bridgegate.Record)oldParent.getData();
				if (record.getParentRecord() != null) {
					record.setParent(record.getParentRecord().getRecordType());
				}
				remapRecordConditions(record, parentRecord.getRecordType());
			}
			// Recursion keeps the whole held subtree, depth first, under the new item.
			if (oldChild.getItemCount() > 0) {
				recurseChildren(oldChild, newChild);
			}
		}
	}
	private static void setIcon(Object data, TreeItem item) {
		// Chooses an icon from the item data; FieldGroup is tested before Record for the same
		// subtype reason as in insertTreeItemFromAction.
		if (data instanceof FieldGroup) {
			FieldGroup fg = (FieldGroup)data;
			item.setImage(getFieldGroupImage(fg));
		} else if (data instanceof com.norsalor.bridgegate.Record) {
			com.norsalor.bridgegate.Record record = (com.norsalor.bridgegate.Record)data;
			// JSON records whose parent string is NONE get the root icon.
			if (isJSON() && isTopLevelRecord(item)) {
				item.setImage(ImageManager.imgJsonRootRecord);
			} else if (record.isXML) {
				// For XML records the loop icon marks an empty element: no child items, no child
				// records or fields, and a parent other than the localized NONE text. The same
				// test decides the icon whether or not the record repeats.
				if (!record.isRepeatingField()) {
					if (item.getItemCount() == 0 && record.getRecordList().size() == 0
							&& record.getFieldList().size() == 0 && record.getParent() != null
							&& !record.getParent().equals(LocalizedText.getLocalizedString("NONE"))) {
						item.setImage(ImageManager.imgElementLoop16);
					} else {
						item.setImage(ImageManager.imgElement16);
					}
				} else if (item.getItemCount() == 0 && record.getRecordList().size() == 0
						&& record.getFieldList().size() == 0 && record.getParent() != null
						&& !record.getParent().equals(LocalizedText.getLocalizedString("NONE"))) {
					item.setImage(ImageManager.imgElementLoop16);
				} else {
					item.setImage(ImageManager.imgElement16);
				}
			} else if (DataProvider.getDataType().equals("DATABASE")) {
				item.setImage(ImageManager.imgCustomDBField16);
			} else {
				item.setImage(ImageManager.imgRecord16);
			}
		} else if (data instanceof Field) {
			Field field = (Field)data;
			// XML fields show as attributes or elements; other fields get their icon from
			// getFieldImage, which may show a repeating field.
			if (field.isXML) {
				if (field.isAttribute()) {
					item.setImage(ImageManager.imgAttribute16);
				} else {
					item.setImage(ImageManager.imgElement16);
				}
			} else {
				item.setImage(getFieldImage(field));
			}
		} else if (data instanceof CommentItem) {
			item.setImage(ImageManager.imgComment16);
		}
	}
	public static boolean isXML() {
		// The type tests read DataProvider's current data type string on each call, so they follow
		// whatever template is loaded at that moment.
		return DataProvider.getDataType().equals("XML");
	}
	public static boolean isJSON() {
		// JSON is asked of the DataType object, unlike the plain string comparisons around it.
		return DataType.getDataType(DataProvider.getDataType()).isJSON();
	}
	public static boolean isStreaming() {
		// Streaming types are shown element by element in buildBodyTree and get sort orders during
		// reconstruction; only the JSON and XML strings count.
		String dataType = DataProvider.getDataType();
		return dataType.equals("JSON") || dataType.equals("XML");
	}
	public static boolean isSalesForce() {
		return DataProvider.getDataType().equals("SALESFORCE");
	}
	public static boolean isDatabase() {
		return DataProvider.getDataType().equals("DATABASE");
	}
	public static boolean isExcel() {
		return DataProvider.getDataType().equals("EXCEL");
	}
	public static boolean isNVP() {
		return DataProvider.getDataType().equals("NVP");
	}
	public static boolean isFixedLength() {
		return DataProvider.getDataType().equals("FIXED_LENGTH");
	}
	public static boolean isCSV() {
		return DataProvider.getDataType().equals("CSV");
	}
	public static boolean isMultiDelimiter() {
		// HL7 counts as multi-delimiter too, so HL7 templates get the two-level field-group
		// limits.
		return DataProvider.getDataType().equals("HL7") || DataProvider.getDataType().equals("MULIT_DELIMITED");
	}
	public static boolean isHL7() {
		return DataProvider.getDataType().equals("HL7");
	}
	public static boolean isEDI() {
		return DataProvider.getDataType().equals("EDI");
	}
	public static boolean isUsingFullParentInRecordMappingConditions() {
		// Same test as isEDI.
		return isEDI();
	}
	public static boolean isNCPDP() {
		return DataProvider.getDataType().equals("DELIM_FLD_ID");
	}
	public static boolean isFixedLengthLike() {
		// Fixed length, or NCPDP while the header tab is selected.
		if (isFixedLength()) {
			return true;
		}
		if (isNCPDP() && isHeader()) {
			return true;
		}
		return false;
	}
	//
	// The header is the first tab of the inbound sash
	//
	public static boolean isHeader() {
		// The result depends on which tab is selected at call time, not on the item being edited,
		// so code running while another tab is shown sees false.
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		InboundSash inboundSash = (InboundSash)currentSash;
		TabFolder tabFolder = inboundSash.tabFolder;
		int i = tabFolder.getSelectionIndex();
		return i == 0;
	}
	//
	// The trailer is the third tab of the inbound sash
	//
	public static boolean isTrailer() {
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		InboundSash inboundSash = (InboundSash)currentSash;
		TabFolder tabFolder = inboundSash.tabFolder;
		int i = tabFolder.getSelectionIndex();
		return i == 2;
	}
	public static void setAllFieldLevelEncodings(String enc) {
		// Applies enc to fields of all three trees that have no encoding override yet; fields with
		// an override keep it.
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		InboundSash inboundSash = (InboundSash)currentSash;
		Tree headerTree = inboundSash.headerTree;
		Tree bodyTree = inboundSash.bodyTree;
		Tree trailerTree = inboundSash.trailerTree;
		setAllFieldLevelEncodingsRecurse(headerTree.getItems(), enc);
		setAllFieldLevelEncodingsRecurse(bodyTree.getItems(), enc);
		setAllFieldLevelEncodingsRecurse(trailerTree.getItems(), enc);
	}
	//
	// Sets the encoding only on fields that have no override yet
	//
	private static void setAllFieldLevelEncodingsRecurse(TreeItem[] items, String enc) {
		// Walks item data rather than the model, so it reaches exactly the fields currently shown
		// in the trees.
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				TreeItem item = items[i];
				if (item.getData() instanceof Field) {
					Field field = (Field)item.getData();
					if (field.getEncodingOverride() == null || field.getEncodingOverride().length() == 0) {
						field.setEncodingOverride(enc);
					}
				}
				// Recursion reaches fields at any depth, including those inside records and field
				// groups.
				if (item.getItemCount() > 0) {
					setAllFieldLevelEncodingsRecurse(item.getItems(), enc);
				}
			}
		}
	}
	public static InboundTemplateMaintenance getSelectedInboundTemplate() {
		// When nothing is in the session, the template is loaded from
		// account/group/inbound_templates with the selected name plus .xml.
		InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance)Session.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");
		//
		// Nothing selected in the session: load the template instead
		//
		if (itMaint == null)
			itMaint = Session.getInboundTemplate((String)Session.getAttribute("ACCOUNT_NAME") + "/" + getSelectedWorkflowGroupName() + "/inbound_templates", getInboundTemplateName() + ".xml", 1);
		return itMaint;
	}
	public static void createNewRecord() {
		// Adds a record named by createNewRecordName next to or inside the selected item of the
		// current tree, and adds a default mapping condition for it to the template's condition
		// list.
		final ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		final InboundSash   inboundSash   = (InboundSash)currentSash;
		//
		Tree inboundTree = inboundSash.workflowNavigatorTree;
		//
		// Check Inbound template selected
		//
		if (inboundTree.getSelection().length == 0) {
			// A navigator template must be selected, otherwise there is no template to add to.
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_IN_TEM_FIRST"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return;
		}
		//
		Tree selectedTree = getCurrentTree();
		// With nothing selected, the first top item of the tree, the Body root on the body tab, is
		// treated as selected.
		TreeItem[] selectedItems = selectedTree.getSelection();
		TreeItem selectedTreeItem = null;
		if (selectedItems.length > 0) {
			selectedTreeItem = selectedItems[0];
		} else if (selectedTree.getItemCount() > 0) {
			selectedItems = selectedTree.getItems();
			selectedTreeItem = selectedItems[0];
		}
		//
		com.norsalor.bridgegate.Record newRecord = new com.norsalor.bridgegate.Record();
		newRecord.isXML = isXML();
		newRecord.setName(createNewRecordName());
		newRecord.setDataType(DataType.getDataType(DataProvider.getDataType()));
		//
		if (selectedTreeItem == null || selectedTreeItem.getData() instanceof String) {
			// Top-level records get the parent string NONE, and on the header or trailer tab the
			// localized tab suffix as in insertTreeItemFromAction.
			newRecord.setParent("NONE");
			if (isHeader())
				newRecord.setName(newRecord.getName() + "_" + LocalizedText.getLocalizedString("TAB_HEADER"));
			else if (isTrailer())
				newRecord.setName(newRecord.getName() + "_" + LocalizedText.getLocalizedString("TAB_TRAILER"));
		} else if (selectedTreeItem.getData() instanceof com.norsalor.bridgegate.Record) {
			// A selected record, or field group since it is also a Record, becomes the parent
			// string; for other items the record owning them is used.
			com.norsalor.bridgegate.Record parentRecord = (com.norsalor.bridgegate.Record)selectedTreeItem.getData();
			newRecord.setParent(parentRecord.getName());
		} else {
			TreeItem parentItem = selectedTreeItem.getParentItem();
			if (parentItem != null && parentItem.getData() instanceof com.norsalor.bridgegate.Record) {
				com.norsalor.bridgegate.Record parentRecord = (com.norsalor.bridgegate.Record)parentItem.getData();
				newRecord.setParent(parentRecord.getName());
			}
		}
		//
		InboundTemplateMaintenance itMaint = getSelectedInboundTemplate();
		// The default condition is named after the record and compares EMPTY with the NOT flag
		// set, with the record's current parent string.
		Condition c = new Condition();
		c.setName(newRecord.getName() + " Mapping");
		c.setRecordType(newRecord.getName());
		c.setCompare("EMPTY");
		c.setCompareActionNot(true);
		c.setParentString(newRecord.getParent());
		// The condition list is created on first use so the add below cannot hit null.
		ArrayList conditions = itMaint.getConditions();
		if (conditions == null) {
			conditions = new ArrayList();
			itMaint.setConditions(conditions);
		}
		conditions.add(c);
		//
		if (selectedTreeItem == null) {
			// Only an empty tree reaches here: the record becomes the only item, and on the header
			// or trailer tab its name is written into the template header so the build methods
			// will find it.
			TreeItem newItem = new TreeItem(selectedTree, SWT.NONE);
			newItem.setText(newRecord.toString());
			newItem.setData(newRecord);
			newItem.setImage(ImageManager.imgRecord16);
			//
			selectedTree.setSelection(newItem);
			showTreeItem(false);
			//
			if (isHeader()) {
				Map th = itMaint.getTemplateHeader();
	            th.put("HEADER_RECORD_TYPE", newRecord.getName());
			}
			if (isTrailer()) {
				Map th = itMaint.getTemplateHeader();
	            th.put("TRAILER_RECORD_TYPE", newRecord.getName());
			}
		} else if (selectedTreeItem.getData() instanceof FieldGroup) {
			TreeItem newItem = null;
			// On a field group the record goes right after the group inside the owning record,
			// while its parent string, and the condition's, become the owning record's own parent
			// string.
			newItem = new TreeItem(selectedTreeItem.getParentItem(), SWT.NONE, getNextIndex(selectedTreeItem, selectedTreeItem.getParentItem()));
			if (selectedTreeItem.getParentItem().getData() instanceof com.norsalor.bridgegate.Record) {
				com.norsalor.bridgegate.Record parentRecord = (com.norsalor.bridgegate.Record)selectedTreeItem.getParentItem().getData();
				c.setParentString(parentRecord.getParent());
				newRecord.setParent(parentRecord.getParent());
			} else {
				c.setParentString("NONE");
				newRecord.setParent("NONE");
			}
			newItem.setText(newRecord.toString());
			newItem.setData(newRecord);
			newItem.setImage(ImageManager.imgRecord16);
			//
			selectedTree.setSelection(newItem);
			showTreeItem(false);
		} else if (selectedTreeItem.getData() instanceof com.norsalor.bridgegate.Record) {
			int result = SWT.YES;
			// Top-level records, with no parent item, get the new record inside without asking.
			if (selectedTreeItem.getParentItem() != null) { // Dialog
				MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
				box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_REC_INSIDE_CURR_REC_OR_DIRECTLY_AFTER"));
				box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
				result = box.open();
			}
			TreeItem newItem = null;
			if (result == SWT.YES) { // yes => inside the selected record
				// Inside placement goes at the first child record, after fields and groups.
				newItem = new TreeItem(selectedTreeItem, SWT.NONE, getFirstRecordIndex(selectedTreeItem));
			} else if (result == SWT.NO) { // no => directly after the selected record
				// After placement puts it beside the selected record and gives it the parent
				// string of the record above, or NONE under the root.
				newItem = new TreeItem(selectedTreeItem.getParentItem(), SWT.NONE, getNextIndex(selectedTreeItem, selectedTreeItem.getParentItem()));
				if (selectedTreeItem.getParentItem().getData() instanceof com.norsalor.bridgegate.Record) {
					com.norsalor.bridgegate.Record parentRecord = (com.norsalor.bridgegate.Record)selectedTreeItem.getParentItem().getData();
					c.setParentString(parentRecord.getParent());
					newRecord.setParent(parentRecord.getParent());
				} else {
					c.setParentString("NONE");
					newRecord.setParent("NONE");
				}
			} else {
				return;
			}
			newItem.setText(newRecord.toString());
			newItem.setData(newRecord);
			newItem.setImage(ImageManager.imgRecord16);
			//
			selectedTree.setSelection(newItem);
			showTreeItem(false);
		} else if (selectedTreeItem.getData() instanceof CommentItem) {
			// On a comment or field the record goes at the first record index of the parent, not
			// directly after the selection.
			TreeItem newItem = new TreeItem(selectedTreeItem.getParentItem(), SWT.NONE, getFirstRecordIndex(selectedTreeItem.getParentItem()));
			newItem.setText(newRecord.toString());
			newItem.setData(newRecord);
			newItem.setImage(ImageManager.imgRecord16);
			//
			selectedTree.setSelection(newItem);
			showTreeItem(false);
		} else if (selectedTreeItem.getData() instanceof Field) {
			TreeItem newItem = new TreeItem(selectedTreeItem.getParentItem(), SWT.NONE, getFirstRecordIndex(selectedTreeItem.getParentItem()));
			newItem.setText(newRecord.toString());
			newItem.setData(newRecord);
			newItem.setImage(ImageManager.imgRecord16);
			//
			selectedTree.setSelection(newItem);
			showTreeItem(false);
		} else if (selectedTreeItem.getData() instanceof String) {
			// On the Body root the record is appended as the root's last child with the NONE
			// parent set above.
			TreeItem newItem = new TreeItem(selectedTreeItem, SWT.NONE);
			newItem.setText(newRecord.toString());
			newItem.setData(newRecord);
			newItem.setImage(ImageManager.imgRecord16);
			//
			selectedTree.setSelection(newItem);
			showTreeItem(false);
		}
	}
	public static void createNewElement() {
		// Adds an XML element named by createNewElementName. The selected item decides the place:
		// root, record, attribute field or element field.
		Tree selectedTree = getCurrentTree();
		TreeItem[] selectedItems = selectedTree.getSelection();
		TreeItem selectedTreeItem = null;
		if (selectedItems.length > 0) {
			selectedTreeItem = selectedItems[0];
		} else if (selectedTree.getItemCount() > 0) {
			selectedItems = selectedTree.getItems();
			selectedTreeItem = selectedItems[0];
		}
		Field newField = toXmlField(null, createNewElementName(), false);
		if (selectedTreeItem != null) {
			if (selectedTreeItem.getData() instanceof String) {
				// XML allows a single root element, so a root that already has a child refuses
				// another one.
				if (selectedTreeItem.getItemCount() > 0) {
					MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					box.setMessage(LocalizedText.getLocalizedString("BOX_XML_HAS_SINGLE_ROOT_ELEM__CREATE_ELEM_BELOW_THIS_ROOT"));
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();
				} else {
					// The first element under the root is a record named with the plain localized
					// UNNAMED text, and the template header's ROOT_ELEMENT is set to the same
					// text.
					com.norsalor.bridgegate.Record newRecord = toXmlRecord(null, LocalizedText.getLocalizedString("UNNAMED"));
					TreeItem newItem = new TreeItem(selectedTreeItem, SWT.NONE);
					newItem.setText(newRecord.toString());
					newItem.setData(newRecord);
					newItem.setImage(ImageManager.imgElement16);
					//
					selectedTree.setSelection(newItem);
					showTreeItem(false);
					//
					InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance)Session.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");
					itMaint.getTemplateHeader().put("ROOT_ELEMENT", LocalizedText.getLocalizedString("UNNAMED"));
				}
			} else if (selectedTreeItem.getData() instanceof com.norsalor.bridgegate.Record) {
				int result = SWT.YES;
				// The question is skipped for records directly under the root, and the element
				// goes inside them.
				if (selectedTreeItem.getParentItem() != null && !(selectedTreeItem.getParentItem().getData() instanceof String)) { // Dialog
					MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
					box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_ELEM_INSIDE_CURR_ELEM_OR_DIRECTLY_AFTER"));
					box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
					result = box.open();
				}
				if (result == SWT.YES) {
					// Inside placement puts the new element after the record's leading attributes.
					TreeItem newItem = new TreeItem(selectedTreeItem, SWT.NONE, getFirstNonAttributeIndex(selectedTreeItem));
					newItem.setText(newField.toString());
					newItem.setData(newField);
					newItem.setImage(ImageManager.imgElement16);
					//
					selectedTree.setSelection(newItem);
					showTreeItem(false);
				} else if (result == SWT.NO) {
					TreeItem parentNode = selectedTreeItem.getParentItem();
					// After placement puts it right behind the selected record in the same parent.
					TreeItem newItem = new TreeItem(parentNode, SWT.NONE, getNextIndex(selectedTreeItem, parentNode));
					newItem.setText(newField.toString());
					newItem.setData(newField);
					newItem.setImage(ImageManager.imgElement16);
					//
					selectedTree.setSelection(newItem);
					showTreeItem(false);
				}
			} else if (selectedTreeItem.getData() instanceof Field) {
				Field field = (Field)selectedTreeItem.getData();
				if (field.isAttribute()) {
					// On an attribute the element goes into the owning element after all its
					// attributes.
					selectedTree.setSelection(addTreeItem(selectedTreeItem.getParentItem(), newField, ImageManager.imgElement16, newField.toString(), getFirstNonAttributeIndex(selectedTreeItem.getParentItem())));
					showTreeItem(false);
				} else {
					MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
					box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_ELEM_INSIDE_CURR_ELEM_OR_DIRECTLY_AFTER"));
					box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
					int result = box.open();
					if (result == SWT.YES) {
						// Yes turns the selected element into a record so it can hold the new
						// element as its first child.
						com.norsalor.bridgegate.Record newRecord = toXmlRecord(field, null);
						selectedTreeItem.setData(newRecord);
						selectedTree.setSelection(addTreeChild(selectedTreeItem, newField, ImageManager.imgElement16));
						showTreeItem(false);
					} else if (result == SWT.NO) {
						selectedTree.setSelection(addTreeSibling(selectedTreeItem, newField, ImageManager.imgElement16));
						showTreeItem(false);
					}
				}
			}
		}
	}

	private static TreeItem addTreeItem(TreeItem parent, Object data, Image icon, String label, int index) {
		// The index must lie between 0 and the parent's child count, otherwise SWT throws.
		TreeItem newItem = new TreeItem(parent, SWT.NONE, index);
		newItem.setText(label);
		newItem.setData(data);
		newItem.setImage(icon);
		return newItem;
	}

	public static TreeItem addTreeSibling(TreeItem item, Object data, Image icon) {
		// The item must have a parent item; the new item follows it directly.
		return addTreeItem(item.getParentItem(), data, icon, data.toString(), getNextIndex(item, item.getParentItem()));
	}

	public static TreeItem addTreeChild(TreeItem parent, Object data, Image icon) {
		// Index 0 puts the newest child first.
		return addTreeItem(parent, data, icon, data.toString(), 0);
	}

	public static void createNewAttribute() {
		// Adds an attribute named by createNewAttributeName. A selected attribute gets a sibling
		// after it, a selected element is turned into a record and gets the attribute as first
		// child, and a selected record gets it as first child; other selections add nothing.
		Field newField = toXmlField(null, createNewAttributeName(), true);
		Tree selectedTree = getCurrentTree();
		TreeItem[] items = selectedTree.getSelection();
		if (items.length == 0) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_ELEM_TO_ADD_ATTR_TO"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return;
		} else {
			TreeItem item = items[0];
			if (item.getData() instanceof Field) {
				Field field = (Field) item.getData();
				if (field.isAttribute()) {
					// Set as sibling
					selectedTree.setSelection(new TreeItem[]{addTreeSibling(item, newField, ImageManager.imgAttribute16)});
					showTreeItem(false);
				} else {
					// Convert element to record
					Record newRecord = toXmlRecord(field, null);
					// Only the item's data changes to the record; the attribute then becomes its
					// first child.
					item.setData(newRecord);
					// add child
					selectedTree.setSelection(new TreeItem[]{addTreeChild(item, newField, ImageManager.imgAttribute16)});
					showTreeItem(false);
				}
			} else if (item.getData() instanceof Record) {
				selectedTree.setSelection(new TreeItem[]{addTreeChild(item, newField, ImageManager.imgAttribute16)});
				showTreeItem(false);
			}
		}
	}

	public static String createNewFieldName(TreeItem parentItem) {
		// Scans sibling fields whose map name starts with the localized UNNAMED text, ignoring
		// case, and returns that text plus one more than the highest number after it. With UNNAMED
		// reading Unnamed and siblings Unnamed1, Unnamed4 and UnnamedX the result is Unnamed5;
		// with none it is Unnamed1.
		String retVal = LocalizedText.getLocalizedString("UNNAMED");
		int newNumber = 0;
		TreeItem[] siblings = parentItem.getItems();
		for (int i = 0; i < siblings.length; i++) {
			TreeItem sibling = siblings[i];
			if (sibling.getData() instanceof Field) {
				Field field = (Field) sibling.getData();
				String thisFieldName = field.getMapName();
				if (thisFieldName != null && thisFieldName.toUpperCase().startsWith(retVal.toUpperCase())) {
					try {
						String strNumber = thisFieldName.substring(thisFieldName.indexOf(retVal) + retVal.length());
						// Only a numeric rest counts, so UnnamedX is ignored; a failing parse is
						// printed and skipped.
						if (strNumber != null && !strNumber.isEmpty() && TextUtil.isNumeric(strNumber)) {
							int thisNumber = Integer.parseInt(strNumber);
							newNumber = Math.max(thisNumber, newNumber);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		newNumber++;
		return retVal + newNumber;
	}

	public static String createNewFieldGroupName(TreeItem parentItem) {
		// Same numbering as createNewFieldName but over the names of sibling field groups.
		String retVal = LocalizedText.getLocalizedString("UNNAMED");
		int newNumber = 0;
		TreeItem[] siblings = parentItem.getItems();
		for (int i = 0; i < siblings.length; i++) {
			TreeItem sibling = siblings[i];
			if (sibling.getData() instanceof FieldGroup) {
				FieldGroup fieldGroup = (FieldGroup) sibling.getData();
				String thisFieldGroupName = fieldGroup.getName();
				if (thisFieldGroupName != null && thisFieldGroupName.toUpperCase().startsWith(retVal.toUpperCase())) {
					try {
						String strNumber = thisFieldGroupName.substring(thisFieldGroupName.indexOf(retVal) + retVal.length());
						if (strNumber != null && !strNumber.isEmpty() && TextUtil.isNumeric(strNumber)) {
							int thisNumber = Integer.parseInt(strNumber);
							newNumber = Math.max(thisNumber, newNumber);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		newNumber++;
		return retVal + newNumber;
	}

	public static String createNewElementName() {
		// Numbers elements across the whole body tree below the Body root, unlike field names,
		// which are numbered among siblings only; e.g. Unnamed2 in one record and Unnamed7 in
		// another give Unnamed8.
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		InboundSash inboundSash = (InboundSash) currentSash;
		Tree bodyTree = inboundSash.bodyTree;

		String retVal = LocalizedText.getLocalizedString("UNNAMED");
		int bodyNum = 0;
		try {
			TreeItem item;
			TreeItem[] items = bodyTree.getItems();
			if (items.length > 0) {
				item = items[0];
				items = item.getItems();
				if (items.length > 0) {
					for (int i = 0; i < items.length; i++) {
						item = items[i];
						bodyNum = createNewElementNameRecurse(item, bodyNum);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Without any matching element the result is the UNNAMED text followed by 1.
		bodyNum++;
		return retVal + bodyNum;
	}

	private static int createNewElementNameRecurse(TreeItem parentItem, int newNumber) {
		String retVal = LocalizedText.getLocalizedString("UNNAMED");
		String thisItemName = parentItem.getText();
		// Angle brackets in labels are turned into spaces and trimmed, so a label <Unnamed3> reads
		// Unnamed3 for the comparison.
		thisItemName = thisItemName.replace('<', ' ');
		thisItemName = thisItemName.replace('>', ' ');
		thisItemName = thisItemName.trim();
		Object obj = parentItem.getData();
		if (obj instanceof Record || obj instanceof Field) {
			if (obj instanceof Field) {
				Field fld = (Field) obj;
				if (fld.isAttribute()) {
					// Attributes are numbered separately by createNewAttributeName, so they are
					// left out here.
					return newNumber;   // don't include attributes
				}
			}
			if (thisItemName != null && thisItemName.toUpperCase().startsWith(retVal.toUpperCase())) {
				try {
					String strNumber = thisItemName.substring(thisItemName.indexOf(retVal) + retVal.length());
					if (strNumber != null && !strNumber.isEmpty() && TextUtil.isNumeric(strNumber)) {
						int thisNumber = Integer.parseInt(strNumber);
						newNumber = Math.max(thisNumber, newNumber);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Only records and element fields are descended into; other items end the walk at
			// their level.
			TreeItem[] items = parentItem.getItems();
			if (items.length > 0) {
				for (int i = 0; i < items.length; i++) {
					TreeItem item = items[i];
					newNumber = createNewElementNameRecurse(item, newNumber);
				}
			}
		}
		return newNumber;
	}

	public static String createNewAttributeName() {
		// Same search as createNewElementName but counting only attribute fields of the body tree.
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		InboundSash inboundSash = (InboundSash) currentSash;
		Tree bodyTree = inboundSash.bodyTree;

		String retVal = LocalizedText.getLocalizedString("UNNAMED");
		int bodyNum = 0;
		try {
			TreeItem item;
			TreeItem[] items = bodyTree.getItems();
			if (items.length > 0) {
				item = items[0];
				items = item.getItems();
				if (items.length > 0) {
					for (int i = 0; i < items.length; i++) {
						item = items[i];
						bodyNum = createNewAttributeNameRecurse(item, bodyNum);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		bodyNum++;
		return retVal + bodyNum;
	}

	private static int createNewAttributeNameRecurse(TreeItem parentItem, int newNumber) {
		String retVal = LocalizedText.getLocalizedString("UNNAMED");
		String thisItemName = parentItem.getText();
		// The Attribute: label prefix is removed before the name is compared.
		thisItemName = thisItemName.replace("Attribute:", "");
		thisItemName = thisItemName.trim();
		Object obj = parentItem.getData();
		if (obj instanceof Field) {
			Field fld = (Field) obj;
			if (fld.isAttribute()) {   // only include attributes
				if (thisItemName != null && thisItemName.toUpperCase().startsWith(retVal.toUpperCase())) {
					try {
						String strNumber = thisItemName.substring(thisItemName.indexOf(retVal) + retVal.length());
						if (strNumber != null && !strNumber.isEmpty() && TextUtil.isNumeric(strNumber)) {
							int thisNumber = Integer.parseInt(strNumber);
							newNumber = Math.max(thisNumber, newNumber);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		// Every item is descended into, whatever its data, so attributes at any depth are found.
		TreeItem[] items = parentItem.getItems();
		if (items.length > 0) {
			for (int i = 0; i < items.length; i++) {
				TreeItem item = items[i];
				newNumber = createNewAttributeNameRecurse(item, newNumber);
			}
		}
		return newNumber;
	}

	public static String createNewRecordName() {
		// Finds the highest number after the UNNAMED text among record names in the header, body
		// and trailer trees and adds one, so new record names do not repeat across the three
		// trees.
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		InboundSash inboundSash = (InboundSash) currentSash;
		Tree headerTree = inboundSash.headerTree;
		Tree bodyTree = inboundSash.bodyTree;
		Tree trailerTree = inboundSash.trailerTree;

		String retVal = LocalizedText.getLocalizedString("UNNAMED");
		int newNumber = 0;
		int headerNum = 0;
		int bodyNum = 0;
		int tempBodyNum = 0;
		int trailerNum = 0;
		try {
			TreeItem item;
			TreeItem[] items = headerTree.getItems();
			if (items.length > 0) {
				item = items[0];
				// Only the first top item of the header and of the trailer tree is searched, with
				// the records below it.
				headerNum = createNewRecordNameRecurse(item, 0);
			}

			items = bodyTree.getItems();
			if (items.length > 0) {
				item = items[0];
				items = item.getItems();
				if (items.length > 0) {
					for (int i = 0; i < items.length; i++) {
						item = items[i];
						// Each record under the Body root is searched separately and the highest
						// result kept.
						tempBodyNum = createNewRecordNameRecurse(item, 0);
						bodyNum = Math.max(tempBodyNum, bodyNum);
					}
				}
			}

			items = trailerTree.getItems();
			if (items.length > 0) {
				item = items[0];
				trailerNum = createNewRecordNameRecurse(item, 0);
			}
			newNumber = Math.max(headerNum, bodyNum);
			newNumber = Math.max(newNumber, trailerNum);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An exception in the search is printed and the count reached so far is used.
		newNumber++;
		return retVal + newNumber;
	}

	private static int createNewRecordNameRecurse(TreeItem parentItem, int newNumber) {
		String retVal = LocalizedText.getLocalizedString("UNNAMED");
		// The item must hold a Record; callers pass record items and the loop below only recurses
		// into record children.
		Record record = (Record) parentItem.getData();
		String thisRecordName = record.getName();
		if (thisRecordName != null && thisRecordName.toUpperCase().startsWith(retVal.toUpperCase())) {
			try {
				String strNumber = thisRecordName.substring(thisRecordName.indexOf(retVal) + retVal.length());
				if (strNumber != null && !strNumber.isEmpty() && TextUtil.isNumeric(strNumber)) {
					int thisNumber = Integer.parseInt(strNumber);
					newNumber = Math.max(thisNumber, newNumber);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		TreeItem[] items = parentItem.getItems();
		for (int i = 0; i < items.length; i++) {
			TreeItem item = items[i];
			if (item.getData() instanceof Record) {
				newNumber = createNewRecordNameRecurse(item, newNumber);
			}
		}
		return newNumber;
	}


	public static void createNewField() {
		// Adds an ALPHA field with the default encoding next to or inside the selected item, named
		// by createNewFieldName among the fields of the record that receives it.
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		InboundSash inboundSash = (InboundSash) currentSash;
		Tree inboundTree = inboundSash.workflowNavigatorTree;

		if (inboundTree.getSelection().length == 0) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_IN_TEM_FIRST"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return;
		}

		Tree selectedTree = getCurrentTree();
		TreeItem[] items = selectedTree.getSelection();
		if (items.length == 0) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_REC_TO_ADD_FLD_TO"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return;
		} else {
			TreeItem item = items[0];
			Field field = new Field();
			field.setFieldType("ALPHA");
			field.setEncodingOverride(DataProvider.getDefaultEncoding());
			if (item.getData() instanceof String) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_CANNOT_PLACE_FLD_HERE_MUST_BE_ADDED_TO_REC"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
			} else if (item.getData() instanceof Record) {
				// A plain record gets the field at index 0 without asking; a field group asks
				// whether inside (index 0) or after it in the owning record.
				int result = SWT.YES;
				String newFieldName = createNewFieldName(item);
				field.setMapName(newFieldName);
				field.setDescr(newFieldName);
				if (item.getData() instanceof FieldGroup) {
					MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.CANCEL | SWT.YES | SWT.NO);
					box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_FLD_INSIDE_CURR_FLDGRP_OR_DIRECTLY_AFTER"));
					box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
					result = box.open();
				}
				if (result == SWT.CANCEL) {
					return;
				}
				// No moves the placement to the group's parent item, so the field joins the owning
				// record.
				TreeItem parentItem = (result == SWT.NO ? item.getParentItem() : item);
				int index = (result == SWT.NO ? getNextIndex(item, parentItem) : 0);
				field.setParentRecord((Record) parentItem.getData());
				field.setRecordType(((Record) parentItem.getData()).getName());
				selectedTree.setSelection(new TreeItem[]{addTreeItem(parentItem, field, ImageManager.imgField16, field.toString(), index)});
				showTreeItem(false);
			} else if (item.getData() instanceof CommentItem) {
				// A comment gets the new field right after it in the same record.
				TreeItem parentItem = item.getParentItem();
				if (parentItem != null && parentItem.getData() instanceof Record) {
					String newFieldName = createNewFieldName(parentItem);
					field.setMapName(newFieldName);
					field.setDescr(newFieldName);
					field.setParentRecord((Record) parentItem.getData());
					field.setRecordType(((Record) parentItem.getData()).getName());
				} else {
					field.setMapName(LocalizedText.getLocalizedString("UNNAMED"));
					field.setDescr(LocalizedText.getLocalizedString("UNNAMED"));
				}
				TreeItem newItem = addTreeSibling(item, field, ImageManager.imgField16);
				selectedTree.setSelection(new TreeItem[]{newItem});
				showTreeItem(false);
			} else if (item.getData() instanceof Field) {
				TreeItem parentItem = item.getParentItem();
				if (parentItem != null && parentItem.getData() instanceof Record) {
					String newFieldName = createNewFieldName(parentItem);
					field.setMapName(newFieldName);
					field.setDescr(newFieldName);
					field.setParentRecord((Record) parentItem.getData());
					field.setRecordType(((Record) parentItem.getData()).getName());
				} else {
					field.setMapName(LocalizedText.getLocalizedString("UNNAMED"));
					field.setDescr(LocalizedText.getLocalizedString("UNNAMED"));
				}
				// Only fields created next to another field get the HL7 data type ST here.
				if (isHL7()) {
					field.setHl7DataType("ST");
				}
				TreeItem newItem = addTreeSibling(item, field, ImageManager.imgField16);
				selectedTree.setSelection(new TreeItem[]{newItem});
				showTreeItem(false);
			}
		}
	}

	public static void createNewFieldGroup() {
		// Adds a field group named by createNewFieldGroupName next to or inside the selected item.
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		InboundSash inboundSash = (InboundSash) currentSash;
		Tree inboundTree = inboundSash.workflowNavigatorTree;

		if (inboundTree.getSelection().length == 0) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_IN_TEM_FIRST"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return;
		}

		Tree selectedTree = getCurrentTree();
		TreeItem[] items = selectedTree.getSelection();
		if (items.length == 0) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_REC_TO_ADD_FLD_TO"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return;
		} else {
			TreeItem item = items[0];
			FieldGroup fieldGroup = new FieldGroup();
			TreeItem newItem;
			if (item.getData() instanceof String) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_CANNOT_PLACE_FLD_GRP_HERE_MUST_BE_ADDED_TO_REC"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
			} else if (item.getData() instanceof FieldGroup) {
				String newFieldName = createNewFieldGroupName(item);
				fieldGroup.setName(newFieldName);
				// EDI allows one group level, so the new group goes after the selected one inside
				// the owning record.
				if (isEDI()) {
					TreeItem parentItem = item.getParentItem();
					if (parentItem != null && parentItem.getData() instanceof Record) {
						newFieldName = createNewFieldGroupName(parentItem);
						fieldGroup.setName(newFieldName);
						fieldGroup.setParentRecord((Record) parentItem.getData());
					} else {
						fieldGroup.setName(LocalizedText.getLocalizedString("UNNAMED"));
					}
					newItem = new TreeItem(item.getParentItem(), SWT.NONE, getNextIndex(item, item.getParentItem()));
				} else {
					// Other types nest the new group as first child unless the lineage count from
					// Utils is already 2 or more; NCPDP always nests.
					if (!isNCPDP() && Utils.getFieldGroupCountForLineage(item) >= 2) {
						// Add parallel
						newItem = new TreeItem(item.getParentItem(), SWT.NONE, Utils.getSelectedTreeIndex(selectedTree));
					} else {
						// Add child
						newItem = new TreeItem(item, SWT.NONE, 0);
					}
				}
				newItem.setText(fieldGroup.toString());
				newItem.setData(fieldGroup);
				// After placement the parent record is set to the selected group itself, replacing
				// the value set in the EDI branch.
				fieldGroup.setParentRecord((Record) item.getData());
				newItem.setImage(ImageManager.imgFieldGroup16);
				selectedTree.setSelection(new TreeItem[]{newItem});
				showTreeItem(false);
			} else if (item.getData() instanceof Record) {
				String newFieldName = createNewFieldGroupName(item);
				fieldGroup.setName(newFieldName);
				// A record gets the new group as its first child.
				newItem = new TreeItem(item, SWT.NONE, 0);
				newItem.setText(fieldGroup.toString());
				newItem.setData(fieldGroup);
				fieldGroup.setParentRecord((Record) item.getData());
				newItem.setImage(ImageManager.imgFieldGroup16);
				selectedTree.setSelection(new TreeItem[]{newItem});
				showTreeItem(false);
			} else if (item.getData() instanceof Field) {
				TreeItem parentItem = item.getParentItem();
				if (parentItem != null && parentItem.getData() instanceof Record) {
					String newFieldName = createNewFieldGroupName(parentItem);
					fieldGroup.setName(newFieldName);
					fieldGroup.setParentRecord((Record) parentItem.getData());
				} else {
					fieldGroup.setName(LocalizedText.getLocalizedString("UNNAMED"));
				}
				// A field gets the new group right after it, in the record that owns the field.
				newItem = new TreeItem(item.getParentItem(), SWT.NONE, getNextIndex(item, item.getParentItem()));
				newItem.setText(fieldGroup.toString());
				newItem.setData(fieldGroup);
				newItem.setImage(ImageManager.imgFieldGroup16);
				selectedTree.setSelection(new TreeItem[]{newItem});
				showTreeItem(false);
			}
		}
	}

    public static void deleteItem()
    {
        // Deletes all selected items of the current tree after one confirmation, then selects a
        // neighbouring item.
        ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
        InboundSash inboundSash = (InboundSash)currentSash;

        TreeItem pItem = null;

        Tree inboundTree = inboundSash.workflowNavigatorTree;

        if(inboundTree.getSelection().length == 0)
        {
            MessageBox box = new MessageBox(TemplateController.shell, SWT.OK | SWT.ICON_ERROR);
            box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_IN_TEM_FIRST"));
            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();
            return;
        }

        Tree selectedTree = getCurrentTree();

        TreeItem[] items = selectedTree.getSelection();

        if (items.length == 0)
        {
            MessageBox box = new MessageBox(TemplateController.shell, SWT.OK | SWT.ICON_ERROR);
            box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_ITEM_TO_DEL"));
            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();
            return;
        }

        selectedTree.indexOf(items[0]);

        if (items.length == 0)
        {
            MessageBox box = new MessageBox(TemplateController.shell, SWT.OK | SWT.ICON_ERROR);
            box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_ITEM_TO_DEL"));
            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();
            return;
        }

        TreeItem testForRoot = items[0];

        // On the body tab, top-level items, namely the Body root, and JSON top-level records
        // cannot be deleted; on the header and trailer tabs top items are records and may be.
        if ((testForRoot.getParentItem() == null || (isJSON() && isTopLevelRecord(testForRoot))) && !isHeader() && !isTrailer())
        {
            MessageBox box = new MessageBox(TemplateController.shell, SWT.OK | SWT.ICON_ERROR);
            box.setMessage(LocalizedText.getLocalizedString("BOX_CANNOT_DEL_TOP_LEVEL_ITEM"));
            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();
            return;
        }

        String message = "";

        // The confirmation lists each selected item's data text in brackets, one per line.
        for (int i = 0; i < items.length; i++)
        {
            TreeItem item = items[i];
            message += ("[" + item.getData() + "]\n");
        }

        CustomMessageBox3 box = new CustomMessageBox3(TemplateController.shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO, ImageManager.imgMessageBoxInfoIcon32);
        box.setMessageCaption(LocalizedText.getLocalizedString("BOX_SURE_YOU_WANT_TO_DEL"));
        box.setMessage(message);
        box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
        int result = box.open();

        if (result != SWT.YES)
        {
            return;
        }

        // When the first selected item is the header or trailer record, its type is removed from
        // the template header, leaving no header or trailer record.
        if (testForRoot.getParentItem() == null)
        {
            if (isHeader())
            {
                InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance)Session.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");
                itMaint.getTemplateHeader().remove("HEADER_RECORD_TYPE");
            }
            else if (isTrailer())
            {
                InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance)Session.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");
                itMaint.getTemplateHeader().remove("TRAILER_RECORD_TYPE");
            }
        }

        // pItem carries the candidate for the next selection through the loop; it changes when a
        // later item has a previous sibling.
        for (int i = 0; i < items.length; i++)
        {
            TreeItem item = items[i];
            pItem = deleteCurrentItem(item, pItem);
        }

        if (selectedTree.getItemCount() > 0)
        {
            selectedTree.setSelection(new TreeItem[] {selectedTree.getParentItem()});
            if (pItem == null)
            {
                selectedTree.setSelection(new TreeItem[] {selectedTree.getItems()[0]});
            }

            else
            {
                selectedTree.setSelection(pItem);
            }
        }
        showTreeItem(false);
    }

    public static Tree getCurrentTree()
    {
        // Maps tab index 0, 1 and 2 to the header, body and trailer trees.
        ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
        InboundSash inboundSash = (InboundSash)currentSash;

        TabFolder tabFolder = inboundSash.tabFolder;

        int i = tabFolder.getSelectionIndex();

        if (i == 0)
        {
            return inboundSash.headerTree;
        }

        else if (i == 1)
        {
            return inboundSash.bodyTree;
        }

        else if (i == 2)
        {
            return inboundSash.trailerTree;
        }

        // No tab selected gives index -1 and a null tree, which callers must check.
        return null;
    }

    public static void showTreeItem(boolean forceRefresh)
    {
        try
        {
            Tree tree = getCurrentTree();

            if (tree == null)
            {
                return;
            }

            TreeItem[] items = tree.getSelection();

            if (items.length > 0)
            {
                TreeItem item = items[0];

                // Skips the rebuild when the same item is still selected and no refresh was asked
                // for.
                if (!forceRefresh && selectedRecordTreeItem != null && item == selectedRecordTreeItem)
                {
                    return;
                }

                selectedRecordTreeItem = item;

                // The placeholder item shown when no template is loaded gets no detail screen.
                if (item.getText().equals(LocalizedText.getLocalizedString("TXT_NO_IN_TEM_SEL")))
                {
                    return;
                }

                ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
                InboundSash inboundSash = (InboundSash) currentSash;

                SashForm centerSash = inboundSash.centerSash;

                // The previous detail screen is disposed before the new one is built into the same
                // sash.
                removeAllControls(centerSash);

                Object data = selectedRecordTreeItem.getData();

                // The tests run in order: root String, comment, database and SALESFORCE types,
                // field group, record, field. A field group in a database template therefore falls
                // into the database branch and, as a Record, gets the database record screen.
                if (data instanceof String)
                {
                    showHelpScreen();
                }

                else if (data instanceof CommentItem)
                {
                    selectedItemScreen = new CommentScreen(tree, item, centerSash);
                }

                else if (isDatabase())
                {
                    if (data instanceof Record)
                    {
                        selectedItemScreen = new RecordDatabaseScreen(tree, item, centerSash);
                    }

                    else if (data instanceof Field)
                    {
                        selectedItemScreen = new FieldDatabaseScreen(centerSash);
                    }
                }

                else if (isSalesForce())
                {
                    if (data instanceof Record)
                    {
                        selectedItemScreen = new RecordSalesForceScreen(tree, item, centerSash);
                    }

                    else if (data instanceof Field)
                    {
                        selectedItemScreen = new FieldSalesForceScreen(tree, item, centerSash);
                    }
                }

                else if (data instanceof FieldGroup)
                {
                    selectedItemScreen = new RecordFieldGroupScreen((Record) data, centerSash);
                }

                else if (data instanceof Record)
                {
                    // Non-database record screens depend on the type: XML elements, JSON objects,
                    // or the plain record screen for other types.
                    if (isXML())
                    {
                        selectedItemScreen = new ElementScreen(tree, item, centerSash);
                    }

                    else if (isJSON())
                    {
                        selectedItemScreen = new JSONObjectScreen(tree, item, centerSash);
                    }

                    else
                        selectedItemScreen = new RecordScreen((Record) data, centerSash);
                }

                else if (data instanceof Field)
                {
                    if (isXML())
                    {
                        Field field = (Field)data;
                        if (field.isAttribute())
                        {
                            selectedItemScreen = new AttributeScreen(tree, item, centerSash);
                        }

                        else
                        {
                            selectedItemScreen = new ElementScreen(tree, item, centerSash);
                        }
                    }

                    else
                    {
                        selectedItemScreen = new FieldScreen(tree, item, centerSash);
                    }
                }

                // The template properties are refreshed after each selection, and the root element
                // properties for XML and JSON as well.
                inboundSash.templatePropertiesScreen.populateGroupByProperties();

                if (isStreaming())
                {
                    inboundSash.templatePropertiesScreen.populateRootElementProperties();
                }

                centerSash.layout(true);
            }

            else
            {
                showHelpScreen();
            }
        }

        catch (Throwable t)
        {
            // Any error while building the screen is shown in an ExceptionScreen instead of
            // breaking the event loop.
            new ExceptionScreen(t);
        }
    }

    public static void showHelpScreen()
    {
        // Replaces the detail area with a titled browser showing the inbound help page.
        ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
        InboundSash inboundSash = (InboundSash) currentSash;

        SashForm centerSash = inboundSash.centerSash;

        removeAllControls(centerSash);

        ViewForm viewForm = new ViewForm(centerSash, SWT.NONE);

        viewForm.marginHeight = 5;

        Composite leftComposite = new Composite(viewForm, SWT.NONE);
        leftComposite.setLayout(new FormLayout());

        Label lblIcon = new Label(leftComposite, SWT.LEFT);
        lblIcon.setImage(ImageManager.imgHelpIcon16);

        Label lblCaption = new Label(leftComposite, SWT.LEFT);
        lblCaption.setText(LocalizedText.getLocalizedString("LBL_HELP"));

        viewForm.setTopLeft(leftComposite);

        // The icon sits at the top-left 2 pixels in; the caption starts 5 pixels right of the icon
        // and 2 pixels down.
        FormData data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 2);
        lblIcon.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 2);
        data.left = new FormAttachment(lblIcon, 5);
        lblCaption.setLayoutData(data);

        File file = new File(".");
        // The help page is looked up in a docs folder next to the working directory, below the
        // session's RESOURCE_PATH.
        String url = file.getAbsolutePath() + "/../docs/" + Session.getAttribute("RESOURCE_PATH") + "/Workbench/screens/inbound/index.html";

        Browser browser = Session.createHelpScreen(viewForm, url);

        viewForm.setContent(browser);

        centerSash.layout(true);
        
        Utils.changeStyles (centerSash);
    }

    public static void showDocumentScreen(String docName)
    {
        // Shows an HTML document from the selected group's inbound_templates folder in the detail
        // area.
        ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
        InboundSash inboundSash = (InboundSash) currentSash;

        SashForm centerSash = inboundSash.centerSash;

        removeAllControls(centerSash);

        ViewForm viewForm = new ViewForm(centerSash, SWT.NONE);

        viewForm.marginHeight = 5;

        Composite leftComposite = new Composite(viewForm, SWT.NONE);
        leftComposite.setLayout(new FormLayout());

        Label lblIcon = new Label(leftComposite, SWT.LEFT);
        lblIcon.setImage(ImageManager.imgPage16);

        Label lblCaption = new Label(leftComposite, SWT.LEFT);
        // The caption shows the extension: guide.html gives html, and a name without a dot gives
        // the whole name because lastIndexOf returns -1 and the substring starts at 0.
        lblCaption.setText(LocalizedText.getLocalizedString("LBL_DOCUMENT_TYPE") + ": " + docName.substring(docName.lastIndexOf(".") + 1));

        viewForm.setTopLeft(leftComposite);

        FormData data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.left = new FormAttachment(0, 2);
        lblIcon.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 2);
        data.left = new FormAttachment(lblIcon, 5);
        lblCaption.setLayoutData(data);

        // The folder is built from the navigator's current group, so the document must belong to
        // the selected group.
        String acctGroupFolder = (String)com.norsalor.bridgegate.gui.control.Session.getAttribute("ACCOUNT_NAME") + "/" + getSelectedWorkflowGroupName() + "/inbound_templates";

        String url = BridgeGateController.getInstance().getAccountRootDir() + "/" + acctGroupFolder + "/" + docName;

        url = FileUtil.makePathConsistant(url);

        Browser browser = Session.createHelpScreen(viewForm, url);

        viewForm.setContent(browser);

        centerSash.layout(true);
    }

    private static void removeAllControls(SashForm inboundSash)
    {
        // Disposes every child of the given sash, skipping null or already disposed ones, then
        // lays the sash out.
        Control children[] = inboundSash.getChildren();

        for (int i=0; i<children.length; i++)
        {
            Control c = children[i];

            if (c == null || c.isDisposed())
            {
                continue;
            }

            c.dispose();
        }

        inboundSash.layout(true);
    }

    public static void createNewRecordEditRule()
    {
        // Needs a RecordScreen in selectedItemScreen. Adds a FIELD_RULE edit rule to the selected
        // record and a matching item to the screen's rule tree.
        RecordScreen screen = (RecordScreen)selectedItemScreen;

        Tree fieldRuleTree = screen.fieldRuleTree;
        Menu condMenu = fieldRuleTree.getMenu();
        // Menu item 1 of the rule tree is enabled because the list now has a rule; the delete
        // counterpart disables it again when the list empties.
        MenuItem addFieldRuleMI = condMenu.getItem(1);
        addFieldRuleMI.setEnabled(true);

        EditRule rule = new EditRule();
        rule.setRuleType("FIELD_RULE");

        // The model record comes from DataProvider's selected item, which must be the record this
        // screen shows.
        Record record = (Record)DataProvider.getSelectedItem();

        record.addRule(rule);

        TreeItem item = new TreeItem(fieldRuleTree, SWT.NONE);
        item.setText(LocalizedText.getLocalizedString("TXT_INKNOWN_RULE_TYPE"));
        item.setData(rule);
        item.setImage(ImageManager.imgEditRule16);

        fieldRuleTree.setSelection(new TreeItem[] {item});

        screen.selectEditRule();
    }

    public static void createNewRecordFieldGroupEditRule()
    {
        // Needs a RecordFieldGroupScreen shown; otherwise works like createNewRecordEditRule for
        // field groups.
        RecordFieldGroupScreen screen = (RecordFieldGroupScreen)selectedItemScreen;

        Tree fieldRuleTree = screen.fieldRuleTree;
        Menu condMenu = fieldRuleTree.getMenu();
        MenuItem addFieldRuleMI = condMenu.getItem(1);
        addFieldRuleMI.setEnabled(true);

        FieldGroup record = (FieldGroup)DataProvider.getSelectedItem();

        EditRule rule = addEditRuleInList(record);

        TreeItem item = new TreeItem(fieldRuleTree, SWT.NONE);
        item.setText(LocalizedText.getLocalizedString("TXT_INKNOWN_RULE_TYPE"));
        item.setData(rule);
        item.setImage(ImageManager.imgEditRule16);

        fieldRuleTree.setSelection(new TreeItem[] {item});

        screen.selectEditRule();
    }

    public static EditRule addEditRuleInList(FieldGroup record)
    {
        // Adds a FIELD_RULE rule to the group through addRule, then makes sure getEditRuleList is
        // no longer null.
        EditRule rule = new EditRule();
        rule.setRuleType("FIELD_RULE");

        record.addRule(rule);

        ArrayList<EditRule> rules = record.getEditRuleList();

        // An empty list is set when none exists, so deleteEditRuleInList can call remove on it
        // without a null check.
        if (rules == null)
        {
            rules = new ArrayList();
            record.setEditRuleList(rules);
        }

        return rule;
    }

    public static void deleteSelectedDynamicClauseValue()
    {
        // Needs a RecordDatabaseScreen shown. Removes the selected clause field from the screen's
        // list and tree.
        RecordDatabaseScreen screen = (RecordDatabaseScreen)selectedItemScreen;

        Tree dynamicClauseTree = screen.dynamicClauseTree;
        ArrayList clauseFieldList = screen.clauseFieldList;

        TreeItem[] items = dynamicClauseTree.getSelection();

        if (items.length == 0)
        {
            MessageBox box = new MessageBox(TemplateController.shell, SWT.OK | SWT.ICON_ERROR);
            box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_DYNAMIC_CALUSE_TO_DEL"));
            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();
            return;
        }

        TreeItem item = items[0];

        Field field = (Field)item.getData();
        clauseFieldList.remove(field);

        item.dispose();

        // The first remaining clause is selected so the screen always shows one when any exist.
        if (dynamicClauseTree.getItemCount() > 0)
        {
            items = dynamicClauseTree.getItems();
            dynamicClauseTree.setSelection(new TreeItem[] {items[0]});
        }

        screen.selectDynamicClauseValue();
    }

    public static void deleteSelectedSubQueryLink()
    {
        // Needs a RecordDatabaseScreen shown; removes the selected query link from the screen's
        // list and tree.
        RecordDatabaseScreen screen = (RecordDatabaseScreen)selectedItemScreen;

        Tree subQueryTree = screen.subQueryTree;
        ArrayList queryLinks = screen.queryLinks;

        TreeItem[] items = subQueryTree.getSelection();

        if (items.length == 0)
        {
            MessageBox box = new MessageBox(TemplateController.shell, SWT.OK | SWT.ICON_ERROR);
            box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_DYNAMIC_CALUSE_TO_DEL"));
            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();
            return;
        }

        TreeItem item = items[0];

        QueryLink ql = (QueryLink)item.getData();
        queryLinks.remove(ql);

        item.dispose();

        if (subQueryTree.getItemCount() > 0)
        {
            items = subQueryTree.getItems();
            subQueryTree.setSelection(new TreeItem[] {items[0]});
        }

        screen.selectSubQueryLink();
    }

    public static void deleteSelectedRecordEditRule()
    {
        // Needs a RecordScreen shown. Removes the selected rule from the selected record's rule
        // list and the tree.
        RecordScreen screen = (RecordScreen)selectedItemScreen;

        Tree fieldRuleTree = screen.fieldRuleTree;

        TreeItem[] items = fieldRuleTree.getSelection();

        if (items.length == 0)
        {
            MessageBox box = new MessageBox(TemplateController.shell, SWT.OK | SWT.ICON_ERROR);
            box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_SIT_FLD_RULE_TO_DEL"));
            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();
            return;
        }

        TreeItem item = items[0];

        EditRule rule = (EditRule)item.getData();
        Record record = (Record)DataProvider.getSelectedItem();
        ArrayList rules = record.getEditRuleList();
        rules.remove(rule);

        item.dispose();

        // Menu item 1 is disabled once the rule tree is empty, matching createNewRecordEditRule,
        // which enables it.
        if (fieldRuleTree.getItems().length <= 0)
        {
            Menu condMenu = fieldRuleTree.getMenu();
            MenuItem addFieldRuleMI = condMenu.getItem(1);
            addFieldRuleMI.setEnabled(false);
        }

        screen.selectEditRule();
    }

    public static void deleteSelectedRecordFieldGroupEditRule()
    {
        // Needs a RecordFieldGroupScreen shown; works like deleteSelectedRecordEditRule for field
        // groups.
        RecordFieldGroupScreen screen = (RecordFieldGroupScreen)selectedItemScreen;

        Tree fieldRuleTree = screen.fieldRuleTree;

        TreeItem[] items = fieldRuleTree.getSelection();

        if (items.length == 0)
        {
            MessageBox box = new MessageBox(TemplateController.shell, SWT.OK | SWT.ICON_ERROR);
            box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_SIT_FLD_RULE_TO_DEL"));
            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();
            return;
        }

        TreeItem item = items[0];

        EditRule rule = (EditRule)item.getData();
        FieldGroup record = (FieldGroup)DataProvider.getSelectedItem();
        deleteEditRuleInList(record, rule);

        item.dispose();

        if (fieldRuleTree.getItems().length <= 0)
        {
            Menu condMenu = fieldRuleTree.getMenu();
            MenuItem addFieldRuleMI = condMenu.getItem(1);
            addFieldRuleMI.setEnabled(false);
        }

        screen.selectEditRule();
    }

    public static void deleteEditRuleInList(FieldGroup fieldGroup, EditRule rule)
    {
        // The group's rule list must not be null, which addEditRuleInList ensures for groups it
        // has added rules to.
        ArrayList rules = fieldGroup.getEditRuleList();
        rules.remove(rule);
    }

    /*
     * Creates a compound record mapping with two child mappings
     */
    public static void createNewCompoundRecordMapping() {
        // Needs a RecordScreen shown. Adds an AND condition group with two FIELD-level child
        // conditions to the record's GUI mappings or to the selected group.
        RecordScreen screen = (RecordScreen) selectedItemScreen;
        Record r = screen.record;
        Tree recordMappingTree = screen.recordMappingTree;
        Menu condMenu = recordMappingTree.getMenu();
        // Menu item 3 is the delete entry, which deleteSelectedRecordMapping disables again when
        // the tree empties.
        MenuItem deleteMapping = condMenu.getItem(3);
        deleteMapping.setEnabled(true);

        Tree selectedTree = getCurrentTree();

        TreeItem[] items = selectedTree.getSelection();
        Condition c = null;
        Condition compoundCondition = new Condition();
        compoundCondition.setName(LocalizedText.getLocalizedString("COMP_COND"));
        // default to AND
        compoundCondition.setChildOperator("AND");
        compoundCondition.setRecordType(screen.txtName.getText());
        compoundCondition.setParentString(screen.parentString);
        compoundCondition.setMapName("");
        // Marks the condition as a group; getAndOrGuiText then appends the operator to its label.
        compoundCondition.isConditionGroup = true;

        TreeItem item = null;
        items = recordMappingTree.getSelection();
        // Without a selection the group is appended to the tree and to the record's top-level
        // mappings.
        if (items.length == 0) {
            item = new TreeItem(recordMappingTree, SWT.NONE);
            item.setText(compoundCondition.toString() + getAndOrGuiText(compoundCondition));
            item.setData(compoundCondition);
            item.setImage(ImageManager.imgCompoundRecordMapping16);
            ArrayList conditions = r.getRecordMappingsForGUI();
            conditions.add(compoundCondition);
        } else {
            TreeItem selectedItem = items[0];

            // A top-level selection puts the tree item right after it, while the model list
            // appends at the end.
            if (selectedItem.getParentItem() == null) {
                item = new TreeItem(recordMappingTree, SWT.NONE,
                        getNextIndex(selectedItem, recordMappingTree));
                item.setText(compoundCondition.toString() + getAndOrGuiText(compoundCondition));
                item.setData(compoundCondition);
                item.setImage(ImageManager.imgCompoundRecordMapping16);
                ArrayList conditions = r.getRecordMappingsForGUI();
                conditions.add(compoundCondition);
            } else {
                TreeItem parentItem = selectedItem.getParentItem();

                item = new TreeItem(parentItem, SWT.NONE, getNextIndex(selectedItem,
                        parentItem));
                item.setText(compoundCondition.toString() + getAndOrGuiText(compoundCondition));
                item.setData(compoundCondition);
                item.setImage(ImageManager.imgCompoundRecordMapping16);
                // A nested selection adds the group to the parent condition's list and places its
                // item right after the selection.
                c = (Condition) parentItem.getData();
                c.getConditionList().add(compoundCondition);
            }
        }
        // The two children are named with the localized UNNAMED text plus 1 and 2 and share the
        // record type and parent string from the screen.
        ArrayList condList = new ArrayList();
        Condition firstChild = new Condition();
        firstChild.setName(LocalizedText.getLocalizedString("UNNAMED") + "1");
        firstChild.setRecordType(screen.txtName.getText());
        firstChild.setParentString(screen.parentString);
        firstChild.setLevel("FIELD");
        Condition secondChild = new Condition();
        secondChild.setName(LocalizedText.getLocalizedString("UNNAMED") + "2");
        secondChild.setRecordType(screen.txtName.getText());
        secondChild.setParentString(screen.parentString);
        secondChild.setLevel("FIELD");

        condList.add(firstChild);
        condList.add(secondChild);
        compoundCondition.setConditionList(condList);

        // SWT.NONE with no index appends, so Unnamed1 comes before Unnamed2, matching condList
        // order.
        TreeItem item2 = new TreeItem(item, SWT.NONE);
        item2.setText(firstChild.toString());
        item2.setData(firstChild);
        item2.setImage(ImageManager.imgRecordMapping16);
        TreeItem item3 = new TreeItem(item, SWT.NONE);
        item3.setText(secondChild.toString());
        item3.setData(secondChild);
        item3.setImage(ImageManager.imgRecordMapping16);
        // Expanded so both child conditions are visible at once.
        item.setExpanded(true);

        recordMappingTree.setSelection(new TreeItem[] { item });
        screen.setConditionTreeSelection();
    }


    /*
     * Adds a dynamic clause value
     */
    public static void createNewDynamicClauseValue() {
        // Needs a RecordDatabaseScreen shown. Adds an IN argument of type ALPHA named UNNAMED,
        // shown as %UNNAMED%, to the clause list and tree.
        RecordDatabaseScreen screen = (RecordDatabaseScreen) selectedItemScreen;

        Tree dynamicClauseTree = screen.dynamicClauseTree;
        ArrayList clauseFieldList = screen.clauseFieldList;

        Field f = new Field();
        f.setArgName("UNNAMED");
        f.setFieldType("ALPHA");
        f.setArgType("IN");

        clauseFieldList.add(f);

        TreeItem item = new TreeItem(dynamicClauseTree, SWT.NONE);
        item.setData(f);
        item.setText("%UNNAMED%");
        item.setImage(ImageManager.imgCustomDBField16);

        dynamicClauseTree.setSelection(new TreeItem[] { item });

        screen.selectDynamicClauseValue();
    }

    /*
     * Adds a sub selection query link
     */
    public static void createNewSubQueryLink() {
        // Needs a RecordDatabaseScreen shown; adds an empty query link built from an empty map.
        RecordDatabaseScreen screen = (RecordDatabaseScreen) selectedItemScreen;
        Tree subQueryTree = screen.subQueryTree;
        ArrayList queryLinks = screen.queryLinks;
        QueryLink ql = new QueryLink(new HashMap());

        queryLinks.add(ql);

        TreeItem item = new TreeItem(subQueryTree, SWT.NONE);
        item.setData(ql);
        item.setText(ql.toString());
        item.setImage(ImageManager.imgCustomDBField16);

        subQueryTree.setSelection(new TreeItem[] { item });

        screen.selectSubQueryLink();
    }

    public static void createNewRecordMapping() {
        // Needs a RecordScreen shown. Adds one FIELD-level condition that compares EMPTY with the
        // NOT flag set.
        RecordScreen screen = (RecordScreen) selectedItemScreen;
        Record r = screen.record;
        Tree recordMappingTree = screen.recordMappingTree;
        Menu condMenu = recordMappingTree.getMenu();
        MenuItem deleteMapping = condMenu.getItem(3);
        deleteMapping.setEnabled(true);

        Tree selectedTree = getCurrentTree();

        TreeItem[] items = selectedTree.getSelection();
        Condition selectedCondition = null;
        Condition newCondition = new Condition();
        newCondition.setName(LocalizedText.getLocalizedString("UNNAMED"));
        newCondition.setRecordType(screen.txtName.getText());
        newCondition.setParentString(screen.parentString);
        newCondition.setLevel("FIELD");
        newCondition.setCompare("EMPTY");
        newCondition.setCompareActionNot(true);

        TreeItem item = null;
        items = recordMappingTree.getSelection();
        if ((items != null) && (items.length > 0)) {
            TreeItem selectedItem = items[0];
            selectedCondition = (Condition) selectedItem.getData();

            // A selected group receives the new condition as child and passes on its child
            // operator; a plain condition inside a group adds a sibling there with the group's
            // operator.
            if (selectedCondition.isConditionGroup) {
                item = new TreeItem(selectedItem, SWT.NONE);
                item.setText(newCondition.toString());
                item.setData(newCondition);
                item.setImage(ImageManager.imgRecordMapping16);
                recordMappingTree.setSelection(new TreeItem[] { item });
                newCondition.setOperator(selectedCondition.getChildOperator());
                selectedCondition.getConditionList().add(newCondition);
            } else {
                if (selectedItem.getParentItem() != null) {
                    TreeItem selectedParentItem = selectedItem.getParentItem();
                    Condition selectedParentCondition = (Condition) selectedParentItem.getData();

                    item = new TreeItem(selectedParentItem, SWT.NONE);
                    item.setText(newCondition.toString());
                    item.setData(newCondition);
                    item.setImage(ImageManager.imgRecordMapping16);
                    recordMappingTree.setSelection(new TreeItem[] { item });
                    newCondition.setOperator(selectedParentCondition.getChildOperator());
                    selectedParentCondition.getConditionList().add(newCondition);
                } else {
                    // A top-level plain condition gets a top-level sibling appended to the
                    // record's GUI mappings.
                    item = new TreeItem(recordMappingTree, SWT.NONE);
                    item.setText(newCondition.toString());
                    item.setData(newCondition);
                    item.setImage(ImageManager.imgRecordMapping16);
                    recordMappingTree.setSelection(new TreeItem[] { item });
                    ArrayList conditions = r.getRecordMappingsForGUI();
                    conditions.add(newCondition);
                }
            }
        } else {
            item = new TreeItem(recordMappingTree, SWT.NONE);
            item.setText(newCondition.toString());
            item.setData(newCondition);
            item.setImage(ImageManager.imgRecordMapping16);
            recordMappingTree.setSelection(new TreeItem[] { item });
            ArrayList conditions = r.getRecordMappingsForGUI();
            conditions.add(newCondition);
        }

        screen.setConditionTreeSelection();
    }

    public static void deleteSelectedRecordMapping() {
        // Needs a RecordScreen shown. Removes the selected condition from its parent group, or
        // from the record's top-level mappings.
        RecordScreen screen = (RecordScreen) selectedItemScreen;
        Record r = screen.record;
        Tree recordMappingTree = screen.recordMappingTree;

        TreeItem[] items = recordMappingTree.getSelection();

        if (items.length == 0) {
            MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
            box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_REC_MAPPING_TO_DEL"));
            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();

            return;
        }

        TreeItem item = items[0];
        Condition removedCondition = (Condition) item.getData();

        if (item.getParentItem() != null) {
            TreeItem selectedParentItem = item.getParentItem();
            Condition selectedParentCondition = (Condition) selectedParentItem.getData();
            selectedParentCondition.getConditionList().remove(removedCondition);
        } else {
            ArrayList conditions = r.getRecordMappingsForGUI();
            if (!conditions.isEmpty()) {
                conditions.remove(removedCondition);
            }
        }

        item.dispose();

        // Menu item 3, the delete entry, is disabled once the mapping tree is empty.
        if (recordMappingTree.getItems().length <= 0) {
            Menu condMenu = recordMappingTree.getMenu();
            MenuItem deleteMapping = condMenu.getItem(3);
            deleteMapping.setEnabled(false);
        }

        screen.setConditionTreeSelection();
    }

    public static InboundTemplateMaintenance reconstructInboundTemplateMaintenance() {
        // Rebuilds the template's record hierarchy from the three trees. The root gets new empty
        // lists, and each record, field group, field and comment is added back from item data in
        // tree order, so the trees decide the model after edits.
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        InboundSash inboundSash = (InboundSash) currentSash;
        InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance) Session.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");

        // Without a session template nothing is rebuilt and null is returned.
        if (itMaint == null) {
            return null;
        }

        Map templateHeader = itMaint.getTemplateHeader();
        Record records = itMaint.getTempBody();
        records.setDataType(DataType.getDataType(DataProvider.getDataType()));
        // The lists are replaced, not cleared, so lists obtained before this call still hold their
        // old contents.
        records.setRecordList(new ArrayList());
        records.setFieldList(new ArrayList());

        // reconstruct the header
        TreeItem[] headerItems = inboundSash.headerTree.getItems();
        // Only the first item of the header tree is taken.
        if ((headerItems != null) && (headerItems.length > 0)) {
            TreeItem headerItem = headerItems[0];

            // if a template is no longer present we look for this text which
            // is placed in the header tree - do not process this for reconstruction
            if (headerItem.getText().equals(LocalizedText.getLocalizedString("TXT_NO_IN_TEM_SEL"))) {
                // Returning here happens after the root lists were replaced above, so the root
                // stays without records.
                return null;
            }

            if (headerItem.getData() instanceof Record) {
                Record record = (Record) headerItem.getData();
                record.setDataType(DataType.getDataType(DataProvider.getDataType()));
                record.setFieldList(new ArrayList());
                record.setRecordList(new ArrayList());
                record.setParent("NONE");

                // The header record is added first, then body records, then the trailer, giving
                // that order in the root's record list.
                records.getRecordList().add(record);
                reconstructInboundTemplateMaintenanceRecurse(itMaint, inboundSash.headerTree, record,
                        headerItem);
                // Add the header record type to the map in the template maintenance object
                templateHeader.put("HEADER_RECORD_TYPE", record.getRecordType());
            }
        }

        // reconstruct the body
        TreeItem[] bodyItems = inboundSash.bodyTree.getItems();
        if ((bodyItems != null) && (bodyItems.length > 0)) {
            TreeItem bodyItem = bodyItems[0];

            // all Records and Field Groups will be under the top body item
            TreeItem[] children = bodyItem.getItems();
            // Body records are numbered 1, 2, 3 in tree order for streaming types; e.g. three
            // records get 1, 2 and 3.
            int currentSortOrder = 0;
            for (int i = 0; i < children.length; i++) {
                TreeItem thisBodyItem = children[i];
                // Only record items directly under the Body root are kept; the Body root itself is
                // not part of the model.
                if (thisBodyItem.getData() instanceof Record) {
                    Record record = (Record) thisBodyItem.getData();
                    record.setDataType(DataType.getDataType(DataProvider.getDataType()));
                    record.setFieldList(new ArrayList());
                    record.setRecordList(new ArrayList());
                    record.setParent("NONE");

                    if (isStreaming()) {
                        currentSortOrder++;
                        record.setGuiXMLSortOrder(currentSortOrder);
                    }

                    records.getRecordList().add(record);
                    reconstructInboundTemplateMaintenanceRecurse(itMaint, inboundSash.bodyTree,
                            record, thisBodyItem);
                }
            }
        }

        // reconstruct the trailer records
        TreeItem[] trailerItems = inboundSash.trailerTree.getItems();
        if ((trailerItems != null) && (trailerItems.length > 0)) {
            TreeItem trailerItem = trailerItems[0];

            if (trailerItem.getText().equals(LocalizedText.getLocalizedString("TXT_NO_IN_TEM_SEL"))) {
                return null;
            }

            if (trailerItem.getData() instanceof Record) {
                Record record = (Record) trailerItem.getData();
                record.setDataType(DataType.getDataType(DataProvider.getDataType()));
                record.setFieldList(new ArrayList());
                record.setRecordList(new ArrayList());
                record.setParent("NONE");

                // The trailer record is added last, and its record type is written back so the
                // trailer tree can be rebuilt from the template header.
                records.getRecordList().add(record);
                reconstructInboundTemplateMaintenanceRecurse(itMaint, inboundSash.trailerTree, record,
                        trailerItem);
                // Add the trailer record type to the map in the template maintenance object
                templateHeader.put("TRAILER_RECORD_TYPE", record.getRecordType());
            }
        }

        return itMaint;
    }

    private static void reconstructInboundTemplateMaintenanceRecurse(
            InboundTemplateMaintenance itMaint, Tree tree, Record parentRecord, TreeItem parentItem) {
        // Walks one parent item's children, refilling the parent record's lists with the objects
        // found there.
        TreeItem[] children = parentItem.getItems();
        // The sort counter restarts for each parent and counts records, comments and fields
        // together, so sibling positions 1 to n match tree order.
        int currentSortOrder = 0;

        for (int i = 0; i < children.length; i++) {
            TreeItem childNode = children[i];

            if (childNode.getData() instanceof Record) {
                Record childRecord = (Record) childNode.getData();
                childRecord.setDataType(DataType.getDataType(DataProvider.getDataType()));
                childRecord.setFieldList(new ArrayList());
                childRecord.setRecordList(new ArrayList());
                // When the parent's text is wrapped in angle brackets, e.g. <order>, they are
                // removed to leave order; lastIndexOf keeps everything up to the last bracket.
                String parentName = parentItem.getData().toString();
                // strip surrounding angle brackets from the parent name
                if (parentName.startsWith("<") && parentName.endsWith(">")) {
                    parentName = parentName.substring(1, parentName.lastIndexOf(">"));
                }
                childRecord.setParentRecord(parentRecord);
                childRecord.setParent(parentName);

                // Field groups go into the field list beside fields and comments, which is where
                // processRecordsNested looks for them.
                if (childRecord instanceof FieldGroup) {
                    parentRecord.getFieldList().add(childRecord);
                } else {
                    parentRecord.getRecordList().add(childRecord);
                }

                if (isStreaming()) {
                    currentSortOrder++;
                    childRecord.setGuiXMLSortOrder(currentSortOrder);
                }

                reconstructInboundTemplateMaintenanceRecurse(itMaint, tree, childRecord, childNode);
            } else if (childNode.getData() instanceof CommentItem) {
                CommentItem comment = (CommentItem) childNode.getData();

                if (isStreaming()) {
                    currentSortOrder++;
                    comment.setGuiXMLSortOrder(currentSortOrder);
                }

                // Comments are stored in the field list, where getChildrenSorted and the build
                // methods pick them up.
                parentRecord.getFieldList().add(comment);
            } else if (childNode.getData() instanceof Field) {
                Field fld = (Field) childNode.getData();

                if (isStreaming()) {
                    currentSortOrder++;
                    fld.setGuiXMLSortOrder(currentSortOrder);
                }

                parentRecord.getFieldList().add(fld);
            }
        }
    }

    public static String getSelectedWorkflowGroupName() {
        // Returns the group of the navigator selection: the item itself when top level, else its
        // parent; an empty string without selection.
        String retVal = "";

        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        InboundSash inboundSash = (InboundSash) currentSash;
        Tree inboundTree = inboundSash.workflowNavigatorTree;

        TreeItem[] items = inboundTree.getSelection();

        if ((items != null) && (items.length > 0)) {
            TreeItem item = items[0];

            if (item.getParentItem() == null) {
                retVal = item.getText();
            } else {
                TreeItem parentItem = item.getParentItem();
                retVal = parentItem.getText();
            }
        }

        return retVal;
    }

    public static String getSelectedInboundTemplateName() {
        // Returns the selected template or document name, null when a group is selected, and an
        // empty string without selection.
        String retVal = "";

        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        InboundSash inboundSash = (InboundSash) currentSash;
        Tree inboundTree = inboundSash.workflowNavigatorTree;

        TreeItem[] items = inboundTree.getSelection();

        if ((items != null) && (items.length > 0)) {
            TreeItem item = items[0];

            if (item.getParentItem() == null) {
                retVal = null;
            } else {
                retVal = item.getText();
            }
        }

        return retVal;
    }

    public static String getInboundTemplateName() {
        // Returns the text of the first selected navigator item, group or template; with no
        // selection items[0] throws.
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        InboundSash inboundSash = (InboundSash) currentSash;
        Tree inboundTree = inboundSash.workflowNavigatorTree;
        TreeItem[] items = inboundTree.getSelection();
        TreeItem item;

        item = items[0];

        return item.getText();
    }

    public static String[] getMapNameComboValues(String recType) {
        ArrayList mapList = new ArrayList();

        // Attribute names come from DataProvider; a leading localized SELECT entry is added to the
        // list it returns, e.g. a, b become SELECT, a, b, and an empty list becomes the single
        // EMPTY_COMBO entry.
        mapList = DataProvider.getAttributeNamesForRecordType(recType);
        if (mapList.isEmpty()) {
            mapList.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
        } else if (mapList.size() >= 1) {
            mapList.add(0, LocalizedText.getLocalizedString("SELECT"));
        }

        return (String[]) mapList.toArray(new String[] {});
    }

    public static void loadSelectedTemplate() {
        // The old detail screen reference is dropped because the trees are about to be rebuilt.
        selectedItemScreen = null;

        String accountName = (String) Session.getAttribute("ACCOUNT_NAME");
        // The result is not kept here; populateRecordTrees, which selectTemplate calls next, reads
        // the template from the session, so this load must leave it there.
        Session.getInboundTemplate(accountName + "/" + getSelectedWorkflowGroupName() +
                "/inbound_templates", getInboundTemplateName() + ".xml", 1);

    }

    public static void setWorkflowGroupNavigatorSelection() {
        // Central step after any navigator change: first folds tree edits back into the current
        // template, then loads a template, shows a document, or clears the view for a group or
        // empty selection.
        try {
            // Rebuild the template model from the current trees first
            reconstructInboundTemplateMaintenance();

            ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
            InboundSash inboundSash = (InboundSash) currentSash;
            Tree inboundTree = inboundSash.workflowNavigatorTree;

            TreeItem[] items = inboundTree.getSelection();

            // No selection or a group item clears the record tree and drops the session template.
            if ((items.length == 0) || "inbound_templates".equals(items[0].getData())) {
                selectDirectory();
            }
            // selected a template or a document
            else {
                // Any item that is not marked TEMPLATE is opened as a document by its text.
                if ("TEMPLATE".equals(items[0].getData())) {
                    selectTemplate();
                } else {
                    selectDocument(items[0].getText());
                }
            }
        } catch (Throwable t) {
            new ExceptionScreen(t);
        }
    }

    private static void copyItemRecurse(TreeItem parentItem) {
        TreeItem[] items = parentItem.getItems();

        for (int i = 0; i < items.length; i++) {
            TreeItem item = items[i];

            if (item.getData() instanceof FieldGroup) {
                if (item.getItemCount() > 0) {
                    copyItemRecurse(item);
                }
            } else {
                if (item.getData() instanceof Record) {
                    if (item.getItemCount() > 0) {
                        copyItemRecurse(item);
                    }
                }
            }
        }
    }

    public static void copyItem() {
        try {
            // Copies the selected items of the current tree into the inbound clipboard as
            // TreeItemHolder objects that pasteItem reads.
            Tree selectedTree = getCurrentTree();
            TreeItem[] items = selectedTree.getSelection();

            if (items.length > 0) {
                items = Utils.removeChildItems(items);

                ArrayList itemList = new ArrayList();

                for (int i = 0; i < items.length; i++) {
                    TreeItem item = items[i];

                    if (item.getData() instanceof FieldGroup) {
                        if (item.getItemCount() > 0) {
                            copyItemRecurse(item);
                        }
                    } else {
                        if (item.getData() instanceof Record) {
                            if (item.getItemCount() > 0) {
                                copyItemRecurse(item);
                            }
                        }
                    }

                    // Each holder is built from the tree item with the flag true and stored in
                    // selection order.
                    TreeItemHolder itemHolder = new TreeItemHolder(item, true);
                    itemList.add(itemHolder);
                }

                // The COPY marker is what pasteItem checks before pasting anything.
                Session.setAttribute("INBOUND_CLIPBOARD", itemList);
                Session.setAttribute("INBOUND_SOURCE_TO_PASTE_FROM", "COPY");
            }
        } catch (Throwable t) {
            new ExceptionScreen(t);
        }

        // The outbound clipboard is cleared even when nothing was selected or copying failed.
        Session.setAttribute("OUTBOUND_SOURCE_TO_PASTE_FROM", null);
        Session.setAttribute("OUTBOUND_CLIPBOARD", null);
    }

    // Links pasted child records to their parent record and gives their
    // mapping conditions the record type of the pasted copy.
    private static void pasteItemRecurse(TreeItemHolder parentItemHolder) {
        for (int i=0; i< parentItemHolder.getChildren().size(); i++) {
            TreeItemHolder itemHolder = parentItemHolder.getChildren().get(i);

            // Field groups are only walked through; the records below them are handled at their
            // own level.
            if (itemHolder.getData() instanceof FieldGroup) {
                if (itemHolder.getChildren().size()>0) {
                    pasteItemRecurse(itemHolder);
                }
            } else if (itemHolder.getData() instanceof com.norsalor.bridgegate.Record) {
                com.norsalor.bridgegate.Record recordCopy = (com.norsalor.bridgegate.Record)itemHolder.getData();
                // The pasted record is linked to the record holding it in the pasted subtree.
                if (parentItemHolder.getData() instanceof com.norsalor.bridgegate.Record) {
                    recordCopy.setParentRecord((com.norsalor.bridgegate.Record)parentItemHolder.getData());
                }
                ArrayList oldMappings = recordCopy.getRecordMappingsForGUI();
                ArrayList newMappings = new ArrayList();
                for (int j=0;j<oldMappings.size(); j++) {
                    Condition oldCond = (Condition)oldMappings.get(j);
                    // Each top-level mapping is cloned before its record type is set; the
                    // sub-conditions reached through the clone's list take the same type.
                    Condition newCond = (Condition)oldCond.clone();
                    newCond.setRecordType(recordCopy.getRecordType());
                    if (!newCond.getConditionList().isEmpty()) {
                        for (Iterator iter = newCond.getConditionList().iterator(); iter.hasNext();) {
                            Condition innerCond = (Condition) iter.next();
                            innerCond.setRecordType(recordCopy.getRecordType());
                        }
                    }
                    newMappings.add(newCond);
                }
                recordCopy.setRecordMappingsForGUI(newMappings);
                
                // Recursion fixes records at every depth of the pasted subtree.
                if (itemHolder.getChildren().size()>0) {
                    pasteItemRecurse(itemHolder);
                }
            }

        }
    }

    public static void pasteItem() {
        try {
            // Pastes each clipboard holder into the current tree: with no selection the first top
            // item becomes the target, and an empty tree gets top-level records only.
            Tree selectedTree = getCurrentTree();

            String SOURCE_TO_PASTE_FROM = (String) Session.getAttribute("INBOUND_SOURCE_TO_PASTE_FROM");
            // Without the COPY marker or clipboard list nothing is pasted.
            if (SOURCE_TO_PASTE_FROM == null || SOURCE_TO_PASTE_FROM.length() == 0) return;
            ArrayList clipboardItems = (ArrayList) Session.getAttribute("INBOUND_CLIPBOARD");
            if (clipboardItems==null) return;
            for (int i=0; i<clipboardItems.size(); i++) {
                TreeItemHolder clipboardItem = (TreeItemHolder) clipboardItems.get(i);

                TreeItem target[] = selectedTree.getSelection();

                // An empty selection in a tree with items selects the first top item, which on the
                // body tab is the Body root.
                if (target.length == 0 &&
                        selectedTree.getItems()!=null &&
                        selectedTree.getItems().length>0) {
                    selectedTree.setSelection(selectedTree.getItem(0));
                    target = selectedTree.getSelection();
                }
                // EDI counts field groups in the target lineage and in the pasted subtree; a plain
                // record counts as zero.
                if (isEDI()) {
                    // check if there are more then 1 field group under
                    // target. if there is then reject the paste.
                    int currentFGCount  = 0;
                    int proposedFGCount = 0;
                    
                    if (target.length>0) {
                        currentFGCount = Utils.getFieldGroupCountForLineage(target[0]);
                    }
                    proposedFGCount = Utils.getFieldGroupCountForChildren(clipboardItem);
                    if (clipboardItem.getData() instanceof com.norsalor.bridgegate.Record &&
                        !(clipboardItem.getData() instanceof FieldGroup)) {
                        proposedFGCount=0;
                    }
                    // More than one group in total, e.g. a group pasted where the lineage already
                    // has one, stops the paste; the return also skips the remaining clipboard
                    // items.
                    if ((currentFGCount + proposedFGCount)>1) {
                        MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                        box.setMessage(LocalizedText.getLocalizedString("BOX_FIELD_GROUPS_LIMIT_OF_ONE"));
                        box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                        box.open();

                        return;                    
                    }
                }


                if (target.length == 0) {
                    try {
                        if (SOURCE_TO_PASTE_FROM.equals("COPY")) {
                            // A fresh holder is made from the clipboard entry for each paste, so
                            // one copy can be pasted several times.
                            TreeItemHolder itemHolder = Session.createTreeItemHolder(clipboardItem, true, isXML(), Session.INBOUND);

                            if (itemHolder.getData() instanceof FieldGroup) {
                                FieldGroup newFieldGroup = (FieldGroup) itemHolder.getData();
                                // in the header the fields are pasted
                                // one by one instead of the group
                                if (isHeader() ) {
                                    // In the header a pasted group is not inserted as a group; its
                                    // fields and comments are inserted one by one.
                                    for (int j=0; j<newFieldGroup.getFieldList().size(); j++) {
                                        Object obj = newFieldGroup.getFieldList().get(j);
                                        if (obj instanceof Field) {
                                            TreeItemHolder newTIH = new TreeItemHolder();
                                            newTIH.setData(obj);
                                            insertTreeItemFromAction(selectedTree, newTIH);
                                        } else if (obj instanceof CommentItem) {
                                            TreeItemHolder newTIH = new TreeItemHolder();
                                            newTIH.setData(obj);
                                            insertTreeItemFromAction(selectedTree, newTIH);
                                        }
                                    }
                                    continue;
                                } else {
                                    // The copy is renamed with the localized copy-of prefix and a
                                    // space before the old name.
                                    newFieldGroup.setName(LocalizedText.getLocalizedString("FRG_COPY_OF_")+" " + newFieldGroup.getName());
                                    if (itemHolder.getChildren().size()>0) {
                                        pasteItemRecurse(itemHolder);
                                    }
                                }
                            } else if (itemHolder.getData() instanceof com.norsalor.bridgegate.Record) {
                                com.norsalor.bridgegate.Record newRecord = (com.norsalor.bridgegate.Record)itemHolder.getData();
                                // A pasted record without a target gets no parent, the copy-of
                                // prefix, and mappings cloned with its new record type.
                                newRecord.setParentRecord(null);
                                newRecord.setName(LocalizedText.getLocalizedString("FRG_COPY_OF_")+" " + newRecord.getName());
                                ArrayList oldMappings = newRecord.getRecordMappingsForGUI();
                                ArrayList newMappings = new ArrayList();
                                for (int j=0;j<oldMappings.size(); j++) {
                                    Condition oldCond = (Condition)oldMappings.get(j);
                                    Condition newCond = (Condition)oldCond.clone();
                                    newCond.setRecordType(newRecord.getRecordType());
                                    if (!newCond.getConditionList().isEmpty()) {
                                        for (Iterator iter = newCond.getConditionList().iterator(); iter.hasNext();) {
                                            Condition innerCond = (Condition) iter.next();
                                            innerCond.setRecordType(newRecord.getRecordType());
                                        }
                                    }
                                    newMappings.add(newCond);
                                }
                                newRecord.setRecordMappingsForGUI(newMappings);


                                if (itemHolder.getChildren().size()>0) {
                                    pasteItemRecurse(itemHolder);
                                }
                            } else if (itemHolder.getData() instanceof Field) {
                                Field newField = (Field) itemHolder.getData();
                                newField.setMapName(LocalizedText.getLocalizedString("FRG_COPY_OF_")+" " + newField.getMapName());
                                if (isHeader()) {
                                    newField.setRepeatingField(false);
                                }
                            }

                            insertTreeItemFromAction(selectedTree, itemHolder);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // The selected item is the drop target passed to insertTreeItemFromAction.
                    TreeItem parentNode = target[0];

                    try {
                        if (SOURCE_TO_PASTE_FROM.equals("COPY")) {
                            TreeItemHolder itemHolder = Session.createTreeItemHolder(clipboardItem, true, isXML(), Session.INBOUND);

                            if (itemHolder.getData() instanceof FieldGroup) {
                                FieldGroup newFieldGroup = (FieldGroup) itemHolder.getData();

                                if (isHeader()) {
                                    System.out.println("header size =:" + newFieldGroup.getFieldList().size());
                                    for (int j=0; j<newFieldGroup.getFieldList().size(); j++) {
                                        Object obj = newFieldGroup.getFieldList().get(j);
                                        if (obj instanceof Field) {
                                            TreeItemHolder newTIH = new TreeItemHolder();
                                            newTIH.setData(obj);
                                            // 999 is neither SWT.YES nor SWT.NO, so the insert
                                            // methods ask their placement questions as for a
                                            // manual action.
                                            insertTreeItemFromAction(selectedTree, newTIH, parentNode, 999);
                                        } else if (obj instanceof CommentItem) {
                                            TreeItemHolder newTIH = new TreeItemHolder();
                                            newTIH.setData(obj);
                                            insertTreeItemFromAction(selectedTree, newTIH);
                                        }
                                    }
                                    continue;
                                } else {
                                    newFieldGroup.setName(LocalizedText.getLocalizedString("FRG_COPY_OF_")+" " + newFieldGroup.getName());
                                    if (itemHolder.getChildren().size()>0) {
                                        pasteItemRecurse(itemHolder);
                                    }
                                }
                            } else if (itemHolder.getData() instanceof com.norsalor.bridgegate.Record) {
                                com.norsalor.bridgegate.Record newRecord = (com.norsalor.bridgegate.Record)itemHolder.getData();

                                // The target record becomes the pasted record's parent record
                                // before the insert may change it.
                                if (parentNode.getData() instanceof com.norsalor.bridgegate.Record) {
                                    newRecord.setParentRecord((com.norsalor.bridgegate.Record)parentNode.getData());
                                }

                                // The name is made unique among the target's direct children: with
                                // prefix Copy of, first Copy of X, then Copy of(1) X, Copy of(2) X
                                // and so on until one is free; case is ignored.
                                if (doesRecordNameExist(parentNode, LocalizedText.getLocalizedString("FRG_COPY_OF_")+" " + newRecord.getName())) {
                                    int count = 1;
                                    while (doesRecordNameExist(parentNode, LocalizedText.getLocalizedString("FRG_COPY_OF_")+"(" + count +") " + newRecord.getName())) {
                                        count++;
                                    }
                                    newRecord.setName(LocalizedText.getLocalizedString("FRG_COPY_OF_")+"(" + count +") " + newRecord.getName());
                                } else {
                                    newRecord.setName(LocalizedText.getLocalizedString("FRG_COPY_OF_")+" " + newRecord.getName());
                                }
                                // Mappings are cloned from the clipboard's original record and
                                // take the new record's type.
                                com.norsalor.bridgegate.Record oldRecord = (com.norsalor.bridgegate.Record) clipboardItem.getData();
                                ArrayList oldMappings = oldRecord.getRecordMappingsForGUI();
                                ArrayList newMappings = new ArrayList();
                                for (int j=0;j<oldMappings.size(); j++) {
                                    Condition oldCond = (Condition)oldMappings.get(j);
                                    Condition newCond = (Condition)oldCond.clone();
                                    newCond.setRecordType(newRecord.getRecordType());
                                    if (!newCond.getConditionList().isEmpty()) {
                                        for (Iterator iter = newCond.getConditionList().iterator(); iter.hasNext();) {
                                            Condition innerCond = (Condition) iter.next();
                                            innerCond.setRecordType(newRecord.getRecordType());
                                        }
                                    }
                                    newMappings.add(newCond);
                                }
                                newRecord.setRecordMappingsForGUI(newMappings);

                                if (itemHolder.getChildren().size()>0) {
                                    pasteItemRecurse(itemHolder);
                                }
                            } else if (itemHolder.getData() instanceof Field) {
                                Field newField = (Field) itemHolder.getData();

                                // Missing map names and descriptions become the UNNAMED text
                                // instead of being prefixed.
                                if (newField.getMapName() == null) {
                                    newField.setMapName(LocalizedText.getLocalizedString("UNNAMED"));
                                } else {
                                    newField.setMapName(LocalizedText.getLocalizedString("FRG_COPY_OF_")+" " + newField.getMapName());
                                }

                                if (newField.getDescr() == null) {
                                    newField.setDescr(LocalizedText.getLocalizedString("UNNAMED"));
                                } else {
                                    newField.setDescr(LocalizedText.getLocalizedString("FRG_COPY_OF_")+" " + newField.getDescr());
                                }

                                // XML copies prefix the attribute name as well.
                                if (isXML()) {
                                    if (newField.getAttribName() == null) {
                                        newField.setAttribName(LocalizedText.getLocalizedString("UNNAMED"));
                                    } else {
                                        newField.setAttribName(LocalizedText.getLocalizedString("FRG_COPY_OF_")+" " + newField.getAttribName());
                                    }
                                }

                                // Header copies lose the repeating flag, as in recurseChildren.
                                if (isHeader()) {
                                    newField.setRepeatingField(false);
                                }
                            }

                            // Each item is inserted separately; an exception, including a cancel,
                            // is printed and the next clipboard item is tried.
                            insertTreeItemFromAction(selectedTree, itemHolder, parentNode, 999);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // refresh the tree to show the pasted items
            showTreeItem(false);
        } catch (Throwable t) {
            new ExceptionScreen(t);
        }
    }
    

    private static boolean doesRecordNameExist(TreeItem parentItem, String recordName) {
        // Checks only the direct children of parentItem, ignoring case; field groups count too,
        // being Records.
        TreeItem items[] = parentItem.getItems();
        if (items != null) {
            for (int i=0; i< items.length; i++) {
                TreeItem item = items[i];
                if (item.getData() instanceof com.norsalor.bridgegate.Record) {
                    com.norsalor.bridgegate.Record record = (com.norsalor.bridgegate.Record)item.getData();
                    if (recordName.equalsIgnoreCase(record.getName())) return true;
                }
            }
        }
        return false;
    }

    private static int getFirstNonAttributeIndex(TreeItem parent) {
        // Index of the first child that is not an attribute field, or the child count; e.g.
        // children attribute, attribute, element, attribute give 2.
        TreeItem children[] = parent.getItems();
        for (int i=0; i<children.length; i++) {
            if (!(children[i].getData() instanceof Field)) return i;

            TreeItem item = children[i];
            Field field = (Field)item.getData();
            if (!field.isAttribute()) return i;
        }
        return children.length;
    }
    
    
    public static void processNotesAction() {
        // NotesDialog receives the buffer, and its content after the constructor returns is stored
        // back as the template notes.
        try {
            StringBuffer notes = new StringBuffer(DataProvider.getNotesContent());
            new NotesDialog(notes, (String) Session.getAttribute("ACCOUNT_NAME"));
            DataProvider.setNotesContent(notes.toString());
        } catch (Throwable t) {
            new ExceptionScreen(t);
        }
    }
    

    private static void selectTemplate() {
        // Loading must come first, since populateRecordTrees reads the template from the session.
        loadSelectedTemplate();
        populateRecordTrees();

        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        InboundSash inboundSash = (InboundSash) currentSash;
        // The property panels and record navigator were disabled by selectDirectory or
        // selectDocument and are turned back on.
        Utils.enableComposite(inboundSash.tempPropertiesTabFolder, true);
        Utils.enableComposite(inboundSash.recTreeViewForm, true);

        inboundSash.templatePropertiesScreen.restrictRights();

        loadTemplatePropertiesViewForm();
        
        // close any open database connection of the properties screen
        try {
            // A database connection left open by the properties screen is closed so the new
            // template starts disconnected, and the button shows its connect text again.
            if (inboundSash.templatePropertiesScreen.connection != null && !inboundSash.templatePropertiesScreen.connection.isClosed()) {
                inboundSash.templatePropertiesScreen.connection.close();
            }
            if (inboundSash.templatePropertiesScreen.btnConnect != null) {
                inboundSash.templatePropertiesScreen.btnConnect.setText(LocalizedText.getLocalizedString("BTN_CONNECT_TO_SEL_DB"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        try {
            // The manufacturer type controls are enabled only when field-level encoding override
            // is TRUE in the client settings and its checkbox is ticked; without the checkbox they
            // stay disabled.
            if (inboundSash.templatePropertiesScreen.lblManufacturerType != null) {
                if (inboundSash.templatePropertiesScreen.btnCSVFL_OverrideEncodingAtFieldLevel != null) {
                    inboundSash.templatePropertiesScreen.lblManufacturerType.setEnabled("TRUE".equals(ClientController.getOverrideEncodingAtFieldLevel()) &&inboundSash.templatePropertiesScreen.btnCSVFL_OverrideEncodingAtFieldLevel.getSelection());
                }  else {
                    inboundSash.templatePropertiesScreen.lblManufacturerType.setEnabled(false);
                }
            }
            if (inboundSash.templatePropertiesScreen.cmbManufacturerType != null) {
                if (inboundSash.templatePropertiesScreen.btnCSVFL_OverrideEncodingAtFieldLevel != null) {
                    inboundSash.templatePropertiesScreen.cmbManufacturerType.setEnabled("TRUE".equals(ClientController.getOverrideEncodingAtFieldLevel()) &&inboundSash.templatePropertiesScreen.btnCSVFL_OverrideEncodingAtFieldLevel.getSelection());
                } else {
                    inboundSash.templatePropertiesScreen.cmbManufacturerType.setEnabled(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        
        
        try {
            // A failure filling the description screen is printed and does not stop the selection.
            inboundSash.inboundDescScreen.populateTemplateProperties();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        
        
        

        // Help is shown first so the detail area is not left empty when the body tree has no
        // items.
        showHelpScreen();

        if (ClientController.getAutoExpandCollapseTrees()) {
            Utils.expandTreeOneLevel(inboundSash.bodyTree);
        }

        try {
            // Selecting and expanding the Body root forces showTreeItem, which for its String data
            // shows help again; errors here are ignored.
            TreeItem items[] = inboundSash.bodyTree.getItems();
            if (items.length == 0) return;

            inboundSash.bodyTree.setSelection(items[0]);
            items[0].setExpanded(true);
            showTreeItem(true);
        } catch (Exception e) {

        }
    }

    private static void loadTemplatePropertiesViewForm() {

        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        InboundSash inboundSash = (InboundSash) currentSash;

        // The properties are filled before the first properties tab is selected and the left sash
        // is laid out.
        inboundSash.templatePropertiesScreen.populateTemplateProperties();

        inboundSash.tempPropertiesTabFolder.setSelection(0);
        inboundSash.leftSash.layout(true);
    }

    private static void selectDirectory() {

        // Clears the tree of the selected tab only, disables the template panels, shows help and
        // drops the session template.
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        InboundSash inboundSash = (InboundSash) currentSash;

        Tree tree = getCurrentTree();
        if (tree != null) tree.removeAll();

        Utils.enableComposite(inboundSash.tempPropertiesTabFolder, false);

        Utils.enableComposite(inboundSash.recTreeViewForm, false);

        inboundSash.templatePropertiesScreen.restrictRights();

        showHelpScreen();

        // With no session template, getSelectedInboundTemplate loads the template from disk
        // instead.
        Session.setAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE", null);
    }

    private static void selectDocument(String docName) {
        // Like selectDirectory but shows the named document instead of help.
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        InboundSash inboundSash = (InboundSash) currentSash;

        Tree tree = getCurrentTree();
        if (tree != null) tree.removeAll();

        Utils.enableComposite(inboundSash.tempPropertiesTabFolder, false);
        Utils.enableComposite(inboundSash.recTreeViewForm, false);

        inboundSash.templatePropertiesScreen.restrictRights();

        showDocumentScreen(docName);

        Session.setAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE", null);
    }
    
    public static void applyChanges() {
        
        // Saves the edit state: closes the properties screen's database connection, folds tree
        // edits into the template, drops it from the session and stores navigator and tree
        // positions for restorePreferences.
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        InboundSash inboundSash = (InboundSash) currentSash;
        
        // clean up any contraints/tables (i.e. db access)
        Session.setAttribute(Session.INBOUND_TABLE_LIST, null);
        
        try {
            if (inboundSash.templatePropertiesScreen.connection != null && !inboundSash.templatePropertiesScreen.connection.isClosed()) {
                inboundSash.templatePropertiesScreen.connection.close();
            }
            Session.setAttribute("INBOUND_TABLES", null);
        } catch (Throwable t) {
            new ExceptionScreen(t);
        }
        
        // Reconstruction reads the session template, so it runs before the attribute is cleared.
        reconstructInboundTemplateMaintenance();
        Session.setAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE", null);
        
        TreeItem items[] = inboundSash.workflowNavigatorTree.getSelection();
        if (items.length != 0) {
            TreeItem item = items[0];
            // A template stores its name, group, account and the lineage of the selected item in
            // each record tree.
            if ("TEMPLATE".equals(item.getData())) {
                String inboundTemplate = item.getText();
                TreeItem parentItem = item.getParentItem();
                Preferences prefs  = Preferences.of("/bridgegate/client/4.0/InboundSash");
                prefs.put("INBOUND_TEMPLATE",   inboundTemplate);
                prefs.put("WORKFLOW_GROUP",     parentItem.getText());
                prefs.put("ACCOUNT", (String) Session.getAttribute("ACCOUNT_NAME"));
                
                items = inboundSash.headerTree.getSelection();
                if (items.length != 0) {
                    // The lineage from Utils.constructPathForTreeItem is read back through
                    // Utils.getLineageList in restorePreferences.
                    prefs.put("HEADER_ITEM_LINEAGE",    Utils.constructPathForTreeItem(items[0]));
                }
                items = inboundSash.bodyTree.getSelection();
                if (items.length != 0) {
                    prefs.put("BODY_ITEM_LINEAGE",      Utils.constructPathForTreeItem(items[0]));
                }
                
                
                items = inboundSash.trailerTree.getSelection();
                if (items.length != 0) {
                    prefs.put("TRAILER_ITEM_LINEAGE",   Utils.constructPathForTreeItem(items[0]));
                }                
                
                
            } else if ("DOCUMENT".equals(item.getData())) {
                // Documents store only name, group and account, since they have no record trees.
                String inboundTemplate = item.getText();
                TreeItem parentItem = item.getParentItem();
                Preferences prefs  = Preferences.of("/bridgegate/client/4.0/InboundSash");
                prefs.put("INBOUND_TEMPLATE",   inboundTemplate);
                prefs.put("WORKFLOW_GROUP",     parentItem.getText());
                prefs.put("ACCOUNT", (String) Session.getAttribute("ACCOUNT_NAME"));
            }
        }
    }
    

    public static boolean isValid() {
        return true;
    }

	//remaps the record's condition mappings, and recursively their sub-conditions, to the new parent name
	private static void remapRecordConditions(Record sourceRecord, String newParent) {
		ArrayList myConditions = sourceRecord.getRecordMappingsForGUI();
		// Without conditions nothing changes, not even the record's parent string.
		if(myConditions.size() > 0) {
			for(int i = 0; i < myConditions.size(); i++) {
				Condition c = (Condition) myConditions.get(i);
				// EDI conditions take the record's own simple parent string; other types use
				// newParent, e.g. ORDER sets ORDER on each condition and sub-condition.
				if(isEDI()) {
					String parentStr = sourceRecord.getParentStringSimple();
					c.setParentString(parentStr);
				} else {
					c.setParentString(newParent);
				}
				// The record's parent string is set to newParent for every type, once per
				// condition with the same value.
				sourceRecord.setParent(newParent);
				c.setRecordType(sourceRecord.getRecordType());
				// Sub-conditions take the parent string just set on their top condition and the
				// record's type.
				resetSubConditions(c, c.getParentString(), sourceRecord);
			}
		}
	}
	
	//recursion to reset all sub-condition parent entity names
	private static void resetSubConditions(Condition c, String parentString, Record sourceRecord) {
		if(c.getConditionList() != null) {
			for(Condition cond : c.getConditionList()) {
				cond.setParentString(parentString);
				cond.setRecordType(sourceRecord.getRecordType());
				resetSubConditions(cond, parentString, sourceRecord);
			}
		}
	}
	
	//values for the inbound schema combo
	public static String[] getSchemaComboValues() {
		ArrayList<String> list = new ArrayList<String>();
		ArrayList<String> schemaList = (ArrayList<String>) Session.getAttribute(Session.INBOUND_SCHEMA_LIST);
		if(schemaList != null) {
			list.addAll(schemaList);
		}
		// A single schema is returned alone, more than one get a leading SELECT entry, and none
		// give the EMPTY_COMBO entry.
		if(list.isEmpty()) {
			list.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		} else if(list.size() > 1) {
			list.add(0, LocalizedText.getLocalizedString("SELECT"));
		}
		return list.toArray(new String[0]);
	}
	
	public static void deleteWorkflowGroup() {
		// Deletes a workflow group's files and folders, removes its templates and workflows from
		// the save caches and the group from the controller's map, then reselects the navigator's
		// top item.
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		InboundSash sash = (InboundSash) currentSash;
		Tree wfNavTree = sash.workflowNavigatorTree;
		TreeItem[] items = wfNavTree.getSelection();
		if(items.length == 0) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_WORKFLOW_TO_DELETE"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return;
		}
		TreeItem item = items[0];

		MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
		DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("BOX_ARE_YOU_SURE_YOU_WANT_TO_DEL_WORKFLOW_GROUP"));
		dt.setNextPlaceHolder(item.getText());
		
		box.setMessage(dt.getText());
		box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
		
		int result = box.open();
		if(result == SWT.YES) {
			try {
				Map<String,WorkflowGroup> wfGroupMap = BridgeGateController.getInstance().getWfGroupMap();
				String accountName = (String) Session.getAttribute("ACCOUNT_NAME");
				String wfGroupName = item.getText();
				// The group is looked up under account/group, the key the controller's map uses.
				WorkflowGroup wfGroup = wfGroupMap.get(accountName + "/" + wfGroupName);

				//delete all item.getText() + "/inbound_templates directory items for this item...
				File inDir = new File(BridgeGateController.getInstance().getAccountRootDir() + "/" + accountName + "/" + wfGroupName + "/inbound_templates");
				if(inDir.exists()) {
					File[] files = inDir.listFiles();
					for ( int i = 0; i < files.length; i++ ) {
						File inFile = files[i];
						Session.removeFromInboundSaveCache(accountName + "/" + wfGroupName + "/inbound_templates/" + inFile.getName());
						// Files that cannot be deleted now are scheduled for deletion when the JVM
						// exits.
						if(!inFile.delete()) {
							inFile.deleteOnExit();
						}
					}
				}

				//delete all directory item.getText() + "/outbound_templates directory items for this item...
				File outDir = new File(BridgeGateController.getInstance().getAccountRootDir() + "/" + accountName + "/" + wfGroupName + "/outbound_templates");
				if(outDir.exists()) {
					File[] files = outDir.listFiles();
					for ( int i = 0; i < files.length; i++ ) {
						File outFile = files[i];
						Session.removeFromOutboundSaveCache(accountName + "/" + wfGroupName + "/outbound_templates/" + outFile.getName());
						if(!outFile.delete()) {
							outFile.deleteOnExit();
						}
					}
				}

				//delete the ... + "/" + item.getText() + "" + directory
				File wfGroupDir = new File(BridgeGateController.getInstance().getAccountRootDir() + "/" + accountName + "/" + wfGroupName);
				// File.delete fails on a folder that still has content, so such entries are
				// deferred and FileUtil.deleteDirectory below handles what remains.
				File[] files = wfGroupDir.listFiles();
				for ( int i = 0; i < files.length; i++ ) {
					File tempFile = files[i];
					if(!tempFile.delete()) {
						tempFile.deleteOnExit();
					}
				}
				if(!wfGroupDir.delete()) {
					wfGroupDir.deleteOnExit();
				}
				
				//delete the file named item.getText() + ".xml" file...
				wfGroupDir = new File(BridgeGateController.getInstance().getAccountRootDir() + "/" + accountName + "/" + wfGroupName + ".xml");
				// The group's .xml file sits in the account folder beside the group folder.
				if(!wfGroupDir.delete()) {
					wfGroupDir.deleteOnExit();
				}
				
				File file = new File(BridgeGateController.getInstance().getAccountRootDir() + "/" + accountName + "/" + wfGroupName);
				if(file.exists()) {
					FileUtil.deleteDirectory(file);
				}
				
				// remove every workflow of this wf group from the save cache
				Iterator it = wfGroup.getWorkFlowMap().values().iterator();
				// Each workflow of the group leaves the save cache so it is not written back after
				// deletion.
				while(it.hasNext()) {
					Workflow workflow = (Workflow) it.next();
					Session.removeFromSaveCache(workflow, true);
				}
				
				// The session no longer points at a deleted group or workflow.
				Session.setAttribute("SELECTED_WORKFLOW_GROUP", null);
				Session.setAttribute("SELECTED_WORKFLOW", null);
				Session.setAttribute("SELECTED_WORKFLOW_ITEM", null);
				
				wfGroupMap.remove(accountName + "/" + wfGroupName);				
				item.dispose();
			} catch (Exception e) {
				// Any exception in these steps, such as a listing that returns null, shows the
				// read-only message; steps already done stay done.
				e.printStackTrace();
				MessageBox readOnlyBox = new MessageBox(shell, SWT.ICON_ERROR);
				readOnlyBox.setMessage(LocalizedText.getLocalizedString("MSG_READ_ONLY"));
				readOnlyBox.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				readOnlyBox.open();
			}
			
			// The top visible navigator item is selected and then loaded, or nothing when the
			// navigator is empty.
			if(wfNavTree.getTopItem() != null) {
				wfNavTree.setSelection(new TreeItem[] {wfNavTree.getTopItem()});
			}
			setWorkflowGroupNavigatorSelection();

		}
		
	}
	
	public static Tree getHeaderTree() {
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		InboundSash inboundSash = (InboundSash) currentSash;
		return inboundSash.headerTree;
	}
	
	public static Tree getBodyTree() {
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		InboundSash inboundSash = (InboundSash) currentSash;
		return inboundSash.bodyTree;
	}
	
	public static Tree getTrailerTree() {
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		InboundSash inboundSash = (InboundSash) currentSash;
		return inboundSash.trailerTree;
	}
	
	private static String getAndOrGuiText(Condition c) {
		// Groups and conditions with children get a suffix like (AND) or (OR) from the localized
		// button text; other operators and plain conditions get none.
		if(c.isConditionGroup || ((c.getConditionList() != null) && (c.getConditionList().size() > 0))) {
			if("AND".equals(c.getChildOperator())) {
				return " (" + LocalizedText.getLocalizedString("BTN_AND") + ")";
			} else if("OR".equals(c.getChildOperator())) {
				return " (" + LocalizedText.getLocalizedString("BTN_OR") + ")";
			}
		}
		return "";
	}
	
	public static org.eclipse.swt.graphics.Image getFieldImage(Field field) {
		// The loop icon is used only when the data type supports repeating fields and the field
		// repeats; database columns get their own icon.
		if(supportsRepeatingFields(field)) {
			return ImageManager.imgFieldLoop16;
		} else {
			if(DataProvider.getDataType().equals("DATABASE")) {
				return ImageManager.imgDatabaseColumn16;
			} else {
				return ImageManager.imgField16;
			}
		}
	}

	private static boolean supportsRepeatingFields(Field field) {
		// Repeating fields are shown for NCPDP, multi-delimiter, 5010-related templates per
		// DataProvider, and JSON.
		return ((DataProvider.getDataType().equals("DELIM_FLD_ID")) || isMultiDelimiter() || DataProvider.is5010related() || isJSON()) && field.isRepeatingField(); 
	}
	
	public static org.eclipse.swt.graphics.Image getFieldGroupImage(FieldGroup fieldGroup) {
		// Same types as supportsRepeatingFields except JSON, with the repeating flag read from the
		// group.
		if((DataProvider.getDataType().equals("DELIM_FLD_ID")) || isMultiDelimiter() || DataProvider.is5010related()) {
			if(fieldGroup.isRepeatingField()) {
				return ImageManager.imgFieldGroupLoop16;
			} else {
				return ImageManager.imgFieldGroup16;
			}
		} else {
			return ImageManager.imgFieldGroup16;
		}
	}
	
	//checks the header, body and trailer trees for a record with the given name
	public static boolean doesRecordNameExistOnAnyTree(String recordName) {
		//iterate the header tree
		TreeItem headerRoot = getHeaderTree().getTopItem();
		// Starts from each tree's getTopItem and checks the records below it, not that item
		// itself; names are trimmed and compared case-sensitively, and field groups are skipped.
		if(headerRoot != null) {
			TreeItem[] items = headerRoot.getItems();
			if(items != null) {
				for(int i = 0; i < items.length; i++) {
					TreeItem item = items[i];
					if(!(item.getData() instanceof FieldGroup) && (item.getData() instanceof Record)) {
						Record record = (Record) item.getData();
						if(recordName.equals(record.getName().trim())) {
							return true;
						}
						if(doesRecordNameExistOnAnyTreeRecurse(item, recordName)) {
							return true;
						}
					}
				}
			}
		}
		
		TreeItem bodyRoot = getBodyTree().getTopItem();
		if(bodyRoot != null) {
			TreeItem[] items = bodyRoot.getItems();
			if(items != null) {
				for(int i = 0; i < items.length; i++) {
					TreeItem item = items[i];
					if(!(item.getData() instanceof FieldGroup) && (item.getData() instanceof Record)) {
						Record record = (Record) item.getData();
						if(recordName.equals(record.getName().trim())) {
							return true;
						}
						if(doesRecordNameExistOnAnyTreeRecurse(item, recordName)) {
							return true;
						}
					}
				}
			}
		}
		
		TreeItem trailerRoot = getTrailerTree().getTopItem();
		if(trailerRoot != null) {
			TreeItem[] items = trailerRoot.getItems();
			if(items != null) {
				for(int i = 0; i < items.length; i++) {
					TreeItem item = items[i];
					if(!(item.getData() instanceof FieldGroup) && (item.getData() instanceof Record)) {
						Record record = (Record) item.getData();
						if(recordName.equals(record.getName().trim())) {
							return true;
						}
						if(doesRecordNameExistOnAnyTreeRecurse(item, recordName)) {
							return true;
						}
					}
				}
			}
		}
		
		return false;
	}
	
	//recursion for doesRecordNameExistOnAnyTree
	private static boolean doesRecordNameExistOnAnyTreeRecurse(TreeItem parentItem, String recordName) {
		// Recurses only into records, so records below a field group are not checked.
		TreeItem[] items = parentItem.getItems();
		if(items != null) {
			for(int i = 0; i < items.length; i++) {
				TreeItem item = items[i];
				if(!(item.getData() instanceof FieldGroup) && (item.getData() instanceof Record)) {
					Record record = (Record) item.getData();
					if(recordName.equals(record.getName().trim())) {
						return true;
					}
					if(doesRecordNameExistOnAnyTreeRecurse(item, recordName)) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	private static TreeItem deleteCurrentItem(TreeItem item, TreeItem pItem) {
		// Disposes the item and returns the next selection candidate: the previous sibling if it
		// exists and is not disposed, else the incoming pItem, else the parent. Deleting the third
		// child returns the second.
		if (!item.isDisposed()) {
			TreeItem parentItem = item.getParentItem();
			if((parentItem != null) && !parentItem.isDisposed()) {
				TreeItem[] testItems = parentItem.getItems();
				for (int k = 0; k < testItems.length; k++) {
					if(testItems[k].equals(item)) {
						if(k == 0) {
							// dont get the prev
						} else {
							if(!testItems[k-1].isDisposed()) {
								pItem = testItems[k-1];
							}
						}
					}
				}
				// The parent is the fallback when the item was first and no earlier candidate
				// exists.
				if(pItem == null) {
					pItem = parentItem;
				}
			}
			
			item.dispose();
			
			// In XML a record left without children below a non-root parent turns back into a
			// plain element field through toXmlField, reversing the conversion made when children
			// were added.
			if(isXML()) {
				if(parentItem != null){
					if((parentItem.getItemCount() == 0)) {
						if(((parentItem.getData() instanceof Record) && (parentItem.getParentItem() != null)) && !(parentItem.getParentItem().getData() instanceof String)) {
							Record oldRecord = (Record) parentItem.getData();
							Field field = toXmlField(oldRecord, null, false);
							parentItem.setData(field);
						}
					}
				}
			}
		}
		return pItem;
	}
	
	//recursion to delete field groups nested below another field group
	private static void deleteSecondLevelFieldGroup(TreeItem[] currentTreeItems) {
		// pItem stays null here because only the removal matters, not a new selection.
		TreeItem pItem = null;
		for(int i = 0; i < currentTreeItems.length; i++)  {
			TreeItem currentItem = currentTreeItems[i];
			if(currentItem.getData() instanceof FieldGroup) {
				int depth = Utils.getFieldGroupCountForLineage(currentItem);
				if(depth > 1) {
					deleteCurrentItem(currentItem, pItem);
				}
			}
			// Children of a removed item are not visited, since disposing it disposed them too.
			if(!currentItem.isDisposed()) {
				if(currentItem.getItems().length > 0) {
					deleteSecondLevelFieldGroup(currentItem.getItems());
				}
			}
		}
	}
	
	public static String getLocalizedStringForLableNames(String lableKey) {
		return LocalizedText.getLocalizedString(lableKey);
	}
	
	//method to provide a conversion of a field to an xml-specific record
	public static Record toXmlRecord(Field aField, String recordName) {
		Record newRecord = null;
		// From a field, its element name, type and pattern are copied, and its parent record is
		// kept with that record's name as parent string.
		if(aField != null) {
			newRecord = new Record();
			newRecord.isXML = true;
			newRecord.setName(aField.getElementName());
			newRecord.setFieldType(aField.getFieldType());
			newRecord.setPattern(aField.getPattern());
			if(aField.getParentRecord() != null) {
				newRecord.setParentRecord(aField.getParentRecord());
				newRecord.setParent(aField.getParentRecord().getName());
			}
		} else {
			// Without a field a bare XML record named recordName is made; with both null the
			// result is null.
			if(recordName != null) {
				newRecord = new Record();
				newRecord.isXML = true;
				newRecord.setName(recordName);
			}
		}
		return newRecord;
	}
	
	//method to provide a conversion of a xml-specific record to a field
	public static Field toXmlField(Record aRecord, String fieldName, boolean isAttribute) {
		Field newField = null;
		// From a record, its name becomes the element name, and the parent string is the parent
		// record's name or empty.
		if(aRecord != null) {
			newField = new Field();
			newField.isXML = true;
			newField.setElementName(aRecord.getName());
			newField.setFieldType(aRecord.getFieldType());
			newField.setPattern(aRecord.getPattern());
			newField.setParentRecord(aRecord.getParentRecord());
			newField.setParent(aRecord.getParentRecord() != null ? aRecord.getParentRecord().getName() : "");
		} else {
			if(fieldName != null) {
				newField = new Field();
				newField.isXML = true;
				newField.setFieldType("ALPHA");
				// From a name, an ALPHA field is made, as attribute name when isAttribute is set,
				// else as element name; with both null the result is null.
				if(isAttribute){
					newField.setIsAttribute(isAttribute);
					newField.setAttribName(fieldName);
				} else {
					newField.setElementName(fieldName);
				}
			}
		}
		return newField;
	}
	
	//for json objects
	private static Function<TreeItem, TreeInsertLocation> JSONRecordLocationGenerator = new Function<TreeItem, TreeInsertLocation>() {
		@Override
		public TreeInsertLocation apply(@Nullable TreeItem input) {
			if(input == null) {
				return null;
			} else {
				// Operator precedence groups this as (input not null and no data) or no parent, so
				// any top-level item gets the new record first inside its first child, or first
				// inside itself when it has no children.
				if((input != null) && input.getData() == null || (input.getParentItem() == null)) {
					if(input.getItems().length > 0) {
						return new TreeInsertLocation(input.getItem(0), 0);
					} else {
						return new TreeInsertLocation(input, 0);
					}
				} else if(input != null && input.getParentItem() != null) {
					//if we selected a top-level field
					if(input.getParentItem().getParentItem() == null) {
						// A child of a top-level item gets the new record first inside it.
						return new TreeInsertLocation(input, 0);
					}
					//if we selected a field itself
					else if(input.getData() instanceof Field) {
						// A field gets the new record among its parent's records, at the first
						// record index.
						return new TreeInsertLocation(input.getParentItem(), getFirstRecordIndex(input.getParentItem()));
					}
					//if we selected a record
					else {
						// Deeper records ask whether the new object goes inside or after them.
						return getAddLocation(input, "object", "object");
					}
				} else {
					return null;
				}
			}
		}
	};
	
	// Where a new item goes: under parent at index
	private static class TreeInsertLocation {
		final TreeItem parent;
		final int index;

		TreeInsertLocation(TreeItem parent, int index) {
			this.parent = parent;
			this.index = index;
		}
	}

	// Asks whether the new item goes inside the selected one (as its first record) or directly
	// after it; null when cancelled. The localized message may name the two kinds as {0} and {1}.
	private static TreeInsertLocation getAddLocation(TreeItem selected, String newKind, String selectedKind) {
		MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
		box.setMessage(new DynamicText(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_ITEM_INSIDE_CURR_OR_DIRECTLY_AFTER"), newKind, selectedKind).getText());
		box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
		int result = box.open();
		// Yes puts the item at the first record index inside the selection; No puts it right after
		// the selection in its parent.
		if (result == SWT.YES) {
			return new TreeInsertLocation(selected, getFirstRecordIndex(selected));
		} else if (result == SWT.NO) {
			return new TreeInsertLocation(selected.getParentItem(), getNextIndex(selected, selected.getParentItem()));
		}
		return null;
	}

	// Adds the node where the generator places it for the selected (else first) item of the tree;
	// null when the generator gives no place
	private static TreeItem addTreeItem(Tree tree, Object data, Image icon, Function<TreeItem, TreeInsertLocation> locationGenerator) {
		TreeItem selected = tree.getSelectionCount() > 0 ? tree.getSelection()[0] : (tree.getItemCount() > 0 ? tree.getItem(0) : null);
		// A null selection, from an empty tree, is passed on for the generator to handle.
		TreeInsertLocation location = locationGenerator.apply(selected);
		if (location == null) {
			return null;
		}
		return addTreeItem(location.parent, data, icon, data.toString(), location.index);
	}

	//adds the json record where JSONRecordLocationGenerator places it and selects it
	private static void createNewJSONRecord(Record record, org.eclipse.swt.graphics.Image img) {
		TreeItem treeItem = addTreeItem(getCurrentTree(), record, img, JSONRecordLocationGenerator);
		if(treeItem != null) {
			treeItem.setData(record);
			// The label is replaced with a fresh name from createNewRecordName, and sync copies it
			// into the record with its parent.
			treeItem.setText(createNewRecordName());
			sync(treeItem, record);
			getCurrentTree().setSelection(new TreeItem[]{treeItem});
			showTreeItem(false);
		}
	}
	
	public static void createNewJSONObject() {
		createNewJSONRecord(new Record(), ImageManager.imgRecord16);
	}
	
	private static void sync(TreeItem src, Record target) {
		// Top-level items get parent NONE plus the tab suffix on the header or trailer tab; nested
		// items take their parent item's record as parent record.
		target.setName(src.getText());
		if(src.getParentItem() == null) {
			target.setParent("NONE");
			if(isHeader()) {
				target.setName(target.getName() + "_" + LocalizedText.getLocalizedString("TAB_HEADER"));
			} else if(isTrailer()) {
				target.setName(target.getName() + "_" + LocalizedText.getLocalizedString("TAB_TRAILER"));
			}
		} else if (src.getParentItem() != null && src.getParentItem().getData() instanceof Record) {
			target.setParentRecord((Record) src.getParentItem().getData());
		}
	}
	
	public static boolean supportsFieldGroups() {
		// The same three types for which processFieldGroup keeps field groups as their own items.
		return (isNCPDP() || isMultiDelimiter() || isEDI());
	}
	
	public static boolean isTopLevelRecord(TreeItem item) {
		// A null item throws NullPointerException from Preconditions.
		Preconditions.checkNotNull(item);
		boolean result = false;
		// The result stays false unless GeneralUtil.safeCast yields a Record for the data; then it
		// is true only when its parent string is NONE.
		for(Record record : GeneralUtil.safeCast(item.getData(), Record.class)) {
			result = "NONE".equals(record.getParent());
		}
		return result;
	}
	
	public static void createNewComment() {
		// Adds a comment next to or inside the selected item of the current tree; other
		// selections, such as a comment, add nothing.
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		InboundSash inboundSash = (InboundSash) currentSash;
		Tree inboundTree = inboundSash.workflowNavigatorTree;

		if(inboundTree.getSelection().length == 0) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_IN_TEM_FIRST"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return;
		}
		Tree selectedTree = getCurrentTree();
		TreeItem[] items = selectedTree.getSelection();
		if(items.length == 0) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_REC_TO_ADD_FLD_TO"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return;
		}
		
		TreeItem item = items[0];
		CommentItem newComment = new CommentItem();
		// The comment starts as a single space.
		newComment.setComment(" ");
		
		//a comment cannot be placed on an item holding a String; it must be added to a record
		if(item.getData() instanceof String) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_CANNOT_PLACE_COMMENT_HERE_MUST_BE_ADDED_TO_REC"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return;
		} else {
			if (item.getData() instanceof Record) {
				int result = SWT.YES;
				// A plain record gets the comment first inside it; a field group asks inside or
				// after, and No puts it after the group in the owning record.
				if (item.getData() instanceof FieldGroup) {
					MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
					box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_FLD_INSIDE_CURR_FLDGRP_OR_DIRECTLY_AFTER"));
					box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
					result = box.open();
				}
				if(result == SWT.CANCEL) {
					return;
				} else {
					TreeItem parentItem = (result == SWT.NO) ? item.getParentItem() : item;
					int index = (result == SWT.NO) ? getNextIndex(item, parentItem) : 0;
					TreeItem newItem = addTreeItem(parentItem, newComment, ImageManager.imgComment16, newComment.toString(), index);
					selectedTree.setSelection(new TreeItem[] {newItem});
					showTreeItem(false);
				}
			} 
			//user selected a Field.  a comment cannot be added under a field.
			else if(item.getData() instanceof Field) {
				// A field gets the comment right after it, since fields hold no children.
				TreeItem newItem = addTreeSibling(item, newComment, ImageManager.imgComment16);
				selectedTree.setSelection(new TreeItem[] {newItem});
				showTreeItem(false);
			}
		}
	}
}
