package com.norsalor.charset;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.util.HashMap;
import java.util.Map;

/**
 * A Japanese EBCDIC charset: single-byte codes, double-byte (Kanji) codes, or both mixed, where a
 * shift-out byte starts double-byte codes and a shift-in byte ends them. IBM uses SO 0x0E and SI
 * 0x0F, JEF (Fujitsu) 0x28 and 0x29.
 * <p>
 * Encoders report each character they cannot write to their {@link EncodeListener}, and write the
 * replacement in the half the character belongs to: the double-byte replacement set with
 * {@link Replace2Encoder#replaceWith2} for a wide character, the ordinary replacement otherwise.
 * A {@link CustomCharMapping} set on an encoder or decoder is applied before the tables.
 */
public abstract class JapaneseEbcdicCharset extends Charset {

    private final CodeTable single;
    private final CodeTable kanji;
    /**
     * Read or written only in a mixed charset. Otherwise these byte values are ordinary codes.
     */
    private final int shiftOut;
    private final int shiftIn;

    /**
     * @param single the single-byte table, or null for a Kanji-only charset
     * @param kanji the double-byte table, or null for a single-byte charset
     */
    JapaneseEbcdicCharset(String name, CodeTable single, CodeTable kanji, int shiftOut, int shiftIn) {
        // A null alias set means the charset has no aliases.
        super(name, null);
        this.single = single;
        this.kanji = kanji;
        this.shiftOut = shiftOut;
        this.shiftIn = shiftIn;
    }

    boolean isMixed() {
        return single != null && kanji != null;
    }

    CodeTable singleTable() {
        return single;
    }

    CodeTable kanjiTable() {
        return kanji;
    }

    @Override
    public boolean contains(Charset cs) {
        if (cs == null) {
            return false;
        }
        if (cs.equals(this)) {
            return true;
        }
        if (!(cs instanceof JapaneseEbcdicCharset)) {
            return false;
        }
        JapaneseEbcdicCharset o = (JapaneseEbcdicCharset) cs;
        // Tables are compared by identity, so only charsets built on the same table objects
        // contain one another. Shift bytes matter only when the other charset is mixed.
        return (o.single == null || o.single == single) && (o.kanji == null || o.kanji == kanji)
                && (o.shiftOut == shiftOut || !o.isMixed());
    }

    @Override
    public CharsetDecoder newDecoder() {
        return new Decoder();
    }

    @Override
    public CharsetEncoder newEncoder() {
        return new Encoder();
    }

