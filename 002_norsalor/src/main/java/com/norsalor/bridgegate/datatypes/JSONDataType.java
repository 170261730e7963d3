package com.norsalor.bridgegate.datatypes;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.Loop;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.aggregator.token.DataToken;
import com.norsalor.bridgegate.aggregator.token.EndInstanceToken;
import com.norsalor.bridgegate.aggregator.token.EndToken;
import com.norsalor.bridgegate.aggregator.token.NullToken;
import com.norsalor.bridgegate.aggregator.token.StartInstanceToken;
import com.norsalor.bridgegate.aggregator.token.StartToken;
import com.norsalor.bridgegate.aggregator.token.ValueToken;

/**
 * JSON output. The aggregator buffers tokens; transform renders one token: a loop is a named
 * array of objects, a field a named member, a repeating field a named array of values. Names are
 * the DESCRIPTION of the template item, as the JSON template builder writes them.
 */
public class JSONDataType extends DataType {
	private static final long serialVersionUID = 1L;

	public JSONDataType() {
		super("JSON");
		fieldDelimiter = "";
		recordDelimiter = "";
	}

	/** Separators come from the token pipeline, so the template's delimiters are not written. */
	@Override
	public boolean appendDelimiter() {
		return false;
	}

	/**
	 * Dropped for the same reason; the shared append path would otherwise write them.
	 */
	@Override
	public void appendDelimiter(StringBuffer sb, String delimiter) {
	}

	public String transform(DataToken token) {
		if (token instanceof ValueToken) {
			String data = ((ValueToken) token).getData();
			// A value token with no data becomes JSON null. The data is written as it is; no
			// quoting or escaping is added here.
			return data == null ? "null" : data;
		}
		if (token instanceof NullToken) {
			return "null";
		}
		if (token instanceof StartToken) {
			TemplateItem item = ((StartToken) token).getItem();
			// Loops and repeating fields open a named array. A plain field writes only its name
			// and colon, and its value token follows.
			return item instanceof Loop ? name(item) + "[" : (item instanceof Field && ((Field) item).isRepeatingField() ? name(item) + "[" : name(item));
		}
		if (token instanceof EndToken) {
			TemplateItem item = ((EndToken) token).getItem();
			return item instanceof Loop || (item instanceof Field && ((Field) item).isRepeatingField()) ? "]" : "";
		}
		if (token instanceof StartInstanceToken) {
			// Each loop instance is one object in the loop's array; field instances add no
			// brackets.
			return ((StartInstanceToken) token).getItem() instanceof Loop ? "{" : "";
		}
		if (token instanceof EndInstanceToken) {
			return ((EndInstanceToken) token).getItem() instanceof Loop ? "}" : "";
		}
		return "";
	}

	private static String name(TemplateItem item) {
		String n = null;
		if (item instanceof Field) {
			n = ((Field) item).getDescr();
		} else if (item instanceof Loop) {
			n = ((Loop) item).getDescription();
		}
		// An item with no description falls back to its name.
		if (n == null || n.isEmpty()) {
			n = item.getName();
		}
		// Written with no escaping: a description Order gives "Order":.
		return "\"" + n + "\":";
	}
}
