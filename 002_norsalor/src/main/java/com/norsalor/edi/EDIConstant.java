/*
 * Holds shared constants as static finals on a final class that is never instantiated, so callers
 * use them only by name. The int constants fall into small flags (0, 1, 1000 to 1002, 9999) and
 * into groups starting at 11000, 20010, 30000, 40000 and 50000. Each MEDICARE, MEDICAID and IG_
 * name stays inside a single group. The char constants give separators, digits and capital
 * letters, and each String constant holds the text its name spells after the leading s. No two int
 * constants share a value, so one int can hold any of them and still be told apart with ==.
 */
package com.norsalor.edi;

/**
 * @noextend This class is not intended to be subclassed by clients.
 */
public final class EDIConstant {
	/**
	 * The private constructor, with the final class, means no instance of this class ever exists;
	 * every field here is static.
	 */
	private EDIConstant() {
	}

	// SSN vs EIN
	public static final int SSN = 1001;
	/**
	 * SSN (1001) and EIN (1002) differ from each other and from NONE (1000) just below them, so
	 * the three can be told apart with plain == comparisons.
	 */
	public static final int EIN = 1002;

	/**
	 * Only 0 and 1 are defined for this pair, and neither value collides with any other int
	 * constant in this class.
	 */
	public static final int NO_SUBORDINATE = 0;
	public static final int ADDITIONAL_SUBORDINATE = 1;

	/**
	 * NONE (1000) lies below every grouped constant (11000 and up), so it never equals any of
	 * them.
	 */
	public static final int NONE = 1000;

	/**
	 * TEST (9999) also sits outside every group, between NONE and the first group at 11000.
	 */
	public static final int TEST = 9999;

	/**
	 * Values rise down this group, mostly in steps of 10. BCBS_MD (11072) and BCBS_MI (11075) fit
	 * between BCBS_MA (11070) and BCBS_MS (11080), and the three EMDEON values (11115 to 11117)
	 * fit between CHA (11110) and HUMANA (11120). A new member here therefore needs a value no
	 * other constant uses.
	 */
	public static final int ADVANTRA_FREEDOM = 11000;
	public static final int AETNA = 11010;
	public static final int ANTHEM = 11020;
	public static final int BC_CA = 11030;
	public static final int BS_CA = 11040;
	public static final int BCBS_FL = 11050;
	public static final int BCBS_LA = 11060;
	public static final int BCBS_MA = 11070;
	public static final int BCBS_MD = 11072;
	public static final int BCBS_MI = 11075;
	public static final int BCBS_MS = 11080;
	public static final int BCBS_TX = 11090;
	public static final int BCBS_VA = 11100;
	public static final int CHA = 11110;
	/**
	 * EMDEON, EMDEON_OR_WEBMD and EMDEON_CATCHALL are three distinct ints, so a test against one
	 * never matches another, while WEBMD is 40030 in a different group.
	 */
	public static final int EMDEON = 11115;
	public static final int EMDEON_OR_WEBMD = 11116;
	public static final int EMDEON_CATCHALL = 11117;
	public static final int HUMANA = 11120;
	public static final int UHC = 11130;

	/**
	 * MEDICARE is 20010 and its A to D variants follow in steps of 10 up to 20050, so this group
	 * starts at 20010 rather than 20000.
	 */
	public static final int MEDICARE = 20010;
	public static final int MEDICARE_A = 20020;
	public static final int MEDICARE_B = 20030;
	public static final int MEDICARE_C = 20040;
	public static final int MEDICARE_D = 20050;

