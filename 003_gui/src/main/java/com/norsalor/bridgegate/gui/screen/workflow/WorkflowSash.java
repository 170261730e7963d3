/*
 * Builds the three-pane workflow screen. The left column holds the workflow navigator tree above a
 * tab folder with properties, error-handling and description tabs. The center is a sash, and the
 * upper part of the right column holds the workflow item tree. The constructor registers the
 * screen in Session as CURRENT_SASH, lays out the sashes and passes data loading to
 * WorkflowController, which the tree listeners also call on selection, key and mouse events. Popup
 * menus come from MenubarManager and open just below the button that shows them, and Session's
 * CURRENT_WORKFLOW_DISPLAY mode sets the right column split and which sash getCenterSash returns.
 */
package com.norsalor.bridgegate.gui.screen.workflow;

import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.MenubarManager;
import com.norsalor.bridgegate.gui.control.SashManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.control.ToolbarManager;
import com.norsalor.bridgegate.gui.screen.wizards.CreateNewWorkflowWizard3;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.CommentItem;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.bridgegate.workflow.WorkflowItem;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Other screens reach this sash through Session under CURRENT_SASH and use its public widget
 * fields directly, so these fields must stay assigned once built.
 */
public class WorkflowSash extends ClientSashForm {

	/**
	 * Main application shell taken from Session; it is the parent of message boxes and of the
	 * hover tip shells.
	 */
	Shell shell;

	public SashForm leftSash;
	public SashForm centerSash;
	public SashForm rightSash;

	public SashForm rightSash1;
	public SashForm rightSash2;

	public ViewForm centerViewForm;

	public ViewForm workflowItemTreeViewForm;
	public ViewForm errorHandlerViewForm;

	public Tree workflowNavigatorTree;
	public Tree workflowItemTree;
	public Tree topWorkflowItemTree;
	
	public Browser helpBrowser;

	public Button btnWFItemMenu;
	public Button btnExpandAll;
	public Button btnCollapseAll;
	public Button btnSearch;
	public Button btnPrint;

	TabFolder tabFolder;
	public ErrorHandlerScreen errorHandlerScreen;
	WorkflowPropertiesScreen workflowPropertiesScreen;
	WorkflowDescriptionScreen workflowDescScreen;

	/**
	 * Both trees' drag sources and drop targets share this single text transfer and the move, copy
	 * and link operation mask below.
	 */
	Transfer[] types = new Transfer[] { TextTransfer.getInstance() };
	int operations = DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_LINK;

	/**
	 * Counts navigator selection changes since the last forced screen reload; see the navigator
	 * selection listener.
	 */
	int handlesCount = 0;

	final int WORKFLOW_SCREEN = 3;

