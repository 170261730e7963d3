/*
 * Supplies the web service adapter's session variable and attribute names: the localized list
 * shown for the variables, translation between localized and core names, their default values and
 * the attribute keys. One fixed list, SESSION_VARS, backs both directions, so each inbound method
 * returns the same result as its outbound twin.
 */
package com.norsalor.bridgegate.adapter;

import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Session variables and attribute names of the web service client adapter (WebServiceAdapter),
 * which calls a service both to get data and to send it, so both directions offer the same
 * session variables.
 */
public abstract class WSAdapterInfo extends AbstractSSLAdapter {
	private static final long serialVersionUID = 1L;

	private static final List<String> SESSION_VARS = Arrays.asList("COMMUNICATION_ERROR", "CONNECTIONSTRING",
			"DATA_FOUND", "DATA_SIZE", "TIMEOUT", "USERNAME");
	private static final List<String> ATTR_NAMES = Arrays.asList("CONNECTIONSTRING", "TARGET_NAMESPACE",
			"REQUEST_ELEMENT_NAME", "SOAP_ACTION", "USERNAME", "PASSWORD", "TIMEOUT", "AUTHENTICATE", "BINDING_STYLE",
			"SEND_SOURCE_AS_SOAP_BODY", "WRITE_SOAP_BODY", "SOAP_USE_ENVELOPE_AS_RESULT", "MAINTAIN_SESSION");

	/**
	 * Localizes in SESSION_VARS order, so the list shown follows that order.
	 */
	private static ArrayList<String> localized() {
		ArrayList<String> list = new ArrayList<String>(SESSION_VARS.size());
		for (String var : SESSION_VARS) {
			list.add(LocalizedText.getLocalizedString(var));
		}
		return list;
	}

	/**
	 * Accepts either the core or the localized name, and a name matching neither, such as a user
	 * variable, comes back unchanged.
	 */
	private static String core(String varName) {
		for (String var : SESSION_VARS) {
			if (var.equals(varName) || LocalizedText.getLocalizedString(var).equals(varName)) {
				return var;
			}
		}
		return varName;
	}

	/**
	 * Only core names are translated, and a name that is already localized or unknown passes
	 * through as given.
	 */
	private static String local(String varName) {
		return SESSION_VARS.contains(varName) ? LocalizedText.getLocalizedString(varName) : varName;
	}

	@Override
	public ArrayList<String> getInboundLocalizedSessionVars() { return localized(); }

	@Override
	public ArrayList<String> getOutboundLocalizedSessionVars() { return localized(); }

	@Override
	public String getInboundCoreSessionVar(String varName) { return core(varName); }

	@Override
	public String getOutboundCoreSessionVar(String varName) { return core(varName); }

	@Override
	public String getInboundLocalizedSessionVar(String varName) { return local(varName); }

	@Override
	public String getOutboundLocalizedSessionVar(String varName) { return local(varName); }

	@Override
	public HashMap<String, String> getDefaultSessionVarValues() {
		// Only three variables get defaults here, while CONNECTIONSTRING, TIMEOUT and USERNAME
		// have none.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("DATA_FOUND", "FALSE");
		map.put("DATA_SIZE", "0");
		map.put("COMMUNICATION_ERROR", "");
		return map;
	}

	@Override
	public ArrayList<String> getInboundSpecificKeys() {
		// Each call makes a new modifiable copy, so callers may add to it without touching the
		// shared list.
		return new ArrayList<String>(ATTR_NAMES);
	}

	@Override
	public ArrayList<String> getOutboundSpecificKeys() {
		return new ArrayList<String>(ATTR_NAMES);
	}

	/** A web service call is complete when it returns; nothing is left to finalize. */
	@Override
	public boolean finalizeAction() {
		return true;
	}
}
