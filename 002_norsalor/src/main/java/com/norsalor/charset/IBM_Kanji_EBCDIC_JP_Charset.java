package com.norsalor.charset;

/** IBM Japanese EBCDIC (Latin single-byte) mixed with IBM Kanji, shifted by 0x0E/0x0F. */
public class IBM_Kanji_EBCDIC_JP_Charset extends JapaneseEbcdicCharset {

    public static final String NAME = "IBM-KANJI_EBCDIC-JP";

    public IBM_Kanji_EBCDIC_JP_Charset() {
        // Both tables are set, so 0x0E/0x0F switch between single-byte Latin and Kanji.
        super(NAME, Tables.Latin.TABLE, Tables.IbmKanji.TABLE, Tables.IBM_SO, Tables.IBM_SI);
    }
}
