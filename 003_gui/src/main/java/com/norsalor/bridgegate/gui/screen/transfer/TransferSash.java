/*
 * Builds the transfer screen as a vertical sash. The upper pane holds a local file tree and a
 * server tree side by side, with Import, Export and Support buttons between them. The lower pane
 * holds a log tab and a help browser tab. Column header clicks set the shared sortBy and sortOrder
 * fields, ask TransferController to rebuild the matching tree, and expand it again when Expand All
 * was last used. Right-clicks build context menus through MenubarManager. At the end of setup the
 * account list in Session decides whether the trees are filled on the UI thread or the transfer
 * buttons are disabled, and append writes progress lines into the log.
 */
package com.norsalor.bridgegate.gui.screen.transfer;

import com.norsalor.bridgegate.gui.control.ClientSashForm;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.MenubarManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.control.ToolbarManager;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.FileUtil;

import java.io.File;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Each instance stores itself in Session under CURRENT_SASH when it is constructed.
 */
public class TransferSash extends ClientSashForm {

	Display																display;
	org.eclipse.swt.widgets.Shell	shell;
	SashForm															sashForm;
	public ViewForm												viewForm;
	public Tree														clientTree;
	public Tree														serverTree;
	/**
	 * Read-only log shown on the first tab; append writes to it and first checks that it exists
	 * and is not disposed.
	 */
	public StyledText											txtServerLog;

	TabFolder															tabFolder;

	Button																btnExpandAll;
	Button																btnCollapseAll;
	
	/**
	 * Holds the localized header text of the column clicked last, so each column puts a different
	 * value here.
	 */
	String																sortBy;
	/**
	 * Null until the first header click, then "asc" or "desc". One value is shared by every column
	 * of both trees, so a click flips whatever the previous click left, even when that click was
	 * on another column or tree.
	 */
	String																sortOrder;
	/**
	 * True after Expand All and false after Collapse All; header handlers read it to expand the
	 * tree again after asking TransferController to rebuild it.
	 */
	boolean																isExpandedAll;

	public TransferSash(Composite parent) {
		super(parent, SWT.HORIZONTAL, 8);
		type = 8;
		Session.setAttribute("CURRENT_SASH", this);
		// display and shell must be read before createCenterContents runs, because append is
		// called during setup and may use display for the highlight colour.
		display = (Display) Session.getAttribute("DISPLAY");
		shell = (Shell) Session.getAttribute("SHELL");
		// Throws ClassCastException unless the parent is a ViewForm; the sash becomes its content
		// only after all child widgets exist.
		ViewForm viewForm = (ViewForm) parent;
		setLayout(new FillLayout());
		createCenterContents();
		viewForm.setContent(this);
		
		ToolbarManager.stripContextualToolBars();
		Utils.changeStyles(shell);

	}

	  public boolean isValid() {
	    return true;
	  }
	  
