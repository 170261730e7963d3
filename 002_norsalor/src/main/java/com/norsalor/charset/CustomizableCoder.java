package com.norsalor.charset;

/** An encoder or decoder that applies a custom character mapping before its own tables. */
public interface CustomizableCoder {
    /**
     * Null removes the mapping. A new mapping replaces the one set before.
     */
    void setCustomCharMapping(CustomCharMapping mapping);
}
