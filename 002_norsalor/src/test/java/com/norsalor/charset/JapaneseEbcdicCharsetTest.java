/*
 * Encodes and decodes through the Japanese EBCDIC charsets that OI_CharsetProvider returns by
 * name. The tests cover shift bytes around double-byte text, unmappable-character events and their
 * two-byte replacement, and a custom byte mapping. To reach listener, replacement and mapping
 * setters, the tests cast the encoders to the project's coder types.
 */
package com.norsalor.charset;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class JapaneseEbcdicCharsetTest {

    /**
     * CharsetEncoder.encode resets, encodes and flushes in one call, then the bytes left in the
     * buffer are copied to an exact-size array.
     */
    private static byte[] encode(CharsetEncoder e, String s) throws Exception {
        ByteBuffer b = e.encode(CharBuffer.wrap(s));
        byte[] out = new byte[b.remaining()];
        b.get(out);
        return out;
    }

    @Test
    void mixedCharsetsShiftAroundKanjiAndReadBack() throws Exception {
        Charset ibm = OI_CharsetProvider.forName("IBM-KANJI_EBCDIC-JP");
        // 'A' takes one byte, so bytes[1] must be the shift-out (0x0E) before the kanji's two
        // bytes and bytes[4] the shift-in (0x0F) after them.
        byte[] bytes = encode(ibm.newEncoder(), "A\u6F22B");
        assertEquals(0x0E, bytes[1]);
        assertEquals(0x0F, bytes[4]);
        assertEquals("A\u6F22B", new String(bytes, ibm));

        Charset jef = OI_CharsetProvider.forName("JEF-KANJI_EBCDIK");
        // The JEF form also wraps the lone kanji: the test expects one byte before its two bytes
        // and one after, at indexes 0 and 3.
        byte[] jefBytes = encode(jef.newEncoder(), "\u6F22");
        assertEquals(0x28, jefBytes[0]);
        assertEquals(0x29, jefBytes[3]);
        assertEquals("\u6F22", new String(jefBytes, jef));
        assertTrue(jef.contains(OI_CharsetProvider.forName("JEF-KANJI")));
    }

    @Test
    void unmappableCharactersAreReportedAndReplacedInTheirOwnHalf() throws Exception {
        CharsetEncoder e = OI_CharsetProvider.forName("IBM-KANJI_EBCDIC-JP").newEncoder()
                .onUnmappableCharacter(CodingErrorAction.REPLACE);
        List<Integer> events = new ArrayList<>();
        ((IBMJapanEncoder) e).setListener(evt -> events.add(evt.getEventCode()));
        ((Replace2Encoder) e).replaceWith2(new byte[] {0x44, 0x44});
        byte[] bytes = encode(e, "\uD55C");
        assertEquals(List.of(CodingEvent.UNMAPPABLE), events);
        assertArrayEquals(new byte[] {0x0E, 0x44, 0x44, 0x0F}, bytes);
    }

    @Test
    void customMappingWritesTheMappedBytes() throws Exception {
        CustomCharMapping m = new CustomCharMapping();
        m.setSrcCharset("OI-Shift_JIS");
        m.setDestCharset("IBM-KANJI_NO-MIX");
        // The expected output is only the mapped pair, with no shift bytes around it.
        m.addDetail(new byte[] {(byte) 0x88, (byte) 0x9F}, new byte[] {0x45, 0x41});
        CharsetEncoder e = OI_CharsetProvider.forName("IBM-KANJI_NO-MIX").newEncoder();
        ((CustomizableCoder) e).setCustomCharMapping(m);
        String source = new String(new byte[] {(byte) 0x88, (byte) 0x9F}, "Shift_JIS");
        assertArrayEquals(new byte[] {0x45, 0x41}, encode(e, source));
    }
}
