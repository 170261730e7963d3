package com.norsalor.util;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base32;

/**
 * Time-based one-time passwords (RFC 6238): six digits from HMAC-SHA1 of the 30-second time step,
 * with the shared secret written in base 32.
 */
public final class TimeBasedOneTimePasswordUtil {

    private static final long TIME_STEP_MILLIS = 30000L;

    private TimeBasedOneTimePasswordUtil() {
    }

    /**
     * True when the number is the password of the current time, or of a time up to windowMillis
     * before or after it.
     */
    public static boolean validateCurrentNumber(String base32Secret, int number, long windowMillis)
            throws GeneralSecurityException {
        long now = System.currentTimeMillis();
        // The window is rounded to whole steps. For example, now 95000 and window 30000 check
        // steps 2 to 4.
        long lastStep = (now + windowMillis) / TIME_STEP_MILLIS;
        for (long step = (now - windowMillis) / TIME_STEP_MILLIS; step <= lastStep; step++) {
            // step * TIME_STEP_MILLIS is the start of the step, and generateNumber divides it back
            // to the same step.
            if (number == generateNumber(base32Secret, step * TIME_STEP_MILLIS)) {
                return true;
            }
        }
        return false;
    }

    /** The six-digit password of the secret at the time. */
    static int generateNumber(String base32Secret, long timeMillis) throws GeneralSecurityException {
        // Spaces are removed and letters upper-cased, so a secret written in groups or in lower
        // case decodes the same way.
        byte[] key = new Base32().decode(base32Secret.replace(" ", "").toUpperCase());
        long step = timeMillis / TIME_STEP_MILLIS;
        byte[] data = new byte[8];
        // The step is written as an 8-byte big-endian counter, with the low byte last.
        for (int i = 7; i >= 0; i--) {
            data[i] = (byte) step;
            step >>>= 8;
        }
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key, "HmacSHA1"));
        byte[] hash = mac.doFinal(data);
        // The low four bits of the last byte choose an offset of 0 to 15, so offset + 3 stays
        // inside the 20-byte SHA-1 hash.
        int offset = hash[hash.length - 1] & 0xF;
        // Masking the top bit leaves a non-negative 31-bit value.
        int binary = ((hash[offset] & 0x7F) << 24) | ((hash[offset + 1] & 0xFF) << 16)
                | ((hash[offset + 2] & 0xFF) << 8) | (hash[offset + 3] & 0xFF);
        // Only the last six digits are kept, and leading zeros are lost in the int, so callers
        // compare numbers rather than text.
        return binary % 1000000;
    }
}
