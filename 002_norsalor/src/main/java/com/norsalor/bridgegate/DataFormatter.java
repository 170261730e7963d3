/*
 * Converts one inbound value per getData call into the outbound text for a mapped field. getData
 * reads the field's settings and, unless disabled, re-encodes the value through the output
 * charset's replacement rules. It then applies global replacements and any named conversion
 * function, and branches on the field type to pad, pack, zone, or format a number or date. Padding
 * counts encoded bytes, and Japanese double-byte output gets shift-in/shift-out bytes and
 * ideographic spaces. Errors go to the StatusContainer with a location built by formatRecordInfo.
 * getData stores the current field, map name, record type and keep-original flag in instance
 * fields that the helpers read, so one instance handles one value at a time.
 */
package com.norsalor.bridgegate;

import com.norsalor.bridgegate.datatypes.DataType;
import com.norsalor.bridgegate.datatypes.IDataType;
import com.norsalor.bridgegate.datatypes.JSONDataType;
import com.norsalor.bridgegate.datatypes.XMLDataType;
import com.norsalor.bridgegate.db.ReportFieldPersister;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.DateUtil;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.bridgegate.workflow.IWorkflowItem;
import com.norsalor.bridgegate.workflow.StatusContainer;
import com.norsalor.bridgegate.workflow.Translate;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.charset.CodingEvent;
import com.norsalor.charset.CustomCharMapping;
import com.norsalor.charset.CustomizableCoder;
import com.norsalor.charset.EncodeListener;
import com.norsalor.charset.IBMJapanEncoder;
import com.norsalor.charset.IBM_Kanji_EBCDIC_JP_Charset;
import com.norsalor.charset.IBM_Kanji_EBCDIK_JP_Charset;
import com.norsalor.charset.JEF_Kanji_EBCDIC_Charset;
import com.norsalor.charset.JEF_Kanji_EBCDIK_Charset;
import com.norsalor.charset.OI_CharsetProvider;
import com.norsalor.charset.Replace2Encoder;
import com.norsalor.util.BitUtil;
import com.norsalor.util.DataFormatUtil;
import com.norsalor.util.GeneralUtil;
import com.norsalor.util.log.Log;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.MalformedInputException;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.apache.commons.codec.CodecPolicy;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;
import org.json.XML;

/**
 * Helpers called here without a local definition are inherited from DataFormatUtil, for example
 * applyPrecision, replace, mask, getSubString, conversionFunction, deIdentify and getErrors.
 */
public class DataFormatter extends DataFormatUtil
{
    private static final long serialVersionUID = 1L;
    /**
     * Full-width ideographic space, used in place of a configured plain space for Kanji output;
     * the padding code treats each copy as two output bytes.
     */
    public static final String IDEO_SPACE = "\u3000";
    /**
     * Shift-out and shift-in byte values for one charset family; padByByteLen and replaceUndefined
     * switch to the JEF_ pair below when the output charset is a JEF variant.
     */
    public final static int IBM_SHIFT_OUT = 14;
    public final static int IBM_SHIFT_IN = 15;
    /**
     * Alternative shift-out and shift-in pair, chosen when the output charset contains
     * JEF_KANJI_CHARSET or is named EBCDIC-JEF or EBCDIK-JEF.
     */
    public final static int JEF_SHIFT_OUT = 40;
    public final static int JEF_SHIFT_IN = 41;
    /**
     * Either charset stays null if the provider cannot resolve its name; the lookup failure is
     * only logged at debug level.
     */
    private static final Charset IBM_KANJI_CHARSET;
    private static final Charset JEF_KANJI_CHARSET;

    static {
        Charset ibm = null;
        try {
            ibm = OI_CharsetProvider.forName("IBM-KANJI_NO-MIX");
        }
        catch (IllegalArgumentException ex) {
            if (Log.isDebug(DataFormatter.class))
                Log.debug(DataFormatter.class, ex);
        }
        IBM_KANJI_CHARSET = ibm;
        Charset jef = null;
        try {
            jef = OI_CharsetProvider.forName("JEF-KANJI");
        }
        catch (IllegalArgumentException ex) {
            if (Log.isDebug(DataFormatter.class))
                Log.debug(DataFormatter.class, ex);
        }
        JEF_KANJI_CHARSET = jef;
    }

    /**
     * Field currently being formatted; getData and setField assign it, and getCharsetName,
     * formatRecordInfo, the padders and the error messages all read it.
     */
    private Field field = null;
    /**
     * Type used when a field has no type of its own; set through setDefaultFieldType.
     */
    private String defaultFieldType = null;
    /**
     * Output file type from the template header's FILETYPE entry; it decides the quote character,
     * whether quoting is skipped for JSON, XML escaping, and the two-character quote reserve for
     * fixed-length files.
     */
    private IDataType fileType = null;
    /**
     * Copied from the field on each getData call and used only inside error messages.
     */
    private String mapName = null;
    private String recordType = null;
    /**
     * Replacements applied to every non-null value before conversion functions run, unless the
     * field ignores global substitution; the template constructor replaces this list.
     */
    private ArrayList globalReplaceList = new ArrayList(1);

    /**
     * Refreshed from the field at each getData call; when false, a failed conversion yields an
     * empty string instead of the input.
     */
    private boolean keepOriginalDataOnError = true;
    private StatusContainer statusContainer = null;
    /**
     * Inbound record number, kept as text and shown unchanged in location messages; setInRecordCnt
     * ignores null.
     */
    private String inRecordCnt = "0";
    /**
     * Count of output records already written; formatRecordInfo shows this plus one as the record
     * being built.
     */
    private long outRecordCnt = 0;
    /**
     * Workflow Translate step found through the status container's item id; it supplies custom
     * character mappings per charset pair.
     */
    private Translate translate;
    /**
     * Custom character mapping given to customizable encoders; replaceUndefined may swap it for
     * one call and restores it in its finally block.
     */
    private CustomCharMapping ccMapping;
    private WFSession wfSession;

    /**
     * Output template; when null the default encoding is used and replaceUndefined returns strings
     * unchanged.
     */
    private OutputTemplateXMLParser outbound;
    private final String charsetName;
    /**
     * Once set by replaceUndefined, getData skips that method for every later value on this
     * instance.
     */
    private boolean skipReplaceUndefined = false;

    /**
     * Only the charset is set; with no template, replaceUndefined passes values through unchanged.
     */
    public DataFormatter() {
        charsetName = BridgeGateController.getDefaultEncoding();
    }

    /**
     * Builds a formatter for one output template: charset from the template, Translate step and
     * custom mapping from the workflow session, file type and global replacements from the header
     * map.
     */
    public DataFormatter(OutputTemplateXMLParser otxp, HashMap templateHeader, StatusContainer newStatusContainer, WFSession wfSession) {
        outbound = otxp;
        // The output charset comes from the template when there is one, otherwise from the
        // controller's default.
        if (outbound != null)
            charsetName = outbound.getCharsetName();
        else
            charsetName = BridgeGateController.getDefaultEncoding();

        statusContainer = newStatusContainer;
        this.wfSession = wfSession;

        // The Translate step is looked up only when the status container, its item id and the
        // session are all present; any other workflow item type leaves translate null.
        if (statusContainer != null) {
            String itemId = statusContainer.getItemId();

            if (wfSession != null && itemId != null) {
                IWorkflowItem wfItem = wfSession.getWorkflow().getWfItemById(itemId);

                if (wfItem instanceof Translate) {
                    this.translate = (Translate)wfItem;
                    // The Translate step gets the session so its later custom mapping lookups can
                    // use it.
                    this.translate.setWfSession(wfSession);
                }
            }
        }

        if (translate != null)
            ccMapping = translate.getCustomCharMapping();

        if (templateHeader != null) {
            fileType = DataType.getDataType((String) templateHeader.get("FILETYPE"));
            String globalReplace = (String) templateHeader.get("GLOBAL_REPLACE");
            // GLOBAL_REPLACE entries are parsed first, so they sit at the front of the list.
            globalReplaceList = Replace.getReplaceListFromString(globalReplace);
            globalReplace = (String) templateHeader.get("GLOBAL_DATA_TYPE_REPLACE");

            // GLOBAL_DATA_TYPE_REPLACE entries are appended after the global ones, or become the
            // whole list when the first list came back null or empty.
            if (globalReplace != null) {
                if (globalReplaceList != null && globalReplaceList.size() > 0)
                    globalReplaceList.addAll(Replace.getReplaceListFromString(globalReplace));
                else
                    globalReplaceList = Replace.getReplaceListFromString(globalReplace);
            }
        }
    }

    /**
     * Charset for the current field: a non-empty field encoding override wins, canonicalised,
     * except the values PACKED_INT and ZONED_INT, which name numeric encodings rather than
     * charsets and fall back to the formatter's charset.
     */
    private String getCharsetName() {
        if (field != null) {
            String encOverride = field.getEncodingOverride();

            if (hasData(encOverride) && !"PACKED_INT".equals(encOverride) && !"ZONED_INT".equals(encOverride)) {
                return GeneralUtil.getCanonicalCharsetName(encOverride);
            }
        }

        return charsetName;
    }

