package com.norsalor.bridgegate.security;

import com.google.common.io.BaseEncoding;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.cluster.ClusterType;
import com.norsalor.util.log.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Security;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Date;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Loads and checks the installed licence (conf/bridgegate.lic, deciphered with the PKCS#8 key in
 * conf/license_key.pem) and hands its limits to the controller. Without a licence that loads and
 * is valid, {@link #check()} throws and the current-licence getters report no licence.
 */
public final class Ldtr {

	public static final String LICENSE_FILE = "bridgegate.lic";
	public static final String KEY_FILE = "license_key.pem";

	private static volatile License current = null;
	private static volatile String licenseInfo = "";

	private Ldtr() {
	}

	/**
	 * Loads the licence and applies it. Throws a SecurityException when there is no valid licence.
	 */
	public static synchronized void check() {
		// The licence is cleared first, so a failed check leaves the getters reporting no licence
		// rather than the previous one.
		current = null;
		try {
			File confDir = new File(BridgeGateController.getRootDir(), "conf");
			String licenseText = read(new File(confDir, LICENSE_FILE));
			PrivateKey key = readKey(new File(confDir, KEY_FILE));
			// The BC provider is added only when it is absent, so repeated checks register it
			// once.
			if (Security.getProvider("BC") == null) {
				Security.addProvider(new BouncyCastleProvider());
			}
			License license = new AsymmetricLicense(licenseText, key);
			if (!license.isValid()) {
				throw new InvalidLicenseException("License could not be loaded");
			}
			// The licence is published only after isValid passes, and the controller limits are
			// applied after that.
			current = license;
			BridgeGateController.client = license.getClientName();
			BridgeGateController.setMaxTemplates(license.getNumTemplates());
			BridgeGateController.setMaxWorkflows(license.getNumWorkflows());
			BridgeGateController.setMaxTemplatesWorkflows(license.getNumTemplatesAndWorkflows());
			// a licence for a standalone server does not allow joining a cluster
			if (ClusterType.STANDALONE.name().equalsIgnoreCase(license.getServerMode())) {
				SystemManager.clusterType = ClusterType.STANDALONE;
			}
			Log.info(Ldtr.class, "License loaded for " + license.getClientName());
		} catch (Exception e) {
			Log.error(Ldtr.class, "No valid license: " + e.getMessage(), e);
			// Every failure, including a missing file, is logged and rethrown as an unchecked
			// SecurityException.
			throw new SecurityException("No valid license: " + e.getMessage(), e);
		}
	}

	private static String read(File f) throws IOException {
		if (!f.isFile()) {
			throw new IOException("Missing " + f.getPath());
		}
		// The file is read as ASCII and trimmed. A path that is not a regular file fails with an
		// IOException.
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.US_ASCII).trim();
	}

	private static PrivateKey readKey(File f) throws Exception {
		// This strips the PEM header and footer lines and all whitespace, leaving bare base64. The
		// body must be PKCS#8, because a PKCS#1 body fails to parse here.
		String pem = read(f).replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
		byte[] der = BaseEncoding.base64().decode(pem);
		return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
	}

	static void setLicenseInfo(String info) {
		// Null is stored as empty, so getLicDetails can call isEmpty without a null check.
		licenseInfo = info == null ? "" : info;
	}

	/** A one-line description of the loaded licence, for support mails. */
	public static String getLicDetails() {
		// The licence is read once into a local, so a concurrent check cannot swap it between the
		// calls below.
		License l = current;
		if (l == null) {
			return "NO VALID LICENSE";
		}
		return l.getClientName() + " : " + (l.isDemo() ? "EVAL" : "PROD") + " : expires " + l.getExpireDate()
				+ " : templates " + l.getNumTemplates() + " : workflows " + l.getNumWorkflows()
				+ " : total " + l.getNumTemplatesAndWorkflows() + (licenseInfo.isEmpty() ? "" : " : " + licenseInfo);
	}

	/** Logs the answer of the support status call when it reports anything. */
	public static void checkerrorlog(String response) {
		if (response != null && !response.trim().isEmpty()) {
			Log.info(Ldtr.class, "Support status response: " + response.trim());
		}
	}

	/** With no licence loaded, the server is treated as an evaluation. */
	public static boolean getCurrentLicenseIsDemo() {
		License l = current;
		return l == null || l.isDemo();
	}

	public static int getCurrentLicenseNumTemplates() {
		License l = current;
		// With no licence, each limit is 0. This differs from LicenseInfo, where -1 means no
		// limit.
		return l == null ? 0 : l.getNumTemplates();
	}

	public static int getCurrentLicenseNumWorkflows() {
		License l = current;
		return l == null ? 0 : l.getNumWorkflows();
	}

	public static int getCurrentLicenseNumTemplatesAndWorkflows() {
		License l = current;
		return l == null ? 0 : l.getNumTemplatesAndWorkflows();
	}

	public static Date getCurrentLicenseExpireDate() {
		License l = current;
		return l == null ? null : l.getExpireDate();
	}
}
