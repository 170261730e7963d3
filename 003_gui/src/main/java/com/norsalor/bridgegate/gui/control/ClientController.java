/*
 * Keeps the client's settings in the user preferences node NODE, read and written through the
 * static get and put helpers; put turns a null value into removing the key. The singleton's
 * constructor calls reload, which syncs that node and passes the stored PGP, RAR, account and data
 * archive locations on to the engine-side classes. Those locations only take effect when reload
 * runs. Wizard location, off-line mode and tree expansion live only in static fields, so they last
 * for this run only. The class also owns the shared browser engine and the console log that copies
 * System.out and System.err to a file.
 */
package com.norsalor.bridgegate.gui.control;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.compressor.RARCompressor;
import com.norsalor.bridgegate.connection.GUIServletConnection;
import com.norsalor.crypto.PGP;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.engine.Engine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Client side state of the Workbench: the user preferences kept under /bridgegate/client/4.0
 * (login, servers, locations, options), the in-memory wizard location, off-line and tree
 * expansion flags, the embedded browser engine and the console log.
 */
public class ClientController {

	/**
	 * Absolute node path under the user root. deleteAllPreferences removes this whole subtree, and
	 * getLatestBuildNumber reads its build number here through getProperty.
	 */
	public static final String NODE = "/bridgegate/client/4.0";

	/** Browser engine shared by the test screens; started in the background by XMLEditor.main. */
	public static Engine engine = null;
	public static boolean isRemoteDispensingProject = false;

	/**
	 * Created lazily by getInstance. Most members are static and work without it, but reload runs
	 * from its constructor.
	 */
	private static ClientController instance = null;
	/**
	 * Held only in memory, so it is gone after the client exits. It is null until
	 * setWizardLocation is called, and again after clearWizardLocation.
	 */
	private static Rectangle wizardLocation = null;
	private static boolean offLineMode = false;
	private static boolean autoExpandCollapseTrees = false;
	/**
	 * Set on the first getConsoleLog(true) and reused after that. It stays null if the file could
	 * not be opened.
	 */
	private static PrintStream consoleLog = null;

	private ClientController() {
		reload();
	}

	/**
	 * Synchronized so two threads cannot both see null, build two instances and run reload twice.
	 */
	public static synchronized ClientController getInstance() {
		if (instance == null) {
			instance = new ClientController();
		}
		return instance;
	}

	/** Re-reads the stored preferences and hands the locations on to the engine classes. */
	public void reload() {
		try {
			// sync makes later reads see changes that another JVM committed to the store, and
			// writes out pending ones. A failure is only logged, and the cached values are used.
			prefs().sync();
		} catch (BackingStoreException e) {
			System.out.println("<ClientController> Could not read preferences: " + e.getMessage());
		}
		// An empty stored location leaves the current PGP default as it is rather than clearing
		// it; the RAR check below works the same way.
		if (getPgpSoftwareLocation().length() > 0) {
			PGP.pgpSoftwareLocation = getPgpSoftwareLocation();
		}
		if (getRarSoftwareLocation().length() > 0) {
			RARCompressor.DEFAULT_RAR_EXE = getRarSoftwareLocation();
		}
		BridgeGateController bc = BridgeGateController.getInstance();
		// When the engine controller does not exist yet, the account root and data archive are not
		// passed on; only a later reload passes them.
		if (bc != null && getAccountRootDir().length() > 0) {
			bc.setAccountRootDir(getAccountRootDir());
		}
		if (bc != null && getDataArchive().length() > 0) {
			bc.setDataArchiveRootDir(getDataArchive());
		}
	}

	private static Preferences prefs() {
		// The node is looked up on every call rather than cached; node() creates it the first time
		// it is accessed.
		return Preferences.userRoot().node(NODE);
	}

	private static String get(String key, String def) {
		return prefs().get(key, def);
	}

