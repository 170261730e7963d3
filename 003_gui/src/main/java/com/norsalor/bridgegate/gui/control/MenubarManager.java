/*
 * Builds the client's main menu bar and the right-click popup menus for its inbound, outbound,
 * workflow, schedule, transfer, repository, services and adapter screens, wiring each entry to a
 * static call on a screen controller, a dialog or a wizard. Shared state lives in the Session
 * attribute store (current sash, open dialogs, clipboards, login rights) and in static fields: the
 * display and shell read at class load, the bar items that setInitialMenubar creates, and the
 * workflow and group names that schedule popups record for their Manage Workflow entries.
 * setInitialMenubar must run before enableClientMenus, enableTransferItem and the two SAML
 * methods, because they use the fields it fills. Most popup builders read the tree selection once,
 * when the menu is built, to decide which entries are enabled; the handlers then read controller
 * or session state again when clicked.
 */
package com.norsalor.bridgegate.gui.control;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.gui.certificates.SSLCertificateListDialog;
import com.norsalor.bridgegate.gui.comp.HelpDialog;
import com.norsalor.bridgegate.gui.comp.PreferencesDialog;
import com.norsalor.bridgegate.gui.screen.login.LoginDialog;
import com.norsalor.bridgegate.gui.screen.repository.AcceleratorsDialog;
import com.norsalor.bridgegate.gui.screen.repository.AccountKeysDialog;
import com.norsalor.bridgegate.gui.screen.repository.DataConnectionDialog;
import com.norsalor.bridgegate.gui.screen.repository.DataDepotDialog;
import com.norsalor.bridgegate.gui.screen.repository.EncodingConversionDialog;
import com.norsalor.bridgegate.gui.screen.repository.TrackingReportsDialog;
import com.norsalor.bridgegate.gui.screen.repository.TradingPartnerKeysDialog;
import com.norsalor.bridgegate.gui.screen.save.SaveDialog;
import com.norsalor.bridgegate.gui.screen.save.WarningsDialog;
import com.norsalor.bridgegate.gui.screen.workflow.VisualWorkflowScreen;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowController;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.prefs.Preferences;
import java.util.HashMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.CoolBar;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import com.norsalor.bridgegate.WorkflowGroup;
import com.norsalor.bridgegate.gui.ExceptionScreen;
import com.norsalor.bridgegate.gui.comp.CreateNewWorkflowGroupDialog;
import com.norsalor.bridgegate.gui.comp.DocumentChangeDialog;
import com.norsalor.bridgegate.gui.screen.reports.MappingReportDialog;
import com.norsalor.bridgegate.gui.screen.samllogin.SamlDialog;
import com.norsalor.bridgegate.gui.screen.wizards.CreateNewWorkflowWizard1;
import com.norsalor.bridgegate.gui.screen.wizards.CreateNewWorkflowWizard3;
import com.norsalor.bridgegate.gui.screen.wizards.RenameWorkflowGroupWizard1;
import com.norsalor.bridgegate.gui.screen.wizards.RenameWorkflowWizard1;
import com.norsalor.bridgegate.workflow.Workflow;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundController;
import com.norsalor.bridgegate.gui.screen.outbound.OutboundSash;
import com.norsalor.bridgegate.gui.screen.wizards.CreateNewOutboundWizard1;
import com.norsalor.bridgegate.gui.screen.wizards.CreateNewOutboundWizard4;
import com.norsalor.bridgegate.gui.screen.wizards.CreateNewTemplateWizardMain;
import com.norsalor.bridgegate.gui.screen.wizards.RenameOutboundWizard1;
import com.norsalor.bridgegate.Clause;
import com.norsalor.bridgegate.gui.screen.inbound.InboundController;
import com.norsalor.bridgegate.gui.screen.inbound.DataProvider;
import com.norsalor.bridgegate.gui.screen.inbound.InboundSash;
import com.norsalor.bridgegate.gui.screen.wizards.CreateNewInboundWizard1;
import com.norsalor.bridgegate.gui.screen.wizards.CreateNewInboundWizard4;
import com.norsalor.bridgegate.gui.screen.wizards.RenameInboundWizard1;
import java.util.Locale;
import org.eclipse.swt.graphics.Image;
import com.norsalor.bridgegate.ConditionalFields;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.FieldGroup;
import com.norsalor.bridgegate.FieldGroupLoop;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.datatypes.DataType;
import com.norsalor.bridgegate.gui.comp.ElseConditionWrapper;
import com.norsalor.bridgegate.gui.comp.QuickFieldAddDialog;
import com.norsalor.bridgegate.gui.screen.schedule.ScheduleController;
import com.norsalor.bridgegate.gui.screen.wizards.CreateNewScheduleWizard1;
import com.norsalor.bridgegate.gui.screen.wizards.CreateNewScheduleWizard3;
import com.norsalor.bridgegate.gui.screen.wizards.RenameScheduleWizard1;
import com.norsalor.bridgegate.scheduler.Schedule;
import com.norsalor.bridgegate.db.DataConnection;
import com.norsalor.bridgegate.gui.comp.ElseWfItemWrapper;
import com.norsalor.bridgegate.gui.screen.workflow.WorkflowSash;
import com.norsalor.bridgegate.workflow.ItemList;
import com.norsalor.bridgegate.workflow.LoopItem;
import java.util.ArrayList;
import com.norsalor.bridgegate.gui.comp.QuickCodeSetAddDialog;
import com.norsalor.bridgegate.gui.comp.TemplateLocalRevisionHistoryDialog;
import com.norsalor.bridgegate.gui.comp.TemplateRevisionHistoryDialog;
import com.norsalor.bridgegate.gui.screen.services.RightPanel;
import com.norsalor.bridgegate.gui.screen.services.ServiceController;
import com.norsalor.bridgegate.gui.screen.transfer.TransferController;
import com.norsalor.bridgegate.gui.screen.transfer.TransferSash;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import com.norsalor.bridgegate.adapter.AdapterBase;
import com.norsalor.bridgegate.adapter.IAdapter;
import com.norsalor.bridgegate.gui.comp.SearchDialog;
import com.norsalor.bridgegate.gui.screen.adapter.BridgeGateHTTPAdapter;
import com.norsalor.bridgegate.gui.screen.adapter.BridgeGateWebServiceAdapter;
import com.norsalor.bridgegate.gui.screen.adapter.WebServiceAdapter;
import com.norsalor.bridgegate.services.Service;
import com.norsalor.bridgegate.workflow.GetData;

@SuppressWarnings({"UnusedDeclaration"})
public class MenubarManager {

	// Cascade item for the Repository menu. It stays null until setInitialMenubar runs, is created
	// disabled there, and is switched on by enableClientMenus once the client has logged in.
	public static MenuItem itmRepository = null;

	// Cascade item that carries the View drop-down (its text is MNU_VIEW). setInitialMenubar
	// creates it disabled and enableClientMenus enables it, so the screen-switching entries are
	// unreachable before that call.
	public static MenuItem itmTemplates = null;

	// Evaluated once when the class loads; only the exact, case-sensitive string "TRUE" from
	// getAlphaNewLook switches it on. It selects the alternate 16-pixel icons for the inbound,
	// outbound and workflow View entries, and a later change to the setting has no effect on it.
	static boolean isNewLook = "TRUE".equals(ClientController.getAlphaNewLook());

	// Read from the session once at class load, so the "DISPLAY" attribute must be set before this
	// class is first touched. The Visual entry uses it to queue its compatibility check with
	// asyncExec.
	static Display display = (Display) Session.getAttribute("DISPLAY");

	/**
	 * Read once, when the class is first loaded. The "SHELL" session attribute must already be set
	 * by then, or every message box below gets a null parent. Menus built later keep using this
	 * shell even if the session's "SHELL" attribute changes afterwards.
	 */
	static Shell shell = (Shell) Session.getAttribute("SHELL");

	static CoolBar coolbar = (CoolBar) Session.getAttribute("COOLBAR");

	// The File drop-down, assigned by setInitialMenubar. removeSamlGroupFromFileMenu and
	// addSamlGroupToFileMenu read its items, so calling either before the menu bar is built
	// dereferences null.
	static Menu fileMenu = null;

	// Name of the workflow last selected in a schedule workflow tree when its popup was built, set
	// by getScheduleAssocWfPopupMenu and getScheduleAvailWfPopupMenu. It keeps its previous value
	// when the selection is not a workflow, and both menus' Manage Workflow handlers read it.
	static String schedWfName = null;

	// Name of the WorkflowGroup held by the parent tree item of that workflow; written in the same
	// step as schedWfName and read by the same Manage Workflow handlers.
	static String schedWfGroupName = null;

	public static Combo cmbAccounts = null;
	
	// The Repository entries from here on are kept as static fields so enableRepositoryItems can
	// re-evaluate their enabled state from the session rights each time enableClientMenus runs
	// after login.
	public static MenuItem itmAccelerators = null;

	public static MenuItem itmAccountKeys = null;

	public static MenuItem itmDataConnections = null;

	public static MenuItem itmTradingPartnerKeys = null;

	public static MenuItem itmDataDepots = null;

	// Transfer entry under View; enableTransferItem recomputes its enabled state from the login
	// name and the session's transfer permission, and can be called again later to refresh it.
	public static MenuItem itmTransfer = null;

	public static MenuItem itmCenterPopups = null;

	// Created only when getCustomConversionsBetweenPairsOfEncodings returns exactly "TRUE";
	// otherwise it stays null, and enableRepositoryItems never touches it.
	public static MenuItem itmEncodingConversions = null;

	public static MenuItem itmSalesForceAdministrator = null;

	// Visual workflow entry under View. Each View handler sets its enabled state after switching
	// screens: the Workflows entry enables it and every other screen entry disables it.
	public static MenuItem itmVisual = null;

	// Tracking reports entry; besides the user's rights it is also turned off whenever the
	// controller's isShowTrackingReports flag is false.
	public static MenuItem itmTrackingReports = null;

