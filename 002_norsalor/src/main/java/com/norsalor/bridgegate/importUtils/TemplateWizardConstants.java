package com.norsalor.bridgegate.importUtils;

/**
 * Keys and type codes used by the template wizard to pass standard, release and format choices.
 */
public interface TemplateWizardConstants {
	/**
	 * Holds the same text as EDI_STD_KEY, so the two compare equal when used as map keys.
	 */
	public static final String TYPE_EDI_STD = "EDI_STD";
	/**
	 * a code to represent the edi standard. ex. x12,edifact
	 */
	public final static String EDI_STD_KEY = "EDI_STD";

	/**
	 * a code to represent the edi standard. ex. x12,edifact
	 */
	public static final String EDI_STD_X12 = "X12";

	/**
	 * a code to represent the edi standard. ex. x12,edifact
	 */
	public static final String EDI_STD_UN = "EDIFACT";

	/**
	 * hl7 parent release
	 */
	public final static String HL7_RELEASE_KEY = "HL7_RELEASE";

	/**
	 * ncpdp parent release
	 */
	public final static String NCPDP_RELEASE_KEY = "NCPDP_RELEASE";

	/**
	 * ncpdp parent standard
	 */
	public final static String NCPDP_STANDARD_KEY = "NCPDP_STANDARD";

	/**
	 * edi parent release
	 */
	public final static String EDI_RELEASE_KEY = "EDI_RELEASE";

	/**
	 * edi parent transaction
	 */
	public final static String EDI_TRX_KEY = "EDI_TRX";

	/**
	 * Interned literals are already the same instance as plain literals, so identity and equals
	 * comparisons agree either way.
	 */
	public static final String TYPE_HL7_STD = "HL7_STD".intern();

	/**
	 * a code to represent the hl7 structure. ex. ACK_V25,OMP_V25
	 */
	public final static String HL7_STRUCT_KEY = "HL7_STRUCT_KEY".intern();
	public final static String HL7_RELEASE_UID = "HL7_RELEASE_UID".intern();

	/**
	 * Type codes for JSON and XML sources, given as sample data or as a schema or template.
	 */
	public static final String JSON_DATA = "JSON_DATA";
	public static final String JSON_SCHEMA = "JSON_SCHEMA";

	public static final String XML_DATA = "XML_DATA";
	public static final String XML_TEMPLATE = "XML_TEMPLATE";
}
