/*
 * Shift_JIS codec that works one code at a time, so that custom mappings can replace single codes
 * and the width field can limit codes to one length. The decoder finds each code's length, tries
 * the custom map, and otherwise decodes that code alone with the platform Shift_JIS under strict
 * error reporting. The encoder takes one char at a time, tries its custom map, otherwise encodes
 * the char alone with a strict platform encoder, and discards results of the wrong length. Custom
 * maps come from setCustomCharMapping; when that is never called, only the platform tables are
 * used.
 */
package com.norsalor.charset;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.util.HashMap;
import java.util.Map;

/**
 * Shift_JIS that takes a {@link CustomCharMapping}. The -Sgl variant reads and writes only the
 * single-byte codes, the -Dbl variant only the double-byte ones.
 */
final class ShiftJisCharset extends Charset {

    /**
     * With ANY, each code's length comes from its first byte.
     */
    static final int ANY = 0;

    private static final Charset BASE = Charset.forName("Shift_JIS");

    /** The only code length allowed (1 or 2), or ANY. */
    private final int width;

    ShiftJisCharset(String name, int width) {
        super(name, null);
        this.width = width;
    }

    @Override
    public boolean contains(Charset cs) {
        // Also claims every charset that the platform Shift_JIS contains.
        return cs.equals(this) || BASE.contains(cs);
    }

    private static boolean isLeadByte(int b) {
        // Example: 0x82 starts a two-byte code; 0x41 and 0xB1 are single-byte codes.
        return (b >= 0x81 && b <= 0x9F) || (b >= 0xE0 && b <= 0xFC);
    }

    private static String decodeBytes(byte[] bytes) {
        try {
            // A new decoder for each call, set to REPORT, so bad bytes produce null instead of a
            // replacement char; decodeLoop takes null as unmappable.
            return BASE.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            return null;
        }
    }

    @Override
    public CharsetDecoder newDecoder() {
        return new Decoder();
    }

    @Override
    public CharsetEncoder newEncoder() {
        return new Encoder();
    }

    private final class Decoder extends CharsetDecoder implements CustomizableCoder {

        private Map<String, String> custom;

        Decoder() {
            super(ShiftJisCharset.this, 1.0f, 1.0f);
        }

        @Override
        public void setCustomCharMapping(CustomCharMapping mapping) {
            // Cleared first, so passing null removes an earlier mapping.
            custom = null;
            if (mapping != null) {
                custom = new HashMap<String, String>();
                for (MappingDetail d : mapping.getDetails()) {
                    String target = JapaneseEbcdicCharset.meaning(mapping.getDestCharset(), d.destBytes);
                    // Entries with no source bytes, or whose target gives no text, are skipped.
                    if (d.srcBytes != null && target != null) {
                        custom.put(new String(d.srcBytes, java.nio.charset.StandardCharsets.ISO_8859_1), target);
                    }
                }
            }
        }

        @Override
        protected CoderResult decodeLoop(ByteBuffer in, CharBuffer out) {
            while (in.hasRemaining()) {
                int pos = in.position();
                int b = in.get(pos) & 0xFF;
                // With a fixed width, bytes are taken in groups of that size whatever their
                // values.
                int len = width != ANY ? width : isLeadByte(b) ? 2 : 1;
                if (in.remaining() < len) {
                    // Consumes nothing, so an incomplete code at the end of the buffer is read
                    // again once more input arrives; left over at the end of input, the framework
                    // reports it as malformed.
                    return CoderResult.UNDERFLOW;
                }
                byte[] code = new byte[len];
                for (int i = 0; i < len; i++) {
                    code[i] = in.get(pos + i);
                }
                // A custom hit is used as is, even when it is longer than one char.
                String text = custom == null ? null : custom.get(new String(code, java.nio.charset.StandardCharsets.ISO_8859_1));
                if (text == null) {
                    text = decodeBytes(code);
                    // The base result must be exactly one char; in the -Sgl variant a lead byte on
                    // its own is unmappable.
                    if (text == null || text.length() != 1 || (len == 1 && isLeadByte(b))) {
                        return CoderResult.unmappableForLength(len);
                    }
                }
                // Checked before anything is consumed, so after OVERFLOW the same code is decoded
                // again on the next call.
                if (out.remaining() < text.length()) {
                    return CoderResult.OVERFLOW;
                }
                out.put(text);
                in.position(pos + len);
            }
            return CoderResult.UNDERFLOW;
        }
    }