    /**
     * Formats an integer field: applies the field's precision, shifts the decimal point right by
     * precisionOut, drops the fraction and formats with the pattern. For example, if
     * applyPrecision leaves "12.345" and precisionOut is 2, the value becomes 1234.5, then 1234;
     * pattern "NNN" becomes "000" and prints "1234", and length 6 with the default fill gives
     * "001234".
     */
    protected String formatDecimal(String dataString, int length, String fillChar,
        String padDir, String pattern, boolean padData) {
        // Blank or null input skips conversion and goes straight to padding, so a blank value
        // becomes all fill characters.
        if (dataString != null && dataString.trim().length() > 0) {
            try {
                DecimalFormat df = null;

                if (pattern != null && pattern.length() > 0) {
                    // In these patterns N marks a digit slot and is rewritten to DecimalFormat's
                    // zero digit.
                    String cleanPattern = pattern.replaceAll("N", "0"); //$NON-NLS-1$ //$NON-NLS-2$
                    df = new DecimalFormat(cleanPattern);
                }

                String decimalStr = applyPrecision(dataString.trim(), field.getPrecision(), false);
                BigDecimal bd = new BigDecimal(decimalStr);

                // A positive precisionOut scales the value so implied decimal places survive the
                // integer cut below.
                if (field.getPrecisionOut() > 0)
                    bd = bd.movePointRight(field.getPrecisionOut());

                // toBigInteger truncates toward zero, so 1234.9 becomes 1234 and -1234.9 becomes
                // -1234.
                BigInteger bi = bd.toBigInteger();

                if (df != null)
                    dataString = df.format(bi);
                else
                    dataString = bi.toString();
            }
            catch (Exception e) {
                if (statusContainer != null) {
                    String errMsg = dataString;

                    // The literal NaN is reported with a localized "not a number" message rather
                    // than echoed.
                    if (dataString.equals("NaN"))
                        errMsg = LocalizedText.encodeKey("ERR_NOT_A_NUMBER");

                    if (errMsg == null || errMsg.length() == 0)
                        errMsg = LocalizedText.encodeKey("_ERR_NO_IN_DATA_FOR_FIELD_");
                    
                    statusContainer
                        .addCompoundTransError(
                            LocalizedText.encodeKey("ERR_CONV_INT_OUT_REC_") // "Error converting Output Record:"  //$NON-NLS-1$
                                + LocalizedText.encodeKey("_RECORD_TYPE_") // " Record Type:"
                                + recordType 
                                + LocalizedText.encodeKey("_MAP_") // " Map:" 
                                + mapName
                                + LocalizedText.encodeKey("_PATTERN_") // " Pattern:"
                                + pattern,
                            LocalizedText.encodeKey("_DATA_") + errMsg); // " Data:"
                }

                // With keep-original off, the failed value is replaced by an empty string, which
                // padding then fills completely.
                if (!keepOriginalDataOnError) {
                    dataString = "";
                }
            }
        }

        // Numbers default to zero fill on the left, so they are right-justified.
        if (fillChar == null) {
            fillChar = "0";
        }

        if (padDir == null) {
            padDir = "LEFT";
        }

        return padByByteLen(dataString, length, fillChar, padDir);
    }

    /**
     * Formats a date with the pattern in the chosen output zone, then pads it by byte length. Zone
     * choice: a null timeZone means the JVM default; "INBOUND" with a BGDate means the zone the
     * BGDate carries, or the default if it has none.
     */
    public String formatDate(Date dateValue, int length, String fillChar,
        String padDir, String pattern, String timeZone) {
        String dateString = "";

        if (dateValue != null) {
            // With no pattern, the Date's own toString text is used and no zone logic runs.
            if (pattern != null) {
                try {
                    String outputTZ = timeZone;

                    if (outputTZ == null) {
                        outputTZ = TimeZone.getDefault().getID();
                    }

                    if (dateValue instanceof BGDate) {
                        if ((timeZone != null) && timeZone.equals("INBOUND")) {
                            outputTZ = ((BGDate) dateValue).getTimeZone();
                        }

                        if (outputTZ == null) {
                            outputTZ = TimeZone.getDefault().getID();
                        }
                    }

                    // An empty zone or "Z" is not validated; any other zone that DateUtil rejects
                    // is reported, but formatting still goes ahead with it.
                    if (outputTZ.length() > 0 && !"Z".equals(outputTZ)) {
                        if (!DateUtil.validTimeZone(outputTZ)) {
                            if (statusContainer != null) {
                                statusContainer
                                    .addCompoundTransError(
                                        LocalizedText.encodeKey("ERR_CONV_DATE_TZ_OUT_REC_") // "Error converting Output Record"  //$NON-NLS-1$
                                            + LocalizedText.encodeKey("_RECORD_TYPE_") // " Record Type:"
                                            + recordType
                                            + LocalizedText.encodeKey("_MAP_") // " Map:"
                                            + mapName
                                            + LocalizedText.encodeKey("_FIELD_") // "Field:"
                                            + field.getDescr()
                                            + LocalizedText.encodeKey("_PATTERN_") // " Pattern:"
                                            + pattern
                                            + LocalizedText.encodeKey("_TIMEZONE_") // "TimeZone:"
                                            + outputTZ, 
                                        LocalizedText.encodeKey("_DATA_")
                                            + dateValue); // " Data:"
                            }
                        }
                    }

                    // The BGDate records both the resolved output zone and the requested setting,
                    // which may be the INBOUND marker.
                    if (dateValue instanceof BGDate) {
                        ((BGDate) dateValue).setOutTimeZone(outputTZ);
                        ((BGDate) dateValue).setOrigOutTZ(timeZone);
                    }

                    dateString = DateUtil.format(dateValue, pattern, outputTZ);
                }
                catch (Exception e) {
                    e.printStackTrace();

                    if (statusContainer != null)
                        statusContainer
                            .addCompoundTransError(
                                LocalizedText.encodeKey("ERR_CONV_DATE_OUT_REC_") // "Error converting Output Record"  //$NON-NLS-1$
                                    + LocalizedText.encodeKey("_RECORD_TYPE_") // " Record Type:"
                                    + recordType 
                                    + LocalizedText.encodeKey("_MAP_") // " Map:" 
                                    + mapName
                                    + LocalizedText.encodeKey("_FIELD_") // " Field: "
                                    + field.getDescr(),
                                LocalizedText.encodeKey("_DATA_") + dateValue); // " Data:"

                    // On failure the empty date string stays empty unless keep-original is off,
                    // and it is empty either way, so a failed date pads to all fill characters.
                    if (!keepOriginalDataOnError) {
                        dateString = "";
                    }
                }
            }
            else {
                dateString = dateValue.toString();
            }
        }

        // Dates default to space fill on the right, so they are left-justified.
        if (fillChar == null) {
            fillChar = " ";
        }

        if (padDir == null) {
            padDir = "RIGHT";
        }

        dateString = padByByteLen(dateString, length, fillChar, padDir);

        return dateString;
    }

    /**
     * Formats a float field: applies precision, then either rounds to the pattern's decimals or
     * truncates to them, then formats with the pattern and pads by byte length. NaN input is
     * turned into the localized not-a-number text and padded like any value.
     */
    public String formatFloat(String dataString, int length, String fillChar,
        String padDir, String pattern, boolean padData, int precision, boolean round) {
        if ("NaN".equals(dataString))
            dataString = LocalizedText.encodeKey("ERR_NOT_A_NUMBER");
        else if ((dataString != null) && (dataString.trim().length() > 0)) {
            dataString = applyPrecision(dataString, precision, true);

            // Rounding uses the decimals counted in the pattern; see roundFloat(String, String).
            if (round)
                dataString = roundFloat(dataString, pattern);
            else {
                try {
                    // Only values with a decimal point are truncated. The decimal count is the
                    // number of characters after the pattern's point, taken from the negative
                    // subpattern after ';' when the value is negative and one exists.
                    if (dataString != null && dataString.contains(".")) {
                        double fvalue = Double.parseDouble(dataString);
                        String[] patterns = pattern.split(";");
                        int idxdec;

                        if ((fvalue < 0) && (patterns.length > 1))
                            idxdec = patterns[1].contains(".") ? patterns[1].length() - patterns[1].indexOf(".") - 1 : 0;
                        else
                            idxdec = patterns[0].contains(".") ? patterns[0].length() - patterns[0].indexOf(".") - 1 : 0;

                        // Truncates by scaling up and casting to long. The 1e-6 absorbs binary
                        // error: with pattern "0.00", 0.29 * 100 is 28.999999999999996, and the
                        // added 1e-6 makes the cast give 29, so the result is "0.29" and not
                        // "0.28".
                        long ivalue = (long)((fvalue * Math.pow(10, idxdec)) + 1e-6);
                        // Dividing back yields a double's text, for example 314 / 100.0 gives
                        // "3.14".
                        dataString = "" + ivalue / Math.pow(10, idxdec);
                    }
                }
                catch (Exception ex)
                {
                }
            }

            if ((pattern != null) && (pattern.length() > 0)) {
                try {
                    // A pattern ending in N uses the trailing-zero handling of
                    // formatCustomPattern_N; any other pattern goes directly to DecimalFormat.
                    if (pattern.endsWith("N")) {
                        dataString = formatCustomPattern_N(pattern, dataString, round);
                    }
                    else {
                        if (dataString != null) {
                            DecimalFormat df = new DecimalFormat(pattern);
                            double dblValue = Double.parseDouble(dataString.trim());
                            dataString = df.format(dblValue);
                        }
                    }
                }
                catch (NullPointerException | NumberFormatException npe) {
                    if (statusContainer != null) {
                        statusContainer
                            .addCompoundTransError(
                                LocalizedText.encodeKey("ERR_CONV_FLOAT_OUT_REC_") // "Error converting Output Record:"  //$NON-NLS-1$
                                    + LocalizedText.encodeKey("_RECORD_TYPE_") // " Record Type:"
                                    + recordType 
                                    + LocalizedText.encodeKey("_MAP_") // " Map:"
                                    + mapName
                                    + LocalizedText.encodeKey("_PATTERN_") // " Pattern:"
                                    + pattern
                                    + LocalizedText.encodeKey("_FIELD_") // " Field:"
                                    + field.getDescr(),
                                    LocalizedText.encodeKey("_DATA_") + dataString); // " Data:"
                    }

                    if (!keepOriginalDataOnError) {
                        dataString = "";
                    }
                }
            }
        }

        // Same zero fill and left padding as integers.
        if (fillChar == null) {
            fillChar = "0";
        }

        if (padDir == null) {
            padDir = "LEFT";
        }

        return padByByteLen(dataString, length, fillChar, padDir);
    }

