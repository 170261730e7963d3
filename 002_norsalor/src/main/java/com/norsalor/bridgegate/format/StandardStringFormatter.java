package com.norsalor.bridgegate.format;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.TranslatorInfo;

/**
 * Text fields: quotes are stripped when the translation is set up for uncsv processing,
 * otherwise the text is kept as it is.
 */
public class StandardStringFormatter extends StripQuotesFormatterEngine {
	private final TranslatorInfo translatorInfo;

	public StandardStringFormatter(TranslatorInfo translatorInfo) {
		super(translatorInfo);
		this.translatorInfo = translatorInfo;
	}

	@Override
	protected boolean isProcessData(Field field) {
		// With no TranslatorInfo the text is never changed. Otherwise StripQuotesFormatterEngine
		// decides.
		return translatorInfo != null && super.isProcessData(field);
	}
}
