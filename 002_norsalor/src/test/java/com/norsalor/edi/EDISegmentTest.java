/*
 * Checks EDISegment: element 0 is the name, an index past the end reads as empty, and a segment
 * with every element blanked prints nothing, not even its terminator.
 */
package com.norsalor.edi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class EDISegmentTest {

	@Test
	void elementsPastTheEndReadEmptyAndClearedSegmentsPrintNothing() {
		EDISegment seg = new EDISegment("NM1*IL*1".split("\\*"));
		assertEquals("NM1", seg.getName());
		assertEquals("", seg.get(9));
		assertEquals("NM1*IL*1~", seg.toString('~', '*'));
		for (int i = 0; i < seg.size(); i++) {
			seg.set(i, "");
		}
		assertTrue(seg.isEmpty());
		assertEquals("", seg.toString('~', '*'));
	}
}