    /**
     * Rounds to a fixed number of decimals for packed and zoned fields, half up through
     * Math.round. For example, "2.345" with 2 gives 234.5, rounded to 235, then "2.35". Values
     * without a point, or that fail to parse, come back unchanged.
     */
    private String roundFloat(String dataString, int idxdec) {
        if (dataString != null && dataString.contains(".")) {
            String roundedNumber;

            try {
                double fvalue = Double.parseDouble(dataString);
                fvalue = Math.round(fvalue * Math.pow(10, idxdec));
                roundedNumber = "" + fvalue / Math.pow(10, idxdec);
            }
            catch (NumberFormatException ne) {
                roundedNumber = dataString;
            }

            return roundedNumber;
        }

        return dataString;
    }

    /**
     * Rounds to the number of decimals the pattern shows, using the negative subpattern for
     * negative values when present. With pattern "0.0", "2.46" gives 24.6, rounded to 25, then
     * "2.5". A pattern without a point rounds to a whole number, so "3.6" becomes "4". Non-numeric
     * text or any failure returns the input unchanged.
     */
    private String roundFloat(String dataString, String pattern) {
        if (dataString != null && dataString.contains(".")) {
            String roundedNumber;

            try {
                if (TextUtil.isNumeric(dataString)) {
                    double fvalue = Double.parseDouble(dataString);
                    if (!pattern.contains(".")) {
                        // Math.round on a double returns a long, so the result has no fraction.
                        roundedNumber = "" + Math.round(fvalue);
                    } else {
                        String[] patterns = pattern.split(";");
                        int idxdec;

                        if ((fvalue < 0) && (patterns.length > 1))
                            idxdec = patterns[1].length() - patterns[1].indexOf(".") - 1;
                        else
                            idxdec = patterns[0].length() - patterns[0].indexOf(".") - 1;

                        fvalue = Math.round(fvalue * Math.pow(10, idxdec));
                        roundedNumber = "" + fvalue / Math.pow(10, idxdec);
                    }
                } else
                    roundedNumber = dataString;
            }
            catch (Exception ne) {
                roundedNumber = dataString;
            }

            return roundedNumber;
        }

        return dataString;
    }

    /**
     * Formats with the N pattern read as zero digits, then drops the fraction only when it is
     * entirely zero. With "0.NN", "2.0" formats as "2.00" and becomes "2"; "1.5" formats as "1.50"
     * and is returned as "1.50", because stripping ends at '5' and the trailing-point check fails.
     */
    private String formatCustomPattern_N(String pattern, String dataString, boolean round) {
        String cleanPattern = pattern.replaceAll("N", "0"); //$NON-NLS-1$ //$NON-NLS-2$

        // used to trim decimal place
        DecimalFormat df = new DecimalFormat(cleanPattern);
        double dblValue = Double.valueOf(dataString.trim()).doubleValue();
        dataString = df.format(dblValue);

        StringBuilder tempStr = new StringBuilder(dataString);

        // strip trailing zeros
        try {
        	// Walks back from the end deleting '0' characters until the first non-zero; for "0.00"
        	// that leaves "0.".
        	for (int i = dataString.length() - 1; i >= 0; i--) {
	            if (dataString.charAt(i) == '0')
	                tempStr.deleteCharAt(i);
	            else
	            	break;
            }
        }
        catch (Exception ex) {
        }

        // strip trailing decimal
        if (tempStr.length() >= 1 && tempStr.charAt(tempStr.length() - 1) == '.') {
            // Reaching the point means the whole fraction was zero, so the stripped text without
            // the point is returned.
            tempStr.deleteCharAt(tempStr.length() - 1);
            return tempStr.toString();
        }

        // Otherwise the formatted text, zeros included, is returned, not the stripped copy.
        return dataString;
    }

    /**
     * Pads or cuts by character count, not by encoded bytes.
     */
    public String padString(String dataString, int length, char fillChar, String padDir) {
        return padByStrLen(dataString, length, "" + fillChar, padDir);
    }

    /**
     * Pads or truncates to length characters. For example, "AB" with length 5, fill "*" and RIGHT
     * gives "AB***", and "ABCDE" with length 3 gives "ABC". A negative length means no fixed
     * length, and the data is returned as is.
     */
    private String padByStrLen(String dataString, int length, String fillChar, 
        String padDir) {
        String retVal = dataString;

        try {
            if (fillChar == null)
                fillChar = " ";

            if (padDir == null)
                padDir = "RIGHT";
    
            if (dataString == null)
                dataString = "";
    
            int dataLength = dataString.length();
    
            if (length < 0)
                length = dataLength;
    
            // A two-character value whose second byte, in the platform default encoding, is zero
            // is exempt when length is 1: it is neither reported nor truncated and comes back
            // unchanged.
            if (dataLength > length
                && !(length == 1 && dataLength == 2 && (int)dataString.getBytes()[1] == 0)) {
                // Truncation is reported only when the field asks for it; the value is cut either
                // way.
                if (field.reportTruncationError())
                    statusContainer
                        .addTranslationError(LocalizedText
                            .encodeKey("ERR_DATA_TRUNCATED_") // "Data Truncated"
                            + " " + formatRecordInfo());

                retVal = dataString.substring(0, length);
            }
            else if (dataLength < length) {
                retVal = appendFillChar(dataString, length - dataLength, padDir, fillChar);
            }
        }
        catch (Exception e) {
            statusContainer
                .addTranslationError(LocalizedText.encodeKey("ERR_PAD_OUT_DATA_")
                    + " " + dataString + formatRecordInfo()); // "Error Padding Output Data:"

            if (Log.isDebug(getClass())) 
                Log.debug(getClass(), " padByStrLen() Error:", e);
        }

        return retVal;    
    }

    /**
     * Location text for the field currently held by the formatter.
     */
    public String formatRecordInfo() {
        return formatRecordInfo(field, false);
    }

    public String formatRecordInfo(Field reportField) {
        return formatRecordInfo(reportField, false);
    }

    /**
     * Builds a location suffix for error messages: the localized data-location text with the
     * inbound count and the next outbound number (outRecordCnt + 1), then the record name or,
     * failing that, the record type, then the first non-empty of description (labelled variable
     * when isVar), attribute name, element name, name and toString. A null field gives an empty
     * string.
     */
    public String formatRecordInfo(Field reportField, boolean isVar) {
        StringBuilder errorStr = new StringBuilder();

        if (reportField != null) {
            DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("ERR_DATA_LOCATION_MSG"));
            dt.setNextPlaceHolder("" + inRecordCnt);
            dt.setNextPlaceHolder("" + (outRecordCnt + 1));
            errorStr.append(dt.getText());

            if (TextUtil.toString(reportField.getOutboundRecordName()).length() > 0)
                errorStr
                    .append(LocalizedText.encodeKey("_RECORD_")).append(reportField
                        .getOutboundRecordName());
            else if (TextUtil.toString(reportField.getRecordType()).length() > 0)
                errorStr
                    .append(LocalizedText.encodeKey("LBL_REC_TYPE"))
                        .append(reportField.getRecordType());

            if (TextUtil.toString(reportField.getDescr()).length() > 0) {
                if (isVar)
                    errorStr
                        .append(" " + LocalizedText.encodeKey("_VARIABLE_"))
                            .append(reportField.getDescr());
                else
                    errorStr
                        .append(" " + LocalizedText.encodeKey("_FIELD_"))
                            .append(reportField.getDescr());
            }
            else if (reportField.isAttribute() && TextUtil.toString(reportField.getAttribName()).length() > 0)
                errorStr
                    .append(" " + LocalizedText.encodeKey("ATTR_TO_STRING"))
                        .append(reportField.getAttribName());
            else if (TextUtil.toString(reportField.getElementName()).length() > 0)
                errorStr
                    .append(" " + LocalizedText.encodeKey("_ELEMENT_"))
                        .append(reportField.getElementName());
            else if (TextUtil.toString(reportField.getName()).length() > 0)
                 errorStr
                    .append(" " + LocalizedText.encodeKey("NAME_")).append(reportField.getName());
            else if (TextUtil.toString(reportField.toString()).length() > 0)
                errorStr.append(" " + reportField.toString());
        }

