/*
 * Builds small JSON fragments by joining strings, and turns values into display strings. jsonName
 * and HashMapToJSON both pass every name and value through quoteJSON, which escapes it and wraps
 * it in double quotes. addComma lets a caller join fragments in a StringBuilder. convertToString
 * formats dates with one shared static pattern, and it cuts long text and appends a localized
 * notice.
 */
package com.norsalor.util;

import com.fasterxml.jackson.core.io.JsonStringEncoder;
import com.norsalor.bridgegate.localization.DynamicText;
import com.norsalor.bridgegate.localization.LocalizedText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class JSONUtils {

	/**
	 * One formatter is shared by every instance and every call; convertToString uses it for both
	 * Date and Calendar values, so both print in the same layout down to the millisecond.
	 */
	static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	/**
	 *
	 * JSON name/value.  Defaults to not adding "," in the return string
	 *
	 */
	public String jsonName( String name, String value ) {

		return( jsonName( name, value, false ));
	}

	/**
	 *
	 * JSON name/value
	 *
	 */
	public String jsonName( String name, String value, boolean addComm ) {

		String json = null;
		
		// When a comma is requested, a null or empty value drops the whole pair, so a caller can
		// chain optional fields; without a comma, a null value still yields a pair whose value is
		// an empty string.
		if ( addComm && ( value == null || value.length() == 0 )) {
					
			return( "" );
		}
		
		if ( value == null ) {
			
			value = "";
		}
		
		// -------------------------------------------------------------------
		// create the JSON name/value
		// -------------------------------------------------------------------

		json = quoteJSON( name ) + ":" + quoteJSON( value );

		// -------------------------------------------------------------------
		// add the comma *if* the caller requested it
		// -------------------------------------------------------------------

		if ( addComm ) {

			json += ",";
		}

		return( json );
	}
	
	public String removeNewLines( String str ) {
		
		if ( str == null ) {
			return( "" );
		}
		
		// Tabs are removed along with CR and LF, and nothing takes their place, so the text on
		// either side of a removed character is joined.
		String returnStr = str.replace( "\n", "" );
		returnStr = returnStr.replace( "\r", "" );
		returnStr = returnStr.replace( "\t", "" );

		return( returnStr );
	}

	/**
	 *
	 * HashMap to JSON
	 *
	 */
	public String HashMapToJSON( Map hm, boolean outbrace ) {

		if ( hm == null ) {
			
			return( "" );
		}

		StringBuffer json = new StringBuffer();

		// Keys are copied and sorted, so the output order does not depend on the map's iteration
		// order.
		ArrayList<String> keyList = new ArrayList<String>(hm.keySet());
		Collections.sort( keyList );

		Iterator<String> itr = keyList.iterator();

		Object obj   = null;
		String key   = null;
		String value = "";

		// firstTime puts a comma only between pairs that are actually written, so skipped null or
		// empty entries never leave a stray comma.
		boolean firstTime = true;

		if ( outbrace ) {

			json.append( "{" );
		}

		while ( itr.hasNext() ) {

			key = itr.next();

			// Non-String values are skipped by the instanceof check below.
			obj = hm.get(key);

			value = "";

			if ( obj == null ) {

				continue;
			}

			if ( obj instanceof String ) {

				value = obj.toString();
			}

			if ( value == null || value.length() == 0 ) {

				continue;
			}

			if ( !firstTime ) {

				json.append(",");
			}

			firstTime = false;

			// Keys are upper-cased after sorting, so keys b and A sort to A, b and print as A then
			// B.
			json.append( quoteJSON( key.toUpperCase() ) + ":" + quoteJSON( value )  );
		}

		if ( outbrace ) {

			json.append( "}" );
		}

		return( json.toString() );
	}
	
	public String convertToString( Object o ) {
		
		// No String can be longer than Integer.MAX_VALUE, so this overload never truncates.
		return( convertToString( o, Integer.MAX_VALUE ));
	}

	public String convertToString( Object o, int maxsize ) {

		String str = "";
		
		if ( o == null ) {
			
			return( str );
		}
		
		if ( o instanceof String ) {
			
			// Only the first maxsize-1 characters are kept, followed by a blank line and the
			// localized notice with maxsize filled into its placeholder; with maxsize 10, a
			// 12-character string keeps 9 characters.
			if ( ((String)o).length() > maxsize ) {
			
				DynamicText dt = new DynamicText( LocalizedText.getLocalizedString( "MSG_DATA_TOO_LARGE_TO_DISPLAY_HOW_TO_MODIFY_SEND_DATA"));
				dt.setNextPlaceHolder( maxsize + "" );
				return( ((String)o).substring( 0, maxsize-1 ) + "\n\n" + dt.getText());
			}
			else {
				
				return( (String)o );
			}
		}
		else if ( o instanceof Integer ) {
			
			// Integer, Double and Float use String.valueOf, so Double 1.0 prints as 1.0; these
			// branches and the two date branches never truncate.
			return( String.valueOf(o));
		}
		else if ( o instanceof Double ) {
			
			return( String.valueOf(o));
		}
		else if ( o instanceof Float ) {
			
			return( String.valueOf(o));
		}
		else if ( o instanceof java.util.Date ) {
			
			return( dateFormat.format((Date) o));
		}
		else if ( o instanceof java.util.Calendar ) {
			
			// The Calendar is turned into a Date first, so it is printed in the formatter's time
			// zone, not the Calendar's own zone.
			return( dateFormat.format(((java.util.Calendar)o).getTime()));
		}
		else {

			// Any other type falls back to toString and is cut the same way as a String.
			str = o.toString();
			
			if ( str.length() > maxsize ) {
				
				DynamicText dt = new DynamicText( LocalizedText.getLocalizedString( "MSG_DATA_TOO_LARGE_TO_DISPLAY_HOW_TO_MODIFY_SEND_DATA"));
				dt.setNextPlaceHolder( maxsize + "" );
				return( str.substring( 0, maxsize-1 ) + "\n\n" + dt.getText());
			}
			else {
				
				return( str );
			}
		}
	}

	/**
	 *
	 * Add comma to JSON array
	 *
	 */
	public void addComma( StringBuilder sb ) {

		String s = sb.toString().trim();

		// The check uses the trimmed text, but the comma goes onto the untrimmed builder; nothing
		// is added when the builder is empty or ends in a comma, [ or {, so the first element of
		// an array or object gets no comma before it.
		if ( s.length() == 0 || s.endsWith(",") || s.endsWith("[") || s.endsWith("{") ) {

			return;
		}

		sb.append( "," );

	}
	
	public static String quoteJSON( String quote ) {
		

		if ( quote == null ) {
			
			return( "" );
		}
		else {
			
			// JsonStringEncoder escapes quotes, backslashes and control characters; a null input
			// returns an empty string with no quotes at all, not a quoted empty string.
			return( "\"" + new String(JsonStringEncoder.getInstance().quoteAsString( quote)) + "\"" );
		}
	}


}
