/*
 * Builds the SWT toolbars in the main window's coolbar, swaps them as screens change, and saves
 * the current editor selection to preferences. setInitialToolbar must run first, because it reads
 * the display, shell and coolbar from Session into static fields that the other methods use.
 * setClientToolbar1 adds the account selector and setClientToolbar2 adds the screen-navigation
 * buttons. Each screen-specific setter first calls stripContextualToolBars, so at most one
 * contextual cool item exists at a time. All widgets are static, so the class acts as one shared
 * instance, and most handlers report failures through ExceptionScreen.
 */
package com.norsalor.bridgegate.gui.control;

import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.screen.inbound.InboundSash;
import com.norsalor.bridgegate.gui.screen.login.LoginDialog;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundController;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundSash;
import com.norsalor.bridgegate.gui.screen.save.SaveDialog;
import com.norsalor.bridgegate.gui.screen.save.WarningsDialog;
import com.norsalor.bridgegate.gui.screen.testing.TestingController;
import com.norsalor.bridgegate.gui.screen.workflow.VisualWorkflowScreen;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowSash;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.prefs.Preferences;
import com.norsalor.bridgegate.workflow.Workflow;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.CoolBar;
import org.eclipse.swt.widgets.CoolItem;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TreeItem;

@SuppressWarnings("restriction")
public class ToolbarManager {

	/**
	 * Read from Session when the class is first loaded, then read again in setInitialToolbar,
	 * which is the value later methods see.
	 */
	static Shell shell = (Shell) Session.getAttribute("SHELL");
	/**
	 * Assigned only in setInitialToolbar; stripContextualToolBars and setTestByWorkflowToolbar
	 * call syncExec on it, so they need that method to have run first.
	 */
	static Display display;
	/**
	 * Kept as a field because the Save handler is created here and must survive later toolbar
	 * rebuilds.
	 */
	static ToolItem itmSave;
	/**
	 * The shared coolbar that parents every toolbar and cool item this class creates.
	 */
	static CoolBar coolbar;
	/**
	 * Built once by setClientToolbar1; its null state is what marks the account selector as not
	 * yet created.
	 */
	static ToolBar accountToolbar;
	/**
	 * Rebuilt on each setClientToolbar2 call; if it is non-null, the old toolbar and its cool item
	 * are disposed first.
	 */
	static ToolBar clientToolbar;
	/**
	 * Cool items for the fixed toolbars are created in order (initial, accounts, client).
	 * setClientToolbar2 relies on that order when it disposes the item at index 2.
	 */
	public static CoolItem initialCoolItem;
	public static CoolItem accountsCoolItem;
	public static CoolItem clientCoolItem;
	/**
	 * The contextual cool items and tool items below are disposed and set back to null by
	 * stripContextualToolBars, so a non-null value means the widget is currently live.
	 */
	public static CoolItem testWorkflowCoolItem;
	public static CoolItem testTemplateCoolItem;
	public static CoolItem outboundCoolItem;
	public static CoolItem workflowCoolItem;
	public static CoolItem visualWorkflowCoolItem;
	public static ToolItem itmHex;
	public static ToolItem itmTextViewer;
	public static ToolItem itmDataViewer;
	public static ToolItem itmExternalViewer;
	public static ToolItem mappingButton;
	public static ToolItem visualButton;

	public static ToolItem itmVisualMode;

	public static ToolItem itmLinkMode;

	public static ToolItem linkModeSeprator;

	/**
	 * A real Button shown inside the itmLinkMode separator. The outbound handlers enable it only
	 * while drag-drop mapping is shown.
	 */
	public static Button btnLinkMode;
	/**
	 * Read-only account selector. setClientToolbar2 reads its text for the window title, so it
	 * must already have been created by setClientToolbar1.
	 */
	public static Combo cmbAccounts;

	public ToolbarManager() {

	}

