/*
 * Builds and runs a modal SWT login window with three ways in: a password login to a chosen
 * server, single sign-on, or off-line mode as the last user who logged in. The constructor lays
 * out the widgets and fills the server combo from Session, then runs its own event loop until the
 * shell is disposed. A password login goes through processLoginEvent to doLogin, which sends the
 * credentials, reads the reply list by position, checks the major versions and stores account and
 * rights attributes in Session. Optional two-factor checks, loading the controller from the
 * server's configuration, server-list updates and an update prompt follow. The SSO path runs the
 * same steps through SSODialog and doLoginSSO, and all state passes through Session attributes,
 * BridgeGateController statics and ClientController settings.
 */
package com.norsalor.bridgegate.gui.screen.login;

import com.google.common.collect.Lists;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.NetworkInfo;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.TemplateXMLParser;
import com.norsalor.bridgegate.Version;
import com.norsalor.bridgegate.VersionInfo;
import com.norsalor.bridgegate.connection.GUIServletConnection;
import com.norsalor.bridgegate.db.DBPool;
import com.norsalor.bridgegate.gui.XMLEditor;
import com.norsalor.bridgegate.gui.comp.SSODialog;
import com.norsalor.bridgegate.gui.comp.TwofactorAuthDialog;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.MenubarManager;
import com.norsalor.bridgegate.gui.control.SashManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.control.StatusbarManager;
import com.norsalor.bridgegate.gui.control.ToolbarManager;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.log.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.springframework.util.CollectionUtils;

/**
 * Each instance owns one login shell, and its constructor blocks in a nested event loop until that
 * shell is disposed.
 */
public class LoginDialog {
	Display display;
	/**
	 * Static, so that the static initBridgeGateControllerFromNOServer can parent its message boxes
	 * on it; building a new LoginDialog replaces the previous value.
	 */
	static Shell shell;
	Shell masterShell = (Shell) Session.getAttribute("SHELL");
	Text txtName, txtPassword;
	Combo cmbServer;
	Button btnDefaultServer, btnServerRemove, btnLogin, btnCancel, btnSSO, btnShowAliasServer;
	/**
	 * Counts wrong-credential replies for this dialog instance only; doLogin ends the whole
	 * process when the count reaches 3.
	 */
	int incorrectTries = 0;
	/**
	 * Set by doLogin when the status is _X2; nothing in this class resets it to false.
	 */
	boolean newBuildAvailable;
	boolean configMissing = false;
	/**
	 * Loaded lazily from ClientController by addToServerList and written back there whenever a new
	 * server map with URL and ALIAS keys is appended.
	 */
	ArrayList availableServers;
	BridgeGateController bc = BridgeGateController.getInstance();
	ClientController client = ClientController.getInstance();