	private static void put(String key, String value) {
		// Removing the key makes later gets return their default again. For example,
		// setProductType(null) makes getProductType return null through its "" default.
		if (value == null) {
			prefs().remove(key);
		} else {
			prefs().put(key, value);
		}
	}

	// ----- generic preference nodes -----

	public static String getProperty(String node, String key, String def) {
		return Preferences.userRoot().node(node).get(key, def);
	}

	public static void setProperty(String node, String key, String value) {
		Preferences p = Preferences.userRoot().node(node);
		if (value == null) {
			p.remove(key);
		} else {
			p.put(key, value);
		}
	}

	public static void removePreference(String node) {
		try {
			Preferences root = Preferences.userRoot();
			// nodeExists is checked first, because node() would otherwise create the node only to
			// delete it. removeNode drops the whole subtree, and a store failure is only printed.
			if (root.nodeExists(node)) {
				root.node(node).removeNode();
			}
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}
	}

	public static void deleteAllPreferences() {
		removePreference(NODE);
	}

	// ----- engine, browser and console -----

	public static synchronized Engine getEngineInstance() {
		// A closed engine is replaced with a new one, so an Engine reference taken before a close
		// is not the one later callers get.
		if (engine == null || engine.isClosed()) {
			engine = Engine.newInstance();
		}
		return engine;
	}

	public static Browser getNewBrowser() {
		// Each call creates a separate browser on the shared engine.
		return getEngineInstance().newBrowser();
	}

	/**
	 * The console log copies everything written to System.out and System.err into
	 * BridgeGateClient.console.txt; create opens it on first use.
	 */
	public static synchronized PrintStream getConsoleLog(boolean create) {
		// Only the first call with create true opens the file. With create false, this returns
		// null until that has happened.
		if (consoleLog == null && create) {
			try {
				// Opened in append mode, so output from earlier runs is kept. The relative name
				// resolves against the working directory.
				final OutputStream file = new FileOutputStream("BridgeGateClient.console.txt", true);
				consoleLog = new PrintStream(file, true);
				// The original streams are wrapped rather than replaced, so output still reaches
				// the console and the file gets a copy.
				System.setOut(tee(System.out, file));
				System.setErr(tee(System.err, file));
			} catch (IOException e) {
				// On failure System.out and System.err are left unchanged, and the method returns
				// null.
				System.out.println("<ClientController> Could not open console log: " + e.getMessage());
			}
		}
		return consoleLog;
	}

