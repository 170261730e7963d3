package com.norsalor.bridgegate.parser.json;

import com.fasterxml.jackson.core.JsonToken;
import com.norsalor.bridgegate.data.Option;

/**
 * A JSON token with its text and the name of the field it belongs to (none at top level).
 */
public class BridgeGateJsonToken {
	private final JsonToken token;
	private final String value;
	private final String currentName;

	public BridgeGateJsonToken(JsonToken token, String value, String currentName) {
		this.token = token;
		this.value = value;
		this.currentName = currentName;
	}

	public JsonToken getToken() {
		return token;
	}

	public String getValue() {
		return value;
	}

	public Option<String> getCurrentName() {
		// Empty for tokens at top level, where the name is null.
		return Option.of(currentName);
	}

	@Override
	public String toString() {
		// A top-level token prints its name as "null".
		return token + "(" + currentName + "=" + value + ")";
	}
}
