package com.norsalor.edi;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * This is the miscellaneous EDI string utility implementation
 */
public final class EDIStringUtil {
    
    /**
     * Extends <code>Object</code>.
     */
    private EDIStringUtil() {
        // default constructor and not used for this class
    }
    
    /**
     * Gets validate <code>String</code>, just like
     * null-safe interface.
     * Validates if sSource is null not to make NPE
     * but to make <code>String</code> for handling
     * 
     * @param sSource parameter to validate
     * @return validated <code>String</code>
     */
    public static String validate(String sSource) {
        return (sSource == null) ? "" : sSource;
    }
    
    /**
     * Gets trimmed validated <code>String</code>.
     * 
     * @param sSource parameter to get trimmed
     * @return trimmed validated <code>String</code>
     */
    public static String trim(String sSource) {
        return validate(sSource).trim();
    }
    
    /**
     * Gets upper case <code>String</code>.
     * 
     * @param sSource to get
     * @return upper case <code>String</code>
     */
    public static String toUpperCase(String sSource) {
        return validate(sSource).toUpperCase();
    }
    
    /**
     * Gets lower case <code>String</code>.
     * 
     * @param sSource to get
     * @return lower case <code>String</code>
     */
    public static String toLowerCase(String sSource) {
        return validate(sSource).toLowerCase();
    }
    
    /**
     * Gets the string <code>sSource</code> removed by
     * <code>list</code> in <code>String</code>s
     * 
     * @param sSource string to remove
     * @param list strings to remove from <code>list</code>
     * @return the string <code>sSource</code> removed by
     * <code>list</code> in <code>String</code>s
     */
    public static String remove(String sSource, List<String> list) {
        String[] sRemoveArray = new String[list.size()];
        list.toArray(sRemoveArray);
        return remove(sSource, sRemoveArray);
    }
    
    /**
     * Gets the string <code>sSource</code> removed by
     * <code>sRemoveArray</code> in <code>String</code>s
     * 
     * @param sSource string to remove
     * @param sRemoveArray strings to remove from <code>list</code>
     * @return the string <code>sSource</code> removed by
     * <code>list</code> in <code>String</code>s
     */
    public static String remove(String sSource, String sRemoveArray[]) {
        for (int i = 0; i < sRemoveArray.length; i++) {
            sSource = remove(sSource, sRemoveArray[i]);
        }
        
        return sSource;
    }
    
    /**
     * Gets the string <code>sSource</code> removed by string <code>sRemove</code>.
     * 
     * @param sSource string to remove
     * @param sRemove string to remove from sSource
     * @return the string <code>sSource</code> removed by string <code>sRemove</code>.
     */
    public static String remove(String sSource, String sRemove) {
        
        sSource = validate(sSource);
        sRemove = validate(sRemove);
        
        // an empty string is found everywhere, so there is nothing to remove
        if (sRemove.equals("")) {
            return sSource;
        }
        
        int i = -1;
        
        StringBuilder buf = null;
        
        // Each pass rebuilds the string and searches again from the start, so removals that create
        // a new match are removed too, e.g. "aabb" minus "ab" gives "".
        while ((i = sSource.indexOf(sRemove)) != -1) {
            buf = new StringBuilder(sSource.substring(0, i));
            buf.append(sSource.substring(i + sRemove.length()));
            sSource = buf.toString();
        }
        
        return sSource;
    }
    
    /**
     * Gets the string <code>sSource</code> replaced by 
     * string <code>sReplace</code> and its <code>sReplaceWith</code>.
     * 
     * @param sSource string to source
     * @param sReplace string to replace from sSource
     * @param sReplaceWith string to replace with from sReplace
     * @return the string <code>sSource</code> replaced by 
     * string <code>sReplace</code> and its <code>sReplaceWith</code>.
     */
    public static String replace(String sSource,
        String sReplace, String sReplaceWith) {
        
        sSource = validate(sSource);
        sReplace = validate(sReplace);
        sReplaceWith = validate(sReplaceWith);
        
        // An empty target would loop forever, so the input is then returned as it is.
        if (! sSource.equals("") && ! sReplace.equals("")) {
            
            int i = -1;
            int iFrom = 0;
            
            StringBuilder buf = null;
            
            // The search restarts from the start after each change, unless the replacement contains
            // sReplace; then it continues after the inserted text.
            while ((i = sSource.indexOf(sReplace, iFrom)) != -1) {
                buf = new StringBuilder(sSource.substring(0, i));
                buf.append(sReplaceWith).append(
                    sSource.substring(i + sReplace.length()));
                sSource = buf.toString();
                iFrom = sReplaceWith.contains(sReplace) ? i + sReplaceWith.length() : 0;
            }
        }
        
        return sSource;
    }
    
