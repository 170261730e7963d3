package com.norsalor.edi;

import java.lang.reflect.Method;
import java.util.List;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the lookups that turn element codes into readable labels, either called directly or by
 * reference designator through translate(String, String).
 */
public class EDITranslator {
    private static final Logger LOGGER = LoggerFactory.getLogger(EDITranslator.class);
    /**
     * The shared instance that translate() invokes every lookup on, so the lookup methods need no
     * state of their own.
     */
    private static EDITranslator INSTANCE = new EDITranslator();

    public static EDITranslator getInstance() {
        return INSTANCE;
    }

    /**
     * Dispatches by reference designator: refDes "AAA03" resolves to translateAAA03(String). Only
     * public methods taking a single String can be reached this way, so the segment-level methods
     * that take lists or arrays are never picked.
     */
    public static String translate(String refDes, String value) {
        try {
            // getMethod matches the name exactly and is case-sensitive, so "aaa03" or a designator
            // with no matching method throws here and ends in the catch below.
            Method m = EDITranslator.class.getMethod("translate" + refDes, String.class);
            return (String)m.invoke(INSTANCE, value);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            return "";
        }
    }

    /**
     * Builds the indent used before each output line. A count of zero or less leaves the loop
     * unrun and gives an empty string; count 4 gives four spaces.
     */
    public String space(int count) {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < count; i++) {
            buf.append(" ");
        }
        return buf.toString();
    }

    /**
     * Copies the list into an array and renders with no indent. An empty list gives an empty
     * string.
     */
    public String translateAAAs(List<EDISegment> segments) {
        EDISegment[] segmentArray = new EDISegment[segments.size()];
        segments.toArray(segmentArray);
        return translateAAAs(segmentArray);
    }

    public String translateAAAs(EDISegment[] segmentArray) {
        return translateAAAs(0, segmentArray);
    }

    /**
     * Same as the list form above, but every output line is indented by iSpace spaces.
     */
    public String translateAAAs(int iSpace, List<EDISegment> segments) {
        EDISegment[] segmentArray = new EDISegment[segments.size()];
        segments.toArray(segmentArray);
        return translateAAAs(iSpace, segmentArray);
    }


    /**
     * Writes three lines per segment, from elements 1, 3 and 4; element 2 is not printed. With
     * iSpace 2 and a segment whose elements 1, 3 and 4 are "N", "72" and "C", the output is "
     * Condition or Response: NO", "  Reject Reason: Invalid/Missing Subscriber/Insured ID" and "
     * Follow-up Action: Please Correct and Resubmit". An unmapped code leaves the text after the
     * label empty, but the line is still written.
     */
    public String translateAAAs(int iSpace, EDISegment[] segmentArray) {
        StringBuilder buf = new StringBuilder();
        for (EDISegment ediSegment: segmentArray) {
            buf.append(space(iSpace)).append("Condition or Response: ").append(translateAAA01(ediSegment.get(1))).append("\n");
            buf.append(space(iSpace)).append("Reject Reason: ").append(translateAAA03(ediSegment.get(3))).append("\n");
            buf.append(space(iSpace)).append("Follow-up Action: ").append(translateAAA04(ediSegment.get(4))).append("\n");
        }
        return buf.toString();
    }

    // Condition or Response
    public String translateAAA01(String code) {
        // Codes are compared exactly and case-sensitively. A null code throws NullPointerException
        // here, as it does in every lookup below, because equals is called on the code itself. Any
        // other unmatched value gives an empty string.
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
        // Codes are compared as strings, so "4" does not match "04". Leading zeros must be kept
        // exactly as they appear in the element.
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
        // An unmatched letter, including a lowercase form of a listed one, gives an empty string.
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
        // Matching is on the exact string, so "01" gives an empty string, not the entry for "1".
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
        // The listed codes skip 14 and 18 through 22, so those values give an empty string like
        // any other unknown code.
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

    public String translateDMG(EDISegment dmg) {
        return translateDMG(0, dmg);
    }

    /**
     * Writes one line made of the gender label, a space, and element 2 as it stands. Element 1 is
     * not used here, so the value is printed without interpreting its format. An unknown gender
     * code leaves the line starting with a single space after the indent.
     */
    public String translateDMG(int iSpace, EDISegment dmg) {
        StringBuilder buf = new StringBuilder();
        buf.append(space(iSpace)).append(translateDMG03(dmg.get(3))).append(" ");
        buf.append(dmg.get(2)).append("\n");
        return buf.toString();
    }

    // Patient/Subscriber Date Format Indicator
    public String translateDMG01(String code) {
        // Only "D8" is recognised. Every other format qualifier gives an empty string.
        if(code.equals("D8")) {
            return "Date Expressed in Format CCYYMMDD";
        } else {
            return "";
        }
    }

    // Patient/Subscriber Gender Code
    public String translateDMG03(String code) {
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

    public String translateDTPs(EDISegment[] segmentArray) {
        return translateDTPs(0, segmentArray);
    }

    public String translateDTPs(int iSpace, List<EDISegment> segments) {
        EDISegment[] segmentArray = new EDISegment[segments.size()];
        segments.toArray(segmentArray);

        return translateDTPs(iSpace, segmentArray);
    }

    /**
     * Wraps the single segment in a one-element array so that it shares the same formatting as a
     * group of segments.
     */
    public String translateDTP(int iSpace, EDISegment segment) {
        EDISegment[] segmentArray = new EDISegment[1];
        segmentArray[0] = segment;
        return translateDTPs(iSpace, segmentArray);
    }


    /**
     * Writes one line per segment in the form "<qualifier label>: <element 3>". With iSpace 0 and
     * qualifier "472", the line starts with "Service: ". Element 2 is not read, so a range value
     * in element 3 is printed unchanged. An unknown qualifier gives a line beginning with ": ".
     */
    public String translateDTPs(int iSpace, EDISegment[] segmentArray) {
        StringBuilder buf = new StringBuilder();
        for (EDISegment ediSegment: segmentArray) {
            buf.append(space(iSpace)).append(translateDTP01(ediSegment.get(1))).append(": ");
            buf.append(ediSegment.get(3)).append("\n");
        }
        return buf.toString();
    }

    // Date/Time Qualifier
    public String translateDTP01(String code) {
        // Qualifiers are three-character strings and are matched exactly, so "0472" or "472 "
        // gives an empty string.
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
        // "RD8" has to be tested as its own string, because equals needs the whole value to match
        // and "D8" would not cover it.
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
        // This table mixes digits, single letters and two-letter codes. Each one is matched as a
        // whole string, so "C" and "CB" never collide.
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
        // Coverage-level codes are three uppercase letters, matched exactly. Anything else gives
        // an empty string.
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
     * Unlike the other lookups, this one reads from the service-type map rather than a chain of
     * comparisons, so its result for an unknown code is whatever that map's get returns.
     */
    public String translateEB03(String code) {
        return getServiceTypeMap().get(code);
    }

}
