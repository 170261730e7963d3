package com.norsalor.bridgegate.adapter.webservices;

import java.io.Serializable;
import java.util.Map;

/**
 * The login a web service adapter presents, read from its attributes (AUTHENTICATE chooses the
 * kind).
 */
public abstract class Credentials implements Serializable {
	private static final long serialVersionUID = 1L;

	/** No authentication. */
	public static final Credentials NoCredentials = new NoneCredentials();

	/**
	 * Null for a null map or an absent key; any other value is given as its toString.
	 */
	protected static String value(Map<String, String> attributes, String key) {
		if (attributes == null) {
			return null;
		}
		Object v = ((Map<?, ?>) attributes).get(key);
		return v == null ? null : v.toString();
	}
}