    /**
     * This is wrapper for <code>EDICharacterUtil.isAlphaNumeric()</code>
     * which returns whether the sSource contains only alphanumberic characters.
     * 
     * @param sSource substring parameter to check the range of the character
     * @return whether the <code>sSource</code> contains only alphanumberic characters.
     */
    public static boolean isAlphaNumeric(String sSource) {
        sSource = validate(sSource);
        
        // An empty or null string is not alphanumeric.
        if (sSource.length() <= 0) {
            return false;
        }
        
        for (int i = 0; i < sSource.length(); i++) {
            if (! EDICharacterUtil.isAlphaNumeric(sSource.charAt(i))) {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * This is wrapper for <code>Character.isDigit()</code>
     * which returns whether the sSource contains only numberic characters.
     * 
     * @param sSource substring parameter to check the range of the character
     * @return whether the <code>sSource</code> contains only numberic characters.
     */
    public static boolean isNumeric(String sSource) {
        sSource = validate(sSource);
        
        // An empty or null string is not numeric. Character.isDigit also accepts non-ASCII digits.
        if (sSource.length() <= 0) {
            return false;
        }
        
        for (int i = 0; i < sSource.length(); i++) {
            if (! Character.isDigit(sSource.charAt(i))) {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * This is wrapper for <code>EDICharacterUtil.isAlphaNumeric()</code>
     * which returns alphanumberic characters in <code>String</code>.
     * 
     * @param sSource substring parameter to check the range of the character
     * @return the alphanumberic characters in <code>String</code>.
     */
    public static String toAlphaNumeric(String sSource) {
        sSource = validate(sSource);
        
        StringBuilder buf = new StringBuilder();
        
        char c;
        
        for (int i = 0; i < sSource.length(); i++) {
            
            c = sSource.charAt(i);
            
            if (EDICharacterUtil.isAlphaNumeric(c)) {
                buf.append(c);
            }
        }
        
        return buf.toString();
    }
    
    /**
     * This is wrapper for <code>Character.isDigit()</code>
     * which returns numberic characters in <code>String</code>.
     * 
     * @param sSource substring parameter to check the range of the character
     * @return the numeric characters in <code>String</code>.
     */
    public static String toNumeric(String sSource) {
        sSource = validate(sSource);
        
        StringBuilder buf = new StringBuilder();
        
        char c;
        
        for (int i = 0; i < sSource.length(); i++) {
            
            c = sSource.charAt(i);
            
            if (Character.isDigit(c)) {
                buf.append(c);
            }
        }
        
        return buf.toString();
    }
    
    /**
     * Gets the padded <code>String</code> by white space in iCount.
     * 
     * @param iCount count to pad
     * @return the padded <code>String</code> by white space in iCount.
     */
    public static String pad(int iCount) {
        return pad(' ', iCount);
    }
    
    /**
     * Gets the padded <code>String</code> with character <code>c</code> in iCount.
     * 
     * @param c character to pad with
     * @param iCount count to pad
     * @return the padded <code>String</code> with character <code>c</code> in iCount.
     */
    public static String pad(char c, int iCount) {
        StringBuilder buf= new StringBuilder();
        
        // A zero or negative count gives an empty string.
        for(int i = 0; i < iCount; i++) {
            buf.append(c);
        }
        
        return buf.toString();
    }
    
    /**
     * Gets the padded <code>String</code> with leading character <code>c</code> up to iLength.
     * 
     * @param sSource substring parameter to pad
     * @param c character to pad with
     * @param iLength length to pad to
     * @return the padded <code>String</code> with leading character <code>c</code> up to iLength.
     */
    public static String padLeadingChar(String sSource, char c, int iLength) {
        sSource = validate(sSource);
        
        // If the source is already longer than iLength, pad is empty and the source is not cut.
        String pad = pad(c, iLength - sSource.length());
        
        return new StringBuilder(pad).append(sSource).toString();
    }
    
    /**
     * Gets the padded <code>String</code> with trailing character <code>c</code> up to iLength.
     * 
     * @param sSource substring parameter to pad
     * @param c character to pad with
     * @param iLength length to pad to
     * @return the padded <code>String</code> with trailing character <code>c</code> up to iLength.
     */
    public static String padTrailingChar(String sSource, char c, int iLength) {
        sSource = validate(sSource);
        
        // As with leading padding, a longer source is returned whole.
        return new StringBuilder(sSource).append(
            pad(c, iLength - sSource.length())).toString();
    }
    
    /**
     * Gets the truncated <code>String</code> by iLength.
     * 
     * @param sSource substring parameter to truncate
     * @param iLength length to truncate to
     * @return the truncated <code>String</code> by iLength.
     */
    public static String truncate(String sSource, int iLength) {
        sSource = validate(sSource);
        
        // A negative iLength makes substring throw.
        return (sSource.length() > iLength) ?
            sSource.substring(0, iLength) : sSource;
    }
    
    /**
     * Gets <code>String</code> substring from iBeginingIndex.
     * 
     * @param sSource substring parameter to substring
     * @param iBeginingIndex index to substring from
     * @return <code>String</code> substring from iBeginingIndex.
     */
    public static String substring(String sSource, int iBeginingIndex) {
        sSource = validate(sSource);
        
        String sReturn = "";
        
        // An index at or past the end yields an empty string rather than an exception.
        if (sSource.length() > iBeginingIndex) {
            sReturn = sSource.substring(iBeginingIndex);
        }
        
        return sReturn;
    }
    
    /**
     * Gets <code>String</code> substring from iBeginingIndex to
     * exlusive iEndingIndex.
     * 
     * @param sSource substring parameter to substring
     * @param iBeginingIndex Beginning index to substring from
     * @param iEndingIndex Ending index to substring from
     * @return <code>String</code> substring from iBeginingIndex to exlusive iEndingIndex.
     */
    public static String substring(String sSource, int iBeginingIndex, int iEndingIndex) {
        sSource = validate(sSource);
        
        String sReturn = "";
        
        // An end index at or past the length falls back to the rest of the string; a begin index
        // after the end index still throws.
        if ((sSource.length() > iBeginingIndex) &&
            (sSource.length() > iEndingIndex)) {
            
            sReturn = sSource.substring(iBeginingIndex, iEndingIndex);
        }
        else if (sSource.length() > iBeginingIndex) {
            sReturn = sSource.substring(iBeginingIndex);
        }
        
        return sReturn;
    }
    
    /**
     * Gets the trimmed <code>String</code> substring from
     * iBeginingIndex.
     * 
     * @param sSource string to trim
     * @param iBeginingIndex index to substring from
     * @return the <code>String</code> substring from
     * iBeginingIndex. 
     */
    public static String trim(String sSource, int iBeginingIndex) {
        return substring(sSource, iBeginingIndex).trim();
    }
    
    /**
     * Gets the trimmed <code>String</code> substring from
     * iBeginingIndex to exclusive iEndingIndex.
     * 
     * @param sSource string to trim
     * @param iBeginingIndex beginning index to substring from
     * @param iEndingIndex ending index to substring from
     * @return the <code>String</code> substring from
     * iBeginingIndex to exclusive iEndingIndex.
     */
    public static String trim(String sSource, int iBeginingIndex, int iEndingIndex) {
        return substring(sSource, iBeginingIndex, iEndingIndex).trim();
    }
    
    /**
     * This is trimmed <code>String</code> array generator
     * from <code>sArray</code>.
     * 
     * @param sArray is <code>String</code> array parameter
     * @return <code>String</code> array from <code>sArray</code>.
     */
    public static String[] trimArray(String sArray[]) {
        
        // Entries that are null or blank after trimming are dropped, so the result can be shorter.
        List<String> line = new ArrayList();
        line.clear();
        
        String s = null;
        
        for (int i = 0; i < sArray.length; i++) {
            
            s = trim(sArray[i]);
            
            if (! s.equals("")) {
                
                line.add(s);
            }
        }
        
        String sResult[] = new String[line.size()];
        line.toArray(sResult);
        
        return sResult;
    }
    
    /**
     * Gets the i-th <code>String</code> Token from sLine.
     * 
     * @param sLine string to tokenize
     * @param i index <code>i</code> to get String Token
     * @return the i-th <code>String</code> Token from sLine.
     */
    public static String getStringToken(String sLine, int i) {
        
        // Tokens are split on whitespace and i counts from 1; an index out of range gives "".
        StringTokenizer st = new StringTokenizer(sLine);
        
        String s = "";
        
        int j = 0;
        
        while (st.hasMoreTokens()) {
            
            j++;
            
            s = st.nextToken();
            
            if (j == i) {
                
                return s;
            }
        }
        
        return "";
    }
    
    /**
     * Gets the <code>String</code> Token removed.
     * sLine       
     * @param sLine string to remove from String Token
     * @param i index <code>i</code> to remove
     * @return the i-th <code>String</code> Token removed.
     * sLine.
     */    
    public static String removeStringToken(String sLine, int i) {
        // Only the i-th token is removed; the whitespace around it stays.
        StringTokenizer st = new StringTokenizer(sLine);
        
        int iFrom = 0;
        
        for (int j = 1; st.hasMoreTokens(); j++) {
            
            String s = st.nextToken();
            
            iFrom = sLine.indexOf(s, iFrom);
            
            if (j == i) {
                
                return sLine.substring(0, iFrom) + sLine.substring(iFrom + s.length());
            }
            
            iFrom += s.length();
        }
        
        return sLine;
    }
    
    /**
     * Transforms <code>i</code> in <code>String</code> with 2 decimal digit.
     * 
     * @return <code>i</code> in <code>String</code> with 2 decimal digit.
     */
    public static String to2Digits(int i) {
        // This keeps the last two digits, e.g. 7 gives "07" and 123 gives "23"; a negative i such
        // as -5 gives "5".
        return String.valueOf(100 + (i % 100)).substring(1);
    }
}
