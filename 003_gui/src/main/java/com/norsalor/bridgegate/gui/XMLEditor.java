/*
 * Starts the desktop workbench. For -execute and -executeremote, main runs one workflow headlessly
 * and returns. Otherwise it registers a shutdown hook, starts a local HTTP server and passes its
 * arguments to the singleton's init. The singleton's constructor creates the SWT Display and Shell
 * and fixes the locale. init then installs any staged updater jar, applies first-run settings,
 * enforces registration for the three editions, builds the window, logs in and runs the event loop
 * until the shell is disposed. Window bounds are saved on close and restored on the next start,
 * and the login results reach the rest of the GUI as Session attributes.
 */
package com.norsalor.bridgegate.gui;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.TemplateXMLParser;
import com.norsalor.bridgegate.Version;
import com.norsalor.bridgegate.cluster.ClusterType;
import com.norsalor.bridgegate.connection.GUIServletConnection;
import com.norsalor.bridgegate.gui.comp.ExpressRegistrationDialog;
import com.norsalor.bridgegate.gui.comp.RegistrationDialog;
import com.norsalor.bridgegate.gui.control.ClientController;
import com.norsalor.bridgegate.gui.control.ImageManager;
import com.norsalor.bridgegate.gui.control.MenubarManager;
import com.norsalor.bridgegate.gui.control.SashManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.gui.control.StatusbarManager;
import com.norsalor.bridgegate.gui.control.ToolbarManager;
import com.norsalor.bridgegate.gui.httpserver.GUIHttpServer;
import com.norsalor.bridgegate.gui.screen.login.LoginDialog;
import com.norsalor.bridgegate.gui.screen.save.SaveDialog;
import com.norsalor.bridgegate.gui.utils.Utils;
import com.norsalor.bridgegate.gui.utils.VisualWorkflowUtils;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.prefs.Preferences;
import com.norsalor.bridgegate.workbenchRequest.WorkbenchRequestHandler;
import com.norsalor.bridgegate.workflow.BridgeGateWFAPI;
import com.norsalor.bridgegate.workflow.WFSession;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.CoolBar;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * All UI work runs on the thread that created display, because SWT binds a Display to the thread
 * that created it. The event loop in init keeps that thread busy until the process exits.
 */
public class XMLEditor {
	Display display;
	Shell shell;
	Shell splashScreen;

	BridgeGateController bc = BridgeGateController.getInstance();
	/**
	 * Set to true when passThruLogin or limitedEditionCheckForNewBuild gets status _X2.
	 * initiateLogin reads it after passThruLogin to decide whether to offer the updater.
	 */
	boolean newBuildAvailable;
	/**
	 * True when a product type is stored or -nologin is given. initiateLogin then never contacts a
	 * login server for credentials.
	 */
	boolean doNotLogin;
	/**
	 * Becomes true only when both a user and a password follow -updaterlogin. Those two values
	 * then replace the stored last-login credentials in passThruLogin and getLatestBuild.
	 */
	boolean updaterLogin;
	boolean autoLogin;
	String updaterLoginUser = null;
	String updaterLoginPwd = null;
	/**
	 * Stays null if constructing the server throws in main.
	 */
	static GUIHttpServer guiHttpServer = null;

	/**
	 * Holder class: the JVM builds the single XMLEditor the first time getInstance touches this
	 * class. The Display is therefore created on that calling thread, and always with empty
	 * arguments; the real arguments reach init instead.
	 */
	private static class XMLEditorInstance {
		public static XMLEditor _instance = new XMLEditor(new String[] {});
	}

	public static XMLEditor getInstance() {
		return XMLEditorInstance._instance;
	}

