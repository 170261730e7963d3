package com.norsalor.charset;

/**
 * The code tables of the Japanese EBCDIC charsets, read on first use from the platform's IBM
 * charsets and EUC-JP:
 * <ul>
 * <li>single-byte Latin (EBCDIC): the single-byte half of IBM 939; katakana (EBCDIK): of IBM 930.
 * JEF's EBCDIC and EBCDIK use the same tables.</li>
 * <li>IBM Kanji: IBM 300 (double-byte codes 0x40-0xFE).</li>
 * <li>JEF Kanji: JIS X 0208 with both bytes in 0xA1-0xFE, as EUC-JP writes it.</li>
 * </ul>
 */
final class Tables {

    private Tables() {
    }

    static final class Latin {
        /**
         * Each table sits in its own holder class, so it is read only when that class is first
         * used.
         */
        static final CodeTable TABLE = CodeTable.singleByte("x-IBM939");
    }

    static final class Kana {
        static final CodeTable TABLE = CodeTable.singleByte("x-IBM930");
    }

    static final class IbmKanji {
        static final CodeTable TABLE = CodeTable.doubleByte("x-IBM300", 0x40, 0xFE);
    }

    static final class JefKanji {
        static final CodeTable TABLE = CodeTable.doubleByte("EUC-JP", 0xA1, 0xFE);
    }

    /**
     * Shift-out starts Kanji codes and shift-in returns to single-byte ones. IBM uses 0x0E/0x0F,
     * JEF uses 0x28/0x29.
     */
    static final int IBM_SO = 0x0E;
    static final int IBM_SI = 0x0F;
    static final int JEF_SO = 0x28;
    static final int JEF_SI = 0x29;
}
