/*
 * Turns deciphered licence text into a LicenseInfo by loading it as Java properties and copying
 * each key into the matching field. Only CLIENT is required; absent counts become -1, absent flags
 * false, and an absent expiry leaves the date null. A malformed number or date stops parsing with
 * an InvalidLicenseException.
 */
package com.norsalor.bridgegate.security;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Properties;

/**
 * Reads the clear text of a licence: one {@code key=value} line per field
 * (CLIENT, SERVER_MODE, INFO, APPROVED_IP, MAC_ADDRESS, DEMO, DOCKED, EXPIRES as yyyy-MM-dd,
 * TEMPLATES, WORKFLOWS, TOTAL, KEYSTORE_PWD).
 */
public final class LicenseInfoFactory {

	private LicenseInfoFactory() {
	}

	public static LicenseInfo parseLicense(String clearLicense) throws InvalidLicenseException, IOException {
		// Whitespace-only text counts as empty and is rejected before loading.
		if (clearLicense == null || clearLicense.trim().isEmpty()) {
			throw new InvalidLicenseException("Empty license");
		}
		Properties p = new Properties();
		p.load(new StringReader(clearLicense));
		if (p.getProperty("CLIENT") == null) {
			throw new InvalidLicenseException("License has no client name");
		}
		LicenseInfo info = new LicenseInfo();
		info.setClientName(p.getProperty("CLIENT"));
		info.setServerMode(p.getProperty("SERVER_MODE"));
		info.setLicenseInfo(p.getProperty("INFO", ""));
		info.setApprovedIP(p.getProperty("APPROVED_IP"));
		info.setMacAddress(p.getProperty("MAC_ADDRESS"));
		// Boolean.parseBoolean gives true only for a case-insensitive "true"; absence or any other
		// word gives false.
		info.setDemo(Boolean.parseBoolean(p.getProperty("DEMO")));
		info.setDocked(Boolean.parseBoolean(p.getProperty("DOCKED")));
		info.setNumTemplates(intValue(p, "TEMPLATES"));
		info.setNumWorkflows(intValue(p, "WORKFLOWS"));
		info.setTotalAllowed(intValue(p, "TOTAL"));
		info.setAppKeyStorePassword(p.getProperty("KEYSTORE_PWD", "").toCharArray());
		String expires = p.getProperty("EXPIRES");
		if (expires != null && !expires.trim().isEmpty()) {
			try {
				SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
				// Strict parsing rejects an impossible date such as month 13 instead of rolling it
				// into the next year.
				fmt.setLenient(false);
				info.setExpireDate(fmt.parse(expires.trim()));
			} catch (ParseException e) {
				throw new InvalidLicenseException("Invalid expiration date: " + expires, e);
			}
		}
		return info;
	}

	private static int intValue(Properties p, String key) throws InvalidLicenseException {
		String v = p.getProperty(key);
		if (v == null || v.trim().isEmpty()) {
			// "TEMPLATES=" with no value gives -1, the same as leaving the key out.
			return -1;
		}
		try {
			// Spaces are trimmed first, so "TEMPLATES= 5 " gives 5; "five" throws.
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			throw new InvalidLicenseException("Invalid number for " + key + ": " + v, e);
		}
	}
}