	/**
	 * Reads the display, shell and coolbar from Session and builds the first toolbar with the
	 * Login, Save and Help buttons. It must be called before any other method here, because they
	 * all depend on the fields set in this method.
	 */
	public static void setInitialToolbar() {

		// Retrieve (in)active displays
		display = (Display) Session.getAttribute("DISPLAY");

		// Retrieve the coolbar
		shell = (Shell) Session.getAttribute("SHELL");
		coolbar = (CoolBar) Session.getAttribute("COOLBAR");

		// On mouse-up, for example after the user drags a cool item to a new row, the coolbar is
		// redrawn and both the coolbar and the shell are laid out again. This resizes the rows to
		// fit the new arrangement.
		coolbar.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				try {
					coolbar.redraw();
					coolbar.layout(true);
					shell.layout(true);
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		// Create the toolbar and its items
		ToolBar initialToolbar = new ToolBar(coolbar, SWT.FLAT);
		ToolItem itmLogin = new ToolItem(initialToolbar, SWT.PUSH);
		itmLogin.setToolTipText(LocalizedText.getLocalizedString("TOOL_LOGIN"));
		itmLogin.setText(LocalizedText.getLocalizedString("TOOL_LOGIN"));
		itmLogin.setImage(ImageManager.imgLogin32);
		// Login is enabled only while ClientController reports no product type; otherwise the
		// button stays greyed out.
		itmLogin.setEnabled(ClientController.getProductType() == null);
		itmLogin.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				try {
					new LoginDialog(null);
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		itmSave = new ToolItem(initialToolbar, SWT.PUSH);
		itmSave.setToolTipText(LocalizedText.getLocalizedString("TOOL_SAVE"));
		itmSave.setText(LocalizedText.getLocalizedString("TOOL_SAVE"));
		itmSave.setImage(ImageManager.imgSave32);
		itmSave.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				try {
					// If a SaveDialog is already recorded in Session, it is brought to the front
					// instead of opening a second one. The same check is then made for a
					// WarningsDialog, with the save dialog checked first.
					if (Session.getAttribute("SAVE_DIALOG_VISIBLE") != null) {
						SaveDialog sd = (SaveDialog) Session.getAttribute("SAVE_DIALOG_VISIBLE");
						sd.setFocus();
						return;
					}
					if (Session.getAttribute("WARNING_DIALOG_VISIBLE") != null) {
						WarningsDialog wd = (WarningsDialog) Session.getAttribute("WARNING_DIALOG_VISIBLE");
						wd.setFocus();
						return;
					}
					// Preferences are saved before the dialog opens, so the current tree
					// selections are stored even if the save is cancelled.
					ToolbarManager.savePreferences();
					new SaveDialog(false);
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		ToolItem itmHelp = new ToolItem(initialToolbar, SWT.PUSH);
		itmHelp.setToolTipText(LocalizedText.getLocalizedString("TOOL_HELP"));
		itmHelp.setText(LocalizedText.getLocalizedString("TOOL_HELP"));
		itmHelp.setImage(ImageManager.imgHelp32);
		itmHelp.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				try {
					SashManager.showStartupScreen();
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		// Make sure the toolbar is the right size
		initialToolbar.pack();
		// The toolbar is packed first, so its size is its natural width and height.
		Point size = initialToolbar.getSize();

		// Create the cooitem to hold the toolbar
		initialCoolItem = new CoolItem(coolbar, SWT.PUSH);
		initialCoolItem.setControl(initialToolbar);
		// CoolItem.computeSize adds the cool item's own trim to the toolbar size; 5 extra pixels
		// of width are added on top. For example, a 180x40 toolbar gets a preferred size of 185x40
		// plus trim.
		Point preferred = initialCoolItem.computeSize(size.x + 5, size.y);
		initialCoolItem.setPreferredSize(preferred);

		// Lays out the shell again so the newly added cool item takes space at once, before the
		// styles are applied to the whole shell tree.
		shell.layout();

		// Change styles
		Utils.changeStyles(shell);

	}

	/**
	 * 
	 * Saves the current preferences for the current sash.
	 * 
	 */
	public static void savePreferences() {

		// Save the current viewers selections
		TreeItem[] items = null;
		TreeItem item = null;
		ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		// Any other sash type leaves items as null, so the method then does nothing.
		if (currentSash != null && !currentSash.isDisposed()) {
			// Retrieve the currently selected tree item
			if (currentSash instanceof InboundSash) {
				InboundSash inboundSash = (InboundSash) currentSash;
				items = inboundSash.workflowNavigatorTree.getSelection();
			} else if (currentSash instanceof OutboundSash) {
				OutboundSash outboundSash = (OutboundSash) currentSash;
				items = outboundSash.workflowNavigatorTree.getSelection();
			} else if (currentSash instanceof WorkflowSash) {
				WorkflowSash workflowSash = (WorkflowSash) currentSash;
				items = workflowSash.workflowNavigatorTree.getSelection();
			}
			// Save the currently selected tree item
			if (items != null && items.length != 0) {
				// Only the first selected item counts when several are selected.
				item = items[0];
				// For a template, the item's text is stored as the template and its parent item's
				// text as the workflow group. The template item is therefore expected to sit under
				// a group node. The first selection in each of the header, body and trailer trees
				// is also stored as a lineage path, but only for trees that have a selection.
				if ("TEMPLATE".equals(item.getData())) {
					if (currentSash instanceof InboundSash) {
						String inboundTemplate = item.getText();
						TreeItem parentItem = item.getParentItem();
						Preferences prefs = Preferences
								.of("/bridgegate/client/4.0/InboundSash");
						prefs.put("INBOUND_TEMPLATE", inboundTemplate);
						prefs.put("WORKFLOW_GROUP", parentItem.getText());
						prefs.put("ACCOUNT",
								(String) Session.getAttribute("ACCOUNT_NAME"));
						items = ((InboundSash) currentSash).headerTree
								.getSelection();
						if (items.length != 0) {
							prefs.put(
									"HEADER_ITEM_LINEAGE",
									Utils.constructPathForTreeItem(items[0]));
						}
						items = ((InboundSash) currentSash).bodyTree
								.getSelection();
						if (items.length != 0) {
							prefs.put("BODY_ITEM_LINEAGE",
									Utils.constructPathForTreeItem(items[0]));
						}
						items = ((InboundSash) currentSash).trailerTree
								.getSelection();
						if (items.length != 0) {
							prefs.put(
									"TRAILER_ITEM_LINEAGE",
									Utils.constructPathForTreeItem(items[0]));
						}
					} else if (currentSash instanceof OutboundSash) {
						String outboundTemplate = item.getText();
						TreeItem parentItem = item.getParentItem();
						Preferences prefs = Preferences
								.of("/bridgegate/client/4.0/OutboundSash");
						prefs.put("OUTBOUND_TEMPLATE", outboundTemplate);
						prefs.put("WORKFLOW_GROUP", parentItem.getText());
						prefs.put("ACCOUNT",
								(String) Session.getAttribute("ACCOUNT_NAME"));
						items = ((OutboundSash) currentSash).headerTree
								.getSelection();
						if (items.length != 0) {
							prefs.put(
									"HEADER_ITEM_LINEAGE",
									Utils.constructPathForTreeItem(items[0]));
						}
						items = ((OutboundSash) currentSash).bodyTree
								.getSelection();
						if (items.length != 0) {
							prefs.put("BODY_ITEM_LINEAGE",
									Utils.constructPathForTreeItem(items[0]));
						}
						items = ((OutboundSash) currentSash).trailerTree
								.getSelection();
						if (items.length != 0) {
							prefs.put(
									"TRAILER_ITEM_LINEAGE",
									Utils.constructPathForTreeItem(items[0]));
						}
					}
				} else if ("DOCUMENT".equals(item.getData())) {
					if (currentSash instanceof InboundSash) {
						String inboundTemplate = item.getText();
						TreeItem parentItem = item.getParentItem();
						Preferences prefs = Preferences
								.of("/bridgegate/client/4.0/InboundSash");
						prefs.put("INBOUND_TEMPLATE", inboundTemplate);
						prefs.put("WORKFLOW_GROUP", parentItem.getText());
						prefs.put("ACCOUNT",
								(String) Session.getAttribute("ACCOUNT_NAME"));
					} else if (currentSash instanceof OutboundSash) {
						String outboundTemplate = item.getText();
						TreeItem parentItem = item.getParentItem();
						Preferences prefs = Preferences
								.of("/bridgegate/client/4.0/OutboundSash");
						prefs.put("OUTBOUND_TEMPLATE", outboundTemplate);
						prefs.put("WORKFLOW_GROUP", parentItem.getText());
						prefs.put("ACCOUNT",
								(String) Session.getAttribute("ACCOUNT_NAME"));
					}
				} else if (item.getData() != null && item.getData() instanceof Workflow
						&& currentSash instanceof WorkflowSash) {
					// A selected Workflow object takes priority. The workflow name, its group
					// name, and the lineage of the selected workflow item (when one exists) are
					// stored.
					if (WorkflowController.selectedWorkflow != null) {
						Preferences prefs = Preferences
								.of("/bridgegate/client/4.0/WorkflowSash");
						prefs.put("SELECTED_WORKFLOW",
								WorkflowController.selectedWorkflow.getName());
						prefs.put(
								"SELECTED_WORKFLOW_GROUP",
								WorkflowController.selectedWorkflowGroup.getName());
						prefs.put("ACCOUNT_NAME",
								(String) Session.getAttribute("ACCOUNT_NAME"));
						if (WorkflowController.selectedWorkflowItemTreeItem != null) {
							prefs.put(
									"ITEM_LINEAGE",
									Utils.constructPathForTreeItem(WorkflowController.selectedWorkflowItemTreeItem));
						}
					} else if (WorkflowController.selectedWorkflowDocument != null) {
						Preferences prefs = Preferences
								.of("/bridgegate/client/4.0/WorkflowSash");
						prefs.put("SELECTED_WORKFLOW",
								WorkflowController.selectedWorkflowDocument);
						prefs.put(
								"SELECTED_WORKFLOW_GROUP",
								WorkflowController.selectedWorkflowGroup.getName());
						prefs.put("ACCOUNT_NAME",
								(String) Session.getAttribute("ACCOUNT_NAME"));
					}
				}
			}
		}
	}

	/**
	 * 
	 * Sets the main toolbar
	 * 
	 */
	public static void setClientToolbar1() {

		// Dispose other CoolItems
		stripContextualToolBars();

		// Create Toolbar
		if (accountToolbar == null) {

			// Create Toolbar
			accountToolbar = new ToolBar(coolbar, SWT.FLAT);
			ToolItem itmAccount = new ToolItem(accountToolbar, SWT.PUSH);
			itmAccount.setToolTipText(LocalizedText
					.getLocalizedString("TOOL_ACCOUNT"));
			// The account item is only a disabled icon. The disabled image is set to the same
			// picture so the icon does not look greyed out.
			itmAccount.setText("");
			itmAccount.setImage(ImageManager.imgAccounts32);
			itmAccount.setDisabledImage(ImageManager.imgAccounts32);
			itmAccount.setEnabled(false);

			// A separator tool item can host a control. Its width of 180 pixels fixes the space
			// given to the combo's composite.
			ToolItem sep1 = new ToolItem(accountToolbar, SWT.SEPARATOR);
			Composite accountComposite = new Composite(accountToolbar,
					SWT.NONE);
			accountComposite.setLayout(new FormLayout());
			cmbAccounts = new Combo(accountComposite, SWT.READ_ONLY);
			FormData data = new FormData();
			// The top edge is attached at 18% of the composite's height, and the left and right
			// edges are inset by 5 pixels.
			data.top = new FormAttachment(18, 0);
			data.left = new FormAttachment(0, 5);
			data.right = new FormAttachment(100, -5);
			cmbAccounts.setLayoutData(data);
			sep1.setWidth(180);
			sep1.setControl(accountComposite);

			// This first title is set while the combo is still empty, so the account part is blank
			// and the offline-user fragment fills the user slot. The code below overwrites it
			// after an account is chosen.
			if ("CLEARSENSE".equals(ClientController.getProductBrand())) {
				shell.setText(LocalizedText
						.getLocalizedString("FRG_BG_CLIENT_CS_[ACC_")
						+ cmbAccounts.getText()
						+ LocalizedText.getLocalizedString("FRG_]USER[")
						+ LocalizedText
								.getLocalizedString("OFFLINE_MSG_USER") + "]");
			} else {
				shell.setText(LocalizedText
						.getLocalizedString("FRG_BG_CLIENT_[ACC_")
						+ cmbAccounts.getText()
						+ LocalizedText.getLocalizedString("FRG_]USER[")
						+ LocalizedText
								.getLocalizedString("OFFLINE_MSG_USER") + "]");
			}

			// When the user picks an account, it is stored in Session and in preferences and the
			// title is rebuilt. A modal wait shell is shown while every account-dependent Session
			// cache is reloaded, and then the current screen is reloaded.
			cmbAccounts.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event event) {
					try {
						// Save the account name in the session
						String accountName = cmbAccounts.getText();
						Session.setAttribute("ACCOUNT_NAME", accountName);

						// Set the title of the client to include the account
						// name
						if (ClientController.getProductType() != null) {
							shell.setText("BridgeGate Client - "
									+ ClientController.getProductType()
									+ " EDITION");
						} else if (Session.getAttribute("LOGIN_NAME") != null
								&& Session.getAttribute("LOGIN_NAME") != "") {
							if ("CLEARSENSE".equals(ClientController
									.getProductBrand())) {
								shell.setText(LocalizedText
										.getLocalizedString("FRG_BG_CLIENT_CS_[ACC_")
										+ cmbAccounts.getText()
										+ LocalizedText
												.getLocalizedString("FRG_]USER[")
										+ Session.getAttribute("LOGIN_NAME")
										+ "]");
							} else {
								shell.setText(LocalizedText
										.getLocalizedString("FRG_BG_CLIENT_[ACC_")
										+ cmbAccounts.getText()
										+ LocalizedText
												.getLocalizedString("FRG_]USER[")
										+ Session.getAttribute("LOGIN_NAME")
										+ "]");
							}
						} else {
							if ("CLEARSENSE".equals(ClientController
									.getProductBrand())) {
								shell.setText(LocalizedText
										.getLocalizedString("FRG_BG_CLIENT_CS_[ACC_")
										+ cmbAccounts.getText()
										+ LocalizedText
												.getLocalizedString("FRG_]USER[")
										+ LocalizedText
												.getLocalizedString("OFFLINE_MSG_USER")
										+ "]");
							} else {
								shell.setText(LocalizedText
										.getLocalizedString("FRG_BG_CLIENT_[ACC_")
										+ cmbAccounts.getText()
										+ LocalizedText
												.getLocalizedString("FRG_]USER[")
										+ LocalizedText
												.getLocalizedString("OFFLINE_MSG_USER")
										+ "]");
							}
						}

						// Save the account to preferences
						Preferences prefs = Preferences
								.of("/bridgegate/client/4.0/account");
						prefs.put("ACCOUNT_NAME", cmbAccounts.getText());

						// Show a wait message while the account data loads
						Shell splashScreen = new Shell(display, SWT.SHELL_TRIM
								| SWT.APPLICATION_MODAL);
						if ("CLEARSENSE".equals(ClientController
								.getProductBrand())) {
							splashScreen.setText(LocalizedText
									.getLocalizedString("LBL_BG_CLIENT_CS"));
						} else {
							splashScreen.setText(LocalizedText
									.getLocalizedString("TIT_BG_CLIENT"));
						}
						int x = XMLEditor.getCenterXofWorkbench(300);
						int y = XMLEditor.getCenterYofWorkbench(70);
						splashScreen.setSize(300, 70);
						splashScreen.setLocation(x, y);
						Label lblMessage = new Label(splashScreen, SWT.NONE);
						lblMessage.setText(LocalizedText
								.getLocalizedString("FRG_LOAD_ACC_INFO_PLEASE_WAIT."));
						lblMessage.setSize(300, 70);

						splashScreen.open();

						// Refresh Account Related Attributes (Derived from
						// Selected Account
						Session.refreshDistinctAccountKeys();
						Session.refreshDistinctTradingPartnerKeys();
						Session.refreshAccount();
						Session.refreshDistinctTradingPartnerNames();
						Session.refreshDistinctTradingPartnerKeysAndSearchables();
						Session.refreshEncodingConversions();
						Session.refreshMessageQueues();
						Session.refreshDataDepots();
						if (ClientController.getProductType() != null) {
							Session.refreshDataConnectionsLocal();
						} else {
							Session.refreshDataConnectionsRemote();
						}
						Session.refreshScheduleCalendars();

						splashScreen.dispose();

						// Reload the screen
						SashManager.reloadCurrentScreen();

						// Toggle Repository ON/OFF
						MenubarManager.itmRepository.setEnabled(Session
								.enableRepositoryMenu());

					} catch (Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});

			// Key presses on the combo are passed to Utils.ignoreMouseWheel. Any failure is shown
			// in ExceptionScreen.
			cmbAccounts.addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent event) {
					try {
						Utils.ignoreMouseWheel(event);
					} catch (Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});

			// Make sure the toolbar is the right size
			accountToolbar.pack();
			Point size = accountToolbar.getSize();

			// Create the cooitem to hold the toolbar
			accountsCoolItem = new CoolItem(coolbar, SWT.PUSH);
			accountsCoolItem.setControl(accountToolbar);
			Point preferred = accountsCoolItem
					.computeSize(size.x + 5, size.y);
			accountsCoolItem.setPreferredSize(preferred);
		}

		// Populate accounts
		populateAccounts(cmbAccounts);

		// Select the remembered account name
		cmbAccounts.select(0);
		Preferences prefs = Preferences.of("/bridgegate/client/4.0/account");
		String accountName = prefs.get("ACCOUNT_NAME", "samples");
		if (accountName != null && cmbAccounts.indexOf(accountName) != -1) {
			cmbAccounts.setText(accountName);
		}

		// Retrieve and set the account name
		accountName = cmbAccounts.getText();
		// Whatever the combo ends up showing becomes the session account, which the refresh calls
		// below then read.
		Session.setAttribute("ACCOUNT_NAME", accountName);

		// Toggle Repository ON/OFF
		MenubarManager.itmRepository.setEnabled(Session.enableRepositoryMenu());

		// Set the title to the client to include the account name
		if (ClientController.getProductType() != null) {
			shell.setText("BridgeGate Client - "
					+ ClientController.getProductType() + " EDITION");
		} else {

			String text = LocalizedText
					.getLocalizedString("FRG_BG_CLIENT_[ACC_")
					+ accountName
					+ LocalizedText.getLocalizedString("FRG_]USER[")
					+ ClientController.getLastLoginDisplayName() + "]";
			if ("CLEARSENSE".equals(ClientController.getProductBrand())) {
				text = LocalizedText
						.getLocalizedString("FRG_BG_CLIENT_CS_[ACC_")
						+ accountName
						+ LocalizedText.getLocalizedString("FRG_]USER[")
						+ ClientController.getLastLoginDisplayName() + "]";
			}
			
			// When the session flag isAuthSAML is true and a groupName is present, a localized
			// group fragment, the group name and a closing bracket are added to the title.
			if (null != Session.getAttribute("isAuthSAML") && (Boolean)Session.getAttribute("isAuthSAML")) {
				if ( null != Session.getAttribute("groupName") ) {
					String groupName = (String) Session.getAttribute("groupName");
					text = text + LocalizedText.getLocalizedString("HEADER_GROUP") + groupName + "]";
				}
			}
			
			shell.setText(text);
		}

		// Refresh Account Related Attributes (Derived from Account)
		Session.refreshDistinctAccountKeys();
		Session.refreshDistinctTradingPartnerKeys();
		Session.refreshAccount();
		Session.refreshDistinctTradingPartnerNames();
		Session.refreshDistinctTradingPartnerKeysAndSearchables();
		Session.refreshEncodingConversions();
		Session.refreshMessageQueues();
		Session.refreshDataDepots();
		if (ClientController.getProductType() != null) {
			Session.refreshDataConnectionsLocal();
		} else {
			Session.refreshDataConnectionsRemote();
		}
		Session.refreshScheduleCalendars();

	}

	/**
	 * 
	 * Sets the secondary toolbar list
	 * 
	 */
	public static void setClientToolbar2() {
		setClientToolbar2(true);
	}
	
	/**
	 * Builds the navigation toolbar (inbound, outbound, workflow, tests, services, schedules, and
	 * Transfer when loggedIn is true). When loggedIn is false, the title is first rewritten from
	 * the account combo and the login name, falling back to the offline text.
	 */
	public static void setClientToolbar2(boolean loggedIn) {

		// Dispose other CoolItems
		stripContextualToolBars();

		// Set the title to the client to include the account name
		if(!loggedIn){
			if (Session.getAttribute("LOGIN_NAME") != null
					&& Session.getAttribute("LOGIN_NAME") != "") {
				if ("CLEARSENSE".equals(ClientController.getProductBrand())) {
					shell.setText(LocalizedText
							.getLocalizedString("FRG_BG_CLIENT_CS_[ACC_")
							+ cmbAccounts.getText()
							+ LocalizedText.getLocalizedString("FRG_]USER[")
							+ Session.getAttribute("LOGIN_NAME") + "]");
				} else {
					shell.setText(LocalizedText
							.getLocalizedString("FRG_BG_CLIENT_[ACC_")
							+ cmbAccounts.getText()
							+ LocalizedText.getLocalizedString("FRG_]USER[")
							+ Session.getAttribute("LOGIN_NAME") + "]");
				}
			} else {
				if ("CLEARSENSE".equals(ClientController.getProductBrand())) {
					shell.setText(LocalizedText
							.getLocalizedString("FRG_BG_CLIENT_CS_[ACC_")
							+ cmbAccounts.getText()
							+ LocalizedText.getLocalizedString("FRG_]USER[")
							+ LocalizedText
									.getLocalizedString("OFFLINE_MSG_USER")
							+ "]");
				} else {
					shell.setText(LocalizedText
							.getLocalizedString("FRG_BG_CLIENT_[ACC_")
							+ cmbAccounts.getText()
							+ LocalizedText.getLocalizedString("FRG_]USER[")
							+ LocalizedText
									.getLocalizedString("OFFLINE_MSG_USER")
							+ "]");
				}
			}
		}

		// On a rebuild, the cool item at index 2 is disposed together with the old toolbar. This
		// assumes the initial and account cool items hold indexes 0 and 1 and that the contextual
		// items were just stripped.
		if (clientToolbar != null) {
			coolbar.getItems()[2].dispose();
			clientToolbar.dispose();
		}
		clientToolbar = new ToolBar(coolbar, SWT.FLAT);

		ToolItem itmInboundTemplates = new ToolItem(clientToolbar, SWT.PUSH);
		itmInboundTemplates.setToolTipText(LocalizedText
				.getLocalizedString("TOOL_MANAGE_IN_TEM"));
		itmInboundTemplates.setText(LocalizedText
				.getLocalizedString("INBOUND"));
		itmInboundTemplates.setImage(ImageManager.imgInboundTemplate32);
		itmInboundTemplates.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				try {
					SashManager.showInboundTemplateScreen();
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		ToolItem itmOutboundTemplates = new ToolItem(clientToolbar, SWT.PUSH);
		itmOutboundTemplates.setToolTipText(LocalizedText
				.getLocalizedString("TOOL_MANAGE_OUT_TEM"));
		itmOutboundTemplates.setText(LocalizedText
				.getLocalizedString("OUTBOUND"));
		itmOutboundTemplates.setImage(ImageManager.imgOutboundTemplate32);
		itmOutboundTemplates.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				try {

					// Check the current display mode
					String mode = (String) Session
							.getAttribute("CURRENT_OUTBOUND_DISPLAY");

					// While the outbound screen is in drag-drop mapping mode, this button does not
					// switch screens. It leaves mapping mode in the same way as unchecking the
					// mapping toggle: it disposes the mapping panel if shown, rebuilds the
					// properties view, clears the record selection and disables link mode. In any
					// other mode it opens the outbound template screen.
					if ("DRAG_DROP".equals(mode)) {
						ClientSashForm currentSash = (ClientSashForm) Session
								.getAttribute("CURRENT_SASH");
						OutboundSash outboundSash = (OutboundSash) currentSash;
						Session.setAttribute("CURRENT_OUTBOUND_DISPLAY",
								"SHOW_ITEM");
						if (outboundSash.isInoutMap()) {
							OutboundController.disposeMappingPanel();
						}
						mappingButton.setSelection(false);
						outboundSash.createTemplatePropertiesViewForm();
						OutboundController.loadTemplatePropertiesViewForm(false);
						OutboundController.selectedRecordTreeItem = null;
						OutboundController.setTargetTreeItemSelection();
						btnLinkMode.setEnabled(false);
						outboundSash.triSashForm.layout();
					} else {
						SashManager.showOutboundTemplateScreen();
					}
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		ToolItem itemWorkflow = new ToolItem(clientToolbar, SWT.PUSH);
		itemWorkflow.setToolTipText(LocalizedText
				.getLocalizedString("TOOL_MANAGE_WORKFLOWS"));
		itemWorkflow.setImage(ImageManager.imgWorkflow32);
		itemWorkflow.setText(LocalizedText
				.getLocalizedString("STAT_WORKFLOW"));
		itemWorkflow.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				try {

					SashManager.showWorkflowScreen();

				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		ToolItem itmTestTemplate = new ToolItem(clientToolbar, SWT.PUSH);
		itmTestTemplate.setToolTipText(LocalizedText
				.getLocalizedString("TOOL_TEST_TEM_TRANSLATION"));
		itmTestTemplate.setText(LocalizedText
				.getLocalizedString("STAT_TEST_TEMPLATE"));
		itmTestTemplate.setImage(ImageManager.imgTestTemplate32);
		itmTestTemplate.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				try {

					SashManager.showTestTemplatesScreen();

				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		ToolItem itmTestCommunication = new ToolItem(clientToolbar, SWT.PUSH);
		// The tooltip key depends on the product type: with no product type it describes workflow
		// translation testing, otherwise it describes running a workflow.
		itmTestCommunication.setToolTipText(LocalizedText
				.getLocalizedString(ClientController.getProductType() == null ? "TOOL_TEST_WF_TRANSLATION"
						: "LBL_RUN_WORKFLOW"));
		itmTestCommunication.setText(LocalizedText
				.getLocalizedString("STAT_TEST_WORKFLOW"));
		itmTestCommunication.setImage(ImageManager.imgTestWorkflow32);
		itmTestCommunication.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				try {

					SashManager.showTestCommunicationScreen();

				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		ToolItem itemServices = new ToolItem(clientToolbar, SWT.PUSH);
		itemServices
				.setToolTipText(LocalizedText.getLocalizedString("TOOL_SERVICES"));
		itemServices.setText(LocalizedText
				.getLocalizedString("SERVICES"));
		itemServices.setImage(ImageManager.imgServices32);
		itemServices.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				try {

					SashManager.showServicesScreen();

				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		ToolItem itmSchedules = new ToolItem(clientToolbar, SWT.PUSH);
		itmSchedules.setToolTipText(LocalizedText.getLocalizedString("TOOL_MANAGE_SCHEDULES"));
		itmSchedules.setText(LocalizedText.getLocalizedString("LBL_SCHEDULES"));
		itmSchedules.setImage(ImageManager.imgSchedule32);
		// Schedules is enabled only when no product type is set.
		itmSchedules.setEnabled(ClientController.getProductType() == null);
		itmSchedules.addListener(SWT.Selection, event -> {
			try {
				SashManager.showScheduleScreen();
			} catch (Throwable t) {
				new ExceptionScreen(t);
			}
		});

		// The separator and the Transfer item are added only for a logged-in user. Transfer is
		// enabled according to Session.enableTransferMenu.
		if(loggedIn) {
			new ToolItem(clientToolbar, SWT.SEPARATOR);

			ToolItem itmTransfer = new ToolItem(clientToolbar, SWT.PUSH);
			itmTransfer.setToolTipText(LocalizedText
					.getLocalizedString("TOOL_TRANS_TEM_BETWEEN_SERV"));
			itmTransfer.setText(LocalizedText
					.getLocalizedString("MNU_TRANSFER"));
			itmTransfer.setImage(ImageManager.imgTransfer32);
			itmTransfer.setEnabled(Session.enableTransferMenu());
			itmTransfer.addListener(SWT.Selection, event -> {
				try {
					SashManager.showTransferScreen();
	
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			});
		}

		// Make sure the toolbar is the right size
		clientToolbar.pack();
		Point size = clientToolbar.getSize();

		// Create the cooitem to hold the toolbar
		clientCoolItem = new CoolItem(coolbar, SWT.PUSH);
		clientCoolItem.setControl(clientToolbar);
		// The toolbar is sized the same way as the initial toolbar: its packed size, 5 pixels
		// wider, passed through the cool item's computeSize.
		Point preferred = clientCoolItem.computeSize(size.x + 5, size.y);
		clientCoolItem.setPreferredSize(preferred);

	}

	/**
	 * 
	 * Sets the workflow toolbars
	 * 
	 */
	public static void setWorkflowToolbar() {

		// Dispose other CoolItems
		stripContextualToolBars();

		// Create a toolbar
		ToolBar toolbar2 = new ToolBar(coolbar, SWT.FLAT);
		itmVisualMode = new ToolItem(toolbar2, SWT.CHECK);
		itmVisualMode.setToolTipText(LocalizedText.getLocalizedString("TOOL_TOGGLE_VISUAL_MODE"));
		itmVisualMode.setText(LocalizedText.getLocalizedString("LBL_VISUAL"));
		itmVisualMode.setImage(ImageManager.imgVisualWorkflow32);
		itmVisualMode.setSelection(false);
		itmVisualMode.setEnabled(false);
		itmVisualMode.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {

				// Check the current display mode
				String mode = (String) Session.getAttribute("CURRENT_WORKFLOW_DISPLAY");

				// The mode lives in Session under CURRENT_WORKFLOW_DISPLAY. Leaving VISUAL sets
				// SHOW_ITEM; any other value, including null, switches to VISUAL.
				if ("VISUAL".equals(mode)) {

					// Display the item view
					Session.setAttribute("CURRENT_WORKFLOW_DISPLAY", "SHOW_ITEM");
					itmVisualMode.setSelection(false);
				} else {

					// Display the visual view
					Session.setAttribute("CURRENT_WORKFLOW_DISPLAY", "VISUAL");
					itmVisualMode.setSelection(true);

					Preferences prefs = Preferences.of("/bridgegate/client/4.0/WorkflowSash");

					// With no selected workflow, the empty string is used as the key.
					String currentSelectedWfName = WorkflowController.selectedWorkflow != null
							? WorkflowController.selectedWorkflow.getWfKey()
							: "";
					String lastVisualWF = prefs.get("VISUAL_CURRENT_WF", null);
					// The zoom is reset to 1.0 only when a different workflow is opened in visual
					// mode; the comparison ignores case. For example, a previous "WF_A" and a
					// current "wf_b" reset the scale, while a previous "WF_A" and a current "wf_a"
					// keep it. The first time, when no previous key is stored, the scale is left
					// as it is.
					if (lastVisualWF != null && currentSelectedWfName != null
							&& !lastVisualWF.equalsIgnoreCase(currentSelectedWfName)) {
						prefs.put("VISUAL_SCALE", "1.0");
					}
					prefs.put("VISUAL_CURRENT_WF", currentSelectedWfName);
				}

				// Refresh the display screen
				WorkflowController.selectedWorkflowItemTreeItem = null;
				WorkflowController.setWorkflowItemTreeSelection(true);

				// Verify compatibility
				display.asyncExec(new Runnable() {
					@Override
					public void run() {
						try {
                            if (!Session.isHtml5CanvasCompatible()) {
                                if (VisualWorkflowScreen.currentVisualWorkflowScreen != null
										&& VisualWorkflowScreen.sashForm != null
										&& !VisualWorkflowScreen.sashForm.isDisposed()
										&& VisualWorkflowScreen.browser != null
										&& !VisualWorkflowScreen.browser.isDisposed()
										)
                                    VisualWorkflowScreen.currentVisualWorkflowScreen.testCompatible();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
						}
					}

				});
			}
		});

		// Create the cooitem to hold the workflow toolbar
		workflowCoolItem = new CoolItem(coolbar, SWT.PUSH);
		workflowCoolItem.setControl(toolbar2);
		// The toolbar's default size, plus the cool item's trim, is set as the actual size with
		// setSize rather than setPreferredSize.
		Point pt2 = (toolbar2.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		pt2 = workflowCoolItem.computeSize(pt2.x, pt2.y);
		workflowCoolItem.setSize(pt2);

	}

	/**
	 * 
	 * Sets the outbound toolbar
	 * 
	 */
	public static void setOutboundToolbar() {

		// Dispose other CoolItems
		stripContextualToolBars();

		// Create a toolbar
		ToolBar toolbar2 = new ToolBar(coolbar, SWT.FLAT);
		mappingButton = new ToolItem(toolbar2, SWT.CHECK);
		mappingButton.setToolTipText(LocalizedText.getLocalizedString("TOOL_TOGGLE_MAPPING_MODE"));
		mappingButton.setText(LocalizedText.getLocalizedString("LBL_DATA_MAPPING_"));
		mappingButton.setImage(ImageManager.inOutMapIcon);
		mappingButton.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {

				try {
					// Check the current display mode
					String mode = (String) Session.getAttribute("CURRENT_OUTBOUND_DISPLAY");

					// The current sash is cast to OutboundSash, so this handler expects to be used
					// only on the outbound screen.
					ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");

					OutboundSash outboundSash = (OutboundSash) currentSash;

					// Leaving drag-drop mode restores the template properties view and disables
					// link mode.
					if ("DRAG_DROP".equals(mode)) {

						// Display the item view
						Session.setAttribute("CURRENT_OUTBOUND_DISPLAY", "SHOW_ITEM");
						if (outboundSash.isInoutMap()) {
							OutboundController.disposeMappingPanel();
						}
						mappingButton.setSelection(false);
						outboundSash.createTemplatePropertiesViewForm();
						OutboundController.loadTemplatePropertiesViewForm(false);
						OutboundController.selectedRecordTreeItem = null;
						OutboundController.setTargetTreeItemSelection();
						btnLinkMode.setEnabled(false);
						outboundSash.triSashForm.layout();
					} else {
						// Entering drag-drop mode fills the map tree and marks the sash as in/out
						// mapped before the field properties and mapping screen are built. It then
						// sets the display mode and enables link mode.
						outboundSash.populateMapTreeScreen();
						outboundSash.setInoutMap(true);
						// Select Map Record and Load Mapping for Selected
						// Record
						OutboundController.showFieldProperties();

						// Display the drag-drop view
						Session.setAttribute("CURRENT_OUTBOUND_DISPLAY", "DRAG_DROP");
						mappingButton.setSelection(true);
						OutboundController.createMappingScreen();
						btnLinkMode.setEnabled(true);
					}

				} catch (Throwable th) {
					new ExceptionScreen(th);
				}

			}
		});

		// Separator
		linkModeSeprator = new ToolItem(toolbar2, SWT.SEPARATOR);
		// A plain 10-pixel gap between the mapping toggle and the link-mode control.
		linkModeSeprator.setWidth(10);

		// Link mode
		itmLinkMode = new ToolItem(toolbar2, SWT.SEPARATOR);
		btnLinkMode = new Button(toolbar2, SWT.CHECK);
		btnLinkMode.setText(LocalizedText.getLocalizedString("BTN_LINK_MODE"));
		btnLinkMode.pack();
		btnLinkMode.setEnabled(false);
		// The separator is sized to the packed width of the button so the control fits exactly.
		itmLinkMode.setWidth(btnLinkMode.getSize().x);
		itmLinkMode.setControl(btnLinkMode);

		// Create the cooitem to hold the outbound toolbar
		outboundCoolItem = new CoolItem(coolbar, SWT.PUSH);
		outboundCoolItem.setControl(toolbar2);
		Point pt2 = (toolbar2.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		pt2 = outboundCoolItem.computeSize(pt2.x, pt2.y);
		outboundCoolItem.setSize(pt2);

	}

	/**
	 * 
	 * Sets the test-by-workflow toolbars
	 * 
	 */
	public static void setTestByWorkflowToolbar() {

		display.syncExec(new Runnable() {
			@Override
			public void run() {
				try {

					// Dispose other CoolItems
					stripContextualToolBars();

					// Create a toolbar
					ToolBar toolbar = new ToolBar(coolbar, SWT.FLAT);
					// The Data Viewer and External Editor buttons act on the selected test item
					// through TestingController.
					itmDataViewer = new ToolItem(toolbar, SWT.PUSH);
					itmDataViewer.setToolTipText(LocalizedText
							.getLocalizedString("TOOL_VIEW_IN_DATA_VIEWER"));
					itmDataViewer.setImage(ImageManager.imgTextViewer16);
					itmDataViewer.setText(LocalizedText
							.getLocalizedString("DATA_VIEWER"));
					itmDataViewer.addListener(SWT.Selection, new Listener() {
						@Override
						public void handleEvent(Event event) {
							try {
								TestingController.showDataDialogForSelectedItem();
							} catch (Throwable t) {
								new ExceptionScreen(t);
							}
						}
					});

					itmExternalViewer = new ToolItem(toolbar, SWT.PUSH);
					itmExternalViewer.setToolTipText(LocalizedText
							.getLocalizedString("TOOL_VIEW_IN_EXTERNAL_EDITOR"));
					itmExternalViewer.setImage(ImageManager.imgExternalViewer16);
					itmExternalViewer.setText(LocalizedText
							.getLocalizedString("EXTERNAL_EDITOR"));
					itmExternalViewer.addListener(SWT.Selection, new Listener() {
						@Override
						public void handleEvent(Event event) {
							try {
								TestingController.showFileForSelectedItem();
							} catch (Throwable t) {
								new ExceptionScreen(t);
							}
						}
					});

					// Create the cooitem to hold the test workflow toolbar
					testWorkflowCoolItem = new CoolItem(coolbar, SWT.PUSH);
					testWorkflowCoolItem.setControl(toolbar);
					Point pt2 = (toolbar.computeSize(SWT.DEFAULT, SWT.DEFAULT));
					pt2 = testWorkflowCoolItem.computeSize(pt2.x, pt2.y);
					testWorkflowCoolItem.setSize(pt2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 
	 * Sets the test-by-template toolbars
	 * 
	 */
	public static void setTestByTemplateToolbar() {

		// Dispose other CoolItems
		stripContextualToolBars();

	}

	/**
	 * Disposes every contextual widget that exists and sets its field to null, so a second call
	 * does nothing and later null checks see no stale widgets. The work runs through syncExec;
	 * called from the UI thread, SWT runs it right away, which lets setTestByWorkflowToolbar call
	 * this inside its own syncExec. Errors are printed and the rest of the disposals are skipped.
	 */
	public static void stripContextualToolBars() {
		display.syncExec(new Runnable() {
			@Override
			public void run() {
				try {

					if (outboundCoolItem != null) {
						outboundCoolItem.dispose();
						outboundCoolItem = null;
					}
					if (mappingButton != null) {
						mappingButton.dispose();
						mappingButton = null;
					}
					if (btnLinkMode != null) {
						btnLinkMode.dispose();
						btnLinkMode = null;
					}
					if (itmHex != null) {
						itmHex.dispose();
						itmHex = null;
					}
					if (itmTextViewer != null) {
						itmTextViewer.dispose();
						itmTextViewer = null;
					}
					if (itmDataViewer != null) {
						itmDataViewer.dispose();
						itmDataViewer = null;
					}
					if (itmExternalViewer != null) {
						itmExternalViewer.dispose();
						itmExternalViewer = null;
					}
					if (testWorkflowCoolItem != null) {
						testWorkflowCoolItem.dispose();
						testWorkflowCoolItem = null;
					}
					if (itmLinkMode != null) {
						itmLinkMode.dispose();
						itmLinkMode = null;
					}
					if (linkModeSeprator != null) {
						linkModeSeprator.dispose();
						linkModeSeprator = null;
					}
					if (itmVisualMode != null) {
						itmVisualMode.dispose();
						itmVisualMode = null;
					}
					if (testTemplateCoolItem != null) {
						testTemplateCoolItem.dispose();
						testTemplateCoolItem = null;
					}
					if (workflowCoolItem != null) {
						workflowCoolItem.dispose();
						workflowCoolItem = null;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Clears the combo and fills it with the current user's accounts from Session. The combo's
	 * selection is not set here; the caller sets it.
	 */
	public static void populateAccounts(Combo combo) {
		combo.removeAll();
		combo.setItems(Session.getAllAccountsForUser());
	}

}
