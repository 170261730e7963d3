/*
 * Checks that SortData.sortLines drops the \r of CRLF, can sort descending, and ends with a line
 * break only where the input did.
 */
package com.norsalor.bridgegate.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SortDataTest {

	@Test
	void sortsLinesKeepingTheLastLineBreak() {
		assertEquals("a\nb\nc\n", SortData.sortLines("c\r\na\nb\n", false));
		assertEquals("c\nb\na", SortData.sortLines("a\nc\nb", true));
		assertEquals("", SortData.sortLines("", false));
	}
}
