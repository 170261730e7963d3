/*
 * Mutable holder for the fields of a licence's clear text, which LicenseInfoFactory fills one
 * setter at a time and returns. Counts start at -1, flags at false, dates and strings at null, and
 * the keystore password at an empty array, so a field the licence text leaves out keeps these
 * starting values.
 */
package com.norsalor.bridgegate.security;

import java.util.Date;

/**
 * The fields of a deciphered licence, as read by {@link LicenseInfoFactory}.
 * A count of -1 means no limit.
 */
public class LicenseInfo {
	private String clientName;
	private String serverMode;
	private String licenseInfo;
	private String approvedIP;
	private String macAddress;
	private boolean demo;
	private boolean docked;
	/**
	 * Stays null when EXPIRES is absent or blank in the licence text.
	 */
	private Date expireDate;
	/**
	 * Kept at -1 when TEMPLATES is absent or blank.
	 */
	private int numTemplates = -1;
	private int numWorkflows = -1;
	private int totalAllowed = -1;
	/**
	 * Starts empty rather than null; the factory replaces it with the characters of KEYSTORE_PWD,
	 * or an empty array when that key is absent.
	 */
	private char[] appKeyStorePassword = new char[0];

	public String getClientName() { return clientName; }
	public void setClientName(String clientName) { this.clientName = clientName; }
	public String getServerMode() { return serverMode; }
	public void setServerMode(String serverMode) { this.serverMode = serverMode; }
	public String getLicenseInfo() { return licenseInfo; }
	public void setLicenseInfo(String licenseInfo) { this.licenseInfo = licenseInfo; }
	public String getApprovedIP() { return approvedIP; }
	public void setApprovedIP(String approvedIP) { this.approvedIP = approvedIP; }
	public String getMacAddress() { return macAddress; }
	public void setMacAddress(String macAddress) { this.macAddress = macAddress; }
	public boolean isDemo() { return demo; }
	public void setDemo(boolean demo) { this.demo = demo; }
	public boolean isDocked() { return docked; }
	public void setDocked(boolean docked) { this.docked = docked; }
	public Date getExpireDate() { return expireDate; }
	public void setExpireDate(Date expireDate) { this.expireDate = expireDate; }
	public int getNumTemplates() { return numTemplates; }
	public void setNumTemplates(int numTemplates) { this.numTemplates = numTemplates; }
	public int getNumWorkflows() { return numWorkflows; }
	public void setNumWorkflows(int numWorkflows) { this.numWorkflows = numWorkflows; }
	/** The combined number of templates and workflows allowed. */
	public int getTotalAllowed() { return totalAllowed; }
	public void setTotalAllowed(int totalAllowed) { this.totalAllowed = totalAllowed; }
	/**
	 * The array itself is returned and stored, so a caller that changes its characters changes the
	 * value held here.
	 */
	public char[] getAppKeyStorePassword() { return appKeyStorePassword; }
	public void setAppKeyStorePassword(char[] appKeyStorePassword) { this.appKeyStorePassword = appKeyStorePassword; }
}
