/*
 * Turns a numeric warning code and a template type into a Warning that carries a localized message
 * and a localized type label. The constructor fills a map from each registered code, held as a
 * decimal string, to a localization key. createWarning picks the type label with a switch on the
 * template type, then either uses caller-supplied text or resolves the code through the map and
 * LocalizedText. The map and the five labels are per-instance state that is set while the factory
 * is built and only read afterwards, so one factory can serve many warnings. An unregistered code
 * yields a placeholder warning with code -1 instead of an exception.
 */
package com.norsalor.bridgegate.warnings;

import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.HashMap;

/*<p>Title: Warning Factory </p>
 <p>Description: Produces warning objects</p>
 */

public class WarningFactory {

	// Warning Types
	public static final int INBOUND_TEMPLATE = 0;
	public static final int OUTBOUND_TEMPLATE = 1;
	public static final int WORKFLOW = 2;
	public static final int SCHEDULE = 3;
	/**
	 * The constants 0 to 4 are the only templateType values the switch in createWarning matches;
	 * any other int leaves the warning's type label as the empty string rather than failing.
	 */
	public static final int CUSTOM_PLUGIN = 4;

	/**
	 * Registers the localization key of each known warning code.
	 */
	public WarningFactory() {

		// Field initializers run before this body, so the warnings map already exists when these
		// puts run. Keys are strings, not Integers, so a lookup must use the code's decimal text:
		// 1001 is found only as "1001". Each code appears once here, but several codes share one
		// localization key and so produce the same message text.
		warnings.put("1001", "WRN_DATABASE_NEED_ROOT_LEVEL_RECORD");
		warnings.put("1002", "WRN_DATABASE_NEED_ROOT_QUERY_RECORD");
		warnings.put("1003", "WRN_RECORD_MAPPING_MISSING_COMPARATOR_VALUE");
		warnings.put("1004", "WRN_RECORD_MAPPING_NEEDED");
		warnings.put("1005", "WRN_RECORD_MAPPING_MISSING_COMPARATOR_FIELD");
		warnings.put("1006", "WRN_RECORD_MISSING_RECORD_TYPE");
		warnings.put("1007", "WRN_RECORD_WITH_BAD_PARENT");
		warnings.put("1008", "WRN_RECORD_DELIMITER_MISSING");
		warnings.put("1009", "WRN_RECORD_HAS_NO_FIELDS");
		warnings.put("1010", "WRN_FIELD_MISSING_MAP_NAME");
		warnings.put("1011", "WRN_FIELD_DATE_MISSING_PATTERN");
		warnings.put("1012", "WRN_FIELD_MISSING_LENGTH");
		warnings.put("1013", "WRN_DATA_VALIDATION_NOT_NEEDED");
		warnings.put("1014", "WRN_VAL_BEGIN_VAL_END_REQUIRED");
		warnings.put("1015", "WRN_XML_SCHEMA_LOCATION_REQUIRED");
		// Wrapped calls such as this one register a single code like any other put; the split only
		// shortens the line.
		warnings.put("1016",
				"WRN_RECORD_MAPPING_FIELD_LEVEL_FIELD_NAME_MISSING");
		warnings.put("1017",
				"WRN_RECORD_MIN_LOOPS_CANNOT_EXCEED_MAX_LOOPS");
		warnings.put("1018",
				"WRN_FIELD_MIN_LENGTH_CANNOT_EXCEED_MAX_LENGTH");
		warnings.put("1019", "WRN_NCPDP_FIELD_IDENTIFIER_MISSING");
		warnings.put("1020", "WRN_NCPDP_FG_FIELD_IDENTIFIER_MISSING");
		warnings.put("1021", "WRN_FIELD_DATA_DEPOT_DOES_NOT_EXIST");
		warnings.put("1022", "WRN_RECORD_DATA_DEPOT_DOES_NOT_EXIST");
		warnings.put("1023", "WRN_REQUIRE_DEL_DOES_NOT_EXIST");
		warnings.put("1024", "WRN_DUPLICATE_DEL_EXISTS");

		// The 2000s block follows. Codes stay unique across blocks because a later put with an
		// existing key would silently replace the earlier localization key.
		warnings.put("2001", "WRN_NO_RECORD_DELIMITER");
		warnings.put("2002", "WRN_NO_FIELD_DELIMITER");
		warnings.put("2003",
				"WRN_NO_COMPARE_VALUE_HAS_BEEN_SPECIFIED_FOR_GLOBAL_SUB");
		warnings.put("2004",
				"WRN_NO_REPLACE_VALUE_HAS_BEEN_SPECIFIED_FOR_GLOBAL_SUB");
		warnings.put("2005",
				"WRN_NO_RECORD_TYPE_HAS_BEEN_SPECIFIED_FOR_GLOBAL_SUB");
		warnings.put("2006",
				"WRN_NO_MAP_NAME_HAS_BEEN_SPECIFIED_FOR_GLOBAL_SUB");
		warnings.put("2007", "WRN_BODY_NEEDED");
		warnings.put("2008", "WRN_DB_UPDATE_NO_PK");
		warnings.put("2009",
				"WRN_VARIABLE_IN_RECORD_DOES_NOT_HAVE_NAME");
		warnings.put("2010", "WRN_VARIABLE_ACTION_MISSING_RECORD_TYPE");
		warnings.put("2011", "WRN_VARIABLE_ACTION_MISSING_MAP_NAME");
		warnings
		.put("2012",
				"WRN_VARIABLE_ACTION_MAPPED_TO_INBOUND_DATE_WITH_NO_PATTERN");
		warnings.put("2013",
				"WRN_VARIABLE_INVALID_COMBINATION_OF_ACTIONS");
		warnings.put("2014", "WRN_PLUGIN_MISSING_INBOUND_ARGUMENTS");
		warnings.put("2015", "WRN_XML_ATTRIBUTE_MISSING_RECORD_TYPE");
		warnings.put("2016", "WRN_XML_ATTRIBUTE_MISSING_MAP_NAME");
		warnings.put("2017", "WRN_XML_ATTRIBUTE_MISSING_ELEMENT_NAME");
		warnings
				.put("2018",
						"WRN_XML_ATTRIBUTE_MAPPED_TO_INBOUND_DATE_WITH_NO_PATTERN");
		warnings.put("2019", "WRN_FIELD_MISSING_FIELD_TYPE");
		warnings.put("2020", "WRN_FIELD_MISSING_RECORD_TYPE");
		warnings.put("2021", "WRN_FIELD_MISSING_MAP_NAME");
		warnings.put("2022", "WRN_FIELD_MISSING_ELEMENT_NAME");
		warnings
				.put("2023",
						"WRN_FIELD_MAPPED_TO_INBOUND_DATE_WITH_NO_PATTERN");
		warnings.put("2024", "WRN_FIELD_CONSTANT_MISSING_VALUE");
		warnings.put("2025", "WRN_DATABASE_FIELD_MISSING_COLUMN");
		warnings.put("2026", "WRN_COND_LIST_CONSTANT_MISSING_VALUE");
		warnings.put("2027", "WRN_COND_LIST_MAPPING2_INCOMPLETE");
		warnings.put("2028", "WRN_COND_LIST_MISSING_RECORD_TYPE");
		warnings.put("2029", "WRN_COND_LIST_MISSING_MAP_NAME");
		warnings.put("2030", "WRN_NO_INBOUND_DEPENDENCY");
		warnings.put("2031", "WRN_COND_LIST_MISSING_COMPARATOR");
		warnings.put("2032", "WRN_COND_LIST_MISSING_FIELDTYPE");
		warnings.put("2033", "WRN_DATABASE_RECORD_MISSING_TABLE");
		warnings.put("2034", "WRN_FIELD_LENGTH_REQUIRED");
		warnings.put("2035",
				"WRN_INBOUND_DATE_FIELD_TO_OUTBOUND_NON_DATE_FIELD_ERROR");
		warnings.put("2036", "WRN_DB_INSERT_USE_UPDATE_FLIP_WITH_NO_PK");
		warnings.put("2037",
				"WRN_DB_INSERT_USE_UPDATE_FLIP_WITH_CONDITIONAL_PK");
		warnings.put("2038", "WRN_INVALID_INTEGER_PATTERN_FIELD");
		warnings.put("2039", "WRN_INVALID_INTEGER_PATTERN_ATTRIBUTE");
		warnings.put("2040", "WRN_INVALID_INTEGER_PATTERN_VARIABLE");
		warnings.put("2041", "WRN_XML_ELEMENTS_OR_ATTRIBUTES_NEEDED");
		warnings.put("2042", "WRN_LOOP_REC_WITH_DELIMS_CHECKED_BUT_NO_FIELDS");
		warnings.put("2043", "WRN_INCOMPLETE_TRADING_PARTNER_LOOKUP");
		// 2044 maps to the same key as 1019, so both codes show identical text and differ only in
		// the code stored on the Warning.
		warnings.put("2044", "WRN_NCPDP_FIELD_IDENTIFIER_MISSING");
		warnings.put("2045", "WRN_XML_ATTRIBUTE_MISSING_FIELD_TYPE");
		warnings.put("2046", "WRN_VARIABLE_ACTION_MISSING_FIELD_TYPE");
		warnings.put("2047", "WRN_XML_ELEMENT_MISSING_FIELD_TYPE");
		// 2048, 2049 and 2050 reuse the keys of 1021, 1022 and 1023, so each of these pairs yields
		// the same message.
		warnings.put("2048", "WRN_FIELD_DATA_DEPOT_DOES_NOT_EXIST");
		warnings.put("2049", "WRN_RECORD_DATA_DEPOT_DOES_NOT_EXIST");
		warnings.put("2050", "WRN_REQUIRE_DEL_DOES_NOT_EXIST");
		warnings.put("2051", "WRN_RECORD_HL7_SEGID_DOES_NOT_EXIST");
		warnings.put("2052", "WRN_FIELDGROUP_HL7_DATATYPE_DOES_NOT_EXIST");
		warnings.put("2053", "WRN_FIELD_HL7_DATATYPE_DOES_NOT_EXIST");
		warnings.put("2054", "WRN_RECORD_HL7_LOOP_ONLY_CONTAINS_FIELDS");
		warnings.put("2055", "WRN_TEMPLATE_ITEM_NOT_PROPERLY_MAPPED");
		warnings.put("2056", "WRN_TRACKING_REPORT_DOES_NOT_EXIST");

		// The 3000s block begins here; several keys below are long single strings and are used
		// exactly as written.
		warnings.put("3001",
				"WRN_TRANSLATE_REFERENCES_GETDATA_THAT_DOES_NOT_OCCUR_BEFORE_TRANSLATE_ITSELF");
		warnings.put("3002",
				"WRN_SENDATA_REFERENCES_GETDATA_THAT_DOES_NOT_OCCUR_BEFORE_SENDDATA_ITSELF");
		warnings.put("3003",
				"WRN_SENDDATA_REFERENCES_TRANSLATE_THAT_DOES_NOT_OCCUR_BEFORE_SENDDATA_ITSELF");
		warnings.put("3004",
				"WRN_TRANSLATE_DOES_NOT_REFERENCE_GET_DATA");
		warnings
				.put("3005",
						"WRN_TRANSLATE_REFERENCES_GET_DATA_THAT_NO_LONGER_EXISTS");
		warnings
				.put("3006",
						"WRN_TRANSLATE_NEEDS_DEFAULT_INBOUND_CONDITION");
		warnings
				.put("3007",
						"WRN_TRANSLATE_HAS_MORE_THAN_ONE_DEFAULT_INBOUND_CONDITION");
		warnings
				.put("3008",
						"WRN_SELECT_INBOUND_TEMPLATE_FOR_INBOUND_CONDITION");
		warnings.put("3009", "WRN_INBOUND_TEMPLATE_NOT_FOUND");
		warnings
				.put("3010",
						"WRN_SELECT_OUTBOUND_TEMPLATE_FOR_OUTBOUND_CONDITION");
		warnings.put("3011", "WRN_OUTBOUND_TEMPLATE_NOT_FOUND");
		// No put registers 3012. createWarning(3012, ...) without override text therefore takes
		// the unknown-warning path and returns code -1.
		warnings
				.put("3013",
						"WRN_SENDDATA_REFERENCES_GETDATA_THAT_DOES_NO_LONGER_EXISTS");
		warnings.put("3014",
				"WRN_ONE_TO_ONE_REFERENTIAL_INTEGRITY_ONLY");
		warnings.put("3015", "WRN_SENDDATA_FILE_LOCATION_EMPTY");
		warnings.put("3016", "WRN_SENDDATA_FILE_NAME_EMPTY");
		warnings.put("3017", "WRN_SENDDATA_IP_ADDRESS_EMPTY");
		warnings.put("3018", "WRN_SENDDATA_USERNAME_EMPTY");
		warnings.put("3019", "WRN_SENDDATA_PASSWORD_EMPTY");
		warnings.put("3020", "WRN_SENDDATA_SMTP_SERVER_EMPTY");
		warnings.put("3021", "WRN_SENDDATA_TO_ADDRESS_EMPTY");
		warnings.put("3022", "WRN_SENDDATA_FROM_ADDRESS_EMPTY");
		warnings.put("3023", "WRN_SENDDATA_EMAIL_SUBJECT_EMPTY");
		warnings.put("3024", "WRN_SENDDATA_EMAIL_ATTACHMENT_NAME_EMPTY");
		warnings.put("3025", "WRN_SENDDATA_SOCKET_PORT_EMPTY");
		warnings.put("3026", "WRN_SENDDATA_URL_EMPTY");
		warnings.put("3027", "WRN_GETDATA_FILE_LOCATION_EMPTY");
		warnings.put("3028", "WRN_GETDATA_FILE_NAME_MASK_EMPTY");
		warnings.put("3029", "WRN_GETDATA_IP_ADDRESS_EMPTY");
		warnings.put("3030", "WRN_GETDATA_USERNAME_EMPTY");
		warnings.put("3031", "WRN_GETDATA_PASSWORD_EMPTY");
		warnings.put("3032", "WRN_GETDATA_MAIL_SERVER_EMPTY");
		warnings.put("3033", "WRN_GETDATA_SOCKET_PORT_EMPTY");
		warnings.put("3034", "WRN_GETDATA_URL_EMPTY");
		warnings.put("3035", "WRN_SENDDATA_MISSING_TRANSLATE_OUTNAME");
		warnings.put("3036", "WRN_SENDDATA_MISSING_OUTBOUND_TEMPLATE");
		warnings.put("3037", "WRN_SENDDATA_CANNOT_FORWARD_ONLY");
		warnings.put("3038", "WRN_SENDDATA_JDBC_URL_EMPTY");
		warnings.put("3039", "WRN_GETDATA_JDBC_URL_EMPTY");
		warnings.put("3040",
				"WRN_TRANSLATE_ENCODING_CONVERSION_CONFLICT_GET_DATA");

		warnings
				.put("3041",
						"WRN_TRANSLATE_ENCODING_CONVERSION_CONFLICT_SEND_DATA");
		warnings.put("3042",
				"WRN_WF_SESSION_VAR_REFERENCES_INVALID_WFITEM_ID");
		warnings
				.put("3043",
						"WRN_INBOUND_CONDITION_CONTAINS_DUPLICATE_OUTBOUND_IDS");

		warnings.put("3044",
		"WRN_SEND_DATA_WILL_NOT_SEND_ANY_DATA_NOT_USED");

		warnings.put("3045",
				"WRN_GET_DATA_DONOTDELETE_REALTIMESCHEDULE_CONFLICT");

		warnings.put("3046", "WRN_GETDATA_ACCOUNT_EMPTY");
		warnings.put("3047", "WRN_GETDATA_TRADINGPARTNER_EMPTY");

		warnings.put("3048", "WRN_SENDDATA_ACCOUNT_EMPTY");
		warnings.put("3049", "WRN_SENDDATA_TRADINGPARTNER_EMPTY");
		warnings.put("3050",
				"WRN_SENDDATA_LOCAL_FILE_SYSTEM_INCOMPLETE");
		warnings.put("3051", "WRN_INBOUND_CONDITION_ELEMENT_EMPTY");
		warnings.put("3052", "WRN_SENDDATA_CONNECTIONFACTORYNAME_EMPTY");
		warnings.put("3053", "WRN_SENDDATA_CTX_FACTORY_EMPTY");
		warnings.put("3054", "WRN_SENDDATA_INIT_URL_EMPTY");
		warnings.put("3055", "WRN_SENDDATA_DESTINATION_TYPE_EMPTY");
		warnings.put("3056", "WRN_SENDDATA_QUEUE_OR_TOPIC_NAME_EMPTY");
		warnings.put("3057",
				"WRN_SENDDATA_DURABLE_SUBSCRIPTION_CLIENT_ID_EMPTY");
		warnings.put("3058",
				"WRN_SENDDATA_INVALID_LOCAL_FILE_SYSTEM_ADAPTER");
		warnings.put("3059",
				"WRN_SENDDATA_INVALID_LOCAL_FILE_SYSTEM_PARAMS");
		warnings.put("3060", "WRN_SENDDATA_MULTI_THREAD_DB_TRX");
		warnings.put("3061", "WRN_SENDDATA_MULTI_THREAD_ODBC");
		warnings.put("3062", "WRN_WF_HAS_LEGACY_SCHEDS");
		warnings.put("3063", "WRN_WS_SERVICE_ENDPOINT_REQUIRED");
		warnings.put("3064", "WRN_WS_TARGET_NAMESPACE_SUGGESTED");
		warnings.put("3065", "WRN_WS_REQUEST_ELEMENT_REQUIRED");
		warnings.put("3066",
				"WRN_WS_ONLY_ONE_USE_AS_RESULT_OUT_VALUE_ALLOWED");
		warnings.put("3067", "WRN_WS_SERVICE_NAME_REQUIRED");
		warnings.put("3068", "WRN_WS_RESPONSE_ELEMENT_REQUIRED");
		warnings.put("3069", "WRN_CALLPLUGIN_ARG_FIELDTYPE_MISSING");
		warnings.put("3070", "WRN_SENDDATA_REQUEST_TYPE_EMPTY");

		warnings.put("3071", "WRN_WS_REQUEST_WORKGROUP_REQUIRED");
		warnings.put("3072", "WRN_WS_RESPONSE_WORKGROUP_REQUIRED");
		warnings.put("3073", "WRN_WS_REQUEST_TEMPLATE_REQUIRED");
		warnings.put("3074", "WRN_WS_RESPONSE_TEMPLATE_REQUIRED");
		warnings.put("3075", "WRN_WS_DUPLICATE_OPERATION_NAME_NOT_ALLOWED");

		warnings
				.put("3076", "WRN_WS_SOAP_ACTION_REQUIRED");
		warnings.put("3077",
				"WRN_WS_DUPLICATE_SOAP_ACTION_NOT_ALLOWED");

		// 3078 and 3079 are not registered, so they also resolve to the unknown-warning
		// placeholder.
		warnings.put("3080",
		"WRN_WORKFLOW_HAS_DUPE_WFITEM_IDS");

		warnings.put("3081", "WRN_SENDDATA_SOURCE_FIELD_NAME_EMPTY");

		warnings.put("3082",
		"WRN_PLUGIN_ARG_FIELDTYPE_DATE_PATTERN_MISSING");

		warnings.put("3083",
		"WRN_PLUGIN_ARG_FIELDTYPE_DATE_PATTERN_INVALID");

		// The 4000s block begins here; like the others, it is keyed by the code's string form.
		warnings.put("4001", "WRN_ENTER_INTERVAL_QUANTITY");
		warnings.put("4002", "WRN_ENTER_VALID_INTERVAL_QUANTITY");
		warnings.put("4003", "WRN_ENTER_INTERVAL_UNIT");
		warnings.put("4004", "WRN_ENTER_TIME_OF_DAY");
		warnings.put("4005", "WRN_ENTER_VALID_START_DATE");
		warnings.put("4006", "WRN_ENTER_VALID_END_DATE");
		warnings.put("4007", "WRN_ENTER_START_NOT_GREATER_THAN_END");

		warnings.put("4008",
		"WRN_RTP_REQUIRED");

		warnings.put("4009",
		"WRN_BG_WEBSVC_UNIQUE_SVC_NAME");
		warnings.put("4010",
		"WRN_INVALID_ADVANCED_PARAMS");
		warnings.put("4011",
		"WRN_ENTER_VALID_WEEK_DAY");
		warnings.put("4012",
		"WRN_COMPRESSION_DIRECTORY_NOT_SPECIFIED");

		warnings.put("4013",
		"WRN_CONDITIONAL_FIELD_HAS_NO_CONDITION");

		warnings.put("4014",
		"WRN_ITEM_LIST_HAS_NO_CONDITION");

		warnings.put("4015",
		"WRN_ERROR_HANDLER_HAS_NO_CONDITION");

		warnings.put("4016",
		"WRN_BGHTTP_RESPONSE_ELEMENT_REQUIRED");

		warnings.put("4017",
		"NO_INBOUND_TEMPLATE_FOUND");

		warnings.put("4018",
		"EDI_VERSION_INVALID");

		// Six separate puts share this line and register 4019 to 4024; each one is an independent
		// entry.
		warnings.put("4019",            "WRN_GETDATA_HOST_NAME_EMPTY"); 		 	warnings.put("4020",            "WRN_GETDATA_MISSING_ACTION_FOR_MQ_SERIES");  		warnings.put("4021",            "WRN_SENDDATA_MISSING_ACTION_FOR_MQ_SERIES");  		warnings.put("4022",            "WRN_SENDDATA_HOST_NAME_EMPTY"); 		 	warnings.put("4023",            "WRN_SENDDATA_MISSING_HOSTNAME_FOR_MQ_SERIES"); 		warnings.put("4024",            "WRN_GETDATA_MISSING_HOSTNAME_FOR_MQ_SERIES"); 
		warnings.put("4025",            "WRN_SENDDATA_GUARANTEED_DELIVERY_LOGGING_LEVEL"); 
		warnings.put("4026",            "WRN_BG_SOCKET_DUPE"); 

		// 4027 to 4029 are not registered, so those codes fall through to the unknown-warning
		// result.
		warnings.put("4030",            "WRN_ACTIONITEM_CONCURRENT_WARN_EXISTING_ITEM");
		warnings.put("4031",            "WRN_ACTIONITEM_MISSING_GET_OR_SEND_DATA");

		warnings.put("4032",            "WRN_LOOP_HAS_NO_CONDITION");
		warnings.put("4033",            "WRN_LOOP_HAS_BOTH_CONDITION");

		warnings.put("4034",            "WRN_ACTIONITEM_MISSING_STATUS");

		// 4101 shares its localization key with 2056, so the two codes produce the same message.
		warnings.put("4101", "WRN_TRACKING_REPORT_DOES_NOT_EXIST");

		// 6001 is the only registered code in the 6000s.
		warnings.put("6001",            "WRN_TEMPLATE_ITEM_AUTO_MODIFIED");

	}

