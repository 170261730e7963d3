package com.norsalor.bridgegate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;

class DataCollectorTest {

	private static final String ISA = "ISA*00*          *00*          *ZZ*SENDER         *ZZ*RECEIVER       "
			+ "*200101*1253*U*00401*000000001*0*P*:~";

	private static DataCollector collector(String data) {
		return new DataCollector(new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8)), "UTF-8", null);
	}

	@Test
	void ediDelimitersAreFoundInTheIsaSegment() {
		DataCollector dc = collector(ISA + "\nGS*PO~");
		Map<?, ?> delims = dc.getLineDelimiterFromHeaderAndBuffer();
		assertEquals("~\n", delims.get("LINEDELIMITER"));
		assertEquals("*", delims.get("%RECORD_DELIMITER%"));
		assertTrue(dc.isLineDelimLocated());
	}

	@Test
	void recordsArePeekedWithoutUsingUpTheData() {
		DataCollector dc = collector("H1|x\nD1|y\n");
		assertEquals("D1|y", dc.getHeaderAndBuffer("\n", 2));
		assertEquals("H1|x", dc.getHeaderAndBuffer("\n", 1));
		assertNull(dc.getHeaderAndBuffer("\n", 3));
		assertEquals("1|y", dc.getHeaderAndBuffer(3, 3));
	}
}
