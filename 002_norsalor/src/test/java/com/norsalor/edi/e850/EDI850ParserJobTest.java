/*
 * Runs EDI850Parser.main on a sample X12 850 purchase order and captures standard output, then
 * checks for echoed segments and for labelled fields such as the order number and ship-to address.
 */
package com.norsalor.edi.e850;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

class EDI850ParserJobTest {

	@Test
	void mainParsesAnX12PurchaseOrderAndPrintsItTranslated() throws Exception {
		String file = Paths.get(getClass().getResource("/edi/po850.edi").toURI()).toString();
		PrintStream stdout = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// UTF-8 here matches the decode of buf below, and the finally puts the real System.out
		// back even when main throws.
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			EDI850Parser.main(new String[] { file });
		} finally {
			System.setOut(stdout);
		}
		String out = buf.toString("UTF-8");
		assertTrue(out.contains("\nBEG*00*SA*4500123**20240101\n"), out);
		assertTrue(out.contains("Purchase Order Number: 4500123\n"), out);
		assertTrue(out.contains("Entity Type: Ship To\nName: ACME WAREHOUSE\nAddress: 100 MAIN ST SPRINGFIELD, IL 62701\n"), out);
		assertTrue(out.contains("PO1*1*10*EA*9.95**VP*WIDGET-1~\nPID*F****BLUE WIDGET~\n"), out);
	}
}
