/*
 * Supplies the lists of encoding names offered for reading, sending and converting data, built
 * from LocalizedText lookups of fixed keys. Four static arrays hold the lists, and every getter
 * returns a fresh copy, so callers can change the result without touching the shared arrays. The
 * adapter-aware getters add one extra entry, the localized "ENCODING_BYTES" text, for six named
 * adapter types. isEncodingInArray localizes a key before searching one of these lists.
 */
package com.norsalor.util;

import com.norsalor.bridgegate.localization.LocalizedText;

import org.apache.commons.lang.ArrayUtils;

public class EncodingUtil {
    /**
     * The 15 get-data entries, resolved once when the class is initialized and not rebuilt
     * afterwards. The entries are the texts LocalizedText returns, not the keys, which is why
     * isEncodingInArray localizes its argument first.
     */
    private static final String[] GET_DATA_ENCODINGS = {LocalizedText.getLocalizedString("DEFAULT_ENCODING"), LocalizedText.getLocalizedString("Cp1252"), LocalizedText.getLocalizedString("UTF-8"), LocalizedText.getLocalizedString("UTF-16"), LocalizedText.getLocalizedString("UTF-16BE"), LocalizedText.getLocalizedString("UTF-16LE"), LocalizedText.getLocalizedString("JISAutoDetect"), LocalizedText.getLocalizedString("OI-Shift_JIS"), LocalizedText.getLocalizedString("ISO-2022-JP"), LocalizedText.getLocalizedString("JIPSE"), LocalizedText.getLocalizedString("KEIS"), LocalizedText.getLocalizedString("EUC-JP"), LocalizedText.getLocalizedString("IBM-JAPAN"), LocalizedText.getLocalizedString("FUJITSU-JAPAN"), LocalizedText.getLocalizedString("Cp1047")};
    /**
     * The 23 input entries: the get-data list without "IBM-JAPAN" and "FUJITSU-JAPAN", plus ten
     * EBCDIC, EBCDIK and JEF variants placed before "Cp1047".
     */
    private static final String[] IN_ENCODINGS = {LocalizedText.getLocalizedString("DEFAULT_ENCODING"), LocalizedText.getLocalizedString("Cp1252"), LocalizedText.getLocalizedString("UTF-8"), LocalizedText.getLocalizedString("UTF-16"), LocalizedText.getLocalizedString("UTF-16BE"), LocalizedText.getLocalizedString("UTF-16LE"), LocalizedText.getLocalizedString("JISAutoDetect"), LocalizedText.getLocalizedString("OI-Shift_JIS"), LocalizedText.getLocalizedString("ISO-2022-JP"), LocalizedText.getLocalizedString("JIPSE"), LocalizedText.getLocalizedString("KEIS"), LocalizedText.getLocalizedString("EUC-JP"), LocalizedText.getLocalizedString("EBCDIC-JP"), LocalizedText.getLocalizedString("EBCDIK-JP"), LocalizedText.getLocalizedString("IBM-KANJI_NO-MIX"), LocalizedText.getLocalizedString("IBM-KANJI_EBCDIC-JP"), LocalizedText.getLocalizedString("IBM-KANJI_EBCDIK-JP"), LocalizedText.getLocalizedString("EBCDIC-JEF"), LocalizedText.getLocalizedString("EBCDIK-JEF"), LocalizedText.getLocalizedString("JEF-KANJI"), LocalizedText.getLocalizedString("JEF-KANJI_EBCDIC"), LocalizedText.getLocalizedString("JEF-KANJI_EBCDIK"), LocalizedText.getLocalizedString("Cp1047")};
    /**
     * The 14 send-data entries: the get-data list minus "JISAutoDetect", kept in the same order.
     */
    private static final String[] SEND_DATA_ENCODINGS = {LocalizedText.getLocalizedString("DEFAULT_ENCODING"), LocalizedText.getLocalizedString("Cp1252"), LocalizedText.getLocalizedString("UTF-8"), LocalizedText.getLocalizedString("UTF-16"), LocalizedText.getLocalizedString("UTF-16BE"), LocalizedText.getLocalizedString("UTF-16LE"), LocalizedText.getLocalizedString("OI-Shift_JIS"), LocalizedText.getLocalizedString("ISO-2022-JP"), LocalizedText.getLocalizedString("JIPSE"), LocalizedText.getLocalizedString("KEIS"), LocalizedText.getLocalizedString("EUC-JP"), LocalizedText.getLocalizedString("IBM-JAPAN"), LocalizedText.getLocalizedString("FUJITSU-JAPAN"), LocalizedText.getLocalizedString("Cp1047")};
    /**
     * The 22 output entries: the input list minus "JISAutoDetect", in the same order.
     */
    private static final String[] OUT_ENCODINGS = {LocalizedText.getLocalizedString("DEFAULT_ENCODING"), LocalizedText.getLocalizedString("Cp1252"), LocalizedText.getLocalizedString("UTF-8"), LocalizedText.getLocalizedString("UTF-16"), LocalizedText.getLocalizedString("UTF-16BE"), LocalizedText.getLocalizedString("UTF-16LE"), LocalizedText.getLocalizedString("OI-Shift_JIS"), LocalizedText.getLocalizedString("ISO-2022-JP"), LocalizedText.getLocalizedString("JIPSE"), LocalizedText.getLocalizedString("KEIS"), LocalizedText.getLocalizedString("EUC-JP"), LocalizedText.getLocalizedString("EBCDIC-JP"), LocalizedText.getLocalizedString("EBCDIK-JP"), LocalizedText.getLocalizedString("IBM-KANJI_NO-MIX"), LocalizedText.getLocalizedString("IBM-KANJI_EBCDIC-JP"), LocalizedText.getLocalizedString("IBM-KANJI_EBCDIK-JP"), LocalizedText.getLocalizedString("EBCDIC-JEF"), LocalizedText.getLocalizedString("EBCDIK-JEF"), LocalizedText.getLocalizedString("JEF-KANJI"), LocalizedText.getLocalizedString("JEF-KANJI_EBCDIC"), LocalizedText.getLocalizedString("JEF-KANJI_EBCDIK"), LocalizedText.getLocalizedString("Cp1047")};