    /**
     * The text of one code: one byte as single-byte, two as double-byte (without shift bytes);
     * null when it is no code of this charset.
     */
    String decodeUnit(byte[] bytes) {
        int c = -1;
        if (bytes.length == 1 && single != null) {
            c = single.decode(bytes[0] & 0xFF);
        } else if (bytes.length == 2 && kanji != null) {
            c = kanji.decode(((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF));
        }
        return c < 0 ? null : String.valueOf((char) c);
    }

    /** The text that the bytes of a mapping mean in the named charset; null when it cannot be told. */
    static String meaning(String charsetName, byte[] bytes) {
        try {
            // This package's charsets decode one code without shift bytes. Any other charset
            // decodes the bytes as a whole. Any RuntimeException gives null.
            Charset cs = OI_CharsetProvider.forName(charsetName);
            if (cs instanceof JapaneseEbcdicCharset) {
                return ((JapaneseEbcdicCharset) cs).decodeUnit(bytes);
            }
            return new String(bytes, cs);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private final class Decoder extends CharsetDecoder implements CustomizableCoder {

        private boolean inKanji;
        /** Mapped texts by their source bytes (as ISO-8859-1 text). */
        private Map<String, String> custom;

        Decoder() {
            // defaultReplacement-free: one char per byte is the ratio the table codes give.
            super(JapaneseEbcdicCharset.this, 1.0f, 1.0f);
        }

        @Override
        public void setCustomCharMapping(CustomCharMapping mapping) {
            custom = null;
            if (mapping == null) {
                return;
            }
            custom = new HashMap<String, String>();
            for (MappingDetail d : mapping.getDetails()) {
                String target = meaning(mapping.getDestCharset(), d.destBytes);
                // Details whose target bytes cannot be told in the destination charset are left
                // out.
                if (d.srcBytes != null && target != null) {
                    custom.put(new String(d.srcBytes, java.nio.charset.StandardCharsets.ISO_8859_1), target);
                }
            }
        }

        @Override
        protected void implReset() {
            inKanji = false;
        }

        @Override
        protected CoderResult decodeLoop(ByteBuffer in, CharBuffer out) {
            while (in.hasRemaining()) {
                int pos = in.position();
                int b = in.get(pos) & 0xFF;
                // The state lives in inKanji across calls, so input split over several buffers
                // keeps its half. reset clears it.
                if (isMixed() && (b == shiftOut || b == shiftIn)) {
                    inKanji = b == shiftOut;
                    in.position(pos + 1);
                    continue;
                }
                // A Kanji-only charset always reads two bytes; a mixed one reads two only after
                // shift-out.
                boolean two = kanji != null && (single == null || inKanji);
                int len = two ? 2 : 1;
                // Half a Kanji code stays unread until more input comes. At end of input,
                // CharsetDecoder reports the leftover byte as malformed.
                if (in.remaining() < len) {
                    return CoderResult.UNDERFLOW;
                }
                int code = two ? (b << 8) | (in.get(pos + 1) & 0xFF) : b;
                String text = null;
                if (custom != null) {
                    text = custom.get(two ? "" + (char) b + (char) (code & 0xFF) : "" + (char) b);
                }
                if (text == null) {
                    int c = (two ? kanji : single).decode(code);
                    if (c < 0) {
                        // The whole length is reported, so a skip or a replacement takes both
                        // bytes of a Kanji code together.
                        return CoderResult.unmappableForLength(len);
                    }
                    text = String.valueOf((char) c);
                }
                // Room is checked before the input moves on, so after OVERFLOW the same code is
                // read again.
                if (out.remaining() < text.length()) {
                    return CoderResult.OVERFLOW;
                }
                out.put(text);
                in.position(pos + len);
            }
            return CoderResult.UNDERFLOW;
        }
    }

    private final class Encoder extends CharsetEncoder implements CustomizableCoder, IBMJapanEncoder, Replace2Encoder {

        private boolean inKanji;
        private EncodeListener listener;
        private byte[] replacement2;
        private Map<Character, byte[]> custom;

        Encoder() {
            // defaultReplacement reads the outer class's tables, which are already set here. The
            // maximum of 4 bytes per char also limits how long a replacement set later can be.
            super(JapaneseEbcdicCharset.this, 2.0f, 4.0f, defaultReplacement());
        }

        @Override
        public boolean isLegalReplacement(byte[] repl) {
            // Every byte array is accepted. The default check would decode it with a new decoder,
            // which reads a mixed charset's two-byte code as two single bytes.
            return true;
        }

        @Override
        public void setListener(EncodeListener listener) {
            this.listener = listener;
        }

        @Override
        public void replaceWith2(byte[] replacement) {
            this.replacement2 = replacement;
        }

        @Override
        public void setCustomCharMapping(CustomCharMapping mapping) {
            custom = null;
            if (mapping == null) {
                return;
            }
            custom = new HashMap<Character, byte[]>();
            for (MappingDetail d : mapping.getDetails()) {
                String source = meaning(mapping.getSrcCharset(), d.srcBytes);
                if (source != null && source.length() == 1 && d.destBytes != null && d.destBytes.length > 0) {
                    custom.put(source.charAt(0), d.destBytes);
                }
            }
        }

        @Override
        protected void implReset() {
            inKanji = false;
        }

        /** Tells the listener that the character cannot be written. */
        private void report(char c) {
            if (listener != null) {
                listener.onEncodeEvent(new CodingEvent(CodingEvent.UNMAPPABLE, c));
            }
        }

        @Override
        protected CoderResult implFlush(ByteBuffer out) {
            // Mixed output still in Kanji is closed with shift-in. With no room, OVERFLOW asks the
            // caller to flush again.
            if (inKanji) {
                if (!out.hasRemaining()) {
                    return CoderResult.OVERFLOW;
                }
                out.put((byte) shiftIn);
                inKanji = false;
            }
            return CoderResult.UNDERFLOW;
        }

        @Override
        protected CoderResult encodeLoop(CharBuffer in, ByteBuffer out) {
            while (in.hasRemaining()) {
                int pos = in.position();
                char c = in.get(pos);
                // The custom mapping comes first, so it wins over both tables.
                byte[] bytes = custom == null ? null : custom.get(c);
                if (bytes == null) {
                    // The single-byte table is tried before Kanji, so a character in both is
                    // written as one byte.
                    int code = single == null ? CodeTable.NONE : single.encode(c);
                    if (code != CodeTable.NONE) {
                        bytes = new byte[] {(byte) code};
                    } else if (kanji != null && (code = kanji.encode(c)) != CodeTable.NONE) {
                        // Example: code 0x4541 is written as 0x45, 0x41.
                        bytes = new byte[] {(byte) (code >> 8), (byte) code};
                    }
                }
                boolean unmappable = bytes == null;
                if (unmappable) {
                    CodingErrorAction action = unmappableCharacterAction();
                    // IGNORE reports the character and skips it. REPORT reports it and returns the
                    // error for the caller's action.
                    if (action != CodingErrorAction.REPLACE) {
                        report(c);
                        if (action == CodingErrorAction.REPORT) {
                            return CoderResult.unmappableForLength(1);
                        }
                        in.position(pos + 1);
                        continue;
                    }
                    // A Kanji-only charset uses replacement2 whenever it is set. A mixed one uses
                    // it only for wide characters: U+00E9 gets the ordinary replacement and U+6F22
                    // gets replacement2.
                    bytes = single == null || (kanji != null && replacement2 != null && isWide(c))
                            ? (replacement2 != null ? replacement2 : replacement()) : replacement();
                }
                // Length alone picks the half, and that holds for custom bytes too: two bytes are
                // written in Kanji state, any other length in single-byte state.
                boolean two = bytes.length == 2 && kanji != null;
                boolean shift = isMixed() && two != inKanji;
                // Room is checked before anything is written, so OVERFLOW leaves the state and
                // input as they were.
                if (out.remaining() < bytes.length + (shift ? 1 : 0)) {
                    return CoderResult.OVERFLOW;
                }
                // The report comes only once room is assured, so a retry after OVERFLOW does not
                // report the character twice.
                if (unmappable) {
                    report(c);
                }
                if (shift) {
                    out.put((byte) (two ? shiftOut : shiftIn));
                    inKanji = two;
                }
                out.put(bytes);
                in.position(pos + 1);
            }
            return CoderResult.UNDERFLOW;
        }
    }

    /** True for a character written double-byte: beyond Latin-1, other than half-width katakana. */
    private static boolean isWide(char c) {
        // Example: U+FF71 is half-width katakana, so it takes the ordinary replacement.
        return c > 0xFF && !(c >= '\uFF61' && c <= '\uFF9F');
    }

    /** '?' in the single-byte half, or a full-width question mark in a Kanji-only charset. */
    private byte[] defaultReplacement() {
        if (single != null && single.encode('?') != CodeTable.NONE) {
            return new byte[] {(byte) single.encode('?')};
        }
        int code = kanji == null ? CodeTable.NONE : kanji.encode('\uFF1F');
        return code == CodeTable.NONE ? new byte[] {0x40, 0x40} : new byte[] {(byte) (code >> 8), (byte) code};
    }
}
