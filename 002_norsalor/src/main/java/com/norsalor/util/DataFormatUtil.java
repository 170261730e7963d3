/*
 * Extracts, rewrites and converts single field values: getSubString reads a spec whose fields are
 * split by one separator character and pulls part of a value by position, by delimiter count, or
 * by JSON path, XPath or regex. replace applies a list of Replace entries in order, each entry
 * working on the text the earlier ones produced. mask, stripQuotes, applyPrecision and
 * getFieldFromCSVRecord reshape one value each, and conversionFunction dispatches named unit,
 * trigonometric and rounding conversions on BigDecimal. Instance methods append failure messages
 * to the shared errors list, often before rethrowing, so callers read getErrors afterwards; the
 * localized conversion names are built once into static collections on first use.
 */
package com.norsalor.util;

import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;
import com.norsalor.bridgegate.BGDate;
import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.Replace;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.util.DateUtil;
import com.norsalor.bridgegate.util.TextUtil;
import com.norsalor.bridgegate.workflow.WFSession;
import com.norsalor.util.log.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.bootstrap.DOMImplementationRegistry;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Each instance carries the errors list and a Random, so it keeps state from one call to the next;
 * the static helpers (parseRecord, getDecodedLineFeed, stripQuotes, applyPrecision, newBigD, the
 * CSV reader and the localization lookups) use no instance fields.
 */
