package com.norsalor.bridgegate.format;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.TranslatorInfo;
import com.norsalor.util.DataFormatUtil;

/**
 * Float fields: a value without a decimal point gets the field's implied decimal places.
 */
public class StandardFloatFormatter extends StringFormatterEngine {
	private final TranslatorInfo translatorInfo;

	public StandardFloatFormatter(TranslatorInfo translatorInfo) {
		this.translatorInfo = translatorInfo;
	}

	@Override
	protected boolean isProcessData(Field field) {
		// Always formats. Null data still stays null through StringFormatterEngine.
		return true;
	}

	@Override
	protected String formatter(String data, Field field) {
		// The text is trimmed before precision is applied. This formatter passes true where the
		// integer formatters pass false.
		return DataFormatUtil.applyPrecision(data.trim(), field.getPrecision(), true);
	}
}
