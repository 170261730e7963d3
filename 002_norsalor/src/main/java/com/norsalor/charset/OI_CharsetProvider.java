/*
 * Maps the program's charset names to Charset objects, shared by the static forName and by the
 * provider methods the platform calls. Each charset is built the first time its name is asked for
 * and cached, so later lookups, in any letter case, return the same instance. All lookups go
 * through own(), which is synchronized, so two first lookups at once still create only one object.
 */
package com.norsalor.charset;

import java.nio.charset.Charset;
import java.nio.charset.spi.CharsetProvider;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The program's own charsets: the Japanese EBCDIC ones (IBM and JEF, single-byte, Kanji-only and
 * mixed) and Shift_JIS with custom mappings. It is registered as a charset provider, so their
 * names also work with Charset.forName and new String(bytes, name).
 */
public class OI_CharsetProvider extends CharsetProvider {

    /**
     * Canonical spelling and order of every name served here; charsets() lists the charsets in
     * this order.
     */
    private static final List<String> NAMES = java.util.Arrays.asList("EBCDIC-JP", "EBCDIK-JP", "EBCDIC-JEF", "EBCDIK-JEF",
            "IBM-KANJI_NO-MIX", "JEF-KANJI", IBM_Kanji_EBCDIC_JP_Charset.NAME, IBM_Kanji_EBCDIK_JP_Charset.NAME,
            JEF_Kanji_EBCDIC_Charset.NAME, JEF_Kanji_EBCDIK_Charset.NAME, "OI-Shift_JIS", "OI-Shift_JIS-Sgl",
            "OI-Shift_JIS-Dbl");

    /**
     * Cache keyed by canonical name, read and written only inside own(), so the class lock guards
     * it.
     */
    private static final Map<String, Charset> CHARSETS = new LinkedHashMap<String, Charset>();

    /**
     * The charset of the name: one of the program's own (names compared without case), or else the
     * platform's. Throws IllegalArgumentException (UnsupportedCharsetException) for an unknown name.
     */
    public static Charset forName(String name) {
        Charset own = own(name);
        // Falls back to the platform only when own() finds no match; a null name reaches
        // Charset.forName, which throws IllegalArgumentException.
        return own != null ? own : Charset.forName(name);
    }

    private static synchronized Charset own(String name) {
        if (name == null) {
            return null;
        }
        String key = null;
        // The matched canonical spelling becomes the key, so "ebcdic-jp" and "EBCDIC-JP" share one
        // cache entry.
        for (String n : NAMES) {
            if (n.equalsIgnoreCase(name)) {
                key = n;
            }
        }
        if (key == null) {
            return null;
        }
        Charset cs = CHARSETS.get(key);
        // Built lazily, so a table in Tables is loaded only when a charset that uses it is first
        // requested.
        if (cs == null) {
            cs = create(key);
            CHARSETS.put(key, cs);
        }
        return cs;
    }

    private static Charset create(String name) {
        // Only names from NAMES reach here, so the default branch handles just "OI-Shift_JIS",
        // with no width limit.
        switch (name) {
            case "EBCDIC-JP":
            case "EBCDIC-JEF":
                // The IBM and JEF names share one single-byte table, and no Kanji table is passed.
                return new PlainJapaneseEbcdicCharset(name, Tables.Latin.TABLE, null);
            case "EBCDIK-JP":
            case "EBCDIK-JEF":
                return new PlainJapaneseEbcdicCharset(name, Tables.Kana.TABLE, null);
            case "IBM-KANJI_NO-MIX":
                return new PlainJapaneseEbcdicCharset(name, null, Tables.IbmKanji.TABLE);
            case "JEF-KANJI":
                return new PlainJapaneseEbcdicCharset(name, null, Tables.JefKanji.TABLE);
            case IBM_Kanji_EBCDIC_JP_Charset.NAME:
                return new IBM_Kanji_EBCDIC_JP_Charset();
            case IBM_Kanji_EBCDIK_JP_Charset.NAME:
                return new IBM_Kanji_EBCDIK_JP_Charset();
            case JEF_Kanji_EBCDIC_Charset.NAME:
                return new JEF_Kanji_EBCDIC_Charset();
            case JEF_Kanji_EBCDIK_Charset.NAME:
                return new JEF_Kanji_EBCDIK_Charset();
            case "OI-Shift_JIS-Sgl":
                return new ShiftJisCharset(name, 1);
            case "OI-Shift_JIS-Dbl":
                return new ShiftJisCharset(name, 2);
            default:
                return new ShiftJisCharset(name, ShiftJisCharset.ANY);
        }
    }

    @Override
    public Charset charsetForName(String charsetName) {
        // Returns null for unknown names, which lets the platform go on to its other providers.
        return own(charsetName);
    }

    @Override
    public Iterator<Charset> charsets() {
        // Iterating builds every charset and so loads every table.
        List<Charset> all = new ArrayList<Charset>();
        for (String n : NAMES) {
            all.add(own(n));
        }
        return all.iterator();
    }
}
