package com.norsalor.edi;

import com.norsalor.edi.e271v5010.EDI271ParserX279;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Formatter;
import java.util.List;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is EDI parser abstract class.
 * 
 * This class has abstract
 * method like parse() and translate().
 */
public abstract class EDIParser {

	/**
	 * This logger is used by the static command-line entry points.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(EDIParser.class);
    
    /**
     * EDI trasmission content
     */
    private final String content;
    
    /**
     * EDI trasmission translator
     */
    protected EDITranslator translator;
    
    /**
     * EDI trasmission delimiter
     */
    protected EDIDelimiter delimiter;
    
    /**
     * This is array of <code>EDIParserSegment</code>.
     */
    public EDIParserSegment[] ediSegmentArray = {};
    
    /**
     * This is to parse the EDI transmission segment array.
     * @param segmentArray in <code>String</code>
     */
    protected abstract void parse(String[] segmentArray) throws UnExpectedSegmentException;
    
    /**
     * This is to translate the <code>EDIParserSegment</code>
     * in <code>String</code> format.
     *
     * @param segment is <code>EDIParserSegment</code>
     * @return in <code>String</code> format
     */
    public abstract String translate(EDIParserSegment segment);
    
    public EDIParser(String sFileName) throws IOException, UnExpectedSegmentException {
        this(false, sFileName);
    }
    
    public EDIParser(String sFileName, EDIDelimiter delim) throws UnExpectedSegmentException, FileNotFoundException, IOException {
        this(false, sFileName, delim);
    }
    
    public EDIParser(
        boolean bByContent, String sSource)
    throws IOException, UnExpectedSegmentException {
        // With bByContent false, sSource is a file name, so the file is read once here for
        // delimiter detection and again in the delegated constructor.
        this(bByContent, sSource, EDIDelimiter.getEDIDelimiter(
                (bByContent) ? sSource : EDIIOUtil.toString(sSource)));
    }
    
    public EDIParser(
        boolean bByContent, String sSource, EDIDelimiter delim)
    throws UnExpectedSegmentException, FileNotFoundException, IOException {
        
        String s = null;
        
        if (bByContent) {
            
            s = sSource;
        }
        else {
            
            try (InputStream in = EDIIOUtil.toInputStream(sSource)) {
                s = EDIIOUtil.toString(in);
            }
        }
        
        // remove '\r' & '\n'
        String sRemove[] = { "\n", "\r" };
        
        // Line breaks are stripped before splitting, so segments may wrap across lines in the
        // source.
        content = EDIStringUtil.remove(s, sRemove);

        translator = new EDITranslator();
        
        delimiter = delim;
        
        // parse runs from within the constructor, before any subclass field initializers have run.
        // The split takes a regex, so a backslash delimiter must be escaped.
        parse(
                
                getContent().split(
                (String.valueOf((delimiter.getSegmentDelimiter() == '\\') ?
                "\\\\" : delimiter.getSegmentDelimiter())))
                );
    }
    
    /**
     * Gets the EDI transmission content.
     * @return EDI transmission <code>content</code>.
     */
    public String getContent() {
        return content;
    }
    
    /**
     * Gets the EDI transmission content by EDI segment separated
     * with line feed.
     * @return EDI transmission <code>content</code>.
     */
    public String getContentBySegment() {
        // This always splits on '~', whatever delimiter this parser was built with.
        return getContentBySegment('~');
    }
    
    /**
     * Gets the EDI transmission content by EDI segment separated
     * with line feed.
     * @param c EDI segment separator.
     * @return EDI transmission <code>content</code>.
     */
    public String getContentBySegment(char c) {
        return getContentBySegment(getContent(), c);
    }
    
    /**
     * Gets the EDI transmission content by EDI segment separated
     * with line feed. Assumes tilde is segment delimeter.
     * @param content EDI transmission content.
     * @return EDI transmission <code>content</code>.
     */
    public static String getContentBySegment(String content) {
        Formatter f = new Formatter();
        // The character class also removes every '|' from the content, not just the line breaks.
        content = content.replaceAll("[\n|\r]", "");
        String a[] = content.replace('~', '\n').split("\n");
        for (int i = 0; i < a.length; i++) {
            // The first two lines are both numbered 00000, and later lines are numbered i-1.
            f.format("%05d %s\n", (i > 0) ? i - 1 : 0, a[i]);
        }
        return f.toString();
    }
    
