package com.norsalor.bridgegate.util;

import java.util.UUID;

/** Unique ids. */
public final class UID {

    private UID() {
    }

    /** A new unique id: 32 lower-case hex digits. */
    public static String getUID() {
        // Removing the four hyphens from the 36-character UUID text leaves its 32 hex digits.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** The bytes as lower-case hex, two digits a byte. */
    public static String hexEncode(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask also drops the sign extension of negative bytes, so (byte) 0xAB gives "ab",
            // high nibble first.
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