	/**
	 * The parent must be a ViewForm, because the constructor casts it and sets this sash as its
	 * content; any other composite throws ClassCastException.
	 */
	public WorkflowSash(Composite parent) {
		super(parent, SWT.HORIZONTAL, 9);
		this.type = 9;
		// Registered first so that controller and manager calls made later in this constructor can
		// look up the current sash.
		Session.setAttribute("CURRENT_SASH", this);
		shell = (Shell) Session.getAttribute("SHELL");
		// The order in which children are added matters: SWT sash weights are given per child in
		// creation order, and the array length must match the child count.
		leftSash = new SashForm(this, SWT.VERTICAL);
		leftSash.setLayout(new FillLayout());
		createWorkflowTreeViewForm();
		// Second child of leftSash, so the 40/60 weights give the navigator tree 40 percent and
		// the tabs 60 percent.
		tabFolder = new TabFolder(leftSash, SWT.TOP);
		tabFolder.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Stores the selected tab index as a string, e.g. "1" for the error-handling tab,
				// so that it can be read back from Session.
				Session.setAttribute("WFLEFTSASHTAB", String.valueOf(tabFolder.getSelectionIndex()));
			}
		});
		leftSash.setWeights(new int[] { 40, 60 });

		centerSash = new SashForm(this, SWT.VERTICAL);
		centerSash.setLayout(new FillLayout());

		rightSash = new SashForm(this, SWT.VERTICAL);
		rightSash.setLayout(new FillLayout());
		// rightSash gets exactly two children, rightSash1 for the item tree and rightSash2, to
		// match the two weights set below.
		rightSash1 = new SashForm(rightSash, SWT.HORIZONTAL);
		rightSash1.setLayout(new FillLayout());

		rightSash2 = new SashForm(rightSash, SWT.VERTICAL);
		rightSash2.setLayout(new FillLayout());
		
		String mode = (String) Session.getAttribute("CURRENT_WORKFLOW_DISPLAY");
		// In VISUAL mode rightSash2 gets 60 percent and becomes the center area returned by
		// getCenterSash; otherwise 99/1 leaves it almost collapsed.
		if("VISUAL".equals(mode)){
			rightSash.setWeights(new int[] { 40, 60 });
		}else{
			rightSash.setWeights(new int[] { 99, 1 });
		}
		
		// Loads the help screen
		WorkflowController.showHelpScreen();
		createWorkflowItemTreeViewForm();

		// The three weights match leftSash, centerSash and rightSash in creation order.
		this.setWeights(new int[] { 28, 44, 28 });

		ViewForm viewForm = (ViewForm) parent;
		viewForm.setContent(this);
		ToolbarManager.stripContextualToolBars();
		ToolbarManager.setWorkflowToolbar();

		// Runs after the trees, toolbar and view form content exist, since the controller fills
		// those widgets.
		WorkflowController.initWorkflowData();

		// The shell is restyled last so that the whole window picks up the styling after the new
		// children are added.
		Utils.changeStyles(centerSash);
		Utils.changeStyles(rightSash);
		Utils.changeStyles(leftSash);
		Utils.changeStyles(shell);
	}

	/**
	 * Builds the top of the left column: a titled ViewForm with a drop-down menu button and the
	 * navigator tree, plus its keyboard, mouse and drag-and-drop handlers.
	 */
	private void createWorkflowTreeViewForm() {
		// Navigator Tree TOP Composite
		ViewForm workflowTreeFormView = new ViewForm(leftSash, SWT.NONE);
		Composite leftComposite = new Composite(workflowTreeFormView,
				SWT.NONE);
		leftComposite.setLayout(new FormLayout());
		Label lblIcon = new Label(leftComposite, SWT.LEFT);
		lblIcon.setImage(ImageManager.imgTemplateViewerIcon16);
		Label lblCaption = new Label(leftComposite, SWT.LEFT);
		lblCaption.setText(LocalizedText
				.getLocalizedString("TIT_WORKFLOWS"));
		workflowTreeFormView.setTopLeft(leftComposite);
		FormData data = new FormData();
		// The icon sits 2 pixels from the top-left corner and the caption is 4 pixels down and 5
		// pixels to the right of the icon.
		data.top = new FormAttachment(0, 2);
		data.left = new FormAttachment(0, 2);
		lblIcon.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0, 4);
		data.left = new FormAttachment(lblIcon, 5);
		lblCaption.setLayoutData(data);
		final Button btnMenu = new Button(workflowTreeFormView,
				SWT.FLAT);
		btnMenu.setImage(ImageManager.imgDownArrowIcon16);
		btnMenu.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					// Show the menu
					Menu m = null;
					// Document entries get a separate popup menu from workflow entries; the choice
					// follows the current navigator selection.
					if (isDocumentFile()) {
						m = MenubarManager.getDocumentWFPopupMenu(btnMenu.getParent(),
								workflowNavigatorTree);
					} else {
						m =MenubarManager.getWorkflowPopupMenu(btnMenu.getParent(),
								workflowNavigatorTree);
					}
					if (m == null)
						return;
					// Places the menu under the button: with bounds x=10, y=0, height=20 the point
					// (10,20) in parent coordinates is converted to screen coordinates.
					Rectangle b = btnMenu.getBounds();
					Point p = btnMenu.getParent().toDisplay(
							new Point(b.x, b.y + b.height));
					m.setLocation(p.x, p.y);
					m.setVisible(true);
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		workflowTreeFormView.setTopRight(btnMenu);
		// TOP LEFT Navigator Tree
		workflowNavigatorTree = new Tree(workflowTreeFormView, SWT.BORDER);
		// A default workflow menu is installed at once; the mouse listener below replaces it on
		// each right click.
		Menu m = MenubarManager.getWorkflowPopupMenu(workflowNavigatorTree, workflowNavigatorTree);
		workflowNavigatorTree.setMenu(m);
		workflowNavigatorTree.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					WorkflowController.setWorkflowGroupNavigatorSelection();
					
					// Every 51st selection change reloads the whole screen
					if (handlesCount > 50) {
						handlesCount=0;
						if (!workflowNavigatorTree.isDisposed()) {
							TreeItem[] items = workflowNavigatorTree.getSelection();
							if (items != null && items.length > 0) {
								TreeItem item = items[0];
								// Selecting a WorkflowGroup node never triggers the reload, and
								// its count is still reset.
								if (!(item.getData() instanceof WorkflowGroup)) {
									// The reload replaces CURRENT_SASH, so focus is restored on
									// the new instance's navigator tree and not on this disposed
									// one.
									SashManager.reloadCurrentScreen();
									ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
									WorkflowSash workflowSash = (WorkflowSash) currentSash;
									workflowSash.workflowNavigatorTree.setFocus();
								}
							}
						}
					}else{
						handlesCount++;
					}						
									
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		workflowNavigatorTree.addKeyListener(new KeyListener() {
			public void keyReleased(KeyEvent e) {

			}

			public void keyPressed(KeyEvent e) {
				try {
					char c = e.character;

					// Document entries ignore all shortcut keys.
					if (isDocumentFile()) {
						return;
					}

					// SWT reports Ctrl+X as the control character 24; it deletes the selected
					// workflow, or shows an error box if none is selected.
					if (c == 24) {
						Workflow wf = WorkflowController.getSelectedWorkflow();
						if(wf != null){
							WorkflowController.deleteWorkflow();
						}else{
							MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
							mb.setMessage(LocalizedText.getLocalizedString("BOX_MUST_SEL_WF"));
							mb.open();
							return;

						}
					}
					else if (c == 3 || c == 22) {
						Workflow wf = WorkflowController.getSelectedWorkflow();
						// The action type is written to Session before the workflow check, so it
						// is set even when the error box is shown.
						Session.setAttribute("MENU_POPUP_ACTION_TYPE",
								"COPY");
						if (wf != null) {
							HashMap props = new HashMap();
							props.put("TYPE", "COPY");
							TreeItem[] items = workflowNavigatorTree
									.getSelection();
							if (items.length == 0) {
								MessageBox box = new MessageBox(
										shell, SWT.ICON_ERROR | SWT.OK);
								box
										.setMessage(LocalizedText
												.getLocalizedString("BOX_SEL_FILE_TO_COPY"));
								box
										.setText(LocalizedText
												.getLocalizedString("BOX_ERR"));
								box.open();
								return;
							}

							// TYPE was set to COPY just above, so this block runs whenever a
							// selection exists.
							if (props.get("TYPE").toString().equals(
									"COPY")) {
								TreeItem item = items[0];
								TreeItem parentItem = item
										.getParentItem();
								// Only a child item can be copied; a top-level item is treated as
								// a directory and rejected with its name in the message.
								if (parentItem == null) {
									MessageBox box = new MessageBox(
											shell,
											SWT.ICON_ERROR | SWT.OK);
									box
											.setMessage(LocalizedText
													.getLocalizedString("BOX_SEL_FILE_TO_COPY_")
													+ item.getText()
													+ LocalizedText
															.getLocalizedString("_FRG_IS_A_DIR"));
									box
											.setText(LocalizedText
													.getLocalizedString("BOX_ERR"));
									box.open();
									return;
								}
								// The wizard receives the parent item's text as the directory, the
								// item's text as the file name and the item's data as the workflow
								// to copy.
								props.put("COPYDIR", parentItem.getText());
								props.put("COPYFILE", item.getText());
								props.put("COPYWORKFLOW", item.getData());
							}
							
							new CreateNewWorkflowWizard3(
									workflowNavigatorTree, props);
						} else {
							MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
							mb.setMessage(LocalizedText.getLocalizedString("BOX_MUST_SEL_WF"));
							mb.open();
							return;
						}
					}
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		// The drag listener is tagged WORKFLOW_NAVIGATOR_TREE, so receivers can tell which tree a
		// drag started from.
		TreeDragListenerWorkflowNavigatorTree dragListener = new TreeDragListenerWorkflowNavigatorTree(
				workflowNavigatorTree, "WORKFLOW_NAVIGATOR_TREE");
		DragSource dragSource = new DragSource(workflowNavigatorTree,
				operations);
		dragSource.setTransfer(types);
		dragSource.addDragListener(dragListener);
		TreeDropListenerWorkflowNavigatorTree dropListener = new TreeDropListenerWorkflowNavigatorTree(
				workflowNavigatorTree);
		DropTarget dropTarget = new DropTarget(workflowNavigatorTree,
				operations);
		dropTarget.setTransfer(types);
		dropTarget.addDropListener(dropListener);
		workflowNavigatorTree.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				// The popup menu is rebuilt on every mouse press so that it matches the current
				// selection's type.
				Menu m = null;
				if (isDocumentFile()) {
					m = MenubarManager.getDocumentWFPopupMenu(workflowNavigatorTree,
							workflowNavigatorTree);
				} else {
					m =MenubarManager.getWorkflowPopupMenu(workflowNavigatorTree,
							workflowNavigatorTree);
				}
				// With no menu to show, the tree's current menu is disposed so that no stale menu
				// opens.
				if (m == null) {
					workflowNavigatorTree.getMenu().dispose();
					return;
				}
				int i = e.button;
				// Only the right button (button 3) installs the new menu; other presses leave the
				// installed menu in place.
				if (i == 3) {
					workflowNavigatorTree.setMenu(m);
				}
			}
		});


		// Finish off the the TREE Composite Set the main body
		workflowTreeFormView.setContent(workflowNavigatorTree);
		Utils.changeStyles(leftComposite);
	}

	/**
	 * Disposes all existing tabs before adding the three new ones, so repeated calls never stack
	 * duplicate tabs; each screen object is rebuilt and replaces the earlier field value.
	 */
	public void createWorkflowPropertiesComposite() {
		// This is to prevent double entry of same card.
		TabItem[] items = tabFolder.getItems();
		for (int i = 0; i < items.length; i++) {
			items[i].dispose();
		}
		// WORKFLOW PROPERTIES
		TabItem tabItem1 = new TabItem(tabFolder, SWT.NONE);
		tabItem1.setText(LocalizedText
				.getLocalizedString("LBL_WORKFLOW_PROPERTIES"));
		tabItem1.setImage(ImageManager.imgViewerIcon24x16);
		workflowPropertiesScreen = new WorkflowPropertiesScreen(
				tabFolder, tabItem1);

		// ERROR HANDLER INFO
		TabItem tabItem2 = new TabItem(tabFolder, SWT.NONE);
		tabItem2.setText(LocalizedText
				.getLocalizedString("LBL_ERROR_HANDLING_PROPS"));
		tabItem2.setImage(ImageManager.imgViewerIcon24x16);
		errorHandlerScreen = new ErrorHandlerScreen(tabFolder,
				tabItem2);

		// DESCRIPTION INFO
		TabItem tabItem3 = new TabItem(tabFolder, SWT.NONE);
		tabItem3.setText(LocalizedText.getLocalizedString("TBL_DESCRIPTION"));
		
		// The description tab gets a distinct icon only when a workflow is selected and its
		// comments are non-null and non-empty.
		if(WorkflowController.selectedWorkflow != null && 
				WorkflowController.selectedWorkflow.getComments() != null &&
				!WorkflowController.selectedWorkflow.getComments().isEmpty()){
			tabItem3.setImage(ImageManager.imgViewerIconWithDescr16);
		}else{
			tabItem3.setImage(ImageManager.imgViewerIcon24x16);
		}

		workflowDescScreen = new WorkflowDescriptionScreen(tabFolder,
				tabItem3);
	}

	/**
	 * Builds the item tree panel only when it is missing or disposed, so a call while the panel is
	 * alive does nothing and keeps the existing listeners and buttons.
	 */
	public void createWorkflowItemTreeViewForm() {
		if (workflowItemTreeViewForm == null || workflowItemTreeViewForm.isDisposed()) {
			workflowItemTreeViewForm = new ViewForm(rightSash1, SWT.NONE);
			Composite leftComposite = new Composite(workflowItemTreeViewForm,
					SWT.NONE);
			leftComposite.setLayout(new FormLayout());
			Label lblIcon = new Label(leftComposite, SWT.LEFT);
			lblIcon.setImage(ImageManager.imgNavigatorIcon16);
			Label lblCaption = new Label(leftComposite, SWT.LEFT);
			lblCaption.setText(LocalizedText
					.getLocalizedString("TIT_WORKFLOW_ITEMS"));
			workflowItemTreeViewForm.setTopLeft(leftComposite);
			FormData data = new FormData();
			data.top = new FormAttachment(0, 2);
			data.left = new FormAttachment(0, 2);
			lblIcon.setLayoutData(data);
			data = new FormData();
			data.top = new FormAttachment(0, 4);
			data.left = new FormAttachment(lblIcon, 5);
			lblCaption.setLayoutData(data);
			// Create +,-,S,P controls on TOP right
			Composite rightComposite = new Composite(workflowItemTreeViewForm,
					SWT.NONE);
			rightComposite.setLayout(new FormLayout());
			btnExpandAll = new Button(rightComposite, SWT.FLAT);
			btnExpandAll.setImage(ImageManager.imgExpandAll16);
			btnExpandAll.setToolTipText(LocalizedText
					.getLocalizedString("BTN_EXPAND_ALL_ITEMS"));
			btnExpandAll.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					Utils.expandTree(workflowItemTree);
				}
			});
			// Each toolbar button starts disabled, and the item tree starts with only a
			// placeholder item.
			btnExpandAll.setEnabled(false);
			btnCollapseAll = new Button(rightComposite, SWT.FLAT);
			btnCollapseAll.setImage(ImageManager.imgCollapseAll16);
			btnCollapseAll.setToolTipText(LocalizedText
					.getLocalizedString("BTN_COLLAPSE_ALL_ITEMS"));
			btnCollapseAll.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					Utils.collapseTree(workflowItemTree);
				}
			});
			btnCollapseAll.setEnabled(false);
			btnSearch = new Button(rightComposite, SWT.FLAT);
			btnSearch.setImage(ImageManager.imgMagnifyingGlass16);
			btnSearch
					.setToolTipText(LocalizedText.getLocalizedString("BTN_SEARCH"));
			btnSearch.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					// The search menu is shown through asyncExec, so it opens after the current
					// selection event has finished.
					shell.getDisplay().asyncExec(new Runnable() {
						public void run() {
							try {
								// Show the menu
								Menu m = MenubarManager.getWorkflowItemSearchMenu(btnWFItemMenu
										.getParent());
								Rectangle b = btnSearch.getBounds();
								Point p = btnSearch.getParent().toDisplay(
										new Point(b.x, b.y + b.height));
								m.setLocation(p.x, p.y);
								m.setVisible(true);
							} catch (Throwable t) {
								new ExceptionScreen(t);
							}
						}
					});
				}
			});
			btnSearch.setEnabled(false);
			btnPrint = new Button(rightComposite, SWT.FLAT);
			btnPrint.setImage(ImageManager.imgPrint16);
			btnPrint.setToolTipText(LocalizedText
					.getLocalizedString("BTN_PRINT_WORKFLOW"));
			btnPrint.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					shell.getDisplay().asyncExec(new Runnable() {
						public void run() {
							try {
								// Show the menu
								Menu m = MenubarManager.getWorkflowItemPrintMenu(btnWFItemMenu
										.getParent());
								Rectangle b = btnPrint.getBounds();
								Point p = btnPrint.getParent().toDisplay(
										new Point(b.x, b.y + b.height));
								m.setLocation(p.x, p.y);
								m.setVisible(true);
							} catch (Throwable t) {
								new ExceptionScreen(t);
							}
						}
					});
				}
			});
			btnPrint.setEnabled(false);
			btnWFItemMenu = new Button(rightComposite, SWT.FLAT);
			btnWFItemMenu.setImage(ImageManager.imgDownArrowIcon16);
			btnWFItemMenu.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					try {
						// Show the menu
						Menu m = MenubarManager.getWorkflowItemPopupMenu(btnWFItemMenu.getParent());
						Rectangle b = btnWFItemMenu.getBounds();
						Point p = btnWFItemMenu.getParent().toDisplay(
								new Point(b.x, b.y + b.height));
						m.setLocation(p.x, p.y);
						m.setVisible(true);
					} catch (Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
			btnWFItemMenu.setEnabled(false);
			// The buttons are chained from the right edge leftward, each 25 by 20 pixels: menu,
			// collapse, expand, search, then print, so print ends up leftmost.
			data = new FormData();
			data.top = new FormAttachment(0, 0);
			data.right = new FormAttachment(100, 0);
			data.width = 25;
			data.height = 20;
			btnWFItemMenu.setLayoutData(data);
			data = new FormData();
			data.top = new FormAttachment(0, 0);
			data.right = new FormAttachment(btnWFItemMenu, 0);
			data.width = 25;
			data.height = 20;
			btnCollapseAll.setLayoutData(data);
			data = new FormData();
			data.top = new FormAttachment(0, 0);
			data.right = new FormAttachment(btnCollapseAll, 0);
			data.width = 25;
			data.height = 20;
			btnExpandAll.setLayoutData(data);
			data = new FormData();
			data.top = new FormAttachment(0, 0);
			data.right = new FormAttachment(btnExpandAll, 0);
			data.width = 25;
			data.height = 20;
			btnSearch.setLayoutData(data);
			data = new FormData();
			data.top = new FormAttachment(0, 0);
			data.right = new FormAttachment(btnSearch, 0);
			data.width = 25;
			data.height = 20;
			btnPrint.setLayoutData(data);
			workflowItemTreeViewForm.setTopRight(rightComposite);
			Utils.changeStyles(leftComposite);
			Utils.changeStyles(rightComposite);
			// TOP RIGHT Workflow Item Tree
			workflowItemTree = new Tree(workflowItemTreeViewForm, SWT.MULTI
					| SWT.BORDER);
			// topWorkflowItemTree refers to the same tree instance.
			topWorkflowItemTree = workflowItemTree;
			workflowItemTree.setMenu(MenubarManager.getWorkflowItemPopupMenu(workflowItemTree));
			workflowItemTree.addMouseListener(new MouseAdapter() {
				public void mouseUp(MouseEvent e) {
					try {
						//Call controller method
						WorkflowController.setWorkflowItemTreeSelection(false, false);
					} catch (Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});

			workflowItemTree.addMouseListener(new MouseAdapter() {
				public void mouseDown(MouseEvent e) {
					int i = e.button;
					if (i == 3) {
						// Set a popup menu when a user right clicks on the tree
						Menu m1 = MenubarManager.getWorkflowItemPopupMenu(workflowItemTree);
						workflowItemTree.setMenu(m1);
					}
				}
			});
			workflowItemTree.setToolTipText("");
			// Closes the comment tool tip when the mouse leaves or clicks it
			Listener labelListener = new Listener() {
				public void handleEvent(Event event) {
					Label label = (Label) event.widget;
					Shell shell = label.getShell();
					switch (event.type) {
					case SWT.MouseDown:
						// The selection event is sent with a newly created Event rather than the
						// mouse event that arrived.
						Event e = new Event();
						int i = e.button;
						if (i == 3) {
							// Set a popup menu when a user right clicks on the
							// tree
							Menu m1 = MenubarManager.getWorkflowItemPopupMenu(workflowItemTree);
							workflowItemTree.setMenu(m1);
						}
						workflowItemTree.notifyListeners(SWT.Selection, e);
						// NO BREAK this event should propogate to MouseExit!
					case SWT.MouseExit:
						shell.dispose();
						break;
					}
				}
			};

			// Holds at most one hover tip at a time in tip and label; mouse movement, key presses
			// or tree disposal close it and clear both fields.
			Listener treeListener = new Listener() {
				Shell tip = null;
				Label label = null;

				public void handleEvent(Event event) {
					switch (event.type) {
					case SWT.Dispose:
					case SWT.KeyDown:
					case SWT.MouseMove: {
						if (tip == null)
							break;
						tip.dispose();
						tip = null;
						label = null;
						break;
					}
					case SWT.MouseHover: {
						Display display = (Display) Session.getAttribute("DISPLAY");
						TreeItem item = workflowItemTree.getItem(new Point(
								event.x, event.y));
						if (item != null) {
							// An earlier tip still open is disposed before a new one is created,
							// so only one tip window exists.
							if (tip != null && !tip.isDisposed())
								tip.dispose();
							tip = new Shell(shell, SWT.ON_TOP | SWT.NO_FOCUS
									| SWT.TOOL);
							tip.setBackground(display
									.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
							FillLayout layout = new FillLayout();
							layout.marginWidth = 2;
							tip.setLayout(layout);
							label = new Label(tip, SWT.NONE);
							label.setForeground(display
									.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
							label.setBackground(display
									.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
							// The hovered tree item is stored on the label under _TABLEITEM.
							label.setData("_TABLEITEM", item);
							if (item.getData() instanceof CommentItem) {
								if (((CommentItem) item.getData()).getComment() != null
										&& !((CommentItem) item.getData()).getComment().isEmpty()) {
									label.setText(((CommentItem) item.getData()).getComment());
								}
							} else if (item.getData() != null) {
								// Any non-null item data that is not a CommentItem is cast to WorkflowItem,
								// so tree items with data are expected to carry one of these two types.
								if (((WorkflowItem) item.getData()).getComments() != null
										&& !((WorkflowItem) item.getData()).getComments().isEmpty()) {
									label.setText(((WorkflowItem) item.getData()).getComments());
								}
							}
							// With blank text the tip shell is never made visible; it stays in tip
							// until the next move, key or dispose event disposes it.
							if (label.getText()!=null && !label.getText().isEmpty()) {
								label.addListener(SWT.MouseExit, labelListener);
								label.addListener(SWT.MouseDown, labelListener);
								Point size = tip.computeSize(SWT.DEFAULT,
										SWT.DEFAULT);
								Rectangle rect = item.getBounds(0);
								Point pt = workflowItemTree.toDisplay(rect.x, rect.y);
								// The tip sits level with the item's top-left corner and 50 pixels
								// to its left; for example, an item at screen (300,120) puts the
								// tip at (250,120) at its computed natural size.
								tip.setBounds(pt.x - 50, pt.y, size.x, size.y);
								tip.setVisible(true);
							}
						}
					}
					}
				}
			};
			workflowItemTree.addListener(SWT.Dispose, treeListener);
			workflowItemTree.addListener(SWT.KeyDown, treeListener);
			workflowItemTree.addListener(SWT.MouseMove, treeListener);
			workflowItemTree.addListener(SWT.MouseHover, treeListener);
			workflowItemTree.addKeyListener(new KeyListener() {
				public void keyPressed(KeyEvent e) {
					char c = e.character;
					// Delete (127) removes, Ctrl+C (3) copies and Ctrl+V (22) pastes workflow
					// items through the controller; only paste failures are caught here, and they
					// are printed instead of shown in ExceptionScreen.
					if (c == 127) {
						WorkflowController.deleteWorkflowItem();
					}
					if (c == 3) {
						WorkflowController.copyWorkflowItem();

					}
					if (c == 22) {
						try {
							WorkflowController.pasteWorkflowItem();
						} catch (Throwable t) {
							t.printStackTrace();
						}
					}
				}

				public void keyReleased(KeyEvent e) {
					try {
						//Call controller method
						WorkflowController.setWorkflowItemTreeSelection(false, false);
					} catch (Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
			// Placeholder item shown until the controller fills the tree with a workflow's items.
			TreeItem iItem = new TreeItem(workflowItemTree, SWT.NONE);
			iItem.setText(LocalizedText
					.getLocalizedString("LBL_NO_WORKFLOW_ITEM_SELECTED"));
			// Tagged WORKFLOW_ITEM_TREE to tell drags from this tree apart from navigator drags.
			TreeDragListenerWorkflowItemTree dragListener = new TreeDragListenerWorkflowItemTree(
					workflowItemTree, "WORKFLOW_ITEM_TREE");
			DragSource source = new DragSource(workflowItemTree, operations);
			source.setTransfer(types);
			source.addDragListener(dragListener);
			TreeDropListenerWorkflowItemTree dropListener = new TreeDropListenerWorkflowItemTree(
					workflowItemTree);
			DropTarget target = new DropTarget(workflowItemTree, operations);
			target.setTransfer(types);
			target.addDropListener(dropListener);
			// Set the main body
			workflowItemTreeViewForm.setContent(workflowItemTree);
		}
	}

	public Tree getWorkflowNavigatorTree() {
		return workflowNavigatorTree;
	}

	public void setWorkflowNavigatorTree(Tree workflowNavigatorTree) {
		this.workflowNavigatorTree = workflowNavigatorTree;
	}

	/**
	 * Returns true only when the first selected navigator item's data is the string DOCUMENT; no
	 * selection, other data or any exception (for example a null or disposed tree) gives false.
	 */
	public boolean isDocumentFile() {
		try {
			if (workflowNavigatorTree.getSelectionCount() > 0
					&& "DOCUMENT".equals(workflowNavigatorTree.getSelection()[0].getData())) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}
	
	public SashForm getCenterSash(){
		return getCenterSash(false);
	}
	
	/**
	 * In VISUAL mode callers get rightSash2 as the center area unless forceCenterSash is true; in
	 * every other mode, including a missing attribute, centerSash is returned.
	 */
	public SashForm getCenterSash(boolean forceCenterSash){
		String mode = (String) Session.getAttribute("CURRENT_WORKFLOW_DISPLAY");
		if(!forceCenterSash && "VISUAL".equals(mode)){
			return rightSash2;
		}else{
			return centerSash;
		}
	}

}
