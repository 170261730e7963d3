/*
 * Builds predicates that test whether a template item's description equals a given string. A
 * Field's description is its map name and a Record's is its record type. Any other item gives None
 * and never matches, and Field is tried before Record.
 */
package com.norsalor.bridgegate.function.template;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.Record;
import com.norsalor.bridgegate.TemplateItem;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.data.Some;
import com.norsalor.bridgegate.function.Function;
import com.norsalor.bridgegate.function.Functions;
import com.norsalor.util.GeneralUtil;

public class InboundTemplateFunctions {

	public InboundTemplateFunctions() {
	}

	public static final Function<TemplateItem, Boolean> hasDescription(
			String description) {
		return Functions.<Option<String>>matches(Some.of(description)).compose(getDescription);
	}

	private static Function<TemplateItem, Option<String>> getDescription = new Function<TemplateItem, Option<String>>() {
		@Override
		public Option<String> apply(TemplateItem arg) {
			// The body runs at most once, because it returns on its first pass, so each loop acts
			// as a type test plus cast.
			for (Field f : GeneralUtil.safeCast(arg, Field.class)) {
				return Some.of(f.getMapName());
			}
			for (Record record : GeneralUtil.safeCast(arg, Record.class)) {
				return Some.of(record.getRecordType());
			}
			return None.of();
		}

	};
};
