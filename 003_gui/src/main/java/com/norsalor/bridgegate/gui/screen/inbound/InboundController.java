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

public class InboundController extends TemplateController {

	static final int NONE = 0;
	static final int DTD = 1;
	static final int SCHEMA = 2;
	
	public static InboundScreenBase selectedItemScreen;
	public static TreeItem selectedRecordTreeItem;

	/**
	 * The navigator is populated before preferences are restored, because the restore step looks
	 * for stored names among the tree items this creates.
	 */
	public static void initInboundSashData() {
        populateWorkflowGroupNavigator();
		restorePreferences();
	}
	
	/**
	 * Restores the last selected workflow group and template, and then the header, body and
	 * trailer items inside that template, from stored preferences. Each tree is skipped when it is
	 * disposed, has no stored lineage or has no items.
	 */
	public static void restorePreferences() {
		Preferences prefs = Preferences.of("/bridgegate/client/4.0/InboundSash");
		String inboundTemplate = prefs.get("INBOUND_TEMPLATE", null);
		String workflowGroup = prefs.get("WORKFLOW_GROUP", null);
	
		//Automatically select the workflow group containing the template name, as well as the template name.
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		InboundSash inboundSash = (InboundSash) currentSash;

		if(inboundTemplate != null) {
			TreeItem[] items = inboundSash.workflowNavigatorTree.getItems();
			// The group name may be null when only a template was stored; the lookup is left to
			// resolve that case.
			TreeItem item = Utils.getTreeItemFromText(items, workflowGroup, inboundTemplate);
			if(item != null)
				inboundSash.workflowNavigatorTree.setSelection(new TreeItem[]{item});
		}
		
		// This runs before the header, body and trailer lookups because they read the trees filled
		// for the selected template; they are empty until the selection has been applied.
		setWorkflowGroupNavigatorSelection();
		
		// Document entries (HTML pages) have no header, body or trailer trees to restore, so
		// restoring ends once the navigator selection is set.
		if((inboundTemplate == null) || FileUtil.isHTML(inboundTemplate))
			return;

		String headerLineage = prefs.get("HEADER_ITEM_LINEAGE", null);
		if((headerLineage != null) && !inboundSash.headerTree.isDisposed()) {
			TreeItem[] items = inboundSash.headerTree.getItems();
			if(items.length != 0) {
			
			List<String> lineageList = Utils.getLineageList(headerLineage);
			
			TreeItem item = Utils.getTreeItemFromText(items, headerLineage);
			if(item == null) {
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
			
			// The whole stored lineage is tried first as a single item text; only if no top-level
			// item carries it is the lineage split into tokens and walked one tree level per
			// token.
			TreeItem item = Utils.getTreeItemFromText(items, bodyLineage);
			if(item == null) {
				for(String token: lineageList) {
					item = Utils.getTreeItemFromText(items, token);
					// The walk stops at the first token with no match, leaving item null, so a
					// stale or partly removed path selects nothing rather than a near ancestor.
					if(item == null) break;
					items = item.getItems();
				}
			}
			if(item != null) {
				inboundSash.bodyTree.setSelection(new TreeItem[]{item});
				showTreeItem(true);
			} else {
				// With no match, the first item at the level where the walk stopped is selected
				// instead. Any exception here, such as an empty child array at that level, is
				// swallowed so restoring the remaining trees still goes ahead.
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
			// An empty trailer tree returns from the whole method, unlike the header and body
			// blocks, which only skip themselves; nothing else follows, so the effect is the same
			// today, but code added below this block would be skipped too.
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
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		InboundSash inboundSash = (InboundSash) currentSash;

        inboundSash.workflowNavigatorTree.removeAll();
 
        String accountRoot = BridgeGateController.getInstance().getAccountRootDir();
        String accountName = (String)Session.getAttribute("ACCOUNT_NAME");
        File acctRootDir = new File(accountRoot + "/" +  accountName);

        File[] workflowGroupDirs = acctRootDir.listFiles();
        if(workflowGroupDirs != null) {
        	
        	//Sort the workflow groups.
			ArrayList orderedWfGroupList = new ArrayList();
				
			HashMap hm = new HashMap();
			for (int i = 0; i < workflowGroupDirs.length; i++){
				 File workflowGroupDir = workflowGroupDirs[i];
				 hm.put(workflowGroupDir.getName(), workflowGroupDir);
				 orderedWfGroupList.add(workflowGroupDir.getName());
			}
			
			// Names are sorted case-insensitively while the map keeps the original case, so the
			// File lookup below still finds each entry. Plain files in the account root are
			// skipped by the isDirectory check.
			Collections.sort(orderedWfGroupList, String.CASE_INSENSITIVE_ORDER);
			for (int i = 0; i < orderedWfGroupList.size(); i++) {
				 String key = (String)orderedWfGroupList.get(i);
				 File workflowGroupDir = (File)hm.get(key);

			     if (workflowGroupDir.isDirectory()) {
			           TreeItem workflowGroupItem = new TreeItem(inboundSash.workflowNavigatorTree, 0);
			           
			           workflowGroupItem.setText((workflowGroupDir.getName()).toLowerCase());	 
			           workflowGroupItem.setImage(ImageManager.imgWorkflowGroup16);
			           workflowGroupItem.setData("inbound_templates");
			           File inboundDir = new File(workflowGroupDir.getAbsolutePath() + "/inbound_templates");
					   File[] files = inboundDir.listFiles();
					   if(files != null) {

						//Populate everything alphabetically.
						ArrayList orderedFileList = new ArrayList();
						
						 for(int j = 0; j < files.length; j++) {
							File file = files[j];
							if(file.getAbsolutePath().toLowerCase().endsWith(".xml")) {
								// The four characters removed are ".xml", which the suffix test
								// above guarantees; the name is lower-cased, so "Orders.XML"
								// appears as "orders".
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
							 	TreeItem item = new TreeItem(workflowGroupItem, 0);
								//Detect if it is a document first.
							 if(FileUtil.isHTML(templateName)) {
								item.setText(templateName); 
								item.setImage(ImageManager.imgPage16);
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
	
	public static void generate997() {
		
		try {
			ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
			InboundSash inboundSash = (InboundSash) currentSash;
	
			TreeItem[] items = inboundSash.workflowNavigatorTree.getSelection();
			if(items.length <= 0)
				return;
			TreeItem item = items[0];
	    	TreeItem parentItem = item.getParentItem();
	    	if(parentItem != null) {
	    		String fileName = item.getText() + ".xml";
	    		String accountName = (String)Session.getAttribute("ACCOUNT_NAME");
	            String wfGroupName = parentItem.getText();
	            String fileLocation = accountName +  File.separator + wfGroupName  + File.separator + "inbound_templates";
	                
				InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance)Session.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");
				// A non-empty file type version takes precedence over the header's EDI release. A
				// missing header value becomes the text "null" and falls through to 4010.
				String version = itMaint.getFileTypeVersion() != null && itMaint.getFileTypeVersion().length() > 0 ? itMaint.getFileTypeVersion() : itMaint.getTemplateHeader().get("EDI_RELEASE_UID") + "";            			            			
		    	// Only 5010 and 5010H2 map to a 5010 acknowledgement; every other version,
		    	// including unknown ones, produces 4010.
		    	ITemplateBuilder builder997 = new EDI997OutTemplateBuilder( (version.equals("5010H2") || (version.equals("5010")) ) ? "5010" : "4010", "997");  
		    	// Reports are refreshed first so the default tracking report is picked from
		    	// current data. If several are named "editracking", the last one in the list wins.
		    	Session.refreshTrackingReports();
		        List<TrackingReport> reportList = (List<TrackingReport>) Session.getAttribute("TRACKING_REPORT");
				for(TrackingReport tr: reportList) {
					if("editracking".equalsIgnoreCase(tr.getName())) {
						((EDI997OutTemplateBuilder)builder997).setDefaultTrackingReport(tr);
					}
				}

		    	TemplateGenerator ediBldr = new TemplateGenerator((EDI997OutTemplateBuilder) builder997);
					
	    		ediBldr.generateTemplate(fileLocation, fileName);
	    		
	    		// Used only in the messages; the name that is actually generated comes from the
	    		// builder.
	    		String newName = "997_" + LocalizedText.getLocalizedString("FOR") + "_" + item.getText();
					
		      	if(ediBldr.isTemplateCreated()) {
		            MessageBox box = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
					DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("LBL_997_GENERATION_SUCCESSFUL"));
					dt.setNextPlaceHolder(newName);
					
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
    		e.printStackTrace();

		}
		
	}
	
	public static void generateHL7Ack() {
		
		try {
			ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
			InboundSash inboundSash = (InboundSash) currentSash;
	
			TreeItem[] items = inboundSash.workflowNavigatorTree.getSelection();
			if(items.length <= 0)
				return;
			TreeItem item = items[0];
			
	    	TreeItem parentItem = item.getParentItem();
	    	if(parentItem != null) {
	    		
	    		String fileName = item.getText() + ".xml";
	    		String accountName = (String)Session.getAttribute("ACCOUNT_NAME");
	        	String wfGroupName = parentItem.getText();
	            String fileLocation = accountName +  File.separator + wfGroupName  + File.separator + "inbound_templates";

				InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance)Session.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");
						
		        // Built from fileName, so the generated ACK keeps the ".xml" suffix. The template
		        // is read from inbound_templates and the ACK is written to outbound_templates.
		        String ackFileName = "ack" + "_" + LocalizedText.getLocalizedString("FOR") + "_" + fileName;
				String ackFileLocation = accountName +  File.separator + wfGroupName  + File.separator + "outbound_templates";
				
				String version = itMaint.getFileTypeVersion() != null && itMaint.getFileTypeVersion().length() > 0 ? itMaint.getFileTypeVersion() : itMaint.getTemplateHeader().get("FILETYPE_VERSION") + "";

				// Only version "25" keeps 2.5; every other value, including a missing one, builds
				// a 2.8 ACK.
				HL7TemplateBuilder hl7ackBldr = new HL7TemplateBuilder( version.equals("25") ? "25" : "28", "ACK");
				hl7ackBldr.createACKForInbound(ackFileLocation, ackFileName, fileLocation, fileName);
				
	    		String newName = "ack" + "_" + LocalizedText.getLocalizedString("FOR") + "_" + item.getText();
				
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
    		e.printStackTrace();

		}
	}
	public static void reloadInboundTemplate() {
		reloadInboundTemplate(true);
	}
	
	/**
	 * When promptUser is false the confirmation is skipped and the reload runs as if the user had
	 * answered yes.
	 */
	public static void reloadInboundTemplate(boolean promptUser) {
		try {
	        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
	        InboundSash inboundSash = (InboundSash) currentSash;
	        TreeItem[] items = inboundSash.workflowNavigatorTree.getSelection();
	        if (items.length > 0) {
	             TreeItem item = items[0];	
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
		     		// Cached unsaved changes are dropped before the selection is re-applied, so
		     		// the template is read again from disk and those edits are lost, as the prompt
		     		// warns.
		     		Session.removeFromSaveCache(itMaint, true);
		     		setWorkflowGroupNavigatorSelection();
		     		
		     		System.out.println("Setting Inbound Name " + item.getText());

					Preferences prefs = Preferences.of("/bridgegate/client/4.0/InboundSash");
					// Stored so the same template is selected again after the web UIs reload.
					prefs.put("INBOUND_TEMPLATE", item.getText());
					
		     		SashManager.readloadWebUIs();
		      }
	        }
	    } catch (Exception e) {
	    	e.printStackTrace();

	     }
	}
	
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
			 
			 
			 // A group node carries "inbound_templates" as its data, so this rejects deleting a
			 // whole group.
			 if("inbound_templates".equals(item.getData())) {
	        	MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
	        	box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_WF_GROUP__SEL_IN_TEM_TO_DEL"));
	        	box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
	            box.open();
	            return;
			 }
			 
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

    	            File file = new File(
    	            		BridgeGateController.getInstance().getAccountRootDir() + "/" + accountName
    	            			+ "/" + workflowGroupName + "/recycle_bin");

    	            if(!file.exists())
    	            	file.mkdir();
    	            
    	            file = new File(BridgeGateController.getInstance().getAccountRootDir() + "/" + accountName
    	            		+ "/" + workflowGroupName + "/inbound_templates/" + item.getText() + ".xml");
    	            			
    	            // The template is moved to the group's recycle_bin instead of being erased.
    	            // Deletion is used only when the rename fails, for example when a same-named
    	            // file already exists there.
    	            boolean b = file.renameTo(new File(BridgeGateController.getInstance().getAccountRootDir() + "/" + accountName
        	            + "/" + workflowGroupName + "/recycle_bin/" + item.getText() + ".xml"));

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
    	  	       	
    	  	       	// The item is disposed only after the file is gone; the parent group is then
    	  	       	// selected so the navigator keeps a valid selection.
    	  	       	item.dispose();
    	  	       	inboundSash.workflowNavigatorTree.setSelection(new TreeItem[]{parentItem});
    	  	       	
    	  	    	selectDirectory();
    	  	    	SashManager.readloadWebUIs();
    	      }
    	   }
		}
	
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

			 String template = accountName + "/" + workflowGroupName + "/inbound_templates/" + item.getText();

			 TemplateLocalRevisionHistoryDialog dlg = new TemplateLocalRevisionHistoryDialog();
			 dlg.displayRevisionsDialog(template);

			// Runs after the revisions dialog closes, so a restored revision is read from disk
			// instead of the cached copy.
			InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance)Session.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");
			Session.removeFromSaveCache(itMaint, true);
			setWorkflowGroupNavigatorSelection();
			Preferences prefs = Preferences.of("/bridgegate/client/4.0/InboundSash");
			prefs.put("INBOUND_TEMPLATE", item.getText());
		}
	}
	
	
	
	
}
