package com.norsalor.edi;

/**
 * Stateless translator: it holds no fields, so a single instance can be shared between threads and
 * calls cannot affect each other.
 */
public class EDITranslator {

    // Maps a claim status code string to its descriptive text, returning an empty string
    // when the code is not recognised.
    public String translateSTC01_2(String str) {
        // Codes are checked one after another in ascending numeric order, and each branch returns
        // at once. Because every key appears only once, the order of the checks does not change
        // any result. It does change the cost: a code near the end of the list is compared against
        // several hundred strings before it matches, and an unknown code is compared against all
        // of them. A new code can go anywhere without changing other results, but keeping the
        // numeric order makes gaps and duplicates easy to spot. If a key were listed twice, only
        // its first branch could ever be reached.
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
            // Entries that carry a "Stop:" part are still translated. The text says the code was
            // retired, but this method does not reject it.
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
        // Several entries, like this one, say in their text that another status code must
        // accompany them. This method translates one code at a time and never checks that rule, so
        // pairing codes is up to the caller.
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
        // No branch exists for "36", so that input returns the empty string, like any other code
        // not listed.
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
        // "43" has no branch and translates to the empty string.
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
        // "58" has no branch and translates to the empty string.
        if (str.equals("57")) {
            return "Pending COBRA information requested. Start: 1/1/1995";
        }
        if (str.equals("59")) {
            return "Non-electronic request for information. Start: 1/1/1995";
        }
        if (str.equals("60")) {
            return "Electronic request for information. Start: 1/1/1995";
        }
        // "62" and "63" have no branches and translate to the empty string.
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
        // "74" through "77" have no branches and translate to the empty string.
        if (str.equals("73")) {
            return "Payment made to entity, assignment of benefits not on file. Start: 1/1/1995";
        }
        if (str.equals("78")) {
            return "Duplicate of an existing claim/line, awaiting processing. Start: 1/1/1995";
        }
        // "79" and "80" have no branches and translate to the empty string.
        if (str.equals("81")) {
            return "Contract/plan does not cover pre-existing conditions. Start: 1/1/1995";
        }
        // "82" has no branch and translates to the empty string.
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
        // The text points the reader to code 26, but the method returns this entry's own text and
        // does not redirect the lookup. The same holds for every entry that says "Use code ...".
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
            // "151" has no branch and translates to the empty string.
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
        // Some entries here and below write their start dates with two-digit months and days,
        // while earlier entries do not. The layout of the date part is not uniform, so callers
        // should not split the date on a fixed width.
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
            // This is the last code listed. Any input not matched above, including codes higher
            // than this one, gaps in the range, the empty string and codes with extra characters,
            // reaches the final return.
            return "Institutional charges are non covered. Start: 06/02/2013";
        }
        // An unrecognised code gives back an empty string rather than null or an exception.
        // Callers therefore cannot tell an unknown code from a blank description unless they check
        // isEmpty(), and printing the result directly is safe from null errors.
        return "";
    }
}
