package com.norsalor.bridgegate;

import com.norsalor.bridgegate.connection.bgproxy.BGProxyConstants;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.security.Ldtr;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.util.SSL;
import com.norsalor.util.log.Log;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.apache.http.util.TextUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BridgeGateController implements BridgeGateControllerInterface, Serializable {
	private boolean pauseProcessing = false;
	public static String dbHistoryRetentionDays;
	public static String loginServer;
	private String dbMySqlDumpOptions = null;
	public static boolean showHover;
	private Map<String, String> AS2BridgeGateAS2IdMap = new HashMap<String, String>();
	private Map<String, String> AS2BridgeGateAS2IdAccountRestrictionMap = new HashMap<String, String>();
	public String AS2ServerIP = "localhost";
	public static boolean forceAS2ServerRemote = false;
	// wait value in minutes, multiplied by the factor to get milliseconds
	public long AS2CheckProcessedEventsIOEWait = 1;
	public long AS2CheckProcessedEventsIOEWaitFactor = 60 * 1000;
	public String as2X509PathToKeyStore = "/bridgegate/certificates/bridgegate.jks";
	public String as2X509KeyStorePass = "";
	public String as2X509KeyStoreAlias = "";
	public String as2SSLProtocol="TLSv1.2";
	

	public String X509PathToKeyStore = "/bridgegate/certificates/bridgegate.jks";
	public String X509KeyStorePass = "";
	private static int httpTimeout;

	public String ftpsX509PathToKeyStore = "";
	public String ftpsX509KeyStorePass = "";
	public String ftpsX509KeyStoreAlias = "";
	public String ftpsX509CertPass = "";

	private static String appRootDir;
	private static Document bgXmlDoc;

	private static int maxQOSThreads;

	private static String defaultAuthService;
	
	public static boolean retryParseRecord;
	public static boolean retryParseRecordTwice;
	public static long retryParseRecordWait;
	
	public static long trkRptRetryAttempt;
	public static long trkRptRetryDelay;

	public boolean isAS2ServerLocal() {
		boolean isAS2ServerLocal = false;
		
		try {
			// forceAS2ServerRemote overrides the address check, so the server is treated as remote
			// even on localhost. If the local IP lookup fails, the result is also remote.
			if (AS2ServerIP!=null && !BridgeGateController.forceAS2ServerRemote) {
				if ("localhost".equalsIgnoreCase(AS2ServerIP)
						|| SystemManager.getLocalIPAddress().equalsIgnoreCase(AS2ServerIP)
						|| "127.0.0.1".equalsIgnoreCase(AS2ServerIP)) {
					isAS2ServerLocal = true;
				}
			} 
		} catch (Exception e) {
			Log.error(this.getClass(), " isAS2ServerLocal() error: ", e);
		}
		
		return isAS2ServerLocal;
	}

	public static void cleanBGProxyDirectory() {
		String as2ServerBGProxyDirname = BGProxyConstants.AS2SERVER_BGPROXY_ROOT_PATH;

		File as2ServerBGProxyDirectory = new File(as2ServerBGProxyDirname);
		if (as2ServerBGProxyDirectory != null && as2ServerBGProxyDirectory.exists()) {
			try {
				deleteBGProxyRecursively(as2ServerBGProxyDirectory.toPath());
			} catch (IOException e) {
				Log.info(BridgeGateController.class,
						"Could not clean up tomcat Temp Directory: " + as2ServerBGProxyDirectory.getAbsolutePath());
			}
		}
	}

	public static void deleteBGProxyRecursively(Path directory) throws IOException {
		// Taken once before the walk so every file is aged against the same instant, however long
		// the traversal takes.
		LocalDateTime now = LocalDateTime.now();
		Files.walkFileTree(directory, new SimpleFileVisitor<Path>() {
			@Override
			public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
				try {
					// Only regular files older than the cutoff are removed; a failed delete is
					// logged and the walk continues, so one locked file does not stop the cleanup.
					if (Files.isRegularFile(file) && checkAge(file)) {
						Files.delete(file);
					}
				} catch (IOException e) {
					Log.debug(BridgeGateController.class,
							"Could not delete: " + file.getFileName() + " Exception:" + e.getMessage());
				}
				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult postVisitDirectory(Path dir, IOException ioe) throws IOException {
				return FileVisitResult.CONTINUE;
			}

			// true when the file was created more than 30 minutes ago
			public boolean checkAge(Path entry) throws IOException {
				BasicFileAttributes attr = Files.readAttributes(entry, BasicFileAttributes.class);
				// Uses the creation time, not the last-modified time. On a file system without a
				// creation time, the value read back may be the modified time or the epoch, and
				// that changes which files count as old.
				LocalDateTime fileDateTime = LocalDateTime
						.ofInstant(new Date(attr.creationTime().toMillis()).toInstant(), ZoneOffset.systemDefault());
				long minutes = ChronoUnit.MINUTES.between(fileDateTime, now);
				// Strictly greater: a file exactly 30 minutes old is kept until the next run.
				return minutes > 30;
			}
		});
	}

	public static void cleanTomcatWorkDirectory() {
		try {
			String directory = appRootDir + File.separator + "server" + File.separator + "work" + File.separator
					+ "Catalina" + File.separator + "localhost" + File.separator + "ROOT";
			File[] tomcatWorkTmpFiles = getMatchingFiles(directory, null, ".tmp");
			if (tomcatWorkTmpFiles != null) {
				for (File file : tomcatWorkTmpFiles) {
					try {
						// When the delete fails, the file is only marked for removal when the JVM
						// exits, so it stays in the work directory for the rest of this run.
						if (!file.delete()) {
							file.deleteOnExit();
						}
					} catch (Exception e) {
						Log.debug(BridgeGateController.class, "cleanTomcatWorkDirectory() delete error: ", e);
					}
				}
			}
		} catch (Exception e) {
			Log.debug(BridgeGateController.class, "cleanTomcatWorkDirectory() error: ", e);
		}
	}

	protected static File[] getMatchingFiles(String directory, String prefix, String suffix) {
		File myDirectory = new File(directory);
		// Returns null, not an empty array, when the directory does not exist or cannot be listed;
		// callers must check for null before iterating.
		File[] listFiles = myDirectory.listFiles((File dir, String name) -> {

			boolean isMatch = false;

			try {
				if (dir != null && name != null && !name.isEmpty()) {
					// Branch order matters: a filter with only a suffix or only a prefix is
					// handled first, so the combined startsWith/endsWith test below is reached
					// only when both are set or both are empty. With both empty, startsWith(null)
					// throws, the catch logs it, and the name is rejected.
					if (TextUtils.isEmpty(prefix) && !TextUtils.isEmpty(suffix) && name.endsWith(suffix)) {
						// looking for matching suffex
						isMatch = true;
					} else if (TextUtils.isEmpty(suffix) && !TextUtils.isEmpty(prefix) && name.startsWith(prefix)) {
						// looking for matching prefix
						isMatch = true;
					} else if (name.startsWith(prefix) && name.endsWith(suffix)) {
						isMatch = true;
					}
				}
			} catch (Exception e) {
				Log.debug(BridgeGateController.class, "getMatchingFiles() error: ", e);
			}
			return isMatch;

		});

		return listFiles;
	}

	public boolean hasKeyAlias(String alias) {
		return hasKeyAlias(alias, X509PathToKeyStore, "JKS", X509KeyStorePass);
	}

	public boolean hasKeyAlias(String alias, String keystore, String type, String pwd) {
		return getServerKeyAliases(keystore, type, pwd).contains(alias);
	}

	private List<String> getServerKeyAliases(String keystore, String type, String pwd) {

		List<String> aliases = new ArrayList<String>();

		try {
			// A null argument falls back to the general X509 keystore settings and to the JKS
			// type. The type is resolved but not passed to SSL.getKeyAliases, so it does not
			// affect the lookup.
			String keystoreLoc = Option.of(keystore).getOrElse(X509PathToKeyStore);
			String keystoreType = Option.of(type).getOrElse("JKS");
			String keystorePwd = Option.of(pwd).getOrElse(X509KeyStorePass);

			try (FileInputStream in = new FileInputStream(keystoreLoc)) {
				aliases = SSL.getKeyAliases(in, keystorePwd);
			}
		} catch (Exception e) {
			// Any failure, such as a missing file or a wrong password, leaves the list empty, so
			// hasKeyAlias then reports false instead of throwing.
			e.printStackTrace();
		}

		return aliases;
	}

	public boolean hasKeystoreAlias(String alias) {
		return hasKeystoreAlias(alias, X509PathToKeyStore, "JKS", X509KeyStorePass);
	}

	public boolean hasKeystoreAlias(String alias, String keystore, String type, String pwd) {
		return getKeystoreAliases(keystore, type, pwd).contains(alias);
	}

	private List<String> getKeystoreAliases(String keystore, String type, String pwd) {
		List<String> aliases = new ArrayList<String>();
		try {
			KeyStore ks = KeyStore.getInstance(type);
			try (FileInputStream in = new FileInputStream(keystore)) {
				// A null password throws here and the catch turns it into an empty alias list.
				ks.load(in, pwd.toCharArray());
				Enumeration aliasEnum = ks.aliases();
				aliases = Collections.list(aliasEnum);
			}
		} catch (Exception keyExp) {
			Log.error(this.getClass(), " getKeystoreAliases() Exception accessing Keystore. ", keyExp);
		}
		return aliases;
	}

	public static Document getBgXmlDoc() {
		return bgXmlDoc;
	}

	public static void updateBgDocNodeAttribute(String nodeName, List<Map<String, String>> attributesMap) {
		try {
			File fXmlFile = new File(appRootDir + "/conf/bridgegate.xml");
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// External entities and DTD loading are turned off before the config file is parsed,
			// so parsing never pulls in outside content.
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

			Document doc = dBuilder.parse(fXmlFile);
			doc.getDocumentElement().normalize();
			NodeList nList = doc.getElementsByTagName(nodeName);

			for (int temp = 0; temp < nList.getLength(); temp++) {
				Node nNode = nList.item(temp);
				System.out.println("\nCurrent Element :" + nNode.getNodeName());

				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) nNode;
					for (Map<String, String> attribute : attributesMap) {
						// Each map in the list holds one attribute: only its first key and first
						// value are used. The attribute must already exist on the element; a
						// missing one makes getNamedItem return null, and the exception aborts the
						// whole update before the file is written.
						Node attrNode = eElement.getAttributes()
								.getNamedItem((String) attribute.keySet().toArray()[0]);
						attrNode.setNodeValue((String) attribute.values().toArray()[0]);
						
					}
				}
			}

			Transformer xformer = TransformerFactory.newInstance().newTransformer();
			// Writes the changed document back over the same bridgegate.xml that was read. The
			// cached bgXmlDoc is not refreshed here.
			xformer.transform(new DOMSource(doc), new StreamResult(fXmlFile));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Map<String, String> getAS2BridgeGateAS2IdMap() {
		return AS2BridgeGateAS2IdMap;
	}

	public List<String> getAS2SenderIds(String account) {
		List<String> tempVal = new ArrayList<String>();
		List<String> retVal = new ArrayList<String>();
		try {
			// Iterates a copy of the key set, so a change to the shared map during the loop does
			// not affect this pass.
			tempVal = new ArrayList<String>(getAS2BridgeGateAS2IdMap().keySet());
			Iterator itr = tempVal.iterator();

			while (itr.hasNext()) {
				String k = (String) itr.next();
				String acc = AS2BridgeGateAS2IdAccountRestrictionMap.get(k);
				// An ID with no restriction entry, or an empty one, is offered to every account. A
				// restricted ID is returned only when its account matches, ignoring case.
				if (acc != null && acc.length() != 0) {
					if (acc.equalsIgnoreCase(account)) {
						retVal.add(k);
					}
				} else {
					retVal.add(k);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return retVal;
	}

	public List<String> getAS2SenderIds() {
		List<String> retVal = new ArrayList<String>();
		try {
			retVal = new ArrayList<String>(getAS2BridgeGateAS2IdMap().keySet());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retVal;

	}

	public Map<String, String> getAS2BridgeGateAS2IdAccountRestrictionMap() {
		return AS2BridgeGateAS2IdAccountRestrictionMap;
	}

	public static String getDefaultAuthService() {
		return defaultAuthService;
	}

	public static void setDefaultAuthService(String _defaultAuthService) {
		defaultAuthService = _defaultAuthService;
	}

	private void loadCertificates(String keyStorePath, String password, String type) {
		try {
			// Always opens the store as JKS; the type argument is used only in the log messages.
			KeyStore ks = KeyStore.getInstance("jks");
			try (FileInputStream in = new FileInputStream(keyStorePath)) {
				ks.load(in, password.toCharArray());
				Enumeration aliasEnum = ks.aliases();
				int ksSize = 0;
				while (aliasEnum.hasMoreElements()) {
					ksSize++;
					String keyAlias = (String) aliasEnum.nextElement();
					// try checking the key password
					if (keyAlias != null && keyAlias.length() > 0) {
						try {
							// The key is read only to test whether the store password also unlocks
							// it. A failure is logged per alias, and the loop goes on to the
							// remaining entries.
							PrivateKey key = (PrivateKey) ks.getKey(keyAlias, password.toCharArray());
						} catch (UnrecoverableKeyException uke) {
							DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("ERR_UNREC_CERT_KEY"));
							dt.setNextPlaceHolder(keyAlias);

							Log.error(BridgeGateController.class, dt.getText());
						} catch (Exception e) {
							Log.debug(BridgeGateController.class, " getX509Aliases() checking  private key passwords error:",
									e);
						}
					}
					// Runs for every alias, including one whose key could not be recovered. An
					// alias with no certificate makes cert null, and the outer catch then ends the
					// scan.
					Certificate cert = ks.getCertificate(keyAlias);
					// Get public key
					PublicKey pub = cert.getPublicKey();
					// Get public key algorithm
					String pubKeyAlg = pub.getAlgorithm();
					// Get Subject
					if (cert instanceof java.security.cert.X509Certificate) {
						X509Certificate x509cert = (X509Certificate) cert;
						Principal principal = x509cert.getSubjectDN();
						String subjectDn = principal.getName();
						Log.debug(this.getClass(), keyAlias + " expires "
								+ ((java.security.cert.X509Certificate) ks.getCertificate(keyAlias)).getNotAfter()
								+ " DN=" + subjectDn);
					}
				}
				Log.info(this.getClass(), "Successfully accessed X509 " + type + " " + keyStorePath);
				Log.info(this.getClass(), type + " Contains " + ksSize + " Certificates");
			}
		} catch (Exception keyExp) {
			// Every load or read failure ends up here with the same message, which points to the
			// password, although the file path may also be at fault.
			Log.error(this.getClass(), "Exception accessing " + type + ".  Verify the password is correct. ");
			keyExp.printStackTrace();
		}
	}

	public static String getDbHistoryRetentionDays() {
		return dbHistoryRetentionDays;
	}

	public static void setDbHistoryRetentionDays(String dbHistoryRetentionDays) {
		BridgeGateController.dbHistoryRetentionDays = dbHistoryRetentionDays;
	}

	public static String getServerInfo() {
		StringBuilder bodySB = new StringBuilder();
		try {
			String hostName = SystemManager.getLocalHostName();
			String ip = SystemManager.getLocalIPAddress();
			bodySB.append("\r\n\tBridgeGate Version=" + Version.getVersionBuild());
			// Memory consumption values
			bodySB.append(
					"\r\n\tTotal Memory = " + TextUtil.formatMemorySizeString(Runtime.getRuntime().totalMemory()));
			bodySB.append("\r\n\tMax Memory   = " + TextUtil.formatMemorySizeString(Runtime.getRuntime().maxMemory()));
			// Used memory is the heap currently allocated minus its free part, for example 512 MB
			// total minus 200 MB free gives 312 MB. It is not measured against the maximum.
			bodySB.append("\r\n\tUsed Memory   = "
					+ TextUtil.formatMemorySizeString(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()));
			bodySB.append("\r\n\tFree Memory  = " + TextUtil.formatMemorySizeString(Runtime.getRuntime().freeMemory()));
			bodySB.append("\r\n\tBG Login Server=" + BridgeGateController.loginServer);
			bodySB.append("\r\n\tLicense=" + Ldtr.getLicDetails());

			bodySB.append("\r\n\tBRIDGEGATE_ROOT=" + System.getProperty("BRIDGEGATE_ROOT"));
			bodySB.append("\r\n\tjava.runtime.version=" + System.getProperty("java.runtime.version"));
			bodySB.append("\r\n\tcatalina.home=" + System.getProperty("catalina.home"));
			bodySB.append("\r\n\tfile.encoding=" + System.getProperty("file.encoding"));
			bodySB.append("\r\n\tuser.language=" + System.getProperty("user.language"));
			bodySB.append("\r\n\tuser.timezone=" + System.getProperty("user.timezone"));
			bodySB.append("\r\n\tos.version=" + System.getProperty("os.version"));
			bodySB.append("\r\n\tos.name=" + System.getProperty("os.name"));
			bodySB.append("\r\n\tsun.cpu.isalist=" + System.getProperty("sun.cpu.isalist"));
			bodySB.append("\r\n\tuser.home=" + System.getProperty("user.home"));
			bodySB.append("\r\n");

		} catch (Exception e) {
		}

		return bodySB.toString();
	}

	public static int getMaxQOSThreads() {
		return maxQOSThreads;
	}

	/**
	 * Instance setter for a static field: setting it through any controller changes the value for
	 * all of them.
	 */
	public void setMaxQOSThreads(int _maxQOSThreads) {
		maxQOSThreads = _maxQOSThreads;
	}

	public long getAS2CheckProcessedEventsIOEWait() {
		// The wait is stored in minutes. For example 1 × 60,000 gives 60,000 ms, and 5 gives
		// 300,000 ms.
		return this.AS2CheckProcessedEventsIOEWait * this.AS2CheckProcessedEventsIOEWaitFactor;
	}

	public String getAs2X509KeyStoreAlias() {
		return as2X509KeyStoreAlias;
	}

	public String getAs2X509KeyStorePass() {
		return as2X509KeyStorePass;
	}

	public String getAs2X509PathToKeyStore() {
		return as2X509PathToKeyStore;
	}
	public String getAs2SSLProtocol() {
		return as2SSLProtocol;
	}
	

	public File getAs2Keystore() {
		return new File(getAs2X509PathToKeyStore());
	}

	public static boolean isRetryParseRecord() {
		return retryParseRecord;
	}
	public static void setRetryParseRecord(boolean _retryParseRecord) {
		retryParseRecord = _retryParseRecord;
	}

	public static boolean isRetryParseRecordTwice() {
		return retryParseRecordTwice;
	}
	public static void setRetryParseRecordTwice(boolean _retryParseRecordTwice) {
		retryParseRecordTwice = _retryParseRecordTwice;
	}
	
	
	public static long getRetryParseRecordWait() {
		return retryParseRecordWait;
	}

	public static void setRetryParseRecordWait(long retryParseRecordWait) {
		BridgeGateController.retryParseRecordWait = retryParseRecordWait;
	}

	public static int getHttpTimeout() {
		return httpTimeout;
	}

	public static void setHttpTimeout(int _httpTimeout) {
		BridgeGateController.httpTimeout = _httpTimeout;
	}

	public boolean isPauseProcessing() {
		return pauseProcessing;
	}

	public void setPauseProcessing(boolean _pauseProcessing) {
		this.pauseProcessing = _pauseProcessing;
	}


	
	
	public static boolean isShowHover() {
		return showHover;
	}

	public static void setShowHover(boolean showHover) {
		BridgeGateController.showHover = showHover;
	}

	/**
	 * trkRptRetryDelay
	 * tracked status reporting retry delay
	 */
	public static long getTrkRptRetryDelay() {
		return trkRptRetryDelay;
	}

	public static void setTrkRptRetryDelay(long _trkRptRetryDelay) {
		BridgeGateController.trkRptRetryDelay = _trkRptRetryDelay;
	}

	/**
	 * trkRptRetryAttempt
	 * tracked status reporting retry attempt or retry count
	 */
	public static long getTrkRptRetryAttempt() {
		return trkRptRetryAttempt;
	}

	public static void setTrkRptRetryAttempt(long _trkRptRetryAttempt) {
		BridgeGateController.trkRptRetryAttempt = _trkRptRetryAttempt;
	}

	public String getDbMySqlDumpOptions() {
		return dbMySqlDumpOptions;
	}

	public void setDbMySqlDumpOptions(String dbMySqlDumpOptions) {
		this.dbMySqlDumpOptions = dbMySqlDumpOptions;
	}

	public String getFtpsX509KeyStoreAlias() {
		return ftpsX509KeyStoreAlias;
	}

	public void setFtpsX509KeyStoreAlias(String _ftpsX509KeyStoreAlias) {
		this.ftpsX509KeyStoreAlias = _ftpsX509KeyStoreAlias;
	}

	public File getFtpsKeystore() {
		File retval = null;
		// Returns null both for an unset path and for a path that does not exist, so callers
		// cannot tell the two cases apart.
		if (ftpsX509PathToKeyStore != null && !ftpsX509PathToKeyStore.isEmpty()) {
			File f = new File(ftpsX509PathToKeyStore);
			if (f != null && f.exists()) {
				retval = f;
			}
		}
		return retval;
	}

	public String getFtpsX509PathToKeyStore() {
		return ftpsX509PathToKeyStore;
	}

	public void setFtpsX509PathToKeyStore(String _ftpsX509PathToKeyStore) {
		this.ftpsX509PathToKeyStore = _ftpsX509PathToKeyStore;
	}

	public String getFtpsX509KeyStorePass() {
		return ftpsX509KeyStorePass;
	}

	public void setFtpsX509KeyStorePass(String _ftpsX509KeyStorePass) {
		this.ftpsX509KeyStorePass = _ftpsX509KeyStorePass;
	}

	public String getFtpsX509CertPass() {
		return ftpsX509CertPass;
	}

	public void setFtpsX509CertPass(String ftpsX509CertPass) {
		this.ftpsX509CertPass = ftpsX509CertPass;
	}

	public boolean isUsingFTPSKeystore() {
		boolean isUsingFTPSKeystore = false;

		try {
			// A keystore counts as in use only when its file exists and a non-empty store password
			// is set. The certificate password is not checked.
			if (this.getFtpsKeystore()!=null && this.getFtpsKeystore().exists()
					&& this.getFtpsX509KeyStorePass()!=null && !this.getFtpsX509KeyStorePass().isEmpty()) {
				isUsingFTPSKeystore = true;
			} 
		} catch (Exception e) {
			Log.error(this.getClass(), " isAS2ServerLocal() error: ", e);
		}
		
		return isUsingFTPSKeystore;
	}
}
