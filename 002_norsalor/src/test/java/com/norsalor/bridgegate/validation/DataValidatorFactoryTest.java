/*
 * Picks a validator class name from a file type and an EDI subtype. EDI maps to the EDI validator,
 * and so does fixed length with an "EDI X12" subtype. Delimited with that same subtype falls back
 * to the basic validator, as does CSV. HL7 has its own.
 */
package com.norsalor.bridgegate.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DataValidatorFactoryTest {

	@Test
	void validatorIsChosenByFileTypeAndEdiSubType() {
		assertEquals("EDIDataValidator", DataValidatorFactory.validatorName("EDI", null));
		assertEquals("EDIDataValidator", DataValidatorFactory.validatorName("FIXED_LENGTH", "EDI X12"));
		assertEquals("BasicDataValidator", DataValidatorFactory.validatorName("DELIMITED", "EDI X12"));
		assertEquals("HL7DataValidator", DataValidatorFactory.validatorName("HL7", null));
		assertEquals("BasicDataValidator", DataValidatorFactory.validatorName("CSV", null));
	}
}
