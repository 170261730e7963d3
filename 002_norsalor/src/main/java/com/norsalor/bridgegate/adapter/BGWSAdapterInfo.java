/*
 * Describes the web-service adapter to the framework: its inbound session variables and their
 * localized names, default values, inbound attribute keys, the configuration form, and how posted
 * form values become stored properties. The outbound sets and attribute list are created empty and
 * never filled, so outbound queries return an empty list or echo back the name they were given.
 * Name translation works as in the HTTP adapter: core names live in static sets and are localized
 * through LocalizedText, and a linear reverse scan maps display text back to a core name.
 * getInboundArgumentNames and setPDCProperty are a pair, because the option labels and checkbox
 * keys built for the form are exactly what setPDCProperty compares against when the form is
 * posted.
 */
package com.norsalor.bridgegate.adapter;

import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

abstract class BGWSAdapterInfo extends AdapterBase {

	private static final long serialVersionUID = 1L;

	/**
	 * Core names of the inbound session variables; HashSet order is unspecified, so lists derived
	 * from it have no fixed order.
	 */
	private final static Set<String> IB_SESSION_VARS;
	/**
	 * Never populated, so outbound lookups always pass names through and outbound lists are always
	 * empty.
	 */
	private final static Set<String> OB_SESSION_VARS;
	/**
	 * Kept as core names, not localized, and returned that way by getInboundSpecificKeys.
	 */
	private final static List<String> IN_ONLY_ATTR_NAMES;
	private final static List<String> OUT_ONLY_ATTR_NAMES;
	static {
		IB_SESSION_VARS = new HashSet<String>();
		IB_SESSION_VARS.add("CONTENT_LENGTH");
		IB_SESSION_VARS.add("CONTENT_TYPE");
		IB_SESSION_VARS.add("DATA_FOUND");
		IB_SESSION_VARS.add("DATA_SIZE");
		IB_SESSION_VARS.add("REFERRER");
		IB_SESSION_VARS.add("REMOTE_ADDR");
		IB_SESSION_VARS.add("REMOTE_HOST");
		IB_SESSION_VARS.add("REQUEST_ELEMENT_NAME");
		IB_SESSION_VARS.add("REQUEST_ELEMENT_NAMESPACE");
		IB_SESSION_VARS.add("REQUEST_URL");
		IB_SESSION_VARS.add("SOAP_ACTION");
		IB_SESSION_VARS.add("SOAP_HEADER");
		IB_SESSION_VARS.add("USERNAME");
		IB_SESSION_VARS.add("OPERATION_NAME");

		OB_SESSION_VARS = new HashSet<String>();

		IN_ONLY_ATTR_NAMES = new LinkedList<String>();
		IN_ONLY_ATTR_NAMES.add("PASSWORD");
		IN_ONLY_ATTR_NAMES.add("REQUEST_ELEMENT_NAME");
		IN_ONLY_ATTR_NAMES.add("RESPONSE_ELEMENT_NAME");
		IN_ONLY_ATTR_NAMES.add("SEND_SOURCE_AS_SOAP_BODY");
		IN_ONLY_ATTR_NAMES.add("SOAP_ACTION");
		IN_ONLY_ATTR_NAMES.add("TARGET_NAMESPACE");
		IN_ONLY_ATTR_NAMES.add("USERNAME");
		IN_ONLY_ATTR_NAMES.add("WRITE_SOAP_BODY");
		IN_ONLY_ATTR_NAMES.add("OPERATION_NAME");

		OUT_ONLY_ATTR_NAMES = new LinkedList<String>();
	}

	/**
	 * Methods that are called to retrieve Inbound and Outbound attribute names.
	 */
	@Override
	public ArrayList<String> getInboundLocalizedSessionVars() {
		// One localized entry is added per core name, in the set's unspecified order.
		ArrayList<String> list = new ArrayList<String>(IB_SESSION_VARS.size());

		for (String sessionVar : IB_SESSION_VARS)
		{
			list.add(LocalizedText.getLocalizedString(sessionVar));
		}

		return list;
	}

	@Override
	public ArrayList<String> getOutboundLocalizedSessionVars() {
		// Because the set is empty, this always yields an empty list, never null.
		ArrayList<String> list = new ArrayList<String>(OB_SESSION_VARS.size());

		for (String sessionVar : OB_SESSION_VARS)
		{
			list.add(LocalizedText.getLocalizedString(sessionVar));
		}

		return list;
	}

	/**
	 * Method for Getting Default Session Values
	 */
	@Override
	public HashMap<String, String> getDefaultSessionVarValues() {
		HashMap<String, String> map = new HashMap<String, String>();

		// Only three variables get defaults, and DATA_SIZE starts at "0" here rather than as an
		// empty string.
		map.put("DATA_FOUND", "FALSE");
		map.put("DATA_SIZE", "0");
		map.put("USERNAME", "");
		return map;
	}

