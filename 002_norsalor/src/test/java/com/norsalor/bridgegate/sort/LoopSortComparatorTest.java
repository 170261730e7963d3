/*
 * Sorts LoopSortValue rows with a LoopSortComparator built from a list of SortKey entries, where
 * the first key compares each row's first value and the second key its second value. The helpers
 * build a key from a data type and a direction and a row from raw values. firstValues reads back
 * each row's first value in sorted order.
 */
package com.norsalor.bridgegate.sort;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class LoopSortComparatorTest {

	/**
	 * The key is made for a delimited layout. Only its data type and its ascending or descending
	 * order are set here.
	 */
	private static SortKey key(String dataType, int order) {
		SortKey k = new SortKey("DELIMITED");
		k.setDataType(dataType);
		k.setOrder(order);
		return k;
	}

	@SuppressWarnings("unchecked")
	private static LoopSortValue value(Object... values) {
		LoopSortValue v = new LoopSortValue();
		v.getValueList().addAll(Arrays.asList(values));
		return v;
	}

	@SuppressWarnings("unchecked")
	private static List<Object> firstValues(List<LoopSortValue> sorted) {
		List<Object> out = new ArrayList<>();
		sorted.forEach(v -> out.add(v.getValueList().get(0)));
		return out;
	}

	@Test
	void numericKeysCompareAsNumbersAndMissingValuesComeFirst() {
		ArrayList<SortKey> keys = new ArrayList<>(Arrays.asList(key("NUMERIC", SortKey.ASCENDING)));
		// The cast passes null as one value rather than as a null varargs array, so that row holds
		// a single missing entry.
		List<LoopSortValue> loops = new ArrayList<>(Arrays.asList(value("10"), value("9"), value((Object) null), value("100")));
		loops.sort(new LoopSortComparator(keys));
		// Numeric comparison puts "9" before "10" and "100", which text order would not. The row
		// with the null value sorts ahead of all of them.
		assertEquals(Arrays.asList(null, "9", "10", "100"), firstValues(loops));
	}

	@Test
	void descendingOrderAndSecondKeyBreaksTies() {
		ArrayList<SortKey> keys = new ArrayList<>(Arrays.asList(key("ALPHA", SortKey.DESCENDING), key("NUMERIC", SortKey.ASCENDING)));
		List<LoopSortValue> loops = new ArrayList<>(Arrays.asList(value("A", "2"), value("B", "5"), value("A", "1")));
		// Worked case: descending ALPHA on the first value puts B first. The two A rows tie on
		// that key, so the ascending NUMERIC second key orders "1" before "2".
		loops.sort(new LoopSortComparator(keys));
		assertEquals("B", loops.get(0).getValueList().get(0));
		assertEquals("1", loops.get(1).getValueList().get(1));
		assertEquals("2", loops.get(2).getValueList().get(1));
	}
}