	/**
	 * MEDICAID is the group base 30000, and the 50 suffixed variants below it run from 30010 to
	 * 30500 in steps of 10. The nth variant down the list is therefore 30000 + 10n, for example
	 * MEDICAID_AK is n = 1 (30010) and MEDICAID_WY is n = 50 (30500).
	 */
	public static final int MEDICAID = 30000;
	public static final int MEDICAID_AK = 30010;
	public static final int MEDICAID_AL = 30020;
	public static final int MEDICAID_AR = 30030;
	public static final int MEDICAID_AZ = 30040;
	public static final int MEDICAID_CA = 30050;
	public static final int MEDICAID_CO = 30060;
	public static final int MEDICAID_CT = 30070;
	public static final int MEDICAID_DE = 30080;
	public static final int MEDICAID_FL = 30090;
	public static final int MEDICAID_GA = 30100;
	public static final int MEDICAID_HI = 30110;
	public static final int MEDICAID_IA = 30120;
	public static final int MEDICAID_ID = 30130;
	public static final int MEDICAID_IL = 30140;
	public static final int MEDICAID_IN = 30150;
	public static final int MEDICAID_KS = 30160;
	public static final int MEDICAID_KY = 30170;
	public static final int MEDICAID_LA = 30180;
	public static final int MEDICAID_MA = 30190;
	public static final int MEDICAID_MD = 30200;
	public static final int MEDICAID_ME = 30210;
	public static final int MEDICAID_MI = 30220;
	public static final int MEDICAID_MN = 30230;
	public static final int MEDICAID_MO = 30240;
	public static final int MEDICAID_MS = 30250;
	public static final int MEDICAID_MT = 30260;
	public static final int MEDICAID_NC = 30270;
	public static final int MEDICAID_ND = 30280;
	public static final int MEDICAID_NE = 30290;
	public static final int MEDICAID_NH = 30300;
	public static final int MEDICAID_NJ = 30310;
	public static final int MEDICAID_NM = 30320;
	public static final int MEDICAID_NV = 30330;
	public static final int MEDICAID_NY = 30340;
	public static final int MEDICAID_OH = 30350;
	public static final int MEDICAID_OK = 30360;
	public static final int MEDICAID_OR = 30370;
	public static final int MEDICAID_PA = 30380;
	public static final int MEDICAID_RI = 30390;
	public static final int MEDICAID_SC = 30400;
	public static final int MEDICAID_SD = 30410;
	public static final int MEDICAID_TN = 30420;
	public static final int MEDICAID_TX = 30430;
	public static final int MEDICAID_UT = 30440;
	public static final int MEDICAID_VA = 30450;
	public static final int MEDICAID_VT = 30460;
	public static final int MEDICAID_WA = 30470;
	public static final int MEDICAID_WI = 30480;
	public static final int MEDICAID_WV = 30490;
	public static final int MEDICAID_WY = 30500;

	/**
	 * THIN opens the 40000 group, and its four other members follow in steps of 10 up to JOPARI at
	 * 40040.
	 */
	public static final int THIN = 40000;
	public static final int TRICARE = 40010;
	public static final int VISIONSHARE = 40020;
	public static final int WEBMD = 40030;
	public static final int JOPARI = 40040;

	/**
	 * IGNORE (50000) opens the last group. Its IG_ members rise by 100 each down the list, from
	 * 50100 to 50600.
	 */
	public static final int IGNORE = 50000;
	public static final int IG_GATEWAY = 50100;
	public static final int IG_HDIG_CLAIMS = 50200;
	/**
	 * IG_MEDICAID_MS (50300) and IG_MEDICAID_VA (50400) are separate values from MEDICAID_MS
	 * (30250) and MEDICAID_VA (30450), so a check against one never matches the other.
	 */
	public static final int IG_MEDICAID_MS = 50300;
	public static final int IG_MEDICAID_VA = 50400;
	public static final int IG_TA1_ONLY = 50500;
	public static final int IG_TX_ACK = 50600;

	// Lookup Table
	public static final char cAsterik = '*';
	/**
	 * cTilde and cAsterik hold the same '~' and '*' as the no-argument EDIDelimiter constructor.
	 * That constructor writes its own literals, so changing these constants does not change its
	 * default.
	 */
	public static final char cComma = ',';
	public static final char cDash = '-';
	public static final char cDot = '.';
	public static final char cTilde = '~';
	public static final char cSpace = ' ';
	public static final char cColon = ':';

	/**
	 * Each digit constant holds the digit its name ends with. Because '0' to '9' are consecutive
	 * char codes, c0 + n equals the code of digit n for n from 0 to 9, for example c0 + 7 == c7.
	 */
	public static final char c0 = '0';
	public static final char c1 = '1';
	public static final char c2 = '2';
	public static final char c3 = '3';
	public static final char c4 = '4';
	public static final char c5 = '5';
	public static final char c6 = '6';
	public static final char c7 = '7';
	public static final char c8 = '8';
	public static final char c9 = '9';

	/**
	 * Each letter constant holds the capital letter its name ends with. O, Q and V have no
	 * constant, so code needing them must write the literal.
	 */
	public static final char cA = 'A';
	public static final char cB = 'B';
	public static final char cC = 'C';
	public static final char cD = 'D';
	public static final char cE = 'E';
	public static final char cF = 'F';
	public static final char cG = 'G';
	public static final char cH = 'H';
	public static final char cI = 'I';
	public static final char cJ = 'J';
	public static final char cK = 'K';
	public static final char cL = 'L';
	public static final char cM = 'M';
	public static final char cN = 'N';
	public static final char cP = 'P';
	public static final char cR = 'R';
	public static final char cS = 'S';
	public static final char cT = 'T';
	public static final char cU = 'U';
	public static final char cW = 'W';
	public static final char cX = 'X';
	public static final char cY = 'Y';
	public static final char cZ = 'Z';

