package com.norsalor.bridgegate;
import com.google.common.collect.Maps;
import com.norsalor.bridgegate.clustering.ServerLoadStats;
import com.norsalor.bridgegate.db.AdminPersister;
import com.norsalor.bridgegate.db.BridgegatePersister;
import com.norsalor.bridgegate.util.Crypt;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.bridgegate.workflow.Workflow;
import com.norsalor.util.log.Log;
import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class BridgeGateController implements BridgeGateControllerInterface, Serializable {
	private HashMap adapterMap = new HashMap();
	private Map<String, WorkflowGroup> wfGroupMap = Maps.newConcurrentMap();	
	private static HashMap<String, Map<String, String>> encryptionMap;
	private static String encryptionAlgorithm;
	private static List<String> realTimeLoggingList;
	
	
	private HashMap<String, String> adapterNameMap = new HashMap<String, String>();
	private static String accountRootDir;
	public static String loginServer;
	public static String serverMode;
	public String X509PathToKeyStore = "/bridgegate/certificates/bridgegate.jks";
	public int ftpSSHTimeout = 30000;
	public int ftpTimeout = 3000;
	public int ftpDataTimeout = 30000;
	public int ftpSSLTimeout = 30000;
	private long pingRate = 5000L;

	private boolean bgXmlDocNeedsWrite = false;
	
	private void deleteandBackupOldJks(){
		String jksPath = X509PathToKeyStore;
		String parentFolder = new File(jksPath).getParent();
		//Delete all files in the key store folder other than the key store itself
		File[] files = new File(parentFolder).listFiles();
		if(null!=files){
		      for (File file : files)
		      {
		         if (file.isFile() && !(file.getName().equalsIgnoreCase(new File(jksPath).getName()))){
		            file.delete();
		         }
		      }
		}
		try {
			// The copy of the keystore under "backup" is removed as well.
			String backupFilePath = new File(jksPath).getParent()+File.separator+"backup"+File.separator+new File(jksPath).getName();
			if (new File(backupFilePath).exists()){
				(new File(backupFilePath)).delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	private void addAttributesToMap(Map<String, String> m, NamedNodeMap attrs) {
		for (int j = 0; j < attrs.getLength(); j++) {
			Node attr = attrs.item(j);
			String name = attr.getNodeName();
			String value = attr.getNodeValue();
			// A name that repeats overwrites the earlier value.
			m.put(name, value);
		}
	}

	/**
	 * Method getPortFromURL
	 * 
	 * @param url
	 * @param defaultValue
	 * @return int
	 */
	private int getPortFromURL(String url, int defaultValue) {
		int port;
		try {
			URL u = new URL(url);
			// URL.getPort returns -1 when the URL names no port. defaultValue is used only when
			// the URL is malformed.
			port = u.getPort();
		} catch (MalformedURLException e) {
			Log.warn(getClass(), "Bad URL specified: " + url);
			Log.debug(getClass(), e);
			port = defaultValue;
		}
		return port;
	}

	/**
	 * Method setFtpDataTimeout
	 * 
	 * @param timeout
	 */
	public void setFtpDataTimeout(int timeout) {
		this.ftpDataTimeout = timeout;
	}

	/**
	 * Method getFtpDataTimeout
	 * 
	 */
	public int getFtpDataTimeout() {
		return this.ftpDataTimeout;
	}

	/**
	 * Method setFtpTimeout
	 * 
	 * @param timeout
	 */
	public void setFtpTimeout(int timeout) {
		this.ftpTimeout = timeout;
	}

	/**
	 * Method getFtpTimeout
	 * 
	 */
	public int getFtpTimeout() {
		return this.ftpTimeout;
	}

	/**
	 * Method setFtpSSHTimeout
	 * 
	 * @param timeout
	 */
	public void setFtpSSHTimeout(int timeout) {
		this.ftpSSHTimeout = timeout;
	}

	public int getFtpSSHTimeout() {
		return this.ftpSSHTimeout;
	}

	/**
	 * Method setFtpSSLTimeout
	 * 
	 * @param timeout
	 */
	public void setFtpSSLTimeout(int timeout) {
		this.ftpSSLTimeout = timeout;
	}

	/**
	 * Method getFtpSSLTimeout
	 * 
	 * @return int
	 */
	public int getFtpSSLTimeout() {
		return this.ftpSSLTimeout;
	}

	/**
	 * Method checkEncryption Detects whether the property is encrypted. If it
	 * is not, the attribute on the node is replaced with its encrypted form.
	 * 
	 * @param origString
	 * @param node
	 * @return String the decrypted value
	 */
	private String checkEncryption(String origString, Node node, String attributeName) {
		// Returns the plain value in every case. decrypt hands back its input unchanged when the
		// value has no "ENC" prefix, so equality here means the attribute was stored in plain
		// text. It is then rewritten in encrypted form, and the document is marked for saving.
		try {
			String decrypted = decrypt(origString);

			// A null value is never written back. Values that decrypt to something different are
			// left as they are in the document.
			if (decrypted != null && decrypted.equals(origString)) {
				String encrypted = "ENC" + encrypt(decrypted);
				this.updateAttribute(node, attributeName, encrypted);
			}

			return decrypted;
		} catch (UnsupportedEncodingException | DOMException e) {
			Log.error(this.getClass(), e.getMessage(), e);
			return origString;
		}
	}

	public String encrypt(String decrypted) {
		Crypt crypt = new Crypt(encryptionAlgorithm);
		return crypt.encrypt(decrypted, "ENCRYPTION-KEY-PLACEHOLDER");
	}

	public String decrypt(String origString) throws UnsupportedEncodingException {
		if (origString == null) {
			return null;
		}

		if (origString.startsWith("ENC")) {
			Crypt crypt = new Crypt(encryptionAlgorithm);
			// substring(3) strips the "ENC" prefix. The rest is URL-decoded because
			// updateAttribute URL-encodes every value it writes.
			String encrypted = URLDecoder.decode(origString.substring(3), "UTF-8");
			String decrypted = crypt.decrypt(encrypted, "ENCRYPTION-KEY-PLACEHOLDER");
			
			// On any decryption error the raw value, prefix included, is returned, so callers
			// cannot tell it apart from a successful result by type alone.
			if (!crypt.getErrorMessages().isEmpty()) {
				reportError("An error occurred decrypting an entry in the bridgegate.xml + [" + origString + "]", crypt.getErrorMessages());
				return origString;
			}
			
			return decrypted;
		} else
			return origString;
	}
	
	private void reportError(String msg, Iterable<String> errorMessages) {
		// The joined text is used only as the debug exception message. The error log prints the
		// collection itself.
		String errors = TextUtil.join(errorMessages, ", ");
		Log.error(getClass(), msg + ": " + errorMessages);

		if (Log.isDebug(getClass())) {
			Log.debug(getClass(), new RuntimeException(errors));
		}
	}

	/**
	 * Method updateAttribute Sets the URL-encoded value on the named attribute
	 * of the node and marks the bridgegate.xml document for writing.
	 * 
	 * @param node
	 * @param attributeName
	 * @param value
	 */
	void updateAttribute(Node node, String attributeName, String value) throws DOMException,
			UnsupportedEncodingException {

		NamedNodeMap attrs = node.getAttributes();
		// Attribute names are matched ignoring case, and only the first match is changed. If no
		// attribute matches, nothing is written and the document is not marked for saving.
		for (int j = 0; j < attrs.getLength(); j++) {
			Node attr = attrs.item(j);
			if (attr.getNodeName().equalsIgnoreCase(attributeName)) {
				attr.setNodeValue(URLEncoder.encode(value, "UTF-8"));
				// This flag is the only record that the bridgegate.xml document has changed and
				// needs writing.
				this.bgXmlDocNeedsWrite = true;
				break;
			}
		}
	}

	public long getServerPingRate() {
		return this.pingRate;
	}
	
	@Deprecated
	public List<ServerLoadStats> getServerCluster() {
		return SystemManager.getServerClusterStats();
	}

	private ServerLoadStats proxyServerLoadStats;
	public ServerLoadStats getProxyServerLoadStats() {
		
		// Built once and reused. If building fails, the field stays null and the calls below
		// throw.
		if (proxyServerLoadStats == null) {
			try {
				InetAddress inet = SystemManager.getLocalServer();
				this.proxyServerLoadStats = new ServerLoadStats(inet.getHostName().toLowerCase(), BridgeGateController.getInstance().getCommonName(),
						4447, SystemManager.getCluster().getSelf().getSocketAddress().getPort(), inet.getHostAddress(),
						0L, 1.0, false, true, false,
						BridgeGateController.getInstance().getMaxMemoryUseAllowed(), BridgeGateController.getInstance().getMaxConcurrentTransactions());
				proxyServerLoadStats.setOperationSystem(getOperatingSystemInfo());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Memory figures and uptime are refreshed on every call, unlike the fields set at
		// construction.
		proxyServerLoadStats.setTotalMemory(Runtime.getRuntime().totalMemory());
		proxyServerLoadStats.setFreeMemory(Runtime.getRuntime().freeMemory());
		proxyServerLoadStats.updateServerUpTime();
		return proxyServerLoadStats;
	}

	public Map<String, String> getAttribs(Node nodeIn) {
		if (nodeIn == null) {
			return null;
		} else {
			NamedNodeMap attrs = nodeIn.getAttributes();
			// Returns null, not an empty map, both for a null node and for a node with no
			// attributes.
			if (attrs.getLength() > 0) { // has attributes
				HashMap attribTable = new HashMap();
				for (int j = 0; j < attrs.getLength(); j++) {
					Node attr = attrs.item(j);
					attribTable.put(attr.getNodeName(), attr.getNodeValue());
				}
				return attribTable;
			} else { // no attributes
				return null;
			}
		}
	}

	/**
	 * Method getAdapterNameMap
	 * 
	 * @return HashMap
	 */
	public HashMap getAdapterNameMap() {
		return adapterNameMap;
	}

	/**
	 * Method getAdapterMap
	 * 
	 * @return HashMap
	 */
	public HashMap getAdapterMap() {
		return adapterMap;
	}

	/**
	 * Method getEncryptionMap
	 * 
	 * @return HashMap
	 */
	public HashMap getEncryptionMap() {
		return encryptionMap;
	}

	/**
	 * Method refreshWfGroupMap
	 * 
	 * @return Map<String, WorkflowGroup>
	 */
	public Map<String, WorkflowGroup> refreshWfGroupMap() {
		// An empty or missing map needs a full load. Otherwise the incremental reload reuses
		// loaded groups. The template caches are cleared afterwards in both cases.
		if (this.wfGroupMap == null || this.wfGroupMap.size() == 0) {
			loadWfGroupMap();
		} else {
			loadNewWfGroupMap();
		}

		TemplateXMLParser.clearCache();
		OutputTemplateXMLParser.resetCache();
		return wfGroupMap;
	}

	/**
	 * Method reloadWfGroupMap
	 * @param wfGroup 
	 */
	public void reloadWfGroupMap(WorkflowGroup wfGroup) {
		this.getWfGroupMap();
		if (wfGroup != null) {
			System.out.println("Looking for wfGroup: " + wfGroup.toString());
			
			// This key is not lower-cased, while the map keys are, so the old group is found only
			// when the account and group names are already lower-case. If it is not found, the
			// reload forces nothing.
			String wfGroupName = wfGroup.getAccountName() + "/" + wfGroup.getName();
			WorkflowGroup oldGroup = this.getWfGroupMap().get(wfGroupName);
			
			if (this.wfGroupMap == null || this.wfGroupMap.size() == 0) {
				loadWfGroupMap();
			} else {
				loadNewWfGroupMap(oldGroup);
			}
	
			TemplateXMLParser.clearCache();
			OutputTemplateXMLParser.resetCache();
		}
	}
	
	/**
	 * Reloads the wfGroupMap from disk
	 */
	public void loadWfGroupMap() {
		loadWfGroupMap(null, null, null);
	}
	
	/**
	 * Reloads the wfGroupMap from disk
	 */
	public void loadWfGroupMap(String acctName, String wfGroupName, String wfName) {

		long tm = System.currentTimeMillis();
		// The new map is filled completely and swapped in at the end, so readers keep seeing the
		// previous map until the whole load finishes. Accounts or groups filtered out by the name
		// arguments are absent from the result, not carried over.
		Map<String, WorkflowGroup> newWfGroupMap = Maps.newConcurrentMap();
		File dir;
		WorkFlowTemplateMaintenance wftm;
		File tempFile;
		
		dir = new File(accountRootDir);

		String[] accounts = dir.list();
		accounts = filterToActiveAccounts(accounts);
		
		
		if (accounts != null && accounts.length > 0) {
			
			
			Map<String, Integer> wfGrpDetails = null;
			Map<String, Integer> xfDetails = null;
			// The two cross-reference maps are fetched once per load to avoid one database query
			// per name. If the fetch fails they stay null, and each lookup below then throws into
			// its own catch, leaving that group or workflow without an xref id.
			if (isServerMode()) {
				try {
					BridgegatePersister bgp = BridgegatePersister.getInstance();
					wfGrpDetails = bgp.getWorkFlowGroups();
					xfDetails = bgp.getxRefDetails();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			for (int i = 0; i < accounts.length; i++) {
				if (acctName == null || accounts[i].equalsIgnoreCase(acctName)) {
					try {
	
						tempFile = new File(accountRootDir + "/" + accounts[i]);
	
						if (tempFile.isDirectory()) {
	
							dir = new File(tempFile.getAbsolutePath());
	
							String[] workflowGroups = dir.list();
	
							if (workflowGroups != null && workflowGroups.length > 0) {
								for (int iwfD = 0; iwfD < workflowGroups.length; iwfD++) {
									if (wfGroupName == null || workflowGroups[iwfD].equalsIgnoreCase(wfGroupName)) {
	
										dir = new File(accountRootDir + "/" + accounts[i] + "/" + workflowGroups[iwfD]);
	
										if (dir.isDirectory()) {
	
											WorkflowGroup wfGroup = new WorkflowGroup();
											wfGroup.setAccountName(accounts[i]);
											wfGroup.setName(workflowGroups[iwfD].toLowerCase());
	
											if (isServerMode()) {
												try {
													String wfGrpName = workflowGroups[iwfD].trim().toLowerCase();
													
													// Lookups use the trimmed, lower-cased name. Names
													// missing from the prefetched map fall back to a
													// single-name query.
													if (wfGrpDetails.containsKey(wfGrpName)) {
														wfGroup.setXrefID(wfGrpDetails.get(wfGrpName));
													} else {
														BridgegatePersister bgp = BridgegatePersister.getInstance();
														int id = bgp.getWorkFlowGroupId(wfGrpName);
														wfGroup.setXrefID(id);
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
	
											try {
												// Now we loop on each wf file
												dir = new File(tempFile.getAbsolutePath() + "/" + workflowGroups[iwfD]);
	
												String[] wfFiles = dir.list(new FileFilter("*.xml"));
	
												wftm = new WorkFlowTemplateMaintenance();
												wftm.setWorkflowGroup(wfGroup);
	
												if (wfFiles != null) {
													for (int fi = 0; fi < wfFiles.length; fi++) {
	
														// A wfName filter matches the file name ignoring
														// case, with ".xml" appended, e.g. "orders" matches
														// "Orders.xml".
														if (wfName == null || wfFiles[fi].equalsIgnoreCase(wfName + ".xml")) {
	
															File wfFile = new File(accountRootDir + "/" + accounts[i] + "/" + workflowGroups[iwfD] + "/" +
																wfFiles[fi]);
	
															try {
																wftm.setAccount(accounts[i]);
	
																Workflow wf = wftm.readTemplate(wfGroup, wfFile.getAbsolutePath());
																// A workflow is kept only if it has a non-empty name
																// and an id. Otherwise it is logged and skipped, and
																// the rest of the group still loads.
																if (wf.getName() != null && wf.getName().length() > 0 && wf.getId() != null) {
	
																	if (isServerMode()) {
																		try {
																			String wfXfName = wf.getName().trim().toLowerCase();
																			
																			if (xfDetails.containsKey(wfXfName)) {
																				wf.setXrefID(xfDetails.get(wfXfName));
																			} else {
																				BridgegatePersister bgp = BridgegatePersister.getInstance();
																				int id = bgp.getWorkFlowXrefId(wfXfName);
																				wf.setXrefID(id);
																			}
	
																		} catch (Exception e) {
																			e.printStackTrace();
																		}
																	}
	
																	// Workflows are keyed by lower-cased name, so two
																	// files whose names differ only in case overwrite
																	// each other.
																	wfGroup.getWorkFlowMap().put(wf.getName().toLowerCase(), wf);
																	wf.setWfGroup(wfGroup);
	
																	// Workflows listed for real-time logging get logging
																	// level 0.
																	if (realTimeLoggingList.contains(wf.getWfKey())) {
																		wf.setLoggingLevel(0);
																	}
																} else {
	
																	if (wfFile != null && wfFile.getAbsolutePath() != null) {
																		Log
																			.error(
																				getClass(),
																				"loadWfGroupMap(String, String, String) did not load an apparently invalid Workflow XML file with name="
																					+ wfFile.getAbsolutePath());
																	}
																}
															} catch (Exception e) {
																Log
																	.error(
																		getClass(),
																		"loadWfGroupMap(String, String, String) Problem loading Workflow XML file with name="
																			+ accountRootDir
																			+ "/"
																			+ accounts[i]
																			+ "/"
																			+ workflowGroups[iwfD]
																			+ "/" + wfFiles[fi]);
																if (Log.isDebug(getClass())) {
																	Log
																		.debug(
																			getClass(),
																			"loadWfGroupMap(String, String, String) Exception: ",
																			e);
																}
															}
														}
													}
												}
	
												loadSchedulesForWFGroup(wfGroup, dir, false);
	
											} catch (Throwable e) {
												Log.error(getClass(), "loadWfGroupMap(String, String, String)", e);
												if (Log.isDebug(getClass())) {
													Log
														.debug(
															getClass(),
															"loadWfGroupMap(String, String, String) - Unable to load template: ["
																+ workflowGroups[iwfD] + "]");
												}
											}
	
											// The key is "account/group", both lower-cased.
											// Lookups elsewhere must use the same form. The group
											// is added even when its workflows or schedules failed
											// to load.
											newWfGroupMap.put(wfGroup.getAccountName().toLowerCase() + "/" + wfGroup.getName().toLowerCase(), wfGroup);
										} // END IF DIR IS A DIRECTORY
									} // END IF WORKFLOW GROUP NAME IS EMPTY OR
										// EQUAL TO WORKFLOW GROUP NAME
								}
							}
						}
					} catch (Throwable e) {
						Log.error(getClass(), "loadWfGroupMap(String, String, String)", e);
						if (Log.isDebug(getClass())) {
							Log.debug(getClass(), "loadWfGroupMap(String, String, String) - Unable to load template: [" + accounts[i] + "]");
						}
					}
				}
			} // END LOOP THROUGH ACCOUNTS
		}
		
		this.wfGroupMap = newWfGroupMap;
		if (Log.isDebug(getClass())) {
			Log.debug(getClass(), "loadWfGroupMap(String, String, String) Time=" + (System.currentTimeMillis() - tm) + "\n\n"); //$NON-NLS-1$
		}
	}

	/**
	 * Removes any account that is inactive
	 * 
	 * @param accounts
	 * @return
	 */
	private String[] filterToActiveAccounts(String[] accounts) {
		Set<String> accountList = new HashSet<String>();
		if (accounts != null) {
			for (String accountName : accounts) {
				accountList.add(accountName);
			}
			// The active-account filter is skipped in server mode "C" and for the regression-test
			// login server. If the lookup fails, every account on disk is kept.
			if (!"C".equals(serverMode) && !"REGRESSION TEST".equals(loginServer)) {

				try {
					Collection<String> activeAccounts = AdminPersister.getInstance().getAllActiveAccounts().keySet();
					accountList.retainAll(activeAccounts);
				} catch (BridgeGateException bge) {
					Log.warn(getClass(), "There was an error getting active accounts. Returning all accounts");
				} catch (NullPointerException npe) {
					Log.warn(getClass(), "There was an error getting active accounts. Returning all accounts");
				}
			}
		}

		// Null input gives an empty array. Duplicates are dropped and the directory listing order
		// is not kept.
		return accountList.toArray(new String[accountList.size()]);
	}

	/**
	 * Method loadNewWfGroupMap
	 */
	private void loadNewWfGroupMap() {
		loadNewWfGroupMap(null);
	}
	
	/**
	 * Reloads the wfGroupMap from disk
	 */
	private void loadNewWfGroupMap(WorkflowGroup wfGroupToForceReload) {
		// Unlike loadWfGroupMap, this keeps the existing WorkflowGroup objects and only reads
		// workflow files not already loaded into them. Only the forced group, or a group new on
		// disk, starts empty.
		Map<String, WorkflowGroup> newWfGroupMap = Maps.newConcurrentMap();
		File dir;
		WorkFlowTemplateMaintenance wftm;
		
		File tempFile;
		dir = new File(accountRootDir);

		String[] accounts = dir.list();
		accounts = filterToActiveAccounts(accounts);
		if (accounts != null && accounts.length > 0) {
			for (int i = 0; i < accounts.length; i++) {
				try {
					tempFile = new File(accountRootDir + "/" + accounts[i]);

					if (tempFile.isDirectory()) {

						dir = new File(tempFile.getAbsolutePath());

						String[] workflowGroups = dir.list();

						if (workflowGroups != null && workflowGroups.length > 0) {
							for (int iwfD = 0; iwfD < workflowGroups.length; iwfD++) {
								dir = new File(accountRootDir + "/" + accounts[i] + "/" + workflowGroups[iwfD]);

								if (dir.isDirectory()) {

									// The existing group should be populated
									// with the new wfs
									WorkflowGroup wfGroup = this.wfGroupMap.get(accounts[i].toLowerCase() + "/"
											+ workflowGroups[iwfD].toLowerCase());
									// The replacement group is also put into the current map right
									// away, so readers of the current map see it before the swap
									// below.
									if (wfGroup == null || (wfGroupToForceReload != null && wfGroup.equals(wfGroupToForceReload))) {
										wfGroup = new WorkflowGroup();
										wfGroupMap.put(accounts[i].toLowerCase() + "/" + workflowGroups[iwfD].toLowerCase(), wfGroup);
									}
									wfGroup.setAccountName(accounts[i]);
									wfGroup.setName(workflowGroups[iwfD].toLowerCase());

									try {
										// Now we loop on each wf file
										dir = new File(tempFile.getAbsolutePath() + "/" + workflowGroups[iwfD]);

										String[] wfFiles = dir.list(new FileFilter("*.xml"));

										wftm = new WorkFlowTemplateMaintenance();
										wftm.setWorkflowGroup(wfGroup);

										if (wfFiles != null) {
											for (int fi = 0; fi < wfFiles.length; fi++) {

													// Five characters is the shortest name with at least
													// one character before ".xml". For example, "a.xml"
													// gives the workflow name "a".
													if (wfFiles[fi] != null && wfFiles[fi].length() >= 5) {
														File wfFile = new File(accountRootDir + "/" + accounts[i] + "/" + workflowGroups[iwfD] + "/" +
															wfFiles[fi]);
														// File name without the ".xml" extension
														String workflowName = wfFiles[fi].substring(0, wfFiles[fi].length() - 4);														
														
														// Workflows already in the group are not reread, so
														// edits to an existing file are picked up only
														// through a forced reload of its group or a full
														// load.
														if (wfGroup.getWorkflowByName(workflowName) == null) {
															try {
					
																Workflow wf = wftm.readTemplate(wfGroup, wfFile.getAbsolutePath());
																wf.setWfGroup(wfGroup);
	
		                                                        if (realTimeLoggingList.contains(wf.getWfKey())) {
		                                                            wf.setLoggingLevel(0);
		                                                        }
																
																
																if (wf.getName() != null && wf.getName().length() > 0 && wf.getId() != null) {
		                                                            // A workflow is stored only when its internal name
		                                                            // equals its file name, ignoring case.
		                                                            if (wf.getName().equalsIgnoreCase(workflowName)) {
		                                                            	wfGroup.getWorkFlowMap().put(wf.getName().toLowerCase(), wf);
		                                                            }
																} else {
					
																	if (wfFile != null && wfFile.getAbsolutePath() != null) {
																		Log
																			.error(
																				getClass(),
																				"loadWfGroupMap(String, String, String) did not load an apparently invalid Workflow XML file with name="
																					+ wfFile.getAbsolutePath());
																	}
																}
					
															} catch (Exception e) {
																Log.debug(this.getClass(), "An error occurred while refreshing the workflow group: " + e.getMessage());
															}
														}
													}
											}
										}
										
										// The true flag is what differs from the full load's
										// schedule call.
										loadSchedulesForWFGroup(wfGroup, dir, true);
									} catch (Exception e) {
										Log.error(getClass(), "loadNewWfGroupMap()", e);
										Log.debug(getClass(), "loadNewWfGroupMap() - Unable to load template: [" + workflowGroups[iwfD] + "]");
									}

									newWfGroupMap.put(wfGroup.getAccountName().toLowerCase() + "/" + wfGroup.getName().toLowerCase(), wfGroup);
								}
							}
						}
					}
				} catch (Exception e) {
					Log.error(getClass(), "loadNewWfGroupMap()", e);
					Log.debug(getClass(), "loadNewWfGroupMap() - Unable to load template: [" + accounts[i] + "]");
				}
			}
		}
		this.wfGroupMap = newWfGroupMap;
	}

	/**
	 * Method getWfGroupByName
	 * 
	 * @param name
	 * @return WorkflowGroup
	 */
	public WorkflowGroup getWfGroupByName(String accountName, String name) {
		return getWfGroupByName(accountName, name, true);
	}

	/**
	 * Method getWfGroupByName
	 * 
	 * @param name
	 * @param doClone
	 *            If true clone the workflow group.
	 * @return WorkflowGroup
	 */
	public WorkflowGroup getWfGroupByName(String accountName, String name, boolean doClone) {
		WorkflowGroup wfg = this.getWfGroupMap().get(accountName + "/" + name);
		// Cloning by default keeps callers from changing the group shared through the map.
		if (wfg != null && doClone) {
			wfg = (WorkflowGroup) wfg.clone();
		}
		return wfg;
	}
}
