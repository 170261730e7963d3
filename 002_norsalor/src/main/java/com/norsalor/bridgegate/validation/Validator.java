package com.norsalor.bridgegate.validation;

import com.norsalor.bridgegate.localization.LocalizedText;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the validators of this package: the template header they validate against and the
 * error message prefix of each rule.
 */
public abstract class Validator {

	/**
	 * A raw map: header values are of several types and callers cast them per key.
	 */
	@SuppressWarnings("rawtypes")
	protected Map templateHeader = null;

	/** Maps a rule name to the prefix its error messages start with. */
	protected static final HashMap<String, String> errValuesMap = new HashMap<String, String>();
	static {
		// Filled once when the class loads and shared by the validators of every subclass.
		errValuesMap.put("REQUIRED", LocalizedText.encodeKey("ERR_REQUIRED"));
		errValuesMap.put("MIN_LENGTH", LocalizedText.encodeKey("ERR_MIN_LEN"));
		errValuesMap.put("MAX_LENGTH", LocalizedText.encodeKey("ERR_MAX_LEN"));
		errValuesMap.put("RANGE_MIN", LocalizedText.encodeKey("RANGE_MIN_ERROR"));
		errValuesMap.put("RANGE_MAX", LocalizedText.encodeKey("RANGE_MAX_ERROR"));
		errValuesMap.put("REGULAR_EXPRESSION", "REGEX_ERROR");
		errValuesMap.put("CONTAINS", "RANGE_CONTAINS_ERROR");
		errValuesMap.put("DATE_MAX", LocalizedText.encodeKey("DATE_MAX_ERROR"));
		errValuesMap.put("DATE_MIN", LocalizedText.encodeKey("DATE_MIN_ERROR"));
	}
}
