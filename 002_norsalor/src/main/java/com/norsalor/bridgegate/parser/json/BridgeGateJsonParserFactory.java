/*
 * Wraps Jackson parsers, made from one shared JsonFactory, in BridgeGateJsonParser.
 */
package com.norsalor.bridgegate.parser.json;

import com.fasterxml.jackson.core.JsonFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Makes token parsers over JSON input.
 */
public final class BridgeGateJsonParserFactory {
	private static final JsonFactory factory = new JsonFactory();

	private BridgeGateJsonParserFactory() {
	}

	public static BridgeGateJsonParser createParser(InputStream in) throws IOException {
		// With a byte stream Jackson detects the Unicode encoding itself; the Reader overload
		// takes text already decoded.
		return new BridgeGateJsonParser(factory.createParser(in));
	}

	public static BridgeGateJsonParser createParser(Reader in) throws IOException {
		return new BridgeGateJsonParser(factory.createParser(in));
	}
}
