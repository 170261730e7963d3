package com.norsalor.bridgegate.aggregator.transform;

import com.norsalor.bridgegate.aggregator.token.DataToken;
import com.norsalor.bridgegate.aggregator.token.ValueToken;

import java.util.Iterator;

/**
 * Puts values in double quotes, except those of INTEGER, FLOAT and BOOLEAN fields that are not
 * set to quote their data.
 */
public class QuoteDataConverter extends FieldTokenFilter {
	@Override
	public Iterator<DataToken> handleValueToken(ValueToken token) {
		// Null values are never quoted and stay null for later filters.
		if (token.getData() == null || !quote()) {
			return passThrough(token);
		}
		return passThrough(new ValueToken("\"" + token.getData() + "\""));
	}

	private boolean quote() {
		// Outside a field, or with quoteData set, every value is quoted; example: an INTEGER 42
		// stays 42, a STRING 42 becomes "42".
		if (current == null || current.isQuoteData()) {
			return true;
		}
		String type = current.getFieldType();
		return !("INTEGER".equals(type) || "FLOAT".equals(type) || "BOOLEAN".equals(type));
	}
}
