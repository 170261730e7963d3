/*
 * Tests Connection's pattern matching through an empty anonymous subclass. File names are matched
 * against the last segment of a query; the ORDER1.TXT case shows this match ignores case, and **
 * matches any name. Required directories come from the folder segments of a query, and each new
 * parse replaces the previous set.
 */
package com.norsalor.bridgegate.connection;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ConnectionTest {
	private final Connection c = new Connection() {
	};

	@Test
	void matchesFileNamesAgainstTheQueryPattern() {
		assertTrue(c.matchFileDirectory("in/*.txt", "ORDER1.TXT"));
		assertTrue(c.matchFileDirectory("in/order?.edi", "order7.edi"));
		assertFalse(c.matchFileDirectory("in/*.txt", "order.csv"));
		assertTrue(c.matchFileDirectory("**", "anything"));
	}

	@Test
	void requiresTheNamedDirectoriesOfTheQuery() {
		c.parseRequiredDirectories("in/**/orders/*.txt");
		assertTrue(c.containsDirectory("/home/in/2024/orders"));
		assertFalse(c.containsDirectory("/home/in/2024/invoices"));
		c.parseRequiredDirectories("*.txt");
		assertTrue(c.containsDirectory("/anywhere"));
	}
}
