package com.norsalor.bridgegate.aggregator.token;

/**
 * Text written as it is (a value, or a separator injected by the pipeline).
 */
public class ValueToken extends DataToken {
	private final String data;

	public ValueToken(String data) {
		this.data = data;
	}

	public String getData() {
		return data;
	}

	@Override
	public String toString() {
		// Shows the raw text, including an injected ",".
		return "ValueToken(" + data + ")";
	}
}
