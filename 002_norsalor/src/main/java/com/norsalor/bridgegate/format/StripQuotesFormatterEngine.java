/*
 * Removes quotes from string field values through DataFormatUtil.stripQuotes, and applies only
 * when the translator settings mark the data as uncsv.
 */
package com.norsalor.bridgegate.format;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.TranslatorInfo;
import com.norsalor.util.DataFormatUtil;

public class StripQuotesFormatterEngine extends StringFormatterEngine {

	private TranslatorInfo translatorInfo;

	public StripQuotesFormatterEngine(TranslatorInfo translatorInfo){
		this.translatorInfo = translatorInfo;
	}

	@Override
	protected boolean isProcessData(Field field) {
		// The decision ignores the field and depends only on the translator's uncsv flag.
		return translatorInfo.isUncsv();
	}

	@Override
	protected String formatter(String data, Field field) {
		String retVal = data;
		// Inbound JSON uses the two-argument stripQuotes form with true; all other data uses the
		// one-argument form.
		if (translatorInfo != null && translatorInfo.isInboundJSON()){
			retVal = DataFormatUtil.stripQuotes(data, true);
		}else{
			retVal = DataFormatUtil.stripQuotes(data);
		}
		return retVal;
	}
}
