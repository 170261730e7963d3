package com.norsalor.bridgegate.format;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.TranslatorInfo;
import com.norsalor.bridgegate.util.DateUtil;

import java.text.ParsePosition;
import java.util.Date;

/**
 * Date fields: the trimmed text is read with the field's pattern (adjusted to the data); text
 * that does not parse is kept as it is.
 */
public class StandardDateFormatter implements DataFormatter {
	private final TranslatorInfo translatorInfo;

	public StandardDateFormatter(TranslatorInfo translatorInfo) {
		this.translatorInfo = translatorInfo;
	}

	@Override
	public Result format(String data, Field field) {
		// Null input gives a Result holding null, which drops the value.
		if (data == null) {
			return new Result(null);
		}
		String value = data.trim();
		// The pattern is adjusted to the trimmed text before parsing.
		String pattern = DateUtil.fixPatternForData(value, field.getPattern());
		Date date = DateUtil.parseDate(pattern, value, new ParsePosition(0), new StringBuilder());
		// When parsing fails the value is the trimmed String, so consumers must handle both Date
		// and String values.
		return new Result(date != null ? date : value);
	}
}
