package com.norsalor.edi;

import org.apache.commons.lang.StringUtils;

/**
 * Turns X12 code values and segments into readable labels. Each lookup compares the code exactly
 * and is case-sensitive, so "1e" matches nothing. Each lookup returns "" for an unknown code and
 * throws NullPointerException for a null code.
 */
public class EDITranslator {


	/**
	 * Maps a two-character entity identifier code to its label. The chain is in ascending code
	 * order, so keep that order when adding codes. A duplicated code would never be reached,
	 * because the first match returns.
	 */
	public String translateSTC01_3(String code) {
	    if ( code.equals("13") ) {
		return "Contracted Service Provider";
	    } else if ( code.equals("17") ) {
		// "!|" in these labels stands where an apostrophe would be and is kept exactly as written.
		// Anything that displays or compares these strings sees those two characters.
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
	    // An empty result means the code is unknown. Callers can join it into output without a
	    // null check.
	    return "";
	}


    /**
     * Renders one SVC segment as labelled lines, each indented by iSpace and ending in "\n".
     * Element 1 is a composite whose parts are split on ':', for example "HC:99213:25" gives
     * qualifier HC, ID 99213 and modifier 25. The ':' is fixed here, so a file that uses another
     * component separator yields a single part. A blank or missing part is skipped rather than
     * printed empty.
     */
    public String translateSVC(int iSpace, EDISegment svc) {
	StringBuilder buf=new StringBuilder();
	// The length guards below are needed because split drops trailing empty strings. With
	// "HC:99213::" the array length is 2, not 4.
	String[] svcs=svc.get(1).split(":");

	// The qualifier is trimmed before lookup. An unknown qualifier still prints the label,
	// followed by an empty description.
	if ( svcs.length>=1 && StringUtils.isNotBlank(svcs[0])) {
	    buf.append(space(iSpace)+"Product/Service ID Qualifier: ");
	    buf.append(translateSVC01_1(svcs[0].trim())+"\n");
	}
	if ( svcs.length>=2 && StringUtils.isNotBlank(svcs[1])) {
	    buf.append(space(iSpace)+"Product/Service ID: ");
	    buf.append(svcs[1].trim()+"\n");
	}
	// Parts 3 to 6 are up to four procedure modifiers, printed in order under the same label. A
	// seventh or later part is ignored.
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

	// Elements 2, 3, 4 and 7 are printed as raw trimmed text, with no number parsing or
	// formatting. Elements 5 and 6 are not printed. isNotBlank treats null as blank, so a null
	// from get only skips the line.
	if ( StringUtils.isNotBlank(svc.get(2))) {
	    buf.append(space(iSpace)+"Line Item Charge Amount: ");
	    buf.append(svc.get(2).trim()+"\n");
	}
	if ( StringUtils.isNotBlank(svc.get(3))) {
	    buf.append(space(iSpace)+"Line Item Provider Payment Amount: ");
	    buf.append(svc.get(3).trim()+"\n");
	}
	// Element 4 reuses the "Product/Service ID" label already used for composite part 2. Both can
	// appear in one output.
	if ( StringUtils.isNotBlank(svc.get(4))) {
	    buf.append(space(iSpace)+"Product/Service ID: ");
	    buf.append(svc.get(4).trim()+"\n");
	}
	if ( StringUtils.isNotBlank(svc.get(7))) {
	    buf.append(space(iSpace)+"Quantity: ");
	    buf.append(svc.get(7).trim()+"\n");
	}

	return buf.toString();
    }
	/**
	 * Maps the SVC01-1 product or service ID qualifier to a description. Some entries include the
	 * code-source number and text in the same string, so these labels can be long.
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
     * This overload uses a default indent of 4 spaces.
     */
    public String translateTRN(EDISegment trn) {
	return translateTRN(4,trn);
    }
	/**
	 * Prints a single line in the form "<label>: <trace number>\n". Unlike translateSVC, element 2
	 * is neither trimmed nor checked for blank. If element 2 is null, the text "null" is printed.
	 */
	public String translateTRN(int iSpace, EDISegment trn) {
		StringBuilder buf=new StringBuilder();

		// translateTRN01 is called on element 1 directly. A null element 1 throws here, and an
		// unknown type prints as ": value".
		buf.append(space(iSpace)+translateTRN01(trn.get(1)));
		buf.append(": "+trn.get(2)+"\n");

		return buf.toString();
	}

	/**
	 * Maps the TRN01 trace type code. Only "1" (current) and "2" (referenced) are known, and any
	 * other value returns "".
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
