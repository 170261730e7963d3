package com.norsalor.util;

/** The format of some data: its media type, a short name such as ZIP or XML, and whether it is binary. */
public class FormatDescription {

    private final String mimeType;
    private final String shortName;
    private final boolean binary;

    public FormatDescription(String mimeType, String shortName, boolean binary) {
        this.mimeType = mimeType;
        this.shortName = shortName;
        this.binary = binary;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getShortName() {
        return shortName;
    }

    public boolean isBinary() {
        return binary;
    }

    @Override
    public String toString() {
        return shortName + " (" + mimeType + ")";
    }
}