	/**
	 * Methods that translate between localized and core session variable names
	 * for Inbound and Outbound attributes.
	 */
	@Override
	public String getInboundCoreSessionVar(String varName) {
		// Unknown names come back unchanged; a null name throws NullPointerException at the first
		// equals call.
		String coreVal = varName;

		for (String sessionVar : IB_SESSION_VARS)
		{
			if (varName.equals(LocalizedText.getLocalizedString(sessionVar)))
			{
				coreVal = sessionVar;
				break;
			}
		}

		return coreVal;
	}

	@Override
	public String getOutboundCoreSessionVar(String varName) {
		String coreVal = varName;

		// The loop body never runs while the set is empty, so the input is returned as it came in.
		for (String sessionVar : OB_SESSION_VARS)
		{
			if (varName.equals(LocalizedText.getLocalizedString(sessionVar)))
			{
				coreVal = sessionVar;
				break;
			}
		}

		return coreVal;
	}

	@Override
	public String getInboundLocalizedSessionVar(String varName) {
		String locVal = varName;

		// Names outside the inbound set are returned unchanged.
		if (IB_SESSION_VARS.contains(varName))
		{
			locVal = LocalizedText.getLocalizedString(varName);
		}

		return locVal;
	}

	@Override
	public String getOutboundLocalizedSessionVar(String varName) {
		String locVal = varName;

		if (OB_SESSION_VARS.contains(varName))
		{
			locVal = LocalizedText.getLocalizedString(varName);
		}

		return locVal;
	}

	@Override
	public ArrayList<String> getInboundSpecificKeys() {
	  // Returns a fresh list, so callers can modify it without touching the shared static list;
	  // its entries are core names, whereas the HTTP adapter returns localized keys.
	  return new ArrayList<String>(IN_ONLY_ATTR_NAMES);
	}

	@Override
	public ArrayList<String> getOutboundSpecificKeys() {
	  return new ArrayList<String>(OUT_ONLY_ATTR_NAMES);
	}

	/** Return true since this agent does support service */
	@Override
	public boolean isServiceSupported() {
		return true;
	}

