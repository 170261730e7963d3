package com.norsalor.charset;

/** IBM Japanese EBCDIK (katakana single-byte) mixed with IBM Kanji, shifted by 0x0E/0x0F. */
public class IBM_Kanji_EBCDIK_JP_Charset extends JapaneseEbcdicCharset {

    public static final String NAME = "IBM-KANJI_EBCDIK-JP";

    public IBM_Kanji_EBCDIK_JP_Charset() {
        // Same Kanji and shift bytes as the EBCDIC variant; only the single-byte table is
        // katakana.
        super(NAME, Tables.Kana.TABLE, Tables.IbmKanji.TABLE, Tables.IBM_SO, Tables.IBM_SI);
    }
}