        return errorStr.toString();
    }

    /**
     * Tells whether cutting the encoded bytes at length would land inside a double-byte run.
     * Charsets equal to a Kanji charset always count as inside. Mixed charsets containing one are
     * scanned up to length, and the last shift byte seen decides: for bytes [A, SO, k1, k2] with
     * length 4, the last seen is shift-out, so the result is true. Other charsets return false.
     */
    private boolean isIBMKanjiEnd(Charset cs, byte[] data, int length) {
        if (cs.contains(IBM_KANJI_CHARSET) || cs.contains(JEF_KANJI_CHARSET)) {
            if (cs.equals(IBM_KANJI_CHARSET) || cs.equals(JEF_KANJI_CHARSET))
                return true;

            boolean kanjiEnd = false;

            for (int i = 0; i < length && i < data.length; i++) {
                // Both shift pairs are checked whatever the charset, so either family's bytes
                // change the state.
                if (data[i] == IBM_SHIFT_OUT || data[i] == JEF_SHIFT_OUT)
                    kanjiEnd = true;
                else if (data[i] == IBM_SHIFT_IN || data[i] == JEF_SHIFT_IN)
                    kanjiEnd = false;
            }

            return kanjiEnd;
        }
        else
            return false;
    }

    /**
     * Pads or truncates to length encoded bytes in the current field's charset. Truncation must
     * not split a multi-byte character, and a cut inside a Kanji run is closed with a shift-in
     * byte. Any exception is reported, and the input string is returned unchanged.
     */
    private String padByByteLen(String dataString, int length, String fillChar, String padDir) {
        String encoding = getCharsetName();
        String retVal = dataString;

        try {
            Charset charset = OI_CharsetProvider.forName(encoding);

            // Java's UTF-16 encoder writes a two-byte byte-order mark, which would count against
            // the length, so the big-endian form without a mark is used.
            if (charset.name().equals("UTF-16"))
                charset = Charset.forName("UTF-16BE");

            encoding = charset.name();

            // When each character is one byte, byte length equals character length and the simpler
            // padder does the job.
            if (GeneralUtil.isOneBytePerChar(charset))
                return padByStrLen(dataString, length, fillChar, padDir);

            if (dataString == null)
                dataString = "";

            // A negative length means no fixed length; the value is returned without padding or
            // truncation.
            if (length < 0)
                return dataString;

            if (fillChar == null)
                fillChar = " ";

            if (padDir == null)
                padDir = "RIGHT";

            int shiftOut = IBM_SHIFT_OUT;
            int shiftIn = IBM_SHIFT_IN;

            try {
                if (charset.contains(JEF_KANJI_CHARSET) || encoding.equals("EBCDIC-JEF")
                        || encoding.equals("EBCDIK-JEF")) {
                    shiftOut = JEF_SHIFT_OUT;
                    shiftIn = JEF_SHIFT_IN;
                }
            }
            catch (NullPointerException npe) {
                Log.warn(getClass(), "NullPointer trying to access character sets");
            }

            // The byte count of the encoded data drives every case below.
            byte[] strBytes = dataString.getBytes(encoding);
            strBytes = GeneralUtil.removeTrailEsc(strBytes, charset);
            boolean ibmKanjiEnd = isIBMKanjiEnd(charset, strBytes, length);
            int dataLength = strBytes.length;
            String inputEncoding = BridgeGateController.getDefaultEncoding();

            if (outbound != null)
                inputEncoding = outbound.getInboundCharsetName();

            // A plain-space fill becomes the ideographic space for pure Kanji output, and for
            // Kanji input written as OI-Shift_JIS, so padding stays full-width.
            if (fillChar.equals(" ")) {
                if (charset.equals(IBM_KANJI_CHARSET) || charset.equals(JEF_KANJI_CHARSET)) {
                    fillChar = IDEO_SPACE;
                }
                else if (("IBM-KANJI_NO-MIX".equals(inputEncoding)
                            || "JEF-KANJI".equals(inputEncoding)
                            || "JEF-KANJI_EBCDIC".equals(inputEncoding))
                            && encoding.equals("OI-Shift_JIS")) {
                    fillChar = IDEO_SPACE;
                }
            }

            // Japanese charsets can split a multi-byte character on a byte cut, which the
            // truncation branch checks for.
            final boolean isJpCharset = charset.contains(IBM_KANJI_CHARSET)
                || charset.contains(JEF_KANJI_CHARSET)
                || encoding.equals("OI-Shift_JIS")
                || encoding.equals("OI-Shift_JIS-Sgl")
                || encoding.equals("OI-Shift_JIS-Dbl")
                || encoding.equals("ISO-2022-JP")
                || encoding.equals("EUC-JP");

            // Exact fit with no open Kanji run needs no change.
            if (!ibmKanjiEnd && dataLength == length) {
                Log.debug(getClass(), "Nothing to do");
            }
            else if (ibmKanjiEnd && dataLength == length - 1) {
                retVal = retVal + (char)shiftIn;
            }
            else if (dataLength > length || (ibmKanjiEnd && dataLength == length)) {
                if ((dataLength > length)
                    && !(length == 1 && dataLength == 2 && (int) dataString.getBytes()[1] == 0)) {
                    if (field.reportTruncationError())
                        statusContainer
                            .addTranslationError(LocalizedText
                                .encodeKey("ERR_DATA_TRUNCATED_") // "Data Truncated"
                                + " " + formatRecordInfo());
                }

                // Cutting the bytes at length can leave half a character, which decodes to
                // something other than the original's prefix.
                retVal = new String(strBytes, 0, length, encoding);

                // If the cut changed the text, the last decoded character is replaced. For
                // example, Shift_JIS "あい" is 4 bytes; with length 3 the decoded text is not a
                // prefix, so it becomes "あ" plus one single-byte fill. Kanji charsets get a
                // shift-in instead, and a multi-byte fill is swapped for a plain space so the byte
                // count holds.
                if (isJpCharset && !dataString.startsWith(retVal)) {
                    if (charset.contains(IBM_KANJI_CHARSET) || charset.contains(JEF_KANJI_CHARSET))
                        retVal = retVal.substring(0, retVal.length() - 1) + (char)shiftIn;
                    else if (fillChar.equals(IDEO_SPACE) || fillChar.getBytes(encoding).length > 1) {
                        if (padDir.equals("RIGHT"))
                            retVal = retVal.substring(0, retVal.length() - 1) + " ";
                        else
                            retVal = " " + retVal.substring(0, retVal.length() - 1);
                    }
                    else {
                        if (padDir.equals("RIGHT"))
                            retVal = retVal.substring(0, retVal.length() - 1) + fillChar;
                        else
                            retVal = fillChar + retVal.substring(0, retVal.length() - 1);
                    }
                }
                else if (ibmKanjiEnd) {
                    if (padDir.equals("RIGHT"))
                        retVal = retVal.substring(0, retVal.length() - 1) + (char)shiftIn + " ";
                    else
                        retVal = " " + retVal.substring(0, retVal.length() - 1) + (char)shiftIn;
                }
            }
            else {
                // Bytes still to add to reach length; the branches below spend them according to
                // fill type and direction.
                int bytesToAdd = length - dataLength;

                // Each ideographic space fills two bytes, so half the count is added, and an odd
                // leftover byte gets a plain space. For example, 2 bytes of data with length 7
                // gives 5 to add: two ideographic spaces plus " ".
                if (fillChar.equals(IDEO_SPACE) && padDir.equals("RIGHT")) {
                    if (charset.contains(IBM_KANJI_CHARSET) || charset.contains(JEF_KANJI_CHARSET))
                        retVal = ideoPadIBM(dataString, fillChar, padDir, bytesToAdd, shiftIn);
                    else if (bytesToAdd % 2 == 0)
                        retVal = appendFillChar(dataString, bytesToAdd / 2, padDir, fillChar);
                    else
                        retVal = appendFillChar(dataString, bytesToAdd / 2, padDir, fillChar) + " ";
                }
                else if (fillChar.equals(IDEO_SPACE) && padDir.equals("LEFT")) {
                    if (charset.contains(IBM_KANJI_CHARSET) || charset.contains(JEF_KANJI_CHARSET)) {
                        retVal = ideoPadIBM(dataString, fillChar, padDir, bytesToAdd, shiftIn);
                    }
                    else {
                        // For left padding, the odd plain space goes between the fill and the
                        // data.
                        if (bytesToAdd % 2 == 0)
                            retVal = appendFillChar(dataString, bytesToAdd / 2, padDir, fillChar);
                        else
                            retVal = appendFillChar(" " + dataString, bytesToAdd / 2, padDir, fillChar);
                    }
                }
                else if (padDir.equals("RIGHT")) {
                    // Inside a Kanji run with one byte to add, the shift-in byte fills exactly.
                    if (ibmKanjiEnd && bytesToAdd == 1) {
                        retVal = retVal + (char)shiftIn;
                    }
                    else {
                        retVal = appendFillChar(dataString, bytesToAdd, padDir, fillChar);
                        // A multi-byte fill can overshoot, so the result is cut back to length
                        // bytes.
                        retVal = GeneralUtil.getSubstring(retVal, 0, length, encoding);
                    }
                }
                else {
                    // On the left, the open run is closed first and the shift-in byte is counted
                    // against the bytes to add.
                    if (ibmKanjiEnd) {
                        dataString = dataString + (char)shiftIn;
                        bytesToAdd--;
                    }

                    retVal = appendFillChar(dataString, bytesToAdd, padDir, fillChar);
                    byte[] pddBytes = retVal.getBytes(encoding);
                    int pddByteLen = pddBytes.length;
                    int extraPad = pddByteLen - length;

                    // Any overshoot from a multi-byte fill is removed by passing the surplus byte
                    // count as the start offset, which drops it from the left where the fill sits.
                    if (extraPad > 0)
                        retVal = GeneralUtil.getSubstring(retVal, extraPad, length, encoding);
                }
            }

            // When the encoded result begins with a shift-out byte that the string does not hold
            // as its first character, that character is prepended.
            if (charset.contains(IBM_KANJI_CHARSET) || charset.contains(JEF_KANJI_CHARSET)) {
                byte[] pddBytes = retVal.getBytes(encoding);

                if (pddBytes[0] == shiftOut && retVal.charAt(0) != shiftOut)
                    retVal = (char)shiftOut + retVal;
            }
        }
        catch (BridgeGateException bge) {
            statusContainer
                .addTranslationError(LocalizedText.encodeKey("ERR_PAD_OUT_DATA_")
                    + dataString + formatRecordInfo()); // "Error Padding Output Data:"
            statusContainer.addTranslationError(bge.getMessage());

            if (Log.isDebug(getClass())) 
                Log.debug(getClass(), " padByByteLen() Error:", bge);
        }
        catch (MalformedInputException mie) {
            // An undecodable byte sequence is reported against the fill character.
            statusContainer
                .addTranslationError(LocalizedText.encodeKey("ERR_BYTE_LENGTH_FILLCHAR_")
                    + fillChar + formatRecordInfo()); // "Error Padding Output Data:"

            if (Log.isDebug(getClass())) 
                Log.debug(getClass(), " padByByteLen() Error:", mie);
        }
        catch (Exception e) {
            statusContainer
                .addTranslationError(LocalizedText.encodeKey("ERR_PAD_OUT_DATA_")
                    + dataString + formatRecordInfo()); // "Error Padding Output Data:"

            if (Log.isDebug(getClass())) 
                Log.debug(getClass(), " padByByteLen() Error:", e);
        }

        return retVal;
    }

    /**
     * Pads Kanji output with ideographic spaces plus one shift-in byte. Odd counts use all bytes
     * but one for spaces: 7 gives 3 spaces (6 bytes) plus shift-in. Even counts hold back two
     * bytes: 6 gives 2 spaces (4 bytes), shift-in and a plain space, with the plain space on the
     * outer side for LEFT or RIGHT.
     */
    private String ideoPadIBM(String dataString, String fillChar, String padDir, 
        int bytesToAdd, int shiftIn) {
        int ideoFill = bytesToAdd / 2;

        if (bytesToAdd % 2 == 0)
            ideoFill--;

        String retVal = appendFillChar(dataString, ideoFill, padDir, fillChar);

        if (bytesToAdd % 2 == 0) {
            if (padDir.equals("RIGHT"))
                retVal = retVal + (char)shiftIn + " ";
            else
                retVal = " " + retVal + (char)shiftIn;
        } 
        else
            retVal = retVal + (char)shiftIn;

        return retVal;    
    }

    /**
     * Adds addLength copies of fillChar, which may be several characters long. RIGHT puts the data
     * before the fill, LEFT after it.
     */
    private String appendFillChar(String inString, int addLength, String padDir, 
        String fillChar) {
        StringBuilder newString = new StringBuilder();

        if (padDir == "RIGHT")
            newString.append(inString);

        for (int i = 0; i < addLength; i++)
            newString.append(fillChar);

        if (padDir == "LEFT") {
            newString.append(inString);
        }

        return newString.toString();
    }

    /**
     * Re-encodes the value through the output charset so unmappable characters become the
     * template's replacement bytes or custom mappings, then decodes it back so the text holds only
     * what the output can write. If nothing is customised and the input is not Shift_JIS going to
     * an IBMJapanEncoder, it sets skipReplaceUndefined so later values skip this step.
     */
    private String replaceUndefined(String inStr) {
        if (outbound == null)
            return inStr;

        String retVal = inStr;
        final String encoding = getCharsetName();
        final byte[] replaceWith = outbound.getReplaceWithBytes();
        final byte[] replaceWithKanji = outbound.getReplaceWithKanjiBytes();
        // With no replacement bytes of either kind and no custom mapping, there is nothing to
        // substitute.
        final boolean unCustomized = (replaceWith == null || replaceWith.length == 0)
                && (replaceWithKanji == null || replaceWithKanji.length == 0)
                && ccMapping == null;
        CustomCharMapping savedCCMapping = null;

        try {
            String inCSName = outbound.getInboundCharsetName();

            // When the field overrides the output charset, or its inbound encoding differs from
            // the template's, the mapping for that exact charset pair is used for this call only.
            if (ccMapping != null) {
                boolean outOverridden = !charsetName.equals(encoding);
                String inFieldEncoding = field.getInFieldEncoding();
                boolean inOverridden = inFieldEncoding != null && !inCSName.equals(inFieldEncoding);

                if (outOverridden || inOverridden) {
                    savedCCMapping = ccMapping;
                    ccMapping = translate.getCustomCharMapping(inOverridden ? inFieldEncoding : inCSName, encoding);
                }
            }

            // The DEFAULT_ENCODING marker is resolved to the controller's default before the
            // charset lookup.
            final String csName0 = "DEFAULT_ENCODING".equals(encoding) ? BridgeGateController.getDefaultEncoding() : encoding;
            Charset cs = OI_CharsetProvider.forName(csName0);
            final String csName = cs.name();
            final CharsetEncoder encoder = cs.newEncoder();
            final boolean notConst = !"CONSTANT".equals(field.getFieldType());
            final boolean sjisIn = "OI-Shift_JIS".equals(inCSName) || "OI-Shift_JIS-Sgl".equals(inCSName) || "OI-Shift_JIS-Dbl".equals(inCSName);
            final boolean ibmOut = encoder instanceof IBMJapanEncoder;

            // For Shift_JIS-family input written by an IBMJapanEncoder, characters equal to the
            // output's shift bytes become U+FFFD, so they reach the encoder as ordinary unmappable
            // characters and not as shift codes. Constants keep theirs.
            if (notConst && sjisIn && ibmOut) {
                int shiftOut = IBM_SHIFT_OUT;
                int shiftIn = IBM_SHIFT_IN;

                if (cs.contains(JEF_KANJI_CHARSET) || csName.equals("EBCDIC-JEF")
                        || csName.equals("EBCDIK-JEF")) {
                    shiftOut = JEF_SHIFT_OUT;
                    shiftIn = JEF_SHIFT_IN;
                }

                inStr = inStr.replace((char)shiftOut, '\uFFFD'); // replace shiftOut
                inStr = inStr.replace((char)shiftIn, '\uFFFD');  // replace shiftIn
            }

            if (!sjisIn || !ibmOut)
                if (unCustomized)
                    skipReplaceUndefined = true; 

            // Uncustomised input is returned after the shift-byte scrub, without encoding.
            if (unCustomized)
                return inStr;

            // REPLACE makes the encoder write replacement bytes instead of throwing on bad or
            // unmappable input.
            encoder.onMalformedInput(CodingErrorAction.REPLACE);
            encoder.onUnmappableCharacter(CodingErrorAction.REPLACE);

            // The single-byte replacement is used unless the charset equals IBM_KANJI_CHARSET, or
            // equals JEF_KANJI_CHARSET without being one of the four listed Kanji charset classes;
            // those get the Kanji replacement.
            if (replaceWith != null && replaceWith.length > 0) {
                if (!cs.equals(IBM_KANJI_CHARSET) && (!cs.equals(JEF_KANJI_CHARSET)
                        || (cs instanceof IBM_Kanji_EBCDIC_JP_Charset)
                        || (cs instanceof IBM_Kanji_EBCDIK_JP_Charset)
                        || (cs instanceof JEF_Kanji_EBCDIC_Charset)
                        || (cs instanceof JEF_Kanji_EBCDIK_Charset)))
                    encoder.replaceWith(replaceWith);
                else
                    encoder.replaceWith(replaceWithKanji);
            }

            // Encoders that accept a separate double-byte replacement get the Kanji bytes, but
            // only for multi-byte charsets.
            if (replaceWithKanji != null && replaceWithKanji.length > 0
                    && encoder instanceof Replace2Encoder && !GeneralUtil.isOneBytePerChar(cs))
                ((Replace2Encoder)encoder).replaceWith2(replaceWithKanji);

            // Each unmappable Kanji character the encoder meets is reported with the field's
            // location.
            if (encoder instanceof IBMJapanEncoder) {
                ((IBMJapanEncoder)encoder).setListener(new EncodeListener() {
                    public void onEncodeEvent(CodingEvent evt) {
                        if (evt.getEventCode() == CodingEvent.UNMAPPABLE)
                            statusContainer.addTranslationError(LocalizedText.encodeKey("ERR_UNMAPPABLE_KANJI") + formatRecordInfo());
                    }
                });
            }

            if (ccMapping != null && encoder instanceof CustomizableCoder)
                ((CustomizableCoder)encoder).setCustomCharMapping(ccMapping);

            ByteBuffer encoded = encoder.encode(CharBuffer.wrap(inStr));

            // Only bytes up to the limit are valid; decoding them with the same charset gives the
            // final text.
            retVal = new String(encoded.array(), 0, encoded.limit(), csName);
        }
        catch (Exception ex) {
            if (statusContainer != null)
                statusContainer.addTranslationError(LocalizedText
                    .encodeKey("ERR_FORMAT_DATA_") + ex + formatRecordInfo());

            Log.error(getClass(), LocalizedText
                .getLocalizedString("ERR_FORMAT_DATA_") + " Data=" + inStr, ex);

            return retVal;
        }
        finally {
            // Restores the template-wide mapping after a per-field swap, whether or not encoding
            // succeeded.
            if (savedCCMapping != null)
                ccMapping = savedCCMapping;
        }

        return retVal;
    }

    /**
     * Same as the four-argument form with isInboundXML false.
     */
    public String getData(Object dataObject, Field field, boolean nullToEmptyStr) {
        return getData(dataObject, field, nullToEmptyStr, false);
    }
    
    /**
     * A string that the inbound field lists as a bypass value for a DATE output field is returned
     * untouched, before any formatting.
     */
    public String getData(Object dataObject, Field fld, boolean nullToEmptyStr, boolean isInboundXML, Field inboundField) {
    	if ((inboundField != null) && (dataObject != null) && (fld != null)) {
		    if (dataObject instanceof String) {
		    	if (fld.getFieldType().equals("DATE")) {
		    		if (inboundField.getBypassValidationValuesAsList().contains(dataObject)) {
		    	    	return (String) dataObject;
		    	    }
		    	}
		    }
    	}
    	
    	return getData(dataObject, fld, nullToEmptyStr, isInboundXML);
	}
    
    /**
     * Main entry point: turns one value into output text for field. Order: HL7-null check, DATE
     * bypass list, date or string extraction with default value, null-to-empty, replaceUndefined,
     * global replacements, conversion function, type-specific formatting, trimming, quoting, URL
     * encoding, XML escaping, then reporting. field must not be null; its settings are stored in
     * instance fields for the helpers.
     */
    public String getData(Object dataObject, Field field, boolean nullToEmptyStr, boolean isInboundXML) {
        boolean wasHL7Null = false;

        // An inbound HL7 null marker is detected only when the output file type is a database.
        if (outbound != null && outbound.isInboundHL7() && DataType.getDataType(outbound.getFileType()).isDATABASE())
        	if (TextUtil.isHL7Null(String.valueOf(dataObject),false))
        		wasHL7Null = true;

        if ((field != null) && (dataObject != null)) {
        	if ((field != null) && (field.getFieldType() != null) && (field.getBypassValidationValuesAsList() != null)) {
        	    if (dataObject instanceof String) {
        	    	if (field.getFieldType().equals("DATE")) {
        	    		if (field.getBypassValidationValuesAsList().contains(dataObject)) {
        	    	    	return (String) dataObject;
        	    	    }
        	    	}
        	    }
        	}
        }

        String timeZone = field.getTimeZone();
        // Stored so getCharsetName, padding and error reporting work on this field.
        this.field = field;

        Date dataDate = null;
        String dataString;
        boolean shouldTrimdata = field.isTrimData();
        
        // Date objects are kept as dataDate for date formatting, with their toString as the text;
        // other non-string objects become String.valueOf text.
        if (!(dataObject instanceof String) && (dataObject != null)) {
            if (dataObject instanceof BGDate) {
                dataDate = (Date) dataObject;
                BGDate bgDataDate = (BGDate) dataObject;
                dataString = dataDate.toString();
                // ALPHA output from inbound XML with no output pattern renders the date with the
                // inbound pattern, so the text keeps its original layout.
                if ("ALPHA" == field.getFieldType() && isInboundXML && field.getPattern() == null) {
                	try {
                		if (field.getInboundPattern() != null && (field.getInboundPattern().length() > 0)) {
                			dataString = DateUtil.format(dataDate, field.getInboundPattern(), field.getTimeZone());
                		}
                	}
                	catch(Exception ex) {
                		dataString = dataDate.toString();
                		ex.printStackTrace();
                	}
                }
                else if ("DE_IDENTIFY".equals(field.getConversionFunction()) || LocalizedText.getLocalizedString("DE_IDENTIFY").equals(field.getConversionFunction())) {
                	try {
                		if (field.getInboundPattern() != null && (field.getInboundPattern().length() > 0)) {
                			dataString = DateUtil.format(dataDate, field.getInboundPattern(), field.getTimeZone());
                		}
                	}
                	catch(Exception ex) {
                		dataString = dataDate.toString();
                		ex.printStackTrace();
                	}
                }
            }
            else if (dataObject instanceof Date) {
                dataDate = (Date) dataObject;
                dataString = dataDate.toString();
                if ("ALPHA" == field.getFieldType() && isInboundXML && field.getPattern() == null) {
                	try {
                		if (field.getInboundPattern() != null && (field.getInboundPattern().length() > 0)) {
                			dataString = DateUtil.format(dataDate, field.getInboundPattern(), field.getTimeZone());
                		}
                	}
                	catch(Exception ex) {
                		dataString = dataDate.toString();
                		ex.printStackTrace();
                	}
                }
            }
            else {
                dataString = String.valueOf(dataObject);
                
                // A blank value, after trimming when the field trims, is replaced by the field's
                // default. For example, with trimming on, "   " becomes the default.
                if (hasData(field.getDefaultValue())) {
                    String testStr = dataString;
                    if (shouldTrimdata && (testStr != null))
                        testStr = testStr.trim();

                    if (!hasData(testStr))
                        dataString = field.getDefaultValue();
                }
            }
        }
        else {
            dataString = (String) dataObject;

            if (hasData(field.getDefaultValue())) {
                String testStr = dataString;
                if (shouldTrimdata && (testStr != null))
                    testStr = testStr.trim();

                if (!hasData(testStr))
                    dataString = field.getDefaultValue();
            }
        }

        // An HL7 null marker counts as null here, so both become an empty string when
        // nullToEmptyStr is set.
        if (nullToEmptyStr && (dataString == null || wasHL7Null))
            dataString = "";

        String fieldType = field.getFieldType();

        // This step is skipped once replaceUndefined has found nothing to customise.
        if (!skipReplaceUndefined)
        	dataString = replaceUndefined(dataString);

        String formattedString = dataString;
        mapName = field.getMapName();
        recordType = field.getRecordType();

        if (fieldType == null || fieldType.length() == 0)
            fieldType = defaultFieldType;

        String fillChar = field.getFillChar();
        String padDir = field.getPaddir();
        String pattern = field.getPattern();
        String lengthS = field.getLength();
        String subString = field.getSubString();
        ArrayList replaceList = field.getReplaceList();
        String maskString = field.getMask();
        String convertCase = field.getConvertCase();
        String regularExpression = field.getRegExp();
        String substitution = field.getSubstitution();
        String function = field.getConversionFunction();
        int length = -1;

        // "0" means no fixed length, stored as -1; other non-empty values are parsed as a number.
        if ((lengthS != null) && (lengthS.trim().length() > 0))
        {
            if (lengthS.equals("0") || lengthS == "N/A")
            {
                length = -1; // 0 or N/A means no fixed length
            }
            else
            {
                length = Integer.parseInt(lengthS);
            }
        }

        int precision = field.getPrecision();
        keepOriginalDataOnError = field.isKeepOrigDataOnError();
        boolean shouldQuotedata = field.isQuoteData();
        
        // Two characters are reserved for the surrounding quotes added later, so a quoted
        // fixed-length field of 10 pads its data to 8.
        if (fileType != null && fileType.isFIXED_LENGTH() && shouldQuotedata)
            length = length - 2;

        // Global replacements run before the conversion function and before the field's own
        // replace list.
        if ((globalReplaceList != null) && (globalReplaceList.size() > 0) && (dataString != null) && !field.ignoreGlobalSub())
            dataString = replace(dataString, globalReplaceList);

        // Applies the named conversion function; names not listed here go to the inherited
        // conversionFunction with the field's precision.
        if (function != null && function.length() > 0) {
            try {
                if (function.equals("CHAR")) {
                    dataString = String.valueOf(charValue(new BigDecimal(dataString)));
                }
                else if (function.equals("STRING_LENGTH")) {
                    dataString = stringLengthValue(dataString).toString();
                }
                else if (function.equals("HEX_TO_DECIMAL")) {
                    dataString = getDecimalFromHex(dataString);
                }
                else if (function.equals("HEXADECIMAL")) {
                    dataString = hexValue(new BigDecimal(dataString));
                }
                else if (function.equals("OCTAL")) {
                    dataString = octValue(new BigDecimal(dataString));
                }
                else if (function.equals("BASE64_TO_STRING")) {
                    dataString = base64ToString(dataString);
                }
                else if (function.equals("STRING_TO_BASE64")) {
                    dataString = stringTobase64(dataString);
                }
                else if (function.equals("BASE64URL_TO_STRING")) {
                    dataString = base64URLToString(dataString);
                }
                else if (function.equals("STRING_TO_BASE64URL")) {
                    dataString = stringTobase64URL(dataString);
                }
                else if (function.equals("URLENCODE")) {
                    dataString = urlEncode(dataString);
                }
                else if (function.equals("URLDECODE")) {
                    dataString = urlDecode(dataString);
                }
                else if (function.equals("ENCODE_HEX_TO_ASCII")) {
                    dataString = encodeHexToAsc(dataString);
                }
                else if (function.equals("ASCII_TO_ENCODE_HEX")) {
                    dataString = ascToEncodeHex(dataString);
                }
                else if (function.equals("XML_TO_JSON")) {
                    dataString = xmlToJSON(dataString);
                }
                else if (function.equals("IS_VALID_XML")) {
                    dataString = isValidXML(dataString);
                }
                else if (function.equals("PRETTY_PRINT_XML")) {
                    dataString = prettyPrintXML(dataString, 4, true);
                }
                else if (function.equals("DE_IDENTIFY") || function.equals(LocalizedText.getLocalizedString("DE_IDENTIFY"))) {
                    dataString = deIdentify(dataString, field.getFieldType(), field.getInboundPattern(), field.getTimeZone());
                    // De-identified date text must be parsed again, so the original Date is
                    // dropped and the DATE/TIME branch parses the new string.
                    if ("DATE" == fieldType || "TIME" == fieldType)
                    	dataDate = null;
                }
                else {
                    dataString = (conversionFunction(function, dataString, field.getPrecision())).toString();
                }
            }
            catch(Exception e) {
                if (!keepOriginalDataOnError) {
                    DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("ERR_NOT_A_NUMBER_RESULT2"));
                    dt.setNextPlaceHolder(dataString);
                    dt.setNextPlaceHolder("");
                    statusContainer.addTranslationError(dt.getText());
                    dataString = "";
                }
                DynamicText dt = new DynamicText(LocalizedText.getLocalizedString("ERR_NOT_A_NUMBER_RESULT"));
                dt.setNextPlaceHolder(dataString);
                statusContainer.addTranslationError(dt.getText());
            }
        }
       
        // Null data for a non-date type skips formatting and comes back null; DATE and TIME go on
        // so a Date object can still be formatted.
        if ((dataString == null) && "DATE" != fieldType && "TIME" != fieldType) {
            Log.debug(getClass(), "Do nothing because fieldType is " + fieldType
                + " and dataString is " + (dataString == null ? "null" : dataString));
        }
        else if ("ALPHA" == fieldType) {
            if (regularExpression != null && regularExpression.length() > 0)
                dataString = applySubstitution(dataString, regularExpression, substitution);

            if (convertCase != null)
                dataString = convertStringCase(dataString, convertCase);

            if (subString != null) {
                try {
                    dataString = getSubString(dataString, subString, getCharsetName());
                }
                catch (NumberFormatException ne) {
                    statusContainer
                        .addTranslationError(LocalizedText
                                .encodeKey("ERR_WITH_VALUES") // "Error with values "
                            + LocalizedText
                                .encodeKey("ERR_GETTING_SUBSTRING_") // "getting substring"
                            + dataString
                            + " " + formatRecordInfo());
                }
                catch (Exception e) {
                    String errString = "";

                    if (getErrors().size() > 0)
                        errString = getErrors().toString();

                    statusContainer
                        .addTranslationError(LocalizedText
                            .encodeKey("ERR_GETTING_SUBSTRING_") + errString + dataString + formatRecordInfo()); // "Error getting substring"
                }
            }
           
            if (replaceList != null)
                dataString = replace(dataString, replaceList);

            if (maskString != null)
                dataString = mask(dataString, maskString);

            // Padding needs a fixed length, and an HL7 null is padded only when it was turned into
            // an empty string.
            if (length != -1 && (!wasHL7Null || (wasHL7Null && nullToEmptyStr)))
                formattedString = padByByteLen(dataString, length, fillChar, padDir);
            else
                formattedString = dataString;
        }
        else if ("INTEGER" == fieldType) {
            boolean padData = field.isPadNumericData();
            formattedString = formatDecimal(dataString, length, fillChar, padDir, pattern, padData);
        }
        else if ("PACKED_INT" == fieldType) {
            // The pattern holds the number of implied decimal places, for example "2"; packLong
            // returns the packed digits as a string.
            try {
                dataString = applyPrecision(dataString, precision, true);
                int scale = 0;

                if (DataFormatter.hasData(pattern))
                    scale = Integer.parseInt(pattern);

                // Rounds to the scale before packing, so "2.345" with scale 2 is packed from
                // "2.35".
                if (field.getRound() && (scale > 0))
	        		dataString = roundFloat(dataString, scale);	        	
                formattedString = BitUtil.packLong(dataString, length, scale, field.isUnsigned());
            }
            catch (Exception e) {
                statusContainer
                    .addTranslationError(LocalizedText.encodeKey("ERR_PACK_INT") + formatRecordInfo());

                if (keepOriginalDataOnError)
                    formattedString = dataString;
                else
                    formattedString = "";
            }
        }
        else if ("ZONED_INT" == fieldType) {
            // Same steps as packed, but zoned, and the value is trimmed before zoning.
            try {
                int scale = 0;

                if (DataFormatter.hasData(pattern))
                    scale = Integer.parseInt(pattern);

                dataString = applyPrecision(dataString, precision,true);

                if (field.getRound() && (scale > 0))
	        		dataString = roundFloat(dataString, scale);

                formattedString = BitUtil.zoneLong(dataString.trim(), length, scale, field.isUnsigned());
            }
            catch (Exception e) {
                statusContainer
                    .addTranslationError(LocalizedText.encodeKey("ERR_PACK_INT") + formatRecordInfo());

                if (keepOriginalDataOnError)
                    formattedString = dataString;
                else
                    formattedString = "";
            }
        }
        else if ("FLOAT" == fieldType) {
            boolean padData = field.isPadNumericData();
            boolean round = field.getRound();
            
            formattedString = formatFloat(dataString, length, fillChar, padDir,
                pattern, padData, precision, round);
        }
        else if ("DATE" == fieldType || "TIME" == fieldType) {
            try {
                // A date given as text is parsed with the field's inbound pattern, else
                // MILLISECONDS_SINCE_EPOCH when that is the output pattern, else the default
                // SimpleDateFormat pattern for the JVM locale.
                if (dataDate == null && dataString != null && dataString.length() > 0) {
                    String inboundPattern = field.getInboundPattern();
                    String parsePattern = (inboundPattern != null ? inboundPattern : ("MILLISECONDS_SINCE_EPOCH".equals(pattern) ? pattern : 
                        new SimpleDateFormat().toPattern()));
                    dataDate = DateUtil.parseDate(parsePattern, dataString, new ParsePosition(0));

                    if (dataDate == null) {
                        String errorPattern = inboundPattern != null ? inboundPattern
                            : ("MILLISECONDS_SINCE_EPOCH".equals(pattern) ? pattern : inboundPattern);
                        statusContainer
                            .addCompoundTransError(LocalizedText
                                .encodeKey("ERR_IN_DATA_MATCH_OUT_DATA") // "Input Data does not match Output Data Pattern"
                                + LocalizedText.encodeKey("_PATTERN_") + errorPattern + " " + formatRecordInfo() + " ",
                                LocalizedText.encodeKey("_DATA_") + dataString);
                    }
                }

                // A parsed date is formatted; otherwise the raw text, or the default or empty text
                // when keep-original is off, is padded as is.
                if (dataDate != null)
                    formattedString = formatDate(dataDate, length, fillChar, padDir,
                        pattern, timeZone);
                else if (dataString != null) {
                    if (!keepOriginalDataOnError) {
                        if (hasData(field.getDefaultValue()))
                            dataString = field.getDefaultValue();
                        else
                            dataString = "";
                    }

                    formattedString = padByByteLen(dataString, length, fillChar, padDir);
                }
            }
            catch (Exception pe) {
                if (statusContainer != null) {
                    String errorStr = dataString;

                    if (dataDate != null)
                        errorStr = dataDate.toString();

                    statusContainer
                        .addCompoundTransError(LocalizedText
                            .encodeKey("ERR_CONV_DATE_OUT_REC_") // "Error converting Output Record:" //$NON-NLS-1$
                                + LocalizedText.encodeKey("_RECORD_TYPE_") // " Record Type:""
                                + recordType
                                + LocalizedText.encodeKey("_MAP_") // " Map:"
                                + mapName
                                + LocalizedText.encodeKey("_PATTERN_") // " Pattern:"
                                + pattern,
                            LocalizedText.encodeKey("_ERROR_") // "Error:"
                                + errorStr + formatRecordInfo()); 
                }

                // Repeats formatDate's space fill and right padding for the raw text.
                if (fillChar == null)
                    fillChar = " ";

                if (padDir == null)
                    padDir = "RIGHT";

                formattedString = padByByteLen(dataString, length, fillChar, padDir);
            }
        }
        else if ("CONSTANT" == fieldType) {
            int repeat = field.getRepeat();
            // Constants are never trimmed, so whitespace values such as CRLF survive.
            shouldTrimdata = false; // overridden
            boolean recordDelim = false;

            // CR and LF turn into control characters only when the constant is the record
            // delimiter.
            if (field != null)
            	if ("%RECORD_DELIMITER%".equals(field.getValue()) || "CRLF".equals(field.getValue()))
            	   recordDelim = true;

            dataString = getConstantValue(dataString, recordDelim);
            
            if (convertCase != null)
                dataString = convertStringCase(dataString, convertCase);

            // A positive repeat count writes the constant that many times, for example "-" with
            // repeat 3 gives "---".
            if (repeat > 0)
                formattedString = appendFillChar("", repeat, "RIGHT", dataString);
            else
                formattedString = dataString;
        }

        if (formattedString != null && shouldTrimdata) {
            formattedString = formattedString.trim();

            if ((formattedString.length() > 0)
                    && (formattedString.charAt(0) == '\u00A0'
                    || formattedString.charAt(formattedString.length() - 1) == '\u00A0')) {
                int i = 0;
                String leftTrimmed = formattedString;
                int fmtStrLen = formattedString.length();

                for (; (i < fmtStrLen) &&
                        (formattedString.charAt(i) == '\u00A0'
                        || formattedString.charAt(i) == ' '
                        || formattedString.charAt(i) == '\t'
                        || formattedString.charAt(i) == '\n'
                        || formattedString.charAt(i) == '\f'
                        || formattedString.charAt(i) == '\r');
                        i++)
                {
                }

                if (i > 0)
                    leftTrimmed = formattedString.substring(i);

                // The right-hand scan stops at index 1, so it never removes the first character,
                // which the left-hand scan has already cleared.
                for (i = leftTrimmed.length() - 1; (i > 0) &&
                        (leftTrimmed.charAt(i) == '\u00A0'
                        || leftTrimmed.charAt(i) == ' '
                        || leftTrimmed.charAt(i) == '\t'
                        || leftTrimmed.charAt(i) == '\n'
                        || leftTrimmed.charAt(i) == '\f'
                        || leftTrimmed.charAt(i) == '\r');
                        i--)
                {
                }

                String bothTrimmed = leftTrimmed;

                if (i < (leftTrimmed.length() - 1))
                    bothTrimmed = leftTrimmed.substring(0, i + 1);

                formattedString = bothTrimmed;
            }
        }

        if (formattedString != null) {
            // JSON output is never quoted here; for XML fields only non-empty values are quoted.
            if (shouldQuotedata && !(fileType instanceof JSONDataType))
                if (!field.isXML || (field.isXML && formattedString != null && formattedString.length() > 0)) {
                    StringBuffer str = new StringBuffer(formattedString);
                    quote(str);
                    formattedString = str.toString();
                }
        }
        
        // URL encoding runs after quoting, so any added quote characters are encoded too.
        boolean shouldUrlEncodeData = field.isURLEncodeData();
        
        if (formattedString != null && shouldUrlEncodeData)
            formattedString = urlEncode(formattedString);

        // XML escaping applies only to attributes and variables in XML output.
        if (formattedString != null && fileType instanceof XMLDataType &&
                field.isEscapeXmlData() && (field.isAttribute() || field.isVariable()))
            formattedString = XMLParserUtil.instance.escapeText(formattedString);

        String lastFormattedString = formattedString;
        // The report key is the template's outbound id, or empty without one.
        String reportKey = ((outbound != null && outbound.getOutboundId() != null) ? outbound.getOutboundId() : "");
        ReportFieldPersister.reportField(field, lastFormattedString, wfSession, false, reportKey);
        
        // When the field names a document report type, the same final value is recorded in the
        // session's document report.
        if (wfSession != null && wfSession.getDocumentReport() != null && field.getDocumentReportType() != null)
 		{
 			wfSession.getDocumentReport().setValue(field.getDocumentReportType(), lastFormattedString);
 		}

        return lastFormattedString;
    }

    /**
     * Expands a value only when it is longer than three characters and wrapped in '%', such as
     * "%AB%", and a session exists; anything else comes back unchanged.
     */
    @Override
    public String expandWithSessionVars(String replacement) {
        if ((wfSession != null) && (replacement != null) && (replacement.length() > 3) && 
                replacement.startsWith("%") && replacement.endsWith("%"))
            return wfSession.expandWithSessionVars("", replacement.trim());

        return replacement;
    }

    /**
     * Null input becomes an empty string in this form.
     */
    public String getData(Object dataObject, Field field) {
        return getData(dataObject, field, true);
    }

    /**
     * Doubles each embedded quote character, then wraps the whole value in quotes: a"b becomes
     * "a""b". The scan restarts two past each hit to skip the pair just made. The quote character
     * comes from the file type, or is a double quote without one.
     */
    private void quote(StringBuffer str) {
        String quoteChar = "\"";

        if (fileType != null)
            quoteChar = fileType.getQuoteChar();

        for (int idx = str.indexOf(quoteChar); idx != -1; idx = str.indexOf(quoteChar, idx + 2))
            str.insert(idx, quoteChar);

        str.insert(0, quoteChar);
        str.append(quoteChar);
    }

    /**
     * Unknown case keys leave the text unchanged. PROPER_CASE lowercases everything, then
     * capitalises the first character and each character after a space, tab or newline, so "hELLO
     * wORLD" becomes "Hello World".
     */
    private String convertStringCase(String dataString, String convertCase)
    {
        if (convertCase.equals("UPPER_CASE"))
            dataString = dataString.toUpperCase();
        else if (convertCase.equals("LOWER_CASE"))
            dataString = dataString.toLowerCase();
        else if (convertCase.equals("PROPER_CASE")) // Capitalize first letter of each word
        {
            char[] chars = dataString.toLowerCase().toCharArray();

            if (chars.length > 0)
                chars[0] = Character.toUpperCase(chars[0]);

            int len = chars.length;

            for (int x = 0; x < len; x++) {
                if (x + 1 < len) {
                    if ((chars[x] == ' ') || (chars[x] == '\t') || (chars[x] == '\n'))
                        chars[x + 1] = Character.toUpperCase(chars[x + 1]);
                }
            }

            dataString = new String(chars);
        }

        return dataString;
    }

    public static String getConstantValue(String constant) {
        return getConstantValue(constant, false);
    }
    
    /**
     * Maps constant keywords to their characters: CRLF always, CR and LF only as record
     * delimiters, DOUBLEQUOTE and SINGLEQUOTE. It then turns the two-character sequences
     * backslash-r and backslash-n into CR and LF. Null gives an empty string.
     */
    public static String getConstantValue(String constant, boolean recordDelim) {
        String val = "";

        if (constant != null) {
            // Interning lets the == checks below match the keyword literals.
            constant = constant.intern();

            if (constant == "CRLF") {
                val = "\r\n";
            }
            else if ("CR".equals(constant) && recordDelim)
            	val = "\r";
            else if ("LF".equals(constant) && recordDelim)
            	val = "\n";
            else if (constant == "DOUBLEQUOTE") {
                val = "\"";
            }
            else if (constant == "SINGLEQUOTE") {
                val = "'";
            }
            else {
                val = constant;
            }

            if (val.contains("\\")) {
                StringBuilder newStr = new StringBuilder();

                for (int x = 0; x < val.length(); x++) {
                    char newCh = val.charAt(x);

                    // A backslash at position 0, or one after another backslash, is kept as is, so
                    // a leading backslash-n stays literal while A, backslash, n, B becomes A,
                    // newline, B.
                    if ((val.charAt(x) == '\\') && (x - 1 >= 0) && (val.charAt(x - 1) != '\\') &&
                            (x + 1 < val.length())) {
                        if (val.charAt(x + 1) == 'r') {
                            newCh = '\r';
                            x++;
                        }
                        else if (val.charAt(x + 1) == 'n') {
                            newCh = '\n';
                            x++;
                        }
                    }

                    newStr.append(newCh);
                }

                val = newStr.toString();
            }
        }

        return val;
    }

    public void setDefaultFieldType(String val) {
        defaultFieldType = val;
    }

    /**
     * True for any non-null, non-empty string, including whitespace only.
     */
    public static boolean hasData(String val) {
        return ((val != null) && (val.length() > 0));
    }

    public static Object nvl(Object val, Object dflt)
    {
        return ((val != null) ? val : dflt);
    }

    public String getInRecordCnt() {
        return (inRecordCnt);
    }

    public void setInRecordCnt(String inRecordCnt) {
        if (inRecordCnt != null)
            this.inRecordCnt = inRecordCnt;
    }

    public long getOutRecordCnt() {
        return outRecordCnt;
    }

    public void setOutRecordCnt(long outRecordCnt) {
        this.outRecordCnt = outRecordCnt;
    }

    /**
     * Decodes as UTF-8, with '+' turned into a space; the catch falls back to the
     * platform-encoding overload.
     */
    public String urlDecode(String text)
    {
        try
        {
            return URLDecoder.decode(text, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        	return URLDecoder.decode(text);
        }
    }

    /**
     * URL-safe alphabet without padding; bytes come from, and are read back in, the platform
     * default charset.
     */
    public String stringTobase64URL(String text)
    {
    	return new String(Base64.encodeBase64URLSafeString(text.getBytes()));
    }
    
    /**
     * The strict codec policy makes malformed input throw, which getData reports as a conversion
     * error.
     */
    public String base64URLToString(String text)
    {
    	return new String(new Base64(76, Base64.getChunkSeparator(), true, CodecPolicy.STRICT).decode(text));
    }
    
    /**
     * Standard alphabet, unchunked, from the platform default charset.
     */
    public String stringTobase64(String text)
    {
    	return new String(Base64.encodeBase64(text.getBytes()));
    }
    
    // strict - invalid base64 input throws an exception
    public String base64ToString(String text)
    {
    	return new String(new Base64(76, Base64.getChunkSeparator(), false, CodecPolicy.STRICT).decode(text));
    }

    /**
     * Counts non-overlapping occurrences: "aa" in "aaaa" finds index 0, then 2, then none, giving
     * 2. An empty substring gives 0, and any exception also gives 0.
     */
    public BigDecimal substringCount(String substring, String str)
    {
        try
        {
	    	int count = 0;
	    	int index = str.indexOf(substring);
	    	int l = substring.length();
	
	    	while (l > 0 && index < str.length() && index != -1)
	    	{
	    		index = str.indexOf(substring, index + l);
	    		count++;
	    	}
	
	    	return (new BigDecimal(count));
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        	return (new BigDecimal(0));
        }
    }

    /**
     * Encodes as UTF-8 form data, so a space becomes '+'.
     */
    public String urlEncode(String text)
    {
        try
        {
            return URLEncoder.encode(text, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        	return URLEncoder.encode(text);
        }
    }

    public Field getField() {
        return field;
    }

    /**
     * Lets callers use the helpers, such as formatRecordInfo, outside getData.
     */
    public void setField(Field field) {
        this.field = field;
    }

    public StatusContainer getStatusContainer() {
        return statusContainer;
    }

    public void setStatusContainer(StatusContainer statusContainer) {
        this.statusContainer = statusContainer;
    }

    /**
     * get formatted date for the given pattern in the default timezone
     */
    @Deprecated
    public static String getDatePattern(Date dateValue, String pattern) throws Exception {
        return DateUtil.format(dateValue, pattern, TimeZone.getDefault().getID());
    }

    /**
     * Replaces each "&#x...;" hex entity with the character it names, left to right, so "A&#x42;C"
     * becomes "ABC". Each search restarts at index 0 because earlier entities are already gone.
     */
    public String encodeHexToAsc(String hex) {
    	StringBuilder st = new StringBuilder(hex);
    	String[] needToConvert = StringUtils.substringsBetween (hex, "&#x", ";");

    	if (needToConvert != null) {
    		for (String str : needToConvert) {
    			int start = st.indexOf("&#x", 0);
    			st.replace(start, st.indexOf(";", start) + 1, hexToAscii(str));
    		}
    	}
    	return st.toString();
    }

    private static String hexToAscii(String hexStr) {
    	StringBuilder output = new StringBuilder("");

    	// Each entity holds one character code, with any number of hex digits.
    	output.append((char)Integer.parseInt(hexStr, 16));

    	return output.toString();
    }
    
    public String ascToEncodeHex(String asc) {
    	return asciToHex(asc);
    }
    
    /**
     * keepStrings true keeps XML values as strings rather than numbers or booleans; output is
     * indented by four. Unparsable XML is returned unchanged.
     */
    public String xmlToJSON(String xml) {
        String jsonPrettyPrintString = null;
        
        try
        {
            final int PRETTY_PRINT_INDENT_FACTOR = 4;
            JSONObject xmlJSONObj = XML.toJSONObject(xml, true);
            jsonPrettyPrintString = xmlJSONObj.toString(PRETTY_PRINT_INDENT_FACTOR);
        }
        catch (Exception je)
        {
            Log.debug(getClass(), "Error converting xml to json" + je.toString());
            return xml;
        }
        return jsonPrettyPrintString;
    }

    /**
     * Works on UTF-16 code units, so a character outside the Basic Multilingual Plane yields two
     * entities.
     */
    private static String asciToHex(String asciiValue) {
    	char[] chars = asciiValue.toCharArray();
    	StringBuffer hex = new StringBuffer();

    	for (int i = 0; i < chars.length; i++) {  
    		hex.append("&#x"); 
    		// Digits are lowercase with no leading zeros, so 'A' becomes "&#x41;" and newline
    		// becomes "&#xa;".
    		hex.append(Integer.toHexString((int)chars[i])); 
    		hex.append(";");
    	}
    	return hex.toString();
    }
}
