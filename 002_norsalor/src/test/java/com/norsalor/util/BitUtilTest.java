package com.norsalor.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class BitUtilTest {

    @Test
    void packedDecimalCarriesItsSignInTheLastHalfByte() {
        String packed = BitUtil.packLong("-12.3", 3, 1, false);
        assertEquals("\u0000\u0012\u003D", packed);
        assertEquals(-123L, BitUtil.unpackLong(BitUtil.unpackString(packed), packed.length() * 2));
        assertEquals("\u0012\u003F", BitUtil.packLong("123", 2, 0, true));
        assertThrows(IllegalArgumentException.class, () -> BitUtil.packLong("1234", 2, 0, false));
    }

    @Test
    void zonedDecimalCarriesItsSignInTheLastDigit() {
        assertEquals("01K", BitUtil.zoneLong("-12", 3, 0, false));
        assertEquals("01B", BitUtil.zoneLong("12", 3, 0, false));
        assertEquals(-12L, BitUtil.unZoneLong("01K"));
        assertEquals(12L, BitUtil.unZoneLong("012"));
    }
}
