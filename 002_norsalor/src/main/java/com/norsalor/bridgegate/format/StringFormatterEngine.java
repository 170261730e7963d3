package com.norsalor.bridgegate.format;

import com.norsalor.bridgegate.Field;

/**
 * A formatter that changes the text only when isProcessData says so; a null value stays null.
 */
public abstract class StringFormatterEngine implements DataFormatter {

	@Override
	public Result format(String data, Field field) {
		// Null is checked first, so isProcessData and formatter never see null data.
		if (data == null || !isProcessData(field)) {
			return new Result(data);
		}
		return new Result(formatter(data, field));
	}

	protected abstract boolean isProcessData(Field field);

	protected abstract String formatter(String data, Field field);
}
