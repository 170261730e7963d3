/*
 * Reads an EDI standards repository over JDBC and turns its rows into EDI model objects:
 * standards, releases, messages, message segments, data elements, composites, rules, code lists,
 * segments and special record-map conditions. Every query method takes its own pooled connection
 * from the stored properties and closes it through the inherited close helper in a finally block;
 * any failure is rethrown as a RepositoryException with a localized key. The constructor checks
 * once whether the database has the HIPAA context tables, and that flag then picks the SQL used
 * for message segments and code lists. Code-list lookups build a slash-joined context key from the
 * field's parent (sequence, position, reference number, area, composite sequence) and serve it
 * from per-instance caches, loading a whole transaction set's lists at once on a HIPAA cache miss.
 */
package com.norsalor.bridgegate.importUtils.dr.edi;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.db.DBPool;
import com.norsalor.bridgegate.importUtils.dr.DocRepAccessor;
import com.norsalor.bridgegate.importUtils.dr.RepositoryException;
import com.norsalor.bridgegate.importUtils.dr.sef.SEF;
import com.norsalor.bridgegate.localization.LocalizedText;
import com.norsalor.bridgegate.template.IEDIFieldGroup;
import com.norsalor.bridgegate.template.IEDIFieldParent;
import com.norsalor.bridgegate.util.SoftHashMap;

