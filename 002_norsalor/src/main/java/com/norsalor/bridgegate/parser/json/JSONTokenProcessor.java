package com.norsalor.bridgegate.parser.json;

/**
 * Handles one kind of JSON token and gives the parser state that follows it.
 */
public interface JSONTokenProcessor {
	/**
	 * The returned state is the one the parser continues with.
	 */
	JSONParserState process(JSONParserState state, BridgeGateJsonToken token);
}
