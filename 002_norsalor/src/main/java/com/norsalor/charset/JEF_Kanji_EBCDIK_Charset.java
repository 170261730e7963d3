package com.norsalor.charset;

/** JEF EBCDIK (katakana single-byte) mixed with JEF Kanji, shifted by 0x28/0x29. */
public class JEF_Kanji_EBCDIK_Charset extends JapaneseEbcdicCharset {

    public static final String NAME = "JEF-KANJI_EBCDIK";

    public JEF_Kanji_EBCDIK_Charset() {
        // Katakana single-byte table with JEF Kanji and JEF shift bytes.
        super(NAME, Tables.Kana.TABLE, Tables.JefKanji.TABLE, Tables.JEF_SO, Tables.JEF_SI);
    }
}
