package com.norsalor.bridgegate.util;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Period;
import org.joda.time.PeriodType;

import com.norsalor.bridgegate.BGDate;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.data.Some;

/**
 * Date helpers: parsing and formatting with patterns (including the XML_DATETIME, XML_DATE,
 * XML_TIME and MILLISECONDS_SINCE_EPOCH pattern names), and elapsed times written out as
 * "2 Days, 3 Hrs, 4 Mins, 5 Secs".
 */
public final class DateUtil {

    /** Patterns tried, in this order, to recognise a date written in an unknown way. */
    public static final String[] SMART_DATE_PATTERNS = {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm:ss", "MM/dd/yyyy HH:mm:ss",
            "yyyy-MM-dd", "yyyy/MM/dd", "MM/dd/yyyy", "MM-dd-yyyy", "yyyyMMddHHmmss", "yyyyMMdd"};

    public static final String XML_DATETIME = "XML_DATETIME";
    public static final String XML_DATE = "XML_DATE";
    public static final String XML_TIME = "XML_TIME";
    public static final String MILLISECONDS_SINCE_EPOCH = "MILLISECONDS_SINCE_EPOCH";

    private DateUtil() {
    }

    private static SimpleDateFormat strict(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setLenient(false);
        return f;
    }

    /** Parses the whole text with the pattern; null when it does not match. */
    private static Date parseWhole(String value, String pattern) {
        if (value == null || pattern == null) {
            return null;
        }
        try {
            ParsePosition pos = new ParsePosition(0);
            Date d = strict(pattern).parse(value.trim(), pos);
            return d != null && pos.getIndex() == value.trim().length() ? d : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The date with the time of day set to midnight. */
    public static Date removeTime(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** The date pattern of the locale, with a four-digit year. */
    public static String getDataFormat(Locale locale) {
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, locale);
        String pattern = df instanceof SimpleDateFormat ? ((SimpleDateFormat) df).toPattern() : "MM/dd/yyyy";
        return pattern.contains("yyyy") ? pattern : pattern.replace("yy", "yyyy");
    }

    /** True when the whole text is a date in the pattern. */
    public static boolean checkDate(String date, String pattern) {
        return parseWhole(date, pattern) != null;
    }

    /** The text read with the pattern as a Calendar; null when it does not match. */
    public static Calendar convertDateToCalendar(String date, String pattern) {
        Date d = parseWhole(date, pattern);
        if (d == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return c;
    }

    /** The text read with the pattern; None when it does not match. */
    public static Option<Date> parse(String value, String pattern) {
        return Option.of(parseWhole(value, pattern));
    }

    /** The text read with the pattern; null when it does not match. */
    public static Date createDate(String value, String pattern) {
        return parseWhole(value, pattern);
    }

    /** A date written MM/dd/yyyy; null when it is none. */
    public static Date convertDateMMDDYYYY(String value) {
        return parseWhole(value, "MM/dd/yyyy");
    }

    /**
     * A date and time as the locale writes it in short form, or in one of the
     * {@link #SMART_DATE_PATTERNS}; null when it is neither.
     */
    public static Date convertDateTime(String value, Locale locale) {
        if (value == null) {
            return null;
        }
        for (int style : new int[] {DateFormat.SHORT, DateFormat.MEDIUM}) {
            DateFormat df = DateFormat.getDateTimeInstance(style, style, locale);
            df.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date d = df.parse(value.trim(), pos);
            if (d != null && pos.getIndex() == value.trim().length()) {
                return d;
            }
        }
        Calendar c = createCalendarFromString(value);
        return c == null ? null : c.getTime();
    }

    /** The first of the {@link #SMART_DATE_PATTERNS} that the whole text matches. */
    public static Option<String> getDateFormatFromString(String value) {
        for (String p : SMART_DATE_PATTERNS) {
            if (parseWhole(value, p) != null) {
                return Some.of(p);
            }
        }
        return None.of();
    }

    /** The text read with the first of the {@link #SMART_DATE_PATTERNS} it matches; null when none. */
    public static Calendar createCalendarFromString(String value) {
        for (String p : SMART_DATE_PATTERNS) {
            Date d = parseWhole(value, p);
            if (d != null) {
                Calendar c = Calendar.getInstance();
                c.setTime(d);
                return c;
            }
        }
        return null;
    }

    /**
     * An MQ put date and time (yyyyMMddHHmmssSS, hundredths of a second, in GMT), or an XML date
     * time, as a calendar; null when it is neither.
     */
    public static GregorianCalendar getGregorianDateTime(String value) {
        if (value == null) {
            return null;
        }
        String v = value.trim();
        if (v.matches("\\d{14,16}")) {
            SimpleDateFormat f = strict("yyyyMMddHHmmss");
            f.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date d = f.parse(v.substring(0, 14), new ParsePosition(0));
            if (d != null) {
                GregorianCalendar c = new GregorianCalendar();
                long hundredths = v.length() > 14 ? Long.parseLong(v.substring(14)) : 0;
                c.setTimeInMillis(d.getTime() + hundredths * 10);
                return c;
            }
        }
        Date d = parseXMLDateTime(v, false, false);
        if (d == null) {
            return null;
        }
        GregorianCalendar c = new GregorianCalendar();
        c.setTime(d);
        return c;
    }

    /**
     * An XML Schema dateTime (or date, or time) as a date; null when the text is none. A time
     * zone given in the text is kept on the returned {@link BGDate}.
     */
    public static Date parseXMLDateTime(String value, boolean dateOnly, boolean timeOnly) {
        if (value == null) {
            return null;
        }
        try {
            XMLGregorianCalendar x = DatatypeFactory.newInstance().newXMLGregorianCalendar(value.trim());
            boolean hasDate = x.getYear() != javax.xml.datatype.DatatypeConstants.FIELD_UNDEFINED;
            boolean hasTime = x.getHour() != javax.xml.datatype.DatatypeConstants.FIELD_UNDEFINED;
            if ((dateOnly && (!hasDate || hasTime)) || (timeOnly && (hasDate || !hasTime)) || (!dateOnly && !timeOnly && !(hasDate && hasTime))) {
                return null;
            }
            BGDate d = new BGDate(x.toGregorianCalendar().getTime());
            if (x.getTimezone() != javax.xml.datatype.DatatypeConstants.FIELD_UNDEFINED) {
                int minutes = x.getTimezone();
                d.setTimeZone(String.format("%s%02d%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60));
            }
            return d;
        } catch (Exception e) {
            return null;
        }
    }

    /** Reads the text with the pattern from the position; null when it does not match. */
    public static BGDate parseDate(String pattern, String value, ParsePosition pos) {
        return parseDate(pattern, value, pos, null, false);
    }

    /**
     * Reads the text with the pattern from the position; null when it does not match, with the
     * reason added to errors when they are given.
     */
    public static BGDate parseDate(String pattern, String value, ParsePosition pos, StringBuilder errors) {
        return parseDate(pattern, value, pos, errors, false);
    }

    /**
     * Reads the text with the pattern (or one of the pattern names) from the position; null when
     * it does not match, with the reason added to errors when they are given. A lenient parse
     * accepts out-of-range fields (such as month 13) by rolling them over.
     */
    public static BGDate parseDate(String pattern, String value, ParsePosition pos, StringBuilder errors, boolean lenient) {
        if (value == null || pattern == null) {
            return null;
        }
        Date d = null;
        if (MILLISECONDS_SINCE_EPOCH.equals(pattern)) {
            try {
                d = new Date(Long.parseLong(value.trim()));
            } catch (NumberFormatException e) {
                d = null;
            }
        } else if (XML_DATETIME.equals(pattern) || XML_DATE.equals(pattern) || XML_TIME.equals(pattern)) {
            d = parseXMLDateTime(value, XML_DATE.equals(pattern), XML_TIME.equals(pattern));
        } else {
            try {
                SimpleDateFormat f = new SimpleDateFormat(pattern);
                f.setLenient(lenient);
                d = f.parse(value, pos == null ? new ParsePosition(0) : pos);
            } catch (IllegalArgumentException e) {
                d = null;
            }
        }
        if (d == null) {
            if (errors != null) {
                errors.append("Data ").append(value).append(" does not match the date pattern ").append(pattern);
            }
            return null;
        }
        BGDate bg = d instanceof BGDate ? (BGDate) d : new BGDate(d);
        bg.setInPattern(pattern);
        return bg;
    }

    /**
     * The pattern made to fit the data: when the data is shorter than the pattern (a date written
     * without its time), the pattern is cut to the length of the data.
     */
    public static String fixPatternForData(String value, String pattern) {
        if (value == null || pattern == null || pattern.indexOf('\'') >= 0 || value.length() >= pattern.length()) {
            return pattern;
        }
        String cut = pattern.substring(0, value.trim().length());
        return parseWhole(value, cut) != null ? cut : pattern;
    }

    /** True when the text names a time zone (an id such as America/New_York, or an offset). */
    public static boolean validTimeZone(String tz) {
        if (tz == null || tz.isEmpty()) {
            return false;
        }
        try {
            java.time.ZoneId.of(tz);
            return true;
        } catch (Exception e) {
            return tz.matches("(GMT)?[+-]\\d{2}:?\\d{2}");
        }
    }

    /**
     * The date written with the pattern (or one of the pattern names) in the time zone (the
     * default one when null or empty).
     */
    public static String format(Date date, String pattern, String timeZone) {
        TimeZone tz = timeZone == null || timeZone.isEmpty() ? TimeZone.getDefault()
                : TimeZone.getTimeZone(timeZone.startsWith("+") || timeZone.startsWith("-") ? "GMT" + timeZone : timeZone);
        if (MILLISECONDS_SINCE_EPOCH.equals(pattern)) {
            return Long.toString(date.getTime());
        }
        String p = XML_DATETIME.equals(pattern) ? "yyyy-MM-dd'T'HH:mm:ssXXX"
                : XML_DATE.equals(pattern) ? "yyyy-MM-dd" : XML_TIME.equals(pattern) ? "HH:mm:ssXXX" : pattern;
        SimpleDateFormat f = new SimpleDateFormat(p);
        f.setTimeZone(tz);
        return f.format(date);
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /** The date as MM/dd/yyyy; "" for null. */
    public static String formatDateMMddyyyy(Date date) {
        return date == null ? "" : formatDate(date, "MM/dd/yyyy");
    }

    /** The date as MM/dd/yyyy HH:mm; "" for null. */
    public static String formatDateMMddyyyyHHmm(Date date) {
        return date == null ? "" : formatDate(date, "MM/dd/yyyy HH:mm");
    }

    /** The date and time (hours and minutes) as the locale writes them. */
    public static String formatDateTime(Date date, Locale locale) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale).format(date);
    }

    /** The date and time with seconds as the locale writes them. */
    public static String formatDateTimeSS(Date date, Locale locale) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale).format(date);
    }

    /** True when the date (yyMMdd) is before the other (yyMMdd); false when either is no date. */
    public static boolean isDateBeforeCompareDate_yymmdd(String date, String compareDate) {
        Date d = parseWhole(date, "yyMMdd");
        Date c = parseWhole(compareDate, "yyMMdd");
        return d != null && c != null && d.before(c);
    }

    /** An elapsed time in milliseconds as "2 Days, 3 Hrs, 4 Mins, 5 Secs" ("250 ms" under a second). */
    public static String formatTimeString(long millis) {
        return formatTimeString(millis, Locale.getDefault());
    }

    public static String formatTimeString(long millis, Locale locale) {
        if (Math.abs(millis) < 1000) {
            return millis + " ms";
        }
        Period p = new Period(millis, PeriodType.dayTime()).normalizedStandard(PeriodType.dayTime());
        return formatPeriod(p);
    }

    /**
     * The duration from the start as "1 Year, 2 Months, 1 Wk, 3 Days, 4 Hrs, 5 Mins, 6 Secs",
     * counted on the calendar from the start; parts that are 0 are left out.
     */
    public static String formatTimeString(Duration duration, Locale locale, DateTime start) {
        Period p = new Period(start, start.plus(duration), PeriodType.yearMonthDayTime().withMillisRemoved());
        p = new Period(p.getYears(), p.getMonths(), p.getDays() / 7, p.getDays() % 7, p.getHours(), p.getMinutes(),
                p.getSeconds(), 0);
        String s = formatPeriod(p);
        return s.isEmpty() ? "0 Secs" : s;
    }

    private static String formatPeriod(Period p) {
        List<String> parts = new ArrayList<String>();
        add(parts, p.getYears(), "Year", "Years");
        add(parts, p.getMonths(), "Month", "Months");
        add(parts, p.getWeeks(), "Wk", "Wks");
        add(parts, p.getDays(), "Day", "Days");
        add(parts, p.getHours(), "Hr", "Hrs");
        add(parts, p.getMinutes(), "Min", "Mins");
        add(parts, p.getSeconds(), "Sec", "Secs");
        return String.join(", ", parts);
    }

    private static void add(List<String> parts, int n, String one, String many) {
        if (n != 0) {
            parts.add(n + " " + (Math.abs(n) == 1 ? one : many));
        }
    }
}
