/*
 * Deciphers a stored license string through the subclass's decipherLicense, parses it into a
 * LicenseInfo and binds it to this host, all inside loadDataNew. Binding compares this machine's
 * active non-loopback interface addresses with an approved IP list when the license is docked, or
 * its MAC addresses with an approved MAC list. A license with neither list passes only if it is a
 * demo. The isDataLoaded flag records a successful load: getExpireDate, isValid, getClientName and
 * getAppKeyStorePassword return null or false until it is set. The other getters read the parsed
 * license directly, so they need loadDataNew to have run first.
 */
package com.norsalor.bridgegate.security;

import com.google.common.base.Strings;
import com.hazelcast.instance.EndpointQualifier;
import com.norsalor.bridgegate.NetworkInfo;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.util.log.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public abstract class AbstractLicense implements License {
	/**
	 * Null until loadDataNew parses the deciphered text; it is set before the host checks run, so
	 * it is filled even when binding then fails.
	 */
	private LicenseInfo license;

	/** Timestamp taken when the class is loaded, one millisecond in the past. */
	public static long t = new Date().getTime() - 1L;

	/**
	 * @return the NumTemplatesAndWorkflows
	 */
	@Override
	public int getNumTemplatesAndWorkflows() {
		// Read straight from LicenseInfo.getTotalAllowed with no isDataLoaded guard, like the
		// template and workflow counts below.
		return license.getTotalAllowed();
	}

	/**
	 * @return the NumTemplates
	 */
	@Override
	public int getNumTemplates() {
		return license.getNumTemplates();
	}

	/**
	 * @return the NumWorkflows
	 */
	@Override
	public int getNumWorkflows() {
		return license.getNumWorkflows();
	}

	@Override
	public String getServerMode() {
		return license.getServerMode();
	}

	/**
	 * Kept exactly as given to the constructor and passed unchanged to decipherLicense.
	 */
	private String encipheredLicenseString;

	/** lets have a variable which determines that data is loaded using new licenses */
	private boolean isDataLoaded = false;

	/**
	 * Only stores the text and does no deciphering; a subclass must set up whatever
	 * decipherLicense needs and then call loadDataNew itself.
	 */
	protected AbstractLicense(String encLicenseString) throws InvalidLicenseException {
		this.encipheredLicenseString = encLicenseString;
	}

	/**
	 * Either ends with isDataLoaded true or throws InvalidLicenseException; a SocketException
	 * while listing interfaces is rethrown as RuntimeException.
	 */
	protected final void loadDataNew() throws InvalidLicenseException, IOException {
		String clearLicense = decipherLicense(encipheredLicenseString);

		license = LicenseInfoFactory.parseLicense(clearLicense);

		// Runs before any host check, so Ldtr receives the info text even when binding later
		// fails.
		Ldtr.setLicenseInfo(license.getLicenseInfo());

		// One specific client name skips every host check and returns at once, so it also bypasses
		// the rejection of client name "130" further down.
		if(null != license.getClientName() && license.getClientName().equals("ClearsensePP")) {
			isDataLoaded = true;
			Log.info(License.class, "Perpetual license found.");
			return;
		}

		InetAddress addr = getLocalAddress();

		List<String> networkCardIPS = new ArrayList<String>();
		List<String> macAddresses = new ArrayList<String>();

		InetAddress addy = null;
		Enumeration<NetworkInterface> interfaces;
		try {
			interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces.hasMoreElements()) {
			    NetworkInterface iface = interfaces.nextElement();
			    // filters out 127.0.0.1 and inactive interfaces
			    if (iface.isLoopback() || !iface.isUp()) {
			        continue;
			    }

			    Enumeration<InetAddress> addresses = iface.getInetAddresses();
			    while(addresses.hasMoreElements()) {
			        // Every address on each interface is recorded, IPv6 included, in the text form
			        // that getHostAddress returns.
			        addy = addresses.nextElement();
					String ipAddr = addy.getHostAddress();
			        networkCardIPS.add(ipAddr);

			        // An address with no MAC is logged and skipped rather than failing the load.
			        String macAdd = NetworkInfo.getMacAddress(addy);
			        if (Strings.isNullOrEmpty(macAdd)) {
			        	Log.info(License.class, LocalizedText.getLocalizedString("MSG_MAC_ADDRESS_NOT_ACCESSIBLE") + " " + ipAddr);
			        } else {
			        	macAddresses.add(macAdd);
			        }
			    }
			}

			// Falls back to NetworkInfo.getMacAddresses only when no per-address lookup produced a
			// MAC.
			if(macAddresses.isEmpty()){
				macAddresses = NetworkInfo.getMacAddresses();
			}
		} catch (SocketException e) {
			throw new RuntimeException(e);
		}

		// The IP check takes precedence: the MAC list is consulted only when the license is not
		// docked or has no approved IP list.
		if (license.isDocked() && (null != license.getApprovedIP())) {
			Log.info(License.class, LocalizedText.getLocalizedString("MSG_IP_RESTRICTED_LICENSE") + license.isDocked());

			addr.getHostAddress();

			// if docked license, check if it matches up. Throw exception if it doesn't
			InetAddress.getAllByName(addr.getHostName());

			// IP info for the error message
			StringBuilder IPs = new StringBuilder();

			String approvedIPs[] = license.getApprovedIP().split(",");
			this.isDataLoaded = false;
			// Any approved entry matching any local address is enough; the loops do not stop at
			// the first match.
			for(int i=0; i < networkCardIPS.size(); i++) {
				for(int j=0; j < approvedIPs.length; j++){
					if(approvedIPs[j].equalsIgnoreCase(networkCardIPS.get(i).toString())){
						isDataLoaded = true;
					}
				}
			}

			if (!isDataLoaded) {
				DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("ERR_INVALID_LICENSES"));
				dt.setNextPlaceHolder(IPs.toString());
				throw new InvalidLicenseException(dt.getText());
			}

		} else if(license.getMacAddress() != null){
			Log.info(License.class, LocalizedText.getLocalizedString("MSG_MAC_RESTRICTED_LICENSE"));

			List<String> approvedMACs = TextUtil.split(license.getMacAddress(), ",");
			isDataLoaded = false;
			// containsAny compares with equals, so an approved MAC must match the text NetworkInfo
			// produces exactly, letter case included.
			if(CollectionUtils.containsAny(macAddresses, approvedMACs)) {
				isDataLoaded = true;
			}

			if (!isDataLoaded) {
				DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("ERR_INVALID_LICENSES"));
				// The error lists the approved MACs joined by commas.
				dt.setNextPlaceHolder(TextUtil.join(approvedMACs, ","));
				throw new InvalidLicenseException(dt.getText());
			}
		} else if (!license.isDemo()) {
			throw new InvalidLicenseException(LocalizedText.getLocalizedString("ERR_LICENSE_EXPIRED"));
		}

		// Rejected even after binding succeeded, using the expired message with " 130" appended.
		if ("130".equals(license.getClientName())) {
			throw new InvalidLicenseException(LocalizedText.getLocalizedString("ERR_LICENSE_EXPIRED") + " 130");
		}

		// Reached only after one of the branches above has passed.
		isDataLoaded = true;
	}

	/**
	 * Takes the member-endpoint address of this node's cluster member, so SystemManager must
	 * already have a cluster when loadDataNew runs.
	 */
	private InetAddress getLocalAddress() {
		return SystemManager.getCluster().getSelf().getSocketAddress(EndpointQualifier.MEMBER).getAddress();
	}

	@Override
	public final Date getExpireDate() {
		if (!isDataLoaded) {
			return null;
		}

		return license.getExpireDate();
	}

	@Override
	public final boolean isValid() throws InvalidLicenseException {
		if (!isDataLoaded) {
			// Failsafe in case someone forgets to call isValid() and instead immediately calls
			// getAppKeyStorePassword (which is very bad)
			return false;
		}

		long now = new Date().getTime();

		// For example, a demo whose expire date was yesterday throws ERR_DEMO_EXPIRED, and so does
		// a demo with no expire date at all.
		if (license.isDemo()) {
			// a demo license needs an expiration date that hasn't passed yet
			if ((null != license.getExpireDate()) && (license.getExpireDate().getTime() >= now)) {
				return true;
			} else {
				throw new InvalidLicenseException(LocalizedText.getLocalizedString("ERR_DEMO_EXPIRED"));
			}
		} else {
			// A non-demo license with no expire date never expires, and an expire time exactly
			// equal to now still counts as valid because the test is >=.
			if (null != license.getExpireDate()) {
				//now check the expire date to see if it still shows valid
				if (license.getExpireDate().getTime() >= now) {
					return true;
				} else {
					throw new InvalidLicenseException(LocalizedText.getLocalizedString("ERR_LICENSE_EXPIRED"));
				}
			} else {
				return true;
			}
		}
	}

	@Override
	public boolean isDemo() {
		return license.isDemo();
	}

	@Override
	public final String getClientName() {
		if (!isDataLoaded) {
			return null;
		}
		return license.getClientName();
	}

	@Override
	public String getLicenseInfo() {
		return license.getLicenseInfo();
	}

	@Override
	public final char[] getAppKeyStorePassword() {
		if (!isDataLoaded) {
			return null;
		}

		// The caller receives a fresh array it owns and may clear it without touching the
		// license's own value.
		char[] retVal = new char[license.getAppKeyStorePassword().length];
		System.arraycopy(license.getAppKeyStorePassword(), 0, retVal, 0, license.getAppKeyStorePassword().length);
		return retVal;
	}

	@Override
	public String toString() {
		// Needs a loaded license that has an expire date; otherwise getExpireDate().toString()
		// throws NullPointerException.
		String retval = license.getExpireDate().toString() + " : ";
		retval += license.getClientName() + " : "
				+ String.valueOf(license.getAppKeyStorePassword()) + ": " + license.isDemo();
		return retval;
	}

	/**
	 * Receives the constructor's text and must return clear text that
	 * LicenseInfoFactory.parseLicense accepts, throwing InvalidLicenseException when it cannot.
	 */
	protected abstract String decipherLicense(String encipheredLicense)
			throws InvalidLicenseException;
}
