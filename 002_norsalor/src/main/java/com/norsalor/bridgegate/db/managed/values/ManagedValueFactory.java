/*
 * Wraps Java values as statement parameters, pairing each with the ManagedDataType it is bound as
 * and the DataValue class that holds it.
 */
package com.norsalor.bridgegate.db.managed.values;

import com.norsalor.bridgegate.db.managed.ManagedDataType;
import com.norsalor.bridgegate.db.managed.ManagedValue;

import java.util.Date;

/**
 * Builds the typed statement parameters. Text that is null or blank gives SQL NULL for the
 * numeric types.
 */
public final class ManagedValueFactory {

	private ManagedValueFactory() {
	}

	public static ManagedValue stringVal(String s) {
		return new ManagedValue(ManagedDataType.STRING, new StringValue(s));
	}

	public static ManagedValue longVal(long l) {
		return new ManagedValue(ManagedDataType.LONG, new LongValue(l));
	}

	public static ManagedValue longVal(String s) {
		// Text is trimmed before parsing, so " 42 " gives 42; text that is not a whole number
		// makes Long.valueOf throw NumberFormatException.
		return new ManagedValue(ManagedDataType.LONG, new LongValue(isBlank(s) ? null : Long.valueOf(s.trim())));
	}

	public static ManagedValue intVal(int i) {
		return new ManagedValue(ManagedDataType.INT, new IntValue(i));
	}

	public static ManagedValue intVal(String s) {
		return new ManagedValue(ManagedDataType.INT, new IntValue(isBlank(s) ? null : Integer.valueOf(s.trim())));
	}

	public static ManagedValue boolVal(Boolean b) {
		return new ManagedValue(ManagedDataType.BOOLEAN, new BooleanValue(b));
	}

	public static ManagedValue bytesVal(byte[] bytes) {
		return new ManagedValue(ManagedDataType.BYTES, new BytesValue(bytes));
	}

	public static ManagedValue floatVal(String s) {
		// Float.valueOf also takes exponent forms, so "1e3" gives 1000.0.
		return new ManagedValue(ManagedDataType.FLOAT, new FloatValue(isBlank(s) ? null : Float.valueOf(s.trim())));
	}

	public static ManagedValue dateVal(Date d) {
		return new ManagedValue(ManagedDataType.DATE, new DateValue(d));
	}

	public static ManagedValue timestampVal(Date d) {
		return new ManagedValue(ManagedDataType.TIMESTAMP, new TimeStampValue(d));
	}

	public static ManagedValue timestampVal(long millis) {
		// Millis count from the Unix epoch; the Date is then bound with the TIMESTAMP type.
		return timestampVal(new Date(millis));
	}

	private static boolean isBlank(String s) {
		// Trimming makes whitespace-only text blank; stringVal skips this check, so a blank string
		// stays a string value.
		return s == null || s.trim().isEmpty();
	}
}
