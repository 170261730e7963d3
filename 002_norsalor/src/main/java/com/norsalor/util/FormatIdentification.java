package com.norsalor.util;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.tika.Tika;

import com.norsalor.util.log.Log;

/**
 * Tells the format of data from its content (Apache Tika's detection). Plain text, and data whose
 * format is not known, give null.
 */
public final class FormatIdentification {

    private static final Tika TIKA = new Tika();

    /** Short names of the media types whose name is not simply their subtype. */
    private static final Map<String, String> SHORT_NAMES = new HashMap<String, String>();

    static {
        SHORT_NAMES.put("application/gzip", "GZ");
        SHORT_NAMES.put("application/x-gzip", "GZ");
        SHORT_NAMES.put("application/x-tar", "TAR");
        SHORT_NAMES.put("application/java-archive", "JAR");
        SHORT_NAMES.put("application/x-bzip2", "BZIP2");
        SHORT_NAMES.put("application/x-rar-compressed", "RAR");
        SHORT_NAMES.put("application/vnd.rar", "RAR");
        SHORT_NAMES.put("text/xml", "XML");
        SHORT_NAMES.put("application/xml", "XML");
    }

    private FormatIdentification() {
    }

    public static FormatDescription identify(File file) {
        try {
            return describe(TIKA.detect(file));
        } catch (IOException e) {
            Log.debug(FormatIdentification.class, "Cannot read " + file, e);
            return null;
        }
    }

    public static FormatDescription identify(URL url) {
        try {
            return describe(TIKA.detect(url));
        } catch (IOException e) {
            Log.debug(FormatIdentification.class, "Cannot read " + url, e);
            return null;
        }
    }

    public static FormatDescription identify(byte[] data) {
        return data == null ? null : describe(TIKA.detect(data));
    }

    private static FormatDescription describe(String mime) {
        if (mime == null || "application/octet-stream".equals(mime) || "text/plain".equals(mime)) {
            return null;
        }
        String shortName = SHORT_NAMES.get(mime);
        if (shortName == null) {
            String sub = mime.substring(mime.indexOf('/') + 1);
            sub = sub.startsWith("x-") ? sub.substring(2) : sub;
            int plus = sub.lastIndexOf('+');
            shortName = (plus >= 0 ? sub.substring(plus + 1) : sub).toUpperCase();
        }
        boolean binary = !(mime.startsWith("text/") || mime.endsWith("xml") || mime.endsWith("json"));
        return new FormatDescription(mime, shortName, binary);
    }
}