	public LoginDialog(String[] args) {
		// The Display comes from Session, so the application must store it under DISPLAY before it
		// constructs this dialog.
		display = (Display) Session.getAttribute("DISPLAY");
		shell = new Shell(display, SWT.TITLE | SWT.BORDER | SWT.CLOSE | SWT.APPLICATION_MODAL);
		// The title depends on the brand that ClientController reports; any brand other than this
		// one gets the default client title.
		if ("CLEARSENSE".equals(ClientController.getProductBrand())) {
			shell.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
		} else {
			shell.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
		}
		shell.setImage(ImageManager.imgLogin32);
		shell.setSize(450, 230);
		FormLayout form = new FormLayout();
		shell.setLayout(form);

		// Ctrl+L toggles the SSO button
		display.addFilter(SWT.KeyDown, new Listener() {

			@Override
			public void handleEvent(Event event) {
				// stateMask must equal CTRL exactly, so combinations with Shift or Alt held down
				// do not toggle the button.
				if (event.stateMask == SWT.CTRL && (event.keyCode == 108 || event.keyCode == 76)) {
					if (null != btnSSO && !btnSSO.isDisposed()) {
						btnSSO.setVisible(!btnSSO.getVisible());
						ClientController.setSsoEnabled(btnSSO.getVisible() ? "TRUE" : "FALSE");
					}
				}
			}
		});

		// The bounds are read after setSize, so the centring helpers receive the 450 by 230 size.
		Rectangle rect = shell.getBounds();

		int x = XMLEditor.getCenterXofWorkbench(rect.width);
		int y = XMLEditor.getCenterYofWorkbench(rect.height);
		shell.setLocation(x, y);

		// Escape disposes the shell, which ends the constructor's event loop in the same way as
		// Cancel does.
		shell.addListener(SWT.Traverse, e -> {
			if (e.detail == SWT.TRAVERSE_ESCAPE) {
				shell.dispose();
			}
		});

		Label lblTitle = new Label(shell, SWT.NONE);
		lblTitle.setBackground(Session.getWhite());
		lblTitle.setFont(Session.getDialogTitleFont());
		lblTitle.setText(" " + LocalizedText.getLocalizedString("DIAG_LOGIN_TIT"));

		Label lblDescription = new Label(shell, SWT.NONE);
		lblDescription.setBackground(Session.getWhite());
		lblTitle.setFont(Session.getDialogDescriptionFont());
		lblDescription.setText("   " + LocalizedText.getLocalizedString("DIAG_LOGIN_DESC"));

		Label lblBlackLine = new Label(shell, SWT.NONE);
		lblBlackLine.setImage(ImageManager.imgBlackLine);

		Label lblBlueSwoosh = new Label(shell, SWT.NONE);
		lblBlueSwoosh.setImage(ImageManager.imgBlueSwoosh);

		Label lblName = new Label(shell, SWT.NONE);
		lblName.setText(LocalizedText.getLocalizedString("LBL_USER_NAME"));

		Label lblPassword = new Label(shell, SWT.NONE);
		lblPassword.setText(LocalizedText.getLocalizedString("LBL_PASSWORD"));

		Label lblServer = new Label(shell, SWT.NONE);
		lblServer.setText(LocalizedText.getLocalizedString("LBL_SERVER"));

		txtName = new Text(shell, SWT.BORDER);
		txtPassword = new Text(shell, SWT.BORDER);
		txtPassword.setEchoChar('*');

		// No READ_ONLY style, so the user can type a server URL or alias that is not in the list.
		cmbServer = new Combo(shell, SWT.BORDER);
		
		btnServerRemove = new Button(shell, SWT.PUSH);
		btnServerRemove.setText("...");
		// If a ServerDialog is already stored in Session under SERVER_REMOVE_DIALOG_VISIBLE, it
		// only gets focus, so two are never opened from here. A new one receives the combo and the
		// current alias setting.
		btnServerRemove.addListener(SWT.Selection, event -> {
			if (null != Session.getAttribute("SERVER_REMOVE_DIALOG_VISIBLE")) {
				ServerDialog srd = (ServerDialog) Session.getAttribute("SERVER_REMOVE_DIALOG_VISIBLE");
				srd.setFocus();
			} else {
				new ServerDialog(cmbServer, btnShowAliasServer.getSelection());
			}
		});
	
		btnDefaultServer = new Button(shell, SWT.CHECK);
		btnDefaultServer.setText(LocalizedText.getLocalizedString("BTN_SET_AS_DEF_SERV"));

		btnShowAliasServer = new Button(shell, SWT.CHECK);
		btnShowAliasServer.setText(LocalizedText.getLocalizedString("BTN_ALIAS_SERV"));
		btnShowAliasServer.setSelection(ClientController.getShowAlias());
		
		// Rebuilds the combo items in alias or URL form and always appends the separator and the
		// off-line entry, unlike the start-up fill, which needs a previous user. It then resets
		// the text to the saved default server, replacing anything the user typed.
		btnShowAliasServer.addListener(SWT.Selection, event -> {
			ClientController.setShowAlias(btnShowAliasServer.getSelection());
			cmbServer.setItems(Session.getAvailableServersForCombo(btnShowAliasServer.getSelection()));
			cmbServer.add("----------------------");
			cmbServer.add(LocalizedText.getLocalizedString("OFF_LINE_MODE"));
			
			String url1 = getDefaultServerUrlFromClientXML();
			// Cuts at the first /portal/gui, so the combo shows only the base server; for example,
			// base/portal/gui/x becomes base.
			if (url1.indexOf("/portal/gui") != -1) {
				cmbServer.setText(url1.substring(0, url1.indexOf("/portal/gui")));
			} else {
				cmbServer.setText(url1);
			}
		});

		cmbServer.setItems(Session.getAvailableServersForCombo(btnShowAliasServer.getSelection()));
		
		// The separator and the off-line entry appear only when a user has logged in before,
		// because off-line mode checks against the last user's name and password.
		if (ClientController.getLastLoginUserName() != null && ClientController.getLastLoginUserName().length() > 0) {
			cmbServer.add("----------------------");
			cmbServer.add(LocalizedText.getLocalizedString("OFF_LINE_MODE"));
		}

		btnLogin = new Button(shell, SWT.PUSH);
		btnLogin.setData("isButton", "true");
		btnLogin.setText(LocalizedText.getLocalizedString("BTN_LOGIN"));
		// Choosing the separator line does nothing. Before each password login, the group and SAML
		// flag left by an earlier SSO attempt are cleared and the SAML group menu entry is
		// removed.
		btnLogin.addListener(SWT.Selection, event -> {
			String server = cmbServer.getText();
			if (!"----------------------".equals(server)) {
				Session.setAttribute("groupName", null);
				Session.setAttribute("isAuthSAML", false);
				MenubarManager.removeSamlGroupFromFileMenu();
				processLoginEvent();
			}
		});

		btnSSO = new Button(shell, SWT.PUSH);
		btnSSO.setText(LocalizedText.getLocalizedString("BTN_SSD"));
		// isAuthSAML stays true through processLoginSSOEvent, which checks it before it adds the
		// SAML group entry to the File menu.
		btnSSO.addListener(SWT.Selection, event -> {
			Session.setAttribute("isAuthSAML", true);
			processLoginSSOEvent();
		});

		btnCancel = new Button(shell, SWT.PUSH);
		btnCancel.setText(LocalizedText.getLocalizedString("BTN_CANCEL"));
		btnCancel.addListener(SWT.Selection, event -> shell.dispose());

		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		// FormAttachment(numerator, offset) puts an edge at that percentage of the client area
		// plus the offset in pixels. Here (100, -47) places the swoosh 47 pixels from the right
		// edge, and the title and description below stop at that same line.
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

		data = new FormData();
		// The input rows start 35 percent of the way down the client area; each later row hangs 8
		// pixels below the label of the row above.
		data.top = new FormAttachment(35, 0);
		data.left = new FormAttachment(10, 0);
		lblName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblName, 8);
		data.left = new FormAttachment(10, 0);
		lblPassword.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblPassword, 8);
		data.left = new FormAttachment(10, 0);
		lblServer.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(35, 0);
		// Every input starts 120 pixels from the left, so the labels at 10 percent of the width
		// must fit in that gap.
		data.left = new FormAttachment(0, 120);
		data.width = 255;
		txtName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblName, 8);
		data.left = new FormAttachment(0, 120);
		data.width = 255;
		txtPassword.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblPassword, 8);
		data.left = new FormAttachment(0, 120);
		data.width = 240;
		cmbServer.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblPassword, 8);
		data.left = new FormAttachment(cmbServer, 1);
		data.width = 35;
		data.height = 20;
		btnServerRemove.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblServer, 10);
		data.left = new FormAttachment(0, 120);
		btnDefaultServer.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblServer, 10);
		data.left = new FormAttachment(btnDefaultServer, 10);
		btnShowAliasServer.setLayoutData(data);

		data = new FormData();
		// The button row is anchored 25 pixels above the bottom. Cancel starts 135 pixels in from
		// the right edge, and Login and SSO chain leftwards from it with 4-pixel gaps.
		data.top = new FormAttachment(100, -25);
		data.left = new FormAttachment(100, -135);
		data.height = 22;
		data.width = 70;
		btnCancel.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(100, -25);
		data.right = new FormAttachment(btnCancel, -4);
		data.width = 70;
		data.height = 22;
		btnLogin.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(100, -25);
		data.right = new FormAttachment(btnLogin, -4);
		data.height = 22;
		btnSSO.setLayoutData(data);
		// The initial visibility comes from the saved SSO setting, which Ctrl+L can change at run
		// time.
		if ("TRUE".equals(ClientController.getSsoEnabled())) {
			btnSSO.setVisible(true);
		} else {
			btnSSO.setVisible(false);
		}

		// The same suffix cut as in the alias listener: a saved value containing /portal/gui is
		// shown without it and without anything after it.
		String url = getDefaultServerUrlFromClientXML();
		if (url.indexOf("/portal/gui") != -1) {
			cmbServer.setText(url.substring(0, url.indexOf("/portal/gui")));
		} else {
			cmbServer.setText(url);
		}
		txtName.setText(ClientController.getLastLoginUserName());
		// With a remembered user name already filled in, focus jumps straight to the password
		// field.
		if (txtName.getText().length() > 0) {
			txtPassword.setFocus();
		}
		// Tab cycles only through the three inputs. The buttons and checkboxes are reached by
		// mouse, and Enter fires Login through the default button.
		Control[] tabList = { txtName, txtPassword, cmbServer };
		shell.setTabList(tabList);

		shell.layout(true);
		shell.setDefaultButton(btnLogin);

		Utils.changeStyles(shell);

		shell.open();

		// This nested loop keeps the caller blocked. The first Throwable from any handler is
		// reported, in a message box if the shell still exists and on standard output otherwise,
		// and the constructor then returns, ending this loop.
		while (!shell.isDisposed()) {
			try {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			} catch (Throwable t) {
				if (shell.isDisposed()) {
					System.out.println("Fatal Application Exception occured: " + t.getMessage());
					t.printStackTrace();
				} else {
					MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					box.setMessage(LocalizedText.getLocalizedString("FRG_EXCEPT_IN_APP") + ": " + t.getMessage());
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();
				}
				return;
			}
		}
	}

	/**
	 * Opens TwofactorAuthDialog and then reads USER_2FA_VALIDATE from Session. The result is true
	 * only if the password login already succeeded and the attribute's string form parses as true,
	 * ignoring case. A missing attribute counts as false.
	 */
	private boolean do2FALogin(final boolean isLoggedIn) {
		new TwofactorAuthDialog();

		final String totpValidate = null != Session.getAttribute("USER_2FA_VALIDATE")
				? "" + Session.getAttribute("USER_2FA_VALIDATE") : "false";

		return isLoggedIn && Boolean.parseBoolean(totpValidate);

	}

	/**
	 * Checks the form, then either switches to off-line mode at once or starts the server login.
	 * Off-line mode needs a previous login, a typed name equal to the last login name, and a
	 * password that matches the stored last password.
	 */
	private void processLoginEvent() {
		// An alias is resolved to its URL before any check; the off-line branch below never uses
		// the result.
		String loginServer = Session.getServerIfAlias(cmbServer.getText());

		if (LocalizedText.getLocalizedString("OFF_LINE_MODE").equals(cmbServer.getText())) {
			if (ClientController.getLastLoginUserName() == null || ClientController.getLastLoginUserName().length() == 0) {
				ClientController.showError(shell, LocalizedText.getLocalizedString("BOX_ENTER_OFF_LINE_MODE_ID_NEVERLOGGED_IN"));
				return;
			}
			if (LocalizedText.getLocalizedString("OFF_LINE_MODE").equals(cmbServer.getText())
					&& !txtName.getText().equals(ClientController.getLastLoginUserName())) {
				ClientController.showError(shell, LocalizedText.getLocalizedString("BOX_ENTER_OFF_LINE_MODE_ID_MUST_BE_LAST"));
				return;
			}
			// A wrong password gets the same message as having no previous login.
			if (!ClientController.matchesLastLoginPassword(txtPassword.getText())) {
				ClientController.showError(shell, LocalizedText.getLocalizedString("BOX_ENTER_OFF_LINE_MODE_ID_NEVERLOGGED_IN"));
				return;
			}
			// Off-line setup runs in this order: flag, session identity, empty account, cleared
			// server account cache, toolbars and menus for no server, default adapter map, then
			// the shell is disposed before the current screen reloads.
			ClientController.setOffLineMode(true);
			// off-line: no server (a failed attempt set one), the files are the last user's
			Session.setAttribute("LOGGED_IN_SERVER", null);
			Session.setAttribute("LOGIN_NAME", txtName.getText());
			Session.setLastLoginUserName(txtName.getText());
			Session.setAttribute("ACCOUNT_NAME", "");
			Session.setAttribute("ACCOUNTS_STRING_DELIMITED", "");
			Session.clearServerAccountCache();
			StatusbarManager.setPanel4(LocalizedText.getLocalizedString("STAT_NOT_LOGGED_IN"));
			ToolbarManager.setClientToolbar1();
			ToolbarManager.setClientToolbar2(false);
			MenubarManager.enableClientMenus();
			initBridgeGateControllerFromNOServer();
			shell.dispose();
			SashManager.reloadCurrentScreen();
			return;
		} else {
			// The name and resolved server are written to BridgeGateController statics before the
			// field checks below, so they change even when the form is rejected. doLogin and the
			// stats thread read them from there.
			BridgeGateController.login = txtName.getText();
			BridgeGateController.loginServer = loginServer;
		}

		// Empty name, password or server is checked only for server logins; the off-line path has
		// already returned.
		if (txtName.getText().length() == 0 || txtPassword.getText().length() == 0) {
			ClientController.showError(shell, LocalizedText.getLocalizedString("BOX_ENTER_NAME_AND_PWRD"));
			return;
		}
		if (cmbServer.getText().length() == 0) {
			ClientController.showError(shell, LocalizedText.getLocalizedString("BOX_SEL_SERV"));
			return;
		}
		// The thread hands its whole body to display.syncExec, so the work runs on the UI thread
		// while this thread waits, network calls included. The splash shell is opened before the
		// blocking calls.
		Thread processLogin = new Thread("LoginDialog") {
			@Override
			public void run() {
				display.syncExec(() -> {
					Shell splashScreen = new Shell(display, SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);

					if ("CLEARSENSE".equals(ClientController.getProductBrand())) {
						splashScreen.setText(LocalizedText.getLocalizedString("LBL_BG_CLIENT_CS"));
					} else {
						splashScreen.setText(LocalizedText.getLocalizedString("TIT_BG_CLIENT"));
					}
					int x = XMLEditor.getCenterXofWorkbench(300);
					int y = XMLEditor.getCenterYofWorkbench(70);
					splashScreen.setSize(300, 70);
					splashScreen.setLocation(x, y);
					Label lblMessage = new Label(splashScreen, SWT.NONE);
					lblMessage.setText(LocalizedText.getLocalizedString("FRG_LOGGING_IN_PLEASE_WAIT"));
					lblMessage.setSize(300, 70);

					splashScreen.open();

					// Starts its own background thread. It runs after the statics were set above,
					// so the report it sends uses the login name and server just entered.
					loadBridgeGateClientStats();
					// The credentials are stored as the last login before doLogin runs, so they
					// are replaced whether or not the login succeeds. Off-line mode later compares
					// against them.
					ClientController.setLastLoginPassword(txtPassword.getText());
					ClientController.setLastLoginUserName(txtName.getText());
					ClientController.setLastLoginServer(cmbServer.getText());
					Session.setLastLoginPassword(txtPassword.getText());
					Session.setLastLoginUserName(txtName.getText());

					// doLogin sets LOGGED_IN_SERVER and, when the reply carries one, USER_2FA_STR.
					boolean loggedIn = doLogin();

					// A blank or NO_2FA value skips the second factor. REQUIRE_2FA fails the login
					// with a not-set-up message. Any other value runs the two-factor dialog, which
					// can only keep or withdraw success.
					if (null != Session.getAttribute("USER_2FA_STR")
							&& !("" + Session.getAttribute("USER_2FA_STR")).isEmpty()
							&& !"NO_2FA".equalsIgnoreCase("" + Session.getAttribute("USER_2FA_STR"))) {
						if ("REQUIRE_2FA".equalsIgnoreCase("" + Session.getAttribute("USER_2FA_STR"))) {
							loggedIn = false;
							MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
							box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_LOGGING_IN_2FA_REQUIRED_NOT_SETUP_"));
							box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
							box.open();
						} else {
							loggedIn = do2FALogin(loggedIn);
						}
					}

					// The configuration is fetched from the server first, then the server URL is
					// added to the saved list if it is new.
					if (loggedIn) {
						initBridgeGateControllerFromServer(loginServer);
						addToServerList();
					}

					// The default-server choice is saved whether or not the login succeeded.
					if (btnDefaultServer.getSelection()) {
						ClientController.setServerUrl(cmbServer.getText());
					}

					splashScreen.dispose();

					if (loggedIn) {

						String lastLoginServerVersion = ClientController.getLastLoginServerVersion();
						String message = LocalizedText.getLocalizedString("BOX_NEW_BUILD_AVAILABLE__LIKE_");

						// With a known server version, the prompt names both the client version
						// and the server version; otherwise it uses the generic text.
						if (null != lastLoginServerVersion && !lastLoginServerVersion.isEmpty()) {
							DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("BOX_NEW_BUILD_AVAILABLE__LIKE__VERSION"));
							dt.setNextPlaceHolder(Version.getVersion());
							dt.setNextPlaceHolder(lastLoginServerVersion);
							message = dt.getText();
						}

						// Runs only when the install-new-builds setting parses as true. If the
						// server has a newer build, an info box appears when the server reports no
						// update root; otherwise the user is asked to confirm before the updater
						// runs.
						if (Boolean.valueOf(ClientController.getInstallNewBuilds())) {
							if (newerBuildAvailable(Version.getVersionInfo())) {
								if (!updateRootAvailable(Version.getVersionInfo())) {
									MessageBox box = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
									box.setMessage(LocalizedText.getLocalizedString("MSG_UPDATE_ROOT_INFO"));
									box.setText(LocalizedText.getLocalizedString("LBL_UPDATE_ROOT_INFO"));
	
									box.open();
								} else if (ClientController.confirm(shell, message)) {
									getLatestBuild();
								}
							}
						}

						// Clears off-line mode before the client menus and toolbars are enabled.
						// Disposing the shell ends the constructor's event loop, and the start-up
						// screen is shown after that.
						ClientController.setOffLineMode(false);
						ClientController.retrieveKerberosFiles();
						MenubarManager.enableClientMenus();
						MenubarManager.enableTransferItem();
						ToolbarManager.setClientToolbar1();
						ToolbarManager.setClientToolbar2();
						StatusbarManager.setPanel1(LocalizedText.getLocalizedString("STAT_LOGGED_IN_AS") + " " + ClientController.getLastLoginDisplayName());
						StatusbarManager.setPanel4(ClientController.getLastLoginServer());
						shell.dispose();
						SashManager.showStartupScreen();

					} else {
						// On failure the dialog stays open so the user can try again.
						StatusbarManager.setPanel4(LocalizedText.getLocalizedString("STAT_NOT_LOGGED_IN"));
					}
				});
			}
		};
		processLogin.start();
	}

	/**
	 * SSO variant: the resolved server must start with http, and the off-line entry is handled
	 * like the password path but without the password check. Otherwise loginServer is reduced to
	 * its base URL and SSODialog runs.
	 */
	private void processLoginSSOEvent() {

		String loginServer = Session.getServerIfAlias(cmbServer.getText());
		if (!loginServer.startsWith("http")) {
			ClientController.showError(shell, LocalizedText.getLocalizedString("BOX_SERVER_HTTP"));
			return;
		}

		if (LocalizedText.getLocalizedString("OFF_LINE_MODE").equals(cmbServer.getText())) {
			if (LocalizedText.getLocalizedString("OFF_LINE_MODE").equals(cmbServer.getText())
					&& !txtName.getText().equals(ClientController.getLastLoginUserName())) {
				ClientController.showError(shell, LocalizedText.getLocalizedString("BOX_ENTER_OFF_LINE_MODE_ID_MUST_BE_LAST"));
				return;
			}
			ClientController.setOffLineMode(true);
			Session.setAttribute("ACCOUNT_NAME", "");
			Session.setAttribute("ACCOUNTS_STRING_DELIMITED", "");
			Session.clearServerAccountCache();
			StatusbarManager.setPanel4(LocalizedText.getLocalizedString("STAT_NOT_LOGGED_IN"));
			ToolbarManager.setClientToolbar1();
			ToolbarManager.setClientToolbar2(false);
			MenubarManager.enableClientMenus();
			initBridgeGateControllerFromNOServer();
			shell.dispose();
			SashManager.reloadCurrentScreen();
			return;
		} else {
			BridgeGateController.loginServer = loginServer;
		}

		if (loginServer.length() == 0) {
			ClientController.showError(shell, LocalizedText.getLocalizedString("BOX_SEL_SERV"));
			return;
		}

		// get BaseUrl from loginServer
		try {
			URL url = new URL(loginServer);
			String baseUrl = url.getProtocol() + "://" + url.getHost();
			if (url.getPort() != -1) {
				baseUrl += ":" + String.valueOf(url.getPort());
			}
			BridgeGateController.loginServer = baseUrl;
			Log.debug(getClass(), "Url has been sent, baseUrl=" + baseUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		// SSODialog receives the full resolved server, not the base URL; its outcome is read back
		// from USERINFO in Session.
		new SSODialog(loginServer);

		if (Session.getAttribute("USERINFO") != null && Session.getAttribute("USERINFO") instanceof String) {
			String userInfo = String.valueOf(Session.getAttribute("USERINFO"));
			// USERINFO is split on ~: the first part is the user name, the second the group, and
			// an optional third a comma list of SAML groups. With fewer than two parts nothing
			// happens and the dialog stays open. The group menu entry is added only for more than
			// one group and while isAuthSAML is true.
			String[] splits = userInfo.split("~");
			if (splits.length > 1) {
				Session.setAttribute("groupName", splits[1]);

				doLoginSSO(splits[0], splits[1]);

				if (splits.length > 2) {
					String[] list = splits[2].split("\\,");
					Session.setAttribute("usrSamlGroups", list);
					if (null != list && list.length > 1 && ((boolean) Session.getAttribute("isAuthSAML"))) {
						MenubarManager.addSamlGroupToFileMenu();
					}
				}
			}
		}
	}

	/**
	 * Repeats the login body of processLoginEvent, but on the caller's thread and without a
	 * splash. It uses BridgeGateController.loginServer, the base URL, where that body uses the
	 * combo text for the last server and the default server.
	 */
	private void doLoginSSO(String userName, String userGroup) {
		loadBridgeGateClientStats();
		// The name field is overwritten with the SSO user so that doLogin sends that name; the
		// password field is sent as it stands.
		txtName.setText(userName);
		
		ClientController.setLastLoginPassword(txtPassword.getText());
		ClientController.setLastLoginUserName(txtName.getText());
		ClientController.setLastLoginServer(BridgeGateController.getInstance().loginServer);
		Session.setLastLoginPassword(txtPassword.getText());
		Session.setLastLoginUserName(txtName.getText());
		// The stored group makes doLogin send it as the fourth request item instead of NONE.
		Session.setLastLoginUserGroup(userGroup);
		boolean loggedIn = doLogin(true);

		if (null != Session.getAttribute("USER_2FA_STR")
				&& !("" + Session.getAttribute("USER_2FA_STR")).isEmpty()
				&& !"NO_2FA".equalsIgnoreCase("" + Session.getAttribute("USER_2FA_STR"))) {
			if ("REQUIRE_2FA".equalsIgnoreCase("" + Session.getAttribute("USER_2FA_STR"))) {
				loggedIn = false;
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_LOGGING_IN_2FA_REQUIRED_NOT_SETUP_"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
			} else {
				loggedIn = do2FALogin(loggedIn);
			}
		}

		if (loggedIn) {
			initBridgeGateControllerFromServer(BridgeGateController.loginServer);
			addToServerList();
		}

		if (btnDefaultServer.getSelection()) {
			ClientController.setServerUrl(BridgeGateController.loginServer);
		}

		if (loggedIn) {

			String lastLoginServerVersion = ClientController.getLastLoginServerVersion();
			String message = LocalizedText.getLocalizedString("BOX_NEW_BUILD_AVAILABLE__LIKE_");

			if (null != lastLoginServerVersion && !lastLoginServerVersion.isEmpty()) {
				DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("BOX_NEW_BUILD_AVAILABLE__LIKE__VERSION"));
				dt.setNextPlaceHolder(Version.getVersion());
				dt.setNextPlaceHolder(lastLoginServerVersion);
				message = dt.getText();
			}

			if (Boolean.valueOf(ClientController.getInstallNewBuilds())) {
				if (newerBuildAvailable(Version.getVersionInfo())) {
					if (!updateRootAvailable(Version.getVersionInfo())) {
						MessageBox box = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
						box.setMessage(LocalizedText.getLocalizedString("MSG_UPDATE_ROOT_INFO"));
						box.setText(LocalizedText.getLocalizedString("LBL_UPDATE_ROOT_INFO"));

						box.open();
					} else if (ClientController.confirm(shell, message)) {
						getLatestBuild();
					}
				}
			}

			ClientController.setOffLineMode(false);
			ClientController.retrieveKerberosFiles();

			MenubarManager.enableClientMenus();
			MenubarManager.enableTransferItem();
			ToolbarManager.setClientToolbar1();
			ToolbarManager.setClientToolbar2();
			StatusbarManager.setPanel1(LocalizedText.getLocalizedString("STAT_LOGGED_IN_AS") + " " + ClientController.getLastLoginDisplayName());
			StatusbarManager.setPanel4(ClientController.getLastLoginServer());
			shell.dispose();
			SashManager.showStartupScreen();
		} else {
			StatusbarManager.setPanel4(LocalizedText.getLocalizedString("STAT_NOT_LOGGED_IN"));
		}
	}

	/**
	 * Sends _BG_REMOTE_VER and reads the first reply item. The result is true only if the client
	 * is not a development build, the item parses through Version.parse, the server version is not
	 * a development build, and it is newer than the client. An empty reply or a failed parse gives
	 * false, and an IOException is printed and also gives false.
	 */
	private boolean newerBuildAvailable(VersionInfo clientVersion) {
		try {
			return !clientVersion.isDevelopment() && (Boolean) GUIServletConnection.sendRequest("_BG_REMOTE_VER", Lists.newArrayList("")).stream().findFirst()
					.flatMap(Version::parse).filter(v -> !v.isDevelopment()).map(serverVersion -> serverVersion.newerThan(clientVersion))
					.orElse(false);
		} catch (IOException e) {
			System.err.println("<LoginDialog> [newerBuildAvailable] Problem connecting to server: " + e.getMessage());
			return false;
		}
	}

	/**
	 * Sends the client build with _BG_UPDATE_ROOT; the result is true only when the first reply
	 * item equals _X0. An empty reply or an IOException gives false.
	 */
	private boolean updateRootAvailable(VersionInfo clientVersion) {
		try {
			String clientBuild = Version.getVersionBuild();
			return (Boolean) GUIServletConnection.sendRequest("_BG_UPDATE_ROOT", Lists.newArrayList(clientBuild)).stream().findFirst()
					.map(updateRootAvail -> "_X0".equals(updateRootAvail)).orElse(false);
		} catch (IOException e) {
			System.err.println("<LoginDialog> [updateRootAvailable] Problem connecting to server: " + e.getMessage());
			return false;
		}
	}

	/**
	 * Keeps the saved server URL unless it is empty, in which case defaultValue is saved in its
	 * place.
	 */
	private void verifyServerURL(String defaultValue) {
		String url = ClientController.getServerUrl();
		ClientController.setServerUrl(url.length() == 0 ? defaultValue : url);
	}

	/**
	 * Makes sure a server URL is saved, then passes the typed name and password to the updater.
	 * Any failure is only printed.
	 */
	private void getLatestBuild() {
		verifyServerURL(BridgeGateController.loginServer);
		String loginUser = txtName.getText();
		String loginPass = txtPassword.getText();
		ArrayList<String> parameters = Lists.newArrayList(loginUser, loginPass);

		try {
			ClientController.getInstance().runUpdater(parameters);
		} catch (Exception e) {
			System.err.println("<LoginDialog> [getLatestBuild] Could not retrieve latest build: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Compares the resolved server with each saved URL by exact string equality, so base and base/
	 * count as different servers. A new entry is added with a one-space alias and the whole list
	 * is saved back.
	 */
	private void addToServerList() {
		if (null == availableServers) {
			availableServers = ClientController.getAvailableServers();
		}
		String loginServer = Session.getServerIfAlias(cmbServer.getText());
		boolean serverFound = false;
		for (int i = 0; i < availableServers.size(); i++) {
			HashMap server = (HashMap) availableServers.get(i);
			String thisServer = (String) server.get("URL");
			if (thisServer.equals(loginServer)) {
				serverFound = true;
				break;
			}
		}
		if (!serverFound) { // add it
			HashMap hm = new HashMap();
			hm.put("URL", Session.getServerIfAlias(cmbServer.getText()));
			hm.put("ALIAS", " ");
			availableServers.add(hm);
			ClientController.setAvailableServers(availableServers);
		}
	}

	private boolean doLogin() {
		return doLogin(false);
	}

	/**
	 * Sends four items in order: name, password, latest build number (0 when none) and user group
	 * (NONE when blank). The reply is positional: account string, status, client name,
	 * permissions, server version, display name and two-factor mode. Each item from the third on
	 * is read only when the list is long enough.
	 */
	private boolean doLogin(boolean isSSO) {
		boolean retVal = false;
		// Set before any request is sent and left in place if the login fails; the off-line path
		// clears it.
		Session.setAttribute("LOGGED_IN_SERVER", (BridgeGateController.loginServer + "/portal/gui"));
		String myLatestBuild = ClientController.getLatestBuildNumber();
		if (null == myLatestBuild) {
			myLatestBuild = "0";
		}
		ArrayList params = new ArrayList();
		params.add(txtName.getText());
		params.add(txtPassword.getText());
		params.add(myLatestBuild);

		if (StringUtils.isNotBlank(Session.getLastLoginUserGroup())) {
			params.add(Session.getLastLoginUserGroup());
		} else {
			params.add("NONE");
		}

		ArrayList portalReturnValues = new ArrayList();
		try {
			System.out.println("<Login> Attemping login to " + BridgeGateController.loginServer + "/portal/gui as " + txtName.getText());
			StatusbarManager.setPanel1(ImageManager.imgPlugin16, LocalizedText.getLocalizedString("STAT_LOGGING_IN"));
			// fall back to the older login request if the newer one returns nothing
			if (isSSO) {
				portalReturnValues = GUIServletConnection.sendRequest("_SSO", params);
			} else {
				// Only password logins fall back; SSO sends _SSO once.
				portalReturnValues = GUIServletConnection.sendRequest("_K40", params);
				if (portalReturnValues.size() == 0) {
					portalReturnValues = GUIServletConnection.sendRequest("_K35", params);
				}
			}
			// An empty reply is turned into an exception so that the catch below shows the
			// no-response message.
			if (CollectionUtils.isEmpty(portalReturnValues)) {
				throw new Exception("Group or user not exists");
			}
			String accountString = (String) portalReturnValues.get(0);
			// A one-item reply makes get(1) throw, which reaches the catch with the size-1 generic
			// error box.
			String status = (String) portalReturnValues.get(1);
			String permissions = null;
			String serverVersion = null;
			String userName = txtName.getText();
			String mfaStr = null;

			System.out.println("<Login> accountString: " + accountString);
			System.out.println("<Login> Status: " + status);

			if (portalReturnValues.size() >= 3) {
				BridgeGateController.client = (String) portalReturnValues.get(2);
				System.out.println("<Login> Client Name: " + BridgeGateController.client);

				if (portalReturnValues.size() >= 4) {
					permissions = (String) portalReturnValues.get(3);
					System.out.println("<Login> permissions: " + (permissions != null ? permissions : " NOT_YET_ENABLED"));

					if (portalReturnValues.size() >= 5) {
						serverVersion = (String) portalReturnValues.get(4);

						if (portalReturnValues.size() >= 6) {
							userName = (String) portalReturnValues.get(5);

							if (portalReturnValues.size() >= 7) {
								mfaStr = (String) portalReturnValues.get(6);
							}
						}
					}
				}
			}

			// Check version
			int currentVersion = 0;
			// -999 marks a server major version that is missing or unusable. It stays when the
			// version is absent, has no dot, or its part before the dot is not an integer, because
			// the empty catch swallows the parse failure. For example, 11.4.2 gives 11.
			int remoteVersion = -999;
			String majorServerVersion = "-999";
			try {
				currentVersion = Version.getVersionInfo().major;

				if (null != serverVersion) {
					majorServerVersion = serverVersion.substring(0, serverVersion.indexOf("."));
				}

				remoteVersion = Integer.valueOf(majorServerVersion);
			} catch (Exception e1) {
			} finally {
				try {
					// The first gate needs a server version. It rejects an unusable major, a
					// client of major 10 with a newer server, or a client above 10 with an older
					// server. For example, client 11 with 10.5 shows the older message, and client
					// 10 with 11.0 shows the newer message.
					if ((currentVersion > 10 && null != serverVersion) || //
							(null != serverVersion && remoteVersion >= 0)) {
						if (remoteVersion < 0 || (currentVersion == 10 && remoteVersion > currentVersion)
								|| (currentVersion > 10 && remoteVersion < currentVersion)) {
							MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
							if (currentVersion == 10) {
								box.setMessage(LocalizedText.getLocalizedString("BOX_LOGIN_NEWER_10"));
							} else {
								box.setMessage(LocalizedText.getLocalizedString("BOX_LOGIN_OLDER_11"));
							}
							box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
							box.open();
							return retVal;
						}
					}

					// The second gate passes a client of 10 or below that received no version, and
					// any unusable version. Because && binds before ||, a client above 10 whose
					// reply stops before the version item gets -999 < current and is rejected
					// here. Exceptions in both gates are only printed, and the login continues.
					if ((currentVersion <= 10 && null == serverVersion) || //
							(null != serverVersion && remoteVersion < 0)) { // older server without version check
						// ok
					} else if (remoteVersion >= 0 && (currentVersion == 10 && remoteVersion > currentVersion)
							|| (currentVersion > 10 && remoteVersion < currentVersion)) {
						MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
						if (currentVersion == 10) {
							box.setMessage(LocalizedText.getLocalizedString("BOX_LOGIN_NEWER_10"));
						} else {
							box.setMessage(LocalizedText.getLocalizedString("BOX_LOGIN_OLDER_11"));
						}
						box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
						box.open();
						return retVal;
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}

			// _X0 is the only status that counts toward incorrectTries. On the third such reply in
			// one dialog, a closing message is shown and the process exits with status 1.
			if ("_X0".equals(status)) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_YOU_HAVE_ENTERED_INCORRECT_USER_PWRD_OR_COPY_OF_BG_CLIENT_ISNT_VALID"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				incorrectTries++;
				if (incorrectTries == 3) {
					box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					box.setMessage(LocalizedText.getLocalizedString("BOX_CLOSING_APP"));
					box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
					box.open();
					System.exit(1);
				}
				Session.setAttribute("ACCOUNT_NAME", "UNREGISTERED");
				StatusbarManager.setPanel1(LocalizedText.getLocalizedString("BOX_YOU_HAVE_ENTERED_INCORRECT_USER_PWRD_OR_COPY_OF_BG_CLIENT_ISNT_VALID"));
				return retVal;
			} else if ("_X1".equals(status) || "_X2".equals(status)) {
				Session.setAttribute("ACCOUNT_NAME", getAccountName(accountString.toLowerCase()));
				Session.setAttribute("ACCOUNTS_STRING_DELIMITED", accountString.toLowerCase());

				if (permissions != null) {
					// The tokens are positional. The first three are required, and a shorter
					// string makes nextToken throw, which the outer catch turns into the generic
					// error with no success. Data depot and template transfer default to TRUE, and
					// every later right to FALSE, so five tokens grant those two and none of the
					// rest. StringTokenizer drops empty tokens, so adjacent delimiters shift every
					// later right one place left.
					StringTokenizer tokenizer = new StringTokenizer(permissions, "\u001F");

					String hasTradingPartnerRights = tokenizer.nextToken();
					String hasAccountDataRights = tokenizer.nextToken();
					String hasDataConnectionRights = tokenizer.nextToken();
					String hasDataDepotRights = "TRUE";
					if (tokenizer.hasMoreTokens()) {
						hasDataDepotRights = tokenizer.nextToken();
					}
					String hasTemplateTransferRights = "TRUE";
					if (tokenizer.hasMoreTokens()) {
						hasTemplateTransferRights = tokenizer.nextToken();
					}

					String hasTradingPartnerViewRights = "FALSE";
					if (tokenizer.hasMoreTokens()) {
						hasTradingPartnerViewRights = tokenizer.nextToken();
					}
					String hasManageWorkflowRights = "FALSE";
					if (tokenizer.hasMoreTokens()) {
						hasManageWorkflowRights = tokenizer.nextToken();
					}
					String hasManageWorkflowViewRights = "FALSE";
					if (tokenizer.hasMoreTokens()) {
						hasManageWorkflowViewRights = tokenizer.nextToken();
					}
					String hasTradingPartnerModifyValueRights = "FALSE";
					if (tokenizer.hasMoreTokens()) {
						hasTradingPartnerModifyValueRights = tokenizer.nextToken();
					}
					String hasTrackingReportsRights = "FALSE";
					if (tokenizer.hasMoreTokens()) {
						hasTrackingReportsRights = tokenizer.nextToken();
					}
					String hasTrackingReportsViewRights = "FALSE";
					if (tokenizer.hasMoreTokens()) {
						hasTrackingReportsViewRights = tokenizer.nextToken();
					}
					String isBGAdmin = "FALSE";
					if (tokenizer.hasMoreTokens()) {
						isBGAdmin = tokenizer.nextToken();
					}
					String hasAcceleratorRights = "FALSE";
					if (tokenizer.hasMoreTokens()) {
						hasAcceleratorRights = tokenizer.nextToken();
					}

					Session.setAttribute("RIGHTS_FOR_TRADING_PARTNER_KEYS", hasTradingPartnerRights);
					Session.setAttribute("RIGHTS_FOR_ACCELERATORS", hasAcceleratorRights);
					Session.setAttribute("RIGHTS_FOR_ACCOUNT_KEYS", hasAccountDataRights);
					Session.setAttribute("RIGHTS_FOR_DATA_CONNECTIONS", hasDataConnectionRights);
					Session.setAttribute(Session.RIGHTS_FOR_DATA_DEPOT, hasDataDepotRights);
					Session.setAttribute("RIGHTS_FOR_TEMPLATE_TRANSFER", hasTemplateTransferRights);
					Session.setAttribute("RIGHTS_FOR_TRADING_PARTNER_KEYS_VIEW", hasTradingPartnerViewRights);
					Session.setAttribute("RIGHTS_FOR_TRADING_PARTNER_MODIFY_VALUE_VIEW", hasTradingPartnerModifyValueRights);
					Session.setAttribute("RIGHTS_FOR_MANAGE_WORKFLOWS", hasManageWorkflowRights);
					Session.setAttribute("RIGHTS_FOR_MANAGE_WORKFLOWS_VIEW", hasManageWorkflowViewRights);
					Session.setAttribute("RIGHTS_FOR_TRACKING_REPORTS", hasTrackingReportsRights);
					Session.setAttribute("RIGHTS_FOR_TRACKING_REPORTS_VIEW", hasTrackingReportsViewRights);
					Session.setAttribute("IS_BG_ADMIN", isBGAdmin);
				}

				// The display name is reply item six when present, otherwise the typed name.
				Session.setAttribute("LOGIN_NAME", userName);
				ClientController.setLastLoginDisplayName(userName);
				Session.setLastLoginDisplayName(userName);
				// The server version may be null; the caller uses it for the update prompt text.
				ClientController.setLastLoginServerVersion(serverVersion);
				StatusbarManager.setPanel1(LocalizedText.getLocalizedString("STAT_LOGGED_IN_AS") + " " + ClientController.getLastLoginDisplayName());
				retVal = true;

				if ("_X2".equals(status)) {
					newBuildAvailable = true;
				}

				// Written only when the server sends a non-empty mode; this method never clears
				// the attribute.
				if (null != mfaStr && !mfaStr.isEmpty()) {
						Session.setAttribute("USER_2FA_STR", mfaStr);
				}
				return retVal;
			} else if ("_X4".equals(status)) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_PROB_WITH_ACC__PLEASE_CONTACT_SUPP"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				System.exit(1);
				return retVal;
			} else if ("_X5".equals(status)) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_LOGIN_DATABASE_DOWN"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				Session.setAttribute("ACCOUNT_NAME", "UNREGISTERED");
				StatusbarManager.setPanel1(LocalizedText.getLocalizedString("BOX_LOGIN_DATABASE_DOWN"));
				return retVal;
			} else if ("_X6".equals(status)) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				String msg = LocalizedText.getLocalizedString("SORRY") + " " + LocalizedText.getLocalizedString("MSG_AUTH_SVC_UNABLE") + "\n" + LocalizedText.getLocalizedString("MSG_SEE_ADMIN_FOR_MORE");
				box.setMessage(msg);
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				Session.setAttribute("ACCOUNT_NAME", "UNREGISTERED");
				StatusbarManager.setPanel1(msg);
				return retVal;
			} else if ("_XX".equals(status)) {
				String bgproxymsg = "";
				if (portalReturnValues.size() >= 3) {
					bgproxymsg = (String) portalReturnValues.get(2);
				}

				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				String msg = LocalizedText.getLocalizedString("SORRY") + " " + LocalizedText.getLocalizedString("MSG_BGPROXY_SRVR");
				box.setMessage(bgproxymsg != null && !bgproxymsg.isEmpty() ? bgproxymsg : msg);
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				Session.setAttribute("ACCOUNT_NAME", "UNREGISTERED");
				StatusbarManager.setPanel1(bgproxymsg != null && !bgproxymsg.isEmpty() ? bgproxymsg : msg);
				return retVal;
			} else {
				return retVal;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (portalReturnValues.size() == 0) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_SERV_DIDNT_RET_RESPONSE_TO_LOGIN__TRY_AGAIN"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
				return retVal;
			}
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText.getLocalizedString("BOX_ERR_OCCUR_WHILE_LOGGING_IN__TRY_AGAIN__ERR_") + e.getMessage());
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();
			return retVal;
		}
	}

	/**
	 * Starts a background thread that sends _PU1 and builds a status-report request with client,
	 * login, version, host and network identifiers, language, template and workflow counts and an
	 * environment block. It reads the whole reply as one string and forwards it to the server with
	 * _PU2. No failure reaches the UI.
	 */
	public void loadBridgeGateClientStats() {
		Thread loadStats = new Thread() {
			@Override
			public void run() {

				String urlStr = "";
				try {
					ArrayList portalReturnValues = GUIServletConnection.sendRequest("_PU1", new ArrayList());
					String hostName = SystemManager.getLocalServer().getHostName();
					String hostAddress = SystemManager.getLocalServer().getHostAddress();
					// The environment block has one tab-indented, CRLF-ended line per system
					// property, followed by the whole _PU1 reply list in toString form.
					String body = "\tBG Login Server=" + BridgeGateController.loginServer + "\r\n\tcatalina.home=" + System.getProperty("catalina.home")
							+ "\r\n\tfile.encoding=" + System.getProperty("file.encoding") + "\r\n\tuser.language=" + System.getProperty("user.language")
							+ "\r\n\tuser.timezone=" + System.getProperty("user.timezone") + "\r\n\tos.version=" + System.getProperty("os.version")
							+ "\r\n\tos.name=" + System.getProperty("os.name") + "\r\n\tuser.home=" + System.getProperty("user.home") + "\r\n\tServer Info="
							+ portalReturnValues;

					String clientStr = BridgeGateController.client;
					// The client name is the first _PU1 item when there is one, otherwise the
					// value the previous login stored.
					if (portalReturnValues.size() > 0) {
						clientStr = (String) portalReturnValues.get(0);
					}

					urlStr = "http://reports.example/admin/error_log/log.jsp?";

					urlStr += "client_name=" + URLEncoder.encode(clientStr, "UTF-8");
					urlStr += "&login=" + URLEncoder.encode(BridgeGateController.login, "UTF-8");
					urlStr += "&version=" + URLEncoder.encode(Version.getVersionBuild(), "UTF-8");
					urlStr += "&host_name=" + URLEncoder.encode(hostName, "UTF-8");
					urlStr += "&mac_address=" + URLEncoder.encode(NetworkInfo.getMacAddress(), "UTF-8");
					urlStr += "&host_address=" + URLEncoder.encode(hostAddress, "UTF-8");
					urlStr += "&language=" + URLEncoder.encode(LocalizedText.getLanguageString(), "UTF-8");
					urlStr += "&templatecount=" + BridgeGateController.getTemplatewCount();
					urlStr += "&workflowcount=" + BridgeGateController.getWorkflowCount();
					urlStr += "&error_string=STATUS";
					urlStr += "&environment=" + URLEncoder.encode(body, "UTF-8");
					URL remoteURL = new URL(urlStr);
					BufferedReader updateReader = new BufferedReader(new InputStreamReader(remoteURL.openStream()));
					StringBuffer sb = new StringBuffer();
					String str = null;
					ArrayList lst = new ArrayList();
					while ((str = updateReader.readLine()) != null) {
						sb.append(str);
					}
					lst.add(sb.toString());
					// Any reply whose first characters are EX, or whose first character is D,
					// deletes all client preferences before the reply is forwarded.
					if (sb.toString().startsWith("EX") || sb.toString().startsWith("D")) {
						ClientController.deleteAllPreferences();
					}
					GUIServletConnection.sendRequest("_PU2", lst);
					updateReader.close();

				} catch (Exception e) {
					// retry once with the URL cut to a safe length
					try {
						// Only URLs over 2000 characters are cut, to the first 1999; shorter ones
						// are retried unchanged. If the first failure happened before urlStr was
						// built, it is still empty, new URL throws, and the empty catch ends the
						// thread.
						if (urlStr.length() > 2000)
							urlStr = urlStr.substring(0, 1999);
						URL remoteURL = new URL(urlStr);
						BufferedReader updateReader = new BufferedReader(new InputStreamReader(remoteURL.openStream()));
						StringBuffer sb = new StringBuffer();
						String str = null;
						ArrayList lst = new ArrayList();
						while ((str = updateReader.readLine()) != null) {
							sb.append(str);
						}
						lst.add(sb.toString());
						if (sb.toString().startsWith("EX") || sb.toString().startsWith("D"))
							ClientController.deleteAllPreferences();
						GUIServletConnection.sendRequest("_PU2", lst);
					} catch (Exception ee) {
					}
				}
			}
		};
		loadStats.start();
	}

	/**
	 * Clears the database pool and sends _BGXML. When the first item is longer than three
	 * characters, it rebuilds the controller singleton from that XML in client mode, reloads
	 * ClientController and sets JMS_URL from serverUrl. A short or empty reply leaves the
	 * controller unchanged and shows no message.
	 */
	public static boolean initBridgeGateControllerFromServer(String serverUrl) {
		boolean retVal = false;
		ArrayList portalReturnValues = new ArrayList();
		try {
			System.out.println("<Login> Getting BridgeGateController information ");
			DBPool.clearBridgeGatePool();
			portalReturnValues = GUIServletConnection.sendRequest("_BGXML", new ArrayList());
			if (portalReturnValues.size() != 0 && portalReturnValues.get(0).toString().length() > 3) {
				String bgxml = (String) portalReturnValues.get(0);
				// getBytes with no argument encodes with the platform's default charset.
				ByteArrayInputStream bgxmlStream = new ByteArrayInputStream(bgxml.getBytes());
				BridgeGateController.newClientInstance(bgxmlStream);
				BridgeGateController.getInstance().setBridgeGateRootDir(".." + File.separator);
				BridgeGateController.serverMode = "C";
				TemplateXMLParser.setIsGUI();
				ClientController.getInstance().reload(); // set stuff up from the XML we just got
				if (serverUrl != null && serverUrl.contains(":")) {
					int hostStart = serverUrl.contains("://") ? serverUrl.indexOf("://") + 3 : 0;
					int hostEnd = serverUrl.indexOf(":", hostStart);
					serverUrl = serverUrl.substring(hostStart, hostEnd == -1 ? serverUrl.length() : hostEnd);
					BridgeGateController.getInstance().JMS_URL = serverUrl;
				}
			}
		} catch (Exception e) {
  			// Being static, this method shows its errors on the main window stored in Session
  			// under SHELL.
  			Shell msgBoxShell = (Shell) Session.getAttribute("SHELL");
			e.printStackTrace();
			if (portalReturnValues.size() == 0) {
				MessageBox box = new MessageBox(msgBoxShell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_UNABLE_TO_RETRIEVE_BG_CONFIG"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
			} else {
				MessageBox box = new MessageBox(msgBoxShell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_UNABLE_TO_RETRIEVE_BG_CONFIG") + ": " + e.getMessage());
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
			}
		}
		// Runs whether or not the fetch succeeded. When the controller's flag is false, two JDK
		// TLS client system properties are set to false for the rest of the process.
		try {
			if (!BridgeGateController.useExtendedMasterSecret) {
				System.setProperty("jdk.tls.client.enableSessionTicketExtension", String.valueOf(false));
				System.setProperty("jdk.tls.useExtendedMasterSecret", "false");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return retVal;
	}

	/**
	 * Loads the default adapter map for off-line use. On failure it reports through the static
	 * shell, so a LoginDialog must have been constructed first.
	 */
	public static boolean initBridgeGateControllerFromNOServer() {
		boolean retVal = false;
		ArrayList portalReturnValues = new ArrayList();
		try {
			BridgeGateController.loadDefaultAdapterMap();
		} catch (Exception e) {
			e.printStackTrace();
			if (portalReturnValues.size() == 0) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_UNABLE_TO_RETRIEVE_BG_CONFIG"));
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
			} else {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				box.setMessage(LocalizedText.getLocalizedString("BOX_UNABLE_TO_RETRIEVE_BG_CONFIG") + ": " + e.getMessage());
				box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
				box.open();
			}
			return retVal;
		}
		return retVal;
	}

	/**
	 * Null or empty input gives UNREGISTERED, and a string not starting with ~~ is returned
	 * unchanged. Otherwise the text between the leading ~~ and the next ~ is returned; for
	 * example, ~~abc~x gives abc. A ~~ string with no further ~ makes substring throw and gives
	 * UNREGISTERED.
	 */
	private String getAccountName(String stringValue) {
		String retVal = "";
		try {
			if (stringValue == null || stringValue.length() == 0) {
				retVal = "UNREGISTERED";
			} else {
				if (!stringValue.startsWith("~~")) {
					retVal = stringValue;
				} else {
					retVal = stringValue.substring(2);
					retVal = retVal.substring(0, retVal.indexOf("~"));
				}
			}
		} catch (Exception e) {
			System.out.println("Unable to parse login string to get account " + stringValue);
			e.printStackTrace();
			retVal = "UNREGISTERED";
		}
		return retVal;
	}

	/**
	 * Returns the server URL saved in ClientController; both callers cut /portal/gui off it before
	 * showing it.
	 */
	private String getDefaultServerUrlFromClientXML() {
		return ClientController.getServerUrl();
	}

}