	public static final String s = "";
	/**
	 * These are Strings, not chars, so an element compared with equals must use these forms.
	 * EDIContainer sets segment elements with String values, and a String never equals a char
	 * constant such as c0.
	 */
	public static final String s00 = "00";
	public static final String s01 = "01";
	public static final String s0010 = "0010";
	public static final String s0019 = "0019";
	public static final String s0022 = "0022";
	/**
	 * String.equals needs the full text, so "004010X092" does not equal s004010X092A1 even though
	 * one is a prefix of the other.
	 */
	public static final String s00401 = "00401";
	public static final String s004010X092 = "004010X092";
	public static final String s004010X092A1 = "004010X092A1";
	public static final String s004010X097 = "004010X097";
	public static final String s004010X098 = "004010X098";
	public static final String s005010X212 = "005010X212";
	public static final String s005010X222 = "005010X222";
	public static final String s005010X222A1 = "005010X222A1";
	public static final String s005010X279 = "005010X279";
	public static final String s005010X279A1 = "005010X279A1";
	/**
	 * The list is not kept sorted; s004010X098A1 follows the 005010 entries. Search by name for an
	 * existing constant before adding one.
	 */
	public static final String s004010X098A1 = "004010X098A1";
	public static final String s00000000 = "00000000";
	public static final String s00501 = "00501";
	public static final String s03 = "03";
	public static final String s0404 = "0404";
	public static final String s0603 = "0603";
	public static final String s0703 = "0703";
	public static final String s09 = "09";
	public static final String s096 = "096";
	public static final String s0B = "0B";
	public static final String s102 = "102";
	public static final String s11 = "11";
	public static final String s119 = "119";

	/**
	 * This run skips s17, and order is not kept elsewhere either, since s23 comes before s22 in
	 * the next run.
	 */
	public static final String s12 = "12";
	public static final String s13 = "13";
	public static final String s14 = "14";
	public static final String s15 = "15";
	public static final String s16 = "16";
	public static final String s18 = "18";
	public static final String s19 = "19";

	public static final String s1A = "1A";
	public static final String s1B = "1B";
	public static final String s1C = "1C";
	public static final String s1D = "1D";
	public static final String s1G = "1G";
	public static final String s1K = "1K";
	public static final String s1P = "1P";
	/**
	 * s2 and s3 are one-character Strings, so s2.equals holds for the text "2" but never for a
	 * Character '2', because equals also checks the type.
	 */
	public static final String s2 = "2";
	public static final String s20 = "20";
	public static final String s21 = "21";
	public static final String s21A = "21A";
	public static final String s21B = "21B";
	public static final String s21C = "21C";
	public static final String s21D = "21D";
	public static final String s21E = "21E";
	public static final String s21F = "21F";
	public static final String s21G = "21G";
	public static final String s21H = "21H";
	public static final String s21I = "21I";
	public static final String s23 = "23";
	public static final String s22 = "22";
	public static final String s24 = "24";
	public static final String s25 = "25";
	public static final String s27 = "27";
	public static final String s270 = "270";
	public static final String s276 = "276";
	public static final String s28 = "28";
	public static final String s291 = "291";
	public static final String s2A = "2A";
	public static final String s2B = "2B";
	public static final String s2C = "2C";
	public static final String s3 = "3";
	public static final String s30 = "30";
	public static final String s304 = "304";
	public static final String s307 = "307";
	public static final String s33 = "33";
	/**
	 * s332B00000X mixes digits and letters, and its name repeats the value unchanged.
	 */
	public static final String s332B00000X = "332B00000X";
	public static final String s34 = "34";
	public static final String s35 = "35";
	public static final String s37 = "37";
	public static final String s38 = "38";
	public static final String s360 = "360";
	public static final String s361 = "361";
	public static final String s3A = "3A";
	public static final String s3B = "3B";
	public static final String s40 = "40";
	public static final String s41 = "41";
	public static final String s42 = "42";
	public static final String s44 = "44";
	public static final String s431 = "431";
	public static final String s435 = "435";
	public static final String s438 = "438";
	public static final String s439 = "439";
	public static final String s454 = "454";
	public static final String s46 = "46";
	public static final String s461 = "461";
	public static final String s463 = "463";
	public static final String s47 = "47";
	public static final String s472 = "472";
	public static final String s48 = "48";
	public static final String s48403 = "48403";
	public static final String s4A = "4A";
	public static final String s4B = "4B";
	public static final String s4C = "4C";
	public static final String s4D = "4D";
	public static final String s4E = "4E";
	public static final String s4F = "4F";
	public static final String s4G = "4G";
	public static final String s4H = "4H";
	public static final String s50 = "50";
	public static final String s56 = "56";
	public static final String s573 = "573";
	public static final String s607 = "607";
	public static final String s69 = "69";
	public static final String s6A = "6A";
	public static final String s6B = "6B";
	public static final String s6C = "6C";
	public static final String s6R = "6R";
	public static final String s71 = "71";
	public static final String s77 = "77";
	public static final String s78 = "78";
	public static final String s7A = "7A";
	public static final String s7B = "7B";
	/**
	 * s837 sits among the two-character s8x entries rather than beside s270 and s276.
	 */
	public static final String s837 = "837";
	public static final String s82 = "82";
	public static final String s85 = "85";
	public static final String s86 = "86";
	public static final String s87 = "87";
	public static final String s88 = "88";
	public static final String s8A = "8A";
	public static final String s8B = "8B";
	public static final String s8C = "8C";
	public static final String s8D = "8D";
	public static final String s8E = "8E";
	public static final String s8F = "8F";
	public static final String s8G = "8G";
	public static final String s8H = "8H";
	public static final String s93 = "93";
	public static final String s94 = "94";
	public static final String s96 = "96";
	public static final String s98 = "98";
	public static final String s9A = "9A";
	public static final String s9B = "9B";
	public static final String s9F = "9F";

