package com.norsalor.bridgegate.db.managed.values;

import java.io.Serializable;
import java.util.Date;

/**
 * A value to bind to a statement, convertible to each JDBC type it may be bound as.
 * toString gives its SQL literal form, for logging.
 */
public interface DataValue extends Serializable {
	byte[] toByteArray();

	/**
	 * The conversions return boxed types, so a value built from null or blank text can answer
	 * null.
	 */
	Long toLong();

	Integer toInt();

	Date toDate();

	Float toFloat();

	String toDatabaseString();

	boolean isNullData();

	Boolean toBoolean();
}
