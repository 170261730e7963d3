/*
 * Writes a small 997 SEF file to a temporary folder and checks that the parser takes the document
 * type from the .INI line, keys .SEGS definitions by segment id, and finds a section when its name
 * is given in lower case.
 */
package com.norsalor.bridgegate.importUtils.dr.sef;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SEFTest {

	@Test
	void readsSectionsAndTheTransactionSet(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("997.sef");
		Files.write(file, List.of(".VER 1.6", ".INI", "997,,004 010,X,X12-4010,Functional Acknowledgment", ".SETS",
				"997=^[ST,M][AK1,M]{AK2[AK5,M]}[AK9,M][SE,M]", ".SEGS", "AK1=[479,M][28,M]", "AK9=[715,M][97,M][123,M][2,M]"));
		SEF sef = new SEF(file.toString());
		assertEquals("997", sef.getDocumentType());
		assertEquals("[479,M][28,M]", sef.getDefinitions(".SEGS").get("AK1"));
		assertEquals(1, sef.getSection(".ini").size());
	}
}
