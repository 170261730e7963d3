package com.norsalor.bridgegate.util;

import com.google.common.collect.Interner;
import com.google.common.collect.Interners;

/** Shares one copy of equal strings that many objects hold (names, ids). */
public final class StringFactory {

    private static final Interner<String> STRINGS = Interners.newWeakInterner();

    private StringFactory() {
    }

    /** The shared copy of the string; null stays null. */
    public static String newString(String s) {
        return s == null ? null : STRINGS.intern(s);
    }
}
