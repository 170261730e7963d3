package com.norsalor.edi;

import org.apache.commons.lang.StringUtils;

/**
 * Translate EDI Healthcare segments into readable text.
 * 
 */
public class EDITranslator {

	/**
	 * Renders the STC segment as one indented labelled line per non-blank element; the result is
	 * empty when every element read here is blank. Element 3 is never read.
	 */
	public String translateSTC(int iSpace, EDISegment e) {
		String[] stc01;

		/** Used to build report line(s) */
		StringBuilder buf = new StringBuilder();

		// -----------------------------
		// Claim status (category, status, entity)
		// -----------------------------
		stc01 = e.get(1).split(":");
		// The composite is split on ':' only, so the component separator is assumed to be a colon.
		// Trailing empty components are dropped by split, so "A1:20" yields two entries. Position
		// alone selects the label, and any fourth or later component matches no case and is
		// written as an indent and a bare newline.
		for (int i = 0; i < stc01.length; i++) {
			// Blank components are skipped without shifting the positions of later ones, so
			// "A1::PR" still labels "PR" as the entity code.
			if (StringUtils.isNotBlank(stc01[i])) {
				// Indentation is added before the switch, so even a component the switch ignores
				// produces an indented empty line.
				buf.append(space(iSpace));
				switch (i) {
				case 0:
					// An unknown category code translates to "", leaving the label with no text
					// after it rather than omitting the line.
					buf.append("Health Care Claim Status Category Code: ").append(translateSTC01_1(stc01[i]));
					break;
				case 1:
					buf.append("Health Care Claim Status Code: ").append(translateSTC01_2(stc01[i]));
					break;
				case 2:
					// translateSTC01_3 is called with the raw component; blanks were already
					// filtered out above.
					buf.append("Entity Identifier Code: ").append(translateSTC01_3(stc01[i]));
					break;
				}
				buf.append("\n");
			}
		}

		// -----------------------------
		// Status information effective date
		// -----------------------------
		if (StringUtils.isNotBlank(e.get(2))) {
			// The date is copied through trimmed but not reformatted, so an 8-digit value such as
			// 20240115 appears as-is.
			buf.append(space(iSpace)).append("Status Information Effective Date: ").append(e.get(2).trim()).append("\n");
		}

		// -----------------------------
		// Total claim charge amount
		// -----------------------------
		if (StringUtils.isNotBlank(e.get(4))) {
			// Amounts are printed as received, with no numeric parsing, so any text passes through
			// unchanged.
			buf.append(space(iSpace)).append("Total Claim Charge Amount: ").append(e.get(4).trim()).append("\n");
		}

		// -----------------------------
		// Claim payment amount
		// -----------------------------
		if (StringUtils.isNotBlank(e.get(5))) {
			buf.append(space(iSpace)).append("Claim Payment Amount: ").append(e.get(5).trim()).append("\n");
		}

		// Each emitted line ends in "\n", so callers joining several segments need not add
		// separators.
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
		// Matching is exact and case-sensitive on the untrimmed value; " A1" or "a1" falls through
		// to "". A null id throws NullPointerException here.
		if (id.equals("A0")) {
			// The literal pieces are joined with no space, so this text reads "...another
			// entity.Start: 1/1/1995"; the same run-on occurs in A2.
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
			// This text keeps a trailing space after the date, unlike its neighbours.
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
			// R10 to R16 are separate exact codes, so R1 never swallows them despite the shared
			// prefix.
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
			// Codes whose text carries a Stop date, such as F5, RQ and X0, are still translated
			// like active ones.
			return "Supplemental Messages Start: 1/1/1995 Stop: 10/16/2003";
		}

		// An empty string, not null, marks an unrecognised code, so callers can append the result
		// without a null check.
		return "";
	}

}
