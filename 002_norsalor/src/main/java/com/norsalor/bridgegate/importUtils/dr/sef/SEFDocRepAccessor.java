/*
 * Answers EDI repository queries for one SEF file, reading the needed sections again on each call.
 * Sets become EDIMessage and EDIMessageSegment lists, and segments and composites become element
 * lists that nest their composite elements. Rules come from the text after "+", and code lists
 * come from .CODES. Every object built gets as its release UID the third comma field of the first
 * .INI line, with spaces removed. Problems found while reading a set are gathered in the errors
 * set, which the caller reads through getErrors; nothing in this class adds warnings.
 */
package com.norsalor.bridgegate.importUtils.dr.sef;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.importUtils.dr.DocRepAccessor;
import com.norsalor.bridgegate.importUtils.dr.RepositoryException;
import com.norsalor.bridgegate.importUtils.dr.edi.CodeListEntry;
import com.norsalor.bridgegate.importUtils.dr.edi.EDIMessage;
import com.norsalor.bridgegate.importUtils.dr.edi.EDIMessageSegment;
import com.norsalor.bridgegate.importUtils.dr.edi.EDIRelease;
import com.norsalor.bridgegate.importUtils.dr.edi.EDISegment;
import com.norsalor.bridgegate.importUtils.dr.edi.EDISegmentDataElement;
import com.norsalor.bridgegate.importUtils.dr.edi.EDISegmentRule;
import com.norsalor.bridgegate.importUtils.dr.edi.EDIStandard;
import com.norsalor.bridgegate.importUtils.dr.edi.IEDIDocRepAccessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the definitions of an SEF file as an EDI standards repository. Sets (.SETS) list their
 * segments as [ID,requirement,max use] in areas separated by "^", loops as {id:repeat ...};
 * segments (.SEGS) and composites (.COMS) list their elements the same way; elements (.ELMS) are
 * "type,min,max"; names come from the .TEXT sections and codes from .CODES.
 */
public class SEFDocRepAccessor extends DocRepAccessor implements IEDIDocRepAccessor {
	/**
	 * Captures the text inside one pair of square brackets, so "[N1,M,1]" yields "N1,M,1";
	 * brackets cannot nest.
	 */
	private static final Pattern REF = Pattern.compile("\\[([^\\]]*)\\]");

	private final SEF sef;
	private final String type;
	/**
	 * Insertion-ordered, so messages keep the order they were found in and a repeated message is
	 * stored once.
	 */
	private final Set<String> errors = new LinkedHashSet<String>();
	private final Set<String> warnings = new LinkedHashSet<String>();

	public SEFDocRepAccessor(String path, String type) throws RepositoryException {
		this.sef = new SEF(path);
		this.type = type;
	}

	/** The transaction sets an SEF file defines, with their names. */
	public static List<EDIMessage> loadSEFSets(String path) throws RepositoryException {
		SEF sef = new SEF(path);
		List<EDIMessage> list = new ArrayList<EDIMessage>();
		for (String id : sef.getDefinitions(".SETS").keySet()) {
			list.add(message(sef, id));
		}
		return list;
	}

	private static EDIMessage message(SEF sef, String id) {
		EDIMessage m = new EDIMessage();
		m.setTrxSetID(id);
		// The name comes from the .TEXT,SETS section and is null when the set has no text entry.
		m.setName(sef.getDefinitions(".TEXT,SETS").get(id));
		m.setReleaseUID(version(sef));
		return m;
	}

	/** The version of the standard (for example 004010) from the .INI line. */
	private static String version(SEF sef) {
		List<String> ini = sef.getSection(".INI");
		if (ini.isEmpty()) {
			return "";
		}
		String[] parts = ini.get(0).split(",");
		// Only the third comma field counts, so an .INI line "X12,,004 010,X" gives "004010". A
		// line with fewer than three fields gives "".
		return parts.length > 2 ? parts[2].replace(" ", "") : "";
	}

	@Override
	public SEF getSef() {
		return sef;
	}

	@Override
	public Set<String> getErrors() {
		return errors;
	}

	@Override
	public Set<String> getWarnings() {
		return warnings;
	}

	@Override
	public void getStandardAndRelease(String releaseUID, EDIStandard[] standardRef, EDIRelease[] releaseRef) {
		// Results go back through one-element arrays; any other array shape makes the call return
		// without filling anything.
		if (standardRef == null || standardRef.length != 1 || releaseRef == null || releaseRef.length != 1) {
			return;
		}
		List<String> ini = sef.getSection(".INI");
		String agency = "X";
		if (!ini.isEmpty()) {
			String[] parts = ini.get(0).split(",");
			// The agency is the fourth comma field of the first .INI line, and stays "X" when that
			// line or field is absent.
			agency = parts.length > 3 ? parts[3] : agency;
		}
		EDIStandard standard = new EDIStandard();
		standard.setStandardID("X12");
		standard.setResponsibleAgencyCode(agency);
		standard.setDescription("X12");
		standardRef[0] = standard;
		releaseRef[0] = new EDIRelease(version(sef), version(sef), "X12");
	}

