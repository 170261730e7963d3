package com.norsalor.bridgegate.security;

import java.util.Date;

/**
 * A BridgeGate licence: the limits and identity it grants, and whether it is still valid.
 */
public interface License {

	int getNumTemplatesAndWorkflows();

	int getNumTemplates();

	int getNumWorkflows();

	String getServerMode();

	Date getExpireDate();

	/**
	 * This may throw instead of returning false, and Ldtr.check treats both as no valid licence.
	 */
	boolean isValid() throws InvalidLicenseException;

	boolean isDemo();

	String getClientName();

	String getLicenseInfo();

	char[] getAppKeyStorePassword();
}
