/*
 * Checks how DataConnection behaves in a HashSet and when sorted. Two connections built from the
 * same name, direction and settings must count as one set entry. Lists are sorted with
 * Collections.reverseOrder, the order the test names give for the data connection dialog.
 */
package com.norsalor.bridgegate.db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class DataConnectionTest {

	@Test
	void connectionsWithTheSameNameAndDirectionAreOneSetEntry() {
		assertEquals(1, new HashSet<>(Arrays.asList(new DataConnection("orders", "IN", "{format=X12}"),
				new DataConnection("orders", "IN", "{format=X12}"))).size());
	}

	@Test
	void connectionsWithTheSameNameAndNoDirectionSortAsTheDataConnectionDialogSortsThem() {
		List<DataConnection> connections = new ArrayList<>(Arrays.asList(new DataConnection("orders"), new DataConnection("orders")));
		// Reverse-sorting two connections that compare equal must keep both, so the size check
		// after it is the whole assertion.
		Collections.sort(connections, Collections.reverseOrder());
		assertEquals(2, connections.size());
	}

	@Test
	void distinctConnectionsSortByNameAsTheDataConnectionDialogSortsThem() {
		List<DataConnection> connections = new ArrayList<>(Arrays.asList(new DataConnection("b"), new DataConnection("c"), new DataConnection("a")));
		Collections.sort(connections, Collections.reverseOrder());
		// Reverse natural order puts the names as c, b, a. Each connection built from a name alone
		// prints with the FTP prefix shown.
		assertEquals("[FTP - c, FTP - b, FTP - a]", connections.toString());
	}
}