	/**
	 * Designated entrypoint to the Workbench
	 */
	public static void main(String[] args) {
		ClientController.getDataArchive(); // the preferences the shutdown hook reads: java.util.prefs cannot start during shutdown
		// Each cleanup step has its own try, so one failure does not skip the others. The hook
		// also runs after the System.exit calls made from init and from the shell close handler.
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			public void run() {
				System.out.println("Workbench ShutdownHook triggered.");

				try {
					SystemManager.leaveCluster();
				} catch (Exception e) {
				}

				try {
					Utils.cleanDirectories();
				} catch (Exception e) {
				}

				try {
					if (ClientController.getConsoleLog(false) != null) {
						ClientController.getConsoleLog(false).close();
					}
				} catch (Exception e) {
				}
			}
		}, "Shutdown-thread"));

		// Client mode, a standalone cluster and the GUI parser flag are set before either
		// command-line branch, so headless runs start from the same settings as the GUI.
		BridgeGateController.serverMode = "C";
		SystemManager.clusterType = ClusterType.STANDALONE;
		TemplateXMLParser.setIsGUI();

		// -executeremote is tested before -execute. Both compare case-insensitively and return
		// before any window is created.
		if (args.length >= 1 && "-executeremote".equalsIgnoreCase(args[0])) {
			// The flag must be followed by account, group, workflow, server URL, user and
			// password, so at least seven arguments are needed. With fewer, only the usage line is
			// printed.
			if (args.length < 7) {
				System.out
						.println(LocalizedText
								.getLocalizedString("BGCLIENT_USAGE")
								+ " BGClient.exe -executeremote account workflowGroup workflowName BGServerURL USER PASSWORD [KEY=VALUE]\n  ");
				return;
			}

			String bgServer = null;
			String user = null;
			String password = null;
			if (args.length > 4) {
				bgServer = args[4];
			}
			if (args.length > 5) {
				user = args[5];
			}
			if (args.length > 6) {
				password = args[6];
			}

			ArrayList<String> varList = new ArrayList<String>();
			if (args.length > 7) {
				for (int i = 7; i < args.length; i++) {
					// An extra argument is kept only if an = appears after at least one character.
					// K=V is kept; =V (index 0) and V (index -1) are reported and dropped.
					if (args[i] == null || args[i].indexOf("=") <= 0) {
						System.out
								.println("Workflow variables must be passed in as KEY=VALUE");
					} else {
						varList.add(args[i]);
					}
				}
			}

			// The printed time covers API setup and the workflow run.
			long tm = System.currentTimeMillis();
			BridgeGateWFAPI bgwfapi = new BridgeGateWFAPI();

			WFSession wfSession = new WFSession();
			bgwfapi.init(wfSession);
			System.out.println("BGClient -executeremote " + args[1] + " "
					+ args[2] + " " + args[3] + " " + bgServer + " " + user
					+ " " + varList);
			// The workflow result is printed exactly as executeWorkFlow returns it.
			System.out.println(bgwfapi.executeWorkFlow(args[1], args[2],
					args[3], bgServer, user, password, varList, null));
			System.out
					.println(LocalizedText
							.getLocalizedString("PROCESS_TIME")
							+ " = " + (System.currentTimeMillis() - tm) + "\n\n");
			return;
		}

		if (args.length >= 1 && "-execute".equalsIgnoreCase(args[0])) {
			if (args.length < 4) {
				System.out
						.println(LocalizedText
								.getLocalizedString("BGCLIENT_USAGE")
								+ " BGClient.exe -execute account workflowGroup workflowName [KEY=VALUE]\n  ");
				return;
			}

			ArrayList<String> varList = new ArrayList<String>();
			if (args.length > 4) {
				for (int i = 4; i < args.length; i++) {
					// Same KEY=VALUE rule as the remote branch, starting after the workflow name.
					if (args[i] == null || args[i].indexOf("=") <= 0) {
						System.out
								.println("Workflow variables must be passed in as KEY=VALUE");
					} else {
						varList.add(args[i]);
					}
				}
			}

			long tm = System.currentTimeMillis();
			BridgeGateWFAPI bgwfapi = new BridgeGateWFAPI();

			WFSession wfSession = new WFSession();
			bgwfapi.init(wfSession);
			System.out.println("BGClient -execute " + args[1] + " " + args[2]
					+ " " + args[3]);
			// off-line, as the login's off-line mode: the default adapters
			BridgeGateController.loadDefaultAdapterMap();
			// Passing null server, user and password makes this a local run.
			System.out.println(bgwfapi.executeWorkFlow(args[1], args[2],
					args[3], null, null, null, varList, null));
			System.out
					.println(LocalizedText
							.getLocalizedString("PROCESS_TIME")
							+ " = " + (System.currentTimeMillis() - tm) + "\n\n");
			return;
		}

		// From here on, only the GUI path runs.
		BridgeGateController.renameOlder41PropertyFiles();

		System.setProperty("jxbrowser.license.key",
				"YOUR_JXBROWSER_LICENSE_KEY");

		// The controller is created before the current build number is stored under the client
		// preferences node.
		ClientController.getInstance();
		ClientController
				.setProperty("bridgegate/client/4.0",
						"CURRENT_BUILD", Version.getBuild());

		// The engine instance is built on a separate thread, so the window can come up while it
		// loads.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ClientController.getEngineInstance();
			}
		}).start();

		String httpPortStr = System.getProperty("HTTP_PORT");
		int httpPort = 8099;

		// HTTP_PORT is used only if it is longer than three characters and parses. 9000 is taken,
		// 80 is ignored, and a non-numeric value keeps 8099.
		if (httpPortStr != null && httpPortStr.length() > 3) {
			try {
				httpPort = Integer.parseInt(httpPortStr);
			} catch (Exception e) {
			}
		}

		// A failure to create or start the local server is only printed, and the workbench
		// continues without it.
		try {
			guiHttpServer = new GUIHttpServer(httpPort,
					"/workbench",
					new WorkbenchRequestHandler());
			guiHttpServer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// getInstance builds the Display and Shell here on the main thread. init then runs the
		// event loop on that same thread until the shell closes.
		XMLEditor.getInstance().init(args);
	}

	private void setFontSize() {
		String os = System.getProperty("os.name");

		if (os.toLowerCase().startsWith("win")) {
			try {
				// Writes a static field named fontSize on Display by reflection, using the stored
				// font size. set(null, …) works only for a static, accessible field. A missing
				// field or a refused write only prints a message and keeps the default font.
				Field fontSizeField = Display.class.getDeclaredField("fontSize");

				if (fontSizeField != null) {
					fontSizeField.set(null, ClientController.getFontSize());
				}
			} catch (SecurityException e) {
				System.out.println("No fontSize field -- assume Unix install");
			} catch (IllegalArgumentException e) {
				System.out.println("No fontSize field -- assume Unix install");
			} catch (NoSuchFieldException e) {
				System.out.println("No fontSize field -- assume Unix install");
			} catch (IllegalAccessException e) {
				System.out.println("No fontSize field -- assume Unix install");
			}
		} else { // Linux and MacOS
			try {
				// code to set font size begins
				Font initialFont = display.getSystemFont();
				FontData[] fontData = initialFont.getFontData();

				for (int i = 0; i < fontData.length; i++) {
					fontData[i].setHeight(12);
				}
				// code to set font size ends
			} catch (Exception e) {
				System.out
						.println("No fontSize field -- assume Unix install");
			}
		}
	}

	/**
	 * Order matters: the Display must exist before setFontSize and the Shell. Both are put into
	 * Session so other classes can look them up. checkLanguage sets the default locale before init
	 * shows any localized text.
	 */
	private XMLEditor(String[] args) {
		Display.setAppName("BridgeGate Workbench");
		display = new Display();
		setFontSize();

		shell = new Shell(display);
		Session.setAttribute("DISPLAY", display);
		Session.setAttribute("SHELL", shell);
		checkLanguage();
		Session.createPluginListingHelpFile();
	}

	private void init(String[] args) {

		VisualWorkflowUtils.testHtml5CanvasCompatible();

		// The splash opens before the file and registry work below and is disposed only after
		// login.
		showSplashScreen();

		try {
			Utils.updateINIFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			Utils.cleanDataFormatDirectories();
		} catch (Exception e) {
			e.printStackTrace();
		}

		/********************************
		 * Test to see if security rights granted for user registry.
		 ********************************/
		try {
			// Writing a throwaway key tests whether the preferences store accepts writes. A
			// SecurityException shows an error and ends the process with exit code 1.
			Preferences prefs = Preferences.of("/bridgegate/client/4.0/test");
			prefs.put("TEST", "SUCCESS");
		} catch (SecurityException e) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			box.setMessage(LocalizedText
					.getLocalizedString("LBL_SECURITY_RIGHTS_NEEDED_FOR_USER_REGISTRY"));
			box.setText(LocalizedText.getLocalizedString("BOX_ERR"));
			box.open();

			System.exit(1);
		}

		try {
			String tempDirectory = "." + File.separator + "temp"
					+ File.separator + "updater.jar";
			System.out.println("<XMLEditor> checking for updater temp dir: "
					+ tempDirectory);

			// A staged updater jar replaces the installed one in three steps: delete the old
			// backup, move the current jar to .bak, then move the staged jar in. If an exception
			// is thrown, the .bak is moved back to the jar name.
			if (new File(tempDirectory).exists()) {
				System.out.println("<XMLEditor> updater temp dir: "
						+ tempDirectory + " exists.");
				new File("../lib/updater.jar.bak").delete();
				new File("../lib/updater.jar").renameTo(new File(
						"../lib/updater.jar.bak"));
				new File(tempDirectory).renameTo(new File(
						"../lib/updater.jar"));
			}
		} catch (Exception ue) {
			ue.printStackTrace();
			new File("../lib/updater.jar.bak").renameTo(new File(
					"../lib/updater.jar"));
		}

		try {
			String tempDirectory = "." + File.separator + "temp"
					+ File.separator + "lib" + File.separator + "updater.jar";
			System.out.println("<XMLEditor> checking for updater temp dir: "
					+ tempDirectory);

			// Same swap for a jar staged under temp/lib. If both staged jars exist, this one runs
			// second, so it ends up installed and the .bak holds the jar the first block moved in.
			if (new File(tempDirectory).exists()) {
				System.out.println("<XMLEditor> updater temp dir: "
						+ tempDirectory + " exists.");
				new File("../lib/updater.jar.bak").delete();
				new File("../lib/updater.jar").renameTo(new File(
						"../lib/updater.jar.bak"));
				new File(tempDirectory).renameTo(new File(
						"../lib/updater.jar"));
			}
		} catch (Exception ue) {
			ue.printStackTrace();
			new File("../lib/updater.jar.bak").renameTo(new File(
					"../lib/updater.jar"));
		}

		// Must run before the edition checks below, because it may delete all preferences and
		// store a new product type read from init.txt.
		checkFirstTime();

		bc.setProductType(ClientController.getProductType());

		// Each of the three editions gets a projects folder and must be registered. Two cases end
		// the process with exit code 1: the user is still unregistered after the dialog, or the
		// licensing check rejects a registered user. Any other product type skips these checks.
		if ("STUDENT".equals(ClientController.getProductType())) {
			new File(bc.getAccountRootDir() + File.separator + "projects").mkdirs();
			if (!ClientController.isRegistered()) {
				if (!showRegistrationDialog()) {
					System.exit(1);
				}
			} else if (!registeredUserIsActive()) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR
						| SWT.OK);
				box.setMessage(LocalizedText
						.getLocalizedString("ACC_EXPIRED"));
				box.setText("Your BridgeGate ("
						+ ClientController.getProductType()
						+ ") "
						+ LocalizedText
								.getLocalizedString("ACC_NO_LONG_ACTIVE"));
				box.open();
				System.exit(1);
			}
		} else if ("PROFESSIONAL".equals(ClientController.getProductType())) {
			new File(bc.getAccountRootDir() + File.separator + "projects").mkdirs();
			if (!ClientController.isRegistered()) {
				if (!showRegistrationDialog()) {
					System.exit(1);
				}
			} else if (!registeredUserIsActive()) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR
						| SWT.OK);
				box.setMessage(LocalizedText
						.getLocalizedString("ACC_EXPIRED"));
				box.setText("Your BridgeGate ("
						+ ClientController.getProductType()
						+ ") "
						+ LocalizedText
								.getLocalizedString("ACC_NO_LONG_ACTIVE"));
				box.open();
				System.exit(1);
			}
		} else if ("EXPRESS".equals(ClientController.getProductType())) {
			new File(bc.getAccountRootDir() + File.separator + "projects")
					.mkdirs();
			if (!ClientController.isRegistered()) {
				// Registration is read again after the express dialog, since the dialog is created
				// only for its effect.
				new ExpressRegistrationDialog();
				if (!ClientController.isRegistered()) {
					System.exit(1);
				}
			} else if (!registeredUserIsActive()) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR
						| SWT.OK);
				box.setMessage(LocalizedText
						.getLocalizedString("ACC_EXPIRED"));
				box.setText("Your BridgeGate ("
						+ ClientController.getProductType()
						+ ") "
						+ LocalizedText
								.getLocalizedString("ACC_NO_LONG_ACTIVE"));
				box.open();
				System.exit(1);
			}
		}

		Session.checkTemplateRevisionIds();

		// Any non-null product type means no login, including the empty one that checkFirstTime
		// stores for an unknown line. The -nologin argument forces the same.
		doNotLogin = ClientController.getProductType() != null;

		// Arguments are scanned in order. -updaterlogin takes the next two as user and password
		// and stops the scan, so flags after it are not read. If fewer than two follow, the index
		// error is caught and the updater login is dropped.
		if (args != null && args.length > 0) {
			String arg;
			for (int i = 0; i < args.length; i++) {
				arg = args[i];
				System.out.println("<XMLEditor> arg: " + arg);

				if ("-nologin".equals(arg)) {
					doNotLogin = true;
				} else if ("-autologin".equals(arg)) {
					autoLogin = true;
				} else if ("-updaterlogin".equals(arg)) {
					updaterLogin = true;
					try {
						updaterLoginUser = args[i + 1];
						updaterLoginPwd = args[i + 2];
						break;
					} catch (Exception e) {
						updaterLogin = false;
					}
				}
			}
		}

		ClientController.enableJSON();

		try {
			/*********************
			 * Set up the application shell.
			 *********************/
			if ("CLEARSENSE".equals(ClientController.getProductBrand())) {
				shell.setText(LocalizedText
						.getLocalizedString("LBL_BG_CLIENT_CS"));
			} else {
				shell.setText(LocalizedText
						.getLocalizedString("LBL_BG_CLIENT_3"));
			}

			shell.setImage(ImageManager.imgApplicationIcon16);
			shell.setLayout(new FormLayout());
			// Closing the window first prompts for any unsaved changes and saves the shell bounds
			// under the location node. It then exits with code 0, which runs the shutdown hook.
			shell.addShellListener(new ShellAdapter() {
				@Override
				public void shellClosed(ShellEvent e) {
					if (ToolbarManager.cmbAccounts != null
							&& !ToolbarManager.cmbAccounts.isDisposed()) {
						ToolbarManager.cmbAccounts.setFocus();
					}

					HashMap changes = Utils.getUnsavedChanges();
					if (changes.size() > 0) {
						new SaveDialog(false);
					}

					Preferences prefs = Preferences
							.of("/bridgegate/client/4.0/location");
					Rectangle location = shell.getBounds();
					prefs.put("LOCATION", location.toString());

					System.exit(0);
				}
			});

			// The saved value is a Rectangle string such as Rectangle {100, 50, 1200, 800}; the
			// text between the braces splits on commas into x, y, width and height. If that
			// rectangle overlaps the display's client area it is restored; otherwise the window
			// fills the primary monitor. Any parse error leaves the default size.
			String rect = ClientController.getProperty(
					"/bridgegate/client/4.0/location", "LOCATION", null);
			if (rect != null) {
				try {
					rect = rect.substring(rect.indexOf("{") + 1);
					rect = rect.substring(0, rect.indexOf("}"));
					StringTokenizer tokenizer = new StringTokenizer(rect, ",");
					int left = Integer.parseInt(tokenizer.nextToken().trim());
					int top = Integer.parseInt(tokenizer.nextToken().trim());
					int width = Integer.parseInt(tokenizer.nextToken().trim());
					int height = Integer.parseInt(tokenizer.nextToken().trim());

					if (display.getClientArea().intersects(
							new Rectangle(left, top, width, height))) {
						shell.setBounds(left, top, width, height);
					} else {
						Rectangle primaryArea = display.getPrimaryMonitor()
								.getClientArea();
						shell.setBounds(primaryArea.x, primaryArea.y,
								primaryArea.width, primaryArea.height);
					}
				} catch (Exception e) {
				}
			}

			/*********************
			 * Create the main viewform. The viewform will be used to hold the
			 * cool bar.
			 *********************/
			final ViewForm viewForm = new ViewForm(shell, SWT.NONE);
			// Kept in Session because the toolbar toggle below looks the view form up by this key.
			Session.setAttribute("VIEWFORM", viewForm);
			FormData data = new FormData();

			data = new FormData();
			data.top = new FormAttachment(0, 0);
			data.left = new FormAttachment(0, 0);
			data.right = new FormAttachment(100, 0);
			data.bottom = new FormAttachment(100, -20); // This is a 20 pixel
														// spacer at the bottom
			viewForm.setLayoutData(data);

			/*********************
			 * Create the coolbar and place it in the viewform.
			 *********************/
			CoolBar coolbar = new CoolBar(viewForm, SWT.FLAT);
			// Kept in Session so the toggle can put this same coolbar back after hiding it.
			Session.setAttribute("COOLBAR", coolbar);
			Point point = shell.getSize();
			coolbar.setSize(point.x, 30); // Give
											// the
											// coolbar
											// a
											// specific
											// height.
			viewForm.setTopLeft(coolbar);

			Composite showHideComposite = new Composite(viewForm, SWT.NONE);
			showHideComposite.setLayout(new FormLayout());
			final Label lblIcon = new Label(showHideComposite, SWT.RIGHT);
			lblIcon.setImage(ImageManager.imgHideToolbarIcon16);
			lblIcon.setToolTipText(LocalizedText
					.getLocalizedString("LBL_HIDE_TOOLBAR"));
			// If the coolbar occupies the top-left slot, it is removed and the icon switches to
			// show. Otherwise the stored coolbar is put back. The composite is set top-right again
			// in both cases, and any error opens the exception screen instead of reaching the
			// event loop.
			lblIcon.addListener(SWT.MouseUp, new Listener() {
				@Override
				public void handleEvent(Event event) {
					try {
						ViewForm viewForm = (ViewForm) Session.getAttribute("VIEWFORM");
						Control cntrl = viewForm.getTopLeft();

						if (cntrl != null && cntrl instanceof CoolBar) {
							viewForm.setTopLeft(null);
							lblIcon.setImage(ImageManager.imgShowToolbarIcon16);
							lblIcon.setToolTipText(LocalizedText
									.getLocalizedString("LBL_SHOW_TOOLBAR"));

							viewForm.setTopRight(showHideComposite);
						} else {
							CoolBar cbar = (CoolBar) Session.getAttribute("COOLBAR");
							viewForm.setTopLeft(cbar);
							lblIcon.setImage(ImageManager.imgHideToolbarIcon16);
							lblIcon.setToolTipText(LocalizedText
									.getLocalizedString("LBL_HIDE_TOOLBAR"));

							viewForm.setTopRight(showHideComposite);
						}
					} catch (Throwable t) {
						new ExceptionScreen(t);
					}
				}
			});
			viewForm.setTopRight(showHideComposite);

			Utils.changeStyles(showHideComposite);

			// The initial menubar, toolbar, statusbar and startup screen are set up in this order
			// before the shell opens. initiateLogin later switches them to the client toolbars and
			// menus.
			MenubarManager.setInitialMenubar();
			ToolbarManager.setInitialToolbar();
			StatusbarManager.setInitialStatusbar();
			SashManager.showStartupScreen();
			Utils.changeStyles(shell);

			shell.open();

			ClientController.isRemoteDispensingProject = true;
			// Login runs with the shell already open, so its message boxes have a visible parent.
			// The workflow group map is built only after login returns.
			initiateLogin(args);

			Session.initWFGroupMap();

			ClientController.getConsoleLog(true);

			// Sets the com.mchange logging system properties to the fallback logger at level
			// SEVERE. As system properties, they affect only code that reads them after this
			// point.
			try {
				System.setProperty("com.mchange.v2.log.MLog",
						"com.mchange.v2.log.FallbackMLog");
				System.setProperty("com.mchange.v2.log.FallbackMLog.DEFAULT_CUTOFF_LEVEL",
						"SEVERE");
			} catch (Exception e) {
			}

			// The splash stays up through login and is removed only now.
			hideSplashScreen();

			shell.setFocus();

			/*********************
			 * Sunny Day Flow for Event Handling
			 *********************/
			while (null != shell && !shell.isDisposed()) {
				if (display != null && !display.isDisposed()
						&& !display.readAndDispatch()) {
					display.sleep();
				}
			}
		} catch (Throwable e) {
			// Any Throwable from setup or the loop is printed to stdout. While the display is
			// still alive, it is also shown in an exception screen. The console log is closed in
			// finally in every case.
			try {
				System.out.println("<XMLEditor> Exception: " + (e != null ? e
						.getMessage() : "null"));
				if (e != null) {
					e.printStackTrace(System.out);
				}
			} catch (Exception e2) {
			}

			if (display != null && !display.isDisposed()) {
				/*********************
				 * ExceptionScreen opens a Shell so that the error can be
				 * displayed to the USER.
				 ********************/
				new ExceptionScreen(e);
			}
		} finally {
			try {
				if (ClientController.getConsoleLog(false) != null) {
					ClientController.getConsoleLog(false).close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns the x that centres a box of the given width on the workbench. For example, a shell
	 * at x 100 with width 1000 and a 400-wide box gives 100 + (1000 - 400) / 2 = 400. Calling it
	 * before the singleton exists creates it.
	 */
	public static int getCenterXofWorkbench(int width) {
		return XMLEditor.getInstance().getCenterX(width);
	}

	private int getCenterX(int width) {
		return shell.getBounds().x + ((shell.getBounds().width - width) / 2);
	}

	/**
	 * Vertical counterpart of the x helper. A box taller than the shell gets a y above the shell's
	 * top, because the difference turns negative.
	 */
	public static int getCenterYofWorkbench(int height) {
		return XMLEditor.getInstance().getCenterY(height);
	}

	private int getCenterY(int height) {
		return shell.getBounds().y + ((shell.getBounds().height - height) / 2);
	}

	/**
	 * Chooses one of three login paths: none when doNotLogin is set, a silent request when
	 * updaterLogin or the stored auto-login flag is on, and otherwise the login dialog. autoLogin
	 * is reassigned from the preference here, replacing the value the -autologin argument set.
	 */
	private void initiateLogin(String[] args) {
		autoLogin = "TRUE".equals(ClientController.getAutoLogin());

		boolean loggedIn = false;
		// Off-line path: the session account values are emptied and the server account cache is
		// cleared. The client toolbars and menus are then enabled without a server. A stored
		// product type also triggers the new-build check.
		if (doNotLogin) {
			System.out.println("<XMLEditor> do not login");

			loggedIn = true;
			Session.setAttribute("LOGIN_NAME", ClientController.getLastLoginUserName()); // the files are the last user's, as off-line
			Session.setLastLoginUserName(ClientController.getLastLoginUserName());
			Session.setAttribute("ACCOUNT_NAME", "");
			Session.setAttribute("ACCOUNTS_STRING_DELIMITED", "");
			Session.clearServerAccountCache();

			if (ClientController.getProductType() != null) {
				StatusbarManager.setPanel4(ClientController.getProductType()
						+ " EDITION");
			} else {
				StatusbarManager.setPanel4(LocalizedText
						.getLocalizedString("STAT_NOT_LOGGED_IN"));
			}

			ToolbarManager.setClientToolbar1();
			ToolbarManager.setClientToolbar2();
			MenubarManager.enableClientMenus();

			LoginDialog.initBridgeGateControllerFromNOServer();

			if (ClientController.getProductType() != null) {
				if (limitedEditionCheckForNewBuild()) {
					getLatestBuild();
				}
			}
		} else if (updaterLogin || autoLogin) {
			System.out.println("<XMLEditor> "
					+ (updaterLogin ? " Updater Login" : " Auto Login"));

			StatusbarManager.setPanel1(ImageManager.imgPlugin16, LocalizedText
					.getLocalizedString("STAT_LOGGING_IN"));
			// passThruLogin may show dialogs, open the login dialog or exit. newBuildAvailable is
			// only meaningful after it returns.
			loggedIn = passThruLogin();
			Session.setAttribute("LOGIN_NAME",
					ClientController.getLastLoginUserName());

			String myLatestBuild = Version.getBuild();
			// The updater is offered only when three conditions hold: the build string is not
			// ######, installing new builds is enabled, and the login reported status _X2.
			if (!"######".equals(myLatestBuild)
					&& "TRUE".equals(ClientController.getInstallNewBuilds())
					&& newBuildAvailable) {
				getLatestBuild();
			}

			// On success, the controller is initialised from the last server (resolved through its
			// alias) and off-line mode is turned off. On failure, only the edition text or the
			// not-logged-in text is shown.
			if (loggedIn) {
				LoginDialog
						.initBridgeGateControllerFromServer(Session
								.getServerIfAlias(ClientController
										.getLastLoginServer()));

				MenubarManager.enableClientMenus();
				ToolbarManager.setClientToolbar1();
				ToolbarManager.setClientToolbar2();

				Session.setAttribute("LOGIN_NAME",
						ClientController.getLastLoginUserName());

				StatusbarManager.setPanel1(LocalizedText
						.getLocalizedString("STAT_LOGGED_IN_AS")
						+ " "
						+ ClientController.getLastLoginUserName());
				StatusbarManager.setPanel4(ClientController.getLastLoginServer());

				ClientController.setOffLineMode(false);
			} else if (ClientController.getProductType() != null) {
				StatusbarManager.setPanel4(ClientController.getProductType()
						+ " EDITION");
			} else {
				StatusbarManager.setPanel4(LocalizedText
						.getLocalizedString("STAT_NOT_LOGGED_IN"));
			}
		} else {
			System.out.println("<XMLEditor> login required");

			// The login dialog receives the original command-line arguments.
			new LoginDialog(args);
		}

	}

	/**
	 * Logs in silently with the stored credentials, or with the -updaterlogin ones. Returns true
	 * only for status _X1 or _X2. _X0 and exceptions show an error and open the login dialog, _X4
	 * exits with code 1, and any other status returns false without a message.
	 */
	private boolean passThruLogin() {
		boolean retVal = false;
		String logInUrl = Session.getServerIfAlias(ClientController
				.getLastLoginServer());
		// A server value not ending in /gui gets /portal/gui appended, so host becomes
		// host/portal/gui.
		if (logInUrl != null && !logInUrl.endsWith("/gui")) {
			logInUrl += "/portal/gui";
		}

		Session.setAttribute("LOGGED_IN_SERVER", logInUrl);

		// The latest known build is sent as the last parameter; it falls back to 1 when none is
		// stored.
		String myLatestBuild = ClientController.getLatestBuildNumber();
		if (myLatestBuild == null) {
			myLatestBuild = "1";
		}

		// Parameter order is user, password, build for the updater login (request _K40) and user,
		// build for the auto login (request _X40).
		ArrayList<String> params = new ArrayList<String>();

		if (updaterLogin) {
			params.add(updaterLoginUser);
			params.add(updaterLoginPwd);
		} else {
			params.add(ClientController.getLastLoginUserName());
		}
		params.add(myLatestBuild);
		// The session records the credentials actually used for this request.
		Session.setLastLoginUserName(updaterLogin ? updaterLoginUser : ClientController.getLastLoginUserName());
		Session.setLastLoginPassword(updaterLogin ? updaterLoginPwd : ClientController.getLastLoginPassword());

		ArrayList<String> portalReturnValues = new ArrayList<String>();

		try {
			if (updaterLogin) {
				System.out.println("<XMLEditor> Attemping Update Login to "
						+ logInUrl + " as " + updaterLoginUser);
				portalReturnValues = GUIServletConnection.sendRequest(
						"_K40", params);
			} else {
				System.out.println("<XMLEditor> Attemping Auto Login to "
						+ logInUrl + " as "
						+ ClientController.getLastLoginUserName());
				portalReturnValues = GUIServletConnection.sendRequest(
						"_X40", params);
			}

			// The reply must hold at least the account string and a status; a shorter list throws
			// here and lands in the catch. Entries 2 and 3, when present, are the client name and
			// the permissions.
			String accountString = portalReturnValues.get(0);
			String status = portalReturnValues.get(1);
			String permissions = null;

			System.out.println("<XMLEditor> accountString: " + accountString);
			System.out.println("<XMLEditor> Status: " + status);

			if (portalReturnValues.size() >= 3) {
				BridgeGateController.client = portalReturnValues.get(2);
				System.out.println("<Login> Client Name: "
						+ BridgeGateController.client);

				if (portalReturnValues.size() >= 4) {
					permissions = portalReturnValues.get(3);
					if (permissions != null) {
						System.out.println("<Login> permissions: "
								+ permissions);
					} else {
						System.out.println("<Login> permissions: "
								+ " NOT_YET_ENABLED");
					}
				}
			}

			if ("_X0".equals(status)) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR
						| SWT.OK);
				box.setMessage(LocalizedText
						.getLocalizedString("MSG_UNABLE_LOG_BACK_IN_USING_PREV_LOGIN_CRED__LOG_IN_MANUALLY"));

				box.setText(LocalizedText
						.getLocalizedString("LBL_ERR"));
				box.open();

				new LoginDialog(null);
			} else if ("_X1".equals(status)
					|| "_X2".equals(status)) {
				Session.setAttribute("ACCOUNT_NAME",
						getAccountName(accountString.toLowerCase()));

				Session.setAttribute("ACCOUNTS_STRING_DELIMITED",
						accountString.toLowerCase());

				if (permissions != null) {
					StringTokenizer tokenizer = new StringTokenizer(permissions,
							"\u001f");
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
						hasTradingPartnerModifyValueRights = tokenizer
								.nextToken();
					}
					String hasTrackingReportsRights = "TRUE";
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

					// Each right is stored in Session under its own key.
					Session.setAttribute(
							"RIGHTS_FOR_TRADING_PARTNER_KEYS",
							hasTradingPartnerRights);

					Session.setAttribute("RIGHTS_FOR_ACCELERATORS",
							hasAcceleratorRights);

					Session.setAttribute("RIGHTS_FOR_ACCOUNT_KEYS",
							hasAccountDataRights);
					Session.setAttribute("RIGHTS_FOR_DATA_CONNECTIONS",
							hasDataConnectionRights);
					Session.setAttribute(Session.RIGHTS_FOR_DATA_DEPOT,
							hasDataDepotRights);
					Session.setAttribute("RIGHTS_FOR_TEMPLATE_TRANSFER",
							hasTemplateTransferRights);
					Session.setAttribute(
							"RIGHTS_FOR_TRADING_PARTNER_KEYS_VIEW",
							hasTradingPartnerViewRights);
					Session.setAttribute(
							"RIGHTS_FOR_TRADING_PARTNER_MODIFY_VALUE_VIEW",
							hasTradingPartnerModifyValueRights);
					Session.setAttribute("RIGHTS_FOR_MANAGE_WORKFLOWS",
							hasManageWorkflowRights);
					Session.setAttribute(
							"RIGHTS_FOR_MANAGE_WORKFLOWS_VIEW",
							hasManageWorkflowViewRights);
					Session.setAttribute("RIGHTS_FOR_TRACKING_REPORTS",
							hasTrackingReportsRights);
					Session.setAttribute(
							"RIGHTS_FOR_TRACKING_REPORTS_VIEW",
							hasTrackingReportsViewRights);
					Session.setAttribute("IS_BG_ADMIN", isBGAdmin);
				}

				StatusbarManager.setPanel1(LocalizedText
						.getLocalizedString("STAT_LOGGED_IN_AS")
						+ " "
						+ ClientController.getLastLoginDisplayName());
				retVal = true;

				// _X2 is a successful login that also flags a newer build.
				if ("_X2".equals(status)) {
					newBuildAvailable = true;
				}
			} else if ("_X4".equals(status)) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR
						| SWT.OK);
				box.setMessage(LocalizedText
						.getLocalizedString("MSG_PROB_WITH_ACC_CONTACT_SUPP"));
				box.setText(LocalizedText
						.getLocalizedString("LBL_ERR"));
				box.open();

				System.exit(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// An empty list means sendRequest itself failed, so the no-response message is shown.
			// A reply that arrived but could not be processed shows the exception text instead.
			// Both cases reopen the login dialog and return false.
			if (portalReturnValues.size() == 0) {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR
						| SWT.OK);
				box.setMessage(LocalizedText
						.getLocalizedString("MSG_SERV_DIDNT_RET_RESP_TO_LOGIN__TRY_AGAIN"));
				box.setText(LocalizedText
						.getLocalizedString("LBL_ERR"));
				box.open();

				new LoginDialog(null);
			} else {
				MessageBox box = new MessageBox(shell, SWT.ICON_ERROR
						| SWT.OK);
				box.setMessage(LocalizedText
						.getLocalizedString("FRG_ERR_LOGGING_IN__TRY_AGAIN__ERR_")
						+ e.getMessage());
				box.setText(LocalizedText
						.getLocalizedString("LBL_ERR"));
				box.open();

				new LoginDialog(null);
			}
		}

		return retVal;
	}

	/**
	 * Asks the fixed portal, as user admin with this client's build, whether a newer build exists.
	 * For the request, the session's last login name and password are swapped for admin and an
	 * empty password. They are restored afterwards even on failure, because the catch does not
	 * return. LOGGED_IN_SERVER is left pointing at the portal. Returns true only for status _X2
	 * with a build string other than ######.
	 */
	private boolean limitedEditionCheckForNewBuild() {
		boolean retVal = false;
		String logInUrl = "http://www.vendor-portal.example"
				+ "/portal/gui";
		Session.setAttribute("LOGGED_IN_SERVER", logInUrl);

		String myLatestBuild = Version.getBuild();
		if (myLatestBuild == null) {
			myLatestBuild = "1";
		}

		ArrayList<String> params = new ArrayList<String>();
		params.add("admin");
		params.add(myLatestBuild);
		String lastUserName = Session.getLastLoginUserName();
		String lastPassword = Session.getLastLoginPassword();
		Session.setLastLoginUserName("admin");
		Session.setLastLoginPassword("");
		System.out.println("check for new build, my version: " + myLatestBuild);

		try {
			ArrayList<String> portalReturnValues = GUIServletConnection
					.sendRequest("_X40", params);
			String accountString = portalReturnValues.get(0);
			String status = portalReturnValues.get(1);

			if (portalReturnValues.size() >= 3) {
				BridgeGateController.client = portalReturnValues.get(2);
			}

			System.out.println("check for new build, status: " + status);

			if (!"######".equals(myLatestBuild)
					&& "_X2".equals(status)) {
				Session.setAttribute("ACCOUNT_NAME",
						getAccountName(accountString.toLowerCase()));
				Session.setAttribute("ACCOUNTS_STRING_DELIMITED",
						accountString.toLowerCase());
				retVal = true;
				newBuildAvailable = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Session.setLastLoginUserName(lastUserName);
		Session.setLastLoginPassword(lastPassword);
		System.out.println("check for new build returns " + retVal);

		return retVal;
	}

	private String getAccountName(String stringValue) {
		String retVal = "";
		if (stringValue == null || stringValue.length() == 0) {
			retVal = "UNREGISTERED";
		} else if (stringValue.startsWith("\u001e")) {
			retVal = stringValue.substring("\u001e".length());

			if (retVal.indexOf("\u001f") != -1) {
				retVal = retVal.substring(0, retVal
						.indexOf("\u001f"));
			} else if (retVal.indexOf("\u001e") != -1) {
				retVal = retVal.substring(0, retVal
						.indexOf("\u001e"));
			}
		} else {
			retVal = stringValue;
		}

		return retVal;
	}

	/**
	 * Asks whether to install a new build and, on Yes, runs the updater with the updater-login
	 * credentials or the stored last-login ones. When the last server's version is known, the
	 * message's two placeholders are filled in order with this client's version and that server
	 * version. Updater errors are only printed.
	 */
	private void getLatestBuild() {
		MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION
				| SWT.YES | SWT.NO);

		String lastLoginServerVersion = Session
				.getServerIfAlias(ClientController.getLastLoginServerVersion());
		String message = LocalizedText
				.getLocalizedString("MSG_NEW_BUILD_AVAIL__LIKE_TO_INSTALL");

		if (lastLoginServerVersion != null && !lastLoginServerVersion.isEmpty()) {
			DynamicText dt = new DynamicText(
					LocalizedText
							.getLocalizedString("MSG_NEW_BUILD_AVAIL__LIKE_TO_INSTALL_VERSION"));
			dt.setNextPlaceHolder(Version.getVersion());
			dt.setNextPlaceHolder(lastLoginServerVersion);
			message = dt.getText();
		}

		box.setMessage(message);
		box.setText(LocalizedText.getLocalizedString("LBL_CONFIRM"));
		int result = box.open();

		if (result == SWT.YES) {
			try {
				List<String> parameters = new ArrayList<String>();
				if (updaterLogin) {
					parameters.add(updaterLoginUser);
					parameters.add(updaterLoginPwd);
				} else {
					parameters.add(ClientController.getLastLoginUserName());
					parameters.add(new String(ClientController
							.getLastLoginPassword()));
				}

				ClientController.getInstance().runUpdater(parameters);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Disposes the splash only if it exists and is not yet disposed, so repeated calls do nothing.
	 */
	void hideSplashScreen() {
		if (splashScreen != null && !splashScreen.isDisposed()) {
			splashScreen.dispose();
		}
	}

	/**
	 * Reads the first line of ProductBrand.txt into the product brand and ignores a missing or
	 * unreadable file. It then shows a 600 by 400 borderless shell centred on the screen size
	 * reported by AWT: on 1920 by 1080 it sits at 660, 340.
	 */
	void showSplashScreen() {
		try {
			java.io.File filePB = new java.io.File("../docs/ProductBrand.txt");
			if (filePB.exists()) {
				String str = null;
				java.io.BufferedReader in = new java.io.BufferedReader(
						new java.io.FileReader(filePB));
				str = in.readLine();
				in.close();

				ClientController.setProductBrand(str);
			}
		} catch (Exception e) {
		}

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		splashScreen = new Shell(display, SWT.NO_TRIM);
		splashScreen.setBounds(screenSize.width / 2 - 300,
				screenSize.height / 2 - 200, 600, 400);
		splashScreen.setImage(ImageManager.imgApplicationIcon16);

		Label lblImage = new Label(splashScreen, SWT.NONE);
		if (ClientController.isBridgeGateHealth()) {
			lblImage.setImage(ImageManager.imgSplashScreenHealth);
		} else if (ClientController.isClearsense()) {
			lblImage.setImage(ImageManager.imgSplashScreenClearsense);
		} else {
			lblImage.setImage(ImageManager.imgSplashScreen);
		}
		lblImage.setSize(600, 400);

		splashScreen.open();
	}

	/**
	 * init.txt marks a first run. When it exists, all preferences are deleted and the product type
	 * is taken from the file's trimmed first line. A line containing STUDENT, PROFESSIONAL or
	 * EXPRESS is stored whole, so STUDENT EDITION stays STUDENT EDITION; anything else, or an
	 * empty file, stores an empty type. The file is deleted when the JVM exits, so a later start
	 * skips this. Returns true only when the file was found, and errors are swallowed.
	 */
	boolean checkFirstTime() {
		boolean retVal = false;
		try {
			java.io.File file = new java.io.File("../docs/init.txt");
			if (file.exists()) {
				retVal = true;

				ClientController.deleteAllPreferences();

				String str = null;

				java.io.BufferedReader in = new java.io.BufferedReader(
						new java.io.FileReader(file));
				str = in.readLine();
				in.close();

				if (str == null) {
					str = "";
				}

				str = str.trim();
				if (str.indexOf("STUDENT") != -1) {
					ClientController.setProductType(str);
				} else if (str.indexOf("PROFESSIONAL") != -1) {
					ClientController.setProductType(str);
				} else if (str.indexOf("EXPRESS") != -1) {
					ClientController.setProductType(str);
				} else {
					ClientController.setProductType("");
				}

				ClientController.getInstance();

				file.deleteOnExit();

				Utils.updateINIFile();

				try {
					Utils.cleanDataFormatDirectories();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
		}

		return retVal;
	}

	/**
	 * Reads LANGUAGE, defaulting to the JVM locale string, and accepts only en_US, ja_JP, zh_CN
	 * and es_ES. Each sets the default locale and the resource folder en, jp, cn or es. Any other
	 * value, such as fr_FR, is overwritten with en_US in the preferences, and the US locale is
	 * used.
	 */
	private void checkLanguage() {
		Preferences prefs = Preferences
				.of("/bridgegate/client/4.0/language");
		String language = prefs.get("LANGUAGE", Locale.getDefault().toString());

		if ("en_US".equals(language)) {
			System.out.println("<XMLEditor> Setting Default Locale to US");
			Locale.setDefault(Locale.US);
			Session.setAttribute("RESOURCE_PATH", "en");
		} else if ("ja_JP".equals(language)) {
			System.out.println("<XMLEditor> Setting Default Locale to Japan");
			Locale.setDefault(Locale.JAPAN);
			Session.setAttribute("RESOURCE_PATH", "jp");
		} else if ("zh_CN".equals(language)) {
			System.out.println("<XMLEditor> Setting Default Locale to China");
			Locale.setDefault(Locale.CHINA);
			Session.setAttribute("RESOURCE_PATH", "cn");
		} else if ("es_ES".equals(language)) {
			Locale locale = new Locale("es", "ES"); // OK, this is
													// kind of lame
													// but Java has
													// Locale.CHINA.
													// not
													// Locale.SPAIN,
													// etc.
			Locale.setDefault(locale);
			Session.setAttribute("RESOURCE_PATH", "es");
			System.out
					.println("<XMLEditor> Setting Default Locale to Spanish");
		} else {
			prefs.put("LANGUAGE", "en_US");
			System.out
					.println("<XMLEditor> DEFAULT LOCALE NOT ALLOWED - Setting Default Locale to US!");
			Locale.setDefault(Locale.US);
			Session.setAttribute("RESOURCE_PATH", "en");
		}
	}

	/**
	 * Opens the registration dialog, then reports whether the controller counts the user as
	 * registered.
	 */
	boolean showRegistrationDialog() {
		new RegistrationDialog();

		return ClientController.isRegistered();
	}

	/**
	 * Posts a VERIFY request carrying the registered email address, product type and locale. Only
	 * a reply starting with FAILURE, in any letter case, shows the error box and returns false; a
	 * null reply or any other text counts as active.
	 */
	boolean registeredUserIsActive() {
		boolean retVal = true;

		String status = LocalizedText
				.getLocalizedString("LBL_ACTIVATION_REQUEST_FAILED");
		String message = LocalizedText
				.getLocalizedString("LBL_CONTACT_BG_SUPPORT");

		HashMap<String, String> formData = new HashMap<String, String>();
		formData.put("process", "accounts");
		formData.put("action", "register_account");
		formData.put("ACCOUNT_ACTION",
				"VERIFY");
		formData.put("LOCALE", Locale.getDefault().toString());
		formData.put("EMAIL_ADDRESS",
				ClientController.getRegisteredEmailAddress());
		formData.put("ACCOUNT_TYPE",
				ClientController.getProductType());

		String results = Utils.doPost("http://licensing.vendor.example/admin/adminServlet", formData);

		if (results != null && results.toUpperCase().startsWith("FAILURE")) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR
					| SWT.OK);
			box.setMessage(message);
			box.setText(status);
			box.open();
			retVal = false;
		}

		return retVal;
	}

	/**
	 * Same check, but keyed by the stored activation code, which is sent as ORDER instead of the
	 * email address.
	 */
	boolean registeredExpressUserIsActive() {
		boolean retVal = true;

		String status = LocalizedText
				.getLocalizedString("LBL_ACTIVATION_REQUEST_FAILED");
		String message = LocalizedText
				.getLocalizedString("LBL_CONTACT_BG_SUPPORT");

		HashMap<String, String> formData = new HashMap<String, String>();
		formData.put("process", "accounts");
		formData.put("action", "register_account");
		formData.put("ACCOUNT_ACTION",
				"VERIFY");
		formData.put("LOCALE", Locale.getDefault().toString());
		formData.put("ORDER",
				ClientController.getRegisteredActivationCode());
		formData.put("ACCOUNT_TYPE",
				ClientController.getProductType());

		String results = Utils.doPost("http://licensing.vendor.example/admin/adminServlet", formData);

		if (results != null && results.toUpperCase().startsWith("FAILURE")) {
			MessageBox box = new MessageBox(shell, SWT.ICON_ERROR
					| SWT.OK);
			box.setMessage(message);
			box.setText(status);
			box.open();
			retVal = false;
		}

		return retVal;
	}
}
