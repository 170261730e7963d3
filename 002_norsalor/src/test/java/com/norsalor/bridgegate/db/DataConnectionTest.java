package com.norsalor.bridgegate.db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

class DataConnectionTest {

	@Test
	void connectionsWithTheSameNameAndDirectionAreOneSetEntry() {
		assertEquals(1, new HashSet<>(Arrays.asList(new DataConnection("orders", "IN", "{format=X12}"),
				new DataConnection("orders", "IN", "{format=X12}"))).size());
	}
}