	/**
	 * Creates a new warning object based on template type
	 * @param code
	 *            int
	 * @param templateType
	 *            int
	 * @param parentName
	 *            String
	 * @param parentNamePath
	 *            String
	 * @return Warning
	 */
	public Warning createWarning(int code, int templateType,
			String parentName, String parentNamePath) {
		// Passing null as warningText makes the five-argument overload look the message up from
		// the code.
		return createWarning(code,templateType,parentName,parentNamePath,null);

	}
	/**
	 * Creates a new warning object based on template type; a non-null
	 * warningText is used as is instead of the text looked up for the code
	 * @param code
	 *            int
	 * @param templateType
	 *            int
	 * @param parentName
	 *            String
	 * @param parentNamePath
	 *            String
	 * @param warningText
	 *            String
	 * @return Warning
	 */
	public Warning createWarning(int code, int templateType,
			String parentName, String parentNamePath, String warningText) {
		// The empty default survives when templateType is none of the five constants, because the
		// switch has no default branch. For example, templateType 7 gives a Warning whose type
		// label is "".
		String thisType = "";
		switch (templateType) {
		case INBOUND_TEMPLATE:
			thisType = this.inboundType;
			break;
		case OUTBOUND_TEMPLATE:
			thisType = this.outboundType;
			break;
		case WORKFLOW:
			thisType = this.workflowType;
			break;
		case SCHEDULE:
			thisType = this.scheduleType;
			break;
		case CUSTOM_PLUGIN:
			thisType = this.customPluginType;
			break;
		}

		// Override text bypasses the map entirely. The code is not checked, so an unregistered
		// code such as 3012 keeps its number and the caller's parent name and path here, unlike on
		// the lookup path below.
		if (warningText != null)
		{
			return new Warning(parentName, parentNamePath, thisType,code, warningText);
		}

		// Concatenating with "" converts the int to its decimal string to match the map's keys:
		// 2008 becomes "2008" and finds WRN_DB_UPDATE_NO_PK. A negative code such as -5 becomes
		// "-5", which is never registered. The cast is needed because the raw HashMap returns
		// Object.
		String localizedKey = (String) warnings.get(code + "");

		// A missing key replaces the parent name and path with "N/A" and the code with -1, but
		// keeps the type label. For example, createWarning(3012, WORKFLOW, "X", "a/b") yields
		// Warning("N/A", "N/A", the workflow label, -1, the WRN_UNKNOWN_WARNING text). Found keys
		// keep every caller argument.
		if (localizedKey == null)
			return new Warning("N/A", "N/A", thisType, -1,
					LocalizedText
					.getLocalizedString("WRN_UNKNOWN_WARNING"));
		else
			return new Warning(parentName, parentNamePath, thisType,
					code, LocalizedText
					.getLocalizedString(localizedKey));
	}

	// warning code -> localization key
	private HashMap warnings = new HashMap();
	/**
	 * Each label is resolved once, when the factory instance is built. Every warning this instance
	 * creates reuses that string instead of calling LocalizedText again per warning.
	 */
	private String inboundType = LocalizedText
	.getLocalizedString("WRN_INBOUND_TEMPLATE");
	private String outboundType = LocalizedText
	.getLocalizedString("WRN_OUTBOUND_TEMPLATE");
	private String workflowType = LocalizedText
	.getLocalizedString("WRN_WORKFLOW");
	private String scheduleType = LocalizedText
	.getLocalizedString("WRN_SCHEDULE");
	private String customPluginType = LocalizedText
	.getLocalizedString("WRN_CUSTOM_PLUGIN");
}
