package com.norsalor.bridgegate.aggregator.transform;

import com.norsalor.bridgegate.aggregator.token.DataToken;
import com.norsalor.bridgegate.aggregator.token.ValueToken;

import java.util.Iterator;

/**
 * Escapes values for a JSON string: quote, backslash and control characters.
 */
public class EscapeData extends DataTokenFilter {

	@Override
	public Iterator<DataToken> handleValueToken(ValueToken token) {
		return token.getData() == null ? passThrough(token) : passThrough(new ValueToken(escape(token.getData())));
	}

	static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length() + 8);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			case '\b': sb.append("\\b"); break;
			case '\f': sb.append("\\f"); break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}
}
