package com.norsalor.bridgegate.gui.screen.outbound;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.Condition;
import com.norsalor.bridgegate.ConditionalFields;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.OutboundTemplateMaintenance;
import com.norsalor.bridgegate.Variable;
import com.norsalor.bridgegate.gui.comp.ElseConditionWrapper;
import com.norsalor.bridgegate.gui.comp.TemplateLocalRevisionHistoryDialog;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.MenubarManager;
import com.norsalor.bridgegate.gui.control.SashManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.controller.TemplateController;
import com.norsalor.bridgegate.gui.validation.ErrorPathEntry;
import com.norsalor.bridgegate.gui.validation.ErrorPathEntryType;
import com.norsalor.bridgegate.gui.validation.InconsistentStructureException;
import com.norsalor.bridgegate.gui.validation.StructureViewBuilder;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.prefs.Preferences;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class OutboundController extends TemplateController {

	static Display display = (Display) Session.getAttribute("DISPLAY");
	static Shell shell = (Shell) Session.getAttribute("SHELL");

	//	-- workflow tree selections
	public static OutboundScreenBase selectedItemScreen;
	public static OutboundScreenBase copiedItemScreen;
	public static Variable copiedVariable;
	public static TreeItem selectedRecordTreeItem;

	static Tree sourceHeaderTree;
	static Tree sourceBodyTree;
	static Tree sourceTrailerTree;
	static TabFolder sourceTabFolder;

	static Label lblMessage = null;

	static Tree dummyTree;
	static boolean flag = false;
	
	public static boolean inboundDataOnly = false;
	
	static HashMap destinationTreePaintListnerMap = new HashMap();
	static HashMap treeMapPaintListnerMap = new HashMap();

	static HashMap destinationPaintListnerMapInBound = new HashMap();
	static HashMap treeMapPaintListnerMapInBound = new HashMap();

	static int previousIndex = 1;
	static int width = 20;
	static int percentMapped = 0;
	static int fieldCount = 0;
	static int mappedCount = 0;

	//	-- workflow navigator
	public static void setWorkflowGroupNavigatorSelection() {

		String mode = (String) Session.getAttribute("CURRENT_OUTBOUND_DISPLAY");

		// When leaving drag and drop mode, the mode switches to SHOW_ITEM and the current screen
		// is reloaded. The navigator selection is not processed on this call.
		if("DRAG_DROP".equals(mode)) {
			Session.setAttribute("CURRENT_OUTBOUND_DISPLAY", "SHOW_ITEM");
			SashManager.reloadCurrentScreen();
			return;
		}

		reconstructOutboundTemplateMaintenance();

		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		OutboundSash outboundSash = ((OutboundSash) currentSash);
		Tree outboundTree = ((OutboundSash) outboundSash).workflowNavigatorTree;

		TreeItem[] items = outboundTree.getSelection();

		// An empty selection is treated the same as selecting the outbound_templates folder node.
		if ((items.length == 0) || ("outbound_templates".equals(items[0].getData()))) {

			selectDirectory();

		} else if ("TEMPLATE".equals(items[0].getData())) {

			selectTemplate();

		} else {
			selectDocument(items[0].getText());
		}
	}

	public static void reloadOutboundTemplate() {
		reloadOutboundTemplate(true);
	}

	/**
	 * Pass false to reload without asking. Any exception is printed and swallowed, so a failed
	 * reload leaves the screen as it was.
	 */
	public static void reloadOutboundTemplate(boolean promptUser) {

		try {

		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		OutboundSash outboundSash = ((OutboundSash) currentSash);

		TreeItem[] items = outboundSash.workflowNavigatorTree.getSelection();

		if (items.length > 0) {

			TreeItem item = items[0];

			int result = SWT.YES;

			if(promptUser) {
				MessageBox box = new MessageBox(shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
				box.setMessage(LocalizedText.getLocalizedString("BOX_ARE_YOU_SURE_YOU_WANT_TO_RELOAD_") +
						"[" + item.getText() + "]?\n" +
						LocalizedText.getLocalizedString("BOX_ALL_CHANGES_WILL_BE_LOST_SINCE_LAST_SAVE"));

				box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));

				result = box.open();
			}

			if (result == SWT.YES) {

				OutboundTemplateMaintenance otMaint =
						(OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
				
				// The cached maintenance object is dropped before the selection is reprocessed, so
				// the template is read again and unsaved edits are discarded.
				Session.removeFromSaveCache(otMaint, true);
				setWorkflowGroupNavigatorSelection();

				// The navigator refresh may have disposed the selected item. The name is saved as
				// the remembered template only if the item is still alive.
				if(item != null && !item.isDisposed()) {
					Preferences prefs = Preferences.of("/bridgegate/client/4.0/OutboundSash");
					prefs.put("OUTBOUND_TEMPLATE", item.getText());
				}

				SashManager.readloadWebUIs();
			}
		}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void deleteOutboundTemplate() {

		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		OutboundSash outboundSash = ((OutboundSash) currentSash);
		Tree outboundTree = ((OutboundSash) outboundSash).workflowNavigatorTree;

		TreeItem[] items = outboundTree.getSelection();

		if (items.length == 0) {

			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_OUT_TEM_TO_DEL"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();

		} else {

			if (items.length > 0) {

				TreeItem item = items[0];

				if ("outbound_templates".equals(item.getData())) {

					MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					box.setMessage(LocalizedText.getLocalizedString("BOX_SELECTED_WFGROUP__SEL_OUT_TEM_TO_DEL"));
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();
					return;

				} else {

					DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("BOX_ARE_YOU_SURE_YOU_WANT_TO_DEL_"));
					dt.setNextPlaceHolder(item.getText());

					MessageBox box = new MessageBox(shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
					box.setMessage(dt.getText());

					box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));

					int result = box.open();

					if (result == SWT.YES) {

						String accountName = (String) Session.getAttribute("ACCOUNT_NAME");
						// A template item is expected to sit under its workflow group node. The
						// parent's text names the group directory.
						TreeItem parentItem =  item.getParentItem();
						String workflowGroupName = parentItem.getText();

						File file = new File(BridgeGateController.getInstance().getAccountRootDir()
								+ "/" + accountName 
								+ "/" + workflowGroupName + "/recycle_bin");
						// Creates the workflow group's recycle_bin folder if needed. The mkdir
						// result is not checked. If the rename below then fails, the fallback path
						// handles it.
						if(!file.exists()) {
							file.mkdir();
						}
						
						file = new File(BridgeGateController.getInstance().getAccountRootDir()
								+ "/" + accountName + "/" 
								+ workflowGroupName + "/outbound_templates/" + item.getText() 
								+ ".xml");

						// The template is first moved into recycle_bin. If that fails, it is
						// deleted outright. Only if both fail is deletion deferred to JVM exit, an
						// error is shown, and the tree is left untouched.
						boolean b = file.renameTo(new File(BridgeGateController.getInstance().getAccountRootDir()
								+ "/" + accountName + "/" 
								+ workflowGroupName + "/recycle_bin/" + item.getText() + ".xml"));
						
						if(!b) {
							b = file.delete();
							if(!b) {
								file.deleteOnExit();
								box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
								box.setMessage(LocalizedText.getLocalizedString("BOX_UNABLE_TO_DEL_FILE"));
								box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
								box.open();
								return;
							}
						}

						SashManager.readloadWebUIs();
						
						Session.removeFromSaveCache((OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE"), true);

						// The item is disposed only after the file is gone. The parent is then
						// selected so the navigator and detail view show the group directory.
						item.dispose();

						// set the selection to the parent
						outboundTree.setSelection(new TreeItem[] {parentItem});
						setWorkflowGroupNavigatorSelection();
						selectDirectory();
					}
				}
			}
		}
	}

	public static void localRevisionOutboundTemplate() {

		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		OutboundSash outboundSash =  ((OutboundSash) currentSash);
		Tree outboundTree = ((OutboundSash) outboundSash).workflowNavigatorTree;

		TreeItem[] items = outboundTree.getSelection();

		if (items.length == 0) {

			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_OUT_TEM_LOCAL_REV"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();

		} else {

			if (items.length > 0) {

				TreeItem item = items[0];

				if ("outbound_templates".equals(item.getData())) {

					MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					box.setMessage(LocalizedText.getLocalizedString("BOX_SELECTED_WFGROUP__SEL_OUT_TEM_LOCAL_REVL"));
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();
					return;

				} else {

					String accountName = (String) Session.getAttribute("ACCOUNT_NAME");
					TreeItem parentItem =  item.getParentItem();
					String workflowGroupName = parentItem.getText();

					// The path is relative to the account root and has no .xml extension, unlike
					// the paths used in deleteOutboundTemplate.
					String template = accountName + "/" 
							+ workflowGroupName + "/outbound_templates/" + item.getText();

					new TemplateLocalRevisionHistoryDialog().displayRevisionsDialog(template);

					OutboundTemplateMaintenance otMaint =
							(OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");

					// After the revision dialog closes, the cached template is dropped and
					// reloaded, because a revision may have been restored on disk.
					Session.removeFromSaveCache(otMaint, true);
					setWorkflowGroupNavigatorSelection();
					
					if(item != null && !item.isDisposed()) {
						Preferences prefs = Preferences.of("/bridgegate/client/4.0/OutboundSash");
						prefs.put("OUTBOUND_TEMPLATE", item.getText());
					}
				}
			}
		}
	}

	public static void populateLoopTrees() {

		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		OutboundSash outboundSash = (OutboundSash) currentSash;
		OutboundTemplateMaintenance otMaint =
				(OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");

		com.norsalor.bridgegate.Record combinedRecords = refreshCombinedMaps();

		if (otMaint != null) {
			// Records which tree was being built when the exception was thrown: 1 is header, 2 is
			// body, 3 is trailer. It is bumped only after a build returns, so showStructureError
			// opens the tree that failed.
			int treeNum = 1;

			try {
				buildHeaderTree(combinedRecords, otMaint, outboundSash.headerTree);
				treeNum++;
				buildBodyTree(combinedRecords, otMaint, outboundSash.bodyTree);
				treeNum++;
				buildTrailerTree(combinedRecords, otMaint, outboundSash.trailerTree);
			} catch (InconsistentStructureException ex) {
				String errMsg = LocalizedText.getLocalizedString("ERR_INCONSISTENT_STRUCTURE");
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(errMsg);
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				//	clear structure view flag
				DataProvider.setStructureView(false);
				//	build the all nodes view
				try {
					buildHeaderTree(combinedRecords, otMaint, outboundSash.headerTree);
					buildBodyTree(combinedRecords, otMaint, outboundSash.bodyTree);
					buildTrailerTree(combinedRecords, otMaint, outboundSash.trailerTree);
				} catch (InconsistentStructureException e) {
				}
				//	expand the nodes
				showStructureError(outboundSash, treeNum, ex);
			}
		}

		//	forced paint
		outboundSash.tabFolder.setSelection(0);
		outboundSash.tabFolder.layout(true);
		outboundSash.tabFolder.setSelection(1);
		outboundSash.tabFolder.layout(true);

		// Runs even when no template is selected, so the mapped percentage is recomputed for an
		// empty screen too.
		calcPercentMapped();		

	}

	private static void showStructureError(OutboundSash outboundSash, int treeNum,
			InconsistentStructureException ex) {
		//	determine which tree to analize
		Tree errTree;

		if(treeNum == 1) {
			errTree = outboundSash.headerTree;
		} else if (treeNum == 2) {
			errTree = outboundSash.bodyTree;
		} else {
			errTree = outboundSash.trailerTree;
		}
		
		//	roll through the errors and find/expand/select the nodes
		TreeItem[] children = errTree.getItems();
		// Walks the error path one level at a time: each entry must match a child of the
		// previously matched node, and the search then descends into that node's children. If an
		// entry matches nothing at its level the walk stops, leaving the deepest match selected.
		Iterator<ErrorPathEntry> iter = ex.getErrorPath();
		while(iter.hasNext()) {			
			ErrorPathEntry errEntry = iter.next();
			boolean match = false;
			for(int i = 0; i < children.length; i++) {
				TreeItem treeItem = children[i];
				Object treeObj = treeItem.getData();
				String descr = null;
				if(treeObj instanceof Loop) {
					descr = ((Loop) treeObj).getDescription();
				} else if (treeObj instanceof Field) {
					descr = ((Field) treeObj).getDescr();
				} else if (treeObj instanceof ConditionalFields) {
					Condition cond = ((ConditionalFields) treeObj).getCondition();
					descr = (cond == null ? null : cond.getName()); 
				} else if (treeObj instanceof ElseConditionWrapper) {
					descr = treeItem.getText();
				}
				
				//	what this mess does is make certain we return '' and not null to the compare function 
				if(descr == null) {
					descr = "";
				}
				if(errEntry.entryName == null) {
					errEntry.entryName = "";
				}
				
				// A matching name alone is not enough. The node's data type must also agree with
				// the entry type, so a loop and a field sharing a description are kept apart.
				match = descr.equals(errEntry.entryName);
				if(match) {
					if(errEntry.entryType == ErrorPathEntryType.loop) {
						match = (treeObj instanceof Loop);
						if(match) {
							errTree.setSelection(treeItem);
							children = treeItem.getItems();
							break;
						}
					} else if(errEntry.entryType == ErrorPathEntryType.ifSide) {
						match = (treeObj instanceof ConditionalFields);
						if(match) {
							errTree.setSelection(treeItem);
							children = treeItem.getItems();
							break;
						}						
					} else if(errEntry.entryType == ErrorPathEntryType.elseSide) {
						match = (treeObj instanceof ElseConditionWrapper);
						if(match) {
							errTree.setSelection(treeItem);
							children = treeItem.getItems();
							break;
						}						
					} else if(errEntry.entryType == ErrorPathEntryType.field) {
						// A field is a leaf and always ends the path, so the method returns as
						// soon as one is selected.
						match = (treeObj instanceof Field);
						if(match) {
							errTree.setSelection(treeItem);
							return;
						}
					} else {
						//	shouldnt see other values but drop out to be safe
						match = false;
					}
				}
			}
			if(!match) {
				return;
			}
		}		
	}

	public static void buildHeaderTree(com.norsalor.bridgegate.Record combinedRecords, OutboundTemplateMaintenance otMaint,
			Tree headerTree) throws InconsistentStructureException {

        headerTree.removeAll();

        Loop currentLoop = otMaint.getHeaderLoop();

        // A missing header loop is replaced by an empty one, which is stored back on the template.
        // Later edits then have a loop to attach to.
        if (currentLoop == null) {
        	currentLoop = new Loop(otMaint.getTemplate());
        	otMaint.setHeaderLoop(currentLoop);
        } else if (DataProvider.getStructureView()) {
        	currentLoop = StructureViewBuilder.getSVLoop(currentLoop);
        }

        // The header root node is created only when the loop has fields, so an empty header leaves
        // the tree with no items.
        if (currentLoop.getFieldList().size() > 0) {
            currentLoop.isXML = false;
            currentLoop.isHeader = true;
            currentLoop.hasMapping = true;

            TreeItem rootNode = new TreeItem(headerTree, SWT.NONE);
            setIcon(currentLoop, rootNode, true, false);
            rootNode.setText(currentLoop.toString());
            rootNode.setData(currentLoop);

            processOutboundLoop(currentLoop.getFieldList(), combinedRecords, rootNode, true, false);

        }
        
		//	remove the second level FG's from HL7
        if(isEDI()) {
    		TreeItem[] items = headerTree.getItems();
    		deleteSecondLevelFGFromHL7(items, headerTree);
        }

		Menu menu = MenubarManager.getOutboundItemPopupMenu(headerTree, false);
		headerTree.setMenu(menu);
	}

	public static void buildBodyTree(com.norsalor.bridgegate.Record combinedRecords, OutboundTemplateMaintenance otMaint,
			Tree bodyTree) throws InconsistentStructureException {

        bodyTree.removeAll();

        Loop currentLoop = otMaint.getBody();

        if (currentLoop == null) {
        	currentLoop = new Loop(otMaint.getTemplate());
        	otMaint.setBody(currentLoop);
        } else if (DataProvider.getStructureView()) {
        	currentLoop = StructureViewBuilder.getSVLoop(currentLoop);
        }

        // Unlike header and trailer, the body always gets a root node, even with no fields.
        currentLoop.isXML = isXML();
        currentLoop.hasMapping = true;

        TreeItem rootNode = new TreeItem(bodyTree, SWT.NONE);
        setIcon(currentLoop, rootNode, false, false);

        if (isXML()) {
            HashMap th = otMaint.getTemplateHeader();
            String elementName = (String) th.get("XML_BODY_NAME");
            // Picks the XML element name when XML_BODY_NAME is blank. The description is taken
            // first, then replaced by the type, then by the table name. The type and table name
            // apply only once some name is already set, so with no description the name stays null
            // and becomes UNNAMED_ELEMENT.
            if ((elementName == null) || (elementName.length() == 0)) {
                if ((currentLoop.getDescription() != null) && (currentLoop.getDescription().length() > 0)) {

                    elementName = currentLoop.getDescription();
                }

                if (((elementName != null) && (elementName.length() > 0)) && (currentLoop.getType() != null)
                        && (currentLoop.getType().length() > 0)) {

                    elementName = currentLoop.getType();
                }

                if (((elementName != null) && (elementName.length() > 0)) && (currentLoop.getTableName() != null)
                        && (currentLoop.getTableName().length() > 0)) {

                    elementName = currentLoop.getTableName();
                }
            }

            currentLoop.setElementName(elementName != null ? elementName : "UNNAMED_ELEMENT");

            if ((currentLoop.getType() == null) || (currentLoop.getType().length() <= 0)) {
                rootNode.setImage(ImageManager.imgElement24x16);
            } else if (currentLoop.isXMLRecord()) {
                rootNode.setImage(ImageManager.imgLoop24x16);
            } else {
                rootNode.setImage(ImageManager.imgElementLoop24x16);
            }

            // XML attributes are added under the root before the regular fields, so they appear
            // first in the tree.
            processOutboundLoop(currentLoop.getXMLAttributeList(), combinedRecords, rootNode, false, false);
        }

        rootNode.setText(currentLoop.toString());
        rootNode.setData(currentLoop);

        processOutboundLoop(currentLoop.getFieldList(), combinedRecords, rootNode, false, false);

		//	remove the second level FG's from HL7
        if(isEDI()) {
    		TreeItem[] items = bodyTree.getItems();
    		deleteSecondLevelFGFromHL7(items, bodyTree);
        }

		Menu menu = MenubarManager.getOutboundItemPopupMenu(bodyTree, isXML());
		bodyTree.setMenu(menu);
	}

	public static void buildTrailerTree(com.norsalor.bridgegate.Record combinedRecords,
			OutboundTemplateMaintenance otMaint, Tree trailerTree) throws InconsistentStructureException {

        trailerTree.removeAll();

        Loop currentLoop = otMaint.getTrailerLoop();

        if (currentLoop == null) {
        	currentLoop = new Loop(otMaint.getTemplate());
        	otMaint.setTrailerLoop(currentLoop);
        } else if (DataProvider.getStructureView()) {
        	currentLoop = StructureViewBuilder.getSVLoop(currentLoop);
        }

        // As in the header, the trailer root node is created only when the loop has fields.
        if (currentLoop.getFieldList().size() > 0) {
            currentLoop.isXML = false;
            currentLoop.isTrailer = true;
            currentLoop.hasMapping = true;

            TreeItem rootNode = new TreeItem(trailerTree, SWT.NONE);
            setIcon(currentLoop, rootNode, false, true);
            rootNode.setText(currentLoop.toString());
            rootNode.setData(currentLoop);

            processOutboundLoop(currentLoop.getFieldList(), combinedRecords, rootNode, false, true);

        }

		//	remove the second level FG's from HL7
        if(isEDI()) {
    		TreeItem[] items = trailerTree.getItems();
    		deleteSecondLevelFGFromHL7(items, trailerTree);
        }

		Menu menu = MenubarManager.getOutboundItemPopupMenu(trailerTree, false);
		trailerTree.setMenu(menu);
	}

}
