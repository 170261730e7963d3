/*
 * Describes the inbound-only HTTP adapter to the surrounding framework: its session variables,
 * their localized display names and defaults, the form controls that configure it, and how posted
 * form values become stored properties. Core names are kept in static collections and translated
 * through LocalizedText in both directions, so a display name coming back from the UI can be
 * mapped to its core name. The outbound queries are not supported: three of them log an error and
 * return null, and the single-name outbound lookup returns null without logging.
 * getInboundArgumentNames and setPDCProperty work as a pair, because the control names, option
 * labels and checkbox keys built by the first are what the second matches when the form is posted.
 */
package com.norsalor.bridgegate.adapter;

import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.util.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

abstract class BGHTTPAdapterInfo extends AdapterBase {
	private static final long serialVersionUID = 1L;

	/**
	 * Core names of the inbound session variables; a HashSet has no fixed iteration order, so
	 * lists built from it come out in an unspecified order.
	 */
	private static final Set<String> IB_SESSION_VARS;
	/**
	 * Core names of inbound-only attributes; the LinkedList keeps insertion order, which
	 * getInboundSpecificKeys preserves.
	 */
	private static final List<String> IN_ONLY_ATTR_NAMES;

	static {
		IB_SESSION_VARS = new HashSet<String>();
		IB_SESSION_VARS.add("DATA_FOUND");
		IB_SESSION_VARS.add("DATA_SIZE");
		IB_SESSION_VARS.add("COMMUNICATION_ERROR");
		IB_SESSION_VARS.add("ELAPSED_TIME");
		IB_SESSION_VARS.add("CONNECTIONSTRING");
		IB_SESSION_VARS.add("CONTENT_LENGTH");
		IB_SESSION_VARS.add("CONTENT_TYPE");
		IB_SESSION_VARS.add("REFERRER");
		IB_SESSION_VARS.add("SOAP_ACTION");
		IB_SESSION_VARS.add("REMOTE_ADDR");
		IB_SESSION_VARS.add("REMOTE_HOST");
		IB_SESSION_VARS.add("REQUEST_TYPE");
		IB_SESSION_VARS.add("FILENAME");

		IN_ONLY_ATTR_NAMES = new LinkedList<String>();
		IN_ONLY_ATTR_NAMES.add("REC_POST_DATA");
		IN_ONLY_ATTR_NAMES.add("BTN_SEND_SYNC_RESPONSE");
		IN_ONLY_ATTR_NAMES.add("AUTHENTICATE");
		IN_ONLY_ATTR_NAMES.add("ZIP");
	}

	/**
	 * Returns a map containing the session vars used by the adapter and their default values.
	 *
	 */
	@Override
	public HashMap<String, String> getDefaultSessionVarValues() {
		// Only six of the thirteen inbound variables get defaults; the two flags start as "FALSE"
		// and the others as empty strings.
		HashMap<String, String> map = new HashMap<String, String>();

		map.put("DATA_SIZE", "");
		map.put("DATA_FOUND", "FALSE");
		map.put("COMMUNICATION_ERROR", "FALSE");
		map.put("CONTENT_TYPE", "");
		map.put("CONNECTIONSTRING", "");
		map.put("FILENAME", "");
		return map;
	}

	/**
	 * Methods that are called to retrieve Inbound and Outbound attribute names.
	 * Outbound variants are not supported by the Http Adapter.
	 */

	@Override
	public ArrayList<String> getOutboundLocalizedSessionVars() {
		Log.error(getWfKey(), getClass(), "Method getOutboundLocalizedSessionVars not supported for this adapter type");
		// Callers get null here, not an empty list, and must check for it.
		return null;
	}

	@Override
	public ArrayList<String> getInboundLocalizedSessionVars() {
		// Sized to the set because exactly one localized entry is added per core name.
		ArrayList<String> list = new ArrayList<String>(IB_SESSION_VARS.size());
		for (String sessionVar : IB_SESSION_VARS) {
			list.add(LocalizedText.getLocalizedString(sessionVar));
		}

		return list;
	}

	@Override
	public String getInboundCoreSessionVar(String varName) {
		// Falls back to the given name, so an unknown or already-core name passes through
		// unchanged; a null name throws NullPointerException at the first comparison because the
		// set is never empty.
		String coreVal = varName;

		// Reverse lookup by linear scan, localizing each core name until one matches; e.g. if
		// "REMOTE_ADDR" localizes to the given display text, "REMOTE_ADDR" is returned.
		for (String sessionVar : IB_SESSION_VARS) {
			if (varName.equals(LocalizedText.getLocalizedString(sessionVar))) {
				coreVal = sessionVar;
				break;
			}
		}

		return coreVal;
	}

	@Override
	public String getOutboundCoreSessionVar(String varName) {
		Log.error(getWfKey(), getClass(), "Method getOutboundCoreSessionVar not supported for this adapter type");
		return null;
	}

