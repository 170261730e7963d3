package com.norsalor.bridgegate.gui.utils;

import com.norsalor.bridgegate.gui.control.Session;

/**
 * Rights of the logged-in user.
 */
public class AuthUtils {

	/** A BridgeGate administrator, or the administrator of the current account. */
	public static boolean userHasAccountRights() {
		// String.valueOf turns a missing attribute into "null", which fails the test. "true" in
		// any case passes.
		if ("TRUE".equalsIgnoreCase(String.valueOf(Session.getAttribute("IS_BG_ADMIN")))) {
			return true;
		}
		return Session.isAccountAdmin((String) Session.getAttribute("LOGIN_NAME"), (String) Session.getAttribute("ACCOUNT_NAME"));
	}
}
