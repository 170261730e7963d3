/*
 * Turns coded values from X12 healthcare and invoice segments into readable labels, and renders
 * whole segments as indented text with one field per line. Most methods are independent lookups:
 * each compares one code against string literals and returns a label. EB03 is the exception and
 * looks its code up in a freshly built map. Segment formatters read elements by position through
 * EDISegment.get, pass qualifier elements through those lookups, copy other elements as they are,
 * and start every line with space(iSpace). List, array and single-segment overloads all lead into
 * one array-based formatter per segment type. The static translate method picks a lookup by name
 * through reflection and runs it on one shared instance created at class load; it logs any failure
 * and returns "".
 */
package com.norsalor.edi;

import java.lang.reflect.Method;
import java.util.List;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import java.util.LinkedHashMap;
import java.util.Map;
import org.apache.commons.lang.StringUtils;

/**
 * Holds the lookups that turn element codes into readable labels, either called directly or by
 * reference designator through translate(String, String).
 *
 * The EDITranslator class provides translation of EDI (Electronic Data Interchange)
 * codes to human readable text.
 * 
 * If the specific format or wording in use by your organization differs from
 * this default, you can provide specific overrides to the translator methods.
 *
 * Lookup methods that turn EDI codes into readable text and helpers that format segments for display.
 *
 * Translate EDI Healthcare segments into readable text.
 *
 * Stateless translator: it holds no fields, so a single instance can be shared between threads and
 * calls cannot affect each other.
 *
 * Turns X12 code values and segments into readable labels. Each lookup compares the code exactly
 * and is case-sensitive, so "1e" matches nothing. Each lookup returns "" for an unknown code and
 * throws NullPointerException for a null code.
 */
public class EDITranslator {
    /**
     * Only translate writes to this logger. It records each failed reflective lookup at error
     * level together with its stack trace.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(EDITranslator.class);
    /**
     * The object that every reflective call in translate runs on, and the one getInstance returns.
     * It is built during class initialization, so it already exists before either static method
     * can run.
     */
    private static EDITranslator INSTANCE = new EDITranslator();

    /**
     * Returns the one object created at class initialization and never builds another, so every
     * caller shares it with translate. The class declares no instance fields, so sharing the
     * object cannot make one call's result depend on another.
     */
    public static EDITranslator getInstance() {
        return INSTANCE;
    }

    /**
     * Picks a single-code lookup by reference designator: "translate" plus refDes names the
     * method, and value becomes its argument. translate("DMG03", "F") finds translateDMG03 and
     * returns "Female"; translate("EB13_1", "ND") finds translateEB13_1. A designator that matches
     * nothing returns "". That includes a lowercase one such as "dmg03" and a null one, which
     * becomes "translatenull". A null value that reaches an equals-based lookup throws inside it
     * and also ends as "". If the lookup itself returns null, as translateEB03 does for an unknown
     * code, that null comes back unchanged.
     */
    public static String translate(String refDes, String value) {
        try {
            // getMethod only matches public methods whose name is an exact, case-sensitive match
            // and whose single parameter is a String. The segment formatters take an EDISegment or
            // an int first, so they can never be reached this way, whatever refDes holds.
            Method m = EDITranslator.class.getMethod("translate" + refDes, String.class);
            // Runs on the shared INSTANCE. Every method that can match declares a String return,
            // so the cast succeeds for any value, null included.
            return (String)m.invoke(INSTANCE, value);
        } catch (Exception e) {
            // The whole exception goes to the log. For a wrapped failure getMessage usually
            // returns null, so the cause shows up in the logged stack trace rather than in the
            // message.
            LOGGER.error(e.getMessage(), e);
            // A failure returns the same "" that most lookups return for an unknown code. The
            // caller cannot tell a bad designator, a thrown lookup and an unrecognized value
            // apart.
            return "";
        }
    }

