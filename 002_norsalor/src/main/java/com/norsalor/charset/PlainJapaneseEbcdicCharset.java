package com.norsalor.charset;

/** A Japanese EBCDIC charset of single-byte codes only, or of Kanji codes only (no shift bytes). */
final class PlainJapaneseEbcdicCharset extends JapaneseEbcdicCharset {

    PlainJapaneseEbcdicCharset(String name, CodeTable single, CodeTable kanji) {
        // Both shift bytes are -1, so no byte switches between single-byte and Kanji codes.
        super(name, single, kanji, -1, -1);
    }
}