	/**
	 * The s10 to s11B entries follow s9F rather than sitting with s11 and s119 above, so check
	 * both places when searching by prefix.
	 */
	public static final String s10 = "10";
	public static final String s10A = "10A";
	public static final String s10B = "10B";
	public static final String s10C = "10C";
	public static final String s11A = "11A";
	public static final String s11B = "11B";

	public static final String sA1 = "A1";
	public static final String sA8 = "A8";
	public static final String sA9 = "A9";
	public static final String sAA = "AA";
	public static final String sAAE = "AAE";
	public static final String sAB = "AB";
	public static final String sABF = "ABF";
	public static final String sABK = "ABK";
	public static final String sAC = "AC";
	public static final String sAD = "AD";
	public static final String sAE = "AE";
	public static final String sAF = "AF";

	/**
	 * The alphabetic run restarts at sAI after sAF, so constants starting with A are split across
	 * two runs.
	 */
	public static final String sAI = "AI";
	public static final String sADD = "ADD";
	public static final String sAG = "AG";
	public static final String sAL = "AL";
	public static final String sAM = "AM";
	public static final String sAO = "AO";
	public static final String sASF = "ASF";
	public static final String sB6 = "B6";
	public static final String sBF = "BF";
	public static final String sBI = "BI";
	public static final String sBK = "BK";
	public static final String sBL = "BL";
	public static final String sBM = "BM";
	public static final String sBLUE = "BLUE";
	public static final String sC00885 = "C00885";
	public static final String sC1 = "C1";
	public static final String sCE = "CE";
	public static final String sCH = "CH";
	public static final String sCHILD = "CHILD";
	public static final String sCI = "CI";
	public static final String sCLMID = "CLMID";
	/**
	 * The sCMN values are stored exactly as written, with any A, B or C suffix part of the text;
	 * sCMN0902 and sCMN0903 carry no suffix.
	 */
	public static final String sCMN0102A = "CMN0102A";
	public static final String sCMN0102B = "CMN0102B";
	public static final String sCMN0203A = "CMN0203A";
	public static final String sCMN0203B = "CMN0203B";
	public static final String sCMN0403B = "CMN0403B";
	public static final String sCMN0403C = "CMN0403C";
	public static final String sCMN0602B = "CMN0602B";
	public static final String sCMN0702A = "CMN0702A";
	public static final String sCMN0702B = "CMN0702B";
	public static final String sCMN0902 = "CMN0902";
	public static final String sCMN1002A = "CMN1002A";
	public static final String sCMN1002B = "CMN1002B";
	public static final String sCMN4842 = "CMN4842";
	public static final String sCMN0404B = "CMN0404B";
	public static final String sCMN0404C = "CMN0404C";
	public static final String sCMN0603B = "CMN0603B";
	public static final String sCMN0703A = "CMN0703A";
	public static final String sCMN0903 = "CMN0903";
	public static final String sCMN1003 = "CMN1003";
	public static final String sCMN4843 = "CMN4843";
	public static final String sCO = "CO";
	public static final String sCOMMERCIAL = "COMMERCIAL";
	public static final String sCPCABONEF = "CPCABONEF";
	public static final String sCT = "CT";
	public static final String sD8 = "D8";
	/**
	 * Here underscores in the name stand for spaces in the value, as they also do in
	 * sFlorida_Medicaid and sOKLAHOMA_HEALTH_CARE_AUTHORITY.
	 */
	public static final String sDept_of_Med_Assist_Svcs = "Dept of Med Assist Svcs";
	public static final String sDN = "DN";
	public static final String sDNC00 = "DNC00";
	public static final String sDK = "DK";
	public static final String sDQ = "DQ";
	public static final String sEAF = "EAF";
	public static final String sEI = "EI";
	public static final String sEL = "EL";
	public static final String sEM = "EM";
	public static final String sEN = "EN";
	public static final String sEO = "EO";
	public static final String sEMDEON = "EMDEON";
	/**
	 * sEMDEON_OR_WEBMD keeps its underscores in the value, unlike the names that use them for
	 * spaces. Being a String, it never equals the int EMDEON_OR_WEBMD (11116).
	 */
	public static final String sEMDEON_OR_WEBMD = "EMDEON_OR_WEBMD";