    private final class Encoder extends CharsetEncoder implements CustomizableCoder, Replace2Encoder {

        /**
         * One strict encoder per Encoder, reset before each use in encodeOne.
         */
        private final CharsetEncoder base = BASE.newEncoder().onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT);
        private Map<Character, byte[]> custom;
        private byte[] replacement2;

        Encoder() {
            // The default replacement is double-byte for the -Dbl variant and "?" for the others.
            super(ShiftJisCharset.this, 1.5f, 2.0f, width == 2 ? new byte[] {(byte) 0x81, 0x48} : new byte[] {'?'});
        }

        @Override
        public boolean isLegalReplacement(byte[] repl) {
            // Accepts every byte array, so neither the constructor's default nor a replaceWith
            // argument is test-decoded.
            return true;
        }

        @Override
        public void replaceWith2(byte[] replacement) {
            // When this is never set, replacement() is used for every unmappable char.
            replacement2 = replacement;
        }

        @Override
        public void setCustomCharMapping(CustomCharMapping mapping) {
            custom = null;
            if (mapping != null) {
                custom = new HashMap<Character, byte[]>();
                for (MappingDetail d : mapping.getDetails()) {
                    String source = JapaneseEbcdicCharset.meaning(mapping.getSrcCharset(), d.srcBytes);
                    // Only sources that give exactly one char can serve as keys.
                    if (source != null && source.length() == 1 && d.destBytes != null) {
                        custom.put(source.charAt(0), d.destBytes);
                    }
                }
            }
        }

        private byte[] encodeOne(char c) {
            try {
                base.reset();
                ByteBuffer b = base.encode(CharBuffer.wrap(new char[] {c}));
                byte[] bytes = new byte[b.remaining()];
                b.get(bytes);
                // Example: in -Dbl, 'A' encodes to one byte, so null is returned and the char is
                // unmappable.
                return width == ANY || bytes.length == width ? bytes : null;
            } catch (CharacterCodingException e) {
                return null;
            }
        }

        @Override
        protected CoderResult encodeLoop(CharBuffer in, ByteBuffer out) {
            while (in.hasRemaining()) {
                int pos = in.position();
                char c = in.get(pos);
                // Custom bytes skip the width check in encodeOne.
                byte[] bytes = custom == null ? null : custom.get(c);
                if (bytes == null) {
                    bytes = encodeOne(c);
                }
                if (bytes == null) {
                    // IGNORE and REPLACE are handled in this loop, so the framework only gets
                    // unmappable results back under REPORT.
                    CodingErrorAction action = unmappableCharacterAction();
                    if (action == CodingErrorAction.REPORT) {
                        return CoderResult.unmappableForLength(1);
                    }
                    if (action == CodingErrorAction.IGNORE) {
                        in.position(pos + 1);
                        continue;
                    }
                    // replacement2 is used for chars above 0xFF outside U+FF61-U+FF9F. For
                    // example, an unmappable ideograph gets replacement2, and an unmappable 'é'
                    // (0xE9) gets replacement().
                    bytes = replacement2 != null && c > 0xFF && !(c >= '\uFF61' && c <= '\uFF9F') ? replacement2 : replacement();
                }
                if (out.remaining() < bytes.length) {
                    return CoderResult.OVERFLOW;
                }
                out.put(bytes);
                // One char per step, so each half of a surrogate pair is encoded alone; the strict
                // base encoder rejects it and it becomes unmappable.
                in.position(pos + 1);
            }
            return CoderResult.UNDERFLOW;
        }
    }
}
