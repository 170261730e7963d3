package com.norsalor.bridgegate.aggregator.transform;

import com.norsalor.bridgegate.aggregator.token.DataToken;
import com.norsalor.bridgegate.aggregator.token.ValueToken;
import com.norsalor.bridgegate.util.TextUtil;

import java.util.Iterator;

/**
 * Escapes values for a JSON string: quote, backslash and control characters.
 */
public class EscapeData extends DataTokenFilter {

	@Override
	public Iterator<DataToken> handleValueToken(ValueToken token) {
		// A null value passes as is, so later filters still see a null rather than escaped text.
		return token.getData() == null ? passThrough(token) : passThrough(new ValueToken(TextUtil.escapeJSON(token.getData())));
	}
}
