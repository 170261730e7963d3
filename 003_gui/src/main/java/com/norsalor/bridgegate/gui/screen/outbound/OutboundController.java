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
import com.norsalor.bridgegate.CommentItem;
import com.norsalor.bridgegate.FieldGroupLoop;
import com.norsalor.bridgegate.Record;
import com.norsalor.bridgegate.gui.comp.TreeItemHolder;
import com.norsalor.bridgegate.gui.utils.Utils;
import java.util.ArrayList;
import org.eclipse.swt.graphics.Image;
import com.google.common.base.Function;
import com.norsalor.bridgegate.OutboundActionItem;
import com.norsalor.bridgegate.TrackingReportItem;
import com.norsalor.bridgegate.VariableCollection;
import com.norsalor.bridgegate.VariableList;
import com.norsalor.bridgegate.db.CustomDBField;
import com.norsalor.bridgegate.plugin.Plugin;
import com.norsalor.bridgegate.workflow.ActionItem;
import com.norsalor.bridgegate.Substitution;
import com.norsalor.bridgegate.gui.comp.AdvancedPropertiesDialog;
import com.norsalor.bridgegate.InboundTemplateMaintenance;
import com.norsalor.bridgegate.datatypes.IDataType;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.CustomMessageBox3;
import com.norsalor.bridgegate.gui.utils.XMLElementTreeItemComparator;
import java.util.Collections;
import java.util.Map;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.gui.control.StatusbarManager;
import com.norsalor.util.FileUtil;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import com.norsalor.bridgegate.gui.comp.NotesDialog;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ToolbarManager;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.bridgegate.datatypes.DataType;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabItem;
import java.util.Arrays;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.widgets.ScrollBar;
import java.util.List;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import com.norsalor.bridgegate.EditRule;
import com.norsalor.bridgegate.util.TextUtil;
import org.eclipse.swt.graphics.Color;

public class OutboundController extends TemplateController {

	// -- MEMBERS --
	/**
	 * Read once when the class is loaded, so the display must already be in the session by then.
	 */
	static Display display = (Display) Session.getAttribute("DISPLAY");
	/**
	 * Read from the session once, when the class is first loaded, and shared by every dialog this
	 * controller opens. If the session has no "SHELL" at that moment, this field stays null for the
	 * life of the class.
	 */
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
	/**
	 * Passed to createNewVariableAction. A false value makes new variables default to the SET
	 * action.
	 */
	static boolean flag = false;
	
	public static boolean inboundDataOnly = false;
	
	//maps for destination tree listners
	/**
	 * These paint-listener maps are emptied together by clearInOutHashMap.
	 */
	static HashMap destinationTreePaintListnerMap = new HashMap();
	//maps for mapping panel tree listners
	static HashMap treeMapPaintListnerMap = new HashMap();

	static HashMap destinationPaintListnerMapInBound = new HashMap();
	static HashMap treeMapPaintListnerMapInBound = new HashMap();

	/**
	 * Starts at 1 to match the body tab, which is the one selected once a dependency is loaded.
	 */
	static int previousIndex = 1;
	static int width = 20;
	/**
	 * calcPercentMapped resets and recomputes these three counters on every call. They are only
	 * meaningful right after that call.
	 */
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
		Tree outboundTree = outboundSash.workflowNavigatorTree;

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
		Tree outboundTree = outboundSash.workflowNavigatorTree;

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
		Tree outboundTree = outboundSash.workflowNavigatorTree;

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

	/**
	 * Recursively builds tree items under parentBranch for each item of list, setting each model
	 * object's hasMapping flag from combinedRecords. Header and trailer items never render as XML,
	 * whatever isXML() reports.
	 */
	private static void processOutboundLoop(ArrayList list, Record combinedRecords, TreeItem parentBranch, boolean isHeader, boolean isTrailer) {

		TreeItem branch = null;
		TreeItem leaf = null;
		int i, j;

		for (i = 0; i < list.size(); i++) {
			Object o = list.get(i);

			if (o instanceof FieldGroupLoop) {
				// Outside 5010-related data a FieldGroupLoop that stands for a repeating field is
				// shown as its single field, so it goes through the Field branch below instead of
				// the Loop branch.
				if (((FieldGroupLoop) o).isRepresentingRepeatingField() && !DataProvider.is5010related()) {
					o = ((FieldGroupLoop) o).getField();
				}
			}

			// When the format is not NCPDP, multi-delimiter or EDI, remaining field groups are
			// rendered as plain loops; the later instanceof Loop check depends on this conversion
			// happening first.
			if (!isNCPDP() && (!isMultiDelimiter() && !isEDI() && o instanceof FieldGroupLoop)) {
				FieldGroupLoop fgl = (FieldGroupLoop) o;
				
				o = fgl.returnAsLoop();
			}

			if (o instanceof Loop) {
				Loop loop2 = (Loop) o;

				loop2.hasMapping = true;
				loop2.isXML = isXML();
				loop2.isHeader = isHeader;
				loop2.isTrailer = isTrailer;

				// Header and trailer override the XML flag set just above, so this must stay after
				// the isXML() assignment.
				if (isHeader || isTrailer) {
					loop2.isXML = false;
				}

				branch = new TreeItem(parentBranch, SWT.NULL);
				branch.setText(loop2.toString());
				branch.setData(loop2);
				setIcon(loop2, branch, isHeader, isTrailer);

				// Attributes are added before child fields so they appear first under the loop's
				// branch.
				processOutboundLoop(loop2.getXMLAttributeList(), combinedRecords, branch, isHeader, isTrailer);
				processOutboundLoop(loop2.getFieldList(), combinedRecords, branch, isHeader, isTrailer);
			} else if (o instanceof ConditionalFields) {
				ConditionalFields condFields = (ConditionalFields) o;
				Condition cond = condFields.getCondition();

				condFields.isXML = isXML();

				if (isHeader || isTrailer) {
					condFields.isXML = false;
				}

				String mapNameToCheck;
				String recordType = cond.getRecordType();
				String mapName = cond.getMapName();

				// Record types are compared with == (reference identity), so only interned strings
				// such as the literal constants match; an equal string built at runtime falls
				// through to the record lookup below.
				if (mapName != null && ("SESSION_DATA" == recordType || "PLUGIN" == recordType || "CUSTOM_DB_FIELD" == recordType || "SEQUENCE" == recordType || "VARIABLE" == recordType)) {
					condFields.hasMapping = true;
				} else {
					// For other record types a condition counts as mapped only when some field of
					// the combined record of that type has the same map name, ignoring case; a
					// null record or null map name leaves hasMapping unchanged.
					Record records = combinedRecords.getRecordByType(recordType);
					
					if (records != null) {
						for (j = 0; j < records.getFieldList().size(); j++) {
							Field fld = (Field) records.getFieldList().get(j);

							mapNameToCheck = fld.getMapName();

							if (mapName != null && mapName.equalsIgnoreCase(mapNameToCheck)) {
								condFields.hasMapping = true;
								break;
							}
						}
					}
				}

				branch = new TreeItem(parentBranch, SWT.NULL);
				branch.setText(condFields.toString());
				branch.setData(condFields);
				setIcon(condFields, branch, isHeader, isTrailer);

				ArrayList fields = condFields.getFieldList();

				processOutboundLoop(fields, combinedRecords, branch, isHeader, isTrailer);

				// The else branch is a separate sibling item holding an ElseConditionWrapper,
				// added only when the else list is non-empty; its label falls back to an empty
				// string when no name is set.
				if (condFields.getElseFieldList().size() > 0) {
					ElseConditionWrapper elseCondWrap = new ElseConditionWrapper();
					elseCondWrap.setParentConditionalField(condFields);

					branch = new TreeItem(parentBranch, SWT.NULL);
					branch.setText(condFields.getElseFieldListName() != null ? condFields.getElseFieldListName() : "");
					branch.setData(elseCondWrap);
					setIcon(elseCondWrap, branch, isHeader, isTrailer);

					ArrayList elsefields = condFields.getElseFieldList();
					if (elsefields.size() > 0) {
						processOutboundLoop(elsefields, combinedRecords, branch, isHeader, isTrailer);
					}
				}
			} else if (o instanceof ElseConditionWrapper) {
				// Wrappers met in a list are skipped because else branches are built from their
				// parent ConditionalFields above.
				continue;
			} else if (o instanceof CommentItem) {
				// The tree item holds a clone, so later edits to the tree data leave the source
				// list's comment untouched.
				CommentItem comment = (CommentItem) ((CommentItem) o).clone();

				leaf = new TreeItem(parentBranch, SWT.NULL);
				leaf.setText(o.toString());
				setIcon(o, leaf, isHeader, isTrailer);
				leaf.setData(comment);
				continue;
			} else {
				if (o instanceof Field) {
					// Fields are cloned before flags are set, so the source object's isXML, header
					// and mapping state stay as they were.
					Field field = (Field) ((Field) o).clone();
					
					if (((Field) o).isXML()) {
						field.setDescr(field.getElementName());
					}

					// In EDI the parent loop or record is taken from the parent tree item's data,
					// so the item must be built under the correct branch.
					if (parentBranch != null && isEDI()) {
						if (parentBranch.getData() instanceof Loop) {
							field.setParentLoop((Loop) parentBranch.getData());
						} else if (parentBranch.getData() instanceof Record) {
							field.setParentRecord((Record) parentBranch.getData());
						}
					}

					field.isXML = isXML();
					field.isHeader = isHeader;
					field.isTrailer = isTrailer;

					if (!supportsRepeatingFields()) {
						field.setRepeatingField(false);
					}

					if (isHeader || isTrailer) {
						field.isXML = false;
					}

					String fieldType = field.getFieldType();
					String recordType;

					// A null field type always means unmapped; CONSTANT fields are always mapped,
					// again by reference comparison.
					if (fieldType == null) {
						field.hasMapping = false;
					} else if ("CONSTANT" == fieldType) {
						field.hasMapping = true;
					} else {
						recordType = field.getRecordType();

						String mapNameToCheck;
						String mapName = field.getMapName();

						// A record type containing a backslash, a system record type, or
						// SESSION_DATA with a map name count as mapped without searching any
						// record.
						if (recordType != null && recordType.indexOf("\\") != -1) {
							field.hasMapping = true;
						} else if (recordType != null && Utils.isSystemRecordType(recordType)) {
							field.hasMapping = true;
						} else if (recordType != null && "SESSION_DATA" == recordType && mapName != null) {
							field.hasMapping = true;
						} else if (recordType != null) {
							String parentAndRecType;
							Record record = null;
							if (combinedRecords != null) {
								// The record type is resolved through the field's parent into a
								// core type before lookup; when combinedRecords is null the record
								// stays null and the field is marked unmapped.
								parentAndRecType = DataProvider.getRecordTypeForCombo(field.getParent(), recordType);
								recordType = Utils.getCoreRecordType(parentAndRecType, true);
								record = combinedRecords.getRecordByType(recordType);
							}

							if (record != null) {
								for (j = 0; j < record.getFieldList().size(); j++) {
									Object obj = record.getFieldList().get(j);
									
									if (obj instanceof Field) {									
										Field thisField = (Field) record.getFieldList().get(j);
										
										mapNameToCheck = thisField.getMapName();
										
										// For XML inbound dependencies the match uses the
										// attribute or element name instead of the map name, and
										// the comparison is case-sensitive, unlike the condition
										// check above.
										if (isInboundDependencyXML()) {
											if (thisField.isAttribute()) {
												mapNameToCheck = thisField.getAttribName();
											} else {
												mapNameToCheck = thisField.getElementName();
											}
										}
										
										if (mapName != null && mapName.equals(mapNameToCheck)) {
											field.hasMapping = true;
											break;
										}
									}
								}

								// Internal count fields always count as mapped.
								if ("INTERNAL_CURRENT_RECTYPE_COUNT" == mapName || "INTERNAL_TOTAL_RECTYPE_COUNT" == mapName || "INTERNAL_ALL" == mapName) {
									field.hasMapping = true;
								}

								// As a last resort in XML inbound dependencies, a field whose map
								// name equals a sub-record's type also counts as mapped.
								if (!field.hasMapping && isInboundDependencyXML()) {
									for (j = 0; j < record.getRecordList().size(); j++) {
										Record rec = record.getRecordList().get(j);
										mapNameToCheck = rec.getRecordType();

										if (mapName != null && mapName.equals(mapNameToCheck)) {
											field.hasMapping = true;
											break;
										}
									}
								}
							} else {
								field.hasMapping = false;
							}
						}
					}

					leaf = new TreeItem(parentBranch, SWT.NULL);
					leaf.setText(field.toString());
					leaf.setData(field);
					setIcon(field, leaf, isHeader, isTrailer);
				} else {
					leaf = new TreeItem(parentBranch, SWT.NULL);
					leaf.setText(String.valueOf(o));
					setIcon(o, leaf, isHeader, isTrailer);
					leaf.setData(o);
				}
			}
		}
	}

	/**
	 * The icon argument is ignored; setIcon chooses the icon from the data and the current
	 * header/trailer state.
	 */
	private static TreeItem addTreeItem(TreeItem parent, Object data, Image icon, String label, int index) {
		TreeItem newItem = new TreeItem(parent, SWT.NULL, index);
		newItem.setText(label);
		newItem.setData(data);
		setIcon(data, newItem, isHeader(), isTrailer());

		return newItem;
	}

	/**
	 * Returns null for a null item or a top-level item; otherwise inserts directly after item
	 * among its siblings.
	 */
	public static TreeItem addTreeSibling(TreeItem item, Object data, Image icon) {
		TreeItem retTree = null;

		if (item == null || item.getParentItem() == null) {
			return retTree;
		} else {
			retTree = addTreeItem(item.getParentItem(), data, icon, data.toString(), getNextIndex(item, item.getParentItem()));
		}

		return retTree;
	}

	/**
	 * The new child always goes first, at index 0.
	 */
	public static TreeItem addTreeChild(TreeItem parent, Object data, Image icon) {
		TreeItem retTree = null;

		if (parent == null) {
			return retTree;
		} else {
			retTree = addTreeItem(parent, data, icon, data.toString(), 0);
		}

		return retTree;
	}

	/**
	 * Repeating fields are kept only for 5010-related, HL7 or JSON data; elsewhere
	 * processOutboundLoop clears the repeating flag on each field.
	 */
	public static boolean supportsRepeatingFields() {
		return DataProvider.is5010related() || isHL7() || isJSON();
	}

	public static void insertTreeItemFromAction(Tree tree, TreeItemHolder childNode) throws Exception {
		TreeItem newItem = null;

		// A plain loop (not a field group) goes in as the first top-level item; an XML record loop
		// is refused with a dialog and an exception so the caller stops.
		if (childNode.getData() instanceof Loop && !(childNode.getData() instanceof FieldGroupLoop)) {
			Loop data = (Loop) childNode.getData();

			if (data.isXMLRecord()) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_CANT_PLACE_ROOT_XML_RECORD"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();

				throw new Exception("Illegal placement of outbound item, system aborted.");
			}

			newItem = new TreeItem(tree, SWT.NULL, 0);
			newItem.setText(data.toString());
			newItem.setData(data);
			setIcon(data, newItem, isHeader(), isTrailer());

			if (childNode.getItemCount() > 0) {
				recurseChildren(childNode, newItem);
			}
		} else {
			// Anything other than a parentless holder with empty-string data is ignored here, and
			// a default Loop root is created only when the tree is empty; otherwise newItem stays
			// null for the calls below.
			if (childNode.getParent() != null || !childNode.getData().equals("")) {
				return;
			}

			if (tree.getItemCount() <= 0) {
				Loop data = new Loop();

				newItem = new TreeItem(tree, SWT.NULL, 0);
				newItem.setText(data.toString());
				newItem.setData(data);
				setIcon(data, newItem, isHeader(), isTrailer());

				if (childNode.getItemCount() > 0) {
					recurseChildren(childNode, newItem);
				}
			}
		}

		tree.showItem(newItem);

		tree.setSelection(new TreeItem[] { newItem });

		setTargetTreeItemSelection();
	}

	private static TreeItem insertTreeItemLoop(TreeItemHolder sourceNode, TreeItem targetNode) throws Exception {
		TreeItem retVal = null;
		Loop targetLoop = (Loop) targetNode.getData();

		if (sourceNode.getData() instanceof Loop && !(sourceNode.getData() instanceof FieldGroupLoop)) {
			retVal = insertLoopOnLoop(sourceNode, targetNode, retVal);
		} else if (sourceNode.getData() instanceof ConditionalFields) {
			retVal = insertConditionalFieldsOnLoop(sourceNode, targetNode, retVal);
		} else if (sourceNode.getData() instanceof com.norsalor.bridgegate.Field) {
			retVal = insertFieldOnLoop(sourceNode, targetNode, retVal, targetLoop);
		} else {
			retVal = insertObjectOnLoop(sourceNode, targetNode, retVal);
		}

		return retVal;
	}

	private static TreeItem insertTreeItemConditionalFieldListIF(Tree tree, TreeItemHolder sourceNode, TreeItem targetNode) throws Exception {
		TreeItem retVal = null;

		if (sourceNode.getData() instanceof Loop && !(sourceNode.getData() instanceof FieldGroupLoop)) {
			retVal = insertLoopOnConditionalFieldListIF(sourceNode, targetNode, retVal);
		} else if (sourceNode.getData() instanceof FieldGroupLoop) {
			retVal = insertFieldGroupLoopOnConditionalFieldListIF(sourceNode, targetNode, retVal);
		} else if (sourceNode.getData() instanceof ConditionalFields) {
			retVal = insertConditionalFieldsOnConditionalFieldListIF(sourceNode, targetNode, retVal);
		} else if (sourceNode.getData() instanceof com.norsalor.bridgegate.Field) {
			retVal = insertFieldOnConditionalFieldListIF(sourceNode, targetNode, retVal, tree);
		} else if (sourceNode.getData() instanceof ElseConditionWrapper) {
			retVal = insertElseConditionWrapperOnConditionalFieldListIF(sourceNode, targetNode, retVal);
		} else {
			retVal = insertFieldOnConditionalFieldListIF(sourceNode, targetNode, retVal);
		}

		return retVal;
	}

	/**
	 * Shows the error and then throws, so the caller's insert is aborted after the user sees it.
	 */
	private static void errorMessageForFieldGroupValidationinHL7() throws Exception {
		MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
		box.setMessage(LocalizedText.getLocalizedString("BOX_FIELD_GROUPS_LIMIT_OF_TWO"));
		box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
		box.open();
		throw new Exception("Cannot place here");
	}

	private static void errorMessageForFieldGroupValidationinEDI() throws Exception {
		MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
		box.setMessage(LocalizedText.getLocalizedString("BOX_FIELD_GROUPS_LIMIT_OF_ONE"));
		box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
		box.open();
		throw new Exception("Cannot place here");
	}

	public static TreeItem insertTreeItemConditionalFieldListELSE(Tree tree, TreeItemHolder sourceNode, TreeItem targetNode) throws Exception {
		TreeItem retVal = null;

		if (sourceNode.getData() instanceof Loop && !(sourceNode.getData() instanceof FieldGroupLoop)) {
			retVal = insertLoopOnConditionalFieldListELSE(sourceNode, targetNode, retVal);
		} else if (sourceNode.getData() instanceof FieldGroupLoop) {
			retVal = insertFieldGroupLoopOnConditionalFieldListELSE(sourceNode, targetNode, retVal);
		} else if (sourceNode.getData() instanceof ConditionalFields) {
			retVal = insertConditionalFieldsOnConditionalFieldListELSE(sourceNode, targetNode, retVal);
		} else if (sourceNode.getData() instanceof com.norsalor.bridgegate.Field) {
			retVal = insertFieldOnConditionalFieldListELSE(sourceNode, targetNode, retVal, tree);
		} else if (sourceNode.getData() instanceof ElseConditionWrapper) {
			retVal = insertElseConditionWrapperOnConditionalFieldListELSE(sourceNode, targetNode, retVal);
		} else {
			retVal = insertObjectOnConditionalFieldListELSE(sourceNode, targetNode, retVal);
		}

		return retVal;
	}

	private static TreeItem insertTreeItemField(TreeItemHolder sourceNode, TreeItem targetNode) throws Exception {
		TreeItem retVal = null;
		Field targetField = (Field) targetNode.getData();

		if (targetField.isAttribute()) {
			if (sourceNode.getData() instanceof Field && isXML()) {
				retVal = insertXMLFieldOnAttributeField(sourceNode, targetNode, retVal);
			} else if (sourceNode.getData() instanceof CommentItem && isXML()) {
				retVal = insertObjectOnAttributeField(sourceNode, targetNode, retVal);
			} else if (isXML()) {
				if (targetNode.getParentItem().getData() instanceof Loop) {
					retVal = insertXMLLoopOnAttributeField(sourceNode, targetNode, retVal);
				}
			} else {
				retVal = insertObjectOnAttributeField(sourceNode, targetNode, retVal);
			}
		} else if (sourceNode.getData() instanceof Loop && !(sourceNode.getData() instanceof FieldGroupLoop)) {
			retVal = insertLoopOnField(sourceNode, targetNode, retVal);
		} else if (sourceNode.getData() instanceof FieldGroupLoop) {
			retVal = insertFieldGroupLoop(sourceNode, targetNode, retVal);
		} else if (sourceNode.getData() instanceof ConditionalFields) {
			retVal = insertConditionalFieldsOnField(sourceNode, targetNode, retVal);
		} else if (sourceNode.getData() instanceof Field) {
			retVal = insertFieldOnField(sourceNode, targetNode, retVal, targetField);
		} else {
			retVal = insertObjectOnField(sourceNode, targetNode, retVal);
		}

		return retVal;
	}

	private static TreeItem insertTreeItemFieldGroup(TreeItemHolder sourceNode, TreeItem targetNode) throws Exception {
		TreeItem newItem = null;

		if (sourceNode.getData() instanceof Loop && !(sourceNode.getData() instanceof FieldGroupLoop)) {
			newItem = insertLoopOnFieldGroup(sourceNode, targetNode, newItem);
		} else {
			newItem = insertObjectOnFieldGroup(sourceNode, targetNode, newItem);
		}

		return newItem;
	}

	private static TreeItem insertTreeItemMiscObject(TreeItemHolder sourceNode, TreeItem targetNode) throws Exception {
		TreeItem retVal = null;

		if (sourceNode.getData() instanceof Loop && !(sourceNode.getData() instanceof FieldGroupLoop)) {
			retVal = insertLoopOnMiscObject(sourceNode, targetNode, retVal);
		} else if (sourceNode.getData() instanceof FieldGroupLoop) {
			retVal = insertFieldGroupLoop(sourceNode, targetNode, retVal);
		} else if (sourceNode.getData() instanceof ConditionalFields) {
			retVal = insertConditionalFieldsOnMiscObject(sourceNode, targetNode, retVal);
		} else if (sourceNode.getData() instanceof Field) {
			retVal = insertFieldOnMiscObject(sourceNode, targetNode, retVal);
		} else {
			retVal = insertObjectOnMiscObject(sourceNode, targetNode, retVal);
		}

		return retVal;
	}

	private static void errorMessageForValidationWhileMovingItems() throws Exception {
		MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
		box.setMessage(LocalizedText.getLocalizedString("BOX_YOU_CANNOT_PLACE_OBJ_HERE"));
		box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
		box.open();
		throw new Exception("Cannot place here");
	}

	/**
	 * Dispatches on the target's data type; FieldGroupLoop is checked before Loop because it is
	 * also a Loop. A null target means a top-level insert.
	 */
	public static void insertTreeItemFromAction(Tree tree, TreeItemHolder sourceNode, TreeItem targetNode) throws Exception {
		TreeItem newItem = null;

		if (DataProvider.getStructureView()) {
			throw new Exception("Cannot move items while in structure view");
		}

		if (targetNode == null) {
			insertTreeItemFromAction(tree, sourceNode);
			return;
		}

		// A parentless empty-string source may only be dropped on a top-level target.
		if (sourceNode.getParent() == null && sourceNode.getData().equals("") && targetNode.getParentItem() != null) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_YOU_CANNOT_PLACE_OBJ_HERE"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return;
		}

		if (targetNode.getData() instanceof FieldGroupLoop) {
			newItem = insertTreeItemFieldGroup(sourceNode, targetNode);
		} else if (targetNode.getData() instanceof Loop) {
			newItem = insertTreeItemLoop(sourceNode, targetNode);
		} else if (targetNode.getData() instanceof ConditionalFields) {
			newItem = insertTreeItemConditionalFieldListIF(tree, sourceNode, targetNode);
		} else if (targetNode.getData() instanceof ElseConditionWrapper) {
			newItem = insertTreeItemConditionalFieldListELSE(tree, sourceNode, targetNode);
		} else if (targetNode.getData() instanceof Field) {
			newItem = insertTreeItemField(sourceNode, targetNode);
		} else {
			newItem = insertTreeItemMiscObject(sourceNode, targetNode);
		}

		if (newItem != null) {
			tree.showItem(newItem);
			tree.setSelection(new TreeItem[] { newItem });
		}

		// After any EDI insert, deleteSecondLevelFGFromHL7 runs over the whole tree.
		if (isEDI()) {
			TreeItem[] items = tree.getItems();
			deleteSecondLevelFGFromHL7(items, tree);
		}
	}

	/**
	 * Returns the index just after child, or 0 when parent is null or child is not one of its
	 * children, which inserts at the front.
	 */
	public static int getNextIndex(TreeItem child, TreeItem parent) {
		int i;
		if (parent != null) {
			TreeItem[] children = parent.getItems();
			for (i = 0; i < children.length; i++) {
				if (child == children[i]) {
					return (i + 1);
				}
			}
		}

		return 0;
	}

	/**
	 * Children are matched by identity; returns null for the first child or when child is not
	 * found.
	 */
	public static TreeItem getPreviousSibling(TreeItem child, TreeItem parent) {
		int i;
		if (parent != null && child != null) {
			TreeItem[] children = parent.getItems();
			for (i = 0; i < children.length; i++) {
				if (child == children[i]) {
					if (i == 0) {
						return null;
					} else {
						return children[i - 1];
					}
				}
			}
		}

		return null;
	}

	public static TreeItem getNextSibling(TreeItem child, TreeItem parent) {
		int i;
		if (parent != null && child != null) {
			TreeItem[] children = parent.getItems();
			for (i = 0; i < children.length; i++) {
				if (child == children[i]) {
					if (i + 1 < children.length) {
						return children[i + 1];
					} else {
						return null;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Returns the index of the last child that is an attribute field, or of a ConditionalFields
	 * child whose leading fields include an attribute; returns -1 when there are none. Inside a
	 * condition the scan stops at the first non-attribute field.
	 */
	private static int getFirstNonAttributeIndex(TreeItem parent) {
		int i, j;
		int lastKnownAttributeIndex = 0;
		boolean attributesExist = false;

		TreeItem[] children = parent.getItems();
		for (i = 0; i < children.length; i++) {
			if (children[i].getData() instanceof Field) {
				TreeItem item = children[i];
				Field field = (Field) item.getData();
				if (field.isAttribute()) {
					attributesExist = true;
					lastKnownAttributeIndex = i;
				}
			} else if (children[i].getData() instanceof ConditionalFields) {
				TreeItem conditionFieldListTreeItem = children[i];
				TreeItem[] grandchildren = conditionFieldListTreeItem.getItems();

				for (j = 0; j < grandchildren.length; j++) {
					if (grandchildren[j].getData() instanceof Field) {
						TreeItem item = grandchildren[j];
						Field field = (Field) item.getData();
						if (field.isAttribute()) {
							attributesExist = true;
							lastKnownAttributeIndex = i;
						} else {
							break;
						}
					}
				}
			}
		}

		if (attributesExist) {
			return lastKnownAttributeIndex;
		}

		return -1;
	}

	/*
	 * Controller for the outbound (target) layout tree: creates records, elements, fields, field
	 * groups and conditional field lists, and picks the icon shown for each node type.
	 */

	/**
	 * Copies the whole subtree under oldParent into newParent in order, depth first. Every Field
	 * met on the way gets its fill character forced to a single space.
	 */
	private static void recurseChildren(TreeItemHolder oldParent, TreeItem newParent) {
		for (int i = 0; i < oldParent.getItemCount(); i++) {
			TreeItemHolder oldChild = oldParent.getChildAt(i);
			Object data = oldChild.getData();
			if (data instanceof Field) {
				Field field = (Field) data;
				field.setFillChar(" ");
			}
			TreeItem newChild = new TreeItem(newParent, SWT.NONE);
			// Childless loops from an XML inbound layout become plain fields in a non-XML target
			if (isInboundDependencyXML() && !isXML() && data instanceof Loop && oldChild.getChildren().isEmpty()) {
				Field newField = toFieldForMappingXMLRecord(data, isXML());
				newChild.setData(newField);
				newChild.setText(newField.toString());
				OutboundController.setIcon(newField, newChild, isHeader(), isTrailer());
			} else {
				newChild.setText(data.toString());
				newChild.setData(data);
				OutboundController.setIcon(data, newChild, isHeader(), isTrailer());
			}
			// Recursion only happens for children that have items of their own, so leaf nodes stop
			// here.
			if (oldChild.getItemCount() > 0) {
				recurseChildren(oldChild, newChild);
			}
		}
	}

	/**
	 * Picks the 24x16 icon for a target tree node from the type of its data and the active file
	 * format. Branch order matters: FieldGroupLoop is tested before plain Loop, and the Field
	 * branch is reached only when data is none of the earlier types. A node whose data matches no
	 * branch keeps the image it already had.
	 */
	public static void setIcon(Object data, TreeItem newChild, boolean isHeaderLayout, boolean isTrailerLayout) {
		if (data instanceof Loop) {
			if (data instanceof FieldGroupLoop) {
				FieldGroupLoop fgl = (FieldGroupLoop) data;
				if (fgl.isRepresentingRepeatingField()) {
					newChild.setImage(ImageManager.imgFieldLoop24x16);
				} else {
					// A group without a backing field always shows the plain group icon. The
					// loop-group icon needs a repeating field and either EDI with 5010 data or
					// HL7.
					Field f = fgl.getField();
					if (f == null) {
						newChild.setImage(ImageManager.imgFieldGroup24x16);
					} else if (f.isRepeatingField()
							&& (((isEDI() && DataProvider.is5010related()) || isHL7()))) {
						newChild.setImage(ImageManager.imgFieldGroupLoop24x16);
					} else {
						newChild.setImage(ImageManager.imgFieldGroup24x16);
					}
				}
			} else {
				Loop loop = (Loop) data;
				// XML records take precedence over every format check below.
				if (loop.isXMLRecord()) {
					newChild.setImage(ImageManager.imgLoop24x16);
				} else if (isJSON() && !isHeaderLayout && !isTrailerLayout
						&& newChild.getParentItem() == null) {
					newChild.setImage(ImageManager.imgJsonRootRecord24x16);
				} else if (isXML() && !isHeaderLayout && !isTrailerLayout) {
					Field field = loop.getField();
					if ((field == null) || (field.getMapName() == null)) {
						// This placeholder is local and never stored on the loop, so it only
						// decides the icon. A loop with no field or no map name therefore always
						// shows as a plain element.
						field = new Field();
						field.isXML = true;
						field.setFieldType("CONSTANT");
						field.setValue("");
						newChild.setImage(ImageManager.imgElement24x16);
					} else if (!"CONSTANT".equals(field.getFieldType())) {
						if ((field.getMapName() != null) && (field.getMapName().length() != 0)) {
							newChild.setImage(ImageManager.imgElement24x16);
						} else {
							// A non-constant field with an empty map name is rewritten in place to
							// an empty constant. This changes the model, not just the icon.
							field.setFieldType("CONSTANT");
							field.setValue("");
							newChild.setImage(ImageManager.imgElement24x16);
						}
					} else {
						newChild.setImage(ImageManager.imgElement24x16);
					}
					// A non-empty loop type overrides whichever element icon was chosen above with
					// the element-loop icon.
					if ((loop.getType() != null) && (loop.getType().length() > 0)) {
						newChild.setImage(ImageManager.imgElementLoop24x16);
					}
				} else if (isDatabase()) {
					newChild.setImage(
							loop.getStatement() == null ? ImageManager.imgLoop24x16 : ImageManager.imgCustomDBField24x16);
				} else if (isSalesForce()) {
					newChild.setImage(
							loop.getStatement() == null ? ImageManager.imgLoop24x16 : ImageManager.imgCustomDBField24x16);
				} else {
					newChild.setImage(loop.isSingle() ? ImageManager.imgRecord24x16 : ImageManager.imgLoop24x16);
				}
			}
		} else if (data instanceof ConditionalFields) {
			newChild.setImage(ImageManager.imgConditionIF24x16);
		} else if (data instanceof ElseConditionWrapper) {
			newChild.setImage(ImageManager.imgConditionELSE24x16);
		} else if (data instanceof ElseConditionWrapper) {
			newChild.setImage(ImageManager.imgConditionELSE24x16);
		} else if (data instanceof Field) {
			Field field = (Field) data;
			if (field.fromSourceLayout) {
				com.norsalor.bridgegate.gui.screen.inbound.DataProvider.getDataType();
			} else {
				DataProvider.getDataType();
			}
			// A field that has both a map name and a record type is marked as mapped here as a
			// side effect of drawing its icon. Without either, it falls through to the
			// question-mark icon.
			if (!field.hasMapping) {
				if ((field.getMapName() != null) && (field.getMapName().length() > 0) && field.getRecordType() != null
						&& field.getRecordType().length() > 0) {
					field.setHasMapping(true);
				}
			}
			if (field.hasMapping) {
				if (field.isXML && (!isHeaderLayout && !isTrailerLayout)) {
					if (field.isAttribute()) {
						newChild.setImage(ImageManager.imgAttribute24x16);
					} else {
						newChild.setImage(ImageManager.imgElement24x16);
					}
				} else if (isDatabase() || isSalesForce()) {
					// A unique flag wins over a key flag. Note that unique is compared ignoring
					// case while key must be exactly "TRUE".
					if ("TRUE".equalsIgnoreCase(field.getUnique())) {
						newChild.setImage(ImageManager.imgDatabaseColumnUnique24x16);
					} else {
						if ("TRUE".equals(field.getKey())) {
							newChild.setImage(ImageManager.imgDatabaseColumnPrimary24x16);
						} else {
							newChild.setImage(ImageManager.imgDatabaseColumn24x16);
						}
					}
				} else if (field.isRepeatingField() && supportsRepeatingFields()) {
					// This assumes the node has a parent item and would throw on a root-level
					// repeating field.
					TreeItem parentItem = newChild.getParentItem();
					if (parentItem.getData() instanceof FieldGroupLoop
							&& ((FieldGroupLoop) parentItem.getData()).isRepresentingRepeatingField()) {
						// A repeating field sitting directly under a group that already represents
						// the repetition is flattened. Its repeating flag is cleared so the
						// repetition is not shown twice.
						field.setRepeatingField(false);
						newChild.setImage(ImageManager.imgField24x16);
					} else {
						newChild.setImage(ImageManager.imgFieldLoop24x16);
					}
				} else if (newChild.getData() instanceof Plugin) {
					newChild.setImage(ImageManager.imgPlugin24x16);
				} else if (newChild.getData() instanceof Variable) {
					newChild.setImage(ImageManager.imgVariable24x16);
				} else if (newChild.getData() instanceof TrackingReportItem) {
					TrackingReportItem trackingReportItem = (TrackingReportItem) newChild.getData();
					if (trackingReportItem != null && trackingReportItem.getDescr() != null
							&& !trackingReportItem.getDescr().isEmpty()) {
						newChild.setImage(ImageManager.imgTrackingReportWithDescr16);
					} else {
						newChild.setImage(ImageManager.imgTrackingReport24x16);
					}
				} else if (newChild.getData() instanceof VariableCollection) {
					newChild.setImage(ImageManager.imgVariableCollection24x16);
				} else if (newChild.getData() instanceof ConditionalFields) {
					newChild.setImage(ImageManager.imgConditionIF24x16);
				} else if (newChild.getData() instanceof ElseConditionWrapper) {
					newChild.setImage(ImageManager.imgConditionELSE24x16);
				} else if (newChild.getData() instanceof CustomDBField) {
					if ("QUERY".equals(((CustomDBField) newChild.getData()).getType())) {
						newChild.setImage(ImageManager.imgCustomDBField24x16);
					} else {
						newChild.setImage(ImageManager.imgSequence24x16);
					}
				} else {
					newChild.setImage(ImageManager.imgField24x16);
				}
			} else {
				newChild.setImage(ImageManager.imgQuestion24x16);
			}
		} else if (data instanceof CustomDBField) {
			CustomDBField field = (CustomDBField) data;
			if (field != null && field.getDescription() != null && !field.getDescription().isEmpty()) {
				if ("QUERY".equals(field.getType())) {
					newChild.setImage(ImageManager.imgCustomDBFieldWithDescr16);
				} else {
					newChild.setImage(ImageManager.imgSequenceWithDescr16);
				}
			} else {
				if ("QUERY".equals(field.getType())) {
					newChild.setImage(ImageManager.imgCustomDBField24x16);
				} else {
					newChild.setImage(ImageManager.imgSequence24x16);
				}
			}
		} else if (data instanceof Plugin) {
			Plugin plug = (Plugin) data;
			if (plug != null && plug.getDescription() != null && !plug.getDescription().isEmpty()) {
				newChild.setImage(ImageManager.imgPluginWithDescr16);
			} else {
				newChild.setImage(ImageManager.imgPlugin24x16);
			}
		} else if (data instanceof CommentItem) {
			newChild.setImage(ImageManager.imgComment24x16);
		} else if (data instanceof TrackingReportItem) {
			TrackingReportItem trackingReportItem = (TrackingReportItem) data;
			if (trackingReportItem != null && trackingReportItem.getDescr() != null
					&& !trackingReportItem.getDescr().isEmpty()) {
				newChild.setImage(ImageManager.imgTrackingReportWithDescr16);
			} else {
				newChild.setImage(ImageManager.imgTrackingReport24x16);
			}
		} else if (data instanceof OutboundActionItem) {
			// Every outbound action uses the generic action image, looked up by the path of a
			// fresh ActionItem.
			newChild.setImage(ImageManager.imageMap.get(new ActionItem().getImagePath24x16()));
		} else if (data instanceof VariableList) {
			VariableList vl = (VariableList) data;
			if (vl != null && vl.getDescription() != null && !vl.getDescription().isEmpty()) {
				if (vl.isVariableCollection()) {
					newChild.setImage(ImageManager.imgVariableCollectionWithDescr16);
				} else {
					newChild.setImage(ImageManager.imgVariableWithDescr16);
				}
			} else {
				if (vl.isVariableCollection()) {
					newChild.setImage(ImageManager.imgVariableCollection24x16);
				} else {
					newChild.setImage(ImageManager.imgVariable24x16);
				}
			}
		}
	}

	/**
	 * Inbound-tree counterpart of setIcon, using 16-pixel icons. It only handles Field data, and
	 * the format comes from fileType rather than the controller state. Unlike setIcon, it never
	 * sets hasMapping itself.
	 */
	public static void setIconInboundTree(Object data, TreeItem newChild, String fileType, boolean isHeaderLayout,
			boolean isTrailerLayout, boolean isBodyLayout) {
		if (data instanceof Field) {
			Field field = (Field) data;
			if (field.fromSourceLayout) {
				com.norsalor.bridgegate.gui.screen.inbound.DataProvider.getDataType();
			} else {
				DataProvider.getDataType();
			}
			if (field.hasMapping) {
				// isBodyLayout forces element or attribute icons even when the header or trailer
				// flag is set.
				if (field.isXML && ((!isHeaderLayout && !isTrailerLayout) || isBodyLayout)) {
					if (field.isAttribute()) {
						newChild.setImage(ImageManager.imgAttribute16);
					} else {
						newChild.setImage(ImageManager.imgElement16);
					}
				} else if ("DATABASE".equals(fileType) || "SALESFORCE".equals(fileType)) {
					if ("TRUE".equalsIgnoreCase(field.getUnique())) {
						newChild.setImage(ImageManager.imgDatabaseColumnUnique16);
					} else {
						if ("TRUE".equals(field.getKey())) {
							newChild.setImage(ImageManager.imgDatabaseColumnPrimary16);
						} else {
							newChild.setImage(ImageManager.imgDatabaseColumn16);
						}
					}
				} else {
					if (field.isRepeatingField()) {
						newChild.setImage(ImageManager.imgFieldLoop16);
					} else {
						newChild.setImage(ImageManager.imgField16);
					}
				}
			} else {
				newChild.setImage(ImageManager.imgQuestion16);
			}
		}
	}

	/**
	 * Default factory for createNewRecord. Callers can pass their own generator to produce Loop
	 * subclasses from the same attribute map.
	 */
	private static Function<HashMap<String, String>, Loop> loopGenerator = new Function<HashMap<String, String>, Loop>() {
		@Override
		public Loop apply(HashMap<String, String> attribs) {
			return new Loop(attribs);
		}
	};

	public static volatile TreeItem selectedWorkflowItemTreeItem;

	public static void createNewRecord() {
		createNewRecord(loopGenerator);
	}

	/**
	 * Builds a new unnamed single record and inserts it at the current selection. The header and
	 * trailer flags follow the active layout, and XML is set only for body layouts. Any failure is
	 * printed and swallowed, so the tree is left as it was before the insert step.
	 */
	public static void createNewRecord(Function<HashMap<String, String>, Loop> generator) {
		try {
			HashMap props = new HashMap();
			props.put("LOOP", "SINGLE");
			props.put("DESCRIPTION", LocalizedText.getLocalizedString("UNNAMED"));
			Loop newLoop = generator.apply(props);
			newLoop.hasMapping = true;
			if (isXML() & !isHeader() && !isTrailer()) {
				newLoop.isXML = true;
			}
			if (isHeader()) {
				newLoop.isHeader = true;
			}
			if (isTrailer()) {
				newLoop.isTrailer = true;
			}
			createNewLoop(newLoop);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * If nothing is selected but the tree has items, the first item is selected first. So the
	 * insert point is null only when the tree is empty.
	 */
	private static void createNewLoop(Loop newLoop) throws Exception {
		TreeItemHolder temporaryItemHolder = new TreeItemHolder();
		temporaryItemHolder.setData(newLoop);
		Tree selectedTree = getCurrentTargetTree();
		if (selectedTree.getSelection().length == 0 && selectedTree.getItemCount() > 0) {
			selectedTree.setSelection(selectedTree.getItems()[0]);
		}
		TreeItem[] items = selectedTree.getSelection();
		if (items.length == 0) {
			insertTreeItemFromAction(selectedTree, temporaryItemHolder, null);
		} else {
			TreeItem targetNode = items[0];
			insertTreeItemFromAction(selectedTree, temporaryItemHolder, targetNode);
		}
		setTargetTreeItemSelection();
	}

	/**
	 * Creates a new XML element field. In an empty tree a field cannot stand alone, so it is
	 * wrapped in a new XML loop that shares the element name, and that loop is inserted as the
	 * root.
	 */
	public static void createNewElement() {
		try {
			Field newField = new Field();
			newField.isXML = true;
			newField.setFieldType("ALPHA");
			newField.setQuoteData(DataProvider.getQuoteAll());
			newField.setTrimData(DataProvider.getTrimAll());
			newField.setURLEncodeData(DataProvider.getURLEncodeAll());
			newField.setPaddir("RIGHT");
			newField.setElementName(createNewElementName());
			TreeItemHolder temporaryItemHolder = new TreeItemHolder();
			temporaryItemHolder.setData(newField);
			Tree selectedTree = getCurrentTargetTree();
			if (selectedTree.getSelection().length == 0 && selectedTree.getItemCount() > 0) {
				selectedTree.setSelection(selectedTree.getItems()[0]);
			}
			TreeItem[] items = selectedTree.getSelection();
			if (items.length == 0) {
				Loop newLoop = new Loop();
				newLoop.isXML = true;
				newLoop.setElementName(newField.getElementName());
				newLoop.setField(newField);
				temporaryItemHolder = new TreeItemHolder();
				temporaryItemHolder.setData(newLoop);
				insertTreeItemFromAction(selectedTree, temporaryItemHolder, null);
			} else {
				TreeItem targetNode = items[0];
				insertTreeItemFromAction(selectedTree, temporaryItemHolder, targetNode);
			}
			setTargetTreeItemSelection();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static void createNewXMLRecord() {
		try {
			HashMap props = new HashMap();
			props.put("LOOP", "SINGLE");
			props.put("DESCRIPTION", LocalizedText.getLocalizedString("UNNAMED"));
			props.put("XML_RECORD", "TRUE");
			Loop newLoop = new Loop(props);
			newLoop.hasMapping = true;
			if (isXML() & !isHeader() && !isTrailer()) {
				newLoop.isXML = true;
			}
			if (isHeader()) {
				newLoop.isHeader = true;
			}
			if (isTrailer()) {
				newLoop.isTrailer = true;
			}
			createNewLoop(newLoop);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fields need an anchor node, so an empty tree shows an error instead of inserting anything.
	 * Because of the early return, the null-target branch further down is never taken.
	 */
	public static void createNewField() {
		try {
			Tree selectedTree = getCurrentTargetTree();
			if (selectedTree.getSelection().length == 0 && selectedTree.getItemCount() > 0) {
				selectedTree.setSelection(selectedTree.getItems()[0]);
			}
			TreeItem[] items = selectedTree.getSelection();
			if (items.length == 0) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_LOC_IN_RECORDS_TREE_TO_ADD_FLD_TO"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				return;
			}
			Field newField = new Field();
			newField.setDescr(LocalizedText.getLocalizedString("UNNAMED"));
			newField.setFieldType("ALPHA");
			newField.setQuoteData(DataProvider.getQuoteAll());
			// Escaping defaults to on only for JSON targets. The quote, trim and URL-encode
			// defaults come from the layout-wide settings.
			newField.setEscapeData(isJSON());
			newField.setTrimData(DataProvider.getTrimAll());
			newField.setURLEncodeData(DataProvider.getURLEncodeAll());
			newField.setPaddir("RIGHT");
			newField.setEncodingOverride(DataProvider.getDefaultEncoding());
			// XML is set only for body layouts. Header and trailer fields are always treated as
			// non-XML.
			newField.isXML = isXML() & !isHeader() && !isTrailer();
			newField.isHeader = isHeader();
			newField.isTrailer = isTrailer();
			if (isHL7()) {
				newField.setHl7DataType("ST");
			}
			TreeItemHolder temporaryItemHolder = new TreeItemHolder();
			temporaryItemHolder.setData(newField);
			if (items.length == 0) {
				insertTreeItemFromAction(selectedTree, temporaryItemHolder, null);
			} else {
				TreeItem targetNode = items[0];
				insertTreeItemFromAction(selectedTree, temporaryItemHolder, targetNode);
			}
			setTargetTreeItemSelection();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * A group's default name is derived from the record that holds it: the selected loop itself,
	 * or the parent of a selected non-loop node. With no loop parent, the group stays unnamed.
	 */
	public static void createNewFieldGroup() {
		try {
			Tree selectedTree = getCurrentTargetTree();
			if (selectedTree.getSelection().length == 0 && selectedTree.getItemCount() > 0) {
				selectedTree.setSelection(selectedTree.getItems()[0]);
			}
			TreeItem[] items = selectedTree.getSelection();
			FieldGroupLoop fieldGroup = new FieldGroupLoop();
			if (items.length == 0) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_LOC_IN_RECORDS_TREE_TO_ADD_FLD_TO"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				return;
			}
			TreeItem item = items[0];
			// String data marks a node where groups are not allowed. The error is shown, but the
			// method does not return, so the group is still inserted at that node.
			if (item.getData() instanceof String) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_CANNOT_PLACE_FLD_GRP_HERE_MUST_BE_ADDED_TO_REC"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
			} else if (item.getData() instanceof Loop) {
				String newFieldName = createNewFieldGroupName(item);
				fieldGroup.setDescription(newFieldName);
			} else {
				TreeItem parentItem = item.getParentItem();
				if (parentItem != null && parentItem.getData() instanceof Loop) {
					String newFieldName = createNewFieldGroupName(parentItem);
					fieldGroup.setDescription(newFieldName);
				}
			}
			if (isXML() & !isHeader() && !isTrailer()) {
				fieldGroup.isXML = true;
			}
			TreeItemHolder temporaryItemHolder = new TreeItemHolder();
			temporaryItemHolder.setData(fieldGroup);
			if (items.length == 0) {
				insertTreeItemFromAction(selectedTree, temporaryItemHolder, null);
			} else {
				TreeItem targetNode = items[0];
				insertTreeItemFromAction(selectedTree, temporaryItemHolder, targetNode);
			}
			setTargetTreeItemSelection();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates an IF block whose condition defaults to EQUALS. Unlike the other creators, its XML
	 * flag ignores header and trailer layouts.
	 */
	public static void createNewConditionalFieldList() {
		try {
			Tree selectedTree = getCurrentTargetTree();
			if (selectedTree.getSelection().length == 0 && selectedTree.getItemCount() > 0) {
				selectedTree.setSelection(selectedTree.getItems()[0]);
			}
			TreeItem[] items = selectedTree.getSelection();
			if (items.length == 0) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_LOC_IN_RECORDS_TREE_TO_ADD_COND_FLD_LIST_TO"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				return;
			}
			ConditionalFields newCond = new ConditionalFields();
			Condition c = new Condition();
			c.setCompare("EQUALS");
			newCond.setCondition(c);
			newCond.isXML = isXML();
			TreeItemHolder temporaryItemHolder = new TreeItemHolder();
			temporaryItemHolder.setData(newCond);
			if (items.length == 0) {
				insertTreeItemFromAction(selectedTree, temporaryItemHolder, null);
			} else {
				TreeItem targetNode = items[0];
				insertTreeItemFromAction(selectedTree, temporaryItemHolder, targetNode);
			}
			setTargetTreeItemSelection();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	static public void createNewConditionalFieldElseList() {
		try {
			Tree selectedTree = getCurrentTargetTree();
						
			// if no item selected - and there is one or more items - select the first one
			if (selectedTree.getSelection().length == 0 && selectedTree.getItemCount() > 0) {
				selectedTree.setSelection(selectedTree.getItems()[0]);
			}

			TreeItem []items = selectedTree.getSelection();
			TreeItem cfTreeItem = null;
			
			if (items.length == 0) {
				MessageBox box = new MessageBox (shell, SWT.OK | SWT.ICON_ERROR );
				box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_LOC_IN_RECORDS_TREE_TO_ADD_COND_FLD_LIST_TO"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				return;
			}
			else {
				TreeItem item = items[0];
				if (item.getData() instanceof ConditionalFields) {
					cfTreeItem = item;
				}
				else if (item.getParentItem() != null) {
					item = item.getParentItem();
					if (item.getData() instanceof ConditionalFields) {
						cfTreeItem = item;
					}
				}
			}
			
			
			// cfTreeItem is null when neither the selected item nor its parent holds
			// ConditionalFields. The NullPointerException here is then only printed by the catch
			// below, and nothing is added.
			ConditionalFields cfParent = (ConditionalFields)cfTreeItem.getData();
			// Replaces any existing else list with an empty one, so earlier else entries on this
			// condition are dropped.
			cfParent.setElseFieldList(new ArrayList());
			// The else list name is built from the condition name, e.g. condition "A" gives "A "
			// followed by the localized else suffix.
			cfParent.setElseFieldListName(cfParent.getCondition().getName() + " " + LocalizedText.getLocalizedString("CONDITIONAL_FIELDS_ELSE_NAME"));
			
			ElseConditionWrapper elseCondWrap = new ElseConditionWrapper();
			elseCondWrap.setParentConditionalField(cfParent);
			
			TreeItemHolder temporaryItemHolder = new TreeItemHolder();
			temporaryItemHolder.setData(elseCondWrap);
			
			// The else wrapper is inserted at the ConditionalFields node itself, not at the
			// selected child.
			TreeItem targetNode = cfTreeItem;
			
			insertTreeItemFromAction(selectedTree, temporaryItemHolder, targetNode) ;
			setTargetTreeItemSelection();
		}
		catch(Throwable e) {
			e.printStackTrace();
		}
	}
	
	static public void createNewVariableCollectionAction() {
		
		VariableCollectionScreen screen = (VariableCollectionScreen)selectedItemScreen;
		
		Tree variableTree = screen.variableTree;
		VariableList variableList = screen.variableList;
		
		VariableCollection v = new VariableCollection();
		
		// The model entry is added before the tree item, so the tree item data and the list refer
		// to the same object.
		variableList.add(v);
				
		HashMap fieldMap = v.getFieldMap();
		
		CharSequence cs;
				
		// Workflow session name and initial value are stored only when the user set them. Missing
		// keys mean not set.
		if (screen.btnAddToWorkflow.getSelection()) {
			cs = screen.txtAddToWorkflow.getText();
			fieldMap.put("WF_SESSION_NAME", cs);
		}
		if (screen.txtInitialValue.getText().length() > 0) {
			cs = screen.txtInitialValue.getText();
			fieldMap.put("START_VALUE", cs);
		}
		if (screen.cmbName.getText().length() > 0) {
			v.setName(screen.cmbName.getText());
		}
		
		TreeItem item = new TreeItem (variableTree, SWT.NONE);
		// "UNKNOWN" is only a placeholder. selectVariableAction is expected to refresh the label
		// from the selected data.
		item.setText("UNKNOWN");
		item.setData(v);
		
		item.setImage(ImageManager.imgVariable16);
		
		variableTree.setSelection(new TreeItem[]{item});
		screen.selectVariableAction();
	
	}
	

	static public void createNewVariableCollection() {
		
		try {
			Tree selectedTree = getCurrentTargetTree();
						
			// if no item selected - and there is one or more items - select the first one
			if (selectedTree.getSelection().length == 0 && selectedTree.getItemCount() > 0) {
				selectedTree.setSelection(selectedTree.getItems()[0]);
			}

			TreeItem []items = selectedTree.getSelection();
			if (items.length == 0) {
				MessageBox box = new MessageBox (shell, SWT.OK | SWT.ICON_ERROR );
				box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_LOC_IN_RECORDS_TREE_TO_ADD_VAR_TO"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				return;
			}
			
			VariableList newVar = new VariableList();
			// The collection flag decides how doesItemExistByName treats this list under the
			// "VariableCollection" limit.
			newVar.setIsVariableCollection(true);
			newVar.setName("VC" + LocalizedText.getLocalizedString("UNNAMED"));
			
			VariableCollection v = new VariableCollection();
			// A new collection starts with one empty VariableCollection, so its screen has an
			// entry to show.
			newVar.add(v);
			
			TreeItemHolder temporaryItemHolder = new TreeItemHolder();
			temporaryItemHolder.setData(newVar);
			
			// This branch never runs, because an empty selection already returned above. Only the
			// else branch inserts.
			if (items.length == 0) {
				insertTreeItemFromAction(selectedTree, temporaryItemHolder, null);
			}
			else {
				TreeItem targetNode = items[0];
				
				insertTreeItemFromAction(selectedTree, temporaryItemHolder, targetNode);
			}
			setTargetTreeItemSelection();
	
	
		}
		catch(Throwable e) {
			e.printStackTrace();
		}
		
	}
	static public void createNewVariable() {
		
		try {
			Tree selectedTree = getCurrentTargetTree();
						
			// if no item selected - and there is one or more items - select the first one
			if (selectedTree.getSelection().length == 0 && selectedTree.getItemCount() > 0) {
				selectedTree.setSelection(selectedTree.getItems()[0]);
			}

			TreeItem []items = selectedTree.getSelection();
			if (items.length == 0) {
				MessageBox box = new MessageBox (shell, SWT.OK | SWT.ICON_ERROR );
				box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_LOC_IN_RECORDS_TREE_TO_ADD_VAR_TO"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				return;
			}
			
			VariableList newVar = new VariableList();
			newVar.setIsVariableCollection(false);
			newVar.setName("VAR" + LocalizedText.getLocalizedString("UNNAMED"));
			
			TreeItemHolder temporaryItemHolder = new TreeItemHolder();
			temporaryItemHolder.setData(newVar);
			TreeItem targetNode = null ;
			if (items.length == 0) {
				insertTreeItemFromAction(selectedTree, temporaryItemHolder, null);
			}
			else {
				targetNode = items[0];
				insertTreeItemFromAction(selectedTree, temporaryItemHolder, targetNode);
			}
			setTargetTreeItemSelection();
			
			// When a VariableScreen is active, its form values build the first Variable. On any
			// other screen an empty Variable is added instead, so the list is never left empty.
			if (selectedItemScreen instanceof VariableScreen) {
				createNewVariableAction(flag);
				((VariableScreen)selectedItemScreen).resizeScrollBars();
			}
			else {
				newVar.add(new Variable());
			}
			
		}
		catch(Throwable e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * A null argument throws on unboxing at the isCalledFromRightcLick check below.
	 */
	static public void createNewVariableAction(Boolean isCalledFromRightcLick) {
		
		
		VariableScreen screen = (VariableScreen)selectedItemScreen;
		
		Tree variableTree = screen.variableTree;
		VariableList variableList = screen.variableList;
		
		Variable v = new Variable();
		variableList.add(v);
				
		HashMap fieldMap = v.getFieldMap();
		
		CharSequence cs;
				
		if (screen.btnAddToWorkflow.getSelection()) {
			cs = screen.txtAddToWorkflow.getText();
			fieldMap.put("WF_SESSION_NAME", cs);
		}
		if (screen.txtInitialValue.getText().length() > 0) {
			cs = screen.txtInitialValue.getText();
			fieldMap.put("START_VALUE", cs);
		}
		if (screen.cmbName.getText().length() > 0) {
			v.setName(screen.cmbName.getText());
		}
		
		// Right-click creation defaults to CONCATENATE, other creation to SET. The localized label
		// is turned back into a stored action value before it is saved.
		String action = LocalizedText.getLocalizedString("SET");
		if(isCalledFromRightcLick) {
			action = LocalizedText.getLocalizedString("CONCATENATE");
		}
		action = VariableList.getVariableActionFromLocalizedType(action);
		fieldMap.put("ACTION", action);
		
		fieldMap.put("FIELDTYPE", "ALPHA");
		
		TreeItem item = new TreeItem (variableTree, SWT.NONE);
		item.setText("UNKNOWN");
		item.setData(v);
		
		item.setImage(ImageManager.imgVariable16);
		
		variableTree.setSelection(new TreeItem[]{item});
		screen.selectVariableAction();
		
		screen.resizeScrollBars();
		
	}
	
	static public void deleteVariableAction() {
		
		VariableScreen screen = (VariableScreen)selectedItemScreen;
		
		Tree variableTree = screen.variableTree;
		VariableList variableList = screen.variableList;
		
		TreeItem []items = variableTree.getSelection();
		if (items.length == 0) {
			return;
		}
		
		
		
		TreeItem item = items[0];
		Variable var = (Variable)item.getData();
		// The model is changed before the tree item is disposed, because disposing it loses access
		// to its data.
		variableList.remove(var);
		
		
		item.dispose();
		
		
		screen.populateVariableList();
		
	}

	
	static public Variable copyVariableAction() {
		
		VariableScreen screen = (VariableScreen)selectedItemScreen;

		Tree variableTree = screen.variableTree;
		VariableList variableList = screen.variableList;
		
		TreeItem []items = variableTree.getSelection();
		Variable var = null;
		
		if (items.length > 0) {
			TreeItem item = items[0];
			var = (Variable)item.getData();
		}
		
        // Stores a reference, not a copy, so later edits to the source variable show up in what is
        // pasted. The clone is made at paste time.
        copiedVariable = var;
        
		return var;
	}
	
	
	static public Variable pasteVariableAction() {
		
		VariableScreen screen = (VariableScreen)selectedItemScreen;

		Tree variableTree = screen.variableTree;
		VariableList variableList = screen.variableList;
		
		TreeItem []items = variableTree.getSelection();
			
		Variable var = null;
		
		if (items.length > 0) {
			TreeItem item = items[0];
			var = (Variable)item.getData();
			// This adds the selected variable object itself to the list again, so both entries
			// share one instance.
			variableList.add(var);
			screen.populateVariableList();
		}
		
        
		return var;
	}
	
	static public Variable pasteAlreadyCopiedVariableAction() {
		
		VariableScreen screen = (VariableScreen)selectedItemScreen;

		Tree variableTree = screen.variableTree;
		VariableList variableList = screen.variableList;
		
		TreeItem []items = variableTree.getSelection();
		
		Variable var = null;
		if(null != copiedVariable) {
		
			// The copied variable is added only when a row is selected, but the list is
			// repopulated either way.
			if (items.length > 0) {
			
				variableList.add((Variable)copiedVariable.clone());
			
			}
        
            screen.populateVariableList();
            
		}
		// Always returns null, even after a paste.
		return var;
	}
	
	
	
	static public void deleteVariableCollectionAction() {
		
		VariableCollectionScreen screen = (VariableCollectionScreen)selectedItemScreen;
		
		Tree variableTree = screen.variableTree;
		VariableList variableList = screen.variableList;
		
		TreeItem []items = variableTree.getSelection();
		if (items.length > 0) {
			TreeItem item = items[0];
			Variable var = (Variable)item.getData();
			variableList.remove(var);
			
			item.dispose();
			
			
			screen.populateVariableList();
		}
		
		// Selection is read again after repopulating. With nothing selected, the remembered item
		// is cleared and menu entry index 2 is disabled.
		items = variableTree.getSelection();
		if (items.length == 0) {
			screen.lastSelectedVariableItem = null;
			Menu condMenu = variableTree.getMenu();
			condMenu.getItem(2).setEnabled(false);
		}
		
	}

	static public void createTradingPartnerLookupField() {
		
		OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		OutboundSash outboundSash = (OutboundSash)currentSash;
		
		Tree tradingPartnerTree = outboundSash.templatePropertiesScreen.tradingPartnerTree;
		
		HashMap hm = new HashMap();
		
		ArrayList tradingPartners = otMaint.getTradingPartnerList();
		
		// A template may have no partner list yet. One is created and stored so later adds and
		// removes act on the template's own list.
		if (tradingPartners == null) {
			tradingPartners = new ArrayList();
			otMaint.setTradingPartnerList(tradingPartners);
		}
		// The empty map is both the model entry and the tree item data, so deleting by that item
		// removes this exact entry.
		tradingPartners.add(hm);
		
		TreeItem item = new TreeItem (tradingPartnerTree, SWT.NONE);
		item.setText(LocalizedText.getLocalizedString("MNU_LOOKUP_FLD"));
		item.setData(hm);
		
		item.setImage(ImageManager.imgCustomDBField16);
		
		tradingPartnerTree.setSelection(new TreeItem[]{item});
		outboundSash.templatePropertiesScreen.setTradingPartnerLookupFieldSelection();
	
	}
	
	static public void deleteTradingPartnerLookupField() {
		
		OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		OutboundSash outboundSash = (OutboundSash)currentSash;
		
		Tree tradingPartnerTree = outboundSash.templatePropertiesScreen.tradingPartnerTree;
			
		
		ArrayList tradingPartners = otMaint.getTradingPartnerList();
		
		if (tradingPartners == null) {
			tradingPartners = new ArrayList();
			otMaint.setTradingPartnerList(tradingPartners);
		}
		
		TreeItem []items = tradingPartnerTree.getSelection();
		if (items.length == 0) {
			return;
		}
		
		
		
		TreeItem item = items[0];
		HashMap hm = (HashMap)item.getData();
		tradingPartners.remove(hm);
		
		
		item.dispose();
		
		
		// After a delete, the top remaining partner is selected. When the last one is gone, the
		// lookup falls back to a constant.
		if (tradingPartnerTree.getItemCount() > 0) {
			tradingPartnerTree.setSelection(new TreeItem[] {tradingPartnerTree.getTopItem()});
			outboundSash.templatePropertiesScreen.setTradingPartnerLookupFieldSelection();
			
			try {
				// The screen reloads only for the inbound-data source type. If the check itself
				// fails, it reloads anyway. This block runs twice, so the reload can happen twice.
				if (outboundSash.templatePropertiesScreen.cmbSourceType.getText().equals(LocalizedText.getLocalizedString("INBOUND_DATA"))) {			
					SashManager.reloadCurrentScreen();
				}
			}
			catch(Exception ex) {
				SashManager.reloadCurrentScreen();
			}
			try {
				if (outboundSash.templatePropertiesScreen.cmbSourceType.getText().equals(LocalizedText.getLocalizedString("INBOUND_DATA"))) {			
					SashManager.reloadCurrentScreen();
				}
			}
			catch(Exception ex) {
				SashManager.reloadCurrentScreen();
			}
		}
		else {
			outboundSash.templatePropertiesScreen.resetPartnerLookupToConstant();
		}
		
	}
	
	static public void createNewCustomDBFieldInboundField() {
		
		CustomDBFieldScreen screen = (CustomDBFieldScreen)selectedItemScreen;
		
		Tree inboundTree = screen.inboundTree;
		ArrayList inboundFieldList = screen.inboundFieldList;
		TabFolder tabFolder = screen.tabFolder;
		
		Field field = new Field();
		field.setMapName(LocalizedText.getLocalizedString("UNNAMED"));
		field.setArgType("IN");

		field.setArgName(LocalizedText.getLocalizedString("UNNAMED"));
		
		inboundFieldList.add(field);
		
		//switch to inbound tab
		tabFolder.setSelection(0);
		
		TreeItem item = new TreeItem (inboundTree, SWT.NONE);
		item.setText(field.toString());
		item.setData(field);
		
		item.setImage(ImageManager.imgCustomDBField16);
		
		inboundTree.setSelection(new TreeItem[]{item});
		screen.selectInboundField();
	}
	
	
	static public void createNewCustomDBFieldOutboundField() {
		
		CustomDBFieldScreen screen = (CustomDBFieldScreen)selectedItemScreen;

		Tree outboundTree = screen.outboundTree;
		ArrayList outboundFieldList = screen.outboundFieldList;
		TabFolder tabFolder = screen.tabFolder;
		
		Field field = new Field();
		// Map name and field name use the same default generator, with the last flag choosing
		// between the two forms.
		field.setMapName(getDefaultCustomDBFieldOutBoundFieldName(outboundTree, 0, false));

		field.setFieldName(getDefaultCustomDBFieldOutBoundFieldName(outboundTree, 0, true));
		
		field.setArgType("OUT");
		
		outboundFieldList.add(field);
		
		//switch to outbound tab
		tabFolder.setSelection(1);
		
		TreeItem item = new TreeItem (outboundTree, SWT.NONE);
		item.setText(field.getFieldName());
		item.setData(field);
		
		item.setImage(ImageManager.imgCustomDBField16);
		
		outboundTree.setSelection(new TreeItem[]{item});
		screen.selectOutboundField();
	}
	
	
	static public void deleteCustomDBFieldSelectedField() {
		
		CustomDBFieldScreen screen = (CustomDBFieldScreen)selectedItemScreen;
		
		TabFolder tabFolder = screen.tabFolder;
		
		int i = tabFolder.getSelectionIndex();
		
		// The visible tab decides which list a delete acts on, so the selection on the hidden tab
		// is ignored.
		if (i == 0) { // deleting input field
			Tree inboundTree = screen.inboundTree;
			ArrayList inboundFieldList = screen.inboundFieldList;
			TreeItem []items = inboundTree.getSelection();
			if (items.length > 0) {
				TreeItem item = items[0];
				Object o = item.getData();
				inboundFieldList.remove(o);
				
				
				item.dispose();
				
				
				screen.populateInboundFields();
			}
		}
		else { // deleting output field
			Tree outboundTree = screen.outboundTree;
			ArrayList outboundFieldList = screen.outboundFieldList;
			
			TreeItem []items = outboundTree.getSelection();
			
			if (items.length > 0) {
				TreeItem item = items[0];
				Object o = item.getData();
				outboundFieldList.remove(o);
				
				item.dispose();
								
				screen.populateOutboundFields();
			}
		}
	}
	
	
	static public void createNewSequence() {
		try {
			Tree selectedTree = getCurrentTargetTree();
						
			// if no item selected - and there is one or more items - select the first one
			if (selectedTree.getSelection().length == 0 && selectedTree.getItemCount() > 0) {
				selectedTree.setSelection(selectedTree.getItems()[0]);
			}

			TreeItem []items = selectedTree.getSelection();
			if (items.length == 0) {
				MessageBox box = new MessageBox (shell, SWT.OK | SWT.ICON_ERROR );
				box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_LOC_IN_RECORDS_TREE_TO_ADD_SEQ_TO"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				return;
			}
			
			
			CustomDBField newField = new CustomDBField();
			// The type string separates a sequence from a query CustomDBField. Both are inserted
			// the same way.
			newField.setType("SEQUENCE");
			
			TreeItemHolder temporaryItemHolder = new TreeItemHolder();
			temporaryItemHolder.setData(newField);
			
			if (items.length == 0) {
				insertTreeItemFromAction(selectedTree, temporaryItemHolder, null);
			}
			else {
				TreeItem targetNode = items[0];
				
				insertTreeItemFromAction(selectedTree, temporaryItemHolder, targetNode);
			}
			setTargetTreeItemSelection();
	
	
		}
		catch(Throwable e) {
			e.printStackTrace();
		}
		
	}
	static public void createNewCustomDBField() {
		try {
			Tree selectedTree = getCurrentTargetTree();
						
			// if no item selected - and there is one or more items - select the first one
			if (selectedTree.getSelection().length == 0 && selectedTree.getItemCount() > 0) {
				selectedTree.setSelection(selectedTree.getItems()[0]);
			}

			TreeItem []items = selectedTree.getSelection();
			if (items.length == 0) {
				MessageBox box = new MessageBox (shell, SWT.OK | SWT.ICON_ERROR );
				box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_LOC_IN_RECORDS_TREE_TO_ADD_CUST_DB_FLD_TO"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				return;
			}
			
			
			CustomDBField newField = new CustomDBField();
			newField.setType("QUERY");
			
			TreeItemHolder temporaryItemHolder = new TreeItemHolder();
			temporaryItemHolder.setData(newField);
			
			if (items.length == 0) {
				insertTreeItemFromAction(selectedTree, temporaryItemHolder, null);
			}
			else {
				TreeItem targetNode = items[0];
				
				insertTreeItemFromAction(selectedTree, temporaryItemHolder, targetNode);
			}
			setTargetTreeItemSelection();
	
	
		}
		catch(Throwable e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Counts the descendants of item, never item itself, whose data has exactly the given class.
	 */
	static public int getTotalNumberOfItems(TreeItem item, Class clazz) {
		int count = 0;
		
		TreeItem [] children = item.getItems();
		
		for (int i = 0; i < children.length; i++) {
			
			TreeItem child = children[i];
			
			// Compares the exact runtime class, so subclasses of clazz are not counted. A child
			// with null data throws here.
			if (child.getData().getClass() == clazz) {
				
				count++;
			}
			if (child.getItemCount() > 0) {
				
				// Counts every descendant level. For example, two matching children, one of which
				// has a matching grandchild, give 3.
				count += getTotalNumberOfItems(child, clazz);
			}
			
		}
		
		return count;
	}


	
	/*
	* @param	name	check the name against the names of the items beside the current tree selection and return true if it already exists
	* 
	* @return	retVal	true if the name is already used
	*/
	public static boolean doesItemExistByName(String name) {
		return doesItemExistByName(name, null);
	}
	


	/*
	* @param	name	check the name against the names of the items beside the current tree selection and return true if it already exists
	* @param	limitToType - restrict the check to a certain type of item (i.e. Field, Variable, VariableCollection)
	* 
	* @return	retVal	true if the name is already used
	*/
	public static boolean doesItemExistByName(String name, String limitToType) {
		try {
			// Null or empty names never count as duplicates, so callers can validate blank input
			// without a tree lookup.
			if (name == null || "".equals(name)) {
				return false;
			}
		
			Tree selectedTree = getCurrentTargetTree();
			TreeItem []items = selectedTree.getSelection();
			
			// The search covers the siblings of the first selected item, not the whole tree. An
			// empty selection or a top-level item, whose parent is null, throws here and is
			// reported as false through the catch.
			return(doesItemExistByNameRecurse(items[0].getParentItem().getItems(), name, limitToType));
		}
		catch (Exception e) {
			return false;
		}
	}
	
	/*
	 * recursive call of doesItemExistByName
	 * 
	 * @return retVal true if the name is used
	 */
	private static boolean doesItemExistByNameRecurse(TreeItem []items, String name, String limitToType) {
		boolean retVal = false;
		
		for (int i = 0; i < items.length; i++) {
			
			TreeItem treeItem = items[i];
			
			// A Field matches when no type limit is given or the limit is "Field". VariableList
			// entries match only under an explicit "Variable" or "VariableCollection" limit, and
			// the collection flag must agree with that limit.
			if (treeItem.getData() instanceof Field && ("Field".equals(limitToType) || limitToType == null)) {
				
				if (name.equals(((Field)treeItem.getData()).getName())) {
					retVal = true;
				}
			}
			else if (treeItem.getData() instanceof VariableList && "VariableCollection".equals(limitToType) && ((VariableList)treeItem.getData()).isVariableCollection()) {
				
				if (name.equals(((VariableList)treeItem.getData()).getName())) {
					retVal = true;
				}
			}
			else if (treeItem.getData() instanceof VariableList && "Variable".equals(limitToType) && !((VariableList)treeItem.getData()).isVariableCollection()) {
				
				if (name.equals(((VariableList)treeItem.getData()).getName())) {
					retVal = true;
				}
			}
			
			// Returns on the first match, so the rest of the level and deeper levels are not
			// searched.
			if (retVal) {
				return retVal;
			}
			
			// Children are searched depth first, so a name nested under a sibling also counts as
			// used.
			if (items[i].getItemCount() > 0) {
				
				retVal = doesItemExistByNameRecurse(items[i].getItems(), name, limitToType);
				
				if (retVal) {
					return retVal;
				}
			}
			
		}
		
		return retVal;
	}

    public static void createNewAction() {
        try {
            Tree selectedTree = getCurrentTargetTree();

            // When nothing is selected but the tree has rows, the first row is picked as the
            // insertion point. An empty tree has nothing to pick, so the error box below is shown
            // instead.
            if (selectedTree.getSelection().length == 0 && selectedTree.getItemCount() > 0)
                selectedTree.setSelection(selectedTree.getItems()[0]);

            TreeItem[] items = selectedTree.getSelection();
            if (items.length == 0) {
                MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_LOC_IN_RECORDS_TREE_TO_ADD_ACTION_TO"));
                box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                box.open();
                return;
            }
            OutboundActionItem newAction = new OutboundActionItem();
            // The count covers every action under the tree's first top-level item and gives the
            // default number in the name. For example, 2 existing actions give "Action (2)".
            int totalCallItems = getTotalNumberOfItems(selectedTree.getItems()[0], OutboundActionItem.class);
            
            if (totalCallItems == 0)
                newAction.setName(LocalizedText.getLocalizedString("ACTION"));
            else {
                newAction.setName(LocalizedText.getLocalizedString("ACTION") + " (" + totalCallItems + ")");
                // The count is raised until the name is unused. With "Action (2)" taken, the next
                // try is "Action (3)", so new actions never get a name that already exists.
                while (doesItemExistByName(newAction.getName())) 
                    newAction.setName(LocalizedText.getLocalizedString("ACTION") + " (" + ++totalCallItems + ")");
            }

            final TreeItemHolder temporaryItemHolder = new TreeItemHolder();
            temporaryItemHolder.setData(newAction);

            if (items.length == 0)
                insertTreeItemFromAction(selectedTree, temporaryItemHolder, null);
            else {
                // The new node goes in relative to the first selected item. Any further selected
                // items are ignored.
                TreeItem targetNode = items[0];
                insertTreeItemFromAction(selectedTree, temporaryItemHolder, targetNode);
            }
            // The selection is refreshed after insertion so the properties pane shows the new
            // node.
            setTargetTreeItemSelection();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void createNewPlugin() {
        try {
            Tree selectedTree = getCurrentTargetTree();

            // Same selection rule as for actions: fall back to the first row, or show an error
            // when the tree is empty.
            if (selectedTree.getSelection().length == 0 && selectedTree.getItemCount() > 0)
                selectedTree.setSelection(selectedTree.getItems()[0]);

            TreeItem[] items = selectedTree.getSelection();
            if (items.length == 0) {
                MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_LOC_IN_RECORDS_TREE_TO_ADD_PLUGIN_TO"));
                box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                box.open();
                return;
            }
            Plugin newPlugin = new Plugin();
            // A new plugin starts with an empty class name, so it is saved with a string, not
            // null.
            newPlugin.setClassName("");
            
            TreeItemHolder temporaryItemHolder = new TreeItemHolder();
            temporaryItemHolder.setData(newPlugin);

            if (items.length == 0)
                insertTreeItemFromAction(selectedTree, temporaryItemHolder, null);
            else {
                TreeItem targetNode = items[0];
                insertTreeItemFromAction(selectedTree, temporaryItemHolder, targetNode);
            }
            setTargetTreeItemSelection();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public  static void createNewAttribute() {
        try {
            Tree selectedTree = getCurrentTargetTree();
            // Same selection rule as for actions and plugins.
            if (selectedTree.getSelection().length == 0 && selectedTree.getItemCount() > 0)
                selectedTree.setSelection(selectedTree.getItems()[0]);

            TreeItem[] items = selectedTree.getSelection();
            if (items.length == 0) {
                MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_LOC_IN_RECORDS_TREE_TO_ADD_ATTR_TO"));
                box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                box.open();
                return;
            }
            Field newField = new Field();
            // New attributes are XML attributes of type ALPHA and are not quoted. Trim and
            // URL-encode take the defaults from DataProvider, so they follow the template-wide
            // settings.
            newField.isXML = true;
            newField.setIsAttribute(true);
            newField.setFieldType("ALPHA");
            newField.setQuoteData(false);
            newField.setTrimData(DataProvider.getTrimAll());        //Default operation on Trim
            newField.setURLEncodeData(DataProvider.getURLEncodeAll());

            // The attribute name comes from the shared generator, so new attributes get a
            // generated name.
            newField.setAttribName(OutboundController.createNewAttributeName());

            TreeItemHolder temporaryItemHolder = new TreeItemHolder();
            temporaryItemHolder.setData(newField);

            if (items.length == 0)
                insertTreeItemFromAction(selectedTree, temporaryItemHolder, null);
            else {
                TreeItem targetNode = items[0];
                insertTreeItemFromAction(selectedTree, temporaryItemHolder, targetNode);
            }
            setTargetTreeItemSelection();

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void createGlobalSubstitution() {
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        OutboundSash outboundSash = (OutboundSash) currentSash;
        Tree globalSubTree = outboundSash.globalSubstitutionsScreen.globalSubTree;

        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        HashMap templateHeader = otMaint.getTemplateHeader();
        String replacements = (String) templateHeader.get("GLOBAL_REPLACE");
        // Appends one new entry of "?" (value to replace) and "?" (replacement). The two are
        // joined by U+001F, the unit separator, and the entry ends with U+001E, the record
        // separator. This matches the "Replace ? with ?" text given to the new tree row below, so
        // the stored header and the visible list grow together.
        replacements += "?\u001f?\u001e";
        templateHeader.put("GLOBAL_REPLACE", replacements);

        TreeItem item = new TreeItem(globalSubTree, SWT.NONE);

        item.setText(LocalizedText.getLocalizedString("FRG_REPLACE_") + "? " + LocalizedText.getLocalizedString("FRG_WITH_") + "? " + LocalizedText.getLocalizedString("[VERBATIM]"));
        item.setImage(ImageManager.imgGlobalSubstitution16);
        globalSubTree.setSelection(new TreeItem[]{item});
        outboundSash.globalSubstitutionsScreen.setGlobalSubstitutionTreeItemSelection();
    }

    public static void deleteGlobalSubstitution() {
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        OutboundSash outboundSash = (OutboundSash) currentSash;
        Tree globalSubTree = outboundSash.globalSubstitutionsScreen.globalSubTree;

        TreeItem[] items = globalSubTree.getSelection();

        if (items.length == 0) return;

        TreeItem item = items[0];

        // The row is disposed first, then the header string is rebuilt from the rows that remain.
        // The tree is therefore the source for the stored global replacements.
        item.dispose();
        outboundSash.globalSubstitutionsScreen.recreateGlobalSubstitutions();

        // The top visible row becomes the new selection. With no rows left, the selection is
        // cleared and the property controls are disabled.
        if (globalSubTree.getItemCount() > 0) {
            globalSubTree.setSelection(new TreeItem[]{globalSubTree.getTopItem()});
            outboundSash.globalSubstitutionsScreen.setGlobalSubstitutionTreeItemSelection();
        } else {
            outboundSash.globalSubstitutionsScreen.selectedGlobalSubstitutionTreeItem = null;
            outboundSash.globalSubstitutionsScreen.createGlobalSubstitutionPropsComposite();
            Utils.enableComposite(outboundSash.globalSubstitutionsScreen.globalSubPropsViewForm, false);
        }
    }

    public static void createOutboundAdvancedPropertiesReplacement() {
        AdvancedPropertiesDialog screen = (AdvancedPropertiesDialog) Session.getAttribute("ADVANCED_PROPS_SCREEN");
        Tree replacementTree = screen.replacementTree;

        // New replacement rows show "?" placeholders until the user edits them. selectReplacement
        // loads the new row into the edit fields.
        TreeItem item = new TreeItem(replacementTree, SWT.NONE);

        item.setText(LocalizedText.getLocalizedString("FRG_REPLACE_") + "? " + LocalizedText.getLocalizedString("FRG_WITH_") + "? " + LocalizedText.getLocalizedString("[VERBATIM]"));
        item.setImage(ImageManager.imgGlobalSubstitution16);
        replacementTree.setSelection(new TreeItem[]{item});
        screen.selectReplacement();
    }

    public static void deleteOutboundAdvancedPropertiesReplacement() {
        AdvancedPropertiesDialog screen = (AdvancedPropertiesDialog) Session.getAttribute("ADVANCED_PROPS_SCREEN");
        Tree replacementTree = screen.replacementTree;

        TreeItem[] items = replacementTree.getSelection();

        // Having no selection is allowed here. The replacement list is still rebuilt from the
        // tree, and the inputs are disabled once it is empty.
        if (items.length > 0) {
            TreeItem item = items[0];

            item.dispose();
        }
        screen.recreateReplacements();

        if (replacementTree.getItemCount() == 0) {
            screen.txtValueToReplace.setEnabled(false);
            screen.txtReplacementValue.setEnabled(false);
            screen.btnVerbatimReplace.setEnabled(false);
            screen.btnRegExReplace.setEnabled(false);
        }
    }

    public static void createOutboundAdvancedPropertiesStrip() {
        AdvancedPropertiesDialog screen = (AdvancedPropertiesDialog) Session.getAttribute("ADVANCED_PROPS_SCREEN");
        Tree strippingTree = screen.strippingTree;

        TreeItem item = new TreeItem(strippingTree, SWT.NONE);

        // Strip rows have only one value, so the text is "? [verbatim]".
        item.setText("? " + LocalizedText.getLocalizedString("[VERBATIM]"));
        item.setImage(ImageManager.imgGlobalSubstitution16);
        strippingTree.setSelection(new TreeItem[]{item});
        screen.selectStrip();
    }

    public static void deleteOutboundAdvancedPropertiesStrip() {
        AdvancedPropertiesDialog screen = (AdvancedPropertiesDialog) Session.getAttribute("ADVANCED_PROPS_SCREEN");
        Tree strippingTree = screen.strippingTree;

        TreeItem[] items = strippingTree.getSelection();

        // Same order as for replacements: remove the selected row, rebuild the strips from the
        // tree, and disable the inputs when none remain.
        if (items.length > 0) {
            TreeItem item = items[0];

            item.dispose();
        }

        screen.recreateStrips();

        if (strippingTree.getItemCount() == 0) {
            screen.txtValueToStrip.setEnabled(false);
            screen.btnVerbatimStrip.setEnabled(false);
            screen.btnRegExStrip.setEnabled(false);
        }
    }

    public static void createFieldLevelSubstitution() {
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        OutboundSash outboundSash = (OutboundSash) currentSash;

        // The first record type in the combo is the default for a new substitution. If the combo
        // is empty, recType stays "", and both the map lookup and the map key use that empty type.
        String recType = "";
        if (outboundSash.fieldLevelSubstitutionsScreen.cmbFldLevelRecordType.getItemCount() > 0)
            recType = outboundSash.fieldLevelSubstitutionsScreen.cmbFldLevelRecordType.getItem(0);

        String mapName = "";

        ArrayList mapList = DataProvider.getMapNamesForRecordType(Utils.getCoreRecordType(recType));

        // Several names get a leading prompt entry. A single name is shown without a prompt. An
        // empty list gets one placeholder, so the combo is never left with no items.
        if (!mapList.isEmpty()) {
            if (mapList.size() > 1)
                mapList.add(0, LocalizedText.getLocalizedString("SELECT_FIELD"));
        }
        else
            mapList.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));

        outboundSash.fieldLevelSubstitutionsScreen.cmbFldLevelMapName.setItems((String[]) mapList.toArray(new String[0]));

        // Index 1 is read only when there are at least two entries. With several map names, index
        // 0 is the "select field" prompt inserted above, so index 1 is the first real name. With
        // exactly one name there is no prompt, and mapName stays "".
        if (outboundSash.fieldLevelSubstitutionsScreen.cmbFldLevelMapName.getItemCount() > 1) {
            mapName = outboundSash.fieldLevelSubstitutionsScreen.cmbFldLevelMapName.getItem(1);
            // The map-name combo shows localized labels. For SYSTEM_DATA records these are turned
            // back into their fixed keys, because the Substitution and its map key must hold the
            // key, not the text shown to the user. Labels that match nothing are kept as they are.
            if (recType.equals("SYSTEM_DATA")) {
                if (mapName.equals(LocalizedText.getLocalizedString("XML_VERSION_TAG")))
                    mapName = "XML_VERSION_TAG";
                else if (mapName.equals(LocalizedText.getLocalizedString("TODAY")))
                    mapName = "TODAY";
                else if (mapName.equals(LocalizedText.getLocalizedString("TOMORROW")))
                    mapName = "TOMORROW";
                else if (mapName.equals(LocalizedText.getLocalizedString("YESTERDAY")))
                    mapName = "YESTERDAY";
                else if (mapName.equals(LocalizedText.getLocalizedString("TRANSACTION_ID")))
                    mapName = "TRANSACTION_ID";
                else if (mapName.equals(LocalizedText.getLocalizedString("IS_REPROCESS")))
                    mapName = "IS_REPROCESS";
                else if (mapName.equals(LocalizedText.getLocalizedString("IS_PROCESS_INCOMPLETE")))
                    mapName = "IS_PROCESS_INCOMPLETE";
                else if (mapName.equals(LocalizedText.getLocalizedString("IS_REALTIME")))
                    mapName = "IS_REALTIME";
                else if (mapName.equals(LocalizedText.getLocalizedString("WORKFLOW_NAME")))
                    mapName = "WORKFLOW_NAME";
                else if (mapName.equals(LocalizedText.getLocalizedString("WORKFLOW_GROUP_NAME")))
                    mapName = "WORKFLOW_GROUP_NAME";
                else if (mapName.equals(LocalizedText.getLocalizedString("ACCOUNT_NAME")))
                    mapName = "ACCOUNT_NAME";

                if (mapName.equals(LocalizedText.getLocalizedString("IN_TEMPLATE_NAME")))
                    mapName = "IN_TEMPLATE_NAME";

                if (mapName.equals(LocalizedText.getLocalizedString("OUT_TEMPLATE_NAME")))
                    mapName = "OUT_TEMPLATE_NAME";
                else if (mapName.equals(LocalizedText.getLocalizedString("GUID")))
                    mapName = "GUID";
                else if (mapName.equals(LocalizedText.getLocalizedString("IS_RUNNING_IN_WORKBENCH")))
                    mapName = "IS_RUNNING_IN_WORKBENCH";
                else if (mapName.equals(LocalizedText.getLocalizedString("OUT_RECORD_COUNT")))
                    mapName = "OUT_RECORD_COUNT";
                else if (mapName.equals(LocalizedText.getLocalizedString("IN_RECORD_COUNT")))
                    mapName = "IN_RECORD_COUNT";
                else if (mapName.equals(LocalizedText.getLocalizedString("OUT_CHAR_COUNT")))
                    mapName = "OUT_CHAR_COUNT";
                else if (mapName.equals(LocalizedText.getLocalizedString("IN_CHAR_COUNT")))
                    mapName = "IN_CHAR_COUNT";
                else if (mapName.equals(LocalizedText.getLocalizedString("HOSTNAME")))
                    mapName = "HOSTNAME";
                else if (mapName.equals(LocalizedText.getLocalizedString("IP_ADDRESS")))
                    mapName = "IP_ADDRESS";
                else if (mapName.equals(LocalizedText.getLocalizedString("BRIDGEGATE_HOME")))
                    mapName = "BRIDGEGATE_HOME";
                else if (mapName.equals(LocalizedText.getLocalizedString("SERVER_VERSION_BUILD")))
                    mapName = "SERVER_VERSION_BUILD";
                else if (mapName.equals(LocalizedText.getLocalizedString("WFG_HOME")))
                    mapName = "WFG_HOME";
                else if (mapName.equals(LocalizedText.getLocalizedString("IN_FIELD_DELIMITER")))
                    mapName = "IN_FIELD_DELIMITER";
                else if (mapName.equals(LocalizedText.getLocalizedString("OUT_FIELD_DELIMITER")))
                    mapName = "OUT_FIELD_DELIMITER";
                else if (mapName.equals(LocalizedText.getLocalizedString("IN_RECORD_DELIMITER")))
                    mapName = "IN_RECORD_DELIMITER";
                else if (mapName.equals(LocalizedText.getLocalizedString("IN_EDI_VERSION")))
                    mapName = "IN_EDI_VERSION";
                else if (mapName.equals(LocalizedText.getLocalizedString("OUT_EDI_VERSION")))
                    mapName = "OUT_EDI_VERSION";
                else if (mapName.equals(LocalizedText.getLocalizedString("IN_TRANS_SET")))
                    mapName = "IN_TRANS_SET";
                else if (mapName.equals(LocalizedText.getLocalizedString("OUT_TRANS_SET")))
                    mapName = "OUT_TRANS_SET";
                else if (mapName.equals(LocalizedText.getLocalizedString("SERVER_CONFIG_ALIAS")))
                    mapName = "SERVER_CONFIG_ALIAS";
                else if (mapName.equals(LocalizedText.getLocalizedString("SERVER_CONFIG_EXTERNAL_URL")))
                    mapName = "SERVER_CONFIG_EXTERNAL_URL";
                else if (mapName.equals(LocalizedText.getLocalizedString("SERVER_CONFIG_SERVER_URLS")))
                    mapName = "SERVER_CONFIG_SERVER_URLS";
                else if (mapName.equals(LocalizedText.getLocalizedString("SERVER_CONFIG_SERVER_URL")))
                    mapName = "SERVER_CONFIG_SERVER_URL";
                else if (mapName.equals(LocalizedText.getLocalizedString("OUT_RECORD_DELIMITER")))
                    mapName = "OUT_RECORD_DELIMITER";
                else if (mapName.equals(LocalizedText.getLocalizedString("IN_GROUP_COMP_DELIMITER")))
                    mapName = "IN_GROUP_COMP_DELIMITER";
                else if (mapName.equals(LocalizedText.getLocalizedString("OUT_GROUP_COMP_DELIMITER")))
                    mapName = "OUT_GROUP_COMP_DELIMITER";
                else if (mapName.equals(LocalizedText.getLocalizedString("IN_COMP_DELIMITER")))
                    mapName = "IN_COMP_DELIMITER";
                else if (mapName.equals(LocalizedText.getLocalizedString("OUT_COMP_DELIMITER")))
                    mapName = "OUT_COMP_DELIMITER";
                else if (mapName.equals(LocalizedText.getLocalizedString("IN_REPETITION_DELIMITER")))
                    mapName = "IN_REPETITION_DELIMITER";
                else if (mapName.equals(LocalizedText.getLocalizedString("OUT_REPETITION_DELIMITER")))
                    mapName = "OUT_REPETITION_DELIMITER";
                else if (mapName.equals(LocalizedText.getLocalizedString("IN_ESCAPE_DELIMITER")))
                    mapName = "IN_ESCAPE_DELIMITER";
                else if (mapName.equals(LocalizedText.getLocalizedString("OUT_ESCAPE_DELIMITER")))
                    mapName = "OUT_ESCAPE_DELIMITER";
            }
        }
        outboundSash.fieldLevelSubstitutionsScreen.cmbFldLevelRecordType.setText(recType);
        outboundSash.fieldLevelSubstitutionsScreen.cmbFldLevelMapName.setText(mapName);
        // The operator combo is set to the localized EQUALS label, while the model stores the
        // fixed EQUALS key.
        outboundSash.fieldLevelSubstitutionsScreen.cmbFldLevelOperator.setText(LocalizedText.getLocalizedString("EQUALS"));

        Substitution sub = new Substitution(new HashMap());
        sub.setRecordType(recType);
        // A new substitution has no parent ("NONE") and empty compare and replacement values,
        // which the user fills in afterwards.
        sub.setParentString("NONE");
        sub.setMapName(mapName);
        sub.setCompare("EQUALS");
        sub.setCompareValue("");
        sub.setReplacementValue("");

        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        HashMap substitutions = otMaint.getSubstituteMap();

        // The substitute map is created on first use and stored back on the template, so later
        // adds and deletes see the same map instance.
        if (substitutions == null) {
            substitutions = new HashMap();
            otMaint.setSubstituteMap(substitutions);
        }
        // Substitutions are grouped under the key record type + map name. For example,
        // "SYSTEM_DATA" + "TODAY" gives "SYSTEM_DATATODAY". Deleting searches every group instead
        // of rebuilding this key, so the key only has to be stable while adding.
        ArrayList thisSubList = (ArrayList)substitutions.get(recType+mapName);
        if (thisSubList == null) {
            thisSubList = new ArrayList();
            substitutions.put(recType+mapName, thisSubList);
        }
        thisSubList.add(sub);

        TreeItem item = new TreeItem(outboundSash.fieldLevelSubstitutionsScreen.fieldSubTree, SWT.NONE);

        item.setText(sub.toString());
        item.setData(sub);
        item.setImage(ImageManager.imgGlobalSubstitution16);
        outboundSash.fieldLevelSubstitutionsScreen.fieldSubTree.setSelection(new TreeItem[]{item});
        outboundSash.fieldLevelSubstitutionsScreen.setFieldLevelSubstitutionTreeItemSelection();

        ((Substitution) item.getData()).setSeqOrder(outboundSash.fieldLevelSubstitutionsScreen.fieldSubTree.indexOf(item));
    }

    public static void deleteFieldLevelSubstitution() {
        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        HashMap substitutions = otMaint.getSubstituteMap();

        if (substitutions == null) return;

        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        OutboundSash outboundSash = (OutboundSash) currentSash;

        Tree fieldSubTree = outboundSash.fieldLevelSubstitutionsScreen.fieldSubTree;

        TreeItem[] items = fieldSubTree.getSelection();

        if (items.length == 0) return;

        TreeItem item = items[0];

        Substitution sub = (Substitution) item.getData();
        if (sub == null) return;

        // Removal stops at the first list that held this Substitution. It matches by equals, so
        // only one entry is removed even if several lists could match.
        Iterator it = substitutions.values().iterator();
        while (it.hasNext()) {
            ArrayList thisSubList = (ArrayList) it.next();
            if (thisSubList.remove(sub))
                break;
        }
        // The tree row is disposed only after the model entry is removed, because the Substitution
        // is read from the row's data.
        item.dispose();

        // Selecting the first remaining row refreshes the properties pane. If no rows are left,
        // the pane is rebuilt empty and disabled, so edits cannot go to a deleted entry.
        if (fieldSubTree.getItemCount() > 0) {
            fieldSubTree.setSelection(new TreeItem[]{fieldSubTree.getItems()[0]});
            outboundSash.fieldLevelSubstitutionsScreen.setFieldLevelSubstitutionTreeItemSelection();
        } else {
            outboundSash.fieldLevelSubstitutionsScreen.selectedFieldLevelSubstitutionTreeItem = null;
            outboundSash.fieldLevelSubstitutionsScreen.createFieldLevelSubstitutionPropsComposite();
            Utils.enableComposite(outboundSash.fieldLevelSubstitutionsScreen.fieldLevelSubPropsViewForm, false);
        }
    }

    /*
     * Static controller for the outbound mapping screen. The target trees always come from the
     * OutboundSash held in the session under "CURRENT_SASH". The source trees are kept in static
     * fields, so one set is shared by every caller.
     */

    /**
     * Maps the source tab folder's selected index to a tree: 0 gives header, 1 gives body, 2 gives
     * trailer. Any other index returns null, as does a missing or disposed folder.
     */
    public static Tree getCurrentSourceTree() {
        try {
            if (sourceTabFolder != null && !sourceTabFolder.isDisposed()) {
                int i = sourceTabFolder.getSelectionIndex();

                if (i == 0) {
                    return sourceHeaderTree;
                } else if (i == 1) {
                    return sourceBodyTree;
                } else if (i == 2) {
                    return sourceTrailerTree;
                }

            }
            // A null return also covers the case where no tab is selected, since getSelectionIndex
            // then returns -1.
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Works like getCurrentSourceTree, but for the target tabs of the current OutboundSash. It
     * returns null when the current sash is not an OutboundSash, including when it is absent.
     */
    public static Tree getCurrentTargetTree() {
        try {
            ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
            if (!(currentSash instanceof OutboundSash)) {
                return null;
            }
            OutboundSash outboundSash = (OutboundSash) currentSash;
            TabFolder tabFolder = outboundSash.tabFolder;
            int i = tabFolder.getSelectionIndex();

            if (i == 0) {
                return outboundSash.headerTree;
            } else if (i == 1) {
                return outboundSash.bodyTree;
            } else if (i == 2) {
                return outboundSash.trailerTree;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds one hidden tree on the static shell the first time it is needed and reuses it after
     * that. This lets the getHeader/Body/TrailerTree methods return a non-null Tree even when no
     * outbound screen is open.
     */
    private static Tree getDummyTree() {
        if (dummyTree == null) {
            dummyTree = new Tree(shell, SWT.NONE);
        }
        return dummyTree;

    }

    /**
     * Never returns null for a missing outbound sash. In that case it returns the dummy tree, so
     * callers can call Tree methods without checking.
     */
    public static Tree getHeaderTree() {
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        if (!(currentSash instanceof OutboundSash)) {
            return getDummyTree();
        }
        OutboundSash outboundSash = (OutboundSash) currentSash;
        return outboundSash.headerTree;
    }

    public static Tree getBodyTree() {
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        if (!(currentSash instanceof OutboundSash)) {
            return getDummyTree();
        }
        OutboundSash outboundSash = (OutboundSash) currentSash;
        return outboundSash.bodyTree;
    }

    public static Tree getTrailerTree() {
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        if (!(currentSash instanceof OutboundSash)) {
            return getDummyTree();
        }
        OutboundSash outboundSash = (OutboundSash) currentSash;
        return outboundSash.trailerTree;
    }

    /**
     * If the current sash is missing or of another type, the cast or field access throws, and the
     * catch turns that into false.
     */
    public static boolean isHeader() {
        try {
            ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
            OutboundSash outboundSash = (OutboundSash) currentSash;
            TabFolder tabFolder = outboundSash.tabFolder;
            int i = tabFolder.getSelectionIndex();
            return i == 0;
        } catch (Exception exc) {
            return false;
        }

    }

    public static boolean isTrailer() {
        try {
            ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
            OutboundSash outboundSash = (OutboundSash) currentSash;
            TabFolder tabFolder = outboundSash.tabFolder;
            int i = tabFolder.getSelectionIndex();
            return i == 2;
        } catch (Exception exc) {
            return false;
        }

    }

    /**
     * Unlike isHeader and isTrailer, this returns true when no OutboundSash is current, so body is
     * the default section.
     */
    public static boolean isBody() {
        try {
            ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
            if (!(currentSash instanceof OutboundSash)) {
                return true;
            }
            OutboundSash outboundSash = (OutboundSash) currentSash;
            TabFolder tabFolder = outboundSash.tabFolder;
            int i = tabFolder.getSelectionIndex();
            return i == 1;
        } catch (Exception exc) {
            return false;
        }

    }

    public static boolean isCDATA(Object obj) {
        if (obj instanceof Field) {
            Field field = (Field) obj;
            return field.isCDATAElement();
        } else {
            return false;
        }

    }

    public static boolean isXML() {
        return DataProvider.getDataType().equals("XML");
    }

    public static boolean isSalesForce() {
        return DataProvider.getDataType().equals("SALESFORCE");
    }

    public static boolean isDatabase() {
        return DataProvider.getDataType().equals("DATABASE");
    }

    public static boolean isFixedLength() {
        return DataProvider.getDataType().equals("FIXED_LENGTH");
    }

    public static boolean isCSV() {
        return DataProvider.getDataType().equals("CSV");
    }

    /**
     * Both the "MULIT_DELIMITED" code and "HL7" count as multi-delimited. The "MULIT_DELIMITED"
     * code is matched exactly as written.
     */
    public static boolean isMultiDelimiter() {
        if (DataProvider.getDataType().equals("MULIT_DELIMITED")) {
            return true;
        }
        if (DataProvider.getDataType().equals("HL7")) {
            return true;
        }
        return false;

    }

    public static boolean isHL7() {
        return DataProvider.getDataType().equals("HL7");
    }

    public static boolean isNCPDP() {
        return DataProvider.getDataType().equals("DELIM_FLD_ID");
    }

    /**
     * NCPDP counts as fixed-length only while the header tab is selected. For body and trailer it
     * does not.
     */
    public static boolean isFixedLengthLike() {
        if (isFixedLength()) {
            return true;
        }
        if (isNCPDP() && isHeader()) {
            return true;
        }
        return false;
    }

    public static boolean isEDI() {
        return DataProvider.getDataType().equals("EDI");
    }

    public static boolean isJSON() {
        return DataProvider.getDataType().equals("JSON");
    }

    public static boolean isDelimeted() {
        return DataProvider.getDataType().equals("DELIMITED");
    }

    /**
     * Copies the selected target items into the outbound clipboard. It then always clears the
     * inbound clipboard, even after a failure, so a paste afterwards only takes this copy.
     */
    public static void copyItem() {
        try {
            Tree currentTree = getCurrentTargetTree();
            TreeItem[] items = currentTree.getSelection();

            if (items.length > 0) {
                // Children of items that are also selected are dropped here, so a subtree is
                // copied once through its top item and not again through its child.
                items = Utils.removeChildItems(items);
                ArrayList itemList = new ArrayList();

                for (int i = 0; i < items.length; i++) {
                    TreeItem item = items[i];

                    // An else branch cannot be copied by itself. It is reported and skipped, and
                    // the rest of the selection is still copied.
                    if (item.getData() instanceof ElseConditionWrapper) {
                        Shell shell = (Shell) Session.getAttribute("SHELL");
                        MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                        box.setMessage(LocalizedText.getLocalizedString("BOX_CANNOT_COPY_ITEM_COPY_IF_NOT_ELSE"));
                        box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                        box.open();
                    } else {
                        TreeItemHolder itemHolder = new TreeItemHolder(items[i], true);
                        itemHolder.getData();
                        itemList.add(itemHolder);
                        // A conditional carries its following else sibling into the clipboard
                        // right after itself, so the pair stays together when pasted.
                        if (item.getData() instanceof ConditionalFields) {
                            TreeItem nextItem = getNextSibling(item, item.getParentItem());
                            if (nextItem != null && nextItem.getData() instanceof ElseConditionWrapper) {
                                TreeItemHolder itemHolder2 = new TreeItemHolder(nextItem, true);
                                itemList.add(itemHolder2);
                            }
                        }
                    }
                }
                // Holders are stored in selection order. pasteItem replays them in this same
                // order.
                Session.setAttribute("OUTBOUND_CLIPBOARD", itemList);
                Session.setAttribute("OUTBOUND_SOURCE_TO_PASTE_FROM", "COPY");

            }
        } catch (Throwable t) {
            new ExceptionScreen(t);
        }
        Session.setAttribute("INBOUND_SOURCE_TO_PASTE_FROM", null);
        Session.setAttribute("INBOUND_CLIPBOARD", null);

    }

    /**
     * Clears the mapping state of every selected Field and shows the question-mark image for it.
     * Constant and date types go back to SELECT, because they are not kept once the mapping is
     * removed.
     */
    public static void umMapField() {
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        OutboundSash outboundSash = (OutboundSash) currentSash;
        Tree selectedTree = getCurrentTargetTree();

        TreeItem[] items = selectedTree.getSelection();

        for (int i = 0; i < items.length; i++) {
            TreeItem currentItem = items[i];

            if (currentItem.getData() instanceof Field) {
                Field field = (Field) currentItem.getData();
                items[i].setImage(ImageManager.imgQuestion24x16);
                if (field.getFieldType().equals(LocalizedText.getLocalizedString("CONSTANT"))) {
                    field.setFieldType(LocalizedText.getLocalizedString("SELECT"));
                }
                if (field.getFieldType().equals(LocalizedText.getLocalizedString("DATE"))) {
                    field.setFieldType(LocalizedText.getLocalizedString("SELECT"));
                }
                field.setHasMapping(false);
                field.setMapName(null);
                field.setRecordType(null);
                field.setInboundMappingForFieldFound(false);
                field.setSourceRepeatingField(false);
            }
        }
        // In drag-and-drop mode, both sets of mapping lines are removed and redrawn so the
        // unmapped fields lose their lines. In any other display the whole template screen is
        // rebuilt instead.
        Utils.expandTreeOneLevel(selectedTree);
        String mode = (String) Session.getAttribute("CURRENT_OUTBOUND_DISPLAY");
        if ("DRAG_DROP".equals(mode)) {
            if (getCurrentTargetTree() != null) {
                outboundSash.removeAllMappingLines(true);
                outboundSash.removeAllMappingLines(false);
            }
            refreshDrawLines();
            showFieldProperties();
        } else {
            SashManager.showOutboundTemplateScreen();
        }
    }

    /**
     * Pastes the outbound clipboard first, then the inbound clipboard. The inbound paste only runs
     * after the user confirms it. Items come from the inbound source layout, while outbound copies
     * use the target layout.
     */
    public static void pasteItem() {
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        OutboundSash outboundSash = (OutboundSash) currentSash;
        Tree currentTree = getCurrentTargetTree();
        String SOURCE_TO_PASTE_FROM = (String) Session.getAttribute("OUTBOUND_SOURCE_TO_PASTE_FROM");
        ArrayList clipboardItems = (ArrayList) Session.getAttribute("OUTBOUND_CLIPBOARD");

        if (clipboardItems != null) {
            // The repeating-field check is made once, against the first selected item, before
            // anything is inserted. A rejected paste therefore leaves the tree unchanged.
            if (currentTree.getSelection().length > 0) {
                // If pasting to a Repeating Field ERROR. Only fields to a repeating not anything else
                if (pastingNonFieldsToRepeatingField(currentTree.getSelection()[0], clipboardItems)) {
                    Shell shell = (Shell) Session.getAttribute("SHELL");
                    MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                    box.setMessage(LocalizedText.getLocalizedString("BOX_THIS_ITEM_CAN_ONLY_CONTAIN_FIELDS"));
                    box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                    box.open();
                    return;
                }
            }
            for (int i = 0; i < clipboardItems.size(); i++) {

                TreeItemHolder clipboardItem = (TreeItemHolder) clipboardItems.get(i);
                // The selection is read again for each item, because inserting an item can change
                // what is selected.
                TreeItem[] target = currentTree.getSelection();
                // With no selection, only Loop items are pasted at the top level from the outbound
                // clipboard. Other types are dropped without a message, and insert failures are
                // ignored.
                if (target.length == 0) {
                    if (SOURCE_TO_PASTE_FROM.equals("COPY")) {
                        TreeItemHolder itemHolder = Session.createTreeItemHolder(clipboardItem, true,
                                outboundSash.templatePropertiesScreen.cmbDataType.getText().equals("XML"),
                                Session.OUTBOUND_TARGET_LAYOUT);
                        Object data = itemHolder.getData();

                        if (data instanceof Loop) {
                            try {
                                insertTreeItemFromAction(currentTree, itemHolder);
                            } catch (Exception e) {
                            }
                        }

                    }
                } else {

                    TreeItem parentNode = target[0];
                    if (SOURCE_TO_PASTE_FROM.equals("COPY")) {
                        try {
                            TreeItemHolder itemHolder = Session.createTreeItemHolder(clipboardItem, true,
                                    outboundSash.templatePropertiesScreen.cmbDataType.getText().equals("XML"),
                                    Session.OUTBOUND_TARGET_LAYOUT);
                            Object data = itemHolder.getData();

                            if (data instanceof Loop) {

                            } else if (data instanceof Field) {

                            }

                            // Every item is inserted under the first selected node. An exception
                            // stops the rest of the paste and skips the selection update.
                            insertTreeItemFromAction(currentTree, itemHolder, parentNode);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }

                    }
                }
            }

            setTargetTreeItemSelection();
        }

        // The inbound part runs even after an outbound paste, but only if copyItem in this class
        // has not cleared it.
        SOURCE_TO_PASTE_FROM = (String) Session.getAttribute("INBOUND_SOURCE_TO_PASTE_FROM");
        if (SOURCE_TO_PASTE_FROM == null || SOURCE_TO_PASTE_FROM.length() == 0) {
            return;
        }

        clipboardItems = (ArrayList) Session.getAttribute("INBOUND_CLIPBOARD");
        if (clipboardItems != null) {
            {
                if (currentTree.getSelection().length > 0) {
                    // If pasting to a Repeating Field ERROR. Only fields to a repeating not anything else
                    if (pastingNonFieldsToRepeatingField(currentTree.getSelection()[0], clipboardItems)) {
                        Shell shell = (Shell) Session.getAttribute("SHELL");
                        MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                        box.setMessage(LocalizedText.getLocalizedString("BOX_THIS_ITEM_CAN_ONLY_CONTAIN_FIELDS"));
                        box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
                        box.open();
                        return;
                    }
                }
            }

            {
                MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
                box.setMessage(LocalizedText.getLocalizedString("BOX_PASTE_CONTENTS_FROM_INBOUND_CLIPBOARD"));
                box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
                int result = box.open();
                if (result != SWT.YES) {
                    return;
                }
            }

            for (int i = 0; i < clipboardItems.size(); i++) {

                TreeItemHolder clipboardItem = (TreeItemHolder) clipboardItems.get(i);
                TreeItem[] target = currentTree.getSelection();
                // Unlike the outbound branch, the inbound branch inserts items of any type at the
                // top level when nothing is selected.
                if (target.length == 0) {
                    if (SOURCE_TO_PASTE_FROM.equals("COPY")) {
                        TreeItemHolder itemHolder = Session.createTreeItemHolder(clipboardItem, true,
                                outboundSash.templatePropertiesScreen.cmbDataType.getText().equals("XML"),
                                Session.OUTBOUND_SOURCE_LAYOUT);
                        try {
                            Object data = itemHolder.getData();

                            if (data instanceof Loop) {

                            } else if (data instanceof Field) {

                            }

                            insertTreeItemFromAction(currentTree, itemHolder);
                        } catch (Exception e) {
                        }

                    }
                } else {

                    TreeItem parentNode = target[0];
                    if (SOURCE_TO_PASTE_FROM.equals("COPY")) {
                        try {
                            TreeItemHolder itemHolder = Session.createTreeItemHolder(clipboardItem, true,
                                    outboundSash.templatePropertiesScreen.cmbDataType.getText().equals("XML"),
                                    Session.OUTBOUND_SOURCE_LAYOUT);
                            Object data = itemHolder.getData();

                            if (data instanceof Loop) {

                            } else if (data instanceof Field) {

                            }

                            insertTreeItemFromAction(currentTree, itemHolder, parentNode);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }

                    }
                }
            }
        }
    }

    /**
     * Deletes the selected target items after showing a confirmation that lists each one. An empty
     * selection shows an error and returns.
     */
    public static void deleteItem() {
        Tree selectedTree = getCurrentTargetTree();
        TreeItem[] items = selectedTree.getSelection();
        TreeItem pItem = null;
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        OutboundSash outboundSash = (OutboundSash) currentSash;

        if (items.length == 0) {
            MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
            box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_ITEM_TO_DEL"));
            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();
            return;
        }
        TreeItem testForRoot = items[0];
        // In JSON, a body item with no parent item is the root and cannot be deleted. Only the
        // first selected item is checked.
        if (isJSON() && testForRoot.getParentItem() == null && !isHeader() && !isTrailer()) {
            MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
            box.setMessage(LocalizedText.getLocalizedString("BOX_CANNOT_DEL_TOP_LEVEL_ITEM"));
            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            box.open();
            return;
        }

        String message = "";
        for (int i = 0; i < items.length; i++) {
            TreeItem item = items[i];
            message += ("[" + item.getData() + "]\n");
        }

        CustomMessageBox3 box = new CustomMessageBox3(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO, ImageManager.imgMessageBoxInfoIcon32);
        box.setMessageCaption(LocalizedText.getLocalizedString("BOX_SURE_YOU_WANT_TO_DEL"));
        box.setMessage(message);
        box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
        int result = box.open();
        if (result == SWT.YES) {
            for (int i = 0; i < items.length; i++) {
                TreeItem item = items[i];
                // pItem is threaded through each call, so the last deletion decides which item
                // gets selected afterwards.
                pItem = deleteSelectedItem(selectedTree, outboundSash, pItem, item);
            }

            if (selectedTree.getItemCount() > 0) {
                selectedTree.setSelection(new TreeItem[] { selectedTree.getParentItem() });
                // When no parent item came back, selection falls to the first remaining top-level
                // item.
                if (pItem == null) {
                    selectedTree.setSelection(new TreeItem[] { selectedTree.getItems()[0] });
                } else {
                    selectedTree.setSelection(pItem);
                }
                setTargetTreeItemSelection();
            } else {
                setTargetTreeItemSelection();
            }
            calcPercentMapped();

        }
    }

    /**
     * Rebuilds the tree from the record set for one section: 1 is header, 2 is body, 3 is trailer.
     * For body, a synthetic root item with empty data is added when the template header names an
     * associated inbound template; it is skipped when that name is blank or only ".xml".
     */
    public static void buildSourceLayoutTree(Tree tree, com.norsalor.bridgegate.Record records, InboundTemplateMaintenance itMaint, IDataType dataType,
            int whatToProcess) {
        tree.removeAll();
        TreeItem parentBranch = null;
        if (whatToProcess == 2 /* body */) {
            String associatedInboundName = (String) itMaint.getTemplateHeader().get("TEMPLATE");
            if (associatedInboundName != null && !associatedInboundName.trim().equals("") && !associatedInboundName.trim().equals(".xml")) {
                TreeItem thisBranch = new TreeItem(tree, SWT.NONE);
                thisBranch.setText(LocalizedText.getLocalizedString("BOX_BODY"));
                thisBranch.setImage(ImageManager.imgRoot16);
                thisBranch.setData("");
                parentBranch = thisBranch;
            }
        }
        // XML and JSON go through the element walker, where fields and records are shown
        // interleaved. All other types go through the record walker.
        if (dataType.isXML() || dataType.isJSON()) {
            processSourceLayoutElementsNested(records, itMaint, tree, parentBranch, whatToProcess, true, dataType);

        } else {

            processSourceLayoutRecordsNested(records, itMaint, tree, parentBranch, whatToProcess, true, dataType);
        }

        Utils.expandTreeOneLevel(tree);
    }

    /**
     * Adds one branch for each record that has a parent record. The record at the root adds
     * nothing itself, and its children attach to parentBranch. Fields and child records are merged
     * and sorted together, so they appear in one mixed order.
     */
    private static void processSourceLayoutElementsNested(com.norsalor.bridgegate.Record records, InboundTemplateMaintenance itMaint, Tree tree,
            TreeItem parentBranch, int whatToProcess, boolean initialEntry, IDataType dataType) {
        TreeItem thisBranch = parentBranch;
        if (records.getParentRecord() != null) {
            if (parentBranch != null) {
                thisBranch = new TreeItem(parentBranch, SWT.NONE);
            } else {
                thisBranch = new TreeItem(tree, SWT.NONE);
            }
            thisBranch.setText(records.toString());
            if (dataType.isXML()) {
                if (!records.isRepeatingField()) {
                    thisBranch.setImage(ImageManager.imgElement16);
                } else {
                    thisBranch.setImage(ImageManager.imgElementLoop16);
                }
            } else if (dataType.isJSON() && thisBranch.getParentItem().getText().equalsIgnoreCase("body")) {
                thisBranch.setImage(ImageManager.imgJsonRootRecord);// root children should be marked with the root image

            } else if (isInboundDependencyDB()) {
                thisBranch.setImage(ImageManager.imgCustomDBField16);
            } else {
                thisBranch.setImage(ImageManager.imgRecord16);
            }

            thisBranch.setData(records);
        }
        Map th = itMaint.getTemplateHeader();
        String header = (String) th.get("HEADER_RECORD_TYPE");
        String trailer = (String) th.get("TRAILER_RECORD_TYPE");
        ArrayList unifiedList = new ArrayList();
        unifiedList.addAll(records.getFieldList());
        unifiedList.addAll(records.getRecordList());
        // Sorting here fixes the display order. Records are not kept grouped after fields.
        Collections.sort(unifiedList, new XMLElementTreeItemComparator());
        for (int i = 0; i < unifiedList.size(); i++) {
            Object obj = unifiedList.get(i);
            if (obj instanceof Field) {
                Field field = (Field) obj;
                // Each field is re-pointed at the record being walked, so its parent links match
                // this tree even if it was loaded elsewhere.
                field.setParent(records.getParent());
                field.setParentRecord(records);
                processSourceLayoutField(field, itMaint, thisBranch, dataType, whatToProcess);
            } else if (obj instanceof com.norsalor.bridgegate.Record) {
                com.norsalor.bridgegate.Record record = (com.norsalor.bridgegate.Record) obj;
                String recordType = record.getName();
                record.isXML = dataType.isXML();
                record.setName(recordType);
                // Section filtering applies only to the top level, using the header and trailer
                // record types from the template header. Nested records are always shown.
                if (initialEntry) {
                    if (whatToProcess == 1 /* header */) {
                        if (header == null) {
                            // Without a configured header record type there is nothing to show for
                            // the header. The walk stops, including any fields still left in the
                            // list.
                            return;
                        }
                        if (!header.equals(recordType)) {
                            continue;
                        }
                    }
                    // The body shows every top-level record except the ones configured as header
                    // or trailer.
                    if (whatToProcess == 2 /* body */
                            && ((header != null && header.equals(recordType)) || ((trailer != null && trailer.equals(recordType))))) {
                        continue;
                    }
                    if (whatToProcess == 3 /* trailer */) {
                        if (trailer == null) {
                            return;
                        }
                        if (!trailer.equals(recordType)) {
                            continue;
                        }
                    }
                }
                // The recursive call passes the current branch when the child has a parent record,
                // and the incoming parentBranch otherwise.
                if (record.getParentRecord() != null) {
                    processSourceLayoutElementsNested(record, itMaint, tree, thisBranch, whatToProcess, false, dataType);
                } else {
                    processSourceLayoutElementsNested(record, itMaint, tree, parentBranch, whatToProcess, false, dataType);
                }
            }
        }
    }

    /*
     * Builds the source-layout trees for outbound mapping and picks the editor screen for the selected
     * target-tree item. The static fields hold the current target selection and its screen, shared
     * across calls.
     */

    /**
     * Adds one tree branch per child record of records, with its fields, field groups and nested
     * records beneath it. whatToProcess selects the section: 1 keeps only the header record type,
     * 2 skips header and trailer types, 3 keeps only the trailer type. The filter applies only
     * when initialEntry is true, so nested records are never filtered.
     */
    private static void processSourceLayoutRecordsNested(com.norsalor.bridgegate.Record records,
            InboundTemplateMaintenance itMaint, Tree tree, TreeItem parentBranch,
            int whatToProcess, boolean initialEntry, IDataType dataType) {
        // Header and trailer record types come from the template header map and may be null when
        // the template defines none.
        Map th = itMaint.getTemplateHeader();
        String header = (String) th.get("HEADER_RECORD_TYPE");
        String trailer = (String) th.get("TRAILER_RECORD_TYPE");
        for (int j = 0; j < records.getRecordList().size(); j++) {
            com.norsalor.bridgegate.Record record = records.getRecordList().get(j);
            String recordType = record.getName();
            if (initialEntry) {
                if (whatToProcess == 1) {
                    // With no header type defined there is nothing to show for the header section,
                    // so the whole loop ends rather than just this record.
                    if (header == null) {
                        return;
                    }
                    if (!header.equals(recordType)) {
                        continue;
                    }
                }
                if ((whatToProcess == 2)
                        && (((header != null) && (header.equals(recordType))) || ((trailer != null) && (trailer.equals(recordType))))) {
                    continue;
                }
                if (whatToProcess == 3) {
                    // With no trailer type defined the trailer section stays empty, so the whole
                    // loop ends.
                    if (trailer == null) {
                        return;
                    }
                    if (!trailer.equals(recordType)) {
                        continue;
                    }
                }
            }
            TreeItem thisBranch = null;
            // The XML flag is copied from the data type onto every record drawn, and later decides
            // whether the details label shows element or record text.
            record.isXML = dataType.isXML();
            record.setName(recordType);

            if (parentBranch != null) {
                thisBranch = new TreeItem(parentBranch, SWT.NONE);
            } else {
                thisBranch = new TreeItem(tree, SWT.NONE);
            }
            thisBranch.setText(record.toString());

            if (dataType.isXML()) {
                // The loop icon depends on whether the parent collection repeats, not this record.
                if (!records.isRepeatingField()) {
                    thisBranch.setImage(ImageManager.imgElement16);
                } else {
                    thisBranch.setImage(ImageManager.imgElementLoop16);
                }
            } else if (isInboundDependencyDB()) {
                thisBranch.setImage(ImageManager.imgCustomDBField16);
            } else {
                thisBranch.setImage(ImageManager.imgRecord16);
            }
            // The record object is kept as item data so selection handlers can find it again.
            thisBranch.setData(record);
            for (int i = 0; i < record.getFieldList().size(); i++) {
                Object obj = record.getFieldList().get(i);
                if (obj instanceof Field) {
                    Field field = (Field) obj;
                    // Fields get the record's parent as their parent and the record as their
                    // parent record.
                    field.setParent(record.getParent());
                    field.setParentRecord(record);
                    processSourceLayoutField(field, itMaint, thisBranch, dataType, whatToProcess);
                } else if (obj instanceof FieldGroup) {
                    FieldGroup fg = (FieldGroup) obj;

                    // Nested field groups are passed with initialEntry false, so the header and
                    // trailer filter is not applied again.
                    processSourceLayoutFieldGroupsNested(fg, itMaint, tree, thisBranch, whatToProcess, false, dataType);
                }
            }
            // The recursion goes to the record's own child records, one level deeper under this
            // branch.
            if (record.getRecordList().size() > 0) {
                processSourceLayoutRecordsNested(record, itMaint, tree, thisBranch, whatToProcess,
                        false, dataType);
            }
        }
    }

    /**
     * Adds one leaf for a source field and marks it as taken from the source layout and mapped. A
     * null field adds nothing.
     */
    private static void processSourceLayoutField(Field field, InboundTemplateMaintenance itMaint,
            TreeItem thisBranch, IDataType dataType, int whatToProcess) {
        if (field != null) {
            field.fromSourceLayout = true;
            field.hasMapping = true;
            field.isXML = dataType.isXML();

            // Attributes always get the attribute icon. Other fields get an icon chosen by file
            // type and section.
            if (field.isAttribute()) {
                TreeItem leaf = new TreeItem(thisBranch, SWT.NONE);
                leaf.setText(field.toString());
                leaf.setImage(ImageManager.imgAttribute16);
                leaf.setData(field);
            } else {
                // The description falls back from the field's description to its map name, then to
                // the localized "UNNAMED" text.
                String description = field.getDescr();
                if ((description == null) || (description.length() == 0)) {
                    description = field.getMapName();
                }
                if ((description == null) || (description.length() == 0)) {
                    description = LocalizedText.getLocalizedString("UNNAMED");
                }
                TreeItem leaf = new TreeItem(thisBranch, SWT.NONE);
                leaf.setText(field.toString());

                String fileType = "";
                // itMaint may be null here; the file type then stays an empty string.
                if (itMaint != null) {
                    fileType = itMaint.getFileType();
                }

                // The last argument is true only for the body section (whatToProcess 2).
                setIconInboundTree(field, leaf, fileType, isHeader(), isTrailer(),
                        whatToProcess == 2);
                leaf.setData(field);
            }
        }
    }

    /**
     * Adds a branch for a field group. When the file type supports field groups it appears as a
     * group; otherwise it is turned into a record with returnAsRecord and drawn as one. Unlike the
     * record version, the header and trailer checks only stop the method when the header or
     * trailer type is null; a mismatched type still gets drawn.
     */
    private static void processSourceLayoutFieldGroupsNested(FieldGroup fieldGroup,
            InboundTemplateMaintenance itMaint, Tree tree, TreeItem parentBranch,
            int whatToProcess, boolean initialEntry, IDataType dataType) {
        // itMaint is used here without a null check, so it must not be null even though a later
        // block checks it.
        Map th = itMaint.getTemplateHeader();
        String header = (String) th.get("HEADER_RECORD_TYPE");
        String trailer = (String) th.get("TRAILER_RECORD_TYPE");
        String recordType = fieldGroup.getName();

        if (initialEntry) {
            if (whatToProcess == 1) {
                if (header == null) {
                    return;
                }
                if (!header.equals(recordType)) {
                }
            }

            if ((whatToProcess == 2)
                    && (((header != null) && (header.equals(recordType))) || ((trailer != null) && (trailer.equals(recordType))))) {
            }

            if (whatToProcess == 3) {
                if (trailer == null) {
                    return;
                }
                if (!trailer.equals(recordType)) {
                }
            }
        }

        String fileType = "";
        if (itMaint != null) {
            fileType = itMaint.getFileType();
        }

        // Whether the file type supports field groups decides if the group keeps its own node or
        // is drawn as a plain record.
        boolean isSupportFieldGroup = isSupportFieldGroup(fileType);

        if (isSupportFieldGroup) {
            fieldGroup.isXML = dataType.isXML();
            fieldGroup.setName(recordType);

            TreeItem thisBranch = null;
            if (parentBranch != null) {
                thisBranch = new TreeItem(parentBranch, SWT.NONE);
            } else {
                thisBranch = new TreeItem(tree, SWT.NONE);
            }
            thisBranch.setText(fieldGroup.toString());


            // The icon follows the group's own XML flag, set just above from the data type.
            // Repeating non-XML groups get the loop icon.
            if (fieldGroup.isXML) {
                thisBranch.setImage(ImageManager.imgElement16);
            } else {
                if (fieldGroup.isRepeatingField()) {
                    thisBranch.setImage(ImageManager.imgFieldGroupLoop16);
                } else {
                    thisBranch.setImage(ImageManager.imgFieldGroup16);
                }
            }

            thisBranch.setData(fieldGroup);
            for (int i = 0; i < fieldGroup.getFieldList().size(); i++) {
                Object obj = fieldGroup.getFieldList().get(i);
                if (obj instanceof Field) {
                    Field field = (Field) obj;
                    field.fromSourceLayout = true;
                    field.hasMapping = true;
                    field.isXML = dataType.isXML();

                    if (field.isAttribute()) {
                        TreeItem leaf = new TreeItem(thisBranch, SWT.NONE);
                        leaf.setText(field.toString());
                        leaf.setImage(ImageManager.imgAttribute16);
                        leaf.setData(field);
                    } else {
                        // Same description fallback as for record fields: description, then map
                        // name, then "UNNAMED".
                        String description = field.getDescr();
                        if ((description == null) || (description.length() == 0)) {
                            description = field.getMapName();
                        }
                        if ((description == null) || (description.length() == 0)) {
                            description = LocalizedText.getLocalizedString("UNNAMED");
                        }
                        TreeItem leaf = new TreeItem(thisBranch, SWT.NONE);
                        leaf.setText(field.toString());
                        setIconInboundTree(field, leaf, fileType, isHeader(), isTrailer(),
                                whatToProcess == 2);
                        leaf.setData(field);
                    }
                } else if (obj instanceof FieldGroup) {
                    FieldGroup fg = (FieldGroup) obj;
                    processSourceLayoutFieldGroupsNested(fg, itMaint, tree, thisBranch, whatToProcess,
                            false, dataType);
                }
            }
        } else {
            // The group is drawn as the record built from it, and that record becomes the item
            // data, so the details label shows record details.
            com.norsalor.bridgegate.Record newRecord = fieldGroup.returnAsRecord();
            TreeItem thisBranch = null;
            if (parentBranch != null) {
                thisBranch = new TreeItem(parentBranch, SWT.NONE);
            } else {
                thisBranch = new TreeItem(tree, SWT.NONE);
            }
            thisBranch.setText(newRecord.toString());


            if (dataType.isXML()) {
                if (!newRecord.isRepeatingField()) {
                    thisBranch.setImage(ImageManager.imgElement16);
                } else {
                    thisBranch.setImage(ImageManager.imgElementLoop16);
                }
            } else {
                thisBranch.setImage(ImageManager.imgRecord16);
            }

            thisBranch.setData(newRecord);
            for (int i = 0; i < newRecord.getFieldList().size(); i++) {
                Object obj = newRecord.getFieldList().get(i);
                if (obj instanceof Field) {
                    Field field = (Field) obj;
                    field.fromSourceLayout = true;
                    field.hasMapping = true;
                    field.isXML = dataType.isXML();

                    if (field.isAttribute()) {
                        TreeItem leaf = new TreeItem(thisBranch, SWT.NONE);
                        leaf.setText(field.toString());
                        leaf.setImage(ImageManager.imgAttribute16);
                        leaf.setData(field);
                    } else {
                        String description = field.getDescr();
                        if ((description == null) || (description.length() == 0)) {
                            description = field.getMapName();
                        }
                        if ((description == null) || (description.length() == 0)) {
                            description = LocalizedText.getLocalizedString("UNNAMED");
                        }
                        TreeItem leaf = new TreeItem(thisBranch, SWT.NONE);
                        leaf.setText(field.toString());

                        setIconInboundTree(field, leaf, fileType, isHeader(), isTrailer(),
                                whatToProcess == 2);

                        leaf.setData(field);
                    }
                } else {
                    if (obj instanceof FieldGroup) {
                        FieldGroup fg = (FieldGroup) obj;
                        processSourceLayoutFieldGroupsNested(fg, itMaint, tree, thisBranch, whatToProcess,
                                false, dataType);
                    }
                }
            }
        }
    }

    /**
     * Fills the message label with a summary of the first selected source-tree item: name,
     * description, type and pattern for fields, and child counts for groups and records. An empty
     * selection leaves the label unchanged, and unknown item data clears it.
     */
    private static void showSourceTreeItem(Tree sourceTree, Label lblMessage) {
        TreeItem[] items = sourceTree.getSelection();
        if ((items == null) || (items.length == 0)) {
            return;
        }
        TreeItem item = items[0];
        if ((item.getData() instanceof Field)) {
            Field field = (Field) item.getData();
            String status = "";
            if (!field.isXML) {
                status = LocalizedText.getLocalizedString("LBL_FLD_NAME_")
                        + (field.getMapName() != null ? field.getMapName() : "") + "\n";
                status = status + LocalizedText.getLocalizedString("LBL_FLD_DESC_")
                        + (field.getDescr() != null ? field.getDescr() : "") + "\n";
                status = status + LocalizedText.getLocalizedString("LBL_FLD_TYPE_")
                        + LocalizedText.getLocalizedString(field.getFieldType()) + "\n";
                status = status + LocalizedText.getLocalizedString("LBL_PATTERN_")
                        + (field.getPattern() != null ? field.getPattern() : "") + "\n";
                // 1-based position of the field among its siblings
                int count = 1;
                // Assumes a field always has a parent tree item; a field at the top level would
                // have none here.
                TreeItem parentItem = item.getParentItem();
                items = parentItem.getItems();
                // Counts the siblings before the selected item. For example, the third child gives
                // 3.
                for (int i = 0; i < items.length; i++) {
                    TreeItem thisItem = items[i];
                    if (item == thisItem) {
                        break;
                    }
                    count++;
                }
                status = status + LocalizedText.getLocalizedString("LBL_FLD_NUM_") + count;
            } else {
                status = LocalizedText.getLocalizedString("LBL_ELEM_NAME_")
                        + (field.getElementName() != null ? field.getElementName() : "") + "\n";
                status = status + LocalizedText.getLocalizedString("LBL_ELEM_DESC_")
                        + (field.getDescr() != null ? field.getDescr() : "") + "\n";
                status = status + LocalizedText.getLocalizedString("LBL_FLD_TYPE_")
                        + LocalizedText.getLocalizedString(field.getFieldType()) + "\n";
                status = status + LocalizedText.getLocalizedString("LBL_PATTERN_")
                        + (field.getPattern() != null ? field.getPattern() : "") + "\n";
            }

            lblMessage.setText(status);
        } else if ((item.getData() instanceof FieldGroup)) {
            FieldGroup fieldGroup = (FieldGroup) item.getData();
            String status = "";
            status = LocalizedText.getLocalizedString("LBL_FLDGRP_NAME_")
                    + (fieldGroup.getName() != null ? fieldGroup.getName() : "") + "\n";
            // Only direct Field children are counted; nested groups are not counted and not
            // descended into.
            int count = 0;
            items = item.getItems();
            for (int i = 0; i < items.length; i++) {
                TreeItem thisItem = items[i];
                if ((thisItem.getData() instanceof Field)) {
                    count++;
                }
            }
            status = status + LocalizedText.getLocalizedString("LBL_NUM_OF_FLDS_") + count;

            lblMessage.setText(status);
        } else if ((item.getData() instanceof com.norsalor.bridgegate.Record)) {
            com.norsalor.bridgegate.Record record = (com.norsalor.bridgegate.Record) item.getData();
            String status = "";
            // For XML records the record name is shown as both element name and description.
            if (record.isXML) {
                status = LocalizedText.getLocalizedString("LBL_ELEM_NAME_")
                        + (record.getName() != null ? record.getName() : "") + "\n";
                status = status + LocalizedText.getLocalizedString("LBL_ELEM_DESC_")
                        + (record.getName() != null ? record.getName() : "") + "\n";
                status = status + LocalizedText.getLocalizedString("LBL_FLD_TYPE_ALPHA");
                status = status + LocalizedText.getLocalizedString("LBL_PATTERN_");
            } else {
                status = LocalizedText.getLocalizedString("LBL_REC_NAME_")
                        + (record.getName() != null ? record.getName() : "") + "\n";
                int count = 0;
                int fgCount = 0;
                items = item.getItems();
                for (int i = 0; i < items.length; i++) {
                    TreeItem thisItem = items[i];
                    if ((thisItem.getData() instanceof Field)) {
                        count++;
                    }
                    if ((thisItem.getData() instanceof FieldGroup)) {
                        fgCount++;
                    }
                }
                // The field-group count line appears only when the record has at least one group.
                if (fgCount > 0) {
                    status = status + LocalizedText.getLocalizedString("LBL_NUM_OF_FLDGRPS_")
                            + fgCount + "\n";
                }
                status = status + LocalizedText.getLocalizedString("LBL_NUM_OF_FLDS_") + count;
            }

            lblMessage.setText(status);
        } else {
            lblMessage.setText("");
        }
    }


    /**
     * Refreshes the target editor only when the selection has changed.
     */
    public static void setTargetTreeItemSelection() {
        setTargetTreeItemSelection(false);
    }


    /**
     * Replaces the centre pane with the editor screen for the selected target-tree item.
     * forceRefresh rebuilds it even when the same item is still selected.
     */
    public static void setTargetTreeItemSelection(boolean forceRefresh) {
        ClientSashForm currentSash =  (ClientSashForm) Session
                .getAttribute("CURRENT_SASH");
        // The current sash is assumed to be the outbound sash; any other sash fails this cast.
        OutboundSash outboundSash = (OutboundSash) currentSash;

        String mode = (String) Session.getAttribute("CURRENT_OUTBOUND_DISPLAY");
        // In drag-and-drop mode only the field properties are shown and the centre pane is left as
        // it is.
        if ("DRAG_DROP".equals(mode)) {
            showFieldProperties();
            return;
        }
        OutboundController.hideFieldProperties();
        Tree tree = getCurrentTargetTree();
        if (tree == null) {
            return;
        }
        TreeItem[] items = tree.getSelection();
        if ((items == null) || (items.length <= 0)) {
            // Clearing the stored selection makes the next pick of any item, even the previous
            // one, rebuild the screen.
            selectedRecordTreeItem = null;
            showHelpScreen();
        } else {
            TreeItem item = items[0];

            // The selection is compared by identity, so reselecting the same item skips the
            // rebuild unless forceRefresh is set.
            if (item == selectedRecordTreeItem) {
                if (!forceRefresh)
                    return;
            } else {
                selectedRecordTreeItem = item;
            }

            // Old controls are removed before the new screen builds into the same centre sash.
            removeAllControls(outboundSash.centerSash);
            Object itemData = selectedRecordTreeItem.getData();
            // FieldGroupLoop is a Loop too, so it is excluded here to reach its own branch below.
            // The order of the instanceof tests matters.
            if ((itemData instanceof Loop)
                    && (!(itemData instanceof com.norsalor.bridgegate.FieldGroupLoop))) {
                Loop loop = (Loop) itemData;

                // An XML-record loop takes the generic loop screen before any output type is
                // checked.
                if (loop.isXMLRecord()) {
                    selectedItemScreen = new LoopScreen(outboundSash.centerSash);
                } else if (isXML() && !isHeader() && !isTrailer()) {
                    selectedItemScreen = new ElementScreen(tree, selectedRecordTreeItem,
                            outboundSash.centerSash);
                } else if (isDatabase()) {
                    selectedItemScreen = new LoopDatabaseScreen(tree, selectedRecordTreeItem,
                            outboundSash.centerSash);
                } else if (isSalesForce()) {
                    selectedItemScreen = new LoopSalesForceScreen(tree, selectedRecordTreeItem,
                            outboundSash.centerSash);
                } else if (isJSON()) {
                    selectedItemScreen = new JSONLoopScreen(outboundSash.centerSash);
                } else {
                    selectedItemScreen = new LoopScreen(outboundSash.centerSash);
                }
            } else if ((itemData instanceof Field)) {
                if (isXML() && !isHeader() && !isTrailer()) {
                    Field f = (Field) itemData;
                    if (f.isAttribute()) {
                        selectedItemScreen = new AttributeScreen(tree, selectedRecordTreeItem,
                                outboundSash.centerSash);
                    } else {
                        selectedItemScreen = new ElementScreen(tree, selectedRecordTreeItem,
                                outboundSash.centerSash);
                    }
                } else if (isDatabase()) {
                    selectedItemScreen = new FieldDatabaseScreen(outboundSash.centerSash);
                } else if (isSalesForce()) {
                    selectedItemScreen = new FieldSalesForceScreen(tree, selectedRecordTreeItem,
                            outboundSash.centerSash);
                } else {
                    selectedItemScreen = new FieldScreen(outboundSash.centerSash);
                }
            } else if ((itemData instanceof FieldGroupLoop)) {
                // Repeating-field group loops and plain group loops use different screens.
                if (((FieldGroupLoop) itemData).isRepresentingRepeatingField()) {
                    selectedItemScreen = new LoopFieldGroupRFScreen(
                            (Loop) selectedRecordTreeItem.getData(), outboundSash.centerSash);
                } else {
                    selectedItemScreen = new LoopFieldGroupScreen(
                            (Loop) selectedRecordTreeItem.getData(), outboundSash.centerSash);
                }
            } else if ((itemData instanceof ConditionalFields)) {
                selectedItemScreen = new ConditionalFieldsScreen(tree, selectedRecordTreeItem,
                        outboundSash.centerSash);
            } else if ((itemData instanceof ElseConditionWrapper)) {
                selectedItemScreen = new ConditionalFieldsElseScreen(tree, selectedRecordTreeItem,
                        outboundSash.centerSash);
            } else if ((itemData instanceof CustomDBField)) {
                CustomDBField f = (CustomDBField) itemData;
                // Only custom DB fields of type "QUERY" get the query screen; any other type gets
                // the sequence screen.
                if ("QUERY".equals(f.getType())) {
                    selectedItemScreen = new CustomDBFieldScreen(tree, selectedRecordTreeItem,
                            outboundSash.centerSash);
                } else {
                    selectedItemScreen = new SequenceScreen(tree, selectedRecordTreeItem,
                            outboundSash.centerSash);
                }
            } else if ((itemData instanceof Plugin)) {
                selectedItemScreen = new PluginScreen(tree, selectedRecordTreeItem,
                        outboundSash.centerSash);
            } else if ((itemData instanceof OutboundActionItem)) {
                selectedItemScreen = new OutboundActionScreen(tree, selectedRecordTreeItem,
                        outboundSash.centerSash);
            } else if ((itemData instanceof VariableList)) {
                VariableList v = (VariableList) itemData;
                if (v.isVariableCollection()) {
                    selectedItemScreen = new VariableCollectionScreen(tree, selectedRecordTreeItem,
                            outboundSash.centerSash);

                } else {
                    selectedItemScreen = new VariableScreen(tree, selectedRecordTreeItem,
                            outboundSash.centerSash);
                }
            } else if ((itemData instanceof CommentItem)) {
                selectedItemScreen = new CommentScreen(tree, selectedRecordTreeItem,
                        outboundSash.centerSash);
            } else if ((itemData instanceof TrackingReportItem)) {
                selectedItemScreen = new TrackingReportScreen(tree, selectedRecordTreeItem,
                        outboundSash.centerSash);
            }


            // If no branch matched, the centre pane stays empty and selectedItemScreen keeps the
            // previous screen.
            outboundSash.centerSash.layout(true);
            // The selected item is expanded recursively after the new layout is applied.
            Utils.expandTreeItemRecurse(selectedRecordTreeItem);
        }
    }

    /**
     * Fills the properties label for the first selected item of the current target tree. XML loops
     * get a Field created on demand and named after the element, so they show element properties.
     * Non-XML loops show record name, source record and child count instead.
     */
    public static void showFieldProperties() {
        ClientSashForm currentSash = (ClientSashForm) Session
            .getAttribute("CURRENT_SASH");
        OutboundSash outboundSash = (OutboundSash) currentSash;
        Tree curTree = getCurrentTargetTree();
        TreeItem[] items = curTree.getSelection();
        if (items.length == 0) {
            setLblFieldPropsLayout(outboundSash, "");
            return;
        }
        TreeItem item = items[0];
        Object itemData = item.getData();

        StringBuffer props = new StringBuffer();
        Field field = null;
        if (isXML()) {
            if (itemData instanceof Field) {
                field = (Field) itemData;
                // The isXML flag is set on the model object itself, and the later branches read it
                // back.
                field.isXML = true;
            } else if (itemData instanceof Loop) {
                Loop loop = (Loop) itemData;
                // Creates and stores a Field on the loop if it has none, so the selection view
                // changes the loop's model.
                if (loop.getField() == null)
                    loop.setField(new Field());
                field = loop.getField();
                field.setElementName(loop.getElementName());
                field.isXML = true;
            } else {
                // display nothing
                outboundSash.lblFieldProps.setVisible(false);
                return;
            }
        } else {
            if (itemData instanceof Field) {
                field = (Field) itemData;
            } else if (itemData instanceof Loop) {
                Loop record = (Loop) itemData;
                props
                    .append(LocalizedText.getLocalizedString("LBL_REC_NAME_")
                        + ((record.getDescription() != null) ? record
                            .getDescription() : "")
                        + "\n");
                String inRecordName = null;
                String recType = record.getType();
                String loopTypeName = record.getLoopSourceName();
                if (recType != null) {
                    // For collection-type records the source name is shown only when it names a
                    // real record rather than repeating the collection type. Otherwise the N/A
                    // text is shown.
                    if (recType.equals("VARIABLE_COLLECTION")
                        || recType.equals("CUSTOM_DB_FIELD")) {
                        if (loopTypeName != null
                            && !loopTypeName.equals("VARIABLE_COLLECTION")
                            && !loopTypeName.equals("CUSTOM_DB_FIELD")) {
                            inRecordName = loopTypeName;
                        } else {
                            inRecordName = LocalizedText
                                .getLocalizedString("LBL_NA");
                        }
                    } else {
                        inRecordName = recType;
                    }
                } else {
                    inRecordName = LocalizedText
                        .getLocalizedString("LBL_NA");
                }
                props.append(LocalizedText.getLocalizedString(
                    "_INBOUND_REC_").trim()
                    + inRecordName + "\n");
                // count ends up equal to the number of direct child items. Grandchildren are not
                // counted.
                int count = 0;
                items = item.getItems();
                for (int i = 0; i < items.length; i++) {
                    count++;
                }
                props
                    .append(LocalizedText.getLocalizedString("LBL_NUM_OF_FLDS_ITEMS_")
                        + count);
                setLblFieldPropsLayout(outboundSash, props.toString());
                return;
            } else {
                setLblFieldPropsLayout(outboundSash, "");
                return;
            }
        }

        if (field.isXML) {
            props.append(LocalizedText.getLocalizedString("LBL_ELEM_NAME_")
                + ((field.getElementName() != null) ? field.getElementName()
                    : "") + "\n");
            props.append(LocalizedText.getLocalizedString("LBL_ELEM_DESC_")
                + ((field.getDescr() != null) ? field.getDescr() : "") + "\n");
        } else {
            // Constants have no map name, so the field-name line is left out for them.
            if(!"CONSTANT".equals(field.getFieldType())) {
            props.append(LocalizedText.getLocalizedString("LBL_FLD_NAME_")
                + ((field.getMapName() != null) ? field.getMapName() : "")
                + "\n");
            }
            props.append(LocalizedText.getLocalizedString("LBL_FLD_DESC_")
                + ((field.getDescr() != null) ? field.getDescr() : "") + "\n");
        }
        props.append(LocalizedText.getLocalizedString("LBL_FLD_TYPE_")
            + LocalizedText.getLocalizedString(field.getFieldType()) + "\n");
        // Constants show their value. Every other type, including a null type, shows the source
        // record name.
        if (field.getFieldType() != null && "CONSTANT".equals(field.getFieldType())) {
            props
                .append(LocalizedText.getLocalizedString("LBL_CONST_VAL")
                    + ((field.getValue() != null) ? field.getValue() : "") + "\n");
        } else {
            props.append(LocalizedText
                .getLocalizedString("LBL_SOURCE_RECORD_NAME")
                + ((field.getRecordType() != null) ? field.getRecordType() : "") + "\n");
        }
        // The source field line is shown only for non-null, non-constant types. Without a mapping
        // it is printed with an empty value.
        if (field.getFieldType() != null && !"CONSTANT".equals(field.getFieldType())) {
            if (field.hasMapping) {
                props.append(LocalizedText
                    .getLocalizedString("LBL_SOURCE_FIELD_NAME")
                    + ((field.getMapName() != null) ? field.getMapName() : "")
                    + "\n");
            } else {
                props.append(LocalizedText
                    .getLocalizedString("LBL_SOURCE_FIELD_NAME") + "\n");
            }
        }
        setLblFieldPropsLayout(outboundSash, props.toString());
    }

    /**
     * When in/out mapping is active the label stays visible but blank and the tab folder keeps 85
     * pixels free at the bottom. Otherwise the label is hidden and the tab folder is stretched to
     * the bottom edge.
     */
    public static void hideFieldProperties() {
        ClientSashForm currentSash = (ClientSashForm) Session
            .getAttribute("CURRENT_SASH");
        OutboundSash outboundSash = (OutboundSash) currentSash;
        if (outboundSash.lblFieldProps != null && !outboundSash.isInoutMap()) {
            outboundSash.lblFieldProps.setVisible(false);
            FormData data = (FormData) outboundSash.tabFolder
                .getLayoutData();
            data.bottom = new FormAttachment(100, 0);
            outboundSash.recordTreeComposite.layout();
        } else if (outboundSash.lblFieldProps != null) {
            outboundSash.lblFieldProps.setText("");
            outboundSash.lblFieldProps.setVisible(true);
            FormData data = (FormData) outboundSash.tabFolder
                .getLayoutData();
            data.bottom = new FormAttachment(100, -85);
            outboundSash.recordTreeComposite.layout();
        }
    }

    public static void showHelpScreen() {
        try {
            ClientSashForm currentSash = (ClientSashForm) Session
                .getAttribute("CURRENT_SASH");
            OutboundSash outboundSash = (OutboundSash) currentSash;
            SashForm centerSash = outboundSash.centerSash;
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
            FormData data = new FormData();
            data.top = new FormAttachment(0, 0);
            data.left = new FormAttachment(0, 2);
            lblIcon.setLayoutData(data);
            data = new FormData();
            data.top = new FormAttachment(0, 2);
            data.left = new FormAttachment(lblIcon, 5);
            lblCaption.setLayoutData(data);
            // The help path is resolved against the working directory, with docs expected one
            // level above it and split by the session resource path.
            File file = new File(".");
            String url = file.getAbsolutePath() + "/../docs/"
                + Session.getAttribute("RESOURCE_PATH")
                + "/Workbench/screens/outbound/index.html";
            Browser browser = Session.createHelpScreen(viewForm, url);
            viewForm.setContent(browser);
            centerSash.layout(true);
            Utils.changeStyles(centerSash);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * The caption shows the text after the last dot of docName, so "a.b.pdf" shows "pdf". A name
     * without a dot is shown whole, since lastIndexOf returns -1.
     */
    public static void showDocumentScreen(String docName) {
        try {
            ClientSashForm currentSash = (ClientSashForm) Session
                .getAttribute("CURRENT_SASH");
            OutboundSash outboundSash = (OutboundSash) currentSash;
            SashForm centerSash = outboundSash.centerSash;
            removeAllControls(centerSash);
            ViewForm viewForm = new ViewForm(centerSash, SWT.NONE);
            viewForm.marginHeight = 5;
            Composite leftComposite = new Composite(viewForm, SWT.NONE);
            leftComposite.setLayout(new FormLayout());
            Label lblIcon = new Label(leftComposite, SWT.LEFT);
            lblIcon.setImage(ImageManager.imgPage16);
            Label lblCaption = new Label(leftComposite, SWT.LEFT);
            lblCaption
                .setText(LocalizedText.getLocalizedString("LBL_DOCUMENT_TYPE")
                    + ": "
                    + docName.substring(docName.lastIndexOf(".") + 1));
            viewForm.setTopLeft(leftComposite);
            FormData data = new FormData();
            data.top = new FormAttachment(0, 0);
            data.left = new FormAttachment(0, 2);
            lblIcon.setLayoutData(data);
            data = new FormData();
            data.top = new FormAttachment(0, 2);
            data.left = new FormAttachment(lblIcon, 5);
            lblCaption.setLayoutData(data);
            String acctGroupFolder = (String) Session
                .getAttribute("ACCOUNT_NAME")
                + "/"
                + getSelectedWorkflowGroupName()
                + "/outbound_templates";
            // The path is built as account root / account / workflow group / outbound_templates /
            // docName, then normalised before it is loaded.
            String url = BridgeGateController.getInstance().getAccountRootDir()
                + "/" + acctGroupFolder + "/" + docName;
            url = FileUtil.makePathConsistant(url);
            Browser browser = Session.createHelpScreen(viewForm, url);
            viewForm.setContent(browser);
            StatusbarManager.setPanel2a("", display.getSystemColor(SWT.COLOR_DARK_GREEN));
            centerSash.layout(true);
            Utils.changeStyles(leftComposite);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Disposes every child so the center sash can be refilled with a new view, then relays it out.
     * Children that are already disposed are skipped.
     */
    public static void removeAllControls(SashForm outboundSash) {
        // remove all controls
        Control[] children = outboundSash.getChildren();
        for (int i = 0; i < children.length; i++) {
            Control c = children[i];
            if (c != null && !c.isDisposed())
                c.dispose();
        }
        outboundSash.layout(true);
    }

    /**
     * Writes the three outbound trees (header, body, trailer) back into the selected template
     * maintenance object in the session and returns it. Returns null when no template is selected
     * or when any tree shows the placeholder item. In structure view only validations are
     * propagated and the model is returned as is.
     */
    public static OutboundTemplateMaintenance reconstructOutboundTemplateMaintenance() {
        OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance) Session
            .getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
        if (otMaint == null)
            return null;

        if (DataProvider.getStructureView()) {
            applyStructureViewChanges();
            return otMaint;
        }
        ClientSashForm currentSash = (ClientSashForm) Session
            .getAttribute("CURRENT_SASH");
        OutboundSash outboundSash = (OutboundSash) currentSash;
        Tree headerTree = outboundSash.headerTree;
        Tree bodyTree = outboundSash.bodyTree;
        Tree trailerTree = outboundSash.trailerTree;
        TreeItem[] headerItems = headerTree.getItems();
        if (headerItems != null && headerItems.length > 0) {
            TreeItem headerItem = headerItems[0];
            // A placeholder first item means no template is loaded, so the whole rebuild is
            // abandoned. Sections already set before this point stay changed.
            if (headerItem.getText().equals(
                LocalizedText.getLocalizedString("LBL_NO_OUT_TEM_SEL")))
                return null;
            Loop loop = (Loop) headerItem.getData();
            // Clearing the lists first keeps children from being appended twice. The recursive
            // call installs its own new lists as well.
            loop.setFieldList(new ArrayList<>());
            loop.setXMLAttributeList(new ArrayList<>());
            otMaint.setHeaderLoop(loop);
            reconstructOutboundTemplateMaintenanceRecurse(loop, headerItem);
        } else {
            // An empty tree gets a fresh Loop for the template, so the section is always non-null
            // after the rebuild.
            otMaint.setHeaderLoop(new Loop(otMaint.getTemplate()));
        }
        TreeItem[] bodyItems = bodyTree.getItems();
        if (bodyItems != null && bodyItems.length > 0) {
            TreeItem bodyItem = bodyItems[0];
            if (bodyItem.getText().equals(
                LocalizedText.getLocalizedString("LBL_NO_OUT_TEM_SEL")))
                return null;
            // The body is rebuilt only when its root item holds a Loop. Otherwise the existing
            // body is left unchanged.
            if (bodyItem.getData() instanceof Loop) {
                Loop loop = (Loop) bodyItem.getData();
                loop.setFieldList(new ArrayList<>());
                otMaint.setBody(loop);
                // In XML mode the body loop's element name is recorded in the template header
                // under XML_BODY_NAME.
                if (isXML() && loop.getElementName() != null)
                    otMaint.getTemplateHeader().put("XML_BODY_NAME", loop.getElementName());
                reconstructOutboundTemplateMaintenanceRecurse(loop, bodyItem);
            }
        } else {
            otMaint.setBody(new Loop(otMaint.getTemplate()));
        }
        TreeItem[] trailerItems = trailerTree.getItems();
        if (trailerItems != null && trailerItems.length > 0) {
            TreeItem trailerItem = trailerItems[0];
            if (trailerItem.getText().equals(
                LocalizedText.getLocalizedString("LBL_NO_OUT_TEM_SEL")))
                return null;
            Loop loop = (Loop) trailerItem.getData();
            loop.setFieldList(new ArrayList<>());
            loop.setXMLAttributeList(new ArrayList<>());
            otMaint.setTrailerLoop(loop);
            reconstructOutboundTemplateMaintenanceRecurse(loop, trailerItem);
        } else {
            otMaint.setTrailerLoop(new Loop(otMaint.getTemplate()));
        }
        return otMaint;
    }

    /**
     * The model must be rebuilt from the trees in the current view before the flag flips.
     * Otherwise edits made in that view would be lost when the trees are repopulated for the other
     * view.
     */
    public static void toggleStructureView() {
        boolean gotoStructureView = !DataProvider.getStructureView();

        reconstructOutboundTemplateMaintenance();
        DataProvider.setStructureView(gotoStructureView);
        populateLoopTrees();
        setTargetTreeItemSelection();
    }

    /**
     * Rebuilds the model lists of a loop or conditional from the current tree children, in tree
     * order. Each call installs fresh empty lists on the collection before filling them, so
     * anything not present as a tree item is dropped from the model.
     */
    private static void reconstructOutboundTemplateMaintenanceRecurse(
        Object collection, TreeItem parentItem) {
        TreeItem[] children = parentItem.getItems();
        ArrayList outerFieldList = new ArrayList();
        ArrayList xmlAttributeList = new ArrayList();
        boolean thisIsAnXmlElementLoop = false;
        if (collection instanceof Loop) {
            Loop loop = (Loop) collection;
            loop.setFieldList(outerFieldList);
            loop.setXMLAttributeList(xmlAttributeList);
            if(isXML() && !loop.isXMLRecord())
                thisIsAnXmlElementLoop = true;
        } else if (collection instanceof ConditionalFields) {
            ConditionalFields conditionalFields = (ConditionalFields) collection;
            conditionalFields.setFieldList(outerFieldList);
        } else if (collection instanceof ElseConditionWrapper) {
            // nothing
        }

        // For an XML element loop (not an XML record), the leading children up to and including
        // the first non-attribute index go into the attribute list and the rest go into the field
        // list. The split depends on the tree keeping attributes ahead of child elements.
        if(thisIsAnXmlElementLoop) {
            // An element loop with no children keeps the two empty lists just installed.
            if(children.length == 0)
                // nothing
                return;
            int firstNonAttributeIndex = getFirstNonAttributeIndex(parentItem);
            // The bound is inclusive, so the child at firstNonAttributeIndex is stored as an
            // attribute, and the second loop starts one past it.
            for (int i=0; i<=firstNonAttributeIndex; i++) {
                TreeItem childItem = children[i];
                if (childItem.getData() instanceof Loop) {
                    Loop innerLoop = (Loop) (childItem.getData());
                    xmlAttributeList.add(innerLoop);
                    reconstructOutboundTemplateMaintenanceRecurse(
                        innerLoop, childItem);
                } else if (childItem.getData() instanceof ConditionalFields) {
                    ConditionalFields innerConditionalFields = (ConditionalFields) childItem
                        .getData();
                    xmlAttributeList.add(innerConditionalFields);
                    reconstructOutboundTemplateMaintenanceRecurse(
                        innerConditionalFields, childItem);
                    // The recursion only fills the conditional's main field list. The else list is
                    // reset here and refilled only when a following ElseConditionWrapper item is
                    // reached, so a conditional with no wrapper ends up with an empty else list
                    // and an empty name.
                    innerConditionalFields.getElseFieldList().clear();
                    innerConditionalFields.setElseFieldListName("");
                } else if (childItem.getData() instanceof ElseConditionWrapper) {
                    // Here an else wrapper must directly follow its ConditionalFields. If the
                    // wrapper is first (i == 0) the index is -1, and if the previous item holds
                    // other data the cast fails. The second and third branches search backwards
                    // instead.
                    TreeItem previousChildItem = children[i - 1];
                    ConditionalFields cf = (ConditionalFields) previousChildItem
                        .getData();
                    cf.setElseFieldListName(childItem.getText());
                    cf.getElseFieldList().clear();
                    if (childItem.getItemCount() > 0) {
                        TreeItem[] items = childItem.getItems();
                        for (int z = 0; z < items.length; z++) {
                            TreeItem innerItem = items[z];
                            // Else-branch items are added to the conditional's else list, not to
                            // the outer lists. Nested items recurse with the wrapper item as
                            // parent, so the recursion reads the wrapper's children rather than
                            // innerItem's own.
                            cf.getElseFieldList().add(innerItem.getData());
                            if (innerItem.getItemCount() > 0)
                                reconstructOutboundTemplateMaintenanceRecurse(
                                    innerItem.getData(), childItem);
                        }
                    }
                } else {
                    xmlAttributeList.add(childItem.getData());
                }
            }
            for (int i=firstNonAttributeIndex+1; i<children.length; i++) {
                TreeItem childItem = children[i];
                if (childItem.getData() instanceof Loop) {
                    Loop innerLoop = (Loop) (childItem.getData());
                    outerFieldList.add(innerLoop);
                    reconstructOutboundTemplateMaintenanceRecurse(
                        innerLoop, childItem);
                } else if (childItem.getData() instanceof ConditionalFields) {
                    ConditionalFields innerConditionalFields = (ConditionalFields) childItem
                        .getData();
                    outerFieldList.add(innerConditionalFields);
                    reconstructOutboundTemplateMaintenanceRecurse(
                        innerConditionalFields, childItem);
                    innerConditionalFields.getElseFieldList().clear();
                    innerConditionalFields.setElseFieldListName("");
                } else if (childItem.getData() instanceof ElseConditionWrapper) {
                    TreeItem previousChildItem = children[i - 1];
                    if (previousChildItem != null
                        && !(previousChildItem.getData() instanceof ConditionalFields)) {
                        // Walks back toward index 1 for the nearest ConditionalFields. Index 0 is
                        // never checked, so a wrapper whose conditional is the first child keeps
                        // an unmatched previous item and its else branch is skipped.
                        for (int j = 1; i - j > 0; j++) {
                            previousChildItem = children[i - j];
                            if (previousChildItem != null
                                && previousChildItem.getData() instanceof ConditionalFields) {
                                break;
                            }
                        }
                    }
                    // If no conditional is found, the wrapper and its children are dropped from
                    // the rebuilt model.
                    if (previousChildItem != null && previousChildItem.getData() instanceof ConditionalFields) {
                        ConditionalFields cf = (ConditionalFields) previousChildItem
                            .getData();
                        cf.setElseFieldListName(childItem.getText());
                        cf.getElseFieldList().clear();
                        if (childItem.getItemCount() > 0) {
                            TreeItem[] items = childItem.getItems();
                            for (int z = 0; z < items.length; z++) {
                                TreeItem innerItem = items[z];
                                cf.getElseFieldList().add(innerItem.getData());
                                if (innerItem.getItemCount() > 0)
                                    reconstructOutboundTemplateMaintenanceRecurse(
                                        innerItem.getData(), childItem);
                            }
                        }
                    }
                } else {
                    outerFieldList.add(childItem.getData());
                }

            }
        } else {
            for (int i=0; i<children.length; i++) {
                TreeItem childItem = children[i];
                if (childItem.getData() instanceof Loop) {
                    Loop innerLoop = (Loop) (childItem.getData());
                    outerFieldList.add(innerLoop);
                    reconstructOutboundTemplateMaintenanceRecurse(
                        innerLoop, childItem);
                } else if (childItem.getData() instanceof ConditionalFields) {
                    ConditionalFields innerConditionalFields = (ConditionalFields) childItem
                        .getData();
                    outerFieldList.add(innerConditionalFields);
                    reconstructOutboundTemplateMaintenanceRecurse(
                        innerConditionalFields, childItem);
                    innerConditionalFields.getElseFieldList().clear();
                    innerConditionalFields.setElseFieldListName("");
                } else if (childItem.getData() instanceof ElseConditionWrapper) {
                    TreeItem previousChildItem = children[i - 1];
                    if (previousChildItem != null
                        && !(previousChildItem.getData() instanceof ConditionalFields)) {
                        for (int j = 1; i - j > 0; j++) {
                            previousChildItem = children[i - j];
                            if (previousChildItem != null
                                && previousChildItem.getData() instanceof ConditionalFields) {
                                break;
                            }
                        }
                    }
                    if (previousChildItem != null && previousChildItem.getData() instanceof ConditionalFields) {
                        ConditionalFields cf = (ConditionalFields) previousChildItem
                            .getData();
                        cf.setElseFieldListName(childItem.getText());
                        cf.getElseFieldList().clear();
                        if (childItem.getItemCount() > 0) {
                            TreeItem[] items = childItem.getItems();
                            for (int z = 0; z < items.length; z++) {
                                TreeItem innerItem = items[z];
                                cf.getElseFieldList().add(innerItem.getData());
                                if (innerItem.getItemCount() > 0)
                                    reconstructOutboundTemplateMaintenanceRecurse(
                                        innerItem.getData(), childItem);
                            }
                        }
                    }
                } else {
                    outerFieldList.add(childItem.getData());
                }

            }

                }
    }

    /**
     * In structure view the trees are not rebuilt into the model. Only validation is copied to
     * sister items, and it stops at the first tree that shows the placeholder.
     */
    private static void applyStructureViewChanges() {
        ClientSashForm currentSash = (ClientSashForm) Session
            .getAttribute("CURRENT_SASH");
        OutboundSash outboundSash = (OutboundSash) currentSash;
        Tree headerTree = outboundSash.headerTree;
        Tree bodyTree = outboundSash.bodyTree;
        Tree trailerTree = outboundSash.trailerTree;
        TreeItem[] headerItems = headerTree.getItems();
        if (headerItems != null && headerItems.length > 0) {
            TreeItem headerItem = headerItems[0];
            if (headerItem.getText().equals(
                LocalizedText.getLocalizedString("LBL_NO_OUT_TEM_SEL")))
                return;
            applyStructureViewChanges(headerItem);
        }
        TreeItem[] bodyItems = bodyTree.getItems();
        if (bodyItems != null && bodyItems.length > 0) {
            TreeItem bodyItem = bodyItems[0];
            if (bodyItem.getText().equals(
                LocalizedText.getLocalizedString("LBL_NO_OUT_TEM_SEL")))
                return;
            applyStructureViewChanges(bodyItem);
        }
        TreeItem[] trailerItems = trailerTree.getItems();
        if (trailerItems != null && trailerItems.length > 0) {
            TreeItem trailerItem = trailerItems[0];
            if (trailerItem.getText().equals(
                LocalizedText.getLocalizedString("LBL_NO_OUT_TEM_SEL")))
                return;
            applyStructureViewChanges(trailerItem);
        }
    }

    /**
     * Depth-first: the item's validation is applied before its children's, so deeper copies run
     * after their parents' copies.
     */
    private static void applyStructureViewChanges(TreeItem treeItem) {
        // copy this item's validation to its sisters, then do the same for all children
        Object itemData = treeItem.getData();
        if (itemData instanceof Loop) {
            ((Loop) itemData).copyValidationToSisters();
        }
        else if(itemData instanceof Field) {
            ((Field) itemData).copyValidationToSisters();
        }
        TreeItem[] children = treeItem.getItems();
        if (children == null)
            return;
        for (TreeItem childItem : children) {
            applyStructureViewChanges(childItem);
        }
    }
  /**
   * Iterates through all the trees and sets all of the field level encodings
   * that are currently blank to the given String
   */
  public static void setAllFieldLevelEncodings(String enc)
  {
    // This cast assumes the current sash is an OutboundSash. Any other sash type throws
    // ClassCastException.
    ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
    OutboundSash outboundSash = (OutboundSash)currentSash;
    Tree headerTree = outboundSash.headerTree;
    Tree bodyTree = outboundSash.bodyTree;
    Tree trailerTree = outboundSash.trailerTree;
    setAllFieldLevelEncodingsRecurse(headerTree.getItems(), enc);
    setAllFieldLevelEncodingsRecurse(bodyTree.getItems(), enc);
    setAllFieldLevelEncodingsRecurse(trailerTree.getItems(), enc);
  }
  
  
  /**
   * Actually does the work of setting all free encodings.
   */
  private static void setAllFieldLevelEncodingsRecurse(TreeItem[] items, String enc)
  {
    // Only blank overrides are filled, meaning null or "". Existing overrides are never replaced.
    // Children are visited recursively, so nested fields at any depth are covered. Tree items
    // whose data is not a Field are skipped, but their children are still walked.
    if (items != null) {
      for (int i=0; i<items.length; i++) {
        TreeItem item = items[i];
        if (item.getData() instanceof Field) {
          Field field = (Field)item.getData();
          if (field.getEncodingOverride() == null ||
              field.getEncodingOverride().length() == 0) {
            field.setEncodingOverride(enc);
          }
        }
        if (item.getItemCount() > 0) {
          setAllFieldLevelEncodingsRecurse(item.getItems(), enc);
        }
      }
    }
  }
  
  
  /**
   * Rebuilds the combined records for the outbound template currently
   * selected in the session.
   */
  public static Record refreshCombinedMaps()
  {
    OutboundTemplateMaintenance otMaint = (OutboundTemplateMaintenance)Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
    return refreshCombinedMaps(otMaint);
  }
  
  
  /**
   * Rebuilds the header, body, trailer and system records, stores them in
   * the session and returns the combined record, which holds the system
   * records, the records of the inbound template the outbound template
   * depends on and the repeating fields.
   */
  public static Record refreshCombinedMaps(OutboundTemplateMaintenance otMaint)
  {
    Record bodyRecords = new Record();
    Record headersRecords = new Record();
    Record trailerRecords = new Record();
    
    
    Record systemRecords = new Record();
    Record combinedRecords = new Record();
    
    // initialize these values - we should never be pointing to NULLS
    Session.setAttribute("COMBINED_BODY_RECORDS", bodyRecords);
    Session.setAttribute("COMBINED_HEADER_RECORDS", headersRecords);
    Session.setAttribute("COMBINED_TRAILER_RECORDS", trailerRecords);
    Session.setAttribute("COMBINED_SYSTEM_RECORDS", systemRecords);
    Session.setAttribute("COMBINED_RECORDS", combinedRecords);
    // first build a record that includes all system data
    
    Record globalSegmentCountRecord = new Record();
    globalSegmentCountRecord.setName("GLOBAL_SEGMENT_COUNT");
    systemRecords.getRecordList().add(globalSegmentCountRecord);
    
    Record segmentCountRecord = new Record();
    segmentCountRecord.setName("SEGMENT_COUNT");
    systemRecords.getRecordList().add(segmentCountRecord);
    
    Record loopCountRecord = new Record();
    loopCountRecord.setName("LOOP_COUNT");
    systemRecords.getRecordList().add(loopCountRecord);
    
    
    Record systemRecord = new Record();
    systemRecord.setName("SYSTEM_DATA");
    systemRecords.getRecordList().add(systemRecord);
    
    
    Field todayField = new Field();
    todayField.setMapName("TODAY");
    systemRecord.getFieldList().add(todayField);
    
    Field tomorrowField = new Field();
    tomorrowField.setMapName("TOMORROW");
    systemRecord.getFieldList().add(tomorrowField);
    
    Field yesterdayField = new Field();
    yesterdayField.setMapName("YESTERDAY");
    systemRecord.getFieldList().add(yesterdayField);
    
    Field hostnameField = new Field();
    hostnameField.setMapName("HOSTNAME");
    systemRecord.getFieldList().add(hostnameField);
    
    
    Field ipAddressField = new Field();
    ipAddressField.setMapName("IP_ADDRESS");
    systemRecord.getFieldList().add(ipAddressField);
    
    
    Field bridgegateHomeField = new Field();
    bridgegateHomeField.setMapName("BRIDGEGATE_HOME");
    systemRecord.getFieldList().add(bridgegateHomeField);
    
    
    Field serverVersionBuildField = new Field();
    serverVersionBuildField.setMapName("SERVER_VERSION_BUILD");
    systemRecord.getFieldList().add(serverVersionBuildField);
    
    
    Field wfgHomeField = new Field();
    wfgHomeField.setMapName("WFG_HOME");
    systemRecord.getFieldList().add(wfgHomeField);
    
    Field transactionIdField = new Field();
    transactionIdField.setMapName("TRANSACTION_ID");
    systemRecord.getFieldList().add(transactionIdField);
    
    
    Field isReprocessField = new Field();
    isReprocessField.setMapName("IS_REPROCESS");
    systemRecord.getFieldList().add(isReprocessField);
    
    
    Field isProcessIncompleteField = new Field();
    isProcessIncompleteField.setMapName("IS_PROCESS_INCOMPLETE");
    systemRecord.getFieldList().add(isProcessIncompleteField);

    
    Field isRealtimeField = new Field();
    isRealtimeField.setMapName("IS_REALTIME");
    systemRecord.getFieldList().add(isRealtimeField);
    
    
    Field guidField = new Field();
    guidField.setMapName("GUID");
    systemRecord.getFieldList().add(guidField);
    
    
    Field isRunningInWorkbenchField = new Field();
    isRunningInWorkbenchField.setMapName("IS_RUNNING_IN_WORKBENCH");
    systemRecord.getFieldList().add(isRunningInWorkbenchField);
    
    
    Field serverConfigAliasField = new Field();
    serverConfigAliasField.setMapName("SERVER_CONFIG_ALIAS");
    systemRecord.getFieldList().add(serverConfigAliasField);
    
    
    Field serverConfigExternalUrlField = new Field();
    serverConfigExternalUrlField.setMapName("SERVER_CONFIG_EXTERNAL_URL");
    systemRecord.getFieldList().add(serverConfigExternalUrlField);
    
    
    Field serverConfigServerUrlsField = new Field();
    serverConfigServerUrlsField.setMapName("SERVER_CONFIG_SERVER_URLS");
    systemRecord.getFieldList().add(serverConfigServerUrlsField);
    
    
    Field serverConfigServerUrlField = new Field();
    serverConfigServerUrlField.setMapName("SERVER_CONFIG_SERVER_URL");
    systemRecord.getFieldList().add(serverConfigServerUrlField);
    
    
    Field workflowNameField = new Field();
    workflowNameField.setMapName("WORKFLOW_NAME");
    systemRecord.getFieldList().add(workflowNameField);
    
    
    Field workflowGroupNameField = new Field();
    workflowGroupNameField.setMapName("WORKFLOW_GROUP_NAME");
    systemRecord.getFieldList().add(workflowGroupNameField);
    
    
    Field accountNameField = new Field();
    accountNameField.setMapName("ACCOUNT_NAME");
    systemRecord.getFieldList().add(accountNameField);
    
    
    Field inTemplateNameField = new Field();
    inTemplateNameField.setMapName("IN_TEMPLATE_NAME");
    systemRecord.getFieldList().add(inTemplateNameField);
    
    
    Field outTemplateNameField = new Field();
    outTemplateNameField.setMapName("OUT_TEMPLATE_NAME");
    systemRecord.getFieldList().add(outTemplateNameField);
    
    
    Field outRecordCountField = new Field();
    outRecordCountField.setMapName("OUT_RECORD_COUNT");
    systemRecord.getFieldList().add(outRecordCountField);
    
    
    Field inRecordCountField = new Field();
    inRecordCountField.setMapName("IN_RECORD_COUNT");
    systemRecord.getFieldList().add(inRecordCountField);
    
    
    Field outCharCountField = new Field();
    outCharCountField.setMapName("OUT_CHAR_COUNT");
    systemRecord.getFieldList().add(outCharCountField);
    
    
    Field inCharCountField = new Field();
    inCharCountField.setMapName("IN_CHAR_COUNT");
    systemRecord.getFieldList().add(inCharCountField);
    
    
    Field field = new Field();
    field.setMapName("XML_VERSION_TAG");
    systemRecord.getFieldList().add(field);
    
    
    field = new Field();
    field.setMapName("IN_EDI_VERSION");
    systemRecord.getFieldList().add(field);
    
    
    field = new Field();
    field.setMapName("OUT_EDI_VERSION");
    systemRecord.getFieldList().add(field);
    
    
    field = new Field();
    field.setMapName("IN_TRANS_SET");
    systemRecord.getFieldList().add(field);
    
    
    field = new Field();
    field.setMapName("OUT_TRANS_SET");
    systemRecord.getFieldList().add(field);
    
    
    field = new Field();
    field.setMapName("IN_FIELD_DELIMITER");
    systemRecord.getFieldList().add(field);
    
    
    field = new Field();
    field.setMapName("IN_RECORD_DELIMITER");
    systemRecord.getFieldList().add(field);
    
    
    field = new Field();
    field.setMapName("IN_GROUP_COMP_DELIMITER");
    systemRecord.getFieldList().add(field);
    
    
    field = new Field();
    field.setMapName("IN_COMP_DELIMITER");
    systemRecord.getFieldList().add(field);
    
    
    field = new Field();
    field.setMapName("IN_REPETITION_DELIMITER");
    systemRecord.getFieldList().add(field);
    
    
    field = new Field();
    field.setMapName("IN_ESCAPE_DELIMITER");
    systemRecord.getFieldList().add(field);
    
    
    field = new Field();
    field.setMapName("OUT_FIELD_DELIMITER");
    systemRecord.getFieldList().add(field);
    
    
    field = new Field();
    field.setMapName("OUT_RECORD_DELIMITER");
    systemRecord.getFieldList().add(field);
    
    
    field = new Field();
    field.setMapName("OUT_GROUP_COMP_DELIMITER");
    systemRecord.getFieldList().add(field);
    
    
    field = new Field();
    field.setMapName("OUT_COMP_DELIMITER");
    systemRecord.getFieldList().add(field);
    
    
    field = new Field();
    field.setMapName("OUT_REPETITION_DELIMITER");
    systemRecord.getFieldList().add(field);
    
    
    field = new Field();
    field.setMapName("OUT_ESCAPE_DELIMITER");
    systemRecord.getFieldList().add(field);
    
    
    
    
    Record tradingPartnerRecord = new Record();
    tradingPartnerRecord.setName("TRADING_PARTNER_KEYS");
    systemRecords.getRecordList().add(tradingPartnerRecord);
    
    // The trading partner and account key lists are optional in the session. A null list is
    // treated as empty, which leaves the record without fields. Each element must be a String, or
    // the cast throws.
    ArrayList keys = (ArrayList)Session.getAttribute("DISTINCT_TRADING_PARTNER_KEYS");
    if (keys == null) {
      keys = new ArrayList();
    }
    for (int i=0; i<keys.size(); i++) {
      String key = (String)keys.get(i);
      Field tradField = new Field();
      
      tradField.setMapName(key);
      tradingPartnerRecord.getFieldList().add(tradField);
    }
    
    
    
    Record accountInfoRecord = new Record();
    accountInfoRecord.setName("ACCOUNT_KEYS");
    systemRecords.getRecordList().add(accountInfoRecord);
    
    ArrayList keyValueList = (ArrayList)Session.getAttribute("DISTINCT_ACCOUNT_KEYS");
    
    if (keyValueList == null) {
      keyValueList = new ArrayList();
    }
    for (int i=0; i<keyValueList.size(); i++) {
      String key = (String)keyValueList.get(i);
      Field tradField = new Field();
      
      tradField.setMapName(key);
      accountInfoRecord.getFieldList().add(tradField);
    }
    
    Record varRecord = new Record();
    varRecord.setName("VARIABLE");
    systemRecords.getRecordList().add(varRecord);
    
    Record varCollectionRecord = new Record();
    varCollectionRecord.setName("VARIABLE_COLLECTION");
    systemRecords.getRecordList().add(varCollectionRecord);
    
    Record dbRecord = new Record();
    dbRecord.setName("CUSTOM_DB_FIELD");
    systemRecords.getRecordList().add(dbRecord);
    
    Record seqRecord = new Record();
    seqRecord.setName("SEQUENCE");
    systemRecords.getRecordList().add(seqRecord);
    
    Record sesRecord = new Record();
    sesRecord.setName("SESSION_DATA");
    systemRecords.getRecordList().add(sesRecord);
    
    Record pluginRecord = new Record();
    pluginRecord.setName("PLUGIN");
    systemRecords.getRecordList().add(pluginRecord);
    
    Record procErrRecord = new Record();
    procErrRecord.setName("PROCESSING_ERRORS");
    systemRecords.getRecordList().add(procErrRecord);
    // The same field variable is reused for each error record, so the call after VALIDATION_ERRORS
    // receives that record's ERROR_STRING field.
    field = new Field();
    field.setMapName("ERROR_STRING");
    procErrRecord.getFieldList().add(field);
    
    Record transErrRecord = new Record();
    transErrRecord.setName("TRANSLATION_ERRORS");
    systemRecords.getRecordList().add(transErrRecord);
    field = new Field();
    field.setMapName("ERROR_STRING");
    transErrRecord.getFieldList().add(field);
    
    
    Record validErrRecord = new Record();
    validErrRecord.setName("VALIDATION_ERRORS");
    systemRecords.getRecordList().add(validErrRecord);
    field = new Field();
    field.setMapName("ERROR_STRING");
    validErrRecord.getFieldList().add(field);
    OutboundController.setValidationErrorsToSystemRecords(
        systemRecords, combinedRecords, field);
    
    
    Record statusMsgRecord = new Record();
    statusMsgRecord.setName("STATUS_MESSAGES");
    systemRecords.getRecordList().add(statusMsgRecord);
    field = new Field();
    field.setMapName("MESSAGE_STRING");
    statusMsgRecord.getFieldList().add(field);
    
    
    // The system records are added first, so they always lead the combined list, even when the
    // method returns early below.
    combinedRecords.getRecordList().addAll(systemRecords.getRecordList());
    
    // Without a selected template, only the system records are returned. The header, body and
    // trailer session records stay empty.
    if (otMaint == null) { 
      return combinedRecords;
    }
    
    // get the inbound template
    HashMap outboundHeader = otMaint.getTemplateHeader();
    String accountName = (String)Session.getAttribute("ACCOUNT_NAME");
    String dependency = (String)outboundHeader.get("DEPENDENCIES");
    // A template with no dependency gets no inbound records, repeating fields or loop counts.
    if (dependency == null) { return combinedRecords; }
    
    
    // The dependency string comes from the template header and may end in one trailing comma,
    // which is stripped below. Backslashes become slashes first, so the "/" test below covers both
    // separator styles; for example "sub\\orders," becomes "sub/orders".
    String templatePath = "";
    String templateName = "";
    dependency = dependency.replace('\\', '/');
    
    // A bare name such as "orders," resolves against the outbound template's own file path:
    // everything before "outbound_templates" plus "inbound_templates", with the file "orders.xml".
    // This requires the outbound file name to contain "outbound_templates"; otherwise indexOf
    // returns -1 and substring throws.
    if (dependency.indexOf("/") == -1) {
      if (dependency.endsWith(",")) {
        dependency = dependency.substring(0, dependency.length()-1);
      }
      String otMaintFileName = otMaint.getFileName();
      templatePath = otMaintFileName.substring(0,
          otMaintFileName.indexOf("outbound_templates"));
      templatePath = templatePath + "inbound_templates";
      templateName = dependency + ".xml";
    } else {
      if (dependency.endsWith(",")) {
        dependency = dependency.substring(0, dependency.length()-1);
      }
      templatePath = accountName + "/" +
                     dependency.substring(0, dependency.lastIndexOf("/"));
      templateName = dependency.substring(dependency.lastIndexOf("/")+1)
                     + ".xml";
    }
    
    // The returned template is dereferenced at once, so a null result here would throw.
    InboundTemplateMaintenance inboundTemplate =
            Session.getInboundTemplate(
                templatePath, templateName, 3
            );
    
    Map templateHeader = inboundTemplate.getTemplateHeader();
    String header = (String)templateHeader.get("HEADER_RECORD_TYPE");
    String trailer = (String)templateHeader.get("TRAILER_RECORD_TYPE");
    // A missing temp body is replaced with an empty record and stored back on the template, so
    // later callers see a non-null body and the loop below simply adds nothing.
    Record records = inboundTemplate.getTempBody();
    if (records == null) {
    	records = new Record();
    	inboundTemplate.setTempBody(records);
    }
    // Each inbound record goes into exactly one of header, body or trailer. It is header if its
    // name matches HEADER_RECORD_TYPE, otherwise trailer if it matches TRAILER_RECORD_TYPE,
    // otherwise body. Every record is also appended to the combined list after the system records.
    // The record objects are shared, not duplicated.
    for (int j=0; j<records.getRecordList().size(); j++) {
      Record record = records.getRecordList().get(j);
      if (header != null && header.equals(record.getName())) {
        headersRecords.getRecordList().add(record);
      } else if (trailer != null && trailer.equals(record.getName())) {
        trailerRecords.getRecordList().add(record);
      } else {
        bodyRecords.getRecordList().add(record);
      }
      combinedRecords.getRecordList().add(record);
    }
    
    // The repeating fields are computed from the combined list as it stands now, system and
    // inbound records together, and then appended. Running this step before the inbound records
    // are added would leave out their repeating fields.
    ArrayList repeatableFieldsList = new ArrayList();
    repeatableFieldsList.addAll(
    		DataProvider.getRepeatingFields(combinedRecords.getRecordList()));
    combinedRecords.getRecordList().addAll(repeatableFieldsList);
    
    // These calls run after the inbound records and repeating fields are in place, so the search
    // sees the complete combined list.
    pluginAndVariableSearch(otMaint.getHeaderLoop().getFieldList(), combinedRecords);
    pluginAndVariableSearch(otMaint.getBody().getFieldList(), combinedRecords);
    pluginAndVariableSearch(otMaint.getTrailerLoop().getFieldList(), combinedRecords);
    
    // Each loop that asks for counting adds a field named after its loop type to LOOP_COUNT,
    // SEGMENT_COUNT or GLOBAL_SEGMENT_COUNT. Those records were created above, so getRecordByType
    // finds them. The same record object is already in the combined list, so the new fields show
    // up there too.
    if (otMaint.getHeaderLoop().isCountLoops()) {
      Record record = systemRecords.getRecordByType("LOOP_COUNT");
      field = new Field();
      field.setMapName(otMaint.getHeaderLoop().getType());
      record.getFieldList().add(field);
    }
    
    if (otMaint.getBody().isCountLoops()) {
      Record record = systemRecords.getRecordByType("LOOP_COUNT");
      field = new Field();
      field.setMapName(otMaint.getBody().getType());
      record.getFieldList().add(field);
    }
    
    if (otMaint.getTrailerLoop().isCountLoops()) {
      Record record = systemRecords.getRecordByType("LOOP_COUNT");
      field = new Field();
      field.setMapName(otMaint.getTrailerLoop().getType());
      record.getFieldList().add(field);
    }
    
    if (otMaint.getHeaderLoop().isCountSegments()) {
      Record record = systemRecords.getRecordByType("SEGMENT_COUNT");
      field = new Field();
      field.setMapName(otMaint.getHeaderLoop().getType());
      record.getFieldList().add(field);
    }
    
    if (otMaint.getBody().isCountSegments()) {
      Record record = systemRecords.getRecordByType("SEGMENT_COUNT");
      field = new Field();
      field.setMapName(otMaint.getBody().getType());
      record.getFieldList().add(field);
    }
    
    if (otMaint.getTrailerLoop().isCountSegments()) {
      Record record = systemRecords.getRecordByType("SEGMENT_COUNT");
      field = new Field();
      field.setMapName(otMaint.getTrailerLoop().getType());
      record.getFieldList().add(field);
    }
    
    if (otMaint.getHeaderLoop().isGlobalCountSegments()) {
      Record record = systemRecords.getRecordByType("GLOBAL_SEGMENT_COUNT");
      field = new Field();
      field.setMapName(otMaint.getHeaderLoop().getType());
      record.getFieldList().add(field);
    }
    
    if (otMaint.getBody().isGlobalCountSegments()) {
      Record record = systemRecords.getRecordByType("GLOBAL_SEGMENT_COUNT");
      field = new Field();
      field.setMapName(otMaint.getBody().getType());
      record.getFieldList().add(field);
    }
    
    if (otMaint.getTrailerLoop().isGlobalCountSegments()) {
      Record record = systemRecords.getRecordByType("GLOBAL_SEGMENT_COUNT");
      field = new Field();
      field.setMapName(otMaint.getTrailerLoop().getType());
      record.getFieldList().add(field);
    }
    
    
    
    return combinedRecords;
  }
	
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
		} catch (Throwable ignored) {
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
	
   	/**
   	 * True for the file types "MULIT_DELIMITED" and "HL7", compared by exact string, and false
   	 * when no inbound template is selected in the session.
   	 */
   	public static boolean isInboundDependencyMULTI_DELIMITED() {
       	boolean retVal = false;
       	InboundTemplateMaintenance itMaint = (InboundTemplateMaintenance)Session.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");
       	if (itMaint != null) {
            String dataType = itMaint.getFileType();
            retVal = "MULIT_DELIMITED".equals(dataType) || "HL7".equals(dataType);
       	}
       	return retVal;
    }


	
   	/**
   	 * Returns an empty string rather than null when no inbound template is selected, so callers
   	 * can compare without a null check.
   	 */
   	public static String inboundDependencyDataType() {
       	String retVal = "";
       	InboundTemplateMaintenance otMaint = (InboundTemplateMaintenance)Session.getAttribute("SELECTED_INBOUND_TEMPLATE_MAINTENANCE");
       	if (otMaint != null) {
           String dataType = otMaint.getFileType();
           retVal = dataType;
       	}
       	return retVal;
	}

    /**
     * Same contract as inboundDependencyDataType, but reads the selected outbound template.
     */
    public static String outboundDataType() {
       	String retVal = "";
       	OutboundTemplateMaintenance itMaint = (OutboundTemplateMaintenance)Session.getAttribute("SELECTED_OUTBOUND_TEMPLATE_MAINTENANCE");
       	if (itMaint != null) {
        	String dataType = itMaint.getFileType();
        	retVal = dataType;
       	}
       	return retVal;
   	}
    
    public static String[] getStaticRecordTypes() {
    	
    	String []retval = {LocalizedText.getLocalizedString("SELECT"),
    					   LocalizedText.getLocalizedString("SYSTEM_DATA"),
    					   LocalizedText.getLocalizedString("VARIABLE"),
    					   LocalizedText.getLocalizedString("SEQUENCE"),
    					   LocalizedText.getLocalizedString("TRADING_PARTNER_KEYS"),
    					   LocalizedText.getLocalizedString("ACCOUNT_KEYS"),
    					   LocalizedText.getLocalizedString("CUSTOM_DB_FIELD"),
    					   LocalizedText.getLocalizedString("SESSION_DATA"),
    					   LocalizedText.getLocalizedString("PLUGIN")};
    	return retval;
    }

    public static String[] getMapNameComboValues(String recType) {
    	// Same as the two-argument form with handleALL false, so the INTERNAL_ALL shortcut is
    	// never taken and the list always comes from DataProvider.
    	return getMapNameComboValues(recType, false);
    }
    public static String[] getMapNameComboValues(String recType, boolean handleALL) {
    	ArrayList mapList = new ArrayList();
    	// With handleALL set and recType equal to the core type of INTERNAL_ALL, the combo holds
    	// only that single entry, with no SELECT header and no DataProvider lookup.
    	if ((handleALL) &&(Utils.getCoreRecordType(LocalizedText.getLocalizedString("INTERNAL_ALL")).equals(recType))){
    		mapList.add(LocalizedText.getLocalizedString("INTERNAL_ALL"));
    	}else{
		    mapList = DataProvider.getMapNamesForRecordType(recType);
		    if (mapList.isEmpty()) {
		        mapList.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
		    }
		    else if (mapList.size() >= 1) {
		        mapList.add(0, LocalizedText.getLocalizedString("SELECT"));
		    }
    	}
	    return (String[])mapList.toArray(new String[0]);
    }


    public static String[] getInboundTempComboValues(String group) {
    	ArrayList tempList = getAvailableInTemplates(group);
	    if (tempList.isEmpty()) {
	        tempList.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
	    }
	    else if (tempList.size() >= 1) {
	        tempList.add(0, LocalizedText.getLocalizedString("SELECT"));
	    }
	    return (String[])tempList.toArray(new String[0]);
    }

	/**
	 * The current sash in the session must be an OutboundSash, or the cast throws. The first
	 * properties tab is selected and the left sash laid out again so the refilled composite shows.
	 */
	public static void loadTemplatePropertiesViewForm(boolean loadingOutboundTemplate) {
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		OutboundSash outboundSash = (OutboundSash)currentSash;
		outboundSash.templatePropertiesScreen.populateTempPropsComposite(loadingOutboundTemplate);
		outboundSash.tempPropsTabFolder.setSelection(0);
		outboundSash.leftSash.layout(true);
	}


    public static String[] getSchemaComboValues() {
    	ArrayList list = new ArrayList();
		ArrayList schemaList = (ArrayList)Session.getAttribute(Session.OUTBOUND_SCHEMA_LIST);
		if (schemaList != null) {
		    // An empty schema list counts as usable only when tables exist; then NONE is the one
		    // choice, so the result is SELECT, NONE. A null schema list, or an empty one with no
		    // tables, ends as EMPTY_COMBO.
		    if (schemaList.size() == 0){
				ArrayList tables = (ArrayList)Session.getAttribute(Session.OUTBOUND_TABLE_LIST);
				if (tables != null && tables.size() > 0) {
				    list.add(LocalizedText.getLocalizedString("NONE"));
				}
		    }
		    else{
		    	list.addAll(schemaList);
		    }
		}
	    if (list.isEmpty()) {
	    	list.add(LocalizedText.getLocalizedString("EMPTY_COMBO"));
	    }
	    else if (list.size() >= 1) {
	        list.add(0, LocalizedText.getLocalizedString("SELECT"));
	    }
	    return (String[])list.toArray(new String[0]);
    }

    
    /**
     * Deletes the first selected workflow group after confirmation: its template files and
     * save-cache entries, its directory, its group XML file, the session selections and the map
     * entry, then the tree item.
     */
    public static void deleteWorkflowGroup() {
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		OutboundSash sash = (OutboundSash)currentSash;
		Tree workflowTree = sash.workflowNavigatorTree;
		TreeItem[] items = workflowTree.getSelection();
		if (items.length == 0) {
		    MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
		    box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_WORKFLOW_TO_DELETE"));
		    box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
		    box.open();
		    return;
		}
		TreeItem item = items[0];
		MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
		DynamicText dt = new DynamicText(LocalizedText.getLocalizedString
		          ("BOX_ARE_YOU_SURE_YOU_WANT_TO_DEL_WORKFLOW_GROUP"));
		dt.setNextPlaceHolder(item.getText());
		box.setMessage(dt.getText());
		box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
		int result = box.open();
		if (result == SWT.YES) {
		    try {
			 Map<String, WorkflowGroup> wfGroupMap =
			                               BridgeGateController.getInstance().
			                                getWfGroupMap();
			 String accountName = (String)Session.getAttribute("ACCOUNT_NAME");
			 String wfGroupName = item.getText();
			 // The group map is keyed by account name and group name joined with a slash; the same
			 // key is removed from the map later.
			 WorkflowGroup wfGroup = wfGroupMap.get(accountName + "/" + wfGroupName);
			 // remove inbound templates
			 File inDir = new File(BridgeGateController.getInstance().getAccountRootDir()
			                         + "/" + accountName + "/" + wfGroupName + "/inbound_templates");
			 if (inDir.exists()) {
			     File[] files = inDir.listFiles();
			     for (int i = 0; i < files.length; i++) {
			         File inFile = files[i];
			         // The cache entry is removed before the file, so the cache drops the template
			         // even when the file can only be scheduled for deletion at exit.
			         Session.removeFromInboundSaveCache(accountName + "/" + wfGroupName +
			                                               "/inbound_templates/" + inFile.getName());
			         // A file that cannot be deleted now is deleted when the JVM exits, so one
			         // locked file does not stop the rest of the group from being removed.
			         if (inFile.delete() == false) {
			             inFile.deleteOnExit();
			         } 
			     }
			 }
			 // remove outbound templates
			 File outDir = new File(BridgeGateController.getInstance().getAccountRootDir()
			                         + "/" + accountName + "/" + wfGroupName +
			                          "/outbound_templates");
			 if (outDir.exists()) {
			     File[] files = outDir.listFiles();
			     for (int i = 0; i < files.length; i++) {
			         File outFile = files[i];
			         Session.removeFromOutboundSaveCache(accountName + "/" + wfGroupName +
			                                               "/outbound_templates/" +
			                                               outFile.getName());
			         if (outFile.delete() == false) {
			             outFile.deleteOnExit();
			         } 
			     }
			 }
			 // get the workflow directory
			 File file = new File(BridgeGateController.getInstance().getAccountRootDir()
			                         + "/" + accountName + "/" + wfGroupName);
			 // remove workflow files
			 File[] files = file.listFiles();
			 for (int i = 0; i < files.length; i++) {
			     File tempFile = files[i];
			     if (tempFile.delete() == false) {
			         tempFile.deleteOnExit();
			     }
			 }
			 // File.delete fails on a directory that still has entries, such as the template
			 // subdirectories, which is why deleteDirectory below removes whatever is left.
			 if (file.delete() == false) {
			     file.deleteOnExit();
			 }
			 // remove workflow group file
			 file =
			     new File(BridgeGateController.getInstance().getAccountRootDir() + "/" + accountName + "/" +
			              wfGroupName + ".xml");
			 if (file.delete() == false) {
			     file.deleteOnExit();
			 }
			 // remove workflow group folder
			 file =
			     new File(BridgeGateController.getInstance().getAccountRootDir() + "/" + accountName + "/" +
			              wfGroupName);
			 if (file.exists()) {
			     FileUtil.deleteDirectory(file);
			 }
			 // clean up the internal data structure
			 Iterator it = wfGroup.getWorkFlowMap().values()
			                      .iterator();
			 while (it.hasNext()) {
			     Workflow workflow = (Workflow)it.next();
			     Session.removeFromSaveCache(workflow, true);
			 }
			 Session.setAttribute("SELECTED_WORKFLOW_GROUP",
			                       null);
			 Session.setAttribute("SELECTED_WORKFLOW",
			                       null);
			 Session.setAttribute("SELECTED_WORKFLOW_ITEM",
			                       null);
			 wfGroupMap.remove(accountName + "/" + wfGroupName);
			 item.dispose();
		    }
		    catch (Exception e) {
			  e.printStackTrace();
			  MessageBox readOnlyBox =
				              new MessageBox(shell, SWT.ICON_ERROR);
				          readOnlyBox.setMessage(LocalizedText.getLocalizedString("MSG_READ_ONLY"));
				          readOnlyBox.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				          readOnlyBox.open();
		    }
		    // Runs whether or not the delete worked, so the navigator always ends with a selection
		    // when the tree has items.
		    if (workflowTree.getTopItem() != null) {
		      workflowTree.setSelection(new TreeItem[] { workflowTree.getTopItem() });
		    }
		    setWorkflowGroupNavigatorSelection();
		}
    }
    
    /**
     * Only for type "ELEMENT" does this walk up to the nearest ancestor holding a non-XML Loop, or
     * null when none exists. Any other type returns the item passed in, unchanged.
     */
    private static TreeItem getParentTreeItemByType(TreeItem treeItem, String outboundItemType) {
    	
    	if ("ELEMENT".equals(outboundItemType)){
	    	while (treeItem != null){
	    		if (treeItem.getData() instanceof Loop){
	    			Loop loop = (Loop)treeItem.getData();
	    			if (!loop.isXMLRecord()){
	    				return treeItem;
	    			}
	    		}
	    		treeItem = treeItem.getParentItem();
	    	}
    	}
    	return treeItem;
    }
    

    
	
    /**
     * Adds an unnamed condition. With nothing selected it goes to the top-level list; a selected
     * group gets it as a child; a selected plain condition gets a sibling under its parent, or at
     * top level when it has no parent.
     */
    public static void createNewConditionalFieldsCondition() {
	Condition newCondition;
	TreeItem item;
	ConditionalFields conditionFields = ((ConditionalFieldsScreen) selectedItemScreen).conditionalFields;
	ArrayList conditionList = conditionFields.getCondition().getConditionList();
	Tree conditionTree = ((ConditionalFieldsScreen) selectedItemScreen).conditionTree;
	TreeItem[] items = conditionTree.getSelection();

	 Menu condMenu = conditionTree.getMenu();
	 // Menu item 3 is enabled because the tree is now non-empty; the delete method disables it
	 // again once the tree is empty.
	 condMenu.getItem(3).setEnabled(true);	

	 newCondition = new Condition();
	 newCondition.setName(LocalizedText.getLocalizedString("UNNAMED"));
	 if (items.length == 0) {
	     item = new TreeItem(conditionTree, SWT.NONE);
	     item.setText(newCondition.toString());
	     item.setData(newCondition);
	     item.setImage(ImageManager.imgRecordMapping16);
	     conditionTree.setSelection(new TreeItem[] { item });
	     conditionList.add(newCondition);
	 }
	 else {
	     TreeItem selectedItem = items[0];
	     Condition selectedCondition = null;
	     selectedCondition = (Condition)selectedItem.getData();
	     if (selectedCondition.isConditionGroup) {
		 item = new TreeItem(selectedItem, SWT.NONE);
		 item.setText(newCondition.toString());
		 item.setData(newCondition);
		 item.setImage(ImageManager.imgRecordMapping16);
		 conditionTree.setSelection(new TreeItem[] { item });
		 // A group with no operator is given AND before the child copies it, so new children never
		 // have a null operator.
		 if (null == selectedCondition.getOperator()) {
		     selectedCondition.setOperator("AND");
		 }
		 newCondition.setOperator(selectedCondition.getOperator());
		 selectedCondition.getConditionList().add(newCondition);
	     }
	     else {
		 if (selectedItem.getParentItem() != null) {
		     TreeItem parentItem = selectedItem.getParentItem();
		     Condition parentCondition = (Condition)parentItem.getData();
		     item = new TreeItem(parentItem, SWT.NONE);
		     item.setText(newCondition.toString());
		     item.setData(newCondition);
		     item.setImage(ImageManager.imgRecordMapping16);
		     conditionTree.setSelection(new TreeItem[] { item });
		     // A sibling takes the parent's child operator, which keeps it matching the AND/OR
		     // shown on the parent.
		     newCondition.setOperator(parentCondition.getChildOperator());
		     parentCondition.getConditionList().add(newCondition);
		 }
		 else {
		     item = new TreeItem(conditionTree, SWT.NONE);
		     item.setText(newCondition.toString());
		     item.setData(newCondition);
		     item.setImage(ImageManager.imgRecordMapping16);
		     conditionTree.setSelection(new TreeItem[] { item });
		     conditionList.add(newCondition);
		 }
	     }
	 }
	 ((ConditionalFieldsScreen) selectedItemScreen).setConditionTreeSelection();
    }

    
    /**
     * Adds a compound condition that starts as an AND group with two unnamed children, also AND,
     * so a new group is never empty. It is placed by the same rules as a single condition.
     */
    public static void createNewConditionalFieldsCompoundCondition() {
    	Condition compoundCondition;
    	TreeItem item;
    	ConditionalFields conditionFields = ((ConditionalFieldsScreen) selectedItemScreen).conditionalFields;
    	ArrayList conditionList = conditionFields.getCondition().getConditionList();
    	Tree conditionTree = ((ConditionalFieldsScreen) selectedItemScreen).conditionTree;
    	TreeItem[] items = conditionTree.getSelection();
    
    	 Menu condMenu = conditionTree.getMenu();
    	 condMenu.getItem(3).setEnabled(true);		 
    	 compoundCondition = new Condition();
    	 compoundCondition.setName(LocalizedText.getLocalizedString("COMP_COND"));
    	 compoundCondition.setChildOperator("AND");
    	 compoundCondition.isConditionGroup = true;
    	 ArrayList condList = new ArrayList();
    	 Condition firstChild = new Condition();
    	 firstChild.setName(LocalizedText.getLocalizedString("UNNAMED")+"1");
    	 firstChild.setOperator("AND");
    	 Condition secondChild = new Condition();
    	 secondChild.setName(LocalizedText.getLocalizedString("UNNAMED")+"2");
    	 secondChild.setOperator("AND");
    	 condList.add(firstChild);
    	 condList.add(secondChild);
    	 compoundCondition.setConditionList(condList);
    	 
    	if (items.length == 0) {
		    item = new TreeItem(conditionTree, SWT.NONE);
		    item.setText(compoundCondition.toString() + getAndOrGuiText(compoundCondition));
		    item.setData(compoundCondition);
		    item.setImage(ImageManager.imgCompoundRecordMapping16);
		    conditionTree.setSelection(new TreeItem[] { item });
		    conditionList.add(compoundCondition);
		 }
		 else {
		     TreeItem selectedItem = items[0];
		     Condition selectedFilter = (Condition)selectedItem.getData();
		     if (selectedFilter.isConditionGroup) {
			  item = new TreeItem(selectedItem, SWT.NONE);
			  item.setText(compoundCondition.toString() + getAndOrGuiText(compoundCondition));
			  item.setData(compoundCondition);
			  item.setImage(ImageManager.imgCompoundRecordMapping16);
			  conditionTree.setSelection(new TreeItem[] { item });
			  // Unlike the single-condition path, this copies the group's operator without filling
			  // in AND, so it may be null here.
			  compoundCondition.setOperator(selectedFilter.getOperator());
			  selectedFilter.getConditionList().add(compoundCondition);
		     }
		     else {
			  if (selectedItem.getParentItem() != null) {
				  TreeItem parentItem = selectedItem.getParentItem();
				  Condition parentFilter = (Condition)parentItem.getData();
				  item = new TreeItem(parentItem, SWT.NONE);
				  item.setText(compoundCondition.toString() + getAndOrGuiText(compoundCondition));
				  item.setData(compoundCondition);
				  item.setImage(ImageManager.imgCompoundRecordMapping16);
				  conditionTree.setSelection(new TreeItem[] { item });
				  compoundCondition.setOperator(parentFilter.getChildOperator());
				  parentFilter.getConditionList().add(compoundCondition);
			  }
			  else {
			      item = new TreeItem(conditionTree, SWT.NONE);
			      item.setText(compoundCondition.toString() + getAndOrGuiText(compoundCondition));
			      item.setData(compoundCondition);
			      item.setImage(ImageManager.imgCompoundRecordMapping16);
			      conditionTree.setSelection(new TreeItem[] { item });
			      conditionList.add(compoundCondition);
			  }
		     }
		 }
    	
    	// Tree rows for the two children are built after the parent row exists. They mirror
    	// firstChild and secondChild, which are already in compoundCondition's condition list.
    	TreeItem item2 = new TreeItem(item, SWT.NONE);
    	item2.setText(firstChild.toString());
    	item2.setData(firstChild);
    	item2.setImage(ImageManager.imgRecordMapping16);
    	
    	TreeItem item3 = new TreeItem(item, SWT.NONE);
    	item3.setText(secondChild.toString());
    	item3.setData(secondChild);
    	item3.setImage(ImageManager.imgRecordMapping16);
    	
    	item.setExpanded(true);
		
    	((ConditionalFieldsScreen) selectedItemScreen).setConditionTreeSelection();
    }

  
    /**
     * Removes the first selected condition from its parent's list, or from the top-level list when
     * it has no parent, then disposes its row along with any child rows.
     */
    public static void deleteConditionalFieldsCondition() {
	Condition removedCondition;
	TreeItem item;
	ConditionalFields conditionFields = ((ConditionalFieldsScreen) selectedItemScreen).conditionalFields;
	ArrayList conditionList = conditionFields.getCondition().getConditionList();
	Tree conditionTree = ((ConditionalFieldsScreen) selectedItemScreen).conditionTree;
	TreeItem[] items = conditionTree.getSelection();
	
	 if (items.length == 0) {
	     MessageBox box =
	         new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
	     box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_CONDITION_TO_DELETE"));
	     box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
	     box.open();
	     return;
	 }
	 
	 item = items[0];
	 removedCondition = (Condition)item.getData();
	 if (item.getParentItem() != null) {
	     TreeItem selectedParentItem = item.getParentItem();
	     Condition parentCondition = (Condition)selectedParentItem.getData();
	     parentCondition.getConditionList().remove(removedCondition);
	 }
	 else {
	     conditionList.remove(removedCondition);
	 }
	 item.dispose();
	 
	 // Selection moves to the first top-level item, not to a neighbour of the deleted one.
	 items = conditionTree.getItems();
	 if (items.length > 0) {
	     conditionTree.setSelection(new TreeItem[] { items[0] });
	 }

	 if (conditionTree.getItems().length <= 0) {
		 Menu condMenu = conditionTree.getMenu();
		 condMenu.getItem(3).setEnabled(false);		 
	 }
	 ((ConditionalFieldsScreen) selectedItemScreen).setConditionTreeSelection();

    }

	/**
	 * Any child operator other than "AND", null included, is shown as OR.
	 */
	private static String getAndOrGuiText(Condition c) {
		if ("AND".equals(c.getChildOperator())) {
			return " (" + LocalizedText.getLocalizedString("BTN_AND")+ ")";
		}
		else  {
			 return " (" + LocalizedText.getLocalizedString("BTN_OR") + ")";
		}
	}

    /**
     * Rebuilds the center area of the current outbound sash as a source layout panel with header,
     * body and trailer tabs, each a draggable tree, and fills them from the inbound dependency
     * when one is set. The current sash must be an OutboundSash, or the cast fails.
     */
    public static void createMappingScreen() {
        // Help mode
        createMappingModeHelp();
        StatusbarManager.setPanel2(LocalizedText.getLocalizedString("STAT_MAPMODE"));

        calcPercentMapped();

        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        OutboundSash outboundSash = (OutboundSash) currentSash;
        SashForm centerSash = outboundSash.centerSash;
        // Old controls are cleared first so repeated calls do not stack panels in the sash.
        removeAllControls(centerSash);

        // Layout of the source tree initial status
        ViewForm sourceTreeViewForm = new ViewForm(centerSash, SWT.NONE);
        Composite leftComposite = new Composite(sourceTreeViewForm, SWT.NONE);
        leftComposite.setLayout(new FormLayout());

        Label lblIcon2 = new Label(leftComposite, SWT.LEFT);
        lblIcon2.setImage(ImageManager.imgNavigatorIcon16);

        Label lblCaption2 = new Label(leftComposite, SWT.LEFT);
        lblCaption2.setText(LocalizedText.getLocalizedString("LBL_SRC_REC_LAYOUT"));
        sourceTreeViewForm.setTopLeft(leftComposite);

        FormData data = new FormData();
        data.top = new FormAttachment(0, 2);
        data.left = new FormAttachment(0, 2);
        lblIcon2.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(0, 4);
        data.left = new FormAttachment(lblIcon2, 5);
        lblCaption2.setLayoutData(data);

        Composite rightComposite = new Composite(sourceTreeViewForm, SWT.NONE);
        rightComposite.setLayout(new FormLayout());

        Button btnExpandAll = new Button(rightComposite, SWT.FLAT);
        btnExpandAll.setImage(ImageManager.imgExpandAll16);
        btnExpandAll.setToolTipText(LocalizedText.getLocalizedString("BTN_EXPAND_ALL_ITEMS"));
        btnExpandAll.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                Utils.expandTree(getCurrentSourceTree());
            }
        });

        Button btnCollapseAll = new Button(rightComposite, SWT.FLAT);
        btnCollapseAll.setImage(ImageManager.imgCollapseAll16);
        btnCollapseAll.setToolTipText(LocalizedText.getLocalizedString("BTN_COLLAPSE_ALL_ITEMS"));
        btnCollapseAll.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                Utils.collapseTree(getCurrentSourceTree());

                // Clear all the lines when the collapse button is pressed
                ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
                OutboundSash outboundSash = (OutboundSash) currentSash;
                // Lines are cleared only in in/out mapping mode; both calls run so lines for
                // either flag value go away after a collapse, since collapsed items no longer have
                // rows to anchor them.
                if (outboundSash.isInoutMap()) {
                    outboundSash.removeAllMappingLines(true);
                    outboundSash.removeAllMappingLines(false);
                }
            }
        });

        Button btnRemoveAllLines = new Button(rightComposite, SWT.FLAT);
        btnRemoveAllLines.setImage(ImageManager.imgHideAll16);
        btnRemoveAllLines.setToolTipText(LocalizedText.getLocalizedString("BTN_REMOVE_ALL_MAP_LINES"));
        btnRemoveAllLines.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
                OutboundSash outboundSash = (OutboundSash) currentSash;
                outboundSash.removeAllMappingLines(false);
            }
        });

        // The three buttons are chained right to left from the composite's right edge: collapse,
        // then expand, then remove-lines, each 30 by 20 pixels.
        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        data.width = 30;
        data.height = 20;
        btnCollapseAll.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.right = new FormAttachment(btnCollapseAll, 0);
        data.width = 30;
        data.height = 20;
        btnExpandAll.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 0);
        data.right = new FormAttachment(btnExpandAll, 0);
        data.width = 30;
        data.height = 20;
        btnRemoveAllLines.setLayoutData(data);

        Utils.changeStyles(rightComposite);
        sourceTreeViewForm.setTopRight(rightComposite);

        Composite sourceTreeComposite = new Composite(sourceTreeViewForm, SWT.NONE);
        sourceTreeComposite.setLayout(new FormLayout());

        // Create source TabFolder
        sourceTabFolder = new TabFolder(sourceTreeComposite, SWT.TOP);

        // Add TabItems to sourceTabFolder
        TabItem headerTab = new TabItem(sourceTabFolder, SWT.TOP);
        headerTab.setText(LocalizedText.getLocalizedString("TAB_HEADER"));
        TabItem bodyTab = new TabItem(sourceTabFolder, SWT.TOP);
        bodyTab.setText(LocalizedText.getLocalizedString("TAB_BODY"));
        TabItem trailerTab = new TabItem(sourceTabFolder, SWT.TOP);
        trailerTab.setText(LocalizedText.getLocalizedString("TAB_TRAILER"));

        lblMessage = new Label(sourceTreeComposite, SWT.NONE);

        data = new FormData();
        data.top = new FormAttachment(0, 5);
        data.left = new FormAttachment(0, 2);
        data.right = new FormAttachment(100, 4);
        // The 85-pixel bottom gap leaves room for the message label placed under the tab folder.
        data.bottom = new FormAttachment(100, -85);
        sourceTabFolder.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(sourceTabFolder, 8);
        data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        data.bottom = new FormAttachment(100, -10);
        lblMessage.setLayoutData(data);

        sourceTreeViewForm.setContent(sourceTreeComposite);
        Utils.changeStyles(sourceTreeComposite);

        // Every source tree offers text data with move, copy and link allowed, so any of those
        // drop kinds can be accepted by the target.
        Transfer[] types = new Transfer[] { TextTransfer.getInstance() };
        int operations = DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_LINK;

        // Add listener to sourceTabFolder
        sourceTabFolder.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent event) {
                ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
                OutboundSash outboundSash = (OutboundSash) currentSash;
                if (null != outboundSash.tabFolder && outboundSash.isInoutMap()) {
                    Tree outBounndTree = getCurrentTargetTree();
                    // previousIndex still holds the tab that was showing before this change; its
                    // tree is the one whose listeners and line state must be torn down.
                    Tree inBoundTree = getPreviousSelectedTree(previousIndex);
                    if (outBounndTree == null || inBoundTree == null) {
                        ;
                    } else {
                        // Remove old inbound tree listeners
                        removeAllMappingTreeListners(outboundSash, inBoundTree, outBounndTree, outboundSash.inBoundOldItems,
                                false);
                        // Remove old outbound tree listeners
                        removeAllMappingTreeListners(outboundSash, outBounndTree, inBoundTree, outboundSash.oldItems,
                                true);

                        // Redraw the mappings
                        refreshDrawLines();

                        // Clear the old inout records map
                        clearInOutHashMap();

                        // Clear the old items map for inbound
                        if (!outboundSash.inBoundOldItems.isEmpty()) {
                            outboundSash.inBoundOldItems.clear();
                        }

                        // Clear the old items map for outbound
                        if (!outboundSash.oldItems.isEmpty()) {
                            outboundSash.oldItems.clear();
                        }
                    }
                    lblMessage.setText("");
                }
                // This runs on every selection, even when no mapping cleanup happened, so the next
                // tab change always knows which tree it is leaving; the cleanup above depends on
                // it still holding the old index.
                previousIndex = sourceTabFolder.getSelectionIndex();
            }
        });
        sourceHeaderTree = new Tree(sourceTabFolder, SWT.BORDER | SWT.MULTI);
        // Each tree starts with one empty item so it shows a row before the layout is loaded.
        TreeItem iItem = new TreeItem(sourceHeaderTree, SWT.NONE);
        iItem.setText("");
        headerTab.setControl(sourceHeaderTree);
        // All three trees use the "SOURCE_TREE" tag, so drag handling treats them alike whichever
        // tab they come from.
        TreeDragListenerRecordTree headerDragListener = new TreeDragListenerRecordTree(sourceHeaderTree, "SOURCE_TREE");
        DragSource headerSource = new DragSource(sourceHeaderTree, operations);
        headerSource.setTransfer(types);
        headerSource.addDragListener(headerDragListener);

        sourceBodyTree = new Tree(sourceTabFolder, SWT.BORDER | SWT.MULTI);
        iItem = new TreeItem(sourceBodyTree, SWT.NONE);
        iItem.setText("");
        bodyTab.setControl(sourceBodyTree);
        TreeDragListenerRecordTree bodyDragListener = new TreeDragListenerRecordTree(sourceBodyTree, "SOURCE_TREE");
        DragSource bodySource = new DragSource(sourceBodyTree, operations);
        bodySource.setTransfer(types);
        bodySource.addDragListener(bodyDragListener);

        sourceTrailerTree = new Tree(sourceTabFolder, SWT.BORDER | SWT.MULTI);
        iItem = new TreeItem(sourceTrailerTree, SWT.NONE);
        iItem.setText("");
        trailerTab.setControl(sourceTrailerTree);
        TreeDragListenerRecordTree trailerDragListener = new TreeDragListenerRecordTree(sourceTrailerTree, "SOURCE_TREE");
        DragSource trailerSource = new DragSource(sourceTrailerTree, operations);
        trailerSource.setTransfer(types);
        trailerSource.addDragListener(trailerDragListener);

        // Add listner for lines expanding and collapsing
        addMappingTreeListner();

        String dependency = DataProvider.getInboundDependency();
        if (null != dependency) {
            // A dependency without "/" is a bare template name; it is qualified as
            // "<group>/inbound_templates/<name>" and written back so later reads see the full
            // path, e.g. "orders" becomes "grp/inbound_templates/orders".
            if (-1 == dependency.indexOf("/")) {
                dependency = getSelectedWorkflowGroupName() + "/inbound_templates/" + dependency;
                DataProvider.setInboundDependency(dependency);
            }
        }
        // Load the dependency
        if (null != dependency && dependency.length() > 0 && -1 != dependency.indexOf("/")) {
            // The first path segment is the workflow group and the last is the template name; for
            // "grp/inbound_templates/orders" this gives "grp" and "orders", and any middle
            // segments are ignored.
            String workflowGroup = dependency.substring(0, dependency.indexOf("/"));
            String template = dependency.substring(dependency.lastIndexOf("/") + 1);
            InboundTemplateMaintenance itMaint = Session.getInboundTemplate(Session.getAttribute("ACCOUNT_NAME") + "/"
                    + workflowGroup + "/inbound_templates", template + ".xml", 3);
            com.norsalor.bridgegate.Record records = itMaint.getTempBody();

            Map templateHeader = itMaint.getTemplateHeader();
            String fileType = (String) templateHeader.get("FILETYPE");
            IDataType dataType = DataType.getDataType(fileType);

            // Each tree is built from the same record set; the last argument picks the section, 1
            // for header, 2 for body, 3 for trailer, matching the tab order created above.
            buildSourceLayoutTree(sourceHeaderTree, records, itMaint, dataType, 1);
            buildSourceLayoutTree(sourceBodyTree, records, itMaint, dataType, 2);
            buildSourceLayoutTree(sourceTrailerTree, records, itMaint, dataType, 3);

            // Index 1 is the body tab, so a loaded template opens on its body layout.
            sourceTabFolder.setSelection(1);
        }

        display.update();
        centerSash.layout(true);
    }

	/**
	 * Attaches the same set of listeners to the header, body and trailer source trees. Each set
	 * only acts while the sash is in in/out map mode, except for the message label and the scroll
	 * refresh. The sash is read from the session once here, so the listeners stay bound to that
	 * sash instance.
	 */
	private static void addMappingTreeListner(){
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		final OutboundSash outboundSash = (OutboundSash)currentSash;
		sourceHeaderTree.addTreeListener( new TreeListener() {
			@Override
			public void treeCollapsed(TreeEvent event) {
				TreeItem currentItem = (TreeItem) event.item;
				TreeItem[] items = currentItem.getItems(); //children
				// On collapse, the mapping listeners are removed for the hidden children in both
				// directions. The first call handles source-to-target lines through oldItems, and
				// the second handles the reverse direction through inBoundOldItems. The loop calls
				// the same pair once per child, passing the whole child array each time.
				if (outboundSash.isInoutMap()){
					for(int k=0;k < items.length; k++){
						removeTreeMappingListnersOnCollapse(outboundSash,items,outboundSash.oldItems,getCurrentTargetTree(),sourceHeaderTree,true); //main source to target	
						removeTreeMappingListnersOnCollapse(outboundSash,items,outboundSash.inBoundOldItems,sourceHeaderTree,getCurrentTargetTree(),false);	
					}	
					refreshDrawLines();
				}
			}
			@Override
			public void treeExpanded(TreeEvent event) {
				if (outboundSash.isInoutMap() ){
					refreshDrawLines();
				}
			}

		});

		sourceHeaderTree.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseUp(MouseEvent e) {
				if (outboundSash.isInoutMap()){
					TreeItem[] items = sourceHeaderTree.getSelection();
					// The previous selection in inBoundOldItems is handed to proceedWithKeyRelease
					// before it is replaced. Reordering these steps would lose the old selection
					// that the call compares against. Both branches below end with inBoundOldItems
					// holding exactly the current selection.
					outboundSash.proceedWithKeyRelease(items,outboundSash.inBoundOldItems,sourceHeaderTree,getCurrentTargetTree(),false);
					refreshDrawLines();
					if (!outboundSash.inBoundOldItems.isEmpty()){
						outboundSash.inBoundOldItems.clear();
						outboundSash.inBoundOldItems.addAll(0,Arrays.asList(items) );
					} else{
						outboundSash.inBoundOldItems.addAll(0,Arrays.asList(items) );
					}
				}
				// The selected item is shown in the message label even when map mode is off.
				showSourceTreeItem(sourceHeaderTree, lblMessage);
			}
		});

		sourceHeaderTree.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (outboundSash.isInoutMap() ){
					TreeItem[] items = sourceHeaderTree.getSelection();
					outboundSash.proceedWithKeyRelease(items,outboundSash.inBoundOldItems,sourceHeaderTree,getCurrentTargetTree(),false);
					refreshDrawLines();
					if (!outboundSash.inBoundOldItems.isEmpty()){
						outboundSash.inBoundOldItems.clear();
						outboundSash.inBoundOldItems.addAll(0,Arrays.asList(items) );
					} else{
						outboundSash.inBoundOldItems.addAll(0,Arrays.asList(items) );
					}
				}
				showSourceTreeItem(sourceHeaderTree,lblMessage);
			}
		});
		sourceHeaderTree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent event) {
				if (outboundSash.isInoutMap()){
					ArrayList list = new ArrayList();
					TreeItem[] items =  sourceHeaderTree.getSelection();

					// Lines are redrawn before scrolling because every mapping line must be drawn,
					// not only the one behind this event. With several selected items, the last
					// item that has a mapping decides the final top item of the target tree.
					refreshDrawLines();
					for(int j =0; j < items.length;j++)	{
						list = getMappedItems(sourceHeaderTree,items[j],getCurrentTargetTree());

						if (list != null && list.size() > 0){
							TreeItem firstMappedItem = (TreeItem)list.get(0); //we pick the first item for the scroll, as we have to draw all the lines, not just from this event
							getCurrentTargetTree().setTopItem(firstMappedItem);
						}
					}
				}
			}
		});

		final ScrollBar v3Bar = sourceHeaderTree.getVerticalBar();
		v3Bar.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Dragging the scrollbar redraws through the false variant of refreshDrawLines.
				refreshDrawLines(false);
			}
		});

		sourceBodyTree.addTreeListener( new TreeListener() {
			@Override
			public void treeCollapsed(TreeEvent event) {
				TreeItem currentItem = (TreeItem) event.item;
				TreeItem[] items = currentItem.getItems(); //children
				if (outboundSash.isInoutMap()){
					for(int k=0;k < items.length; k++){
						removeTreeMappingListnersOnCollapse(outboundSash,items,outboundSash.oldItems,getCurrentTargetTree(),sourceBodyTree,true); //main source to target	
						removeTreeMappingListnersOnCollapse(outboundSash,items,outboundSash.inBoundOldItems,sourceBodyTree,getCurrentTargetTree(),false);	
					}	
					refreshDrawLines();
				}
			}
			@Override
			public void treeExpanded(TreeEvent event) {
				if (outboundSash.isInoutMap() ){
					refreshDrawLines();
				}
			}

		});

		sourceBodyTree.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseUp(MouseEvent e) {
				if (outboundSash.isInoutMap()){
					TreeItem[] items = sourceBodyTree.getSelection();
					outboundSash.proceedWithKeyRelease(items,outboundSash.inBoundOldItems,sourceBodyTree,getCurrentTargetTree(),false);
					refreshDrawLines();
					if (!outboundSash.inBoundOldItems.isEmpty()){
						outboundSash.inBoundOldItems.clear();
						outboundSash.inBoundOldItems.addAll(0,Arrays.asList(items) );
					} else{
						outboundSash.inBoundOldItems.addAll(0,Arrays.asList(items) );
					}
				}
				showSourceTreeItem(sourceBodyTree, lblMessage);
			}
		});

		sourceBodyTree.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (outboundSash.isInoutMap() ){
					TreeItem[] items = sourceBodyTree.getSelection();
					outboundSash.proceedWithKeyRelease(items,outboundSash.inBoundOldItems,sourceBodyTree,getCurrentTargetTree(),false);
					refreshDrawLines();
					if (!outboundSash.inBoundOldItems.isEmpty()){
						outboundSash.inBoundOldItems.clear();
						outboundSash.inBoundOldItems.addAll(0,Arrays.asList(items) );
					} else{
						outboundSash.inBoundOldItems.addAll(0,Arrays.asList(items) );
					}
				}
				showSourceTreeItem(sourceBodyTree,lblMessage);
			}
		});

		sourceBodyTree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent event) {
				if (outboundSash.isInoutMap()){
					ArrayList list = new ArrayList();
					TreeItem[] items =  sourceBodyTree.getSelection();

					refreshDrawLines();
					for(int j =0; j < items.length;j++)	{
						list = getMappedItems(sourceBodyTree,items[j],getCurrentTargetTree());

						if (list != null && list.size() > 0){
							TreeItem firstMappedItem = (TreeItem)list.get(0); //we pick the first item for the scroll, as we have to draw all the lines, not just from this event
							getCurrentTargetTree().setTopItem(firstMappedItem);
						}
					}
				}
			}
		});

		final ScrollBar v2Bar = sourceBodyTree.getVerticalBar();
		v2Bar.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				refreshDrawLines(false);
			}
		});

		sourceTrailerTree.addTreeListener( new TreeListener() {
			@Override
			public void treeCollapsed(TreeEvent event) {
				TreeItem currentItem = (TreeItem) event.item;
				TreeItem[] items = currentItem.getItems(); //children
				if (outboundSash.isInoutMap()){
					for(int k=0;k < items.length; k++){
						removeTreeMappingListnersOnCollapse(outboundSash,items,outboundSash.oldItems,getCurrentTargetTree(),sourceTrailerTree,true); //main source to target	
						removeTreeMappingListnersOnCollapse(outboundSash,items,outboundSash.inBoundOldItems,sourceTrailerTree,getCurrentTargetTree(),false);	
					}	
					refreshDrawLines();
				}
			}
			@Override
			public void treeExpanded(TreeEvent event) {
				if (outboundSash.isInoutMap() ){
					refreshDrawLines();
				}
			}

		});

		sourceTrailerTree.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseUp(MouseEvent e) {
				if (outboundSash.isInoutMap()){
					TreeItem[] items = sourceTrailerTree.getSelection();
					outboundSash.proceedWithKeyRelease(items,outboundSash.inBoundOldItems,sourceTrailerTree,getCurrentTargetTree(),false);
					refreshDrawLines();
					if (!outboundSash.inBoundOldItems.isEmpty()){
						outboundSash.inBoundOldItems.clear();
						outboundSash.inBoundOldItems.addAll(0,Arrays.asList(items) );
					} else{
						outboundSash.inBoundOldItems.addAll(0,Arrays.asList(items) );
					}
				}
				showSourceTreeItem(sourceTrailerTree, lblMessage);
			}
		});

		sourceTrailerTree.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (outboundSash.isInoutMap() ){
					TreeItem[] items = sourceTrailerTree.getSelection();
					outboundSash.proceedWithKeyRelease(items,outboundSash.inBoundOldItems,sourceTrailerTree,getCurrentTargetTree(),false);
					refreshDrawLines();
					if (!outboundSash.inBoundOldItems.isEmpty()){
						outboundSash.inBoundOldItems.clear();
						outboundSash.inBoundOldItems.addAll(0,Arrays.asList(items) );
					} else{
						outboundSash.inBoundOldItems.addAll(0,Arrays.asList(items) );
					}
				}
				showSourceTreeItem(sourceTrailerTree,lblMessage);
			}
		});
		sourceTrailerTree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent event) {
				if (outboundSash.isInoutMap()){
					ArrayList list = new ArrayList();
					TreeItem[] items =  sourceTrailerTree.getSelection();

					refreshDrawLines();
					for(int j =0; j < items.length;j++)	{
						list = getMappedItems(sourceTrailerTree,items[j],getCurrentTargetTree());

						if (list != null && list.size() > 0){
							TreeItem firstMappedItem = (TreeItem)list.get(0); //we pick the first item for the scroll, as we have to draw all the lines, not just from this event
							getCurrentTargetTree().setTopItem(firstMappedItem);
						}
					}
				}
			}
		});

		final ScrollBar v4Bar = sourceTrailerTree.getVerticalBar();
		v4Bar.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				refreshDrawLines(false);
			}
		});
	}

	/**
	 * Tears down the mapping panel and leaves the sash in plain outbound mode. The sash weights
	 * are stored in the session before the panels are disposed so they can be restored later.
	 * Listeners are removed in both directions, and the outbound mapping is dropped only when a
	 * target tree exists.
	 */
	public static void disposeMappingPanel(){

		StatusbarManager.setPanel2(LocalizedText.getLocalizedString("STAT_OUTBOUND"));
		calcPercentMapped();
		ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
		OutboundSash outboundSash = (OutboundSash)currentSash;
		removeAllMappigTreeListners(outboundSash,true);
		removeAllMappigTreeListners(outboundSash,false);
		Session.setAttribute("SASH_FORM_WIDGETS",outboundSash.getWeights());
		if (getCurrentTargetTree() != null)outboundSash.removeOutboundMapping(getCurrentTargetTree());

		// The listener maps are cleared before the redraw, so refreshDrawLines no longer finds any
		// line to draw.
		clearListnersMaps();
		refreshDrawLines();
		Button btn = outboundSash.btnRemoveAllLines;
		Button btnShow = outboundSash.btnShowAllLines;
		// The two line buttons are disposed only when both exist, then the right composite is laid
		// out again to reclaim their space.
		if (btn != null && btnShow != null){
			btn.dispose();
			btnShow.dispose();
			btnShow = null;
			btn = null;
			outboundSash.rightComposite.layout();
		}
		SashForm mappingPanel = outboundSash.mapSash;
		if (mappingPanel != null){
			mappingPanel.dispose();
			outboundSash.mapSash = null;
		}
		// The single weight matches the tri-sash once the map sash has been disposed.
		outboundSash.triSashForm.setWeights(new int[]{46});
		outboundSash.setInoutMap(false);
	}

	/**
	 * Builds the key that traverseTree matches against the opposing panel, choosing the key layout
	 * from the type of the item's data. Loop data under an XML inbound dependency puts the field
	 * name first, while most other types use record, map name, parent. Any data type not listed
	 * passes null, so traverseTree gets no field key.
	 */
	public static void drawMappingLineToFromOutbound(Tree parentTree, TreeItem item, boolean rightToLeft, Tree OriginTree){ //this method handles the draw lines when the connected field/record is found in an opposing panel
		Object dataFrom = item.getData();
		String[] fieldValues = null;
		if(dataFrom instanceof Loop){
			String recordName = "";
			Loop fieldFrom = (Loop)dataFrom;
			// For a record loop control the record name comes from the source type. Every other
			// loop uses its own type as the record name.
			if("RECORD_LOOP_CONTROL".equals(fieldFrom.getType())){
				recordName = fieldFrom.getSourceType();
			}else{
				recordName = fieldFrom.getType();
			}
			String fieldName = fieldFrom.getLoopSourceName();
			String dataFromParent = fieldFrom.getParentString();
			if (isInboundDependencyXML() && fieldFrom.getField() != null){
				// A missing map name becomes an empty string so the key array never holds a null
				// map name.
				String fieldMapName = (fieldFrom.getField().getMapName() != null ? fieldFrom.getField().getMapName() : "");
				fieldValues = new String [] { fieldName, fieldMapName, dataFromParent };
			} else{
				fieldValues = new String [] { recordName, dataFromParent, fieldName }; 
			}
			traverseTree(parentTree, item, rightToLeft, OriginTree, fieldValues);			
		} else if(dataFrom instanceof Field){
			Field fieldFrom = (Field)dataFrom;
			fieldValues = getValuesFromItemData(fieldFrom);
			traverseTree(parentTree, item, rightToLeft, OriginTree, fieldValues);
		}else if(dataFrom instanceof VariableList){
			VariableList variableList = (VariableList)dataFrom;
			// Only variables that have a field map add a traversal. A list of three variables with
			// one null map draws lines for two.
			for(Object obj : variableList){
				Variable variable = (Variable)obj;
				HashMap fieldMap = variable.getFieldMap();
				if(fieldMap != null){
					String recordName = (String)fieldMap.get("RECORD_TYPE");
					String fieldName = (String)fieldMap.get("MAPNAME");
					String dataFromParent = (String)fieldMap.get("PARENT");
					fieldValues = new String [] { recordName, fieldName, dataFromParent }; 
					traverseTree(parentTree, item, rightToLeft, OriginTree, fieldValues);
				}
			}
		}else if(dataFrom instanceof Plugin){
			Plugin plugin = (Plugin)dataFrom;
			ArrayList pluginFieldList = plugin.getInboundFieldList();
			int length = pluginFieldList.size();
			for(int s=0;s < length;s++){
				Field pluginField = (Field)pluginFieldList.get(s);
				// Null entries in the plugin inbound list are skipped rather than traversed.
				if(pluginField != null){
					fieldValues = getValuesFromItemData(pluginField);
					traverseTree(parentTree, item, rightToLeft, OriginTree, fieldValues); 
				}
			}
		}else if(dataFrom instanceof CustomDBField){
			CustomDBField customDBField = (CustomDBField)dataFrom;
			ArrayList customdbFieldList = customDBField.getInboundFieldList();
			int length = customdbFieldList.size();
			for(int s=0;s < length;s++){
				Field customField = (Field)customdbFieldList.get(s);
				// Null entries in the custom DB inbound list are skipped the same way.
				if(customField != null){
					fieldValues = getValuesFromItemData(customField);
					traverseTree(parentTree, item, rightToLeft, OriginTree, fieldValues);
				}
			}
		}else if(dataFrom instanceof ConditionalFields){
			ConditionalFields conditinalFields = (ConditionalFields)dataFrom;
			Condition condition = conditinalFields.getCondition();

			ArrayList<Condition> Conditionlist = condition.getConditionList();
			Iterator conditionItr = Conditionlist.listIterator();
			// Each condition can name two fields, so the tree is traversed twice per condition. A
			// condition with N entries gives 2N traversals.
			while(conditionItr.hasNext()){
				Condition cond = (Condition)conditionItr.next();

				String recordName = cond.getRecordType();
				String fieldName = cond.getMapName();
				String dataFromParent = cond.getParentString();
				fieldValues = new String [] { recordName, fieldName, dataFromParent }; 

				traverseTree(parentTree, item, rightToLeft, OriginTree, fieldValues);

				String recordName2 = cond.getRecordType2();
				String fieldName2 = cond.getMapName2();
				String dataFromParent2 = cond.getParentString2();
				fieldValues = new String [] { recordName2, fieldName2, dataFromParent2 }; 
				traverseTree(parentTree, item, rightToLeft, OriginTree, fieldValues);					
			}
		}else if(dataFrom instanceof FieldGroup){
			FieldGroup fgFrom = (FieldGroup)dataFrom;
			String recordName = (fgFrom.getRecordType() != null ? fgFrom.getRecordType() : "");
			// A field group has no single field, so the fixed name INTERNAL_ALL is used. It only
			// matches when the other side of the map is also a field group.
			String fieldName = "INTERNAL_ALL"; //we assume the other side of the map will be a field group
			String dataFromParent = (fgFrom.getParentStringSimple() != null ? fgFrom.getParentStringSimple() : "");
			fieldValues = new String [] {recordName, fieldName, dataFromParent };
			traverseTree(parentTree, item, rightToLeft, OriginTree, fieldValues);
		}else if(isInboundDependencyXML() && dataFrom instanceof com.norsalor.bridgegate.Record && ((com.norsalor.bridgegate.Record)dataFrom).isXMLRepeatingElement()){
			com.norsalor.bridgegate.Record xmlRepeatFrom = (com.norsalor.bridgegate.Record)dataFrom;
			String recordName = (xmlRepeatFrom.getRecordType() != null ? xmlRepeatFrom.getRecordType() : "");
			String fieldName = xmlRepeatFrom.getName();//this is the name of the xmlRepeatFrom field itself.. 
			String dataFromParent = (xmlRepeatFrom.getParentStringSimple() != null ? xmlRepeatFrom.getParentStringSimple() : "");
			// For an XML repeating element the element's own name leads the array, ahead of the
			// record type. This keeps the same name-first layout as the XML Loop branch above.
			fieldValues = new String [] {fieldName, recordName, dataFromParent };
			traverseTree(parentTree, item, rightToLeft, OriginTree, fieldValues);
		}else{
			traverseTree(parentTree, item, rightToLeft, OriginTree, null);	
		}
	}

	/**
	 * Takes the top-level items before entering syncExec, then runs the recursive match on the
	 * display thread and waits for it. When tree is null nothing is drawn and no UI work is
	 * queued.
	 */
	public static void traverseTree(final Tree tree, final TreeItem itemFrom, final boolean rightToLeft, final Tree OriginTree, final String[] fieldValues){
		if(tree != null){
			final TreeItem[]  items = tree.getItems();
			display.syncExec(new Runnable(){
				@Override
				public void run() {
					traverseRecurse(tree,items,itemFrom,rightToLeft,OriginTree,fieldValues);	
				}
			});
		}
	}

    /**
     * Depth-first walk over every item under items. It draws a mapping line from itemFrom to each
     * destination item whose identity matches fieldValues. Matching depends on the item's data
     * type: field groups, records, fields, variables, custom DB fields, plugins and conditional
     * fields. When a line is drawn, the matching line on the origin tree is drawn as well. If a
     * disposed item is met, the whole call at this level stops, and its remaining siblings are
     * skipped.
     */
    private static void traverseRecurse(final Tree tree, TreeItem items[],
            TreeItem itemFrom, boolean rightToLeft, Tree OriginTree,
            String[] fieldValues) {
        boolean proceed = false;

        if (items != null && items.length > 0) {
            for (int i = 0; i < items.length; i++) {
                TreeItem item = items[i];

                if (item.isDisposed()) {
                    return;
                }
                final Object itemData = item.getData();
                Object dataFrom = itemFrom.getData();
                if (itemData instanceof com.norsalor.bridgegate.FieldGroup) {
                    final FieldGroup fg = (FieldGroup) itemData;
                    // The identity triple for a field group is record type, the fixed marker
                    // "INTERNAL_ALL", and parent. Nulls become "" so the comparison is by value.
                    // fieldValues must carry "" rather than null for a missing part.
                    final String[] fieldStrings = new String[3];
                    fieldStrings[0] = (fg.getRecordType() != null ? fg.getRecordType() : ""); //NOI18N
                    fieldStrings[1] = "INTERNAL_ALL"; //NOI18N
                    fieldStrings[2] = (fg.getParentStringSimple() != null ? fg.getParentStringSimple() : ""); //NOI18N

                    if (fieldStrings != null && fieldValues != null && Arrays.equals(fieldStrings, fieldValues)) {
                        proceed = drawLineOnDestinationTreeAndMappingPanel(tree, item, itemFrom, rightToLeft);
                    }
                    if (proceed) {
                        drawSourceTreeLine(OriginTree, itemFrom, rightToLeft);
                    }
                } else if (itemData instanceof com.norsalor.bridgegate.Record) {
                    final com.norsalor.bridgegate.Record record = (com.norsalor.bridgegate.Record) itemData;
                    // Records compare on name, record type and parent. Unlike field groups, nulls
                    // are kept as they are, and Arrays.equals treats two nulls in the same
                    // position as equal.
                    final String[] fieldStrings = new String[3];
                    fieldStrings[0] = record.getName();
                    fieldStrings[1] = record.getRecordType();
                    fieldStrings[2] = record.getParentStringSimple();
                    if (fieldStrings != null && fieldValues != null && Arrays.equals(fieldStrings, fieldValues)) {
                        proceed = drawLineOnDestinationTreeAndMappingPanel(tree, item, itemFrom, rightToLeft);
                    }
                    if (proceed) {
                        drawSourceTreeLine(OriginTree, itemFrom, rightToLeft);
                    }
                } else if (itemData instanceof com.norsalor.bridgegate.Loop) {
                    final com.norsalor.bridgegate.Loop loop = (com.norsalor.bridgegate.Loop) itemData;
                    // For a record loop control, the loop's source name is the name to match, not
                    // its type.
                    String inBoundName = loop.getType();
                    if ("RECORD_LOOP_CONTROL".equals(inBoundName)) {
                        inBoundName = loop.getLoopSourceName();
                    }
                    // The loop item's ancestors are expanded before drawing, so the line end is
                    // visible. This happens whether or not a match is found.
                    expandParentNodes(item);
                    proceed = false;
                    proceed = drawLineToLoopTypeField(inBoundName, loop.getParentString(), tree, item, itemFrom, rightToLeft);
                    if (proceed) {
                        drawSourceTreeLine(OriginTree, itemFrom, rightToLeft);
                    }
                } else if (itemData instanceof com.norsalor.bridgegate.Field) {
                    final com.norsalor.bridgegate.Field field = (com.norsalor.bridgegate.Field) itemData;
                    String[] fieldStrings = getValuesFromItemData(field);
                    expandParentNodes(item);

                    if (fieldStrings != null && fieldValues != null && Arrays.equals(fieldStrings, fieldValues)) {
                        proceed = drawLineOnDestinationTreeAndMappingPanel(tree, item, itemFrom, rightToLeft);
                        if (proceed) {
                            drawSourceTreeLine(OriginTree, itemFrom, rightToLeft);
                        }
                    }
                } else if (itemData instanceof VariableList) {
                    final VariableList variableList = (VariableList) itemData;
                    proceed = drawLineToVariableTypeField(variableList, fieldValues, tree, item, itemFrom, rightToLeft);
                    if (proceed) {
                        drawSourceTreeLine(OriginTree, itemFrom, rightToLeft);
                    }
                } else if (itemData instanceof com.norsalor.bridgegate.db.CustomDBField) {
                    final com.norsalor.bridgegate.db.CustomDBField customDBField = (com.norsalor.bridgegate.db.CustomDBField) itemData;
                    proceed = drawLineToCustomDBTypeField(customDBField, fieldValues, tree, item, itemFrom, rightToLeft);
                    if (proceed) {
                        drawSourceTreeLine(OriginTree, itemFrom, rightToLeft);
                    }
                } else if (itemData instanceof com.norsalor.bridgegate.plugin.Plugin) {
                    final com.norsalor.bridgegate.plugin.Plugin plugin = (com.norsalor.bridgegate.plugin.Plugin) itemData;
                    proceed = drawLineToPluginTypeField(plugin, fieldValues, tree, item, itemFrom, rightToLeft);
                    if (proceed) {
                        drawSourceTreeLine(OriginTree, itemFrom, rightToLeft);
                    }
                } else if (itemData instanceof com.norsalor.bridgegate.ConditionalFields) {
                    final ConditionalFields conditionalFiels = (ConditionalFields) itemData;
                    proceed = drawLineToConditionalField(conditionalFiels, fieldValues, tree, item, itemFrom, rightToLeft, OriginTree);
                    if (proceed) {
                        drawSourceTreeLine(OriginTree, itemFrom, rightToLeft);
                    }

                }
                // This check is separate from the destination-type chain above. When the dragged
                // source is itself a loop, every destination item is also tested against that
                // loop, so one item can get lines from both checks.
                if (dataFrom instanceof com.norsalor.bridgegate.Loop) {
                    final com.norsalor.bridgegate.Loop loop = (com.norsalor.bridgegate.Loop) dataFrom;
                    String inBoundName = loop.getType();
                    if ("RECORD_LOOP_CONTROL".equals(inBoundName)) {
                        inBoundName = loop.getLoopSourceName();
                    }
                    proceed = false;
                    proceed = drawLineFromLoopTypeField(inBoundName, loop.getParentString(), tree, item, itemFrom, rightToLeft);
                    if (proceed) {
                        drawSourceTreeLine(OriginTree, itemFrom, rightToLeft);
                    }
                }
                // Recursion covers every child, including children of items that already matched.
                traverseRecurse(tree, item.getItems(), itemFrom, rightToLeft, OriginTree, fieldValues);
            }
        }
    }

    public static void drawLineToRecordTypeField(Tree tree, TreeItem itemFrom, TreeItem itemTo, Boolean rightToLeft) {
        return;


    }

    /**
     * Returns one identity triple per mapping source held by the item: record type, map name and
     * parent. Variables, plugins, custom DB fields and conditional fields can give several
     * triples. A conditional field gives two per condition, one for each operand. Returns null for
     * data with no known type, and callers treat null as "match on the item itself".
     */
    public static java.util.ArrayList getFieldValuesOfSelectedItem(TreeItem item) {
        ArrayList list = new ArrayList();
        Object dataFrom = item.getData();
        String[] fieldVaues = null;
        if (dataFrom instanceof com.norsalor.bridgegate.Field) {
            final com.norsalor.bridgegate.Field fieldFrom = (com.norsalor.bridgegate.Field) dataFrom;
            fieldVaues = getValuesFromItemData(fieldFrom);
            list.add(fieldVaues);
        } else if (dataFrom instanceof VariableList) {
            VariableList variableList = (VariableList) dataFrom;
            for (final java.util.Iterator itr = variableList.iterator(); itr.hasNext();) {
                final Variable variable = (Variable) itr.next();
                final java.util.HashMap fieldMap = variable.getFieldMap();
                if (fieldMap != null) {
                    // Variables without a field map are skipped and add no triple.
                    final String recordName1 = (String) fieldMap.get("RECORD_TYPE");
                    final String fieldName1 = (String) fieldMap.get("MAPNAME");
                    final String dataFromParent1 = (String) fieldMap.get("PARENT");
                    fieldVaues = new String[]{recordName1, fieldName1, dataFromParent1};
                    list.add(fieldVaues);
                }

            }
        } else if (dataFrom instanceof com.norsalor.bridgegate.plugin.Plugin) {
            final com.norsalor.bridgegate.plugin.Plugin plugin = (com.norsalor.bridgegate.plugin.Plugin) dataFrom;
            // Null entries in the inbound field list are skipped. The list itself must not be
            // null.
            final java.util.ArrayList pluginFieldList = plugin.getInboundFieldList();
            int length = pluginFieldList.size();
            for (int s = 0; s < length; s++) {
                final com.norsalor.bridgegate.Field pluginField = (com.norsalor.bridgegate.Field) pluginFieldList.get(s);
                if (pluginField != null) {
                    fieldVaues = getValuesFromItemData(pluginField);
                    list.add(fieldVaues);
                }
            }

        } else if (dataFrom instanceof com.norsalor.bridgegate.db.CustomDBField) {
            final com.norsalor.bridgegate.db.CustomDBField customDBField = (com.norsalor.bridgegate.db.CustomDBField) dataFrom;

            final java.util.ArrayList customdbFieldList = customDBField.getInboundFieldList();
            int length = customdbFieldList.size();
            for (int s = 0; s < length; s++) {
                final Field customField = (Field) customdbFieldList.get(s);
                if (customField != null) {
                    fieldVaues = getValuesFromItemData(customField);
                    list.add(fieldVaues);
                }

            }
        } else if (dataFrom instanceof com.norsalor.bridgegate.ConditionalFields) {
            final ConditionalFields conditinalFields = (ConditionalFields) dataFrom;
            final Condition condition = conditinalFields.getCondition();
            // Each condition adds its first operand and then its second operand, in that order.
            final java.util.ArrayList<Condition> Conditionlist = condition.getConditionList();

            for (Condition cond : Conditionlist) {
                String recordName1 = cond.getRecordType();
                String fieldName1 = cond.getMapName();
                String dataFromParent1 = cond.getParentString();
                fieldVaues = new String[]{recordName1, fieldName1, dataFromParent1};
                list.add(fieldVaues);
                String recordName2 = cond.getRecordType2();
                String fieldName2 = cond.getMapName2();
                String dataFromParent2 = cond.getParentString2();
                fieldVaues = new String[]{recordName2, fieldName2, dataFromParent2};
                list.add(fieldVaues);
            }
        } else {
            list = null;
        }

        return list;
    }

    /**
     * Collects the items of parentTree that are mapped to the clicked item.
     *
     * @param OriginTree
     * @param itemClicked
     * @param parentTree
     * @return ArrayList
     */
    public static java.util.ArrayList getMappedItems(Tree OriginTree, final TreeItem itemClicked, final Tree parentTree) {
        final java.util.ArrayList fieldList = getFieldValuesOfSelectedItem(itemClicked);
        java.util.ArrayList mappedList = new ArrayList();
        if (fieldList != null) {
            for (int counter = 0; counter < fieldList.size(); counter++) {
                String[] fieldValues = (String[]) fieldList.get(counter);
                if (parentTree != null) {
                    TreeItem items[] = parentTree.getItems();
                    getMappedItemsByTraversingTree(items, itemClicked, fieldValues, mappedList);
                }
            }
        } else {
            // The clicked item has no triples, so matching falls back to the loop checks that use
            // itemFrom's data directly.
            if (parentTree != null) {
                TreeItem items[] = parentTree.getItems();
                getMappedItemsByTraversingTree(items, itemClicked, null, mappedList);
            }
        }
        return mappedList;
    }

    /**
     * Adds to mappedItems, in depth-first order, every item that matches fieldValues or the
     * clicked item's loop. The rules follow traverseRecurse, but nothing is drawn.
     */
    private static void getMappedItemsByTraversingTree(TreeItem items[], TreeItem itemFrom, String[] fieldValues, java.util.ArrayList mappedItems) {

        if (items != null && items.length > 0) {
            for (int i = 0; i < items.length; i++) {
                final TreeItem item = items[i];
                final Object itemData = item.getData();
                Object dataFrom = itemFrom.getData();

                if (itemData instanceof Loop) {
                    final Loop loop = (Loop) itemData;
                    final String inBoundName = loop.getType();

                    // Expanding happens for every loop visited, even ones that do not match.
                    expandParentNodes(item);
                    // XML layouts match a loop by the triple of its field. Other layouts match it
                    // by record name plus the record's parent path.
                    if (isXML()) {
                        final String[] fieldStrings = getValuesFromItemData(loop.getField());
                        if (fieldStrings != null) {
                            if (fieldStrings.length > 0 && fieldStrings != null && fieldValues != null && Arrays.equals(fieldStrings, fieldValues)) {
                                mappedItems.add(item);
                            }
                        }
                    } else {
                        if (dataFrom instanceof com.norsalor.bridgegate.Record) {
                            final String parentName = loop.getParentString();
                            com.norsalor.bridgegate.Record record = (com.norsalor.bridgegate.Record) dataFrom;
                            String recordName = "";
                            StringBuilder recordParentName = new StringBuilder(100);
                            if (record != null) {
                                recordName = record.getName();
                                // A null parent record ends the walk. The loop variable is
                                // reassigned, so record no longer points at the clicked record
                                // after this. The name was read above for that reason.
                                for (; record.getParentRecord() != null; record = record.getParentRecord()) {
                                    recordParentName.insert(0, (char) 30 + record.getParent());
                                }
                                recordParentName = new StringBuilder(recordParentName.toString());

                                if (inBoundName != null && inBoundName.equals(recordName) && parentName != null && parentName.equals(recordParentName.toString().trim())) {
                                    mappedItems.add(item);
                                }
                            }
                        }
                    }

                } else if (itemData instanceof Field) {
                    final Field field = (Field) itemData;
                    final String[] fieldStrings = getValuesFromItemData(field);

                    if (fieldStrings != null && fieldValues != null && Arrays.equals(fieldStrings, fieldValues)) {
                        mappedItems.add(item);
                    }
                } else if (itemData instanceof VariableList) {
                    final VariableList variableList = (VariableList) itemData;

                    // One item is added once for each variable that matches, so a list holding
                    // repeated variables adds it repeatedly.
                    if (variableList != null && variableList.size() > 0) {
                        for (java.util.Iterator iterator = variableList.iterator(); iterator.hasNext();) {
                            Variable variable = (Variable) iterator.next();
                            HashMap hashMap = variable.getFieldMap();
                            String recordName = (String) hashMap.get("RECORD_TYPE");
                            String fieldName = (String) hashMap.get("MAPNAME");
                            // The parent comes from the variable's field, not from the "PARENT"
                            // entry of the map that getFieldValuesOfSelectedItem reads.
                            final String itemDataParent = getParentName(variable.getField());
                            String[] mappingValues = new String[]{recordName, fieldName, itemDataParent};

                            if (mappingValues != null && fieldValues != null && Arrays.equals(mappingValues, fieldValues)) {
                                mappedItems.add(item);
                            }
                        }
                    }
                } else if (itemData instanceof com.norsalor.bridgegate.db.CustomDBField) {
                    final com.norsalor.bridgegate.db.CustomDBField customDBField = (com.norsalor.bridgegate.db.CustomDBField) itemData;
                    String[] fieldStrings = null;

                    dataFrom = itemFrom.getData();
                    final java.util.ArrayList customDBFieldList = customDBField.getInboundFieldList();
                    for (int s = 0; s < customDBFieldList.size(); s++) {
                        final Field custField = (Field) customDBFieldList.get(s);
                        fieldStrings = getValuesFromItemData(custField);

                        // Each inbound field that matches adds the item again.
                        if (fieldValues != null && fieldStrings != null && Arrays.equals(fieldValues, fieldStrings)) {
                            mappedItems.add(item);
                        }
                    }
                } else if (itemData instanceof com.norsalor.bridgegate.plugin.Plugin) {
                    final com.norsalor.bridgegate.plugin.Plugin plugin = (com.norsalor.bridgegate.plugin.Plugin) itemData;


                    dataFrom = itemFrom.getData();
                    if (dataFrom instanceof com.norsalor.bridgegate.Field) {
                        final java.util.ArrayList pluginFieldList = plugin.getInboundFieldList();
                        for (int s = 0; s < pluginFieldList.size(); s++) {
                            final com.norsalor.bridgegate.Field pluginField = (com.norsalor.bridgegate.Field) pluginFieldList.get(s);
                            getValuesFromItemData(pluginField);

                        }
                    }

                } else if (itemData instanceof com.norsalor.bridgegate.ConditionalFields) {
                    final ConditionalFields conditionalFiels = (ConditionalFields) itemData;
                    final Condition condition = conditionalFiels.getCondition();
                    final java.util.ArrayList<Condition> Conditionlist = condition.getConditionList();
                    for (Condition cond : Conditionlist) {
                        String fieldName = cond.getMapName();
                        String recordName = cond.getRecordType();
                        String itemDataParent = cond.getParentString();

                        String[] mappingValues = new String[]{recordName, fieldName, itemDataParent};

                        // Either operand of a condition can match. When both match, the item is
                        // added twice.
                        if (mappingValues != null && fieldValues != null && Arrays.equals(fieldValues, mappingValues)) {
                            mappedItems.add(item);


                        }

                        fieldName = cond.getMapName2();
                        recordName = cond.getRecordType2();
                        itemDataParent = cond.getParentString2();
                        mappingValues = new String[]{recordName, fieldName, itemDataParent};

                        if (mappingValues != null && fieldValues != null && Arrays.equals(fieldValues, mappingValues)) {
                            mappedItems.add(item);
                        }


                    }
                }

                if (dataFrom instanceof com.norsalor.bridgegate.Loop) {
                    final Loop loop = (Loop) dataFrom;
                    loop.getType();

                    // A loop source in XML mode matches only field items, and only when no triple
                    // was given. In that case the item's own triple is compared with the loop
                    // field's triple.
                    if (isXML()) {
                        final String[] fieldStrings = getValuesFromItemData(loop.getField());
                        if (fieldStrings != null && fieldStrings.length > 0 && itemData instanceof Field) {
                            if (fieldValues == null) {
                                String[] fvalues = getValuesFromItemData((Field) itemData);
                                if (Arrays.equals(fieldStrings, fvalues)) {
                                    mappedItems.add(item);
                                }
                            }
                        }
                    } else {
                        // In non-XML mode the loop's type is the record name to match. Unlike
                        // traverseRecurse, the record loop control's source name is not used here.
                        final String inboundFieldParent = loop.getParentString();
                        final String inboundFieldName = loop.getType();

                        if (itemData instanceof com.norsalor.bridgegate.Record) {
                            com.norsalor.bridgegate.Record record = (com.norsalor.bridgegate.Record) itemData;

                            String recordName = "";
                            if (record != null) {
                                recordName = record.getName();
                                StringBuilder recordParentName = new StringBuilder();

                                for (; record.getParentRecord() != null; record = record.getParentRecord()) {
                                    recordParentName.insert(0, (char) 30 + record.getParent());
                                }

                                recordParentName = new StringBuilder(recordParentName.toString());

                                if (inboundFieldName != null && inboundFieldName.equals(recordName) && inboundFieldParent != null && inboundFieldParent.equals(recordParentName.toString().trim())) {
                                    //if matching record is obtained
                                    mappedItems.add(item);
                                }

                            }
                        }
                    }
                }

                // traverse the tree recursively

                getMappedItemsByTraversingTree(item.getItems(), itemFrom, fieldValues, mappedItems);
            }
        }
    }

    /**
     * Destination-side loop match, used when the dragged item is a loop. A record matches on name
     * and root-down parent path. A field matches on map name and parent. On a match, ancestors are
     * expanded and the draw result is returned.
     */
    private static boolean drawLineFromLoopTypeField(String inboundFieldName, String inboundFieldParent, final Tree tree, final TreeItem item, TreeItem itemFrom, boolean rightToLeft) {

        final Object itemData = item.getData();
        if (itemData instanceof com.norsalor.bridgegate.Record) {
            com.norsalor.bridgegate.Record record = (com.norsalor.bridgegate.Record) itemData;

            String recordName = "";
            if (record != null) {
                recordName = record.getName();
                StringBuilder recordParentName = new StringBuilder();

                for (; record.getParentRecord() != null; record = record.getParentRecord()) {
                    recordParentName.insert(0, (char) 30 + record.getParent());
                }

                recordParentName = new StringBuilder(recordParentName.toString());

                if (inboundFieldName != null && inboundFieldName.equals(recordName) && inboundFieldParent != null && inboundFieldParent.equals(recordParentName.toString().trim())) {
                    //if matching record is obtained
                    expandParentNodes(item);
                    return drawLineOnDestinationTreeAndMappingPanel(tree, item, itemFrom, rightToLeft);
                }

            }

        } else if (itemData instanceof com.norsalor.bridgegate.Field) {
            final com.norsalor.bridgegate.Field field = (com.norsalor.bridgegate.Field) itemData;
            final String mapName = field.getMapName();                  //map name loaded on tree

            final String parentName = getParentNameOfField(field);

            // Both sides are trimmed here. The record branch above trims only the built path.
            if (inboundFieldName != null && inboundFieldName.equals(mapName) && inboundFieldParent != null && inboundFieldParent.trim().equals(parentName.toString().trim())) {
                expandParentNodes(item);
                return drawLineOnDestinationTreeAndMappingPanel(tree, item, itemFrom, rightToLeft);
            }
        }
        return false;
    }

    /**
     * Source-side loop match, used when the destination item is a loop. itemFrom's record or field
     * must carry the loop's name and parent. Other source types never match.
     */
    private static boolean drawLineToLoopTypeField(String inBoundName, String parentName, final Tree tree, final TreeItem item, TreeItem itemFrom, boolean rightToLeft) {

        final Object dataFrom = itemFrom.getData();

        if (dataFrom instanceof com.norsalor.bridgegate.Record) {

            com.norsalor.bridgegate.Record record = (com.norsalor.bridgegate.Record) dataFrom;

            String recordName = "";
            StringBuilder recordParentName = new StringBuilder(100);

            if (record != null) {
                recordName = record.getName();
                for (; record.getParentRecord() != null; record = record.getParentRecord()) {
                    recordParentName.insert(0, (char) 30 + record.getParent());
                }
                recordParentName = new StringBuilder(recordParentName.toString());

                if (inBoundName != null && inBoundName.equals(recordName) && parentName != null && parentName.equals(recordParentName.toString().trim())) {
                    //if record name and parent name are matched
                    expandParentNodes(item);
                    return drawLineOnDestinationTreeAndMappingPanel(tree, item, itemFrom, rightToLeft);
                }
            }
        } else if (dataFrom instanceof com.norsalor.bridgegate.Field) {
            final com.norsalor.bridgegate.Field field = (com.norsalor.bridgegate.Field) dataFrom;
            final String mapName = field.getMapName();                  //map name loaded on tree
            final String fieldParentName = getParentNameOfField(field);

            if (inBoundName != null && inBoundName.equals(mapName) && parentName != null && parentName.equals(fieldParentName.toString().trim())) {
                //if matching field is obtained
                expandParentNodes(item);
                return drawLineOnDestinationTreeAndMappingPanel(tree, item, itemFrom, rightToLeft);

            }
        }
        return false;
    }

    /**
     * Tries each condition's first operand, then its second. The first match draws and returns,
     * even when the draw reports false.
     */
    private static boolean drawLineToConditionalField(ConditionalFields conditionalFiels, String[] fieldValues, final Tree tree, final TreeItem item, TreeItem itemFrom, boolean rightToLeft, Tree OriginTree) {

        final Condition condition = conditionalFiels.getCondition();
        final java.util.ArrayList<Condition> Conditionlist = condition.getConditionList();
        for (Condition cond : Conditionlist) {

            String fieldName = cond.getMapName();
            String recordName = cond.getRecordType();
            String itemDataParent = cond.getParentString();

            String[] mappingValues = new String[]{recordName, fieldName, itemDataParent};

            if (mappingValues != null && fieldValues != null && Arrays.equals(fieldValues, mappingValues)) {
                expandParentNodes(item);
                return drawLineOnDestinationTreeAndMappingPanel(tree, item, itemFrom, rightToLeft);

            }

            fieldName = cond.getMapName2();
            recordName = cond.getRecordType2();
            itemDataParent = cond.getParentString2();
            mappingValues = new String[]{recordName, fieldName, itemDataParent};

            if (mappingValues != null && fieldValues != null && Arrays.equals(fieldValues, mappingValues)) {
                expandParentNodes(item);
                return drawLineOnDestinationTreeAndMappingPanel(tree, item, itemFrom, rightToLeft);

            }

        }
        return false;
    }

    /**
     * Unlike the conditional case, a failed draw keeps searching the later inbound fields. The
     * call returns true on the first successful draw.
     */
    private static boolean drawLineToCustomDBTypeField(com.norsalor.bridgegate.db.CustomDBField customDBField, String[] fieldVaues, final Tree tree, final TreeItem item, TreeItem itemFrom, boolean rightToLeft) {
        String[] fieldStrings = null;
        itemFrom.getData();
        boolean flag = false;
        final java.util.ArrayList customDBFieldList = customDBField.getInboundFieldList();
        for (int s = 0; s < customDBFieldList.size(); s++) {
            final Field custField = (Field) customDBFieldList.get(s);
            fieldStrings = getValuesFromItemData(custField);

            if (fieldVaues != null && fieldStrings != null && Arrays.equals(fieldVaues, fieldStrings)) {
                expandParentNodes(item);
                flag = drawLineOnDestinationTreeAndMappingPanel(tree, item, itemFrom, rightToLeft);
                if (flag) {
                    return flag;
                }


            }
        }
        return flag;
    }

    /**
     * Draws for the first variable that matches and draws successfully. Returns false when the
     * list is null or empty.
     */
    private static boolean drawLineToVariableTypeField(final VariableList variableList, String[] fieldValues, final Tree tree, final TreeItem item, TreeItem itemFrom, boolean rightToLeft) {
        itemFrom.getData();
        boolean flag = false;


        if (variableList != null && variableList.size() > 0) {
            for (java.util.Iterator iterator = variableList.iterator(); iterator.hasNext();) {
                Variable variable = (Variable) iterator.next();
                HashMap hashMap = variable.getFieldMap();
                String recordName = (String) hashMap.get("RECORD_TYPE");
                String fieldName = (String) hashMap.get("MAPNAME");
                final String itemDataParent = getParentName(variable.getField());
                String[] mappingValues = new String[]{recordName, fieldName, itemDataParent};

                if (mappingValues != null && fieldValues != null && Arrays.equals(mappingValues, fieldValues)) {
                    expandParentNodes(item);
                    flag = drawLineOnDestinationTreeAndMappingPanel(tree, item, itemFrom, rightToLeft);
                    if (flag) {
                        return flag;
                    }
                }
            }
        }
        return flag;
    }




	/**
	 * This will draw line for those nodes which are mapped with a plugin.
	 */
	private static boolean drawLineToPluginTypeField(Plugin plugin,String[] fieldValues, Tree tree,TreeItem item, TreeItem itemFrom, boolean rightToLeft) {

		String[] fieldStrings = null;
		Object data = itemFrom.getData();
		boolean flag = false;
		if(data instanceof Field){

			//fetching all plugin source nodes.
			ArrayList pluginFieldList = plugin.getInboundFieldList();

			for(int s=0;s<pluginFieldList.size();s++){

				Field pluginField = (Field)pluginFieldList.get(s);
				fieldStrings = getValuesFromItemData(pluginField);

				if(fieldStrings!=null && fieldValues!=null){

					if(Arrays.equals(fieldStrings, fieldValues)){

						//expand the tree parents.
						expandParentNodes(item);
						flag = drawLineOnDestinationTreeAndMappingPanel(tree,item, itemFrom, rightToLeft);

						//if in case line is created, then leave the iteration.
						if(flag){
							break;
						}

					}

				}
			}
		}
		return flag;
	}


	public static String getParentName(Field field) {

		if(field!=null) {

			com.norsalor.bridgegate.Record parentRecord = field.getParentRecord();

			StringBuilder buff = new StringBuilder();
			if(parentRecord!=null) {

				// The loop stops at the top record, so the root adds nothing. With records A > B >
				// C and the field in C, it adds C.getParent() and then B.getParent(), each placed
				// in front of the earlier text.
				while(parentRecord.getParentRecord()!=null) {
					buff.insert(0, "\u001e"+parentRecord.getParent());
					parentRecord = parentRecord.getParentRecord();

				}
				String parentRecsParentRecType = field.getParentRecord().getParentRecord()!=null ? field.getParentRecord().getParentRecord().getRecordType():"";
				// For inbound dependency XML, a field whose record type equals its grandparent
				// record's type also gets its own record type added to the end. This keeps such
				// keys apart from their parent's keys.
				if(isInboundDependencyXML()  && field.getRecordType()!=null &&  field.getRecordType().equals(parentRecsParentRecType)) {
					buff.append("\u001e" + field.getRecordType());
				}

				String retVal = buff.toString().trim();
                // Records nested under the root still need the "NONE" lead, so keys from
                // getParentName and from Condition/Variable data can match.
                if(!retVal.startsWith("NONE")) {
                    retVal = "NONE\u001e" + retVal;
                }
				return retVal.trim();

			}else {
				if(field.getParent()==null) {
					return "NONE";
				}else {
					return field.getParent();
				}
			}

		}else {
			return "";
		}
	}

	/**
	 * Unlike getParentName, this walks every record up to and including the root and uses record
	 * names, not getParent().
	 */
	public static String getParentNameOfField(Field field) {

		if(field!=null) {

			com.norsalor.bridgegate.Record parentRecord = field.getParentRecord();

			StringBuilder buff = new StringBuilder();
			if(parentRecord!=null) {

				while(parentRecord!=null) {

					buff.insert(0, "\u001e"+parentRecord.getName());
					parentRecord = parentRecord.getParentRecord();

				}
				String retVal = buff.toString().trim();
				if(!retVal.startsWith("NONE")) {
					retVal = "NONE\u001e" + retVal;
				}

				return retVal.trim();

			}else {
				if(field.getParent()==null) {
					return "NONE";
				}else {
					return field.getParent();
				}
			}

		}else {
			return "";
		}
	}

	/**
	 * Key used to match source and target nodes: record type, map name and parent path. Null parts
	 * become "". For a null field the array still has length 3, and every entry is null.
	 */
	public static String[] getValuesFromItemData(Field field) {

		String[] fieldValue = new String[3];
		if(field!=null) {

			fieldValue[0] = field.getRecordType()!=null?field.getRecordType():"";
			fieldValue[1] = field.getMapName()!=null?field.getMapName():"";
			fieldValue[2] = getParentName(field);

		}
		return fieldValue;
	}


	/**
	 * Returns null for a null field, unlike getValuesFromItemData. Slot 0 holds the field type,
	 * but only when the record type is non-null.
	 */
	public static String[] getValuesFromAnItem(Field field) {

		String[] fieldValue = new String[3];
		if(field!=null) {

			fieldValue[0] = field.getRecordType()!=null?field.getFieldType():"";
			fieldValue[1] = field.getDescr()!=null?field.getDescr():"";
			fieldValue[2] = getParentName(field);

		}else
			return null;

		return fieldValue;
	}

	/**
	 * Draws the dotted line once right away. It also registers paint listeners so the line is
	 * drawn again on every repaint. The listeners are stored under a key so
	 * removeAllMappingTreeListners can detach them later.
	 */
	private static boolean drawLineOnDestinationTreeAndMappingPanel(Tree tree,TreeItem item, TreeItem itemFrom, boolean rightToLeft) {

		//------------------code for creating dotted line on destination node -----------------

		Rectangle itemRectangle = item.getBounds();

		Rectangle parentRectangle = tree.getBounds();

		Rectangle fromRectangle = itemFrom.getBounds();

		GC gc = new GC(tree);
		gc.setLineStyle(SWT.LINE_DOT);

		if(rightToLeft){

			// Right-to-left runs from the item's right edge across the tree width. The other
			// direction starts 10 pixels left of the item.
			gc.drawLine(itemRectangle.x + itemRectangle.width, itemRectangle.y + itemRectangle.height/2, itemRectangle.x + parentRectangle.width, itemRectangle.y + itemRectangle.height/2);

		}else{

			gc.drawLine(itemRectangle.x-10, itemRectangle.y + itemRectangle.height/2, itemRectangle.x - parentRectangle.width, itemRectangle.y + itemRectangle.height/2);
		}

		// A GC made on a control must be disposed, or the native graphics handle leaks.
		gc.dispose();

		//---------------code for storing dotted line listener in  a map for further referefnce -------------

		TreePaintListner paintListner = new TreePaintListner(tree, null, item, itemFrom, rightToLeft,false,0);

		tree.addPaintListener(paintListner);

		TreeItem parentItem = itemFrom.getParentItem();

		if(parentItem==null){
			parentItem = itemFrom;
		}

		// removeAllMappingTreeListners rebuilds this key with the same formula from the item
		// itself. Both must stay identical, or listeners can no longer be found. Top-level items
		// use their own text as the parent text.
		String key = parentItem.getText()+itemFrom.getText()+itemFrom.hashCode();

		// Direction picks the map pair. Right-to-left uses the outbound maps, and the other
		// direction uses the InBound maps.
		HashMap map = rightToLeft?destinationTreePaintListnerMap:destinationPaintListnerMapInBound;


		addInHashMap(map,key,paintListner, item);



		//----------------------- code for creating dotted line on mapping panel's vertical line -------------------------

		//fetching the current sash
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");

		// Assumes the session's current sash is an OutboundSash; any other type throws
		// ClassCastException.
		OutboundSash outboundSash = (OutboundSash) currentSash;

		//fetching the tree associate with mapping panel
		Tree mappingPanelTree = outboundSash.mapTree;

		//calculating the bounds of the mapping panel
		Rectangle sashRectangle = mappingPanelTree.getBounds();

		//creating gc against the tree to draw the dotted line
		GC sashgc = new GC(mappingPanelTree);

		sashgc.setLineStyle(SWT.LINE_DOT);

		if(rightToLeft){

			sashgc.drawLine(sashRectangle.x, itemRectangle.y + fromRectangle.height/2, sashRectangle.x + sashRectangle.width,fromRectangle.y + fromRectangle.height/2);

		}else{

			sashgc.drawLine(sashRectangle.x + sashRectangle.width,itemRectangle.y + itemRectangle.height/2, sashRectangle.x, fromRectangle.y + fromRectangle.height/2);
		}

		sashgc.dispose();




		//------------------code for storing dotted line listener in  a map for further referefnce(mapping panels specific) -------------


		TreePaintListner mapPaintListner = new TreePaintListner(null,outboundSash.mapTree, item, itemFrom, rightToLeft,false,0);

		mappingPanelTree.addPaintListener(mapPaintListner);

		HashMap mapTreeListnerMap = rightToLeft?treeMapPaintListnerMap:treeMapPaintListnerMapInBound;

		addInHashMap(mapTreeListnerMap,key,mapPaintListner, item);

		return true;
	}

	/**
	 * Each key maps to a list of {listener, item} pairs, so one source item can have several
	 * lines. A key present with a null value is replaced by a new list.
	 */
	public static void addInHashMap(HashMap map,String key,Object obj, TreeItem item){

		if(map.containsKey(key) && map.get(key)!=null){

			ArrayList list = (ArrayList)map.get(key);

			Object[] coupledValue2 = new Object[2];
			coupledValue2[0] = obj;
			coupledValue2[1] = item;
			list.add(coupledValue2);


		}else{

			ArrayList listnew = new ArrayList();

			Object[] coupledValue = new Object[2];
			coupledValue[0] = obj;
			coupledValue[1] = item;

			listnew.add(coupledValue);

			map.put(key,listnew);
		}

	}

	/**
	 * Redraws all three trees, but only in in/out map mode. That repaint makes the stored
	 * listeners draw their lines again.
	 */
	public static void refreshDrawLines(){

		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");

		OutboundSash outboundSash = (OutboundSash) currentSash;

		if(outboundSash.isInoutMap()){

			Tree sourceBodyTree = getCurrentSourceTree();

			Tree bodyTree = getCurrentTargetTree();
			outboundSash.mapTree.redraw();

			bodyTree.redraw();

			sourceBodyTree.redraw();

		}

	}

	/**
	 * Redraws the mapping tree plus only the side for the given direction.
	 */
	public static void refreshDrawLines(boolean rightToLeft){

		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");

		OutboundSash outboundSash = (OutboundSash) currentSash;

		if(outboundSash.isInoutMap()){

			Tree sourceBodyTree = getCurrentSourceTree();

			Tree bodyTree = getCurrentTargetTree();

			outboundSash.mapTree.redraw();
			if(!rightToLeft){
				sourceBodyTree.redraw();
			}else{
				bodyTree.redraw();
			}

		}

	}


	/**
	 * Expands item and each ancestor that has a parent. The top-level item is never expanded by
	 * this loop.
	 */
	private static void expandParentNodes(TreeItem item){
		if(item!=null){
            while (true) {
                if (!(item.getParentItem() != null)) break;
                item.setExpanded(true);
                item = item.getParentItem();
            }
		}
	}

	public static void createMappingModeHelp() {
		//fetch current sash.
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");

		OutboundSash outboundSash = (OutboundSash) currentSash;

		ViewForm templatePropertiesViewForm = outboundSash.templatePropertiesViewForm;

		templatePropertiesViewForm.setContent(null);

		Composite helpComposite = new Composite(templatePropertiesViewForm,SWT.NONE);

		helpComposite.setLayout(new FormLayout());

		Label lblIcon = new Label(helpComposite,SWT.LEFT);

		lblIcon.setImage(ImageManager.imgHelpIcon16);

		Label lblCaption = new Label(helpComposite,SWT.LEFT);

		lblCaption.setText(LocalizedText.getLocalizedString("LBL_HELP"));

		FormData data = new FormData();

		data.top = new FormAttachment(0,2);
		data.left = new FormAttachment(0,2);

		lblIcon.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0,4);
		data.left = new FormAttachment(lblIcon,5);
		lblCaption.setLayoutData(data);

		// The help path is resolved from the process working directory. It goes to
		// "../docs/<RESOURCE_PATH>/...", so it depends on where the application is started.
		File file = new File(".");

		String url = file.getAbsolutePath()+"/../docs/"+Session.getAttribute("RESOURCE_PATH")+"/Workbench/screens/outbound/dragdrop.html";

		Browser browser = Session.createHelpScreen(templatePropertiesViewForm, url);

		templatePropertiesViewForm.setTopLeft(helpComposite);

		templatePropertiesViewForm.setTopRight(null);

		templatePropertiesViewForm.setContent(browser);

		// Layout is needed after swapping the ViewForm content, or the new controls are not sized.
		outboundSash.triSashForm.layout();

		Utils.changeStyles(helpComposite);

	}

	/**
	 * leftToRight selects the outbound old items and maps; otherwise the inbound ones are used.
	 * Trees are only redrawn when there were old items to clear.
	 */
	public static void removeAllMappigTreeListners(OutboundSash outboundSash, boolean leftToRight){


		//determining origin tree.
		Tree originTree = leftToRight? getCurrentTargetTree():getCurrentSourceTree();

		//determining source tree(from which line orignate).
		Tree sourcetTree = leftToRight? getCurrentSourceTree():getCurrentTargetTree();

		//determining the old items list from where line originate.
		List oldItems = leftToRight?outboundSash.oldItems:outboundSash.inBoundOldItems;

		if(originTree!=null && sourcetTree!=null){

			//finally calling the method to remove the treeListners.
			removeAllMappingTreeListners(outboundSash, originTree, sourcetTree, oldItems, leftToRight);

			if(!oldItems.isEmpty()){

				//redrawing the lines for all trees.
				refreshDrawLines();

			}

		}

	}


	/**
	 * For each old item still alive, this detaches and forgets its listeners in all three maps:
	 * destination, middle panel and origin. Keys follow the same parent-text + text + hashCode
	 * formula used when they were stored.
	 */
	public static void removeAllMappingTreeListners(OutboundSash outboundSash, Tree originTree, Tree sourcetTree,List oldItems,boolean leftToRight){


		//fetch the destination tree pain tlistement map.
		HashMap map = leftToRight?destinationTreePaintListnerMap:destinationPaintListnerMapInBound;

		//fetch the target tree pain tlistement-- middle-panel.
		HashMap mapMiddle = leftToRight?treeMapPaintListnerMap:treeMapPaintListnerMapInBound;

		//fetch the target tree pain tlistement.
		HashMap originMap = leftToRight?OutboundSash.originTreePaintListnerMap:OutboundSash.originPaintListnerMapInBound;


		int length = 0;

		if(oldItems!=null){

			int size = oldItems.size();

			for(int i=0;i<size;i++){

				TreeItem childItem = (TreeItem) oldItems.get(i);

				// Disposed items are skipped, because getText() on them would throw. Their map
				// entries are left as they are.
				if(childItem.isDisposed()){
					continue;
				}

				TreeItem parentItem = childItem.getParentItem();

				if(childItem!=null && parentItem == null){

					parentItem = childItem;
				}

				if(!childItem.isDisposed() && !parentItem.isDisposed()){

					String key = parentItem.getText()+childItem.getText()+childItem.hashCode();

					//fetch all listners for a key
					ArrayList mapList = (ArrayList)map.get(key);

					if(mapList!=null && mapList.size()>0){

						length = mapList.size();

						for(int k=0;k<length;k++){

							Object[] coupledValue = (Object[])mapList.get(k);

							TreePaintListner listner = (TreePaintListner) coupledValue[0];

							if(listner!=null)
								//removing the listner from the destination tree.
								sourcetTree.removePaintListener(listner);
						}
					}


					//remove now mapping from maps also.
					map.remove(key);


					//fetch all listners for a key
					ArrayList mapMiddleList = (ArrayList)mapMiddle.get(key);

					if(mapMiddleList!=null && mapMiddleList.size()>0){

						length = mapMiddleList.size();

						for(int k=0;k<length;k++){

							Object[] coupledValue = (Object[])mapMiddleList.get(k);
							//get the tree paint listner from the association
							TreePaintListner listner2 = (TreePaintListner)coupledValue[0];
							//if not null, then remove the paintlistner from the tree.
							if(listner2!=null){
								outboundSash.mapTree.removePaintListener(listner2);
							}
						}
					}


					//remove the map .
					mapMiddle.remove(key);


					//fetch all listners for a key
					ArrayList originMapList = (ArrayList)originMap.get(key);

					if(originMapList!=null && originMapList.size()>0){

						length = originMapList.size();

						for(int k=0;k<length;k++){

							Object[] coupledValue = (Object[])originMapList.get(k);
							//converting it into proper listner.
							OriginTreePaintListner listner = (OriginTreePaintListner)coupledValue[0];
							//if listner is not mpty then remove listner from tree.
							if (listner != null) {
								originTree.removePaintListener(listner);
							}
						}
					}

					//remove the map .
					originMap.remove(key);

				}
			}
		}


	}

	/**
	 * Only empties the lookup maps. Listeners already attached to trees are not removed here.
	 */
	public static void clearListnersMaps(){

		//clear the map of destination tree(left tree listeners)


		if(!destinationTreePaintListnerMap.isEmpty()){


			destinationTreePaintListnerMap.clear();

			//clear the map of middle tree (mapping pane listeners)
		}

		if(!treeMapPaintListnerMap.isEmpty()){

			treeMapPaintListnerMap.clear();
		}

		if(!treeMapPaintListnerMapInBound.isEmpty()){

			treeMapPaintListnerMapInBound.clear();
		}

		if(!destinationPaintListnerMapInBound.isEmpty()){

			destinationPaintListnerMapInBound.clear();
		}


		if(!OutboundSash.outboundTreeListnerMap.isEmpty()){

			OutboundSash.outboundTreeListnerMap.clear();
		}

		if(!OutboundSash.outbound_RectTreeMap.isEmpty()){

			OutboundSash.outbound_RectTreeMap.clear();
		}

	}


	/**
	 * Index 0, 1 and 2 give the header, body and trailer source trees. Any other index gives null.
	 */
	public static Tree getPreviousSelectedTree(int index){

		try{

			if(index == 0) {
				return sourceHeaderTree;
			}else if(index == 1) {
				return sourceBodyTree;
			}else if(index == 2) {
				return sourceTrailerTree;
			}

		}catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}


	/**
	 * Walks the visible part of the tree. Every item is synchronized, but children are only
	 * visited when their parent is expanded, because collapsed rows have no usable bounds.
	 */
	public static void removeTreeMappingListnersOnCollapse(OutboundSash outboundSash, TreeItem[] items, List oldItems, Tree sourceTree, Tree originTree, boolean rightToLeft){

		if(items!=null && items.length>0){

			for(int i=0;i<items.length;i++){

				TreeItem treeItem = items[i];

				if(treeItem.getItemCount()>0){

					if(treeItem.getExpanded()){

						synchronizeNewWithOldItems(outboundSash, treeItem, oldItems, sourceTree, originTree, rightToLeft);

						removeTreeMappingListnersOnCollapse(outboundSash, treeItem.getItems(), oldItems,sourceTree, originTree, rightToLeft);

					}else{
						synchronizeNewWithOldItems(outboundSash, treeItem, oldItems,sourceTree, originTree, rightToLeft);
					}

				}else{
					synchronizeNewWithOldItems(outboundSash, treeItem, oldItems,sourceTree, originTree, rightToLeft);
				}
			}
		}
	}


	/**
	 * Turns the item's data into one or more three-part keys (record type, map name, parent path).
	 * Each key is checked against oldItems. The data type decides how many keys are made: one per
	 * Variable, inbound field or condition side.
	 */
	public static void synchronizeNewWithOldItems(OutboundSash outboundSash,TreeItem item, List oldItems,Tree sourceTree, Tree originTree, boolean rightToLeft){

		//fetching the item object

		Object itemData = item.getData();

		Field itemField = null;

		String fieldsValue[] = null;

		//if instance of Field
		if( itemData instanceof Field){

			itemField = (Field) itemData;

			fieldsValue = getValuesFromItemData(itemField);

			//call to synchronize and draw lines accrodingly.
			synchronizedWithOldItems(fieldsValue,outboundSash,oldItems, sourceTree, originTree, item,rightToLeft);

		}else if(itemData instanceof VariableList){			//if instance of Variable List.

			VariableList variableList = (VariableList) itemData;

			if(variableList!=null && variableList.size()>0){

				for (Variable variable : variableList) {

					HashMap fieldMap = variable.getFieldMap();

					if(fieldMap!=null){

						// Variables carry their key parts as map entries, not as a Field, so
						// missing entries stay null.
						String recordName1 = (String)fieldMap.get("RECORD_TYPE");
						String fieldName1 = (String)fieldMap.get("MAPNAME");
						String dataFromParent1 = (String)fieldMap.get("PARENT");
						fieldsValue = new String[]{recordName1, fieldName1, dataFromParent1 };

						//call to synchronize and draw lines accrodingly.
						synchronizedWithOldItems(fieldsValue,outboundSash,oldItems, sourceTree, originTree, item,rightToLeft);
					}

				}

			}

		}else if(itemData instanceof CustomDBField){	//if instance of Custom DB Field

			CustomDBField customDBField = (CustomDBField) itemData;

			//fetching all custom source nodes.
			ArrayList customDBFieldList = customDBField.getInboundFieldList();

			for(int s=0;s<customDBFieldList.size();s++){

				Field custField = (Field)customDBFieldList.get(s);

				fieldsValue = getValuesFromItemData(custField);

				//call to synchronize and draw lines accrodingly.
				synchronizedWithOldItems(fieldsValue,outboundSash, oldItems, sourceTree, originTree, item,rightToLeft);

			}


		}else if (itemData instanceof Plugin){	//if instance of Plugin

			Plugin plugin = (Plugin) itemData;

			//fetching all plugin source nodes.
			ArrayList pluginFieldList = plugin.getInboundFieldList();

			for(int s=0;s<pluginFieldList.size();s++){

				Field pluginField = (Field)pluginFieldList.get(s);

				fieldsValue = getValuesFromItemData(pluginField);

				//call to synchronize and draw lines accrodingly.
				synchronizedWithOldItems(fieldsValue, outboundSash,  oldItems,sourceTree, originTree, item,rightToLeft);

			}


		}else if(itemData instanceof ConditionalFields){	//if instance of ConditionalFields


			ConditionalFields conditinalFields = (ConditionalFields) itemData;

			Condition condition = conditinalFields.getCondition();

			ArrayList<Condition> conditionList = condition.getConditionList();


			// Each condition is checked twice, once for its first operand and once for its second.
			// The same array is refilled between the two calls.
			for (Condition cond : conditionList) {


				String str[] = new String[3];
				if(condition!=null) {
					str[0] = cond.getRecordType();
					str[1] = cond.getMapName();
					str[2] = cond.getParentString();
				}


				//call to synchronize and draw lines accrodingly.
				synchronizedWithOldItems(str, outboundSash,oldItems, sourceTree, originTree, item,rightToLeft);


				String recordName2 = cond.getRecordType2();
				String fieldName2 = cond.getMapName2();
				String dataFromParent2 = cond.getParentString2();

				str[0] = recordName2;
				str[1] = fieldName2;
				str[2] = dataFromParent2;

				//call to synchronize and draw lines accrodingly.
				synchronizedWithOldItems(str, outboundSash,oldItems,sourceTree, originTree, item,rightToLeft);

			}

		}else if(itemData instanceof com.norsalor.bridgegate.Record){    //if instance of Record.

			com.norsalor.bridgegate.Record record = (com.norsalor.bridgegate.Record) itemData;

			String recordName = "";
			String itemDataParent = "";

			if(record!=null){

				recordName = record.getName();

				StringBuilder recordParentName = new StringBuilder();

				// The record's own key uses an empty map name and a parent path without the "NONE"
				// lead.
				while(record.getParentRecord()!=null){

					recordParentName.insert(0, "\u001e"+record.getParent());
					record = record.getParentRecord();

				}

				itemDataParent = recordParentName.toString().trim();

				String str[] = new String[]{recordName, "", itemDataParent};

				//call to synchronize and draw lines accrodingly.
				synchronizedWithOldItems(str, outboundSash,oldItems,sourceTree, originTree, item,rightToLeft);

			}

		}else if(itemData instanceof Loop){

			Loop loop = (Loop) itemData;

			String recordName = loop.getType();

			String itemDataParent = loop.getParentString();

			// In XML mode a loop is matched through its field's key. Otherwise it is matched by
			// its type and parent string.
			if(isXML()) {
				String[] fieldString = getValuesFromItemData(loop.getField());
				if(fieldString!=null && fieldString.length>0){
					//call to synchronize and draw lines accrodingly.
					synchronizedWithOldItems(fieldString, outboundSash,oldItems, sourceTree, originTree, item,rightToLeft);
				}
			}else {
				String str[] = new String[]{recordName, "", itemDataParent};
				//call to synchronize and draw lines accrodingly.
				synchronizedWithOldItems(str,outboundSash,oldItems, sourceTree, originTree, item,rightToLeft);
			}
		}


	}

    /*
     * Controller for the outbound mapping screen. All state is static, so it is shared by every
     * outbound sash in the session.
     */

    // Removes the collapse listeners of every old item whose data refers to the given field values.
    private static void synchronizedWithOldItems(String[] fieldsValue, OutboundSash outboundSash, List oldItems,
            Tree sourceTree, Tree originTree, TreeItem item, boolean rightToLeft) {
        for (int j = 0; j < oldItems.size(); j++) {
            TreeItem oldItem = (TreeItem) oldItems.get(j);
            if (!oldItem.isDisposed()) {
                Object oldData = oldItem.getData();
                if (oldData instanceof Field) {
                    Field oldField = (Field) oldData;
                    String[] oldFieldVaues = getValuesFromItemData(oldField);
                    // fieldsValue is a triple: record type, map name and parent string, in that
                    // order. Arrays.equals needs the same length and order, so a null fieldsValue
                    // never matches.
                    if (fieldsValue != null && oldFieldVaues != null && Arrays.equals(fieldsValue, oldFieldVaues)) {
                        outboundSash.removeSubListnerFromTreeOnCollapse(oldItem, originTree, sourceTree, oldItems, item,
                                rightToLeft);
                    }
                } else if (oldData instanceof VariableList) {
                    VariableList variableList = (VariableList) oldData;
                    // A list item matches if any one of its variables matches. The removal can
                    // then run once per matching variable.
                    for (Variable variable : variableList) {
                        HashMap hashMap = variable.getFieldMap();
                        String dataFromParent = getParentName(variable.getField());
                        String[] tempArray = {(String) hashMap.get("RECORD_TYPE"), (String) hashMap.get("MAPNAME"),
                                dataFromParent};
                        if (tempArray != null && fieldsValue != null && Arrays.equals(tempArray, fieldsValue)) {
                            outboundSash.removeSubListnerFromTreeOnCollapse(oldItem, originTree, sourceTree, oldItems,
                                    item, rightToLeft);
                        }
                    }
                } else if (oldData instanceof CustomDBField) {
                    CustomDBField customDBField = (CustomDBField) oldData;
                    // For a custom DB field, every inbound field is compared, and each match
                    // triggers a removal.
                    ArrayList customDBFieldList = customDBField.getInboundFieldList();
                    for (int s = 0; s < customDBFieldList.size(); s++) {
                        Field custField = (Field) customDBFieldList.get(s);
                        String[] fieldStrings = getValuesFromItemData(custField);
                        if (fieldStrings != null && fieldsValue != null && Arrays.equals(fieldStrings, fieldsValue)) {
                            outboundSash.removeSubListnerFromTreeOnCollapse(oldItem, originTree, sourceTree, oldItems,
                                    item, rightToLeft);
                        }
                    }
                } else if (oldData instanceof Plugin) {
                    Plugin plugin = (Plugin) oldData;
                    ArrayList pluginFieldList = plugin.getInboundFieldList();
                    for (int s = 0; s < pluginFieldList.size(); s++) {
                        Field pluginField = (Field) pluginFieldList.get(s);
                        // Null entries in the plugin's inbound list are skipped rather than
                        // compared.
                        if (pluginField != null) {
                            String[] outBoundStrings = getValuesFromItemData(pluginField);
                            if (outBoundStrings != null && fieldsValue != null
                                    && Arrays.equals(outBoundStrings, fieldsValue)) {
                                outboundSash.removeSubListnerFromTreeOnCollapse(oldItem, originTree, sourceTree,
                                        oldItems, item, rightToLeft);
                            }
                        }
                    }
                } else if (oldData instanceof Loop) {
                    Loop loop = (Loop) oldData;
                    String inBoundName = loop.getType();
                    String parentName = loop.getParentString();
                    // A loop is matched on its type against element 0 and its trimmed parent
                    // string against element 2. The map name in element 1 is not checked.
                    if (fieldsValue != null && inBoundName != null && inBoundName.equals(fieldsValue[0])) {
                        if (fieldsValue[2] != null && parentName != null && fieldsValue[2].equals(parentName.trim())) {
                            outboundSash.removeSubListnerFromTreeOnCollapse(oldItem, originTree, sourceTree, oldItems,
                                    item, rightToLeft);
                        }
                    } else if (isXML()) {
                        String[] loopFieldValues = getValuesFromItemData(loop.getField());
                        if (fieldsValue != null && loopFieldValues != null
                                && Arrays.equals(fieldsValue, loopFieldValues)) {
                            outboundSash.removeSubListnerFromTreeOnCollapse(oldItem, originTree, sourceTree, oldItems,
                                    item, rightToLeft);
                        }
                    }
                } else if (oldData instanceof com.norsalor.bridgegate.Record) {
                    com.norsalor.bridgegate.Record record = (com.norsalor.bridgegate.Record) oldData;
                    String recordName = "";
                    if (record != null) {
                        recordName = record.getName();
                        StringBuilder recordParentName = new StringBuilder();
                        // Walks up to the root record. Each ancestor level prepends a separator
                        // character and a parent name, so the outermost level ends up first.
                        while (record.getParentRecord() != null) {
                            recordParentName.insert(0, "\u001e" + record.getParent());
                            record = record.getParentRecord();
                        }
                        // fieldsValue is indexed here without a null check. It must be non-null
                        // whenever a record item is among the old items.
                        if (recordName != null && recordName.equals(fieldsValue[0])) {
                            if (fieldsValue[2] != null && fieldsValue[2].equals(recordParentName.toString().trim())) {
                            }
                            outboundSash.removeSubListnerFromTreeOnCollapse(oldItem, originTree, sourceTree, oldItems,
                                    item, rightToLeft);
                        }
                    }
                } else if (oldData instanceof ConditionalFields) {
                    ConditionalFields conditionalFields = (ConditionalFields) oldData;
                    Condition condition = conditionalFields.getCondition();
                    ArrayList<Condition> conditionList = condition.getConditionList();
                    for (Condition cond : conditionList) {
                        String recordName = cond.getRecordType();
                        String fieldName = cond.getMapName();
                        String dataFromParent = cond.getParentString();
                        String[] firstValues = {recordName, fieldName, dataFromParent};
                        String recordName2 = cond.getRecordType2();
                        String fieldName2 = cond.getMapName2();
                        String dataFromParent2 = cond.getParentString2();
                        String[] secondValues = {recordName2, fieldName2, dataFromParent2};
                        // A condition compares both of its operand triples. A match on either side
                        // triggers the removal for this old item.
                        boolean mapField = fieldsValue != null && Arrays.equals(fieldsValue, firstValues);
                        boolean mapField2 = fieldsValue != null && Arrays.equals(fieldsValue, secondValues);
                        if (!mapField && !mapField2) {
                            continue;
                        }
                        outboundSash.removeSubListnerFromTreeOnCollapse(oldItem, originTree, sourceTree, oldItems, item,
                                rightToLeft);
                    }
                }
            }
        }
    }

    /**
     * Detaches the line listeners of every item in the subtree, depth first, and drops each one
     * from the sash's old item list. Recursion depth equals the tree depth.
     */
    public static void traverseToRemoveChildLines(OutboundSash outboundSash, TreeItem[] items, Tree sourceTree,
            Tree tree, boolean rightToLeft) {
        if (items != null && items.length > 0) {
            for (int i = 0; i < items.length; i++) {
                TreeItem item = items[i];
                // The parent's listener is removed before its children are visited.
                outboundSash.removeSubListnerFromTree(item, sourceTree, tree, rightToLeft);
                outboundSash.oldItems.remove(item);
                traverseToRemoveChildLines(outboundSash, item.getItems(), sourceTree, tree, rightToLeft);
            }
        }
    }

    // Returns true for a non-empty type that is none of the system record types.
    private static boolean isIgnorableFieldType(String desc) {
        // The comparison ignores case. Null or blank input returns false, and so does any of the
        // listed system types.
        if (desc != null && desc.trim().length() != 0 && !"SESSION_DATA".equalsIgnoreCase(desc)
                && !"VALIDATION_ERRORS".equalsIgnoreCase(desc) && !"PROCESSING_ERRORS".equalsIgnoreCase(desc)
                && !"TRANSLATION_ERRORS".equalsIgnoreCase(desc) && !"STATUS_MESSAGES".equalsIgnoreCase(desc)
                && !"SYSTEM_DATA".equalsIgnoreCase(desc) && !"ACCOUNT_KEYS".equalsIgnoreCase(desc)
                && !"TRADING_PARTNER_KEYS".equalsIgnoreCase(desc)) {
            return true;
        }
        return false;
    }

    // Draws a dotted connector line from the item to the tree edge and registers a paint listener for it.
    public static boolean drawSourceTreeLine(Tree bodyTree, TreeItem item, boolean rightToLeft) {
        Object itemData = item.getData();
        boolean description = false;
        if (itemData instanceof Field) {
            description = isIgnorableFieldType(((Field) itemData).getRecordType());
        } else if (itemData instanceof VariableList) {
            VariableList variableList = (VariableList) itemData;
            int length = variableList.size();
            for (int i = 0; i < length; i++) {
                HashMap fieldMap = variableList.get(i).getFieldMap();
                // Variables without a RECORD_TYPE entry leave the flag untouched. The first
                // qualifying variable ends the search.
                if (fieldMap != null && fieldMap.containsKey("RECORD_TYPE")) {
                    description = isIgnorableFieldType((String) fieldMap.get("RECORD_TYPE"));
                    if (description) {
                        break;
                    }
                }
            }
        } else if (itemData instanceof Plugin) {
            Plugin plugin = (Plugin) itemData;
            ArrayList pluginFieldList = plugin.getInboundFieldList();
            for (int k = 0; k < pluginFieldList.size(); k++) {
                Field pluginField = (Field) pluginFieldList.get(k);
                // Each plugin field must be non-null here, because its record type is read
                // directly.
                description = isIgnorableFieldType(pluginField.getRecordType());
                if (description) {
                    break;
                }
            }
        } else if (itemData instanceof CustomDBField) {
            CustomDBField customDBField = (CustomDBField) itemData;
            ArrayList customDBFieldList = customDBField.getInboundFieldList();
            for (int k = 0; k < customDBFieldList.size(); k++) {
                Field csDBField = (Field) customDBFieldList.get(k);
                description = isIgnorableFieldType(csDBField.getRecordType());
                if (description) {
                    break;
                }
            }
        } else if (itemData instanceof com.norsalor.bridgegate.Record) {
            com.norsalor.bridgegate.Record record = (com.norsalor.bridgegate.Record) itemData;
            String inBoundRecordName = record.getName();
            while (record.getParentRecord() != null) {
                record = record.getParentRecord();
            }
            // Only the item's own record name is tested. The walk up the parents does not change
            // the result.
            description = isIgnorableFieldType(inBoundRecordName);
        } else if (itemData instanceof Loop) {
            Loop loop = (Loop) itemData;
            String inBoundName = loop.getType();
            description = isIgnorableFieldType(inBoundName);
        } else if (itemData instanceof ConditionalFields) {
            ConditionalFields conditionalFields = (ConditionalFields) itemData;
            Condition con = conditionalFields.getCondition();
            ArrayList<Condition> conditionList = con.getConditionList();
            // There is no break, so the last non-null condition decides the flag. When a condition
            // has no first record type, its second one is used.
            for (Condition condition : conditionList) {
                if (condition != null) {
                    String mapRecord = condition.getRecordType() != null ? condition.getRecordType()
                            : condition.getRecordType2();
                    description = isIgnorableFieldType(mapRecord);
                }
            }
        }
        // Only qualifying items get a line and a listener. The return value tells the caller
        // whether one was drawn.
        if (description) {
            Rectangle treeRectangle = bodyTree.getBounds();
            Rectangle itemRectangle = item.getBounds();
            OriginTreePaintListner listner = new OriginTreePaintListner(bodyTree, item, rightToLeft);
            bodyTree.addPaintListener(listner);
            TreeItem parentItem = item.getParentItem();
            if (parentItem == null) {
                parentItem = item;
            }
            // The hash code keeps items with the same text under the same parent apart. A
            // top-level item uses its own text as its parent part.
            String key = parentItem.getText() + item.getText() + item.hashCode();
            // rightToLeft selects which of the two sash maps owns the listener.
            HashMap map = rightToLeft ? OutboundSash.originTreePaintListnerMap
                    : OutboundSash.originPaintListnerMapInBound;
            addInHashMap(map, key, listner, item);
            // The line is drawn once now. The registered listener redraws it on later paints.
            GC gc = new GC(bodyTree);
            gc.setLineStyle(SWT.LINE_DOT);
            if (rightToLeft) {
                // The line runs at the item's vertical centre, from 10 px left of the item to the
                // tree's x. For example, an item at x=40, y=100, height 20 gives a line at y=110
                // from x=30.
                gc.drawLine(itemRectangle.x - 10, itemRectangle.y + itemRectangle.height / 2, treeRectangle.x,
                        itemRectangle.y + itemRectangle.height / 2);
            } else {
                // Left-to-right lines start at the item's right edge and run to the sum of the
                // item and tree widths.
                gc.drawLine(itemRectangle.x + itemRectangle.width, itemRectangle.y + itemRectangle.height / 2,
                        itemRectangle.width + treeRectangle.width, itemRectangle.y + itemRectangle.height / 2);
            }
            // The GC holds a native handle, so it is released right after drawing.
            gc.dispose();
        }
        return description;
    }

    public static void clearInOutHashMap() {
        if (!destinationTreePaintListnerMap.isEmpty()) {
            destinationTreePaintListnerMap.clear();
        }
        if (!treeMapPaintListnerMap.isEmpty()) {
            treeMapPaintListnerMap.clear();
        }
        if (!treeMapPaintListnerMapInBound.isEmpty()) {
            treeMapPaintListnerMapInBound.clear();
        }
        if (!destinationPaintListnerMapInBound.isEmpty()) {
            destinationPaintListnerMapInBound.clear();
        }
    }

    public static void calcPercentMapped() {
        percentMapped = 0;
        fieldCount = 0;
        mappedCount = 0;

        // Header, body and trailer trees all add to the same counters. Any missing or empty tree
        // is skipped.
        Tree tree = getHeaderTree();
        if (tree != null) {
            if (tree.getItemCount() > 0) {
                countFieldsAndMappedRecurse(tree.getItems());
            }
        }

        tree = getBodyTree();
        if (tree != null) {
            if (tree.getItemCount() > 0) {
                countFieldsAndMappedRecurse(tree.getItems());
            }
        }

        tree = getTrailerTree();
        if (tree != null) {
            if (tree.getItemCount() > 0) {
                countFieldsAndMappedRecurse(tree.getItems());
            }
        }

        if (fieldCount > 0) {
            // Integer division truncates. For example, 2 of 3 mapped gives 66, and 199 of 200
            // gives 99, so only a complete mapping reaches 100.
            percentMapped = (100 * mappedCount / fieldCount);
        }

        Color color = Session.getBlack();
        // The panel is cleared first, so no stale percentage remains when the mode check below
        // fails.
        StatusbarManager.setPanel2a("", color);
        if (percentMapped == 100) {
            color = display.getSystemColor(SWT.COLOR_DARK_GREEN);
        } else if (percentMapped > 74) {
            color = new Color(display, 255, 127, 0);
        } else {
            color = display.getSystemColor(SWT.COLOR_RED);
        }
        // Update status bar if in Outbound Mode or Mapmode
        String text = StatusbarManager.getPanel2();
        // The percentage is shown only while the panel text starts with the outbound or map-mode
        // label.
        if ((text.startsWith(LocalizedText.getLocalizedString("STAT_OUTBOUND")) || (text.startsWith(LocalizedText.getLocalizedString("STAT_MAPMODE"))))) {
            StatusbarManager.setPanel2a(" " + percentMapped + " %  " + LocalizedText.getLocalizedString("STAT_MAPPED"), color);
        }
    }

    private static void countFieldsAndMappedRecurse(TreeItem[] items) {
        for (int i = 0; i < items.length; i++) {
            TreeItem item = items[i];
            Object obj = item.getData();
            // Fields always count. Loops count only in XML mode, because there they map like
            // fields.
            if ((obj instanceof Field) || ((obj instanceof Loop) && isXML())) {
                fieldCount++;
                // Any image other than the question mark counts as mapped, including an error image.
                if ((item.getImage() != null) && !(item.getImage().equals(ImageManager.imgQuestion24x16))) {
                    mappedCount++;
                }
            }
            // Children are counted whatever the parent's type.
            if (item.getItemCount() > 0) {
                countFieldsAndMappedRecurse(item.getItems());
            }
        }
    }

    /**
     * Inserts a copy of the node right after item, under the same parent, with the node's children
     * copied too. item must have a parent item, and the incoming result is ignored.
     */
    public static TreeItem displayFieldToNextPosition(TreeItem result, TreeItem item, TreeItemHolder node) {
        Object data = node.getData();
        TreeItem treeItem = item.getParentItem();
        // The index is taken from item's position within treeItem, so the new entry lands directly
        // after it.
        int nextIndex = getNextIndex(item, treeItem);
        result = new TreeItem(treeItem, SWT.NONE, nextIndex);
        result.setText(data.toString());
        result.setData(data);
        setIcon(data, result, isHeader(), isTrailer());
        if (node.getItemCount() > 0) {
            recurseChildren(node, result);
        }
        return result;
    }

    /**
     * Shows the label beneath the tab folder. The folder's bottom is raised to 85 px above the
     * form's edge, which is 2*5 + 75, to leave room for the label.
     */
    private static void setLblFieldPropsLayout(OutboundSash sash, String str) {
        sash.lblFieldProps.setText(str);
        sash.lblFieldProps.setVisible(true);
        FormData fd = (FormData) sash.tabFolder.getLayoutData();
        fd.bottom = new FormAttachment(100, -(2 * 5) - 75);
        fd = new FormData();
        fd.top = new FormAttachment(sash.tabFolder, 8);
        fd.left = new FormAttachment(0, 10);
        sash.lblFieldProps.setLayoutData(fd);
        sash.recordTreeComposite.layout();
    }


    /**
     * Only the subtree under the first top-level body item is scanned. A failure is logged, and
     * numbering then continues from what was found.
     */
    public static String createNewElementName() {
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        OutboundSash outboundSash = (OutboundSash) currentSash;
        Tree bodyTree = outboundSash.bodyTree;

        // Result is the localized "unnamed" text with some number appended.
        String retVal = LocalizedText.getLocalizedString("UNNAMED");
        int bodyNum = 0;
        try {
            // First child should be "Body"
            TreeItem[] items = bodyTree.getItems();
            if (items.length > 0) {
                TreeItem item = items[0];
                // Children of "Body" are the "records"
                items = item.getItems();
                if (items.length > 0) {
                    for (int i = 0; i < items.length; i++) {
                        item = items[i];
                        bodyNum = createNewElementNameRecurse(item, bodyNum);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The next name is one above the highest number in use. For example, Unnamed3 and Unnamed7
        // give Unnamed8, and no matches give Unnamed1.
        bodyNum = bodyNum + 1;
        return (retVal + bodyNum);
    }

    private static int createNewElementNameRecurse(TreeItem parentItem, int newNumber) {
        String retVal = LocalizedText.getLocalizedString("UNNAMED");
        String thisItemName = parentItem.getText();
        // Remove some formatting characters
        thisItemName = thisItemName.replace('<', ' ');
        thisItemName = thisItemName.replace('>', ' ');
        thisItemName = thisItemName.trim();
        boolean okToTest = false;

        // Only XML loops and XML fields that are not attributes are tested.
        Object obj = parentItem.getData();
        if ((obj instanceof Loop) || (obj instanceof Field)) {
            if (obj instanceof Loop) {
                Loop loop = (Loop) obj;
                if (loop.isXML) {
                    okToTest = true;
                }
            } else if (obj instanceof Field) {
                Field fld = (Field) obj;
                if (fld.isXML && !fld.isAttribute()) {
                    okToTest = true;
                }
            }
            // The prefix test ignores case, and the number must be the whole remaining suffix.
            if (okToTest && (thisItemName != null) && (thisItemName.toUpperCase().startsWith(retVal.toUpperCase()))) {
                try {
                    String strNumber = thisItemName.substring(thisItemName.indexOf(retVal) + retVal.length());
                    if (strNumber != null && !strNumber.isEmpty() && TextUtil.isNumeric(strNumber)) {
                        int thisNumber = Integer.parseInt(strNumber);
                        newNumber = Math.max(thisNumber, newNumber);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // Now check children (if any)
        TreeItem[] items = parentItem.getItems();
        if (items.length > 0) {
            for (int i = 0; i < items.length; i++) {
                TreeItem item = items[i];
                newNumber = createNewElementNameRecurse(item, newNumber);
            }
        }
        return newNumber;
    }

    /**
     * Same numbering as element names, but only XML attribute fields are counted. Elements and
     * attributes therefore have separate sequences.
     */
    public static String createNewAttributeName() {
        ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
        OutboundSash outboundSash = (OutboundSash) currentSash;
        Tree bodyTree = outboundSash.bodyTree;

        // Result is the localized "unnamed" text with some number appended.
        String retVal = LocalizedText.getLocalizedString("UNNAMED");
        int bodyNum = 0;
        try {
            // first child should be "Body"
            TreeItem[] items = bodyTree.getItems();
            if (items.length > 0) {
                TreeItem item = items[0];
                // Children of "Body" are the "records"
                items = item.getItems();
                if (items.length > 0) {
                    for (int i = 0; i < items.length; i++) {
                        item = items[i];
                        bodyNum = createNewAttributeNameRecurse(item, bodyNum);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        bodyNum = bodyNum + 1;
        return retVal + bodyNum;
    }

    private static int createNewAttributeNameRecurse(TreeItem parentItem, int newNumber) {
        String retVal = LocalizedText.getLocalizedString("UNNAMED");
        String thisItemName = parentItem.getText();
        // trim off the prepended "Attribute:"
        thisItemName = thisItemName.replace("Attribute:", "");
        thisItemName = thisItemName.trim();

        // Test attributes (only "fields" can be attributes).
        Object obj = parentItem.getData();
        if (obj instanceof Field) {
            Field fld = (Field) obj;
            if (fld.isXML && fld.isAttribute()) {
                if ((thisItemName != null) && (thisItemName.toUpperCase().startsWith(retVal.toUpperCase()))) {
                    try {
                        String strNumber = thisItemName.substring(thisItemName.indexOf(retVal) + retVal.length());
                        if (strNumber != null && !strNumber.isEmpty() && TextUtil.isNumeric(strNumber)) {
                            int thisNumber = Integer.parseInt(strNumber);
                            newNumber = Math.max(thisNumber, newNumber);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        // now check element children (if any)
        TreeItem[] items = parentItem.getItems();
        if (items.length > 0) {
            for (int i = 0; i < items.length; i++) {
                TreeItem item = items[i];
                newNumber = createNewAttributeNameRecurse(item, newNumber);
            }
        }
        return newNumber;
    }

    public static void createNewRecordEditRule() {
        // selectedItemScreen must be a LoopScreen here, or the cast throws.
        LoopScreen screen = (LoopScreen) selectedItemScreen;
        Tree fieldRuleTree = screen.fieldRuleTree;

        // Enable the second item of the rule tree's menu.
        Menu condMenu = fieldRuleTree.getMenu();
        // The rule tree's menu must have at least two items.
        condMenu.getItem(1).setEnabled(true);

        EditRule rule = new EditRule();
        rule.setRuleType("FIELD_RULE");
        // The selected item must be a Loop. The rule is attached to it before the tree item is
        // created.
        Loop loop = (Loop) DataProvider.getSelectedItem();
        loop.addRule(rule);

        // The new item is added at the end of the tree, then selected, so selectEditRule works on
        // it.
        TreeItem item = new TreeItem(fieldRuleTree, SWT.NONE);
        item.setText(LocalizedText.getLocalizedString("TXT_INKNOWN_RULE_TYPE"));
        item.setData(rule);
        item.setImage(ImageManager.imgEditRule16);
        fieldRuleTree.setSelection(new TreeItem[]{item});
        screen.selectEditRule();
    }
	
	
	
	
	public static void createNewFieldGroupEditRule(){
		//Get the currently selected screen
		LoopFieldGroupScreen screen = (LoopFieldGroupScreen) selectedItemScreen;
		
        // Get the Situational Field Rules tree from the screen
		Tree fieldRuleTree = screen.situationalFieldRuleTree;

        //Enable the Delete Field Rule menu item since the tree will now hold at least one rule.
        Menu condMenu = fieldRuleTree.getMenu();
        // Menu item 1 is the Delete Field Rule entry, in this method and in both delete methods
        // below.
        condMenu.getItem(1).setEnabled(true);
        

        //create a new EditRule object
        EditRule rule = new EditRule();
        // A new rule starts as a field rule with no type chosen, so the tree shows it as an
        // unknown rule type until it is edited.
        rule.setRuleType("FIELD_RULE");

        //get the current field group and add the EditRule object to it
        FieldGroupLoop fieldGroup = (FieldGroupLoop) DataProvider.getSelectedItem();

		// The model is updated first; the tree item below only points at this same rule object
		// through its data.
		fieldGroup.addRule(rule);

        //Add the item to the tree
        TreeItem item = new TreeItem(fieldRuleTree, SWT.NONE);
        item.setText(LocalizedText.getLocalizedString("TXT_INKNOWN_RULE_TYPE"));
        item.setData(rule);
        item.setImage(ImageManager.imgEditRule16);
        // The new rule is selected so that setSelectionEditRule shows its editor.
        fieldRuleTree.setSelection(new TreeItem[] { item });

        //Update the GUI for the new selection.
        screen.setSelectionEditRule();
		
	}
	
	/**
	 * Removes the first selected rule from the selected loop and from the Field Rules tree; with
	 * nothing selected it only shows an error box.
	 */
	public static void deleteSelectedRecordEditRule(){
		
   	 	//Get the currently selected screen.
   	 	LoopScreen screen = (LoopScreen) selectedItemScreen;

   	 	// Get the Field Rules tree from the screen
   	 	Tree fieldRuleTree = screen.fieldRuleTree;
	
   	 	//Get the currently selected items from the Field Rules Tree
   	 	TreeItem[] items = fieldRuleTree.getSelection();
	
   	 	//Check to see if some items have been selected.
   	 	if (items.length == 0) {
   	 		MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
   	 		box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_SIT_FLD_RULE_TO_DEL"));
   	 		box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
   	 		box.open();
   	 		return;
   	 	}
	
   	 	//Get the EditRule object
   	 	TreeItem item = items[0];
   	 	// Only the first selected item is deleted, even when several are selected.
   	 	EditRule rule = (EditRule)item.getData();
	
	
   	 	//Get the current loop and remove the EditRule object from it
   	 	Loop loop = (Loop) DataProvider.getSelectedItem();
   	 	ArrayList rules = loop.getEditRuleList();
   	 	// The rule is removed by identity, the same object stored as the tree item data when it
   	 	// was created.
   	 	rules.remove(rule);
   	 	
   	 	//Remove the item from the tree
   	 	item.dispose();
	
   	 	//Disable the Delete Field Rule menu item when the tree is empty
   	 	if (fieldRuleTree.getItems().length <= 0) {
   	 		Menu condMenu = fieldRuleTree.getMenu();
   	 		condMenu.getItem(1).setEnabled(false);
   	 	}
	
   	 	screen.selectEditRule();
	
	}
	
	public static void deleteSelectedFieldGroupEditRule(){
		//Get the currently selected screen.
		LoopFieldGroupScreen screen = (LoopFieldGroupScreen)selectedItemScreen;

		//Get the Situational Field Rules tree from the screen
		Tree situationalfieldRuleTree = screen.situationalFieldRuleTree;

		//Get the currently selected items from the SitationalFieldRules Tree
		TreeItem[] items2 = situationalfieldRuleTree.getSelection();

		//Check to see if some items have been selected.
		if (items2.length == 0) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_SIT_FLD_RULE_TO_DEL"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return;
		}

		//Get the EditRule object
		TreeItem item = items2[0];
		// As in deleteSelectedRecordEditRule, only the first selected rule is removed.
		EditRule rule = (EditRule)item.getData();

		//get the current field group and remove the EditRule object from it
		FieldGroupLoop fgLoop = (FieldGroupLoop) DataProvider.getSelectedItem();
		ArrayList rules = fgLoop.getEditRuleList();
		rules.remove(rule);
		//Remove the item from the tree
		item.dispose();

		//Disable the Delete Situational Field Rule menu item when the
		//SitationalFieldRules tree is empty
		if (situationalfieldRuleTree.getItems().length <= 0) {
			Menu condMenu2 = situationalfieldRuleTree.getMenu();
			condMenu2.getItem(1).setEnabled(false);
		}

		//update the GUI for the new selection
		screen.setSelectionEditRule();
	}
	
	/**
	 * Returns the trimmed name cut to trunc characters followed by the localized description
	 * label, e.g. "Customer" with trunc 4 gives "Cust" plus the label; a null or blank name gives
	 * the label alone.
	 */
	public static String getDescriptionTabName(String name, int trunc){
		try {
			if (name == null || name.trim().length() == 0) {
				return LocalizedText.getLocalizedString("LBL_DESC");
			}
			name = name.trim();
			if (name.length() > trunc) {
				name = name.substring(0, trunc);
			}
			return name + " " + LocalizedText.getLocalizedString("LBL_DESC");
		}
		catch(Exception e) {}
		return LocalizedText.getLocalizedString("LBL_DESC");
	}
	
	public static String createNewFieldGroupName(TreeItem parentItem) {
		String retVal = LocalizedText.getLocalizedString("UNNAMED");		
		int newNumber = 0;
		//Now get existing field group name list so that we can construct the unique field group name
		TreeItem[] siblings = parentItem.getItems();
		for (int i = 0; i < siblings.length; i++) {
			TreeItem sibling = siblings[i];
			if (sibling.getData() instanceof FieldGroupLoop) {
				 FieldGroupLoop fieldGroup = (FieldGroupLoop)sibling.getData();
				 String thisFieldGroupName = fieldGroup.getDescription();
				 if (thisFieldGroupName != null) {
					 // Sibling descriptions that start with the localized "unnamed" text take part
					 // in numbering; with "Unnamed3" and "Unnamed7" among the siblings the result
					 // is "Unnamed8", and with none it is "Unnamed1".
					 if (thisFieldGroupName.toUpperCase().startsWith(retVal.toUpperCase())) {
						 //Extract number from the field group name and keep the highest one found so far
						 try {
							 // Matching is case-insensitive but this indexOf is case-sensitive; on
							 // a name like "unnamed5" it returns -1, the substring then keeps the
							 // whole name minus its first few characters, and isNumeric filters
							 // the result out.
							 String strNumber = thisFieldGroupName.substring(thisFieldGroupName.indexOf(retVal) + retVal.length());
							 if (strNumber != null && !strNumber.isEmpty()) {
		    					 if (TextUtil.isNumeric(strNumber)) {
		    						 // Suffixes too long for an int make parseInt throw; the catch
		    						 // below only logs, so that sibling is skipped and numbering
		    						 // goes on.
		    						 int thisNumber = Integer.parseInt(strNumber);
		    						 newNumber = Math.max(thisNumber, newNumber);
		    					 }
		    				 }
						 } catch (Exception e) {
							 e.printStackTrace();
						 }
					 }
				 }
			 }
		}
		// Incremented after the scan so the returned number is always one above the highest suffix
		// found.
		newNumber++;
		return retVal + newNumber;
	}
	
	//isColumnUnique selects whether existing field names or map names are compared
	public static String getDefaultCustomDBFieldOutBoundFieldName(Tree outBoundTree, int newNumber, boolean isColumnUnique) {
		String retVal = LocalizedText.getLocalizedString("UNNAMED");
		String fieldName = null;
		//Now get existing fields names list so that we can construct the unique field name
		TreeItem[] items = outBoundTree.getItems();
		for (int i = 0; i < items.length; i++) {
			TreeItem sibling = items[i];
			Field field = (Field)sibling.getData();
			if (isColumnUnique) {
				fieldName = field.getFieldName();
			} else {
				fieldName = field.getMapName();
			}
			if (fieldName != null) {		
				 if (fieldName.toUpperCase().startsWith(retVal.toUpperCase())) {
					 //Extract number from the field name and keep the highest one found so far
					 try {
						 // Same case-sensitive lookup as in createNewFieldGroupName; a lower-case
						 // prefix leaves a non-numeric remainder that is then ignored.
						 String strNumber = fieldName.substring(fieldName.indexOf(retVal) + retVal.length());
						 if (strNumber != null && !strNumber.isEmpty()) {
	    					 if (TextUtil.isNumeric(strNumber)) {
	    						 int thisNumber = Integer.parseInt(strNumber);
	    						 newNumber = Math.max(thisNumber, newNumber);
	    					 }
	    				 }
					 } catch (Exception e) {
						 e.printStackTrace();
					 }
				 }
			 }
		}
		newNumber++;
		return retVal + Integer.toString(newNumber);
	}
	
	//Only remove the second level field group if exists for hl7
	//need to loop through each sub level
	private static void deleteSecondLevelFGFromHL7(TreeItem[] currentTreeItems,  Tree currentTree) {
		TreeItem pItem = null;
		ClientSashForm currentSash = ((ClientSashForm)Session.getAttribute("CURRENT_SASH"));
		OutboundSash outboundSash = (OutboundSash)currentSash;
		for (int i=0; i<currentTreeItems.length; i++) {
			TreeItem currentItem = currentTreeItems[i];
			if (currentItem.getData() instanceof FieldGroupLoop) {				 
				int depth = Utils.getFieldGroupCountForLineage(currentItem);
				if (depth > 1) {
					deleteSelectedItem(currentTree, outboundSash, pItem, currentItem);
				}
			}
			// The item may have been disposed by the deletion just above, so it is checked before
			// its children are walked.
			if (!currentItem.isDisposed() && currentItem.getItems().length > 0) { 
				deleteSecondLevelFGFromHL7(currentItem.getItems(), currentTree);					
			}
		}
	}
	
	/**
	 * Returns the item that should take the selection after the removal: the nearest earlier live
	 * sibling, or the parent when the item is first among its siblings.
	 */
	private static TreeItem deleteSelectedItem(Tree currentSelectedTree, OutboundSash outboundSash, TreeItem pItem, TreeItem item) {
		 if (!item.isDisposed() && item.getParentItem() != null) {
			 TreeItem parentItem = item.getParentItem();
			 TreeItem[] testItems = parentItem.getItems();
			 for (int k=0 ; k<testItems.length; k++) {
				 // Index 0 has no earlier sibling, so the loop goes on and ends with pItem still
				 // null.
				 if (testItems[k].equals(item)) {
					 if (k == 0) {
						 continue;
					 }
					 if (!testItems[k-1].isDisposed()) {
						 pItem = testItems[k-1];
						 break;
					 }
				 }
			 }
			 // With no earlier sibling the parent takes the selection; a field group standing for
			 // a repeating field gets back its wrapped Field as data.
			 if (pItem == null) {
				 pItem = parentItem;
				 if (parentItem.getData() instanceof FieldGroupLoop) {
					 FieldGroupLoop theFGLoop = (FieldGroupLoop) parentItem.getData();
					 if (theFGLoop.isRepresentingRepeatingField() == true) {
						 parentItem.setData(theFGLoop.getField());
					 }
				 }
			 }
		 }
		 // Mapping lines and listeners are removed while the item and its children are still
		 // alive, since the removals below need the widgets.
		 if (outboundSash.isInoutMap()) {
			 if (!item.isDisposed()) {
				 if(item.getItems().length > 0) {
					 traverseToRemoveChildLines(outboundSash, item.getItems(), getCurrentSourceTree(), currentSelectedTree, true);
					 removeTreeMappingListnersOnCollapse(outboundSash, item.getItems(), outboundSash.inBoundOldItems, getCurrentSourceTree(), currentSelectedTree, false);
				 }
				 outboundSash.removeSubListnerFromTree(item, getCurrentSourceTree(), currentSelectedTree, true);
				 //synchronize the old item list with the current tree items
				 synchronizeNewWithOldItems(outboundSash, item, outboundSash.inBoundOldItems, getCurrentSourceTree(), currentSelectedTree, false);
				 outboundSash.removeSubListnerForRectangle(item, currentSelectedTree);
				 outboundSash.sinkNewItemsWithOlds(item, outboundSash.outboundOldList, currentSelectedTree);
			 }
		 }
		 //remove the item from the old item lists
		 outboundSash.oldItems.remove(item);
		 outboundSash.outboundOldList.remove(item);
		 if (!item.isDisposed()) {
			 // An Else node is the next sibling of its conditional and has no life of its own, so
			 // it is disposed together with it.
			 if (item.getData() instanceof ConditionalFields) {
				 TreeItem nextSibling = getNextSibling(item, item.getParentItem());
				 if (nextSibling != null && nextSibling.getData() instanceof ElseConditionWrapper) {
					 nextSibling.dispose();
				 }
			 }
			 item.dispose();
		 }
		 // Lines are redrawn after disposal so connectors to the removed item go away.
		 refreshDrawLines();
		 return pItem;
	}
	
	
	public static boolean isSupportFieldGroup(String fileType) {
		// Only these four file types may hold field groups; any other value, null included,
		// returns false.
		if ("MULIT_DELIMITED".equals(fileType) || "HL7".equals(fileType) || "DELIM_FLD_ID".equals(fileType) || "EDI".equals(fileType)) {
			return true;
		} else {
			return false;
		}
	}
	
	
	public static String getLocalizedStringForLableNames(String lableKey) {
		return LocalizedText.getLocalizedString(lableKey);
	}
	
	//Setting System defined records to Outbound for all of validation types
	public static void setValidationErrorsToSystemRecords(com.norsalor.bridgegate.Record systemRecords, com.norsalor.bridgegate.Record combinedRecords, Field fld) {
		//segment Validation Errors
		com.norsalor.bridgegate.Record segValidErrRecord = new com.norsalor.bridgegate.Record();
		segValidErrRecord.setName(LocalizedText.getLocalizedString("SEG_VAL_ERR"));
		// Four records are appended in a fixed order: segment, element, transaction set, then
		// functional group, each with one ERROR_STRING field.
		systemRecords.getRecordList().add(segValidErrRecord);
		// The fld argument is overwritten straight away, so the value passed in is never read.
		fld = new Field();
		fld.setMapName("ERROR_STRING");
		segValidErrRecord.getFieldList().add(fld);
		//Element Validation Errors
		com.norsalor.bridgegate.Record eleValidErrRecord = new com.norsalor.bridgegate.Record();
		eleValidErrRecord.setName(LocalizedText.getLocalizedString("ELEM_VAL_ERR"));
		systemRecords.getRecordList().add(eleValidErrRecord);
		fld = new Field();
		fld.setMapName("ERROR_STRING");
		eleValidErrRecord.getFieldList().add(fld);
		
		//Transcation Set Validation Errors
		com.norsalor.bridgegate.Record transSetValidErrRecord = new com.norsalor.bridgegate.Record();
		transSetValidErrRecord.setName(LocalizedText.getLocalizedString("TRN_SET_VAL_ERR"));
		systemRecords.getRecordList().add(transSetValidErrRecord);
		fld = new Field();
		fld.setMapName("ERROR_STRING");
		transSetValidErrRecord.getFieldList().add(fld);
		
		//Functional Group Validation Errors
		com.norsalor.bridgegate.Record funGrpValidErrRecord = new com.norsalor.bridgegate.Record();
		funGrpValidErrRecord.setName(LocalizedText.getLocalizedString("FNCT_GRP_VAL_ERR"));
		systemRecords.getRecordList().add(funGrpValidErrRecord);
		fld = new Field();
		fld.setMapName("ERROR_STRING");
		funGrpValidErrRecord.getFieldList().add(fld);
	}

	//Element validation
	public static String[] getElementValidationErrorMapName() {
		return new String[] {
				LocalizedText.getLocalizedString("MAP_BAD_DATA"),
				LocalizedText.getLocalizedString("MAP_ELEMENT_ID"),
				LocalizedText.getLocalizedString("MAP_ELEMENT_NUMBER"),
				LocalizedText.getLocalizedString("MAP_ERROR_CODE"),
				LocalizedText.getLocalizedString("ERROR_STRING"),
				LocalizedText.getLocalizedString("MAP_ERROR_EXIST"),
				LocalizedText.getLocalizedString("MAP_ERROR_LIST"),
				LocalizedText.getLocalizedString("FNCT_GRP_CTRL_NUM"),
				LocalizedText.getLocalizedString("MAP_LOOP_ID"),
				LocalizedText.getLocalizedString("MAP_SEGMENT_ID"),
				LocalizedText.getLocalizedString("SEGMENT_POSITION"),
				LocalizedText.getLocalizedString("TRAN_SET_CTRL_NUM"),
				LocalizedText.getLocalizedString("MAP_COMPONENT_NUMBER"),
				LocalizedText.getLocalizedString("MAP_REPETITION_NUMBER")
		};
	}

	//Segment validation
	public static String[] getSegmentValidationErrorMapName() {
		return new String[] {
				LocalizedText.getLocalizedString("MAP_ERROR_CODE"),
				LocalizedText.getLocalizedString("ERROR_STRING"),
				LocalizedText.getLocalizedString("MAP_ERROR_EXIST"),
				LocalizedText.getLocalizedString("MAP_ERROR_LIST"),
				LocalizedText.getLocalizedString("FNCT_GRP_CTRL_NUM"),
				LocalizedText.getLocalizedString("MAP_LOOP_ID"),
				LocalizedText.getLocalizedString("MAP_SEGMENT_ID"),
				LocalizedText.getLocalizedString("SEGMENT_POSITION"),
				LocalizedText.getLocalizedString("TRAN_SET_CTRL_NUM")
				};

	}
	
	//Transation set validation
	public static String[] getTransactionSetValidationErrorMapName() {
		return new String[] {
				LocalizedText.getLocalizedString("ERROR_STRING"),
				LocalizedText.getLocalizedString("MAP_ERROR_EXIST"),
				LocalizedText.getLocalizedString("MAP_ERROR_LIST"),
				LocalizedText.getLocalizedString("FNCT_GRP_CTRL_NUM"),
				LocalizedText.getLocalizedString("TRAN_SET_ACK_CODE"),
				LocalizedText.getLocalizedString("TRAN_SET_CTRL_NUM"),
				LocalizedText.getLocalizedString("TRAN_SET_ERR_CODE_1"),
				LocalizedText.getLocalizedString("TRAN_SET_ID_CODE"),
				LocalizedText.getLocalizedString("TRAN_SET_VER_REL")
				};

	}
	
	//Functional group validation
	public static String[] getFunctionalGroupValidationErrorMapName() {
		return new String[] {
				LocalizedText.getLocalizedString("ERROR_STRING"),
				LocalizedText.getLocalizedString("MAP_ERROR_EXIST"),
				LocalizedText.getLocalizedString("MAP_ERROR_LIST"),
				LocalizedText.getLocalizedString("FNCT_GRP_ACKT_CODE"),
				LocalizedText.getLocalizedString("FNCT_GRP_CTRL_NUM"),
				LocalizedText.getLocalizedString("FNCT_GRP_ERR_CODE_1"),
				LocalizedText.getLocalizedString("FNCT_GRP_ID_CODE"),
				LocalizedText.getLocalizedString("FNCT_GRP_IN_APP_RECEIVER"),
				LocalizedText.getLocalizedString("FNCT_GRP_IN_APP_SENDER"),
				LocalizedText.getLocalizedString("FNCT_GRP_RELEASE_CODE"),
				LocalizedText.getLocalizedString("NUM_OF_ACPT_TRAN_SET"),
				LocalizedText.getLocalizedString("NUM_OF_RECV_TRAN_SET"),
				LocalizedText.getLocalizedString("NUM_OF_TRAN_SET_INCLUDED")
				};

	}
	
	//Common validation error fields
	public static String[] getValidationErrorMapName() {
		return new String[] {
				LocalizedText.getLocalizedString("ERROR_STRING"),
				LocalizedText.getLocalizedString("MAP_ERROR_EXIST"),
				LocalizedText.getLocalizedString("MAP_ERROR_LIST")
				};
	}

	public static TreeItem insertFieldGroupLoop(TreeItemHolder sourceNode, TreeItem targetNode, TreeItem retVal) throws Exception {
		Object data = sourceNode.getData();
		int currentFGCount = Utils.getFieldGroupCountForLineage(targetNode);
		int proposedFGCount = Utils.getFieldGroupCountForChildren(sourceNode);
		//EDI: no field group under another field group; multi delimited: at most two levels in total
		if (isEDI() && Utils.getFieldGroupCountForLineage(targetNode) > 0) {
			errorMessageForFieldGroupValidationinEDI();
		} else if (isMultiDelimiter() && currentFGCount + proposedFGCount > 2) {
			errorMessageForFieldGroupValidationinHL7();
		} else {
			//insert the field group right after the target node
			TreeItem parentNode = targetNode.getParentItem();
			// The copy goes in as the sibling right after the target node under the same parent.
			retVal = new TreeItem(parentNode, SWT.NONE, getNextIndex(targetNode, parentNode));
			retVal.setText(data.toString());
			retVal.setData(data);
			setIcon(data, retVal, isHeader(), isTrailer());
			if (sourceNode.getItemCount() > 0) {
				recurseChildren(sourceNode, retVal);
			}
		}
		// When either check fails, the message is shown and the retVal passed in comes back
		// unchanged.
		return retVal;
	}

	/**
	 * Counts loops in the node's children plus loops in its else list; field groups are Loops too
	 * but are not counted.
	 */
	private static int getLoopCount(TreeItemHolder sourceNode) throws Exception	{
		int loopCount = 0;
		loopCount = Utils.getLoopCountForChildren(sourceNode);
		//loops in the else field list
		ConditionalFields condFields =(ConditionalFields)sourceNode.getData();
		ArrayList list = condFields.getElseFieldList();
		for(int i=0;i<list.size();i++)	{
			if(list.get(i) instanceof ConditionalFields)	{
				ConditionalFields conField = (ConditionalFields)list.get(i);
				loopCount += getLoopCountRecurse(conField);
			}
			else if(list.get(i) instanceof Loop && !(list.get(i) instanceof FieldGroupLoop)){loopCount ++;}
		}
		return loopCount;
	}

	/**
	 * Walks the if and the else branches, going down into nested conditionals to any depth.
	 */
	private static int getLoopCountRecurse(ConditionalFields conField) throws Exception	{
		int loopCount = 0;
		ArrayList fieldList = conField.getFieldList();
		for(int j=0;j<fieldList.size();j++)	{
			if(fieldList.get(j) instanceof ConditionalFields)	{
				ConditionalFields childConField = (ConditionalFields)fieldList.get(j);
				loopCount += getLoopCountRecurse(childConField);
			}
			else if(fieldList.get(j) instanceof Loop && !(fieldList.get(j) instanceof FieldGroupLoop)){loopCount ++;}
		}
		ArrayList elseFieldlist = conField.getElseFieldList();
		for(int k=0;k<elseFieldlist.size();k++) {
			if(elseFieldlist.get(k) instanceof ConditionalFields)	{
				ConditionalFields childConField = (ConditionalFields)elseFieldlist.get(k);
				loopCount += getLoopCountRecurse(childConField);
			}
			else if(elseFieldlist.get(k) instanceof Loop && !(elseFieldlist.get(k) instanceof FieldGroupLoop)){loopCount ++;}
		}
		return loopCount;
	}
	
	/**
	 * True when a non-field would go into a field group: either the target is a field group, or
	 * the target is a field inside a field group that stands for a repeating field.
	 */
	private static boolean pastingNonFieldsToRepeatingField(TreeItem targetItem, ArrayList clipboardItems) {
		 boolean retVal = false;
		 try {
			 if (targetItem.getData() instanceof Field) {
				 TreeItem parentItem = targetItem.getParentItem();
				 if (parentItem.getData() instanceof FieldGroupLoop) {
					 FieldGroupLoop fgLoop = (FieldGroupLoop) parentItem.getData();
					 if (fgLoop.isRepresentingRepeatingField() == true) {
						 for (TreeItemHolder clipboardItem: (ArrayList<TreeItemHolder>)clipboardItems) {
							 if (!(clipboardItem.getData() instanceof Field)) {
								 retVal = true;
								 break;
							 }
						 }
					 }
				 }
			 } else if (targetItem.getData() instanceof FieldGroupLoop) {
				 for (TreeItemHolder clipboardItem: (ArrayList<TreeItemHolder>)clipboardItems) {
					 if (!(clipboardItem.getData() instanceof Field)) {
						 retVal = true;
						 break;
					 }
				 }
			 }
		 } catch (Exception e) {}
		 return retVal;
	}
	
	/**
	 * Builds an XML loop from the field if one is given, else a loop named loopName holding an
	 * empty constant field; returns null when both are null.
	 */
	public static Loop toXmlLoop(Field aField,String loopName){
		Loop newLoop = null;
		if(aField!=null) {
			newLoop = new Loop();
			newLoop.isXML = true;
			newLoop.setElementName(aField.getElementName());
			newLoop.setParentString(aField.getParent());
			newLoop.setField(aField);
			newLoop.getField().isXML = true;
		} else if(loopName!=null) {
			newLoop = new Loop();
			newLoop.isXML = true;
			newLoop.setElementName(loopName);
			newLoop.setField(new Field());
			newLoop.getField().setElementName(newLoop.getElementName());
			newLoop.getField().isXML = true;
			newLoop.getField().setFieldType("CONSTANT");
			newLoop.getField().setValue("");
		}
		return newLoop;
	}
	
	/**
	 * Takes its element name and type from the loop if one is given, else makes an alpha field
	 * named fieldName; returns null when both are null.
	 */
	public static Field toXmlField(Loop aLoop,String fieldName){
		Field newField = null;
		if(aLoop!=null) {
			newField = new Field();
			newField.isXML = true;
			newField.setElementName(aLoop.getElementName());
			newField.setFieldType(aLoop.getType());
			newField.isXML = true;
		} else if(fieldName!=null){
			newField = new Field();
			newField.isXML = true;
			newField.setFieldType("ALPHA");
			newField.setElementName(fieldName);
		}
		return newField;
	}

	//this is the target tree populated with outbound data
	
	/**Builds a new outbound field that mirrors the given inbound record or loop.**/
	public static Field toFieldForMappingXMLRecord(Object inboundItem, boolean isOutboundXml) {
		Field newField = null;
		if(inboundItem != null) {
			newField = new Field();
			String elementName = "";
			String parentString = "";
			String fieldType = "";
			if(inboundItem instanceof com.norsalor.bridgegate.Record) {
				com.norsalor.bridgegate.Record aRecord = (com.norsalor.bridgegate.Record) inboundItem;
				elementName = aRecord.getRecordType();
				aRecord.getParent();
				parentString = aRecord.getParentString("NONE");
				fieldType = aRecord.getFieldType();
			} else if(inboundItem instanceof Loop) {
				Loop aLoop = (Loop) inboundItem;
				elementName = aLoop.getDescription();
				parentString = aLoop.getParentString();
				if(parentString != null && parentString.isEmpty() == false) {
					if(parentString.lastIndexOf(30) > -1) {
						parentString.substring(parentString.lastIndexOf(30)+1);
					}
				}
				// Loops are always given the ALPHA type, so in JSON output they are quoted by the
				// rule below.
				fieldType = "ALPHA"; 
			}
			newField.setMapName(elementName);
			newField.setRecordType(elementName);
			newField.setElementName(elementName);
			newField.setName(elementName);
			newField.isXML = isOutboundXml;
			newField.setDescr(elementName);
			newField.setParent(parentString);
			newField.setFieldType(fieldType);
			// The global quote-all setting is the default. In JSON, ALPHA and DATE fields are
			// always quoted regardless of that setting.
			newField.setQuoteData(DataProvider.getQuoteAll());
			if((OutboundController.isJSON()) && ("ALPHA".equals(newField.getFieldType()) || "DATE".equals(newField.getFieldType()))) {
				newField.setQuoteData(true);
			}
			newField.setTrimData(DataProvider.getTrimAll());
			newField.setURLEncodeData(DataProvider.getURLEncodeAll());
			
			// New fields are right-padded with spaces. The encoding comes from the provider's
			// default.
			newField.setPaddir("RIGHT");
			newField.setFillChar(" ");
			newField.setEncodingOverride(DataProvider.getDefaultEncoding());
		}

		return newField;
	}
	
	/**Creates a blank comment and inserts it at the currently selected location
	 * in the target tree.
	 * 
	 * **/
	public static void createNewComment() {
		try {
			Tree selectedTree = getCurrentTargetTree();
			// With nothing selected, the first top-level item is chosen, so an empty tree is the
			// only case that reaches the error box.
			if(selectedTree.getSelection().length == 0 && selectedTree.getItemCount() > 0) {
				selectedTree.setSelection(selectedTree.getItems()[0]);
			}
			TreeItem[] items = selectedTree.getSelection();
			if(items.length == 0) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_LOC_IN_RECORDS_TREE_TO_ADD_PLUGIN_TO"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				return;
			}
			
			CommentItem newComment = new CommentItem();
			// A single space is used, so the new comment starts non-empty.
			newComment.setComment(" ");
			
			TreeItemHolder temporaryItemHolder = new TreeItemHolder();
			temporaryItemHolder.setData(newComment);
			if(items.length == 0) {
				insertTreeItemFromAction(selectedTree, temporaryItemHolder, (TreeItem)null);
			} else {
				TreeItem targetNode = items[0];
				insertTreeItemFromAction(selectedTree, temporaryItemHolder, targetNode);
			}
			// Any failure, including a user cancel thrown by the insert helpers, is caught below.
			// This leaves the tree as it was when the exception was raised.
			setTargetTreeItemSelection();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**Creates a blank tracking report item and inserts it at the currently selected
	 * location in the target tree.
	 * 
	 * **/
	public static void createNewTrackingReportItem() {
		try {
			Tree selectedTree = getCurrentTargetTree();
			// Same fallback as for comments: the first root item is used when nothing is selected.
			if(selectedTree.getSelection().length == 0 && selectedTree.getItemCount() > 0) {
				selectedTree.setSelection(selectedTree.getItems()[0]);
			}
			TreeItem[] items = selectedTree.getSelection();
			if(items.length == 0) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_LOC_IN_RECORDS_TREE_TO_ADD_TRACKING_REPORT_ITEM_TO"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				return;
			}
			
			TrackingReportItem newTrackingReportItem = new TrackingReportItem();
			// All report fields start empty, to be filled in after the item is placed.
			newTrackingReportItem.setStatementType("");
			newTrackingReportItem.setReportFieldName("");
			newTrackingReportItem.setReportName("");
			
			TreeItemHolder temporaryItemHolder = new TreeItemHolder();
			temporaryItemHolder.setData(newTrackingReportItem);

			if(items.length == 0) {
				insertTreeItemFromAction(selectedTree, temporaryItemHolder, (TreeItem)null);
			} else {
				TreeItem targetNode = items[0];
				insertTreeItemFromAction(selectedTree, temporaryItemHolder, targetNode);
			}
			setTargetTreeItemSelection();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Places a source item on a field-group target, either as its first child (Yes) or as its next
	 * sibling (No). Format rules may force sibling placement without asking.
	 */
	private static TreeItem insertObjectOnFieldGroup(TreeItemHolder sourceNode, TreeItem targetNode, TreeItem newItem) throws Exception {
		Object data = sourceNode.getData();
		int result = SWT.YES;
		boolean addAsNextSibling = false;
		
		// For EDI or multi-delimiter layouts, a ConditionalFields item may only land where the
		// target's lineage already has a field group and the source holds at least one loop.
		// Otherwise the validation error is shown.
		if((isEDI() || isMultiDelimiter()) && sourceNode.getData() instanceof ConditionalFields) {
			int currentFGCount = Utils.getFieldGroupCountForLineage(targetNode);
			if(currentFGCount > 0 && getLoopCount(sourceNode) > 0) {
				// With exactly one field group above, a FieldGroupLoop target takes the
				// ConditionalFields as its sibling rather than as a child.
				if(currentFGCount == 1 && targetNode.getData() instanceof FieldGroupLoop) {
					addAsNextSibling = true;
				}
			} else {
				errorMessageForValidationWhileMovingItems();
			}
		}
			
		/**needs to check to see if we're in HL7 where we're going to place a composite field
		 * inside a component **/
		if(Utils.getFieldGroupCountForLineage(targetNode) > 0) {
			int currentFGCount = Utils.getFieldGroupCountForLineage(targetNode);
			int proposedFGCount = Utils.getFieldGroupCountForChildren(sourceNode);
			if(isMultiDelimiter()) {
				// In multi-delimiter layouts, more than two combined field-group levels cannot be
				// nested. For example, a target lineage of 2 plus a source of 2 gives 4, which
				// means a composite inside a component and is refused. Any other overflow, such as
				// 1 + 2 = 3, becomes a sibling.
				if(currentFGCount + proposedFGCount > 2) {
					if(proposedFGCount == 2 && currentFGCount == 2) { //a composite field inside a component
						errorMessageForFieldGroupValidationinHL7();
					} else {
						addAsNextSibling = true;
					}
				}
			} else if(isEDI()) {
				// In EDI, a source whose field-group depth matches the target's depth belongs at
				// the same level, so it is placed beside the target rather than inside it.
				if(currentFGCount == Utils.getFieldGroupCountForLineage(sourceNode) || currentFGCount == proposedFGCount) {
					addAsNextSibling = true;
				}
			}
		}
		
		//special situation where the current field-group-loop represents a loop of the same field type (ie, a loop of segments or composites, no loop of components in HL7)
		if(targetNode.getData() instanceof FieldGroupLoop && !(sourceNode.getData() instanceof Field)) {
			if(((FieldGroupLoop)targetNode.getData()).isRepresentingRepeatingField()) {
				addAsNextSibling = true;
			}
		}

		// When an earlier rule forces sibling placement, the dialog is skipped and the No path is
		// taken directly, so the user is never asked.
		if(addAsNextSibling) {
			result = SWT.NO;
		} else {
			MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
			box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_FLD_INSIDE_CURR_FLDGRP_OR_DIRECTLY_AFTER"));
			box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
			result = box.open();
		}
		if(result == SWT.YES) {
			//create a new tree item
			newItem = new TreeItem(targetNode, SWT.NONE, 0);
			newItem.setText(data.toString());
			newItem.setData(data);
			setIcon(data, newItem, isHeader(), isTrailer());
			if(sourceNode.getItemCount() > 0) {
				recurseChildren(sourceNode, newItem);
			}
		} else if(result == SWT.NO) {
			//create a new tree item
			TreeItem grandparentNode = targetNode.getParentItem();
			newItem = new TreeItem(grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
			newItem.setText(data.toString());
			newItem.setData(data);
			setIcon(data, newItem, isHeader(), isTrailer());
			if(sourceNode.getItemCount() > 0) {
				recurseChildren(sourceNode, newItem);
			}
		} else if(result == SWT.CANCEL) {
			//user cancelled the action
			throw new Exception("User cancelled");
		}
		
		return newItem;
	}

	/**
	 * Places a loop after a field-group target, since loops cannot nest within a field group.
	 */
	private static TreeItem insertLoopOnFieldGroup(TreeItemHolder sourceNode, TreeItem targetNode, TreeItem newItem) throws Exception {		
		Object data = sourceNode.getData();

		//insert a new loop outside of the surrounding Fields of this Field-Group
		if(!Utils.isInsertRecordPermission(targetNode)) {
			errorMessageForValidationWhileMovingItems();
		} else {
			TreeItem grandparentNode = targetNode.getParentItem();
			newItem = new TreeItem(grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
			newItem.setText(data.toString());
			newItem.setData(data);
			setIcon(data, newItem, isHeader(), isTrailer());
			if(sourceNode.getItemCount() > 0) {
				recurseChildren(sourceNode, newItem);
			}
		}
		return newItem;
	}
	
	/**
	 * Places an item inside a loop target or after it. The user is asked unless the target is at
	 * the top level.
	 */
	private static TreeItem insertObjectOnLoop(TreeItemHolder sourceNode, TreeItem targetNode, TreeItem retVal) throws Exception {	
		Object data = sourceNode.getData(); //the TreeItemHolder wraps the new Object to send to the target location
		
		//the target location for addition is a loop
		int result = SWT.YES;
		// A top-level loop has no parent to place an item after, so the item always goes inside it
		// without asking.
		if(targetNode.getParentItem() != null) {
			MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
			box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_ITEM_INSIDE_CURR_REC_OR_DIRECTLY_AFTER"));
			box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
			result = box.open();
		}
		if(result == SWT.YES) {
			//if this is a placeholder TreeItemHolder that does not point 
			//to any data in its own instance, then we use the targetNode instead as
			//the object that we're going to use
			if(sourceNode.getParent() == null && sourceNode.getData().equals("")) {
				retVal = targetNode;
			} else {
				retVal = new TreeItem(targetNode, SWT.NONE, 0);
				retVal.setText(data.toString());
				retVal.setData(data);
				setIcon(data, retVal, isHeader(), isTrailer());
			}
			if(sourceNode.getItemCount() > 0) {
				recurseChildren(sourceNode, retVal);
			}
		} else if(result == SWT.NO) {
			if(sourceNode.getParent() == null && sourceNode.getData().equals("")) {
				retVal = targetNode;
			} else {
				TreeItem grandparentNode = targetNode.getParentItem();
				retVal = new TreeItem(grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
				retVal.setText(data.toString());
				retVal.setData(data);
				setIcon(data, retVal, isHeader(), isTrailer());
			}
			if(sourceNode.getItemCount() > 0) {
				recurseChildren(sourceNode, retVal);
			}
			
		} else if(result == SWT.CANCEL) {
			throw new Exception("User Cancelled Action");
		}
		
		return retVal;
	}
	
	/**
	 * Places a field relative to a loop target. Attribute and XML root cases are handled before
	 * the general Yes/No prompt.
	 */
	private static TreeItem insertFieldOnLoop(TreeItemHolder sourceNode, TreeItem targetNode, TreeItem retVal, Loop targetLoop) throws Exception {	
		//TreeItemHolder in this case simply holds the field object 
		Field childField = (Field)sourceNode.getData();

		// Attributes always go first inside the target loop, except in an XML record loop, where
		// they are rejected and the insert is aborted.
		if(childField.isAttribute()) {
			if(targetLoop.isXMLRecord()) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_CANT_PLACE_ATTR_HERE"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				throw new Exception("Illegal placement of outbound item, system aborted.");
			}
			retVal = new TreeItem(targetNode, SWT.NONE, 0);
			retVal.setText(childField.toString());
			retVal.setData(childField);
			setIcon(childField, retVal, isHeader(), isTrailer());
			
		} else if(isXML() && targetNode.getParentItem() == null) {
			TreeItem thisElementTreeItem = getParentTreeItemByType(targetNode, "ELEMENT");
			if(thisElementTreeItem == null) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_CANT_PLACE_ELEM_IN_ROOT_XML_RECORD"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				throw new Exception("Illegal placement of outbound item, system aborted.");
			}

			Object data = sourceNode.getData();
			//create a new tree item
			int idx = getFirstNonAttributeIndex(thisElementTreeItem);
			if(idx >= 0) {
				retVal = new TreeItem(thisElementTreeItem, SWT.NONE, idx+1);
			} else {
				retVal = new TreeItem(thisElementTreeItem, SWT.NONE, 0);
			}
			retVal.setText(data.toString());
			retVal.setData(data);
			setIcon(data, retVal, isHeader(), isTrailer());
			if(sourceNode.getItemCount() > 0) {
				recurseChildren(sourceNode, retVal);
			}
			
		} else if(isXML() && targetNode.getParentItem().getParentItem() == null && targetNode.getParentItem().getData() instanceof Loop && ((Loop)targetNode.getParentItem().getData()).isXMLRecord()) {
			//we're at the root of the XML record, so we're going to create the new element inside this record node
			//which is superimposed on top of the loop (if you expand it, you do not see a "Loop" tag, it's a loop with a Field)
			retVal = new TreeItem(targetNode, SWT.NONE, 0);
			retVal.setText(childField.toString());
			retVal.setData(childField);
			setIcon(childField, retVal, isHeader(), isTrailer());
			if(sourceNode.getItemCount() > 0) {
				recurseChildren(sourceNode, retVal);
			}
			
		} else {
		
			int result = SWT.YES;
			// A top-level target has no parent to follow, so the result stays Yes and the field is
			// placed inside without a prompt.
			if(targetNode.getParentItem() != null) {
				//create a new tree item
				MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
				box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_FLD_INSIDE_CURR_REC_OR_DIRECTLY_AFTER"));
				box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
				result = box.open();
			}
			if(result == SWT.YES) {
				//create a new tree item
				retVal = new TreeItem(targetNode, SWT.NONE, 0);
				retVal.setText(childField.toString());
				retVal.setData(childField);
				setIcon(childField, retVal, isHeader(), isTrailer());
				if(sourceNode.getItemCount() > 0) {
					recurseChildren(sourceNode, retVal);
				}
			} else if(result == SWT.NO) {
				//create a new tree item
				TreeItem grandparentNode = targetNode.getParentItem();
				retVal = new TreeItem(grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
				retVal.setText(childField.toString());
				retVal.setData(childField);
				setIcon(childField, retVal, isHeader(), isTrailer());
				if(sourceNode.getItemCount() > 0) {
					recurseChildren(sourceNode, retVal);
				}
			} else if(result == SWT.CANCEL) {
				throw new Exception("User Cancelled Action");
			}
		}
		
		return retVal;
	}

	private static TreeItem insertConditionalFieldsOnLoop(TreeItemHolder sourceNode, TreeItem targetNode, TreeItem retVal) throws Exception {
		ConditionalFields condField = (ConditionalFields)sourceNode.getData();
		int result = SWT.YES;
		// As with fields, a top-level target skips the prompt and receives the conditional field
		// list as its first child.
		if(targetNode.getParentItem() != null) {
			//create a new tree item
			MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
			box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_COND_FLD_LIST_INSIDE_CURR_REC_OR_DIRECTLY_AFTER"));
			box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
			result = box.open();
		}
		if(result == SWT.YES) {
			//create a new tree item
			retVal = new TreeItem(targetNode, SWT.NONE, 0);
			retVal.setText(condField.toString());
			retVal.setData(condField);
			setIcon(condField, retVal, isHeader(), isTrailer());
			if(sourceNode.getItemCount() > 0) {
				recurseChildren(sourceNode, retVal);
			}
		} else if(result == SWT.NO) {
			//create a new tree item
			TreeItem grandparentNode = targetNode.getParentItem();
			retVal = new TreeItem(grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
			retVal.setText(condField.toString());
			retVal.setData(condField);
			setIcon(condField, retVal, isHeader(), isTrailer());
			if(sourceNode.getItemCount() > 0) {
				recurseChildren(sourceNode, retVal);
			}
		} else if(result == SWT.CANCEL) {
			throw new Exception("User Cancelled Action");
		}
		
		return retVal;
	}
	
	/**
	 * Places a loop inside or after a loop target, rejecting nesting directly in an XML record.
	 */
	private static TreeItem insertLoopOnLoop(TreeItemHolder sourceNode, TreeItem targetNode, TreeItem retVal) throws Exception {
		Loop sourceLoop = (Loop)sourceNode.getData();
		int result = SWT.YES;
		if(targetNode.getParentItem() != null) {
			//create a new tree item
			if(isXML()) {
				/**only when the target node's parent is a loop is the user asked
				 * where to place the record; a parent that is an XML record
				 * rejects the placement.**/
				if(targetNode.getParentItem().getData() instanceof Loop) {
					Loop loop = (Loop)targetNode.getParentItem().getData();
					//okay, let's make sure that we're not trying to place this "loop" (actually a loop/field composite) in an xml record as an element
					if(loop.isXMLRecord()) {
						MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
						box.setMessage(LocalizedText.getLocalizedString("BOX_CANT_PLACE_ELEM_IN_ROOT_XML_RECORD"));
						box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
						box.open();
						throw new Exception("Illegal placement of outbound item, system aborted.");
					}
					MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
					box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_REC_INSIDE_CURR_REC_OR_DIRECTLY_AFTER"));
					box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
					result = box.open();
				}
			} else {
				MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
				box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_REC_INSIDE_CURR_REC_OR_DIRECTLY_AFTER"));
				box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
				result = box.open();
			}
		} else {
			if(isXML()) {
				// A top-level XML record cannot take a nested loop. This cast assumes a top-level
				// target always holds a Loop.
				if(((Loop)targetNode.getData()).isXMLRecord()) {
					MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					box.setMessage(LocalizedText.getLocalizedString("BOX_CANT_PLACE_ELEM_IN_ROOT_XML_RECORD"));
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();
					throw new Exception("Illegal placement of outbound item, system aborted.");
				}
			}
		}
		if(result == SWT.YES) {
			//create a new tree item
			retVal = new TreeItem(targetNode, SWT.NONE, 0);
			retVal.setText(sourceLoop.toString());
			// The loop's Field is replaced with a clone at the moment of insertion, so the placed
			// loop does not share its Field with the item it came from. The same is done on the
			// sibling path.
			if(sourceLoop.getField() != null) {
				Field fd = (Field)sourceLoop.getField().clone();
				sourceLoop.setField(fd);
			}
			retVal.setData(sourceLoop);
			setIcon(sourceLoop, retVal, isHeader(), isTrailer());
			if(sourceNode.getItemCount() > 0) {
				recurseChildren(sourceNode, retVal);
			}
		} else if(result == SWT.NO) {
			//create a new tree item
			//Clone the field at the time of creation / target destination
			TreeItem grandparentNode = targetNode.getParentItem();
			retVal = new TreeItem(grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
			retVal.setText(sourceLoop.toString());
			if(sourceLoop.getField() != null) {
				Field fd = (Field)sourceLoop.getField().clone();
				sourceLoop.setField(fd);
			}
			retVal.setData(sourceLoop);
			setIcon(sourceLoop, retVal, isHeader(), isTrailer());
			if(sourceNode.getItemCount() > 0) {
				recurseChildren(sourceNode, retVal);
			}
		} else if(result == SWT.CANCEL) {
			throw new Exception("User Cancelled Action");
		}
		
		return retVal;
	}
	
	
	
	/**
	 * Places an item inside an IF conditional field list or after it, always asking the user.
	 */
	private static TreeItem insertFieldOnConditionalFieldListIF(TreeItemHolder sourceNode, TreeItem targetNode, TreeItem retVal) throws Exception {
		TreeItem grandparentNode;
		Object data = sourceNode.getData(); //the TreeItemHolder wraps the new Object to send to the target location
		//the target location for addition is a conditional field list
		MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
		box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_ITEM_INSIDE_CURR_COND_FLD_LISTOR_DIRECTLY_AFTER"));
		box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
		int result = box.open();
		if(result == SWT.YES) {
			//create a new tree item
			retVal = new TreeItem(targetNode, SWT.NONE, 0);
			retVal.setText(data.toString());
			retVal.setData(data);
			setIcon(data, retVal, isHeader(), isTrailer());
			if(sourceNode.getItemCount() > 0) {
				recurseChildren(sourceNode, retVal);
			}
		} else if(result == SWT.NO) {
			//create a new tree item after the ELSE branch, if one follows
			grandparentNode = targetNode.getParentItem();
			// Placing after an IF list must skip its ELSE branch. Otherwise the new item would
			// land between the IF and its ELSE.
			TreeItem nextSibling = getNextSibling(targetNode, grandparentNode);
			if(nextSibling != null && nextSibling.getData() instanceof ElseConditionWrapper) {
				retVal = new TreeItem(grandparentNode, SWT.NONE, getNextIndex(nextSibling, grandparentNode));
			} else {
				retVal = new TreeItem(grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
			}
			retVal.setText(data.toString());
			retVal.setData(data);
			setIcon(data, retVal, isHeader(), isTrailer());
			if(sourceNode.getItemCount() > 0) {
				recurseChildren(sourceNode, retVal);
			}
		} else if(result == SWT.CANCEL) {
			throw new Exception("User Cancelled Action");
		}
		return retVal;
	}

	private static TreeItem insertElseConditionWrapperOnConditionalFieldListIF(TreeItemHolder sourceNode, TreeItem targetNode, TreeItem retVal) {
		ElseConditionWrapper elseCondWrap = (ElseConditionWrapper)sourceNode.getData();
		
		//create a new tree item
		TreeItem grandparentNode = targetNode.getParentItem();
		// An ELSE wrapper is always placed directly after its IF list and never inside it. Its
		// label is the else-list name of its parent conditional fields, not its own toString.
		retVal = new TreeItem(grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
		retVal.setText(elseCondWrap.getParentConditionalFields().getElseFieldListName());
		retVal.setData(elseCondWrap);
		setIcon(elseCondWrap, retVal, isHeader(), isTrailer());
		if(sourceNode.getItemCount() > 0) {
			recurseChildren(sourceNode, retVal);
		}
		return retVal;
	}
	
	/**
	 * Inserts a dropped field relative to the IF branch of a conditional field list. YES puts it
	 * first inside the list, NO puts it after the list, and CANCEL throws so the caller can
	 * abandon the whole drop. Returns the new tree item, or the passed-in retVal when no item was
	 * created.
	 */
	private static TreeItem insertFieldOnConditionalFieldListIF(TreeItemHolder sourceNode, 
																TreeItem targetNode, 
																TreeItem retVal, 
																Tree tree) throws Exception{
		TreeItem grandparentNode = null;
		int result = 0;
		Field childField = (Field) sourceNode.getData();

		// XML attribute fields skip the element lookup and go straight to the plain dialog in the
		// outer else branch.
		if(isXML() && !childField.isAttribute()){
			// If no enclosing ELEMENT item is found, nothing is inserted and retVal comes back
			// unchanged.
			TreeItem thisElementTreeItem = getParentTreeItemByType(targetNode, "ELEMENT");
			if(thisElementTreeItem != null){
				int firstNonAttributeIndex = getFirstNonAttributeIndex(thisElementTreeItem);
				int targetNodeIndex = Utils.getSelectedTreeIndex(tree);
				// The dialog is shown only when the selection lies past the element's attributes.
				// At or before that point the field goes straight in after the attribute block,
				// because a non-attribute field cannot sit among attributes.
				if(targetNodeIndex > firstNonAttributeIndex){
					//If so, user might want to put the new item inside a conditional list on the same level as their previously set item(items)
					MessageBox box =  new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
					box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_FLD_INSIDE_CURR_COND_FLD_LIST_OR_DIRECTLY_AFTER"));
					box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
					result = box.open();
					if(result==SWT.YES){
						//if yes, add to the conditional field list
						retVal = new TreeItem(targetNode, SWT.NONE, 0);
						retVal.setText(childField.toString());
						retVal.setData(childField);
						setIcon(childField, retVal, isHeader(), isTrailer());
						if(sourceNode.getItemCount()>0){
							recurseChildren(sourceNode, retVal);
						}
					}else if(result==SWT.NO){
						//otherwise place it after the conditional field list (after its else item, if it has one)
						grandparentNode = targetNode.getParentItem();
						// When the list has an ELSE item right after it, the new item goes after
						// the ELSE. This keeps the IF and ELSE of one list adjacent, so the ELSE
						// is never separated from its IF.
						TreeItem nextSibling = getNextSibling(targetNode, grandparentNode);
						if(nextSibling!= null && (nextSibling.getData() instanceof ElseConditionWrapper)){
							retVal = new TreeItem(grandparentNode, SWT.NONE, getNextIndex(nextSibling, grandparentNode));
						}else{
							retVal = new TreeItem(grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
						}
						retVal.setText(childField.toString());
						retVal.setData(childField);
						setIcon(childField, retVal, isHeader(), isTrailer());
						if(sourceNode.getItemCount()>0){
							recurseChildren(sourceNode, retVal);
						}
					}else if(result == SWT.CANCEL){
						// The exception is the cancel signal. Nothing has been added to the tree
						// at this point.
						throw new Exception("User Cancelled Action");
					}
				}else{
					Object data = sourceNode.getData();
					// The insert position is one past whatever getFirstNonAttributeIndex returns.
					// For example, a returned 3 puts the new item at index 4 of the element.
					retVal = new TreeItem(thisElementTreeItem, SWT.NONE, getFirstNonAttributeIndex(thisElementTreeItem)+1);
					retVal.setText(data.toString());
					retVal.setData(data);
					setIcon(data, retVal, isHeader(), isTrailer());
					if(sourceNode.getItemCount()>0){
						recurseChildren(sourceNode, retVal);
					}
				}
			}
		}else{
			// For non-XML formats and for XML attributes, the user is always asked, whatever the
			// selection index.
			MessageBox box =  new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
			box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_FLD_INSIDE_CURR_COND_FLD_LIST_OR_DIRECTLY_AFTER"));
			box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
			result = box.open();
			if(result==SWT.YES){
				//if yes, add to the conditional field list
				retVal = new TreeItem(targetNode, SWT.NONE, 0);
				retVal.setText(childField.toString());
				retVal.setData(childField);
				setIcon(childField, retVal, isHeader(), isTrailer());
				if(sourceNode.getItemCount()>0){
					recurseChildren(sourceNode, retVal);
				}
			}else if(result==SWT.NO){
				grandparentNode = targetNode.getParentItem();
				TreeItem nextSibling = getNextSibling(targetNode, grandparentNode);
				if(nextSibling!= null && (nextSibling.getData() instanceof ElseConditionWrapper)){
					retVal = new TreeItem(grandparentNode, SWT.NONE, getNextIndex(nextSibling, grandparentNode));
				}else{
					retVal = new TreeItem(grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
				}
				retVal.setText(childField.toString());
				retVal.setData(childField);
				setIcon(childField, retVal, isHeader(), isTrailer());
				if(sourceNode.getItemCount()>0){
					recurseChildren(sourceNode, retVal);
				}
			}else if(result == SWT.CANCEL){
				throw new Exception("User Cancelled Action");
			}
		}
		return retVal;
	}
	
	/**
	 * Inserts a dropped conditional field list relative to the IF branch of another list.
	 * Format-specific field group checks run before the dialog is shown.
	 */
	private static TreeItem insertConditionalFieldsOnConditionalFieldListIF(TreeItemHolder sourceNode, 
																			TreeItem targetNode, 
																			TreeItem retVal) throws Exception{
		TreeItem grandparentNode;
		int result;
		// For EDI and multi-delimiter formats, a source holding loops may not go under a target
		// that already has a field group above it.
		if((isEDI() || isMultiDelimiter()) && Utils.getFieldGroupCountForLineage(targetNode)>0 && getLoopCount(sourceNode)>0){
			//Loops from the source may not go below a field group of the target.
			errorMessageForValidationWhileMovingItems();
		}
		//if target has one or more field group, and UI node has one or more field group AND UI node field group( one )
		if(Utils.getFieldGroupCountForLineage(targetNode)>0){
			int currentFGCount = Utils.getFieldGroupCountForLineage(targetNode);
			int proposedFGCount = Utils.getFieldGroupCountForChildren(sourceNode);
			if(isMultiDelimiter()){
				// This check fires only when both counts are exactly 2. For example, 2 + 2 = 4
				// reports the error, but 1 + 2 = 3 does not.
				if((currentFGCount + proposedFGCount) > 2 && proposedFGCount==2 && currentFGCount==2){
					//error. only one field group
					errorMessageForFieldGroupValidationinHL7();
				}
			}else if(isEDI()){
				// For EDI, the error is reported when the target lineage's field group count
				// equals either the source's lineage count or the source's children count.
				if(currentFGCount == Utils.getFieldGroupCountForLineage(sourceNode) ||
						currentFGCount == proposedFGCount){
					//If else condition pass. Previous field group found. And new incoming field groups, are too many for EDI.
					errorMessageForFieldGroupValidationinEDI();
				}
			}
		}
		ConditionalFields condField = (ConditionalFields) sourceNode.getData();
		// The dialog opens after the validation calls, so the user is asked only once those checks
		// have run.
		MessageBox box =  new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
		box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_COND_FLD_LIST_INSIDE_CURR_COND_FLD_LIST_OR_DIRECTLY_AFTER"));
		box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
		result = box.open();
		if(result==SWT.YES){
			//if yes, add to the conditional field list
			retVal = new TreeItem(targetNode, SWT.NONE, 0);
			retVal.setText(condField.toString());
			retVal.setData(condField);
			setIcon(condField, retVal, isHeader(), isTrailer());
			if(sourceNode.getItemCount()>0){
				recurseChildren(sourceNode, retVal);
			}
		}else if(result==SWT.NO){
			grandparentNode = targetNode.getParentItem();
			//if this ConditionalField List has an else item, its going to be after that one.
			TreeItem nextSibling = getNextSibling(targetNode, grandparentNode);
			// An ELSE item directly after the target belongs to the same list, so the new list is
			// placed after it.
			if(nextSibling!= null && (nextSibling.getData() instanceof ElseConditionWrapper)){
				retVal = new TreeItem(grandparentNode, SWT.NONE, getNextIndex(nextSibling, grandparentNode));
			}else{
				retVal = new TreeItem(grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
			}
			retVal.setText(condField.toString());
			retVal.setData(condField);
			setIcon(condField, retVal, isHeader(), isTrailer());
			if(sourceNode.getItemCount()>0){
				recurseChildren(sourceNode, retVal);
			}
		}else if(result == SWT.CANCEL){
			throw new Exception("User Cancelled Action");
		}
		return retVal;
	}
	
	/**
	 * Inserts a field group loop relative to the IF branch of a conditional list. For EDI, any
	 * field group already in the target lineage blocks the insert before the dialog opens. For
	 * multi-delimiter formats, the combined field group count may not exceed 2.
	 */
	private static TreeItem insertFieldGroupLoopOnConditionalFieldListIF(TreeItemHolder sourceNode, 
																			TreeItem targetNode, 
																			TreeItem retVal) throws Exception{
		int result;
		TreeItem grandparentNode;Object data = sourceNode.getData();
		int currentFGCount = Utils.getFieldGroupCountForLineage(targetNode);
		int proposedFGCount = Utils.getFieldGroupCountForChildren(sourceNode);
		
		if( ( isEDI() && (Utils.getFieldGroupCountForLineage(targetNode))>0 ) ){
			errorMessageForFieldGroupValidationinEDI();
		} else{
			// Worked example: 1 existing + 2 incoming = 3 is rejected, while 1 + 1 = 2 is allowed.
			if( isMultiDelimiter() && ( currentFGCount + proposedFGCount) > 2 ){
				//Previous field group found. And new incoming field groups, are too many for HL7.
				errorMessageForFieldGroupValidationinHL7();
			} else {
				MessageBox box =  new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
				box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_COND_FLD_LIST_INSIDE_CURR_COND_FLD_LIST_OR_DIRECTLY_AFTER"));
				box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
				result = box.open();
				// Only YES and NO are handled here. Any other dialog result, including CANCEL,
				// returns retVal unchanged without throwing.
				if(result==SWT.YES){
					retVal = new TreeItem(targetNode, SWT.NONE, 0);
					retVal.setText(data.toString());
					retVal.setData(data);
					setIcon(data, retVal, isHeader(), isTrailer());
					if(sourceNode.getItemCount()>0){
						recurseChildren(sourceNode, retVal);
					}
				}else if(result==SWT.NO){
					grandparentNode = targetNode.getParentItem();
					// Unlike the other IF handlers, this one does not step past a following ELSE
					// item, so the new item lands directly after the target.
					retVal = new TreeItem(grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
					retVal.setText(data.toString());
					retVal.setData(data);
					setIcon(data, retVal, isHeader(), isTrailer());
					if(sourceNode.getItemCount()>0){
						recurseChildren(sourceNode, retVal);
					}
				}
			}
		}
		return retVal;
	}
	
	/**
	 * Inserts a loop (record) relative to the IF branch of a conditional list. The target lineage
	 * is validated for field groups before the dialog opens.
	 */
	private static TreeItem insertLoopOnConditionalFieldListIF(TreeItemHolder sourceNode, 
																TreeItem targetNode, 
																TreeItem retVal) throws Exception{
		Loop sourceLoop = (Loop) sourceNode.getData();
		if(Utils.getFieldGroupCountForLineage(targetNode)>0){
			errorMessageForValidationWhileMovingItems();
		}
		MessageBox box =  new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
		box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_REC_INSIDE_CURR_COND_FLD_LIST_OR_DIRECTLY_AFTER"));
		box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
		int result = box.open();
		if(result==SWT.YES){
			retVal = new TreeItem(targetNode, SWT.NONE, 0);
			retVal.setText(sourceLoop.toString());
			retVal.setData(sourceLoop);
			setIcon(sourceLoop, retVal, isHeader(), isTrailer());
			if(sourceNode.getItemCount()>0){
				recurseChildren(sourceNode, retVal);
			}
		}else if(result==SWT.NO){
			TreeItem grandparentNode = targetNode.getParentItem();
			//if this ConditionalField List has an else item, its going to be after that one.
			TreeItem nextSibling = getNextSibling(targetNode, grandparentNode);
			// Same rule as for the other IF inserts: if an ELSE sibling follows, the new item goes
			// after the ELSE so the pair stays together.
			if(nextSibling!= null && (nextSibling.getData() instanceof ElseConditionWrapper)){
				retVal = new TreeItem(grandparentNode, SWT.NONE, getNextIndex(nextSibling, grandparentNode));
			}else{
				retVal = new TreeItem(grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
			}
			retVal.setText(sourceLoop.toString());
			retVal.setData(sourceLoop);
			setIcon(sourceLoop, retVal, isHeader(), isTrailer());
			if(sourceNode.getItemCount()>0){
				recurseChildren(sourceNode, retVal);
			}
		}else if(result == SWT.CANCEL){
			throw new Exception("User Cancelled Action");
		}
		return retVal;
	}
	
	/**
	 * Generic insert relative to the ELSE branch of a conditional list. NO places the item
	 * directly after the ELSE item, since nothing belonging to the list follows it.
	 */
	private static TreeItem insertObjectOnConditionalFieldListELSE(TreeItemHolder sourceNode, 
																	TreeItem targetNode, 
																	TreeItem retVal) throws Exception{
		Object data = sourceNode.getData();
		MessageBox box =  new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
		box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_ITEM_INSIDE_CURR_COND_FLD_LISTOR_DIRECTLY_AFTER"));
		box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
		int result = box.open();
		if(result==SWT.YES){
			retVal = new TreeItem(targetNode, SWT.NONE, 0);
			retVal.setText(data.toString());
			retVal.setData(data);
			setIcon(data, retVal, isHeader(), isTrailer());
			if(sourceNode.getItemCount()>0){
				recurseChildren(sourceNode, retVal);
			}
		}else if(result==SWT.NO){
			TreeItem grandparentNode = targetNode.getParentItem();
			retVal = new TreeItem(grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
			retVal.setText(data.toString());
			retVal.setData(data);
			setIcon(data, retVal, isHeader(), isTrailer());
			if(sourceNode.getItemCount()>0){
				recurseChildren(sourceNode, retVal);
			}
		}else if(result == SWT.CANCEL){
			throw new Exception("User Cancelled Action");
		}
		return retVal;
	}
	
	/**
	 * Needs no dialog, so this method never throws for cancellation.
	 */
	private static TreeItem insertElseConditionWrapperOnConditionalFieldListELSE(TreeItemHolder sourceNode, 
																					TreeItem targetNode, 
																					TreeItem retVal){
		//an else condition is never put inside another else condition; it goes right after the target.
		ElseConditionWrapper elseCondWrap = (ElseConditionWrapper) sourceNode.getData();
		TreeItem grandparentNode = targetNode.getParentItem();
		retVal = new TreeItem(grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
		// The label comes from the parent conditional list's else name, not from toString of the
		// wrapper.
		retVal.setText(elseCondWrap.getParentConditionalFields().getElseFieldListName());
		retVal.setData(elseCondWrap);
		setIcon(elseCondWrap, retVal, isHeader(), isTrailer());
		if(sourceNode.getItemCount()>0){
			recurseChildren(sourceNode, retVal);
		}
		return retVal;
	}
	
	/**
	 * ELSE-branch counterpart of the IF field insert. The choices are the same, but NO inserts
	 * straight after the target because the target is the last part of its list.
	 */
	private static TreeItem insertFieldOnConditionalFieldListELSE(TreeItemHolder sourceNode, 
																	TreeItem targetNode, 
																	TreeItem retVal, 
																	Tree tree) throws Exception{
		TreeItem grandparentNode = null;
		int result = 0;
		Field childField = (Field) sourceNode.getData();
		if(isXML() && !childField.isAttribute()){
			TreeItem thisElementTreeItem = getParentTreeItemByType(targetNode, "ELEMENT");
			if(thisElementTreeItem != null){
				int firstNonAttributeIndex = getFirstNonAttributeIndex(thisElementTreeItem);
				int targetNodeIndex = Utils.getSelectedTreeIndex(tree);
				// The rule matches the IF case: past the attributes the user is asked, otherwise
				// the field goes in right after the attribute block.
				if(targetNodeIndex > firstNonAttributeIndex){
					//If so, user might want to put the new item inside a conditional list on the same level as their previously set item(items)
					MessageBox box =  new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
					box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_FLD_INSIDE_CURR_COND_FLD_LIST_OR_DIRECTLY_AFTER"));
					box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
					result = box.open();
					if(result==SWT.YES){
						//if yes, add to the conditional field list
						retVal = new TreeItem(targetNode, SWT.NONE, 0);
						retVal.setText(childField.toString());
						retVal.setData(childField);
						setIcon(childField, retVal, isHeader(), isTrailer());
						if(sourceNode.getItemCount()>0){
							recurseChildren(sourceNode, retVal);
						}
					}else if(result==SWT.NO){
						//otherwise place it directly after the conditional field list.
						grandparentNode = targetNode.getParentItem();
						retVal = new TreeItem(grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
						retVal.setText(childField.toString());
						retVal.setData(childField);
						setIcon(childField, retVal, isHeader(), isTrailer());
						if(sourceNode.getItemCount()>0){
							recurseChildren(sourceNode, retVal);
						}
					}else if(result == SWT.CANCEL){
						throw new Exception("User Cancelled Action");
					}
				}else{
					Object data = sourceNode.getData();
					// The position is one past the first-non-attribute index, the same as in the
					// IF case. For example, a returned 0 gives index 1.
					retVal = new TreeItem(thisElementTreeItem, SWT.NONE, getFirstNonAttributeIndex(thisElementTreeItem)+1);
					retVal.setText(data.toString());
					retVal.setData(data);
					setIcon(data, retVal, isHeader(), isTrailer());
					if(sourceNode.getItemCount()>0){
						recurseChildren(sourceNode, retVal);
					}
				}
			}
		}else{
			MessageBox box =  new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
			box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_FLD_INSIDE_CURR_COND_FLD_LIST_OR_DIRECTLY_AFTER"));
			box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
			result = box.open();
			if(result==SWT.YES){
				//if yes, add to the conditional field list
				retVal = new TreeItem(targetNode, SWT.NONE, 0);
				retVal.setText(childField.toString());
				retVal.setData(childField);
				setIcon(childField, retVal, isHeader(), isTrailer());
				if(sourceNode.getItemCount()>0){
					recurseChildren(sourceNode, retVal);
				}
			}else if(result==SWT.NO){
				//otherwise place it directly after the conditional field list.
				grandparentNode = targetNode.getParentItem();
				retVal = new TreeItem(grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
				retVal.setText(childField.toString());
				retVal.setData(childField);
				setIcon(childField, retVal, isHeader(), isTrailer());
				if(sourceNode.getItemCount()>0){
					recurseChildren(sourceNode, retVal);
				}
			}else if(result == SWT.CANCEL){
				throw new Exception("User Cancelled Action");
			}
		}
		return retVal;
	}
	
	/**
	 * Inserts a conditional list relative to an ELSE branch. Unlike the IF counterpart, no field
	 * group validation runs first.
	 */
	private static TreeItem insertConditionalFieldsOnConditionalFieldListELSE(TreeItemHolder sourceNode, 
																				TreeItem targetNode, 
																				TreeItem retVal) throws Exception{
		int result;
		TreeItem grandparentNode;

		ConditionalFields condField = (ConditionalFields) sourceNode.getData();
		MessageBox box =  new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
		box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_COND_FLD_LIST_INSIDE_CURR_COND_FLD_LIST_OR_DIRECTLY_AFTER"));
		box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
		result = box.open();
		if(result==SWT.YES){
			//if yes, add to the conditional field list
			retVal = new TreeItem(targetNode, SWT.NONE, 0);
			retVal.setText(condField.toString());
			retVal.setData(condField);
			setIcon(condField, retVal, isHeader(), isTrailer());
			if(sourceNode.getItemCount()>0){
				recurseChildren(sourceNode, retVal);
			}
		}else if(result==SWT.NO){
			grandparentNode = targetNode.getParentItem();
			retVal = new TreeItem(grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
			retVal.setText(condField.toString());
			retVal.setData(condField);
			setIcon(condField, retVal, isHeader(), isTrailer());
			if(sourceNode.getItemCount()>0){
				recurseChildren(sourceNode, retVal);
			}
		}else if(result == SWT.CANCEL){
			throw new Exception("User Cancelled Action");
		}
		return retVal;
	}
	
	/**
	 * ELSE counterpart of the field group loop insert. It uses the same EDI and multi-delimiter
	 * limits, and any result other than YES or NO returns retVal unchanged.
	 */
	private static TreeItem insertFieldGroupLoopOnConditionalFieldListELSE(TreeItemHolder sourceNode, 
																			TreeItem targetNode, 
																			TreeItem retVal) throws Exception{
		int result;
		TreeItem grandparentNode;
		Object data = sourceNode.getData();
		int currentFGCount = Utils.getFieldGroupCountForLineage(targetNode);
		int proposedFGCount = Utils.getFieldGroupCountForChildren(sourceNode);
		
		if( ( isEDI() && (Utils.getFieldGroupCountForLineage(targetNode))>0 ) ){
			errorMessageForFieldGroupValidationinEDI();
		} else{
			// Worked example: 2 existing + 1 incoming = 3 exceeds 2 and is reported.
			if( isMultiDelimiter() && ( currentFGCount + proposedFGCount) > 2 ){
				//Previous field group found. And new incoming field groups, are too many for HL7.
				errorMessageForFieldGroupValidationinHL7();
			} else {
				MessageBox box =  new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
				box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_COND_FLD_LIST_INSIDE_CURR_COND_FLD_LIST_OR_DIRECTLY_AFTER"));
				box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
				result = box.open();
				if(result==SWT.YES){
					retVal = new TreeItem(targetNode, SWT.NONE, 0);
					retVal.setText(data.toString());
					retVal.setData(data);
					setIcon(data, retVal, isHeader(), isTrailer());
					if(sourceNode.getItemCount()>0){
						recurseChildren(sourceNode, retVal);
					}
				}else if(result==SWT.NO){
					grandparentNode = targetNode.getParentItem();
					retVal = new TreeItem(grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
					retVal.setText(data.toString());
					retVal.setData(data);
					setIcon(data, retVal, isHeader(), isTrailer());
					if(sourceNode.getItemCount()>0){
						recurseChildren(sourceNode, retVal);
					}
				}
			}
		}
		return retVal;
	}
	/**
	 * Loop insert relative to an ELSE branch. The lineage field group check runs before the dialog
	 * opens.
	 */
	private static TreeItem insertLoopOnConditionalFieldListELSE(TreeItemHolder sourceNode, 
																	TreeItem targetNode, 
																	TreeItem retVal) throws Exception{
		int result;
		TreeItem grandparentNode;
		if(Utils.getFieldGroupCountForLineage(targetNode)>0){
			errorMessageForValidationWhileMovingItems();
		}
		Loop sourceLoop = (Loop) sourceNode.getData();
		MessageBox box =  new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
		box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_REC_INSIDE_CURR_COND_FLD_LIST_OR_DIRECTLY_AFTER"));
		box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
		result = box.open();
		if(result==SWT.YES){
			retVal = new TreeItem(targetNode, SWT.NONE, 0);
			retVal.setText(sourceLoop.toString());
			retVal.setData(sourceLoop);
			setIcon(sourceLoop, retVal, isHeader(), isTrailer());
			if(sourceNode.getItemCount()>0){
				recurseChildren(sourceNode, retVal);
			}
		}else if(result==SWT.NO){
			grandparentNode = targetNode.getParentItem();
			retVal = new TreeItem(grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
			retVal.setText(sourceLoop.toString());
			retVal.setData(sourceLoop);
			setIcon(sourceLoop, retVal, isHeader(), isTrailer());
			if(sourceNode.getItemCount()>0){
				recurseChildren(sourceNode, retVal);
			}
		}else if(result == SWT.CANCEL){
			throw new Exception("User Cancelled Action");
		}
		return retVal;
	}
	
	/**
	 * Anything dropped on an attribute field becomes the attribute's next sibling and is never
	 * nested inside it, so no dialog is needed.
	 */
	private static TreeItem insertObjectOnAttributeField(TreeItemHolder sourceNode, 
														TreeItem targetNode, 
														TreeItem retVal) {
		TreeItem grandparentNode;
		Object data = sourceNode.getData();
		grandparentNode = targetNode.getParentItem();
		retVal = new TreeItem(grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
		retVal.setText(data.toString());
		retVal.setData(data);
		setIcon(data, retVal, isHeader(), isTrailer());
		// In every handler, children of the dragged node are copied only after the new item
		// exists, because recurseChildren needs the new item as the parent for the copies.
		if(sourceNode.getItemCount()>0){
			recurseChildren(sourceNode, retVal);
		}
		return retVal;
	}

	/**
	 * Drops an XML loop onto an attribute field. A drop under the root record raises an error;
	 * otherwise the loop goes into the target's parent, after its attributes.
	 */
	private static TreeItem insertXMLLoopOnAttributeField(TreeItemHolder sourceNode, TreeItem targetNode, TreeItem retVal) throws Exception {
		// The cast assumes the attribute's parent item always holds a Loop. A parent with other
		// data fails here with a ClassCastException.
		Loop loop = (Loop)targetNode.getParentItem().getData();
		if(loop.isXMLRecord()) {
			//	You can't put an element in the root record! Please select a branch.
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_CANT_PLACE_ELEM_IN_ROOT_XML_RECORD"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			// The exception aborts the whole drop after the user has seen the error box, so no
			// tree item is created.
			throw new Exception("Illegal placement of outbound item, system aborted.");
		} else {
			//	place after the attributes of the target's parent
			TreeItem grandparentNode = targetNode.getParentItem();
			Object data = sourceNode.getData();
			// The index is one past the first non-attribute child, so the new element lands below
			// the attribute block.
			retVal = new TreeItem (grandparentNode, SWT.NONE, getFirstNonAttributeIndex(grandparentNode)+1);
			retVal.setText(data.toString());
			retVal.setData(data);
			setIcon(data,retVal,isHeader(),isTrailer());
			if(sourceNode.getItemCount()>0) {
				recurseChildren(sourceNode, retVal);
			}
		}
		return retVal;
	}

	/**
	 * When the source is not an attribute and no ELEMENT ancestor exists, nothing is inserted and
	 * the retVal passed in is returned unchanged.
	 */
	private static TreeItem insertXMLFieldOnAttributeField(TreeItemHolder sourceNode, TreeItem targetNode, TreeItem retVal) {
		//	can only place field on attribute field when source item is an attribute also or when target parent ELEMENT
		Field sourceField = (Field)sourceNode.getData();
		if(sourceField.isAttribute()) {
			//	place in same level with same parent
			Object data = sourceNode.getData();
			TreeItem grandparentNode = targetNode.getParentItem();
			// An attribute dropped on an attribute becomes its sibling, directly after the target.
			retVal = new TreeItem (grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
			retVal.setText(data.toString());
			retVal.setData(data);
			setIcon(data,retVal,isHeader(),isTrailer());
			if(sourceNode.getItemCount()>0) {
				recurseChildren(sourceNode, retVal);
			}
		}else {
			TreeItem thisElementTreeItem = getParentTreeItemByType(targetNode, "ELEMENT");
			if(thisElementTreeItem != null) {
				Object data = sourceNode.getData();
				// Non-attribute fields are nested under the nearest ELEMENT ancestor, after its
				// attributes, never beside the attribute itself.
				retVal = new TreeItem (thisElementTreeItem, SWT.NONE, getFirstNonAttributeIndex(thisElementTreeItem)+1);
				retVal.setText(data.toString());
				retVal.setData(data);
				setIcon(data,retVal,isHeader(),isTrailer());
				if(sourceNode.getItemCount()>0) {
					recurseChildren(sourceNode, retVal);
				}
			}
		}
		return retVal;
	}

	private static TreeItem insertObjectOnField(TreeItemHolder sourceNode, TreeItem targetNode, TreeItem retVal) throws Exception {
		Object data = sourceNode.getData();
		if(isXML()) {
			// A CDATA target cannot take children, so the drop always becomes a sibling without
			// asking.
			if(isCDATA(targetNode.getData())) {
				//place in same level with same parent
				TreeItem grandparentNode = targetNode.getParentItem();
				retVal = new TreeItem (grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
				retVal.setText(data.toString());
				retVal.setData(data);
				setIcon(data,retVal,isHeader(),isTrailer());
				if(sourceNode.getItemCount()>0) {
					recurseChildren(sourceNode, retVal);
				}
			}else {
				MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
				box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_ELEM_INSIDE_CURR_ELEM_OR_DIRECTLY_AFTER"));
				box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
				// YES nests the item inside the target, NO places it after the target, and CANCEL
				// aborts with an exception. Any other result leaves retVal as passed in.
				int result = box.open();
				if (result == SWT.YES) {
					//	change the field (on which the user is dropping) as loop and then place the new object as the first child
					Field oldField = (Field)targetNode.getData();
					// The target item's data is replaced by a Loop built from the field. Code that
					// still holds oldField keeps the original Field object.
					Loop newLoop = toXmlLoop(oldField, null);
					targetNode.setData(newLoop);
					// Only an unmapped, non-constant field is turned into an empty CONSTANT and
					// given the element icon. Mapped or constant fields keep their type and value.
					if(!oldField.getFieldType().equals("CONSTANT") &&
							(oldField.getMapName() == null || oldField.getMapName().length() == 0)){
						oldField.setFieldType("CONSTANT");
						oldField.setValue("");
						targetNode.setImage(ImageManager.imgElement24x16);
					}
					// Index 0 makes the dropped item the first child of the newly converted
					// element.
					retVal = new TreeItem (targetNode, SWT.NONE, 0);
					retVal.setText(data.toString());
					retVal.setData(data);
					setIcon(data,retVal,isHeader(),isTrailer());
					if(sourceNode.getItemCount()>0) {
						recurseChildren(sourceNode, retVal);
					}
				}else if (result == SWT.NO) {
					//place in same level with same parent
					TreeItem grandparentNode = targetNode.getParentItem();
					retVal = new TreeItem (grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
					retVal.setText(data.toString());
					retVal.setData(data);
					setIcon(data,retVal,isHeader(),isTrailer());
					if(sourceNode.getItemCount()>0) {
						recurseChildren(sourceNode, retVal);
					}
				}else if (result == SWT.CANCEL) {
					throw new Exception("User Cancelled Action");
				}
			}
		}else {
			//place in same level with same parent
			TreeItem grandparentNode = targetNode.getParentItem();
			retVal = new TreeItem (grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
			retVal.setText(data.toString());
			retVal.setData(data);
			setIcon(data,retVal,isHeader(),isTrailer());
			if(sourceNode.getItemCount()>0) {
				recurseChildren(sourceNode, retVal);
			}
		}
		return retVal;
	}

	private static TreeItem insertLoopOnField(TreeItemHolder sourceNode, TreeItem targetNode, TreeItem retVal) throws Exception {
		Loop sourceLoop = (Loop)sourceNode.getData();
		// For XML, every non-CDATA target asks whether to nest or to follow. CDATA targets and all
		// other formats fall through to sibling placement.
		if(isXML() && !isCDATA(targetNode.getData())) {
			MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
			box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_ELEM_INSIDE_CURR_ELEM_OR_DIRECTLY_AFTER"));
			box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
			int result = box.open();
			if (result == SWT.YES) {
				//	change the field (on which the user is dropping) as loop and then place the new object as the first child
				Field oldField = (Field)targetNode.getData();
				Loop newLoop = toXmlLoop(oldField, null);
				targetNode.setData(newLoop);
				if(!oldField.getFieldType().equals("CONSTANT") &&
						(oldField.getMapName() == null || oldField.getMapName().length() == 0)){
					oldField.setFieldType("CONSTANT");
					oldField.setValue("");
					targetNode.setImage(ImageManager.imgElement24x16);
				}

				retVal = new TreeItem (targetNode, SWT.NONE, 0);
				retVal.setText(sourceLoop.toString());
				retVal.setData(sourceLoop);
				setIcon(sourceLoop,retVal,isHeader(),isTrailer());
				if(sourceNode.getItemCount()>0) {
					recurseChildren(sourceNode, retVal);
				}
			}else if (result == SWT.NO) {
				TreeItem grandparentNode = targetNode.getParentItem();
				retVal = new TreeItem (grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
				retVal.setText(sourceLoop.toString());
				//	give the placed loop its own copy of the field
				if(sourceLoop.getField() != null) {
					Field fd = (Field)sourceLoop.getField().clone();
					sourceLoop.setField(fd);
				}
				retVal.setData(sourceLoop);
				setIcon(sourceLoop,retVal,isHeader(),isTrailer());
				if(sourceNode.getItemCount()>0) {
					recurseChildren(sourceNode, retVal);
				}
			}else if (result == SWT.CANCEL) {
				throw new Exception("User Cancelled Action");
			}
		}else {
			// Placement below still runs after this call returns. The call itself is the only
			// thing that can stop a drop into a field-group lineage.
			if(Utils.getFieldGroupCountForLineage(targetNode) > 0) {
				errorMessageForValidationWhileMovingItems();
			}
			TreeItem grandparentNode = targetNode.getParentItem();
			retVal = new TreeItem (grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
			retVal.setText(sourceLoop.toString());
			retVal.setData(sourceLoop);
			setIcon(sourceLoop,retVal,isHeader(),isTrailer());
			if(sourceNode.getItemCount()>0) {
				recurseChildren(sourceNode, retVal);
			}
		}
		return retVal;
	}

	/**
	 * targetField is read only on the repeating-field path. It is the same object as targetNode's
	 * data.
	 */
	private static TreeItem insertFieldOnField(TreeItemHolder sourceNode, TreeItem targetNode, TreeItem retVal, Field targetField) throws Exception {
		Field sourceField = (Field)sourceNode.getData();
		if(isXML() && !isCDATA(targetNode.getData())) {
			// Attributes are nested without a dialog and without recursing into source children,
			// because an attribute is placed as a single item.
			if(sourceField.isAttribute()) {
				//	turn the target field into an element and place the attribute as its first child
				Field oldField = (Field)targetNode.getData();
				Loop newLoop = toXmlLoop(oldField, null);
				targetNode.setData(newLoop);
				if(!oldField.getFieldType().equals("CONSTANT") && 
						(oldField.getMapName() == null || oldField.getMapName().length() == 0)){
					oldField.setFieldType("CONSTANT");
					oldField.setValue("");
					targetNode.setImage(ImageManager.imgElement24x16);
				}
				retVal = new TreeItem (targetNode, SWT.NONE, 0);
				retVal.setText(sourceField.toString());
				retVal.setData(sourceField);
				setIcon(sourceField,retVal,isHeader(),isTrailer());
			}else {
				MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
				box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_ELEM_INSIDE_CURR_ELEM_OR_DIRECTLY_AFTER"));
				box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
				int result = box.open();
				if (result == SWT.YES) {
					//	change the field (on which the user is dropping) as loop and then place the new object as the first child
					Field oldField = (Field)targetNode.getData();
					Loop newLoop = toXmlLoop(oldField, null);
					targetNode.setData(newLoop);
					if(!oldField.getFieldType().equals("CONSTANT") && 
							(oldField.getMapName() == null || oldField.getMapName().length() == 0)){
						oldField.setFieldType("CONSTANT");
						oldField.setValue("");
						targetNode.setImage(ImageManager.imgElement24x16);
					}
					retVal = new TreeItem (targetNode, SWT.NONE, 0);
					retVal.setText(sourceField.toString());
					retVal.setData(sourceField);
					setIcon(sourceField,retVal,isHeader(),isTrailer());
					if(sourceNode.getItemCount()>0) {
						recurseChildren(sourceNode, retVal);
					}
				}else if (result == SWT.NO) {
					//	place in same level with same parent
					TreeItem grandparentNode = targetNode.getParentItem();
					retVal = new TreeItem (grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
					retVal.setText(sourceField.toString());
					retVal.setData(sourceField);
					setIcon(sourceField,retVal,isHeader(),isTrailer());
					if(sourceNode.getItemCount()>0) {
						recurseChildren(sourceNode, retVal);
					}
				}else if (result == SWT.CANCEL) {
					throw new Exception("User Cancelled Action");
				}
			}
		}else if(DataProvider.is5010related() && 
				targetField.isRepeatingField() && !targetField.hasMapping) {
			//	drop on a repeating field
			MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
			box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_ELEM_INSIDE_CURR_ELEM_OR_DIRECTLY_AFTER"));
			box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
			int result = box.open();
			if (result == SWT.YES) { 
				//	change the repeating field (on which the user is dropping) as field loop and then place the new object as the first child
				FieldGroupLoop fgLoop = new FieldGroupLoop();
				fgLoop.setRepresentingRepeatingField(true);
				fgLoop.setField(targetField);
				fgLoop.setDescription(targetField.toString());
				targetNode.setData(fgLoop);
				targetNode.setImage(ImageManager.imgFieldLoop24x16);

				//	retVal represents tree item of the field that the user is dropping
				retVal = new TreeItem (targetNode, SWT.NONE, 0);
				retVal.setText(sourceField.toString());
				retVal.setData(sourceField);
				setIcon(sourceField,retVal,isHeader(),isTrailer());
				if(sourceNode.getItemCount()>0) {
					recurseChildren(sourceNode, retVal);
				}
			}else if (result == SWT.NO) {
				//	place in same level with same parent
				TreeItem grandparentNode = targetNode.getParentItem();
				retVal = new TreeItem (grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
				retVal.setText(sourceField.toString());
				retVal.setData(sourceField);
				setIcon(sourceField,retVal,isHeader(),isTrailer());
				if(sourceNode.getItemCount()>0) {
					recurseChildren(sourceNode, retVal);
				}
			}else if (result == SWT.CANCEL) {
				throw new Exception("User Cancelled Action");
			}
		}else {
			//~/~/~/~/~/~/~~ NOT 5010 situation ~/~/~/~/~/~/~
			TreeItem grandparentNode = targetNode.getParentItem();
			retVal = new TreeItem (grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
			retVal.setText(sourceField.toString());
			retVal.setData(sourceField);
			setIcon(sourceField,retVal,isHeader(),isTrailer());
			if(sourceNode.getItemCount()>0) {
				recurseChildren(sourceNode, retVal);
			}
		}
		return retVal;
	}


	/**
	 * Drops a ConditionalFields group onto a field. The field-group checks run before any tree
	 * item is created.
	 */
	private static TreeItem insertConditionalFieldsOnField(TreeItemHolder sourceNode, TreeItem targetNode, TreeItem retVal) throws Exception {

		//	first make sure that no validation fails
		if(isEDI() || isMultiDelimiter()) { 
			int currentFGCount = Utils.getFieldGroupCountForLineage(targetNode);
			// A source that brings loops into a lineage that already holds a field group is
			// reported before placement.
			if(currentFGCount > 0 && getLoopCount(sourceNode) > 0) {
				errorMessageForValidationWhileMovingItems();
			}			
		}

		ConditionalFields condField = (ConditionalFields)sourceNode.getData();
		if(isXML() && !isCDATA(targetNode.getData())) {
			MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
			box.setMessage(LocalizedText.getLocalizedString("BOX_LIKE_TO_PLACE_ELEM_INSIDE_CURR_ELEM_OR_DIRECTLY_AFTER"));
			box.setText(LocalizedText.getLocalizedString("BOX_CONFIRM"));
			int result = box.open();
			if (result == SWT.YES) {
				//	change the field (on which the user is dropping) as loop and then place the new object as the first child
				Field oldField = (Field)targetNode.getData();
				Loop newLoop = toXmlLoop(oldField, null);
				targetNode.setData(newLoop);
				if(!oldField.getFieldType().equals("CONSTANT") && 
						(oldField.getMapName() == null || oldField.getMapName().length() == 0)){
					oldField.setFieldType("CONSTANT");
					oldField.setValue("");
					targetNode.setImage(ImageManager.imgElement24x16);
				}
				//	retVal represents tree item of the conditionalFields object that the user is dropping
				retVal = new TreeItem (targetNode, SWT.NONE, 0);
				retVal.setText(condField.toString());
				retVal.setData(condField);
				setIcon(condField,retVal,isHeader(),isTrailer());
				if(sourceNode.getItemCount()>0) {
					recurseChildren(sourceNode, retVal);
				}
			}else if (result == SWT.NO) {
				//	place in same level with same parent
				TreeItem grandparentNode = targetNode.getParentItem();
				retVal = new TreeItem (grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
				retVal.setText(condField.toString());
				retVal.setData(condField);
				setIcon(condField,retVal,isHeader(),isTrailer());
				if(sourceNode.getItemCount()>0) {
					recurseChildren(sourceNode, retVal);
				}
			}else if (result == SWT.CANCEL) {
				throw new Exception("User Cancelled Action");
			}
		}else {
			// The count is computed again on the next line. The error helpers may return, so
			// placement still follows this block.
			if(Utils.getFieldGroupCountForLineage(targetNode) > 0) {
				int currentFGCount = Utils.getFieldGroupCountForLineage(targetNode);
				int proposedFGCount = Utils.getFieldGroupCountForChildren(sourceNode);
				if(isMultiDelimiter()) {
					// The sum check adds nothing beyond both counts being 2. For example, 2 + 2 =
					// 4 > 2 triggers the error, while 1 + 2 does not.
					if((currentFGCount+proposedFGCount) > 2 && proposedFGCount == 2 && currentFGCount == 2) {
						errorMessageForFieldGroupValidationinHL7();
					}
				}else if(isEDI()) {
					// EDI rejects a source whose own lineage count, or whose children count,
					// equals the target's count. For example, a target at 1 with source children
					// at 1 is rejected.
					if(currentFGCount == Utils.getFieldGroupCountForLineage(sourceNode) ||
							currentFGCount == proposedFGCount) {
						errorMessageForFieldGroupValidationinEDI();
					}
				}
			}
			TreeItem grandparentNode = targetNode.getParentItem();
			retVal = new TreeItem (grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
			retVal.setText(condField.toString());
			retVal.setData(condField);
			setIcon(condField,retVal,isHeader(),isTrailer());
			if(sourceNode.getItemCount()>0) {
				recurseChildren(sourceNode, retVal);
			}
		}
		return retVal;
	}

	/**
	 * Any object dropped on a miscellaneous item becomes the next sibling, with no format checks.
	 */
	private static TreeItem insertObjectOnMiscObject(TreeItemHolder sourceNode, TreeItem targetNode, TreeItem retVal) {
		Object data = sourceNode.getData();
		//	place in same level with same parent
		TreeItem grandparentNode = targetNode.getParentItem();
		retVal = new TreeItem (grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
		retVal.setText(data.toString());
		retVal.setData(data);
		setIcon(data,retVal,isHeader(),isTrailer());
		if(sourceNode.getItemCount()>0) {
			recurseChildren(sourceNode, retVal);
		}
		return retVal;
	}

	private static TreeItem insertFieldOnMiscObject(TreeItemHolder sourceNode, TreeItem targetNode, TreeItem retVal) throws Exception {
		Field childField = (Field)sourceNode.getData();
		// This is computed for every drop but is used only to decide whether an attribute has an
		// element to belong to.
		TreeItem thisElementTreeItem = getParentTreeItemByType(targetNode, "ELEMENT");
		// XML non-attributes go beside the target. Attributes, and every field in non-XML formats,
		// need an ELEMENT ancestor or the drop is refused.
		if(isXML() && !childField.isAttribute()) {
			//	place in same level with same parent
			Object data = sourceNode.getData();
			TreeItem grandparentNode = targetNode.getParentItem();
			retVal = new TreeItem (grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
			retVal.setText(data.toString());
			retVal.setData(data);
			setIcon(data,retVal,isHeader(),isTrailer());
			if(sourceNode.getItemCount()>0) {
				recurseChildren(sourceNode, retVal);
			}
		}else {
			if(thisElementTreeItem == null) {
				//	Attribute cant be placed here...
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_CANT_PLACE_ATTR_HERE"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				throw new Exception("Illegal placement of outbound item, system aborted.");
			}else {				
				//	place in same level with same parent
				TreeItem grandparentNode = targetNode.getParentItem();
				retVal = new TreeItem (grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
				retVal.setText(childField.toString());
				retVal.setData(childField);
				setIcon(childField,retVal,isHeader(),isTrailer());
				if(sourceNode.getItemCount()>0) {
					recurseChildren(sourceNode, retVal);
				}
			}
		}
		return retVal;
	}

	private static TreeItem insertConditionalFieldsOnMiscObject(TreeItemHolder sourceNode, TreeItem targetNode, TreeItem retVal) throws Exception {
		//	first make sure that no validation fails
		if(isEDI() || isMultiDelimiter()) {
			int currentFGCount = Utils.getFieldGroupCountForLineage(targetNode);
			if(currentFGCount > 0 && getLoopCount(sourceNode) > 0) {
				errorMessageForValidationWhileMovingItems();
			}			
		}
		
		// This repeats the field-group rules of insertConditionalFieldsOnField without the XML
		// dialog, because a miscellaneous target is never converted into a loop.
		if(Utils.getFieldGroupCountForLineage(targetNode) > 0) {
			int currentFGCount = Utils.getFieldGroupCountForLineage(targetNode);
			int proposedFGCount = Utils.getFieldGroupCountForChildren(sourceNode);
			if(isMultiDelimiter()) {
				if((currentFGCount+proposedFGCount) > 2 && proposedFGCount == 2 && currentFGCount == 2) {
					errorMessageForFieldGroupValidationinHL7();
				}
			}else if(isEDI()) {
				if(currentFGCount == Utils.getFieldGroupCountForLineage(sourceNode) ||
						currentFGCount == proposedFGCount) {
					errorMessageForFieldGroupValidationinEDI();
				}
			}
		}

		ConditionalFields condField = (ConditionalFields)sourceNode.getData();
		//	place in same level with same parent
		TreeItem grandparentNode = targetNode.getParentItem();
		retVal = new TreeItem (grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
		retVal.setText(condField.toString());
		retVal.setData(condField);
		setIcon(condField,retVal,isHeader(),isTrailer());
		if(sourceNode.getItemCount()>0) {
			recurseChildren(sourceNode, retVal);
		}
		return retVal;		
	}

	private static TreeItem insertLoopOnMiscObject(TreeItemHolder sourceNode, TreeItem targetNode, TreeItem retVal) throws Exception {
		Loop sourceLoop = (Loop)sourceNode.getData();

		if(isXML()) {
			// The instanceof guard lets non-Loop parents skip the root-record check and accept the
			// loop as a sibling.
			if(targetNode.getParentItem().getData() instanceof Loop) {
				Loop loop = (Loop)targetNode.getParentItem().getData();
				if(loop.isXMLRecord()) {
					//	You can't put an element in the root record! Please select a branch.
					MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					box.setMessage(LocalizedText.getLocalizedString("BOX_CANT_PLACE_ELEM_IN_ROOT_XML_RECORD"));
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();
					throw new Exception("Illegal placement of outbound item, system aborted.");
				}
			}

			TreeItem grandparentNode = targetNode.getParentItem();
			retVal = new TreeItem (grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
			retVal.setText(sourceLoop.toString());
			retVal.setData(sourceLoop);
			setIcon(sourceLoop,retVal,isHeader(),isTrailer());
			if(sourceNode.getItemCount()>0) {
				recurseChildren(sourceNode, retVal);
			}
		}else {
			// Outside XML, a loop is never placed inside a field-group lineage. In that case
			// retVal is returned as passed in, after the error call.
			if(Utils.getFieldGroupCountForLineage(targetNode) > 0) {
				errorMessageForValidationWhileMovingItems();
			}else {
				TreeItem grandparentNode = targetNode.getParentItem();
				retVal = new TreeItem (grandparentNode, SWT.NONE, getNextIndex(targetNode, grandparentNode));
				retVal.setText(sourceLoop.toString());
				retVal.setData(sourceLoop);
				setIcon(sourceLoop,retVal,isHeader(),isTrailer());
				if(sourceNode.getItemCount()>0) {
					recurseChildren(sourceNode, retVal);
				}
			}
		}
		return retVal;
	}
}