	@Override
	public EDIMessage getMessage(String txnSetId) {
		return sef.getDefinitions(".SETS").containsKey(txnSetId) ? message(sef, txnSetId) : null;
	}

	/** The segments of the set in order, with area (1 for the first), position, loop level and loop starts. */
	@Override
	public List<EDIMessageSegment> getMessageSegments(String trxSetID) {
		String def = sef.getDefinitions(".SETS").get(trxSetID);
		List<EDIMessageSegment> list = new ArrayList<EDIMessageSegment>();
		if (def == null) {
			errors.add("Transaction set not in SEF file: " + trxSetID);
			return list;
		}
		int area = 1;
		int level = 0;
		int pos = 0;
		String startsLoop = null;
		// A character scan sees area marks, loop braces and segment brackets in the order they
		// occur. For example, "[ST,M,1]^{N1:200[N1,O,1][N3]}" gives ST in area 1 at level 0 and
		// position 010. It gives N1 in area 2 at level 1 and position 020, starting loop N1. It
		// gives N3 in area 2 at level 1 and position 030, with no loop start.
		for (int i = 0; i < def.length(); i++) {
			char c = def.charAt(i);
			if (c == '^') {
				area++;
			} else if (c == '{') {
				int colon = def.indexOf(':', i);
				int bracket = def.indexOf('[', i);
				// The loop ID is the text between "{" and ":" only when that colon comes before
				// the next "[". So "{[N1]...}" raises the level but names no loop.
				String loopId = colon > i && (bracket < 0 || colon < bracket) ? def.substring(i + 1, colon) : "";
				level++;
				startsLoop = loopId.isEmpty() ? null : loopId;
			} else if (c == '}') {
				level--;
			} else if (c == '[') {
				// The index of the closing "]" is reused below to jump past the whole entry.
				int end = def.indexOf(']', i);
				String[] parts = def.substring(i + 1, end).split(",", -1);
				EDIMessageSegment s = new EDIMessageSegment();
				s.setTrxSetID(trxSetID);
				s.setReleaseUID(version(sef));
				s.setArea(String.valueOf(area));
				// Drops any "*" or "@" suffix, so "N1*2" yields segment ID "N1".
				s.setSegmentID(parts[0].split("[*@]")[0]);
				// Positions step by ten across all areas and are printed as three digits: 010,
				// 020, 030.
				pos += 10;
				s.setPosNo(String.format("%03d", pos));
				s.setRequirement(parts.length > 1 && !parts[1].isEmpty() ? parts[1] : "O");
				// For max use, a number stands for itself and a value starting with ">" means
				// unbounded (Integer.MAX_VALUE). An empty or absent field means 1, and any other
				// non-numeric text throws NumberFormatException.
				s.setMaxUse(parts.length > 2 && !parts[2].isEmpty() && !parts[2].startsWith(">") ? Integer.parseInt(parts[2]) : (parts.length > 2 && parts[2].startsWith(">") ? Integer.MAX_VALUE : 1));
				s.setLoopLevel(level);
				s.setStartsLoopID(startsLoop);
				s.setName(sef.getDefinitions(".TEXT,SEGS").get(s.getSegmentID()));
				// The loop start is taken only by the first segment after its "{", then cleared.
				startsLoop = null;
				list.add(s);
				i = end;
			}
		}
		return list;
	}

	@Override
	public EDISegment getSegment(String segmentID) {
		if (!sef.getDefinitions(".SEGS").containsKey(segmentID)) {
			return null;
		}
		EDISegment s = new EDISegment();
		s.setSegmentID(segmentID);
		s.setReleaseUID(version(sef));
		s.setName(sef.getDefinitions(".TEXT,SEGS").get(segmentID));
		return s;
	}

	@Override
	public List<EDISegmentDataElement> getSegmentElements(String segmentID) {
		return elements(sef.getDefinitions(".SEGS").get(segmentID), segmentID);
	}

