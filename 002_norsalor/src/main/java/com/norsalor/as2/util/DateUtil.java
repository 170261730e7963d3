/*
 * Formats and parses dates through DateTimeFormatter objects cached per pattern string, all bound
 * to the system default time zone. Four patterns are loaded when the class initialises, and any
 * other pattern is built and cached by getDateFormat on first use.
 */
package com.norsalor.as2.util;

import java.text.ParseException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class DateUtil {
    
    private static final ConcurrentHashMap<String, DateTimeFormatter> formatters = new ConcurrentHashMap<String, DateTimeFormatter>(5);
    private static final Object lockObject = new Object();

    static {
        init();
    }
    
    public static String formatDate(String format, Date value) {
        DateTimeFormatter fmt = getDateFormat(format);
    // The instant is rendered in the system default zone held by the cached formatter.
    return fmt.format(value.toInstant());
    }
    
    /**
     * calculateGMT is not used. Subtracting the zone offset, including daylight saving, moves the
     * time to GMT; for example, at UTC+1 one hour is subtracted.
     */
    public static String formatDate(String format, boolean calculateGMT) {
        long now = System.currentTimeMillis();
        long offset = TimeZone.getDefault().getOffset(now) * -1L;
        return formatDate(format, new Date(now + offset));
    }
    
    public static Date parseDate(String format, String value) throws ParseException {
        DateTimeFormatter fmt = getDateFormat(format);
    // The text is read as a local date-time with no zone and then placed in the system default
    // zone, so the pattern must give both a date and a time of day.
    LocalDateTime dateTime = LocalDateTime.parse(value, fmt);
    return Date.from(dateTime.atZone(ZoneId.systemDefault()).toInstant());
    }
    
    private static DateTimeFormatter getDateFormat(String format) {
        // The lock-free read serves cached patterns; the second lookup under lockObject makes
        // concurrent first requests for a new pattern store a single formatter. An invalid pattern
        // makes ofPattern throw and nothing is cached.
        DateTimeFormatter df = formatters.get(format);
        if (df == null) {
            synchronized(lockObject) {
                df = formatters.get(format);
                if (df == null) {
                    df = DateTimeFormatter.ofPattern(format).withZone(ZoneId.systemDefault());
                    formatters.put(format, df);
                }
            }
        }
        return df;
    }
  
    private static void init() {
        try {
            formatters.put("EEE, dd MMM yyyy HH:mm:ss", DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss").withZone(ZoneId.systemDefault()));
            formatters.put("ddMMyyyyHHmmssSZ", DateTimeFormatter.ofPattern("ddMMyyyyHHmmssSZ").withZone(ZoneId.systemDefault()));
            formatters.put("MM-dd-yy-HH-mm-ss", DateTimeFormatter.ofPattern("MM-dd-yy-HH-mm-ss").withZone(ZoneId.systemDefault()));
            // Differs from the first pattern only by a trailing space, so the two are separate
            // cache keys.
            formatters.put("EEE, dd MMM yyyy HH:mm:ss ", DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss ").withZone(ZoneId.systemDefault()));
        } catch (Exception e) {
            // Patterns not stored here are built on demand later by getDateFormat.
            e.printStackTrace();
        }
    }
}
