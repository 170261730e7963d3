package com.norsalor.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

/**
 * Packed and zoned decimal numbers (as in COBOL records) and bit flags. Byte data is held in
 * strings one character a byte (values 0-255).
 * <ul>
 * <li>Packed: two digits a byte, the last half-byte is the sign: C plus, D minus, F unsigned.</li>
 * <li>Zoned: one digit a character; the last carries the sign: { A-I for +0..+9, } J-R for
 * -0..-9; unsigned numbers are plain digits.</li>
 * </ul>
 */
public final class BitUtil {

    /**
     * The index is the digit: charAt(3) is 'C' for +3 here and 'L' for -3 in ZONE_MINUS.
     */
    private static final String ZONE_PLUS = "{ABCDEFGHI";
    private static final String ZONE_MINUS = "}JKLMNOPQR";

    private BitUtil() {
    }

    /** The digits of the number at the scale (digits after the point), without the point. */
    private static BigInteger unscaled(String number, int scale) {
        // Rounds half up to the scale: "12.345" at scale 2 gives 1235, the unscaled 12.35.
        return new BigDecimal(number.trim()).setScale(scale, RoundingMode.HALF_UP).unscaledValue();
    }

    /** The number as packed decimal of the length in bytes; too many digits is an error. */
    public static String packLong(String number, int length, int scale, boolean unsigned) {
        BigInteger n = unscaled(number, scale);
        String digits = n.abs().toString();
        // Each byte holds two half-bytes, and one half-byte holds the sign, so 3 bytes hold 5
        // digits.
        int width = length * 2 - 1;
        if (digits.length() > width) {
            throw new IllegalArgumentException("Number " + number + " does not fit in " + length + " packed bytes");
        }
        StringBuilder nibbles = new StringBuilder();
        for (int i = digits.length(); i < width; i++) {
            nibbles.append('0');
        }
        // Example: -123 in 3 bytes at scale 0 gives the nibbles 00123D, that is the bytes 0x00
        // 0x12 0x3D. With unsigned set, F is written whatever the sign.
        nibbles.append(digits).append(unsigned ? 'F' : n.signum() < 0 ? 'D' : 'C');
        StringBuilder out = new StringBuilder(length);
        for (int i = 0; i < nibbles.length(); i += 2) {
            out.append((char) Integer.parseInt(nibbles.substring(i, i + 2), 16));
        }
        return out.toString();
    }

    /** The bytes of the text (one a character) as one number, the first byte highest. */
    public static long unpackString(String data) {
        long value = 0;
        for (int i = 0; i < data.length(); i++) {
            // First byte highest. Empty text gives 0, and more than 8 characters shift the first
            // ones out of the long.
            value = (value << 8) | (data.charAt(i) & 0xFF);
        }
        return value;
    }

    /**
     * The packed decimal held in the lowest half-bytes of the value (nibbles of them, the last
     * the sign) as a number.
     */
    public static long unpackLong(long packed, int nibbles) {
        // The lowest half-byte is the sign and the digits are the nibbles-1 above it. Example:
        // 0x123D with 4 nibbles gives -123.
        int sign = (int) (packed & 0xF);
        long result = 0;
        for (int i = nibbles - 1; i >= 1; i--) {
            int d = (int) ((packed >>> (4 * i)) & 0xF);
            if (d > 9) {
                throw new NumberFormatException("Not a packed decimal digit: " + d);
            }
            result = result * 10 + d;
        }
        // B counts as minus too. Any other sign half-byte, C, F or anything else, gives a positive
        // number.
        return sign == 0xD || sign == 0xB ? -result : result;
    }

    /** The number as zoned decimal of the length in characters; too many digits is an error. */
    public static String zoneLong(String number, int length, int scale, boolean unsigned) {
        BigInteger n = unscaled(number, scale);
        String digits = n.abs().toString();
        // Unlike packed, every character is a digit, so length is the digit count.
        if (digits.length() > length) {
            throw new IllegalArgumentException("Number " + number + " does not fit in " + length + " zoned digits");
        }
        StringBuilder out = new StringBuilder(length);
        for (int i = digits.length(); i < length; i++) {
            out.append('0');
        }
        out.append(digits);
        if (!unsigned) {
            int last = out.length() - 1;
            int d = out.charAt(last) - '0';
            // Example: -42 in 4 characters gives 004K, and +42 gives 004B.
            out.setCharAt(last, (n.signum() < 0 ? ZONE_MINUS : ZONE_PLUS).charAt(d));
        }
        return out.toString();
    }

    /** The zoned decimal text as a number. */
    public static long unZoneLong(String data) {
        // Surrounding spaces are ignored. Everything before the last character must parse as a
        // long.
        String s = data.trim();
        if (s.isEmpty()) {
            throw new NumberFormatException("Empty zoned decimal");
        }
        char last = s.charAt(s.length() - 1);
        boolean negative = false;
        int lastDigit;
        if (ZONE_PLUS.indexOf(last) >= 0) {
            lastDigit = ZONE_PLUS.indexOf(last);
        } else if (ZONE_MINUS.indexOf(last) >= 0) {
            lastDigit = ZONE_MINUS.indexOf(last);
            negative = true;
        } else {
            lastDigit = Character.digit(last, 10);
            if (lastDigit < 0) {
                throw new NumberFormatException("Not a zoned decimal: " + data);
            }
        }
        String head = s.substring(0, s.length() - 1);
        // Example: "004K" gives 4 * 10 + 2 = 42, which is then made -42.
        long value = (head.isEmpty() ? 0 : Long.parseLong(head)) * 10 + lastDigit;
        return negative ? -value : value;
    }

    /**
     * The flags (a string of 0 and 1) with the flag at the position (1 is the first on the left)
     * set to the value: 1 (or true) sets it, anything else clears it. Missing flags before it are
     * 0.
     */
    public static String setBitPositionValue(String bits, String position, String value) {
        // The position is 1-based. A position of 0 or less, or one that does not parse, throws.
        int pos = Integer.parseInt(position.trim());
        // Null flags count as empty. Example: "1" with position 4 and value "true" gives "1001".
        StringBuilder sb = new StringBuilder(bits == null ? "" : bits);
        while (sb.length() < pos) {
            sb.append('0');
        }
        boolean on = value != null && ("1".equals(value.trim()) || "true".equalsIgnoreCase(value.trim()));
        sb.setCharAt(pos - 1, on ? '1' : '0');
        return sb.toString();
    }
}
