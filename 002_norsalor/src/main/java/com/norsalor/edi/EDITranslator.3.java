package com.norsalor.edi;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Lookup methods that turn EDI codes into readable text and helpers that format segments for display.
 */
public class EDITranslator {

	/**
	 * Compares with the literal first ("1".equals(argument)), so a null argument falls through and
	 * returns "" instead of throwing. The same holds for translateIK501 and translateIK502.
	 */
	public String translateIK304(String argument) {
		if ("1".equals(argument)) {
			return "Unrecognized segment ID";
		}
		if ("2".equals(argument)) {
			return "Unexpected segment";
		}
		if ("3".equals(argument)) {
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
		// An unrecognized code returns "", never null, so callers can append the result without
		// checking.
		return "";
	}

	/**
	 * A null argument returns "" because the literal is the receiver of equals.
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
	 * Codes "14" and "20" to "22" are not listed and return "".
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
		if ("I6".equals(argument)) {
			return "Implementation Convention Not Supported";
		}
		return "";
	}

	/**
	 * Unlike the IK lookups, this calls equals on the argument itself, so a null code throws
	 * NullPointerException. The same is true for every lookup below except the three IK methods.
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
		// An unknown code maps to "". Callers cannot tell this apart from a code that was
		// deliberately left untranslated.
		return "";
	}

	/**
	 * Codes are two-digit strings. A value given without leading zeros or with surrounding spaces
	 * returns "".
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
	 * Only "Y" is recognized. Any other value, including "N", returns "".
	 */
	public String translateINS01(String string) {
		if (string.equals("Y")) {
			return "Yes";
		}
		return "";
	}

	/**
	 * Only "18" is recognized. Any other relationship code returns "".
	 */
	public String translateINS02(String string) {
		if (string.equals("18")) {
			return "Self";
		}
		return "";
	}

	/**
	 * Only "001" is recognized. Matching is exact, so "1" or "01" return "".
	 */
	public String translateINS03(String string) {
		if (string.equals("001")) {
			return "Change";
		}
		return "";
	}

	/**
	 * Only "25" is recognized; other reason codes return "".
	 */
	public String translateINS04(String string) {
		if (string.equals("25")) {
			return "Change in Indentifying Data Elements";
		}
		return "";
	}

	/**
	 * Only "F", "N" and "P" are recognized; other values return "".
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
	 * Recognizes only "N" and "Y"; other values return "".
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
	 * Prints fixed IT1 element positions 1, 2, 3, 4, 7 and 13, one per line with the same indent.
	 * Elements 5, 6 and 8 to 12 are not shown.
	 */
	public String translateIT1(int iSpace, EDISegment seg) {
		StringBuilder buf = new StringBuilder();

		buf.append(space(iSpace)).append("Assigned Id: ").append(seg.get(1)).append("\n");
		buf.append(space(iSpace)).append("Quantity: ").append(seg.get(2)).append("\n");
		buf.append(space(iSpace)).append("UOM: ").append(seg.get(3)).append("\n");
		buf.append(space(iSpace)).append("Unit Price: ").append(seg.get(4)).append("\n");
		buf.append(space(iSpace)).append("Product ID: ").append(seg.get(7)).append("\n");
		buf.append(space(iSpace)).append("Warehouse Number: ").append(seg.get(13)).append("\n");
		return buf.toString();
	}

	/**
	 * Same as the indented form with an indent of 0.
	 */
	public String translateMSGs(EDISegment[] msgs) {
		return translateMSGs(0, msgs);
	}

	public String translateMSGs(int iSpace, List<EDISegment> msgs) {
		// Copies the list into an array of the same size so the array overload does the
		// formatting. An empty list gives "".
		EDISegment[] msgArray = new EDISegment[msgs.size()];
		msgs.toArray(msgArray);
		return translateMSGs(iSpace, msgArray);
	}

	public String translateMSGs(int iSpace, EDISegment[] msgs) {
		StringBuilder buf = new StringBuilder();

		// Only element 1 of each MSG segment is printed, one per line. An empty array gives "".
		for (EDISegment msg : msgs) {
			buf.append(space(iSpace)).append(msg.get(1)).append("\n");
		}

		return buf.toString();
	}

	/**
	 * Translation shortcut method for N101
	 */
	public String translateN101(String n101) {
		// Matching is case-sensitive and exact, with no trimming, so " RE" returns "".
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
	 * Same as the indented form with an indent of 0.
	 */
	public String translateNM1(EDISegment nm1) {
		return translateNM1(0, nm1);
	}

	public String translateNM1(int iSpace, EDISegment nm1) {
		StringBuilder buf = new StringBuilder();
		// The first line is "<NM101 text> / <NM102 text>". The second line joins elements 3, 4, 5
		// and 7 with single spaces; element 6 is not printed. The third line is "<NM108 text>:
		// <NM109>".
		buf.append(space(iSpace)).append(translateNM101(nm1.get(1)));
		buf.append(" / ").append(translateNM102(nm1.get(2))).append("\n");
		buf.append(space(iSpace)).append(nm1.get(3)).append(" ");
		buf.append(nm1.get(4)).append(" ");
		buf.append(nm1.get(5)).append(" ");
		buf.append(nm1.get(7)).append("\n");
		// Unknown NM108 codes give an empty label, so this line starts with ": " followed by the
		// identifier.
		buf.append(space(iSpace)).append(translateNM108(nm1.get(8))).append(": ").append(nm1.get(9)).append("\n");

		return buf.toString();
	}

	/**
	 * Translation shortcut method for NM101
	 */
	public String translateNM101(String nm101) {
		// Codes are of two or three characters ("PRP", "SEP", "TTP"). Each is compared as a whole
		// string, so there is no prefix matching.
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
		// "FA" and "ZZ" also appear in other lookups with different or identical meanings. Each
		// method only interprets its own element.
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
	 * Uses zero indent. The indented form is translatePERs(int, List).
	 */
	public String translatePERs(List<EDISegment> pers) {
		EDISegment[] perArray = new EDISegment[pers.size()];
		pers.toArray(perArray);
		return translatePERs(perArray);
	}

	public String translatePER(EDISegment per) {
		// Wraps the single segment in a one-element array so it shares the list formatting, always
		// with zero indent.
		EDISegment[] perArray = new EDISegment[1];
		perArray[0] = per;
		return translatePERs(0, perArray);
	}

	public String translatePERs(EDISegment[] pers) {
		return translatePERs(0, pers);
	}

	public String translatePERs(int iSpace, List<EDISegment> pers) {
		EDISegment[] perArray = new EDISegment[pers.size()];
		pers.toArray(perArray);
		return translatePERs(iSpace, perArray);
	}

	public String translatePERs(int iSpace, EDISegment[] pers) {

		StringBuilder buf = new StringBuilder();

		for (EDISegment per : pers) {
			// A PER segment whose first element is blank adds nothing at all, not even its number
			// in element 2. This also skips the three optional qualifier/value pairs below, even
			// if they hold data.
			if (StringUtils.isNotBlank(per.get(1))) {
				buf.append(space(iSpace)).append(translatePER01(per.get(1))).append(": ").append(per.get(2)).append("\n");
				// Elements 3/4, 5/6 and 7/8 are optional qualifier/value pairs. Each pair is
				// printed only when its qualifier is not blank, so a value with a blank qualifier
				// is never shown.
				if (StringUtils.isNotBlank(per.get(3))) {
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
		return buf.toString();
	}

	/**
	 * Translation shortcut method for PER01
	 */
	public String translatePER01(String per01) {
		if (per01.equals("IC")) {
			return "Information Contact";
		}
		return "";
	}

	/**
	 * Translation shortcut method for PER03_05_07
	 */
	public String translatePER03_05_07(String per03_05_07) {
		// One table serves PER03, PER05 and PER07, since all three hold the same kind of
		// communication qualifier.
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
		// Single-letter codes "H" and "R" are matched exactly, so "HH" is not matched by "H".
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
	 * Uses zero indent. The indented form is translateREFs(int, List).
	 */
	public String translateREFs(List<EDISegment> refs) {
		EDISegment[] refArray = new EDISegment[refs.size()];
		refs.toArray(refArray);
		return translateREFs(refArray);
	}

	public String translateREFs(EDISegment[] refs) {
		return translateREFs(0, refs);
	}

	/**
	 * Single-segment form of translateREFs. The output still ends with "<br>".
	 */
	public String translateREF(int iSpace, EDISegment ref) {
		EDISegment[] refArray = new EDISegment[1];
		refArray[0] = ref;
		return translateREFs(iSpace, refArray);
	}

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

		// Each REF ends with "<br>" rather than "\n", unlike the other list formatters here.
		// Output from translateREFs therefore only breaks lines when rendered as HTML. The indent
		// is written twice per entry, once before the code and once after the " / " separator.
		for (EDISegment ref : refs) {
			// Produces "<REF01 text>: <REF02> / <REF03>". An unknown REF01 code yields ": value"
			// with an empty label, because translateREF01 returns "" for codes it does not know.
			buf.append(space(iSpace)).append(translateREF01(ref.get(1))).append(": ").append(ref.get(2)).append(" / ");
			buf.append(space(iSpace)).append(ref.get(3)).append("<br>");
		}

		return buf.toString();
	}

	/**
	 * Codes are matched exactly and are case-sensitive; for example "0b" returns "". "HPI", "SY"
	 * and "TJ" map to the same text as in translatePRV02.
	 */
	public String translateREF01(String argument) {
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

}