	public static final String sF2 = "F2";
	public static final String sF5 = "F5";
	public static final String sF8 = "F8";
	public static final String sFA = "FA";
	public static final String sFI = "FI";
	public static final String sFlorida_Medicaid = "Florida Medicaid";
	public static final String sFX = "FX";
	public static final String sG1 = "G1";
	public static final String sG2 = "G2";
	public static final String sG5 = "G5";
	public static final String sG8 = "G8";
	public static final String sGRA = "GRA";
	public static final String sHC = "HC";

	public static final String sHL = "HL";
	public static final String sHR = "HR";
	public static final String sHS = "HS";
	public static final String sHT = "HT";
	public static final String sIC = "IC";
	public static final String sIL = "IL";
	public static final String sLU = "LU";
	public static final String sMB = "MB";
	public static final String sMC = "MC";
	/**
	 * sMEDICAID and sMEDICARE are text, separate from the ints MEDICAID (30000) and MEDICARE
	 * (20010), so moving between the two kinds needs explicit code.
	 */
	public static final String sMEDICAID = "MEDICAID";
	public static final String sMEDICARE = "MEDICARE";
	public static final String sMI = "MI";
	public static final String sMO = "MO";
	public static final String sMP = "MP";
	public static final String sN4 = "N4";
	public static final String sN5 = "N5";
	public static final String sNE = "NE";
	public static final String sNONE = "NONE";
	public static final String sNYSDOH = "NYSDOH";
	public static final String sOA = "OA";
	public static final String sOKLAHOMA_HEALTH_CARE_AUTHORITY = "OKLAHOMA HEALTH CARE AUTHORITY";
	public static final String sON = "ON";
	public static final String sOT = "OT";
	public static final String sOTHERS = "OTHERS";
	public static final String sOZ = "OZ";
	public static final String sP1 = "P1";
	public static final String sPE = "PE";
	public static final String sPI = "PI";
	public static final String sPR = "PR";
	/**
	 * sPRIMARY, sSECONDARY and sTERTIARY are not grouped together; each sits under its own first
	 * letter.
	 */
	public static final String sPRIMARY = "PRIMARY";
	public static final String sPS = "PS";
	public static final String sPXC = "PXC";
	public static final String sQB = "QB";
	public static final String sQC = "QC";
	public static final String sRD8 = "RD8";
	public static final String sRF = "RF";
	public static final String sSECONDARY = "SECONDARY";
	public static final String sSELF = "SELF";
	public static final String sSPOUSE = "SPOUSE";

	public static final String sST = "ST";
	public static final String sSV = "SV";
	public static final String sSY = "SY";
	public static final String sT3 = "T3";

	public static final String sTE = "TE";
	public static final String sTERTIARY = "TERTIARY";
	public static final String sTL = "TL";
	public static final String sTP = "TP";
	public static final String sTR = "TR";
	public static final String sUK = "UK";
	public static final String sUN = "UN";
	public static final String sUP = "UP";
	public static final String sUT = "UT";

	public static final String sWC = "WC";
	/**
	 * sWEBMD is a String, while the int WEBMD is 40030.
	 */
	public static final String sWEBMD = "WEBMD";
	public static final String sWS = "WS";
	public static final String sX5 = "X5";
	public static final String sXX = "XX";
	/**
	 * sXXXXX is five X characters and differs from sXX under equals.
	 */
	public static final String sXXXXX = "XXXXX";
	public static final String sZO = "ZO";
	public static final String sZZ = "ZZ";
}