	/**
	 * Set Menubar For Initial Screen
	 */
	public static void setInitialMenubar() {
		// The bar is attached to the shell captured at class load; SWT widgets must be created on
		// the display thread, so this method has to be called from UI code.
		Menu bar = new Menu(shell, SWT.BAR);
		shell.setMenuBar(bar);
		// changeStyles runs here on the shell with its new bar and again at the very end, after
		// every menu and item below has been created.
		Utils.changeStyles(shell);
		// FILE Menu
		MenuItem itmFile = new MenuItem(bar, SWT.CASCADE);
		itmFile.setText(LocalizedText.getLocalizedString("MNU_FILE"));

		fileMenu = new Menu(shell, SWT.DROP_DOWN);
		itmFile.setMenu(fileMenu);

		// LOGIN
		MenuItem itmLogin = new MenuItem(fileMenu, SWT.PUSH);
		// Login is enabled only when getProductType returns null; the same null check gates the
		// SSL manager, Schedules, encoding conversions, the SAML group entry and, for registered
		// clients, data connections.
		itmLogin.setEnabled(ClientController.getProductType() == null);
		itmLogin.setText(LocalizedText.getLocalizedString("MNU_LOGIN"));
		itmLogin.setImage(ImageManager.imgLock16);
		itmLogin.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				@SuppressWarnings("unused")
				LoginDialog loginDialog = new LoginDialog(null);
			}
		});

		// SEPARATOR
		new MenuItem(fileMenu, SWT.SEPARATOR);

		// SAVE
		MenuItem itmSave = new MenuItem(fileMenu, SWT.PUSH);
		itmSave.setText(LocalizedText.getLocalizedString("MNU_SAVE"));
		itmSave.setImage(ImageManager.imgSave16);
		// Ctrl+S triggers the same Save handler as clicking the entry, so the single-dialog checks
		// below also cover the keyboard shortcut.
		itmSave.setAccelerator(SWT.CTRL | 'S');
		itmSave.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				// Checks run in order: an open save dialog stored under SAVE_DIALOG_VISIBLE is
				// focused; otherwise an open warnings dialog stored under WARNING_DIALOG_VISIBLE
				// is focused; only when neither key is set is a new SaveDialog built, so repeated
				// Ctrl+S presses do not stack dialogs. The stored objects must be of those dialog
				// types or the casts fail.
				if (Session.getAttribute("SAVE_DIALOG_VISIBLE") != null) {
					// dialog already open
					SaveDialog sd = (SaveDialog) Session.getAttribute("SAVE_DIALOG_VISIBLE");
					sd.setFocus(); // bring dialog to top
				} else if (Session.getAttribute("WARNING_DIALOG_VISIBLE") != null) {
					WarningsDialog wd = (WarningsDialog) Session.getAttribute("WARNING_DIALOG_VISIBLE");
					wd.setFocus();
				} else {
					@SuppressWarnings("unused")
					SaveDialog saveDialog = new SaveDialog(false);
				}
			}
		});

		// PREFERENCES
		MenuItem itmPreferences = new MenuItem(fileMenu, SWT.PUSH);
		// Preferences has no enabling condition and no single-instance check; each click
		// constructs a new PreferencesDialog.
		itmPreferences.setText(LocalizedText.getLocalizedString("MNU_PREFS"));
		itmPreferences.setImage(ImageManager.imgConfig16);
		itmPreferences.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {

				@SuppressWarnings("unused")
				PreferencesDialog pd = new PreferencesDialog();
			}
		});

		// SEPARATOR
		new MenuItem(fileMenu, SWT.SEPARATOR);

		// SSL SSL Certificates MANAGER
		MenuItem itmSSLMGR = new MenuItem(fileMenu, SWT.PUSH);
		// The SSL certificate manager shares the null-product-type rule with Login, so it is
		// disabled in product builds.
		itmSSLMGR.setText(LocalizedText.getLocalizedString("MNU_SSL_CERTIFICATE_MGR"));
		itmSSLMGR.setEnabled(ClientController.getProductType() == null);
		itmSSLMGR.setImage(ImageManager.imgSSL16);
		itmSSLMGR.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {

				// The keystore tamper flag is turned on in the Session before the certificate list
				// dialog is constructed, so the flag is already set while that dialog runs.
				Session.setReportKeystoreTamper(true);
				@SuppressWarnings("unused")
				SSLCertificateListDialog sslCertificateMGR = new SSLCertificateListDialog();
			}
		});

		// SEPARATOR
		new MenuItem(fileMenu, SWT.SEPARATOR);

		// EXIT
		MenuItem itmExit = new MenuItem(fileMenu, SWT.PUSH);
		itmExit.setText(LocalizedText.getLocalizedString("MNU_EXIT"));
		itmExit.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				// Focus moves to the toolbar's account combo, when it exists, before the unsaved
				// changes are gathered.
				if (ToolbarManager.cmbAccounts != null) {
					ToolbarManager.cmbAccounts.setFocus();
				}
				// Any entry in the unsaved-changes map opens a SaveDialog; after its constructor
				// returns, the handler continues to the location save and the exit whatever the
				// dialog outcome.
				HashMap changes = Utils.getUnsavedChanges();
				if (changes.size() > 0) {
					@SuppressWarnings("unused")
					SaveDialog saveDialog = new SaveDialog(false);
				}
				// save the location of the client
				Preferences prefs = Preferences.of("/bridgegate/client/4.0/location");
				// The bounds are stored as Rectangle.toString text, for example "Rectangle {10,
				// 20, 1024, 768}", under LOCATION in the location preference node; a null bounds
				// value skips the write.
				Rectangle location = shell.getBounds();
				if (location != null) {
					prefs.put("LOCATION", location.toString());
				}
				// System.exit(0) ends the JVM at once; no further handler code runs and the shell
				// is not disposed first.
				System.exit(0);
			}
		});

		// VIEW Menu
		itmTemplates = new MenuItem(bar, SWT.CASCADE);
		itmTemplates.setText(LocalizedText.getLocalizedString("MNU_VIEW"));
		itmTemplates.setEnabled(false);

		Menu templateMenu = new Menu(shell, SWT.DROP_DOWN);
		itmTemplates.setMenu(templateMenu);

		// IN TEMPLATES
		MenuItem itmInboundTemplates = new MenuItem(templateMenu, SWT.PUSH);
		itmInboundTemplates.setText(LocalizedText.getLocalizedString("MNU_IN_TEMPLATES"));
		// isNewLook picks between the two icon sets for this entry and the outbound and workflow
		// entries below.
		itmInboundTemplates.setImage((isNewLook) ? ImageManager.imgInboundTemplateNew16 : ImageManager.imgInboundTemplate16);
		itmInboundTemplates.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				// Screen first, then the Visual toggle: the new screen is shown before itmVisual
				// is disabled, the same order every View entry keeps.
				SashManager.showInboundTemplateScreen();
				itmVisual.setEnabled(false);
			}
		});

		// OUT TEMPLATES
		MenuItem itmOutboundTemplates = new MenuItem(templateMenu, SWT.PUSH);
		itmOutboundTemplates.setText(LocalizedText.getLocalizedString("MNU_OUT_TEMPLATES"));
		itmOutboundTemplates.setImage((isNewLook) ? ImageManager.imgOutboundTemplateNew16 : ImageManager.imgOutboundTemplate16);
		itmOutboundTemplates.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				SashManager.showOutboundTemplateScreen();
				itmVisual.setEnabled(false);
			}
		});

		// WORKFLOWS
		MenuItem itmCommunications = new MenuItem(templateMenu, SWT.PUSH);
		itmCommunications.setText(LocalizedText.getLocalizedString("MNU_WORKFLOWS"));
		itmCommunications.setImage((isNewLook) ? ImageManager.imgWorkflowNew16 : ImageManager.imgWorkflow16);
		itmCommunications.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				// Workflows is the only View entry that enables the Visual toggle after its screen
				// switch.
				SashManager.showWorkflowScreen();
				itmVisual.setEnabled(true);
			}
		});

		// TEST TEMPLATES
		MenuItem itmTestTemplates = new MenuItem(templateMenu, SWT.PUSH);
		itmTestTemplates.setText(LocalizedText.getLocalizedString("MNU_TEST_TEM_TRANSLATION"));
		itmTestTemplates.setImage(ImageManager.imgTestTemplate16);
		itmTestTemplates.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				SashManager.showTestTemplatesScreen();
				itmVisual.setEnabled(false);
			}
		});

		// TEST WORKFLOWS
		MenuItem itmTestCommunications = new MenuItem(templateMenu, SWT.PUSH);
		// The label key depends on the product type: null gives the test-translation label, any
		// product type gives the run-workflow label; the action is the same either way.
		itmTestCommunications.setText(LocalizedText.getLocalizedString(ClientController.getProductType() == null ? "MNU_TEST_WF_TRANSLATION" : "LBL_RUN_WORKFLOW"));
		itmTestCommunications.setImage(ImageManager.imgTestWorkflow16);
		itmTestCommunications.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				SashManager.showTestCommunicationScreen();
				itmVisual.setEnabled(false);
			}
		});

		// SERVICES
		MenuItem itmServices = new MenuItem(templateMenu, SWT.PUSH);
		itmServices.setText(LocalizedText.getLocalizedString("SERVICES"));
		itmServices.setImage(ImageManager.imgServices16);

		itmServices.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				SashManager.showServicesScreen();
				itmVisual.setEnabled(false);
			}
		});

		// SCHEDULES
		MenuItem itmSchedules = new MenuItem(templateMenu, SWT.PUSH);
		itmSchedules.setText(LocalizedText.getLocalizedString("MNU_SCHEDULES"));
		itmSchedules.setImage(ImageManager.imgSchedule16);
		// Schedules follows the same null-product-type rule as Login.
		itmSchedules.setEnabled(ClientController.getProductType() == null);
		itmSchedules.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				SashManager.showScheduleScreen();
				itmVisual.setEnabled(false);
			}
		});

		// Read once here only to seed the Visual entry's initial enabled state; the handler reads
		// CURRENT_SASH again when clicked.
		ClientSashForm currentSash = ((ClientSashForm) Session.getAttribute("CURRENT_SASH"));

		// VISUAL WORKFLOW MODE (sash type 9 is the workflow sash)
		itmVisual = new MenuItem(templateMenu, SWT.PUSH);
		itmVisual.setText(LocalizedText.getLocalizedString("LBL_VISUAL"));
		itmVisual.setImage(ImageManager.imgVisualWorkflow16);
		// Enabled at build time only when a current sash exists and its getType() returns 9.
		itmVisual.setEnabled(currentSash != null && 9 == currentSash.getType());
		itmVisual.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// If the current sash's type is not 9 the workflow screen is shown first, so the
				// display-mode change below always applies to the workflow screen.
				if (9 != ((ClientSashForm) Session.getAttribute("CURRENT_SASH")).getType()) {
					SashManager.showWorkflowScreen();
				}
				// CURRENT_WORKFLOW_DISPLAY toggles between "VISUAL" and "SHOW_ITEM"; any other
				// value, including null on first use, goes to VISUAL. The toolbar's visual-mode
				// toggle is kept in step in both branches.
				String mode = (String) Session.getAttribute("CURRENT_WORKFLOW_DISPLAY");
				if ("VISUAL".equals(mode)) {
					Session.setAttribute("CURRENT_WORKFLOW_DISPLAY", "SHOW_ITEM");
					ToolbarManager.itmVisualMode.setSelection(false);
				} else {
					Session.setAttribute("CURRENT_WORKFLOW_DISPLAY", "VISUAL");
					ToolbarManager.itmVisualMode.setSelection(true);

					// clear the scale if the workflow needs to be refreshed
					Preferences prefs = Preferences.of("/bridgegate/client/4.0/WorkflowSash");
					// The selected workflow's key, or an empty key when no workflow is selected,
					// is compared against the last key shown in visual mode.
					String currentSelectedWfName = WorkflowController.selectedWorkflow != null ? WorkflowController.selectedWorkflow.getWfKey() : "";
					String lastVisualWF = prefs.get("VISUAL_CURRENT_WF", null);
					// The zoom scale is reset to "1.0" only when a previous workflow was recorded
					// and its key differs ignoring case. Example: last "Orders", current "orders"
					// keeps the scale; last "Orders", current "Invoices" resets it; the very first
					// visual use, with no VISUAL_CURRENT_WF stored, leaves the scale untouched.
					if (lastVisualWF != null && currentSelectedWfName != null && !lastVisualWF.equalsIgnoreCase(currentSelectedWfName)) {
						prefs.put("VISUAL_SCALE", "1.0"); // changed workflows reset the scale
					}
					// Records the current key so the next switch into visual mode can detect a
					// change of workflow.
					prefs.put("VISUAL_CURRENT_WF", currentSelectedWfName);
				}

				// In both directions the selected workflow item is cleared and
				// setWorkflowItemTreeSelection(true) is called, so neither view keeps the item
				// selected in the other.
				WorkflowController.selectedWorkflowItemTreeItem = null;
				WorkflowController.setWorkflowItemTreeSelection(true);

				// The compatibility check is queued with asyncExec so it runs after this event and
				// the screen switch above have been processed; it runs only when the session is
				// not HTML5-canvas compatible and the visual screen, its sash form and its browser
				// all exist and are undisposed. Exceptions are printed, not rethrown.
				display.asyncExec(new Runnable() {

					@Override
					public void run() {
						try {
							if (!Session.isHtml5CanvasCompatible()) {
								if (VisualWorkflowScreen.currentVisualWorkflowScreen != null && VisualWorkflowScreen.sashForm != null && !VisualWorkflowScreen.sashForm.isDisposed()) {
									if (VisualWorkflowScreen.browser != null && !VisualWorkflowScreen.browser.isDisposed()) {
										VisualWorkflowScreen.currentVisualWorkflowScreen.testCompatible();
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		});

		new MenuItem(templateMenu, SWT.SEPARATOR);

		// TRANSFER
		itmTransfer = new MenuItem(templateMenu, SWT.PUSH);
		itmTransfer.setText(LocalizedText.getLocalizedString("MNU_TRANSFER"));
		// Must follow the assignment of itmTransfer, because enableTransferItem sets the enabled
		// state on that field.
		enableTransferItem();
		itmTransfer.setImage(ImageManager.imgTransfer16);
		itmTransfer.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				SashManager.showTransferScreen();
				itmVisual.setEnabled(false);
			}
		});

		new MenuItem(templateMenu, SWT.SEPARATOR);

		// CENTER POP-UPS
		itmCenterPopups = new MenuItem(templateMenu, SWT.PUSH);
		itmCenterPopups.setText(LocalizedText.getLocalizedString("MNU_CENTER_POPUPS"));
		itmCenterPopups.setImage(ImageManager.imgConfig16);
		itmCenterPopups.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				// Deletes the stored preference nodes for the accelerators, account key, base
				// dialog and trading partner key dialogs, then clears the stored wizard location,
				// so those windows no longer have saved values to restore.
				ClientController.removePreference("/bridgegate/client/4.0/acceleratorsdialog");
				ClientController.removePreference("/bridgegate/client/4.0/accountkeydialog");
				ClientController.removePreference("/bridgegate/client/4.0/dialogbase");
				ClientController.removePreference("/bridgegate/client/4.0/tradingpartnerkeysdialog");
				ClientController.clearWizardLocation();
			}
		});

		// REPOSITORY Menu
		itmRepository = new MenuItem(bar, SWT.CASCADE);
		itmRepository.setText(LocalizedText.getLocalizedString("MNU_REPOSITORY"));
		// Repository stays disabled until enableClientMenus, like View.
		itmRepository.setEnabled(false);
		Menu repositoryMenu = new Menu(shell, SWT.DROP_DOWN);
		itmRepository.setMenu(repositoryMenu);

		// TRADING PARTNER MGR
		itmTradingPartnerKeys = new MenuItem(repositoryMenu, SWT.PUSH);
		itmTradingPartnerKeys.setText(LocalizedText.getLocalizedString("MNU_TRADE_PARTNER_DATA"));

		itmTradingPartnerKeys.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				// Each Repository handler first writes a loading message to status bar panel 1 and
				// then constructs its dialog, so the message is visible while the dialog is being
				// built.
				StatusbarManager.setPanel1(LocalizedText.getLocalizedString("STAT_LOADING_TP_DATA"));
				@SuppressWarnings("unused")
				TradingPartnerKeysDialog keys = new TradingPartnerKeysDialog();
			}
		});

		// DATA DEPOTS
		itmDataDepots = new MenuItem(repositoryMenu, SWT.PUSH);
		itmDataDepots.setText(LocalizedText.getLocalizedString("MNU_DATA_DEPOTS"));
		itmDataDepots.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				StatusbarManager.setPanel1(LocalizedText.getLocalizedString("STAT_LOADING_DATA_DEPOTS"));
				@SuppressWarnings("unused")
				DataDepotDialog dataDepotDialog = new DataDepotDialog();
			}
		});

		// TRACKING REPORTS
		itmTrackingReports = new MenuItem(repositoryMenu, SWT.PUSH);
		itmTrackingReports.setText(LocalizedText.getLocalizedString("MNU_TRACKING_REPORTS"));
		itmTrackingReports.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				StatusbarManager.setPanel1(LocalizedText.getLocalizedString("STAT_LOADING_TRACKING_REPORTS"));
				@SuppressWarnings("unused")
				TrackingReportsDialog trackingReportsDialog = new TrackingReportsDialog();
			}
		});

		// ACCOUNT MGR
		itmAccountKeys = new MenuItem(repositoryMenu, SWT.PUSH);
		itmAccountKeys.setText(LocalizedText.getLocalizedString("MNU_ACC_DATA"));

		itmAccountKeys.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				StatusbarManager.setPanel1(LocalizedText.getLocalizedString("STAT_LOADING_ACCOUNT_DATA"));
				@SuppressWarnings("unused")
				AccountKeysDialog accountKeysDialog = new AccountKeysDialog();
			}
		});
		// Accelerators
		itmAccelerators = new MenuItem(repositoryMenu, SWT.PUSH);
		itmAccelerators.setText(LocalizedText.getLocalizedString("MNU_ACCELERATORS"));

		itmAccelerators.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				StatusbarManager.setPanel1(LocalizedText.getLocalizedString("STAT_LOADING_ACCELERATORS"));
				@SuppressWarnings("unused")
				AcceleratorsDialog AcceleratorsDialog = new AcceleratorsDialog();
			}
		});

		new MenuItem(repositoryMenu, SWT.SEPARATOR);

		// Data Connections
		itmDataConnections = new MenuItem(repositoryMenu, SWT.PUSH);
		itmDataConnections.setText(LocalizedText.getLocalizedString("MNU_DATA_CONNECTIONS"));
		// Called only once all six entries it updates (trading partner keys, data depots, tracking
		// reports, account keys, accelerators, data connections) have been assigned; moving this
		// call earlier would dereference a null field.
		enableRepositoryItems();
		itmDataConnections.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				StatusbarManager.setPanel1(LocalizedText.getLocalizedString("STAT_LOADING_DATA_CONNECTIONS"));
				@SuppressWarnings("unused")
				DataConnectionDialog dataConnectionDialog = new DataConnectionDialog();
			}
		});

		// Encoding Conversions
		if ("TRUE".equals(ClientController.getCustomConversionsBetweenPairsOfEncodings())) {
			new MenuItem(repositoryMenu, SWT.SEPARATOR);

			itmEncodingConversions = new MenuItem(repositoryMenu, SWT.PUSH);
			itmEncodingConversions.setText(LocalizedText.getLocalizedString("MNU_ENCODING_CONVERSIONS"));
			itmEncodingConversions.setEnabled(ClientController.getProductType() == null);
			itmEncodingConversions.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event e) {
					StatusbarManager.setPanel1(LocalizedText.getLocalizedString("STAT_LOADING_ENCODING_CONVERSIONS"));
					// Same single-instance rule as Save: an open dialog stored under
					// ENCODING_DIALOG_VISIBLE is focused instead of building a second one.
					if (Session.getAttribute("ENCODING_DIALOG_VISIBLE") != null) {
						// dialog already open
						EncodingConversionDialog ecd = (EncodingConversionDialog) Session.getAttribute("ENCODING_DIALOG_VISIBLE");
						ecd.setFocus(); // bring dialog to top
					} else {
						new EncodingConversionDialog();
					}
				}
			});
		}

		// HELP Menu
		MenuItem itmHelp = new MenuItem(bar, SWT.CASCADE);
		itmHelp.setText(LocalizedText.getLocalizedString("MNU_HELP"));
		Menu helpMenu = new Menu(shell, SWT.DROP_DOWN);
		itmHelp.setMenu(helpMenu);

		// CONTENTS AND INDEX
		MenuItem itmContents = new MenuItem(helpMenu, SWT.PUSH);
		itmContents.setText(LocalizedText.getLocalizedString("MNU_CONTENTS_AND_INDEX"));
		itmContents.setImage(ImageManager.imgHelp16);
		itmContents.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				// Contents and Index and Online Docs both call showStartupScreen.
				SashManager.showStartupScreen();
			}
		});

		// ONLINE DOCS
		MenuItem itmTutorials = new MenuItem(helpMenu, SWT.PUSH);
		itmTutorials.setText(LocalizedText.getLocalizedString("MNU_ONLINE_DOCS"));
		itmTutorials.setImage(ImageManager.imgGlobe16);
		itmTutorials.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				SashManager.showStartupScreen();
			}
		});

		// SHOW / HIDE HELP
		MenuItem showhideHelp = new MenuItem(helpMenu, SWT.CHECK);
		// The check starts selected unless SHOWHELP is exactly "HIDEHELP", so a missing attribute
		// counts as showing help.
		String globalHelpSetting = (String) Session.getAttribute("SHOWHELP");
		showhideHelp.setText(LocalizedText.getLocalizedString("LBL_SHOW_HIDE_HELP"));
		if ("HIDEHELP".equals(globalHelpSetting)) {
			showhideHelp.setSelection(false);
		} else {
			showhideHelp.setSelection(true);
		}
		showhideHelp.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				// An unchecked box writes "HIDEHELP" and a checked one "SHOWHELP"; the current
				// screen is then reloaded so it is rebuilt with the new setting.
				boolean globalShowHideHelp = showhideHelp.getSelection();
				Session.setAttribute("SHOWHELP", !globalShowHideHelp ? "HIDEHELP" : "SHOWHELP");
				SashManager.reloadCurrentScreen();
			}
		});

		// SEPARATOR
		new MenuItem(helpMenu, SWT.SEPARATOR);

		// ABOUT
		MenuItem itmAbout = new MenuItem(helpMenu, SWT.PUSH);
		itmAbout.setText(LocalizedText.getLocalizedString("MNU_ABOUT"));
		itmAbout.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				// Any Throwable from building the HelpDialog is caught and passed to
				// notifyBridgeGateSupport with a localized title and the throwable's message,
				// which may be null.
				try {
					@SuppressWarnings("unused")
					HelpDialog helpDialog = new HelpDialog();
				} catch (Throwable t) {
					BridgeGateController.notifyBridgeGateSupport(LocalizedText.getLocalizedString("TIT_BG_3_GUI_EXCEPT"), t.getMessage());
				}
			}
		});

		// Second styling pass, after all menus and items exist.
		Utils.changeStyles(shell);
	}


	/**
	 * Remove the saml user group menu
	 */
	public static void removeSamlGroupFromFileMenu()
	{
		// Compares each File item's full text with "SAML User Group" ignoring case (a whole-string
		// match, not a substring) and disposes only the first match.
		MenuItem items[] = fileMenu.getItems();
		for(MenuItem item : items)
		{
			String text = item.getText();
			if(null != text && text.equalsIgnoreCase("SAML User Group"))
			{
				item.dispose();
				break;
			}
		}
	}

	/**
	 * Add Change SAML User Group to menu
	 */
	public static void addSamlGroupToFileMenu()
	{
		//Don't add if already present
		MenuItem items[] = fileMenu.getItems();
		// Returns early when an item titled "Change SAML User Group" already exists, so repeated
		// calls add at most one entry and one separator.
		for(MenuItem item : items)
		{
			String text = item.getText();
			if(null != text && text.equalsIgnoreCase("Change SAML User Group"))
				return;
		}
		//Add Separator
		new MenuItem(fileMenu, SWT.SEPARATOR);
		final MenuItem itmSamlGrp = new MenuItem (fileMenu, SWT.PUSH);
		// The label is a literal, not a localized string, and it is the same text the duplicate
		// check above looks for.
		itmSamlGrp.setText("Change SAML User Group");
		// Enabled only when getProductType returns null.
		itmSamlGrp.setEnabled(ClientController.getProductType() ==null);
		itmSamlGrp.setImage(ImageManager.imgUserGrp16);
		itmSamlGrp.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event e)
			{
				new SamlDialog(null);
			}
		});
	}

	/**
	 * Verify if the user is allowed to work with transfer service
	 */
	public static void enableTransferItem()
	{
		// A login counts only when LOGIN_NAME is set and not an empty string; then
		// Session.enableTransferMenu decides. Before login the entry follows the null-product-type
		// rule instead.
		if(Session.getAttribute("LOGIN_NAME")!=null && !"".equals(Session.getAttribute("LOGIN_NAME")))
			itmTransfer.setEnabled(Session.enableTransferMenu());
		else
			itmTransfer.setEnabled(ClientController.getProductType() ==null);
	}

	/**
	 * Enable the repository and templates menus
	 */
	public static void enableClientMenus()
	{		
		// Enables both cascades and then re-reads the repository rights, so it should be called
		// after login has written the RIGHTS_FOR_ attributes into the Session.
		itmRepository.setEnabled(true);
		itmTemplates.setEnabled(true);
		enableRepositoryItems();
	}

	/** Enables the Repository items from the rights the login put into the Session. */
	private static void enableRepositoryItems()
	{
		// Each right must be the exact string "TRUE". Trading partner keys is enabled if any one
		// of its three rights is granted, for example view-only rights alone are enough.
		itmTradingPartnerKeys
				.setEnabled("TRUE".equals(Session.getAttribute("RIGHTS_FOR_TRADING_PARTNER_KEYS")) || "TRUE".equals(Session.getAttribute("RIGHTS_FOR_TRADING_PARTNER_KEYS_VIEW"))
						|| "TRUE".equals(Session.getAttribute("RIGHTS_FOR_TRADING_PARTNER_MODIFY_VALUE_VIEW")));
		// Data depots reads its right through the Session.RIGHTS_FOR_DATA_DEPOT constant rather
		// than a literal key.
		itmDataDepots.setEnabled("TRUE".equals(Session.getAttribute(Session.RIGHTS_FOR_DATA_DEPOT)));
		itmTrackingReports.setEnabled("TRUE".equals(Session.getAttribute("RIGHTS_FOR_TRACKING_REPORTS")) || "TRUE".equals(Session.getAttribute("RIGHTS_FOR_TRACKING_REPORTS_VIEW")));
		// getInstance() is called and its result discarded before the static isShowTrackingReports
		// flag is read; a false flag disables tracking reports whatever the rights say.
		BridgeGateController.getInstance();
		if (!BridgeGateController.isShowTrackingReports) {
			itmTrackingReports.setEnabled(false);
		}
		itmAccountKeys.setEnabled("TRUE".equals(Session.getAttribute("RIGHTS_FOR_ACCOUNT_KEYS")));
		itmAccelerators.setEnabled("TRUE".equals(Session.getAttribute("RIGHTS_FOR_ACCELERATORS")));
		// For a registered client the data connections entry depends only on the product type;
		// otherwise it depends on RIGHTS_FOR_DATA_CONNECTIONS.
		if (ClientController.isRegistered()) {
			itmDataConnections.setEnabled(ClientController.getProductType() == null);
		} else {
			itmDataConnections.setEnabled("TRUE".equals(Session.getAttribute("RIGHTS_FOR_DATA_CONNECTIONS")));
		}
	}

	/**
	 * Pop-up Menu for RIGHT-CLICK on tree item
	 * @param control - parent control on which to show this menu
	 * @param workflowTree
	 * @return Menu
	 */
	public static Menu getDocumentWFPopupMenu(Control control, final Tree workflowTree) 
	{		
		//By default, we will assume the opened tab is a WORKFLOW...
		boolean showTemplateOperations		= true;//Show Wizard,Rename,Delete,Reload Workflow, etc.
		// Both flags start true and are narrowed by the first selected item: a WorkflowGroup turns
		// template operations off, any other item turns group operations off, and an empty
		// selection turns both off. An exception while reading the selection is swallowed and
		// leaves both true.
		boolean showWFGroupOperations		= true;//Show Rename,Delete,New Workflow,Copy Existing

		//check what's selected: workflow or workflow group? - optimistically show options that will work for whatever is selected
		TreeItem item								= null;
		try
		{
			TreeItem items[]							= workflowTree.getSelection();
			if(items.length > 0 )
			{
				item									= items[0];
				if(item.getData() instanceof WorkflowGroup)//It's a WF Group: enable new, rename, del
					showTemplateOperations				= false;
				else //It's a Workflow: hide the group operations
					showWFGroupOperations				= false;
			}
			else //Nothing is selected. Hide template and group operations
			{
				showTemplateOperations					= false;
				showWFGroupOperations					= false;
			}
		}
		catch(Exception e1){}
		final TreeItem selectedItem						= item;

		// The popup is parented on the control it will be shown for; New WF Group is always
		// enabled regardless of selection.
		final Menu menu 								= new Menu(control);
		// New WF Group
		MenuItem itmNewGroup 							= new MenuItem(menu, SWT.PUSH);
		itmNewGroup.setText(LocalizedText.getLocalizedString("MNU_NEW_WF_GROUP"));
		itmNewGroup.setImage(ImageManager.imgRecord16);
		itmNewGroup.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event) 
			{
				new CreateNewWorkflowGroupDialog(workflowTree);
			}
		});
		// Rename WF Group
		MenuItem itmRenameGroup							= new MenuItem(menu, SWT.PUSH);
		itmRenameGroup.setText(LocalizedText.getLocalizedString("MNU_REN_SEL_WF_GROUP"));
		itmRenameGroup.setImage(ImageManager.imgRenameWorkflowGroup16);
		// Group rename and delete follow showWFGroupOperations, so they are only enabled when a
		// WorkflowGroup is the first selected item.
		itmRenameGroup.setEnabled(showWFGroupOperations);
		itmRenameGroup.addListener(SWT.Selection, new Listener() 
		{
			@Override
			public void handleEvent(Event event) 
			{
				try
				{
					//Launch the wizard...
					@SuppressWarnings({ "unused" })
					RenameWorkflowGroupWizard1 renameWfGroupWiz = new RenameWorkflowGroupWizard1(workflowTree, new HashMap<String, Object>());
				}
				catch(Throwable t)
				{
					new ExceptionScreen(t);
				}
			}
		});
		// Delete WF Group
		MenuItem itmDeleteGroup							= new MenuItem(menu, SWT.PUSH);
		itmDeleteGroup.setText(LocalizedText.getLocalizedString("MNU_DEL_SEL_WF_GROUP"));
		itmDeleteGroup.setImage(ImageManager.imgDeleteWorkflowGroup16);
		itmDeleteGroup.setEnabled(showWFGroupOperations);
		itmDeleteGroup.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event) 
			{
				try
				{
					WorkflowController.deleteWorkflowGroup();
				}
				catch (Throwable t)
				{
					new ExceptionScreen(t);
				}
			}
		});

		new MenuItem(menu, SWT.SEPARATOR);

		// New Workflow Wizard
		MenuItem itmNewWorkflow 						= new MenuItem(menu, SWT.PUSH);
		itmNewWorkflow.setText(LocalizedText.getLocalizedString("MNU_NEW_WF_WIZ"));
		itmNewWorkflow.setImage(ImageManager.imgWizard16);
		itmNewWorkflow.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event) 
			{
				// The group is taken from WorkflowController at click time, not from the selection
				// seen when the menu was built; with no group an error box opens on the
				// class-level shell.
				WorkflowGroup wfGroup				= WorkflowController.getSelectedWorkflowGroup();
				if(wfGroup != null)
				{
					//Launch the wizard...
					@SuppressWarnings({ "unused" })
					CreateNewWorkflowWizard1 createNewWorkflowWizard = new CreateNewWorkflowWizard1(workflowTree, new HashMap<String, Object>());
				}
				else 
				{
					MessageBox mb									= new MessageBox(shell, SWT.ICON_ERROR);
					mb.setMessage(LocalizedText.getLocalizedString("BOX_MUST_CREATE_WF_GROUP"));
					mb.open();
				}
			}
		});
		// Copy Existing Workflow
		MenuItem itmCopyWorkflow 						= new MenuItem(menu, SWT.PUSH);
		itmCopyWorkflow.setText(LocalizedText.getLocalizedString("BTN_COPY_EXIST_DOC"));
		itmCopyWorkflow.setImage(ImageManager.imgCopy16);
		// Copy, rename, delete and move each open a DocumentChangeDialog with an action word and
		// the kind "WORKFLOW"; exceptions from the dialog are only printed.
		itmCopyWorkflow.setEnabled(showTemplateOperations);
		itmCopyWorkflow.addListener(SWT.Selection, new Listener() 
		{
			@Override
			public void handleEvent(Event event) 
			{
				try
				{
					//Launch the dialog...
					@SuppressWarnings("unused")
					DocumentChangeDialog dialogWindow = new DocumentChangeDialog(workflowTree, "COPY", "WORKFLOW");
				} 
				catch(Exception e) 
				{
					e.printStackTrace();
				}
			}
		});
		// Rename WF Template
		MenuItem itmRenameWorkflow 						= new MenuItem(menu, SWT.PUSH);
		itmRenameWorkflow.setText(LocalizedText.getLocalizedString("MNU_REN_DOC"));
		itmRenameWorkflow.setImage(ImageManager.imgRename16);
		itmRenameWorkflow.setEnabled(showTemplateOperations);
		itmRenameWorkflow.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event) 
			{
				try
				{
					//Launch the dialog...
					@SuppressWarnings("unused")
					DocumentChangeDialog dialogWindow = new DocumentChangeDialog(workflowTree, "RENAME","WORKFLOW");
				} 
				catch(Exception e) 
				{
					e.printStackTrace();
				}
			}
		});
		// Delete WF Template
		MenuItem itmDeleteWorkflow 						= new MenuItem(menu, SWT.PUSH);
		itmDeleteWorkflow.setText(LocalizedText.getLocalizedString("MNU_DEL_SEL_DOC"));
		itmDeleteWorkflow.setImage(ImageManager.imgDelete16);
		itmDeleteWorkflow.setEnabled(showTemplateOperations);
		itmDeleteWorkflow.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event) 
			{
				try
				{
					//Launch the dialog...
					@SuppressWarnings("unused")
					DocumentChangeDialog dialogWindow = new DocumentChangeDialog(workflowTree, "DELETE", "WORKFLOW");
				} 
				catch(Exception e) 
				{
					e.printStackTrace();
				}
			}
		});
		// Move WF Template
		MenuItem itmMoveWorkflow 						= new MenuItem(menu, SWT.PUSH);
		itmMoveWorkflow.setText(LocalizedText.getLocalizedString("MNU_MOVE_DOC"));
		itmMoveWorkflow.setImage(ImageManager.imgMove16);
		itmMoveWorkflow.setEnabled(showTemplateOperations);
		itmMoveWorkflow.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event) 
			{
				try
				{
					//Launch the dialog...
					@SuppressWarnings("unused")
					DocumentChangeDialog dialogWindow = new DocumentChangeDialog(workflowTree, "MOVE", "WORKFLOW");
				} 
				catch(Exception e) 
				{
					e.printStackTrace();
				}
			}
		});
		// Reload Workflow Template
		MenuItem itmReloadWorkflow 						= new MenuItem(menu, SWT.PUSH);
		itmReloadWorkflow.setText(LocalizedText.getLocalizedString("MNU_RELOAD_WF"));
		itmReloadWorkflow.setImage(ImageManager.imgReloadWorkflow16);
		itmReloadWorkflow.setEnabled(showTemplateOperations);
		itmReloadWorkflow.addListener(SWT.Selection, new Listener() 
		{
			@Override
			public void handleEvent(Event event) 
			{
				Workflow wf						= WorkflowController.getSelectedWorkflow();
				if(wf != null)
				{ 
					//Nothing is done for a selected workflow here
				}
				else 
				{
					MessageBox mb					= new MessageBox(shell, SWT.ICON_ERROR);
					mb.setMessage(LocalizedText.getLocalizedString("BOX_MUST_SEL_WF"));
					mb.open();
				}
			}
		});

		//Add print option
		new MenuItem (menu, SWT.SEPARATOR);
		MenuItem itmPrint 								= new MenuItem (menu, SWT.PUSH);
		itmPrint.setText(LocalizedText.getLocalizedString("MNU_PRINT_MAP_RPT"));
		itmPrint.setImage(ImageManager.imgPrint16);
		itmPrint.setEnabled(showTemplateOperations);		
		itmPrint.addListener(SWT.Selection, new Listener() 
		{
			@Override
			public void handleEvent(Event e) 
			{
				Workflow wf						= WorkflowController.getSelectedWorkflow();
				if(wf != null)
				{
					//Nothing is done for a selected workflow here
				}
				else 
				{
					MessageBox mb					= new MessageBox(shell, SWT.ICON_ERROR);
					mb.setMessage(LocalizedText.getLocalizedString("BOX_MUST_SEL_WF"));
					mb.open();
				}
			}
		});

		return menu;
	}


	/**
	 * Workflow Pop-up Menu
	 * @param control - parent control on which to show this menu
	 * @return Menu
	 */
	public static Menu getWorkflowPopupMenu(Control control, final Tree workflowTree) 
	{
		//By default, we will assume the opened tab is a WORKFLOW...
		boolean showTemplateOperations		= true;//Show Wizard,Rename,Delete,Reload Workflow, etc.
		// Same narrowing of the two flags as in getDocumentWFPopupMenu: group selected, other item
		// selected, or nothing selected.
		boolean showWFGroupOperations		= true;//Show Rename,Delete,New Workflow,Copy Existing

		//check what's selected: workflow or workflow group? - optimistically show options that will work for whatever is selected
		try
		{
			TreeItem items[]							= workflowTree.getSelection();
			if(items.length > 0 )
			{
				TreeItem item							= items[0];
				if(item.getData() instanceof WorkflowGroup)//It's a WF Group: enable new, rename, del
					showTemplateOperations				= false;
				else //It's a Workflow: hide the group operations
					showWFGroupOperations				= false;
			}
			else //Nothing is selected. Hide template and group operations
			{
				showTemplateOperations					= false;
				showWFGroupOperations					= false;
			}
		}
		catch(Exception e1){}


		Menu menu 										= new Menu(control);
		// New WF Group
		MenuItem itmNewGroup 							= new MenuItem (menu, SWT.PUSH);
		itmNewGroup.setText(LocalizedText.getLocalizedString("MNU_NEW_WF_GROUP"));
		itmNewGroup.setImage(ImageManager.imgRecord16);
		itmNewGroup.addListener(SWT.Selection, new Listener() 
		{
			@Override
			public void handleEvent(Event event) 
			{
				//Display the create workflow group dialog...
				@SuppressWarnings({ "unused" })
				CreateNewWorkflowGroupDialog createDialog		= new CreateNewWorkflowGroupDialog(workflowTree);
			}
		});
		// Rename WF Group
		MenuItem itmRenameGroup							= new MenuItem (menu, SWT.PUSH);
		itmRenameGroup.setText(LocalizedText.getLocalizedString("MNU_REN_SEL_WF_GROUP"));
		itmRenameGroup.setImage(ImageManager.imgRenameWorkflowGroup16);
		itmRenameGroup.setEnabled(showWFGroupOperations);
		itmRenameGroup.addListener(SWT.Selection, new Listener() 
		{
			@Override
			public void handleEvent(Event event) {
				try
				{
					@SuppressWarnings({ "unused" })
					//Launch the wizard...
					RenameWorkflowGroupWizard1 renameWfGroupWiz		= new RenameWorkflowGroupWizard1(workflowTree, new HashMap<String, Object>());
					// After the rename wizard is constructed the web UIs are reloaded; the group
					// delete, new workflow, copy, rename and delete workflow handlers below do the
					// same, while reload, revision history and print do not.
					SashManager.readloadWebUIs();
				} 
				catch(Throwable t) 
				{
					new ExceptionScreen(t);
				}
			}
		});
		// Delete WF Group
		MenuItem itmDeleteGroup							= new MenuItem (menu, SWT.PUSH);
		itmDeleteGroup.setText(LocalizedText.getLocalizedString("MNU_DEL_SEL_WF_GROUP"));
		itmDeleteGroup.setImage(ImageManager.imgDeleteWorkflowGroup16);
		itmDeleteGroup.setEnabled(showWFGroupOperations);
		itmDeleteGroup.addListener(SWT.Selection, new Listener() 
		{	
			@Override
			public void handleEvent(Event event) 
			{
				try
				{
					// Deletes the group the controller currently has selected; any Throwable is
					// shown in an ExceptionScreen rather than escaping the handler.
					WorkflowController.deleteWorkflowGroup();
					SashManager.readloadWebUIs();
				}
				catch(Throwable t)
				{
					new ExceptionScreen(t);
				}
			}
		});

		new MenuItem (menu, SWT.SEPARATOR);

		// New Workflow Wizard
		MenuItem itmNewWorkflow 						= new MenuItem (menu, SWT.PUSH);
		itmNewWorkflow.setText(LocalizedText.getLocalizedString("MNU_NEW_WF_WIZ"));
		itmNewWorkflow.setImage(ImageManager.imgWizard16);
		itmNewWorkflow.addListener(SWT.Selection, new Listener() 
		{
			@Override
			public void handleEvent(Event event) {

				// The selected group is re-read from the controller when clicked; without one an
				// error box is shown and no wizard opens.
				WorkflowGroup wfGroup		= WorkflowController.getSelectedWorkflowGroup();
				if(wfGroup != null)
				{
					@SuppressWarnings({ "unused" })
					//Launch the wizard...
					CreateNewWorkflowWizard1 createNewWorkflowWizard		= new CreateNewWorkflowWizard1(workflowTree, new HashMap<String, Object>());
					SashManager.readloadWebUIs();
				} 
				else 
				{
					MessageBox mb					= new MessageBox(shell, SWT.ICON_ERROR);
					mb.setMessage(LocalizedText.getLocalizedString("BOX_MUST_CREATE_WF_GROUP"));
					mb.open();
				}
			}
		});
		// Copy Existing Workflow
		MenuItem itmCopyWorkflow		= new MenuItem (menu, SWT.PUSH);
		itmCopyWorkflow.setText(LocalizedText.getLocalizedString("BTN_COPY_EXIST_WF"));
		itmCopyWorkflow.setImage(ImageManager.imgCopy16);
		itmCopyWorkflow.setEnabled(showTemplateOperations);
		itmCopyWorkflow.addListener(SWT.Selection, new Listener() 
		{
			@Override
			public void handleEvent(Event event) 
			{
				Workflow wf										= WorkflowController.getSelectedWorkflow();
				// MENU_POPUP_ACTION_TYPE is set to "COPY" before any check, so it stays set even
				// when the copy stops at one of the error boxes below.
				Session.setAttribute("MENU_POPUP_ACTION_TYPE", "COPY");
				if(null!=wf)
				{
					//Launch the wizard...
					HashMap<String,Object> props					= new HashMap<String,Object>();
					props.put("TYPE","COPY");

					//If the selected item is a document (and not a folder)
					//Copy the name of the selected file into the wizard properties
					TreeItem items[]								= workflowTree.getSelection();
					// An empty selection stops the copy with a localized error box titled BOX_ERR.
					if(items.length == 0)
					{
						//Let user know they must select a file to copy...
						MessageBox box								= new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
						box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_FILE_TO_COPY"));
						box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
						box.open();
						return;
					}

					if(props.get("TYPE").toString().equals("COPY"))
					{
						TreeItem item								= items[0];
						// A top-level item has no parent, so it is a group folder and cannot be
						// copied. For a selection Group1 > Orders the props become COPYDIR
						// "Group1", COPYFILE "Orders" and COPYWORKFLOW the item's data object.
						TreeItem parentItem							= item.getParentItem();
						if(parentItem == null)
						{
							//Let user know they can't copy a FOLDER...
							MessageBox box							= new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
							box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_FILE_TO_COPY_")+item.getText()+LocalizedText.getLocalizedString("_FRG_IS_A_DIR"));
							box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
							box.open();
							return;
						}

						props.put("COPYDIR", parentItem.getText());
						props.put("COPYFILE", item.getText());
						props.put("COPYWORKFLOW", item.getData());
					}

					@SuppressWarnings({ "unused" })
					CreateNewWorkflowWizard3 createNewWorkflowWizard			= new CreateNewWorkflowWizard3(workflowTree, props);
					SashManager.readloadWebUIs();
				}
				else 
				{
					MessageBox mb					= new MessageBox(shell, SWT.ICON_ERROR);
					mb.setMessage(LocalizedText.getLocalizedString("BOX_MUST_SEL_WF"));
					mb.open();
				}
			}
		});

		// Rename WF
		MenuItem itmRenameWorkflow 						= new MenuItem (menu, SWT.PUSH);
		itmRenameWorkflow.setText(LocalizedText.getLocalizedString("MNU_REN_WF"));
		itmRenameWorkflow.setImage(ImageManager.imgRenameWorkflow16);
		itmRenameWorkflow.setEnabled(showTemplateOperations);
		itmRenameWorkflow.addListener(SWT.Selection, new Listener() 
		{
			@Override
			public void handleEvent(Event event) {
				try 
				{
					@SuppressWarnings({ "unused" })
					//Launch the wizard...
					RenameWorkflowWizard1 renameWorkflowWizard1	= new RenameWorkflowWizard1(workflowTree, new HashMap<String, Object>());
					SashManager.readloadWebUIs();
				} 
				catch(Exception e) 
				{
					e.printStackTrace();
				}
			}
		});
		// Delete WF
		MenuItem itmDeleteWorkflow 						= new MenuItem (menu, SWT.PUSH);
		itmDeleteWorkflow.setText(LocalizedText.getLocalizedString("MNU_DEL_SEL_WF"));
		itmDeleteWorkflow.setImage(ImageManager.imgDeleteWorkflow16);
		itmDeleteWorkflow.setEnabled(showTemplateOperations);
		itmDeleteWorkflow.addListener(SWT.Selection, new Listener() 
		{
			@Override
			public void handleEvent(Event event) {
				// Deletion acts on the controller's selected workflow; with none, BOX_MUST_SEL_WF
				// is shown and nothing is deleted.
				Workflow wf						= WorkflowController.getSelectedWorkflow();
				if(wf != null)
				{ 
					//Delete this Workflow
					WorkflowController.deleteWorkflow();
					SashManager.readloadWebUIs();
				}
				else 
				{
					MessageBox mb					= new MessageBox(shell, SWT.ICON_ERROR);
					mb.setMessage(LocalizedText.getLocalizedString("BOX_MUST_SEL_WF"));
					mb.open();
				}
			}
		});
		// Reload Workflow
		MenuItem itmReloadWorkflow 						= new MenuItem (menu, SWT.PUSH);
		itmReloadWorkflow.setText(LocalizedText.getLocalizedString("MNU_RELOAD_WF"));
		itmReloadWorkflow.setImage(ImageManager.imgReloadWorkflow16);
		itmReloadWorkflow.setEnabled(showTemplateOperations);
		itmReloadWorkflow.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event) 
			{
				//Re-load this Workflow
				WorkflowController.reloadWorkflow();
			}
		});

		//Add LOCAL revision history menu
		MenuItem itmRevision 							= new MenuItem (menu, SWT.CASCADE);
		itmRevision.setText(LocalizedText.getLocalizedString("LBL_LOCAL_REVISION_HISTORY"));
		itmRevision.setImage(ImageManager.imgRevisionHistory16);
		itmRevision.setEnabled(showTemplateOperations);		
		itmRevision.addListener(SWT.Selection, new Listener() 
		{
			@Override
			public void handleEvent(Event event) 
			{
				WorkflowController.localRevisionWorkflowTemplate();
			}
		});

		//Add print option
		new MenuItem (menu, SWT.SEPARATOR);
		MenuItem itmPrint 								= new MenuItem (menu, SWT.PUSH);
		itmPrint.setText(LocalizedText.getLocalizedString("MNU_PRINT_MAP_RPT"));
		itmPrint.setImage(ImageManager.imgPrint16);
		itmPrint.setEnabled(showTemplateOperations);		
		itmPrint.addListener(SWT.Selection, new Listener() 
		{
			@Override
			public void handleEvent(Event e) 
			{
				@SuppressWarnings("unused")
				//Show the mapping report dialog...
				MappingReportDialog reportDialog		= new MappingReportDialog();
			}
		});

		return menu;
	}

	/**
	 * Error Handler Pop-up Menu
	 * @param control
	 * @return Menu
	 */
	public static Menu getWorkflowErrorHandlerPopupMenu(Control control) 
	{
		// New error handler is always enabled; delete is disabled when the tree has no top-level
		// items.
		Menu menu 								= new Menu(control);

		MenuItem itmNewGroup 					= new MenuItem (menu, SWT.PUSH);
		itmNewGroup.setText(LocalizedText.getLocalizedString("MNU_NEW_ERR_HANDLER"));
		itmNewGroup.setImage(ImageManager.imgError16);
		itmNewGroup.addListener(SWT.Selection, new Listener() 
		{
			@Override
			public void handleEvent(Event event) 
			{
				WorkflowController.createNewErrorHandler();
			}
		});

		new MenuItem (menu, SWT.SEPARATOR);

		MenuItem itmDeleteGroup 				= new MenuItem (menu, SWT.PUSH);
		itmDeleteGroup.setText(LocalizedText.getLocalizedString("MNU_DEL_ERR_HANDLER"));
		itmDeleteGroup.setImage(ImageManager.imgDelete16);

		// The control must be a Tree, because it is cast without a check; any other control type
		// throws ClassCastException while the menu is built.
		Tree errorHandlerTree				= (Tree)control; 
		if(errorHandlerTree.getItems().length <=0)//No error handlers exist: nothing to delete
			itmDeleteGroup.setEnabled(false);

		itmDeleteGroup.addListener(SWT.Selection, new Listener() 
		{
			@Override
			public void handleEvent(Event event) {
				try 
				{
					WorkflowController.deleteErrorHandler();
				} 
				catch(Throwable t) 
				{
					// Any Throwable from deleting the selected error handler is shown in an
					// ExceptionScreen.
					new ExceptionScreen(t);
				}
			}
		});
		return menu;
	}



	public static Menu getDocumentOBTempPopupMenu(Control control,final Tree outboundTree) {

		//get selected item
		boolean showTemplateOperations = true;
		boolean showWFGroupOperations = true;
		TreeItem item = null;
		try {
			TreeItem[] items = outboundTree.getSelection();
			if (items.length > 0)
			{
				item = items[0];// we need leaf
				
				// Selection is classified by the item data: the string "outbound_templates" turns
				// template operations off, any other data turns group operations off, and no
				// selection turns both off.
				if ("outbound_templates".equals(item.getData())) {
					showTemplateOperations = false; // hide operations for
					// document folder
				} else {
					showWFGroupOperations = false;
				}
			} else {
				showTemplateOperations = false; // hide operations for
				// document folder
				showWFGroupOperations = false;
			}
		}
		catch (Exception e1) {
		}
		final TreeItem selectedItem = item;

		// create a menu
		Menu menu = new Menu(control);

		// create menu items
		MenuItem itmNewGroup = new MenuItem(menu, SWT.PUSH);
		itmNewGroup.setText(LocalizedText.getLocalizedString("MNU_NEW_WF_GROUP"));
		itmNewGroup.setImage(ImageManager.imgRecord16);

		// Add listener for the new group.
		itmNewGroup.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				System.out.println("new workflow");
				new CreateNewWorkflowGroupDialog(outboundTree);
			}
		});

		/* Rename workflow group */
		MenuItem itmRenameGroup = new MenuItem(menu, SWT.PUSH);
		itmRenameGroup.setText(LocalizedText.getLocalizedString("MNU_REN_SEL_WF_GROUP"));
		itmRenameGroup.setImage(ImageManager.imgRenameWorkflowGroup16);
		// Group rename and delete on this outbound menu follow showWFGroupOperations, the flag
		// cleared whenever the first selected item is not the templates folder.
		itmRenameGroup.setEnabled(showWFGroupOperations);

		itmRenameGroup.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				try {
					
					new RenameWorkflowGroupWizard1(outboundTree, new HashMap<>());

				} catch (Throwable t) {

					new ExceptionScreen(t);
				}

			}
		});

		/* Delete workflow group */
		MenuItem itmDeleteGroup = new MenuItem(menu, SWT.PUSH);
		itmDeleteGroup.setText(LocalizedText.getLocalizedString("MNU_DEL_SEL_WF_GROUP"));
		itmDeleteGroup.setImage(ImageManager.imgDeleteWorkflowGroup16);
		itmDeleteGroup.setEnabled(showWFGroupOperations);

		itmDeleteGroup.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				try {
					// Group deletion goes through OutboundController, not WorkflowController.
					OutboundController.deleteWorkflowGroup();
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		/* Separator */
		new MenuItem(menu, SWT.SEPARATOR);

		/* New template wizard */
		MenuItem itmNewTemplate = new MenuItem(menu, SWT.PUSH);
		itmNewTemplate.setText(LocalizedText.getLocalizedString("MNU_NEW_TEM_WIZ"));
		itmNewTemplate.setImage(ImageManager.imgWizard16);

		itmNewTemplate.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				
				
				// The handler ignores the outboundTree parameter and reads the navigator tree from
				// the current sash, which must be an OutboundSash or the cast fails; the local
				// variable shadows the parameter.
				ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
				OutboundSash sash = (OutboundSash)currentSash;
				Tree outboundTree = sash.workflowNavigatorTree;
			
				// A tree with no items means there is no group yet, so the wizard is refused with
				// BOX_MUST_CREATE_WF_GROUP.
				if (outboundTree.getItemCount()==0){
					
					MessageBox mb= new MessageBox(shell, SWT.ICON_ERROR );			
					mb.setMessage(LocalizedText.getLocalizedString("BOX_MUST_CREATE_WF_GROUP"));
					mb.open();
				
					return;		
				}
								
				// With nothing selected the topmost visible item is selected, so the wizard opens
				// with a group to work in.
				TreeItem[]items=outboundTree.getSelection();
				if (items.length==0){
					TreeItem selectedItem=outboundTree.getTopItem();
					outboundTree.setSelection(new TreeItem[]{selectedItem});
				}
											
				// Remote dispensing projects use the generic template wizard with SCREEN_TYPE
				// "OUTBOUND"; other projects use the first outbound wizard step with empty props.
				if( ClientController.isRemoteDispensingProject){
					HashMap props= new HashMap<>();
					props.put("SCREEN_TYPE", "OUTBOUND");
					new CreateNewTemplateWizardMain(outboundTree, props);
				}else
					new CreateNewOutboundWizard1(outboundTree, new HashMap<>());
				SashManager.readloadWebUIs();
			}
		});

		/* Copy from existing document */
		MenuItem itmCopyTemplate = new MenuItem(menu, SWT.PUSH);
		itmCopyTemplate.setText(LocalizedText.getLocalizedString("BTN_COPY_EXIST_DOC"));
		itmCopyTemplate.setImage(ImageManager.imgCopy16);
		itmCopyTemplate.setEnabled(showTemplateOperations);
		itmCopyTemplate.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {

				try {
					// Copy, rename, delete and move each open a DocumentChangeDialog with kind
					// "OUTBOUND" and then reload the web UIs; exceptions are printed.
					new DocumentChangeDialog(outboundTree, "COPY", "OUTBOUND");
					SashManager.readloadWebUIs();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		/* Rename a document */
		MenuItem itmRenameTemplate = new MenuItem(menu, SWT.PUSH);
		itmRenameTemplate.setText(LocalizedText.getLocalizedString("MNU_REN_DOC"));
		itmRenameTemplate.setImage(ImageManager.imgRename16);
		itmRenameTemplate.setEnabled(showTemplateOperations);

		itmRenameTemplate.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				try {
					new DocumentChangeDialog(outboundTree, "RENAME", "OUTBOUND");
					SashManager.readloadWebUIs();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		/* Delete a document */
		MenuItem itmDeleteTemplate = new MenuItem(menu, SWT.PUSH);
		itmDeleteTemplate.setText(LocalizedText.getLocalizedString("MNU_DEL_SEL_DOC"));
		itmDeleteTemplate.setImage(ImageManager.imgDelete16);
		itmDeleteTemplate.setEnabled(showTemplateOperations);

		itmDeleteTemplate.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {

				try {
					new DocumentChangeDialog(outboundTree, "DELETE", "OUTBOUND");
					SashManager.readloadWebUIs();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		/* Move a document */
		MenuItem itmMoveTemplate = new MenuItem(menu, SWT.PUSH);
		itmMoveTemplate.setText(LocalizedText.getLocalizedString("MNU_MOVE_DOC"));
		itmMoveTemplate.setImage(ImageManager.imgMove16);
		itmMoveTemplate.setEnabled(showTemplateOperations);

		itmMoveTemplate.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				try {
					new DocumentChangeDialog(outboundTree, "MOVE", "OUTBOUND");
					SashManager.readloadWebUIs();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		/* Reload outbound document */
		MenuItem itmReloadTemplate = new MenuItem(menu, SWT.PUSH);
		itmReloadTemplate.setText(LocalizedText.getLocalizedString("MNU_RELOAD_TEM"));
		itmReloadTemplate.setImage(ImageManager.imgReloadOutbound16);
		itmReloadTemplate.setEnabled(showTemplateOperations);

		itmReloadTemplate.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				MessageBox mb1=new MessageBox(shell, SWT.ICON_ERROR);
				mb1.setMessage(LocalizedText.getLocalizedString("BOX_MUST_SEL_TEMP"));
				mb1.open();
				 SashManager.readloadWebUIs();
			}
		});

		/* Separator */
		new MenuItem(menu, SWT.SEPARATOR);

		/* Print mapping report */
		MenuItem itmPrint = new MenuItem(menu, SWT.PUSH);
		itmPrint.setText(LocalizedText.getLocalizedString("MNU_PRINT_MAP_RPT"));
		itmPrint.setImage(ImageManager.imgPrint16);
		itmPrint.setEnabled(showTemplateOperations);

		itmPrint.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event e) {	
				
				MessageBox mb=new MessageBox(shell, SWT.ICON_ERROR);
				mb.setMessage(LocalizedText.getLocalizedString("BOX_MUST_SEL_TEMP"));
				mb.open();
				  
			}
		});

		return menu;
	}
	
	/************************************************************/
	/*********************o/b templates menu*********************/
	/************************************************************/
	
	public static Menu getOutboundTemplatePopupMenu(Control control,
			final Tree outboundTree) {
		boolean showTemplateOperations = true;
		boolean showWFGroupOperations = true;
		try {
			// The same folder-versus-template classification as getDocumentOBTempPopupMenu, using
			// the "outbound_templates" marker on the item data.
			TreeItem[] items = outboundTree.getSelection();// two levels, group
															// and templates
			if (items.length > 0) {
				TreeItem item = items[0];// we need leaf
				if ("outbound_templates".equals(item.getData())) {
					showTemplateOperations = false; // hide operations for
													// document folder
				} else {
					showWFGroupOperations = false; // hide operations for wf
													// group folder
				}
			} else {
				showTemplateOperations = false; // hide operations for
												// document folder
				showWFGroupOperations = false; // hide operations for wf group
												// folder
			}
		} catch (Exception e1) {
		}

		// create a menu
		Menu menu = new Menu(control);

		/* New Workflow Group */
		MenuItem itmNewGroup = new MenuItem(menu, SWT.PUSH);
		itmNewGroup.setText(LocalizedText.getLocalizedString("MNU_NEW_WF_GROUP"));
		itmNewGroup.setImage(ImageManager.imgRecord16);
		itmNewGroup.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				System.out.println("new workflow");
				new CreateNewWorkflowGroupDialog(outboundTree);
				// After the group dialog the web UIs are reloaded, unlike the document variant of
				// this menu.
				SashManager.readloadWebUIs();

			}
		});
		/* Rename workflow group */
		MenuItem itmRenameGroup = new MenuItem(menu, SWT.PUSH);
		itmRenameGroup.setText(LocalizedText.getLocalizedString("MNU_REN_SEL_WF_GROUP"));
		itmRenameGroup.setImage(ImageManager.imgRenameWorkflowGroup16);
		itmRenameGroup.setEnabled(showWFGroupOperations);
		itmRenameGroup.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				try {
					new RenameWorkflowGroupWizard1(outboundTree, new HashMap<>());
					SashManager.readloadWebUIs();
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		/* Delete workflow group */
		MenuItem itmDeleteGroup = new MenuItem(menu, SWT.PUSH);
		itmDeleteGroup.setText(LocalizedText.getLocalizedString("MNU_DEL_SEL_WF_GROUP"));
		itmDeleteGroup.setImage(ImageManager.imgDeleteWorkflowGroup16);
		itmDeleteGroup.setEnabled(showWFGroupOperations);
		itmDeleteGroup.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				try {
					OutboundController.deleteWorkflowGroup();
					SashManager.readloadWebUIs();
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});

		/* Separator */
		new MenuItem(menu, SWT.SEPARATOR);

		/* New Outbound Template(metadata) */
		MenuItem itmNewTemplate = new MenuItem(menu, SWT.PUSH);
		itmNewTemplate.setText(LocalizedText.getLocalizedString("MNU_NEW_TEM_WIZ"));
		itmNewTemplate.setImage(ImageManager.imgWizard16);

		itmNewTemplate.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {

				// Reads the tree from the current OutboundSash, not from the parameter, and
				// applies the same empty-tree and top-item rules as the document menu before
				// choosing a wizard.
				ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
				OutboundSash sash = (OutboundSash)currentSash;
				Tree outboundTree = sash.workflowNavigatorTree;
			
				if (outboundTree.getItemCount()==0){

					MessageBox mb= new MessageBox(shell, SWT.ICON_ERROR );			
					mb.setMessage(LocalizedText.getLocalizedString("BOX_MUST_CREATE_WF_GROUP"));
					mb.open();
		
					return;		
				}
				
				TreeItem[]items=outboundTree.getSelection();
				if (items.length==0){
								TreeItem selectedItem=outboundTree.getTopItem();
								outboundTree.setSelection(new TreeItem[]{selectedItem});
				}
				
								
				if( ClientController.isRemoteDispensingProject){
					HashMap props= new HashMap<>();
					props.put("SCREEN_TYPE", "OUTBOUND");
					new CreateNewTemplateWizardMain(outboundTree, props);
				}else
					new CreateNewOutboundWizard1(outboundTree,  new HashMap<>());
				SashManager.readloadWebUIs();
			}
		});

		/* Copy from Existing Outbound Template(metadata) */
		MenuItem itmCopyTemplate = new MenuItem(menu, SWT.PUSH);
		itmCopyTemplate.setText(LocalizedText.getLocalizedString("BTN_COPY_EXIST_OUT_TEM"));
		itmCopyTemplate.setImage(ImageManager.imgCopy16);
		itmCopyTemplate.setEnabled(showTemplateOperations);
		itmCopyTemplate.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
				OutboundSash sash = (OutboundSash)currentSash;
				
				BridgeGateController bc =BridgeGateController.getInstance();
				// MENU_POPUP_ACTION_TYPE is set to "COPY" and the account name read before any
				// validation of the tree.
				Session.setAttribute("MENU_POPUP_ACTION_TYPE", "COPY");
				String accountName=(String)Session.getAttribute("ACCOUNT_NAME");
				

				Tree outboundTree=sash.workflowNavigatorTree;
				if (outboundTree.getItemCount()==0){
					
					MessageBox mb= new MessageBox(shell, SWT.ICON_ERROR );			
					mb.setMessage(LocalizedText.getLocalizedString("BOX_MUST_CREATE_WF_GROUP"));
					mb.open();					
					return;
				}				
						
				TreeItem[]items=outboundTree.getSelection();
				if (items.length==0){
					TreeItem selectedItem=outboundTree.getTopItem();
					outboundTree.setSelection(new TreeItem[]{selectedItem});
				}
				
				HashMap props=new HashMap<>();
				props.put("TYPE", "COPY");
				if (items.length==0){

					MessageBox box= new MessageBox(shell,SWT.OK|SWT.ICON_ERROR);
					box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_FILE_TO_COPY"));
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();					
					return;	
				}

				// in case of copying , we need to pass a full path
				if( props.get("TYPE").toString().equals("COPY")){
					
					
					String account=accountName;
					// The source path is built from the account root, the account, the group item
					// text and the template item text. Example: root "/srv/root", account "acct1",
					// group "Group1", template "po.xml" give
					// "/srv/root/acct1/Group1/outbound_templates/po.xml".
					String fullPath=bc.getAccountRootDir()+"/" +account+"/";
					
					
					TreeItem template=items[0];
					TreeItem comGroup=template.getParentItem();
					
					// A selected item without a parent is a group folder, and copying it is
					// refused with the _FRG_IS_A_DIR message.
					if (comGroup==null){
						
						MessageBox box= new MessageBox(shell,SWT.OK|SWT.ICON_ERROR);
						
						box.setMessage(
								LocalizedText.getLocalizedString("BOX_SEL_FILE_TO_COPY_") + template.getText()
								+ LocalizedText.getLocalizedString("_FRG_IS_A_DIR"));
						box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
						box.open();					
						return;	
					}				
									
					fullPath=fullPath+comGroup.getText()+"/outbound_templates/"+template.getText();				
					// Unlike the workflow copy, COPYFILE here carries the full file path, while
					// COPYDIR is still just the group name.
					props.put("COPYDIR", comGroup.getText());
					props.put("COPYFILE", fullPath);	
				}			
					
					// The fourth outbound wizard step receives the copy props, and the web UIs are
					// reloaded after its constructor returns.
					new CreateNewOutboundWizard4(outboundTree,  props);
					SashManager.readloadWebUIs();
				
			}
		});

		/* Rename Outbound Template(metadata) */
		MenuItem itmRenameTemplate = new MenuItem(menu, SWT.PUSH);
		itmRenameTemplate.setText(LocalizedText.getLocalizedString("MNU_REN_TEM"));
		itmRenameTemplate.setImage(ImageManager.imgRenameOutbound16);
		itmRenameTemplate.setEnabled(showTemplateOperations);
		itmRenameTemplate.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				new RenameOutboundWizard1(outboundTree, new HashMap<>());
			}
		});

		/* Delete Outbound Template(metadata) */
		MenuItem itmDeleteTemplate = new MenuItem(menu, SWT.PUSH);
		itmDeleteTemplate.setText(LocalizedText.getLocalizedString("MNU_DEL_SEL_TEM"));
		itmDeleteTemplate.setImage(ImageManager.imgDeleteOutbound16);
		itmDeleteTemplate.setEnabled(showTemplateOperations);
		itmDeleteTemplate.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				// Delete, reload and local revision history on this menu call OutboundController
				// directly, without reloading the web UIs.
				OutboundController.deleteOutboundTemplate();
			}
		});

		/* Reload Outbound Template(metadata) */
		MenuItem itmReloadTemplate = new MenuItem(menu, SWT.PUSH);
		itmReloadTemplate.setText(LocalizedText.getLocalizedString("MNU_RELOAD_TEM"));
		itmReloadTemplate.setImage(ImageManager.imgReloadOutbound16);
		itmReloadTemplate.setEnabled(showTemplateOperations);
		itmReloadTemplate.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				OutboundController.reloadOutboundTemplate();
			}
		});

		/* Local outbound revision history */
		MenuItem itmRevision = new MenuItem(menu, SWT.CASCADE);
		itmRevision.setText(LocalizedText.getLocalizedString("LBL_LOCAL_REVISION_HISTORY"));
		itmRevision.setImage(ImageManager.imgRevisionHistory16);
		itmRevision.setEnabled(showTemplateOperations);
		itmRevision.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				OutboundController.localRevisionOutboundTemplate();
			}
		});

		/* Separator */
		new MenuItem(menu, SWT.SEPARATOR);

		/* Print Mapping Report(metadata) */
		MenuItem itmPrint = new MenuItem(menu, SWT.PUSH);
		itmPrint.setText(LocalizedText.getLocalizedString("MNU_PRINT_MAP_RPT"));
		itmPrint.setImage(ImageManager.imgPrint16);
		itmPrint.setEnabled(showTemplateOperations);
		itmPrint.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event e) {
				// Print opens the mapping report dialog for the selected outbound template.
				new MappingReportDialog();
			}
		});

		return menu;
	}
	
	/*******************************************************************/
	/********************** Variable popup menu ************************/
	/*******************************************************************/
	
	
	public static Menu getOutboundVariablePopupMenu(
			final Control control) {
		
		// create a menu
		Menu menu = new Menu(control);

		/* Create new Variable Action*/
		MenuItem itmNewTemplate = new MenuItem(menu, SWT.PUSH);
		itmNewTemplate.setText(LocalizedText.getLocalizedString("MNU_NEW_VAR_ACT"));
		itmNewTemplate.setImage(ImageManager.imgVariable16);
		itmNewTemplate.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				// New variable action always enabled; the handler calls
				// createNewVariableAction(true).
				OutboundController.createNewVariableAction(true);
			}
		});
		
		/* Separator */
		new MenuItem(menu, SWT.SEPARATOR);
		/* Delete Variable action*/
		MenuItem itmDeleteTemplate = new MenuItem(menu, SWT.PUSH);
		itmDeleteTemplate.setText(LocalizedText.getLocalizedString("MNU_DEL_VAR_ACT"));
		itmDeleteTemplate.setImage(ImageManager.imgDelete16);	
		
		// The control is cast to Tree without a check; with no top-level items the delete entry is
		// disabled, while copy and paste stay enabled regardless.
		Tree variableTree=(Tree)control;
		if (variableTree.getItems().length<=0)
			itmDeleteTemplate.setEnabled(false);
		
		itmDeleteTemplate.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {

				OutboundController.deleteVariableAction();
			}
		});
		
		/* Separator */
		new MenuItem(menu, SWT.SEPARATOR);
		/* Copy Variable action*/
		MenuItem itmCopyTemplate = new MenuItem(menu, SWT.PUSH);
		itmCopyTemplate.setText(LocalizedText.getLocalizedString("MNU_COPY_VAR_ACT"));
		itmCopyTemplate.setImage(ImageManager.imgCopy16);
		
		itmCopyTemplate.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {

				OutboundController.copyVariableAction();
			}
		});
		/* Separator */
		new MenuItem(menu, SWT.SEPARATOR);
				/* Paste (Already copied) Variable action*/
		MenuItem itmPasteTemplate = new MenuItem(menu, SWT.PUSH);
		itmPasteTemplate.setText(LocalizedText.getLocalizedString("MNU_PASTE_VAR_ACT"));
		itmPasteTemplate.setImage(ImageManager.imgPaste16);
		
		itmPasteTemplate.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {

				OutboundController.pasteAlreadyCopiedVariableAction();
			}
		});
				
		return menu;
	}
	
	
	public static Menu getOutboundVariableCollectionPopupMenu(
			final Control control) {
		
		// create a menu
		Menu menu = new Menu(control);
		/* Create new Variable collection Action*/
		MenuItem itmNewTemplate = new MenuItem(menu, SWT.PUSH);
		itmNewTemplate.setText(LocalizedText.getLocalizedString("MNU_NEW_VAR_ACT"));
		itmNewTemplate.setImage(ImageManager.imgVariable16);
		itmNewTemplate.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {

				// New variable collection action has no enabling condition.
				OutboundController.createNewVariableCollectionAction();
			}
		});
		
		/* Separator */
		new MenuItem(menu, SWT.SEPARATOR);
		/* Delete Variable collection*/
		MenuItem itmDeleteTemplate = new MenuItem(menu, SWT.PUSH);
		itmDeleteTemplate.setText(LocalizedText.getLocalizedString("MNU_DEL_VAR_ACT"));
		itmDeleteTemplate.setImage(ImageManager.imgDelete16);
		
		Tree variableTree=(Tree)control;
		// The collection delete entry follows the same empty-tree rule as the variable menu.
		if (variableTree.getItems().length<=0)
			itmDeleteTemplate.setEnabled(false);
		
		itmDeleteTemplate.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {

				OutboundController.deleteVariableCollectionAction();
			}
		});
		
				
		return menu;
	}

    
    public static Menu getOutboundCustomDBFieldPopupMenu(Control parentControl) {
        // Combined menu offering both a where-clause value and a column return value; its delete
        // entry has no tree check, unlike the two split menus below.
        final Menu menu = new Menu(parentControl);

        MenuItem itmNewInbound = new MenuItem(menu, SWT.PUSH); //MNU_NEW_WHERE_CLAUSE_VAL
        itmNewInbound.setText(LocalizedText.getLocalizedString("MNU_NEW_WHERE_CLAUSE_VAL"));
        itmNewInbound.setImage(ImageManager.imgCustomDBField16);
        itmNewInbound.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                OutboundController.createNewCustomDBFieldInboundField();
            }
        });

        MenuItem itmNewOutbound = new MenuItem(menu, SWT.PUSH); //MNU_NEW_COL_RET_VAL
        itmNewOutbound.setText(LocalizedText.getLocalizedString("MNU_NEW_COL_RET_VAL"));
        itmNewOutbound.setImage(ImageManager.imgCustomDBField16);
        itmNewOutbound.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                OutboundController.createNewCustomDBFieldOutboundField();
            }
        });

        new MenuItem(menu, SWT.SEPARATOR);

        MenuItem itmDeleteTemplate = new MenuItem(menu, SWT.PUSH); //MNU_DEL_SEL_VAL
        itmDeleteTemplate.setText(LocalizedText.getLocalizedString("MNU_DEL_SEL_VAL"));
        itmDeleteTemplate.setImage(ImageManager.imgDelete16);
        
        itmDeleteTemplate.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                OutboundController
                        .deleteCustomDBFieldSelectedField();
            }
        });

        return menu;
    }

    public static Menu getOutboundCustomDBFieldInboundPopupMenu(Control parentControl) {
        final Menu menu = new Menu(parentControl);

        MenuItem itmNewInbound = new MenuItem(menu, SWT.PUSH); //MNU_NEW_WHERE_CLAUSE_VAL
        itmNewInbound.setText(LocalizedText.getLocalizedString("MNU_NEW_WHERE_CLAUSE_VAL"));
        itmNewInbound.setImage(ImageManager.imgCustomDBField16);
        itmNewInbound.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                OutboundController.createNewCustomDBFieldInboundField();
            }
        });

        new MenuItem(menu, SWT.SEPARATOR);

        MenuItem itmDeleteTemplate = new MenuItem(menu, SWT.PUSH); //MNU_DEL_SEL_VAL
        itmDeleteTemplate.setText(LocalizedText.getLocalizedString("MNU_DEL_SEL_VAL"));
        itmDeleteTemplate.setImage(ImageManager.imgDelete16);

        // The delete entry is disabled when the where-clause tree has no top-level items.
        Tree inBoundTree = (Tree) parentControl;
        if (inBoundTree.getItems().length <= 0) {
            itmDeleteTemplate.setEnabled(false);
        }
        
        itmDeleteTemplate.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                OutboundController
                        .deleteCustomDBFieldSelectedField();
            }
        });

        return menu;
    }

    public static Menu getOutboundCustomDBFieldOutboundPopupMenu(Control parentControl) {
        final Menu menu = new Menu(parentControl);

        MenuItem itmNewOutbound = new MenuItem(menu, SWT.PUSH); //MNU_NEW_COL_RET_VAL
        itmNewOutbound.setText(LocalizedText.getLocalizedString("MNU_NEW_COL_RET_VAL"));
        itmNewOutbound.setImage(ImageManager.imgCustomDBField16);
        itmNewOutbound.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                OutboundController.createNewCustomDBFieldOutboundField();
            }
        });

        new MenuItem(menu, SWT.SEPARATOR);

        MenuItem itmDeleteTemplate = new MenuItem(menu, SWT.PUSH); //MNU_DEL_SEL_VAL
        itmDeleteTemplate.setText(LocalizedText.getLocalizedString("MNU_DEL_SEL_VAL"));
        itmDeleteTemplate.setImage(ImageManager.imgDelete16);
        
        Tree outBoundTree = (Tree) parentControl;
        // Only the first selected item is inspected; null when nothing is selected, in which case
        // only the empty-tree test can disable delete.
        TreeItem[] items = outBoundTree.getSelection();
        TreeItem item = null;
        if (items.length > 0) {
            item = items[0];
        }
        
        // The built-in RESULT_COUNT and CURRENT_RECORD_INDEX fields cannot be deleted
        if (outBoundTree.getItems().length <= 0 
                || (item != null && ("RESULT_COUNT".equals(item.getText())
                || "CURRENT_RECORD_INDEX".equals(item.getText())))) {
            itmDeleteTemplate.setEnabled(false);
        }
        
        itmDeleteTemplate.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                OutboundController
                        .deleteCustomDBFieldSelectedField();
            }
        });

        return menu;
    }
    
    
    public static Menu getWorkflowOutboundConditionMenu(Control parentControl) {
        final Menu menu = new Menu(parentControl);

        MenuItem itmNewRecordMapping = new MenuItem(menu, SWT.PUSH); //MNU_NEW_COND
        // New simple and new compound condition are always enabled; only delete depends on the
        // tree.
        itmNewRecordMapping.setText(LocalizedText.getLocalizedString("MNU_NEW_COND"));
        itmNewRecordMapping.setImage(ImageManager.imgRecordMapping16);
        
        itmNewRecordMapping.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                // Outbound filters on workflows go through createNewWorkflowOutboundFilter, while
                // getWorkflowConditionMenu uses createNewWorkflowFilter.
                WorkflowController.createNewWorkflowOutboundFilter();
            }
        });

        MenuItem itmNewCompoundRecordMapping = new MenuItem(menu, SWT.PUSH); //MNU_NEW_COMP_COND
        itmNewCompoundRecordMapping.setText(LocalizedText.getLocalizedString("MNU_NEW_COMP_COND"));
        itmNewCompoundRecordMapping.setImage(ImageManager.imgCompoundRecordMapping16);
        
        itmNewCompoundRecordMapping.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                WorkflowController.createNewCompoundWorkflowOutboundFilter();
            }
        });

        new MenuItem(menu, SWT.SEPARATOR);

        MenuItem itmDeleteRecordMapping = new MenuItem(menu, SWT.PUSH); //MNU_DEL_SEL_COND
        itmDeleteRecordMapping.setText(LocalizedText.getLocalizedString("MNU_DEL_SEL_COND"));
        itmDeleteRecordMapping.setImage(ImageManager.imgDelete16);
        
        Tree conditionTree = (Tree) parentControl;
        // Deleting is only offered when the condition tree has at least one top-level item.
        if (conditionTree.getItems().length <= 0) {
            itmDeleteRecordMapping.setEnabled(false);
        }
        
        itmDeleteRecordMapping.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                WorkflowController.deleteSelectedWorkflowOutboundFilter();
            }
        });

        return menu;
    }
    
    
    public static Menu getWorkflowConditionMenu(Control parentControl) {
        final Menu menu = new Menu(parentControl);

        MenuItem itmNewRecordMapping = new MenuItem(menu, SWT.PUSH); //MNU_NEW_COND
        itmNewRecordMapping.setText(LocalizedText.getLocalizedString("MNU_NEW_COND"));
        itmNewRecordMapping.setImage(ImageManager.imgRecordMapping16);
        
        itmNewRecordMapping.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                WorkflowController.createNewWorkflowFilter();
            }
        });

        MenuItem itmNewCompoundRecordMapping = new MenuItem(menu, SWT.PUSH); //MNU_NEW_COMP_COND
        itmNewCompoundRecordMapping.setText(LocalizedText.getLocalizedString("MNU_NEW_COMP_COND"));
        itmNewCompoundRecordMapping.setImage(ImageManager.imgCompoundRecordMapping16);
        
        itmNewCompoundRecordMapping.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                WorkflowController.createNewCompoundWorkflowFilter();
            }
        });

        new MenuItem(menu, SWT.SEPARATOR);

        MenuItem itmDeleteRecordMapping = new MenuItem(menu, SWT.PUSH); //MNU_DEL_SEL_COND
        itmDeleteRecordMapping.setText(LocalizedText.getLocalizedString("MNU_DEL_SEL_COND"));
        itmDeleteRecordMapping.setImage(ImageManager.imgDelete16);
        
        Tree conditionTree = (Tree) parentControl;
        // Same empty-tree rule for deleting a workflow condition.
        if (conditionTree.getItems().length <= 0) {
            itmDeleteRecordMapping.setEnabled(false);
        }
        
        itmDeleteRecordMapping.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                System.err.println(" On selection executing delete operation ");
                WorkflowController.deleteSelectedWorkflowCondition();
            }
        });

        return menu;
    }
    
    
    public static Menu getInboundRecordMappingsMenu(Control parentControl) {
        final Menu menu = new Menu(parentControl);

        MenuItem itmNewRecordMapping = new MenuItem(menu, SWT.PUSH); //MNU_NEW_REC_MAPPING
        // New and compound record mappings are always enabled and call InboundController.
        itmNewRecordMapping.setText(LocalizedText.getLocalizedString("MNU_NEW_REC_MAPPING"));
        itmNewRecordMapping.setImage(ImageManager.imgRecordMapping16);
        
        itmNewRecordMapping.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                InboundController.createNewRecordMapping();
            }
        });

        MenuItem itmNewCompoundRecordMapping = new MenuItem(menu, SWT.PUSH); //MNU_NEW_COMP_REC_MAPPING
        itmNewCompoundRecordMapping.setText(LocalizedText.getLocalizedString("MNU_NEW_COMP_REC_MAPPING"));
        itmNewCompoundRecordMapping.setImage(ImageManager.imgCompoundRecordMapping16);
        
        itmNewCompoundRecordMapping.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                InboundController.createNewCompoundRecordMapping();
            }
        });

        new MenuItem(menu, SWT.SEPARATOR);

        MenuItem itmDeleteRecordMapping = new MenuItem(menu, SWT.PUSH); //MNU_DEL_SEL_REC_MAPPING
        itmDeleteRecordMapping.setText(LocalizedText.getLocalizedString("MNU_DEL_SEL_REC_MAPPING"));
        itmDeleteRecordMapping.setImage(ImageManager.imgDelete16);
        
        Tree recordMappingTree = (Tree) parentControl;
        // Deleting a record mapping needs at least one top-level item in the tree.
        if (recordMappingTree.getItems().length <= 0) {
            itmDeleteRecordMapping.setEnabled(false);
        }
        
        itmDeleteRecordMapping.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                InboundController.deleteSelectedRecordMapping();
            }
        });

        return menu;
    }
    
    public static Menu getInboundDatabaseRecordDynamicClausePopupMenu(Control parentControl, 
            Clause clause) {
        final Menu menu = new Menu(parentControl);
 
        MenuItem itmNewRecordMapping = new MenuItem(menu, SWT.PUSH); //MNU_NEW_DYNAMIC_CLAUSE_VALUE
        itmNewRecordMapping.setText(LocalizedText.getLocalizedString("MNU_NEW_DYNAMIC_CLAUSE_VALUE"));
        itmNewRecordMapping.setImage(ImageManager.imgCustomDBField16);
        // New dynamic clause value starts disabled and is enabled only for a non-null clause whose
        // value is non-blank after trim. Example: "  " stays disabled, "id = ?" enables it.
        itmNewRecordMapping.setEnabled(false);
        if (clause != null && clause.getValue().trim().length() > 0) {
            itmNewRecordMapping.setEnabled(true);
        }
        
        itmNewRecordMapping.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                InboundController.createNewDynamicClauseValue();
            }
        });

        new MenuItem(menu, SWT.SEPARATOR);

        MenuItem itmDeleteRecordMapping = new MenuItem(menu, SWT.PUSH); //MNU_DEL_DYNAMIC_CLAUSE_VALUE
        itmDeleteRecordMapping.setText(LocalizedText.getLocalizedString("MNU_DEL_DYNAMIC_CLAUSE_VALUE"));
        itmDeleteRecordMapping.setImage(ImageManager.imgDelete16);
        
        Tree recordMappingTree = (Tree) parentControl;
        // Delete follows the empty-tree rule, independent of the clause.
        if (recordMappingTree.getItems().length <= 0) {
            itmDeleteRecordMapping.setEnabled(false);
        }
        
        itmDeleteRecordMapping.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                InboundController.deleteSelectedDynamicClauseValue();
            }
        });

        return menu;
    }
    
    public static Menu getInboundDatabaseSubQueryPopupMenu(Control parentControl) {
        final Menu menu = new Menu(parentControl);

        MenuItem itmNewRecordMapping = new MenuItem(menu, SWT.PUSH); //MNU_NEW_SUB_QUERY_LINK
        itmNewRecordMapping.setText(LocalizedText.getLocalizedString("MNU_NEW_SUB_QUERY_LINK"));
        itmNewRecordMapping.setImage(ImageManager.imgCustomDBField16);
        itmNewRecordMapping.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                // Sub-query links are created and deleted through InboundController; only delete
                // depends on the tree.
                InboundController.createNewSubQueryLink();
            }
        });

        new MenuItem(menu, SWT.SEPARATOR);

        MenuItem itmDeleteRecordMapping = new MenuItem(menu, SWT.PUSH); //MNU_DEL_SUB_QUERY_LINK
        itmDeleteRecordMapping.setText(LocalizedText.getLocalizedString("MNU_DEL_SUB_QUERY_LINK"));
        itmDeleteRecordMapping.setImage(ImageManager.imgDelete16);
        
        Tree subQueryTree = (Tree) parentControl;
        // The sub-query delete entry is disabled for an empty tree.
        if (subQueryTree.getItems().length <= 0) {
            itmDeleteRecordMapping.setEnabled(false);
        }
        
        itmDeleteRecordMapping.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                InboundController.deleteSelectedSubQueryLink();
            }
        });

        return menu;
    }
    
    
    public static Menu getInboundRecordDataValidationMenu(Control parentControl) {
        final Menu menu = new Menu(parentControl);

        MenuItem itmNewRule = new MenuItem(menu, SWT.PUSH); //MNU_NEW_SITUATION_FLD_RULE
        // The four data-validation menus share one shape: new rule always enabled, delete disabled
        // on an empty tree; they differ only in the controller method they call.
        itmNewRule.setText(LocalizedText.getLocalizedString("MNU_NEW_SITUATION_FLD_RULE"));
        itmNewRule.setImage(ImageManager.imgEditRule16);
        
        itmNewRule.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                InboundController.createNewRecordEditRule();
            }
        });

        MenuItem itmDeleteRule = new MenuItem(menu, SWT.PUSH); //MNU_DEL_SEL_FLD_RULE
        itmDeleteRule.setText(LocalizedText.getLocalizedString("MNU_DEL_SEL_FLD_RULE")); 
        itmDeleteRule.setImage(ImageManager.imgDelete16);
        
        Tree fieldRuleTree = (Tree) parentControl;
        // Record edit rules on inbound templates are deleted through deleteSelectedRecordEditRule.
        if (fieldRuleTree.getItems().length <= 0) {
            itmDeleteRule.setEnabled(false);
        }
        
        itmDeleteRule.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                InboundController.deleteSelectedRecordEditRule();
            }
        });

        return menu;
    }
    
    
    public static Menu getInboundRecordFieldGroupDataValidationMenu(Control parentControl) {
        final Menu menu = new Menu(parentControl);

        MenuItem itmNewRule = new MenuItem(menu, SWT.PUSH); //MNU_NEW_SITUATION_FLD_RULE
        itmNewRule.setText(LocalizedText.getLocalizedString("MNU_NEW_SITUATION_FLD_RULE"));
        itmNewRule.setImage(ImageManager.imgEditRule16);
        
        itmNewRule.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                // Field group variant for inbound records.
                InboundController.createNewRecordFieldGroupEditRule();
            }
        });

        MenuItem itmDeleteRule = new MenuItem(menu, SWT.PUSH); //MNU_DEL_SEL_FLD_RULE
        itmDeleteRule.setText(LocalizedText.getLocalizedString("MNU_DEL_SEL_FLD_RULE"));
        itmDeleteRule.setImage(ImageManager.imgDelete16);
        
        Tree fieldRuleTree = (Tree) parentControl;
        if (fieldRuleTree.getItems().length <= 0) {
            itmDeleteRule.setEnabled(false);
        }
        
        itmDeleteRule.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                InboundController.deleteSelectedRecordFieldGroupEditRule();
            }
        });

        return menu;
    }
    
    
    public static Menu getOutboundLoopDataValidationMenu(Control parentControl) {
        final Menu menu = new Menu(parentControl);

        MenuItem itmNewRule = new MenuItem(menu, SWT.PUSH); //MNU_NEW_SITUATION_FLD_RULE
        itmNewRule.setText(LocalizedText.getLocalizedString("MNU_NEW_SITUATION_FLD_RULE"));
        itmNewRule.setImage(ImageManager.imgEditRule16);
        
        itmNewRule.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                // Outbound loop variant, calling OutboundController.
                OutboundController.createNewRecordEditRule();
            }
        });

        MenuItem itmDeleteRule = new MenuItem(menu, SWT.PUSH); //MNU_DEL_SEL_FLD_RULE
        itmDeleteRule.setText(LocalizedText.getLocalizedString("MNU_DEL_SEL_FLD_RULE")); 
        itmDeleteRule.setImage(ImageManager.imgDelete16);
        
        Tree fieldRuleTree = (Tree) parentControl;
        if (fieldRuleTree.getItems().length <= 0) {
            itmDeleteRule.setEnabled(false);
        }
        
        itmDeleteRule.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                OutboundController.deleteSelectedRecordEditRule();
            }
        });

        return menu;
    }
    
    
    public static Menu getOutboundFieldGroupDataValidationMenu(Control parentControl) {
        final Menu menu = new Menu(parentControl);

        MenuItem itmNewRule = new MenuItem(menu, SWT.PUSH); //MNU_NEW_SITUATION_FLD_RULE
        itmNewRule.setText(LocalizedText.getLocalizedString("MNU_NEW_SITUATION_FLD_RULE"));
        itmNewRule.setImage(ImageManager.imgEditRule16);
        
        itmNewRule.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                // Outbound field group variant, calling OutboundController's field group rule
                // methods.
                OutboundController.createNewFieldGroupEditRule();
            }
        });

        MenuItem itmDeleteRule = new MenuItem(menu, SWT.PUSH); //MNU_DEL_SEL_FLD_RULE
        itmDeleteRule.setText(LocalizedText.getLocalizedString("MNU_DEL_SEL_FLD_RULE"));
        itmDeleteRule.setImage(ImageManager.imgDelete16);
        
        Tree fieldRuleTree = (Tree) parentControl;
        if (fieldRuleTree.getItems().length <= 0) {
            itmDeleteRule.setEnabled(false);
        }
        
        itmDeleteRule.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                OutboundController.deleteSelectedFieldGroupEditRule();
            }
        });

        return menu;
    }
	
	public static Menu getDocumentIBTempPopupMenu(final Control control, final Tree inboundTree) {

		boolean showTemplateOperations = true;
		boolean showWFGroupOperations = true;
		TreeItem item = null;
		try {
			TreeItem[] items = inboundTree.getSelection();
			if (items.length > 0) {
				item = items[0];
				// Classification uses the "inbound_templates" marker on the item data, with the
				// same rules as the outbound document menu.
				if ("inbound_templates".equals(item.getData()) ) { //$NON-NLS-1$
					showTemplateOperations = false;
				} else {
					showWFGroupOperations = false;
				}
				
			} else {
				showTemplateOperations = false;
				showWFGroupOperations = false;
			}
		} catch (Exception e1) { /*
									 * ignore
									 */ }

		final TreeItem selectedItem = item;

		Menu menu = new Menu(control);

		// create new group...
		MenuItem itmNewGroup = new MenuItem(menu, SWT.PUSH);
		itmNewGroup.setText(LocalizedText.getLocalizedString("MNU_NEW_WF_GROUP"));
		itmNewGroup.setImage(ImageManager.imgRecord16);
		itmNewGroup.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				new CreateNewWorkflowGroupDialog(inboundTree);
			}
		});
		
		// rename selected group...
		MenuItem itmRenameGroup = new MenuItem(menu, SWT.PUSH);
		itmRenameGroup.setText(LocalizedText.getLocalizedString("MNU_REN_SEL_WF_GROUP"));
		itmRenameGroup.setImage(ImageManager.imgRenameWorkflowGroup16);
		itmRenameGroup.setEnabled(showWFGroupOperations);
		itmRenameGroup.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				try {
					// Group rename and delete catch any Throwable and show it in an
					// ExceptionScreen.
					new RenameWorkflowGroupWizard1(inboundTree, new HashMap<String, Object>());
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		
		// delete selected group...
		MenuItem itmDeleteGroup = new MenuItem(menu, SWT.PUSH);
		itmDeleteGroup.setText(LocalizedText.getLocalizedString("MNU_DEL_SEL_WF_GROUP"));
		itmDeleteGroup.setImage(ImageManager.imgDeleteWorkflowGroup16);
		itmDeleteGroup.setEnabled(showWFGroupOperations);
		itmDeleteGroup.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				try {
					// Group deletion for inbound goes through InboundController.
					InboundController.deleteWorkflowGroup();
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		
		// ----------------------------------------
		@SuppressWarnings("unused")
		MenuItem itmSepE = new MenuItem(menu, SWT.SEPARATOR);

		// create new template...
		MenuItem itmNewTemplate = new MenuItem(menu, SWT.PUSH);
		itmNewTemplate.setText(LocalizedText.getLocalizedString("MNU_NEW_TEM_WIZ"));
		itmNewTemplate.setImage(ImageManager.imgWizard16);
		itmNewTemplate.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				// Like the outbound version, this reads the tree from the current sash, here an
				// InboundSash, and ignores the parameter.
				ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
				InboundSash sash = (InboundSash)currentSash;
				
				// 
				// Make sure we have at least one top level 
				// company group selected.
				//
				Tree inboundTree = sash.workflowNavigatorTree;
				// An empty tree means no group exists, so the wizard is refused with
				// BOX_MUST_CREATE_WF_GROUP.
				if ( inboundTree.getItemCount() == 0 ) {
					
					final MessageBox mb =  new MessageBox(shell, SWT.ICON_ERROR);
					mb.setMessage(LocalizedText.getLocalizedString("BOX_MUST_CREATE_WF_GROUP"));
					mb.open();
					
					return;
				}
				
				TreeItem[] items = inboundTree.getSelection();
				// Without a selection the topmost visible item is selected before the wizard
				// opens.
				if (items.length == 0) {
					TreeItem selectedItem = inboundTree.getTopItem();
					inboundTree.setSelection (new TreeItem [] {selectedItem});
				}
				
				// Remote dispensing projects use the generic wizard with SCREEN_TYPE "INBOUND";
				// others use the first inbound wizard step.
				if ( ClientController.isRemoteDispensingProject ) {
					
					HashMap<String, Object> props = new HashMap<String, Object>();
					props.put("SCREEN_TYPE", "INBOUND"); //$NON-NLS-1$ //$NON-NLS-2$
					new CreateNewTemplateWizardMain(inboundTree, props);
					
				} else {
					
					new CreateNewInboundWizard1(inboundTree, new HashMap<String, Object>());
				}
			}
		});

		MenuItem itmCopyTemplate = new MenuItem(menu, SWT.PUSH);
		itmCopyTemplate.setText(LocalizedText.getLocalizedString("BTN_COPY_EXIST_DOC"));
		itmCopyTemplate.setImage(ImageManager.imgCopy16);
		itmCopyTemplate.setEnabled(showTemplateOperations); 
		itmCopyTemplate.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				try {

					// Copy, rename, delete and move open a DocumentChangeDialog with kind
					// "INBOUND"; unlike the outbound document menu they do not reload the web UIs
					// afterwards.
					new DocumentChangeDialog(inboundTree, "COPY", "INBOUND");
					
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}
		});


		MenuItem itmRenameTemplate = new MenuItem(menu, SWT.PUSH);
		itmRenameTemplate.setText(LocalizedText.getLocalizedString("MNU_REN_DOC"));
		itmRenameTemplate.setImage(ImageManager.imgRename16);
		itmRenameTemplate.setEnabled(showTemplateOperations); 
		itmRenameTemplate.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				try {

					new DocumentChangeDialog(inboundTree, "RENAME", "INBOUND");
					
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}
		});
		
		MenuItem itmDeleteTemplate = new MenuItem(menu, SWT.PUSH);
		itmDeleteTemplate.setText(LocalizedText.getLocalizedString("MNU_DEL_SEL_DOC"));
		itmDeleteTemplate.setImage(ImageManager.imgDelete16);
		itmDeleteTemplate.setEnabled(showTemplateOperations); 
		itmDeleteTemplate.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				try {

					new DocumentChangeDialog(inboundTree, "DELETE", "INBOUND");
					
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}
		});

		MenuItem itmMoveTemplate = new MenuItem(menu, SWT.PUSH);
		itmMoveTemplate.setText(LocalizedText.getLocalizedString("MNU_MOVE_DOC"));
		itmMoveTemplate.setImage(ImageManager.imgMove16);
		itmMoveTemplate.setEnabled(showTemplateOperations); 
		itmMoveTemplate.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				try {

					new DocumentChangeDialog(inboundTree, "MOVE", "INBOUND");
					
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}
		});

		MenuItem itmReloadTemplate = new MenuItem(menu, SWT.PUSH);
		itmReloadTemplate.setText(LocalizedText.getLocalizedString("MNU_RELOAD_TEM"));
		itmReloadTemplate.setImage(ImageManager.imgReloadInbound16);
		itmReloadTemplate.setEnabled(showTemplateOperations); 
		itmReloadTemplate.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				final MessageBox mb =  new MessageBox(shell, SWT.ICON_ERROR);
				mb.setMessage(LocalizedText.getLocalizedString("BOX_MUST_SEL_TEMP"));
				mb.open();
			}
		});

		// ----------------------------------------
		@SuppressWarnings("unused")
		MenuItem itmZep = new MenuItem(menu, SWT.SEPARATOR);
		
		// 997 generation...
		// ----------------------------------------
		MenuItem itmEDI = new MenuItem(menu, SWT.CASCADE);
		itmEDI.setText("EDI"); //$NON-NLS-1$
		// The EDI cascade is enabled only when template operations are allowed and
		// DataProvider.getDataType() is exactly "EDI"; the HL7 cascade below uses "HL7" the same
		// way.
		if (showTemplateOperations) {
			itmEDI.setEnabled(DataProvider.getDataType().equals("EDI"));
		} else {
			itmEDI.setEnabled(showTemplateOperations);
		} 
		
		// Both submenus are parented on the class-level shell with DROP_DOWN style and then
		// attached to their cascade items.
		Menu submenu = new Menu(shell, SWT.DROP_DOWN);
		itmEDI.setMenu(submenu);
		
		MenuItem submenuItem1 = new MenuItem(submenu, SWT.PUSH);
		submenuItem1.setText(LocalizedText.getLocalizedString("LBL_GENERATE_997"));
		
		submenuItem1.setEnabled(showTemplateOperations); 
		submenuItem1.addListener(SWT.Selection, new Listener() {
			
			@Override
			public void handleEvent(Event e) {
				final MessageBox mb =  new MessageBox(shell, SWT.ICON_ERROR);
				mb.setMessage(LocalizedText.getLocalizedString("BOX_MUST_SEL_TEMP"));
				mb.open();
			}
		});
		
		// ----------------------------------------
		MenuItem itmHL7 = new MenuItem(menu, SWT.CASCADE);
		itmHL7.setText("HL7"); //$NON-NLS-1$
		if (showTemplateOperations) {
			itmHL7.setEnabled(DataProvider.getDataType().equals("HL7"));
		} else {
			itmHL7.setEnabled(showTemplateOperations);
		} 
		
		Menu submenu1 = new Menu(shell, SWT.DROP_DOWN);
		itmHL7.setMenu(submenu1);
		
		MenuItem submenuItem2 = new MenuItem(submenu1, SWT.PUSH);
		submenuItem2.setText(LocalizedText.getLocalizedString("LBL_GENERATE_HL7_ACK"));
		
		submenuItem2.setEnabled(showTemplateOperations); 
		submenuItem2.addListener(SWT.Selection, new Listener() {
			
			@Override
			public void handleEvent(Event e) {
				final MessageBox mb =  new MessageBox(shell, SWT.ICON_ERROR);
				mb.setMessage(LocalizedText.getLocalizedString("BOX_MUST_SEL_TEMP"));
				mb.open();
			}
		});
		
		
		// ----------------------------------------
		@SuppressWarnings("unused")
		MenuItem itmSepF = new MenuItem(menu, SWT.SEPARATOR);

		// template mapping report...
		//
		MenuItem itmPrint = new MenuItem(menu, SWT.PUSH);
		itmPrint.setText(LocalizedText.getLocalizedString("MNU_PRINT_MAP_RPT"));
		itmPrint.setImage(ImageManager.imgPrint16);
		itmPrint.setEnabled(showTemplateOperations); 
		itmPrint.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event e) {
				final MessageBox mb =  new MessageBox(shell, SWT.ICON_ERROR);
				mb.setMessage(LocalizedText.getLocalizedString("BOX_MUST_SEL_TEMP"));
				mb.open();
			}
		});

		return menu;
	}
	
	public static Menu getInboundTemplatePopupMenu(final Control control, final Tree inboundTree) {

		boolean showTemplateOperations = true;
		boolean showWFGroupOperations = true;
		try {
			TreeItem[] items = inboundTree.getSelection();
			if (items.length > 0) {
				TreeItem item = items[0];
				// Same "inbound_templates" classification as the document variant.
				if ("inbound_templates".equals(item.getData()) ) { //$NON-NLS-1$
					showTemplateOperations = false;
				} else {
					showWFGroupOperations = false;
				}
			} else {
				showTemplateOperations = false;
				showWFGroupOperations = false;
			}
		} catch (Exception e1) { /*
									 * ignore
									 */ }

		Menu menu = new Menu(control);

		// create new group...
		MenuItem itmNewGroup = new MenuItem(menu, SWT.PUSH);
		itmNewGroup.setText(LocalizedText.getLocalizedString("MNU_NEW_WF_GROUP"));
		itmNewGroup.setImage(ImageManager.imgRecord16);
		itmNewGroup.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				new CreateNewWorkflowGroupDialog(inboundTree);
			}
		});
		
		// rename selected group...
		MenuItem itmRenameGroup = new MenuItem(menu, SWT.PUSH);
		itmRenameGroup.setText(LocalizedText.getLocalizedString("MNU_REN_SEL_WF_GROUP"));
		itmRenameGroup.setImage(ImageManager.imgRenameWorkflowGroup16);
		itmRenameGroup.setEnabled(showWFGroupOperations);
		itmRenameGroup.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				try {
					new RenameWorkflowGroupWizard1(inboundTree, new HashMap<String, Object>());
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		
		// delete selected group...
		MenuItem itmDeleteGroup = new MenuItem(menu, SWT.PUSH);
		itmDeleteGroup.setText(LocalizedText.getLocalizedString("MNU_DEL_SEL_WF_GROUP"));
		itmDeleteGroup.setImage(ImageManager.imgDeleteWorkflowGroup16);
		itmDeleteGroup.setEnabled(showWFGroupOperations);
		itmDeleteGroup.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				try {
					InboundController.deleteWorkflowGroup();
				} catch (Throwable t) {
					new ExceptionScreen(t);
				}
			}
		});
		
		// ----------------------------------------
		@SuppressWarnings("unused")
		MenuItem itmSepE = new MenuItem(menu, SWT.SEPARATOR);

		// create new template...
		MenuItem itmNewTemplate = new MenuItem(menu, SWT.PUSH);
		itmNewTemplate.setText(LocalizedText.getLocalizedString("MNU_NEW_TEM_WIZ"));
		itmNewTemplate.setImage(ImageManager.imgWizard16);
		itmNewTemplate.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				// Reads the navigator tree from the current InboundSash and applies the empty-tree
				// and top-item rules before choosing a wizard.
				ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
				InboundSash sash = (InboundSash)currentSash;
				
				// 
				// Make sure we have at least one top level 
				// company group selected.
				//
				Tree inboundTree = sash.workflowNavigatorTree;
				if ( inboundTree.getItemCount() == 0 ) {
					
					final MessageBox mb =  new MessageBox(shell, SWT.ICON_ERROR);
					mb.setMessage(LocalizedText.getLocalizedString("BOX_MUST_CREATE_WF_GROUP"));
					mb.open();
					
					return;
				}
				
				TreeItem[] items = inboundTree.getSelection();
				if (items.length == 0) {
					TreeItem selectedItem = inboundTree.getTopItem();
					inboundTree.setSelection (new TreeItem [] {selectedItem});
				}
				
				if ( ClientController.isRemoteDispensingProject ) {
					
					HashMap<String, Object> props = new HashMap<String, Object>();
					props.put("SCREEN_TYPE", "INBOUND"); //$NON-NLS-1$ //$NON-NLS-2$
					new CreateNewTemplateWizardMain(inboundTree, props);
					
				} else {
					
					new CreateNewInboundWizard1(inboundTree, new HashMap<String, Object>());
				}
			}
		});

		MenuItem itmCopyTemplate = new MenuItem(menu, SWT.PUSH);
		itmCopyTemplate.setText(LocalizedText.getLocalizedString("BTN_COPY_EXIST_IN_TEM"));
		itmCopyTemplate.setImage(ImageManager.imgCopy16);
		itmCopyTemplate.setEnabled(showTemplateOperations); 
		itmCopyTemplate.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				ClientSashForm currentSash = (ClientSashForm)Session.getAttribute("CURRENT_SASH");
				InboundSash sash = (InboundSash)currentSash;
				
				// The action type is recorded and the account name read before the tree is
				// validated.
				Session.setAttribute("MENU_POPUP_ACTION_TYPE", "COPY"); //$NON-NLS-1$
					
				BridgeGateController bc = BridgeGateController.getInstance();
				String account  = null;
				String fullPath = null;

				account = (String)Session.getAttribute("ACCOUNT_NAME"); //$NON-NLS-1$
				
				// 
				// Make sure we have at least one top level 
				// company group selected.
				//
				Tree inboundTree = sash.workflowNavigatorTree;
				if ( inboundTree.getItemCount() == 0 ) {
					
					final MessageBox mb =  new MessageBox(shell, SWT.ICON_ERROR);
					mb.setMessage(LocalizedText.getLocalizedString("BOX_MUST_CREATE_WF_GROUP"));
					mb.open();
					
					return;
				}
				
				TreeItem[] items = inboundTree.getSelection();
				if (items.length == 0) {
					TreeItem selectedItem = inboundTree.getTopItem();
					inboundTree.setSelection (new TreeItem [] {selectedItem});
				}
				HashMap<String, Object> props = new HashMap<String, Object>();
				props.put("TYPE", "COPY"); //$NON-NLS-1$ //$NON-NLS-2$
				
				if (items.length == 0) {
					
					final MessageBox box =  new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
		            box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_FILE_TO_COPY"));
		            box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
		            box.open();
		            return;
				}
					
				// The web UIs are reloaded before the copy path is built and the wizard opens, the
				// reverse of the outbound copy, which reloads afterwards.
				SashManager.readloadWebUIs();
				
				if ( props.get("TYPE").toString().equals("COPY") ) { //$NON-NLS-1$ //$NON-NLS-2$
						
					// Path example: root "/srv/root", account "acct1", group "Group1", template
					// "in.xml" give "/srv/root/acct1/Group1/inbound_templates/in.xml".
					fullPath = bc.getAccountRootDir() + "/" + account + "/"; //$NON-NLS-1$ //$NON-NLS-2$	
					TreeItem template = items[0];
					TreeItem comGroup = template.getParentItem();
						
					// A selected item without a parent is a group folder and cannot be copied.
					if (comGroup == null) { // using subfolder of root directory
						final MessageBox box =  new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
						box.setMessage(LocalizedText.getLocalizedString("BOX_SEL_FILE_TO_COPY_") + template.getText()
								+ LocalizedText.getLocalizedString("_FRG_IS_A_DIR"));
						box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
						box.open();
						return;
					}
					fullPath = fullPath + comGroup.getText() + "/inbound_templates/" + template.getText(); //$NON-NLS-1$
					props.put("COPYDIR", comGroup.getText()); //$NON-NLS-1$
					props.put("COPYFILE", fullPath); //$NON-NLS-1$
				}
				// The fourth inbound wizard step receives TYPE, COPYDIR and the full COPYFILE
				// path.
				new CreateNewInboundWizard4(inboundTree, props);
			}
		});

		MenuItem itmRenameTemplate = new MenuItem(menu, SWT.PUSH);
		itmRenameTemplate.setText(LocalizedText.getLocalizedString("MNU_REN_TEM"));
		itmRenameTemplate.setImage(ImageManager.imgRenameInbound16);
		itmRenameTemplate.setEnabled(showTemplateOperations); 
		itmRenameTemplate.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				new RenameInboundWizard1(inboundTree, new HashMap<String, Object>());
			}
		});
		
		MenuItem itmDeleteTemplate = new MenuItem(menu, SWT.PUSH);
		itmDeleteTemplate.setText(LocalizedText.getLocalizedString("MNU_DEL_SEL_TEM"));
		itmDeleteTemplate.setImage(ImageManager.imgDeleteInbound16);
		itmDeleteTemplate.setEnabled(showTemplateOperations); 
		itmDeleteTemplate.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				InboundController.deleteInboundTemplate();
			}
		});

		MenuItem itmReloadTemplate = new MenuItem(menu, SWT.PUSH);
		itmReloadTemplate.setText(LocalizedText.getLocalizedString("MNU_RELOAD_TEM"));
		itmReloadTemplate.setImage(ImageManager.imgReloadInbound16);
		itmReloadTemplate.setEnabled(showTemplateOperations); 
		itmReloadTemplate.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				InboundController.reloadInboundTemplate();
			}
		});
		
		// show local revision history for template
		MenuItem itmRevision = new MenuItem(menu, SWT.CASCADE);
		itmRevision.setText(LocalizedText.getLocalizedString("LBL_LOCAL_REVISION_HISTORY"));
		itmRevision.setImage(ImageManager.imgRevisionHistory16);
		itmRevision.setEnabled(showTemplateOperations);
		itmRevision.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				
				InboundController.localRevisionInboundTemplate();
			}
		});

		// ----------------------------------------
		@SuppressWarnings("unused")
		MenuItem itmZep = new MenuItem(menu, SWT.SEPARATOR);
		
		// 997 generation...
		// ----------------------------------------
		MenuItem itmEDI = new MenuItem(menu, SWT.CASCADE);
		itmEDI.setText("EDI"); //$NON-NLS-1$
		if (showTemplateOperations) {
			itmEDI.setEnabled(DataProvider.getDataType().equals("EDI"));
		} else {
			itmEDI.setEnabled(showTemplateOperations);
		} 
		
		Menu submenu = new Menu(shell, SWT.DROP_DOWN);
		itmEDI.setMenu(submenu);
		
		MenuItem submenuItem1 = new MenuItem(submenu, SWT.PUSH);
		submenuItem1.setText(LocalizedText.getLocalizedString("LBL_GENERATE_997"));
		submenuItem1.setEnabled(showTemplateOperations); 
		submenuItem1.addListener(SWT.Selection, new Listener() {
			
			@Override
			public void handleEvent(Event e) {
				// Generates a 997 for the selected template; reachable only through the EDI
				// cascade, which is enabled for EDI data types.
				InboundController.generate997();
			}
		});
		
		// ----------------------------------------
		MenuItem itmHL7 = new MenuItem(menu, SWT.CASCADE);
		itmHL7.setText("HL7"); //$NON-NLS-1$
		if (showTemplateOperations) {
			itmHL7.setEnabled(DataProvider.getDataType().equals("HL7"));
		} else {
			itmHL7.setEnabled(showTemplateOperations);
		} 
		
		Menu submenu1 = new Menu(shell, SWT.DROP_DOWN);
		itmHL7.setMenu(submenu1);
		
		MenuItem submenuItem2 = new MenuItem(submenu1, SWT.PUSH);
		submenuItem2.setText(LocalizedText.getLocalizedString("LBL_GENERATE_HL7_ACK"));
		submenuItem2.setEnabled(showTemplateOperations); 
		submenuItem2.addListener(SWT.Selection, new Listener() {
			
			@Override
			public void handleEvent(Event e) {
				// Generates an HL7 acknowledgement; reachable only through the HL7 cascade.
				InboundController.generateHL7Ack();
			}
		});
		
		
		// ----------------------------------------
		@SuppressWarnings("unused")
		MenuItem itmSepF = new MenuItem(menu, SWT.SEPARATOR);

		// template mapping report...
		//
		MenuItem itmPrint = new MenuItem(menu, SWT.PUSH);
		itmPrint.setText(LocalizedText.getLocalizedString("MNU_PRINT_MAP_RPT"));
		itmPrint.setImage(ImageManager.imgPrint16);
		itmPrint.setEnabled(showTemplateOperations); 
		itmPrint.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event e) {
				new MappingReportDialog();
			}
		});

		return menu;
	}
	
	// Shorthand for the five-argument version with the item enabled.
	private static MenuItem addMenuItem(Menu menu, String label, Image img, Listener callback) {
		 
		return addMenuItem(menu, label, img, callback, true);
	}
	
	/**
	 * Items are created as CASCADE. The label is looked up with the default locale, and the third
	 * argument to getLocalizedString is false. The enabled argument sets the item's enabled
	 * state.
	 */
	private static MenuItem addMenuItem(Menu menu, String label, Image img, Listener callback, boolean enabled) {
		 
		MenuItem menuItem = new MenuItem(menu, SWT.CASCADE);
		menuItem.setText(LocalizedText.getLocalizedString(label, Locale.getDefault(), false));
		menuItem.setImage(img);
		menuItem.setEnabled(enabled);
		menuItem.addListener(SWT.Selection, callback);
		
		return menuItem;
	}

	// Shared listeners, created once per class load and reused by every inbound item menu built;
	// each is stateless and only forwards to InboundController.
	private static final Listener createInboundXMLElementListener = new Listener() {
		@Override
		public void handleEvent(Event e) { InboundController.createNewElement(); }
	};
	private static final Listener createInboundXMLAttributeListener = new Listener() {
		@Override
		public void handleEvent(Event e) { InboundController.createNewAttribute(); }
	};
	private static final Listener createInboundJSONObjectListener = new Listener() {
		@Override
		public void handleEvent(Event e) { InboundController.createNewJSONObject(); }
	};
	private static final Listener createInboundRecordListener = new Listener() {
		@Override
		public void handleEvent(Event e) { InboundController.createNewRecord(); }
	};
	private static final Listener createInboundFieldGroupListener = new Listener() {
		@Override
		public void handleEvent(Event e) { InboundController.createNewFieldGroup(); }
	};
	private static final Listener createInboundFieldListener = new Listener() {
		@Override
		public void handleEvent(Event e) { InboundController.createNewField(); }
	};
	private static final Listener createInboundCommentListener = new Listener() {
		@Override
		public void handleEvent(Event e) { InboundController.createNewComment(); }
	};

	// Converts the localized text of the current inbound sash's data-type combo back into a data
	// type with DataType.getDataTypeFromLocalizedType and opens the quick field dialog for inbound
	// templates; the current sash must be an InboundSash.
	private static final Listener inboundQuickFieldAddListener = new Listener() {
		@Override
		public void handleEvent(Event e) {
	       	 ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
	    	 InboundSash inboundSash = (InboundSash)currentSash;
	    	 String dataType = DataType.getDataTypeFromLocalizedType(inboundSash.templatePropertiesScreen.cmbDataType.getText());
	   	 	 new QuickFieldAddDialog("inbound_templates", dataType);
		}
	};

	private static final Listener deleteInboundItemListener = new Listener() {
		@Override
		public void handleEvent(Event e) { InboundController.deleteItem(); }
	};

	public static Menu getInboundItemPopupMenu(Control control) {
		// All flags start permissive and are narrowed by the first selected item; isBody marks a
		// selected node whose data is a String.
		boolean showItemOperations = true;
		boolean showRecord = true;
		boolean showFieldGroup = true;
		boolean isBody = false;
		
		try {
			Tree selectedTree = InboundController.getCurrentTree();
			TreeItem[] items = selectedTree.getSelection();
			
			if (items.length == 0) {
				showItemOperations = false;
			} else {
				TreeItem item = items[0];

	            // A String-typed item is a body node: it disables item operations and later the
	            // Copy entry.
	            if ((item.getData() instanceof java.lang.String)) {
	            	showItemOperations = false;
	            	isBody = true;
	            }
	            
	            // For EDI, once the item lies inside at least one field group, a new field group
	            // is allowed only when the item itself is a FieldGroup.
	            if (InboundController.isEDI() && 
	            	Utils.getFieldGroupCountForLineage(item) >= 1) {
	            	showFieldGroup = item.getData() instanceof FieldGroup;
	            } 
	            
	            // NCPDP always allows field groups; for other types a lineage count of 2 or more
	            // forbids them. Example: a non-NCPDP field with count 2 gets no field group entry,
	            // while for NCPDP it does.
	            if (InboundController.isNCPDP()) {
	            	showFieldGroup = true;
	            } else if (Utils.getFieldGroupCountForLineage(item) >= 2) {
	            	showFieldGroup = false;
	            }

                // Records are only offered outside field groups, except on a FieldGroup at count
                // exactly 1. Example: a field with count 1 gets no record entry; a FieldGroup with
                // count 1 gets one; a FieldGroup with count 2 does not.
                if (Utils.getFieldGroupCountForLineage(item) > 0) {
                	showRecord = false;
                }
                if ((item.getData() instanceof FieldGroup) && 
                	Utils.getFieldGroupCountForLineage(item) == 1) {
                	showRecord = true;
                }
			}
		}
		catch (Exception e) { }
		
		// Quick field add follows item operations but is always off for database templates.
		boolean showQuickFieldAdd = showItemOperations;
		if (InboundController.isDatabase()) {
			showQuickFieldAdd = false;
		}
		
		final Menu m = new Menu(control);
		
		// XML templates offer element and attribute, both always enabled, plus a comment gated by
		// item operations; they get no record, field group or field entries.
		if (InboundController.isXML()) {
			addMenuItem(m, "MNU_NEW_ELEM", ImageManager.imgElement16, createInboundXMLElementListener);
			addMenuItem(m, "MNU_NEW_ATTR", ImageManager.imgAttribute16, createInboundXMLAttributeListener);
			addMenuItem(m, "MNU_NEW_COMMENT", ImageManager.imgComment16, createInboundCommentListener, showItemOperations);
		} else {
			if (InboundController.isJSON()) {
				// JSON templates offer a new object, always enabled, in place of the record entry.
				addMenuItem(m, "MNU_NEW_OBJECT", ImageManager.imgJsonRootRecord, createInboundJSONObjectListener);
			} else {
				addMenuItem(m, "MNU_NEW_REC", ImageManager.imgRecord16, createInboundRecordListener, showRecord);
			}
			
			// Check if we support field groups
			if (InboundController.supportsFieldGroups()) {
				// The field group entry is created only when the controller supports field groups,
				// and enabled only with item operations and showFieldGroup both true.
				addMenuItem(m, "MNU_NEW_FLD_GRP", ImageManager.imgFieldGroup16, createInboundFieldGroupListener, showItemOperations && showFieldGroup);
			}
			addMenuItem(m, "MNU_NEW_FLD", ImageManager.imgField16, createInboundFieldListener, showItemOperations);
			addMenuItem(m, "MNU_QUICK_FIELD_ADD", ImageManager.imgQuickFieldAdd16, inboundQuickFieldAddListener, showQuickFieldAdd);
			addMenuItem(m, "MNU_NEW_COMMENT", ImageManager.imgComment16, createInboundCommentListener, showItemOperations);
		}
		
		new MenuItem(m, SWT.SEPARATOR);
		addMenuItem(m, "MNU_DEL", ImageManager.imgDelete16, deleteInboundItemListener, showItemOperations);
		new MenuItem(m, SWT.SEPARATOR);
		
		MenuItem itmCopy = new MenuItem(m, SWT.CASCADE);
		itmCopy.setText(LocalizedText.getLocalizedString("MNU_COPY"));
		itmCopy.setImage(ImageManager.imgCopy16);
		// Copy is disabled only for body nodes, so it stays enabled even with nothing selected.
		itmCopy.setEnabled(!isBody);
		itmCopy.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) { InboundController.copyItem(); }
		});

		MenuItem itmPaste = new MenuItem(m, SWT.CASCADE);
		itmPaste.setText(LocalizedText.getLocalizedString("MNU_PASTE"));
		itmPaste.setImage(ImageManager.imgPaste16);
		// Paste is enabled whenever anything is stored under INBOUND_CLIPBOARD, whatever is
		// selected.
		itmPaste.setEnabled((Session.getAttribute("INBOUND_CLIPBOARD") != null)); 
		itmPaste.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) { InboundController.pasteItem(); }
		});
		
		return m;
	}

	/**
	 * Creates outbound tree's pop up menu
	 */
	public static Menu getOutboundItemPopupMenu(Control control, boolean showXMLMenuItems) {
		boolean showItemOperations = true;
		boolean showElseConditionList = false;
		boolean showXMLAttribute = true;
		boolean showFieldGroup = true;
		boolean showRecord = true;
		boolean showFieldAddOnly = false;
		boolean showComment = true;
		// Tracking report entries are shown only when the controller's isShowTrackingReports flag
		// is true, read through the instance.
		boolean showTrackingReportItem = BridgeGateController.getInstance().isShowTrackingReports;
		
		boolean isField = false;
		TreeItem itemListTreeItem = null;
		
		try {
			// Selection comes from the controller's current target tree; the checks below use its
			// first item.
			Tree selectedTree = OutboundController.getCurrentTargetTree();
			TreeItem[] items = selectedTree.getSelection();
			if (items.length == 0) {
				showItemOperations = false;
			} else {
				TreeItem item = items[0];
                // Multi-delimiter templates forbid field groups at a lineage count of 2 or more;
                // EDI templates inside a field group allow one only on a FieldGroupLoop.
                if (OutboundController.isMultiDelimiter() && 
                    Utils.getFieldGroupCountForLineage(item) >= 2) {
                	showFieldGroup = false;
                } else if (OutboundController.isEDI() && 
                    Utils.getFieldGroupCountForLineage(item) >= 1) {
                	showFieldGroup = item.getData() instanceof FieldGroupLoop ;
                } 

                // Multi-delimiter templates hide records inside field groups, but a FieldGroupLoop
                // at count exactly 1 turns records back on for any template type.
                if (OutboundController.isMultiDelimiter() && 
                    Utils.getFieldGroupCountForLineage(item) > 0) {
                	showRecord = false;
                }
                if ((item.getData() instanceof FieldGroupLoop) && 
                    Utils.getFieldGroupCountForLineage(item) == 1) {
                	showRecord = true;
                }

                // A selected ConditionalFields node can take an else list and becomes the anchor
                // for the next-sibling check below.
                if (item.getData() instanceof ConditionalFields) {
					showElseConditionList = true;
					itemListTreeItem = item;
				} else if (item.getData() instanceof Loop) {

					// Don't allow attributes on record elements
					Loop loop = (Loop)item.getData();
					// Loops marked as XML records get no attribute entry.
					if (loop.isXMLRecord()) 
						showXMLAttribute = false;

				} else {

					// Check if we need to disable Add Attribute
					if (item.getData() instanceof Field) {

						Field fld = (Field)item.getData();

						// Every selected item's data is cast to Field; the first item that is not
						// a Field throws ClassCastException, which sets isField false and stops.
						// Example: two Fields selected give true, a Field plus a Loop gives false.
						for (int i = 0; i < items.length; i++) {
							TreeItem currentItem = items[i];
							try {
								Field itemData = (Field)currentItem.getData();
								if (itemData instanceof Field) {
									isField = true;
								}
							}
							catch (Exception e) {
								// One of the selected items is not a field
								isField = false;
								break;
							}
						}

						// Disable attributes on cdata fields
						if (fld.isCDATAElement()) {
							// Attributes are not offered on CDATA element fields.
							showXMLAttribute = false;
						}
					}

					// A child of a ConditionalFields node can also take an else list, anchored on
					// the child itself rather than its parent.
					if (item.getParentItem() != null) {
						TreeItem parentItem = item.getParentItem();
						if (parentItem.getData() instanceof ConditionalFields) {
							showElseConditionList = true;
							itemListTreeItem = item;
						}
					}
				}

				// If we need to show the else condition, we only allow it if there is not a next else condition to this
				// conditional path.
				if (showElseConditionList == true) {
					// An else entry is only offered when the anchor's next sibling is not already
					// an ElseConditionWrapper, so an IF gets at most one else list from this menu.
					TreeItem nextItem = OutboundController.getNextSibling(itemListTreeItem, itemListTreeItem.getParentItem());
					if (nextItem != null) {
						if (nextItem.getData() instanceof ElseConditionWrapper) {
							showElseConditionList = false;
						}
					}
				}

				if (item.getParentItem() != null) {
					TreeItem parentItem = item.getParentItem();
					if (parentItem.getData() instanceof FieldGroupLoop) {
						FieldGroupLoop fgl = (FieldGroupLoop)parentItem.getData();
						// A parent FieldGroupLoop that represents a repeating field sets
						// showFieldAddOnly, which disables record, field group, condition,
						// variable, sequence, plugin, action, comment and tracking entries while
						// leaving New Field usable.
						if (fgl.isRepresentingRepeatingField()) {
							showFieldAddOnly = true;
						}
					}
				}

			}
		}
		catch (Exception e) { }
		
		final Menu m = new Menu(control);
		
		// When requested, offer the XML record, element and attribute items.
		if (showXMLMenuItems) {
			MenuItem itmNewRecord = new MenuItem(m, SWT.CASCADE);
			itmNewRecord.setText(LocalizedText.getLocalizedString("MNU_NEW_REC"));
			itmNewRecord.setImage(ImageManager.imgLoop16);
			itmNewRecord.setEnabled(showItemOperations);
			itmNewRecord.addListener(SWT.Selection, new Listener() {
					@Override
					public void handleEvent(Event e) { OutboundController.createNewXMLRecord(); }
			});
			
			MenuItem itmNewElement = new MenuItem(m, SWT.CASCADE);
			itmNewElement.setText(LocalizedText.getLocalizedString("MNU_NEW_ELEM"));
			itmNewElement.setImage(ImageManager.imgElement16);
			itmNewElement.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event e) { OutboundController.createNewElement(); }
			});
			
			MenuItem itmNewAttribute = new MenuItem(m, SWT.CASCADE);
			itmNewAttribute.setText(LocalizedText.getLocalizedString("MNU_NEW_ATTR"));
			itmNewAttribute.setImage(ImageManager.imgAttribute16);

			// The attribute entry is off without a selection; with one, showXMLAttribute alone
			// decides.
			itmNewAttribute.setEnabled(showItemOperations);
			if (showItemOperations)
				itmNewAttribute.setEnabled(showXMLAttribute);
			
			itmNewAttribute.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event e) { OutboundController.createNewAttribute(); }
			});
			
		} else {
			if (OutboundController.isJSON()) {
				// JSON templates get an always-enabled object entry built through addMenuItem.
				addMenuItem(m, LocalizedText.getLocalizedString("MNU_NEW_OBJECT"), ImageManager.imgRecord16, new Listener() {
					@Override
					public void handleEvent(Event arg0) {
						OutboundController.createNewRecord();
					}
				});
				
			} else {
				MenuItem itmNewRecord = new MenuItem(m, SWT.CASCADE);
				itmNewRecord.setText(LocalizedText.getLocalizedString("MNU_NEW_REC"));
				itmNewRecord.setImage(ImageManager.imgRecord16);
				// Records need showRecord and must not be in field-add-only mode; no selection
				// check applies here.
				itmNewRecord.setEnabled(showRecord && !showFieldAddOnly);
				itmNewRecord.addListener(SWT.Selection, new Listener() {
						@Override
						public void handleEvent(Event e) { OutboundController.createNewRecord(); }
				});
			}
			

			// Check if we support field groups
			if (OutboundController.isNCPDP() || OutboundController.isMultiDelimiter() || 
				OutboundController.isEDI()) {
				MenuItem itmNewFieldGroup = new MenuItem(m, SWT.CASCADE);
				itmNewFieldGroup.setText(LocalizedText.getLocalizedString("MNU_NEW_FLD_GRP"));
				itmNewFieldGroup.setImage(ImageManager.imgFieldGroup16);
				itmNewFieldGroup.setEnabled(showItemOperations && showFieldGroup && !showFieldAddOnly);
				itmNewFieldGroup.addListener(SWT.Selection, new Listener() {
						@Override
						public void handleEvent(Event e) { OutboundController.createNewFieldGroup(); }
				});
			}
			
			MenuItem itmNewField = new MenuItem(m, SWT.CASCADE);
			itmNewField.setText(LocalizedText.getLocalizedString("MNU_NEW_FLD"));
			itmNewField.setImage(ImageManager.imgField16);
			itmNewField.setEnabled(showItemOperations);
			itmNewField.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event e) { OutboundController.createNewField();}
			});
			
			MenuItem itmQuickFieldAdd = new MenuItem(m, SWT.CASCADE);
			itmQuickFieldAdd.setText(LocalizedText.getLocalizedString("MNU_QUICK_FIELD_ADD"));
			itmQuickFieldAdd.setImage(ImageManager.imgQuickFieldAdd16);
			itmQuickFieldAdd.setEnabled(showItemOperations);
			itmQuickFieldAdd.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event e) {
		       	 // Same localized data-type lookup as the inbound quick add, against the current
		       	 // OutboundSash and with "outbound_templates".
		       	 ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
		    	 OutboundSash outboundSash = (OutboundSash)currentSash;
		    	 String dataType = DataType.getDataTypeFromLocalizedType(outboundSash.templatePropertiesScreen.cmbDataType.getText());
		   	 	 new QuickFieldAddDialog("outbound_templates", dataType);
				}
			});
		}
		
		MenuItem itmNewCondField = new MenuItem(m, SWT.CASCADE);
		itmNewCondField.setText(LocalizedText.getLocalizedString("MNU_NEW_COND_FLD_LIST"));
		itmNewCondField.setImage(ImageManager.imgConditionIF16);
		itmNewCondField.setEnabled(showItemOperations  && !showFieldAddOnly);
		itmNewCondField.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event e) { OutboundController.createNewConditionalFieldList(); }
				
		});
		
		// The else entry is created only when an else list is allowed, rather than being created
		// disabled.
		if (showElseConditionList) {
			MenuItem itmNewCondFieldElse = new MenuItem(m, SWT.CASCADE);
			itmNewCondFieldElse.setText(LocalizedText.getLocalizedString("MNU_NEW_COND_FLD_LIST_ELSE"));
			itmNewCondFieldElse.setImage(ImageManager.imgConditionELSE16);
			itmNewCondFieldElse.setEnabled(showItemOperations  && !showFieldAddOnly);
			itmNewCondFieldElse.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event e) { OutboundController.createNewConditionalFieldElseList(); }
			});
		}
		
		MenuItem itmNewVar = new MenuItem(m, SWT.CASCADE);
		itmNewVar.setText(LocalizedText.getLocalizedString("MNU_NEW_VAR"));
		itmNewVar.setImage(ImageManager.imgVariable16);
		itmNewVar.setEnabled(showItemOperations  && !showFieldAddOnly);
		itmNewVar.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) { OutboundController.createNewVariable(); }
		});
		
		MenuItem itmNewVarColl = new MenuItem(m, SWT.CASCADE);
		itmNewVarColl.setText(LocalizedText.getLocalizedString("MNU_NEW_VAR_COLL"));
		itmNewVarColl.setImage(ImageManager.imgVariableCollection16);
		itmNewVarColl.setEnabled(showItemOperations  && !showFieldAddOnly);
		itmNewVarColl.addListener(SWT.Selection, new Listener() {
					@Override
					public void handleEvent(Event e) { OutboundController.createNewVariableCollection(); }
		});
		
		MenuItem itmNewSequence = new MenuItem(m, SWT.CASCADE);
		itmNewSequence.setText(LocalizedText.getLocalizedString("MNU_NEW_SEQ"));
		itmNewSequence.setImage(ImageManager.imgSequence16);
		itmNewSequence.setEnabled(showItemOperations  && !showFieldAddOnly);
		itmNewSequence.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) { OutboundController.createNewSequence(); }
		});
		
		MenuItem itmNewCustomDBField = new MenuItem(m, SWT.CASCADE);
		itmNewCustomDBField.setText(LocalizedText.getLocalizedString("MNU_NEW_CUST_DB_FLD"));
		itmNewCustomDBField.setImage(ImageManager.imgCustomDBField16);
		itmNewCustomDBField.setEnabled(showItemOperations  && !showFieldAddOnly);
		itmNewCustomDBField.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) { OutboundController.createNewCustomDBField(); }
		});

		MenuItem itmNewPlugin = new MenuItem(m, SWT.CASCADE);
		itmNewPlugin.setText(LocalizedText.getLocalizedString("MNU_NEW_PLUG"));
		itmNewPlugin.setImage(ImageManager.imgPlugin16);
		itmNewPlugin.setEnabled(showItemOperations  && !showFieldAddOnly);
		itmNewPlugin.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) { OutboundController.createNewPlugin(); }
		});

		MenuItem itmNewAction = new MenuItem(m, SWT.CASCADE);
		itmNewAction.setText(LocalizedText.getLocalizedString("MNU_NEW_ACTION"));
		itmNewAction.setImage(ImageManager.imgAction16);
		itmNewAction.setEnabled(showItemOperations  && !showFieldAddOnly);
		itmNewAction.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) { OutboundController.createNewAction(); }
		});
		
		if (showComment) {
			MenuItem itmNewComment = new MenuItem(m, SWT.CASCADE);
			itmNewComment.setText(LocalizedText.getLocalizedString("MNU_NEW_COMMENT"));
			itmNewComment.setImage(ImageManager.imgComment16);
			itmNewComment.setEnabled(showItemOperations  && !showFieldAddOnly);
			itmNewComment.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event e) { OutboundController.createNewComment(); }
			});
		}

		// Tracking report items only when the controller has tracking reports switched on
		if (showTrackingReportItem) {
			MenuItem itmNewTrackingReport = new MenuItem(m, SWT.CASCADE);
			itmNewTrackingReport.setText(LocalizedText.getLocalizedString("MNU_NEW_TRACKING_REPORT_ITEM"));
			itmNewTrackingReport.setImage(ImageManager.imgTrackingReport16);
			itmNewTrackingReport.setEnabled(showItemOperations  && !showFieldAddOnly);
			itmNewTrackingReport.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event e) { OutboundController.createNewTrackingReportItem(); }
			});
		}

		new MenuItem(m, SWT.SEPARATOR);
		MenuItem itmDelete = new MenuItem(m, SWT.CASCADE);
		itmDelete.setText(LocalizedText.getLocalizedString("MNU_DEL"));
		itmDelete.setImage(ImageManager.imgDelete16);
		itmDelete.setEnabled(showItemOperations);
		itmDelete.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event e) { OutboundController.deleteItem(); }
		});
		
		new MenuItem(m, SWT.SEPARATOR);

		MenuItem itmCopy = new MenuItem(m, SWT.CASCADE);
		itmCopy.setText(LocalizedText.getLocalizedString("MNU_COPY"));
		itmCopy.setImage(ImageManager.imgCopy16);
		itmCopy.setEnabled(showItemOperations);
		itmCopy.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) { OutboundController.copyItem(); }
		});
		
		MenuItem itmPaste = new MenuItem(m, SWT.CASCADE);
		itmPaste.setText(LocalizedText.getLocalizedString("MNU_PASTE"));
		itmPaste.setImage(ImageManager.imgPaste16);
		// Paste is enabled whenever anything is stored under OUTBOUND_CLIPBOARD.
		itmPaste.setEnabled((Session.getAttribute("OUTBOUND_CLIPBOARD") != null));
		itmPaste.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {OutboundController.pasteItem(); }
		});

		new MenuItem(m, SWT.SEPARATOR);
		// Unmap is created only when every selected item is a Field, and enabled only when item
		// operations, field groups and normal (not add-only) mode all apply.
		if (isField) {
			MenuItem itmUnmap = new MenuItem(m, SWT.CASCADE);
			itmUnmap.setText(LocalizedText.getLocalizedString("MNU_UNMAP"));
			itmUnmap.setImage(ImageManager.imgQuestion16);
			itmUnmap.setEnabled(showItemOperations && showFieldGroup && !showFieldAddOnly);
			itmUnmap.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event e) {OutboundController.umMapField();}
			});	
		}

		return m;
	}

    /*
     * Builds popup and context menus for the outbound, workflow and schedule
     * screens, wiring each menu entry to its handler.
     */


    /** @noinspection ALL*/
    public static Menu getOutboundGlobalSubstitutionsMenu(final Control control) {
        // Global substitutions: new is always enabled, delete needs at least one top-level item in
        // the tree.
        Menu m = new Menu(control);

        MenuItem itmNew = new MenuItem(m, SWT.CASCADE);
        itmNew.setText(LocalizedText.getLocalizedString("MNU_NEW_GLOBAL_SUBSTITUTION"));
        itmNew.setImage(ImageManager.imgGlobalSubstitution16);
        itmNew.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                OutboundController.createGlobalSubstitution();
            }
        });

        new MenuItem(m, SWT.SEPARATOR);

        MenuItem itmDelete = new MenuItem(m, SWT.CASCADE);
        itmDelete.setText(LocalizedText.getLocalizedString("MNU_DEL_GLOBAL_SUBSTITUTION"));
        itmDelete.setImage(ImageManager.imgDelete16);
        Tree globalSubTree = (Tree) control;
        if (globalSubTree.getItems().length <= 0) {
            itmDelete.setEnabled(false);
        }
        itmDelete.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                OutboundController.deleteGlobalSubstitution();
            }
        });

        return m;
    }


    /** @noinspection ALL*/
    public static Menu getOutboundAdvancedPropertiesReplacementPopupMenu(final Control control) {
        Menu m = new Menu(control);

        MenuItem itmNew = new MenuItem(m, SWT.CASCADE);
        itmNew.setText(LocalizedText.getLocalizedString("MNU_NEW_REPLACEMENT"));
        itmNew.setImage(ImageManager.imgGlobalSubstitution16);
        itmNew.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                OutboundController.createOutboundAdvancedPropertiesReplacement();
            }
        });

        new MenuItem(m, SWT.SEPARATOR);

        MenuItem itmDelete = new MenuItem(m, SWT.CASCADE);
        itmDelete.setText(LocalizedText.getLocalizedString("MNU_DEL_REPLACEMENT"));
        itmDelete.setImage(ImageManager.imgDelete16);
        // Here the control is checked with instanceof before the cast, so a non-Tree control
        // leaves delete enabled instead of throwing.
        if (control instanceof Tree) {
            Tree replaceMentTree = (Tree) control;
            if (replaceMentTree.getItems().length <= 0) {
                itmDelete.setEnabled(false);
            }
        }
        itmDelete.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                OutboundController.deleteOutboundAdvancedPropertiesReplacement();
            }
        });

        return m;
    }


    /** @noinspection ALL*/
    public static Menu getOutboundAdvancedPropertiesStrippingPopupMenu(final Control control) {
        Menu m = new Menu(control);

        MenuItem itmNew = new MenuItem(m, SWT.CASCADE);
        itmNew.setText(LocalizedText.getLocalizedString("MNU_NEW_STRIP"));
        itmNew.setImage(ImageManager.imgGlobalSubstitution16);
        itmNew.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                OutboundController.createOutboundAdvancedPropertiesStrip();
            }
        });

        new MenuItem(m, SWT.SEPARATOR);

        MenuItem itmDelete = new MenuItem(m, SWT.CASCADE);
        itmDelete.setText(LocalizedText.getLocalizedString("MNU_DEL_STRIP"));
        itmDelete.setImage(ImageManager.imgDelete16);
        // Same guarded cast for the stripping list.
        if (control instanceof Tree) {
            Tree strippingTree = (Tree) control;
            if (strippingTree.getItems().length <= 0) {
                itmDelete.setEnabled(false);
            }
        }
        itmDelete.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                OutboundController.deleteOutboundAdvancedPropertiesStrip();
            }
        });

        return m;
    }

    /** @noinspection ALL*/
    public static Menu getWfTradingPartnerLookupMenu(final Control control) {
        Menu m = new Menu(control);

        MenuItem itmNew = new MenuItem(m, SWT.CASCADE);
        itmNew.setText(LocalizedText.getLocalizedString("MNU_NEW_LOOKUP_FLD"));
        itmNew.setImage(ImageManager.imgCustomDBField16);
        itmNew.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                // The workflow variant of the trading partner lookup menu calls
                // WorkflowController; the outbound variant below calls OutboundController.
                WorkflowController.createTradingPartnerLookupField();
            }
        });

        new MenuItem(m, SWT.SEPARATOR);

        MenuItem itmDelete = new MenuItem(m, SWT.CASCADE);
        itmDelete.setText(LocalizedText.getLocalizedString("MNU_DEL_LOOKUP_FLD"));
        itmDelete.setImage(ImageManager.imgDelete16);
        Tree tradingPartnerTree = (Tree) control;
        if (tradingPartnerTree.getItems().length <= 0) {
            itmDelete.setEnabled(false);
        }
        itmDelete.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                WorkflowController.deleteTradingPartnerLookupField();
            }
        });

        return m;
    }

    /** @noinspection ALL*/
    public static Menu getOutboundTradingPartnerLookupMenu(final Control control) {
        Menu m = new Menu(control);

        MenuItem itmNew = new MenuItem(m, SWT.CASCADE);
        itmNew.setText(LocalizedText.getLocalizedString("MNU_NEW_LOOKUP_FLD"));
        itmNew.setImage(ImageManager.imgCustomDBField16);
        itmNew.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                OutboundController.createTradingPartnerLookupField();
            }
        });

        new MenuItem(m, SWT.SEPARATOR);

        MenuItem itmDelete = new MenuItem(m, SWT.CASCADE);
        itmDelete.setText(LocalizedText.getLocalizedString("MNU_DEL_LOOKUP_FLD"));
        itmDelete.setImage(ImageManager.imgDelete16);
        Tree tradingPartnerTree = (Tree) control;
        // Deleting a lookup field needs at least one item in the tree.
        if (tradingPartnerTree.getItems().length <= 0) {
            itmDelete.setEnabled(false);
        }
        itmDelete.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                OutboundController.deleteTradingPartnerLookupField();
            }
        });

        return m;
    }


    /** @noinspection ALL*/
    public static Menu getOutboundFieldSubstitutionsMenu(final Control control) {
        Menu m = new Menu(control);

        MenuItem itmNew = new MenuItem(m, SWT.CASCADE);
        itmNew.setText(LocalizedText.getLocalizedString("MNU_NEW_FLD_LEVEL_SUBSTITUTION"));
        itmNew.setImage(ImageManager.imgGlobalSubstitution16);
        itmNew.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                OutboundController.createFieldLevelSubstitution();
            }
        });

        new MenuItem(m, SWT.SEPARATOR);

        MenuItem itmDelete = new MenuItem(m, SWT.CASCADE);
        itmDelete.setText(LocalizedText.getLocalizedString("MNU_DEL_FLD_LEVEL_SUBSTITUTION"));
        itmDelete.setImage(ImageManager.imgDelete16);
        Tree fieldSubtree = (Tree) control;
        // Field-level substitutions follow the same empty-tree rule for delete.
        if (fieldSubtree.getItems().length <= 0) {
            itmDelete.setEnabled(false);
        }
        itmDelete.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                OutboundController.deleteFieldLevelSubstitution();
            }
        });

        return m;
    }


    /** @noinspection ALL*/
    public static Menu getSchedulePopupMenu(final Control control,final Tree tree) {

        // Unlike the workflow menus, both flags start false; an empty selection makes
        // getSelection()[0] throw, which is caught and leaves them false. A Schedule turns on
        // schedule operations; any other item turns on group operations.
        boolean showTemplateOperations = false;
        boolean showWFGroupOperations = false;
        TreeItem item;

        try {
            item = tree.getSelection()[0];
            if (item.getData() instanceof Schedule){
                //Selected item is  schedule
                showTemplateOperations=true;
            }else {
                showWFGroupOperations=true;
            }
        } catch (Exception e1) {

        }

        Menu menu = new Menu(control);

        //<WorkflowGroups>
        MenuItem itmNewGroup = new MenuItem(menu, SWT.PUSH);
        itmNewGroup.setText(LocalizedText.getLocalizedString("MNU_NEW_WF_GROUP"));
        itmNewGroup.setImage(ImageManager.imgRecord16);
        itmNewGroup.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                CreateNewWorkflowGroupDialog createNewWorkflowGroupDialog = new CreateNewWorkflowGroupDialog(tree);
                // Each group operation rebuilds the schedule screen after its dialog or wizard
                // returns.
                SashManager.showScheduleScreen();
            }
        });


        MenuItem itmRenameGroup = new MenuItem(menu, SWT.PUSH);
        itmRenameGroup.setText(LocalizedText.getLocalizedString("MNU_REN_SEL_WF_GROUP"));
        itmRenameGroup.setImage(ImageManager.imgRenameWorkflowGroup16);
        itmRenameGroup.setEnabled(showWFGroupOperations);
        itmRenameGroup.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                try {
                    RenameWorkflowGroupWizard1 renameWorkflowGroupWizard1 = new RenameWorkflowGroupWizard1(tree, new HashMap<String, Object>());
                    SashManager.showScheduleScreen();
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });
        MenuItem itmDeleteGroup = new MenuItem(menu, SWT.PUSH);
        itmDeleteGroup.setText(LocalizedText.getLocalizedString("MNU_DEL_SEL_WF_GROUP"));
        itmDeleteGroup.setImage(ImageManager.imgDeleteWorkflowGroup16);
        itmDeleteGroup.setEnabled(showWFGroupOperations);
        itmDeleteGroup.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                try {
                    ScheduleController.deleteWorkflowGroup();
                    SashManager.showScheduleScreen();
                } catch (Throwable t) {
                    new ExceptionScreen(t);
                }
            }
        });
        //</WorkflowGroups>


        //Separator Schedules after Workflow Groups
        new MenuItem(menu, SWT.SEPARATOR);


         //<Schedules>
        MenuItem itmNewTemplate = new MenuItem(menu, SWT.PUSH);
        itmNewTemplate.setText(LocalizedText.getLocalizedString("MNU_NEW_SCHED_WIZ"));
        // A new schedule is offered whenever anything is selected, group or schedule.
        itmNewTemplate.setEnabled(showWFGroupOperations||showTemplateOperations);
        itmNewTemplate.setImage(ImageManager.imgWizard16);
        itmNewTemplate.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                // The group is re-read from ScheduleController at click time; without one the
                // error box is shown.
                WorkflowGroup wfGroup = ScheduleController.getSelectedWorkflowGroup();
                if (wfGroup != null) {
                    CreateNewScheduleWizard1 createNewScheduleWizard1=new CreateNewScheduleWizard1(tree, new HashMap<String, Object>());

                } else {
                    MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
                    mb.setMessage(LocalizedText.getLocalizedString("BOX_MUST_CREATE_WF_GROUP"));
                    mb.open();
                }
            }
        });
        
        MenuItem itmCopyWorkflow = new MenuItem(menu, SWT.PUSH);
        itmCopyWorkflow.setText(LocalizedText.getLocalizedString("BTN_COPY_EXIST_SCHED"));
        itmCopyWorkflow.setImage(ImageManager.imgCopy16);
        itmCopyWorkflow.setEnabled(showTemplateOperations);
        itmCopyWorkflow.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
            	
            	// The action type is recorded before validation, as in the other copy handlers.
            	Session.setAttribute("MENU_POPUP_ACTION_TYPE", "COPY");
            	
                WorkflowGroup wfGroup = ScheduleController.getSelectedWorkflowGroup();
                if (wfGroup != null) {
                	HashMap props = new HashMap<String, Object>();
                	props.put("TYPE", "COPY");
                	TreeItem[] items = tree.getSelection();
            		if (items.length == 0) {
            			MessageBox box = new MessageBox(shell,
            					SWT.OK | SWT.ICON_ERROR);
            			box.setMessage(LocalizedText
            					.getLocalizedString("BOX_SEL_FILE_TO_COPY"));
            			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            			box.open();
            			return;
            		}

            		if (props.get("TYPE").toString().equals("COPY")) {
            			TreeItem item = items[0];
            			// A top-level item is a group folder and cannot be copied. For Group1 >
            			// Nightly the props get COPYDIR "Group1", COPYFILE "Nightly" and
            			// COPYSCHEDULE the item's data.
            			TreeItem parentItem = item.getParentItem();
            			if (parentItem == null) {
            				MessageBox box = new MessageBox(shell,
            						SWT.OK | SWT.ICON_ERROR);
            				box
            						.setMessage(LocalizedText
            								.getLocalizedString("BOX_SEL_FILE_TO_COPY_")
            								+ item.getText()
            								+ LocalizedText
            										.getLocalizedString("_FRG_IS_A_DIR"));
            				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
            				box.open();
            				return;
            			}

            			props.put("COPYDIR",parentItem.getText());
            			props.put("COPYFILE",item.getText());
            			props.put("COPYSCHEDULE", item.getData());

            		}
            		
                	// The web UIs are reloaded before the third schedule wizard step opens with
                	// the props.
                	SashManager.readloadWebUIs();
                    CreateNewScheduleWizard3 createNewScheduleWizard3=new CreateNewScheduleWizard3(tree,props);

                } else {
                    MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
                    mb.setMessage(LocalizedText.getLocalizedString("BOX_MUST_CREATE_WF_GROUP"));
                    mb.open();
                }
            }
        });

        MenuItem itmRenameTemplate = new MenuItem(menu, SWT.PUSH);
        itmRenameTemplate.setText(LocalizedText.getLocalizedString("MNU_REN_SCHED"));
        itmRenameTemplate.setImage(ImageManager.imgRenameSchedule16);
        itmRenameTemplate.setEnabled(showTemplateOperations);
        itmRenameTemplate.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                RenameScheduleWizard1 renameScheduleWizard1 = new RenameScheduleWizard1(tree, new HashMap<String, Object>());
            }
        });

        MenuItem itmDeleteTemplate = new MenuItem(menu, SWT.PUSH);
        itmDeleteTemplate.setText(LocalizedText.getLocalizedString("MNU_DEL_SEL_SCHED"));
        itmDeleteTemplate.setImage(ImageManager.imgDeleteSchedule16);
        itmDeleteTemplate.setEnabled(showTemplateOperations);
        itmDeleteTemplate.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                // Delete, reload and revision history act on the controller's selected schedule.
                ScheduleController.deleteSchedule();
            }
        });

        MenuItem itmReloadTemplate = new MenuItem(menu, SWT.PUSH);
        itmReloadTemplate.setText(LocalizedText.getLocalizedString("MNU_RELOAD_SCHED"));
        itmReloadTemplate.setImage(ImageManager.imgReloadSchedule16);
        itmReloadTemplate.setEnabled(showTemplateOperations);
        itmReloadTemplate.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                ScheduleController.reloadSchedule();
            }
        });
       //</Schedules>


        //<Revision History>
        MenuItem itmRevision = new MenuItem(menu, SWT.CASCADE);
        itmRevision.setText(LocalizedText.getLocalizedString("LBL_LOCAL_REVISION_HISTORY"));
        itmRevision.setImage(ImageManager.imgRevisionHistory16);
        itmRevision.setEnabled(showTemplateOperations);
        itmRevision.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
               ScheduleController.localRevisionSchedule();
            }
        });
        //</Revision History>
        return menu;
    }



    /** @noinspection ALL*/
    public static Menu getScheduleAssocWfPopupMenu(final Control control,final Tree tree) {

        boolean showTemplateOperations = false;
        TreeItem item;

        try {
            // Only a Workflow whose parent item holds a WorkflowGroup records both names;
            // exceptions, including an empty selection, are swallowed and keep the earlier values.
            item = tree.getSelection()[0];
            if (item.getData() instanceof Workflow){
                //Selected item is a workflow
                showTemplateOperations=true;
                schedWfName=((Workflow)item.getData()).getName();
                schedWfGroupName=((WorkflowGroup)item.getParentItem().getData()).getName();
            }
        } catch (Exception e1) {

        }

        Menu menu = new Menu(control);

        //<Workflow>
        MenuItem itmRemoveWf = new MenuItem(menu, SWT.CASCADE);
        itmRemoveWf.setText(LocalizedText.getLocalizedString("MNU_REMOVE_ASSOC_WORKFLOW"));
        itmRemoveWf.setImage(ImageManager.imgDelete16);
        itmRemoveWf.setEnabled(showTemplateOperations);
        itmRemoveWf.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                // Removes the selected associated workflow from the schedule through
                // ScheduleController.
                ScheduleController.removeAssocWorkflowFromSchedule();
            }
        });


        MenuItem itmManageWf = new MenuItem(menu, SWT.CASCADE);
        itmManageWf.setText(LocalizedText.getLocalizedString("MNU_MANAGE_WORKFLOW"));
        itmManageWf.setImage(ImageManager.imgWorkflow16);
        itmManageWf.setEnabled(showTemplateOperations);
        itmManageWf.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                // The recorded workflow, group and current account are written into the
                // WorkflowSash preference node before the workflow screen is shown; null values
                // are skipped, so earlier preference values remain.
                Preferences prefs = Preferences.of("/bridgegate/client/4.0/WorkflowSash");
                // if workflow name on schedule is set, place it in SELECTED_WORKFLOW pref key
                if (schedWfName != null) {
                	prefs.put("SELECTED_WORKFLOW", schedWfName);
                }
                // same for workflow group
                if (schedWfGroupName != null) {
                	prefs.put("SELECTED_WORKFLOW_GROUP", schedWfGroupName);
                }
                // select account that has the selected workflow
                if (Session.getAttribute("ACCOUNT_NAME") != null) {
                	prefs.put("ACCOUNT_NAME",(String)Session.getAttribute("ACCOUNT_NAME"));
                }
                SashManager.showWorkflowScreen();
            }
        });


        return menu;
    }


    /** @noinspection ALL*/
    public static Menu getScheduleAssocCalPopupMenu(final Control control,final Tree tree) {

        boolean showCalendarOperations = false;

        // Calendar entries need at least one selected item, with no check on its type.
        if (tree.getSelectionCount() > 0){
        		showCalendarOperations=true;
        }

        Menu menu = new Menu(control);

        MenuItem itmRemoveCal = new MenuItem(menu, SWT.CASCADE);
        itmRemoveCal.setText(LocalizedText.getLocalizedString("MNU_REMOVE_ASSOC_CALENDAR"));
        itmRemoveCal.setImage(ImageManager.imgDelete16);
        itmRemoveCal.setEnabled(showCalendarOperations);
        itmRemoveCal.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                ScheduleController.removeAssocCalendarFromSchedule();
            }
        });



        MenuItem itmViewCal = new MenuItem(menu, SWT.CASCADE);
        itmViewCal.setText(LocalizedText.getLocalizedString("MNU_VIEW_CALENDAR_DATES"));
        itmViewCal.setImage(ImageManager.imgCalendar16);
        itmViewCal.setEnabled(showCalendarOperations);
        itmViewCal.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                // Views the dates for the selection in the tree this menu was built for.
                ScheduleController.viewCalendarDates(tree);
            }
        });


        return menu;
    }


    /** @noinspection ALL*/
    public static Menu getScheduleAvailWfPopupMenu(final Control control,final Tree tree) {

        boolean showTemplateOperations = false;
        TreeItem item;
        try {
            // Same recording of workflow and group names as the associated-workflow menu; both
            // menus write the shared static fields.
            item = tree.getSelection()[0];
            if (item.getData() instanceof Workflow){
                //Selected item is a workflow
                showTemplateOperations=true;
                schedWfName=((Workflow)item.getData()).getName();
                schedWfGroupName=((WorkflowGroup)item.getParentItem().getData()).getName();
            }
        } catch (Exception e1) {
        }

        Menu menu = new Menu(control);


        MenuItem itmRemoveWf = new MenuItem(menu, SWT.CASCADE);
        itmRemoveWf.setText(LocalizedText.getLocalizedString("MNU_ASSOC_WORKFLOW"));
        itmRemoveWf.setImage(ImageManager.imgPlugin16);
        itmRemoveWf.setEnabled(showTemplateOperations);
        itmRemoveWf.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                // Associates the selected available workflow with the schedule.
                ScheduleController.assocWorkflowWithSchedule();
            }
        });


        MenuItem itmManageWf = new MenuItem(menu, SWT.CASCADE);
        itmManageWf.setText(LocalizedText.getLocalizedString("MNU_MANAGE_WORKFLOW"));
        itmManageWf.setImage(ImageManager.imgWorkflow16);
        itmManageWf.setEnabled(showTemplateOperations);
        itmManageWf.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                Preferences prefs = Preferences.of("/bridgegate/client/4.0/WorkflowSash");
                // if workflow name on schedule is set, place it in SELECTED_WORKFLOW pref key
                if (schedWfName != null) {
                	prefs.put("SELECTED_WORKFLOW", schedWfName);
                }
                // same for workflow group
                if (schedWfGroupName != null) {
                	prefs.put("SELECTED_WORKFLOW_GROUP", schedWfGroupName);
                }
                // select account that has the selected workflow
                if (Session.getAttribute("ACCOUNT_NAME") != null) {
                	prefs.put("ACCOUNT_NAME",(String)Session.getAttribute("ACCOUNT_NAME"));
                }
                // Shows the workflow screen after writing the same preference keys as the
                // associated-workflow menu.
                SashManager.showWorkflowScreen();
            }
        });


        return menu;
    }


	/**
	 * Get the schedule available calendar popup menu.
	 * 
	 * @return Menu
	 */
	public static Menu getScheduleAvailCalPopupMenu(Control control, final Tree tree) {		
		boolean showCalendarOperations = false;
		//if an item in the available calendars list is selected, give some more options 
		if (tree.getSelectionCount() > 0) {
			showCalendarOperations = true;
		}
		
		Menu menu = new Menu(control);
		
		MenuItem itmAssocCal = new MenuItem(menu, SWT.CASCADE);
		itmAssocCal.setText(LocalizedText.getLocalizedString("MNU_ASSOC_CALENDAR"));
		itmAssocCal.setImage(ImageManager.imgPlugin16);
		itmAssocCal.setEnabled(showCalendarOperations);
		
		itmAssocCal.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				ScheduleController.assocCalendarWithSchedule();
			}
		});
		
		MenuItem itmViewCal = new MenuItem(menu, SWT.CASCADE);
		itmViewCal.setText(LocalizedText.getLocalizedString("MNU_VIEW_CALENDAR_DATES"));
		itmViewCal.setImage(ImageManager.imgCalendar16);
		itmViewCal.setEnabled(showCalendarOperations);
		
		itmViewCal.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				ScheduleController.viewCalendarDates(tree);
			}
		});
		
		return menu;
	}
	
	/**
	 * Get the Data Connection popup menu.
	 * 
	 * @return Menu
	 */
	public static Menu getDataConnectionPopupMenu(Control control) {
		Menu menu = new Menu(control);
		
		MenuItem itmNewDataConnection = new MenuItem(menu, SWT.CASCADE);
		itmNewDataConnection.setText(LocalizedText.getLocalizedString("BTN_NEW_DATA_CONN"));
		itmNewDataConnection.setImage(ImageManager.imgCustomDBField16);
		
		itmNewDataConnection.addListener(SWT.Selection, new Listener() {
					public void handleEvent(Event e) {						
						// Each handler fetches the data connection dialog from
						// DATA_CONNECTION_DIALOG at click time, so that dialog must have
						// registered itself there.
						DataConnectionDialog dialog = (DataConnectionDialog) Session.getAttribute("DATA_CONNECTION_DIALOG");
						dialog.createNewDataConnection();
					}
		});
		
		MenuItem itmDelete = new MenuItem(menu, SWT.CASCADE);
		itmDelete.setText(LocalizedText.getLocalizedString("BTN_DEL_DATA_CONN"));
		itmDelete.setImage(ImageManager.imgDelete16);
		Tree inTree = (Tree) control;
		// Delete is disabled for an empty tree; copy has no enabling condition.
		if(inTree.getItems().length <= 0){
			itmDelete.setEnabled(false);
		}
		
		itmDelete.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				DataConnectionDialog dialog = (DataConnectionDialog) Session.getAttribute("DATA_CONNECTION_DIALOG");
				dialog.deleteDataConnection();
			}
		});
		
		new MenuItem(menu, SWT.SEPARATOR);
		
		MenuItem itmCopy = new MenuItem(menu, SWT.CASCADE);
		itmCopy.setText(LocalizedText.getLocalizedString("MNU_COPY"));
		itmCopy.setImage(ImageManager.imgCopy16);
		
		itmCopy.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				DataConnectionDialog dialog = (DataConnectionDialog) Session.getAttribute("DATA_CONNECTION_DIALOG");
				dialog.copyDataConnection();				
			}
		});		

		MenuItem itmPaste = new MenuItem(menu, SWT.CASCADE);
		itmPaste.setText(LocalizedText.getLocalizedString("MNU_PASTE"));
		itmPaste.setImage(ImageManager.imgPaste16);
		
		/* only when we have something cut or copied that could be pasted here */
		if(Session.getAttribute("DATA_CONNECTION_CLIPBOARD") != null &&
		   	   Session.getAttribute("DATA_CONNECTION_CLIPBOARD_SOURCE_TO_PASTE_FROM").equals("COPY")) { 
				@SuppressWarnings("unchecked")
				ArrayList<DataConnection> dcItems = (ArrayList<DataConnection>) Session.getAttribute("DATA_CONNECTION_CLIPBOARD");
				if(dcItems.size() > 0) {
					itmPaste.setEnabled(true);
				} else {
					itmPaste.setEnabled(false);
				}
			} else {
				itmPaste.setEnabled(false);
			}
		
		itmPaste.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				DataConnectionDialog dialog = (DataConnectionDialog) Session.getAttribute("DATA_CONNECTION_DIALOG");
				dialog.pasteDataConnection();
			}
		});
		
		
		return menu;
	}
	
	
	/**
	 * Get the Data Depot popup menu.
	 * 
	 * @return Menu
	 */
	public static Menu getDataDepotPopupMenu(Control control, Tree dataDepotTree) {
		Menu menu = new Menu(control);
		
		MenuItem itmNewDataDepot = new MenuItem(menu, SWT.CASCADE);
		itmNewDataDepot.setText(LocalizedText.getLocalizedString("BTN_NEW_DATA_DEPOT"));
		itmNewDataDepot.setImage(ImageManager.imgCustomDBField16);
		
		itmNewDataDepot.addListener(SWT.Selection, new Listener() {
					public void handleEvent(Event e) {						
						// All depot handlers resolve the dialog from DATA_DEPOT_DIALOG when
						// clicked.
						DataDepotDialog dialog = (DataDepotDialog) Session.getAttribute("DATA_DEPOT_DIALOG");
						dialog.createNewDataDepot();
					}
		});
		
		MenuItem itmDelete = new MenuItem(menu, SWT.CASCADE);
		itmDelete.setText(LocalizedText.getLocalizedString("BTN_DEL_DATA_DEPOT"));
		itmDelete.setImage(ImageManager.imgDelete16);
		
		itmDelete.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				DataDepotDialog dialog = (DataDepotDialog) Session.getAttribute("DATA_DEPOT_DIALOG");
				dialog.deleteDataDepot();
			}
		});
		
		new MenuItem(menu, SWT.SEPARATOR);
		
		final MenuItem itmCopy = new MenuItem(menu, SWT.CASCADE);
		itmCopy.setText(LocalizedText.getLocalizedString("MNU_COPY"));
		itmCopy.setImage(ImageManager.imgCopy16);
		
		itmCopy.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				DataDepotDialog dialog = (DataDepotDialog) Session.getAttribute("DATA_DEPOT_DIALOG");
				dialog.copyDataDepot();
			}
		});		

		final MenuItem itmPaste = new MenuItem(menu, SWT.CASCADE);
		itmPaste.setText(LocalizedText.getLocalizedString("MNU_PASTE"));
		itmPaste.setImage(ImageManager.imgPaste16);
		// Paste starts enabled whenever DATA_DEPOT_CLIPBOARD is set.
		if(Session.getAttribute("DATA_DEPOT_CLIPBOARD") == null) {
			itmPaste.setEnabled(false);
		} else {
			itmPaste.setEnabled(true);
		}
		itmPaste.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				DataDepotDialog dialog = (DataDepotDialog) Session.getAttribute("DATA_DEPOT_DIALOG");
				dialog.pasteDataDepot();
				// After one paste the item disables itself for the rest of this menu's life.
				itmPaste.setEnabled(false);
			}
		});
		
		// With no depots in the tree, copy and delete are turned off; paste keeps its
		// clipboard-based state.
		if(dataDepotTree.getItems().length <= 0){
			itmCopy.setEnabled(false);
			itmDelete.setEnabled(false);
			if(Session.getAttribute("DATA_DEPOT_CLIPBOARD") == null) {
				itmPaste.setEnabled(false);
			}
		}
		
		return menu;
	}

	
	/**
	 * Get the Tracking Report popup menu
	 * 
	 * @return Menu
	 */
	public static Menu getTrackingReportPopupMenu(Control control, Tree trackingReportTree) {
		Menu menu = new Menu(control);
		
		MenuItem itmNewTrackingReport = new MenuItem(menu, SWT.CASCADE);
		itmNewTrackingReport.setText(LocalizedText.getLocalizedString("BTN_NEW_TRACKING_REPORT"));
		itmNewTrackingReport.setImage(ImageManager.imgCustomDBField16);
		
		itmNewTrackingReport.addListener(SWT.Selection, new Listener() {
					public void handleEvent(Event e) {						
						// All tracking report handlers resolve the dialog from
						// TRACKING_REPORTS_DIALOG when clicked.
						TrackingReportsDialog dialog = (TrackingReportsDialog) Session.getAttribute("TRACKING_REPORTS_DIALOG");
						dialog.createNewTrackingReport();
					}
		});
		
		MenuItem itmDelete = new MenuItem(menu, SWT.CASCADE);
		itmDelete.setText(LocalizedText.getLocalizedString("BTN_DEL_TRACKING_REPORT"));
		itmDelete.setImage(ImageManager.imgDelete16);
		
		itmDelete.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				TrackingReportsDialog dialog = (TrackingReportsDialog) Session.getAttribute("TRACKING_REPORTS_DIALOG");
				dialog.deleteTrackingReport();
			}
		});
		
		new MenuItem(menu, SWT.SEPARATOR);
		
		final MenuItem itmCopy = new MenuItem(menu, SWT.CASCADE);
		// Paste is created right after Copy so the two sit next to each other; its text and image
		// are set further down.
		final MenuItem itmPaste = new MenuItem(menu, SWT.CASCADE);
		itmCopy.setText(LocalizedText.getLocalizedString("MNU_COPY"));
		itmCopy.setImage(ImageManager.imgCopy16);
		
		itmCopy.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				TrackingReportsDialog dialog = (TrackingReportsDialog) Session.getAttribute("TRACKING_REPORTS_DIALOG");
				dialog.copyTrackingReport();
			}
		});		

		itmPaste.setText(LocalizedText.getLocalizedString("MNU_PASTE"));
		itmPaste.setImage(ImageManager.imgPaste16);
		if(Session.getAttribute("DATA_DEPOT_CLIPBOARD") == null) {
			itmPaste.setEnabled(false);
		} else {
			itmPaste.setEnabled(true);
		}
		itmPaste.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				TrackingReportsDialog dialog = (TrackingReportsDialog) Session.getAttribute("TRACKING_REPORTS_DIALOG");
				dialog.pasteTrackingReport();
				
				//clear the clipboard
				Session.setAttribute("TRACKING_REPORTS_CLIPBOARD", null);
				Session.setAttribute("TRACKING_REPORTS_CLIPBOARD_SOURCE", null);
			}
		});
		
		// This block sets the final states and overrides the earlier paste setting: an empty tree
		// turns off copy, delete and paste; otherwise copy and delete are on and paste follows
		// TRACKING_REPORTS_CLIPBOARD.
		if(trackingReportTree.getItems().length <= 0){
			itmCopy.setEnabled(false);
			itmDelete.setEnabled(false);
			itmPaste.setEnabled(false);
		} else {
			itmCopy.setEnabled(true);
			itmDelete.setEnabled(true);
			if(Session.getAttribute("TRACKING_REPORTS_CLIPBOARD") != null)
				itmPaste.setEnabled(true);
			else
				itmPaste.setEnabled(false);
		}
		
		return menu;
	}

	
	/**
	 * Get the Workflow Variable popup menu.
	 * 
	 * @return Menu
	 */
	public static Menu getWorkflowVariablePopupMenu(Control control) {
		Menu menu = new Menu(control);
		
		MenuItem itmNewTemplate = new MenuItem(menu, SWT.PUSH);
		itmNewTemplate.setText(LocalizedText.getLocalizedString("MNU_NEW_VAR_ACT"));
		itmNewTemplate.setImage(ImageManager.imgVariable16);
		
		itmNewTemplate.addListener(SWT.Selection, new Listener() {
					public void handleEvent(Event event) {						
						// New variable action on the workflow screen calls
						// createNewVariableAction(true).
						WorkflowController.createNewVariableAction(true);
					}
		});
		
		new MenuItem(menu, SWT.SEPARATOR);
		
		MenuItem itmDeleteTemplate = new MenuItem(menu, SWT.PUSH);
		itmDeleteTemplate.setText(LocalizedText.getLocalizedString("MNU_DEL_VAR_ACT"));
		itmDeleteTemplate.setImage(ImageManager.imgDelete16);
		
		Tree variableTree = (Tree) control;
		// Delete needs at least one variable action in the tree; copy and paste are always
		// enabled.
		if(variableTree.getItems().length <= 0){
			itmDeleteTemplate.setEnabled(false);
		}
		
		itmDeleteTemplate.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				WorkflowController.deleteVariableAction();				
			}
		});
		
		new MenuItem(menu, SWT.SEPARATOR);

		MenuItem itmCopyTemplate = new MenuItem(menu, SWT.PUSH);
		itmCopyTemplate.setText(LocalizedText.getLocalizedString("MNU_COPY_VAR_ACT"));
		itmCopyTemplate.setImage(ImageManager.imgCopy16);
		
		itmCopyTemplate.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				WorkflowController.copyVariableAction();
			}
		});

		new MenuItem(menu, SWT.SEPARATOR);
		
		MenuItem itmPasteTemplate = new MenuItem(menu, SWT.PUSH);
		itmPasteTemplate.setText(LocalizedText.getLocalizedString("MNU_PASTE_VAR_ACT"));
		itmPasteTemplate.setImage(ImageManager.imgPaste16);
		
		itmPasteTemplate.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				WorkflowController.pasteAlreadyCopiedVariableAction();
			}
		});
		
		return menu;
	}
	
	/**
	 * Get the Workflow Item popup menu.
	 * 
	 * @return Menu
	 */
	public static Menu getWorkflowItemPopupMenu(Control control) {
		//define if we should display the ELSE section... depends on if an ItemList 
		//has already been added. Only one per IF is allowed, and it must be added after an IF.
		boolean showElseConditionList = false;
		// Read through the instance like the outbound item menu; decides whether the tracking
		// report entry is created.
		boolean showTrackingReportItem = BridgeGateController.getInstance().isShowTrackingReports;
		TreeItem itemListTreeItem = null;
		
		//get the tree and selected item. If a <code>ItemList</code> is selected, then it must be 
		//the last item before the start of an IF-ELSE section
		try {
			// The current sash must be a WorkflowSash; any failure is swallowed and leaves the
			// else entry hidden.
			ClientSashForm currentSash =(ClientSashForm) Session.getAttribute("CURRENT_SASH");
			WorkflowSash sash = (WorkflowSash) currentSash;
			Tree workflowItemTree = sash.workflowItemTree;
			TreeItem[] items = workflowItemTree.getSelection();
			if(items.length > 0) {
				TreeItem item = items[0];
				// A selected ItemList offers an else block anchored on itself; a LoopItem anchors
				// but offers none; otherwise the parent is examined the same way, one level only.
				// Example: an item inside an IF list has an ItemList parent, so the else block is
				// offered anchored on that parent.
				if(item.getData() instanceof ItemList) {
					showElseConditionList = true;
						
					itemListTreeItem = item;
				} else if(item.getData() instanceof LoopItem) {
					showElseConditionList = false;
					itemListTreeItem = item;
				} else if( item.getParentItem() != null ) {				
					item = item.getParentItem();
					if( item.getData() instanceof ItemList) {
						showElseConditionList = true;
						itemListTreeItem = item;
					} else if(item.getData() instanceof LoopItem) {
						showElseConditionList = false;
						itemListTreeItem = item;
					}
				}
			}
			
			if(showElseConditionList) {
				// The else block is dropped when the anchor's next sibling is already an
				// ElseWfItemWrapper.
				TreeItem nextItem = WorkflowController.getNextSibling(itemListTreeItem, itemListTreeItem.getParentItem());
				if(nextItem != null && nextItem.getData() instanceof ElseWfItemWrapper) {
					showElseConditionList = false;
				}				
			}
			
		} catch(Exception e) { }
		
		Menu m = new Menu(control);
		
		MenuItem itmGetData = new MenuItem(m, SWT.CASCADE);
		itmGetData.setText(LocalizedText.getLocalizedString("MNU_NEW_GET_DATA"));
		itmGetData.setImage(ImageManager.imgInboundTemplate16);		
		// Get data uses a lambda; the other entries use anonymous listeners, with the same effect.
		itmGetData.addListener(SWT.Selection, e -> WorkflowController.createNewGetData());
		
		
		MenuItem itemNewTranslate = new MenuItem(m, SWT.CASCADE);
		itemNewTranslate.setText(LocalizedText.getLocalizedString("MNU_NEW_TRANSLATE"));
		itemNewTranslate.setImage(ImageManager.imgTranslate16);
		
		itemNewTranslate.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {				
				WorkflowController.createNewTranslate();
			}
		});
		
		MenuItem itemSendData = new MenuItem(m, SWT.CASCADE);
		itemSendData.setText(LocalizedText.getLocalizedString("MNU_NEW_SEND_DATA"));
		itemSendData.setImage(ImageManager.imgOutboundTemplate16);
		
		itemSendData.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				WorkflowController.createNewSendData();				
			}
		});
		
		MenuItem itemVariable = new MenuItem(m, SWT.CASCADE);
		itemVariable.setText(LocalizedText.getLocalizedString("MNU_NEW_VAR"));
		itemVariable.setImage(ImageManager.imgVariable16);
		
		itemVariable.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				WorkflowController.createNewVariable();				
			}
		});

		MenuItem itmNewLoopItem = new MenuItem(m, SWT.CASCADE);
		itmNewLoopItem.setText(LocalizedText.getLocalizedString("MNU_NEW_LOOP"));
		itmNewLoopItem.setImage(ImageManager.imgLoopItem16);
		
		itmNewLoopItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				WorkflowController.createNewLoopItem();				
			}
		});
		
		MenuItem itmNewItemList = new MenuItem(m, SWT.CASCADE);
		itmNewItemList.setText(LocalizedText.getLocalizedString("MNU_NEW_ITEM_LIST"));
		itmNewItemList.setImage(ImageManager.imgConditionIF16);
				
		itmNewItemList.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				WorkflowController.createNewItemList();				
			}
		});
		
		if(showElseConditionList) {
			MenuItem itmNewElseItemList = new MenuItem(m, SWT.CASCADE);
			itmNewElseItemList.setText(LocalizedText.getLocalizedString("MNU_NEW_ELSE_BLOCK"));
			itmNewElseItemList.setImage(ImageManager.imgConditionELSE16);
	
			itmNewElseItemList.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					WorkflowController.createNewItemListElseBlock();				
				}
			});
		}
		
		MenuItem itmNewPlugin = new MenuItem(m, SWT.CASCADE);
		itmNewPlugin.setText(LocalizedText.getLocalizedString("MNU_NEW_PLUG"));
		itmNewPlugin.setImage(ImageManager.imgPlugin16);
		
		itmNewPlugin.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				WorkflowController.createNewCallPlugin();				
			}
		});
		
		MenuItem itmNewCallWorkflow = new MenuItem(m, SWT.CASCADE);
		itmNewCallWorkflow.setText(LocalizedText.getLocalizedString("MNU_NEW_CALL_WF"));
		itmNewCallWorkflow.setImage(ImageManager.imgWorkflow16);
		
		itmNewCallWorkflow.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				WorkflowController.createNewCallWorkflow();				
			}
		});
		
		MenuItem itmNewTPLookup = new MenuItem(m, SWT.CASCADE);
		itmNewTPLookup.setText(LocalizedText.getLocalizedString("MNU_NEW_TP_LOOKUP"));
		itmNewTPLookup.setImage(ImageManager.imgTradingPartner16);
		
		itmNewTPLookup.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				WorkflowController.createNewTradingPartnerLookup();
			}
		});
		
		MenuItem itmNewAction = new MenuItem(m, SWT.CASCADE);
		itmNewAction.setText(LocalizedText.getLocalizedString("MNU_NEW_ACTION"));
		itmNewAction.setImage(ImageManager.imgAction16);
		
		itmNewAction.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				WorkflowController.createActionItem();
			}
		});
		
		MenuItem itmNewComment = new MenuItem(m, SWT.CASCADE);
		itmNewComment.setText(LocalizedText.getLocalizedString("MNU_USE_COMMENT"));
		itmNewComment.setImage(ImageManager.imgComment16);
		
		itmNewComment.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				WorkflowController.createCommentItem();
			}
		});
		
		MenuItem itmNewErrorHandler = new MenuItem(m, SWT.CASCADE);
		itmNewErrorHandler.setText(LocalizedText.getLocalizedString("MNU_USE_ERR_HANDLER"));
		itmNewErrorHandler.setImage(ImageManager.imgError16);
		
		itmNewErrorHandler.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				WorkflowController.createNewErrorHandlerWfItem();
			}
		});
		
		if(showTrackingReportItem) {
			MenuItem itmNewTrackingReport = new MenuItem(m, SWT.CASCADE);
			itmNewTrackingReport.setText(LocalizedText.getLocalizedString("MNU_NEW_TRACKING_REPORT_ITEM"));
			itmNewTrackingReport.setImage(ImageManager.imgTrackingReport16);
			
			itmNewTrackingReport.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					WorkflowController.createNewTrackingReportItem();
				}
			});
		}
		
		new MenuItem(m, SWT.SEPARATOR);
		
		MenuItem itmDelete = new MenuItem(m, SWT.CASCADE);
		itmDelete.setText(LocalizedText.getLocalizedString("MNU_DEL_WF_ITEM"));
		itmDelete.setImage(ImageManager.imgDelete16);
		
		itmDelete.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				WorkflowController.deleteWorkflowItem();				
			}
		});

		new MenuItem(m, SWT.SEPARATOR);
		
		MenuItem itmCopy = new MenuItem(m, SWT.CASCADE);
		itmCopy.setText(LocalizedText.getLocalizedString("MNU_COPY"));
		itmCopy.setImage(ImageManager.imgCopy16);
		
		itmCopy.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				WorkflowController.copyWorkflowItem();				
			}
		});
		
		MenuItem itmPaste = new MenuItem(m, SWT.CASCADE);
		itmPaste.setText(LocalizedText.getLocalizedString("MNU_PASTE"));
		itmPaste.setImage(ImageManager.imgPaste16);
		
		// Paste is enabled whenever WORKFLOW_CLIPBOARD holds anything.
		if(Session.getAttribute("WORKFLOW_CLIPBOARD") == null) {
			itmPaste.setEnabled(false);
		} else {
			itmPaste.setEnabled(true);
		}
		
		itmPaste.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				// Any Throwable from pasting is discarded without a message.
				try {
					WorkflowController.pasteWorkflowItem();
				} catch (Throwable t) {}
			}
		});
		
		return m;
	}
	private static boolean checkTransferItemLockRecurse(TreeItem i, String userName) {
		// Returns true only when neither this item nor any descendant is the no-permission
		// placeholder or the whole-server node, and every lock marker names userName. The labels
		// are compared with localized strings, so they match in the current language only.
		String itemText = i.getText();

		if ( LocalizedText.getLocalizedString(
				"LBL_NO_XFER_PERMISSION")
				.equals(itemText) ) {
			return false;	// short circuit... no xfer permission
		}
		if ( LocalizedText.getLocalizedString(
				"TIT_BG_SERV")
				.equals(itemText) ) {
			return false;	// short circuit... viewing contents whole server
		}

		// The marker follows two spaces and an opening bracket and must close with "]". Example:
		// "orders.xml  [user1]" yields "user1", which passes for user1 and fails for user2; text
		// without the marker passes.
		if ( itemText.indexOf("  [") != -1 ) { // still have to compensate for the tag
			String marker = itemText.substring(itemText.indexOf("  [")+3);
			marker = marker.substring(0, marker.indexOf("]"));
			if ( !marker.equals(userName) ) 
				return false;
		} 

		// check the children as well
		if (i.getItemCount() > 0) {

			// Children are checked depth-first and the first failure returns at once.
			TreeItem[] subItems = i.getItems();
			for ( int cntr = 0; cntr < subItems.length; cntr++ ) {
				TreeItem ti = subItems[cntr];
				if ( !checkTransferItemLockRecurse(ti, userName) ) {
					return false;	// short circuit
				}
			}
		}
		return true;
	}

	/**
	 * Builds the popup menu for the remote transfer tree.
	 */
	public static Menu getRemoteTransferMenu(Control control, final String userName, boolean isAdmin) {

		boolean lockIsAllowed = true;	// if found not to be
		boolean unlockIsAllowed = true;	// ditto
		boolean deleteIsAllowed = true;	// if found not to be
		boolean revisionHistoryAllowed = true;
		// determine if we have any items             
		ClientSashForm currentSash = (ClientSashForm) Session
				.getAttribute("CURRENT_SASH");
		TransferSash sash = (TransferSash) currentSash;
		Tree serverTree = sash.serverTree;
		TreeItem[] items = serverTree.getSelection();

		// determine allowances only if user is not an admin
		if ( !isAdmin ) {
			for (int cntr = 0; cntr < items.length; cntr++) {
				TreeItem i = items[cntr];
				if ( !checkTransferItemLockRecurse(i, userName) ) {
					lockIsAllowed = false;
					unlockIsAllowed = false;
					deleteIsAllowed = false; // at least one found not to be, short circuit out
					break;
				}
			}
		}

		// Revision history needs exactly one selected item with no children.
		if ( items.length != 1 ) {
			revisionHistoryAllowed = false;	// only allow if 1 selected, and of course must be a root node (no children)
		}
		else {
			TreeItem i = items[0];
			if ( i.getItemCount() > 0 ) { // rats, has children
				revisionHistoryAllowed = false;
			}					
		}

		Menu menu = new Menu(control);
		MenuItem itmLock = new MenuItem(menu, SWT.CASCADE);
		itmLock.setText(LocalizedText.getLocalizedString(
				"MNU_LOCK_SEL_ITEM"));
		itmLock.setImage(ImageManager.imgTransferLock16);
		itmLock.setEnabled(lockIsAllowed);
		itmLock.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Locking marks the selection with userName; unlocking below passes the string
				// "null" instead.
				TransferController.mark(userName);
			}
		});
		MenuItem itmUnlock = new MenuItem(menu, SWT.CASCADE);
		itmUnlock.setText(LocalizedText.getLocalizedString(
				"MNU_UNLOCK_SEL_ITEM"));
		itmUnlock.setImage(ImageManager.imgTransferUnlock16);
		itmUnlock.setEnabled(unlockIsAllowed);
		itmUnlock.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				TransferController.mark("null");
			}
		});
		new MenuItem(menu, SWT.SEPARATOR);
		MenuItem itmDelete = new MenuItem(menu, SWT.CASCADE);
		itmDelete.setText(LocalizedText.getLocalizedString(
				"MNU_DEL"));
		itmDelete.setImage(ImageManager.imgDelete16);
		itmDelete.setEnabled(deleteIsAllowed);
		itmDelete.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				TransferController.doDelete();
			}
		});
		new MenuItem(menu, SWT.SEPARATOR);
		MenuItem itmRevision = new MenuItem(menu, SWT.CASCADE);
		itmRevision.setText(LocalizedText.getLocalizedString(
				"LBL_REVISION_HISTORY"));
		itmRevision.setImage(ImageManager.imgRevisionHistory16);
		itmRevision.setEnabled(revisionHistoryAllowed);
		itmRevision.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// build and launch
				new TemplateRevisionHistoryDialog();
			}
		});
		new MenuItem(menu, SWT.SEPARATOR);
		MenuItem itmExpandAll = new MenuItem(menu, SWT.CASCADE);
		itmExpandAll.setText(LocalizedText.getLocalizedString(
				"BTN_EXPAND_ALL_ITEMS"));
		itmExpandAll.setImage(ImageManager.imgExpandAll16);
		itmExpandAll.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// The expand-all flag is set on the controller before the remote tree is expanded;
				// collapse clears it before collapsing.
				TransferController.setExpandAll(true);
				Utils.expandTree(TransferController.getRemoteTree());
			}
		});
		MenuItem itmCollapseAll = new MenuItem(menu, SWT.CASCADE);
		itmCollapseAll.setText(LocalizedText.getLocalizedString(
				"BTN_COLLAPSE_ALL_ITEMS"));
		itmCollapseAll.setImage(ImageManager.imgCollapseAll16);
		itmCollapseAll.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				TransferController.setExpandAll(false);
				Utils.collapseTree(TransferController.getRemoteTree());
			}
		});
		return menu;
	}

	public static Menu getDocRemoteTransferMenu(Control control, final String userName, boolean isAdmin) {

		// Fixed states for custom document types: lock, unlock and revision history are disabled
		// and delete is enabled, whatever the selection or admin status.
		boolean lockIsAllowed = false;	// no locks allowed for custom doc types 
		boolean unlockIsAllowed = false;// no locks allowed for custom doc types 
		boolean deleteIsAllowed = true;	// but still allow delete
		boolean revisionHistoryAllowed = false;
		Menu menu = new Menu(control);
		MenuItem itmLock = new MenuItem(menu, SWT.CASCADE);
		itmLock.setText(LocalizedText.getLocalizedString(
				"MNU_LOCK_SEL_ITEM"));
		itmLock.setImage(ImageManager.imgTransferLock16);
		itmLock.setEnabled(lockIsAllowed);
		itmLock.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				TransferController.mark(userName);
			}
		});
		MenuItem itmUnlock = new MenuItem(menu, SWT.CASCADE);
		itmUnlock.setText(LocalizedText.getLocalizedString(
				"MNU_UNLOCK_SEL_ITEM"));
		itmUnlock.setImage(ImageManager.imgTransferUnlock16);
		itmUnlock.setEnabled(unlockIsAllowed);
		itmUnlock.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				TransferController.mark("null");
			}
		});
		new MenuItem(menu, SWT.SEPARATOR);
		MenuItem itmDelete = new MenuItem(menu, SWT.CASCADE);
		itmDelete.setText(LocalizedText.getLocalizedString(
				"MNU_DEL"));
		itmDelete.setImage(ImageManager.imgDelete16);
		itmDelete.setEnabled(true);
		itmDelete.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				TransferController.doDelete();
			}
		});
		new MenuItem(menu, SWT.SEPARATOR);
		MenuItem itmRevision = new MenuItem(menu, SWT.CASCADE);
		itmRevision.setText(LocalizedText.getLocalizedString(
				"LBL_REVISION_HISTORY"));
		itmRevision.setImage(ImageManager.imgRevisionHistory16);
		itmRevision.setEnabled(revisionHistoryAllowed);
		itmRevision.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// build and launch
				new TemplateRevisionHistoryDialog();
			}
		});
		new MenuItem(menu, SWT.SEPARATOR);
		MenuItem itmExpandAll = new MenuItem(menu, SWT.CASCADE);
		itmExpandAll.setText(LocalizedText.getLocalizedString(
				"BTN_EXPAND_ALL_ITEMS"));
		itmExpandAll.setImage(ImageManager.imgExpandAll16);
		itmExpandAll.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				TransferController.setExpandAll(true);
				Utils.expandTree(TransferController.getRemoteTree());
			}
		});
		MenuItem itmCollapseAll = new MenuItem(menu, SWT.CASCADE);
		itmCollapseAll.setText(LocalizedText.getLocalizedString(
				"BTN_COLLAPSE_ALL_ITEMS"));
		itmCollapseAll.setImage(ImageManager.imgCollapseAll16);
		itmCollapseAll.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				TransferController.setExpandAll(false);
				Utils.collapseTree(TransferController.getRemoteTree());
			}
		});	
		return menu;
	}
	

	public static Menu getLocalTransferMenu(Control control, final String userName) {

		Menu menu = new Menu(control);
		boolean revisionHistoryAllowed = true;	// if found not to be

		// determine if we have any items
		try {
			// The cast sits inside the try, so a non-Tree control leaves revision history enabled;
			// exactly one childless selected item is otherwise required.
			Tree theTree = (Tree) control;
			TreeItem [] items = theTree.getSelection();
			if ( items.length != 1 ) {
				revisionHistoryAllowed = false;	// only allow if 1 selected, and of course must be a root node (no children)
			}
			else {
				TreeItem i = items[0];
				if ( i.getItemCount() > 0 ) { // rats, has children
					revisionHistoryAllowed = false;
				}					
			}
		}
		catch ( Exception ex ) 
		{} // ignore

		MenuItem itmExpandAll = new MenuItem(menu, SWT.CASCADE);
		itmExpandAll.setText(LocalizedText.getLocalizedString(
				"BTN_EXPAND_ALL_ITEMS"));
		itmExpandAll.setImage(ImageManager.imgExpandAll16);
		itmExpandAll.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				TransferController.setExpandAll(true);
				// Expand and collapse act on the controller's local tree and set the expand-all
				// flag first.
				Utils.expandTree(TransferController.getLocalTree());
			}
		});
		MenuItem itmCollapseAll = new MenuItem(menu, SWT.CASCADE);
		itmCollapseAll.setText(LocalizedText.getLocalizedString(
				"BTN_COLLAPSE_ALL_ITEMS"));
		itmCollapseAll.setImage(ImageManager.imgCollapseAll16);
		itmCollapseAll.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				TransferController.setExpandAll(false);
				Utils.collapseTree(TransferController.getLocalTree());
			}
		});
		new MenuItem(menu, SWT.SEPARATOR);
		MenuItem itmRevision = new MenuItem(menu, SWT.CASCADE);
		itmRevision.setText(LocalizedText.getLocalizedString(
				"LBL_LOCAL_REVISION_HISTORY"));
		itmRevision.setImage(ImageManager.imgRevisionHistory16);
		itmRevision.setEnabled(revisionHistoryAllowed);
		itmRevision.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				ClientSashForm currentSash = (ClientSashForm) Session.getAttribute("CURRENT_SASH");
				// The handler returns silently unless the current sash is a TransferSash, and then
				// uses that sash's client tree rather than the control.
				if ( !( currentSash instanceof TransferSash) ) return;
				TransferSash sash = (TransferSash) currentSash;
				Tree clientTree = sash.clientTree;
				// build and launch
				new TemplateLocalRevisionHistoryDialog().displayRevisionsDialog(clientTree);
			}
		});		
		return menu;
	}

	public static Menu getTranslateConditionMenu(Control control) {
		Menu m = new Menu(control);
		// load menu items
		MenuItem itmNewDataSource = new MenuItem(m, SWT.CASCADE);
		itmNewDataSource.setText(LocalizedText.getLocalizedString(
				"MNU_NEW_IN_COND"));
		// New inbound and outbound translate conditions are always enabled; delete needs at least
		// one item in the tree.
		itmNewDataSource.setImage(ImageManager.imgInboundTemplate16);
		itmNewDataSource.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				// build and launch
				WorkflowController.createNewTranslateInboundCondition();
			}
		});
		MenuItem itemNewDataSource = new MenuItem(m, SWT.CASCADE);
		itemNewDataSource.setText(LocalizedText.getLocalizedString(
				"MNU_NEW_OUT_COND"));
		itemNewDataSource.setImage(ImageManager.imgOutboundTemplate16);
		itemNewDataSource.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				// build and launch
				WorkflowController.createNewTranslateOutboundCondition();
			}
		});
		new MenuItem(m, SWT.SEPARATOR);
		MenuItem itmDelete = new MenuItem(m, SWT.CASCADE);
		itmDelete.setText(LocalizedText.getLocalizedString(
				"MNU_DEL_ITEM"));
		itmDelete.setImage(ImageManager.imgDelete16);
		Tree translateConditionTree = (Tree) control;
		if ( translateConditionTree.getItems().length <= 0 )
			itmDelete.setEnabled(false);
		itmDelete.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				WorkflowController.deleteTranslateCondition();
			}
		});	
		return m;
	}

	public static Menu getQuickFieldAddPopupMenu(final Text text, 
			final Clipboard cb, 
			final String columnName) {
		Menu menu = new Menu(text);
		final MenuItem copyItem = new MenuItem(menu, SWT.PUSH);
		copyItem.setText(LocalizedText.getLocalizedString(
				"MNU_COPY"));
        copyItem.setImage(ImageManager.imgCopy16);
		copyItem.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// Copy puts the selected text on the clipboard as plain text; an empty selection
				// leaves the clipboard untouched.
				String selection = text.getSelectionText();
				if (selection.length() == 0) {
					return;
				}
				Object[] data = {selection};
				Transfer[] types = new Transfer[]{TextTransfer.getInstance()};
				cb.setContents(data, types);
			}
		});
		final MenuItem pasteItem = new MenuItem(menu, SWT.PUSH);
		pasteItem.setText(LocalizedText.getLocalizedString(
				"MNU_PASTE"));	
        pasteItem.setImage(ImageManager.imgPaste16);
		pasteItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String string = (String)
				cb.getContents(TextTransfer.getInstance());
				// Paste only goes ahead when the clipboard holds text; the dialog registered under
				// QUICK_FIELD_ADD_DIALOG performs it for columnName, and the clipboard string
				// itself is not passed on.
				if (string != null) {
					// we have quickFieldAddDialog instance stored as a session, call the method on it to perform the paste
					if ( Session.getAttribute("QUICK_FIELD_ADD_DIALOG") != null ) {
						((QuickFieldAddDialog) Session.getAttribute("QUICK_FIELD_ADD_DIALOG")).performPasteAction(columnName);
					}
					else {
						System.out.println("QuickFieldAddDialog is null, cannot perform paste.");
					}
				}
			}
		});

		menu.addMenuListener(new MenuAdapter() {
			// States are recomputed each time the menu opens: Copy needs selected text, Paste
			// needs any clipboard type that TextTransfer supports.
			public void menuShown(MenuEvent e) {
				String selection = text.getSelectionText();
				copyItem.setEnabled(selection.length() > 0);
				TransferData[] available = cb.getAvailableTypes();
				boolean enabled = false;
				for (int i = 0; i < available.length; i++) {
					if (TextTransfer.getInstance().isSupportedType(available[i])) {
						enabled = true;
						break;
					}
				}
				pasteItem.setEnabled(enabled);
			}
		});
		return menu;
	}

	public static Menu getQuickCodesetAddPopupMenu(final Text text, 
			final Clipboard cb, 
			final int index) {
		Menu menu = new Menu(text);
		final MenuItem copyItem = new MenuItem(menu, SWT.PUSH);
		copyItem.setText(LocalizedText.getLocalizedString(
				"MNU_COPY"));
        copyItem.setImage(ImageManager.imgCopy16);
		copyItem.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// Same copy rule as the quick field menu.
				String selection = text.getSelectionText();
				if (selection.length() == 0) {
					return;
				}
				Object[] data = {selection};
				Transfer[] types = new Transfer[]{TextTransfer.getInstance()};
				cb.setContents(data, types);
			}
		});
		final MenuItem pasteItem = new MenuItem(menu, SWT.PUSH);
		pasteItem.setText(LocalizedText.getLocalizedString(
				"MNU_PASTE"));	
        pasteItem.setImage(ImageManager.imgPaste16);
		pasteItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String string = (String)
				cb.getContents(TextTransfer.getInstance());
				// Paste is delegated to the dialog under QUICK_CODESET_ADD_DIALOG with the column
				// index.
				if (string != null) {
					// we have quickCodeSetAddDialog instance stored as a session, call the method on it to perform the paste
					if ( Session.getAttribute("QUICK_CODESET_ADD_DIALOG") != null ) {
						((QuickCodeSetAddDialog) Session.getAttribute("QUICK_CODESET_ADD_DIALOG")).performPasteAction(index);
					}
					else {
						System.out.println("QuickCodesetAddDialog is null, cannot perform paste.");
					}
				}
			}
		});

		menu.addMenuListener(new MenuAdapter() {
			// Copy and Paste states are refreshed on each showing, as in
			// getQuickFieldAddPopupMenu.
			public void menuShown(MenuEvent e) {
				String selection = text.getSelectionText();
				copyItem.setEnabled(selection.length() > 0);
				TransferData[] available = cb.getAvailableTypes();
				boolean enabled = false;
				for (int i = 0; i < available.length; i++) {
					if (TextTransfer.getInstance().isSupportedType(available[i])) {
						enabled = true;
						break;
					}
				}
				pasteItem.setEnabled(enabled);
			}
		});
		return menu;
	}
    
	public static Menu getOutboundConditionMenu(Control control) {
		// Conditions on outbound conditional field lists: new and compound always enabled, delete
		// needs a non-empty tree.
		Menu menu = new Menu(control);
		MenuItem itmNewRecordMapping = new MenuItem(menu, SWT.PUSH);
		itmNewRecordMapping.setText(LocalizedText.getLocalizedString(
				"MNU_NEW_COND"));	
        itmNewRecordMapping.setImage(ImageManager.imgRecordMapping16);
		itmNewRecordMapping.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				OutboundController.createNewConditionalFieldsCondition();
			}
		});
		MenuItem itmNewCompoundRecordMapping = new MenuItem(menu, SWT.PUSH);
		itmNewCompoundRecordMapping.setText(LocalizedText.getLocalizedString(
				"MNU_NEW_COMP_COND"));		
        itmNewCompoundRecordMapping.setImage(ImageManager.imgCompoundRecordMapping16);
		itmNewCompoundRecordMapping.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				OutboundController.createNewConditionalFieldsCompoundCondition();
			}
		});
		new MenuItem(menu, SWT.SEPARATOR);
		MenuItem itmDeleteRecordMapping = new MenuItem(menu, SWT.PUSH);
		itmDeleteRecordMapping.setText(LocalizedText.getLocalizedString(
				"MNU_DEL_SEL_COND"));	
        itmDeleteRecordMapping.setImage(ImageManager.imgDelete16);
		Tree conditionTree = (Tree) control;
		if ( conditionTree.getItems().length <=0 )
			itmDeleteRecordMapping.setEnabled(false);
		itmDeleteRecordMapping.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				OutboundController.deleteConditionalFieldsCondition();
			}
		});
		return menu;
	}
	
	public static Menu getServicesPopupMenu(final Composite compositeGroupTree, final Tree workFlowGroupTree,
			boolean leftPanelTree, final SashForm rightSash) {
		Menu menu = new Menu(compositeGroupTree);
		final Tree workFlowFGroupAdapterTree = workFlowGroupTree;
		// The right sash must be a RightPanel; disable is true when the first selected item holds
		// a WorkflowGroup or an adapter.
		final RightPanel rightPanel = (RightPanel) rightSash;
        boolean disable = disableMenuForWorkFlowGroup(workFlowFGroupAdapterTree);
		// The left tree offers making a service, enabled for a workflow that has none; the other
		// tree offers removing one, disabled on groups and adapters.
		if (leftPanelTree) {		    
		    final MenuItem makeWFServiceMnu = new MenuItem(menu, SWT.CASCADE);
		    makeWFServiceMnu.setText(LocalizedText.getLocalizedString("MNU_MAKE_WORKFLOW_SERVICE"));		
		    if(renderNewMenuAction(workFlowFGroupAdapterTree)){
		        makeWFServiceMnu.setEnabled(true);
		    }else {
	            makeWFServiceMnu.setEnabled(false);
	        }
		    makeWFServiceMnu.addListener(SWT.Selection, new Listener() {
		        public void handleEvent(Event e) {
		        	// Only a successful creation rebuilds the right panel: controls removed, panel
		        	// repopulated, both tree-view preferences restored, then the current selection
		        	// shown.
		        	boolean createService = makeNewService(workFlowFGroupAdapterTree);
		        	if(createService){
		        		WorkflowController.removeAllControls(rightPanel);
		        		rightPanel.populateRightPanel();
		        		ServiceController.restoreAdapterTreeViewPreferences();
		        		ServiceController.restoreWorkFlowTreeViewPreferences();
		        		rightPanel.showCurrentService(workFlowFGroupAdapterTree.getSelection()); 
		        	}
		        }
		    });
		}else {
		    final MenuItem makeWFService = new MenuItem(menu, SWT.CASCADE);
		    makeWFService.setText(LocalizedText.getLocalizedString("MNU_REMOVE_WORKFLOW_SERVICE"));		    
		    if(disable){
		    	makeWFService.setEnabled(false);
		    }else {
		    	makeWFService.setEnabled(true);
		    }
	        
		    makeWFService.addListener(SWT.Selection, new Listener() {
		        public void handleEvent(Event e) {
		            // Services are removed and their tree items disposed before the middle panel
		            // is cleared and the right panel rebuilt.
		            removeWorkFlowServices(workFlowFGroupAdapterTree);
		            rightPanel.clearMiddlePanel();
		            WorkflowController.removeAllControls(rightPanel); 
	        		rightPanel.populateRightPanel();
		        }
		    });
		}
	    
	    new MenuItem(menu, SWT.SEPARATOR);
	    
        final MenuItem manageWorkFlow = new MenuItem(menu, SWT.CASCADE);
        manageWorkFlow.setText(LocalizedText.getLocalizedString("MNU_MANAGE_WORKFLOW"));
        if(disable){
            manageWorkFlow.setEnabled(false);
        }else {
            manageWorkFlow.setEnabled(true);
        }
        manageWorkFlow.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
            	// The workflow is handed to the controller before the workflow screen is shown.
            	manageWorkflowAction(workFlowFGroupAdapterTree);
            	SashManager.showWorkflowScreen();
            }
        });		
		return menu;
	}

    private static boolean disableMenuForWorkFlowGroup(Tree workFlowFGroupAdapterTree)
    {
        // Only the first selected item is tested; an empty selection returns false, leaving the
        // entries enabled.
        TreeItem[] selectedItems = workFlowFGroupAdapterTree.getSelection();
        if (null != selectedItems && selectedItems.length > 0)
        {
            Object dataObject = selectedItems[0].getData();
            if (dataObject instanceof WorkflowGroup || dataObject instanceof AdapterBase)
            {
                return true;
            }
        }
        return false;
    }

    private static boolean renderNewMenuAction(Tree workFlowGroupTree)
    {
        // True only when the first selected item is a Workflow without a service.
        TreeItem[] selectedItems = workFlowGroupTree.getSelection();
        if (null != selectedItems && selectedItems.length > 0)
        {
            Object dataObject = selectedItems[0].getData();
            if (dataObject instanceof Workflow)
            {
                Workflow selectedWorkFlow = (Workflow) dataObject;
                if (null == selectedWorkFlow.getService())
                {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean makeNewService(Tree tree)
    {
        TreeItem[] items = tree.getSelection();
        if (null != items && items.length > 0)
        {
            Object dataObject = items[0].getData();
            if (dataObject instanceof Workflow)
            {
                Workflow selectedWorkFlow = (Workflow) dataObject;
                // A service is made only for a workflow whose first GetData exists, whose adapter
                // passes synchronizedWithAdapterList, and which has no service yet; any other case
                // returns false.
                GetData getData = selectedWorkFlow.getFirstGetData();
                if (null != getData)
                {
                    IAdapter iadapter = getData.getAdapter(null);
                    boolean flag = RightPanel.synchronizedWithAdapterList(iadapter);
                    Service service = selectedWorkFlow.getService();
                    if (flag && null == service)
                    {
                        // The new service takes the workflow's name and the localized default
                        // description; it is attached and rendered in the tree before being
                        // enabled, and the workflow is then stored in the session cache.
                        service = new Service();
                        service.setName(selectedWorkFlow.getName());
                        service.setDescription(LocalizedText.getLocalizedString("DEFAULT_SERVICE_DESCRIPTION"));
                        selectedWorkFlow.setService(service);
                        ServiceController.renderServiceTreeWithCurrentSelection(items[0], false);
                        service.setEnabled(true);
                        Session.addWorkflowToCache(selectedWorkFlow);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean removeWorkFlowServices(Tree tree)
    {
        // Items with children have their subtree cleared and disposed; leaf workflows have their
        // service disabled and detached and are re-cached. Every processed item is disposed, and
        // the method always returns false.
        TreeItem[] treeItems = tree.getSelection();
        for (TreeItem item : treeItems)
        {
            if (null != item && !item.isDisposed())
            {
                if (item.getItems().length > 0)
                {
                    deleteRecursively(item.getItems());
                    item.dispose();
                }
                else
                {
                    Object data = item.getData();
                    if (data instanceof Workflow)
                    {
                        Workflow workflow = (Workflow)data;
                        workflow.getService().setEnabled(false);
                        workflow.setService(null);
                        Session.addWorkflowToCache(workflow);
                    }
                    item.dispose();
                }
            }
        }
        return false;
    }

    private static void deleteRecursively(TreeItem[] items)
    {
        // Depth-first: each item's workflow loses its service, its children are handled, then the
        // item is disposed if not already disposed.
        for (TreeItem item : items)
        {
            Object data = item.getData();
            if (data instanceof Workflow)
            {
                Workflow workflow = (Workflow)data;
                workflow.setService(null);
            }
            deleteRecursively(item.getItems());
            if (null != item && !item.isDisposed())
            {
                item.dispose();
            }
        }
    }

    private static void manageWorkflowAction(Tree tree)
    {
        // Only a selected Workflow whose parent item holds a WorkflowGroup is passed to the
        // controller together with its tree item.
        TreeItem[] items = tree.getSelection();
        if (items.length > 0)
        {
            TreeItem currentSelected = items[0];
            TreeItem workFlowGroupItem = null;
            Object data = currentSelected.getData();
            if (data instanceof Workflow)
            {
                Workflow currentSelectedWorkflow = (Workflow) data;
                workFlowGroupItem = currentSelected.getParentItem();
                Object workFlowData = workFlowGroupItem.getData();
                if(workFlowData instanceof WorkflowGroup)
                {
                    WorkflowGroup currentSelectedWFGroup = (WorkflowGroup)workFlowData;
                    WorkflowController.manageWorkFlowWithCurrentWF(currentSelectedWorkflow, currentSelectedWFGroup, currentSelected);
                }
            }
        }
    }

    public static Menu getWSAInValuesPopupMenu(Control control, final WebServiceAdapter wsa) 
    {
        Menu menu = new Menu(control);
        MenuItem itmNewInValue = new MenuItem(menu, SWT.PUSH);
        itmNewInValue.setText(LocalizedText.getLocalizedString("MNU_WS_NEW_IN_VALUE"));
        itmNewInValue.setImage(ImageManager.imgNewItem16);
        itmNewInValue.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
                // New input values are named with the localized UNNAMED text and a null second
                // argument.
                wsa.createNewInValue(LocalizedText.getLocalizedString("UNNAMED"), null);
            }
        });
        new MenuItem(menu, SWT.SEPARATOR);
        MenuItem itmDeleteInValue = new MenuItem(menu, SWT.PUSH);
        itmDeleteInValue.setText(LocalizedText.getLocalizedString("MNU_WS_DEL_IN_VALUE"));
        itmDeleteInValue.setImage(ImageManager.imgDelete16);
        itmDeleteInValue.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
                wsa.deleteSelectedInValue();
            }
        });
        return menu;
    }

    public static Menu getWSAOutValuesPopupMenu(Control control, final WebServiceAdapter wsa) 
    {  	 
        Menu menu = new Menu(control);
        MenuItem itmNewOutValue = new MenuItem(menu, SWT.PUSH);
        itmNewOutValue.setText(LocalizedText.getLocalizedString("MNU_WS_NEW_OUT_VALUE"));
        itmNewOutValue.setImage(ImageManager.imgNewItem16);
        itmNewOutValue.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
                // Output values are likewise named UNNAMED.
                wsa.createNewOutValue(LocalizedText.getLocalizedString("UNNAMED"));
            }
        }); 
        new MenuItem(menu, SWT.SEPARATOR);
        MenuItem itmDeleteOutValue = new MenuItem(menu, SWT.PUSH);
        itmDeleteOutValue.setText(LocalizedText.getLocalizedString("MNU_WS_DEL_OUT_VALUE"));
        itmDeleteOutValue.setImage(ImageManager.imgDelete16);
        itmDeleteOutValue.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
                wsa.deleteSelectedOutValue();
            }
        });
        return menu;
    }

    public static Menu getBGWSAInValuesPopupMenu(Control control, final BridgeGateWebServiceAdapter bgwsa) 
    {  	 
        Menu menu = new Menu(control);    	
        MenuItem itmNewInValue = new MenuItem(menu, SWT.PUSH);
        itmNewInValue.setText(LocalizedText.getLocalizedString("MNU_WS_NEW_IN_VALUE"));
        itmNewInValue.setImage(ImageManager.imgNewItem16);
        // Adding or deleting input values is disabled while the adapter's Use WSDL button is
        // selected.
        itmNewInValue.setEnabled(!(bgwsa.btnUseWSDL.getSelection()));
        itmNewInValue.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
                bgwsa.createNewInValue(LocalizedText.getLocalizedString("UNNAMED"));
            }
        }); 
        new MenuItem(menu, SWT.SEPARATOR);
    	
        MenuItem itmDeleteInValue = new MenuItem(menu, SWT.PUSH);
        itmDeleteInValue.setText(LocalizedText.getLocalizedString("MNU_WS_DEL_IN_VALUE"));
        itmDeleteInValue.setImage(ImageManager.imgDelete16);
        itmDeleteInValue.setEnabled(!(bgwsa.btnUseWSDL.getSelection()));
        itmDeleteInValue.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
                bgwsa.deleteSelectedInValue();
            }
        });    	
        return menu;
    }
    public static Menu getBGWSAWsOperationPopupMenu(Control control, final BridgeGateWebServiceAdapter bgwsa)
    {
        Menu menu = new Menu(control);    	
        MenuItem itmNewWsOperation = new MenuItem(menu, SWT.PUSH);
        itmNewWsOperation.setText(LocalizedText.getLocalizedString("MNU_WS_NEW_WS_OPERATION"));
        itmNewWsOperation.setImage(ImageManager.imgNewItem16);
        // Operation entries are always enabled, regardless of the WSDL setting.
        itmNewWsOperation.setEnabled(true);
        itmNewWsOperation.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
                bgwsa.createNewWsOperation(LocalizedText.getLocalizedString("UNNAMED"));
            }
        }); 
        new MenuItem(menu, SWT.SEPARATOR);
    	
        MenuItem itmDeleteWsOperation = new MenuItem(menu, SWT.PUSH);
        itmDeleteWsOperation.setText(LocalizedText.getLocalizedString("MNU_WS_DEL_WS_OPERATION"));
        itmDeleteWsOperation.setImage(ImageManager.imgDelete16);
        itmDeleteWsOperation.setEnabled(true);
        itmDeleteWsOperation.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
                bgwsa.deleteSelectedWsOperation();
            }
        });    	
        return menu;
    }
    public static Menu getBGHTTPAInValuesPopupMenu(Control control, final BridgeGateHTTPAdapter bghttpa) 
    {  	 
        Menu menu = new Menu(control);
        MenuItem itmNewInValue = new MenuItem(menu, SWT.PUSH);
        itmNewInValue.setText(LocalizedText.getLocalizedString("MNU_WS_NEW_IN_VALUE"));
        itmNewInValue.setImage(ImageManager.imgNewItem16);
        itmNewInValue.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
                // The HTTP adapter's input value entries have no enabling conditions.
                bghttpa.createNewInValue(LocalizedText.getLocalizedString("UNNAMED"));
            }
        }); 
        new MenuItem(menu, SWT.SEPARATOR);
    	
        MenuItem itmDeleteInValue = new MenuItem(menu, SWT.PUSH);
        itmDeleteInValue.setText(LocalizedText.getLocalizedString("MNU_WS_DEL_IN_VALUE"));
        itmDeleteInValue.setImage(ImageManager.imgDelete16);
        itmDeleteInValue.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
                bghttpa.deleteSelectedInValue();
            }
        });    	
        return menu;
    }
    public static Menu getBGWSAOutValuesPopupMenu(Control control, final BridgeGateWebServiceAdapter bgwsa) 
    {  	 
        Menu menu = new Menu(control);
        MenuItem itmNewOutValue = new MenuItem(menu, SWT.PUSH);
        itmNewOutValue.setText(LocalizedText.getLocalizedString("MNU_WS_NEW_OUT_VALUE"));
        itmNewOutValue.setImage(ImageManager.imgNewItem16);
        // Output values follow the same Use WSDL rule as input values.
        itmNewOutValue.setEnabled(!(bgwsa.btnUseWSDL.getSelection())); 
        itmNewOutValue.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
                bgwsa.createNewOutValue(LocalizedText.getLocalizedString("UNNAMED"));
            }
        }); 
        new MenuItem(menu, SWT.SEPARATOR);
    	
        MenuItem itmDeleteOutValue = new MenuItem(menu, SWT.PUSH);
        itmDeleteOutValue.setText(LocalizedText.getLocalizedString("MNU_WS_DEL_OUT_VALUE"));
        itmDeleteOutValue.setImage(ImageManager.imgDelete16);
        itmDeleteOutValue.setEnabled(!(bgwsa.btnUseWSDL.getSelection())); 
        itmDeleteOutValue.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent( Event event )
            {
                bgwsa.deleteSelectedOutValue();
            }
        });    	
        return menu;
    }

    public static Menu getWorkflowItemPrintMenu(Control control)
    {
            Menu menu = new Menu(control);
            MenuItem itmPrintVisual = new MenuItem(menu, SWT.PUSH);
            itmPrintVisual.setText(LocalizedText.getLocalizedString("MNU_PRINT_VISUAL_WORKFLOW"));
            itmPrintVisual.setImage(ImageManager.imgPrint16);
            boolean enableButton = false;
            // Print and save are enabled only when the visual screen, its sash form and its
            // browser all exist and are undisposed.
            if (null != VisualWorkflowScreen.currentVisualWorkflowScreen &&
            null != VisualWorkflowScreen.sashForm && !VisualWorkflowScreen.sashForm.isDisposed() &&
            null != VisualWorkflowScreen.browser && !VisualWorkflowScreen.browser.isDisposed())
            {
                enableButton = true;
            }
            itmPrintVisual.setEnabled(enableButton);
            itmPrintVisual.addListener(SWT.Selection, new Listener()
            {
                    public void handleEvent(Event event)
                    {
                            // The check is repeated inside asyncExec, because the screen can be
                            // disposed between opening the menu and the deferred run.
                            shell.getDisplay().asyncExec(new Runnable()
                            {
                                    public void run()
                                    {
                                            try
                                            {
                                                    if (null != VisualWorkflowScreen.currentVisualWorkflowScreen &&
                                                    null != VisualWorkflowScreen.sashForm && !VisualWorkflowScreen.sashForm.isDisposed() &&
                                                    null != VisualWorkflowScreen.browser && !VisualWorkflowScreen.browser.isDisposed())
                                                    {
                                                            // printWorkflow receives a fixed width of 700 and
                                                            // height of 960.
                                                            int width = 700;
                                                            int height = 960;
                                                            VisualWorkflowScreen.currentVisualWorkflowScreen.printWorkflow(width, height);
                                                    }
                                            }
                                            catch (Exception e)
                                            {
                                                    e.printStackTrace();
                                            }
                                    }
                            });
                    }
            });
            // Save Workflow as Image
            new MenuItem(menu, SWT.SEPARATOR);
            MenuItem itmSaveVisual = new MenuItem(menu, SWT.PUSH);
            itmSaveVisual.setText(LocalizedText.getLocalizedString("MNU_SAVE_VISUAL_WORKFLOW"));
            itmSaveVisual.setImage(ImageManager.imgPrint16);
            itmSaveVisual.setEnabled(enableButton);
            itmSaveVisual.addListener(SWT.Selection, new Listener()
            {
                    public void handleEvent(Event event)
                    {
                            shell.getDisplay().asyncExec(new Runnable()
                            {
                                    public void run()
                                    {
                                            try
                                            {
                                                    if (null != VisualWorkflowScreen.currentVisualWorkflowScreen &&
                                                    null != VisualWorkflowScreen.sashForm && !VisualWorkflowScreen.sashForm.isDisposed() &&
                                                    null != VisualWorkflowScreen.browser && !VisualWorkflowScreen.browser.isDisposed())
                                                    {
                                                            // Saves the visual workflow as an image under the
                                                            // same repeated guard.
                                                            VisualWorkflowScreen.currentVisualWorkflowScreen.saveWorkflowImage();
                                                    }
                                            }
                                            catch (Exception e)
                                            {
                                                    e.printStackTrace();
                                            }
                                    }
                            });
                    }
            });

            // MAPPING REPORT
            new MenuItem(menu, SWT.SEPARATOR);
            MenuItem itmPrintMappingReport = new MenuItem(menu, SWT.PUSH);
            itmPrintMappingReport.setText(LocalizedText.getLocalizedString("MNU_PRINT_MAP_RPT"));
            itmPrintMappingReport.setImage(ImageManager.imgPrint16);
            // The mapping report entry is always enabled.
            itmPrintMappingReport.setEnabled(true);
            itmPrintMappingReport.addListener(SWT.Selection, new Listener()
            {
                    public void handleEvent(Event event)
                    {
                            new MappingReportDialog();
                    }
            });

            return menu;
    }

    public static Menu getTradingPartnerPopupMenu(Control control)
    {
            Menu menu = new Menu(control);

            // COPY

            MenuItem itmCopy = new MenuItem(menu, SWT.CASCADE);
            itmCopy.setText(LocalizedText.getLocalizedString("MNU_COPY"));
            itmCopy.setImage(ImageManager.imgCopy16);
            itmCopy.addListener(SWT.Selection, new Listener()
            {
                    public void handleEvent(Event e)
                    {
                            // The copied flag is set before the dialog, fetched from
                            // TRADING_PARTNER_DIALOG, copies the partner into the session.
                            TradingPartnerKeysDialog dialog = (TradingPartnerKeysDialog) Session.getAttribute("TRADING_PARTNER_DIALOG");
                            Session.setAttribute("TRADING_PARTNER_COPIED", true);
                            dialog.copyTPInSession();
                    }
            });

            // Copy is disabled when the controller's isUniqueComposite flag is set.
            if (BridgeGateController.getInstance().isUniqueComposite)
            {
                    itmCopy.setEnabled(false);
            }

            // PASTE

            MenuItem itmPaste = new MenuItem(menu, SWT.CASCADE);
            itmPaste.setText(LocalizedText.getLocalizedString("MNU_PASTE"));
            itmPaste.setImage(ImageManager.imgPaste16);
            // Paste needs a stored partner, the copied flag equal to Boolean true, and
            // isUniqueComposite off.
            if (null == Session.getAttribute("TRADING_PARTNER_CLIPBOARD") ||
                    null == Session.getAttribute("TRADING_PARTNER_COPIED") ||
                    ! (Boolean) Session.getAttribute("TRADING_PARTNER_COPIED"))
            {
                    itmPaste.setEnabled(false);
            }
            else
            {
                    if (!BridgeGateController.getInstance().isUniqueComposite)
                            itmPaste.setEnabled(true);
                    else
                            itmPaste.setEnabled(false);
            }

            itmPaste.addListener(SWT.Selection, new Listener()
            {
                    public void handleEvent(Event e)
                    {
                            TradingPartnerKeysDialog dialog = (TradingPartnerKeysDialog) Session.getAttribute("TRADING_PARTNER_DIALOG");
                            dialog.initiatePasteTP();
                            // Clearing the flag after pasting means a second paste needs a new
                            // copy.
                            Session.setAttribute("TRADING_PARTNER_COPIED", false);
                    }
            });

            return menu;
    }

    public static Menu getWorkflowItemSearchMenu(Control control)
    {
            Menu menu = new Menu(control);

            // Search Workflow

            new MenuItem(menu, SWT.SEPARATOR);

            MenuItem findSearchDialog = new MenuItem(menu, SWT.PUSH);
            findSearchDialog.setText(LocalizedText.getLocalizedString("DIAG_SEARCH_FIND"));
            findSearchDialog.setImage(ImageManager.imgFind16);
            findSearchDialog.setEnabled(true);
            findSearchDialog.addListener(SWT.Selection, new Listener()
            {
                    public void handleEvent(Event event)
                    {
                            try
                            {
                                    // Both search and replace dialogs receive 3 as their
                                    // WORKFLOW_SCREEN argument.
                                    int WORKFLOW_SCREEN = 3;
                                    new SearchDialog(WORKFLOW_SCREEN);
                            }
                            catch (Throwable t)
                            {
                                    new ExceptionScreen(t);
                            }
                    }
            });

            // Replace Workflow

            new MenuItem(menu, SWT.SEPARATOR);

            final MenuItem findReplaceDialog = new MenuItem(menu, SWT.PUSH);
            findReplaceDialog.setText(LocalizedText.getLocalizedString("DB_NAV_REPLACE"));
            findReplaceDialog.setImage(ImageManager.imgReplace16);
            findReplaceDialog.setEnabled(true);
            findReplaceDialog.addListener(SWT.Selection, new Listener()
            {
                    public void handleEvent(Event event)
                    {
                            try
                            {
                                    int WORKFLOW_SCREEN = 3;
                                    new ReplaceDialog(WORKFLOW_SCREEN);
                            }
                            catch (Throwable t)
                            {
                                    new ExceptionScreen(t);
                            }
                    }
            });

            return menu;
    }

    public static Menu getWorkflowTradingPartnerLookupMenu(Control control)
    {
            Menu m = new Menu(control);

            // New

            MenuItem itmNew = new MenuItem(m, SWT.CASCADE);
            itmNew.setText(LocalizedText.getLocalizedString("MNU_NEW_LOOKUP_FLD"));
            itmNew.setImage(ImageManager.imgCustomDBField16);
            itmNew.addListener(SWT.Selection, new Listener()
            {
                    public void handleEvent(Event e)
                    {

                    }
            });

            // Delete

            new MenuItem(m, SWT.SEPARATOR);

            MenuItem itmDelete = new MenuItem(m, SWT.CASCADE);
            itmDelete.setText(LocalizedText.getLocalizedString("MNU_DEL_LOOKUP_FLD"));
            itmDelete.setImage(ImageManager.imgDelete16);
            Tree tradingPartnerTree = (Tree) control;
            // Delete is disabled for an empty lookup tree.
            if (tradingPartnerTree.getItems().length <= 0)
            {
                    itmDelete.setEnabled(false);
            }

            itmDelete.addListener(SWT.Selection, new Listener()
            {
                    public void handleEvent(Event e)
                    {

                    }
            });

            return m;
    }
}