    /**
     * Builds the indentation prefix placed at the start of every formatted line: count spaces, so
     * space(4) gives four spaces. A count of zero or any negative number skips the loop and
     * returns "", so a negative iSpace passed to a formatter just means no indentation. A new
     * string is built on each call, once for every line a formatter writes.
     */
    public String space(int count) {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < count; i++) {
            buf.append(" ");
        }
        return buf.toString();
    }

    /**
     * List entry point for AAA segments with no indentation. It copies the list into an array of
     * exactly its size and delegates. A null list throws at size(); an empty list gives "".
     */
    public String translateAAAs(List<EDISegment> segments) {
        EDISegment[] segmentArray = new EDISegment[segments.size()];
        // toArray with a correctly sized array fills that same array in list order, so blocks in
        // the output follow the list's order.
        segments.toArray(segmentArray);
        return translateAAAs(segmentArray);
    }

    /**
     * Array form with the indentation fixed at zero.
     */
    public String translateAAAs(EDISegment[] segmentArray) {
        return translateAAAs(0, segmentArray);
    }

    /**
     * List form that keeps the caller's indentation. It copies into an exactly sized array, in
     * list order, as the unindented list overload does.
     */
    public String translateAAAs(int iSpace, List<EDISegment> segments) {
        EDISegment[] segmentArray = new EDISegment[segments.size()];
        segments.toArray(segmentArray);
        return translateAAAs(iSpace, segmentArray);
    }


    /**
     * Renders each AAA segment as three labelled lines: the condition from element 1, the reject
     * reason from element 3 and the follow-up action from element 4. Element 2 is never read. With
     * iSpace 2 and elements "N", "42", "R" the block is "  Condition or Response: NO", "  Reject
     * Reason: Unable to Respond at Current Time" and "  Follow-up Action: Resubmission Allowed",
     * each ending in a newline. An unknown code leaves its label followed by nothing.
     */
    public String translateAAAs(int iSpace, EDISegment[] segmentArray) {
        StringBuilder buf = new StringBuilder();
        // Each segment's three lines are finished before the next segment starts, so blocks stay
        // grouped per segment. An empty array skips the loop and returns "".
        for (EDISegment ediSegment: segmentArray) {
            // No element is checked for blank or null first. If get returned null here,
            // translateAAA01 would throw from code.equals.
            buf.append(space(iSpace)).append("Condition or Response: ").append(translateAAA01(ediSegment.get(1))).append("\n");
            // The reject reason is read from position 3, so a value placed in position 2 is never
            // shown.
            buf.append(space(iSpace)).append("Reject Reason: ").append(translateAAA03(ediSegment.get(3))).append("\n");
            // Position 4 goes through the follow-up lookup, which returns "" for any code outside
            // its eight letters.
            buf.append(space(iSpace)).append("Follow-up Action: ").append(translateAAA04(ediSegment.get(4))).append("\n");
        }
        return buf.toString();
    }

    // Condition or Response
    public String translateAAA01(String code) {
        // The chain calls code.equals, so the code must not be null. Matching is exact and
        // case-sensitive: "y" or " Y" falls through to "".
        if(code.equals("N")) {
            return "NO";
        } else if(code.equals("Y")) {
            return "YES";
        } else {
            return "";
        }
    }

    // Reject Reason
    public String translateAAA03(String code) {
        // Each branch tests one exact string, and no code appears twice, so branch order does not
        // change the result. Codes outside the chain, such as "59" between "58" and "60", return
        // "". Leading zeros count: "4" does not match "04".
        if(code.equals("04")) {
            return "Authorized Quantity Exceeded";
        } else if(code.equals("15")) {
            return "Required application data missing";
        } else if(code.equals("1294")) {
            return "Use this code only when the information receiver's additional identification is missing";
        } else if(code.equals("41")) {
            return "Authorization/Access Restrictions";
        } else if(code.equals("42")) {
            return "Unable to Respond at Current Time";
        } else if(code.equals("43")) {
            return "Invalid/Missing Provider Identification";
        } else if(code.equals("44")) {
            return "Invalid/Missing Provider Name";
        } else if(code.equals("45")) {
            return "Invalid/Missing Provider Specialty";
        } else if(code.equals("46")) {
            return "Invalid/Missing Provider Phone Number";
        } else if(code.equals("47")) {
            return "Invalid/Missing Provider State";
        } else if(code.equals("48")) {
            return "Invalid/Missing Referring Provider Identification Number";
        } else if(code.equals("49")) {
            return "Provider is Not Primary Care Physician";
        } else if(code.equals("50")) {
            return "Provider Ineligible for Inquiries";
        } else if(code.equals("51")) {
            return "Provider Not on File";
        } else if(code.equals("52")) {
            return "Service Dates Not Within Provider Plan Enrollment";
        } else if(code.equals("53")) {
            return "Inquired Benefit Inconsistent with Provider Type";
        } else if(code.equals("54")) {
            return "Inappropriate Product/Service ID Qualifier";
        } else if(code.equals("55")) {
            return "Inappropriate Product/Service ID";
        } else if(code.equals("56")) {
            return "Inappropriate Date";
        } else if(code.equals("57")) {
            return "Invalid/Missing Date(s) of Service";
        } else if(code.equals("58")) {
            return "Invalid/Missing Date-of-Birth";
        } else if(code.equals("60")) {
            return "Date of Birth Follows Date(s) of Service";
        } else if(code.equals("61")) {
            return "Date of Death Precedes Date(s) of Service";
        } else if(code.equals("62")) {
            return "Date of Service Not Within Allowable Inquiry Period";
        } else if(code.equals("63")) {
            return "Date of Service in Future";
        } else if(code.equals("64")) {
            return "Invalid/Missing Patient ID";
        } else if(code.equals("65")) {
            return "Invalid/Missing Patient Name";
        } else if(code.equals("66")) {
            return "Invalid/Missing Patient Gender Code";
        } else if(code.equals("67")) {
            return "Patient Not Found";
        } else if(code.equals("68")) {
            return "Duplicate Patient ID Number";
        } else if(code.equals("69")) {
            return "Inconsistent with Patient's Age";
        } else if(code.equals("70")) {
            return "Inconsistent with Patient's Gender";
        } else if(code.equals("71")) {
            return "Patient Birth Date Does Not Match That for the Patient on the Database";
        } else if(code.equals("72")) {
            return "Invalid/Missing Subscriber/Insured ID";
        } else if(code.equals("73")) {
            return "Invalid/Missing Subscriber/Insured Name";
        } else if(code.equals("74")) {
            return "Invalid/Missing Subscriber/Insured Gender Code";
        } else if(code.equals("75")) {
            return "Subscriber/Insured Not Found";
        } else if(code.equals("76")) {
            return "Duplicate Subscriber/Insured ID Number";
        } else if(code.equals("77")) {
            return "Subscriber Found, Patient Not Found";
        } else if(code.equals("78")) {
            return "Subscriber/Insured Not in Group/Plan Identified";
        } else if(code.equals("79")) {
            return "Invalid Participant Identification";
        } else if(code.equals("80")) {
            return "No Response received - Transaction Terminated";
        } else if(code.equals("97")) {
            return "Invalid or Missing Provider Address";
        } else if(code.equals("T4")) {
            return "Payer Name or Identifier Missing";
        } else {
            return "";
        }
    }

    // Follow-Up Action Code
    public String translateAAA04(String code) {
        // Eight single-letter codes. Anything else, including the empty string and lowercase
        // letters, returns "".
        if(code.equals("C")) {
            return "Please Correct and Resubmit";
        } else if(code.equals("N")) {
            return "Resubmission Not Allowed";
        } else if(code.equals("P")) {
            return "Please Resubmit Original Transaction";
        } else if(code.equals("R")) {
            return "Resubmission Allowed";
        } else if(code.equals("S")) {
            return "Do Not Resubmit; Inquiry Initiated to a Third Party";
        } else if(code.equals("W")) {
            return "Please Wait 30 Days and Resubmit";
        } else if(code.equals("X")) {
            return "Please Wait 10 Days and Resubmit";
        } else if(code.equals("Y")) {
            return "Do Not Resubmit; We Will Hold Your Request and Respond Again Shortly";
        } else {
            return "";
        }
    }

    // Syntax Error Code
    public String translateAK304(String code) {
        // Only single-digit codes "1" to "8" are known; "9" or "01" return "". Because it calls
        // code.equals, a null code throws here, whereas translateIK304 returns "" for null.
        if(code.equals("1")) {
            return "Unrecognized segment ID";
        } else if(code.equals("2")) {
            return "Unexpected segment";
        } else if(code.equals("3")) {
            return "Mandatory segment missing";
        } else if(code.equals("4")) {
            return "Loop Occurs Over Maximum Times";
        } else if(code.equals("5")) {
            return "Segment Exceeds Maximum Use";
        } else if(code.equals("6")) {
            return "Segment Not in Defined Transaction Set";
        } else if(code.equals("7")) {
            return "Segment Not in Proper Sequence";
        } else if(code.equals("8")) {
            return "Segment Has Data Element Errors";
        } else {
            return "";
        }
    }

    // Data Element Syntax Error Code
    public String translateAK403(String code) {
        // Exact comparison keeps "10" apart from "1". "10".equals("1") is false, so "10" reaches
        // its own branch and returns the exclusion text.
        if(code.equals("1")) {
            return "Mandatory data element missing";
        } else if(code.equals("2")) {
            return "Conditional required data element missing";
        } else if(code.equals("3")) {
            return "Too many data elements";
        } else if(code.equals("4")) {
            return "Data element too short";
        } else if(code.equals("5")) {
            return "Data element too long";
        } else if(code.equals("6")) {
            return "Invalid character in data element";
        } else if(code.equals("7")) {
            return "Invalid code value";
        } else if(code.equals("8")) {
            return "Invalid Date";
        } else if(code.equals("9")) {
            return "Invalid Time";
        } else if(code.equals("10")) {
            return "Exclusion Condition Violated";
        } else {
            return "";
        }
    }

    // Transaction Set Acknowledgment Code
    public String translateAK501(String code) {
        // The same six codes as translateIK501, with shorter labels for "E" and "R". A null code
        // throws here instead of returning "".
        if(code.equals("A")) {
            return "Accepted";
        } else if(code.equals("E")) {
            return "Accepted But Errors Were Noted";
        } else if(code.equals("M")) {
            return "Rejected, Message Authentication Code (MAC) Failed";
        } else if(code.equals("R")) {
            return "Rejected";
        } else if(code.equals("W")) {
            return "Rejected, Assurance Failed Validity Tests";
        } else if(code.equals("X")) {
            return "Rejected, Content After Decryption Could Not Be Analyzed";
        } else {
            return "";
        }
    }

    // Implementation Transaction Set Syntax Error Code
    public String translateAK502(String code) {
        // The numbering has gaps: "14" and "18" to "22" are absent and return "". translateIK502
        // adds some of those codes and accepts null.
        if(code.equals("1")) {
            return "Transaction Set Not Supported";
        } else if(code.equals("2")) {
            return "Transaction Set Trailer Missing";
        } else if(code.equals("3")) {
            return "Transaction Set Control Number in Header and Trailer Do Not Match";
        } else if(code.equals("4")) {
            return "Number of Included Segments Does Not Match Actual Count";
        } else if(code.equals("5")) {
            return "One or More Segments in Error";
        } else if(code.equals("6")) {
            return "Missing or Invalid Transaction Set Identifier";
        } else if(code.equals("7")) {
            return "Missing or Invalid Transaction Set Control Number";
        } else if(code.equals("8")) {
            return "Authentication Key Name Unknown";
        } else if(code.equals("9")) {
            return "Encryption Key Name Unknown";
        } else if(code.equals("10")) {
            return "Requested Service (Authentication or Encrypted) Not Available";
        } else if(code.equals("11")) {
            return "Unknown Security Recipient";
        } else if(code.equals("12")) {
            return "Incorrect Message Length (Encryption Only)";
        } else if(code.equals("13")) {
            return " Message Authentication Code Failed";
        } else if(code.equals("15")) {
            return "Unknown Security Originator";
        } else if(code.equals("16")) {
            return "Syntax Error in Decrypted Text";
        } else if(code.equals("17")) {
            return "Security Not Supported";
        } else if(code.equals("23")) {
            return "Transaction Set Control Number Not Unique within the Functional Group";
        } else if(code.equals("24")) {
            return "S3E Security End Segment Missing for S3S Security Start Segment";
        } else if(code.equals("25")) {
            return "S3S Security Start Segment Missing for S3E Security End Segment";
        } else if(code.equals("26")) {
            return "S4E Security End Segment Missing for S4S Security Start Segment";
        } else if(code.equals("27")) {
            return "S4S Security Start Segment Missing for S4ESecurity End Segment";

        } else {
            return "";
        }
    }

    // Transaction Type Code
    public String translateBIG07(String code) {
        // Four two-character codes. Comparison is exact, so "pb" returns "".
        if(code.equals("PB")) {
            return "Partial Bill";
        } else if(code.equals("FB")) {
            return "Final Bill";
        } else if(code.equals("N6")) {
            return "Notice of Settlement";
        } else if(code.equals("DI")) {
            return "Debit Invoice";
        } else {
            return "";
        }
    }

    /**
     * Unindented form of the DMG formatter.
     */
    public String translateDMG(EDISegment dmg) {
        return translateDMG(0, dmg);
    }

    /**
     * Produces one line: the gender label from element 3, a space, then element 2 copied
     * unchanged. With iSpace 2, element 3 "F" and element 2 V the line is "  Female V". Element 1,
     * the format qualifier, is not read here; translateDMG01 translates it separately. An unknown
     * gender code leaves the space between the indent and element 2.
     */
    public String translateDMG(int iSpace, EDISegment dmg) {
        StringBuilder buf = new StringBuilder();
        // The gender label comes before the date element, so output reads label first even though
        // the segment stores the date earlier.
        buf.append(space(iSpace)).append(translateDMG03(dmg.get(3))).append(" ");
        // Element 2 is appended as stored, with no date reformatting and no trimming.
        buf.append(dmg.get(2)).append("\n");
        return buf.toString();
    }

    // Patient/Subscriber Date Format Indicator
    public String translateDMG01(String code) {
        // Only "D8" is known; every other qualifier, including "RD8", returns "".
        if(code.equals("D8")) {
            return "Date Expressed in Format CCYYMMDD";
        } else {
            return "";
        }
    }

    // Patient/Subscriber Gender Code
    public String translateDMG03(String code) {
        // Three codes. A lowercase "f" is not recognized and returns "".
        if(code.equals("F")) {
            return "Female";
        } else if(code.equals("M")) {
            return "Male";
        } else if(code.equals("U")) {
            return "Unknown";
        } else {
            return "";
        }
    }

    // Date/Time Qualifier
    public String translateDTM01(String code) {
        // Leading zeros are part of the code, so "011" matches but "11" returns "".
        if(code.equals("011")) {
            return "Shipped";
        } else if(code.equals("150")) {
            return "Service Period Start";
        } else if(code.equals("151")) {
            return "Service Period End";
        } else {
            return "";
        }
    }

    /**
     * Array form with the indentation fixed at zero.
     */
    public String translateDTPs(EDISegment[] segmentArray) {
        return translateDTPs(0, segmentArray);
    }

    /**
     * List form that keeps the caller's indentation. It copies into an exactly sized array in list
     * order before delegating.
     */
    public String translateDTPs(int iSpace, List<EDISegment> segments) {
        EDISegment[] segmentArray = new EDISegment[segments.size()];
        segments.toArray(segmentArray);

        return translateDTPs(iSpace, segmentArray);
    }

    /**
     * Wraps one segment in a one-element array, so a single DTP gets exactly the array formatter's
     * layout and indentation.
     */
    public String translateDTP(int iSpace, EDISegment segment) {
        EDISegment[] segmentArray = new EDISegment[1];
        segmentArray[0] = segment;
        return translateDTPs(iSpace, segmentArray);
    }


    /**
     * Writes one line per DTP segment: the qualifier label from element 1, ": ", then element 3 as
     * it is. Element 2, the format qualifier, is not read, so a range value such as "A-B" from an
     * RD8 segment prints unsplit. Element 1 "307" with element 3 V gives "Eligibility: V". An
     * unknown qualifier leaves the line starting with ": ".
     */
    public String translateDTPs(int iSpace, EDISegment[] segmentArray) {
        StringBuilder buf = new StringBuilder();
        for (EDISegment ediSegment: segmentArray) {
            // A null element 1 would throw inside translateDTP01's equals, since there is no blank
            // check.
            buf.append(space(iSpace)).append(translateDTP01(ediSegment.get(1))).append(": ");
            // Element 3 is written unchanged; no trimming or date formatting happens.
            buf.append(ediSegment.get(3)).append("\n");
        }
        // An empty array gives "".
        return buf.toString();
    }

    // Date/Time Qualifier
    public String translateDTP01(String code) {
        // Three-digit qualifiers compared exactly. Codes not in the chain, such as "100", return
        // "", and so does "0307".
        if(code.equals("102")) {
            return "Issue";
        } else if(code.equals("152")) {
            return "Effective Date of Change";
        } else if(code.equals("193")) {
            return "Period Start";
        } else if(code.equals("194")) {
            return "Period End";
        } else if(code.equals("198")) {
            return "Completion";
        } else if(code.equals("232")) {
            return "Claim Statement Period Start";
        } else if(code.equals("290")) {
            return "Coordination of Benefits";
        } else if(code.equals("291")) {
            return "Plan";
        } else if(code.equals("292")) {
            return "Benefit";
        } else if(code.equals("295")) {
            return "Primary Care Provider";
        } else if(code.equals("304")) {
            return "Latest Visit or Consultation";
        } else if(code.equals("307")) {
            return "Eligibility";
        } else if(code.equals("318")) {
            return "Added";
        } else if(code.equals("340")) {
            return "Consolidated Omnibus Budget Reconciliation Act (COBRA) Begin";
        } else if(code.equals("341")) {
            return "Consolidated Omnibus Budget Reconciliation Act (COBRA) End";
        } else if(code.equals("342")) {
            return "Premium Paid to Date Begin";
        } else if(code.equals("343")) {
            return "Premium Paid to Date End";
        } else if(code.equals("346")) {
            return "Plan Begin";
        } else if(code.equals("347")) {
            return "Plan End";
        } else if(code.equals("348")) {
            return "Benefit Begin";
        } else if(code.equals("349")) {
            return "Benefit End";
        } else if(code.equals("356")) {
            return "Eligibility Begin";
        } else if(code.equals("357")) {
            return "Eligibility End";
        } else if(code.equals("382")) {
            return "Enrollment";
        } else if(code.equals("435")) {
            return "Admission";
        } else if(code.equals("442")) {
            return "Date of Death";
        } else if(code.equals("458")) {
            return "Certification";
        } else if(code.equals("472")) {
            return "Service";
        } else if(code.equals("539")) {
            return "Policy Effective";
        } else if(code.equals("540")) {
            return "Policy Expiration";
        } else if(code.equals("636")) {
            return "Date of Last Update";
        } else if(code.equals("771")) {
            return "Status";
        } else {
            return "";
        }
    }

    // Date/Time Format Qualifier
    public String translateDTP02(String code) {
        // Two qualifiers. "D8" and "RD8" are different strings under equals, so neither matches
        // the other.
        if(code.equals("D8")) {
            return "Date Expressed in Format CCYYMMDD";
        } else if(code.equals("RD8")) {
            return "Range of Dates Expressed in Format CCYYMMDD-CCYYMMDD";
        } else {
            return "";
        }
    }


    // Benefit Information Code
    public String translateEB01(String code) {
        // Mixes digit and letter codes. "CB" and "MC" have their own branches apart from "C" and
        // "M", and full-string equality keeps "C" from matching "CB".
        if(code.equals("1")) {
            return "Active Coverage";
        } else if(code.equals("2")) {
            return "Active - Full Risk Capitation";
        } else if(code.equals("3")) {
            return "Active - Services Capitated";
        } else if(code.equals("4")) {
            return "Active - Services Capitated to Primary Care Physician";
        } else if(code.equals("5")) {
            return "Active - Pending Investigation";
        } else if(code.equals("6")) {
            return "Inactive";
        } else if(code.equals("7")) {
            return "Inactive - Pending Eligibility Update";
        } else if(code.equals("8")) {
            return "Inactive - Pending Investigation";
        } else if(code.equals("A")) {
            return "Co-Insurance";
        } else if(code.equals("B")) {
            return "Co-Payment";
        } else if(code.equals("C")) {
            return "Deductible";
        } else if(code.equals("CB")) {
            return "Coverage Basis";
        } else if(code.equals("D")) {
            return "Benefit Description";
        } else if(code.equals("E")) {
            return "Exclusions";
        } else if(code.equals("F")) {
            return "Limitations";
        } else if(code.equals("G")) {
            return "Out of Pocket (Stop Loss)";
        } else if(code.equals("H")) {
            return "Unlimited";
        } else if(code.equals("I")) {
            return "Non-Covered";
        } else if(code.equals("J")) {
            return "Cost Containment";
        } else if(code.equals("K")) {
            return "Reserve";
        } else if(code.equals("L")) {
            return "Primary Care Provider";
        } else if(code.equals("M")) {
            return "Pre-existing Condition";
        } else if(code.equals("MC")) {
            return "Managed Care Coordinator";
        } else if(code.equals("N")) {
            return "Services Restricted to Following Provider";
        } else if(code.equals("O")) {
            return "Not Deemed a Medical Necessity";
        } else if(code.equals("P")) {
            return "Benefit Disclaimer";
        } else if(code.equals("Q")) {
            return "Second Surgical Opinion Required";
        } else if(code.equals("R")) {
            return "Other or Additional Payor";
        } else if(code.equals("S")) {
            return "Prior Year(s) History";
        } else if(code.equals("T")) {
            return "Card(s) Reported Lost/Stolen";
        } else if(code.equals("U")) {
            return "Contact Following Entity for Eligibility or Benefit Information";
        } else if(code.equals("V")) {
            return "Cannot Process";
        } else if(code.equals("W")) {
            return "Other Source of Data";
        } else if(code.equals("X")) {
            return "Health Care Facility";
        } else if(code.equals("Y")) {
            return "Spend Down";
        } else {
            return "";
        }
    }

    // Coverage Level Code
    public String translateEB02(String code) {
        // Only three-letter coverage levels are known; anything else returns "".
        if(code.equals("CHD")) {
            return "Children Only";
        } else if(code.equals("DEP")) {
            return "Dependents Only";
        } else if(code.equals("ECH")) {
            return "Employee and Children";
        } else if(code.equals("EMP")) {
            return "Employee Only";
        } else if(code.equals("ESP")) {
            return "Employee and Spouse";
        } else if(code.equals("FAM")) {
            return "Family";
        } else if(code.equals("IND")) {
            return "Individual";
        } else if(code.equals("SPC")) {
            return "Spouse and Children";
        } else if(code.equals("SPO")) {
            return "Spouse Only";
        } else {
            return "";
        }
    }

    /**
     * Looks the code up in a map rebuilt on every call, so each translation allocates and fills
     * all 142 entries before a single get. An unknown code returns null rather than "", unlike the
     * if-chain lookups. A null code also returns null instead of throwing, because LinkedHashMap
     * accepts a null key in get.
     */
    public String translateEB03(String code) {
        return getServiceTypeMap().get(code);
    }
    /**
     * Gets the service type code mappings.
     * 
     * When making custom maps, you may begin by filling up one with
     * this map, then overriding any entries you choose.
     * 
     * @return the service type map
     */
    public static Map<String,String> getServiceTypeMap() {
        // Each call builds a new LinkedHashMap, so a caller may add or replace entries without
        // affecting later calls or translateEB03. Iteration follows insertion order, from "1"
        // through "BS". Because the method is static, a subclass that declares its own
        // getServiceTypeMap hides this one rather than overriding it, and translateEB03 still
        // calls this one.
        Map<String,String> myServiceTypes = new LinkedHashMap<String,String>();
        // Keys are strings, so "1" and "01" are different keys. Numeric keys run from "1" to "99"
        // without "29" and "31". Then come "A0" to "A9" and two-letter codes, all unique, so no
        // later put overwrites an earlier one.
        myServiceTypes.put("1", "Medical Care");

        myServiceTypes.put("2", "Surgical");
        myServiceTypes.put("3", "Consultation");
        myServiceTypes.put("4", "Diagnostic X-Ray");
        myServiceTypes.put("5", "Diagnostic Lab");
        myServiceTypes.put("6", "Radiation Therapy");
        myServiceTypes.put("7", "Anesthesia");
        myServiceTypes.put("8", "Surgical Assistance");
        myServiceTypes.put("9", "Other Medical");
        myServiceTypes.put("10", "Blood Charges");
        myServiceTypes.put("11", "Used Durable Medical Equipment");
        myServiceTypes.put("12", "Durable Medical Equipment Purchase");
        myServiceTypes.put("13", "Ambulatory Service Center Facility");
        myServiceTypes.put("14", "Renal Supplies in the Home");
        myServiceTypes.put("15", "Alternate Method Dialysis");
        myServiceTypes.put("16", "Chronic Renal Disease (CRD) Equipment");
        myServiceTypes.put("17", "Pre-Admission Testing");
        myServiceTypes.put("18", "Durable Medical Equipment Rental");
        myServiceTypes.put("19", "Pneumonia Vaccine");
        myServiceTypes.put("20", "Second Surgical Opinion");
        myServiceTypes.put("21", "Third Surgical Opinion");
        myServiceTypes.put("22", "Social Work");
        myServiceTypes.put("23", "Diagnostic Dental");
        myServiceTypes.put("24", "Periodontics");
        myServiceTypes.put("25", "Restorative");
        myServiceTypes.put("26", "Endodontics");
        myServiceTypes.put("27", "Maxillofacial Prosthetics");
        myServiceTypes.put("28", "Adjunctive Dental Services");
        myServiceTypes.put("30", "Health Benefit Plan Coverage");
        myServiceTypes.put("32", "Plan Waiting Period");
        myServiceTypes.put("33", "Chiropractic");
        myServiceTypes.put("34", "Chiropractic Office Visits");
        myServiceTypes.put("35", "Dental Care");
        myServiceTypes.put("36", "Dental Crowns");
        myServiceTypes.put("37", "Dental Accident");
        myServiceTypes.put("38", "Orthodontics");
        myServiceTypes.put("39", "Prosthodontics");
        myServiceTypes.put("40", "Oral Surgery");
        myServiceTypes.put("41", "Routine (Preventive) Dental");
        myServiceTypes.put("42", "Home Health Care");
        myServiceTypes.put("43", "Home Health Prescriptions");
        myServiceTypes.put("44", "Home Health Visits");
        myServiceTypes.put("45", "Hospice");
        myServiceTypes.put("46", "Respite Care");
        myServiceTypes.put("47", "Hospital");
        myServiceTypes.put("48", "Hospital - Inpatient");
        myServiceTypes.put("49", "Hospital - Room and Board");
        myServiceTypes.put("50", "Hospital - Outpatient");
        myServiceTypes.put("51", "Hospital - Emergency Accident");
        myServiceTypes.put("52", "Hospital - Emergency Medical");
        myServiceTypes.put("53", "Hospital - Ambulatory Surgical");
        myServiceTypes.put("54", "Long Term Care");
        myServiceTypes.put("55", "Major Medical");
        myServiceTypes.put("56", "Medically Related Transportation");
        myServiceTypes.put("57", "Air Transportation");
        myServiceTypes.put("58", "Cabulance");
        myServiceTypes.put("59", "Licensed Ambulance");
        myServiceTypes.put("60", "General Benefits");
        myServiceTypes.put("61", "In-vitro Fertilization");
        myServiceTypes.put("62", "MRI/CAT Scan");
        myServiceTypes.put("63", "Donor Procedures");
        myServiceTypes.put("64", "Acupuncture");
        myServiceTypes.put("65", "Newborn Care");
        myServiceTypes.put("66", "Pathology");
        myServiceTypes.put("67", "Smoking Cessation");
        myServiceTypes.put("68", "Well Baby Care");
        myServiceTypes.put("69", "Maternity");
        myServiceTypes.put("70", "Transplants");
        myServiceTypes.put("71", "Audiology Exam");
        myServiceTypes.put("72", "Inhalation Therapy");
        myServiceTypes.put("73", "Diagnostic Medical");
        myServiceTypes.put("74", "Private Duty Nursing");
        myServiceTypes.put("75", "Prosthetic Device");
        myServiceTypes.put("76", "Dialysis");
        myServiceTypes.put("77", "Otological Exam");
        myServiceTypes.put("78", "Chemotherapy");
        myServiceTypes.put("79", "Allergy Testing");
        myServiceTypes.put("80", "Immunizations");
        myServiceTypes.put("81", "Routine Physical");
        myServiceTypes.put("82", "Family Planning");
        myServiceTypes.put("83", "Infertility");
        myServiceTypes.put("84", "Abortion");
        myServiceTypes.put("85", "AIDS");
        myServiceTypes.put("86", "Emergency Services");
        myServiceTypes.put("87", "Cancer");
        myServiceTypes.put("88", "Pharmacy");
        myServiceTypes.put("89", "Free Standing Prescription Drug");
        myServiceTypes.put("90", "Mail Order Prescription Drug");
        myServiceTypes.put("91", "Brand Name Prescription Drug");
        myServiceTypes.put("92", "Generic Prescription Drug");
        myServiceTypes.put("93", "Podiatry");
        myServiceTypes.put("94", "Podiatry - Office Visits");
        myServiceTypes.put("95", "Podiatry - Nursing Home Visits");
        myServiceTypes.put("96", "Professional (Physician)");
        myServiceTypes.put("97", "Anesthesiologist");
        myServiceTypes.put("98", "Professional (Physician) Visit - Office");
        myServiceTypes.put("99", "Professional (Physician) Visit - Inpatient");
        myServiceTypes.put("A0", "Professional (Physician) Visit - Outpatient");
        myServiceTypes.put("A1", "Professional (Physician) Visit - Nursing Home");
        myServiceTypes.put("A2", "Professional (Physician) Visit - Skilled Nursing Facility");
        myServiceTypes.put("A3", "Professional (Physician) Visit - Home");
        myServiceTypes.put("A4", "Psychiatric");
        myServiceTypes.put("A5", "Psychiatric - Room and Board");
        myServiceTypes.put("A6", "Psychotherapy");
        myServiceTypes.put("A7", "Psychiatric - Inpatient");
        myServiceTypes.put("A8", "Psychiatric - Outpatient");
        myServiceTypes.put("A9", "Rehabilitation");
        myServiceTypes.put("AA", "Rehabilitation - Room and Board");
        myServiceTypes.put("AB", "Rehabilitation - Inpatient");
        myServiceTypes.put("AC", "Rehabilitation - Outpatient");
        myServiceTypes.put("AD", "Occupational Therapy");
        myServiceTypes.put("AE", "Physical Medicine");
        myServiceTypes.put("AF", "Speech Therapy");
        myServiceTypes.put("AG", "Skilled Nursing Care");
        myServiceTypes.put("AH", "Skilled Nursing Care - Room and Board");
        myServiceTypes.put("AI", "Substance Abuse");
        myServiceTypes.put("AJ", "Alcoholism");
        myServiceTypes.put("AK", "Drug Addiction");
        myServiceTypes.put("AL", "Vision (Optometry)");
        myServiceTypes.put("AM", "Frames");
        myServiceTypes.put("AN", "Routine Exam");
        myServiceTypes.put("AO", "Lenses");
        myServiceTypes.put("AQ", "Nonmedically Necessary Physical");
        myServiceTypes.put("AR", "Experimental Drug Therapy");
        myServiceTypes.put("BA", "Independent Medical Evaluation");
        myServiceTypes.put("BB", "Partial Hospitalization (Psychiatric)");
        myServiceTypes.put("BC", "Day Care (Psychiatric)");
        myServiceTypes.put("BD", "Cognitive Therapy");
        myServiceTypes.put("BE", "Massage Therapy");
        myServiceTypes.put("BF", "Pulmonary Rehabilitation");
        myServiceTypes.put("BG", "Cardiac Rehabilitation");
        myServiceTypes.put("BH", "Pediatric");
        myServiceTypes.put("BI", "Nursery");
        myServiceTypes.put("BJ", "Skin");
        myServiceTypes.put("BK", "Orthopedic");
        myServiceTypes.put("BL", "Cardiac");
        myServiceTypes.put("BM", "Lymphatic");
        myServiceTypes.put("BN", "Gastrointestinal");
        myServiceTypes.put("BP", "Endocrine");
        myServiceTypes.put("BQ", "Neurology");
        myServiceTypes.put("BR", "Eye");
        myServiceTypes.put("BS", "Invasive Procedures");
        
        // The map is created here and nothing else keeps a reference to it, so changes the caller
        // makes stay in that one object.
        return myServiceTypes;
    }
    /**
     * Translates an EB04 value ("Insurance Type Code") into text.
     * 
     * @param EB04 code value
     * @return the English translation
     */
    public String translateEB04(String EB04) {
        /* The following codes are valid EB04 (Insurance Type Code) values. */
        if (EB04.equals("12")) return "Medicare Secondary Working Aged Beneficiary or Spouse with Employer Group Health Plan";
        // Checks run top to bottom and return at the first equal string. With no else chain, a
        // code that matches nothing falls through to the final return "". "D" and "DB" are
        // separate tests, and full-string equality keeps "D" from matching "DB".
        if (EB04.equals("13")) return "Medicare Secondary End-Stage Renal Disease Beneficiary in the 12 month coordination period with an employer's group health plan";
        if (EB04.equals("14")) return "Medicare Secondary, No-fault Insurance including Auto is Primary";
        if (EB04.equals("15")) return "Medicare Secondary Worker's Compensation";
        if (EB04.equals("16")) return "Medicare Secondary Public Health Service (PHS)or Other Federal Agency";
        if (EB04.equals("41")) return "Medicare Secondary Black Lung";
        if (EB04.equals("42")) return "Medicare Secondary Veteran's Administration";
        if (EB04.equals("43")) return "Medicare Secondary Disabled Beneficiary Under Age 65 with Large Group Health Plan (LGHP)";
        if (EB04.equals("47")) return "Medicare Secondary, Other Liability Insurance is Primary AP Auto Insurance Policy";
        // "C1" and "CO" differ only in their second character, digit one against letter O, and
        // each must match exactly.
        if (EB04.equals("C1")) return "Commercial";
        if (EB04.equals("CO")) return "Consolidated Omnibus Budget Reconciliation Act (COBRA)";
        if (EB04.equals("CP")) return "Medicare Conditionally Primary";
        if (EB04.equals("D")) return "Disability";
        if (EB04.equals("DB")) return "Disability Benefits";
        if (EB04.equals("EP")) return "Exclusive Provider Organization";
        if (EB04.equals("FF")) return "Family or Friends";
        if (EB04.equals("GP")) return "Group Policy";
        if (EB04.equals("HM")) return "Health Maintenance Organization (HMO)";
        if (EB04.equals("HN")) return "Health Maintenance Organization (HMO) - Medicare Risk";
        if (EB04.equals("HS")) return "Special Low Income Medicare Beneficiary";
        if (EB04.equals("IN")) return "Indemnity";
        if (EB04.equals("IP")) return "Individual Policy";
        if (EB04.equals("LC")) return "Long Term Care";
        if (EB04.equals("LD")) return "Long Term Policy";
        if (EB04.equals("LI")) return "Life Insurance";
        if (EB04.equals("LT")) return "Litigation";
        if (EB04.equals("MA")) return "Medicare Part A";
        if (EB04.equals("MB")) return "Medicare Part B";
        if (EB04.equals("MC")) return "Medicaid";
        if (EB04.equals("MH")) return "Medigap Part A";
        if (EB04.equals("MI")) return "Medigap Part B";
        if (EB04.equals("MP")) return "Medicare Primary";
        if (EB04.equals("OT")) return "Other";
        if (EB04.equals("PE")) return "Property Insurance - Personal";
        if (EB04.equals("PL")) return "Personal";
        if (EB04.equals("PP")) return "Personal Payment (Cash - No Insurance)";
        if (EB04.equals("PR")) return "Preferred Provider Organization (PPO)";
        if (EB04.equals("PS")) return "Point of Service (POS)";
        if (EB04.equals("QM")) return "Qualified Medicare Beneficiary";
        if (EB04.equals("RP")) return "Property Insurance - Real";
        if (EB04.equals("SP")) return "Supplemental Policy";
        if (EB04.equals("TF")) return "Tax Equity Fiscal Responsibility Act (TEFRA)";
        if (EB04.equals("WC")) return "Workers Compensation";
        if (EB04.equals("WU")) return "Wrap Up Policy";
        // Reached only when no listed code matched. A null argument never gets here, because the
        // first equals call throws.
        return "";
    }
    
    /**
     * Translates an EB06 value ("Time Period Qualifier") into text.
     * 
     * @param EB06 code value
     * @return the English translation
     */
    public String translateEB06(String EB06) {      
        // Unknown codes end differently here: the final return hands back the code itself, so
        // translateEB06("99") returns "99" rather than "". A null argument throws at this first
        // equals.
        if (EB06.equals("6")) return " Hour";
        if (EB06.equals("7")) return " Day";
        // "13" sits between the single-digit codes and the 21 to 36 run. It is matched exactly, so
        // "013" falls through and comes back unchanged.
        if (EB06.equals("13")) return " 24 Hours";
        if (EB06.equals("21")) return "Years";
        if (EB06.equals("22")) return "Service Year";
        if (EB06.equals("23")) return "Calendar Year";
        if (EB06.equals("24")) return "Year to Date";
        if (EB06.equals("25")) return "Contract";
        if (EB06.equals("26")) return "Episode";
        if (EB06.equals("27")) return "Visit";
        if (EB06.equals("28")) return "Outlier";
        if (EB06.equals("29")) return "Remaining";
        if (EB06.equals("30")) return "Exceeded";
        if (EB06.equals("31")) return "Not Exceeded";
        if (EB06.equals("32")) return "Lifetime";
        if (EB06.equals("33")) return "Lifetime Remaining";
        if (EB06.equals("34")) return "Month";
        if (EB06.equals("35")) return "Week";
        if (EB06.equals("36")) return "Admisson";
        // Because the argument comes back unchanged, a caller can print the result directly even
        // for unlisted qualifiers. It cannot test for "" to detect an unknown code.
        return EB06;
    }
    
    /**
     * Translates an EB09 value ("Quantity Qualifier") into text.
     * 
     * @param EB09 code value
     * @return the English translation
     */
    public String translateEB09(String EB09) {
        // Fifteen two-character qualifiers. "99" is a code, not a number, and is compared as text.
        if (EB09.equals("99")) return "Quantity Used";
        if (EB09.equals("CA")) return "Covered - Actual";
        if (EB09.equals("CE")) return "Covered - Estimated";
        if (EB09.equals("DB")) return "Deductible Blood Units";
        if (EB09.equals("DY")) return "Days";
        if (EB09.equals("HS")) return "Hours";
        if (EB09.equals("LA")) return "Life-time Reserve - Actual";
        if (EB09.equals("LE")) return "Life-time Reserve - Estimated";
        if (EB09.equals("MN")) return "Month";
        if (EB09.equals("P6")) return "Number of Services or Procedures";
        if (EB09.equals("QA")) return "Quantity Approved";
        if (EB09.equals("S7")) return "Age, High Value";
        if (EB09.equals("S8")) return "Age, Low Value";
        if (EB09.equals("VS")) return "Visits";
        if (EB09.equals("YY")) return "Years";
        return "";
    }
    
    /**
     * Translates an EB11 value ("Plan Network Indicator") into text.
     * 
     * @param EB11 code value
     * @return the English translation
     */
    public String translateEB11(String EB11) {
        // The same three codes and labels as translateEB12; both return "" for anything else.
        if (EB11.equals("N")) return "No";
        if (EB11.equals("U")) return "Unknown";
        if (EB11.equals("Y")) return "Yes";
        return "";
    }
    
    /**
     * Translates an EB12 value ("Authorization or Certification Indicator") into text.
     * 
     * @param EB12 code value
     * @return the English translation
     */
    public String translateEB12(String EB12) {
        // Its codes and labels match translateEB11, but the two are separate methods, so a change
        // to one does not reach the other.
        if (EB12.equals("N")) return "No";
        if (EB12.equals("U")) return "Unknown";
        if (EB12.equals("Y")) return "Yes";
        return "";
    }
    
    
    /**
     * Translates an EB13.1, "Product/Service Id Qualifier", into text.
     * 
     * @param EB13_1 code value
     * @return the English translation
     */
    public String translateEB13_1(String EB13_1) {
        // Six qualifiers. The method name contains an underscore, so the reflective dispatcher
        // reaches it with the designator "EB13_1".
        if (EB13_1.equals("AD")) return "American Dental Association Codes";
        if (EB13_1.equals("CJ")) return "Current Procedural Terminology (CPT) Codes";
        if (EB13_1.equals("HC")) return "Health Care Financing Administration Common";
        if (EB13_1.equals("ID")) return "International Classification of Diseases Clinical";
        if (EB13_1.equals("ND")) return "National Drug Code (NDC)";
        if (EB13_1.equals("ZZ")) return "Mutually Defined";
        return "";
    }
    
    /**
     * Translates an HSD loop (Ancillary Plans) to text.
     * 
     * 
     * @param HSDs the array of HSD segments to be translated
     * @return the English translation
     */
    public String translateHSDs(EDISegment[] HSDs) {
        // Unindented array form of the HSD formatter.
        return translateHSDs(0, HSDs);
    }
    
    /**
     * Translates an HSD loop (Ancillary Plans) to text.
     * 
     * Add additional characters of whitespace before each line. This
     * is useful if the translated output is being added to additional
     * data.
     * 
     * @param spaces the number of characters of whitespace to add before each line
     * @param HSDs the List of HSD segments to be translated
     * @return the English translation
     */
    public String translateHSDs(int spaces, List<EDISegment> HSDs) {
        // Copies the list into an exactly sized array, preserving order, and keeps the caller's
        // indentation.
        EDISegment[] myHSDs = new EDISegment[HSDs.size()];
        HSDs.toArray(myHSDs);
        return translateHSDs(spaces,myHSDs);
    }
    
    /**
     * Translates an HSD loop (Ancillary Plans) to text.
     * 
     * Add additional characters of whitespace before each line. This
     * is useful if the translated output is being added to additional
     * data.
     * 
     * @param spaces the number of characters of whitespace to add before each line
     * @param HSDs the array of HSD segments to be translated
     * @return the English translation
     */
    public String translateHSDs(int spaces, EDISegment[] HSDs) {
        // Each HSD segment yields up to five lines, and each line is written only when its
        // qualifier element is not blank. isNotBlank rejects null, "" and whitespace-only text, so
        // an absent qualifier never reaches a lookup's equals. Each value prints before its
        // qualifier's label: element 2 before element 1, element 4 before element 3, element 6
        // before element 5. Elements 7 and 8 print labels alone. Elements 1 and 2 "VS" and "12"
        // give "12 Visits".
        StringBuilder sbHSDs = new StringBuilder();

        // Segments are handled in array order, and all lines of one segment come before the next
        // segment's lines.
        for (EDISegment HSD : HSDs) {
            // Only the qualifier in element 1 is tested. Element 2 is appended whatever it holds,
            // so a blank count shows as a lone space before the label.
            if (StringUtils.isNotBlank(HSD.get(1)))
                sbHSDs.append(space(spaces)).append(HSD.get(2)).append(" ").append(translateHSD01(HSD.get(1))).append("\n");
            // Element 3 "WK" with element 4 "2" gives "2 Week". The time-unit lookup uses singular
            // labels for some codes.
            if (StringUtils.isNotBlank(HSD.get(3)))
                sbHSDs.append(space(spaces)).append(HSD.get(4)).append(" ").append(translateHSD03(HSD.get(3))).append("\n");
            // Element 5 "27" with element 6 "1" gives "1 Visit". translateHSD05 returns "" for
            // unknown codes rather than echoing them, so an unlisted period leaves only the count.
            if (StringUtils.isNotBlank(HSD.get(5)))
                sbHSDs.append(space(spaces)).append(HSD.get(6)).append(" ").append(translateHSD05(HSD.get(5))).append("\n");
            // Elements 7 and 8 have no paired count, so their lines hold only the translated
            // pattern or shift label. An unlisted code there prints an indented empty line.
            if (StringUtils.isNotBlank(HSD.get(7)))
                sbHSDs.append(space(spaces)).append(translateHSD07(HSD.get(7))).append("\n");
            if (StringUtils.isNotBlank(HSD.get(8)))
                sbHSDs.append(space(spaces)).append(translateHSD08(HSD.get(8))).append("\n");
        }
        // An empty array, or segments whose eight positions are all blank, give "".
        return sbHSDs.toString();
    }
    
    /**
     * Translates an HSD01 value ("Quantity Qualifier") into text.
     * 
     * @param HSD01 code value
     * @return the English translation
     */
    public String translateHSD01(String HSD01) {
        // Shares "DY", "HS", "MN" and "VS" with translateEB09 and returns the same labels for
        // them. "FL" is known only here.
        if (HSD01.equals("DY")) return "Days";
        if (HSD01.equals("FL")) return "Units";
        if (HSD01.equals("HS")) return "Hours";
        if (HSD01.equals("MN")) return "Month";
        if (HSD01.equals("VS")) return "Visits";
        return "";
    }
    
    /**
     * Translates an HSD03 value ("Time Units") into text.
     * 
     * @param HSD03 code value
     * @return the English translation
     */
    public String translateHSD03(String HSD03) {
        // "VS" here gives "Visit" in the singular, while translateHSD01 gives "Visits". "DA" here
        // and "DY" there both give "Days".
        if (HSD03.equals("DA")) return "Days";
        if (HSD03.equals("MO")) return "Months";
        if (HSD03.equals("VS")) return "Visit";
        if (HSD03.equals("WK")) return "Week";
        if (HSD03.equals("YR")) return "Years";
        return "";
    }
    
    /**
     * Translates an HSD05 value ("Time Period Qualifier") into text.
     * 
     * @param HSD05 code value
     * @return the English translation
     */
    public String translateHSD05(String HSD05) {
        // Covers the codes of translateEB06 except "13" and "36". An unknown code returns "" here
        // instead of being echoed back.
        if (HSD05.equals("6")) return "Hour";
        if (HSD05.equals("7")) return "Day";
        if (HSD05.equals("21")) return "Years";
        if (HSD05.equals("22")) return "Service Year";
        if (HSD05.equals("23")) return "Calendar Year";
        if (HSD05.equals("24")) return "Year to Date";
        if (HSD05.equals("25")) return "Contract";
        if (HSD05.equals("26")) return "Episode";
        if (HSD05.equals("27")) return "Visit";
        if (HSD05.equals("28")) return "Outlier";
        if (HSD05.equals("29")) return "Remaining";
        if (HSD05.equals("30")) return "Exceeded";
        if (HSD05.equals("31")) return "Not Exceeded";
        if (HSD05.equals("32")) return "Lifetime";
        if (HSD05.equals("33")) return "Lifetime Remaining";
        if (HSD05.equals("34")) return "Month";
        if (HSD05.equals("35")) return "Week";
        return "";
    }
    
    /**
     * Translates an HSD07 value ("Time") into text.
     * 
     * @param HSD07 code value
     * @return the English translation
     */
    public String translateHSD07(String HSD07) {
        // Accepts the single digits "1" to "9", single letters and two-letter codes that begin
        // with "S". Equality is exact, so "S" and "SG" are separate codes. "I" and "Z" are not
        // listed and return "".
        if (HSD07.equals("1")) return "1st Week of the Month";
        if (HSD07.equals("2")) return "2nd Week of the Month";
        if (HSD07.equals("3")) return "3rd Week of the Month";
        if (HSD07.equals("4")) return "4th Week of the Month";
        if (HSD07.equals("5")) return "5th Week of the Month";
        if (HSD07.equals("6")) return "1st & 3rd Weeks of the Month";
        if (HSD07.equals("7")) return "2nd & 4th Weeks of the Month";
        if (HSD07.equals("8")) return "1st Working Day of Period";
        if (HSD07.equals("9")) return "Last Working Day of Period";
        if (HSD07.equals("A")) return "Monday through Friday";
        if (HSD07.equals("B")) return " Monday through Saturday";
        if (HSD07.equals("C")) return "Monday through Sunday";
        if (HSD07.equals("D")) return "Monday";
        if (HSD07.equals("E")) return "Tuesday";
        if (HSD07.equals("F")) return "Wednesday";
        if (HSD07.equals("G")) return "Thursday";
        if (HSD07.equals("H")) return "Friday";
        if (HSD07.equals("J")) return "Saturday";
        if (HSD07.equals("K")) return "Sunday";
        if (HSD07.equals("L")) return "Monday through Thursday";
        if (HSD07.equals("M")) return "Immediately";
        if (HSD07.equals("N")) return "As Directed";
        if (HSD07.equals("O")) return "Daily Mon. through Fri.";
        if (HSD07.equals("P")) return "1/2 Mon. & 1/2 Thurs.";
        if (HSD07.equals("Q")) return "1/2 Tues. & 1/2 Thurs.";
        if (HSD07.equals("R")) return "1/2 Wed. & 1/2 Fri.";
        if (HSD07.equals("S")) return "Once Anytime Mon. through Fri.";
        if (HSD07.equals("SG")) return "Tuesday through Friday";
        if (HSD07.equals("SL")) return "Monday, Tuesday and Thursday";
        if (HSD07.equals("SP")) return "Monday, Tuesday and Friday";
        if (HSD07.equals("SX")) return "Wednesday and Thursday";
        if (HSD07.equals("SY")) return "Monday, Wednesday and Thursday";
        if (HSD07.equals("SZ")) return "Tuesday, Thursday and Friday";
        if (HSD07.equals("T")) return "1/2 Tue. & 1/2 Fri.";
        if (HSD07.equals("U")) return "1/2 Mon. & 1/2 Wed.";
        if (HSD07.equals("V")) return "1/3 Mon., 1/3 Wed., 1/3 Fri.";
        if (HSD07.equals("W")) return "Whenever Necessary";
        if (HSD07.equals("X")) return "1/2 By Wed., Bal. By Fri.";
        if (HSD07.equals("Y")) return "None (Also Used to Cancel or Override a Previous Pattern)";
        return "";
    }
    
    /**
     * Translates an HSD08 value ("Work Shift Pattern") into text.
     * 
     * @param HSD08 code value
     * @return the English translation
     */
    public String translateHSD08(String HSD08) {
        // Eight shift codes. "Y" has the same label text as translateHSD07's "Y", but the two
        // lookups are separate.
        if (HSD08.equals("A")) return "1st Shift (Normal Working Hours)";
        if (HSD08.equals("B")) return "2nd Shift";
        if (HSD08.equals("C")) return "3rd Shift";
        if (HSD08.equals("D")) return "A.M.";
        if (HSD08.equals("E")) return "P.M.";
        if (HSD08.equals("F")) return "As Directed";
        if (HSD08.equals("G")) return "Any Shift";
        if (HSD08.equals("Y")) return "None (Also Used to Cancel or Override a Previous Pattern)";
        return "";
    }
    
    /**
     * Translates a series of III codes to text. Uses III01 and III02.
     * @param IIIS the array of III segments to be translated (III01 and III02)
     * @return the English translation
     */
    public String translateIIIs(EDISegment[] IIIS) {
        // Unindented array form of the III formatter.
        return translateIIIs(0,IIIS);
    }
    
    /**
     * Translates a series of III codes to a String of English text. Uses III01 and III02.
     * Add additional characters of whitespace before each line. This
     * is useful if the translated output is being added to additional
     * data.
     * 
     * @param spaces the number of additional characters of whitespace to put before each line
     * @param IIIS the list of III segments to be translated (III01 and III02) 
     * @return the English translation
     */
    public String translateIIIs(int spaces, List<EDISegment> IIIS) {
        // Copies the list into an exactly sized array in list order and keeps the caller's
        // indentation.
        EDISegment[] myIIIS = new EDISegment[IIIS.size()];
        IIIS.toArray(myIIIS);
        return translateIIIs(spaces,myIIIS);
    }
    
    /**
     * Translates a series of III codes to a String of English text. Uses III01 and III02.
     * 
     * Add additional characters of whitespace before each line. This
     * is useful if the translated output is being added to additional
     * data.
     * 
     * @param spaces the number of additional characters of whitespace to put before each line
     * @param IIIS the array of III segments to be translated (III01 and III02) 
     * @return the English translation
     */
    public String translateIIIs(int spaces, EDISegment[] IIIS) {
        // Writes one line per III segment made only of two labels: the III01 qualifier label, a
        // space, and the III02 label. No raw value is printed, so an unlisted code leaves that
        // half empty. Element 1 "BK" with element 2 "11" gives "Principal Diagnosis Office".
        StringBuilder sbIIIs = new StringBuilder();
        // The loop has no braces; its body is the single chained append that follows. Neither
        // element is checked for blank, so a null one throws from the lookup's equals.
        for (EDISegment III : IIIS)
            sbIIIs.append(space(spaces)).append(translateIII01(III.get(1))).append(" ").
            append(translateIII02(III.get(2))).append("\n");
        // An empty array gives "".
        return sbIIIs.toString();
    }

	/**
	 * Recognizes the codes of translateAK304 plus five "I"-prefixed codes. Each comparison puts
	 * the literal first, as in "1".equals(argument), so a null argument matches nothing and
	 * returns "" instead of throwing.
	 */
	public String translateIK304(String argument) {
		if ("1".equals(argument)) {
			return "Unrecognized segment ID";
		}
		if ("2".equals(argument)) {
			return "Unexpected segment";
		}
		if ("3".equals(argument)) {
			// Same code as translateAK304's "3", but with different label wording, so the two
			// methods produce different text for the same input.
			return "Required Segment Missing";
		}
		if ("4".equals(argument)) {
			return "Loop Occurs Over Maximum Times";
		}
		if ("5".equals(argument)) {
			return "Segment Exceeds Maximum Use";
		}
		if ("6".equals(argument)) {
			return "Segment Not in Defined Transaction Set";
		}
		if ("7".equals(argument)) {
			return "Segment Not in Proper Sequence";
		}
		if ("8".equals(argument)) {
			return "Segment Has Data Element Errors";
		}
		// The "I" codes have two characters; "I" alone or a lowercase "i4" return "".
		if ("I4".equals(argument)) {
			return "Implementation 'Not Used' Segment Present";
		}
		if ("I6".equals(argument)) {
			return "Implementation Dependent Segment Missing";
		}
		if ("I7".equals(argument)) {
			return "Implementation Loop Occurs Under Minimum Times";
		}
		if ("I8".equals(argument)) {
			return "Implementation Segment Below Minimum Use";
		}
		if ("I9".equals(argument)) {
			return "Implementation Dependent 'Not Used' Segment Present";
		}
		return "";
	}

	/**
	 * The same six codes as translateAK501. The labels for "E" and "R" carry a longer explanation,
	 * and null returns "".
	 */
	public String translateIK501(String argument) {
		if ("A".equals(argument)) {
			return "Accepted";
		}
		if ("E".equals(argument)) {
			return "Accepted But Errors Were Noted The transaction set indicated in this AK2 loop contained errors, but was forwarded for further processing.";
		}
		if ("M".equals(argument)) {
			return "Rejected, Message Authentication Code (MAC) Failed";
		}
		if ("R".equals(argument)) {
			return "Rejected The transaction set indicated in this AK2 loop contained errors, and was NOT forwarded for further processing. It will need to be corrected and resubmitted.";
		}
		if ("W".equals(argument)) {
			return "Rejected, Assurance Failed Validity Tests";
		}
		if ("X".equals(argument)) {
			return "Rejected, Content After Decryption Could Not Be Analyzed";
		}
		return "";
	}

	/**
	 * Extends translateAK502 with "18", "19" and "I6". "14" and "20" to "22" still return "". The
	 * literal-first comparisons make null return "".
	 */
	public String translateIK502(String argument) {
		if ("1".equals(argument)) {
			return "Transaction Set Not Supported";
		}
		if ("2".equals(argument)) {
			return "Transaction Set Trailer Missing";
		}
		if ("3".equals(argument)) {
			return "Transaction Set Control Number in Header and Trailer Do Not Match";
		}
		if ("4".equals(argument)) {
			return "Number of Included Segments Does Not Match Actual Count";
		}
		if ("5".equals(argument)) {
			return "One or More Segments in Error";
		}
		if ("6".equals(argument)) {
			return "Missing or Invalid Transaction Set Identifier";
		}
		if ("7".equals(argument)) {
			return "Missing or Invalid Transaction Set Control Number";
		}
		if ("8".equals(argument)) {
			return "Authentication Key Name Unknown";
		}
		if ("9".equals(argument)) {
			return "Encryption Key Name Unknown";
		}
		if ("10".equals(argument)) {
			return "Requested Service (Authentication or Encrypted) Not Available";
		}
		if ("11".equals(argument)) {
			return "Unknown Security Recipient";
		}
		if ("12".equals(argument)) {
			return "Incorrect Message Length (Encryption Only)";
		}
		if ("13".equals(argument)) {
			return "Message Authentication Code Failed";
		}
		if ("15".equals(argument)) {
			return "Unknown Security Originator";
		}
		if ("16".equals(argument)) {
			return "Syntax Error in Decrypted Text";
		}
		if ("17".equals(argument)) {
			return "Security Not Supported";
		}
		if ("18".equals(argument)) {
			return "Transaction Set not in Functional Group";
		}
		if ("19".equals(argument)) {
			return "Invalid Transaction Set Implementation Convention Reference";
		}
		if ("23".equals(argument)) {
			return "Transaction Set Control Number Not Unique within the Functional Group";
		}
		if ("24".equals(argument)) {
			return "S3E Security End Segment Missing for S3S Security Start Segment";
		}
		if ("25".equals(argument)) {
			return "S3S Security Start Segment Missing for S3E Security End Segment";
		}
		if ("26".equals(argument)) {
			return "S4E Security End Segment Missing for S4S Security Start Segment";
		}
		if ("27".equals(argument)) {
			return "S4S Security Start Segment Missing for S4E Security End Segment";
		}
		// The only non-numeric code in this lookup; the match is exact and case-sensitive.
		if ("I6".equals(argument)) {
			return "Implementation Convention Not Supported";
		}
		return "";
	}

	/**
	 * Three qualifiers. Because it calls ii301.equals, null throws here, even though the IK
	 * lookups above accept it.
	 */
	public String translateIII01(String ii301) {
		if (ii301.equals("BF")) {
			return "Diagnosis";
		}
		if (ii301.equals("BK")) {
			return "Principal Diagnosis";
		}
		if (ii301.equals("ZZ")) {
			return "Mutually Defined";
		}
		return "";
	}

	/**
	 * Two-digit place codes compared as text, so "1" or "011" do not match "11". Codes outside the
	 * list, such as "13", return "".
	 */
	public String translateIII02(String iii02) {
		if (iii02.equals("11")) {
			return "Office";
		}
		if (iii02.equals("12")) {
			return "Home";
		}
		if (iii02.equals("21")) {
			return "Inpatient Hospital";
		}
		if (iii02.equals("22")) {
			return "Outpatient Hospital";
		}
		if (iii02.equals("23")) {
			return "Emergency Room - Hospital";
		}
		if (iii02.equals("24")) {
			return "Ambulatory Surgical Center";
		}
		if (iii02.equals("25")) {
			return "Birthing Center";
		}
		if (iii02.equals("26")) {
			return "Military Treatment Facility";
		}
		if (iii02.equals("31")) {
			return "Skilled Nursing Facility";
		}
		if (iii02.equals("32")) {
			return "Nursing Facility";
		}
		if (iii02.equals("33")) {
			return "Custodial Care Facility";
		}
		if (iii02.equals("34")) {
			return "Hospice";
		}
		if (iii02.equals("41")) {
			return "Ambulance - Land";
		}
		if (iii02.equals("42")) {
			return "Ambulance - Air or Water";
		}
		if (iii02.equals("50")) {
			return "Federally Qualified Health Center";
		}
		if (iii02.equals("51")) {
			return "Inpatient Psychiatric Facility";
		}
		if (iii02.equals("52")) {
			return "Psychiatric Facility Partial Hospitalization";
		}
		if (iii02.equals("53")) {
			return "Community Mental Health Center";
		}
		if (iii02.equals("54")) {
			return "Intermediate Care Facility/Mentally Retarded";
		}
		if (iii02.equals("55")) {
			return "Residential Substance Abuse Treatment Facility";
		}
		if (iii02.equals("56")) {
			return "Psychiatric Residential Treatment Center";
		}
		if (iii02.equals("60")) {
			return "Mass Immunization Center";
		}
		if (iii02.equals("61")) {
			return "Comprehensive Inpatient Rehabilitation Facility";
		}
		if (iii02.equals("62")) {
			return "Comprehensive Outpatient Rehabilitation Facility";
		}
		if (iii02.equals("65")) {
			return "End-Stage Renal Disease Treatment Facility";
		}
		if (iii02.equals("71")) {
			return "State or Local Public Health Clinic";
		}
		if (iii02.equals("72")) {
			return "Rural Health Clinic";
		}
		if (iii02.equals("81")) {
			return "Independent Laboratory";
		}
		if (iii02.equals("99")) {
			return "Other Unlisted Facility";
		}
		return "";
	}

	/**
	 * Only "Y" is known; "N" and anything else return "".
	 */
	public String translateINS01(String string) {
		if (string.equals("Y")) {
			return "Yes";
		}
		return "";
	}

	/**
	 * Only "18" is known; any other relationship code returns "".
	 */
	public String translateINS02(String string) {
		if (string.equals("18")) {
			return "Self";
		}
		return "";
	}

	/**
	 * Only "001" is known. Leading zeros count, so "1" returns "".
	 */
	public String translateINS03(String string) {
		if (string.equals("001")) {
			return "Change";
		}
		return "";
	}

	/**
	 * Only "25" is known.
	 */
	public String translateINS04(String string) {
		if (string.equals("25")) {
			return "Change in Indentifying Data Elements";
		}
		return "";
	}

	/**
	 * Three student-status codes, matched exactly.
	 */
	public String translateINS09(String string) {
		if (string.equals("F")) {
			return "Full-time";
		}
		if (string.equals("N")) {
			return "Not a Student";
		}
		if (string.equals("P")) {
			return "Part-time";
		}
		return "";
	}

	/**
	 * Two codes; anything else, including "U", returns "".
	 */
	public String translateINS10(String string) {
		if (string.equals("N")) {
			return "No";
		}
		if (string.equals("Y")) {
			return "Yes";
		}
		return "";
	}

	/**
	 * Lists six IT1 positions as labelled raw values, with no translation and no blank check, so
	 * an empty element still prints its label with nothing after it. Elements 5, 6 and 8 to 12 are
	 * skipped. "Product ID" comes from element 7 and "Warehouse Number" from element 13. Values
	 * are copied as text: a quantity "5" and unit price "1.25" print as given, and nothing is
	 * multiplied.
	 */
	public String translateIT1(int iSpace, EDISegment seg) {
		StringBuilder buf = new StringBuilder();

		// Every line is written whether or not the element holds anything, so the output is always
		// six lines per segment.
		buf.append(space(iSpace)).append("Assigned Id: ").append(seg.get(1)).append("\n");
		buf.append(space(iSpace)).append("Quantity: ").append(seg.get(2)).append("\n");
		buf.append(space(iSpace)).append("UOM: ").append(seg.get(3)).append("\n");
		buf.append(space(iSpace)).append("Unit Price: ").append(seg.get(4)).append("\n");
		// Element 7 is read, not element 6, which this method never shows.
		buf.append(space(iSpace)).append("Product ID: ").append(seg.get(7)).append("\n");
		// Position 13 is read directly; EDISegment.get decides what a short segment gives back
		// here.
		buf.append(space(iSpace)).append("Warehouse Number: ").append(seg.get(13)).append("\n");
		return buf.toString();
	}

	/**
	 * Unindented array form of the MSG formatter.
	 */
	public String translateMSGs(EDISegment[] msgs) {
		return translateMSGs(0, msgs);
	}

	/**
	 * Copies the list into an exactly sized array in list order and keeps the indentation.
	 */
	public String translateMSGs(int iSpace, List<EDISegment> msgs) {
		EDISegment[] msgArray = new EDISegment[msgs.size()];
		msgs.toArray(msgArray);
		return translateMSGs(iSpace, msgArray);
	}

	/**
	 * Writes one line per MSG segment holding element 1 exactly as received, with no lookup and no
	 * blank check. A blank message still yields an indented empty line.
	 */
	public String translateMSGs(int iSpace, EDISegment[] msgs) {
		StringBuilder buf = new StringBuilder();

		for (EDISegment msg : msgs) {
			buf.append(space(iSpace)).append(msg.get(1)).append("\n");
		}

		// An empty array gives "".
		return buf.toString();
	}

	/**
	 * Translation shortcut method for N101
	 */
	public String translateN101(String n101) {
		// Only three party codes. Codes that translateNM101 knows, such as "PR", return "" here.
		if (n101.equals("RE")) {
			return "Remit To";
		}
		if (n101.equals("BT")) {
			return "Bill To";
		}
		if (n101.equals("ST")) {
			return "Ship To";
		}
		return "";
	}

	/**
	 * Translation shortcut method for N405
	 */
	public String translateN405(String n405) {
		// Three qualifiers, matched exactly.
		if (n405.equals("CY")) {
			return "County/Parish";
		}
		if (n405.equals("FI")) {
			return "Federal Information Processing Standards (FIPS) 55 (Named Populated Places)";
		}
		if (n405.equals("RJ")) {
			return "Region";
		}
		return "";
	}

	/**
	 * Unindented form of the NM1 formatter.
	 */
	public String translateNM1(EDISegment nm1) {
		return translateNM1(0, nm1);
	}

	/**
	 * Renders an NM1 segment as three lines. The first joins the entity and type labels from
	 * elements 1 and 2 with " / ". The second holds elements 3, 4, 5 and 7 separated by single
	 * spaces; element 6 is skipped. The third holds the ID qualifier label from element 8, then ":
	 * " and element 9. Elements "IL" and "1" give "Insured or Subscriber / Person".
	 */
	public String translateNM1(int iSpace, EDISegment nm1) {
		StringBuilder buf = new StringBuilder();
		// Unknown entity codes leave this line starting with " / " after the indent.
		buf.append(space(iSpace)).append(translateNM101(nm1.get(1)));
		buf.append(" / ").append(translateNM102(nm1.get(2))).append("\n");
		// Empty name parts still add their separators, so element 3 "X" with 4, 5 and 7 empty
		// prints "X" followed by three spaces.
		buf.append(space(iSpace)).append(nm1.get(3)).append(" ");
		buf.append(nm1.get(4)).append(" ");
		buf.append(nm1.get(5)).append(" ");
		buf.append(nm1.get(7)).append("\n");
		// An empty or unknown qualifier leaves this line starting with ": " before the identifier.
		buf.append(space(iSpace)).append(translateNM108(nm1.get(8))).append(": ").append(nm1.get(9)).append("\n");

		return buf.toString();
	}

	/**
	 * Translation shortcut method for NM101
	 */
	public String translateNM101(String nm101) {
		// Codes are two or three characters long. "PR" and "PRP" are separate exact matches, so
		// "PR" never returns the primary-payer label.
		if (nm101.equals("13")) {
			return "Contracted Service Provider";
		}
		if (nm101.equals("1P")) {
			return "Provider";
		}
		if (nm101.equals("2B")) {
			return "Third-Party Administrator";
		}
		if (nm101.equals("36")) {
			return "Employer";
		}
		if (nm101.equals("41")) {
			return "Submitter";
		}
		if (nm101.equals("73")) {
			return "Other Physician";
		}
		if (nm101.equals("80")) {
			return "Hospital";
		}
		if (nm101.equals("FA")) {
			return "Facility";
		}
		if (nm101.equals("GP")) {
			return "Gateway Provider";
		}
		if (nm101.equals("IL")) {
			return "Insured or Subscriber";
		}
		if (nm101.equals("LR")) {
			return "Legal Representative";
		}
		if (nm101.equals("P3")) {
			return "Primary Care Provider";
		}
		if (nm101.equals("P4")) {
			return "Prior Insurance Carrier";
		}
		if (nm101.equals("P5")) {
			return "Plan Sponsor";
		}
		if (nm101.equals("PR")) {
			return "Payer";
		}
		if (nm101.equals("PRP")) {
			return "Primary Payer";
		}
		if (nm101.equals("SEP")) {
			return "Secondary Payer";
		}
		if (nm101.equals("TTP")) {
			return "Tertiary Payer";
		}
		if (nm101.equals("VN")) {
			return "Vendor";
		}
		if (nm101.equals("X3")) {
			return "Utilization Management Organization";
		}
		return "";
	}

	/**
	 * Translation shortcut method for NM102
	 */
	public String translateNM102(String nm102) {
		// Only "1" and "2"; any other entity type returns "".
		if (nm102.equals("1")) {
			return "Person";
		}
		if (nm102.equals("2")) {
			return "Non-Person Entity";
		}
		return "";
	}

	/**
	 * Translation shortcut method for NM108
	 */
	public String translateNM108(String nm108) {
		// Fifteen qualifiers, each an exact two-character match. "XV" and "XX" differ only in
		// their second letter.
		if (nm108.equals("21")) {
			return "Health Industry Number (HIN)";
		}
		if (nm108.equals("24")) {
			return "Employer's Identification Number";
		}
		if (nm108.equals("34")) {
			return "Social Security Number";
		}
		if (nm108.equals("46")) {
			return "Electronic Transmitter Identification Number (ETIN)";
		}
		if (nm108.equals("AD")) {
			return "Blue Cross Blue Shield Association Plan Code";
		}
		if (nm108.equals("FA")) {
			return "Facility Identification";
		}
		if (nm108.equals("FI")) {
			return "Federal Taxpayer's Identification Number";
		}
		if (nm108.equals("MI")) {
			return "Member Identification Number";
		}
		if (nm108.equals("NI")) {
			return "National Association of Insurance Commissioners (NAIC) Identification";
		}
		if (nm108.equals("PI")) {
			return "Payor Identification";
		}
		if (nm108.equals("PP")) {
			return "Pharmacy Processor Number";
		}
		if (nm108.equals("SV")) {
			return "Service Provider Number";
		}
		if (nm108.equals("XV")) {
			return "Health Care Financing Administration National PlanID";
		}
		if (nm108.equals("XX")) {
			return "Health Care Financing Administration National Provider Identifier";
		}
		if (nm108.equals("ZZ")) {
			return "Mutually Defined";
		}
		return "";
	}

	/**
	 * List form with no indentation. It copies to an exactly sized array and goes through the
	 * unindented array overload.
	 */
	public String translatePERs(List<EDISegment> pers) {
		EDISegment[] perArray = new EDISegment[pers.size()];
		pers.toArray(perArray);
		return translatePERs(perArray);
	}

	/**
	 * Wraps one segment in a one-element array and formats it with no indentation.
	 */
	public String translatePER(EDISegment per) {
		EDISegment[] perArray = new EDISegment[1];
		perArray[0] = per;
		return translatePERs(0, perArray);
	}

	/**
	 * Array form with the indentation fixed at zero.
	 */
	public String translatePERs(EDISegment[] pers) {
		return translatePERs(0, pers);
	}

	/**
	 * Copies the list into an exactly sized array in list order and keeps the caller's
	 * indentation.
	 */
	public String translatePERs(int iSpace, List<EDISegment> pers) {
		EDISegment[] perArray = new EDISegment[pers.size()];
		pers.toArray(perArray);
		return translatePERs(iSpace, perArray);
	}

	/**
	 * Each PER segment produces lines only if element 1 is not blank; otherwise the whole segment
	 * is skipped, including any numbers in elements 3 to 8. The first line holds the function
	 * label and element 2. Each communication qualifier in elements 3, 5 and 7 that is not blank
	 * then adds a line with its label and the number in the next element. "IC", name N, "TE",
	 * number T give "Information Contact: N" and "Telephone: T".
	 */
	public String translatePERs(int iSpace, EDISegment[] pers) {

		StringBuilder buf = new StringBuilder();

		for (EDISegment per : pers) {
			// Testing element 1 before anything else keeps blank segments from producing any
			// output at all.
			if (StringUtils.isNotBlank(per.get(1))) {
				buf.append(space(iSpace)).append(translatePER01(per.get(1))).append(": ").append(per.get(2)).append("\n");
				// The qualifier positions are tested independently, so a blank element 3 does not
				// stop elements 5 or 7 from printing.
				if (StringUtils.isNotBlank(per.get(3))) {
					// Only the qualifier is checked. The number after it is appended as it is, so
					// an empty number leaves the label and ": " alone.
					buf.append(space(iSpace)).append(translatePER03_05_07(per.get(3))).append(": ").append(per.get(4)).append("\n");
				}
				if (StringUtils.isNotBlank(per.get(5))) {
					buf.append(space(iSpace)).append(translatePER03_05_07(per.get(5))).append(": ").append(per.get(6)).append("\n");
				}
				if (StringUtils.isNotBlank(per.get(7))) {
					buf.append(space(iSpace)).append(translatePER03_05_07(per.get(7))).append(": ").append(per.get(8)).append("\n");
				}
			}
		}
		// An empty array, or segments all lacking element 1, give "".
		return buf.toString();
	}

	/**
	 * Translation shortcut method for PER01
	 */
	public String translatePER01(String per01) {
		// Only "IC" is known; any other function code returns "".
		if (per01.equals("IC")) {
			return "Information Contact";
		}
		return "";
	}

	/**
	 * Translation shortcut method for PER03_05_07
	 */
	public String translatePER03_05_07(String per03_05_07) {
		// One lookup serves all three qualifier positions, elements 3, 5 and 7, because they share
		// a code list. Seven codes are known.
		if (per03_05_07.equals("ED")) {
			return "Electronic Data Interchange Access Number";
		}
		if (per03_05_07.equals("EM")) {
			return "Electronic Mail";
		}
		if (per03_05_07.equals("EX")) {
			return "Telephone Extension";
		}
		if (per03_05_07.equals("FX")) {
			return "Facsimile";
		}
		if (per03_05_07.equals("HP")) {
			return "Home Phone Number";
		}
		if (per03_05_07.equals("TE")) {
			return "Telephone";
		}
		if (per03_05_07.equals("WP")) {
			return "Work Phone Number";
		}
		return "";
	}

	/**
	 * Translation shortcut method for PRV01.
	 */
	public String translatePRV01(String prv01) {
		// "H" and "HH", and "R" and "RF", are separate codes, and full-string equality keeps the
		// shorter one from matching the longer.
		if (prv01.equals("AT")) {
			return "Attending";
		}
		if (prv01.equals("BI")) {
			return "Billing";
		}
		if (prv01.equals("CO")) {
			return "Consulting";
		}
		if (prv01.equals("CV")) {
			return "Covering";
		}
		if (prv01.equals("H")) {
			return "Hospital";
		}
		if (prv01.equals("HH")) {
			return "Home Health Care";
		}
		if (prv01.equals("LA")) {
			return "Laboratory";
		}
		if (prv01.equals("OT")) {
			return "Other Physician";
		}
		if (prv01.equals("P1")) {
			return "Pharmacist";
		}
		if (prv01.equals("P2")) {
			return "Pharmacy";
		}
		if (prv01.equals("PC")) {
			return "Primary Care Physician";
		}
		if (prv01.equals("PE")) {
			return "Performing";
		}
		if (prv01.equals("R")) {
			return "Rural Health Clinic";
		}
		if (prv01.equals("RF")) {
			return "Referring";
		}
		if (prv01.equals("SK")) {
			return "Skilled Nursing Facility";
		}
		return "";
	}

	/**
	 * Translation shortcut method for PRV02.
	 */
	public String translatePRV02(String prv02) {
		// Seven ID qualifiers. "HPI" must match all three characters, so "HP" returns "".
		if (prv02.equals("9K")) {
			return "Servicer";
		}
		if (prv02.equals("D3")) {
			return "National Association of Boards of Pharmacy Number";
		}
		if (prv02.equals("EI")) {
			return "Employer's Identification Number";
		}
		if (prv02.equals("HPI")) {
			return "Health Care Financing Administration National Provider Identifier";
		}
		if (prv02.equals("SY")) {
			return "Social Security Number";
		}
		if (prv02.equals("TJ")) {
			return "Federal Taxpayer's Identification Number";
		}
		if (prv02.equals("ZZ")) {
			return "Mutually Defined";
		}
		return "";
	}

	/**
	 * List form with no indentation. It copies to an exactly sized array and delegates through the
	 * unindented array overload.
	 */
	public String translateREFs(List<EDISegment> refs) {
		EDISegment[] refArray = new EDISegment[refs.size()];
		refs.toArray(refArray);
		return translateREFs(refArray);
	}

	/**
	 * Array form with the indentation fixed at zero.
	 */
	public String translateREFs(EDISegment[] refs) {
		return translateREFs(0, refs);
	}

	/**
	 * Single-segment form that keeps the indentation by way of a one-element array.
	 */
	public String translateREF(int iSpace, EDISegment ref) {
		EDISegment[] refArray = new EDISegment[1];
		refArray[0] = ref;
		return translateREFs(iSpace, refArray);
	}

	/**
	 * Copies the list into an exactly sized array in list order and keeps the caller's
	 * indentation.
	 */
	public String translateREFs(int iSpace, List<EDISegment> refs) {
		EDISegment[] refArray = new EDISegment[refs.size()];
		refs.toArray(refArray);
		return translateREFs(iSpace, refArray);
	}

	/**
	 * Loops through all refs, translates them, and joins them together with a 'br'
	 */
	public String translateREFs(int iSpace, EDISegment[] refs) {
		StringBuilder buf = new StringBuilder();

		// Unlike the other formatters, entries end with "<br>" rather than a newline. As plain
		// text the whole result is one line; as HTML each entry is a line.
		for (EDISegment ref : refs) {
			// Each entry is written in this order: the indent, the REF01 label, ": ", element 2,
			// then " / ". With iSpace 2, "1L" and value G, the entry begins "  Group or Policy
			// Number: G / ".
			buf.append(space(iSpace)).append(translateREF01(ref.get(1))).append(": ").append(ref.get(2)).append(" / ");
			// The second space(iSpace) falls in the middle of the entry, after the slash. With
			// iSpace 2 and an empty element 3, the entry ends " /   <br>", three spaces in all.
			buf.append(space(iSpace)).append(ref.get(3)).append("<br>");
		}

		// An empty array gives "".
		return buf.toString();
	}

	public String translateREF01(String argument) {
		// Mixes digit-letter and letter codes. "HPI" and "BLT" are three characters long and must
		// match in full.
		if (argument.equals("0B")) {
			return "State License Number";
		}
		if (argument.equals("18")) {
			return "Plan Number";
		}
		if (argument.equals("1C")) {
			return "Medicare Provider Number";
		}
		if (argument.equals("1D")) {
			return "Medicaid Provider Number";
		}
		if (argument.equals("1J")) {
			return "Facility ID Number";
		}
		if (argument.equals("1K")) {
			return "Payor??Claim Number";
		}
		if (argument.equals("1L")) {
			return "Group or Policy Number";
		}
		if (argument.equals("1W")) {
			return "Member Identification Number";
		}
		if (argument.equals("3H")) {
			return "Case Number";
		}
		if (argument.equals("49")) {
			return "Family Unit Number";
		}
		if (argument.equals("4A")) {
			return "Personal Identification Number (PIN)";
		}
		if (argument.equals("55")) {
			return "Sequence Number";
		}
		if (argument.equals("6P")) {
			return "Group Number";
		}
		if (argument.equals("9F")) {
			return "Referral Number";
		}
		if (argument.equals("A6")) {
			return "Employee Identification Number";
		}
		if (argument.equals("BLT")) {
			return "Billing Type";
		}
		if (argument.equals("CT")) {
			return "Contract Number";
		}
		if (argument.equals("EA")) {
			return "Medical Record Identification Number";
		}
		if (argument.equals("EJ")) {
			return "Patient Account Number";
		}
		if (argument.equals("EL")) {
			return "Electronic device pin number";
		}
		if (argument.equals("EO")) {
			return "Submitter Identification Number";
		}
		if (argument.equals("F6")) {
			return "Health Insurance Claim (HIC) Number";
		}
		if (argument.equals("FJ")) {
			return "Line Item Control Number";
		}
		if (argument.equals("G1")) {
			return "Prior Authorization Number";
		}
		if (argument.equals("GH")) {
			return "Identification Card Serial Number";
		}
		if (argument.equals("HJ")) {
			return "Identity Card Number";
		}
		if (argument.equals("HPI")) {
			return "Health Care Financing Administration National Provider Identifier";
		}
		if (argument.equals("IF")) {
			return "Issue Number";
		}
		if (argument.equals("IG")) {
			return "Insurance Policy Number";
		}
		if (argument.equals("JD")) {
			return "User Identification";
		}
		if (argument.equals("ML")) {
			return "Military Rank/Civilian Pay Grade Number";
		}
		if (argument.equals("N5")) {
			return "Provider Plan Network Identification Number";
		}
		if (argument.equals("N6")) {
			return "Plan Network Identification Number";
		}
		if (argument.equals("N7")) {
			return "Facility Network Identification Number";
		}
		if (argument.equals("NQ")) {
			return "Medicaid Recipient Identification Number";
		}
		if (argument.equals("Q4")) {
			return "Prior Identifier Number";
		}
		if (argument.equals("SY")) {
			return "Social Security Number";
		}
		if (argument.equals("TJ")) {
			return "Federal Taxpayer's Identification Number";
		}
		return "";
	}

	/**
	 * Renders an STC segment. Element 1 is a composite split on ":". Its first three parts are
	 * labelled category, status and entity, each translated by its own lookup. Elements 2, 4 and 5
	 * follow as trimmed raw values, each only when not blank; element 3 is skipped. For "F1:65"
	 * the output has a category line and a status line but no entity line.
	 */
	public String translateSTC(int iSpace, EDISegment e) {
		// Holds the composite parts of element 1; their positions, not their contents, decide
		// which label each one gets.
		String[] stc01;

		/** Used to build report line(s) */
		StringBuilder buf = new StringBuilder();

		// -----------------------------
		// Claim status (category, status, entity)
		// -----------------------------
		stc01 = e.get(1).split(":");
		// split drops trailing empty parts, so "A1:20:" yields two parts. An inner empty part is
		// kept and then skipped by the blank test, so "A1::PR" prints a category line and an
		// entity line, and the entity is still labelled by its position 2. A null element 1 would
		// throw at split.
		for (int i = 0; i < stc01.length; i++) {
			// The indent is written only for non-blank parts, so an empty part leaves no trace in
			// the output.
			if (StringUtils.isNotBlank(stc01[i])) {
				buf.append(space(iSpace));
				// The part's index chooses the label. A fourth or later non-blank part matches no
				// case, so only the indent and the newline are written for it.
				switch (i) {
				case 0:
					buf.append("Health Care Claim Status Category Code: ").append(translateSTC01_1(stc01[i]));
					break;
				case 1:
					buf.append("Health Care Claim Status Code: ").append(translateSTC01_2(stc01[i]));
					break;
				case 2:
					buf.append("Entity Identifier Code: ").append(translateSTC01_3(stc01[i]));
					break;
				}
				// The newline comes after the switch, so every non-blank part ends its own line
				// whichever case ran.
				buf.append("\n");
			}
		}

		// -----------------------------
		// Status information effective date
		// -----------------------------
		if (StringUtils.isNotBlank(e.get(2))) {
			// The value is trimmed, so spaces around the element do not reach the output. No date
			// parsing is done.
			buf.append(space(iSpace)).append("Status Information Effective Date: ").append(e.get(2).trim()).append("\n");
		}

		// -----------------------------
		// Total claim charge amount
		// -----------------------------
		if (StringUtils.isNotBlank(e.get(4))) {
			// Amounts are printed as text after trimming; no numeric parsing or formatting
			// happens, so "100" and "100.00" print as given.
			buf.append(space(iSpace)).append("Total Claim Charge Amount: ").append(e.get(4).trim()).append("\n");
		}

		// -----------------------------
		// Claim payment amount
		// -----------------------------
		if (StringUtils.isNotBlank(e.get(5))) {
			// The payment amount is written even when it is "0"; isNotBlank only rejects empty or
			// whitespace-only text.
			buf.append(space(iSpace)).append("Claim Payment Amount: ").append(e.get(5).trim()).append("\n");
		}

		// A segment whose element 1 and amounts are all blank gives "".
		return buf.toString();
	}

	/**
	 * Data Element 331 Health Care Claim Status Category Code. Code indicating the general category of the claim or
	 * service status. Use this code set to report the status of a health care claim or its component parts (e.g.
	 * service line(s)).
	 * 
	 * @param id
	 *            Data Element 331
	 * @return translated element, or an empty string for an unknown code
	 */
	public String translateSTC01_1(String id) {
		// Category codes are compared one by one in an else-if chain. "F3", "F3F" and "F3N" are
		// distinct, and full-string equality means "F3F" never stops at the "F3" branch. Unknown
		// codes, such as "R2", reach the final return "". A null id throws at the first equals.
		if (id.equals("A0")) {
			return "Acknowledgement/Forwarded-The claim/encounter has been forwarded to another entity." + "Start: 1/1/1995";
		} else if (id.equals("A1")) {
			return "Acknowledgement/Receipt-The claim/encounter has been received. This does not mean that the claim "
					+ "has been accepted for adjudication. Start: 1/1/1995";
		} else if (id.equals("A2")) {
			return "Acknowledgement/Acceptance into adjudication system-The claim/encounter has been accepted into the "
					+ "adjudication system." + "Start: 1/1/1995";
		} else if (id.equals("A3")) {
			return "Acknowledgement/Returned as unprocessable claim-The claim/encounter has been rejected and has not "
					+ "been entered into the adjudication system. Start: 1/1/1995";
		} else if (id.equals("A4")) {
			return "Acknowledgement/Not Found-The claim/encounter can not be found in the adjudication system. "
					+ "Start: 1/1/1995";
		} else if (id.equals("A5")) {
			return "Acknowledgement/Split Claim-The claim/encounter has been split upon acceptance into the adjudication "
					+ "system. Start: 2/28/2002";
		} else if (id.equals("A6")) {
			return "Acknowledgement/Rejected for Missing Information - The claim/encounter is missing the information "
					+ "specified in the Status details and has been rejected. " + "Start: 10/31/2002";
		} else if (id.equals("A7")) {
			return "Acknowledgement/Rejected for Invalid Information - The claim/encounter has invalid information as "
					+ "specified in the Status details and has been rejected. " + "Start: 10/31/2002";
		} else if (id.equals("A8")) {
			return "Acknowledgement/Rejected for relational field in error. Start: 10/31/2004 ";
		} else if (id.equals("D0")) {
			return "Entity not found - change search criteria Start: 1/1/1995 " + "Last Modified: 2/28/2002";
		} else if (id.equals("E0")) {
			return "Response not possible - error on submitted request data Start: 1/1/1995 " + "Last Modified: 2/28/2002";
		} else if (id.equals("E1")) {
			return "Response not possible - System Status Start: 2/29/2000";
		} else if (id.equals("E2")) {
			return "Information Holder is not responding; resubmit at a later time. Start: 6/30/2003";
		} else if (id.equals("E3")) {
			return "Correction required - relational fields in error. Start: 01/24/2010";
		} else if (id.equals("E4")) {
			return "Trading partner agreement specific requirement not met: Data correction required. (Note: A status "
					+ "code identifying the type of information requested must be sent) " + "Start: 01/30/2011";
		} else if (id.equals("F0")) {
			return "Finalized-The claim/encounter has completed the adjudication cycle and no more action will be "
					+ "taken. Start: 1/1/1995";
		} else if (id.equals("F1")) {
			return "Finalized/Payment-The claim/line has been paid. Start: 1/1/1995";
		} else if (id.equals("F2")) {
			return "Finalized/Denial-The claim/line has been denied. Start: 1/1/1995";
		} else if (id.equals("F3")) {
			return "Finalized/Revised - Adjudication information has been changed. Start: 2/28/2001";
		} else if (id.equals("F3F")) {
			return "Finalized/Forwarded-The claim/encounter processing has been completed. Any applicable payment has "
					+ "been made and the claim/encounter has been forwarded to a subsequent entity as identified on "
					+ "the original claim or in this payer's records. Start: 1/1/1995";
		} else if (id.equals("F3N")) {
			return "Finalized/Not Forwarded-The claim/encounter processing has been completed. Any applicable payment "
					+ "has been made. The claim/encounter has NOT been forwarded to any subsequent entity identified "
					+ "on the original claim. Start: 1/1/1995";
		} else if (id.equals("F4")) {
			return "Finalized/Adjudication Complete - No payment forthcoming-The claim/encounter has been adjudicated "
					+ "and no further payment is forthcoming. Start: 1/1/1995";
		} else if (id.equals("F5")) {
			return "Finalized/Cannot Process Start: 1/1/1995 Stop: 10/16/2003";
		} else if (id.equals("P0")) {
			return "Pending: Adjudication/Details-This is a generic message about a pended claim. A pended claim is "
					+ "one for which no remittance advice has been issued, or only part of the claim has been paid. "
					+ "Start: 1/1/1995";
		} else if (id.equals("P1")) {
			return "Pending/In Process-The claim or encounter is in the adjudication system. Start: 1/1/1995";
		} else if (id.equals("P2")) {
			return "Pending/In Review-The claim/encounter is suspended pending review. Start: 1/1/1995";
		} else if (id.equals("P3")) {
			return "Pending/Requested Information-The claim or encounter is waiting for information that has already "
					+ "been requested. Start: 1/1/1995";
		} else if (id.equals("P4")) {
			return "Pending/Patient Requested Information Start: 1/1/1995";
		} else if (id.equals("P5")) {
			return "Pending/Payer Administrative/System hold Start: 10/31/2006";
		} else if (id.equals("R0")) {
			return "Requests for additional Information/General Requests-Requests that don't fall into other R-type "
					+ "categories. Start: 1/1/1995";
		} else if (id.equals("R1")) {
			return "Requests for additional Information/Entity Requests-Requests for information about specific "
					+ "entities (subscribers, patients, various providers). Start: 1/1/1995";
		} else if (id.equals("R3")) {
			return "Requests for additional Information/Claim/Line-Requests for information that could normally be "
					+ "submitted on a claim. Start: 1/1/1995 Last Modified: 2/28/1998";
		} else if (id.equals("R4")) {
			return "Requests for additional Information/Documentation-Requests for additional supporting "
					+ "documentation. Examples: certification, x-ray, notes. Start: 1/1/1995 "
					+ "Last Modified: 2/28/1998";
		} else if (id.equals("R5")) {
			return "Request for additional information/more specific detail-Additional information as a follow up to "
					+ "a previous request is needed. The original information was received but is inadequate. More "
					+ "specific/detailed information is requested. Start: 1/1/1995 Last Modified: 6/30/1998";
		} else if (id.equals("R6")) {
			return "Requests for additional information \ufffdRegulatory requirements Start: 2/28/2007";
		} else if (id.equals("R7")) {
			return "Requests for additional information \ufffdConfirm care is consistent with Health Plan policy coverage " + "Start: 2/28/2007";
		} else if (id.equals("R8")) {
			return "Requests for additional information \ufffdConfirm care is consistent with health plan coverage "
					+ "exceptions Start: 2/28/2007";
		} else if (id.equals("R9")) {
			return "Requests for additional information \ufffdDetermination of medical necessity Start: 2/28/2007";
		} else if (id.equals("R10")) {
			return "Requests for additional information \ufffdSupport a filed grievance or appeal Start: 2/28/2007";
		} else if (id.equals("R11")) {
			return "Requests for additional information \ufffdPre-payment review of claims Start: 2/28/2007";
		} else if (id.equals("R12")) {
			return "Requests for additional information \ufffdClarification or justification of use for specified "
					+ "procedure code Start: 2/28/2007";
		} else if (id.equals("R13")) {
			return "Requests for additional information \ufffdOriginal documents submitted are not readable. Used only "
					+ "for subsequent request(s). Start: 2/28/2007";

		} else if (id.equals("R14")) {
			return "Requests for additional information \ufffdOriginal documents received are not what was requested. "
					+ "Used only for subsequent request(s). Start: 2/28/2007";

		} else if (id.equals("R15")) {
			return "Requests for additional information \ufffdWorkers Compensation coverage determination. "
					+ "Start: 2/28/2007";

		} else if (id.equals("R16")) {
			return "Requests for additional information \ufffdEligibility determination Start: 2/28/2007";

		} else if (id.equals("R17")) {
			return "Replacement of a Prior Request. Used to indicate that the current attachment request replaces a "
					+ "prior attachment request. Start: 01/20/2013";

		} else if (id.equals("RQ")) {
			return "General Questions (Yes/No Responses)-Questions that may be answered by a simple 'yes' or 'no'. "
					+ "Start: 1/1/1995 Stop: 1/1/2008 Last Modified: 7/9/2007";
		} else if (id.equals("X0")) {
			return "Supplemental Messages Start: 1/1/1995 Stop: 10/16/2003";
		}

		// Reached for any code that none of the branches above equals.
		return "";
	}

    // Maps a claim status code string to its descriptive text, returning an empty string
    // when the code is not recognised.
    public String translateSTC01_2(String str) {
        // A flat run of independent if tests, each returning at its match. It covers codes from
        // "0" upward, with gaps such as "36", "43" and "58". Codes are compared as text, so "007"
        // or " 7" do not match "7". Labels are returned whole, including any trailing notes.
        if (str.equals("0")) {
            return "Cannot provide further status electronically. Start: 1/1/1995";
        }
        if (str.equals("1")) {
            return "For more detailed information, see remittance advice. Start: 1/1/1995";
        }
        if (str.equals("2")) {
            return "More detailed information in letter. Start: 1/1/1995";
        }
        if (str.equals("3")) {
            return "Claim has been adjudicated and is awaiting payment cycle. Start: 1/1/1995";
        }
        if (str.equals("4")) {
            return "This is a subsequent request for information from the original request. Start: 1/1/1995";
        }
        if (str.equals("5")) {
            return "This is a final request for information. Start: 1/1/199";
        }
        if (str.equals("6")) {
            return "Balance due from the subscriber. Start: 1/1/1995";
        }
        if (str.equals("7")) {
            return "Claim may be reconsidered at a future date. Start: 1/1/1995";
        }
        if (str.equals("8")) {
            return "No payment due to contract/plan provisions. Start: 1/1/1995 | Stop: 1/1/200 | Last Modified: 7/9/2007";
        }
        if (str.equals("9")) {
            return "No payment will be made for this claim. Start: 1/1/15";
        }
        if (str.equals("10")) {
            return "All originally submitted procedure codes have been combined. Start: 1/1/1995 | Stop: 1/1/2008 | Last Modified: 7/9/2007";
        }
        if (str.equals("11")) {
            return "Some originally submitted procedure codes have been combined. Start: 1/1/1995 | Stop: 1/1/2008 | Last Modified: 7/9/2007";
        }
        if (str.equals("12")) {
            return "One or more originally submitted procedure codes have been combined. Start: 1/1/1995 | Last Modified: 6/30/2001";
        }
        if (str.equals("13")) {
            return "All originally submitted procedure codes have been modified. Start: 1/1/1995 | Stop: 1/1/2008 | Last Modified: 7/9/2007";
        }
        if (str.equals("14")) {
            return "Some all originally submitted procedure codes have been modified. Start: 1/1/1995 | Stop: 1/1/2008 | Last Modified: 7/9/2007";
        }
        if (str.equals("15")) {
            return "One or more originally submitted procedure code have been modified. Start: 1/1/1995 | Last Modified: 6/30/2001";
        }
        if (str.equals("16")) {
            return "Claim/encounter has been forwarded to entity. Start: 1/1/1995";
        }
        if (str.equals("17")) {
            return "Claim/encounter has been forwarded by third party entity to entity. Start: 1/1/1995";
        }
        if (str.equals("18")) {
            return "Entity received claim/encounter, but returned invalid status. Start: 1/1/1995";
        }
        if (str.equals("19")) {
            return "Entity acknowledges receipt of claim/encounter. Start: 1/1/95 | Last Modified: 6/30/2001";
        }
        if (str.equals("20")) {
            return "Accepted for processing. Start: 1/1/1995 | Last Modified: 6/30/01";
        }
        if (str.equals("21")) {
            return "Missing or invalid information. Note: At least one other status code is required to identify the missing or invalid information. Start: 1/1/1995 | Last Modified: 7/9/2007";
        }
        if (str.equals("22")) {
            return "... before entering the adjudication system. Start: 1/1/1995 | Stop: 1/1/2008 | Last Modified: 7/9/2007";
        }
        if (str.equals("23")) {
            return "Returned to Entity. Start: 1/1/1995 | Last Modified: 6/30/2001";
        }
        if (str.equals("24")) {
            return "Entity not approved as an electronic submitter. Start: 1/1/1995 | Last Modified: 6/30/2001";
        }
        if (str.equals("25")) {
            return "Entity not approved. Start: 1/1/1995 | Last Modified: 6/30/2001";
        }
        if (str.equals("26")) {
            return "Entity not found. Start: 1/1/1995 | Last Modified: 6/30/2001";
        }
        if (str.equals("27")) {
            return "Policy canceled. Start: 1/1/1995 | Last Modified: 6/30/2001";
        }
        if (str.equals("28")) {
            return "Claim submitted to wrong payer. Start: 1/1/1995 | Stop: 1/1/2008 | Last Modified: 7/9/2007";
        }
        if (str.equals("29")) {
            return "Subscriber and policy number/contract number mismatched. Start: 1/1/1995";
        }
        if (str.equals("30")) {
            return "Subscriber and subscriber id mismatched. Start: 1/1/1995";
        }
        if (str.equals("31")) {
            return "Subscriber and policyholder name mismatched. Start: 1/1/1995";
        }
        if (str.equals("32")) {
            return "Subscriber and policy number/contract number not found. Start: 1/1/1995";
        }
        if (str.equals("33")) {
            return "Subscriber and subscriber id not found. Start: 1/1/1995";
        }
        if (str.equals("34")) {
            return "Subscriber and policyholder name not found. Start: 1/1/1995";
        }
        if (str.equals("35")) {
            return "Claim/encounter not found. Start: 1/1/1995";
        }
        if (str.equals("37")) {
            return "Predetermination is on file, awaiting completion of services. Start: 1/1/1995";
        }
        if (str.equals("38")) {
            return "Awaiting next periodic adjudication cycle. Start: 1/1/1995";
        }
        if (str.equals("39")) {
            return "Charges for pregnancy deferred until delivery. Start: 1/1/1995";
        }
        if (str.equals("40")) {
            return "Waiting for final approval. Start: 1/1/1995";
        }
        if (str.equals("41")) {
            return "Special handling required at payer site. Start: 1/1/1995";
        }
        if (str.equals("42")) {
            return "Awaiting related charges. Start: 1/1/1995";
        }
        if (str.equals("44")) {
            return "Charges pending provider audit. Start: 1/1/1995";
        }
        if (str.equals("45")) {
            return "Awaiting benefit determination. Start: 1/1/1995";
        }
        if (str.equals("46")) {
            return "Internal review/audit. Start: 1/1/1995";
        }
        if (str.equals("47")) {
            return "Internal review/audit - partial payment made. Start: 1/1/1995";
        }
        if (str.equals("48")) {
            return "Referral/authorization. Start: 1/1/1995 | Last Modified: 2/28/2001";
        }
        if (str.equals("49")) {
            return "Pending provider accreditation review. Start: 1/1/1995";
        }
        if (str.equals("50")) {
            return "Claim waiting for internal provider verification. Start: 1/1/1995";
        }
        if (str.equals("51")) {
            return "Investigating occupational illness/accident. Start: 1/1/1995";
        }
        if (str.equals("52")) {
            return "Investigating existence of other insurance coverage. Start: 1/1/1995";
        }
        if (str.equals("53")) {
            return "Claim being researched for Insured ID/Group Policy Number error. Start: 1/1/1995";
        }
        if (str.equals("54")) {
            return "Duplicate of a previously processed claim/line. Start: 1/1/1995";
        }
        if (str.equals("55")) {
            return "Claim assigned to an approver/analyst. Start: 1/1/1995";
        }
        if (str.equals("56")) {
            return "Awaiting eligibility determination. Start: 1/1/1995";
        }
        if (str.equals("57")) {
            return "Pending COBRA information requested. Start: 1/1/1995";
        }
        if (str.equals("59")) {
            return "Non-electronic request for information. Start: 1/1/1995";
        }
        if (str.equals("60")) {
            return "Electronic request for information. Start: 1/1/1995";
        }
        if (str.equals("61")) {
            return "Eligibility for extended benefits. Start: 1/1/1995";
        }
        if (str.equals("64")) {
            return "Re-pricing information. Start: 1/1/1995";
        }
        if (str.equals("65")) {
            return "Claim/line has been paid. Start: 1/1/1995";
        }
        if (str.equals("66")) {
            return "Payment reflects usual and customary charges. Start: 1/1/1995";
        }
        if (str.equals("67")) {
            return "Payment made in full. Start: 1/1/1995";
        }
        if (str.equals("68")) {
            return "Partial payment made for this claim. Start: 1/1/1995";
        }
        if (str.equals("69")) {
            return "Payment reflects plan provisions. Start: 1/1/1995 | Stop: 1/1/2008 | Last Modified: 7/9/2007";
        }
        if (str.equals("70")) {
            return "Payment reflects contract provisions. Start: 1/1/1995 | Stop: 1/1/2008 | Last Modified: 7/9/2007";
        }
        if (str.equals("71")) {
            return "Periodic installment released. Start: 1/1/1995";
        }
        if (str.equals("72")) {
            return "Claim contains split payment. Start: 1/1/1995";
        }
        if (str.equals("73")) {
            return "Payment made to entity, assignment of benefits not on file. Start: 1/1/1995";
        }
        if (str.equals("78")) {
            return "Duplicate of an existing claim/line, awaiting processing. Start: 1/1/1995";
        }
        if (str.equals("81")) {
            return "Contract/plan does not cover pre-existing conditions. Start: 1/1/1995";
        }
        if (str.equals("83")) {
            return "No coverage for newborns. Start: 1/1/1995";
        }
        if (str.equals("84")) {
            return "Service not authorized. Start: 1/1/1995";
        }
        if (str.equals("85")) {
            return "Entity not primary. Start: 1/1/1995";
        }
        if (str.equals("86")) {
            return "Diagnosis and patient gender mismatch. Start: 1/1/1995 | Last Modified: 2/28/2000";
        }
        if (str.equals("87")) {
            return "Denied: Entity not found. (Use code 26 with appropriate Claim Status category Code) Start: 1/1/1995 | Stop: 1/1/2008 | Last Modified: 7/9/2007";
        }
        if (str.equals("88")) {
            return "Entity not eligible for benefits for submitted dates of service. Start: 1/1/1995";
        }
        if (str.equals("89")) {
            return "Entity not eligible for dental benefits for submitted dates of service. Start: 1/1/1995";
        }
        if (str.equals("90")) {
            return "Entity not eligible for medical benefits for submitted dates of service. Start: 1/1/1995";
        }
        if (str.equals("91")) {
            return "Entity not eligible/not approved for dates of service. Start: 1/1/1995";
        }
        if (str.equals("92")) {
            return "Entity does not meet dependent or student qualification. Start: 1/1/1995";
        }
        if (str.equals("93")) {
            return "Entity is not selected primary care provider. Start: 1/1/1995";
        }
        if (str.equals("94")) {
            return "Entity not referred by selected primary care provider. Start: 1/1/1995";
        }
        if (str.equals("95")) {
            return "Requested additional information not received. Start: 1/1/19 | Last Modified: 7/9/2007 Note: If known, the payer must report a second claim status code identifying the requested information.";
        }
        if (str.equals("96")) {
            return "No agreement with entity. Start: 1/1/1995";
        }
        if (str.equals("97")) {
            return "Patient eligibility not found with entity. Start: 1/1/1995";
        }
        if (str.equals("98")) {
            return "Charges applied to deductible. Start: 1/1/1995";
        }
        if (str.equals("99")) {
            return "Pre-treatment review. Start: 1/1/15";
        }
        // Three-digit codes start here. Exact matching keeps "100" apart from "10" and "1".
        if (str.equals("100")) {
            return "Pre-certification penalty taken. Start: 1/1/1995";
        }
        if (str.equals("101")) {
            return "Claim was processed as adjustment to previous claim. Start: 1/1/1995";
        }
        if (str.equals("102")) {
            return "Newborn's charges processed on mother's claim. Start: 1/1/1995";
        }
        if (str.equals("103")) {
            return "Claim combined with other claim(s). Start: 1/1/1995";
        }
        if (str.equals("104")) {
            return "Processed according to plan provisions. Start: 1/1/1995";
        }
        if (str.equals("105")) {
            return "Claim/line is capitated. Start: 1/1/1995";
        }
        if (str.equals("106")) {
            return "This amount is not entity's responsibility. Start: 1/1/1995";
        }
        if (str.equals("107")) {
            return "Processed according to contract/plan provisions. Start: 1/1/1995 | Last Modified: 6/30/2001";
        }
        if (str.equals("108")) {
            return "Coverage has been canceled for this entity. (Use code 27) Start: 1/1/1995 | Stop: 1/1/2008 | Last Modified: 7/9/2007";
        }
        if (str.equals("109")) {
            return "Entity not eligible. Start: 1/1/1995";
        }
        if (str.equals("110")) {
            return "Claim requires pricing information. Start: 1/1/1995";
        }
        if (str.equals("111")) {
            return "At the policyholder's request these claims cannot be submitted electronically. Start: 1/1/1995";
        }
        if (str.equals("112")) {
            return "Policyholder processes their own claims. Start: 1/1/1995";
        }
        if (str.equals("113")) {
            return "Cannot process individual insurance policy claims. Start: 1/1/1995";
        }
        if (str.equals("114")) {
            return "Should be handled by entity. Start: 1/1/1995";
        }
        if (str.equals("115")) {
            return "Cannot process HMO claims Start: 1/1/1995";
        }
        if (str.equals("116")) {
            return "Claim submitted to incorrect payer. Start: 1/1/1995";
        }
        if (str.equals("117")) {
            return "Claim requires signature-on-file indicator. Start: 1/1/1995";
        }
        if (str.equals("118")) {
            return "TPO rejected claim/line because payer name is missing. (Use status code 21 and status code 125 with entity code IN) Start: 1/1/1995 | Stop: 1/1/2008 | Last Modified: 7/9/2007";
        }
        if (str.equals("119")) {
            return "TPO rejected claim/line because certification information is missing. (Use status code 21 and status code 252) Start: 1/1/1995 | Stop: 1/1/2008 | Last Modified: 7/9/2007";
        }
        if (str.equals("120")) {
            return "TPO rejected claim/line because claim does not contain enough information. (Use status code 21) Start: 1/1/1995 | Stop: 1/1/2008 | Last Modified: 7/9/2007";
        }
        if (str.equals("121")) {
            return "Service line number greater than maximum allowable for payer. Start: 1/1/1995";
        }
        if (str.equals("122")) {
            return "Missing/invalid data prevents payer from processing claim. (Use CSC Code 21) Start: 1/1/1995 | Stop: 1/1/2008 | Last Modified: 7/9/2007";
        }
        if (str.equals("123")) {
            return "Additional information requested from entity. Start: 1/1/1995";
        }
        if (str.equals("124")) {
            return "Entity's name, address, phone and id number. Start: 1/1/1995";
        }
        if (str.equals("125")) {
            return "Entity's name. Start: 1/1/1995";
        }
        if (str.equals("126")) {
            return "Entity's address. Start: 1/1/1995";
        }
        if (str.equals("127")) {
            return "Entity's phone number. Start: 1/1/1995";
        }
        if (str.equals("128")) {
            return "Entity's tax id. Start: 1/1/1995";
        }
        if (str.equals("129")) {
            return "Entity's Blue Cross provider id Start: 1/1/1995";
        }
        if (str.equals("130")) {
            return "Entity's Blue Shield provider id Start: 1/1/1995";
        }
        if (str.equals("131")) {
            return "Entity's Medicare provider id. Start: 1/1/1995";
        }
        if (str.equals("132")) {
            return "Entity's Medicaid provider id. Start: 1/1/1995";
        }
        if (str.equals("133")) {
            return "Entity's UPIN Start: 1/1/1995";
        }
        if (str.equals("134")) {
            return "Entity's CHAMPUS provider id. Start: 1/1/1995";
        }
        if (str.equals("135")) {
            return "Entity's commercial provider id. Start: 1/1/1995";
        }
        if (str.equals("136")) {
            return "Entity's health industry id number. Start: 1/1/1995";
        }
        if (str.equals("137")) {
            return "Entity's plan network id. Start: 1/1/1995";
        }
        if (str.equals("138")) {
            return "Entity's site id . Start: 1/1/1995";
        }
        if (str.equals("139")) {
            return "Entity's health maintenance provider id (HMO). Start: 1/1/1995";
        }
        if (str.equals("140")) {
            return "Entity's preferred provider organization id (PPO). Start: 1/1/1995 | Last Modified: 6/30/2001";
        }
        if (str.equals("141")) {
            return "Entity's administrative services organization id (ASO). Start: 1/1/1995";
        }
        if (str.equals("142")) {
            return "Entity's license/certification number. Start: 1/1/1995";
        }
        if (str.equals("143")) {
            return "Entity's state license number. Start: 1/1/1995";
        }
        if (str.equals("144")) {
            return "Entity's specialty license number. Start: 1/1/1995";
        }
        if (str.equals("145")) {
            return "Entity's specialty code. This change to be effective 4/1/2008: Entity's specialty/taxonomy code. Start: 1/1/1995 | Last Modified: 9/30/2007";
        }
        if (str.equals("146")) {
            return "Entity's anesthesia license number. Start: 1/1/1995";
        }
        if (str.equals("147")) {
            return "Entity's qualification degree/designation (e.g. RN,PhD,MD) Start: 2/28/1997";
        }
        if (str.equals("148")) {
            return "Entity's social security number. Start: 1/1/1995";
        }
        if (str.equals("149")) {
            return "Entity's employer id. Start: 1/1/1995";
        }
        if (str.equals("150")) {
            return "Entity's drug enforcement agency (DEA) number. Start: 1/1/1995";
        }
        if (str.equals("152")) {
            return "Pharmacy processor number. Start: 1/1/1995";
        }
        if (str.equals("153")) {
            return "Entity's id number. Start: 1/1/1995";
        }
        if (str.equals("154")) {
            return "Relationship of surgeon & assistant surgeon. Start: 1/1/1995";
        }
        if (str.equals("155")) {
            return "Entity's relationship to patient Start: 1/1/1995";
        }
        if (str.equals("156")) {
            return "Patient relationship to subscriber Start: 1/1/1995";
        }
        if (str.equals("157")) {
            return "Entity's Gender Start: 1/1/1995";
        }
        if (str.equals("158")) {
            return "Entity's date of birth Start: 1/1/1995";
        }
        if (str.equals("159")) {
            return "Entity's date of death Start: 1/1/1995";
        }
        if (str.equals("160")) {
            return "Entity's marital status Start: 1/1/1995";
        }
        if (str.equals("161")) {
            return "Entity's employment status Start: 1/1/1995";
        }
        if (str.equals("162")) {
            return "Entity's health insurance claim number (HICN). Start: 1/1/1995";
        }
        if (str.equals("163")) {
            return "Entity's policy number. Start: 1/1/1995";
        }
        if (str.equals("164")) {
            return "Entity's contract/member number. Start: 1/1/1995";
        }
        if (str.equals("165")) {
            return "Entity's employer name, address and phone. Start: 1/1/1995";
        }
        if (str.equals("166")) {
            return "Entity's employer name. Start: 1/1/1995";
        }
        if (str.equals("167")) {
            return "Entity's employer address. Start: 1/1/1995";
        }
        if (str.equals("168")) {
            return "Entity's employer phone number. Start: 1/1/1995";
        }
        if (str.equals("169")) {
            return "Entity's employer id. Start: 1/1/1995 | Stop: 1/1/2008 | Last Modified: 7/9/2007";
        }
        if (str.equals("170")) {
            return "Entity's employee id. Start: 1/1/1995";
        }
        if (str.equals("171")) {
            return "Other insurance coverage information (health, liability, auto, etc.). Start: 1/1/1995";
        }
        if (str.equals("172")) {
            return "Other employer name, address and telephone number. Start: 1/1/1995";
        }
        if (str.equals("173")) {
            return "Entity's name, address, phone, gender, DOB, marital status, employment status and relation to subscriber. Start: 1/1/1995 | Last Modified: 2/28/2000";
        }
        if (str.equals("174")) {
            return "Entity's student status. Start: 1/1/1995";
        }
        if (str.equals("175")) {
            return "Entity's school name. Start: 1/1/1995";
        }
        if (str.equals("176")) {
            return "Entity's school address. Start: 1/1/1995";
        }
        if (str.equals("177")) {
            return "Transplant recipient's name, date of birth, gender, relationship to insured. Start: 1/1/1995 | Last Modified: 2/28/2000";
        }
        if (str.equals("178")) {
            return "Submitted charges. Start: 1/1/1995";
        }
        if (str.equals("179")) {
            return "Outside lab charges. Start: 1/1/1995";
        }
        if (str.equals("180")) {
            return "Hospital s semi-private room rate. Start: 1/1/1995";
        }
        if (str.equals("181")) {
            return "Hospital s room rate. Start: 1/1/1995";
        }
        if (str.equals("182")) {
            return "Allowable/paid from primary coverage. Start: 1/1/1995";
        }
        if (str.equals("183")) {
            return "Amount entity has paid. Start: 1/1/1995";
        }
        if (str.equals("184")) {
            return "Purchase price for the rented durable medical equipment. Start: 1/1/1995";
        }
        if (str.equals("185")) {
            return "Rental price for durable medical equipment. Start: 1/1/1995";
        }
        if (str.equals("186")) {
            return "Purchase and rental price of durable medical equipment. Start: 1/1/1995";
        }
        if (str.equals("187")) {
            return "Date(s) of service. Start: 1/1/1995";
        }
        if (str.equals("188")) {
            return "Statement from-through dates. Start: 1/1/1995";
        }
        if (str.equals("189")) {
            return "Facility admission date Start: 1/1/1995 | Last Modified: 10/31/2006";
        }
        if (str.equals("190")) {
            return "Facility discharge date Start: 1/1/1995 | Last Modified: 10/31/2006";
        }
        if (str.equals("191")) {
            return "Date of Last Menstrual Period (LMP) Start: 2/28/1997";
        }
        if (str.equals("192")) {
            return "Date of first service for current series/symptom/illness. Start: 1/1/1995";
        }
        if (str.equals("193")) {
            return "First consultation/evaluation date. Start: 2/28/1997";
        }
        if (str.equals("194")) {
            return "Confinement dates. Start: 1/1/1995";
        }
        if (str.equals("195")) {
            return "Unable to work dates. Start: 1/1/1995";
        }
        if (str.equals("196")) {
            return "Return to work dates. Start: 1/1/1995";
        }
        if (str.equals("197")) {
            return "Effective coverage date(s). Start: 1/1/1995";
        }
        if (str.equals("198")) {
            return "Medicare effective date. Start: 1/1/1995";
        }
        if (str.equals("199")) {
            return "Date of conception and expected date of delivery. Start: 1/1/5";
        }
        if (str.equals("200")) {
            return "Date of equipment return. Start: 1/1/1995";
        }
        if (str.equals("201")) {
            return "Date of dental appliance prior placement. Start: 1/1/1995";
        }
        if (str.equals("202")) {
            return "Date of dental prior replacement/reason for replacement. Start: 1/1/1995";
        }
        if (str.equals("203")) {
            return "Date of dental appliance placed. Start: 1/1/1995";
        }
        if (str.equals("204")) {
            return "Date dental canal(s) opened and date service completed. Start: 1/1/1995";
        }
        if (str.equals("205")) {
            return "Date(s) dental root canal therapy previously performed. Start: 1/1/1995";
        }
        if (str.equals("206")) {
            return "Most recent date of curettage, root planing, or periodontal surgery. Start: 1/1/1995";
        }
        if (str.equals("207")) {
            return "Dental impression and seating date. Start: 1/1/1995";
        }
        if (str.equals("208")) {
            return "Most recent date pacemaker was implanted. Start: 1/1/1995";
        }
        if (str.equals("209")) {
            return "Most recent pacemaker battery change date. Start: 1/1/1995";
        }
        if (str.equals("210")) {
            return "Date of the last x-ray. Start: 1/1/1995";
        }
        if (str.equals("211")) {
            return "Date(s) of dialysis training provided to patient. Start: 1/1/1995";
        }
        if (str.equals("212")) {
            return "Date of last routine dialysis. Start: 1/1/1995";
        }
        if (str.equals("213")) {
            return "Date of first routine dialysis. Start: 1/1/1995";
        }
        if (str.equals("214")) {
            return "Original date of prescription/orders/referral. Start: 2/28/1997";
        }
        if (str.equals("215")) {
            return "Date of tooth extraction/evolution. Start: 1/1/1995";
        }
        if (str.equals("216")) {
            return "Drug information. Start: 1/1/1995";
        }
        if (str.equals("217")) {
            return "Drug name, strength and dosage form. Start: 1/1/1995";
        }
        if (str.equals("218")) {
            return "NDC number. Start: 1/1/1995";
        }
        if (str.equals("219")) {
            return "Prescription number. Start: 1/1/1995";
        }
        if (str.equals("220")) {
            return "Drug product id number. Start: 1/1/1995";
        }
        if (str.equals("221")) {
            return "Drug days supply and dosage. Start: 1/1/1995";
        }
        if (str.equals("222")) {
            return "Drug dispensing units and average wholesale price (AWP). Start: 1/1/1995";
        }
        if (str.equals("223")) {
            return "Route of drug/myelogram administration. Start: 1/1/1995";
        }
        if (str.equals("224")) {
            return "Anatomical location for joint injection. Start: 1/1/1995";
        }
        if (str.equals("225")) {
            return "Anatomical location. Start: 1/1/1995";
        }
        if (str.equals("226")) {
            return "Joint injection site. Start: 1/1/1995";
        }
        if (str.equals("227")) {
            return "Hospital information. Start: 1/1/1995";
        }
        if (str.equals("228")) {
            return "Type of bill for UB claim Start: 1/1/1995 | Last Modified: 10/31/2006";
        }
        if (str.equals("229")) {
            return "Hospital admission source. Start: 1/1/1995";
        }
        if (str.equals("230")) {
            return "Hospital admission hour. Start: 1/1/1995";
        }
        if (str.equals("231")) {
            return "Hospital admission type. Start: 1/1/1995";
        }
        if (str.equals("232")) {
            return "Admitting diagnosis. Start: 1/1/1995";
        }
        if (str.equals("233")) {
            return "Hospital discharge hour. Start: 1/1/1995";
        }
        if (str.equals("234")) {
            return "Patient discharge status. Start: 1/1/1995";
        }
        if (str.equals("235")) {
            return "Units of blood furnished. Start: 1/1/1995";
        }
        if (str.equals("236")) {
            return "Units of blood replaced. Start: 1/1/1995";
        }
        if (str.equals("237")) {
            return "Units of deductible blood. Start: 1/1/1995";
        }
        if (str.equals("238")) {
            return "Separate claim for mother/baby charges. Start: 1/1/1995";
        }
        if (str.equals("239")) {
            return "Dental information. Start: 1/1/1995";
        }
        if (str.equals("240")) {
            return "Tooth surface(s) involved. Start: 1/1/1995";
        }
        if (str.equals("241")) {
            return "List of all missing teeth (upper and lower). Start: 1/1/1995";
        }
        if (str.equals("242")) {
            return "Tooth numbers, surfaces, and/or quadrants involved. Start: 1/1/1995";
        }
        if (str.equals("243")) {
            return "Months of dental treatment remaining. Start: 1/1/1995";
        }
        if (str.equals("244")) {
            return "Tooth number or letter. Start: 1/1/1995";
        }
        if (str.equals("245")) {
            return "Dental quadrant/arch. Start: 1/1/1995";
        }
        if (str.equals("246")) {
            return "Total orthodontic service fee, initial appliance fee, monthly fee, length of service. Start: 1/1/1995";
        }
        if (str.equals("247")) {
            return "Line information. Start: 1/1/1995";
        }
        if (str.equals("248")) {
            return "Accident date, state, description and cause. Start: 1/1/1995";
        }
        if (str.equals("249")) {
            return "Place of service. Start: 1/1/1995";
        }
        if (str.equals("250")) {
            return "Type of service. Start: 1/1/1995";
        }
        if (str.equals("251")) {
            return "Total anesthesia minutes. Start: 1/1/1995";
        }
        if (str.equals("252")) {
            return "Authorization/certification number. Start: 1/1/1995";
        }
        if (str.equals("253")) {
            return "Procedure/revenue code for service(s) rendered. Use codes 454 or 455. Start: 1/1/1995 | Stop: 2/28/1997 | Last Modified: 7/9/2007";
        }
        if (str.equals("254")) {
            return "Primary diagnosis code. Start: 1/1/1995";
        }
        if (str.equals("255")) {
            return "Diagnosis code. Start: 1/1/1995";
        }
        if (str.equals("256")) {
            return "DRG code(s). Start: 1/1/1995";
        }
        if (str.equals("257")) {
            return "ADSM-III-R code for services rendered. Start: 1/1/1995";
        }
        if (str.equals("258")) {
            return "Days/units for procedure/revenue code. Start: 1/1/1995";
        }
        if (str.equals("259")) {
            return "Frequency of service. Start: 1/1/1995";
        }
        if (str.equals("260")) {
            return "Length of medical necessity, including begin date. Start: 2/28/1997";
        }
        if (str.equals("261")) {
            return "Obesity measurements. Start: 1/1/1995";
        }
        if (str.equals("262")) {
            return "Type of surgery/service for which anesthesia was administered. Start: 1/1/1995";
        }
        if (str.equals("263")) {
            return "Length of time for services rendered. Start: 1/1/1995";
        }
        if (str.equals("264")) {
            return "Number of liters/minute & total hours/day for respiratory support. Start: 1/1/1995";
        }
        if (str.equals("265")) {
            return "Number of lesions excised. Start: 1/1/1995";
        }
        if (str.equals("266")) {
            return "Facility point of origin and destination - ambulance. Start: 1/1/1995";
        }
        if (str.equals("267")) {
            return "Number of miles patient was transported. Start: 1/1/1995";
        }
        if (str.equals("268")) {
            return "Location of durable medical equipment use. Start: 1/1/1995";
        }
        if (str.equals("269")) {
            return "Length/size of laceration/tumor. Start: 1/1/1995";
        }
        if (str.equals("270")) {
            return "Subluxation location. Start: 1/1/1995";
        }
        if (str.equals("271")) {
            return "Number of spine segments. Start: 1/1/1995";
        }
        if (str.equals("272")) {
            return "Oxygen contents for oxygen system rental. Start: 1/1/1995";
        }
        if (str.equals("273")) {
            return "Weight. Start: 1/1/1995";
        }
        if (str.equals("274")) {
            return "Height. Start: 1/1/1995";
        }
        if (str.equals("275")) {
            return "Claim. Start: 1/1/1995";
        }
        if (str.equals("276")) {
            return "UB04/HCFA-1450/1500 claim form Start: 1/1/1995 | Last Modified: 10/31/2006";
        }
        if (str.equals("277")) {
            return "Paper claim. Start: 1/1/1995";
        }
        if (str.equals("278")) {
            return "Signed claim form. Start: 1/1/1995";
        }
        if (str.equals("279")) {
            return "Itemized claim. Start: 1/1/1995";
        }
        if (str.equals("280")) {
            return "Itemized claim by provider. Start: 1/1/1995";
        }
        if (str.equals("281")) {
            return "Related confinement claim. Start: 1/1/1995";
        }
        if (str.equals("282")) {
            return "Copy of prescription. Start: 1/1/1995";
        }
        if (str.equals("283")) {
            return "Medicare worksheet. Start: 1/1/1995";
        }
        if (str.equals("284")) {
            return "Copy of Medicare ID card. Start: 1/1/1995";
        }
        if (str.equals("285")) {
            return "Vouchers/explanation of benefits (EOB). Start: 1/1/1995";
        }
        if (str.equals("286")) {
            return "Other payer's Explanation of Benefits/payment information. Start: 1/1/1995";
        }
        if (str.equals("287")) {
            return "Medical necessity for service. Start: 1/1/1995";
        }
        if (str.equals("288")) {
            return "Reason for late hospital charges. Start: 1/1/1995";
        }
        if (str.equals("289")) {
            return "Reason for late discharge. Start: 1/1/1995";
        }
        if (str.equals("290")) {
            return "Pre-existing information. Start: 1/1/1995";
        }
        if (str.equals("291")) {
            return "Reason for termination of pregnancy. Start: 1/1/1995";
        }
        if (str.equals("292")) {
            return "Purpose of family conference/therapy. Start: 1/1/1995";
        }
        if (str.equals("293")) {
            return "Reason for physical therapy. Start: 1/1/1995";
        }
        if (str.equals("294")) {
            return "Supporting documentation. Start: 1/1/1995";
        }
        if (str.equals("295")) {
            return "Attending physician report. Start: 1/1/1995";
        }
        if (str.equals("296")) {
            return "Nurse's notes. Start: 1/1/1995";
        }
        if (str.equals("297")) {
            return "Medical notes/report. Start: 2/28/1997";
        }
        if (str.equals("298")) {
            return "Operative report. Start: 1/1/1995";
        }
        if (str.equals("299")) {
            return "Emergency room notes/report. Start: 1/1/1995";
        }
        if (str.equals("300")) {
            return "Lab/test report/notes/results. Start: 2/28/1997";
        }
        if (str.equals("301")) {
            return "MRI report. Start: 1/1/1995";
        }
        if (str.equals("302")) {
            return "Refer to codes 300 for lab notes and 311 for pathology notes Start: 1/1/1995 | Stop: 1/31/1997";
        }
        if (str.equals("303")) {
            return "Physical therapy notes. Use code 297:6O (6 'OH' - not zero) Start: 1/1/1995 | Stop: 2/28/1997 | Last Modified: 7/9/2007";
        }
        if (str.equals("304")) {
            return "Reports for service. Start: 1/1/1995";
        }
        if (str.equals("305")) {
            return "X-ray reports/interpretation. Start: 1/1/1995";
        }
        if (str.equals("306")) {
            return "Detailed description of service. Start: 1/1/1995";
        }
        if (str.equals("307")) {
            return "Narrative with pocket depth chart. Start: 1/1/1995";
        }
        if (str.equals("308")) {
            return "Discharge summary. Start: 1/1/1995";
        }
        if (str.equals("309")) {
            return "Code was duplicate of code 299 Start: 1/1/1995 | Stop: 1/31/1997";
        }
        if (str.equals("310")) {
            return "Progress notes for the six months prior to statement date. Start: 1/1/1995";
        }
        if (str.equals("311")) {
            return "Pathology notes/report. Start: 1/1/1995";
        }
        if (str.equals("312")) {
            return "Dental charting. Start: 1/1/1995";
        }
        if (str.equals("313")) {
            return "Bridgework information. Start: 1/1/1995";
        }
        if (str.equals("314")) {
            return "Dental records for this service. Start: 1/1/1995";
        }
        if (str.equals("315")) {
            return "Past perio treatment history. Start: 1/1/1995";
        }
        if (str.equals("316")) {
            return "Complete medical history. Start: 1/1/1995";
        }
        if (str.equals("317")) {
            return "Patient's medical records. Start: 1/1/1995";
        }
        if (str.equals("318")) {
            return "X-rays. Start: 1/1/1995";
        }
        if (str.equals("319")) {
            return "Pre/post-operative x-rays/photographs. Start: 2/28/1997";
        }
        if (str.equals("320")) {
            return "Study models. Start: 1/1/1995";
        }
        if (str.equals("321")) {
            return "Radiographs or models. Start: 1/1/1995";
        }
        if (str.equals("322")) {
            return "Recent fm x-rays. Start: 1/1/1995";
        }
        if (str.equals("323")) {
            return "Study models, x-rays, and/or narrative. Start: 1/1/1995";
        }
        if (str.equals("324")) {
            return "Recent x-ray of treatment area and/or narrative. Start: 1/1/1995";
        }
        if (str.equals("325")) {
            return "Recent fm x-rays and/or narrative. Start: 1/1/1995";
        }
        if (str.equals("326")) {
            return "Copy of transplant acquisition invoice. Start: 1/1/1995";
        }
        if (str.equals("327")) {
            return "Periodontal case type diagnosis and recent pocket depth chart with narrative. Start: 1/1/1995";
        }
        if (str.equals("328")) {
            return "Speech therapy notes. Use code 297:6R Start: 1/1/1995 | Stop: 2/28/1997 | Last Modified: 7/9/2007";
        }
        if (str.equals("329")) {
            return "Exercise notes. Start: 1/1/1995";
        }
        if (str.equals("330")) {
            return "Occupational notes. Start: 1/1/1995";
        }
        if (str.equals("331")) {
            return "History and physical. Start: 1/1/1995 | Last Modified: 8/1/2007";
        }
        if (str.equals("332")) {
            return "Authorization/certification (include period covered). (Use code 252) Start: 2/28/1997 | Stop: 1/1/2008 | Last Modified: 7/9/2007";
        }
        if (str.equals("333")) {
            return "Patient release of information authorization. Start: 1/1/1995";
        }
        if (str.equals("334")) {
            return "Oxygen certification. Start: 1/1/1995";
        }
        if (str.equals("335")) {
            return "Durable medical equipment certification. Start: 1/1/1995";
        }
        if (str.equals("336")) {
            return "Chiropractic certification. Start: 1/1/1995";
        }
        if (str.equals("337")) {
            return "Ambulance certification/documentation. Start: 1/1/1995";
        }
        if (str.equals("338")) {
            return "Home health certification. Use code 332:4Y Start: 1/1/1995 | Stop: 2/28/1997 | Last Modified: 7/9/2007";
        }
        if (str.equals("339")) {
            return "Enteral/parenteral certification. Start: 1/1/1995";
        }
        if (str.equals("340")) {
            return "Pacemaker certification. Start: 1/1/1995";
        }
        if (str.equals("341")) {
            return "Private duty nursing certification. Start: 1/1/1995";
        }
        if (str.equals("342")) {
            return "Podiatric certification. Start: 1/1/1995";
        }
        if (str.equals("343")) {
            return "Documentation that facility is state licensed and Medicare approved as a surgical facility. Start: 1/1/1995";
        }
        if (str.equals("344")) {
            return "Documentation that provider of physical therapy is Medicare Part B approved. Start: 1/1/1995";
        }
        if (str.equals("345")) {
            return "Treatment plan for service/diagnosis Start: 1/1/1995";
        }
        if (str.equals("346")) {
            return "Proposed treatment plan for next 6 months. Start: 1/1/1995";
        }
        if (str.equals("347")) {
            return "Refer to code 345 for treatment plan and code 282 for prescription Start: 1/1/1995 | Stop: 1/31/1997";
        }
        if (str.equals("348")) {
            return "Chiropractic treatment plan. (Use 345:QL) Start: 1/1/1995 | Stop: 1/1/2008 | Last Modified: 7/9/2007";
        }
        if (str.equals("349")) {
            return "Psychiatric treatment plan. Use codes 345:5I, 5J, 5K, 5L, 5M, 5N, 5O (5 'OH' - not zero), 5P Start: 1/1/1995 | Stop: 2/28/1997 | Last Modified: 7/9/2007";
        }
        if (str.equals("350")) {
            return "Speech pathology treatment plan. Use code 345:6R Start: 1/1/1995 | Stop: 2/28/1997 | Last Modified: 7/9/2007";
        }
        if (str.equals("351")) {
            return "Physical/occupational therapy treatment plan. Use codes 345:6O (6 'OH' - not zero), 6N Start: 1/1/1995 | Stop: 2/28/1997 | Last Modified: 7/9/2007";
        }
        if (str.equals("352")) {
            return "Duration of treatment plan. Start: 1/1/1995";
        }
        if (str.equals("353")) {
            return "Orthodontics treatment plan. Start: 1/1/1995";
        }
        if (str.equals("354")) {
            return "Treatment plan for replacement of remaining missing teeth. Start: 1/1/1995";
        }
        if (str.equals("355")) {
            return "Has claim been paid? Start: 1/1/1995";
        }
        if (str.equals("356")) {
            return "Was blood furnished? Start: 1/1/1995";
        }
        if (str.equals("357")) {
            return "Has or will blood be replaced? Start: 1/1/1995";
        }
        if (str.equals("358")) {
            return "Does provider accept assignment of benefits? Start: 1/1/1995";
        }
        if (str.equals("359")) {
            return "Is there a release of information signature on file? Start: 1/1/1995";
        }
        if (str.equals("360")) {
            return "Is there an assignment of benefits signature on file? Start: 1/1/1995";
        }
        if (str.equals("361")) {
            return "Is there other insurance? Start: 1/1/1995";
        }
        if (str.equals("362")) {
            return "Is the dental patient covered by medical insurance? Start: 1/1/1995";
        }
        if (str.equals("363")) {
            return "Will worker's compensation cover submitted charges? Start: 1/1/1995";
        }
        if (str.equals("364")) {
            return "Is accident/illness/condition employment related? Start: 1/1/1995";
        }
        if (str.equals("365")) {
            return "Is service the result of an accident? Start: 1/1/1995";
        }
        if (str.equals("366")) {
            return "Is injury due to auto accident? Start: 1/1/1995";
        }
        if (str.equals("367")) {
            return "Is service performed for a recurring condition or new condition? Start: 1/1/1995";
        }
        if (str.equals("368")) {
            return "Is medical doctor (MD) or doctor of osteopath (DO) on staff of this facility? Start: 1/1/1995";
        }
        if (str.equals("369")) {
            return "Does patient condition preclude use of ordinary bed? Start: 1/1/1995";
        }
        if (str.equals("370")) {
            return "Can patient operate controls of bed? Start: 1/1/1995";
        }
        if (str.equals("371")) {
            return "Is patient confined to room? Start: 1/1/1995";
        }
        if (str.equals("372")) {
            return "Is patient confined to bed? Start: 1/1/1995";
        }
        if (str.equals("373")) {
            return "Is patient an insulin diabetic? Start: 1/1/1995";
        }
        if (str.equals("374")) {
            return "Is prescribed lenses a result of cataract surgery? Start: 1/1/1995";
        }
        if (str.equals("375")) {
            return "Was refraction performed? Start: 1/1/1995";
        }
        if (str.equals("376")) {
            return "Was charge for ambulance for a round-trip? Start: 1/1/1995";
        }
        if (str.equals("377")) {
            return "Was durable medical equipment purchased new or used? Start: 1/1/1995";
        }
        if (str.equals("378")) {
            return "Is pacemaker temporary or permanent? Start: 1/1/1995";
        }
        if (str.equals("379")) {
            return "Were services performed supervised by a physician? Start: 1/1/1995";
        }
        if (str.equals("380")) {
            return "Were services performed by a CRNA under appropriate medical direction? Start: 1/1/1995 | Last Modified: 10/31/1999";
        }
        if (str.equals("381")) {
            return "Is drug generic? Start: 1/1/1995";
        }
        if (str.equals("382")) {
            return "Did provider authorize generic or brand name dispensing? Start: 1/1/1995";
        }
        if (str.equals("383")) {
            return "Was nerve block used for surgical procedure or pain management? Start: 1/1/1995";
        }
        if (str.equals("384")) {
            return "Is prosthesis/crown/inlay placement an initial placement or a replacement? Start: 1/1/1995";
        }
        if (str.equals("385")) {
            return "Is appliance upper or lower arch & is appliance fixed or removable? Start: 1/1/1995";
        }
        if (str.equals("386")) {
            return "Is service for orthodontic purposes? Start: 1/1/1995";
        }
        if (str.equals("387")) {
            return "Date patient last examined by entity Start: 2/28/1997";
        }
        if (str.equals("388")) {
            return "Date post-operative care assumed Start: 2/28/1997";
        }
        if (str.equals("389")) {
            return "Date post-operative care relinquished Start: 2/28/1997";
        }
        if (str.equals("390")) {
            return "Date of most recent medical event necessitating service(s) Start: 2/28/1997";
        }
        if (str.equals("391")) {
            return "Date(s) dialysis conducted Start: 2/28/1997";
        }
        if (str.equals("392")) {
            return "Date(s) of blood transfusion(s) Start: 2/28/1997";
        }
        if (str.equals("393")) {
            return "Date of previous pacemaker check Start: 2/28/1997";
        }
        if (str.equals("394")) {
            return "Date(s) of most recent hospitalization related to service Start: 2/28/1997";
        }
        if (str.equals("395")) {
            return "Date entity signed certification/recertification Start: 2/28/1997";
        }
        if (str.equals("396")) {
            return "Date home dialysis began Start: 2/28/1997";
        }
        if (str.equals("397")) {
            return "Date of onset/exacerbation of illness/condition Start: 2/28/1997";
        }
        if (str.equals("398")) {
            return "Visual field test results Start: 2/28/1997";
        }
        if (str.equals("399")) {
            return "Report of prior testing related to this service, including dates Start: 2/28/1997";
        }
        if (str.equals("400")) {
            return "Claim is out of balance Start: 2/28/1997";
        }
        if (str.equals("401")) {
            return "Source of payment is not valid Start: 2/28/1997";
        }
        if (str.equals("402")) {
            return "Amount must be greater than zero Start: 2/28/1997";
        }
        if (str.equals("403")) {
            return "Entity referral notes/orders/prescription Start: 2/28/1997";
        }
        if (str.equals("404")) {
            return "Specific findings, complaints, or symptoms necessitating service Start: 2/28/1997";
        }
        if (str.equals("405")) {
            return "Summary of services Start: 2/28/1997";
        }
        if (str.equals("406")) {
            return "Brief medical history as related to service(s) Start: 2/28/1997";
        }
        if (str.equals("407")) {
            return "Complications/mitigating circumstances Start: 2/28/1997";
        }
        if (str.equals("408")) {
            return "Initial certification Start: 2/28/1997";
        }
        if (str.equals("409")) {
            return "Medication logs/records (including medication therapy) Start: 2/28/1997";
        }
        if (str.equals("410")) {
            return "Explain differences between treatment plan and patient's condition Start: 2/28/1997";
        }
        if (str.equals("411")) {
            return "Medical necessity for non-routine service(s) Start: 2/28/1997";
        }
        if (str.equals("412")) {
            return "Medical records to substantiate decision of non-coverage Start: 2/28/1997";
        }
        if (str.equals("413")) {
            return "Explain/justify differences between treatment plan and services rendered. Start: 2/28/1997";
        }
        if (str.equals("414")) {
            return "Need for more than one physician to treat patient Start: 2/28/1997";
        }
        if (str.equals("415")) {
            return "Justify services outside composite rate Start: 2/28/1997";
        }
        if (str.equals("416")) {
            return "Verification of patient's ability to retain and use information Start: 2/28/1997";
        }
        if (str.equals("417")) {
            return "Prior testing, including result(s) and date(s) as related to service(s) Start: 2/28/1997";
        }
        if (str.equals("418")) {
            return "Indicating why medications cannot be taken orally Start: 2/28/1997";
        }
        if (str.equals("419")) {
            return "Individual test(s) comprising the panel and the charges for each test Start: 2/28/1997";
        }
        if (str.equals("420")) {
            return "Name, dosage and medical justification of contrast material used for radiology procedure Start: 2/28/1997";
        }
        if (str.equals("421")) {
            return "Medical review attachment/information for service(s) Start: 2/28/1997";
        }
        if (str.equals("422")) {
            return "Homebound status Start: 2/28/1997";
        }
        if (str.equals("423")) {
            return "Prognosis Start: 2/28/1997 | Stop: 1/1/2008 | Last Modified: 7/9/2007";
        }
        if (str.equals("424")) {
            return "Statement of non-coverage including itemized bill Start: 2/28/1997";
        }
        if (str.equals("425")) {
            return "Itemize non-covered services Start: 2/28/1997";
        }
        if (str.equals("426")) {
            return "All current diagnoses Start: 2/28/1997";
        }
        if (str.equals("427")) {
            return "Emergency care provided during transport Start: 2/28/1997";
        }
        if (str.equals("428")) {
            return "Reason for transport by ambulance Start: 2/28/1997";
        }
        if (str.equals("429")) {
            return "Loaded miles and charges for transport to nearest facility with appropriate services Start: 2/28/1997";
        }
        if (str.equals("430")) {
            return "Nearest appropriate facility Start: 2/28/1997";
        }
        if (str.equals("431")) {
            return "Provide condition/functional status at time of service Start: 2/28/1997";
        }
        if (str.equals("432")) {
            return "Date benefits exhausted Start: 2/28/1997";
        }
        if (str.equals("433")) {
            return "Copy of patient revocation of hospice benefits Start: 2/28/1997";
        }
        if (str.equals("434")) {
            return "Reasons for more than one transfer per entitlement period Start: 2/28/1997";
        }
        if (str.equals("435")) {
            return "Notice of Admission Start: 2/28/1997";
        }
        if (str.equals("436")) {
            return "Short term goals Start: 2/28/1997";
        }
        if (str.equals("437")) {
            return "Long term goals Start: 2/28/1997";
        }
        if (str.equals("438")) {
            return "Number of patients attending session Start: 2/28/1997";
        }
        if (str.equals("439")) {
            return "Size, depth, amount, and type of drainage wounds Start: 2/28/1997";
        }
        if (str.equals("440")) {
            return "why non-skilled caregiver has not been taught procedure Start: 2/28/1997";
        }
        if (str.equals("441")) {
            return "Entity professional qualification for service(s) Start: 2/28/1997";
        }
        if (str.equals("442")) {
            return "Modalities of service Start: 2/28/1997";
        }
        if (str.equals("443")) {
            return "Initial evaluation report Start: 2/28/1997";
        }
        if (str.equals("444")) {
            return "Method used to obtain test sample Start: 2/28/1997";
        }
        if (str.equals("445")) {
            return "Explain why hearing loss not correctable by hearing aid Start: 2/28/1997";
        }
        if (str.equals("446")) {
            return "Documentation from prior claim(s) related to service(s) Start: 2/28/1997";
        }
        if (str.equals("447")) {
            return "Plan of teaching Start: 2/28/1997";
        }
        if (str.equals("448")) {
            return "Invalid billing combination. See STC12 for details. This code should only be used to indicate an inconsistency between two or more data elements on the claim. A detailed explanation is required in STC12 when this code is used. Start: 2/28/1997";
        }
        if (str.equals("449")) {
            return "Projected date to discontinue service(s) Start: 2/28/1997";
        }
        if (str.equals("450")) {
            return "Awaiting spend down determination Start: 2/28/1997";
        }
        if (str.equals("451")) {
            return "Preoperative and post-operative diagnosis Start: 2/28/1997";
        }
        if (str.equals("452")) {
            return "Total visits in total number of hours/day and total number of hours/week Start: 2/28/1997";
        }
        if (str.equals("453")) {
            return "Procedure Code Modifier(s) for Service(s) Rendered Start: 2/28/1997";
        }
        if (str.equals("454")) {
            return "Procedure code for services rendered. Start: 2/28/1997";
        }
        if (str.equals("455")) {
            return "Revenue code for services rendered. Start: 2/28/1997";
        }
        if (str.equals("456")) {
            return "Covered Day(s) Start: 2/28/1997";
        }
        if (str.equals("457")) {
            return "Non-Covered Day(s) Start: 2/28/1997";
        }
        if (str.equals("458")) {
            return "Coinsurance Day(s) Start: 2/28/1997";
        }
        if (str.equals("459")) {
            return "Lifetime Reserve Day(s) Start: 2/28/1997";
        }
        if (str.equals("460")) {
            return "NUBC Condition Code(s) Start: 2/28/1997";
        }
        if (str.equals("461")) {
            return "NUBC Occurrence Code(s) and Date(s) Start: 2/28/1997";
        }
        if (str.equals("462")) {
            return "NUBC Occurrence Span Code(s) and Date(s) Start: 2/28/1997";
        }
        if (str.equals("463")) {
            return "NUBC Value Code(s) and/or Amount(s) Start: 2/28/1997";
        }
        if (str.equals("464")) {
            return "Payer Assigned Claim Control Number Start: 2/28/1997 | Last Modified: 10/31/2004";
        }
        if (str.equals("465")) {
            return "Principal Procedure Code for Service(s) Rendered Start: 2/28/1997";
        }
        if (str.equals("466")) {
            return "Entities Original Signature Start: 2/28/1997";
        }
        if (str.equals("467")) {
            return "Entity Signature Date Start: 2/28/1997";
        }
        if (str.equals("468")) {
            return "Patient Signature Source Start: 2/28/1997";
        }
        if (str.equals("469")) {
            return "Purchase Service Charge Start: 2/28/1997";
        }
        if (str.equals("470")) {
            return "Was service purchased from another entity? Start: 2/28/1997";
        }
        if (str.equals("471")) {
            return "Were services related to an emergency? Start: 2/28/1997";
        }
        if (str.equals("472")) {
            return "Ambulance Run Sheet Start: 2/28/1997";
        }
        if (str.equals("473")) {
            return "Missing or invalid lab indicator Start: 6/30/1998";
        }
        if (str.equals("474")) {
            return "Procedure code and patient gender mismatch Start: 6/30/1998 | Last Modified: 2/29/2000";
        }
        if (str.equals("475")) {
            return "Procedure code not valid for patient age Start: 6/30/1998 | Last Modified: 2/29/2000";
        }
        if (str.equals("476")) {
            return "Missing or invalid units of service Start: 6/30/1998";
        }
        if (str.equals("477")) {
            return "Diagnosis code pointer is missing or invalid Start: 6/30/1998";
        }
        if (str.equals("478")) {
            return "Claim submitter's identifier (patient account number) is missing Start: 6/30/1998";
        }
        if (str.equals("479")) {
            return "Other Carrier payer ID is missing or invalid Start: 6/30/1998";
        }
        if (str.equals("480")) {
            return "Other Carrier Claim filing indicator is missing or invalid Start: 6/30/1998";
        }
        if (str.equals("481")) {
            return "Claim/submission format is invalid. Start: 10/31/1998";
        }
        if (str.equals("482")) {
            return "Date Error, Century Missing Start: 2/28/1999";
        }
        if (str.equals("483")) {
            return "Maximum coverage amount met or exceeded for benefit period. Start: 6/30/1999";
        }
        if (str.equals("484")) {
            return "Business Application Currently Not Available Start: 2/29/2000";
        }
        if (str.equals("485")) {
            return "More information available than can be returned in real time mode. Narrow your current search criteria. Start: 2/28/2001";
        }
        if (str.equals("486")) {
            return "Principle Procedure Date Start: 10/31/2001";
        }
        if (str.equals("487")) {
            return "Claim not found, claim should have been submitted to/through 'entity' Start: 2/28/2002";
        }
        if (str.equals("488")) {
            return "Diagnosis code(s) for the services rendered. Start: 6/30/2002";
        }
        if (str.equals("489")) {
            return "Attachment Control Number Start: 10/31/2002";
        }
        if (str.equals("490")) {
            return "Other Procedure Code for Service(s) Rendered Start: 2/28/2003";
        }
        if (str.equals("491")) {
            return "Entity not eligible for encounter submission Start: 2/28/2003";
        }
        if (str.equals("492")) {
            return "Other Procedure Date Start: 2/28/2003";
        }
        if (str.equals("493")) {
            return "Version/Release/Industry ID code not currently supported by information holder Start: 2/28/2003";
        }
        if (str.equals("494")) {
            return "Real-Time requests not supported by the information holder, resubmit as batch request Start: 2/28/2003";
        }
        if (str.equals("495")) {
            return "Requests for re-adjudication must reference the newly assigned payer claim control number for this previously adjusted claim. Correct the payer claim control number and re-submit. Start: 10/31/2003";
        }
        if (str.equals("496")) {
            return "Submitter not approved for electronic claim submissions on behalf of this entity Start: 2/29/2004";
        }
        if (str.equals("497")) {
            return "Sales tax not paid Start: 6/30/2004";
        }
        if (str.equals("498")) {
            return "Maximum leave days exhausted Start: 6/30/2004";
        }
        if (str.equals("499")) {
            return "No rate on file with the payer for this service for this entity Start: 6/30/2004";
        }
        if (str.equals("500")) {
            return "Entity's Postal/Zip Code Start: 6/30/2004";
        }
        if (str.equals("501")) {
            return "Entity's State/Province Start: 6/30/2004";
        }
        if (str.equals("502")) {
            return "Entity's City Start: 6/30/2004";
        }
        if (str.equals("503")) {
            return "Entity's Street Address Start: 6/30/2004";
        }
        if (str.equals("504")) {
            return "Entity's Last Name Start: 6/30/2004";
        }
        if (str.equals("505")) {
            return "Entity's First Name Start: 6/30/2004";
        }
        if (str.equals("506")) {
            return "Entity is changing processor/clearinghouse. This claim must be submitted to the new processor/clearinghouse Start: 6/30/2004";
        }
        if (str.equals("507")) {
            return "HCPCS Start: 10/31/2004";
        }
        if (str.equals("508")) {
            return "ICD9 Start: 10/31/2004";
        }
        if (str.equals("509")) {
            return "E-Code Start: 10/31/2004";
        }
        if (str.equals("510")) {
            return "Future date Start: 10/31/2004";
        }
        if (str.equals("511")) {
            return "Invalid character Start: 10/31/2004";
        }
        if (str.equals("512")) {
            return "Length invalid for receiver's application system Start: 10/31/2004";
        }
        if (str.equals("513")) {
            return "HIPPS Rate Code for services Rendered Start: 10/31/2004";
        }
        if (str.equals("514")) {
            return "Entities Middle Name Start: 10/31/2004";
        }
        if (str.equals("515")) {
            return "Managed Care review Start: 10/31/2004";
        }
        if (str.equals("516")) {
            return "Adjudication or Payment Date Start: 10/31/2004";
        }
        if (str.equals("517")) {
            return "Adjusted Repriced Claim Reference Number Start: 10/31/2004";
        }
        if (str.equals("518")) {
            return "Adjusted Repriced Line item Reference Number  Start: 10/31/2004";
        }
        if (str.equals("519")) {
            return "Adjustment Amount Start: 10/31/2004";
        }
        if (str.equals("520")) {
            return "Adjustment Quantity Start: 10/31/2004";
        }
        if (str.equals("521")) {
            return "Adjustment Reason Code Start: 10/31/2004";
        }
        if (str.equals("522")) {
            return "Anesthesia Modifying Units Start: 10/31/2004";
        }
        if (str.equals("523")) {
            return "Anesthesia Unit Count Start: 10/31/2004";
        }
        if (str.equals("524")) {
            return "Arterial Blood Gas Quantity Start: 10/31/2004";
        }
        if (str.equals("525")) {
            return "Begin Therapy Date Start: 10/31/2004";
        }
        if (str.equals("526")) {
            return "Bundled or Unbundled Line Number Start: 10/31/2004";
        }
        if (str.equals("527")) {
            return "Certification Condition Indicator Start: 10/31/2004";
        }
        if (str.equals("528")) {
            return "Certification Period Projected Visit Count Start: 10/31/2004";
        }
        if (str.equals("529")) {
            return "Certification Revision Date Start: 10/31/2004";
        }
        if (str.equals("530")) {
            return "Claim Adjustment Indicator Start: 10/31/2004";
        }
        if (str.equals("531")) {
            return "Claim Disproportinate Share Amount Start: 10/31/2004";
        }
        if (str.equals("532")) {
            return "Claim DRG Amount Start: 10/31/2004";
        }
        if (str.equals("533")) {
            return "Claim DRG Outlier Amount Start: 10/31/2004";
        }
        if (str.equals("534")) {
            return "Claim ESRD Payment Amount Start: 10/31/2004";
        }
        if (str.equals("535")) {
            return "Claim Frequency Code Start: 10/31/2004";
        }
        if (str.equals("536")) {
            return "Claim Indirect Teaching Amount Start: 10/31/2004";
        }
        if (str.equals("537")) {
            return "Claim MSP Pass-through Amount Start: 10/31/2004";
        }
        if (str.equals("538")) {
            return "Claim or Encounter Identifier Start: 10/31/2004";
        }
        if (str.equals("539")) {
            return "Claim PPS Capital Amount Start: 10/31/2004";
        }
        if (str.equals("540")) {
            return "Claim PPS Capital Outlier Amount Start: 10/31/2004";
        }
        if (str.equals("541")) {
            return "Claim Submission Reason Code  Start: 10/31/2004";
        }
        if (str.equals("542")) {
            return "Claim Total Denied Charge Amount Start: 10/31/2004";
        }
        if (str.equals("543")) {
            return "Clearinghouse or Value Added Network Trace Start: 10/31/2004";
        }
        if (str.equals("544")) {
            return "Clinical Laboratory Improvement Amendment Start: 10/31/2004";
        }
        if (str.equals("545")) {
            return "Contract Amount Start: 10/31/2004";
        }
        if (str.equals("546")) {
            return "Contract Code Start: 10/31/2004";
        }
        if (str.equals("547")) {
            return "Contract Percentage Start: 10/31/2004";
        }
        if (str.equals("548")) {
            return "Contract Type Code Start: 10/31/2004";
        }
        if (str.equals("549")) {
            return "Contract Version Identifier Start: 10/31/2004";
        }
        if (str.equals("550")) {
            return "Coordination of Benefits Code Start: 10/31/2004";
        }
        if (str.equals("551")) {
            return "Coordination of Benefits Total Submitted Charge Start: 10/31/2004";
        }
        if (str.equals("552")) {
            return "Cost Report Day Count Start: 10/31/2004";
        }
        if (str.equals("553")) {
            return "Covered Amount Start: 10/31/2004";
        }
        if (str.equals("554")) {
            return "Date Claim Paid Start: 10/31/2004";
        }
        if (str.equals("555")) {
            return "Delay Reason Code Start: 10/31/2004";
        }
        if (str.equals("556")) {
            return "Demonstration Project Identifier Start: 10/31/2004";
        }
        if (str.equals("557")) {
            return "Diagnosis Date Start: 10/31/2004";
        }
        if (str.equals("558")) {
            return "Discount Amount Start: 10/31/2004";
        }
        if (str.equals("559")) {
            return "Document Control Identifier Start: 10/31/2004";
        }
        if (str.equals("560")) {
            return "Entity's Additional/Secondary Identifier Start: 10/31/2004";
        }
        if (str.equals("561")) {
            return "Entity's Contact Name Start: 10/31/2004";
        }
        if (str.equals("562")) {
            return "Entity's National Provider Identifier (NPI) Start: 10/31/2004";
        }
        if (str.equals("563")) {
            return "Entity's Tax Amount Start: 10/31/2004";
        }
        if (str.equals("564")) {
            return "EPSDT Indicator Start: 10/31/2004";
        }
        if (str.equals("565")) {
            return "Estimated Claim Due Amount Start: 10/31/2004";
        }
        if (str.equals("566")) {
            return "Exception Code Start: 10/31/2004";
        }
        if (str.equals("567")) {
            return "Facility Code Qualifier Start: 10/31/2004";
        }
        if (str.equals("568")) {
            return "Family Planning Indicator Start: 10/31/2004";
        }
        if (str.equals("569")) {
            return "Fixed Format Information Start: 10/31/2004";
        }
        if (str.equals("570")) {
            return "Free Form Message Text Start: 10/31/2004";
        }
        if (str.equals("571")) {
            return "Frequency Count Start: 10/31/2004";
        }
        if (str.equals("572")) {
            return "Frequency Period Start: 10/31/2004";
        }
        if (str.equals("573")) {
            return "Functional Limitation Code Start: 10/31/2004";
        }
        if (str.equals("574")) {
            return "HCPCS Payable Amount Home Health Start: 10/31/2004";
        }
        if (str.equals("575")) {
            return "Homebound Indicator Start: 10/31/2004";
        }
        if (str.equals("576")) {
            return "Immunization Batch Number Start: 10/31/2004";
        }
        if (str.equals("577")) {
            return "Industry Code Start: 10/31/2004";
        }
        if (str.equals("578")) {
            return "Insurance Type Code Start: 10/31/2004";
        }
        if (str.equals("579")) {
            return "Investigational Device Exemption Identifier Start: 10/31/2004";
        }
        if (str.equals("580")) {
            return "Last Certification Date Start: 10/31/2004";
        }
        if (str.equals("581")) {
            return "Last Worked Date Start: 10/31/2004";
        }
        if (str.equals("582")) {
            return "Lifetime Psychiatric Days Count Start: 10/31/2004";
        }
        if (str.equals("583")) {
            return "Line Item Charge Amount Start: 10/31/2004";
        }
        if (str.equals("584")) {
            return "Line Item Control Number Start: 10/31/2004";
        }
        if (str.equals("585")) {
            return "Denied Charge or Non-covered Charge Start: 10/31/2004 | Last Modified: 7/9/2007";
        }
        if (str.equals("586")) {
            return "Line Note Text Start: 10/31/2004";
        }
        if (str.equals("587")) {
            return "Measurement Reference Identification Code Start: 10/31/2004";
        }
        if (str.equals("588")) {
            return "Medical Record Number Start: 10/31/2004";
        }
        if (str.equals("589")) {
            return "Medicare Assignment Code Start: 10/31/2004";
        }
        if (str.equals("590")) {
            return "Medicare Coverage Indicator Start: 10/31/2004";
        }
        if (str.equals("591")) {
            return "Medicare Paid at 100% Amount Start: 10/31/2004";
        }
        if (str.equals("592")) {
            return "Medicare Paid at 80% Amount Start: 10/31/2004";
        }
        if (str.equals("593")) {
            return "Medicare Section 4081 Indicator Start: 10/31/2004";
        }
        if (str.equals("594")) {
            return "Mental Status Code Start: 10/31/2004";
        }
        if (str.equals("595")) {
            return "Monthly Treatment Count Start: 10/31/2004";
        }
        if (str.equals("596")) {
            return "Non-covered Charge Amount Start: 10/31/2004";
        }
        if (str.equals("597")) {
            return "Non-payable Professional Component Amount Start: 10/31/2004";
        }
        if (str.equals("598")) {
            return "Non-payable Professional Component Billed Amount Start: 10/31/2004";
        }
        if (str.equals("599")) {
            return "Note Reference Code Start: 10/31/2004";
        }
        if (str.equals("600")) {
            return "Oxygen Saturation Qty Start: 10/31/2004";
        }
        if (str.equals("601")) {
            return "Oxygen Test Condition Code Start: 10/31/2004";
        }
        if (str.equals("602")) {
            return "Oxygen Test Date Start: 10/31/2004";
        }
        if (str.equals("603")) {
            return "Old Capital Amount Start: 10/31/2004";
        }
        if (str.equals("604")) {
            return "Originator Application Transaction Identifier Start: 10/31/2004";
        }
        if (str.equals("605")) {
            return "Orthodontic Treatment Months Count Start: 10/31/2004";
        }
        if (str.equals("606")) {
            return "Paid From Part A Medicare Trust Fund Amount Start: 10/31/2004";
        }
        if (str.equals("607")) {
            return "Paid From Part B Medicare Trust Fund Amount Start: 10/31/2004";
        }
        if (str.equals("608")) {
            return "Paid Service Unit Count Start: 10/31/2004";
        }
        if (str.equals("609")) {
            return "Participation Agreement Start: 10/31/2004";
        }
        if (str.equals("610")) {
            return "Patient Discharge Facility Type Code Start: 10/31/2004";
        }
        if (str.equals("611")) {
            return "Peer Review Authorization Number Start: 10/31/2004";
        }
        if (str.equals("612")) {
            return "Per Day Limit Amount Start: 10/31/2004";
        }
        if (str.equals("613")) {
            return "Physician Contact Date Start: 10/31/2004";
        }
        if (str.equals("614")) {
            return "Physician Order Date Start: 10/31/2004";
        }
        if (str.equals("615")) {
            return "Policy Compliance Code Start: 10/31/2004";
        }
        if (str.equals("616")) {
            return "Policy Name Start: 10/31/2004";
        }
        if (str.equals("617")) {
            return "Postage Claimed Amount Start: 10/31/2004";
        }
        if (str.equals("618")) {
            return "PPS-Capital DSH DRG Amount Start: 10/31/2004";
        }
        if (str.equals("619")) {
            return "PPS-Capital Exception Amount Start: 10/31/2004";
        }
        if (str.equals("620")) {
            return "PPS-Capital FSP DRG Amount Start: 10/31/2004";
        }
        if (str.equals("621")) {
            return "PPS-Capital HSP DRG Amount Start: 10/31/2004";
        }
        if (str.equals("622")) {
            return "PPS-Capital IME Amount Start: 10/31/2004";
        }
        if (str.equals("623")) {
            return "PPS-Operating Federal Specific DRG Amount Start: 10/31/2004";
        }
        if (str.equals("624")) {
            return "PPS-Operating Hospital Specific DRG Amount Start: 10/31/2004";
        }
        if (str.equals("625")) {
            return "Predetermination of Benefits Identifier Start: 10/31/2004";
        }
        if (str.equals("626")) {
            return "Pregnancy Indicator Start: 10/31/2004";
        }
        if (str.equals("627")) {
            return "Pre-Tax Claim Amount Start: 10/31/2004";
        }
        if (str.equals("628")) {
            return "Pricing Methodology Start: 10/31/2004";
        }
        if (str.equals("629")) {
            return "Property Casualty Claim Number Start: 10/31/2004";
        }
        if (str.equals("630")) {
            return "Referring CLIA Number Start: 10/31/2004";
        }
        if (str.equals("631")) {
            return "Reimbursement Rate Start: 10/31/2004";
        }
        if (str.equals("632")) {
            return "Reject Reason Code Start: 10/31/2004";
        }
        if (str.equals("633")) {
            return "Related Causes Code Start: 10/31/2004";
        }
        if (str.equals("634")) {
            return "Remark Code Start: 10/31/2004";
        }
        if (str.equals("635")) {
            return "Repriced Approved Ambulatory Patient Group Start: 10/31/2004";
        }
        if (str.equals("636")) {
            return "Repriced Line Item Reference Number Start: 10/31/2004";
        }
        if (str.equals("637")) {
            return "Repriced Saving Amount Start: 10/31/2004";
        }
        if (str.equals("638")) {
            return "Repricing Per Diem or Flat Rate Amount Start: 10/31/2004";
        }
        if (str.equals("639")) {
            return "Responsibility Amount Start: 10/31/2004";
        }
        if (str.equals("640")) {
            return "Sales Tax Amount Start: 10/31/2004";
        }
        if (str.equals("641")) {
            return "Service Adjudication or Payment Date Start: 10/31/2004";
        }
        if (str.equals("642")) {
            return "Service Authorization Exception Code Start: 10/31/2004";
        }
        if (str.equals("643")) {
            return "Service Line Paid Amount Start: 10/31/2004";
        }
        if (str.equals("644")) {
            return "Service Line Rate Start: 10/31/2004";
        }
        if (str.equals("645")) {
            return "Service Tax Amount Start: 10/31/2004";
        }
        if (str.equals("646")) {
            return "Ship, Delivery or Calendar Pattern Code Start: 10/31/2004";
        }
        if (str.equals("647")) {
            return "Shipped Date Start: 10/31/2004";
        }
        if (str.equals("648")) {
            return "Similar Illness or Symptom Date Start: 10/31/2004";
        }
        if (str.equals("649")) {
            return "Skilled Nursing Facility Indicator Start: 10/31/2004";
        }
        if (str.equals("650")) {
            return "Special Program Indicator Start: 10/31/2004";
        }
        if (str.equals("651")) {
            return "State Industrial Accident Provider Number Start: 10/31/2004";
        }
        if (str.equals("652")) {
            return "Terms Discount Percentage Start: 10/31/2004";
        }
        if (str.equals("653")) {
            return "Test Performed Date Start: 10/31/2004";
        }
        if (str.equals("654")) {
            return "Total Denied Charge Amount Start: 10/31/2004";
        }
        if (str.equals("655")) {
            return "Total Medicare Paid Amount Start: 10/31/2004";
        }
        if (str.equals("656")) {
            return "Total Visits Projected This Certification Count Start: 10/31/2004";
        }
        if (str.equals("657")) {
            return "Total Visits Rendered Count Start: 10/31/2004";
        }
        if (str.equals("658")) {
            return "Treatment Code Start: 10/31/2004";
        }
        if (str.equals("659")) {
            return "Unit or Basis for Measurement Code Start: 10/31/2004";
        }
        if (str.equals("660")) {
            return "Universal Product Number  Start: 10/31/2004";
        }
        if (str.equals("661")) {
            return "Visits Prior to Recertification Date Count CR702 Start: 10/31/2004";
        }
        if (str.equals("662")) {
            return "X-ray Availability Indicator Start: 10/31/2004";
        }
        if (str.equals("663")) {
            return "Entity's Group Name Start: 10/31/2004";
        }
        if (str.equals("664")) {
            return "Orthodontic Banding Date Start: 10/31/2004";
        }
        if (str.equals("665")) {
            return "Surgery Date Start: 10/31/2004";
        }
        if (str.equals("666")) {
            return "Surgical Procedure Code Start: 10/31/2004";
        }
        if (str.equals("667")) {
            return "Real-Time requests not supported by the information holder, do not resubmit Start: 2/28/2005";
        }
        if (str.equals("668")) {
            return "Missing Endodontics treatment history and prognosis Start: 6/30/2005";
        }
        if (str.equals("669")) {
            return "Dental service narrative needed. Start: 10/31/2005";
        }
        if (str.equals("670")) {
            return "Funds applied from a consumer spending account such as consumer directed/driven health plan (CDHP), Health savings account (H S A) and or other similar accounts Start: 6/30/2006 | Last Modified: 2/28/2007";
        }
        if (str.equals("671")) {
            return "Funds may be available from a consumer spending account such as consumer directed/driven health plan (CDHP), Health savings account (H S A) and or other similar accounts Start: 6/30/2006 | Last Modified: 2/28/2007";
        }
        if (str.equals("672")) {
            return "Other Payer's payment information is out of balance  Start: 10/31/2006";
        }
        if (str.equals("673")) {
            return "Patient Reason for Visit Start: 10/31/2006";
        }
        if (str.equals("674")) {
            return "Authorization exceeded Start: 10/31/2006";
        }
        if (str.equals("675")) {
            return "Facility admission through discharge dates Start: 10/31/2006";
        }
        if (str.equals("676")) {
            return "Entity possibly compensated by facility Start: 10/31/2006";
        }
        if (str.equals("677")) {
            return "Entity not affiliated Start: 10/31/2006";
        }
        if (str.equals("678")) {
            return "Revenue code and patient gender mismatch Start: 10/31/2006";
        }
        if (str.equals("679")) {
            return "Submit newborn services on mother's claim Start: 10/31/2006";
        }
        if (str.equals("680")) {
            return "Entity's Country Start: 10/31/2006";
        }
        if (str.equals("681")) {
            return "Claim currency not supported Start: 10/31/2006";
        }
        if (str.equals("682")) {
            return "Cosmetic procedure Start: 2/28/2007";
        }
        if (str.equals("683")) {
            return "Awaiting Associated Hospital Claims Start: 2/28/2007";
        }
        if (str.equals("684")) {
            return "Rejected. Syntax error noted for this claim/service/inquiry. See Functional or Implementation Acknowledgement for details. (Note: Only for use to reject claims or status requests in transactions that were 'accepted with errors' on a 997 or 999 Acknowledgement.) Start: 11/5/2007";
        }
        if (str.equals("685")) {
            return "Claim could not complete adjudication in real time. Claim will continue processing in a batch mode. Do not resubmit. Start: 01/27/2008";
        }
        if (str.equals("686")) {
            return "The claim/ encounter has completed the adjudication cycle and the entire claim has been voided Start: 01/27/2008";
        }
        if (str.equals("687")) {
            return "Claim estimation can not be completed in real time. Do not resubmit. Start: 01/27/2008";
        }
        if (str.equals("688")) {
            return "Present on Admission Indicator for reported diagnosis code(s). Start: 01/27/2008";
        }
        if (str.equals("689")) {
            return "Entity was unable to respond within the expected time frame. Note: This code requires use of an Entity Code. Start: 06/01/2008 | Last Modified: 02/11/2010";
        }
        if (str.equals("690")) {
            return "Multiple claims or estimate requests cannot be processed in real time. Start: 06/01/2008";
        }
        if (str.equals("691")) {
            return "Multiple claim status requests cannot be processed in real time. Start: 06/01/2008";
        }
        if (str.equals("692")) {
            return "Contracted funding agreement-Subscriber is employed by the provider of services Start: 09/21/2008";
        }
        if (str.equals("693")) {
            return "Amount must be greater than or equal to zero. Note: At least one other status code is required to identify which amount element is in error. Start: 01/25/2009";
        }
        if (str.equals("694")) {
            return "Amount must not be equal to zero. Note: At least one other status code is required to identify which amount element is in error. Start: 01/25/2009";
        }
        if (str.equals("695")) {
            return "Entity's Country Subdivision Code. Note: This code requires use of an Entity Code. Start: 01/25/2009 | Last Modified: 02/11/2010";
        }
        if (str.equals("696")) {
            return "Claim Adjustment Group Code. Start: 01/25/2009";
        }
        if (str.equals("697")) {
            return "Invalid Decimal Precision. Note: At least one other status code is required to identify the data element in error. Start: 07/01/2009";
        }
        if (str.equals("698")) {
            return "Form Type Identification Start: 07/01/2009";
        }
        if (str.equals("699")) {
            return "Question/Response from Supporting Documentation Form Start: 07/01/2009";
        }
        if (str.equals("700")) {
            return "ICD10. Note: At least one other status code is required to identify the related procedure code or diagnosis code. Start: 07/01/2009";
        }
        if (str.equals("701")) {
            return "Initial Treatment Date Start: 07/01/2009";
        }
        if (str.equals("702")) {
            return "Repriced Claim Reference Number Start: 11/01/2009";
        }
        if (str.equals("703")) {
            return "Advanced Billing Concepts (ABC) code Start: 01/24/2010";
        }
        if (str.equals("704")) {
            return "Claim Note Text Start: 01/24/2010";
        }
        if (str.equals("705")) {
            return "Repriced Allowed Amount Start: 01/24/2010";
        }
        if (str.equals("706")) {
            return "Repriced Approved Amount Start: 01/24/2010";
        }
        if (str.equals("707")) {
            return "Repriced Approved Ambulatory Patient Group Amount Start: 01/24/2010";
        }
        if (str.equals("708")) {
            return "Repriced Approved Revenue Code Start: 01/24/2010";
        }
        if (str.equals("709")) {
            return "Repriced Approved Service Unit Count Start: 01/24/2010";
        }
        if (str.equals("710")) {
            return "Line Adjudication Information. Note: At least one other status code is required to identify the data element in error. Start: 01/24/2010";
        }
        if (str.equals("711")) {
            return "Stretcher purpose Start: 01/24/2010";
        }
        if (str.equals("712")) {
            return "Obstetric Additional Units Start: 01/24/2010";
        }
        if (str.equals("713")) {
            return "Patient Condition Description Start: 01/24/2010";
        }
        if (str.equals("714")) {
            return "Care Plan Oversight Number Start: 01/24/2010";
        }
        if (str.equals("715")) {
            return "Acute Manifestation Date Start: 01/24/2010";
        }
        if (str.equals("716")) {
            return "Repriced Approved DRG Code Start: 01/24/2010";
        }
        if (str.equals("717")) {
            return "This claim has been split for processing. Start: 01/24/2010";
        }
        if (str.equals("718")) {
            return "Claim/service not submitted within the required timeframe (timely filing). Start: 01/24/2010";
        }
        if (str.equals("719")) {
            return "NUBC Occurrence Code(s) Start: 01/24/2010";
        }
        if (str.equals("720")) {
            return "NUBC Occurrence Code Date(s) Start: 01/24/2010";
        }
        if (str.equals("721")) {
            return "NUBC Occurrence Span Code(s) Start: 01/24/2010";
        }
        if (str.equals("722")) {
            return "NUBC Occurrence Span Code Date(s) Start: 01/24/2010";
        }
        if (str.equals("723")) {
            return "Drug days supply Start: 01/24/2010";
        }
        if (str.equals("724")) {
            return "Drug dosage Start: 01/24/2010";
        }
        if (str.equals("725")) {
            return "NUBC Value Code(s) Start: 01/24/2010";
        }
        if (str.equals("726")) {
            return "NUBC Value Code Amount(s) Start: 01/24/2010";
        }
        if (str.equals("727")) {
            return "Accident date Start: 01/24/2010";
        }
        if (str.equals("728")) {
            return "Accident state Start: 01/24/2010";
        }
        if (str.equals("729")) {
            return "Accident description Start: 01/24/2010";
        }
        if (str.equals("730")) {
            return "Accident cause Start: 01/24/2010";
        }
        if (str.equals("731")) {
            return "Measurement value/test result Start: 01/24/2010";
        }
        if (str.equals("732")) {
            return "Information submitted inconsistent with billing guidelines. Note: At least one other status code is required to identify the inconsistent information. Start: 01/24/2010";
        }
        if (str.equals("733")) {
            return "Prefix for entity's contract/member number. Start: 01/24/2010";
        }
        if (str.equals("734")) {
            return "Verifying premium payment Start: 06/06/2010";
        }
        if (str.equals("735")) {
            return "This service/claim is included in the allowance for another service or claim. Start: 06/06/2010";
        }
        if (str.equals("736")) {
            return "A related or qualifying service/claim has not been received/adjudicated. Start: 06/06/2010";
        }
        if (str.equals("737")) {
            return "Current Dental Terminology (CDT) Code Start: 06/06/2010";
        }
        if (str.equals("738")) {
            return "Home Infusion EDI Coalition (HEIC) Product/Service Code Start: 06/06/2010";
        }
        if (str.equals("739")) {
            return "Jurisdiction Specific Procedure or Supply Code Start: 06/06/2010";
        }
        if (str.equals("740")) {
            return "Drop-Off Location Start: 06/06/2010";
        }
        if (str.equals("741")) {
            return "Entity must be a person. Note: This code requires use of an Entity Code. Start: 06/06/2010";
        }
        if (str.equals("742")) {
            return "Payer Responsibility Sequence Number Code Start: 06/06/2010";
        }
        if (str.equals("743")) {
            return "Entity?\ufffds credential/enrollment information. Note: This code requires use of an Entity Code. Start: 10/17/2010";
        }
        if (str.equals("744")) {
            return "Services/charges related to the treatment of a hospital-acquired condition or preventable medical error. Start: 10/17/2010";
        }
        if (str.equals("745")) {
            return "Identifier Qualifier Note: At least one other status code is required to identify the specific identifier qualifier in error. Start: 10/17/2010";
        }
        if (str.equals("746")) {
            return "Duplicate Submission Note: use only at the information receiver level in the Health Care Claim Acknowledgement transaction. Start: 10/17/2010";
        }
        if (str.equals("747")) {
            return "Hospice Employee Indicator Start: 10/17/2010";
        }
        if (str.equals("748")) {
            return "Corrected Data Note: Requires a second status code to identify the corrected data. Start: 10/17/2010";
        }
        if (str.equals("749")) {
            return "Date of Injury/Illness Start: 10/17/2010";
        }
        if (str.equals("750")) {
            return "Auto Accident State or Province Code Start: 10/17/2010 | Last Modified: 01/30/2011";
        }
        if (str.equals("751")) {
            return "Ambulance Pick-up State or Province Code Start: 10/17/2010 | Last Modified: 01/30/2011";
        }
        if (str.equals("752")) {
            return "Ambulance Drop-off State or Province Code Start: 10/17/2010 | Last Modified: 01/30/2011";
        }
        if (str.equals("753")) {
            return "Co-pay status code. Start: 01/30/2011";
        }
        if (str.equals("754")) {
            return "Entity Name Suffix. Note: This code requires the use of an Entity Code. Start: 01/30/2011";
        }
        if (str.equals("755")) {
            return "Entity's primary identifier. Note: This code requires the use of an Entity Code. Start: 01/30/2011";
        }
        if (str.equals("756")) {
            return "Entity's Received Date. Note: This code requires the use of an Entity Code. Start: 01/30/2011";
        }
        if (str.equals("757")) {
            return "Last seen date. Start: 01/30/2011";
        }
        if (str.equals("758")) {
            return "Repriced approved HCPCS code. Start: 01/30/2011";
        }
        if (str.equals("759")) {
            return "Round trip purpose description. Start: 01/30/2011";
        }
        if (str.equals("760")) {
            return "Tooth status code. Start: 01/30/2011";
        }
        if (str.equals("761")) {
            return "Entity's referral number. Note: This code requires the use of an Entity Code. Start: 01/30/2011";
        }
        if (str.equals("762")) {
            return "Locum Tenens Provider Identifier. Code must be used with Entity Code 82 - Rendering Provider Start: 01/20/2013";
        }
        if (str.equals("763")) {
            return "Ambulance Pickup ZipCode Start: 01/20/2013";
        }
        if (str.equals("764")) {
            return "Professional charges are non covered. Start: 06/02/2013";
        }
        if (str.equals("765")) {
            return "Institutional charges are non covered. Start: 06/02/2013";
        }
        // Reached for any unlisted code. A null code never gets here, because the first equals
        // throws.
        return "";
    }


	/**
	 * Entity identifier codes: digits, digit-letter pairs and letter pairs, each matched exactly,
	 * so "1E" and "1e" differ. The first branch that equals the code returns. Codes not listed,
	 * such as "29", return "" from the end of the method, and a null code throws at the first
	 * equals.
	 */
	public String translateSTC01_3(String code) {
	    if ( code.equals("13") ) {
		return "Contracted Service Provider";
	    } else if ( code.equals("17") ) {
		return "Consultant!|s Office";
	    } else if ( code.equals("1E") ) {
		return "Health Maintenance Organization (HMO)";
	    } else if ( code.equals("1G") ) {
		return "Oncology Center";
	    } else if ( code.equals("1H") ) {
		return "Kidney Dialysis Unit";
	    } else if ( code.equals("1I") ) {
		return "Preferred Provider Organization (PPO)";
	    } else if ( code.equals("1O") ) {
		return "Acute Care Hospital";
	    } else if ( code.equals("1P") ) {
		return "Provider";
	    } else if ( code.equals("1Q") ) {
		return "Military Facility";
	    } else if ( code.equals("1R") ) {
		return "University, College or School";
	    } else if ( code.equals("1S") ) {
		return "Outpatient Surgicenter";
	    } else if ( code.equals("1T") ) {
		return "Physician, Clinic or Group Practice";
	    } else if ( code.equals("1U") ) {
		return "Long Term Care Facility";
	    } else if ( code.equals("1V") ) {
		return "Extended Care Facility";
	    } else if ( code.equals("1W") ) {
		return "Psychiatric Health Facility";
	    } else if ( code.equals("1X") ) {
		return "Laboratory";
	    } else if ( code.equals("1Y") ) {
		return "Retail Pharmacy";
	    } else if ( code.equals("1Z") ) {
		return "Home Health Care";
	    } else if ( code.equals("28") ) {
		return "Subcontractor";
	    } else if ( code.equals("2A") ) {
		return "Federal, State, County or City Facility";
	    } else if ( code.equals("2B") ) {
		return "Third-Party Administrator";
	    } else if ( code.equals("2E") ) {
		return "Non-Health Care Miscellaneous Facility";
	    } else if ( code.equals("2I") ) {
		return "Church Operated Facility";
	    } else if ( code.equals("2K") ) {
		return "Partnership";
	    } else if ( code.equals("2P") ) {
		return "Public Health Service Facility";
	    } else if ( code.equals("2Q") ) {
		return "Veterans Administration Facility";
	    } else if ( code.equals("2S") ) {
		return "Public Health Service Indian Service Facility";
	    } else if ( code.equals("2Z") ) {
		return "Hospital Unit of an Institution (prison hospital, college infirmary, etc.)";
	    } else if ( code.equals("30") ) {
		return "Service Supplier";
	    } else if ( code.equals("36") ) {
		return "Employer";
	    } else if ( code.equals("3A") ) {
		return "Hospital Unit Within an Institution for the Mentally Retarded";
	    } else if ( code.equals("3C") ) {
		return "Tuberculosis and Other Respiratory Diseases Facility";
	    } else if ( code.equals("3D") ) {
		return "Obstetrics and Gynecology Facility";
	    } else if ( code.equals("3E") ) {
		return "Eye, Ear, Nose and Throat Facility";
	    } else if ( code.equals("3F") ) {
		return "Rehabilitation Facility";
	    } else if ( code.equals("3G") ) {
		return "Orthopedic Facility";
	    } else if ( code.equals("3H") ) {
		return "Chronic Disease Facility";
	    } else if ( code.equals("3I") ) {
		return "Other Specialty Facility";
	    } else if ( code.equals("3J") ) {
		return "Children!|s General Facility";
	    } else if ( code.equals("3K") ) {
		return "Children!|s Hospital Unit of an Institution";
	    } else if ( code.equals("3L") ) {
		return "Children!|s Psychiatric Facility";
	    } else if ( code.equals("3M") ) {
		return "Children!|s Tuberculosis and Other Respiratory Diseases Facility";
	    } else if ( code.equals("3N") ) {
		// "3O" ends in the letter O, not a zero, so "30" reaches its own branch above and returns
		// the supplier label.
		return "Children!|s Eye, Ear, Nose and Throat Facility";
	    } else if ( code.equals("3O") ) {
		return "Children!|s Rehabilitiaion Facility";
	    } else if ( code.equals("3P") ) {
		return "Children!|s Orthopedic Facility";
	    } else if ( code.equals("3Q") ) {
		return "Children!|s Chronic Disease Facility";
	    } else if ( code.equals("3R") ) {
		return "Children!|s Other Specialty Facility";
	    } else if ( code.equals("3S") ) {
		return "Institution for Mental Retardation";
	    } else if ( code.equals("3T") ) {
		return "Alcoholism and Other Chemical Dependency Facility";
	    } else if ( code.equals("3U") ) {
		return "General Inpatient Care for AIDS/ARC Facility";
	    } else if ( code.equals("3V") ) {
		return "AIDS/ARC Unit";
	    } else if ( code.equals("3W") ) {
		return "Specialized Outpatient Program for AIDS/ARC";
	    } else if ( code.equals("3X") ) {
		return "Alcohol/Drug Abuse or Dependency Inpatient Unit";
	    } else if ( code.equals("3Y") ) {
		return "Alcohol/Drug Abuse or Dependency Outpatient Services";
	    } else if ( code.equals("3Z") ) {
		return "Arthritis Treatment Center";
	    } else if ( code.equals("40") ) {
		return "Receiver";
	    } else if ( code.equals("43") ) {
		return "Claimant Authorized Representative";
	    } else if ( code.equals("44") ) {
		return "Data Processing Service Bureau";
	    } else if ( code.equals("4A") ) {
		return "Birthing Room/LDRP Room";
	    } else if ( code.equals("4B") ) {
		return "Burn Care Unit";
	    } else if ( code.equals("4C") ) {
		return "Cardiac Catherization Laboratory";
	    } else if ( code.equals("4D") ) {
		return "Open-Heart Surgery Facility";
	    } else if ( code.equals("4E") ) {
		return "Cardiac Intensive Care Unit";
	    } else if ( code.equals("4F") ) {
		return "Angioplasty Facility";
	    } else if ( code.equals("4G") ) {
		return "Chronic Obstructive Pulmonary Disease Service Facility";
	    } else if ( code.equals("4H") ) {
		return "Emergency Department";
	    } else if ( code.equals("4I") ) {
		return "Trauma Center (Certified)";
	    } else if ( code.equals("4J") ) {
		return "Extracorporeal Shock-Wave Lithotripter (ESWL) Unit";
	    } else if ( code.equals("4L") ) {
		return "Genetic Counseling/Screening Services";
	    } else if ( code.equals("4M") ) {
		return "Adult Day Care Program Facility";
	    } else if ( code.equals("4N") ) {
		return "Alzheimer!|s Diagnostic/Assessment Services";
	    } else if ( code.equals("4O") ) {
		return "Comprehensive Geriatric Assessment Facility";
	    } else if ( code.equals("4P") ) {
		return "Emergency Response (Geriatric) Unit";
	    } else if ( code.equals("4Q") ) {
		return "Geriatric Acute Care Unit";
	    } else if ( code.equals("4R") ) {
		return "Geriatric Clinics";
	    } else if ( code.equals("4S") ) {
		return "Respite Care Facility";
	    } else if ( code.equals("4U") ) {
		return "Patient Education Unit";
	    } else if ( code.equals("4V") ) {
		return "Community Health Promotion Facility";
	    } else if ( code.equals("4W") ) {
		return "Worksite Health Promotion Facility";
	    } else if ( code.equals("4X") ) {
		return "Hemodialysis Facility";
	    } else if ( code.equals("4Y") ) {
		return "Home Health Services";
	    } else if ( code.equals("4Z") ) {
		return "Hospice";
	    } else if ( code.equals("5A") ) {
		return "Medical Surgical or Other Intensive Care Unit";
	    } else if ( code.equals("5B") ) {
		return "Hisopathology Laboratory";
	    } else if ( code.equals("5C") ) {
		return "Blood Bank";
	    } else if ( code.equals("5D") ) {
		return "Neonatal Intensive Care Unit";
	    } else if ( code.equals("5E") ) {
		return "Obstetrics Unit";
	    } else if ( code.equals("5F") ) {
		return "Occupational Health Services";
	    } else if ( code.equals("5G") ) {
		return "Organized Outpatient Services";
	    } else if ( code.equals("5H") ) {
		return "Pediatric Acute Inpatient Unit";
	    } else if ( code.equals("5I") ) {
		return "Psychiatric Child/Adolescent Services";
	    } else if ( code.equals("5J") ) {
		return "Psychiatric Consultation-Liaison Services";
	    } else if ( code.equals("5K") ) {
		return "Psychiatric Education Services";
	    } else if ( code.equals("5L") ) {
		return "Psychiatric Emergency Services";
	    } else if ( code.equals("5M") ) {
		return "Psychiatric Geriatric Services";
	    } else if ( code.equals("5N") ) {
		return "Psychiatric Inpatient Unit";
	    } else if ( code.equals("5O") ) {
		return "Psychiatric Outpatient Services";
	    } else if ( code.equals("5P") ) {
		return "Psychiatric Partial Hospitalization Program";
	    } else if ( code.equals("5Q") ) {
		return "Megavoltage Radiation Therapy Unit";
	    } else if ( code.equals("5R") ) {
		return "Radioactive Implants Unit";
	    } else if ( code.equals("5S") ) {
		return "Theraputic Radioisotope Facility";
	    } else if ( code.equals("5T") ) {
		return "X-Ray Radiation Therapy Unit";
	    } else if ( code.equals("5U") ) {
		return "CT Scanner Unit";
	    } else if ( code.equals("5V") ) {
		return "Diagnostic Radioisotope Facility";
	    } else if ( code.equals("5W") ) {
		return "Magnetic Resonance Imaging (MRI) Facility";
	    } else if ( code.equals("5X") ) {
		return "Ultrasound Unit";
	    } else if ( code.equals("5Y") ) {
		return "Rehabilitation Inpatient Unit";
	    } else if ( code.equals("5Z") ) {
		return "Rehabilitation Outpatient Services";
	    } else if ( code.equals("61") ) {
		return "Performed At";
	    } else if ( code.equals("6A") ) {
		return "Reproductive Health Services";
	    } else if ( code.equals("6B") ) {
		return "Skilled Nursing or Other Long-Term Care Unit";
	    } else if ( code.equals("6C") ) {
		return "Single Photon Emission Computerized Tomography(SPECT) Unit";
	    } else if ( code.equals("6D") ) {
		return "Organized Social Work Service Facility";
	    } else if ( code.equals("6E") ) {
		return "Outpatient Social Work Services";
	    } else if ( code.equals("6F") ) {
		return "Emergency Department Social Work Services";
	    } else if ( code.equals("6G") ) {
		return "Sports Medicine Clinic/Services";
	    } else if ( code.equals("6H") ) {
		return "Hospital Auxiliary Unit";
	    } else if ( code.equals("6I") ) {
		return "Patient Representative Services";
	    } else if ( code.equals("6J") ) {
		return "Volunteer Services Department";
	    } else if ( code.equals("6K") ) {
		return "Outpatient Surgery Services";
	    } else if ( code.equals("6L") ) {
		return "Organ/Tissue Transplant Unit";
	    } else if ( code.equals("6M") ) {
		return "Orthopedic Surgery Facility";
	    } else if ( code.equals("6N") ) {
		return "Occupational Therapy Services";
	    } else if ( code.equals("6O") ) {
		return "Physical Therapy Services";
	    } else if ( code.equals("6P") ) {
		return "Recreational Therapy Services";
	    } else if ( code.equals("6Q") ) {
		return "Respiratory Therapy Services";
	    } else if ( code.equals("6R") ) {
		return "Speech Therapy Services";
	    } else if ( code.equals("6S") ) {
		return "Women!|s Health Center/Services";
	    } else if ( code.equals("6U") ) {
		return "Cardiac Rehabilitation Program Facility";
	    } else if ( code.equals("6V") ) {
		return "Non-Invasive Cardiac Assessment Services";
	    } else if ( code.equals("6W")) {
			return "Emergency Medical Technician";
        } else if ( code.equals("6X")) {
              return "Disciplinary Contact";
        } else if ( code.equals("6Y")) {
              return "Case Manager";
		} else if ( code.equals("71") ) {
		return "Attending Physician";
	    } else if ( code.equals("72") ) {
		return "Operating Physician";
	    } else if ( code.equals("73") ) {
		return "Other Physician";
	    } else if ( code.equals("74") ) {
		return "Corrected Insured";
	    } else if ( code.equals("77") ) {
		return "Service Location";
	    } else if ( code.equals("7C") ) {
		return "Place of Occurrence";
	    } else if ( code.equals("80") ) {
		return "Hospital";
	    } else if ( code.equals("82") ) {
		return "Rendering Provider";
	    } else if ( code.equals("84") ) {
		return "Subscriber!|s Employer";
	    } else if ( code.equals("85") ) {
		return "Billing Provider";
	    } else if ( code.equals("87") ) {
		return "Pay-to Provider";
	    } else if ( code.equals("95") ) {
		return "Research Institute";
	    } else if ( code.equals("CK") ) {
		return "Pharmacist";
	    } else if ( code.equals("CZ") ) {
		return "Admitting Surgeon";
	    } else if ( code.equals("D2") ) {
		return "Commercial Insurer";
	    } else if ( code.equals("DD") ) {
		return "Assistant Surgeon";
	    } else if ( code.equals("DJ") ) {
		return "Consulting Physician";
	    } else if ( code.equals("DK") ) {
		return "Ordering Physician";
	    } else if ( code.equals("DN") ) {
		return "Referring Provider";
	    } else if ( code.equals("DO") ) {
		return "Dependent Name";
	    } else if ( code.equals("DQ") ) {
		return "Supervising Physician";
	    } else if ( code.equals("E1") ) {
		return "Person or Other Entity Legally Responsible for a Child";
	    } else if ( code.equals("E2") ) {
		return "Person or Other Entity With Whom a Child Resides";
	    } else if ( code.equals("E7") ) {
		return "Previous Employer";
	    } else if ( code.equals("E9") ) {
		return "Participating Laboratory";
	    } else if ( code.equals("FA") ) {
		return "Facility";
	    } else if ( code.equals("FD") ) {
		return "Physical Address";
	    } else if ( code.equals("FE") ) {
		return "Mail Address";
	    } else if ( code.equals("G0") ) {
		return "Dependent Insured";
	    } else if ( code.equals("G3") ) {
		return "Clinic";
	    } else if ( code.equals("GB") ) {
		return "Other Insured";
	    } else if ( code.equals("GD") ) {
		return "Guardian";
	    } else if ( code.equals("GI") ) {
		return "Paramedic";
	    } else if ( code.equals("GJ") ) {
		return "Paramedical Company";
	    } else if ( code.equals("GK") ) {
		return "Previous Insured";
	    } else if ( code.equals("GM") ) {
		return "Spouse Insured";
	    } else if ( code.equals("GY") ) {
		return "Treatment Facility";
	    } else if ( code.equals("HF") ) {
		return "Healthcare Professional Shortage Area (HPSA) Facility";
	    } else if ( code.equals("HH") ) {
		return "Home Health Agency";
	    } else if ( code.equals("I3") ) {
		return "Independent Physicians Association (IPA)";
	    } else if ( code.equals("IJ") ) {
		return "Injection Point";
	    } else if ( code.equals("IL") ) {
		return "Insured or Subscriber";
	    } else if ( code.equals("IN") ) {
		return "Insurer";
	    } else if ( code.equals("LI") ) {
		return "Independent Lab";
	    } else if ( code.equals("LR") ) {
		return "Legal Representative";
	    } else if ( code.equals("MR") ) {
		return "Medical Insurance Carrier";
	    } else if ( code.equals("OB") ) {
		return "Ordered By";
	    } else if ( code.equals("OD") ) {
		return "Doctor of Optometry";
	    } else if ( code.equals("OX") ) {
		return "Oxygen Therapy Facility";
	    } else if ( code.equals("P0") ) {
		return "Patient Facility";
	    } else if ( code.equals("P2") ) {
		return "Primary Insured or Subscriber";
	    } else if ( code.equals("P3") ) {
		return "Primary Care Provider";
	    } else if ( code.equals("P4") ) {
		return "Prior Insurance Carrier";
	    } else if ( code.equals("P6") ) {
		return "Third Party Reviewing Preferred Provider Organization (PPO)";
	    } else if ( code.equals("P7") ) {
		return "Third Party Repricing Preferred Provider Organization (PPO)";
	    } else if ( code.equals("PT") ) {
		return "Party to Receive Test Report";
	    } else if ( code.equals("PV") ) {
		return "Party performing certification";
	    } else if ( code.equals("PW") ) {
		return "Pick Up Address";
	    } else if ( code.equals("QA") ) {
		return "Pharmacy";
	    } else if ( code.equals("QB") ) {
		return "Purchase Service Provider";
	    } else if ( code.equals("QC") ) {
		return "Patient";
	    } else if ( code.equals("QD") ) {
		return "Responsible Party";
	    } else if ( code.equals("QE") ) {
		return "Policyholder";
	    } else if ( code.equals("QH") ) {
		return "Physician";
	    } else if ( code.equals("QK") ) {
		return "Managed Care";
	    } else if ( code.equals("QL") ) {
		return "Chiropractor";
	    } else if ( code.equals("QN") ) {
		return "Dentist";
	    } else if ( code.equals("QO") ) {
		return "Doctor of Osteopathy";
	    } else if ( code.equals("QS") ) {
		return "Podiatrist";
	    } else if ( code.equals("QV") ) {
		return "Group Practice";
	    } else if ( code.equals("QY") ) {
		return "Medical Doctor";
	    } else if ( code.equals("RC") ) {
		return "Receiving Location";
	    } else if ( code.equals("RW") ) {
		return "Rural Health Clinic";
	    } else if ( code.equals("S4") ) {
		return "Skilled Nursing Facility";
	    } else if ( code.equals("SJ") ) {
		return "Service Provider";
	    } else if ( code.equals("SU") ) {
		return "Supplier/Manufacturer";
	    } else if ( code.equals("T4") ) {
		return "Transfer Point Used to identify the geographic location where a patient is transferred or deverted.";
	    } else if ( code.equals("TQ") ) {
		return "Third Party Reviewing Organization (TPO)";
	    } else if ( code.equals("TT") ) {
		return "Transfer To";
	    } else if ( code.equals("TU") ) {
		return "Third Party Repricing Organization (TPO)";
	    } else if ( code.equals("UH") ) {
		return "Nursing Home";
	    } else if ( code.equals("X3") ) {
		return "Utilization Management Organization";
	    } else if ( code.equals("X4") ) {
		return "Spouse";
	    } else if ( code.equals("X5") ) {
		return "Durable Medical Equipment Supplier";
	    } else if ( code.equals("ZZ") ) {
		return "Mutually Defined";
	    }
	    // Reached when no branch matched.
	    return "";
	}


    /**
     * Renders an SVC segment. Element 1 is a composite split on ":". Part 0 is the ID qualifier,
     * translated after trimming; part 1 is the procedure code; parts 2 to 5 are up to four
     * modifiers. Each part prints only when present and not blank, and parts after the sixth are
     * ignored. Elements 2, 3, 4 and 7 follow, trimmed, when not blank; 5 and 6 are skipped.
     * "HC:99213:25" gives the qualifier label, "Product/Service ID: 99213" and "Procedure
     * Modifier: 25".
     */
    public String translateSVC(int iSpace, EDISegment svc) {
	StringBuilder buf=new StringBuilder();
	// split drops trailing empty parts, so "HC:X::" yields only two parts. That is why every index
	// below is guarded by a length check. A null element 1 would throw here.
	String[] svcs=svc.get(1).split(":");

	// Checking the length before indexing means a short composite never throws
	// ArrayIndexOutOfBoundsException; a missing part just omits its line. The qualifier is trimmed
	// before lookup, so " HC" matches "HC".
	if ( svcs.length>=1 && StringUtils.isNotBlank(svcs[0])) {
	    // String concatenation inside append builds a temporary string first; the text written is
	    // the same as with chained appends.
	    buf.append(space(iSpace)+"Product/Service ID Qualifier: ");
	    buf.append(translateSVC01_1(svcs[0].trim())+"\n");
	}
	if ( svcs.length>=2 && StringUtils.isNotBlank(svcs[1])) {
	    buf.append(space(iSpace)+"Product/Service ID: ");
	    buf.append(svcs[1].trim()+"\n");
	}
	// All four modifier lines share one label, so their order in the output is the only clue to
	// which position each came from.
	if ( svcs.length>=3 && StringUtils.isNotBlank(svcs[2])) {
	    buf.append(space(iSpace)+"Procedure Modifier: ");
	    buf.append(svcs[2].trim()+"\n");
	}
	if ( svcs.length>=4 && StringUtils.isNotBlank(svcs[3])) {
	    buf.append(space(iSpace)+"Procedure Modifier: ");
	    buf.append(svcs[3].trim()+"\n");
	}
	if ( svcs.length>=5 && StringUtils.isNotBlank(svcs[4])) {
	    buf.append(space(iSpace)+"Procedure Modifier: ");
	    buf.append(svcs[4].trim()+"\n");
	}
	if ( svcs.length>=6 && StringUtils.isNotBlank(svcs[5])) {
	    buf.append(space(iSpace)+"Procedure Modifier: ");
	    buf.append(svcs[5].trim()+"\n");
	}

	// The charge amount is trimmed and printed as text, with no numeric check.
	if ( StringUtils.isNotBlank(svc.get(2))) {
	    buf.append(space(iSpace)+"Line Item Charge Amount: ");
	    buf.append(svc.get(2).trim()+"\n");
	}
	// Same treatment for the payment amount; a "0" value still prints because it is not blank.
	if ( StringUtils.isNotBlank(svc.get(3))) {
	    buf.append(space(iSpace)+"Line Item Provider Payment Amount: ");
	    buf.append(svc.get(3).trim()+"\n");
	}
	// Element 4 reuses the "Product/Service ID" label, so the output can hold that label twice:
	// once from the composite and once here.
	if ( StringUtils.isNotBlank(svc.get(4))) {
	    buf.append(space(iSpace)+"Product/Service ID: ");
	    buf.append(svc.get(4).trim()+"\n");
	}
	// Element 7 holds the quantity; elements 5 and 6 are never read, so a value placed there does
	// not appear.
	if ( StringUtils.isNotBlank(svc.get(7))) {
	    buf.append(space(iSpace)+"Quantity: ");
	    buf.append(svc.get(7).trim()+"\n");
	}

	// A segment with every position blank gives "".
	return buf.toString();
    }
	/**
	 * Thirteen qualifiers, each an exact two-character match. Some labels include a code-source
	 * note, returned as part of the string, and unknown codes return "".
	 */
	public String translateSVC01_1(String code) {
	    if ( code.equals("AD") ) {
		return "American Dental Association Codes CODE SOURCE 135: American Dental Association Codes";
	    } else if ( code.equals("CI") ) {
		return "Common Language Equipment Identifier (CLEI)";
	    } else if ( code.equals("HC") ) {
		return "Health Care Financing Administration Common Procedural Coding System (HCPCS) Codes 1090 Because CPT codes of the American Medical Association are also level 1 HCPCS codes, the CPT codes are reported under the code HC. CODE SOURCE 130: Health Care Financing Administration Common Procedural Coding System";
	    } else if ( code.equals("ID") ) {
		return "International Classification of Diseases Clinical Modification (ICD-9-CM) - Procedure CODE SOURCE 131: International Classification of Diseases Clinical Mod (ICD-9-CM) Procedure";
	    } else if ( code.equals("IV") ) {
		return "Home Infusion EDI Coalition (HIEC) Product/Service Code CODE SOURCE 513: Home Infusion EDI Coalition (HIEC) Product/Service Code List";
	    } else if ( code.equals("N1") ) {
		return "National Drug Code in 4-4-2 Format CODE SOURCE 240: National Drug Code by Format";
	    } else if ( code.equals("N2") ) {
		return "National Drug Code in 5-3-2 Format CODE SOURCE 240: National Drug Code by Format";
	    } else if ( code.equals("N3") ) {
		return "National Drug Code in 5-4-1 Format CODE SOURCE 240: National Drug Code by Format";
	    } else if ( code.equals("N4") ) {
		return "National Drug Code in 5-4-2 Format CODE SOURCE 240: National Drug Code by Format";
	    } else if ( code.equals("ND") ) {
		return "National Drug Code (NDC)";
	    } else if ( code.equals("NH") ) {
		return "National Health Related Item Code";
	    } else if ( code.equals("NU") ) {
		return "National Uniform Billing Committee (NUBC) UB92 Codes CODE SOURCE 132: National Uniform Billing Committee (NUBC) Codes";
	    } else if ( code.equals("RB") ) {
		return "National Uniform Billing Committee (NUBC) UB82 Codes CODE SOURCE 132: National Uniform Billing Committee (NUBC) Codes";
	    }
	    return "";
	}

    /**
     * Unlike the other single-argument formatters, which pass an indentation of 0, this one
     * indents by four spaces.
     */
    public String translateTRN(EDISegment trn) {
	return translateTRN(4,trn);
    }
	/**
	 * Writes one line: the TRN01 label, ": " and element 2 as received; elements after 2 are not
	 * read. With iSpace 4, "1" and trace T give "    Current Transaction Trace Numbers: T". An
	 * unknown type code leaves the line starting with ": " after the indent.
	 */
	public String translateTRN(int iSpace, EDISegment trn) {
		StringBuilder buf=new StringBuilder();

		// A null element 1 would throw inside translateTRN01, because nothing checks for blank
		// first.
		buf.append(space(iSpace)+translateTRN01(trn.get(1)));
		buf.append(": "+trn.get(2)+"\n");

		return buf.toString();
	}

	/**
	 * Two trace-type codes, matched exactly. Because the method calls code.equals, a null code
	 * throws.
	 */
	public String translateTRN01(String code) {
		if (code.equals("1") ) {
			return "Current Transaction Trace Numbers";
		} else if (code.equals("2") ) {
			return "Referenced Transaction Trace Numbers";
		}
		return "";
	}

}
