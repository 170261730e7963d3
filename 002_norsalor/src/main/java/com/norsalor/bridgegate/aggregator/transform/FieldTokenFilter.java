package com.norsalor.bridgegate.aggregator.transform;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.aggregator.token.DataToken;
import com.norsalor.bridgegate.aggregator.token.EndToken;
import com.norsalor.bridgegate.aggregator.token.StartToken;

import java.util.Iterator;

/**
 * A filter that knows the field whose tokens pass: current, from the field's start to its end
 * (null outside a field).
 */
public class FieldTokenFilter extends DataTokenFilter {
	protected Field current;

	@Override
	public Iterator<DataToken> handleStartToken(StartToken token) {
		if (token.getItem() instanceof Field) {
			// Only field starts set current; the start of a loop inside a field leaves it as is.
			current = (Field) token.getItem();
		}
		return passThrough(token);
	}

	@Override
	public Iterator<DataToken> handleEndToken(EndToken token) {
		// Identity check: the end of any other item, such as an enclosing loop, keeps current.
		if (token.getItem() == current) {
			current = null;
		}
		return passThrough(token);
	}
}
