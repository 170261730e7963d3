package com.norsalor.bridgegate.format;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.TranslatorInfo;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.workflow.StatusContainer;
import com.norsalor.util.BitUtil;
import com.norsalor.util.DataFormatUtil;

/**
 * Packed decimal fields (two digits a byte): unpacked to a number with the field's implied
 * decimal places; on failure a translation error is reported and the raw text kept.
 */
public class StandardPackedIntFormatter extends StringFormatterEngine {
	private final TranslatorInfo translatorInfo;
	private final StatusContainer statusContainer;

	public StandardPackedIntFormatter(TranslatorInfo translatorInfo, StatusContainer statusContainer) {
		this.translatorInfo = translatorInfo;
		this.statusContainer = statusContainer;
	}

	@Override
	protected boolean isProcessData(Field field) {
		return true;
	}

	@Override
	protected String formatter(String data, Field field) {
		try {
			// Each input character counts as one byte of two digits, so 3 characters give a digit
			// count of 6. The text is not trimmed first.
			long wholeNum = BitUtil.unpackLong(BitUtil.unpackString(data), data.length() * 2);
			return DataFormatUtil.applyPrecision("" + wholeNum, field.getPrecision(), false);
		} catch (Exception e) {
			if (statusContainer != null) {
				statusContainer.addTranslationError(LocalizedText.encodeKey("ERR_UNPACK_INT") + LocalizedText.encodeKey("_FIELD_") + field.getMapName());
			}
			return data;
		}
	}
}
