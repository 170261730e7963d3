package com.norsalor.charset;

import java.io.Serializable;

/** One entry of a custom character mapping: these bytes in the source charset become those in the target. */
public class MappingDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Either array may be null; ShiftJisCharset skips an entry when the side it looks up is null.
     */
    public byte[] srcBytes;
    public byte[] destBytes;

    public MappingDetail(byte[] srcBytes, byte[] destBytes) {
        this.srcBytes = srcBytes;
        this.destBytes = destBytes;
    }
}
