package com.norsalor.bridgegate.security;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;

import org.junit.jupiter.api.Test;

class LicenseInfoFactoryTest {

	@Test
	void readsTheFieldsOfAClearLicense() throws Exception {
		LicenseInfo info = LicenseInfoFactory.parseLicense(
				"CLIENT=Acme\nDEMO=true\nEXPIRES=2030-01-31\nTEMPLATES=10\nTOTAL=25\nKEYSTORE_PWD=pw\nMAC_ADDRESS=AA-BB");
		assertEquals("Acme", info.getClientName());
		assertTrue(info.isDemo());
		assertEquals(10, info.getNumTemplates());
		assertEquals(-1, info.getNumWorkflows());
		assertEquals(25, info.getTotalAllowed());
		assertArrayEquals("pw".toCharArray(), info.getAppKeyStorePassword());
		Calendar c = Calendar.getInstance();
		c.setTime(info.getExpireDate());
		assertEquals(2030, c.get(Calendar.YEAR));
		assertEquals(31, c.get(Calendar.DAY_OF_MONTH));
	}

	@Test
	void rejectsLicensesThatDoNotParse() {
		assertThrows(InvalidLicenseException.class, () -> LicenseInfoFactory.parseLicense(""));
		assertThrows(InvalidLicenseException.class, () -> LicenseInfoFactory.parseLicense("DEMO=true"));
		assertThrows(InvalidLicenseException.class, () -> LicenseInfoFactory.parseLicense("CLIENT=a\nTEMPLATES=ten"));
		assertThrows(InvalidLicenseException.class, () -> LicenseInfoFactory.parseLicense("CLIENT=a\nEXPIRES=2030-02-31"));
	}
}