	@Override
	public List<AdapterArg> getInboundArgumentNames() {
		List<AdapterArg> inboundArgumentNames = new ArrayList<AdapterArg>();

		AdapterArg adArg1 = new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_WS_SERVICE_ENDPOINT_URL"), "CONNECTIONSTRING", new String[] {
				"CONNECTIONSTRING" }, new String[] { "" }, "", " style=\"width:250px\" ");
		inboundArgumentNames.add(adArg1);

		AdapterArg adArg2 = new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_WS_SERVICE"), "SERVICE_NAME", new String[] { "SERVICE_NAME" }, new String[] { "" }, "", "");
		inboundArgumentNames.add(adArg2);

		AdapterArg adArg3 = new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_WS_TARGET_NAMESPACE"), "TARGET_NAMESPACE", new String[] { "TARGET_NAMESPACE" }, new String[] { "" }, "", "");
		inboundArgumentNames.add(adArg3);

		// Unlike the other labels, these three options are fixed, unlocalized strings, and
		// setPDCProperty has no branch for AUTHENTICATE.
		AdapterArg adArg4 = new AdapterArg("SELECT", LocalizedText.getLocalizedString("LBL_AUTHENTICATION"), "AUTHENTICATE",
				new String[] { "NONE", "BASIC", "BRIDGEGATE" }, new String[] { "AUTHENTICATE" }, new String[] { "" }, "", "");
		inboundArgumentNames.add(adArg4);

		AdapterArg adArg5 = new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_USERNAME"), "USERNAME", new String[] { "USERNAME" }, new String[] { "" }, "", "");
		inboundArgumentNames.add(adArg5);

		AdapterArg adArg6 = new AdapterArg("PASSWORD", LocalizedText.getLocalizedString("LBL_PASSWORD"), "PASSWORD", new String[] { "PASSWORD" }, new String[] { "" }, "", "");
		inboundArgumentNames.add(adArg6);

		// Result is one of three flag combinations
		AdapterArg adArg7 = new AdapterArg("RADIO", " ", "RESULT", 
				new String[] {LocalizedText.getLocalizedString("BTN_WS_SOAP_INBOUND_VALUE_AS_RESULT"), LocalizedText.getLocalizedString("BTN_WS_SOAP_ENVELOPE_AS_RESULT"), 
				              LocalizedText.getLocalizedString("BTN_WS_SOAP_BODY_AS_RESULT_RADIO")},
				new AdapterArg.OptionArg[] { 
					new AdapterArg().new OptionArg(LocalizedText.getLocalizedString("BTN_WS_SOAP_INBOUND_VALUE_AS_RESULT"), new String[] { "WRITE_SOAP_BODY", "SOAP_USE_ENVELOPE_AS_RESULT" }, new String[] { "FALSE", "FALSE" }),
					new AdapterArg().new OptionArg(LocalizedText.getLocalizedString("BTN_WS_SOAP_ENVELOPE_AS_RESULT"), new String[] { "WRITE_SOAP_BODY", "SOAP_USE_ENVELOPE_AS_RESULT" }, new String[] { "FALSE", "TRUE" }),
					new AdapterArg().new OptionArg(LocalizedText.getLocalizedString("BTN_WS_SOAP_BODY_AS_RESULT_RADIO"), new String[] { "WRITE_SOAP_BODY", "SOAP_USE_ENVELOPE_AS_RESULT" }, new String[] { "TRUE", "FALSE" }), },
				LocalizedText.getLocalizedString("BTN_WS_SOAP_INBOUND_VALUE_AS_RESULT"), "");
		// The RESULT radio defaults to the inbound-value option, which sets WRITE_SOAP_BODY and
		// SOAP_USE_ENVELOPE_AS_RESULT both to "FALSE"; setPDCProperty repeats the same three
		// label-to-flag pairs.
		inboundArgumentNames.add(adArg7);

		AdapterArg adArg8 = new AdapterArg("CHECKBOX", LocalizedText.getLocalizedString("BTN_WS_SEND_SYNC_RESPONSE"), "BTN_SEND_SYNC_RESPONSE",
				new String[] { "BTN_SEND_SYNC_RESPONSE" }, new String[] { "ISNULL" }, "", "");
		inboundArgumentNames.add(adArg8);

		AdapterArg adArg9 = new AdapterArg("CHECKBOX", LocalizedText.getLocalizedString("BTN_WS_SEND_SYNC_AS_SOAP_BODY"), "SEND_SOURCE_AS_SOAP_BODY",
				new String[] { "SEND_SOURCE_AS_SOAP_BODY" }, new String[] { "TRUE" }, "", "");
		inboundArgumentNames.add(adArg9);

		return inboundArgumentNames;
	}

	@Override
	public Map<String, String> setPDCProperty(Map<String, String> props, String direction, String formKey, String formValue, HttpServletRequest request) {
    // Holds the separate request parameter, which is read only in the sync-response branch.
    String soapAsSrcBody = null;

		if (direction != null && "IN".equals(direction)) {
			// At most one of the two flags is set to "TRUE"; e.g. the envelope label stores
			// WRITE_SOAP_BODY "FALSE" and SOAP_USE_ENVELOPE_AS_RESULT "TRUE". A null or
			// unrecognized label leaves both flags untouched.
			if ("RESULT".equals(formKey)) {
				if (formValue != null && formValue.equals(LocalizedText.getLocalizedString("BTN_WS_SOAP_INBOUND_VALUE_AS_RESULT"))) {
					props.put("WRITE_SOAP_BODY", "FALSE");
					props.put("SOAP_USE_ENVELOPE_AS_RESULT", "FALSE");
				} else if (formValue != null && formValue.equals(LocalizedText.getLocalizedString("BTN_WS_SOAP_ENVELOPE_AS_RESULT"))) {
					props.put("WRITE_SOAP_BODY", "FALSE");
					props.put("SOAP_USE_ENVELOPE_AS_RESULT", "TRUE");
				} else if (formValue != null && formValue.equals(LocalizedText.getLocalizedString("BTN_WS_SOAP_BODY_AS_RESULT_RADIO"))) {
					props.put("WRITE_SOAP_BODY", "TRUE");
					props.put("SOAP_USE_ENVELOPE_AS_RESULT", "FALSE");					
				}
			} else if ("BTN_SEND_SYNC_RESPONSE".equals(formKey)) {
        // Read on every sync-response post, so request must be non-null on this path.
        soapAsSrcBody = request.getParameter("arg_SEND_SOURCE_AS_SOAP_BODY");
        if (formValue != null) {
          // With sync response checked, SEND_SOURCE_AS_SOAP_BODY is forced to "FALSE" only if that
          // box was absent or posted "FALSE"; any other posted value leaves it alone. With sync
          // response unchecked, it is always forced to "FALSE".
          if (soapAsSrcBody == null || "FALSE".equals(soapAsSrcBody))
					  props.put("SEND_SOURCE_AS_SOAP_BODY", "FALSE");
				} else {
          props.put("SEND_SOURCE_AS_SOAP_BODY", "FALSE");
        }
      } else if ("SEND_SOURCE_AS_SOAP_BODY".equals(formKey)) {
        // Any non-null value counts as checked. Since props carries over between calls, whichever
        // of this branch and the sync-response branch runs last decides the value; e.g. sync
        // unchecked and then this key posted as "on" ends at "TRUE".
        if (formValue != null) {
          props.put("SEND_SOURCE_AS_SOAP_BODY", "TRUE");
        } else {
          props.put("SEND_SOURCE_AS_SOAP_BODY", "FALSE");
        }
      }
		}
		// The map passed in is modified in place and then returned.
		return props;
	}
}
