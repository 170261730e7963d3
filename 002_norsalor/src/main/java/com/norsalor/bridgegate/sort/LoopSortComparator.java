package com.norsalor.bridgegate.sort;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Orders loop instances by the values collected for their sort keys, key by key. A missing value
 * sorts before any value. Keys of a numeric DATATYPE compare as numbers (values that are not
 * numbers sort after those that are); otherwise values of the same comparable type compare
 * naturally and anything else by its text.
 */
public class LoopSortComparator implements Comparator<LoopSortValue> {

	private final List<?> keyList;

	@SuppressWarnings("rawtypes")
	public LoopSortComparator(ArrayList keyList) {
		// With a null key list every pair compares equal.
		this.keyList = keyList != null ? keyList : new ArrayList<Object>();
	}

	@Override
	public int compare(LoopSortValue a, LoopSortValue b) {
		for (int i = 0; i < keyList.size(); i++) {
			// Each entry must be a SortKey; anything else fails here with ClassCastException.
			SortKey key = (SortKey) keyList.get(i);
			int result = compareValues(valueAt(a, i), valueAt(b, i), key.getDataType());
			if (result != 0) {
				// Descending flips the sign of the whole result, so missing values then sort last.
				return key.isDescending() ? -result : result;
			}
		}
		return 0;
	}

	private static Object valueAt(LoopSortValue lsv, int i) {
		List<?> values = lsv.getValueList();
		// A value list shorter than the key list counts the missing positions as null.
		return i < values.size() ? values.get(i) : null;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	static int compareValues(Object x, Object y, String dataType) {
		if (x == null || y == null) {
			return x == null ? (y == null ? 0 : -1) : 1;
		}
		if (isNumeric(dataType)) {
			BigDecimal nx = toNumber(x), ny = toNumber(y);
			if (nx != null && ny != null) {
				return nx.compareTo(ny);
			}
			if (nx != null || ny != null) {
				// Only one side is a number: it sorts first, e.g. 5 before "n/a".
				return nx != null ? -1 : 1;
			}
		}
		// Same class required, since compareTo between e.g. Integer and Long would throw.
		if (x instanceof Comparable && x.getClass() == y.getClass()) {
			return ((Comparable) x).compareTo(y);
		}
		return x.toString().compareTo(y.toString());
	}

	private static boolean isNumeric(String dataType) {
		return dataType != null && ("NUMERIC".equalsIgnoreCase(dataType) || "NUMBER".equalsIgnoreCase(dataType)
				|| "INTEGER".equalsIgnoreCase(dataType) || "DECIMAL".equalsIgnoreCase(dataType));
	}

	private static BigDecimal toNumber(Object o) {
		try {
			// trim lets " 12 " parse; BigDecimal.compareTo treats 2.0 and 2.00 as equal.
			return new BigDecimal(o.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