		/**
		 * Builds both panes, wires the listeners and lays out the widgets, then decides from the
		 * session's account list whether to load the trees or show the no-permission state.
		 */
		private void createCenterContents() {
			sashForm = new SashForm(this, SWT.VERTICAL);

			// Upper sash pane: caption on the top left, expand and collapse buttons on the top
			// right, and the trees with their buttons as content.
			ViewForm transferViewForm = new ViewForm(sashForm, SWT.NONE);
			Composite leftComposite = new Composite(transferViewForm, SWT.NONE);
			leftComposite.setLayout(new FormLayout());

			Label lblIcon = new Label(leftComposite, SWT.LEFT);
			lblIcon.setImage(ImageManager.imgNavigatorIcon16);

			Label lblCaption = new Label(leftComposite, SWT.LEFT);
			lblCaption.setText(LocalizedText.getLocalizedString("MNU_TRANSFER"));

			transferViewForm.setTopLeft(leftComposite);
			
      // The icon sits 2 pixels from the top and left edges; the caption is 2 pixels lower than the
      // icon and 5 pixels to its right.
      FormData data = new FormData();
      data.top = new FormAttachment(0, 2);
      data.left = new FormAttachment(0, 2);
      lblIcon.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(0, 4);
      data.left = new FormAttachment(lblIcon, 5);
      lblCaption.setLayoutData(data);
      
			Composite rightComposite = new Composite(transferViewForm, SWT.NONE);
			rightComposite.setLayout(new FormLayout());

			this.btnExpandAll = new Button(rightComposite, SWT.FLAT);
			btnExpandAll.setImage(ImageManager.imgExpandAll16);
			btnExpandAll.setToolTipText(LocalizedText.getLocalizedString("BTN_EXPAND_ALL_ITEMS"));
			btnExpandAll.addListener(SWT.Selection, new Listener() {

				public void handleEvent(Event event) {
					// The flag is set before expanding, so later header clicks keep the trees
					// expanded after a rebuild.
					isExpandedAll = true;
					try {
							// Expands both trees under the busy cursor, then selects each tree's
							// first top-level item; any exception, such as getItems()[0] on a tree
							// with no items, reaches the catch and is dropped.
							BusyIndicator.showWhile(
									display,
									new Runnable() {
										public void run() {
										Utils.expandTree(clientTree);
										Utils.expandTree(serverTree);
	                  clientTree.setSelection(new TreeItem[] { clientTree.getItems()[0] });
	                  serverTree.setSelection(new TreeItem[] { serverTree.getItems()[0] });
										}
									});
					} catch (Exception ex) {
					}
				}
			});

			this.btnCollapseAll = new Button(rightComposite, SWT.FLAT);
			btnCollapseAll.setImage(ImageManager.imgCollapseAll16);
			btnCollapseAll.setToolTipText(LocalizedText
					.getLocalizedString("BTN_COLLAPSE_ALL_ITEMS"));
			btnCollapseAll.addListener(SWT.Selection, new Listener() {

				public void handleEvent(Event event) {
					isExpandedAll = false;
					// Collapse runs without the busy cursor; on an empty tree getItems()[0] throws
					// after the collapse calls have already run, and the catch drops it.
					try {
						Utils.collapseTree(clientTree);
						Utils.collapseTree(serverTree);
						clientTree.setSelection(new TreeItem[] { clientTree.getItems()[0]});
						serverTree.setSelection(new TreeItem[] { serverTree.getItems()[0]});
					} catch (Exception ex) {
					}
				}
			});

			// Collapse All is pinned to the top right corner and Expand All sits directly to its
			// left, both 25 by 20 pixels.
			data = new FormData();
			data.top = new FormAttachment(0, 0);
			data.right = new FormAttachment(100, 0);
			data.width = 25;
			data.height = 20;
			btnCollapseAll.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(0, 0);
			data.right = new FormAttachment(btnCollapseAll, 0);
			data.width = 25;
			data.height = 20;
			btnExpandAll.setLayoutData(data);

			
			
			transferViewForm.setTopRight(rightComposite);
			

			Composite transferTreeComposite = new Composite(transferViewForm,
					SWT.NONE);
			transferTreeComposite.setLayout(new FormLayout());

			// Local tree: multi-select with a header row, and each column click goes through
			// TransferController.createLocalTree.
			clientTree = new Tree(transferTreeComposite, SWT.MULTI | SWT.BORDER);
			clientTree.setHeaderVisible(true);

			TreeColumn column = new TreeColumn(clientTree, SWT.UP);
			column.setWidth(225);
			column.setText(LocalizedText.getLocalizedString("MNU_FILE"));
			column.setImage(ImageManager.imgSortArrow16);
			// Every column repeats this handler pattern: record the localized header text in
			// sortBy, set sortOrder to "asc" if it is blank or flip it otherwise, rebuild, and
			// re-expand when isExpandedAll is true. Example: the first click gives "asc" and a
			// second click on any column gives "desc".
			column.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					sortBy = LocalizedText.getLocalizedString("MNU_FILE");
					if (StringUtils.isBlank(sortOrder)) {
						sortOrder = "asc";
					} else {
						sortOrder = sortOrder.equalsIgnoreCase("asc") ? "desc" : "asc";
					}
					TransferController.createLocalTree();
					if (isExpandedAll) {
							BusyIndicator.showWhile(
									display,
									new Runnable() {
										public void run() {
											Utils.expandTree(clientTree);
										}
									});
					}
				}
			});

			column = new TreeColumn(clientTree, SWT.UP);
			column.setWidth(85);
			column.setText(LocalizedText.getLocalizedString("COL_SVR_REV_ID"));
			column.setImage(ImageManager.imgSortArrow16);
			column.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					sortBy = LocalizedText.getLocalizedString("COL_SVR_REV_ID");
					if (StringUtils.isBlank(sortOrder)) {
						sortOrder = "asc";
					} else {
						sortOrder = sortOrder.equalsIgnoreCase("asc") ? "desc" : "asc";
					}
					TransferController.createLocalTree();
					if (isExpandedAll) {
							BusyIndicator.showWhile(
									display,
									new Runnable() {
										public void run() {
											Utils.expandTree(clientTree);
										}
									});
					}
				}
			});

			column = new TreeColumn(clientTree, SWT.UP);
			column.setWidth(80);
			column.setText(LocalizedText.getLocalizedString("COL_LOCAL_REV_ID"));
			column.setImage(ImageManager.imgSortArrow16);
			column.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					sortBy = LocalizedText.getLocalizedString("COL_LOCAL_REV_ID");
					if (StringUtils.isBlank(sortOrder)) {
						sortOrder = "asc";
					} else {
						sortOrder = sortOrder.equalsIgnoreCase("asc") ? "desc" : "asc";
					}
					TransferController.createLocalTree();
					if (isExpandedAll) {
							BusyIndicator.showWhile(
									display,
									new Runnable() {
										public void run() {
											Utils.expandTree(clientTree);
										}
									});
					}
				}
			});
			
			column = new TreeColumn(clientTree, SWT.UP);
			column.setWidth(140);
			column.setText(
					LocalizedText.getLocalizedString("COL_LAST_MODIFIED_DATE"));
			column.setImage(ImageManager.imgSortArrow16);
			column.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					sortBy = LocalizedText.
					getLocalizedString("COL_LAST_MODIFIED_DATE");
					if (StringUtils.isBlank(sortOrder)) {
						sortOrder = "asc";
					} else {
						sortOrder = sortOrder.equalsIgnoreCase("asc") ? "desc" : "asc";
					}
					TransferController.createLocalTree();
					if (isExpandedAll) {
							BusyIndicator.showWhile(
									display,
									new Runnable() {
										public void run() {
											Utils.expandTree(clientTree);
										}
									});
					}
				}
			});
			
			clientTree.addMouseListener(new MouseAdapter() {
				public void mouseDown(MouseEvent e) {
      	  
				  //If HTML is selected, then do not display a context menu.
					if (isHTMLSelected(clientTree)) {
					  // Disposes any menu already attached, so an earlier right-click menu does
					  // not appear over an HTML item; the tree then has no menu until a later
					  // right-click on a non-HTML selection.
					  Menu currentMenu = clientTree.getMenu();
					  if (currentMenu != null) {
					    currentMenu.dispose();
					  }
					  return;
					}
					int button = e.button;
					// Button 3 is the right mouse button; a new menu is built on each right-click
					// and set on the tree.
					if (button == 3) {
						// Then right-click
						String userName = (String) Session.getAttribute("LOGIN_NAME");
						Menu menu = MenubarManager.getLocalTransferMenu(
								clientTree, userName);
						clientTree.setMenu(menu);
					}
				}
			});

			// The server tree mirrors the local one, but its header clicks call
			// createRemoteTree(false) and re-expand serverTree.
			serverTree = new Tree(transferTreeComposite, SWT.MULTI | SWT.BORDER);
			serverTree.setHeaderVisible(true);

			column = new TreeColumn(serverTree, SWT.LEFT);
			column.setWidth(225);
			column.setImage(ImageManager.imgSortArrow16);
			column.setText(LocalizedText.getLocalizedString("MNU_FILE"));
			column.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					sortBy = LocalizedText.getLocalizedString("MNU_FILE");
					if (StringUtils.isBlank(sortOrder)) {
						sortOrder = "asc";
					} else {
						sortOrder = sortOrder.equalsIgnoreCase("asc") ? "desc" : "asc";
					}
					TransferController.createRemoteTree(false);
					if (isExpandedAll) {
							BusyIndicator.showWhile(
									display,
									new Runnable() {
										public void run() {
											Utils.expandTree(serverTree);
										}
									});
					}
				}
			});

			column = new TreeColumn(serverTree, SWT.LEFT);
			column.setWidth(100);
			column.setImage(ImageManager.imgSortArrow16);
			column.setText(LocalizedText.getLocalizedString("COL_REV_ID"));
			column.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					sortBy = LocalizedText.getLocalizedString("COL_REV_ID");
					if (StringUtils.isBlank(sortOrder)) {
						sortOrder = "asc";
					} else {
						sortOrder = sortOrder.equalsIgnoreCase("asc") ? "desc" : "asc";
					}
					TransferController.createRemoteTree(false);
					if (isExpandedAll) {
							BusyIndicator.showWhile(
									display,
									new Runnable() {
										public void run() {
											Utils.expandTree(serverTree);
										}
									});
					}
				}
			});
			
			column = new TreeColumn(serverTree, SWT.LEFT);
			column.setWidth(140);
			column.setImage(ImageManager.imgSortArrow16);
			column.setText(LocalizedText.getLocalizedString("COL_LAST_MODIFIED_USER"));
			column.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					sortBy = LocalizedText.getLocalizedString("COL_LAST_MODIFIED_USER");
					if (StringUtils.isBlank(sortOrder)) {
						sortOrder = "asc";
					} else {
						sortOrder = sortOrder.equalsIgnoreCase("asc") ? "desc" : "asc";
					}
					TransferController.createRemoteTree(false);
					if (isExpandedAll) {
							BusyIndicator.showWhile(
									display,
									new Runnable() {
										public void run() {
											Utils.expandTree(serverTree);
										}
									});
					}
				}
			});
			
			column = new TreeColumn(serverTree, SWT.LEFT);
			column.setWidth(140);
			column.setText(LocalizedText.getLocalizedString("COL_LAST_MODIFIED_DATE"));
			column.setImage(ImageManager.imgSortArrow16);
			column.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					sortBy = LocalizedText.getLocalizedString("COL_LAST_MODIFIED_DATE");
					if (StringUtils.isBlank(sortOrder)) {
						sortOrder = "asc";
					} else {
						sortOrder = sortOrder.equalsIgnoreCase("asc") ? "desc" : "asc";
					}
					TransferController.createRemoteTree(false);
					if (isExpandedAll) {
							BusyIndicator.showWhile(
									display,
									new Runnable() {
										public void run() {
											Utils.expandTree(serverTree);
										}
									});
					}
				}
			});

			serverTree.addMouseListener(new MouseAdapter() {
				public void mouseDown(MouseEvent e) {
					int button = e.button;
					if (button == 3) {

						String userName = (String) Session.getAttribute("LOGIN_NAME");
						String accountName = (String) Session.getAttribute("ACCOUNT_NAME");
						boolean isAdmin = false;

						// String.valueOf turns a missing attribute into "null", so only a stored
						// value equal to "true" in any case grants admin here; otherwise
						// Session.isAccountAdmin decides for the login and account names.
						if ("TRUE".equalsIgnoreCase(String
								.valueOf(Session.getAttribute("IS_BG_ADMIN")))) {
							isAdmin = true;
						} else if (Session.isAccountAdmin(userName, accountName)) {
							isAdmin = true;
						}

						// Admin status is passed to TransferController on every right-click,
						// before the menu is built.
						TransferController.setIsAdmin(isAdmin);

						Menu menu = null;

						// The document menu is used only when exactly one item is selected and it
						// is HTML; several selected items, no selection or a non-HTML item fall
						// back to the general remote menu.
						if (isHTMLSelected(serverTree) && serverTree.getSelection().length == 1) {
							menu = MenubarManager.getDocRemoteTransferMenu(
									serverTree, userName,
									isAdmin);

						} else {
							menu = MenubarManager.getRemoteTransferMenu(
									serverTree, userName,
									isAdmin);
						}

						serverTree.setMenu(menu);
					}

				}
			});

			// Import, Export and Support form a column between the trees; Import and Export are
			// disabled below when the account is not authorized.
			Button btnImport = new Button(transferTreeComposite, SWT.PUSH);
			btnImport.setText(LocalizedText.getLocalizedString("BTN_IMPORT"));
			btnImport.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					TransferController.doImport();
				}
			});

			Button btnExport = new Button(transferTreeComposite, SWT.PUSH);
			btnExport.setText(LocalizedText.getLocalizedString("BTN_EXPORT"));
			btnExport.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					TransferController.doExport();
				}
			});

			Button btnSupport = new Button(transferTreeComposite, SWT.PUSH);
			btnSupport.setImage(ImageManager.imgEmail16);
			btnSupport.setText(LocalizedText.getLocalizedString("BTN_SUPPORT"));
			btnSupport.setVisible(true);
			btnSupport.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					SendSupportEmail mailScreen = new SendSupportEmail();
					mailScreen.createMailDialog();
				}
			});

			// Lower sash pane: the log tab comes first and the help tab second.
			tabFolder = new TabFolder(sashForm, SWT.NONE);

			TabItem itmServerLog = new TabItem(tabFolder, SWT.NONE);
			itmServerLog.setText(LocalizedText.getLocalizedString("LBL_TRANSFER_LOG"));
			itmServerLog.setImage(ImageManager.imgResults16);
			
			
			//Add Help Tab.
			TabItem itmHelp = new TabItem(tabFolder, SWT.NONE);
			itmHelp.setText(LocalizedText.getLocalizedString("LBL_HELP"));
			itmHelp.setImage(ImageManager.imgHelpIcon16);
			
			//Add Help information below
			File file = new File (".");
	    // Built from the working directory: with "/app/bin", getAbsolutePath gives "/app/bin/.",
	    // and the URL becomes "/app/bin/./../docs/" plus RESOURCE_PATH plus
	    // "/Workbench/screens/transfer/index.html".
	    String url = file.getAbsolutePath() + "/../docs/" +
	    Session.getAttribute("RESOURCE_PATH") + 
	    "/Workbench/screens/transfer/index.html";
			// Session creates the Browser inside the tab folder, and the help tab shows it.
			Browser browser = Session.createHelpScreen(tabFolder, url);
			itmHelp.setControl(browser);
			

			// Not editable, so the log changes only through append.
			txtServerLog = new StyledText(tabFolder, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL
					| SWT.V_SCROLL);
			txtServerLog.setEditable(false);
			txtServerLog.setBackground(Session.getWhite());
			

			itmServerLog.setControl(txtServerLog);

			// Trees run from 10 pixels to 45 percent and from 55 percent to 10 pixels short of the
			// right edge, both starting 20 pixels down. At a width of 1000 pixels that gives
			// 10–450 and 550–990, and the buttons fill 460–540.
			data = new FormData();
			data.top = new FormAttachment(0, 20);
			data.left = new FormAttachment(0, 10);
			data.right = new FormAttachment(45, 0);
			data.bottom = new FormAttachment(100, 0);
			clientTree.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(0, 20);
			data.left = new FormAttachment(55, 0);
			data.right = new FormAttachment(100, -10);
			data.bottom = new FormAttachment(100, 0);
			serverTree.setLayoutData(data);

			// Import starts at 40 percent of the height; Export and Support each sit 10 pixels
			// below the button above them.
			data = new FormData();
			data.top = new FormAttachment(40, 0);
			data.left = new FormAttachment(45, 10);
			data.right = new FormAttachment(55, -10);
			btnImport.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(btnImport, 10);
			data.left = new FormAttachment(45, 10);
			data.right = new FormAttachment(55, -10);
			btnExport.setLayoutData(data);
			
			data = new FormData();
			data.top = new FormAttachment(btnExport, 10);
			data.left = new FormAttachment(45, 10);
			data.right = new FormAttachment(55, -10);
			btnSupport.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(0, 10);
			data.left = new FormAttachment(0, 10);
			data.right = new FormAttachment(100, -10);
			data.bottom = new FormAttachment(100, -10);
			tabFolder.setLayoutData(data);

			transferViewForm.setContent(transferTreeComposite);

			// The upper pane gets three quarters of the height, and the log and help tabs one
			// quarter.
			sashForm.setWeights(new int[] { 75, 25 });

			Utils.changeStyles(leftComposite);
			
			Utils.changeStyles(transferTreeComposite);
			

			// Transfer is allowed only when the session holds an account list and the selected
			// account is in it; a null list or null account leaves it false.
			boolean allowTransfer = false;
			String selectedAccount = (String) Session.getAttribute("ACCOUNT_NAME");

			// Account entries are separated by a record separator; an entry may carry extra data after a unit separator.
			HashMap authorizedAccounts = new HashMap();
			String accts = (String) Session
					.getAttribute("ACCOUNTS_STRING_DELIMITED");

			if (accts != null) {
				String acctDirs[] = accts.split("\u001e");
				// Blank entries are skipped, and anything after a unit separator is dropped.
				// Example: "Sales" followed by a unit separator and extra data, then "Ops", gives
				// the keys "sales" and "ops", so a session account of "OPS" matches.
				for (int i = 0; i < acctDirs.length; i++) {
					String acct = acctDirs[i];
					if (acct.trim().length() == 0)
						continue;
					if (acct.indexOf("\u001f") != -1) {
						acct = acct.substring(0, acct.indexOf("\u001f"));
						authorizedAccounts.put(acct.toLowerCase(), acct.toLowerCase());
					} else {
						authorizedAccounts.put(acct.toLowerCase(), acct.toLowerCase());
					}
				}

				// Keys are stored lower-cased, so the session's account name is lower-cased
				// before it is looked up.
				if (selectedAccount != null
						&& authorizedAccounts.get(selectedAccount.toLowerCase()) != null) {
					allowTransfer = true;
				}
			}

			if (allowTransfer) {
				try {
					// The wait message goes into the log before the thread starts, so it is
					// visible while the trees load.
					append(LocalizedText.getLocalizedString("FRG_RET_REMOTE_DIRS_WAIT"));
					// The thread only hands work back through syncExec, so both tree builds and
					// the log lines run on the UI thread once the event loop processes them; the
					// thread waits until that runnable finishes.
					Thread thread = new Thread("TransferSash") {
						public void run() {
							try {
							display.syncExec(new Runnable() {
								public void run() {
									try {
										// The remote tree is built before the local one; a
										// Throwable from either is printed, and the completion
										// lines after it are skipped.
										TransferController.createRemoteTree(false);
										TransferController.createLocalTree();
										append(LocalizedText.getLocalizedString("FRG_COMPLETE"));
										
										append(LocalizedText.
											getLocalizedString("MSG_CAN_LOCK_FILES_ON_SERV_BY_RIGHTCLICK_THEM"));   			
			  
									} catch (Throwable bigTe) {
										bigTe.printStackTrace();
									}
								}
							});
							} catch (Throwable bigThrowable) {
								bigThrowable.printStackTrace();
							}
						}
					};

					thread.start();
				} catch (Throwable t) {
					t.printStackTrace();
				}
			} else {
				// Without permission, both transfer buttons are disabled, the server tree gets one
				// placeholder row with the no-permission text, and the local tree is still built.
				btnImport.setEnabled(false);
				btnExport.setEnabled(false);

				TreeItem item = new TreeItem(serverTree, SWT.NONE);
				item.setText(0, LocalizedText.getLocalizedString("LBL_NO_XFER_PERMISSION"));

				TransferController.createLocalTree();
			}
		}

		/**
		 * Appends s plus CRLF by replacing the whole text, and does nothing once the log is gone.
		 * A null s is appended as the word "null".
		 */
		public void append(String s) {
			if (txtServerLog != null && !txtServerLog.isDisposed()) {
				
				String hsqldbStr = LocalizedText.getLocalizedString("ERR_HSQLDB_LOCKED");
				
				// A message containing the locked-database text is added only if that exact
				// message is not already present, so repeats do not pile up.
				if(s != null && s.contains(hsqldbStr)) {
				//Don't show this message on multiple lines, only one line.
					if(!txtServerLog.getText().contains(s)) {
						txtServerLog.setText(txtServerLog.getText() + s + "\r\n");
					}
				}
				else {
					txtServerLog.setText(txtServerLog.getText() + s + "\r\n");
				}
				
				
				try {
				//Highlight the locked-database message.
					if(txtServerLog.getText().contains(hsqldbStr)) {
						StyleRange styleRange = new StyleRange();
						styleRange.start = txtServerLog.getText().indexOf(hsqldbStr);
						styleRange.length = hsqldbStr.length();
						styleRange.fontStyle = SWT.BOLD;
						styleRange.foreground = display.getSystemColor(SWT.COLOR_RED);
						txtServerLog.setStyleRange(styleRange);
					}
				} catch(Exception ex) {
					ex.printStackTrace();
				}
				
				// Move to bottom.
				txtServerLog.setSelection(txtServerLog.getText().length() - 2, txtServerLog
						.getText().length());
			}
		}
		
		/**
		 * Returns true only when FileUtil.isHTML accepts the first selected item's text; with an
		 * empty selection getSelection()[0] throws, which yields false.
		 */
		private boolean isHTMLSelected(Tree tree) {
		  
		  boolean result = false;
		  
		  try {
        if(FileUtil.isHTML(tree.getSelection()[0].getText())) {
          result = true;
        }
		  } catch(Exception ex) { }
		  
		  return result;
		  
		}
}
