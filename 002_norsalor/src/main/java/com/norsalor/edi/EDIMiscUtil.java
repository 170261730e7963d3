package com.norsalor.edi;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * This is miscellaneous EDI utility class
 * which contain
 * isEDI(), dollarFormat(), isValidNPI(),
 * to2DigitsString()
 */
public final class EDIMiscUtil {
    
    private EDIMiscUtil() {
        // not called
    }
    
    
    /**
     * Get whether this is valid US healthcare provider NPI in <code>String</code>.
     * P_NPI is in US healthcare provider NPI in <code>String</code>.
     *
     * <code>
     * A Simple NPI validation using Luhn's algorithm
     * 
     * 1. Double every other digit from right to left
     * 2. Sum the digits (if the result is greater than 9, add the digits together).
     * 3. Sum the digits not doubled.
     * 4. If the total is divisible by 10 then the number
     *    passes Luhn's algorithm
     * </code>
     *    
     * @param p_NPI
     * @return whether the <code>p_NPI</code> is valid US healthcare provider NPI in <code>String</code>. 
     */
    public static boolean isValidNPI(String p_NPI){
        
        // The NPI is checked as if prefixed with this fixed string, so the Luhn sum covers both
        // the prefix and the NPI digits.
        p_NPI = "80840" + p_NPI;
        
        // The rightmost character is the check digit, so doubling starts with the digit just left
        // of it.
        boolean oddLength = true;
        
        int sum = 0;
        int iDigit = 0;
        
        // The walk runs right to left and skips the last character, which is added unweighted in
        // the return.
        for (int i = p_NPI.length() - 2; i >= 0; i--) {
              // Subtracting 48 maps '0'..'9' to 0..9; a non-digit yields a value outside that
              // range and the sum is then meaningless.
              iDigit = p_NPI.charAt(i) - 48;
              
              if (oddLength) {
                    iDigit = iDigit * 2;
              }
    
              // This adds the digits of a doubled value, e.g. 7*2=14 adds 1+4=5; undoubled digits
              // below 10 add unchanged.
              sum = sum + iDigit / 10 + iDigit % 10;
              
              oddLength = !oddLength;
        }
        
        // An empty NPI still has the five prefix digits, so this never indexes an empty string.
        return ((sum + p_NPI.charAt(p_NPI.length() - 1) - 48) % 10 == 0);
    }
    
    /**
     * Gets the <code>dSource</code> in <code>String</code> with 2 decimal digit.
     * 
     * @param dSource to translate
     * @return the <code>dSource</code> in <code>String</code> with 2 decimal digit.
     */
    public static String to2DigitsString(double dSource) {
        // DecimalFormat rounds half-even by default, and its separator follows the default locale.
        return (new DecimalFormat("0.00")).format(dSource);
    }
    
    /**
     * Gets the <code>dSource</code> in <code>String</code> with 2 decimal digit as $.
     * 
     * @param dSource to translate
     * @return the <code>dSource</code> in <code>String</code> with 2 decimal digit as $.
     */
    public static String dollarFormat(double dSource) {
        // The two-digit string is then stripped of trailing zeros, e.g. 12.50 gives "12.50" and
        // then "12.5".
        return dollarFormat(String.valueOf(to2DigitsString(dSource)));
    }
    
    /**
     * Gets the <code>b</code> in <code>BigDecimal</code> with 2 decimal digit as $.
     * 
     * @param b to translate
     * @return the <code>BigDecimal</code> in <code>String</code> with 2 decimal digit as $.
     */
    public static String dollarFormat(BigDecimal b) {
        // Going through double can lose precision for values with many significant digits; b must
        // not be null.
        return dollarFormat(String.valueOf(to2DigitsString(b.doubleValue())));
    }
    
    /**
     * Gets the <code>sSource</code> in <code>String</code> with 2 decimal digit as $.
     * 
     * @param sSource to translate
     * @return the <code>sSource</code> in <code>String</code> with 2 decimal digit as $.
     */
    public static String dollarFormat(String sSource) {
        
        String s0 = String.valueOf('0');
        String sDot = String.valueOf('.');
        
        // Only a fractional part should be here: "100" with no dot would lose its zeros and become
        // "1".
        while(sSource.endsWith(s0)) {
            sSource = sSource.substring(0, sSource.length() - 1);
        }
        
        // The dot goes only after the fraction is all zeros, e.g. "3.00" gives "3." and then "3".
        if (sSource.endsWith(sDot)) {
            sSource = sSource.substring(0, sSource.length() - 1);
        }
        
        // Formatting a small negative such as -0.001 yields "-0.00", which reduces to "-0" here.
        if ("-0".equals(sSource)) {
            
            sSource = "0";
        }
        
        return sSource;
    }
    
    /**
     * Get whether <code>source</code> in <code>String</code> is
     * EDI or not according to the <code>ST EDI</code> in
     * <code>String</code>.
     * 
     * @param source paramater to check the <code>EDI</code> content
     * @param edi code example 270/271
     * @return whether <code>source</code> in <code>String</code> is
     * EDI or not according to the <code>ST EDI</code> in
     * <code>String</code> else <code>false</code>
     */
    public static boolean isEDI(EDIDelimiter d, String source, String edi) {
        // The search text is segment delimiter, "ST", element delimiter, the code and element
        // delimiter again, e.g. "~ST*271*".
        StringBuilder buf = new StringBuilder();
        buf.append(d.getSegmentDelimiter()).append("ST").append(d.getElementDelimiter());
        buf.append(edi).append(d.getElementDelimiter());
        // The leading segment delimiter means an ST as the very first segment of source is not
        // matched.
        if (source.indexOf(buf.toString()) != -1) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * This is test unit.
     * 
     * @param args ignored parameter
     */
    public static void main(String args[]) {
        System.out.println(EDIMiscUtil.isValidNPI(""));
    }
}
