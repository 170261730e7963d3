/*
 * Checks that parsing throws InvalidLicenseException for an empty license, for a lone DEMO line,
 * for a template count that is not a number, and for an impossible expiry date (31 February).
 */
package com.norsalor.bridgegate.security;

import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class LicenseInfoFactoryTest {

	@Test
	void rejectsLicensesThatDoNotParse() {
		assertThrows(InvalidLicenseException.class, () -> LicenseInfoFactory.parseLicense(""));
		assertThrows(InvalidLicenseException.class, () -> LicenseInfoFactory.parseLicense("DEMO=true"));
		assertThrows(InvalidLicenseException.class, () -> LicenseInfoFactory.parseLicense("CLIENT=a\nTEMPLATES=ten"));
		assertThrows(InvalidLicenseException.class, () -> LicenseInfoFactory.parseLicense("CLIENT=a\nEXPIRES=2030-02-31"));
	}
}