import java.lang.ref.SoftReference;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EDIDocRepAccessor extends DocRepAccessor implements IEDIDocRepAccessor {

	/**
	 * Width that reference numbers are zero-padded to, and the number of characters cut from a
	 * name after the segment ID when a reference number is parsed from it.
	 */
	private static final int REFERENCE_NUMBER_LENGTH = 2;
	/**
	 * Connection properties handed to DBPool on every query; each method opens and closes its own
	 * connection from them.
	 */
	private HashMap dbProps;
	/**
	 * Kept in insertion order; no code in this class adds to it, so getWarnings returns whatever
	 * other code has put here.
	 */
	private Set<String> warnings = new LinkedHashSet<String>();
	/**
	 * Minimum position-number widths used by fixPositionNumber for releases whose ID starts with
	 * 4010 or 5010.
	 */
	private static final int MIN_POSITION_NUMBER_LENGTH_4010 = 3;
	private static final int MIN_POSITION_NUMBER_LENGTH_5010 = 4;
	/**
	 * Upper bound on codeListCache entries; the access-ordered map drops its least recently used
	 * key once this is exceeded.
	 */
	private static final int MAX_CODE_LIST_ENTRIES = 50;
	/**
	 * Set once by the constructor and read by getMessageSegments, getCodeList and
	 * getCodeListFromDB to choose between the HIPAA context tables and the plain tables.
	 */
	private boolean useSpecialEDITables = false;
	/**
	 * Matches names such as "BHT01-Code": capital letters, exactly two digits, a hyphen and at
	 * least one more character; group 1 yields the segment ID ("BHT").
	 */
	private static final String SEGMENT_ID_PATTERN = "^([A-Z]+)([0-9]{2})([-]).+";
	private static final Pattern segmentIdPattern = Pattern.compile(SEGMENT_ID_PATTERN);
	/**
	 * Matches names of the form letters, space, bracketed number, hyphen, ID, then more text; for
	 * "L [2]-2000A Billing" group 3 is "2000A", which parseLoopId returns.
	 */
	private static final String LOOP_ID_PATTERN = "^([A-Z]+)(\\s\\[[0-9]+\\])[-]([A-Z0-9]+).+";
	private static final Pattern loopIdPattern = Pattern.compile(LOOP_ID_PATTERN);
	/**
	 * Per transaction-set maps of context key to code list, filled in one query on first use by
	 * getHipaaCodeLists.
	 */
	private Map<String, Map<String, List<CodeListEntry>>> hipaaCodeListCache = new SoftHashMap<>();
	/**
	 * Per transaction-set maps of data element ID to header code list, filled by
	 * getHipaaHeaderCodeLists.
	 */
	private Map<String, Map<String, List<CodeListEntry>>> hipaaHeaderCodeListCache = new SoftHashMap<>();
	/**
	 * Access-ordered (third constructor argument true) so every get refreshes an entry, making
	 * removeEldestEntry evict the least recently read key; values sit behind SoftReferences and
	 * may be cleared by the garbage collector.
	 */
	private Map<String, SoftReference<List<CodeListEntry>>> codeListCache = new LinkedHashMap<String, SoftReference<List<CodeListEntry>>>(10, .75F, true) {

        @Override
        protected boolean removeEldestEntry(java.util.Map.Entry<String, SoftReference<List<CodeListEntry>>> eldest) {
            // Called after each put; returning true removes the eldest entry, so the map holds at
            // most 50 keys.
            return this.size() > MAX_CODE_LIST_ENTRIES;
        }
    };
	
	/**
	 * Probes the schema through DatabaseMetaData before any query runs, since the choice of
	 * code-list and segment SQL depends on it.
	 */
	public EDIDocRepAccessor(HashMap props) {
		super();
		dbProps = props;
		PreparedStatement stmt = null;
		Connection dbConn = null;
		ResultSet rs = null;
		try {
			dbConn = DBPool.getConnection(dbProps);
			DatabaseMetaData dbm = dbConn.getMetaData();
			//need to detect the type of tables to be used for the retrieval of the code list determining if it is a hipaa doc repository database.
            rs = dbm.getTables(null, null, "MESSAGE_SEGMENT_CONTEXT", null);
            // A single matching row from getTables is enough to treat the repository as the HIPAA
            // layout.
            if (rs.next()) {
            	useSpecialEDITables = true;//The hipaa databases contains a table called MESSAGE_SEGMENT_CONTEXT
            }
		} catch (Exception e) {
			useSpecialEDITables = false;//if the MESSAGE_SEGMENT_CONTEXT table does not exist then this is not hipaa so we'll use the original tables
		} finally {
			try {
				// Closing failures are swallowed so the constructor never throws; stmt is still
				// null here and the helper receives it as such.
				close(stmt, dbConn, rs);
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Returns two results through one-element arrays; arrays that are null or of any other length
	 * make the method return without querying.
	 */
	@Override
	public void getStandardAndRelease(String releaseUID, EDIStandard[] standardRef, EDIRelease[] releaseRef)
			throws RepositoryException {
		if (standardRef == null || standardRef.length != 1)
			return;
		if (releaseRef == null || releaseRef.length != 1)
			return;

		PreparedStatement stmt = null;
		ResultSet rst = null;
		Connection dbConn = null;
		try {
			String sql = "SELECT STANDARD.RESPONSIBLE_AGENCY_CODE, STANDARD.DESCRIPTION, RELEASE.* FROM STANDARD INNER JOIN RELEASE ON RELEASE.STANDARD_ID = STANDARD.STANDARD_ID WHERE RELEASE_UID = ?";

			dbConn = DBPool.getConnection(dbProps);
			stmt = dbConn.prepareStatement(sql);

			stmt.setString(1, releaseUID);

			rst = stmt.executeQuery();
			EDIStandard standard = null;
			EDIRelease release = null;

			// Only the first row is read; if the release UID matches nothing, both output slots
			// are set to null rather than left untouched.
			if (rst.next()) {
				standard = new EDIStandard();
				// STANDARD_ID comes from the RELEASE.* columns of the join, so the standard and
				// release objects share the same ID value.
				standard.setStandardID(rst.getString("STANDARD_ID"));
				standard.setResponsibleAgencyCode(rst.getString("RESPONSIBLE_AGENCY_CODE"));
				standard.setDescription(rst.getString("DESCRIPTION"));

				release = new EDIRelease();
				release.setReleaseUID(rst.getString("RELEASE_UID"));
				release.setReleaseVersion(rst.getString("RELEASE_VERSION"));
				release.setStandardID(rst.getString("STANDARD_ID"));
			}

			standardRef[0] = standard;
			releaseRef[0] = release;

		} catch (Exception ex) {
			throw new RepositoryException(LocalizedText.encodeKey("ERR_ACCESS_EDI_SDR"), ex);
		} finally {
			close(stmt, dbConn, rst);
		}
	}

	@Override
	public SEF getSef() {
		// HIPAA or plain EDI repositories carry no SEF content, so this accessor refuses the call.
		throw new UnsupportedOperationException("this only pertains to the SefDocRepAccessor");
	}

	@Override
	public Set<String> getErrors() {
		// This accessor keeps no error set; callers get null, not an empty set.
		return null;

	}

	@Override
	public Set<String> getWarnings() {
		return warnings;
	}

	/**
	 * Lists every row of the STANDARD table with only its ID and description filled; an empty
	 * table gives an empty list.
	 */
	public List<EDIStandard> getStandards() throws RepositoryException {
		List<EDIStandard> retList = new ArrayList<EDIStandard>();

		PreparedStatement stmt = null;
		ResultSet rst = null;
		Connection dbConn = null;
		try {
			String sql = "SELECT * FROM STANDARD";

			dbConn = DBPool.getConnection(dbProps);
			stmt = dbConn.prepareStatement(sql);

			rst = stmt.executeQuery();
			EDIStandard std = null;

			while (rst.next()) {
				std = new EDIStandard();
				std.setStandardID(rst.getString("STANDARD_ID"));
				std.setDescription(rst.getString("DESCRIPTION"));
				retList.add(std);
			}

		} catch (Exception ex) {
			throw new RepositoryException(LocalizedText.encodeKey("ERR_ACCESS_EDI_SDR"), ex);
		} finally {
			close(stmt, dbConn, rst);
		}
		return retList;
	}

	public List<EDIRelease> getReleases(String standardID) throws RepositoryException {
		List<EDIRelease> retList = new ArrayList<EDIRelease>();

		PreparedStatement stmt = null;
		ResultSet rst = null;
		Connection dbConn = null;
		try {
			// Results are sorted by RELEASE_VERSION, which getRelease relies on to pick its first
			// entry.
			String sql = "SELECT * FROM RELEASE WHERE STANDARD_ID = ? ORDER BY RELEASE_VERSION";

			dbConn = DBPool.getConnection(dbProps);
			stmt = dbConn.prepareStatement(sql);

			stmt.setString(1, standardID);

			rst = stmt.executeQuery();
			EDIRelease rls = null;

			while (rst.next()) {
				rls = new EDIRelease();
				rls.setReleaseUID(rst.getString("RELEASE_UID"));
				rls.setReleaseVersion(rst.getString("RELEASE_VERSION"));
				rls.setStandardID(rst.getString("STANDARD_ID"));
				retList.add(rls);
			}

		} catch (Exception ex) {
			throw new RepositoryException(LocalizedText.encodeKey("ERR_ACCESS_EDI_SDR"), ex);
		} finally {
			close(stmt, dbConn, rst);
		}
		return retList;
	}

	/**
	 * Returns the first release by version order, or null when the standard has none (the get(0)
	 * failure is caught) or when the query fails.
	 */
	public EDIRelease getRelease(String standardID) throws RepositoryException {
		try {
			return getReleases(standardID).get(0);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Builds a segment ID to name map; if the same ID appears under several releases, the row read
	 * last wins.
	 */
	public HashMap<String, String> getSegmentNames() throws RepositoryException {
		HashMap<String, String> retMap = new HashMap<String, String>();

		PreparedStatement stmt = null;
		ResultSet rst = null;
		Connection dbConn = null;
		try {
			String sql = "SELECT SEGMENT_ID,NAME FROM SEGMENT";

			dbConn = DBPool.getConnection(dbProps);
			stmt = dbConn.prepareStatement(sql);

			rst = stmt.executeQuery();

			while (rst.next()) {
				String seg = rst.getString("SEGMENT_ID");
				String name = rst.getString("NAME");
				retMap.put(seg, name);
			}

		} catch (Exception ex) {
			throw new RepositoryException(LocalizedText.encodeKey("ERR_ACCESS_EDI_SDR"), ex);
		} finally {
			close(stmt, dbConn, rst);
		}
		return retMap;
	}

	/**
	 * Returns the messages of one release with ID, release and name only; getMessage also fills
	 * the functional group and industry IDs.
	 */
	public List<EDIMessage> getMessages(String releaseUID) throws RepositoryException {
		List<EDIMessage> retList = new ArrayList<EDIMessage>();

		PreparedStatement stmt = null;
		ResultSet rst = null;
		Connection dbConn = null;
		try {
			String sql = "SELECT TRX_SET_ID, RELEASE_UID, NAME FROM MESSAGE WHERE RELEASE_UID = ?";

			dbConn = DBPool.getConnection(dbProps);
			stmt = dbConn.prepareStatement(sql);

			stmt.setString(1, releaseUID);

			rst = stmt.executeQuery();
			EDIMessage msg = null;

			while (rst.next()) {
				msg = new EDIMessage();
				msg.setTrxSetID(rst.getString("TRX_SET_ID"));
				msg.setReleaseUID(rst.getString("RELEASE_UID"));
				msg.setName(rst.getString("NAME"));
				retList.add(msg);
			}

		} catch (Exception ex) {
			throw new RepositoryException(LocalizedText.encodeKey("ERR_ACCESS_EDI_SDR"), ex);
		} finally {
			close(stmt, dbConn, rst);
		}
		return retList;
	}

	@Override
	public EDIMessage getMessage(String txnSetId) throws RepositoryException {
		// Created up front so a transaction set ID with no row yields an empty EDIMessage instead
		// of null.
		EDIMessage msg = new EDIMessage();

		PreparedStatement stmt = null;
		ResultSet rst = null;
		Connection dbConn = null;
		try {
			String sql = "SELECT TRX_SET_ID, RELEASE_UID, NAME, FUNCT_GROUP_ID, VER_REL_INDUSTRY_ID  FROM MESSAGE WHERE TRX_SET_ID = ?";

			dbConn = DBPool.getConnection(dbProps);
			stmt = dbConn.prepareStatement(sql);

			stmt.setString(1, txnSetId);

			rst = stmt.executeQuery();

			if (rst.next()) {
				msg.setTrxSetID(rst.getString("TRX_SET_ID"));
				msg.setReleaseUID(rst.getString("RELEASE_UID"));
				msg.setName(rst.getString("NAME"));
				msg.setFunctGroupId(rst.getString("FUNCT_GROUP_ID"));
				msg.setVerRelIndustryId(rst.getString("VER_REL_INDUSTRY_ID"));

			}

		} catch (Exception ex) {
			throw new RepositoryException(LocalizedText.encodeKey("ERR_ACCESS_EDI_SDR"), ex);
		} finally {
			close(stmt, dbConn, rst);
		}
		return msg;
	}

	/**
	 * Segment order follows AREA then POS_NO in both branches; the HIPAA branch also supplies a
	 * SEQUENCE column used to match context rows.
	 */
	@Override
	public List<EDIMessageSegment> getMessageSegments(String trxSetID) throws RepositoryException {
		List<EDIMessageSegment> retList = new ArrayList<EDIMessageSegment>();

		PreparedStatement stmt = null;
		ResultSet rst = null;
		Connection dbConn = null;
		try {
			String sql=null;
			if(useSpecialEDITables){// this special statement pulls several records back from the hipaa database specially designed 
				// Inner-joins each MESSAGE_SEGMENT row to its context row of note type 'A' and
				// record type 'B'; the context POS is exposed as POS_NO, the segment's own
				// position as SEQ, and the context note as NAME, so segments without such a
				// context row are left out.
				sql = "SELECT MS.TRX_SET_ID, MS.RELEASE_UID, MS.AREA, MS.POS_NO AS SEQ, MS.SEGMENT_ID, MS.REQUIREMENT, MS.MAX_USE, MS.LOOP_LEVEL, ";
				sql += "MS.STARTS_LOOP_ID, MSC.POS AS POS_NO, MSC.NOTE AS NAME, MSC.SEQUENCE ";
				sql += "FROM (SELECT TRX_SET_ID, RELEASE_UID, AREA, POS_NO, SEGMENT_ID, REQUIREMENT, MAX_USE, LOOP_LEVEL, STARTS_LOOP_ID ";
				sql += "FROM MESSAGE_SEGMENT WHERE TRX_SET_ID = ?) MS ";
				sql += "JOIN (SELECT AREA, SEQUENCE, POS, NOTE FROM MESSAGE_SEGMENT_CONTEXT WHERE TXN_SET_ID = ? AND NOTE_TYPE = 'A' AND RECORD_TYPE = 'B') MSC ";
				sql += "ON (MS.AREA = MSC.AREA AND MS.POS_NO = MSC.SEQUENCE) ORDER BY MS.AREA, POS_NO";
				dbConn = DBPool.getConnection(dbProps);
				stmt = dbConn.prepareStatement(sql);
				// The same transaction set ID binds both subqueries, the second filtering on the
				// TXN_SET_ID column.
				stmt.setString(1, trxSetID);
				stmt.setString(2, trxSetID);
				rst = stmt.executeQuery();
			}else{// this statement was the original designed to handle the transaction message segments
				sql = "SELECT MESSAGE_SEGMENT.*, SEGMENT.NAME FROM MESSAGE_SEGMENT ";
				sql += "INNER JOIN SEGMENT ON SEGMENT.SEGMENT_ID = MESSAGE_SEGMENT.SEGMENT_ID ";
				sql += "AND SEGMENT.RELEASE_UID = MESSAGE_SEGMENT.RELEASE_UID ";
				sql += "WHERE TRX_SET_ID = ?  ORDER BY AREA, POS_NO";
				dbConn = DBPool.getConnection(dbProps);
				stmt = dbConn.prepareStatement(sql);
				stmt.setString(1, trxSetID);
				rst = stmt.executeQuery();
			}

			while (rst != null && rst.next()) {
				EDIMessageSegment msgSgmt = new EDIMessageSegment();
				msgSgmt.setTrxSetID(rst.getString("TRX_SET_ID"));
				msgSgmt.setReleaseUID(rst.getString("RELEASE_UID"));
				msgSgmt.setArea(rst.getString("AREA"));
				// In the HIPAA branch this is the context position, not MESSAGE_SEGMENT.POS_NO.
				msgSgmt.setPosNo(rst.getString("POS_NO"));
				msgSgmt.setSegmentID(rst.getString("SEGMENT_ID"));
				msgSgmt.setRequirement(rst.getString("REQUIREMENT"));
				msgSgmt.setMaxUse(rst.getInt("MAX_USE"));
				msgSgmt.setLoopLevel(rst.getInt("LOOP_LEVEL"));
				msgSgmt.setStartsLoopID(rst.getString("STARTS_LOOP_ID"));
				msgSgmt.setName(rst.getString("NAME"));
				// Only the HIPAA query selects SEQUENCE; reading it in the other branch would fail
				// the column lookup.
				if(useSpecialEDITables){
					msgSgmt.setSequence(rst.getString("SEQUENCE"));
				}
				retList.add(msgSgmt);
			}

		} catch (Exception ex) {
			throw new RepositoryException(LocalizedText.encodeKey("ERR_ACCESS_EDI_SDR"), ex);
		} finally {
			close(stmt, dbConn, rst);
		}
		return retList;
	}

	/**
	 * Delegates with -1, which drops the release filter so elements of every release are returned.
	 */
	@Override
	public List<EDISegmentDataElement> getSegmentElements(String segmentID) throws RepositoryException {
		return getSegmentElements(segmentID, -1);
	}

	/**
	 * 
	 * @param segmentID
	 * @param releaseUID
	 *            -1 for all
	 * @throws RepositoryException
	 */
	public List<EDISegmentDataElement> getSegmentElements(String segmentID, int releaseUID) throws RepositoryException {
		List<EDISegmentDataElement> retList = new ArrayList<EDISegmentDataElement>();

		PreparedStatement stmt = null;
		ResultSet rst = null;
		Connection dbConn = null;
		try {
			String sql = "SELECT SEGMENT_DATA_ELEMENT.*, DATA_ELEMENT.NAME, DATA_ELEMENT.TYPE, DATA_ELEMENT.MIN_LENGTH, DATA_ELEMENT.MAX_LENGTH "
					+ "FROM SEGMENT_DATA_ELEMENT "
					+ "INNER JOIN DATA_ELEMENT ON DATA_ELEMENT.DATA_ELEMENT_ID = SEGMENT_DATA_ELEMENT.DATA_ELEMENT_ID "
					+ "AND DATA_ELEMENT.RELEASE_UID = SEGMENT_DATA_ELEMENT.RELEASE_UID ";

			// The release filter and its second bind parameter are added together; both checks
			// must stay in step or the statement gets a missing or extra parameter.
			if (releaseUID != -1) {
				sql += "WHERE SEGMENT_ID = ? AND SEGMENT_DATA_ELEMENT.RELEASE_UID = ? ORDER BY REF_NO";
			} else {
				sql += "WHERE SEGMENT_ID = ? ORDER BY REF_NO";
			}

			dbConn = DBPool.getConnection(dbProps);
			stmt = dbConn.prepareStatement(sql);

			stmt.setString(1, segmentID);

			if (releaseUID != -1)
				stmt.setInt(2, releaseUID);

			rst = stmt.executeQuery();
			EDISegmentDataElement sgmtElem = null;

			while (rst.next()) {
				sgmtElem = new EDISegmentDataElement();
				sgmtElem.setSegmentID(rst.getString("SEGMENT_ID"));
				sgmtElem.setReleaseUID(rst.getString("RELEASE_UID"));
				sgmtElem.setRefNo(rst.getInt("REF_NO"));
				sgmtElem.setDataElementID(rst.getString("DATA_ELEMENT_ID"));
				sgmtElem.setRequirement(rst.getString("REQUIREMENT"));
				sgmtElem.setName(rst.getString("NAME"));
				sgmtElem.setType(rst.getString("TYPE"));
				sgmtElem.setMinLength(rst.getInt("MIN_LENGTH"));
				sgmtElem.setMaxLength(rst.getLong("MAX_LENGTH"));
				// REPETITION_COUNT may be absent from SEGMENT_DATA_ELEMENT; the column lookup then
				// throws and the element defaults to one repetition.
				int maxRep = 1;
				try {
					maxRep = rst.getInt("REPETITION_COUNT");
				} catch (Exception e) {
					maxRep = 1;
				}
				sgmtElem.setMaxRepetition(maxRep);
				// Runs a separate composite query, on another pooled connection, for each element
				// row while this result set is still open; an element counts as having children
				// when that query returns any rows.
				sgmtElem.setCompositeElements(getCompositeElements(sgmtElem.getDataElementID()));
				sgmtElem.setHasChildren(sgmtElem.getCompositeElements().size() > 0);
				retList.add(sgmtElem);
			}

		} catch (Exception ex) {
			throw new RepositoryException(LocalizedText.encodeKey("ERR_ACCESS_EDI_SDR"), ex);
		} finally {
			close(stmt, dbConn, rst);
		}
		return retList;
	}

	/**
	 * The composite ID is matched against COMPOSITE_ELEMENT_DETL with no release filter and no
	 * ORDER BY, so sub-elements come back in database order across all releases.
	 */
	public List<EDISegmentDataElement> getCompositeElements(String compositeId) throws RepositoryException {
		List<EDISegmentDataElement> retList = new ArrayList<EDISegmentDataElement>();

		PreparedStatement stmt = null;
		ResultSet rst = null;
		Connection dbConn = null;
		try {
			String sql = "SELECT a.RELEASE_UID, a.REF_NO, a.REQUIREMENT, b.DATA_ELEMENT_ID, b.NAME, b.TYPE, b.MIN_LENGTH, b.MAX_LENGTH "
					+ "FROM COMPOSITE_ELEMENT_DETL a, DATA_ELEMENT b "
					+ "WHERE a.DATA_ELEMENT_ID = b.DATA_ELEMENT_ID " + "AND a.COMPOSITE_ELEMENT_ID = ?";

			dbConn = DBPool.getConnection(dbProps);
			stmt = dbConn.prepareStatement(sql);

			stmt.setString(1, compositeId);

			rst = stmt.executeQuery();
			EDISegmentDataElement sgmtElem = null;

			while (rst.next()) {
				sgmtElem = new EDISegmentDataElement();
				sgmtElem.setReleaseUID(rst.getString("RELEASE_UID"));
				sgmtElem.setRefNo(rst.getInt("REF_NO"));
				sgmtElem.setDataElementID(rst.getString("DATA_ELEMENT_ID"));
				sgmtElem.setRequirement(rst.getString("REQUIREMENT"));
				sgmtElem.setName(rst.getString("NAME"));
				sgmtElem.setType(rst.getString("TYPE"));
				sgmtElem.setMinLength(rst.getInt("MIN_LENGTH"));
				sgmtElem.setMaxLength(rst.getLong("MAX_LENGTH"));
				// Sub-elements of a composite are always given a repetition count of one.
				sgmtElem.setMaxRepetition(1);
				retList.add(sgmtElem);
			}

		} catch (Exception ex) {
			throw new RepositoryException(LocalizedText.encodeKey("ERR_ACCESS_EDI_SDR"), ex);
		} finally {
			close(stmt, dbConn, rst);
		}
		return retList;
	}


	/**
	 * 
	 * @param segmentID
	 * @throws RepositoryException
	 */
	@Override
	public List<EDISegmentRule> getSegmentRules(String segmentID) throws RepositoryException {
		// Delegates with -1, so rules from all releases are returned.
		return getSegmentRules(segmentID, -1);
	}


	/**
	 * 
	 * @param segmentID
	 * @param releaseUID
	 *            -1 for all
	 * @throws RepositoryException
	 */
	public List<EDISegmentRule> getSegmentRules(String segmentID, int releaseUID) throws RepositoryException {
		List<EDISegmentRule> retList = new ArrayList<EDISegmentRule>();

		PreparedStatement stmt = null;
		ResultSet rst = null;
		Connection dbConn = null;
		try {
			String sql;
			// As in getSegmentElements, the release clause and the second bind parameter are added
			// under the same condition.
			if (releaseUID != -1) {
				sql = "SELECT * FROM SEGMENT_RULE WHERE SEGMENT_ID = ? AND RELEASE_UID = ?";
			} else {
				sql = "SELECT * FROM SEGMENT_RULE WHERE SEGMENT_ID = ?";
			}

			dbConn = DBPool.getConnection(dbProps);
			stmt = dbConn.prepareStatement(sql);

			stmt.setString(1, segmentID);

			if (releaseUID != -1)
				stmt.setInt(2, releaseUID);

			rst = stmt.executeQuery();
			EDISegmentRule sgmtRule = null;

			while (rst.next()) {
				sgmtRule = new EDISegmentRule();
				sgmtRule.setSegmentRuleUID(rst.getInt("SEGMENT_RULE_UID"));
				sgmtRule.setSegmentID(rst.getString("SEGMENT_ID"));
				sgmtRule.setReleaseUID(rst.getString("RELEASE_UID"));
				sgmtRule.setRuleText(rst.getString("RULE_TEXT"));
				retList.add(sgmtRule);
			}

		} catch (Exception ex) {
			throw new RepositoryException(LocalizedText.encodeKey("ERR_ACCESS_EDI_SDR"), ex);
		} finally {
			close(stmt, dbConn, rst);
		}
		return retList;
	}

	/**
	 * 
	 * @param compositeID
	 * @throws RepositoryException
	 */
	@Override
	public List<EDISegmentRule> getCompositeRules(String compositeID) throws RepositoryException {
		// Composite rules reuse EDISegmentRule: the composite rule UID and composite ID land in
		// the segment-rule fields.
		List<EDISegmentRule> retList = new ArrayList<EDISegmentRule>();

		PreparedStatement stmt = null;
		ResultSet rst = null;
		Connection dbConn = null;
		try {
			String sql = "SELECT * FROM COMPOSITE_RULE WHERE COMPOSITE_ID = ?";

			dbConn = DBPool.getConnection(dbProps);
			stmt = dbConn.prepareStatement(sql);

			stmt.setString(1, compositeID);

			rst = stmt.executeQuery();
			EDISegmentRule sgmtRule = null;

			while (rst.next()) {
				sgmtRule = new EDISegmentRule();
				sgmtRule.setSegmentRuleUID(rst.getInt("COMPOSITE_RULE_UID"));
				sgmtRule.setSegmentID(rst.getString("COMPOSITE_ID"));
				sgmtRule.setReleaseUID(rst.getString("RELEASE_UID"));
				sgmtRule.setRuleText(rst.getString("RULE_TEXT"));
				retList.add(sgmtRule);
			}

		} catch (Exception ex) {
			throw new RepositoryException(LocalizedText.encodeKey("ERR_ACCESS_EDI_SDR"), ex);
		} finally {
			close(stmt, dbConn, rst);
		}
		return retList;
	}

	
	/**
	 * Resolves the two-character reference number for a field: a field group parent (only when not
	 * in composite mode) supplies its own number and name, otherwise the field does; null, "0" or
	 * "00" triggers parsing it from the name instead.
	 */
	private String checkReferenceNumber(Field field, String segmentId, IEDIFieldParent fieldParent, boolean composite) {
		String referenceNumber = "";
		String name = "";
		boolean isParentFieldGroup = false;
		if (!composite && fieldParent != null && fieldParent instanceof IEDIFieldGroup) {
			IEDIFieldGroup group = (IEDIFieldGroup) fieldParent;
			referenceNumber = group.getReferenceNumber();
			name = group.getName();
			isParentFieldGroup = true;
		} else {
			referenceNumber = field.getReferenceNumber();
			name = field.getDescr();
		}

		// A stored "0" or "00" is treated the same as a missing number.
		if (referenceNumber == null || referenceNumber.equals("0") || referenceNumber.equals("00")) {
			// In composite mode the field's description is parsed, and isParentFieldGroup is
			// always false here, so only the segment-prefix rule of parseRefNumberFromName can
			// apply.
			if(composite){
				referenceNumber = parseRefNumberFromName(field.getDescr(), segmentId, fieldParent, isParentFieldGroup);
			}else{
				referenceNumber = parseRefNumberFromName(name, segmentId, fieldParent, isParentFieldGroup);
			}
		}

		return referenceNumber;
	}

	/**
	 * Returns null when the name or segment ID is null or neither rule matches.
	 */
	private String parseRefNumberFromName(String name, String segmentId, IEDIFieldParent fieldParent,
			boolean isParentFieldGroup) {
		String referenceNumber = null;

		if (name != null && segmentId != null) {
			// Takes the text after the last "(" up to the closing ")": for a group named "Code
			// (03)" the result is "03".
			if (isParentFieldGroup && name.endsWith(")")) {
				referenceNumber = name.substring(name.lastIndexOf("(") + 1, name.length() - 1);

			} else if (name.startsWith(segmentId)) {
				// Takes the two characters right after the segment ID prefix: segment "BHT" with
				// name "BHT02-Purpose" gives "02"; the name must have at least two characters
				// after the prefix, or substring throws.
				referenceNumber = name.substring(segmentId.length(), segmentId.length() + REFERENCE_NUMBER_LENGTH);
			}
		}
		return referenceNumber;
	}

	/**
	 * Prefers the parent's segment ID; only when that is null or empty is it taken from the group
	 * name or field name via segmentIdPattern.
	 */
	private String getSegmentId(Field field, IEDIFieldParent parent) {
		String segmentId = parent.getSegmentId();

		if ((segmentId == null || segmentId.isEmpty())) {
			String name = null;
			if (parent != null && parent instanceof IEDIFieldGroup) {
				IEDIFieldGroup group = (IEDIFieldGroup) parent;
				name = group.getName();
			} else {
				name = field.getName();
			}
			
			// If the name does not match, the original null or empty value is returned.
			Matcher m = segmentIdPattern.matcher(name);
			if (m.matches()) {
				segmentId = m.group(1);
			} 
		}
		
		return segmentId;
	}

	/**
	 * Joins each value with a trailing slash, so {"R","T",null} becomes "R/T/null/"; null elements
	 * print as "null", which keeps keys built here and in getCodeListCache comparable.
	 */
	public String generateKey(String[] props){
		StringBuilder sb = new StringBuilder();
		for(String property :props){
			sb.append(property).append("/");
		}
		return sb.toString();
	}
	/**
	 * Looks up the AREA of a message segment by transaction set, position, segment ID and loop
	 * start; returns null when no row matches and the first AREA when several do.
	 */
	public String getAreaFromDB(String txnSetId, String positionNumber, String segmentId, String loopId) throws RepositoryException{
		
		PreparedStatement stmt = null;
		ResultSet rst = null;
		Connection dbConn = null;
		try {
			
			String sql = "SELECT AREA FROM MESSAGE_SEGMENT WHERE TRX_SET_ID = ? "; 
			sql+= "AND POS_NO = ? ";
			sql+= "AND SEGMENT_ID = ? ";
			
			// A null loop ID becomes an IS NULL test with no fourth parameter, because binding
			// null with = would match nothing in SQL.
			if(loopId == null){
				sql+= "AND STARTS_LOOP_ID is null";	
			}else{
				sql+="AND STARTS_LOOP_ID = ? ";
			}
			
			dbConn = DBPool.getConnection(dbProps);
			stmt = dbConn.prepareStatement(sql);
			stmt.setString(1, txnSetId);
			stmt.setString(2, fixPositionNumber(txnSetId, positionNumber));
			stmt.setString(3, segmentId);
			if(loopId!= null){
				stmt.setString(4, loopId);
			}

			rst = stmt.executeQuery();				
			
			// Returning inside the try still runs the finally, so the connection is closed on both
			// paths.
			if(!rst.next()){// no area for this
				return null;
			}else{
				 return rst.getString("AREA");
			}
			
		} catch (Exception ex) {
			throw new RepositoryException(LocalizedText.encodeKey("ERR_ACCESS_EDI_SDR"), ex);
		} finally {
			close(stmt, dbConn, rst);
		}


	}
	/**
	 * Uses the parent's stored area when present; otherwise asks the database, which needs a loop
	 * ID that may come from the parent or its parent.
	 */
	private String getArea(String txnSetId, String segmentId, String positionNumber, Field field, IEDIFieldParent fieldParent)
			throws RepositoryException {
		String area = fieldParent.getArea();
		if (area == null || area.isEmpty()) {
			if(fieldParent != null){
				String loopId = fieldParent.getLoopId();
				if(loopId == null){
					// A field group without its own loop ID takes one parsed from its
					// grandparent's name; if that name does not match loopIdPattern the loop ID
					// stays null.
					if(fieldParent instanceof IEDIFieldGroup){//fieldGroups like BHT composite elements have loopids within the Parent
						IEDIFieldParent grandParent = fieldParent.getEDIParent();
						if(grandParent != null){
							loopId = parseLoopId(grandParent.getName());
						}
					}
				}
				area = getAreaFromDB(txnSetId, positionNumber, segmentId, loopId);
			}
		}
		return area;
	}

	/**
	 * Returns group 3 of loopIdPattern, or null when the name does not match; a null name makes
	 * the matcher throw.
	 */
	private String parseLoopId(String name) {
		String loopId = null;
		Matcher m = loopIdPattern.matcher(name);
		if (m.matches()) {
			loopId = m.group(3);
		} 
		return loopId;
	}

	/**
	 * Collects the field's context, builds the cache key, then reads the HIPAA caches or the LRU
	 * cache; the result is never null, an empty list standing in for a miss.
	 */
	@Override
	public List<CodeListEntry> getCodeList(String dataElementID, String releaseUID, String txnSetId, Field field)
			throws RepositoryException {
		String sequence = null;
		String positionNumber = null;
		String referenceNumber = null;
		String area = null;
		String compositeSequence = "";
		if (field != null) {
			IEDIFieldParent parent = field.getEDIFieldParent();
			if (parent != null) {
				sequence = parent.getSequence();
				// Padding uses the release ID: with a "5010" release, position "15" becomes
				// "0015".
				positionNumber = fixPositionNumber(releaseUID, parent.getPositionNumber());
				// Falls back to the parent's sequence only when there is no position number at
				// all.
				if (positionNumber == null && sequence != null && !sequence.isEmpty()) {
					positionNumber = sequence;
				}
				String segmentId = getSegmentId(field, parent);
				// Reference number "1" is padded to "01" so it matches the two-digit
				// REFERENCE_DESIGNATOR values.
				referenceNumber = pad(checkReferenceNumber(field, segmentId, parent, false), REFERENCE_NUMBER_LENGTH);
				// Only field-group parents get a composite sequence; other fields keep "", so they
				// match only context rows whose composite sequence prints as an empty string.
				if(parent instanceof IEDIFieldGroup){
					compositeSequence= pad(checkReferenceNumber(field, segmentId, parent, true), REFERENCE_NUMBER_LENGTH);
				}
				// Area is resolved last because it needs the segment ID and position computed
				// above.
				area = getArea(txnSetId, segmentId, positionNumber, field, parent);
			}
		}
		// The element order here must match the key built per row in getCodeListCache: release,
		// transaction set, data element, sequence, position, reference designator, area, composite
		// sequence.
		String key = generateKey(new String[] {releaseUID+"",txnSetId,dataElementID,sequence,positionNumber,referenceNumber,area,compositeSequence});
		List<CodeListEntry> codeList = new ArrayList<CodeListEntry>(2);
		// HIPAA lookups first try the header code lists, which are keyed only by element ID, and
		// fall back to the context-specific map. A null field skips the header lookup.
		if (useSpecialEDITables && txnSetId != null) {
			codeList = field != null ? getHipaaHeaderCodeLists(txnSetId).get(field.getElementID()) : null;
			if(codeList == null){
				codeList = getHipaaCodeLists(releaseUID, txnSetId).get(key);
			}
		}else{
			// Reached for non-HIPAA repositories and for HIPAA ones when no transaction set ID is
			// given.
			codeList = getCodeListFromOldCache(key,dataElementID,releaseUID,txnSetId,sequence,positionNumber,referenceNumber,area,compositeSequence);
		}

		// Covers a header or context miss, or a null field in the HIPAA branch, so callers always
		// get a list.
		if (codeList == null) {
			codeList = new ArrayList<CodeListEntry>(0);
		}
		return codeList;
	}
	/**
	 * Synchronized on this accessor, so a miss runs its DB query while other cache readers wait;
	 * the key includes context values even though the plain query filters only by data element, so
	 * one list can be stored under several keys.
	 */
	private synchronized List<CodeListEntry> getCodeListFromOldCache(String key,String dataElementID, String releaseUID, String txnSetId, String sequence, String positionNumber, 
			String referenceNumber, String area, String compositeSequence) throws RepositoryException{
		List<CodeListEntry> codeList = null;
		SoftReference<List<CodeListEntry>> codeListRef = codeListCache.get(key);
		if(codeListRef != null){
			codeList = codeListRef.get();
			// A cleared soft reference is dropped so the list is reloaded and cached again below.
			if(codeList == null){
				codeListCache.remove(key);
			}
		}
		if(codeList == null){
			codeList = getCodeListFromDB(releaseUID,dataElementID,txnSetId, sequence, positionNumber,referenceNumber, area, compositeSequence);
			if(codeList != null){
				codeListCache.put(key, new SoftReference<List<CodeListEntry>>(codeList) );
			}
		}
		return codeList;
	}
	/**
	 * Loads every context code list of the transaction set in one query the first time the pair is
	 * seen; later calls only read the stored map.
	 */
	private synchronized Map<String, List<CodeListEntry>> getHipaaCodeLists(String releaseUID, String txnSetId) throws RepositoryException{
		// The "|" separator keeps the release and transaction set apart in the key; a null release
		// becomes "null".
		String key = releaseUID+"|" +txnSetId;
		Map<String, List<CodeListEntry>> mapCodeList = hipaaCodeListCache.get(key);
		if(mapCodeList == null){
			mapCodeList = getCodeListCache(releaseUID,txnSetId);
			hipaaCodeListCache.put(key, mapCodeList);
		}
		return mapCodeList;
		
		
	}
	/**
	 * Same load-once pattern as getHipaaCodeLists, keyed by transaction set only.
	 */
	private synchronized Map<String, List<CodeListEntry>> getHipaaHeaderCodeLists(String txnSetId) throws RepositoryException{
		Map<String, List<CodeListEntry>> mapCodeList = hipaaHeaderCodeListCache.get(txnSetId);
		if(mapCodeList == null){
			mapCodeList = getHeaderCodeListCache(txnSetId);
			hipaaHeaderCodeListCache.put(txnSetId, mapCodeList);
		}
		return mapCodeList;
	}
	
	/**
	 * Groups header codes by data element ID; rows with no transaction set, an empty one, or the
	 * given one all apply, in database order.
	 */
	private Map<String, List<CodeListEntry>>getHeaderCodeListCache(String txnSetId) throws RepositoryException {
		Map<String, List<CodeListEntry>> headerCodeListMap = new HashMap<>();
		PreparedStatement stmt = null;
		ResultSet rst = null;
		Connection dbConn = null;
		try {
			String sql = "SELECT DATA_ELEMENT_ID, VALUE, DESCRIPTION FROM HEAD_DATA_ELEM_CODE WHERE TXN_SET_ID is NULL OR TXN_SET_ID in('', ?)";

			dbConn = DBPool.getConnection(dbProps);
			stmt = dbConn.prepareStatement(sql);
			stmt.setString(1, txnSetId);
			rst = stmt.executeQuery();
			while (rst.next()) {
				String dataElementId = rst.getString("DATA_ELEMENT_ID");
				// First row for an element starts a new list; later rows append to it.
				List<CodeListEntry> codeList = headerCodeListMap.get(dataElementId);
				if(codeList == null){
					codeList = new ArrayList<>(3);
				}
				CodeListEntry clEntry = new CodeListEntry(rst.getString("VALUE"), rst.getString("DESCRIPTION"));
				codeList.add(clEntry);
				headerCodeListMap.put(dataElementId, codeList);
			}
			
		}catch(Exception ex){
			throw new RepositoryException(LocalizedText.encodeKey("ERR_ACCESS_EDI_SDR"), ex);
		} finally {
			close(stmt, dbConn, rst);
		}
		return headerCodeListMap;
	}
	/**
	 * Builds every context code list of a transaction set at once, grouped by the same key layout
	 * that getCodeList builds; the release ID is not a query filter but is part of each key.
	 */
	private Map<String, List<CodeListEntry>> getCodeListCache(String releaseUID,String txnSetId) throws RepositoryException {
		Map<String, List<CodeListEntry>> codeListMap = new HashMap<>();
		PreparedStatement stmt = null;
		ResultSet rst = null;
		Connection dbConn = null;
		try {
			dbConn = DBPool.getConnection(dbProps);
			// Only record type 'E' rows whose code also appears in DATA_ELEMENT_CODE are returned,
			// which gives each code its description; DISTINCT avoids repeats when several releases
			// list the same code.
			String sql = "SELECT d.AREA, d.SEQUENCE, d.SEGMENT_ID, d.REFERENCE_DESIGNATOR, d.DATA_ELEMENT_NUMBER, ";
			sql += "d.CODE, d.POS, c.description, d.record_type, d.COMPOSITE_SEQUENCE ";
			sql += "FROM MESSAGE_SEGMENT_CTXT_DETL d ";
			sql += "JOIN (SELECT DISTINCT data_element_id, VALUE,DESCRIPTION  FROM DATA_ELEMENT_CODE) c ";
			sql += "ON d.DATA_ELEMENT_NUMBER =  c.DATA_ELEMENT_ID AND d.CODE = c.VALUE ";
			sql += "WHERE TXN_SET_ID = ? AND d.record_type='E'";
			stmt = dbConn.prepareStatement(sql);
			int i=1;
			stmt.setString(i++, txnSetId);
			rst = stmt.executeQuery();

			while (rst.next()) {
				// Column order here must match the key built in getCodeList, or lookups will never
				// hit.
				String key = generateKey(new String[] { releaseUID, txnSetId,  rst.getString("DATA_ELEMENT_NUMBER"), rst.getString("SEQUENCE"), rst.getString("POS"), rst.getString("REFERENCE_DESIGNATOR"), rst.getString("AREA"),rst.getString("COMPOSITE_SEQUENCE")  });
				List<CodeListEntry> codeList = codeListMap.get(key);
				if(codeList == null){
					codeList = new ArrayList<>(3);
				}
				CodeListEntry clEntry = new CodeListEntry(rst.getString("CODE"), rst.getString("DESCRIPTION"));
				codeList.add(clEntry);
				codeListMap.put(key, codeList);
			}
			
		}catch(Exception ex){
			throw new RepositoryException(LocalizedText.encodeKey("ERR_ACCESS_EDI_SDR"), ex);
		} finally {
			close(stmt, dbConn, rst);
		}
		
		return codeListMap;
	}

	/**
	 * Returns a list, never null; on the HIPAA layout with a transaction set it tries header codes
	 * first, then the context-filtered codes, otherwise every code of the data element sorted by
	 * value.
	 */
	public List<CodeListEntry> getCodeListFromDB(String releaseUID, String dataElementID, String txnSetId, String sequence, String positionNumber,
			String referenceNumber, String area, String compositeSequence) throws RepositoryException {
		List<CodeListEntry> retList = new ArrayList<CodeListEntry>();

		PreparedStatement stmt = null;
		ResultSet rst = null;
		Connection dbConn = null;
		try {
			String sql;

			// Header codes win: if any exist for the element, they are returned without the
			// context query.
			if (this.useSpecialEDITables && txnSetId != null) {
				sql = "SELECT VALUE, DESCRIPTION FROM HEAD_DATA_ELEM_CODE WHERE DATA_ELEMENT_ID = ? AND (TXN_SET_ID is NULL OR TXN_SET_ID in('', ?))";

				dbConn = DBPool.getConnection(dbProps);
				stmt = dbConn.prepareStatement(sql);
				stmt.setString(1, dataElementID);
				stmt.setString(2, txnSetId);
				boolean foundHeader = false;
				// execute this statement
				rst = stmt.executeQuery();
				CodeListEntry clEntry = null;
				while (rst.next()) {
					clEntry = new CodeListEntry();
					clEntry.setValue(rst.getString("VALUE"));
					clEntry.setDescription(rst.getString("DESCRIPTION"));
					retList.add(clEntry);
					foundHeader = true;
				}

				// Returning here still closes the statement, connection and result set in the
				// finally block.
				if (foundHeader)
					return retList;
				// no header code list found, look for the code list in the DATA_ELEMENT_CODE
				sql = "SELECT d.CODE as VALUE, c.description ";
				sql += "FROM MESSAGE_SEGMENT_CTXT_DETL d JOIN ";
				sql += "(SELECT DISTINCT data_element_id, VALUE,DESCRIPTION FROM DATA_ELEMENT_CODE) c ";
				sql += "ON d.DATA_ELEMENT_NUMBER =  c.DATA_ELEMENT_ID ";
				sql += "AND d.CODE = c.VALUE ";
				sql += "WHERE TXN_SET_ID = ? ";
				sql += "AND data_element_number = ? ";
				sql += "AND d.record_type ='E' ";
				// Each optional filter is appended only when its value is non-null, leaving that
				// column unconstrained; compositeSequence "" still adds a filter and matches only
				// empty values.
				if (sequence != null) {
					sql += "AND SEQUENCE = ? ";
				}
				if (positionNumber != null) {
					sql += "AND POS = ? ";
				}
				if (referenceNumber != null) {
					sql += "AND REFERENCE_DESIGNATOR = ? ";
				}
				if (area != null) {
					sql += "AND AREA = ? ";
				}
				if(compositeSequence !=null){
					sql += "AND COMPOSITE_SEQUENCE = ? ";
				}
				

				stmt = dbConn.prepareStatement(sql);
				// Parameters are bound in the same order the clauses were appended, so the two
				// sequences of checks must stay aligned.
				int i = 1;
				stmt.setString(i++, txnSetId);
				stmt.setString(i++, dataElementID);
				if (sequence != null)
					stmt.setString(i++, sequence);
				if (positionNumber != null)
					stmt.setString(i++, fixPositionNumber(releaseUID, positionNumber));
				if (referenceNumber != null)
					stmt.setString(i++, referenceNumber);
				if (area != null)
					stmt.setString(i++, area);
				if(compositeSequence != null)
					stmt.setString(i++, compositeSequence);
				
			} else {
				// This sql statement is for the none HIPAA docRep
				sql = "SELECT * FROM DATA_ELEMENT_CODE WHERE DATA_ELEMENT_ID = ? ORDER BY VALUE";

				dbConn = DBPool.getConnection(dbProps);
				stmt = dbConn.prepareStatement(sql);

				stmt.setString(1, dataElementID);
			}

			// Shared by both branches: runs whichever statement was prepared last and maps VALUE
			// and DESCRIPTION into entries.
			rst = stmt.executeQuery();
			CodeListEntry clEntry = null;

			while (rst.next()) {
				clEntry = new CodeListEntry();
				clEntry.setValue(rst.getString("VALUE"));
				clEntry.setDescription(rst.getString("DESCRIPTION"));
				retList.add(clEntry);
			}

		} catch (Exception ex) {
			throw new RepositoryException(LocalizedText.encodeKey("ERR_ACCESS_EDI_SDR"), ex);
		} finally {
			close(stmt, dbConn, rst);
		}
		return retList;
	}

	/**
	 * Left-pads position numbers with zeros by release: a release ID starting "4010" needs at
	 * least three digits ("7" becomes "007") and "5010" at least four; other releases and null
	 * inputs pass through unchanged.
	 */
	public String fixPositionNumber(String releaseUID, String positionNumber) {
		if (positionNumber != null && releaseUID != null) {

			if (releaseUID.startsWith("4010") && positionNumber.length() < MIN_POSITION_NUMBER_LENGTH_4010) {
				positionNumber = pad(positionNumber, MIN_POSITION_NUMBER_LENGTH_4010);

			} else if (releaseUID.startsWith("5010") && positionNumber.length() < MIN_POSITION_NUMBER_LENGTH_5010) {
				positionNumber = pad(positionNumber, MIN_POSITION_NUMBER_LENGTH_5010);
			}
		}
		return positionNumber;
	}

	/**
	 * Prefixes zeros until the string reaches the given length; longer strings are not cut ("123"
	 * at length 2 stays "123"), and null stays null.
	 */
	public String pad(String pad, int length) {
		if (pad != null) {
			StringBuilder paddedString = new StringBuilder("");
			// A negative padding count skips the loop, which is why over-long input is returned as
			// is.
			int padding = length - pad.length();
			for (int i = 0; i < padding; i++) {
				paddedString.append("0");
			}
			pad = paddedString.toString() + pad;
		}
		return pad;
	}

	/**
	 * Delegates with -1, which matches the segment in any release.
	 */
	@Override
	public EDISegment getSegment(String segmentID) throws RepositoryException {
		return getSegment(segmentID, -1);
	}

	/**
	 * 
	 * @param segmentID
	 * @param releaseUID
	 *            -1 for all
	 * @throws RepositoryException
	 */
	public EDISegment getSegment(String segmentID, int releaseUID) throws RepositoryException {

		PreparedStatement stmt = null;
		ResultSet rst = null;
		Connection dbConn = null;
		try {
			String sql;
			// As in the other release-filtered lookups, the clause and the second parameter are
			// added under the same condition.
			if (releaseUID != -1) {
				sql = "SELECT * FROM SEGMENT WHERE SEGMENT_ID = ? AND RELEASE_UID = ?";
			} else {
				sql = "SELECT * FROM SEGMENT WHERE SEGMENT_ID = ?";
			}

			dbConn = DBPool.getConnection(dbProps);
			stmt = dbConn.prepareStatement(sql);

			stmt.setString(1, segmentID);

			if (releaseUID != -1)
				stmt.setInt(2, releaseUID);

			rst = stmt.executeQuery();
			EDISegment retObj = null;

			// Only the first matching row is used; no match returns null.
			if (rst.next()) {
				retObj = new EDISegment();
				retObj.setSegmentID(rst.getString("SEGMENT_ID"));
				retObj.setReleaseUID(rst.getString("RELEASE_UID"));
				retObj.setName(rst.getString("NAME"));
			}

			return retObj;

		} catch (Exception ex) {
			throw new RepositoryException(LocalizedText.encodeKey("ERR_ACCESS_EDI_SDR"), ex);
		} finally {
			close(stmt, dbConn, rst);
		}

	}
	
	/**
	 * Returns conditions grouped by segment name in query order; each inner map is keyed by field
	 * and value joined with "-", holding the value.
	 */
	@Override
	public Map<String, Map<String,String>> getSpecialRecMapConds(String releaseUID, String txnSetId, String loopId, String segId, String segNm, String posNo) 
			throws RepositoryException {
		PreparedStatement stmt = null;
		ResultSet rst = null;
		Connection dbConn = null;
		
		Map<String, Map<String,String>> mapConditions = new LinkedHashMap<>();

		try {

			dbConn = DBPool.getConnection(dbProps);
			DatabaseMetaData dbm = dbConn.getMetaData();
			// The condition table is optional; its absence yields an empty map rather than an
			// error.
			ResultSet rs = dbm.getTables(null, null, "SPECIAL_REC_MAP_COND", null);

			if (!rs.next())
				return mapConditions;

			String sql = "SELECT SEG_NAME AS NAME, FIELD, VALUE FROM SPECIAL_REC_MAP_COND WHERE TXN_SET_ID = ? AND LOOP_ID LIKE ? AND SEG_ID = ? AND POS_NO = ? AND SEG_NAME = ?";
			stmt = dbConn.prepareStatement(sql);

			stmt.setString(1, txnSetId);
			// The leading "%" makes this a suffix match on LOOP_ID, so a stored "X2000A" matches
			// loop "2000A"; a null loop ID binds the text "%null".
			stmt.setString(2, "%"+loopId);
			stmt.setString(3, segId);
			stmt.setString(4, posNo);
			stmt.setString(5, segNm);

			rst = stmt.executeQuery();
			while (rst.next()) {
				String field = rst.getString("FIELD");
				String value = rst.getString("VALUE");
				String name = rst.getString("NAME");
				
				// First row for a segment name creates its inner map; LinkedHashMap keeps the row
				// order.
				Map<String,String> fieldConditions = mapConditions.get(name);
				if(fieldConditions == null){
					fieldConditions = new LinkedHashMap<>();
					mapConditions.put(rst.getString("NAME"), fieldConditions);
				}
				
				// Field "F1" with value "Y" is stored as "F1-Y" to "Y"; the same pair repeated
				// collapses into one entry.
				fieldConditions.put(field + "-" + value, value);

			}

		} catch (Exception ex) {
			throw new RepositoryException(LocalizedText.encodeKey("ERR_ACCESS_EDI_SDR"), ex);
		} finally {
			close(stmt, dbConn, rst);
		}
		return mapConditions;
	}


	public static void main(String[] args) throws Exception {

	}

}
