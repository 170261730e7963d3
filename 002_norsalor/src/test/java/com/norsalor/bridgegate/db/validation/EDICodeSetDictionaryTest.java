/*
 * Checks that a code-set dictionary for release 005010 maps error names to acknowledgement codes
 * at each level (element, segment, transaction set, functional group), gives null for a name a
 * level lacks or for a null name, and throws for release strings such as "" and "X12".
 */
package com.norsalor.bridgegate.db.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.norsalor.bridgegate.exception.UnSupportedVersionException;

import java.util.Map;

import org.junit.jupiter.api.Test;

class EDICodeSetDictionaryTest {
	/**
	 * JUnit makes a new test instance for each test method, so each test gets its own dictionary.
	 */
	private final EDICodeSetDictionary dict = new EDICodeSetDictionary("005010");

	@Test
	void givesTheAcknowledgementCodeOfEachLevel() {
		Map<String, String> element = dict.lookupFieldErrCode(EDIErrorCode.REQUIRED.name());
		assertEquals("1", element.get("code"));
		assertEquals("ELEMENT", element.get("valType"));
		assertEquals("3", dict.lookupSegmentErrCode("REQUIRED").get("code"));
		assertEquals("23", dict.lookupTransSetErrCode("TRNSET_CNTRL_NUM_DUPE").get("code"));
		assertEquals("5", dict.lookupFuncGrpErrCode("TRNSET_CNT_MISMATCH").get("code"));
	}

	@Test
	void unknownErrorsOfALevelHaveNoCode() {
		assertNull(dict.lookupFuncGrpErrCode("REQUIRED"));
		assertNull(dict.lookupFieldErrCode(null));
	}

	@Test
	void aReleaseThatIsNoVersionNumberIsUnsupported() {
		assertThrows(UnSupportedVersionException.class, () -> new EDICodeSetDictionary(""));
		assertThrows(UnSupportedVersionException.class, () -> new EDICodeSetDictionary("X12"));
	}
}