    /**
     * For the six adapter types tested below, the localized "ENCODING_BYTES" text is appended to
     * the get-data list. Matching is exact and case-sensitive, and a null or unknown type gets the
     * plain 15-entry copy. For "FILE" the result has 16 entries, the last being that text.
     */
    public static String[] getGetDataEncodings(final String adapterType) {
        String[] retVal = null;
        if ("BridgeGateSocket".equals(adapterType)) {
            // ArrayUtils.add builds a new array one element longer, taking its component type from
            // its input. The clone is still a String[] at run time, so the cast back to String[]
            // holds despite the Object[] cast on the argument.
            retVal = (String[]) ArrayUtils.add((Object[]) EncodingUtil.GET_DATA_ENCODINGS.clone(), LocalizedText.getLocalizedString("ENCODING_BYTES"));
        } else if ("SOCKET".equals(adapterType)) {
            retVal = (String[]) ArrayUtils.add((Object[]) EncodingUtil.GET_DATA_ENCODINGS.clone(), LocalizedText.getLocalizedString("ENCODING_BYTES"));
        } else if ("MQ Series".equals(adapterType)) {
            retVal = (String[]) ArrayUtils.add((Object[]) EncodingUtil.GET_DATA_ENCODINGS.clone(), LocalizedText.getLocalizedString("ENCODING_BYTES"));
        } else if ("BridgeGateMQSeries".equals(adapterType)) {
            retVal = (String[]) ArrayUtils.add((Object[]) EncodingUtil.GET_DATA_ENCODINGS.clone(), LocalizedText.getLocalizedString("ENCODING_BYTES"));
        } else if ("FILE".equals(adapterType)) {
            retVal = (String[]) ArrayUtils.add((Object[]) EncodingUtil.GET_DATA_ENCODINGS.clone(), LocalizedText.getLocalizedString("ENCODING_BYTES"));
        } else if ("Synchronous Response".equals(adapterType)) {
            retVal = (String[]) ArrayUtils.add((Object[]) EncodingUtil.GET_DATA_ENCODINGS.clone(), LocalizedText.getLocalizedString("ENCODING_BYTES"));
        } else {
            // Other types get no extra entry; the copy keeps callers from writing into the shared
            // array.
            retVal = EncodingUtil.GET_DATA_ENCODINGS.clone();
        }
        return retVal;
    }

    public static String[] getGetDataEncodings() {
        return EncodingUtil.GET_DATA_ENCODINGS.clone();
    }

    public static String[] getInEncodings() {
        return EncodingUtil.IN_ENCODINGS.clone();
    }

    /**
     * Same selection as getGetDataEncodings applied to the 14-entry send list, so the six listed
     * types get 15 entries and any other type, or null, gets 14.
     */
    public static String[] getSendDataEncodings(final String adapterType) {
        String[] retVal = null;
        if ("BridgeGateSocket".equals(adapterType)) {
            retVal = (String[]) ArrayUtils.add((Object[]) EncodingUtil.SEND_DATA_ENCODINGS.clone(), LocalizedText.getLocalizedString("ENCODING_BYTES"));
        } else if ("SOCKET".equals(adapterType)) {
            retVal = (String[]) ArrayUtils.add((Object[]) EncodingUtil.SEND_DATA_ENCODINGS.clone(), LocalizedText.getLocalizedString("ENCODING_BYTES"));
        } else if ("MQ Series".equals(adapterType)) {
            retVal = (String[]) ArrayUtils.add((Object[]) EncodingUtil.SEND_DATA_ENCODINGS.clone(), LocalizedText.getLocalizedString("ENCODING_BYTES"));
        } else if ("BridgeGateMQSeries".equals(adapterType)) {
            retVal = (String[]) ArrayUtils.add((Object[]) EncodingUtil.SEND_DATA_ENCODINGS.clone(), LocalizedText.getLocalizedString("ENCODING_BYTES"));
        } else if ("FILE".equals(adapterType)) {
            retVal = (String[]) ArrayUtils.add((Object[]) EncodingUtil.SEND_DATA_ENCODINGS.clone(), LocalizedText.getLocalizedString("ENCODING_BYTES"));
        } else if ("Synchronous Response".equals(adapterType)) {
            retVal = (String[]) ArrayUtils.add((Object[]) EncodingUtil.SEND_DATA_ENCODINGS.clone(), LocalizedText.getLocalizedString("ENCODING_BYTES"));
        } else {
            retVal = EncodingUtil.SEND_DATA_ENCODINGS.clone();
        }
        return retVal;
    }

    /**
     * Copy without the adapter-specific entry, the same as the fallback of the overload above.
     */
    public static String[] getSendDataEncodings() {
        return EncodingUtil.SEND_DATA_ENCODINGS.clone();
    }

    public static String[] getOutEncodings() {
        return EncodingUtil.OUT_ENCODINGS.clone();
    }

    /**
     * Compares by equals against the localized text of the given key, so pass a key such as
     * "UTF-8" and not its display text. With a null array, ArrayUtils.contains returns false.
     */
    public static boolean isEncodingInArray(final String[] encodingArray, final String encoding) {
        return ArrayUtils.contains((Object[]) encodingArray, (Object) LocalizedText.getLocalizedString(encoding));
    }
}
