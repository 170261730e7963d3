package com.norsalor.charset;

/** Told of the events of an encoder. */
public interface EncodeListener {
    /**
     * Called during encoding, on the thread doing the encoding.
     */
    void onEncodeEvent(CodingEvent evt);
}
