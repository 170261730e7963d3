/*
 * Shows a modal SWT wizard step where the user picks a template from a tree: either FHIR template
 * files found on disk under a version directory, or HL7 message structures grouped by message
 * type. The constructor builds the widgets and form layout, fills the tree, then runs its own
 * event loop until the shell is disposed, so it blocks its caller. Only a child item enables Next.
 * Next writes the choice into the shared props map and opens the name-entry step, while Back
 * reopens the main step with the same map. Back, Next and Cancel all store the shell bounds before
 * disposing, so the following step opens in the same place.
 */
package com.norsalor.bridgegate.gui.screen.wizards;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.importUtils.TemplateWizardConstants;
import com.norsalor.bridgegate.importUtils.dr.DocRepFactory;
import com.norsalor.bridgegate.importUtils.dr.IDocRepFactory;
import com.norsalor.bridgegate.importUtils.dr.hl7.HL7DocRepAccessor;
import com.norsalor.bridgegate.importUtils.dr.hl7.HL7MessageTypes;
import com.norsalor.bridgegate.importUtils.dr.hl7.HL7MsgStructIds;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class CreateNewTemplateWizardHL7 implements TemplateWizardConstants
{
	/**
	 * workflowGroupNavigatorTree is not used here; it is only handed on unchanged to the Back and
	 * Next steps.
	 */
	Shell shell; Tree workflowGroupNavigatorTree;
	
	BridgeGateController bc = BridgeGateController.getInstance();
	ClientController client = ClientController.getInstance();
	/**
	 * This display builds the shell and drives the event loop at the end of the constructor.
	 */
	Display display = (Display)Session.getAttribute("DISPLAY");
	
	Tree tree; 
	Button btnNext;
		
	/**
	 * Wizard state shared between steps. This step reads SCREEN_TYPE, TYPE, FHIR_VERSION_PATH and
	 * HL7_RELEASE, and writes TYPE plus either FHIR_TEMPLATE and FHIR_TEMPLATE_PATH or the
	 * HL7_STRUCT_KEY entry.
	 */
	Map<String, Object> props;
	/**
	 * True only when SCREEN_TYPE is exactly "INBOUND"; any other value, including null, gets
	 * outbound titles and icons.
	 */
	boolean isInbound;
	
	public CreateNewTemplateWizardHL7(Tree tr, Map<String, Object> props)
	{
		this.workflowGroupNavigatorTree = tr;
		this.props = props;
		
		if ("INBOUND".equals(props.get("SCREEN_TYPE"))) isInbound = true;
		else isInbound = false;
		
		shell = new Shell(display, SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL);
		
		if ("INBOUND".equals(props.get("SCREEN_TYPE"))) shell.setText(LocalizedText.getLocalizedString("TIT_NEW_IN_TEM_WIZ"));
		else shell.setText(LocalizedText.getLocalizedString("TIT_NEW_OUT_TEM_WIZ"));
		
		shell.setSize(495, 495);
		shell.setImage(ImageManager.imgApplicationIcon16);
		
		// A location saved by an earlier step is reused so the wizard does not jump between steps;
		// otherwise the shell is centred over the workbench.
		if (ClientController.getWizardLocation() != null)
		{
			Rectangle rect = ClientController.getWizardLocation();
			shell.setBounds(rect);
		}
		else
		{
			Rectangle rect = shell.getBounds();
			int x = XMLEditor.getCenterXofWorkbench(rect.width);
			int y = XMLEditor.getCenterYofWorkbench(rect.height);
			shell.setLocation(x, y);
		}
		
		// Saves the bounds when the window is closed from its title bar, matching what the buttons
		// do.
		shell.addShellListener(new ShellAdapter() {
			
			public void shellClosed(ShellEvent e)
			{
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
			}
		});
		
		// Escape disposes the shell directly, which also ends the event loop below.
		shell.addListener(SWT.Traverse, new Listener() {
			public void handleEvent(Event e) {
				if (e.detail == SWT.TRAVERSE_ESCAPE) shell.dispose();
			}
		});
		
		
		Label lblTitle = new Label(shell, SWT.NONE);
		lblTitle.setBackground(Session.getWhite());
		lblTitle.setFont(Session.getDialogTitleFont());
		if ("INBOUND".equals(props.get("SCREEN_TYPE"))) lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_INBOUND_WIZARD1_TIT"));
		else lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_OUTBOUND_WIZARD1_TIT"));
		
		Label lblDescription = new Label(shell, SWT.NONE);
		lblDescription.setBackground(Session.getWhite());
		lblDescription.setFont(Session.getDialogDescriptionFont());
		if ("INBOUND".equals(props.get("SCREEN_TYPE")))
		{
			lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_INBOUND_WIZARD1_DESC"));
		}
		else lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_OUTBOUND_WIZARD1_DESC"));
		
		Label lblBlackLine = new Label(shell, SWT.NONE);
		lblBlackLine.setImage(ImageManager.imgBlackLine);
		
		Label lblBlueSwoosh = new Label(shell, SWT.NONE);
		lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);
		
		tree = new Tree(shell, SWT.BORDER);
		// Top-level items are only folders, so Next is enabled only when a child is selected. An
		// empty selection leaves Next as it was.
		tree.addListener(SWT.Selection, new Listener() {
			
			public void handleEvent(Event event)
			{
				TreeItem[] items =  tree.getSelection();
				if (items.length > 0)
				{
					TreeItem item = items[0];
					if (item.getParentItem() != null) btnNext.setEnabled(true);
					else btnNext.setEnabled(false);
				}
			}
		});
		
		Label lblLine = new Label(shell, SWT.NONE);
		lblLine.setImage(ImageManager.imgLine);
		
		// Back button
		Button btnBack = new Button(shell, SWT.PUSH);
		btnBack.setText(LocalizedText.getLocalizedString("BTN_BACK"));
		btnBack.addListener(SWT.Selection, new Listener() {
			
			public void handleEvent(Event event)
			{
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
				shell.dispose();
				new CreateNewTemplateWizardMain(workflowGroupNavigatorTree, props);
			}
		});
		
		// Next button
		btnNext = new Button(shell, SWT.PUSH);
		btnNext.setText(LocalizedText.getLocalizedString("BTN_NEXT"));
		btnNext.addListener(SWT.Selection, new Listener() {
			
			public void handleEvent(Event event)
			{
				// If nothing is selected, no template key is written, but TYPE is still set and
				// the next step still opens.
				TreeItem[] items =  tree.getSelection();
				String type = (String)props.get("TYPE");
				
				if ("FHIR".equals(type))
				{
					if (items != null && items.length > 0)
					{
						TreeItem thisItem = items[0];
						// Child text has ".xml" stripped, so a child "Patient" stores
						// "Patient.xml". The item data is the absolute path set when the tree was
						// filled.
						props.put("FHIR_TEMPLATE", thisItem.getText() + ".xml");
						props.put("FHIR_TEMPLATE_PATH", thisItem.getData());
					}
					
					props.put("TYPE", "FHIR");
				}
				else
				{
					if (items != null && items.length > 0)
					{
						TreeItem thisItem = items[0];
						// Stores the structure id attached to the item under HL7_STRUCT_KEY, not
						// the displayed "structure - description" text.
						props.put(HL7_STRUCT_KEY, thisItem.getData(HL7_STRUCT_KEY) );
					}
					
					// Any non-FHIR type is overwritten with TYPE_HL7_STD.
					props.put("TYPE", TYPE_HL7_STD);
				}
				
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
				shell.dispose();
				new CreateNewTemplateWizardEnterName(workflowGroupNavigatorTree, props);
			}
		});
		
		// Finish button
		Button btnFinish = new Button(shell, SWT.PUSH);
		btnFinish.setText(LocalizedText.getLocalizedString("BTN_FINISH"));
		// Finish is never enabled on this step.
		btnFinish.setEnabled(false);
		
		// Cancel button
		Button btnCancel = new Button(shell, SWT.PUSH);
		btnCancel.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
		btnCancel.addListener(SWT.Selection, new Listener() {
			
			public void handleEvent(Event event)
			{
				Rectangle rect = shell.getBounds();
				ClientController.setWizardLocation(rect);
				shell.dispose();
			}
		});
		
		// Layout for shell
		FormLayout form = new FormLayout();
		shell.setLayout(form);
		
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		// The swoosh starts 47 px from the right edge, and the title and description stop at that
		// same offset, so they sit beside it.
		data.left = new FormAttachment(100, -47);
		data.height = 40;
		lblBlueSwoosh.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, -47);
		data.height = 20;
		lblTitle.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblTitle, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, -47);
		data.height = 20;
		lblDescription.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblBlueSwoosh, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.height = 5;
		lblBlackLine.setLayoutData(data);
		
		// The tree fills the middle of the shell: from 100 px below the top to 60 px above the
		// bottom, with 30 px side margins.
		data = new FormData();
		data.top = new FormAttachment(0, 100);
		data.left = new FormAttachment(0, 30);
		data.right = new FormAttachment(100, -30);
		data.bottom = new FormAttachment(100, -60);
		tree.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(100, -45);
		lblLine.setLayoutData(data);
		
		// The buttons chain from right to left. Cancel starts 75 px from the right edge, Finish
		// and Next each sit 4 px to the left of their neighbour, and Back touches Next.
		data = new FormData();
		data.top = new FormAttachment(100, -30);
		data.left =  new FormAttachment(100, -75);
		data.height = 22;
		data.width = 70;
		btnCancel.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(100, -30);
		data.right = new FormAttachment(btnCancel, -4);
		data.width = 70;
		data.height = 22;
		btnFinish.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(100, -30);
		data.right = new FormAttachment(btnFinish, -4);
		data.width = 70;
		data.height = 22;
		btnNext.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(100, -30);
		data.right = new FormAttachment(btnNext, 0);
		data.width = 70;
		data.height = 22;
		btnBack.setLayoutData(data);
				
		String type = (String)props.get("TYPE");
		
		if ("FHIR".equals(type))
		{
			String dataTypeDir = (String)props.get("FHIR_VERSION_PATH");
			
			if (dataTypeDir != null)
			{
				File file = new File(dataTypeDir);
				// listFiles returns null when the path is not a readable directory; in that case
				// the FHIR tree stays empty.
				File[] dirs = file.listFiles();
				
				if (dirs != null)
				{
			        // The directory is listed again and sorted by pathname, since File is
			        // Comparable. The cast back to File[] works because the array listFiles
			        // returns really is a File[].
			        Object[] filesArr = file.listFiles();
		
			        // Sort the dir/file names:
			        Arrays.sort(filesArr);
		
			        dirs = (File[]) filesArr; 
			        
					for (int i = 0; i < dirs.length; i++)
					{
						File dir = dirs[i];
						// Every subdirectory becomes a folder item, even when it holds no matching
						// template directory, so a folder can have no children.
						if (dir.isDirectory())
						{
							TreeItem item = new TreeItem(tree, SWT.NONE);
							item.setImage(ImageManager.imgFolder16);
							item.setText(dir.getName());
							
							
					        Object[] tempfilesArr = dir.listFiles();
					        
			
					        // Sort the dir/file names:
					        if (tempfilesArr != null) Arrays.sort(tempfilesArr);
		
					        File[] templateDirs = (File[]) tempfilesArr; 
					        
							if (templateDirs != null)
							{
								for (int k = 0; k < templateDirs.length; k++)
								{
									File templateDir = templateDirs[k];
									// Only subdirectories are scanned, and ".svn" is skipped.
									if (!templateDir.isDirectory() || templateDir.getName().equals(".svn")) continue;
									
									boolean process = false;
									
									// INBOUND reads only "inbound_templates" and OUTBOUND only
									// "outbound_templates". Any other SCREEN_TYPE matches neither,
									// leaving every folder empty.
									if ("INBOUND".equals(props.get("SCREEN_TYPE")))
									{
										if ("inbound_templates".equals(templateDir.getName()))
										{
											process = true;
										}
									}
									else if ("OUTBOUND".equals(props.get("SCREEN_TYPE")))
									{
										if ("outbound_templates".equals(templateDir.getName()))
										{
											process = true;
										}
									}
									
									if (process)
									{
										Object[] templateFilesArr = templateDir.listFiles();
										if (templateFilesArr != null) Arrays.sort(templateFilesArr);
										File[] templateFilesDirs = (File[]) templateFilesArr; 
										
										if (templateFilesDirs != null)
										{
											for (int j = 0; j < templateFilesDirs.length; j++)
											{
												File templateFile = templateFilesDirs[j];
												// The name only has to contain ".xml" somewhere; the
												// displayed text is cut at the first occurrence, so
												// "Patient.xml" shows as "Patient".
												if (templateFile.isFile() && templateFile.exists() && templateFile.getName().indexOf(".xml") >= 0)
												{
													TreeItem child = new TreeItem(item, SWT.NONE);
													if (isInbound) child.setImage(ImageManager.imgInboundTemplate16);
													else child.setImage(ImageManager.imgOutboundTemplate16);
													child.setText(templateFile.getName().substring(0, templateFile.getName().indexOf(".xml")));
													child.setExpanded(false);
													child.setData(templateFile.getAbsolutePath());
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		else
		{
			// populateTable returns a TreeMap, so message-type folders appear in sorted key order.
			// Each structure becomes a child under its type.
			Map<String, List<HL7MsgStructIds>> types = this.populateTable(type);
		
			for (String key : types.keySet())
			{
				List<HL7MsgStructIds> typeStructures = types.get(key);
				TreeItem item = new TreeItem(tree, SWT.NONE);
				item.setImage(ImageManager.imgFolder16);
				item.setText(key);
					
				for (HL7MsgStructIds typeStructure : typeStructures)
				{
					TreeItem child = new TreeItem(item, SWT.NONE);
					if (isInbound) child.setImage(ImageManager.imgInboundTemplate16);
					else child.setImage(ImageManager.imgOutboundTemplate16);
					child.setText(typeStructure.getMessageStructure() + " - " + typeStructure.getDescription());
					// The bare structure id is kept as keyed data so Next can read it back without
					// parsing the label.
					child.setData(HL7_STRUCT_KEY, typeStructure.getMessageStructure());
				}
			}
		}
		
		// populateTable disposes the shell when loading fails, so the constructor stops here
		// instead of touching disposed widgets.
		if (shell.isDisposed()) return;
		
		// Next starts disabled until the selection listener sees a child item.
		btnNext.setEnabled(false);
		shell.setDefaultButton(btnNext);
		shell.open();
		
		Utils.changeStyles(shell);
		
		// Back and Next build the following step inside a listener, so that step's loop runs
		// nested inside this one. This loop exits once the inner step returns, because this shell
		// is already disposed by then.
		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch())
			{
				display.sleep();
			}
		}
	}
	
    /**
     * Loads the message types and message structures for the HL7 release in props, then groups the
     * structures by message type. On any exception it shows the message in an error box, disposes
     * the shell, and returns an empty map, so the caller adds no items.
     */
    private Map<String, List<HL7MsgStructIds>> populateTable(String type)
    {
    	Map<String, List<HL7MsgStructIds>> importTree = new TreeMap<String, List<HL7MsgStructIds>>();
        
    	try
    	{
    		// Concatenating with "" turns a missing HL7_RELEASE into the string "null" instead of
    		// throwing here.
    		String releaseUID = props.get("HL7_RELEASE") + "";
	        IDocRepFactory df = DocRepFactory.getHl7Factory();
	        HL7DocRepAccessor dr = (HL7DocRepAccessor)df.getDocRepository(releaseUID);

            List<HL7MessageTypes> types = dr.getMessageTypes();
            List<HL7MsgStructIds> ids = dr.getMessageStructures();

            importTree = dr.buildMsgTypeImportTree(types, ids);
    	}
        catch (Exception ex)
        {
        	MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
	        mb.setMessage(LocalizedText.expandCoreSubString(ex.getMessage()));
	        mb.open();
	        // Disposing here is how the constructor learns of the failure, through its isDisposed
	        // check.
	        shell.dispose();
        }
        
        // Returns either the grouped tree or the empty TreeMap created above when the lookup
        // threw.
        return importTree;
    }
}
