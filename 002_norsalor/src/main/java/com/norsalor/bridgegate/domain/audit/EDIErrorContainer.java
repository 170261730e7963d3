package com.norsalor.bridgegate.domain.audit;

import com.norsalor.bridgegate.Relation;
import com.norsalor.bridgegate.workflow.WFSession;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * The EDI validation errors of one interchange, kept by level (element, segment, transaction set,
 * functional group; each error once), with the functional groups and transaction sets they belong
 * to. {@link #getRelation} turns them into the relation an acknowledgement (997/999) template maps
 * from: a FNCT_GRP_VAL_ERR relation holding a TRN_SET_VAL_ERR relation per transaction set, each
 * holding a SEG_VAL_ERR relation per segment in error, each holding an ELEM_VAL_ERR relation per
 * element error of that segment.
 */
public class EDIErrorContainer implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * LinkedHashSet keeps insertion order, so the acknowledgement lists errors in the order added;
	 * errors equal by EDIErrorObject.equals are kept once. Iterating a synchronized set must hold
	 * its lock, as copy does.
	 */
	private final Set<EDIErrorObject> elementErrors = Collections.synchronizedSet(new LinkedHashSet<EDIErrorObject>());
	private final Set<EDIErrorObject> segmentErrors = Collections.synchronizedSet(new LinkedHashSet<EDIErrorObject>());
	private final Set<EDIErrorObject> tSetErrors = Collections.synchronizedSet(new LinkedHashSet<EDIErrorObject>());
	private final Set<EDIErrorObject> fGroupErrors = Collections.synchronizedSet(new LinkedHashSet<EDIErrorObject>());
	private final List<EDIFGrpInfo> fGrpInfos = Collections.synchronizedList(new ArrayList<EDIFGrpInfo>());
	private final List<EDITSetInfo> tSetInfos = Collections.synchronizedList(new ArrayList<EDITSetInfo>());
	/**
	 * Transient: after deserialization this is null until verifyEnvironment runs again, and
	 * getFunctionalGroupInfo then searches only fGrpInfos.
	 */
	private transient WFSession session;

	/** Binds the container to the workflow session that keeps the group and set infos of the run. */
	public void verifyEnvironment(WFSession wfSession) {
		// A null session leaves an earlier binding in place.
		if (wfSession != null) {
			session = wfSession;
			wfSession.getTSetInfos();
			wfSession.getFGrpInfos();
		}
	}

	/** Records an error under the level of its validation type. */
	public void addError(EDIErrorObject error) {
		// error must not be null. An unknown or null validation type drops the error without
		// notice.
		Set<EDIErrorObject> set = errorsOf(error.getValType());
		if (set != null) {
			set.add(error);
		}
	}

	/**
	 * Files the error as an element error whatever its validation type.
	 */
	public void addElementError(EDIErrorObject error) {
		elementErrors.add(error);
	}

	private Set<EDIErrorObject> errorsOf(String valType) {
		if ("ELEMENT".equals(valType)) {
			return elementErrors;
		} else if ("SEGMENT".equals(valType)) {
			return segmentErrors;
		} else if ("TRANSSET".equals(valType)) {
			return tSetErrors;
		} else if ("FUNCGRP".equals(valType)) {
			return fGroupErrors;
		}
		return null;
	}

	/** @return true when errors of the validation type (ELEMENT, SEGMENT, TRANSSET, FUNCGRP) were recorded */
	public boolean hasErrors(String valType) {
		Set<EDIErrorObject> set = errorsOf(valType);
		return set != null && !set.isEmpty();
	}

	/** The live set of segment errors. */
	public Set<EDIErrorObject> getEdiSegmentErrors() {
		// Callers iterating this set must do so inside synchronized on it.
		return segmentErrors;
	}

	/** The live set of transaction set errors. */
	public Set<EDIErrorObject> getEdiTSetErrors() {
		return tSetErrors;
	}

	/** The live set of functional group errors. */
	public Set<EDIErrorObject> getEdiFGroupErrors() {
		return fGroupErrors;
	}

	/** @return the functional group errors of the given group */
	public Set<EDIErrorObject> getEdiFGroupErrors(EDIFGrpInfo fgInfo) {
		// fgInfo must not be null. A null group control number matches errors whose group control
		// number is also null.
		Set<EDIErrorObject> result = new LinkedHashSet<EDIErrorObject>();
		synchronized (fGroupErrors) {
			for (EDIErrorObject e : fGroupErrors) {
				if (Objects.equals(e.getFctGroupCtrlNum(), fgInfo.getFGrpControlNum())) {
					result.add(e);
				}
			}
		}
		return result;
	}

	/** @return true when the error belongs to the transaction set (same group and set control numbers) */
	public boolean isAssociated(EDITSetInfo tsetInfo, EDIErrorObject error) {
		// Two nulls count as equal, so an error without control numbers belongs to a set that has
		// none either.
		return Objects.equals(tsetInfo.getFGrpControlNum(), error.getFctGroupCtrlNum())
				&& Objects.equals(tsetInfo.getTSetControlNum(), error.getTSetCtrlNum());
	}

	public void addFGrpInfo(WFSession wfSession, EDIFGrpInfo fgInfo) {
		verifyEnvironment(wfSession);
		fGrpInfos.add(fgInfo);
		if (wfSession != null) {
			// The session map is keyed by group control number: a repeated number replaces the
			// earlier group there, while fGrpInfos keeps both.
			wfSession.getFGrpInfos().put(fgInfo.getFGrpControlNum(), fgInfo);
		}
	}

	public void addTSetInfo(WFSession wfSession, EDITSetInfo tsetInfo) {
		verifyEnvironment(wfSession);
		// Unlike groups, transaction sets are not put into the session here.
		tSetInfos.add(tsetInfo);
	}

	/** @return the key the session keeps the transaction set under ("group-set", numbered when repeated) */
	public String createTSetInfoKey(WFSession wfSession, EDITSetInfo tsetInfo) {
		// wfSession must not be null.
		return wfSession.createTSetInfoKey(wfSession, tsetInfo);
	}

	/** @return the functional group with the control number, or null */
	public EDIFGrpInfo getFunctionalGroupInfo(String fGrpControlNum) {
		synchronized (fGrpInfos) {
			// The first local match wins; the session is asked only when none matches here.
			for (EDIFGrpInfo fg : fGrpInfos) {
				if (Objects.equals(fg.getFGrpControlNum(), fGrpControlNum)) {
					return fg;
				}
			}
		}
		return session != null ? session.getFGrpInfos().get(fGrpControlNum) : null;
	}

	/** @return the latest transaction set with the control numbers, or null */
	public EDITSetInfo getTransactionSetInfo(String fGrpControlNum, String tSetControlNum) {
		EDITSetInfo found = null;
		synchronized (tSetInfos) {
			for (EDITSetInfo ts : tSetInfos) {
				if (Objects.equals(ts.getFGrpControlNum(), fGrpControlNum) && Objects.equals(ts.getTSetControlNum(), tSetControlNum)) {
					found = ts;
				}
			}
		}
		return found;
	}

	/**
	 * Builds the acknowledgement relation of the last functional group (see the class comment). An
	 * interchange without a functional group gives an empty FNCT_GRP_VAL_ERR relation.
	 */
	public Relation getRelation(WFSession wfSession) {
		verifyEnvironment(wfSession);
		Relation group = new Relation();
		group.setType("FNCT_GRP_VAL_ERR");
		EDIFGrpInfo fg = null;
		synchronized (fGrpInfos) {
			if (!fGrpInfos.isEmpty()) {
				// Only the last added group is reported; sets and errors of earlier groups do not
				// appear.
				fg = fGrpInfos.get(fGrpInfos.size() - 1);
			}
		}
		if (fg == null) {
			return group;
		}
		group.put("FNCT_GRP_CTRL_NUM", fg.getFGrpControlNum());
		group.put("FNCT_GRP_ID_CODE", fg.getIdentCode());
		group.put("FNCT_GRP_ACK_CODE", fg.getAckCode());
		group.put("FNCT_GRP_ERR_CODE", fg.getErrCode());
		group.put("FNCT_GRP_IN_APP_SENDER", fg.getInboundAppSenderCode());
		group.put("FNCT_GRP_IN_APP_RECEIVER", fg.getInboundAppReceiverCode());
		group.put("FNCT_GRP_RELEASE_CODE", fg.getInboundVersionIDCode());
		// Counts are written as decimal text, so 3 becomes "3" and a count never set becomes "0".
		group.put("NUM_OF_TRAN_SET_INCLUDED", Long.toString(fg.getNumTranSetIncl()));
		group.put("NUM_OF_RECV_TRAN_SET", Long.toString(fg.getNumTranSetRcvd()));
		group.put("NUM_OF_ACPT_TRAN_SET", Long.toString(fg.getNumTranSetAccpt()));
		List<EDITSetInfo> sets;
		synchronized (tSetInfos) {
			// Copied under the lock so building the relations does not hold it.
			sets = new ArrayList<EDITSetInfo>(tSetInfos);
		}
		for (EDITSetInfo ts : sets) {
			if (!Objects.equals(ts.getFGrpControlNum(), fg.getFGrpControlNum())) {
				continue;
			}
			Relation set = child(group, "TRN_SET_VAL_ERR");
			set.put("TRAN_SET_ID_CODE", ts.getIdentCode());
			set.put("TRAN_SET_CTRL_NUM", ts.getTSetControlNum());
			set.put("TRAN_SET_VERSION", ts.getVersionRelease());
			set.put("TRAN_SET_ACK_CODE", ts.getAckCode());
			set.put("TRAN_SET_ERR_CODE_1", ts.getErrCode());
			// Every set scans all segment errors and every segment all element errors, so the work
			// grows as sets × segment errors × element errors.
			for (EDIErrorObject segErr : copy(segmentErrors)) {
				if (!isAssociated(ts, segErr)) {
					continue;
				}
				Relation seg = child(set, "SEG_VAL_ERR");
				seg.put("MAP_SEGMENT_ID", segErr.getSegId());
				seg.put("SEGMENT_POSITION", segErr.getSegPos());
				seg.put("MAP_LOOP_ID", segErr.getLoopId());
				seg.put("MAP_ERROR_CODE", segErr.getErrCode());
				for (EDIErrorObject elemErr : copy(elementErrors)) {
					// Element errors join a segment by position only, not by segment id or loop.
					// Two segment errors at one position both get the element.
					if (isAssociated(ts, elemErr) && Objects.equals(segErr.getSegPos(), elemErr.getSegPos())) {
						Relation elem = child(seg, "ELEM_VAL_ERR");
						elem.put("MAP_ELEMENT_NUMBER", elemErr.getElementNum());
						elem.put("MAP_COMPONENT_NUMBER", elemErr.getComponentNum());
						elem.put("MAP_REPETITION_NUMBER", elemErr.getRepetitionNum());
						elem.put("MAP_ELEMENT_ID", elemErr.getElementId());
						elem.put("MAP_ERROR_CODE", elemErr.getErrCode());
						elem.put("MAP_BAD_DATA", elemErr.getBadData());
					}
				}
			}
		}
		return group;
	}

	/**
	 * Links the child both ways: parent reference and type on the child, and the child added to
	 * the parent.
	 */
	private static Relation child(Relation parent, String type) {
		Relation child = new Relation();
		child.setType(type);
		child.setParentRelation(parent);
		child.setParentType(parent.getType());
		parent.addRelation(child);
		return child;
	}

	/**
	 * Copied under the set's own lock, as iterating a synchronized set requires.
	 */
	private static List<EDIErrorObject> copy(Set<EDIErrorObject> set) {
		synchronized (set) {
			return new ArrayList<EDIErrorObject>(set);
		}
	}
}
