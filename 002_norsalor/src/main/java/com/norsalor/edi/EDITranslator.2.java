package com.norsalor.edi;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * The EDITranslator class provides translation of EDI (Electronic Data Interchange)
 * codes to human readable text.
 * 
 * If the specific format or wording in use by your organization differs from
 * this default, you can provide specific overrides to the translator methods.
 *
 */
public class EDITranslator {
    /**
     * Gets the service type code mappings.
     * 
     * When making custom maps, you may begin by filling up one with
     * this map, then overriding any entries you choose.
     * 
     * @return the service type map
     */
    public static Map<String,String> getServiceTypeMap() {
        // A LinkedHashMap keeps insertion order, so iteration follows the order of these put
        // calls: numeric codes first, then the codes starting with "A", then those starting with
        // "B". Each call builds and returns a new map, so a caller may change its copy without
        // affecting later callers.
        Map<String,String> myServiceTypes = new LinkedHashMap<String,String>();
        // Keys are strings compared exactly. A lookup with "01" instead of "1", or with a
        // lowercase "aa", finds no entry.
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
        // After "99" the codes continue with a letter and a digit or letter, so they are not
        // numeric. Do not parse the keys as integers.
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
        
        // Putting an existing key into a copy of this map replaces its description and keeps the
        // key's original position in iteration order.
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
        if (EB04.equals("13")) return "Medicare Secondary End-Stage Renal Disease Beneficiary in the 12 month coordination period with an employer's group health plan";
        if (EB04.equals("14")) return "Medicare Secondary, No-fault Insurance including Auto is Primary";
        if (EB04.equals("15")) return "Medicare Secondary Worker's Compensation";
        if (EB04.equals("16")) return "Medicare Secondary Public Health Service (PHS)or Other Federal Agency";
        if (EB04.equals("41")) return "Medicare Secondary Black Lung";
        if (EB04.equals("42")) return "Medicare Secondary Veteran's Administration";
        if (EB04.equals("43")) return "Medicare Secondary Disabled Beneficiary Under Age 65 with Large Group Health Plan (LGHP)";
        if (EB04.equals("47")) return "Medicare Secondary, Other Liability Insurance is Primary AP Auto Insurance Policy";
        if (EB04.equals("C1")) return "Commercial";
        if (EB04.equals("CO")) return "Consolidated Omnibus Budget Reconciliation Act (COBRA)";
        if (EB04.equals("CP")) return "Medicare Conditionally Primary";
        // "D" is the only one-letter code here, and exact matching keeps it distinct from "DB".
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
        // Any code not listed translates to an empty string, so callers cannot tell an unknown
        // code apart from an empty one.
        return "";
    }
    
    /**
     * Translates an EB06 value ("Time Period Qualifier") into text.
     * 
     * @param EB06 code value
     * @return the English translation
     */
    public String translateEB06(String EB06) {      
        // The "6", "7" and "13" results begin with a space and the rest do not. Output that
        // concatenates this text directly after a number depends on that exact spacing, so keep it
        // unchanged unless callers are adjusted too.
        if (EB06.equals("6")) return " Hour";
        if (EB06.equals("7")) return " Day";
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
        // Unlike the other translators, an unmatched EB06 code is returned unchanged rather than
        // as "". Callers therefore see the raw code instead of nothing.
        return EB06;
    }
    
    /**
     * Translates an EB09 value ("Quantity Qualifier") into text.
     * 
     * @param EB09 code value
     * @return the English translation
     */
    public String translateEB09(String EB09) {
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
        // Unmatched quantity qualifiers return "", which differs from translateEB06.
        return "";
    }
    
