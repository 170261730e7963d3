package com.norsalor.charset;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.HashMap;
import java.util.Map;

/**
 * A code table between characters and single-byte or double-byte codes, read once from one of the
 * Java platform's charsets.
 */
final class CodeTable {

    /**
     * Codes are always between 0 and 0xFFFF, so -1 never clashes with a real one.
     */
    static final int NONE = -1;

    private final Map<Character, Integer> encode = new HashMap<Character, Integer>();
    private final Map<Integer, Character> decode = new HashMap<Integer, Character>();

    private CodeTable() {
    }

    /**
     * The single-byte half of a mixed EBCDIC charset of the platform: every byte but the shift
     * bytes SO (0x0E) and SI (0x0F), read in the charset's single-byte state.
     */
    static CodeTable singleByte(String platformCharset) {
        CodeTable t = new CodeTable();
        Charset cs = Charset.forName(platformCharset);
        for (int b = 0; b < 256; b++) {
            // Shift bytes switch the state instead of standing for a character.
            if (b == 0x0E || b == 0x0F) {
                continue;
            }
            // Each byte goes to a new decoder by itself, so it is read in the charset's starting
            // single-byte state.
            String s = decode(cs, new byte[] {(byte) b});
            // Bytes that are malformed or unmappable, or that decode to more than one char, get no
            // entry.
            if (s != null && s.length() == 1) {
                t.add(s.charAt(0), b);
            }
        }
        return t;
    }

    /** The double-byte codes first*second of the platform charset with both bytes in [low, high]. */
    static CodeTable doubleByte(String platformCharset, int low, int high) {
        CodeTable t = new CodeTable();
        Charset cs = Charset.forName(platformCharset);
        for (int b1 = low; b1 <= high; b1++) {
            for (int b2 = low; b2 <= high; b2++) {
                String s = decode(cs, new byte[] {(byte) b1, (byte) b2});
                // A decode that gives the replacement character counts as no code.
                if (s != null && s.length() == 1 && s.charAt(0) != '\uFFFD') {
                    // Example: bytes 0x45, 0x41 give code 0x4541.
                    t.add(s.charAt(0), (b1 << 8) | b2);
                }
            }
        }
        return t;
    }

    private static String decode(Charset cs, byte[] bytes) {
        // REPORT makes a failed decode throw, and that gives null instead of a silent replacement.
        CharsetDecoder d = cs.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT);
        try {
            CharBuffer out = d.decode(ByteBuffer.wrap(bytes));
            return out.toString();
        } catch (CharacterCodingException e) {
            return null;
        }
    }

    private void add(char c, int code) {
        decode.put(code, c);
        // When several codes decode to one character, they all decode, but it encodes to the first
        // code found in loop order.
        if (!encode.containsKey(c)) {
            encode.put(c, code);
        }
    }

    /** The code of the character, or NONE. */
    int encode(char c) {
        Integer code = encode.get(c);
        return code == null ? NONE : code;
    }

    /** The character of the code, or -1. */
    int decode(int code) {
        Character c = decode.get(code);
        // The return type is int so that -1 can sit beside every char value.
        return c == null ? -1 : c;
    }
}
