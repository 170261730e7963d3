/*
 * Holds four fixed tables, one per acknowledgement level, that map the name of a detected error to
 * its X12 code and text; the static block fills them once. An instance only checks and keeps the
 * release version. Each lookup method reads its own level's table and builds a fresh result map,
 * whatever the version.
 */
package com.norsalor.bridgegate.db.validation;

import com.norsalor.bridgegate.exception.UnSupportedVersionException;

import java.util.HashMap;
import java.util.Map;

/**
 * The X12 acknowledgement error codes (AK4/IK4 element, AK3/IK3 segment, AK5/IK5 transaction set,
 * AK9 functional group) for the errors BridgeGate detects. A lookup answers a map with "code",
 * "errStr" and "valType" (the level name), or null for an error the level does not know.
 */
public class EDICodeSetDictionary {
	/**
	 * Keys are error type names; each value is a two-entry array, with the code first and the text
	 * second.
	 */
	private static final Map<String, String[]> ELEMENT = new HashMap<String, String[]>();
	private static final Map<String, String[]> SEGMENT = new HashMap<String, String[]>();
	private static final Map<String, String[]> TRANSSET = new HashMap<String, String[]>();
	private static final Map<String, String[]> FUNCGRP = new HashMap<String, String[]>();

	static {
		// Several names share one code (MIN_LENGTH and RANGE_MIN both answer 4), so a code does
		// not tell which check failed.
		put(ELEMENT, "REQUIRED", "1", "Required Data Element Missing");
		put(ELEMENT, "CONDITIONAL", "2", "Conditional Required Data Element Missing");
		put(ELEMENT, "ORPHAN", "3", "Too Many Data Elements");
		put(ELEMENT, "MIN_LENGTH", "4", "Data Element Too Short");
		put(ELEMENT, "RANGE_MIN", "4", "Data Element Too Short");
		put(ELEMENT, "MAX_LENGTH", "5", "Data Element Too Long");
		put(ELEMENT, "RANGE_MAX", "5", "Data Element Too Long");
		put(ELEMENT, "REGULAR_EXPRESSION", "6", "Invalid Character In Data Element");
		put(ELEMENT, "NUMERIC", "6", "Invalid Character In Data Element");
		put(ELEMENT, "INV_CODE_VAL", "7", "Invalid Code Value");
		put(ELEMENT, "DATE", "8", "Invalid Date");
		put(ELEMENT, "TIME", "9", "Invalid Time");
		put(ELEMENT, "EXCLUSION", "10", "Exclusion Condition Violated");
		put(ELEMENT, "MAX_REPETITION", "12", "Too Many Repetitions");
		put(ELEMENT, "MAX_COMPONENTS", "13", "Too Many Components");

		// Names repeat across levels with their own codes: REQUIRED answers 1 at element level but
		// 3 here, so callers must pick the level's lookup.
		put(SEGMENT, "UNEXPECTED_SEG", "2", "Unexpected Segment");
		put(SEGMENT, "CONDITIONAL", "2", "Unexpected Segment");
		put(SEGMENT, "EXCLUSION", "2", "Unexpected Segment");
		put(SEGMENT, "REQUIRED", "3", "Required Segment Missing");
		put(SEGMENT, "MAX_LOOPS", "4", "Loop Occurs Over Maximum Times");
		put(SEGMENT, "MAX_USE", "5", "Segment Exceeds Maximum Use");
		put(SEGMENT, "SEG_SEQUENCE", "7", "Segment Not in Proper Sequence");
		put(SEGMENT, "ELEMENT_ERRS", "8", "Segment Has Data Element Errors");

		put(TRANSSET, "TRNSET_NOT_SUPPORTED", "1", "Transaction Set Not Supported");
		put(TRANSSET, "TRNSET_TRAILER_MISSING", "2", "Transaction Set Trailer Missing");
		put(TRANSSET, "TRNSET_CNTRL_NUM_MISMATCH", "3", "Transaction Set Control Number in Header and Trailer Do Not Match");
		put(TRANSSET, "SEG_CNT_MISMATCH", "4", "Number of Included Segments Does Not Match Actual Count");
		put(TRANSSET, "SEGMENT_ERRS", "5", "One or More Segments in Error");
		put(TRANSSET, "TRNSET_NOT_IN_FGRP", "6", "Missing or Invalid Transaction Set Identifier");
		put(TRANSSET, "TRNSET_CNTRL_NUM_MISSING", "7", "Missing or Invalid Transaction Set Control Number");
		put(TRANSSET, "TRNSET_CNTRL_NUM_DUPE", "23", "Transaction Set Control Number Not Unique within the Functional Group");

		put(FUNCGRP, "FUNCGRP_NOT_SUPPRTD", "1", "Functional Group Not Supported");
		put(FUNCGRP, "FUNCGRP_VER_NOT_SUPPRTD", "2", "Functional Group Version Not Supported");
		put(FUNCGRP, "FUNCGRP_TRAILER_MISSING", "3", "Functional Group Trailer Missing");
		put(FUNCGRP, "FUNCGRP_CNTRL_NUM_MISMATCH", "4", "Group Control Number in the Functional Group Header and Trailer Do Not Agree");
		put(FUNCGRP, "TRNSET_CNT_MISMATCH", "5", "Number of Included Transaction Sets Does Not Match Actual Count");
		put(FUNCGRP, "FUNCGRP_BAD_SYNTX", "6", "Group Control Number Violates Syntax");
	}