	@Override
	public String getInboundLocalizedSessionVar(String varName) {
		String locVal = varName;

		// Only names in the inbound set are translated; any other name, including attribute keys,
		// is returned as given.
		if (IB_SESSION_VARS.contains(varName)) {
			locVal = LocalizedText.getLocalizedString(varName);
		}

		return locVal;
	}

	@Override
	public String getOutboundLocalizedSessionVar(String varName) {
		// Unlike the other outbound methods, this one logs nothing.
		return null;
	}

	/** Specific attribute getters for the adapter */
	@Override
	public ArrayList<String> getInboundSpecificKeys() {
		// Entries are localized, in the insertion order of IN_ONLY_ATTR_NAMES.
		ArrayList<String> list = new ArrayList<String>();
		for (String sessionVar : IN_ONLY_ATTR_NAMES) {
			list.add(LocalizedText.getLocalizedString(sessionVar));
		}

		return list;
	}

	@Override
	public ArrayList<String> getOutboundSpecificKeys() {
		Log.error(getWfKey(), getClass(), "Method getOutboundSpecificKeys not supported for this adapter type");
		return null;
	}

	@Override
	public List<AdapterArg> getInboundArgumentNames() {
		List<AdapterArg> inboundArgumentNames = new ArrayList<AdapterArg>();

		AdapterArg adArg1 = new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_URL_PREVIEW"), "CONNECTIONSTRING", new String[] {
				"CONNECTIONSTRING" }, new String[] { "" }, "", "");
		inboundArgumentNames.add(adArg1);

		AdapterArg adArg3 = new AdapterArg("CHECKBOX", LocalizedText.getLocalizedString("BTN_WS_SEND_SYNC_RESPONSE"),
				"BTN_SEND_SYNC_RESPONSE", new String[] { "BTN_SEND_SYNC_RESPONSE" }, new String[] { "TRUE" }, "", "");
		inboundArgumentNames.add(adArg3);
		
		// The option labels are localized strings, so the posted value is a display label that
		// setPDCProperty maps back to a stored value.
		AdapterArg adArg4 = new AdapterArg("SELECT", LocalizedText.getLocalizedString("LBL_AUTHENTICATION"), "AUTHENTICATE", new String[] {LocalizedText.getLocalizedString("NO_AUTH"), LocalizedText.getLocalizedString("BGHTTP_BASIC_AUTH"),LocalizedText.getLocalizedString("BEARER_TOKEN") }, new String[] { "AUTHENTICATE" }, new String[] { "" }, "", "");

		inboundArgumentNames.add(adArg4);

		
		AdapterArg adArg5 = new AdapterArg("CHECKBOX", LocalizedText.getLocalizedString("BTN_WS_RECEIVE_POST_DATA"), "REC_POST_DATA", new String[] { "REC_POST_DATA" }, new String[] { "TRUE" }, "", "");
		inboundArgumentNames.add(adArg5);

		// The control is keyed "ZIP_CB" but the setting is stored under "ZIP"; the chosen type
		// reaches setPDCProperty through the separate "arg_ZIP" request parameter.
		AdapterArg adArg6 = new AdapterArg("CHECKBOX", LocalizedText.getLocalizedString("BTN_USE_ZIP_DECOMPRESS"), "ZIP_CB", new String[] { "ZIP" }, new String[] {LocalizedText.getLocalizedString("ZIP"), LocalizedText.getLocalizedString("RAR") }, "",  " onclick='enableDisableCompressionType();' ");
		inboundArgumentNames.add(adArg6);

		AdapterArg adArg7 = new AdapterArg("CHECKBOX", LocalizedText.getLocalizedString("LBL_SPECIFY_DECOMPRESSION_DIRECTORY"), "DECOMPRESSION_DIRECTORY_CB", new String[] { "DECOMPRESSION_DIRECTORY" }, new String[] { "NOTNULL" }, "", "");
		inboundArgumentNames.add(adArg7);

		AdapterArg adArg8 = new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_DECOMPRESS_DIRECTORY"), "DECOMPRESSION_DIRECTORY", new String[] { "DECOMPRESSION_DIRECTORY" }, new String[] { "" }, "", "");
		inboundArgumentNames.add(adArg8);
		
		
		AdapterArg adArgMultiPart = new AdapterArg("TEXTAREA", LocalizedText.getLocalizedString("LBL_SCRIPT"), "SSH_SCRIPT", new String[] { "SSH_SCRIPT" }, new String[] { "" }, "", "");
		inboundArgumentNames.add(adArgMultiPart);
		
		
		AdapterArg adArg11 = new AdapterArg("TEXT", LocalizedText.getLocalizedString("LBL_WS_VALUE_NAME"), "DECOMPRESSION_DIRECTORY", new String[] { "DECOMPRESSION_DIRECTORY" }, new String[] { "" }, "", "");
		inboundArgumentNames.add(adArg11);

		
		// Each option sets ASCII to "FALSE" or "TRUE"; the binary label is the default selection,
		// which matches setPDCProperty's fallback to "FALSE".
		AdapterArg adArgFTPMode = new AdapterArg("RADIO", " ", "FTP_MODE", new String[] { LocalizedText.getLocalizedString("BTN_WS_USE_AS_SOURCE_DATA"), LocalizedText.getLocalizedString("BTN_WS_USE_IN_SESSION") },  
				new AdapterArg.OptionArg[] {
						new AdapterArg().new OptionArg(LocalizedText.getLocalizedString("BTN_BINARY_MODE"), new String[] { "ASCII" }, new String[] { "FALSE" }),
						new AdapterArg().new OptionArg(LocalizedText.getLocalizedString("BTN_ASCII_MODE"), new String[] { "ASCII" }, new String[] { "TRUE" })
						}
		, LocalizedText.getLocalizedString("BTN_BINARY_MODE"), "");
		inboundArgumentNames.add(adArgFTPMode);


		return inboundArgumentNames;
	}

	@Override
	public Map<String, String> setPDCProperty(Map<String, String> props, String direction, String formKey, String formValue, HttpServletRequest request) {

		// Only the inbound direction is handled; for any other direction, props is returned
		// untouched.
		if (direction != null && "IN".equals(direction)) {
			if ("BTN_SEND_SYNC_RESPONSE".equals(formKey)) {
				// Checkbox keys follow one rule: any non-null value, whatever its text, means
				// checked and stores "TRUE", while null stores "FALSE".
				if (formValue != null) {
					props.put("BTN_SEND_SYNC_RESPONSE", "TRUE");
				} else {
					props.put("BTN_SEND_SYNC_RESPONSE", "FALSE");
				}
			} else if ("AUTHENTICATE".equals(formKey)) {
				// Legacy flags, core keys and localized labels are all accepted, and the localized
				// label is what gets stored; e.g. formValue "TRUE" or null stores the localized
				// BGHTTP_BASIC_AUTH text. A value that matches none of the three groups leaves
				// AUTHENTICATE unchanged.
				String authType = formValue;
				// Check for localized authentication type; a missing value means basic auth
				if (authType == null
						|| "TRUE".equals(authType)
						|| "BASIC_AUTH".equals(authType)
						|| "BGHTTP_BASIC_AUTH".equals(authType)
						|| LocalizedText.getLocalizedString("BGHTTP_BASIC_AUTH").equals(authType)) {
					props.put("AUTHENTICATE", LocalizedText.getLocalizedString("BGHTTP_BASIC_AUTH"));
				}
				else if("BEARER_TOKEN".equals(authType) || LocalizedText.getLocalizedString("BEARER_TOKEN").equals(authType))
				{
					props.put("AUTHENTICATE", LocalizedText.getLocalizedString("BEARER_TOKEN"));
				}
				else if("FALSE".equals(authType) || "NO_AUTH".equals(authType) || LocalizedText.getLocalizedString("NO_AUTH").equals(authType))
				{
					props.put("AUTHENTICATE", LocalizedText.getLocalizedString("NO_AUTH"));
				}

			} else if ("REC_POST_DATA".equals(formKey)) {
				if (formValue != null) {
					props.put("REC_POST_DATA", "TRUE");
				} else {
					props.put("REC_POST_DATA", "FALSE");
				}
			} else if ("ZIP_CB".equals(formKey)) {
				if (formValue != null) {
					// The compression type comes from a separate request parameter rather than
					// formValue, so request must be non-null on this path; if the parameter is
					// absent, "ZIP" is stored.
					String zipType = request.getParameter("arg_ZIP");
					if (zipType != null) {
						props.put("ZIP",zipType);
					} else {
						props.put("ZIP", "ZIP");
					}
				} else {
					// Unchecking compression stores an empty type and also drops any stored
					// decompression directory.
					props.put("ZIP", "");
					props.remove("DECOMPRESSION_DIRECTORY");
				}
			} else if ("DECOMPRESSION_DIRECTORY_CB".equals(formKey)) {
				// Only unchecking acts here; a checked box keeps whatever DECOMPRESSION_DIRECTORY
				// value is already stored.
				if (formValue == null) {
				    props.remove("DECOMPRESSION_DIRECTORY");
				}
			} else if ("FTP_MODE".equals(formKey)) {
				// Only an exact match with the localized ASCII label yields "TRUE"; null or any
				// other label, including the binary one, yields "FALSE".
				if (formValue != null  && formValue.equals(LocalizedText.getLocalizedString("BTN_ASCII_MODE"))) {
					props.put("ASCII", "TRUE");
				} else {
					props.put("ASCII", "FALSE");
				}
			}

		}
		// The map passed in is modified in place and then returned.
		return props;

	}

}
