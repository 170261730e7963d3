package com.norsalor.charset;

/** An encoder for a Japanese EBCDIC charset (IBM or JEF), which reports its events to a listener. */
public interface IBMJapanEncoder {
    /**
     * Only one listener is kept; null stops the reports.
     */
    void setListener(EncodeListener listener);
}