    /**
     * Translates an EB11 value ("Plan Network Indicator") into text.
     * 
     * @param EB11 code value
     * @return the English translation
     */
    public String translateEB11(String EB11) {
        // EB11 and EB12 use the same three-value mapping. Unmatched input, including a blank
        // value, returns "".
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
        // Unmatched qualifiers return an empty string.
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
        // Delegates with an indent of zero characters.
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
        // Copying the list into an array lets the list and array overloads share one
        // implementation. An empty list gives an empty result, and a null list throws
        // NullPointerException at size().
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
        StringBuilder sbHSDs = new StringBuilder();

        // Each segment contributes up to five lines, in the fixed order HSD01, HSD03, HSD05,
        // HSD07, HSD08, and a line is written only when its qualifier element is not blank. A
        // segment whose checked elements are all blank adds nothing, so an empty array or list
        // yields an empty string.
        for (EDISegment HSD : HSDs) {
            // The HSD02 quantity is printed before the HSD01 qualifier text, so a segment with
            // HSD01 "VS" and HSD02 "10" produces the line "10 Visits". The quantity element itself
            // is not tested, so only the qualifier decides whether the line appears.
            if (StringUtils.isNotBlank(HSD.get(1)))
                sbHSDs.append(space(spaces)).append(HSD.get(2)).append(" ").append(translateHSD01(HSD.get(1))).append("\n");
            // HSD04 is printed before the HSD03 unit text in the same way. For example, HSD03 "MO"
            // with HSD04 "6" gives "6 Months".
            if (StringUtils.isNotBlank(HSD.get(3)))
                sbHSDs.append(space(spaces)).append(HSD.get(4)).append(" ").append(translateHSD03(HSD.get(3))).append("\n");
            // HSD06 is printed before the HSD05 period text. For example, HSD05 "34" with HSD06
            // "1" gives "1 Month".
            if (StringUtils.isNotBlank(HSD.get(5)))
                sbHSDs.append(space(spaces)).append(HSD.get(6)).append(" ").append(translateHSD05(HSD.get(5))).append("\n");
            // HSD07 and HSD08 have no paired count element, so only the translated text follows
            // the indent.
            if (StringUtils.isNotBlank(HSD.get(7)))
                sbHSDs.append(space(spaces)).append(translateHSD07(HSD.get(7))).append("\n");
            if (StringUtils.isNotBlank(HSD.get(8)))
                sbHSDs.append(space(spaces)).append(translateHSD08(HSD.get(8))).append("\n");
        }
        // Every line, including the last one, ends with "\n". Callers that join this output with
        // other text get a trailing newline.
        return sbHSDs.toString();
    }
    
    /**
     * Translates an HSD01 value ("Quantity Qualifier") into text.
     * 
     * @param HSD01 code value
     * @return the English translation
     */
    public String translateHSD01(String HSD01) {
        // Only these five qualifiers are recognized. When any other non-blank code appears,
        // translateHSDs still writes the line, with an empty description after the quantity and
        // space.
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
        // Plural and singular forms differ by code, "Days" and "Months" beside "Visit" and "Week".
        // The wording is returned exactly as written here.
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
        // These entries repeat the EB06 set except for "13" and "36". None has a leading space,
        // and an unmatched code returns "" rather than the input.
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
        // Codes mix single digits, single letters and two-letter "S" codes. Because matching is
        // exact, "S" and "SG" stay separate. No "I" code is listed, so it returns "".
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
        // This result alone starts with a space, and the space appears after the indent in
        // translateHSDs output.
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
        // An unmatched shift code returns "", so translateHSDs writes a line containing only the
        // indent.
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
        // Delegates with an indent of zero characters.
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
        // Copies the list into an array for the shared implementation. An empty list gives "", and
        // a null list throws NullPointerException.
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
        // The indent from space(spaces) is repeated at the start of every line, not added once for
        // the whole block.
        StringBuilder sbIIIs = new StringBuilder();
        // Unlike the HSD loop, each III segment always produces exactly one line, with no blank
        // checks. The line is the III01 translation, a single space, then the III02 translation,
        // followed by "\n". The two-argument overload takes this path with zero spaces of indent.
        for (EDISegment III : IIIS)
            sbIIIs.append(space(spaces)).append(translateIII01(III.get(1))).append(" ").
            append(translateIII02(III.get(2))).append("\n");
        return sbIIIs.toString();
    }
    
}
