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

public class MenubarManager {

	public static MenuItem itmRepository = null;

	public static MenuItem itmTemplates = null;

	/**
	 * Read once when the class loads. Changing the setting later does not change the icons chosen
	 * here.
	 */
	static boolean isNewLook = "TRUE".equals(ClientController.getAlphaNewLook());

	/**
	 * The display, shell and coolbar are taken from the session when the class loads. The session
	 * must hold them before MenubarManager is first touched.
	 */
	static Display display = (Display) Session.getAttribute("DISPLAY");

	static Shell shell = (Shell) Session.getAttribute("SHELL");

	static CoolBar coolbar = (CoolBar) Session.getAttribute("COOLBAR");

	static Menu fileMenu = null;

	static String schedWfName = null;

	static String schedWfGroupName = null;

	public static Combo cmbAccounts = null;
	
	public static MenuItem itmAccelerators = null;

	public static MenuItem itmAccountKeys = null;

	public static MenuItem itmDataConnections = null;

	public static MenuItem itmTradingPartnerKeys = null;

	public static MenuItem itmDataDepots = null;

	public static MenuItem itmTransfer = null;

	public static MenuItem itmCenterPopups = null;

	public static MenuItem itmEncodingConversions = null;

	public static MenuItem itmSalesForceAdministrator = null;

	public static MenuItem itmVisual = null;

	public static MenuItem itmTrackingReports = null;

