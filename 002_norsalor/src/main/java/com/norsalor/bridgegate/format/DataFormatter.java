package com.norsalor.bridgegate.format;

import com.norsalor.bridgegate.Field;

/**
 * Turns an inbound text value into the value stored for a field of a given type.
 */
public interface DataFormatter {
	/**
	 * data may be null. StringFormatterEngine and StandardDateFormatter answer null data with a
	 * Result holding null.
	 */
	Result format(String data, Field field);

	/** The formatted value (a String, Date, ...; null drops the value). */
	final class Result {
		private final Object value;

		public Result(Object value) {
			this.value = value;
		}

		public Object getValue() {
			return value;
		}
	}
}