    /**
     * Gets the EDI transmission content by EDI segment separated
     * with line feed.
     * @param segmentDelim EDI segment separator.
     * @return EDI transmission <code>content</code>.
     */
    public static String getContentBySegment(String content, char segmentDelim) {
        return content.replace(segmentDelim, '\n');
    }
    
    /**
     * Adds EDIParserSegment to this class.
     * 
     * @param seg to add
     */
    protected void addEDIParserSegment(EDIParserSegment seg) {
        // The array is copied on every add, so building n segments costs O(n²) copying.
        List<EDIParserSegment> v = new ArrayList(Arrays.asList(ediSegmentArray));
        v.add(seg);
        ediSegmentArray = new EDIParserSegment[v.size()];
        v.toArray(ediSegmentArray);
    }

    /**
     * Performs <code>translate()</code> to translate the
     * EDI transmission content in <code>String</code> format.
     * 
     * @return EDI transmission content in <code>String</code> format
     * translated by <code>EDITranslator</code>
     */
    public String translate() {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < ediSegmentArray.length; i++) {
            buf.append(translate(ediSegmentArray[i]));
        }
        return buf.toString();
    }
    
    /**
     * Get formatted segment delimiter
     * 
     * @param c is segment delimiter
     * @return segment delimeter in <code>String</code>
     */
    protected String formatDelimiter(char c) {
        // These are regex metacharacters and need escaping before they can be used as a split
        // pattern.
        if (c == '*') {
            return "\\*";
        }
        else if (c == '^') {
            return "\\^";
        }
        else if (c == '|') {
            return "\\|";
        }
        else {
            return String.valueOf(c);
        }
    }
    
    public static EDIParser getEDIParser(String content) throws IOException, UnExpectedSegmentException {
        return getEDIParser(getEDITransactionId(content), content);
    }
    
    /**
     * Get specific EDI Transmission parser
     * 
     * @param ediTransactionId is EDI transmission id
     * @param content is EDI transmission content
     * 
     * @return specific EDI Transmisison parser
     */
    public static EDIParser getEDIParser(int ediTransactionId, String content) throws IOException, UnExpectedSegmentException {
        // Only 271 has a parser; every other id, including valid codes returned by
        // getEDITransactionId, gives null.
        switch (ediTransactionId) {
            case 271:
                return new EDI271ParserX279(true, content);

        default:
            return null;
        }
    }
    
    /**
     * Gets EDI transaction Id from EDI contents.
     * 
     * Assumes EDI Contents as such
     * 'ISA*...~ST*270*...~'
     * 
     * Disambiguates between which EDI transaction to each
     * specific EDI parser.
     * 
     * @param content is EDI contents
     * @return EDI transaction Id if
     * 
     * 270 - Eligibility, Coverage or Benefit Inquiry
     * 271 - Eligibility, Coverage or Benefit Information
     * 276 - Health Care Claim Status Request
     * 277 - Health Care Claim Status Response
     * 810 - Invoice
     * 837 - Health Care Claim
     * 855 - Purchase Order Acknowledgment
     * 997 - Functional Acknowledgment
     * 999 - Implementration Acknowledgment
     * 
     * and 0 otherwise
     */
    public static int getEDITransactionId(String content) {
        // Line breaks are removed first because "." in the patterns below does not match them.
        content = content.replaceAll("\n", "");
        content = content.replaceAll("\r", "").trim();
        List<Integer> list = new ArrayList<Integer>();
        
        list.add(270);
        list.add(271);
        list.add(276);
        list.add(277);
        list.add(810);
        list.add(837);
        list.add(855);
        list.add(997);
        list.add(999);
        
        // The codes are tried in list order, so the first code found in any ST segment wins.
        for (Integer integer : list)        {
            // Inside the brackets '|' is a literal, so the element separator may be '*', '^' or
            // '|'; the ST must follow a '~'.
            if (Pattern.matches("(.)*~ST[*|^]" + integer + "[*|^](.)*", content)) {
                return integer;
            }
        }
        
        return 0;
    }
    
    /**
     * If <code>true</code>, this EDI content only contains
     * TA1 Element described in 999 EDI transmission.
     * 
     * @param content is EDI transmission contents
     * @return If <code>true</code>, this EDI content only contains
     * TA1 Element described in 999 EDI transmission.
     */
    public static boolean isTA1Only(String content) {
        content = content.replaceAll("\n", "");
        content = content.replaceAll("\r", "").trim();
        // ISA, a TA1 after a '~', and IEA must appear in that order.
        return Pattern.matches("(.)*ISA[*|^](.)*~TA1[*|^](.)*IEA[*|^](.)*", content);
    }
    
    /**
     * Performs common main task for customized main() task by subclass.
     * 
     * @param args EDI file name
     * @param sClassName is subclass of EDIParser's name
     */
    public static void commonMain(String args[], String sClassName) {
        
        if (args.length < 1) {
            
            System.out.println("USAGE: java $CLASSPATH $CLASSNAME $FILENAME [$SEGMENT_DELIMITER $ELEMENT_DELIMITER]");
        }
        else {
            
            try {
                EDIDelimiter del = new EDIDelimiter();
                if (args.length == 3) {
                    // With exactly three arguments the delimiters come from their first
                    // characters; otherwise they are detected from the file.
                    del = new EDIDelimiter(args[1].charAt(0), args[2].charAt(0));
                }
                else {
                    del = EDIDelimiter.getEDIDelimiter(EDIIOUtil.toString(args[0]));
                }
                    
                Object objArray[] = { args[0], del };
                    
                // The constructor is looked up by the runtime classes of the arguments, so the
                // subclass needs a public (String, EDIDelimiter) constructor.
                Class classArray[] = {
                    objArray[0].getClass(), objArray[1].getClass(),
                };
                
                Class cls = Class.forName(sClassName);
                Constructor constructor = cls.getConstructor(classArray);
                
                // Any reflective or parsing failure is logged rather than rethrown.
                EDIParser p = (EDIParser) constructor.newInstance(objArray);
                
                System.out.println(p.getContent() + "\n");
                System.out.println(p.getContentBySegment() + "\n");
                System.out.println(p.translate());
            }
            catch (Exception e) {
            	LOGGER.error(e.getMessage(), e);
            }
        }
    }
    
    private static void traverse(List<String> list, File dir) {        
        if (dir.isDirectory()) {
            // list() returns null when the directory cannot be read.
            String[] children = dir.list();
            for (String element : children) {
                traverse(list, new File(dir, element));
            }
        }
        else {
            list.add(dir.toString());
        }
    }
    
    private static List<String> traverse(String sPath) {
        List<String> list = new ArrayList();
        traverse(list, new File(sPath));
        return list;
    }
    
    /**
     * Test purpose.
     * 
     * Accept 2 arguments as follows,
     * $FILENAME $EDI_TRANSACTION_CD.
     * 
     * Parses the EDI contents according to <code>EDI_TRANSACTION_CD</code>.
     * 
     * $FILENAME could be relative/absolute path
     * and its filename.txt or just filename directory
     * 
     * @param args $FILENAME $EDI_TRANSACTION_CD
     */
    public static void main(String args[]) {
        if (args.length < 2) {
            System.out.println("USAGE: java edi.EDIParser ${FILEPATH} ${EDI TRANSACTION}");
            return;
        }
        List<String> list = traverse(args[0]);
        boolean success = true;
        for (int i = 0; i < list.size(); i++) {
            try {
                String content = EDIIOUtil.toString(list.get(i));
                if (EDIParser.getEDITransactionId(content) == Integer.parseInt(args[1])) {
	                try {
	                    // A null parser from an id without a parser is caught here as an
	                    // exception.
	                    EDIParser p = EDIParser.getEDIParser(Integer.parseInt(args[1]), content);
	                    System.out.println(p.translate());
	                } catch (Exception e) {
                        success = false;
                        LOGGER.error(e.getMessage(), e);
	                    System.out.println(i + " " + list.get(i));
	                }
                }
            } catch (Exception ex) {
                success = false;
            	LOGGER.error(ex.getMessage(), ex);
            }
        }
        if (success) {
           System.out.println("Parser " + args[1] + " OK"); 
        }
    }
}
