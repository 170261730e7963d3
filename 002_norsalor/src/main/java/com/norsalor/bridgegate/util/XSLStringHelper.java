/*
 * String helpers that first run their input through decode, which maps %1E and %1F to " , " and "
 * -> " before URL-decoding.
 */
package com.norsalor.bridgegate.util;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XSLStringHelper {

    public String replaceAll(String src, String from, String to){
            return decode(src).replaceAll(from, to);
    }

    public String insert(String text, String insert, int period) {
        // insert("abcdefg","-",3) gives "abc-def-g"; a tail shorter than period gets nothing
        // appended.
        Pattern p = Pattern.compile("(.{" + period + "})", Pattern.DOTALL);
        Matcher m = p.matcher(decode(text));
        return m.replaceAll("$1" + insert);
    }
    
    public String decode(String text) {
    	try {
    		String parsed = text.replace("%1E", " , ").replace("%1F", " -> ");
			return URLDecoder.decode(parsed, "UTF-8");
		} catch (Exception e) {
			// On a malformed escape, text returns as given, without the %1E or %1F substitution.
			return text;
		} 
    }
}