	/** The elements of a segment or composite definition, numbered from 1. */
	private List<EDISegmentDataElement> elements(String def, String parentID) {
		List<EDISegmentDataElement> list = new ArrayList<EDISegmentDataElement>();
		if (def == null) {
			return list;
		}
		// Text from the first "+" on holds rules rather than elements, so it is cut off before
		// matching.
		int plus = def.indexOf('+');
		Matcher m = REF.matcher(plus >= 0 ? def.substring(0, plus) : def);
		int ref = 0;
		Map<String, String> elms = sef.getDefinitions(".ELMS");
		Map<String, String> names = sef.getDefinitions(".TEXT,ELMS");
		while (m.find()) {
			String[] parts = m.group(1).split(",", -1);
			String id = parts[0].split("[*@]")[0];
			EDISegmentDataElement e = new EDISegmentDataElement();
			e.setSegmentID(parentID);
			e.setReleaseUID(version(sef));
			e.setRefNo(++ref);
			e.setDataElementID(id);
			e.setRequirement(parts.length > 1 && !parts[1].isEmpty() ? parts[1] : "O");
			// Unlike the segment max use, a ">" repetition here falls back to 1.
			e.setMaxRepetition(parts.length > 2 && !parts[2].isEmpty() && !parts[2].startsWith(">") ? Integer.parseInt(parts[2]) : 1);
			// Composite IDs normally have no .TEXT,ELMS entry, so their names are taken from
			// .TEXT,COMS.
			e.setName(names.containsKey(id) ? names.get(id) : sef.getDefinitions(".TEXT,COMS").get(id));
			String elm = elms.get(id);
			if (elm != null) {
				// An .ELMS entry such as "AN,1,35" gives type AN, minimum 1 and maximum 35.
				// Missing lengths become 0, and non-numeric lengths throw NumberFormatException.
				String[] t = elm.split(",");
				e.setType(t[0]);
				e.setMinLength(t.length > 1 ? Integer.parseInt(t[1].trim()) : 0);
				e.setMaxLength(t.length > 2 ? Long.parseLong(t[2].trim()) : 0);
			}
			// An ID listed in .COMS expands through elements into its own element list, numbered
			// from 1 under the composite; other IDs get an empty list.
			List<EDISegmentDataElement> comps = getCompositeElements(id);
			e.setCompositeElements(comps);
			e.setHasChildren(!comps.isEmpty());
			list.add(e);
		}
		return list;
	}

	public List<EDISegmentDataElement> getCompositeElements(String compositeId) {
		return sef.getDefinitions(".COMS").containsKey(compositeId) ? elements(sef.getDefinitions(".COMS").get(compositeId), compositeId)
				: new ArrayList<EDISegmentDataElement>();
	}

	/** The relational rules written after "+" in the segment definition, one per rule. */
	@Override
	public List<EDISegmentRule> getSegmentRules(String segmentID) {
		return rules(sef.getDefinitions(".SEGS").get(segmentID), segmentID);
	}

	@Override
	public List<EDISegmentRule> getCompositeRules(String compositeID) {
		return rules(sef.getDefinitions(".COMS").get(compositeID), compositeID);
	}

	private List<EDISegmentRule> rules(String def, String id) {
		List<EDISegmentRule> list = new ArrayList<EDISegmentRule>();
		// A missing definition or one without "+" yields no rules.
		int plus = def == null ? -1 : def.indexOf('+');
		if (plus < 0) {
			return list;
		}
		int uid = 0;
		// Each "+"-separated piece becomes one rule, with UIDs counting from 1. Empty pieces from
		// a doubled "+" are skipped without using up a number.
		for (String rule : def.substring(plus + 1).split("\\+")) {
			if (!rule.isEmpty()) {
				EDISegmentRule r = new EDISegmentRule();
				r.setSegmentRuleUID(++uid);
				r.setSegmentID(id);
				r.setReleaseUID(version(sef));
				r.setRuleText(rule);
				list.add(r);
			}
		}
		return list;
	}

	/** The codes of the element from .CODES ("id=code1,code2,..."; a "~" separates code from description). */
	@Override
	public List<CodeListEntry> getCodeList(String dataElementID, String releaseUID, String txnSetId, Field field) {
		List<CodeListEntry> list = new ArrayList<CodeListEntry>();
		String codes = sef.getDefinitions(".CODES").get(dataElementID);
		if (codes != null) {
			// For example, "A~Active,B" gives code A with description "Active" and code B with an
			// empty description.
			for (String code : codes.split(",")) {
				if (!code.isEmpty()) {
					int tilde = code.indexOf('~');
					list.add(tilde < 0 ? new CodeListEntry(code, "") : new CodeListEntry(code.substring(0, tilde), code.substring(tilde + 1)));
				}
			}
		}
		return list;
	}

	/** An SEF file carries no special record mapping conditions. */
	@Override
	public Map<String, Map<String, String>> getSpecialRecMapConds(String releaseUID, String txnSetId, String loopId, String segId,
			String segNm, String posNo) {
		// A new empty map is returned on each call.
		return new HashMap<String, Map<String, String>>();
	}

	public String getType() {
		return type;
	}
}
