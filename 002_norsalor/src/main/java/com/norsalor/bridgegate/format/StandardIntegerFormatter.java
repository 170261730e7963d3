package com.norsalor.bridgegate.format;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.TranslatorInfo;
import com.norsalor.util.DataFormatUtil;

/**
 * Integer fields: a value with a decimal point is cut at the point ("12.9" gives "12"), a value
 * without one gets the field's implied decimal places.
 */
public class StandardIntegerFormatter extends StringFormatterEngine {
	private final TranslatorInfo translatorInfo;

	public StandardIntegerFormatter(TranslatorInfo translatorInfo) {
		this.translatorInfo = translatorInfo;
	}

	@Override
	protected boolean isProcessData(Field field) {
		return true;
	}

	@Override
	protected String formatter(String data, Field field) {
		String value = data.trim();
		int decIdx = value.indexOf('.');
		// This truncates rather than rounds: "12.9" gives "12", "-3.7" gives "-3", and ".5" gives
		// an empty string. Text without a point is trimmed before precision is applied.
		return decIdx >= 0 ? value.substring(0, decIdx) : DataFormatUtil.applyPrecision(value, field.getPrecision(), false);
	}
}
