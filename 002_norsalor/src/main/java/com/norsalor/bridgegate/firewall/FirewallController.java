/*
 * Decides whether a connecting address may reach the AS2 or SFTP server on a given port, and
 * records the decision in the firewall log when logging is on. validate maps the port to a
 * protocol, lets ignore-listed hosts straight through, then matches the host against a per-port
 * rule map, first by exact address and then by CIDR range. That map lives in a static field shared
 * by all instances. It is loaded on the first check and replaced as a whole by loadFirewallRules,
 * which then tells the AS2 and SFTP services on a background thread to reload their own rules. The
 * remaining public methods pass rule and log queries and edits straight to the persister.
 */
package com.norsalor.bridgegate.firewall;

import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.accountMgt.User;
import com.norsalor.bridgegate.adapter.SSHCommand;
import com.norsalor.bridgegate.connection.as2.AS2Connection;
import com.norsalor.bridgegate.data.Tuple2;
import com.norsalor.bridgegate.db.AdminPersister;
import com.norsalor.bridgegate.db.BridgegatePersister;
import com.norsalor.util.log.Log;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.net.util.SubnetUtils;

public class FirewallController implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * The outer key is the server port as a string. The inner map holds that port's rules, keyed
	 * by a string that is compared with the host address or parsed as a CIDR range. The field is
	 * static and null until the first load, so every controller instance reads the same rules.
	 */
	private static HashMap<String, HashMap<String, FirewallRule>> rules = null;
	/**
	 * All firewall checks come through here.
	 * @param s
	 * @param serverPort
	 * @return
	 */
	public boolean validate(Socket s, int serverPort){
		 // Plain socket checks are never treated as already rejected, so only the rule match and
		 // the unknown-action setting decide the result.
		 return this.validate(s.getInetAddress(), serverPort, false);
	}
	
	/**
	 * Returns true to allow the connection. alreadyRejected marks an address the server has
	 * already refused: it stops the LOG setting from turning the result back to true, and for the
	 * SFTP port it makes the result false on every path. Ports that are neither the SFTP port nor
	 * an AS2 port get an empty protocol and follow the non-SFTP settings.
	 */
	public boolean validate(InetAddress addr, int serverPort, boolean alreadyRejected){		
		String serverType = getProtocolForPort(""+serverPort);
		
		boolean isSFTP = false;
		if("SFTP".equalsIgnoreCase(serverType)) {
			isSFTP = true;
		}
		
		if(isSFTP && Log.isDebug(getClass())) {
			Log.debug(getClass(), "checking ignore list - addr.getHostAddress()="+addr.getHostAddress()
					+" serverPort="+serverPort+" alreadyRejected="+alreadyRejected+" firewallSFTPIgnoreList="+BridgeGateController.firewallSFTPIgnoreList);
		}
		//checking ignore list first
		if(isSFTP && BridgeGateController.firewallSFTPIgnoreList != null ||
				BridgeGateController.firewallIgnoreList != null){
			if(isSFTP && BridgeGateController.firewallSFTPIgnoreList != null
					&& isListed(BridgeGateController.firewallSFTPIgnoreList, addr.getHostAddress()))
				return true;
			if(BridgeGateController.firewallIgnoreList != null
					&& isListed(BridgeGateController.firewallIgnoreList, addr.getHostAddress()))
				return true;
		}
		
		// Starts as allow, so a disabled firewall or a port with no loaded rules lets the
		// connection through unless alreadyRejected forces it to false below.
		boolean rtV = true;
		if((!isSFTP && BridgeGateController.enableFirewallService)
				|| (isSFTP && BridgeGateController.enableSFTPFirewallService)){
			//check host address
			HashMap<String, FirewallRule> rules = getFirewallRules(""+serverPort);
			if(rules != null){
				// An exact match on the textual host address wins without scanning any ranges.
				FirewallRule rule = rules.get(addr.getHostAddress());
				if(rule != null){
					rtV = true;
				} else{
					rtV = false;
					Iterator<String> itr= rules.keySet().iterator();
					//check CIDR address next
					while(itr.hasNext()){
						String ipcidr = itr.next();
						// Only keys with a slash after at least one character are parsed as CIDR
						// ranges; plain addresses that did not match exactly are skipped. A
						// malformed range, or a host address the range parser cannot read, throws
						// IllegalArgumentException and counts as no match, so one bad rule does
						// not stop the scan.
						if(ipcidr.indexOf("/") > 0){
							try {
								SubnetUtils utils = new SubnetUtils(ipcidr);
								utils.setInclusiveHostCount(true);
								rtV = utils.getInfo().isInRange(addr.getHostAddress());
							} catch (IllegalArgumentException e) {
								rtV = false;
							}
							// Stops at the first range that contains the host. Without the break,
							// a later non-matching range would overwrite true with false, because
							// rtV is reassigned for each range.
							if(rtV)
								break;
						}
					}
				}
			}
		}
		
		if(isSFTP && Log.isDebug(getClass())) {
			Log.debug(getClass(), "firewall checks - addr.getHostAddress()="+addr.getHostAddress()
					+" serverPort="+serverPort+" after CIDR rtV="+rtV+" firewallSFTPUnknownAction="
					+BridgeGateController.getInstance().firewallSFTPUnknownAction
					+" alreadyRejected="+alreadyRejected+" enableSFTPFirewallService="+BridgeGateController.getInstance().enableSFTPFirewallService
					+" enableSFTPFirewallLogging="+BridgeGateController.getInstance().enableSFTPFirewallLogging
					+" firewallSFTPUnknownAction="+BridgeGateController.getInstance().firewallSFTPUnknownAction
					+" enableSFTPFirewallLoggingLevel="+BridgeGateController.getInstance().enableSFTPFirewallLoggingLevel);
		}
		
		//check to see if we will log the request or not
		if ((!isSFTP && BridgeGateController.getInstance().enableFirewallLogging) ||
				(isSFTP && BridgeGateController.getInstance().enableSFTPFirewallLogging)) {
			
			// Apart from the alreadyRejected branch, logging only records the decision and does
			// not change rtV. Which entry is written depends on the unknown action and the logging
			// level. With action REJECT, level REJECT or REJECTED and no match, a blocked entry is
			// written. With level TRUE or REJECTED and no match, the entry says the firewall is
			// only logging. Level TRUE also records accepted connections.
			String status = "ACCEPT";
			String message = "The socket connection has been accepted and passed to the " + serverType + " Server "
					+ BridgeGateController.getInstance().getIpAddress() + " for processing.";
			if (isSFTP) {
				// if rtV is false then the ipaddress was not matched by the Firewall DB rules
				if(BridgeGateController.getInstance().firewallSFTPUnknownAction.equals("REJECT") 
						&& !rtV && (BridgeGateController.getInstance().enableSFTPFirewallLoggingLevel.equals("REJECT") 
										|| (BridgeGateController.getInstance().enableSFTPFirewallLoggingLevel.equals("REJECTED")))) {
					status = "REJECTED";
					message = "The socket connection has been rejected and blocked from the " + serverType + " Server "
									+ BridgeGateController.getInstance().getIpAddress();
					FirewallStats fs = new FirewallStats(addr.getHostName(), addr.getHostAddress(), 
							status, message, ""+serverPort, null);
					BridgegatePersister.getInstance().insertFirewallLog(fs);
				} else if((rtV == false) && (BridgeGateController.getInstance().enableSFTPFirewallLoggingLevel.equals("TRUE") 
											|| (BridgeGateController.getInstance().enableSFTPFirewallLoggingLevel.equals("REJECTED")))) {
					status = "REJECTED";
					message = "The socket connection is not found in the list of firewall rules. Firewall is only logging. Connection passed"
								+ " to the " + serverType + " Server " + BridgeGateController.getInstance().getIpAddress();
					FirewallStats fs = new FirewallStats(addr.getHostName(), addr.getHostAddress(), 
							status, message, ""+serverPort, null);
					BridgegatePersister.getInstance().insertFirewallLog(fs);
				} else if (alreadyRejected) {
					rtV = false;
					message = "The socket connection was rejected and blocked by the " + serverType 
											+ " Server's internal Blacklist Policy. ";
					FirewallStats fs = new FirewallStats(addr.getHostName(), addr.getHostAddress(),
							status, message, ""+serverPort, null);
					BridgegatePersister.getInstance().insertFirewallLog(fs);
				} else if (BridgeGateController.getInstance().enableSFTPFirewallLoggingLevel.equals("TRUE")) { // SFTP ACCEPT case
					FirewallStats fs = new FirewallStats(addr.getHostName(), addr.getHostAddress(),
							status, message, ""+serverPort, null);
					BridgegatePersister.getInstance().insertFirewallLog(fs);
				}
			} else {
				// Same order of checks for AS2 and other ports, using the non-SFTP action and
				// level settings; there is no alreadyRejected branch here.
				if(BridgeGateController.getInstance().firewallUnknownAction.equals("REJECT") 
						&& !rtV && (BridgeGateController.getInstance().enableFirewallLoggingLevel.equals("REJECT") 
										|| BridgeGateController.getInstance().enableFirewallLoggingLevel.equals("REJECTED"))) {
					status = "REJECTED";
					message = "The socket connection has been rejected and blocked from the " + serverType + " Server "
									+ BridgeGateController.getInstance().getIpAddress();
					FirewallStats fs = new FirewallStats(addr.getHostName(), addr.getHostAddress(), 
							status, message, ""+serverPort, null);
					BridgegatePersister.getInstance().insertFirewallLog(fs);
				} else if (!rtV && (BridgeGateController.getInstance().enableFirewallLoggingLevel.equals("TRUE") 
											|| BridgeGateController.getInstance().enableFirewallLoggingLevel.equals("REJECTED"))) {
					status = "REJECTED";
					message = "The socket connection is not found in the list of firewall rules. Firewall is only logging. Connection passed"
								+ " to the " + serverType + " Server " + BridgeGateController.getInstance().getIpAddress();
					FirewallStats fs = new FirewallStats(addr.getHostName(), addr.getHostAddress(), 
							status, message, ""+serverPort, null);
					BridgegatePersister.getInstance().insertFirewallLog(fs);
				} else {				// ACCEPT case for AS2 connections
					if (BridgeGateController.getInstance().enableFirewallLoggingLevel.equals("TRUE")) {
						FirewallStats fs = new FirewallStats(addr.getHostName(), addr.getHostAddress(),
								status, message, ""+serverPort, null);
						BridgegatePersister.getInstance().insertFirewallLog(fs);
					}
				}
			}
		} else if (isSFTP && alreadyRejected) {
			rtV = false;
		}
		
		// With the unknown action set to LOG, an unmatched host is allowed after being logged, so
		// the rules only record traffic. An address that was already rejected keeps its result.
		if ( (!isSFTP && BridgeGateController.getInstance().firewallUnknownAction.equals("LOG") && !alreadyRejected) ||
				(isSFTP && BridgeGateController.getInstance().firewallSFTPUnknownAction.equals("LOG") && !alreadyRejected) )
			rtV = true;

		if(isSFTP && Log.isDebug(getClass())) {
			Log.debug(getClass(), "firewall result - addr.getHostAddress()="+addr.getHostAddress()
					+" serverPort="+serverPort+" final firewall return value="+rtV);
		}
		return rtV;
	}
	
	private static boolean isListed(Object list, String host) {
		String s = String.valueOf(list);
		int i = s.indexOf(host);
		while (i != -1) {
			int end = i + host.length();
			if ((i == 0 || !isAddressChar(s.charAt(i - 1)))
					&& (end == s.length() || !isAddressChar(s.charAt(end))))
				return true;
			i = s.indexOf(host, i + 1);
		}
		return false;
	}
	
	/**
	 * Letters, digits, dots, colons and percent signs cover IPv4, IPv6 and scoped IPv6 addresses.
	 * Any of these next to a hit means the hit is part of a longer address.
	 */
	private static boolean isAddressChar(char c) {
		return Character.isLetterOrDigit(c) || c == '.' || c == ':' || c == '%';
	}
	
	/**
	 * Reads only the non-SFTP logging level; the SFTP level is a separate setting.
	 */
	public String getFirewallLogLevel() {
		return BridgeGateController.getInstance().enableFirewallLoggingLevel;
	}
	
	public void updateFirewallLogging(String loglevel) {
		SystemManager.getSystem().updateFirewallLogging(loglevel);
	}
	
	public void updateFirewallRules() {
		SystemManager.getSystem().updateFirewallRules();
	}
	
	/**
	 * Triggers the first load on demand, and that load also notifies the services. Returns null
	 * for any port other than the three loaded ports, which validate treats as allow.
	 */
	private HashMap<String, FirewallRule> getFirewallRules(String serverPort){
		if(rules == null)
			loadFirewallRules();
		
		return rules.get(serverPort);
	}
	
	public static void loadFirewallRules() {
		loadFirewallRules(true);
	}
		
	/**
	 * Builds a complete map for the AS2 secured, AS2 unsecured and SFTP ports before assigning it
	 * to the static field. If two of those ports are equal, the later put replaces the earlier
	 * rules. The finally block starts the notification even when loading throws, and the exception
	 * still reaches the caller.
	 */
	public static void loadFirewallRules(boolean notifyServices){
		try {
			HashMap<String, HashMap<String, FirewallRule>> newrules = new HashMap<String, HashMap<String, FirewallRule>>();
			newrules.put(BridgeGateController.getInstance().AS2SecuredPort, BridgegatePersister.getInstance().
					getFirewallRules(BridgeGateController.getInstance().AS2SecuredPort));
			newrules.put(BridgeGateController.getInstance().AS2UnsecuredPort, BridgegatePersister.getInstance().
					getFirewallRules(BridgeGateController.getInstance().AS2UnsecuredPort));
			newrules.put(BridgeGateController.getInstance().ftpSSHServerPort, BridgegatePersister.getInstance().
					getFirewallRules(BridgeGateController.getInstance().ftpSSHServerPort));
			if(rules == null){
				rules = newrules;
			} else {
				synchronized(rules){
					rules = newrules;
				}
			}
		} finally {
			try {
				if (notifyServices) {
					// Reloads run off the caller's thread, AS2 first and then SFTP, and each
					// reload method only logs its own failures. The daemon flag keeps this thread
					// from holding the JVM open.
					Thread theThread = new Thread(new Runnable() {
						public void run() {
							reloadAS2FirewallRules();
							reloadSFTPFirewallRules();
						}
					}, "reloadFirewallRules-thread");
					theThread.setDaemon(true);
					theThread.start();
				}
			} catch (Exception ex) {
				Log.debug(FirewallController.class, () -> " loadFirewallRules() error: " + ex.getMessage(), ex);
			}
		}
	}
	
	/**
	 * Returns "SFTP" or "AS2" for the configured ports. Any other port, or any exception while
	 * reading the configuration, gives an empty string, and validate then applies the non-SFTP
	 * settings.
	 */
	private static String getProtocolForPort(String port) {
		
		String retVal = "";
		try {
			if (BridgeGateController.getInstance().ftpSSHServerPort.equals(port)) {
				retVal = "SFTP";
			} else if(BridgeGateController.getInstance().AS2SecuredPort.equals(port) || BridgeGateController.getInstance().AS2UnsecuredPort.equals(port)) {
				retVal = "AS2";
			}
		} catch (Exception ex) {
			Log.debug(FirewallController.class, () -> " getProtocolForPort() error: " + ex.getMessage(), ex);
		}
		return retVal;
	}
	
	/**
	 * This method and those after it pass straight to the persister; nothing in this class reloads
	 * the static rules map after them.
	 */
	public Tuple2<List<String>,List<String>> getFirewallRulesFilters() {
		return BridgegatePersister.getInstance().getFirewallRulesFilters();
	}
	
	public List<FirewallRule> getFirewallRules(String _ip, String port, String limit) {
		
		return BridgegatePersister.getInstance().getFirewallRules(_ip, port, limit);
	}
	
	public  Tuple2<List<String>,List<String>> getFirewallLogFilters(){
		return BridgegatePersister.getInstance().getFirewallLogFilters();
	}
	
	public List<FirewallStats> getFirewallLogs(String hostIP, String port, String messageContains) {
		
		return BridgegatePersister.getInstance().getFirewallLogs(hostIP, port, messageContains);
	}
	
	/**
	 * Asks the AS2 side to reload. If the call throws, the default text is logged as the response,
	 * so the log always shows one outcome line.
	 */
	private static void reloadAS2FirewallRules() {
		
		String response = "reload AS2 FirewallRules failed.";
		
		try {
			response = AS2Connection.reloadAS2FirewallRules();
		} catch (Exception e) {
			Log.debug(FirewallController.class, () -> " reloadAS2FirewallRules error: " + e.getMessage());
		} finally {
			try {
				Log.info(FirewallController.class, " reloadAS2FirewallRules  response: " + response);
			} catch (Exception e) {
				Log.debug(FirewallController.class, () -> " reloadAS2FirewallRules  error: " + e.getMessage());
			}	
		}
	}
	
	/**
	 * Tells the SFTP server to reload by running a command over SSH to this host on the SFTP port.
	 * It uses the credentials of the first of two admin accounts that exists. Each input is
	 * gathered in its own try block, so a failure is logged and leaves that value null or -999.
	 * The command runs only when all four inputs are usable; otherwise the default failure text is
	 * logged.
	 */
	private static void reloadSFTPFirewallRules() {
		
		String response = "reload SFTP FirewallRules failed.";
		SSHCommand ssh = null;
		String hostAddress = null;
		
		try {
			
			try {
				InetAddress ia = InetAddress.getLocalHost();
				hostAddress = ia.getHostAddress();
			} catch (Exception e) {
				Log.debug(FirewallController.class, () -> " reloadSFTPFirewallRules getting hostAddress error: " + e.getMessage());
			}
			
			String username = null;
			String password = null;
			
			try {
				
				User u = AdminPersister.getInstance().getUserWithoutPassword("adminoi");
				if(u == null){
					u =AdminPersister.getInstance().getUserWithoutPassword("admin");
				}
				if(u != null){
					username = u.getUserName();
					password = u.getPassword();
				}
				
			} catch (Exception e) {
				Log.debug(FirewallController.class, () -> " reloadSFTPFirewallRules getting User error: " + e.getMessage());
			}
			
			// The value -999 marks a port that could not be parsed, and the check below requires
			// port >= 0.
			int port = -999;
			try {
				port = Integer.parseInt(BridgeGateController.getInstance().ftpSSHServerPort);
			} catch (NumberFormatException nfe) {
				Log.debug(FirewallController.class, () -> " reloadSFTPFirewallRules getting SSH server port error: " + nfe.getMessage());
			} catch (Exception e) {
				Log.debug(FirewallController.class, () -> " reloadSFTPFirewallRules getting User error: " + e.getMessage());
			}
		
			try {
				if(hostAddress != null && username != null && password != null && port >= 0){
					ssh = new SSHCommand(hostAddress, username, password, port);
					response = ssh.execCmd("rfwr");
				}
			}catch (Exception e) {
				Log.debug(FirewallController.class, () -> " reloadSFTPFirewallRules SSHCommand.execCmd() error: " + e.getMessage());
			}
			
		} catch (Exception e) {
			Log.debug(FirewallController.class, () -> " reloadSFTPFirewallRules error: " + e.getMessage());
		} finally {
			try {
				if(ssh != null){
					ssh.disconnect();
				}
			} catch (Exception e) {
				Log.debug(FirewallController.class, () -> " reloadSFTPFirewallRules disconnect error: " + e.getMessage());
			}
			
			try {
				Log.info(FirewallController.class, " reloadSFTPFirewallRules"
						+ "  response: " + response + " Using HostAddress:" + (hostAddress != null ? hostAddress : "null"));
			} catch (Exception e) {
				Log.debug(FirewallController.class, () -> " reloadSFTPFirewallRules  error: " + e.getMessage());
			}	
		}
	}
	
	public Tuple2<FirewallRule,Boolean> deleteFireWallRule(String id) {
		return BridgegatePersister.getInstance().deleteFireWallRule(id);
	}

	public Tuple2<List<FirewallRule>, List<FirewallRule>> createFireWallRules(List<FirewallRule> newRules)
			throws Exception {
		return BridgegatePersister.getInstance().createFireWallRules(newRules);
	}
	
	public void saveFireWallRule(FirewallRule aRule) throws Exception {
		BridgegatePersister.getInstance().saveFireWallRule(aRule);
	}
}
