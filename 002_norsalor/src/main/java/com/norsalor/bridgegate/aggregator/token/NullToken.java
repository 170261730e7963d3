/*
 * A singleton explicit null value; the private constructor leaves getInstance as the only way to
 * get one.
 */
package com.norsalor.bridgegate.aggregator.token;

/**
 * An explicit null value.
 */
public final class NullToken extends DataToken {
	private static final NullToken INSTANCE = new NullToken();

	private NullToken() {
	}

	public static NullToken getInstance() {
		return INSTANCE;
	}
}