	/**
	 * HashMap.put replaces an earlier entry, so a name listed twice in one table keeps its last
	 * code.
	 */
	private static void put(Map<String, String[]> map, String name, String code, String text) {
		map.put(name, new String[] { code, text });
	}

	private final String ediReleaseVersion;

	/** The release must be an X12 version number such as "4010" or "005010". */
	public EDICodeSetDictionary(String ediReleaseVersion) throws UnSupportedVersionException {
		// The version is trimmed only for this check: "4010" and " 005010 " pass, while null or
		// "4010A" throw UnSupportedVersionException.
		if (ediReleaseVersion == null || !ediReleaseVersion.trim().matches("\\d+")) {
			throw new UnSupportedVersionException("EDI release [" + ediReleaseVersion + "]");
		}
		// The version is kept untrimmed, so getEdiReleaseVersion gives back " 005010 " with its
		// spaces.
		this.ediReleaseVersion = ediReleaseVersion;
	}

	public String getEdiReleaseVersion() {
		return ediReleaseVersion;
	}

	public HashMap<String, String> lookupFieldErrCode(String errType) {
		return lookup(ELEMENT, errType, EDIErrorLevel.ELEMENT);
	}

	public HashMap<String, String> lookupSegmentErrCode(String errType) {
		return lookup(SEGMENT, errType, EDIErrorLevel.SEGMENT);
	}

	public HashMap<String, String> lookupTransSetErrCode(String errType) {
		return lookup(TRANSSET, errType, EDIErrorLevel.TRANSSET);
	}

	public HashMap<String, String> lookupFuncGrpErrCode(String errType) {
		return lookup(FUNCGRP, errType, EDIErrorLevel.FUNCGRP);
	}

	private static HashMap<String, String> lookup(Map<String, String[]> map, String errType, EDIErrorLevel level) {
		// A null or unknown type gives null, so callers must check the result before reading code
		// or errStr.
		String[] entry = errType == null ? null : map.get(errType);
		if (entry == null) {
			return null;
		}
		// A new map is built on each call, so a caller may change the result without touching the
		// tables.
		HashMap<String, String> result = new HashMap<String, String>();
		result.put("code", entry[0]);
		result.put("errStr", entry[1]);
		// valType is the level name, for example SEGMENT, matching the names that
		// EDIErrorContainer.errorsOf compares valType against.
		result.put("valType", level.name().intern());
		return result;
	}
}