	private static PrintStream tee(final PrintStream original, final OutputStream file) {
		// Each write goes to the original stream first and then to the file. An exception from the
		// original skips the file write for that call.
		return new PrintStream(new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				original.write(b);
				file.write(b);
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				original.write(b, off, len);
				file.write(b, off, len);
			}

			@Override
			public void flush() throws IOException {
				// The wrapper is auto-flushing, so each println flushes both the console and the
				// file.
				original.flush();
				file.flush();
			}
		}, true);
	}

	// ----- dialogs -----

	public static void showError(Shell shell, String message) {
		MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
		box.setText(com.norsalor.bridgegate.localization.LocalizedText.getLocalizedString("LBL_ERROR"));
		box.setMessage(message);
		// Blocks until the user closes the box.
		box.open();
	}

	public static boolean confirm(Shell shell, String message) {
		MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
		box.setText(com.norsalor.bridgegate.localization.LocalizedText.getLocalizedString("LBL_CONFIRM"));
		box.setMessage(message);
		// Only a Yes answer returns true.
		return box.open() == SWT.YES;
	}

	// ----- wizard location and off-line mode (this session only) -----

	public static Rectangle getWizardLocation() {
		return wizardLocation;
	}

	public static void setWizardLocation(Rectangle rect) {
		wizardLocation = rect;
	}

	public static void clearWizardLocation() {
		wizardLocation = null;
	}

	public static boolean isOffLineMode() {
		return offLineMode;
	}

	public static void setOffLineMode(boolean b) {
		offLineMode = b;
	}

	// ----- product -----

	public static String getProductBrand() {
		// The null default means an unset brand fails both brand checks below.
		return get("PRODUCT_BRAND", null);
	}

	public static void setProductBrand(String s) {
		// Trimmed so the exact equals checks are not defeated by surrounding spaces.
		put("PRODUCT_BRAND", s == null ? null : s.trim());
	}

	public static boolean isClearsense() {
		// A case-sensitive match against the stored, trimmed value.
		return "CLEARSENSE".equals(getProductBrand());
	}

	public static boolean isBridgeGateHealth() {
		return "HEALTH".equals(getProductBrand());
	}

	/** null when no edition is set, as for the full product. */
	public static String getProductType() {
		String s = get("PRODUCT_TYPE", "");
		// The "" default plus this check map both a missing key and a stored empty string to null.
		return s.length() == 0 ? null : s;
	}

	public static void setProductType(String s) {
		put("PRODUCT_TYPE", s);
	}

	public static boolean isRegistered() {
		// Only the exact text "TRUE" counts; a missing key or any other value gives false.
		return "TRUE".equals(get("REGISTERED", "FALSE"));
	}

	public static void setIsRegistered(boolean b) {
		put("REGISTERED", b ? "TRUE" : "FALSE");
	}

	public static String getRegisteredEmailAddress() {
		return get("REGISTERED_EMAIL", "");
	}

	public static void setRegisteredEmailAddress(String s) {
		put("REGISTERED_EMAIL", s);
	}

	public static String getRegisteredActivationCode() {
		return get("REGISTERED_ACTIVATION_CODE", "");
	}

	public static void setRegisteredActivationCode(String s) {
		put("REGISTERED_ACTIVATION_CODE", s);
	}

	/** Turns on the JSON template creation of the wizards (the server's bridgegate.xml may turn it off). */
	public static void enableJSON() {
		// A process-wide static flag that is not stored in the preferences, so it lasts only for
		// this run.
		BridgeGateController.isShowJSONSchemeCreateTemplate = true;
	}

	// ----- login -----

	public static String getLastLoginUserName() {
		return get("LAST_LOGIN_USER", "");
	}

	public static void setLastLoginUserName(String s) {
		put("LAST_LOGIN_USER", s);
	}

	public static String getLastLoginPassword() {
		return get("LAST_LOGIN_PASSWORD", "");
	}

	public static void setLastLoginPassword(String s) {
		put("LAST_LOGIN_PASSWORD", s);
	}

	/** Off-line mode is allowed only with the password of the last on-line login. */
	public static boolean matchesLastLoginPassword(String password) {
		// Both null checks are needed. With nothing stored, getLastLoginPassword returns "", so an
		// empty password would otherwise match. For example, with nothing stored and password ""
		// the result is false; with "x" stored and "x" given it is true.
		return password != null && get("LAST_LOGIN_PASSWORD", null) != null && password.equals(getLastLoginPassword());
	}

	public static String getLastLoginDisplayName() {
		// With no display name stored, this falls back to the last user name, or to "" when
		// neither is set.
		return get("LAST_LOGIN_DISPLAY_NAME", getLastLoginUserName());
	}

	public static void setLastLoginDisplayName(String s) {
		put("LAST_LOGIN_DISPLAY_NAME", s);
	}

	public static String getLastLoginServer() {
		return get("LAST_LOGIN_SERVER", "");
	}

	public static void setLastLoginServer(String s) {
		put("LAST_LOGIN_SERVER", s);
	}

	public static String getLastLoginServerVersion() {
		return get("LAST_LOGIN_SERVER_VERSION", "");
	}

	public static void setLastLoginServerVersion(String s) {
		put("LAST_LOGIN_SERVER_VERSION", s);
	}

	public static String getServerUrl() {
		return get("SERVER_URL", "");
	}

	public static void setServerUrl(String s) {
		put("SERVER_URL", s);
	}

	public static boolean getShowAlias() {
		return "TRUE".equals(get("SHOW_ALIAS", "FALSE"));
	}

	public static void setShowAlias(boolean b) {
		put("SHOW_ALIAS", b ? "TRUE" : "FALSE");
	}

	/**
	 * The servers the user has logged in to, each a map with "URL" and "ALIAS"; stored one per
	 * line as URL, tab, alias.
	 */
	public static ArrayList getAvailableServers() {
		ArrayList<HashMap<String, String>> servers = new ArrayList<HashMap<String, String>>();
		// Splitting on newlines and skipping blank lines makes an empty stored value give an empty
		// list.
		for (String line : get("AVAILABLE_SERVERS", "").split("\n")) {
			if (line.trim().length() == 0) {
				continue;
			}
			// Only the first tab splits a line. For example, "s1\tmain" gives URL "s1" and ALIAS
			// "main", and "s2" gives URL "s2" and ALIAS " ".
			int tab = line.indexOf('\t');
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("URL", tab < 0 ? line : line.substring(0, tab));
			// The single space matches what setAvailableServers writes for a missing alias.
			hm.put("ALIAS", tab < 0 ? " " : line.substring(tab + 1));
			servers.add(hm);
		}
		return servers;
	}

	public static void setAvailableServers(List servers) {
		StringBuilder sb = new StringBuilder();
		for (Object o : servers) {
			// Each element must be a HashMap, or the cast throws ClassCastException.
			HashMap hm = (HashMap) o;
			Object alias = hm.get("ALIAS");
			// A URL with a tab or an alias with a newline would be split differently when
			// getAvailableServers reads it back.
			sb.append(hm.get("URL")).append('\t').append(alias == null ? " " : alias).append('\n');
		}
		// The whole stored list is replaced; an empty list stores "", which reads back as no
		// servers.
		put("AVAILABLE_SERVERS", sb.toString());
	}

	public static String getSsoEnabled() {
		return get("SSO_ENABLED", "FALSE");
	}

	public static void setSsoEnabled(String s) {
		put("SSO_ENABLED", s);
	}

	public static String getAutoLogin() {
		return get("AUTO_LOGIN", "FALSE");
	}

	public static void setAutoLogin(String s) {
		put("AUTO_LOGIN", s);
	}

	/**
	 * Copies the Kerberos configuration and login files of the server to the client directory,
	 * where BridgeGateController looks for them in client mode.
	 */
	public static void retrieveKerberosFiles() {
		// Each file is fetched on its own, so a failure on the first is logged and the second is
		// still tried.
		retrieveFile("_KRB_CONF", BridgeGateController.getKerberosConfFile());
		retrieveFile("_KRB_LOGIN", BridgeGateController.getKerberosLoginFile());
	}

	private static void retrieveFile(String code, String target) {
		try {
			byte[] data = GUIServletConnection.receiveFile(code, new ArrayList());
			File file = new File(BridgeGateController.getInstance().getBridgeGateRootDir(), target);
			// Creates any missing folders under the root directory before writing.
			file.getParentFile().mkdirs();
			// An existing file is overwritten, and try-with-resources closes the stream even when
			// the write throws.
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(data);
			}
		} catch (Exception e) {
			// Any failure, including the receive call, is only logged and leaves the target as it
			// was.
			System.out.println("<ClientController> No " + target + " from the server: " + e.getMessage());
		}
	}

	// ----- builds and updates -----

	public static String getLatestBuildNumber() {
		// The null default gives null, rather than "", when no build number is stored.
		return getProperty(NODE, "CURRENT_BUILD", null);
	}

	public static String getInstallNewBuilds() {
		return get("INSTALL_NEW_BUILDS", "FALSE");
	}

	public static void setInstallNewBuilds(String s) {
		put("INSTALL_NEW_BUILDS", s);
	}

	/**
	 * Starts the updater that sits beside the client (updater.bat or updater.sh) with the server
	 * URL, user and password; its output goes to updaterout.txt and updatererr.txt.
	 */
	public void runUpdater(List<String> parameters) throws IOException {
		// Lower-casing os.name makes "Windows 10" pick updater.bat, while "Linux" picks
		// updater.sh. The script is looked up in the working directory.
		String script = System.getProperty("os.name").toLowerCase().startsWith("win") ? "updater.bat" : "updater.sh";
		if (!new File(script).exists()) {
			System.out.println("<ClientController> No " + script + " found; update skipped.");
			return;
		}
		List<String> cmd = new ArrayList<String>();
		// Argument order is the absolute script path, then the server URL, then the caller's
		// parameters.
		cmd.add(new File(script).getAbsolutePath());
		cmd.add(getServerUrl());
		cmd.addAll(parameters);
		// start does not wait for the updater. The redirects overwrite both output files on each
		// run, and an IOException from start reaches the caller.
		new ProcessBuilder(cmd).redirectOutput(new File("updaterout.txt"))
				.redirectError(new File("updatererr.txt")).start();
	}

	// ----- options of the preferences dialog -----

	public static String getMaxResultsSizeForSendData() {
		return get("MAX_RESULTS_SIZE_SEND_DATA", "2000");
	}

	public static void setMaxResultsSizeForSendData(String s) {
		put("MAX_RESULTS_SIZE_SEND_DATA", s);
	}

	public static int getTestWorkflowMaxDataStreamCallWorkflowsToDisplay() {
		try {
			// A missing or non-numeric value gives 100. For example, "250" gives 250 and "abc"
			// gives 100.
			return Integer.parseInt(get("TEST_WF_MAX_CALL_WORKFLOWS", "100"));
		} catch (NumberFormatException e) {
			return 100;
		}
	}

	public static String getResultViewer() {
		return get("RESULT_VIEWER", "");
	}

	public static void setResultViewer(String s) {
		put("RESULT_VIEWER", s);
	}

	public static boolean getBetaDebug() {
		// equalsIgnoreCase lets "true" count as well, unlike the exact "TRUE" checks in this
		// class.
		return "TRUE".equalsIgnoreCase(get("BETA_DEBUG", "FALSE"));
	}

	public static void setBetaDebug(String s) {
		put("BETA_DEBUG", s);
	}

	public static String getOverrideEncodingAtFieldLevel() {
		return get("OVERRIDE_ENCODING_AT_FIELD_LEVEL", "FALSE");
	}

	public static void setOverrideEncodingAtFieldLevel(String s) {
		put("OVERRIDE_ENCODING_AT_FIELD_LEVEL", s);
	}

	public static String getCustomConversionsBetweenPairsOfEncodings() {
		return get("CUSTOM_CONVERSIONS_ENCODINGS", "FALSE");
	}

	public static void setCustomConversionsBetweenPairsOfEncodings(String s) {
		put("CUSTOM_CONVERSIONS_ENCODINGS", s);
	}

	public static String getAppendFile() {
		return get("APPEND_FILE", "FALSE");
	}

	public static void setAppendFile(String s) {
		put("APPEND_FILE", s);
	}

	public static String getWarnUnmapped() {
		return get("WARN_UNMAPPED", "TRUE");
	}

	public static void setWarnUnmapped(String s) {
		put("WARN_UNMAPPED", s);
	}

	public static int getFontSize() {
		// Stored as an int. A value that does not parse as an int reads back as 9.
		return prefs().getInt("FONT_SIZE", 9);
	}

	public static void setFontSize(int size) {
		prefs().putInt("FONT_SIZE", size);
	}

	public static String getAlphaNewLook() {
		return get("ALPHA_NEW_LOOK", "FALSE");
	}

	public static void setAlphaNewLook(String s) {
		put("ALPHA_NEW_LOOK", s);
	}

	public static boolean getSaveLocalHistory() {
		return "TRUE".equals(get("SAVE_LOCAL_HISTORY", "FALSE"));
	}

	public static void setSaveLocalHistory(String s) {
		// Upper-cased so that "true" is stored as "TRUE" and passes the case-sensitive check in
		// getSaveLocalHistory.
		put("SAVE_LOCAL_HISTORY", s == null ? null : s.toUpperCase());
	}

	/** Whether the last expand-all or collapse-all expanded the trees; rebuilt trees follow it. */
	public static boolean getAutoExpandCollapseTrees() {
		// Memory only; every run starts with false.
		return autoExpandCollapseTrees;
	}

	public static void setAutoExpandCollapseTrees(boolean b) {
		autoExpandCollapseTrees = b;
	}

	public static String getQuickFieldAddFieldDelimiter() {
		return get("QUICK_FIELD_ADD_FIELD_DELIMITER", ",");
	}

	public static void setQuickFieldAddFieldDelimiter(String s) {
		put("QUICK_FIELD_ADD_FIELD_DELIMITER", s);
	}

	public static String getQuickFieldAddRecordDelimiter() {
		// The default is the two-character text backslash-n, not a newline character.
		return get("QUICK_FIELD_ADD_RECORD_DELIMITER", "\\n");
	}

	public static void setQuickFieldAddRecordDelimiter(String s) {
		put("QUICK_FIELD_ADD_RECORD_DELIMITER", s);
	}

	public static String getQuickValueAddFieldDelimiter() {
		return get("QUICK_VALUE_ADD_FIELD_DELIMITER", ",");
	}

	public static void setQuickValueAddFieldDelimiter(String s) {
		put("QUICK_VALUE_ADD_FIELD_DELIMITER", s);
	}

	public static String getQuickValueAddRecordDelimiter() {
		return get("QUICK_VALUE_ADD_RECORD_DELIMITER", "\\n");
	}

	public static void setQuickValueAddRecordDelimiter(String s) {
		put("QUICK_VALUE_ADD_RECORD_DELIMITER", s);
	}

	// ----- locations -----

	public static String getFileChooserLastLocation() {
		// The null default lets callers tell "no remembered location" apart from an empty path.
		return get("FILE_CHOOSER_LAST_LOCATION", null);
	}

	public static void setFileChooserLastLocation(String s) {
		put("FILE_CHOOSER_LAST_LOCATION", s);
	}

	public static String getAccountRootDir() {
		// The "" default counts as unset, and reload then leaves the engine's account root alone.
		return get("ACCOUNT_ROOT_DIR", "");
	}

	public static void setAccountRootDir(String s) {
		put("ACCOUNT_ROOT_DIR", s);
	}

	public static String getDataArchive() {
		return get("DATA_ARCHIVE", "");
	}

	public static void setDataArchive(String s) {
		put("DATA_ARCHIVE", s);
	}

	public static String getPgpSoftwareLocation() {
		return get("PGP_SOFTWARE_LOCATION", "");
	}

	public static void setPgpSoftwareLocation(String s) {
		put("PGP_SOFTWARE_LOCATION", s);
	}

	public static String getGpgSoftwareLocation() {
		return get("GPG_SOFTWARE_LOCATION", "");
	}

	public static void setGpgSoftwareLocation(String s) {
		put("GPG_SOFTWARE_LOCATION", s);
	}

	public static String getRarSoftwareLocation() {
		return get("RAR_SOFTWARE_LOCATION", "");
	}

	public static void setRarSoftwareLocation(String s) {
		put("RAR_SOFTWARE_LOCATION", s);
	}

	public static void setRarRelativePath(String s) {
		put("RAR_RELATIVE_PATH", s);
	}

	public static String getBgKeystoreLocation() {
		return get("BG_KEYSTORE_LOCATION", "");
	}

	public static void setBGKeystoreLocation(String s) {
		put("BG_KEYSTORE_LOCATION", s);
	}

	public static String getBgKeystorePassword() {
		return get("BG_KEYSTORE_PASSWORD", "");
	}

	public static void setBGKeystorePassword(String s) {
		put("BG_KEYSTORE_PASSWORD", s);
	}
}
