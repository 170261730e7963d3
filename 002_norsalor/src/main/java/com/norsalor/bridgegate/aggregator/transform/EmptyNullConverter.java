package com.norsalor.bridgegate.aggregator.transform;

import com.norsalor.bridgegate.aggregator.token.DataToken;
import com.norsalor.bridgegate.aggregator.token.NullToken;
import com.norsalor.bridgegate.aggregator.token.ValueToken;

import java.util.Iterator;

/**
 * An empty value of a field becomes a null; a field set to convert null writes "" instead of
 * null.
 */
public class EmptyNullConverter extends FieldTokenFilter {
	@Override
	public Iterator<DataToken> handleValueToken(ValueToken token) {
		// An empty string becomes a null token only when the field does not convert nulls; with
		// convertNull set, "" stays "", the same text a null turns into.
		if (token.getData() != null && token.getData().isEmpty() && !convertNull()) {
			return passThrough(NullToken.getInstance());
		}
		return passThrough(token);
	}

	@Override
	public Iterator<DataToken> handleNullToken(NullToken token) {
		// Outside a field current is null, so the null token passes unchanged.
		return passThrough(convertNull() ? new ValueToken("") : token);
	}

	private boolean convertNull() {
		return current != null && current.getConvertNull();
	}
}