	/**
	 * Set Menubar For Initial Screen
	 */
	public static void setInitialMenubar() {
		Menu bar = new Menu(shell, SWT.BAR);
		shell.setMenuBar(bar);
		Utils.changeStyles(shell);
		// FILE Menu
		MenuItem itmFile = new MenuItem(bar, SWT.CASCADE);
		itmFile.setText(LocalizedText.getLocalizedString("MNU_FILE"));

		fileMenu = new Menu(shell, SWT.DROP_DOWN);
		itmFile.setMenu(fileMenu);

		// LOGIN
		MenuItem itmLogin = new MenuItem(fileMenu, SWT.PUSH);
		// Login, SSL manager, schedules, data connections and encoding conversions are enabled
		// only when no product type is set.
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
		itmSave.setAccelerator(SWT.CTRL | 'S');
		itmSave.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				// At most one save or warnings dialog is shown at a time. An open one is brought
				// to the front instead of opening a second. An open save dialog takes precedence
				// over an open warnings dialog.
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
		itmSSLMGR.setText(LocalizedText.getLocalizedString("MNU_SSL_CERTIFICATE_MGR"));
		itmSSLMGR.setEnabled(ClientController.getProductType() == null);
		itmSSLMGR.setImage(ImageManager.imgSSL16);
		itmSSLMGR.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {

				// The flag is set before the dialog is built, so it is already in place while the
				// certificate manager runs.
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
				// Moves focus to the accounts combo before checking unsaved changes. Focus loss
				// can commit a pending edit into the change set.
				if (ToolbarManager.cmbAccounts != null) {
					ToolbarManager.cmbAccounts.setFocus();
				}
				HashMap changes = Utils.getUnsavedChanges();
				// The save dialog is opened but exit still goes ahead right after. Nothing here
				// waits for the user's answer before System.exit.
				if (changes.size() > 0) {
					@SuppressWarnings("unused")
					SaveDialog saveDialog = new SaveDialog(false);
				}
				// save the location of the client
				Preferences prefs = Preferences.of("/bridgegate/client/4.0/location");
				// The bounds are stored as Rectangle.toString() text, for example "Rectangle {10,
				// 20, 800, 600}". Whatever restores the location must parse that exact form.
				Rectangle location = shell.getBounds();
				if (location != null) {
					prefs.put("LOCATION", location.toString());
				}
				System.exit(0);
			}
		});

		// VIEW Menu
		itmTemplates = new MenuItem(bar, SWT.CASCADE);
		itmTemplates.setText(LocalizedText.getLocalizedString("MNU_VIEW"));
		// The View and Repository cascades start disabled. Other code enables them through the
		// public static fields.
		itmTemplates.setEnabled(false);

		Menu templateMenu = new Menu(shell, SWT.DROP_DOWN);
		itmTemplates.setMenu(templateMenu);

		// IN TEMPLATES
		MenuItem itmInboundTemplates = new MenuItem(templateMenu, SWT.PUSH);
		itmInboundTemplates.setText(LocalizedText.getLocalizedString("MNU_IN_TEMPLATES"));
		itmInboundTemplates.setImage((isNewLook) ? ImageManager.imgInboundTemplateNew16 : ImageManager.imgInboundTemplate16);
		itmInboundTemplates.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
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
		itmSchedules.setEnabled(ClientController.getProductType() == null);
		itmSchedules.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				SashManager.showScheduleScreen();
				itmVisual.setEnabled(false);
			}
		});

		// May be null before any screen has been shown; the enable check below handles that.
		ClientSashForm currentSash = ((ClientSashForm) Session.getAttribute("CURRENT_SASH"));

		// VISUAL WORKFLOW MODE (sash type 9 is the workflow sash)
		itmVisual = new MenuItem(templateMenu, SWT.PUSH);
		itmVisual.setText(LocalizedText.getLocalizedString("LBL_VISUAL"));
		itmVisual.setImage(ImageManager.imgVisualWorkflow16);
		// Enabled only when the current screen is already the workflow sash (type 9). The other
		// View items below turn this item off, and Workflows turns it back on.
		itmVisual.setEnabled(currentSash != null && 9 == currentSash.getType());
		itmVisual.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Re-reads CURRENT_SASH on each click instead of using currentSash, because the
				// value captured at build time goes stale once the user switches screens.
				// Switching to the workflow sash first makes the display toggle below act on the
				// workflow screen.
				if (9 != ((ClientSashForm) Session.getAttribute("CURRENT_SASH")).getType()) {
					SashManager.showWorkflowScreen();
				}
				// Toggles between "VISUAL" and "SHOW_ITEM". Any other value, including null on
				// first use, counts as not visual, so the first click always enters visual mode.
				String mode = (String) Session.getAttribute("CURRENT_WORKFLOW_DISPLAY");
				if ("VISUAL".equals(mode)) {
					Session.setAttribute("CURRENT_WORKFLOW_DISPLAY", "SHOW_ITEM");
					// The toolbar toggle is kept in step with the menu here.
					// ToolbarManager.itmVisualMode must already exist when this runs, or the click
					// throws.
					ToolbarManager.itmVisualMode.setSelection(false);
				} else {
					Session.setAttribute("CURRENT_WORKFLOW_DISPLAY", "VISUAL");
					ToolbarManager.itmVisualMode.setSelection(true);

					// clear the scale if the workflow needs to be refreshed
					Preferences prefs = Preferences.of("/bridgegate/client/4.0/WorkflowSash");
					// Uses an empty key when no workflow is selected, so currentSelectedWfName is
					// never null and the null check below always passes.
					String currentSelectedWfName = WorkflowController.selectedWorkflow != null ? WorkflowController.selectedWorkflow.getWfKey() : "";
					String lastVisualWF = prefs.get("VISUAL_CURRENT_WF", null);
					// The stored scale is reset only when a different workflow is opened in visual
					// mode. Names are compared ignoring case, so "Orders" and "ORDERS" count as
					// the same workflow and keep their scale. On the very first visual use there
					// is no stored name, so the scale is left as is.
					if (lastVisualWF != null && currentSelectedWfName != null && !lastVisualWF.equalsIgnoreCase(currentSelectedWfName)) {
						prefs.put("VISUAL_SCALE", "1.0"); // changed workflows reset the scale
					}
					// Always records the workflow just shown, so the next entry to visual mode can
					// compare against it.
					prefs.put("VISUAL_CURRENT_WF", currentSelectedWfName);
				}

				// Clears the remembered tree item before re-selecting, so the selection is rebuilt
				// for the new display mode rather than restored from the old one.
				WorkflowController.selectedWorkflowItemTreeItem = null;
				WorkflowController.setWorkflowItemTreeSelection(true);

				// Deferred to a later event-loop turn so the compatibility check runs after the
				// screen switch and mode change above have been processed. Every widget is checked
				// for null and disposal first, because the visual screen may have been torn down
				// in between.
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
		// Sets itmTransfer's enabled state. It must be called after itmTransfer is assigned above,
		// otherwise it would act on the previous menu's item or on null.
		isTransferEnable();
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
				// Removes the stored positions of these dialogs and the wizard, so they open at
				// their default placement next time.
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
		itmRepository.setEnabled(false);
		Menu repositoryMenu = new Menu(shell, SWT.DROP_DOWN);
		itmRepository.setMenu(repositoryMenu);

		// TRADING PARTNER MGR
		itmTradingPartnerKeys = new MenuItem(repositoryMenu, SWT.PUSH);
		itmTradingPartnerKeys.setText(LocalizedText.getLocalizedString("MNU_TRADE_PARTNER_DATA"));
		// Any one of the three trading-partner rights enables the item, whether edit, view or
		// modify-value view.
		itmTradingPartnerKeys
				.setEnabled("TRUE".equals(Session.getAttribute("RIGHTS_FOR_TRADING_PARTNER_KEYS")) || "TRUE".equals(Session.getAttribute("RIGHTS_FOR_TRADING_PARTNER_KEYS_VIEW"))
						|| "TRUE".equals(Session.getAttribute("RIGHTS_FOR_TRADING_PARTNER_MODIFY_VALUE_VIEW")));

		itmTradingPartnerKeys.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				StatusbarManager.setPanel1(LocalizedText.getLocalizedString("STAT_LOADING_TP_DATA"));
				@SuppressWarnings("unused")
				TradingPartnerKeysDialog keys = new TradingPartnerKeysDialog();
			}
		});

		// DATA DEPOTS
		itmDataDepots = new MenuItem(repositoryMenu, SWT.PUSH);
		itmDataDepots.setText(LocalizedText.getLocalizedString("MNU_DATA_DEPOTS"));
		itmDataDepots.setEnabled("TRUE".equals(Session.getAttribute(Session.RIGHTS_FOR_DATA_DEPOT)));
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
		itmTrackingReports.setEnabled("TRUE".equals(Session.getAttribute("RIGHTS_FOR_TRACKING_REPORTS")) || "TRUE".equals(Session.getAttribute("RIGHTS_FOR_TRACKING_REPORTS_VIEW")));
		// Called only for its side effect. It makes sure the controller exists before its static
		// isShowTrackingReports flag is read. If the flag is off, the item stays disabled whatever
		// the user's rights are.
		BridgeGateController.getInstance();
		if (!BridgeGateController.isShowTrackingReports) {
			itmTrackingReports.setEnabled(false);
		}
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
		itmAccountKeys.setEnabled("TRUE".equals(Session.getAttribute("RIGHTS_FOR_ACCOUNT_KEYS")));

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
		itmAccelerators.setEnabled("TRUE".equals(Session.getAttribute("RIGHTS_FOR_ACCELERATORS")));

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
		// For registered clients, access follows product type alone, and the
		// RIGHTS_FOR_DATA_CONNECTIONS session right is ignored. Unregistered clients use that
		// right instead.
		if (ClientController.isRegistered()) {
			itmDataConnections.setEnabled(ClientController.getProductType() == null);
		} else {
			itmDataConnections.setEnabled("TRUE".equals(Session.getAttribute("RIGHTS_FOR_DATA_CONNECTIONS")));
		}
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
					// Same single-instance rule as Save: the open dialog is stored in the session
					// under ENCODING_DIALOG_VISIBLE and is refocused instead of duplicated.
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
				// Contents and Online Docs both open the startup screen.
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
		String globalHelpSetting = (String) Session.getAttribute("SHOWHELP");
		showhideHelp.setText(LocalizedText.getLocalizedString("LBL_SHOW_HIDE_HELP"));
		// Help is shown unless the session holds exactly "HIDEHELP". A missing setting counts as
		// shown.
		if ("HIDEHELP".equals(globalHelpSetting)) {
			showhideHelp.setSelection(false);
		} else {
			showhideHelp.setSelection(true);
		}
		showhideHelp.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				boolean globalShowHideHelp = showhideHelp.getSelection();
				// The check state is stored back as "SHOWHELP" or "HIDEHELP", then the current
				// screen is reloaded so the change shows at once.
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
				try {
					@SuppressWarnings("unused")
					HelpDialog helpDialog = new HelpDialog();
				} catch (Throwable t) {
					// Any Throwable from building the About dialog is reported instead of
					// propagating out of the menu handler.
					BridgeGateController.notifyBridgeGateSupport(LocalizedText.getLocalizedString("TIT_BG_3_GUI_EXCEPT"), t.getMessage());
				}
			}
		});

		// Styles are applied again at the end, so the menus built after the first call also get
		// them.
		Utils.changeStyles(shell);
	}

}
