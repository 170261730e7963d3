package com.norsalor.charset;

/** An encoder with a second, double-byte replacement for the characters it cannot write as double-byte. */
public interface Replace2Encoder {
    /**
     * In ShiftJisCharset a null replacement goes back to the ordinary replacement for every
     * character.
     */
    void replaceWith2(byte[] replacement);
}
