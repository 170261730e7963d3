package com.norsalor.bridgegate.importUtils.dr.edi;

import com.norsalor.bridgegate.Field;
import com.norsalor.bridgegate.importUtils.dr.RepositoryException;
import com.norsalor.bridgegate.importUtils.dr.sef.SEF;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads one release of an EDI standards repository: transaction sets (messages), their segments,
 * the elements and rules of segments and composites, and code lists.
 */
public interface IEDIDocRepAccessor {
	/** The SEF file the repository was loaded from, when it came from one. */
	SEF getSef();

	/**
	 * Sets, so a repeated message is kept only once.
	 */
	Set<String> getErrors();

	Set<String> getWarnings();

	/**
	 * The return type is void, so the standard and release reach the caller only through the two
	 * arrays.
	 */
	void getStandardAndRelease(String releaseUID, EDIStandard[] standardRef, EDIRelease[] releaseRef) throws RepositoryException;

	EDIMessage getMessage(String txnSetId) throws RepositoryException;

	/**
	 * Segments of one transaction set, each with its position, area, requirement and loop data.
	 */
	List<EDIMessageSegment> getMessageSegments(String trxSetID) throws RepositoryException;

	EDISegment getSegment(String segmentID) throws RepositoryException;

	List<EDISegmentDataElement> getSegmentElements(String segmentID) throws RepositoryException;

	List<EDISegmentRule> getSegmentRules(String segmentID) throws RepositoryException;

	List<EDISegmentRule> getCompositeRules(String compositeID) throws RepositoryException;

	List<CodeListEntry> getCodeList(String dataElementID, String releaseUID, String txnSetId, Field field) throws RepositoryException;

	Map<String, Map<String, String>> getSpecialRecMapConds(String releaseUID, String txnSetId, String loopId, String segId,
			String segNm, String posNo) throws RepositoryException;
}