public class DataFormatUtil implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Failure messages from the XPath, JSON path, regex, XML and de-identify paths are appended
	 * here and nothing in this class clears them, so one instance gathers errors across all its
	 * calls.
	 */
	ArrayList errors = new ArrayList();

	/**
	 * Filled lazily by getLocalizedConversion: localized name to conversion code, code to
	 * localized name, and the array of localized names. They are static, so every instance shares
	 * the strings LocalizedText returned on the first call.
	 */
	private static HashMap localizedToConversion=null;
	private static HashMap conversionToLocalized=null;
	private static String[] localizedConversionList=null;

	public static final int DEFAULT_SCALE=2;
	/**
	 * Half-up rounding used by ROUND, POWER, MODULUS and every unit, trigonometric and logarithmic
	 * conversion; ROUND_UP, ROUND_DOWN, CEILING and FLOOR use their own modes.
	 */
	public static final  RoundingMode DEFAULT_ROUND = RoundingMode.HALF_UP;
	/**
	 * Each factor is multiplied into the operand and the product is then rounded to the requested
	 * scale, e.g. 10 acres times HECTARES_PER_ACRE is 4.0468564224000003, which becomes 4.05 at
	 * scale 2. BigDecimal.valueOf takes the double's shortest decimal text, so each factor carries
	 * exactly the digits written here.
	 */
	public static final BigDecimal HECTARES_PER_ACRE = BigDecimal.valueOf(0.40468564224000003d);
	public static final BigDecimal ACRE_PER_HECTARES = BigDecimal.valueOf(2.471053814672d);
	public static final BigDecimal SQMETER_PER_ACRES = BigDecimal.valueOf(4046.8564224d);
	public static final BigDecimal ACRES_PER_SQMETER = BigDecimal.valueOf(0.00024710538100003454d);
	public static final BigDecimal INCHES_PER_CM = BigDecimal.valueOf(0.393700787401574d);
	public static final BigDecimal CM_PER_INCHES = BigDecimal.valueOf(2.54d);
	public static final BigDecimal CUBICMETER_PER_CUBICFEET = BigDecimal.valueOf(0.028316846592000067d);
	public static final BigDecimal CUBICFEET_PER_CUBICMETER = BigDecimal.valueOf(35.314666721489d);
	public static final BigDecimal CUBICYARD_PER_CUBICMETER = BigDecimal.valueOf(1.307950619314d);
	public static final BigDecimal CUBICMETER_PER_CUBICYARD = BigDecimal.valueOf(0.764554857984d);
	public static final BigDecimal GALLON_PER_CUBICMETER = BigDecimal.valueOf(264.172052358153d);
	public static final BigDecimal CUBICMETER_PER_GALLON = BigDecimal.valueOf(0.003785411783999937d);
	public static final BigDecimal MM_PER_INCHES = BigDecimal.valueOf(25.4d);
	public static final BigDecimal INCHES_PER_MM = BigDecimal.valueOf(0.03937007873999998d);
	public static final BigDecimal LBS_PER_KG = BigDecimal.valueOf(2.204622621849d);
	public static final BigDecimal KG_PER_LBS = BigDecimal.valueOf(0.45359236999999997d);
	public static final BigDecimal MILES_PER_KM = BigDecimal.valueOf(0.621371192237d);
	public static final BigDecimal KM_PER_MILE = BigDecimal.valueOf(1.609344d);
	public static final BigDecimal QUARTS_PER_LITER = BigDecimal.valueOf(1.056688209432d);
	public static final BigDecimal LITER_PER_QUARTS = BigDecimal.valueOf(0.946352946d);
	public static final BigDecimal YARDS_PER_METER = BigDecimal.valueOf(1.093613298338d);
	public static final BigDecimal METER_PER_YARDS = BigDecimal.valueOf(0.9144d);
	public static final BigDecimal OUNCES_PER_GRAMS = BigDecimal.valueOf(0.03527396195d);
	public static final BigDecimal GRAMS_PER_OUNCES = BigDecimal.valueOf(28.349523125003d);
	public static final BigDecimal LITERS_PER_CUBICINCHES = BigDecimal.valueOf(0.016387063999999896d);
	public static final BigDecimal CUBICINCHES_PER_LITERS = BigDecimal.valueOf(61.023744094805d);
	public static final BigDecimal METER_PER_FEET = BigDecimal.valueOf(0.30479999999999996d);
	public static final BigDecimal FEET_PER_METER = BigDecimal.valueOf(3.280839895013d);

	/**
	 * Area factors used the same way: 2 square yards times SQMETER_PER_SQYARD is 1.672254718, or
	 * 1.67 at scale 2.
	 */
	public static final BigDecimal SQYARD_PER_SQMETER = BigDecimal.valueOf(1.195990046301d);
	public static final BigDecimal SQMETER_PER_SQYARD = BigDecimal.valueOf(0.836127359d);
	public static final BigDecimal SQFEET_PER_SQMETER = BigDecimal.valueOf(10.76391041671d);
	public static final BigDecimal SQMETER_PER_SQFEET = BigDecimal.valueOf(0.09290303999999994d);
	public static final BigDecimal SQCM_PER_SQINCHES = BigDecimal.valueOf(6.4516d);
	public static final BigDecimal SQINCHES_PER_SQCM = BigDecimal.valueOf(0.155000310001d);
	
	/**
	 * Used only by randByValue; randomChar and randomNum make their own generators.
	 */
	private Random rand = new Random();
	/**
	 * Returns its argument unchanged. The JSON path, XPath and regex texts in getSubString, the
	 * find and replace texts in replace, and the path and value texts of the XPath and JSON path
	 * replacements all pass through here before use.
	 */
	public String expandWithSessionVars(String replacement) {
		return replacement;
	}
	/**
	 * Hands out the live list, so anything a caller adds or clears here is what later calls see.
	 */
	public ArrayList getErrors() {
		return errors;
	}

	// parser factory that does not resolve external entities or external DTDs
	private static DocumentBuilderFactory newDocumentBuilderFactory() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return factory;
	}

	/**
	 * The first field of subString names the method (LEFT, RIGHT, PARSELEFT, PARSERIGHT,
	 * JSON_PATH, XPATH or REGEX, matched in any case) and the fields after it are that method's
	 * arguments. A name that matches none of these returns formattedString unchanged. JSON_PATH,
	 * XPATH and REGEX return empty text for null or empty input, and they record any failure in
	 * errors before rethrowing it. A non-numeric count throws NumberFormatException straight to
	 * the caller.
	 */
	public String getSubString(String formattedString,String subString,  String encoding) throws Exception {
		String retString = formattedString;
		// Every argument in the spec is bounded by this one character, so argument text cannot
		// itself contain it.
		char fs = 31;
		String fieldSep = "" + fs;
		
		// Takes everything before the first separator. With no separator at all, parseLeft returns
		// empty text rather than null, so method is never null and such a spec falls through every
		// branch and returns the input as is.
		String method = parseLeft(subString, 0,"",1,fieldSep,false);
		if (method != null) {
			int end = 0;
			int start = 0;
			String string1 = null;
			String string2 = null;
			String lenStr = null;
			boolean lenient	= false;
			
			if (method.equalsIgnoreCase("LEFT")){ 
				// Start is the text between the first and second separators and end is everything
				// after the last one, so a LEFT spec with fields 3 and 5 passes start 3 and end 5
				// to left, which makes start zero-based before handing both to GeneralUtil.
				start = Integer.parseInt(parseLeft(subString, 1,fieldSep,2,fieldSep,false));
				end = Integer.parseInt(parseLeft(subString,-1,fieldSep,0,"",false));
				retString = left(formattedString, start, end,encoding);
			} else if (method.equalsIgnoreCase("RIGHT")){
				start = Integer.parseInt(parseLeft(subString, 1,fieldSep,2,fieldSep,false));
				end = Integer.parseInt(parseLeft(subString, -1,fieldSep,0,"",false));
				retString = right(formattedString, start, end,encoding);
			} else if (method.equalsIgnoreCase("PARSELEFT")){ 
				// Field order after the name: start count, start delimiter, end count, end
				// delimiter, lenient flag. The last two are read leniently, so the final field may
				// run to the end of the spec. A missing flag field reads as empty text, which
				// Boolean.valueOf turns into false.
				start = Integer.parseInt(parseLeft(subString, 1,fieldSep,2,fieldSep,false));
				string1 = parseLeft(subString, 2,fieldSep,3,fieldSep,false);
				end = Integer.parseInt(parseLeft(subString, 3,fieldSep,4,fieldSep,false));
				string2 = parseLeft(subString, 4,fieldSep,5,fieldSep,true);
				lenStr = parseLeft(subString,5,fieldSep,6,fieldSep,true);
				if (lenStr != null) {
					lenient = Boolean.valueOf(lenStr).booleanValue();
				}
				retString = parseLeft(formattedString, start, string1, end, string2,lenient);
			} else if (method.equalsIgnoreCase("PARSERIGHT")){
				start = Integer.parseInt(parseLeft(subString, 1,fieldSep,2,fieldSep, false));
				string1 = parseLeft(subString, 2,fieldSep,3,fieldSep,false);
				end = Integer.parseInt(parseLeft(subString, 3,fieldSep,4,fieldSep,false));
				string2 = parseLeft(subString, 4,fieldSep,5,fieldSep,true);
				lenStr = parseLeft(subString, 5,fieldSep,6,fieldSep,true);
				if (lenStr != null) {
					lenient = Boolean.valueOf(lenStr).booleanValue();
				}
				// Uses the same five-field layout, but parseRight counts from the right, so the
				// first delimiter bounds the right edge and the second the left edge.
				retString = parseRight(formattedString, start, string1, end, string2,lenient);
			} else if (method.equalsIgnoreCase("JSON_PATH")) {
				if (formattedString != null && !(formattedString.length() == 0)) {
					// Read leniently: the path is everything after the first separator, up to a
					// second separator or the end of the spec.
					String json_path = parseLeft(subString, 1,fieldSep,2,fieldSep, true);
					json_path = expandWithSessionVars(json_path);
					
					try {
						// The value is parsed with the Jayway default configuration and the match
						// is turned into text with toString, so a scalar comes back as plain text
						// and a list or map in the JSON provider's own rendering.
						Object jsonObject = Configuration.defaultConfiguration().jsonProvider().parse(formattedString);
						Object jReturn = JsonPath.read(jsonObject, json_path);
						retString = jReturn.toString(); 
					} catch (Exception e) {
						errors.add("Error is xpath search. "+e.toString());
						throw e;
					}
				} else {
					return "";					
				}
			} else if (method.equalsIgnoreCase("XPATH")) {
				if (formattedString != null && !(formattedString.length() == 0)) {
					// Field 1 is the expression and field 2, read leniently, turns on namespace
					// awareness only when it equals TRUE in any case. Field 1 is read
					// non-leniently, so the expression must be followed by a separator; a spec
					// with nothing after the expression yields an empty expression.
					string1 = parseLeft(subString, 1,fieldSep,2,fieldSep,false);
					string2 = parseLeft(subString, 2,fieldSep,3,fieldSep,true);
					boolean nsw = false;
					if ("TRUE".equalsIgnoreCase(string2)) {
						nsw = true;
					}
					try {
						InputStream is = null;
						if (formattedString != null && formattedString.length() > 0) {
							// Every ampersand is swapped for a placeholder before parsing so that
							// bare ampersands do not break the parse. Entity references such as
							// &lt; therefore reach the DOM as literal text and come back as typed
							// after restoreHtmlEntities, not decoded.
							formattedString = replaceHtmlEntities(formattedString);
							is = new ByteArrayInputStream(formattedString.getBytes());
						} 
						DocumentBuilderFactory factory = newDocumentBuilderFactory();
						factory.setNamespaceAware(nsw);
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document doc = builder.parse(is);
						XPathFactory xpathFactory = XPathFactory.newInstance();
						XPath xpath = xpathFactory.newXPath();
						string1 = expandWithSessionVars(string1);
						// A trailing (XML) asks for markup instead of text. The five-character
						// suffix is removed, the rest is evaluated as a node set, and each node is
						// serialized in document order into one writer with no XML declaration, so
						// several matches come back joined together; //item(XML) evaluates //item.
						if (string1 != null && string1.endsWith("(XML)")) {
							string1 = string1.substring(0,string1.length()-5);
							 XPathExpression expr = xpath.compile(string1);
							 NodeList nodes = (NodeList)expr.evaluate(doc, XPathConstants.NODESET);
							 DOMSource source = new DOMSource();
						        StringWriter writer = new StringWriter();
						        StreamResult result = new StreamResult(writer);
						        Transformer transformer = TransformerFactory.newInstance().newTransformer();
						        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
						        for(int i=0;i<nodes.getLength();i++){
						            source.setNode(nodes.item(i));
						            transformer.transform(source, result);
						        }
						        retString = restoreHtmlEntities(writer.toString());
						        
						} else {
							 // Without the suffix the result is the XPath string value, which for
							 // a node set is the text of the first matching node only; no match
							 // gives empty text.
							 XPathExpression expr = xpath.compile(string1);
							 retString = (String) expr.evaluate(doc, XPathConstants.STRING);
							 retString = restoreHtmlEntities(retString);
						}
					} catch (Exception e){
						errors.add("Error is xpath search. "+e.toString());
						throw e;
					}
				} else {
					return "";
				}
			} else if (method.equalsIgnoreCase("REGEX")) {
				if (formattedString != null && !(formattedString.length() == 0)) {
					// Read leniently: the pattern is everything after the first separator up to
					// the next one or the end of the spec.
					String regularExpression=parseLeft(subString, 1,fieldSep,2,fieldSep,true);
					regularExpression = expandWithSessionVars(regularExpression);
					
					try {
						// TextUtil.getRegex is asked first. A null answer logs a warning and
						// compiles the pattern here, and that compiled pattern is used for this
						// call only.
						Pattern p = TextUtil.getRegex(regularExpression);
						if (p == null) {
							Log.warn(getClass(), "Could not retrieve regular expression from cache: "+regularExpression);
							p = Pattern.compile(regularExpression);
						}
						
						Matcher m = p.matcher(formattedString);
						// Only the first match is returned. When nothing matches, retString still
						// holds formattedString, so the whole input comes back rather than empty
						// text.
						if (m.find()) {
							retString = m.group();
						}
					} catch (Exception e){
						errors.add("Error is xpath search. "+e.toString());
						throw e;
					}
				} else {
					return "";
				}
			}
		}
		return retString;
	}
	
	/**
	 * Turns the 1-based start into a 0-based one and delegates to GeneralUtil.getSubstring with
	 * the encoding. A null input or a start of 0 or below gives empty text without calling it.
	 */
	public String left(String inString, int start, int end, String encoding) throws Exception {
		
		String retString="";
		
		--start;
		
		if (inString !=null && start> -1) {
	
			retString = GeneralUtil.getSubstring(inString, start, end, encoding);
			
		}
		
		return retString;
	}

	/**
	 * Same 1-based to 0-based step and empty-text guard as left, but delegates to
	 * GeneralUtil.getSubstringRight.
	 */
	public String right(String inString, int start, int end, String encoding) throws Exception{
		
		String retString="";
		
		--start;
		
		if (inString !=null && start> -1) {
	
			retString = GeneralUtil.getSubstringRight(inString, start, end, encoding);
			
		}
			
		return retString;
	}
	
	/**
	 * Returns the text between the start-th occurrence of string1 and the end-th occurrence of
	 * string2, both counted from the left edge of the whole string; -1 means the last occurrence
	 * and 0 means the string's own start or end. The start delimiter is excluded and the result
	 * stops before the end delimiter. Example: parseLeft of a,b,c,d with comma, start 1 and end 2
	 * finds the first comma at 1 (start 2) and the second at 3, giving b. A bound that is not
	 * found, or an end not after the start, gives empty text.
	 */
	public String parseLeft(String inString, int start, String string1, int end, String string2, boolean lenient){
		String retString="";
		int subStart=-1;
		int subEnd=-1;
		// Adding this length moves the start past string1 so the delimiter is not part of the
		// result.
		int exclusive = string1.length();
		
		if (start ==-1) {
			//Look for last occurrence
			subStart = (inString.lastIndexOf(string1)) + exclusive;
		} else if (start != 0) {
			// subStart begins at -1, so the first indexOf searches from 0 and each later search
			// starts one past the previous match; for start 2 with a comma in a,b,c the passes
			// land on 1 and then 3. A miss leaves -1 and stops the count.
			for (int x=0;x<start;x++) {
				subStart++;
				subStart = inString.indexOf(string1, subStart);
				
				if (subStart == -1) {
					break;
				}
			}
			if (subStart > -1) {
				subStart = subStart + exclusive;
			}
		} else {
			subStart=0;
		}	
		
		if (end ==-1) {
			//Look for last occurrence
			subEnd = inString.lastIndexOf(string2);
		} else if (end != 0) {
			
			// The end count restarts from the beginning of the string, not from where the start
			// was found, so with the same delimiter end must be larger than start. When lenient, a
			// missing occurrence ends the result at the end of the string instead of giving empty
			// text.
			for (int x=0;x<end;x++) {
				subEnd++;
				subEnd = inString.indexOf(string2, subEnd);
				if (subEnd == -1 && lenient) {
					subEnd = inString.length();
					break;
				}
				if (subEnd == -1) {
					break;
				}
			}
		} else {
			// An end count of 0 takes everything up to the end of the string.
			subEnd = inString.length();
		}
		
		// Equal positions, as between two adjacent delimiters, also give empty text.
		if (subStart > -1 && subEnd > subStart){
			retString = inString.substring(subStart, subEnd);
		}
		
		return retString;
	}
	
	/**
	 * Mirror of parseLeft that counts from the right: string1 with start marks the right edge and
	 * string2 with end marks the left edge. Start n stops before the n-th string1 from the right
	 * (-1: its first occurrence from the left; 0: end of string); end n begins after the n-th
	 * string2 from the right (-1: after its first occurrence from the left; 0: string start).
	 * Example: a,b,c,d with comma, start 1 and end 2 puts the right edge at 5 and the left edge
	 * after the comma at 3, giving c.
	 */
	public String parseRight(String inString, int start, String string1, int end, String string2, boolean lenient){
		
		String retString="";
		// Both positions start one past the last index so that the first decrement-and-lastIndexOf
		// pass searches from the last character.
		int subStart=inString.length()+1;
		int subEnd=inString.length()+1;
		int exclusive = string1.length();
		
		if (start ==-1) {
			subEnd = inString.indexOf(string1);
		} else if (start == 0){
			subEnd = inString.length();
		} else {
			
			// A count larger than the number of occurrences drives subEnd to -1; lastIndexOf then
			// keeps returning -1 and the result is empty.
			for (int x=0;x<start;x++) {
				
				subEnd--;
				
				subEnd = inString.lastIndexOf(string1, subEnd);
			}
		}	
		
		// exclusive is set to the length of string2, and it is the value added here and below to
		// skip past the match.
		if (end ==-1) {
			//Look for first occurrence
			subStart = inString.indexOf(string2);
			exclusive = string2.length();
			
			subStart = subStart + exclusive;
		} else if (end != 0){
			exclusive = string2.length();
			
			// Each pass steps one left of the previous match before searching again, so pass n
			// finds the n-th occurrence from the right.
			for (int x=0;x<end;x++) {
				
				subStart--;
			
				subStart = inString.lastIndexOf(string2, subStart);
				
				//when lenient, a missing delimiter starts the result at the beginning of the string
				if (subStart == -1 && lenient) {
					subStart = 0;
					exclusive = 0;
					break;	
				}
			}
			
			if (subStart > -1) {
				
				subStart = subStart + exclusive;
			}
			
		} else {
			subStart = 0;
		}
		
		if (subStart > -1 && subEnd > subStart){
			retString = inString.substring(subStart, subEnd);
		}
		
		return retString;
	}
	
	/**
	 * Splits record on RECORD_SEPARATOR and each piece on FIELD_SEPARATOR. RECORD_LIST names what
	 * each field position holds: a position named FIND sets the find text and any other name sets
	 * the replace text. Empty fields are kept as empty text. Only entries whose find is non-null
	 * are returned, in record order, ready for replace.
	 */
	public ArrayList parseReplaceString(String record, HashMap map) {
		ArrayList retList = new ArrayList(3);
		
		String fieldSeparator=(String)map.get("FIELD_SEPARATOR");
		String recordSeparator=(String)map.get("RECORD_SEPARATOR");
		// RECORD_LIST needs an entry for every field position that occurs, or get throws
		// IndexOutOfBoundsException.
		ArrayList recordList=(ArrayList)map.get("RECORD_LIST");
		int recIndex=0;
		int lastRecIndex=0;
		String innerRecord=null;
		int recordLength = (record != null) ? record.length(): 0;
		
		// recIndex starts at 0, so non-null input runs at least once; the loop ends after the
		// piece that had no separator after it.
		while (record != null && recIndex > -1) {
			
			recIndex = record.indexOf(recordSeparator, lastRecIndex);
			
			if (recIndex >= 0) {
				
				innerRecord = record.substring(lastRecIndex,recIndex);
				// The next record starts one character past the separator's index, so only the
				// separator's first character is skipped and any further characters of a longer
				// separator begin the next record.
				lastRecIndex = recIndex+1;
			} else {
				
				innerRecord = record.substring(lastRecIndex,recordLength);
			}
			
			int fieldIndex=0;
			int lastFieldIndex =0;
			String field=null;
			
			int fieldCounter=0;

			int innerRecordLength = (innerRecord != null) ? innerRecord.length(): 0;
			Replace newReplace = new Replace();
			
			
			// fieldIndex starts at 0 and turns -1 once the last field has been taken, which ends
			// the loop; an empty record runs no passes and sets no fields.
			while(innerRecordLength > 0 && fieldIndex >= 0) {
				field = null;
				
				fieldIndex = innerRecord.indexOf(fieldSeparator, lastFieldIndex);
				if (fieldIndex > -1) {
					field = innerRecord.substring(lastFieldIndex,fieldIndex);
				} else {
					field = innerRecord.substring(lastFieldIndex,innerRecordLength);
				}

				if (field != null) {
					if (recordList.get(fieldCounter).equals("FIND")) {
						newReplace.setFind(field);
					} else {
						newReplace.setReplace(field);
					}
				}
				
				// Fields, like records, resume one character past their separator.
				lastFieldIndex=fieldIndex+1;
				fieldCounter++;
			
			}
			
			expandWithSessionVars(newReplace.getFind());
			
			if (newReplace.getFind()!=null) {
				retList.add(newReplace);
			}
			
		}
		
		return retList;
	}
	/**
	 * Splits like parseReplaceString, but each record becomes a map from its RECORD_LIST name to
	 * the field text. Empty fields are left out of the map while the position count still
	 * advances, so later fields keep their names, and a record with no non-empty field is dropped.
	 * With comma fields and names A, B, C the record x,,z becomes A=x and C=z.
	 */
	public static ArrayList parseRecord(String record, Map map) {
		ArrayList retList = new ArrayList(3);
		
		String fieldSeparator=(String)map.get("FIELD_SEPARATOR");
		String recordSeparator=(String)map.get("RECORD_SEPARATOR");
		ArrayList recordList=(ArrayList)map.get("RECORD_LIST");
		int recIndex=0;
		int lastRecIndex=0;
		String innerRecord=null;
		int recordLength = (record != null) ? record.length(): 0;
		
		while (record != null && recIndex > -1) {
			
			recIndex = record.indexOf(recordSeparator, lastRecIndex);
			
			if (recIndex >= 0) {
				
				innerRecord = record.substring(lastRecIndex,recIndex);
				lastRecIndex = recIndex+1;
			} else {
				
				innerRecord = record.substring(lastRecIndex,recordLength);
			}
			
			Map recMap = new HashMap(3);
			
			int fieldIndex=0;
			int lastFieldIndex =0;
			String field=null;
			
			int fieldCounter=0;

			int innerRecordLength = (innerRecord != null) ? innerRecord.length(): 0;

			while(innerRecordLength > 0 && fieldIndex >= 0) {
				
				field = null;
				
				fieldIndex = innerRecord.indexOf(fieldSeparator, lastFieldIndex);

				if (fieldIndex > -1) {
					// Adjacent separators give no value for this position.
					if (fieldIndex > lastFieldIndex){
						field = innerRecord.substring(lastFieldIndex,fieldIndex);
					}
				} else {
					field = innerRecord.substring(lastFieldIndex,innerRecordLength);
				}
				
				if (field != null) {
					recMap.put(recordList.get(fieldCounter), field);
				}
				
				lastFieldIndex=fieldIndex+1;
				fieldCounter++;
			
			}
			
			if (!recMap.isEmpty()) {
				retList.add(recMap);
			}
			
		}
		
		return retList;
	}
	/**
	 * Same as the three-argument form with replaceCRLF on, so escaped line breaks in each replace
	 * text are decoded.
	 */
	public String replace(String inString, ArrayList replaceList) {
		return replace(inString, replaceList, true);
	}
	
	
	/**
	 * Applies each Replace in list order to the text built so far, so a later entry sees the
	 * earlier results. The first character of the find text selects the mode: one of the regex,
	 * XPath or JSON path marker characters, or none for a plain literal replacement. Any exception
	 * inside the loop is printed and the text as built up to that point is returned; a null
	 * inString fails at the StringBuffer constructor, before the try, and reaches the caller.
	 */
	public String replace(String inString, ArrayList replaceList, boolean replaceCRLF) {
		
		
		StringBuffer str=new StringBuffer(inString);
		
		try {
			
			String findVal=null;
			String decodedReplaceVal=null;
			
			int findIndex=0;
			int lastFindIndex=0;
		
			int size = replaceList.size();
			
			for(int idx=0;idx<size;idx++){
				
				Replace replace=(Replace)replaceList.get(idx);
			
				String replaceGetFind = replace.getFind();
				
				if (replaceGetFind != null && replaceGetFind.length() != 0 ) { 

					
					// The marker character is held back while the rest of the find text is
					// expanded, then put back in front so the mode tests below still see it.
					char firstChar = replaceGetFind.charAt(0);
					
					if (replaceGetFind.length() > 0 && (firstChar == (char)29 || firstChar == (char)28 || firstChar == (char)27)){
						replaceGetFind = replaceGetFind.substring(1);
						findVal = firstChar + expandWithSessionVars(replaceGetFind);
					} else {
						findVal=expandWithSessionVars(replaceGetFind);
					}
					
					if (replace.getFindLength() > 0 && findVal.charAt(0) == (char)29) { //first char marks a regex replacement
						findVal = findVal.substring(1); // remove type indicator
						// applySubstitution records its own failures and returns its input
						// unchanged, so a bad pattern leaves the working text as it was.
						str = new StringBuffer(applySubstitution(str.toString(), findVal, replace.getReplace()));
					} else if (replace.getFindLength() > 0 && findVal.charAt(0) == (char)28) { //first char marks an xpath replacement
						findVal = findVal.substring(1); // remove type indicator
						// The XPath and JsonPath branches take the current buffer as their input, and
						// their result replaces str as a whole.
						str = xpathReplacement(str.toString(), findVal, replace.getReplace().toString());
					} else if (replace.getFindLength() > 0 && findVal.charAt(0) == (char)27) { //first char marks a jsonPath replacement
						findVal = findVal.substring(1); // remove type indicator
						// On failure both helpers return an empty buffer, so the working text
						// becomes empty for every later entry.
						str = jsonPathReplacement(str.toString(), findVal, replace.getReplace().toString());
					} else if (replace.getFindLength() > 0) {
						
						// Plain mode: a literal, case-sensitive search for every occurrence over
						// the whole buffer.
						findIndex=0;
						lastFindIndex=0;
						
						// With replaceCRLF, escaped line breaks anywhere in the replace text are
						// decoded; the find text is decoded only when it is a whole token such as
						// LF or CRLF, so a find of LF matches real line feeds.
						decodedReplaceVal=replaceCRLF ? getDecodedLineFeed(replace.getReplace()) : replace.getReplace();
						findVal = expandWithSessionVars(getDecodedLineFeed(findVal,true));
						// The length is taken from the decoded, expanded replace text when there
						// is one, because that is what lands in the buffer and the search must
						// resume after it.
						int replaceLen = replace.getReplaceLength();
						decodedReplaceVal = expandWithSessionVars(decodedReplaceVal);
						if (decodedReplaceVal != null) {
							replaceLen=decodedReplaceVal.length();
						}
						
						// Example from main: xxVxxV with find V and replace yyV. The match at 2
						// sets lastFindIndex to 4, the buffer becomes xxyyVxxV and the index moves
						// to 5, so the V just inserted is skipped. The next match at 7 gives
						// xxyyVxxyyV and the search from 10 ends. Resuming after the insert keeps
						// a replace text that contains the find text from matching forever.
						while(findVal.length() > 0 && (findIndex = str.indexOf(findVal, lastFindIndex)) > -1) {
							lastFindIndex = findIndex+replaceLen-1;
							// The span removed is the length of the expanded and decoded findVal.
							str = str.replace(findIndex, findIndex+findVal.length(), decodedReplaceVal);
							
							//continue the search after the inserted text if there is room
							if (str.length() > lastFindIndex) {
								lastFindIndex = lastFindIndex +1;
							}
						}
									
					}
				}else{
					// An empty find only acts on empty input: its replace text becomes the whole
					// value and later entries work on that.
					if(inString == null || inString.length() == 0){
						str = new StringBuffer(replace.getReplace());
					}
				}
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return str.toString();
	}
	
	/**
	 * Sets every location jpath matches to replacement and returns the re-serialized document. The
	 * value is passed as a Java string, so it is written as a JSON string and a number comes back
	 * quoted. Failures are recorded in errors and give an empty buffer.
	 */
	private StringBuffer jsonPathReplacement(String jsonStr, String jpath,String replacement) {
		
		StringBuffer jsonUP = new StringBuffer();
		try {
			replacement = expandWithSessionVars(replacement);
			
			jpath = expandWithSessionVars(jpath);
			
			DocumentContext json = JsonPath.using(Configuration.defaultConfiguration()).parse(jsonStr);
			jsonUP = new StringBuffer(json.set(jpath,replacement).jsonString());
			
		} catch (Exception e) {
			errors.add("jsonPath Replacement - Error is json path expression. "+e.toString());
		} 
		
		return jsonUP;
	}
	
	/**
	 * Parses xml without the ampersand placeholder that getSubString uses, so the input must be
	 * well-formed as it stands. Each node xpathq matches receives replacement: a node whose own
	 * value is null, such as an element, has it written into its first child instead. A failure on
	 * one node, such as an element with no child, is recorded and the loop moves on; a parse or
	 * expression failure is recorded and gives an empty buffer.
	 */
	private StringBuffer xpathReplacement(String xml, String xpathq,String replacement) {
		
		StringBuffer updateXML = new StringBuffer();
		try {
			replacement = expandWithSessionVars(replacement);
			
			xpathq = expandWithSessionVars(xpathq);
			DocumentBuilderFactory factory = newDocumentBuilderFactory();
			factory.setNamespaceAware(false);
			Document doc = null;
			DocumentBuilder builder = factory.newDocumentBuilder();
			InputStream is = new ByteArrayInputStream(xml.getBytes());
			
			doc = builder.parse(is);
			
			XPathFactory xpathFactory = XPathFactory.newInstance();
			StringBuffer retVal = new StringBuffer();
			XPath xpath = xpathFactory.newXPath();

			 XPathExpression expr = xpath.compile(xpathq);
			 NodeList nodes = (NodeList)expr.evaluate(doc, XPathConstants.NODESET);
			 for (int i = 0; i < nodes.getLength(); i++) {
				 try {
					 String s = nodes.item(i).getNodeValue();
					 
					 if (s == null) {
						 nodes.item(i).getFirstChild().setNodeValue(replacement);
					 }
					 
					 nodes.item(i).setNodeValue(replacement);
				 } catch (Exception se) {
					 errors.add("Error is xpath replacement. "+se.toString());
				 }
			 }
			 
			 if (nodes.getLength() == 0) {
				Node node = (Node)expr.evaluate(doc, XPathConstants.NODE);
				if (node != null) {
					node.setNodeValue(replacement);
				}
			 }
			 
			 // The DOM Load and Save serializer writes into a byte buffer, and the default
			 // LSSerializer settings include an XML declaration, so the result starts with one.
			 // ByteArrayOutputStream.toString then decodes the bytes with the platform default
			 // charset.
			 ByteArrayOutputStream writer = new ByteArrayOutputStream();
			 DOMImplementationRegistry registry = DOMImplementationRegistry.newInstance();
	         DOMImplementationLS impl = (DOMImplementationLS)registry.getDOMImplementation("XML 3.0 LS 3.0");
	         impl.createLSParser(DOMImplementationLS.MODE_SYNCHRONOUS, "http://www.w3.org/TR/REC-xml");
	         LSSerializer serializer = impl.createLSSerializer();
	         LSOutput output = impl.createLSOutput();
	         output.setByteStream(writer);
	         serializer.write(doc, output);
	         updateXML.append(writer.toString());
			 
		} catch (Exception e)	{
			errors.add("Error is xpath search. "+e.toString());
		} 
		return updateXML;
	}
	
	/**
	 * Regex replacement of every match in the buffer's text; inSB itself is left as it was.
	 * replaceVal has its escaped line breaks decoded first, and because it is a regex replacement
	 * string, a dollar sign or backslash in it is read as a group reference or escape.
	 */
	public static String replace(StringBuffer inSB, String findVal, String replaceVal) {
		
		String inString = inSB.toString();
		
		inString = inString.replaceAll(findVal, getDecodedLineFeed(replaceVal));
		
		return inString;
	}
	/**
	 * maskString is either one of the named masks below or a literal mask, in which each X takes
	 * the next input character and every other character is copied. mask of 4111 with XX-XX gives
	 * 41-11, while mask of 41 with XX-XX gives 41- because X positions past the input are dropped
	 * unless the mask pads with zeros.
	 */
	public String mask(String inString, String maskString) {
		StringBuffer retStringBuffer = new StringBuffer();
		String inStringOrig = inString;
		boolean padLeft = false;
		boolean padRight = false;
		// Dashes and brackets are removed before counting. Fewer than 7 characters return the
		// input as given; 7 to 9 use XXX-XXXX and keep only the first 7; 10 or more use the
		// bracketed form plus one X per extra character. 555-123-4567 becomes (555) 123-4567 with
		// a trailing space from the mask, and 11 digits such as 15551234567 give (155) 512-3456 7.
		if (maskString.trim().equals("MASK_PHONE")) {
			inString = inString.replace("-","");
			inString = inString.replace("(","");
			inString = inString.replace(")","");
			int len = inString.trim().length();
			if (len < 7) {
				return inStringOrig; //can't be a phone number without at least 7 numbers.
			} else if (len < 10) {
				maskString="XXX-XXXX";
			}else {
				maskString="(XXX) XXX-XXXX ";
				while (len > 10) {
					maskString=maskString+"X";
					len--;
				}
			}
		} else if (maskString.trim().equals("MASK_SSN")) {
			// Only dashes are removed. Nine or more characters fill XXX-XX-XXXX, so 123-45-6789
			// comes back in the same form and anything past the ninth character is dropped; fewer
			// than nine return the input as given.
			inString = inString.replace("-","");
			int len = inString.trim().length();
			if (len < 9) {
				return inStringOrig; //can't be a SSN number without at least 9 numbers.
			} else {
				maskString="XXX-XX-XXXX";
			}
		} else if (maskString.trim().equals("MASK_ZIP")) {
			// Keeps the part before the first dash when the dash is not the first character, fills
			// up to five characters, and the padLeft step after the loop restores leading zeros:
			// 123-4567 becomes 123, then 00123.
			maskString="XXXXX";
			padLeft = true;
			int i = inStringOrig.indexOf("-");
			if (i > 0) {
				inString = inStringOrig.substring(0,i);
			}
		}else if (maskString.trim().equals("MASK_ZIP_PLUS4")) {
			// Dashes are removed for counting. Three or four characters are returned at once with
			// leading zeros and -0000, e.g. 2134 gives 02134-0000; one or two come back as given.
			// Five characters with no dash get 0000 appended; with a dash, a three- or
			// four-character first part is zero-padded to five before the parts are joined. The
			// mask then pads with zeros, so 12345-67 gives 12345-6700.
			inString = inString.replace("-","");
			int len = inString.trim().length();
			padRight = true;
			if (len == 4) {
				return "0"+inStringOrig+"-0000";
			} else if (len == 3) {
				return "00"+inStringOrig+"-0000";
			} else if (len < 5) {
				return inStringOrig; //can't be a zip +4 number without at least 5 numbers.
			} else if (len == 5 && inStringOrig.indexOf("-") <= 0) {
				inString = inString.trim()+"0000";
			} else if (inStringOrig.indexOf("-") > 0) {
				String[] parts = inStringOrig.split("-");
				if (parts[0].length() == 3) parts[0]="00"+parts[0];
				if (parts[0].length() == 4) parts[0]="0"+parts[0];
				inString = parts[0]+parts[1];
			}
			
			maskString="XXXXX-XXXX";
		}
		
		// One pass over the mask: literal characters are always copied, X takes the next input
		// character, and past the end of the input an X becomes 0 when padRight is set and is
		// skipped otherwise.
		int chrCount = 0;
		int mastLength = maskString.length();
		int inStrLength = inString.length();
		
		for (int x=0;x<mastLength;x++) {
			char maskChr = maskString.charAt(x);
			 if ('X' != maskChr) {
				 retStringBuffer.append(maskChr);
			 } else if (chrCount < inStrLength){
				 retStringBuffer.append(inString.charAt(chrCount));
				chrCount++;
			 } else if (padRight){
				retStringBuffer.append("0"); 
			 }
		}
		
		// Left padding for MASK_ZIP: a three-character result gets 00 and a four-character one
		// gets 0, so 2134 becomes 02134; shorter results are left as they are.
		if (retStringBuffer.length() == 3 && retStringBuffer.length() < maskString.length() && padLeft) {
			retStringBuffer.insert(0, "00");
		} else if (retStringBuffer.length() > 3 && retStringBuffer.length() < maskString.length() && padLeft) {
			retStringBuffer.insert(0, "0");
		}
		
		return retStringBuffer.toString();
	}
	/**
	 * Creates a new substituted output from an original string 
	 * @param dataString, the data we are performing the substitution on
	 * @param regularExpression, the substitution pattern
	 * @param substitution, the replacement text
	 * @return the substituted result
	 */
	public String applySubstitution(String dataString,String regularExpression, String substitution){
		
		// Starts as the input so that any failure below returns it unchanged; failures are
		// recorded in errors with localized message keys, the pattern and the data.
		String result = dataString;
		try {

			if (substitution == null) {
				substitution = "";
			}

			substitution = expandWithSessionVars(substitution);

			// Every match is replaced, and the substitution is a regex replacement string after
			// line-break decoding, so $1 refers to the first group; a null substitution removes
			// the matches.
			Pattern p = TextUtil.getRegex(regularExpression);
			if (p == null) {
				Log.warn(getClass(), "Could not retrieve regular expression from cache: "+regularExpression);
				p = Pattern.compile(regularExpression);
			}
			Matcher m = p.matcher(dataString);
			result = m.replaceAll(getDecodedLineFeed(substitution));

		} catch (NullPointerException npe) {	
			errors.add(LocalizedText.encodeKey("FRG_SKIP_INVALID_CONV_") + LocalizedText.encodeKey("REG_EXP_") + regularExpression + LocalizedText.encodeKey("_DATA_") + dataString  + npe.getMessage());
		} catch (Exception e) {
			String exp = "";
			if (e.getMessage() != null && !e.getMessage().equals("null")) {
				exp = LocalizedText.encodeKey("_EXCEPTION_") + e.getMessage();
			}
			
			errors.add(LocalizedText.encodeKey("FRG_SKIP_INVALID_CONV_") + LocalizedText.encodeKey("REG_EXP_") + regularExpression + LocalizedText.encodeKey("_DATA_") + dataString +  exp);
		}

		return result;

	}
	
	/**
	 * This method converts String tokens for carriage and line feed to their values, If there is no match, it returns the input string
	 * @param str
	 * @return
	 */
	public static String getDecodedLineFeed(String str){
		return getDecodedLineFeed(str,false);
	}
	
	/**
	 * With exactMatch false, backslash-r and backslash-n pairs written as two characters are first
	 * turned into real carriage returns and line feeds throughout the text. Then the whole-text
	 * tokens LF, CR and CRLF, or their escaped forms, become the control characters themselves.
	 * With exactMatch true only that whole-token step runs, so CRLF still becomes carriage return
	 * plus line feed but an escape inside longer text stays as typed.
	 */
	public static String getDecodedLineFeed(String str, boolean exactMatch){
		
		if (str == null) {
			
			return str;
			
		}
		
		//decode escaped CR/LF sequences inside the string unless an exact match is requested
		if(!exactMatch) {
		
			// The loop starts only when an escape appears after the first character; replace then
			// converts every occurrence, including one at the very start.
			while (str.indexOf("\\r") > 0 || str.indexOf("\\n") > 0) {
				
				str = str.replace("\\r", "\r");
				str = str.replace("\\n", "\n");
				
			}
		
		}
		
		if(str.equals("LF") || str.equals("\\n")){
			return "\n";
		}
		if(str.equals("CR") || str.equals("\\r")){
			return "\r";
		}
		if(str.equals("CRLF") || str.equals("\\r\\n")){
			return "\r\n";
		}
		return str;
	}
	
	/**
	 * Null or empty input becomes empty text first. Quotes are stripped before trimming, so
	 * whitespace just inside the quotes is trimmed too: a quoted value with a space on each side
	 * of a gives a.
	 */
	public static String unCSV(String inVal, boolean trimData, boolean stripQuotes){
		if (inVal == null || inVal.length() == 0) {
			inVal="";
		} else if (stripQuotes) {
			inVal= stripQuotes(inVal);
		}
		
		if (trimData) {
			inVal= trimData(inVal);
		}
		
		return inVal;
	}
	
	/**
	 * Null becomes empty text instead of null, so callers can chain string calls on the result.
	 */
	public static String trimData(String in){
		if (in == null) {
			return "";
		} else {
			return in.trim();
		}
	}
	
	public static String stripQuotes(String inVal) {
		return stripQuotes(inVal,false);
	}
			
	/**
	 * The outer pair is removed only when the trimmed text starts and ends with a quote; text that
	 * is not quoted comes back untrimmed. Outside JSON mode, doubled quotes then collapse to one,
	 * so a quoted a followed by two quotes and b comes back as a, one quote, b. The search resumes
	 * one past the quote it kept, so that quote cannot pair with the next one.
	 */
	public static String stripQuotes(String inVal, boolean isJSON) {
		String retValue=inVal;
		
		if (inVal == null) {
			retValue="";
		} else {
			
			String trimmed = retValue.trim();
			if (trimmed.startsWith("\"") && trimmed.endsWith("\"")) {
				// A lone quote character both starts and ends with a quote, so it is turned into
				// empty text here.
				if (trimmed.length() == 1) {
					retValue = "";
				} else {
					retValue = trimmed.substring(1, trimmed.length() - 1);
				}
			}
			if(!isJSON) {
			int index = retValue.indexOf("\"\"");
			if (index > -1) {
				StringBuffer value = new StringBuffer(retValue);
				while (index > -1) {
					value.deleteCharAt(index);
					index = value.toString().indexOf("\"\"",index+1);
				}
				retValue = value.toString();
			}
			}
		}
		
		return retValue;
	}
	/**
	 * Runs replace on sample text with one literal entry, V to yyV; the result, xxyyVxxyyV, is not
	 * kept.
	 */
	public static void main(String[] args) {
		ArrayList list = new ArrayList();
		Replace r = new Replace();
		r.setFind("V");
		r.setReplace("yyV");
		list.add(r);
		DataFormatUtil util = new DataFormatUtil();
		util.replace("xxVxxV",list);
	}
	
	/**
	 * Decodes PACKED_INT and ZONED_INT field data into a number through BitUtil, then applies the
	 * field's precision non-strictly, so a decoded 12345 with precision 2 gives 123.45. Other
	 * field types return data unchanged. A decoding failure also returns data unchanged and adds a
	 * translation error naming the field to the status container that wfSession holds for
	 * wfItemId.
	 */
	public static String processInboundFieldType(String data, Field field,WFSession wfSession, String wfItemId) {
		
		// The field type is compared with == against the literal, so the branch runs only when
		// getFieldType returns that same interned string instance.
		if ("PACKED_INT" == field.getFieldType()) {
			try {
				long unpacked = BitUtil.unpackString(data); 
				// The digit count passed on is twice the length of the data string.
				long wholeNum = BitUtil.unpackLong(unpacked, data.length()*2);
				String retVal = ""+wholeNum;
				retVal  = applyPrecision(retVal,field.getPrecision(), false);
				return retVal;
			} catch(Exception e) {
				wfSession.getStatusContainer(wfItemId).addTranslationError(LocalizedText.encodeKey("ERR_UNPACK_INT")+LocalizedText.encodeKey("_FIELD_")+field.getMapName());
				return data;
			}
		}else if ("ZONED_INT" == field.getFieldType()){
			try {
				long wholeNum = BitUtil.unZoneLong(data);
				String retVal = ""+wholeNum;
				retVal  = applyPrecision(retVal,field.getPrecision(), false);
				return retVal;
			} catch(Exception e) {
				wfSession.getStatusContainer(wfItemId).addTranslationError(LocalizedText.encodeKey("ERR_UNZONE_INT")+LocalizedText.encodeKey("_FIELD_")+field.getMapName());
				return data;
			}
		}
		return data;
	}
	
	/**
	 * Puts a decimal point precision digits from the right of text that has none; null, text that
	 * already has a point, or a precision of 0 or below comes back as is. Non-strict mode first
	 * pads short text with leading zeros up to precision digits; strict mode leaves short text
	 * unchanged. With precision 2: 12345 gives 123.45, 45 gives .45, and 5 gives .05 non-strict
	 * but 5 strict.
	 */
	public static String applyPrecision(String dataString, int precision, boolean strict) {
		
		if (dataString != null && precision > 0 && dataString.indexOf(".") == -1) {
			
			StringBuilder padded;
			int len = dataString.length();
			
			if (!strict && len < precision) {
			
				padded = new StringBuilder(precision);
				
				while (len < precision) {
				
					padded.append('0');
					len++;
					
				}
				
				// len now equals precision, so the split below puts every digit after the point.
				dataString = padded.append(dataString).toString();
				
			}
			
			if(len >= precision) {
				dataString = dataString.substring(0,len - precision) + "." + dataString.substring(len - precision, len);
			}
			
		}
		
		return dataString;
	}
	/**
	 * Returns the value of a field (counted from 1) of a csv record
	 * @param aRecord
	 * @param delimiter
	 * @param fieldNumber
	 * @return
	 */
	public static String getFieldFromCSVRecord(String aRecord, String delimiter,int fieldNumber){
		// Walks the record field by field from the start and returns the last field taken: the
		// fieldNumber-th, counted from 1, or null when the record runs out first or fieldNumber is
		// below 1. A quoted field keeps its surrounding quotes and any doubled quotes inside it,
		// so callers strip them separately. With comma delimiter, a record whose first field is a
		// quoted a,b followed by ,c gives the quoted a,b for field 1 and c for field 2. Delimiters
		// may be several characters long.
		String value = null;
		int aRecordLength = aRecord.length();
		String newDelimiter = delimiter;
		int delimiterLen = delimiter.length();
		int csvLen = 0;

		csvLen = 1;
		delimiterLen = delimiter.length();

		// Loop through, finding next element each time
		int begin = 0;
		// recordPos carries over between passes, so each field begins just after the delimiter
		// that ended the previous one.
		int recordPos = 0; // Current place where data is being read
		int endField = 0;
		boolean endFound = false;
		boolean endOfRec = false;
		int end = 0; // The current place where data ends

		for (int index = 0; index < fieldNumber; index++) {
			newDelimiter = delimiter;
			begin = recordPos;

			// check for end of record
			if (begin <= -1 || recordPos >= aRecordLength || aRecordLength <= 0) {
				endOfRec = true;
			} else {
				endFound = false;

				// find starting quote
				boolean quotedField = false;
				// Skips leading whitespace looking for an opening quote; if one is found the field
				// begins at the quote itself, which is why the quote is part of the returned
				// value. Any other character stops the scan and the field begins at begin, leading
				// whitespace included.
				for (int i = begin; i < aRecordLength; i++) {
					char c = aRecord.charAt(i);
					if (c == '\"') {
						recordPos = i + 1;
						begin = i;
						quotedField = true;
						break;
					} else if (!Character.isWhitespace(c)) {
						// probably lost/missing quote, let next section
						// handle
						break;
					}
				}
				boolean checkForDelim = false;
				// Scans until a delimiter that ends the field is found or the record ends. Inside
				// a quoted field delimiters are passed over until a quote not followed by another
				// quote closes it; a doubled quote is stepped over as one escaped quote.
				while ((endFound == false) && (recordPos < aRecordLength)) {
					char c = aRecord.charAt(recordPos);
					if (c == '\"') {
						if (++recordPos < aRecordLength) {
							c = aRecord.charAt(recordPos);
						}
						if (c != '\"') {
							if (!quotedField) {
								Log.debug(DataFormatUtil.class,"Single doublequote found in record at position "+ recordPos
										+ ". Check the output for this record. It may be off by one field. \n Record="
										+ aRecord);
							}
							checkForDelim = true;
						}
					}

					int endQuotePos = -1;
					if (checkForDelim || !quotedField) {
						// For a quoted field the end is the position just after the closing quote,
						// so spaces or tabs between that quote and the delimiter are not part of
						// the value.
						if (quotedField) {
							endQuotePos = recordPos;
						}

						// Spaces and tabs are skipped so a delimiter after them can still be
						// matched.
						while (c == ' ' || c == '\t') {
							if (++recordPos < aRecordLength) {
								c = aRecord.charAt(recordPos);
							} else {
								if (recordPos >= aRecordLength) {
									break;
								}
							}
						}

						endFound = true;
						int delimPos = 0;
						// Compares the delimiter one character at a time; recordPos moves past it
						// only when its last character matches, and any mismatch clears endFound
						// so the scan moves on one character.
						while (delimPos < delimiterLen) {
							if (recordPos + delimPos < aRecordLength && aRecord.charAt(recordPos + delimPos) == delimiter.charAt(delimPos)) {
								if (endQuotePos == -1) {
									endField = recordPos;
								} else {
									endField = endQuotePos;
								}
								if (delimPos == delimiterLen - 1) {
									recordPos += delimiterLen;
								}
								delimPos++;
							} else {
								endFound = false;
								break;
							}
						}

					}

					if (endFound == false) {
						recordPos++;
					}
				}

				if (endFound) {
					if (endField >= begin) {
						end = endField;
					} else {
						end = recordPos;
						// a misplaced or unmatched delimiter: keep this value in the result
						Log.debug(DataFormatUtil.class,"parser.parsecsvrecord line 443");
					}
				} else {
					// No delimiter was found, so the field runs to the end of the record.
					end = -1;
				}
			}

			// If we have reached this end it means no data was found for this
			// field
			if (endOfRec) {
				value = null;
			} else {

				if (begin > -1 && begin < aRecordLength) {
					if (end >= 0) {

						if (end < begin) {
							end = aRecordLength;
						}
						value = aRecord.substring(begin, end);

						delimiterLen = newDelimiter.length();
						begin = end + delimiterLen;

					} else {

						// The last field of the record: everything from begin to the end.
						value = aRecord.substring(begin, aRecordLength);

						begin = end + csvLen;
					}
				}

			}
		}
		
		return value;
	}
	
	/**
	 * Builds, on the first call only, both lookups between localized names and conversion codes
	 * and the array of localized names, all from LocalizedText. The array is assigned last, so
	 * once it is non-null both maps are filled. The three collections are written out separately
	 * and do not hold the same names (DATE_DIFF, for one, is only in the array), so a new
	 * conversion must be added to each collection that should know it.
	 */
	public static String[] getLocalizedConversion(){
		
		if(localizedConversionList == null) {
		
			localizedToConversion = new HashMap();
			// Keys are localized texts, so if two codes localize to the same text the later put
			// wins and the earlier code cannot be reached through that name.
			localizedToConversion.put(LocalizedText.getLocalizedString("ABS"), "ABS");
			localizedToConversion.put(LocalizedText.getLocalizedString("CEILING"), "CEILING");
			localizedToConversion.put(LocalizedText.getLocalizedString("FLOOR"), "FLOOR");
			localizedToConversion.put(LocalizedText.getLocalizedString("ACRE_TO_HECTARE"), "ACRE_TO_HECTARE");
			localizedToConversion.put(LocalizedText.getLocalizedString("ACRE_TO_SQMETER"),"ACRE_TO_SQMETER");
			localizedToConversion.put(LocalizedText.getLocalizedString("ASCII_TO_ENCODE_HEX"), "ASCII_TO_ENCODE_HEX");
			localizedToConversion.put(LocalizedText.getLocalizedString("BASE64_TO_STRING"), "BASE64_TO_STRING");
			localizedToConversion.put(LocalizedText.getLocalizedString("BASE64URL_TO_STRING"), "BASE64URL_TO_STRING");
			localizedToConversion.put(LocalizedText.getLocalizedString("SQMETER_TO_ACRE"), "SQMETER_TO_ACRE");
			localizedToConversion.put(LocalizedText.getLocalizedString("HECTARE_TO_ACRE"), "HECTARE_TO_ACRE");
			localizedToConversion.put(LocalizedText.getLocalizedString("CELSIUS_TO_FAHRENHEIT"), "CELSIUS_TO_FAHRENHEIT");
			localizedToConversion.put(LocalizedText.getLocalizedString("FAHRENHEIT_TO_CELSIUS"), "FAHRENHEIT_TO_CELSIUS");
			localizedToConversion.put(LocalizedText.getLocalizedString("CENTIMETER_TO_INCHES"), "CENTIMETER_TO_INCHES");
			localizedToConversion.put(LocalizedText.getLocalizedString("INCHES_TO_CENTIMETER"), "INCHES_TO_CENTIMETER");
			localizedToConversion.put(LocalizedText.getLocalizedString("CUBICMETER_TO_CUBICFEET"), "CUBICMETER_TO_CUBICFEET");
			localizedToConversion.put(LocalizedText.getLocalizedString("CUBICFEET_TO_CUBICMETER"), "CUBICFEET_TO_CUBICMETER");
			localizedToConversion.put(LocalizedText.getLocalizedString("CUBICMETER_TO_CUBICYARD"), "CUBICMETER_TO_CUBICYARD");
			localizedToConversion.put(LocalizedText.getLocalizedString("CUBICYARD_TO_CUBICMETER"), "CUBICYARD_TO_CUBICMETER");
			localizedToConversion.put(LocalizedText.getLocalizedString("CUBICMETER_TO_GALLON"), "CUBICMETER_TO_GALLON");
			localizedToConversion.put(LocalizedText.getLocalizedString("GALLON_TO_CUBICMETER"), "GALLON_TO_CUBICMETER");
			localizedToConversion.put(LocalizedText.getLocalizedString("ENCODE_HEX_TO_ASCII"), "ENCODE_HEX_TO_ASCII");
			localizedToConversion.put(LocalizedText.getLocalizedString("ESCAPE_XML_DATA"),"ESCAPE_XML_DATA");
			localizedToConversion.put(LocalizedText.getLocalizedString("INCHES_TO_MM"), "INCHES_TO_MM");
			localizedToConversion.put(LocalizedText.getLocalizedString("HASH_SHA_1"), "HASH_SHA_1");
			localizedToConversion.put(LocalizedText.getLocalizedString("HASH_SHA_224"), "HASH_SHA_224");
			localizedToConversion.put(LocalizedText.getLocalizedString("HASH_SHA_256"), "HASH_SHA_256");
			localizedToConversion.put(LocalizedText.getLocalizedString("HASH_SHA_384"), "HASH_SHA_384");
			localizedToConversion.put(LocalizedText.getLocalizedString("HASH_SHA_512"), "HASH_SHA_512");
			localizedToConversion.put(LocalizedText.getLocalizedString("HASH_MD5"), "HASH_MD5");
			localizedToConversion.put(LocalizedText.getLocalizedString("MM_TO_INCHES"), "MM_TO_INCHES");
			localizedToConversion.put(LocalizedText.getLocalizedString("KG_TO_LBS"), "KG_TO_LBS");
			localizedToConversion.put(LocalizedText.getLocalizedString("LBS_TO_KG"),"LBS_TO_KG");
			localizedToConversion.put(LocalizedText.getLocalizedString("KM_TO_MILES"), "KM_TO_MILES");
			localizedToConversion.put(LocalizedText.getLocalizedString("MILES_TO_KM"), "MILES_TO_KM");
			localizedToConversion.put(LocalizedText.getLocalizedString("GRAMS_TO_OUNCES"), "GRAMS_TO_OUNCES");
			localizedToConversion.put(LocalizedText.getLocalizedString("OUNCES_TO_GRAMS"),"OUNCES_TO_GRAMS");
			localizedToConversion.put(LocalizedText.getLocalizedString("LITERS_TO_QUARTS"), "LITERS_TO_QUARTS");
			localizedToConversion.put(LocalizedText.getLocalizedString("QUARTS_TO_LITERS"),"QUARTS_TO_LITERS");
			localizedToConversion.put(LocalizedText.getLocalizedString("METERS_TO_YARDS"), "METERS_TO_YARDS");
			localizedToConversion.put(LocalizedText.getLocalizedString("YARDS_TO_METERS"),"YARDS_TO_METERS");
			localizedToConversion.put(LocalizedText.getLocalizedString("CHAR"), "CHAR");
			localizedToConversion.put(LocalizedText.getLocalizedString("STRING_LENGTH"),"STRING_LENGTH");
			localizedToConversion.put(LocalizedText.getLocalizedString("SUBSTRING_COUNT"),"SUBSTRING_COUNT");
			localizedToConversion.put(LocalizedText.getLocalizedString("STRING_TO_BASE64"), "STRING_TO_BASE64");
			localizedToConversion.put(LocalizedText.getLocalizedString("STRING_TO_BASE64URL"), "STRING_TO_BASE64URL");
			localizedToConversion.put(LocalizedText.getLocalizedString("ACOS"), "ACOS");
			localizedToConversion.put(LocalizedText.getLocalizedString("ASIN"), "ASIN");
			localizedToConversion.put(LocalizedText.getLocalizedString("COS"), "COS");
			localizedToConversion.put(LocalizedText.getLocalizedString("HEXADECIMAL"), "HEXADECIMAL");
			localizedToConversion.put(LocalizedText.getLocalizedString("HEX_TO_DECIMAL"), "HEX_TO_DECIMAL");
			localizedToConversion.put(LocalizedText.getLocalizedString("LOG"), "LOG");
			localizedToConversion.put(LocalizedText.getLocalizedString("LOG_10"), "LOG_10");
			localizedToConversion.put(LocalizedText.getLocalizedString("OCTAL"), "OCTAL");
			localizedToConversion.put(LocalizedText.getLocalizedString("SIGN"), "SIGN");
			localizedToConversion.put(LocalizedText.getLocalizedString("SIN"), "SIN");
			localizedToConversion.put(LocalizedText.getLocalizedString("SQRT"), "SQRT");
			localizedToConversion.put(LocalizedText.getLocalizedString("TAN"), "TAN");
			localizedToConversion.put(LocalizedText.getLocalizedString("TANH"), "TANH");
			localizedToConversion.put(LocalizedText.getLocalizedString("TO_DEGREE"), "TO_DEGREE");
			localizedToConversion.put(LocalizedText.getLocalizedString("TO_RADIAN"), "TO_RADIAN");
			localizedToConversion.put(LocalizedText.getLocalizedString("LITERS_TO_CUBICINCHES"), "LITERS_TO_CUBICINCHES");
			localizedToConversion.put(LocalizedText.getLocalizedString("CUBICINCHES_TO_LITERS"), "CUBICINCHES_TO_LITERS");
			localizedToConversion.put(LocalizedText.getLocalizedString("FEET_TO_METERS"), "FEET_TO_METERS");
			localizedToConversion.put(LocalizedText.getLocalizedString("METERS_TO_FEET"), "METERS_TO_FEET");
			localizedToConversion.put(LocalizedText.getLocalizedString("ROUND_UP"), "ROUND_UP");
			localizedToConversion.put(LocalizedText.getLocalizedString("ROUND_DOWN"), "ROUND_DOWN");
			localizedToConversion.put(LocalizedText.getLocalizedString("SQYARDS_TO_SQMETERS"), "SQYARDS_TO_SQMETERS");
			localizedToConversion.put(LocalizedText.getLocalizedString("SQMETERS_TO_SQYARDS"), "SQMETERS_TO_SQYARDS");
			localizedToConversion.put(LocalizedText.getLocalizedString("SQFEET_TO_SQMETER"), "SQFEET_TO_SQMETER");
			localizedToConversion.put(LocalizedText.getLocalizedString("SQMETER_TO_SQFEET"), "SQMETER_TO_SQFEET");
			localizedToConversion.put(LocalizedText.getLocalizedString("SQINCHES_TO_SQCENTIMETER"), "SQINCHES_TO_SQCENTIMETER");
			localizedToConversion.put(LocalizedText.getLocalizedString("SQCENTIMETER_TO_SQINCHES"), "SQCENTIMETER_TO_SQINCHES");
			localizedToConversion.put(LocalizedText.getLocalizedString("URLENCODE"), "URLENCODE");
			localizedToConversion.put(LocalizedText.getLocalizedString("URLDECODE"), "URLDECODE");
			localizedToConversion.put(LocalizedText.getLocalizedString("CONVERT_TO_FIELD_TYPE"), "CONVERT_TO_FIELD_TYPE");
			localizedToConversion.put(LocalizedText.getLocalizedString("XML_TO_JSON"), "XML_TO_JSON");
			localizedToConversion.put(LocalizedText.getLocalizedString("IS_VALID_XML"), "IS_VALID_XML");
			localizedToConversion.put(LocalizedText.getLocalizedString("PRETTY_PRINT_XML"), "PRETTY_PRINT_XML");
			localizedToConversion.put(LocalizedText.getLocalizedString("DE_IDENTIFY"), "DE_IDENTIFY");
			
			conversionToLocalized = new HashMap();
			conversionToLocalized.put("ABS", LocalizedText.getLocalizedString("ABS"));
			conversionToLocalized.put("CELSIUS_TO_FAHRENHEIT", LocalizedText.getLocalizedString("CELSIUS_TO_FAHRENHEIT"));
			conversionToLocalized.put("FAHRENHEIT_TO_CELSIUS", LocalizedText.getLocalizedString("FAHRENHEIT_TO_CELSIUS"));
			conversionToLocalized.put("ACRE_TO_HECTARE", LocalizedText.getLocalizedString("ACRE_TO_HECTARE"));
			conversionToLocalized.put("HECTARE_TO_ACRE", LocalizedText.getLocalizedString("HECTARE_TO_ACRE"));
			conversionToLocalized.put("ACRE_TO_SQMETER", LocalizedText.getLocalizedString("ACRE_TO_SQMETER"));
			conversionToLocalized.put("ASCII_TO_ENCODE_HEX", LocalizedText.getLocalizedString("ASCII_TO_ENCODE_HEX"));
			conversionToLocalized.put("BASE64_TO_STRING", LocalizedText.getLocalizedString("BASE64_TO_STRING"));
			conversionToLocalized.put("BASE64URL_TO_STRING", LocalizedText.getLocalizedString("BASE64URL_TO_STRING"));
			conversionToLocalized.put("SQMETER_TO_ACRE", LocalizedText.getLocalizedString("SQMETER_TO_ACRE"));
			conversionToLocalized.put("CENTIMETER_TO_INCHES", LocalizedText.getLocalizedString("CENTIMETER_TO_INCHES"));
			conversionToLocalized.put("INCHES_TO_CENTIMETER", LocalizedText.getLocalizedString("INCHES_TO_CENTIMETER"));
			conversionToLocalized.put("CUBICMETER_TO_CUBICFEET", LocalizedText.getLocalizedString("CUBICMETER_TO_CUBICFEET"));
			conversionToLocalized.put("CUBICFEET_TO_CUBICMETER", LocalizedText.getLocalizedString("CUBICFEET_TO_CUBICMETER"));
			conversionToLocalized.put("CUBICMETER_TO_CUBICYARD", LocalizedText.getLocalizedString("CUBICMETER_TO_CUBICYARD"));
			conversionToLocalized.put("CUBICYARD_TO_CUBICMETER", LocalizedText.getLocalizedString("CUBICYARD_TO_CUBICMETER"));
			conversionToLocalized.put("CUBICMETER_TO_GALLON", LocalizedText.getLocalizedString("CUBICMETER_TO_GALLON"));
			conversionToLocalized.put("GALLON_TO_CUBICMETER", LocalizedText.getLocalizedString("GALLON_TO_CUBICMETER"));
			conversionToLocalized.put("ENCODE_HEX_TO_ASCII", LocalizedText.getLocalizedString("ENCODE_HEX_TO_ASCII"));
			conversionToLocalized.put("ESCAPE_XML_DATA", LocalizedText.getLocalizedString("ESCAPE_XML_DATA"));
			conversionToLocalized.put("INCHES_TO_MM", LocalizedText.getLocalizedString("INCHES_TO_MM"));
			conversionToLocalized.put("HASH_SHA_1", LocalizedText.getLocalizedString("HASH_SHA_1"));
			conversionToLocalized.put("HASH_SHA_224", LocalizedText.getLocalizedString("HASH_SHA_224"));
			conversionToLocalized.put("HASH_SHA_256", LocalizedText.getLocalizedString("HASH_SHA_256"));
			conversionToLocalized.put("HASH_SHA_384", LocalizedText.getLocalizedString("HASH_SHA_384"));
			conversionToLocalized.put("HASH_SHA_512", LocalizedText.getLocalizedString("HASH_SHA_512"));
			conversionToLocalized.put("HASH_MD5", LocalizedText.getLocalizedString("HASH_MD5"));
			conversionToLocalized.put("MM_TO_INCHES", LocalizedText.getLocalizedString("MM_TO_INCHES"));
			conversionToLocalized.put("KG_TO_LBS", LocalizedText.getLocalizedString("KG_TO_LBS"));
			conversionToLocalized.put("LBS_TO_KG", LocalizedText.getLocalizedString("LBS_TO_KG"));
			conversionToLocalized.put("KM_TO_MILES", LocalizedText.getLocalizedString("KM_TO_MILES"));
			conversionToLocalized.put("MILES_TO_KM", LocalizedText.getLocalizedString("MILES_TO_KM"));
			conversionToLocalized.put("GRAMS_TO_OUNCES", LocalizedText.getLocalizedString("GRAMS_TO_OUNCES"));
			conversionToLocalized.put("OUNCES_TO_GRAMS",LocalizedText.getLocalizedString("OUNCES_TO_GRAMS"));
			conversionToLocalized.put("METERS_TO_YARDS", LocalizedText.getLocalizedString("METERS_TO_YARDS"));
			conversionToLocalized.put("YARDS_TO_METERS", LocalizedText.getLocalizedString("YARDS_TO_METERS"));
			conversionToLocalized.put("LITERS_TO_QUARTS", LocalizedText.getLocalizedString("LITERS_TO_QUARTS"));
			conversionToLocalized.put("QUARTS_TO_LITERS",LocalizedText.getLocalizedString("QUARTS_TO_LITERS"));
			conversionToLocalized.put("CHAR", LocalizedText.getLocalizedString("CHAR"));
			conversionToLocalized.put("STRING_LENGTH",LocalizedText.getLocalizedString("STRING_LENGTH"));
			conversionToLocalized.put("SUBSTRING_COUNT",LocalizedText.getLocalizedString("SUBSTRING_COUNT"));
			conversionToLocalized.put("STRING_TO_BASE64", LocalizedText.getLocalizedString("STRING_TO_BASE64"));
			conversionToLocalized.put("STRING_TO_BASE64URL", LocalizedText.getLocalizedString("STRING_TO_BASE64URL"));
			conversionToLocalized.put("XML_TO_JSON", LocalizedText.getLocalizedString("XML_TO_JSON"));
			conversionToLocalized.put("ACOS", LocalizedText.getLocalizedString("ACOS"));
			conversionToLocalized.put("ASIN", LocalizedText.getLocalizedString("ASIN"));
			conversionToLocalized.put("COS", LocalizedText.getLocalizedString("COS"));
			conversionToLocalized.put("HEXADECIMAL", LocalizedText.getLocalizedString("HEXADECIMAL"));
			conversionToLocalized.put("HEX_TO_DECIMAL", LocalizedText.getLocalizedString("HEX_TO_DECIMAL"));
			conversionToLocalized.put("LOG", LocalizedText.getLocalizedString("LOG"));
			conversionToLocalized.put("LOG_10", LocalizedText.getLocalizedString("LOG_10"));
			conversionToLocalized.put("OCTAL", LocalizedText.getLocalizedString("OCTAL"));
			conversionToLocalized.put("SIGN", LocalizedText.getLocalizedString("SIGN"));
			conversionToLocalized.put("SIN", LocalizedText.getLocalizedString("SIN"));
			conversionToLocalized.put("SQRT", LocalizedText.getLocalizedString("SQRT"));
			conversionToLocalized.put("TAN", LocalizedText.getLocalizedString("TAN"));
			conversionToLocalized.put("TANH", LocalizedText.getLocalizedString("TANH"));
			conversionToLocalized.put("TO_DEGREE", LocalizedText.getLocalizedString("TO_DEGREE"));
			conversionToLocalized.put("TO_RADIAN", LocalizedText.getLocalizedString("TO_RADIAN"));
			conversionToLocalized.put("LITERS_TO_CUBICINCHES", LocalizedText.getLocalizedString("LITERS_TO_CUBICINCHES"));
			conversionToLocalized.put("CUBICINCHES_TO_LITERS", LocalizedText.getLocalizedString("CUBICINCHES_TO_LITERS"));
			conversionToLocalized.put("FEET_TO_METERS", LocalizedText.getLocalizedString("FEET_TO_METERS"));
			conversionToLocalized.put("METERS_TO_FEET", LocalizedText.getLocalizedString("METERS_TO_FEET"));
			conversionToLocalized.put("SQYARDS_TO_SQMETERS", LocalizedText.getLocalizedString("SQYARDS_TO_SQMETERS"));
			conversionToLocalized.put("SQMETERS_TO_SQYARDS", LocalizedText.getLocalizedString("SQMETERS_TO_SQYARDS"));
			conversionToLocalized.put("SQFEET_TO_SQMETER", LocalizedText.getLocalizedString("SQFEET_TO_SQMETER"));
			conversionToLocalized.put("SQMETER_TO_SQFEET", LocalizedText.getLocalizedString("SQMETER_TO_SQFEET"));
			conversionToLocalized.put("SQINCHES_TO_SQCENTIMETER", LocalizedText.getLocalizedString("SQINCHES_TO_SQCENTIMETER"));
			conversionToLocalized.put("SQCENTIMETER_TO_SQINCHES", LocalizedText.getLocalizedString("SQCENTIMETER_TO_SQINCHES"));
			conversionToLocalized.put("URLDECODE", LocalizedText.getLocalizedString("URLDECODE"));
			conversionToLocalized.put("URLENCODE", LocalizedText.getLocalizedString("URLENCODE"));
			conversionToLocalized.put("CONVERT_TO_FIELD_TYPE", LocalizedText.getLocalizedString("CONVERT_TO_FIELD_TYPE"));
			conversionToLocalized.put("IS_VALID_XML", LocalizedText.getLocalizedString("IS_VALID_XML"));
			conversionToLocalized.put("PRETTY_PRINT_XML", LocalizedText.getLocalizedString("PRETTY_PRINT_XML"));
			conversionToLocalized.put("DE_IDENTIFY", LocalizedText.getLocalizedString("DE_IDENTIFY"));
			
			ArrayList tempFieldTypeList = new ArrayList();
			tempFieldTypeList.add(LocalizedText.getLocalizedString("ABS"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("BASE64_TO_STRING"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("BASE64URL_TO_STRING"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("CEILING"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("FLOOR"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("CELSIUS_TO_FAHRENHEIT"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("FAHRENHEIT_TO_CELSIUS"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("ACRE_TO_HECTARE"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("DATE_DIFF"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("HECTARE_TO_ACRE"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("ACRE_TO_SQMETER"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("ASCII_TO_ENCODE_HEX"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("SQMETER_TO_ACRE"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("CENTIMETER_TO_INCHES"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("INCHES_TO_CENTIMETER"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("HASH_SHA_1"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("HASH_SHA_224"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("HASH_SHA_256"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("HASH_SHA_384"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("HASH_SHA_512"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("HASH_MD5"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("CUBICMETER_TO_CUBICFEET"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("CUBICFEET_TO_CUBICMETER"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("CUBICMETER_TO_CUBICYARD"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("CUBICYARD_TO_CUBICMETER"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("CUBICMETER_TO_GALLON"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("ENCODE_HEX_TO_ASCII"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("ESCAPE_XML_DATA"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("INCHES_TO_MM"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("MM_TO_INCHES"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("GRAMS_TO_OUNCES"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("OUNCES_TO_GRAMS"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("KM_TO_MILES"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("MILES_TO_KM"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("KG_TO_LBS"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("LBS_TO_KG")); 
			tempFieldTypeList.add(LocalizedText.getLocalizedString("METERS_TO_YARDS"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("YARDS_TO_METERS"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("LITERS_TO_QUARTS"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("QUARTS_TO_LITERS"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("CHAR"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("STRING_LENGTH"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("SUBSTRING_COUNT"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("STRING_TO_BASE64"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("STRING_TO_BASE64URL"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("XML_TO_JSON"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("ACOS"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("ASIN"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("COS"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("HEXADECIMAL"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("HEX_TO_DECIMAL"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("LOG"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("LOG_10"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("OCTAL"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("SIGN"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("SIN"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("SQRT"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("TAN")); 
			tempFieldTypeList.add(LocalizedText.getLocalizedString("TANH")); 
			tempFieldTypeList.add(LocalizedText.getLocalizedString("TO_DEGREE")); 
			tempFieldTypeList.add(LocalizedText.getLocalizedString("TO_RADIAN"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("LITERS_TO_CUBICINCHES"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("CUBICINCHES_TO_LITERS"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("FEET_TO_METERS"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("METERS_TO_FEET"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("ROUND_UP")); 
			tempFieldTypeList.add(LocalizedText.getLocalizedString("ROUND_DOWN"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("SQYARDS_TO_SQMETERS"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("SQMETERS_TO_SQYARDS"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("SQFEET_TO_SQMETER"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("SQMETER_TO_SQFEET"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("SQINCHES_TO_SQCENTIMETER"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("SQCENTIMETER_TO_SQINCHES"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("URLDECODE"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("URLENCODE"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("CONVERT_TO_FIELD_TYPE"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("IS_VALID_XML"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("PRETTY_PRINT_XML"));
			tempFieldTypeList.add(LocalizedText.getLocalizedString("DE_IDENTIFY"));
			
			// The array keeps the order of the adds above, unlike the maps, whose key order is not
			// fixed.
			localizedConversionList = (String[])tempFieldTypeList.toArray(new String[0]);
		}
		
		return localizedConversionList;
	}

	/**
	 * Maps a conversion code to its localized name, or returns the code itself when the map has no
	 * entry; ROUND_UP, for example, has no entry here and comes back as ROUND_UP.
	 */
	public static String getLocalizedTypeFromConversion(String type) {
		
		//Falls back to the given type if not found
		
		if (conversionToLocalized == null) {
			// The map is null only before the first build, and that build fills both maps.
			getLocalizedConversion();
		}
		
		String str = (String)conversionToLocalized.get(type);

		if (str == null) {
			str=type;
		}
		
		return str;
	}
	
	/**
	 * Reverse lookup: a localized name gives its conversion code, and any text with no entry,
	 * including a code passed in directly, comes back unchanged.
	 */
	public static String getConversionFromLocalizedType(String type) {
		
		//Falls back to the given type if not found
		if (localizedToConversion == null) {
			getLocalizedConversion();
		}
		String str = (String)localizedToConversion.get(type);

		if (str == null) {
			str=type;
		}
		
		return str;
	}
	
	
	/**
	 * Returns the codes of conversionToLocalized in HashMap iteration order, which is not fixed,
	 * plus, when the flag is set, the names of functions that take a parameter or a rounding
	 * scale. The list is not deduplicated: SUBSTRING_COUNT is already a key, so it appears twice
	 * when the flag is set.
	 */
	public static ArrayList getConversionFunctionList(boolean includeParamFucntions) {

		ArrayList list = new ArrayList();
		
		// Called every time; it builds the collections only on the first call.
		getLocalizedConversion();
		list.addAll(conversionToLocalized.keySet());
		
		if (includeParamFucntions) {
			
			list.add("POWER");
			list.add("MODULUS");
			list.add("RAND");
			list.add("ROUND");
			list.add("ROUND_UP");
			list.add("ROUND_DOWN");
			list.add("SUBSTRING_COUNT");
			list.add("FLOOR");
			list.add("CEILING");
		}
		
		return list;
	}
		
	/**
	 * Parses opVal with newBigD, which keeps as many decimals as the text has, and passes a null
	 * param, so POWER and MODULUS, which read param, are not usable through this form.
	 */
	public BigDecimal conversionFunction(String action, String opVal, int scale){
		BigDecimal bigD = newBigD(opVal);
		return conversionFunction(action, bigD, scale, null);
	}
	
	/**
	 * Dispatches on the exact, case-sensitive code. A scale of 0 means keep the operand's own
	 * scale, so zero decimals cannot be asked for this way: ROUND with scale 0 on 2.5 returns 2.5.
	 * Example: KM_TO_MILES on 10.0 with scale 0 uses scale 1, and 10.0 times 0.621371192237 rounds
	 * half up to 6.2. Codes with no branch, such as HEXADECIMAL, CHAR or HASH_SHA_256, return
	 * zero; hexValue, charValue, hash and the like serve those.
	 */
	public BigDecimal conversionFunction(String action, BigDecimal opVal, int scale, BigDecimal param) {
		//initialize to zero
		BigDecimal returnValue = new BigDecimal("0",MathContext.DECIMAL128);
		
		if (scale == 0) {
			scale=opVal.scale();
		}
		
	    if (action.equals("ABS")) { 
	    	returnValue = absoluteValue(opVal, scale);
	     } 
	    else if (action.equals("ACRE_TO_HECTARE")) {
	    	returnValue = acresToHectares(opVal, scale);
	    }
	    else if (action.equals("HECTARE_TO_ACRE")) {
	    	returnValue = hectaresToAcres(opVal, scale);
	    }
	    else if (action.equals("ACRE_TO_SQMETER")) {
	    	returnValue = acresToSqMeters(opVal, scale);
	    }
	    else if (action.equals("SQMETER_TO_ACRE")) {
	    	returnValue = sqMetersToAcres(opVal, scale);
	    }
	    else if (action.equals("CELSIUS_TO_FAHRENHEIT")) {
	    	returnValue = celciusToFahrenheit(opVal, scale);
	    }
	    else if (action.equals("FAHRENHEIT_TO_CELSIUS")) {
	    	returnValue = fahrenheitToCelcius(opVal, scale);
	    }
	    else if (action.equals("CENTIMETER_TO_INCHES")) {
	    	returnValue = cmToInches(opVal, scale);
	    }
	    else if (action.equals("INCHES_TO_CENTIMETER")) {
	    	returnValue = inchesToCm(opVal, scale);
	    }
	    else if (action.equals("CUBICFEET_TO_CUBICMETER")) {
	    	returnValue = cubicFeetToCubicMeters(opVal, scale);
	    }
	    else if (action.equals("CUBICMETER_TO_CUBICFEET")) {
	    	returnValue = cubicMeterToCubicFeet(opVal, scale);
	    }
	    else if (action.equals("CUBICMETER_TO_CUBICYARD")) {
	    	returnValue = cubicMetersToCubicYards(opVal, scale);
	    }
	    else if (action.equals("CUBICYARD_TO_CUBICMETER")) {
	    	returnValue = cubicYardsToCubicMeters(opVal, scale);
	    }
	    else if (action.equals("CUBICMETER_TO_GALLON")) {
	    	returnValue = cubicMetersToGallons(opVal, scale);
	    }
	    else if (action.equals("GALLON_TO_CUBICMETER")) {
	    	returnValue = gallonsToCubicMeters(opVal, scale);
	    }
	    else if (action.equals("INCHES_TO_MM")) {
	    	returnValue = inchesToMm(opVal, scale);
	    }
	    else if (action.equals("MM_TO_INCHES")) {
	    	returnValue = mmToInches(opVal, scale);
	    }
	    else if (action.equals("KG_TO_LBS")) {
	    	returnValue = kgToLbs(opVal, scale);
	    }
	    else if (action.equals("LBS_TO_KG")) {
	    	returnValue = lbsToKg(opVal, scale);
	    }
	    else if (action.equals("KM_TO_MILES")) {
	    	returnValue = kmToMiles(opVal, scale);
	    }
	    else if (action.equals("MILES_TO_KM")) {
	    	returnValue = milesToKm(opVal, scale);
	    }
	    else if (action.equals("GRAMS_TO_OUNCES")) {
	    	returnValue = gramsToOz(opVal, scale);
	    }
	    else if (action.equals("OUNCES_TO_GRAMS")) {
	    	returnValue = ozToGrams(opVal, scale);
	    }
	    else if (action.equals("METERS_TO_YARDS")) {
	    	returnValue = metersToYards(opVal, scale);
	    }
	    else if (action.equals("YARDS_TO_METERS")) {
	    	returnValue = yardsToMeters(opVal, scale);
	    }
	    else if (action.equals("LITERS_TO_QUARTS")) {
	    	returnValue = litersToQuarts(opVal, scale);
	    }
	    else if (action.equals("QUARTS_TO_LITERS")) {
	    	returnValue = quartsToLiters(opVal, scale);
	    }
	    else if (action.equals("SIN")) {
	    	returnValue = sinValue(opVal, scale);
	    }
	    else if (action.equals("COS")) {
	    	returnValue = cosValue(opVal, scale);
	    }
	    else if (action.equals("ACOS")) {
	    	returnValue = acosValue(opVal, scale);
	    }
	    else if (action.equals("ASIN")) {
	    	returnValue = asinValue(opVal, scale);
	    }
	    else if (action.equals("TAN")) {
	    	returnValue = tanValue(opVal, scale);
	    }
	    else if (action.equals("TANH")) {
	    	returnValue = tanhValue(opVal, scale);
	    }
	    else if (action.equals("TO_DEGREE")) {
	    	returnValue = toDegreeValue(opVal, scale);
	    }
	    else if (action.equals("TO_RADIAN")) {
	    	returnValue = toRadianValue(opVal, scale);
	    }
	    else if (action.equals("LOG")) {
	    	returnValue = logValue(opVal, scale);
	    }
	    else if (action.equals("LOG_10")) {
	    	returnValue = log10Value(opVal, scale);
	    }
	    else if (action.equals("SIGN")) {
	    	returnValue = signValue(opVal, scale);

	    }
	    else if (action.equals("SQRT")) {
	    	returnValue = sqrtValue(opVal, scale);
	    } else if (action.equals("CUBICINCHES_TO_LITERS")) {
	    	returnValue = cubicInchesToLiters(opVal, scale);
	    } else if (action.equals("LITERS_TO_CUBICINCHES")) {
	    	returnValue = litersToCubicInches(opVal, scale);
	    } else if (action.equals("FEET_TO_METERS")) {
	    	returnValue = feetToMeters(opVal, scale);
	    } else if (action.equals("METERS_TO_FEET")) {
	    	returnValue = metersToFeet(opVal, scale);
	    } else if (action.equals("SQYARDS_TO_SQMETERS")) {
	    	returnValue = sqYardsToSqMeters(opVal, scale);
	    } else if (action.equals("SQMETERS_TO_SQYARDS")) {
	    	returnValue = sqMetersToSqYards(opVal, scale);
	    } else if (action.equals("SQFEET_TO_SQMETER")) {
	    	returnValue = sqFeetToSqMeters(opVal, scale);
	    } else if (action.equals("SQMETER_TO_SQFEET")) {
	    	returnValue = sqMetersToSqFeet(opVal, scale);
	    } else if (action.equals("SQINCHES_TO_SQCENTIMETER")) {
	    	returnValue = sqInchesToSqCm(opVal, scale);
	    } else if (action.equals("SQCENTIMETER_TO_SQINCHES")) {
	    	returnValue = sqCmToSqInches(opVal, scale);
	    } else if (action.equals("ROUND")) {
	    	// ROUND uses DEFAULT_ROUND (half up). Example: 2.341 at scale 2 gives 2.34, and 2.345
	    	// gives 2.35.
	    	returnValue = opVal.setScale(scale, DEFAULT_ROUND);
	    } else if (action.equals("ROUND_UP")) {
	    	returnValue = roundUp(opVal, scale);
	    } else if (action.equals("ROUND_DOWN")) {
	    	returnValue = roundDown(opVal, scale);
	    } else if (action.equals("POWER")) {
	    	returnValue = powerByValue(opVal, param, scale);
	    } else if (action.equals("RAND")) {
	    	returnValue = randByValue(opVal);
	    } else if (action.equals("MODULUS")) {
	    	returnValue = moduloByValue(opVal, param, scale);
	    } else if (action.equals("CEILING")) {
	    	returnValue = ceilValue(opVal, scale);
	    } else if (action.equals("FLOOR")) {
	    	returnValue = floorValue(opVal, scale);
	    }
	    return returnValue;
	}
	
	/**
	 * Computed in double and widened with new BigDecimal(double), which keeps the double's exact
	 * binary value before rounding: 2 to the power 10 at scale 2 gives 1024.00. A NaN or infinite
	 * result makes the constructor throw NumberFormatException.
	 */
	public BigDecimal powerByValue(BigDecimal value, BigDecimal power, int scale){
		return new BigDecimal(StrictMath.pow(value.doubleValue(), power.doubleValue())).setScale(scale, DEFAULT_ROUND);
	}
	
	/**
	 * Returns a whole number from 1 to value inclusive; value is truncated to int first, so 5.9
	 * allows 1 to 5, and anything below 1 makes nextInt throw IllegalArgumentException. The result
	 * has scale 0 whatever scale was asked for.
	 */
	public BigDecimal randByValue(BigDecimal value){
		int rand_int = rand.nextInt(value.intValue()) + 1;
		return new BigDecimal(rand_int);
	}
	
	/**
	 * The sign is dropped before rounding, so -2.345 at scale 2 gives 2.35.
	 */
	public BigDecimal absoluteValue(BigDecimal baseValue, int scale){
		return baseValue.abs().setScale(scale, DEFAULT_ROUND);
	}
	
	/**
	 * Uses the double remainder, whose sign follows the dividend: -7 mod 3 gives -1 and 7.5 mod 2
	 * gives 1.5. A zero divisor gives NaN, which new BigDecimal(double) rejects with
	 * NumberFormatException.
	 */
	public BigDecimal moduloByValue(BigDecimal dividend, BigDecimal divisor, int scale){
		BigDecimal result = new BigDecimal(dividend.doubleValue() % divisor.doubleValue());
		return result.setScale(scale, DEFAULT_ROUND);
	}
	
	public BigDecimal acresToHectares(BigDecimal acres, int scale){
		return acres.multiply(HECTARES_PER_ACRE).setScale(scale, DEFAULT_ROUND);
	}
	
	public BigDecimal hectaresToAcres(BigDecimal hectares, int scale){
		return hectares.multiply(ACRE_PER_HECTARES).setScale(scale, DEFAULT_ROUND);
	}
	
	public BigDecimal acresToSqMeters(BigDecimal acres, int scale){
		return acres.multiply(SQMETER_PER_ACRES).setScale(scale, DEFAULT_ROUND);
	}
	
	public BigDecimal sqMetersToAcres(BigDecimal sqMeter, int scale){
		return sqMeter.multiply(ACRES_PER_SQMETER).setScale(scale, DEFAULT_ROUND);
	}
	
	/**
	 * CEILING rounds toward positive infinity and FLOOR toward negative infinity: -1.25 at scale 1
	 * gives -1.2 and -1.3 respectively.
	 */
	public BigDecimal ceilValue(BigDecimal dblVar, int scale){
		return dblVar.setScale(scale, RoundingMode.CEILING);
	}
	
	public BigDecimal floorValue(BigDecimal dblVar, int scale){
		return dblVar.setScale(scale, RoundingMode.FLOOR);
	}
	
	/**
	 * Multiplies by 1.8 and adds 32 in exact decimal arithmetic before rounding: 37.5 degrees
	 * gives 99.50 at scale 2.
	 */
	public BigDecimal celciusToFahrenheit(BigDecimal celsius, int scale){
		return celsius.multiply(new BigDecimal("1.8")).add(new BigDecimal(32)).setScale(scale, DEFAULT_ROUND);
	}
	
	/**
	 * Divides with the scale and rounding mode given, because dividing by 1.8 can produce a
	 * non-terminating decimal and BigDecimal.divide without them would throw ArithmeticException;
	 * 98.6 at scale 1 gives 66.6 divided by 1.8, which is 37.0.
	 */
	public BigDecimal fahrenheitToCelcius(BigDecimal dblVar, int scale){
		return dblVar.subtract(new BigDecimal(32)).divide(new BigDecimal("1.8"), scale, DEFAULT_ROUND).setScale(scale, DEFAULT_ROUND);
	}
	
	public BigDecimal cmToInches(BigDecimal centiMeter, int scale){
		return centiMeter.multiply(INCHES_PER_CM).setScale(scale, DEFAULT_ROUND);
	}
	
	/**
	 * The factor is exact, so 12 inches is 30.48 before rounding and 30.5 at scale 1.
	 */
	public BigDecimal inchesToCm(BigDecimal inches, int scale){
		return inches.multiply(CM_PER_INCHES).setScale(scale, DEFAULT_ROUND);
	}
	
	public BigDecimal cubicFeetToCubicMeters(BigDecimal cubicFeet, int scale){
		return cubicFeet.multiply(CUBICMETER_PER_CUBICFEET).setScale(scale, DEFAULT_ROUND);
	}
	
	public BigDecimal cubicMeterToCubicFeet(BigDecimal cubicMeters, int scale){
		return cubicMeters.multiply(CUBICFEET_PER_CUBICMETER).setScale(scale, DEFAULT_ROUND);
	}
	
	public BigDecimal cubicMetersToCubicYards(BigDecimal cubicMeters, int scale){
		return cubicMeters.multiply(CUBICYARD_PER_CUBICMETER).setScale(scale, DEFAULT_ROUND);
	}
	
	public BigDecimal cubicYardsToCubicMeters(BigDecimal cubicYards, int scale){
		return cubicYards.multiply(CUBICMETER_PER_CUBICYARD).setScale(scale, DEFAULT_ROUND);
	}
	
	public BigDecimal cubicMetersToGallons(BigDecimal cubicMeters, int scale){
		return cubicMeters.multiply(GALLON_PER_CUBICMETER).setScale(scale, DEFAULT_ROUND);
	}
	
	public BigDecimal gallonsToCubicMeters(BigDecimal gallons, int scale){
		return gallons.multiply(CUBICMETER_PER_GALLON).setScale(scale, DEFAULT_ROUND);
	}
	
	/**
	 * The factor is exact: 2 inches gives 50.80 at scale 2.
	 */
	public BigDecimal inchesToMm(BigDecimal inches, int scale){
		return inches.multiply(MM_PER_INCHES).setScale(scale, DEFAULT_ROUND);
	}
	
	public BigDecimal mmToInches(BigDecimal mm, int scale){
		return mm.multiply(INCHES_PER_MM).setScale(scale, DEFAULT_ROUND);
	}
	
	public BigDecimal kgToLbs(BigDecimal kiloGrams, int scale){
		return kiloGrams.multiply(LBS_PER_KG).setScale(scale, DEFAULT_ROUND);
	}
	
	/**
	 * 150 pounds is 68.0388555 kilograms before rounding, so 68.0 at scale 1.
	 */
	public BigDecimal lbsToKg(BigDecimal lbs, int scale){
		return lbs.multiply(KG_PER_LBS).setScale(scale, DEFAULT_ROUND);
	}
	
	public BigDecimal kmToMiles(BigDecimal kiloMeters, int scale){
		return kiloMeters.multiply(MILES_PER_KM).setScale(scale, DEFAULT_ROUND);
	}
	
	/**
	 * 26.2 miles times 1.609344 is 42.1648128, which rounds to 42.16 at scale 2.
	 */
	public BigDecimal milesToKm(BigDecimal miles, int scale){
		return miles.multiply(KM_PER_MILE).setScale(scale, DEFAULT_ROUND);
	}
	
	public BigDecimal litersToQuarts(BigDecimal liters, int scale){
		return liters.multiply(QUARTS_PER_LITER).setScale(scale, DEFAULT_ROUND);
	}
	
	public BigDecimal quartsToLiters(BigDecimal quarts, int scale){
		return quarts.multiply(LITER_PER_QUARTS).setScale(scale, DEFAULT_ROUND);
	}
	
	public BigDecimal metersToYards(BigDecimal meters, int scale){
		return meters.multiply(YARDS_PER_METER).setScale(scale, DEFAULT_ROUND);
	}
	
	/**
	 * The factor is exact: 100 yards gives 91.44 at scale 2.
	 */
	public BigDecimal yardsToMeters(BigDecimal yards, int scale){
		return yards.multiply(METER_PER_YARDS).setScale(scale, DEFAULT_ROUND);
	}
	
	/**
	 * 100 grams is 3.527396195 ounces before rounding, so 3.53 at scale 2.
	 */
	public BigDecimal gramsToOz(BigDecimal grams, int scale){
		return grams.multiply(OUNCES_PER_GRAMS).setScale(scale, DEFAULT_ROUND);
	}
	
	public BigDecimal ozToGrams(BigDecimal ozs, int scale){
		return ozs.multiply(GRAMS_PER_OUNCES).setScale(scale, DEFAULT_ROUND);
	}
	
	/**
	 * The input is taken as degrees and turned into radians before StrictMath.sin. The double
	 * result is widened exactly and then rounded, so sin 30 at scale 2 gives 0.50 even though the
	 * double lies slightly below one half.
	 */
	public BigDecimal sinValue(BigDecimal sin, int scale){
		BigDecimal result = new BigDecimal(StrictMath.sin(StrictMath.toRadians(sin.doubleValue())));
		return result.setScale(scale, DEFAULT_ROUND);
	}

	/**
	 * Degrees in, as in sinValue: cos 60 at scale 3 gives 0.500.
	 */
	public BigDecimal cosValue(BigDecimal cos, int scale){
		BigDecimal result = new BigDecimal(StrictMath.cos(StrictMath.toRadians(cos.doubleValue())));
		return result.setScale(scale, DEFAULT_ROUND);
	}

	/**
	 * Degrees in; at 90 degrees the result is a very large finite number rather than infinity,
	 * because the radian value is not exactly a right angle.
	 */
	public BigDecimal tanValue(BigDecimal tan, int scale){
		BigDecimal result = new BigDecimal(StrictMath.tan(StrictMath.toRadians(tan.doubleValue())));
		return result.setScale(scale, DEFAULT_ROUND);
	}

	/**
	 * The input also goes from degrees to radians before the hyperbolic tangent is taken, so 180
	 * is computed as tanh of pi, about 0.9963.
	 */
	public BigDecimal tanhValue(BigDecimal tanh, int scale){
		BigDecimal result = new BigDecimal(StrictMath.tanh(StrictMath.toRadians(tanh.doubleValue())));
		return result.setScale(scale, DEFAULT_ROUND);
	}
	
	/**
	 * Input in radians: 1 at scale 2 gives 57.30.
	 */
	public BigDecimal toDegreeValue(BigDecimal dblVar, int scale){
		return new BigDecimal(StrictMath.toDegrees(dblVar.doubleValue())).setScale(scale, DEFAULT_ROUND);
	}
	
	/**
	 * Input in degrees: 180 at scale 5 gives 3.14159.
	 */
	public BigDecimal toRadianValue(BigDecimal dblVar, int scale){
		return new BigDecimal(StrictMath.toRadians(dblVar.doubleValue())).setScale(scale, DEFAULT_ROUND);
	}
	
	/**
	 * Natural logarithm. Zero gives negative infinity and a negative input NaN, and new
	 * BigDecimal(double) rejects both with NumberFormatException.
	 */
	public BigDecimal logValue(BigDecimal log, int scale){
		return new BigDecimal(StrictMath.log(log.doubleValue())).setScale(scale, DEFAULT_ROUND);
	}

	/**
	 * 1000 gives 3, so 3.00 at scale 2; zero and negative inputs are rejected as in logValue.
	 */
	public BigDecimal log10Value(BigDecimal log10, int scale){
		return new BigDecimal(StrictMath.log10(log10.doubleValue())).setScale(scale, DEFAULT_ROUND);
	}

	/**
	 * Returns -1, 0 or 1 with scale 0; the scale argument plays no part in the result.
	 */
	public BigDecimal signValue(BigDecimal signVal, int scale){
		
		String signText = signVal.toString();
		if (signText.charAt(0) == '-') {
			return new BigDecimal(-1);
		} else if (signVal.signum() == 0) {
			return new BigDecimal(0);
		} else {
			return new BigDecimal(1);
		}

	}

	/**
	 * 2 at scale 4 gives 1.4142; a negative input gives NaN and the BigDecimal constructor throws
	 * NumberFormatException.
	 */
	public BigDecimal sqrtValue(BigDecimal dblVar, int scale){
		return new BigDecimal(StrictMath.sqrt(dblVar.doubleValue())).setScale(scale, DEFAULT_ROUND);
	}

	/**
	 * Unlike the sine, cosine and tangent above, the result is in radians: acos of 0 at scale 4
	 * gives 1.5708. Inputs outside -1 to 1 give NaN and the constructor throws.
	 */
	public BigDecimal acosValue(BigDecimal dblVar, int scale){
		return new BigDecimal(StrictMath.acos(dblVar.doubleValue())).setScale(scale, DEFAULT_ROUND);
	}
	
	/**
	 * Radians out, as in acosValue: asin of 1 at scale 3 gives 1.571.
	 */
	public BigDecimal asinValue(BigDecimal dblVar, int scale){
		return new BigDecimal(StrictMath.asin(dblVar.doubleValue())).setScale(scale, DEFAULT_ROUND);
	}
	
	/**
	 * Both this and octValue delegate to getHexOct, which converts the integer part and the
	 * fraction digits separately.
	 */
	public String hexValue(BigDecimal dblVar) {
		return getHexOct(dblVar,"HEX");
	}
	
	public String octValue(BigDecimal dblVar) {
		return getHexOct(dblVar,"OCT");
	}
	
	/**
	 * Converts the hex integer part to decimal and, separately, the hex digits after the point as
	 * their own hex integer: 1F.A gives 31.10 because A is 10. A zero fraction is dropped, so FF.0
	 * gives 255, and a leading minus is handled by Long.parseLong, so -FF gives -255.
	 */
	public String getDecimalFromHex(String opStr){
		
		long rightLng=0;
		
		boolean negative = false;
		
		long leftLng = (opStr.indexOf('.') > 0) ? Long.parseLong(opStr.substring(0, opStr.indexOf('.')),16 ) : Long.parseLong(opStr,16);

		if (opStr.indexOf('.') != -1) {
			rightLng = (opStr.indexOf('.') > 0) ? Long.parseLong(opStr.substring(opStr.indexOf('.') + 1, opStr.length()),16 ) : 0;
		}
		
		if (rightLng > 0) {
			
			return ((negative) ? "-" : "")  + leftLng + "."+ rightLng;
			
		} else {
			return ((negative) ? "-" : "")  + leftLng;
		}
		
		
	}
	
	/**
	 * type goes straight to MessageDigest.getInstance, so it must be a Java algorithm name such as
	 * SHA-256 or MD5. The text is hashed as UTF-8 and returned as lowercase hex; an unknown
	 * algorithm returns empty text and records nothing.
	 */
	public String hash(String opVal, String type){
		
		String result = "";
		
		try {

			MessageDigest md = MessageDigest.getInstance(type);

			/* We create the digest from the byte array containing UTF-8 data */
			byte[] digest = md.digest(opVal.getBytes(StandardCharsets.UTF_8));

			/* The digest is converted to a hexadecimal numeric value */
			result = TextUtil.getHex(digest).toLowerCase();

		} catch (NoSuchAlgorithmException e) {

		}
		return result;
	}
	
	/**
	 * HEX converts the integer part and the digits after the decimal point separately, each as a
	 * whole number: 26.5 gives 1a.5 and 26.12 gives 1a.c, so the part after the point is not a
	 * hexadecimal fraction. OCT works the same way on the double's text, so 9.0 gives 11.0. The
	 * sign is read from the double's text and put back in front, and an unrecognized type returns
	 * an asterisk.
	 */
	public String getHexOct(BigDecimal opVal, String type){

		double tempResult = (opVal).doubleValue();
		String dblResult = Double.toString(tempResult);

		int length = dblResult.length();
		String leftStr = dblResult.substring(0,dblResult.indexOf('.'));
		
		boolean negative = false;
		if (leftStr.charAt(0) == '-') {
			negative=true;
			leftStr = leftStr.substring(1);
		}
		
		String result = "*";
		
		if("HEX".equalsIgnoreCase(type)) {
			
			String opStr = opVal.toString();

			long leftLng =  (opStr.indexOf('.') > 0) ? Long.parseLong(opStr.substring(0, opStr.indexOf('.'))) : Long.parseLong(opStr);
			long rightLng =  (opStr.indexOf('.') > 0) ? Long.parseLong(opStr.substring(dblResult.indexOf('.')+1, dblResult.length())) : 0;
			
			result = ((negative) ? "-" : "") + Long.toHexString(Math.abs(leftLng));
			
			if (rightLng > 0) {
				
				result = result + "."+ Long.toHexString(rightLng);
				
			}
		 
		} else if("OCT".equalsIgnoreCase(type)) {
			int leftInt = Integer.parseInt(dblResult.substring(0,dblResult.indexOf('.')));
			int rightInt = Integer.parseInt(dblResult.substring(dblResult.indexOf('.')+1,length));
			result = ((negative) ? "-" : "") + Integer.toOctalString(Math.abs(leftInt))+"."+Integer.toOctalString(rightInt);
		}
		
		return result;

	}
	
	/**
	 * Truncates to an int and then to a 16-bit char: 97 and 97.9 both give a.
	 */
	public char charValue(BigDecimal dblVar) {
		return (char)dblVar.intValue();
	}
	
	/**
	 * Counts UTF-16 code units, so a character outside the Basic Multilingual Plane counts as 2.
	 */
	public BigDecimal stringLengthValue(String stringVar) {
		return new BigDecimal(stringVar.length());
	}

	public BigDecimal cubicInchesToLiters(BigDecimal cubicInches, int scale){
		return cubicInches.multiply(LITERS_PER_CUBICINCHES).setScale(scale, DEFAULT_ROUND);
	}
	
	public BigDecimal litersToCubicInches(BigDecimal liters, int scale){
		return liters.multiply(CUBICINCHES_PER_LITERS).setScale(scale, DEFAULT_ROUND);
	}
	
	/**
	 * 10 feet is 3.0479999999999996 meters before rounding, which is 3.05 at scale 2.
	 */
	public BigDecimal feetToMeters(BigDecimal feet, int scale){
		return feet.multiply(METER_PER_FEET).setScale(scale, DEFAULT_ROUND);
	}
	
	public BigDecimal metersToFeet(BigDecimal meters, int scale){
		return meters.multiply(FEET_PER_METER).setScale(scale, DEFAULT_ROUND);
	}
	
	/**
	 * DOWN truncates toward zero and UP in roundUp rounds away from zero: at scale 2, 2.341 gives
	 * 2.34 down and 2.35 up, and -2.341 gives -2.34 and -2.35.
	 */
	public BigDecimal roundDown(BigDecimal dataValue, int scale) {
		return dataValue.setScale(scale, RoundingMode.DOWN);
	}
	
	public BigDecimal roundUp(BigDecimal dataValue, int scale) {
		return dataValue.setScale(scale, RoundingMode.UP);		
	}
	
	public BigDecimal sqMetersToSqYards(BigDecimal sqMeters, int scale){
		return sqMeters.multiply(SQYARD_PER_SQMETER).setScale(scale, DEFAULT_ROUND);
	}
	
	public BigDecimal sqYardsToSqMeters(BigDecimal sqYards, int scale){
		return sqYards.multiply(SQMETER_PER_SQYARD).setScale(scale, DEFAULT_ROUND);		
	}
	
	public BigDecimal sqMetersToSqFeet(BigDecimal sqMeters, int scale){
		return sqMeters.multiply(SQFEET_PER_SQMETER).setScale(scale, DEFAULT_ROUND);
	}
	
	public BigDecimal sqFeetToSqMeters(BigDecimal sqFeet, int scale){
		return sqFeet.multiply(SQMETER_PER_SQFEET).setScale(scale, DEFAULT_ROUND);		
	}
	
	public BigDecimal sqInchesToSqCm(BigDecimal sqInches, int scale){
		return sqInches.multiply(SQCM_PER_SQINCHES).setScale(scale, DEFAULT_ROUND);
	}
	
	public BigDecimal sqCmToSqInches(BigDecimal sqCms, int scale){
		return sqCms.multiply(SQINCHES_PER_SQCM).setScale(scale, DEFAULT_ROUND);		
	}

	/**
	 * The scale is the number of characters after the first point, so 1.500 keeps three decimals
	 * and 12 gets none; plain decimal text therefore comes back with the value and scale it was
	 * written with.
	 */
	public static BigDecimal newBigD(String inStr){
		
		int scale = 0;
		
		BigDecimal result = new BigDecimal(inStr);
		
		int decLoc = inStr.indexOf(".");
		
		if (decLoc != -1) {
			scale = inStr.substring(decLoc + 1).length();
		}
		
		return result.setScale(scale, DEFAULT_ROUND);
		
	}
	
	/**
	 * Parses and rounds half up to a fixed scale: 2.345 with scale 2 gives 2.35.
	 */
	public static BigDecimal newBigD(String inStr, int scale){
		
		BigDecimal result = new BigDecimal(inStr);
		
		return result.setScale(scale, DEFAULT_ROUND);
		
	}
	
	/** 
	  * Method to validate xml document
	  *
	  * @return String that contains 'TRUE' or error
	  * @param xmlString XML which needs to be validated
	*/
	public String isValidXML(String xmlString){
		String isValidXML = "TRUE";
		try {
			InputSource src = new InputSource(new StringReader(xmlString));
			// The factory leaves validation at its default of off, so TRUE means well-formed only;
			// no DTD or schema is checked, and external entities and DTDs are not loaded.
			DocumentBuilder validator = newDocumentBuilderFactory().newDocumentBuilder();
			validator.parse(src);
		}
		catch (Exception e){
			// The exception's text itself is returned, so callers compare the result with TRUE
			// rather than look for a fixed failure value.
			isValidXML = (e != null) ? e.toString() : "FALSE-unknown Exception";
			errors.add("Error occured when parsing to confirm isValidXML \nxml:" + xmlString + " \n error: " + isValidXML);
		}
		return isValidXML;
	}
	
	/** 
	  * Placeholders that hide '&' from the xml parser and are restored afterwards
	  *
	*/
	public static final String[] HTML_ENTITIES = { "&" };
    /**
     * The swap is one replaceEach pass each way, so text that already contains the placeholder
     * string turns into an ampersand on restore.
     */
    public static final String[] HTML_REPLACED = {"~~~ENTITIES~~~" };

    /**
     * Used before parsing by the XPATH branch of getSubString and by prettyPrintXML;
     * restoreHtmlEntities undoes it on their output.
     */
    public static String replaceHtmlEntities(String text) {
        return StringUtils.replaceEach(text, HTML_ENTITIES, HTML_REPLACED);
    }

    public static String restoreHtmlEntities(String text) {
        return StringUtils.replaceEach(text, HTML_REPLACED, HTML_ENTITIES);
    }	
	
	
	/** 
	  * Method to pretty print xml document
	  *
	  * @return String with pretty-printed xml document
	  * @param xmlString XML which needs to be pretty-printed
	*/
	public String prettyPrintXML(String xmlString, int indent, boolean ignoreDeclaration) throws IOException,ParserConfigurationException,TransformerException,SAXException{
		try{
		// The placeholder lets bare ampersands survive the parse; entity references pass through
		// as literal text and appear in the output as typed.
		xmlString = replaceHtmlEntities(xmlString);
		InputSource src = new InputSource(new StringReader(xmlString));
		DocumentBuilder validator = newDocumentBuilderFactory().newDocumentBuilder();
		Document document = validator.parse(src);
		
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		Transformer transformer = transformerFactory.newTransformer();
		
		// The width goes through the indent-amount output property, which the JDK's built-in
		// transformer reads; OutputKeys.INDENT switches indenting on.
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", String.valueOf(indent));
		transformer.setOutputProperty(OutputKeys.ENCODING,"UTF-8");
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, ignoreDeclaration ? "yes" : "no"); 
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		Writer out = new StringWriter();
		transformer.transform(new DOMSource(document), new StreamResult(out));
		return restoreHtmlEntities(out.toString());
		}
		catch (Exception e){
			// xmlString already holds the placeholder in place of each ampersand here, so the
			// recorded text shows that form.
			errors.add("Error occurs when pretty-printing \nxml:" + xmlString + " \n error: " + e.toString());
			throw e;
		}
	}
	
	/** 
	  * Method to replace data with random values of the same form
	  *
	  * @return String with de-identified data
	  * @param inStr, data which needs to be de-identified
	  * @param fieldType field type of the data
	  * @param inboundPattern date pattern 
	*/
	public String deIdentify(String inStr, String fieldType, String inboundPattern, String timeZone) throws Exception {
		// Same as the five-argument form with forAdvPropsDialog false, which is passed on to
		// DateUtil.parseDate.
		return deIdentify(inStr, fieldType, inboundPattern, timeZone, false);
	}
	/**
	 * Produces a random value shaped like inStr: ALPHA (any case) or CHAR (exact case) gets di
	 * plus random letters and digits; DATE gets a random date in the parsed pattern; FLOAT and
	 * INTEGER get every digit redrawn. Other types, including BYTE, CONSTANT, PACKED_INT and
	 * ZONED_INT, return the input unchanged. Null or empty input is recorded and returned, while
	 * other failures are recorded and rethrown.
	 */
	public String deIdentify(String inStr, String fieldType, String inboundPattern, String timeZone, boolean forAdvPropsDialog) throws Exception {
		String retVal = inStr;
		try {
			if(inStr == null || inStr.isEmpty()){
				errors.add("Error occurs when deIdentify, input is null or empty data: " + inStr);
				return inStr;
			}
			if("ALPHA".equalsIgnoreCase(fieldType) || "CHAR".equals(fieldType)){
				// randomChar makes max(length, 2) characters and the first two are dropped to make
				// room for the di prefix, so Smith becomes di plus 3 random characters and keeps
				// its length of 5.
				retVal = "di" + randomChar(Math.max(inStr.length(), 2)).substring(2);
			}else if("BYTE".equalsIgnoreCase(fieldType) || "CONSTANT".equalsIgnoreCase(fieldType)){
				
			}else if("DATE".equalsIgnoreCase(fieldType)){
				boolean dateParsed = false;
				BGDate bgDate = null;
				try{
					bgDate = DateUtil.parseDate(inboundPattern, inStr, new ParsePosition(0),null,forAdvPropsDialog);
				}catch(Exception e){
					
				}
				dateParsed = bgDate != null;
				if(!dateParsed){
					throw new Exception("Error occurs when deIdentify, input is NOT a Date or cannot be parsed using pattern \n data: " + inStr + " \n pattern: " + inboundPattern);
				}
				// nextInt spans the whole int range and is read as seconds, giving instants within
				// about 68 years either side of the epoch. The pattern found while parsing is
				// preferred over inboundPattern, and the loop below draws again until the
				// formatted text differs from the input.
				Date randomDateTime = new Date(ThreadLocalRandom.current().nextInt() * 1000L);
				retVal = DateUtil.format(randomDateTime, bgDate.getInPattern() != null ? bgDate.getInPattern() : inboundPattern, timeZone);
				while(retVal.equals(inStr)){
					randomDateTime = new Date(ThreadLocalRandom.current().nextInt() * 1000L);
					retVal = DateUtil.format(randomDateTime, bgDate.getInPattern(), timeZone);
				}
	        }else if("FLOAT".equalsIgnoreCase(fieldType) || "INTEGER".equalsIgnoreCase(fieldType)){
	        	if("INTEGER".equalsIgnoreCase(fieldType)){
		        	if(!TextUtil.isNumeric(inStr)){
		        		throw new Exception("Error occurs when deIdentify, input is NOT an Integer data: " + inStr);
		        	}
	        	}
	        	if("FLOAT".equalsIgnoreCase(fieldType)){
		        	if(!TextUtil.isNumeric(inStr)){
		        		throw new Exception("Error occurs when deIdentify, input is NOT a FLOAT data: " + inStr);
		        	}
	        	}
	        	StringBuilder sb = new StringBuilder();
	        	retVal = inStr;
	        	// Each digit is redrawn on its own and the whole value is drawn again until it
	        	// differs from the input; 12.50 might become 83.07, with the point and any sign
	        	// left in place.
	        	while(retVal.equals(inStr)){
	    	        sb = new StringBuilder();
	        		for(char c : inStr.toCharArray()){
		    			if(Character.isDigit(c)){
		    				sb.append(randomNum(1));
		    			}else{
		    				sb.append(c);
		    			}
	        		}
	        		retVal = sb.toString();
	        	}
	        }else if("PACKED_INT".equalsIgnoreCase(fieldType)){
	
	        }else if("ZONED_INT".equalsIgnoreCase(fieldType)){
	
	        }
	        return retVal;
		} catch (Exception e) {
			errors.add(e.getMessage());
			throw e;
		}
	}
	/**
	 * Draws uniformly from the 62 letters and digits, using a new Random on every call.
	 */
	private static String randomChar(int length) {
		char[] chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789abcdefghijklmnopqrstuvwxyz".toCharArray();
		Random rnd = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(chars[rnd.nextInt(chars.length)]);
		}
		return sb.toString();
	}
	/**
	 * Like randomChar but limited to the ten digits; deIdentify calls it once per digit.
	 */
	private static String randomNum(int length) {
		char[] chars = "0123456789".toCharArray();
		Random rnd = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(chars[rnd.nextInt(chars.length)]);
		}
		return sb.toString();
	}
}
