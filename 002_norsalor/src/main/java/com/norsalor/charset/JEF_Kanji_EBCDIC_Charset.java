package com.norsalor.charset;

/** JEF EBCDIC (Latin single-byte) mixed with JEF Kanji, shifted by 0x28/0x29. */
public class JEF_Kanji_EBCDIC_Charset extends JapaneseEbcdicCharset {

    public static final String NAME = "JEF-KANJI_EBCDIC";

    public JEF_Kanji_EBCDIC_Charset() {
        // JEF shift bytes 0x28/0x29 replace IBM's; the single-byte half is Latin.
        super(NAME, Tables.Latin.TABLE, Tables.JefKanji.TABLE, Tables.JEF_SO, Tables.JEF_SI);
    }
}
